/*
 * Reads ship node, item and organization from the XML child of the input root and maps three
 * organization codes to their enterprise codes. It then counts unprocessed reschedule-trigger rows
 * for that item and enterprise over the environment's JDBC connection. When the count is zero it
 * calls a service with a new trigger document marked ProcessedFlag N. The input document is
 * returned as given.
 */
package com.fenlatia.sterling.enterprise.oms.inventory.api;

import com.fenlatia.sterling.enterprise.oms.repackage.api.FenlatiaWorkOrderVisiblityAgent;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class gets the inventory change xml and creates an item reschedule trigger
 * record when no unprocessed one exists for the item and enterprise.
 *
 */
public class InventoryChangeAPI extends FenlatiaBaseCustomAPI {

	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaWorkOrderVisiblityAgent.class);
	public Document inventoryChangeAPI(YFSEnvironment env, Document docInXML) throws Exception{

		PreparedStatement stmt = null;
		Connection con = ((YFSContext)env).getConnection();
		Element eleInXML = docInXML.getDocumentElement();
		Element eleInXMLXML = XMLUtil.getChildElement(eleInXML,"XML");
		String shipNode = eleInXMLXML.getAttribute("ShipNode"); 
		String itemID = eleInXMLXML.getAttribute("ItemID");
		String entCode = eleInXMLXML.getAttribute("Organization");
		// Organization codes other than these three pass through unchanged; for example
		// FENLATIA_MEX becomes FENLATIA_MEX_ENT, and that enterprise form is used for both the new
		// record and the count query.
		if(entCode.equals("FENLATIA_CAN")){
			entCode = "FENLATIA_CAN_ENT";
		}else if(entCode.equals("FENLATIA_CHN")){
			entCode = "FENLATIA_CHN_ENT";
		}else if(entCode.equals("FENLATIA_MEX")){
			entCode = "FENLATIA_MEX_ENT";
		}

		YFCDocument createInvChngTemp;
		// The trigger document is built before the check so it can be passed straight to the
		// service when no pending row exists.
		createInvChngTemp = YFCDocument.createDocument("EXTNITEMRESCHEDULETRIGGER");
		YFCElement eleInvChngTemp = createInvChngTemp.getDocumentElement();
		eleInvChngTemp.setAttribute("ItemID", itemID);
		eleInvChngTemp.setAttribute("EnterpriseCode", entCode);
		// N matches the query's PROCESSED_FLAG='N' filter, so a created record stops further ones
		// for the same item and enterprise until its flag changes.
		eleInvChngTemp.setAttribute("ProcessedFlag", "N");
		eleInvChngTemp.setAttribute("ShipNode", shipNode);
		Document createInvChngTempDoc = createInvChngTemp.getDocument();
		String query = getSelectQuery(entCode,itemID,shipNode);

		try {
			stmt = con.prepareStatement(query);
			// The binding order must match the placeholders in getSelectQuery: item ID first,
			// enterprise code second.
			stmt.setString(1, itemID);
			stmt.setString(2, entCode);
			ResultSet rs = stmt.executeQuery();
			String strCount;
			// The count query returns one row, so the service is invoked at most once per call.
			while(rs.next()) {
				// The COUNT alias is read as text, trimmed and parsed to an int.
				strCount = rs.getString("COUNT").trim();
				int count = Integer.parseInt(strCount);
				if(count == 0){
					CommonUtil.invokeService(env, "FenlatiaEntIBCreateInventoryChangeRecordSync", createInvChngTempDoc);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			// The statement is closed whether or not the query or the service call threw; the
			// connection itself is not closed here.
			if (stmt != null)
				stmt.close();
		}
		return docInXML;
	}

	// Item id and enterprise code are bound as parameters 1 and 2
	private String getSelectQuery( String entCode, String itemId, String shipNode) {

		String queryStmt = "SELECT count(*) COUNT " 
				+ "FROM carter.EXTN_ITEM_RESCHEDULE_TRIGGER L " 
				+ "WHERE L.PROCESSED_FLAG='N' "
				+ "AND L.ITEM_ID=? " 
				+ "AND L.ENTERPRISE_CODE = ?";
		return queryStmt;
	}
}
