/* Stand-in for the host's com.yantra.yfs.japi.ue.YFSOrderRepricingUE: a user exit the host calls. */
package com.yantra.yfs.japi.ue;

import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;
import org.w3c.dom.Document;

public interface YFSOrderRepricingUE {

	Document orderReprice(YFSEnvironment env, Document input) throws YFSUserExitException;
}
