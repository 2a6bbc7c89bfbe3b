/*
 * Looks up a transfer order receipt reason code and stamps it onto the incoming document. It reads
 * the RepackageReasonCodes common codes for organization DEFAULT, using a template that returns
 * only attribute key, Name and Value. It scans the CommonCodeAttribute elements for the first one
 * named TransferOrderReceiptReasonCode. It then sets an attribute with that name and value on the
 * input's root element, changing inxml in place. All instances share one local YIFApi created when
 * the class loads.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.api;

import com.yantra.interop.japi.YIFApi;
import com.yantra.interop.japi.YIFClientCreationException;
import com.yantra.interop.japi.YIFClientFactory;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class UpdateReceiveReceipt  {

	/**
	 * Reference to YIFApi object.
	 */
	private static YIFApi api = null;

	private YFCLogCategory log = YFCLogCategory.instance(UpdateReceiveReceipt.class);
	// Static Initialization of YIFApi object
	static {
		try {
			// The local API is obtained once per class load. If creation fails, the stack trace is
			// printed and api stays null.
			api = YIFClientFactory.getInstance().getLocalApi();
		} catch (YIFClientCreationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the transfer order receipt reason code in the common codes and sets it on the input element.
	 * 
	 * @param env
	 * @param inxml
	 * @throws YIFClientCreationException 
	 * @throws YFSException 
	 * @throws IOException 
	 * @throws SAXException 
	 */
	public void execute(YFSEnvironment env, Document inxml)throws YIFClientCreationException, YFSException, SAXException, IOException {
		try {

			final YFCElement ShipmentEle = YFCDocument.getDocumentFor(inxml).getDocumentElement();
			YFCDocument createCommonCodeDoc = YFCDocument.createDocument("CommonCode");
			YFCElement createCommonCodeEle = createCommonCodeDoc.getDocumentElement();
			createCommonCodeEle.setAttribute("CodeType","RepackageReasonCodes");
			createCommonCodeEle.setAttribute("OrganizationCode", "DEFAULT");

			String sdgetCommonCodeListTemp = "<CommonCodeList><CommonCode CommonCodeKey=''  CodeShortDescription=''><CommonCodeAttributeList><CommonCodeAttribute CommonCodeAttributeKey='' Name='' Value='' /></CommonCodeAttributeList></CommonCode></CommonCodeList>";

			YFCDocument dgetCommonCodeListTemp = YFCDocument.parse(sdgetCommonCodeListTemp);

			// The template is registered on env before the call, so getCommonCodeList returns only
			// the attributes listed in it.
			env.setApiTemplate("getCommonCodeList", dgetCommonCodeListTemp.getDocument());

			Document dgetcommoncodelistOutput = api.getCommonCodeList(env,createCommonCodeDoc.getDocument());

			YFCDocument yfcgetCommonCodeOutput = YFCDocument.getDocumentFor(dgetcommoncodelistOutput);

			YFCElement commoncodeOutputEle = yfcgetCommonCodeOutput.getDocumentElement();

			// Collects CommonCodeAttribute descendants from every returned CommonCode, in document
			// order.
			YFCNodeList <YFCElement> commoncodeattributelist = commoncodeOutputEle.getElementsByTagName("CommonCodeAttribute");
			String strTransferOrderReceipt="";String strTransferOrderReceiptValue=""; 
			for (YFCElement commonAttributelist: commoncodeattributelist){
				log.debug("coommons"+commonAttributelist);
				
				String strReasoncodesList = commonAttributelist.getAttribute("Name");
				// The break keeps the first match, so later attributes with the same name are
				// ignored. If nothing matches, both strings remain empty.
				if (strReasoncodesList.equals("TransferOrderReceiptReasonCode"))
				{
					strTransferOrderReceipt = strReasoncodesList;
					strTransferOrderReceiptValue = commonAttributelist.getAttribute("Value");
					break;
				}else{
					strTransferOrderReceipt = "";
				}

			}
			final String ReceivingNode = ShipmentEle.getAttribute("ReceivingNode");
			final String ShipNode = ShipmentEle.getAttribute("ShipNode");
			// Writes onto the root of the caller's document, so the caller sees the new attribute
			// through inxml; nothing is returned.
			ShipmentEle.setAttribute(strTransferOrderReceipt, strTransferOrderReceiptValue);
			log.debug("ShipmentEle"+ShipmentEle);

		} finally {
			// The finally block ends the timer whether the body completes or throws.
			log.endTimer("UpdateConfirmShipmentToJesta:execute");
		}
	}
}
