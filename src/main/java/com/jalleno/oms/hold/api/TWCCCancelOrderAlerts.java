/*
 * Closes the open alerts of an order once the order's MaxOrderStatus equals the CANCEL_ORDER code.
 * closeAlerts builds an Inbox query holding the OrderNo and Status OPEN and passes it to
 * getExceptionListForOrder. It then calls resolveException once for each returned Inbox, one at a
 * time in list order. The query document itself is what gets returned, and only on the
 * matching-status path; for any other status the method returns null without calling an API.
 */
package com.jalleno.oms.hold.api;

import com.jalleno.oms.order.userexit.TWCCBeforeChangeOrderUE;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used to close Alerts, when the Order is Cancelled
 **/
public class TWCCCancelOrderAlerts implements YIFCustomApi {

	// Insatnce of Log category.
	private YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCBeforeChangeOrderUE.class);
	/**
	 * Overwritten with each alert's key as the loop runs, so after a call it holds the key of the
	 * last alert sent to resolveException; it is kept on the instance rather than as a local.
	 */
	String InboxKey = null;
	String CANCEL_ORDER = "9000";

	public Document closeAlerts(YFSEnvironment env, Document inXML) throws Exception {
		LOGGER.debug(" TWCCCancelOrderAlerts:: closeAlerts() :: Started");
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement orderEle = inputDoc.getDocumentElement();
		String OrderNo = orderEle.getAttribute("OrderNo");
		Document ExceptionList1 = XMLUtil.createDocument("Inbox");
		Element exceptionList = ExceptionList1.getDocumentElement();
		exceptionList.setAttribute("OrderNo", OrderNo);
		exceptionList.setAttribute("Status", "OPEN");
		String Orderstatus = orderEle.getAttribute("MaxOrderStatus");
		// Compared case-insensitively; when the status differs, no alert is read or resolved and
		// the caller gets null.
		if (Orderstatus.equalsIgnoreCase(CANCEL_ORDER)) {

			// call getExceptionListForOrder API
			try {
				LOGGER.debug(" TWCCCancelOrderAlerts:: closeAlerts() :: Fetching alerts for order");
				Document outDoc = CommonUtil.invokeAPI(env, "getExceptionListForOrder",
						ExceptionList1);
				YFCDocument outputDoc = YFCDocument.getDocumentFor(outDoc);
				YFCNodeList<YFCElement> Inbox = outputDoc.getDocumentElement()
						.getElementsByTagName("Inbox");
				for (YFCElement InboxList : Inbox) {
					InboxKey = InboxList.getAttribute("InboxKey");
					Document ResolutionDetails = XMLUtil.createDocument("ResolutionDetails");
					Element ResolDetails = ResolutionDetails.getDocumentElement();
					Element Inbox2 = XMLUtil.createChild(ResolDetails, "Inbox");
					Inbox2.setAttribute("OrderNo", OrderNo);
					Inbox2.setAttribute("InboxKey", InboxKey);
					// call resolveException of the Inbox
					try {
						LOGGER.debug(" TWCCCancelOrderAlerts:: closeAlerts() :: cloasing the alerts for order");
						// A failure here ends the loop, so the alerts after it are not resolved.
						// The exception thrown below is caught again by the outer catch and
						// wrapped once more, so the caller sees the getExceptionList error code.
						CommonUtil.invokeAPI(env, "resolveException", ResolutionDetails);
					} catch (YFSException e) {
						YFSException yfse = new YFSException();
						yfse.setErrorCode("unale to call resolveException");
						yfse.setErrorDescription(e.getMessage());
						throw yfse;
					}
				}
			} catch (YFSException e) {
				LOGGER.debug("unale to call getExceptionList");
				YFSException yfse = new YFSException();
				yfse.setErrorCode("unale to call getExceptionList");
				yfse.setErrorDescription(e.getMessage());
				throw yfse;
			}
			LOGGER.debug("TWCCCancelOrderAlerts:: closeAlerts() ::  "
					+ "ExceptionList1 before returning :: " + ExceptionList1);
			// Returns the request that was sent to getExceptionListForOrder, not its response or
			// any resolution result.
			return ExceptionList1;
		}
		return null;
	}

	@Override
	public void setProperties(Properties properties) throws Exception {

	}

}
