/*
 * Validates an incoming order-change XML against the stored order, reshapes it, and applies it
 * through changeOrder and, when needed, changeOrderStatus. prepareDemandOrderChangeInput fetches
 * the stored order by OrderNo through a getOrderList flow and rejects duplicate or completed
 * orders. It then maps each non-CREATE input line to a stored line by ExtnJestaLineNo and
 * ExtnJestaSKUCounter, copying PrimeLineNo and SubLineNo onto it. Along the way it prunes holds,
 * merges notes, caps dates at the stored values and builds a status-change document for line
 * quantities in 3700. changeOrder runs first, and changeOrderStatus follows only if some line
 * qualified; the input document is changed in place and returned.
 */
package com.fenlatia.sterling.enterprise.oms.hkg.order.api;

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
 * @Description:  prepareDemandOrderChangeInput class for creating input xml for changeOrder and changeOrderStatus
 */
public class PrepareDemandOrderChangeInput extends FenlatiaBaseCustomAPI {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(PrepareDemandOrderChangeInput.class);

	/**
	 * Every validation failure throws a YFSException with its own error code before changeOrder is
	 * called, so a rejected request leaves the order untouched; a date that fails to parse also
	 * throws before either API runs.
	 */
	public Document prepareDemandOrderChangeInput(YFSEnvironment env, Document docInXML) throws Exception {
		LOGGER.debug("Started prepareDemandOrderChangeInput");

		if (!YFCCommon.isVoid(docInXML)) {
			LOGGER.debug("prepareDemandOrderChangeInput input XML::" + XMLUtil.getXMLString(docInXML));
			
			Document docInChangeOrderStatus = null;
			Element eleInChangeOrderStatusOLs = null;
			Element eleInXML = docInXML.getDocumentElement();
			// Extn is created when absent so that ExtnIsShipComplete and the later Extn checks
			// always have an element to work on.
			Element eleInXMLExtn = XMLUtil.getChildElement(eleInXML, "Extn");
			if(YFCCommon.isVoid(eleInXMLExtn)) {
				eleInXMLExtn = XMLUtil.createChild(eleInXML, "Extn");
			}
			
			//Setting the order level IsShipComplete flag
			if(eleInXML.getAttribute("IsShipComplete").equals("Y")) {
				// Order-level ship-complete is moved into Extn: a header value of "Y" becomes "N"
				// with ExtnIsShipComplete "Y", and any other value leaves the header alone and
				// sets ExtnIsShipComplete "N".
				eleInXML.setAttribute("IsShipComplete", "N");
				eleInXMLExtn.setAttribute("ExtnIsShipComplete", "Y");
			} else {
				eleInXMLExtn.setAttribute("ExtnIsShipComplete", "N");
			}
			
			// bPrepareChangeOrderStatusInput records that the header requested completion;
			// bInvokeChangeOrderStatus is set only once a line adds a positive 3700 quantity, so a
			// header request with no qualifying line sends no changeOrderStatus.
			Boolean bInvokeChangeOrderStatus = false;
			Boolean bPrepareChangeOrderStatusInput = false;
			//Preparing getOrderList input and calling getOrderList to fetch the details of the order to be updated
			Document docInGetOrderList = XMLUtil.createDocument("Order");
			docInGetOrderList.getDocumentElement().setAttribute("DocumentType", "0001");
			docInGetOrderList.getDocumentElement().setAttribute("EnterpriseCode", "FENLATIA_HKG_ENT");
			docInGetOrderList.getDocumentElement().setAttribute("OrderNo", eleInXML.getAttribute("OrderNo"));
			LOGGER.debug("getOrderList input XML::" + XMLUtil.getXMLString(docInGetOrderList));
			
			// The lookup filters only on document type, enterprise code and OrderNo, and its root
			// reports TotalNumberOfRecords.
			Document docOutGetOrderList = CommonUtil.executeFlow(env, "FenlatiaEntGetOrderListSync", docInGetOrderList);
			String sTotalRecords = docOutGetOrderList.getDocumentElement().getAttribute("TotalNumberOfRecords");			
			Element eleOutGetOrderList = XMLUtil.getChildElement(docOutGetOrderList.getDocumentElement(), "Order");
						
			//Validating order exists in the DB and is not in completed status
			if(!YFCCommon.isVoid(sTotalRecords)) {
				// A count of 2 or more fails; a count of 0 or 1 passes only if an Order element
				// came back, and when the count attribute is empty neither check runs.
				if(Integer.parseInt(sTotalRecords) > 1) {
					throw new YFSException("More than 1 matching order found", "EXTNCARE001001", "More than 1 matching order found");
				} if(YFCCommon.isVoid(eleOutGetOrderList)) {
					throw new YFSException("Order to be updated cannot be found", "EXTNCARE001002", "Order Not Found");
				} else {
					LOGGER.debug("Details of the order to be updated ::" + XMLUtil.getElementXMLString(eleOutGetOrderList));
				}
			}
			
			// Status is matched as the exact display text "Completed".
			if (eleOutGetOrderList.getAttribute("Status").equals("Completed")) {
				throw new YFSException("Order is in Completed Status", "EXTNYFS10137",
						"YFS: Order cannot be modified in current status");
			}
			
			//Mapping the cancel action of a draft order to the REMOVE action
			if(eleOutGetOrderList.getAttribute("Status").equals("Draft Order Created") && eleInXML.getAttribute("Action").equals("CANCEL")) {
				// Only a draft order turns CANCEL into REMOVE; in any other status CANCEL is
				// passed on unchanged.
				eleInXML.setAttribute("Action", "REMOVE");
			}
				
			Element eleOutGetOrderListExtn = XMLUtil.getChildElement(eleOutGetOrderList, "Extn");
			
			//Preparing changeOrderStatus requirement at the order header level
			if(eleInXML.getAttribute("CompleteIndicator").equals("Y") && eleInXML.getAttribute("OrderType").equals("LIVE")) {
				
				// The status-change header is built only when CompleteIndicator is Y and OrderType
				// is LIVE; its OrderLines are filled in the line loop, so a line's own
				// CompleteIndicator has no effect without this header condition.
				bPrepareChangeOrderStatusInput = true;
				LOGGER.debug("Complete Indicator at order header level is " + bPrepareChangeOrderStatusInput);
				docInChangeOrderStatus = XMLUtil.createDocument("OrderStatusChange");
				docInChangeOrderStatus.getDocumentElement().setAttribute("BaseDropStatus", "3700.001");
				docInChangeOrderStatus.getDocumentElement().setAttribute("DocumentType", "0001");
				docInChangeOrderStatus.getDocumentElement().setAttribute("EnterpriseCode", "FENLATIA_HKG_ENT");
				docInChangeOrderStatus.getDocumentElement().setAttribute("IgnoreTransactionDependencies", "Y");
				docInChangeOrderStatus.getDocumentElement().setAttribute("OrderNo", eleInXML.getAttribute("OrderNo"));
				docInChangeOrderStatus.getDocumentElement().setAttribute("TransactionId", "EXTN_CAR_ENT_CMPLT_ORDER.0001.ex");
				eleInChangeOrderStatusOLs = XMLUtil.createChild(docInChangeOrderStatus.getDocumentElement(), "OrderLines");
			}
			
			// getElementsByTagName searches the whole document, so OrderLine elements at any depth
			// are processed.
			NodeList inOrderLineList = docInXML.getElementsByTagName("OrderLine");
			
			//Preparing changeOrderStatus input at order line level and checking if line exists in the DB for update call
			for(int i = 0; i < inOrderLineList.getLength(); i++) {
				Element eleInOrderLine = (Element)inOrderLineList.item(i);
				
				// A non-empty header CustomerPONo overrides the value on every line.
				if(!YFCCommon.isVoid(eleInXML.getAttribute("CustomerPONo"))) {
					eleInOrderLine.setAttribute("CustomerPONo", eleInXML.getAttribute("CustomerPONo"));
				}
				Element eleInOrderLineExtn = XMLUtil.getChildElement(eleInOrderLine, "Extn");
				
				if(YFCCommon.isVoid(eleInOrderLineExtn)) {
					throw new YFSException("Invalid Change Order Input XML", "EXTNCARE001003", "OrderLine element does not have Extn element");
				}
				
				// Both keys are required because together they form the match key against stored
				// lines below.
				if(YFCCommon.isVoid(eleInOrderLineExtn.getAttribute("ExtnJestaLineNo")) 
						|| YFCCommon.isVoid(eleInOrderLineExtn.getAttribute("ExtnJestaSKUCounter"))) {
					throw new YFSException("Mandatory attribute missing", "EXTNCARE001004", "ExtnJestaLineNo or ExtnJestaSKUCtr missing in the input XML");
				}

				Element eleInOrderLineHolds = XMLUtil.getChildElement(eleInOrderLine, "OrderHoldTypes");
				
				// A new line has no stored counterpart to match, so only its holds in status 1300
				// are dropped and the rest are sent as given.
				if(!YFCCommon.isVoid(eleInOrderLine.getAttribute("Action")) && eleInOrderLine.getAttribute("Action").equals("CREATE")) {
					LOGGER.debug("A new order line is getting created");
					
					Iterator itr = XMLUtil.getChildren(eleInOrderLineHolds);
					
					while(itr.hasNext()) {
						Element eleInOrderLineHold = (Element)itr.next();
						
						if(eleInOrderLineHold.getAttribute("Status").equals("1300")) {
							eleInOrderLineHolds.removeChild(eleInOrderLineHold);
						}
					}
				} else {
					
					Boolean bLineExists = false;
					String sPrimeLineNo = "";
					String sSubLineNo = "";
					
					// Each input line is compared with every stored line; a line that matches none
					// fails the whole request after the scan.
					NodeList dbOrderLineList = docOutGetOrderList.getElementsByTagName("OrderLine");
					
					for (int j = 0; j < dbOrderLineList.getLength(); j++) {
						Element eleDbOrderLine = (Element) dbOrderLineList.item(j);
						Element eleDbOrderLineExtn = XMLUtil.getChildElement(eleDbOrderLine, "Extn");
						
						//Finding a match for the lines passed with database order lines based on ExtnJestaLineNo and ExtnJestaSKUCounter
						if (eleInOrderLineExtn.getAttribute("ExtnJestaLineNo").equals(eleDbOrderLineExtn.getAttribute("ExtnJestaLineNo")) 
								&& eleInOrderLineExtn.getAttribute("ExtnJestaSKUCounter").equals(eleDbOrderLineExtn.getAttribute("ExtnJestaSKUCounter"))) {
							
							sPrimeLineNo = eleDbOrderLine.getAttribute("PrimeLineNo");
							sSubLineNo = eleDbOrderLine.getAttribute("SubLineNo");
							
							//Validating order line exists in the database and is not in completed status
							if (eleDbOrderLine.getAttribute("Status").equals("Completed")) {
								String sError = "Order Line #" + sPrimeLineNo + " is in Completed Status";
								throw new YFSException(sError, "EXTNYFS10137",
										"YFS: Order Line cannot be modified in current status");
							}
								
							// Stored line numbers are written onto the input line so changeOrder
							// updates that existing line.
							eleInOrderLine.setAttribute("PrimeLineNo", sPrimeLineNo);
							eleInOrderLine.setAttribute("SubLineNo", sSubLineNo);														
							bLineExists = true;
							
							//Removing the input holds not in 1100 status, unless the same hold is in 1100 status in the database
							Iterator itr = XMLUtil.getChildren(eleInOrderLineHolds);
							
							while(itr.hasNext()) {
								
								Boolean bRemoveHold = true;
								
								Element eleInOrderLineHold = (Element)itr.next();
								
								if(!eleInOrderLineHold.getAttribute("Status").equals("1100")) {
									
									// The search runs on the stored line element, so OrderHoldType
									// entries at any depth under it are considered.
									NodeList dbOrderLineHoldList = eleDbOrderLine.getElementsByTagName("OrderHoldType");
									
									for(int l = 0; l < dbOrderLineHoldList.getLength(); l++) {
										Element eleDbOrderLineHold = (Element) dbOrderLineHoldList.item(l);
										LOGGER.debug("DB Hold is " + XMLUtil.getElementXMLString(eleDbOrderLineHold));
										
										if(eleInOrderLineHold.getAttribute("HoldType").equals(eleDbOrderLineHold.getAttribute("HoldType")) 
												&& eleDbOrderLineHold.getAttribute("Status").equals("1100")) {
											bRemoveHold = false;
											LOGGER.debug("Same hold is there in thr DB with status as 1100");
										}
									}	
								}  else {
									LOGGER.debug("Status is 1100 and so not removing");
									bRemoveHold = false;
								}	
								
								if(bRemoveHold) {
									eleInOrderLineHolds.removeChild(eleInOrderLineHold);
								}
							}
						
							Element eleInOrderLineNoteList = XMLUtil.getChildElement(eleInOrderLineExtn, "OrderLineNoteList");
							
							//Merging the input order line notes with the notes in database while ignoring the non-editable notes of type JestaNotes							
							if(!YFCCommon.isVoid(eleInOrderLineNoteList)) {
								
								NodeList dbOrderLineNoteList = eleDbOrderLineExtn.getElementsByTagName("OrderLineNote");

								for (int q = 0; q < dbOrderLineNoteList.getLength(); q++) {
									Element eleDBOrderLineNote = (Element) dbOrderLineNoteList.item(q);
									
									if(!eleDBOrderLineNote.getAttribute("NoteType").equals("JestaNotes")) {
										Element eleInOrderLineNote = XMLUtil.createChild(eleInOrderLineNoteList, "OrderLineNote");
										eleInOrderLineNote.setAttribute("NoteType", eleDBOrderLineNote.getAttribute("NoteType"));
										eleInOrderLineNote.setAttribute("NoteText", eleDBOrderLineNote.getAttribute("NoteText"));
									}
								}
							}
							
							//Validating if complete indicator is Y at order line level
							if(bPrepareChangeOrderStatusInput && eleInOrderLine.getAttribute("CompleteIndicator").equals("Y")) {
								LOGGER.debug("Complete Indicator is Y for order line no:  " + sPrimeLineNo);
								NodeList dbOrderStatusList = eleDbOrderLine.getElementsByTagName("OrderStatus");
								
								//Finding the status quantity of line in 3700 status which needs to be moved to completed. Throwing exception if the 3700 quantity is not positive
								for (int m = 0; m < dbOrderStatusList.getLength(); m++) {
									Element eleDbOrderStatus = (Element) dbOrderStatusList.item(m);									
									
									if(eleDbOrderStatus.getAttribute("Status").equals("3700")) {
										
										// StatusQty is parsed as a double, so a value of 0 or less
										// in 3700 rejects the whole request.
										if(Double.valueOf(eleDbOrderStatus.getAttribute("StatusQty")) > 0) {
											
											bInvokeChangeOrderStatus = true;
											Element eleInChangeOrderStatusOL = XMLUtil.createChild(eleInChangeOrderStatusOLs, "OrderLine");
											eleInChangeOrderStatusOL.setAttribute("BaseDropStatus", "3700.001");
											eleInChangeOrderStatusOL.setAttribute("PrimeLineNo", sPrimeLineNo);
											eleInChangeOrderStatusOL.setAttribute("SubLineNo", sSubLineNo);
											eleInChangeOrderStatusOL.setAttribute("Quantity", eleDbOrderStatus.getAttribute("StatusQty"));
											eleInChangeOrderStatusOL.setAttribute("OrderReleaseKey", eleDbOrderStatus.getAttribute("OrderReleaseKey"));
										} else {
											String sError = "Cannot move order line #" + sPrimeLineNo + " to Completed status";
											throw new YFSException("Quantity unavailable in Shipped status", "EXTNCARE001005", sError);
										}
									}
								}
							}
						}
					}
									
					// The error names both Jesta keys so the unmatched input line can be
					// identified.
					if(!bLineExists) {
						String sError = "Unable to find order line in IBM corresponding to Jesta Line No #" + eleInOrderLineExtn.getAttribute("ExtnJestaLineNo") + " and Jesta SKU #" + eleInOrderLineExtn.getAttribute("ExtnJestaSKUCounter");
						throw new YFSException(sError, "EXTNCARE001006", "Order Update Failed");
					}
				}
			}
						
			//Dates later than the ones in the database are replaced by the database dates
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			//Required ship date
			if(!YFCCommon.isVoid(eleInXML.getAttribute("ReqShipDate")) && !YFCCommon.isVoid(eleOutGetOrderList.getAttribute("ReqShipDate"))) {
				Date dInReqShipDate = sdf.parse(eleInXML.getAttribute("ReqShipDate"));
				Date dDBReqShipDate = sdf.parse(eleOutGetOrderList.getAttribute("ReqShipDate"));
				
				if(dInReqShipDate.after(dDBReqShipDate)) {
					eleInXML.setAttribute("ReqShipDate", eleOutGetOrderList.getAttribute("ReqShipDate"));
				}
			}
			
			//Required cancel date
			if(!YFCCommon.isVoid(eleInXML.getAttribute("ReqCancelDate")) && !YFCCommon.isVoid(eleOutGetOrderList.getAttribute("ReqCancelDate"))) {
				Date dInReqCancelDate = sdf.parse(eleInXML.getAttribute("ReqCancelDate"));
				Date dDBReqCancelDate = sdf.parse(eleOutGetOrderList.getAttribute("ReqCancelDate"));
				
				if(dInReqCancelDate.after(dDBReqCancelDate)) {
					eleInXML.setAttribute("ReqCancelDate", eleOutGetOrderList.getAttribute("ReqCancelDate"));
				}
			}
			
			// The input Extn was created earlier if missing, so in practice this checks that the
			// stored order has an Extn.
			if(!YFCCommon.isVoid(eleInXMLExtn) && !YFCCommon.isVoid(eleOutGetOrderListExtn)) {
				//Arrival date 
				if(!YFCCommon.isVoid(eleInXMLExtn.getAttribute("ExtnArriveByDate")) && !YFCCommon.isVoid(eleOutGetOrderListExtn.getAttribute("ExtnArriveByDate"))) {	
					Date dInArriveDate = sdf.parse(eleInXMLExtn.getAttribute("ExtnArriveByDate"));
					Date dDBArriveDate = sdf.parse(eleOutGetOrderListExtn.getAttribute("ExtnArriveByDate"));
					
					if(dInArriveDate.after(dDBArriveDate)) {
						eleInXMLExtn.setAttribute("ExtnArriveByDate", eleOutGetOrderListExtn.getAttribute("ExtnArriveByDate"));
					}
				}
				
				//Merging Order Notes in the Extn 
				Element eleInOrderNoteList = XMLUtil.getChildElement(eleInXMLExtn, "OrderNoteList");
				
				// Order notes follow the same rule as line notes: stored notes other than
				// JestaNotes are appended only when the input already has an OrderNoteList.
				if(!YFCCommon.isVoid(eleInOrderNoteList)) {
					
					NodeList dbOrderNoteList = eleOutGetOrderListExtn.getElementsByTagName("OrderNote");

					for (int p = 0; p < dbOrderNoteList.getLength(); p++) {
						Element eleDBOrderNote = (Element) dbOrderNoteList.item(p);
						
						if(!eleDBOrderNote.getAttribute("NoteType").equals("JestaNotes")) {
							Element eleInOrderNote = XMLUtil.createChild(eleInOrderNoteList, "OrderNote");
							eleInOrderNote.setAttribute("NoteType", eleDBOrderNote.getAttribute("NoteType"));
							eleInOrderNote.setAttribute("NoteText", eleDBOrderNote.getAttribute("NoteText"));
						}
					}
				}
			}
			
			//Marking the transaction as a demand order change
			env.setTxnObject("DEMAND_ORDER_CHANGE_SERVICE", "Y");
			
			LOGGER.debug("changeOrder input XML::" + XMLUtil.getXMLString(docInXML));
			// The changeOrder output is not used; the method returns the modified input document
			// instead.
			CommonUtil.invokeAPI(env, "changeOrder", docInXML);
			
			if(bInvokeChangeOrderStatus) {
				LOGGER.debug("changeOrderStatus input XML::" + XMLUtil.getXMLString(docInChangeOrderStatus));
				// Runs after changeOrder, so the status change sees the order as already updated.
				CommonUtil.invokeAPI(env, "changeOrderStatus", docInChangeOrderStatus);
			}
			
		} else {

			// A void input document is rejected outright, before any lookup.
			throw new YFSException("Input XML is invalid", "EXTNCARE001000", "Input XML is invalid");
		}

		return docInXML;

	}
}
