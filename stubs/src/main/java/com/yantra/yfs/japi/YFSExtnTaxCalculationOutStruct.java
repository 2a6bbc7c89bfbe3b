/* Stand-in for the host's com.yantra.yfs.japi.YFSExtnTaxCalculationOutStruct: a user exit's struct of public fields. */
package com.yantra.yfs.japi;

import java.util.ArrayList;
import java.util.List;

public class YFSExtnTaxCalculationOutStruct {

	public List<YFSExtnTaxBreakup> colTax = new ArrayList<>();
	public double tax;
	public double taxPercentage;
}
