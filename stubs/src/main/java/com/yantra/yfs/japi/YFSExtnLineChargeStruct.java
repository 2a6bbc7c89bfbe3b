/* Stand-in for the host's com.yantra.yfs.japi.YFSExtnLineChargeStruct: a user exit's struct of public fields. */
package com.yantra.yfs.japi;


public class YFSExtnLineChargeStruct {

	public String chargeCategory;
	public String chargeName;
	public double chargePerLine;
}
