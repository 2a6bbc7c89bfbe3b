/* Stand-in for the host's com.yantra.yfc.util.YFCDataBuf: a record's values by column name. */
package com.yantra.yfc.util;

import java.util.LinkedHashMap;

public class YFCDataBuf extends LinkedHashMap<String, Object> {
}
