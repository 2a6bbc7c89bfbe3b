package com.fenlatia.sterling.enterprise.oms.shipment.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * Inbound API for the ProcessShipmentToJesta service. It edits the input document in place and
 * returns that same document.
 */
public class ProcessShipmentToJestaForTO extends FenlatiaBaseCustomAPI{
	private static YFCLogCategory log = YFCLogCategory
			.instance(ProcessShipmentToJestaForTO.class);
	/**
	 * Inbound API for ProcessShipmentToJesta service, the method removes BP_ shipment lines and
	 * adds the JestaReasonCode attribute, looked up from the REPACK_REASON_CODES common code, to the input
	 * 
	 * @param env
	 * @param docInXML
	 * @return
	 * @throws Exception
	 */
	
	public Document processShipmentToJesta(YFSEnvironment env, Document docInXML) throws Exception {
		
		log.beginTimer("processShipmentToJesta");
		
		// Calls from the Console skip everything below: BP_ lines are kept and no JestaReasonCode
		// is added. Only Source="Console" is set.
		if (!YFCCommon.isVoid(env.getProgId())) {
			log.debug("Env prog id is "+env.getProgId());
			if (env.getProgId().equalsIgnoreCase("Console")) {
				docInXML.getDocumentElement().setAttribute("Source", "Console"); //Set Source as Console
				log.debug("Shipment created during receive TO process from the UI");
				return docInXML; // return here without further processing
			}
		}

		YFCDocument inDoc = YFCDocument.getDocumentFor(docInXML);
		YFCElement eleInXML = inDoc.getDocumentElement();
		log.debug("processShipmentToJesta Input XML: " + eleInXML);

		// The list is taken before any removal, so it still holds every ShipmentLine of the input,
		// including the BP_ lines.
		YFCNodeList<YFCElement> eleShipmentLines = (YFCNodeList<YFCElement>) YXPath
				.getYFCNodeList("/Shipment/ShipmentLines/ShipmentLine",
						eleInXML);
		log.debug("Numbers of ShipmentLine received "
				+ eleShipmentLines.getLength());

		// Delete the BP shipmentlines
		for (YFCElement eleShipmentLine: eleShipmentLines) {
			String itemID = eleShipmentLine.getAttribute("ItemID");
			// Only the ItemID prefix is tested, and the test is case-sensitive.
			if (itemID.startsWith("BP_")){
				eleShipmentLine.getParentElement().removeChild(eleShipmentLine);
			}
		}



		String sWorkOrderType = "";
		String sCommonCode = "TRANSFER_RECEIPT_TO_JESTA";
		eleInXML.getAttribute("ShipNode");
		String rn = eleInXML.getAttribute("ReceivingNode");//retrieve the Receivenode from input xml
		// The work order type comes from the first line of this list only. Orders on the other
		// lines are not consulted.
		YFCElement shipmentLine = eleShipmentLines.item(0);

		/* Get the WorkOrderType from the Order custom attribute */
		log.debug("shipmentLine is ---" + shipmentLine);
		// If the Order or its Extn is missing, sWorkOrderType stays empty and the non-dekitting
		// codes below are used.
		if (shipmentLine != null && shipmentLine.getChildElement("Order") != null) {
			if (shipmentLine.getChildElement("Order").getChildElement("Extn") != null){
				sWorkOrderType = shipmentLine.getChildElement("Order").getChildElement("Extn").getAttribute("ExtnWorkOrderType");
				log.debug("sWorkOrderType is ---" + sWorkOrderType);
			}	
		}
		
		// The code is chosen by two tests. A non-blank ReceivingNode gives TRANSFER_*, otherwise
		// SHIPMENT_*, and DEKITTING adds _DEKIT. The chosen code is then looked up in
		// REPACK_REASON_CODES and stored as JestaReasonCode.
		if ("DEKITTING".equals(sWorkOrderType)){
			if (rn!=null && rn.length()>0) //validate receive node not blank for dekitting receive transaction
				sCommonCode = "TRANSFER_RECEIPT_TO_JESTA_DEKIT";//separate common code for dekitting
			else
				sCommonCode = "SHIPMENT_RECEIPT_TO_JESTA_DEKIT";
		}
		else{
			if (rn!=null && rn.length()>0) //validate receive node not blank for repack receive transaction
				sCommonCode = "TRANSFER_RECEIPT_TO_JESTA";
			else
				sCommonCode = "SHIPMENT_RECEIPT_TO_JESTA";
		}

		/*Execute the common code api */
		String shipOutReasonCode = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, sCommonCode, eleInXML.getAttribute("EnterpriseCode"),
				"REPACK_REASON_CODES");

		/* Add the attribute JestaReasonCode on the Shipment element in the output XML */
		eleInXML.setAttribute("JestaReasonCode", shipOutReasonCode);

		log.debug("processShipmentToJesta output: "+ XMLUtil.getXMLString(docInXML));

		log.endTimer("processShipmentToJesta");

		// The output is the mutated input document, not a copy.
		return docInXML;
	}

}
