/*
 * Runs the PO-migration stamping API on one order and checks that its bill-to address and the line
 * ship-to address are filled from organizations looked up through CallGetOrgList.
 */
package com.fenlatia.sterling.enterprise.oms.migration.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class FenlatiaEntStampPIDtlsPOMigrationTest {

	static final String D = "src/test/resources/fsched/misc/";

	@Test
	void billToAndShipToComeFromTheOrganizations() throws Throwable {
		Document out = (Document) Host.run(FenlatiaEntStampPIDtlsPOMigration.class.getName(), "stampPIDtlsPOMigration", D + "migration-order.xml", D);
		YFCElement order = YFCDocument.getDocumentFor(out).getDocumentElement();
		assertEquals("Ottawa", order.getChildElement("PersonInfoBillTo").getAttribute("City"));
		assertEquals("Toronto", order.getChildElement("OrderLines").getChildElement("OrderLine").getChildElement("PersonInfoShipTo").getAttribute("City"));
		// The organizations are fetched in a single CallGetOrgList call whose input holds two Exp
		// elements.
		assertEquals(2, YFCDocument.getDocumentFor(Host.calls("CallGetOrgList").get(0)).getDocumentElement().getElementsByTagName("Exp").getLength());
	}
}
