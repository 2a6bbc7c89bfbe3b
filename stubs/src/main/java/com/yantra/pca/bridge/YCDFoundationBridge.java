/* Stand-in for the host's com.yantra.pca.bridge.YCDFoundationBridge: reads the order header from the stand-in database;
 * an event raised is printed and recorded as a host call named after the event, as YIFApi does with API calls. */
package com.yantra.pca.bridge;

import com.yantra.shared.dbi.YFS_Order_Header;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.util.YFCDataBuf;
import java.util.List;

import standin.Database;
import standin.Host;

public class YCDFoundationBridge {

	private static final YCDFoundationBridge INSTANCE = new YCDFoundationBridge();
	private static final Database.Home<YFS_Order_Header> ORDERS = new Database.Home<YFS_Order_Header>("YFS_ORDER_HEADER",
			"ORDER_HEADER_KEY", YFS_Order_Header::new);

	public static YCDFoundationBridge getInstance() {
		return INSTANCE;
	}

	/** the order of the key, or else of enterprise, order number and document type; null when there is none */
	public YFS_Order_Header getOrderHeader(YFSContext ctx, String orderHeaderKey, String enterpriseCode, String orderNo,
			String documentType, String selectMethod, boolean unused) {
		boolean byKey = orderHeaderKey != null && orderHeaderKey.trim().length() > 0;
		String sql = "SELECT * FROM CARTER.YFS_ORDER_HEADER WHERE "
				+ (byKey ? "ORDER_HEADER_KEY = ?" : "ENTERPRISE_KEY = ? AND ORDER_NO = ? AND DOCUMENT_TYPE = ?")
				+ ("WAIT".equals(selectMethod) ? " FOR UPDATE" : "");
		List<YFS_Order_Header> list = byKey ? ORDERS.select(ctx, sql, 1, orderHeaderKey)
				: ORDERS.select(ctx, sql, 1, enterpriseCode, orderNo, documentType);
		return list.isEmpty() ? null : list.get(0);
	}

	/** every event counts as subscribed in the stand-in */
	public boolean isRaiseEventRequired(YFSContext ctx, String transactionId, String eventId) {
		return true;
	}

	public void raiseEvent(YFSContext ctx, YFCDataBuf keyData, YFCDocument eventDoc, String transactionId, String eventId) {
		System.err.println("host: event " + eventId + " of " + transactionId + " for " + keyData);
		Host.call(ctx, "raiseEvent", eventId, eventDoc == null ? null : eventDoc.getDocument());
	}
}
