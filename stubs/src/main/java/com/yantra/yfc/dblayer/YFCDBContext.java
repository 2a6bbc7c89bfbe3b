/* Stand-in for the host's com.yantra.yfc.dblayer.YFCDBContext: the context the entity layer reads and writes through. */
package com.yantra.yfc.dblayer;

import java.sql.Connection;

public interface YFCDBContext {

	Connection getConnection();
}
