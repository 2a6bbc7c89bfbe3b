/*
 * Normalizes an inbound receipt XML and, when the receiving node is "50", looks up each receipt
 * line's order line through getOrderLineList and copies its ShipNode onto the Shipment element.
 * handleInboundReceiptMessage checks the Receipt, Shipment and ReceiptLines structure and fills
 * the instance fields from the header and from each line. It then calls the two private builders,
 * which read those fields to form the API input and output template. Because the builders take
 * their values from fields rather than parameters, they must run after the fields for the current
 * line are set. A copy of the edited document is kept on the environment as the
 * "OriginalReceiptMessage" transaction object, and the edited document is returned.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;

/**
 * Per-call receipt values live in instance fields, so each call of handleInboundReceiptMessage
 * overwrites whatever the previous call left in them.
 */
public class FenlatiaIBReceiptMessageHandlerForTO extends FenlatiaBaseCustomAPI {

    /**
     * Initialization of Log.
     */
    private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaIBReceiptMessageHandlerForTO.class);
    

    /**
     * Holds BuyerOrganizationCode from input XML.
     */
    private String buyerOrganizationCode="";
    /**
     * Holds DocumentType from input XML.
     */
    private String documentType = "";    
    /**
     * Holds EnterpriseCode from input XML.
     */
    private String enterpriseCode = "";
    /**
     * Holds ItemID from input XML.
     */    
    private String itemID = "";
    /**
     * Holds OrderNo from input XML.
     */
    private String orderNo = "";
    /**
     * Holds PrimeLineNo from input XML.
     */
    private String primeLineNo = "";
    /**
     * Holds ReceivingNode from input XML.
     */
    private String receivingNode = "";
    /**
     * Holds SellerOrganizationCode from input XML.
     */
    private String sellerOrganizationCode="";
    /**
     * Holds ShipNode from input XML.
     */
    private String shipNode="";
    /**
     * Holds UOM from input XML.
     */
     private String uom = "";
    /**
     * Invokes all the message handler business logic here.
     * 
     * @param env : YFSEnvironment which holds the request context.
     * @param inXML : Input XML document.
     * 
     * @return Document.
     * 
     * @throws Exception
     *             on error.
     */
    public Document handleInboundReceiptMessage(final YFSEnvironment env, final Document inXML) throws Exception {
        log.beginTimer("handleInboundReceiptMessage");
        log.debug("Started handleInboundReceiptMessage");

        YFCDocument ydInputDoc = YFCDocument.getDocumentFor(inXML);
        YFCElement inputElem = null;

        // A void document gets no processing and ends in the EXTNCARE005005 exception in the final
        // else of this method.
        if (!YFCDocument.isVoid(ydInputDoc)) {
            inputElem = ydInputDoc.getDocumentElement();
            verbose(log, "handleInboundReceiptMessage Input XML:" + crlf + inputElem);    		
            
            // Every attribute read defaults to an empty string when absent, so later checks such
            // as isEmpty and equalsIgnoreCase compare against "" and never see null.
            documentType = inputElem.getAttribute("DocumentType","");
            receivingNode = inputElem.getAttribute("ReceivingNode", "");
            
    		YFCElement yeReceiptShipmentElm = inputElem.getChildElement("Shipment");
            
    		if(yeReceiptShipmentElm != null && !YFCElement.isVoid(yeReceiptShipmentElm)){
                
                buyerOrganizationCode = yeReceiptShipmentElm.getAttribute("BuyerOrganizationCode", "");
                enterpriseCode = yeReceiptShipmentElm.getAttribute("EnterpriseCode", "");
                sellerOrganizationCode = yeReceiptShipmentElm.getAttribute("SellerOrganizationCode", "");

                shipNode = yeReceiptShipmentElm.getAttribute("ShipNode", "");
                // The root ReceivingNode wins, and the Shipment's value is used only when the root
                // one is missing or empty. Example: root ReceivingNode="" with Shipment
                // ReceivingNode="50" gives receivingNode "50", so the line lookup below runs.
                if(receivingNode.isEmpty()) {
                	receivingNode = yeReceiptShipmentElm.getAttribute("ReceivingNode", "");
                }
            }else{
                //There is an XML structure error. Throw appropriate exception.
                throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005210","/Receipt/Shipment Element missing in XML message received.");
            }
            
            
            YFCElement yeReceiptLinesElm = inputElem.getChildElement("ReceiptLines");
            if(yeReceiptLinesElm != null && !YFCElement.isVoid(yeReceiptLinesElm)){
            	// Lines are looked up and edited only for receiving node "50", in any letter case.
            	// For any other node the document passes through with its lines untouched and no
            	// API call is made.
            	if (receivingNode.equalsIgnoreCase("50")){
            		// Searches the whole document, so it picks up every ReceiptLine element and
            		// not just the direct children of ReceiptLines. An empty list raises no error,
            		// and the document is returned as it came in.
            		YFCNodeList<YFCElement> receiptLineList = ydInputDoc.getElementsByTagName("ReceiptLine");      
            		ydInputDoc.getElementById("Shipment");
            
            		if(receiptLineList.getLength()!=0){    		   
            			for (YFCElement yeReceiptLineElm : receiptLineList) {
            				// The per-line fields are refreshed on each pass because
            				// getOrderLineListInput reads them to build the query for this line.
            				itemID = yeReceiptLineElm.getAttribute("ItemID", "");
            				primeLineNo = yeReceiptLineElm.getAttribute("PrimeLineNo", "");
            				orderNo = yeReceiptLineElm.getAttribute("OrderNo", "");             
            				// Shipment line numbers are stripped from each processed line before
            				// its lookup, and they are never part of the query.
            				yeReceiptLineElm.removeAttribute("ShipmentLineNo");
            				yeReceiptLineElm.removeAttribute("ShipmentSubLineNo");
            				uom = yeReceiptLineElm.getAttribute("UnitOfMeasure", "");
               
                           // Both documents are rebuilt for each line, so each query carries that
                           // line's ItemID, PrimeLineNo, OrderNo and unit of measure.
                           YFCDocument getOrderLineListTemplate = getOrderLineListOutputTemplate();
                           YFCDocument getOrderListInputDoc = getOrderLineListInput();
        			
                           Document op = CommonUtil.invokeAPI(env, getOrderLineListTemplate.getDocument(), "getOrderLineList", getOrderListInputDoc.getDocument());
        			
                           YFCDocument ydApiOutput = YFCDocument.getDocumentFor(op);
                           log.debug("ydApiOutput is "+XMLUtil.getXMLString(ydApiOutput.getDocument()));
                          
                           YFCNodeList<YFCElement> nlOutputOrderLines = ydApiOutput.getElementsByTagName("OrderLine");
        			
                           int numberLinesFound = 0;
        			
                           if(nlOutputOrderLines != null){
                                numberLinesFound = nlOutputOrderLines.getLength();
                           }
        			
                           // Exactly one match is required, and zero or several order lines are
                           // treated as ambiguous input. Example: two matches raise EXTNCARE005240
                           // with the text "2 OrderLines found for the given Order input.". The
                           // log line shows the header shipNode, not any looked-up value.
                           if(numberLinesFound != 1){
                                //LOG - Invalid Input XML data. Cannot determine w/o ambiguity a corresponding OrderLine. 
                                error(log, "Unable to determine an OrderLine for the given input attributes: DocumentType[" + documentType + "]," + "EnterpriseCode[" + enterpriseCode + "],OrderNo[" + orderNo + 
                                           "],ItemID[" + itemID + "],ShipNode[" + shipNode + "],ReceivingNode[" + receivingNode + "]");
        				
                                throw new YFSException("Invalid Receipt Input XML!","EXTNCARE005240",numberLinesFound + " OrderLines found for the given Order input.");
        			
                           }
        			
                           YFCElement yeOutputOrderLine = (YFCElement)nlOutputOrderLines.item(0);
        			
                           // The Shipment's ShipNode is replaced only when the matched order line
                           // has a non-empty ShipNode. Because this runs once per line, with
                           // several lines the ShipNode of the last line that has one is what
                           // remains.
                           if(!YFCDocument.isVoid(yeOutputOrderLine.getAttribute("ShipNode")))
                                yeReceiptShipmentElm.setAttribute("ShipNode", yeOutputOrderLine.getAttribute("ShipNode"));
        			
            			}
            		}  
        		}
            }else{
                //There is an XML structure error. Throw appropriate exception.
                throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005220","/Receipt/ReceiptLines Element missing in XML message received.");
            }
        }else{
            //There is an XML structure error. Throw appropriate exception.
            throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005005","A non XML message was received.");
        }
        log.endTimer("handleInboundReceiptMessage");

        verbose(log, "Returning XML:" + crlf + ydInputDoc.getString());

        // The clone is taken after the line edits and the ShipNode change, so the stored
        // transaction object matches the returned document rather than the message as received.
        env.setTxnObject("OriginalReceiptMessage", FenlatiaXMLUtil.cloneDocument(ydInputDoc));
                
        return ydInputDoc.getDocument();

    }

 /**
  * Builds the getOrderLineList input from the current receipt line values.
  * 
  * @return YFCDocument .
  */  
    private YFCDocument getOrderLineListInput() {    	
        // Reads the fields set by handleInboundReceiptMessage. The root OrderLine carries document
        // type, enterprise, receiving node and prime line number, Item carries item and unit of
        // measure, and Order carries order number and organizations. ItemGroupCode "PROD",
        // ProductClass "1stQuality" and ReadFromHistory "N" are fixed for every query. Values
        // missing from the message are sent as empty attributes.
        YFCDocument inputDoc = YFCDocument.createDocument("OrderLine");
        YFCElement ipDocElm = inputDoc.getDocumentElement();
        YFCElement itemElm = ipDocElm.createChild("Item");
        YFCElement ordElm = ipDocElm.createChild("Order");

        ipDocElm.setAttribute("DocumentType", documentType);
        ipDocElm.setAttribute("EnterpriseCode", enterpriseCode);
        ipDocElm.setAttribute("ItemGroupCode", "PROD");
        ipDocElm.setAttribute("ReceivingNode", receivingNode);
        ipDocElm.setAttribute("ReadFromHistory", "N");
        ipDocElm.setAttribute("PrimeLineNo", primeLineNo);
        itemElm.setAttribute("ItemID", itemID);
        itemElm.setAttribute("UnitOfMeasure", uom);
        itemElm.setAttribute("ProductClass", "1stQuality");

        ordElm.setAttribute("DocumentType", documentType);
        ordElm.setAttribute("EnterpriseCode", enterpriseCode);
        ordElm.setAttribute("OrderNo", orderNo);    
        ordElm.setAttribute("BuyerOrganizationCode",buyerOrganizationCode);
        ordElm.setAttribute("SellerOrganizationCode",sellerOrganizationCode);
        
        verbose(log, "FenlatiaIBReceiptMessageHandler:: getOrderLineListInput ::Input :: " + inputDoc.getString());
        
        log.debug ("inputDoc for get line api is "+XMLUtil.getXMLString(inputDoc.getDocument()));
    
        return inputDoc;
        
    }
    
    /**
     * Builds the output template for getOrderLineList.
     * 
     * @return YFCDocument .
     */
    private YFCDocument getOrderLineListOutputTemplate() {
       
        // The empty attributes name the OrderLine attributes wanted back from getOrderLineList,
        // and of these the caller reads only ShipNode.
        YFCDocument getOrderLineListTemplate = YFCDocument.createDocument("OrderLineList");
        YFCElement getLineListOrderLineElement = getOrderLineListTemplate.getDocumentElement().createChild("OrderLine");

        getLineListOrderLineElement.setAttribute("OrderLineKey", "");
        getLineListOrderLineElement.setAttribute("OrderHeaderKey", "");
        getLineListOrderLineElement.setAttribute("OrderLineKey", "");
        getLineListOrderLineElement.setAttribute("ShipNode", "");
        
        verbose(log, "FenlatiaIBReceiptMessageHandler:: getOrderLineList ::template :: " + getOrderLineListTemplate.getString());

        return getOrderLineListTemplate;
    }
}
