/*
 * Runs updateHeaderChargesTable on header charge rows and reads them back from YFS_HEADER_CHARGES
 * through the current YFSContext connection. The DIR path is both the folder of the inputs and the
 * fixture passed to Host.run. A request without a header charge key is refused with
 * MandatoryValuesMissing.
 */
package com.jalleno.oms.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfs.japi.YFSException;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCUpdateHeaderChargesTableTest {

	/**
	 * DIR has no trailing slash, so input names are joined to it with a leading one.
	 */
	private static final String DIR = "src/test/resources/db/header-charges";

	@Test
	void theChargeMovesToTheNewHeaderKey() throws Throwable {
		Document out = (Document) Host.run(TWCCUpdateHeaderChargesTable.class.getName(), "updateHeaderChargesTable", DIR + "/move-charge.xml", DIR);
		assertEquals("Header Charge table got updated for Given Key", out.getDocumentElement().getAttribute("Msg"));
		// Ordering by HEADER_CHARGES_KEY fixes which row each next call lands on. The first row
		// gets the new header key and the second keeps its own, so only the given charge moves.
		try (Statement s = YFSContext.getCurrentContext().getConnection().createStatement();
				ResultSet rs = s.executeQuery("SELECT HEADER_CHARGES_KEY, HEADER_KEY FROM CARTER.YFS_HEADER_CHARGES ORDER BY HEADER_CHARGES_KEY")) {
			rs.next();
			assertEquals("2026121010000009", rs.getString("HEADER_KEY"));
			rs.next();
			assertEquals("2026121010000001", rs.getString("HEADER_KEY"));
		}
	}

	@Test
	void withoutAHeaderChargeKeyItStops() {
		YFSException e = assertThrows(YFSException.class,
				() -> Host.run(TWCCUpdateHeaderChargesTable.class.getName(), "updateHeaderChargesTable", DIR + "/no-charge-key.xml", DIR));
		assertEquals("MandatoryValuesMissing", e.getErrorCode());
	}
}
