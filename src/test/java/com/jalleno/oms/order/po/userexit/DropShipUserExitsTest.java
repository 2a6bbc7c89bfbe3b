/*
 * Runs two purchase-order user exits through Host and checks the documents they return and the API
 * calls they record. The drop-ship exit runs twice, once through its Document entry point and once
 * through its String one, and one shared helper checks both results. The reship exit is checked
 * for three things: the hold it puts on the purchase order, the purchase line it looks up, and the
 * reship request it sends for the sales order.
 */
package com.jalleno.oms.order.po.userexit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class DropShipUserExitsTest {

	/**
	 * Base folder of the input files and host-data folders passed to Host.run.
	 */
	static final String DATA = "src/test/resources/jorder/";

	/**
	 * Wraps a DOM document returned or recorded by Host so its root attributes can be read through
	 * the YFC API.
	 */
	static YFCElement root(Document doc) {
		return YFCDocument.getDocumentFor(doc).getDocumentElement();
	}

	/**
	 * Checks the first recorded getOrderLineList query together with the priced purchase order.
	 * The query must target SOH1 and carry exactly two Exp elements, and the two lines must read
	 * 15.00 and 7.50 in document order.
	 */
	static void assertPricedFromTheSalesOrder(YFCElement po) {
		YFCElement query = root(Host.calls("getOrderLineList").get(0));
		assertEquals("SOH1", query.getAttribute("OrderHeaderKey"));
		assertEquals(2, query.getElementsByTagName("Exp").getLength());
		assertEquals("2DAY", po.getAttribute("LevelOfService"));
		YFCNodeList<YFCElement> lines = po.getElementsByTagName("OrderLine");
		assertEquals("15.00", lines.item(0).getChildElement("LinePriceInfo").getAttribute("UnitPrice"));
		assertEquals("7.50", lines.item(1).getChildElement("LinePriceInfo").getAttribute("UnitPrice"));
	}

	@Test
	void beforeCreateOrderCopiesLevelOfServiceAndPricesFromTheSalesOrder() throws Throwable {
		String c = TWCCDropShipBeforeCreateOrderImpl.class.getName();
		assertPricedFromTheSalesOrder(root((Document) Host.run(c, "beforeCreateOrder", DATA + "dropship/po.xml", DATA + "dropship/host")));
		// The "(String)" suffix selects the overload that takes and returns XML text, so its
		// result is parsed before the same checks run.
		String text = (String) Host.run(c, "beforeCreateOrder(String)", DATA + "dropship/po.xml", DATA + "dropship/host");
		assertPricedFromTheSalesOrder(YFCDocument.getDocumentFor(text).getDocumentElement());
	}

	@Test
	void reshipOrderLinesHoldsThePOAndReshipsTheSalesLine() throws Throwable {
		YFCElement out = root((Document) Host.run(TWCCReshipOrderLinesUE.class.getName(), "reshipOrderLines", DATA + "reship/reship.xml", DATA + "reship/host"));
		// The first changeOrder call puts the REMORSE_HOLD on the purchase order POH1, before the
		// sales line is reshipped.
		YFCElement hold = root(Host.calls("changeOrder").get(0));
		assertEquals("POH1", hold.getAttribute("OrderHeaderKey"));
		assertEquals("REMORSE_HOLD", hold.getElementsByTagName("OrderHoldType").item(0).getAttribute("HoldType"));
		assertEquals("PL1", root(Host.calls("getOrderLineDetails").get(0)).getAttribute("OrderLineKey"));
		YFCElement reship = root(Host.calls("reshipOrderLines").get(0));
		assertEquals("SOH1", reship.getAttribute("OrderHeaderKey"));
		YFCElement line = reship.getElementsByTagName("OrderLine").item(0);
		assertEquals("SL1", line.getAttribute("OrderLineKey"));
		assertEquals("1", line.getAttribute("QuantityToReship"));
		assertEquals("Y", line.getAttribute("GiftFlag"));
		// The returned document keeps the purchase order key POH1, not the sales order key SOH1
		// used in the reship request.
		assertEquals("POH1", out.getAttribute("OrderHeaderKey"));
	}
}
