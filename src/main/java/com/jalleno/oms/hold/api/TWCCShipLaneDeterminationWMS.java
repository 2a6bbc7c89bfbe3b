/*
 * Chooses a shipping lane for a release and stamps it as LaneNumber on the input root, and that
 * same document is returned. The store-pickup hints (SearchCriteria2 and ExtnESStoreId) come from
 * the input's Order. Level of service, international and PO-box flags, line carrier codes and the
 * ship-to address come from getOrderDetails by OrderHeaderKey. A STANDARD level of service may be
 * upgraded from a zip-code table read through multiApi. The rules then apply in a fixed order:
 * international, overnight, second day, territory state, the ship2store cases, PO box, zip
 * upgrade, and finally the level of service itself or STANDARD.
 */
package com.jalleno.oms.hold.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * 
 * Determines the shipping lane of the order based on the carrier service code,
 * address line6 etc.
 * 
 * 
 */

public class TWCCShipLaneDeterminationWMS implements YIFCustomApi {
	private static YFCLogCategory log = YFCLogCategory.instance(TWCCShipLaneDeterminationWMS.class);
	

	private static final String LOS_OVERNIGHT = "OVERNIGHT";
	private static final String LOS_OVERNIGHT_FREE = "OVERNIGHT (FREE)";
	private static final String LOS_2DAY = "2ND DAY";
	private static final String LOS_2DAY_FREE = "2ND DAY (FREE)";
	/**
	 * Compared case-insensitively with the whole AddressLine6 value.
	 */
	private static final String ADDRESS_LINE = "POBOX";
	/**
	 * Exact, case-sensitive State codes that give the USPS lane when no overnight or second-day
	 * level of service applies.
	 */
	private static final Set TERRITORY_LIST = new HashSet<String>(Arrays.asList(new String[] { "AS", "GU", "MH", "FM",
			"MP", "PW", "VI", "PR", "AA", "AE", "AP", "AK", "HI" }));

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCShipLaneDeterminationWMS.class);

	/**
	 * Reads OrderHeaderKey from the input root; if a YFSException is thrown inside the lookup
	 * block it is logged and the input comes back without a LaneNumber, while other exceptions
	 * propagate.
	 */
	public static Document shipLaneDetermination(YFSEnvironment env, Document inXML) {

		LOGGER.debug("Started shipLaneDetermination");
		LOGGER.debug("Input XML" + inXML);
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		LOGGER.debug("Input to the class shipLaneDetermination::" + inputDoc.toString());

		boolean bIsInternationalOrder = false;
		boolean bIsPoBoxAddress = false;
		boolean isBossShiptoHome = false;

		boolean isBossShiptoStore = false;
		YFCElement inRelEl = inputDoc.getDocumentElement();

		String esStoreId = "";
		String searchCriteria = "";

		// The store-pickup data is taken from the input document, not from getOrderDetails, so the
		// caller must supply the Order child with SearchCriteria2 and Extn.
		if (inRelEl != null) {
			YFCElement relOrdEl = inRelEl.getChildElement("Order");

			if (relOrdEl != null) {
				searchCriteria = relOrdEl.getAttribute("SearchCriteria2");

				YFCElement relOrdExtnEl = relOrdEl.getChildElement("Extn");
				if (relOrdExtnEl != null && relOrdExtnEl.hasAttribute("ExtnESStoreId")) {

					esStoreId = relOrdExtnEl.getAttribute("ExtnESStoreId");
				}
			}

		}

		String salesOHK = inputDoc.getDocumentElement().getAttribute("OrderHeaderKey");
		YFCDocument inputGetOrderDetailsInput = YFCDocument.createDocument("Order");
		inputGetOrderDetailsInput.getDocumentElement().setAttribute("OrderHeaderKey", salesOHK);

		// Output template that limits getOrderDetails to the fields the lane rules read.
		YFCDocument getOrderDetailTemplate = YFCDocument.createDocument("Order");
		getOrderDetailTemplate.getDocumentElement().setAttribute("LevelOfService", "");
		getOrderDetailTemplate.getDocumentElement().setAttribute("EntryType", "");

		YFCElement orderExtnEle = getOrderDetailTemplate.getDocumentElement().createChild("Extn");
		orderExtnEle.setAttribute("ExtnIsIntlOrder", "");
		orderExtnEle.setAttribute("ExtnIsPoBox", "");

		YFCElement orderLines = getOrderDetailTemplate.getDocumentElement().createChild("OrderLines");
		YFCElement orderLine = orderLines.createChild("OrderLine");
		orderLine.setAttribute("CarrierServiceCode", "");
		getOrderDetailTemplate.getDocumentElement().createChild("PersonInfoShipTo");

		LOGGER.debug("Template :::: " + getOrderDetailTemplate.toString());
		LOGGER.debug("Input getOrderDetails::::::" + inputGetOrderDetailsInput.toString());

		try {
			YFCDocument orderDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,
					getOrderDetailTemplate.getDocument(), "getOrderDetails", inputGetOrderDetailsInput.getDocument()));
			LOGGER.debug("Output getOrderDetails::::::" + orderDetails.toString());

			YFCElement orderEle = orderDetails.getDocumentElement();
			String levelOfService = orderEle.getAttribute("LevelOfService");
			String entryType = orderEle.getAttribute("EntryType");

			YFCElement orderDetailsOutputExtnEle = orderEle.getChildElement("Extn");

			if (orderDetailsOutputExtnEle != null) {

				String isInternationalOrder = orderDetailsOutputExtnEle.getAttribute("ExtnIsIntlOrder");
				String isPoBoxAddress = orderDetailsOutputExtnEle.getAttribute("ExtnIsPoBox");

				if (isPoBoxAddress != null && "Y".equalsIgnoreCase(isPoBoxAddress)) {
					bIsPoBoxAddress = true;
				}

				if ("Y".equalsIgnoreCase(isInternationalOrder)) {
					bIsInternationalOrder = true;
				}
			}

			// ship2store is compared case-sensitively; a trimmed store id of two or more
			// characters sets the ship-to-store flag, and anything shorter sets the ship-to-home
			// flag.
			if (!XMLUtil.isVoid(searchCriteria) && searchCriteria.equals("ship2store")) {

				if (!XMLUtil.isVoid(esStoreId) && esStoreId.trim().length() > 1) {
					isBossShiptoStore = true;

				} else {

					isBossShiptoHome = true;
				}

			}

			// When the order has no LevelOfService, the first order line's CarrierServiceCode is
			// used instead; for example, a line carrying OVERNIGHT leads to the OVERNIGHT lane.
			if (levelOfService == null || "".equalsIgnoreCase(levelOfService)) {
				YFCNodeList<YFCElement> orderlinesOutput = orderEle.getElementsByTagName("OrderLine");
				// We will take the carrier service code from the first order line
				LOGGER.debug("ShipLane Determination ::::Order is an exchange order");
				levelOfService = orderlinesOutput.item(0).getAttribute("CarrierServiceCode");
				LOGGER.debug("ShipLane Determination :::Level of service for exchange order::" + levelOfService);
			}

			YFCElement personInfoShipTo = orderEle.getChildElement("PersonInfoShipTo");
			String addressLine6 = personInfoShipTo.getAttribute("AddressLine6");
			String state = personInfoShipTo.getAttribute("State");

			LOGGER.debug("levelOfService::" + levelOfService);
			LOGGER.debug("entryType::" + entryType);
			LOGGER.debug("addressLine6::" + addressLine6);
			LOGGER.debug("state::" + state);

			String strZipCode = null;
			if (null != personInfoShipTo.getAttribute("ZipCode")) {
				strZipCode = (personInfoShipTo.getAttribute("ZipCode"));
			}

			boolean isZipcodeLOSUpgradeReq = false;
			if (levelOfService != null && !(levelOfService.isEmpty()) && strZipCode != null
					&& !(strZipCode.isEmpty())) {

				LOGGER.debug("In the If block so LOS and ZipCode are not blank::" + levelOfService);
				// A changed, non-empty result replaces the level of service, is written as
				// LevelOfService on the input root and marks the zip upgrade, which yields GROUND
				// only if no earlier rule matches; for example, STANDARD upgraded to 2ND DAY still
				// lands on the 2ND DAY lane.
				String retLOS = updateLOSForCertainZipcodes(env, strZipCode, levelOfService);

				if (!retLOS.isEmpty() && !(retLOS.equals(levelOfService))) {
					levelOfService = retLOS;
					isZipcodeLOSUpgradeReq = true;

					inputDoc.getDocumentElement().setAttribute("LevelOfService", levelOfService);
				}
			}

			// International orders get GROUND whatever their level of service.
			if (bIsInternationalOrder) {

				inputDoc.getDocumentElement().setAttribute("LaneNumber", "GROUND");
			} else {

				if (levelOfService != null && (LOS_OVERNIGHT.equalsIgnoreCase(levelOfService)
						|| LOS_OVERNIGHT_FREE.equalsIgnoreCase(levelOfService))) {

					inputDoc.getDocumentElement().setAttribute("LaneNumber", "OVERNIGHT");
				} else if (levelOfService != null
						&& (LOS_2DAY.equalsIgnoreCase(levelOfService) || LOS_2DAY_FREE.equalsIgnoreCase(levelOfService))) {

					inputDoc.getDocumentElement().setAttribute("LaneNumber", "2ND DAY");
				} else if (state != null && TERRITORY_LIST.contains(state)) {

					inputDoc.getDocumentElement().setAttribute("LaneNumber", "USPS");
				} else if (isBossShiptoHome) {

					inputDoc.getDocumentElement().setAttribute("LaneNumber", "STANDARD");

				} else if (isBossShiptoStore) {

					inputDoc.getDocumentElement().setAttribute("LaneNumber", "GROUND");

				} else {

					// Either the literal POBOX address line or the order's ExtnIsPoBox flag gives
					// the POBOX lane.
					if (addressLine6 != null && ADDRESS_LINE.equalsIgnoreCase(addressLine6)) {

						inputDoc.getDocumentElement().setAttribute("LaneNumber", "POBOX");

					} else if (bIsPoBoxAddress) {
						inputDoc.getDocumentElement().setAttribute("LaneNumber", "POBOX");
						
					}

					else if (isZipcodeLOSUpgradeReq) {
						inputDoc.getDocumentElement().setAttribute("LaneNumber", "GROUND");

					} else if (null != levelOfService && !levelOfService.isEmpty()
							&& levelOfService.trim().length() > 1) {

						// Any other level of service of two or more trimmed characters becomes the
						// lane name as it stands; for example, EXPRESS gives lane EXPRESS.
						inputDoc.getDocumentElement().setAttribute("LaneNumber", levelOfService.trim());

					} else {

						inputDoc.getDocumentElement().setAttribute("LaneNumber", "STANDARD"); // For all other orders
					}
				}
			}
		} catch (YFSException ye) {
			LOGGER.error("YFSException", ye);

		}
		return inputDoc.getDocument();
	}

	/**
	 * Required by YIFCustomApi; no properties are read, so configured service arguments have no
	 * effect here.
	 */
	public void setProperties(Properties arg0) throws Exception {

	}

	/**
	 * Returns the level of service from the zip-code table, or the given one unchanged when it is
	 * not STANDARD, when no row comes back, or when the call fails (the exception is printed, not
	 * rethrown).
	 */
	@SuppressWarnings("deprecation")
	public static String updateLOSForCertainZipcodes(YFSEnvironment env, String strZipCode, String strLevelOfService) {

		LOGGER.debug("In updateLOSForCertainZipcodes Method::::::");

		// Wraps the extended database API getEXTNLosUpdatedForZipcodes in a multiApi request, with
		// the zip code as its only filter.
		YFCDocument inputZipCodeListInput = YFCDocument.createDocument("MultiApi");

		YFCElement ApiEle = inputZipCodeListInput.getDocumentElement().createChild("API");
		ApiEle.setAttribute("Name", "getEXTNLosUpdatedForZipcodes");
		ApiEle.setAttribute("IsExtendedDbApi", "Y");
		YFCElement InputEle = ApiEle.createChild("Input");
		YFCElement EXTNLosUpdatedForZipcodesEle = InputEle.createChild("EXTNLosUpdatedForZipcodes");
		// Only the five-character prefix is looked up; for example, 12345-6789 becomes 12345.
		if (!strZipCode.isEmpty() && strZipCode.length() > 5) {

			strZipCode = strZipCode.substring(0, 5);
		}

		EXTNLosUpdatedForZipcodesEle.setAttribute("ZipCode", strZipCode);

		LOGGER.debug("Input getZipCodeList::::::" + inputZipCodeListInput.toString());

		try {

			// The multiApi call is made only for STANDARD, compared case-insensitively, even
			// though the request is built beforehand in every case.
			if (!strLevelOfService.isEmpty() && strLevelOfService.equalsIgnoreCase("STANDARD")) {

				YFCDocument zipCodeDetails = YFCDocument
						.getDocumentFor(CommonUtil.invokeAPI(env, "multiApi", inputZipCodeListInput.getDocument()));
				LOGGER.debug("Output getZipCodeList::::::" + zipCodeDetails.toString());

				// Only the first matching row in the multiApi output is used.
				YFCElement rootZipCodeEle = zipCodeDetails.getElementsByTagName("EXTNLosUpdatedForZipcodes").item(0);

				if (rootZipCodeEle != null) {

					strLevelOfService = rootZipCodeEle.getAttribute("LevelOfService");
				}

			}
		} catch (Exception e) {

			e.printStackTrace();

		}

		LOGGER.debug("Level of Service Receieved from the method::::::::::" + strLevelOfService);

		return strLevelOfService;
	}
}
