/* Stand-in for the host's com.yantra.yfs.japi.YFSExtnTaxBreakup: a user exit's struct of public fields. */
package com.yantra.yfs.japi;

import org.w3c.dom.Document;

public class YFSExtnTaxBreakup {

	public String chargeCategory;
	public String chargeName;
	public Document eleExtendedFields;
	public double invoicedTax;
	public String reference1;
	public String reference2;
	public String reference3;
	public double tax;
	public String taxName;
	public double taxPercentage;
	public String taxableFlag;
}
