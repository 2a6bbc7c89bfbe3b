/*
 * Puts a "Return Invoiced" note on the sales order that a return came from. The return order key
 * comes either from an OrderStatusChange root or, for any other root, from getOrderInvoiceDetails
 * on the input InvoiceNo. getOrderDetails then gives the first return line's
 * DerivedFromOrderHeaderKey, and changeOrder adds the note to that order. Any exception is logged
 * and the method returns null.
 */
package com.jalleno.oms.returns.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * This class will add a note on the original order for the return created.
 * It uses getOrderInvoiceDetails and getOrderDetails to find the original order.
 *
 */
public class TWCCReturnOrderAddNote extends TWCCBaseCustomAPI {
	private  static YFCLogCategory logger = YFCLogCategory.instance(TWCCReturnOrderAddNote.class);


	/**
	 * The input is either an OrderStatusChange document of the return order or a document carrying the InvoiceNo.
	 */
	public Document addSalesOrderNote(YFSEnvironment env,Document inputXML) {
	
		YFCDocument inXML = null;
		YFCDocument finalDoc = null;
		try{
			inXML = YFCDocument.getDocumentFor(inputXML);
			String strRetOHK = "";
	
			//When the input has order status change transaction
			if("OrderStatusChange".equalsIgnoreCase(inXML.getDocumentElement().getNodeName())){
				strRetOHK = inXML.getDocumentElement().getAttribute("OrderHeaderKey");
			}
			else{
				logger.debug("Input : addSalesOrderNote: " + inXML.toString());
				String strInvoiceNo = inXML.getDocumentElement().getAttribute("InvoiceNo");
				YFCDocument invoiceDetDoc = YFCDocument.createDocument("GetOrderInvoiceDetails");
				invoiceDetDoc.getDocumentElement().setAttribute("InvoiceNo", strInvoiceNo);
	
				YFCDocument outInvoiceDet = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,"getOrderInvoiceDetails",invoiceDetDoc.getDocument()));
				// The return order key is read from InvoiceHeader/Order of the invoice details
				// output.
				strRetOHK = outInvoiceDet.getDocumentElement().getChildElement("InvoiceHeader")
							.getChildElement("Order").getAttribute("OrderHeaderKey");
			}
			
				//Call getOrderDetails API
				YFCDocument retOrdDoc = YFCDocument.createDocument("Order");
				retOrdDoc.getDocumentElement().setAttribute("OrderHeaderKey", strRetOHK);
	
				// The template limits getOrderDetails output to each order line's
				// DerivedFromOrderHeaderKey.
				YFCDocument retOrdTmp = YFCDocument.createDocument("Order");
				retOrdTmp.getDocumentElement().createChild("OrderLines");
				retOrdTmp.getDocumentElement().getChildElement("OrderLines").createChild("OrderLine");
				retOrdTmp.getDocumentElement().getChildElement("OrderLines").getChildElement("OrderLine").setAttribute("DerivedFromOrderHeaderKey", "");
				YFCDocument salesOrdDoc = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,retOrdTmp.getDocument(),"getOrderDetails", retOrdDoc.getDocument()));
				logger.debug("here salesOrdDoc:::" + salesOrdDoc.toString());
				
				// Only the first order line is read, so its source order is the one that gets the
				// note.
				String strsalesOHK = salesOrdDoc.getDocumentElement().getChildElement("OrderLines")
									.getChildElement("OrderLine").getAttribute("DerivedFromOrderHeaderKey");
	
				//Call changeOrder API 
				YFCDocument NoteDoc = YFCDocument.createDocument("Order");
				NoteDoc.getDocumentElement().setAttribute("OrderHeaderKey", strsalesOHK);
				NoteDoc.getDocumentElement().setAttribute("Action", "Modify");
				NoteDoc.getDocumentElement().createChild("Notes");
				NoteDoc.getDocumentElement().getChildElement("Notes").createChild("Note");
	
				NoteDoc.getDocumentElement().getChildElement("Notes").getChildElement("Note").setAttribute("NoteText", "Return Invoiced");
	
				logger.debug("addSalesOrderNote:: ChangeOrder Input : : " + NoteDoc.toString());
				
				// Its changeOrder output becomes the method's result; it is null if any earlier
				// step threw.
				finalDoc = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,"changeOrder",NoteDoc.getDocument()));
	
		}catch (Exception e){
			// Missing elements, API failures and the like all end up here, so the caller sees only
			// a null result.
			logger.error(" Exception in TWCCReturnOrderAddNote method addSalesOrderNote" +e);
		}
		return finalDoc == null ? null : finalDoc.getDocument();
	}
}
