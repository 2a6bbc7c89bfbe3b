/*
 * Picks transfer orders (document type 0006) below status 1500 whose scheduling date has come and
 * hands each one to CustomScheduleAPI for scheduling. The agent framework first calls getJobs,
 * which reads an extra lead time from common codes, queries a batch of orders ordered by priority,
 * keeps those whose cancel date is later than two days ago, and unschedules sales orders competing
 * for the same items before queuing each order. executeJob then runs once per queued order
 * document. Paging across batches relies on the PriorityCode and RunSchedulingDate written into
 * each queued job and read back from lastMessageCreated.
 */
package com.fenlatia.sterling.enterprise.oms.allocation.agent;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import edu.emory.mathcs.backport.java.util.TreeSet;

import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * @ClassName	: CustomTOScheduleAgent.java 
 * @explanation	: Gets the transfer orders that are due for scheduling and passes each of them to the custom schedule logic. 
 *
 */
public class CustomTOScheduleAgent extends YCPBaseAgent implements FenlatiaXMLLiterals {

	private static final String EMPTY_STRING				= "";
	private static final String API_GET_COMMON_CODE_LIST 				= "getCommonCodeList" ;
	/**
	 * Common code type whose first entry's short description gives the number of minutes
	 * subtracted from the current time in getJobs.
	 */
	private static final String SCHEDULE_ADDNL_LEAD_TIME_COMMON_CODE_TYPE = "SCHED_ADNL_LEAD_TIME";
	private static YFCLogCategory log = YFCLogCategory.instance(CustomTOScheduleAgent.class);
	
	/**
	 * @description - executeJob - This method must be implemented in order to execute the agent job
	 * 
	 */
	public void executeJob(YFSEnvironment env, Document inDoc) throws Exception {

		log.debug("CustomScheduleAgent executeJob started");
		// Any failure from the schedule logic is logged and rethrown, so the framework sees the
		// job as failed; the end timer below runs only on success.
		try {
			log.debug("CustomScheduleAgent Input XML to executeJob(): " + XMLUtil.getXMLString(inDoc));
			
			// Pass env and input doc to this method
			CustomScheduleAPI.performScheduleOrder(env, inDoc, false);
		} catch (Exception e) {
			log.error(e);
			throw e;
		}
				
		log.endTimer("CustomScheduleAgent executeJob");
	}

	/**
	 * Gets the list of transfer orders below status 1500 that are due for scheduling. 
	 *  
	 */
	@SuppressWarnings("unchecked")
	public List getJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated) throws Exception {
		
		log.beginTimer("CustomScheduleAgent:getJobs");
		log.debug("CustomScheduleAgent Input criteria XML: " + XMLUtil.getXMLString(criteria));
		// Stays empty on the first batch of a run; later batches take it from the last job, so the
		// query resumes at that priority or above.
		String strPriorityCode = "";
		String strEnterpriseCode = "";
		Document docOrderListOutput = null;
		Element eleOrderListOutput = null;
		boolean transactioneligable = false;
		NodeList orders = null;
		String lastMessageKey = "";
		// Never changed in this method, so every queued job carries TotalInvocation 0.
		int lastCounter = 0;
		String extnSchedulingDate="";
		int rowcount = 0;
		Statement stmt = null;
		log.debug("CustomScheduleItemAgent Input criteria XML: " + XMLUtil.getXMLString(criteria));
		Element eleCriteria = criteria.getDocumentElement();
		String sNumRecordToBuff = criteria.getDocumentElement()
				.getAttribute("NumRecordsToBuffer");
		strEnterpriseCode = eleCriteria.getAttribute("EnterpriseCode");
		String sWaitTime = eleCriteria.getAttribute("WaitTime");
		// Without an enterprise in the criteria, lead time and orders are looked up under DEFAULT;
		// the same defaulting is repeated further down before the lead time lookup.
		if (XmlUtils.isVoid(strEnterpriseCode)) {
			strEnterpriseCode = "DEFAULT";
		}
		// A non-null lastMessageCreated means this is a follow-up batch within the same run.
		if (lastMessageCreated != null) {
			log.debug("CustomTOscheduleItemAgent Input lastMessageCreated XML: " + XMLUtil.getXMLString(lastMessageCreated));
			Element elelastMessageCreated = lastMessageCreated
					.getDocumentElement();
			transactioneligable=true;				
		}
		
		((YFSContext) env).getConnection();

		log.debug("lastCounter:  " + lastCounter);
		log.debug("activeAgents:  " + transactioneligable);
		if (transactioneligable && lastCounter == 0) {
			log.debug("Inside Schedule Initilization:  ");
			   }
		if (lastMessageCreated != null) {
			log.debug("CustomScheduleAgent Input lastMessageCreated XML: " + XMLUtil.getXMLString(lastMessageCreated));
			Element elelastMessageCreated = lastMessageCreated.getDocumentElement();
			// PriorityCode here is the one copied onto the last queued job.
			strPriorityCode =  elelastMessageCreated.getAttribute("PriorityCode");
		}
		strEnterpriseCode = eleCriteria.getAttribute("EnterpriseCode");
		if (XmlUtils.isVoid(strEnterpriseCode)) {
			strEnterpriseCode = "DEFAULT";
		}
		String strScheduleLeadTime = getScheduleLeadTime(env,SCHEDULE_ADDNL_LEAD_TIME_COMMON_CODE_TYPE, strEnterpriseCode);
		int scheduleLeadTime1 = 0;
	    // A missing or non-numeric short description leaves the lead time at 0, so the cut-off is
	    // simply the current time.
	    try{
	         scheduleLeadTime1  = Integer.parseInt(strScheduleLeadTime);
	           } catch(Exception e){
	           }
		log.debug("scheduleLeadTime From getCommonCodeList API" + scheduleLeadTime1);
		Calendar currentTime = new GregorianCalendar();
		currentTime.setTimeInMillis(System.currentTimeMillis());
		log.debug("Current Date : " + currentTime.getTime()); 
		// Subtracting minutes moves the cut-off earlier, e.g. a lead time of 30 at 10:00:00 gives
		// 09:30:00, so only orders due at least 30 minutes ago qualify.
		currentTime.add(java.util.Calendar.MINUTE, -scheduleLeadTime1); 
		Date modiCurrentDate = currentTime.getTime(); 
        
		// Formatted in the pattern the order query expects for ExtnSchedulingDate and
		// ReqCancelDate.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		 extnSchedulingDate = sdf.format(modiCurrentDate);
		
		log.debug("Looking for Orders with extnSchedulingDate <= "
					+ extnSchedulingDate);
		// Each order taken is stamped at or after the run's start, also when it stays below 1500:
		// the following batches of the run take only the orders due before it began
		if (lastMessageCreated != null) {
			extnSchedulingDate = lastMessageCreated.getDocumentElement().getAttribute("RunSchedulingDate");
		}
	

         // Date-only pattern, used both to truncate the two-day boundary and to read
         // ReqCancelDate.
         SimpleDateFormat sdatef=new SimpleDateFormat("yyyy-MM-dd");
        	//Get current date  
         
         java.util.Date sysdate=new java.util.Date();  
         
         //Work out the date by subtracting 2 days from current date, truncated to the day.  
         java.util.Date sysdatebefore=new java.util.Date(sysdate.getTime()-172800000l);
         // Formatting and reparsing with the day-only pattern drops the time, e.g. a run at 14:20
         // on day D gives midnight at the start of day D-2.
         sysdatebefore= sdatef.parse(sdatef.format(sysdatebefore));
        
		//call a method to get the transfer orders which need to be Scheduled
         docOrderListOutput = getOrders(env, strEnterpriseCode, eleCriteria.getAttribute("NumRecordsToBuffer"), extnSchedulingDate, strPriorityCode, lastMessageCreated == null ? "LE" : "LT" );
         // The query above uses LE on the first batch, so orders due exactly at the cut-off are
         // included, and LT on later batches against the run's stored cut-off.
         log.debug("Total List of SChedule Order+ ");

		eleOrderListOutput = docOrderListOutput.getDocumentElement();
		orders = eleOrderListOutput.getElementsByTagName("Order");
		
		ArrayList<Document> orderList = new ArrayList<Document>();
		
		// Orders without a ReqCancelDate are never queued.
		for(int count=0; count<orders.getLength(); count++)
		{
			Element eleOrder = (Element)orders.item(count);
			String reqCancel = eleOrder.getAttribute("ReqCancelDate");
			if(!XmlUtils.isVoid(reqCancel))
			{
				log.debug("reqCancel-- " + reqCancel);
				// Parsing with the day-only pattern reads just the leading date of the timestamp,
				// so the comparison is by day.
				Date reqCanceldate = sdatef.parse(reqCancel);
				log.debug(reqCanceldate + ", "+ sysdate+", "+ reqCanceldate.after(sysdate));
				// after is strict, so an order whose cancel date equals the truncated boundary day
				// is skipped; e.g. with the boundary at the start of D-2, a cancel date on D-1
				// passes and one on D-2 does not.
				if(reqCanceldate.after(sysdatebefore)){
					Document adoc=XmlUtils.createDocument("Order");
		            Element eleOrderInput = adoc.getDocumentElement();
				 	String strCurrentOrderHeaderKey = eleOrder.getAttribute("OrderHeaderKey");
				 	eleOrderInput.setAttribute("OrderHeaderKey", strCurrentOrderHeaderKey);
				 	eleOrderInput.setAttribute("DocumentType", eleOrder.getAttribute("DocumentType"));
				 	eleOrderInput.setAttribute("EnterpriseCode", eleOrder.getAttribute("EnterpriseCode"));
				 	eleOrderInput.setAttribute("OrderNo", eleOrder.getAttribute("OrderNo"));
				 	eleOrderInput.setAttribute("PriorityCode", eleOrder.getAttribute("PriorityCode"));
				 	eleOrderInput.setAttribute("MaxOrderStatus", eleOrder.getAttribute("MaxOrderStatus"));
				 	eleOrderInput.setAttribute("MinOrderStatus", eleOrder.getAttribute("MinOrderStatus"));
				 	// Only the attributes copied here reach executeJob and, through
				 	// lastMessageCreated, the next getJobs batch.
				 	eleOrderInput.setAttribute("TotalInvocation",Integer.toString(lastCounter) );
				 	// Carries this run's cut-off forward so later batches keep using it instead of
				 	// recomputing from the clock.
				 	eleOrderInput.setAttribute("RunSchedulingDate", extnSchedulingDate);
				 	
				 	log.debug("Adding order to Custom Schedule Job: "	+ strCurrentOrderHeaderKey);
				 	
				 	//add call to Unschedule possible partial orders
				 	unScheduleBulk (env, strCurrentOrderHeaderKey,strEnterpriseCode);
				 	// Competing sales orders are unscheduled during job collection, before
				 	// executeJob runs for this order.
				 	orderList.add(adoc);
				}
			}				
	 		
		}
		
		rowcount = orderList.size();

		return orderList;
	}

	/**
	 * The method checks for any possible UnSchedule, if available then would call UnSchedule.
	 * Every sales order having a line in status 1500 for any item of the given order is unscheduled.
	 *  
	 * @param env
	 * @param ohKey
	 * @param entCode
	 * @throws Exception
	 */
	private static void unScheduleBulk(YFSEnvironment env,String ohKey,String entCode)throws Exception {			
			// A sorted set drops duplicate header keys, so a sales order sharing several items
			// with the transfer order is unscheduled once.
			TreeSet set = new TreeSet();
			StringBuffer strOrderDetailsInputXml = new StringBuffer() ;
			// Enterprise and header key identify the transfer order whose items are examined.
			strOrderDetailsInputXml.append("<Order OrderHeaderKey='" +ohKey+"'") ;		
			strOrderDetailsInputXml.append("  EnterpriseCode='" + entCode +"' />") ;
		    	

			// Output template limiting getOrderDetails to the order number and each line's key and
			// item ID.
			String tmpStr = "<Order OrderNo=''><OrderLines><OrderLine OrderLineKey=''><Item ItemID=''/></OrderLine></OrderLines></Order>";
			YFCDocument indoc = YFCDocument.getDocumentFor(strOrderDetailsInputXml.toString());
			log.debug("CustomScheduleAgent Input getOrderList XML: " + indoc);
			Document eleOrderDetailsOutput = CommonUtil.invokeAPI(env, YFCDocument.getDocumentFor(tmpStr.toString()).getDocument(), "getOrderDetails",indoc.getDocument());
			
			Element eleGetOrderDetailsOutput = eleOrderDetailsOutput.getDocumentElement();
			log.debug("eleGetOrderDetailsOutput Output XML"+ XMLUtil.getElementXMLString(eleGetOrderDetailsOutput));
			
			// Collects Item elements from all lines; an item appearing on several lines is looked
			// up once per line.
			NodeList  nodeItem= eleGetOrderDetailsOutput.getElementsByTagName("Item");
			int nlLength = nodeItem.getLength();
			for (int i = 0; i < nlLength; i++) {			
			
			Element eleItem = null;	
			log.debug("index is "	+ i);
			eleItem = (Element)nodeItem.item(i);	
			String itemId =  eleItem.getAttribute("ItemID");			
			log.debug("ItemID-- "+ itemId );	
			
			// Finds sales order lines of this item that the query's status filter matches.
			Document outGetOrderLineListDoc = getOrderLineList(env,entCode,itemId) ;			
			if (!XmlUtils.isVoid(outGetOrderLineListDoc)) {
				NodeList inOrderLineList = outGetOrderLineListDoc
						.getElementsByTagName("OrderLine");
				for (int j = 0; j < inOrderLineList.getLength(); j++) {
					log.debug("inOrderLineList.getLength()::"					   + inOrderLineList.getLength());
					Element eleInOrderLine = (Element) inOrderLineList.item(j);
					String strMinLineStatus = eleInOrderLine
							.getAttribute("MinLineStatus");
					String strMaxLineStatus = eleInOrderLine
							.getAttribute("MaxLineStatus");
					String strOrderLineKey = eleInOrderLine
							.getAttribute("OrderLineKey");
					
					String strOHK = eleInOrderLine.getAttribute("OrderHeaderKey");

					// Either the minimum or maximum line status starting with 1500 marks the
					// owning order for unscheduling; other returned lines are ignored.
					if (strMinLineStatus.startsWith("1500") | strMaxLineStatus.startsWith("1500")) {	
						log.debug("Adding strOHK if::" + strOHK);
						set.add(strOHK);
					}
				}
				
			}
		}	
	log.debug("OHK set Size "+ set.size());
	// Each distinct order gets its own unScheduleOrder call, in sorted key order; a failing call
	// propagates and stops the remaining ones.
	Iterator<String> itrOHK =set.iterator();
	while (itrOHK.hasNext()) {
		StringBuffer unscheInput = new StringBuffer();
		unscheInput.append("<UnScheduleOrder OrderHeaderKey='"
				+ itrOHK.next() + "' EnterpriseCode='" + entCode + "' />");
		YFCDocument unScheDoc = YFCDocument.getDocumentFor(unscheInput
				.toString());
		CommonUtil
				.invokeAPI(env, "unScheduleOrder", unScheDoc.getDocument());
					} 
    }
	/**
	 * Get the order list for getOrderLineList api
	 * 
	 * @param env
	 * @param entCode
	 * @param item
	 * @return
	 * @throws Exception
	 */
	private static Document getOrderLineList(YFSEnvironment env,String entCode,String item) throws Exception {
		
		log.debug("getOrderLineList  " + entCode + " ItemID: " + item);
		
		StringBuffer strOrderListInputXml = new StringBuffer() ;
		// Filters by enterprise, sales order document type 0001 and status 1500 with FLIKE, plus
		// the given item ID.
		strOrderListInputXml.append("<OrderLine ><Order EnterpriseCode='"+ entCode+"'") ;
		strOrderListInputXml.append("  Status='1500' StatusQryType='FLIKE' DocumentType='0001' />" + 
		"<Item ItemID='"+item+"' /></OrderLine>") ;
		
		// Template returning each line's header key, line key, status range and item, which is all
		// unScheduleBulk reads.
		String tmpStr = "<OrderLineList TotalNumberOfRecords=''><OrderLine OrderHeaderKey='' OrderLineKey='' MinLineStatus='' MaxLineStatus=''><Item ItemID=''/></OrderLine></OrderLineList>";
        YFCDocument indoc = YFCDocument.getDocumentFor(strOrderListInputXml.toString());
		log.debug("CustomScheduleAgent Input getOrderList XML: " + indoc);
		Document eleOrderListOutput = CommonUtil.invokeAPI(env, YFCDocument.getDocumentFor(tmpStr.toString()).getDocument(), "getOrderLineList" ,indoc.getDocument());
		log.debug("CustomScheduleAgentForCreated output getOrderList XML: " + XMLUtil.getXMLString(eleOrderListOutput));	
		
		return eleOrderListOutput;
 }

	
	/**
	 * Reads the additional schedule lead time from the common codes of the enterprise.
	 * 
	 * @param env
	 * @param codeType
	 * @param entCode
	 * @return the short description of the first common code found, "0" if none
	 */
	private static String getScheduleLeadTime(
			YFSEnvironment env, String codeType, String entCode) {
		// Default returned when no common code exists for the enterprise and type.
		String scheduleLeadTime = "0";
		// Output template asking only for the code value and its short and long descriptions.
		Document docTemplate = XMLUtil.createDocument("CommonCodeList");

		Element eleTemplate = docTemplate.getDocumentElement();
		Element eleCommonCodeTemplate = XMLUtil.createChild(eleTemplate,
				"CommonCode");
		eleCommonCodeTemplate.setAttribute("CodeValue", EMPTY_STRING);
		eleCommonCodeTemplate.setAttribute("CodeShortDescription",
				EMPTY_STRING);
		eleCommonCodeTemplate.setAttribute("CodeLongDescription",
				EMPTY_STRING);

		// Input selects common codes by organization and code type.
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

		// When several codes exist, only the first one returned is used.
		if (eleCommonCode.getLength() == 0) {
			log.debug("Could not retrieve the special instr. code description");
		} else {
			scheduleLeadTime = ((Element) eleCommonCode.item(0))
					.getAttribute("CodeShortDescription");
		}
		return scheduleLeadTime;
	}
	
	/**
	 * @param env
	 * @param entCode
	 * @param numRecords
	 * @param extnSchedulingDate
	 * @param strPreviousPriorityCode
	 * @param strSchedulingDateQryType
	 * @return
	 */
	private Document getOrders(YFSEnvironment env, String entCode, String numRecords, String extnSchedulingDate,String strPreviousPriorityCode, String strSchedulingDateQryType ) throws Exception {

		StringBuffer strOrderListInputXml = new StringBuffer();
		// Builds the getOrderList input by string concatenation, so the values are placed into the
		// XML as given.
		strOrderListInputXml.append("<Order EnterpriseCode='"+ entCode+"'");
		// Selects transfer orders below status 1500, with priority at or above the previous one,
		// ReqCancelDate at or after the cut-off, and ExtnSchedulingDate compared to the cut-off
		// with the passed query type; MaximumRecords caps the batch size.
		strOrderListInputXml.append(" IgnoreOrdering='N' StatusQryType='LT' Status='").append("1500").append("' PriorityCodeQryType='GE' " +
				         "PriorityCode='").append(strPreviousPriorityCode).append("' ReqCancelDateQryType='GE' ReqCancelDate='").append(extnSchedulingDate).append("' MaximumRecords='").append(numRecords).append("' DocumentType='0006'>" +
				         "<Extn ExtnSchedulingDateQryType='").append(strSchedulingDateQryType).append("' ExtnSchedulingDate='").append(extnSchedulingDate).append("' /><OrderBy> <Attribute Desc='N' Name='PriorityCode'/>");	    							
		// Ascending PriorityCode then ReqShipDate, which lets the next batch resume from the last
		// job's priority.
		strOrderListInputXml.append("<Attribute Desc='N' Name='ReqShipDate'/></OrderBy></Order>");

		// Output template limited to the header attributes getJobs copies or checks, plus
		// ExtnSchedulingDate.
		String tmpStr = "<OrderList> <Order DocumentType='' EnterpriseCode='' Status='' OrderHeaderKey='' OrderNo='' MaxOrderStatus='' MinOrderStatus='' PriorityCode='' OrderDate='' ReqCancelDate=''><Extn ExtnSchedulingDate=''/></Order></OrderList>";
        YFCDocument indoc = YFCDocument.getDocumentFor(strOrderListInputXml.toString());
		log.debug("CustomScheduleAgent Input getOrderList XML: " + indoc);
		Document eleOrderListOutput = CommonUtil.invokeAPI(env, YFCDocument.getDocumentFor(tmpStr.toString()).getDocument(), "getOrderList" ,indoc.getDocument());
		log.debug("CustomScheduleAgent output getOrderList XML: " + XMLUtil.getXMLString(eleOrderListOutput));

	
		return eleOrderListOutput;
	}
}
