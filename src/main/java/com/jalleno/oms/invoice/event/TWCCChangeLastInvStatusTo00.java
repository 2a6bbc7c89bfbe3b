/*
 * Among an order's SHIPMENT invoices that isReshipInvoices does not flag, finds the one with the
 * highest number parsed from InvoiceNo and sets its Status to "00" through changeOrderInvoice. The
 * list comes from getOrderInvoiceList, called with a template that includes line details down to
 * ReshipParentLineKey. The numeric part is taken from index 15 of InvoiceNo up to the next '-'.
 * Exceptions raised while scanning or changing are printed and swallowed. The method's throws
 * clause covers only the calls made before the try block.
 */
package com.jalleno.oms.invoice.event;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.math.BigInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCChangeLastInvStatusTo00 extends TWCCBaseCustomAPI {

	private static YFCLogCategory logger = YFCLogCategory.instance(TWCCChangeLastInvStatusTo00.class);
	
	
	public void changeLastInvStatusTo00(YFSEnvironment env, Document invDoc) throws Exception{
			
			// With no root element, OHK stays "" and the list is still requested with an empty
			// header key.
			Element docEle = invDoc.getDocumentElement();
			String OHK = "";
			if(docEle!=null)
				OHK = docEle.getAttribute("OrderHeaderKey");
				
				
			Document getOrderInvListIn = XMLUtil.createDocument("OrderInvoice");	
			Element invListInputEle = getOrderInvListIn.getDocumentElement();
			invListInputEle.setAttribute("OrderHeaderKey", OHK);
			invListInputEle.setAttribute("InvoiceType", "SHIPMENT");
			
			StringBuffer outTempStr = new StringBuffer();
			outTempStr.append("<OrderInvoiceList LastOrderInvoiceKey='' LastRecordSet=''  TotalOrderInvoiceList='' >");
			outTempStr.append("<OrderInvoice InvoiceNo='' InvoiceType='' OrderHeaderKey='' OrderInvoiceKey='' TotalAmount='' > ");
			outTempStr.append("<LineDetails TotalLines=''> <LineDetail   OrderLineKey='' OrderInvoiceDetailKey='' > ");
			 outTempStr.append("<OrderLine OrderLineKey=''  ReshipParentLineKey='' /> </LineDetail>  </LineDetails> </OrderInvoice> </OrderInvoiceList> ");
			
			Document getOrderInvListOutTemp = XMLUtil.getDocument(outTempStr.toString());
			
			Document getInvListOut= CommonUtil.invokeAPI(env,getOrderInvListOutTemp,"getOrderInvoiceList", getOrderInvListIn );
			
			YFCDocument yfsOutDoc = YFCDocument.getDocumentFor(getInvListOut);
			YFCElement ordInvListEl = yfsOutDoc.getDocumentElement();
			// The count is read but discarded; an empty list simply leaves lastInvKey "" and no
			// change is made.
			ordInvListEl.getIntAttribute("TotalOrderInvoiceList", 0);
			
			try {
            YFCNodeList<YFCElement> ordInvList = YXPath.getYFCNodeList("/OrderInvoiceList/OrderInvoice", ordInvListEl);
            int nonReshipInvCount = 0;
            String currentInvKey = "";
            String lastInvKey = "";
            BigInteger currInvNoBI = new BigInteger("0");
            BigInteger lastInvNoBI = new BigInteger("0");
            String currentInvNo = "";
            String lastInvNo = "";
            for(YFCElement ordInvEl:ordInvList){
            	// Each invoice is reparsed into its own document so the XPath rooted at
            	// /OrderInvoice in isReshipInvoices matches it.
            	YFCDocument yfcinvDoc = YFCDocument.getDocumentFor(ordInvEl.toString());
                // check RESHIP invoices using XPath
                if(!isReshipInvoices(yfcinvDoc)){
	                if(nonReshipInvCount==0){
	                	currentInvKey = yfcinvDoc.getDocumentElement().getAttribute("OrderInvoiceKey");
	                	currentInvNo = yfcinvDoc.getDocumentElement().getAttribute("InvoiceNo");
	                	// numeric part of the invoice number: from position 15 up to the next '-'
	                    currentInvNo = currentInvNo.substring(15);
	                    // If the text from index 15 on is "123-A", indexOf gives 3 and "123" is
	                    // parsed. An InvoiceNo shorter than 15 characters or with no '-' after
	                    // that point throws StringIndexOutOfBoundsException. Non-digit text throws
	                    // NumberFormatException. Either ends the whole scan at the catch, so no
	                    // invoice is changed.
	                    currentInvNo = currentInvNo.substring(0,currentInvNo.indexOf("-"));
	                	currInvNoBI = new BigInteger(currentInvNo);
	                	lastInvKey = currentInvKey;
	                	lastInvNoBI = currInvNoBI;
	                	nonReshipInvCount++;
	                }
	                else{
                    //get the invKey and compare with the  last invoice no
                    currentInvKey = yfcinvDoc.getDocumentElement().getAttribute("OrderInvoiceKey");
                    currentInvNo = yfcinvDoc.getDocumentElement().getAttribute("InvoiceNo");
                    currentInvNo = currentInvNo.substring(15);
                    currentInvNo = currentInvNo.substring(0,currentInvNo.indexOf("-"));
                    currInvNoBI = new BigInteger(currentInvNo);
                    // The comparison is strict, so on equal invoice numbers the earlier invoice
                    // keeps its place.
                    if((currInvNoBI.compareTo(lastInvNoBI)) > 0){
                    lastInvKey = currentInvKey;
                    lastInvNoBI = currInvNoBI;
                    }
                    nonReshipInvCount++;
	                } 
	                } // check if current invoice is part of RESHIP parent invoice IF closing braces
            }

            //use the last invoice key to call changeOrderInvoice with status 00
            if(lastInvKey != null && lastInvKey.trim().length() > 10){
            	logger.debug("lastInvKey  "+lastInvKey);
            	Document changeOrdInvStatus = XMLUtil.createDocument("OrderInvoice");
				Element inEle = changeOrdInvStatus.getDocumentElement();
				inEle.setAttribute("OrderInvoiceKey",  lastInvKey);
				inEle.setAttribute("Status", "00");
				// This call passes no output template, and its result is not used.
				CommonUtil.invokeAPI(env, "changeOrderInvoice",changeOrdInvStatus);
				
            }
		
		}catch (Exception e){
			e.printStackTrace();	
		}
		
	}
	
     /**
      * Returns true only when the ReshipParentLineKey read by XPath is longer than five characters
      * after trimming. Any exception, including a null value failing isEmpty, yields false, and
      * the invoice then counts as non-reship.
      */
     public boolean isReshipInvoices(YFCDocument doc){
   String strReShipLine = "";
   try {
	    strReShipLine =  YXPath.getAttribute("/OrderInvoice/LineDetails/LineDetail/OrderLine/@ReshipParentLineKey",
	    doc.getDocumentElement());
	    logger.debug("strReShipLine "+strReShipLine);
	    if (strReShipLine.isEmpty() || strReShipLine.trim().length() <= 5 )
	    	return false;
	    else
	    	return true;
       }catch (Exception e) {
    	   logger.debug("XPath Exception : false");
    	   return false;
       }
  }
      
}
