/* Stand-in for the host's com.yantra.yfs.japi.YFSExtnInputHeaderChargesShipment: a user exit's struct of public fields. */
package com.yantra.yfs.japi;

import java.util.ArrayList;
import java.util.List;

public class YFSExtnInputHeaderChargesShipment {

	public List<YFSExtnHeaderChargeStruct> orderHeaderCharges = new ArrayList<>();
	public double orderHeaderDiscountAmount;
	public String orderHeaderKey;
	public double orderHeaderShippingCharges;
	public boolean otherShipments;
	public double thisInvoiceLineTotal;
}
