/*
 * Runs the payment collection user exits, plus the funds-available and hold-type exits, through
 * Host.run. The input file and host folder are named separately so one input can serve several
 * cases; the approved and declined card runs both use cc-auth. Most tests check two things: the
 * request the exit sent to a service, read with sent, and the fields of the returned
 * YFSExtnPaymentCollectionOutputStruct or Document.
 */
package com.jalleno.oms.payment.userexit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSExtnPaymentCollectionOutputStruct;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class PaymentUserExitTest {

	private static final String DIR = "src/test/resources/jpay/payment/";

	/**
	 * Same argument layout as the other payment tests: class, method, DIR+input+".xml", DIR+host
	 * folder, then key=value pairs copied from the fifth slot on.
	 */
	private static Object run(Class<?> type, String method, String input, String host, String... pairs) throws Throwable {
		String[] args = new String[4 + pairs.length];
		args[0] = type.getName();
		args[1] = method;
		args[2] = DIR + input + ".xml";
		args[3] = DIR + host;
		System.arraycopy(pairs, 0, args, 4, pairs.length);
		return Host.run(args);
	}

	/**
	 * Takes the first recorded call without checking how many there were. An exit that never made
	 * the call fails with an IndexOutOfBoundsException from get(0).
	 */
	private static YFCElement sent(String name) {
		return YFCDocument.getDocumentFor(Host.calls(name).get(0)).getDocumentElement();
	}

	@Test
	void creditCardAuthorizationIsTheGatewaysAnswer() throws Throwable {
		YFSExtnPaymentCollectionOutputStruct out = (YFSExtnPaymentCollectionOutputStruct) run(TWCCCollectionCreditCardUEImpl.class, "collectionCreditCard", "cc-auth", "cc-auth");
		// The gateway request holds the amount as the string "25.0", while the output struct holds
		// the double 25.0.
		assertEquals("25.0", sent("TWCCGetAuthorizationSyncWebService").getChildElement("PaymentMethod").getAttribute("RequestAmount"));
		assertEquals(25.0, out.authorizationAmount);
		assertEquals("AUTH-7731", out.authorizationId);
		assertEquals("APPROVED", out.internalReturnCode);
		assertEquals("N", out.suspendPayment);
		// An approved authorization also sends the order header key to the fraud-hold resolution
		// service.
		assertEquals("OHK1", sent("TWCCPostFraudHoldResolutionSyncService").getAttribute("OrderHeaderKey"));
	}

	@Test
	void declinedCreditCardAuthorizationHoldsTheOrderAndRaisesCollectionFailed() throws Throwable {
		// Same input as the approved case, but a different host folder, so the gateway answer
		// alone decides between approval and decline.
		YFSExtnPaymentCollectionOutputStruct out = (YFSExtnPaymentCollectionOutputStruct) run(TWCCCollectionCreditCardUEImpl.class, "collectionCreditCard", "cc-auth", "cc-decline");
		assertEquals("REJECT", out.authReturnFlag);
		assertEquals("AUTH_HARD_DECLINE", out.internalReturnCode);
		assertTrue(out.holdOrderAndRaiseEvent);
		assertEquals("Y", out.suspendPayment);
		// A decline also raises COLLECTION_FAILED, and the failure reason carries the same code as
		// internalReturnCode.
		assertEquals("AUTH_HARD_DECLINE", sent("COLLECTION_FAILED").getChildElement("CollectionFailureDetails").getAttribute("FailureReasonCode"));
	}

	@Test
	void payPalRefundIsApprovedWithTheRefundTransaction() throws Throwable {
		YFSExtnPaymentCollectionOutputStruct out = (YFSExtnPaymentCollectionOutputStruct) run(TWCCCollectionOthersUEImpl.class, "collectionOthers", "paypal", "paypal");
		assertEquals("PP-TX-1", sent("TWCCPayPalRefundSyncWebService").getChildElement("PaymentMethod").getAttribute("TransactionID"));
		// The refund comes back negative in tranAmount (a refund of 12.5 is -12.5), and the refund
		// transaction id is returned in internalReturnMessage.
		assertEquals(-12.5, out.tranAmount);
		assertEquals("RF-5521", out.internalReturnMessage);
		assertEquals("APPROVED", out.internalReturnCode);
	}

	@Test
	void alipayRefundCarriesTheNextRefundSequenceOfTheOrder() throws Throwable {
		YFSExtnPaymentCollectionOutputStruct out = (YFSExtnPaymentCollectionOutputStruct) run(TWCCCollectionOthersUEImpl.class, "collectionOthers", "alipay", "alipay");
		// The transaction id ends with an underscore and the next refund sequence, 3. The same
		// sequence is saved on the order's Extn through changeOrder.
		assertEquals("Y100_3", sent("TWCCAliPayRefundSyncWebService").getChildElement("PaymentMethod").getAttribute("TransactionID"));
		assertEquals("3", sent("changeOrder").getChildElement("Extn").getAttribute("ExtnAlipayRefundSeq"));
		assertEquals(-8.0, out.tranAmount);
	}

	@Test
	void giftCardChargeIsTheAmountCharged() throws Throwable {
		YFSExtnPaymentCollectionOutputStruct out = (YFSExtnPaymentCollectionOutputStruct) run(TWCCCollectionStoredValueCardUEImpl.class, "collectionStoredValueCard", "svc", "svc");
		assertEquals("6006491", sent("TWCCChargeRequestForSVCSyncService").getAttribute("GiftCardNo"));
		assertEquals(30.0, out.authorizationAmount);
		assertEquals("6006491", out.SvcNo);
	}

	@Test
	void giftCardRefundIsTheAmountRefundedToTheIssuedCard() throws Throwable {
		YFSExtnPaymentCollectionOutputStruct out = (YFSExtnPaymentCollectionOutputStruct) run(TWCCCollectionStoredValueCardUEImpl.class, "collectionStoredValueCard", "svc-refund", "svc-refund");
		// For a refund the service gets the positive amount "15.0", while authorizationAmount
		// comes back as -15.0.
		assertEquals("15.0", sent("TWCCChargeRequestForSVCSyncService").getAttribute("RequestAmount"));
		assertEquals(-15.0, out.authorizationAmount);
		// SvcNo is the card the refund went to, which differs from the card in the charge case.
		assertEquals("6006999", out.SvcNo);
	}

	@Test
	void fundsAvailableIsTheGiftCardBalance() throws Throwable {
		Document out = (Document) run(TWCCGetFundsAvailableUEImpl.class, "getFundsAvailable", "funds", "funds");
		// The balance comes back as the string "42.75" in FundsAvailable on the root of the output
		// document.
		assertEquals("42.75", out.getDocumentElement().getAttribute("FundsAvailable"));
		assertEquals("6006491", sent("TWCC_GetGiftCardBalance_1.0").getAttribute("SvcNo"));
	}

	@Test
	void fundsAvailableFailsOnABadBalanceAnswer() {
		// Only the exception type is checked for a bad balance answer, not its error code.
		assertThrows(YFSException.class, () -> run(TWCCGetFundsAvailableUEImpl.class, "getFundsAvailable", "funds", "funds-declined"));
	}

	@Test
	void remorseHoldOlderThanItsDurationIsResolved() throws Throwable {
		// RemorseHoldDuration=60 is passed as a property. The hold in the remorse input is older
		// than that, so changeOrder sets REMORSE_HOLD to status 1300.
		run(TWCCProcessOrderHoldTypeUE.class, "processOrderHoldType", "remorse", "remorse", "RemorseHoldDuration=60");
		YFCElement hold = sent("changeOrder").getChildElement("OrderHoldTypes").getChildElement("OrderHoldType");
		assertEquals("REMORSE_HOLD", hold.getAttribute("HoldType"));
		assertEquals("1300", hold.getAttribute("Status"));
	}
}
