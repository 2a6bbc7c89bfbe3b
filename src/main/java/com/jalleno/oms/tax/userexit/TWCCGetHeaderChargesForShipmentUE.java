/*
 * Decides which header-level charges, shipping charges and discount an invoice for a shipment
 * carries. It shares state with other code through environment transaction objects. It writes
 * thisInvoiceLineTotal and reads IsShippingChargeInvoiced, ExtnLineType (set by the line-charge
 * exit below), IsOnlyVGCShipment and "Excess Tax". A getOrderDetails call supplies
 * ExtnIsIntlOrder, which limits international orders to taking header charges only when no other
 * shipments exist. Afterwards the collected charges are dropped for VGC-only shipments, and an
 * excess-tax discount is appended when one is recorded.
 */
package com.jalleno.oms.tax.userexit;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSExtnHeaderChargeStruct;
import com.yantra.yfs.japi.YFSExtnInputHeaderChargesShipment;
import com.yantra.yfs.japi.YFSExtnOutputHeaderChargesShipment;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSGetHeaderChargesForShipmentUE;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCGetHeaderChargesForShipmentUE  implements YFSGetHeaderChargesForShipmentUE {
	  private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCRecalculateLineTaxUE.class);
	
	@SuppressWarnings("null")
	@Override
	public YFSExtnOutputHeaderChargesShipment getHeaderChargesForShipment(
			YFSEnvironment env, YFSExtnInputHeaderChargesShipment input)
			throws YFSUserExitException {
		
	       YFSExtnOutputHeaderChargesShipment output = new YFSExtnOutputHeaderChargesShipment();
	       List<YFSExtnHeaderChargeStruct> headerCharges = new ArrayList<YFSExtnHeaderChargeStruct>();
		   List<YFSExtnHeaderChargeStruct> newHeaderCharges = new ArrayList<YFSExtnHeaderChargeStruct>();
		   if(LOGGER.isDebugEnabled()) {
			   LOGGER.debug("TWCCGetHeaderChargesForShipmentUE::getHeaderChargesForShipment start: ");
			   LOGGER.debug("TWCCGetHeaderChargesForShipmentUE::getHeaderChargesForShipment :input.thisInvoiceLineTotal:"+input.thisInvoiceLineTotal);
		   }
		   
	       // This is stored before any decision so that later code in the same transaction can
	       // read this invoice's line total.
	       env.setTxnObject("thisInvoiceLineTotal", input.thisInvoiceLineTotal);
	       
	       
	       
	       // The output template limits getOrderDetails to the OrderHeaderKey and the
	       // ExtnIsIntlOrder flag.
	       YFCDocument getOrderDetailsTemplate = YFCDocument.createDocument("Order");
    	   YFCElement getOrderDetailsElement = getOrderDetailsTemplate.getDocumentElement();
    	   getOrderDetailsElement.setAttribute("OrderHeaderKey", "");
    	   YFCElement extnElement = getOrderDetailsElement.createChild("Extn");
    	   extnElement.setAttribute("ExtnIsIntlOrder", "");
    		
    	    
    	   
    	   String orderHeaderKey  =   input.orderHeaderKey;
	  	   
    	   
    	   YFCDocument orderInputTemplate = YFCDocument.createDocument("Order");
      	   YFCElement orderInputElement = orderInputTemplate.getDocumentElement();
      	   orderInputElement.setAttribute("OrderHeaderKey", orderHeaderKey);
      	   
      	  String isInternationalOrder ="";
     	 Document getOrderDoc = CommonUtil.invokeAPI(env, getOrderDetailsTemplate.getDocument(),  "getOrderDetails", orderInputTemplate.getDocument());
     	 // When no document comes back, isInternationalOrder stays empty and the order follows the
     	 // domestic branch.
     	 if(getOrderDoc != null){
     		 
     		 Element extnEle = (Element) getOrderDoc.getElementsByTagName("Extn").item(0);
     		 isInternationalOrder = extnEle.getAttribute("ExtnIsIntlOrder");
     		 
     	 }
      	   
	       //To skip charges if order is BOPIS
	       if (env.getTxnObject("IsShippingChargeInvoiced") == null && input.thisInvoiceLineTotal > 0 
	    		   && !(env.getTxnObject("ExtnLineType")!=null 
	    		   			&& ((String)env.getTxnObject("ExtnLineType")).equalsIgnoreCase("BOPIS"))
	    		   	)
	        {
	    	   
	    	   // For international orders, shipping and header charges are passed through only
	    	   // when input.otherShipments is false. Otherwise headerCharges stays an empty list
	    	   // and newShippingCharges is left unset.
	    	   if("Y".equalsIgnoreCase(isInternationalOrder)){
	    		   
	    		    if(!input.otherShipments){
		            	   output.newShippingCharges = input.orderHeaderShippingCharges;
		            	   headerCharges = input.orderHeaderCharges;
		               }
	    		   
	    	   }else{
	    		   
	    		   
	               output.newShippingCharges = input.orderHeaderShippingCharges;
	               headerCharges = input.orderHeaderCharges;
	    		   
	    	   }
	    	   
	           
	           // The discount is copied for both branches whenever the outer condition holds. So
	           // it is skipped once shipping is marked invoiced, for a zero or negative line
	           // total, and for BOPIS lines.
	           output.newDiscount = input.orderHeaderDiscountAmount;
	        }
	      Object isOnlyVGCShipment =  env.getTxnObject("IsOnlyVGCShipment");
	      // When IsOnlyVGCShipment is "Y" (case-insensitive), every header charge is skipped.
	      // Otherwise all charges are kept in their original order.
	      for(YFSExtnHeaderChargeStruct headerCharge:headerCharges) {
	    	  if(isOnlyVGCShipment!=null && "Y".equalsIgnoreCase(isOnlyVGCShipment.toString())) {
	    		  continue;
	    	  }
	    	  newHeaderCharges.add(headerCharge);
	      }
	      
	     // Excess tax is booked as a header discount
	    	if(env.getTxnObject("IsShippingChargeInvoiced") != null){
			}
				// The discount is added only when IsOnlyVGCShipment is present and not "Y". A null
				// flag therefore suppresses it. Example: an Excess Tax object of "1.25" appends a
				// DISCOUNT charge of 1.25 after the copied header charges.
				if(env.getTxnObject("Excess Tax") != null && isOnlyVGCShipment != null
						&& !"Y".equalsIgnoreCase(isOnlyVGCShipment.toString())) {
					YFSExtnHeaderChargeStruct discountTax = new YFSExtnHeaderChargeStruct();
					double dicount = 0.00;
					dicount = Double.valueOf(env.getTxnObject("Excess Tax").toString());
					 LOGGER.debug("TWCCGetHeaderChargesForShipmentUE::getHeaderChargesForShipment Set Excess Tax :DiscountAmount "+dicount);
						discountTax.chargeCategory = "DISCOUNT";
						discountTax.chargeName = "Excess Tax";
						discountTax.chargeAmount = dicount;
						newHeaderCharges.add(discountTax);
				}
            
            // This is always a non-null list, possibly empty.
            output.newHeaderCharges = newHeaderCharges;
	      
           return output;
	}

	
}
