/*
 * Narrows the sales order that a return was derived from down to only the lines that the return
 * refers to. The input root is either an OrderInvoice or an Order. Its lines'
 * DerivedFromOrderLineKey values are gathered into a set. The derived sales order is then fetched
 * through getOrderDetails, and any output line whose OrderLineKey is not in that set is detached.
 * The trimmed getOrderDetails output is what gets returned.
 */
package com.jalleno.oms.returns.api;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

public class TWCCROToSODetails {
	
	private static YFCLogCategory logger = YFCLogCategory
			.instance(TWCCROToSODetails.class);

	public Document roToSODetails(YFSEnvironment env, Document inDoc)
	
	throws XPathExpressionException {
		
		YFCDocument returnOrderDoc = null;
		YFCElement returnOrderEle = null;
		
		YFCElement getOrderDetailsIpEle = null;
		YFCDocument getOrderDetailsIpDoc = null;
		YFCDocument getOrderDetailsOPDoc = null;
		YFCNodeList<YFCElement> returnOrderLineList = null; 
		YFCNodeList<YFCElement> orderLineList = null;
		String orderHeaderKey = null;
		Set orderLineKeySet = null;
		Iterator iterator = null;
		String strNodeName = null;		
		
		returnOrderDoc = YFCDocument.getDocumentFor(inDoc);
		returnOrderEle = returnOrderDoc.getDocumentElement();
		orderLineKeySet = new HashSet();
		strNodeName = returnOrderDoc.getDocumentElement().getNodeName();	
		System.out.println("strNodeName "+strNodeName);
	
		// The root name picks the XPath and the header-key source; the match trims and ignores
		// case, so " orderinvoice " also takes this branch.
		if(strNodeName != null && !strNodeName.isEmpty()  && strNodeName.trim().equalsIgnoreCase("OrderInvoice")){
			System.out.println("inside IF");
			// For invoices the sales order key is read from the root element itself, not from the
			// lines.
			orderHeaderKey = returnOrderDoc.getDocumentElement().getAttribute("DerivedFromOrderHeaderKey");
			returnOrderLineList = YXPath.getYFCNodeList(
					"/OrderInvoice/Order/OrderLines/OrderLine", 
					returnOrderDoc.getDocumentElement());
			System.out.println("orderHeaderKey "+orderHeaderKey);
		}
		else
		{
		returnOrderLineList = YXPath.getYFCNodeList(
				"/Order/OrderLines/OrderLine", returnOrderDoc
				.getDocumentElement());
		logger.debug("returnOrderLineList.length="
				+ returnOrderLineList.getLength());
		
		// The XPath yields a single value, so only one derived sales order is looked up even if
		// lines came from more than one.
		orderHeaderKey = YXPath.getAttribute("//Order/OrderLines/OrderLine/@DerivedFromOrderHeaderKey", returnOrderEle);
		}
		
		getOrderDetailsIpDoc = YFCDocument.createDocument("Order");
		getOrderDetailsIpEle = getOrderDetailsIpDoc.getDocumentElement();
		getOrderDetailsIpEle.setAttribute("OrderHeaderKey", orderHeaderKey);
		
		for (YFCElement returnOrderLine : returnOrderLineList) {
			logger.debug("returnOrderLine"+returnOrderLine.getString());
			
			// The HashSet drops duplicates, so two return lines from the same sales line add one
			// key.
			orderLineKeySet.add(returnOrderLine.getAttribute("DerivedFromOrderLineKey"));
			
		}
		iterator = orderLineKeySet.iterator();
		
		while(iterator.hasNext()){
			logger.debug(iterator.next());
		}
		
		logger.debug("getOrderDetailsIpDoc"+getOrderDetailsIpDoc.getString());		
		// The template at this path decides which order and line fields come back and can be
		// matched below.
		getOrderDetailsOPDoc = YFCDocument.getDocumentFor(CommonUtil
				.invokeAPI(env,
						"/global/template/getOrderDetailsForES.xml",
						"getOrderDetails", getOrderDetailsIpDoc
										.getDocument()));

		logger.debug("getOrderDetailsOPDoc==" + getOrderDetailsOPDoc.toString());
		
		orderLineList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", getOrderDetailsOPDoc.getDocumentElement());
	
		for (int j = 0; j < orderLineList.getLength(); ++j) {
	
			// With collected keys {K1, K3} and output lines K1, K2, K3, line K2 fails the contains
			// check and is detached from its OrderLines parent.
			if(!orderLineKeySet.contains(((YFCElement)orderLineList.item(j)).getAttribute("OrderLineKey"))){
				
				((YFCElement )orderLineList.item(j)).getParentNode().removeChild(orderLineList.item(j));
				
			}
		
		}
		
		logger.debug("getOrderDetailsOPDoc="+getOrderDetailsOPDoc.getString());
		// The caller gets the getOrderDetails output document itself, already modified in place.
		return getOrderDetailsOPDoc.getDocument();
	}
}
