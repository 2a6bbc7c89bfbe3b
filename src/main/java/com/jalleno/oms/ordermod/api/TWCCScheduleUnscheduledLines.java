/*
 * Schedules an order through the scheduleOrder API when any of its order lines carries an
 * OrderStatus whose Status is 1310; otherwise it leaves the order alone. scheduleLines hands the
 * incoming document to prepareInputXMLForScheduleOrder. For a non-draft order, that method scans
 * every OrderLine's OrderStatus elements and, on a match, builds a ScheduleOrder document holding
 * only the OrderHeaderKey. A null result means nothing is scheduled, and the input document is
 * returned unchanged either way.
 */
package com.jalleno.oms.ordermod.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCScheduleUnscheduledLines {
	
	private static final YFCLogCategory logger = YFCLogCategory
			.instance(TWCCScheduleUnscheduledLines.class);

	public Document scheduleLines(YFSEnvironment env, Document inXML)
			throws YFSUserExitException{
		if(logger.isDebugEnabled()){
			logger.debug("TWCCScheduleUnscheduledLines :: scheduleLines :: Start");
			logger.debug("Input XML:" + XMLUtil.getXMLString(inXML));
		}
		if(inXML!=null){
			try{
				Document scheduleLinesInputXML=prepareInputXMLForScheduleOrder(env,inXML);
				if(scheduleLinesInputXML!=null){
					CommonUtil.invokeAPI(env, "scheduleOrder", scheduleLinesInputXML);
				}
				else{
					if(logger.isDebugEnabled()){
						logger.debug("No Lines in unscheduled status");
					}
				}
			}catch(Exception e){
				// Any failure, whether while building the input or in the API call, is replaced by
				// a YFSException with a fixed code and description, so the original exception
				// shows only in the printed stack trace.
				YFSException yfse=new YFSException();
				yfse.setErrorCode("Schedule Order Failed");
				e.printStackTrace();
				yfse.setErrorDescription("TWCCScheduleUnscheduledLines: scheduleLines - schedule Order Failed.");
				throw yfse;
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("TWCCScheduleUnscheduledLines :: scheduleLines :: End");
			logger.debug("Output XML :"+XMLUtil.getXMLString(inXML));
		}
		// The caller's document is returned as received, and the scheduleOrder response is
		// discarded.
		return inXML;

	}

			
	private static Document prepareInputXMLForScheduleOrder(YFSEnvironment env,
			Document inXML) {
		
		if(logger.isDebugEnabled()){
			logger.debug("TWCCScheduleUnscheduledLines :: prepareInputXMLForScheduleOrder :: Start");
			logger.debug("Input XML:" + XMLUtil.getXMLString(inXML));
		}  
		Document inputXML=null;	
		boolean isLineUnscheduled = false;
		
		String isDraftOrder=inXML.getDocumentElement().getAttribute("DraftOrderFlag");
		// Only an order whose DraftOrderFlag is N, compared case-insensitively, is scanned; an
		// empty or other value leaves the flag false, so the method returns null.
		if(inXML!=null&&inXML.getDocumentElement() !=null && isDraftOrder.equalsIgnoreCase("N"))
		{
			if(logger.isDebugEnabled()){
				logger.debug("Not a Draft order");
			}
			NodeList orderLines=inXML.getDocumentElement().getElementsByTagName("OrderLine");
			for(int i=0;i< orderLines.getLength();i++)
			{if(logger.isDebugEnabled()){
				logger.debug("OrderLine"+i);
			}
				Element orderLine=(Element) orderLines.item(i);
				NodeList orderStatuses=orderLine.getElementsByTagName("OrderStatus");
				
				for(int j=0;j<orderStatuses.getLength();j++)
				{
					Element orderStatus=(Element) orderStatuses.item(j);
					// Once set, the flag stays true through all later lines, so one matching
					// status anywhere in the order is enough to schedule the whole order by its
					// header key.
					if(orderStatus.getAttribute("Status").equalsIgnoreCase("1310")){
						isLineUnscheduled = true;
						if(logger.isDebugEnabled()){
							logger.debug("Getting order Statuses");
							logger.debug("isLineUnscheduled"+isLineUnscheduled);
						}
					}
				}
			}
		
		}
	
		if(!isLineUnscheduled)
		{   
			if(logger.isDebugEnabled()){
				logger.debug("If no Lines Unscheduled");
			}
			return null;
		}
		else{
			inputXML=XMLUtil.createDocument("ScheduleOrder");
			Element scheduleOrder=inputXML.getDocumentElement();	
			scheduleOrder.setAttribute("OrderHeaderKey", inXML.getDocumentElement().getAttribute("OrderHeaderKey"));			
			if(logger.isDebugEnabled()){
				logger.debug("PreparedInputXML:" + XMLUtil.getXMLString(inputXML));
				logger.debug("TWCCScheduleUnscheduledLines :: prepareInputXMLForScheduleOrder :: End");
			}
		}
		return inputXML;

	}
	
}
