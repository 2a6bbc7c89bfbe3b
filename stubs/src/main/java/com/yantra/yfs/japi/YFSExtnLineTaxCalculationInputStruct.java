/* Stand-in for the host's com.yantra.yfs.japi.YFSExtnLineTaxCalculationInputStruct: a user exit's struct of public fields. */
package com.yantra.yfs.japi;

import java.util.ArrayList;
import java.util.List;

public class YFSExtnLineTaxCalculationInputStruct {

	public boolean bForInvoice;
	public List colTax = new ArrayList();
	public double currentQty;
	public String documentType;
	public String invoiceMode;
	public String orderHeaderKey;
	public String orderLineKey;
	public double tax;
	public double taxPercentage;
}
