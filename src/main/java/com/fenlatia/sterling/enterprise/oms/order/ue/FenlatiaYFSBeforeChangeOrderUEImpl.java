/*
 * Prepares an order change before it is applied. It always removes SourcingClassification and
 * gives each input OrderLine a Cancel Date OrderDate built from the line's ReqCancelDate. When the
 * DEMAND_ORDER_CHANGE_SERVICE transaction object is "Y", it also loads the stored order and fills
 * any header values the input lacks. From those values it sets ExtnSchedulingDate, PriorityCode,
 * LevelOfService and one FulfillmentType on the header and lines. For document type 0001, when the
 * stored lines' fulfillment type differs, stored lines missing from the input are appended with
 * the new type so the change reaches them. An input with no root element raises YFSException.
 */
package com.fenlatia.sterling.enterprise.oms.order.ue;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSBeforeChangeOrderUE;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FenlatiaYFSBeforeChangeOrderUEImpl extends FenlatiaBaseCustomAPI implements YFSBeforeChangeOrderUE {
	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaYFSBeforeChangeOrderUEImpl.class);

	public FenlatiaYFSBeforeChangeOrderUEImpl() {
	}

	public Document beforeChangeOrder(YFSEnvironment env, Document docInXML)
			throws YFSUserExitException {
		log.beginTimer("beforeChangeOrder");
		Element eleinputElement = docInXML.getDocumentElement();
		// validate the XML
		// if there is no input XML, abort service execution
		if (eleinputElement != null) {
			int iNodeListLength;
			String demandOrdServiceIndicator = (String) env.getTxnObject("DEMAND_ORDER_CHANGE_SERVICE");
			// Only the exact value Y turns on the demand-order steps, both here and in the two
			// later blocks.
			boolean bIsDemandOrderServiceInvocation = SCUtil.equals("Y", demandOrdServiceIndicator);
			String documentType = "";
			NodeList nlOrderLine;
			Element eleOrderLine;
			log.debug("beforeChangeOrder Input XML: "+XMLUtil.getElementXMLString(eleinputElement));
			
			// Remove SourcingClassification from input
			eleinputElement.removeAttribute("SourcingClassification");
		
			String fulfillmentType = ""; 
			YFCElement orderEle = null;
			Element eleInXMLOrder = null;
			Element eleInXMLOrderLines = null;
			if(bIsDemandOrderServiceInvocation){
				//get the order no, enterprise code I'pt XML, documetnType
				eleInXMLOrder  = (Element)FenlatiaXpathUtil.getNode(eleinputElement,"/Order");
				// May be null when the input has no OrderLines; the line-append step below creates
				// it on demand.
				eleInXMLOrderLines = (Element)FenlatiaXpathUtil.getNode(eleinputElement,"/Order/OrderLines");
				documentType = eleInXMLOrder.getAttribute("DocumentType");
				String enterpriseCode = eleInXMLOrder.getAttribute("EnterpriseCode");
				String orderNo = eleInXMLOrder.getAttribute("OrderNo");
				String orderHeaderKey = eleInXMLOrder.getAttribute("OrderHeaderKey");
				String buyerOrganizationCode = eleInXMLOrder.getAttribute("BuyerOrganizationCode");
				String orderType = eleInXMLOrder.getAttribute("OrderType");
				String priorityNumber = eleInXMLOrder.getAttribute("PriorityNumber");
				String requestedShipDate = eleInXMLOrder.getAttribute("ReqShipDate");
				
				//input xml for getOrderDetails API to be invoked to set order level attributes 
				// from DB using getOrderDetails
				YFCDocument odoc = YFCDocument.createDocument("Order");
				YFCElement oele = odoc.getDocumentElement();
				oele.setAttribute("OrderNo", orderNo);
				oele.setAttribute("EnterpriseCode", enterpriseCode);
				oele.setAttribute("DocumentType", documentType);
				oele.setAttribute("OrderHeaderKey", orderHeaderKey);
				// The template also asks for each stored line's key, line numbers and
				// FulfillmentType, which the missing-line step below compares against.
				Document docTemplate = XMLUtil.createDocument("Order");
				Element eleTemplate = docTemplate.getDocumentElement();
				eleTemplate.setAttribute("OrderHeaderKey", "");
				eleTemplate.setAttribute("DocumentType", "");
				eleTemplate.setAttribute("EnterpriseCode", "");
				eleTemplate.setAttribute("OrderNo", "");
				eleTemplate.setAttribute("BuyerOrganizationCode", "");
				eleTemplate.setAttribute("OrderType", "");
				eleTemplate.setAttribute("PriorityNumber", "");
				eleTemplate.setAttribute("ReqShipDate", "");
				Element eleExtn = XMLUtil.createChild(eleTemplate, "Extn");
				eleExtn.setAttribute("ExtnBulkInd", "");
				Element eleOrderLines  = XMLUtil.createChild(eleTemplate, "OrderLines");
				Element eleOrdLine = XMLUtil.createChild(eleOrderLines, "OrderLine");
				eleOrdLine.setAttribute("OrderLineKey", "");
				eleOrdLine.setAttribute("PrimeLineNo", "");
				eleOrdLine.setAttribute("SubLineNo", "");
				eleOrdLine.setAttribute("FulfillmentType", "");
				YFCDocument orderDoc = YFCDocument
				.getDocumentFor(FenlatiaCommonUtil.invokeAPI(env, docTemplate , "getOrderDetails",
						odoc.getDocument()));
				orderEle = orderDoc.getDocumentElement();
				
				log.debug("Obtained Output of getOrderDetails: "
						+ orderEle);
				
				// Values sent in the input win; stored values only fill blanks, so an input
				// without OrderType uses the stored order's OrderType.
				if (XmlUtils.isVoid(documentType)) {
					documentType = orderEle.getAttribute("DocumentType");
				}
				if (XmlUtils.isVoid(enterpriseCode)) {
					enterpriseCode = orderEle.getAttribute("EnterpriseCode");
				}
				if (XmlUtils.isVoid(orderNo)) {
					orderNo = orderEle.getAttribute("OrderNo");
				}
				if (XmlUtils.isVoid(orderHeaderKey)) {
					orderHeaderKey = orderEle.getAttribute("OrderHeaderKey");
				}
				if (XmlUtils.isVoid(buyerOrganizationCode)) {
					buyerOrganizationCode = orderEle.getAttribute("BuyerOrganizationCode");
				}
				if (XmlUtils.isVoid(orderType)) {
					orderType = orderEle.getAttribute("OrderType");
				}
				if (XmlUtils.isVoid(priorityNumber)) {
					priorityNumber = orderEle.getAttribute("PriorityNumber");
				}
				if (XmlUtils.isVoid(requestedShipDate)) {
					requestedShipDate = orderEle.getAttribute("ReqShipDate");
				}
				// Getting Order Header Level Bulk Item Indicator
				YFCNodeList<YFCElement> extnList = null;
				try {
					extnList = YXPath.getYFCNodeList("/Order/Extn",		orderEle);
				} catch (XPathExpressionException e) {
					e.printStackTrace();
				}
				// The header bulk indicator from the first Extn feeds the priority,
				// level-of-service and fulfillment-type lookups below.
				YFCElement elementExtn = (YFCElement) extnList.item(0);
				String extnBulkIndicator = elementExtn.getAttribute("ExtnBulkInd");
				// set the Extn Scheduling
				Element eleInXMLExtn = (Element) FenlatiaXpathUtil.getNode(eleinputElement,"/Order/Extn");
				// Extn is created when the input lacks one, so ExtnSchedulingDate is set in every
				// demand-order change.
				if ( eleInXMLExtn == null )
					eleInXMLExtn = XMLUtil.createChild(eleinputElement, "Extn");
				eleInXMLExtn.setAttribute("ExtnSchedulingDate", FenlatiaEntReleaseUtil.getExtnSchedulingDate(env, buyerOrganizationCode, requestedShipDate));
				
				
				// The filled values are written back before getOrderPriority is called, so the
				// element passed to it carries them.
				eleinputElement.setAttribute("BuyerOrganizationCode", buyerOrganizationCode);
				eleinputElement.setAttribute("DocumentType", documentType);
				eleInXMLOrder.setAttribute("PriorityCode", FenlatiaEntReleaseUtil.getOrderPriority(env, eleinputElement, extnBulkIndicator, orderType, priorityNumber, enterpriseCode));
			
				String orderHeaderLOS = FenlatiaEntReleaseUtil.prepIpPriorityNCallCommonCodeList(
						env, buyerOrganizationCode, extnBulkIndicator,
						orderType, enterpriseCode, "CAN_ENT_LOS", documentType).trim();
				// Set the level of service at order header
				if (!YFCCommon.isVoid(orderHeaderLOS)) {
					eleInXMLOrder.setAttribute("LevelOfService", orderHeaderLOS);
				}
				// A single fulfillment type is derived for the whole order and applied to every
				// line.
				fulfillmentType = FenlatiaEntReleaseUtil.getFulfillmentType(env, buyerOrganizationCode,
						extnBulkIndicator, orderType, documentType, enterpriseCode);
			}

			// This list is taken before the demand-order step appends missing lines, so those
			// appended lines get no Cancel Date entry.
			nlOrderLine = eleinputElement.getElementsByTagName("OrderLine");

			iNodeListLength = nlOrderLine.getLength();

			// iterate through the order lines till the list length

			for (int iLoopCntrl = 0; iNodeListLength > iLoopCntrl; iLoopCntrl++) {
				// getting attribute value of reqcancel date
				eleOrderLine = (Element) nlOrderLine.item(iLoopCntrl);
				String strReqCancelDate = eleOrderLine
						.getAttribute("ReqCancelDate");
				log.debug("ReqCancelDate for OrderLine " + iLoopCntrl + " is: "
						+ strReqCancelDate);
				// An OrderDate is added even when ReqCancelDate is blank, in which case its
				// RequestedDate is empty.
				Element eleOrderDates = XMLUtil.createChild(eleOrderLine,
						"OrderDates");
				Element eleOrderDate = XMLUtil.createChild(eleOrderDates,
						"OrderDate");
				eleOrderDate.setAttribute("DateTypeId",
						"Cancel Date");
				eleOrderDate.setAttribute(
						"RequestedDate",
						strReqCancelDate);
				//Update Fulfillment Type in Order Line
				if(bIsDemandOrderServiceInvocation){
						eleOrderLine.setAttribute("FulfillmentType", fulfillmentType);
				}
			}
		// Add the order's missing lines when the fulfillment type does not match
			if(bIsDemandOrderServiceInvocation){
				YFCNodeList<YFCElement> orderLines = null;
				try {
					orderLines = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", orderEle);
				} catch (XPathExpressionException e) {
					e.printStackTrace();
				}
				// Only the first stored line is compared; if its type already matches, nothing is
				// appended, even when other stored lines differ.
				YFCElement oneOfOrderLines = (YFCElement) orderLines.item(0);
				if (oneOfOrderLines != null) {
					if (!oneOfOrderLines.getAttribute("FulfillmentType").equals(fulfillmentType)) {
						//In case of Demand Order, If there is a new line present, then we need to add it
						
						if(SCUtil.equals(documentType, "0001")){
							for (YFCElement eleOrderLineIter : orderLines) {
								String olk = eleOrderLineIter.getAttribute("OrderLineKey");
								String primeLineNo = eleOrderLineIter.getAttribute("PrimeLineNo");
								NodeList nlOrderLineInXML = FenlatiaXpathUtil.getNodeList(eleInXMLOrder, "/Order/OrderLines/OrderLine" + "[@PrimeLineNo='"+ primeLineNo +"']");
								if (XmlUtils.isVoid(nlOrderLineInXML) || nlOrderLineInXML.getLength() <= 0) {
									nlOrderLineInXML = FenlatiaXpathUtil.getNodeList(eleInXMLOrder, "/Order/OrderLines/OrderLine" + "[@OrderLineKey='"+ olk +"']");
									if (XmlUtils.isVoid(nlOrderLineInXML) || nlOrderLineInXML.getLength() <= 0) {
										// OrderLines is created under the input order when the
										// input had none.
										if (XMLUtil.isVoid(eleInXMLOrderLines))
											eleInXMLOrderLines = XMLUtil.createChild(eleInXMLOrder, "OrderLines");
										
										// Appended lines carry only OrderLineKey and the new
										// FulfillmentType.
										Element orderLine = XMLUtil.createChild(eleInXMLOrderLines, "OrderLine");
										orderLine.setAttribute("OrderLineKey", olk);
										
										orderLine.setAttribute("FulfillmentType", fulfillmentType);
									}
								}
							}
						}
					}//end of orderline FulfillmentType comparison
				}//end of OrderLines not void test
			}//end of if(bIsDemandOrderServiceInvocation)
			log.debug("beforeChangeOrder output: "+XMLUtil.getXMLString(docInXML));
			log.endTimer("beforeChangeOrder");
			return docInXML;
		}
		// Throw the User Exception if Not a valid XML
		else {
			// The error code and description reach the caller; nothing in the input is modified on
			// this path.
			throw new YFSException(
					"Invalid beforeChangeOrder Input XML Structure!",
					"CRIERR005005", "A non XML message was received.");
		}
	}
}
