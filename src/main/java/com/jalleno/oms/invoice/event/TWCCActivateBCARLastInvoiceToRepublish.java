/*
 * For an order whose OrderNo starts with "BCAR", whose Status is "Shipped" and whose trimmed
 * OrderHeaderKey is longer than five characters, finds one of the order's SHIPMENT invoices and
 * sets its Status to "00" through changeOrderInvoice. getLastInvoice calls getOrderInvoiceList
 * with a template that returns line details down to ReshipParentLineKey. It then picks a key:
 * LastOrderInvoiceKey when exactly one invoice exists, otherwise the numerically largest
 * OrderInvoiceKey among invoices that isReshipInvoices does not flag. A blank " " result means no
 * change call is made.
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

public class TWCCActivateBCARLastInvoiceToRepublish extends TWCCBaseCustomAPI {

	private static YFCLogCategory logger = YFCLogCategory.instance(TWCCActivateBCARLastInvoiceToRepublish.class);
	public void activateLastInvoiceToResend(YFSEnvironment env, Document invDoc) {
		
		String strOHK=null;
		String strStatus=null;
		String strLastInvKey=null;
		String strOrdNo = null;
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(invDoc);
		// The second argument is the default for an absent attribute, so a missing value arrives
		// as " " and passes isEmpty; the trim-based checks below do the real filtering.
		strOHK= yfcInDoc.getDocumentElement().getAttribute("OrderHeaderKey", " ");
		strStatus = yfcInDoc.getDocumentElement().getAttribute("Status", " ");
		strOrdNo = yfcInDoc.getDocumentElement().getAttribute("OrderNo", " ");
		if ( !strOrdNo.isEmpty() && strOrdNo.trim().startsWith("BCAR") && !strStatus.isEmpty() && strStatus.trim().equalsIgnoreCase("Shipped") && !strOHK.isEmpty() && strOHK.trim().length()>5 )
		{
			
		// getLastInvoice answers " " when nothing qualifies, which fails the length check below
		// and skips the change.
		strLastInvKey=getLastInvoice( env, strOHK);
		//changeOrderInvoice Api to re-trigger BCAR LastInvoice publish
		if ( !strLastInvKey.isEmpty() && strLastInvKey.trim().length()>5 )
		{			
			
			Document changeOrdInv = XMLUtil.getDocument("<OrderInvoice OrderInvoiceKey='"+strLastInvKey+"' Status='00' />");
			// Limits the changeOrderInvoice output to these attributes; the result is only written
			// to the verbose log.
			Document outTemp = XMLUtil.getDocument("<OrderInvoice OrderInvoiceKey='' Status='' InvoiceNo='' InvoiceType='' OrderNo='' />");
			
			Document outDoc= CommonUtil.invokeAPI(env,outTemp,"changeOrderInvoice", changeOrdInv);
			logger.verbose(XMLUtil.getXMLString(outDoc));
		}}
		
	}
	
	/**
	 * Returns the chosen invoice key, or " " when the count is zero or less, when no non-reship
	 * invoice has a key longer than five characters, or when any exception occurs while scanning.
	 */
	public String getLastInvoice(YFSEnvironment env, String OHK)
	{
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
		// Defaults to 0 when the attribute is absent, which routes to the " " branch.
		int invCount = ordInvListEl.getIntAttribute("TotalOrderInvoiceList", 0);
		String strLastOrdInvKey = ordInvListEl.getAttribute("LastOrderInvoiceKey");
		// With a single invoice, its key is returned without the reship check.
		if (invCount == 1) {
			return strLastOrdInvKey;
		}
		else if (invCount > 1){
            try {
            YFCNodeList<YFCElement> ordInvList = YXPath.getYFCNodeList("/OrderInvoiceList/OrderInvoice", ordInvListEl);
            int nonReshipInvCount = 0;
            String currentInvKey = "";
            String lastInvKey = "";
            // Keys are compared as BigInteger, so each must be all digits; a non-numeric key
            // throws NumberFormatException, caught below, and the method returns " ". Numeric
            // comparison picks "100" over "99", where string comparison would pick "99".
            BigInteger currInvKeyBI = new BigInteger("0");
            BigInteger lastInvKeyBI = new BigInteger("0");
            for(YFCElement ordInvEl:ordInvList){
            	
                // Each invoice is reparsed into its own document so the absolute XPath in
                // isReshipInvoices, rooted at /OrderInvoice, matches it.
                YFCDocument invDoc = YFCDocument.getDocumentFor(ordInvEl.toString());
                // check RESHIP invoices using XPath
                if(!isReshipInvoices(invDoc)){
	                // The first non-reship invoice seeds both the current and the highest key.
	                if(nonReshipInvCount==0){
	                	currentInvKey = invDoc.getDocumentElement().getAttribute("OrderInvoiceKey");
	                	currInvKeyBI = new BigInteger(currentInvKey);
	                	lastInvKey = currentInvKey;
	                	lastInvKeyBI = currInvKeyBI;
	                	nonReshipInvCount++;
	                }
	                else{
                        //get the invKey and compare with the  last invoice key
                        currentInvKey = invDoc.getDocumentElement().getAttribute("OrderInvoiceKey");
                        currInvKeyBI = new BigInteger(currentInvKey);
                        // The comparison is strict, so on equal keys the earlier invoice is kept.
                        if((currInvKeyBI.compareTo(lastInvKeyBI)) > 0){
                        lastInvKey = currentInvKey;
                        lastInvKeyBI = currInvKeyBI;
                        }
                        nonReshipInvCount++;
                } 
                logger.verbose("currentInvKey "+currentInvKey+" lastInvKey "+lastInvKey);
	                } // check if current invoice is part of RESHIP parent invoice IF closing braces
	                logger.verbose(invDoc.toString());
            }

            //return the highest non-reship invoice key
            if(lastInvKey != null && lastInvKey.trim().length() > 5){
            	return lastInvKey;
            	
            }
		
		}catch (Exception e){
		// The exception is printed and swallowed; control falls through to the " " return.
		e.printStackTrace();	
		}
		}
		else
	         {
	         return " ";
	         }
		return " ";
	}
	
     /**
      * Reports true only when the ReshipParentLineKey read by XPath is longer than five characters
      * after trimming. Any exception, including a null value failing isEmpty, yields false, so
      * that invoice is then treated as non-reship.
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
    	   logger.debug("XPath Exception : ");
    	   return false;
       }
            }
}
