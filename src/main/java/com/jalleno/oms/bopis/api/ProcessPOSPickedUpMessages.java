/*
 * Marks a store's buy-online-pickup-in-store (BOPIS) order lines as picked up when a POS message
 * arrives. The message's Extn/@ExtnESOrderID is used to fetch the order lines through
 * getOrderLineList. Each BOPIS line whose PrimeLineNo matches a line in the POS message must be in
 * status 3700.1; otherwise a YFSException is thrown. For matching lines, a changeOrderStatus input
 * is built from the POS header and its lines. Each of its lines is then tied to the release found
 * in status 3700.1 and submitted once. The input document is returned unchanged.
 */
package com.jalleno.oms.bopis.api;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;

public class ProcessPOSPickedUpMessages {

  private static final YFCLogCategory LOG = YFCLogCategory.instance(ProcessPOSPickedUpMessages.class);

  public Document processCustomerPickedUp(YFSEnvironment env, Document inDoc) {
    if (LOG.isDebugEnabled())
      LOG.debug(new StringBuilder("Updates From POS System").append(XMLUtil.getXMLString(inDoc)).toString());

    // Holds the last non-void status-change document built in the line loop; it stays null when no
    // BOPIS line matches a POS line.
    YFCDocument changeReleaseInXML = null;

    YFCDocument inXML = YFCDocument.getDocumentFor(inDoc);
    YFCElement inXMLOrderStatusChangeEle = inXML.getDocumentElement();
    YFCElement inXMLExtnEle = inXMLOrderStatusChangeEle.getChildElement("Extn");
    // Stays empty if the XPath lookup below throws, in which case every outgoing line gets an
    // empty OrderReleaseKey.
    String strordRelKey = "";

    YFCDocument inDocGetOrderLineList = YFCDocument.createDocument("OrderLine");
    YFCElement getLineListOrderLineEle = inDocGetOrderLineList.getDocumentElement();
    YFCElement getOLExtnEle = getLineListOrderLineEle.createChild("Extn");
    getOLExtnEle.setAttribute("ExtnESOrderID", inXMLExtnEle.getAttribute("ExtnESOrderID"));

    // The named template shapes the output; later steps rely on it including Extn/@ExtnLineType,
    // PrimeLineNo, OrderStatuses and Order/@OrderNo.
    YFCDocument outDocGetOrderLineList = YFCDocument.getDocumentFor(
        CommonUtil.invokeAPI(env, "/global/template/getOrderLineListAPIForBOPISTemplate.xml", "getOrderLineList",
            inDocGetOrderLineList.getDocument()));
    YFCElement header = outDocGetOrderLineList.getDocumentElement();
    YFCElement outDocOrderLineEle = outDocGetOrderLineList.getDocumentElement().getChildElement("OrderLine");
    YFCElement outDocOrderEle = outDocOrderLineEle == null ? null : outDocOrderLineEle.getChildElement("Order");
    // Taken from the first returned OrderLine only, and empty when the list has no lines.
    String posOrderNo = outDocOrderEle == null ? "" : outDocOrderEle.getAttribute("OrderNo");

    try {

      // Searches all returned lines for an OrderStatus in status 3700.1 and takes its
      // OrderReleaseKey.
      strordRelKey = (YXPath.getAttribute(
          "/OrderLineList/OrderLine/OrderStatuses/OrderStatus[@Status='3700.1']/@OrderReleaseKey", header));
      LOG.info(new StringBuilder("strordRelKey ").append(strordRelKey).toString());

    } catch (Exception e) {
      // The failure is only logged, and processing continues with the empty key.
      LOG.info(new StringBuilder("processReadyForCustomerPU : Not Able to get Release No for Order ")
          .append(posOrderNo).toString());
    }

    if (!YFCCommon.isVoid(outDocGetOrderLineList)) {

      YFCElement orderLineListEle = outDocGetOrderLineList.getDocumentElement();

      YFCNodeList<YFCElement> orderLineEle = orderLineListEle.getElementsByTagName("OrderLine");

      int noOfOrderLine = orderLineEle.getLength();
      for (int i = 0; i < noOfOrderLine; i++) {
        YFCElement inOrderLineEle = orderLineEle.item(i);

        // Non-BOPIS lines are skipped without any status check.
        if (inOrderLineEle.getChildElement("Extn").getAttribute("ExtnLineType").equals("BOPIS")) {
          YFCDocument lineStatusChange = retrieveDataToCompare(env, inOrderLineEle, inXMLOrderStatusChangeEle, posOrderNo);
          // A void result keeps the earlier document. Every call builds its document from the same
          // POS element and posOrderNo, so which matching line wins does not change the content.
          changeReleaseInXML = YFCCommon.isVoid(lineStatusChange) ? changeReleaseInXML : lineStatusChange;
        }
      }

      if (!YFCCommon.isVoid(changeReleaseInXML)) {

        YFCElement localHeaderEle = changeReleaseInXML.getDocumentElement().getChildElement("OrderLines");

        YFCNodeList<YFCElement> orderLineNL = localHeaderEle.getElementsByTagName("OrderLine");
        int count = orderLineNL.getLength();

        // Lines are addressed by release key instead of the release number sent by POS
        for (int i = 0; i < count; i++) {

          orderLineNL.item(i).removeAttribute("ReleaseNo");
          orderLineNL.item(i).setAttribute("OrderReleaseKey", strordRelKey);
        }

        // changeOrderStatus is called at most once per message, and its output is not used.
        CommonUtil.invokeAPI(env, "changeOrderStatus", changeReleaseInXML.getDocument());
        return inDoc;
      }
      return inDoc;
    }

    return inDoc;
  }

  private YFCDocument retrieveDataToCompare(YFSEnvironment env, YFCElement inOrderLineEle,
      YFCElement inXMLorderStatusChangeEle, String posOrderNo) {
    YFCDocument inXMLChangeOrderStatus = null;

    YFCElement eleOrderLinesPOSXML = inXMLorderStatusChangeEle.getChildElement("OrderLines");

    String primeLineNo = inOrderLineEle.getAttribute("PrimeLineNo");
    YFCNodeList<YFCElement> eleOrderLinePOSXML = eleOrderLinesPOSXML.getElementsByTagName("OrderLine");
    // Pairs the OMS line with the POS line by PrimeLineNo.
    YFCElement matchingPOSline = getRespectivePOSLine(primeLineNo, eleOrderLinePOSXML);

    // With no matching POS line this returns null, so the status check below never runs and no
    // exception is raised for that OMS line.
    if (!YFCCommon.isVoid(matchingPOSline))
      inXMLChangeOrderStatus = checkToChangeOrderStatus(env, inOrderLineEle, inXMLorderStatusChangeEle, posOrderNo);
    return inXMLChangeOrderStatus;
  }

  private YFCDocument checkToChangeOrderStatus(YFSEnvironment env, YFCElement inOrderLineEle,
      YFCElement inXMLorderStatusChangeEle, String posOrderNo) {
    YFCDocument inXMLChangeOrderStatus = null;

    // Only the first OrderStatus of the line is examined.
    YFCElement eleOrderStatus = inOrderLineEle.getChildElement("OrderStatuses").getChildElement("OrderStatus");
    double orderStatus = Double.parseDouble(eleOrderStatus.getAttribute("Status"));

    // A Status of "3700.1" or "3700.10" parses to 3700.1 and passes. "3700" or "3700.2" throws,
    // which aborts the whole message before changeOrderStatus is called.
    if (orderStatus == 3700.1) {
      inXMLChangeOrderStatus = getInXMLForChangeOrderStatus(inXMLorderStatusChangeEle, posOrderNo);
    } else
      throw new YFSException("Exception occured while processing Picked Up->Order Line not in required status",
          "BOPIS_PICKED_UP_EXCEPTION10000011",
          "Exception occured while processing Picked Up->Order Line not in required status");
    return inXMLChangeOrderStatus;
  }

  /**
   * Copies EnterpriseCode, BaseDropStatus and TransactionId from the POS header and fixes the
   * document type and the dependency flag.
   */
  private YFCDocument getInXMLForChangeOrderStatus(YFCElement inXMLorderStatusChangeEle, String posOrderNo) {

    YFCDocument inXMLChangeOrderStatus = YFCDocument.createDocument("OrderStatusChange");
    YFCElement eleInXMLorderStatusChange = inXMLChangeOrderStatus.getDocumentElement();

    eleInXMLorderStatusChange.setAttribute("OrderNo", posOrderNo);
    eleInXMLorderStatusChange.setAttribute("EnterpriseCode", inXMLorderStatusChangeEle.getAttribute("EnterpriseCode"));
    eleInXMLorderStatusChange.setAttribute("BaseDropStatus", inXMLorderStatusChangeEle.getAttribute("BaseDropStatus"));
    eleInXMLorderStatusChange.setAttribute("DocumentType", "0001");
    eleInXMLorderStatusChange.setAttribute("IgnoreTransactionDependencies", "Y");
    eleInXMLorderStatusChange.setAttribute("TransactionId", inXMLorderStatusChangeEle.getAttribute("TransactionId"));

    YFCElement eleOrderLines = eleInXMLorderStatusChange.createChild("OrderLines");

    YFCElement orderLinesEle = inXMLorderStatusChangeEle.getChildElement("OrderLines");
    YFCNodeList<YFCElement> orderLineNL = orderLinesEle.getElementsByTagName("OrderLine");
    int count = orderLineNL.getLength();

    for (int i = 0; i < count; i++) {

      // All POS lines are imported, not only the one whose PrimeLineNo matched.
      eleOrderLines.importNode(orderLineNL.item(i));
    }

    return inXMLChangeOrderStatus;
  }

  /**
   * Linear search that returns the first POS line with an equal PrimeLineNo, or null if none has
   * one.
   */
  private YFCElement getRespectivePOSLine(String primeLineNo, YFCNodeList<YFCElement> eleOrderLinePOSXML) {
    int noOfPOSOrderLine = eleOrderLinePOSXML.getLength();
    for (int i = 0; i < noOfPOSOrderLine; i++) {
      YFCElement ele = eleOrderLinePOSXML.item(i);
      String posLinePrimeLineNo = ele.getAttribute("PrimeLineNo");
      if (posLinePrimeLineNo.equals(primeLineNo))
        return ele;
    }

    return null;
  }

}
