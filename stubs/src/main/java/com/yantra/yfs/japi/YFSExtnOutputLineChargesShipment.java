/* Stand-in for the host's com.yantra.yfs.japi.YFSExtnOutputLineChargesShipment: a user exit's struct of public fields. */
package com.yantra.yfs.japi;

import java.util.ArrayList;
import java.util.List;

public class YFSExtnOutputLineChargesShipment {

	public List<YFSExtnLineChargeStruct> newLineCharges = new ArrayList<>();
}
