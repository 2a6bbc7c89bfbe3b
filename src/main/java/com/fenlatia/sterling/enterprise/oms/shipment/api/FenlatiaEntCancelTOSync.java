/*
 * Builds an EXTNWorkOrderVisiblity update request for a cancelled order and passes it to the
 * FenlatiaCreateWOVisiblityRecord service. The request's OrderNo and EnterpriseCode come from the
 * input root. The method returns the input document as received. The values are escaped before
 * they go into the single-quoted XML string, so the string parses as a single element whatever
 * characters the order number holds.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.api;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.HashMap;

import org.w3c.dom.Document;

public class FenlatiaEntCancelTOSync {

	private YFCLogCategory					log					= YFCLogCategory.instance(FenlatiaEntReceiveWOVisiblity.class);
	String						 documentType;
	String						 orderNo;
	String						 shipNode;
	String						 entCode;
	String						 orderType;
	String						 rpkSeqNo;
	HashMap<String, YFCElement> orderDetailsMap = new HashMap<>();

	YFCDocument orderDoc;
	YFCElement  orderEle;
	YFCDocument newCancelDoc;
	YFCElement  newCancelElm;
	YFCElement  receiveOrderEle;
	YFCElement  inEle;
	YFCElement  inEleExtn;
	YFCElement  inEleLine;
	YFCElement  orderDetailEle;
	YFCDocument rcvOrderDoc;
	YFCElement  rcvOrderEle;

	/**
	 *
	 * This method will create work order visiblity record for the cancelled order.
	 *
	 */
	public Document onCancel(YFSEnvironment env, Document docInXML) throws Exception {

		// Wraps the incoming DOM so its attributes can be read through the YFC API; the same
		// docInXML object is what the method returns.
		newCancelDoc = YFCDocument.getDocumentFor(docInXML);
		newCancelElm = newCancelDoc.getDocumentElement();

		String orderNo = newCancelElm.getAttribute("OrderNo");
		entCode = newCancelElm.getAttribute("EnterpriseCode");

		String woVisibilitIPTemp = null;
		// Escaping matters here, for example an OrderNo of A&1 becomes OrderNo='A&amp;1', so
		// YFCDocument.parse does not fail on the bare ampersand.
		woVisibilitIPTemp = new StringBuilder("<EXTNWorkOrderVisiblity Action='UPDATE' OrderNo='").append(escapeXmlAttribute(orderNo))
				.append("' EnterpriseCode='")
				.append(escapeXmlAttribute(entCode))
				.append("' ProcessedFlag='N' ReasonCode='WO CANCELLED'/>")
				.toString();

		if (woVisibilitIPTemp != null) {
			YFCDocument createWoVisiTemp    = YFCDocument.parse(woVisibilitIPTemp);
			Document	createWoVisiTempDoc = createWoVisiTemp.getDocument();
			CommonUtil.invokeService(env, "FenlatiaCreateWOVisiblityRecord", createWoVisiTempDoc);
			log.endTimer("FenlatiaEntCancelTOSync");

		}

		return docInXML;
	}

	/**
	 * Escapes a value so it can be placed inside a single-quoted XML attribute.
	 */
	private static String escapeXmlAttribute(String value) {
		// A null value comes back as null instead of being escaped.
		if (value == null) {
			return null;
		}
		// Ampersands are replaced first, because replacing them after the other characters would
		// turn the entities just inserted, such as &lt;, into &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

}
