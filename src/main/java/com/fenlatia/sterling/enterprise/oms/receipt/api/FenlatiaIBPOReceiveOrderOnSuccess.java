package com.fenlatia.sterling.enterprise.oms.receipt.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;

/**
 * Custom API that relays the original Receipt message stored in the
 * transaction, with OrderHeaderKey and OrderLineKey removed from its
 * ReceiptLines. Receiving from the console is rejected.
 */
public class FenlatiaIBPOReceiveOrderOnSuccess extends FenlatiaBaseCustomAPI {

	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaIBPOReceiveOrderOnSuccess.class);

	// Method to relay the original Receipt XML at the end of the workflow,
	// without the OrderHeaderKey and OrderLineKey attributes on its lines

	public Document receivePOOnSuccess(YFSEnvironment env, Document inXML) throws Exception {
		log.beginTimer("FenlatiaIBPOReceiveOrderOnSuccess.receivePOOnSuccess");
		debug(log, "Started receivePOOnSuccess");
		System.out.println("FenlatiaIBPOReceiveOrderOnSuccess.receivePOOnSuccess");

		// FenlatiaIBReceiptMessageHandler stores this object under the same key, so it is present
		// only when the receipt went through that handler earlier in the same transaction.
		YFCDocument ydOriginalReceiptXML = (YFCDocument) env.getTxnObject("OriginalReceiptMessage");
		// A missing stored message is rejected in the same way as a console call. Either case ends
		// with EXTNCARE005505.
		if ((env.getProgId() != null && env.getProgId().equalsIgnoreCase("CONSOLE")) || ydOriginalReceiptXML == null) {
			throw new YFSException("Receiving cannot be invoked from the console!", "EXTNCARE005505",
					"Receiving in Sterling can only be completed from the WMS Receipt interface.");
		}

		// getElementsByTagName searches the whole stored document, so ReceiptLines at any depth
		// lose both keys before the message is relayed.
		YFCNodeList<YFCElement> ynReceiptLineList = ydOriginalReceiptXML.getElementsByTagName("ReceiptLine");
		for (YFCElement yeReceiptLine : ynReceiptLineList) {
			yeReceiptLine.removeAttribute("OrderHeaderKey");
			yeReceiptLine.removeAttribute("OrderLineKey");
		}
		verbose(log, new StringBuilder("Relaying Receipt:").append(crlf).append(ydOriginalReceiptXML.getString()).toString());
		System.out.println(new StringBuilder("Relaying Receipt:").append(crlf).append(ydOriginalReceiptXML.getString()).toString());
		log.endTimer("FenlatiaIBPOReceiveOrderOnSuccess.receivePOOnSuccess");
		return ydOriginalReceiptXML.getDocument();
	}

}
