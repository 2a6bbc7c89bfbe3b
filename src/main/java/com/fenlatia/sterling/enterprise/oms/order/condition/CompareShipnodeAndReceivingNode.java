/*
 * Decides whether a shipment's receiving node may receive it. It returns false when ReceivingNode
 * equals ShipNode; otherwise it reads the CAN_RECEIVE_ASN common codes for organization DEFAULT
 * and returns true only if some CommonCodeAttribute Name matches the receiving node, ignoring
 * case. The local API handle is built once in the static block and shared by every call.
 */
package com.fenlatia.sterling.enterprise.oms.order.condition;

import com.yantra.interop.japi.YIFApi;
import com.yantra.interop.japi.YIFClientCreationException;
import com.yantra.interop.japi.YIFClientFactory;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

public class CompareShipnodeAndReceivingNode implements YCPDynamicConditionEx{

	/**
	 * Stays null if the static block's client creation fails; the later getCommonCodeList call
	 * then throws, and the catch in evaluateCondition turns that into a RuntimeException.
	 */
	private static YIFApi api = null;
	static{
		try {
			api = YIFClientFactory.getInstance().getLocalApi();
		} catch (YIFClientCreationException e) {
			e.printStackTrace();
		}
		
	}
	
	public boolean evaluateCondition(YFSEnvironment env, String name, Map mapData, Document doc) {
		try{
		YFCElement ShipmentEle = YFCDocument.getDocumentFor(doc).getDocumentElement();
		String receivingNode = ShipmentEle.getAttribute("ReceivingNode");
		String shipNode = ShipmentEle.getAttribute("ShipNode");
		// A shipment to its own node never qualifies: ShipNode "N1" with ReceivingNode "N1" gives
		// false without any API call.
		if(receivingNode.equals(shipNode)){
			return false;
		}
		else{
			YFCDocument createCommonCodeDoc = YFCDocument.createDocument("CommonCode");
			YFCElement createCommonCodeEle = createCommonCodeDoc.getDocumentElement();
			createCommonCodeEle.setAttribute("CodeType","CAN_RECEIVE_ASN");
			createCommonCodeEle.setAttribute("OrganizationCode","DEFAULT");
			//template for getCommonCodeList
			String sdgetCommonCodeListTemp = "<CommonCodeList><CommonCode CommonCodeKey=''  CodeShortDescription=''>"
										     +"<CommonCodeAttributeList><CommonCodeAttribute CommonCodeAttributeKey='' Name='"
										     +"' Value='' />"
										     +"</CommonCodeAttributeList></CommonCode></CommonCodeList>";
			YFCDocument dgetCommonCodeListTemp =YFCDocument.parse(sdgetCommonCodeListTemp);
			// The template must be set before the call, so the output carries only the keys, the
			// description and the attribute Name/Value the loop reads.
			env.setApiTemplate("getCommonCodeList", dgetCommonCodeListTemp.getDocument());
			Document dgetcommoncodelistOutput = api.getCommonCodeList(env, createCommonCodeDoc.getDocument());
			YFCDocument yfcgetCommonCodeOutput = YFCDocument.getDocumentFor(dgetcommoncodelistOutput);
			YFCElement commoncodeOutputEle = yfcgetCommonCodeOutput.getDocumentElement();
			// Collects CommonCodeAttribute elements from every returned CommonCode, so a match
			// under any code entry counts.
			YFCNodeList<YFCElement> commoncodeattributelist = commoncodeOutputEle.getElementsByTagName("CommonCodeAttribute");
			for(Iterator iterator = commoncodeattributelist.iterator();iterator.hasNext();){
				YFCElement commonAttributelist = (YFCElement)iterator.next();
				String ReceivingNodeList = commonAttributelist.getAttribute("Name");
				// The comparison ignores case: receiving node "dc01" matches Name "DC01", and the
				// method returns true at the first match.
				if(!(ReceivingNodeList.equalsIgnoreCase(receivingNode))){
					continue;
				}
				else
				return true;
			}
		}
		}
		catch(Exception ex){
			// Any failure, including a parse or API error, surfaces to the caller as a
			// RuntimeException with this fixed message instead of a false result.
			throw new RuntimeException("TestDynamicCondition failed due to ...");
		}
		// Reached when no attribute name matches, including when the common code list is empty.
		return false;
	}

	public void setProperties(Map arg0) {
	}

}
