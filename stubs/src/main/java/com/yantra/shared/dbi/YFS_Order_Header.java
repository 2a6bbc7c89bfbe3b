/* Stand-in for the host's com.yantra.shared.dbi.YFS_Order_Header: a row of YFS_ORDER_HEADER. */
package com.yantra.shared.dbi;

import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.util.YFCDataBuf;

import standin.Database;

public class YFS_Order_Header extends Database.Row {

	/** the row's values by column name */
	public YFCDataBuf getOrderHeaderBuf(YFSContext ctx) {
		YFCDataBuf buf = new YFCDataBuf();
		buf.putAll(values());
		return buf;
	}
}
