package com.fenlatia.sterling.enterprise.oms.jpn.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
*
* *****************************************************************************************
* This is a custom class for handling demand order change input xml.In this class we will 
* First call the 'changeOrder' API and then based on whether the 'Complete' indicator is N or Y,
* decide whether to call only ChangeOrder(Case-'N') or first ChangeOrder followed by 
* ChangeOrderStatus(Case-'Y'). 
* *****************************************************************************************
* 
*/

public class PrepareDemandOrderChangeInput extends FenlatiaBaseCustomAPI {
	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(PrepareDemandOrderChangeInput.class);

	/**
	 * Looks up the order by OrderNo and rejects changes to a Completed order or line. It matches
	 * each non-CREATE input line to a stored line by ExtnJestaLineNo plus ExtnJestaSKUCounter,
	 * prunes holds, carries over stored notes and stops dates from moving later. It then calls
	 * changeOrder, and changeOrderStatus only when a line qualifies. Returns the modified input
	 * document; every rejection is a YFSException with an EXTN error code.
	 */
	public Document prepareDemandOrderChangeInput(YFSEnvironment env, Document docInXML) throws Exception {
		LOGGER.debug("Started prepareDemandOrderChangeInput");
		Document docInChangeOrderStatus = null;

		/** Checking if input XML is null/blank **/
		if (!YFCCommon.isVoid(docInXML)) {
			LOGGER.debug(new StringBuilder().append("prepareDemandOrderChangeInput input XML::")
					.append(XMLUtil.getXMLString(docInXML)).toString());

			Element eleInXML = docInXML.getDocumentElement();

			/** Getting the 'Extn' element from Input XML **/
			Element eleInXMLExtn = XMLUtil.getChildElement(eleInXML, "Extn");
			if (YFCCommon.isVoid(eleInXMLExtn)) {
				// Extn is created when absent so ExtnIsShipComplete can always be written; as a
				// result eleInXMLExtn is never void further down.
				eleInXMLExtn = XMLUtil.createChild(eleInXML, "Extn");
			}

			Element eleInChangeOrderStatusOLs = null;

			// The ship-complete flag is moved into Extn: the header always goes to changeOrder
			// with IsShipComplete N unless it was already other than Y, and ExtnIsShipComplete
			// keeps the received value, with anything but Y, including blank, recorded as N.
			if (eleInXML.getAttribute("IsShipComplete").equals("Y")) {
				eleInXML.setAttribute("IsShipComplete", "N");
				eleInXMLExtn.setAttribute("ExtnIsShipComplete", "Y");
			} else {
				eleInXMLExtn.setAttribute("ExtnIsShipComplete", "N");
			}

			/** Setting the Booleans **/
			Boolean bInvokeChangeOrderStatus = false;
			Boolean bPrepareChangeOrderStatusInput = false;

			/** Preparing the getOrderList input XML **/
			Document docInGetOrderList = XMLUtil.createDocument("Order");
			docInGetOrderList.getDocumentElement().setAttribute("DocumentType",
					"0001");
			docInGetOrderList.getDocumentElement().setAttribute("EnterpriseCode",
					"FENLATIA_JPN_ENT");
			docInGetOrderList.getDocumentElement().setAttribute("OrderNo",
					eleInXML.getAttribute("OrderNo"));

			LOGGER.debug(new StringBuilder().append("getOrderList input XML::")
					.append(XMLUtil.getXMLString(docInGetOrderList)).toString());

			/** Calling the getOrderList flow **/
			Document docOutGetOrderList = CommonUtil.executeFlow(env, "FenlatiaEntGetOrderListSync",
					docInGetOrderList);

			String sTotalRecords = docOutGetOrderList.getDocumentElement()
					.getAttribute("TotalNumberOfRecords");
			Element eleOutGetOrderList = XMLUtil.getChildElement(docOutGetOrderList.getDocumentElement(),
					"Order");

			if (!YFCCommon.isVoid(sTotalRecords)) {
				/** Checking if totalNumberOfRecords is > 1 **/
				if (Integer.parseInt(sTotalRecords) > 1) {
					throw new YFSException("More than 1 matching order found",
							"EXTNCARE001001",
							"More than 1 matching order found");
				}

				else if (YFCCommon.isVoid(eleOutGetOrderList)) {
					/**
					 **
					 * Throwing an exception if the order to be updated cannot be found
					 ***/
					throw new YFSException("Order to be updated cannot be found",
							"EXTNCARE001002", "Order Not Found");
				}

				/**
				 **
				 * Prepare the changeOrder API input using which updates are to be made to the draft order
				 ***/

				LOGGER.debug(new StringBuilder().append("Details of the order to be updated ::")
						.append(XMLUtil.getElementXMLString(eleOutGetOrderList)).toString());
			}

			/** If the order is in Completed status, do not allow the change order to happen **/
			if (eleOutGetOrderList.getAttribute("Status")
					.equals("Completed")) {
				throw new YFSException("Order is in Completed Status",
						"EXTNYFS10137",
						"YFS: Order cannot be modified in current status");
			}

			/** If a Cancel action arrives while the order is in Draft Order Created status, set the action to remove **/
			if (eleOutGetOrderList.getAttribute("Status")
					.equals("Draft Order Created")
					&& eleInXML.getAttribute("Action")
							.equals("CANCEL")) {
				// On a draft order a CANCEL is sent as REMOVE; in any other status the action goes
				// through unchanged.
				eleInXML.setAttribute("Action", "REMOVE");
			}

			Element eleOutGetOrderListExtn = XMLUtil.getChildElement(eleOutGetOrderList,
					"Extn");

			/** Case- If attribute of CompleteIndicator ="Y" is received on a LIVE order **/
			if (eleInXML.getAttribute("CompleteIndicator").equals("Y")
					&& eleInXML.getAttribute("OrderType").equals("LIVE")) {
				// The status change is built only when the header says CompleteIndicator Y on a
				// LIVE order; the line-level CompleteIndicator is checked only after this flag is
				// set.
				bPrepareChangeOrderStatusInput = true;
				LOGGER.debug(new StringBuilder().append("Complete Indicator at order header level is ")
						.append(bPrepareChangeOrderStatusInput).toString());

				/** Preparing the changeOrderStatus input **/
				docInChangeOrderStatus = XMLUtil.createDocument("OrderStatusChange");

				docInChangeOrderStatus.getDocumentElement().setAttribute(
						"BaseDropStatus", "3700.001");
				docInChangeOrderStatus.getDocumentElement().setAttribute("DocumentType",
						"0001");
				docInChangeOrderStatus.getDocumentElement().setAttribute("EnterpriseCode",
						"FENLATIA_JPN_ENT");
				docInChangeOrderStatus.getDocumentElement().setAttribute("IgnoreTransactionDependencies", "Y");
				docInChangeOrderStatus.getDocumentElement().setAttribute(
						"OrderNo",
						eleInXML.getAttribute("OrderNo"));
				docInChangeOrderStatus.getDocumentElement().setAttribute("TransactionId",
						"EXTN_CAR_ENT_CMPLT_ORDER.0001.ex");

				eleInChangeOrderStatusOLs = XMLUtil.createChild(docInChangeOrderStatus.getDocumentElement(),
						"OrderLines");
			}

			/** Getting the OrderLine elements in the Input XML **/
			NodeList inOrderLineList = docInXML.getElementsByTagName("OrderLine");

			// getElementsByTagName returns every OrderLine element anywhere in the input, not only
			// direct children of OrderLines.
			for (int i = 0; i < inOrderLineList.getLength(); i++) {
				Element eleInOrderLine = (Element) inOrderLineList.item(i);

				// A non-blank header CustomerPONo overwrites each line's own value; a blank one
				// leaves the lines as they are.
				if (!YFCCommon.isVoid(eleInXML.getAttribute("CustomerPONo"))) {
					eleInOrderLine.setAttribute("CustomerPONo", eleInXML.getAttribute("CustomerPONo"));
				}

				/** Getting the 'Extn' element from the OrderLine element of Input XML **/
				Element eleInOrderLineExtn = XMLUtil.getChildElement(eleInOrderLine, "Extn");

				/** If Extn element of OrderLine is null, then throw an exception **/
				if (YFCCommon.isVoid(eleInOrderLineExtn)) {
					throw new YFSException("Invalid Change Order Input XML",
							"EXTNCARE001003",
							"OrderLine element does not have Extn element");
				}

				/** If ExtnJestaLineNo or ExtnJestaSKUCounter are null/blank, then throw an exception **/
				if (YFCCommon.isVoid(eleInOrderLineExtn.getAttribute("ExtnJestaLineNo"))
						|| YFCCommon.isVoid(
								eleInOrderLineExtn.getAttribute("ExtnJestaSKUCounter"))) {
					throw new YFSException("Mandatory attribute missing",
							"EXTNCARE001004",
							"ExtnJestaLineNo or ExtnJestaSKUCtr missing in the input XML");
				}

				Element eleInOrderLineHolds = XMLUtil.getChildElement(eleInOrderLine,
						"OrderHoldTypes");

				// CREATE lines skip the stored-line lookup entirely, so they need no matching
				// Jesta keys in the stored order; only their status 1300 holds are dropped.
				if (!YFCCommon.isVoid(eleInOrderLine.getAttribute("Action"))
						&& eleInOrderLine.getAttribute("Action")
								.equals("CREATE")) {
					LOGGER.debug("A new order line is getting created");

					/** Removing all holds in status 1300 **/

					Iterator itr = XMLUtil.getChildren(eleInOrderLineHolds);
					while (itr.hasNext()) {
						Element eleInOrderLineHold = (Element) itr.next();

						if (eleInOrderLineHold.getAttribute("Status")
								.equals("1300")) {
							eleInOrderLineHolds.removeChild(eleInOrderLineHold);
						}
					}
				} else {
					Boolean bLineExists = false;
					String sPrimeLineNo = "";
					String sSubLineNo = "";

					// Searches the whole getOrderList output, so lines of every returned order are
					// candidates.
					NodeList dbOrderLineList = docOutGetOrderList
							.getElementsByTagName("OrderLine");

					/**
					 ** Looping through the order lines in the IBM DB and finding out the order line which has the
					 * same Jesta Line No and Jesta SKU Ctr
					 ***/
					for (int j = 0; j < dbOrderLineList.getLength(); j++) {
						Element eleDbOrderLine = (Element) dbOrderLineList.item(j);

						Element eleDbOrderLineExtn = XMLUtil.getChildElement(eleDbOrderLine,
								"Extn");

						// Every stored line matching both Jesta keys is processed, not just the
						// first; if several match, the last one's PrimeLineNo and SubLineNo stay
						// on the input line.
						if (eleInOrderLineExtn.getAttribute("ExtnJestaLineNo")
								.equals(eleDbOrderLineExtn.getAttribute("ExtnJestaLineNo"))
								&& eleInOrderLineExtn.getAttribute("ExtnJestaSKUCounter")
										.equals(eleDbOrderLineExtn
												.getAttribute("ExtnJestaSKUCounter"))) {
							sPrimeLineNo = eleDbOrderLine
									.getAttribute("PrimeLineNo");
							sSubLineNo = eleDbOrderLine.getAttribute("SubLineNo");

							/** If the order line status is Completed, throw an exception **/
							if (eleDbOrderLine.getAttribute("Status")
									.equals("Completed")) {
								String sError = new StringBuilder(2).append("Order Line #")
										.append(sPrimeLineNo).append(" is in Completed Status")
										.toString();

								throw new YFSException(sError, "EXTNYFS10137",
										"YFS: Order Line cannot be modified in current status");
							}

							eleInOrderLine.setAttribute("PrimeLineNo", sPrimeLineNo);
							eleInOrderLine.setAttribute("SubLineNo", sSubLineNo);

							bLineExists = true;
							Boolean bRemoveHold;

							Iterator itr = XMLUtil.getChildren(eleInOrderLineHolds);
							// A hold is kept if its input status is 1100, or if the stored line
							// has the same HoldType in status 1100; every other hold is removed.
							// Example: input hold A in 1300 with stored A in 1100 is kept, input
							// hold B in 1300 with stored B in 1300 is removed.
							while (itr.hasNext()) {
								bRemoveHold = true;

								Element eleInOrderLineHold = (Element) itr.next();

								/** If the hold is not in status 1100, it is removed from the input XML **/
								if (!eleInOrderLineHold.getAttribute("Status")
										.equals("1100")) {
									// Searches all descendants of the stored line, so hold types
									// nested anywhere under it are compared.
									NodeList dbOrderLineHoldList = eleDbOrderLine
											.getElementsByTagName("OrderHoldType");

									/**
									 ** Unless the same hold is present in the DB with status 1100, in which case it
									 * is kept in the input XML
									 ***/
									for (int l = 0; l < dbOrderLineHoldList.getLength(); l++) {
										Element eleDbOrderLineHold = (Element) dbOrderLineHoldList.item(l);

										LOGGER.debug(new StringBuilder().append("DB Hold is ")
												.append(XMLUtil.getElementXMLString(eleDbOrderLineHold)).toString());

										if (eleInOrderLineHold
												.getAttribute("HoldType")
												.equals(eleDbOrderLineHold
														.getAttribute("HoldType"))
												&& eleDbOrderLineHold
														.getAttribute("Status")
														.equals("1100")) {
											bRemoveHold = false;
											LOGGER.debug("Same hold is there in thr DB with status as 1100");
										}
									}
								}

								/** If status of hold is 1100, then keep it in the input XML **/
								else {
									LOGGER.debug("Status is 1100 and so not removing");
									bRemoveHold = false;
								}

								if (bRemoveHold) {
									eleInOrderLineHolds.removeChild(eleInOrderLineHold);
								}
							}

							/** Getting the OrderLineNoteList element from the Extn element of the input order line **/
							Element eleInOrderLineNoteList = XMLUtil.getChildElement(eleInOrderLineExtn,
									"OrderLineNoteList");

							/** If the OrderLineNoteList element is not null, then merge the notes from the DB **/
							if (!YFCCommon.isVoid(eleInOrderLineNoteList)) {
								NodeList dbOrderLineNoteList = eleDbOrderLineExtn
										.getElementsByTagName("OrderLineNote");

								for (int q = 0; q < dbOrderLineNoteList.getLength(); q++) {
									Element eleDBOrderLineNote = (Element) dbOrderLineNoteList.item(q);

									if (!eleDBOrderLineNote.getAttribute("NoteType").equals("JestaNotes")) {
										/** Creating the new order line note element with the notes from the DB **/
										Element eleInOrderLineNote = XMLUtil
												.createChild(eleInOrderLineNoteList, "OrderLineNote");

										eleInOrderLineNote.setAttribute("NoteType",
												eleDBOrderLineNote.getAttribute("NoteType"));
										eleInOrderLineNote.setAttribute("NoteText",
												eleDBOrderLineNote.getAttribute("NoteText"));
									}
								}
							}
							if (bPrepareChangeOrderStatusInput && eleInOrderLine
									.getAttribute("CompleteIndicator").equals("Y")) {
								LOGGER.debug(new StringBuilder()
										.append("Complete Indicator is Y for order line no:  ").append(sPrimeLineNo)
										.toString());

								/** Getting the order status for the order line being considered **/
								NodeList dbOrderStatusList = eleDbOrderLine
										.getElementsByTagName("OrderStatus");

								for (int m = 0; m < dbOrderStatusList.getLength(); m++) {
									Element eleDbOrderStatus = (Element) dbOrderStatusList.item(m);

									// Each status 3700 entry with a positive StatusQty adds one
									// status-change line for that release. Example: 2 units on one
									// release and 1 on another give two lines with Quantity 2 and
									// 1. A 3700 entry with zero or less aborts the call, and a
									// blank StatusQty makes Double.valueOf throw. A line with no
									// 3700 entry adds nothing.
									if (eleDbOrderStatus.getAttribute("Status")
											.equals("3700")) {
										if (!(Double.valueOf(eleDbOrderStatus.getAttribute(
												"StatusQty")) > 0)) {
											String sError = new StringBuilder()
													.append("Cannot move order line #")
													.append(sPrimeLineNo)
													.append(" to Completed status")
													.toString();
											throw new YFSException("Quantity unavailable in Shipped status",
													"EXTNCARE001005",
													sError);
										}
										bInvokeChangeOrderStatus = true;

										Element eleInChangeOrderStatusOL = XMLUtil
												.createChild(eleInChangeOrderStatusOLs, "OrderLine");
										eleInChangeOrderStatusOL.setAttribute(
												"BaseDropStatus",
												"3700.001");
										eleInChangeOrderStatusOL
												.setAttribute("PrimeLineNo", sPrimeLineNo);
										eleInChangeOrderStatusOL.setAttribute("SubLineNo",
												sSubLineNo);
										eleInChangeOrderStatusOL
												.setAttribute("Quantity", eleDbOrderStatus
														.getAttribute("StatusQty"));
										eleInChangeOrderStatusOL.setAttribute(
												"OrderReleaseKey",
												eleDbOrderStatus.getAttribute("OrderReleaseKey"));
									}
								}
							}
						}
					}

					// A non-CREATE input line with no stored counterpart fails the whole request
					// before changeOrder is called.
					if (!bLineExists) {
						String sError = new StringBuilder()
								.append("Unable to find order line in IBM corresponding to Jesta Line No #")
								.append(eleInOrderLineExtn.getAttribute("ExtnJestaLineNo"))
								.append(" and Jesta SKU #")
								.append(eleInOrderLineExtn.getAttribute("ExtnJestaSKUCounter"))
								.toString();
						throw new YFSException(sError, "EXTNCARE001006",
								"Order Update Failed");
					}

				}
			}

			/** Date format used to compare the input dates with those in the DB **/
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			/** Getting the request ship date from the DB **/
			if (!YFCCommon.isVoid(eleInXML.getAttribute("ReqShipDate"))
					&& !YFCCommon.isVoid(eleOutGetOrderList.getAttribute("ReqShipDate"))) {
				Date dInReqShipDate = sdf.parse(eleInXML.getAttribute("ReqShipDate"));
				Date dDBReqShipDate = sdf.parse(
						eleOutGetOrderList.getAttribute("ReqShipDate"));

				/**
				 ** Check if the new request ship date is greater than that in the DB and if so then do not update
				 * the ship date
				 ***/
				if (dInReqShipDate.after(dDBReqShipDate)) {
					eleInXML.setAttribute("ReqShipDate",
							eleOutGetOrderList.getAttribute("ReqShipDate"));
				}
			}

			/** Getting the request cancel date from the input XML **/
			if (!YFCCommon.isVoid(eleInXML.getAttribute("ReqCancelDate"))
					&& !YFCCommon.isVoid(eleOutGetOrderList.getAttribute("ReqCancelDate"))) {
				Date dInReqCancelDate = sdf
						.parse(eleInXML.getAttribute("ReqCancelDate"));
				Date dDBReqCancelDate = sdf
						.parse(eleOutGetOrderList.getAttribute("ReqCancelDate"));

				/**
				 ** Check if the new request cancel date is greater than that in the DB and if so then do not
				 * update the cancel date
				 ***/
				if (dInReqCancelDate.after(dDBReqCancelDate)) {
					eleInXML.setAttribute("ReqCancelDate",
							eleOutGetOrderList.getAttribute("ReqCancelDate"));
				}
			}

			// eleInXMLExtn is always present by now, so this effectively requires the stored order
			// to have an Extn.
			if (!YFCCommon.isVoid(eleInXMLExtn) && !YFCCommon.isVoid(eleOutGetOrderListExtn)) {
				/** Getting the arrive by date from the DB **/
				if (!YFCCommon.isVoid(eleInXMLExtn.getAttribute("ExtnArriveByDate"))
						&& !YFCCommon.isVoid(
								eleOutGetOrderListExtn.getAttribute("ExtnArriveByDate"))) {
					Date dInArriveDate = sdf.parse(
							eleInXMLExtn.getAttribute("ExtnArriveByDate"));
					Date dDBArriveDate = sdf.parse(
							eleOutGetOrderListExtn.getAttribute("ExtnArriveByDate"));

					/**
					 ** Check if the new arrive by date is greater than that in the DB and if so then do not update
					 * the arrive by date
					 ***/
					if (dInArriveDate.after(dDBArriveDate)) {
						eleInXMLExtn.setAttribute("ExtnArriveByDate", eleOutGetOrderListExtn
								.getAttribute("ExtnArriveByDate"));
					}
				}

				Element eleInOrderNoteList = XMLUtil.getChildElement(eleInXMLExtn, "OrderNoteList");

				/** Getting the OrderNote element from the Extn element of DB order **/
				if (!YFCCommon.isVoid(eleInOrderNoteList)) {
					NodeList dbOrderNoteList = eleOutGetOrderListExtn.getElementsByTagName("OrderNote");

					/** Looping through all the DB order notes **/
					for (int p = 0; p < dbOrderNoteList.getLength(); p++) {
						Element eleDBOrderNote = (Element) dbOrderNoteList.item(p);

						/** Only those notes apart from Jesta Note are getting added to the input XML **/
						if (!eleDBOrderNote.getAttribute("NoteType").equals("JestaNotes")) {
							/** Creating the new order note element with the notes from the DB **/
							Element eleInOrderNote = XMLUtil.createChild(eleInOrderNoteList, "OrderNote");

							eleInOrderNote.setAttribute("NoteType", eleDBOrderNote.getAttribute("NoteType"));
							eleInOrderNote.setAttribute("NoteText", eleDBOrderNote.getAttribute("NoteText"));
						}
					}
				}
			}

			// Calling changeOrder API
			env.setTxnObject("DEMAND_ORDER_CHANGE_SERVICE", "Y");
			LOGGER.debug(new StringBuilder().append("changeOrder input XML::")
					.append(XMLUtil.getXMLString(docInXML)).toString());

			// changeOrder always runs first; changeOrderStatus follows in the same environment, so
			// a failure there is thrown after changeOrder has already run.
			CommonUtil.invokeAPI(env, "changeOrder", docInXML);

			// Calling changeOrderStatus if any shipped order line was marked complete
			if (bInvokeChangeOrderStatus) {
				LOGGER.debug(new StringBuilder().append("changeOrderStatus input XML::")
						.append(XMLUtil.getXMLString(docInChangeOrderStatus)).toString());

				CommonUtil.invokeAPI(env, "changeOrderStatus", docInChangeOrderStatus);
			}

			// Returns the adjusted input, not the changeOrder output.
			return docInXML;

		} else {
			throw new YFSException("Input XML is invalid",
					"EXTNCARE001000", "Input XML is invalid");
		}
	}

}
