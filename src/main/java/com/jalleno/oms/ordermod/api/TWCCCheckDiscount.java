/*
 * Validates the discounts on an order document against line totals, the shipping charge, and the
 * order total reduced by earlier customer appeasements. checkDiscount rejects any negative
 * LineTotal, and any shipping-discount header charge larger than the shipping charge it is
 * compared with; otherwise it returns the input unchanged. checkDiscountWithAppeasement adds up
 * the customer-appeasement line charges on the order's credit-memo invoices, using
 * getOrderInvoiceList and then getOrderInvoiceDetails for each memo, and rejects the order when
 * PriceInfo TotalAmount minus that sum is negative. isOrdDisGtThanOrderTotal repeats that
 * appeasement check and then passes any failing line or shipping case to checkDiscount, so every
 * failure reaches the caller as a YFSException.
 */
package com.jalleno.oms.ordermod.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCConstants;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Iterator;

import org.w3c.dom.Document;

public class TWCCCheckDiscount {

	/**
	 * One static logger is shared by all instances.
	 */
	private static final YFCLogCategory Logger =
			YFCLogCategory.instance(TWCCCheckDiscount.class);

	    /*
	     * This is method is used to validate the Discount Applied to Line and Order Level 
	     * 
	     */
		public Document checkDiscount(YFSEnvironment env, Document inXML) {

			double shippingCharge=0;
			double ChargeAmount=0;
			double LineTotal=0;
			YFCDocument inDoc = YFCDocument.getDocumentFor(inXML);
			YFCElement rootElement = inDoc.getDocumentElement();
			YFCNodeList<YFCElement> yfcnl= rootElement.getElementsByTagName("LinePriceInfo");

			for (YFCElement linePriceEle:yfcnl){
				LineTotal = Double.parseDouble(linePriceEle.getAttribute("LineTotal")); 
				Logger.debug("TWCC chk dis" +  LineTotal);
				// Any line whose LineTotal is below zero fails, for example -10. A total of
				// exactly 0 passes.
				if (LineTotal < 0)
				{
					YFSException  yfse = new YFSException();
					yfse.setErrorCode("Discount Failed");
					yfse.setErrorDescription("Discount offered is greater than the line total. Please check and retry another discount value.");
					throw yfse;
				}
			}


			YFCNodeList<YFCElement> yfclh= rootElement.getElementsByTagName("HeaderCharge");
			// This seeds shippingCharge with the last SHIPPING charge so that a discount listed
			// before any SHIPPING charge still has something to be compared with.
			shippingCharge = getShippingCharge(yfclh);
		

			for (YFCElement headerChargeEle:yfclh)
			{
				
				String chargeCategory =headerChargeEle.getAttribute("ChargeCategory");
				String chargeName =headerChargeEle.getAttribute("ChargeName");
				// Each SHIPPING charge met in the loop replaces shippingCharge. A discount is
				// therefore checked against the nearest SHIPPING charge before it, or the list's
				// last SHIPPING charge if none comes before. For example, with SHIPPING 10,
				// discount 8, SHIPPING 5, discount 7, the first discount passes and the second
				// fails.
				if(chargeCategory!= null && chargeCategory.equalsIgnoreCase("SHIPPING"))
						shippingCharge = Double.parseDouble(headerChargeEle.getAttribute("ChargeAmount")); 
					
				// When the shipping amount in effect is 0, shipping-discount charges are not
				// checked at all.
				if(shippingCharge!=0)
				{
					if(chargeName!=null && chargeName.equalsIgnoreCase(TWCCConstants.SHIPPING_DISCOUNT))
					{
					 ChargeAmount = Double.parseDouble(headerChargeEle.getAttribute("ChargeAmount"));
					
					// The comparison is strict, so with shipping 10 a discount of 10 passes and
					// 10.01 fails.
					if (ChargeAmount >shippingCharge)
					{
						YFSException  yfse = new YFSException();
						yfse.setErrorCode("Discount Failed");
						yfse.setErrorDescription("Shipping Discount offered is greater than the shipping charge. Please check and retry another discount value.");
						throw yfse;
					}
					}
				}
			}

			// The same input Document is returned so the method can sit in a chain of calls.
			return inXML;
		}
		

		
		
		public Document checkDiscountWithAppeasement(YFSEnvironment env, Document inXML) throws YFSException {
						     	
			Logger.debug("checkDiscountWithAppeasement called");
		     double discountCustApp=0;


	            YFCDocument inDoc = YFCDocument.getDocumentFor(inXML);
	            YFCElement rootEle = inDoc.getDocumentElement();
				   
		      YFCNodeList<YFCElement> yfcnl= rootEle.getElementsByTagName("LinePriceInfo");
		      String strOrderHeaderKey = inDoc.getDocumentElement().getAttribute("OrderHeaderKey");
	          // TotalAmount is read from the first PriceInfo element in the input document.
	          double TotalAmount = rootEle.getElementsByTagName("PriceInfo").item(0).getDoubleAttribute("TotalAmount");

	            YFCDocument getOrderInvoiceList = YFCDocument.createDocument("OrderInvoice");
			 	// The invoice list is requested by the input's OrderHeaderKey alone.
			 	getOrderInvoiceList.getDocumentElement().setAttribute("OrderHeaderKey", strOrderHeaderKey);
	            Logger.debug(" getOrderInvoiceListInput: "+getOrderInvoiceList); 
	            
		 		
	            YFCDocument getInvListTemplate = YFCDocument.createDocument("OrderInvoiceList");
			 	YFCElement getOrderInvEle = getInvListTemplate.getDocumentElement().createChild("OrderInvoice");
			 	getOrderInvEle.setAttribute("InvoiceType", "");
			 	getOrderInvEle.setAttribute("OrderInvoiceKey", "");
			 	Logger.debug(" getInvListTemplate: "+getInvListTemplate); 
			    
		 		
	            Document docgetInvList =  CommonUtil.invokeAPI( env, "getOrderInvoiceList", getOrderInvoiceList.getDocument());
	            YFCNodeList<YFCElement> InvoiceList = YFCDocument.getDocumentFor(docgetInvList).getDocumentElement().getElementsByTagName("OrderInvoice");
	            Iterator iterator = InvoiceList.iterator(); 
	             
	            while(iterator.hasNext())
	            {
	           
	 				YFCElement Invoice = (YFCElement) iterator.next();

	            // Only invoices whose type is CREDIT_MEMO, ignoring case, are examined. Each one
	            // costs a separate getOrderInvoiceDetails call.
	            if("CREDIT_MEMO".equalsIgnoreCase(Invoice.getAttribute("InvoiceType")))
				{
	            	
	         

					YFCDocument getOrderInvoiceDetailsInput = YFCDocument.createDocument("GetOrderInvoiceDetails");
					getOrderInvoiceDetailsInput.getDocumentElement().setAttribute("InvoiceKey", Invoice.getAttribute("OrderInvoiceKey"));
					Logger.debug(" getOrderInvoiceDetailsInput: "+getOrderInvoiceDetailsInput);
					
					
					Document docgetInvDtlList =  CommonUtil.invokeAPI( env, "getOrderInvoiceDetails",getOrderInvoiceDetailsInput.getDocument());
		            
					Logger.debug(" CHARGE_CATEGORY: "+docgetInvDtlList.getDocumentElement().getAttribute("ChargeCategory")); 
					
					
		            
			           
		            YFCDocument oDoc = YFCDocument.getDocumentFor(docgetInvDtlList);
		            YFCNodeList<YFCElement> LineChargeList = oDoc.getDocumentElement().getElementsByTagName("LineCharge");
		            Iterator itr = LineChargeList.iterator(); 
		            while(itr.hasNext())
		            {	           
						YFCElement LineCharge = (YFCElement) itr.next();
					
					
				    	// Each CUSTOMER_APPEASEMENT ChargeAmount is negated before it is added.
				    	// Amounts of -15 and -5 give discountCustApp 20, while 15 and 5 give -20.
				    	if("CUSTOMER_APPEASEMENT".equalsIgnoreCase(LineCharge.getAttribute("ChargeCategory")))
		            		discountCustApp = discountCustApp + (-1 * (LineCharge.getDoubleAttribute("ChargeAmount")));
				    		
				    	
					
		            }
		            
					}
	            
	 			        }
				
				Logger.debug("discountCustApp: "+discountCustApp + "TotalAmount " + TotalAmount+ "discountCustApp "+discountCustApp);
				Logger.debug("TotalAmount-discountCustApp=  "+(TotalAmount-discountCustApp)); 		    				        
				        // For example, TotalAmount 100 with discountCustApp 120 gives -20 and
				        // throws. A result of exactly 0 passes.
				        if((TotalAmount-discountCustApp) < 0)
				        	{
				        		Logger.debug("Throwing exception");

				    				YFSException  yfse = new YFSException();
									yfse.setErrorCode("Discount Failed");
									yfse.setErrorDescription("Discount Applied is Greater than Order Total including the Current discount & Customer Appeasment");
									throw yfse;
				        	}
	            
	            // On success the input is returned unchanged.
	            return inXML;
					
	       
	    }

		
		public boolean isOrdDisGtThanOrderTotal(YFSEnvironment env, Document inXML) throws YFSException{
			
			Logger.debug(" isOrdDisGtThanOrderTotal: Start "); 
			double shippingCharge=0;
			double ChargeAmount=0;
			double LineTotal=0;
			Logger.debug("CheckDiscount Java file"+ inXML.toString());
			
			
			// The flag is set only just before a throw, so whenever the method returns normally it
			// returns false.
			boolean isOrdDisGtThanOrderTotal = false;
	     double discountCustApp=0;
				   
	            YFCDocument inDoc = YFCDocument.getDocumentFor(inXML);
	            YFCElement rootEle = inDoc.getDocumentElement();
	            
			    YFCNodeList<YFCElement> yfcnl= rootEle.getElementsByTagName("LinePriceInfo");

			    String strOrderHeaderKey = inDoc.getDocumentElement().getAttribute("OrderHeaderKey");
		          double TotalAmount = rootEle.getElementsByTagName("PriceInfo").item(0).getDoubleAttribute("TotalAmount");

		            YFCDocument getOrderInvoiceList = YFCDocument.createDocument("OrderInvoice");
				 	getOrderInvoiceList.getDocumentElement().setAttribute("OrderHeaderKey", strOrderHeaderKey);
	            
            	
		            
		            
			 		
		            YFCDocument getInvListTemplate = YFCDocument.createDocument("OrderInvoiceList");
				 	YFCElement getOrderInvEle = getInvListTemplate.getDocumentElement().createChild("OrderInvoice");
				 	getOrderInvEle.setAttribute("InvoiceType", "");
				 	getOrderInvEle.setAttribute("OrderInvoiceKey", "");
				 	Document docgetInvList =  CommonUtil.invokeAPI( env, "getOrderInvoiceList", getOrderInvoiceList.getDocument());
				    
			 		
		           
		            YFCNodeList<YFCElement> InvoiceList = YFCDocument.getDocumentFor(docgetInvList).getDocumentElement().getElementsByTagName("OrderInvoice");
		            Iterator iterator = InvoiceList.iterator(); 
		             
		            while(iterator.hasNext())
		            {
		           
		 				YFCElement Invoice = (YFCElement) iterator.next();
	            	Logger.debug(Invoice.getAttribute("InvoiceType"));
		            Logger.debug("Full message"
		            	+ Invoice.toString());
	            	

		            if("CREDIT_MEMO".equalsIgnoreCase(Invoice.getAttribute("InvoiceType")))
					{
		            	
		         

						YFCDocument getOrderInvoiceDetailsInput = YFCDocument.createDocument("GetOrderInvoiceDetails");
						getOrderInvoiceDetailsInput.getDocumentElement().setAttribute("InvoiceKey", Invoice.getAttribute("OrderInvoiceKey"));
						
						Document docgetInvDtlList =  CommonUtil.invokeAPI( env, "getOrderInvoiceDetails",getOrderInvoiceDetailsInput.getDocument());
			            
          		            
			            YFCDocument oDoc = YFCDocument.getDocumentFor(docgetInvDtlList);
			            YFCNodeList<YFCElement> LineChargeList = oDoc.getDocumentElement().getElementsByTagName("LineCharge");
		            
			            for (YFCElement LineCharge : LineChargeList)
			            {	           
					    	if("CUSTOMER_APPEASEMENT".equalsIgnoreCase(LineCharge.getAttribute("ChargeCategory")))
			            		discountCustApp = discountCustApp + (-1 * (LineCharge.getDoubleAttribute("ChargeAmount")));       	
						
			            }
		            
						}
		            
		 			        }
					
					Logger.debug("isOrdDisGtThanOrderTotal : TotalAmount-discountCustApp=  "+(TotalAmount-discountCustApp)); 		    				        
					Logger.debug(" isOrdDisGtThanOrderTotal: End "); 	
					// This uses the same threshold as checkDiscountWithAppeasement: a negative
					// difference throws, and 0 passes.
					if((TotalAmount-discountCustApp) < 0)
					        	{
					        		isOrdDisGtThanOrderTotal = true;
					        		Logger.debug("Throwing exception");
					        		YFSException yfse = new YFSException();
									yfse.setErrorCode("Discount Failed");
									yfse.setErrorDescription("Discount Applied is Greater than Order Total including the Current discount & Customer Appeasment");
									throw yfse;
				        	}
		            
		 
		            // This block is reached only when the flag is false, so the line check always
		            // runs here.
		            if ( ! isOrdDisGtThanOrderTotal)
		            {
		            	inDoc = YFCDocument.getDocumentFor(inXML);
		            	rootEle = inDoc.getDocumentElement();        	
		            
		            	yfcnl= rootEle.getElementsByTagName("LinePriceInfo");
		            	for (YFCElement linePriceEle:yfcnl){
		    				LineTotal = Double.parseDouble(linePriceEle.getAttribute("LineTotal")); 
		    				
		    				if (LineTotal < 0)
		    				{
		    					// On the first negative LineTotal, checkDiscount runs over the
		    					// same input, meets that line again and throws its line error. The
		    					// loop therefore stops here.
		    					inDoc = YFCDocument.getDocumentFor(this.checkDiscount( env,  inXML));
		    				}
		            }   
		        }

		  
		            //fetch Header Charge Elements to validate the discount on shipping
		            if ( ! isOrdDisGtThanOrderTotal)
		            {
		        	// This is the same shipping scan as in checkDiscount. When a discount exceeds
		        	// the shipping amount in effect, the delegated checkDiscount call reaches the
		        	// same charge and throws the shipping error.
		        	YFCNodeList<YFCElement> yfclh= inDoc.getDocumentElement().getElementsByTagName("HeaderCharge");
		        	shippingCharge = getShippingCharge(yfclh);
		    		for (YFCElement headerChargeEle:yfclh)
		    		{
		    			String chargeCategory =headerChargeEle.getAttribute("ChargeCategory");
		    			String chargeName =headerChargeEle.getAttribute("ChargeName");
		    			
		    			if(chargeCategory!= null && chargeCategory.equalsIgnoreCase("SHIPPING"))
		    					shippingCharge = Double.parseDouble(headerChargeEle.getAttribute("ChargeAmount")); 
		    				
		    			if(shippingCharge!=0)
		    			{
		    				if(chargeName!=null && chargeName.equalsIgnoreCase(TWCCConstants.SHIPPING_DISCOUNT))
		    				{
		    				 ChargeAmount = Double.parseDouble(headerChargeEle.getAttribute("ChargeAmount"));
		    				
		    				if (ChargeAmount >shippingCharge)
		    				{
		    					inDoc = YFCDocument.getDocumentFor(this.checkDiscount( env,  inXML));
		    				}
		    				}
		    			}
		    		}
		            }

		    		
		            
	     // Only false can be returned here; every failed check has already ended in an exception.
	     return isOrdDisGtThanOrderTotal;
		}

		/**
		 * Returns the ChargeAmount of the last SHIPPING-category charge, ignoring case, or 0 when
		 * there is none. Earlier SHIPPING charges are overwritten rather than summed, so SHIPPING
		 * 10 followed by SHIPPING 5 gives 5.
		 */
		private double getShippingCharge(YFCNodeList<YFCElement> headerCharges) {
			double shipping = 0;
			for (YFCElement ele : headerCharges) {
				String category = ele.getAttribute("ChargeCategory");
				if (category != null && category.equalsIgnoreCase("SHIPPING"))
					shipping = Double.parseDouble(ele.getAttribute("ChargeAmount"));
			}
			return shipping;
		}
			
}
