/* Stand-in for the host's com.yantra.yfs.japi.ue.YFSGetLineChargesForShipmentUE: a user exit the host calls. */
package com.yantra.yfs.japi.ue;

import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSExtnInputLineChargesShipment;
import com.yantra.yfs.japi.YFSExtnOutputLineChargesShipment;
import com.yantra.yfs.japi.YFSUserExitException;

public interface YFSGetLineChargesForShipmentUE {

	YFSExtnOutputLineChargesShipment getLineChargesForShipment(YFSEnvironment env, YFSExtnInputLineChargesShipment input) throws YFSUserExitException;
}
