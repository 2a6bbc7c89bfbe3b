/*
 * Rewrites a ship-confirm message so that each bundle parent line is replaced by its component
 * lines, each given a share of the parent quantity. Container details are handled first, then the
 * shipment lines under /Shipment/ShipmentLines. For each one, setOrderDetailsFromMap loads the
 * order into the shared orderEle field. replaceShipmentLine reads that field together with
 * documentType, orderNo and originalInDoc, so it must only be called after those are set for the
 * current line. Orders are cached in orderDetailsMap by order number, so getOrderDetails runs once
 * per distinct order on a given instance.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FenlatiaCanEntProcessTOShipConfirmFromESPS extends FenlatiaBaseCustomAPI 
{
	private YFCLogCategory log = YFCLogCategory.instance(FenlatiaCanEntProcessTOShipConfirmFromESPS.class);
	String documentType;
	String orderNo;
	String entCode;
	/**
	 * Cache of getOrderDetails results keyed by order number; entries are only added, so they live
	 * as long as this object.
	 */
	HashMap<String,YFCElement> orderDetailsMap = new HashMap<String,YFCElement>();
	YFCDocument orderDoc;
	YFCElement orderEle;
	Document originalInDoc;
	
	/**
	 * Changes docInXML in place through the YFC wrapper and returns that same document.
	 */
	public Document processShipConfirmForTransferFromESPS(YFSEnvironment env, Document docInXML) throws Exception 
	{
		log.beginTimer("processShipConfirmForTransferFromESPS");
	    originalInDoc = docInXML;
		YFCDocument inDoc = YFCDocument.getDocumentFor(docInXML);
		YFCElement inEle = inDoc.getDocumentElement();
		log.debug("::Input xml for processReleaseForESPS is::" + inEle);
		documentType = inEle.getAttribute("DocumentType");
		entCode = inEle.getAttribute("EnterpriseCode");
		YFCNodeList<YFCElement> containers = YXPath.getYFCNodeList("//ContainerDetail", inEle);
		for(YFCElement container : containers)
		{
			YFCElement eleShipmentLine = container.getChildElement("ShipmentLine");
			String primeLineNo = eleShipmentLine.getAttribute("PrimeLineNo");
			orderNo =  eleShipmentLine.getAttribute("OrderNo");
			log.debug("Invoking getOrderDetails: " + orderNo);
			setOrderDetailsFromMap(env, orderNo);
			
			log.debug("Looking for Line with PL#: " + primeLineNo);
			// orderLine is dereferenced right away, so the cached order for this line's OrderNo
			// must contain an order line with this PrimeLineNo.
			YFCElement orderLine = YXPath.getYFCElement("/Order/OrderLines/OrderLine[@PrimeLineNo="+xpathLiteral(primeLineNo)+"]",orderEle);
			String isBP = orderLine.getAttribute("IsBundleParent");
			// A missing IsBundleParent or the value N counts as an ordinary line; any other value,
			// such as Y, triggers replacement.
			if(!(isBP==null || isBP.equals("N")))
			{
				replaceShipmentLine(env,container,primeLineNo);
			}
			else
			{
				log.debug("Line is not a bundle parent. Moving to the next container detail");
				// Ordinary lines are kept and given SubLineNo 1.
				eleShipmentLine.setAttribute("SubLineNo","1");
			}
		}
		
		YFCNodeList<YFCElement> shipmentLines = YXPath.getYFCNodeList("/Shipment/ShipmentLines/ShipmentLine", inEle);
		for(YFCElement shipmentLine : shipmentLines)
		{
			String primeLineNo = shipmentLine.getAttribute("PrimeLineNo");
			log.debug("Looking for Line with PL#: " + primeLineNo);
			orderNo =  shipmentLine.getAttribute("OrderNo");
			log.debug("Invoking getOrderDetails: " + orderNo);
			setOrderDetailsFromMap(env, orderNo);
			
			YFCElement orderLine = YXPath.getYFCElement("/Order/OrderLines/OrderLine[@PrimeLineNo="+xpathLiteral(primeLineNo)+"]",orderEle);
			String isBP = orderLine.getAttribute("IsBundleParent");
			if(!(isBP==null || isBP.equals("N")))
			{
				replaceShipmentLine(env,shipmentLine,primeLineNo);
			}
			else
			{
				log.debug("Line is not a bundle parent. Moving to the next ShipmentLine.");
				shipmentLine.setAttribute("SubLineNo","1");
			}
		}
		log.debug("Returning Final XML: " + inEle);
		log.endTimer("processShipConfirmForTransferFromESPS");
		return docInXML;
	}
	
	private void replaceShipmentLine(YFSEnvironment env, YFCElement mainEle, String primeLineNo) throws Exception
	{
		// Lines of BASIC_TRSFR orders are left as they are, with no component split and no
		// SubLineNo set.
		String orderType = orderEle.getAttribute("OrderType");
		if(orderType != null && orderType.equals("BASIC_TRSFR"))
		{
			log.debug("Shipment Line is for Basic Transfer. not processing line");
			return;
		}
		
		// For a container detail the release number comes from its nested ShipmentLine, otherwise
		// from the line itself; every component inherits it.
		String rlNo = mainEle.getAttribute("ReleaseNo");
		if(mainEle.getNodeName().equals("ContainerDetail")){
		 rlNo = (mainEle.getChildElement("ShipmentLine")).getAttribute("ReleaseNo");
		}
		else
		{
			 rlNo = mainEle.getAttribute("ReleaseNo");
		}
		
		// Components are the order lines whose BundleParentLine points at this PrimeLineNo.
		YFCNodeList<YFCElement> components = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[BundleParentLine[@PrimeLineNo="+xpathLiteral(primeLineNo)+"]]",orderEle);
		log.debug("Obtained Components: "  + components);
		Float totalKitQuantity = 0.0f;
		for(YFCElement component : components)
		{
			totalKitQuantity = totalKitQuantity+Float.parseFloat(component.getAttribute("KitQty"));
		}
		log.debug("totalKitQuantity of Components: " + totalKitQuantity);
		Float mainQty = Float.parseFloat(mainEle.getAttribute("Quantity"));
		YFCElement parentEle = mainEle.getParentElement();
		// The original element is detached before the components are appended, so the bundle
		// parent disappears and its components take its place at the end of the same parent.
		parentEle.removeChild(mainEle);
		for(YFCElement component : components)
		{
			log.debug("Processing Component: " + component);
			String cpl = component.getAttribute("PrimeLineNo");
			String csl = component.getAttribute("SubLineNo");
			YFCElement componentItem = component.getChildElement("Item");
			String cid = componentItem.getAttribute("ItemID");
			String cpc = componentItem.getAttribute("ProductClass");
			String cuom = componentItem.getAttribute("UnitOfMeasure");
			// With a parent Quantity of 10 and components of KitQty 1 and 4, the total is 5 and
			// the shares computed below are 2.0 and 8.0.
			Float kitqty = Float.parseFloat(component.getAttribute("KitQty"));
			// Share of the parent quantity proportional to the component's kit quantity
			float kitlineqty = ((mainQty)*kitqty)/totalKitQuantity;
			
			
			YFCElement newEle;
			YFCElement shipLineEle;
			if(mainEle.getNodeName().equals("ContainerDetail")){
				newEle = YFCDocument.createDocument("ContainerDetail").getDocumentElement();
				// For containers the quantity sits on the ContainerDetail; for plain shipment
				// lines it is set on the ShipmentLine further down.
				newEle.setAttribute("Quantity", String.valueOf(kitlineqty));
				shipLineEle = newEle.createChild("ShipmentLine");
			}
			else
			{
				newEle = YFCDocument.createDocument("ShipmentLine").getDocumentElement();
				shipLineEle = newEle;
			}
			shipLineEle.setAttribute("DocumentType", documentType);
			shipLineEle.setAttribute("ItemID", cid);
			shipLineEle.setAttribute("OrderNo", orderNo);
			shipLineEle.setAttribute("PrimeLineNo", cpl);
			shipLineEle.setAttribute("SubLineNo", csl);
			shipLineEle.setAttribute("ProductClass", cpc);
			shipLineEle.setAttribute("UnitOfMeasure", cuom);
			shipLineEle.setAttribute("ReleaseNo", rlNo);
			if(!mainEle.getNodeName().equals("ContainerDetail")){
				shipLineEle.setAttribute("Quantity", String.valueOf(kitlineqty));
			}
			
			// The new element belongs to a separate document, so a copy must be adopted into the
			// input document before the DOM allows it to be appended there.
			Node newNode = originalInDoc.adoptNode(newEle.cloneNode(true).getDOMNode());
			parentEle.getDOMNode().appendChild(newNode);
			
			
			log.debug("New Element Added: " + parentEle);
		}
	}	

	/**
	 * Quotes a value for use inside an XPath expression. Values without apostrophes get single
	 * quotes, and values with apostrophes but no double quotes get double quotes. Values with both
	 * are built with concat, so a'b"c becomes concat('a',"'",'b"c'). A null value becomes the text
	 * null.
	 */
	private static String xpathLiteral(String value)
	{
		String s = String.valueOf(value);
		if(s.indexOf('\'') < 0)
		{
			return "'" + s + "'";
		}
		if(s.indexOf('"') < 0)
		{
			return "\"" + s + "\"";
		}
		return "concat('" + s.replace("'", "',\"'\",'") + "')";
	}

	private void setOrderDetailsFromMap(YFSEnvironment env, String orderNo)
	{
		orderEle = orderDetailsMap.get(orderNo);
		if(orderEle == null)
		{
			// On a cache miss the order is fetched with getOrderDetails using the order number
			// plus the enterprise and document type taken from the message header.
			YFCDocument odoc = YFCDocument.createDocument("Order");
			YFCElement oele = odoc.getDocumentElement();
			oele.setAttribute("OrderNo", orderNo);
			oele.setAttribute("EnterpriseCode", entCode);
			oele.setAttribute("DocumentType", documentType);
			orderDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil.invokeAPI(env, "getOrderDetails.0006.Repackage", "getOrderDetails", odoc.getDocument()));
			orderEle = orderDoc.getDocumentElement();
			log.debug("Obtained Output of getOrderDetails: " + orderEle);
			orderDetailsMap.put(orderNo, orderEle);
		}
	}
}
