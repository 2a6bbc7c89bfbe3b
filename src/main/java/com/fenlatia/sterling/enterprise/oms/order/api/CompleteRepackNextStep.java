/*
 * Drives one step of a repack transfer flow: each public method loads the order named by the
 * input's OrderHeaderKey, finds the input order line, and then ships or receives the quantity for
 * one leg. doPrepWork must run first in every entry point, because it refreshes the instance
 * fields that the quantity helpers read and fill: the order element, the current line and its
 * Extn, and the prebuilt Shipment and Receipt documents. The second-leg and receive methods then
 * re-point lineEle to a sibling line of the same repack set, chosen by ExtnRpkSeqNo, before the
 * helpers run. determineShipConfirmQty and determineReceiptQty add children to the prebuilt
 * documents and return a total, and the platform call is made only when that total is above zero.
 * All working state lives in fields, so overlapping calls on one instance would overwrite each
 * other's data.
 */
package com.fenlatia.sterling.enterprise.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Document;

public class CompleteRepackNextStep extends FenlatiaBaseCustomAPI {
	static String SENT_TO_NODE_STATUS_BT = "3300";
	static String SHIPPED_STATUS_BT = "3700";
	static String NEXT_STEP_SHIP_CONFIRM = "SHIP_CONFIRM";
	static String NEXT_STEP_RECEIVE_ORDER = "RECEIVE_ORDER";
	/**
	 * A shipment's Status must equal this value exactly for determineReceiptQty to receive it;
	 * shipments in any other status are skipped.
	 */
	static String SHIPMENT_SHIPPED_STATUS = "1400";

	/**
	 * Holds the Properties given to setProperties; a null argument leaves the earlier value in
	 * place.
	 */
	Properties props;

	String documentType;
	String orderNo;
	String orderType;
	String woType;
	String ohk;
	String shipNode;
	String entCode;
	/**
	 * Output of getOrderDetails. It is replaced on every doPrepWork, together with every field
	 * below.
	 */
	YFCDocument orderDoc;
	YFCElement orderEle;
	YFCDocument inDoc;
	YFCElement inEle;
	YFCElement lineEle;
	YFCElement lineExtnEle;
	YFCDocument shipConfirmDoc;
	YFCElement shipConfirmEle;
	YFCDocument receiveOrderDoc;
	YFCElement receiveOrderEle;
	private static YFCLogCategory log = YFCLogCategory.instance(CompleteRepackNextStep.class);

	/***
	 * Confirms shipment for the released quantity of the first transfer leg and
	 * then resolves the open RPKG-HOLD-REL holds on the awaiting-transfer lines.
	 */
	public Document shipConfirmFirstTransfer(YFSEnvironment env, Document docInXML) throws Exception
	{
		log.beginTimer("shipConfirmFirstTransfer");

		// Loads the order and sets lineEle to the input line, so the ship quantity comes from the
		// first-leg line itself.
		doPrepWork(env,docInXML);

		/* Determine the quantities to be used in the calls to confirmShipment */
		Float qty = determineShipConfirmQty();

		// createShipment receives the OrderRelease associations built by determineShipConfirmQty,
		// and its returned document is passed straight to confirmShipment. For example, statuses
		// with StatusQty 2 and 3 under two releases give qty 5 and two OrderRelease children. If
		// every quantity is 0, no shipment is made, but the holds below are still resolved.
		if(qty > 0)
		{
			log.debug("Invoking confirmShipment");
			Document shipmentDoc = FenlatiaCommonUtil.invokeAPI(env, "createShipment", shipConfirmDoc.getDocument());
			FenlatiaCommonUtil.invokeAPI(env, "confirmShipment", shipmentDoc);
		}

		log.endTimer("shipConfirmFirstTransfer");
		//Resolving the holds created on the order lines
		log.debug("Resolving the holds created on order lines to prevent them from getting released");
		// A single changeOrder request is keyed by DocumentType, EnterpriseCode and OrderNo from
		// the order details and gathers every hold to resolve.
		YFCDocument changeOrdForResolveHoldDoc = YFCDocument.getDocumentFor("<Order/>");
		YFCElement changeOrdElem = changeOrdForResolveHoldDoc.getDocumentElement();
		changeOrdElem.setAttribute("DocumentType", this.documentType);
		changeOrdElem.setAttribute("EnterpriseCode", this.entCode);
		changeOrdElem.setAttribute("OrderNo", this.orderNo);

		YFCElement changeOrdLinesElem = changeOrdElem.getChildElement("OrderLines", true);
		// getElementsByTagName returns every OrderLine descendant of the order, whatever its
		// nesting depth.
		YFCNodeList<YFCElement> orderLinesNodeList = this.orderEle.getElementsByTagName("OrderLine");
		YFCElement orderLineFromOrdDetails;
		log.debug("orderLineFromOrdDetails..."+orderLinesNodeList.item(0).toString());
		boolean bHoldsExist = false; //To avoid unnecesary change order call
		for (Iterator iterator = orderLinesNodeList.iterator();iterator.hasNext();)
		{
			orderLineFromOrdDetails = (YFCElement)iterator.next();
			log.debug("orderLineFromOrdDetails..."+orderLineFromOrdDetails.toString());
			String lineType = orderLineFromOrdDetails.getAttribute("LineType");
			log.debug("The line tye pf the order line is ---> "+lineType);
			/**
		 * For the order lines of AWAIT_TRSFR type, look for RPKG-HOLD-REL and resolve it
		 *
		 */
			if("AWAIT_TRSFR".equalsIgnoreCase(lineType))
			{
				// Passing true creates an empty OrderHoldTypes element when it is absent, so a
				// line without holds yields an empty list and not a missing element.
				YFCElement orderHoldTypesEle = orderLineFromOrdDetails.getChildElement("OrderHoldTypes", true);
				YFCNodeList<YFCElement> orderHoldTypeList = orderHoldTypesEle.getElementsByTagName("OrderHoldType");
				for (YFCElement orderHoldType : orderHoldTypeList) {
					// Status is parsed as an integer, so a missing or non-numeric Status raises
					// NumberFormatException and ends the call before changeOrder.
					int iHoldStatus = Integer.parseInt(orderHoldType.getAttribute("Status"));
					// Only holds of this type whose status is numerically below 1300 qualify; for
					// example, 1100 is resolved while 1300 or above is left alone.
					if ("RPKG-HOLD-REL".equals(orderHoldType.getAttribute("HoldType")) && iHoldStatus<1300) {
						if (!bHoldsExist) {
							bHoldsExist = true;
						}
						// Adds one OrderLine entry per qualifying hold. Each entry sets that
						// hold's Status to 1300 and records a reason text.
						YFCElement changeOrdLineElem = changeOrdLinesElem.createChild("OrderLine");
					    changeOrdLineElem.setAttribute("OrderLineKey", orderLineFromOrdDetails.getAttribute("OrderLineKey"));
					    YFCElement changeOrdHolTypesElem = changeOrdLineElem.getChildElement("OrderHoldTypes", true);
					    YFCElement changeOrdHolElem = changeOrdHolTypesElem.getChildElement("OrderHoldType", true);
					    changeOrdHolElem.setAttribute("HoldType", "RPKG-HOLD-REL");
					    changeOrdHolElem.setAttribute("Status", "1300");
					    changeOrdHolElem.setAttribute("ReasonText", "Auto resolve hold created during repackage order creation");
					}
				}
			}

		}
		// changeOrder runs only when at least one entry was added, so an order with no open hold
		// makes no call.
		if (bHoldsExist) {
			FenlatiaCommonUtil.invokeAPI(env, "changeOrder", changeOrdForResolveHoldDoc.getDocument());
			log.debug("Successfully resolved the holds on all the order lines");
		}
		return docInXML;
	}

	/***
	 * Confirms shipment for the second transfer leg, using the line with
	 * repack sequence 2 of the same repack set.
	 */
	public Document shipConfirmSecondTransfer(YFSEnvironment env, Document docInXML) throws Exception
	{
		log.beginTimer("shipConfirmFirstTransfer");

		doPrepWork(env,docInXML);

		/* Switch to the line of this step in the same repack set */
		
		String rpkSetNo = lineExtnEle.getAttribute("ExtnRpkSetNo");

		// The second leg uses the line with ExtnRpkSeqNo 2 and the same ExtnRpkSetNo as the input
		// line.
		lineEle = YXPath.getYFCElement("/Order/OrderLines/OrderLine[Extn[@ExtnRpkSeqNo='2' and @ExtnRpkSetNo='" + rpkSetNo + "']]",orderEle);
		lineExtnEle = lineEle.getChildElement("Extn");
		
		// doPrepWork filled ShipNode and ReceivingNode from the input line, so they are
		// overwritten here with the second-leg line's nodes.
		shipConfirmEle.setAttribute("ShipNode", lineEle.getAttribute("ShipNode"));
		shipConfirmEle.setAttribute("ReceivingNode", lineEle.getAttribute("ReceivingNode"));

		/* Determine the quantities to be used in the calls to confirmShipment */
		Float qty = determineShipConfirmQty();

		if(qty > 0)
		{
			log.debug("Invoking confirmShipment");
			Document shipmentDoc = FenlatiaCommonUtil.invokeAPI(env, "createShipment", shipConfirmDoc.getDocument());
			FenlatiaCommonUtil.invokeAPI(env, "confirmShipment", shipmentDoc);
		}

		log.endTimer("shipConfirmFirstTransfer");
		
		return docInXML;
	}

	/***
	 * Receives the shipped quantity of the first transfer leg. For CONV_TRSFR
	 * orders the line with repack sequence 3 of the same repack set is used.
	 */
	public Document receiveFirstTransfer(YFSEnvironment env, Document docInXML) throws Exception
	{
		log.beginTimer("receiveFirstTransfer");

		doPrepWork(env,docInXML);

		/* Switch to the line of this step in the same repack set */
		if(orderType.equals("CONV_TRSFR"))
		{ 
			// Only CONV_TRSFR orders switch to the sequence 3 line and its ReceivingNode; for
			// every other type the input line itself is received.
			String rpkSetNo = lineExtnEle.getAttribute("ExtnRpkSetNo");
	
			lineEle = YXPath.getYFCElement("/Order/OrderLines/OrderLine[Extn[@ExtnRpkSeqNo='3' and @ExtnRpkSetNo='" + rpkSetNo + "']]",orderEle);
			log.debug("Got Line: "+lineEle);
			lineExtnEle = lineEle.getChildElement("Extn");
			receiveOrderEle.setAttribute("ReceivingNode", lineEle.getAttribute("ReceivingNode"));
		}

		/* Determine the quantities to be used in the call to receiveOrder */
		Float qty = 0.00f;
		
		// Besides returning the total, this call adds ShipmentKey and ReceiptLines to
		// receiveOrderDoc, which receiveOrder then consumes.
		qty = determineReceiptQty(env);

		if(qty > 0)
		{
			log.debug("Invoking receiveOrder");
			FenlatiaCommonUtil.invokeAPI(env, "receiveOrder", receiveOrderDoc.getDocument());
		}

		log.endTimer("receiveFirstTransfer");
		
		return docInXML;
	}
	
	/***
	 * Receives the shipped quantity of the final transfer leg, using the line
	 * with repack sequence 4 of the same repack set.
	 */
	public Document receiveSecondTransfer(YFSEnvironment env, Document docInXML) throws Exception
	{
		log.beginTimer("receiveFinalTransfer");

		/* Initialization and other preparatory work */
		doPrepWork(env,docInXML);

		/* Switch to the line of this step in the same repack set */

		String rpkSetNo = lineExtnEle.getAttribute("ExtnRpkSetNo");
		// The final leg always uses the sequence 4 line of the input line's repack set, and its
		// ReceivingNode replaces the one set in doPrepWork.
		lineEle = YXPath.getYFCElement("/Order/OrderLines/OrderLine[Extn[@ExtnRpkSeqNo='4' and @ExtnRpkSetNo='" + rpkSetNo + "']]",
				orderEle);
		log.debug("Got Line: "+lineEle);
		lineExtnEle = lineEle.getChildElement("Extn");
		receiveOrderEle.setAttribute("ReceivingNode", lineEle.getAttribute("ReceivingNode"));

		/* Determine the quantities to be used in the call to receiveOrder */
		Float qty = 0.00f;
		
		qty = determineReceiptQty(env);

		if(qty > 0)
		{
			log.debug("Invoking receiveOrder");
			FenlatiaCommonUtil.invokeAPI(env, "receiveOrder", receiveOrderDoc.getDocument());
		}

		log.endTimer("receiveFinalTransfer");
		
		return docInXML;
	}

	/**
	 * Rebuilds all per-call state from the input document. Every public method depends on it
	 * running before any other step.
	 */
	private void doPrepWork(YFSEnvironment env, Document docInXML) throws Exception 
	{
		/* Initialization and other preparatory work */
		inDoc = YFCDocument.getDocumentFor(docInXML);
		inEle = inDoc.getDocumentElement();
		log.debug("::Input xml for completeNextStep is::"+inEle);
		// ohk keys the getOrderDetails call and is also used as the OrderHeaderKey filter in the
		// getShipmentList query.
		ohk = inEle.getAttribute("OrderHeaderKey");

		getOrderDetails(env);
		documentType = orderEle.getAttribute("DocumentType");
		entCode = orderEle.getAttribute("EnterpriseCode");
		orderNo = orderEle.getAttribute("OrderNo");

		/* Get this line and the extn element */
		lineEle = YXPath.getYFCElement("/Order/OrderLines/OrderLine[@OrderLineKey='" + inEle.getAttribute("OrderLineKey") + "']",
				orderEle);
		// The input line is found in the fetched order by the OrderLineKey from the input
		// document.
		lineExtnEle = lineEle.getChildElement("Extn");

		/* setup a few class variables */
		orderType = "" + orderEle.getAttribute("OrderType");
		// Prefixing with "" turns a missing attribute into the text "null", so orderType.equals
		// calls later cannot throw on null.
		woType = "" + orderEle.getChildElement("Extn").getAttribute("ExtnWorkOrderType");
		log.debug("Order Type: "+orderType);

		/* initialize structure for doing confirmShpiment */
		shipConfirmDoc = YFCDocument.getDocumentFor("<Shipment><OrderReleases/></Shipment>");
		shipConfirmEle = shipConfirmDoc.getDocumentElement();
		shipConfirmEle.setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
		shipConfirmEle.setAttribute("DocumentType", documentType);
		shipConfirmEle.setAttribute("EnterpriseCode", entCode);
		shipConfirmEle.setAttribute("ShipNode", lineEle.getAttribute("ShipNode"));
		shipConfirmEle.setAttribute("ReceivingNode", lineEle.getAttribute("ReceivingNode"));

		/* initialize structure for doing receiveOrder */
		receiveOrderDoc = YFCDocument.getDocumentFor("<Receipt/>");
		receiveOrderEle = receiveOrderDoc.getDocumentElement();
		receiveOrderEle.setAttribute("DocumentType", documentType);
		receiveOrderEle.setAttribute("EnterpriseCode", entCode);
		// ReceiptNo is always set to "1" for every receipt this class builds.
		receiveOrderEle.setAttribute("ReceiptNo", "1");
		receiveOrderEle.setAttribute("ReceivingNode", lineEle.getAttribute("ReceivingNode"));
	}

	/**
	 * The total comes from one of three sources: for BASIC_TRSFR, the current line's statuses; for
	 * KITTING work orders, the statuses of every component line; otherwise, the current line's
	 * statuses again. Only statuses with a positive StatusQty are counted.
	 */
	private Float determineShipConfirmQty() throws Exception
	{
		Float totalReleasedQty = 0.00f;

		/* Get Statuses where Line Qty > 0 */
		if(orderType.equals("BASIC_TRSFR"))
		{
			YFCNodeList<YFCElement> statusesEle = YXPath.getYFCNodeList(
					"OrderStatuses/OrderStatus[starts-with(@Status, '" + SENT_TO_NODE_STATUS_BT + "')]",
					lineEle);
			for(YFCElement statusEle : statusesEle)
			{
				Float sq = Float.parseFloat(statusEle.getAttribute("StatusQty"));
				if(sq > 0)
				{
					String ork = statusEle.getAttribute("OrderReleaseKey");
					// Each release is added once even when several statuses share it, while every
					// quantity is still summed. For example, two statuses of 1 and 4 under release
					// R give one R element and a total of 5.
					YFCElement releaseEle = YXPath.getYFCElement(
							"/Shipment/OrderReleases/OrderRelease[@OrderReleaseKey='" + ork + "']",
							shipConfirmEle);
					if(releaseEle == null)
					{
						releaseEle = shipConfirmEle.getChildElement("OrderReleases").createChild("OrderRelease");
						releaseEle.setAttribute("OrderReleaseKey", ork);
						releaseEle.setAttribute("AssociationAction", "Add");
					}
					totalReleasedQty += sq;
				}
			}
		}
		else if("KITTING".equals(woType))
		{
			/* For kitting work orders, process the component lines */
			YFCNodeList<YFCElement> compLines = YXPath.getYFCNodeList(
					"/Order/OrderLines/OrderLine[BundleParentLine[@OrderLineKey='" + lineEle.getAttribute("OrderLineKey") + "']]",
					orderEle);
			for(YFCElement compLine : compLines)
			{
				log.debug("processing: "+compLine);
				YFCNodeList<YFCElement> statusesEle = YXPath.getYFCNodeList(
						"OrderStatuses/OrderStatus[starts-with(@Status, '" + SENT_TO_NODE_STATUS_BT + "')]",
						compLine);
				for(YFCElement statusEle : statusesEle)
				{
					Float sq = Float.parseFloat(statusEle.getAttribute("StatusQty"));
					if(sq > 0)
					{
						String ork = statusEle.getAttribute("OrderReleaseKey");
						YFCElement releaseEle = YXPath.getYFCElement(
								"/Shipment/OrderReleases/OrderRelease[@OrderReleaseKey='" + ork + "']",
								shipConfirmEle);
						if(releaseEle == null)
						{
							releaseEle = shipConfirmEle.getChildElement("OrderReleases").createChild("OrderRelease");
							releaseEle.setAttribute("OrderReleaseKey", ork);
							releaseEle.setAttribute("AssociationAction", "Add");
						}
						totalReleasedQty += sq;
					}
				}
			}
		}else{
			/* Otherwise use the order line itself */
			YFCElement prepackSKUOrderLine = YXPath.getYFCElement("/Order/OrderLines/OrderLine[@OrderLineKey='" + lineEle.getAttribute("OrderLineKey") + "']",
					orderEle);
			log.debug("Prepack SKU order line identified is "+prepackSKUOrderLine);
			YFCNodeList<YFCElement> statusesEle = YXPath.getYFCNodeList(
					"OrderStatuses/OrderStatus[starts-with(@Status, '" + SENT_TO_NODE_STATUS_BT + "')]",
					prepackSKUOrderLine);
			for(YFCElement statusEle : statusesEle)
			{
				log.debug("Status element for the given prepack SKU line is ::>> "+statusEle);
				Float sq = Float.parseFloat(statusEle.getAttribute("StatusQty"));
				if(sq > 0)
				{
					String ork = statusEle.getAttribute("OrderReleaseKey");
					YFCElement releaseEle = YXPath.getYFCElement(
							"/Shipment/OrderReleases/OrderRelease[@OrderReleaseKey='" + ork + "']",
							shipConfirmEle);
					if(releaseEle == null)
					{
						releaseEle = shipConfirmEle.getChildElement("OrderReleases").createChild("OrderRelease");
						releaseEle.setAttribute("OrderReleaseKey", ork);
						releaseEle.setAttribute("AssociationAction", "Add");
					}
					totalReleasedQty += sq;
				}
			}
		}

		log.debug("Total Released Qty: "+totalReleasedQty);
		log.debug("ShipConfirm XML: "+shipConfirmEle);
		return totalReleasedQty;
	}

	/**
	 * For the four transfer order types, this sums the received quantity from the first shipped
	 * shipment between the line's ShipNode and ReceivingNode. For any other type it returns 0 and
	 * adds nothing to the receipt.
	 */
	private Float determineReceiptQty(YFSEnvironment env) throws Exception
	{
		Float totalShippedQty = 0.00f;

		/* find the shipments of this line between the two nodes in question */
		if(orderType.equals("BASIC_TRSFR") || orderType.equals("CONV_TRSFR") ||
			orderType.equals("TRSFR_CONV") || orderType.equals("TRSFR_CONV_TRSFR"))
		{
			String shipNode = lineEle.getAttribute("ShipNode");
			String rcvNode = lineEle.getAttribute("ReceivingNode");
			String xmlStr = "<Shipment " +
					"ShipNode='" + shipNode + "' " +
					"ReceivingNode='" + rcvNode + "'" +
					"><ShipmentLines>" +
					"<ShipmentLine " +
					"OrderHeaderKey='" + ohk + "' " +
					"OrderLineKey='" + lineEle.getAttribute("OrderLineKey") + "'/>" +
					"</ShipmentLines></Shipment>";
			String tmpStr = "<Shipments><Shipment><ShipmentLines/></Shipment></Shipments>";

			// The tmpStr template limits the getShipmentList output to Shipment and ShipmentLines
			// data, and that output is then walked below.
			YFCDocument shipmentListDoc = YFCDocument.getDocumentFor(
					FenlatiaCommonUtil.invokeAPI(env,
							YFCDocument.getDocumentFor(tmpStr).getDocument(),
							"getShipmentList", 
							YFCDocument.getDocumentFor(xmlStr).getDocument()));
			YFCElement shipmentListEle = shipmentListDoc.getDocumentElement();

			YFCNodeList<YFCElement> shipmentsEle = YXPath.getYFCNodeList("/Shipments/Shipment",shipmentListEle);
			for(YFCElement shipmentEle : shipmentsEle)
			{
				log.debug("Processing Shipment: "+shipmentEle);

				String status = shipmentEle.getAttribute("Status");
				if(!status.equals(SHIPMENT_SHIPPED_STATUS)) {
					log.debug("SHIPMENT NOT ELIGIBLE TO BE RECEIVED. NOT PROCESING SHIPMENT");
					continue;
				}
				else {
					log.debug("Shipment not received yet");
				}

				receiveOrderEle.setAttribute("ShipmentKey", shipmentEle.getAttribute("ShipmentKey"));
				// Each eligible shipment gets its own ReceiptLines element, and ShipmentKey is
				// overwritten by each shipment examined.
				YFCElement rcpLinesEle = receiveOrderEle.createChild("ReceiptLines");

				YFCNodeList<YFCElement> shipmentLines = YXPath.getYFCNodeList("ShipmentLines/ShipmentLine",shipmentEle);
				for(YFCElement shipmentLine : shipmentLines)
				{
					Float sq = Float.parseFloat(shipmentLine.getAttribute("Quantity"));
					String itemId = shipmentLine.getAttribute("ItemID");
					String pc = shipmentLine.getAttribute("ProductClass");
					String uom = shipmentLine.getAttribute("UnitOfMeasure");
					String sohk = shipmentLine.getAttribute("OrderHeaderKey");
					String solk = shipmentLine.getAttribute("OrderLineKey");
					String shipmentLineNo = shipmentLine.getAttribute("ShipmentLineNo");
					String shipmentSubLineNo = shipmentLine.getAttribute("SubLineNo");
					
					//Adding this condition to skip the Parent bundle SKUs from getting received.
					if(!itemId.startsWith("BP_"))
					{
						YFCElement rcpLineEle = rcpLinesEle.createChild("ReceiptLine");
						rcpLineEle.setAttribute("ItemID", itemId);
						rcpLineEle.setAttribute("ProductClass", pc);
						rcpLineEle.setAttribute("UnitOfMeasure", uom);
						rcpLineEle.setAttribute("OrderHeaderKey", sohk);
						rcpLineEle.setAttribute("OrderLineKey", solk);
						rcpLineEle.setAttribute("ShipmentLineNo", shipmentLineNo);
						rcpLineEle.setAttribute("SubLineNo", shipmentSubLineNo);
						rcpLineEle.setAttribute("Quantity", sq.floatValue());
						totalShippedQty += sq;
					}
				}

				// The loop stops after the first shipment that contributes quantity. If a shipped
				// shipment holds only BP_ items, it leaves an empty ReceiptLines element and the
				// search moves on. For example, shipments A (only BP_ lines) and then B (3 units)
				// end with ShipmentKey B and a total of 3.
				if(totalShippedQty > 0) {
					break;
				}
			}
		}
		log.debug("Total Shipped Qty: "+totalShippedQty);
		log.debug("receiveOrder XML: "+receiveOrderDoc);
		return totalShippedQty;
	}

	private void getOrderDetails(YFSEnvironment env) {
		YFCDocument odoc = YFCDocument.createDocument("Order");
		YFCElement oele = odoc.getDocumentElement();
		oele.setAttribute("OrderHeaderKey", ohk);
		// Uses a named output template, so orderEle holds only the attributes and children that
		// template returns.
		orderDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil.invokeAPI(env, "getOrderDetails.0006.Repackage", "getOrderDetails", odoc.getDocument())); 
		orderEle = orderDoc.getDocumentElement();					
		log.debug("Obtained Output of getOrderDetails: "+orderEle);
	}

	@Override
	public void setProperties(Properties properties) {
		if(properties != null) {
			props = properties;
		}
		log.debug("PROPERTIES - "+props);

		/* get the state prefix value */
		String tmp = props.getProperty("SENT_TO_NODE_STATUS_BT");
		// A missing or empty property keeps the current prefix.
		if(tmp != null && tmp.length() > 0) {
			SENT_TO_NODE_STATUS_BT = tmp;
		}
		log.debug("SENT_TO_NODE_STATUS_BT - " +SENT_TO_NODE_STATUS_BT);
		tmp = props.getProperty("SHIPPED_STATUS_BT");
		// The field is replaced only when the property equals Y, ignoring case, and it then takes
		// that exact text.
		if(tmp != null && tmp.equalsIgnoreCase("Y")) {
			SHIPPED_STATUS_BT = tmp;
		}
		log.debug("SHIPPED_STATUS_BT - " +SHIPPED_STATUS_BT);
	}
}
