/* Stand-in for the host's com.yantra.yfs.japi.YFSExtnInputLineChargesShipment: a user exit's struct of public fields. */
package com.yantra.yfs.japi;


public class YFSExtnInputLineChargesShipment {

	public boolean bLastInvoiceForOrderLine;
	public String orderLineKey;
	public double orderLineOrderedQty;
	public String shipmentKey;
	public double shipmentQty;
}
