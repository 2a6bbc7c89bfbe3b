/*
 * Runs as a scheduled agent that replays stored cancel messages against releases. getJobs asks the
 * TWCCGetCancelMsg service for unprocessed records whose AvailableDate is earlier than now, and
 * turns each returned child element into one job document. executeJob parses that job's MsgXml
 * attribute and sends it to changeRelease. It then clears an open TWCC_WMS_CANCEL_HOLD on the same
 * order through changeOrder, and finally flags the record IsProcessed=Y through
 * TWCCUpdateCancelMsg. The hold check uses getOrderList, and the only state shared across calls is
 * the pair of log-level flags read once per instance.
 */
package com.jalleno.oms.order.shipment.api;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TWCCWMSCancelMsgAgent extends YCPBaseAgent {
	private static final YFCLogCategory log = YFCLogCategory
			.instance(TWCCWMSCancelMsgAgent.class);
	/**
	 * Both flags are read once when the agent instance is created, so a log level changed later
	 * has no effect on this instance.
	 */
	boolean isVerboseEnabled = log.isVerboseEnabled();
	boolean isDebugEnabled = log.isDebugEnabled();

	@Override
	public final List<Document> getJobs(YFSEnvironment env, Document docCriteria)
			throws Exception {
		List<Document> listChangeRelease = null;
		log.beginTimer("TWCCWMSCancelMsgAgent :: getJobs :: Start");

		if (isVerboseEnabled)
			log.verbose(" Inside GetJobs of TWCCWMSCancelMsgAgent:");

		// The query pairs LT with the current time on AvailableDate, so a record becomes eligible
		// only after its AvailableDate has passed, and IsProcessed=N skips records that executeJob
		// has already marked.
		Document docChangeReleaseInp = XMLUtil
				.createDocument("WMSCancelMsg");
		Element eleIntegErrorListInp = docChangeReleaseInp
				.getDocumentElement();
		eleIntegErrorListInp.setAttribute("AvailableDateQryType",
				"LT");
		eleIntegErrorListInp.setAttribute("AvailableDate",
				getCurrentDate());
		eleIntegErrorListInp.setAttribute("IsProcessed", "N");

		if (isVerboseEnabled)
			log.verbose("Input to TWCCGetCancelMsg   "
					+ XMLUtil.getXMLString(docChangeReleaseInp));

		Document docChangeReleaseOp = CommonUtil.invokeService(env,
				"TWCCGetCancelMsg", docChangeReleaseInp);

		NodeList nlChangeRelease = docChangeReleaseOp.getDocumentElement()
				.getChildNodes();
		int nodListSize = nlChangeRelease.getLength();

		if (isDebugEnabled)
			log.debug(" Size of NodeList:" + nodListSize);

		// Each child of the output root is copied into its own document so that executeJob
		// receives one cancel message record per call; with no children the method returns null
		// rather than an empty list.
		if (nodListSize > 0) {
			listChangeRelease = new ArrayList<Document>();
			for (int i = 0; i < nodListSize; i++) {
				Element ndChangeRelease = (Element) nlChangeRelease.item(i);
				listChangeRelease.add(XMLUtil
						.getDocumentForElement(ndChangeRelease));
			}
			log.endTimer("TWCCWMSCancelMsgAgent :: getJobs :: End");

			if (isVerboseEnabled)
				log.verbose(" Returning from GetJobs of TWCCWMSCancelMsgAgent:");

			return listChangeRelease;
		} else {
			return null;
		}
	}

	private String getCurrentDate() {
		// No zone or offset is written, so the value is local wall-clock time in the JVM default
		// time zone.
		String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";

		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		String currentDate = formatter.format(new Date());

		if (isDebugEnabled)
			log.debug("Current Date ::" + currentDate);

		return currentDate;
	}

	@Override
	public void executeJob(YFSEnvironment env, Document inDoc)
			throws ParserConfigurationException, SAXException, IOException {

		log.endTimer("TWCCWMSCancelMsgAgent :: executetJobs :: Start");

		if (isVerboseEnabled)
			log.verbose("Inside executeJob of TWCCWMSCancelMsgAgent. In XML = "
					+ XMLUtil.getXMLString(inDoc));

		// A missing attribute comes back from DOM as an empty string, which fails the startsWith
		// check; in that case nothing is called and the record is not flagged processed, so later
		// getJobs runs return it again.
		String msgXML = inDoc.getDocumentElement().getAttribute("MsgXml");
		if (msgXML != null && msgXML.startsWith("<")) {

			if (isVerboseEnabled)
				log.debug("Input cancel message to process " + msgXML);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// Stored messages must not pull in external entities
			dbFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(new BufferedReader(
					new InputStreamReader(new ByteArrayInputStream(msgXML
							.getBytes())))));

			if (isVerboseEnabled)
				log.verbose("Invoking changeRelease API with input = " + doc);

			// The flag is placed on the environment before changeRelease so that code running in
			// the same transaction during that call can read it.
			env.setTxnObject("WMSCancel", "Yes");
			CommonUtil.invokeAPI(env, "changeRelease", doc);

			// Resolve hold
			resolveWMSCancelHold(env, doc);

			// The stored record is updated only after changeRelease and the hold resolution have
			// returned, keyed by the WMSCancelMsgKey of the job document, so an exception from
			// either call leaves IsProcessed at N.
			Document docChangeReleaseInp = XMLUtil
					.createDocument("WMSCancelMsg");
			Element eleChangeReleaseInp = docChangeReleaseInp
					.getDocumentElement();
			eleChangeReleaseInp.setAttribute("WMSCancelMsgKey", inDoc
					.getDocumentElement().getAttribute("WMSCancelMsgKey"));
			eleChangeReleaseInp.setAttribute("IsProcessed", "Y");

			if (isVerboseEnabled)
				log.verbose("Invoking TWCCUpdateCancelMsg service with input = "
						+ XMLUtil.getXMLString(docChangeReleaseInp));
			CommonUtil.invokeService(env, "TWCCUpdateCancelMsg",
					docChangeReleaseInp);

			log.endTimer("TWCCWMSCancelMsgAgent :: executetJobs :: End");

			if (isVerboseEnabled)
				log.verbose("Returning from executeJob method...");
		}
	}

	/**
	 * This method resolves WMS Cancel Hold
	 */
	private void resolveWMSCancelHold(YFSEnvironment env, Document doc) {
		// The OrderHeaderKey comes from the root of the parsed cancel message, the same document
		// sent to changeRelease; without it no hold lookup or change is made.
		if (!YFCObject.isNull(doc)) {
			log.verbose("resolveWMSCancelHold::Checking if WMS Cancel Hold exists");
			String orderHeaderKey = doc.getDocumentElement().getAttribute(
					"OrderHeaderKey");
			log.verbose("resolveWMSCancelHold:: OrderHeaderKey="
					+ orderHeaderKey);
			if (!YFCObject.isVoid(orderHeaderKey)) {
				boolean resolveWMSCancelHold = WMSCancelHoldExists(env,
						orderHeaderKey);
				if (resolveWMSCancelHold) {
					log.verbose("resolveWMSCancelHold:: Hold exists");
					StringBuffer strChangeOrderInput = new StringBuffer();
					// The change passes Override='Y' and moves TWCC_WMS_CANCEL_HOLD to status
					// 1300; it runs only when WMSCancelHoldExists found that hold in status 1100.
					strChangeOrderInput.append("<Order OrderHeaderKey='")
							.append(orderHeaderKey)
							.append("' Override='Y'><OrderHoldTypes>");
					strChangeOrderInput
							.append("<OrderHoldType HoldType='TWCC_WMS_CANCEL_HOLD' "
									+ "Status='1300' ReasonText='Auto Resolution for partial short ship orders'/>");
					strChangeOrderInput.append("</OrderHoldTypes> </Order>");
					log.verbose("resolveWMSCancelHold:: Input for changeOrder "
							+ XMLUtil.getDocument(strChangeOrderInput
									.toString()));
					CommonUtil.invokeAPI(env, "changeOrder",
							XMLUtil.getDocument(strChangeOrderInput.toString()));
					log.verbose("resolveWMSCancelHold:: WMS Hold resolved");
				}
			}
		}
	}

	/**
	 * this method checks whether WMS Cancel Hold exists on order
	 */
	private boolean WMSCancelHoldExists(YFSEnvironment env,
			String orderHeaderKey) {
		Document inGetOrderList = XMLUtil.getDocument("<Order/>");
		inGetOrderList.getDocumentElement().setAttribute("OrderHeaderKey",
				orderHeaderKey);
		// The output template limits getOrderList to each order's key and its hold types with
		// HoldType and Status, which is all the scan below reads.
		String outputTemplate = "<OrderList TotalNumberOfRecords=''><Order OrderHeaderKey=''><OrderHoldTypes>"
				+ "<OrderHoldType HoldType='' Status=''/></OrderHoldTypes></Order></OrderList>";
		Document outGetOrderList = CommonUtil.invokeAPI(env,
				XMLUtil.getDocument(outputTemplate), "getOrderList",
				inGetOrderList);

		log.verbose("WMSCancelHoldExists::Output of getOrderList"
				+ XMLUtil.getXMLString(outGetOrderList));

		// getElementsByTagName gathers OrderHoldType elements from every returned order; the first
		// one with HoldType TWCC_WMS_CANCEL_HOLD and Status 1100 returns true, so a hold of that
		// type in any other status, such as 1300, gives false.
		NodeList nlOrdHoldList = outGetOrderList
				.getElementsByTagName("OrderHoldType");

		int length = nlOrdHoldList.getLength();
		for (int count = 0; count < length; count++) {
			Element orderHoldNode = (Element) nlOrdHoldList.item(count);
			String holdType = orderHoldNode.getAttribute("HoldType");
			String status = orderHoldNode.getAttribute("Status");
			if (!YFCObject.isNull(holdType)
					&& "TWCC_WMS_CANCEL_HOLD".equals(holdType)) {
				if (!YFCObject.isNull(status) && "1100".equals(status)) {
					log.verbose("WMSCancelHoldExists:: WMS CANCEL Hold exists");
					return true;
				}
			}
		}
		log.verbose("WMSCancelHoldExists:: WMS Cancel Hold does not exist");
		return false;
	}
}
