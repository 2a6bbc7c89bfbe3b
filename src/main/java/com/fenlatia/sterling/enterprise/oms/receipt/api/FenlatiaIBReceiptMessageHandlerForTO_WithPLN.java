/*
 * Checks the structure of an inbound receipt message and normalizes its receipt lines in place,
 * without any API call. handleInboundReceiptMessage first stores a copy of the message as received
 * under the "OriginalReceiptMessage" transaction object. It then requires a Shipment element, a
 * ReceiptLines element and at least one ReceiptLine. Each line has its shipment line numbers
 * stripped and SubLineNo defaulted to "1", and any structural problem ends in a YFSException with
 * an EXTNCARE error code.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;

public class FenlatiaIBReceiptMessageHandlerForTO_WithPLN extends FenlatiaBaseCustomAPI {

    /**
     * Initialization of Log.
     */
    private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaIBReceiptMessageHandlerForTO_WithPLN.class);
    

    
    
    /**
     * Invokes all the message handler business logic here.
     * 
     * @param env YFSEnvironment which holds the request context.
     * @param inXML Input XML document.
     * 
     * @return Document.
     * 
     * @throws Exception
     *             on error.
     */
    public Document handleInboundReceiptMessage(final YFSEnvironment env, final Document inXML) throws Exception {
        log.beginTimer("handleInboundReceiptMessage");
        log.debug("Started handleInboundReceiptMessage");
        log.debug("Input XML "+XMLUtil.getXMLString(inXML));

        YFCDocument ydInputDoc = YFCDocument.getDocumentFor(inXML);
        YFCElement inputElem = null;

        // A void document skips everything and reaches the EXTNCARE005005 exception in the final
        // else.
        if (!YFCDocument.isVoid(ydInputDoc)) {
            inputElem = ydInputDoc.getDocumentElement();
            verbose(log, "handleInboundReceiptMessage Input XML:" + crlf + inputElem);    		
            // Cloned before any edit, so the stored copy still has ShipmentLineNo,
            // ShipmentSubLineNo and any missing SubLineNo exactly as received.
            env.setTxnObject("OriginalReceiptMessage", FenlatiaXMLUtil.cloneDocument(ydInputDoc));  
            
    		YFCElement yeReceiptShipmentElm = inputElem.getChildElement("Shipment");
            
    		// Only the presence of the Shipment element is checked, and none of its attributes are
    		// read.
    		if(yeReceiptShipmentElm != null && !YFCElement.isVoid(yeReceiptShipmentElm)){
                        
            }else{
                //There is an XML structure error. Throw appropriate exception.
                throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005210","/Receipt/Shipment Element missing in XML message received.");
            }
            
            
            YFCElement yeReceiptLinesElm = inputElem.getChildElement("ReceiptLines");
            if(yeReceiptLinesElm != null && !YFCElement.isVoid(yeReceiptLinesElm)){	  
            	// Matches ReceiptLine elements anywhere in the document, not only the direct
            	// children of ReceiptLines.
            	YFCNodeList<YFCElement> receiptLineList = ydInputDoc.getElementsByTagName("ReceiptLine");      
            
            	if(receiptLineList.getLength()!=0){    		   
            		for (YFCElement yeReceiptLineElm : receiptLineList) {
            			// These removals apply to every receipt line in the returned document.
            			yeReceiptLineElm.removeAttribute("ShipmentLineNo");
            			yeReceiptLineElm.removeAttribute("ShipmentSubLineNo");
            			//set sub line number to 1 when missing
                        if(YFCCommon.isVoid(yeReceiptLineElm.getAttribute("SubLineNo"))) {
                        	// Lines that already carry a SubLineNo, for example "2", keep it, and
                        	// the default is applied line by line.
                        	yeReceiptLineElm.setAttribute("SubLineNo", "1");
                        }
           			 } 
            		
            		log.endTimer("handleInboundReceiptMessage");
            		verbose(log, "Returning XML:" + crlf + ydInputDoc.getString());
            		log.debug("Final Output !!!***********"+XMLUtil.getXMLString(ydInputDoc.getDocument()));
            		// This is the only return in the method, and every other path throws.
            		return ydInputDoc.getDocument();
            		
            	}else {
            		error(log, "Receive TO XML has no Receipt Lines");
            		//There is an error in the XML. Reject the message appropriate exception.
                    throw new YFSException("Invalid Receive TO XML Input XML Structure!","EXTNCARE005310","Input XML does not have any /Receipt/ReceiptLines/ReceiptLine elements");
            	}
            }else{
                //There is an XML structure error. Throw appropriate exception.
                throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005220","/Receipt/ReceiptLines Element missing in XML message received.");
            }
        }else{
            //There is an XML structure error. Throw appropriate exception.
            throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005005","A non XML message was received.");
        }
  
    }

}
