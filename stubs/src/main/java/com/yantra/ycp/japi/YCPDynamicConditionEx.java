/* Stand-in for the host's com.yantra.ycp.japi.YCPDynamicConditionEx: a condition on a document, with properties. */
package com.yantra.ycp.japi;

import com.yantra.yfs.japi.YFSEnvironment;
import java.util.Map;
import org.w3c.dom.Document;

public interface YCPDynamicConditionEx {

	boolean evaluateCondition(YFSEnvironment env, String name, Map map, Document doc);

	void setProperties(Map map);
}
