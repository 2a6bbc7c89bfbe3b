/*
 * Splits a shipment, return or credit memo invoice into one revenue-posting message per brand and
 * posts each through a brand-specific service. publishInvoiceMsg loads the order's payment
 * details. A credit memo without lines has its shipping amounts split using the brand invoices
 * already stored on the order's shipment invoice. Otherwise the code collects related published
 * invoices, enriches a clone of the invoice, groups lines by brand, prorates header charges and
 * taxes, then numbers, funds and posts each brand invoice. The five-map list built by groupByBrand
 * is shared state passed by index through proration, collection and posting.
 */
package com.jalleno.oms.invoice.event;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.jalleno.oms.util.XPathUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is reponcible to split teh invoice message(Shipment, Return, Credit
 * Memo) by each Brand
 * **/
public class TWCCPublishInvoiceMsgAPI extends TWCCBaseCustomAPI {
	private static YFCLogCategory logger = YFCLogCategory
			.instance(TWCCPublishInvoiceMsgAPI.class);
	
	/**
	 * Formats amounts with at most two decimals and no trailing zeros, rounding half-even with the
	 * default locale's symbols: 3.456 becomes "3.46" and 2.50 becomes "2.5". One instance is
	 * shared by every method that rounds brand shares, tax summaries and collected tenders.
	 */
	private DecimalFormat df = new DecimalFormat("##.##");
	
    /**
     * Configuration handed in through setProperties. appendNotesAndNotesToLineDetail reads
     * PriceModifyReasonCode from it, so it must be set before an invoice with lines is processed.
     */
    private Properties twccprop;
    
    /**
     * This method is overriden to set property file object 
     */
    @Override
    public void setProperties(Properties properties) {
        // A null argument is ignored, so whatever properties were set before are kept.
        if (properties != null) {
        	twccprop = properties;
        }
    }
    
	/**
	 * Entry point; the input root is an invoice detail whose first InvoiceHeader drives
	 * everything, and a void document does nothing. Exceptions raised while splitting and posting
	 * are logged and rethrown unchanged, so the caller still sees the failure.
	 */
	public void publishInvoiceMsg (YFSEnvironment env, Document inDoc) throws Exception {
		if (!YFCCommon.isVoid(inDoc)) {
			// _eleIn is changed in place: getPaymentDetails may replace its CollectionDetails, and
			// validateInvoiceType may add collection details, header attributes or the
			// PublishCreditMemo flag. processInvoiceElement clones it only afterwards, so these
			// calls must come first.
			Element _eleIn = inDoc.getDocumentElement();

			// Get the Payment details
			Document getPaymentDetailsDoc = getPaymentDetails(env, _eleIn);
			
			// Taken from the first InvoiceHeader anywhere in the document; its order key, number
			// and type feed the line-less credit memo branch.
			Element invoiceHeader = (Element) inDoc.getElementsByTagName("InvoiceHeader").item(0);
			String str_OrderHeaderKey = invoiceHeader.getAttribute("OrderHeaderKey");
			String str_InvoiceNo = invoiceHeader.getAttribute("InvoiceNo");
			String str_InvoiceType = invoiceHeader.getAttribute("InvoiceType");
		
	   		Element LineDetailsElement = (Element) inDoc.getElementsByTagName("LineDetails").item(0);
    		// TotalLines is compared as text, so only the exact value "0" selects the line-less
    		// credit memo branch; any other value, including a blank, goes through the normal
    		// split.
    		String strTotalLines = LineDetailsElement.getAttribute("TotalLines");
			
			HashMap<String, Element> hmRelatedInvoices = new HashMap<String, Element>();
			// A credit memo without lines has nothing to group by brand. Its shipping amounts are
			// split using the brand invoices saved on the order's shipment invoice instead of the
			// line totals used below.
			if(CREDIT_MEMO_INVOICE_TYPE.equalsIgnoreCase(str_InvoiceType) && "0".equalsIgnoreCase(strTotalLines))
			{	
				// Publish a credit memo without lines for each brand
				pubishCredeMemoInvoice(env,str_InvoiceNo,str_OrderHeaderKey,inDoc,getPaymentDetailsDoc);
				
				// Update the invoice header with the original sales order details
				updateInvoiceHeader(env, _eleIn, true, false);
			}			
			else{
	
				// Validate the Invoice Type.
				hmRelatedInvoices = validateInvoiceType(env, _eleIn,
						getPaymentDetailsDoc);
	
				// If all related invoices are already available, publish the
				// invoice messages
				if (!YFCCommon.isVoid(hmRelatedInvoices)) {
	
					// Process the invoice element by appending Notes and
					// Container Details
					Element eleIn = processInvoiceElement(env, _eleIn);
	
					// check if the order is a reship order
					boolean boolReship = isReship(eleIn);
					// A reship invoice gets DerivedFromOrderNo and OriginalInvoiceDate from the
					// first shipment invoice of its own order key, because both flags passed to
					// updateInvoiceHeader are false.
					if (boolReship) {
						updateInvoiceHeader(env, eleIn, false, false);
					}
	
					// Used only to build the ship advice number. It is null when the invoice has
					// no Shipment element, and getShipAdviceNo then returns null.
					Document getShipmentLineListDoc = getShipmentLineList(env,
							eleIn);
	
					// Read the header charges and header taxes
					Element eleHeaderCharges = (Element) eleIn
							.getElementsByTagName("HeaderCharges").item(0);
					Element eleHeaderTaxes = (Element) eleIn
							.getElementsByTagName("HeaderTaxes").item(0);
	
					// A second copy is needed because groupByBrand removes LineDetails,
					// HeaderCharges and HeaderTaxes from it to form an empty per-brand template,
					// while eleIn keeps the lines that groupByBrand iterates over.
					Element eleClonedIn = (Element) eleIn.cloneNode(true);
	
					try {
						// Group the invoice details based on Brand
						ArrayList<HashMap> listMap = groupByBrand(env,
								eleClonedIn, eleIn);
	
						// Calculate the charges and taxes
						if (!YFCCommon.isVoid(eleHeaderCharges)
								&& eleHeaderCharges.hasChildNodes()) {
							// Runs only when the header element exists and has children. Each call
							// writes the brand shares into the brand copies and adds them to the
							// charge, discount or tax slots and to the complete totals held in
							// listMap.
							prorateChargesTaxesByBrand(listMap,
									eleHeaderCharges, true);
						}
						if (!YFCCommon.isVoid(eleHeaderTaxes)
								&& eleHeaderTaxes.hasChildNodes()) {
							prorateChargesTaxesByBrand(listMap,
									eleHeaderTaxes, false);
						}
	
						// Get the transaction ID used for the invoice numbers
		        		Element eleEnterpriseCode = (Element) _eleIn.getElementsByTagName("InvoiceHeader").item(0); 
		        		String enterpriseCode = eleEnterpriseCode.getAttribute("EnterpriseCode"); 
						// The transaction ID is added to each brand's sequence value to form the
						// fifth dash segment of the brand invoice number; see updateInvoiceNo.
						int iTranID = getTransactionID(env, enterpriseCode);
	
						// Get the new Invoice Numbers by brand
						HashMap<String, String> hmBrandInvoiceNo = updateInvoiceNo(
								env, eleIn, listMap, iTranID, enterpriseCode);
	
						// Get the Shipment Tran ID
						String strShipTranID = getShipTranID(eleIn);
	
						// Get the Ship Advice No.
						String strShipAdviceNo = getShipAdviceNo(getShipmentLineListDoc);
	
						// Update the collection details
						updateCollectionDetails(env, listMap.get(0),
								listMap.get(4), eleIn, getPaymentDetailsDoc);
	
						// Post the invoice messages
						postInvoiceMsg(env, listMap, hmBrandInvoiceNo,
								strShipTranID, strShipAdviceNo,
								hmRelatedInvoices, boolReship,getPaymentDetailsDoc);
	
					} catch (Exception e) {
						logger.error(e);
						throw e;
					}
				}
			}
		}
	}
	
	/**
	 * Splits the shipping tax of a credit memo without lines between the brands
	 * of the shipment invoice and publishes it for each brand
	 */
    private void pubishCredeMemoInvoice (YFSEnvironment env,String str_InvoiceNo,String str_OrderHeaderKey,Document inDoc,Document getPaymentDetailsDoc) throws Exception {
    	
    	String brand = "";
    	// Brand taxes default to zero, so a brand invoice without a SHIPPING_TAX entry contributes
    	// nothing to the split.
    	Double Fenlatia_Tax = 0.0;
    	Double oshKosh_Tax = 0.0;
    	Double Total_tax = 0.0;
    	Double Diff_tax = 0.0;
    	Double CreditMemo_Tax = 0.0;

		// Output template limiting getOrderInvoiceList to the keys, type, number and the two
		// stored brand invoice XML fields.
		Document getInvoiceListTemplateDoc = XMLUtil.createDocument("OrderInvoiceList");
        Element getInvoiceTempEle = getInvoiceListTemplateDoc.getDocumentElement() ;
        Element eleOrderInvoice = XMLUtil.createChild(getInvoiceTempEle, "OrderInvoice");
        eleOrderInvoice.setAttribute("ShipmentKey", "");
        eleOrderInvoice.setAttribute("OrderNo", "");
        eleOrderInvoice.setAttribute("OrderInvoiceKey", "");
        eleOrderInvoice.setAttribute("OrderHeaderKey", "");
        eleOrderInvoice.setAttribute("InvoiceType", "");
        eleOrderInvoice.setAttribute("InvoiceNo", "");
        eleOrderInvoice.setAttribute("EnterpriseCode", "");
        Element extnCarterInvoice = XMLUtil.createChild(eleOrderInvoice, "Extn") ;
        extnCarterInvoice.setAttribute("ExtnFenlatiaInvoiceDetail", "");
        extnCarterInvoice.setAttribute("ExtnOshKoshInvoiceDetail", "");
    			
        Document getInvocieListDoc = XMLUtil.createDocument("OrderInvoice") ;
        Element getInvoiceListEle = getInvocieListDoc.getDocumentElement();
        getInvoiceListEle.setAttribute("OrderHeaderKey", str_OrderHeaderKey);
        // Looks up the order's SHIPMENT invoices. Only the first returned invoice's Extn is read,
        // and at least one must exist because its attributes are read without a check.
        getInvoiceListEle.setAttribute("InvoiceType", "SHIPMENT");
        
        Document outputgetInvoiceListOut = CommonUtil.invokeAPI(env, getInvoiceListTemplateDoc, "getOrderInvoiceList", getInvocieListDoc);
		Element ExtnEle = (Element) outputgetInvoiceListOut.getElementsByTagName("Extn").item(0);
	    String ExtnFenlatiaInvoiceDetail = ExtnEle.getAttribute("ExtnFenlatiaInvoiceDetail");
	    String ExtnOshKoshInvoiceDetail = ExtnEle.getAttribute("ExtnOshKoshInvoiceDetail");
	    
	    // Each extension attribute holds the XML saved by postInvoiceMsg for that brand. A brand
	    // that was never posted leaves it blank, and the void checks below skip it.
	    Document FenlatiaInvoiceDoc = XMLUtil.getDocument(ExtnFenlatiaInvoiceDetail);
	    Document OshKoshInvoiceDoc  = XMLUtil.getDocument(ExtnOshKoshInvoiceDetail);
	    
	    if (!YFCCommon.isVoid(FenlatiaInvoiceDoc)) {
			NodeList carHeaderTaxesNS = FenlatiaInvoiceDoc.getElementsByTagName("HeaderTax");
			if (!YFCCommon.isVoid(carHeaderTaxesNS)) {
				// If several shipping tax entries match, the last one wins, because each match
				// overwrites the value.
				for (int chc=0;chc<carHeaderTaxesNS.getLength();chc++) {
					Element carHeaderTxs = (Element)carHeaderTaxesNS.item(chc);
					if ("TAX".equalsIgnoreCase(carHeaderTxs.getAttribute("ChargeCategory")) ){
						if ("SHIPPING_TAX".equalsIgnoreCase(carHeaderTxs.getAttribute("ChargeName"))) {
							String TaxAmount = carHeaderTxs.getAttribute("Tax");
							Fenlatia_Tax = Double.parseDouble(TaxAmount);
						}
					}
				}
			}
	      }
	   
	   if (!YFCCommon.isVoid(OshKoshInvoiceDoc)) {
		   NodeList oshHeaderTaxesNS = OshKoshInvoiceDoc.getElementsByTagName("HeaderTax");
		   if (!YFCCommon.isVoid(oshHeaderTaxesNS)) {
			   for (int chc=0;chc<oshHeaderTaxesNS.getLength();chc++) {
					Element oshHeaderTxs = (Element)oshHeaderTaxesNS.item(chc);
					if ("TAX".equalsIgnoreCase(oshHeaderTxs.getAttribute("ChargeCategory")) ){
						if ("SHIPPING_TAX".equalsIgnoreCase(oshHeaderTxs.getAttribute("ChargeName"))) {
							String TaxAmount = oshHeaderTxs.getAttribute("Tax");
							oshKosh_Tax = Double.parseDouble(TaxAmount);
						}
					}
				}
		   }
	    }
	   
	   if (!YFCCommon.isVoid(inDoc)) {
		   NodeList carHeaderTaxesNS = inDoc.getElementsByTagName("HeaderTax");
			if (!YFCCommon.isVoid(carHeaderTaxesNS)) {
				for (int chc=0;chc<carHeaderTaxesNS.getLength();chc++) {
					Element carHeaderTxs = (Element)carHeaderTaxesNS.item(chc);
					if ("TAX".equalsIgnoreCase(carHeaderTxs.getAttribute("ChargeCategory")) ){
						if ("SHIPPING_TAX".equalsIgnoreCase(carHeaderTxs.getAttribute("ChargeName"))) {
							String TaxAmount = carHeaderTxs.getAttribute("Tax");
							// Credit memo taxes are stored negative; the absolute value lets the
							// tax be compared with the positive brand taxes.
							CreditMemo_Tax = Math.abs(Double.parseDouble(TaxAmount));
						}
					}
				}
			}
	   }
	   
	    Total_tax = oshKosh_Tax + Fenlatia_Tax ;
	    // Any gap between the credit memo tax and the two brand taxes goes to the default brand.
	    // Example: brand taxes 1.20 and 0.80 with a credit memo tax of -2.05 give a total of 2.00
	    // and a gap of 0.05. The default brand becomes 1.25, the other stays 0.80, and the parts
	    // add up to 2.05.
	    if(!CreditMemo_Tax.equals(Total_tax)) {
	    	// "##.00" keeps exactly two decimals, so the gap is rounded before it is added and the
	    	// sum is rounded again.
	    	DecimalFormat f = new DecimalFormat("##.00");		    
			Diff_tax = Double.parseDouble(f.format(CreditMemo_Tax - Total_tax));
			Fenlatia_Tax = Double.parseDouble(f.format(Fenlatia_Tax + Diff_tax));
	    }
	    
	    Element invoiceDocEle = inDoc.getDocumentElement();
		Element invoiceHeader = (Element) inDoc.getElementsByTagName("InvoiceHeader").item(0);
		String strEnterPriseCode = invoiceHeader.getAttribute("EnterpriseCode");
		// One transaction ID serves both brands; each brand still draws its own sequence value
		// inside updateInvoiceNo.
		int iTranID = getTransactionID(env, strEnterPriseCode);
		String strSalesAuditInvcNo = null; 
		
		// These collections are reused for both brands and cleared first, so updateInvoiceNo sees
		// a single brand key. The "dummy" value is never read; only the key matters.
		HashMap<String, String> hmBrandCrInvcType = new HashMap<String, String>();
		HashMap<String, String> hmBrandInvoiceNo = new HashMap<String, String>();
		ArrayList<HashMap> listMapCrInv = new ArrayList<HashMap>();  
		if (!YFCCommon.isVoid(FenlatiaInvoiceDoc)) {
			hmBrandCrInvcType.clear();
			listMapCrInv.clear();
			hmBrandInvoiceNo.clear();
			
			brand = "FENLATIA"; 
	        hmBrandCrInvcType.put(brand, "dummy");
	        
	        listMapCrInv.add(hmBrandCrInvcType);
	        // updateInvoiceNo builds from the header's current InvoiceNo, which needs at least six
	        // dash segments. A blank number yields an empty map, and nothing is posted for the
	        // brand.
	        hmBrandInvoiceNo = updateInvoiceNo(env, invoiceDocEle, listMapCrInv, iTranID, strEnterPriseCode);
	        
	        if (hmBrandInvoiceNo.size() > 0) {
	        	// The map entry exists whenever the map is non-empty, because this brand is the
	        	// only key passed. A brand number longer than five characters is required before
	        	// publishing.
	        	if (hmBrandInvoiceNo.get("FENLATIA").length() > 5) {
					strSalesAuditInvcNo = hmBrandInvoiceNo.get("FENLATIA");
					// pubishCredeMemoInvoiceByBrand rewrites inDoc in place, so the other brand
					// below starts from a document that already carries the default brand's
					// amounts and then overwrites them.
					pubishCredeMemoInvoiceByBrand(env, str_InvoiceNo, FenlatiaInvoiceDoc, brand,  inDoc, getPaymentDetailsDoc,strSalesAuditInvcNo, Fenlatia_Tax) ;
	        	}
	        }
		}
	    
		if (!YFCCommon.isVoid(OshKoshInvoiceDoc)) {
			hmBrandCrInvcType.clear();
			listMapCrInv.clear();
			hmBrandInvoiceNo.clear();
			
			brand = "OSHKOSH"; 
	        hmBrandCrInvcType.put(brand, "dummy");
	        
	        listMapCrInv.add(hmBrandCrInvcType);
	        // The InvoiceNo read here may already be the default brand's number set during its
	        // publish. Only dash segments 1, 2, 3 and 5 are reused, and those were copied
	        // unchanged, so the result is the same as from the original number.
	        hmBrandInvoiceNo = updateInvoiceNo(env, invoiceDocEle, listMapCrInv, iTranID, strEnterPriseCode);
	        
	        if (hmBrandInvoiceNo.size() > 0) {
	        	if (hmBrandInvoiceNo.get("OSHKOSH").length() > 5) {
					strSalesAuditInvcNo = hmBrandInvoiceNo.get("OSHKOSH");
					pubishCredeMemoInvoiceByBrand(env, str_InvoiceNo, OshKoshInvoiceDoc, brand,  inDoc, getPaymentDetailsDoc,strSalesAuditInvcNo, oshKosh_Tax) ;
	        	}
	        }
	    }
     }
    
    /**
     * Rewrites the credit memo's shipping discount, shipping tax, header, collection and payment
     * amounts to one brand's share, then posts it. FenlatiaInvoiceDoc holds whichever brand's
     * stored invoice XML the caller passes; its shipping charge is the refund base, and Brand_tax
     * is the already balanced tax.
     */
    private void pubishCredeMemoInvoiceByBrand(YFSEnvironment env,String str_InvoiceNo,Document FenlatiaInvoiceDoc,String brand,Document inDoc,Document getPaymentDetailsDoc,String strSalesAuditInvcNo,Double Brand_tax) { 
    	// These defaults keep the parse below working when the brand invoice has no shipping
    	// charge or tax entry.
    	String ChgAmt_car = "0.0";
    	String TaxAmt_car = "0.0";
    	String CREDIT_MEMO = "";
		NodeList carHeaderchargesNS = FenlatiaInvoiceDoc.getElementsByTagName("HeaderCharge");
		if (!YFCCommon.isVoid(carHeaderchargesNS)) {
			for (int chc=0;chc<carHeaderchargesNS.getLength();chc++) {
				Element carHeaderChg = (Element)carHeaderchargesNS.item(chc);
				if (SHIPPING.equalsIgnoreCase(carHeaderChg.getAttribute("ChargeCategory"))){
					if (SHIPPING.equalsIgnoreCase(carHeaderChg.getAttribute("ChargeName"))) {
						ChgAmt_car = carHeaderChg.getAttribute("ChargeAmount");
						CREDIT_MEMO = "Y";
					}
				} 				
			}
		}
       
		NodeList carHeaderTaxesNS = FenlatiaInvoiceDoc.getElementsByTagName("HeaderTax");
		if (!YFCCommon.isVoid(carHeaderTaxesNS)) {
			for (int chc=0;chc<carHeaderTaxesNS.getLength();chc++) {
				Element carHeaderTxs = (Element)carHeaderTaxesNS.item(chc);
				if ("TAX".equalsIgnoreCase(carHeaderTxs.getAttribute("ChargeCategory")) ){
					if ("SHIPPING_TAX".equalsIgnoreCase(carHeaderTxs.getAttribute("ChargeName"))) {
						TaxAmt_car = carHeaderTxs.getAttribute("Tax");
					}
				}
			}
		}
    	
       	// The brand's refund is its shipping charge plus its tax. Example: a charge of "5.00" and
       	// a tax of 1.25 give 6.25, which is written below as "-6.25".
       	Double totalAmt = Double.parseDouble(ChgAmt_car) + Brand_tax;
		Element inTotalSummary = (Element) inDoc.getElementsByTagName("TotalSummary").item(0);
    	NodeList inChargeSummaryNS = inTotalSummary.getElementsByTagName("ChargeSummaryDetail");
    	if (!YFCCommon.isVoid(inChargeSummaryNS)) {
			for (int z=0;z<inChargeSummaryNS.getLength();z++) {
				Element inChargeSummary = (Element)inChargeSummaryNS.item(z);
				if ("DISCOUNT".equalsIgnoreCase(inChargeSummary.getAttribute("ChargeCategory"))){
					if (SHIPPING_DISCOUNT.equalsIgnoreCase(inChargeSummary.getAttribute("ChargeName"))) {
						// The credit memo's shipping discount summary is set to the brand's
						// shipping charge, so the refund appears as a discount equal to what that
						// brand charged for shipping.
						inChargeSummary.setAttribute("ChargeAmount", ChgAmt_car);
						logger.debug("Tnto Shipping Discount conditiion" + XMLUtil.getElementXMLString(inChargeSummary));
					}
				} 				
			}
		}
    	
  		NodeList indocCarTaxSummary = inDoc.getElementsByTagName("TaxSummaryDetail");
  		if (!YFCCommon.isVoid(indocCarTaxSummary)) {
			for (int m=0;m<indocCarTaxSummary.getLength();m++) {
				Element indocCarTaxSummaryEle = (Element)indocCarTaxSummary.item(m);
				// Summaries match on a TaxName containing a space, unlike the header taxes below,
				// which match ChargeName through constants.
				if ("SHIPPING TAX".equalsIgnoreCase(indocCarTaxSummaryEle.getAttribute("TaxName"))){
					// Written as a positive value here, while the matching HeaderTax below gets a
					// leading minus sign.
					indocCarTaxSummaryEle.setAttribute("Tax", Brand_tax.toString());
				} 				
			}
		}
  		
  		NodeList CredieMemoHeaderchargesNS = inDoc.getElementsByTagName("HeaderCharge");
		if (!YFCCommon.isVoid(CredieMemoHeaderchargesNS)) {
			for (int chc=0;chc<CredieMemoHeaderchargesNS.getLength();chc++) {
				Element creditHeaderChg = (Element)CredieMemoHeaderchargesNS.item(chc);
				if ("DISCOUNT".equalsIgnoreCase(creditHeaderChg.getAttribute("ChargeCategory"))){
					if (SHIPPING_DISCOUNT.equalsIgnoreCase(creditHeaderChg.getAttribute("ChargeName"))) {
						creditHeaderChg.setAttribute("ChargeAmount", ChgAmt_car);
					}
				} 				
			}
		}

       	Element creditMemoHeaderTaxes = (Element) inDoc.getElementsByTagName("HeaderTaxes").item(0);
       	NodeList CredieMemoHeaderTaxesNS = inDoc.getElementsByTagName("HeaderTax");
		if (!YFCCommon.isVoid(CredieMemoHeaderTaxesNS)) {
			for (int chc=0;chc<CredieMemoHeaderTaxesNS.getLength();chc++) {
				Element CredieMemoHeaderTxs = (Element)CredieMemoHeaderTaxesNS.item(chc);
				if (TAX.equalsIgnoreCase(CredieMemoHeaderTxs.getAttribute("ChargeCategory")) ){
					if (SHIPPING_TAX.equalsIgnoreCase(CredieMemoHeaderTxs.getAttribute("ChargeName"))) {						
						// The sign is added by string concatenation, so Double.toString decides
						// the digits: 1.25 becomes "-1.25" and zero becomes "-0.0".
						CredieMemoHeaderTxs.setAttribute("Tax","-"+Brand_tax);	
					}
				}
			}
		}
		
		Element invoiceHeader = (Element) inDoc.getElementsByTagName("InvoiceHeader").item(0);
		String strEnterPriseCode = invoiceHeader.getAttribute("EnterpriseCode");
        // Each header total is replaced by the brand share as text with a minus sign prefixed; the
        // input's own values are not reused.
        invoiceHeader.setAttribute("AmountCollected", "-"+totalAmt.toString());
        invoiceHeader.setAttribute("HeaderTax", "-"+Brand_tax.toString());
        invoiceHeader.setAttribute("OtherCharges", "-"+ChgAmt_car.toString());
        invoiceHeader.setAttribute("TotalAmount", "-"+totalAmt.toString());
        invoiceHeader.setAttribute("TotalDiscount",ChgAmt_car );
        invoiceHeader.setAttribute("TotalDiscount", "-"+totalAmt.toString());
        invoiceHeader.setAttribute("TotalTax", "-"+Brand_tax.toString());
      	
      	// Only the first CollectionDetail, CreditCardTransaction and PaymentMethod in the document
      	// are adjusted. DistributedAmount and the payment method's TotalRefundedAmount are written
      	// as positive values.
      	Element collectionDetail = (Element) inDoc.getElementsByTagName("CollectionDetail").item(0);
      	if (!YFCCommon.isVoid(collectionDetail)) {
      		collectionDetail.setAttribute("AmountCollected", "-"+totalAmt.toString());
      		collectionDetail.setAttribute("CreditAmount", "-"+totalAmt.toString());
      		collectionDetail.setAttribute("DistributedAmount", totalAmt.toString());
      		collectionDetail.setAttribute("RequestAmount", "-"+totalAmt.toString());
      	}
      	
      	Element CreditCardTransaction = (Element) inDoc.getElementsByTagName("CreditCardTransaction").item(0);
      	if (!YFCCommon.isVoid(CreditCardTransaction)) {
      		CreditCardTransaction.setAttribute("AuthAmount", "-"+totalAmt.toString());
      		CreditCardTransaction.setAttribute("TranAmount", "-"+totalAmt.toString());
      		CreditCardTransaction.setAttribute("TotalRefundedAmount", "-"+totalAmt.toString());
      	}
      	
      	Element inCreditCardPayment = (Element) inDoc.getElementsByTagName("PaymentMethod").item(0);
      	if (!YFCCommon.isVoid(inCreditCardPayment)) {
      		inCreditCardPayment.setAttribute("TotalRefundedAmount",  totalAmt.toString());
      		
      	}
      	
      	// Posting happens only when a brand invoice number was assigned. That number replaces the
      	// credit memo's own InvoiceNo in the posted document.
      	if (!YFCCommon.isStringVoid(strSalesAuditInvcNo)) {
      		invoiceHeader.setAttribute("InvoiceNo", strSalesAuditInvcNo);
    		Document docRoot = XMLUtil.createDocument("RevenuePosting");
    		Document finalCarterInvDoc = XMLUtil.createDocument("Invoices");
    		Element finalCarterInvoices = finalCarterInvDoc.getDocumentElement();
    		Element finalCarterInvoice = XMLUtil.createChild(finalCarterInvoices, "Invoice");
    		Element eleIn = inDoc.getDocumentElement();
    		Element eleInvHdr = XMLUtil.getChildElement(eleIn,"InvoiceHeader");	
    		// Read before validateGCRefund, so the refund key and the published XML are stored
    		// against the same invoice key.
    		String strInvoiceKey =  eleInvHdr.getAttribute("OrderInvoiceKey");
    		logger.debug("pubishCredeMemoInvoiceByBrand  eleIn Before ValidateGCRefund\n "+XMLUtil.getElementXMLString(eleIn));
    		// validateGCRefund also saves any gift card refund order key on the invoice; the
    		// returned flag marks the posted Invoice wrapper.
    		boolean boolGCRefund = validateGCRefund(env, eleIn);
    		if(boolGCRefund)
    		{
    			logger.debug("pubishCredeMemoInvoiceByBrand  boolGCRefund");
    			finalCarterInvoice.setAttribute("PendingRefundGC", "Y");
    		}
    		
    		finalCarterInvoice.setAttribute("InvoiceType", CREDIT_MEMO_INVOICE_TYPE);
    		// The posted message nests as RevenuePosting, then Invoices, then Invoice, then the
    		// credit memo's document root.
    		XMLUtil.importElement(finalCarterInvoice, inDoc.getDocumentElement());
    		XMLUtil.importElement(docRoot.getDocumentElement(), finalCarterInvoices);
    		if ("FENLATIA".equalsIgnoreCase(brand)) {
    			// checkCollectionDetails may append a CollectionDetail for any shortfall before
    			// the message goes out.
    			checkCollectionDetails(docRoot,getPaymentDetailsDoc);
	    		CommonUtil.invokeService(env,"TWCCPostFenlatiaInvoiceMessageSyncService", docRoot);
	    		// PublishCreditMemo is set after posting, so the saved copy carries the flag. Only
	    		// this brand's extension field is passed; the other argument is null, and
	    		// updateInvoicePublishFlag leaves that field unchanged.
	    		inDoc.getDocumentElement().setAttribute("PublishCreditMemo", "Y");
	    		updateInvoicePublishFlag(env,strInvoiceKey,null,XMLUtil.getXMLString(inDoc),null);
  			}
    		
    		if ("OSHKOSH".equalsIgnoreCase(brand)) {
    			checkCollectionDetails(docRoot,getPaymentDetailsDoc);
	    		CommonUtil.invokeService(env,"TWCCPostOshKoshInvoiceMessageSyncService", docRoot);
	    		inDoc.getDocumentElement().setAttribute("PublishCreditMemo", "Y");
	    		updateInvoicePublishFlag(env,strInvoiceKey,null,null, XMLUtil.getXMLString(inDoc));
    		}
      	}
  	}

	/**
	 * Adds the collection details of the order the amount was transferred from
	 * 
	 * @param env
	 * @param eleIn
	 */
	private void updateTransferInDetails(YFSEnvironment env, Element eleIn) {
		// Only the first TransferFromOrder anywhere under the invoice is used.
		NodeList ndlTransferFromOrders = eleIn
				.getElementsByTagName("TransferFromOrder");
		Element eleTranFromOrder = null;
		int iTranFromOrdLen = ndlTransferFromOrders.getLength();
		if (iTranFromOrdLen > 0) {
			eleTranFromOrder = (Element) ndlTransferFromOrders.item(0);
		}
		if (!YFCCommon.isVoid(eleTranFromOrder)) {
			String strTransferFromOhKey = eleTranFromOrder
					.getAttribute("OrderHeaderKey");
			String strDocType = eleTranFromOrder
					.getAttribute("DocumentType");
			String strOrderPurpose = eleTranFromOrder
					.getAttribute("OrderPurpose");
			// For document type 0003, the key is replaced by the header key of the order its lines
			// were derived from, found through getSalesOhKey.
			if ("0003".equals(strDocType)) {
				strTransferFromOhKey = getSalesOhKey(env, strTransferFromOhKey);
			}
			// For an exchange, the return order key carried on the transfer source takes
			// precedence over any key resolved above.
			if (EXCHANGE_ORDER_PURPOSE.equalsIgnoreCase(strOrderPurpose)) {
				String strReturnOhKey = eleTranFromOrder
						.getAttribute("ReturnOrderHeaderKeyForExchange");
				strTransferFromOhKey = getSalesOhKey(env, strReturnOhKey);
			}
			// A blank key after these lookups means no original order was found, and nothing is
			// added.
			if (!YFCCommon.isStringVoid(strTransferFromOhKey)) {
				Document docGetPaymentDetOut = getOriginalPaymentDetails(env,
						strTransferFromOhKey);
				updateOriginalCollectionDetails(docGetPaymentDetOut, eleIn);
			}
		}
	}

	/**
	 * Get the payment details of the given order
	 * 
	 * @param env
	 * @param strTransferFromOhKey
	 * @return
	 */
	private Document getOriginalPaymentDetails(YFSEnvironment env,
			String strTransferFromOhKey) {
		Document docGetOrderPaymentDetIn = XMLUtil.createDocument("Order");
		docGetOrderPaymentDetIn.getDocumentElement().setAttribute(
				"OrderHeaderKey", strTransferFromOhKey);
		// Loaded with the publishInvoice order-details template; its charge transactions and
		// payment methods feed updateOriginalCollectionDetails.
		Document docGetPaymentDetOut = CommonUtil.invokeAPI(env, "/global/template/api/getOrderDetails_publishInvoice.xml", "getOrderDetails", docGetOrderPaymentDetIn);
		return docGetPaymentDetOut;
	}

	/**
	 * Get the header key of the order the lines of the given order were derived
	 * from
	 * 
	 * @param env
	 * @param strTransferFromOhKey
	 * @return
	 */
	private String getSalesOhKey(YFSEnvironment env,
			String strTransferFromOhKey) {
		Document docGetOrderLineListIn = XMLUtil
				.createDocument("OrderLine");
		Element eleGetOrderLineListIn = docGetOrderLineListIn
				.getDocumentElement();
		eleGetOrderLineListIn.setAttribute("OrderHeaderKey",
				strTransferFromOhKey);
		// Only the first line's DerivedFromOrderHeaderKey is read, so one record is enough.
		eleGetOrderLineListIn.setAttribute("MaximumRecords", "1");
		Document docOut = CommonUtil.invokeAPI(env,
				"/global/template/api/getOrderLineList_getSOForReturn.xml", "getOrderLineList",
				docGetOrderLineListIn);
		NodeList ndlOrderLines = docOut
				.getElementsByTagName("OrderLine");
		// With no lines, the input key is returned unchanged; a line without the attribute returns
		// a blank key.
		if (ndlOrderLines.getLength() > 0) {
			strTransferFromOhKey = ((Element) ndlOrderLines.item(0))
					.getAttribute("DerivedFromOrderHeaderKey");
		}
		return strTransferFromOhKey;
	}

	/**
	 * Copy the checked charge transactions of the original order into
	 * OriginalCollectionDetails of the invoice header
	 * 
	 * @param docGetPaymentDetOut
	 * @param eleIn
	 */
	private void updateOriginalCollectionDetails(Document docGetPaymentDetOut,
			Element eleIn) {
		NodeList ndlPymntDetails = docGetPaymentDetOut
				.getElementsByTagName("ChargeTransactionDetail");
		HashMap<String, Element> hmPymntDet = new HashMap<String, Element>();

		updatePaymentDetHashMap(hmPymntDet, docGetPaymentDetOut);

		Element eleInvHdr = XMLUtil.getChildElement(eleIn, "InvoiceHeader");
		// A fresh OriginalCollectionDetails element is added under the header on every call, even
		// when no charge transaction qualifies.
		Element eleOriginalCollectionDetails = XMLUtil.createChild(eleInvHdr,
				"OriginalCollectionDetails");

		int iOriginalCollDetLen = ndlPymntDetails.getLength();
		for (int iOriginalCollCntr = 0; iOriginalCollCntr < iOriginalCollDetLen; iOriginalCollCntr++) {
			Element eleChargeTransactionDetail = (Element) ndlPymntDetails
					.item(iOriginalCollCntr);
			// Only settled charges count: ChargeType CHARGE with Status CHECKED. Every other
			// transaction is skipped.
			if ("CHARGE"
					.equalsIgnoreCase(eleChargeTransactionDetail
							.getAttribute("ChargeType"))
					&& "CHECKED"
							.equalsIgnoreCase(eleChargeTransactionDetail
									.getAttribute("Status"))) {
				Element eleOriginalCollectionDetail = XMLUtil.createChild(
						eleOriginalCollectionDetails,
						"OriginalCollectionDetail");
				XMLUtil.copyAttributes(eleOriginalCollectionDetail,
						eleChargeTransactionDetail);

				// The copied CreditAmount becomes AmountCollected. updateInvoiceHeader later reads
				// the first OriginalCollectionDetail's OrderHeaderKey for transfer-in invoices.
				eleOriginalCollectionDetail.setAttribute("AmountCollected",
						eleOriginalCollectionDetail.getAttribute("CreditAmount"));
				// Attaches the payment method with the same PaymentKey, taken from the map filled
				// just above.
				XMLUtil.importElement(
						eleOriginalCollectionDetail,
						hmPymntDet.get(eleOriginalCollectionDetail
								.getAttribute("PaymentKey")));
			}
		}
	}

	/**
	 * Map the payment methods by payment key
	 * 
	 * @param hmPymntDet
	 * @param docGetPaymentDetOut
	 */
	private void updatePaymentDetHashMap(HashMap<String, Element> hmPymntDet,
			Document docGetPaymentDetOut) {
		NodeList ndlPymntMethod = docGetPaymentDetOut
				.getElementsByTagName("PaymentMethod");
		int iPymntMethodLen = ndlPymntMethod.getLength();
		for (int iPymntMethodCntr = 0; iPymntMethodCntr < iPymntMethodLen; iPymntMethodCntr++) {
			Element elePaymentMethod = (Element) ndlPymntMethod
					.item(iPymntMethodCntr);
			// A repeated PaymentKey keeps the last PaymentMethod seen.
			hmPymntDet.put(elePaymentMethod.getAttribute("PaymentKey"),
					elePaymentMethod);
		}
	}

	/**
	 * Build the ship advice number as OrderNo_ReleaseNo of the first shipment
	 * line
	 * 
	 * @param getShipmentLineListDoc
	 * @return
	 */
	private String getShipAdviceNo(Document getShipmentLineListDoc) {
		String strShipAdviceNo = null;
		if (!YFCCommon.isVoid(getShipmentLineListDoc)) {
			Element eleFirstShipmentLine = (Element) getShipmentLineListDoc
					.getElementsByTagName("ShipmentLine").item(0);
			if (!YFCCommon.isVoid(eleFirstShipmentLine)) {
				// Example: OrderNo "100234" with ReleaseNo "2" gives "100234_2". The value is null
				// when there is no list or no line.
				strShipAdviceNo = eleFirstShipmentLine.getAttribute("OrderNo")
						+ "_"
						+ eleFirstShipmentLine.getAttribute("ReleaseNo");
			}
		}
		return strShipAdviceNo;
	}

	/**
	 * Check if the amount is transferred to a gift card refund order and store
	 * the refund order key on the invoice
	 * 
	 * @param env
	 * @param eleIn
	 * @return
	 */
	private boolean validateGCRefund(YFSEnvironment env, Element eleIn) {
		logger.debug("In ValidateGCRefund");
		boolean boolGCRefund = false;
		String strRefundOhKey = null;
		Element eleInvHdr = XMLUtil.getChildElement(eleIn, "InvoiceHeader");	
		String strInvoiceKey =  eleInvHdr.getAttribute("OrderInvoiceKey");
		// The path starts with //, so the match is not limited to eleIn's subtree. When several
		// refund transfers match, the last one's OrderHeaderKey is kept.
		NodeList ndlCollectionDet = XPathUtil.getNodeList(eleIn,"//InvoiceDetail/InvoiceHeader/CollectionDetails/CollectionDetail/TransferToOrder[@OrderPurpose='REFUND']");
		for (int iTranOutDet = 0; iTranOutDet < ndlCollectionDet.getLength(); iTranOutDet++) {
			Element eleCollDet = (Element) ndlCollectionDet.item(iTranOutDet);
			strRefundOhKey=eleCollDet.getAttribute("OrderHeaderKey"); 
		}
		if(!YFCCommon.isStringVoid(strRefundOhKey))
		{
			boolGCRefund = true;
		    // Persists the refund order key in the invoice's ExtnRefundOhKey.
		    // getRelatedOrderInvoiceForRefund later finds this invoice through that key when the
		    // refund order's own shipment invoice is published.
		    updateInvoicePublishFlag(env,strInvoiceKey,strRefundOhKey,null,null);
			logger.debug("Update Value"+strRefundOhKey);
		}else
		{
			return boolGCRefund;
		}
		
		return boolGCRefund;
	}

	/**
	 * Get the published invoice details of the invoice linked to the given
	 * refund order
	 * 
	 * @param env
	 * @param strRefundOhKey
	 * @return
	 */
	private HashMap<String, Element> getRelatedOrderInvoiceForRefund(
			YFSEnvironment env, String strRefundOhKey) {
		Element eleInvoice = null;
		Document docGetOrderInvoiceIn = XMLUtil
				.createDocument("OrderInvoice");
		Element eleGetOrderInvoiceIn = docGetOrderInvoiceIn
				.getDocumentElement();
		HashMap<String, Element> hmRelatedInvoices = new HashMap<String, Element>();
		Element eleExtn = XMLUtil.createChild(eleGetOrderInvoiceIn, "Extn");
		// Searches by the refund order key that validateGCRefund stored, which links the refund
		// order back to the return or credit memo invoice that created it.
		eleExtn.setAttribute("ExtnRefundOhKey", strRefundOhKey);

		Document docGetOrderInvoiceList = CommonUtil.invokeAPI(env,
				"/global/template/api/getOrderInvoiceList_publishInvoice.xml", "getOrderInvoiceList",
				docGetOrderInvoiceIn);
		NodeList ndlInvoices = docGetOrderInvoiceList
				.getElementsByTagName("OrderInvoice");
		if (ndlInvoices.getLength() > 0) {
			// Only the first match is considered; without an Extn element, the map stays empty.
			eleInvoice = (Element) ndlInvoices.item(0);
			Element eleInvoiceExtn = XMLUtil.getChildElement(eleInvoice, "Extn");
			// If the invoice is already published, add details into the Map
			if (!YFCCommon.isVoid(eleInvoiceExtn)) {
				hmRelatedInvoices = getPublishedInvoiceDet(eleInvoice,
						hmRelatedInvoices);
			}
		}
		return hmRelatedInvoices;
	}

	/**
	 * Clone the invoice and add the carrier service, price override reason,
	 * container and drop ship details
	 * 
	 * @param env
	 * @param eleInTemp
	 * @return
	 */
	private Element processInvoiceElement(YFSEnvironment env, Element eleInTemp) {
		// Works on a deep clone, so the element passed in is not changed by the enrichment below.
		Element eleNewColone = (Element) eleInTemp.cloneNode(true);
		Element eleInvHeader = (Element) eleNewColone.getElementsByTagName("InvoiceHeader").item(0);
		String invoiceType = eleInvHeader.getAttribute("InvoiceType");
		Element eleLineDetails = XMLUtil.getChildElement(eleInvHeader, "LineDetails");
		if (!YFCCommon.isVoid(eleLineDetails)) {
			NodeList nLineDetail = eleLineDetails.getElementsByTagName("LineDetail");
			// Enrichment runs only when at least one LineDetail exists, since getLOS reads the
			// first one without a check.
			if (nLineDetail.getLength() > 0) {
				String strLos = getLOS(eleNewColone);
				Element eleNewCloneOrder = (Element) eleNewColone.getElementsByTagName("Order").item(0);
				// The chosen carrier service code overwrites the first Order element's code on the
				// clone.
				eleNewCloneOrder.setAttribute("CarrierServiceCode", strLos);
				appendNotesAndNotesToLineDetail(eleNewColone);
				appendingContainerDetails(eleNewColone);
				appendingDropShipAttributes(env, eleNewColone, invoiceType);	
			}
		}
		return eleNewColone;	
	}

	/**
	 * Add the purchase order and vendor details of the drop ship lines
	 * 
	 * @param env
	 * @param eleClonedIn1
	 * @param invoiceType
	 */
	private void appendingDropShipAttributes(YFSEnvironment env, Element eleClonedIn1, String invoiceType) {
		logger.debug("Pre Drop Ship Check"+ XMLUtil.getElementXMLString(eleClonedIn1));
		int count = 0;
		Element eleOrderLineIN = null;
		// Maps the sales order line key that a purchase order line chains from to the invoice's
		// OrderLine element, so query results can be written back to the right line.
		HashMap<String, Element> hmOLKOrderLineElement = new HashMap<String, Element>();
		Document getOrderListInDoc = XMLUtil.createDocument("Order");
		Element getOrderListInEle = getOrderListInDoc.getDocumentElement();
		// The query is an Order with an OrderLine complex query whose Or holds one
		// ChainedFromOrderLineKey expression per qualifying line.
		Element OrderLineEle = XMLUtil.createChild(getOrderListInEle, "OrderLine");
		Element eComplexQry = XMLUtil.createChild(OrderLineEle, "ComplexQuery");
		Element eOr = XMLUtil.createChild(eComplexQry, "Or");

		Element eleInvHeader = XMLUtil.getChildElement(eleClonedIn1, "InvoiceHeader");
		Element elelineDetails = XMLUtil.getChildElement(eleInvHeader, "LineDetails");
		NodeList nl = elelineDetails.getElementsByTagName("LineDetail");
		for (int i = 0; i < nl
				.getLength(); i++) {
			Element eleTemp = (Element) nl.item(i);
			Element orderlineEle = XMLUtil.getChildElement(eleTemp, "OrderLine");
			// On shipment invoices, lines with HasChainedLines Y are looked up by their own
			// OrderLineKey.
			if (invoiceType.equalsIgnoreCase("SHIPMENT")) {
				String strHasChainedLines = orderlineEle.getAttribute("HasChainedLines");
				if (!YFCCommon.isStringVoid(strHasChainedLines) && "Y".equalsIgnoreCase(strHasChainedLines)) {
					String strorderlinekey = orderlineEle.getAttribute("OrderLineKey");
					hmOLKOrderLineElement.put(strorderlinekey, orderlineEle);
					Element eEXP = XMLUtil.createChild(eOr, "Exp");
					eEXP.setAttribute("Name", "ChainedFromOrderLineKey");
					eEXP.setAttribute("Value", strorderlinekey);
					count++;
				}
			}
			// On return invoices, DSV item lines are looked up by DerivedFromOrderLineKey, the
			// sales line the return came from. Each such OrderLine must contain a
			// PrimaryInformation element.
			if (invoiceType.equalsIgnoreCase("RETURN")) {
				String strItemType = ((Element) orderlineEle.getElementsByTagName("PrimaryInformation").item(0)).getAttribute("ItemType");
				if (!YFCCommon.isStringVoid(strItemType) && "DSV".equalsIgnoreCase(strItemType)) {
					String strDrvOrderLineKey = orderlineEle.getAttribute("DerivedFromOrderLineKey");
					hmOLKOrderLineElement.put(strDrvOrderLineKey, orderlineEle);
					Element eEXP = XMLUtil.createChild(eOr, "Exp");
					eEXP.setAttribute("Name", "ChainedFromOrderLineKey");
					eEXP.setAttribute("Value", strDrvOrderLineKey);
					count++;
				}
			}
		}
		logger.debug("No of Sales Order Line for Drop Ship Check::"+ count);
		// The API is called only when at least one expression was added.
		if (count > 0) {
			Document getOrderListOpDoc = CommonUtil.invokeAPI(env, "/global/template/api/getOrderList_publishInvoice.xml", "getOrderList", getOrderListInDoc);
			Element eleOrderList = getOrderListOpDoc.getDocumentElement();
			NodeList nlOrder = eleOrderList.getElementsByTagName("Order");
			for (int i = 0; i < nlOrder.getLength(); i++) {
				Element eleOrder = (Element) nlOrder.item(i);
				String strVendorId = eleOrder.getAttribute("VendorID");
				String strOrderNo = eleOrder.getAttribute("OrderNo");
				Element eleOrderLines = XMLUtil.getChildElement(eleOrder, "OrderLines");
				NodeList nlorderline = eleOrderLines.getElementsByTagName("OrderLine");
				for (int y = 0; y < nlorderline.getLength(); y++) {
					Element eleOrderlineOP = (Element) nlorderline.item(y);
					String strOLK = eleOrderlineOP.getAttribute("ChainedFromOrderLineKey");
					Element elePrimaryInfo = (Element) eleOrderlineOP.getElementsByTagName("PrimaryInformation").item(0);
					String strPrimarySupplier = elePrimaryInfo.getAttribute("PrimarySupplier");
					// A result line updates the invoice line only when it chains from a tracked
					// key and has a PrimarySupplier. The supplier is written as VendorName,
					// together with the order's OrderNo and VendorID.
					if (hmOLKOrderLineElement.containsKey(strOLK) && !YFCCommon.isStringVoid(strPrimarySupplier)) {
						eleOrderLineIN = (Element) hmOLKOrderLineElement.get(strOLK);
						logger.debug("PURCHASE_ORDER_NO "+ strOrderNo);
						logger.debug("VENDOR_NAME "+ strPrimarySupplier);
						logger.debug("VENDOR_NO "+ strVendorId);
						eleOrderLineIN.setAttribute("PurchaseOrderNo", strOrderNo);
						eleOrderLineIN.setAttribute("VendorName", strPrimarySupplier);
						eleOrderLineIN.setAttribute("VendorNo",  strVendorId);
					}
				}
			}
		}
		logger.debug("Post Drop Ship Check"+ XMLUtil.getElementXMLString(eleClonedIn1));
	}

	/**
	 * Copy the shipment tag serials of gift card lines to their order lines
	 * 
	 * @param eleNewColone
	 */
	private void appendingContainerDetails(Element eleNewColone ) {
		logger.debug("Pre Container Shipment Check"+ XMLUtil.getElementXMLString(eleNewColone));
		int iCount = 0;
		Element eleInvHeader = XMLUtil.getChildElement(eleNewColone, "InvoiceHeader");
		Element eleShipment = XMLUtil.getChildElement(eleInvHeader, "Shipment");
		boolean bIsPlasticGiftCard = false;
		// Nothing happens without a Shipment; when one is present, it must have a Containers
		// child.
		if(!YFCCommon.isVoid(eleShipment)){
			Element eleContainers = XMLUtil.getChildElement(eleShipment, "Containers");
			NodeList nlContainer = eleContainers.getElementsByTagName("Container");
			iCount = nlContainer.getLength();
			for( int j = 0; j < nlContainer.getLength(); j++){
				Element eleContainer = (Element) nlContainer.item(j);
				// The line-key map is rebuilt for every container, so serials are matched to
				// invoice lines one container at a time.
				HashMap<String, Element> hmOLKShpmtTagSrls = new HashMap<String, Element>();
				Element eleContainerDetails = XMLUtil.getChildElement(eleContainer, "ContainerDetails");
				NodeList nlEleContainerDetail = eleContainerDetails.getElementsByTagName("ContainerDetail");
				for(int n = 0; n<nlEleContainerDetail.getLength(); n++){
					Element eleContainerDetail = (Element) nlEleContainerDetail.item(n);
					if(!YFCCommon.isVoid(eleContainerDetail)){
						Element eleShipmentTagSerials = XMLUtil.getChildElement(eleContainerDetail, "ShipmentTagSerials");
						NodeList nlShipmentTagSerail = eleShipmentTagSerials.getElementsByTagName("ShipmentTagSerial");
						// Only container details that carry serials are mapped. The line key comes
						// from the nested ShipmentLine when present, else from the detail itself,
						// and the first serials seen for a key are kept.
						if(nlShipmentTagSerail.getLength() > 0){
							Element eleShipmentLine = XMLUtil.getChildElement(eleContainerDetail, "ShipmentLine");
							String strOLK = null;
							if(!YFCCommon.isVoid(eleShipmentLine)){
								strOLK = eleShipmentLine.getAttribute("OrderLineKey");
							}else{
								strOLK = eleContainerDetail.getAttribute("OrderLineKey");
							}
							if(!hmOLKShpmtTagSrls.containsKey(strOLK)){
								hmOLKShpmtTagSrls.put(strOLK, eleShipmentTagSerials);
							}	
						}
					}
				}

				Element eleLineDetails = XMLUtil.getChildElement(eleInvHeader, "LineDetails");
				NodeList nlCloneLineDetail = eleLineDetails.getElementsByTagName("LineDetail");
				for (int i = 0; i < nlCloneLineDetail.getLength(); i++) {
					Element eleCloneLineDetail = (Element) nlCloneLineDetail.item(i);
					Element eleCloneOrderLine = XMLUtil.getChildElement(eleCloneLineDetail, "OrderLine");
					Element eleItemDetails = XMLUtil.getChildElement(eleCloneOrderLine, "ItemDetails");
					Element elePrimaryInformation = XMLUtil.getChildElement(eleItemDetails, "PrimaryInformation");
					String strItemType = elePrimaryInformation.getAttribute("ItemType");
					// Only the gift card item types VGC and PGC receive serials.
					if("VGC".equalsIgnoreCase(strItemType) || "PGC".equalsIgnoreCase(strItemType)){
						if("PGC".equalsIgnoreCase(strItemType)){
							bIsPlasticGiftCard = true;
							String strOLK = eleCloneLineDetail.getAttribute("OrderLineKey");
							if(hmOLKShpmtTagSrls.containsKey(strOLK)){
								XMLUtil.importElement(eleCloneOrderLine, (Element)hmOLKShpmtTagSrls.get(strOLK));	
							}
						}else{
							String strOLK = eleCloneLineDetail.getAttribute("OrderLineKey");
							if(hmOLKShpmtTagSrls.containsKey(strOLK)){
								// For VGC lines, Containers is removed from the shipment as soon
								// as a match is imported. The parent check stops it from being
								// removed twice.
								XMLUtil.importElement(eleCloneOrderLine, (Element)hmOLKShpmtTagSrls.get(strOLK));
								if(eleContainers.getParentNode() == eleShipment)
								XMLUtil.removeChild(eleShipment, eleContainers);
							}
						}
					}
				}
			}
			// For PGC lines, Containers is removed only after every container has been processed,
			// so all their serials are copied first.
			if (bIsPlasticGiftCard) {
				if(eleContainers.getParentNode() == eleShipment)
				XMLUtil.removeChild(eleShipment, eleContainers);
			}
		}
		logger.debug("Post Container Shipment Check  "+ XMLUtil.getElementXMLString(eleNewColone));
	}

	/**
	 * Default the retail price and add the price override reason code to the
	 * line price info
	 * 
	 * @param eleNewColone
	 */
	private void appendNotesAndNotesToLineDetail(Element eleNewColone) {
		logger.debug("Pre Price Override Check  "+ XMLUtil.getElementXMLString(eleNewColone));
		// Read once per call. A price-locked line with a note reason code needs this property to
		// be present.
		String strReasonCode = twccprop.getProperty("PriceModifyReasonCode");
		NodeList nlInvLine = eleNewColone.getElementsByTagName("LineDetail");
		for (int y = 0; y < nlInvLine.getLength(); y++) {
			Element eInvLine = (Element) nlInvLine.item(y);
			Element eLinePriceInfo = (Element) eInvLine.getElementsByTagName("LinePriceInfo").item(0);
			String isPriceLocked = eLinePriceInfo.getAttribute("IsPriceLocked");
			Double dblRetailPrice = XMLUtil.getDoubleAttribute(  eLinePriceInfo,"RetailPrice");
			// A zero retail price is replaced by the unit price; for example, RetailPrice 0 with
			// UnitPrice 12.99 becomes 12.99.
			if( dblRetailPrice == 0.0){
				eLinePriceInfo.setAttribute("RetailPrice", eLinePriceInfo.getAttribute("UnitPrice"));
			}
			// For locked prices, the first note whose ReasonCode matches the configured code,
			// ignoring case, is copied to LinePriceInfo; the break skips any later matches.
			if (!YFCCommon.isStringVoid(isPriceLocked) && "Y".equalsIgnoreCase(isPriceLocked)) {
				Element eleOrderLine = XMLUtil.getChildElement(eInvLine, "OrderLine");
				Element eleNotes = XMLUtil.getChildElement(eleOrderLine, "Notes");
				NodeList nlNote = eleNotes.getElementsByTagName("Note");
				for (int x = 0; x < nlNote.getLength(); x++) {
					Element eleNote = (Element) nlNote.item(x);
					String strNotesReasonCode = eleNote.getAttribute("ReasonCode");
					if (!YFCCommon.isStringVoid(strNotesReasonCode) && strReasonCode.equalsIgnoreCase(strNotesReasonCode)) {
						eLinePriceInfo.setAttribute("ReasonCode", strNotesReasonCode);
						break;
					}
				}
			}
		}
		logger.debug("Post Price Override Check"+ XMLUtil.getElementXMLString(eleNewColone));
	}

	/**
	 * Get the carrier service code of the first order line, else of the order
	 * 
	 * @param eleNewColone
	 * @return
	 */
	private String getLOS(Element eleNewColone) {
		String strLOS = null;
		Element eleInvHeader = XMLUtil.getChildElement(eleNewColone, "InvoiceHeader");
		Element eleOrder = XMLUtil.getChildElement(eleInvHeader, "Order");
		String strOrdCarrierServiceCode = eleOrder.getAttribute("CarrierServiceCode");
		Element eleLineDetails = XMLUtil.getChildElement(eleInvHeader, "LineDetails");
		Element eleLineDetail = (Element) eleLineDetails.getElementsByTagName("LineDetail").item(0);
		Element eleOrderLine = (Element) eleLineDetail.getElementsByTagName("OrderLine").item(0);
		// A missing order-level code becomes empty text so the comparison below works.
		if( YFCCommon.isStringVoid(strOrdCarrierServiceCode)){
			strOrdCarrierServiceCode = "";
		}
		if (!YFCCommon.isVoid(eleOrderLine)) {
			strLOS = eleOrderLine.getAttribute("CarrierServiceCode");
			// The first order line's code wins when it is non-blank and differs. Example: order
			// code STD and line code EXP give EXP, while a blank line code keeps STD.
			if (!YFCCommon.isStringVoid(strLOS) && !("".equalsIgnoreCase(strLOS)) && !(strLOS.equalsIgnoreCase(strOrdCarrierServiceCode))) {
				strOrdCarrierServiceCode = strLOS;
			}
		}
		return strOrdCarrierServiceCode;
	}

	/**
	 * Collect the related invoices by invoice type. Returns null when the
	 * credit memo is handed over to be published later.
	 * 
	 * @param env
	 * @param eleIn
	 * @param getPaymentDetailsDoc
	 * @return
	 */
	private HashMap<String, Element> validateInvoiceType(YFSEnvironment env,
			Element eleIn, Document getPaymentDetailsDoc) {
		HashMap<String, Element> hmRelatedInvoices = new HashMap<String, Element>();
		String strCurrOhKey = null;

		// Get the invoice type and order header key
		Element eleInvHdr = XMLUtil.getChildElement(eleIn, "InvoiceHeader");
		String strInvType = eleInvHdr.getAttribute("InvoiceType");
		Element eletInvOrd = (Element) eleIn.getElementsByTagName("Order").item(0);
		strCurrOhKey = eletInvOrd.getAttribute("OrderHeaderKey");
		String strPublishCreditMemo = eleIn.getAttribute("PublishCreditMemo");
		String strCurrInvoiceKey = eleInvHdr.getAttribute("OrderInvoiceKey");
		// Return: related invoices come from the exchange order, if there is one. Gift card refund
		// and exchange markers are added as keys with null values, which postInvoiceMsg tests with
		// containsKey. The header is dated from DerivedFromOrderHeaderKey.
		if (RETURN_INVOICE_TYPE.equalsIgnoreCase(strInvType)) {
			NodeList ndlExchangeOrders = eletInvOrd.getElementsByTagName("ExchangeOrder");
			if (ndlExchangeOrders.getLength() > 0) {
				String strExchangeOrdKey = ((Element) ndlExchangeOrders.item(0)).getAttribute("OrderHeaderKey");
				hmRelatedInvoices = getRelatedOrderInvoicesForReturnExchanges(env, strExchangeOrdKey, strCurrInvoiceKey, strCurrOhKey);
			}
			// Gift card refund
			boolean boolGCRefund = validateGCRefund(env, eleIn);
			if (boolGCRefund) {
				hmRelatedInvoices.put(PENDING_REFUND_GC, null);
			}
			if (ndlExchangeOrders.getLength() > 0) {
				hmRelatedInvoices.put(PENDING_REFUND_EX, null);
			}
			
			updateInvoiceHeader(env, eleIn, true, false);
		} else if (CREDIT_MEMO_INVOICE_TYPE.equalsIgnoreCase(strInvType)) {
			// On first arrival, a credit memo is handed to SERVICE_POST_CREDIT_MEMO with
			// PublishCreditMemo set to Y, and the null return stops publishInvoiceMsg. When the
			// method is called with the flag already Y, getPaymentDetails uses
			// API_REQUEST_COLLECTION and processing continues here.
			if (!"Y".equalsIgnoreCase(strPublishCreditMemo)) {
				eleIn.setAttribute("PublishCreditMemo", "Y");
				CommonUtil.invokeService(env,SERVICE_POST_CREDIT_MEMO, XMLUtil.getDocumentForElement(eleIn));
				return null;
			}
			// Gift card refund
			boolean boolGCRefund = validateGCRefund(env, eleIn);
			if (boolGCRefund) {
				hmRelatedInvoices.put(PENDING_REFUND_GC, null);
			}			
			// With both flags false, the header is dated from the credit memo's own order key.
			updateInvoiceHeader(env, eleIn, false, false);
		} else if (SHIPMENT_INVOICE_TYPE.equalsIgnoreCase(strInvType)) {
			String strOrderPurpose = eletInvOrd.getAttribute("OrderPurpose");
			// Exchange and refund shipments gather related invoices, add the original order's
			// collection details, then date the header from the first OriginalCollectionDetail
			// just added. That dependency is why updateTransferInDetails runs before
			// updateInvoiceHeader.
			if (EXCHANGE_ORDER_PURPOSE.equalsIgnoreCase(strOrderPurpose)) {
				String strReturnOHKey = eletInvOrd.getAttribute("ReturnOrderHeaderKeyForExchange");
				hmRelatedInvoices = getRelatedOrderInvoicesForReturnExchanges(env, strReturnOHKey, strCurrInvoiceKey, strCurrOhKey);
				updateTransferInDetails(env, eleIn);
				updateInvoiceHeader(env, eleIn, false, true);
			} else if (REFUND_PURPOSE.equalsIgnoreCase(strOrderPurpose)) {
				// For refund orders get the invoices linked to this refund order
				hmRelatedInvoices = getRelatedOrderInvoiceForRefund(env,strCurrOhKey);
				updateTransferInDetails(env, eleIn);
				updateInvoiceHeader(env, eleIn, false, true);
			}
		}
		// A shipment of any other purpose returns the empty map.
		return hmRelatedInvoices;
	}

	/**
	 * Check if any order line is a reship line
	 * 
	 * @param eleIn
	 * @return
	 */
	private boolean isReship(Element eleIn) {
		boolean boolReship = false;
		// Searches every OrderLine under the element; any non-blank ReshipParentLineKey marks the
		// whole invoice as a reship.
		NodeList ndlOrderLine = eleIn.getElementsByTagName("OrderLine");
		for (int iReshOrdLineCount = 0; iReshOrdLineCount < ndlOrderLine.getLength(); iReshOrdLineCount++) {
			Element eleTempOrdLine = (Element) ndlOrderLine.item(iReshOrdLineCount);
			if (!YFCCommon.isStringVoid(eleTempOrdLine
					.getAttribute("ReshipParentLineKey"))) {
				boolReship = true;
				break;
			}
		}
		return boolReship;
	}

	/**
	 * Get the published invoices of the current and the related order. Marks
	 * the return invoice as pending when none exists.
	 * 
	 * @param env
	 * @param strRelatedOHKey
	 * @param strCurrInvoiceKey
	 * @param strCurrOhKey
	 * @return
	 */
	private HashMap<String, Element> getRelatedOrderInvoicesForReturnExchanges(
			YFSEnvironment env, String strRelatedOHKey, String strCurrInvoiceKey, String strCurrOhKey) {

		Document getOrderInvListInDoc = XMLUtil.createDocument("OrderInvoice");
		Element eleOrderInvListIn = getOrderInvListInDoc.getDocumentElement();
		// Builds (OrderHeaderKey is current OR related) AND (InvoiceType is SHIPMENT OR RETURN).
		// The second group is also an Or element, joined to the first by the AND operator set on
		// ComplexQuery.
		Element eleCompQry = XMLUtil.createChild(eleOrderInvListIn, "ComplexQuery");
		eleCompQry.setAttribute("Operator", OPERATOR_AND);
		Element eleOr = XMLUtil.createChild(eleCompQry, "Or");
		Element eleExpCurrent = XMLUtil.createChild(eleOr, "Exp");
		eleExpCurrent.setAttribute("Name", "OrderHeaderKey");
		eleExpCurrent.setAttribute("Value", strCurrOhKey);

		Element eleExpRelated = XMLUtil.createChild(eleOr, "Exp");
		eleExpRelated.setAttribute("Name", "OrderHeaderKey");
		eleExpRelated.setAttribute("Value", strRelatedOHKey);

		Element eleAnd = XMLUtil.createChild(eleCompQry, "Or");
		Element eleExp1 = XMLUtil.createChild(eleAnd, "Exp");
		eleExp1.setAttribute("Name", "InvoiceType");
		eleExp1.setAttribute("Value", SHIPMENT_INVOICE_TYPE);
		Element eleExp2 = XMLUtil.createChild(eleAnd, "Exp");
		eleExp2.setAttribute("Name", "InvoiceType");
		eleExp2.setAttribute("Value", RETURN_INVOICE_TYPE);
		
		Document getOrderInvListOutDoc = CommonUtil.invokeAPI(env,"/global/template/api/getOrderInvoiceList_publishInvoice.xml", "getOrderInvoiceList",getOrderInvListInDoc);
		NodeList ndlOrderInvoices = getOrderInvListOutDoc.getElementsByTagName("OrderInvoice");

		HashMap<String, Element> hmRelatedInvoices = new HashMap<String, Element>();
		boolean boolReturnInvoiceExist = false;
		if (ndlOrderInvoices.getLength() > 0) {
			int iInvoiceLength = ndlOrderInvoices.getLength();
			for (int i = 0; i < iInvoiceLength; i++) {
				Element eleTempInvoice = (Element) ndlOrderInvoices.item(i);
				String strInvType = eleTempInvoice.getAttribute("InvoiceType");
				if (RETURN_INVOICE_TYPE.equalsIgnoreCase(strInvType)) {
					boolReturnInvoiceExist = true;
				}
				// Each matching invoice's stored brand XML is merged into that brand's entry in
				// the map.
				hmRelatedInvoices = getPublishedInvoiceDet(eleTempInvoice,	hmRelatedInvoices);
			}
		}
		// When no return invoice is among the results, PENDING_RETURN_INVOICE is added as a marker
		// key, so the posted messages carry PendingReturnInvoice.
		if (!boolReturnInvoiceExist) {
			hmRelatedInvoices.put(PENDING_RETURN_INVOICE, null);
		}
		return hmRelatedInvoices;
	}

	/**
	 * Add the already published brand invoice details of the invoice to the
	 * map, one RevenuePosting element per brand
	 * 
	 * @param eleInvoice
	 * @param hmRelatedInvoices
	 * @return
	 */
	private HashMap<String, Element> getPublishedInvoiceDet(
			Element eleInvoice, HashMap<String, Element> hmRelatedInvoices) {
		String strExtnFenlatiaInvoiceDetail = null;
		String strOshKoshInvoiceDetail = null;
		Element eleExtn = XMLUtil.getChildElement(eleInvoice, "Extn");
		strExtnFenlatiaInvoiceDetail = eleExtn.getAttribute("ExtnFenlatiaInvoiceDetail");
		strOshKoshInvoiceDetail = eleExtn.getAttribute("ExtnOshKoshInvoiceDetail");
		
		// If already posted into fenlatia
		if (!YFCCommon.isVoid(strExtnFenlatiaInvoiceDetail)) {
			Document docTemp = XMLUtil.getDocument(strExtnFenlatiaInvoiceDetail);
			if (!YFCCommon.isVoid(docTemp)) {
				Element eleTemp = docTemp.getDocumentElement();
				// The stored XML is rewrapped as an Invoice marked AlreadyPublished, because
				// postInvoiceMsg saved it before wrapping.
				eleTemp = getUpdatedElement(eleTemp, false, true, false, false, false);
				String strTagName = eleTemp.getTagName();
				Element eleHm = eleTemp;
				// The map value is a RevenuePosting root. Later invoices of the same brand go
				// under its existing container, named by the tag name plus CHAR_S, which is
				// created when absent.
				if (hmRelatedInvoices.containsKey("FENLATIA")) {
					eleHm = hmRelatedInvoices.get("FENLATIA");
					NodeList ndlParents = eleHm.getElementsByTagName(strTagName + CHAR_S);
					Element eleParent = null;
					if (ndlParents.getLength() > 0) {
						eleParent = (Element) ndlParents.item(0);
					} else {
						eleParent = XMLUtil.createChild(eleHm, strTagName + CHAR_S);
					}
					XMLUtil.importElement(eleParent, eleTemp);
				} else {
					Document docRoot = XMLUtil.createDocument("RevenuePosting");
					eleHm = docRoot.getDocumentElement();
					Element eleParent = XMLUtil.createChild(eleHm, strTagName + CHAR_S);
					XMLUtil.importElement(eleParent, eleTemp);
				}
				hmRelatedInvoices.put("FENLATIA", eleHm);
			}
		}

		// If already posted into osh kosh
		if (!YFCCommon.isVoid(strOshKoshInvoiceDetail)) {
			Document docTemp = XMLUtil.getDocument(strOshKoshInvoiceDetail);
			if (!YFCCommon.isVoid(docTemp)) {
				// Same handling as above, for the other brand's stored XML.
				Element eleTemp = docTemp.getDocumentElement();
				eleTemp = getUpdatedElement(eleTemp, false, true, false, false, false);
				String strTagName = eleTemp.getTagName();
				Element eleHm = eleTemp;
				if (hmRelatedInvoices.containsKey("OSHKOSH")) {
					eleHm = hmRelatedInvoices.get("OSHKOSH");
					NodeList ndlParents = eleHm.getElementsByTagName(
							strTagName + CHAR_S);
					Element eleParent = null;
					if (ndlParents.getLength() > 0) {
						eleParent = (Element) ndlParents.item(0);
					} else {
						eleParent = XMLUtil.createChild(eleHm, strTagName + CHAR_S);
					}
					XMLUtil.importElement(eleParent, eleTemp);
				} else {
					Document docRoot = XMLUtil.createDocument("RevenuePosting");
					eleHm = docRoot.getDocumentElement();
					Element eleParent = XMLUtil.createChild(eleHm, strTagName + CHAR_S);
					XMLUtil.importElement(eleParent, eleTemp);
				}
				hmRelatedInvoices.put("OSHKOSH", eleHm);
			}
		}
		return hmRelatedInvoices;
	}

	/**
	 * Wrap the invoice detail in an Invoice element carrying the invoice type
	 * and the publish flags
	 * 
	 * @param eleTemp
	 * @param boolReship
	 * @param boolPublishedAlready
	 * @param boolPendingRefundGC
	 * @param boolPendingRefundEx
	 * @param boolPendingReturn
	 * @return
	 */
	private Element getUpdatedElement(Element eleTemp, boolean boolReship,
			boolean boolPublishedAlready, boolean boolPendingRefundGC,
			boolean boolPendingRefundEx, boolean boolPendingReturn) {
		Element ele = null;
		Element eleTempInvoiceHeader = XMLUtil.getChildElement(eleTemp, "InvoiceHeader");
		String strInvoiceType = eleTempInvoiceHeader.getAttribute("InvoiceType");
		if (SHIPMENT_INVOICE_TYPE.equalsIgnoreCase(strInvoiceType)) {
			Document docTemp = XMLUtil.createDocument("Invoice");
			ele = docTemp.getDocumentElement();
			// eleTemp is reassigned to the element placed under the new Invoice root. The order
			// purpose is still read from the header found before the import.
			eleTemp = XMLUtil.importElement(ele, eleTemp);
			Element eleOrder = XMLUtil.getChildElement(eleTempInvoiceHeader, "Order");
			String strOrderPurpose = eleOrder.getAttribute("OrderPurpose");
			ele.setAttribute("InvoiceType", SHIPMENT_INVOICE_TYPE);
			// ShipmentType: the exchange purpose (matched case-sensitively) is copied as is, and
			// the refund purpose maps to the gift card type. Otherwise a reship type is set only
			// when the caller says so, and plain shipments get no ShipmentType.
			if (EXCHANGE_ORDER_PURPOSE.equals(strOrderPurpose)) {
				ele.setAttribute("ShipmentType", strOrderPurpose);
			} else if (REFUND_PURPOSE.equalsIgnoreCase(strOrderPurpose)) {
				ele.setAttribute("ShipmentType", GIFT_CARD_SHIPMENT_TYPE);
			} else if (boolReship) {
				ele.setAttribute("ShipmentType", RESHIPMENT_SHIPMENT_TYPE);
			}
		} else if (RETURN_INVOICE_TYPE.equalsIgnoreCase(strInvoiceType)) {
			Document docTemp = XMLUtil.createDocument("Invoice");
			ele = docTemp.getDocumentElement();
			eleTemp = XMLUtil.importElement(ele, eleTemp);
			ele.setAttribute("InvoiceType", RETURN_INVOICE_TYPE);
		} else if (CREDIT_MEMO_INVOICE_TYPE
				.equalsIgnoreCase(strInvoiceType)) {
			Document docTemp = XMLUtil.createDocument("Invoice");
			ele = docTemp.getDocumentElement();
			eleTemp = XMLUtil.importElement(ele, eleTemp);
			ele.setAttribute("InvoiceType", CREDIT_MEMO_INVOICE_TYPE);
		}

		// Flags are written only when true; a false flag leaves the attribute absent rather than
		// setting it to "N".
		if (boolPublishedAlready) {
			ele.setAttribute("AlreadyPublished", "Y");
		}

		// Gift card refund
		if (boolPendingRefundGC) {
			ele.setAttribute("PendingRefundGC", "Y");			
		}
		if (boolPendingRefundEx) {
			ele.setAttribute("PendingRefundExchange", "Y");
		}
		if (boolPendingReturn) {
			ele.setAttribute("PendingReturnInvoice", "Y");
		}
		return ele;
	}

	private void updateInvoicePublishFlag(YFSEnvironment env,
			String strInvoiceKey,String strRefundOhKey,String strFenlatiaInvoiceDet, String strOshKoshInvoiceDet) {
 
		// No service call is made for a blank invoice key or when no non-blank value is given.
		// Null arguments leave their stored fields as they are.
		if (!YFCCommon.isStringVoid(strInvoiceKey)) {
			Document docChangeInvoiceFlagIn = XMLUtil.createDocument("OrderInvoice");
			Element eleChangeInvoiceGlagIn = docChangeInvoiceFlagIn.getDocumentElement();
			eleChangeInvoiceGlagIn.setAttribute("OrderInvoiceKey", strInvoiceKey);
			Element eleExtnChangeInvoice = XMLUtil.createChild(eleChangeInvoiceGlagIn, "Extn");
			boolean boolInvUpdate = false;
			if(!YFCCommon.isStringVoid(strFenlatiaInvoiceDet))
			{
				eleExtnChangeInvoice.setAttribute("ExtnFenlatiaInvoiceDetail",strFenlatiaInvoiceDet);
				boolInvUpdate = true;
			}
			if(!YFCCommon.isStringVoid(strOshKoshInvoiceDet))
			{
				eleExtnChangeInvoice.setAttribute("ExtnOshKoshInvoiceDetail", strOshKoshInvoiceDet);
				boolInvUpdate = true;
			}
			if(!YFCCommon.isStringVoid(strRefundOhKey))
			{
				eleExtnChangeInvoice.setAttribute("ExtnRefundOhKey", strRefundOhKey);
				boolInvUpdate = true;
			}
			if(boolInvUpdate)
			{
			CommonUtil.invokeService(env, SERVICE_INVOICE_UPDATE,	docChangeInvoiceFlagIn);
			}
		}
	}

	/**
	 * Set the original sales order number and invoice date on the invoice
	 * header
	 * 
	 * @param env
	 * @param eleInvoice
	 * @param boolReturn
	 * @param boolTransferIn
	 * @return
	 */
	private Element updateInvoiceHeader(YFSEnvironment env, Element eleInvoice,
			boolean boolReturn, boolean boolTransferIn) {
		Element eleTransferFromOrder = null;
		Element eleSalesOrderInvoice = null;
		Element eleInvHdrDet = XMLUtil.getChildElement(eleInvoice,
				"InvoiceHeader");
		String strSalesOHKey = null;
		// Source of the sales order key: returns use DerivedFromOrderHeaderKey, transfer-ins use
		// the first OriginalCollectionDetail, and all other invoices use their own OrderHeaderKey.
		if (boolReturn) {
			strSalesOHKey = eleInvHdrDet.getAttribute("DerivedFromOrderHeaderKey");
		} else if (boolTransferIn) {
			Element eleOriginalCollDet = (Element) eleInvoice.getElementsByTagName("OriginalCollectionDetail").item(0);
			if(!YFCCommon.isVoid(eleOriginalCollDet))
			{
				strSalesOHKey = eleOriginalCollDet.getAttribute("OrderHeaderKey");
			}
		} else {
			strSalesOHKey = eleInvHdrDet.getAttribute("OrderHeaderKey");
		}
		if (!YFCCommon.isStringVoid(strSalesOHKey)) {
			Document docSalesOrderInvoiceIn = XMLUtil.createDocument("OrderInvoice");
			Element eleSalesOrderInvoiceIn = docSalesOrderInvoiceIn
					.getDocumentElement();
			eleSalesOrderInvoiceIn.setAttribute("OrderHeaderKey",
					strSalesOHKey);
			eleSalesOrderInvoiceIn.setAttribute("InvoiceType",
					SHIPMENT_INVOICE_TYPE);
			eleSalesOrderInvoiceIn.setAttribute("MaximumRecords", "1");
			// Only the first SHIPMENT invoice of that order is read; its OrderNo and DateInvoiced
			// become DerivedFromOrderNo and OriginalInvoiceDate. When nothing matches, the header
			// is left unchanged.
			Document docSalesOrderInvoiceOut = CommonUtil.invokeAPI(env, "/global/template/api/getOrderInvoiceListForSalesOrder_publishInvoice.xml", "getOrderInvoiceList", docSalesOrderInvoiceIn);
			eleSalesOrderInvoice = XMLUtil.getChildElement(
					docSalesOrderInvoiceOut.getDocumentElement(),
					"OrderInvoice");
			if (!YFCCommon.isVoid(eleSalesOrderInvoice)) {
				eleInvHdrDet.setAttribute("DerivedFromOrderNo",
						eleSalesOrderInvoice.getAttribute("OrderNo"));
				eleInvHdrDet.setAttribute("OriginalInvoiceDate",
						eleSalesOrderInvoice.getAttribute("DateInvoiced"));
			}
		}
		if (YFCCommon.isVoid(eleSalesOrderInvoice)
				&& !YFCCommon.isVoid(eleTransferFromOrder)) {
			eleInvHdrDet.setAttribute("DerivedFromOrderNo",
					eleTransferFromOrder.getAttribute("OrderNo"));
			eleInvHdrDet.setAttribute("OriginalInvoiceDate",
					eleTransferFromOrder.getAttribute("OrderDate"));
		}
		return eleInvoice;
	}

	/**
	 * Method to group invoice lines by brand
	 * 
	 * 
	 */
	private ArrayList<HashMap> groupByBrand(YFSEnvironment env,
			Element eleClonedIn, Element eleIn) throws Exception {
		// Lines are read from eleIn, which keeps its LineDetails. The clone's LineDetails,
		// HeaderCharges and HeaderTaxes are removed below, so every brand copy starts without
		// them.
		NodeList ndlLineDetail = eleIn.getElementsByTagName("LineDetail");
		Element eleClonedInvHeader = XMLUtil.getChildElement(eleClonedIn,"InvoiceHeader");
		Element eleInLineDetails = XMLUtil.getChildElement(eleClonedInvHeader, "LineDetails");
		if (!YFCCommon.isVoid(eleInLineDetails)) {
			XMLUtil.removeChild(eleClonedInvHeader, eleInLineDetails);
		}

		Element eleInHeaderCharges = XMLUtil.getChildElement(eleClonedInvHeader, "HeaderCharges");
		if (!YFCCommon.isVoid(eleInHeaderCharges)) {
			XMLUtil.removeChild(eleClonedInvHeader, eleInHeaderCharges);
		}

		Element eleInHeaderTaxes = XMLUtil.getChildElement(eleClonedInvHeader, "HeaderTaxes");
		if (!YFCCommon.isVoid(eleInHeaderTaxes)) {
			XMLUtil.removeChild(eleClonedInvHeader, eleInHeaderTaxes);
		}

		// Per-brand state: invoice copies, a brand cache per ItemID, line totals plus an
		// ORDER_TOTAL entry, and the complete-total and charge-tax maps that calculateChargesTaxes
		// fills.
		HashMap<String, Element> hmBrandInvoiceDetails = new HashMap<String, Element>();
		HashMap<String, String> hmItemBrand = new HashMap<String, String>();
		HashMap<String, Double> hmBrandLinesTotal = new HashMap<String, Double>();
		ArrayList<HashMap> listMap = new ArrayList<HashMap>();
		HashMap<String, Double> hmBrandCompleteLineTotal = new HashMap<String, Double>();
		HashMap<String, Double> hmBrandCompleteTotal = new HashMap<String, Double>();
		HashMap<String, ArrayList> hmBrandChargeTaxAmnt = new HashMap<String, ArrayList>();
		ArrayList<HashMap> listTotalMaps = null;
		Element eleClonedIn1 = null;
		Element eleLineDetails = null;
		Element eleClonedInvHeader1 = null;

		int iLineDetailCount = ndlLineDetail.getLength();
		for (int i = 0; i < iLineDetailCount; i++) {
			String strBrand = null;
			Element eleLineDetail = (Element) ndlLineDetail.item(i);
			Element eleInItem = (Element) eleLineDetail.getElementsByTagName("Item").item(0);
			String strItemID = eleInItem.getAttribute("ItemID");
			String strUOM = eleInItem.getAttribute("UnitOfMeasure");
			String strUnitPrice = eleLineDetail.getAttribute("UnitPrice");
			String strQty = eleLineDetail.getAttribute("ShippedQty");
			// LineTotal drives proration. The extended price, UnitPrice times ShippedQty (12.50 ×
			// 2 = 25.0), feeds the complete total instead.
			Double dbLineTotal = Double.parseDouble(eleLineDetail.getAttribute("LineTotal"));
			Double dblExtendedPrice = Double.parseDouble(strUnitPrice)
					* Double.parseDouble(strQty);

			// The first line of an item decides its brand; later lines with the same ItemID reuse
			// the cached brand without rereading ItemDetails.
			if (!hmItemBrand.containsKey(strItemID)) {
				Element eleInItemDetails = (Element) eleLineDetail.getElementsByTagName("ItemDetails").item(0);
				if (!YFCCommon.isVoid(eleInItemDetails)) {
					Element elePrimaryInfo = XMLUtil.getChildElement(eleInItemDetails, "PrimaryInformation");
					if (!YFCCommon.isVoid(elePrimaryInfo)) {
						strBrand = elePrimaryInfo.getAttribute("ProductLine");
						// A blank ProductLine, or any value other than the second brand key, falls
						// back to the default brand key, so there are at most two brand keys.
						if (YFCCommon.isStringVoid(strBrand)) {
							strBrand = "FENLATIA";
						} else if ("OSHKOSH".equalsIgnoreCase(strBrand)) {
							strBrand = "OSHKOSH";
						} else {
							strBrand = "FENLATIA";
						}
						hmItemBrand.put(strItemID, strBrand);

						if (hmBrandInvoiceDetails.containsKey(strBrand)) {
							eleClonedIn1 = hmBrandInvoiceDetails.get(strBrand);
							eleClonedInvHeader1 = XMLUtil.getChildElement(eleClonedIn1,"InvoiceHeader");
							eleLineDetails = XMLUtil.getChildElement(eleClonedInvHeader1, "LineDetails");
						} else {
							// A brand's first line deep-clones the stripped template and gives it
							// a new LineDetails element.
							eleClonedIn1 = (Element) eleClonedIn.cloneNode(true);
							eleClonedInvHeader1 = XMLUtil.getChildElement(eleClonedIn1,"InvoiceHeader");
							eleLineDetails = XMLUtil.createChild(eleClonedInvHeader1,"LineDetails");
						}
						XMLUtil.importElement(eleLineDetails, eleLineDetail);
						hmBrandInvoiceDetails.put(strBrand, eleClonedIn1);

						Double dblPrevLinesTotal = 0.0;
						if (hmBrandLinesTotal.containsKey(strBrand)) {
							dblPrevLinesTotal = (Double) hmBrandLinesTotal.get(strBrand);
						}
						// Example: a default-brand line of 30.00 and an other-brand line of 10.00
						// leave {default 30.0, other 10.0, ORDER_TOTAL 40.0}.
						hmBrandLinesTotal.put(strBrand, dblPrevLinesTotal+ dbLineTotal);
						Double dblOrderTotal = (Double) hmBrandLinesTotal.get("ORDER_TOTAL");
						if( YFCCommon.isVoid(dblOrderTotal)){
							dblOrderTotal = 0.0;
						}
						hmBrandLinesTotal.put("ORDER_TOTAL", dblOrderTotal+ dbLineTotal);
					}
				}
			} else {
				// Here eleClonedInvHeader1 holds the brand's whole invoice copy from the map; the
				// line goes into its first LineDetails.
				strBrand = (String) hmItemBrand.get(strItemID);
				eleClonedInvHeader1 = (Element) hmBrandInvoiceDetails
						.get(strBrand);
				eleLineDetails = (Element) eleClonedInvHeader1
						.getElementsByTagName("LineDetails").item(0);
				XMLUtil.importElement(eleLineDetails, eleLineDetail);
				hmBrandInvoiceDetails.put(strBrand, eleClonedInvHeader1);
				Double dblBrandTotal = (Double) hmBrandLinesTotal.get(strBrand);
				hmBrandLinesTotal.put(strBrand,dblBrandTotal + dbLineTotal);
				Double dblOrderTotal = (Double) hmBrandLinesTotal.get("ORDER_TOTAL");
				if( YFCCommon.isVoid(dblOrderTotal)){
					dblOrderTotal = 0.0;
				}
				hmBrandLinesTotal.put("ORDER_TOTAL", dblOrderTotal+ dbLineTotal);
			}

			// Runs for every line, cached or not, adding to the brand's complete total and to its
			// charge, discount and tax sums.
			listTotalMaps = calculateChargesTaxes(eleLineDetail, dblExtendedPrice, strBrand,
					hmBrandCompleteLineTotal, hmBrandChargeTaxAmnt);
			hmBrandCompleteLineTotal = listTotalMaps.get(0);
			hmBrandChargeTaxAmnt = listTotalMaps.get(1);
		}
		// Indexes 2 and 4 of the returned list refer to the same map object, so additions made
		// through index 4 also show at index 2. Callers rely on this order: 0 invoice copies, 1
		// line totals, 3 charge-discount-tax lists, 4 complete totals.
		hmBrandCompleteTotal = hmBrandCompleteLineTotal;
		listMap.add(hmBrandInvoiceDetails);
		listMap.add(hmBrandLinesTotal);
		listMap.add(hmBrandCompleteLineTotal);
		listMap.add(hmBrandChargeTaxAmnt);
		listMap.add(hmBrandCompleteTotal);

		return listMap;
	}

	/**
	 * Add the line total and the line charges, discounts and taxes to the
	 * brand totals
	 * 
	 * @param eleLineDetail
	 * @param dblExtendedPrice
	 * @param strBrand
	 * @param hmBrandCompleteLineTotal
	 * @param hmBrandChargeTaxAmnt
	 * @return
	 */
	private ArrayList<HashMap> calculateChargesTaxes(Element eleLineDetail,
			double dblExtendedPrice, String strBrand,
			HashMap<String, Double> hmBrandCompleteLineTotal,
			HashMap<String, ArrayList> hmBrandChargeTaxAmnt) {

		ArrayList<Double> alChargeDisc = getLineChargeDiscAmount(eleLineDetail);
		double dblTaxAmnt = getTaxAmnt(eleLineDetail);

		// Complete line total = charges − discounts + taxes + extended price; for example, 2.00 −
		// 3.00 + 1.50 + 25.00 = 25.50.
		double dblCurrCompleteLineTotal = alChargeDisc.get(0)
				- alChargeDisc.get(1) + dblTaxAmnt
				+ dblExtendedPrice;

		double dblBrandCompleteLineTotal = 0.0;
		Object objTotal = hmBrandCompleteLineTotal.get(strBrand);
		if (!YFCCommon.isVoid(objTotal)) {
			dblBrandCompleteLineTotal = (Double) objTotal;
		}
		hmBrandCompleteLineTotal.put(strBrand, dblBrandCompleteLineTotal
				+ dblCurrCompleteLineTotal);

		// The list always has three slots: charges, discounts and taxes. An existing brand list is
		// summed slot by slot into this new list, which then replaces it.
		ArrayList<Double> alChargeTaxes = new ArrayList<Double>();
		alChargeTaxes.add(alChargeDisc.get(0));
		alChargeTaxes.add(alChargeDisc.get(1));
		alChargeTaxes.add(dblTaxAmnt);

		Object objHM = hmBrandChargeTaxAmnt.get(strBrand);
		if (!YFCCommon.isVoid(objHM)) {
			ArrayList<Double> alBrandChargeTaxes = (ArrayList<Double>) objHM;
			alChargeTaxes.set(0, alBrandChargeTaxes.get(0)
					+ alChargeDisc.get(0));
			alChargeTaxes.set(1, alBrandChargeTaxes.get(1)
					+ alChargeDisc.get(1));
			alChargeTaxes.set(2, alBrandChargeTaxes.get(2) + dblTaxAmnt);
		}
		hmBrandChargeTaxAmnt.put(strBrand, alChargeTaxes);
		ArrayList<HashMap> listTotalMaps = new ArrayList<HashMap>();
		listTotalMaps.add(hmBrandCompleteLineTotal);
		listTotalMaps.add(hmBrandChargeTaxAmnt);
		return listTotalMaps;
	}

	/**
	 * Splits each header charge or tax across the brands, writes the share into each brand copy
	 * and adds it to the brand's totals. The boolean selects charges (HeaderCharges, ChargeAmount)
	 * or taxes (HeaderTaxes, Tax).
	 */
	private void prorateChargesTaxesByBrand(ArrayList<HashMap> listMap,
			Element eleParentElement, boolean boolCharges) {

		HashMap<String, Element> hmBrandInvoiceDetails = listMap.get(0);
		HashMap<String, Double> hmBrandLinesTotal = listMap.get(1);
		HashMap<String, ArrayList<Double>> hmBrandChargeTax = listMap.get(3);
		HashMap<String, Double> hmBrandCompleteTotal = listMap.get(4);
		
		String strParentElementName = "HeaderTaxes";
		String strElementName = "HeaderTax";
		String strAttributeName = "Tax";
		if (boolCharges) {
			strParentElementName = "HeaderCharges";
			strElementName = "HeaderCharge";
			strAttributeName = "ChargeAmount";
		}
		
		NodeList ndlElements = eleParentElement.getElementsByTagName(strElementName);
		Element eleChild = null;
		
		// ORDER_TOTAL is the sum of all LineTotal values gathered by groupByBrand.
		Double dblOrdTotal = (Double) hmBrandLinesTotal.get("ORDER_TOTAL");
		
		//To calculate order, brand total based on combination of line level donation and other header charges
		//While apportioning charges/taxes to each brand, if Donation header Charge exist in the order
		//Adding the donation header charge to any one brand, in case order contains line level donation for both brands
		//Based on the above facts donation header charge is added to fenlatia invoice detail when order contains 'FENLATIA & OSHKOSH' brand lines
		//If order contains particular brand, the full amount of donation header charge is added to that brand,
		//irrespective of its line level donation charge exist or not
		int iChildLength = ndlElements.getLength();
		for (int i = 0; i < iChildLength; i++) {
			// This flag and dblBrandAmnt are reset per header element, not per brand, so the
			// second brand visited sees the first brand's share.
			boolean boolNotDonationCharge = false;
			eleChild = (Element) ndlElements.item(i);
			String strAmount = eleChild.getAttribute(strAttributeName);
			String strHeaderChargeCat = eleChild.getAttribute("ChargeCategory");
			Double dblBrandAmnt = 0.0;
			for (String strKey : hmBrandInvoiceDetails.keySet()) {
				Element eleBrandInvDetail = null;
				eleBrandInvDetail = (Element) hmBrandInvoiceDetails.get(strKey);
				Double dblBrandTotal = (Double) hmBrandLinesTotal.get(strKey);
				Double dblAmnt = Double.parseDouble(strAmount);
				// Donation charges are not prorated. With two brands, the default brand gets the
				// full amount and the other brand zero; with one brand, that brand gets all of it.
				if (boolCharges) {
					//If charges are Donation header charges
					if("DONATION".equalsIgnoreCase(strHeaderChargeCat))
					{
						//If invoice contains both brands
						if(hmBrandInvoiceDetails.size() == 2)
						{
							//Add Donation header charge to carter invoice detail
							if("FENLATIA".equalsIgnoreCase(strKey))
								dblBrandAmnt = dblAmnt;
							else
								dblBrandAmnt = 0.0;
						}
						//If invoice contains any one brand, or invoice contains only OSHKOSH lines
						else
						{
							//add donation header charge to that brand
							dblBrandAmnt = dblAmnt;
						}
					}
					else
					{
						boolNotDonationCharge = true;
					}
				} 				
				else {
					boolNotDonationCharge = true;
				}
				if(boolNotDonationCharge){
					// The first brand visited gets amount × brand line total ÷ order total. The
					// next brand finds a non-zero share and gets the amount minus that share, so
					// the parts add up exactly. Example: shipping 8.00 with totals 30 and 10 of 40
					// gives 6.00, then 2.00; splitting 10.00 by a third gives 3.33, then 6.67.
					// HashMap key order decides which brand comes first.
					if (dblBrandAmnt == 0.0) {
						if (dblOrdTotal != 0.0) {
							dblBrandAmnt = dblAmnt * dblBrandTotal / dblOrdTotal;
						} else {
							dblBrandAmnt = dblAmnt;
						}
					} else {
						dblBrandAmnt = dblAmnt - dblBrandAmnt;
					}
				}

				// The share is rounded to two decimals before it is written and summed.
				dblBrandAmnt = Double.parseDouble(df.format(dblBrandAmnt));
				// The shared source element's attribute is overwritten with this brand's share and
				// then imported under the brand copy. strAmount was read before the brand loop, so
				// every brand still starts from the original amount.
				eleChild.setAttribute(strAttributeName, Double.toString(dblBrandAmnt));
				Element eleBrandInvHdr = XMLUtil.getChildElement(eleBrandInvDetail, "InvoiceHeader");
				if (YFCCommon.isVoid(eleBrandInvHdr)) {
					eleBrandInvHdr = XMLUtil.createChild(eleBrandInvDetail, "InvoiceHeader");
				}
				Element eleBrandParent = XMLUtil.getChildElement(eleBrandInvHdr, strParentElementName);
				if (YFCCommon.isVoid(eleBrandParent)) {
					eleBrandParent = XMLUtil.createChild(eleBrandInvHdr, strParentElementName);
				}
				XMLUtil.importElement(eleBrandParent, eleChild);
				ArrayList<Double> alChargeTax = hmBrandChargeTax.get(strKey);

				// Taxes raise the tax slot and the complete total. They also add a
				// TaxSummaryDetail, holding the share and the TaxName, under a TaxSummary inside
				// the brand's HeaderTaxes.
				if (!boolCharges) {
					hmBrandCompleteTotal.put(strKey, hmBrandCompleteTotal
							.get(strKey).doubleValue()
							+ dblBrandAmnt);
					alChargeTax.set(2, alChargeTax.get(2) + dblBrandAmnt);
					Element eleTaxSummary = XMLUtil.getChildElement(eleBrandParent, "TaxSummary");
					if (YFCCommon.isVoid(eleTaxSummary)) {
						eleTaxSummary = XMLUtil.createChild(eleBrandParent,	"TaxSummary");
					}
					Element eleTaxSummaryDetail = XMLUtil.createChild(eleTaxSummary,"TaxSummaryDetail");
					eleTaxSummaryDetail.setAttribute("Tax", df.format(dblBrandAmnt));
					eleTaxSummaryDetail.setAttribute("TaxName", eleChild.getAttribute("TaxName"));
				} else if ("Y".equalsIgnoreCase(eleChild.getAttribute("IsDiscount"))) {
					alChargeTax.set(1, alChargeTax.get(1) + dblBrandAmnt);
					hmBrandCompleteTotal.put(strKey, hmBrandCompleteTotal
							.get(strKey).doubleValue()
							- dblBrandAmnt);
				} else {
					alChargeTax.set(0, alChargeTax.get(0) + dblBrandAmnt);
					hmBrandCompleteTotal.put(strKey, hmBrandCompleteTotal
							.get(strKey).doubleValue()
							+ dblBrandAmnt);
				}
				hmBrandChargeTax.put(strKey, alChargeTax);
				hmBrandInvoiceDetails.put(strKey, eleBrandInvDetail);
			}
		}

	}

	/**
	 * Publish the invoice message of each brand, merged with its related
	 * published invoices, and store the brand invoice details on the invoice
	 * 
	 * @param env
	 * @param listMap
	 * @param hmBrandInvoiceNo
	 * @param strShipTranID
	 * @param strShipAdviceNo
	 * @param hmRelatedInvoices
	 * @param boolReship
	 * @param getPaymentDetailsDoc
	 * @throws Exception
	 */
	private void postInvoiceMsg(YFSEnvironment env,
			ArrayList<HashMap> listMap, HashMap<String, String> hmBrandInvoiceNo,
			String strShipTranID, String strShipAdviceNo,
			HashMap<String, Element> hmRelatedInvoices, boolean boolReship,
			Document getPaymentDetailsDoc) throws Exception {
		HashMap<String, Element> hmBrandInvoiceDetails = listMap.get(0);
		HashMap<String, ArrayList<Double>> hmBrandChargeTaxAmnt = listMap
				.get(3);
		HashMap<String, Double> hmBrandCompleteTotal = listMap.get(4);
		Element elePostIn = null;
		Element eleInvoiceHdr = null;
		Document publishInvoiceDoc = null;
		
		boolean boolPendingRefundGC = false;
		boolean boolPendingRefundEx = false;
		boolean boolPendingReturn = false;
		Document publishFenlatiaInvoiceDoc = null;
		Document publishOKInvoiceDoc = null;
		
		String strFenlatiaInvoiceDet = null;
		String strOshKoshInvoiceDet = null;
		String strInvoiceKey = null;
		
		// Each brand copy gets the shipment number, ship advice number, its own invoice number and
		// rounded totals before posting. The pending flags are the same for every brand, because
		// they come from hmRelatedInvoices.
		for (String strKey : hmBrandInvoiceDetails.keySet()) {
			elePostIn = (Element) hmBrandInvoiceDetails.get(strKey);
			eleInvoiceHdr = XMLUtil.getChildElement(elePostIn, "InvoiceHeader");
			strInvoiceKey =  eleInvoiceHdr.getAttribute("OrderInvoiceKey");
			eleInvoiceHdr.setAttribute("ShipmentNo", strShipTranID);
			eleInvoiceHdr.setAttribute("ShipAdviceNo", strShipAdviceNo);
			boolPendingRefundGC = hmRelatedInvoices.containsKey(PENDING_REFUND_GC);
			boolPendingRefundEx = hmRelatedInvoices.containsKey(PENDING_REFUND_EX);
			boolPendingReturn = hmRelatedInvoices.containsKey(PENDING_RETURN_INVOICE);
			if ("FENLATIA".equalsIgnoreCase(strKey)) {
				eleInvoiceHdr.setAttribute("InvoiceNo", (String) hmBrandInvoiceNo.get(strKey));
				eleInvoiceHdr = updateHeaderTotals(eleInvoiceHdr, strKey,hmBrandCompleteTotal, hmBrandChargeTaxAmnt);
				// The XML to be saved on the invoice is captured before getUpdatedElement wraps
				// it, so the saved copy has no Invoice wrapper or flags; getPublishedInvoiceDet
				// rewraps it later.
				strFenlatiaInvoiceDet = XMLUtil.getElementXMLString(elePostIn);
				elePostIn = getUpdatedElement(elePostIn, boolReship, false, boolPendingRefundGC, boolPendingRefundEx, boolPendingReturn);
				// The brand invoice is appended to the brand's related published invoices, or
				// placed in a new RevenuePosting root when there are none.
				publishInvoiceDoc = mergeRelatedInvoices(elePostIn,	hmRelatedInvoices, strKey);
				checkCollectionDetails(publishInvoiceDoc,getPaymentDetailsDoc);
				CommonUtil.invokeService(env,"TWCCPostFenlatiaInvoiceMessageSyncService", publishInvoiceDoc);
				// When this invoice has no lines of the other brand but related invoices exist for
				// that brand, the invoice is also posted to it, marked
				// AlreadyPublishedWithOtherBrand, so those related invoices still reach that
				// brand.
				if (!hmBrandInvoiceDetails.containsKey("OSHKOSH")	&& hmRelatedInvoices.containsKey("OSHKOSH")) {
					elePostIn.setAttribute("AlreadyPublishedWithOtherBrand","Y");
					publishOKInvoiceDoc = mergeRelatedInvoices(elePostIn, hmRelatedInvoices, "OSHKOSH");
					checkCollectionDetails(publishOKInvoiceDoc,getPaymentDetailsDoc);
					CommonUtil.invokeService(env,"TWCCPostOshKoshInvoiceMessageSyncService", publishOKInvoiceDoc);
				}
			} else {
				eleInvoiceHdr.setAttribute("InvoiceNo", (String) hmBrandInvoiceNo.get(strKey));
				eleInvoiceHdr = updateHeaderTotals(eleInvoiceHdr, strKey, hmBrandCompleteTotal, hmBrandChargeTaxAmnt);
				strOshKoshInvoiceDet = XMLUtil.getElementXMLString(elePostIn);
				elePostIn = getUpdatedElement(elePostIn, boolReship, false, boolPendingRefundGC, boolPendingRefundEx, boolPendingReturn);
				publishInvoiceDoc = mergeRelatedInvoices(elePostIn,	hmRelatedInvoices, strKey);
				checkCollectionDetails(publishInvoiceDoc,getPaymentDetailsDoc);
				CommonUtil.invokeService(env,"TWCCPostOshKoshInvoiceMessageSyncService", publishInvoiceDoc);
				if (!hmBrandInvoiceDetails.containsKey("FENLATIA")
						&& hmRelatedInvoices.containsKey("FENLATIA")) {
					elePostIn.setAttribute("AlreadyPublishedWithOtherBrand",
							"Y");
					publishFenlatiaInvoiceDoc = mergeRelatedInvoices(elePostIn,
							hmRelatedInvoices, "FENLATIA");
					checkCollectionDetails(publishFenlatiaInvoiceDoc,getPaymentDetailsDoc);
					CommonUtil.invokeService(env,
							"TWCCPostFenlatiaInvoiceMessageSyncService",
							publishFenlatiaInvoiceDoc);
				}
			}
		}
		// All brand copies carry the same OrderInvoiceKey, so one update stores both brands' XML.
		// A brand absent from this invoice passes null and keeps its stored value.
		updateInvoicePublishFlag(env,strInvoiceKey,null,strFenlatiaInvoiceDet,strOshKoshInvoiceDet);
	}

	/**
	 * Add the invoice to the related invoices of the brand, or to a new
	 * RevenuePosting document
	 * 
	 * @param elePostIn
	 * @param hmRelatedInvoices
	 * @param strKey
	 * @return
	 */
	private Document mergeRelatedInvoices(Element elePostIn,
			HashMap<String, Element> hmRelatedInvoices, String strKey) {
		Element ele = hmRelatedInvoices.get(strKey);
		String strParentTagName = null;
		// The container name is the post element's tag name plus CHAR_S; a null element leaves it
		// null.
		if(elePostIn != null){
			if(elePostIn.getTagName() != null ){
				if( !elePostIn.getTagName().isEmpty()){
					strParentTagName = elePostIn.getTagName() + CHAR_S;
				}
			}
		}
		// When the brand has related invoices, the element is added to their existing container,
		// which is created if missing, and the returned document is built from that shared root
		// held in the map. Otherwise a new RevenuePosting root is built.
		if (!YFCCommon.isVoid(ele)&& strParentTagName != null && !strParentTagName.isEmpty()) {
			NodeList ndlParent = ele.getElementsByTagName(strParentTagName);
			Element eleParent = null;
			if (ndlParent.getLength() > 0) {
				eleParent = (Element) ndlParent.item(0);
			} else {
				eleParent = XMLUtil.createChild(ele, strParentTagName);
			}
			XMLUtil.importElement(eleParent, elePostIn);
		} else {
			Document doc = XMLUtil.createDocument("RevenuePosting");
			ele = doc.getDocumentElement();
			Element eleParent = XMLUtil.createChild(ele, strParentTagName);
			XMLUtil.importElement(eleParent, elePostIn);
		}
		return XMLUtil.getDocumentForElement(ele);
	}

	/**
	 * Apportions the invoice's tenders to the brand copies' complete totals, default brand first,
	 * and saves the amount collected per payment and charge transaction on the sales order.
	 */
	private void updateCollectionDetails(YFSEnvironment env,
			HashMap<String, Element> hmBrandInvoiceDetails,
			HashMap<String, Double> hmBrandCompleteTotal, Element eleIn,
			Document getPaymentDetailsDoc) {
		Element eleGetOrdDetOut = getPaymentDetailsDoc.getDocumentElement();
		Element eleExtn = XMLUtil.getChildElement(eleGetOrdDetOut, "Extn");
		String strCollectedTenderSummary = eleExtn
				.getAttribute("ExtnCollectedTenderSummary");

		HashMap<String, Double> hmCollectedTenderAmnt = new HashMap<String, Double>();
		// Read the amounts already collected per payment and charge transaction
		if (!YFCCommon.isStringVoid(strCollectedTenderSummary)) {
			Document docRemTenderSummary = XMLUtil
					.getDocument(strCollectedTenderSummary);
			NodeList ndlRemTenderDet = docRemTenderSummary
					.getElementsByTagName("CollectionDetail");
			int iRemTenderLength = ndlRemTenderDet.getLength();
			for (int l = 0; l < iRemTenderLength; l++) {
				Element eleCollectionDetail = (Element) ndlRemTenderDet
						.item(l);
				// Keys have the form PaymentKey;ChargeTransactionKey, for example "P1;CT7" mapped
				// to 20.0. They match the keys built in updateBrandCollectionDetails and are split
				// again by updateDB.
				hmCollectedTenderAmnt.put(
						eleCollectionDetail.getAttribute("PaymentKey") + ";"
								+ eleCollectionDetail
										.getAttribute("ChargeTransactionKey"),
						Double.parseDouble(df
								.format(XMLUtil
										.getDoubleAttribute(
												eleCollectionDetail,
												"AmountCollected"))));
			}
		}

		logger.debug("Collected Tended Summary"
				+ hmCollectedTenderAmnt.toString());
		NodeList ndlCollectionDet = eleIn
				.getElementsByTagName("CollectionDetail");
		HashMap<String, ArrayList<Element>> hmBrandCollectionDet = new HashMap<String, ArrayList<Element>>();
		// A LinkedHashMap, so sortHashMapByValues can reorder the payment keys by ChargeSequence
		// in place; a missing sequence counts as 0.
		HashMap<String, Integer> hmPymntSeq = new LinkedHashMap<String, Integer>();
		int iCollectionLength = ndlCollectionDet.getLength();
		for (int k = 0; k < iCollectionLength; k++) {
			Element eleCollectionDetail = (Element) ndlCollectionDet.item(k);
			String strPaymentKey = eleCollectionDetail
					.getAttribute("PaymentKey");
			Element elePaymentMethod = XMLUtil.getChildElement(
					eleCollectionDetail, "PaymentMethod");
			int iSeqNo = 0;
			if (!YFCCommon.isVoid(elePaymentMethod)) {
				String strSeqNo = elePaymentMethod
						.getAttribute("ChargeSequence");
				if (!YFCCommon.isStringVoid(strSeqNo)) {
					iSeqNo = Integer.parseInt(strSeqNo);
				}
			}

			hmPymntSeq.put(strPaymentKey, iSeqNo);
			ArrayList<Element> alCollDet = new ArrayList<Element>();
			if (hmBrandCollectionDet.containsKey(strPaymentKey)) {
				alCollDet = (ArrayList<Element>) hmBrandCollectionDet
						.get(strPaymentKey);

			}
			alCollDet.add(eleCollectionDetail);
			hmBrandCollectionDet.put(strPaymentKey, alCollDet);
		}

		HashMap<String, ArrayList<Element>> hmOpenCollectionDet = new HashMap<String, ArrayList<Element>>();
		HashMap<String, Integer> hmOpenPymntSeq = new LinkedHashMap<String, Integer>();

		// Also groups the order's OPEN and closed CHARGE transactions by payment and creates
		// CollectionDetail elements for them under the invoice. These form a second tender source,
		// reduced by amounts already collected.
		getOpenCollectionDetails(eleIn, getPaymentDetailsDoc, hmOpenPymntSeq,
				hmOpenCollectionDet);

		HashMap<String, ArrayList<Element>> hmSortedBrandCollectionDet = new LinkedHashMap<String, ArrayList<Element>>();
		// When the invoice has no collection details, the sorted map stays empty, and only the
		// open transactions fund the brands.
		if (iCollectionLength != 0) {
			sortHashMapByValues(hmPymntSeq, false);

			for (String strPymntKey : hmPymntSeq.keySet()) {
				hmSortedBrandCollectionDet.put(strPymntKey,
						(ArrayList<Element>) hmBrandCollectionDet
								.get(strPymntKey));
			}
		}

		sortHashMapByValues(hmOpenPymntSeq, false);

		HashMap<String, ArrayList<Element>> hmSortedOpenCollectionDet = new LinkedHashMap<String, ArrayList<Element>>();
		for (String strPymntKey : hmOpenPymntSeq.keySet()) {
			hmSortedOpenCollectionDet.put(strPymntKey,
					(ArrayList<Element>) hmOpenCollectionDet.get(strPymntKey));
		}

		// A brand missing from this invoice has a null total and a null copy, which
		// updateBrandCollectionDetails returns at once.
		Double dblFenlatiaTotal = (Double) hmBrandCompleteTotal.get("FENLATIA");
		Double dblOshKoshTotal = (Double) hmBrandCompleteTotal.get("OSHKOSH");

		// The order of these calls matters: the default brand draws first from the invoice's
		// collection details, then from open transactions. The other brand gets only what is left,
		// because the first pass writes remainders back and the second pass raises the collected
		// amounts.
		dblFenlatiaTotal = updateBrandCollectionDetails(
				hmSortedBrandCollectionDet,
				hmBrandInvoiceDetails.get("FENLATIA"), dblFenlatiaTotal,
				hmCollectedTenderAmnt, false);
		dblFenlatiaTotal = updateBrandCollectionDetails(
				hmSortedOpenCollectionDet,
				hmBrandInvoiceDetails.get("FENLATIA"), dblFenlatiaTotal,
				hmCollectedTenderAmnt, true);

		dblOshKoshTotal = updateBrandCollectionDetails(
				hmSortedBrandCollectionDet,
				hmBrandInvoiceDetails.get("OSHKOSH"), dblOshKoshTotal,
				hmCollectedTenderAmnt, false);
		dblOshKoshTotal = updateBrandCollectionDetails(
				hmSortedOpenCollectionDet,
				hmBrandInvoiceDetails.get("OSHKOSH"), dblOshKoshTotal,
				hmCollectedTenderAmnt, true);

		// Saves the updated collected-tender summary on the sales order, so the next invoice
		// starts from these amounts.
		updateDB(env, hmCollectedTenderAmnt, eleGetOrdDetOut);
	}

	/**
	 * Get the payment details of the sales order. For credit memos the
	 * collection details of the invoice are replaced as well.
	 * 
	 * @param env
	 * @param eleIn
	 * @return
	 */
	private Document getPaymentDetails(YFSEnvironment env, Element eleIn) {
		Document getPaymentDetailsDoc = null;
		Document docGetOrderPaymentDetIn = XMLUtil.createDocument("Order");
		Element eleInPayment = docGetOrderPaymentDetIn.getDocumentElement();
		String strPublishCreditMemo = eleIn.getAttribute("PublishCreditMemo");
		Element eleInvoiceHeader = XMLUtil.getChildElement(eleIn,
				"InvoiceHeader");
		String strIInvType = eleInvoiceHeader.getAttribute("InvoiceType");
		String strOHKey = null;
		// Return invoices read the payments of the order they were derived from; all others use
		// the invoice's Order element.
		if (RETURN_INVOICE_TYPE.equalsIgnoreCase(strIInvType)) {
			strOHKey = eleInvoiceHeader
					.getAttribute("DerivedFromOrderHeaderKey");
		} else {
			Element eleOrder = XMLUtil.getChildElement(eleInvoiceHeader,
					"Order");
			strOHKey = eleOrder.getAttribute("OrderHeaderKey");
		}
		eleInPayment.setAttribute("OrderHeaderKey", strOHKey);
		String strApiName = null;
		// A credit memo already flagged for publishing uses API_REQUEST_COLLECTION instead of
		// getOrderDetails.
		if ("Y".equalsIgnoreCase(strPublishCreditMemo)) {
			strApiName = API_REQUEST_COLLECTION;
		} else {
			strApiName = "getOrderDetails";
		}
		getPaymentDetailsDoc = CommonUtil.invokeAPI(env,"/global/template/api/getOrderDetails_publishInvoice", strApiName, docGetOrderPaymentDetIn);

		if ("Y".equalsIgnoreCase(strPublishCreditMemo)) {
			Document doc = XMLUtil.createDocument("GetOrderInvoiceDetails");
			doc.getDocumentElement().setAttribute("InvoiceKey",
					eleInvoiceHeader.getAttribute("OrderInvoiceKey"));
			Document getOrderInvOut = CommonUtil.invokeAPI(env,
					"/global/template/api/getOrderInvoiceDetails_publishInvoiceForPayment.xml", "getOrderInvoiceDetails",
					doc);
			// The input's CollectionDetails are replaced by those returned from
			// getOrderInvoiceDetails, but only when both exist. This changes eleIn before
			// validateInvoiceType and processInvoiceElement see it.
			Element eleInCollectDetails = (Element) eleIn.getElementsByTagName("CollectionDetails").item(0);
			if (!YFCCommon.isVoid(eleInCollectDetails)) {
				Element eleOutCollDet = (Element) getOrderInvOut.getElementsByTagName("CollectionDetails").item(0);
				if (!YFCCommon.isVoid(eleOutCollDet)) {
					XMLUtil.removeChild(eleInvoiceHeader, eleInCollectDetails);
					XMLUtil.importElement(eleInvoiceHeader, eleOutCollDet);
				}
			}
			logger.debug("get Invoice Payment Details Out" + XMLUtil.getXMLString(getOrderInvOut));
		}
		return getPaymentDetailsDoc;
	}

	/**
	 * Collect the open and closed charge transactions by payment key
	 * 
	 * @param eleIn
	 * @param getPaymentDetailsDoc
	 * @param hmOpenPymntSeq
	 * @param hmOpenCollectionDet
	 */
	private void getOpenCollectionDetails(Element eleIn,
			Document getPaymentDetailsDoc,
			HashMap<String, Integer> hmOpenPymntSeq,
			HashMap<String, ArrayList<Element>> hmOpenCollectionDet) {

		NodeList ndlChargeTranDet = getPaymentDetailsDoc
				.getElementsByTagName("ChargeTransactionDetail");

		int iCTCounter = ndlChargeTranDet.getLength();
		for (int iCT = 0; iCT < iCTCounter; iCT++) {
			Element eleChargeTranDet = (Element) ndlChargeTranDet.item(iCT);
			String strChargeType = eleChargeTranDet
					.getAttribute("ChargeType");
			String strStatus = eleChargeTranDet.getAttribute("Status");
			// OPEN and STRING_CLOSED CHARGE transactions are grouped by PaymentKey in document
			// order.
			if ("CHARGE".equalsIgnoreCase(strChargeType)
					&& ("OPEN".equalsIgnoreCase(strStatus) || STRING_CLOSED
							.equalsIgnoreCase(strStatus))) {
				String strPymntKey = (eleChargeTranDet
						.getAttribute("PaymentKey"));
				ArrayList<Element> alCollDet = new ArrayList<Element>();
				if (hmOpenCollectionDet.containsKey(strPymntKey)) {
					alCollDet = (ArrayList<Element>) hmOpenCollectionDet
							.get(strPymntKey);

				}
				alCollDet.add(eleChargeTranDet);
				hmOpenCollectionDet.put(strPymntKey, alCollDet);
			}
		}
		// Turns the grouped transactions into invoice CollectionDetail elements and records each
		// payment's ChargeSequence for sorting.
		updateNewCollectDetails(eleIn, hmOpenCollectionDet, getPaymentDetailsDoc,
				hmOpenPymntSeq);
	}

	/**
	 * Replace the charge transactions by collection details and store the
	 * charge sequence of each payment
	 * 
	 * @param eleIn
	 * @param hmNewCollectionDet
	 * @param getPaymentDetailsDoc
	 * @param hmOpenPymntSeq
	 */
	private void updateNewCollectDetails(Element eleIn,
			HashMap<String, ArrayList<Element>> hmNewCollectionDet,
			Document getPaymentDetailsDoc, HashMap<String, Integer> hmOpenPymntSeq) {
		NodeList ndlPaymentMethod = getPaymentDetailsDoc
				.getElementsByTagName("PaymentMethod");
		int iPymntMethod = ndlPaymentMethod.getLength();

		for (int iPymnt = 0; iPymnt < iPymntMethod; iPymnt++) {
			Element elePymntMethod = (Element) ndlPaymentMethod.item(iPymnt);
			String strPymntKey = elePymntMethod.getAttribute("PaymentKey");
			// Only payment methods with grouped transactions are kept; a blank ChargeSequence
			// becomes 0 through string2Integer.
			if (hmNewCollectionDet.containsKey(strPymntKey)) {
				int iSeqNo = string2Integer(elePymntMethod
						.getAttribute("ChargeSequence"));
				hmOpenPymntSeq.put(strPymntKey, iSeqNo);
				ArrayList<Element> alCollDet = getCollectionDetail(eleIn,
						(ArrayList<Element>) hmNewCollectionDet
								.get(strPymntKey), elePymntMethod, iSeqNo);
				hmNewCollectionDet.put(strPymntKey, alCollDet);
			}
		}
	}

	/**
	 * Create a collection detail on the invoice for each charge transaction
	 * 
	 * @param eleIn
	 * @param alChargeTranDet
	 * @param elePymntMethod
	 * @param iSeqNo
	 * @return
	 */
	private ArrayList<Element> getCollectionDetail(Element eleIn,
			ArrayList<Element> alChargeTranDet, Element elePymntMethod,
			Integer iSeqNo) {
		Element eleCollectionDet = null;
		ArrayList<Element> alCollDet = new ArrayList<Element>();

		Element eleInvHdr = XMLUtil.getChildElement(eleIn, "InvoiceHeader");
		// The header must already have a CollectionDetails element to receive the new details.
		Element eleCollectionDetails = XMLUtil.getChildElement(eleInvHdr,
				"CollectionDetails");
		for (int iCollCount = 0; iCollCount < alChargeTranDet.size(); iCollCount++) {
			Element eleChargeTranDet = (Element) alChargeTranDet
					.get(iCollCount);
			// Each charge transaction becomes a new CollectionDetail with the payment method
			// nested and the transaction's attributes copied. AmountCollected is set from
			// RequestAmount, and a CreditCardTransaction carries the same attributes.
			eleCollectionDet = XMLUtil.createChild(eleCollectionDetails,
					"CollectionDetail");
			XMLUtil.importElement(eleCollectionDet, elePymntMethod);
			XMLUtil.copyAttributes(eleCollectionDet, eleChargeTranDet);
			eleCollectionDet.setAttribute("AmountCollected", eleChargeTranDet
					.getAttribute("RequestAmount"));

			Element eleCCTransactions = XMLUtil.createChild(eleCollectionDet,
					"CreditCardTransactions");
			Element eleCCTransaction = XMLUtil.createChild(eleCCTransactions,
					"CreditCardTransaction");
			XMLUtil.copyAttributes(eleCCTransaction, eleChargeTranDet);

			alCollDet.add(eleCollectionDet);
		}
		return alCollDet;
	}

	/**
	 * Draws tender amounts into one brand's CollectionDetails until the brand total is covered,
	 * and returns what is still uncovered. With boolUpdateExtn false, the sources are the
	 * invoice's collection details and the brand list is rebuilt. With true, the sources are open
	 * transactions, reduced by amounts already collected and appended to that list.
	 */
	@SuppressWarnings("unchecked")
	private Double updateBrandCollectionDetails(
			HashMap<String, ArrayList<Element>> hmSortedBrandCollectionDet,
			Element eleInvDetail, Double dblBrandTotal,
			HashMap<String, Double> hmCollectedTenderAmnt,
			boolean boolUpdateExtn) {
		// A brand with neither an invoice copy nor a total is returned as it is.
		if (YFCCommon.isVoid(eleInvDetail) && YFCCommon.isVoid(dblBrandTotal)) {
			return dblBrandTotal;
		}
		Element eleInvHdr = XMLUtil.getChildElement(eleInvDetail, "InvoiceHeader");
		Element eleBrandCollectionDetails = XMLUtil.getChildElement(eleInvHdr,"CollectionDetails");
		if (!boolUpdateExtn) {
			XMLUtil.removeChild(eleInvHdr, eleBrandCollectionDetails);
			eleBrandCollectionDetails = XMLUtil.createChild(eleInvHdr,"CollectionDetails");
		}
		for (String strPymntKey : hmSortedBrandCollectionDet.keySet()) {
			ArrayList<Element> alBrandCollectDet = (ArrayList<Element>) hmSortedBrandCollectionDet.get(strPymntKey);
			// sortArrayList returns parsed elements ordered by ascending AmountCollected, so the
			// smallest tenders are applied first.
			ArrayList<Element> alSortedBrandCollectDet = sortArrayList(alBrandCollectDet);
			int ialSize = alSortedBrandCollectDet.size();
			for (int iBrandCollDetCount = 0; iBrandCollDetCount < ialSize; iBrandCollDetCount++) {
				Double dblPrevCollectedAmnt = 0.0;
				Element eleBrandCollectionDetail = alSortedBrandCollectDet.get(iBrandCollDetCount);
				
				// Collected amounts are tracked per payment and charge transaction
				String strChargeTranKey = eleBrandCollectionDetail.getAttribute("ChargeTransactionKey");
				String strHmKey = strPymntKey + ";" + strChargeTranKey;
				
				double dblAmountCollected = XMLUtil.getDoubleAttribute(eleBrandCollectionDetail, "AmountCollected");

				// For open transactions, the amount already collected is subtracted when it has
				// the same sign and does not exceed the amount: a request of 100 with 60 collected
				// leaves 40.
				if ((boolUpdateExtn) && (hmCollectedTenderAmnt.containsKey(strHmKey))) {
					dblPrevCollectedAmnt = (Double) hmCollectedTenderAmnt.get(strHmKey);
					if (((dblAmountCollected > 0.0) && (dblAmountCollected >= dblPrevCollectedAmnt))
							|| ((dblAmountCollected < 0.0) && (dblAmountCollected <= dblPrevCollectedAmnt))) {
						dblAmountCollected -= dblPrevCollectedAmnt;
					}
				}
				if (dblAmountCollected != 0.0) {
					double dblNewAmntCollected = dblAmountCollected;
					// The share is capped at the remaining brand total, in either sign. Example: a
					// total of 50 with tenders of 30 and 40 takes 30, then 20, leaving 20 on the
					// second source.
					if (((dblNewAmntCollected >= 0.0) && (dblNewAmntCollected > dblBrandTotal))
							|| ((dblNewAmntCollected < 0.0) && (dblNewAmntCollected < dblBrandTotal))) {
						dblNewAmntCollected = dblBrandTotal;
					}
					dblBrandTotal -= dblNewAmntCollected;
					Element eleNewBrandCollectionDet = XMLUtil.importElement(eleBrandCollectionDetails,eleBrandCollectionDetail);
					eleNewBrandCollectionDet.setAttribute("AmountCollected", df.format(dblNewAmntCollected));
					if (!boolUpdateExtn) {
						// On the first pass, the source's remaining amount is written back, so the
						// next brand's pass sees only what is left.
						eleBrandCollectionDetail.setAttribute("AmountCollected",	df.format(dblAmountCollected - dblNewAmntCollected));
					}
					if (boolUpdateExtn) {
						// On the second pass, the running collected amount for the key grows by
						// the share, and updateDB saves it.
						hmCollectedTenderAmnt.put(strHmKey,dblNewAmntCollected + dblPrevCollectedAmnt);
					}
					// The sorted list holds rebuilt elements, so it is put back into the map for
					// the changed remainders to reach the next brand's pass.
					hmSortedBrandCollectionDet.put(strPymntKey,	alSortedBrandCollectDet);
					// Once the brand is covered, the rest of this payment's list is skipped.
					if (dblBrandTotal == 0.0) {
						break;
					}
				}
			}
		}
		return dblBrandTotal;
	}

	/**
	 * Sort the collection details by amount collected
	 * 
	 * @param alBrandCollectDet
	 * @return
	 */
	private ArrayList<Element> sortArrayList(ArrayList<Element> alBrandCollectDet) {
		ArrayList<Element> alSortedBrandCollectDet = new ArrayList<Element>();
		HashMap<String, Double> hmTemp = new LinkedHashMap<String, Double>();
		for (int iSort = 0; iSort < alBrandCollectDet.size(); iSort++) {
			Element eleTemp = (Element) alBrandCollectDet.get(iSort);
			Double dblAmountCollected = XMLUtil.getDoubleAttribute(eleTemp, "AmountCollected");
			// Keys are the serialized elements, so two elements with identical XML collapse into
			// one entry.
			hmTemp.put(XMLUtil.getElementXMLString(eleTemp), dblAmountCollected);
		}
		sortHashMapByDoubleValues(hmTemp, false);
		for (String strKey : hmTemp.keySet()) {
			// Each element is rebuilt from its XML text, so changes to the returned elements do
			// not reach the list passed in.
			Document docTemp = XMLUtil.getDocument(strKey);
			alSortedBrandCollectDet.add(docTemp.getDocumentElement());
		}
		return alSortedBrandCollectDet;
	}

	private void updateDB(YFSEnvironment env,
			HashMap<String, Double> hmCollectedTenderAmnt,
			Element eleGetOrdDetOut) {
		Document docRemTenderSummary = XMLUtil.createDocument("ExtnCollectedTenderSummary");
		Element eleRemTenderSummary = docRemTenderSummary.getDocumentElement();
		for (String strKey : hmCollectedTenderAmnt.keySet()) {
			Element eleCollectionDetail = XMLUtil.createChild(eleRemTenderSummary, "CollectionDetail");
			// The key is PaymentKey;ChargeTransactionKey
			String[] str = strKey.split(";");
			eleCollectionDetail.setAttribute("PaymentKey", str[0]);
			// A blank ChargeTransactionKey leaves "P1;", which split turns into a single part
			// because trailing empty strings are dropped, so the attribute is omitted.
			if (str.length > 1) {
				eleCollectionDetail.setAttribute("ChargeTransactionKey", str[1]);
			}
			eleCollectionDetail.setAttribute("AmountCollected",df.format(hmCollectedTenderAmnt.get(strKey)));
		}
		Document docIn = XMLUtil.createDocument("Order");
		Element eleChangeOrderIn = docIn.getDocumentElement();
		// Written through changeOrder, with Override Y, on the order whose details were loaded,
		// setting ExtnCollectedTenderSummary to the rebuilt summary.
		eleChangeOrderIn.setAttribute("OrderHeaderKey", eleGetOrdDetOut.getAttribute("OrderHeaderKey"));
		Element eleExtn = XMLUtil.createChild(eleChangeOrderIn, "Extn");
		eleExtn.setAttribute("ExtnCollectedTenderSummary", XMLUtil.getXMLString(docRemTenderSummary));
		eleChangeOrderIn.setAttribute("Override", "Y");
		CommonUtil.invokeAPI(env, "changeOrder", docIn);
		logger.debug("Collected Tender Summary after collection details computation"+ XMLUtil.getXMLString(docRemTenderSummary));
	}

	/**
	 * Adds a CollectionDetail for any shortfall between an InvoiceHeader's TotalAmount and its
	 * collected tenders, charged to one card or PAYPAL payment method of the order. Every
	 * InvoiceHeader in the document is checked, including those of merged related invoices.
	 */
	private void checkCollectionDetails(Document publishInvoiceDoc,
			Document getPaymentDetailsDoc) {
		NodeList nlInvoiceHeader_INV = publishInvoiceDoc.getElementsByTagName("InvoiceHeader");

		Element eleInvoiceHeader_INV = null;
		Double dbTotalAmt = 0.00;
		Element eleOriginalCollectionDetails_INV = null;
		NodeList nlCollection_INV = null;
		String MissingTender = "N";
		Double dbCollectedAmount_INV = 0.00;
		Double dbRemainingAmount = 0.00;

		String maxPaymentKey = "";
		String currentPaymentKey = "";
		Element maxhargePaymntEl = null;
		String paymentType = "";
		boolean itHasPayPalAndCC = false;
		boolean itHasCC = false;
		boolean itHasPayPal = false;
		if (nlInvoiceHeader_INV.getLength() == 0) {
			return;

		}
		for (int invH = 0; invH < nlInvoiceHeader_INV.getLength(); invH++) {
			eleInvoiceHeader_INV = null;
			dbTotalAmt = 0.00;
			eleOriginalCollectionDetails_INV = null;
			nlCollection_INV = null;
			MissingTender = "N";
			dbCollectedAmount_INV = 0.00;
			dbRemainingAmount = 0.00;
			maxPaymentKey = "";
			currentPaymentKey = "";
			maxhargePaymntEl = null;
			paymentType = "";

			eleInvoiceHeader_INV = (Element) nlInvoiceHeader_INV.item(invH);
			dbTotalAmt = Double.parseDouble(eleInvoiceHeader_INV
					.getAttribute("TotalAmount"));
			eleOriginalCollectionDetails_INV = XMLUtil.getChildElement(
					eleInvoiceHeader_INV, "CollectionDetails");
			// Each header must have a CollectionDetails child.
			nlCollection_INV = eleOriginalCollectionDetails_INV
					.getElementsByTagName("CollectionDetail");

			if (nlCollection_INV.getLength() != 0) {
				for (int m = 0; m < nlCollection_INV.getLength(); m++) {
					Element eleCollectionDetails_INV = (Element) nlCollection_INV
							.item(m);
					// Only CHARGE, TRANSFER_OUT and TRANSFER_IN details count as collected.
					if (("CHARGE".equalsIgnoreCase(eleCollectionDetails_INV
							.getAttribute("ChargeType")))
							|| ("TRANSFER_OUT"
									.equalsIgnoreCase(eleCollectionDetails_INV
											.getAttribute("ChargeType")))
							|| ("TRANSFER_IN"
									.equalsIgnoreCase(eleCollectionDetails_INV
											.getAttribute("ChargeType")))) {
						dbCollectedAmount_INV = (dbCollectedAmount_INV + Double
								.parseDouble(eleCollectionDetails_INV
										.getAttribute("AmountCollected")));
					}
				}

				// checking total charged trans amount with invoice amount
				if (((dbTotalAmt > 0.00) && (dbTotalAmt > dbCollectedAmount_INV))
						|| ((dbTotalAmt < 0.00) && (dbTotalAmt < dbCollectedAmount_INV))) {
					MissingTender = "Y";
					dbRemainingAmount = (dbTotalAmt - dbCollectedAmount_INV);
				} else {
					dbRemainingAmount = 0.00;
				}
			} else {
				MissingTender = "Y";
				dbRemainingAmount = dbTotalAmt;
			}
			logger.debug("TWCCPublishInvoiceMsgAPI:checkCollectionDetails :: "
					+ dbRemainingAmount + " " + dbTotalAmt + " "+ dbCollectedAmount_INV);
			if (MissingTender.equalsIgnoreCase("Y")) {
				int ipaymntCounter = 0;
				Element elechargePaymnt = null;

				NodeList ndlChargePamnt = getPaymentDetailsDoc
						.getElementsByTagName("PaymentMethod");
				ipaymntCounter = ndlChargePamnt.getLength();
				logger.debug("TWCCPublishInvoiceMsgAPI:checkCollectionDetails ::Inside Missing Tender payment Method count "+ ipaymntCounter);
				if (ipaymntCounter != 0) {
					for (int iCTpamnet = 0; iCTpamnet < ipaymntCounter; iCTpamnet++) {
						elechargePaymnt = (Element) ndlChargePamnt
								.item(iCTpamnet);
						currentPaymentKey = elechargePaymnt
								.getAttribute("PaymentKey");
						paymentType = elechargePaymnt
								.getAttribute("PaymentType");
						if (paymentType == null || currentPaymentKey == null)
							continue;
						// Candidates are payment keys longer than two characters with a card or
						// PAYPAL type. The lexically largest key wins, since any non-empty key
						// sorts after the empty start value.
						if (currentPaymentKey.trim().length() > 2) {
							if (("CREDIT_CARD".equalsIgnoreCase(paymentType))
									|| ("CREDIT_CARD_CA"
											.equalsIgnoreCase(paymentType))
									|| ("PAYPAL".equalsIgnoreCase(paymentType))
									|| ("PAYPAL_CA".equalsIgnoreCase(paymentType))) {

								if (("CREDIT_CARD".equalsIgnoreCase(paymentType))
										|| ("CREDIT_CARD_CA"
												.equalsIgnoreCase(paymentType))) {
									itHasCC = true;
								}
								if (("PAYPAL".equalsIgnoreCase(paymentType))
										|| ("PAYPAL_CA"
												.equalsIgnoreCase(paymentType))) {
									itHasPayPal = true;
								}
								if (itHasCC && itHasPayPal) {
									itHasPayPalAndCC = true;
								}

								if (maxPaymentKey
										.compareTo(currentPaymentKey) < 0) {
									maxPaymentKey = currentPaymentKey;
									maxhargePaymntEl = elechargePaymnt;
								}
							}
						}
					}
					logger.debug("TWCCPublishInvoiceMsgAPI:checkCollectionDetails ::maxPaymentKey "+ maxPaymentKey);
					// When both card and PAYPAL types are present, no detail is added; without a
					// candidate key, the header is skipped.
					if (!itHasPayPalAndCC) {
						if ((maxPaymentKey == null)
								|| (maxPaymentKey.trim().length() <= 2))
							continue;
						logger.debug("TWCCPublishInvoiceMsgAPI:checkCollectionDetails ::Inside Adding PaymentDetails ");
						// Rounded to cents with Math.round: 4.499 becomes 4.5.
						dbRemainingAmount = (Math
								.round(dbRemainingAmount.doubleValue() * 100.0) / 100.0);
						Element missingCollDetEl = XMLUtil.createChild(
								eleOriginalCollectionDetails_INV,
								"CollectionDetail");
						Element missingPaymentEl = XMLUtil.createChild(
								missingCollDetEl, "PaymentMethod");
						missingCollDetEl
								.setAttribute("AmountCollected", dbRemainingAmount.toString());
						missingCollDetEl.setAttribute("PaymentKey", maxPaymentKey);
						// The new detail holds the shortfall and the chosen PaymentKey, with the
						// payment method's attributes copied into a nested PaymentMethod.
						XMLUtil.copyAttributes(missingPaymentEl, maxhargePaymntEl);
					}
				}
			}

		}
		return;
	}

	private Element updateHeaderTotals(Element eleInvoiceHdr, String strKey,
			HashMap<String, Double> hmBrandCompleteTotal,
			HashMap<String, ArrayList<Double>> hmBrandChargeTaxAmnt) {
		ArrayList<Double> alBrandChargeTax = (ArrayList<Double>) hmBrandChargeTaxAmnt.get(strKey);
		double dblTotalAmnt = ((Double) hmBrandCompleteTotal.get(strKey)).doubleValue();
		double dblTotalCharges = ((Double) alBrandChargeTax.get(0)).doubleValue();
		double dblTotalDiscount = ((Double) alBrandChargeTax.get(1)).doubleValue();
		double dblTotalTax = ((Double) alBrandChargeTax.get(2)).doubleValue();

		// Signs follow the header's existing values, which come from the original invoice: a
		// header TotalAmount of -40 turns a brand total of 25 into -25.
		if (XMLUtil.getDoubleAttribute(eleInvoiceHdr, "TotalAmount") < 0.0) {
			dblTotalAmnt = -Math.abs(dblTotalAmnt);
		}
		if (XMLUtil.getDoubleAttribute(eleInvoiceHdr, "TotalCharges") < 0.0) {
			dblTotalCharges = -Math.abs(dblTotalCharges);
		}
		if (XMLUtil.getDoubleAttribute(eleInvoiceHdr, "TotalDiscount") < 0.0) {
			dblTotalDiscount = -Math.abs(dblTotalDiscount);
		}
		if (XMLUtil.getDoubleAttribute(eleInvoiceHdr, "TotalTax") < 0.0) {
			dblTotalTax = -Math.abs(dblTotalTax);
		}

		eleInvoiceHdr.setAttribute("TotalAmount", df.format(dblTotalAmnt));
		eleInvoiceHdr.setAttribute("TotalCharges", df.format(dblTotalCharges));
		eleInvoiceHdr.setAttribute("TotalTax", df.format(dblTotalTax));
		eleInvoiceHdr.setAttribute("TotalDiscount", df.format(dblTotalDiscount));
		return eleInvoiceHdr;
	}

	/**
	 * Get the invoice transaction ID of the enterprise from the common codes
	 * 
	 * @param env
	 * @param enterpriseCode
	 * @return
	 * @throws Exception
	 */
	private int getTransactionID(YFSEnvironment env, String enterpriseCode) throws Exception {
		Document getCommonCodeInDoc = prepareCommonCodeInDoc();
		Document getCommonCodeOutDoc = CommonUtil.invokeAPI(env,
						"getCommonCodeList", getCommonCodeInDoc);
		Element eleCommonCodeOut = getCommonCodeOutDoc.getDocumentElement();
		Iterator<Element> itrCommonCode = XMLUtil
				.getChildren(eleCommonCodeOut);
		Element eleCommonCode = null;
		String strTranID = null;
		String strTransactionNoCA = null;
		String strCodeValue = null;
		String strCodeShortDescription = null;
		// Reads every GET_INVOICE_NO common code and keeps TRANSACTIONNO and TRANSACTIONNO_CA; the
		// _CA value is used only for the one enterprise code checked below.
		while (itrCommonCode.hasNext()) {
			eleCommonCode = itrCommonCode.next();
			strCodeValue = eleCommonCode.getAttribute("CodeValue");
			strCodeShortDescription = eleCommonCode
					.getAttribute("CodeShortDescription");
			if ("TRANSACTIONNO".equalsIgnoreCase(strCodeValue)) {
				strTranID = strCodeShortDescription;
			} else if ("TRANSACTIONNO_CA".equalsIgnoreCase(strCodeValue)) {
				strTransactionNoCA = strCodeShortDescription;
			}
		}
		if ("FENLATIA_CAN_ECOM".equalsIgnoreCase(enterpriseCode)) {
			strTranID = strTransactionNoCA;
		}
		// A missing entry gives 0 through string2Integer.
		return string2Integer(strTranID);
	}

	private Document prepareCommonCodeInDoc()
			throws ParserConfigurationException {
		Document commoncodeInDoc = XMLUtil.createDocument("CommonCode");
		Element eleCommonCodeIn = commoncodeInDoc.getDocumentElement();
		eleCommonCodeIn.setAttribute("CodeType", "GET_INVOICE_NO");
		return commoncodeInDoc;
	}

	private Integer string2Integer(String str) {
		// Blank text becomes 0; any other non-numeric text throws NumberFormatException.
		if (YFCCommon.isStringVoid(str)) {
			str = "0";
		}
		Integer intValue = Integer.parseInt(str);
		return intValue;
	}

	/**
	 * Builds a brand invoice number from the original InvoiceNo split on dashes. Segment 0 becomes
	 * a fixed prefix chosen by brand and enterprise, segment 4 becomes the transaction ID plus the
	 * next value of a per-brand sequence, and segments 1, 2, 3 and 5 are kept. Example:
	 * "100-A-B-C-D-E" with ID 5000 and sequence 42 gives "<prefix>-A-B-C-5042-E".
	 */
	private HashMap<String, String> updateInvoiceNo(
			YFSEnvironment env, Element eleIn,
			ArrayList<HashMap> listMap, int iTranID,
			String enterpriseCode) throws Exception {
		HashMap<String, String> hmBrandInvcNo = new HashMap<String, String>();
		String strFenlatiaInvoiceCounter = null;
		String strOshKoshInvoiceCounter = null;
		HashMap<String, Element> hmBrandInvoiceDetails = (HashMap<String, Element>) listMap.get(0);
		String strFenlatiaInvcNo = "0";
		String strOKInvcNo = "0";

		Element eleInvoiceHeader = XMLUtil.getChildElement(eleIn, "InvoiceHeader");
		String strInvoiceNo = eleInvoiceHeader.getAttribute("InvoiceNo");
		// A blank InvoiceNo returns an empty map; otherwise the number needs at least six
		// segments.
		if (!YFCCommon.isStringVoid(strInvoiceNo)) {
			String[] strInvNo = strInvoiceNo.split("-");
			// Only the keys of the first map in listMap are read. Any key other than the default
			// brand gets the other brand's prefix and sequence, and each call draws a fresh
			// sequence value.
			for (String strKey : hmBrandInvoiceDetails.keySet()) {
				if ("FENLATIA".equalsIgnoreCase(strKey)) {
					if ("FENLATIA_CAN_ECOM".equalsIgnoreCase(enterpriseCode)) {
						// Get CA Invoice counter
						strFenlatiaInvoiceCounter = CommonUtil.getSequenceNextVal(env, "SEQ_FENLATIA_INVC_COUNTER_CA");
						strFenlatiaInvcNo = "7998-" + strInvNo[1] + "-"
								+ strInvNo[2] + "-" + strInvNo[3] + "-"
								+ Integer.toString(iTranID
										+ string2Integer(strFenlatiaInvoiceCounter)) + "-" + strInvNo[5];
						hmBrandInvcNo.put(strKey, strFenlatiaInvcNo);
					} else {
						// Get US Invoice counter
						strFenlatiaInvoiceCounter = CommonUtil.getSequenceNextVal(env, "SEQ_FENLATIA_INVC_COUNTER");
						strFenlatiaInvcNo = "998-" + strInvNo[1] + "-"
								+ strInvNo[2] + "-" + strInvNo[3] + "-"
								+ Integer.toString(iTranID
										+ string2Integer(strFenlatiaInvoiceCounter)) + "-" + strInvNo[5];
						hmBrandInvcNo.put(strKey, strFenlatiaInvcNo);
					}
				} else {
					if ("FENLATIA_CAN_ECOM".equalsIgnoreCase(enterpriseCode)) {
						// Get CA Invoice counter
						strOshKoshInvoiceCounter = CommonUtil.getSequenceNextVal(env,
								"SEQ_OSHKOSH_INVC_COUNTER_CA");
						strOKInvcNo = "7991-" + strInvNo[1] + "-"
								+ strInvNo[2] + "-" + strInvNo[3] + "-"
								+ Integer.toString(iTranID
										+ string2Integer(strOshKoshInvoiceCounter)) + "-" + strInvNo[5];
						hmBrandInvcNo.put(strKey, strOKInvcNo);
					} else {
						// Get US Invoice counter
						strOshKoshInvoiceCounter = CommonUtil.getSequenceNextVal(env,
								"SEQ_OSHKOSH_INVC_COUNTER");
						strOKInvcNo = "991-" + strInvNo[1] + "-" + strInvNo[2]
								+ "-" + strInvNo[3] + "-"
								+ Integer.toString(iTranID
										+ string2Integer(strOshKoshInvoiceCounter)) + "-" + strInvNo[5];
						hmBrandInvcNo.put(strKey, strOKInvcNo);
					}
				}
			}
		}
		return hmBrandInvcNo;
	}

	/**
	 * Get the Shipment Transaction ID
	 * 
	 * @param eleIn
	 * @return
	 */
	private String getShipTranID(Element eleIn) {
		String strShipTranID = null;
		if (!YFCCommon.isVoid(eleIn)) {
			// The first Shipment anywhere under the element; null when there is none.
			Element eleShipment = (Element) eleIn.getElementsByTagName("Shipment").item(0);
			if (!YFCCommon.isVoid(eleShipment)) {
				strShipTranID = eleShipment.getAttribute("ShipmentNo");
			}
		}
		return strShipTranID;
	}

	/**
	 * Get the Shipment Line List based on the ShipmentKey in the Shipment
	 * element
	 * 
	 * 
	 */
	private Document getShipmentLineList(YFSEnvironment env, Element eleIn) {
		Document getShipLineListInDoc = null;
		Document getShipLineListOutDoc = null;
		Element eleShipment = (Element) eleIn.getElementsByTagName("Shipment").item(0);
		// Null is returned without calling the API when the invoice has no Shipment.
		if (!YFCCommon.isVoid(eleShipment)) {
			getShipLineListInDoc = XMLUtil.createDocument("ShipmentLine");
			getShipLineListInDoc.getDocumentElement().setAttribute("ShipmentKey", eleShipment.getAttribute("ShipmentKey"));
			getShipLineListOutDoc = CommonUtil.invokeAPI(env, "/global/template/api/getShipmentLineList_publishInvoice.xml", "getShipmentLineList",getShipLineListInDoc);
		}
		return getShipLineListOutDoc;
	}

	/**
	 * Get the charges and billable discounts at line level
	 * 
	 * @param eleLineDetail
	 * @return
	 */
	private ArrayList<Double> getLineChargeDiscAmount(Element eleLineDetail) {
		ArrayList<Double> alChargeDisc = new ArrayList<Double>();
		Double dblChargeAmnt = 0.0;
		Double dblDiscAmnt = 0.0;
		NodeList ndlLineCharge = eleLineDetail.getElementsByTagName("LineCharge");
		int iLineChargeLength = ndlLineCharge.getLength();
		for (int i = 0; i < iLineChargeLength; i++) {
			Element eleLineCharge = (Element) ndlLineCharge.item(i);
			double dblLineChargeAmnt = XMLUtil.getDoubleAttribute( eleLineCharge, "ChargeAmount");
			// A charge counts as a discount only when both IsBillable and IsDiscount are Y; all
			// others, including non-billable discounts, count as charges. Example: 2.00 (not a
			// discount), 3.00 (billable discount) and 1.00 (non-billable discount) give charges of
			// 3.00 and a discount of 3.00.
			if ("Y".equalsIgnoreCase(eleLineCharge.getAttribute("IsBillable"))
					&& "Y".equalsIgnoreCase(eleLineCharge.getAttribute("IsDiscount"))) {
				dblDiscAmnt = dblDiscAmnt + dblLineChargeAmnt;
			} else {
				dblChargeAmnt = dblChargeAmnt + dblLineChargeAmnt;
			}
		}
		alChargeDisc.add(dblChargeAmnt);
		alChargeDisc.add(dblDiscAmnt);
		return alChargeDisc;
	}

	/**
	 * Get the sum of line taxes for a line
	 * 
	 * @param eleLineDetail
	 * @return
	 */
	private double getTaxAmnt(Element eleLineDetail) {
		double dblTaxAmnt = 0.0;
		NodeList ndlLineTax = eleLineDetail.getElementsByTagName("LineTax");
		int iLineTaxLength = ndlLineTax.getLength();
		for (int i = 0; i < iLineTaxLength; i++) {
			Element eleLineTax = (Element) ndlLineTax.item(i);
			// Sums every LineTax under the line, at any depth.
			dblTaxAmnt += XMLUtil.getDoubleAttribute(eleLineTax, "Tax");
		}
		return dblTaxAmnt;
	}

	/**
	 * Reorders the map in place by ascending value, or descending when booldesc is set, by
	 * removing each key and putting it back in value order. Only a LinkedHashMap keeps that order,
	 * and the callers pass LinkedHashMaps. Example: {P2=3, P1=1, P3=2} ends as P1, P3, P2.
	 */
	@SuppressWarnings("unchecked")
	private void sortHashMapByValues(HashMap<String, Integer> hmInput,
			boolean booldesc) {
		List<String> listMapKeys = new ArrayList<String>(hmInput.keySet());
		List<Integer> listMapValues = new ArrayList<Integer>(hmInput.values());
		Collections.sort(listMapValues);
		if (booldesc) {
			Collections.reverse(listMapValues);
		}
		Iterator<Integer> itrValue = listMapValues.iterator();
		while (itrValue.hasNext()) {
			Object objVal = itrValue.next();
			Iterator<String> itrKey = listMapKeys.iterator();
			while (itrKey.hasNext()) {
				Object objKey = itrKey.next();
				// Values are matched through toString. Keys with equal values keep their original
				// relative order, and each matched key leaves listMapKeys so it is placed only
				// once.
				String strComp1 = hmInput.get(objKey).toString();
				String strComp2 = objVal.toString();
				if (strComp1.equals(strComp2)) {
					hmInput.remove(objKey);
					listMapKeys.remove(objKey);
					hmInput.put((String) objKey, (Integer) objVal);
					break;
				}
			}
		}

	}

	/**
	 * Reorder the map entries by value
	 * 
	 * @param hmInput
	 * @param booldesc
	 */
	@SuppressWarnings("unchecked")
	private void sortHashMapByDoubleValues(HashMap<String, Double> hmInput,
			boolean booldesc) {
		// Same approach for Double values; for example, 40.0 and 30.0 end as 30.0, 40.0, which
		// puts the smaller tender first in sortArrayList.
		List<String> listMapKeys = new ArrayList<String>(hmInput.keySet());
		List<Double> listMapValues = new ArrayList<Double>(hmInput.values());
		Collections.sort(listMapValues);
		if (booldesc) {
			Collections.reverse(listMapValues);
		}
		Iterator<Double> itrValue = listMapValues.iterator();
		while (itrValue.hasNext()) {
			Object objVal = itrValue.next();
			Iterator<String> itrKey = listMapKeys.iterator();
			while (itrKey.hasNext()) {
				Object objKey = itrKey.next();
				String strComp1 = hmInput.get(objKey).toString();
				String strComp2 = objVal.toString();
				if (strComp1.equals(strComp2)) {
					hmInput.remove(objKey);
					listMapKeys.remove(objKey);
					hmInput.put((String) objKey, (Double) objVal);
					break;
				}
			}
		}

	}
}
