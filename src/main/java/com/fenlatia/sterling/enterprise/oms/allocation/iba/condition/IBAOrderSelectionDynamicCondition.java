/*
 * Decides whether an order line qualifies for selection by fetching the line and its order through
 * getOrderLineList and applying two checks: the order's PriorityNumber must lie within the
 * configured "low-high" range, and the line's effective request cancel date must not be in the
 * past. The platform supplies configuration through setProperties, which must run before
 * evaluateCondition. The condition returns false when no order line comes back.
 */
package com.fenlatia.sterling.enterprise.oms.allocation.iba.condition;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IBAOrderSelectionDynamicCondition implements YCPDynamicConditionEx {

	private static YFCLogCategory log = YFCLogCategory
			.instance(IBAOrderSelectionDynamicCondition.class);

	/**
	 * Holds PriorityNumberRange and EnterpriseCode; evaluateCondition reads it without a null
	 * check.
	 */
	private Map _properties;

	@Override
	public boolean evaluateCondition(YFSEnvironment env, String name,
			Map mapData, Document doc) {
		log.beginTimer("IBAOrderSelectionDynamicCondition:evaluateCondition");
		log.debug("Started IBAOrderSelectionDynamicCondition");
		log.debug("IBAOrderSelectionDynamicCondition Input XML: "
				+ XMLUtil.getXMLString(doc));
		String[] strPiorityRange = null;
		// The range is configured as "low-high"
		String priorityRange = (String) _properties.get("PriorityNumberRange");
		if (!XmlUtils.isVoid(priorityRange)) {
			// A run of one or more hyphens is the separator, so both "3-7" and "3--7" give ["3",
			// "7"].
			strPiorityRange = priorityRange.split("[-]+");
		}
		log.debug("Condition Name:::: " + name);
		log.debug("CONDITION PARAM::: ENTERPRISE:: "
				+ _properties.get("EnterpriseCode"));
		log.debug("CONDITION PARAM::: PriorityNumberRange:: " + priorityRange);
		String orderLineKey = doc.getDocumentElement().getAttribute(
				"OrderLineKey");
		Document outDoc = null;
		Element inEle = null;
		Element eleOutOrderListTemplate = null;
		try {
			inEle = XmlUtils.createDocument("OrderLine").getDocumentElement();
			inEle.setAttribute("OrderLineKey", orderLineKey);
			// String concatenation turns a missing EnterpriseCode into the text "null" rather than
			// a null attribute.
			inEle.setAttribute("EnterpriseCode", _properties
					.get("EnterpriseCode") + "");
			// The output template lists only the attributes read below: the line key and cancel
			// date, plus the order's key, enterprise, priority and cancel date.
			eleOutOrderListTemplate = XmlUtils
					.createDocument("OrderLineList").getDocumentElement();
			Element eleOutOrderLineTemplate = XmlUtils.createChild(
					eleOutOrderListTemplate, "OrderLine");
			eleOutOrderLineTemplate.setAttribute("OrderLineKey", "");
			eleOutOrderLineTemplate.setAttribute("ReqCancelDate", "");
			Element eleOutOrderTemplate = XmlUtils.createChild(
					eleOutOrderLineTemplate, "Order");
			eleOutOrderTemplate.setAttribute("OrderHeaderKey", "");
			eleOutOrderTemplate.setAttribute("EnterpriseCode", "");
			eleOutOrderTemplate.setAttribute("PriorityNumber", "");
			eleOutOrderTemplate.setAttribute("ReqCancelDate", "");
		} catch (Exception e) {
			log.debug("Exception::" + e.getMessage());
		}
		env.setApiTemplate("getOrderLineList",
				eleOutOrderListTemplate.getOwnerDocument());
		log.debug("inputxml to getOrderList--->"
				+ XmlUtils.getString(inEle.getOwnerDocument()));
		outDoc = CommonUtil.invokeAPI(env, "getOrderLineList",
				inEle.getOwnerDocument());
		log.debug("outputDoc getOrderList:: " + XMLUtil.getXMLString(outDoc));
		Element outOrderLineElement = null;
		if (!XmlUtils.isVoid(outDoc)) {
			// Only the first OrderLine in the returned list is examined.
			outOrderLineElement = (Element) outDoc.getDocumentElement()
					.getFirstChild();
		}
		env.clearApiTemplate("getOrderLineList");
		log.debug("First child:::"
				+ XmlUtils.getString(outOrderLineElement));
		Element outOrderElement = null;
		boolean isConditionTrue = true;
		if (outOrderLineElement != null) {
			outOrderElement = (Element) outOrderLineElement
					.getElementsByTagName("Order").item(0);
			String strOrderPriorityNumber = outOrderElement
					.getAttribute("PriorityNumber");
			log.debug("OrderPrioritynumber:::"
					+ strOrderPriorityNumber);
			// The priority check runs only when both bounds and the order's priority are
			// non-empty; otherwise priority does not affect the result. The bounds are inclusive:
			// with "3-7", priority 8 returns false, while 3, 5 and 7 pass.
			if (strPiorityRange != null && strPiorityRange.length > 1
					&& !XmlUtils.isVoid(strPiorityRange[1])
					&& !XmlUtils.isVoid(strPiorityRange[0])
					&& !XmlUtils.isVoid(strOrderPriorityNumber)) {
				int iHighestPrRange = Integer.parseInt(strPiorityRange[1]);
				int iLowestPrRange = Integer.parseInt(strPiorityRange[0]);
				int iOrderPrRange = Integer.parseInt(strOrderPriorityNumber);
				if (iOrderPrRange > iHighestPrRange
						|| iOrderPrRange < iLowestPrRange) {
					return false;
				} else {
					isConditionTrue = true;
				}
			}
			// The line is re-parsed as a YFCElement so that getDateAttribute can turn
			// ReqCancelDate into a YFCDate.
			YFCElement yEle = YFCDocument
					.getDocumentFor(
							XmlUtils.getString(outOrderLineElement))
					.getDocumentElement();
			YFCDate dateRequestCancelDate = yEle.getDateAttribute("ReqCancelDate");
			// Fall back to the order header's cancel date when the line has none
			if (XmlUtils.isVoid(dateRequestCancelDate)) {
				YFCElement yEleOrder = YFCDocument
						.getDocumentFor(
								XmlUtils.getString(outOrderElement))
						.getDocumentElement();
				dateRequestCancelDate = yEleOrder
						.getDateAttribute("ReqCancelDate");
			}
			String orderReqCancelDate = outOrderLineElement
					.getAttribute("ReqCancelDate");

			log.debug("RequestCancelDate:::" + dateRequestCancelDate);
			if (!XmlUtils.isVoid(dateRequestCancelDate)) {
				YFCDate sysCurrentDate = new YFCDate();
				log.debug("Current sysdate-->" + sysCurrentDate);
				// Only a cancel date strictly earlier than the current time rejects the line. A
				// date equal to or later than now passes, and so does a missing date.
				if (dateRequestCancelDate.compareTo(sysCurrentDate) < 0)
					return false;
			}

			log.endTimer("IBAOrderSelectionDynamicCondition:evaluateCondition");
			return isConditionTrue;
		}
		// Reached when getOrderLineList returns no order line for the key.
		return false;
	}

	@Override
	public void setProperties(Map props) {
		// Stores the caller's map as given.
		_properties = props;
	}
}
