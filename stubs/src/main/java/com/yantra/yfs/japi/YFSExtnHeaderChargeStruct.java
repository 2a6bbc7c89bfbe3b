/* Stand-in for the host's com.yantra.yfs.japi.YFSExtnHeaderChargeStruct: a user exit's struct of public fields. */
package com.yantra.yfs.japi;


public class YFSExtnHeaderChargeStruct {

	public double chargeAmount;
	public String chargeCategory;
	public String chargeName;
}
