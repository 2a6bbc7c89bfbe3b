/*
 * Handles a POS update for a BOPIS order, found by the ExtnESOrderID in the input's root Extn. A
 * CANCEL OrderState cancels the whole status-3300 release. Any other state matches each BOPIS line
 * to a POS line by PrimeLineNo. processReadyForCustomerPU fetches the order lines once with
 * getOrderLineList and passes one Shipment document through retrieveDataToCompare,
 * getInXMLToConfirmShipmentOrCancelUnshipped and inputForConfirmShipment, which add one container
 * detail and one shipment line per matched line. Lines with no positive POS quantity, or with less
 * POS than OMS quantity, get a changeRelease call as each is visited. After the loop,
 * confirmShipment runs only if something was added, and then changeOrderStatus is sent the POS
 * lines carrying the release key.
 */
package com.jalleno.oms.bopis.api;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * Class is used to perform confirm shipment call for BOPIS line.
 * Perform cancellation for unshipped quantity for BOPIS lines
 */

public class ProcessReadyForCustomerPU {

	static Timestamp timestamp = new Timestamp(System.currentTimeMillis());

	private static final YFCLogCategory LOG = YFCLogCategory.instance(ProcessReadyForCustomerPU.class);

	/**
	 * Returns the changeRelease output on CANCEL and otherwise the input document itself. A
	 * YFSException thrown while a line is processed leaves this method, so confirmShipment and
	 * changeOrderStatus are not reached.
	 */
	public Document processReadyForCustomerPU(YFSEnvironment env,
			Document inDoc) {
		if(LOG.isDebugEnabled()){
			LOG.debug(new StringBuilder("Updates From POS System").append(XMLUtil.getXMLString(inDoc)).toString());
		}
		YFCDocument inXML = YFCDocument.getDocumentFor(inDoc);
		YFCElement inXMLOrderStatusChangeEle = inXML.getDocumentElement();
		YFCElement inXMLExtnEle = inXMLOrderStatusChangeEle.getChildElement("Extn");
		String esOrderId = "";
		//Calling APIs: [getOrderLineList] can be used here to get below information.
		YFCDocument inDocGetOrderLineList = YFCDocument.createDocument("OrderLine");
		YFCElement getLineListOrderLineEle = inDocGetOrderLineList.getDocumentElement();
		YFCElement getOLExtnEle = getLineListOrderLineEle.createChild("Extn");
		esOrderId = inXMLExtnEle.getAttribute("ExtnESOrderID");
		getOLExtnEle.setAttribute("ExtnESOrderID", esOrderId);
		// Order number, enterprise and ship node are taken from the first returned OrderLine only,
		// and are then applied to every line that is processed.
		YFCDocument outDocGetOrderLineList = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,"/global/template/getOrderLineListAPIForBOPISTemplate.xml","getOrderLineList",inDocGetOrderLineList.getDocument()));
		YFCElement outDocOrderEle = outDocGetOrderLineList.getDocumentElement().getChildElement("OrderLine").getChildElement("Order");
		YFCElement outDocOrderLineEle = outDocGetOrderLineList.getDocumentElement().getChildElement("OrderLine");
		String posOrderNo = outDocOrderEle.getAttribute("OrderNo");

		String enterpriseCode = outDocOrderEle.getAttribute("EnterpriseCode");
		String storeID = outDocOrderLineEle.getAttribute("ShipNode");
		String strordRelKey = "";
		try {
			// If this lookup throws, the failure is only logged and the key stays empty. The
			// CANCEL path and the changeOrderStatus input then both receive an empty
			// OrderReleaseKey.
			strordRelKey = YXPath.getAttribute("/OrderLineList/OrderLine/OrderStatuses/OrderStatus[@Status='3300']/@OrderReleaseKey", outDocOrderEle);
			LOG.info(new StringBuilder("strordRelKey ").append(strordRelKey).toString());
		}catch (Exception e) {
			LOG.info(new StringBuilder("processReadyForCustomerPU : Not Able to get Release No for Order ").append(posOrderNo).toString());
		}
		// A CANCEL state cancels the release as a whole with Override and returns at once, so no
		// shipment is built and no line is matched.
		if("CANCEL".equalsIgnoreCase(inXMLOrderStatusChangeEle.getAttribute("OrderState"))){

			YFCDocument inputChangeReleaseForCancel = YFCDocument.createDocument("OrderRelease");
			inputChangeReleaseForCancel.getDocumentElement().setAttribute("Action", "CANCEL");
			inputChangeReleaseForCancel.getDocumentElement().setAttribute("Override", "Y");
			inputChangeReleaseForCancel.getDocumentElement().setAttribute("OrderReleaseKey", strordRelKey);
			YFCDocument OutputChangeReleaseForCancel = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,"changeRelease",inputChangeReleaseForCancel.getDocument()));
			return OutputChangeReleaseForCancel.getDocument();

		}
		DateFormat shipDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date acShipDate = new Date();
		String strAvShipDate = shipDF.format(acShipDate);
		// Replacing the space gives the T-separated form yyyy-MM-ddTHH:mm:ss used for
		// ActualShipmentDate.
		strAvShipDate = strAvShipDate.replace(" ","T");
		YFCDocument inShipmentXML = YFCDocument.createDocument("Shipment");
		YFCElement eleShipment = inShipmentXML.getDocumentElement();
		eleShipment.setAttribute("Action","Create");
		eleShipment.setAttribute("DocumentType", "0001");
		eleShipment.setAttribute("EnterpriseCode", enterpriseCode);
		eleShipment.setAttribute("ShipNode",storeID);
		eleShipment.setAttribute("ActualShipmentDate",strAvShipDate);
		eleShipment.setAttribute("CarrierServiceCode", "");
		eleShipment.setAttribute("ActualDeliveryDate", "");
		eleShipment.setAttribute("SCAC", "");
		eleShipment.setAttribute("ExpectedDeliveryDate", "");
		YFCElement containersEle = eleShipment.createChild("Containers");
		// The single Container and the empty ShipmentLines created here are filled later by
		// inputForConfirmShipment, which finds them by element name.
		eleShipment.createChild("ShipmentLines");
		//create needed element in this doc
		YFCElement containerEl = containersEle.createChild("Container");
		// In SimpleDateFormat, SS is milliseconds padded to at least two digits, so the stamp is
		// 16 or 17 digits long: 5 ms gives 05 and 123 ms gives 123.
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSS");
		DateFormat df1 = new SimpleDateFormat("MMddyy");
		//Get the current date and time.
		Date dateobj = new Date();
		String currentTime = df.format(dateobj);
		//trackingNo starts here
		String trackingNo = "TN" + currentTime;
		containerEl.setAttribute("TrackingNo", trackingNo );
		String eleTranId = getNumericCharacters(env, posOrderNo);
		String eleRegisteryNo = getRegisteryNoByCommonCode(env, "RegisteryNo");
		String currentDate = df1.format(dateobj);
		// Joins up to six sequence digits, the literal 00998, the RegisteryNo common code value
		// and the MMddyy date. For sequence 12345678 and code value R1 this gives 12345600998R1
		// followed by the six date digits.
		String eleCODReturnTrackingNo = new StringBuilder(String.valueOf(eleTranId)).append("00998").append(eleRegisteryNo).append(currentDate).toString();
		containerEl.setAttribute("CODReturnTrackingNo", eleCODReturnTrackingNo);
		LOG.debug(new StringBuilder("getOrderLineListOutDoc==").
				append(outDocGetOrderLineList.toString()).toString());
		//When True, we have Order Lines in Doc
		if(!YFCCommon.isVoid(outDocGetOrderLineList)){
			YFCElement orderLineListEle = outDocGetOrderLineList.getDocumentElement();
			// getElementsByTagName searches all descendants, so every OrderLine in the list is
			// visited. Only lines whose Extn ExtnLineType equals BOPIS exactly, case included, are
			// processed.
			YFCNodeList<YFCElement> orderLineEle = orderLineListEle.getElementsByTagName("OrderLine");
			int noOfOrderLine = orderLineEle.getLength();

			for(int i=0;i<noOfOrderLine;i++){

				YFCElement inOrderLineEle = orderLineEle.item(i);
				if(inOrderLineEle.getChildElement("Extn").getAttribute("ExtnLineType").equals("BOPIS")){
					// The same Shipment document comes back each time. Each call may add container
					// and shipment lines, or send a changeRelease for that line instead.
					inShipmentXML = retrieveDataToCompare(env,inShipmentXML,inOrderLineEle,inXMLOrderStatusChangeEle,posOrderNo);
				}

			}
			YFCElement containerEle = inShipmentXML.getDocumentElement().getChildElement("Containers").getChildElement("Container");
			// ContainerDetails exists only if inputForConfirmShipment ran for at least one line.
			// An update that matches no BOPIS line therefore sends no confirmShipment.
			if(!YFCCommon.isVoid(inShipmentXML) && !YFCCommon.isVoid(containerEle) && !YFCCommon.isVoid(containerEle.getChildElement("ContainerDetails"))){
				CommonUtil.invokeAPI(env,"confirmShipment",inShipmentXML.getDocument());
			}
			LOG.debug(new StringBuilder("confirmShipmentOutDoc==").
					append(inShipmentXML.toString()).toString());
			// Runs whether or not a shipment was confirmed. It sends the POS input's own
			// OrderLines, not the OMS lines, together with the release key found earlier.
			YFCDocument inXMLChangeOrderStatus = getInXMLForChangeOrderStatusAPI(inXMLOrderStatusChangeEle,posOrderNo, strordRelKey );
			if(!YFCCommon.isVoid(inXMLChangeOrderStatus)){
				CommonUtil.invokeAPI(env,"changeOrderStatus",inXMLChangeOrderStatus.getDocument());
			}

			LOG.debug(new StringBuilder("changeOrderStatusOutDoc==").
					append(inXMLChangeOrderStatus.toString()).toString());
		}

		// By this point the input's OrderLine elements have lost ReleaseNo and gained
		// OrderReleaseKey, because getInXMLForChangeOrderStatusAPI changed them in place.
		return inDoc;
	}

	/**
	 * Method is used get the current quantity from POS and send for processing
	 * @param env
	 * @param inShipmentXML
	 * @param inOrderLineEle
	 * @param inXMLOrderStatusChangeEle
	 * @param posOrderNo
	 * @return YFCDocument
	 */
	private YFCDocument retrieveDataToCompare(YFSEnvironment env,
			YFCDocument inShipmentXML, YFCElement inOrderLineEle,
			YFCElement inXMLOrderStatusChangeEle,String posOrderNo) {

		// The OMS line is matched to the POS input by PrimeLineNo only; SubLineNo is not compared.
		YFCElement eleOrderLinesPOSXML = inXMLOrderStatusChangeEle.getChildElement("OrderLines");
		String primeLineNo = inOrderLineEle.getAttribute("PrimeLineNo");
		YFCNodeList<YFCElement> eleOrderLinePOSXML = eleOrderLinesPOSXML.getElementsByTagName("OrderLine");
		YFCElement matchingPOSline = getRespectivePOSLineFromInXML(primeLineNo,eleOrderLinePOSXML);
		//When True, we have corresponding POS Line in input Doc
		if(!YFCCommon.isVoid(matchingPOSline)){
			inShipmentXML = getInXMLToConfirmShipmentOrCancelUnshipped(env,inShipmentXML,inOrderLineEle,matchingPOSline,posOrderNo,inXMLOrderStatusChangeEle);
		}else{
			// With no matching POS line of positive quantity, the line is sent to changeRelease
			// with StatusQuantity 0. For example, a POS line for PrimeLineNo 2 with Quantity 0
			// ends up here.
			YFCDocument inXMLChangeReleaseAPI = getInXMLForChangeReleaseAPI((double) 0.0, inOrderLineEle,posOrderNo,inXMLOrderStatusChangeEle);
			if(!YFCCommon.isVoid(inXMLChangeReleaseAPI)){
				CommonUtil.invokeAPI(env,"changeRelease",inXMLChangeReleaseAPI.getDocument());
			}
		}

		return inShipmentXML;
	}

	/** This method returns the POS line with the given PrimeLineNo and a positive quantity
	 * @param primeLineNo
	 * @param eleOrderLinePOSXML
	 * @return
	 */
	private YFCElement getRespectivePOSLineFromInXML(String primeLineNo,
			YFCNodeList<YFCElement> eleOrderLinePOSXML) {

		int noOfPOSOrderLine = eleOrderLinePOSXML.getLength();
		// Returns the first POS line with the same PrimeLineNo and a quantity above zero, so a
		// later duplicate is ignored. A matching line with zero or negative quantity is skipped as
		// if absent, and null is returned when no line qualifies.
		for(int i=0;i<noOfPOSOrderLine;i++){
			YFCElement ele = eleOrderLinePOSXML.item(i);
			Double posQty = ele.getDoubleAttribute("Quantity");
			String posLinePrimeLineNo = ele.getAttribute("PrimeLineNo");
			if(posLinePrimeLineNo.equals(primeLineNo) && posQty>0){
				return ele;
			}
		}

		return null;
	}

	/**This method is used for preparing InXML to Change Order status API
	 * @param inXMLOrderStatusChangeEle
	 * @param posOrderNo
	 * @param releaseKey
	 */
	private YFCDocument getInXMLForChangeOrderStatusAPI(
			YFCElement inXMLOrderStatusChangeEle, String posOrderNo, String releaseKey) {
		// OrderNo comes from the OMS order, while EnterpriseCode, BaseDropStatus and TransactionId
		// are copied from the POS input root.
		YFCDocument inXMLChangeOrderStatus = YFCDocument.createDocument("OrderStatusChange");
		YFCElement eleInXMLorderStatusChange = inXMLChangeOrderStatus.getDocumentElement();
		eleInXMLorderStatusChange.setAttribute("OrderNo", posOrderNo);
		eleInXMLorderStatusChange.setAttribute("EnterpriseCode", inXMLOrderStatusChangeEle.getAttribute("EnterpriseCode"));
		eleInXMLorderStatusChange.setAttribute("BaseDropStatus", inXMLOrderStatusChangeEle.getAttribute("BaseDropStatus"));
		eleInXMLorderStatusChange.setAttribute("DocumentType", "0001");
		eleInXMLorderStatusChange.setAttribute("IgnoreTransactionDependencies", "Y");
		eleInXMLorderStatusChange.setAttribute("TransactionId", inXMLOrderStatusChangeEle.getAttribute("TransactionId"));
		YFCElement eleOrderLines = eleInXMLorderStatusChange.createChild("OrderLines");
		YFCElement orderLinesEle = inXMLOrderStatusChangeEle.getChildElement("OrderLines");
		YFCNodeList<YFCElement> orderLineNL = orderLinesEle.getElementsByTagName("OrderLine");
		int count = orderLineNL.getLength();
		for(int i=0;i<count;i++){
			// These edits act on the input's own OrderLine elements. Every line gets the same
			// release key, which is empty if the 3300 lookup failed.
			orderLineNL.item(i).removeAttribute("ReleaseNo");
			orderLineNL.item(i).setAttribute("OrderReleaseKey", releaseKey);
			eleOrderLines.importNode(orderLineNL.item(i));
		}
		return inXMLChangeOrderStatus;
	}

	/**This method is used to prepare InXML to Changerelease API for cancelling
	 * @param statusQty
	 * @param inOrderLineEle
	 * @param posOrderNo
	 * @param inXMLOrderStatusChangeEle
	 * @return
	 */
	private YFCDocument getInXMLForChangeReleaseAPI(Double statusQty,
			YFCElement inOrderLineEle,String posOrderNo,YFCElement inXMLOrderStatusChangeEle) {
		YFCDocument inXMLChangeRelease = YFCDocument.createDocument("OrderRelease");
		YFCElement eleOrderRelease = inXMLChangeRelease.getDocumentElement();
		eleOrderRelease.setAttribute("DocumentType", "0001");
		eleOrderRelease.setAttribute("EnterpriseCode", inXMLOrderStatusChangeEle.getAttribute("EnterpriseCode"));
		eleOrderRelease.setAttribute("OrderNo", posOrderNo);
		// The release key comes from the first OrderStatus of this OMS line, not from the 3300 key
		// found by the caller.
		YFCElement eleOrderStatus = inOrderLineEle.getChildElement("OrderStatuses").getChildElement("OrderStatus");
		eleOrderRelease.setAttribute("OrderReleaseKey", eleOrderStatus.getAttribute("OrderReleaseKey"));
		eleOrderRelease.setAttribute("Override", "Y");
		YFCElement eleOrderLineChangeRelease = eleOrderRelease.createChild("OrderLines").createChild("OrderLine");
		eleOrderLineChangeRelease.setAttribute("Action", "CANCEL");
		eleOrderLineChangeRelease.setAttribute("PrimeLineNo", inOrderLineEle.getAttribute("PrimeLineNo"));
		eleOrderLineChangeRelease.setAttribute("SubLineNo", inOrderLineEle.getAttribute("SubLineNo"));
		// statusQty is 0 when no POS line matched, and the POS quantity when POS holds less than
		// OMS.
		eleOrderLineChangeRelease.setAttribute("StatusQuantity", statusQty);

		return inXMLChangeRelease;
	}

	/**This method is used to prepare InXMLs to confirmShipment API and changeRelease API for Cancelling
	 * @param env
	 * @param inShipmentXML
	 * @param inOrderLineEle
	 * @param matchingPOSline
	 * @param posOrderNo
	 * @param inXMLOrderStatusChangeEle
	 * @return
	 */
	private YFCDocument getInXMLToConfirmShipmentOrCancelUnshipped(YFSEnvironment env,
			YFCDocument inShipmentXML,YFCElement inOrderLineEle,YFCElement matchingPOSline,
			String posOrderNo,YFCElement inXMLOrderStatusChangeEle) {
		YFCDocument inXMLConfirmShipment = null;
		YFCElement eleOrderStatus = inOrderLineEle.getChildElement("OrderStatuses").getChildElement("OrderStatus");
		String storeID = inOrderLineEle.getAttribute("ShipNode");
		String enterpriseCode = inXMLOrderStatusChangeEle.getAttribute("EnterpriseCode");
		// Both quantities are parsed as doubles: the OMS one from the line's first OrderStatus and
		// the POS one from the matched line's Quantity attribute.
		double quantityFromOrderLine = Double.parseDouble(eleOrderStatus.getAttribute("StatusQty"));
		double quantityFromPOSLine = Double.parseDouble(matchingPOSline.getAttribute("Quantity"));

		if(YFCCommon.isVoid(quantityFromPOSLine)){
			throw new YFSException("Exception occured while processing ready for customer pickup->Quantity Parameter Is Mandatory From POS System",
					"BOPIS_READY_FOR_PU_EXCEPTION0011000",
					"Exception occured while processing ready for customer pickup->Quantity Parameter Is Mandatory From POS System");
		}
		double orderStatus = Double.parseDouble(eleOrderStatus.getAttribute("Status"));
		//This method is used to validate the Corresponding Quantities.
		//If POS have less Quantity than OMS, we have to cancel the Remaining Quantities in OMS
		if(quantityFromOrderLine>quantityFromPOSLine){
			Double statusQty = quantityFromPOSLine;
			YFCDocument inXMLChangeReleaseAPI = getInXMLForChangeReleaseAPI(statusQty, inOrderLineEle,posOrderNo,inXMLOrderStatusChangeEle);
			if(!YFCCommon.isVoid(inXMLChangeReleaseAPI)){
				CommonUtil.invokeAPI(env,"changeRelease",inXMLChangeReleaseAPI.getDocument());
			}
			LOG.debug(new StringBuilder("changeReleaseOutDoc==").
					append(inXMLChangeReleaseAPI.toString()).toString());
		}

		// Only a line whose first status is 3300 with a positive quantity is added to the
		// shipment. Any other status throws, which ends the whole run after any changeRelease
		// already sent for this or earlier lines, and skips confirmShipment and changeOrderStatus.
		if(orderStatus == 3300.00 && quantityFromOrderLine > 0){
			inXMLConfirmShipment = inputForConfirmShipment(env,inShipmentXML,matchingPOSline,inOrderLineEle,enterpriseCode,posOrderNo,storeID);
		}else{
			throw new YFSException("Exception occured while processing ready for customer pickup->Order Already in Ready For Customer Pick Up Status",
					"BOPIS_READY_FOR_PU_EXCEPTION00011000",
					"Exception occured while processing ready for customer pickup->Order Already in Ready For Customer Pick Up Status");
		}
		return inXMLConfirmShipment;
		
	}

	/**This method is used to prepare confirmShipment API input.
	 * @param env
	 * @param inShipmentXML
	 * @param matchingPOSline
	 * @param inOrderLineEle
	 * @param enterpriseCode
	 * @param posOrderNo
	 * @param storeID
	 * @return YfcDocument
	 */
	private YFCDocument inputForConfirmShipment(YFSEnvironment env,YFCDocument inShipmentXML,
			YFCElement matchingPOSline,YFCElement inOrderLineEle,String enterpriseCode, String posOrderNo,
			String storeID){
		// ItemID comes from the POS line's Item child, while the release key and line numbers come
		// from the OMS line.
		YFCElement eleItem = matchingPOSline.getChildElement("Item");
		YFCElement orderStatusEle = inOrderLineEle.getChildElement("OrderStatuses").getChildElement("OrderStatus");
		String orderReleaseKey = orderStatusEle.getAttribute("OrderReleaseKey");

		YFCElement eleShipment = inShipmentXML.getDocumentElement();
		DateFormat df = new SimpleDateFormat("ddMMyyHHmmss");
		DateFormat df1 = new SimpleDateFormat("MMddyy");
		//Get the current date and time.
		Date dateobj = new Date();
		String currentTime = df.format(dateobj);
		//trackingNo starts here
		String trackingNo = "CN" + currentTime;
		trackingNo = "TN" + currentTime;
		//trackingNo ends here
		YFCElement containersEle = eleShipment.getChildElement("Containers");
		YFCElement containerEle = containersEle.getChildElement("Container");
		// Each call adds a new ContainerDetails element holding one ContainerDetail under the
		// shared Container, so two BOPIS lines give two ContainerDetails siblings.
		YFCElement eleInConDetails = containerEle.createChild("ContainerDetails");
		YFCElement eleConDetail = eleInConDetails.createChild("ContainerDetail");
		//Container Details should have Quantity attribute.
		eleConDetail.setAttribute("Quantity", matchingPOSline.getAttribute("Quantity"));
		YFCElement eleInShipmentLine=eleConDetail.createChild("ShipmentLine");
		eleInShipmentLine.setAttribute("OrderNo",posOrderNo);
		eleInShipmentLine.setAttribute("PrimeLineNo",inOrderLineEle.getAttribute("PrimeLineNo"));
		eleInShipmentLine.setAttribute("SubLineNo",inOrderLineEle.getAttribute("SubLineNo"));
		eleInShipmentLine.setAttribute("ItemID",eleItem.getAttribute("ItemID"));
		eleInShipmentLine.setAttribute("Quantity",matchingPOSline.getAttribute("Quantity"));
		eleInShipmentLine.setAttribute("OrderReleaseKey",orderReleaseKey);
		eleInShipmentLine.setAttribute("UnitOfMeasure","EACH");
		YFCElement eleShipmentsLine = eleShipment.getChildElement("ShipmentLines");
		// The same line is also listed under Shipment/ShipmentLines with matching values, but
		// without UnitOfMeasure.
		YFCElement eleShipmentLine=eleShipmentsLine.createChild("ShipmentLine");
		eleShipmentLine.setAttribute("OrderNo",posOrderNo);
		eleShipmentLine.setAttribute("PrimeLineNo",inOrderLineEle.getAttribute("PrimeLineNo"));
		eleShipmentLine.setAttribute("SubLineNo",inOrderLineEle.getAttribute("SubLineNo"));
		eleShipmentLine.setAttribute("ItemID",eleItem.getAttribute("ItemID"));
		eleShipmentLine.setAttribute("Quantity",matchingPOSline.getAttribute("Quantity"));
		eleShipmentLine.setAttribute("OrderReleaseKey",orderReleaseKey);
		return inShipmentXML;
	}

	/**
	 * Takes the next value of SEQ_COD_TRACKING_NUMBER and keeps at most its first six characters:
	 * 12345678 gives 123456, and 4321 stays 4321.
	 */
	private String getNumericCharacters(YFSEnvironment env, String posOrderNo) {

		String strInvoiceCounter = null;

		try {
			strInvoiceCounter = CommonUtil.getSequenceNextVal(env,"SEQ_COD_TRACKING_NUMBER");
		} catch (Exception e) {
			e.printStackTrace();
		}

		int count = strInvoiceCounter.length();

		//Keep at most the first 6 digits of the sequence value
		if (!YFCCommon.isVoid(strInvoiceCounter)) {
			if (count > 6) {
				strInvoiceCounter = strInvoiceCounter.substring(0, 6);
			}
		}
		return strInvoiceCounter;
	}

	/**
	 * Looks up common codes of the given CodeType under the DEFAULT enterprise. Returns the
	 * CodeValue of the first CommonCode child, or null when the output document is void.
	 */
	private String getRegisteryNoByCommonCode(YFSEnvironment env,
			String registeryNumber) {
		String codeValue = null;

		YFCDocument commonCode = YFCDocument.createDocument("CommonCode");

		commonCode.getDocumentElement().setAttribute("CodeType", registeryNumber);

		commonCode.getDocumentElement().setAttribute("EnterpriseCode", "DEFAULT");

		YFCDocument outDocGetCommonCodeList = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,"getCommonCodeList", commonCode.getDocument()));

		if (!YFCCommon.isVoid(outDocGetCommonCodeList)) {

			codeValue = outDocGetCommonCodeList.getDocumentElement().getChildElement("CommonCode").getAttribute("CodeValue");
		}
		return codeValue;
	}
}
