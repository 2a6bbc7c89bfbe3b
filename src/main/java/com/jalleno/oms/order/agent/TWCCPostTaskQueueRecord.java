/*
 * Runs as a custom API on an order event and starts the aging clock for that order. It creates a
 * task-queue record keyed by the order header key under transaction TWCC_OrderAging.0001.ex, due
 * FIRST_NOTIFICATION days from now. It then stamps the current time into the order's
 * ExtnReadyForPickUpDate through changeOrder. The aging agent in this document measures order age
 * from that stamp, using the same AGING_EMAIL_NOTIFY codes.
 */
package com.jalleno.oms.order.agent;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.w3c.dom.Document;

public class TWCCPostTaskQueueRecord implements YIFCustomApi {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(
	        TWCCPostTaskQueueRecord.class);

	public void manageTaskQueueRecord(YFSEnvironment env, Document inXML)
	        throws Exception {
		LOGGER.verbose("Started manageTaskQueue Record Java implementation");
		// Creating YFCDocumnent for input
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		LOGGER.verbose("Published Order Status Event XML is:"
		        + XMLUtil.getXMLString(inXML));

		// Preparing the input for manageTaskQueue
		YFCDocument inputmanageTaskQ = YFCDocument.createDocument("TaskQueue");
		String ohk = null;
		if (inputDoc != null) {
			inputmanageTaskQ.getDocumentElement().setAttribute(
			        "DataKey",
			        inputDoc.getDocumentElement().getAttribute(
			                "OrderHeaderKey"));
			ohk = inputDoc.getDocumentElement().getAttribute("OrderHeaderKey");
			inputmanageTaskQ.getDocumentElement().setAttribute("DataType",
			        "OrderHeaderKey");
			// TaskQKey is taken from the input root's DataType attribute.
			inputmanageTaskQ.getDocumentElement().setAttribute(
			        "TaskQKey",
			        inputDoc.getDocumentElement().getAttribute("DataType"));
			inputmanageTaskQ.getDocumentElement().setAttribute("TransactionId",
			        "TWCC_OrderAging.0001.ex");

		}
		// Executing getCommonCodeDetails method to get agingNotificationTimes
		Document outCommonDoc = getCommonCodeDetails(env, "AGING_EMAIL_NOTIFY");
		// Stays 0 if FIRST_NOTIFICATION is absent, which makes the task due at once.
		int FirstNotification = 0;
		LOGGER.verbose("Output XML of getCommonCodeDetails is"
		        + XMLUtil.getXMLString(outCommonDoc));
		if (!YFCCommon.isVoid(outCommonDoc)) {
			YFCNodeList<YFCElement> commonCodeListNode = YFCDocument
			        .getDocumentFor(outCommonDoc).getElementsByTagName(
			                "CommonCode");
			for (YFCElement commonEle : commonCodeListNode) {
				if (commonEle.getAttribute("CodeValue").equals(
				        "FIRST_NOTIFICATION")) {
					FirstNotification = Integer.parseInt(commonEle
					        .getAttribute("CodeShortDescription"));

				}
			}
		}
		LOGGER.verbose("FirstNotification Value from Common Code is"
		        + FirstNotification);

		Date readyForPickUpDate = new Date();
		String savailableDate = null;
		String currDate = null;
		if (readyForPickUpDate != null) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			// currDate is formatted before the day offset is added, so it holds the current time
			// and savailableDate holds that time plus FIRST_NOTIFICATION days. With a value of 3,
			// a task created at 10:00 is due at 10:00 three days later.
			Calendar newAvailableDate = Calendar.getInstance();
			newAvailableDate.setTime(new Date());
			currDate = df.format(newAvailableDate.getTime());
			newAvailableDate.add(Calendar.DATE,
			        (Math.round(FirstNotification)));
			savailableDate = df.format(newAvailableDate.getTime());

		}

		LOGGER.verbose("Ready For Pick Up Date in addition to First Notification Time is: "
		        + savailableDate);
		LOGGER.verbose("Current Date and Time is : " + currDate);

		inputmanageTaskQ.getDocumentElement().setAttribute("AvailableDate",
		        savailableDate);
		// Invoking ManageTaskQueue API
		try {
			LOGGER.debug(" env " + env + "manageTaskQueue"
			        + inputmanageTaskQ.getDocument());
			// A manageTaskQueue failure is only logged, and the pickup date is still written
			// below.
			CommonUtil.invokeAPI(env, "manageTaskQueue",
			        inputmanageTaskQ.getDocument());
		} catch (Exception e) {
			LOGGER.error("Exception while invoking api manageTaskQueue", e);
		}

		YFCDocument inputChangeOrder = YFCDocument.createDocument("Order");
		inputChangeOrder.getDocumentElement().setAttribute("Action", "MODIFY");
		inputChangeOrder.getDocumentElement().setAttribute(
		        "OrderHeaderKey",
		        inputDoc.getDocumentElement().getAttribute("OrderHeaderKey"));
		inputChangeOrder.getDocumentElement().setAttribute("Override", "Y");
		YFCElement Extn = inputChangeOrder.getDocumentElement().createChild(
		        "Extn");
		// The stored value uses the pattern that the aging agent parses, so both of its dates
		// compare at second precision.
		Extn.setAttribute("ExtnReadyForPickUpDate", currDate);
		// Invoking changeOrder API
		try {
			LOGGER.debug(" env " + env + "changeOrder input XML is:"
			        + inputChangeOrder.getDocument());
			CommonUtil.invokeAPI(env, "changeOrder",
			        inputChangeOrder.getDocument());
		} catch (Exception e) {
			LOGGER.error("Exception while invoking api ChangeOrder", e);
		}

	}

	/**
	 * Properties configured for the service are ignored.
	 */
	@Override
	public void setProperties(Properties props) throws RemoteException {
	}

	/**
	 * The same lookup as in the aging agent: getCommonCodeList for codeType under the DEFAULT
	 * enterprise, returning the raw list document.
	 */
	private Document getCommonCodeDetails(YFSEnvironment env, String codeType) {
		LOGGER.debug("commonCodeDetails :: start :");
		YFCDocument commonCode = YFCDocument.createDocument("CommonCode");
		commonCode.getDocumentElement().setAttribute("CodeType", codeType);
		commonCode.getDocumentElement().setAttribute("EnterpriseCode",
		        "DEFAULT");
		YFCDocument outputCommonCodeList = null;
		try {
			outputCommonCodeList = YFCDocument
			        .getDocumentFor(CommonUtil.invokeAPI(env,
			                "getCommonCodeList", commonCode.getDocument()));
			LOGGER.debug("outputCommonCodeList::::"
			        + outputCommonCodeList.toString());
		} catch (Exception e) {
			LOGGER.error("Exception while invoking api getCommonCodeList", e);
			e.printStackTrace();
		}
		LOGGER.debug("commonCodeDetails :: end :");
		return outputCommonCodeList.getDocument();
	}
}
