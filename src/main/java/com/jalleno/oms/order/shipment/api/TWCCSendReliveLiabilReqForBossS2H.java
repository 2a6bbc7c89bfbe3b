/*
 * Builds a relieve-liability Order message from a shipment, drops it through the
 * TWCCDropBOSSShip2HomeReq service, and returns the input shipment unchanged. The message carries
 * document type 0001 and the shipment's enterprise code, or a fixed default when that attribute is
 * absent. It also carries ExtnESStoreId and ExtnESOrderID from the shipment line's Order/Extn,
 * plus the order Status as CurrentOrderStatus when present. Nothing is sent unless both Extn
 * attributes exist.
 */
package com.jalleno.oms.order.shipment.api;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;

/**
 * TWCCSendReliveLiabilReqForBossS2H custom class to form and
 * send Relive Liability Messages to BOSS
 */
public class TWCCSendReliveLiabilReqForBossS2H implements YIFCustomApi {
	/**
	 * Configured properties are ignored; the body is empty.
	 */
	@Override
	public void setProperties(Properties arg0) throws Exception {}

	private static final YFCLogCategory LOG = YFCLogCategory
			.instance(TWCCSendReliveLiabilReqForBossS2H.class);
	
	public Document buildReliveLiabilReqForBossS2H(YFSEnvironment env, Document inDoc) {
		
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement shipEl = yfcInDoc.getDocumentElement();
		String strEntetrprise = "FENLATIA.COM";
		if(shipEl.hasAttribute("EnterpriseCode")){
			strEntetrprise = shipEl
				.getAttribute("EnterpriseCode");
		}
		
		YFCDocument rlOutDoc = YFCDocument.createDocument("Order");
		YFCElement outOrdEl = rlOutDoc.getDocumentElement();
		outOrdEl.setAttribute("DocumentType", "0001");
		outOrdEl.setAttribute("EnterpriseCode", strEntetrprise);
	
		
		// <Shipment>/<ShipmentLines>/<ShipmentLine>/<Order>/<Extn> attributes needs to be sent.
		
		YFCElement extnEl = null;
		YFCElement ordEl = null;
		// An XPath failure is only logged; both elements then stay null, so no message is sent and
		// the input is still returned.
		try {
			extnEl = YXPath.getYFCElement("/Shipment/ShipmentLines/ShipmentLine/Order/Extn", shipEl);
			ordEl = YXPath.getYFCElement("/Shipment/ShipmentLines/ShipmentLine/Order", shipEl);
		} catch (Exception e) {
			LOG.info("buildReliveLiabilReqForBossS2H ::Exception during XPath Parsing /Shipment/ShipmentLines/ShipmentLine/Order/Extn ");
		}
		
		if(extnEl !=null &&
				extnEl.hasAttribute("ExtnESStoreId")
				&& extnEl.hasAttribute("ExtnESOrderID")){
			outOrdEl.setAttribute("ExtnESStoreId", extnEl.getAttribute("ExtnESStoreId"));
			outOrdEl.setAttribute("ExtnESOrderID", extnEl.getAttribute("ExtnESOrderID"));
			
			// CurrentOrderStatus is optional; the message is sent without it when the Order
			// element or its Status attribute is missing.
			if(ordEl!=null && ordEl.hasAttribute("Status")){
				outOrdEl.setAttribute("CurrentOrderStatus", ordEl.getAttribute("Status"));
			}
		
			LOG.info("buildReliveLiabilReqForBossS2H : Relive Liability Message :: "+rlOutDoc.toString());
			
			// Drop ReliveLiabilReq for BOSS system
			CommonUtil.invokeService(env, "TWCCDropBOSSShip2HomeReq", rlOutDoc.getDocument());
			
		}
		return inDoc;
	}
}
