/*
 * Calls getATP with the caller's document and a fixed output template. It then walks every
 * AvailableToPromiseInventory element in document order, keeping running totals of Supply and
 * Demand. Each element's Available attribute is rewritten to the cumulative net up to that period,
 * and the modified getATP output is returned.
 */
package com.fenlatia.sterling.enterprise.oms.inventory.api;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FenlatiaEntInventoryGraph extends FenlatiaBaseCustomAPI implements
		FenlatiaXMLLiterals {

	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaEntInventoryGraph.class);

	public Document getATPDetails(YFSEnvironment env, Document inDoc)
			throws Exception {

		log.beginTimer("FenlatiaEntInventoryGraph");
		log.debug("FenlatiaEntInventoryGraph getATPDetails started");

		Element eleInXML = inDoc.getDocumentElement();

		String strItemID = eleInXML.getAttribute("ItemID").trim();
		String strProductClass = eleInXML.getAttribute("ProductClass").trim();
		String strUOM = eleInXML.getAttribute("UnitOfMeasure").trim();
		StringBuffer strGetATPTemplateInputXml = new StringBuffer();

		// The template limits the getATP output to current supplies and demands and to ATP
		// supplies, demands, shortages and availability.
		strGetATPTemplateInputXml
				.append("<InventoryInformation><Item><CurrentInventory><Supplies><Supply Quantity='' SupplyType=''/></Supplies><Demands><Demand DemandType='' Quantity=''/></Demands></CurrentInventory><AvailableToPromiseInventory><Supplies><Supply/></Supplies><Demands><Demand/></Demands><Shortages/><Availability><Available/></Availability></AvailableToPromiseInventory></Item></InventoryInformation>");
		Document docGetATPTemplateXml = XmlUtils
				.createFromString(strGetATPTemplateInputXml.toString());
		// inDoc is passed to getATP unchanged; the trimmed item values read above are not sent
		// separately.
		Document docOutGetATP = CommonUtil.invokeAPI(env, docGetATPTemplateXml,
				"getATP", inDoc);

		NodeList inATPList = docOutGetATP
				.getElementsByTagName("AvailableToPromiseInventory");
		Element eleInATP;
		double supply_line = 0.0;
		double supply = 0.0;
		double demand_line = 0.0;
		double demand = 0.0;
		double net_availablity = 0.0;
		String availablity = null;
		String Net_Avail_Period = null;
		int i = 0;

		// Supply and demand are accumulated over the periods, so each period
		// gets the running net availability
		for (i = 0; i < inATPList.getLength(); i++) {
			eleInATP = (Element) inATPList.item(i);

			// A missing Supply or Demand attribute reads as an empty string, and parsing it throws
			// NumberFormatException, which ends the whole call.
			supply_line = Double.parseDouble(eleInATP.getAttribute("Supply"));
			demand_line = Double.parseDouble(eleInATP.getAttribute("Demand"));

			supply = supply_line + supply;
			demand = demand_line + demand;
			// For periods with Supply 10, Demand 4 and then Supply 5, Demand 8, the totals become
			// 10/4 and then 15/12, giving nets of 6.0 and then 3.0.
			net_availablity = supply - demand;
			availablity = eleInATP.getAttribute("Available").trim();
			Net_Avail_Period = Double.toString(net_availablity);

			// The period's own Available value is kept under NetAvailablity, and Available is
			// replaced by the running net as a double string such as "3.0".
			eleInATP.setAttribute("NetAvailablity", availablity);
			eleInATP.setAttribute("Available", Net_Avail_Period);

		}
		
		return docOutGetATP;
	}

}
