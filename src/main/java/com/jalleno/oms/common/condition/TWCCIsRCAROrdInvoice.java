/*
 * Decides whether an InvoiceDetail document belongs to an RCAR order, using the OrderNo and
 * DerivedFromOrderNo of its first InvoiceHeader. setProperties ignores its configuration, so the
 * result depends only on the input XML.
 */
package com.jalleno.oms.common.condition;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

public class TWCCIsRCAROrdInvoice implements YCPDynamicConditionEx {

	private static final YFCLogCategory logger = YFCLogCategory
			.instance(TWCCIsRCAROrdInvoice.class);

	public boolean evaluateCondition(YFSEnvironment env, String ruleName,
			Map map, Document inXML) {
		// True when the invoice's order number or derived-from order number starts with RCAR
		YFCNodeList<YFCElement> invHeadList = null;
		YFCElement elInvHead = null;
		String strDerivedFromOrderNo = null;
		String strOrderNo = null;

		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		logger.debug("Input to the evaluateCondition:::::"
				+ inputDoc.toString());

		YFCElement eleInvDetail = inputDoc.getDocumentElement();
		try {
			invHeadList = YXPath.getYFCNodeList("/InvoiceDetail/InvoiceHeader", eleInvDetail);
		
			logger.debug("esOrderLineList.getLength()=="
					+ invHeadList.getLength());
			// Only the first InvoiceHeader is examined; with none, both order numbers stay null
			// and the test below returns false.
			if(invHeadList.getLength()>0)
			elInvHead = invHeadList.item(0);
			
			  if (elInvHead != null) {
			   strDerivedFromOrderNo = elInvHead.getAttribute("DerivedFromOrderNo");
			   strOrderNo = elInvHead.getAttribute("OrderNo");
			  }
			  // Leading whitespace is trimmed before the prefix test, so " RCAR12" matches, but
			  // the match is case-sensitive, so "rcar12" does not.
			  if ((strOrderNo != null && strOrderNo.trim().startsWith(
			    "RCAR"))
			    || (strDerivedFromOrderNo != null && strDerivedFromOrderNo
			    .trim().startsWith("RCAR"))) {
			   return true;
			  } else
			   return false;
		} catch (XPathExpressionException e) {
			// An XPath failure is printed and falls through to the final false.
			e.printStackTrace();
		}
		return false;
	}

	public void setProperties(Map props) {

	}

}
