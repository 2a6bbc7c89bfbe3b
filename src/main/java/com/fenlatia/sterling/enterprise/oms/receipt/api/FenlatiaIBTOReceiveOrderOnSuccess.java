package com.fenlatia.sterling.enterprise.oms.receipt.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FenlatiaIBTOReceiveOrderOnSuccess extends FenlatiaBaseCustomAPI{

	/**
	 * Adds the Jesta reason code and the order type of the received order to the receipt message.
	 */

	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaIBTOReceiveOrderOnSuccess.class);

	/**
	 * This method is the entry point of the service.
	 * 
	 * @param env
	 *            YFSEnvironment
	 * @param inXML
	 *            Document
	 * @return Document
	 * @throws Exception
	 *             on failure
	 */

	public Document receiveTOOnSuccess(YFSEnvironment env, Document inXML) throws Exception {

		log.beginTimer("receiveTOOnSuccess");
		debug(log, "Started receiveTOOnSuccess");
		String sOrderNo = "";
		String sEnterpriseCode = "";
		String sDocumentType = "";
		String sOrderType = "";
		String shipNode ="";
		YFCElement eleInXML = null;
		// This is set by FenlatiaIBReturnReceiptMessageHandler. It is null when that handler did
		// not run in this transaction.
		YFCDocument yfcOriginalReceiptXML = (YFCDocument) env.getTxnObject("OriginalReceiptMessage");
		// console calls, or calls without a stored receipt, work on the input document
		if((env.getProgId()!= null && env.getProgId().equalsIgnoreCase("CONSOLE")) || yfcOriginalReceiptXML == null)
		 eleInXML = YFCDocument.getDocumentFor(inXML).getDocumentElement();
		else
		 eleInXML = yfcOriginalReceiptXML.getDocumentElement();
		
		 // The receipt is assumed to carry a Shipment element. The ship node decides between the
		 // transfer and shipment reason codes.
		 shipNode=eleInXML.getChildElement("Shipment").getAttribute("ShipNode");
		
		sDocumentType = eleInXML.getAttribute("DocumentType");
		// Only the first ReceiptLine's OrderNo is used to look up the order.
		YFCElement eleReceiptLine = (YFCElement) ((eleInXML.getElementsByTagName("ReceiptLine")).item(0));
		sOrderNo = eleReceiptLine.getAttribute("OrderNo");
		sEnterpriseCode = eleInXML.getAttribute("EnterpriseCode");
		// The template limits the output to the fields below, including the Extn/ExtnWorkOrderType
		// that the reason code depends on.
		Document docTODetails = CommonUtil.invokeAPI(env, getTODetailsTemplate(), "getOrderDetails",
				getTODetailsInput(sOrderNo,sEnterpriseCode,sDocumentType));
		
		YFCElement orderDetailsElem = YFCDocument.getDocumentFor(docTODetails).getDocumentElement();
		
		sOrderType = orderDetailsElem.getAttribute("OrderType");
		
		// Jesta reason code depends on the work order type and on whether the receipt has a ship node
		String sWorkOrderType = orderDetailsElem.getChildElement("Extn").getAttribute("ExtnWorkOrderType");

		String sCommonCode = "TRANSFER_RECEIPT_TO_JESTA";	
		
		if ("DEKITTING".equals(sWorkOrderType)) 
		{
			
			// A whitespace-only ship node counts as absent and selects the SHIPMENT code.
			if (shipNode!= null && shipNode.trim().length()>0) //TO
					{
				sCommonCode = "TRANSFER_RECEIPT_TO_JESTA_DEKIT";
					}
			else{
				sCommonCode = "SHIPMENT_RECEIPT_TO_JESTA_DEKIT";
			}
		}
		else {

			if (shipNode!= null && shipNode.trim().length()>0)
			{
				sCommonCode = "TRANSFER_RECEIPT_TO_JESTA";
			}
			else{
				sCommonCode = "SHIPMENT_RECEIPT_TO_JESTA";
			}

		}
		// The code value is looked up in the REPACK_REASON_CODES common codes for the receipt's
		// enterprise.
		String toReceiptReasonCode = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList( env, sCommonCode ,eleInXML.getAttribute("EnterpriseCode"), "REPACK_REASON_CODES");	
		eleInXML.setAttribute("JestaReasonCode", toReceiptReasonCode);
		
		// An empty OrderType leaves any OrderType already on the receipt unchanged.
		if (!YFCCommon.isVoid(sOrderType)) {
			eleInXML.setAttribute("OrderType", sOrderType);
		}
		
		// This uses the same test as the source choice above, so the document that gets the added
		// attributes is the one returned.
		if(((env.getProgId()!= null && env.getProgId().equalsIgnoreCase("CONSOLE")) || yfcOriginalReceiptXML == null)){
		log.debug("Returning XML: " + XMLUtil.serialize(inXML));
		log.endTimer("receiveTOOnSuccess");
		
		
		return inXML;
		}
		log.debug("Returning XML: " + yfcOriginalReceiptXML);
		log.endTimer("receiveTOOnSuccess");
		return yfcOriginalReceiptXML.getDocument();
	}

	/**
	 * getTODetailsInput will be the input to get TO details
	 * 
	 * @param sOrderNo
	 * @param sEnterpriseCode
	 * @param sDocumentType
	 * @return Document
	 */

	private Document getTODetailsInput(String sOrderNo, String sEnterpriseCode,String sDocumentType) {
		Document docInXML = XMLUtil.createDocument("Order");
		Element eleInXML = docInXML.getDocumentElement();
		eleInXML.setAttribute("DocumentType", sDocumentType);
		eleInXML.setAttribute("OrderNo", sOrderNo);
		eleInXML.setAttribute("EnterpriseCode", sEnterpriseCode);
		verbose(log, new StringBuilder("FenlatiaIBTOReceiveOrderOnSuccess:: getTODetailsInput ::Input :: ")
				.append(XMLUtil.getXMLString(docInXML)).toString());
		return docInXML;
	}


	/**
	 * getTODetailsTemplate returns the output template for the TO details
	 * 
	 * @return Document
	 */

	private Document getTODetailsTemplate() {
		String sOrderDetailsTemplate = "<Order DocumentType='' OrderNo='' EnterpriseCode='' OrderType='' > <Extn ExtnWorkOrderType='' /> </Order> ";

		Document docInXML = FenlatiaXMLUtil.getDocument(sOrderDetailsTemplate);
		verbose(log, new StringBuilder("FenlatiaIBTOReceiveOrderOnSuccess:: getTODetailsTemplate ::Input :: ")
				.append(XMLUtil.getXMLString(docInXML)).toString());
		return docInXML;
	}


}
