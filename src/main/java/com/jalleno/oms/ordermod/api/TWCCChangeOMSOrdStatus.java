/*
 * Moves the lines of one sales order to a ready-for-pickup or picked-up status. changeOrdStatus
 * reads the order ID and transaction ID from the input root and answers with an error document
 * when the ID is too short; otherwise it hands both to changeOrderStatus. That method finds the
 * order through getOrderList with a fixed output template. buildChangeOrderInput then turns that
 * list into a changeOrderStatus request, and changeOrderStatus invokes it and returns the
 * response. Lines are picked by their max line status, and each picked line must sit on a single
 * release or an exception stops the whole update before any status changes.
 */
package com.jalleno.oms.ordermod.api;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCXMLLiterals;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TWCCChangeOMSOrdStatus implements TWCCXMLLiterals, YIFCustomApi {
	
	private YFCLogCategory log = YFCLogCategory.instance(TWCCChangeOMSOrdStatus.class);
	
	/**
	 * No properties are read; the class needs no configuration.
	 */
	public void setProperties(Properties arg0) throws Exception {}
	
	/*
	 * This Method  Accpet Input 
	 * 
		<ESOrderStatusChange ESOrderID="LSN1504090238111085349" 
							 TransactionId="READY_FOR_PICKUP.0001.ex" 
							 DocumentType="0001" />   
		
		OR 
		
		<ESOrderStatusChange ESOrderID="LSN1504090238111085249" 
							 TransactionId="PICKED_UP.0001.ex" 
							 DocumentType="0001" />
	 * 
	 * 
	 */
	public Document changeOrdStatus(YFSEnvironment env, Document inDoc) throws Exception {
		String esOrderNo  =  "" ;		
		Node inExtnN = inDoc.getDocumentElement().getElementsByTagName("Extn").item(0);
		Element inExtn =  (Element) inExtnN ;
		// DOM getAttribute returns an empty string for a missing attribute, so an absent ESOrderID
		// reaches the length check as length 0 rather than as null.
		esOrderNo =inDoc.getDocumentElement().getAttribute("ESOrderID") ;		
		String strTransactionId =inDoc.getDocumentElement().getAttribute ( "TransactionId");
		log.debug("TWCCChangeOMSOrdStatus ::changeOrdStatus: ES Order " + esOrderNo+ "  strTransactionId " + strTransactionId);
		// Any ID shorter than 20 characters after trimming gets an error document with code 01
		// instead of an exception. For example, "LSN1504090238111085349" is 22 characters and
		// passes.
		if  (esOrderNo==null || esOrderNo.trim().length() < 20){
			Document outPut = XMLUtil.getDocument("<OrderStatusChange  Error='Missing ExtnESOrderID' ErrorCode='01' />");
			return  outPut;
		} else {
			// The raw TransactionId is passed on; buildChangeOrderInput decides from its prefix
			// which target status to use.
			Document outPut = changeOrderStatus( env,esOrderNo, strTransactionId);
			return  outPut;
		}
		
	}
	
	
	
	
	
	/*
	 * Assumptions:
	 *      All the Items are in Ready_for_Pickup Status for Transaciton ID  READY_FOR_PICKUP.0001.ex 
	 *      All the items are Picked_Up for Transaciton ID PICKED_UP.0001.ex
	 *   
	 */
	public Document changeOrderStatus( YFSEnvironment env, String esOrdID, String   strTranId) throws Exception {
	 
		
		log.debug("TWCCChangeOMSOrdStatus ::changeOrderStatus:  Inside" );
		
		// The getOrderList input matches on document type 0001, a fixed enterprise code and the
		// order ID stored under Extn/ExtnESOrderID.
		Document ordIn = XMLUtil.createDocument("Order");
		Element ordEle =ordIn.getDocumentElement();
		ordEle.setAttribute("DocumentType", "0001" );
		ordEle.setAttribute("EnterpriseCode", "FENLATIA.COM" );
		Element elExtn =  XMLUtil.createChild(ordEle, "Extn");
		elExtn.setAttribute("ExtnESOrderID", esOrdID );
		
		
		// Prepare Output Template for getOrderList and invoke Order List API
		StringBuffer sb_Output  = new StringBuffer();
		// The template keeps only what buildChangeOrderInput reads: per line the key,
		// MaxLineStatus, OrderedQty and item ID, and per status the code and its OrderReleaseKey.
		sb_Output.append("<OrderList><Order EnterpriseCode='' DocumentType='' OrderHeaderKey='' OrderNo='' > ");
		sb_Output.append("<Extn ExtnESOrderID=''  /> "); 
		sb_Output.append("<OrderLines> <OrderLine PrimeLineNo='' SubLineNo='' MaxLineStatus='' OrderedQty='' OrderLineKey='' DerivedFromOrderReleaseKey='' ReleaseNo='' > ");
		sb_Output.append("<Item ItemID='' /> ");
		sb_Output.append("<OrderStatuses> <OrderStatus OrderHeaderKey='' OrderLineKey=''  OrderReleaseKey='' Status=''  StatusDescription='' StatusQty='' /> </OrderStatuses> ");
		sb_Output.append("</OrderLine> </OrderLines> ");
		sb_Output.append("</Order></OrderList>");
		Document getOrdDetTemplateDoc = XMLUtil.getDocument(sb_Output.toString());
		Document ordListOut =CommonUtil.invokeAPI(env, getOrdDetTemplateDoc ,"getOrderList", ordIn) ;
		
		
		Document chgInp = buildChangeOrderInput(ordListOut,strTranId);
	    log.debug( " Chg Order XML"+XMLUtil.getXMLString(chgInp));
		
	    // Inovke Change Order API:
	    Document chgOrdSt = CommonUtil.invokeAPI( env,"changeOrderStatus",chgInp);
	    
		// The changeOrderStatus response is returned as-is to the caller of changeOrdStatus.
		return chgOrdSt;
	}
	
	
	
	
	
	/*
	 * 
	 * This API is used to build the Change Order Status Input  from GetOrderList output  
	 * 
	 *     Input 
	 *           1. GetorderLIst Output 
	 *           2. Transaction ID 
	 *     Output 
	 *        Change Order Status Input 
	 *      
	 *      
	 *      sample Transaction ID for Ready for Pickup 
	 *      TransactionId="READY_FOR_PICKUP.0001.ex" BaseDropStatus="3700.1"
	 *      
	 *      sample Transaction ID for Picked_UP
	 *      TransactionId="PICKED_UP.0001.ex" BaseDropStatus="3700.2" 
	 *      
	 *      
	 *      Sample Order input for  Ready for Pickup
	 *       <OrderStatusChange DocumentType="0001" EnterpriseCode="FENLATIA.COM" TransactionId="READY_FOR_PICKUP.0001.ex" BaseDropStatus="3700.1" >
	 *               <OrderLine OrderLineKey= OrderReleaseKey= OrderedQty= >
	 *                  <Item ItemID= /> 
	 *               </OrderLine>
	 *      
	 *       </OrderStatusChange> 
	 *      
	 *      
	 */
	public  Document buildChangeOrderInput(Document ordList, String tranID ) throws Exception {
		
		log.debug("TWCCChangeOMSOrdStatus ::buildChangeOrderInput:  tranID " + tranID);
		Document chgOrder = null ;
	 	
		YFCNodeList<YFCElement>   LineList =null  ;
		YFCNodeList<YFCElement>   statusList =null ;
		YFCElement ordLineEle = null;
		YFCElement status= null;
 		YFCElement listRootEle=null;
 		String strLSt  =null ;
		 
		String strordLineKey =null;
		String strRelKey  = null ;
		
 		// The list is wrapped as a YFCDocument so the XPath lookups below can run against its
 		// root.
 		YFCDocument  yfcordList =YFCDocument.getDocumentFor(ordList);
		listRootEle = yfcordList.getDocumentElement(); 
		StringBuffer sb_chgInput =  new StringBuffer();
	
		
		

		
		// A null ID or one starting with READY_FOR_PICKUP selects base drop status 3700.1, and a
		// PICKED_UP prefix selects 3700.2. The header always carries the fixed full transaction
		// ID, so "READY_FOR_PICKUP.0002" is still sent as "READY_FOR_PICKUP.0001.ex".
		if  (tranID == null || tranID.trim().startsWith("READY_FOR_PICKUP")  ){
			// 	TransactionId="READY_FOR_PICKUP.0001.ex" BaseDropStatus="3700.1" 
			sb_chgInput.append("<OrderStatusChange DocumentType='0001' EnterpriseCode='FENLATIA.COM' " );
			sb_chgInput.append("TransactionId='READY_FOR_PICKUP.0001.ex' BaseDropStatus='3700.1'> ");
		} else if (tranID.trim().startsWith("PICKED_UP") ) {
			// 	TransactionId="PICKED_UP.0001.ex" BaseDropStatus="3700.2" 
			sb_chgInput.append("<OrderStatusChange DocumentType='0001' EnterpriseCode='FENLATIA.COM' " );
			sb_chgInput.append("TransactionId='PICKED_UP.0001.ex' BaseDropStatus='3700.2'> ");
		}
		// The root is closed right away; order lines are added below through the DOM, not through
		// the string.
		sb_chgInput.append("</OrderStatusChange> ");
		
		chgOrder=  XMLUtil.getDocument(sb_chgInput.toString());
		Element chgOrdE = chgOrder.getDocumentElement();
		// The header key comes from the list root's LastOrderHeaderKey attribute, not from an
		// Order element.
		chgOrdE.setAttribute("OrderHeaderKey", listRootEle.getAttribute("LastOrderHeaderKey")) ;
		Element chgOrdLinesE  =XMLUtil.createChild(chgOrdE, "OrderLines");
		
		
		
		// The path is absolute, so it collects order lines from every Order returned in the list.
		LineList=YXPath.getYFCNodeList("/OrderList/Order/OrderLines/OrderLine", listRootEle) ;
		 
		if  ( LineList!= null && LineList.getLength() >0) {
	 
			int lineCount = LineList.getLength();
			
			for (int lSeq=0; lSeq< lineCount ;  lSeq++){		
			
				ordLineEle =	(YFCElement)  LineList.item(lSeq) ;
				strLSt =  ordLineEle.getAttribute("MaxLineStatus");
			// Only lines whose MaxLineStatus string equals 3700 or 3700.1 are sent. The comparison
			// is on text, so "3700.10" does not match. Lines in any other status, such as those
			// already at 3700.2, are left out without error.
			if ( strLSt !=  null  &&
				 ( strLSt.equalsIgnoreCase("3700")  || strLSt.equalsIgnoreCase("3700.1") )) {	  	
				Element chgOrdLineE  =XMLUtil.createChild(chgOrdLinesE, "OrderLine");
				
				  strordLineKey = ordLineEle.getAttribute("OrderLineKey");
				chgOrdLineE.setAttribute("OrderLineKey",  strordLineKey);
				chgOrdLineE.setAttribute("OrderedQty",  ordLineEle.getAttribute("OrderedQty"));
			
			     // The item ID is copied from the line's first Item child, which the output
			     // template requests once per line.
			     YFCElement yfcItemE =(YFCElement) ordLineEle.getElementsByTagName("Item").item(0) ;
				Element itemE =  XMLUtil.createChild(chgOrdLineE, "Item");
				itemE.setAttribute("ItemID",  yfcItemE.getAttribute("ItemID"));
			 
				
				// The release key is reset for each line so one line's release is not carried over
				// to the next.
				strRelKey = null;
				// The line key is spliced into the XPath, which then selects only this line's
				// status records in 3700 or 3700.1.
				statusList =  YXPath.getYFCNodeList("/OrderList/Order/OrderLines/OrderLine[@OrderLineKey='"+strordLineKey+"' ]/OrderStatuses/OrderStatus[@Status ='3700' or @Status ='3700.1']", listRootEle); 
				if  ( statusList!= null && statusList.getLength() >0) {
				
					int statusCount = statusList.getLength();
					
					for (int j=0; j< statusCount ;  j++){	
						status  =  (YFCElement)  statusList.item(j);
						// The first status with a non-empty release key fixes strRelKey. Any later
						// status whose trimmed key differs, ignoring case, aborts the build. For
						// example, statuses on releases R1 and R1 pass, while R1 and R2 throw an
						// error that names the line key.
						if  (strRelKey == null || strRelKey.isEmpty()  ){
							strRelKey =status.getAttribute("OrderReleaseKey") ;
		             	} else {
		             		if  (strRelKey !=null &&  ! status.getAttribute("OrderReleaseKey").trim().equalsIgnoreCase(strRelKey)) {
		             			 YFSException  yfse = new YFSException();
								 yfse.setErrorCode("Line have more than one Release");
								 yfse.setErrorDescription("Order Line (Order line Key "+strordLineKey+" ) have more than one Release" + " Please build manually changeOrderStatus message for this update.");
								 throw yfse;
		             		}
		             	}
			     	}
					// OrderReleaseKey is written only when a non-empty key was found.
					if  (strRelKey !=null &&  ! strRelKey.isEmpty()  ){
						chgOrdLineE.setAttribute("OrderReleaseKey",strRelKey) ;
					}
					
				} else {
					 // A line that passed the MaxLineStatus filter but has no status record in
					 // 3700 or 3700.1 aborts the whole request, so no changeOrderStatus call is
					 // made.
					 YFSException  yfse = new YFSException();
					 yfse.setErrorCode("Ord Line not in Sales Order");
					 yfse.setErrorDescription("Order Line (Order line Key "+strordLineKey+") Not Exists Or not in valied Update Staus" );
					 throw yfse;
				}
				
			}
				
		
	    }
	   }
	  
		// If no line qualifies, the request goes out with an empty OrderLines element.
		return chgOrder;
		
		
	}

}
