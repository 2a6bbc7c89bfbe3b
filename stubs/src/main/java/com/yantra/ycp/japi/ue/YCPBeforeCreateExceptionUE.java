/* Stand-in for the host's com.yantra.ycp.japi.ue.YCPBeforeCreateExceptionUE: a user exit the host calls. */
package com.yantra.ycp.japi.ue;

import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;
import org.w3c.dom.Document;

public interface YCPBeforeCreateExceptionUE {

	Document beforeCreateException(YFSEnvironment env, Document input) throws YFSUserExitException;
}
