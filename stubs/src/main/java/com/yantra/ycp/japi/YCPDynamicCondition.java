/* Stand-in for the host's com.yantra.ycp.japi.YCPDynamicCondition: a condition on an XML string. */
package com.yantra.ycp.japi;

import com.yantra.yfs.japi.YFSEnvironment;
import java.util.Map;

public interface YCPDynamicCondition {

	boolean evaluateCondition(YFSEnvironment env, String name, Map map, String xml);
}
