/*
 * Zeroes the tax on a shipping discount, and the shipping tax, when the discount fully covers the
 * shipping charge. blankShipTaxAndShipDisTax finds header charges and taxes by XPath from the
 * Order root. It compares the first SHIPPING_DISCOUNT charge with the first SHIPPING charge and
 * changes the DISCOUNT_TAX charge and the SHIPPING_TAX tax only when both amounts are positive and
 * equal.
 */
package com.jalleno.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

/**
 * Sets the discount tax and the shipping tax to 0.0 when the shipping
 * discount equals the shipping charge.
 * 
 */

public class TWCCRemoveShipDisTaxAndShipTax implements YIFCustomApi {

	private static final YFCLogCategory logger = YFCLogCategory
			.instance(TWCCRemoveShipDisTaxAndShipTax.class);

	/**
	 * No configuration properties are read.
	 */
	public void setProperties(Properties properties) throws Exception {
		return;
	}

	public Document blankShipTaxAndShipDisTax(YFSEnvironment env, Document inDoc)
			throws XPathExpressionException {
		double dShipDisTax = 0, dShipChr = 0;

		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement yfcOrdE = yfcInDoc.getDocumentElement();
		// The XPath is absolute, so the input root must be Order; item(0) takes the first match
		// and is null when nothing matches, which leaves the document untouched.
		YFCElement yfcShipDisTaxE = (YFCElement) YXPath
				.getYFCNodeList(
						"/Order/HeaderCharges/HeaderCharge[@ChargeCategory='DISCOUNT'][@ChargeName='SHIPPING_DISCOUNT']",
						yfcOrdE).item(0);
		if (yfcShipDisTaxE != null) {
			dShipDisTax = yfcShipDisTaxE.getDoubleAttribute(("ChargeAmount"));
			logger.debug("blankShipTaxAndShipDisTax : dShipDisTax "
					+ dShipDisTax);
			if (dShipDisTax > 0.0) {
				YFCElement yfcShipChr = (YFCElement) YXPath
						.getYFCNodeList(
								"/Order/HeaderCharges/HeaderCharge[@ChargeCategory='SHIPPING'][@ChargeName='SHIPPING']",
								yfcOrdE).item(0);
				if (yfcShipChr != null) {
					dShipChr = yfcShipChr.getDoubleAttribute(("ChargeAmount"));
					logger.debug("blankShipTaxAndShipDisTax : dShipChr "
							+ dShipChr);
					// Exact double equality: 7.95 against 7.95 matches, and "7.95" and "7.950"
					// parse to the same value, but 7.95 against 7.949 does not, so a discount that
					// falls short of the charge even slightly changes nothing.
					if (dShipChr > 0.0 && dShipChr == dShipDisTax) {
						logger
								.debug("blankShipTaxAndShipDisTax : dShipChr == dShipDisTax ");
						YFCElement yfcShipDisTax = (YFCElement) YXPath
								.getYFCNodeList(
										"/Order/HeaderCharges/HeaderCharge[@ChargeCategory='DISCOUNT'][@ChargeName='DISCOUNT_TAX']",
										yfcOrdE).item(0);
						YFCElement yfcShipTax = (YFCElement) YXPath
								.getYFCNodeList(
										"/Order/HeaderTaxes/HeaderTax[@ChargeCategory='TAX'][@ChargeName='SHIPPING_TAX']",
										yfcOrdE).item(0);
						// Each target is zeroed independently, so a missing DISCOUNT_TAX charge
						// does not stop the SHIPPING_TAX update; both are written as the string
						// "0.0".
						if (yfcShipDisTax != null) {
							yfcShipDisTax.setAttribute("ChargeAmount", "0.0");
							logger
									.debug("blankShipTaxAndShipDisTax : Set Shipping Discount to 0.0");
						}
						if (yfcShipTax != null) {
							yfcShipTax.setAttribute("Tax", "0.0");
							logger
									.debug("blankShipTaxAndShipDisTax : Set Shipping Tax to 0.0");
						}
					}
				}
			}
		}
		// The document passed in is the one returned.
		return inDoc;
	}
}
