/*
 * Flags orders that are not yet shipped (MinOrderStatus below 3700) and have at least one line in
 * status 3300, once some line's ReqCancelDate lies at least a configured number of hours in the
 * past. The hour threshold comes from the ORD_NT_SHPD_HR_DIFF common code for the order's
 * EnterpriseCode, fetched with the template from prepareOpTemplateForGetCommonCodeList.
 * getOrderLineList, filtered by the order key and status 3300, only decides whether the line scan
 * runs. The scan itself reads the lines of the input document and stops at the first qualifying
 * one.
 */
package com.fenlatia.sterling.enterprise.oms.order.condition;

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

public class FenlatiaOrderNotShippedCondition implements YCPDynamicConditionEx {
	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaOrderNotShippedCondition.class);
	/**
	 * Holds all the properties on the dynamic condition.
	 */
	private Map _properties;

	public FenlatiaOrderNotShippedCondition() {
	}

	public boolean evaluateCondition(YFSEnvironment env, String name,
			Map mapData, Document doc) {
		log.beginTimer("FenlatiaOrderNotShippedCondition:evaluateCondition");
		String strOrderHeaderKey = null;
		String strMinOrderStatus = null;
		Element iOrderLineStatus = null;
		NodeList ndlOrderLine = null;
		NodeList inOrderStatusList = null;
		int iNoofOrderLine = 0;

		log.debug("Started FenlatiaOrderNotShippedCondition");
		log.debug("FenlatiaOrderNotShippedCondition Input XML: "
				+ XMLUtil.getXMLString(doc));

		Element eleDoc = doc.getDocumentElement();
		strOrderHeaderKey = eleDoc.getAttribute("OrderHeaderKey");
		strMinOrderStatus = eleDoc.getAttribute("MinOrderStatus");
		
		String strCallingOrgCode = eleDoc.getAttribute("EnterpriseCode");
		// The shipped-status bound, parsed at the comparison below; orders at 3700 or above return
		// false.
		String strShippedStatus = "3700";
		
		Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
		Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
		eleGetCommonCodeIp.setAttribute("CallingOrganizationCode",
				strCallingOrgCode);
		eleGetCommonCodeIp.setAttribute("CodeType",
				"ORD_NT_SHPD_HR_DIFF");
		Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
		Document docGetCommonCodeOp = CommonUtil.invokeAPI(env,
				docOutputTemplate, "getCommonCodeList",
				docGetCommonCodeIp);
		log.debug("getCommonCodeList output :"
				+ FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp
						.getDocumentElement()));
		Element eleCommonCode = (Element) FenlatiaXpathUtil.getNode(
				docGetCommonCodeOp, "//CommonCodeList/CommonCode");
		String strHrsToRaiseAlert = eleCommonCode.getAttribute("CodeValue");
		
		// Removes any sub-status so that parseInt works: "3350.01" becomes "3350".
		if (strMinOrderStatus.contains(".")) {
			strMinOrderStatus = strMinOrderStatus.substring(0,
					strMinOrderStatus.indexOf("."));
		}
		
		int iMinOrderStatus = Integer.parseInt(strMinOrderStatus);
		int iReleasedStatus = 3200;
		int iShippedStatus = Integer.parseInt(strShippedStatus);
		boolean isConditionTrue = false;
		if (iMinOrderStatus < iShippedStatus) {
			//To get the orderlines which are in status "sendtonode" using getorderlinelist
			Document docInGetOrderLineStatusList = XMLUtil.createDocument("OrderLine");
			docInGetOrderLineStatusList.getDocumentElement().setAttribute("OrderHeaderKey", strOrderHeaderKey);
			docInGetOrderLineStatusList.getDocumentElement().setAttribute("Status", "3300");
			  
			// Called without an output template, so the API's default output is returned and only
			// its root's TotalLineList is read.
			Document docOutGetOrderLineStatusList = CommonUtil.invokeAPI(env,
					"getOrderLineList", docInGetOrderLineStatusList);
			
			inOrderStatusList =  docOutGetOrderLineStatusList
					.getElementsByTagName("OrderLineList");
			// The root OrderLineList element. TotalLineList is read only if that element has any
			// attributes; otherwise the count stays 0 and the scan is skipped.
			iOrderLineStatus = (Element) inOrderStatusList.item(0);
			int numAttributes = iOrderLineStatus.getAttributes().getLength();
			int totalSendtoNodeLine = 0;
			if(numAttributes > 0){
				totalSendtoNodeLine = Integer.parseInt(iOrderLineStatus
						.getAttribute("TotalLineList").trim());
			}
			
			// The count only gates the scan. The lines tested come from the input document, not
			// from the getOrderLineList output, so a line with a ReqCancelDate counts whatever its
			// own status.
			if(totalSendtoNodeLine > 0){
				ndlOrderLine = FenlatiaXpathUtil.getNodeList(eleDoc,
						"//Order/OrderLines/OrderLine");
				iNoofOrderLine = ndlOrderLine.getLength();
				log.debug("iNoofOrderLine is" + iNoofOrderLine);
	
				for (int i = 0; i < iNoofOrderLine; i++) {
	
					Element eleOrdrLine = (Element) ndlOrderLine.item(i);
					
					String strCancelDate = eleOrdrLine.getAttribute("ReqCancelDate");
					log.debug("RequestCancelDate:::" + strCancelDate);
					if (!(XmlUtils.isVoid(strCancelDate))) {
						YFCDate sysCurrentDate = new YFCDate();
						log.debug("Current sysdate-->" + sysCurrentDate);
						String strCurrentDate = sysCurrentDate.getString();
	
						// Both dates use this pattern in the JVM's default time zone, and parse
						// ignores any text after the seconds.
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss");
						Date dCancelDate;
						try {
							dCancelDate = format.parse(strCancelDate);
							Date dSysDate = format.parse(strCurrentDate);
							// A non-numeric CodeValue throws NumberFormatException here, which
							// escapes the ParseException catch.
							int hrsToRaiseAlert=Integer.parseInt(strHrsToRaiseAlert);
							// The operands are reversed from the release check, so the value grows
							// once the cancel date has passed. The long division truncates toward
							// zero: cancel at 10:00 and now 13:30 the next day gives 27.
							double hourDifference = (dSysDate.getTime() - dCancelDate.getTime()) / (60 * 60 * 1000);
							log.debug("FenlatiaOrderNotShippedCondition :: hourDifference ::"+hourDifference);
							// With threshold 24, 27 qualifies. With threshold 0, a cancel date 30
							// minutes ahead truncates to 0 and also qualifies.
							if (hourDifference >= hrsToRaiseAlert) {
								isConditionTrue = true;
								break;
							}
						} catch (ParseException e) {
							// An unparsable date is printed and that line is skipped; the loop
							// goes on to the next line.
							e.printStackTrace();
						}
						
					}
				}
			}
		}
		return isConditionTrue;
	}

	/**
	 * Limits the getCommonCodeList output to CodeType and CodeValue, the value used as the hour
	 * threshold.
	 */
	private Document prepareOpTemplateForGetCommonCodeList() {
		Document docGetCommonCodeListTmp=FenlatiaXMLUtil.createDocument("CommonCodeList");
		Element eleGetCommonCodeListTmp=docGetCommonCodeListTmp.getDocumentElement();
		Element eleCommonCode=FenlatiaXMLUtil.createChild(eleGetCommonCodeListTmp,"CommonCode");
		eleCommonCode.setAttribute("CodeType", "");
		eleCommonCode.setAttribute("CodeValue", "");
		return docGetCommonCodeListTmp;
	}

	public void setProperties(Map properties) {
		// Kept for the dynamic-condition contract; evaluateCondition does not consult these
		// properties.
		this._properties = properties;
	}

}
