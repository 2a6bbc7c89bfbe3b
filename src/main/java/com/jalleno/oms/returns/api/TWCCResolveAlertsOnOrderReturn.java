/*
 * Resolves alerts on an order once it reaches status 3700.01. It fetches the order's OPEN
 * exceptions with getExceptionListForOrder and calls resolveException for each one whose QueueId
 * appears in TWCCConstants.alertToResolveOnOrderReturn. The return value is the output of the last
 * resolveException call, or null when the status differs or no alert matched.
 */
package com.jalleno.oms.returns.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCConstants;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * When the order reaches status 3700.01, resolves its open alerts whose queue is in the configured
 * resolve-on-return list.
 */

public class TWCCResolveAlertsOnOrderReturn implements YIFCustomApi {

	private YFCLogCategory logger = YFCLogCategory.instance(TWCCResolveAlertsOnOrderReturn.class);

	/**
	 * Holds the InboxKey of the exception being processed; it is an instance field that each loop
	 * pass overwrites.
	 */
	String inboxKey = null;

	public Document resolveAlerts(YFSEnvironment env, Document inXML) throws Exception {

		Document resExResult = null;
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		logger.debug("Input to TWCCResolveAlertsOnOrderReturn resolveAlerts *** " + XMLUtil.getXMLString(inXML));

		YFCElement orderEle = inputDoc.getDocumentElement();

		String orderNo = orderEle.getAttribute("OrderNo");
		String ordStatus = orderEle.getAttribute("Status");
		logger.debug("TWCCResolveAlertsOnOrderReturn->resolveAlerts: order status is==" + ordStatus + " Order No:"
				+ orderNo);

		// The status match ignores case; any other status returns null without calling any API.
		if (ordStatus.equalsIgnoreCase("3700.01")) {
			Document exceptionReqDoc = XMLUtil.createDocument("Inbox");
			Element exceptionReqEle = exceptionReqDoc.getDocumentElement();

			exceptionReqEle.setAttribute("OrderNo", orderNo);
			exceptionReqEle.setAttribute("Status", "OPEN");

			Document inbExceptionList = CommonUtil.invokeAPI(env, "getExceptionListForOrder", exceptionReqDoc);

			NodeList inbExNodeList = inbExceptionList.getDocumentElement().getElementsByTagName("Inbox");
			int iNumElements = inbExNodeList.getLength();

			// The configured queue array is wrapped as a list so each QueueId can be tested with
			// contains.
			List<String> alertQueueList = Arrays.asList(TWCCConstants.alertToResolveOnOrderReturn);

			for (int i = 0; i < iNumElements; i++) {

				Element eleInbx = (Element) inbExNodeList.item(i);
				inboxKey = eleInbx.getAttribute("InboxKey");
				String queueId = eleInbx.getAttribute("QueueId");

				logger.debug("TWCCResolveAlertsOnOrderReturn->resolveAlerts(): inboxKey: " + inboxKey + " Order No: "
						+ eleInbx.getAttribute("OrderNo") + " ExceptionType:" + queueId);

				// check if the Alert on inbox is present in Resolve Alert List
				if (alertQueueList.contains(queueId)) {
					// Each resolution request carries the order number, inbox key and queue id of
					// one matched exception.
					Document resolutionDetDoc = XMLUtil.createDocument("ResolutionDetails");
					Element eleResDetail = resolutionDetDoc.getDocumentElement();
					Element inboxEle = XMLUtil.createChild(eleResDetail, "Inbox");
					inboxEle.setAttribute("OrderNo", orderNo);
					inboxEle.setAttribute("InboxKey", inboxKey);
					inboxEle.setAttribute("QueueId", queueId);
					try {
						resExResult = CommonUtil.invokeAPI(env, "resolveException", resolutionDetDoc);
						logger.debug("TWCCResolveAlertsOnOrderReturn->resolveAlerts(): resolutionDetDoc :"
								+ XMLUtil.getXMLString(resolutionDetDoc));
					} catch (YFSException e) {
						// Any YFSException from resolveException is rethrown with code
						// ResolveException_Error and the original message, which stops the loop
						// for the exceptions still left.
						YFSException yfse = new YFSException();
						yfse.setErrorCode("ResolveException_Error");
						yfse.setErrorDescription(e.getMessage());
						throw yfse;
					}

				}

			}
			return resExResult;
		}
		return resExResult;

	}

	/**
	 * No properties are read; the service configuration passed here is ignored.
	 */
	public void setProperties(Properties arg0) throws Exception {

	}

}
