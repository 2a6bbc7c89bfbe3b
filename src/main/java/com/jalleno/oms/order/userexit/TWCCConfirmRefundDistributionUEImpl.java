/*
 * Implements the confirm-refund-distribution user exit. When an order carries a positive refund
 * total and at least one RETURN charge, it checks whether the return came more than a configured
 * number of days after the sale; if so, it rewrites the refund so the whole total goes to a single
 * GIFT_CARD payment. The entry method validates the input and reads the window days and a
 * threshold amount through configured services. It finds the return date by following the newest
 * RETURN charge to its invoice, then to the order that owns that invoice. When the return is late,
 * it raises an Inbox alert if the total exceeds the threshold, then builds a new Order document
 * whose GIFT_CARD line lists each non-gift-card payment key and amount as a source. Two instance
 * fields carry state between helpers within one call, the environment and the output document, and
 * missing data at most steps raises a YFSUserExitException.
 */
package com.jalleno.oms.order.userexit;

import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.jalleno.oms.util.TWCCBaseApi;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.OMPConfirmRefundDistributionUE;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The two instance fields are overwritten on every call to confirmRefundDistribution, so their
 * values always belong to the most recent call.
 */
public class TWCCConfirmRefundDistributionUEImpl implements OMPConfirmRefundDistributionUE{

	private static YFCLogCategory logger  = YFCLogCategory.instance(TWCCConfirmRefundDistributionUEImpl.class);
	
	
	/**
	 * Output document for the late-return path. getRefundForPaymentMethodsElement replaces it with
	 * a fresh Order document, and setRefundForPaymentMethod creates its elements from it, so the
	 * former must run first or the appended nodes would belong to a different document.
	 */
	private Document outDoc = null;
	/**
	 * Environment of the current call, stored at the start of confirmRefundDistribution because
	 * getReturnOrderDateFromOrderInvoiceKey takes no environment parameter and reads it from here.
	 */
	private YFSEnvironment yfsEnvironment = null;
	
	/**
	 * Returns the input unchanged when there is nothing to refund for a return or when the return
	 * falls within the window; otherwise returns the rebuilt outDoc field.
	 */
	@Override
	public Document confirmRefundDistribution(YFSEnvironment env,
			Document inDoc) throws YFSUserExitException {
	
					String salesOrderDate = null;
					String documentType;
					
					yfsEnvironment = env;

				logger.debug("Inside confirmRefundDistribution method ... input is : " + XMLUtil.getXMLString(inDoc));
				
				Element inDocRoot = inDoc.getDocumentElement();
				documentType =  inDocRoot.getAttribute("DocumentType");
			    logger.debug("Document Type = " + documentType);
				// OrderDate on the input root is treated as the sale date and is required even for
				// calls that then return early below.
				salesOrderDate = inDocRoot.getAttribute("OrderDate");
			if (salesOrderDate == null || salesOrderDate.equals("")) {
				
				YFSUserExitException yfsUserExitException = new YFSUserExitException();
				yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
				yfsUserExitException.setErrorDescription("Could not find OrderDate in the User Exit input. Input XML is : " + XMLUtil.getXMLString(inDoc));
				throw yfsUserExitException;
			}
			
			// isForRefund needs both a positive TotalAmountToBeRefunded and a RETURN charge; if
			// either is missing, the exit ends here before any configuration lookup.
			if (!isForRefund(inDoc)) {
				logger.debug("This invocation does not have any refunds to be given for a return. Hence returning from the confirmRefundDistribution UE.");
				return inDoc;
			}
			
			logger.debug("Fetching return Window days...");
			// The window comes from the RETURN_WINDOW common code; a missing or blank value stops
			// processing rather than falling back to a default.
			String returnWindowDays = getReturnWindowDays(env);
			if (returnWindowDays == null || returnWindowDays.equals("")) {
				YFSUserExitException yfsUserExitException = new YFSUserExitException();
				yfsUserExitException.setErrorCode("REFUNDUE_MISSING_RETURN_WINDOW_CONFIG_EXCEPTION");
				yfsUserExitException.setErrorDescription("Missing Return Window COnfiguration. Cannot proceed.");
				throw yfsUserExitException;
			}
			logger.debug("Invoking isReturnBeyondReturnWindow method ...salesOrderDate = " + salesOrderDate + ". returnWindowDays = " + returnWindowDays);
			// Only returns dated more than the window after the sale go on; a return exactly at
			// the limit counts as within it and keeps the original distribution.
			if (!isReturnBeyondReturnWindow(salesOrderDate, inDoc, returnWindowDays )) {
				return inDoc;
			}
			logger.debug("Iterating the list of RefundPaymentMethods.");
			Element orderElement = inDoc.getDocumentElement();
			
			// getElementsByTagName searches all descendants, so the first RefundPaymentMethods in
			// document order is used, the same one isForRefund already found with a non-empty
			// total.
			NodeList refundPaymentMethodsList = orderElement.getElementsByTagName("RefundPaymentMethods");
			if (refundPaymentMethodsList == null || refundPaymentMethodsList.getLength() <= 0) {
				YFSUserExitException yfsUserExitException = new YFSUserExitException();
				yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
				yfsUserExitException.setErrorDescription("Could not find RefundPaymentMethods element in the Input Document. Input XML is : " + XMLUtil.getXMLString(inDoc));
				throw yfsUserExitException;
			}
			
			// Only this first wrapper's total and its methods are used for the rest of the call.
			Element refundPaymentMethodsElement = (Element) refundPaymentMethodsList.item(0);
			String totalAmountToBeRefunded = refundPaymentMethodsElement.getAttribute("TotalAmountToBeRefunded");
			double refundThresholdAmount = getThresholdRefundAmount(env);
			// The comparison is strict: with a threshold of 500.0, a total of 500.00 raises no
			// alert, while 500.01 does. The alert does not stop the refund, and the document it
			// returns is not used. isForRefund already parsed this total, so a non-numeric value
			// would have failed there first.
			if (Double.parseDouble(totalAmountToBeRefunded) > refundThresholdAmount) {
				//create an alert and continue with the refund
				createAlertForRefundExceededThreshold(env, inDoc, totalAmountToBeRefunded, Double.toString(refundThresholdAmount));
			}
			
			// Tag matching is exact, so this picks the RefundPaymentMethod children and not the
			// RefundPaymentMethods wrapper itself.
			NodeList refundPaymentMethodList = refundPaymentMethodsElement.getElementsByTagName("RefundPaymentMethod");
			
			if (refundPaymentMethodList == null || refundPaymentMethodList.getLength() <= 0) {
				YFSUserExitException yfsUserExitException = new YFSUserExitException();
				yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
				yfsUserExitException.setErrorDescription("Could not find RefundPaymentMethod element in the Input Document. Input XML is : " + XMLUtil.getXMLString(inDoc));
				throw yfsUserExitException;
			}
			
			
			String paymentKey = null;
			String refundAmount = null;
			String paymentType = null;
			// Item identifier written as ItemID on the RefundFulfillmentDetails of the output
			// GIFT_CARD line.
			String gcItemID = "EC-VAR-0001_999_NS";
			
			Element refundPaymentMethodElement = null;
			logger.debug("Preparing output");
			// Builds the output skeleton once, before the loop. The whole total is assigned to
			// GIFT_CARD here, and the loop below only lists the payments that fund it.
			Element refundForPaymentMethods  = getRefundForPaymentMethodsElement(inDoc, totalAmountToBeRefunded, gcItemID);
			// For a total of 80 with CREDIT_CARD key K1 for 50 and GIFT_CARD for 30, the output
			// holds one GIFT_CARD line of 80 with a single RefundForPaymentMethod for K1 of 50. If
			// every method is GIFT_CARD, RefundForPaymentMethods stays empty.
			for (int counter = 0; counter < refundPaymentMethodList.getLength(); counter++) {
				refundPaymentMethodElement = (Element) refundPaymentMethodList.item(counter);
				
				paymentType = refundPaymentMethodElement.getAttribute("PaymentType");
				// A blank PaymentType on any method aborts the whole exit, even if the other
				// methods are complete.
				if (paymentType == null || paymentType.isEmpty() ) {
					YFSUserExitException yfsUserExitException = new YFSUserExitException();
					yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
					yfsUserExitException.setErrorDescription("Could not find PaymentType in the input RefundPaymentMethod Element. Input XML is : " + XMLUtil.getXMLString(inDoc));
					throw yfsUserExitException;
				}
				// Existing gift-card amounts are not listed as sources; their share stays only
				// inside the single GIFT_CARD total.
				if (paymentType.equals("GIFT_CARD".toString())) {
					logger.debug(paymentType + " encountered. Ignoring...");
					continue;
				}
				paymentKey = refundPaymentMethodElement.getAttribute("PaymentKey");
				if (paymentKey == null || paymentKey.isEmpty() ) {
					// These two checks build the exception from a message string instead of
					// setting an error code, so the code text appears only inside the message.
					throw new YFSUserExitException("REFUNDUE_DATA_NOT_FOUND_EXCEPTION. Could not find PaymentKey in the input RefundPaymentMethod Element");
				}
				logger.debug("PaymentKey = " + paymentKey);
				
				refundAmount = refundPaymentMethodElement.getAttribute("RefundAmount");
				if (refundAmount == null || refundAmount.isEmpty() ) {
					throw new YFSUserExitException("REFUNDUE_DATA_NOT_FOUND_EXCEPTION. Could not find RefundAmount in the input RefundPaymentMethod Element");
				}
				logger.debug("RefundAmount = " + refundAmount);
				logger.debug("Adding RefundForPaymentMethod to the output document");
				setRefundForPaymentMethod(refundForPaymentMethods, paymentKey, refundAmount);
				
				
			}
			logger.debug("Returning from confirmRefundDistribution");
			// outDoc was assigned by the getRefundForPaymentMethodsElement call above, so it is
			// not null on this path.
			return outDoc;
		}
	
	/**
	 * Returns the CodeValue of the first CommonCode in the service output, or null when none is
	 * listed; the caller turns null or blank into an error. The value must later parse as a whole
	 * number of days.
	 */
	protected String getReturnWindowDays(YFSEnvironment env)
			throws YFSUserExitException {
		String serviceName = "TWCCFetchReturnWindowDays";

		// Lookup criteria sent to the configured service: common codes of type RETURN_WINDOW under
		// organization DEFAULT.
		Document commonCodeInDoc = XMLUtil.createDocument("CommonCode");
		Element root = commonCodeInDoc.getDocumentElement();
		root.setAttribute("CodeType", "RETURN_WINDOW");
		root.setAttribute("OrganizationCode", "DEFAULT");

	
		logger.debug("Invoking TWCCFetchReturnWindowDays service with input: "
				+ XMLUtil.getXMLString(commonCodeInDoc));
		// This local outDoc shadows the field of the same name, so reading configuration leaves
		// the output document untouched.
		Document outDoc = TWCCBaseApi.invokeService(env, serviceName,
				commonCodeInDoc);
		if (outDoc == null) {
			YFSUserExitException yfsUserExitException = new YFSUserExitException();
			yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
			yfsUserExitException.setErrorDescription("Could not get output from getCommonCodeList invocation. Input to API is " + XMLUtil.getXMLString(commonCodeInDoc));
			throw yfsUserExitException;
		}
		
		logger.debug("Output XML from TWCCFetchReturnWindowDays invocation is: " + XMLUtil.getXMLString(outDoc));
		
		Element outDocRoot = outDoc.getDocumentElement();
		NodeList commonCodeList = null;
		commonCodeList = outDocRoot.getElementsByTagName("CommonCode");
		
		// Only the first CommonCode counts when several are configured.
		if (commonCodeList != null && commonCodeList.getLength() > 0) {
			Element commonCode = (Element) commonCodeList.item(0);
			if (commonCode != null ) {
				logger.debug("Returning from getReturnWindowDays method. Value is: "
						+ commonCode.getAttribute("CodeValue"));
				return commonCode.getAttribute("CodeValue");
			}
		}
		
		logger.debug("Returning NULL from getReturnWindowDays method");
		return null;

	}
	
	/**
	 * Replaces the outDoc field with a new Order document that carries the input OrderHeaderKey
	 * and one GIFT_CARD RefundPaymentMethod for refundAmount. Its RefundFulfillmentDetails names
	 * gcItemID with a unit of EACH. Returns the empty RefundForPaymentMethods child so the caller
	 * can append one source per payment; calling it again discards anything built before.
	 */
	protected Element getRefundForPaymentMethodsElement(Document inDoc, String refundAmount, String gcItemID) {
		logger.debug("Inside prepareOutput method ... ");
		outDoc = XMLUtil.createDocument("Order");
		Element inDocRoot = inDoc.getDocumentElement();
		
		Element root = outDoc.getDocumentElement();
		
		root.setAttribute("OrderHeaderKey", inDocRoot.getAttribute("OrderHeaderKey"));
		logger.debug("OrderHeaderKey = " + inDocRoot.getAttribute("OrderHeaderKey"));
		Element refPayMethods = outDoc.createElement("RefundPaymentMethods");
		root.appendChild(refPayMethods);
		Element refPaymentMethod = outDoc.createElement("RefundPaymentMethod");
		refPayMethods.appendChild(refPaymentMethod);
		logger.debug("Setting PaymentType = GIFT_CARD");
		logger.debug("Setting RefundAmount = " + refundAmount);
		refPaymentMethod.setAttribute("PaymentType", "GIFT_CARD");
		refPaymentMethod.setAttribute("RefundAmount", refundAmount);
		
		Element refundForPaymentMethods = outDoc.createElement("RefundForPaymentMethods");
		refPaymentMethod.appendChild(refundForPaymentMethods);
		Element refundFulfillmentDetails = outDoc.createElement("RefundFulfillmentDetails");
		refPaymentMethod.appendChild(refundFulfillmentDetails);
		refundFulfillmentDetails.setAttribute("ItemID", gcItemID);
		refundFulfillmentDetails.setAttribute("UnitOfMeasure", "EACH");
		
		logger.debug("Returning from prepareOutput method ...");
		return refundForPaymentMethods;
	}

	/**
	 * Appends one RefundForPaymentMethod with the given key and amount, copying the amount string
	 * without parsing it. The element is created from the outDoc field, so refundForPaymentMethods
	 * must belong to that same document.
	 */
	protected void setRefundForPaymentMethod(
			Element refundForPaymentMethods, String paymentKey, String refundAmount) {
		logger.debug("Inside setRefundForPaymentMethod ... ");
		Element refundForPaymentMethod = outDoc.createElement("RefundForPaymentMethod");
		refundForPaymentMethods.appendChild(refundForPaymentMethod);
		logger.debug("Setting PaymentKey = " + paymentKey);
		logger.debug("Setting RefundAmount = " + refundAmount);
		refundForPaymentMethod.setAttribute("PaymentKey", paymentKey);
		refundForPaymentMethod.setAttribute("RefundAmount", refundAmount);
		logger.debug("Returning from setRefundForPaymentMethod method ...");
	}
	
	/**
	 * Throws rather than returning false when the return date cannot be found or either date
	 * cannot be parsed.
	 */
	protected boolean isReturnBeyondReturnWindow (String salesOrderDate, Document inDoc, 
																			String returnWindowDays) throws YFSUserExitException {

		logger.debug("Inside isReturnBeyondReturnWindow method ...returnWindowDays = " + returnWindowDays + " and salesOrderDate = "
																										+ salesOrderDate);
		
		String returnOrderDate = getReturnOrderDate(inDoc);
		if (returnOrderDate == null || returnOrderDate.equals("")) {
			YFSUserExitException yfsUserExitException = new YFSUserExitException();
			yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
			yfsUserExitException.setErrorDescription("Could not find returnOrderDate for the given input");
			throw yfsUserExitException;
		}
		
		// Both dates are parsed with this pattern in the JVM default time zone. DateFormat.parse
		// reads from the start of the string and ignores trailing text, so any zone offset after
		// the seconds is not taken into account.
		DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date returnDate;
		Date saleOrderDate;
		try {
			returnDate = simpleDateFormat.parse(returnOrderDate);
			saleOrderDate =	simpleDateFormat.parse(salesOrderDate);
		} catch (ParseException e) {
			// A parse failure is rethrown with only the parser message and no error code.
			YFSUserExitException yfsUserExitException = new YFSUserExitException(e.getMessage());
			 throw yfsUserExitException;
		}
		
		// Converts the window to milliseconds: a value of 30 gives 30 × 86,400,000 =
		// 2,592,000,000. A non-integer value such as 30.5 makes Long.parseLong throw
		// NumberFormatException.
		long returnWindowDaysL = TimeUnit.MILLISECONDS.convert(Long.parseLong(returnWindowDays), TimeUnit.DAYS);
		
		
		long returnDateL = returnDate.getTime();//milliseconds 
		long saleOrderDateL = saleOrderDate.getTime();
		logger.debug("returnDateL = " + returnDateL + ". saleOrderDateL = "  + saleOrderDateL +". returnWindowDaysL = " +returnWindowDaysL);
		
		// With a 30-day window, a return 31 days after the sale differs by 2,678,400,000 ms and
		// gives true. One exactly 30 days after differs by 2,592,000,000, which is not greater,
		// and gives false.
		if (returnDateL - saleOrderDateL > returnWindowDaysL) {
			logger.debug("Return is beyond return Window. Hence rturning true...");
			return true;
		} else {
			logger.debug("Return is within return Window. Hence rturning false...");
			return false;
		}
	}

	/**
	 * Finds the date of the return behind this refund by choosing a RETURN charge and following
	 * its invoice; it returns a non-blank date or throws.
	 */
	protected String getReturnOrderDate (Document inDoc) throws YFSUserExitException {
		logger.debug("Inside getReturnOrderDate method ...");
		String returnOrderDate = null;
		Element root = inDoc.getDocumentElement();
		
		NodeList chargeTransactionDetailsList = root.getElementsByTagName("ChargeTransactionDetails");
		if (chargeTransactionDetailsList != null && chargeTransactionDetailsList.getLength() > 0) {
			Element chargeTransactionDetailsElement = (Element)chargeTransactionDetailsList.item(0);
			NodeList chargeTransactionDetailList = chargeTransactionDetailsElement.getElementsByTagName("ChargeTransactionDetail");
			if (chargeTransactionDetailList != null && chargeTransactionDetailList.getLength() > 0) {
				String chargeType = null;
				String orderInvoiceKey = null;
				boolean chargeTypeisReturn = false;
				Element chargeTransactionDetailElement = null;
				
				BigInteger currentChargeTranKeyInteger = null;
				// Starting from zero means a RETURN key must be numerically above zero to be
				// chosen.
				BigInteger maxChargeTranKeyInteger = new BigInteger("0");
				
				// the RETURN charge with the largest key decides which invoice is used
				for  (int count = 0; count < chargeTransactionDetailList.getLength(); count ++) {
					chargeTransactionDetailElement =  (Element)chargeTransactionDetailList.item(count);
					chargeType = chargeTransactionDetailElement.getAttribute("ChargeType");
					if ("RETURN".equals(chargeType)) {
						chargeTypeisReturn = true;
						logger.debug("Charge Type = RETURN." );
						logger.debug("Charge Trans Key : " + chargeTransactionDetailElement.getAttribute("ChargeTransactionKey"));
						logger.debug("Convert charge transaction key into BigInteger");
						// Keys are compared as decimal integers, not strings, so 1000 beats 999; a
						// key that is not a decimal integer makes the BigInteger constructor throw
						// NumberFormatException. For keys 202, 310 and 295, the invoice of 310 is
						// chosen.
						currentChargeTranKeyInteger = new BigInteger(chargeTransactionDetailElement.getAttribute("ChargeTransactionKey"));
						logger.debug("maxChargeTranKeyInteger = " + maxChargeTranKeyInteger.toString());
						// Strictly greater, so when two keys are equal the first one keeps its
						// invoice.
						if (currentChargeTranKeyInteger.compareTo(maxChargeTranKeyInteger) > 0 ) {
							logger.debug("Setting maxChargeTranKey = " + currentChargeTranKeyInteger);
							maxChargeTranKeyInteger = currentChargeTranKeyInteger;
							orderInvoiceKey = chargeTransactionDetailElement.getAttribute("OrderInvoiceKey");
						}
					}
				}
				logger.debug("Largest chargeTransactionKey for all the return types is = " + maxChargeTranKeyInteger);
				logger.debug("OrderInvoiceKey = " + orderInvoiceKey);
				// A RETURN charge was seen but no invoice key was taken, either because the chosen
				// charge has no OrderInvoiceKey or because no key exceeded zero. With no RETURN
				// charge at all, returnOrderDate stays null and the check below throws instead.
				if (orderInvoiceKey == null || orderInvoiceKey.equals("")) {
					if (chargeTypeisReturn) {
						YFSUserExitException yfsUserExitException = new YFSUserExitException();
						yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
						yfsUserExitException.setErrorDescription("Could not find OrderInvoiceKey for the given ChargeType = RETURN. Input XML is : " + XMLUtil.getXMLString(inDoc));
						throw yfsUserExitException;
					}
				} else {			
					returnOrderDate = getReturnOrderDateFromOrderInvoiceKey(orderInvoiceKey);
				}
			}
		}
		// Also reached when the input has no ChargeTransactionDetails, or when the order lookup
		// returned no OrderDate.
		if (returnOrderDate == null || returnOrderDate.equals("")) {
			YFSUserExitException yfsUserExitException = new YFSUserExitException();
			yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
			yfsUserExitException.setErrorDescription("Could not find Return order date from the getOrderInvoiceList API output.");
			throw yfsUserExitException;
		} else {
			logger.debug("Returning from getReturnOrderDate method... returnOrderDate = " + returnOrderDate);
			return returnOrderDate;
		}
		
	}

	/**
	 * Resolves the date in two API calls: getOrderInvoiceList maps the invoice key to the owning
	 * order's OrderHeaderKey, then getOrderList reads that order's OrderDate. Both calls use the
	 * yfsEnvironment field, so confirmRefundDistribution must have set it first.
	 */
	protected String getReturnOrderDateFromOrderInvoiceKey(
			String orderInvoiceKey) throws YFSUserExitException {
		logger.debug("Inside getReturnOrderDateFromOrderInvoiceKey... ");
		String returnOrderDate = null;
		String apiName = "getOrderInvoiceList";
		// Template passed to getOrderInvoiceList, asking for OrderInvoiceKey and OrderHeaderKey on
		// each OrderInvoice.
		Document templateDoc = XMLUtil.createDocument("OrderInvoiceList");
		Element templateRoot = templateDoc.getDocumentElement();
		Element orderInvoice = templateDoc.createElement("OrderInvoice");
		templateRoot.appendChild(orderInvoice);
		orderInvoice.setAttribute("OrderInvoiceKey", "");
		orderInvoice.setAttribute("OrderHeaderKey", "");
		
		Document inDoc = XMLUtil.createDocument("OrderInvoice");
		
		Element indocRoot = inDoc.getDocumentElement();
		indocRoot.setAttribute("OrderInvoiceKey", orderInvoiceKey);
		
		logger.debug("Invoking getOrderInvoiceList API with input = " + XMLUtil.getXMLString(inDoc));
		// A null result is turned into an error rather than treated as an empty list.
		Document invoiceListOutDoc = TWCCBaseApi.invokeAPI(yfsEnvironment, templateDoc, apiName, inDoc);
		if (invoiceListOutDoc == null) {
			YFSUserExitException yfsUserExitException = new YFSUserExitException();
			 yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
			 yfsUserExitException.setErrorDescription("getOrderInvoiceList invocation did not return any valid output Document. Input = "  + XMLUtil.getXMLString(inDoc));
			 throw yfsUserExitException;
		}
			Element outdocRoot = invoiceListOutDoc.getDocumentElement();
		
		logger.debug("Fetched output Doc from getOrderInvoiceList api invocation. Output XML is: " + XMLUtil.getXMLString(invoiceListOutDoc));
		NodeList orderInvoiceList = outdocRoot.getElementsByTagName("OrderInvoice");
		if (orderInvoiceList == null || orderInvoiceList.getLength() <= 0) {
			YFSUserExitException yfsUserExitException = new YFSUserExitException();
			yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
			yfsUserExitException.setErrorDescription("Could not find OrderInvoice element from getOrderInvoiceList invocation Input = "  + XMLUtil.getXMLString(inDoc));
			throw yfsUserExitException;
		} else {
			// Only the first OrderInvoice returned is used; the query is by a single invoice key.
			Element outputOrderInvoiceElement = (Element) orderInvoiceList.item(0);
			String returnOrderHeaderkey = outputOrderInvoiceElement.getAttribute("OrderHeaderKey");
			if (returnOrderHeaderkey == null) {
				YFSUserExitException yfsUserExitException = new YFSUserExitException();
				yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
				yfsUserExitException.setErrorDescription("Could not fetch returnOrderHeaderkey from OrderInvoice element of the output of getOrderInvoiceList api. Output is: " + XMLUtil.getXMLString(invoiceListOutDoc));
				throw yfsUserExitException;
			}
			logger.debug("returnOrderHeaderkey = " + returnOrderHeaderkey + ". Fetching order date from Return order...");
			
			//GetOrderList invocation begins
			Document getOrderListInDoc  = XMLUtil.createDocument("Order");
			Element getOrderListInDocRoot = getOrderListInDoc.getDocumentElement();
			getOrderListInDocRoot.setAttribute("OrderHeaderKey", returnOrderHeaderkey);
			
			// Template asking getOrderList for OrderNo and OrderDate on each Order; only OrderDate
			// is read afterwards.
			Document getOrderListTemplateInDoc = XMLUtil.createDocument("OrderList");
			Element getOrderListTemplateRoot = getOrderListTemplateInDoc.getDocumentElement();
			Element orderTemplateElement = getOrderListTemplateInDoc.createElement("Order");
			getOrderListTemplateRoot.appendChild(orderTemplateElement);
			orderTemplateElement.setAttribute("OrderNo", "");
			orderTemplateElement.setAttribute("OrderDate", "");
			
			logger.debug("Invoking getOrderList to get the return order date ...");
			logger.debug("Template doc to getOrderList: " + XMLUtil.getXMLString(getOrderListTemplateInDoc));
			logger.debug("Input to getOrderList is: " + XMLUtil.getXMLString(getOrderListInDoc));
			Document returnOrderOutDoc = TWCCBaseApi.invokeAPI(yfsEnvironment, getOrderListTemplateInDoc, "getOrderList", getOrderListInDoc);
			if (returnOrderOutDoc == null || returnOrderOutDoc.equals("")) {
				YFSUserExitException yfsUserExitException = new YFSUserExitException();
				 yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
				 yfsUserExitException.setErrorDescription("getOrderList invocation did not return any valid output Document. Input = "  + XMLUtil.getXMLString(getOrderListInDoc));
				 throw yfsUserExitException;
			}
			
			// The result is null here if no Order came back; getReturnOrderDate rejects that.
			returnOrderDate = getOrderDateFromGOLOutput(returnOrderOutDoc);
			logger.debug("returning from getReturnOrderDateFromOrderInvoiceKey method... Return order date = " + returnOrderDate);
			return returnOrderDate;
		}
		
	}
	
	/**
	 * Returns the OrderDate of the first Order element anywhere under the root. Per DOM, it is an
	 * empty string when that attribute is absent and null when no Order element exists.
	 */
	protected String getOrderDateFromGOLOutput(Document returnOrderOutDoc) {
		String orderDate = null;
		logger.debug("Inside getOrderDateFromGOLOutput method .... Input = " + XMLUtil.getXMLString(returnOrderOutDoc));
		Element root = returnOrderOutDoc.getDocumentElement();
		NodeList orderElementList = root.getElementsByTagName("Order");
		if (orderElementList != null && orderElementList.getLength() > 0 ) {
			Element orderElement = (Element) orderElementList.item(0);
			orderDate = orderElement.getAttribute("OrderDate");
		}
		
		logger.debug("Returning from getOrderDateFromGOLOutput method .. orderDate = " + orderDate);
		return orderDate;
	}

	/**
	 * True only when a RETURN charge exists and the first RefundPaymentMethods has a
	 * TotalAmountToBeRefunded above zero. A total of 0 or less gives false, and a value that is
	 * not a number makes Double.parseDouble throw NumberFormatException.
	 */
	protected boolean isForRefund(Document inDoc) {
		logger.debug("Inside isForRefund method ...");
		boolean returnChargeExists = doesRefundChargeExist(inDoc);
		logger.debug("This Order has at least one RETURN charge Type."); 
		
		Element root = inDoc.getDocumentElement();
		NodeList refundPaymentMethodsList = root.getElementsByTagName("RefundPaymentMethods");
		if (refundPaymentMethodsList == null || refundPaymentMethodsList.getLength() <= 0 ) {
			logger.debug("Could not find occurrence of RefundPaymentMethods element in the input.");
			logger.debug("Returning false from isForRefund method ...");
			return false;
		} else {
			Element refundPaymentMethods = (Element) refundPaymentMethodsList.item(0);
			String totalAmountToBeRefunded = refundPaymentMethods.getAttribute("TotalAmountToBeRefunded");
			if (totalAmountToBeRefunded == null || totalAmountToBeRefunded.equals("")) {
				logger.debug("TotalAmountToBeRefunded could not be found inside the input. Returning false from isForRefund method ...");
				return false;
			}
			
			double doubleTotalAmountToBeRefunded = Double.parseDouble(totalAmountToBeRefunded);
			logger.debug("TotalAmountToBeRefunded = " +doubleTotalAmountToBeRefunded);
		
			if (doubleTotalAmountToBeRefunded > 0 && returnChargeExists) {
				logger.debug("totalAmountToBeRefunded is greater than ZERO AND RETURN charge Type exists, therefore returning true ...");
				return true;
			} else {
				logger.debug("Returning false from isForRefund method. refundChargeExists = " + returnChargeExists);
				return false;
			}
		}
		
	}

	/**
	 * Scans the ChargeTransactionDetail entries under the first ChargeTransactionDetails and stops
	 * at the first whose ChargeType is exactly RETURN. A missing wrapper or an empty list gives
	 * false.
	 */
	private boolean doesRefundChargeExist(Document inDoc) {
		logger.debug("Inside doesRefundChargeExist method...");
		Element root = inDoc.getDocumentElement();
		NodeList chargeTransactionDetailsList = root.getElementsByTagName("ChargeTransactionDetails");
		if (chargeTransactionDetailsList == null || chargeTransactionDetailsList.getLength() <= 0) {
			logger.debug("Could not find ChargeTransactionDetails element in the input.");
		} else  {
			Element chargeTransactionDetailsElement = (Element)chargeTransactionDetailsList.item(0);
			NodeList chargeTransactionDetailList = chargeTransactionDetailsElement.getElementsByTagName("ChargeTransactionDetail");
			if (chargeTransactionDetailList != null && chargeTransactionDetailList.getLength() > 0) {
				String chargeType = null;				
				Element chargeTransactionDetailElement = null;
				
				for  (int count = 0; count < chargeTransactionDetailList.getLength(); count ++) {
					chargeTransactionDetailElement =  (Element)chargeTransactionDetailList.item(count);
					chargeType = chargeTransactionDetailElement.getAttribute("ChargeType");
					if ("RETURN".equals(chargeType)) {
						logger.debug("Returning true from doesRefundChargeExist method");
						return true;
						
					}
				}
			}
		}
		logger.debug("Returning false from doesRefundChargeExist method");
		return false;
	}
	
	/**
	 * Sends an Inbox document to the createException API naming the order, with a text reference
	 * holding both amounts, for example "Refund Amount $750.00 exceeds threshold of $500.0". The
	 * amounts appear exactly as passed, so the threshold shows Double.toString formatting.
	 */
	protected Document createAlertForRefundExceededThreshold(YFSEnvironment env,
							Document inDoc, String refundAmount, String thresholdAmount) {
		logger.debug("Inside createAlertForRefundExceededThreshold method ...Refund Amount = "  + refundAmount + ". Threshold Amount =  " + thresholdAmount);
	
		Element inDocRoot = inDoc.getDocumentElement();
		String orderHeaderKey = inDocRoot.getAttribute("OrderHeaderKey");
		String orderNo = inDocRoot.getAttribute("OrderNo");
		Document alertDoc = XMLUtil.createDocument("Inbox");
		Element alertRootElement = alertDoc.getDocumentElement();
		
		alertRootElement.setAttribute("ExceptionType", "REFUND_TO_GIFT_CARD_EXCEEDED_THRESHOLD");
		// DocumentType and EnterpriseKey are fixed values, not copied from the input order.
		alertRootElement.setAttribute("DocumentType", "0001");
		alertRootElement.setAttribute("EnterpriseKey", "FENLATIA.COM");
		alertRootElement.setAttribute("OrderHeaderKey", orderHeaderKey);
		alertRootElement.setAttribute("OrderNo", orderNo);
		Element refList = alertDoc.createElement("InboxReferencesList");
		alertRootElement.appendChild(refList);
		Element refEle = alertDoc.createElement("InboxReferences");
		refList.appendChild(refEle);
		refEle.setAttribute("Name", "Exception");
		refEle.setAttribute("ReferenceType", "TEXT");
		refEle.setAttribute("Value", "Refund Amount $" + refundAmount + " exceeds threshold of $" + thresholdAmount);
		logger.debug("invoking createException api. Input is :" + XMLUtil.getXMLString(alertDoc));
		return TWCCBaseApi.invokeAPI(env, "createException", alertDoc);
		
	}
	
	/**
	 * Reads the GC_RETURN_MAX_AMOUNT common code and parses its first CodeValue as a double.
	 * Unlike getReturnWindowDays, it throws when no CommonCode comes back instead of returning
	 * null, and a blank or non-numeric CodeValue makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	protected double  getThresholdRefundAmount(YFSEnvironment env)
			throws YFSUserExitException {
		logger.debug("Inside getThresholdRefundAmount method ...");
		double refundThresholdAmount = 0;
		
		String serviceName = "TWCCFetchGCReturnThresholdAmount";

		Document commonCodeInDoc = XMLUtil.createDocument("CommonCode");
		Element root = commonCodeInDoc.getDocumentElement();
		root.setAttribute("CodeType", "GC_RETURN_MAX_AMOUNT");
		root.setAttribute("OrganizationCode", "DEFAULT");
	
		logger.debug("Invoking TWCCFetchGCReturnThresholdAmount service with input: "
				+ XMLUtil.getXMLString(commonCodeInDoc));
		Document outDoc = TWCCBaseApi.invokeService(env, serviceName,
				commonCodeInDoc);
		if (outDoc == null) {
			YFSUserExitException yfsUserExitException = new YFSUserExitException();
			yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
			yfsUserExitException.setErrorDescription("Could not get output from getCommonCodeList invocation. Input to API is " + XMLUtil.getXMLString(commonCodeInDoc));
			throw yfsUserExitException;
		}
		
		logger.debug("Output XML from TWCCFetchGCReturnThresholdAmount invocation is: " + XMLUtil.getXMLString(outDoc));
		
		Element outDocRoot = outDoc.getDocumentElement();
		NodeList commonCodeList = null;
		commonCodeList = outDocRoot.getElementsByTagName("CommonCode");
		
		if (commonCodeList != null && commonCodeList.getLength() > 0) {
			Element commonCode = (Element) commonCodeList.item(0);
			if (commonCode != null ) {
				String strRefundThresholdAmount = commonCode.getAttribute("CodeValue");
				refundThresholdAmount = Double.parseDouble(strRefundThresholdAmount);
				
				logger.debug("Returning from getThresholdRefundAmount method. Value is: "
						+ refundThresholdAmount);
				return refundThresholdAmount;
			} else {
				YFSUserExitException yfsUserExitException = new YFSUserExitException();
				yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
				yfsUserExitException.setErrorDescription("Gift Card Return Threshold Amount not configured in Common Code. Input to API is " + XMLUtil.getXMLString(commonCodeInDoc));
				throw yfsUserExitException;
			}
		} else {
			YFSUserExitException yfsUserExitException = new YFSUserExitException();
			yfsUserExitException.setErrorCode("REFUNDUE_DATA_NOT_FOUND_EXCEPTION");
			yfsUserExitException.setErrorDescription("Gift Card Return Threshold Amount not configured in Common Code. Input to API is " + XMLUtil.getXMLString(commonCodeInDoc));
			throw yfsUserExitException;
		}

	}

}
