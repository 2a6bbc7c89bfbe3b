/*
 * Builds the notification document for one shipment container, called by the FEDEX update flow
 * with a Container element carrying a ShipmentContainerKey. generateEmailXML fetches the container
 * through getShipmentContainerList, copies its attributes, Extn and non-audit instructions into a
 * new Containers element, and nests that under the container's Shipment, renamed to Order. Order
 * details and the customer email are then read from the container lines and set on Order, which
 * becomes the root of the returned document. setProperties must run first, because the
 * notification type comes from the service properties.
 */
package com.jalleno.oms.order.shipment.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCConstants;
import com.jalleno.oms.util.XMLUtil;
import com.jalleno.oms.util.XPathUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCFedexUpdatesEmail implements YIFCustomApi {
	private static final YFCLogCategory log = YFCLogCategory.instance(TWCCFedexUpdatesEmail.class);
	boolean isVerboseEnabled = log.isVerboseEnabled();
	boolean isDebugEnabled = log.isDebugEnabled();
	private Properties  properties;
	
	public Document generateEmailXML(YFSEnvironment env, Document inDoc){
		log.verbose("generateEmailXML::Input" + XMLUtil.getXMLString(inDoc));
		YFCElement yfcOutGetShipContList = YFCDocument
				.getDocumentFor(CommonUtil
						.invokeAPI(
								env,
								"/global/template/api/getShipmentContainerList_FedExUpdatesEmail.xml",
								"getShipmentContainerList",
								inDoc)).getDocumentElement();
										
		log.verbose("generateEmailXML::Output of getShipmentContainerList"
				+ XMLUtil.getXMLString(yfcOutGetShipContList.getOwnerDocument().getDocument()));
		// Only the first Container in the list output is used.
		YFCElement contElem = yfcOutGetShipContList.getChildElement("Container");
		YFCElement shipElem = contElem.getChildElement("Shipment");
		
		YFCElement shipListEle = YFCDocument.createDocument("ShipmentList").getDocumentElement();
		YFCElement containers = YFCDocument.createDocument("Containers").getDocumentElement();
		YFCElement container = containers.createChild("Container");
		container.setAttributes(contElem.getAttributes());
		container.createChild("Extn").setAttributes(contElem.getChildElement("Extn").getAttributes());
		// Copy all instructions other than the FEDEX status audit entries
		NodeList fedexDeInst = XPathUtil.getNodeList(contElem.getDOMNode(), "/Containers/Container/Instructions/Instruction[@InstructionType !='FEDEX-STS']"); 
		int instLen = fedexDeInst.getLength();
		if (instLen > 0){
			log.verbose("generateEmailXML::Instructions for FEDEX-DE Type exist.");
			YFCElement instructions = container.createChild("Instructions");
			for (int i = 0; i < instLen; i++) {
				XMLUtil.copyAttributes((Element)instructions.createChild("Instruction").getDOMNode(), (Element)fedexDeInst.item(i));
			}
		}
		// The shipment is copied under ShipmentList so that it has a parent and can be renamed to
		// Order.
		shipListEle.importNode(shipElem); 
		shipListEle.renameChildElement(shipListEle.getChildElement("Shipment"), "Order");
		YFCElement orderEmail = shipListEle.getChildElement("Order");
		orderEmail.importNode(containers);
		// This ShipmentKey picks the ContainerDetail whose order fields feed the email; with
		// several matching lines, the XPath string takes the first.
		String shipmentKey = orderEmail.getAttribute("ShipmentKey");
		String orderNo = XPathUtil.getString(contElem.getDOMNode(), "/Containers/Container/ContainerDetails" +
				"/ContainerDetail[@ShipmentKey='"+shipmentKey+"']/ShipmentLine/Order/@OrderNo");		
		String orderHeaderKey = XPathUtil.getString(contElem.getDOMNode(), "/Containers/Container/ContainerDetails" +
				"/ContainerDetail[@ShipmentKey='"+shipmentKey+"']/ShipmentLine/Order/@OrderHeaderKey");	
		String customerEmailID = XPathUtil.getString(contElem.getDOMNode(), "/Containers/Container/ContainerDetails" +
				"/ContainerDetail[@ShipmentKey='"+shipmentKey+"']/ShipmentLine/Order/@CustomerEMailID");	
		orderEmail.setAttribute("OrderNo", orderNo);
		orderEmail.setAttribute("OrderHeaderKey", orderHeaderKey);
		orderEmail.setAttribute("CustomerEMailID", customerEmailID);
		YFCDocument returnDoc = YFCDocument.createDocument();
		// A deep import into a fresh document makes Order the returned root.
		YFCElement child = returnDoc.importNode(shipListEle.getChildElement("Order"),
				true);
		// Without the property, getProperty returns null.
		child.setAttribute(TWCCConstants.NOTIFICATION_TYPE, properties.getProperty(TWCCConstants.NOTIFICATION_TYPE));
		returnDoc.appendChild(child);
		log.verbose("generateEmailXML::XML Posted to email Q" + XMLUtil.getXMLString(returnDoc.getDocument()));
		return returnDoc.getDocument();
	}	
	
	/**
	 * A null argument is replaced by an empty Properties, so later lookups return null rather than
	 * failing on a null field.
	 */
	public final void setProperties(Properties properties) throws Exception {
		if (properties == null) {
			this.properties = new Properties();
		} else {
			this.properties = properties;
		}
	}

}
