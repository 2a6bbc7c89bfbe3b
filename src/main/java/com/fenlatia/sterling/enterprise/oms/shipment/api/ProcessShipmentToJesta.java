/*
 * Restructures a shipment document in place and returns the same document. For each ShipmentLine,
 * the line's OrderLine is moved under a new OrderLines element created inside that line's Order.
 * Lines are handled by index from a node list taken before any move.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProcessShipmentToJesta extends FenlatiaBaseCustomAPI {

    private static YFCLogCategory log = YFCLogCategory
            .instance(ProcessShipmentToJesta.class);

    /**
     * Moves the OrderLine of each shipment line under a new OrderLines
     * element of that shipment line's Order.
     */
    public Document processShipmentToJesta(YFSEnvironment env, Document inXML)
            throws Exception {
        log.beginTimer("processShipmentToJesta");

        Element inputElem = inXML.getDocumentElement();

        log.debug("processShipmentToJesta Input XML: "
                + XMLUtil.getElementXMLString(inputElem));

        // The absolute path is resolved against the input, so the document needs a Shipment root
        // with a ShipmentLines child.
        Element eleShipmentLines = (Element)FenlatiaXpathUtil
                .getNode(inputElem, "/Shipment/ShipmentLines");
        log.debug("ShipmentLines Element from Input XML: "
                + XMLUtil.getElementXMLString(eleShipmentLines));
        // This list is live, but moving OrderLine nodes neither adds nor removes ShipmentLine
        // elements, so the length read next stays correct for the whole loop.
        NodeList nlShipmentLine = eleShipmentLines
                .getElementsByTagName("ShipmentLine");

        int iNodeLength = nlShipmentLine.getLength();
        log.debug("Numbers of ShipmentLine received " + iNodeLength);
        Element eleOrder = null;
        Element eleOrderLines = null;
        Element eleShipmentLine = null;
        Element eleOrderLine = null;
        for (int iLoopCntrl = 0; iLoopCntrl < iNodeLength; iLoopCntrl++) {
            eleShipmentLine = (Element)nlShipmentLine.item(iLoopCntrl);
            log.debug("ShipmentLine element inside loop "
                    + XMLUtil.getElementXMLString(eleShipmentLine));
            eleOrder = XMLUtil.getChildElement(eleShipmentLine, "Order");
            log.debug("Order Element "
                    + XMLUtil.getElementXMLString(eleOrder));
            // A new OrderLines element is added for each shipment line, even when its Order
            // already has one.
            eleOrderLines = inXML.createElement("OrderLines");
            eleOrder.appendChild(eleOrderLines);
            eleOrderLine = XMLUtil
                    .getChildElement(eleShipmentLine, "OrderLine");
            log.debug("OrderLine Element "
                    + XMLUtil.getElementXMLString(eleOrderLine));
            // DOM appendChild moves the existing OrderLine node instead of copying it, so the node
            // is no longer a direct child of the ShipmentLine.
            eleOrderLines.appendChild(eleOrderLine);
        }

        log.debug("processShipmentToJesta output: "
                + XMLUtil.getXMLString(inXML));

        log.endTimer("processShipmentToJesta");
        return inXML;
    }
}
