/*
 * Cancels in one changeOrder call the quantity an order holds in status 1300, and lowers the
 * discount charges of lines that keep some quantity. cancelUnavailQuantAndResolveHold takes the
 * order key from the first Order element and fetches lines, statuses and line charges through
 * getOrderDetails under a temporary template. For each status 1300 entry it adds a cancel line to
 * one changeOrder document. When quantity remains and the line has charges, it also adds a line
 * with prorated discounts to a second document. The cancel document is always sent, and the
 * discount document follows only if some line qualified; prorateCancelLineCharge computes each
 * prorated charge.
 */
package com.jalleno.oms.hold.api;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;

public class TWCCCancelUnavailQuantAndResolveHoldImpl implements YIFCustomApi {

	private static YFCLogCategory logger = YFCLogCategory.instance(TWCCCancelUnavailQuantAndResolveHoldImpl.class);

	public Document cancelUnavailQuantAndResolveHold(YFSEnvironment env, Document inXML) throws Exception {
		logger.debug("Started cancelUnavailQuantAndResolveHold");
		YFCElement orderEle;
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		YFCNodeList<YFCElement> orderNodeList = inputDoc.getElementsByTagName("Order");
		// Only the first Order element is read; it must carry OrderHeaderKey and EnterpriseCode,
		// which are copied into the three request documents built below.
		orderEle = (YFCCommon.isVoid(orderNodeList) ? null : (YFCElement) orderNodeList.item(0));

		StringBuffer stbTemp = new StringBuffer();
		stbTemp.append("<Order OrderNo='' DocumentType='' EnterpriseCode='' OrderHeaderKey='' >");
		stbTemp.append("<OrderLines> <OrderLine OrderLineKey='' OrderedQty=''  > ");
		stbTemp.append("<OrderStatuses> <OrderStatus OrderLineKey='' Status='' StatusQty='' /> </OrderStatuses> ");
		stbTemp.append("<LineCharges> <LineCharge ChargeCategory='' ChargeName='' ChargePerLine='' /> </LineCharges> ");
		stbTemp.append("</OrderLine> </OrderLines> </Order>");
		YFCDocument getOrderDetailTemplate = YFCDocument.getDocumentFor(stbTemp.toString());
		boolean isPartLineCancel = false;
		YFCNodeList<YFCElement> ordLinChrList = null;
		YFCDocument updDisOrd = YFCDocument.createDocument("Order");
		YFCElement updDicOrdEl = updDisOrd.getDocumentElement();

		updDicOrdEl.setAttribute("Action", "MODIFY");
		updDicOrdEl.setAttribute("Override", "Y");
		updDicOrdEl.setAttribute("OrderHeaderKey",
				orderEle.getAttribute("OrderHeaderKey"));
		YFCElement updDicOrdLinsEl = updDicOrdEl.createChild("OrderLines");

		// Header of the cancel request; the reason code and text set here apply to every line
		// cancelled by this one call.
		YFCDocument cancelBackOrder = YFCDocument.createDocument("Order");
		cancelBackOrder.getDocumentElement().setAttribute("Action", "MODIFY");
		cancelBackOrder.getDocumentElement().setAttribute("OrderHeaderKey",
				orderEle.getAttribute("OrderHeaderKey"));
		cancelBackOrder.getDocumentElement().setAttribute("Override", "Y");
		cancelBackOrder.getDocumentElement().setAttribute("ModificationReasonCode",
				"AUTO_401");
		cancelBackOrder.getDocumentElement().setAttribute("ModificationReasonText",
				"Out of Stock");
		YFCElement cancelOrderLines = cancelBackOrder.getDocumentElement().createChild("OrderLines");

		YFCDocument getOrderDetail = YFCDocument.createDocument("Order");
		getOrderDetail.getDocumentElement().setAttribute("DocumentType",
				"0001");
		getOrderDetail.getDocumentElement().setAttribute("EnterpriseCode",
				orderEle.getAttribute("EnterpriseCode"));
		getOrderDetail.getDocumentElement().setAttribute("OrderHeaderKey",
				orderEle.getAttribute("OrderHeaderKey"));

		// The template narrows getOrderDetails output to the fields read in the loop; because it
		// is set on the shared environment, it is cleared right after the call.
		env.setApiTemplate("getOrderDetails", getOrderDetailTemplate.getDocument());
		logger.debug("getOrderDetails = " + getOrderDetail.toString());
		YFCDocument orderDetails = YFCDocument.getDocumentFor(
				CommonUtil.invokeAPI(env, "getOrderDetails", getOrderDetail.getDocument()));
		env.clearApiTemplate("getOrderDetails");
		YFCNodeList<YFCElement> orderLineList = orderDetails.getElementsByTagName("OrderLine");
		if (!YFCCommon.isVoid(orderLineList) && orderLineList.getLength() > 0) {
			for (int i = 0; i < orderLineList.getLength(); i++) {
				YFCElement orderLineElement = (YFCElement) orderLineList.item(i);
				YFCNodeList<YFCElement> orderStatusList = orderLineElement
						.getElementsByTagName("OrderStatus");
				ordLinChrList = orderLineElement.getElementsByTagName("LineCharge");

				for (int j = 0; j < orderStatusList.getLength(); j++) {
					YFCElement orderStatus = (YFCElement) orderStatusList.item(j);
					String status = orderStatus.getAttribute("Status");
					if (status != null && status.trim().equalsIgnoreCase("1300")) {
						// Every status 1300 entry adds a cancel line, even when it covers the
						// whole ordered quantity, so two such entries on one line give two cancel
						// lines with the same key.
						YFCElement cancelOrderLine = cancelOrderLines.createChild("OrderLine");
						cancelOrderLine.setAttribute("AvailableQtyForCancelAndStopDelivery",
								"Y");
						cancelOrderLine.setAttribute("ModificationAllowed", "Y");
						cancelOrderLine.setAttribute("Override", "Y");
						cancelOrderLine.setAttribute("OrderLineKey",
								orderStatus.getAttribute("OrderLineKey"));
						// QtyToCancel copies StatusQty as given, while the remaining OrderedQty is
						// computed. OrderedQty 5 with StatusQty 2 sends a remaining OrderedQty of
						// 3.0, since String.valueOf on a Double prints a decimal part.
						cancelOrderLine.setAttribute("QtyToCancel",
								orderStatus.getAttribute("StatusQty"));
						YFCElement orderLineTranQuantity = cancelOrderLine
								.createChild("OrderLineTranQuantity");
						Double orderedQty = Double
								.parseDouble(orderLineElement.getAttribute("OrderedQty"));
						Double backorderQty = Double.parseDouble(orderStatus.getAttribute("StatusQty"));
						Double newOrderedQty = orderedQty - backorderQty;
						orderLineTranQuantity.setAttribute("OrderedQty", String.valueOf(newOrderedQty));
						orderLineTranQuantity.setAttribute("TransactionalUOM", "EACH");
						// Discounts are prorated only when quantity is left. OrderedQty 5 with
						// StatusQty 5 leaves 0, so the line is cancelled with no discount change.
						if (newOrderedQty > 0 && ordLinChrList != null && ordLinChrList.getLength() > 0) {
							if (!isPartLineCancel) {
								isPartLineCancel = true;
							}
							// Change Line Discount
							YFCElement updDicOrdLinEl = updDicOrdLinsEl.createChild("OrderLine");
							updDicOrdLinEl.setAttribute("OrderLineKey",
									orderStatus.getAttribute("OrderLineKey"));
							YFCElement updLinChrsEl = updDicOrdLinEl.createChild("LineCharges");
							prorateCancelLineCharge(updLinChrsEl, ordLinChrList, orderedQty, backorderQty, newOrderedQty);
						}
					}
				}
				ordLinChrList = null;
			}
		}
		logger.debug("TWCCCancelUnavailQuantAndResolveHoldImpl:cancelBackOrder " + cancelBackOrder.toString());
		// Sent even when no status matched, with an empty OrderLines; the response is parsed but
		// not used, and the discount update is sent only after this call returns.
		YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "changeOrder", cancelBackOrder.getDocument()));
		if (isPartLineCancel) {
			logger.debug("TWCCCancelUnavailQuantAndResolveHoldImpl :Change Discount Input " + updDisOrd.toString());
			YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "changeOrder", updDisOrd.getDocument()));
		}
		// Returns the details fetched before either changeOrder call, so they show quantities and
		// charges as they were when this method started.
		return orderDetails.getDocument();
	}

	/**
	 * Adds to LinChrsEl each discount line charge, reduced by the share that
	 * belongs to the backordered quantity.
	 *
	 * @param LinChrsEl
	 * @param ordLinChrList
	 * @param ordQty
	 * @param backordQty
	 * @param newOrdQty
	 */
	public void prorateCancelLineCharge(YFCElement LinChrsEl, YFCNodeList<YFCElement> ordLinChrList, Double ordQty, Double backordQty,
			Double newOrdQty) throws Exception {
		// Copies each Discount charge, in any case, with its name and a reduced ChargePerLine;
		// other categories are not written. The share removed is ChargePerLine × backordQty /
		// ordQty rounded to cents, and the remainder is rounded again. ChargePerLine 10 with
		// ordQty 3 and backordQty 1 gives 3.33 removed and 6.67 sent.
		double chargePerLine = 0;
		double cancelQtyDisc = 0;
		for (YFCElement ordLinChr : ordLinChrList) {
			if ("Discount".equalsIgnoreCase(ordLinChr.getAttribute("ChargeCategory"))) {
				YFCElement LinChrEl = LinChrsEl.createChild("LineCharge");
				LinChrEl.setAttribute("ChargeCategory",
						ordLinChr.getAttribute("ChargeCategory"));
				LinChrEl.setAttribute("ChargeName",
						ordLinChr.getAttribute("ChargeName"));
				chargePerLine = ordLinChr.getDoubleAttribute("ChargePerLine");
				cancelQtyDisc = (chargePerLine * backordQty) / ordQty;
				// Round to two decimal places
				cancelQtyDisc = Math.round(cancelQtyDisc * 100D) / 100D;
				logger.debug("TWCCCancelUnavailQuantAndResolveHoldImpl:prorateCancelLineCharge:cancelQtyDisc Rounding" + cancelQtyDisc);
				chargePerLine = chargePerLine - cancelQtyDisc;
				// Round to two decimal places
				chargePerLine = Math.round(chargePerLine * 100D) / 100D;
				logger.debug("TWCCCancelUnavailQuantAndResolveHoldImpl:prorateCancelLineCharge:chargePerLine" + chargePerLine);
				LinChrEl.setAttribute("ChargePerLine", chargePerLine);

			}
			chargePerLine = 0;
			cancelQtyDisc = 0;
		}
	}

	@Override
	public void setProperties(Properties arg0) throws Exception {
		
	}
}
