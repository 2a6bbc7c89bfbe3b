/*
 * Decides whether an order needs an ASN alert. It reads the hour threshold from the
 * ASN_NT_CRTD_HR_DIFF common code for the order's enterprise. Then, only for an unheld order whose
 * minimum status is below 1500, it compares each order line's ReqDeliveryDate with the current
 * time. evaluateCondition builds the getCommonCodeList input and gets its output template from
 * prepareOpTemplateForGetCommonCodeList. It returns true as soon as one line falls within the
 * threshold, and false otherwise.
 */
package com.fenlatia.sterling.enterprise.oms.po.condition;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Condition that is true when an unheld order below the scheduled status has an
 * order line whose requested delivery date is within the configured number of
 * hours (common code ASN_NT_CRTD_HR_DIFF) from the current time.
 */
public class FenlatiaHasASNCreated implements YCPDynamicConditionEx {

	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaHasASNCreated.class);

	private Map _properties;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.yantra.ycp.japi.YCPDynamicConditionEx#evaluateCondition(com.yantra
	 * .yfs.japi.YFSEnvironment, java.lang.String, java.util.Map,
	 * org.w3c.dom.Document)
	 */
	public boolean evaluateCondition(YFSEnvironment env, String name,
			Map mapData, Document doc) {
		log.beginTimer("FenlatiaHasASNCreated:evaluateCondition");
		log.debug("Started FenlatiaHasASNCreated");
		log.debug("FenlatiaHasASNCreated Input XML: " + XMLUtil.getXMLString(doc));

		Element eleDoc = doc.getDocumentElement();
		eleDoc.getAttribute("OrderHeaderKey");
		String strHoldFlag = eleDoc.getAttribute("HoldFlag");

		String strMinOrderStatus = eleDoc.getAttribute("MinOrderStatus");

		// Keeps only the main status before the sub-status dot, so "1100.10" becomes "1100"; an
		// empty or non-numeric value makes the parseInt below throw NumberFormatException.
		if (strMinOrderStatus.contains(".")) {
			strMinOrderStatus = strMinOrderStatus.substring(0,
					strMinOrderStatus.indexOf("."));
		}

		int iMinOrderStatus = Integer.parseInt(strMinOrderStatus);
		String strCallingOrgCode = eleDoc.getAttribute("EnterpriseCode");

		// Checking in common code
		Document docGetCommonCodeIp = FenlatiaXMLUtil
				.createDocument("CommonCode");
		Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
		eleGetCommonCodeIp.setAttribute("CallingOrganizationCode",
				strCallingOrgCode);
		eleGetCommonCodeIp.setAttribute("CodeType", "ASN_NT_CRTD_HR_DIFF");
		Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
		Document docGetCommonCodeOp = CommonUtil.invokeAPI(env,
				docOutputTemplate, "getCommonCodeList", docGetCommonCodeIp);
		log.debug("getCommonCodeList output :"
				+ FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp
						.getDocumentElement()));

		// Only the first CommonCode returned is used; its CodeValue is the hour threshold, which
		// is parsed inside the line loop below.
		Element eleCommonCode = (Element) FenlatiaXpathUtil.getNode(
				docGetCommonCodeOp, "//CommonCodeList/CommonCode");
		String strHrsToRaiseAlert = eleCommonCode.getAttribute("CodeValue");

		// Orders below this status are checked
		String strScheduledStatus = "1500";
		
		// compare the requested delivery date of each line with the current time
		int iScheduledStatus = Integer.parseInt(strScheduledStatus);
		boolean isConditionTrue = false;
		// HoldFlag must be exactly "N". A status of 1100 passes, while 1500 or higher returns
		// false without looking at any line.
		if (strHoldFlag.equals("N") && iMinOrderStatus < iScheduledStatus) {
			// The XPath starts with //, so it matches Order/OrderLines/OrderLine anywhere in the
			// input document rather than only under eleDoc.
			NodeList ndlOrderLine = FenlatiaXpathUtil.getNodeList(eleDoc,
					"//Order/OrderLines/OrderLine");
			int iNoofOrderLine = ndlOrderLine.getLength();
			
			log.debug("iNoofOrderLine is"+iNoofOrderLine);

			for (int i = 0; i < iNoofOrderLine; i++) {

				Element eleOrderLine = (Element) ndlOrderLine.item(i);
				String strReqDeliveryDate = eleOrderLine
						.getAttribute("ReqDeliveryDate"); // second
				// letter
				// is
				// small
				// 'e'
				log.debug("RequestDeliveryDate:::" + strReqDeliveryDate);

				if (!XmlUtils.isVoid(strReqDeliveryDate)) {
					/********** CALLING OOTB UTIL FOR DATE: STARTS **********/
					YFCDate sysCurrentDate = new YFCDate();
					log.debug("Current sysdate-->" + sysCurrentDate);
					// The current time is turned into a string and parsed back with the same
					// pattern as the requested date, so both dates are compared in the same form
					// at whole-second precision.
					String strCurrentDate = sysCurrentDate.getString();

					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss");
					try {
						Date dReqDate = format.parse(strReqDeliveryDate);
						Date dSysDate = format.parse(strCurrentDate);
						int hrsToRaiseAlert = Integer
								.parseInt(strHrsToRaiseAlert);
						// The millisecond difference is divided as a long before it is widened to
						// double, so partial hours are dropped toward zero: 90 minutes ahead gives
						// 1, and 30 minutes in the past gives 0. Past dates give zero or negative
						// values and so meet any non-negative threshold.
						double hourDifference = (dReqDate.getTime() - dSysDate
								.getTime()) / (60 * 60 * 1000);
						log.debug("FenlatiaHasASNCreated :: hourDifference ::" + hourDifference);
						// The first qualifying line ends the evaluation with true; later lines are
						// not examined.
						if (hourDifference <= hrsToRaiseAlert) {
							isConditionTrue = true;
							return isConditionTrue;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

			}
		} else {
			return isConditionTrue;
		}
		return isConditionTrue;

	}

	/**
	 * Prepare opTemplate for getCommonCodeList API
	 * 
	 * @return
	 */
	private Document prepareOpTemplateForGetCommonCodeList() {
		// Output template asking getCommonCodeList to return only CodeType and CodeValue for each
		// CommonCode.
		Document docGetCommonCodeListTmp = FenlatiaXMLUtil
				.createDocument("CommonCodeList");
		Element eleGetCommonCodeListTmp = docGetCommonCodeListTmp
				.getDocumentElement();
		Element eleCommonCode = FenlatiaXMLUtil.createChild(
				eleGetCommonCodeListTmp, "CommonCode");
		eleCommonCode.setAttribute("CodeType", "");
		eleCommonCode.setAttribute("CodeValue", "");
		return docGetCommonCodeListTmp;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.yantra.ycp.japi.YCPBaseTxn#setProperties(java.util.Map)
	 */
	public void setProperties(Map props) {
		_properties = props;

	}

}
