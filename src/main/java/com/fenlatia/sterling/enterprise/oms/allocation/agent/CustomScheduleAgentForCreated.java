package com.fenlatia.sterling.enterprise.oms.allocation.agent;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Agent that schedules orders in status 1100: getJobs pages through matching orders and executeJob
 * lifts the enterprise hold, calls scheduleOrder, and puts the hold back if the order did not
 * move.
 */
public class CustomScheduleAgentForCreated extends YCPBaseAgent implements
FenlatiaXMLLiterals{
	
	private static final String EMPTY_STRING = "";
	private static final String API_GET_COMMON_CODE_LIST = "getCommonCodeList";
	private static final String SCHEDULE_ADDNL_LEAD_TIME_COMMON_CODE_TYPE = "SCHED_ADNL_LEAD_TIME";
	private static YFCLogCategory log = YFCLogCategory.instance(CustomScheduleAgentForCreated.class);
	
	public void executeJob(YFSEnvironment paramYFSEnvironment,
			Document paramDocument) throws Exception {
		log.debug("CustomScheduleAgentForCreated executeJob started");
		log.debug("CustomScheduleAgentForCreated Input XML to executeJob(): "+ XMLUtil.getXMLString(paramDocument));
		// call the scheduleOrder API
		callScheduleOrderAPI(paramYFSEnvironment, paramDocument);
		log.endTimer("CustomScheduleAgentForCreated executeJob");
	}

	/**
	 * <p>
	 * This method resolves the enterprise hold on the order with the
	 * OrderHeaderKey from the input document and schedules the order. If the
	 * order's max status is still the status received in the input after
	 * scheduling, the enterprise hold is applied again.
	 * </p>
	 * 
	 * @param paramYFSEnvironment
	 * @param paramDocument
	 * @throws Exception
	 */
	public void callScheduleOrderAPI(YFSEnvironment paramYFSEnvironment,
			Document paramDocument) throws Exception {
		
		log.debug("callScheduleOrderAPI started");
		Element eleSchOrder = paramDocument.getDocumentElement();		
		
				StringBuffer strResolveHoldInputXml = new StringBuffer();
				// Hold type sent with Status 1300 and Override='Y' is the resolve step; it runs
				// before scheduleOrder so that scheduling happens without this hold.
				strResolveHoldInputXml.append("<Order OrderHeaderKey='"+eleSchOrder.getAttribute("OrderHeaderKey")+"'" +
						" Override='Y'> " +
						"<OrderHoldTypes>");
				strResolveHoldInputXml.append("<OrderHoldType" +
						" HoldType='"+eleSchOrder.getAttribute("EnterpriseHold")+"'" +
								" Status='1300'/>");
				strResolveHoldInputXml.append("</OrderHoldTypes> </Order>");
				Document  docResolveHoldInputXml = XmlUtils.createFromString(strResolveHoldInputXml.toString());
				log.debug("CustomScheduleAgentForCreated Input XML to changeOrder to resolve hold: "+ XMLUtil.getXMLString(docResolveHoldInputXml));
				
				// Invoking API for resolving enterprise hold for that order
				CommonUtil.invokeAPI(paramYFSEnvironment, "changeOrder", docResolveHoldInputXml);
				Document schDoc = XmlUtils.createDocument("ScheduleOrder");
				Element eleSchElement =schDoc.getDocumentElement(); 
				
				eleSchElement.setAttribute("OrderHeaderKey", eleSchOrder.getAttribute("OrderHeaderKey"));
				log.debug("CustomScheduleAgentForCreated Input XML to Schedule order api: "+ XMLUtil.getXMLString(eleSchElement.getOwnerDocument()));
				CommonUtil.invokeAPI(paramYFSEnvironment, "scheduleOrder",  eleSchElement.getOwnerDocument());
				Document orderDoc2 = XmlUtils.createDocument("Order");
				Element eleOrderInputxml2 = orderDoc2.getDocumentElement();
				eleOrderInputxml2.setAttribute("OrderHeaderKey", eleSchOrder.getAttribute("OrderHeaderKey"));
				
				Document outputTemplateDoc2 = XmlUtils.createDocument("OrderList");
				Element eleOutOrderListTemplate2 = outputTemplateDoc2.getDocumentElement();
				Element eleOutOrderTemplate2 = XmlUtils.createChild(eleOutOrderListTemplate2, "Order");
				eleOutOrderTemplate2.setAttribute("OrderHeaderKey", EMPTY_STRING);
				eleOutOrderTemplate2.setAttribute("OrderNo", EMPTY_STRING);
				eleOutOrderTemplate2.setAttribute("Status", EMPTY_STRING);
				eleOutOrderTemplate2.setAttribute("MaxOrderStatus", EMPTY_STRING);
			
				//Set the template doc for the getOrderList API
				paramYFSEnvironment.setApiTemplate("getOrderList", eleOutOrderListTemplate2.getOwnerDocument());
				log.debug("CustomScheduleAgentForCreated Input XML to getOrderList order api: "+ XMLUtil.getXMLString(eleOutOrderListTemplate2.getOwnerDocument()));
				// The template set just above limits this getOrderList output to the four
				// attributes; clearing it afterwards keeps later getOrderList calls in this
				// environment from inheriting it.
				Element eleOutGetOrderList = CommonUtil.invokeAPI(paramYFSEnvironment, "getOrderList", eleOrderInputxml2.getOwnerDocument()).getDocumentElement();
				paramYFSEnvironment.clearApiTemplate("getOrderList");
				log.debug("CustomScheduleAgentForCreated Output XML of getOrderList order api: "+ XMLUtil.getXMLString(eleOutGetOrderList.getOwnerDocument()));
							
				// Get the max order status and apply hold if max order status is exactly same as the status received in the input
				Element eleOrderDetails = (Element)eleOutGetOrderList.getElementsByTagName("Order").item(0);
				// The hold is reapplied only when the order is found and its MaxOrderStatus still
				// equals EnterpriseStatus, which getJobs always sets to 1100; a missing order
				// leaves the hold resolved.
				boolean isApplyHoldRequired = false;
				if(eleOrderDetails!=null){
					String strMaxOrderStatus = eleOrderDetails.getAttribute("MaxOrderStatus");
					if(eleSchOrder.getAttribute("EnterpriseStatus").equals(strMaxOrderStatus)){
						isApplyHoldRequired = true;
					}	
				}
			    if(isApplyHoldRequired){
			      	//Apply enterprise hold again on the order as scheduling did not move its status.
					StringBuffer strApplyHoldInputXml = new StringBuffer();
					// Same hold type re-sent with Status 1100 to apply it again, using the same
					// Override flag as the resolve call.
					strApplyHoldInputXml.append("<Order OrderHeaderKey='"+eleSchOrder.getAttribute("OrderHeaderKey")+"'" +
							" Override='Y'> " +
							"<OrderHoldTypes>");
					strApplyHoldInputXml.append(" <OrderHoldType" +
							" HoldType='"+eleSchOrder.getAttribute("EnterpriseHold")+"'" +	
							" ReasonText='IBM HOLD_FROM_CUS_AGENT' "+
							" Status='1100'/> </OrderHoldTypes> </Order>");
					
					Document docApplyHoldInputXml = XmlUtils.createFromString(strApplyHoldInputXml.toString());
					Document doc = XmlUtils.createDocument("Order");
					Element eleChangeOrderElement = doc.getDocumentElement();
					eleChangeOrderElement.setAttribute("OrderHeaderKey", eleSchOrder.getAttribute("OrderHeaderKey"));
					
					log.debug("CustomScheduleAgentForCreated Input XML to change order api Apply enterprise hold: "+ XMLUtil.getXMLString(docApplyHoldInputXml));
					System.out.print("docApplyHoldInputXml:" + YFCDocument.getDocumentFor(docApplyHoldInputXml).getDocumentElement());
					// Invoking the change order API to apply enterprise hold
					Document docOutApplyHold = CommonUtil.invokeAPI(paramYFSEnvironment, "changeOrder", docApplyHoldInputXml);
					Element eleApplyHoldOutput = docOutApplyHold.getDocumentElement();
			    }

				
        log.debug("callScheduleOrderAPI End");
		
	}

	/**
	 * <p>
	 * This method fetches the list of order which has the status 1100.
	 * 	And Calculate the scheduling lookup time and return the list of 
	 * OrderHeadersKey from the xml
	 * </p>
	 * 
	 * @param env
	 * @param criteria
	 * @param lastMessageCreated
	 * @throws Exception
	 * 
	 * @return List
	 */
	public List getJobs(YFSEnvironment env, Document criteria,
			Document lastMessageCreated) throws Exception {
		log.beginTimer("CustomScheduleAgentForCreated:getJobs");
		log.debug("CustomScheduleAgentForCreated Input criteria XML: "+ XMLUtil.getXMLString(criteria));
		Element eleCriteria = criteria.getDocumentElement();
		String strLastOrderHeaderKey=EMPTY_STRING;
		String strPreviousPageNumber=EMPTY_STRING;
		// Defaults to "N" so the first run fetches a page; a blank IsLastPage from the last
		// message is also not "Y" and keeps paging.
		String strIsLastPage="N";
		if(lastMessageCreated != null){
			log.debug("CustomScheduleAgentForCreated Input lastMessageCreated XML: "+ XMLUtil.getXMLString(lastMessageCreated));
			Element elelastMessageCreated = lastMessageCreated.getDocumentElement();
			strLastOrderHeaderKey=elelastMessageCreated.getAttribute("PageLastOrderHeaderKey");
			// PageLastOrderHeaderKey is the paging cursor; OrderHeaderKey is the fallback when the
			// last message has no cursor.
			if (XmlUtils.isVoid(strLastOrderHeaderKey)) {
				strLastOrderHeaderKey=elelastMessageCreated.getAttribute("OrderHeaderKey");
			}
			strPreviousPageNumber=elelastMessageCreated.getAttribute("PreviousPageNumber");
			strIsLastPage=elelastMessageCreated.getAttribute("IsLastPage");
		}
		
		String strEnterpriseCode = eleCriteria.getAttribute("EnterpriseCode");
		String strEnterpriseHold = eleCriteria.getAttribute("EnterpriseHold");

		//Start - Schedule lead time calculation from getCommonCode API
		
		if (XmlUtils.isVoid(strEnterpriseCode)) {
			// "DEFAULT" is used both for the lead time lookup and as the EnterpriseCode filter of
			// the order query.
			strEnterpriseCode = "DEFAULT";
		}

		String strScheduleLeadTime = getScheduleLeadTime(env,
				SCHEDULE_ADDNL_LEAD_TIME_COMMON_CODE_TYPE, strEnterpriseCode);
		// A blank or non-numeric CodeShortDescription makes parseInt throw, so getJobs fails
		// before any page is read.
		int scheduleLeadTime = Integer.parseInt(strScheduleLeadTime);

		log.verbose("scheduleLeadTime From getCommonCodeList API"	+ scheduleLeadTime);
		
		//End - Schedule lead time calculation from getCommonCode API

		String S_SCHEDULING_DATE_QRY_TYPE = "LE";
		String S_ORDER_BY_DESC = "Y";
		String S_ORDER_BY_PRIORITY="PriorityCode";
		String S_ORDER_BY_ORDER_DATE="OrderDate";
		String S_ORDERSTATUS_1100="1100";
		


       // Current date time
		Calendar currentTime = new GregorianCalendar();

		// Set current date time
		currentTime.setTimeInMillis(System.currentTimeMillis());
		log.verbose("Current Date : " + currentTime.getTime());
		// subtract the lead time from current DateTime to set the scheduling date time
		currentTime.add(Calendar.MINUTE, -scheduleLeadTime);
		log.verbose("Modified Current Date : "+ currentTime.getTime());

		//modified current date time
		Date modiCurrentDate = currentTime.getTime();

		// formatting the date time to be passed as input
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		// Formatted in the JVM default time zone with no offset in the string.
		String extnSchedulingDate = sdf.format(modiCurrentDate);
		ArrayList<Document> orderList = new ArrayList<Document>();
		

		// If IsLastPage="Y" , we should not be calling getOrderList API.
		while (orderList.isEmpty() && !"Y".equals(strIsLastPage)) {
			// prepare the input xml to be passed in getPage API
					StringBuffer strOrderListInputXml = new StringBuffer();
					// NumRecordsToBuffer sets both the page size and MaximumRecords.
					strOrderListInputXml.append("<Page" + " PaginationStrategy='NEXTPAGE'"
							+ " PageSize='"+ eleCriteria.getAttribute("NumRecordsToBuffer")+"'" +" >");
			strOrderListInputXml.append("<PreviousPage PageNumber='"+strPreviousPageNumber+"'>");
			strOrderListInputXml.append("<Order OrderHeaderKey='"+strLastOrderHeaderKey+"'/>"
					+ "\t</PreviousPage>" + " <API IsFlow='N'" + " Name='getOrderList'><Input>");
					
			strOrderListInputXml.append("<Order DocumentType='0001' EnterpriseCode='"
					+ strEnterpriseCode + "'" + " IgnoreOrdering='N'");

			// Prepare orderlist xml with status 1100
		
			strOrderListInputXml.append(" MaximumRecords='"+ eleCriteria.getAttribute("NumRecordsToBuffer")+"'" +  
					" Status='"+S_ORDERSTATUS_1100+"' >"
					+ " <Extn ExtnSchedulingDateQryType='"+S_SCHEDULING_DATE_QRY_TYPE+"' ExtnSchedulingDate='" + extnSchedulingDate + "' "
					+ "/>" + "    <OrderBy>" + " <Attribute Desc='"+S_ORDER_BY_DESC+"' Name='"+S_ORDER_BY_PRIORITY+"'/>");
			strOrderListInputXml.append("<Attribute Desc='N' Name='"+S_ORDER_BY_ORDER_DATE+"'/>"
					+ "</OrderBy></Order>" + " </Input> <Template>");

			strOrderListInputXml.append("<OrderList> <Order Status='' OrderHeaderKey=''  OrderNo='' MaxOrderStatus='' MinOrderStatus=''/>"
					+ "\t</OrderList></Template>\t</API></Page>");
			
			Document docOrderInputXml = XmlUtils.createFromString(strOrderListInputXml.toString());
			log.debug("CustomScheduleAgentForCreated Input getOrderList XML: "+ XMLUtil.getXMLString(docOrderInputXml));
			Element eleOrderListoutput = CommonUtil.invokeAPI(env, "getPage", docOrderInputXml).getDocumentElement();
			log.debug("CustomScheduleAgentForCreated output getOrderList XML: "+ XMLUtil.getXMLString(eleOrderListoutput.getOwnerDocument()));
			NodeList OrderList = eleOrderListoutput.getElementsByTagName("Order");
			// Get Pagination details from the output of the previous API call			
			String strPageNumber = eleOrderListoutput.getAttribute("PageNumber");
			// Read before the empty-page check so the loop state reflects the last page even when
			// it returned nothing.
			strIsLastPage = eleOrderListoutput.getAttribute("IsLastPage");
			if (OrderList.getLength() == 0) {
				break;
			}
			// The cursor is the last order on the page even if that order is filtered out below,
			// so the next page starts after the whole page.
			String strPageLastOrderHeaderKey = ((Element) OrderList.item(OrderList.getLength() - 1)).getAttribute("OrderHeaderKey");

			for (int count = 0; count < OrderList.getLength(); count++) {
				Element eleOrder = (Element) OrderList.item(count);
				Document adoc = XmlUtils.createDocument("Order");
				Element eleOrderInput = adoc.getDocumentElement();
				// Set the order headerkey of the order to be scheduled.
				String strCurrentOrderHeaderKey = eleOrder.getAttribute("OrderHeaderKey");
				eleOrderInput.setAttribute("OrderHeaderKey", strCurrentOrderHeaderKey);	//the order to be scheduled
				// Every job from a page carries the same cursor, page number and IsLastPage, so
				// whichever job the framework passes back as the last message resumes after this
				// page.
				eleOrderInput.setAttribute("PageLastOrderHeaderKey", strPageLastOrderHeaderKey);	//used on the full page level for the next iteration
				eleOrderInput.setAttribute("PreviousPageNumber", strPageNumber);
				eleOrderInput.setAttribute("IsLastPage", strIsLastPage);
				eleOrderInput.setAttribute("EnterpriseHold", strEnterpriseHold);			
			        String strMaxOrderStatus = eleOrder.getAttribute("MaxOrderStatus");
				// Orders whose MaxOrderStatus is not exactly 1100 are skipped here, but they still
				// advance the cursor.
				if(S_ORDERSTATUS_1100.equals(strMaxOrderStatus)){
					eleOrderInput.setAttribute("EnterpriseStatus",strMaxOrderStatus);
					orderList.add(adoc);
				}
			}
			strLastOrderHeaderKey = strPageLastOrderHeaderKey;
			strPreviousPageNumber = strPageNumber;
			
			
		}
		return orderList;

	}	

	
	/**
	 * Gets the additional schedule lead time (in minutes) from Common Code.
	 * Returns "0" if no common code is found.
	 * 
	 * @param env
	 * @param codeType
	 * @param entCode
	 * @return the CodeShortDescription of the first common code found
	 */

	private static String getScheduleLeadTime(YFSEnvironment env,
			String codeType, String entCode) {
		// "0" means no additional lead time, so the query compares against the current time when
		// no common code is configured.
		String scheduleLeadTime = "0";

		// call getCommonCodeList
		Document docTemplate = XMLUtil.createDocument("CommonCodeList");
		Element eleTemplate = docTemplate.getDocumentElement();
		Element eleCommonCodeTemplate = XMLUtil.createChild(eleTemplate,
				"CommonCode");
		eleCommonCodeTemplate.setAttribute("CodeValue", EMPTY_STRING);
		eleCommonCodeTemplate.setAttribute("CodeShortDescription",
				EMPTY_STRING);
		eleCommonCodeTemplate
		.setAttribute("CodeLongDescription", EMPTY_STRING);

		Document docInXML = XMLUtil.createDocument("CommonCode");
		Element eleInXML = docInXML.getDocumentElement();
		eleInXML.setAttribute("OrganizationCode", entCode);
		eleInXML.setAttribute("CodeType", codeType);
		log.debug("getCodeDescription Input XML"
				+ XMLUtil.getXMLString(docInXML));
		Document docCommonCodeOutput = CommonUtil.invokeAPI(env, docTemplate,
				API_GET_COMMON_CODE_LIST, docInXML);
		Element eleCommonCodeOutput = docCommonCodeOutput.getDocumentElement();
		log.debug("getCodeDescription Output XML"
				+ XMLUtil.getElementXMLString(eleCommonCodeOutput));
		NodeList eleCommonCode = eleCommonCodeOutput
				.getElementsByTagName("CommonCode");
		if (eleCommonCode.getLength() == 0) {
			log.debug("Could not retrieve the special instr. code description");
		} else {
			// When several common codes exist for the type, only the first one returned is used.
			scheduleLeadTime = ((Element) eleCommonCode.item(0))
					.getAttribute("CodeShortDescription");
		}

		return scheduleLeadTime;
	}

	
}
