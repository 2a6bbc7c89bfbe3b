/* Stand-in for the host's com.yantra.ycp.japi.util.YCPBaseTaskAgent: a task-queue agent, run through executeTask. */
package com.yantra.ycp.japi.util;

import com.yantra.yfs.japi.YFSEnvironment;
import org.w3c.dom.Document;

public abstract class YCPBaseTaskAgent {

	public abstract Document executeTask(YFSEnvironment env, Document input) throws Exception;
}
