/*
 * Adjusts a create-order input document just before the order management platform creates a sales
 * order, and returns the adjusted document. beforeCreateOrder drives every step in a fixed
 * sequence. It copies line prices and adds promotion notes, optionally runs a bulk inventory
 * decrement, and evaluates DFS eligibility to stamp line fulfillment types. It then generates
 * order numbers and ES order IDs, enriches exchange orders from their original sales order, copies
 * level of service to carrier service codes and adds line holds. setProperties must run first,
 * because the DFS checks and the bulk decrement read its keys. The five line-level boolean fields
 * are shared state: checkForDFSItemExclusionAndSumOrdQty sets them and
 * evaluateAndStampDFSFulfillmentType reads them right after.
 */
package com.jalleno.oms.order.userexit;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.ibm.icu.util.StringTokenizer;
import com.jalleno.oms.common.condition.TWCCIsWebAndS2S;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implemented as a custom API so the platform can hand in configured arguments through
 * setProperties; all logic runs from beforeCreateOrder, and the remaining public helpers operate
 * on a DOM document in place.
 */
public class TWCCBeforeCreateSalesOrderUE implements YIFCustomApi {

    private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCBeforeCreateSalesOrderUE.class);

    /**
     * Keys read by this class: EnableCanadaBulk, EXCLUDEDLOSFORDFS, APOFPODPOSTATE, APOFPODPOCITY,
     * USSPECIALSTATES, DFSMAXQTYTHRESHOLD, DFSFT, STHFT and BOSSFT. Until setProperties supplies
     * values, every lookup returns null.
     */
    protected Properties props = new Properties();
    /**
     * Static, so the value last stored by any instance applies to all instances; beforeCreateOrder
     * turns null or empty into N, and only a trimmed, case-insensitive Y enables the bulk
     * decrement.
     */
    private static String enableBulkDecrement = null;

    // global boolean variables used in evaluating DFS order Conditions
    boolean bIsOLAPOorFPOorDPO = false;
    /**
     * Set to true when an STH or shipping line ships to a State listed in APOFPODPOSTATE or a City
     * listed in APOFPODPOCITY.
     */
    boolean bIsOLExpOrOvernight = false;
    /**
     * Set to true when an STH or shipping line has a LevelOfService listed in EXCLUDEDLOSFORDFS.
     */
    boolean bIsSTHTotalQtyAboveThreshold = false;
    /**
     * Set to true when the summed OrderedQty of STH and shipping lines is strictly greater than
     * DFSMAXQTYTHRESHOLD.
     */
    boolean bIsOLGift = false;
    /**
     * Set to true when an STH or shipping line carries GiftFlag Y.
     */
    boolean bIsOLExcludedItem = false;

    /**
     * A null argument keeps the current props object. EnableCanadaBulk is copied into the static
     * flag only when present and non-empty, so a configuration without that key leaves any earlier
     * value in place.
     */
    public void setProperties(Properties properties) {

        if (properties != null) {
            props = properties;
        }
        String tmp = props.getProperty("EnableCanadaBulk");
        if ((tmp != null ) && (tmp.length() > 0)) {
            enableBulkDecrement = tmp;
        }
    }

    /**
     * The caller receives inputXML's document. inputXML is built from inXml after the price, notes
     * and first bulk-decrement steps, and is rebuilt only after the exchange bulk decrement, so
     * later edits must reach the DOM that inputXML wraps to be returned.
     */
    public Document beforeCreateOrder(YFSEnvironment env, Document inXml)
            throws Exception
        {
            LOGGER.debug("INSIDE beforeCreateOrder OF TWCC:::::" + XMLUtil.getXMLString(inXml));

            // Price copy and promotion notes run on every order, before any branching on entry
            // type or purpose.
            inXml = updateRetailPrice(inXml);
            inXml = updateNotes(inXml);
            
            // Defaulting here means the comparisons below never see a null flag, whatever
            // setProperties received.
            if (YFCObject.isNull(enableBulkDecrement) || YFCObject.isVoid(enableBulkDecrement)) {
                enableBulkDecrement = "N";
            }

            String enterpriseCode = inXml.getDocumentElement().getAttribute("EnterpriseCode").trim();
            String orderPurpose = inXml.getDocumentElement().getAttribute("OrderPurpose");
            // The first bulk decrement runs only for non-exchange orders of one fixed enterprise
            // when the flag is Y; exchange orders get a separate decrement further down, keyed on
            // the original sales order's enterprise instead of the input's.
            if(enableBulkDecrement.trim().equalsIgnoreCase("Y") && (!orderPurpose.equalsIgnoreCase("EXCHANGE")) && enterpriseCode.equalsIgnoreCase("FENLATIA_CAN_ECOM")) {
                TWCCBeforeCreateChangeOrderUserExitBulkDecrement bulkDecrement = new TWCCBeforeCreateChangeOrderUserExitBulkDecrement();
                inXml = bulkDecrement.bulkOrderDecrementAndReserve(env, inXml);
            }

            // Used for the rest of the method and as the source of the returned document.
            YFCDocument inputXML = YFCDocument.getDocumentFor(inXml);
            LOGGER.debug("UPDATED ORDER:::::" + XMLUtil.getXMLString(inputXML.getDocument()));
            String returnOHK = "";
            TWCCIsWebAndS2S tWCCIsWebAndS2SObj = null;

            // Adds a MISSING_STORE_INFO hold when the incoming OrderNo starts with B and the first
            // Extn lacks ExtnESStoreId; this runs before ES renumbering, so it sees the number as
            // sent.
            checkStoreIdForBOSSOrder(inXml);
            
            String entryType = null;
            String strESSeqValue = null;
            String esOrderNo = null;
            String esBopisOrderNo = null;
            boolean isOnlineESOrder=false;

            entryType = inXml.getDocumentElement().getAttribute("EntryType");
            // DFS evaluation applies to ES and storefront entries that are not exchanges; it can
            // rewrite line types and add FulfillmentType to lines, and it throws when OrderType or
            // a required LevelOfService is missing.
            if((("ES".equalsIgnoreCase(entryType) || "storefront".equalsIgnoreCase(entryType))) && 
                    !(orderPurpose.equalsIgnoreCase("EXCHANGE"))){
                
                inXml=evaluateAndStampDFSFulfillmentType(env, inXml);
            }
            // ES orders replace the incoming OrderNo with a fixed prefix followed by the next
            // SEQ_ES_ORDER_ID sequence value, so later number builders that read OrderNo see this
            // generated value.
            if("ES".equalsIgnoreCase(entryType)){
              //get sequential value
              strESSeqValue = CommonUtil.getSequenceNextVal(env, "SEQ_ES_ORDER_ID");
              
              //form order number from sequential value 
              esOrderNo="RCAR"+strESSeqValue;

             //set created order no to inXML 
             inXml.getDocumentElement().setAttribute("OrderNo", esOrderNo);
             
             // The ExtnESOrderID normalisation, the duplicate check and reservation stamping all
             // happen only when the order carries an Extn element.
             YFCElement ordExtnEle = inputXML.getDocumentElement().getChildElement("Extn");
             if(!YFCCommon.isVoid(ordExtnEle))
             {     
             //construct order attribute - extn ESOrderID    
             String extnESOrderID = ordExtnEle.getAttribute("ExtnESOrderID"); 
             
             // An ID of 18 or more characters keeps its first 18 and gains the suffix 01. For
             // example, a 22-character ID becomes characters 0 to 17 plus 01, which is 20
             // characters. Shorter IDs stay as sent.
             if (extnESOrderID != null && extnESOrderID.length() >= 18) {
             extnESOrderID=extnESOrderID.substring(0,18) + "01";
             
             ordExtnEle.setAttribute("ExtnESOrderID",extnESOrderID );
             }
             
             // Any ID that was normalised is now 20 characters long and is checked for an existing
             // order with the same ExtnESOrderID; a match throws ESOrderIDExists and stops
             // creation. IDs shorter than 18 characters skip the check.
             if (extnESOrderID != null && extnESOrderID.trim().length() > 18) {
                boolean bESOrdIdExists = checkESOrdIdExistsOrNot (env, extnESOrderID);
                if (bESOrdIdExists) {
                       YFSException yfse = new YFSException();
                       yfse.setErrorCode("ESOrderIDExists");
                       yfse.setErrorDescription("Duplicate ExtnESOrderID : " + extnESOrderID);
                       throw yfse;
                   }
               }
             
             //stamp reservation IDs on the order lines
             TWCCReserveAvailableInventory reserveAvailableInv= new TWCCReserveAvailableInventory();
             // Reservation stamping receives the document with the new OrderNo and normalised
             // ExtnESOrderID already set.
             inXml=reserveAvailableInv.stampReservationIDOnOrderLines(env, inXml);
            }
            } 
             //isOnlineESOrder
             tWCCIsWebAndS2SObj = new TWCCIsWebAndS2S();
             // Evaluated for every order, not only ES ones, with null for its two middle
             // arguments; a true result switches on the BOSS/BOPIS numbering below.
             isOnlineESOrder = tWCCIsWebAndS2SObj.evaluateCondition(env,null,null, inXml);
             LOGGER.debug("isOnlineESOrder="+isOnlineESOrder);
             
             // Kept for the BOPIS hold step at the end; it stays empty when the attribute is
             // absent.
             String sOrderType="";
             if(inputXML.getDocumentElement().hasAttribute("OrderType")){
               sOrderType = inputXML.getDocumentElement().getAttribute("OrderType");
             }
             // Both numbers are derived from the current OrderNo, the current yyMM text and the
             // GET_BOSS_ORDER_NO common codes; for ES orders they use the sequence-based OrderNo
             // set above.
             if(isOnlineESOrder){

             //generate BOSS orderno
         			esOrderNo = getBOSSOrderNo(env,inXml);
         			
         			//Get store id from OL level
         			String sStoreID = getStoreId(env,inXml);
         			
         			//generate BOPIS orderno
         			esBopisOrderNo = getBOPISOrderNo(env,inXml,sStoreID);
         			// Marking the order ship2store here happens after DFS evaluation, so it does
         			// not affect the line types stamped earlier.
         			inputXML.getDocumentElement().setAttribute("SearchCriteria2", "ship2store");
         			
         			//Set ExtnESOrderID at Order
         			YFCElement orderExtnEle = inputXML.getDocumentElement().getChildElement("Extn");
               // The order Extn is required from here on; it receives the order-level
               // ExtnESOrderID chosen after the line loop.
               LOGGER.debug("orderExtnEle="+orderExtnEle.getString());
               
               //Set ExtnESOrderID on the lines
               YFCElement orderLinesEle = inputXML.getDocumentElement().getChildElement("OrderLines");
               YFCNodeList<YFCElement> orderLineEleList = orderLinesEle.getElementsByTagName("OrderLine");
               YFCElement orderLineEle = null;
               YFCElement orderLineExtnEle = null;
               // Records whether any line is BOSS, which decides which number the order header
               // keeps.
               boolean isBopisHaveBOSS=false;
               String sLineType=null;
               
               // BOPIS lines get the BOPIS number and BOSS lines the BOSS number; lines of other
               // types are left as they are. Every line is expected to have an Extn child.
               for (int i = 0; i < orderLineEleList.getLength(); i++) {
                 orderLineEle = (YFCElement) orderLineEleList.item(i);
                 orderLineExtnEle = orderLineEle.getChildElement("Extn");
                 
                 if(orderLineExtnEle.hasAttribute("ExtnLineType")){
                 sLineType = orderLineExtnEle.getAttribute("ExtnLineType");
               }
                if((sLineType != null) && sLineType.equalsIgnoreCase("BOPIS")){
                 orderLineExtnEle.setAttribute("ExtnESOrderID", esBopisOrderNo);
                } else if((sLineType != null) && sLineType.equalsIgnoreCase("BOSS")){
                orderExtnEle.setAttribute("ExtnESOrderID", esOrderNo);
                  orderLineExtnEle.setAttribute("ExtnESOrderID", esOrderNo);
                  
                  isBopisHaveBOSS=true;
              } 
           }
               // If any line is BOSS, the order gets the BOSS number, otherwise the BOPIS number.
               // For example, lines typed BOPIS then BOSS give the order the BOSS number, while
               // the BOPIS line keeps its own.
               if(isBopisHaveBOSS){
               orderExtnEle.setAttribute("ExtnESOrderID", esOrderNo);
             }
               else{
                 orderExtnEle.setAttribute("ExtnESOrderID", esBopisOrderNo);
               }

             }   

        // Exchange orders are enriched in two API round trips: return order to original sales
        // order key, then sales order to the data copied onto this order.
        if ("EXCHANGE".equalsIgnoreCase(orderPurpose)) {

                            // Start step #1
            // add OriginalSalesOrder info to the payload being used to
            // create return order where exchanges occur
            // when we create an exchange we need to link the RO to the SO,
            // our first step is to get the SO linked to the RO
                returnOHK = inXml.getDocumentElement().getAttribute("ReturnOrderHeaderKeyForExchange");
                // The return order key comes from ReturnOrderHeaderKeyForExchange on the input.
                YFCDocument getReturnDetailsInput = YFCDocument.createDocument("Order");
                getReturnDetailsInput.getDocumentElement().setAttribute("OrderHeaderKey", returnOHK);

                // The template limits the getOrderDetails output to the header key and each line's
                // DerivedFromOrderHeaderKey.
                YFCDocument getReturnDetailsInputTemplate = YFCDocument.createDocument("Order");
                getReturnDetailsInputTemplate.getDocumentElement().setAttribute("OrderHeaderKey", "");
                YFCElement orderLines = getReturnDetailsInputTemplate.getDocumentElement().createChild("OrderLines");
                YFCElement orderLine = orderLines.createChild("OrderLine");
                orderLine.setAttribute("DerivedFromOrderHeaderKey", "");

                // call getOrderDetails for the return order input order header key
                                // from input, we will have a derived from order header key from the line
                                // which is the original sales orders header key
                YFCDocument returnOrderDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,getReturnDetailsInputTemplate.getDocument(),"getOrderDetails",getReturnDetailsInput.getDocument()));
                String salesOHK = "";
                YFCNodeList<YFCElement> returnOrderLines = returnOrderDetails.getDocumentElement()
                       .getElementsByTagName("OrderLine");
                // Only the first return line is read, and it must exist; its
                // DerivedFromOrderHeaderKey identifies the sales order that the exchange is linked
                // to.
                salesOHK = ((YFCElement) returnOrderLines.item(0)).getAttribute("DerivedFromOrderHeaderKey");
                        // Ends step #1

                               // Start step #2
                               // step 2 is to get specific data points from the original sales order
                               // then add those data points to the create return input
                YFCDocument getsalesDetailsInput = YFCDocument.createDocument("Order");
                getsalesDetailsInput.getDocumentElement().setAttribute("OrderHeaderKey",salesOHK);
                // build the template as follows
                YFCDocument getsalesDetailsInputTemplate = YFCDocument.createDocument("Order");
                // The template limits the sales order output to ShipToKey, OrderHeaderKey,
                // OrderDate, LevelOfService, EnterpriseCode, the Extn and the payment methods.
                getsalesDetailsInputTemplate.getDocumentElement().setAttribute("ShipToKey", "");
                getsalesDetailsInputTemplate.getDocumentElement().setAttribute("OrderHeaderKey", "");
                getsalesDetailsInputTemplate.getDocumentElement().setAttribute("OrderDate", "");
                getsalesDetailsInputTemplate.getDocumentElement().setAttribute("LevelOfService", "");
                getsalesDetailsInputTemplate.getDocumentElement().setAttribute("EnterpriseCode", "");
                getsalesDetailsInputTemplate.getDocumentElement().createChild("Extn");
                getsalesDetailsInputTemplate.getDocumentElement().createChild("PaymentMethods");
               // call getOrderDetails for the sales order, which is derived from the return order
                YFCDocument salesOrderDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,getsalesDetailsInputTemplate.getDocument(),"getOrderDetails",getsalesDetailsInput.getDocument()));
               // ShipToKey, Extn, OrderDate and LevelOfService are taken from the sales order; the
               // copied LevelOfService then feeds the carrier service code step further down.
               inputXML.getDocumentElement().setAttribute("ShipToKey",salesOrderDetails.getDocumentElement().getAttribute("ShipToKey"));


                inputXML.getDocumentElement().importNode(salesOrderDetails.getDocumentElement().getChildElement("Extn"));
                inputXML.getDocumentElement().setAttribute("OrderDate",salesOrderDetails.getDocumentElement().getAttribute("OrderDate"));
               inputXML.getDocumentElement().setAttribute("LevelOfService",salesOrderDetails.getDocumentElement().getAttribute("LevelOfService"));
               // copy the payment methods without their key and amounts
               	YFCElement yelePaymentMethods = salesOrderDetails.getDocumentElement().getChildElement("PaymentMethods");  
                // Removing PaymentKey and the charged, refunded and authorised totals leaves only
                // the descriptive payment data, which is then imported onto the exchange order.
                YFCNodeList<YFCElement> nlPaymentMethod = yelePaymentMethods.getElementsByTagName("PaymentMethod");	
	            for (int i = 0; i < nlPaymentMethod.getLength(); i++) {	
	                YFCElement elePaymentMethod = (YFCElement) nlPaymentMethod.item(i);	
	                elePaymentMethod.removeAttribute("PaymentKey");	
	                elePaymentMethod.removeAttribute("TotalCharged");
	                elePaymentMethod.removeAttribute("TotalRefundedAmount");
	                elePaymentMethod.removeAttribute("TotalAuthorized");
	            }	
	            
          inputXML.getDocumentElement().importNode(salesOrderDetails.getDocumentElement().getChildElement("PaymentMethods"));

                // The sales order's enterprise, not the input's, decides both the item ID rewrite
                // and whether the exchange bulk decrement runs.
                String SOEnterpriseCode = salesOrderDetails.getDocumentElement().getAttribute("EnterpriseCode");

                YFCElement inputXMLEle = inputXML.getDocumentElement();
                YFCNodeList<YFCElement> nlExchangeOrderLines = inputXMLEle.getElementsByTagName("OrderLine");
                // Tag search also finds nested OrderLine elements; the count only gates the
                // exchange bulk decrement.
                int intExchOrdLineCount = nlExchangeOrderLines.getLength();
                for(int i = 0; i < nlExchangeOrderLines.getLength(); i++){
                   YFCElement theExchangeOrderLine = (YFCElement) nlExchangeOrderLines.item(i);

                   YFCElement theLineItem = theExchangeOrderLine.getChildElement("Item");
                   // Lines without an Item child are skipped and get no UPC, description or web
                   // colour.
                   if(theLineItem != null){
                    String itemID = "";
                    String itemUPCCode = "";
                    String itemUOM = "";
                    String strWebColor = null;
                    String strName = null;
                    itemID = theLineItem.getAttribute("ItemID");
                    itemUOM = theLineItem.getAttribute("UnitOfMeasure");
                    YFCDocument getItemDetailsInput = YFCDocument.createDocument("Item");
                    
                    YFCDocument getItemDetailsOutput = null; 
                    YFCDocument getItemDetailsTemplate = YFCDocument.createDocument("Item");
                    YFCElement getItemDetailsInputEle = getItemDetailsInput.getDocumentElement();
                    YFCElement getItemDetailsTemplateEle = getItemDetailsTemplate.getDocumentElement();
                    // For the fixed enterprise, item IDs containing _X_EF002 drop their last five
                    // characters and gain X. For example, ABC_X_EF002 (11 characters) keeps ABC_X_
                    // and becomes ABC_X_X; the lookup uses the rewritten ID, while the line keeps
                    // the original.
                    if(!SOEnterpriseCode.isEmpty() && SOEnterpriseCode.equals("FENLATIA_CAN_ECOM") && (!itemID.isEmpty()) && (itemID.contains("_X_EF002"))) {
                        String sterlingItemID = itemID.substring(0,(itemID.length()-5)).concat("X");
                        getItemDetailsInputEle.setAttribute("ItemID", sterlingItemID);
                    }else {
                        getItemDetailsInputEle.setAttribute("ItemID", itemID);
                    }

                    // the catalog organization of the sales order enterprise is used for the item lookup
                    YFCDocument getOrganizationHierarchy = YFCDocument.createDocument("Organization");
                    // The hierarchy is fetched again for every exchange line; OrganizationCode and
                    // OrganizationKey are both the sales order enterprise.
                    YFCElement getOrganizationHierarchyTemplate = getOrganizationHierarchy.getDocumentElement();
                    getOrganizationHierarchyTemplate.setAttribute("OrganizationCode", SOEnterpriseCode);
                    getOrganizationHierarchyTemplate.setAttribute("OrganizationKey", SOEnterpriseCode);
                    Document getOrgHierarchyOutput = CommonUtil.invokeAPI(env, "getOrganizationHierarchy", getOrganizationHierarchy.getDocument());
                    YFCDocument getOrgHierarchy = YFCDocument.getDocumentFor(getOrgHierarchyOutput);
                    YFCNodeList<YFCElement> legalEntity = getOrgHierarchy.getElementsByTagName("LegalEntity");                    
                    // Each LegalEntity overwrites OrganizationCode, so the last one found wins;
                    // with none, getItemDetails runs without an OrganizationCode.
                    for (int j = 0; j < legalEntity.getLength(); j++) {
                        YFCElement entity = (YFCElement) legalEntity.item(j);
                        if (entity != null) {
                            String aliasName = entity.getAttribute("CatalogOrganizationCode");
                            getItemDetailsInputEle.setAttribute("OrganizationCode", aliasName);
                        }
                    }
                    
                    // UnitOfMeasure comes from the line; the template asks only for ItemID,
                    // aliases, additional attributes and the primary description.
                    getItemDetailsInputEle.setAttribute("UnitOfMeasure", itemUOM);
                    getItemDetailsTemplateEle.setAttribute("ItemID", "");
                    YFCElement getItemDetailsTemplateItemAliasListEle =  getItemDetailsTemplateEle.createChild("ItemAliasList");
                    YFCElement getItemDetailsTemplateItemAliasEle =  getItemDetailsTemplateItemAliasListEle.createChild("ItemAlias");
                    getItemDetailsTemplateItemAliasEle.setAttribute("AliasName", "");
                    getItemDetailsTemplateItemAliasEle.setAttribute("AliasValue", "");
                    
                    YFCElement getItemDetailsTemplateItemAddlAttrListEle =  getItemDetailsTemplateEle.createChild("AdditionalAttributeList");
                    YFCElement getItemDetailsTemplateItemAddlAttrEle =  getItemDetailsTemplateItemAddlAttrListEle.createChild("AdditionalAttribute");
                    getItemDetailsTemplateItemAddlAttrEle.setAttribute("Name", "");
                    getItemDetailsTemplateItemAddlAttrEle.setAttribute("Value", "");
                    getItemDetailsTemplateItemAddlAttrEle.setAttribute("AttributeGroupID", "");
                    
                    YFCElement getItemDetailsPrimIfo =  getItemDetailsTemplateEle.createChild("PrimaryInformation");
                    getItemDetailsPrimIfo.setAttribute("Description", "");
                    Document getItemDetailsOutputDoc = CommonUtil.invokeAPI(env,getItemDetailsTemplate.getDocument(), "getItemDetails", getItemDetailsInput.getDocument());
                     getItemDetailsOutput = YFCDocument.getDocumentFor(getItemDetailsOutputDoc);
                   if(getItemDetailsOutput != null){
                      
                       // The first alias named UPC, case-insensitively, supplies UPCCode; when
                       // none exists, UPCCode stays empty.
                       YFCNodeList<YFCElement> nlItemAliases = getItemDetailsOutput.getElementsByTagName("ItemAlias");
                       for (int j = 0; j < nlItemAliases.getLength(); j++) {
                           YFCElement anItemAlias = (YFCElement) nlItemAliases.item(j);
                           if (anItemAlias != null) {
                               String aliasName = anItemAlias.getAttribute("AliasName");
                               String aliasValue = anItemAlias.getAttribute("AliasValue");
                               if ("UPC".equalsIgnoreCase(aliasName)) {
                                   itemUPCCode = aliasValue;
                                   break;
                               }
                           }
                       }
                       // The first additional attribute named WebColor, case-insensitively,
                       // supplies the colour; when none exists, it stays null.
                       YFCNodeList<YFCElement> nlItemAddlAttr = getItemDetailsOutput.getElementsByTagName("AdditionalAttribute");
                       for (int j = 0; j < nlItemAddlAttr.getLength(); j++) {
                           YFCElement anItemAddlAttr = (YFCElement) nlItemAddlAttr.item(j);
                           if (anItemAddlAttr != null) {
                               String Name = anItemAddlAttr.getAttribute("Name");
                               String Value = anItemAddlAttr.getAttribute("Value");
                               if ("WebColor".equalsIgnoreCase(Name)) {
                                   strWebColor = Value;
                                   break;
                               }
                           }
                       }
                        // use the ItemDesc of the line, falling back to the item description
                        strName = theLineItem.getAttribute("ItemDesc");
                        // The line's own ItemDesc wins; the item's PrimaryInformation Description
                        // is used only when ItemDesc is empty.
                        if (YFCCommon.isStringVoid(strName)){
                        	YFCElement elePrimInfo = (YFCElement) getItemDetailsOutput.getElementsByTagName("PrimaryInformation").item(0);
                        	if (!YFCCommon.isVoid(elePrimInfo)){
                        		strName=elePrimInfo.getAttribute("Description");
                        	}
                       }
                  }
                   // UPCCode, ItemDesc and ExtnWebColor are written even when the lookup found
                   // nothing; an Extn is created on the line when it has none.
                   theLineItem.setAttribute("UPCCode", itemUPCCode);
                   theLineItem.setAttribute("ItemDesc",strName);
                   YFCElement eleOLExtn = theExchangeOrderLine.getChildElement("Extn");
                   if(YFCCommon.isVoid(eleOLExtn)) {
                	   eleOLExtn = theExchangeOrderLine.createChild("Extn");
                   }
                   eleOLExtn.setAttribute("ExtnWebColor", strWebColor);
                   }
                }
                // Canada bulk decrement for the exchange order
                if(enableBulkDecrement.trim().equalsIgnoreCase("Y") && intExchOrdLineCount>0 && !SOEnterpriseCode.isEmpty() && SOEnterpriseCode.equals("FENLATIA_CAN_ECOM")) {
                    // The decrement runs on the enriched exchange document, and inputXML is
                    // rebuilt from its result so the returned document includes it.
                    TWCCBeforeCreateChangeOrderUserExitBulkDecrement bulkDecrement = new TWCCBeforeCreateChangeOrderUserExitBulkDecrement();
                    inXml = bulkDecrement.bulkOrderDecrementAndReserve(env, inputXML.getDocument());
                    inputXML = YFCDocument.getDocumentFor(inXml);
                 }

            }
            // copy the level of service to the carrier service code of the order and its lines
        	  if (!YFCObject.isVoid(inputXML)) {
        	    	// For every order, a non-empty LevelOfService is copied to CarrierServiceCode
        	    	// on the order and on each child element of OrderLines; an empty one leaves
        	    	// both untouched.
        	    	YFCElement inputXMLElem = inputXML.getDocumentElement();
        	    	if (!YFCObject.isVoid(inputXMLElem)) {
        	    		String LevelOfService = inputXMLElem.getAttribute("LevelOfService");
        	    		
        	    		if (!YFCObject.isVoid(LevelOfService)) {
        	    			inputXMLElem.setAttribute("CarrierServiceCode", LevelOfService);
        	    			YFCElement orderLinesElem = inputXMLElem.getChildElement("OrderLines");
        	    			if (!YFCObject.isVoid(orderLinesElem)) {
        	    				YFCIterable<YFCElement> children = orderLinesElem.getChildren();
        	    				while (children.hasNext()) {
        	    					YFCElement orderLineElem = (YFCElement)children.next();
        	    					if (!YFCObject.isVoid(orderLineElem)) {
        	    						orderLineElem.setAttribute("CarrierServiceCode", LevelOfService);
        	    					}
        	    				}
        	    			}
        	    		}
        	    	}
        	    }
            // Only orders whose OrderType is BOPIS, case-insensitively, get line holds; the
            // returned document is the one that was changed in place.
            if ((sOrderType != null) && sOrderType.equalsIgnoreCase("BOPIS")){

             applyHoldsAtLineLevel(inputXML);
            }
            
            LOGGER.debug("beforeCreateOrder--out--inputXML:::::" + XMLUtil.getXMLString(inputXML.getDocument()));
            return inputXML.getDocument();
        }



        /*
         * When DFS is enabled for the enterprise, evaluates the order and its
         * lines against the DFS business rules and stamps each ship-to-home
         * line with the DFSFT or STHFT fulfillment type and each ship-to-store
         * line with the BOSSFT fulfillment type.
         */
        private Document evaluateAndStampDFSFulfillmentType(YFSEnvironment env, Document inXml) {

            // Returns the document unchanged when the enterprise is not the one checked below or
            // its DFS_RELEASE common code is not Y.
            LOGGER.debug("Inside method evaluateAndStampDFSFulfillmentType Start:::");
            boolean bIsDFSEnabled = false;
            boolean bIsESOrderWithShip2Store = false;
            boolean bIsExpOrOvernight = false;
            boolean bIsAPOorFPorDPO = false;
            boolean bIsUSSpecialStateOrder = false;
            boolean bIsOrderNotEligible = false;
            Element elePersonInfoShipTo = null;
            String strIsIntlOrder = null;
            
            // These attributes are read before stampBOPISShipNodeAndLineType runs, so
            // SearchCriteria2 and OrderType reflect the input as sent.
            Element eleCreateOrderInupt = inXml.getDocumentElement();
            String strOrganization = eleCreateOrderInupt.getAttribute("EnterpriseCode");
            String strSearchCriteria = eleCreateOrderInupt.getAttribute("SearchCriteria2");
            String strEntryType = eleCreateOrderInupt.getAttribute("EntryType");
            String strOrderType = eleCreateOrderInupt.getAttribute("OrderType");
            String strLOS = eleCreateOrderInupt.getAttribute("LevelOfService");
            
            // Throws only when the OrderType attribute is absent; a present but empty OrderType
            // passes this check.
            if(YFCObject.isVoid(strOrderType) && !eleCreateOrderInupt.hasAttribute("OrderType")){
              throw new YFSException("OrderType missing in create order input xml.",
                  "DOM_MISSING_DATA_EXCEPTION",
                  "User Exit Failed due to missing OrderType attribute.");
            }
            // The common code value looked up is the enterprise code itself, under code type
            // DFS_RELEASE.
            if (strOrganization.equalsIgnoreCase("FENLATIA.COM")) {
                //Begin Check for DFS enabled common code value
                bIsDFSEnabled = checkDFSEnabled(env, "DFS_RELEASE", strOrganization);
            }

            if (bIsDFSEnabled) {
                if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("IsDFSEnabled true:::");
                }
                // Stamping runs before any line type is read, so ES lines already carry
                // SearchCriteria2 as their ExtnLineType below.
                inXml = stampBOPISShipNodeAndLineType(env, inXml);
                Element eleCreateOrderExtnIn = XMLUtil.getChildElement(eleCreateOrderInupt, "Extn");
                // The order Extn is required once DFS is on; ExtnIsIntlOrder Y makes the whole
                // order ineligible.
                strIsIntlOrder = eleCreateOrderExtnIn.getAttribute("ExtnIsIntlOrder");

                // Begin check if ES order with ship2store search criteria
                if ("ES".equalsIgnoreCase(strEntryType)
                                && ("ship2store".equalsIgnoreCase(strSearchCriteria))) {
                    bIsESOrderWithShip2Store = true;
                } else {
                    bIsESOrderWithShip2Store = false;
                }
                // End check if ES order with ship2store search criteria


                // Begin check if the order level of service is excluded from DFS
                if(YFCObject.isVoid(strLOS)){
                   throw new YFSException("LevelOfService missing in create order input xml.",
                       "DOM_MISSING_ORDER_LOS",
                       "User Exit Failed due to missing LevelOfService attribute.");
                }
                // The property is a comma-separated list; the order LevelOfService must match one
                // token exactly, case-sensitively, to mark the order ineligible.
                String strLOSArgument = props.getProperty("EXCLUDEDLOSFORDFS");
                Set<String> setLOSArgument = new HashSet<String>();
                StringTokenizer stringLOSArgTokenizer = new StringTokenizer(strLOSArgument, ",");
                while (stringLOSArgTokenizer.hasMoreTokens()) {
                    setLOSArgument.add(stringLOSArgTokenizer.nextToken());
                }
                if (setLOSArgument.contains(strLOS)) {
                    bIsExpOrOvernight = true;
                } else {
                    bIsExpOrOvernight = false;
                }
                // End check if the order level of service is excluded from DFS

                // Begin if order is going to APO or FPO address in the US
                String strUSStatesIdentity = props.getProperty("APOFPODPOSTATE");
                // A ship-to State found in APOFPODPOSTATE or a City found in APOFPODPOCITY, both
                // exact matches, marks the order ineligible.
                Set<String> setUSStatesIdentity = new HashSet<String>();
                StringTokenizer stringUSStatesTokenizer = new StringTokenizer(strUSStatesIdentity, ",");
                while (stringUSStatesTokenizer.hasMoreTokens()) {
                    setUSStatesIdentity.add(stringUSStatesTokenizer.nextToken());
                }
                String strUSCityIdentity = props.getProperty("APOFPODPOCITY");
                Set<String> setUSCityIdentity = new HashSet<String>();
                StringTokenizer stringUSCityTokenizer = new StringTokenizer(strUSCityIdentity, ",");
                while (stringUSCityTokenizer.hasMoreTokens()) {
                    setUSCityIdentity.add(stringUSCityTokenizer.nextToken());
                }

                // The order-level PersonInfoShipTo is required when DFS is enabled, since both
                // address checks read it.
                elePersonInfoShipTo =
                                XMLUtil.getChildElement(inXml.getDocumentElement(), "PersonInfoShipTo");
                if (setUSStatesIdentity.contains(elePersonInfoShipTo.getAttribute("State"))
                                || setUSCityIdentity.contains(elePersonInfoShipTo.getAttribute("City"))) {
                    bIsAPOorFPorDPO = true;
                }
                // End if order is going to APO or FPO address in the US

                // Begin check if the order ships to a US special state
                String strUSSpecialStates = props.getProperty("USSPECIALSTATES");
                // A ship-to State listed in USSPECIALSTATES also marks the order ineligible.
                Set<String> setUSSpecialStates = new HashSet<String>();
                StringTokenizer stringsetUSSplStatesTok =
                                new StringTokenizer(strUSSpecialStates, ",");
                while (stringsetUSSplStatesTok.hasMoreTokens()) {
                    setUSSpecialStates.add(stringsetUSSplStatesTok.nextToken());
                }
                if (setUSSpecialStates.contains(elePersonInfoShipTo.getAttribute("State"))) {
                    bIsUSSpecialStateOrder = true;
                }
                // End check if the order ships to a US special state

                // diagnostic values collected during the evaluation
                Document dLogs = XMLUtil.createDocument("Log");
                // Each order-level flag is recorded as text on this log element, followed by the
                // eligibility outcome for the last line examined.
                dLogs.getDocumentElement().setAttribute("bIsAPOorFPorDPO",
                                String.valueOf(bIsAPOorFPorDPO));
                dLogs.getDocumentElement().setAttribute("bIsESOrderWithShip2Store",
                                String.valueOf(bIsESOrderWithShip2Store));
                dLogs.getDocumentElement().setAttribute("bIsExpOrOvernight",
                                String.valueOf(bIsExpOrOvernight));
                dLogs.getDocumentElement().setAttribute("bIsUSSpecialStateOrder",
                                String.valueOf(bIsUSSpecialStateOrder));



                // order-level condition true
               if ("BOPIS".equalsIgnoreCase(strOrderType)||
                   "Y".equalsIgnoreCase(strIsIntlOrder)
                                || bIsESOrderWithShip2Store || bIsExpOrOvernight || bIsAPOorFPorDPO
                                || bIsUSSpecialStateOrder) {
                    // Any single order-level condition decides the outcome for every STH or
                    // shipping line: BOPIS order type, international order, ES ship2store,
                    // excluded level of service, APO/FPO/DPO address or special state.
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("********** Order is not eligible for DFS ***********");
                        LOGGER.debug("***************OrderLines are not eligible for DFS****************");
                        LOGGER.debug("bIsESOrderWithShip2Store = "+ bIsESOrderWithShip2Store);
                        LOGGER.debug("bIsExpOrOvernight = " + bIsExpOrOvernight);
                        LOGGER.debug("bIsAPOorFPorDPO = " + bIsAPOorFPorDPO);
                        LOGGER.debug("bIsOLGift = " + bIsOLGift);
                        LOGGER.debug("bIsUSSpecialStateOrder = "+ bIsUSSpecialStateOrder);
                    }
                    bIsOrderNotEligible = true;
                    dLogs.getDocumentElement().setAttribute("IsDFSNotEligible",
                                    String.valueOf(bIsOrderNotEligible));
                }

                // evaluate the line-level conditions (item exclusion, quantity
                // threshold, address, level of service, gift) and stamp each line
                   inXml = checkForDFSItemExclusionAndSumOrdQty(env , inXml);

                    // The line-level flags set by the call above describe the STH and shipping
                    // lines as a group: one disqualifying line makes every such line STHFT, not
                    // only itself.
                    Element eleOrderLinesIn = XMLUtil.getChildElement(inXml.getDocumentElement(), "OrderLines");
                    NodeList nlOrderLineListIn = eleOrderLinesIn.getElementsByTagName("OrderLine");
                    Element eleOrderLineIn = null;
                    for (int olIndex = 0; olIndex < nlOrderLineListIn.getLength(); olIndex++) {
                        eleOrderLineIn = (Element) nlOrderLineListIn.item(olIndex);

                        // per order line conditions
                        Element eleOrderLineExtnIn = XMLUtil.getChildElement(eleOrderLineIn, "Extn");
                        // Lines whose ExtnLineType is empty are skipped and keep whatever
                        // FulfillmentType they had.
                        String strExtnLineType = eleOrderLineExtnIn.getAttribute("ExtnLineType");
                        if(YFCObject.isVoid(eleOrderLineExtnIn) || YFCObject.isVoid(strExtnLineType)){
                            continue;
                        }
                        if ("STH".equalsIgnoreCase(strExtnLineType)
                                  || "shipping".equalsIgnoreCase(strExtnLineType)) {
                        dLogs.getDocumentElement().setAttribute("DFSEligible", "Check");

                        // A line gets DFSFT only when no order-level condition and none of the
                        // five line flags holds. For example, an order with one gift line among
                        // three STH lines stamps STHFT on all three.
                        if (!bIsOrderNotEligible
                                        && (!bIsOLAPOorFPOorDPO && !bIsOLExpOrOvernight
                                                        && !bIsSTHTotalQtyAboveThreshold
                                                        && !bIsOLGift && !bIsOLExcludedItem)) {
                            dLogs.getDocumentElement().setAttribute("IsDFSEligible", "Yes Eligible");
                            dLogs.getDocumentElement().setAttribute("FulfillmentType",
                                            props.getProperty("DFSFT"));
                            eleOrderLineIn.setAttribute("FulfillmentType", props.getProperty("DFSFT"));
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("FulfillmentType:: = "+ props.getProperty("DFSFT"));
                            }
                        } else {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("***************OrderLines are not eligible for DFS****************");
                                LOGGER.debug("bIsOLAPOorFPOorDPO = " + bIsOLAPOorFPOorDPO);
                                LOGGER.debug("bIsOLExpOrOvernight = "+ bIsOLExpOrOvernight);
                                LOGGER.debug("bIsSTHTotalQtyAboveThreshold = "+ bIsSTHTotalQtyAboveThreshold);
                                LOGGER.debug("bIsOLGift = " + bIsOLGift);
                                LOGGER.debug("bIsOLExcludedItem = "+ bIsOLExcludedItem);
                                LOGGER.debug("FulfillmentType:: = "+ props.getProperty("STHFT"));
                            }
                            eleOrderLineIn.setAttribute("FulfillmentType",
                                            props.getProperty("STHFT"));
                            dLogs.getDocumentElement().setAttribute("IsDFSEligible", "Not Eligible");
                            dLogs.getDocumentElement().setAttribute("IsOLExcludedItem",
                                            String.valueOf(bIsOLExcludedItem));
                            dLogs.getDocumentElement().setAttribute("IsOrderNotEligible",
                                            String.valueOf(bIsOrderNotEligible));
                            dLogs.getDocumentElement().setAttribute("FulfillmentType",
                                            props.getProperty("STHFT"));
                        }
                    }
                    // BOSS and ship2store lines always get BOSSFT, whether or not DFS conditions
                    // hold. ES ship2store orders reach this branch for every line, because their
                    // line types were set from SearchCriteria2.
                    if ("BOSS".equalsIgnoreCase(strExtnLineType) ||
                        "ship2store".equalsIgnoreCase(strExtnLineType)) {
                        dLogs.getDocumentElement().setAttribute("IsDFSEligible", "Not Eligible");
                        dLogs.getDocumentElement().setAttribute("FulfillmentType",
                                      props.getProperty("BOSSFT"));
                      eleOrderLineIn.setAttribute("FulfillmentType", props.getProperty("BOSSFT"));
                          if (LOGGER.isDebugEnabled()) {
                          LOGGER.debug("FulfillmentType:: = "+ props.getProperty("BOSSFT"));
                          }
                      }
             }
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(":: evaluateAndStampDFSFulfillmentType method Output:: = "
                                + XMLUtil.getXMLString(inXml));
            }
            LOGGER.debug("Inside method evaluateAndStampDFSFulfillmentType End:::");
            return inXml;
        }

        /*
         * Sets the line-level DFS flags for the ship-to-home lines: APO/FPO/DPO
         * address, excluded level of service, gift, total quantity above the
         * threshold and items excluded from DFS or unknown to OMS.
         */
        private Document checkForDFSItemExclusionAndSumOrdQty(YFSEnvironment env, Document inXml) {

            // Runs only for DFS-enabled orders; it sets the instance flags and builds one item
            // query, but leaves inXml itself unchanged.
            LOGGER.debug("Inside method checkForDFSItemExclusionAndSumOrdQty:::: ");
            double dSTHTotalOLQuantity = 0;
            double dDFSMaxQtyThreshold = 0;
           String  str_ItemListOP="" ;
           Document getItemListOP ;
           Document getItemListOPTemp;
           Document docGetItemListCompQuery;
           Element eleGetItemListcompQuery;
           Element eleItemComplexQuery;
           Element eleItemAnd;
           Element eleItemOr;

            Element eleOrderLines = XMLUtil.getChildElement(inXml.getDocumentElement(), "OrderLines");
            NodeList nlOrderLine = eleOrderLines.getElementsByTagName("OrderLine");
            Element eleOrderLine = null;
            Element eleExtnOrderLine = null;
            
                // getItemList query for the items of the ship-to-home lines
                 docGetItemListCompQuery= XMLUtil.createDocument("Item");
                 // A single getItemList query ORs one ItemID equality per STH or shipping line,
                 // under a fixed organization code.
                 eleGetItemListcompQuery = docGetItemListCompQuery.getDocumentElement();
                eleGetItemListcompQuery.setAttribute("OrganizationCode", "CARTERSINC");
                eleItemComplexQuery = XMLUtil.createChild(eleGetItemListcompQuery, "ComplexQuery");
                eleItemAnd = XMLUtil.createChild(eleItemComplexQuery, "And");
                eleItemOr = XMLUtil.createChild(eleItemAnd, "Or");
                for (int i = 0; i < nlOrderLine.getLength(); i++) {

                    eleOrderLine = (Element) nlOrderLine.item(i);
                    eleExtnOrderLine = XMLUtil.getChildElement(eleOrderLine, "Extn");
                    // Lines without an Extn are ignored for every line-level check, the quantity
                    // sum and the item query.
                    if(YFCObject.isVoid(eleExtnOrderLine)){
                      continue;
                    }
                               
                    if ("STH".equalsIgnoreCase(eleExtnOrderLine.getAttribute("ExtnLineType"))
                               || "shipping".equalsIgnoreCase(eleExtnOrderLine.getAttribute("ExtnLineType"))
                              ) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("ExtnLineType:::: "+ eleExtnOrderLine.getAttribute("ExtnLineType"));
                        }
                        // Each STH or shipping line must carry its own PersonInfoShipTo, and the
                        // address lists are re-parsed for every line.
                        Element eleOLPersonInfoShipTo = XMLUtil.getChildElement(eleOrderLine, "PersonInfoShipTo");
                        // Begin if order is going to APO or FPO address in the US
                        String strUSStatesIdentity = props.getProperty("APOFPODPOSTATE");
                        Set<String> setUSStatesIdentity = new HashSet<String>();
                        StringTokenizer stringUSStatesTokenizer = new StringTokenizer(strUSStatesIdentity, ",");
                        while (stringUSStatesTokenizer.hasMoreTokens()) {
                            setUSStatesIdentity.add(stringUSStatesTokenizer.nextToken());
                        }
                        String strUSCityIdentity = props.getProperty("APOFPODPOCITY");
                        Set<String> setUSCityIdentity = new HashSet<String>();
                        StringTokenizer stringUSCityTokenizer = new StringTokenizer(strUSCityIdentity, ",");
                        while (stringUSCityTokenizer.hasMoreTokens()) {
                            setUSCityIdentity.add(stringUSCityTokenizer.nextToken());
                        }
                        // A matching address sets the flag, and break leaves the loop at once, so
                        // later lines are neither summed nor added to the item query.
                        if (setUSStatesIdentity.contains(eleOLPersonInfoShipTo.getAttribute("State"))
                                        || setUSCityIdentity.contains(eleOLPersonInfoShipTo.getAttribute("City"))) {
                            bIsOLAPOorFPOorDPO = true;
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("Address is :::: OLAPOorFPOorDPO::: "+ bIsOLAPOorFPOorDPO);
                            }
                            break;
                        }
                        // End if order is going to APO or FPO address in the US
                           String strLineLOS = eleOrderLine.getAttribute("LevelOfService");
                        // A missing line LevelOfService throws DOM_MISSING_ORDERLINE_LOS; a listed
                        // value, matched case-sensitively, sets the level-of-service flag.
                        if(!YFCObject.isVoid(strLineLOS)){
                       String strLOSArgument = props.getProperty("EXCLUDEDLOSFORDFS");
                       Set<String> setLOSArgument = new HashSet<String>();
                       StringTokenizer stringLOSArgTokenizer = new StringTokenizer(strLOSArgument, ",");
                                while (stringLOSArgTokenizer.hasMoreTokens()) {
                                    setLOSArgument.add(stringLOSArgTokenizer.nextToken());
                                }
                                if (setLOSArgument.contains(strLineLOS)) {
                                    bIsOLExpOrOvernight = true;
                                if (LOGGER.isDebugEnabled()) {
                                    LOGGER.debug("LOS is :::: IsOLExpOrOvernight::: "+ bIsOLExpOrOvernight);
                                }
                            }
                        }else{
                          throw new YFSException("LevelOfService missing at OrderLine in create order input xml.",
                              "DOM_MISSING_ORDERLINE_LOS",
                              "User Exit Failed due to missing LevelOfService attribute at OrderLine.");
                        }

              // GiftFlag Y on any STH or shipping line marks the group as gift.
              if ("Y".equalsIgnoreCase(eleOrderLine.getAttribute("GiftFlag"))) {
                            bIsOLGift = true;
                                if (LOGGER.isDebugEnabled()) {
                                    LOGGER.debug("Line is Gift :::: IsOLGift::: "+ bIsOLGift);
                                }
                            }
                            // OrderedQty is parsed as a double, so fractional quantities add up
                            // exactly as given; an empty quantity makes parseDouble throw.
                            dSTHTotalOLQuantity += Double.parseDouble(eleOrderLine
                                            .getAttribute("OrderedQty"));
                        // adding the line item to the getItemList query
              Element eleItem = (Element) XMLUtil
                                                    .getChildElement(eleOrderLine, "Item");
              // Each line's ItemID becomes one EQ expression inside the shared Or element.
              Element eleItemExp  = XMLUtil.createChild(eleItemOr, "Exp");
                            eleItemExp.setAttribute("Name", "ItemID");
                            eleItemExp.setAttribute("QryType", "EQ");
                            eleItemExp.setAttribute("Value",
                                            eleItem.getAttribute("ItemID"));
                     }
                }

                // For example, lines of 3 and 4 against a threshold of 6 sum to 7, which is above
                // 6, so the flag is set; a total equal to the threshold leaves it false.
                dDFSMaxQtyThreshold = Double.parseDouble(props
                                .getProperty("DFSMAXQTYTHRESHOLD"));
                if (dSTHTotalOLQuantity > dDFSMaxQtyThreshold) {
                    bIsSTHTotalQtyAboveThreshold = true;
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("More than Threshold qty   :::: IsSTHTotalQtyAboveThreshold::: "
                                        + bIsSTHTotalQtyAboveThreshold);
                    }
                }

                  // getItemList API invocation starts
                    if(!YFCObject.isVoid(XMLUtil.getChildElement(eleItemOr, "Exp" ))){
                      // The query runs only when at least one Exp was added; the output template
                      // asks for ItemID, OrganizationCode, UnitOfMeasure and the exclusion codes.
                      str_ItemListOP = "<ItemList><Item ItemID='' OrganizationCode='' UnitOfMeasure=''><ItemExclusionList><ItemExclusion ExclusionCode=''/></ItemExclusionList></Item></ItemList>";
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("ExclusionCode=EXCLUDEDFORDFS:: :getOrderList Input:\n"
                                        + XMLUtil.getXMLString(docGetItemListCompQuery));
                    }

                    getItemListOPTemp = XMLUtil.getDocument(str_ItemListOP);
                    getItemListOP = CommonUtil.invokeAPI(env,
                                    getItemListOPTemp, "getItemList", docGetItemListCompQuery);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("ExclusionCode=EXCLUDEDFORDFS:: :getOrderList Output:\n"+ XMLUtil.getXMLString(getItemListOP));
                     }   
                      // call for each item here
                    for (int i = 0; i < nlOrderLine.getLength(); i++) {
                        eleOrderLine = (Element) nlOrderLine.item(i);
                      eleExtnOrderLine = XMLUtil.getChildElement(eleOrderLine, "Extn");
                      if (YFCObject.isVoid(eleExtnOrderLine)
                          || !("STH".equalsIgnoreCase(eleExtnOrderLine.getAttribute("ExtnLineType"))
                              || "shipping".equalsIgnoreCase(eleExtnOrderLine.getAttribute("ExtnLineType")))) {
                        continue;
                      }
                      Element eleItem = (Element) XMLUtil.getChildElement(eleOrderLine, "Item" );
                      String strItemID = eleItem
                          .getAttribute("ItemID");
                      // find the item of the line in the getItemList output
                      Element eleItemFromList = null;
                      // The returned items are searched linearly for an exact, case-sensitive
                      // ItemID match.
                      NodeList nlItemFromList = getItemListOP.getDocumentElement().getElementsByTagName("Item");
                      for (int j = 0; j < nlItemFromList.getLength(); j++) {
                          Element eleListItem = (Element) nlItemFromList.item(j);
                          if (strItemID.equals(eleListItem.getAttribute("ItemID"))) {
                              eleItemFromList = eleListItem;
                              break;
                          }
                      }

                      // An item that the query did not return counts as excluded, and the scan
                      // stops at the first such line.
                      if (YFCObject.isVoid(eleItemFromList)) {
                        bIsOLExcludedItem = true;
                            if (LOGGER.isDebugEnabled()) {
                              LOGGER.debug("***********ItemId = "
                                  + strItemID
                                  + " does not exist in OMS********");
                                LOGGER.debug("::::Set IsOLExcludedItem::: "+ bIsOLExcludedItem);
                            }
                        break;
                      } else {
                        // Only the item's first ItemExclusion is compared with EXCLUDEDFORDFS,
                        // case-insensitively; a match sets the flag and ends the scan.
                        Element eleItemExclusionFromList = (Element) eleItemFromList
                            .getElementsByTagName("ItemExclusion").item(0);
                        if (!YFCObject
                            .isVoid(eleItemExclusionFromList)
                            && ("EXCLUDEDFORDFS"
                                .equalsIgnoreCase(eleItemExclusionFromList
                                    .getAttribute("ExclusionCode")))) {
                          bIsOLExcludedItem = true;
                                if (LOGGER.isDebugEnabled()) {
                                    LOGGER.debug("::::Set IsOLExcludedItem::: "
                                                    + bIsOLExcludedItem);
                                }
                          break;
                        }

                      }

                                }
                        
                }
                 // getItemList API invocation Ends
                
                return inXml;
            }

    /**
     * Changes lines in place in one of two ways, chosen by EntryType. For storefront orders whose
     * OrderType contains BOPIS, each BOPIS line is pinned to the order Extn's ExtnESStoreId as a
     * firm ship node, and INFINV is set on its sourcing control; the first existing
     * OrderLineSourcingCntrl is reused, or OrderLineSourcingControls with one control is created.
     * For ES orders, every line's ExtnLineType is overwritten with the order's SearchCriteria2,
     * and every line must have an Extn. Other entry types pass through unchanged.
     */
    private Document stampBOPISShipNodeAndLineType(YFSEnvironment env,
                                Document inXml) {
      LOGGER.debug("inside method stampBOPISShipNodeAndLineType Start:::");
      String strOrderType = inXml.getDocumentElement().getAttribute("OrderType");
      String strEntryType = inXml.getDocumentElement().getAttribute("EntryType");
  
      if (!YFCObject.isVoid(strEntryType)
          && !YFCObject.isVoid(strOrderType)
          && "storefront"
              .equalsIgnoreCase(strEntryType)
          && strOrderType.contains("BOPIS")) {
       if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(" EntryType = " + strEntryType
        + " : OrderType = " + strOrderType);
       }
       Element eleOrderExtn = XMLUtil.getChildElement(
         inXml.getDocumentElement(), "Extn");
       Element eleOrderLines = XMLUtil.getChildElement(
         inXml.getDocumentElement(), "OrderLines");
       NodeList nlOrderLine = eleOrderLines
         .getElementsByTagName("OrderLine");
       Element eleOrderLine = null;
       Element eleOrderLineExtn = null;
       for (int olIndex = 0; olIndex < nlOrderLine.getLength(); olIndex++) {
        eleOrderLine = (Element) nlOrderLine.item(olIndex);
        eleOrderLineExtn = XMLUtil.getChildElement(eleOrderLine, "Extn");
        String strExtnLineType = eleOrderLineExtn.getAttribute("ExtnLineType");
        if (!YFCObject.isVoid(eleOrderLineExtn) && "BOPIS".equalsIgnoreCase(strExtnLineType)) {
      eleOrderLine.setAttribute("ShipNode", eleOrderExtn.getAttribute("ExtnESStoreId"));
       eleOrderLine.setAttribute("IsFirmPredefinedNode", "Y");
       Element eleOrderLineSourcingCntrl = null;
        if(eleOrderLine.getElementsByTagName("OrderLineSourcingCntrl").getLength() > 0){
        eleOrderLineSourcingCntrl = (Element) eleOrderLine.getElementsByTagName("OrderLineSourcingCntrl").item(0);
        eleOrderLineSourcingCntrl.setAttribute("InventoryCheckCode", "INFINV");
        }
        else{
        Element eleOrderLineSourcingControls = XMLUtil.createChild(eleOrderLine, "OrderLineSourcingControls");
        eleOrderLineSourcingCntrl = XMLUtil.createChild(eleOrderLineSourcingControls, "OrderLineSourcingCntrl");
        eleOrderLineSourcingCntrl.setAttribute("InventoryCheckCode", "INFINV");
        }
       }
      }
     } else if (!YFCObject.isVoid(strEntryType)
      && "ES".equalsIgnoreCase(strEntryType)) {
     if (LOGGER.isDebugEnabled()) {
         LOGGER.debug("EntryType = " + strEntryType);
     }
     Element eleOrderLines = XMLUtil.getChildElement(
       inXml.getDocumentElement(), "OrderLines");
     NodeList nlOrderLine = eleOrderLines
       .getElementsByTagName("OrderLine");
    Element eleOrderLine = null;
       Element eleOrderLineExtn = null;
       for (int i = 0; i < nlOrderLine.getLength(); i++) {
        eleOrderLine = (Element) nlOrderLine.item(i);
        eleOrderLineExtn = XMLUtil.getChildElement(eleOrderLine, "Extn");
        eleOrderLineExtn.setAttribute("ExtnLineType", inXml.getDocumentElement().getAttribute("SearchCriteria2"));
       }
     }
     if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("stampBOPISShipNodeAndLineType Output :::"
       + XMLUtil.getXMLString(inXml));
     }
     LOGGER.debug("inside method stampBOPISShipNodeAndLineType End:::");
     return inXml;
    }
  
        /*
    * Returns true if DFS enabled false otherwise based on common code
    * provided from input.
    */
      private boolean checkDFSEnabled(YFSEnvironment env, String strCodeType,
                                    String strCodeValue) {
                    // DFS is enabled only if the common code exists and its short description is 'Y'
                LOGGER.debug("Inside method checkDFSEnabled:::");
               Document commonCodeOutDoc = null;
               Element eleCommonCodeIn = null;
                       // Builds the common code filter from the given code type and value under
                       // the DEFAULT organization.
                       Document commoncodeInDoc = XMLUtil.createDocument("CommonCode");
                        eleCommonCodeIn = commoncodeInDoc.getDocumentElement();
                        eleCommonCodeIn.setAttribute("CodeType", strCodeType);
                        eleCommonCodeIn.setAttribute("CodeValue", strCodeValue);
                        eleCommonCodeIn.setAttribute("OrganizationCode", "DEFAULT");
                        if (LOGGER.isDebugEnabled()) {
                                    LOGGER.debug("getCommonCode input for DFS Enabled check: "
                                                    + XMLUtil.getXMLString(commoncodeInDoc));
                        }
                        commonCodeOutDoc = CommonUtil.invokeAPI(env, "getCommonCodeList", commoncodeInDoc);
                        if (LOGGER.isDebugEnabled()) {
                                    LOGGER.debug("getCommonCode output for DFS Enabled check: "
                                                    + XMLUtil.getXMLString(commonCodeOutDoc));
                        }
            if (!YFCObject.isVoid(commonCodeOutDoc)) {
                // Only the first CommonCode child is inspected; DFS counts as enabled when its
                // CodeShortDescription is Y, case-insensitively, and an empty list means disabled.
                Element eleCommonCode = XMLUtil.getChildElement(commonCodeOutDoc.getDocumentElement(), "CommonCode");
                if (!YFCObject.isVoid(eleCommonCode) && ("Y".equalsIgnoreCase(eleCommonCode.getAttribute("CodeShortDescription")))) {
                              if (LOGGER.isDebugEnabled()) {
                                 LOGGER.debug("Inside method checkDFSEnabled return true:::");
                          } 
                          return true;
                } else {
                           return false;
                }
            }else {
                       if (LOGGER.isDebugEnabled()) {
                                  LOGGER.debug("Inside method checkDFSEnabled return false:::");
                       }
                        return false;
            }
        }

      /**
       * Adds line holds to BOPIS orders: STH lines get YCD_VERIFY_ADDRS_OL, and other lines
       * without ExtnESStoreId get MISSING_STR_INFO_OL, both with Status 1100. Each hold goes into
       * a new OrderHoldTypes child of the line, every line must have an Extn, and the document is
       * changed in place and also returned.
       */
      private YFCDocument applyHoldsAtLineLevel(YFCDocument inDoc){

        YFCElement inputDoc = inDoc.getDocumentElement();
        String sOrderType = inputDoc.getAttribute("OrderType");
        YFCElement orderLinesEle = inputDoc.getChildElement("OrderLines");
        YFCNodeList<YFCElement> orderLineList = orderLinesEle.getElementsByTagName("OrderLine");
        YFCElement orderLineEle;
        
        if (!YFCCommon.isVoid(orderLineList)){
          for (int i = 0; i < orderLineList.getLength(); i++) {
          orderLineEle = (YFCElement) orderLineList.item(i);
          YFCElement orderLineExtnEle = orderLineEle.getChildElement("Extn");
           String sLineType = orderLineExtnEle.getAttribute("ExtnLineType");
           String sStoreId = orderLineExtnEle.getAttribute("ExtnESStoreId");
           
          YFCElement orderHoldTypes;
          YFCElement orderHoldType;
          
            if (!YFCCommon.isVoid(sOrderType) && sOrderType.equalsIgnoreCase("BOPIS")){
           if ((sLineType != null) && sLineType.equalsIgnoreCase("STH")){
               orderHoldTypes = orderLineEle.createChild("OrderHoldTypes");
               orderHoldType = orderHoldTypes.createChild("OrderHoldType");
               orderHoldType.setAttribute("HoldType", "YCD_VERIFY_ADDRS_OL");
               orderHoldType.setAttribute("Status", "1100");
           }
           else if (YFCObject.isVoid(sStoreId)){
               orderHoldTypes = orderLineEle.createChild("OrderHoldTypes");
               orderHoldType = orderHoldTypes.createChild("OrderHoldType");
               orderHoldType.setAttribute("HoldType", "MISSING_STR_INFO_OL");
               orderHoldType.setAttribute("Status", "1100");
           }
         }

          }
          return inDoc;
        }
        else{
          return inDoc;
        }

      }

      /*** this method is used to get the BOPIS order no. ***/
      public String getBOPISOrderNo(YFSEnvironment env, Document inDoc, String sStoreID){
          String alCommonCode = null;
       
          if(!YFCCommon.isVoid(inDoc)){
            LOGGER.debug("getBOPISOrderNo input:" + XMLUtil.getXMLString(inDoc));
                 try {
                   
                  // Every piece is computed before assembly, so a failure in any one of them lands
                  // in the catch below.
                  String strDate = getDate(env, inDoc);
                  String entCode = getEnterprise(env, inDoc);
                  String transactionNo = getTransactionNo(env, inDoc);
                  alCommonCode = getRegisterCounterNo(env, entCode);
                  // The common code string is split by position, assuming a four-character store
                  // part, then two each for register and counter. For example, 12340107 with store
                  // S9, yyMM text D and transaction 555 gives S9, D, 01, 555 and 07 joined; a
                  // shorter string throws.
                  alCommonCode = sStoreID + strDate + alCommonCode.substring(4,6) + transactionNo + alCommonCode.substring(6,8);
                  LOGGER.debug("alCommonCode No is :" + alCommonCode);
              } catch (Exception e) {
                // Any failure, including a short common code string or an OrderNo without digits,
                // is rethrown as a YFSException for the user exit; a null document returns null.
                throw new YFSException(
                    e.getMessage(),
                    "Create Sales Order UE Failed",
                    "User Exit Failed While Generating BOPIS ES Order No");
              }
          }
          return alCommonCode;
      }
      
      // copies the unit price of every order line into its retail price
      private Document updateRetailPrice(Document inDoc) {
    
          // Tag search covers the whole document, so every OrderLine is handled and each must
          // contain LinePriceInfo.
          NodeList ndlOrderLine = inDoc.getElementsByTagName("OrderLine");
          int iOrderLineLen = ndlOrderLine.getLength();
          Element eleOrderLine = null;
          Element eleLinePriceInfo = null;
          for (int i = 0; i < iOrderLineLen; i++) {
              eleOrderLine = (Element) ndlOrderLine.item(i);
              eleLinePriceInfo = (Element) XMLUtil.getChildElement(eleOrderLine,
                      "LinePriceInfo");
              // For example, a UnitPrice of 19.99 becomes RetailPrice 19.99; an absent UnitPrice
              // yields an empty RetailPrice.
              eleLinePriceInfo.setAttribute("RetailPrice",
                      eleLinePriceInfo.getAttribute("UnitPrice"));
    
          }
    
          return inDoc;
      }
    
      /*
       * Adds a note for every header-level and line-level award, holding its
       * promotion and award IDs.
       */
      public Document updateNotes(Document inDoc) {
    
          // Produces notes for awards at order level and per line; the returned document is the
          // one wrapped here.
          YFCDocument inputCreateOrder = YFCDocument.getDocumentFor(inDoc);
          LOGGER.debug("updateNotes-->INPUT:::::"
                  + XMLUtil.getXMLString(inputCreateOrder.getDocument()));
          YFCNodeList<YFCElement> orderLines = inputCreateOrder
                  .getElementsByTagName("OrderLine");
          YFCElement docEle = inputCreateOrder.getDocumentElement();
          // The header Notes element is created whether or not the order has awards.
          YFCElement notesHeaderEle = docEle.createChild("Notes");
          YFCNodeList<YFCElement> OLSOAwardNL;
          YFCElement noteHeaderEle;
          YFCElement noteLineEle;
          YFCElement notesLineEle;
          ArrayList<String> promoHeaderId = new ArrayList<String>();
          ArrayList<String> awardHeaderId = new ArrayList<String>();
    
          YFCElement awardsElement = docEle.getChildElement("Awards");
          if (awardsElement != null) {
              for (YFCElement awardsHeaderSO : awardsElement
                      .getElementsByTagName("Award")) {
    
                  // PromotionId and AwardId are collected into two lists and paired by index in
                  // the loop below, which runs once per collected PromotionId.
                  if (awardsHeaderSO.getAttribute("PromotionId") != null) {
                      promoHeaderId.add(awardsHeaderSO.getAttribute("PromotionId"));
                  }
                  if (awardsHeaderSO.getAttribute("AwardId") != null) {
                      awardHeaderId.add(awardsHeaderSO.getAttribute("AwardId"));
                  }
              }
    
              for (int index = 0; index < promoHeaderId.size(); index++) {
                  noteHeaderEle = notesHeaderEle.createChild("Note");
	            	  noteHeaderEle.setAttribute("Priority", "1");
	            	  noteHeaderEle.setAttribute("ReasonCode", "Initial Promotion / Discount");
	            	  // For example, promotion P1 with award A1 gives the note text HeaderLevel;
	            	  // PromotionID: P1; AwardID: A1.
	            	  noteHeaderEle.setAttribute(
	              				"NoteText",
	              				"HeaderLevel; PromotionID: " + promoHeaderId.get(index) + "; " +"AwardID: "
	              						+ awardHeaderId.get(index));
	              notesHeaderEle.appendChild(noteHeaderEle);
              }

              docEle.appendChild(notesHeaderEle);
          }
    
          for (YFCElement orderLineSO : orderLines) {
              // Every line gets a Notes child, even a line without awards.
              notesLineEle = orderLineSO.createChild("Notes");
              ArrayList<String> promoId = new ArrayList<String>();
              ArrayList<String> awardId = new ArrayList<String>();
              // Tag search also picks up Award elements nested anywhere under the line.
              OLSOAwardNL = orderLineSO.getElementsByTagName("Award");
              if (OLSOAwardNL != null) {
                  for (YFCElement awardsSO : OLSOAwardNL) {
                      if (awardsSO.getAttribute("PromotionId") != null) {
                          promoId.add(awardsSO.getAttribute("PromotionId"));
                      }
                      if (awardsSO.getAttribute("AwardId") != null) {
                          awardId.add(awardsSO.getAttribute("AwardId"));
                      }
                 }
    
                  for (int index = 0; index < promoId.size(); index++) {
                  noteLineEle = notesLineEle.createChild("Note");
                  noteLineEle.setAttribute("Priority", "1");
                  noteLineEle.setAttribute("ReasonCode", "Initial Promotion / Discount");
               // For example, P2, A2 and item I9 give PromotionID: P2 ;AwardID: A2 ;ItemID: I9;
               // the line must have an Item child.
               noteLineEle.setAttribute(
              							"NoteText",
              							"PromotionID: " +promoId.get(index)+ " ;"+"AwardID: "+awardId
              							.get(index)+" ;"+ "ItemID: "+ orderLineSO.getChildElement("Item").getAttribute("ItemID"));
                      notesLineEle.appendChild(noteLineEle);
                  }
                  orderLineSO.appendChild(notesLineEle);
              }
          }
          return inputCreateOrder.getDocument();
      }
      
      /*** *this method is used to get the BOSS order no. ***/
      public String getBOSSOrderNo(YFSEnvironment env, Document inDoc)
              throws YFSUserExitException {
          String alCommonCode = null;
          if(!YFCCommon.isVoid(inDoc)){
            LOGGER.debug("getBOSSOrderNo input:" + XMLUtil.getXMLString(inDoc));
                
              try {
                  String strDate = getDate(env, inDoc);
                  String entCode = getEnterprise(env, inDoc);
                  String transactionNo = getTransactionNo(env, inDoc);
                  alCommonCode = getRegisterCounterNo(env, entCode);
                  // With the same common code string 12340107, the number is 1234, the yyMM text,
                  // 01, the transaction digits and 07 joined, so the BOSS form starts with the
                  // store part where the BOPIS form starts with the store ID.
                  alCommonCode = alCommonCode.substring(0, 4)+ strDate + alCommonCode.substring(4,6) + transactionNo + alCommonCode.substring(6,8);
                  LOGGER.debug("alCommonCode No is :" + alCommonCode);
              } catch (Exception e) {
                  throw new YFSException(e.getMessage(),
                          "Create Sales Order UE Failed", "User Exit Failed While Generating ES Order No");
              }
          }
          return alCommonCode;
      }
      
      /**
       * Reads EnterpriseCode from the first Order element in document order, or returns null when
       * there is none.
       */
      private String getEnterprise(YFSEnvironment env, Document inDoc) {
        String entCode = null;
        Element eleOrg =
                (Element) inDoc.getElementsByTagName("Order").item(0);
        if (!YFCCommon.isVoid(eleOrg)) {
         entCode = eleOrg.getAttribute("EnterpriseCode");
        }
        return entCode;
    }
      
    /**
     * Formats the current time in the JVM default time zone as four characters: two-digit year
     * then two-digit month; the substring keeps all four.
     */
    private String getDate(YFSEnvironment env, Document inDoc) {
      String strDate = null;
      DateFormat dateFormat = new SimpleDateFormat("yyMM");
      Date date = new Date();
      strDate = dateFormat.format(date);
      strDate=strDate.substring(0, 4);  
      LOGGER.debug("Current Date in YYMM format is:" + strDate);
      return strDate;
    }
    
   // Get the store id of the first BOPIS order line
    private String getStoreId(YFSEnvironment env, Document inDoc) {
      String sEsStoreId = null;
      String sLineType = null;
      YFCElement inputXMLEleForStore = YFCDocument.getDocumentFor(inDoc).getDocumentElement();

      YFCElement orderLinesEle = inputXMLEleForStore.getChildElement("OrderLines");
      YFCNodeList<YFCElement> orderLineList = orderLinesEle.getElementsByTagName("OrderLine");
      if (!YFCCommon.isVoid(orderLinesEle)){
        // Returns ExtnESStoreId from the first line that has ExtnLineType BOPIS and an
        // ExtnESStoreId attribute, or null when no line qualifies; every line needs an Extn.
        for (int i = 0; i < orderLineList.getLength(); i++) {
          YFCElement orderLineEle = (YFCElement) orderLineList.item(i);
          YFCElement  orderLineExtnEle = orderLineEle.getChildElement("Extn");
          if(orderLineExtnEle.hasAttribute("ExtnLineType")){
           sLineType = orderLineExtnEle.getAttribute("ExtnLineType");
            if(orderLineExtnEle.hasAttribute("ExtnESStoreId")){
            if((sLineType != null) && sLineType.equalsIgnoreCase("BOPIS")){
             sEsStoreId = orderLineExtnEle.getAttribute("ExtnESStoreId");
             return sEsStoreId;
            }
         }
        }
       }
        return sEsStoreId;
    }
    return sEsStoreId;
    }


    /**
     * Strips the leading non-digit characters from the first Order element's trimmed OrderNo; for
     * example, AB00123 gives 00123. An OrderNo with no digit runs past its end and throws, which
     * the number builders turn into a YFSException.
     */
    private String getTransactionNo(YFSEnvironment env, Document inDoc) {
        String strTransactionNo = null;
          int i = 0;
          Element eleOrg =
            (Element) inDoc.getElementsByTagName("Order").item(0);
          if (!YFCCommon.isVoid(eleOrg)) {
            strTransactionNo = eleOrg.getAttribute("OrderNo");


          }

          // skip the non-numeric prefix of the order number
          for (; !Character.isDigit(strTransactionNo.trim().charAt(i)) ; i++){

          }
          strTransactionNo = strTransactionNo.trim().substring(i);

          LOGGER.debug("Transaction No suffix based on Order No is:" + strTransactionNo);

          return strTransactionNo;
    }
    
      /*** *this method is used to get the commom code ***/
      private Document prepareCommonCodeInDoc()
              throws ParserConfigurationException {
          Document commoncodeInDoc =
                  XMLUtil.createDocument("CommonCode");
          Element eleCommonCodeIn = commoncodeInDoc.getDocumentElement();
          // Only CodeType is set, so the lookup returns all codes of type GET_BOSS_ORDER_NO,
          // whatever their value.
          eleCommonCodeIn.setAttribute("CodeType", "GET_BOSS_ORDER_NO");
          return commoncodeInDoc;
      }
      
    /**
     * Joins store number, register number and counter from the GET_BOSS_ORDER_NO codes in that
     * order, regardless of list order. REGISTER_NO is matched case-sensitively, while STORE_NO and
     * COUNTER_NO are not. The store value loses its first character, so S1234, 01 and 07 give
     * 12340107. When a code repeats, the last one read wins.
     */
    private String getRegisterCounterNo(YFSEnvironment env, String entCode)
        throws Exception {
      String strRegisterNo = null;
      String strStoreNo = null;
      Document commoncodeInDoc = null;
      String strCounter = null;
      commoncodeInDoc = prepareCommonCodeInDoc();
     
      if (!YFCCommon.isVoid(commoncodeInDoc)) {
          Document commonCodeOutDoc = CommonUtil.invokeAPI(env, "getCommonCodeList", commoncodeInDoc);
          if (!YFCCommon.isVoid(commonCodeOutDoc)) {
              Element eleCommonCodeOut = commonCodeOutDoc.getDocumentElement();
              Iterator<Element> itrCommonCode =
                              XMLUtil.getChildren(eleCommonCodeOut);
              while (itrCommonCode.hasNext()) {
                  Element eleCommonCode = itrCommonCode.next();
                  String strCodeValue =
                                  eleCommonCode.getAttribute("CodeValue");
                  String strCodeShortDescription = eleCommonCode
                                  .getAttribute("CodeShortDescription");
                  if ("REGISTER_NO".equals(strCodeValue)) {
                      strRegisterNo = strCodeShortDescription;
                  } else if ("STORE_NO".equalsIgnoreCase(strCodeValue)) {
                    //Removing the leading letter of the storenumber
                    strStoreNo = strCodeShortDescription.substring(1);
                  }else if ("COUNTER_NO".equalsIgnoreCase(strCodeValue)) {
                      strCounter = strCodeShortDescription;
                  }
              }
          }
      }
           
      String alCommonCode = strStoreNo + strRegisterNo + strCounter;
      LOGGER.debug( "StoreNo + RegisterNo + CounterNo is: "+alCommonCode);
      return alCommonCode;
  }
    
    /*
     * This method makes query for ExtnESOrderID and checks for
     * duplicates
     */
    private boolean checkESOrdIdExistsOrNot (YFSEnvironment env,
                                        String strESOrdID){
      
        boolean bESOrdIdExists = false;
        String subStr_ESOrderID ="";
        String strListCount="";
        int listCount=0;
        
        // The ID is trimmed before querying, so surrounding spaces do not prevent a match.
        subStr_ESOrderID = strESOrdID.trim();

        LOGGER.debug(""+strESOrdID+"Length "+ strESOrdID.length()+"  "+subStr_ESOrderID);

        StringBuffer sb_Input = new StringBuffer();
        // The query looks for non-draft orders of a fixed document type, with ordering ignored and
        // at most 10 records; the output template returns only keys, numbers and the two Extn IDs.
        sb_Input.append("<Order DocumentType=\"0001\" DraftOrderFlag=\"N\" EnterpriseCode=\"\"  IgnoreOrdering=\"Y\" MaximumRecords=\"10\" > ");
        sb_Input.append("<Extn ExtnESOrderID=\"\" /> </Order>");
        
        StringBuffer sb_Output = new StringBuffer();
        sb_Output.append("<OrderList> <Order EnterpriseCode='' OrderHeaderKey='' OrderNo='' > ");
        sb_Output.append("<Extn ExtnESOrderID='' ExtnESStoreId='' /> ");
        sb_Output.append("</Order> </OrderList>");

        Document inDoc = XMLUtil.getDocument(sb_Input.toString());
        // the order id is set through the DOM so that it is escaped
        XMLUtil.getChildElement(inDoc.getDocumentElement(), "Extn").setAttribute("ExtnESOrderID", subStr_ESOrderID);
        Document outTemp = XMLUtil.getDocument(sb_Output.toString());

        if (LOGGER.isDebugEnabled()) {
               LOGGER.debug("TWCCBeforeCreateSalesOrderUE:: :getOrderList Input:\n"
                               + XMLUtil.getXMLString(inDoc));
        }
        Document outDoc = CommonUtil.invokeAPI(env, outTemp, "getOrderList", inDoc);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("TWCCBeforeCreateSalesOrderUE::getOHKFromESOrderID: getOrderList OutPut:\n"
                            + XMLUtil.getXMLString(outDoc));
        }
        
        Element OrderListEl = outDoc.getDocumentElement();
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("TWCCBeforeCreateSalesOrderUE::getOHKFromESOrderID:getOrderList "
                            + XMLUtil.getXMLString(outDoc));
        }
        // TotalOrderList gives the match count: any value above zero means a duplicate, while an
        // empty or missing count means none.
        strListCount = OrderListEl.getAttribute("TotalOrderList");
        
        LOGGER.debug("TWCCBeforeCreateSalesOrderUE::getOHKFromESOrderID: strListCount "
                                                                                  + strListCount);
        if(strListCount != null && strListCount.trim().length() > 0){
         listCount = Integer.parseInt(strListCount);
       
        if(listCount > 0){
          bESOrdIdExists = true;
        }
        else {
          bESOrdIdExists = false;
        }}else{
          bESOrdIdExists = false;
        }
        return bESOrdIdExists;

  }

       public void normalizeShiptoAddress(Document inDoc) {

              LOGGER.debug("Inside normalizeShiptoAddress method");

              Element root = inDoc.getDocumentElement();
              //get all the elements for PersonInfoShipTo in this Order
              NodeList personInfoShipToList = root.getElementsByTagName("PersonInfoShipTo");

              if (personInfoShipToList != null && personInfoShipToList.getLength() > 0) {
                            //get the first element 
                            Element personInfoShipTo = (Element)personInfoShipToList.item(0);
                            //get the AddressLine1 for this element
                            String addressLine1 = personInfoShipTo.getAttribute("AddressLine1");

                            if (addressLine1 != null && !addressLine1.equals("") && addressLine1.length() >= 70) {

                                LOGGER.debug("Setting addressLine1 to inDoc");

                                //get the substring from index 0 to 69 to set the AddressLine1
                                personInfoShipTo.setAttribute("AddressLine1", addressLine1.substring(0,70));
                                //get the existing AddressLine2 for this element
                                String addressLine2 = personInfoShipTo.getAttribute("AddressLine2");
                                LOGGER.debug("addressLine2 before trimming is " + addressLine2);
                                if(addressLine2!= null){
                                  //get the remaining part of addressLine1 and put it in front of addressLine2
                                  String addressLineExcess = addressLine1.substring(70);
                                  LOGGER.debug("addressLineExcess is " + addressLineExcess);
                                  //joining addressLine1 part 2 and addressLine2 with a space
                                  StringBuffer buffer = new StringBuffer();
                                  buffer = buffer.append(addressLineExcess).append(" ").append(addressLine2);
                                  addressLine2=buffer.toString();
                                  LOGGER.debug("addressLine2 after append is " + addressLine2);
                                  //ensure only 70 chars are stored in addressline2 
                                  if(addressLine2.length()>70){
                                    addressLine2 = addressLine2.substring(0,70);
                                    LOGGER.debug("addressLine2 after trimming is " + addressLine2);
                                  }
                                  personInfoShipTo.setAttribute("AddressLine2",addressLine2);
                                
                                } else{
                                  //since there is no value from before set AddressLine2 to the remainder of AddressLine1
                                  String addressLineExcess = addressLine1.substring(70);
                                  if(addressLineExcess.length()>70){
                                     personInfoShipTo.setAttribute("AddressLine2", addressLineExcess.substring(0,70));
                                  } else {
                                   personInfoShipTo.setAttribute("AddressLine2", addressLineExcess);
                                  }
                                }
                             }
               } 
               LOGGER.debug("Returning from normalizeShiptoAddress method");

       }


       /**
        * Checks the first PersonInfoShipTo for an empty AddressLine1, FirstName, LastName, City,
        * State or ZipCode. An empty AddressLine1 is also filled with ADDRESS_UNKNOWN. The first
        * missing field adds a CustomerReviewHold, and isAnyAttributeMissing stops later ones from
        * adding more. One note then lists every missing field, one per line. With no
        * PersonInfoShipTo, nothing changes.
        */
       public void validateShipToAddress(Document inDoc) {

              LOGGER.debug("Inside validateShipToAddress method");

              // Set customer hold, if any of AddressLine1, FirstName, LastName, City, State, Zip is missing
              boolean isAnyAttributeMissing = false;
              Element root = inDoc.getDocumentElement();
              //get all the elements for PersonInfoShipTo in this Order
              NodeList personInfoShipToList = root.getElementsByTagName("PersonInfoShipTo");

              if (personInfoShipToList != null && personInfoShipToList.getLength() > 0) {
            	  //get the first element 
            	  Element personInfoShipTo = (Element)personInfoShipToList.item(0);
            	  //get the addressfields for this element
            	  String addressLine1   = personInfoShipTo.getAttribute("AddressLine1");
            	  String firstName  	= personInfoShipTo.getAttribute("FirstName");
            	  String lastName   	= personInfoShipTo.getAttribute("LastName");
            	  String city       	= personInfoShipTo.getAttribute("City");
            	  String state      	= personInfoShipTo.getAttribute("State");
            	  String zipcode    	= personInfoShipTo.getAttribute("ZipCode");

            	  //Default value for OrderNotes attribute in Order input XML
            	  StringBuffer orderNotesBuffer=new StringBuffer();
            	  String initialNotes="Following attributes are missing in this order: ";
            	  orderNotesBuffer.append(initialNotes);
            	  
            	  //AddressLine1
            	  if (addressLine1 == null || addressLine1.equals("")) {
            		  LOGGER.debug("Order/PersonInfoShipTo/@AddressLine1 is NULL");  
            		  //Set default value for AddressLine1 attribute in Order input XML
            		  personInfoShipTo.setAttribute("AddressLine1", "ADDRESS_UNKNOWN");
            		  orderNotesBuffer.append("\n - AddressLine1");
            		  if(!isAnyAttributeMissing){
            			  setCustomerReviewHold(inDoc);
            			  isAnyAttributeMissing=true;
            		  }
            	  } 
            	  //FirstName
            	  if(firstName  == null || firstName.equals("")) {
            		  LOGGER.debug("Order/PersonInfoShipTo/@FirstName is NULL");
            		  orderNotesBuffer.append("\n - FirstName");
            		  if(!isAnyAttributeMissing){
            			  setCustomerReviewHold(inDoc);
            			  isAnyAttributeMissing=true;
            		  }
            	  }
            	  //LastName
            	  if(lastName  == null || lastName.equals("")) {
            		  LOGGER.debug("Order/PersonInfoShipTo/@LastName is NULL");
            		  orderNotesBuffer.append("\n - LastName");
            		  if(!isAnyAttributeMissing){
            			  setCustomerReviewHold(inDoc);
            			  isAnyAttributeMissing=true;
            		  }
            	  }
            	  //City
            	  if(city  == null || city.equals("")) {
            		  LOGGER.debug("Order/PersonInfoShipTo/@City is NULL");
            		  orderNotesBuffer.append("\n - City");
            		  if(!isAnyAttributeMissing){
            			  setCustomerReviewHold(inDoc);
            			  isAnyAttributeMissing=true;
            		  }
            	  }
            	  //State
            	  if(state  == null || state.equals("")) {
            		  LOGGER.debug("Order/PersonInfoShipTo/@State is NULL");
            		  orderNotesBuffer.append("\n - State");
            		  if(!isAnyAttributeMissing){
            			  setCustomerReviewHold(inDoc);
            			  isAnyAttributeMissing=true;
            		  }
            	  }
            	  //ZipCode
            	  if(zipcode  == null || zipcode.equals("")) {
            		  LOGGER.debug("Order/PersonInfoShipTo/@ZipCode is NULL");
            		  orderNotesBuffer.append("\n - ZipCode");
            		  if(!isAnyAttributeMissing){
            			  setCustomerReviewHold(inDoc);
            			  isAnyAttributeMissing=true;
            		  }
            	  }
            	  if(isAnyAttributeMissing){
            		  setOrderNoteForMissingShipTo(inDoc,orderNotesBuffer);
            	  }

               } 

       }

       // Method to create Order Hold Type For Customer Review Hold, if any of the shipping address attributes is missing.
       private void setCustomerReviewHold(Document inDoc) {

              LOGGER.debug("Inside setCustomerReviewHold method");

              Element root = inDoc.getDocumentElement();
              // The hold is appended to the first OrderHoldTypes in document order, which may
              // belong to a line; only when none exists is a new one created under the root.
              Element orderHoldTypesList = (Element)root.getElementsByTagName("OrderHoldTypes").item(0);
              if (orderHoldTypesList != null) {
            	  LOGGER.debug("Creating OrderHoldType Element with HoldType = CustomerReviewHold");
            	  Element orderHoldType = inDoc.createElement("OrderHoldType");
            	  orderHoldTypesList.appendChild(orderHoldType);
            	  orderHoldType.setAttribute("ReasonText","Missing ShipToAddress attributes.");
            	  orderHoldType.setAttribute("HoldType", "CustomerReviewHold");
              } else {

            	  LOGGER.debug("Creating OrderHoldTypes Element with HoldType = CustomerReviewHold");
            	  Element orderHoldTypes = inDoc.createElement("OrderHoldTypes"); 
            	  root.appendChild(orderHoldTypes);
            	  Element orderHoldType = inDoc.createElement("OrderHoldType");
            	  orderHoldTypes.appendChild(orderHoldType);

            	  orderHoldType.setAttribute("ReasonText","Missing ShipToAddress attributes.");
            	  orderHoldType.setAttribute("HoldType", "CustomerReviewHold");

              }
       }

       // Method to add a note listing the missing ship-to attributes to the Order input XML
       public void setOrderNoteForMissingShipTo(Document inDoc,StringBuffer orderNotesBuffer) {
              LOGGER.debug("Inside setOrderNoteForMissingShipTo method");
              // The order-level Notes is located by the /Order/Notes path and created under the
              // root when absent; one note holding the whole buffer text is added.
              Element notesElement=(Element)FenlatiaXpathUtil.getNode(inDoc,"/Order/Notes");
              if(notesElement!=null){
            	  Element note=inDoc.createElement("Note");
            	  notesElement.appendChild(note);
            	  note.setAttribute("NoteText", orderNotesBuffer.toString());
              } else{
            	  Element root = inDoc.getDocumentElement();
            	  Element notes=inDoc.createElement("Notes");
            	  root.appendChild(notes);
            	  Element note=inDoc.createElement("Note");
            	  notes.appendChild(note);
            	  note.setAttribute("NoteText", orderNotesBuffer.toString());
              }
       }
       
       /**
        * An OrderNo starting with an uppercase B marks a BOSS order, whose first Extn in document
        * order must carry a non-empty ExtnESStoreId; otherwise a MISSING_STORE_INFO hold is added.
        * When OrderNo is missing or starts with any other character, the document is unchanged.
        */
       public void checkStoreIdForBOSSOrder(Document inDoc) {

              LOGGER.debug("Inside checkStoreIdForBOSSOrder method");

              Element root = inDoc.getDocumentElement();
              String OrderNo = root.getAttribute("OrderNo");
              
              if (OrderNo != null && !OrderNo.isEmpty()) {
                     LOGGER.debug("Order Number found. Order Number is: " +OrderNo);
                     char firstCharOfOrderNo = OrderNo.charAt(0);
                     
                     if (firstCharOfOrderNo == 'B') {
                            LOGGER.debug("Order is identified as BOSS Order as Order Number starts with: " +firstCharOfOrderNo);
                            NodeList extnList = root.getElementsByTagName("Extn");
                            if (extnList != null && extnList.getLength() > 0) {
                                   Element extn = (Element)extnList.item(0);
                                   String extnESStoreId = extn.getAttribute("ExtnESStoreId");
                                   
                                   if (extnESStoreId != null && !extnESStoreId.isEmpty()) {
                                          LOGGER.debug("ExtnESStoreId is: " +extnESStoreId);             
                                          return;
                                   } else {
                                          LOGGER.debug("ExtnESStoreId is NOT found");
                                          setMissingStoreInfoHold(inDoc);
                                   }
                            } else {
                                    LOGGER.debug("Extn attribute is missing in Order XML");
                                    setMissingStoreInfoHold(inDoc);
                            }
                     }               
              } else {
                     LOGGER.debug("Order Number is missing in Order XML");
              }
              
              LOGGER.debug("checkStoreIdForBOSSOrder executed. Output XML is: " +XMLUtil.getXMLString(inDoc));
       }

       
       //Method to create Order Hold Type for Missing Store Info Hold, if StoreId attribute is missing of BOSS Order.
       private void setMissingStoreInfoHold(Document inDoc) {

              LOGGER.debug("Inside setMissingStoreInfoHold method");

              Element root = inDoc.getDocumentElement();
              // As with the customer review hold, the first OrderHoldTypes in document order
              // receives the hold, and a new one is created under the root only when none exists.
              Element orderHoldTypesList = (Element)root.getElementsByTagName("OrderHoldTypes").item(0);
              if (orderHoldTypesList != null) {
                     LOGGER.debug("Creating OrderHoldType Element with HoldType = setMissingStoreInfoHold");
                     Element orderHoldType = inDoc.createElement("OrderHoldType");
                     orderHoldTypesList.appendChild(orderHoldType);
                     orderHoldType.setAttribute("ReasonText","Missing Store Id attribute");
                     orderHoldType.setAttribute("HoldType", "MISSING_STORE_INFO");
              } else {
                     LOGGER.debug("Creating OrderHoldTypes Element with HoldType = setMissingStoreInfoHold");
                     Element orderHoldTypes = inDoc.createElement("OrderHoldTypes"); 
                     root.appendChild(orderHoldTypes);
                     Element orderHoldType = inDoc.createElement("OrderHoldType");
                     orderHoldTypes.appendChild(orderHoldType);                              
                     orderHoldType.setAttribute("ReasonText","Missing Store Id attribute");
                     orderHoldType.setAttribute("HoldType", "MISSING_STORE_INFO");
              }
       }

}
