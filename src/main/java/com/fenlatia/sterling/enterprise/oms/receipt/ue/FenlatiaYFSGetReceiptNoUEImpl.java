package com.fenlatia.sterling.enterprise.oms.receipt.ue;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSGetReceiptNoUE;

import java.math.BigInteger;

import org.w3c.dom.Document;

/**
 * User exit that picks the receipt number: an open receipt for the shipment is reused; otherwise a
 * new number is built from the latest closed one, or ShipmentNo + "-1" if there is none.
 */
public class FenlatiaYFSGetReceiptNoUEImpl extends FenlatiaBaseCustomAPI implements YFSGetReceiptNoUE {

	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaYFSGetReceiptNoUEImpl.class);

	/**
	 * Each call reassigns all eight fields from its input before getReceiptListInput reads them to
	 * build the query.
	 */
	private String buyerOrganizationCode = "";
	private String documentType = "";
	private String enterpriseCode = "";
	private String shipmentKey = "";
	private String receivingNode = "";
	private String sellerOrganizationCode = "";
	private String shipmentNo = "";
	private String shipNode = "";
	
	
	@Override
	public String getReceiptNo(YFSEnvironment env, Document inXML) throws YFSUserExitException {
		log.beginTimer("com.fenlatia.sterling.enterprise.oms.receipt.ue.getReceiptNo(YFSEnvironment, Document)");
		YFCDocument ydInputDoc = null;

		if (!YFCObject.isNull(inXML)) {
			ydInputDoc = YFCDocument.getDocumentFor(inXML);
			verbose(log, new StringBuilder("Input to com.fenlatia.sterling.enterprise.oms.receipt.ue.FenlatiaYFSGetReceiptNoUEImpl.getReceiptNo():")
			        .append(crlf).append(ydInputDoc).toString());
		} else {
			throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005005", "A null message was received.");
		}
		
		YFCElement inputElem = null;
		
		String retVal = "";
			
		if (!YFCDocument.isVoid(ydInputDoc)) {	//Input document node/void check
			inputElem = ydInputDoc.getDocumentElement();
			
			documentType = inputElem.getAttribute("DocumentType", "");
			receivingNode = inputElem.getAttribute("ReceivingNode", "");		
			shipmentKey = inputElem.getAttribute("ShipmentKey", "");		
			YFCElement yeReceiptShipment = inputElem.getChildElement("Shipment");
			
			// The shipment attributes are the keys for getReceiptList and the base of new receipt
			// numbers, so a missing Shipment element is an error.
			if (!YFCObject.isNull(yeReceiptShipment)&&!YFCElement.isVoid(yeReceiptShipment)) {	//Null and void checking the Shipment element within the Receipt element.
				shipNode = yeReceiptShipment.getAttribute("ShipNode", "");
				shipmentNo = yeReceiptShipment.getAttribute("ShipmentNo", "");
				sellerOrganizationCode = yeReceiptShipment.getAttribute("SellerOrganizationCode", "");
				buyerOrganizationCode = yeReceiptShipment.getAttribute("BuyerOrganizationCode", "");
				enterpriseCode = yeReceiptShipment.getAttribute("EnterpriseCode", "");
				
				debug(log,new StringBuilder("ShipNode[").append(shipNode)
						.append("],ShipmentNo[").append(shipmentNo).append("]").append(",SellerOrganizationCode[")
						.append(sellerOrganizationCode).append("]").append(",BuyerOrganizationCode[")
						.append(buyerOrganizationCode).append("]").append(",EnterpriseCode[").append(enterpriseCode)
						.append("]").toString());
				
				//Prepare input for getReceiptList
				YFCDocument getReceiptListInput = getReceiptListInput();
				//Invoke getReceiptList
				Document op = CommonUtil.invokeAPI(env, "getReceiptList", getReceiptListInput.getDocument());
				YFCDocument ydApiOutput = YFCDocument.getDocumentFor(op);
				
				if (!YFCObject.isNull(ydApiOutput) && !YFCDocument.isVoid(ydApiOutput)) {	//getReceiptList output document void/null check.
					debug(log, new StringBuilder("FenlatiaYFSGetReceiptNoUEImpl.getReceiptNo.getReceiptList output:")
							.append(crlf).append(ydApiOutput.getString()).toString());
					YFCNodeList<YFCElement> nlOutputReceipts = ydApiOutput.getElementsByTagName("Receipt");
					YFCElement yeOpenReceipt = null;
					int numberReceiptsFound = 0;
					
					if (nlOutputReceipts != null) {
						numberReceiptsFound = nlOutputReceipts.getLength();
					}
					
					// Zero receipts is not an error; it falls to the first-receipt default below.
					if (numberReceiptsFound > 0) {
						debug(log, "At least 1 Receipt found for given input.");
						boolean hasOpenReceipt = false;

						/** Scanning the multiple output receipts from getReceiptList to determine if any of them are
						 * Open and if so the correct receipt number will be returned.
						 */
						for(YFCElement yeReceipt : nlOutputReceipts){
							if (!YFCElement.isVoid(yeReceipt)) {
								// The first receipt flagged "Y", in any case, wins; later open
								// receipts are ignored.
								if(yeReceipt.getAttribute("OpenReceiptFlag").equalsIgnoreCase("Y")){
									hasOpenReceipt = true;	
									yeOpenReceipt = yeReceipt;
									debug(log,
											new StringBuilder("An Open Receipt has been found: ").
											append(yeOpenReceipt.getAttribute("ReceiptNo", "")).
											toString());
									break;
								}
							}
						}

						if(hasOpenReceipt){	//Return the Open receipt number
							retVal = yeOpenReceipt.getAttribute("ReceiptNo", "");
						}
						else {
							debug(log, "None of the Receipts are Open.");
							//Receipts that were just retrieved have been closed. Depending on the number of receipt lines there may be more than 1.
							YFCElement yeLatestReceipt = null;
							// Starting at zero means only receipts with a header key above zero
							// can be chosen as latest.
							BigInteger biMaxHeaderKey  = new BigInteger("0");
							for (YFCElement yeReceipt : nlOutputReceipts) {
								if (yeReceipt != null	&& !YFCElement.isVoid(yeReceipt)) {
									// Every non-void receipt must carry a numeric
									// ReceiptHeaderKey; BigInteger rejects empty or non-digit
									// text.
									String strReceiptKey = yeReceipt.getAttribute("ReceiptHeaderKey", "");
									// Convert to BigInteger
									BigInteger biReceiptKey = new BigInteger(strReceiptKey);
									//If the current receipt header key is greater than the previous (as determined by BigInteger.compareTo()) replace maxHeaderKey and remember this receipt.
									if (biReceiptKey.compareTo(biMaxHeaderKey) == 1) {
										// The largest header key, compared as a number rather than
										// as text, marks the most recent closed receipt.
										biMaxHeaderKey = biReceiptKey;
										yeLatestReceipt = yeReceipt;
									}
								}
							}
							// Find - character, we expect to see ASNNumber + "-" + integer
							String latestReceiptNo = yeLatestReceipt.getAttribute("ReceiptNo", "");
							debug(log, new StringBuilder("Latest closed Receipt Number: ").append(latestReceiptNo).toString());
							// lastIndexOf, so only the text after the final dash is parsed, e.g.
							// "ASN-7-2" gives "2".
							final int dashIndex = latestReceiptNo.lastIndexOf("-");
							if (dashIndex != -1) {
								debug(log, new StringBuilder(
										"- character found at index ").append(dashIndex).append(" of ").append(latestReceiptNo.length()-1).toString());
									
								// Attempt to parse the string into an integer
								final String afterDash = latestReceiptNo.substring(dashIndex+1);
								// An empty suffix, a non-numeric one, or one beyond int range
								// fails here and goes to the catch.
								try {
									int receiptIdx = Integer.parseInt(afterDash);
									
									// The prefix is the current ShipmentNo, not the prefix of the
									// latest receipt. Shipment "ASN100" with latest "ASN100-2"
									// gives "ASN100-3".
									retVal = shipmentNo.concat("-".concat(Integer.valueOf(++receiptIdx).toString()));
								} catch(Exception e) {
									// Example: latest "ASN100-A" gives "ASN100-A-3".
									warn(log,
											new StringBuilder("ReceiptNo not in expected format of ASN Number + \"-\" + integer. Received ReceiptNo of")
											.append(latestReceiptNo).toString());
									// the latestReceiptNo didn't parse correctly, so using it as the base and just adding a -3
									retVal = latestReceiptNo.concat("-3");
								}
							
							}
							// Last Resort - because we can't compare the existing string ReceiptNo, just append "-2"

							//check to see if we found an existing receipt number, if not, we return the latest closed receiptNo + "-2", we know that latestReceiptNo exists b/c we're 
							//still in the else clause where a receipt was found but was not open
							if (retVal.equalsIgnoreCase("")) {
								// Reached only when the latest receipt number has no dash, since
								// both dash paths set retVal. Example: "ASN100" gives "ASN100-2".
								retVal = latestReceiptNo.concat("-2");
							}
						}
				
					} else {//No Receipts found for the given input.
						//Default value for the first receipt number.
						retVal = shipmentNo.concat("-1");	
					}
					
					verbose(log, new StringBuilder("Returning: ").append(retVal).toString());

				} else {
					throw new YFSException("Error invoking getReceiptList API from the FenlatiaYFSGetReceiptNoUEImpl class.");
				}
			} else {
				throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005210", "/Receipt/Shipment Element missing in XMLmessage received.");
			}
		} else {//The original input was void
			throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005005", "A non XML message was received.");
		}
		// The timer is ended only on a normal return; the throws above skip it.
		log.endTimer("com.fenlatia.sterling.enterprise.oms.receipt.ue.getReceiptNo(YFSEnvironment, Document)");
		return retVal;
	}
	
	//The following method prepares and sets the input for getReceiptList API.
	private YFCDocument getReceiptListInput() {
		// The same DocumentType, EnterpriseCode and ReceivingNode go on both the Receipt root and
		// its Shipment child.
		YFCDocument inputDoc = YFCDocument.createDocument("Receipt");
		YFCElement ipDocElm = inputDoc.getDocumentElement();
		YFCElement yeShipment = ipDocElm.createChild("Shipment");
		ipDocElm.setAttribute("DocumentType", documentType);
		ipDocElm.setAttribute("EnterpriseCode", enterpriseCode);
		ipDocElm.setAttribute("ReceivingNode", receivingNode);
		
		yeShipment.setAttribute("BuyerOrganizationCode", buyerOrganizationCode);
		yeShipment.setAttribute("DocumentType", documentType);
		yeShipment.setAttribute("EnterpriseCode", enterpriseCode);
		yeShipment.setAttribute("ReceivingNode", receivingNode);
		yeShipment.setAttribute("SellerOrganizationCode", sellerOrganizationCode);
		yeShipment.setAttribute("ShipNode", shipNode);
		yeShipment.setAttribute("ShipmentNo", shipmentNo);
		yeShipment.setAttribute("ShipmentKey", shipmentKey);
		
		verbose(log, new StringBuilder("Fenlatia:: getReceiptListInput ::Input :: ")
				.append(inputDoc.getString()).toString());
		
		return inputDoc;
	}
}
