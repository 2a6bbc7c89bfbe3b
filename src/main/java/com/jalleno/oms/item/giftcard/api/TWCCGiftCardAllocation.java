/*
 * Activates virtual gift cards for one order release: it sums the released quantity of each order
 * line, takes that many unassigned sellable cards from the pool table, loads each card through a
 * charge service and marks the row as sold to the line. allocateGiftCards drives the flow.
 * processReleaseDocument fills the per-line maps, selectAndUpdatePool picks pool rows under a
 * class-wide lock that guards a static cursor, and loadAndActivate locks, activates and updates
 * each row. Quantities that were not activated are backordered, one shipment is created per line
 * with activated cards, and a pool alert is raised when the remaining count falls into a
 * configured band. The per-line maps and header fields are instance state shared by these methods,
 * and setProperties must run before allocateGiftCards.
 */
package com.jalleno.oms.item.giftcard.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCCommonUtil;
import com.jalleno.oms.util.TWCCXMLLiterals;
import com.jalleno.oms.util.XMLUtil;
import com.jalleno.oms.util.XPathUtil;
import com.yantra.custom.dbi.EXTN_Gift_Card_Data;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.shared.dbclasses.EXTN_Gift_Card_DataDBHome;
import com.yantra.yfc.dblayer.PLTQueryBuilder;
import com.yantra.yfc.dblayer.YFCDBContext;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements the platform's custom API interface; its setProperties hook receives the alert level
 * properties that allocateGiftCards reads.
 */
public class TWCCGiftCardAllocation implements TWCCXMLLiterals,YIFCustomApi {
	/**
	 * Key of the last pool row handed out, shared by every instance. The next selection starts
	 * after it, and it is read and written only inside the class lock in selectAndUpdatePool.
	 */
	private static String LastGiftCardKey;
	/**
	 * Header values copied from the release root by processReleaseDocument and reused when
	 * building the backorder, shipment, activation and exception documents.
	 */
	private String _orderReleaseKey, _orderHeaderKey, _orderNumber,
			_orderReleaseNo, _enterpriseCode, _shipNode;
	/**
	 * Sum of all per-line requested quantities, set by getTotalReqActivationQty; it is compared
	 * with the total backordered quantity to decide whether any shipment is built.
	 */
	private int _initialReqQty = 0;
	/**
	 * Count of sellable, unassigned pool rows taken at the start of selectAndUpdatePool; zero
	 * sends it down the branch that records zero activations for every line.
	 */
	private int TotalCardAvailability = 0;
	private int iQtyAssigned = 0;
	/**
	 * Iterator over _hashSetKeys, created in selectAndUpdatePool and consumed by a single
	 * loadAndActivate call.
	 */
	private Iterator<String> itm;
	/**
	 * Order line keys of the release, copied from the request map in selectAndUpdatePool. The
	 * backorder and shipment loops in allocateGiftCards both iterate this set, so it stays empty
	 * when nothing was requested.
	 */
	private HashSet<String> _hashSetKeys = new HashSet<String>();
	/**
	 * Order line key to the summed quantity of its 3300 statuses, built by processReleaseDocument;
	 * this is the ordered quantity that backorders are measured against.
	 */
	private HashMap<String, Integer> hmOrderLineKeyIntitalReqQty = new HashMap<String, Integer>();
	/**
	 * Copy of the request map that selectAndUpdatePool may scale down to what the pool can supply,
	 * before loadAndActivate reads it.
	 */
	private HashMap<String, Integer> hmFormattedOrderLineKeyQty = new HashMap<String, Integer>();
	/**
	 * Order line key to the number of cards actually activated, as returned by loadAndActivate;
	 * lines missing from it count as zero activated.
	 */
	private HashMap<String, Integer> hmOrderLineKeyFinalRespQty = new HashMap<String, Integer>();
	/**
	 * Order line key to unit price, used both as the load amount and as the minimum balance that
	 * counts as a successful activation.
	 */
	private HashMap<String, Double> hmOrderLineKeyUnitPrice = new HashMap<String, Double>();
	/**
	 * Order line key to the activated cards of that line, each stored as card number and PIN
	 * joined by a semicolon, read back when the shipment serials are built.
	 */
	private HashMap<String, ArrayList<String>> hmOrderLineGiftCardVault = new HashMap<String, ArrayList<String>>();
	private EXTN_Gift_Card_DataDBHome dbhome = EXTN_Gift_Card_DataDBHome.getInstance();
	private YFCDBContext _yfcDbContext;
	private Properties _properties = null;
	/**
	 * Exception type used for declined activations, and for failed calls whose response carries no
	 * fault code.
	 */
	private String exceptionType="VantivActivationException";
	private YFCLogCategory log = YFCLogCategory
			.instance(TWCCGiftCardAllocation.class);
	private int iRequestQty = 1;

	/**
	 * The environment must also be a database context; otherwise the cast throws
	 * ClassCastException before any pool query runs.
	 */
	private void setYFCDBContext(YFSEnvironment env) throws Exception {
		_yfcDbContext = (YFCDBContext) env;
	}

	/*
	 * Activates gift cards from the pool for the release lines, backorders
	 * what could not be activated, creates shipments for activated cards and
	 * returns a pool alert document when the pool is running low.
	 */
	@SuppressWarnings("unchecked")
	public Document allocateGiftCards(YFSEnvironment env, Document inXML)
			throws Exception {
		try {
			boolean _callChangeReleaseAPI = false;
			String ActivatedCards = null;
			int CurrentPoolQty = 0;
			int TotalBackOrderedQty = 0;
			int addedShipmentLine = 0;
			int noteCount = 0;
			Document docAlert = null;

			// Alert thresholds come from the API properties, and a missing value becomes 0. The
			// bands further down are HIGH for (Medium, High], MEDIUM for (Low, Medium] and LOW for
			// [0, Low].
			String strLowAlertLevel = _properties
					.getProperty("LOW_ALERT_LEVEL");
			if (YFCCommon.isStringVoid(strLowAlertLevel))
				strLowAlertLevel = "0";
			// A non-numeric property value makes parseInt throw, which fails the whole call before
			// any card is touched.
			int LowAlertLevel = Integer.parseInt(strLowAlertLevel);

			String strMedAlertLevel = _properties
					.getProperty("MEDIUM_ALERT_LEVEL");
			if (YFCCommon.isStringVoid(strMedAlertLevel))
				strMedAlertLevel = "0";
			int MediumAlertLevel = Integer.parseInt(strMedAlertLevel);

			String strHighAlertLevel = _properties
					.getProperty("HIGH_ALERT_LEVEL");
			if (YFCCommon.isStringVoid(strHighAlertLevel))
				strHighAlertLevel = "0";
			int HighAlertLevel = Integer.parseInt(strHighAlertLevel);

			// The transaction object remembers which alert level was last raised in this
			// environment, so the same level is not alerted twice. O matches none of H, M or L, so
			// the first band reached always alerts.
			if (YFCCommon.isVoid(env.getTxnObject("GiftCardPoolAlertType"))) {
				env.setTxnObject("GiftCardPoolAlertType", "O");
				log.debug("Value of env pool object was null,now reset to "
						+ env.getTxnObject("GiftCardPoolAlertType").toString());
			} else {
				log.debug("Pool qty flag as known to environment "
						+ env.getTxnObject("GiftCardPoolAlertType").toString());
			}

			// The database context must be set before selectAndUpdatePool runs its pool queries
			// and row updates.
			setYFCDBContext(env);
			// Process the input document & build the order line key / qty maps
			processReleaseDocument(env, inXML);
			// Also stores the total in _initialReqQty; for example, lines A=2 and B=3 give 5.
			int iTotalReqActQty = getTotalReqActivationQty(env,
					hmOrderLineKeyIntitalReqQty);
			log.debug("Total Request Quantity" + iTotalReqActQty);
			// With nothing requested, the pool is never touched and _hashSetKeys stays empty. No
			// backorder, shipment or note follows; only the pool alert check still runs.
			if (iTotalReqActQty > 0) {
				setCardNumberFromPool(env, _initialReqQty,
						hmOrderLineKeyIntitalReqQty, hmOrderLineKeyUnitPrice,
						true);
			}

			/*
			 * If total quantity of OLK is more than the activated qty, backorder
			 * the difference
			 */
			Document _changeReleaseDoc = XMLUtil.createDocument("OrderRelease");
			// One change-release document collects a BACKORDER line for every order line that
			// received fewer cards than were released.
			Element _changeReleaseEle = _changeReleaseDoc.getDocumentElement();
			_changeReleaseEle.setAttribute("OrderHeaderKey", _orderHeaderKey);
			_changeReleaseEle.setAttribute("ReleaseNo", _orderReleaseNo);
			_changeReleaseEle.setAttribute("Override", "Y");
			_changeReleaseEle.setAttribute("ExtnChangeRelease", "Y");
			_changeReleaseEle.setAttribute("SelectMethod", "WAIT");
			Element _orderLinesEle = XMLUtil.createChild(_changeReleaseEle,
					"OrderLines");
			if (!YFCCommon.isVoid(_hashSetKeys)) {
				Iterator<String> _oLKeysIterator = _hashSetKeys.iterator();
				while (_oLKeysIterator.hasNext()) {
					int OrdQty = 0;
					int ActivatedQty = 0;
					int CalcBackOrderQty = 0;
					String str = _oLKeysIterator.next();
					log.debug("Processing Order Line Key::" + str);
					// no check for map, since it is always bound to have value
					OrdQty = hmOrderLineKeyIntitalReqQty.get(str);
					log.debug("Ordered Qty::" + OrdQty);
					log.debug("Final Response Map:::"
							+ hmOrderLineKeyFinalRespQty.toString());
					// Lines absent from the response map, as after an early exit in
					// selectAndUpdatePool, are treated as zero activated and backordered in full.
					if (hmOrderLineKeyFinalRespQty.containsKey(str)) {
						ActivatedQty = hmOrderLineKeyFinalRespQty.get(str);
					}
					log.debug("Activated Qty::" + ActivatedQty);
					// Example: 3 released and 1 activated gives 2, written as ChangeInQuantity -2.
					CalcBackOrderQty = OrdQty - ActivatedQty;
					TotalBackOrderedQty = TotalBackOrderedQty
							+ CalcBackOrderQty;

					if (CalcBackOrderQty > 0) {

						Element _orderLine = XMLUtil.createChild(_orderLinesEle,
								"OrderLine");
						_orderLine.setAttribute("Action", "BACKORDER");
						_orderLine.setAttribute("ChangeInQuantity", "-"
								+ Integer.toString(CalcBackOrderQty));
						_orderLine.setAttribute("OrderLineKey", str);
						_callChangeReleaseAPI = true;
					}
				}
			}
			// The change is sent once, and only when at least one line has units to backorder.
			if (_callChangeReleaseAPI) {
				log.debug("Change Release API to backorder non activated units");
				CommonUtil.invokeService(env,"TWCCPostVGCShipmentSyncService",
						_changeReleaseDoc);
			}

			// Build shipment documents for the activated cards
			ArrayList<Document> shipmentList = new ArrayList<Document>();
			// Only create shipment if Backorderedquantity < Ordered Quantity
			if (_initialReqQty > TotalBackOrderedQty
					&& !hmOrderLineGiftCardVault.isEmpty()) {

				if (!YFCCommon.isVoid(_hashSetKeys)) {
					Iterator<String> _oLKeysItrForShipment = _hashSetKeys
							.iterator();
					while (_oLKeysItrForShipment.hasNext()) {
						String _orderlinekeyValue = _oLKeysItrForShipment
								.next();

						ArrayList<String> _GCVault = new ArrayList<String>();
						if (hmOrderLineGiftCardVault
								.containsKey(_orderlinekeyValue)) {
							_GCVault = hmOrderLineGiftCardVault
									.get(_orderlinekeyValue);
						}
						// The vault gains exactly one entry per successful activation, so
						// _packableUnits equals ActivatedQty for the line.
						int _packableUnits = _GCVault.size();
						int ActivatedQty = 0;
						if (hmOrderLineKeyFinalRespQty
								.containsKey(_orderlinekeyValue)) {
							ActivatedQty = hmOrderLineKeyFinalRespQty
									.get(_orderlinekeyValue);
						}

						// Each order line with at least one activated card gets its own Shipment
						// document; lines with nothing activated are skipped.
						if (ActivatedQty > 0) {
							Document _createShipmentDoc = XMLUtil
									.createDocument("Shipment");
							Element _ShipmentEle = _createShipmentDoc
									.getDocumentElement();
							_ShipmentEle.setAttribute("Action", "Create");
							_ShipmentEle.setAttribute("DocumentType", "0001");
							_ShipmentEle.setAttribute("EnterpriseCode",
									_enterpriseCode);
							_ShipmentEle.setAttribute("ShipNode", _shipNode);

							// The single container repeats the line with the vault size as its
							// quantity and carries one tag serial per card.
							Element _ContainersEle = XMLUtil.createChild(
									_ShipmentEle, "Containers");
							Element _ContainerEle = XMLUtil.createChild(
									_ContainersEle, "Container");
							Element _ContainerDetailsEle = XMLUtil
									.createChild(_ContainerEle,
											"ContainerDetails");

							Element _shipmentLines = XMLUtil.createChild(
									_ShipmentEle, "ShipmentLines");
							Element _shipmentLine = XMLUtil.createChild(
									_shipmentLines, "ShipmentLine");
							_shipmentLine.setAttribute("OrderLineKey",
									_orderlinekeyValue);
							_shipmentLine.setAttribute("OrderHeaderKey",
									_orderHeaderKey);
							_shipmentLine.setAttribute("OrderReleaseKey",
									_orderReleaseKey);
							_shipmentLine.setAttribute("Quantity",
									Integer.toString(ActivatedQty));
							addedShipmentLine++;
							log.debug("Added Lines to Shipment "
									+ addedShipmentLine);

							log.debug("Containerization of Order Line Key"
									+ _orderlinekeyValue
									+ " packable units  " + _packableUnits);
							Element _ContainerDetailEle = XMLUtil.createChild(
									_ContainerDetailsEle, "ContainerDetail");
							_ContainerDetailEle.setAttribute("Quantity",
									Integer.toString(_packableUnits));
							Element _shipmentContainerLine = XMLUtil
									.createChild(_ContainerDetailEle,
											"ShipmentLine");
							_shipmentContainerLine.setAttribute("OrderLineKey",
									_orderlinekeyValue);
							_shipmentContainerLine.setAttribute("OrderHeaderKey",
									_orderHeaderKey);
							_shipmentContainerLine.setAttribute("OrderReleaseKey",
									_orderReleaseKey);
							Element _ShipmentTagSerials = XMLUtil
									.createChild(_ContainerDetailEle,
											"ShipmentTagSerials");


							// Loop thru all the card numbers
							for (int y = 0; y < _packableUnits; y++) {
								// Each vault entry is card number, semicolon, PIN, in the form
								// written by loadAndActivate.
								String[] _str = _GCVault.get(y).split(";");
								String _GCNum = _str[0];
								String _GCPinNum = _str[1];
								log.debug("card no is " + _GCNum);
								// Generate a list of cards to build note which
								// looks like activated#1,Activated#2
								if (YFCCommon.isStringVoid(ActivatedCards)) {
									ActivatedCards = _GCNum;
									noteCount++;

								} else {
									ActivatedCards = ActivatedCards + "," + _GCNum;
									noteCount++;
								}
								// Skip serial + Lot # in case the pin is void
								if (!YFCCommon.isStringVoid(_GCNum)
										&& !YFCCommon.isStringVoid(_GCPinNum)) {
									Element _ShipmentTagSerial = XMLUtil
											.createChild(_ShipmentTagSerials,
													"ShipmentTagSerial");
									_ShipmentTagSerial.setAttribute("Quantity",
											"1");
									_ShipmentTagSerial.setAttribute("SerialNo",
											_GCNum);
									_ShipmentTagSerial.setAttribute("LotAttribute1",
											_GCPinNum);
								}
							}
							// Documents are only collected here; they are sent after every line
							// has been built.
							shipmentList.add(_createShipmentDoc);
						}
					}
				}
			} else {
				log.debug("Skipping shipment creation as whole release is backordered");
			}
			log.debug("Total added Lines to Shipment " + addedShipmentLine);
			// Now going for shipment creation.
			for (Document shipDoc : shipmentList) {
				// Call Service = TWCCPostVGCShipmentSyncService
				log.debug("Doing Shipment Creation now");
				log.debug("Create Shipment input XML "
						+ XMLUtil.getElementXMLString(shipDoc
								.getDocumentElement()));
				// Each shipment goes out in its own service call, in the iteration order of
				// _hashSetKeys.
				CommonUtil.invokeService(env,"TWCCPostVGCShipmentSyncService",
						shipDoc);
			}

			// Check the remaining pool quantity and raise an alert once per level
			Document _inbox = XMLUtil.createDocument("Inbox");
			Element _inboxEle = _inbox.getDocumentElement();

			// The pool is counted again after activation, so cards assigned in this call are no
			// longer included.
			int poolQty = dbhome.countWithWhere(_yfcDbContext,
					getCountPLTQueryBuilderObject());
			CurrentPoolQty = poolQty;

			// Example with Low 10, Medium 50 and High 100: a count of 75 is HIGH, 30 is MEDIUM and
			// 5 is LOW, while 150 raises nothing and leaves the transaction flag unchanged. With
			// every level at the default 0, only a count of 0 raises an alert, as LOW.
			if (CurrentPoolQty <= HighAlertLevel
					&& CurrentPoolQty > MediumAlertLevel) {
				_inboxEle.setAttribute("AlertType", "HIGH");
				// The alert service is called only when the flag differs from this level, and the
				// flag is then updated, so repeated calls within the same band alert once.
				if (!env.getTxnObject("GiftCardPoolAlertType")
						.toString()
						.equalsIgnoreCase("H")) {
					// The service response becomes the return value; it stays null when no alert
					// was sent in this call.
					docAlert = CommonUtil.invokeService(env, "TWCCGiftCardPoolAlerts", _inbox);
					env.setTxnObject("GiftCardPoolAlertType", "H");
				}
			} else if (CurrentPoolQty <= MediumAlertLevel
					&& CurrentPoolQty > LowAlertLevel) {
				if (!env.getTxnObject("GiftCardPoolAlertType")
						.toString()
						.equalsIgnoreCase("M")) {
					_inboxEle.setAttribute("AlertType", "MEDIUM");
					docAlert = CommonUtil.invokeService(env, "TWCCGiftCardPoolAlerts", _inbox);
					env.setTxnObject("GiftCardPoolAlertType", "M");
				}
			} else if (CurrentPoolQty <= LowAlertLevel && CurrentPoolQty >= 0) {
				if (!env.getTxnObject("GiftCardPoolAlertType")
						.toString()
						.equalsIgnoreCase("L")) {
					_inboxEle.setAttribute("AlertType", "LOW");
					docAlert = CommonUtil.invokeService(env, "TWCCGiftCardPoolAlerts", _inbox);
					env.setTxnObject("GiftCardPoolAlertType", "L");
				}
			}
			// create ActivationMessage xml for service TWCCUpdateOrderNoteswithGiftCardSummary
			Document orderNotesMesg = XMLUtil.createDocument("ActivationMessage");
			// ActivatedString holds the comma-separated card numbers gathered in the shipment
			// loop, for example 111,222 for two cards.
			Element OrderNotesMesgEle = orderNotesMesg.getDocumentElement();
			OrderNotesMesgEle.setAttribute("OrderHeaderKey",_orderHeaderKey);
			Element GCActivatedele = XMLUtil.createChild(OrderNotesMesgEle, "GiftCardActivated");
			GCActivatedele.setAttribute("ActivatedString", ActivatedCards);
			// add notes if any gift cards are activated
			if (noteCount > 0) {
				log.debug("Activated Card List:::" + ActivatedCards);
				// The note is sent only when at least one card number was listed.
				CommonUtil.invokeService(env, "TWCCUpdateOrderNoteswithGiftCardSummary", orderNotesMesg);
			}
			return docAlert;
		} catch (Exception e) {
			throw e;
		}
	}

	/********************************************************************
	 * Method : processReleaseDocument This method process the input document &
	 * build the OrderlineKey and Initial requested qty HashMap
	 * 
	 * @param env
	 * @param inReleaseDoc
	 * @throws Exception
	 *******************************************************************/

	private void processReleaseDocument(YFSEnvironment env,
			Document inReleaseDoc) throws Exception {
		// Fills hmOrderLineKeyIntitalReqQty and hmOrderLineKeyUnitPrice from the release and
		// copies the header attributes. When the document is void or has no OrderLine, nothing is
		// read and the maps stay as they were.
		try {
			if (!YFCCommon.isVoid(inReleaseDoc)
					&& XPathUtil
							.getNodeList(inReleaseDoc.getDocumentElement(),
									"/OrderRelease/OrderLines/OrderLine")
							.getLength() > 0) {

				Element eleInReleaseDoc = inReleaseDoc.getDocumentElement();
				// Set Order/Release informations required for Input to
				// activation System
				_orderReleaseKey=eleInReleaseDoc.getAttribute("OrderReleaseKey");
				_orderReleaseNo = eleInReleaseDoc.getAttribute("ReleaseNo");
				_orderHeaderKey = eleInReleaseDoc.getAttribute("OrderHeaderKey");
				_orderNumber = eleInReleaseDoc.getAttribute("SalesOrderNo");
				_enterpriseCode = eleInReleaseDoc.getAttribute("EnterpriseCode");
				_shipNode = eleInReleaseDoc.getAttribute("ShipNode");

				NodeList nlOrderReleaseOrderLine = XPathUtil
						.getNodeList(eleInReleaseDoc,
								"/OrderRelease/OrderLines/OrderLine");
				int countOrderRelOrderLine = nlOrderReleaseOrderLine.getLength();
				for (int i = 0; i < countOrderRelOrderLine; i++) {
					Element OrderLineEle = (Element) nlOrderReleaseOrderLine
							.item(i);
					String OLK = OrderLineEle.getAttribute("OrderLineKey");
					log.debug("OrderLineKey::" + OLK);
					// Each line needs a numeric UnitPrice under LinePackListPriceInfo; otherwise
					// parseDouble throws and the error is rethrown. The price is looked up by
					// OrderLineKey across the whole document.
					Double unitPrice = Double
							.parseDouble(XPathUtil
									.getString(
											eleInReleaseDoc,
											"//OrderRelease/OrderLines/OrderLine[@OrderLineKey='"
													+ OLK
													+ "']/LinePackListPriceInfo/@UnitPrice"));
					NodeList nlOrderLineStatus = XPathUtil
							.getNodeList(
									eleInReleaseDoc,
									"//OrderRelease/OrderLines/OrderLine[@OrderLineKey='"
											+ OLK + "']/OrderStatuses/OrderStatus");
					int countOrderLineStatus = nlOrderLineStatus.getLength();
					// A unit price of zero or less ends the status loop before it starts, so such
					// lines never enter the maps and receive no cards.
					for (int j = 0; j < countOrderLineStatus && unitPrice > 0.0; j++) {
						Element OrderLineStatus = (Element) nlOrderLineStatus
								.item(j);
						// Only status 3300 with a positive quantity counts. StatusQty is parsed as
						// a double and truncated, so 2.0 gives 2, and 0.5 gives 0 and is skipped.
						if ("3300".equalsIgnoreCase(OrderLineStatus
								.getAttribute("Status"))
								&& (int) Double.parseDouble(OrderLineStatus
										.getAttribute("StatusQty")) > 0) {
							int statusQty = (int) Double
									.parseDouble(OrderLineStatus
											.getAttribute("StatusQty"));
							log.debug("StatusQty::" + statusQty);
							// Several 3300 statuses on one line are summed; for example, 1 and 2
							// give 3.
							if (!hmOrderLineKeyIntitalReqQty
									.containsKey(OLK)) {
								hmOrderLineKeyIntitalReqQty.put(OLK,
										statusQty);
							} else {
								int iInitialReqQty = 0;
								if (hmOrderLineKeyIntitalReqQty
										.containsKey(OLK)) {
									iInitialReqQty = hmOrderLineKeyIntitalReqQty
											.get(OLK);
								}
								int newStatusQty = iInitialReqQty + statusQty;

								hmOrderLineKeyIntitalReqQty.put(OLK,
										newStatusQty);
							}
							// For writing Price
							if (!hmOrderLineKeyUnitPrice.containsKey(OLK)) {
								hmOrderLineKeyUnitPrice.put(OLK, unitPrice);
							} else {
								hmOrderLineKeyUnitPrice.put(OLK, unitPrice);
							}
						}
					}
					log.debug("Initial OrderLineKey--Qty Haspmap"
							+ hmOrderLineKeyIntitalReqQty.toString());
				}
			}
		} catch (Exception e) {
			log.debug(e.getMessage());
			throw e;
		}
	}

	/**
	 * Adds every per-line quantity and stores the sum in _initialReqQty. A null or empty map
	 * returns 0 and leaves _initialReqQty unchanged.
	 */
	private int getTotalReqActivationQty(YFSEnvironment env,
			HashMap<String, Integer> hmOrderLineKeyInitialRequestQty)
			throws Exception {
		int reqQty = 0;
		if (!(hmOrderLineKeyInitialRequestQty == null || hmOrderLineKeyInitialRequestQty
				.size() <= 0)) {

			Iterator<String> iter = hmOrderLineKeyInitialRequestQty.keySet()
					.iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				reqQty = reqQty + hmOrderLineKeyInitialRequestQty.get(key);

			}
			_initialReqQty = reqQty;
			log.debug("Total Initial Request Qty" + _initialReqQty);
		}
		return reqQty;
	}

	/********************************************************************
	 * Method : setCardNumberFromPool This method takes the requested quantity
	 * from the gift card pool and activates the cards.
	 * 
	 * @param env
	 * @param requestedQty
	 * @param hmOrderLineKeyRequestQtyToPool
	 * @param hmOrderLineKeyunitPrice
	 * @param update
	 * @throws Exception
	 *******************************************************************/
	private void setCardNumberFromPool(YFSEnvironment env, int requestedQty,
			HashMap<String, Integer> hmOrderLineKeyRequestQtyToPool,
			HashMap<String, Double> hmOrderLineKeyunitPrice, boolean update)
			throws Exception {

		// Delegates to selectAndUpdatePool; its boolean result is only logged, and the requested
		// total is passed through unchanged.
		try {
			boolean boolExit = selectAndUpdatePool(env, requestedQty,
					hmOrderLineKeyRequestQtyToPool, hmOrderLineKeyunitPrice);
			if (!boolExit) {
				log.debug("Qty for Activation received from gift card pool");
			}
		} catch (Exception e) {
			log.debug(e.getMessage());
			throw e;
		}
	}

	/********************************************************************
	 * Method : setProperties This method is special method for Environment
	 * properties
	 * 
	 * @param prop
	 * @throws Exception
	 *******************************************************************/
	public void setProperties(Properties prop) throws Exception {
		// Must run before allocateGiftCards, which reads the alert levels from these properties
		// without a null check.
		_properties = prop;
	}

	/********************************************************************
	 * This method returns the query used to count the sellable, unassigned
	 * gift cards in the pool
	 * 
	 * @return PLTQueryBuilder query
	 * @throws Exception
	 ********************************************************************/
	private PLTQueryBuilder getCountPLTQueryBuilderObject() throws Exception {
		// Counts rows with IS_SELLABLE set to Y and a void ORDER_LINE_KEY, which are the cards
		// still free to hand out.
		PLTQueryBuilder qry;
		try {
			qry = new PLTQueryBuilder(dbhome, false);
			qry.appendWhereByDefault();
			qry.append("IS_SELLABLE='Y'");
			qry.appendAND();
			qry.appendVoid("ORDER_LINE_KEY");

		} catch (Exception e) {
			throw e;
		}
		return qry;
	}

	/********************************************************************
	 * This method returns the query used to list the sellable, unassigned
	 * gift cards in the pool after the given gift card data key
	 * 
	 * @param LastGiftCardDataKey
	 * @return PLTQueryBuilder query
	 * @throws Exception
	 ********************************************************************/
	private PLTQueryBuilder getListPLTQueryBuilderObject(
			String LastGiftCardDataKey) throws Exception {
		// Uses the same filter as the count query, narrowed to keys above LastGiftCardDataKey and
		// sorted by key, so rows are walked in key order from the cursor. The key is placed inside
		// single quotes in the query text.
		PLTQueryBuilder qry;
		try {

			qry = new PLTQueryBuilder(dbhome, false);
			qry.appendWhereByDefault();
			qry.append("IS_SELLABLE='Y'");
			qry.appendAND();
			qry.appendVoid("ORDER_LINE_KEY");
			qry.appendAND();
			qry.append("GIFT_CARD_DATA_KEY >");
			if (!YFCCommon.isVoid(LastGiftCardDataKey)) {
				qry.append("'" + LastGiftCardDataKey + "'");

			} else {
				// This will identify beginning of the first table list.
				qry.append("' '");
			}
			qry.appendOrderBy("GIFT_CARD_DATA_KEY");

		} catch (Exception e) {
			throw e;
		}
		return qry;
	}

	/*
	 * Method : SelectAndUpdatePool 
	 * This method select from pool and update actions
	 */
	private boolean selectAndUpdatePool(YFSEnvironment env,
			int requestedQty,
			HashMap<String, Integer> requestHasMap,
			HashMap<String, Double> hmOrderLineKeyUnitPrice) throws Exception {

		// When rows were listed, returns false if the activation result map is non-empty and true
		// otherwise. An empty pool, or an empty listing after the cursor, also returns true.
		boolean _exitLogic = false;
		try {
			int WorkingSetGCSize = 0;
			// Begin with Count from pool, and if it is zero, then no point in
			// calling up pool again and again.
			TotalCardAvailability = dbhome.countWithWhere(_yfcDbContext,
					getCountPLTQueryBuilderObject());
			log.debug("Count from pool:::" + TotalCardAvailability);

			// The clone keeps the caller's request map intact when quantities are scaled down
			// below; _hashSetKeys and itm are rebuilt from it on every call.
			hmFormattedOrderLineKeyQty = (HashMap<String, Integer>) requestHasMap
					.clone();
			log.debug("requestHashMap" + requestHasMap.toString());
			_hashSetKeys = new HashSet<String>(
					hmFormattedOrderLineKeyQty.keySet());
			log.debug("Hash Set Keys is empty::" + _hashSetKeys.isEmpty());
			itm = _hashSetKeys.iterator();
			// With no free cards, every line is recorded with 0 activated, so allocateGiftCards
			// backorders all of it.
			if (TotalCardAvailability > 0) {
				// the pool cursor is shared by all allocations: read, move and write it as one step
				List<EXTN_Gift_Card_Data> dbWithMaxRowList;
				synchronized (TWCCGiftCardAllocation.class) {
					log.debug("Last GiftCardKey" + LastGiftCardKey);
					// Passes requestedQty to the list call; the size of the result is then
					// compared against requestedQty to place the cursor.
					dbWithMaxRowList = (List<EXTN_Gift_Card_Data>) dbhome
							.listWithWhere(_yfcDbContext,
									getListPLTQueryBuilderObject(LastGiftCardKey),
									requestedQty);
					// Start again from the beginning of the pool when the cards
					// after the last key do not cover the request
					if (dbWithMaxRowList.size() < requestedQty
							&& !YFCCommon.isVoid(LastGiftCardKey)) {
						dbWithMaxRowList = (List<EXTN_Gift_Card_Data>) dbhome
								.listWithWhere(_yfcDbContext,
										getListPLTQueryBuilderObject(null),
										requestedQty);
					}
					// datasize should be equal to requested qty, if not
					log.debug("Maximum Quantity that can be fulfilled"
							+ dbWithMaxRowList.size());
					// The cursor moves to the last row this request will use; with 5 requested and
					// 5 or more listed, it moves to the fifth row's key.
					if (dbWithMaxRowList.size() >= requestedQty) {
						LastGiftCardKey = dbWithMaxRowList.get(requestedQty - 1)
								.getGift_Card_Data_Key();
					} else {
						// With fewer rows, requestedQty - defecit - 1 is the last listed index;
						// for example, 5 requested and 3 listed gives a deficit of 2 and index 2.
						int defecit = requestedQty - dbWithMaxRowList.size();
						// No rows at all leaves the cursor unchanged and returns without
						// activating anything, so every line then counts as zero activated.
						if (dbWithMaxRowList.size() == 0) {
							_exitLogic = true;
							return _exitLogic;
						}
						LastGiftCardKey = dbWithMaxRowList.get(
								requestedQty - defecit - 1).getGift_Card_Data_Key();
					}
				}
				// Activation runs outside the class lock; rows are instead locked one at a time in
				// loadAndActivate.
				WorkingSetGCSize = dbWithMaxRowList.size();
				// The whole request fits, so each line keeps its full quantity.
				if (WorkingSetGCSize >= requestedQty) {
					hmOrderLineKeyFinalRespQty = loadAndActivate(env, itm,
							hmFormattedOrderLineKeyQty, dbWithMaxRowList);
				}
				// This branch and the one above are exclusive, so itm is consumed by exactly one
				// loadAndActivate call.
				if (requestedQty > WorkingSetGCSize) {
					int iGCSize = WorkingSetGCSize;
					// Hands out the listed rows greedily in the map's key order; with 3 rows and
					// lines A=2 and B=2, A keeps 2, B gets 1, and any later line gets 0.
					for (String strLineKey : hmFormattedOrderLineKeyQty
							.keySet()) {
						if (iGCSize != 0) {
							int iCurrQty = 0;
							if (hmFormattedOrderLineKeyQty
									.containsKey(strLineKey)) {
								iCurrQty = hmFormattedOrderLineKeyQty
										.get(strLineKey);
							}
							int iUsableQty = iGCSize;
							if (iCurrQty <= iGCSize) {
								iUsableQty = iCurrQty;
							}
							iGCSize = iGCSize - iUsableQty;
							hmFormattedOrderLineKeyQty.put(strLineKey,
									iUsableQty);
						} else {
							hmFormattedOrderLineKeyQty.put(strLineKey, 0);
						}
					}
					hmOrderLineKeyFinalRespQty = loadAndActivate(env, itm,
							hmFormattedOrderLineKeyQty, dbWithMaxRowList);
				}
				if (hmOrderLineKeyFinalRespQty.size() > 0) {
					return _exitLogic;
				} else {
					return !_exitLogic;
				}
			} else {
				while (itm.hasNext()) {
					String str = (String) itm.next();
					log.debug("Order Line Key during no pool" + str);
					int _resetQty = 0;
					hmOrderLineKeyFinalRespQty.put(str, _resetQty);
				}
			}
		} catch (Exception e) {
			log.debug(e.getMessage());
			throw e;
		}
		return !_exitLogic;
	}

	/**
	 * Walks the lines in iterator order and gives each a consecutive slice of the listed rows,
	 * with the slice end capped at the list size. For example, A=2 and B=1 over 3 rows use rows
	 * 0-1 for A and row 2 for B. Each row is locked by primary key, activated and written back,
	 * and the returned map counts activations per line.
	 */
	private HashMap<String, Integer> loadAndActivate(YFSEnvironment env,
			Iterator<String> _itm,
			HashMap<String, Integer> _hmFormattedOrderLineKeyQty,
			List<EXTN_Gift_Card_Data> dbWithMaxRowList) throws Exception {
		try {
			int iCurrQty = 0;

			int iMinGCCounter = 0;
			int iMaxGCCounter = 0;
			// For locking effort
			EXTN_Gift_Card_Data extnGCData = null;
			HashMap<String, Integer> hmOLKActivatedQty = new HashMap<String, Integer>();

			log.debug("Inside Load & Activate");
			while (_itm.hasNext()) {
				ArrayList<String> _giftCardVault = new ArrayList<String>();
				int actQty = 0;
				String orderLineKey = (String) _itm.next();
				iCurrQty = _hmFormattedOrderLineKeyQty.get(orderLineKey);
				iMaxGCCounter = iMaxGCCounter + iCurrQty;
				if (iMaxGCCounter > dbWithMaxRowList.size()) {
					iMaxGCCounter = dbWithMaxRowList.size();
				}
				for (int i = iMinGCCounter; i < iMaxGCCounter; i++) {
					EXTN_Gift_Card_Data extn_gift_card_details = dbWithMaxRowList
							.get(i);
					String _giftCardNo = extn_gift_card_details
							.getGift_Card_Number();
					String _giftCardPin = extn_gift_card_details
							.getGift_Card_Pin();
					String _giftCardKey = extn_gift_card_details
							.getGift_Card_Data_Key();
					// Lock the pool row before activation
					extnGCData = null;
					// A failed row lock is swallowed, so that card is skipped in this call and the
					// line simply ends up with fewer activations.
					try {
						extnGCData = (EXTN_Gift_Card_Data) dbhome
								.selectWithPKForUpd(_yfcDbContext,
										_giftCardKey);
					} catch (Exception e) {
						// Do nothing,
						log.debug("Resource busy,skipping the locking effort and retry later");
					}
					// NPE check.
					if (!YFCCommon.isVoid(extnGCData)
							&& !YFCCommon.isVoid(extnGCData
									.getGift_Card_Number())) {
						log.debug("Activation begin for card no" + _giftCardNo);
						// Check if activated.
						String strActivated = activateGiftCard(env, _giftCardNo,
								_giftCardPin, orderLineKey,
								hmOrderLineKeyUnitPrice);
						// On Y, the row is taken out of the pool and tied to the line, and the
						// card joins the line's vault and counts.
						if ("Y".equalsIgnoreCase(strActivated)) {
							extnGCData.setAttrForXMLName("IsSellable", "N");
							extnGCData.setAttrForXMLName("OrderLineKey",
									orderLineKey);
							dbhome.update(_yfcDbContext, extnGCData);
							_giftCardVault.add(_giftCardNo + ";"
									+ _giftCardPin);
							iQtyAssigned++;
							actQty++;
						} else if ("N".equalsIgnoreCase(strActivated)) {
							// On N, the card was declined, so it is made unsellable but left
							// without an order line and is not counted.
							extnGCData.setAttrForXMLName("IsSellable", "N");
							dbhome.update(_yfcDbContext, extnGCData);
						} else {
							// On Error, the row is written back unchanged and stays free in the
							// pool.
							dbhome.update(_yfcDbContext, extnGCData);
						}
					}

				}
				// The start index advances by the line's requested quantity, not by the capped end
				// or by the number of activations.
				iMinGCCounter = iMinGCCounter + iCurrQty;
				if (!hmOLKActivatedQty.containsKey(orderLineKey)) {
					hmOLKActivatedQty.put(orderLineKey, actQty);
				} else {
					int iTempActQty = 0;
					if (hmOLKActivatedQty.containsKey(orderLineKey)) {
						iTempActQty = hmOLKActivatedQty.get(orderLineKey);
					}
					int newActQty = iTempActQty + actQty;

					hmOLKActivatedQty.put(orderLineKey, newActQty);
				}
				// Add new Gift card vault association to Order Line
				hmOrderLineGiftCardVault.put(orderLineKey, _giftCardVault);
			}
			log.debug("OrderLine Activated Quantity Map"
					+ hmOLKActivatedQty.toString());
			return hmOLKActivatedQty;
		} catch (Exception e) {
			log.debug(e.getMessage());
			throw e;
		}
	}

	/*
	 * Sends the LOAD request for a gift card and returns "Y" when activated,
	 * "N" when rejected and "Error" when the service call failed. An exception
	 * is raised for anything other than a successful activation.
	 */
	private String activateGiftCard(YFSEnvironment env, String GiftCardNo,
			String GiftCardPin, String olk, HashMap<String, Double> hmOLPrice) {
		// A line without a price entry, or with price 0, is sent with amount 0.00; other prices
		// use two decimals, so 25.0 becomes 25.00.
		Double dbunitPrice = hmOLPrice.get(olk);
		DecimalFormat df = new DecimalFormat("###.00");
		String strUnitPrice = "0.00";
		if (dbunitPrice != null && dbunitPrice != 0.00) {
			strUnitPrice = df.format(dbunitPrice);
		}
		String description = null ;
		String faultExceptionType = null;
		log.debug(" Creating Activation message to VANTIV systems");
		Document actInDoc = XMLUtil.createDocument("GiftCardChargeRequest");
		Element eleActIn = actInDoc.getDocumentElement();
		eleActIn.setAttribute("OrderNo", _orderNumber);
		eleActIn.setAttribute("Transaction", "LOAD");
		eleActIn.setAttribute("GiftCardNo", GiftCardNo);
		eleActIn.setAttribute("Amount", strUnitPrice);
		eleActIn.setAttribute("GiftCardType", "VIRTUAL" );
		eleActIn.setAttribute("PaymentReference3", GiftCardPin);

		log.debug(" Sending Activation message to VANTIV systems");
		log.debug(" Sending message now");
		Document outDoc = null;
		try {
			outDoc = CommonUtil.invokeService(env,
					"TWCC_GiftCardProcessing_1.0", actInDoc);
			// A null response and a SOAPFault root are both turned into exceptions, so they reach
			// the same handler below.
			if (outDoc == null) {
				throw new YFSException();
			}
			if (outDoc != null) {
				Element docAfterWSCallEle = outDoc.getDocumentElement();
				String docAfterWSCallEleName = docAfterWSCallEle.getNodeName();
				// A SOAP fault response is treated as a failed call
				if (docAfterWSCallEleName != null
						&& "SOAPFault".equalsIgnoreCase(docAfterWSCallEleName)) {
					// The fault code and fault string are kept so that the raised exception uses
					// them instead of the defaults.
					faultExceptionType = docAfterWSCallEle.getAttribute("SOAPFaultCode");
					description = docAfterWSCallEle.getAttribute("SOAPFaultString");
					throw new YFSException();
				}
			}
		} catch (Exception e) {
			log.error(e);
				log.debug("Creating VANTIV Down Alert");
				
				// Without fault details, the description falls back to a service-down text and the
				// type to exceptionType.
				if(description==null || description.isEmpty()){
					description = "VANTIV DOWN";
				}
				if(faultExceptionType==null || faultExceptionType.isEmpty()){
					faultExceptionType = exceptionType;
				}

				Document createExceptionInput = TWCCCommonUtil
						.createException(faultExceptionType,
								description, "PY006",
								"E-Gift Card Activation",
								"TWCC_GIFT_CARD_ACTIVATION_ALERT_QUEUE", "");
				// Include the order number in the exception
				Element createExpInp = createExceptionInput.getDocumentElement();
				createExpInp.setAttribute("OrderNo", _orderNumber);
				createExpInp.setAttribute("OrderHeaderKey", _orderHeaderKey);
				
				// The exception is raised through the createException API; if that call itself
				// fails, its error propagates out of this method instead of returning Error.
				CommonUtil.invokeAPI(env, "createException", createExceptionInput);

				log.debug("Created VANTIV Down Alert");

				// Error tells loadAndActivate to write the row back unchanged.
				return "Error";

		}
		log.debug(" Response Message Doc " + XMLUtil.getXMLString(outDoc));
		Element eleOut = outDoc.getDocumentElement();
		// The balance is compared with the unit price: a price of 25.00 with balance 25.00 and
		// ReturnCode 1 gives Y, while a balance of 20.00 gives N.
		Double dblBalance = XMLUtil.getDoubleAttribute(eleOut, "Balance");
		String vantivReturnCOde=eleOut.getAttribute("ReturnCode");
		// Activated only when the balance covers the unit price and the
		// return code is 1
		if (dblBalance >= dbunitPrice && "1".equalsIgnoreCase(vantivReturnCOde)) {
			log.debug("Gift Card No  " + GiftCardNo + " Activated for "
					+ dbunitPrice.toString() + "$");
			return "Y";
		} else {
			// Raise an exception with the return message of the response
			Document createExceptionInput = TWCCCommonUtil
					.createException(exceptionType,
							eleOut.getAttribute("ReturnMessage"), "PY006",
							"E-Gift Card Activation",
							"TWCC_GIFT_CARD_ACTIVATION_ALERT_QUEUE", "");
			// Include the order number in the exception
			Element createExpInp = createExceptionInput.getDocumentElement();
			createExpInp.setAttribute("OrderNo", _orderNumber);
			createExpInp.setAttribute("OrderHeaderKey", _orderHeaderKey);
			
			CommonUtil.invokeAPI(env, "createException", createExceptionInput);

			return "N";
		}
	}

}
