/*
 * Recomputes discount charges on order lines whose quantities changed. Each OrderLine in the input
 * is matched by OrderLineKey against a getOrderLineList result for the same order. Every Discount
 * line charge of a matched line gets a new ChargePerLine in a changeOrder input sent with Action
 * MODIFY and Override Y. The changeOrder call runs even with an empty OrderLines, and the input
 * document is returned as passed.
 */
package com.jalleno.oms.order.api;

import com.jalleno.oms.util.TWCCBaseApi;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Iterator;

import org.w3c.dom.Document;

public class TWCCUpdateDiscountForCanceledItems extends TWCCBaseApi {

	private static final YFCLogCategory LOG = YFCLogCategory.instance(TWCCUpdateDiscountForCanceledItems.class);

	/**
	 * This method is used to update the discount on the line when the item is canceled.
	 * 
	 * @param env
	 * @param inDoc
	 */
	public Document updateDiscount(YFSEnvironment env, Document inDoc) {
		YFCDocument inXML = YFCDocument.getDocumentFor(inDoc);
		if (LOG.isDebugEnabled())
			LOG.debug("TWCCUpdateDiscountForCanceledItems:updateDiscount: inXML" + inXML);
		YFCElement inXMLDocEle = inXML.getDocumentElement();
		String strOHK = inXMLDocEle.getAttribute("OrderHeaderKey");
		// Input lines are taken from any depth below the root, and each supplies OrderLineKey,
		// ChangeInOrderedQty and OriginalOrderedQty.
		YFCNodeList<YFCElement> changeRelOrdLines = inXMLDocEle.getElementsByTagName("OrderLine");

		// getOrderLineListForCharges
		YFCDocument getOrderLineListTemp = YFCDocument.createDocument("OrderLineList");
		YFCElement orderLineTemp = getOrderLineListTemp.getDocumentElement().createChild("OrderLine");
		YFCElement lineChargesTemp = orderLineTemp.createChild("LineCharges");
		lineChargesTemp.createChild("LineCharge");
		YFCDocument getOrderLineListInput = YFCDocument.createDocument("OrderLine");
		getOrderLineListInput.getDocumentElement().setAttribute("OrderHeaderKey", strOHK);
		Document getOrderLineListOutput = invokeAPI(env, getOrderLineListTemp.getDocument(), "getOrderLineList",
				getOrderLineListInput.getDocument());

		// startChangeOrder
		YFCDocument changeOrderInput = YFCDocument.createDocument("Order");
		YFCElement changeOrderInputEle = changeOrderInput.getDocumentElement();
		changeOrderInputEle.setAttribute("Action", "MODIFY");
		changeOrderInputEle.setAttribute("Override", "Y");
		changeOrderInputEle.setAttribute("OrderHeaderKey", strOHK);
		YFCElement changeOrderLines = changeOrderInputEle.createChild("OrderLines");
		// These are shared across loop iterations and overwritten for each order line and charge,
		// so no value carries meaning from one line to the next.
		double invQty = 0, remaningChrg = 0, invChrgAmt = 0, disEligibleQty = 0, chargePerLine = 0;

		if (changeRelOrdLines != null && changeRelOrdLines.getLength() > 0) {
			for (YFCElement changeRelOrdLine : changeRelOrdLines) {
				String orderLineKeyChangeRel = changeRelOrdLine.getAttribute("OrderLineKey");
				double changeInOrderQuantity = changeRelOrdLine.getDoubleAttribute("ChangeInOrderedQty");
				double originalOrderedQty = changeRelOrdLine.getDoubleAttribute("OriginalOrderedQty");

				// ITERATE[CHILD::getOrderLineList::Order::OrderLines::OrderLine
				// [key.xa="orderLineKey.xa"] ]
				if (getOrderLineListOutput != null) {
					YFCDocument getOrderLineListOutputDoc = YFCDocument.getDocumentFor(getOrderLineListOutput);
					YFCIterable<YFCElement> orderLines = getOrderLineListOutputDoc.getDocumentElement()
							.getChildren("OrderLine");
					if (orderLines != null) {
						for (Iterator<YFCElement> itr = orderLines.iterator(); itr.hasNext();) {
							YFCElement orderLine = itr.next();
							String orderLineKey = orderLine.getAttribute("OrderLineKey");
							// Read for every listed line before the key check, defaulting to 0
							// when the line has no invoiced quantity.
							invQty = orderLine.getDoubleAttribute("InvoicedQuantity", 0.0);
							if (orderLineKeyChangeRel.equalsIgnoreCase(orderLineKey)) {

								// APPEND & Bind::changeOrder::Order::OrderLines::OrderLine (OrderLineKey,
								// OrderLineKey.xa)
								YFCElement changeOrderLine = changeOrderLines.createChild("OrderLine");
								changeOrderLine.setAttribute("OrderLineKey", orderLineKeyChangeRel);

								// APPEND & LineCharges::changeOrder::Order::OrderLines::OrderLine::LineCharges

								YFCElement changeOrderLineCharges = changeOrderLine.createChild("LineCharges");

								// LineCharge elements are found anywhere under the line, and only
								// those whose ChargeCategory is Discount, ignoring case, are
								// copied.
								YFCNodeList<YFCElement> lineCharges = orderLine.getElementsByTagName("LineCharge");

								if (lineCharges != null && lineCharges.getLength() > 0) {
									for (YFCElement lineCharge : lineCharges) {
										if ("Discount".equalsIgnoreCase(lineCharge.getAttribute("ChargeCategory"))) {

											// APPEND & LineCharge::changeOrder::Order::OrderLines::OrderLine::LineCharges
											// ::LineCharge

											YFCElement changeOrderLineCharge = changeOrderLineCharges
													.createChild("LineCharge");
											changeOrderLineCharge.setAttribute("ChargeCategory",
													lineCharge.getAttribute("ChargeCategory"));
											changeOrderLineCharge.setAttribute("ChargeName",
													lineCharge.getAttribute("ChargeName"));
											remaningChrg = lineCharge.getDoubleAttribute("RemainingChargePerLine",
													0.0);
											invChrgAmt = lineCharge.getDoubleAttribute("InvoicedChargePerLine", 0.0);
											disEligibleQty = originalOrderedQty - invQty;
											// The new charge is the invoiced part plus the
											// remaining part, adjusted by the quantity change over
											// the uninvoiced quantity. Example: invoiced charge 0,
											// remaining 10, original quantity 5, invoiced quantity
											// 0 and change -2 give 10 + (10 × -2) / 5 = 6.
											chargePerLine = invChrgAmt + ((remaningChrg) + (remaningChrg
													* changeInOrderQuantity) / disEligibleQty);
											changeOrderLineCharge.setAttribute("ChargePerLine", chargePerLine);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		if (LOG.isDebugEnabled())
			LOG.debug("TWCCUpdateDiscountForCanceledItems:updateDiscount: changeOrder api input:" + changeOrderInput);
		// The changeOrder output is ignored, and the caller gets inDoc back as passed.
		invokeAPI(env, "changeOrder", changeOrderInput.getDocument());
		return inDoc;
	}
}
