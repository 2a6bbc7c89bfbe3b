package com.jalleno.oms.tax.util;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCCommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNode;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSExtnTaxBreakup;
import com.yantra.yfs.japi.YFSExtnTaxCalculationOutStruct;
import com.yantra.yfs.japi.YFSUserExitException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.math.NumberUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Static-only helper class; the private constructor blocks instances, and every field below is
 * static, so values held in them are shared by all callers in the same JVM.
 */
public final class TWCCTaxUtil {


	//logger initialization
	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCTaxUtil.class);

	/**
	 * Fallback alert description and exception type, used when a failure carries no SOAP fault
	 * text of its own, for example when the service call itself throws.
	 */
	private static String alertDescriptionTaxServiceDown = "Tax Calculation System is down";
	private static String alertExceptionType = "Avalara Server Error";
	/**
	 * Name of the queue handed to TWCCCommonUtil.createException when an alert document is built
	 * for a tax failure.
	 */
	private static String taxFailureAlertQueue = "TWCC_TAX_FAILURE_ALERT_QUEUE";

	/**
	 * Both XPath fields are replaced with new instances at the start of each
	 * createDiscountForInvoice call and are read only there.
	 */
	private static XPath xPath;
	private static XPathFactory factory;

	/**
	 * Shared flag for the appeasement flow: callTaxServiceForCustAppsmnt resets it to an empty
	 * string, the two appeasement builders set it to Y or N, and the caller then maps Y to
	 * document type 0001 and N to 0003. An empty value leaves the 0003 set earlier.
	 */
	private static String strIsDebitMemo = "";

	private TWCCTaxUtil() {
		//Blank constructor
	}
	
	/**
	 * Forms the tax request for the order and calls the tax web service.
	 * A SOAP fault or an invalid result raises an alert and a YFSException.
	 */
	public static Document callTaxService(YFSEnvironment env,String strOHK, boolean bForInvoice, String orderLineKey, double currentQty){

		// The getOrderDetails input carries only the order header key; every builder below reads
		// from the single order document this returns.
		YFCDocument inputDoc = YFCDocument.createDocument("Order");
		inputDoc.getDocumentElement().setAttribute("OrderHeaderKey",strOHK);

		LOGGER.debug("TWCCTaxUtil::callTaxService Method :: STARTS: ");

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::callTaxService::inputDoc: " + inputDoc);
			LOGGER.debug("TWCCTaxUtil::callTaxService::bForInvoice: " + bForInvoice);
			LOGGER.debug("TWCCTaxUtil::callTaxService::orderHeaderKey: " + strOHK);
			LOGGER.debug("TWCCTaxUtil::callTaxService::orderLineKey: " + orderLineKey);
		}
		// getOrdDetails is kept whole because createDiscountForInvoice later runs an XPath search
		// over its DOM, while getOrdDocElement is what the tag builders read.
		YFCDocument getOrdDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getOrderDetails", inputDoc.getDocument()));
		LOGGER.debug("TWCCTaxUtil::callTaxService:: getOrdDetails: " + getOrdDetails.toString());
		YFCElement getOrdDocElement = getOrdDetails.getDocumentElement(); 

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::callTaxService::getOrdDocElement: " + getOrdDocElement);
		}

		// Request skeleton: the root holds eMemo, which holds the one OrderInvoice element that
		// every builder called below adds its children and attributes to.
		YFCDocument headerTaxInput = YFCDocument.createDocument("YFSRecalculateHeaderTaxUEInput");
		YFCElement eMemoElement = headerTaxInput.getDocumentElement().createChild("eMemo");
		YFCElement ordInvoiceElement = eMemoElement.createChild("OrderInvoice");

		// Header fields are copied as they are; ShipNode and DateInvoiced may be overwritten later
		// by createShipmentTag with values from the shipment and its invoice.
		ordInvoiceElement.setAttribute("EnterpriseCode", getOrdDocElement.getAttribute("EnterpriseCode"));
		ordInvoiceElement.setAttribute("OrderNo", getOrdDocElement.getAttribute("OrderNo"));
		ordInvoiceElement.setAttribute("OtherCharges", getOrdDocElement.getAttribute("OtherCharges"));
		ordInvoiceElement.setAttribute("DocumentType", getOrdDocElement.getAttribute("DocumentType"));
		ordInvoiceElement.setAttribute("ShipNode", getOrdDocElement.getAttribute("ShipNode"));

		// Format for DateInvoiced when invoicing, e.g. a time of 14:05:09 is sent as ...T14:05:09
		// after the date part.
		String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";

		// Invoicing requests are marked with bForInvoice=Y and stamped with the current time; the
		// shipment branch below replaces this date with the shipment invoice's own DateInvoiced
		// when one exists.
		if(bForInvoice){
			LOGGER.debug("TWCCTaxUtil::callTaxService:: inside FIRST-IF : bForInvoice (setting this flag inside ordInvoiceElement): " + bForInvoice );
			ordInvoiceElement.setAttribute("bForInvoice", "Y");
			ordInvoiceElement.setAttribute("DateInvoiced", CommonUtil.getCurrentTime(dateFormat));
		}

		LOGGER.debug("TWCCTaxUtil::callTaxService:: calling createOrderTag METHOD");
		// The Order child must exist before changeOrderDate runs in the return branch, because
		// that method looks up OrderInvoice/Order to replace its OrderDate.
		createOrderTag(ordInvoiceElement, getOrdDocElement, env);

		// Picks where line details come from: a shipment invoice when a ShipmentKey is on the
		// environment, a return-order (0003) invoice using the per-line quantities in
		// ReturnInvoiceQtyMap, otherwise every order line at full value. The return branch is only
		// reached when no ShipmentKey is present.
		if(bForInvoice && env.getTxnObject("ShipmentKey")!=null){
			LOGGER.debug("TWCCTaxUtil::callTaxService:: inside IF-CONDITION [if (bForInvoice && env.getTxnObject(TWCCLiterals.SHMNT_KEY) != null)]: bForInvoice: "+bForInvoice);
			LOGGER.debug("TWCCTaxUtil::callTaxService:: shipment key from TXNOBJECT : "+ env.getTxnObject("ShipmentKey").toString());
			LOGGER.debug("TWCCTaxUtil::callTaxService:: createShipmentTag METHOD CALL");
			createShipmentTag(ordInvoiceElement, getOrdDocElement,env);

		}else if(bForInvoice && "0003".equalsIgnoreCase(getOrdDocElement.getAttribute("DocumentType"))){
			LOGGER.debug("TWCCTaxUtil::callTaxService:: inside ELSE-IF CONDITION (RETURN ORDER)");
			// Return invoices carry the order date of the sales order the return came from, then
			// lines prorated to the quantities being invoiced, then a ToAddress taken from the
			// ship-to when no Shipment child exists yet.
			changeOrderDate(env,ordInvoiceElement,getOrdDocElement);
			createLineDetailsTagForReturnInvoice(env,ordInvoiceElement, getOrdDocElement, currentQty);
			createShipmentTagReturnInvoice(env,ordInvoiceElement, getOrdDocElement);
		}else {
			LOGGER.debug("TWCCTaxUtil::callTaxService:: inside ELSE CONDITION: bForInvoice: "+bForInvoice);
			LOGGER.debug("TWCCTaxUtil::callTaxService:: calling CREATELINEDETAILSTAG Method ");
			LOGGER.debug("TWCCTaxUtil::callTaxService:: ORDINVOICEELEMENT (passed to createlinedetailstag method) :" +ordInvoiceElement.toString());
			// Non-invoice calls, and invoice calls for non-return orders without a shipment, send
			// all order lines and may add a dummy Shipment built from the ship-to address.
			createLineDetailsTag(ordInvoiceElement,getOrdDocElement);
		}

		// Stays null unless invoicing; createHeaderChargeListTag treats null the same as an empty
		// list, which for return orders lets the order's HeaderTax entries be sent.
		YFCNodeList<YFCElement> orderInvoiceList = null;

		// Existing invoices of the order are looked up so that header charges already billed on an
		// earlier invoice are not charged tax again.
		if(bForInvoice){
			YFCDocument getOrdInvoiceListDoc = YFCDocument.createDocument("OrderInvoice");
			getOrdInvoiceListDoc.getDocumentElement().setAttribute("OrderHeaderKey",strOHK);
			Document invoiceListOutputDoc = CommonUtil.invokeAPI(env, "getOrderInvoiceList",getOrdInvoiceListDoc.getDocument());
			if (invoiceListOutputDoc != null){
				orderInvoiceList = YFCDocument.getDocumentFor(invoiceListOutputDoc).getElementsByTagName("OrderInvoice");
			}
		}		

		// Order matters: updateIsShippingInvoiced sets IsShippingChargeInvoiced, which
		// createHeaderChargeListTag reads on the next call to drop header charges from the
		// request. The list is also kept on the environment as OrderInvoiceList.
		if(orderInvoiceList!=null && orderInvoiceList.getLength()>0){
			env.setTxnObject("OrderInvoiceList", orderInvoiceList);
			updateIsShippingInvoiced(env, orderInvoiceList);
		}

		createHeaderChargeListTag(ordInvoiceElement, getOrdDocElement, orderInvoiceList, bForInvoice, env);


		// CHARGE/UNRETURNED_MERCH header charges are removed only after the whole HeaderChargeList
		// is built, so the TotalNumberOfRecords written there still counts them.
		removeUnreturnedMerchFromHeaderTax(headerTaxInput);

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::callTaxService::headerTaxInput: "+headerTaxInput);
		}

		// description and exceptionType carry fault details from the try block into the catch;
		// values set before a throw survive, and null or empty values fall back to the class
		// defaults.
		Document taxResult = null;
		String description = null;
		String exceptionType = null;

		try {
			LOGGER.debug("TWCCTaxUtil::callTaxService:: WEB SERVICE CALL ");
			LOGGER.debug("TWCCTaxUtil::callTaxService:: HeaderTaxInput passed to AVALARA :" +headerTaxInput.toString());
			// Service call with the finished request; a null reply passes the checks below and is
			// returned as null.
			taxResult = CommonUtil.invokeService(env, "TWCCGetTaxesWebService", headerTaxInput.getDocument());

			if (taxResult != null) {
				LOGGER.debug("TWCCTaxUtil :: callTaxService :: Output from Avalara :: " + YFCDocument.getDocumentFor(taxResult));

				Element taxResultDocEle = taxResult.getDocumentElement();
				String taxResultDocEleName = taxResultDocEle.getNodeName();
				// A reply whose root is SOAPFault is turned into a failure: its code and text are
				// stored on the environment and in the local variables, then the thrown
				// YFSUserExitException is caught by this method's own catch so that alerting
				// happens in one place.
				if (taxResultDocEleName != null && "SOAPFault".equalsIgnoreCase(taxResultDocEleName)) {
					exceptionType = taxResultDocEle.getAttribute("SOAPFaultCode");
					description = taxResultDocEle.getAttribute("SOAPFaultString");
					env.setTxnObject("ExceptionType", exceptionType);
					env.setTxnObject("ExpDescription", description);
					throw new YFSUserExitException();
				}else{
					LOGGER.debug("TWCCTaxUtil::callTaxService : Avalara Returend Success Response: ");
					// Reached only for a non-fault reply; the environment flag records that the
					// reply passed the fault check before the chargeName check runs.
					env.setTxnObject("IsAvalaraResCorrect", "Y");
					YFCElement taxResultYfccEle = YFCDocument.getDocumentFor(taxResult).getDocumentElement();
					YFCNodeList<YFCElement> taxBreakupList = taxResultYfccEle.getElementsByTagName("YFSExtnTaxBreakup");
					if (taxBreakupList != null && taxBreakupList.getLength() > 0) {
						// Every tax breakup must carry chargeName; the first one without it fails
						// the call with type TaxResultValidation and description Charge Name Is
						// Blank, even if other breakups are complete.
						for (YFCElement taxBreakupEle : taxBreakupList) {
							String chargeNameDebug = taxBreakupEle.getAttribute("chargeName");
							if(chargeNameDebug == null){
								exceptionType = "TaxResultValidation";
								description = "Charge Name Is Blank";
								env.setTxnObject("ExceptionType", exceptionType);
								env.setTxnObject("ExpDescription", description);
								throw new YFSUserExitException();
							}
						}
					}
				}
			}
		}catch(Exception e){
			if (description == null || description.isEmpty()) {
				description = alertDescriptionTaxServiceDown;
			}
			if (exceptionType == null|| exceptionType.isEmpty()) {
				exceptionType = alertExceptionType;
			}

			// The alert document gets OrderHeaderKey and OrderNo on its root, each left as an
			// empty string when the key is void or the order element is missing.
			Document inputCreateException = TWCCCommonUtil.createException(exceptionType,description,"TWCCGetTaxesWebService", "", taxFailureAlertQueue, strOHK);
			if(inputCreateException != null){
				YFCDocument inputCreateExceptionDoc = YFCDocument.getDocumentFor(inputCreateException);
				if(inputCreateExceptionDoc != null){
					YFCElement inputCreateExceptionEle = inputCreateExceptionDoc.getDocumentElement();
					if(inputCreateExceptionEle != null){
						String alertOHK = "";
						String alertOrderNo = "";
						if(strOHK != null && !YFCCommon.isVoid(strOHK)){
							alertOHK = strOHK;
						}
						if(getOrdDocElement != null){
							alertOrderNo = getOrdDocElement.getAttribute("OrderNo");
						}
						inputCreateExceptionEle.setAttribute("OrderHeaderKey", alertOHK);
						inputCreateExceptionEle.setAttribute("OrderNo", alertOrderNo);
					}
				}
			}
			// The alert goes out before the YFSException is thrown, so the caller sees the error
			// only after the alert service has been invoked.
			CommonUtil.invokeService(env, "TWCCTaxFailureAlertService", inputCreateException);
			// The original exception is not attached; callers get only the fault code (or the
			// default type) as error code and the fault text (or the default description) as
			// description.
			YFSException yfse = new YFSException();
			yfse.setErrorCode(exceptionType);
			yfse.setErrorDescription(description);
			throw yfse;
		}


		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::callTaxService::taxResult: "+taxResult);
			LOGGER.debug("TWCCTaxUtil::callTaxService:: ShipmentKey : "+ env.getTxnObject("ShipmentKey")+ "BeforeInvoice : "+ bForInvoice);
		}

		// Excess tax is worked out only for shipment invoices; createDiscountForInvoice compares
		// the returned tax with the tax already on the order and stores the difference on the
		// environment.
		if(bForInvoice && env.getTxnObject("ShipmentKey")!=null){
			LOGGER.debug("TWCCTaxUtil::callTaxService::EXCESSTAX-before invoking createDiscountForInvoice method': ");
			LOGGER.debug("bforinvoice :" + bForInvoice);
			createDiscountForInvoice(env, getOrdDetails,taxResult,orderInvoiceList);
		}
		return taxResult;
	}


	/**
	 * Calls getOrderInvoiceDetails once per existing invoice, with a fixed enterprise code, and
	 * stops at the first invoice that has any HeaderCharge. It only ever writes Y; when no invoice
	 * has one, the transaction object keeps whatever value it already had.
	 */
	private static void updateIsShippingInvoiced(YFSEnvironment env,
			YFCNodeList<YFCElement> orderInvoiceList) {
		if(orderInvoiceList!=null && orderInvoiceList.getLength()>0 ){
			for (YFCElement orderInvoiceEle : orderInvoiceList) {
				String orderInvoiceKey = orderInvoiceEle.getAttribute("OrderInvoiceKey");
				YFCDocument inDoc = YFCDocument.createDocument("GetOrderInvoiceDetails");
				inDoc.getDocumentElement().setAttribute("InvoiceKey", orderInvoiceKey);
				inDoc.getDocumentElement().setAttribute("EnterpriseCode", "FENLATIA.COM");
				YFCDocument getInvoiceDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getOrderInvoiceDetails", inDoc.getDocument()));
				YFCElement getInvoiceDetailElement = getInvoiceDetails.getDocumentElement();
				YFCNodeList<YFCElement> invoiceHeaderChargeList = getInvoiceDetailElement.getElementsByTagName("HeaderCharge");
				if(invoiceHeaderChargeList!=null && invoiceHeaderChargeList.getLength()>0){
					env.setTxnObject("IsShippingChargeInvoiced", "Y");
					return;
				}
			}
		}

	}


	/**
	 * Adds OrderInvoice/Order with the order date, tax exemption fields, order key, an Extn child,
	 * PriceInfo currency, and copies of the bill-to and ship-to elements.
	 */
	private static void createOrderTag(YFCElement ordInvoiceElement,YFCElement getOrdDocElement, YFSEnvironment env){

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::createOrderTag::ordInvoiceElement: "+ordInvoiceElement);		
			LOGGER.debug("TWCCTaxUtil::createOrderTag::getOrdDocElement: "+getOrdDocElement);
		}

		YFCElement ordElement = ordInvoiceElement.createChild("Order");
		ordElement.setAttribute("OrderDate", getOrdDocElement.getAttribute("OrderDate"));
		ordElement.setAttribute("TaxExemptFlag", getOrdDocElement.getAttribute("TaxExemptFlag"));
		ordElement.setAttribute("TaxExemptionCertificate", getOrdDocElement.getAttribute("TaxExemptionCertificate"));
		ordElement.setAttribute("OrderHeaderKey", getOrdDocElement.getAttribute("OrderHeaderKey"));
		YFCElement extnEle = ordElement.createChild("Extn");
		// The Extn element is always added; it gets ExtnDWRECustomerID only when some earlier step
		// placed that value on the environment.
		if(env.getTxnObject("ExtnDWRECustomerID") != null){
			extnEle.setAttribute("ExtnDWRECustomerID", env.getTxnObject("ExtnDWRECustomerID").toString());
		}
		YFCElement priceInfoEle = ordElement.createChild("PriceInfo");
		// The order output must contain PriceInfo; its Currency is written to both Order/PriceInfo
		// and the OrderInvoice root.
		String currency = getOrdDocElement.getChildElement("PriceInfo").getAttribute("Currency");
		priceInfoEle.setAttribute("Currency", currency);
		ordInvoiceElement.setAttribute("Currency", currency);

		// Whole person-info elements are imported under Order when present, keeping their original
		// element names, so the request carries full bill-to and ship-to addresses.
		if(getOrdDocElement.getChildElement("PersonInfoBillTo")!=null){
			ordElement.importNode(getOrdDocElement.getChildElement("PersonInfoBillTo"));
		}

		if(getOrdDocElement.getChildElement("PersonInfoShipTo")!=null){
			ordElement.importNode(getOrdDocElement.getChildElement("PersonInfoShipTo"));
		}

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::createOrderTag:: ordElement: "+ ordElement);
		}

	}



	/**
	 * Sends every order line at order value: item, price, totals, ShippedQty and line charges.
	 * When any line has no shipped quantity, one Shipment/ToAddress is added from the order's
	 * ship-to so the request still has a destination.
	 */
	private static void createLineDetailsTag(YFCElement ordInvoiceElement,YFCElement getOrdDocElement){

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::createLineDetailsTag : ordInvoiceElement: "+ordInvoiceElement);
			LOGGER.debug("TWCCTaxUtil::createLineDetailsTag : getOrdDocElement: "+getOrdDocElement);
		}

		YFCNodeList<YFCElement> orderLines = getOrdDocElement.getElementsByTagName("OrderLine");
		YFCElement lineDetailsEle = ordInvoiceElement.createChild("LineDetails");
		lineDetailsEle.setAttribute("TotalNumberOfRecords", orderLines.getLength());
		YFCElement lineDetailEle = null;

		if(orderLines!=null && orderLines.getLength()>0){

			boolean isDummyShipmentElementNeeded = false;

			lineDetailsEle.setAttribute("TotalNumberOfRecords", orderLines.getLength());

			for(YFCElement orderLine: orderLines){

				// One LineDetail per order line; the Item and LinePriceInfo children must be
				// present on every line.
				lineDetailEle = lineDetailsEle.createChild("LineDetail");
				YFCElement getItemEle = orderLine.getChildElement("Item");
				lineDetailEle.setAttribute("ItemID", getItemEle.getAttribute("ItemID"));
				lineDetailEle.setAttribute("LineTotal", orderLine.getChildElement("LinePriceInfo").getAttribute("LineTotal"));
				lineDetailEle.setAttribute("OrderLineKey", orderLine.getAttribute("OrderLineKey"));
				lineDetailEle.setAttribute("PrimeLineNo", orderLine.getAttribute("PrimeLineNo"));

				String strOLK = orderLine.getAttribute("OrderLineKey");

				lineDetailEle.setAttribute("ProductClass", getItemEle.getAttribute("ProductClass"));
				lineDetailEle.setAttribute("SubLineNo", orderLine.getAttribute("SubLineNo"));
				lineDetailEle.setAttribute("UnitOfMeasure", getItemEle.getAttribute("UnitOfMeasure"));
				lineDetailEle.setAttribute("UnitPrice",orderLine.getChildElement("LinePriceInfo").getAttribute("UnitPrice"));
				lineDetailEle.setAttribute("TaxProductCode", getItemEle.getAttribute("TaxProductCode"));
				// ShippedQty uses ShippedQuantity when non-blank, else OrderedQty. Example:
				// ShippedQuantity empty and OrderedQty 3 sends ShippedQty 3 and marks the request
				// as needing the dummy Shipment.
				if(orderLine.getAttribute("ShippedQuantity") != null && !orderLine.getAttribute("ShippedQuantity").trim().isEmpty()){
					lineDetailEle.setAttribute("ShippedQty", orderLine.getAttribute("ShippedQuantity"));
				}else{
					lineDetailEle.setAttribute("ShippedQty", orderLine.getAttribute("OrderedQty"));
					isDummyShipmentElementNeeded = true;
				}
				// Discount starts from the line's overall totals; the charge loop below may raise
				// it.
				YFCElement lineOverallTotals = orderLine.getChildElement("LineOverallTotals");
				if(lineOverallTotals != null ){
					lineDetailEle.setAttribute("Discount", lineOverallTotals.getAttribute("Discount"));
				}
				YFCElement lineChargeList = lineDetailEle.createChild("LineChargeList");
				YFCNodeList<YFCElement> lineCharges = orderLine.getElementsByTagName("LineCharge");
				if(lineCharges!=null && lineCharges.getLength()>0){
					lineChargeList.setAttribute("TotalNumberOfRecords", lineCharges.getLength());
					for(YFCElement lineCharge : lineCharges){
						
						// A DISCOUNT charge whose ChargeAmount is below ChargePerLine moves the
						// gap into the line values. Example: ChargePerLine 10 and ChargeAmount 6
						// give a gap of 4, so Discount 5 becomes 9 and LineTotal 100 becomes 96.
						if((lineCharge.getDoubleAttribute("ChargeAmount")<lineCharge.getDoubleAttribute("ChargePerLine")) && "DISCOUNT".equalsIgnoreCase(lineCharge.getAttribute("ChargeCategory"))){
							double discountDiff = lineCharge.getDoubleAttribute("ChargePerLine") - lineCharge.getDoubleAttribute("ChargeAmount");
							double discount = lineDetailEle.getDoubleAttribute("Discount") + discountDiff;
							lineDetailEle.setAttribute("Discount", discount);
							
							double lineTotal = lineDetailEle.getDoubleAttribute("LineTotal") - discountDiff;
							lineDetailEle.setDoubleAttribute("LineTotal", lineTotal);
							
						}
						
						YFCElement lineChargeEle = lineChargeList.createChild("LineCharge");
						// The outgoing charge uses ChargePerLine as its ChargeAmount, so in the
						// case above the request shows 10 while LineTotal already reflects the gap
						// of 4.
						lineChargeEle.setAttribute("ChargeAmount", lineCharge.getAttribute("ChargePerLine"));
						lineChargeEle.setAttribute("ChargeCategory", lineCharge.getAttribute("ChargeCategory"));
						lineChargeEle.setAttribute("ChargeName", lineCharge.getAttribute("ChargeName"));
						lineChargeEle.setAttribute("ChargePerUnit", lineCharge.getAttribute("ChargePerUnit"));
						lineChargeEle.setAttribute("IsBillable", lineCharge.getAttribute("IsBillable"));
						lineChargeEle.setAttribute("IsDiscount", lineCharge.getAttribute("IsDiscount"));
						lineChargeEle.setAttribute("LineKey", strOLK);
					}
				}
			}

			// Needs PersonInfoShipTo on the order; all of its attributes become the ToAddress of a
			// single dummy Shipment, however many lines lacked a shipped quantity.
			if(isDummyShipmentElementNeeded){
				YFCElement shipmentEleDummy = ordInvoiceElement.createChild("Shipment");
				YFCElement toAddressShip = shipmentEleDummy.createChild("ToAddress");
				toAddressShip.setAttributes(getOrdDocElement.getChildElement("PersonInfoShipTo").getAttributes());
			}
		}

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::createLineDetailsTag : lineDetailsEle: "+lineDetailsEle);
		}

	}



	/**
	 * Copies the order's header charges into HeaderChargeList with a Discount value per charge.
	 * Shipping and return-label charges of the same amount are zeroed. For return orders it adds
	 * RefundTax on shipping and, when there is no prior invoice, a HeaderTaxes list.
	 */
	private static void createHeaderChargeListTag(YFCElement ordInvoiceElement,YFCElement getOrdDocElement,YFCNodeList<YFCElement> ordInvoiceList,boolean bForInvoice, YFSEnvironment env){

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::createHeaderChargeListTag : ordInvoiceElement: "+ordInvoiceElement);
			LOGGER.debug("TWCCTaxUtil::createHeaderChargeListTag : getOrdDocElement: "+getOrdDocElement);
		}


		double shippingChrg = 0;
		double ShipRetLablChrg = 0;

		YFCNodeList<YFCElement> getHeaderCharges = getOrdDocElement.getElementsByTagName("HeaderCharge");

		if(getHeaderCharges!=null && getHeaderCharges.getLength()>0){
			YFCElement headerChargeList = ordInvoiceElement.createChild("HeaderChargeList");
			int totalRecords = 0;
			// Read once before the loop; when invoicing and set to Y, every header charge is
			// skipped, leaving an empty HeaderChargeList with TotalNumberOfRecords 0.
			Object isShippingChargeInvoiced = env.getTxnObject("IsShippingChargeInvoiced");

			for(YFCElement headerCharge : getHeaderCharges){

				if(bForInvoice && (isShippingChargeInvoiced != null) && "Y".equalsIgnoreCase(isShippingChargeInvoiced.toString())){
					continue;
				}

				// Set by createLineDetailsForSHP in the shipment branch; Y there means every
				// shipment line is of item type VGC, and an invoice for such a shipment then
				// carries no header charges.
				Object isOnlyVGCShipment = env.getTxnObject("IsOnlyVGCShipment");

				if(bForInvoice && (isOnlyVGCShipment != null) && "Y".equalsIgnoreCase(isOnlyVGCShipment.toString())){
					continue;
				}

				YFCElement headerChargeEle = headerChargeList.createChild("HeaderCharge");
				headerChargeEle.setAttribute("ChargeAmount", headerCharge.getAttribute("ChargeAmount"));
				headerChargeEle.setAttribute("ChargeCategory", headerCharge.getAttribute("ChargeCategory"));
				headerChargeEle.setAttribute("ChargeName", headerCharge.getAttribute("ChargeName"));
				headerChargeEle.setAttribute("IsBillable", headerCharge.getAttribute("IsBillable"));
				headerChargeEle.setAttribute("IsDiscount", headerCharge.getAttribute("IsDiscount"));

				// Keeps the amount of the SHIPPING and SHP_LABEL charges, compared after trimming
				// and ignoring case; if either name repeats, the last one read wins.
				if(headerCharge.getAttribute("ChargeName") != null){
					if(headerCharge.getAttribute("ChargeName").trim().equalsIgnoreCase("SHIPPING")){
						shippingChrg = headerCharge.getDoubleAttribute("ChargeAmount");
					}else if(headerCharge.getAttribute("ChargeName").trim().equalsIgnoreCase("SHP_LABEL")){
						ShipRetLablChrg = headerCharge.getDoubleAttribute("ChargeAmount");
					}
				}


				//Setting the Discount for Shipping
				if("Y".equalsIgnoreCase(headerCharge.getAttribute("IsDiscount")) && "SHIPPING_DISCOUNT".equalsIgnoreCase(headerCharge.getAttribute("ChargeName"))){

					headerChargeEle.setAttribute("Discount", headerCharge.getAttribute("ChargeAmount"));

				}else{
					headerChargeEle.setAttribute("Discount", "0.00");
				}


				// On return orders each non-discount SHIPPING charge gets RefundTax from the
				// order's SHIPPING_TAX header tax; the inner loop keeps the last matching tax if
				// there are several.
				if("0003".equalsIgnoreCase(getOrdDocElement.getAttribute("DocumentType"))){
					if(!"DISCOUNT".equalsIgnoreCase(headerCharge.getAttribute("ChargeCategory"))){
						YFCNodeList<YFCElement> headerTaxes = getOrdDocElement.getElementsByTagName("HeaderTax");

						for(YFCElement headerTax:headerTaxes){
							if(("SHIPPING".equalsIgnoreCase(headerCharge.getAttribute("ChargeName")) && "SHIPPING_TAX".equalsIgnoreCase(headerTax.getAttribute("ChargeName")))){
								headerChargeEle.setAttribute("RefundTax",headerTax.getAttribute("Tax"));
							}
						}
					}
				}
				totalRecords++;
			}
			// Shipping and return label charges of the same amount cancel each other out
			if(shippingChrg >0 && ShipRetLablChrg > 0 && shippingChrg == ShipRetLablChrg ){
				YFCElement HedCharge;
				// Works on the charges already written to the request. Example: SHIPPING 7.95 and
				// SHP_LABEL 7.95 both become 0.0; 7.95 and 6.00 are left as they are. The test
				// uses exact double equality.
				YFCNodeList<YFCElement> HedCharges = headerChargeList.getElementsByTagName("HeaderCharge");
				for(int i = 0; i < HedCharges.getLength(); i++){
					HedCharge = HedCharges.item(i);
					if(HedCharge.getAttribute("ChargeName") != null && (HedCharge.getAttribute("ChargeName").trim().equalsIgnoreCase("SHIPPING") || HedCharge.getAttribute("ChargeName").trim().equalsIgnoreCase("SHP_LABEL"))){
						HedCharge.setAttribute("ChargeAmount","0.0");
					}
				}
			}

			// totalRecords counts only charges that passed the skips, so it matches the number of
			// HeaderCharge children written.
			headerChargeList.setAttribute("TotalNumberOfRecords", totalRecords);
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug("TWCCTaxUtil::createHeaderChargeListTag : lineDetailsEle: "+headerChargeList);
			}
		}

		// HeaderTaxes are sent only for return orders, and only when no earlier invoice of the
		// order was found or the list was never fetched because this is not an invoice call.
		if("0003".equalsIgnoreCase(getOrdDocElement.getAttribute("DocumentType"))){
			YFCNodeList<YFCElement> getHeaderTaxes = getOrdDocElement.getElementsByTagName("HeaderTax");

			if((ordInvoiceList == null ||ordInvoiceList.getLength()<=0) && getHeaderTaxes!=null && getHeaderTaxes.getLength()>0){

				YFCElement headerTaxList = ordInvoiceElement.createChild("HeaderTaxes");
				int totalRecords = 0;

				for(YFCElement headerTax : getHeaderTaxes){

					if(bForInvoice && ordInvoiceList!=null && ordInvoiceList.getLength()>0){
						continue;
					}

					// Each HeaderTax is copied with category, charge name, tax name and amount
					// unchanged.
					YFCElement headerTaxEle = headerTaxList.createChild("HeaderTax");
					headerTaxEle.setAttribute("ChargeCategory", headerTax.getAttribute("ChargeCategory"));
					headerTaxEle.setAttribute("ChargeName", headerTax.getAttribute("ChargeName"));
					headerTaxEle.setAttribute("TaxName", headerTax.getAttribute("TaxName"));
					headerTaxEle.setAttribute("Tax", headerTax.getAttribute("Tax"));

					totalRecords++;
				}
				headerTaxList.setAttribute("TotalNumberOfRecords", totalRecords);
				if(LOGGER.isDebugEnabled()){
					LOGGER.debug("TWCCTaxUtil::createHeaderChargeListTag : lineDetailsEle: "+headerTaxList);
				}
				LOGGER.debug("TWCCTaxUtil::createHeaderChargeListTag : headerTaxList: "+"1 "+headerTaxList);
			}
		}


	}


	/**
	 * Fills the request from the shipment named by the ShipmentKey transaction object: invoice
	 * number, type, total and date from its first invoice, a Shipment element with ToAddress and
	 * ship node data, then shipment-based line details.
	 */
	private static void createShipmentTag(YFCElement ordInvoiceElement,	YFCElement getOrdDocElement, YFSEnvironment env) {

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::createShipmentTag : ordInvoiceElement: "+ordInvoiceElement);
			LOGGER.debug("TWCCTaxUtil::createShipmentTag : shipmentKey: "+env.getTxnObject("ShipmentKey"));
		}

		YFCElement shipmentEle=null;
		if(env.getTxnObject("ShipmentKey") != null){

			Document shipmentDoc = getShipmentDetail(env);
			if(shipmentDoc != null){
				YFCDocument getShpDetl = YFCDocument.getDocumentFor(shipmentDoc);
				if (getShpDetl != null && getShpDetl.getDocumentElement() != null){
					// Only the first OrderInvoice of the shipment is read; its DateInvoiced
					// replaces the current-time value set in callTaxService.
					if(getShpDetl.getDocumentElement().getChildElement("OrderInvoiceList") != null 
							&& getShpDetl.getDocumentElement().getChildElement("OrderInvoiceList").getChildElement("OrderInvoice")!=null){
						YFCElement getOrdInvoice = getShpDetl.getDocumentElement().getChildElement("OrderInvoiceList").getChildElement("OrderInvoice");
						ordInvoiceElement.setAttribute("DateInvoiced", getOrdInvoice.getAttribute("DateInvoiced"));
						ordInvoiceElement.setAttribute("InvoiceNo", getOrdInvoice.getAttribute("InvoiceNo"));
						ordInvoiceElement.setAttribute("InvoiceType", getOrdInvoice.getAttribute("InvoiceType"));
						ordInvoiceElement.setAttribute("TotalAmount", getOrdInvoice.getAttribute("TotalAmount"));
					}

					// The first ToAddress found in the shipment output is imported under the new
					// Shipment element.
					shipmentEle = ordInvoiceElement.createChild("Shipment");
					if(getShpDetl.getDocumentElement().getElementsByTagName("ToAddress") != null){
						shipmentEle.importNode(getShpDetl.getDocumentElement().getElementsByTagName("ToAddress").item(0));
					}

					YFCElement shipNodeEle = shipmentEle.createChild("ShipNode");
					shipNodeEle.setAttribute("ShipnodeKey", getShpDetl.getDocumentElement().getAttribute("ShipNode"));
					// The shipment's ship node replaces the order-level ShipNode copied onto
					// OrderInvoice earlier, and ShipmentNo is added.
					ordInvoiceElement.setAttribute("ShipNode", getShpDetl.getDocumentElement().getAttribute("ShipNode"));
					ordInvoiceElement.setAttribute("ShipmentNo", getShpDetl.getDocumentElement().getAttribute("ShipmentNo"));
					YFCNodeList<YFCElement> shipNodePersonInfoList = getShpDetl.getDocumentElement().getElementsByTagName("ShipNodePersonInfo");
					if(shipNodePersonInfoList!=null && shipNodePersonInfoList.getLength()>0){
						shipNodeEle.importNode(getShpDetl.getDocumentElement().getElementsByTagName("ShipNodePersonInfo").item(0));
					}

					if (LOGGER.isDebugEnabled()){
						LOGGER.debug("TWCCTaxUtil::createShipmentTag : shipmentEle: "+shipmentEle);
					}
				}
				// Runs whenever shipment details came back, and sets IsOnlyVGCShipment, which
				// createHeaderChargeListTag reads afterwards.
				createLineDetailsForSHP(getOrdDocElement, ordInvoiceElement, getShpDetl,env);
			}
		}

	}



	/**
	 * Turns the service reply into the output struct: root tax and taxPercentage, plus the
	 * breakups whose reference1 matches the target. A header call (orderLineKey null) keeps
	 * breakups whose reference1 equals the order header key; a line call keeps those for that
	 * line. Matching ignores case, and a null reply gives an empty colTax.
	 */
	public static YFSExtnTaxCalculationOutStruct createTaxOutput(
			YFSEnvironment env, Document taxResult, String orderLineKey, String strOHK) {

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::createTaxOutput : taxResult: "+taxResult);
			LOGGER.debug("TWCCTaxUtil::createTaxOutput : orderLineKey: "+orderLineKey);
			LOGGER.debug("TWCCTaxUtil::createTaxOutput : strOHK: "+strOHK);
		}

		YFSExtnTaxCalculationOutStruct output = new YFSExtnTaxCalculationOutStruct();
		List<YFSExtnTaxBreakup> colTax = new ArrayList<YFSExtnTaxBreakup>();

		if(taxResult!=null){

			if (LOGGER.isDebugEnabled()){
				LOGGER.debug("TWCCTaxUtil::createTaxOutput : taxResult: "+YFCDocument.getDocumentFor(taxResult));
			}

			YFCElement taxResultDocEle = YFCDocument.getDocumentFor(taxResult).getDocumentElement();

			String tax = taxResultDocEle.getAttribute("tax");
			if (tax != null) {
				output.tax = NumberUtils.createDouble(tax);
				// With UnRetMerchDebitMemo=Y on the environment, set by the appeasement builders,
				// the tax is negated; e.g. a reply tax of 12.50 becomes -12.5.
				if (env.getTxnObject("UnRetMerchDebitMemo") != null && "Y".equalsIgnoreCase(env.getTxnObject("UnRetMerchDebitMemo").toString())) {
					output.tax = (NumberUtils.createDouble(tax) * -1.0);
				}
			}

			String taxPercentage = taxResultDocEle.getAttribute("taxPercentage");
			if (taxPercentage != null) {
				output.taxPercentage = NumberUtils.createDouble(taxPercentage);
			}

			YFCNodeList<YFCElement> taxBreakupList = taxResultDocEle.getElementsByTagName("YFSExtnTaxBreakup");

			if(taxBreakupList!=null && taxBreakupList.getLength() > 0 ){

				for (YFCElement taxBreakupEle : taxBreakupList) {
					String ref1 = taxBreakupEle.getAttribute("reference1");

					// strOHK must be non-null for header calls, since it is compared directly;
					// breakups with no reference1 never match.
					if(((orderLineKey == null) && (ref1 != null) && (strOHK.equalsIgnoreCase(ref1)))||((orderLineKey!=null) && (ref1!=null) && (orderLineKey.equalsIgnoreCase(ref1)))){

						YFSExtnTaxBreakup taxBreakup = new YFSExtnTaxBreakup();
						taxBreakup.chargeCategory = taxBreakupEle.getAttribute("chargeCategory");
						taxBreakup.chargeName = taxBreakupEle.getAttribute("chargeName");
						taxBreakup.reference1 = ref1;
						taxBreakup.reference2 = taxBreakupEle.getAttribute("reference2");
						taxBreakup.reference3 = taxBreakupEle.getAttribute("reference3");
						taxBreakup.taxableFlag = taxBreakupEle.getAttribute("taxableFlag");
						taxBreakup.taxName = taxBreakupEle.getAttribute("taxName");

						String taxPercentageEle = taxBreakupEle.getAttribute("taxPercentage");
						if (taxPercentageEle != null) {
							taxBreakup.taxPercentage = NumberUtils.createDouble(taxPercentageEle);
						}
						String taxEle = taxBreakupEle.getAttribute("tax");
						if (taxEle != null) {
							taxBreakup.tax = NumberUtils.createDouble(taxEle);
							// The same UnRetMerchDebitMemo rule negates each breakup's tax;
							// taxPercentage and invoicedTax keep their sign.
							if (env.getTxnObject("UnRetMerchDebitMemo") != null && "Y".equalsIgnoreCase(env.getTxnObject("UnRetMerchDebitMemo").toString())) {
								taxBreakup.tax = (NumberUtils.createDouble(taxEle) * -1.0);
							}
						}

						String invoicedTaxEle = taxBreakupEle.getAttribute("invoicedTax");
						if (invoicedTaxEle != null) {
							taxBreakup.invoicedTax = NumberUtils.createDouble(invoicedTaxEle);
						}

						// Each breakup gets its own new, empty eleExtendedFields document.
						YFCDocument extnFieldsDoc = YFCDocument.createDocument("eleExtendedFields");
						taxBreakup.eleExtendedFields = extnFieldsDoc.getDocument();
						colTax.add(taxBreakup);
					}
				}
			}

			if (LOGGER.isDebugEnabled()){
				LOGGER.debug("TWCCTaxUtil : createTaxOutput : colTax: " + colTax);
			}
		}
		output.colTax = colTax;

		return output;
	}


	/**
	 * Builds an output with the given tax and percentage and a new list holding the same breakup
	 * objects as colTax; a null or empty colTax gives an empty list.
	 */
	public static YFSExtnTaxCalculationOutStruct createEmptyOutput(double tax,
			double taxPercentage, List colTax, boolean isHeaderCall) {

		YFSExtnTaxCalculationOutStruct output = new YFSExtnTaxCalculationOutStruct();

		// same input as original call
		output.tax = tax;

		output.taxPercentage = taxPercentage;

		List<YFSExtnTaxBreakup> colTaxOut = new ArrayList();

		if ((colTax != null) && (colTax.size() > 0)) {
			for (int i = 0; i < colTax.size(); i++) {
				colTaxOut.add(((YFSExtnTaxBreakup) colTax.get(i)));
			}
		}

		output.colTax = colTaxOut;
		return output;
	}



	/**
	 * Passes tax and taxPercentage through, but sets tax and taxPercentage to 0 on each breakup in
	 * colTax, changing the caller's objects in place. Breakups whose taxName is null or blank are
	 * left out. Example: three breakups, one with taxName of spaces, give two breakups, both with
	 * tax 0.
	 */
	public static YFSExtnTaxCalculationOutStruct createEmptyOutputForRCARReship(double tax,
			double taxPercentage, List colTax, boolean isHeaderCall) {

		YFSExtnTaxCalculationOutStruct output = new YFSExtnTaxCalculationOutStruct();

		// same input as original call
		output.tax = tax;

		output.taxPercentage = taxPercentage;

		YFSExtnTaxBreakup taxBrkupZero = new YFSExtnTaxBreakup();


		// tax breakup lines with the computed values as zero	
		List<YFSExtnTaxBreakup> colTaxOut = new ArrayList();

		if ((colTax != null) && (colTax.size() > 0)) {
			for (int i = 0; i < colTax.size(); i++) {
				taxBrkupZero = ((YFSExtnTaxBreakup) colTax.get(i));
				// The values are logged before they are zeroed, so the log shows the amounts the
				// breakup had on entry.
				LOGGER.debug("TWCCTaxUtil : createEmptyOutputForRCARReship : colTax: " + " TaxName" + taxBrkupZero.taxName + " tax " + taxBrkupZero.tax + "  taxPercentage " + taxBrkupZero.taxPercentage);
				taxBrkupZero.tax = 0.00;
				taxBrkupZero.taxPercentage = 0.00;

				if (taxBrkupZero.taxName != null && taxBrkupZero.taxName.trim().length() > 0){
					colTaxOut.add(taxBrkupZero);					
				}
			}
		}

		output.colTax = colTaxOut;

		return output;
	}


	/**
	 * Builds LineDetails from the shipment's lines, prorating each matching order line by shipped
	 * quantity over StatusQuantity. Example: LineTotal 100, shipment Quantity 2, StatusQuantity 5
	 * send LineTotal 40, and a charge of 10 becomes 4. It also records on the environment whether
	 * every shipment line is a VGC item.
	 */
	private static void createLineDetailsForSHP(YFCElement getOrdDocElement,YFCElement ordInvoiceElement, YFCDocument getShpDetl, YFSEnvironment env) {

		YFCNodeList<YFCElement> shipmentLinesList = getShpDetl.getElementsByTagName("ShipmentLines");
		// Starts as Y and turns N at the first non-VGC line; it is written to the environment even
		// when the shipment has no lines, in which case it stays Y.
		String isOnlyVGCShipment = "Y";

		if(shipmentLinesList!=null && shipmentLinesList.getLength()>0){
			YFCElement lineDetailsEle = ordInvoiceElement.createChild("LineDetails");
			YFCElement shipmentLines = shipmentLinesList.item(0);
			YFCNodeList<YFCElement> shipmentLineList = shipmentLines.getElementsByTagName("ShipmentLine");
			YFCElement lineDetailEle = null;

			if(shipmentLineList != null && shipmentLineList.getLength() > 0){
				lineDetailsEle.setAttribute("TotalNumberOfRecords", shipmentLineList.getLength());

				for(YFCElement shipmentLine: shipmentLineList){

					String itemType = "";								
					// The shipment output must hold OrderLine/ItemDetails/PrimaryInformation on
					// each line, which the getShipmentDetail template asks for.
					itemType = shipmentLine.getChildElement("OrderLine").getChildElement("ItemDetails").getChildElement("PrimaryInformation").getAttribute("ItemType");

					if(!"VGC".equalsIgnoreCase(itemType)){
						isOnlyVGCShipment = "N";
					}

					String shpSalesOrdLineKey = "";			
					// For document type 0005 shipments the line links back through
					// ChainedFromOrderLineKey, otherwise through its own OrderLineKey; that key
					// selects the order line in this order's details.
					if("0005".equalsIgnoreCase(getShpDetl.getDocumentElement().getAttribute("DocumentType"))){
						shpSalesOrdLineKey = shipmentLine.getAttribute("ChainedFromOrderLineKey");
					}else{
						shpSalesOrdLineKey = shipmentLine.getAttribute("OrderLineKey");
					}	

					YFCNodeList<YFCElement> orderLines = getOrdDocElement.getElementsByTagName("OrderLine");

					if(orderLines!=null && orderLines.getLength()>0){

						for(YFCElement orderLine: orderLines){

							// Each order line whose key matches adds one LineDetail, so a shipment
							// line matching no order line adds nothing while TotalNumberOfRecords
							// still counts it.
							if((shpSalesOrdLineKey.equalsIgnoreCase(orderLine.getAttribute("OrderLineKey")))){

								lineDetailEle = lineDetailsEle.createChild("LineDetail");
								lineDetailEle.setAttribute("ItemID", shipmentLine.getAttribute("ItemID"));						
								String orderLineTotal = orderLine.getChildElement("LinePriceInfo").getAttribute("LineTotal");		
								double shpQuantity = NumberUtils.createDouble(shipmentLine.getAttribute("Quantity"));
								double ordLineQuantity = NumberUtils.createDouble(orderLine.getAttribute("StatusQuantity"));	

								double shpLineTotal = (NumberUtils.createDouble(orderLineTotal)*shpQuantity)/ordLineQuantity;
								lineDetailEle.setAttribute("LineTotal", shpLineTotal);

								lineDetailEle.setAttribute("OrderLineKey", shpSalesOrdLineKey);
								lineDetailEle.setAttribute("PrimeLineNo", shipmentLine.getAttribute("PrimeLineNo"));						
								lineDetailEle.setAttribute("ProductClass", shipmentLine.getAttribute("ProductClass"));
								lineDetailEle.setAttribute("SubLineNo", shipmentLine.getAttribute("SubLineNo"));
								lineDetailEle.setAttribute("UnitOfMeasure", shipmentLine.getAttribute("UnitOfMeasure"));
								lineDetailEle.setAttribute("UnitPrice",orderLine.getChildElement("LinePriceInfo").getAttribute("UnitPrice"));
								lineDetailEle.setAttribute("ShippedQty", shpQuantity);
								lineDetailEle.setAttribute("TaxProductCode", orderLine.getChildElement("Item").getAttribute("TaxProductCode"));	

								YFCElement lineOverallTotals = orderLine.getChildElement("LineOverallTotals");
								if(lineOverallTotals != null ){
									// Discount is prorated with the same ratio as LineTotal:
									// Discount 15 with 2 of 5 units sends 6.
									lineDetailEle.setAttribute("Discount", lineOverallTotals.getDoubleAttribute("Discount") * shpQuantity / ordLineQuantity);
								}

								YFCElement lineChargeList = lineDetailEle.createChild("LineChargeList");
								YFCNodeList<YFCElement> lineCharges = orderLine.getElementsByTagName("LineCharge");

								if(lineCharges!=null && lineCharges.getLength()>0){
									lineChargeList.setAttribute("TotalNumberOfRecords", lineCharges.getLength());

									for(YFCElement lineCharge : lineCharges){
										YFCElement lineChargeEle = lineChargeList.createChild("LineCharge");
										double chargeAmt = NumberUtils.createDouble(lineCharge.getAttribute("ChargeAmount"));
										chargeAmt = (chargeAmt * shpQuantity) / ordLineQuantity;
										lineChargeEle.setAttribute("ChargeAmount", chargeAmt);

										lineChargeEle.setAttribute("ChargeCategory", lineCharge.getAttribute("ChargeCategory"));
										lineChargeEle.setAttribute("ChargeName", lineCharge.getAttribute("ChargeName"));
										lineChargeEle.setAttribute("ChargePerUnit", lineCharge.getAttribute("ChargePerUnit"));
										lineChargeEle.setAttribute("IsBillable", lineCharge.getAttribute("IsBillable"));
										lineChargeEle.setAttribute("IsDiscount", lineCharge.getAttribute("IsDiscount"));
										// LineKey on each charge is the shipment line's own
										// OrderLineKey, which differs from the LineDetail's
										// OrderLineKey when the key came from
										// ChainedFromOrderLineKey.
										lineChargeEle.setAttribute("LineKey", shipmentLine.getAttribute("OrderLineKey"));
									}
								}
							}
						}
					} 
				}
			}

			if (LOGGER.isDebugEnabled()){
				LOGGER.debug("TWCCTaxUtil::createLineDetailsForSHP : lineDetailsEle: "+lineDetailsEle);
			}
		}

		env.setTxnObject("IsOnlyVGCShipment", isOnlyVGCShipment);
	}



	/**
	 * Calls getShipmentDetails for the ShipmentKey transaction object, which must be set since
	 * toString is called on it. The output template asks only for the parts the builders read:
	 * invoice list, ToAddress, ship node person info, and shipment lines with their keys,
	 * quantities and item type.
	 */
	private static Document getShipmentDetail(YFSEnvironment env){


		YFCDocument shpmntDoc = YFCDocument.createDocument("Shipment");
		shpmntDoc.getDocumentElement().setAttribute("ShipmentKey", env.getTxnObject("ShipmentKey").toString());

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::getShipmentDetail : shpmntDoc: "+ shpmntDoc);
		}

		YFCDocument getShipmentDetailTemplate = YFCDocument.createDocument("Shipment");
		YFCElement invoiceListTemp = getShipmentDetailTemplate.getDocumentElement().createChild("OrderInvoiceList");
		invoiceListTemp.createChild("OrderInvoice");
		getShipmentDetailTemplate.getDocumentElement().createChild("ToAddress");
		YFCElement shipNodeTemp = getShipmentDetailTemplate.getDocumentElement().createChild("ShipNode");
		shipNodeTemp.createChild("ShipNodePersonInfo");
		YFCElement shpLinesTemp = getShipmentDetailTemplate.getDocumentElement().createChild("ShipmentLines");
		YFCElement shpLineTemp = shpLinesTemp.createChild("ShipmentLine");
		shpLineTemp.setAttribute("OrderLineKey", "");
		shpLineTemp.setAttribute("ChainedFromOrderLineKey", "");
		shpLineTemp.setAttribute("ItemID", "");
		shpLineTemp.setAttribute("Quantity", "");
		shpLineTemp.setAttribute("PrimeLineNo", "");
		shpLineTemp.setAttribute("ProductClass", "");
		shpLineTemp.setAttribute("SubLineNo", "");
		shpLineTemp.setAttribute("UnitOfMeasure", "");
		YFCElement primaryInfoTemp = shpLineTemp.createChild("OrderLine").createChild("ItemDetails").createChild("PrimaryInformation");
		primaryInfoTemp.setAttribute("ItemType", "");

		Document shipmentDoc = CommonUtil.invokeAPI(env, getShipmentDetailTemplate.getDocument(), "getShipmentDetails", shpmntDoc.getDocument());
		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::getShipmentDetail : shipmentDoc: "+ shipmentDoc);
		}
		return shipmentDoc;
	}



	/**
	 * Sums the tax returned for the shipment above the tax already on the order
	 * and stores it on the environment as "Excess Tax".
	 */
	private static void createDiscountForInvoice(YFSEnvironment env, YFCDocument getOrdDetail, Document taxResult, YFCNodeList<YFCElement> orderInvoiceList)
	{
		LOGGER.debug("TWCCTaxUtil::Inside createDiscountForInvoice method:");
		LOGGER.debug("TWCCTaxUtil::createDiscountForInvoice:TAXRESULT :"+ taxResult);
		LOGGER.debug("TWCCTaxUtil::createDiscountForInvoice:getOrdDetails "+ getOrdDetail.toString());
		// New XPath objects are created on each call and kept in the static fields; they are used
		// only inside this method.
		factory = XPathFactory.newInstance();
		xPath = factory.newXPath();
		String strOHK = getOrdDetail.getDocumentElement().getAttribute("OrderHeaderKey");
		LOGGER.debug("TWCCTaxUtil::createDiscountForInvoice::Start: strOHK "+ strOHK);
		// Shipment details are fetched again here rather than reused from createShipmentTag.
		YFCDocument getShpDetail = YFCDocument.getDocumentFor(getShipmentDetail(env));
		YFCNodeList<YFCElement> shipmentLines = getShpDetail.getElementsByTagName("ShipmentLine");
		double discountTax = 0.0;
		if(taxResult != null){
			YFCElement taxResultDocEle = YFCDocument.getDocumentFor(taxResult).getDocumentElement();
			YFCNodeList<YFCElement> taxBreakupList = taxResultDocEle.getElementsByTagName("YFSExtnTaxBreakup");
			if (taxBreakupList != null && taxBreakupList.getLength() > 0) {
				// Each breakup is checked twice: against the shipment lines it references for line
				// tax, then, if it references the order header, against the order's header tax.
				for(YFCElement taxBreakupEle: taxBreakupList )
				{
					String taxEle = taxBreakupEle.getAttribute("tax");
					String ref1 = taxBreakupEle.getAttribute("reference1");	
					for(YFCElement shipmentLine: shipmentLines){
						String shpSalesOrdLineKey = "";
						double shpQty = shipmentLine.getDoubleAttribute("Quantity");
						if("0005".equalsIgnoreCase(getShpDetail.getDocumentElement().getAttribute("DocumentType"))){
							shpSalesOrdLineKey = shipmentLine.getAttribute("ChainedFromOrderLineKey");
						}else{
							shpSalesOrdLineKey = shipmentLine.getAttribute("OrderLineKey");
						}
						// reference1 must be present on every breakup, since it is compared
						// directly; a breakup for a line not on this shipment adds nothing.
						if(ref1.equalsIgnoreCase(shpSalesOrdLineKey)){
							NodeList nl = null;
							try {
								// Looks up the order line with this key in the full order details;
								// the key is placed straight into the XPath expression.
								nl = (NodeList) xPath.evaluate("/Order/OrderLines/OrderLine[@OrderLineKey='"
										+ shpSalesOrdLineKey + "']", 
										getOrdDetail.getDocument(), XPathConstants.NODESET);
							} catch (XPathExpressionException e) {
								LOGGER.error(e);
								YFSException yfse = new YFSException();
								yfse.setErrorCode("The nodelist for same OrderLineKey threw Exception");
								yfse.setErrorDescription(e.getMessage());
							}
							if(!YFCCommon.isVoid(nl) && nl.getLength()>0) {
								Element ordLine = (Element)nl.item(0);
								// Expected tax for the shipped part is LineTax × shipped qty ÷
								// OrderedQty. Example: LineTax 5.00, 2 of 5 shipped gives 2.00; a
								// breakup tax of 3.00 with the same chargeName adds 1.00. A
								// breakup tax at or below 2.00 adds nothing.
								double orderedQty = Double.valueOf(ordLine.getAttribute("OrderedQty")).doubleValue();

								NodeList lineTaxes = ordLine.getElementsByTagName("LineTax");

								if(lineTaxes != null && lineTaxes.getLength()>0){
									for(int i=0; i<lineTaxes.getLength();i++){
										Element lineTax = (Element)lineTaxes.item(i);
										double lineTaxInput = Double.valueOf(lineTax.getAttribute("Tax")).doubleValue();

										if(taxBreakupEle.getAttribute("chargeName").equalsIgnoreCase(lineTax.getAttribute("ChargeName")) && 
												Double.valueOf(taxEle).doubleValue()> (lineTaxInput*shpQty)/orderedQty){
											discountTax= discountTax + (Double.valueOf(taxEle).doubleValue()-(lineTaxInput*shpQty)/orderedQty);
											LOGGER.debug("TWCCTaxUtil::createDiscountForInvoice:: discountTax 1 "+ discountTax + "OrderLineKey : " + shpSalesOrdLineKey);
										}
									}
								}
							}
						}
					}
					LOGGER.debug("OMS -110 STARTS- Fix for Excess Header Tax at invoice");
					String enterpriseCode = getOrdDetail.getDocumentElement()
							.getAttribute("EnterpriseCode");
					// Rebuilt for every breakup by calling getOrderInvoiceDetails on each earlier
					// invoice until one with a HeaderCharge is found.
					String isHeaderChargeInvoiced = "N";
					if(orderInvoiceList != null && orderInvoiceList.getLength()>0 ){
						for (YFCElement orderInvoiceEle : orderInvoiceList) {
							String orderInvoiceKey = orderInvoiceEle.getAttribute("OrderInvoiceKey");
							YFCDocument inDoc = YFCDocument.createDocument("GetOrderInvoiceDetails");
							inDoc.getDocumentElement().setAttribute("InvoiceKey", orderInvoiceKey);
							inDoc.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
							YFCDocument getInvoiceDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getOrderInvoiceDetails", inDoc.getDocument()));
							LOGGER.debug("TWCCTaxUtil::createDiscountForInvoice:getInvoiceDetails "+ getInvoiceDetails.toString());

							YFCElement getInvoiceDetailElement = getInvoiceDetails.getDocumentElement();
							YFCNodeList<YFCElement> invoiceHeaderChargeList = getInvoiceDetailElement.getElementsByTagName("HeaderCharge");
							if(invoiceHeaderChargeList!=null && invoiceHeaderChargeList.getLength()>0){
								isHeaderChargeInvoiced = "Y";
								break;
							}
						}

					}
					// Header tax counts only when the breakup references the order header and no
					// earlier invoice has billed a header charge. Example: HeaderTax SHIPPING_TAX
					// 0.60 and breakup tax 0.75 with the same chargeName add 0.15.
					if(ref1.equalsIgnoreCase(strOHK) && ( orderInvoiceList == null ||orderInvoiceList.getLength()==0 || (orderInvoiceList!=null && isHeaderChargeInvoiced!=null && "N".equalsIgnoreCase(isHeaderChargeInvoiced)))){
						YFCNodeList<YFCElement> headerTaxes = getOrdDetail.getElementsByTagName("HeaderTax");
						if(headerTaxes != null && headerTaxes.getLength() > 0){
							for (YFCElement headerTax : headerTaxes) {
								double headerTaxInput = Double.valueOf(headerTax.getAttribute("Tax")).doubleValue();
								if(taxBreakupEle.getAttribute("chargeName").equalsIgnoreCase(headerTax.getAttribute("ChargeName")) && 
										Double.valueOf(taxEle).doubleValue()> headerTaxInput){
									discountTax = discountTax + (Double.valueOf(taxEle).doubleValue()- headerTaxInput);
									LOGGER.debug("TWCCTaxUtil::createDiscountForInvoice:: discountTax 2 "+ discountTax + "OrderHeaderKey : " + strOHK);
								}
							}
						}
					}
				}
			}
		}

		// A positive sum up to 0.01 becomes exactly 0.01; e.g. 0.004 becomes 0.01, while 0.013 and
		// 0 stay as they are.
		if(discountTax > 0.0 && discountTax <= 0.01){
			LOGGER.debug("TWCCTaxUtil::createDiscountForInvoice::Rounding up the tax to 2 decimal places");
			discountTax = 0.01;
		}
		LOGGER.debug("TWCCTaxUtil::createDiscountForInvoice:: discountTax 3 "+ discountTax + "OrderHeaderKey : " + strOHK);
		// isExcessTax is always set to Y, even when the stored excess is 0.
		env.setTxnObject("isExcessTax", "Y");
		env.setTxnObject("Excess Tax", discountTax);
	}	

	/**
	 * Output with zero tax and percentage and a new, empty breakup list.
	 */
	public static YFSExtnTaxCalculationOutStruct createZeroTaxOutput() {
		YFSExtnTaxCalculationOutStruct output = new YFSExtnTaxCalculationOutStruct();

		output.tax = 0.00;

		output.taxPercentage = 0.00;

		List<YFSExtnTaxBreakup> colTaxOut = new ArrayList();

		output.colTax = colTaxOut;
		return output;
	}


	/**
	 * Builds LineDetails for a return invoice from ReturnInvoiceQtyMap, which maps order line keys
	 * to quantity strings. Only lines in the map are sent, each prorated by mapped quantity over
	 * OrderedQty. The method also sends LineTaxList entries and RefundTax values, then empties the
	 * map.
	 */
	private static void createLineDetailsTagForReturnInvoice(YFSEnvironment env,YFCElement ordInvoiceElement,YFCElement getOrdDocElement,double currentQty){

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::createLineDetailsTag : ordInvoiceElement: "+ordInvoiceElement);
			LOGGER.debug("TWCCTaxUtil::createLineDetailsTag : getOrdDocElement: "+getOrdDocElement);
		}

		YFCNodeList<YFCElement> orderLines = getOrdDocElement.getElementsByTagName("OrderLine");
		YFCElement lineDetailsEle = ordInvoiceElement.createChild("LineDetails");


		if(orderLines!=null && orderLines.getLength()>0){
			boolean isDummyShipmentElementNeeded = false;
			LOGGER.debug("TWCCTaxUtil::createLineDetailsTag : getting the hash map for line quantity");
			// ReturnInvoiceQtyMap must be on the environment, since its size is read at once;
			// TotalNumberOfRecords is the map's size, not the number of lines matched.
			HashMap<String,String> lineQtyMap = (HashMap<String, String>) env.getTxnObject("ReturnInvoiceQtyMap");

			lineDetailsEle.setAttribute("TotalNumberOfRecords", lineQtyMap.size());

			for(YFCElement orderLine: orderLines){

				String strOLK = orderLine.getAttribute("OrderLineKey");

				if(lineQtyMap != null && lineQtyMap.containsKey(strOLK)){

					String lineTotal = orderLine.getChildElement("LinePriceInfo").getAttribute("LineTotal");
					String orderedQty = orderLine.getAttribute("OrderedQty");

					YFCElement lineDetailEle = lineDetailsEle.createChild("LineDetail");
					YFCElement getItemEle = orderLine.getChildElement("Item");
					lineDetailEle.setAttribute("ItemID", getItemEle.getAttribute("ItemID"));

					lineDetailEle.setAttribute("OrderLineKey", orderLine.getAttribute("OrderLineKey"));
					lineDetailEle.setAttribute("PrimeLineNo", orderLine.getAttribute("PrimeLineNo"));
					lineDetailEle.setAttribute("ProductClass", getItemEle.getAttribute("ProductClass"));
					lineDetailEle.setAttribute("SubLineNo", orderLine.getAttribute("SubLineNo"));
					lineDetailEle.setAttribute("UnitOfMeasure", getItemEle.getAttribute("UnitOfMeasure"));
					lineDetailEle.setAttribute("UnitPrice",orderLine.getChildElement("LinePriceInfo").getAttribute("UnitPrice"));
					lineDetailEle.setAttribute("TaxProductCode", getItemEle.getAttribute("TaxProductCode"));


					double newCurrentQty = 0.0;
					String strNewCurrentQty = lineQtyMap.get(strOLK);

					newCurrentQty = Double.parseDouble(strNewCurrentQty);

					// The currentQty parameter is replaced by each line's mapped quantity, so the
					// value passed in by callTaxService is not used for the lines.
					currentQty = newCurrentQty;
					lineDetailEle.setAttribute("ShippedQty",currentQty);


					YFCElement lineOverallTotals = orderLine.getChildElement("LineOverallTotals");
					if(lineOverallTotals != null ){
						lineDetailEle.setAttribute("Discount", (lineOverallTotals.getDoubleAttribute("Discount") * currentQty/Double.parseDouble(orderedQty)));
					}
					// Example: LineTotal 60, OrderedQty 3, mapped quantity 1 send LineTotal 20;
					// Discount and every charge are scaled by the same one-third.
					lineDetailEle.setAttribute("LineTotal", Double.parseDouble(lineTotal)* currentQty/Double.parseDouble(orderedQty));

					YFCElement lineChargeList = lineDetailEle.createChild("LineChargeList");
					YFCNodeList<YFCElement> lineCharges = orderLine.getElementsByTagName("LineCharge");
					if(lineCharges!=null && lineCharges.getLength()>0){
						lineChargeList.setAttribute("TotalNumberOfRecords", lineCharges.getLength());
						for(YFCElement lineCharge : lineCharges){
							YFCElement lineChargeEle = lineChargeList.createChild("LineCharge");
							double chargeAmt = lineCharge.getDoubleAttribute("ChargeAmount");
							lineChargeEle.setAttribute("ChargeAmount", chargeAmt*currentQty/Double.parseDouble(orderedQty));
							lineChargeEle.setAttribute("ChargeCategory", lineCharge.getAttribute("ChargeCategory"));
							lineChargeEle.setAttribute("ChargeName", lineCharge.getAttribute("ChargeName"));
							lineChargeEle.setAttribute("ChargePerUnit", lineCharge.getAttribute("ChargePerUnit"));
							lineChargeEle.setAttribute("IsBillable", lineCharge.getAttribute("IsBillable"));
							lineChargeEle.setAttribute("IsDiscount", lineCharge.getAttribute("IsDiscount"));
							lineChargeEle.setAttribute("LineKey", strOLK);

							// A FREIGHT_SURCHARGE charge also gets RefundTax from the line's
							// FREIGHT_TAX, scaled by the same ratio.
							if("FREIGHT_SURCHARGE".equalsIgnoreCase(lineCharge.getAttribute("ChargeName"))){
								YFCNodeList<YFCElement> lineTaxes = orderLine.getElementsByTagName("LineTax");

								for(YFCElement lineTax:lineTaxes){
									if("FREIGHT_TAX".equalsIgnoreCase(lineTax.getAttribute("ChargeName"))){
										lineChargeEle.setAttribute("RefundTax",lineTax.getDoubleAttribute("Tax")*currentQty/Double.parseDouble(orderedQty));
									}
								}
							}
						}
					}

					YFCElement lineTaxList = lineDetailEle.createChild("LineTaxList");
					double refundTax = 0.0;
					YFCNodeList<YFCElement> lineTaxes = orderLine.getElementsByTagName("LineTax");

					if(lineTaxes!=null && lineTaxes.getLength()>0){
						lineTaxList.setAttribute("TotalNumberOfRecords", lineTaxes.getLength());
						for(YFCElement lineTax: lineTaxes){
							YFCElement lineTaxEle = lineTaxList.createChild("LineTax");
							lineTaxEle.setAttribute("ChargeCategory", lineTax.getAttribute("ChargeCategory"));
							lineTaxEle.setAttribute("ChargeName", lineTax.getAttribute("ChargeName"));
							lineTaxEle.setAttribute("TaxName", lineTax.getAttribute("TaxName"));
							// Each tax is prorated; e.g. Tax 4.80 with 1 of 3 returned sends 1.60.
							// Only SALES_TAX entries add to the line's RefundTax.
							double tax = (lineTax.getDoubleAttribute("Tax") * currentQty/Double.parseDouble(orderedQty));
							lineTaxEle.setAttribute("Tax", tax);

							if("SALES_TAX".equalsIgnoreCase(lineTax.getAttribute("ChargeName"))){
								refundTax += tax;
							}
							lineTaxEle.setAttribute("LineKey", strOLK);

						}
					}
					lineDetailEle.setAttribute("RefundTax", refundTax);
				}

			}
			// Emptying the map changes the object held on the environment, so a later return
			// invoice in the same transaction finds no quantities unless the map is filled again.
			lineQtyMap.clear();


			if(isDummyShipmentElementNeeded){
				YFCElement shipmentEleDummy = ordInvoiceElement.createChild("Shipment");
				YFCElement toAddressShip = shipmentEleDummy.createChild("ToAddress");
				toAddressShip.setAttributes(getOrdDocElement.getChildElement("PersonInfoShipTo").getAttributes());
			}
		}

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::createLineDetailsTag : lineDetailsEle: "+lineDetailsEle);
		}

	}




	/**
	 * Sets the order date of the invoice to the date of the sales order the return was derived from.
	 */
	private static void changeOrderDate(YFSEnvironment env,YFCElement ordInvoiceElement,YFCElement getOrdDocElement){

		LOGGER.debug("TWCCTaxUtil::changeOrderDate::ordInvoiceElement: "+ordInvoiceElement);		
		LOGGER.debug("TWCCTaxUtil::changeOrderDate::getOrdDocElement: "+getOrdDocElement);

		// Reads DerivedFromOrderHeaderKey from the first line of the return order, loads that
		// sales order's OrderDate, and writes it onto OrderInvoice/Order. If any step finds
		// nothing, the return order's own date from createOrderTag stays.
		String salesOHK = "";
		String salesOrderDate  = "";
		YFCElement ordDocElement = null;

		if(getOrdDocElement != null){
			String returnOHK = getOrdDocElement.getAttribute("OrderHeaderKey");

			YFCDocument getRetOrderInput = YFCDocument.createDocument("Order");
			YFCElement getRetOrderInputEle = getRetOrderInput.getDocumentElement();
			getRetOrderInputEle.setAttribute("OrderHeaderKey", returnOHK);

			// The template limits the output to order lines with DerivedFromOrderHeaderKey, which
			// is all this method reads from the return order.
			YFCDocument getOrderDateTemp = YFCDocument.createDocument("Order");
			YFCElement getOrderDateOrdEle = getOrderDateTemp.getDocumentElement();
			YFCElement getOrderDateOrdLinesEle = getOrderDateOrdEle.createChild("OrderLines");
			YFCElement getOrderDateOrdLineEle = getOrderDateOrdLinesEle.createChild("OrderLine");
			getOrderDateOrdLineEle.setAttribute("DerivedFromOrderHeaderKey", "");	

			Document getOrderDetailsOutput = CommonUtil.invokeAPI(env,getOrderDateTemp.getDocument(), "getOrderDetails", getRetOrderInput.getDocument());

			if(getOrderDetailsOutput != null){
				YFCDocument getOrderDetailsOutputDoc = YFCDocument.getDocumentFor(getOrderDetailsOutput);
				ordDocElement = getOrderDetailsOutputDoc.getDocumentElement();
			}
		}

		LOGGER.debug("TWCCTaxUtil::changeOrderDate::ordDocElement: "+ordDocElement);
		if(ordDocElement!=null){

			YFCElement orderLinesElement = ordDocElement.getChildElement("OrderLines");
			if(orderLinesElement != null){
				YFCElement orderLineElement = orderLinesElement.getChildElement("OrderLine");

				if(orderLineElement != null){
					salesOHK = orderLineElement.getAttribute("DerivedFromOrderHeaderKey");

					// Only a non-empty sales order key leads to the second getOrderDetails call,
					// with a template asking just for OrderNo, key and OrderDate.
					if(salesOHK != null && !"".equalsIgnoreCase(salesOHK)){
						YFCDocument getSODetailsTemplate = YFCDocument.createDocument("Order");	
						YFCElement getSODetailsTemplateOrderEle = getSODetailsTemplate.getDocumentElement();
						getSODetailsTemplateOrderEle.setAttribute("OrderNo", "");
						getSODetailsTemplateOrderEle.setAttribute("OrderHeaderKey", "");
						getSODetailsTemplateOrderEle.setAttribute("OrderDate", "");

						YFCDocument getSODetailsInput = YFCDocument.createDocument("Order");
						YFCElement getSODetailsInputOrderEle = getSODetailsInput.getDocumentElement();
						getSODetailsInputOrderEle.setAttribute("OrderHeaderKey", salesOHK);

						YFCDocument salesOrderDetailsOutput = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,getSODetailsTemplate.getDocument(), "getOrderDetails", getSODetailsInput.getDocument()));

						if(salesOrderDetailsOutput != null){
							YFCElement salesOrderDetailsOutputOrderEle = salesOrderDetailsOutput.getDocumentElement();
							salesOrderDate = salesOrderDetailsOutputOrderEle.getAttribute("OrderDate");

							if(ordInvoiceElement != null){
								YFCElement ordInvoiceOrderElement = ordInvoiceElement.getChildElement("Order");

								if(ordInvoiceOrderElement != null){
									ordInvoiceOrderElement.setAttribute("OrderDate",salesOrderDate);
								}
							}
						}
					}
				}
			}	
		}
	}

	/**
	 * Adds a Shipment element with the order's ship-to address as ToAddress when the invoice has none.
	 */
	private static void createShipmentTagReturnInvoice(YFSEnvironment env,YFCElement ordInvoiceElement,YFCElement getOrdDocElement) {
		LOGGER.debug("TWCCTaxUtil::createShipmentTagReturnInvoice::ordInvoiceElement: "+ordInvoiceElement);		
		LOGGER.debug("TWCCTaxUtil::createShipmentTagReturnInvoice::getOrdDocElement: "+getOrdDocElement);

		// An existing Shipment element is left alone; only when there is none and the order has a
		// ship-to is one built.
		YFCElement ordInvoiceShipmentEle = ordInvoiceElement.getChildElement("Shipment");

		if((YFCObject.isVoid(ordInvoiceShipmentEle) || YFCObject.isNull(ordInvoiceShipmentEle)) && getOrdDocElement != null){

			YFCElement ordPersonInfoShipToEle = getOrdDocElement.getChildElement("PersonInfoShipTo");
			if(ordPersonInfoShipToEle != null){

				ordInvoiceShipmentEle = ordInvoiceElement.createChild("Shipment");
				// The ship-to copy is placed under the new Shipment and renamed ToAddress, the
				// name the other branches use for the destination.
				YFCNode tempNode = ordInvoiceShipmentEle.importNode(ordPersonInfoShipToEle);
				ordInvoiceShipmentEle.appendChild(tempNode);
				YFCElement shipmentEle = ordInvoiceShipmentEle.getChildElement("PersonInfoShipTo");
				ordInvoiceShipmentEle.renameChildElement(shipmentEle, "ToAddress");
			}
		}
	}


	/**
	 * Calculates tax for a customer appeasement on the order. The request is sent as
	 * document type 0001 for a debit memo and 0003 otherwise.
	 * @return taxResult
	 */
	public static synchronized Document callTaxServiceForCustAppsmnt(YFSEnvironment env,String strOHK, boolean bForInvoice, String orderLineKey){

		// Reset at the start so a value from an earlier call does not choose this request's
		// document type; the method is synchronized on the class while the builders below write
		// the field.
		strIsDebitMemo = "";
		YFCDocument inputDoc = YFCDocument.createDocument("Order");
		inputDoc.getDocumentElement().setAttribute("OrderHeaderKey",strOHK);

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::callTaxServiceForCustAppsmnt::inputDoc: "+ inputDoc);
			LOGGER.debug("TWCCTaxUtil::callTaxServiceForCustAppsmnt::bForInvoice: " + bForInvoice );
			LOGGER.debug("TWCCTaxUtil::callTaxServiceForCustAppsmnt::orderHeaderKey: "+ strOHK);
			LOGGER.debug("TWCCTaxUtil::callTaxServiceForCustAppsmnt::orderLineKey: "+ orderLineKey);
		}

		LOGGER.debug("TWCCTaxUtil::callTaxServiceForCustAppsmnt::inside calltax service for CUST APPEASEMENT method");
		Document docGetOrdDetails = CommonUtil.invokeAPI(env, "getOrderDetails", inputDoc.getDocument());
		YFCDocument getOrdDetails = YFCDocument.getDocumentFor(docGetOrdDetails); 

		LOGGER.debug("TWCCTaxUtil::callTaxServiceForCustAppsmnt:: getOrdDetails: "+ getOrdDetails.toString());
		YFCElement getOrdDocElement = getOrdDetails.getDocumentElement(); 

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::callTaxService::getOrdDocElement: "+getOrdDocElement);
		}

		YFCDocument headerTaxInput = YFCDocument.createDocument("YFSRecalculateHeaderTaxUEInput");
		YFCElement eMemoElement = headerTaxInput.getDocumentElement().createChild("eMemo");
		YFCElement ordInvoiceElement = eMemoElement.createChild("OrderInvoice");

		ordInvoiceElement.setAttribute("EnterpriseCode", getOrdDocElement.getAttribute("EnterpriseCode"));
		ordInvoiceElement.setAttribute("OrderNo", getOrdDocElement.getAttribute("OrderNo"));
		// DocumentType starts as 0003 for every appeasement and is changed only after the header
		// builder runs; OtherCharges and DateInvoiced are not sent on this path.
		ordInvoiceElement.setAttribute("DocumentType","0003");
		ordInvoiceElement.setAttribute("ShipNode", getOrdDocElement.getAttribute("ShipNode"));


		if(bForInvoice){
			LOGGER.debug("TWCCTaxUtil::callTaxServiceForCustAppsmnt:: inside IF-CONDITION CHECKING bForInvoice: "+bForInvoice);
			LOGGER.debug("TWCCTaxUtil::callTaxServiceForCustAppsmnt:: setting the bFor Invoice flag to yes in orderInvoice element");
			ordInvoiceElement.setAttribute("bForInvoice", "Y");
		}

		LOGGER.debug("TWCCTaxUtil::callTaxServiceForCustAppsmnt:: calling createOrderTag method");
		createOrderTag(ordInvoiceElement, getOrdDocElement, env);
		// Appeasement lines carry amounts taken from the line charges rather than prices; this
		// call may set strIsDebitMemo and several environment flags.
		createLineDetailsTagForCustAppsmnt(ordInvoiceElement,getOrdDocElement,env);

		YFCNodeList<YFCElement> orderInvoiceList = null;

		if(bForInvoice){
			YFCDocument getOrdInvoiceListDoc = YFCDocument.createDocument("OrderInvoice");
			getOrdInvoiceListDoc.getDocumentElement().setAttribute("OrderHeaderKey",strOHK);
			Document invoiceListOutputDoc = CommonUtil.invokeAPI(env, "getOrderInvoiceList", getOrdInvoiceListDoc.getDocument());
			if (invoiceListOutputDoc != null){
				orderInvoiceList = YFCDocument.getDocumentFor(invoiceListOutputDoc).getElementsByTagName("OrderInvoice");
			}
		}	

		// Unlike callTaxService, the invoice list here is stored on the environment but
		// IsShippingChargeInvoiced is not updated.
		if(orderInvoiceList!=null && orderInvoiceList.getLength()>0){
			env.setTxnObject("OrderInvoiceList", orderInvoiceList);
		}
		// Runs after the line builder, so where both write strIsDebitMemo the header builder's
		// last write decides the document type.
		createHeaderChargeListTagForCustAppsmnt(ordInvoiceElement,getOrdDocElement, bForInvoice, env);

		// Y sends 0001 and N sends 0003; an empty value, when no charge set the flag, leaves the
		// earlier 0003.
		if("Y".equalsIgnoreCase(strIsDebitMemo)){
			ordInvoiceElement.setAttribute("DocumentType", "0001");
		}
		else if("N".equalsIgnoreCase(strIsDebitMemo)){
			ordInvoiceElement.setAttribute("DocumentType", "0003");
		}

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::callTaxService::headerTaxInput: "+headerTaxInput);
		}

		Document taxResult = null;
		String description = null;
		String exceptionType = null;

		try {


			LOGGER.debug("TWCCTaxUtil::callTaxServiceForCustAppsmnt:: HEADERTAXINPUT befor weB service call : "+headerTaxInput.toString());
			taxResult = CommonUtil.invokeService(env, "TWCCGetTaxesWebService", headerTaxInput.getDocument());

			LOGGER.debug("TWCCTaxUtil::callTaxServiceForCustAppsmnt:: tax result after webservice call: "+YFCDocument.getDocumentFor(taxResult));

			// Only the SOAPFault root is checked on this path; there is no chargeName check, and
			// fault details are not copied onto the environment.
			if (taxResult != null) {
				Element taxResultDocEle = taxResult.getDocumentElement();
				String taxResultDocEleName = taxResultDocEle.getNodeName();
				if (taxResultDocEleName != null && "SOAPFault".equalsIgnoreCase(taxResultDocEleName)) {
					exceptionType = taxResultDocEle.getAttribute("SOAPFaultCode");
					description = taxResultDocEle.getAttribute("SOAPFaultString");
					throw new YFSUserExitException();
				}
			}
		}catch(Exception e){
			if (description == null || description.isEmpty()) {
				description = alertDescriptionTaxServiceDown;
			}
			if (exceptionType == null|| exceptionType.isEmpty()) {
				exceptionType = alertExceptionType;
			}
			Document inputCreateException = TWCCCommonUtil.createException(exceptionType,description,"TWCCGetTaxesWebService", "", taxFailureAlertQueue, strOHK);
			if(inputCreateException != null){
				YFCDocument inputCreateExceptionDoc = YFCDocument.getDocumentFor(inputCreateException);
				if(inputCreateExceptionDoc != null){
					YFCElement inputCreateExceptionEle = inputCreateExceptionDoc.getDocumentElement();
					if(inputCreateExceptionEle != null){
						String alertOHK = "";
						String alertOrderNo = "";
						if(strOHK != null && !YFCCommon.isVoid(strOHK)){
							alertOHK = strOHK;
						}
						if(getOrdDocElement != null){
							alertOrderNo = getOrdDocElement.getAttribute("OrderNo");
						}
						inputCreateExceptionEle.setAttribute("OrderHeaderKey", alertOHK);
						inputCreateExceptionEle.setAttribute("OrderNo", alertOrderNo);
					}
				}
			}
			CommonUtil.invokeService(env, "TWCCTaxFailureAlertService", inputCreateException);
			YFSException yfse = new YFSException();
			yfse.setErrorCode(exceptionType);
			yfse.setErrorDescription(description);
			throw yfse;
		}

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::callTaxServiceForCustAppsmnt::taxResult: "+ taxResult);
		}

		// The excess-tax step is the same as in callTaxService and needs a ShipmentKey on the
		// environment.
		if(bForInvoice && env.getTxnObject("ShipmentKey")!=null){
			createDiscountForInvoice(env, getOrdDetails,taxResult,orderInvoiceList);
		}

		return taxResult;
	}



	/**
	 * Sends one LineDetail per qualifying line with quantity 1, no discount, and LineTotal and
	 * UnitPrice equal to an amount taken from its charges. A line qualifies when its InvoicedQty
	 * is above zero and its MaxLineStatus is one of the listed 3700 values, or the order is
	 * flagged draft. InvoicedQty and MaxLineStatus are read only when DraftOrderFlag is N, and
	 * that attribute must be present.
	 */
	public static synchronized void createLineDetailsTagForCustAppsmnt(YFCElement ordInvoiceElement,YFCElement getOrdDocElement,YFSEnvironment env){

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::createLineDetailsTagForCustAppsmnt:: ordInvoiceElement: "+ordInvoiceElement);
			LOGGER.debug("TWCCTaxUtil::createLineDetailsTagForCustAppsmnt:: getOrdDocElement: "+getOrdDocElement);
		}

		LOGGER.debug("TWCCTaxUtil::createLineDetailsTagForCustAppsmnt:: INSIDE CREATELINEDETAILSTAG FOR CUSTOMER APPEASEMENT");


		YFCNodeList<YFCElement> orderLines = getOrdDocElement.getElementsByTagName("OrderLine");
		YFCElement lineDetailsEle = ordInvoiceElement.createChild("LineDetails");

		String draftOrderFlag = getOrdDocElement.getAttribute("DraftOrderFlag");
		LOGGER.debug("TWCCTaxUtil::createLineDetailsTagForCustAppsmnt:: draftOrderFlag : "+draftOrderFlag);

		boolean isDummyShipmentElementNeeded = false;
		lineDetailsEle.setAttribute("TotalNumberOfRecords", orderLines.getLength());
		String maxLineStatus = "";
		Double dInvQty = 0.0;

		LOGGER.debug("TWCCTaxUtil::createLineDetailsTagForCustAppsmnt::Added for CR: OMS-66 Discrepancy in Avalara and Sterling Transaction");

		for(YFCElement orderLine: orderLines){
			// Both values are reset for every line so a status or quantity from the previous line
			// cannot make this one qualify.
			maxLineStatus = "";
			dInvQty = 0.0;
			if(draftOrderFlag.equalsIgnoreCase("N")){
				maxLineStatus = orderLine.getAttribute("MaxLineStatus");
				dInvQty = orderLine.getDoubleAttribute("InvoicedQty", 0.00);
				LOGGER.debug("TWCCTaxUtil::createLineDetailsTagForCustAppsmnt:: MaxLineStatus: "+maxLineStatus);
			}

			if((orderLines!=null && orderLines.getLength()>0 && dInvQty > 0.0) && (maxLineStatus.equalsIgnoreCase("3700") || maxLineStatus.equalsIgnoreCase("3700.01") ||
					maxLineStatus.equalsIgnoreCase("3700.02") || maxLineStatus.equalsIgnoreCase("3700.1") ||
					maxLineStatus.equalsIgnoreCase("3700.2") || draftOrderFlag.equalsIgnoreCase("Y"))){

				double chargeAmount = 0.0;

				YFCNodeList<YFCElement> lineCharges = orderLine.getElementsByTagName("LineCharge");

				if(lineCharges!=null && lineCharges.getLength()>0){

					for(YFCElement lineCharge : lineCharges){
						orderLine.getElementsByTagName("LineRemainingTotals");

						// A positive RemainingChargeAmount is added to the line amount; e.g. 5 and
						// 3 give 8. A DISCOUNT charge marks a credit memo (flag N), a CHARGE named
						// UNRETURNED_MERCH a debit memo (flag Y).
						if(lineCharge.getAttribute("RemainingChargeAmount") != null && (lineCharge.getDoubleAttribute("RemainingChargeAmount") >0)){
							chargeAmount += lineCharge.getDoubleAttribute("RemainingChargeAmount");

							if("DISCOUNT".equalsIgnoreCase(lineCharge.getAttribute("ChargeCategory"))){
								//flagging a credit memo and setting the doc type of return order
								env.setTxnObject("isCreditMemo", "Y");
								strIsDebitMemo = "N";
							} else if("CHARGE".equalsIgnoreCase(lineCharge.getAttribute("ChargeCategory")) 
									&& "UNRETURNED_MERCH".equalsIgnoreCase(lineCharge.getAttribute("ChargeName"))){
								//setting the Debit memo and document type of order as sales order
								env.setTxnObject("strIsDebitMemo", "Y");
								strIsDebitMemo = "Y";
							}
						}else if(("DISCOUNT".equalsIgnoreCase(lineCharge.getAttribute("ChargeCategory"))) && (lineCharge.getDoubleAttribute("InvoicedChargeAmount") > lineCharge.getDoubleAttribute("ChargeAmount"))){
							chargeAmount = (lineCharge.getDoubleAttribute("InvoicedChargeAmount") - lineCharge.getDoubleAttribute("ChargeAmount"));
							env.setTxnObject("strIsDebitMemo", "Y");
							strIsDebitMemo = "Y";
						}
						// Every CHARGE with a positive invoiced amount then replaces the total
						// with the gap. Invoiced 20 and amount 15 give 5 with flag N and
						// UnRetMerchDebitMemo=Y, which later makes createTaxOutput negate tax.
						// Invoiced 15 and amount 20 give 5 with flag Y.
						if("CHARGE".equalsIgnoreCase(lineCharge.getAttribute("ChargeCategory"))){
							if((lineCharge.getAttribute("InvoicedChargeAmount") != null) && (lineCharge.getDoubleAttribute("InvoicedChargeAmount") > 0)){
								if((lineCharge.getDoubleAttribute("InvoicedChargeAmount") > lineCharge.getDoubleAttribute("ChargeAmount"))){
									chargeAmount = (lineCharge.getDoubleAttribute("InvoicedChargeAmount") - lineCharge.getDoubleAttribute("ChargeAmount"));
									strIsDebitMemo = "N";
									env.setTxnObject("UnRetMerchDebitMemo", "Y");
								}else if((lineCharge.getDoubleAttribute("InvoicedChargeAmount") < lineCharge.getDoubleAttribute("ChargeAmount"))){
									chargeAmount = (lineCharge.getDoubleAttribute("ChargeAmount") - lineCharge.getDoubleAttribute("InvoicedChargeAmount"));
									strIsDebitMemo = "Y";
								}
							}
						}
					}
				}

				YFCElement lineDetailEle = lineDetailsEle.createChild("LineDetail");

				YFCElement getItemEle = orderLine.getChildElement("Item");
				lineDetailEle.setAttribute("ItemID", getItemEle.getAttribute("ItemID"));
				lineDetailEle.setAttribute("LineTotal", chargeAmount);

				lineDetailEle.setAttribute("OrderLineKey", orderLine.getAttribute("OrderLineKey"));
				lineDetailEle.setAttribute("PrimeLineNo", orderLine.getAttribute("PrimeLineNo"));
				lineDetailEle.setAttribute("ProductClass", getItemEle.getAttribute("ProductClass"));
				lineDetailEle.setAttribute("SubLineNo", orderLine.getAttribute("SubLineNo"));
				lineDetailEle.setAttribute("UnitOfMeasure", getItemEle.getAttribute("UnitOfMeasure"));
				lineDetailEle.setAttribute("UnitPrice", chargeAmount);
				lineDetailEle.setAttribute("TaxProductCode", getItemEle.getAttribute("TaxProductCode"));
				// ShippedQty is fixed at 1 so the tax service sees the whole amount in UnitPrice
				// as a single unit.
				lineDetailEle.setAttribute("ShippedQty", "1");
				lineDetailEle.setAttribute("Discount","0");

				// Each qualifying line sets the flag, but only one dummy Shipment is added after
				// the loop; the order must have PersonInfoShipTo then.
				isDummyShipmentElementNeeded = true;						
			}

		}
		if(isDummyShipmentElementNeeded){
			YFCElement shipmentEleDummy = ordInvoiceElement.createChild("Shipment");
			YFCElement toAddressShip = shipmentEleDummy.createChild("ToAddress");
			toAddressShip.setAttributes(getOrdDocElement.getChildElement("PersonInfoShipTo").getAttributes());
		}

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::createLineDetailsTagForCustAppsmnt:: lineDetailsEle: "+lineDetailsEle);
		}

	}





	/**
	 * Same reference1 filtering as createTaxOutput, but without the environment: tax, each
	 * breakup's tax and its invoicedTax are always negated, e.g. 4.20 becomes -4.2. taxPercentage
	 * keeps its sign.
	 */
	public static YFSExtnTaxCalculationOutStruct createTaxOutputForCustAppsmnt(Document taxResult, String orderLineKey,String strOHK) {

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::createTaxOutputForCustAppsmnt : taxResult: "+taxResult);
			LOGGER.debug("TWCCTaxUtil::createTaxOutputForCustAppsmnt : orderLineKey: "+orderLineKey);
			LOGGER.debug("TWCCTaxUtil::createTaxOutputForCustAppsmnt : strOHK: "+strOHK);
		}

		YFSExtnTaxCalculationOutStruct output = new YFSExtnTaxCalculationOutStruct();
		List<YFSExtnTaxBreakup> colTax = new ArrayList<YFSExtnTaxBreakup>();

		if(taxResult!=null){

			if (LOGGER.isDebugEnabled()){
				LOGGER.debug("TWCCTaxUtil::createTaxOutputForCustAppsmnt : taxResult: "+YFCDocument.getDocumentFor(taxResult));
			}

			YFCElement taxResultDocEle = YFCDocument.getDocumentFor(taxResult).getDocumentElement();

			String tax = taxResultDocEle.getAttribute("tax");
			if (tax != null) {
				output.tax = -NumberUtils.createDouble(tax);
			}

			String taxPercentage = taxResultDocEle.getAttribute("taxPercentage");
			if (taxPercentage != null) {
				output.taxPercentage = NumberUtils.createDouble(taxPercentage);
			}

			YFCNodeList<YFCElement> taxBreakupList = taxResultDocEle.getElementsByTagName("YFSExtnTaxBreakup");

			if(taxBreakupList!=null && taxBreakupList.getLength() > 0 ){

				for (YFCElement taxBreakupEle : taxBreakupList) {
					String ref1 = taxBreakupEle.getAttribute("reference1");

					if(((orderLineKey == null) && (ref1 != null) && (strOHK.equalsIgnoreCase(ref1)))||((orderLineKey!=null) && (ref1!=null) && (orderLineKey.equalsIgnoreCase(ref1)))){

						YFSExtnTaxBreakup taxBreakup = new YFSExtnTaxBreakup();
						taxBreakup.chargeCategory = taxBreakupEle.getAttribute("chargeCategory");
						taxBreakup.chargeName = taxBreakupEle.getAttribute("chargeName");
						taxBreakup.reference1 = ref1;
						taxBreakup.reference2 = taxBreakupEle.getAttribute("reference2");
						taxBreakup.reference3 = taxBreakupEle.getAttribute("reference3");
						taxBreakup.taxableFlag = taxBreakupEle.getAttribute("taxableFlag");
						taxBreakup.taxName = taxBreakupEle.getAttribute("taxName");

						String taxPercentageEle = taxBreakupEle.getAttribute("taxPercentage");
						if (taxPercentageEle != null) {
							taxBreakup.taxPercentage = NumberUtils.createDouble(taxPercentageEle);
						}

						String taxEle = taxBreakupEle.getAttribute("tax");
						if (taxEle != null) {
							taxBreakup.tax = -NumberUtils.createDouble(taxEle);
						}

						String invoicedTaxEle = taxBreakupEle.getAttribute("invoicedTax");
						if (invoicedTaxEle != null) {
							taxBreakup.invoicedTax = -NumberUtils.createDouble(invoicedTaxEle);
						}

						YFCDocument extnFieldsDoc = YFCDocument.createDocument("eleExtendedFields");
						taxBreakup.eleExtendedFields = extnFieldsDoc.getDocument();
						colTax.add(taxBreakup);
					}
				}
			}

			if (LOGGER.isDebugEnabled()){
				LOGGER.debug("TWCCTaxUtil::createTaxOutputForCustAppsmnt : colTax: " + colTax);
			}
		}
		output.colTax = colTax;
		return output;	
	}


	/**
	 * Collapses all header charges into one synthetic HeaderCharge named and categorised SHIPPING,
	 * with TotalNumberOfRecords fixed at 1. Its amount comes from remaining amounts and
	 * invoiced-versus-current gaps, and the method sets strIsDebitMemo and several environment
	 * flags on the way.
	 */
	private static void createHeaderChargeListTagForCustAppsmnt(YFCElement ordInvoiceElement,	YFCElement getOrdDocElement,boolean bForInvoice, YFSEnvironment env) {

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::createHeaderChargeListTagForCustAppsmnt : ordInvoiceElement: "+ordInvoiceElement);
			LOGGER.debug("TWCCTaxUtil::createHeaderChargeListTagForCustAppsmnt : getOrdDocElement: "+getOrdDocElement);
		}

		YFCNodeList<YFCElement> getHeaderCharges = getOrdDocElement.getElementsByTagName("HeaderCharge");
		double chargeAmount = 0.00;

		if(getHeaderCharges!=null && getHeaderCharges.getLength()>0){
			YFCElement headerChargeList = ordInvoiceElement.createChild("HeaderChargeList");

			int totalRecords =1;
			for(YFCElement headerCharge : getHeaderCharges){

				String chargeCategory = headerCharge.getAttribute("ChargeCategory");
				String chargeName = headerCharge.getAttribute("ChargeName");

				// A positive remaining amount on a CHARGE named UNRETURNED_MERCH becomes the
				// invoiced-versus-current gap; any other charge adds its remaining amount to the
				// running total, e.g. 7.95 for shipping. Only a SHIPPING_DISCOUNT discount sets
				// the flag to N here.
				if(headerCharge.getAttribute("RemainingChargeAmount") != null && (headerCharge.getDoubleAttribute("RemainingChargeAmount") >0)){

					if("CHARGE".equalsIgnoreCase(chargeCategory) && "UNRETURNED_MERCH".equalsIgnoreCase(chargeName)){
						if(headerCharge.getDoubleAttribute("InvoicedChargeAmount") > headerCharge.getDoubleAttribute("ChargeAmount")){
							chargeAmount = (headerCharge.getDoubleAttribute("InvoicedChargeAmount") - headerCharge.getDoubleAttribute("ChargeAmount"));
							strIsDebitMemo = "N";
							env.setTxnObject("UnRetMerchDebitMemo", "Y");
						}else if(headerCharge.getDoubleAttribute("InvoicedChargeAmount") < headerCharge.getDoubleAttribute("ChargeAmount")){
							chargeAmount = (headerCharge.getDoubleAttribute("ChargeAmount") - headerCharge.getDoubleAttribute("InvoicedChargeAmount"));
							strIsDebitMemo = "Y";
						}
					}else{
						if("DISCOUNT".equalsIgnoreCase(chargeCategory) && "SHIPPING_DISCOUNT".equalsIgnoreCase(chargeName)){
							strIsDebitMemo = "N";
						}

						chargeAmount += headerCharge.getDoubleAttribute("RemainingChargeAmount");

						if("DISCOUNT".equalsIgnoreCase(headerCharge.getAttribute("ChargeCategory"))){
							env.setTxnObject("isCreditMemo", "Y");						
						}
					}

				}
				// A SHIPPING_DISCOUNT is checked whatever remains: invoiced 10 and amount 6
				// replace the total with 4 and mark a debit memo; invoiced 6 and amount 10 give 4
				// and mark a credit memo.
				if("DISCOUNT".equalsIgnoreCase(chargeCategory) && "SHIPPING_DISCOUNT".equalsIgnoreCase(chargeName)){
					if(headerCharge.getDoubleAttribute("InvoicedChargeAmount") > headerCharge.getDoubleAttribute("ChargeAmount")){
						chargeAmount = (headerCharge.getDoubleAttribute("InvoicedChargeAmount") - headerCharge.getDoubleAttribute("ChargeAmount"));
						env.setTxnObject("strIsDebitMemo", "Y");
						strIsDebitMemo = "Y";
					}else if(headerCharge.getDoubleAttribute("InvoicedChargeAmount") < headerCharge.getDoubleAttribute("ChargeAmount"))
					{
						chargeAmount = (headerCharge.getDoubleAttribute("ChargeAmount") - headerCharge.getDoubleAttribute("InvoicedChargeAmount"));
						env.setTxnObject("isCreditMemo", "Y");
						strIsDebitMemo = "N";
					}
				}
				// UNRETURNED_MERCH is checked again whatever remains: invoiced above current gives
				// flag N with UnRetMerchDebitMemo=Y, invoiced below current gives flag Y and
				// isCreditMemo=N. Since these checks replace the total, a later charge can discard
				// sums from earlier ones.
				if("CHARGE".equalsIgnoreCase(chargeCategory) && "UNRETURNED_MERCH".equalsIgnoreCase(chargeName)){
					if(headerCharge.getDoubleAttribute("InvoicedChargeAmount") > headerCharge.getDoubleAttribute("ChargeAmount")){
						chargeAmount = (headerCharge.getDoubleAttribute("InvoicedChargeAmount") - headerCharge.getDoubleAttribute("ChargeAmount"));
						strIsDebitMemo = "N";
						env.setTxnObject("UnRetMerchDebitMemo", "Y");
					}else if(headerCharge.getDoubleAttribute("InvoicedChargeAmount") < headerCharge.getDoubleAttribute("ChargeAmount")){
						chargeAmount = (headerCharge.getDoubleAttribute("ChargeAmount") - headerCharge.getDoubleAttribute("InvoicedChargeAmount"));
						strIsDebitMemo = "Y";
						env.setTxnObject("isCreditMemo", "N");
					}
				}
			}
			// Only one charge is written, and only when the order has at least one header charge;
			// with none, no HeaderChargeList is added.
			YFCElement headerChargeEle = headerChargeList.createChild("HeaderCharge");
			headerChargeEle.setAttribute("ChargeAmount", chargeAmount);
			headerChargeEle.setAttribute("ChargeCategory", "SHIPPING");
			headerChargeEle.setAttribute("ChargeName", "SHIPPING");
			headerChargeEle.setAttribute("IsBillable", "Y");
			headerChargeEle.setAttribute("IsDiscount", "N");
			headerChargeEle.setAttribute("Discount", "0.00");

			headerChargeList.setAttribute("TotalNumberOfRecords", totalRecords);

			if(LOGGER.isDebugEnabled()){
				LOGGER.debug("TWCCTaxUtil::createHeaderChargeListTagForCustAppsmnt : lineDetailsEle: "+headerChargeList);
			}
		}
	}



	/**
	 * Removes CHARGE/UNRETURNED_MERCH entries from the request's HeaderChargeList, matching
	 * category and name without regard to case. Every missing level (document, eMemo,
	 * OrderInvoice, list) is checked and leaves the request unchanged.
	 */
	private static void removeUnreturnedMerchFromHeaderTax(YFCDocument headerTaxInput) {

		LOGGER.debug("TWCCTaxUtil :: removeUnreturnedMerchFromHeaderTax :: Started");
		LOGGER.debug("TWCCTaxUtil :: removeUnreturnedMerchFromHeaderTax :: Input XML :: " + headerTaxInput);

		if(headerTaxInput != null){
			YFCElement headerTaxInputEle = headerTaxInput.getDocumentElement();
			if(headerTaxInputEle != null){

				YFCElement headerTaxEMemo = headerTaxInputEle.getChildElement("eMemo");
				if(headerTaxEMemo != null){
					YFCElement orderInvoiceEle = headerTaxEMemo.getChildElement("OrderInvoice");
					if(orderInvoiceEle != null){
						YFCElement headerChargeListEle = orderInvoiceEle.getChildElement("HeaderChargeList");
						if(headerChargeListEle != null){

							for (YFCIterable<YFCElement> iterable = headerChargeListEle.getChildren(); iterable.hasNext();) {
								YFCElement headerChargeEle = (YFCElement) iterable.next();
								String chargeCategory = headerChargeEle.getAttribute("ChargeCategory");
								String chargeName = headerChargeEle.getAttribute("ChargeName");
								if("CHARGE".equalsIgnoreCase(chargeCategory) && "UNRETURNED_MERCH".equalsIgnoreCase(chargeName)){
									headerChargeListEle.removeChild(headerChargeEle);
									LOGGER.debug("removing headerChargeEle from its parent");
								}
							}
						}
					}
				}
			}
		}

		LOGGER.debug("TWCCTaxUtil :: removeUnreturnedMerchFromHeaderTax :: Output XML :: " + headerTaxInput);
	}

	/**
	 * Reads the task queue record for the data key and, when one is found, sends it with HoldFlag Y.
	 */
	public static Document taskQDataSelectAndUpdate(YFSEnvironment env,
			String strDataKey,String docType) {

		// On success returns the TWCCGetTaskQData reply, with HoldFlag=Y added when a task queue
		// key was found.
		Document taskQResult = null;
		try{
			LOGGER.debug("TWCCTaxUtil :: taskQDataSelectAndUpdate :: Inside");
			Document taskQInput = XMLUtil.createDocument("GetTaskData");
			Element taskQInputEle = taskQInput.getDocumentElement();	
			taskQInputEle.setAttribute("DataKey", strDataKey);

			// DocumentType is sent only when its trimmed length is above 2, e.g. 0003 is sent
			// while an empty string or 01 is not.
			if(docType != null && docType.trim().length()>2){
				taskQInputEle.setAttribute("DocumentType", docType);
				LOGGER.debug("TWCCTaxUtil :: taskQDataSelectAndUpdate :: DocumentType : " +docType);
			}

			LOGGER.debug("TWCCTaxUtil :: taskQDataSelectAndUpdate :: DataKey : " +strDataKey);

			taskQResult = CommonUtil.invokeService(env, "TWCCGetTaskQData", taskQInput);
			Element taskQResultEle = taskQResult.getDocumentElement();

			// The record counts as found only when TaskQKey is longer than 2 characters after
			// trimming; only then is the updated reply passed to TWCCPutTaskQHoldFlagUpdateMsg.
			if(taskQResultEle != null && taskQResultEle.getAttribute("TaskQKey") != null && taskQResultEle.getAttribute("TaskQKey").trim().length()>2){
				taskQResultEle.setAttribute("HoldFlag", "Y");

				LOGGER.debug("TWCCTaxUtil :: taskQDataSelectAndUpdate :: TaskQKey : " +taskQResultEle.getAttribute("TaskQKey"));

				CommonUtil.invokeService(env, "TWCCPutTaskQHoldFlagUpdateMsg", taskQResult);				
			}

		}	catch (Exception e) {
			YFSException yfse = new YFSException();
			yfse.setErrorCode("taskQDataSelectAndUpdate");
			yfse.setErrorDescription("Task Q Select and Update failed");
			throw yfse; 
		}
		return taskQResult;
	}

	/**
	 * Fails a return invoice when the original sales order has no shipment invoice with collected payment.
	 */
	public static void checkOrderCollAmtBeforeReturnInvoice(YFSEnvironment env, boolean bForInvoice, String derivedFromOrderHeaderKey,String InvoiceDocumentType) {

		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil :: checkOrderCollAmtBeforeReturnInvoice :: Start");
		}

		// SHIPMENT invoices of the sales order are fetched with only AmountCollected, InvoiceType
		// and InvoiceNo in the output, even for calls where the check below does not apply.
		YFCDocument inputForGetInvList = YFCDocument.createDocument("OrderInvoice");
		inputForGetInvList.getDocumentElement().setAttribute("OrderHeaderKey", derivedFromOrderHeaderKey);
		inputForGetInvList.getDocumentElement().setAttribute("InvoiceType", "SHIPMENT");

		YFCDocument getInvListTemplate = YFCDocument.createDocument("OrderInvoiceList");
		YFCElement orderInvoice = getInvListTemplate.getDocumentElement().createChild("OrderInvoice");
		orderInvoice.setAttribute("AmountCollected", "");    
		orderInvoice.setAttribute("InvoiceType", "");
		orderInvoice.setAttribute("InvoiceNo", "");

		YFCDocument getOrdInvList = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, getInvListTemplate.getDocument(), "getOrderInvoiceList", inputForGetInvList.getDocument()));
		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("TWCCTaxUtil::getOrdInvList : Output: " + getOrdInvList.getDocumentElement());
		}

		YFCNodeList<YFCElement> orderInvoiceElement = getOrdInvList.getElementsByTagName("OrderInvoice");
		Double amountCollected = 0.0;

		// The check applies only to invoice calls for return documents (0003). It fails when the
		// sales order has no shipment invoice, or when none has AmountCollected above 0; e.g.
		// invoices collecting 0 and 25.00 pass.
		if(bForInvoice && "0003".equalsIgnoreCase(InvoiceDocumentType)){
			if((orderInvoiceElement.getLength()==0)){
				YFSException yfse = new YFSException();
				yfse.setErrorCode("Order must be PAID prior to Refund");
				yfse.setErrorDescription("Issue Refund Failed since there is no Payment collected on the Original sales order");
				throw yfse;
			}else{
				boolean bPaymentCollected = false;
				for (YFCElement orderInvoiceEle : orderInvoiceElement) {
					amountCollected = orderInvoiceEle.getDoubleAttribute("AmountCollected");
					if(amountCollected != null && (amountCollected > 0)){
						bPaymentCollected = true;
					}
				}
				if(!bPaymentCollected){
					YFSException yfse = new YFSException();
					yfse.setErrorCode("Order must be PAID prior to Refund");
					yfse.setErrorDescription("Issue Refund Failed since there is no Payment collected on the Original sales order");
					throw yfse;
				}
			}
			if (LOGGER.isDebugEnabled()){
				LOGGER.debug("TWCCTaxUtil :: checkOrderCollAmtBeforeReturnInvoice :: End");
			}
		}
	}

	/**
	 * Loads the sales order's overall totals and payment methods. It returns true only when
	 * GrandTotal is exactly 0 and at least one payment method has type LOYALTY_TENDER, compared
	 * after trimming and ignoring case. The reply must contain OverallTotals, and each payment
	 * method must have a PaymentType.
	 */
	public static boolean isLoyaltyTenderwithZeroTotal(YFSEnvironment env, String derivedFromOrderHeaderKey){
		boolean bIsLoyaltyZeroTender = false;
		YFCDocument getOrderInput = YFCDocument.createDocument("Order");
		getOrderInput.getDocumentElement().setAttribute("OrderHeaderKey", derivedFromOrderHeaderKey);

		YFCDocument getOrdDetailTemp = YFCDocument.createDocument("Order");
		YFCElement ordEl = getOrdDetailTemp.getDocumentElement();
		ordEl.setAttribute("OrderNo", "");
		ordEl.setAttribute("DocumentType", "");
		ordEl.setAttribute("OrderHeaderKey", "");
		YFCElement ordTotal = ordEl.createChild("OverallTotals");
		ordTotal.setAttribute("GrandTotal", "");
		YFCElement payMethods = ordEl.createChild("PaymentMethods");
		YFCElement payMethod = payMethods.createChild("PaymentMethod");
		payMethod.setAttribute("PaymentType", "");
		payMethod.setAttribute("MaxChargeLimit", "");
		YFCDocument getOrdOut = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, getOrdDetailTemp.getDocument(), "getOrderDetails",getOrderInput.getDocument()));
		if(getOrdOut != null){
			YFCElement overAllTot = (YFCElement) getOrdOut.getElementsByTagName("OverallTotals").item(0);
			YFCNodeList<YFCElement> PayMethodlist = getOrdOut.getElementsByTagName("PaymentMethod");
			if(overAllTot.getDoubleAttribute("GrandTotal") == 0){
				for(YFCElement payEl : PayMethodlist ){
					if((payEl != null) && (payEl.getAttribute("PaymentType").trim().equalsIgnoreCase("LOYALTY_TENDER"))){
						bIsLoyaltyZeroTender = true;
					}
				}	
			}
		}
		return bIsLoyaltyZeroTender;
	}
}
