/*
 * Replaces the order's LevelOfService with the value mapped for it in the TWCC_SHIP_LANE common
 * code list (looked up under DEFAULT) and returns the same input document. The mapped value is
 * applied only when its trimmed length exceeds one character.
 */
package com.jalleno.oms.customer.api;

import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.rmi.RemoteException;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 *@desc This class will map ship lane sent from DW to OMS ship lane
 */
public class TWCCShipLaneFromDW implements YIFCustomApi {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCShipLaneFromDW.class);

	public Document manageShipLane(YFSEnvironment env, Document inXML)throws Exception {
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement orderEle = inputDoc.getDocumentElement();
		String los = orderEle.getAttribute("LevelOfService");
		orderEle.getAttribute("EnterpriseCode");
		String shipLane = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeListGTN(env, los, "DEFAULT", "TWCC_SHIP_LANE").trim();
		// An empty or one-character mapping leaves the original LevelOfService in place; for
		// example, "" keeps it while "GND" replaces it.
		if(shipLane.trim().length()>1){
			orderEle.setAttribute("LevelOfService", shipLane);
		}
		return inXML;
	}

	@Override
	public void setProperties(Properties arg0) throws RemoteException {
	}

}
