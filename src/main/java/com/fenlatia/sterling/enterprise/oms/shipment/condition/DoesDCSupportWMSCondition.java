package com.fenlatia.sterling.enterprise.oms.shipment.condition;

import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * This class will return true/false based on certain conditions. The condition is true if
 * the Receiving Node and Ship Node are not blank, the Receiving Node is not the same as the Ship Node,
 * and the Receiving Node is not listed in the CANNOT_RECEIVE_ASN common code.
 */
public class DoesDCSupportWMSCondition implements YCPDynamicConditionEx {

	private static YFCLogCategory log = YFCLogCategory.instance(DoesDCSupportWMSCondition.class);

	/**
		  * This is a dynamic condition to evaluate a custom condition.
		  * This method is invoked to check on whether the ReceivingNode can receive ASN. 
		  * @param				env
		  * @param				conditionName 		Name of the condition to be evaluated.
		  * @param				conditionParams		Key Value pairs set up in custom conditions for this rule.
		  * @param				inxml				inxml for evaluating the condition
		  * @return
		  */	
	public boolean evaluateCondition(YFSEnvironment env, String conditionName, Map conditionParams,
			Document inxml) {

		log.debug("Entered SendTransferASNCondition.evaluateCondition");
		YFCElement shipmentEle = YFCDocument.getDocumentFor(inxml).getDocumentElement();
		
		log.debug("ShipmentEle: "+XMLUtil.serialize(inxml));
		
		// Either attribute may come back null or blank, and both cases are handled below.
		String receivingNode = shipmentEle.getAttribute("ReceivingNode");
		String shipNode = shipmentEle.getAttribute("ShipNode");

		log.debug("ReceivingNode: "+receivingNode);
		log.debug("ShipNode: "+shipNode);
		
		//Step1 : if the ReceivingNode or ShipNode is blank, or both are the same node, then ASN is 
		//not to be sent we will return false
		if(receivingNode == null || receivingNode.equals(shipNode) || receivingNode.trim().equals("") || shipNode == null || shipNode.trim().equals("")) {
			// Reached when either node is null or blank after trimming. Also reached when both
			// nodes are equal, compared case-sensitively.
			log.debug("Returning False as no need to publish message");
			return false;
		}
		
		//Step2 : Get the node from the CC to see if it matches the ReceivingNode. If it matches then return false 
		//as the node cannot receive ASN
		String nodeInCC = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, receivingNode, shipmentEle.getAttribute("EnterpriseCode"),
				"CANNOT_RECEIVE_ASN");
		
		// CANNOT_RECEIVE_ASN is looked up with the receiving node as the code value. Only a result
		// equal to that node, ignoring case, blocks the ASN. A null or different result falls
		// through to true.
		if(nodeInCC != null && nodeInCC.equalsIgnoreCase(receivingNode)) {
			log.debug("NODE FOUND IN CC!!!!!!");
			return false;
		}
		log.debug("NODE NOT FOUND IN CC!!!!!!");
		
		return true;

	}

	/**
	 * The condition takes no configured properties, and the map is ignored.
	 */
	public void setProperties(Map arg0) {

	}

}
