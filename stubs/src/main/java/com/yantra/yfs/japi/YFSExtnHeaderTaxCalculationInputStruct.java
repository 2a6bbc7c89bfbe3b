/* Stand-in for the host's com.yantra.yfs.japi.YFSExtnHeaderTaxCalculationInputStruct: a user exit's struct of public fields. */
package com.yantra.yfs.japi;

import java.util.ArrayList;
import java.util.List;

public class YFSExtnHeaderTaxCalculationInputStruct {

	public boolean bForInvoice;
	public List colTax = new ArrayList();
	public String documentType;
	public String invoiceMode;
	public String orderHeaderKey;
	public double tax;
	public double taxPercentage;
}
