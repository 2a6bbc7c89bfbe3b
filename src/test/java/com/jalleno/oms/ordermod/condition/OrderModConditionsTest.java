/*
 * Runs three order-modification condition classes through Host.run and checks the boolean that
 * evaluateCondition returns for orders under DATA. Two of them follow a transaction flag passed as
 * a "Txn.NAME=VALUE" pair. The third depends on the order's lines and throws when there are none.
 */
package com.jalleno.oms.ordermod.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;

import standin.Host;

class OrderModConditionsTest {

	static final String DATA = "src/test/resources/jorder/cond/";

	@Test
	void excessTaxFollowsTheTransactionFlag() throws Throwable {
		String c = TWCCIsCalcExcessTax.class.getName();
		// The flag is set for this run only through the Txn pair. The second run passes no pair,
		// and an absent flag reads as false.
		assertEquals(true, Host.run(c, "evaluateCondition", DATA + "order.xml", "Txn.isExcessTax=Y"));
		assertEquals(false, Host.run(c, "evaluateCondition", DATA + "order.xml"));
	}

	@Test
	void chargeModifiedFollowsTheTransactionFlag() throws Throwable {
		String c = TWCCIsChargeModified.class.getName();
		assertEquals(true, Host.run(c, "evaluateCondition", DATA + "order.xml", "Txn.YCD_ADD_MODIFY_CHARGES=Y"));
		// After a true evaluation, the context's YCD_ADD_MODIFY_CHARGES entry reads as an empty
		// string. The flag is cleared once used, so the next run has to set it again, here to N.
		assertEquals("", YFSContext.getCurrentContext().getTxnObject("YCD_ADD_MODIFY_CHARGES"));
		assertEquals(false, Host.run(c, "evaluateCondition", DATA + "order.xml", "Txn.YCD_ADD_MODIFY_CHARGES=N"));
	}

	@Test
	void loyaltyBasedWhenALineHasALoyaltyAward() throws Throwable {
		String c = TWCCIsOrderLoyaltyBased.class.getName();
		assertEquals(true, Host.run(c, "evaluateCondition", DATA + "order.xml"));
		assertEquals(false, Host.run(c, "evaluateCondition", DATA + "order-no-loyalty.xml"));
		// An order without lines is an error rather than a false result. The condition throws with
		// code LOYALTY_CONDITION_EXCEPTION.
		YFSException e = assertThrows(YFSException.class, () -> Host.run(c, "evaluateCondition", DATA + "order-no-lines.xml"));
		assertEquals("LOYALTY_CONDITION_EXCEPTION", e.getErrorCode());
	}
}
