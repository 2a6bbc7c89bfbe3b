/*
 * Builds a per-line and whole-order quantity summary for one order. It fetches the order through
 * getOrderDetails with a narrow output template, then walks every order line once. For each line
 * it sorts the status quantities into counters by status code and splits the supply-date
 * quantities into on-hand and future by comparing each availability date with today. It then
 * appends one OrderLine element with that line's counts to a string buffer. Per-line counters
 * restart at zero for each line and are added into order totals, which are written last as a
 * single TotalStatus element before the buffer is parsed into the returned Document.
 */
package com.fenlatia.sterling.enterprise.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;

public class GetInputForOrderLineDetailsListPage extends FenlatiaBaseCustomAPI
		implements FenlatiaXMLLiterals {

	private static YFCLogCategory log = YFCLogCategory
			.instance(GetInputForOrderLineDetailsListPage.class);

	public Document getInputForOrderLineDetailsListPage(YFSEnvironment env,
			Document inDoc) throws Exception {

		log.beginTimer("GetInputForOrderLineDetailsListPage:getInputForOrderLineDetailsListPage");
		log.debug("GetInputForOrderLineDetailsListPage getInputForOrderLineDetailsListPage started");
		log.debug("GetInputForOrderLineDetailsListPage:getInputForOrderLineDetailsListPage:inputxml:---> "
				+ XmlUtils.getString(inDoc));

		// The template lists just the fields the loop reads: line key, quantities, the supply
		// dates extension, the item ID and the status breakdown. It is passed to getOrderDetails
		// together with the caller's input.
		StringBuffer strCreateTemplateInputXml = new StringBuffer();
		strCreateTemplateInputXml
				.append("<Order OrderHeaderKey = ''><OrderLines> <OrderLine OrderLineKey='' OrderedQty='' PrimeLineNo='' ><Extn><EXTNFenlatiaSupplyDatesList><EXTNFenlatiaSupplyDates/></EXTNFenlatiaSupplyDatesList></Extn><Item ItemID=''/> <OrderStatuses><OrderStatus Status='' StatusQty=''></OrderStatus></OrderStatuses></OrderLine></OrderLines></Order>");

		Document docOrderLineListTemplateXml = XmlUtils
				.createFromString(strCreateTemplateInputXml.toString());

		Document tmpDoc = CommonUtil.invokeAPI(env,
				docOrderLineListTemplateXml, "getOrderDetails", inDoc);

		YFCDocument docOutGetOrderDetails = YFCDocument.getDocumentFor(tmpDoc);
		log.debug("Output of getOrderDetails: " + docOutGetOrderDetails);

		// The //OrderLine path matches OrderLine elements at any depth under the returned order,
		// so each line of the order is visited once.
		YFCNodeList<YFCElement> inOrderLineList = YXPath.getYFCNodeList(
				"//OrderLine", docOutGetOrderDetails.getDocumentElement());

		// Output is assembled as raw text and only parsed at the end, so every append must keep
		// the markup well formed.
		StringBuffer strCreateOutPutXml = new StringBuffer();
		strCreateOutPutXml.append("<OrderLines>");

		SimpleDateFormat sdatef = new SimpleDateFormat("yyyy-MM-dd");

		// Formatting and then parsing with the day-only pattern drops the time of day, leaving
		// today at midnight. As a result, a supply date of today does not compare as after
		// sysdate.
		Date sysdate = new Date();
		sysdate = sdatef.parse(sdatef.format(sysdate));

		// Order totals: each is the sum of the matching per-line counter across all lines.
		int total_Qty_Draft_Order_Created = 0;
		int total_Qty_Order_Created = 0;
		int total_Qty_Backordered = 0;
		int total_Qty_Scheduled = 0;
		int total_Qty_Sent_To_Node = 0;
		int total_Qty_Shipped = 0;
		int total_Qty_Completed = 0;

		int total_Qty_Scheduled_ON_HAND = 0;
		int total_Qty_Scheduled_FUTURE = 0;

		for (YFCElement eleInOrderLine : inOrderLineList) {

			log.debug("Processing Order Line: " + eleInOrderLine);

			YFCNodeList<YFCElement> itemList = null;

			itemList = YXPath.getYFCNodeList("Item", eleInOrderLine);
			log.debug("Item List Length: " + itemList.getLength());

			// Takes the first Item child. Every line is expected to carry one, since its ItemID is
			// read without a check.
			YFCElement eleOutGetOrderListItem = (YFCElement) itemList.item(0);

			log.debug("Item Details: " + eleOutGetOrderListItem);

			String ItemId = eleOutGetOrderListItem.getAttribute("ItemID")
					.trim();
			String OrderLineKey = eleInOrderLine.getAttribute("OrderLineKey")
					.trim();

			YFCNodeList<YFCElement> OrderStatus = YXPath.getYFCNodeList(
					"OrderStatuses/OrderStatus", eleInOrderLine);
			log.debug("Status List Length: " + OrderStatus.getLength());

			strCreateOutPutXml.append("<OrderLine>");
			strCreateOutPutXml.append("<Item ItemID='" + ItemId + "'/>");

			// Per-line counters are declared inside the loop, so each line starts from zero.
			int order_Line_Qty_Draft_Order_Created = 0;
			int order_Line_Qty_Order_Created = 0;
			int order_Line_Qty_Backordered = 0;
			int order_Line_Qty_Backordered_From_Node = 0;
			int order_Line_Qty_Scheduled = 0;

			int order_Line_Qty_Scheduled_ON_HAND = 0;
			int order_Line_Qty_Scheduled_FUTURE = 0;
			int order_Line_Qty_Sent_To_Node = 0;

			int order_Line_Qty_Shipped = 0;
			int order_Line_Qty_Completed = 0;

			for (YFCElement orderStatusElm : OrderStatus) {

				log.debug("processing Status Entry: " + orderStatusElm);

				String lineStatus = orderStatusElm.getAttribute("Status")
						.trim();
				String lnStatusQty = orderStatusElm.getAttribute("StatusQty")
						.trim();

				// Quantities are truncated, not rounded, before parsing: "12.75" becomes "12" and
				// adds 12. Apart from that, the value must be an integer string, or parseInt
				// throws and the whole call fails.
				if (lnStatusQty.contains("."))
					lnStatusQty = lnStatusQty.substring(0,
							lnStatusQty.indexOf("."));

				log.debug("Processing Status: " + lineStatus + ", Qty: "
						+ lnStatusQty);

				int lineStatusQty = Integer.parseInt(lnStatusQty);

				// Status codes are compared as exact strings, so a status that matches no branch
				// adds to no counter. The 3700 branch uses equals, so "3700.001" falls through to
				// its own completed branch further down.
				if (lineStatus.equals("1000")) {

					order_Line_Qty_Draft_Order_Created += lineStatusQty;

				} else if (lineStatus.equals("1100")
						|| lineStatus.equals("1310")) {

					order_Line_Qty_Order_Created += lineStatusQty;

				} else if (lineStatus.equals("1300")) {

					order_Line_Qty_Backordered += lineStatusQty;

				} else if (lineStatus.equals("1400")) {

					order_Line_Qty_Backordered_From_Node += lineStatusQty;

				} else if (lineStatus.startsWith("1500")) {

					// Only this branch uses startsWith, so any code beginning with 1500, such as
					// "1500.01", counts as scheduled.
					order_Line_Qty_Scheduled += lineStatusQty;

				} else if (lineStatus.equals("3300")
						|| lineStatus.equals("3200")) {

					order_Line_Qty_Sent_To_Node += lineStatusQty;

				} else if (lineStatus.equals("3700")) {

					order_Line_Qty_Shipped += lineStatusQty;
				} else if (lineStatus.equals("3700.001")) {
					// UPDATE completed qty
					order_Line_Qty_Completed += lineStatusQty;
				}
			}

			// Supply entries come from the order line's extension, and each supplies a PADQuantity
			// and a ProductAvailDate.
			YFCNodeList<YFCElement> supplyDatesList = YXPath.getYFCNodeList(
					"Extn/EXTNFenlatiaSupplyDatesList/EXTNFenlatiaSupplyDates",
					eleInOrderLine);

			log.debug("Processing Supply Dates. # of entries: "
					+ supplyDatesList.getLength());

			// Supply quantities count as future when the availability date is after today, else as on hand
			Date prodavaildate;
			for (YFCElement supplyDateEle : supplyDatesList) {
				String qty = supplyDateEle.getAttribute("PADQuantity");
				String pad = supplyDateEle.getAttribute("ProductAvailDate");
				String node = supplyDateEle.getAttribute("PADShipNode");
				log.debug("Supply Entry: " + supplyDateEle);

				if (pad != null) {
					prodavaildate = sdatef.parse(pad);
					log.debug(prodavaildate + ", " + sysdate + ", "
							+ prodavaildate.after(sysdate));
					if (prodavaildate.after(sysdate)) {

						log.debug(qty + " FUTURE --------------"
								+ order_Line_Qty_Scheduled_FUTURE);
						// Supply quantities are rounded rather than truncated, unlike status
						// quantities: "2.5" adds 3 and "2.4" adds 2.
						order_Line_Qty_Scheduled_FUTURE += Math.round(Float
								.parseFloat(qty));
						log.debug(qty + " NEW FUTURE --------------"
								+ order_Line_Qty_Scheduled_FUTURE);
					} else {

						log.debug(qty + " ONHAND --------------"
								+ order_Line_Qty_Scheduled_ON_HAND);
						order_Line_Qty_Scheduled_ON_HAND += Math.round(Float
								.parseFloat(qty));
					}
				}
			}

			// Rolls the finished line into the order totals before its counters go out of scope.
			total_Qty_Draft_Order_Created += order_Line_Qty_Draft_Order_Created;
			total_Qty_Order_Created += order_Line_Qty_Order_Created;
			total_Qty_Backordered += order_Line_Qty_Backordered;
			total_Qty_Scheduled += order_Line_Qty_Scheduled;
			total_Qty_Sent_To_Node += order_Line_Qty_Sent_To_Node;
			total_Qty_Shipped += order_Line_Qty_Shipped;
			total_Qty_Completed += order_Line_Qty_Completed;

			total_Qty_Scheduled_ON_HAND += order_Line_Qty_Scheduled_ON_HAND;
			total_Qty_Scheduled_FUTURE += order_Line_Qty_Scheduled_FUTURE;

			// One Status element per line holds all nine counts. The TotalStatus element below
			// uses the same attribute names.
			strCreateOutPutXml.append("<Status Draft_Order_Created_Qty='"
					+ order_Line_Qty_Draft_Order_Created
					+ "'    Order_Created_Qty='" + order_Line_Qty_Order_Created
					+ "'    Backordered_Qty='" + order_Line_Qty_Backordered
					+ "'   Scheduled_Qty='" + order_Line_Qty_Scheduled
					+ "'    Sent_To_Node_Qty='" + order_Line_Qty_Sent_To_Node
					+ "'    Shipped_Qty='" + order_Line_Qty_Shipped
					+ "'    Completed_Qty='" + order_Line_Qty_Completed
					+ "'   Scheduled_ON_HAND_Qty='"
					+ order_Line_Qty_Scheduled_ON_HAND
					+ "'   Scheduled_FUTURE_Qty='"
					+ order_Line_Qty_Scheduled_FUTURE + "'/>");

			strCreateOutPutXml.append("</OrderLine>");

			log.debug("Summary so far: " + strCreateOutPutXml);

		}

		log.debug("XML after looping through the lines: "
				+ strCreateOutPutXml);

		// Written once after all lines, so an order with no lines yields only a TotalStatus with
		// every count at zero.
		strCreateOutPutXml.append("<TotalStatus Draft_Order_Created_Qty='"
				+ total_Qty_Draft_Order_Created + "'    Order_Created_Qty='"
				+ total_Qty_Order_Created + "'    Backordered_Qty='"
				+ total_Qty_Backordered + "'   Scheduled_Qty='"
				+ total_Qty_Scheduled + "'    Sent_To_Node_Qty='"
				+ total_Qty_Sent_To_Node + "'    Shipped_Qty='"
				+ total_Qty_Shipped + "'    Completed_Qty='"
				+ total_Qty_Completed + "'   Scheduled_ON_HAND_Qty='"
				+ total_Qty_Scheduled_ON_HAND + "'   Scheduled_FUTURE_Qty='"
				+ total_Qty_Scheduled_FUTURE + "'/>");

		strCreateOutPutXml.append("</OrderLines>");

		log.debug("Final XML: " + strCreateOutPutXml);

		Document docServiceOutputXml = XmlUtils
				.createFromString(strCreateOutPutXml.toString());

		return docServiceOutputXml;
	}
}
