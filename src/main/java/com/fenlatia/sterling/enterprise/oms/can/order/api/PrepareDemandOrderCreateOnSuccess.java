package com.fenlatia.sterling.enterprise.oms.can.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Document;

/**
 * Runs after an order create succeeds. It queues at most one unprocessed item reschedule trigger
 * per item and enterprise.
 */
public class PrepareDemandOrderCreateOnSuccess extends FenlatiaBaseCustomAPI {

	private static final YFCLogCategory log = YFCLogCategory
			.instance(PrepareDemandOrderCreateOnSuccess.class);

	/**
	 * For each order line, creates an item reschedule trigger record unless an
	 * unprocessed one already exists for the item and enterprise.
	 */
	public Document prepareDemandOrderCreateOnSuccess(YFSEnvironment env,
			Document docInXML) throws Exception {
		//if input is null, throw validation exception and return
		if (!YFCCommon.isVoid(docInXML)) {
			log.debug(new StringBuilder(
					"prepareDemandOrderCreateOnSuccess input XML::")
					.append(XMLUtil.getXMLString(docInXML)).toString());
			//get elements from input xml 
			YFCDocument indoc = YFCDocument.getDocumentFor(docInXML);
			YFCElement eleInXML = indoc.getDocumentElement();
			String enterpriseCode = eleInXML.getAttribute("EnterpriseCode");

			YFCNodeList<YFCElement> inOrderLineList = eleInXML
					.getElementsByTagName("OrderLine");
			PreparedStatement stmt = null;
			// This is the transaction's own connection, so it is not closed here; only each
			// statement is.
			Connection con = ((YFSContext) env).getConnection();

			for (int i = 0; i < inOrderLineList.getLength(); i++) {
				YFCElement eleInOrderLine = (YFCElement) inOrderLineList
						.item(i);

				String shipNode = eleInOrderLine.getAttribute("ShipNode");
				YFCElement eleInOrderLineItem = eleInOrderLine.getChildElement("Item");

				// Every OrderLine must carry an Item child, otherwise this throws
				// NullPointerException.
				String itemId = eleInOrderLineItem.getAttribute("ItemID");
				
				String createInvChngTemp = new StringBuilder("<EXTNITEMRESCHEDULETRIGGER ItemID='").append(itemId)
						.append("' EnterpriseCode='").append(enterpriseCode)
						.append("' ProcessedFlag='N' ShipNode='")
						.append(shipNode).append("' />").toString();
				
				YFCDocument createInvChngTemp1 = YFCDocument
						.parse(createInvChngTemp);

				Document createInvChngTempDoc = createInvChngTemp1.getDocument();
				// The check ignores ShipNode, so a line for an item that already has an
				// unprocessed trigger on another node adds no record.
				String query = getSelectQuery();
				try {
					stmt = con.prepareStatement(query);
					stmt.setString(1, itemId);
					stmt.setString(2, enterpriseCode);
					ResultSet rs = stmt.executeQuery();
					//the query should have returned only one record.
					while(rs.next()){
						// count(*) yields exactly one row, and only a zero count leads to the
						// create service call.
						String strCount = rs.getString("COUNT").trim();
						int count = Integer.parseInt(strCount);
						if(count == 0){
							CommonUtil.invokeService(env, "FenlatiaEntIBCreateInventoryChangeRecordSync", createInvChngTempDoc);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				} finally {
					// A new statement is prepared for each line, so it is closed on each pass;
					// closing it also closes its result set.
					if (stmt != null)
						stmt.close();
				}
			}
			return docInXML;
		}
		// Void input is rejected with EXTNCARE001000.
		throw new YFSException("Input XML is invalid","EXTNCARE001000", "Input XML is invalid");
	}

	/**
	 * 
	 * @return queryStmt - the select query (to check the existence of a record in the table),
	 *         taking the item id and the enterprise code as parameters
	 */
	private String getSelectQuery() {
		String queryStmt = "SELECT count(*) COUNT FROM carter.EXTN_ITEM_RESCHEDULE_TRIGGER L WHERE L.PROCESSED_FLAG='N' AND L.ITEM_ID=? AND L.ENTERPRISE_CODE = ?";
		return queryStmt;
	}
}
