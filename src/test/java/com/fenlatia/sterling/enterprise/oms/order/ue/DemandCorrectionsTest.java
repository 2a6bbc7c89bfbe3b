/*
 * Calls the demand-correction user exits directly with one demand list and a host directory, and
 * reads the corrected Demand quantities from the returned document. The ecom exit queries saved
 * supply dates and lowers the scheduled demands. The enterprise exit corrects nothing outside a
 * findInventory run.
 */
package com.fenlatia.sterling.enterprise.oms.order.ue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class DemandCorrectionsTest {

	static final String D = "src/test/resources/fsched/misc/ue/";

	/**
	 * Quantities come back as strings: rewritten ones in decimal form, such as "2.0", and
	 * untouched ones as they were in the input, such as "9".
	 */
	static YFCNodeList<YFCElement> demands(Object out) {
		return YFCDocument.getDocumentFor((Document) out).getDocumentElement().getElementsByTagName("Demand");
	}

	@Test
	void ecomScheduledDemandsLoseTheBulkQuantityEarliestFirst() throws Throwable {
		Object out = Host.run(EcommDemandCorrectionUE.class.getName(), "getDemandCorrections", D + "demands.xml", D,
				"FENLATIA_CAN_ECOM=FENLATIA_CAN_ENT-ECOMMCA");
		YFCElement query = YFCDocument.getDocumentFor(Host.calls("GetFenlatiaSupplyDatesList").get(0)).getDocumentElement();
		assertEquals("ECOMMCA", query.getAttribute("BuyerOrganizationCode"));
		assertEquals("46", query.getAttribute("PADShipNode"));
		assertEquals("2.0", demands(out).item(0).getAttribute("Quantity"));
		assertEquals("0.0", demands(out).item(1).getAttribute("Quantity"));
		assertEquals("9", demands(out).item(2).getAttribute("Quantity"));
	}

	@Test
	void releaseLeavesTheDemandsAsTheyAre() throws Throwable {
		Object out = Host.run(EcommDemandCorrectionUE.class.getName(), "getDemandCorrections", D + "demands.xml", D,
				"FENLATIA_CAN_ECOM=FENLATIA_CAN_ENT-ECOMMCA", "ProgId=RELEASE.0001");
		// Under ProgId RELEASE.0001 no supply dates are queried, and the first demand keeps its 4.
		assertEquals(0, Host.calls("GetFenlatiaSupplyDatesList").size());
		assertEquals("4", demands(out).item(0).getAttribute("Quantity"));
	}

	@Test
	void enterpriseCorrectionsNeedTheFindInventoryOfTheTransaction() throws Throwable {
		// outside a findInventory of CalculateSupplyDatesAPI (see its test) nothing is corrected
		Object out = Host.run(EnterpriseDemandCorrectionsUE.class.getName(), "getDemandCorrections", D + "demands.xml", D);
		assertEquals("4", demands(out).item(0).getAttribute("Quantity"));
	}
}
