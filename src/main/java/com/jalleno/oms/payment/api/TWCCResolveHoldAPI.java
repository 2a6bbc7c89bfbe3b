/*
 * Releases configured holds on an order. setProperties must be called first, because resolveHolds
 * reads the comma-separated hold names from the stored props. getAppliedHolds queries the order's
 * hold types in status 1100 that match any configured name, and processOutDoc collects their
 * HoldType values. The private resolveHolds then sends one changeOrder call with Override Y that
 * sets each of those hold types to status 1300. The input document is returned unchanged.
 */
package com.jalleno.oms.payment.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCResolveHoldAPI extends TWCCBaseCustomAPI {

	private Properties props;

	@Override
	public void setProperties(Properties props) {
		this.props = props;
	}
	
	public Document resolveHolds(YFSEnvironment env, Document inDoc) {

		// A null props, meaning setProperties was never called, makes this line throw a
		// NullPointerException.
		String strHoldName = props.getProperty(TWCCBaseCustomAPI.KEY_HOLD_NAME);
		// When no hold name is configured, the list is empty, and changeOrder is still called with
		// an empty OrderHoldTypes element.
		ArrayList<String> alAppliedHolds = getAppliedHolds(env, inDoc, strHoldName);
		resolveHolds(env, alAppliedHolds, inDoc);
		return inDoc;
	}

	private ArrayList<String> getAppliedHolds(YFSEnvironment env, Document inDoc, String strHoldName) {
		
		ArrayList<String> alAppliedHolds = new ArrayList<String> ();
		Element eleIn = inDoc.getDocumentElement();
		String strOrderHeaderKey = eleIn.getAttribute("OrderHeaderKey");
		Document getHoldTypeListInDoc = XMLUtil.createDocument("OrderHoldType");
		Element eleHoldTypeListIn = getHoldTypeListInDoc.getDocumentElement();
		eleHoldTypeListIn.setAttribute("OrderHeaderKey", strOrderHeaderKey);
		eleHoldTypeListIn.setAttribute("Status", "1100");
		// Each configured name becomes one Exp under an Or, so "HOLD_A,HOLD_B" asks for hold types
		// equal to HOLD_A or HOLD_B in status 1100.
		Element eleCompQry = XMLUtil.createChild(eleHoldTypeListIn, "ComplexQuery");
		Element eleOr = XMLUtil.createChild(eleCompQry, "Or");

		if(!YFCCommon.isStringVoid(strHoldName)) {
			// Names are split on commas without trimming, so spaces around commas stay part of the
			// value sent as HoldType.
			String strHoldList[]=strHoldName.split(",");
			int iSize = strHoldList.length;
			for(int j=0; j<iSize; j++) {
				String strTempHoldType = strHoldList[j];
				Element eleExp = XMLUtil.createChild(eleOr, "Exp");
				eleExp.setAttribute("Name", "HoldType");
				eleExp.setAttribute("Value", strTempHoldType);
			}
			
			Document outDoc = CommonUtil.invokeAPI(env, API_GET_ORDER_HOLD_TYPE_LIST, getHoldTypeListInDoc);
			alAppliedHolds = processOutDoc(outDoc);
			return alAppliedHolds;
		}
		return alAppliedHolds;
	}
	
	private ArrayList<String> processOutDoc (Document outDoc) {
		
		ArrayList<String> alAppliedHolds = new ArrayList<String>();
		// Collects the HoldType of every OrderHoldType element anywhere in the output, in document
		// order.
		NodeList ndlOrderHoldType = outDoc.getElementsByTagName("OrderHoldType");
		int iHoldOutSize = ndlOrderHoldType.getLength();
		for(int k=0; k<iHoldOutSize; k++) {
			Element eleOrderHoldType = (Element) ndlOrderHoldType.item(k);
			alAppliedHolds.add(eleOrderHoldType.getAttribute("HoldType"));
		}
		return alAppliedHolds;
	}
	
	private void resolveHolds(YFSEnvironment env, ArrayList<String> alAppliedHolds, Document inDoc) {
		
		Document changeOrderInDoc = XMLUtil.createDocument("Order");
		Element eleInChangeOrder = changeOrderInDoc.getDocumentElement();
		eleInChangeOrder.setAttribute("OrderHeaderKey", inDoc.getDocumentElement().getAttribute("OrderHeaderKey"));
		// Override is set to Y on the changeOrder request, and every hold type found is moved to
		// status 1300 in a single call.
		eleInChangeOrder.setAttribute("Override", "Y");
		Element eleOrderHoldTypes = XMLUtil.createChild(eleInChangeOrder, "OrderHoldTypes");

		int iHoldSize = alAppliedHolds.size();
		for(int i=0; i<iHoldSize; i++) {
			String strHoldType = alAppliedHolds.get(i);
			Element eleOrderHoldType = XMLUtil.createChild(eleOrderHoldTypes, "OrderHoldType");
			eleOrderHoldType.setAttribute("Status", "1300");
			eleOrderHoldType.setAttribute("HoldType", strHoldType);
		}
		CommonUtil.invokeAPI(env, "changeOrder", changeOrderInDoc);
	}
}
