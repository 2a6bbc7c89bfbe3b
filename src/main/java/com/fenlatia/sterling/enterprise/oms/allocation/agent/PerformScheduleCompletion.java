/*
 * Records when scheduling finished for an order. It takes OrderHeaderKey from the input, calls
 * changeOrder with an Extn element whose ExtnSchedulingDate is the current time, and returns the
 * input document unchanged.
 */
package com.fenlatia.sterling.enterprise.oms.allocation.agent;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Document;

/**
 * <p>
 * This class sets current date in ExtnSchedulingDate attribute
 * </p>
 */
public class PerformScheduleCompletion extends FenlatiaBaseCustomAPI
{

	private static YFCLogCategory log = YFCLogCategory.instance(PerformScheduleCompletion.class);
	
	public Document performScheduleCompletion(YFSEnvironment env, Document inXml)
	{
		log.beginTimer("In PerformScheduleCompletion.performScheduleCompletion");
		
		YFCDocument inDoc = YFCDocument.getDocumentFor(inXml);
		YFCElement inEle = inDoc.getDocumentElement();
		String ohk = inEle.getAttribute("OrderHeaderKey");
		
		
		
		YFCDocument ordDoc  = YFCDocument.createDocument("Order");
		YFCElement ordEle = ordDoc.getDocumentElement();
		ordEle.setAttribute("OrderHeaderKey", ohk);
		YFCElement ordExtnEle = ordEle.createChild("Extn");
		
		
		// The pattern writes local time in the JVM's default zone, with no offset and no
		// milliseconds. A clock reading of 14:05:09.750 ends the value in T14:05:09.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");  
		Calendar currentTime=new GregorianCalendar();  		
		currentTime.setTimeInMillis(System.currentTimeMillis());
		Date CurrentDate = currentTime.getTime();
		String extnCurrentSchedulingDate = sdf.format(CurrentDate);  
		log.debug("Stamping extnCurrentSchedulingDate <= " + extnCurrentSchedulingDate);
		ordExtnEle.setAttribute("ExtnSchedulingDate", extnCurrentSchedulingDate);
		
		log.debug("Invoking changeOrder with input: " + ordDoc);
		FenlatiaCommonUtil.invokeAPI(env,"changeOrder",ordDoc.getDocument());
		
		
		
		
		
		log.endTimer("In PerformScheduleCompletion.performScheduleCompletion");
		// The method returns inXml rather than the changeOrder output, so whatever consumes this
		// result gets the same document it passed in.
		return inXml;
	}

}
