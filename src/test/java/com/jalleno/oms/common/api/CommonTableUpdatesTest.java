/*
 * Exercises the direct table updates of the common API classes on line charges, tax breakup and
 * person info, against the database behind HOST. Each test writes its XML to a fresh temporary
 * file, runs the update through Host.run, and checks the reply message. It then reads the changed
 * column back with SQL through the current YFSContext connection. Missing keys end in a
 * YFSException with code MandatoryValuesMissing, and a person info key that is not of the given
 * order is refused with its own code.
 */
package com.jalleno.oms.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;

import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import standin.Host;

/** the table updates of com.jalleno.oms.common.api, each on the rows of tables/data.sql */
class CommonTableUpdatesTest {

	/**
	 * The shared host directory that every run reads its table data from.
	 */
	static final String HOST = "src/test/resources/jcust/tables";

	/**
	 * JUnit creates a new directory per test, so the input.xml written by one test never feeds
	 * another.
	 */
	@TempDir
	Path dir;

	Object run(Class<?> type, String method, String xml) throws Throwable {
		// Files.writeString replaces input.xml if a test calls run twice, and returns the path
		// that is then handed to Host.run.
		Path input = Files.writeString(dir.resolve("input.xml"), xml);
		return Host.run(type.getName(), method, input.toString(), HOST);
	}

	/**
	 * Reads the first column of the first row, so the query must match at least one row or
	 * getString fails.
	 */
	static String column(String sql) throws Exception {
		try (Statement s = YFSContext.getCurrentContext().getConnection().createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void lineChargeMovesToTheNewLineKey() throws Throwable {
		// LineKey OL9 is the value that ends up in LINE_KEY; an input without OrderLineKey is
		// refused in the next test.
		Document out = (Document) run(TWCCUpdateLineChargesTable.class, "updateLineChargesTable", "<LineCharge LineChargeKey='LC1' OrderLineKey='OL1' OrderHeaderKey='OH1' LineKey='OL9'/>");
		assertEquals("Line Charge table got updated for Given Key", out.getDocumentElement().getAttribute("Msg"));
		assertEquals("OL9", column("SELECT LINE_KEY FROM YFS_LINE_CHARGES WHERE LINE_CHARGES_KEY='LC1'"));
	}

	@Test
	void lineChargeWithoutItsOrderLineKeyStops() {
		YFSException e = assertThrows(YFSException.class, () -> run(TWCCUpdateLineChargesTable.class, "updateLineChargesTable", "<LineCharge LineChargeKey='LC1'/>"));
		assertEquals("MandatoryValuesMissing", e.getErrorCode());
	}

	@Test
	void taxBreakupGetsTheNewTax() throws Throwable {
		Document out = (Document) run(TWCCUpdateTaxBreakupTable.class, "updateTaxBreakupTable", "<TaxBreakup TaxBreakupKey='TB1' OrderHeaderKey='OH1' Tax='4.50'/>");
		assertEquals("Tax table got updated for Given Key", out.getDocumentElement().getAttribute("Msg"));
		// Parsing the column makes 4.50 and 4.5 compare equal, whatever scale the column text
		// comes back in.
		assertEquals(4.5, Double.parseDouble(column("SELECT TAX FROM YFS_TAX_BREAKUP WHERE TAX_BREAKUP_KEY='TB1'")));
	}

	@Test
	void taxBreakupWithNeitherOrderNorLineKeyStops() {
		// Neither OrderHeaderKey nor a line key is given here.
		YFSException e = assertThrows(YFSException.class, () -> run(TWCCUpdateTaxBreakupTable.class, "updateTaxBreakupTable", "<TaxBreakup TaxBreakupKey='TB1' Tax='4.50'/>"));
		assertEquals("MandatoryValuesMissing", e.getErrorCode());
	}

	@Test
	void personInfoOfTheOrderIsUpdatedAndNoted() throws Throwable {
		Document out = (Document) run(TWCCUpdatePersonInfoTable.class, "updatePersonInfoTable", "<PersonInfo OrderHeaderKey='OH1' PersonInfoKey='PI1' FirstName='Jane' AddressLine1='9 New St'/>");
		assertEquals("Given PersonInfo got updated", out.getDocumentElement().getAttribute("Msg"));
		assertEquals("9 New St", column("SELECT ADDRESS_LINE1 FROM YFS_PERSON_INFO WHERE PERSON_INFO_KEY='PI1'"));
		assertEquals("Jane", column("SELECT FIRST_NAME FROM YFS_PERSON_INFO WHERE PERSON_INFO_KEY='PI1'"));
		String note = YFCDocument.getDocumentFor(Host.calls("changeOrder").get(0)).getElementsByTagName("Note").item(0).getAttribute("NoteText");
		// The note sent through changeOrder must mention both the old and the new first address
		// line, and the note text serves as the failure message.
		assertEquals(true, note.contains("1 Old St") && note.contains("9 New St"), note);
	}

	@Test
	void personInfoOfAKeyNotOfTheOrderIsRefused() {
		YFSException e = assertThrows(YFSException.class, () -> run(TWCCUpdatePersonInfoTable.class, "updatePersonInfoTable", "<PersonInfo OrderHeaderKey='OH1' PersonInfoKey='PI7' City='Ottawa'/>"));
		// PI7 is not a person info of OH1, so the update is refused.
		assertEquals("PfoKeyNotBelongsToOrder", e.getErrorCode());
	}

	@Test
	void personInfoWithoutAnOrderStops() {
		YFSException e = assertThrows(YFSException.class, () -> run(TWCCUpdatePersonInfoTable.class, "updatePersonInfoTable", "<PersonInfo PersonInfoKey='PI1' City='Ottawa'/>"));
		assertEquals("MandatoryValuesMissing", e.getErrorCode());
	}

	@Test
	void personInfoByKeyAlone() throws Throwable {
		// updatePersonInfo1 updates by PersonInfoKey alone, with no order key, and its note is not
		// checked here.
		run(TWCCUpdatePersonInfoTable.class, "updatePersonInfo1", "<PersonInfo PersonInfoKey='PI1' City='Ottawa' EMailID='ann@example.com'/>");
		assertEquals("Ottawa", column("SELECT CITY FROM YFS_PERSON_INFO WHERE PERSON_INFO_KEY='PI1'"));
		assertEquals("ann@example.com", column("SELECT EMAILID FROM YFS_PERSON_INFO WHERE PERSON_INFO_KEY='PI1'"));
	}
}
