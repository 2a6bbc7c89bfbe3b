/*
 * Rolls an order's line dates up into header ReqShipDate and ReqCancelDate values and saves them
 * through changeOrder. The arrive-by date is not part of this roll-up. The earliest line ship date
 * and the latest line cancel date are collected in one pass over OrderLine elements. The header's
 * own value is written only when no line supplies that date. A transaction-scoped flag makes only
 * the first call in a transaction do the work, and the input is returned unchanged.
 */
package com.fenlatia.sterling.enterprise.oms.can.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PrepareDemandOrderDateChangeInputMex extends FenlatiaBaseCustomAPI {

	private static final YFCLogCategory log = YFCLogCategory.instance(PrepareDemandOrderDateChangeInputMex.class);

	public static void main(String[] args) {
	}

	public Document prepareDemandOrderDateChangeInput(YFSEnvironment env, Document docInXML) throws Exception {
		
		// Once set, the flag stays for the whole transaction, so any later call on the same
		// environment skips the roll-up and returns the input as given.
		Object obj = env.getTxnObject("CHANGE_ORDER_PREPARE_DATES");
		if (obj != null) { // already nested invocation
			log.debug("Nested invocation of prepareDemandOrderDateChangeInput. Returning Input without processing.");
			return docInXML;
		} else { // direct invocation
			env.setTxnObject("CHANGE_ORDER_PREPARE_DATES", "Y");
		}
		
		if (!YFCCommon.isVoid(docInXML)) {
			log.debug(new StringBuilder("prepareDemandOrderDateChangeInput input XML::").append(XMLUtil.getXMLString(docInXML)).toString());
			YFCDocument indoc = YFCDocument.getDocumentFor(docInXML);
			YFCElement eleInXML = indoc.getDocumentElement();
			YFCNodeList<YFCElement> inOrderLineList = eleInXML.getElementsByTagName("OrderLine");
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd"); 
			Date orderHedReqCancel = null;
			String ohReqCancelDateStr = eleInXML.getAttribute("ReqCancelDate");
			log.debug(new StringBuilder("Got ohReqCancelDateStr: ").append(ohReqCancelDateStr).toString());
			if (ohReqCancelDateStr != null && ohReqCancelDateStr.trim().length() > 0)
				orderHedReqCancel = sdf.parse(ohReqCancelDateStr);
			
			Date orderHedReqShip = null;
			String ohReqShipDateStr = eleInXML.getAttribute("ReqShipDate");
			log.debug(new StringBuilder("Got ohReqShipDateStr: ").append(ohReqShipDateStr).toString());
			if (ohReqShipDateStr != null && ohReqShipDateStr.trim().length() > 0)
				orderHedReqShip = sdf.parse(ohReqShipDateStr);
			
			YFCElement eleOutOrderExtn = eleInXML.getChildElement("Extn");
			
		
			Date lowestShipDate = null;
			Date highestReqCancelDate = null;
			// Lines with empty dates do not affect the result. For example, cancel dates of the
			// 1st, none and the 15th give a highest cancel date of the 15th.
			for(YFCElement eleInOrderLine : inOrderLineList)
			{
				YFCElement eleOrderLineExtn = eleInOrderLine.getChildElement("Extn");
				
				Date olReqShipDate = null;
				String olReqShipDateStr = eleInOrderLine.getAttribute("ReqShipDate");
				log.debug(new StringBuilder("Got olReqShipDateStr: ").append(olReqShipDateStr).toString());
				if (olReqShipDateStr != null && olReqShipDateStr.trim().length() > 0)
					olReqShipDate = sdf.parse(olReqShipDateStr);
				
				if(lowestShipDate == null){
					lowestShipDate = olReqShipDate;
					
					log.debug(new StringBuilder("-----------------Inside Null Condition lowestShipDate------").append(lowestShipDate).toString());
				}
				else{
					if(!YFCCommon.isVoid(olReqShipDate)&&lowestShipDate.after(olReqShipDate)){
						lowestShipDate = olReqShipDate;
						log.debug(new StringBuilder("-----------------Inside lower Condition lowestShipDate------").append(lowestShipDate).toString());
					}
				}
				
				Date olReqCancelDate = null;
				String olReqCancelDateStr = eleInOrderLine.getAttribute("ReqCancelDate");
				log.debug(new StringBuilder("Got olReqCancelDateStr: ").append(olReqCancelDateStr).toString());
				if (olReqCancelDateStr != null && olReqCancelDateStr.trim().length() > 0)
					olReqCancelDate = sdf.parse(olReqCancelDateStr);
				if(highestReqCancelDate == null){
					highestReqCancelDate = olReqCancelDate;
					log.debug(new StringBuilder("-----------------Inside Null Condition highestReqCancelDate------").append(highestReqCancelDate).toString());
				}
				else{
					if(!YFCCommon.isVoid(olReqCancelDateStr)&& highestReqCancelDate.before(olReqCancelDate)){
						highestReqCancelDate = olReqCancelDate;
						log.debug(new StringBuilder("-----------------Inside highest  Condition highestReqCancelDate------").append(highestReqCancelDate).toString());
					}
				}
					

			} 			
			// The template has no Extn child, so the arrive-by date is never sent. Both date
			// attributes start empty and stay empty when neither the lines nor the header supply a
			// value.
			StringBuffer strCreateOutPutXml = new StringBuffer();
			strCreateOutPutXml.append(new StringBuilder("<Order OrderHeaderKey='").append(eleInXML.getAttribute("OrderHeaderKey")).append("' ReqCancelDate='' ReqShipDate='' >").toString());
			strCreateOutPutXml.append("</Order>");
			
			Document docChangeOrderXml = XmlUtils.createFromString(strCreateOutPutXml.toString());
			
			
			
			Element eleOpXML = docChangeOrderXml.getDocumentElement();
			Element eleOutOrderOPExtn = XMLUtil.getChildElement(eleOpXML, "Extn");
			
			
			// The header fallback is applied here, while the values are written, rather than
			// before. A line-derived date always wins over the header value.
			if(!YFCCommon.isVoid(lowestShipDate))
				eleOpXML.setAttribute("ReqShipDate", sdf.format(lowestShipDate));
			else if(orderHedReqShip != null)
				eleOpXML.setAttribute("ReqShipDate", sdf.format(orderHedReqShip));
			if(!YFCCommon.isVoid(highestReqCancelDate))
				eleOpXML.setAttribute("ReqCancelDate", sdf.format(highestReqCancelDate));
			else if(orderHedReqCancel != null)
				eleOpXML.setAttribute("ReqCancelDate", sdf.format(orderHedReqCancel));
			
			log.debug(new StringBuilder("getOrderDetails input XML::").append(lowestShipDate).append("  Cancel Date-- ").append(highestReqCancelDate).toString());
			log.debug(new StringBuilder("changeOrder input XML::").append(XMLUtil.getXMLString(docChangeOrderXml)).toString());
			
			// The changeOrder response is discarded, and the method returns the original input
			// document.
			CommonUtil.invokeAPI(env, "changeOrder", docChangeOrderXml);
			
			return docInXML;
		} 
		 throw new YFSException("Input XML is invalid","EXTNCARE001000", "Input XML is invalid");
	}

}
