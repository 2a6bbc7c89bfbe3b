/* Stand-in for the host's com.yantra.yfs.japi.YFSConnectionHolder. */
package com.yantra.yfs.japi;

import java.sql.Connection;

public interface YFSConnectionHolder {

	Connection getDBConnection();
}
