/*
 * Runs as a batch agent that turns pending rows of the EXTN_ECOM_BULK_DECREMENT table into
 * reductions of ordered quantity on bulk sales order lines. getJobs selects up to MaximumRecords
 * unprocessed rows for one enterprise. It marks them P through multiApi and returns them as one
 * Records document, whose LastInvAdjDecrementKey lets the next getJobs call resume after that key.
 * executeJob walks each Record, fetches matching open bulk order lines through getOrderLineList
 * and spends the adjusted quantity across them, grouping the new line quantities into one
 * changeOrder document per order number. Records are flagged Y, and the grouped documents go to
 * ECommBulkDecrementService only after every Record has been walked.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.agent;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The agent framework calls getJobs to pull work and executeJob for each returned document. The
 * two methods share no instance state besides the logger, so everything executeJob needs travels
 * inside the Records document.
 */
public class FenlatiaBulkInvAdjDecrementAgent extends YCPBaseAgent {

	private YFCLogCategory log = YFCLogCategory.instance(FenlatiaBulkInvAdjDecrementAgent.class);
	/**
	 * Service invoked once per changeOrder document built in executeJob.
	 */
	private static String serviceName = "ECommBulkDecrementService";
	/**
	 * Table names cannot be bound as JDBC parameters, so this name is concatenated into the SQL
	 * text in getSelectQuery.
	 */
	private static String tableName = "EXTN_ECOM_BULK_DECREMENT";

	/**
	 * Each Record carries a signed AdjustedQty; its absolute value is the amount to take off bulk
	 * order lines for that item, ship node and enterprise.
	 */
	public void executeJob(YFSEnvironment env, Document inDoc) throws Exception {

		log.debug("executeJob indoc is " + XMLUtil.getXMLString(inDoc));
		Element rootInDoc = inDoc.getDocumentElement();
		NodeList nlRecord = rootInDoc.getElementsByTagName("Record");
		int nlLength = nlRecord.getLength();
		// Keyed by trimmed order number and shared across all Records, so lines of one order found
		// for different Records end up in a single changeOrder call.
		HashMap<String, YFCDocument> BulkReductionOPXml = new HashMap<String, YFCDocument>();
		Element eleRecord = null;
		String strItemID = "";
		String strDC = "";
		String strQty = "";
		String strAdjustmentTs = "";
		String strEntCode = "";
		String strReasonCode = "";
		String strInvAdjDecrementKey = "";
		for (int i = 0; i < nlLength; i++) {
			log.debug("FIRST LOOP " + i);
			eleRecord = (Element) nlRecord.item(i);
			strItemID = eleRecord.getAttribute("ItemID");
			strDC = eleRecord.getAttribute("ShipNode");
			strQty = eleRecord.getAttribute("AdjustedQty");
			strAdjustmentTs = eleRecord.getAttribute("AdjustmentTs");
			strReasonCode = eleRecord.getAttribute("ReasonCode");
			strEntCode = eleRecord.getAttribute("EnterpriseCode");
			strInvAdjDecrementKey = eleRecord.getAttribute("InvAdjDecrementKey");

			log.debug("strItemID is " + strItemID);
			log.debug("ShipNode is " + strDC);
			log.debug("strQty is " + strQty);
			log.debug("strAdjustmentTs is " + strAdjustmentTs);
			log.debug("strReasonCode is " + strReasonCode);
			log.debug("strInvAdjDecrementKey is " + strInvAdjDecrementKey);
			log.debug("strEntCode is " + strEntCode);
			// Make it positive number
			double sTotOrdQty = Math.abs(Double.parseDouble(strQty));

			// A missing or non-numeric AdjustedQty makes parseDouble throw before this call; the
			// exception leaves executeJob before any changeOrder is sent.
			YFCDocument outGetOrderLineListDoc = callGetOrderLineListAPI(env, strItemID, strDC, strEntCode);
			// Retrieve the order lines from the getOrderLineList output
			YFCElement outGetOrdLineListEle = outGetOrderLineListDoc.getDocumentElement();
			YFCNodeList<YFCElement> outGetOrdLineList = null;
			// Lines arrive oldest first because of LatestFirst=N in the input, so older bulk
			// orders are drained before newer ones.
			outGetOrdLineList = YXPath.getYFCNodeList("/OrderLineList/OrderLine", outGetOrdLineListEle);

			for (YFCElement outGetOrdLine : outGetOrdLineList) {
				log.debug("Second LOOP " + i);
				log.debug("getOrderLineList - OrderLine: " + outGetOrdLine);

				YFCElement eleItem = outGetOrdLine.getChildElement("ItemDetails");
				String sOutGetOrdLineListItemID = eleItem.getAttribute("ItemID");
				YFCElement eleOrder = outGetOrdLine.getChildElement("Order");

				// The list was already queried by ItemID, but ItemDetails is re-checked here
				// case-insensitively; non-matching lines add nothing yet still reach the zero
				// check at the end of the loop.
				if (sOutGetOrdLineListItemID.equalsIgnoreCase(strItemID)) {
					// Get the values from OrderLine->OrderLine node
					String bulkLineQty = outGetOrdLine.getAttribute("OrderedQty");
					String bulkDocType = eleOrder.getAttribute("DocumentType");
					String bulkLineOHK = eleOrder.getAttribute("OrderHeaderKey");
					String bulkLineOrderNo = eleOrder.getAttribute("OrderNo");
					// Fetch Enterprise Code from order from getOrderLineList
					// API output
					String bulkEntCode = eleOrder.getAttribute("EnterpriseCode");
					String bulkLinePrimeLineNo = outGetOrdLine.getAttribute("PrimeLineNo");
					String bulkLineSubLineNo = outGetOrdLine.getAttribute("SubLineNo");
					log.debug("getOrderLineList - OrderHeaderKey: " + bulkLineOHK + " - OrderNo: " + bulkLineOrderNo
							+ " - PL#: " + bulkLinePrimeLineNo + " - OrderedQuantity: " + bulkLineQty);

					// Reduce the bulk quantity

					double newQty = Math.round(Double.parseDouble(bulkLineQty));

					// OrderedQty is rounded to a whole number first. Outside FENLATIA_CAN_ENT the
					// remainder is spent greedily: with 4 left and a line of 10, the line becomes
					// 6 and 0 remain; with a line of 3, the line becomes 0 and 1 remains for the
					// next line. For FENLATIA_CAN_ENT neither value changes, so each matching line
					// is resent at its own rounded quantity, and the loop stops early only if the
					// adjustment was zero.
					if (!bulkEntCode.equals("FENLATIA_CAN_ENT")) {
						// Check the intake and ordered qty and proceed
						if (newQty >= sTotOrdQty) {
							newQty -= sTotOrdQty;
							sTotOrdQty = 0;
						} else {
							sTotOrdQty -= newQty;
							newQty = 0;
						}
					}

					log.debug("New Qty for Bulk Order Line: " + newQty);
					log.debug("Balance undecremented quantity on the order is : " + sTotOrdQty);

					// ////////////Add the decremented quantity to
					// ChangeOrder////////////

					log.debug("***************Prepare changeOrder Input XML***************");

					// The first matching line of an order creates the changeOrder header from that
					// line's Order element and picks the modification reason by enterprise; later
					// lines of the same order never overwrite these header values.
					if (!BulkReductionOPXml.containsKey(bulkLineOrderNo.trim())) {

						log.debug(bulkLineOrderNo + " not present in the map");
						// Create changeOrder input
						YFCDocument changeOrdDoc = YFCDocument.createDocument("Order");

						YFCElement changeOrdEle = changeOrdDoc.getDocumentElement();
						changeOrdEle.setAttribute("OrderNo", bulkLineOrderNo);
						changeOrdEle.setAttribute("DocumentType", bulkDocType);
						changeOrdEle.setAttribute("OrderHeaderKey", bulkLineOHK);
						changeOrdEle.setAttribute("EnterpriseCode", bulkEntCode);
						// Additional attributes for Change Order

						if (!bulkEntCode.equals("FENLATIA_CAN_ENT")) {
							// For non-Canada enterprises
							changeOrdEle.setAttribute("ModificationReasonCode", "TO_BULK_DECREMENT");
						} else {
							// For Canada
							changeOrdEle.setAttribute("ModificationReasonCode", "CAN_ECOM_BULK_DECREMENT");
						}

						changeOrdEle.setAttribute("BuyerOrganizationCode",
								eleOrder.getAttribute("BuyerOrganizationCode"));
						changeOrdEle.setAttribute("BillToID", eleOrder.getAttribute("BillToID"));
						changeOrdEle.setAttribute("CustomerPONo", eleOrder.getAttribute("CustomerPONo"));
						changeOrdEle.setAttribute("OrderDate", eleOrder.getAttribute("OrderDate"));

						// add orderlines
						YFCElement ordLineEle = changeOrdEle.createChild("OrderLines").createChild("OrderLine");
						ordLineEle.setAttribute("PrimeLineNo", bulkLinePrimeLineNo);
						ordLineEle.setAttribute("SubLineNo", bulkLineSubLineNo);
						// OrderedQty is the line's new total, not the amount removed.
						ordLineEle.setAttribute("OrderedQty", newQty);
						ordLineEle.setAttribute("ShipNode", outGetOrdLine.getAttribute("ShipNode"));
						// add item
						YFCElement ordLineItemEle = ordLineEle.createChild("Item");
						ordLineItemEle.setAttribute("ItemID", strItemID);

						BulkReductionOPXml.put(bulkLineOrderNo.trim(), changeOrdDoc);

					} else {

						// Later lines of the same order append another OrderLine under the
						// existing OrderLines element; the document is changed in place, so the
						// put below only re-stores the same reference.
						log.debug(bulkLineOrderNo + " present in the map");
						if (BulkReductionOPXml.containsKey(bulkLineOrderNo)) {
							YFCDocument bulkDecrementXML = BulkReductionOPXml.get(bulkLineOrderNo);
							YFCElement eleInXml = bulkDecrementXML.getDocumentElement();
							YFCElement ordLinesEle = eleInXml.getChildElement("OrderLines");
							YFCElement ordLineEle = ordLinesEle.createChild("OrderLine");
							ordLineEle.setAttribute("PrimeLineNo", bulkLinePrimeLineNo);
							ordLineEle.setAttribute("SubLineNo", bulkLineSubLineNo);
							ordLineEle.setAttribute("OrderedQty", newQty);
							ordLineEle.setAttribute("ShipNode", outGetOrdLine.getAttribute("ShipNode"));

							// add item
							YFCElement ordLineItemEle = ordLineEle.createChild("Item");
							ordLineItemEle.setAttribute("ItemID", strItemID);

							BulkReductionOPXml.put(bulkLineOrderNo, bulkDecrementXML);
						}
					}

				}
				// Checked after every line, matching or not, so the walk ends as soon as the
				// adjustment is fully spent and newer lines are left untouched.
				if (sTotOrdQty == 0) {
					break;
				}
			}

			// Update the inv_adj record to processed
			updateInvAdjustmentRecord(env, inDoc, "Y");
			log.debug("Ending bulkDecrement");
		}
		log.debug("Final map is " + BulkReductionOPXml);

		// HashMap iteration order is unspecified, so the order in which changeOrders are issued
		// across different orders is not fixed.
		Collection<YFCDocument> bulkXml = BulkReductionOPXml.values();
		Iterator<YFCDocument> it = bulkXml.iterator();

		while (it.hasNext()) {
			YFCDocument changeOrdDoc = it.next();
			log.debug("changeOrder indoc is " + XMLUtil.getXMLString(changeOrdDoc.getDocument()));
			CommonUtil.invokeService(env, serviceName, changeOrdDoc.getDocument());
		}

	}

	/**
	 * Builds the getOrderLineList input for one item at one ship node. It limits the search to
	 * DocumentType 0001 orders with Extn ExtnBulkInd=Y and filters lines against status 9000 using
	 * StatusQryType LT.
	 */
	private YFCDocument callGetOrderLineListAPI(YFSEnvironment env, String sItemID, String strDC, String strEntCode)
			throws SAXException, IOException {
		log.debug("***************Prepare getOrderLineList Input XML***************");
		YFCDocument getOrderLineListDoc = YFCDocument.createDocument("OrderLine");
		YFCElement getOrderLineListEle = getOrderLineListDoc.getDocumentElement();

		// add inputs for getOrderLineList with oldest first
		getOrderLineListEle.setAttribute("LatestFirst", "N");
		getOrderLineListEle.setAttribute("ShipNode", strDC);
		getOrderLineListEle.setAttribute("Status", "9000");
		getOrderLineListEle.setAttribute("StatusQryType", "LT");
		// add order
		YFCElement ordEle = getOrderLineListEle.createChild("Order");
		ordEle.setAttribute("DocumentType", "0001");

		// Codes containing FENLATIA_CAN or FENLATIA_CHN are replaced by the matching _ENT code,
		// and any other code is passed as given. The Canada form matters because executeJob
		// compares the returned order EnterpriseCode against FENLATIA_CAN_ENT.
		if (strEntCode.contains("FENLATIA_CAN")) {
			strEntCode = "FENLATIA_CAN_ENT";
		} else if (strEntCode.contains("FENLATIA_CHN")) {
			strEntCode = "FENLATIA_CHN_ENT";
		}

		ordEle.setAttribute("EnterpriseCode", strEntCode);
		// add item
		YFCElement ordLineItemEle = getOrderLineListEle.createChild("Item");
		ordLineItemEle.setAttribute("ItemID", sItemID);

		YFCElement ordExtnEle = ordEle.createChild("Extn");
		ordExtnEle.setAttribute("ExtnBulkInd", "Y");
		log.debug("Input for getOrderLineList: " + getOrderLineListEle);

		log.debug("***************Prepare getOrderLineList Template XML***************");
		// The template limits what comes back. executeJob reads OrderedQty, PrimeLineNo,
		// SubLineNo, ShipNode, ItemDetails/ItemID and the Order attributes, so any value newly
		// copied into changeOrder must also be listed here.
		String sdgetOrdLineListTemp = "<OrderLineList><OrderLine OrderedQty='' PrimeLineNo='' SubLineNo='' ShipNode='' Status='' MinLineStatus='' MaxLineStatus=''><ItemDetails ItemID='' /><Order DocumentType='' OrderHeaderKey='' OrderNo='' EnterpriseCode='' PrimeLineNo='' SubLineNo='' BuyerOrganizationCode='' BillToID='' CustomerPONo='' OrderDate=''/></OrderLine></OrderLineList>";
		log.debug("Template XML for getOrderLineList:" + sdgetOrdLineListTemp);
		YFCDocument dgetOrdLineListTemp = YFCDocument.parse(sdgetOrdLineListTemp); // String
																					// to
																					// YFCDocument
																					// doc
		Document getOrdLineListTemp = dgetOrdLineListTemp.getDocument(); // YFCDocument
																			// to
																			// Document
		// call getOrderLineList API
		Document outGetOrderLineListDoc = CommonUtil.invokeAPI(env, getOrdLineListTemp, "getOrderLineList",
				getOrderLineListDoc.getDocument());

		YFCDocument outDoc = YFCDocument.getDocumentFor(outGetOrderLineListDoc);
		log.debug("Output for getOrderLineList: " + outDoc);
		return outDoc;
	}

	/**
	 * Reads at most MaximumRecords unprocessed rows for the criteria EnterpriseCode, resuming
	 * after the key from lastMessage when one is present. Returns an empty list when no row
	 * matches, otherwise a single Records document.
	 */
	public List getJobs(YFSEnvironment env, Document criteria, Document lastMessage) throws Exception {
		List alReturnDocument = new ArrayList();
		Document docDBTopRecords = null;
		// Get maximum number of records to be picked up from the criteria
		String maxRecords = criteria.getDocumentElement().getAttribute("MaximumRecords");
		String entCode = criteria.getDocumentElement().getAttribute("EnterpriseCode");
		// Get the connection for executing query from custom table
		YFSContext yfsCont = null;
		// The cast requires the environment to be a YFSContext so its JDBC connection can run the
		// query on the custom table.
		yfsCont = (YFSContext) env;
		Connection con = yfsCont.getConnection();
		String lastMessageKey = "";
		PreparedStatement stmt = null;

		if (lastMessage != null) {
			log.debug("lastMessage is " + YFCDocument.getDocumentFor(lastMessage));
			// lastMessage is the last document returned by the previous getJobs round, so this is
			// the key set on that document's root further below.
			lastMessageKey = lastMessage.getDocumentElement().getAttribute("LastInvAdjDecrementKey");
			log.debug("lastMessage is " + lastMessageKey);
		}

		// SQL to fetch unprocessed records
		String query = getSelectQuery(maxRecords, entCode, lastMessageKey);
		try {
			// prepare the query
			stmt = con.prepareStatement(query);
			int paramIndex = 1;
			// Binding order must match the placeholders from getSelectQuery: enterprise first,
			// then the optional last key, then the row limit. An empty or non-numeric
			// MaximumRecords or key makes BigDecimal throw, and the catch below then returns the
			// empty list.
			stmt.setString(paramIndex++, entCode);
			if (!YFCCommon.isVoid(lastMessageKey)) {
				stmt.setBigDecimal(paramIndex++, new BigDecimal(lastMessageKey.trim()));
			}
			stmt.setBigDecimal(paramIndex, new BigDecimal(maxRecords.trim()));
			// execute the query
			ResultSet rs = stmt.executeQuery();
			String strLastRecKey = "";
			while (rs.next()) {
				log.debug("its in");
				// input doc to be passed to agent
				if (docDBTopRecords == null) {
					docDBTopRecords = XMLUtil.createDocument("Records");
				}

				Element eleRoot = docDBTopRecords.getDocumentElement();
				// Get the details

				String strInvAdjDecrementKey = rs.getString("INV_ADJ_DECREMENT_KEY").trim();
				String strItemID = rs.getString("ITEM_ID").trim();
				log.debug("strItemID -----------> " + strItemID);
				String strUom = rs.getString("UOM").trim();
				String strPrdClass = rs.getString("PRODUCT_CLASS").trim();
				String strDC = rs.getString("SHIP_NODE").trim();
				String strAdjustedQty = rs.getString("ADJUSTED_QTY").trim();
				String strAdjustmentTS = rs.getString("ADJUSTMENT_TS").trim();
				String strReasonCode = rs.getString("REASON_CODE").trim();

				// Prepare the element
				Element eleRecord = docDBTopRecords.createElement("Record");
				eleRecord.setAttribute("InvAdjDecrementKey", strInvAdjDecrementKey);
				eleRecord.setAttribute("ItemID", strItemID);
				eleRecord.setAttribute("ProductClass", strPrdClass);
				eleRecord.setAttribute("UnitOfMeasure", strUom);
				eleRecord.setAttribute("ShipNode", strDC);
				eleRecord.setAttribute("AdjustedQty", strAdjustedQty);
				eleRecord.setAttribute("AdjustmentTs", strAdjustmentTS);
				eleRecord.setAttribute("ReasonCode", strReasonCode);
				// EnterpriseCode comes from the criteria, not the row; the query already restricts
				// rows to that enterprise.
				eleRecord.setAttribute("EnterpriseCode", entCode);

				log.debug("InvAdjDecrementKey " + strInvAdjDecrementKey);
				log.debug("strItemID " + strItemID);
				log.debug("strPrdClass " + strPrdClass);
				log.debug("strUom" + strUom);
				log.debug("strDC " + strDC);
				log.debug("strAdjustedQty " + strAdjustedQty);
				log.debug("strAdjustmentTS " + strAdjustmentTS);
				log.debug("strReasonCode " + strReasonCode);

				// import this record to top records doc
				Node tempNode = docDBTopRecords.importNode(eleRecord, true);
				eleRoot.appendChild(tempNode);
				// Holds the key of the last row read; once set on the root, it becomes the lower
				// bound of the next query.
				strLastRecKey = strInvAdjDecrementKey;
			}

			if (docDBTopRecords != null) {

				docDBTopRecords.getDocumentElement().setAttribute("LastInvAdjDecrementKey", strLastRecKey);
				// update the processed flag
				updateInvAdjustmentRecord(env, docDBTopRecords, "P");
				log.debug("document here is " + XMLUtil.getXMLString(docDBTopRecords));
				alReturnDocument.add(docDBTopRecords);

			}

			return alReturnDocument;
		} catch (Exception e) {

			e.printStackTrace();
		}

		finally {
			if (stmt != null)
				stmt.close();

		}
		return alReturnDocument;
	}

	/**
	 * Builds one multiApi request with an API entry per Record. Each entry runs the
	 * FenlatiaEntChangeBulkDecrementRecords flow on the row identified by InvAdjDecrementKey and
	 * sets its ProcessedFlag to flagConstant: P from getJobs, Y from executeJob. With no Record
	 * elements it returns without calling the API. executeJob passes its whole input document, so
	 * every Record in the batch is flagged on each pass.
	 */
	private void updateInvAdjustmentRecord(YFSEnvironment env, Document inDoc, String flagConstant) {

		Document docIPMultiAPIUpdateRecords = XMLUtil.createDocument("MultiApi");

		NodeList nlRecord = inDoc.getElementsByTagName("Record");
		int nlLength = nlRecord.getLength();
		log.debug("updateInvAdjustmentRecord LENGTH IS " + nlLength);
		log.debug("condition is " + (nlLength == 0));

		if (nlLength == 0) {
			return;
		}

		Element eleRecord = null;
		Element eleAPI = null;
		Node tempNode = null;
		Element eleInput = null;
		Element eleEXTNEcomBulkDecrement = null;

		for (int i = 0; i < nlLength; i++) {
			log.debug("index is " + i);

			eleRecord = (Element) nlRecord.item(i);

			// Prepare API tag
			eleAPI = docIPMultiAPIUpdateRecords.createElement("API");
			eleAPI.setAttribute("FlowName", "FenlatiaEntChangeBulkDecrementRecords");
			eleAPI.setAttribute("IsExtendedDbApi", "Y");

			log.debug("point 1");

			tempNode = docIPMultiAPIUpdateRecords.importNode(eleAPI, true);
			docIPMultiAPIUpdateRecords.getDocumentElement().appendChild(tempNode);
			log.debug("point 2");
			// Prepare Input tag
			eleInput = docIPMultiAPIUpdateRecords.createElement("Input");
			tempNode = docIPMultiAPIUpdateRecords.importNode(eleInput, true);
			// item(i) finds the API just appended, because each pass adds exactly one API and one
			// Input in document order; adding either element anywhere else would shift this
			// indexing.
			docIPMultiAPIUpdateRecords.getDocumentElement().getElementsByTagName("API").item(i).appendChild(tempNode);
			log.debug("point 3");
			// Prepare EXTNEcomBulkDecrement tag
			eleEXTNEcomBulkDecrement = docIPMultiAPIUpdateRecords.createElement("EXTNEcomBulkDecrement");
			eleEXTNEcomBulkDecrement.setAttribute("InvAdjDecrementKey", eleRecord.getAttribute("InvAdjDecrementKey"));
			eleEXTNEcomBulkDecrement.setAttribute("ProcessedFlag", flagConstant);

			log.debug("point 4");
			tempNode = docIPMultiAPIUpdateRecords.importNode(eleEXTNEcomBulkDecrement, true);
			docIPMultiAPIUpdateRecords.getDocumentElement().getElementsByTagName("Input").item(i)
					.appendChild(tempNode);

		}

		log.debug("docIPMultiAPIUpdateRecords is " + XMLUtil.getXMLString(docIPMultiAPIUpdateRecords));
		CommonUtil.invokeAPI(env, "multiApi", docIPMultiAPIUpdateRecords);

	}

	/**
	 * row_number over INV_ADJ_DECREMENT_KEY numbers the qualifying rows, and the outer filter
	 * keeps the lowest-numbered ones. For example, with MaximumRecords 50 and a last key of 1200,
	 * unprocessed rows of the enterprise with keys above 1200 are numbered 1, 2 and so on in key
	 * order, and those numbered up to 50 are returned.
	 */
	private String getSelectQuery(String maxRecords, String entCode, String lastMessageKey) {
		// Enterprise code, last key and maximum records are bound as parameters
		String queryStmt = "SELECT T1.* FROM(" + "  SELECT row_number() over(order by L.INV_ADJ_DECREMENT_KEY) as rn "
				+ ",L.*" + "  FROM " + "carter." + tableName + " L  WHERE L.PROCESSED_FLAG='N' "
				+ "AND L.ENTERPRISE_CODE=? ";

		// The key condition is added only when a last key exists, which is why getJobs binds that
		// parameter under the same isVoid check.
		if (!YFCCommon.isVoid(lastMessageKey))
			queryStmt += "AND L.INV_ADJ_DECREMENT_KEY > ?";

		queryStmt += "  ) As T1" + "   WHERE T1.rn <= ?";

		log.debug("query is " + queryStmt);
		return queryStmt;
	}

}
