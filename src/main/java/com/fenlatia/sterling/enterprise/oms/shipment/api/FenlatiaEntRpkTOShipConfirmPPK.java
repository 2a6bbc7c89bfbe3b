/*
 * Rewrites a confirm-shipment input for a repackage order, then confirms it, receives it, and for
 * some order types sends it on as a transfer. In a KITTING order, component lines become their
 * set's prepack line; in other orders they become the component lines of the next repackage
 * sequence. The steps after the receipt run only for order types other than TRSFR_CONV and
 * CONVERT: they renumber the lines, move qualifying order lines on with changeOrderStatus, and
 * confirm a second shipment to the Extn receiving node. shipConfirmPPKLine drives the flow, and
 * the helpers share state through instance fields rather than parameters. proceedWithLine must run
 * first for each line, because it sets orderNo and loads orderEle from the orderDetailsMap cache
 * before replaceShipmentLine edits the deep copy held in newShipEle. The caller always gets back
 * the input document as it was passed in.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FenlatiaEntRpkTOShipConfirmPPK extends FenlatiaBaseCustomAPI {
	private YFCLogCategory log = YFCLogCategory.instance(FenlatiaEntRpkTOShipConfirmPPK.class);
	public FenlatiaEntRpkTOShipConfirmPPK() {}
	/**
	 * documentType, entCode and shipNode are copied from the incoming Shipment header. They are
	 * reused in every request built here: getOrderDetails, the receipt, changeOrder,
	 * changeOrderStatus and each generated ShipmentLine.
	 */
	String documentType;
	/**
	 * proceedWithLine overwrites this for every line it examines. After the line loops it names
	 * the order of the last line looked at, and the later order lookups, changeOrder and
	 * changeOrderStatus requests use that value.
	 */
	String orderNo;
	String shipNode;
	String entCode;
	/**
	 * Cache of getOrderDetails output keyed by OrderNo. setOrderDetailsFromMap fills it and
	 * nothing clears it, so entries stay for the life of this instance.
	 */
	HashMap<String, YFCElement> orderDetailsMap = new HashMap(); 
	YFCDocument orderDoc;
	/**
	 * The order currently in focus. proceedWithLine (through setOrderDetailsFromMap) and
	 * replaceShipmentLine reassign it, and every XPath lookup on order lines, statuses and holds
	 * runs against it.
	 */
	YFCElement orderEle;
	/**
	 * Deep copy of the input Shipment. Every edit made by the line handlers lands here, and this
	 * copy is the input to the first confirmShipment.
	 */
	YFCDocument newShipDoc;
	YFCElement newShipEle;
	/**
	 * Receipt request for receiveOrder. Its header is filled at the start, and ShipmentKey and
	 * ReceiptLines are added after the first confirmShipment.
	 */
	YFCDocument rcvOrderDoc;
	YFCElement rcvOrderEle;
	/*
	 * Replaces the component SKU shipment lines of a repackage order with the
	 * corresponding prepack SKU lines (or, for DEKITTING, the component lines),
	 * confirms the shipment, receives it through receiveOrder and, where applicable,
	 * moves the next lines on and confirms the transfer shipment of the prepack SKU.
	 */
	public Document shipConfirmPPKLine(YFSEnvironment env, Document docInXML) throws Exception{
		//start timer
		log.beginTimer("confirmAndReceivePPK");
		// The marker is set on the transaction the first time through and is never removed here.
		// Any later call within the same environment transaction therefore returns the input at
		// once without doing anything.
		final String TXN_OBJ_RPK_CONFIRM_SHIPMENT_TO = "RPK_CONFIRM_SHIPMENT_TO";
		Object obj=env.getTxnObject(TXN_OBJ_RPK_CONFIRM_SHIPMENT_TO);
		if (obj!=null){
			log.debug("Nested invocation. Exiting.");
			return docInXML;
		}else{
			env.setTxnObject(TXN_OBJ_RPK_CONFIRM_SHIPMENT_TO, TXN_OBJ_RPK_CONFIRM_SHIPMENT_TO);
		}
		// The input root is imported with deep=true into a new document, so all edits work on a
		// copy while docInXML stays as given. canReceivePrepackSKU later reads the original
		// component lines from docInXML.
		Document newDoc = YFCDocument.createDocument().getDocument();
		Node cloneNode = newDoc.importNode(docInXML.getDocumentElement(), true);
		newDoc.appendChild(cloneNode);
		newShipDoc = YFCDocument.getDocumentFor(newDoc);
		newShipEle = newShipDoc.getDocumentElement();
		log.debug("::Input xml for confirmAndReceivePPK is::"+newShipEle);
		/*
		 * <?xml version="1.0" encoding="UTF-8"?>
		 * <Shipment Action="CONFIRM" DocumentType="0006"
		 * EnterpriseCode="eShip"
		 * IgnoreNumberingRestrictions="Y"
		 * NumTrackingRequests="0"
		 * SCAC="TBN"
		 * ShipNode="WH1a">
		 * <ShipmentLines>
		 * <ShipmentLine Action="VERIFY"
		 * ActualCost="0.0"
		 * DocumentType="0006"
		 * ItemID="BP_100001"
		 * OrderHeaderKey="2016112812143093778515"
		 * OrderLineKey="2016112812143093778516"
		 * OrderNo="040616000000122"
		 * PrimeLineNo="1"
		 * ProductClass="KITTED"
		 * Quantity="1.0"
		 * ShipNode="WH1a"
		 * ShipmentLineNo="0"
		 * ShipmentSubLineNo="0"
		 * SubLineNo="1"
		 * UnitCost="0.0"
		 * UnitOfMeasure="EACH" />
		 * </ShipmentLines>
		 * </Shipment>
		 */
		documentType = newShipEle.getAttribute("DocumentType");
		entCode = newShipEle.getAttribute("EnterpriseCode");
		shipNode = newShipEle.getAttribute("ShipNode");
		//Clear the shipment number and ship node
		newShipEle.setAttribute("ShipmentNo", "");
		newShipEle.setAttribute("ShipNode","");
		rcvOrderDoc = YFCDocument.getDocumentFor("<Receipt/>");
		rcvOrderEle = rcvOrderDoc.getDocumentElement();
		rcvOrderEle.setAttribute("DocumentType", documentType);
		rcvOrderEle.setAttribute("EnterpriseCode", entCode);
		rcvOrderEle.setAttribute("ReceivingNode", shipNode);
		rcvOrderEle.setAttribute("ReceiptNo", "1");
		// Becomes true once any line passes proceedWithLine. If none does, no API is called and
		// the input comes back unchanged.
		boolean invokeApis = false;
		// Lines inside containers are handled first, then the loose lines under ShipmentLines. In
		// both loops proceedWithLine runs before replaceShipmentLine because it loads orderNo and
		// orderEle for the line.
		YFCNodeList<YFCElement> containers=YXPath.getYFCNodeList("//ContainerDetail", newShipEle);
		for (YFCElement container : containers) {
			YFCElement shipmentLine = container.getChildElement("ShipmentLine");
			if (!proceedWithLine(env,shipmentLine)) {
				log.debug("Skipping order line as it does not have associated prepacks to be auto received: ");
				continue;
			}
			invokeApis = true;
			//Replace ShipmentLine PrimeLineNo with corresponding PPK PrimeLineNo
			replaceShipmentLine(env,shipmentLine);
		}
		YFCNodeList<YFCElement> shipmentLines=YXPath.getYFCNodeList("/Shipment/ShipmentLines/ShipmentLine", newShipEle);
		for (YFCElement shipmentLine : shipmentLines) {
			if (!proceedWithLine(env,shipmentLine)) {
				log.debug("Skipping order line as it does not have associated prepacks to be auto received: ");
				continue;
			}
			invokeApis = true;
			//Replace ShipmentLine PrimeLineNo with corresponding PPK PrimeLineNo
			replaceShipmentLine(env,shipmentLine);
		}
		if (!invokeApis) {
			log.debug("No need to invoke any APIs. Exiting.");
			log.debug("Returning XML: "+newShipDoc);
		}else{
			/*
			 * SOF:Logic to handle the scenario of receiving only partial prepacks sku quantities
			 */
			boolean bCanReceivePrepackSKU = false;
			//Retrieve the order details using order no from the <ShipmentLine OrderNo="..." />.
			YFCElement eleOrderDetails = orderDetailsMap.get(orderNo);
			// The order looked up here is the one for orderNo as last set by proceedWithLine. Its
			// single work order type drives every later branch of this method.
			log.debug("eleOrderDetails:::"+eleOrderDetails.toString());
			YFCElement eleExtn= eleOrderDetails.getChildElement("Extn");
			String workOrderType = eleExtn.getAttribute("ExtnWorkOrderType");
			// Only KITTING orders get the partial-quantity check. If no repackage set can yield a
			// whole prepack unit, the method returns before any API call. When the check passes,
			// quantities in newShipEle have already been rewritten and sets with nothing to
			// receive removed.
			if("KITTING".equalsIgnoreCase(workOrderType)){
				log.debug("Checking if the updates received for the kittig lines is partial or complete");
				bCanReceivePrepackSKU = canReceivePrepackSKU(docInXML);
				log.debug("Can the prepack SKU be received (either partially or completely) ?" + bCanReceivePrepackSKU);
				if(workOrderType.equals("KITTING") && !bCanReceivePrepackSKU){
					log.debug("Cannot receive/ship confirm the prepack SKU lines !!!");
					return docInXML;	
				}
				
			}
			/*EOF:Cater the PartialShipment Case*/
			log.debug("Invoking confirmShipment for Pre-Pack SKU(s): "+newShipEle);
			// First confirmShipment, sent with the edited copy. Its output supplies the
			// ShipmentKey and the lines for the receipt, and is itself reused as the input of the
			// final transfer confirmShipment.
			Document ppkCSDocTmp = FenlatiaCommonUtil.invokeAPI(env, "confirmShipment.0006.Repackage", "confirmShipment", newShipDoc.getDocument());
			//Output of confirmShipment
			YFCDocument ppkCSDoc = YFCDocument.getDocumentFor(ppkCSDocTmp);
			YFCElement ppkCSEle = ppkCSDoc.getDocumentElement();
			log.debug("Completed Invoking confirmShipment for Pre-Pack SKU(s): "+ppkCSEle);
			//Resolve the release holds, if any
			log.debug("Completed Step 1");
			// Release holds are resolved after the first confirmation and before receiveOrder.
			resolveReleaseHolds(env);
			//Invoke receiveOrder for Prepack SKU Line
			rcvOrderEle.setAttribute("ShipmentKey", ppkCSEle.getAttribute("ShipmentKey"));
			shipmentLines=YXPath.getYFCNodeList("/Shipment/ShipmentLines/ShipmentLine", ppkCSEle);
			YFCElement rcpLines = rcvOrderEle.createChild("ReceiptLines");
			// Lines whose ItemID begins with BP_ are left out of the receipt. Every other line of
			// the confirmed shipment is received at its full shipment quantity.
			for (YFCElement shipmentLine : shipmentLines) {
				//Bundle parent lines are not received, hence skip them
				if(!YFCCommon.isVoid(shipmentLine.getAttribute("ItemID")) 
						&& shipmentLine.getAttribute("ItemID").startsWith("BP_")){
					log.debug("The current shipment line is for the bundle parent line (in Dekitting flow), hence ignoring !!");
					continue;
				}
				YFCElement rcpLine = rcpLines.createChild("ReceiptLine");
				rcpLine.setAttribute("ItemID", shipmentLine.getAttribute("ItemID"));
				rcpLine.setAttribute("PrimeLineNo", shipmentLine.getAttribute("PrimeLineNo"));
				rcpLine.setAttribute("SubLineNo", shipmentLine.getAttribute("SubLineNo"));
				rcpLine.setAttribute("UnitOfMeasure", shipmentLine.getAttribute("UnitOfMeasure"));
				rcpLine.setAttribute("ProductClass", shipmentLine.getAttribute("ProductClass"));
				rcpLine.setAttribute("Quantity", shipmentLine.getAttribute("Quantity"));
				rcpLine.setAttribute("ShipmentLineNo", shipmentLine.getAttribute("ShipmentLineNo"));
				rcpLine.setAttribute("ShipmentSubLineNo", shipmentLine.getAttribute("ShipmentSubLineNo"));
			}
			log.debug("Invoking ReceiveOrder with input: "+rcvOrderDoc);
			FenlatiaCommonUtil.invokeAPI(env,"receiveOrder", rcvOrderDoc.getDocument());
			log.debug("Finished Invoking ReceiveOrder");
			log.debug("Completed Step 2");
			// Renumbering, status change and the transfer confirmation run only for order types
			// other than TRSFR_CONV and CONVERT. Among the types proceedWithLine accepts, that
			// leaves TRSFR_CONV_TRSFR and CONV_TRSFR.
			if(!orderEle.getAttribute("OrderType").equals("TRSFR_CONV")
					&& !orderEle.getAttribute("OrderType").equals("CONVERT")){
				//Confirm Shipment for Prepack SKU that is ready to be Transferred
				ppkCSEle.setAttribute("ShipmentKey", "");
				ppkCSEle.setAttribute("ShipmentNo", "");
				ppkCSEle.setAttribute("ShipNode", shipNode);
				// //ShipmentLine matches lines at any depth, so lines nested in containers are
				// renumbered too.
				shipmentLines=YXPath.getYFCNodeList("//ShipmentLine", ppkCSEle);
				int iNumberOfComponents=0;
				// Only DEKITTING counts components. The count is taken before the loop below
				// removes the BP_ line from the document.
				if("DEKITTING".equalsIgnoreCase(workOrderType)){
					iNumberOfComponents=getNumberOfComponents(shipmentLines, orderEle);
					log.debug("Number of bundle components are"+iNumberOfComponents);
				}
				log.debug("Invoking changeOrderStatus : "+ppkCSEle);
				// The changeOrderStatus request starts with an empty OrderLines element, which the
				// loop below fills with the order lines to move.
				String changeOrderStatusXML = new StringBuilder().append("<OrderStatusChange").append(" DocumentType=\"").append(documentType).append("\"").append(" EnterpriseCode=\"").append(entCode)
						.append("\"").append(" OrderNo=\"").append(orderNo).append("\" ")
						.append("TransactionId=\"RPK_CHANGE_ORDER_STATUS.0006.ex\">")
						.append(" <OrderLines/>")
						.append("</OrderStatusChange>").toString();
				YFCDocument changeOrderStatusInDoc = YFCDocument.getDocumentFor(changeOrderStatusXML);
				YFCElement changeOrderStatusInEle=changeOrderStatusInDoc.getDocumentElement();
				YFCElement orderLinesEle = changeOrderStatusInEle.getChildElement("OrderLines"); 
				boolean changeOrderStatusApiReqd=false;
				// Several shipment lines can map to the same new PrimeLineNo. This set ensures
				// each order line is looked up and listed only once.
				Set<Integer> uniquePrimeLineNos = new HashSet<Integer>();
				
				for (YFCElement shipmentLine : shipmentLines) {
					int iPrimeLineNo;
					if("KITTING".equalsIgnoreCase(workOrderType)){
						// KITTING moves each line to the next PrimeLineNo, and the shipment line
						// is updated to match. For example, PrimeLineNo 5 is read as a float and
						// becomes round(1 + 5.0) = 6.
						iPrimeLineNo = Math.round(1+Float.parseFloat(shipmentLine.getAttribute("PrimeLineNo")));
						shipmentLine.setAttribute("PrimeLineNo", iPrimeLineNo);
					}else{
						String sItemID = shipmentLine.getAttribute("ItemID");
						// The BP_ line is removed from the document, but it still goes through the
						// renumbering and status check below.
						if(!YFCCommon.isVoid(sItemID) && sItemID.startsWith("BP_")){
							log.debug("The shipment line is for a bundle parent line!!");
							/*
							 * Remove the bundle parent shipment line
							 */
							YFCElement parentElem = shipmentLine.getParentElement();
							parentElem.removeChild(shipmentLine);
						}
						iPrimeLineNo = Math.round(1+iNumberOfComponents+Float.parseFloat(shipmentLine.getAttribute("PrimeLineNo")));
						shipmentLine.setAttribute("PrimeLineNo", iPrimeLineNo);
					}
					if(uniquePrimeLineNos.contains(iPrimeLineNo)){
						continue;
					}
					YFCElement orderLine=YXPath.getYFCElement("/Order/OrderLines/OrderLine[@PrimeLineNo='"+iPrimeLineNo+"']", orderEle);
					String olStatus=orderLine.getAttribute("MinLineStatus");
					if (olStatus.startsWith("1300")){
						YFCElement orderLineEle=orderLinesEle.createChild("OrderLine");
						orderLineEle.setAttribute("BaseDropStatus", "1500");
						orderLineEle.setAttribute("PrimeLineNo", ""+iPrimeLineNo);
						orderLineEle.setAttribute("SubLineNo", "1");
						orderLineEle.setAttribute("ChangeForAllAvailableQty", "Y");
						changeOrderStatusApiReqd=true;
					}
					uniquePrimeLineNos.add(iPrimeLineNo);
				}
				// changeOrderStatus is called only when at least one line was listed.
				if (changeOrderStatusApiReqd){
					FenlatiaCommonUtil.invokeAPI(env,"changeOrderStatus", changeOrderStatusInDoc.getDocument());
				}
				
				//Get the receiving node from the Order Extn
				YFCElement orderExtnEle = (YFCElement)YXPath.getYFCNodeList("//Order/Extn", ppkCSEle).item(0);
				ppkCSEle.setAttribute("ReceivingNode", orderExtnEle.getAttribute("ExtnReceivingNode"));
				log.debug("Invoking final confirmShipment for Transfer of Pre-Pack SKU(s): "+ppkCSEle);
				// Second confirmShipment, sent on the renumbered output document. Its result is
				// not read, and the method still returns the original input.
				FenlatiaCommonUtil.invokeAPI(env,"confirmShipment", ppkCSDoc.getDocument());
			}
		}
		return docInXML;
	}

	/**
	 * Finds the first shipment line whose ItemID starts with BP_ and counts the order lines whose
	 * BundleParentLine carries that line's PrimeLineNo. Returns 0 when no such shipment line
	 * exists. For DEKITTING, shipConfirmPPKLine adds this count to the PrimeLineNo shift.
	 */
	private int getNumberOfComponents(YFCNodeList<YFCElement> shipmentLines, YFCElement orderElem) throws XPathExpressionException {
		int iNumOfComponents =0;
		String bundleParentPrimeLineNo="";
		YFCElement bundleParentShipmentLine = null;
		for (YFCElement shipmentLine : shipmentLines) {
			String sItemID = shipmentLine.getAttribute("ItemID");
			if(!YFCCommon.isVoid(sItemID) && sItemID.startsWith("BP_")){
				log.debug("The shipment line is for a bundle parent line!!");
				bundleParentShipmentLine=shipmentLine;
				break;
			}
		}
		if(bundleParentShipmentLine != null){
			bundleParentPrimeLineNo=bundleParentShipmentLine.getAttribute("PrimeLineNo");
			log.debug("Evaluating XPath for component lines as /Order/OrderLines/OrderLine[BundleParentLine[@PrimeLineNo='"+bundleParentPrimeLineNo+"']]");
			YFCNodeList<YFCElement>	componentLines = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[BundleParentLine[@PrimeLineNo='"+bundleParentPrimeLineNo+"']]", orderElem);
			iNumOfComponents=componentLines.getLength();
		}
		return iNumOfComponents;
	}
	/*
	 * Determines for each repackage set whether prepack SKU units can be received
	 * from the component quantities shipped so far. The confirm shipment input is
	 * updated to the receivable prepack quantity, and sets with nothing to receive
	 * are removed from it.
	 */
	private boolean canReceivePrepackSKU(Document docInXML) throws XPathExpressionException {
		log.beginTimer("canReceivePrepackSKU");
		boolean bCanReceivePrepackSKU = false;
		YFCDocument confirmShipDoc =YFCDocument.getDocumentFor(docInXML);
		YFCElement confirmShipElem = confirmShipDoc.getDocumentElement();
		log.debug(" Ship confirm output -->> "+confirmShipElem);
		// Groups the original input lines into repackage sets keyed by ExtnRpkSetNo. Each set
		// records its prepack line, its bundle parent line and its component ratios.
		Map<String, FenlatiaRPKConversionOrder> rpkSets =getRepackageOrderDetails(confirmShipElem);
		for (String rpkSetNo : rpkSets.keySet()) {
			log.debug("rpkSetsNo: "+rpkSetNo);
			log.debug("rpkSets.keySet::"+rpkSets.keySet());
			log.debug("rpkSets.values::"+rpkSets.values());
			FenlatiaRPKConversionOrder repackageComponentLineDtls = rpkSets.get(rpkSetNo);
			log.debug("Evaluating the XPath condition :: /Order/OrderLines/OrderLine[@PrimeLineNo='"+repackageComponentLineDtls.getPrepackPrimeLineNo()+"']");
			// The set's prepack order line must exist in orderEle. Its OrderLineKey selects the
			// status records summed below.
			YFCElement prepackSKULine = YXPath.getYFCElement("/Order/OrderLines/OrderLine[@PrimeLineNo='"+repackageComponentLineDtls.getPrepackPrimeLineNo()+"']",orderEle);
			log.debug("prepackSKULine "+prepackSKULine);
			Float prevShippedPrepackQty=0.0f;
			Float prepackOrderedQty=0.0f;
			Float remainingPrepacksToShip=0.0f;
			double iPrepackUnitsToReceive=0;
			// Sum of every component KitQty in the set. For example, component A with KitQty 2 and
			// component B with KitQty 1 give 3.
			float totalKitQtyPerPrepackSKU = getTotalKitQty(repackageComponentLineDtls.getComponentsRatio());
			// Prepack quantity counted so far is the sum of StatusQty over the prepack line's
			// OrderStatus records whose Status is at or above 3700.
			YFCNodeList<YFCElement> nlPrepackLinesShipped = YXPath.getYFCNodeList("/Order/OrderStatuses/OrderStatus[@Status >= '3700' and @OrderLineKey='"+prepackSKULine.getAttribute("OrderLineKey")+"']", orderEle);
			for (YFCElement ppkLinesShipped : nlPrepackLinesShipped) {
				log.debug("ppkLinesShipped==="+ppkLinesShipped.toString());
				String ppkStatusQty=ppkLinesShipped.getAttribute("StatusQty");
				prevShippedPrepackQty += Float.parseFloat(ppkStatusQty);
			}
			log.debug("Shipped/received prepack SKU so far -->> "+prevShippedPrepackQty);
			//Prepack Ordered Qty
			if (!YFCCommon.isVoid(prepackSKULine.getAttribute("OrderedQty"))){
				prepackOrderedQty = Float.parseFloat(prepackSKULine.getAttribute("OrderedQty"));
			}
			log.debug("Total/ordered prepack qty is -->> "+prepackOrderedQty);
			remainingPrepacksToShip=prepackOrderedQty-prevShippedPrepackQty;
			log.debug("Remaining prepack qty to be shipped is -->> "+remainingPrepacksToShip);
			double minShippablePrepacks=remainingPrepacksToShip;
			// The starting cap is the remaining prepack quantity divided by the total kit
			// quantity. With 9 ordered, 3 already counted and a total of 3, the remaining quantity
			// is 6 and the cap is 6 / 3 = 2.0 units.
			iPrepackUnitsToReceive=minShippablePrepacks/totalKitQtyPerPrepackSKU;
			log.debug("Starting with minimum prepacks that can be shipped as the remaining qty to be shipped"+ minShippablePrepacks);
			log.debug("Evaluating XPath for component lines as /Order/OrderLines/OrderLine[BundleParentLine[@PrimeLineNo='"+repackageComponentLineDtls.getBundleParentPrimeLineNO()+"']]");
			// Every component line under the set's bundle parent can only lower the cap, so the
			// smallest unit count across the components wins.
			YFCNodeList<YFCElement>	componentLines = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[BundleParentLine[@PrimeLineNo='"+repackageComponentLineDtls.getBundleParentPrimeLineNO()+"']]", orderEle);
			for (YFCElement componentLine : componentLines) {
				//checking the components received on the line based on the shipments
				Float currentShippedQty =0.0f;
				log.debug("component line:"+componentLine.toString());
				String compPrimeLineNum = componentLine.getAttribute("PrimeLineNo");
				log.debug("comp Prime linenu"+compPrimeLineNum);
				YFCElement eleItem = componentLine.getChildElement("Item");
				String item = eleItem.getAttribute("ItemID");
				String strORderLineKey = componentLine.getAttribute("OrderLineKey");
				// This component's StatusQty is summed over its status records at or above 3700 to
				// give currentShippedQty.
				YFCNodeList<YFCElement> nlShippedLines = YXPath.getYFCNodeList("/Order/OrderStatuses/OrderStatus[@Status >= '3700' and @OrderLineKey = '"+strORderLineKey+"']", orderEle);
				log.debug("/Order/OrderStatuses/OrderStatus[@Status >= '3700' and @OrderLineKey = '"+strORderLineKey+"']");
				int numShippedLines=nlShippedLines.getLength();
				log.debug("eleOrderDetails--"+orderEle);
				log.debug("numShippedLines"+numShippedLines);
				for (int j=0; j < numShippedLines; j++) {
					YFCElement eleOrdStatus=(YFCElement)nlShippedLines.item(j);
					log.debug("eleOrdStatus------------"+eleOrdStatus.toString());
					Float statusQtyShipped = Float.parseFloat(eleOrdStatus.getAttribute("StatusQty"));
					currentShippedQty+=statusQtyShipped;
				}
				// Continuing the example: A with 8 counted gives floor((8 - 3*2/3) / 2) = 3 units,
				// and B with 3 counted gives floor((3 - 3*1/3) / 1) = 2 units. The cap therefore
				// ends at 2.
				double prepacksUnitsFromCurrentComponent = calculatePrepackUnitsReceivable(item,repackageComponentLineDtls.getComponentsRatio(),currentShippedQty, prevShippedPrepackQty);
				log.debug("prepacksUnitsFromCurrentComponent ::"+prepacksUnitsFromCurrentComponent);
				log.debug("Current minShippablePrepacks ::"+iPrepackUnitsToReceive);
				if (iPrepackUnitsToReceive > prepacksUnitsFromCurrentComponent) {
					iPrepackUnitsToReceive = prepacksUnitsFromCurrentComponent;
				}
			}
			log.debug("Final minShippablePrepacks ::"+iPrepackUnitsToReceive);
			// A positive unit count converts back to a prepack quantity as total kit quantity
			// times units, here 3 * 2 = 6. It is written into the working copy only when it does
			// not exceed the ordered quantity, but the set counts as receivable either way.
			if(iPrepackUnitsToReceive > 0){
				float fMinShippablePrepackQty = (float)(totalKitQtyPerPrepackSKU * iPrepackUnitsToReceive);
				if(fMinShippablePrepackQty <= prepackOrderedQty){
					updateConfirmShipmentInput(fMinShippablePrepackQty,repackageComponentLineDtls.getPrepackPrimeLineNo());
				}
				bCanReceivePrepackSKU = true;
				continue;
			}
			
			/*For the current set of prepacks & components, none of the component lines 
			 * have items to receive, so remove the same from the input*/
			YFCElement nlNewContainerEle = YXPath.getYFCElement("/Shipment/Containers/Container/ContainerDetails/ContainerDetail[ShipmentLine[@PrimeLineNo='"+repackageComponentLineDtls.getPrepackPrimeLineNo()+"']]", newShipEle);
			//Remove the <ContainerDetail /> element
			if(nlNewContainerEle != null){
				// A set with no whole unit to receive has its prepack ContainerDetail and
				// ShipmentLine, matched by the prepack PrimeLineNo, removed from the working copy.
				// The first confirmShipment then leaves that set out.
				YFCElement elemContainerDetails = nlNewContainerEle.getParentElement();
				elemContainerDetails.removeChild(nlNewContainerEle);
			}
			log.debug("newShipEle:::"+newShipEle);
			YFCElement nlNewShipLineElem = YXPath.getYFCElement("/Shipment/ShipmentLines/ShipmentLine[@PrimeLineNo='"+repackageComponentLineDtls.getPrepackPrimeLineNo()+"']", newShipEle);
			if(nlNewShipLineElem != null){
				YFCElement elemShipmentLines = nlNewShipLineElem.getParentElement();
				elemShipmentLines.removeChild(nlNewShipLineElem);
			}
			log.debug("newShipEle--"+newShipEle);
		}
		log.endTimer("canReceivePrepackSKU");
		// True as soon as any one set can receive, even if other sets were removed from the
		// working copy.
		return bCanReceivePrepackSKU;
	}

	/**
	 * Adds up every ratio in the map; an empty map gives 0.
	 */
	private Float getTotalKitQty(HashMap<String, Float> componentsRatio) {
		float sumKitQty = 0;
		for (String sItemID : componentsRatio.keySet()) {
			log.debug(""+componentsRatio.get(sItemID));
			sumKitQty+=componentsRatio.get(sItemID);
		}
		return sumKitQty;
	}

	/**
	 * Writes the receivable prepack quantity onto the ContainerDetail holding the prepack line,
	 * when one exists, and onto the loose ShipmentLine with that PrimeLineNo. The ShipmentLine is
	 * dereferenced directly, so a match under /Shipment/ShipmentLines is required.
	 */
	private void updateConfirmShipmentInput(
			double minShippablePrepacks,
			String prepackPrimeLineNo) throws XPathExpressionException {
		log.debug("prepackPrimeLineNo--"+prepackPrimeLineNo);
		log.debug("newShipElement===="+newShipEle);
		YFCElement nlNewContainerEle = YXPath.getYFCElement("/Shipment/Containers/Container/ContainerDetails/ContainerDetail[ShipmentLine[@PrimeLineNo='"+prepackPrimeLineNo+"']]", newShipEle);
		if(nlNewContainerEle != null){
			log.debug("nlNewContainerEle ::"+nlNewContainerEle.toString());
			//Update the quantity for <ContainerDetail ... >
			nlNewContainerEle.setAttribute("Quantity", minShippablePrepacks);
			log.debug("eleContainerDetail:::"+nlNewContainerEle.toString());
		}
		//Update the quantity for <ShipmentLine ... />
		log.debug("prepackPrimeLineNo--"+prepackPrimeLineNo);
		log.debug("prepackPrimeLineNo--"+prepackPrimeLineNo);
		YFCElement nlNewShipLineEle = YXPath.getYFCElement("/Shipment/ShipmentLines/ShipmentLine[@PrimeLineNo='"+prepackPrimeLineNo+"']", newShipEle);
		nlNewShipLineEle.setAttribute("Quantity", minShippablePrepacks);
	}

	/**
	 * Builds one entry per ExtnRpkSetNo from the lines of the given confirm-shipment input, with
	 * every lookup resolved against orderEle.
	 */
	private Map<String, FenlatiaRPKConversionOrder> getRepackageOrderDetails(
			YFCElement confirmShipElem) throws XPathExpressionException {
		log.beginTimer("getRepackageOrderDetails");
		Map<String, FenlatiaRPKConversionOrder> rpkSets = new HashMap();
		FenlatiaRPKConversionOrder conversionOrd = null;
		String bundleParentprimeLineNo="";
		String rpkSetNo="";
		log.debug("The original confirm shipment output is :: "+confirmShipElem);
		YFCNodeList<YFCElement> shipmentLinesMapElts = YXPath.getYFCNodeList("/Shipment/ShipmentLines/ShipmentLine", confirmShipElem);
		log.debug("Number of shipment lines from the confirmShipment output !! "+shipmentLinesMapElts.getLength());
		for (YFCElement shipmentLine:shipmentLinesMapElts) {
			log.debug("Shipment line currently being considered is ::"+shipmentLine);
			String itemID = shipmentLine.getAttribute("ItemID");
			log.debug("The item id for the current shipment line is :: "+itemID);
			// A BP_ line is its own bundle parent. Any other line finds its parent through the
			// BundleParentLine child of its order line, which must exist.
			if(!YFCCommon.isVoid(itemID) && itemID.startsWith("BP_")){
				/*
				 * The shipment line is the bundle parent line itself
				 */
				log.debug("Found shipment line with bundle parent and fetching the PrimeLineNo of the bundle parent order line");
				bundleParentprimeLineNo = shipmentLine.getAttribute("PrimeLineNo");
			}else{
				/*
				 * If item id is not bundle parent we need to find the bundle parent line
				 */
				log.debug("Found shipment line for the kit component. ");
				log.debug("Fetching the PrimeLineNo of the bundle parent order line fromm the order details");
				String orderLinePrimeLineNo= shipmentLine.getAttribute("PrimeLineNo");
				YFCElement orderLineElem = YXPath.getYFCElement("/Order/OrderLines/OrderLine[@PrimeLineNo='"+orderLinePrimeLineNo+"']",orderEle);
				YFCElement bundleParentElem = orderLineElem.getChildElement("BundleParentLine");
				bundleParentprimeLineNo = bundleParentElem.getAttribute("PrimeLineNo");
			}
			log.debug("Found bundle parent line # as : "+bundleParentprimeLineNo);
			YFCElement bundleParentOrderLineElem = YXPath.getYFCElement("/Order/OrderLines/OrderLine[@PrimeLineNo='"+bundleParentprimeLineNo+"']",orderEle);
			// A line whose bundle parent has no order line, or whose parent line has no Extn, adds
			// no set.
			if(bundleParentOrderLineElem != null){
				log.debug("Identified the bundle parent line"+bundleParentOrderLineElem);
				YFCElement extnElem = bundleParentOrderLineElem.getChildElement("Extn");
				YFCElement itemElem = bundleParentOrderLineElem.getChildElement("Item");
				itemID = itemElem.getAttribute("ItemID");
				if(extnElem != null){
					rpkSetNo=extnElem.getAttribute("ExtnRpkSetNo");
					log.debug("Set # for the current bundle parent line is :: "+rpkSetNo);
					// Only the first line seen for a set builds its entry; later lines of the same
					// set are skipped.
					if(!rpkSets.containsKey(rpkSetNo)){
						log.debug("Populating the component lines for the current set # "+rpkSetNo);
						// The prepack item ID is the part of the bundle parent ItemID after BP_,
						// so BP_100001 gives 100001. Candidate prepack lines must match it along
						// with the parent's ProductClass and UnitOfMeasure.
						String prepackItemID=itemID.split("BP_")[1];
						log.debug("Prepack Item ID is :: "+prepackItemID);
						log.debug("Evaluating the XPath:"+"/Order/OrderLines/OrderLine[Item[@ItemID='"+ prepackItemID+"' and @ProductClass='"+itemElem.getAttribute("ProductClass")+"' and @UnitOfMeasure='"+itemElem.getAttribute("UnitOfMeasure")+"']]");
						YFCNodeList<YFCElement> prepackSKUOrderLines = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[Item[@ItemID='"+ prepackItemID+"' and @ProductClass='"+itemElem.getAttribute("ProductClass")+"' and @UnitOfMeasure='"+itemElem.getAttribute("UnitOfMeasure")+"']]",orderEle);
						log.debug("Number of matching prepacl SKU order lines found for the above XPath are : "+prepackSKUOrderLines.getLength());
						//now find the prepack sku order line for which the current bundle is also a component line
						
						for (YFCElement prepackSKUOrderLine : prepackSKUOrderLines) {
							log.debug("Considering the prepack SKU Order line : "+prepackSKUOrderLine);
							YFCElement ppkExtnElem = prepackSKUOrderLine.getChildElement("Extn");
							// The first candidate with the same ExtnRpkSetNo becomes the set's
							// prepack line. If none matches, the set gets no entry and is never
							// checked.
							if(YFCCommon.equals(rpkSetNo, ppkExtnElem.getAttribute("ExtnRpkSetNo"))){
				           		log.debug("Found matching prepack SKU Line ### : "+prepackSKUOrderLine);
				           		/*
								 * Compose & add the conversion order line entity
								 */
								String prepackPrimeLineNo = prepackSKUOrderLine.getAttribute("PrimeLineNo");
								conversionOrd = new FenlatiaRPKConversionOrder(rpkSetNo);
								conversionOrd.populateConversionOrderLines(prepackPrimeLineNo,bundleParentprimeLineNo, orderEle);
								rpkSets.put(rpkSetNo, conversionOrd);
								log.debug("Added the conversion order details "+rpkSetNo);
								break;
							}
						}
					}
				}
			}
		}
		return rpkSets;
	}

	/**
	 * Collects each order line in orderEle that carries an RPKG-HOLD-REL hold with Status below
	 * 1300. It then sends one changeOrder setting each such hold to 1300 with a fixed reason text,
	 * and sends nothing when no such hold exists.
	 */
	private void resolveReleaseHolds(YFSEnvironment env) {
		log.beginTimer("resolveOrderHolds - Begin");
		log.debug("Resolving the holds created on order lines to prevent them from getting released");
		log.debug("The input element passed is :: "+orderEle);
		YFCDocument changeOrdForResolveHoldDoc=YFCDocument.getDocumentFor("<Order/>");
		YFCElement changeOrdElem = changeOrdForResolveHoldDoc.getDocumentElement();
		changeOrdElem.setAttribute("Action", "MODIFY");
		changeOrdElem.setAttribute("DocumentType", documentType);
		changeOrdElem.setAttribute("EnterpriseCode", entCode);
		changeOrdElem.setAttribute("OrderNo", orderNo);
		changeOrdElem.setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
		// getChildElement with true creates the OrderLines child when it is missing, giving the
		// request a place for line entries.
		YFCElement changeOrdLinesElem=changeOrdElem.getChildElement("OrderLines",true);
		YFCNodeList<YFCElement> orderLinesNodeList = orderEle.getElementsByTagName("OrderLine");
		boolean bHoldsExist=false;
		for (YFCElement orderLineFromOrdDetails : orderLinesNodeList) {
			log.debug("Order line from order details is "+orderLineFromOrdDetails);
			// A line without holds yields an empty list through the created OrderHoldTypes
			// element. Each hold Status must parse as an integer.
			YFCNodeList<YFCElement> orderHoldTypeList = orderLineFromOrdDetails.getChildElement("OrderHoldTypes",true).getElementsByTagName("OrderHoldType");
			for (YFCElement orderHoldType : orderHoldTypeList) {
				int iHoldStatus=Integer.parseInt(orderHoldType.getAttribute("Status"));
				log.debug("Hold type on the order line is "+orderHoldType.getAttribute("HoldType")+" and status is "+iHoldStatus);
				if ("RPKG-HOLD-REL".equals(orderHoldType.getAttribute("HoldType")) && iHoldStatus < 1300) {
					if(!bHoldsExist){
						log.debug("Holds exists on the order !!!!! ");
						bHoldsExist = true;
					}
					YFCElement changeOrdLineElem=changeOrdLinesElem.createChild("OrderLine");
					changeOrdLineElem.setAttribute("OrderLineKey", orderLineFromOrdDetails.getAttribute("OrderLineKey"));
					YFCElement changeOrdHolElem = changeOrdLineElem.getChildElement("OrderHoldTypes",true).getChildElement("OrderHoldType",true);
					changeOrdHolElem.setAttribute("HoldType", "RPKG-HOLD-REL");
					changeOrdHolElem.setAttribute("Status", "1300");
					changeOrdHolElem.setAttribute("ReasonText", "Auto resolve hold created during repackage order creation");
				}
			}
		}
		
		log.debug("Input to change order is ::: "+changeOrdElem);
		if(bHoldsExist){
			FenlatiaCommonUtil.invokeAPI(env, "changeOrder", changeOrdForResolveHoldDoc.getDocument());
			log.debug("Successfully resolved the holds on all the order lines");
		}
	}

	/**
	 * Rewrites one accepted shipment line in newShipEle, taking the quantity from the enclosing
	 * ContainerDetail when there is one. BP_ lines, and KITTING lines without a BundleParentLine,
	 * are removed. KITTING component lines become their set's prepack line, and every other work
	 * order type goes to massageInputForDekitting.
	 */
	private void replaceShipmentLine(YFSEnvironment env, YFCElement mainEle) throws Exception{
		String primeLineNo=mainEle.getAttribute("PrimeLineNo");
		String mainEleItemID=mainEle.getAttribute("ItemID");
		String quantity=mainEle.getAttribute("Quantity");
		YFCElement parentEle=mainEle.getParentElement();
		if (parentEle.getNodeName().equals("ContainerDetail")){
			//Lines in a container take the container detail quantity
			quantity=parentEle.getAttribute("Quantity");
		}
		String orderNo=mainEle.getAttribute("OrderNo");
		// orderEle is taken from the cache by this line's OrderNo, which proceedWithLine has
		// already loaded.
		orderEle=orderDetailsMap.get(orderNo);
		String orderType=orderEle.getAttribute("OrderType");
		String woType=""+orderEle.getChildElement("Extn").getAttribute("ExtnWorkOrderType");
		log.debug("looking for shipment line's orderline in order with PL#: "+primeLineNo);
		YFCElement orderLine=YXPath.getYFCElement("/Order/OrderLines/OrderLine[@PrimeLineNo='"+primeLineNo+"']", orderEle);
		log.debug("Got line: "+orderLine);
		YFCElement orderLineExtn = orderLine.getChildElement("Extn");
		YFCElement bpEle = orderLine.getChildElement("BundleParentLine");
		if (!mainEleItemID.startsWith("BP_") && (bpEle!=null || !woType.equals("KITTING")) ) {
			//Not a bundle parent line: a component line for KITTING, or any such line otherwise. Process this line!
			String rpkSetNo = orderLineExtn.getAttribute("ExtnRpkSetNo");
			String rpkSeqNo = "";
			// rpkSeqNo is the sequence the line moves to. It is 3 for TRSFR_CONV_TRSFR (KITTING or
			// DEKITTING) and for TRSFR_CONV, and 2 for CONV_TRSFR and CONVERT. Any other
			// combination leaves it empty.
			if (woType.equals("KITTING") && orderType.equals("TRSFR_CONV_TRSFR") 
					|| woType.equals("DEKITTING") && orderType.equals("TRSFR_CONV_TRSFR")
				){
				rpkSeqNo="3";
			}
			if (orderType.equals("CONV_TRSFR")){
				rpkSeqNo="2";
			}
			if (orderType.equals("TRSFR_CONV")){
				rpkSeqNo="3";
			}
			if (orderType.equals("CONVERT")){
				rpkSeqNo="2";
			}

			if (woType.equals("KITTING")){
				String bpPrimeLineNo=bpEle.getAttribute("PrimeLineNo");
				// The prepack order line is the one with the same ExtnRpkSetNo and the target
				// ExtnRpkSeqNo, and it must exist.
				YFCElement ppkEle=YXPath.getYFCElement("/Order/OrderLines/OrderLine[Extn[@ExtnRpkSetNo='"+rpkSetNo+"' and @ExtnRpkSeqNo='"+rpkSeqNo+"']]", orderEle);
				log.debug("Obtained Pre-Pack Line: "+ppkEle);
				String ppkPrimeLineNo =  ppkEle.getAttribute("PrimeLineNo");
				String ppkSubLineNo =  ppkEle.getAttribute("SubLineNo");

				YFCElement ppkShipmentLine = null;
				// Checks whether an earlier component of the same set already produced the prepack
				// line, matching on prepack PrimeLineNo and OrderNo. Container lines are checked
				// among sibling ContainerDetails, loose lines under /Shipment/ShipmentLines. If a
				// match is found, this component is only removed, so each set yields one prepack
				// line.
				if (parentEle.getNodeName().equals("ContainerDetail")) {
					YFCNodeList<YFCElement> containerDtls= parentEle.getParentElement().getElementsByTagName("ContainerDetail");
					for (YFCElement containerDtl:containerDtls) {
						YFCElement lineEle = containerDtl.getChildElement("ShipmentLine");
						if (lineEle.getAttribute("PrimeLineNo").equals(ppkPrimeLineNo) 
								&&lineEle.getAttribute("OrderNo").equals(orderNo)){
							ppkShipmentLine = lineEle;	
						}
					}
				}else{
					ppkShipmentLine=YXPath.getYFCElement("/Shipment/ShipmentLines/ShipmentLine[@PrimeLineNo='"+ppkPrimeLineNo+"' and @OrderNo='"+orderNo+"']", newShipEle);
				}
				
				if (ppkShipmentLine!=null){
					log.debug("Prepack Shipment Line has already been added: "+ppkShipmentLine);
					removeElement(parentEle, mainEle);
					return;
				}else{
					log.debug("Prepack Shipment Line NOT added yet.");
				}
				// Total and own KitQty come from every order line under the same bundle parent. If
				// several components share this ItemID, the KitQty of the last one is kept.
				YFCNodeList<YFCElement> components=YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[BundleParentLine[@PrimeLineNo='"+bpPrimeLineNo+"']]",orderEle);
				log.debug("Obtained Components: "+components);
				Float kitQty=0.0f;
				Float totalKitQty=0.0f;
				for (YFCElement component : components) {
					log.debug("Component: "+component);
					YFCElement componentItem=component.getChildElement("Item");
					String cid = componentItem.getAttribute("ItemID");
					totalKitQty+=Float.parseFloat(component.getAttribute("KitQty"));
					if (cid.equals(mainEleItemID)){
						kitQty=Float.parseFloat(component.getAttribute("KitQty"));
					}
				}

				// Prepack quantity = component quantity / own KitQty * total KitQty. For example,
				// 4 of a component with KitQty 2 in a set totalling 5 gives 4 / 2 * 5 = 10.0.
				Float mainQty=Float.parseFloat(quantity)/kitQty*totalKitQty;
				log.debug("total PPK Quantity: "+mainQty);
				if (parentEle.getNodeName().equals("ContainerDetail")) {
					parentEle.setAttribute("Quantity", mainQty.floatValue());
				}

				YFCElement itemEle = ppkEle.getChildElement("Item");
				String itemID=itemEle.getAttribute("ItemID");
				String pc=itemEle.getAttribute("ProductClass");
				String uom=itemEle.getAttribute("UnitOfMeasure");

				// The ContainerDetail takes on the prepack item, product class, unit of measure
				// and quantity.
				if (parentEle.getNodeName().equals("ContainerDetail")) {
					parentEle.setAttribute("ItemID",itemID);
					parentEle.setAttribute("ProductClass",pc);
					parentEle.setAttribute("UnitOfMeasure",uom);
					parentEle.setAttribute("Quantity", mainQty.floatValue());
				}
				// The new ShipmentLine is built as XML text carrying the prepack line numbers, the
				// computed quantity and the saved ship node.
				StringBuffer strBuf = new StringBuffer();
				//Replace ShipmentLine with Shipment Line for PPK Item
				strBuf.append("<ShipmentLine ")
				.append("DocumentType='"+ documentType +"' ")
				.append("ItemID='"+ itemID+"' ")
				.append("OrderNo='"+ orderNo+"' ")
				.append("PrimeLineNo='" + ppkPrimeLineNo + "' ")
				.append("SubLineNo='" + ppkSubLineNo+"' ")
				.append("ProductClass='"+pc+"' ")
				.append("UnitOfMeasure='"+uom+"' ")
				.append("Quantity='"+ mainQty+"' ")
				.append("ShipNode='"+shipNode+"'")
				.append("/>");
				log.debug(strBuf);
				YFCElement newEle = YFCDocument.getDocumentFor(strBuf.toString()).getDocumentElement();
				// The parsed element belongs to its own document, so a deep clone is adopted into
				// newShipDoc before it can be appended. The component line is removed afterwards,
				// leaving the prepack line in its place.
				Node newNode = newShipDoc.getDocument().adoptNode(newEle.cloneNode(true).getDOMNode());
				parentEle.getDOMNode().appendChild(newNode);

				log.debug("New Element Added: "+newShipEle);
				//Remove ShipmentLine
				parentEle.removeChild(mainEle);
				return;
			}else{
				//Only supports DEKITTING Scenario
				massageInputForDekitting(newShipEle, orderEle, mainEle,rpkSeqNo, rpkSetNo);
				return;
			}
		}else{
			log.debug("Line is a BundleParent. Not processing Line.");
			//Remove ShipmentLine
			removeElement(parentEle, mainEle);
		}
	}

	/**
	 * Replaces the current line with one shipment line per order line of the given set and target
	 * sequence, skipping those already present. Order lines are read from orderEle and existing
	 * lines are checked in newShipEle. The original goes afterwards: the whole ContainerDetail for
	 * a container line, otherwise just the line.
	 */
	private void massageInputForDekitting(YFCElement confirmShipElem, YFCElement orderDtlsElem, YFCElement currentShipLine, String nextRpkSeqNo, String nextRpkSetNo) throws Exception{
		/*
		 * For the given set # and seq # fetch all the components and add to the shipment 
		 */
		YFCElement parentEle = currentShipLine.getParentElement();
		YFCNodeList<YFCElement> componentLines = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[Extn[@ExtnRpkSetNo='"+nextRpkSetNo+"' and @ExtnRpkSeqNo='"+nextRpkSeqNo+"']]", orderEle);
		for (YFCElement componentLine : componentLines) {
			log.debug("The component line is "+componentLine);
			if(isComponentLineAdded(parentEle, componentLine)){
				log.debug("The component line is already added!");
				continue;
			}
			addShipmentLine(parentEle, currentShipLine, componentLine);
		}
		log.debug("The current parent line is ::: "+parentEle);
		if (parentEle.getNodeName().equals("ContainerDetail")) {
			YFCElement containerDetailsElem = parentEle.getParentElement();
			log.debug("The parent container details element obtained is ::: "+containerDetailsElem);
			if(containerDetailsElem != null){
				containerDetailsElem.removeChild(parentEle);
			}
		}else{
			parentEle.removeChild(currentShipLine);
		}
	}

	/**
	 * Compares PrimeLineNo as integers and OrderNo against the orderNo field. Container lines are
	 * checked against every ContainerDetail under the same ContainerDetails, skipping entries
	 * without a PrimeLineNo. Loose lines are looked for under /Shipment/ShipmentLines.
	 */
	private boolean isComponentLineAdded(YFCElement parentEle,
			YFCElement componentLine) throws XPathExpressionException {
		int iPrimeLineNo=componentLine.getIntAttribute("PrimeLineNo");
		boolean bIsComponentLineAdded = false;
		if (parentEle.getNodeName().equals("ContainerDetail")) {
			YFCNodeList<YFCElement> containerDtls= parentEle.getParentElement().getElementsByTagName("ContainerDetail");
			for (YFCElement containerDtl:containerDtls) {
				YFCElement lineEle = containerDtl.getChildElement("ShipmentLine");
				if (YFCCommon.isVoid(lineEle.getAttribute("PrimeLineNo"))) {
					continue;
				}
				if (lineEle.getIntAttribute("PrimeLineNo")==iPrimeLineNo 
						&&lineEle.getAttribute("OrderNo").equals(orderNo)){
					log.debug("Found the component line"+componentLine+" is already added in the parent ### "+parentEle);
					bIsComponentLineAdded = true;
					break;
				}
			}
		}else{
			YFCElement matchingShipmentLine=YXPath.getYFCElement("/Shipment/ShipmentLines/ShipmentLine[@PrimeLineNo='"+iPrimeLineNo+"' and @OrderNo='"+orderNo+"']", newShipEle);
			if (matchingShipmentLine!=null){
				log.debug("Found the component line"+componentLine+" is already added in the parent ### "+parentEle);
				bIsComponentLineAdded = true;
			}
		}
		return bIsComponentLineAdded;
	}

	/**
	 * Creates one shipment line for a component order line, skipping BP_ items. The second
	 * argument is the shipment line being replaced, and its own Quantity is the source quantity;
	 * in a container, the ContainerDetail quantity is not used. The component quantity is the
	 * source divided by the total KitQty, times own KitQty.
	 */
	private void addShipmentLine(YFCElement parentEle, YFCElement prepackSKULine, YFCElement componentLine) throws XPathExpressionException {
		YFCElement itemEle = componentLine.getChildElement("Item");
		String itemID = itemEle.getAttribute("ItemID");
		String pc = itemEle.getAttribute("ProductClass");
		String uom = itemEle.getAttribute("UnitOfMeasure");
		String ppkPrimeLineNo = componentLine.getAttribute("PrimeLineNo");
		String ppkSubLineNo = componentLine.getAttribute("SubLineNo");
		if(!YFCCommon.isVoid(itemID) && itemID.startsWith("BP_")){
			/*
			 * No shipment line element is created for the bundle parent
			 */
			log.debug("Found bundle parent line item found and hence not adding the component to the confirmShipment input element");
			return;
		}
		/*
		 * For the current component find the quantity
		 */
		String rpkSeqNo=componentLine.getChildElement("Extn").getAttribute("ExtnRpkSeqNo");
		String rpkSetNo=componentLine.getChildElement("Extn").getAttribute("ExtnRpkSetNo");
		YFCNodeList<YFCElement> kitComponentLines = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[Extn[@ExtnRpkSeqNo='"+rpkSeqNo+"' and @ExtnRpkSetNo='"+rpkSetNo+"']]", orderEle);
		log.debug("Obtained Components: "+kitComponentLines);
		Float kitQty=0.0f;
		Float totalKitQty=0.0f;
		for (YFCElement kitComponent : kitComponentLines) {
			log.debug("Component: "+kitComponent);
			// Lines flagged IsBundleParent=Y are left out of both the total and the own KitQty.
			if ("Y".equalsIgnoreCase(kitComponent.getAttribute("IsBundleParent"))){
				log.debug("The current line is for the bundle parent hence skipping calculation for the line");
				continue; // skip the bundle parent line
			}
			YFCElement componentItem=kitComponent.getChildElement("Item");
			String cid = componentItem.getAttribute("ItemID");
			log.debug("The component line being considered is ::>>"+cid);
			log.debug("Ratio of the component in a given prepack SKU is ::"+kitComponent.getAttribute("KitQty"));
			totalKitQty+=Float.parseFloat(kitComponent.getAttribute("KitQty"));
			if (cid.equals(itemID)){
				kitQty=Float.parseFloat(kitComponent.getAttribute("KitQty"));
				log.debug("Ration of the selected component "+ cid +"is ::"+kitQty);
			}
		}
		Float prepackSKUQty = 0.0f;
		if (!YFCCommon.isVoid(prepackSKULine.getAttribute("Quantity"))){
			prepackSKUQty = Float.parseFloat(prepackSKULine.getAttribute("Quantity"));
		}
		// With a source of 6 and KitQty A 2 and B 1 (total 3), A gets 6 / 3 * 2 = 4.0 and B gets
		// 2.0. An empty source Quantity gives 0.
		Float componentLineQty=(prepackSKUQty/totalKitQty)*kitQty;
		log.debug("Component line quantity : "+componentLineQty);
		StringBuffer strBuf = new StringBuffer();
		//Append Shipment Line 
		strBuf.append("<ShipmentLine ")
		.append("DocumentType='"+ documentType +"' ")
		.append("ItemID='"+ itemID+"' ")
		.append("OrderNo='"+ orderNo+"' ")
		.append("PrimeLineNo='" + ppkPrimeLineNo + "' ")
		.append("SubLineNo='" + ppkSubLineNo+"' ")
		.append("ProductClass='"+pc+"' ")
		.append("UnitOfMeasure='"+uom+"' ")
		.append("Quantity='"+ componentLineQty+"' ")
		.append("ShipNode='"+shipNode+"'")
		.append("/>");
		log.debug(strBuf);
		YFCElement newEle = YFCDocument.getDocumentFor(strBuf.toString()).getDocumentElement();
		Node newNode = newShipDoc.getDocument().adoptNode(newEle.cloneNode(true).getDOMNode());
		// For a container line, a new ContainerDetail is created under the same ContainerDetails,
		// holding the new line with its item and quantity. A loose line is appended beside the
		// current one.
		YFCElement containerDetailElem = null;
		if (parentEle.getNodeName().equals("ContainerDetail")) {
			YFCElement containerDetailsElem = parentEle.getParentElement();
			containerDetailElem = containerDetailsElem.createChild("ContainerDetail");
			containerDetailElem.setAttribute("ItemID",itemID);
			containerDetailElem.setAttribute("ProductClass",pc);
			containerDetailElem.setAttribute("UnitOfMeasure",uom);
			containerDetailElem.setAttribute("Quantity", componentLineQty.floatValue());
			containerDetailElem.getDOMNode().appendChild(newNode);
		}else{
			parentEle.getDOMNode().appendChild(newNode);
		}
		log.debug("New Element Added: "+newEle);
		log.debug("After adding the new shipment line the input for the confirm shipment is now "+newShipEle);
	}

	/**
	 * Decides whether a line is handled and, as a side effect, sets orderNo and loads orderEle for
	 * it. A line proceeds for KITTING or DEKITTING on TRSFR_CONV_TRSFR at ExtnRpkSeqNo 2,
	 * CONV_TRSFR at 1, TRSFR_CONV at 2, and any CONVERT line. For example, a CONV_TRSFR line at
	 * sequence 2 is skipped.
	 */
	private boolean proceedWithLine(YFSEnvironment env, YFCElement shipmentLine) throws Exception{
		String primeLineNo = shipmentLine.getAttribute("PrimeLineNo");
		log.debug("Processing Line with PL#: "+primeLineNo);
		orderNo = shipmentLine.getAttribute("OrderNo");
		log.debug("Invoking getOrderDetails: "+orderNo);
		setOrderDetailsFromMap(env, orderNo);
		// The order line with this PrimeLineNo, and its Extn, must exist in orderEle.
		YFCElement orderLine=YXPath.getYFCElement("/Order/OrderLines/OrderLine[@PrimeLineNo='"+primeLineNo+"']", orderEle);
		YFCElement orderLineExtn = orderLine.getChildElement("Extn");
		// Prefixing an empty string turns a null attribute into text, so the equals checks below
		// do not throw.
		String rpkSeqNo = ""+orderLineExtn.getAttribute("ExtnRpkSeqNo");
		String orderType=""+orderEle.getAttribute("OrderType");
		String woType=""+orderEle.getChildElement("Extn").getAttribute("ExtnWorkOrderType");
		boolean proceed=false;
		if (woType.equals("KITTING") && orderType.equals("TRSFR_CONV_TRSFR") && rpkSeqNo.equals("2")) {
			proceed=true;
		}
		if (woType.equals("DEKITTING") && orderType.equals("TRSFR_CONV_TRSFR") && rpkSeqNo.equals("2")) {
			proceed=true;
		}
		if (orderType.equals("CONV_TRSFR") && rpkSeqNo.equals("1")) {
			proceed=true;
		}
		if (orderType.equals("TRSFR_CONV") && rpkSeqNo.equals("2")) {
			proceed=true;
		}
		if (orderType.equals("CONVERT")) {
			proceed=true;
		}
		return proceed;
	}

	/**
	 * Calls getOrderDetails only on a cache miss, keyed by OrderNo with the header's
	 * EnterpriseCode and DocumentType, so entCode and documentType must already be set. orderDoc
	 * is refreshed only on a miss.
	 */
	private void setOrderDetailsFromMap(YFSEnvironment env, String orderNo){
		orderEle=orderDetailsMap.get(orderNo);
		if(orderEle==null){
			YFCDocument odoc = YFCDocument.createDocument("Order");
			YFCElement oele = odoc.getDocumentElement();
			oele.setAttribute("OrderNo", orderNo);
			oele.setAttribute("EnterpriseCode", entCode);
			oele.setAttribute("DocumentType", documentType);
			orderDoc=YFCDocument.getDocumentFor(FenlatiaCommonUtil.invokeAPI(env, "getOrderDetails.0006.Repackage", "getOrderDetails", odoc.getDocument()));
			orderEle = orderDoc.getDocumentElement();
			log.debug("Obtained Output of getOrderDetails: "+orderEle);
			orderDetailsMap.put(orderNo, orderEle);
		}
	}
	
	/**
	 * For a line inside a ContainerDetail the whole ContainerDetail is removed, not just the line;
	 * otherwise only the line leaves its parent.
	 */
	private void removeElement(YFCElement parentEle, YFCElement mainEle) throws Exception {
		if (parentEle.getNodeName().equals("ContainerDetail")) {
			parentEle.getParentElement().removeChild(parentEle);
		}else{
			parentEle.removeChild(mainEle);
		}
	}
	
	/**
	 * Returns the units one component line can still supply. Its prior share,
	 * prevShippedPrepackQty * KitQty / total, is subtracted from the component's summed quantity
	 * (third argument), and the rest is divided by KitQty and floored. With KitQty 2, total 3,
	 * prior 3 and 8 counted: 8 - 2 = 6, and floor(6 / 2) = 3. The item must be present in the
	 * ratio map.
	 */
	private double calculatePrepackUnitsReceivable(String item, HashMap<String, Float> itemRatio,Float currentlyShippedPrepackQty, Float prevShippedPrepackQty) {
		log.debug("Item::"+item);
		Float kitQty=itemRatio.get(item);
		Float sumKitQty= getTotalKitQty(itemRatio);
		log.debug("Kit quantity for the item :"+item+" is "+kitQty);
		log.debug("\tcompQty::"+kitQty);
		log.debug("totalKitQty::"+sumKitQty);
		log.debug("prepackQty::"+prevShippedPrepackQty);
		Float componentQty = (prevShippedPrepackQty*kitQty)/sumKitQty;
		log.debug("prepackComponentsQty::"+componentQty);
		log.debug("currentlyShippedPrepackQty "+currentlyShippedPrepackQty);
		Float finalQtyToRecceive = currentlyShippedPrepackQty - componentQty;
		log.debug("finalQtyToRecceive::"+finalQtyToRecceive);
		double prepackUnits = Math.floor(finalQtyToRecceive/kitQty);
		log.debug("numPrepacks::"+prepackUnits);
		//Return the minimum prepack sku qty can be received from the current shipment item
		return prepackUnits;
	}
	
	//Holds the prepack and component line details of one repackage set number
	public class FenlatiaRPKConversionOrder{
		private YFCLogCategory log = YFCLogCategory.instance(FenlatiaRPKConversionOrder.class);

		/**
		 * getRepackageOrderDetails creates this with only the set number;
		 * populateConversionOrderLines fills in the rest.
		 */
		public FenlatiaRPKConversionOrder(String sRPKSetNo) {
			log.debug("Creating conversion line details for " + sRPKSetNo);
			rpkSetNo = sRPKSetNo;
		}
		
		/**
		 * Records the prepack PrimeLineNo, plus its ItemID when that line exists in the given
		 * order, and the bundle parent PrimeLineNo. It then lists each order line under that
		 * bundle parent with its KitQty, counting an empty KitQty as 0.
		 */
		public void populateConversionOrderLines(String prepackSKUPrimeLineNo, String bundleParentPrimeLineNo, YFCElement orderEle) throws XPathExpressionException{
			log.debug("prepackSKUPrimeLineNo : "+ prepackSKUPrimeLineNo + " and bundleParentPrimeLineNo :: " + bundleParentPrimeLineNo);
			//Populate the prepack SKU
			YFCElement prepackSKUOrderLine = YXPath.getYFCElement("/Order/OrderLines/OrderLine[@PrimeLineNo='"+prepackSKUPrimeLineNo+"']", orderEle);
			log.debug("The prepack SKU line in the order is " + prepackSKUOrderLine);
			if(prepackSKUOrderLine != null){
				YFCElement prepackItemElem = prepackSKUOrderLine.getChildElement("Item");
				this.setPrepackItemId(prepackItemElem.getAttribute("ItemID"));
			}
			this.setPrepackPrimeLineNo(prepackSKUPrimeLineNo);
			this.setBundleParentPrimeLineNO(bundleParentPrimeLineNo);
			//Populate the components line details
			//Evaluate the xpath to fetch the component lines
			/*
			 * Need to handle that the same item can exist as multiple component lines (in the bundle the same SKU as 2 lines)
			 */
			YFCNodeList<YFCElement>	componentLines = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[BundleParentLine[@PrimeLineNo='"+bundleParentPrimeLineNo+"']]", orderEle);
			log.debug("The number of component lines for the given bundle parent is ::" + componentLines);
			for (YFCElement componentLine : componentLines) {
				log.debug("component line:"+componentLine.toString());
				YFCElement eleItem = componentLine.getChildElement("Item");
				String itemId = eleItem.getAttribute("ItemID");
				String strKitQty = componentLine.getAttribute("KitQty");
				Float fKitQty=0.0f;
				if(!YFCCommon.isVoid(strKitQty)){
					fKitQty=Float.parseFloat(strKitQty);
				}
				//Add the item id to the list of components
				log.debug("Adding component"+ itemId + " and its rato :"+fKitQty);
				// A repeated ItemID is listed twice in components, while componentsRatio keeps
				// only the KitQty of the last such line.
				components.add(itemId);
				componentsRatio.put(itemId, fKitQty);
			}
		}
		/**
		 * @return the rpkSetNo
		 */
		public String getRpkSetNo() {
			return rpkSetNo;
		}
		/**
		 * @param rpkSetNo the rpkSetNo to set
		 */
		public void setRpkSetNo(String rpkSetNo) {
			this.rpkSetNo = rpkSetNo;
		}
		/**
		 * @return the prepackPrimeLineNo
		 */
		public String getPrepackPrimeLineNo() {
			return prepackPrimeLineNo;
		}
		/**
		 * @param prepackPrimeLineNo the prepackPrimeLineNo to set
		 */
		public void setPrepackPrimeLineNo(String prepackPrimeLineNo) {
			this.prepackPrimeLineNo = prepackPrimeLineNo;
		}
		/**
		 * @return the prepackItemId
		 */
		public String getPrepackItemId() {
			return prepackItemId;
		}
		/**
		 * @param prepackItemId the prepackItemId to set
		 */
		public void setPrepackItemId(String prepackItemId) {
			this.prepackItemId = prepackItemId;
		}
		/**
		 * @return the components
		 */
		public List<String> getComponents() {
			return components;
		}
		/**
		 * @param components the components to set
		 */
		public void setComponents(List<String> components) {
			this.components = components;
		}


		/**
		 * @return the componentsRatio
		 */
		public HashMap<String, Float> getComponentsRatio() {
			// Returns the map itself, which the kit-total and unit calculations read directly.
			return componentsRatio;
		}
		/**
		 * @return the bundleParentPrimeLineNO
		 */
		public String getBundleParentPrimeLineNO() {
			return bundleParentPrimeLineNO;
		}
		/**
		 * @param bundleParentPrimeLineNO the bundleParentPrimeLineNO to set
		 */
		public void setBundleParentPrimeLineNO(String bundleParentPrimeLineNO) {
			this.bundleParentPrimeLineNO = bundleParentPrimeLineNO;
		}
		/**
		 * @param componentsRatio the componentsRatio to set
		 */
		public void setComponentsRatio(HashMap<String, Float> componentsRatio) {
			this.componentsRatio = componentsRatio;
		}
		/**
		 * Defaults are empty strings and empty collections, so a set that was never populated
		 * reads as empty rather than null.
		 */
		private String rpkSetNo = "";
		private String prepackPrimeLineNo = "";
		private String prepackItemId = "";
		private String bundleParentPrimeLineNO="";
		private List<String> components = new ArrayList();
		private HashMap<String, Float> componentsRatio = new HashMap();
	}
}
