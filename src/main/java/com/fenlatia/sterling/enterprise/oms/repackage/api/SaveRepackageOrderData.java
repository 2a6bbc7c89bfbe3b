/*
 * Saves repackage parameters for an order, at header level or for one line's repackage set. Each
 * path reads the current order through RepackageOrderHelper, compares it with the input on a
 * RepackageOrderData, and hands any changes back to the helper. Both entry points overwrite the
 * same instance fields on every call. The header path processes one line per repackage set and
 * then calls a service with a work-order visibility update. Both entry points return the caller's
 * input document.
 */
package com.fenlatia.sterling.enterprise.oms.repackage.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public class SaveRepackageOrderData extends FenlatiaBaseCustomAPI {

    private static YFCLogCategory log = YFCLogCategory.instance(SaveRepackageOrderData.class);

    YFSEnvironment env;
    YFCElement inEle;
    YFCElement inEleExtn;
    YFCElement inEleLine;
    YFCElement orderDetailEle;
    YFCElement itemDetailsEle;
    /**
     * Holds the comparison for the current call and is replaced at the start of each entry point.
     */
    RepackageOrderData rpd;

    public Document saveRepackageOrder(YFSEnvironment env, Document inxml) throws Exception {
        log.beginTimer("In SaveRepackageOrderData.saveRepackageOrder");

        YFCDocument inDoc = YFCDocument.getDocumentFor(inxml);
        this.env = env;

        // Common elements
        inEle = inDoc.getDocumentElement();
        // Takes the first Extn anywhere below the root, in document order.
        inEleExtn = (YFCElement)inEle.getElementsByTagName("Extn").item(0);
        inEleLine = (YFCElement)inEle.getElementsByTagName("OrderLine").item(0);

        rpd = new RepackageOrderData();
        rpd.populateUIValuesFromInputOrderLevel(inEle);

        // rpd.ohk is read here, so the input must be parsed into rpd before the order is fetched.
        orderDetailEle = RepackageOrderHelper.getOrderDetails(env, rpd.ohk);
        rpd.populateExistingValuesFromOrder(env, orderDetailEle);
        rpd.checkforOrderLevelChanges();

        // If nothing changed at header level, it returns early, skipping the lines and the
        // visibility update.
        if(!rpd.hasAnyParameterChanged()){
            log.debug("No parameter has changed at the order header level. Not processing lines.");
            log.debug("Returning: "+inDoc);
            return inxml;
        }

        if(rpd.hasReqShipDateChanged){
            RepackageOrderHelper.stampExtnSchedulingDate(env, inEle, rpd);
        }

        String processingCurrentSet = "";
        YFCNodeList<YFCElement> orderLines = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", orderDetailEle);

        // Only the first line of each repackage set is processed
        for (YFCElement orderLine : orderLines) {

            YFCElement orderLineExtn = orderLine.getChildElement("Extn");
            String lineSetNo = orderLineExtn.getAttribute("ExtnRpkSetNo");
            // Lines without ExtnRpkSetNo are never processed.
            if(lineSetNo == null || lineSetNo.equals(processingCurrentSet)) {
                log.debug("Skipping line as it has the same Set No#: "+lineSetNo);
                continue;
            }
            processingCurrentSet = lineSetNo;

            log.debug("Processing Line: "+orderLine);
            // The shared rpd is compared against this line. Updates for the set number happen only
            // if rpd then reports a change.
            rpd.populateAndCompareValuesFromLine(orderLine);
            if(rpd.hasAnyParameterChanged())
                RepackageOrderHelper.updateAttributesForLines(orderDetailEle, inEle, rpd, lineSetNo);
            else
                log.debug("No parameters have changed. Returning input xml.");


        }

        log.debug("Final XML: "+inEle);
        log.endTimer("Ending SaveRepackageOrderData.saveRepackageOrder");

        // Runs after any header-level change, even if no line triggered an update. String.valueOf
        // turns a missing value into the text "null".
        String orderNo = orderDetailEle.getAttribute("OrderNo");
        String entCode = inEle.getAttribute("EnterpriseCode");
        YFCDocument createWoVisiTemp = YFCDocument.createDocument("EXTNWorkOrderVisiblity");
        YFCElement woVisiEle = createWoVisiTemp.getDocumentElement();
        woVisiEle.setAttribute("Action", "UPDATE");
        woVisiEle.setAttribute("OrderNo", String.valueOf(orderNo));
        woVisiEle.setAttribute("EnterpriseCode", String.valueOf(entCode));
        woVisiEle.setAttribute("ProcessedFlag", "N");
        woVisiEle.setAttribute("ReasonCode", "WO UPDATE");
        Document createWoVisiTempDoc = createWoVisiTemp.getDocument();
        CommonUtil.invokeService(env, "FenlatiaCreateWOVisiblityRecord", createWoVisiTempDoc);

        return inxml;
    }

    /**
     * Line-level path: only the first input OrderLine chooses the set number and the stored line
     * to compare against.
     */
    public Document modifySetParameters(YFSEnvironment env, Document inxml) throws Exception {
        log.beginTimer("In SaveRepackageOrderData.modifySetParameters");
        YFCDocument inDoc = YFCDocument.getDocumentFor(inxml);
        log.debug("In SaveRepackageOrderData.modifySetParameters: "+inDoc);
        this.env = env;

        // Common elements
        inEle = inDoc.getDocumentElement();
        inEleExtn = (YFCElement)inEle.getElementsByTagName("Extn").item(0);
        inEleLine = YXPath.getYFCElement("/Order/OrderLines/OrderLine", inEle);
        YFCElement inEleLineExtn = inEleLine.getChildElement("Extn");
        String lineSetNo = inEleLineExtn.getAttribute("ExtnRpkSetNo");
        String primeLineNo = inEleLine.getAttribute("PrimeLineNo");

        log.debug("Processing lineSetNo: "+lineSetNo +", PL#: "+primeLineNo);

        rpd = new RepackageOrderData();
        rpd.populateUIValuesFromInputLineLevel(inEle);

        orderDetailEle = RepackageOrderHelper.getOrderDetails(env, rpd.ohk);
        // The XPath is built from the input PrimeLineNo, so the stored line is found only if its
        // PrimeLineNo matches that text exactly.
        YFCElement orderLineEle = YXPath.getYFCElement("/Order/OrderLines/OrderLine[@PrimeLineNo='"+primeLineNo + "']", orderDetailEle);
        log.debug("Got Line to read existing values from: "+orderLineEle);

        rpd.populateExistingValuesFromOrder(env, orderDetailEle);
        // Unlike the header path, this line call both populates and resets values before the
        // change check.
        rpd.populateAndResetExistingValuesFromLine(orderLineEle);

        if(rpd.hasAnyParameterChanged())
            RepackageOrderHelper.updateAttributesForLines(orderDetailEle, inEle, rpd, lineSetNo);
        else
            log.debug("No parameters have changed. Returning input xml.");
        log.debug("Final XML: "+inEle);
        log.endTimer("Ending SaveRepackageOrderData.saveRepackageOrder");
        return inxml;
    }


}
