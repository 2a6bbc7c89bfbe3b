/* Stand-in for the host's com.yantra.yfs.japi.ue.YFSRecalculateLineTaxUE: a user exit the host calls. */
package com.yantra.yfs.japi.ue;

import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSExtnLineTaxCalculationInputStruct;
import com.yantra.yfs.japi.YFSExtnTaxCalculationOutStruct;
import com.yantra.yfs.japi.YFSUserExitException;

public interface YFSRecalculateLineTaxUE {

	YFSExtnTaxCalculationOutStruct recalculateLineTax(YFSEnvironment env, YFSExtnLineTaxCalculationInputStruct input) throws YFSUserExitException;
}
