/* Stand-in for the host's com.yantra.yfs.japi.ue.YFSRecalculateHeaderTaxUE: a user exit the host calls. */
package com.yantra.yfs.japi.ue;

import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSExtnHeaderTaxCalculationInputStruct;
import com.yantra.yfs.japi.YFSExtnTaxCalculationOutStruct;
import com.yantra.yfs.japi.YFSUserExitException;

public interface YFSRecalculateHeaderTaxUE {

	YFSExtnTaxCalculationOutStruct recalculateHeaderTax(YFSEnvironment env, YFSExtnHeaderTaxCalculationInputStruct input) throws YFSUserExitException;
}
