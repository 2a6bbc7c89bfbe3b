/*
 * Polls stored cancel messages and replays each one through the changeRelease API. getJobs calls
 * the TWCCGetCancelMsg service for messages whose AvailableDate is earlier than now and whose
 * IsProcessed value matches the criteria flag, and turns each child of the result into its own
 * document. The agent framework then passes each of those documents to executeJob. executeJob
 * parses the message's MsgXml attribute, invokes changeRelease with it, and then marks the record
 * processed through TWCCUpdateCancelMsg using its ChangeReleaseKey.
 */
package com.jalleno.oms.order.shipment.api;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Custom Agent Class - To look for pending Cancel Messages and retrigger the Order
 * change Release API
 */
public class TWCCInvokeChangeReleaseAgent extends YCPBaseAgent {

	private static YFCLogCategory log = YFCLogCategory.instance(TWCCInvokeChangeReleaseAgent.class);
	/**
	 * Overwritten on each getJobs call with the criteria's IS_PROCESSED_FLAG; a missing attribute
	 * yields an empty string, not null.
	 */
	String isProcessed = "N";

	public final List<Document> getJobs(YFSEnvironment env, Document docCriteria) throws Exception{

		log.beginTimer("TWCCInvokeChangeReleaseAgent :: getJobs :: Start");

		if (log.isDebugEnabled()) {
			log.debug("Criteria Document :"+XMLUtil.getXMLString(docCriteria));
		}

		isProcessed		=	docCriteria.getDocumentElement().getAttribute("IS_PROCESSED_FLAG");
		Document docChangeReleaseInp = XMLUtil.createDocument("WMSCancelMsg");
		Element eleIntegErrorListInp = docChangeReleaseInp.getDocumentElement();
		// "LT" with the current timestamp selects only messages whose AvailableDate is already
		// past, so messages dated in the future are left for a later run.
		eleIntegErrorListInp.setAttribute("AvailableDateQryType", "LT");
		eleIntegErrorListInp.setAttribute("AvailableDate", getCurrentDate());
		eleIntegErrorListInp.setAttribute("IsProcessed", isProcessed);
		Document docChangeReleaseOp = CommonUtil.invokeService(env, "TWCCGetCancelMsg", docChangeReleaseInp);

		List<Document> listChangeRelease = new ArrayList<Document>();
		// Each child node of the output root is cast to Element and copied into a standalone
		// document, giving one job per message.
		NodeList nlChangeRelease = docChangeReleaseOp.getDocumentElement().getChildNodes();

		if (nlChangeRelease.getLength() > 0) {

			for (int i = 0; i < nlChangeRelease.getLength(); i++) {

				Element ndChangeRelease = (Element) nlChangeRelease.item(i);
				listChangeRelease.add(XMLUtil.getDocumentForElement(ndChangeRelease));
			}
			return listChangeRelease;
		}
		// Returns null rather than an empty list when the service output has no children.
		return null;
	}

	/**
	 * Method to Return the Current Date with in required Date Format
	 * 
	 * @return String
	 */
	private String getCurrentDate() {

		// Uses local time without zone or milliseconds; hour 14, minute 5, second 9 is written as
		// 14:05:09 after the 'T'.
		String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		formatter.format(new Date());
		return formatter.format(new Date());

	}

	/**
	 * Parses the stored MsgXml, invokes changeRelease with it and marks the
	 * cancel message as processed.
	 */
	public void executeJob(YFSEnvironment env, Document inDoc) throws Exception{
		
		String msgXML = inDoc.getDocumentElement().getAttribute("MsgXml");
		
		// Only values starting with "<" are parsed; anything else, including an empty attribute,
		// is skipped without calling changeRelease, and the record's IsProcessed value is left
		// unchanged.
		if (msgXML!=null && msgXML.startsWith("<")) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Stored messages are plain XML; doctypes and external entities are not resolved
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbFactory.setXIncludeAware(false);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(
				new InputSource(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(msgXML.getBytes())))));
		
		// The record is marked processed only after changeRelease returns; if changeRelease
		// throws, the update below is never reached.
		CommonUtil.invokeAPI(env, "changeRelease", doc);
		
		Document docChangeReleaseInp = XMLUtil.createDocument("CarterChangeRelease");
		Element eleChangeReleaseInp = docChangeReleaseInp.getDocumentElement();
		eleChangeReleaseInp.setAttribute("ChangeReleaseKey", inDoc.getDocumentElement().getAttribute("ChangeReleaseKey"));
		eleChangeReleaseInp.setAttribute("IsProcessed", "Y");
		CommonUtil.invokeService(env, "TWCCUpdateCancelMsg", docChangeReleaseInp);
		}
	}


}
