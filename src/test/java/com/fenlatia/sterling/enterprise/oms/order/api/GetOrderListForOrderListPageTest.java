/*
 * Runs the order-line list page method and checks both the query it sends to
 * CarterGetOrderLineListForListPage and the list it returns.
 */
package com.fenlatia.sterling.enterprise.oms.order.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class GetOrderListForOrderListPageTest {

	@Test
	void maximumRecordsBecomesThePageSizeOfTheListService() throws Throwable {
		Document out = (Document) Host.run(GetOrderListForOrderListPage.class.getName(), "getInputForOrderLineList",
				"src/test/resources/own/order-line-list-page.xml", "src/test/resources/own/host-order-line-list");
		YFCElement sent = YFCDocument.getDocumentFor(Host.calls("CarterGetOrderLineListForListPage").get(0)).getDocumentElement();
		// MaximumRecords from the input ends up as the Paginate PageSize of the list service
		// query.
		assertEquals("20", sent.getChildElement("Paginate").getAttribute("PageSize"));
		YFCElement list = YFCDocument.getDocumentFor(out).getDocumentElement();
		assertEquals("2", list.getAttribute("TotalNumberOfRecords"));
		assertEquals("OL2", list.getElementsByTagName("OrderLine").item(1).getAttribute("OrderLineKey"));
	}
}
