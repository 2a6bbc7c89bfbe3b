/*
 * Enriches an inbound receipt XML so that each receipt line points at its order line. The public
 * handler checks the Receipt structure and copies header values from the Receipt and its Shipment
 * child into instance fields. For each ReceiptLine it reads the item, line number and unit, and
 * builds a getOrderLineList query through the two private builders. It then writes the
 * OrderHeaderKey and OrderLineKey of the single matching order line onto that receipt line. The
 * builders read only the instance fields, so the handler must set them before each call, and any
 * structural gap or non-unique match aborts with a YFSException.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FenlatiaIBReceiptMessageHandler_Old extends FenlatiaBaseCustomAPI {

    /**
     * Initialization of Log.
     */
    private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaIBReceiptMessageHandler_Old.class);
    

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
     * Holds ShipmentNo from input XML.
     */
    private String shipmentNo="";
    /**
     * Holds ShipNode from input XML.
     */
    private String shipNode = "";
    /**
     * Holds UOM from input XML.
     */
    private String uom = "";
    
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
        log.beginTimer("FenlatiaIBReceiptMessageHandler.handleInboundReceiptMessage");
        debug(log, "Started FenlatiaIBReceiptMessageHandler.handleInboundReceiptMessage");

        YFCDocument ydInputDoc = null;
        YFCElement inputElem = null;

        // A null input is rejected before it is wrapped, so the later document calls never see
        // null.
        if(YFCObject.isNull(inXML)){
            //There is an XML structure error. Throw appropriate exception.
            throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005005","A non XML message was received.");
        }

        ydInputDoc = YFCDocument.getDocumentFor(inXML);

        if (YFCDocument.isVoid(ydInputDoc))
            throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005005","Unable to create YFCDocument for given input org.w3c.dom.Document object.");

        
        inputElem = ydInputDoc.getDocumentElement();
        
        verbose(log, "FenlatiaIBReceiptMessageHandler.handleInboundReceiptMessage Input XML: " + crlf + inputElem);    		
        
        // The input is cloned and stored in the transaction under OriginalReceiptMessage before
        // any receipt line is edited. The stored copy therefore still carries PrimeLineNo and the
        // other line numbers that are removed below.
        env.setTxnObject("OriginalReceiptMessage", FenlatiaXMLUtil.cloneDocument(ydInputDoc));
        
        // These fields are reassigned on every call. A missing attribute yields an empty string,
        // which is then sent as-is in the order line query.
        documentType = inputElem.getAttribute("DocumentType","");
        
        // A ShipmentNo on the Receipt element takes precedence. For example, Receipt ShipmentNo=""
        // with Shipment ShipmentNo="S1" ends with "S1" through the fallback below.
        shipmentNo = inputElem.getAttribute("ShipmentNo", "");
        
        YFCElement yeReceiptShipmentElm = inputElem.getChildElement("Shipment");
        
        // The Shipment child is mandatory because it supplies the order, enterprise, organization
        // and ship node values that the query needs.
        if(yeReceiptShipmentElm != null && !YFCElement.isVoid(yeReceiptShipmentElm)){
            
            buyerOrganizationCode = yeReceiptShipmentElm.getAttribute("BuyerOrganizationCode", "");
            orderNo = yeReceiptShipmentElm.getAttribute("OrderNo", "");
            enterpriseCode = yeReceiptShipmentElm.getAttribute("EnterpriseCode", "");
            sellerOrganizationCode = yeReceiptShipmentElm.getAttribute("SellerOrganizationCode", "");

            shipNode = yeReceiptShipmentElm.getAttribute("ShipNode", "");
            
            if(shipmentNo.isEmpty()) {
                shipmentNo = yeReceiptShipmentElm.getAttribute("ShipmentNo", "");
            }
        }else{
            //There is an XML structure error. Throw appropriate exception.
            throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005210","/Receipt/Shipment Element missing in XML message received.");
        }
        
        YFCElement yeReceiptLinesElm = inputElem.getChildElement("ReceiptLines");
        if(yeReceiptLinesElm != null && !YFCElement.isVoid(yeReceiptLinesElm)){
            
            YFCElement yeReceiptLineElm = yeReceiptLinesElm.getChildElement("ReceiptLine");
            
            // Only the first ReceiptLine is checked here, so an empty ReceiptLines fails with
            // EXTNCARE005230. The loop then visits every ReceiptLine element under ReceiptLines.
            if(yeReceiptLineElm != null && !YFCElement.isVoid(yeReceiptLineElm)){
                for(YFCElement yeLineElm : yeReceiptLinesElm.getElementsByTagName("ReceiptLine")){
                    yeReceiptLineElm = yeLineElm;
                
                    itemID = yeReceiptLineElm.getAttribute("ItemID", "");
                    primeLineNo = yeReceiptLineElm.getAttribute("PrimeLineNo", "");
                    // When UnitOfMeasure is absent, EACH is used for the item match.
                    uom = yeReceiptLineElm.getAttribute("UnitOfMeasure", "EACH");
                
                   // PrimeLineNo is required because it is the value matched against the order
                   // line's ExtnJestaLineNo. A failure on a later line aborts the whole message,
                   // even though earlier lines were already edited.
                   if(primeLineNo.isEmpty()){
                      throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005230",
                          "/Receipt/ReceiptLines/ReceiptLine/@PrimeLineNo attribute missing in XML message received.");
                    }

                    // The line numbers are removed after being read, so the returned line
                    // identifies its order line only through the keys set below.
                    yeReceiptLineElm.removeAttribute("PrimeLineNo");
                    yeReceiptLineElm.removeAttribute("ShipmentLineNo");
                    yeReceiptLineElm.removeAttribute("ShipmentSubLineNo");
                    yeReceiptLineElm.removeAttribute("SubLineNo");
                
                        // Both documents are rebuilt for each line because the input builder reads
                        // itemID, primeLineNo and uom, which were just overwritten for this line.
                        YFCDocument getOrderLineListTemplate = getOrderLineListOutputTemplate();
                        YFCDocument getOrderListInputDoc = getOrderLineListInput();
			
                        Document op = CommonUtil.invokeAPI(env, getOrderLineListTemplate.getDocument(), "getOrderLineList", getOrderListInputDoc.getDocument());
			
                    YFCDocument ydApiOutput = YFCDocument.getDocumentFor(op);
                    YFCNodeList<YFCElement> nlOutputOrderLines = ydApiOutput.getElementsByTagName("OrderLine");
			
                    Element eleIpXml = op.getDocumentElement();
                    // Only order lines whose OrderedQty is numerically above zero count, so a
                    // matching line with quantity 0 is ignored.
                    NodeList nlOLStatus = FenlatiaXpathUtil.getNodeList(eleIpXml, "//OrderLineList/OrderLine[@OrderedQty>'0.00']");
			
                
                    int numberLinesFound = 0;
			
                    if(nlOLStatus != null){
                        numberLinesFound = nlOLStatus.getLength();
                    }
			
                    // Exactly one match is required. Zero matches fail, and so do two lines with
                    // OrderedQty 5 and 3, which produce the message "2 OrderLines found for the
                    // given Receipt input." followed by the logged attributes.
                    if(numberLinesFound != 1){
                        //LOG - Invalid Input XML data. Cannot determine w/o ambiguity a corresponding OrderLine. 
                        String logString = ("Unable to find an OrderLine for the given input attributes: DocumentType[" + documentType + "], " + "EnterpriseCode[" + enterpriseCode + "], OrderNo[" + orderNo + 
                                           "], ItemID[" + itemID + "], ShipNode[" + shipNode + "], ExtnJestaLineNo/" + "PrimeLineNo[" + primeLineNo + "]");
                    
                        error(log, logString);
                    
                        throw new YFSException("Invalid Receipt Input XML!","EXTNCARE005240",
                              numberLinesFound + " OrderLines found for the given Receipt input." + crlf + logString);
			
                    }
			
                    // With exactly one node guaranteed, item(0) is the matched order line.
                    Element yeOutputOrderLine = (Element)nlOLStatus.item(0);
			
                    // The keys are copied from the filtered node, whose attributes come from the
                    // output template.
                    yeReceiptLineElm.setAttribute("OrderHeaderKey", yeOutputOrderLine.getAttribute("OrderHeaderKey"));
                    yeReceiptLineElm.setAttribute("OrderLineKey", yeOutputOrderLine.getAttribute("OrderLineKey"));
                
                }
            }else{
                //There is an XML structure error. Throw appropriate exception.
                throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005230","/Receipt/ReceiptLines/ReceiptLine Element missing in XML message received.");
            }
        }else{
            //There is an XML structure error. Throw appropriate exception.
            throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005220","/Receipt/ReceiptLines Element missing in XML message received.");
        }
        log.endTimer("FenlatiaIBReceiptMessageHandler.handleInboundReceiptMessage");

        verbose(log, "Returning XML:" + crlf + ydInputDoc.getString());
        // The method returns the same input document, edited in place, rather than a new one.
        return ydInputDoc.getDocument();

    }

    /**
     * Builds the getOrderLineList input, matching the line by its ExtnJestaLineNo.
     * 
     * @return YFCDocument .
     */
    private YFCDocument getOrderLineListInput() {    	
        // The query combines line-level filters with an Order child holding the header values, so
        // a match must agree on both the order and the line.
        YFCDocument inputDoc = YFCDocument.createDocument("OrderLine");
        YFCElement ipDocElm = inputDoc.getDocumentElement();
        YFCElement extnElm = ipDocElm.createChild("Extn");
        YFCElement itemElm = ipDocElm.createChild("Item");
        YFCElement ordElm = ipDocElm.createChild("Order");

        ipDocElm.setAttribute("DocumentType", documentType);
        ipDocElm.setAttribute("EnterpriseCode", enterpriseCode);
        // The item group and product class are fixed constants, so lines outside PROD or
        // 1stQuality never match.
        ipDocElm.setAttribute("ItemGroupCode", "PROD");
        ipDocElm.setAttribute("ShipNode", shipNode);
        
        // The receipt's PrimeLineNo is matched against the ExtnJestaLineNo extension attribute,
        // not against the order line's own PrimeLineNo.
        extnElm.setAttribute("ExtnJestaLineNo", primeLineNo);

        itemElm.setAttribute("ItemID", itemID);
        itemElm.setAttribute("ProductClass", "1stQuality");
        itemElm.setAttribute("UnitOfMeasure", uom);

        ordElm.setAttribute("BuyerOrganizationCode",buyerOrganizationCode);
        ordElm.setAttribute("DocumentType", documentType);
        ordElm.setAttribute("EnterpriseCode", enterpriseCode);
        ordElm.setAttribute("OrderNo", orderNo);    
        ordElm.setAttribute("ShipNode", shipNode);
        ordElm.setAttribute("SellerOrganizationCode",sellerOrganizationCode);
        
        verbose(log, "FenlatiaIBReceiptMessageHandler:: getOrderLineListInput ::Input :: " + crlf + inputDoc.getString());
    
        return inputDoc;
        
    }
    
    /**
     * Builds the output template for getOrderLineList.
     * 
     * @return YFCDocument .
     */
    private YFCDocument getOrderLineListOutputTemplate() {
       
        // The template limits the output to the attributes used by the handler.
        YFCDocument getOrderLineListTemplate = YFCDocument.createDocument("OrderLineList");
        YFCElement getLineListOrderLineElement = getOrderLineListTemplate.getDocumentElement().createChild("OrderLine");

        getLineListOrderLineElement.setAttribute("OrderLineKey", "");
        getLineListOrderLineElement.setAttribute("OrderHeaderKey", "");
        getLineListOrderLineElement.setAttribute("OrderLineKey", "");
        // OrderedQty must be returned for the handler's quantity filter to work. Without it, no
        // line would pass the filter and every receipt would fail with zero matches.
        getLineListOrderLineElement.setAttribute("OrderedQty", "");
        
        verbose(log, "FenlatiaIBReceiptMessageHandler:: getOrderLineListTemplate ::template :: " + getOrderLineListTemplate.getString());

        return getOrderLineListTemplate;
    }

}
