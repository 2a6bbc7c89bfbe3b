/*
 * Forces each order in the input to be recalculated by posting, for each one, a MODIFY change
 * order with a small discount header charge to the TWCCDropMsgForChangeOrder service. One template
 * document from formXML is reused, and only its OrderHeaderKey is rewritten for each order.
 */
package com.jalleno.oms.ordermod.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Drops a change order message for each order so that the order gets recalculated.
 */
public class TWCCReCalculateTax {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCReCalculateTax.class);
	/**
	 * Read once when the object is created, so later changes to the log level do not affect this
	 * instance.
	 */
	private boolean isDebugEnabled = LOGGER.isDebugEnabled(); 

	/**
	 * Invokes TWCCDropMsgForChangeOrder for every Order in the input.
	 * 
	 * @param env
	 * @param inXML 			- Order
	 * 
	 * @throws YFSUserExitException
	 * 
	 */
	public void reCalculate(YFSEnvironment env, Document inXML) throws YFSUserExitException{
		LOGGER.debug("TWCCReCalculateTax : reCalculate ::Inside reCalculate");
		NodeList orders = inXML.getDocumentElement().getElementsByTagName("Order");
		Document changeOrder = null;
		// The same document is sent for every order, so each iteration must overwrite
		// OrderHeaderKey before the call.
		changeOrder = formXML();
		Element orderE = changeOrder.getDocumentElement();
		try{
			for(int i = 0 ; i < orders.getLength() ; i++){
				Element order = (Element) orders.item(i);
				orderE.setAttribute("OrderHeaderKey", order.getAttribute("OrderHeaderKey"));
				
				if(isDebugEnabled){
					LOGGER.debug("TWCCReCalculateTax : reCalculate ::  " +XMLUtil.getXMLString(changeOrder));
				}
				
				CommonUtil.invokeService(env, "TWCCDropMsgForChangeOrder",changeOrder);
				
				if(isDebugEnabled){
					LOGGER.debug("TWCCReCalculateTax : reCalculate :: Message Droped For OHK : --> "+ order.getAttribute("OrderHeaderKey"));
				}
				
			}
		}catch(Exception e){
			LOGGER.error("Error:", e);
			throw new YFSUserExitException(e.getMessage());
		}
	}

	/**
	 * This method forms the XML to be passed to TWCCDropMsgForChangeOrder service. 
	 */
	private Document formXML(){
		
		Document changeOrder = null;
		changeOrder =XMLUtil.createDocument("Order");
		Element orderE = changeOrder.getDocumentElement();
		orderE.setAttribute("Action", "MODIFY");
		// The literal text null is a placeholder that reCalculate replaces before each send.
		orderE.setAttribute("OrderHeaderKey", "null");
		
		Element headerCharges = XMLUtil.createChild(orderE, "HeaderCharges");
		headerCharges.setAttribute("Reset", "N");
		Element headerCharge = XMLUtil.createChild(headerCharges, "HeaderCharge");
		headerCharge.setAttribute("ChargeAmount", "0.01");
		headerCharge.setAttribute("ChargeCategory", "DISCOUNT");
		headerCharge.setAttribute("ChargeName", "ORDER_PROMO#");
		headerCharge.setAttribute("Reference", "");
		return changeOrder;
	}

	
}
