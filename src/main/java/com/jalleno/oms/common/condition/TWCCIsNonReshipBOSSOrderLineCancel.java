/*
 * Accepts a line-cancel input only when the line is not a reship, the order is a BOSS store
 * pickup, and the order Status is Shipped. The three checks run in that order and the first
 * failure returns false. Any exception is printed and gives false.
 */
package com.jalleno.oms.common.condition;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

public class TWCCIsNonReshipBOSSOrderLineCancel implements YCPDynamicConditionEx {

	@Override
	public void setProperties(Map props) {

	}

	private static final YFCLogCategory logger = YFCLogCategory.instance(TWCCIsNonReshipBOSSOrderLineCancel.class); 


	@Override
	public boolean evaluateCondition(YFSEnvironment env, String name, Map mapData, Document inXML) {
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		logger.debug("Input to the TWCCIsCancelLineReshipLine.evaluateCondition() "+inputDoc.toString());

		try {

			if(isCancelLineReshipline(inputDoc)) return false;
			else if(!isBOSSStorePickup(inputDoc)) return false;
			else if(!isItShipped(inputDoc)) return false;
			else return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}


	/**
	 * True when the ReshipParentLineKey found under the order's lines is longer than 5 characters
	 * after trimming, which marks the cancel as a reship.
	 */
	public boolean isCancelLineReshipline(YFCDocument doc) {

		try {
			String strReShipLine = YXPath
					.getAttribute(
							"/Order/OrderLines/OrderLine/@ReshipParentLineKey",
							doc.getDocumentElement());
			logger.debug("strReShipLine " + strReShipLine);
			if (!strReShipLine.isEmpty() && strReShipLine.trim().length() > 5) {
				return true;
			} else
				return false;
		} catch (XPathExpressionException e) {
			logger.debug("XPath Exception : false");
			return false;
		}

	}

	/**
	 * Store pickup here means an EntryType that is absent, empty or not ES, together with an
	 * ExtnESStoreId longer than 2 characters after trimming; example: EntryType WEB with store id
	 * 1234 gives true.
	 */
	public boolean isBOSSStorePickup(YFCDocument doc){

		try { 
			String strEtryType = YXPath
					.getAttribute(
							"/Order/@EntryType",
							doc.getDocumentElement());
			String strStoreID = YXPath
					.getAttribute(
							"/Order/Extn/@ExtnESStoreId",
							doc.getDocumentElement());
			if((strEtryType == null || strEtryType.isEmpty() || !strEtryType.equalsIgnoreCase("ES")) && strStoreID != null && !strStoreID.isEmpty() && strStoreID.trim().length() > 2){
				return true;
			}
			else
				return false;
		} catch (XPathExpressionException e) {

			return false;
		}


	}

	/**
	 * Only a Status of Shipped, trimmed and ignoring case, passes; null, empty or any other status
	 * gives false.
	 */
	public boolean isItShipped(YFCDocument doc) {
		try { 
			String strStatus = YXPath
					.getAttribute(
							"/Order/@Status",
							doc.getDocumentElement());
			if (strStatus == null || strStatus.isEmpty() || !strStatus.trim().equalsIgnoreCase("Shipped")) {
				return false;
			}
			else
				return true;
		} catch (XPathExpressionException e) {

			return false;
		}
	}


}
