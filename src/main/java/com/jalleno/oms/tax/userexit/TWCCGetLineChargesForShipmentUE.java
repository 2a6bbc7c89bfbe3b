/*
 * Computes the line charges for one order line on a shipment invoice and publishes shipment
 * context for other exits. ShipmentKey, ordered quantity, shipment quantity and the line's
 * ExtnLineType are stored as transaction objects. The header-charge exit reads ExtnLineType to
 * skip BOPIS lines. Each LineCharge from getOrderLineDetails becomes an output charge. The last
 * invoice for the line takes the remaining amount, and earlier invoices take a share prorated by
 * shipped quantity and rounded to cents.
 */
package com.jalleno.oms.tax.userexit;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSExtnInputLineChargesShipment;
import com.yantra.yfs.japi.YFSExtnLineChargeStruct;
import com.yantra.yfs.japi.YFSExtnOutputLineChargesShipment;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSGetLineChargesForShipmentUE;

import java.util.ArrayList;
import java.util.List;

public class TWCCGetLineChargesForShipmentUE implements YFSGetLineChargesForShipmentUE{
	
	
	public YFSExtnOutputLineChargesShipment  getLineChargesForShipment(
			YFSEnvironment env, YFSExtnInputLineChargesShipment input)
			throws YFSUserExitException {
		
		// These values are written before any lookup, so they are set even when the API call later
		// fails.
		env.setTxnObject("ShipmentKey", input.shipmentKey);
		env.setTxnObject("orderLineOrderedQty", input.orderLineOrderedQty);
		env.setTxnObject("shipmentQty", input.shipmentQty);
		YFSExtnOutputLineChargesShipment output = new YFSExtnOutputLineChargesShipment();
		
		
	    
		List<YFSExtnLineChargeStruct> newLineChargeStructList = new ArrayList<YFSExtnLineChargeStruct>();
		double orderedQty = input.orderLineOrderedQty;
		double shipmentQty = input.shipmentQty;
		
		
		
		
		String orderLineKey = input.orderLineKey;
		// The template limits output to the Extn element and the LineCharges/LineCharge entries.
		YFCDocument getOrdLineDetailsInput = YFCDocument.createDocument("OrderLineDetail");
		getOrdLineDetailsInput.getDocumentElement().setAttribute("OrderLineKey", orderLineKey);
		YFCDocument getOrdLineDetailsTemp = YFCDocument.createDocument("OrderLine");
		
		getOrdLineDetailsTemp.getDocumentElement().createChild("Extn");
		getOrdLineDetailsTemp.getDocumentElement().createChild("LineCharges").createChild("LineCharge");
		YFCDocument getOrdLineDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, getOrdLineDetailsTemp.getDocument(), 
				"getOrderLineDetails", getOrdLineDetailsInput.getDocument()));
		
		//To find line type
		YFCElement extnEle = getOrdLineDetails.getDocumentElement().getChildElement("Extn");
		// With an Extn element but no attribute, ExtnLineType is set to empty. With no Extn
		// element at all, any earlier value from the transaction stays in place.
		if(!YFCCommon.isVoid(extnEle)) {
			String extnLineType = "";
			if(extnEle.hasAttribute("ExtnLineType")) {
				extnLineType = extnEle.getAttribute("ExtnLineType");
			}
			env.setTxnObject("ExtnLineType", extnLineType);
			
		}
		
		YFCNodeList<YFCElement> lineCharges = getOrdLineDetails.getDocumentElement().getElementsByTagName("LineCharge");
		
		if (lineCharges != null && lineCharges.getLength() > 0) {
			for (YFCElement lineCharge : lineCharges) {
				YFSExtnLineChargeStruct yfsExtnLineChargeStruct = new YFSExtnLineChargeStruct();
				String remainingChargeAmt = lineCharge.getAttribute("RemainingChargeAmount");
				String chargePerLine = lineCharge.getAttribute("ChargePerLine");
				
					// The final invoice uses RemainingChargeAmount, so any rounding left over from
					// earlier prorated invoices is settled here.
					if (input.bLastInvoiceForOrderLine) {
					yfsExtnLineChargeStruct.chargePerLine= Double.parseDouble(remainingChargeAmt);
					
					}else {
						// Example: a ChargePerLine of 10.00 with 1 of 3 units shipped gives
						// 3.333…, which rounds to 333 cents and so 3.33.
						double chargeAmount = Double.parseDouble(chargePerLine);
						
						// Prorate the charge by shipped quantity, rounded to two decimals
						double roundValue = Math.round((chargeAmount *shipmentQty)/orderedQty * 100)/100.0d;
						yfsExtnLineChargeStruct.chargePerLine = roundValue;
						System.out.println("Rounded Value"+roundValue);
						
					}
				
				// Category and name are copied as is, so each input LineCharge yields exactly one
				// output charge.
				yfsExtnLineChargeStruct.chargeCategory = lineCharge.getAttribute("ChargeCategory");
				yfsExtnLineChargeStruct.chargeName = lineCharge.getAttribute("ChargeName");
				newLineChargeStructList.add(yfsExtnLineChargeStruct);
			}
		}
		
		
		output.newLineCharges = newLineChargeStructList;
		
		return output;
	}


}
