/*
 * Runs each payment API class on an input XML and a host folder under DIR, then checks the
 * documents recorded for the APIs it called. changeOrder carries payment methods, hold types and
 * the fraud score. recordExternalCharges carries reversals, resolveException carries alerts, and
 * getOrderHoldTypeList carries the hold query. Every test goes through run, which pairs NAME.xml
 * with the folder NAME; most then read back one call through sent.
 */
package com.jalleno.oms.payment.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class PaymentApiTest {

	private static final String DIR = "src/test/resources/jpay/payment/";

	/**
	 * Builds the array Host.run takes: class name, method, input file, host folder, then any
	 * key=value pairs. For example, run(X, "activatePayment", "activate") gives [X,
	 * activatePayment, DIR/activate.xml, DIR/activate]. The array is sized 4 plus the pair count
	 * so arraycopy fills the tail exactly.
	 */
	private static Object run(Class<?> type, String method, String name, String... pairs) throws Throwable {
		String[] args = new String[4 + pairs.length];
		args[0] = type.getName();
		args[1] = method;
		args[2] = DIR + name + ".xml";
		args[3] = DIR + name;
		System.arraycopy(pairs, 0, args, 4, pairs.length);
		return Host.run(args);
	}

	/**
	 * Asserts the API was called exactly once before returning the root of that call. A repeated
	 * call fails the test instead of being ignored.
	 */
	private static YFCElement sent(String api) {
		List<Document> calls = Host.calls(api);
		assertEquals(1, calls.size());
		return YFCDocument.getDocumentFor(calls.get(0)).getDocumentElement();
	}

	private static String holds(YFCElement order) {
		StringBuilder sb = new StringBuilder();
		// Walks the OrderHoldTypes children in document order, so the resulting string also fixes
		// the order in which holds were written.
		for (YFCElement hold : order.getChildElement("OrderHoldTypes").getChildren()) {
			sb.append(hold.getAttribute("HoldType")).append('=').append(hold.getAttribute("Status")).append(' ');
		}
		// Gives "TYPE=STATUS" pairs joined by single spaces; trim removes the space left after the
		// last pair.
		return sb.toString().trim();
	}

	@Test
	void activatePaymentResumesEverySuspendedCard() throws Throwable {
		run(TWCCActivatePaymentAPI.class, "activatePayment", "activate");
		YFCElement order = sent("changeOrder");
		assertEquals("OHK1", order.getAttribute("OrderHeaderKey"));
		StringBuilder keys = new StringBuilder();
		for (YFCElement pm : order.getChildElement("PaymentMethods").getChildren()) {
			keys.append(pm.getAttribute("PaymentKey")).append(pm.getAttribute("SuspendAnyMoreCharges")).append(' ');
		}
		// Key and flag are joined without a separator: PK1N means payment key PK1 with
		// SuspendAnyMoreCharges N. Both cards must be present, in this order.
		assertEquals("PK1N PK2N", keys.toString().trim());
	}

	@Test
	void fraudReviewAcceptResolvesTheOpenReviewHoldAndStoresTheScore() throws Throwable {
		run(TWCCCheckFraudReviewHoldAPI.class, "fraudReviewHold", "fraud-review");
		YFCElement order = sent("changeOrder");
		assertEquals("TWCC_FRAUD_REVIEW=1300", holds(order));
		// The fraud score is stored in the order's Extn element through the same changeOrder that
		// changes the hold.
		assertEquals("12", order.getChildElement("Extn").getAttribute("ExtnFraudScore"));
	}

	@Test
	void fraudReviewStillPendingChangesNothing() throws Throwable {
		run(TWCCCheckFraudReviewHoldAPI.class, "fraudReviewHold", "fraud-pending");
		// A review that is still pending must leave the order alone: not a single changeOrder is
		// recorded.
		assertEquals(0, Host.calls("changeOrder").size());
	}

	@Test
	void fraudHoldReviewResolvesFraudCheckAndPutsFinancialAndReviewHolds() throws Throwable {
		run(TWCCFraudHoldResolveAPI.class, "fraudHoldResolve", "fraud-resolve");
		// One changeOrder moves YCD_FRAUD_CHECK to 1300 and adds FINANCIAL_HOLD and
		// TWCC_FRAUD_REVIEW at 1100, in that written order.
		assertEquals("YCD_FRAUD_CHECK=1300 FINANCIAL_HOLD=1100 TWCC_FRAUD_REVIEW=1100", holds(sent("changeOrder")));
	}

	@Test
	void authReversalReversesTheCheckedAuthorizationOnly() throws Throwable {
		run(TWCCGenerateAuthReversalAPI.class, "generateAuthReversal", "auth-reversal");
		YFCNodeList<YFCElement> details = sent("recordExternalCharges").getElementsByTagName("PaymentDetails");
		assertEquals(1, details.getLength());
		assertEquals("A1", details.item(0).getAttribute("AuthorizationID"));
		// Only the checked authorization A1 is reversed, and its amount is negative (-10.00) as a
		// string with two decimals.
		assertEquals("-10.00", details.item(0).getAttribute("RequestAmount"));
	}

	@Test
	void paidOrderResolvesOnlyPaymentAlerts() throws Throwable {
		run(TWCCResolveAlertsOnPaymentStatus.class, "resolveAlerts", "resolve-alerts");
		// Only the payment alert IB1 is resolved; sent fails if resolveException was called more
		// than once.
		assertEquals("IB1", sent("resolveException").getChildElement("Inbox").getAttribute("InboxKey"));
	}

	@Test
	void resolveHoldsResolvesTheAppliedHoldOfTheProperty() throws Throwable {
		// The HoldNameKey property lists two hold names, and the hold query carries one Exp
		// element for each. Only REMORSE_HOLD, the hold applied on the order, is then changed.
		run(TWCCResolveHoldAPI.class, "resolveHolds", "resolve-hold", "HoldNameKey=REMORSE_HOLD,FRAUD_HOLD");
		assertEquals(2, sent("getOrderHoldTypeList").getElementsByTagName("Exp").getLength());
		assertEquals("REMORSE_HOLD=1300", holds(sent("changeOrder")));
	}
}
