package com.fenlatia.sterling.enterprise.oms.can.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Prepares the changeOrder input for a demand order and invokes changeOrder, <br>
 * followed by changeOrderStatus when order lines have to be moved to Completed status. <br>
 * 
 * Algorithm
 * 
 * <ol>
 * <li>Get the details of the order to be modified</li>
 * <li>Reject the changeOrder if the order status is completed</li>
 * <li>Preparing the changeOrderStatus input if CompleteIndicator is Y in the input XML</li>
 * <li>Looping the OrderLines in the input XML and sync back the details from database</li>
 * <li>Setting the date value to last posted if a later value is posted in changeOrder call</li>
 * <li>Invoking the changeOrder API with the modified input</li>
 * <li>Invoking the changeOrderStatus API to move the lines to Completed Status.</li>
 * </ol>
 */
public class PrepareDemandOrderChangeInput extends FenlatiaBaseCustomAPI {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(PrepareDemandOrderChangeInput.class);
	/**
	 * Prepares the changeOrder input for a demand order and invokes changeOrder, <br>
	 * followed by changeOrderStatus when order lines have to be moved to Completed
	 * status. <br>
	 * 
	 * Algorithm
	 * 
	 * <ol>
	 * <li>Get the details of the order to be modified</li>
	 * <li>Reject the changeOrder if the order status is completed</li>
	 * <li>Preparing the changeOrderStatus input if CompleteIndicator is Y
	 * in the input XML</li>
	 * <li>Looping the OrderLines in the input XML and sync back the details from
	 * database</li>
	 * <li>Setting the date value to last posted if a later value is posted in
	 * changeOrder call</li>
	 * <li>Invoking the changeOrder API with the modified input</li>
	 * <li>Invoking the changeOrderStatus API to move the lines to Completed
	 * Status.</li>
	 * </ol>
	 * 
	 * @param env
	 *            YFS Environment context variable
	 * @param docInXML
	 *            Document that represents the input XML to the changeOrder API
	 * 
	 */
	public Document prepareDemandOrderChangeInput(YFSEnvironment env, Document docInXML) throws Exception {
		LOGGER.debug("Started prepareDemandOrderChangeInput");
		if (YFCCommon.isVoid(docInXML)) {
			throw new YFSException("Input XML is invalid", "EXTNCARE001000", "Input XML is invalid");
		}
		LOGGER.debug("prepareDemandOrderChangeInput input XML::" + XMLUtil.getXMLString(docInXML));
		PreparedStatement stmt = null;
		Connection con=((YFSContext)env).getConnection();
		Document docInChangeOrderStatus = null;
		String strProgID = env.getProgId(); 
		// Only a progId of "console" (any case) skips the OrderDate rewrite below. Console calls
		// keep the posted time.
		boolean isConsole = "console".equalsIgnoreCase(strProgID) ? true : false;
		Element eleInXML = docInXML.getDocumentElement();
		Element eleInXMLOrderEnt = (Element) FenlatiaXpathUtil.getNode(eleInXML, "/Order");
		String enterpriseCode = eleInXMLOrderEnt.getAttribute("EnterpriseCode");
		//Time zone Logic Start
		
			String orderDate = eleInXMLOrderEnt.getAttribute("OrderDate");
			new SimpleDateFormat("yyyy-MM-dd");
			Date sysdate = new Date();
			// Check whether daylight saving time is in effect
			TimeZone tz = TimeZone.getTimeZone("US/Eastern");			
			// The daylight saving check uses the current system time, not the posted OrderDate, so
			// the offset in effect now is applied to every order.
			boolean inDs = tz.inDaylightTime(sysdate);
			if (!inDs && !isConsole) {
				// Outside daylight saving time, OrderDate keeps only its date part and gets a
				// fixed time of 05:00:00. For example, "2021-01-15T13:22:10" becomes
				// "2021-01-15T05:00:00". OrderDate must contain "T", or substring throws.
				orderDate = orderDate.substring(0, orderDate.indexOf("T")) + "T05:00:00";			
				eleInXMLOrderEnt.setAttribute("OrderDate", orderDate);
			} else if(inDs && !isConsole ){
				// During daylight saving time the fixed time is 04:00:00 instead.
				orderDate = orderDate.substring(0, orderDate.indexOf("T")) + "T04:00:00";
				System.out.println(orderDate );
				eleInXMLOrderEnt.setAttribute("OrderDate", orderDate);
			}
		//End
		Element eleInXMLExtn = XMLUtil.getChildElement(eleInXML, "Extn");
		if (YFCCommon.isVoid(eleInXMLExtn)) {
			eleInXMLExtn = XMLUtil.createChild(eleInXML, "Extn");
		}
		Element eleInChangeOrderStatusOLs = null;
		// The header IsShipComplete is always sent to changeOrder as N. The posted value goes to
		// Extn/ExtnIsShipComplete, which is Y only when the input was exactly "Y".
		if (eleInXML.getAttribute("IsShipComplete").equals("Y")) {
			eleInXML.setAttribute("IsShipComplete", "N");
			eleInXMLExtn.setAttribute("ExtnIsShipComplete", "Y");
		} else {
			eleInXMLExtn.setAttribute("ExtnIsShipComplete", "N");
		}
		// Set only when a matched line has positive quantity in status 3700. It decides whether
		// changeOrderStatus runs after changeOrder.
		Boolean bInvokeChangeOrderStatus = false;
		Boolean bPrepareChangeOrderStatusInput = false;
		
		// Create the getOrderList input document
		Document docInGetOrderList = XMLUtil.createDocument("Order");
		docInGetOrderList.getDocumentElement().setAttribute("DocumentType",
				"0001");
		docInGetOrderList.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
		docInGetOrderList.getDocumentElement().setAttribute("OrderNo",
				eleInXML.getAttribute("OrderNo"));
		LOGGER.debug("getOrderList input XML::" + XMLUtil.getXMLString(docInGetOrderList));
		
		// Invoke getOrderList to get order details
		Document docOutGetOrderList = CommonUtil.executeFlow(env, "FenlatiaEntGetOrderListSync", docInGetOrderList);
		String sTotalRecords = docOutGetOrderList.getDocumentElement()
				.getAttribute("TotalNumberOfRecords");
		Element eleOutGetOrderList = XMLUtil.getChildElement(docOutGetOrderList.getDocumentElement(),
				"Order");
		// Condition to check if more than one order matches
		if (!YFCCommon.isVoid(sTotalRecords)) {
			if (Integer.parseInt(sTotalRecords) > 1) {
				throw new YFSException("More than 1 matching order found", "EXTNCARE001001",
						"More than 1 matching order found");
			}
			// Condition to check if order exists
			if (YFCCommon.isVoid(eleOutGetOrderList)) {
				throw new YFSException("Order to be updated cannot be found", "EXTNCARE001002", "Order Not Found");
			}
			LOGGER.debug("Details of the order to be updated ::" + XMLUtil.getElementXMLString(eleOutGetOrderList));
		}
		// Condition to check the order status
		if (eleOutGetOrderList.getAttribute("Status").equals("Completed")) {
			throw new YFSException("Order is in Completed Status", "EXTNYFS10137",
					"YFS: Order cannot be modified in current status");
		}
		// If the order is in draft status, then setting the order to remove in case of cancellations.
		if (eleOutGetOrderList.getAttribute("Status")
				.equals("Draft Order Created")
				&& eleInXML.getAttribute("Action").equals("CANCEL"))
			eleInXML.setAttribute("Action", "REMOVE");

		Element eleOutGetOrderListExtn = XMLUtil.getChildElement(eleOutGetOrderList, "Extn");
		// Complete Order preparation
		if (eleInXML.getAttribute("CompleteIndicator").equals("Y")
				&& eleInXMLExtn.getAttribute("ExtnBulkInd").equals("N")) {
			// Updating the flag
			bPrepareChangeOrderStatusInput = true;
			// The status change input is built only when the header CompleteIndicator is Y and
			// ExtnBulkInd is exactly N. An absent ExtnBulkInd does not qualify.
			LOGGER.debug("Complete Indicator at order header level is " + bPrepareChangeOrderStatusInput);
			// Creating change order status input XML
			docInChangeOrderStatus = XMLUtil.createDocument("OrderStatusChange");
			// Listed lines are dropped from 3700 into 3700.001 under the custom transaction, with
			// transaction dependencies ignored.
			docInChangeOrderStatus.getDocumentElement().setAttribute("BaseDropStatus",
					"3700.001");
			docInChangeOrderStatus.getDocumentElement().setAttribute("DocumentType",
					"0001");
			docInChangeOrderStatus.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
			docInChangeOrderStatus.getDocumentElement().setAttribute("IgnoreTransactionDependencies",
					"Y");
			docInChangeOrderStatus.getDocumentElement().setAttribute("OrderNo",
					eleInXML.getAttribute("OrderNo"));
			docInChangeOrderStatus.getDocumentElement().setAttribute("TransactionId", "EXTN_CAR_ENT_CMPLT_ORDER.0001.ex");
			eleInChangeOrderStatusOLs = XMLUtil.createChild(docInChangeOrderStatus.getDocumentElement(),
					"OrderLines");
		}
		// getElementsByTagName searches the whole input, so OrderLine elements at any depth are
		// processed.
		NodeList inOrderLineList = docInXML.getElementsByTagName("OrderLine");
		for (int i = 0; i < inOrderLineList.getLength(); i++) {
			Element eleInOrderLine = (Element) inOrderLineList.item(i);
			// A header status of Cancelled skips only the trigger step. The rest of the line
			// handling still runs.
			if (!eleOutGetOrderList.getAttribute("Status").equals("Completed") &&
					!eleOutGetOrderList.getAttribute("Status").equals("Cancelled")) {
				Element eleOrderLineItem = XMLUtil.getChildElement(eleInOrderLine,"Item");
				String itemID=eleOrderLineItem.getAttribute("ItemID");
				String shipNode=eleInOrderLine.getAttribute("ShipNode");
				Document createInvChngTempDoc = XMLUtil.createDocument("EXTNITEMRESCHEDULETRIGGER");
				Element eleInvChngTemp = createInvChngTempDoc.getDocumentElement();
				eleInvChngTemp.setAttribute("ItemID", itemID);
				eleInvChngTemp.setAttribute("EnterpriseCode", enterpriseCode);
				eleInvChngTemp.setAttribute("ProcessedFlag", "N");
				eleInvChngTemp.setAttribute("ShipNode", shipNode);
				// The query counts unprocessed trigger rows for the item and enterprise. A new
				// trigger record is created only when that count is 0, so no second pending row is
				// added for the same item and enterprise.
				String query=getSelectQuery(enterpriseCode,itemID,shipNode);
				System.out.println("Query---------- "+query);
		        try {
		            // The statement is prepared and closed once per line. Closing it also closes
		            // its ResultSet.
		            stmt = con.prepareStatement(query); 
		            stmt.setString(1, itemID);
		            stmt.setString(2, enterpriseCode);
		            ResultSet rs = stmt.executeQuery();
		            while(rs.next()) {        
		            	// count(*) yields a single row, so the service runs at most once per line.
		            	String strCount = rs.getString("COUNT").trim();                   
		            	int count = Integer.parseInt(strCount);
		                if (count == 0) {  
		                CommonUtil.invokeService(env, "FenlatiaEntIBCreateInventoryChangeRecordSync", createInvChngTempDoc);
		                }
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		            // Rethrowing aborts the method before changeOrder is called.
		            throw e;
		        } finally {
		            if (stmt != null) {
		                stmt.close();
		            }
		        }
			}
			// Retrieving the CustomerPONo from the header level
			if (!YFCCommon.isVoid(eleInXML.getAttribute("CustomerPONo"))) {
				// When present, the header CustomerPONo is copied onto every line, replacing any
				// line value.
				eleInOrderLine.setAttribute("CustomerPONo",
						eleInXML.getAttribute("CustomerPONo"));
			}
			Element eleInOrderLineExtn = XMLUtil.getChildElement(eleInOrderLine, "Extn");
			if (YFCCommon.isVoid(eleInOrderLineExtn)) {
				throw new YFSException("Invalid Change Order Input XML", "EXTNCARE001003",
						"OrderLine element does not have Extn element");
			}
			// Condition to check if ExtnJestaLineNo and ExtnJestaSKUCounter exist
			if (YFCCommon.isVoid(eleInOrderLineExtn.getAttribute("ExtnJestaLineNo"))
					|| YFCCommon.isVoid(eleInOrderLineExtn.getAttribute("ExtnJestaSKUCounter"))) {
				// These two attributes are the key that matches posted lines to DB lines. They are
				// required even on CREATE lines.
				throw new YFSException("Mandatory attribute missing", "EXTNCARE001004",
						"ExtnJestaLineNo or ExtnJestaSKUCtr missing in the input XML");
			}

			Element eleInOrderLineHolds = XMLUtil.getChildElement(eleInOrderLine, "OrderHoldTypes");
			// Condition to check if Action = "Create"
			if (!YFCCommon.isVoid(eleInOrderLine.getAttribute("Action"))
					&& eleInOrderLine.getAttribute("Action").equals("CREATE")) {
				LOGGER.debug("A new order line is getting created");
				// Removing the 1300 hold type
				Iterator itr = XMLUtil.getChildren(eleInOrderLineHolds);
				while (itr.hasNext()) {
					Element eleInOrderLineHold = (Element) itr.next();
					if (eleInOrderLineHold.getAttribute("Status").equals("1300")) {
						eleInOrderLineHolds.removeChild(eleInOrderLineHold);
					}
				}
				// Adding the new release hold logic
				Element eleInOrderItem = XMLUtil.getChildElement(eleInOrderLine, "Item");
				String itemId = eleInOrderItem.getAttribute("ItemID").trim();
				// EnterpriseCode must contain "_ENT". The product organization is the part before
				// it, so "ABC_ENT" gives "ABC". Without "_ENT", substring throws.
				String prodOrgCode = enterpriseCode.substring(0, enterpriseCode.indexOf("_ENT"));
				String uom = eleInOrderItem.getAttribute("UnitOfMeasure");
				eleInOrderItem.getAttribute("ProductClass");
				Document manageItemInDoc = XMLUtil.createDocument("Item");
				Element eleManageItemIn = manageItemInDoc.getDocumentElement();
				eleManageItemIn.setAttribute("ItemGroupCode", "PROD");
				eleManageItemIn.setAttribute("ItemID", itemId);
				eleManageItemIn.setAttribute("OrganizationCode", prodOrgCode);
				eleManageItemIn.setAttribute("UnitOfMeasure", uom);
				LOGGER.debug("Template XML for manageItem Resolve Hold:"+XMLUtil.getXMLString(manageItemInDoc));
				String manageItemTemp_Stst_temp="<Item ><Extn ExtnStatus=''/></Item>";
				LOGGER.debug("Template XML for manageItem:"+manageItemTemp_Stst_temp);
				YFCDocument manageItemTemp_temp = YFCDocument.parse(manageItemTemp_Stst_temp);
				Document getItemDetailsTemp=manageItemTemp_temp.getDocument();
				// The template limits the output to Item/Extn/@ExtnStatus, the only value read.
				Document outGetItemDetails = CommonUtil.invokeAPI(env, getItemDetailsTemp, "getItemDetails",manageItemInDoc);
				Element eleInGetItemXML = outGetItemDetails.getDocumentElement();
				Element eleItemXMLExtn = (Element)FenlatiaXpathUtil.getNode(eleInGetItemXML, "/Item/Extn");
				String itemStatus = eleItemXMLExtn.getAttribute("ExtnStatus").trim();
				// Add a resolved style level release hold if the item is on hold
				if(itemStatus.trim().equals("HOLD")){
					// Look up the release hold type from the common code list
					String style_Release_Hold=FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env,"STYLE_LEVEL_HOLD","DEFAULT","STYLE_LEVEL_RELEASE");
					style_Release_Hold=style_Release_Hold.trim();
					// The style hold is posted already resolved (1100), with its type taken from
					// the STYLE_LEVEL_HOLD common code.
					Element eleOrderLineHoldTemplate = XMLUtil.createChild(eleInOrderLineHolds, "OrderHoldType");
					eleOrderLineHoldTemplate.setAttribute( "Status", "1100" );
					eleOrderLineHoldTemplate.setAttribute("HoldType", style_Release_Hold);
				}
			} else {
				Boolean bLineExists = false;
				String sPrimeLineNo = "";
				String sSubLineNo = "";
				NodeList dbOrderLineList = docOutGetOrderList.getElementsByTagName("OrderLine");
				// The loop does not stop at the first match. Every DB line matching both keys is
				// applied, and a later match overwrites PrimeLineNo and SubLineNo.
				for (int j = 0; j < dbOrderLineList.getLength(); j++) {
					Element eleDbOrderLine = (Element) dbOrderLineList.item(j);
					Element eleDbOrderLineExtn = XMLUtil.getChildElement(eleDbOrderLine, "Extn");
					// Condition to check the input order against DB order
					if (eleInOrderLineExtn.getAttribute("ExtnJestaLineNo")
							.equals(eleDbOrderLineExtn.getAttribute("ExtnJestaLineNo"))
							&& eleInOrderLineExtn.getAttribute("ExtnJestaSKUCounter")
									.equals(eleDbOrderLineExtn.getAttribute("ExtnJestaSKUCounter"))) {
						sPrimeLineNo = eleDbOrderLine.getAttribute("PrimeLineNo");
						sSubLineNo = eleDbOrderLine.getAttribute("SubLineNo");
						// Error condition to check if the line is completed
						if (eleDbOrderLine.getAttribute("Status")
								.equals("Completed")) {
							String sError = "Order Line #" + sPrimeLineNo + " is in Completed Status";
							throw new YFSException(sError, "EXTNYFS10137",
									"YFS: Order Line cannot be modified in current status");
						}
						// The DB line keys are set on the posted line so that changeOrder targets
						// the existing order line.
						eleInOrderLine.setAttribute("PrimeLineNo", sPrimeLineNo);
						eleInOrderLine.setAttribute("SubLineNo", sSubLineNo);
						bLineExists = true;
						// Synching up the hold types
						Iterator itr = XMLUtil.getChildren(eleInOrderLineHolds);
						// Hold sync rule: a posted hold stays if its own status is 1100, or if the
						// DB line has the same HoldType already at 1100. Every other posted hold
						// on an existing line is removed before changeOrder.
						while (itr.hasNext()) {
							Boolean bRemoveHold = true;
							Element eleInOrderLineHold = (Element) itr.next();
							// Skip process if hold status is 1100
							if (!eleInOrderLineHold.getAttribute("Status")
									.equals("1100")) {
								NodeList dbOrderLineHoldList = eleDbOrderLine.getElementsByTagName("OrderHoldType");
								// Looping through the hold types
								for (int l = 0; l < dbOrderLineHoldList.getLength(); l++) {
									Element eleDbOrderLineHold = (Element) dbOrderLineHoldList.item(l);
									LOGGER.debug("DB Hold is " + XMLUtil.getElementXMLString(eleDbOrderLineHold));
									// Keep the input hold if the same hold type is resolved in the DB
									if (eleInOrderLineHold.getAttribute("HoldType").equals(
												eleDbOrderLineHold.getAttribute("HoldType"))
												&& eleDbOrderLineHold.getAttribute("Status").equals(
														"1100")) {
											bRemoveHold = false;
											LOGGER.debug("Same hold is there in thr DB with status as 1100");
									}
								}
							} else {
								LOGGER.debug("Status is 1100 and so not removing");
								bRemoveHold = false;
							}
							if (bRemoveHold) {
								eleInOrderLineHolds.removeChild(eleInOrderLineHold);
							}
						}
						Element eleInOrderLineNoteList = XMLUtil.getChildElement(eleInOrderLineExtn, "OrderLineNoteList");
						if (!YFCCommon.isVoid(eleInOrderLineNoteList)) {
							// DB notes other than JestaNotes are appended to the posted list, but
							// only when the input carries an OrderLineNoteList. JestaNotes come
							// only from the input. The header note list below follows the same
							// rule.
							NodeList dbOrderLineNoteList = eleDbOrderLineExtn.getElementsByTagName("OrderLineNote");
							for (int q = 0; q < dbOrderLineNoteList.getLength(); q++) {
								Element eleDBOrderLineNote = (Element) dbOrderLineNoteList.item(q);
								if (!eleDBOrderLineNote.getAttribute("NoteType")
										.equals("JestaNotes")) {
									Element eleInOrderLineNote = XMLUtil.createChild(eleInOrderLineNoteList, "OrderLineNote");
									eleInOrderLineNote.setAttribute("NoteType",
											eleDBOrderLineNote.getAttribute("NoteType"));
									eleInOrderLineNote.setAttribute("NoteText",
											eleDBOrderLineNote.getAttribute("NoteText"));
								}
							}
						}
						// Logic for Change Order Status
						if (bPrepareChangeOrderStatusInput
								&& eleInOrderLine.getAttribute("CompleteIndicator")
										.equals("Y")) {
							LOGGER.debug(
									"Complete Indicator is Y for order line no:  " + sPrimeLineNo);
							NodeList dbOrderStatusList = eleDbOrderLine.getElementsByTagName("OrderStatus");
							// Condition to check for shipped status
							for (int m = 0; m < dbOrderStatusList.getLength(); m++) {
								// Each 3700 status entry with a positive StatusQty becomes its own
								// OrderLine under that entry's OrderReleaseKey. For example, two
								// releases with 2 and 3 shipped give two lines of 2 and 3. A 3700
								// entry with zero quantity throws and aborts the whole change. A
								// line without any 3700 entry adds nothing.
								Element eleDbOrderStatus = (Element) dbOrderStatusList.item(m);
								if (eleDbOrderStatus.getAttribute("Status")
										.equals("3700")) {
									if (Double.valueOf(eleDbOrderStatus.getAttribute("StatusQty")) > 0.0) {
										bInvokeChangeOrderStatus = true;
										Element eleInChangeOrderStatusOL = XMLUtil.createChild(
												eleInChangeOrderStatusOLs, "OrderLine");
										eleInChangeOrderStatusOL.setAttribute("BaseDropStatus",
												"3700.001");
										eleInChangeOrderStatusOL.setAttribute("PrimeLineNo",
												sPrimeLineNo);
										eleInChangeOrderStatusOL.setAttribute("SubLineNo", sSubLineNo);
										eleInChangeOrderStatusOL.setAttribute("Quantity",
												eleDbOrderStatus.getAttribute("StatusQty"));
										eleInChangeOrderStatusOL.setAttribute("OrderReleaseKey",
												eleDbOrderStatus.getAttribute("OrderReleaseKey"));
									} else {
										String sError = "Cannot move order line #" + sPrimeLineNo
												+ " to Completed status";
										throw new YFSException("Quantity unavailable in Shipped status", "EXTNCARE001005",
												sError);
									}
								}
							}
						}
					}
				}
				// If the line does not exist in the system, throw exception
				if (!bLineExists) {
					String sError = "Unable to find order line in IBM corresponding to Jesta Line No #"
							+ eleInOrderLineExtn.getAttribute("ExtnJestaLineNo") + " and Jesta SKU #"
							+ eleInOrderLineExtn.getAttribute("ExtnJestaSKUCounter");
					throw new YFSException(sError, "EXTNCARE001006", "Order Update Failed");
				}
			}
		}
		// Condition to check posted dates later than existing dates
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Condition to check posted and existing ReqShipDate
		if (!YFCCommon.isVoid(eleInXML.getAttribute("ReqShipDate"))
				&& !YFCCommon.isVoid(eleOutGetOrderList.getAttribute("ReqShipDate"))) {
			// Dates are compared by day only, since parse reads just the leading yyyy-MM-dd part.
			// A posted date later than the stored one is replaced by the stored value, so these
			// dates can move earlier but never later.
			Date dInReqShipDate = sdf.parse(eleInXML.getAttribute("ReqShipDate"));
			Date dDBReqShipDate = sdf.parse(eleOutGetOrderList.getAttribute("ReqShipDate"));
			if (dInReqShipDate.after(dDBReqShipDate)) {
				eleInXML.setAttribute("ReqShipDate",
						eleOutGetOrderList.getAttribute("ReqShipDate"));
			}
		}
		// Condition to check posted and existing ReqCancelDate
		if (!YFCCommon.isVoid(eleInXML.getAttribute("ReqCancelDate"))
				&& !YFCCommon.isVoid(eleOutGetOrderList.getAttribute("ReqCancelDate"))) {
			Date dInReqCancelDate = sdf.parse(eleInXML.getAttribute("ReqCancelDate"));
			Date dDBReqCancelDate = sdf.parse(eleOutGetOrderList.getAttribute("ReqCancelDate"));
			if (dInReqCancelDate.after(dDBReqCancelDate)) {
				eleInXML.setAttribute("ReqCancelDate",
						eleOutGetOrderList.getAttribute("ReqCancelDate"));
			}
		}
		// eleInXMLExtn is always present here because it is created above, so only the DB Extn
		// decides.
		if (!YFCCommon.isVoid(eleInXMLExtn) && !YFCCommon.isVoid(eleOutGetOrderListExtn)) {
			// Condition to check posted and existing ExtnArriveByDate
			if (!YFCCommon.isVoid(eleInXMLExtn.getAttribute("ExtnArriveByDate"))
					&& !YFCCommon.isVoid(eleOutGetOrderListExtn.getAttribute("ExtnArriveByDate"))) {
				Date dInArriveDate = sdf.parse(eleInXMLExtn.getAttribute("ExtnArriveByDate"));
				Date dDBArriveDate = sdf.parse(eleOutGetOrderListExtn.getAttribute("ExtnArriveByDate"));
				if (dInArriveDate.after(dDBArriveDate)) {
					eleInXMLExtn.setAttribute("ExtnArriveByDate",
							eleOutGetOrderListExtn.getAttribute("ExtnArriveByDate"));
				}
			}
			// Synching up the order note list
			Element eleInOrderNoteList = XMLUtil.getChildElement(eleInXMLExtn, "OrderNoteList");
			if (!YFCCommon.isVoid(eleInOrderNoteList)) {
				NodeList dbOrderNoteList = eleOutGetOrderListExtn.getElementsByTagName("OrderNote");
				for (int p = 0; p < dbOrderNoteList.getLength(); p++) {
					Element eleDBOrderNote = (Element) dbOrderNoteList.item(p);
					if (!eleDBOrderNote.getAttribute("NoteType")
							.equals("JestaNotes")) {
						Element eleInOrderNote = XMLUtil.createChild(eleInOrderNoteList, "OrderNote");
						eleInOrderNote.setAttribute("NoteType",
								eleDBOrderNote.getAttribute("NoteType"));
						eleInOrderNote.setAttribute("NoteText",
								eleDBOrderNote.getAttribute("NoteText"));
					}
				}
			}
		}
		// Set before changeOrder so code running in the same transaction can read that the change
		// came from this service.
		env.setTxnObject("DEMAND_ORDER_CHANGE_SERVICE", "Y");
		LOGGER.debug("changeOrder input XML::" + XMLUtil.getXMLString(docInXML));
		// changeOrder runs first, so changeOrderStatus acts on the updated order. If changeOrder
		// throws, no status change is made. The modified input, not the API output, is returned.
		CommonUtil.invokeAPI(env, "changeOrder", docInXML);
		if(bInvokeChangeOrderStatus) {
			LOGGER.debug("changeOrderStatus input XML::" + XMLUtil.getXMLString(docInChangeOrderStatus));
			CommonUtil.invokeAPI(env, "changeOrderStatus", docInChangeOrderStatus);
		}
		return docInXML;
	}
	// Parameters: 1 = item id, 2 = enterprise code
	private String getSelectQuery(String entCode,String itemId,String shipNode) {
        // The caller reads the count by the alias COUNT.
        return "SELECT count(*) COUNT FROM carter.EXTN_ITEM_RESCHEDULE_TRIGGER L WHERE L.PROCESSED_FLAG='N' AND L.ITEM_ID=? AND L.ENTERPRISE_CODE = ?";
   }
}
