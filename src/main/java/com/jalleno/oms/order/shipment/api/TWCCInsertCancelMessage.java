package com.jalleno.oms.order.shipment.api;

import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements YIFCustomApi. It builds a WMSCancelMsg document
 * holding the XML of an order cancellation message.
 */
public class TWCCInsertCancelMessage implements YIFCustomApi {

	private static final YFCLogCategory log = YFCLogCategory
			.instance(TWCCInsertCancelMessage.class);
	boolean isVerboseEnabled = log.isVerboseEnabled();
	boolean isDebugEnabled = log.isDebugEnabled();
	private Properties  properties;
	
	/**
	 * This method builds a WMSCancelMsg document from the input message. The input XML is
	 * stored in MsgXml and AvailableDate is set DELAY_IN_MINS minutes from now.
	 * @param env
	 * @param inDoc
	 * @return cancelMsgDoc
	 * @throws Exception
	 */
	public Document insertCancelMessage(YFSEnvironment env, Document inDoc)
			throws Exception {
		
		if (isDebugEnabled) {
			log.debug(" Inside TWCCInsertCancelMessage. Input XML: "
					+ XMLUtil.getXMLString(inDoc));
		}
		if (isVerboseEnabled) {
			log.verbose("Preparing XML string to insert into the Table.");
		}
		// Store the input XML as a String
		String msgXML = XMLUtil.getXMLString(inDoc);
		msgXML.replaceAll("\"", "&quot;");
		msgXML.replaceAll(">", "&gt;");
		msgXML.replaceAll("<", "&lt;");

		// Root element of the input document
		Element releaseElement = inDoc.getDocumentElement();

		// Generate a WMSCancelMsg xml
		Document cancelMsgDoc = XMLUtil.createDocument("WMSCancelMsg");
		// Set the message attributes
		cancelMsgDoc.getDocumentElement().setAttribute("AvailableDate",
				getNextAvailableDate());
		// New messages start unprocessed.
		cancelMsgDoc.getDocumentElement().setAttribute("IsProcessed", "N");
		cancelMsgDoc.getDocumentElement().setAttribute("MsgXml", msgXML);
		cancelMsgDoc.getDocumentElement().setAttribute("OrderHeaderKey",
				releaseElement.getAttribute("OrderHeaderKey"));
		cancelMsgDoc.getDocumentElement().setAttribute("ReleaseNo",
				releaseElement.getAttribute("ReleaseNo"));
		cancelMsgDoc.getDocumentElement().setAttribute("OrderNo",
				releaseElement.getAttribute("OrderNo"));

		if (isVerboseEnabled) {
			log.debug("Document to  be inserted"
					+ XMLUtil.getXMLString(cancelMsgDoc));
			log.debug("Returning from the insertCancelMessage method ...");
		}
		// Return the constructed WMSCancelMsg document
		return cancelMsgDoc;
	}

	/**
	 * This method fetches the next available date based on the DELAY_IN_MINS specified in the properties.
	 * 
	 * @return String nextAvailableDate which contains the next available date based on the offset specified in the properties.
	 */
	private String getNextAvailableDate() {

		// DELAY_IN_MINS is mandatory. A missing or empty value throws a YFSException. A value that
		// is not an integer fails in Integer.parseInt with NumberFormatException.
		String strDelayInMins = properties.getProperty("DELAY_IN_MINS");
		if (strDelayInMins != null && !strDelayInMins.equals("")) {
			String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";

			// Get current date and time
			Date currentDate = new Date();
			// get current date time with Calendar()
			Calendar calendar = Calendar.getInstance();
			// The clock and formatter use the JVM default time zone, and the output carries no
			// zone. For example, with DELAY_IN_MINS=15 and a current time of 10:00:00, the time
			// part becomes T10:15:00. A negative value moves the date back.
			calendar.setTime(currentDate);
			// Add delay in minutes startTime
			calendar.add(Calendar.MINUTE, Integer.parseInt(strDelayInMins));
			// Get current date and time after adding specified minutes
			currentDate = calendar.getTime();
			// formatting a date to specified format
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
			return formatter.format(calendar.getTime());

		} else {
			YFSException yfsException = new YFSException();
			yfsException
					.setErrorCode("WMS_CANCEL_PROCESSING_MISSING_CONFIG_EXCEPTION");
			yfsException
					.setErrorDescription("Could not find property DELAY_IN_MINS in the service configuration.");
			throw (yfsException);
		}
	}

	/**
	 * A null configuration becomes an empty one, so getNextAvailableDate raises the
	 * missing-property error.
	 */
	public final void setProperties(Properties properties) throws Exception {
		if (properties == null) {
			this.properties = new Properties();
		} else {
			this.properties = properties;
		}
	}
}
