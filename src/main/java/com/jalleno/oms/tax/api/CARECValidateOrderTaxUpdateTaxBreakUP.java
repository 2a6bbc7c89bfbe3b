/*
 * Checks whether the provincial and national tax amounts stored on an order's extension add up to
 * the order's grand tax, and clears both when they do not. The input order document is read for
 * the first Extn element and the first OverallTotals element, and each amount is parsed to a
 * Double, defaulting to 0.00 when blank. The comparison is done in whole cents. On a mismatch a
 * changeOrder call writes 0.00 to both extension fields. The input document itself is returned
 * untouched.
 */
package com.jalleno.oms.tax.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public class CARECValidateOrderTaxUpdateTaxBreakUP extends TWCCBaseCustomAPI {
	private YFCLogCategory LOG = YFCLogCategory.instance(CARECValidateOrderTaxUpdateTaxBreakUP.class);
	
	 /**
	  * The changeOrder call is the only effect. It runs only when at least one stored tax amount
	  * is positive, the cent totals differ, and the OrderHeaderKey is longer than one character
	  * after trimming.
	  */
	 public Document validateOrderTaxUpdTaxBreakUp(YFSEnvironment env, Document inXML) throws Exception {
		LOG.verbose("CARECValidateOrderTaxUpdateTaxBreakUP : validateOrderTaxUpdTaxBreakUp : Inside");
		//Need to analyze TAx Amount from OrderExtn and total Order Extn attribute
		 String strCaProvTax = "0";
		 Double caProvTax = 0.00;
		 String strCaNatTax = "0";
		 Double caNatTax = 0.00;
		 String strOrderTotalTax = "0";
		 Double orderTotalTax = 0.00;
		 String strOHK = "";
		 //Collect Provedence Tax and National Tax amount
	     YFCDocument orderDoc = YFCDocument.getDocumentFor(inXML);
	     YFCElement orderEle = orderDoc.getDocumentElement();
	     strOHK = orderEle.getAttribute("OrderHeaderKey");
	     // getElementsByTagName searches all descendants, so item(0) is the first Extn in document
	     // order, which is not necessarily the order header's own Extn.
	     YFCNodeList<YFCElement> extnNL = orderEle.getElementsByTagName("Extn");
	     YFCElement orderExtnEl = extnNL.item(0);
	     strCaProvTax = orderExtnEl.getAttribute("ExtnCAProvidenceTax");
	     strCaNatTax = orderExtnEl.getAttribute("ExtnCANationalTax");
	     
	     // Blank or missing attributes leave the 0.00 default in place, so an order without stored
	     // tax amounts never reaches changeOrder.
	     if (strCaProvTax != null && !YFCCommon.isVoid(strCaProvTax)) {
			 caProvTax = Double.valueOf(strCaProvTax);
		 }	 
	     if (strCaNatTax != null && !YFCCommon.isVoid(strCaNatTax)) {
			 caNatTax = Double.valueOf(strCaNatTax);
		 }
	     
	     //Collect Order Total Tax amount
	     YFCNodeList<YFCElement> overallTotalNl = orderEle.getElementsByTagName("OverallTotals");
	     YFCElement overAllTotalEl = overallTotalNl.item(0);
	     strOrderTotalTax = overAllTotalEl.getAttribute("GrandTax");
	     
	     if (strOrderTotalTax != null && !YFCCommon.isVoid(strOrderTotalTax)) {
			 orderTotalTax = Double.valueOf(strOrderTotalTax);
		 }
	     
	     YFCDocument chOrderIn = YFCDocument.createDocument("Order");
	     chOrderIn.getDocumentElement().setAttribute("OrderHeaderKey", strOHK);
	     YFCElement extnINPutEl = chOrderIn.getDocumentElement().createChild("Extn");
	     // Both fields are always reset together, even when only one of them contributed to the
	     // mismatch.
	     extnINPutEl.setAttribute("ExtnCAProvidenceTax", "0.00");
	     extnINPutEl.setAttribute("ExtnCANationalTax", "0.00");
	     
	     //Comare with total tax and break up
	     if((caProvTax > 0 || caNatTax > 0) && !(Math.round(orderTotalTax * 100) == Math.round((caProvTax+caNatTax) * 100))
	    		 && strOHK != null && strOHK.trim().length() > 1) {
	         // Change Order XML
	    	 LOG.verbose("CARECValidateOrderTaxUpdateTaxBreakUP : validateOrderTaxUpdTaxBreakUp : Provedence Tax "+caProvTax+" National Tax "+caNatTax+" Total Order Tax "+orderTotalTax+" OrderHeaderKey "+strOHK);
	    	 // Example: provincial 5.00 and national 2.50 round to 750 cents, and GrandTax 8.00
	    	 // rounds to 800 cents, so the call is made. A GrandTax of 7.50 would match and skip
	    	 // it.
	    	 Document chnOrderOutPut = CommonUtil.invokeAPI(env, "changeOrder", chOrderIn.getDocument());
	    		if(LOG.isDebugEnabled())
	    			LOG.debug("CARECValidateOrderTaxUpdateTaxBreakUP : validateOrderTaxUpdTaxBreakUp : Change Order OutPut "+XMLUtil.getXMLString(chnOrderOutPut));
	        
	     }
		 // Callers receive the original document, not the changeOrder output.
		 return inXML;
	 }
}
