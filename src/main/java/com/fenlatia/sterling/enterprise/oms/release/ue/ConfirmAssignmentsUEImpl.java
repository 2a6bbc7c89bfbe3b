/*
 * Reviews the schedule assignments proposed during a release and hands the same input document
 * back, marking what must not be assigned: a rejected line gets OrderLineReject="Y" and each of
 * its schedules gets RejectAssignment="true". confirmAssignments sorts each call by document type
 * (0001 or 0006), program id and transaction id. Most calls pass through untouched, and a console
 * release of a sales assembly order has its assigned quantities cut to whole kits. An agent
 * release for an enterprise listed in the CART_ENT_LIST common code is checked against fill-rate
 * percentages from ORDER_FILL_RATE common codes: order, line and style-colour checks on a first
 * release, and an exact open-quantity match on later releases. The cross-dock date helper and the
 * notification-period lookup each keep a per-instance cache keyed by ship node.
 */
package com.fenlatia.sterling.enterprise.oms.release.ue;

import com.fenlatia.sterling.enterprise.oms.release.vo.FenlatiaEntRelOrdValidationVO;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSConfirmAssignmentsUE;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Keeps no per-order state in fields; each call works on locals and on the input DOM, which it
 * edits in place. Only the two ship-node caches last beyond a call, for as long as this instance
 * lives.
 */
public class ConfirmAssignmentsUEImpl implements YFSConfirmAssignmentsUE {
	private static YFCLogCategory log = YFCLogCategory
			.instance(ConfirmAssignmentsUEImpl.class);
	/**
	 * Maps a ship node code to the getOrganizationHierarchy output for it, added by
	 * numDaysToDateWithCalendar the first time a node is seen so later schedules on the same node
	 * skip the API call; entries are never removed.
	 */
	private HashMap<String, YFCElement> nodeDetailsMap = new HashMap<String, YFCElement>();
	/**
	 * Maps a ship node code to the advance notification time computed by
	 * getNodeNotificationPeriod; the key holds only the node, so the value stored on the first
	 * lookup for a node is returned for every later call with that node, whatever event type is
	 * passed.
	 */
	private HashMap<String, Float> nodeNotfnDaysMap = new HashMap<String, Float>();
	/**
	 * Name of the API invoked to place the order on hold after the sales assembly kit adjustment.
	 */
	public static final String API_CHANGE_ORDER = "changeOrder";

	/**
	 * Returns docIpXml itself on every path, so all rejections and quantity changes are made
	 * directly on the caller's DOM rather than on a copy. The flags computed below choose between
	 * pass-through, kit adjustment and the fill-rate checks.
	 */
	public Document confirmAssignments(YFSEnvironment env,
			Document docIpXml) throws YFSUserExitException {
		// :Starting Ue and timer:
		log.beginTimer("ConfirmAssignmentsUEImpl.confirmAssignments");
		
		log.debug(new StringBuilder(
				"ConfirmAssignmentsUEImpl.confirmAssignments").append(
				XMLUtil.getXMLString(docIpXml)).toString());
		
		// The program id is compared with "console" to tell a release started from the console
		// apart from one run by an agent.
		String strProgID = env.getProgId();
		Element eleOrder = docIpXml.getDocumentElement();
		String strTranID = eleOrder.getAttribute("TransactionId");
		eleOrder.getAttribute("ShipToID").trim();
		
		String orderType = eleOrder.getAttribute("OrderType")
				.trim();
		String strDocTyp = eleOrder.getAttribute("DocumentType");
		String sBuyerOrgCode = eleOrder
				.getAttribute("BuyerOrganizationCode");
		
		String sEnterpriseCode = eleOrder
				.getAttribute("EnterpriseCode");
		String orderHeaderKey = eleOrder
				.getAttribute("OrderHeaderKey");

		// Hold type that, when any line carries it in status 1100, makes the agent release reject
		// the whole order; it is read from the STYLE_LEVEL_RELEASE common code under DEFAULT. The
		// trim calls expect the lookup helper to return a string, not null.
		String style_Release_Hold = FenlatiaEntReleaseUtil
				.prepIpNCallCommonCodeList(env,
						"STYLE_LEVEL_HOLD",
						"DEFAULT",
						"STYLE_LEVEL_RELEASE").trim();

		// This value and the next are the two order types that mark a sales assembly order; an
		// OrderType equal to either sends a 0001 console release into the kit adjustment below.
		String sales_assembly_order_Type_Basic = FenlatiaEntReleaseUtil
				.prepIpNCallCommonCodeList(env,
						"ORDER_TYPE_BASIC",
						"DEFAULT",
						"SALES_ASSEMBLY_ORDER").trim();

		String sales_assembly_order_Type_Convert = FenlatiaEntReleaseUtil
				.prepIpNCallCommonCodeList(env,
						"ORDER_TYPE_CONVERT",
						"DEFAULT",
						"SALES_ASSEMBLY_ORDER").trim();

		// Stays empty in this method; the transfer-order helpers that need the active repackage
		// sequence work it out themselves from the document.
		String sSeqNoForTO = "";
		// isValidDocType is true for document types 0001 and 0006, isConsole for the console
		// program id, and isRelease for the RELEASE.0001 and RELEASE.0006 transactions; all three
		// comparisons ignore case.
		boolean isValidDocType = "0001"
				.equalsIgnoreCase(strDocTyp)
				|| "0006"
						.equalsIgnoreCase(strDocTyp),
				isConsole = "console"
						.equalsIgnoreCase(strProgID),
				isRelease = "RELEASE.0001"
						.equalsIgnoreCase(strTranID)
						|| "RELEASE.0006"
								.equalsIgnoreCase(strTranID);
	

		

		log.debug(new StringBuilder("isValidDocType ").append(isValidDocType)
				.toString());

		log.debug(new StringBuilder("isConsole ").append(isConsole).toString());
		log.debug(new StringBuilder("isRelease ").append(isRelease).toString());
		//Printing above doc type, console and release flags to logger
		
		// If the document type is 0001 or 0006 and
		// the transaction is not release or it is Console
		if (isValidDocType && (!isRelease || isConsole)
				&& !(isRelease && isConsole && "0001".equals(strDocTyp)
						&& (orderType.equals(sales_assembly_order_Type_Basic) || orderType
								.equals(sales_assembly_order_Type_Convert)))) {
			// The enclosing test returns the document untouched when it is of type 0001 or 0006
			// and is either not a release or a console release, except for a console release of a
			// 0001 sales assembly order. For example a console release of a 0001 order with any
			// other order type ends here, while an agent release (isRelease true, isConsole false)
			// goes on to the enterprise and fill-rate checks.
			log.debug(":Its not a release transaction or its a manual release, so returning true from confirmAssignments UE:");
			log.endTimer("ConfirmAssignmentsUEImpl.confirmAssignments");
			return docIpXml;
		} else {

			// If the order is a sales assembly kit 
			if (isRelease && isConsole
					&& (orderType.equals(sales_assembly_order_Type_Basic) || orderType
							.equals(sales_assembly_order_Type_Convert))
					&& strDocTyp.equals("0001")) {

				// Cuts assignments so that each target SKU's lines are assigned only whole kits.
				// For each distinct EXTNTargetSKU the kit size is the sum of the item's component
				// quantities, kitRatio is the number of kits ordered, and minKitRatio is the
				// smallest number of kits any one line's assignment covers. Example: kit size 2
				// and two lines ordered 5 each give kitRatio 10/2 = 5; assignments of 4 and 3 give
				// line ratios 2 and 1, so minKitRatio is 1 and each line is set to 5*1/5 = 1.
				log.debug(":Its  a release transaction and its a manual release from Console for sales assembly order");
				NodeList nlOLine = eleOrder
						.getElementsByTagName("OrderLine");
				// Counts every OrderLine in the order, including lines of other target SKUs, and
				// is compared with totalSCOl when deciding on the hold.
				int totalOl = nlOLine.getLength();
				int totalSCOl = 0;
				
				int iLength = nlOLine.getLength();
				
				int targetKit = 0;
				
				eleOrder.getAttribute("BuyerOrganizationCode");

				Set<String> calculateSalesAssembly = new HashSet<String>();
				// Collects each target SKU once, so a SKU shared by several lines is handled as
				// one kit.
				for (int i = 0; i < iLength; i++) {

					Element eleOLine = (Element) nlOLine.item(i);
					Element eleOlExtn = (Element) FenlatiaXpathUtil.getNode(
							eleOLine, "Extn");
					String targetSKu = eleOlExtn
							.getAttribute("EXTNTargetSKU");
					calculateSalesAssembly.add(targetSKu);
				}
				for (String targetSKU : calculateSalesAssembly) {
					// The enterprise code serves as the item's organization code in the item
					// lookup.
					String prodOrgCode = sEnterpriseCode;
					// Get the Total Kit Quantity	
					int totalKitQty = getTotalKitQty(env, targetSKU,
							prodOrgCode);
					// Only the value for the last SKU visited survives the loop to decide the
					// hold, and a HashSet visits in no fixed order; it is set before the zero
					// test, so a non-kit SKU visited last leaves it at 0.
					targetKit = totalKitQty;
					if (totalKitQty == 0) {
						// a target item without components is no kit: its lines keep their assignments
						continue;
					}

					// Sums the whole-number part of OrderedQty over this SKU's lines; only the
					// text before the first dot is parsed, so "5.00" counts as 5.
					int totalOrderedQtySA = 0;
					for (int k = 0; k < iLength; k++) {
						Element eleOLine = (Element) nlOLine
								.item(k);
						int oQty = Integer.parseInt(eleOLine.getAttribute(
								"OrderedQty")
								.split("\\.")[0]);
						
						Element eleOlExtn = (Element) FenlatiaXpathUtil
								.getNode(eleOLine, "Extn");
						String targetItem = eleOlExtn
								.getAttribute("EXTNTargetSKU");
						if (targetSKU.equals(targetItem)) {
							totalOrderedQtySA += oQty;
						}
					}
					// Integer division: 11 ordered against kit size 2 gives 5 kits, and the odd
					// unit is dropped.
					int kitRatio = totalOrderedQtySA/totalKitQty;
					
					// Starts at the SKU's ordered total as a high first value for the minimum
					// search that follows.
					int minKitRatio = totalOrderedQtySA;
					
					for (int k = 0 ; k < iLength ; k++ ) {
						Element eleOLine = (Element) nlOLine
								.item(k);
						Element eleOlExtn = (Element) FenlatiaXpathUtil
								.getNode(eleOLine, "Extn");
						String targetItem = eleOlExtn
								.getAttribute("EXTNTargetSKU");
						if (targetSKU.equals(targetItem)) {

							String strOlKey = eleOLine
									.getAttribute("OrderLineKey");
							NodeList nlOLSch = FenlatiaXpathUtil.getNodeList(
									eleOrder,
									"//Order/OrderLines/OrderLine[@OrderLineKey='"
											+ strOlKey + "']/Schedules/Schedule");
							// The line's assigned quantity is summed over all of its schedules
							// before dividing by the kit size.
							int iTtlAssigQtyOL = FenlatiaEntReleaseUtil
									.calculateTotalQty(nlOLSch,
											"TotalAssignedQty");
							// A line assigned less than one kit's worth, such as 1 against kit
							// size 2, gives 0 and so forces every line of the SKU down to 0.
							int linekitratio = iTtlAssigQtyOL/totalKitQty;
							if(linekitratio < minKitRatio ) {
								minKitRatio = linekitratio;
							}
						}
					}
					
					for (int l = 0; l < iLength; l++) {
						Element eleOLine = (Element) nlOLine
								.item(l);

						int oQty = Integer.parseInt(eleOLine.getAttribute(
								"OrderedQty")
								.split("\\.")[0]);

						Element eleOlExtn = (Element) FenlatiaXpathUtil
								.getNode(eleOLine, "Extn");
						String targetItem = eleOlExtn
								.getAttribute("EXTNTargetSKU");
						if (targetSKU.equals(targetItem)) {
							// Scales the line's ordered quantity by the share of ordered kits that
							// can be filled; kitRatio is 0 when less than one kit was ordered, and
							// the guard then assigns 0 instead of dividing by zero.
							int lnAssignQty = kitRatio == 0 ? 0 : (oQty*minKitRatio)/kitRatio ;
							String strOlKey = eleOLine
									.getAttribute("OrderLineKey");
							NodeList nlOLSch = FenlatiaXpathUtil.getNodeList(
									eleOrder,
									"//Order/OrderLines/OrderLine[@OrderLineKey='"
											+ strOlKey + "']/Schedules/Schedule");
							nlOLSch.getLength();
							for (int m = 0; m < nlOLSch.getLength(); m++) {

								Element eleOLineSche = (Element) nlOLSch
										.item(m);
								String schId = eleOLineSche
										.getAttribute("ScheduleId");
								// Only schedules whose TotalAssignedQty is not the exact text
								// "0.00" are changed or counted; this is a string comparison, so
								// zero written any other way counts as assigned.
								if(!eleOLineSche.getAttribute("TotalAssignedQty").equals("0.00")){
									// Adds the schedule's position plus one rather than one: a
									// line whose schedules at positions 0 and 1 are both assigned
									// adds 1 + 2 = 3.
									totalSCOl = totalSCOl + m + 1;
									NodeList nlOLSchShipNd = FenlatiaXpathUtil
											.getNodeList(
													eleOrder,
													"//Order/OrderLines/OrderLine[@OrderLineKey='"
															+ strOlKey
															+ "']/Schedules/Schedule[@ScheduleId='"
															+ schId
															+ "']/ShipNodes/ShipNode");

									// The new quantity is written only when the schedule has
									// exactly one ship node, keeping the schedule total and that
									// node's AssignedQty equal; schedules spread over several
									// nodes keep their values.
									if (nlOLSchShipNd.getLength() == 1) {
										Element eleOLSchShipNd = (Element) nlOLSchShipNd
												.item(0);

										eleOLineSche
												.setAttribute(
														"TotalAssignedQty",
														Integer.toString(lnAssignQty));
										// Setting Assigned Qty at ShipNode level
										eleOLSchShipNd
												.setAttribute(
														"AssignedQty",
														Integer.toString(lnAssignQty));
									}
								}
								
							}
						}

					}
				}
				// When the kit size seen last is above 1 and the counted assigned schedules fall
				// short of the number of order lines, changeOrder puts a hold of the fixed type in
				// status 1100 on the order. Example: three lines where only the first schedule of
				// one line is assigned give totalSCOl 1 against totalOl 3, so the hold is applied.
				if(targetKit > 1 && totalSCOl < totalOl) {
					StringBuffer strCreateHoldInputXml = new StringBuffer();
	
					strCreateHoldInputXml.append("<Order OrderHeaderKey='"+orderHeaderKey+"'>");
		
					strCreateHoldInputXml.append("<OrderHoldTypes>");
					strCreateHoldInputXml.append("<OrderHoldType HoldType='IBM_O_AER' Status='1100'/>");
					strCreateHoldInputXml.append("</OrderHoldTypes>");
					strCreateHoldInputXml.append("</Order>");
			
					Document docResolveHoldInputXml = null;
					// Parse failures are printed to standard error and not rethrown.
					try {
						docResolveHoldInputXml = XmlUtils.createFromString(strCreateHoldInputXml.toString());
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (FactoryConfigurationError e) {
						e.printStackTrace();
					}
					CommonUtil.invokeAPI(env, API_CHANGE_ORDER, docResolveHoldInputXml);
				}
				// The console assembly path ends here; the enterprise and fill-rate checks below
				// do not run for it.
				return docIpXml;
			}
		}
		// Same attribute as sEnterpriseCode; it chooses the common codes used by the checks below.
		String strEntCode = eleOrder
				.getAttribute("EnterpriseCode");
		log.debug(new StringBuilder("::Confirm assignment Enterprise Code is::")
				.append(strEntCode).toString());

		String strMaxOrderStatus = eleOrder
				.getAttribute("MaxOrderStatus");
		boolean bIsEntForRelLogic = false;
		// Prepare input for calling getCommonCodeList, and get the output
		// doc
		Document docEntCCList = FenlatiaEntReleaseUtil
				.prepIpNCallCommonCodeListRetDoc(env,
						"DEFAULT",
						"CART_ENT_LIST");

		// Fetch the common codes matching the enterprise
		String strXpathComCodEle = "//CommonCodeList/CommonCode[@CodeShortDescription='"
				+ strEntCode + "']";
		// An enterprise takes part in the fill-rate logic when at least one CART_ENT_LIST code
		// under DEFAULT has its CodeShortDescription equal to the enterprise code; the code value
		// itself is not looked at.
		NodeList nlComCod = FenlatiaXpathUtil.getNodeList(docEntCCList,
				strXpathComCodEle);
		int iMatchCc = nlComCod.getLength();
		if (iMatchCc > 0) {
			// i.e the enterprise uses the release logic
			bIsEntForRelLogic = true;
		}

		log.debug(new StringBuilder(":Input xml for ConfirmAssignmentsUE is:")
				.append(FenlatiaXMLUtil.getElementXMLString(docIpXml
						.getDocumentElement())).toString());
		
		// The fill-rate checks run only for an agent release of a 0001 or 0006 order whose
		// enterprise is listed; any other call reaching this point, such as one with another
		// document type, drops through and gets the document back unchanged.
		if (isValidDocType && isRelease && !isConsole
				&& bIsEntForRelLogic) {
			log.debug("::I am inside if condition, its a release order transaction, Not a manual release and enterprise code is FENLATIA_CAN_ENT or FENLATIA_JPN_ENT or FENLATIA_HKG_ENT::");
			
			// Validation data put on the environment under OrderReleaseValVO earlier in the same
			// transaction; when it is absent the style-colour maps stay null and the per-line
			// totals map stays empty.
			FenlatiaEntRelOrdValidationVO relOrdValVO = (FenlatiaEntRelOrdValidationVO) env
					.getTxnObject("OrderReleaseValVO");
			Element eleIpXml = docIpXml.getDocumentElement();
			log.debug(new StringBuilder("::Input xml is::")
					.append(FenlatiaXMLUtil.getElementXMLString(eleIpXml))
					.toString());
			
			// A matching style-level hold rejects every line, but the remaining checks still run;
			// since rejected lines are left out of the allocated total, a 0001 order then shows
			// zero allocation.
			boolean isStyleLevelHold = checkStyleLevelHold(eleIpXml,
					style_Release_Hold);
			if (isStyleLevelHold) {
				stampRejectAssignmentOnOrder(docIpXml);
			}
			
			HashMap<String, StringBuilder> hmSameStyClrNotOnHold = null;
			HashMap<String, Integer> hmOlkTtlOrdQtySameStyClr = null;
			HashSet<String> hsOLOnHoldNSameStyClr = new HashSet<>();
			HashMap<String, Integer> hmTtlSchRelQtyOL = new HashMap<String, Integer>();
			if (!YFCCommon.isVoid(relOrdValVO)) {
				hsOLOnHoldNSameStyClr = relOrdValVO.getHsOLOnHoldNSameStyClr();
				hmSameStyClrNotOnHold = relOrdValVO.getHmSameStyClrNotOnHold();
				hmOlkTtlOrdQtySameStyClr = relOrdValVO
						.getHmOlkTtlOrdQtySameStyClr();
				// Holds, per line key, the assigned plus released and shipped quantity, leaving
				// out lines named in the VO's hold set; those lines add nothing to the order total
				// and count as 0 in the line check.
				hmTtlSchRelQtyOL = calculateTotalScheduledQtyForOrderLine(
						docIpXml, hsOLOnHoldNSameStyClr);
			}

			// Prepare output template for
			// getOrderList
			Document docOpTmpGOL = prepareOutputTemplateForGetOrderList();
			
			// Prepare input for
			// getOrderList and call the
			// API
			Document docOpGOL = FenlatiaEntReleaseUtil
					.prepIpAndCallGetOrderList(docIpXml, env, docOpTmpGOL);

			// The getOrderList output, fetched with the template built above, is logged; the Extn
			// lookup expects that output to contain an Order with an Extn child.
			Element eleOpGOl = docOpGOL.getDocumentElement();
			Element eleOrderGOL = (Element) FenlatiaXpathUtil.getNode(eleOpGOl,
					"//OrderList/Order/Extn");
			// Order shipcomplete
			eleOrderGOL.getAttribute("ExtnIsShipComplete");
			log.debug(new StringBuilder("::GetOrderList output xml is::")
					.append(FenlatiaXMLUtil.getElementXMLString(eleOpGOl))
					.toString());
			// MaxOrderStatus is parsed as a float and truncated, so "3200.100" becomes 3200;
			// values below 3200 are handled as a first release.
			int iMaxOrderStatus = (int) Float.parseFloat(strMaxOrderStatus);
			int ireleaseOrdStatus = 3200;
			// 9000 is the status treated as cancelled; an order whose maximum status is exactly
			// 9000 takes neither branch below and is returned unchanged.
			int iCancelStatus = Integer
					.parseInt("9000");
			
			log.debug("$$$$$$$$$$$$$" + relOrdValVO);
			if (iMaxOrderStatus < ireleaseOrdStatus) {
				log.debug("::Its a first release::");
				// For 0001 this sums hmTtlSchRelQtyOL over lines not yet flagged OrderLineReject;
				// for 0006 it uses the allocated quantity of the active repackage sequence.
				int iTotalAllocatedQuantity = calculateTotalReleasedShipedQtyForOrderCritriaCheck(
						hmTtlSchRelQtyOL, eleIpXml, sSeqNoForTO);
				log.debug("Allocated quantity" + iTotalAllocatedQuantity);

				// The ordered total comes from the VO for 0001 and from the active sequence's
				// non-bundle-parent lines for 0006; with no VO a 0001 order totals 0.
				int iTotalOrderedQuantityy = getTotalOrderedQty(eleIpXml,
						relOrdValVO, sSeqNoForTO);
				String sOrderLevelCommonCode = "";
				String sConfiguredFillRatePercentage = "";
				if ("0001"
						.equalsIgnoreCase(strDocTyp)) {
					if (!YFCCommon.isVoid(orderType)) {
						// The code name joins the buyer organization, the order type when present,
						// and ORDER with dashes: buyer B1 with order type ST gives "B1-ST-ORDER",
						// and no order type gives "B1-ORDER"; it is looked up with the enterprise
						// code and ORDER_FILL_RATE.
						sOrderLevelCommonCode = new StringBuilder(
								String.valueOf(sBuyerOrgCode)).append("-")
								.append(orderType).append("-")
								.append("ORDER").toString();
					} else {
						sOrderLevelCommonCode = new StringBuilder(
								String.valueOf(sBuyerOrgCode)).append("-")
								.append("ORDER").toString();
					}

					log.debug(new StringBuilder("sOrderLevelCommonCode::")
							.append(sOrderLevelCommonCode).toString());

					sConfiguredFillRatePercentage = FenlatiaEntReleaseUtil
							.prepIpNCallCommonCodeList(env,
									sOrderLevelCommonCode, strEntCode,
									"ORDER_FILL_RATE");
				} else if ("0006"
						.equalsIgnoreCase(strDocTyp)) {

					// A transfer order whose type the helper does not accept as a repackage order
					// skips every fill-rate check and is returned unchanged.
					if (!FenlatiaEntReleaseUtil
							.isEligibleRepackageOrder(orderType)) {
						log.debug("Ignoring the fill rate as the transfer order is not a known form of repackage order");
						return docIpXml;
					}
					// Transfer orders use one code per buyer, such as "B1-REPKG", whatever their
					// order type.
					sOrderLevelCommonCode = new StringBuilder(
							String.valueOf(sBuyerOrgCode)).append("-")
							.append("REPKG").toString();

					sConfiguredFillRatePercentage = FenlatiaEntReleaseUtil
							.prepIpNCallCommonCodeList(env,
									sOrderLevelCommonCode, strEntCode,
									"ORDER_FILL_RATE");
					log.debug("sConfiguredFillRatePercentage$$$$"
							+ sConfiguredFillRatePercentage);
				}
				
				// Without a configured value the threshold stays 0, so the order-level comparison
				// can reject only when the computed percentage is below zero.
				float fsConfiguredFillRatePercentage = 0;
				log.debug("sConfiguredFillRatePercentage"
						+ sConfiguredFillRatePercentage);
				if (!YFCCommon.isVoid(sConfiguredFillRatePercentage)) {

					fsConfiguredFillRatePercentage = Float
							.parseFloat(sConfiguredFillRatePercentage);

				}
				// Compares the allocated total with the ordered total worked out above, for the
				// whole order.
				float fActualFillRatePercentage = FenlatiaEntReleaseUtil
						.calculatePecentage(iTotalAllocatedQuantity,
								iTotalOrderedQuantityy);

				log.debug(new StringBuilder("::iTtlRelShpSchQty is::")
						.append(iTotalAllocatedQuantity)
						.append("::iTtlOrdQty is::")
						.append(iTotalOrderedQuantityy).toString());
				log.debug(new StringBuilder("::fRelOrdCritPerc value is::")
						.append(fActualFillRatePercentage).toString());
				log.debug("fsConfiguredFillRatePercentage"
						+ fsConfiguredFillRatePercentage);

				// Failing the order threshold rejects every line and returns at once, so the line
				// and style-colour checks never run.
				if (fActualFillRatePercentage < fsConfiguredFillRatePercentage) {
					stampRejectAssignmentOnOrder(docIpXml);
					log.debug(new StringBuilder(
							"UE input xml after order criteria check is")
							.append(FenlatiaXMLUtil
									.getElementXMLString(eleIpXml))
							.toString());

					log.endTimer("ConfirmAssignmentsUEImpl.confirmAssignments");
					return docIpXml;
				}else{
					// A 0006 order that meets its order threshold is returned here; the line and
					// style-colour checks apply only to 0001 orders.
					if("0006".equalsIgnoreCase(strDocTyp)){

						return docIpXml;
					}
				}
				log.debug("Order level fillrate criteria met");
				
				log.debug(new StringBuilder(
						"::hsOLOnHoldNSameStyClr size is::").append(
						hsOLOnHoldNSameStyClr.size()).toString());

				log.debug(new StringBuilder("::hmTtlSchRelQtyOL size is::")
						.append(hmTtlSchRelQtyOL.size()).toString());

				// Function call to check for
				// individual order line release
				// percentage
				lineCriteriaChk(eleIpXml, hmTtlSchRelQtyOL, env);

				log.debug(new StringBuilder(
						"::UE input xml after line criteria check is::")
						.append(FenlatiaXMLUtil.getElementXMLString(eleIpXml))
						.toString());

				// Copies each line's ExtnJestaLineNo onto the line as JestaLineNo before the
				// style-colour check.
				stampJestaLineNoOrderLineLevel(eleIpXml);

				log.debug(new StringBuilder("hmSameStyClrNotOnHold")
						.append(hmSameStyClrNotOnHold).toString());

				log.debug(new StringBuilder("hmTtlSchRelQtyOL").append(
						hmTtlSchRelQtyOL).toString());

				log.debug(new StringBuilder("hmOlkTtlOrdQtySameStyClr").append(
						hmOlkTtlOrdQtySameStyClr).toString());
				
				log.debug(new StringBuilder("eleIpXml").append(eleIpXml)
						.toString());
				// Function call to check for
				// same style color individual order
				// line
				HashSet<String> hsOLKStyClrNotSatis = styleColorSameCriteriaCheck(
						hmSameStyClrNotOnHold, hmTtlSchRelQtyOL,
						hmOlkTtlOrdQtySameStyClr, eleIpXml, env);

				log.debug(new StringBuilder("::Size of hsOLKStyClrNotSatis is::")
						.append(hsOLKStyClrNotSatis.size()).toString());

				if (!YFCCommon.isVoid(hsOLKStyClrNotSatis)
						&& hsOLKStyClrNotSatis.size() != 0) {

					// Call stampRejectAssignmentOnOrderLine
					// for this order lines
					// and their schedule
					// Where OLKey = uncheckedOLKeys
					Iterator<String> itrhsOLKStyClrNotSatis = hsOLKStyClrNotSatis
							.iterator();
					while (itrhsOLKStyClrNotSatis.hasNext()) {
						String strOLKey = itrhsOLKStyClrNotSatis.next();

						// The key comes from the VO and is expected to match a line in this
						// document.
						Element eleOLine = (Element) FenlatiaXpathUtil.getNode(
								eleIpXml,
								"//Order/OrderLines/OrderLine[@OrderLineKey='"
										+ strOLKey + "']");
						// Stamps reject assignment on since the style colour
						// criteria
						// is not passed
						stampRejectAssignmentOnOrderLine(eleOLine);
						log.debug(new StringBuilder("OrderLineElement: ")
								.append(eleOLine.toString()).toString());

					}
					log.debug(new StringBuilder("XML : ").append(
							FenlatiaXMLUtil.getElementXMLString(eleIpXml))
							.toString());

				}
				log.debug(new StringBuilder(
						"UE input xml after Style Colour criteria check is")
						.append(FenlatiaXMLUtil.getElementXMLString(eleIpXml))
						.toString());


			} else {
				// A later release is any maximum status from 3200 up except exactly 9000.
				if (iMaxOrderStatus != iCancelStatus
						&& iMaxOrderStatus >= ireleaseOrdStatus) {
					String sCommonCode = "";
					// Builds the same code names as on a first release ("B1-ST-ORDER", "B1-ORDER"
					// or "B1-REPKG"), but only to decide whether the check applies; the configured
					// value itself is not compared here.
					if (YFCCommon.equals(strDocTyp,
							"0001")) {
						if (!YFCCommon.isVoid(orderType)) {
							sCommonCode = new StringBuilder(
									String.valueOf(sBuyerOrgCode)).append("-")
									.append(orderType).append("-")
									.append("ORDER").toString();
						} else {
							sCommonCode = new StringBuilder(
									String.valueOf(sBuyerOrgCode)).append("-")
									.append("ORDER").toString();
						}

					}
					else if (YFCCommon.equals(strDocTyp,
							"0006")) {
						sCommonCode = new StringBuilder(
								String.valueOf(sBuyerOrgCode)).append("-")
								.append("REPKG").toString();
					}

					String strOrdPercent = FenlatiaEntReleaseUtil
							.prepIpNCallCommonCodeList(env,
									sCommonCode, strEntCode,
									"ORDER_FILL_RATE");
					// With no code configured for the order the 100% check is skipped and the
					// document returned unchanged.
					if (YFCCommon.isVoid(strOrdPercent)) {
						log.debug("No common code has been configured for fill rate compliance checks for the given order");
						log.debug("Hence no longer checking the order for 100% fill rate compliance in case of second or third attempt at order release!");
						return docIpXml;
					} else {
						log.verbose(new StringBuilder("::Found that common code has been configured for fill rate checks::").append(strOrdPercent).toString());
						log.debug("Proceeding with 100% fill rate checks!!");

					}

					log.debug("::Inside else condition and its not a first release::");
					// && binds tighter than ||, so the test reads: any 0001 order, or a 0006 order
					// whose type is an eligible repackage order.
					if ("0001"
							.equalsIgnoreCase(strDocTyp)
							|| "0006"
									.equalsIgnoreCase(strDocTyp)
									&& FenlatiaEntReleaseUtil
											.isEligibleRepackageOrder(orderType)) {
						// If the order is not a first
						// release, Call
						// decideHundredPercentCriteriaMetForOrderLine

						decideHundredPercentCriteriaMetForOrderLine(eleIpXml);
						log.debug(new StringBuilder(
								"::UE input xml after hundred percent check is::")
								.append(FenlatiaXMLUtil
										.getElementXMLString(eleIpXml))
								.toString());
						log.endTimer("ConfirmAssignmentsUEImpl.confirmAssignments");
						return docIpXml;
					} else if ("0006"
							.equalsIgnoreCase(strDocTyp)
							&& !FenlatiaEntReleaseUtil
									.isEligibleRepackageOrder(orderType)) {
						log.debug(" Ignoring the checks for the transfer order as the order type is not a known form of repackage order");
						return docIpXml;
					}
				}
			}
		}
		// Reached by calls that took no early return, including 0001 first releases after the line
		// and style-colour checks and releases for enterprises that are not listed.
		log.endTimer("ConfirmAssignmentsUEImpl.confirmAssignments");

		log.debug(new StringBuilder(
				"::UE input xml after hundred percent check is::").append(
				XMLUtil.getXMLString(docIpXml)).toString());
		return docIpXml;
	}

	/**
	 * Gathers the hold types in status 1100 from every line's first OrderHoldTypes element and
	 * reports whether the configured style-level hold is among them. Each OrderLine is expected to
	 * contain an OrderHoldTypes element, and both attributes are trimmed before comparing.
	 */
	private boolean checkStyleLevelHold(Element eleIpXml,
			String style_Release_Hold) {

		ArrayList<String> olHold = new ArrayList<String>();
		boolean styleHold = false;
		ArrayList<Element> ordLines = (ArrayList<Element>) FenlatiaXMLUtil
				.getElementsByTagName(eleIpXml, "OrderLine");
		for (Element ordLine : ordLines) {
			Element orderLineHold = (Element) ordLine.getElementsByTagName(
					"OrderHoldTypes").item(0);
			NodeList orderLineHoldTypeList = orderLineHold
					.getElementsByTagName("OrderHoldType");
			for (int count = 0; count < orderLineHoldTypeList.getLength(); count++) {
				Element orderLineHoldType = (Element) orderLineHoldTypeList
						.item(count);
				String holdType = orderLineHoldType.getAttribute(
						"HoldType").trim();
				String status = orderLineHoldType.getAttribute(
						"Status").trim();
				if (status.equals("1100")) {
					olHold.add(holdType);
				}
			}
		}
		// With no active holds the list is empty and the answer is false without searching.
		if (olHold.size() > 0) {
			if (olHold.contains(style_Release_Hold)) {
				styleHold = true;
			}
		}
		return styleHold;
	}

	private int getTotalOrderedQty(Element eleIpXml,
			FenlatiaEntRelOrdValidationVO relOrdValVO, String sSeqNoForTO) {

		String docType = eleIpXml
				.getAttribute("DocumentType");
		int iTotalOrderedQuantity = 0;
		String seqNo = eleIpXml.getAttribute("ExtnRpkSeqNo");

		// For a transfer order only lines in the active repackage sequence count, matched on their
		// own Extn ExtnRpkSeqNo, and bundle parent lines are left out; OrderedQty is truncated, so
		// "3.50" adds 3. When no sequence is active the sequence is empty text, and only lines
		// with an empty ExtnRpkSeqNo match it.
		if ("0006".equals(docType)) {
			sSeqNoForTO = getCurrentActiveSequenceForTO(eleIpXml);
			ArrayList<Element> orderLines = (ArrayList<Element>) FenlatiaXMLUtil
					.getElementsByTagName(eleIpXml,
							"OrderLine");

			for (Element ordLine : orderLines) {
				String isBundleParent = ordLine
						.getAttribute("IsBundleParent");
				seqNo = ((Element) ordLine.getElementsByTagName("Extn").item(0)).getAttribute("ExtnRpkSeqNo");

				if (sSeqNoForTO.equals(seqNo)
						&& !"Y".equalsIgnoreCase(isBundleParent)) {
					String strOrdLinQty = ordLine
							.getAttribute("OrderedQty");
					int iLineOrderedQty = (int) Float
							.parseFloat(strOrdLinQty);
					iTotalOrderedQuantity = iTotalOrderedQuantity
							+ iLineOrderedQty;
				}
			}
		} else {
			// For other orders the total is the VO's StrTotOrdQty parsed as a whole number; with
			// no VO or an empty value it stays 0.
			if (relOrdValVO != null
					&& !FenlatiaXMLUtil.isVoid(relOrdValVO
							.getStrTotOrdQty())) {
				iTotalOrderedQuantity = Integer.parseInt(relOrdValVO
						.getStrTotOrdQty());
			}
		}
		log.debug("iTotalOrderedQuantity is $$$$$$"
				+ iTotalOrderedQuantity);
		return iTotalOrderedQuantity;
	}

	// Method to decide the 100% criteria is met for an
	// orderline or not
	private void decideHundredPercentCriteriaMetForOrderLine(Element eleIpXml) {
		// A line meets the 100% rule when its assignment equals exactly what is still open:
		// ordered quantity minus the quantity in statuses from 3200 up, excluding 9000. Example:
		// ordered 10 with 4 released needs 6 assigned, and 5 or 7 fails. The first failing line
		// ends the loop, and then every line of the order is rejected, not just the failing one.
		log.debug(new StringBuilder(
				":Inside decideHundredPercentCritMetForOL method and input xml is:")
				.append(FenlatiaXMLUtil.getElementXMLString(eleIpXml))
				.toString());
		NodeList nlOLine = eleIpXml
				.getElementsByTagName("OrderLine");
		int iLength = nlOLine.getLength();
		boolean bHunPercCritNotSatisOL = false;
		// Loop over orderline
		for (int i = 0; i < iLength; i++) {
			Element eleOLine = (Element) nlOLine.item(i);
			String strOlKey = eleOLine
					.getAttribute("OrderLineKey");
			String strOrdQtyOL = eleOLine
					.getAttribute("OrderedQty");
			int iOrdQtyOL = (int) Float.parseFloat(strOrdQtyOL);

			NodeList nlOLSch = FenlatiaXpathUtil.getNodeList(
					eleIpXml,
					"//Order/OrderLines/OrderLine[@OrderLineKey='" + strOlKey
							+ "']/Schedules/Schedule");
			// Calculate total assigned quantity for Orderline
			int iTtlAssigQtyOL = FenlatiaEntReleaseUtil.calculateTotalQty(
					nlOLSch, "TotalAssignedQty");

			// XPath 1.0 compares @Status>='3200' as numbers, so "3200.100" qualifies, while the !=
			// test compares the status text with 9000.
			NodeList nlOLStatus = FenlatiaXpathUtil.getNodeList(
					eleIpXml,
					"//Order/OrderStatuses/OrderStatus[@OrderLineKey='"
							+ strOlKey
							+ "' "
							+ "and (@Status>='"
							+ 3200
							+ "') "
							+ "and (@Status!='"
							+ "9000"
							+ "')]");
			int iTtlRelShipQtyOL = FenlatiaEntReleaseUtil.calculateTotalQty(
					nlOLStatus, "StatusQty");

			log.debug("iTtlRelShipQtyOL is:" + iTtlRelShipQtyOL);
			int iDiff = iOrdQtyOL - iTtlRelShipQtyOL;

			log.debug("iOrdQtyOL is:" + iOrdQtyOL);
			log.debug("iDiff is:" + iDiff);

			if (iDiff != iTtlAssigQtyOL) {
				bHunPercCritNotSatisOL = true;
				log.debug("100% criteria not satisfied");
				break;
			}
		}
		log.debug("::bHunPercCritNotSatisOL in decideHundredPercentCritMetForOL method is::"
				+ bHunPercCritNotSatisOL);
		if (bHunPercCritNotSatisOL) {
			for (int i = 0; i < iLength; i++) {
				Element eleOLine = (Element) nlOLine.item(i);
				stampRejectAssignmentOnOrderLine(eleOLine);
			}
		}
	}

	/**
	 * For orders other than 0006 the result is the sum of the per-line totals for lines not
	 * flagged OrderLineReject; lines with no entry in the map add nothing. Example: totals 4 and 6
	 * with the second line rejected give 4.
	 */
	private int calculateTotalReleasedShipedQtyForOrderCritriaCheck(
			HashMap<String, Integer> hmTtlSchRelQtyOL, Element eleIpXml,
			String sSeqNoForTO) {
		YFCDocument inDoc = YFCDocument.getDocumentFor(eleIpXml
				.getOwnerDocument());
		YFCElement orderElem = inDoc.getDocumentElement();
		log.debug("hmTtlSchRelQtyOL : " + hmTtlSchRelQtyOL);
		log.debug("sSeqNoForTO : " + sSeqNoForTO);
		String docType = orderElem
				.getAttribute("DocumentType");
		NodeList nlOLine = eleIpXml
				.getElementsByTagName("OrderLine");
		int iLength = nlOLine.getLength();
		log.debug(new StringBuilder("No of order lines").append(iLength)
				.toString());

		log.debug(new StringBuilder("orderElem...").append(orderElem.toString()).toString());
		orderElem.getElementsByTagName("OrderLine");
		int iTotalAllocatedOrderQuantity = 0;
		if (!"0006".equals(docType)) {
			for (int i = 0; i < iLength; i++) {
				Element eleOLine = (Element) nlOLine.item(i);
				String strLineRej = eleOLine
						.getAttribute("OrderLineReject");
				
				if (YFCCommon.isVoid(strLineRej)) {
					String strOLkey = eleOLine
							.getAttribute("OrderLineKey");
					if (!YFCCommon.isVoid(hmTtlSchRelQtyOL.get(strOLkey))) {
						iTotalAllocatedOrderQuantity += hmTtlSchRelQtyOL
								.get(strOLkey);
						
					}
				}
			}
			return iTotalAllocatedOrderQuantity;
		} else {
			// When no sequence is active the helper is not called and the result is 0.
			sSeqNoForTO = getCurrentActiveSequenceForTO(eleIpXml);
			if (!YFCCommon.isVoid(sSeqNoForTO)) {
				iTotalAllocatedOrderQuantity = FenlatiaEntReleaseUtil
						.getTotalAllocatedQuantityForActiveSequence(eleIpXml,
								Integer.parseInt(sSeqNoForTO));
			}
			log.debug(new StringBuilder("Alloc Qty").append(
					iTotalAllocatedOrderQuantity).toString());
			return iTotalAllocatedOrderQuantity;

		}
	}

	/**
	 * Returns the ExtnRpkSeqNo of the first line, in document order, that is not on hold (HoldFlag
	 * other than Y in any case) and has an OrderStatus from 1500 up to but not including 3200,
	 * both compared as numbers by XPath; returns empty text when no line qualifies.
	 */
	private String getCurrentActiveSequenceForTO(Element eleIpXml) {
		log.debug(new StringBuilder("eleIpXml").append(
				FenlatiaXMLUtil.getElementXMLString(eleIpXml)).toString());
		boolean bHoldsExist = false;
		String seq = "";
		String strHoldFlag = "";
		String strOlKey = "";
		boolean isSeqReadyForRelease = false;
		NodeList orderLinesNodeList = eleIpXml
				.getElementsByTagName("OrderLine");
		int nlOLNodeList = orderLinesNodeList.getLength();
		Element orderLineElem = null;
		for (int i = 0; i < nlOLNodeList; i++) {
			orderLineElem = (Element) orderLinesNodeList.item(i);
			strOlKey = orderLineElem
					.getAttribute("OrderLineKey");
			strHoldFlag = orderLineElem
					.getAttribute("HoldFlag");
			if (!"y".equalsIgnoreCase(strHoldFlag)) {
				NodeList nlOLStatus = FenlatiaXpathUtil.getNodeList(
						eleIpXml,
						"//Order/OrderStatuses/OrderStatus[@OrderLineKey='"
								+ strOlKey + "' " + "and @Status >='"
								+ 1500 + "' and @Status <'"
								+ 3200 + "']");
				if (!YFCCommon.isVoid(nlOLStatus) && (nlOLStatus.getLength() > 0 )) {
					Element extnElem = (Element) orderLineElem
							.getElementsByTagName("Extn").item(0);
					seq = extnElem.getAttribute("ExtnRpkSeqNo");
					isSeqReadyForRelease = true;
					break;
				}
			}
		}
		if (isSeqReadyForRelease) {
			log.debug(new StringBuilder("seq &&&&& :").append(seq).toString());
			return seq;
		}
		return seq;
	}

	/**
	 * Each key of hmSameStyClrNotOnHold names a group whose value lists order line keys separated
	 * by commas. The group's allocation is the sum of hmTtlSchRelQtyOL over its lines not yet
	 * rejected, taken as a percentage of the group's ordered total in hmOlkTtlOrdQtySameStyClr and
	 * compared with the buyer's STYLE threshold; a group below it has all its lines returned.
	 * Every non-rejected line in a group needs an entry in hmTtlSchRelQtyOL, since the value is
	 * unboxed when added.
	 */
	private HashSet<String> styleColorSameCriteriaCheck(
			HashMap<String, StringBuilder> hmSameStyClrNotOnHold,
			HashMap<String, Integer> hmTtlSchRelQtyOL,
			HashMap<String, Integer> hmOlkTtlOrdQtySameStyClr,
			Element eleIpXml, YFSEnvironment env) {
		log.debug("inside styleColorSameCriteriaCheck");
		HashSet<String> hsOLKStyClrNotSatis = new HashSet<>();
		Set<String> setJestaLineNo = hmSameStyClrNotOnHold.keySet();
		Iterator<String> itrsetJestaLineNo = setJestaLineNo.iterator();
		while (itrsetJestaLineNo.hasNext()) {
			String strJestaLineNo = itrsetJestaLineNo.next();
			log.debug("strJestaLineNo" + strJestaLineNo);
			StringBuilder strbOLKeys = hmSameStyClrNotOnHold
					.get(strJestaLineNo);
			log.debug("strbOLKeys" + strbOLKeys);

			String strAOLKeys[] = strbOLKeys.toString().split(
					",");
			log.debug("strAOLKeys" + strAOLKeys);
			int iLength = strAOLKeys.length;
			log.debug("iLength" + iLength);
			String strOLKey = "";
			String strOLRej = "";
			int iTtlRelSchShpQtyStyClr = 0;
			HashSet<String> hsOLKeys = null;

			// The set removes repeated keys, so a group counts distinct lines.
			hsOLKeys = new HashSet<String>();

			for (int i = 0; i < iLength; i++) {

				strOLKey = strAOLKeys[i];
				log.debug("strAOLKeys[i]" + strAOLKeys[i]);
				Element eleOLine = (Element) FenlatiaXpathUtil.getNode(
						eleIpXml,
						"//Order/OrderLines/OrderLine[@OrderLineKey='"
								+ strOLKey + "']");
				strOLRej = null;

				if (!YFCCommon.isVoid(eleOLine)) {
					log.debug("eleOLine" + eleOLine.toString());
				}
				// Every key in the group must match a line in the document; the rejection flag is
				// read from the element found.
				strOLRej = eleOLine
						.getAttribute("OrderLineReject");
					if (YFCCommon.isVoid(strOLRej)) {

						log.debug("iTtlRelSchShpQtyStyClr---"
								+ iTtlRelSchShpQtyStyClr);
						iTtlRelSchShpQtyStyClr = iTtlRelSchShpQtyStyClr
								+ hmTtlSchRelQtyOL.get(strOLKey);

						log.debug("iTtlRelSchShpQtyStyClr---2--"
								+ iTtlRelSchShpQtyStyClr);

					}
					hsOLKeys.add(strOLKey);
					// for loop- for lines in a stylecolour ends here
			}
			log.debug("hsOLKeys" + hsOLKeys);
			// Returns the keys collected so far as soon as a group has one distinct line; HashMap
			// key order decides which groups were visited before it.
			if (hsOLKeys.size() == 1) {
				// No need to do style check, RETURN from method if there is only
				// one line
				// in the StyleColour
				// Break the while loop and return hsOLKStyClrNotSatis

				return hsOLKStyClrNotSatis;

			}
			// Else, if its more than 1
			int iTtlOrdQtySameStyClr = hmOlkTtlOrdQtySameStyClr
					.get(strJestaLineNo);

			log.debug("iTtlOrdQtySameStyClr---" + iTtlOrdQtySameStyClr);
			log.debug("strJestaLineNo--" + strJestaLineNo);
			float fResStyClrPerc = 0;

			// The percentage is worked out only when both totals are positive; otherwise it stays
			// 0, so a group with nothing allocated is rejected whenever its threshold is above 0.
			if (iTtlRelSchShpQtyStyClr > 0 && iTtlOrdQtySameStyClr > 0) {
				log.debug("iTtlRelSchShpQtyStyClr"
						+ iTtlRelSchShpQtyStyClr);

				log.debug("iTtlOrdQtySameStyClr" + iTtlOrdQtySameStyClr);

				fResStyClrPerc = FenlatiaEntReleaseUtil.calculatePecentage(
						iTtlRelSchShpQtyStyClr, iTtlOrdQtySameStyClr);

			}
			String strEntCode = eleIpXml
					.getAttribute("EnterpriseCode");

			String sBuyerOrgCode = eleIpXml
					.getAttribute("BuyerOrganizationCode");
			String orderType = eleIpXml.getAttribute("OrderType")
					.trim();
			String sOrderLevelCommonCode = "";
			// The threshold code is "B1-ST-STYLE" or "B1-STYLE" for buyer B1, looked up once per
			// group.
			if (!YFCCommon.isVoid(orderType)) {
				sOrderLevelCommonCode = new StringBuilder(
						String.valueOf(sBuyerOrgCode)).append("-")
						.append(orderType).append("-")
						.append("STYLE").toString();

			} else {
				sOrderLevelCommonCode = new StringBuilder(
						String.valueOf(sBuyerOrgCode)).append("-")
						.append("STYLE").toString();

			}
			String strRelPercStyClrCC = FenlatiaEntReleaseUtil
					.prepIpNCallCommonCodeList(env,
							sOrderLevelCommonCode, strEntCode,
							"ORDER_FILL_RATE");

			float fRelPercStyClrCC = 0;
			if (!SCUtil.isVoid(strRelPercStyClrCC)) {
				fRelPercStyClrCC = Float.parseFloat(strRelPercStyClrCC);
			}

			log.debug(new StringBuilder("fResStyClrPerc::").append(
					fResStyClrPerc).toString());
			log.debug("fRelPercStyClrCC" + fRelPercStyClrCC);
			// Return the list of all the lines in
			// the stylecolour, if yes
			if (fResStyClrPerc < fRelPercStyClrCC) {
				// All of the group's keys are added, including lines already rejected by earlier
				// checks.
				hsOLKStyClrNotSatis.addAll(hsOLKeys);
			}
			log.debug("hsOLKStyClrNotSatis"
					+ hsOLKStyClrNotSatis.toString());
		}
		return hsOLKStyClrNotSatis;
	}

	/**
	 * Needs an Extn child on each line; a line without ExtnJestaLineNo gets an empty JestaLineNo.
	 */
	private void stampJestaLineNoOrderLineLevel(Element eleIpXml) {
		NodeList nlOLine = eleIpXml
				.getElementsByTagName("OrderLine");
		int iLength = nlOLine.getLength();

		for (int i = 0; i < iLength; i++) {
			Element eleOLine = (Element) nlOLine.item(i);
			Element eleExtn = FenlatiaXMLUtil.getChildElement(eleOLine,
					"Extn");
			String strJestNo = eleExtn
					.getAttribute("ExtnJestaLineNo");
			eleOLine.setAttribute("JestaLineNo", strJestNo);
		}
	}

	/**
	 * For every line, compares the line's allocated quantity as a share of its ordered quantity
	 * with the buyer's OL threshold ("B1-ST-OL" or "B1-OL" under the enterprise) and rejects the
	 * line when below. Lines missing from the map count as 0 allocated. Lines already rejected are
	 * checked again and may be stamped a second time with the same values. The common code is
	 * looked up once per line, although its name depends only on order attributes.
	 */
	private void lineCriteriaChk(Element eleIpXml,
			HashMap<String, Integer> hmTtlSchRelQtyOL, YFSEnvironment env) {
		NodeList nlOLine = eleIpXml
				.getElementsByTagName("OrderLine");

		int iOLlength = nlOLine.getLength();

		for (int i = 0; i < iOLlength; i++) {
			Element eleOLine = (Element) nlOLine.item(i);
			String strOrdQtyOL = eleOLine
					.getAttribute("OrderedQty");

			int iOrdQtyOL = (int) Float.parseFloat(strOrdQtyOL);
			String strOLKey = eleOLine
					.getAttribute("OrderLineKey");
			int iOrderLineAllocatedQuantity = 0;
			if (!YFCCommon.isVoid(hmTtlSchRelQtyOL)
					&& !YFCCommon.isVoid(hmTtlSchRelQtyOL.get(strOLKey)))
				iOrderLineAllocatedQuantity = hmTtlSchRelQtyOL.get(strOLKey);

			float fOrderLineFillRatePercentage = FenlatiaEntReleaseUtil
					.calculatePecentage(iOrderLineAllocatedQuantity,
							iOrdQtyOL);

			String strEntCode = eleIpXml
					.getAttribute("EnterpriseCode");
			String sBuyerOrgCode = eleIpXml
					.getAttribute("BuyerOrganizationCode");
			String sOrderLevelCommonCode;

			String orderType = eleIpXml.getAttribute("OrderType")
					.trim();
			if (!YFCCommon.isVoid(orderType)) {
				
				sOrderLevelCommonCode = new StringBuilder(
						String.valueOf(sBuyerOrgCode)).append("-")
						.append(orderType).append("-")
						.append("OL").toString();

			}

			else {

				sOrderLevelCommonCode = new StringBuilder(
						String.valueOf(sBuyerOrgCode)).append("-")
						.append("OL").toString();

			}
			String sConfiguredOrderLineFillRatePercentage = FenlatiaEntReleaseUtil
					.prepIpNCallCommonCodeList(env,
							sOrderLevelCommonCode, strEntCode,
							"ORDER_FILL_RATE");

			float fConfiguredOrderLineFillRatePercentage = 0;
			if (!SCUtil.isVoid(sConfiguredOrderLineFillRatePercentage)) {
				fConfiguredOrderLineFillRatePercentage = Float
						.parseFloat(sConfiguredOrderLineFillRatePercentage);
			}
			log.debug(new StringBuilder("::Orderline release percent for orderlinekey ::").append(strOLKey).append("::is::").append(fOrderLineFillRatePercentage).toString());
				if (fOrderLineFillRatePercentage < fConfiguredOrderLineFillRatePercentage)
				{
				stampRejectAssignmentOnOrderLine(eleOLine);
			}

		}

	}

		/**
		 * Rejects every line of the order; used for the style-level hold and for a failed order
		 * threshold.
		 */
		private void stampRejectAssignmentOnOrder(Document docIpXml) {

		Element eleIpXml = docIpXml.getDocumentElement();
		NodeList nlOLine = eleIpXml
				.getElementsByTagName("OrderLine");
		int iLengthOL = nlOLine.getLength();

		for (int i = 0; i < iLengthOL; i++) {
			Element eleOL = (Element) nlOLine.item(i);
		
			stampRejectAssignmentOnOrderLine(eleOL);
		}
	}

	/**
	 * Asks getItemDetails, with the getItemDetails.Repackage template, for the item under the
	 * given organization in group PROD and unit EACH, and adds up the components' KitQuantity
	 * values, each rounded to the nearest whole number: components of 1.00 and 2.00 give 3. An
	 * item with no components gives 0, which the caller treats as not a kit; the KitCode is only
	 * logged.
	 */
	private int getTotalKitQty(YFSEnvironment env, String targetSku,
			String prodOrgCode) {
		String manageItemTemp_Stst = "<Item ItemGroupCode='PROD' ItemID='"
				+ targetSku + "' OrganizationCode='" + prodOrgCode
				+ "' UnitOfMeasure='EACH'></Item>";
		YFCDocument dmanageItemTemp_stat = null;
		try {
			dmanageItemTemp_stat = YFCDocument.parse(manageItemTemp_Stst);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Document tmpDoc = FenlatiaCommonUtil.invokeAPI(env,
				"getItemDetails.Repackage", "getItemDetails",
				dmanageItemTemp_stat.getDocument());
		YFCElement itemDetailsEle = YFCDocument.getDocumentFor(tmpDoc)
				.getDocumentElement();
		YFCElement primInfo = itemDetailsEle
				.getChildElement("PrimaryInformation");
		String kitCode = primInfo.getAttribute("KitCode");
		log.debug(new StringBuilder("KitCode: ")
				.append(kitCode).toString());
		YFCNodeList<YFCElement> compList = null;
		try {
			compList = YXPath.getYFCNodeList("/Item/Components/Component",
					itemDetailsEle);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		int totalOfComponents = 0;
		for (YFCElement comp : compList) {
			totalOfComponents += Math.round(Float.parseFloat(comp
					.getAttribute("KitQuantity")));
		}
		return totalOfComponents;
	}

	private void stampRejectAssignmentOnOrderLine(Element eleOLine) {
		// Marks the line as rejected and rejects all of its schedules
		eleOLine.setAttribute("OrderLineReject",
				"Y");
		// getElementsByTagName reaches every Schedule below the line, not only direct children.
		// Later steps read OrderLineReject back to leave the line out of allocated totals.
		NodeList nlSched = eleOLine
				.getElementsByTagName("Schedule");

		int iLength = nlSched.getLength();
		for (int i = 0; i < iLength; i++) {
			Element eleSched = (Element) nlSched.item(i);
			eleSched.setAttribute("RejectAssignment",
					"true");
		}
	}

	/**
	 * Returns, for each line not named in hsOLOnHoldNSameStyClr, its assigned quantity summed over
	 * its schedules plus its quantity in statuses from 3200 up, excluding 9000. Example: schedules
	 * assigned 4, with 2 units in 3200 and 1 in 3700, give 7. Lines in the set get no entry at all
	 * rather than 0.
	 */
	private HashMap<String, Integer> calculateTotalScheduledQtyForOrderLine(
			Document docIpXml, HashSet<String> hsOLOnHoldNSameStyClr) {

		Element eleIpXml = docIpXml.getDocumentElement();
		log.debug(new StringBuilder("::Input xml in calculateTtlSchQtyForOLine is::")
				.append(FenlatiaXMLUtil.getElementXMLString(docIpXml.getDocumentElement())).toString());
		NodeList nlOLine = eleIpXml
				.getElementsByTagName("OrderLine");
		int iLength = nlOLine.getLength();

		HashMap<String, Integer> hmOlkTtlSchRelShpQty = new HashMap<String, Integer>();
		for (int i = 0; i < iLength; i++) {
			Element eleOLine = (Element) nlOLine.item(i);
			String strOlKey = eleOLine
					.getAttribute("OrderLineKey");
			if (YFCCommon.isVoid(hsOLOnHoldNSameStyClr)
					|| hsOLOnHoldNSameStyClr.size() == 0
					|| !hsOLOnHoldNSameStyClr.contains(strOlKey)) {
				NodeList nlOLSch = FenlatiaXpathUtil.getNodeList(
						eleIpXml,
						"//Order/OrderLines/OrderLine[@OrderLineKey='"
								+ strOlKey + "']/Schedules/Schedule");
				// Calculate total assigned quantity
				int iTtlAssigQtyOL = FenlatiaEntReleaseUtil
						.calculateTotalQty(nlOLSch, "TotalAssignedQty");

				log.debug(new StringBuilder("::iTtlAssigQtyOL for Orderline::")
						.append(strOlKey).append("::is::")
						.append(iTtlAssigQtyOL).toString());
				NodeList nlOLStatus = FenlatiaXpathUtil
						.getNodeList(
								eleIpXml,
								"//Order/OrderStatuses/OrderStatus[@OrderLineKey='"
										+ strOlKey
										+ "' "
										+ "and @Status>='"
										+ 3200
										+ "' "
										+ "and @Status!='"
										+ "9000"
										+ "']");

				// Calculate total released / shipped quantity
				int iTtlRelShipQtyOL = FenlatiaEntReleaseUtil
						.calculateTotalQty(nlOLStatus, "StatusQty");

				log.debug(new StringBuilder("::iTtlRelShipQtyOL for OrderLine is::").append(iTtlRelShipQtyOL).toString());
				int iTtlRelShpAssiQtyOL = iTtlAssigQtyOL + iTtlRelShipQtyOL;
				log.debug(new StringBuilder("::Total Released, Shipped, Assigned Quantity is::").append(iTtlRelShpAssiQtyOL).toString());
				hmOlkTtlSchRelShpQty.put(strOlKey, iTtlRelShpAssiQtyOL);
			}

		}
		return hmOlkTtlSchRelShpQty;

	}

	// This method prepares the output template for getOrderList API
	private Document prepareOutputTemplateForGetOrderList() {
		// Builds the getOrderList output template OrderList/Order with Extn,
		// OrderLines/OrderLine/Extn and OrderStatuses/OrderStatus, so the call returns the order
		// header with its lines, line extensions and statuses.
		Document docOpTmpGOL = FenlatiaXMLUtil
				.createDocument("OrderList");
		Element eleOpTmpGOL = docOpTmpGOL.getDocumentElement();
		Element eleOrder = FenlatiaXMLUtil.createChild(eleOpTmpGOL,
				"Order");
		FenlatiaXMLUtil.createChild(eleOrder, "Extn");
		Element eleOLines = FenlatiaXMLUtil.createChild(eleOrder,
				"OrderLines");
		Element eleOLine = FenlatiaXMLUtil.createChild(eleOLines,
				"OrderLine");
		FenlatiaXMLUtil.createChild(eleOLine, "Extn");
		Element eleOrdStatuses = FenlatiaXMLUtil.createChild(eleOrder,
				"OrderStatuses");
		FenlatiaXMLUtil.createChild(eleOrdStatuses,
				"OrderStatus");
		return docOpTmpGOL;
	}

	/**
	 * Sets RejectAssignment on schedules according to how far off their product availability date
	 * is. The event type is the OrderType, or TRSFR for transfer orders, and the lead days come
	 * from the LEAD_DAYS code in the enterprise's CROSS_DOCK_CONFIG list. Each input Schedule is
	 * matched to the order schedule whose OrderLineScheduleKey equals its ScheduleId, and its ship
	 * node is taken from the matching status. Any exception ends the loop, is logged, and the
	 * document is returned with the rejections made so far.
	 */
	private Document rejectIneligibleCrossDockSupplies(YFSEnvironment env,
			Document docIpXml) {
		YFCDocument inDoc = YFCDocument.getDocumentFor(docIpXml);
		YFCElement inEle = inDoc.getDocumentElement();
		log.debug(new StringBuilder("rejectIneligibleCrossDockSupplies: ")
				.append(inEle).toString());

		String ohk = inEle.getAttribute("OrderHeaderKey");

		YFCElement orderEle = getOrderDetails(env, ohk);

		// Get the Order Type as the event type
		String eventType = inEle.getAttribute("OrderType");
		String entCode = inEle.getAttribute("EnterpriseCode");

		String docType = inEle.getAttribute("DocumentType");
		if (docType.equals("0006")) {
			eventType = "TRSFR";
		}

		try {
			// Invoke getCommonCodeList to get the config for X-DOCK
			Document doc = FenlatiaEntReleaseUtil
					.prepIpNCallCommonCodeListRetDoc(env, entCode,
							"CROSS_DOCK_CONFIG");

			YFCElement xdockEle = YFCDocument.getDocumentFor(doc)
					.getDocumentElement();

			// Get the Common Code for XDOCK LEAD DAYS
			YFCElement tmpEle = YXPath.getYFCElement(
					"//CommonCode[@CodeValue='LEAD_DAYS']", xdockEle);

			// Take the lead time in days for XDOCK as configured in Common Code
			String days = tmpEle
					.getAttribute("CodeShortDescription");
			log.debug(new StringBuilder("Common Code: ").append(days).toString());

			int temp = 0;
			long numXDockLeadDays = 0;
			// An empty or missing LEAD_DAYS value leaves the lead time at 0 days.
			if (days != null && days.length() > 0) {
				temp = Integer.parseInt(days);
				numXDockLeadDays = temp;
			}

			// Loop through Schedules to verify X-Dock Lead time
			YFCNodeList<YFCElement> relSchedules = YXPath
					.getYFCNodeList("//Schedule", inEle);
			for (YFCElement relSchedule : relSchedules) {
				log.debug(new StringBuilder("Inspecting Schedule: ").append(
						relSchedule).toString());

				String sid = relSchedule
						.getAttribute("ScheduleId");
				// Schedules without a ScheduleId cannot be matched to the order and are left
				// alone.
				if (sid == null || sid.length() == 0) {
					continue;
				}
				// Get Corresponding Schedule For Order
				YFCElement orderLineScheduleEle = YXPath
						.getYFCElement(
								"/Order/OrderLines/OrderLine/Schedules/Schedule[@OrderLineScheduleKey='"
										+ sid + "']", orderEle);
				log.debug(new StringBuilder("Got Schedule from Order: ").append(
						orderLineScheduleEle).toString());

				
				if (orderLineScheduleEle == null) {
					continue;
				}

				// Get Corresponding Status For Order
				YFCElement orderLineStatusEle = YXPath
						.getYFCElement(
								"/Order/OrderLines/OrderLine/OrderStatuses/OrderStatus[@OrderLineScheduleKey='"
										+ sid + "']", orderEle);
				log.debug(new StringBuilder("Got Status from Order: ").append(
						orderLineStatusEle).toString());

				// Find the PAD and ESD of the Schedule that being considered
				// for assignment
				String pad = orderLineScheduleEle
						.getAttribute("ProductAvailabilityDate");
				String esd = orderLineScheduleEle
						.getAttribute("ExpectedShipmentDate");

				// Get the Shipping Node for the Schedule
				String shipNode = orderLineStatusEle
						.getAttribute("ShipNode");

				// Find number of days to PAD and ESD
				long numDaysToPad = numDaysToDateWithCalendar(env, shipNode,
						pad);
				long numDaysToEsd = numDaysToDateWithCalendar(env, shipNode,
						esd);

				// Check if Ship Node supports X-Dock Events
				boolean eventSupported = isEventSupportedByShipNode(eventType,
						shipNode, xdockEle);

				log.debug(new StringBuilder("numXDockLeadDays: ").append(
						numXDockLeadDays).toString());
				log.debug(new StringBuilder("shipNode: ").append(shipNode)
						.toString());
				log.debug(new StringBuilder("eventSupported: ").append(
						eventSupported).toString());
				log.debug(new StringBuilder("pad: ").append(pad).toString());
				log.debug(new StringBuilder("esd: ").append(esd).toString());
				log.debug(new StringBuilder("numDaysToPad: ").append(
						numDaysToPad).toString());
				log.debug(new StringBuilder("numDaysToEsd: ").append(numDaysToEsd).toString());

				// If X-Dock Event not supported
				if (!eventSupported && numDaysToPad > 0) {
					// A node that does not support the event rejects any schedule whose
					// availability date lies ahead; a supporting node rejects only when it is more
					// than the lead days away. Example with 3 lead days: 5 days out is rejected at
					// a supporting node and 2 days passes; at a non-supporting node 1 day out is
					// rejected and 0 passes.
					log.debug("Event Not Supported by Ship Node and PAD is in the Future, Rejecting Schedule");
					relSchedule.setAttribute("RejectAssignment", "true");
					continue;
				}
				// X-Dock Event supported
				else if (eventSupported && numDaysToPad > numXDockLeadDays) {
					log.debug("Event Supported by Ship Node and PAD is beyond XDock Lead Days, Rejecting Schedule");
					relSchedule.setAttribute("RejectAssignment", "true");
					continue;
				}
				log.debug("Valid Assignment");
			}

		} catch (Exception e) {
			log.error(e);// :exception logged
		}

		log.debug(new StringBuilder("After Rejecting X-Dock Assignments: ").append(inDoc).toString());

		return docIpXml;
	}

	// Calculate number of days from today when ship date is in future
	private long numDaysToDateWithCalendar(YFSEnvironment env,
			String shipNode, String shipDate) {

		// Counts working days from today to shipDate on the ship node's calendar. Both dates are
		// parsed with yyyy-MM-dd, which reads only the leading date, so any time in shipDate is
		// ignored. With a shipping calendar, each listed day other than today of type 1 or 2 adds
		// one: today plus three later days of types 1, 2 and another type gives 2. Without a
		// calendar the plain day difference is used, negative for past dates; any exception gives
		// 0.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");

		log.debug(new StringBuilder("Calculating Number of Days to: ").append(shipDate).toString());

		try {
			Date dtToday = new Date();
			String todayDate = sdf1.format(dtToday);
			Date todate = sdf1.parse(todayDate);
			Date dShipDate = sdf1.parse(shipDate);

			// Get Shipping Calander
			YFCElement shipNodeOrgEle = nodeDetailsMap.get(shipNode);
			if (shipNodeOrgEle == null) {
				// The template asks for the node's ShippingCalendar keys; the input names the ship
				// node as OrganizationCode.
				StringBuffer tmpStr = new StringBuffer(
						"<Organization OrganizationCode='' ><Node CanShipToAllNodes='' >");
				tmpStr.append("<ShippingCalendar CalendarDescription='' CalendarId='' CalendarKey=''/></Node></Organization>");

				YFCDocument indoc = YFCDocument.getDocumentFor("<Organization OrganizationCode='"
						+ shipNode + "'/>");
				YFCDocument orgDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil
						.invokeAPI(env, YFCDocument.getDocumentFor(
								tmpStr.toString()).getDocument(),
								"getOrganizationHierarchy", indoc
										.getDocument()));
				shipNodeOrgEle = orgDoc.getDocumentElement();
				nodeDetailsMap.put(shipNode, shipNodeOrgEle);
			}
			log.debug(new StringBuilder("Got Org Doc: ").append(
					shipNodeOrgEle).toString());

			YFCElement calEle = YXPath.getYFCElement(
					"/Organization/Node/ShippingCalendar", shipNodeOrgEle);

			long diffDays = 0;
			if (calEle != null) {
				// Get Calendar Key
				String calKey = calEle.getAttribute("CalendarKey");
				StringBuffer tmpStr = new StringBuffer(
						"<Calendar CalendarDescription='' CalendarId=''>");
				tmpStr.append("<Dates><Date Date='' Type='' LastShiftEndTime=''/></Dates></Calendar>");
				// Requests the calendar's days from today through shipDate, with their types and
				// last shift end times.
				YFCDocument indoc = YFCDocument.getDocumentFor("<Calendar CalendarKey='"
						+ calKey
						+ "' FromDate='"
						+ todayDate
						+ "' ToDate='" + shipDate + "'/>");
				YFCDocument calDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil
						.invokeAPI(env, YFCDocument.getDocumentFor(
								tmpStr.toString()).getDocument(),
								"getCalendarDayDetails", indoc.getDocument()));
				log.debug(new StringBuilder("Got Cal Doc: ").append(calDoc)
						.toString());

				// Get all the dates that are working days
				YFCNodeList<YFCElement> dates = YXPath.getYFCNodeList(
						"/Calendar/Dates/Date", calDoc.getDocumentElement());
				for (YFCElement date : dates) {
					String d = date.getAttribute("Date");
					String endTime = date
							.getAttribute("LastShiftEndTime");

					String type = date.getAttribute("Type");

					Date calDate = sdf1.parse(d);
					String calDateTimeStr = d + "T" + endTime;
					// A LastShiftEndTime that does not parse with the date-time pattern throws,
					// and the method then returns 0.
					sdf2.parse(calDateTimeStr);

					// Today is not counted
					if (calDate.compareTo(todate) == 0) {
						continue;
					} else {
						// If not today, just add one to the number of working
						// days
						// only if date is working day (Type=1) or working half
						// day (Type=2)
						if (type.equals("1") || type.equals("2")) {
							diffDays++;
						}
					}

				}
			} else {
				log.debug(dShipDate);
				log.debug(todate);
				// Milliseconds between the two midnights divided by one day and truncated: a ship
				// date two days ahead gives 2.
				diffDays = dShipDate.getTime() - todate.getTime();
				diffDays = diffDays / (24 * 60 * 60 * 1000);
			}

			log.debug(new StringBuilder("Got # of Working Days between today and ship date as: ").append(diffDays).toString());

			return diffDays;
		} catch (Exception e) {
			log.error(e);
		}

		return 0;
	}

	// Calculate # of days without calendar
	private long numDaysToDateWithoutCalendar(YFSEnvironment env,
			String shipNode, String shipDate) {

		// Same plain day difference as the no-calendar case above, with no calendar lookup; a
		// parse failure returns 0.
		log.debug(new StringBuilder("Calculating Number of Days to: ").append(shipDate).toString());

		try {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			Date dtToday = new Date();
			String todayDate = sdf1.format(dtToday);
			Date todate = sdf1.parse(todayDate);
			Date dShipDate = sdf1.parse(shipDate);
			long diffDays = dShipDate.getTime() - todate.getTime();
			diffDays = diffDays / (24 * 60 * 60 * 1000);

			log.debug(new StringBuilder("Got # of Working Days between today and ship date as: ").append(diffDays).toString());
			return diffDays;
		} catch (Exception e) {
			log.error(e);
		}

		return 0;
	}

	/**
	 * Fetches the order with the getOrderDetails.0006.Repackage template and returns its root
	 * Order element, from which the cross-dock check reads schedules and statuses.
	 */
	public YFCElement getOrderDetails(YFSEnvironment env, String ohk) {
		log.debug(new StringBuilder("Invoking getOrderDetails: ").append(ohk).toString());
		YFCDocument indoc = YFCDocument.createDocument("Order");
		indoc.getDocumentElement().setAttribute("OrderHeaderKey", ohk);

		YFCDocument orderDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil
				.invokeAPI(env, "getOrderDetails.0006.Repackage",
						"getOrderDetails", indoc.getDocument()));
		log.debug(new StringBuilder("Got OrderDetails: ").append(orderDoc)
				.toString());

		return orderDoc.getDocumentElement();
	}

	private boolean isEventSupportedByShipNode(String eventType,
			String shipNode, YFCElement xdockEle) throws Exception {

		boolean eventSupported = false;
		// Finds the CROSS_DOCK_CONFIG code whose CodeValue is the ship node; its
		// CodeShortDescription lists supported events separated by whitespace, the StringTokenizer
		// default. Example: "TRSFR ST" with event TRSFR gives true, and a node with no code gives
		// false.
		YFCElement tmpEle = YXPath.getYFCElement("//CommonCode[@CodeValue='"
				+ shipNode + "']", xdockEle);

		// Get Eligible Events
		if (tmpEle != null) {
			String eligibleEvents = new StringBuilder().append(tmpEle
					.getAttribute("CodeShortDescription"))
					.toString();
			log.debug(new StringBuilder("List of Eligible Events: ").append(eligibleEvents).toString());

			StringTokenizer eventsList = new StringTokenizer(eligibleEvents);
			while (eventsList.hasMoreTokens()) {
				String currEvent = eventsList.nextToken();
				log.debug(new StringBuilder("Inspecting Event: ").append(
						currEvent).append(", ").append(eventType).toString());
				if (currEvent != null && currEvent.equals(eventType)) {
					eventSupported = true;
				}
			}
			return eventSupported;
		}
		return eventSupported;
	}

	public float getNodeNotificationPeriod(YFSEnvironment env,
			String shipNode, String eventType) throws Exception {
		// A cached node returns its stored value at once. Otherwise getNodeNotificationPeriodList
		// is called for the node, the event type's level of service is read from CAN_ENT_LOS under
		// DEFAULT, and the matching NodeNotification's AdvanceNotificationTime is parsed; the
		// result, 0 when nothing is found, is cached for the node.
		log.debug(new StringBuilder(
				"Invoking getNodeNotificationPeriodList: ").append(shipNode)
				.toString());
		Float days = 0.0f;
		if (nodeNotfnDaysMap.containsKey(shipNode)) {
			days = nodeNotfnDaysMap.get(shipNode);
		} else {
			YFCDocument indoc = YFCDocument.createDocument("NodeNotificationPeriod");
			indoc.getDocumentElement().setAttribute("OrganizationCode", shipNode);
			log.debug(new StringBuilder("getNodeNotificationPeriodList Input: ").append(indoc).toString());

			YFCDocument notfnDoc = YFCDocument
					.getDocumentFor(FenlatiaCommonUtil
							.invokeAPI(env,
									"getNodeNotificationPeriodList",
									indoc.getDocument()));
			log.debug(new StringBuilder("Got getNodeNotificationPeriodList: ")
					.append(notfnDoc).toString());

			String orderHeaderLOS = FenlatiaEntReleaseUtil
					.prepIpNCallCommonCodeList(env, eventType,
							"DEFAULT",
							"CAN_ENT_LOS");
			// A missing level of service becomes empty text, so the first lookup then matches only
			// entries with an empty LevelOfService.
			if (orderHeaderLOS == null) {
				orderHeaderLOS = "";
			}

			log.debug(new StringBuilder("orderHeaderLOS: ").append(
					orderHeaderLOS).toString());

			YFCElement notfnEle = YXPath
					.getYFCElement(
							"/NodeNotificationPeriodList/NodeNotificationPeriod/NodeNotificationList/NodeNotification[@LevelOfService='"
									+ orderHeaderLOS + "']",
									notfnDoc.getDocumentElement());

			// Falls back to the entry with an empty LevelOfService when none matches the
			// configured one.
			if (notfnEle == null) {
				notfnEle = YXPath
						.getYFCElement(
								"/NodeNotificationPeriodList/NodeNotificationPeriod/NodeNotificationList/NodeNotification[@LevelOfService='']",
								notfnDoc.getDocumentElement());
			}

			if (notfnEle != null) {
				String str = notfnEle
						.getAttribute("AdvanceNotificationTime");
				if (str != null && str.length() > 0) {
					days = Float.parseFloat(str);
				}
			}
			nodeNotfnDaysMap.put(shipNode, days);
		}
		log.debug(new StringBuilder("Returning Notificaion Days: ").append(
				days).toString());
		return days;
	}
}
