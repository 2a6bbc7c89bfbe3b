/*
 * Decides whether an InvoiceDetail document is a BOSS shipment invoice that is not a reship.
 * evaluateCondition reads OrderNo, InvoiceType and the order line's ExtnLineType from the first
 * InvoiceHeader. Only when all three match does it call isReshipInvoices on the same input, and it
 * returns the opposite of that answer. A missing header, a failed prefix or type test, a reship
 * line key or an XPath error each give false.
 */
package com.jalleno.oms.common.condition;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Iterator;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

public class TWCCIsThisBOSSOrderInvoice implements YCPDynamicConditionEx {

	private static final YFCLogCategory logger = YFCLogCategory
			.instance(TWCCIsThisBOSSOrderInvoice.class);

	public boolean evaluateCondition(YFSEnvironment env, String ruleName,
			Map map, Document inXML) {
		// True for a non-reship SHIPMENT invoice of a JCAR/BCAR order whose line type is BOSS
		YFCNodeList<YFCElement> invHeadList = null;
		YFCElement invHeaderEle = null;
		String strOrderNo = null;
		String extnLineType = null;
		String strInvoiceType = null;

		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		logger.debug("Input to the evaluateCondition:::::"
				+ inputDoc.toString());

		YFCElement eleInvDetail = inputDoc.getDocumentElement();
		try {
			invHeadList = YXPath.getYFCNodeList("/InvoiceDetail/InvoiceHeader", eleInvDetail);
			logger.debug("esOrderLineList.getLength()=="
					+ invHeadList.getLength());
			YFCElement invHeadEle = null;
			// Only the first header is used; an empty list returns false at once.
			Iterator i = invHeadList.iterator();
			if (i.hasNext()) {
				invHeadEle = (YFCElement) i.next();
			} else
				return false;

			if (invHeadEle != null) {
				strOrderNo = invHeadEle.getAttribute("OrderNo");
				strInvoiceType = invHeadEle.getAttribute("InvoiceType");
				// The path is relative to the header, so the line type comes from this header's
				// LineDetails.
				YFCElement extnEle = YXPath.getYFCElement("LineDetails/LineDetail/OrderLine/Extn", invHeadEle);
				extnLineType = null;
				if (extnEle != null) 
				{
					extnLineType = extnEle.getAttribute("ExtnLineType");
				}

			}

			// InvoiceType and OrderNo are trimmed but ExtnLineType is compared as it stands, so "
			// BOSS" fails while "boss" passes; the JCAR and BCAR prefix tests are case-sensitive.
			if (strInvoiceType != null
					&& strInvoiceType.trim().equalsIgnoreCase(
							"SHIPMENT")
					&& strOrderNo != null
					&& (strOrderNo.trim().startsWith("JCAR") || strOrderNo.trim().startsWith("BCAR"))
					&& extnLineType != null
					&& extnLineType
							.equalsIgnoreCase("BOSS")) {

				// An invoice that passes every test above is still rejected when it carries a
				// reship line key.
				if (isReshipInvoices(inXML)) {
					return false;
				} else {
					return true;
				}

			} else

			{
				return false;
			}

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return false;
	} // end evaluate

	public void setProperties(Map props) {

	}

	@SuppressWarnings({ "unused", "static-access" })
	public boolean isReshipInvoices(Document doc) 
	{
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(doc);

		try {
			String strReShipLine = YXPath
			.getAttribute("/InvoiceDetail/InvoiceHeader/LineDetails/LineDetail/OrderLine/@ReshipParentLineKey",
					yfcInDoc.getDocumentElement());

			logger.debug("strReShipLine " + strReShipLine);

			// Uses the same rule as the RevenuePosting check: a trimmed ReshipParentLineKey longer
			// than five characters means reship. Any exception here is logged and treated as not a
			// reship, so evaluateCondition then returns true.
			if (  strReShipLine.isEmpty() || (strReShipLine.trim().length() <= 5)) 
			{
				return false;
			}

			return true;
		} catch (Exception e) {
			logger
					.debug("XPath Exception : false");

		}
		return false;
	}

}
