/*
 * Schedules orders through the platform's scheduleOrder API and then stamps a scheduling date on
 * each order. For a 0001 order whose MaxOrderStatus is below 1300, performScheduleOrder first
 * reads the order's BULK order reference and moves that bulk order to status 1310 with
 * changeOrderStatus. It then schedules the input order and, if asked, schedules the bulk order
 * again. Every scheduling attempt ends in a changeOrder call that sets Extn/ExtnSchedulingDate. A
 * failed attempt also creates a SCHEDULE_EXCEPTION inbox alert instead of rethrowing. All methods
 * are static and share only the logger.
 */
package com.fenlatia.sterling.enterprise.oms.allocation.agent;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CustomScheduleAPI extends FenlatiaBaseCustomAPI{
	private static YFCLogCategory log = YFCLogCategory.instance(CustomScheduleAPI.class);
	private static final String UNSCHEDULE_TRANSACTION_ID_0001 = "CUST_UNSCHD_STATUS_CHGR.0001.ex";
	private static final String UNSCHEDULE_TRANSACTION_ID_0006 = "CUST_UNSCHD_STATUS_CHGR.0006.ex";
	private static final String UNSCHEDULE_DROP_STATUS_0001="1310";
	private static final String UNSCHEDULE_DROP_STATUS_0006="1310";
	
	  /**
	   * The input order is always scheduled. The bulk order is touched only for DocumentType 0001
	   * with a MaxOrderStatus below 1300, and is rescheduled only when rescheduleBulk is true and
	   * a bulk order was actually unscheduled.
	   */
	  public static void performScheduleOrder(YFSEnvironment env, Document inXml, boolean rescheduleBulk) throws Exception {
		    log.beginTimer("In CustomScheduleAPI.performScheduleOrder");
		    Element inEle = inXml.getDocumentElement();
		    log.debug("Obtained XML: " + XMLUtil.getXMLString(inXml));
		    String docType = inEle.getAttribute("DocumentType");
		    Document ordDoc = null;
		    // A missing DocumentType reads as an empty string from the DOM, so the check fails
		    // without calling canUnscheduleBulk.
		    if (docType != null && docType.equals("0001") && canUnscheduleBulk(inXml)) {
		      ordDoc = callUnscheduleBulkOrder(env, inXml);
		    }
		    // The input order is scheduled whether or not a bulk order was found, and after the
		    // bulk order has been unscheduled.
		    callScheduleOrderAPI(env, inXml);
		    if (rescheduleBulk && ordDoc != null) {
		      log.debug("Rescheduling Bulk: " + XMLUtil.getXMLString(ordDoc));
		      callScheduleOrderAPI(env, ordDoc);
		    } 
		    log.endTimer("In CustomScheduleAPI.performScheduleOrder");
		  }
	  
	  
	  /**
	   * Returns true only when MaxOrderStatus is present and numerically below 1300. For example,
	   * "1200.10" gives true, while "1300" and an empty value give false.
	   */
	  private static boolean canUnscheduleBulk(Document orderDoc) {
		    Element orderEle = orderDoc.getDocumentElement();
		    boolean canUnscheduleBulk = false;
		    String sMaxOrderStatus = orderEle.getAttribute("MaxOrderStatus");
		    if (!YFCCommon.isVoid(sMaxOrderStatus)) {
		      // A non-numeric status throws NumberFormatException, which escapes
		      // performScheduleOrder before anything is scheduled.
		      float iMaxOrderStatus = Float.parseFloat(sMaxOrderStatus);
		      if (iMaxOrderStatus < 1300.0F) {
		        log.debug("Distro order status is < 1300. So bulk order can be unscheduled.");
		        canUnscheduleBulk = true;
		      } 
		    } 
		    return canUnscheduleBulk;
		  }
	 
		  
		  /**
		   * Copies seven header attributes into a new ScheduleOrder document. Any attribute absent
		   * from the input is copied as an empty string, which happens for the bulk document built
		   * by callUnscheduleBulkOrder, since it carries only DocumentType, EnterpriseCode and
		   * OrderNo.
		   */
		  public static void callScheduleOrderAPI(YFSEnvironment env, Document inDoc) throws Exception {
		    Element eleinput = inDoc.getDocumentElement();
		    log.debug("callScheduleOrderAPI started:::::::::::::" + XMLUtil.getXMLString(inDoc));
		    Document docOuter = XmlUtils.createDocument("ScheduleOrder");
		    Element eleSchElement = docOuter.getDocumentElement();
		    String ohk = eleinput.getAttribute("OrderHeaderKey");
		    String ono = eleinput.getAttribute("OrderNo");
		    String docType = eleinput.getAttribute("DocumentType");
		    String entcode = eleinput.getAttribute("EnterpriseCode");
		    String allocnId = eleinput.getAttribute("AllocationRuleID");
		    String ird = eleinput.getAttribute("IgnoreReleaseDate");
		    String sar = eleinput.getAttribute("ScheduleAndRelease");
		    eleSchElement.setAttribute("OrderHeaderKey", ohk);
			  eleSchElement.setAttribute("OrderNo", ono);
			  eleSchElement.setAttribute("DocumentType", docType);
			  eleSchElement.setAttribute("EnterpriseCode", entcode);
			  eleSchElement.setAttribute("AllocationRuleID", allocnId);
			  eleSchElement.setAttribute("IgnoreReleaseDate", ird);
			  eleSchElement.setAttribute("ScheduleAndRelease", sar);
		    // For 0006 orders of FENLATIA_MEX_ENT, these two values replace whatever the input
		    // carried.
		    if (docType.equals("0006") && entcode.equals("FENLATIA_MEX_ENT")) {
				  eleSchElement.setAttribute("IgnoreReleaseDate", "Y");
				  eleSchElement.setAttribute("ScheduleAndRelease", "Y");
			  }
		    // Sets a flag in the transaction environment before scheduleOrder runs, so code
		    // invoked within this transaction can read it.
		    env.setTxnObject("CUSTOM_SCHEDULER", "Y");
		    // On success the scheduling date is stamped as now. On failure an alert is raised and
		    // the date is stamped 180 minutes ahead, so the caller never sees the scheduleOrder
		    // exception. Errors from the alert or stamp calls inside the catch still propagate.
		    try {
		      CommonUtil.invokeAPI(env, "scheduleOrder", eleSchElement.getOwnerDocument());
		      stampExtnSchedulingDate(env,docType, entcode, ohk, ono,0);
		    } catch (Exception e) {
		      log.error("Exception while invoking scheduleOrder for order # " + ono, e);
		      raiseException(env,docType, entcode, ohk, ono,e);
		      stampExtnSchedulingDate(env, docType, entcode, ohk, ono,-180);
		    }
		    log.debug("callScheduleOrderAPI End");
	  }
		  /**
		   * Returns the document identifying the unscheduled bulk order, or null when the order is
		   * itself bulk, has no reference, or its reference is not of type BULK.
		   */
		  private static Document callUnscheduleBulkOrder(YFSEnvironment env, Document inDoc) throws Exception {
			    log.debug("***************Prepare getOrderDetails Template XML***************");
			    StringBuffer tmpStr = new StringBuffer("<Order OrderNo='' OrderHeaderKey='' DocumentType='' EnterpriseCode='' >")
			    		.append("<Extn ExtnBulkInd=''><OrderReferenceList><OrderReference OrderType='' OrderNo=''/>")
			    		.append("</OrderReferenceList></Extn></Order>");
			    log.debug("Template XML for getOrderDetails:" + tmpStr);
			    // The template limits the getOrderDetails output to header keys, the bulk
			    // indicator and the order references.
			    Document orderDoc = CommonUtil.invokeAPI(env, YFCDocument.parse(tmpStr.toString()).getDocument(), "getOrderDetails", inDoc);
			    YFCElement orderEle = YFCDocument.getDocumentFor(orderDoc).getDocumentElement();
			    YFCElement extnEle = orderEle.getChildElement("Extn");
			    // Prefixing with "" turns a null attribute into the text "null", so the comparison
			    // below never receives null.
			    String bulkIndFlag = "" + extnEle.getAttribute("ExtnBulkInd");
			    log.debug("bulkIndFlag: " + bulkIndFlag);
			    // Only a non-bulk order (ExtnBulkInd "N") can point to a bulk order to unschedule.
			    if (bulkIndFlag.equals("N")) {
			      String bulkOrdNo = "";
			      String DistroOHK = "";
			      String bulkEntCode = "";
			      String bulkDocType = "";
			      YFCElement ordReference = extnEle.getChildElement("OrderReferenceList") == null ? null : extnEle.getChildElement("OrderReferenceList").getChildElement("OrderReference");
			      if (ordReference == null) {
			        log.debug("No OrderReference Found. No Bulk Order to be Unscheduled.");
			        return null;
			      } 
			      String ordType = "" + ordReference.getAttribute("OrderType");
			      if (ordType.equals("BULK")) {
			        bulkOrdNo = ordReference.getAttribute("OrderNo");
			        // The bulk order is addressed by its own OrderNo, but it takes its enterprise
			        // and document type from the order just read.
			        bulkEntCode = orderEle.getAttribute("EnterpriseCode");
			        bulkDocType = orderEle.getAttribute("DocumentType");
			        DistroOHK = orderEle.getAttribute("OrderHeaderKey");
			        log.debug("bulkOrdNo" + bulkOrdNo + "::DistroOHK" + DistroOHK + "::bulkDocType" + bulkDocType + "::bulkEntCode" + bulkEntCode);
			      } else {
			        return null;
			      }
			      // This document has no OrderHeaderKey. It serves both as the unscheduling input
			      // and as the order rescheduled later by performScheduleOrder.
			      Document ordDoc = XmlUtils.createDocument("Order");
			      Element eleOrdElement = ordDoc.getDocumentElement();
			      eleOrdElement.setAttribute("DocumentType", bulkDocType);
			      eleOrdElement.setAttribute("EnterpriseCode", bulkEntCode);
			      eleOrdElement.setAttribute("OrderNo", bulkOrdNo);
			      log.debug("CustomScheduleAgentForCreated Input XML to UnSchedule Bulk Order api: " + XMLUtil.getXMLString(eleOrdElement.getOwnerDocument()));
			      changeStatusToUnscheduled(env, eleOrdElement.getOwnerDocument());
			      return ordDoc;
			    } 
			    return null;
			  }
		  
		  /**
		   * Moves all available quantity of the order back to drop status 1310, then backdates its
		   * scheduling date by a day.
		   */
		  public static void changeStatusToUnscheduled(YFSEnvironment env, Document inDoc) throws Exception {
			    YFCDocument orderDoc = YFCDocument.getDocumentFor(inDoc);
			    log.debug("Got Order Details: " + orderDoc);
			    YFCElement orderEle = orderDoc.getDocumentElement();
			    String documentType = orderEle.getAttribute("DocumentType");
			    String entCode = orderEle.getAttribute("EnterpriseCode");
			    String orderNo = orderEle.getAttribute("OrderNo");
			    String ohk = orderEle.getAttribute("OrderHeaderKey");
			    String tid = "";
			    String dropStatus = "";
			    // Both branches use drop status 1310 and differ only in transaction id. Any
			    // DocumentType other than 0001 takes the 0006 transaction.
			    if (documentType.equals("0001")) {
			      tid = "CUST_UNSCHD_STATUS_CHGR.0001.ex";
			      dropStatus = "1310";
			    } else {
			      tid = "CUST_UNSCHD_STATUS_CHGR.0006.ex";
			      dropStatus = "1310";
			    } 
			    YFCDocument chgOrdStatusDoc = YFCDocument.getDocumentFor("<OrderStatusChange TransactionId='" + tid + "'><OrderLines/></OrderStatusChange>");
			    YFCElement chgOrdStatusEle = chgOrdStatusDoc.getDocumentElement();
			    chgOrdStatusEle.setAttribute("DocumentType", documentType);
			    chgOrdStatusEle.setAttribute("EnterpriseCode", entCode);
			    chgOrdStatusEle.setAttribute("OrderNo", orderNo);
			    chgOrdStatusEle.setAttribute("OrderHeaderKey", ohk);
			    chgOrdStatusEle.setAttribute("BaseDropStatus", dropStatus);
			    chgOrdStatusEle.setAttribute("ChangeForAllAvailableQty", "Y");
			    log.debug("Invoking changeOrderStatus for Order: " + chgOrdStatusEle);
			    FenlatiaCommonUtil.invokeAPI(env, "changeOrderStatus", chgOrdStatusDoc.getDocument());
			    // An offset of 1440 minutes stamps the date 24 hours earlier. For example, a call
			    // at 10:00 records 10:00 of the previous day.
			    stampExtnSchedulingDate(env, documentType, entCode, ohk, orderNo,1440);
			  }
		  
		  
		  /**
		   * Writes ExtnSchedulingDate as the current time minus offsetInMinutes through
		   * changeOrder. A call at 10:00 gives 10:00 with offset 0, 07:00 with 180, and 13:00 with
		   * -180.
		   */
		  private static void stampExtnSchedulingDate(YFSEnvironment env, String documentType, String entCode, String ohk, String orderNo, int offsetInMinutes) {
			    YFCDocument ordDoc = YFCDocument.createDocument("Order");
			    YFCElement ordEle = ordDoc.getDocumentElement();
			    ordEle.setAttribute("DocumentType", documentType);
			    ordEle.setAttribute("EnterpriseCode", entCode);
			    ordEle.setAttribute("OrderHeaderKey", ohk);
			    ordEle.setAttribute("OrderNo", orderNo);
			    YFCElement ordExtnEle = ordEle.createChild("Extn");
			    // The format carries no zone, so the stamp is the JVM's default-zone local time.
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			    Calendar currentTime = new GregorianCalendar();
			    currentTime.setTimeInMillis(System.currentTimeMillis());
			    // 12 is Calendar.MINUTE: the stamped date is now minus the offset
			    currentTime.add(12, -(offsetInMinutes));
			    Date currentDate = currentTime.getTime();
			    String extnCurrentSchedulingDate = sdf.format(currentDate);
			    log.debug("Stamping extnCurrentSchedulingDate <= " + extnCurrentSchedulingDate);
			    ordExtnEle.setAttribute("ExtnSchedulingDate", extnCurrentSchedulingDate);
			    log.debug("Invoking changeOrder with input: " + ordDoc);
			    // Any failure of changeOrder propagates to the caller.
			    FenlatiaCommonUtil.invokeAPI(env, "changeOrder", ordDoc.getDocument());
			  }
		  
		  /**
		   * Creates an inbox alert of type SCHEDULE_EXCEPTION that carries the exception text as a
		   * single TEXT reference.
		   */
		  private static void raiseException(YFSEnvironment env, String documentType, String entCode, String ohk, String orderNo, Exception e) {
			    YFCDocument alertDoc = YFCDocument.createDocument("Inbox");
			    YFCElement alertEle = alertDoc.getDocumentElement();
			    alertEle.setAttribute("ExceptionType", "SCHEDULE_EXCEPTION");
			    alertEle.setAttribute("DocumentType", documentType);
			    alertEle.setAttribute("EnterpriseKey", entCode);
			    alertEle.setAttribute("OrderHeaderKey", ohk);
			    alertEle.setAttribute("OrderNo", orderNo);
			    YFCElement refList = alertEle.createChild("InboxReferencesList");
			    YFCElement refEle = refList.createChild("InboxReferences");
			    refEle.setAttribute("Name", "Exception");
			    refEle.setAttribute("ReferenceType", "TEXT");
			    StringBuilder sb = new StringBuilder();
			    StackTraceElement[] stackTrace;
			    // Each stack frame is written on its own line.
			    int length = (stackTrace = e.getStackTrace()).length;
			    for (int i = 0; i < length; i++) {
			      StackTraceElement element = stackTrace[i];
			      sb.append(element.toString());
			      sb.append("\n");
			    } 
			    // String.valueOf writes "null" when the exception has no message, followed by the
			    // frame lines.
			    refEle.setAttribute("Value", String.valueOf(e.getMessage()) + "\n" + sb.toString());
			    log.debug("Invoking createException with input: " + alertDoc);
			    FenlatiaCommonUtil.invokeAPI(env, "createException", alertDoc.getDocument());
			  }
}
