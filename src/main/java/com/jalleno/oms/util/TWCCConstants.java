package com.jalleno.oms.util;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaConstants;
import com.jalleno.oms.common.util.TWCCLiterals;

/**
 * Constants of the TWCC (Jalleno) classes: those of FenlatiaConstants, the
 * charge names of TWCCLiterals, and the alert queues resolved by the
 * resolve-alert services
 */
public class TWCCConstants extends FenlatiaConstants {

	/**
	 * Copied from TWCCLiterals so that classes extending TWCCConstants, such as TWCCBaseCustomAPI,
	 * can use them unqualified. The queue names below are inherited from FenlatiaConstants.
	 */
	public static final String SHIPPING = TWCCLiterals.SHIPPING;
	public static final String TAX = TWCCLiterals.TAX;
	public static final String SHIPPING_TAX = TWCCLiterals.SHIPPING_TAX;

	/** payment alert queues resolved once the order's payment is PAID or Collected */
	public static final String[] alertToResolveOnPaymentStatus = { PAYMENT_GATEWAY_ALERT_QUEUE,
			PAYMENT_DECLINED_ALERT_QUEUE, SUSPEND_PAYMENT_ALERT_QUEUE };

	/** return alert queues resolved once the order reaches the return status 3700.01 */
	public static final String[] alertToResolveOnOrderReturn = { RETURN_ITEMS_NOTRECEIVED_ALERT_QUEUE };
}
