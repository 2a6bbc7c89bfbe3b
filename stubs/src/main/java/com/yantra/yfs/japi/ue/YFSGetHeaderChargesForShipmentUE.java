/* Stand-in for the host's com.yantra.yfs.japi.ue.YFSGetHeaderChargesForShipmentUE: a user exit the host calls. */
package com.yantra.yfs.japi.ue;

import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSExtnInputHeaderChargesShipment;
import com.yantra.yfs.japi.YFSExtnOutputHeaderChargesShipment;
import com.yantra.yfs.japi.YFSUserExitException;

public interface YFSGetHeaderChargesForShipmentUE {

	YFSExtnOutputHeaderChargesShipment getHeaderChargesForShipment(YFSEnvironment env, YFSExtnInputHeaderChargesShipment input) throws YFSUserExitException;
}
