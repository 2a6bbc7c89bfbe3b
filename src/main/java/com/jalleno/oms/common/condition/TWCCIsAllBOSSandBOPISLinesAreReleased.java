package com.jalleno.oms.common.condition;

import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * Returns true when every order line has MinLineStatus 3200 or 9000 with an
 * ExtnESOrderID ending in 00, and at least one line is at 3200.
 */
public class TWCCIsAllBOSSandBOPISLinesAreReleased implements YCPDynamicConditionEx {

	@Override
	public boolean evaluateCondition(YFSEnvironment env, String name, Map mapData, Document inXML) {

		YFCElement inputDoc = YFCDocument.getDocumentFor(inXML).getDocumentElement();
		YFCElement orderLinesEle = inputDoc.getChildElement("OrderLines");
		YFCNodeList<YFCElement> orderLineList = orderLinesEle.getElementsByTagName("OrderLine");
		YFCElement orderLineEle = null;
		YFCElement orderLineExtnEle = null;
		int noOfOLs = orderLineList.getLength();
		String sLineMinStatus = null;
		String sESOrderId = null;
		boolean bReleaseLineExists = false;

		// An order with no lines returns false.
		if (!YFCCommon.isVoid(orderLineList) && noOfOLs > 0) {

			for (int index = 0; index < noOfOLs; index++) {
				orderLineEle = (YFCElement) orderLineList.item(index);

				// MinLineStatus, cut down to its first two parts
				sLineMinStatus = orderLineEle.getAttribute("MinLineStatus");
				// The status is cut to its first two dot-separated parts before the numeric
				// compare. "3200.00.1" gives 3200.0 and passes; "3200.100" gives 3200.1 and fails.
				if (sLineMinStatus != null && sLineMinStatus.contains(".")) {
					String[] sArr = sLineMinStatus.split("\\.");
					sLineMinStatus = sArr[0] + "." + sArr[1];
				}
				// Extn
				orderLineExtnEle = orderLineEle.getChildElement("Extn");
				sESOrderId = null;
				if (orderLineExtnEle.hasAttribute("ExtnESOrderID")) {
					sESOrderId = orderLineExtnEle.getAttribute("ExtnESOrderID");
				}

				// Return False if not these combination MinLineStatus
				// 3200/9000 and ExtnESOrderId ends with with 00 is not
				// there
				if (sLineMinStatus != null && sESOrderId != null && sESOrderId.endsWith("00") && (Double.valueOf(sLineMinStatus) == 3200 || Double.valueOf(sLineMinStatus) == 9000)) {
					if (Double.valueOf(sLineMinStatus) == 3200) {
						bReleaseLineExists = true;
					}
				} else {
					return false;
				}
			}
			//now return if lines are in Release Status or not
			if(bReleaseLineExists){
				return true;
			}else
				return false;
			
		}

		return false;
	}

	@Override
	public void setProperties(Map props) {
	}

}
