/* Stand-in for the host's com.yantra.yfs.japi.ue.OMPConfirmRefundDistributionUE: a user exit the host calls. */
package com.yantra.yfs.japi.ue;

import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;
import org.w3c.dom.Document;

public interface OMPConfirmRefundDistributionUE {

	Document confirmRefundDistribution(YFSEnvironment env, Document input) throws YFSUserExitException;
}
