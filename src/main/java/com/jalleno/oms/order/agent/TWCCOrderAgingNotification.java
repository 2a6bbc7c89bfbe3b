/*
 * Runs as a scheduled task-queue agent that sends order-aging reminders for orders waiting to be
 * picked up. executeTask reads the order key from the task record, loads the order through a
 * service flow, and counts whole days since the order's ready-for-pickup date. It compares that
 * count with five day thresholds read from the AGING_EMAIL_NOTIFY common codes. The matching band
 * picks a notification type, reschedules or closes the task through executeProcessCompletionTask,
 * adds an order note and posts the order details to an email flow; the last band also starts
 * return-order creation. The task record's AvailableDate is the base from which each next run date
 * is computed.
 */
package com.jalleno.oms.order.agent;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.ycp.japi.util.YCPBaseTaskAgent;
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

import org.w3c.dom.Document;

/**
 * Extends the platform's task agent base, and executeTask receives one task-queue record as its
 * input document.
 */
public class TWCCOrderAgingNotification extends YCPBaseTaskAgent {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(
	        TWCCOrderAgingNotification.class);

	@Override
	public Document executeTask(YFSEnvironment env, Document inXML) throws RemoteException {
		YFCDocument inputXML = YFCDocument.getDocumentFor(inXML);
		LOGGER.debug("Input XML recieved by the Custom agent Order aging Notification:" + inputXML.getString() + " env = "
		        + env);
		// Stays empty unless the task's DataType is OrderHeaderKey (any case); then DataKey holds
		// the order key used by both order lookups and by changeOrder.
		String ohk = "";
		String strEntryType = null;
		if (inputXML != null) {
			String dType = inputXML.getDocumentElement().getAttribute("DataType");
			if ("OrderHeaderKey".equalsIgnoreCase(dType)) {
				ohk = inputXML.getDocumentElement().getAttribute("DataKey");
			}
		}
		// Preparing the input to get the Order Details
		YFCDocument inputGetOrderDetails = YFCDocument.createDocument("Order");
		inputGetOrderDetails.getDocumentElement().setAttribute("OrderHeaderKey", ohk);
		YFCDocument outputGetOrderDetails = null;
		// A failure here is logged and leaves outputGetOrderDetails null, which skips all of the
		// aging logic below.
		try {
			LOGGER.debug("inputGetOrderDetails = " + inputGetOrderDetails.getDocument() + " env = " + env);
			// Invoking Service
			outputGetOrderDetails = YFCDocument.getDocumentFor(CommonUtil.executeFlow(env,
			        "TWCCgetOrderDetailsExactTargetEmail", inputGetOrderDetails.getDocument()));
			LOGGER.debug("OutputGetOrderDetails = " + outputGetOrderDetails + " env = " + env);
		} catch (Exception e) {
			LOGGER.error("Exception while invoking service TWCCgetOrderDetailsExactTargetEmail", e);
		}
		if (outputGetOrderDetails != null) {
			String orderStatus = outputGetOrderDetails.getDocumentElement().getAttribute("Status");
			// EntryType is kept because the abandoned branch later suppresses the note and the
			// email when it is ES.
			strEntryType = outputGetOrderDetails.getDocumentElement().getAttribute("EntryType");
			String readyforPickUpDate = null;
			String NotificationType = null;

			// Fetching ReadyforPickUpDate from Output getOrderDetails
			YFCElement orderEle = outputGetOrderDetails.getDocumentElement();
			YFCElement orderDetailsOutputExtnEle = orderEle.getChildElement("Extn");
			if (orderDetailsOutputExtnEle != null) {
				readyforPickUpDate = orderDetailsOutputExtnEle.getAttribute("ExtnReadyForPickUpDate");
			}
			LOGGER.debug("ReadyForPickUpDate is : " + readyforPickUpDate);
			// Dates are read and written as local time in this pattern; ExtnReadyForPickUpDate is
			// expected in the same form, as TWCCPostTaskQueueRecord writes it.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date d1 = null;
			Date d2 = null;
			String s2 = null;
			try {
				d1 = df.parse(readyforPickUpDate);
				Calendar currentTime = Calendar.getInstance();
				currentTime.setTime(new Date());
				// Formatting the current time and parsing it back drops the milliseconds, so both
				// dates have whole-second precision before they are subtracted.
				s2 = df.format(currentTime.getTime());
				d2 = df.parse(s2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LOGGER.debug("ExtnReadyForPickUpDate is : " + d1 + "Current Time is : " + d2);
			// Get the time difference
			// in days and milliseconds.
			long diff = d2.getTime() - d1.getTime();

			// The long division truncates to whole elapsed days before rounding, so 2 days and 23
			// hours gives 2, and a pickup date in the future gives zero or less.
			int diffDays = Math.round(diff / (24 * 60 * 60 * 1000));
			LOGGER.debug("d1 get time is: " + d1.getTime() + "d2 get time is: " + d2.getTime() + "diff is: " + diff);
			LOGGER.debug("diffDays is " + diffDays);

			Document outCommonDoc = getCommonCodeDetails(env, "AGING_EMAIL_NOTIFY");
			// Each threshold stays 0 when its code is absent from the common-code list;
			// CodeShortDescription must hold an integer day count or parseInt throws.
			int FirstNotification = 0;
			int SecondNotification = 0;
			int ThirdNotification = 0;
			int FourthNotification = 0;
			int FifthNotification = 0;

			if (!YFCCommon.isVoid(outCommonDoc)) {
				YFCNodeList<YFCElement> commonCodeListNode = YFCDocument.getDocumentFor(outCommonDoc)
				        .getElementsByTagName("CommonCode");
				for (YFCElement commonEle : commonCodeListNode) {
					if (commonEle.getAttribute("CodeValue").equals("FIRST_NOTIFICATION")) {
						FirstNotification = Integer.parseInt(commonEle.getAttribute("CodeShortDescription"));
					}
					if (commonEle.getAttribute("CodeValue").equals("SECOND_NOTIFICATION")) {
						SecondNotification = Integer.parseInt(commonEle.getAttribute("CodeShortDescription"));
					}
					if (commonEle.getAttribute("CodeValue").equals("THIRD_NOTIFICATION")) {
						ThirdNotification = Integer.parseInt(commonEle.getAttribute("CodeShortDescription"));
					}
					if (commonEle.getAttribute("CodeValue").equals("FOURTH_NOTIFICATION")) {
						FourthNotification = Integer.parseInt(commonEle.getAttribute("CodeShortDescription"));
					}
					if (commonEle.getAttribute("CodeValue").equals("LAST_NOTIFICATION")) {
						FifthNotification = Integer.parseInt(commonEle.getAttribute("CodeShortDescription"));
					}
				}
			}
			LOGGER.debug("First Notification is" + FirstNotification + "Second Notification is" + SecondNotification
			        + "Third Notification is" + ThirdNotification + "Fourth Notification is" + FourthNotification
			        + "Last Notification is" + FifthNotification);
			// The bands are half-open and tested in order. With thresholds 3, 5, 7, 9 and 11, a
			// diffDays of 6 matches the second band, so Aged_2 is chosen and the task is moved
			// forward 7 - 5 = 2 days and kept open.
			if ((orderStatus.equals("Ready For PickUp") || orderStatus.equals("Partially Ready For PickUp"))
			        && (diffDays >= FirstNotification && diffDays < SecondNotification)) {
				NotificationType = "OMS_TS_ES_Aged_1";
				LOGGER.debug("First Notification OrderStatus" + orderStatus);
				executeProcessCompletionTask(env, inputXML.getDocumentElement(), FirstNotification, SecondNotification);
			} else if ((orderStatus.equals("Ready For PickUp") || orderStatus.equals("Partially Ready For PickUp"))
			        && (diffDays >= SecondNotification && diffDays < ThirdNotification)) {
				NotificationType = "OMS_TS_ES_Aged_2";
				LOGGER.debug("Second Notification OrderStatus" + orderStatus);
				executeProcessCompletionTask(env, inputXML.getDocumentElement(), SecondNotification, ThirdNotification);
			} else if ((orderStatus.equals("Ready For PickUp") || orderStatus.equals("Partially Ready For PickUp"))
			        && (diffDays >= ThirdNotification && diffDays < FourthNotification)) {
				NotificationType = "OMS_TS_ES_Aged_3";
				LOGGER.debug("Third Notification OrderStatus" + orderStatus);
				executeProcessCompletionTask(env, inputXML.getDocumentElement(), ThirdNotification, FourthNotification);
			} else if ((orderStatus.equals("Ready For PickUp") || orderStatus.equals("Partially Ready For PickUp"))
			        && (diffDays >= FourthNotification && diffDays < FifthNotification)) {
				NotificationType = "OMS_TS_ES_Aged_4";
				LOGGER.debug("Fourth Notification OrderStatus" + orderStatus);
				executeProcessCompletionTask(env, inputXML.getDocumentElement(), FourthNotification,
				        FifthNotification);
			} else if ((orderStatus.equals("Ready For PickUp") || orderStatus.equals("Partially Ready For PickUp"))
			        && (diffDays >= FifthNotification)) {
				// The last band has no upper bound and passes 99999 as the next threshold, which
				// makes executeProcessCompletionTask close the task.
				NotificationType = "OMS_TS_ES_Abandoned";
				LOGGER.debug("Fifth Notification OrderStatus" + orderStatus);
				executeProcessCompletionTask(env, inputXML.getDocumentElement(), FifthNotification, 99999);

				/*
				 * Creating Return Order for agedOrder by invoking
				 * TWCCAutoReturnOrderCreation service
				 */
				try {
					LOGGER.debug(" env " + env + "Message XML send to TWCC_RETURN_ORDER_CREATION_QUEUE is: "
					        + outputGetOrderDetails.getDocument());
					// The order details from the first lookup are the return-creation input. A
					// failure is logged and does not stop the note and email below.
					CommonUtil.executeFlow(env, "TWCCAutoReturnOrderCreation", outputGetOrderDetails.getDocument());
				} catch (Exception e) {
					LOGGER.error("Exception while invoking service TWCCAutoReturnOrderCreation", e);
				}

			} else {
				// No notification due: close the task
				executeProcessCompletionTask(env, inputXML.getDocumentElement(), FifthNotification, 99999);
			}

			LOGGER.debug("Notification Type is " + NotificationType);

			// Null when no band matched or when the status is neither ready-for-pickup status;
			// then no note and no email are produced.
			if (NotificationType != null) {
				YFCDocument inputChangeOrder = YFCDocument.createDocument("Order");
				inputChangeOrder.getDocumentElement().setAttribute("OrderHeaderKey", ohk);
				inputChangeOrder.getDocumentElement().setAttribute("Action", "MODIFY");
				inputChangeOrder.getDocumentElement().setAttribute("Override", "Y");

				YFCElement Notes = inputChangeOrder.getDocumentElement().createChild("Notes");
				YFCElement Note = Notes.createChild("Note");
				Note.setAttribute("VisibleToAll", "Y");
				// The note records which reminder went out, under a fixed reason code, so the
				// order history shows each aging step.
				Note.setAttribute("ReasonCode", "ORDER_AGING_NOTIFICATION");

				if (NotificationType.equals("OMS_TS_ES_Aged_1")) {
					Note.setAttribute("NoteText", "Order Aging First Notification Email Sent ");
				} else if (NotificationType.equals("OMS_TS_ES_Aged_2")) {
					Note.setAttribute("NoteText", "Order Aging Second Notification Email Sent ");
				} else if (NotificationType.equals("OMS_TS_ES_Aged_3")) {
					Note.setAttribute("NoteText", "Order Aging Third Notification Email Sent ");
				} else if (NotificationType.equals("OMS_TS_ES_Aged_4")) {
					Note.setAttribute("NoteText", "Order Aging Fourth Notification Email Sent ");
				} else if (NotificationType.equals("OMS_TS_ES_Abandoned")) {
					Note.setAttribute("NoteText", "Order Aging Fifth Notification Email Sent ");
				}
				// Invoking changeOrder API
				try {
					// All calls in this try share one catch, so if changeOrder fails then the
					// refreshed lookup and the email are both skipped.
					LOGGER.debug(" env " + env + "changeOrder api call starts here" + inputChangeOrder.getDocument());
					// For abandoned orders with EntryType ES (trimmed, any case) the note is not
					// written; in every other case changeOrder is called.
					if (NotificationType.equals("OMS_TS_ES_Abandoned") && strEntryType!=null && !strEntryType.isEmpty() &&
				        		strEntryType.trim().equalsIgnoreCase("ES")){
				        	LOGGER.debug("Suppress abandoned email(Fifth Aged email notification)Notes update for RCAR orders");
				        }else{
					CommonUtil.invokeAPI(env, "changeOrder", inputChangeOrder.getDocument());
				        }
					
					// The second lookup reuses the first input, so the email flow receives the
					// order as it stands after changeOrder.
					LOGGER.debug("inputGetOrderDetails - 2nd Call= " + inputGetOrderDetails.getDocument() + " env = "
					        + env);
					// Invoking Service
					YFCDocument outGetOrderDetails = YFCDocument
					        .getDocumentFor(CommonUtil.executeFlow(env, "TWCCgetOrderDetailsExactTargetEmail",
					                inputGetOrderDetails.getDocument()));
					LOGGER.debug("OutputGetOrderDetails = " + outputGetOrderDetails + " env = " + env);

					// AgingNotificationCount is set only for the four Aged types; the abandoned
					// document is sent without it.
					if (NotificationType.equals("OMS_TS_ES_Aged_1")) {
						outGetOrderDetails.getDocumentElement().setAttribute("AgingNotificationCount", "1");
					} else if (NotificationType.equals("OMS_TS_ES_Aged_2")) {
						outGetOrderDetails.getDocumentElement().setAttribute("AgingNotificationCount", "2");
					} else if (NotificationType.equals("OMS_TS_ES_Aged_3")) {
						outGetOrderDetails.getDocumentElement().setAttribute("AgingNotificationCount", "3");
					} else if (NotificationType.equals("OMS_TS_ES_Aged_4")) {
						outGetOrderDetails.getDocumentElement().setAttribute("AgingNotificationCount", "4");
					}

					// Invoking Service TWCCPostAgedInStoreEmailNotification
					if (NotificationType.equals("OMS_TS_ES_Abandoned") && strEntryType!=null && !strEntryType.isEmpty() &&
			        		strEntryType.trim().equalsIgnoreCase("ES")){
			        	LOGGER.debug(" Suppress abandoned email(Fifth Aged email notification) for RCAR orders");
					}
					else {
						CommonUtil.executeFlow(env, "TWCCPostAgedInStoreEmailNotification",
						        outGetOrderDetails.getDocument());
				}
				} catch (Exception e) {
					LOGGER.error("Exception while invoking api ChangeOrder", e);
				}
			}
		}
		// Returns the first order-details document, not the refreshed one.
		return outputGetOrderDetails.getDocument();

	}

	/**
	 * Builds and sends registerProcessCompletion for the current task. Any NextNot other than
	 * 99999 keeps the task open, and NewTaskDate becomes the task's AvailableDate plus (NextNot -
	 * currNot) days. For example, an AvailableDate at noon with currNot 5 and NextNot 7 gives noon
	 * two days later. A NextNot of 99999 closes the task.
	 */
	private void executeProcessCompletionTask(YFSEnvironment env, YFCElement inputEle, int currNot, int NextNot) {
		YFCDocument processCompDoc = YFCDocument.createDocument("RegisterProcessCompletionInput");
		YFCElement processCompEle = processCompDoc.getDocumentElement();
		YFCElement processCompTaskEle = processCompEle.createChild("CurrentTask");
		if (NextNot != 99999) {
			processCompEle.setAttribute("KeepTaskOpen", "Y");
		} else {
			processCompEle.setAttribute("KeepTaskOpen", "N");
		}
		// The task keys are copied from the input task element so that the completion refers to
		// the same task-queue record.
		processCompTaskEle.setAttribute("TaskQKey", inputEle.getAttribute("TaskQKey"));
		processCompTaskEle.setAttribute("AvailableDate", inputEle.getAttribute("AvailableDate"));
		processCompTaskEle.setAttribute("DataKey", inputEle.getAttribute("DataKey"));
		processCompTaskEle.setAttribute("DataType", inputEle.getAttribute("DataType"));
		processCompTaskEle.setAttribute("TransactionKey", inputEle.getAttribute("TransactionKey"));

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date d1 = null;
		String availableDate = inputEle.getAttribute("AvailableDate");
		String nextAvailDate = null;
		try {
			// Parse the available date in date info
			d1 = df.parse(availableDate);
			Calendar newAvailableDate = Calendar.getInstance();
			newAvailableDate.setTime(d1);
			newAvailableDate.add(Calendar.DATE, (Math.round(NextNot - currNot)));
			nextAvailDate = df.format(newAvailableDate.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If AvailableDate cannot be parsed, the exception is printed and nextAvailDate stays null
		// when it is set on both elements.
		processCompEle.setAttribute("NewTaskDate", nextAvailDate);
		processCompTaskEle.setAttribute("AvailableDate", nextAvailDate);
		LOGGER.debug("::executeProcessCompletionTask:Registering the process completion for \n" + "Task Q Key = "
		        + inputEle.getAttribute("TaskQKey") + "\n" + "AvaliableDate = " + inputEle.getAttribute("AvailableDate")
		        + "\n" + "DataKey = " + inputEle.getAttribute("DataKey") + "\n" + "DataType = "
		        + inputEle.getAttribute("DataType") + "\n" + "TransactionKey = "
		        + inputEle.getAttribute("TransactionKey"));
		try {
			LOGGER.debug(" env " + env + "RegisterProcessCompletionInput" + processCompDoc.getDocument());
			// Failures are only logged, so the caller goes on to the note and the email even when
			// the task was not rescheduled.
			CommonUtil.invokeAPI(env, "registerProcessCompletion", processCompDoc.getDocument());
			LOGGER.debug(" env " + env + "RegisterProcessCompletionInput" + processCompDoc.getDocument());
		} catch (Exception e) {
			LOGGER.error("Exception while invoking api RegisterProcessCompletionInput", e);
		}
	}

	/**
	 * Queries getCommonCodeList for codeType under the DEFAULT enterprise and returns the raw
	 * list; the caller reads CodeValue and CodeShortDescription from each CommonCode element.
	 */
	private Document getCommonCodeDetails(YFSEnvironment env, String codeType) {
		LOGGER.debug("commonCodeDetails :: start :");
		YFCDocument commonCode = YFCDocument.createDocument("CommonCode");
		commonCode.getDocumentElement().setAttribute("CodeType", codeType);
		commonCode.getDocumentElement().setAttribute("EnterpriseCode", "DEFAULT");
		YFCDocument outputCommonCodeList = null;
		try {
			outputCommonCodeList = YFCDocument
			        .getDocumentFor(CommonUtil.invokeAPI(env, "getCommonCodeList", commonCode.getDocument()));
			LOGGER.debug("outputCommonCodeList::::" + outputCommonCodeList.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		LOGGER.debug("commonCodeDetails :: end :");
		return outputCommonCodeList.getDocument();
	}
}
