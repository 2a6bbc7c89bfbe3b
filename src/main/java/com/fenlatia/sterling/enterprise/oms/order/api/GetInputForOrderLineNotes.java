/*
 * Looks up one order line by key through the CarterGetOrderLineList service. It returns an Order
 * document that carries the order's header attributes, that line under OrderLines, and the order's
 * AllowedModifications element.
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

public class GetInputForOrderLineNotes extends FenlatiaBaseCustomAPI
		implements FenlatiaXMLLiterals {

	private static YFCLogCategory log = YFCLogCategory
			.instance(GetInputForOrderLineNotes.class);

	/**
	 * Calls the CarterGetOrderLineList service for the given order line and
	 * forms the output for the order line notes page.
	 */
	public Document getInputForOrderLineNotes(YFSEnvironment env, Document inDoc)
			throws Exception {

		log.beginTimer("GetInputForOrderLineNotes getInputForOrderLineNotes");
		log.debug("GetInputForOrderLineNotes getInputForOrderLineNotes started");
		log.debug("GetInputForOrderLineNotes:getInputForOrderLineNotes:inputxml:---> "
				+ XmlUtils.getString(inDoc));

		// Only the OrderLineKey from the caller reaches the service.
		Document inDocXml = XmlUtils.createDocument("OrderLine");
		inDocXml.getDocumentElement().setAttribute("OrderLineKey",
				inDoc.getDocumentElement().getAttribute("OrderLineKey"));

		Document getOutListDoc = CommonUtil.invokeService(env,
				"CarterGetOrderLineList", inDocXml);

		NodeList orderList = getOutListDoc.getElementsByTagName("Order");

		// OrderLines is created up front, so an empty result still yields an Order with an empty
		// OrderLines, and OrderLines comes before AllowedModifications in the output.
		Document docOutputOrder = XmlUtils.createDocument("Order");
		Element eleOrderLines = XmlUtils.createChild(docOutputOrder.getDocumentElement(), "OrderLines");
		if (orderList.getLength() > 0) {
			Element eleOrder = (Element) getOutListDoc
					.getElementsByTagName("Order").item(0);
			Element eleOrderLine = (Element) getOutListDoc
					.getElementsByTagName("OrderLine").item(0);
			XmlUtils.setAttributes(eleOrder, docOutputOrder.getDocumentElement());
			// AllowedModifications is looked up as a direct child of the first Order. The line, by
			// contrast, is the first OrderLine found anywhere in the result.
			Element eleAllowedModifications = XmlUtils.getChildElement(eleOrder, "AllowedModifications");
			
			XmlUtils.importElement(eleOrderLines, eleOrderLine);
			// Imported after the line, so AllowedModifications sits beside OrderLines under the
			// output root.
			XmlUtils.importElement(docOutputOrder.getDocumentElement(), eleAllowedModifications);
		}
		log.debug("GetInputForOrderLineNotes:Final Output ---->"
				+ XmlUtils.getString(docOutputOrder));
		log.endTimer("GetInputForOrderLineNotes getInputForOrderLineNotes");
		
		return docOutputOrder;
	}
}
