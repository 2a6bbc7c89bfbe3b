/*
 * Feeds three item fixtures to the item handler through Host. A two-item feed and a delete without
 * primary information each reach a single manageItem call with their item counts intact. A
 * sellable item lacking a product line throws YFSException with code MissingProdLine, and its
 * description ends with the offending item id.
 */
package com.jalleno.oms.item.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCManageItemTest {

	private static final String DIR = "src/test/resources/jpay/item/";

	@Test
	void itemFeedIsHandedToManageItem() throws Throwable {
		Host.run(TWCCManageItem.class.getName(), "manageItem", DIR + "item.xml");
		Document sent = Host.calls("manageItem").get(0);
		assertEquals(2, sent.getElementsByTagName("Item").getLength());
	}

	@Test
	void itemDeleteWithoutPrimaryInformationIsHandedToManageItem() throws Throwable {
		Host.run(TWCCManageItem.class.getName(), "manageItem", DIR + "item-delete.xml");
		Document sent = Host.calls("manageItem").get(0);
		assertEquals(1, sent.getElementsByTagName("Item").getLength());
	}

	@Test
	void sellableItemWithoutProductLineIsRefused() {
		YFSException e = assertThrows(YFSException.class, () -> Host.run(TWCCManageItem.class.getName(), "manageItem", DIR + "item-no-product-line.xml"));
		assertEquals("MissingProdLine", e.getErrorCode());
		assertTrue(e.getErrorDescription().endsWith("SHIRT-2"));
		// An empty call log shows the refusal happens before manageItem or any other API is
		// reached.
		assertTrue(Host.calls().isEmpty());
	}
}
