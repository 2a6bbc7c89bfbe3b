/*
 * Looks up a single order line by its key through the CarterGetOrderLineList service. It reshapes
 * the result into an Order document that holds that order's header attributes, with the one line
 * under OrderLines.
 */
package com.fenlatia.sterling.enterprise.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetInputForOrderLineHolds extends FenlatiaBaseCustomAPI
		implements FenlatiaXMLLiterals {

	private static YFCLogCategory log = YFCLogCategory
			.instance(GetInputForOrderLineHolds.class);

	/**
	 * Calls the CarterGetOrderLineList service for the given order line and
	 * forms the output for the order line holds page.
	 */
	public Document getInputForOrderLineHolds(YFSEnvironment env, Document inDoc)
			throws Exception {

		log.debug("GetInputForOrderLineHolds getInputForOrderLineHolds started");
		log.debug("GetInputForOrderLineHolds:getInputForOrderLineHolds:inputxml:---> "
				+ XmlUtils.getString(inDoc));

		// The service input carries only the OrderLineKey from the caller; any other input
		// attributes are dropped.
		Document inDocXml = XmlUtils.createDocument("OrderLine");
		inDocXml.getDocumentElement().setAttribute("OrderLineKey",
				inDoc.getDocumentElement().getAttribute("OrderLineKey"));

		log.debug("input to getOrderList-->" + XmlUtils.getString(inDocXml));

		Document getOutListDoc = CommonUtil.invokeService(env,
				"CarterGetOrderLineList", inDocXml);

		log.debug("GetInputForOrderLineHolds:getOrderList output-->"
				+ XmlUtils.getString(getOutListDoc));

		NodeList orderList = getOutListDoc.getElementsByTagName("Order");

		// The output skeleton is built before the check, so when the service returns no Order the
		// caller still gets an Order with an empty OrderLines child.
		Document docOutputOrder = XmlUtils.createDocument("Order");
		Element eleOrderLines = XmlUtils.createChild(docOutputOrder.getDocumentElement(), "OrderLines");
		if (orderList.getLength() > 0) {
			// getElementsByTagName searches the whole result, so the first Order and the first
			// OrderLine in document order are used. The Order's attributes are copied onto the
			// output root, and the line is imported beneath OrderLines.
			Element eleOrder = (Element) getOutListDoc
					.getElementsByTagName("Order").item(0);
			Element eleOrderLine = (Element) getOutListDoc
					.getElementsByTagName("OrderLine").item(0);
			XmlUtils.setAttributes(eleOrder, docOutputOrder.getDocumentElement());
			XmlUtils.importElement(eleOrderLines, eleOrderLine);
		}
		log.debug("GetInputForOrderLineHolds:Final Output ---->"
				+ XmlUtils.getString(docOutputOrder));
		
		log.endTimer("GetInputForOrderLineHolds getInputForOrderLineHolds");

		return docOutputOrder;
	}
}
