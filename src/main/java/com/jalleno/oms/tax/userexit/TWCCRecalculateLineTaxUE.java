/*
 * Line-level tax exit that returns the tax output for the order line named by
 * inStruct.orderLineKey. It may pass the incoming values back, call the customer-appeasement or
 * regular tax service, or throw an error when the tax call fails. A WMS cancel flag in the
 * transaction can first turn an invoice call into a non-invoice one. It then fetches a small
 * getOrderDetails result and finds the line's parent order key and reship status. Tax responses
 * are cached under TaxResult and TaxResultCustAppsmnt, keys the header exit also uses, so one
 * service call serves every later exit in the transaction.
 */
package com.jalleno.oms.tax.userexit;

import com.jalleno.oms.ordermod.api.TWCCCheckDiscount;
import com.jalleno.oms.tax.util.TWCCTaxUtil;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCCommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSExtnLineTaxCalculationInputStruct;
import com.yantra.yfs.japi.YFSExtnTaxCalculationOutStruct;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSRecalculateLineTaxUE;

import org.w3c.dom.Document;

public class TWCCRecalculateLineTaxUE implements YFSRecalculateLineTaxUE{

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCRecalculateLineTaxUE.class);
	/**
	 * Matched case-insensitively against the prog id, and a match exits before any API call.
	 */
	private static String shipAdvice_ProgID ="SHIP_ADVICE";
	@SuppressWarnings("rawtypes")
	@Override
	public YFSExtnTaxCalculationOutStruct recalculateLineTax(YFSEnvironment env, YFSExtnLineTaxCalculationInputStruct inStruct) throws YFSUserExitException {
		
		String strOHK = inStruct.orderHeaderKey;
		boolean bForInvoice = inStruct.bForInvoice;
		/**
		 * WMS cancellation: when WMSCancel is Yes, set bForInvoice to false so the
		 * tax service is called again for the lines being canceled.
		 */
		if(bForInvoice == true && env.getTxnObject("WMSCancel")!=null)
		{
			LOGGER.debug("LineTaxUE: WMS Shipment Cancel Env Object Value :"+(String) env.getTxnObject("WMSCancel"));
			String strWMSCancel = (String) env.getTxnObject("WMSCancel");
			if(!(strWMSCancel.isEmpty()) && strWMSCancel.trim().equalsIgnoreCase("Yes") )
			{	bForInvoice = false;	}
		}
		String orderLineKey =inStruct.orderLineKey;

		if(LOGGER.isDebugEnabled())
		{
			LOGGER.debug("TWCCRecalculateLineTaxUE::recalculateLineTax start: ");
			LOGGER.debug("TWCCRecalculateLineTaxUE::OrderHeaderKey : "
					+ strOHK);
		}
		
		/**For the SHIP_ADVICE prog id, skip tax calculation*/
		if(env.getProgId()!= null && shipAdvice_ProgID.equalsIgnoreCase(env.getProgId()) )
		{
			LOGGER.verbose("prog d  for send to release is :: "+ env.getProgId());
			return TWCCTaxUtil.createEmptyOutput(inStruct.tax,inStruct.taxPercentage,inStruct.colTax,false);
		}
		
		/**Fetch the order details with a minimal template */
		YFCDocument inputDoc=YFCDocument.createDocument("Order");
		inputDoc.getDocumentElement().setAttribute("OrderHeaderKey", strOHK);
		YFCDocument getOrderDetailsTemplate=YFCDocument.createDocument("Order");
		getOrderDetailsTemplate.getDocumentElement().setAttribute("OrderHeaderKey", "");
		getOrderDetailsTemplate.getDocumentElement().setAttribute("OrderPurpose", "");
		getOrderDetailsTemplate.getDocumentElement().setAttribute("EntryType", "");
		YFCElement extnTemplate = getOrderDetailsTemplate.getDocumentElement().createChild("Extn");
		extnTemplate.setAttribute("ExtnIsIntlOrder", "");
		extnTemplate.setAttribute("ExtnDWRECustomerID", "");
		// Unlike the header exit, the template names the line attributes the loop reads.
		boolean isReshipLine = false;
		YFCElement orderLinesTemp = getOrderDetailsTemplate.getDocumentElement().createChild("OrderLines");
		YFCElement orderLineTemp = orderLinesTemp.createChild("OrderLine");
		orderLineTemp.setAttribute("ReshipParentLineKey", "");
		orderLineTemp.setAttribute("OrderLineKey", "");
		orderLineTemp.setAttribute("DerivedFromOrderHeaderKey", "");
		String derivedFromOrderHeaderKey=null;
		/** Extracting the invoice document type from the input structure*/
		String invoiceDocumentType= inStruct.documentType;

		YFCDocument getOrdDetailsExtn=	YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,getOrderDetailsTemplate.getDocument(),"getOrderDetails",inputDoc.getDocument()));
		LOGGER.verbose("prog d  for send to release is :: "+ env.getProgId());
		YFCElement getOrdExtnDoc =getOrdDetailsExtn.getDocumentElement();

		YFCNodeList<YFCElement> orderLines = getOrdExtnDoc.getElementsByTagName("OrderLine");

		/**Capturing all the order lines of the order and looping them to check if it is a Reship Order line*/
		for (YFCElement orderLine : orderLines) {
			if (orderLineKey.equalsIgnoreCase(orderLine.getAttribute("OrderLineKey"))) {
				derivedFromOrderHeaderKey=  orderLine.getAttribute("DerivedFromOrderHeaderKey");
			}
			if (orderLineKey.equalsIgnoreCase(orderLine.getAttribute("OrderLineKey")) && orderLine.getAttribute("ReshipParentLineKey") != null
					&& !orderLine.getAttribute("ReshipParentLineKey").isEmpty()) {
				isReshipLine = true;
			}
		}
		/**For return invoices, check the order collection amount before the return invoice*/
		if (bForInvoice && "0003".equalsIgnoreCase(invoiceDocumentType)) {
			LOGGER.debug("TWCCRecalculateLineTaxUE::bForInvoice=True   invoiceDocumentType=  "
					+ invoiceDocumentType);
			/**Skip the check for a loyalty tender with zero total*/
			if(!TWCCTaxUtil.isLoyaltyTenderwithZeroTotal(env,derivedFromOrderHeaderKey)) 
			{
				TWCCTaxUtil.checkOrderCollAmtBeforeReturnInvoice(env, bForInvoice, derivedFromOrderHeaderKey,invoiceDocumentType);

			}
		}

		String IsESOrder =getOrdExtnDoc.getAttribute("EntryType");
		/**ES orders skip tax calculation*/
		if(IsESOrder!= null && IsESOrder.trim().equalsIgnoreCase("ES")) 
		{ 	return TWCCTaxUtil.createEmptyOutput(inStruct.tax,inStruct.taxPercentage,inStruct.colTax,false);
		}
		// A reship line returns the incoming values for any entry type. The header exit treats
		// reship specially only on ES orders.
		if (isReshipLine)
		{ return TWCCTaxUtil.createEmptyOutput(inStruct.tax,inStruct.taxPercentage,inStruct.colTax,false);
		}
		YFCElement extnEle = getOrdExtnDoc.getChildElement("Extn");
		String extnIsIntlOrder = extnEle.getAttribute("ExtnIsIntlOrder");

		String extnDWRECustId = extnEle.getAttribute("ExtnDWRECustomerID");
		/** setting txn object ExtnDWRECustomerID */
		if(extnDWRECustId!=null)
		{
			env.setTxnObject("ExtnDWRECustomerID" ,extnDWRECustId );
		}
		/**if Extn_Is_Intl_Order is Y then skip the call*/
		if(extnIsIntlOrder != null && "Y".equalsIgnoreCase(extnIsIntlOrder))
		{		
			return TWCCTaxUtil.createEmptyOutput(inStruct.tax,inStruct.taxPercentage,inStruct.colTax,false);
		}

		// Unlike the header exit, this has no exit for an empty order or a zero invoice total.
		// Only non-invoice 0003 documents and Refund orders return here.
		if (((bForInvoice == false) && ("0003".equalsIgnoreCase(inStruct.documentType))) || ("Refund".equalsIgnoreCase(getOrdDetailsExtn.getDocumentElement().getAttribute("OrderPurpose")))) {
			return TWCCTaxUtil.createEmptyOutput(inStruct.tax,inStruct.taxPercentage,inStruct.colTax,false);
		}

		Document taxResult = null;

		/** Customer Appeasement*/
		if(bForInvoice==true && "PRICE_CHANGE".equalsIgnoreCase(inStruct.invoiceMode))
		{
			/**call Tax only when not called before*/
			if(env.getTxnObject("TaxResultCustAppsmnt")!= null){
				taxResult = (Document) env.getTxnObject("TaxResultCustAppsmnt");
			}else{
				/**Check order discount check start*/
				Document docGetOrdDetails = CommonUtil.invokeAPI(env, "getOrderDetails", inputDoc.getDocument());
				boolean discountFailed = false;
				TWCCCheckDiscount chkDiscountObject = new TWCCCheckDiscount();
				discountFailed = chkDiscountObject.isOrdDisGtThanOrderTotal(env, docGetOrdDetails);
				// On failure nothing is cached, so each line repeats getOrderDetails and the
				// discount check.
				if(!discountFailed)
				{
					taxResult = TWCCTaxUtil.callTaxServiceForCustAppsmnt(env, strOHK, bForInvoice,orderLineKey);
					env.setTxnObject("TaxResultCustAppsmnt", taxResult);
				}
				else
				{
					return TWCCTaxUtil.createEmptyOutput(inStruct.tax,inStruct.taxPercentage,inStruct.colTax,false);
				}
				/**Check order discount check end*/
			}

			// isCreditMemo must be the string Y (any case) to choose the appeasement output
			// builder.
			if(env.getTxnObject("isCreditMemo")!=null && "Y".equalsIgnoreCase(env.getTxnObject("isCreditMemo").toString()))
			{
				return TWCCTaxUtil.createTaxOutputForCustAppsmnt(taxResult, orderLineKey,strOHK);
			}
			else
			{
				return TWCCTaxUtil.createTaxOutput(env, taxResult, orderLineKey,strOHK);
			}
		}
		/**Use inStruct.currentQty to call the tax service */
		else {
			/** call Tax only when not called before */
			if (env.getTxnObject("TaxResult") != null) {
				taxResult = (Document) env.getTxnObject("TaxResult");
			} else {
				try {
					/**Pass the current line quantity from Sterling*/
					
					taxResult = TWCCTaxUtil.callTaxService(env, strOHK, bForInvoice,orderLineKey, inStruct.currentQty);
					env.setTxnObject("TaxResult", taxResult);
				} catch (Exception e) {

					if (LOGGER.isDebugEnabled()) {
						LOGGER.verbose("TWCCRecalculateLineTaxUE::recalculateLineTax :Inside Tax Result catch block \n");
						e.printStackTrace();
					}

					// The error code and description come from ExceptionType and ExpDescription in
					// the transaction, and default to empty strings.
					String exceptionType = "";
					String description = "";
					String strDataKey = "";

					if (env.getTxnObject("ExceptionType") != null) {
						exceptionType = env.getTxnObject("ExceptionType").toString();
					}
					if (env.getTxnObject("ExpDescription") != null) {
						description = env.getTxnObject("ExpDescription").toString();
					}

					// An invoice call with a ShipmentKey in the transaction uses that key for the
					// task queue update; otherwise the order header key is used. A void key skips
					// the update.
					if (bForInvoice && env.getTxnObject("ShipmentKey") != null) {
						strDataKey = env.getTxnObject("ShipmentKey").toString();
					} else {
						strDataKey = strOHK;
					}

					if (strDataKey != null && !YFCCommon.isVoid(strDataKey)) {
						TWCCTaxUtil.taskQDataSelectAndUpdate(env, strDataKey, inStruct.documentType);
					}
					LOGGER.verbose(
							"TWCCRecalculateLineTaxUE::recalculateLineTax : InSide Tax Loop Catch TWCCLiterals.IS_AVALARA_RES_CORRECT : "
									+ env.getTxnObject("IsAvalaraResCorrect"));
					// When IsAvalaraResCorrect is Y, the code and description are replaced with
					// fixed values. An exception document carrying the order header key, or an
					// empty key, is then sent to TWCCTaxFailureAlertService.
					if (env.getTxnObject("IsAvalaraResCorrect") != null
							&& "Y".equalsIgnoreCase(env.getTxnObject("IsAvalaraResCorrect").toString())) {
						exceptionType = "TaxResultConsume";
						description = "Sterling Not able to consume Avalara Success Response";
						Document inputCreateException = TWCCCommonUtil.createException(exceptionType, description, "TWCCGetTaxesWebService", "", "TWCC_TAX_FAILURE_ALERT_QUEUE", strOHK);
						if (inputCreateException != null) {
							YFCDocument inputCreateExceptionDoc = YFCDocument.getDocumentFor(inputCreateException);
							if(inputCreateExceptionDoc != null) {
								YFCElement inputCreateExceptionEle = inputCreateExceptionDoc.getDocumentElement();
								if(inputCreateExceptionEle !=null) {
									String alertOHK = "";
									if(strOHK != null && !YFCCommon.isVoid(strOHK)) {
										alertOHK = strOHK;
									}
									inputCreateExceptionEle.setAttribute("OrderHeaderKey", alertOHK);
								}
							}
						}

						CommonUtil.invokeService(env, "TWCCTaxFailureAlertService", inputCreateException);
					}
					// The catch block ends by throwing with the chosen code and description, so no
					// tax output is returned for a failed call.
					YFSException yfse = new YFSException();
					yfse.setErrorCode(exceptionType);
					yfse.setErrorDescription(description);
					throw yfse;
				}
			}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("TWCCRecalculateLineTaxUE::recalculateLineTax ::taxResult: " + taxResult);
			if (taxResult != null) {
				LOGGER.debug("TWCCRecalculateLineTaxUE::recalculateLineTax ::taxResult: "
						+ YFCDocument.getDocumentFor(taxResult));
			}
		}

		// A null response, fresh or cached, returns the incoming values.
		if (taxResult != null) {
			return TWCCTaxUtil.createTaxOutput(env, taxResult, orderLineKey,strOHK);
		} else {
			return TWCCTaxUtil.createEmptyOutput(inStruct.tax,inStruct.taxPercentage,inStruct.colTax,false);
		}

	}

}
}
