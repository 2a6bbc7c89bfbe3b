/*
 * Before an order with chained lines is created, collects the ChainedFrom keys of each incoming
 * order line and runs one getOrderLineList query for all the source lines. It then copies the
 * source order's LevelOfService onto the new order header and each source line's LinePriceInfo
 * into every incoming line chained from it. The loop in beforeCreateOrder fills three instance
 * maps that setUnitPriceToPO later reads to route each source line back to its chained lines, so
 * the loop must run before that call. The String overload parses the XML, delegates to the
 * Document version and serializes the result.
 */
package com.jalleno.oms.order.po.userexit;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCXMLLiterals;
import com.jalleno.oms.util.XMLUtil;
import com.jalleno.oms.util.XPathUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSBeforeCreateOrderUE;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCDropShipBeforeCreateOrderImpl implements YFSBeforeCreateOrderUE, TWCCXMLLiterals
{

	private YFCLogCategory log = YFCLogCategory.instance(TWCCDropShipBeforeCreateOrderImpl.class);
	
	/**
	 * Maps a ChainedFromOrderHeaderKey to its source line keys joined by ';', e.g. two lines
	 * chained from header H with source keys A and B give H -> "A;B". Entries in all three maps
	 * are never cleared, so they persist across calls on the same instance.
	 */
	private HashMap<String, String> hmDerivedOheaderkeyOlineKey = new HashMap<String, String>();
	
	/**
	 * Maps a source line key (ChainedFromOrderLineKey) to the incoming OrderLineKeys chained from
	 * it, joined by ';'; setUnitPriceToPO splits this value to find every target line.
	 */
	private HashMap<String, String> hmDerivedLineKeyChainedLineKey = new HashMap<String, String>();
	
	/**
	 * Maps each incoming OrderLineKey to its live OrderLine element inside inXML, so price data
	 * imported into these elements changes the document that is returned.
	 */
	private HashMap<String, Element> hmChainedOLineKeyLineEle = new HashMap<String, Element>();

	
	public Document beforeCreateOrder(YFSEnvironment env, Document inXML)
	throws YFSUserExitException {

		try
		{
		// Work is done only when the root has at least one OrderLines descendant; otherwise the
		// input is returned unchanged.
		if(!YFCCommon.isVoid(inXML) && (XMLUtil.getElementsByTagName(inXML.getDocumentElement(), "OrderLines").size())>0)
		{
			Element eOrderLines = (Element)XMLUtil.getChildElement(inXML.getDocumentElement(), "OrderLines");
			List<Element> orderlinelist = XMLUtil.getElementsByTagName(eOrderLines, "OrderLine");

			//Prepare getOrderLineList
			Document docForGetOrderLineList = XMLUtil.createDocument("OrderLine");
			Element eleDocForGetOrderLineList = docForGetOrderLineList.getDocumentElement();
			Element eleComplexQuery = XMLUtil.createChild(eleDocForGetOrderLineList, "ComplexQuery");
			Element eleOr = XMLUtil.createChild(eleComplexQuery, "Or");
			// Each pass records the line in the maps and adds one Exp for its
			// ChainedFromOrderLineKey under the Or, so a single query matches every source line.
			for (int i = 0; i < orderlinelist.size(); i++) 
			{
			    Element OrderLineEle = orderlinelist.get(i);
			    
			    String ChainedFromOrderHeaderKey = OrderLineEle.getAttribute("ChainedFromOrderHeaderKey");
			    String ChainedFromOrderLineKey = OrderLineEle.getAttribute("ChainedFromOrderLineKey");
			    String OrderLineKey = OrderLineEle.getAttribute("OrderLineKey");
			    
			    hmChainedOLineKeyLineEle.put(OrderLineKey, OrderLineEle);
			    
			    // A repeated key appends with ';' instead of overwriting, e.g. a second line from
			    // header H turns H -> "A" into H -> "A;B".
			    if(!hmDerivedOheaderkeyOlineKey.containsKey(ChainedFromOrderHeaderKey))
			    {
			    	hmDerivedOheaderkeyOlineKey.put(ChainedFromOrderHeaderKey, ChainedFromOrderLineKey);
			    }
			    else
			    {
			    	String strChildOLKeys = hmDerivedOheaderkeyOlineKey.get(ChainedFromOrderHeaderKey);
			    	strChildOLKeys = strChildOLKeys+";"+ChainedFromOrderLineKey;
			    	hmDerivedOheaderkeyOlineKey.put(ChainedFromOrderHeaderKey, strChildOLKeys);
			    }
			    
			    // Likewise, a second incoming line L2 chained from source line A turns A -> "L1"
			    // into A -> "L1;L2".
			    if(!hmDerivedLineKeyChainedLineKey.containsKey(ChainedFromOrderLineKey))
			    {
			    	hmDerivedLineKeyChainedLineKey.put(ChainedFromOrderLineKey, OrderLineKey);
			    }
			    else
			    {
			    	String strChainedOLKeys = hmDerivedLineKeyChainedLineKey.get(ChainedFromOrderLineKey);
			    	strChainedOLKeys = strChainedOLKeys+";"+OrderLineKey;
			    	hmDerivedLineKeyChainedLineKey.put(ChainedFromOrderLineKey, strChainedOLKeys);
			    }
			    
			    // This is set on every pass, so the header key of the last line is the one sent
			    // with the query.
			    eleDocForGetOrderLineList.setAttribute("OrderHeaderKey", ChainedFromOrderHeaderKey);
		    	Element eleExp = XMLUtil.createChild(eleOr,"Exp");
			    eleExp.setAttribute("Name", "OrderLineKey");
			    eleExp.setAttribute("Value", ChainedFromOrderLineKey);
			} 

			Element eleOrderLineList = docForGetOrderLineList.getDocumentElement();
			// The Or element is created before the loop, so this list holds it whenever this
			// branch runs, even when the Or has no Exp children.
			NodeList nlOr = XPathUtil.getNodeList(eleOrderLineList,"/OrderLine/ComplexQuery/Or"); 
			Document docWithOrderLineList = null;
			
			//Get the correct LOS from OrderLine collection of the SO order which will be copied to PO order
			if(nlOr.getLength()>0)
			{
				docWithOrderLineList= getOrderLineList(env, docForGetOrderLineList);
				if(!YFCCommon.isVoid(docWithOrderLineList))
				{
					// LevelOfService is taken from the first Order element in the API output; when
					// there is none, the header attribute is left as it was.
					Element eleSOOrder = (Element)docWithOrderLineList.getElementsByTagName("Order").item(0);
					if(!YFCCommon.isVoid(eleSOOrder))
					{
					inXML.getDocumentElement().setAttribute("LevelOfService", eleSOOrder.getAttribute("LevelOfService"));
					}
				}
			}
			
			//Copy the LinePriceInfo of the SO order lines to the matching PO order lines
			setUnitPriceToPO(docWithOrderLineList);
			
			return inXML;
		}
		
		else
		{
			return inXML;
		}

		
		}
		
		catch(Exception e)
		{
			// Any failure, including a YFSException raised by a helper, is rethrown as a new
			// YFSException carrying only the original message.
			throw new YFSException(e.getMessage());			
		}
	}

	public String beforeCreateOrder(YFSEnvironment env, String inXML)
			throws YFSUserExitException 
			{
		
				// Parses the string, runs the Document version and returns the modified document
				// as XML text.
				String strDoc = XMLUtil.getXMLString(beforeCreateOrder( env, XMLUtil.getDocument(inXML)));
				return (strDoc); 	
			
			}

	private Document getOrderLineList(YFSEnvironment env, Document inDoc)
	{
		String strtemplate = "/global/template/api/getOrderLineListTemplate.xml";
		Document docWithGetOrderLineList = null;
		try
		{
			// The template file path limits the output; on failure the error is logged and
			// rethrown with a fixed error code and the cause's message as its description.
			docWithGetOrderLineList = CommonUtil.invokeAPI(env, strtemplate, "getOrderLineList", inDoc);
			return docWithGetOrderLineList;
		}
		
		catch(Exception e)
		{
			log.debug("Class:TWCCDropShipBeforeCreateOrderImpl  --- unable to call getOrderLineList API");
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Class:TWCCDropShipBeforeCreateOrderImpl  --- unable to call getOrderLineList API");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
				
	}
	
	/**
	 * For each source OrderLine in the API output, looks up the ';'-joined incoming line keys
	 * chained from it, splits them and imports the source LinePriceInfo into each matching
	 * incoming line. A null output document raises a YFSException.
	 */
	private void setUnitPriceToPO(Document inDocWithOrderLineList)
	{
		if(!YFCCommon.isVoid(inDocWithOrderLineList))
		{
			Element eleOrderLineList = (Element)inDocWithOrderLineList.getDocumentElement();
			NodeList nlOrderLine = (NodeList)eleOrderLineList.getElementsByTagName("OrderLine");
			for(int i=0;i<nlOrderLine.getLength();i++)
			{
				Element eleOrderLine = (Element)nlOrderLine.item(i);
				String strPOOrderLineKey = hmDerivedLineKeyChainedLineKey.get(eleOrderLine.getAttribute("OrderLineKey"));
				String[] strSplitOrderLineKey = strPOOrderLineKey.split(";");
				for(int j=0;j<strSplitOrderLineKey.length;j++)
				{
					String strCurrentOrderLinekey = strSplitOrderLineKey[j];
					Element elePOOrderLine = hmChainedOLineKeyLineEle.get(strCurrentOrderLinekey);
					// The target is the live element from hmChainedOLineKeyLineEle, so the
					// imported LinePriceInfo lands in the inXML returned to the caller.
					XMLUtil.importElement(elePOOrderLine, (Element)XMLUtil.getChildElement(eleOrderLine, "LinePriceInfo"));					
				}
				
			}	
			
		}
		else
		{
			throw new YFSException("Class:TWCCDropShipBeforeCreateOrderImpl --- The OrderLineListAPI Output XML is null");

		}
	}
	
}
