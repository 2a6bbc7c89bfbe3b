/* Stand-in for the host's com.yantra.yfs.japi.YFSExtnOutputHeaderChargesShipment: a user exit's struct of public fields. */
package com.yantra.yfs.japi;

import java.util.ArrayList;
import java.util.List;

public class YFSExtnOutputHeaderChargesShipment {

	public double newDiscount;
	public List<YFSExtnHeaderChargeStruct> newHeaderCharges = new ArrayList<>();
	public double newShippingCharges;
}
