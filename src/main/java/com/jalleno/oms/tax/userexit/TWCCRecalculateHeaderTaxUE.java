/*
 * Header-level tax exit that returns the tax output for a whole order. It may pass the incoming
 * tax values back, return zero tax, or call a tax service. It reads one small getOrderDetails
 * result, then runs a chain of early exits: SHIP_ADVICE prog id, ES entry type, international
 * flag, non-invoice 0003 documents, orders without lines, refunds and a zero invoice line total.
 * Tax service responses are cached in the transaction under TaxResult or TaxResultCustAppsmnt. The
 * line-level exit reads and writes the same two keys, so whichever exit calls the service first
 * supplies the document the other one reuses.
 */
package com.jalleno.oms.tax.userexit;

import com.jalleno.oms.ordermod.api.TWCCCheckDiscount;
import com.jalleno.oms.tax.util.TWCCTaxUtil;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSExtnHeaderTaxCalculationInputStruct;
import com.yantra.yfs.japi.YFSExtnTaxCalculationOutStruct;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSRecalculateHeaderTaxUE;

import org.w3c.dom.Document;

/**
 * <h1>TWCCRecalculateHeaderTaxUE</h1>
 * This class is used to get Tax Amount of Order by calling the tax service.
 */
public class TWCCRecalculateHeaderTaxUE implements YFSRecalculateHeaderTaxUE {
	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCRecalculateHeaderTaxUE.class);
	/**
	 * Compared case-insensitively with the environment's prog id, and a match returns before any
	 * API call is made.
	 */
	private static String shipAdvice_ProgID ="SHIP_ADVICE";

	@SuppressWarnings("rawtypes")
	@Override
	public YFSExtnTaxCalculationOutStruct recalculateHeaderTax(YFSEnvironment env,
			YFSExtnHeaderTaxCalculationInputStruct inStruct) throws YFSUserExitException {	

		String strOHK = inStruct.orderHeaderKey;
		boolean bForInvoice = inStruct.bForInvoice;

		/** Boolean variable to check whether the order line is a Reship order line*/
		boolean isReshipLine = false;
	
		if(LOGGER.isDebugEnabled())
		{
			LOGGER.debug("TWCCRecalculateHeaderTaxUE::recalculateHeaderTax start: "
				+ "---------------------------------");
			LOGGER.debug("TWCCRecalculateHeaderTaxUE::OrderHeaderKey : "
				+ strOHK);
		}
	
		
		/**For the SHIP_ADVICE prog id, skip tax calculation*/
		if(env.getProgId()!= null && shipAdvice_ProgID.equalsIgnoreCase(env.getProgId()) )
		{
			LOGGER.verbose("prog d  for send to release is :: "+ env.getProgId());
			// Hands the incoming tax, taxPercentage and colTax back through createEmptyOutput
			// instead of calling the tax service.
			return TWCCTaxUtil.createEmptyOutput(inStruct.tax,inStruct.taxPercentage,inStruct.colTax, true);
		}
		
		/** Fetch the order details with a minimal template */
		YFCDocument inputDoc=YFCDocument.createDocument("Order");
		inputDoc.getDocumentElement().setAttribute("OrderHeaderKey", strOHK);
		// The output template limits getOrderDetails to the header fields and Extn attributes read
		// below. The loop relies on the empty OrderLine element to bring back
		// DerivedFromOrderHeaderKey and ReshipParentLineKey.
		YFCDocument getOrderDetailsTemplate=YFCDocument.createDocument("Order");
		getOrderDetailsTemplate.getDocumentElement().setAttribute("OrderHeaderKey", "");
		getOrderDetailsTemplate.getDocumentElement().setAttribute("OrderPurpose", "");
		getOrderDetailsTemplate.getDocumentElement().setAttribute("EntryType", "");
		YFCElement extnTemplate = getOrderDetailsTemplate.getDocumentElement().createChild("Extn");
		extnTemplate.setAttribute("ExtnIsIntlOrder", "");
		extnTemplate.setAttribute("ExtnDWRECustomerID", "");
		YFCElement orderLinesEle = getOrderDetailsTemplate.getDocumentElement().createChild("OrderLines");
		orderLinesEle.createChild("OrderLine");
		YFCDocument getOrdDetailsExtn=YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,getOrderDetailsTemplate.getDocument(),"getOrderDetails",inputDoc.getDocument()));
	
		String derivedFromOrderHeaderKey=null;
		
		/**Extracting the invoice document type from the input structure*/
		String invoiceDocumentType= inStruct.documentType;
		
		/**Capturing all the order lines of the order and looping them to check if it is a Reship Order line*/
		YFCNodeList<YFCElement> ordLines = getOrdDetailsExtn.getElementsByTagName("OrderLine");
		
		// After the loop, derivedFromOrderHeaderKey holds the last line's value, or null when
		// there are no lines. isReshipLine is true if any line has a non-empty
		// ReshipParentLineKey, e.g. line A without a parent and line B with one gives true.
		for (YFCElement ordLine : ordLines) {
			derivedFromOrderHeaderKey= ordLine.getAttribute("DerivedFromOrderHeaderKey");
			if (ordLine.getAttribute("ReshipParentLineKey") != null && !ordLine.getAttribute("ReshipParentLineKey").isEmpty()) {
				isReshipLine = true;
			}
		}
		/**For return invoices, check the order collection amount before the return invoice*/
		if (bForInvoice && "0003".equalsIgnoreCase(invoiceDocumentType)) {
			LOGGER.debug("TWCCRecalculateHeaderTaxUE::bForInvoice=True   invoiceDocumentType=  "
					+ invoiceDocumentType);
			/**Skip the check for a loyalty tender with zero total*/
			if(!TWCCTaxUtil.isLoyaltyTenderwithZeroTotal(env,derivedFromOrderHeaderKey)) 
	        {
				TWCCTaxUtil.checkOrderCollAmtBeforeReturnInvoice(env, bForInvoice, derivedFromOrderHeaderKey,invoiceDocumentType);

	        }
		}
		LOGGER.verbose("prog d  for send to release is :: "+ env.getProgId());
		/**ES orders skip tax calculation*/
		YFCElement getOrdExtnDoc =getOrdDetailsExtn.getDocumentElement();
		String IsESOrder = getOrdExtnDoc.getAttribute("EntryType");
		if(IsESOrder!= null && IsESOrder.trim().equalsIgnoreCase("ES")) 		{
			if (isReshipLine) {
				LOGGER.debug("TWCCRecalculateHeaderTaxUE::isReshipLine=True   Before calling Tax zero");
				// On ES orders a reship line gets 0.0 tax and 0.0 percentage from a separate
				// builder, not the incoming values.
				return TWCCTaxUtil.createEmptyOutputForRCARReship(0.0, 0.0,inStruct.colTax, false);

			} else {
				return TWCCTaxUtil.createEmptyOutput(inStruct.tax,inStruct.taxPercentage,inStruct.colTax, false);
			}
		}
		YFCElement extnEle = getOrdExtnDoc.getChildElement("Extn");
		
		String extnIsIntlOrder = extnEle.getAttribute("ExtnIsIntlOrder");
		String extnDWRECustId = extnEle.getAttribute("ExtnDWRECustomerID");
		/**setting txn object ExtnDWRECustomerID */
		if(extnDWRECustId!=null)
		{
			env.setTxnObject("ExtnDWRECustomerID" ,extnDWRECustId );
		}
		/** if Extn_Is_Intl_Order is Y then skip the call*/
		if(extnIsIntlOrder != null && "Y".equalsIgnoreCase(extnIsIntlOrder))
		{		
			return TWCCTaxUtil.createEmptyOutput(inStruct.tax,inStruct.taxPercentage,inStruct.colTax, true);
		}

		YFCNodeList<YFCElement> orderLines = getOrdExtnDoc.getElementsByTagName("OrderLine");

		// && binds tighter than ||, so this reads (not invoice AND type 0003) OR no lines OR
		// purpose Refund. For example, an invoice call of type 0003 with two lines and another
		// purpose falls through.
		if ((bForInvoice == false) && ("0003".equalsIgnoreCase(inStruct.documentType))|| orderLines == null || orderLines.getLength() <= 0
				|| ("Refund".equalsIgnoreCase(getOrdDetailsExtn.getDocumentElement().getAttribute("OrderPurpose")))) {
			return TWCCTaxUtil.createEmptyOutput(inStruct.tax,inStruct.taxPercentage,inStruct.colTax, true);
		}else if(bForInvoice ==true && env.getTxnObject("thisInvoiceLineTotal")!=null && Double.parseDouble(env.getTxnObject("thisInvoiceLineTotal").toString())== 0.0){
			return TWCCTaxUtil.createZeroTaxOutput();
		}
		/**Customer Appeasement*/
		Document taxResult = null;
		// Invoice calls in PRICE_CHANGE mode use the appeasement service and its own cache key,
		// and all other calls use the regular service.
		if(bForInvoice==true && "PRICE_CHANGE".equalsIgnoreCase(inStruct.invoiceMode) )
		{
			/**call Tax only when not called before*/
			if(env.getTxnObject("TaxResultCustAppsmnt")!= null){
				taxResult = ( Document) env.getTxnObject("TaxResultCustAppsmnt");
			}else{
				/**Check order discount check start*/
				Document docGetOrdDetails = CommonUtil.invokeAPI(env, "getOrderDetails", inputDoc.getDocument());
				boolean discountFailed = false;
				TWCCCheckDiscount chkDiscountObject = new TWCCCheckDiscount();
				discountFailed = chkDiscountObject.isOrdDisGtThanOrderTotal(env, docGetOrdDetails);
				// When the check fails, the incoming values are returned and nothing is cached, so
				// the next call repeats the check.
				if (discountFailed)
				{
					return TWCCTaxUtil.createEmptyOutput(inStruct.tax, inStruct.taxPercentage, inStruct.colTax, true);
				}
				/**Check order discount check end*/
				taxResult = TWCCTaxUtil.callTaxServiceForCustAppsmnt(env, strOHK, bForInvoice,null);
				env.setTxnObject("TaxResultCustAppsmnt", taxResult);
				}
			if(env.getTxnObject("isCreditMemo")!=null && "Y".equalsIgnoreCase(env.getTxnObject("isCreditMemo").toString()))
			{
				return TWCCTaxUtil.createTaxOutputForCustAppsmnt(taxResult, null,strOHK);
			}
			else
			{
				return TWCCTaxUtil.createTaxOutput(env, taxResult, null,strOHK);
			}
		}
		 else {
			/** call Tax only when not called before */
			if (env.getTxnObject("TaxResult") != null) {
				taxResult = (Document) env.getTxnObject("TaxResult");
			} else {
				/**The quantity parameter 0.0 is passed */
				taxResult = TWCCTaxUtil.callTaxService(env, strOHK, bForInvoice, null,0.0);
				env.setTxnObject("TaxResult", taxResult);
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("TWCCRecalculateHeaderTaxUE::recalculateHeaderTax ::taxResult: " + taxResult);
				if (taxResult != null) {
					LOGGER.debug("TWCCRecalculateHeaderTaxUE::recalculateHeaderTax ::taxResult: "
							+ YFCDocument.getDocumentFor(taxResult));
				}
			}

			// A null response, fresh or cached, falls back to the incoming values.
			if (taxResult != null) {
				return TWCCTaxUtil.createTaxOutput(env, taxResult, null, strOHK);
			} else {
				return TWCCTaxUtil.createEmptyOutput(inStruct.tax, inStruct.taxPercentage, inStruct.colTax, true);
			}
		}
	}
}
