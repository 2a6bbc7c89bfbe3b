/*
 * Builds a receipt document for chosen lines of one repackage set on a transfer order and sends it
 * to a configured service. autoReceiveTransfer reads the order and line keys from the input and
 * fetches the order details. It takes the set number from the named line, then picks lines of that
 * set by order type and sequence number. prepareReceiveOrderLines appends receipt lines to a
 * shared instance document. setProperties fills the status list and service name, so it must run
 * before autoReceiveTransfer.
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

import java.util.Arrays;
import java.util.Properties;

import org.w3c.dom.Document;

public class AutoReceiveTransferOrder extends FenlatiaBaseCustomAPI{
	private static YFCLogCategory log = YFCLogCategory.instance(AutoReceiveTransferOrder.class);
	/**
	 * Comma-separated statuses a line status must match. It is static, so a STATUS_LIST given to
	 * any instance changes the list for every instance.
	 */
	private static String validStatusList = "3700";
	Properties props;
	/**
	 * Collects receipt lines across calls to prepareReceiveOrderLines. It is rebuilt at the start
	 * of each autoReceiveTransfer call, so lines from an earlier call are not sent again.
	 */
	YFCDocument receiveOrderdoc = YFCDocument.getDocumentFor("<Shipment><OrderLines/></Shipment>");
	YFCElement receiveOrderEle;
	YFCElement inEle;
	YFCElement inEleExtn;
	YFCElement inEleLine;
	YFCElement orderDetailEle;
	String serviceName;
	
	
	/**
	 * Synchronized because receiveOrderdoc and the element fields are instance state written
	 * during the call. Two calls on one instance at the same time would mix their receipt lines.
	 */
	public synchronized Document autoReceiveTransfer(YFSEnvironment env, Document inxml) throws Exception {
		log.beginTimer("addLinesToRepackageOrder");
		receiveOrderdoc = YFCDocument.getDocumentFor("<Shipment><OrderLines/></Shipment>");
		YFCDocument inDoc = YFCDocument.getDocumentFor(inxml);
		inEle = inDoc.getDocumentElement();
		String ohk = inEle.getAttribute("OrderHeaderKey");
		orderDetailEle = RepackageOrderHelper.getOrderDetails(env, ohk);
		String olk = inEle.getAttribute("OrderLineKey");
		YFCNodeList<YFCElement> olines =  YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[@OrderLineKey='" + olk + "']", orderDetailEle);
		YFCElement oline = (YFCElement)olines.item(0);
		YFCElement olineExtn = oline.getChildElement("Extn");
		String rpkSetNo = olineExtn.getAttribute("ExtnRpkSetNo");
		String orderType = orderDetailEle.getAttribute("OrderType");
		
		// Which lines of the repackage set are picked depends on the order type and sequence number
		olines =  YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[Extn/@ExtnRpkSetNo='" + rpkSetNo + "']", orderDetailEle);
		for(YFCElement orderLineElement : olines) {
			boolean processLine = false;
			// BASIC_TRSFR receives every line of the set. An order type matching no branch adds no
			// lines, so the service is not called.
			if(orderType.equals("BASIC_TRSFR")) {
				prepareReceiveOrderLines(orderLineElement);
				continue;
			} else if(orderType.equals("TRSFR_CONV")) {
				String rpkSeqNo = orderLineElement.getChildElement("Extn").getAttribute("ExtnRpkSeqNo");
				String isBundleParent = orderLineElement.getAttribute("IsBundleParent");
				// Bundle parent lines are never received for TRSFR_CONV. Other lines are received
				// only when their sequence number is 1.
				if(isBundleParent.equals("Y")) {
				} else {
					if(rpkSeqNo.equals("1")) {
						prepareReceiveOrderLines(orderLineElement);						
					}
				}
				continue;
			} else if(orderType.equals("CONV_TRSFR")) {
				String rpkSeqNo = orderLineElement.getChildElement("Extn").getAttribute("ExtnRpkSeqNo");
				if(rpkSeqNo.equals("3")) {
					prepareReceiveOrderLines(orderLineElement);						
				}
				continue;
			} else if(orderType.equals("TRSFR_CONV_TRSFR")) {
				String rpkSeqNo = orderLineElement.getChildElement("Extn").getAttribute("ExtnRpkSeqNo");
				String woType = orderLineElement.getChildElement("Extn").getAttribute("ExtnWorkOrderType");
				// REWORK work orders take sequences 1 and 2. Any other work order type takes
				// sequences 1 and 4.
				if(woType.equals("REWORK")) {
					if(rpkSeqNo.equals("1") || rpkSeqNo.equals("2")) {
						prepareReceiveOrderLines(orderLineElement);						
					}					
				} else {
					if(rpkSeqNo.equals("1") || rpkSeqNo.equals("4")) {
						prepareReceiveOrderLines(orderLineElement);						
					}
				}
			}
		}
		log.endTimer("addLinesToRepackageOrder");
		// The service runs only when at least one OrderLine was added. The input document is
		// returned either way.
		if (receiveOrderdoc.getElementsByTagName("OrderLine").getLength() > 0) {
			CommonUtil.invokeService(env, serviceName, receiveOrderdoc.getDocument());
		}
		return inDoc.getDocument();
	}

	/**
	 * Adds one receipt line per Item element for each pair of an allowed OrderStatus and a
	 * Schedule with the same schedule key. Quantity comes from the status's StatusQty. For
	 * example, a line with one allowed status of StatusQty 5, one matching schedule and one Item
	 * gives one receipt line with Quantity 5. Two schedules sharing that key would add it twice.
	 */
	private void prepareReceiveOrderLines(YFCElement lineEle) {
		
		YFCNodeList<YFCElement> lineStatuses = lineEle.getElementsByTagName("OrderStatus");		
		String sPrimeLineNo = lineEle.getAttribute("PrimeLineNo");
		String ordLineKey = lineEle.getAttribute("OrderLineKey");
		String shipNode = lineEle.getAttribute("ShipNode");
		
		for (YFCElement lineStatus : lineStatuses) {				 
			String sLineStatus = lineStatus.getAttribute("Status");
			log.debug("Order Line Info: " + sPrimeLineNo + ", " + lineStatus + ", " + validStatusList);
			if(!isValidStatusToProceed(sLineStatus)) {
				continue;
			}
			log.debug("Found Matching Status: " + lineStatus);
			
			String scheduleKey = lineStatus.getAttribute("OrderLineScheduleKey");
			YFCNodeList<YFCElement> ordListSchedules = lineEle.getElementsByTagName("Schedule");
			for (YFCElement ordListSchedule : ordListSchedules) {
				log.debug("----------------Inspecting Schedule: " + ordListSchedule);
				String currScheduleKey = ordListSchedule.getAttribute("OrderLineScheduleKey");
				if(!currScheduleKey.equals(scheduleKey)) {
					continue;
				}
				log.debug("Found Matching Schedule: " + ordListSchedule);
				YFCNodeList<YFCElement> itemList = lineEle.getElementsByTagName("Item");
				for (YFCElement itemListEle : itemList) {
					String sProdClass = itemListEle.getAttribute("ProductClass");
					String uom = itemListEle.getAttribute("UnitOfMeasure");
					String itemID = itemListEle.getAttribute("ItemID");
					YFCElement receiveLine = receiveOrderdoc.getDocumentElement().getChildElement("OrderLines").createChild("OrderLine");
					receiveLine.setAttribute("PrimeLineNo", sPrimeLineNo);
					receiveLine.setAttribute("OrderLineKey", ordLineKey);
					receiveLine.setAttribute("OrderLineScheduleKey", scheduleKey);
					receiveLine.setAttribute("ShipNode", shipNode);
					receiveLine.setAttribute("Quantity", lineStatus.getAttribute("StatusQty"));
					YFCElement receiveItem = receiveLine.createChild("Item");
					receiveItem.setAttribute("ItemID", itemID);
					receiveItem.setAttribute("ProductClass", sProdClass);
					receiveItem.setAttribute("UnitOfMeasure", uom);
				}				
			}				
		}	
	}
	
	private boolean isValidStatusToProceed(String status) {
		// Splits on commas, trimming whitespace around them. So "3700 , 1100" gives the entries
		// 3700 and 1100, and the match must be exact.
		if (Arrays.asList(validStatusList.split("\\s*,\\s*")).contains(status)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void setProperties(Properties properties) {
		// A null argument leaves the earlier properties in place.
		if (properties != null)
			props = properties;
		log.debug("PROPERTIES - " + props);
		String tmp = props.getProperty("STATUS_LIST");
		// A missing or empty STATUS_LIST keeps the current list, which starts as the default.
		if (tmp != null && tmp.length() > 0) {
			validStatusList = tmp;
		}
		log.debug("validStatusList - " + validStatusList);
		
		serviceName = props.getProperty("SERVICE_NAME");
		// Falls back to ProcessTOReceipt when SERVICE_NAME is absent or empty.
		if(serviceName == null || serviceName.length() == 0) {
			serviceName = "ProcessTOReceipt";
		}
		
	}
}
