/*
 * Runs two release user exits through Host, each with an input XML and the release-codes data
 * directory, then checks what each one returns. checkOrderBeforeProcessing is expected to return a
 * Boolean. confirmAssignments returns a Document whose OrderLine elements carry the reject flags
 * and assigned quantities. One case chains the two exits with a Before parameter, so the confirm
 * step works on what the check found earlier in the same release.
 */
package com.fenlatia.sterling.enterprise.oms.release.ue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.w3c.dom.Document;

import standin.Host;

class ReleaseUserExitsTest {

	private static final String DIR = "src/test/resources/frelease/";

	/**
	 * Only check-release-full.xml is expected to pass the check; the schedule-source fixture and
	 * the partial release both give false.
	 */
	@ParameterizedTest
	@CsvSource({
		"check-schedule.xml, false",
		"check-release.xml, false",
		"check-release-full.xml, true" })
	void checkOrderBeforeProcessingAnswersFromTheScheduleSourceAndTheFillRate(String input, boolean expected) throws Throwable {
		Object out = Host.run(CheckOrderBeforeProcessingUEImpl.class.getName(), "checkOrderBeforeProcessing", DIR + input, DIR + "release-codes");
		// The expected value is boxed to Boolean, so the exit must return a Boolean; a String
		// "true" would not be equal to it.
		assertEquals(expected, out);
	}

	@Test
	void confirmAssignmentsRejectsEveryLineBelowTheFillRate() throws Throwable {
		Document out = (Document) Host.run(ConfirmAssignmentsUEImpl.class.getName(), "confirmAssignments", DIR + "confirm-release.xml", DIR + "release-codes");
		for (YFCElement line : YFCDocument.getDocumentFor(out).getDocumentElement().getElementsByTagName("OrderLine")) {
			// The two reject markers use different encodings: Y on the line, and the text true on
			// its first schedule's RejectAssignment.
			assertEquals("Y", line.getAttribute("OrderLineReject"));
			assertEquals("true", line.getChildElement("Schedules").getChildElement("Schedule").getAttribute("RejectAssignment"));
		}
	}

	@Test
	void confirmAssignmentsOfASalesOrderRejectsBelowTheFillRateThatTheCheckBeforeProcessingFound() throws Throwable {
		// the order picture comes from the check before processing, run earlier in the same release
		Document out = (Document) Host.run(ConfirmAssignmentsUEImpl.class.getName(), "confirmAssignments", DIR + "confirm-release-0001.xml", DIR + "release-codes",
				"Before=" + CheckOrderBeforeProcessingUEImpl.class.getName() + ":checkOrderBeforeProcessing");
		for (YFCElement line : YFCDocument.getDocumentFor(out).getDocumentElement().getElementsByTagName("OrderLine")) {
			assertEquals("Y", line.getAttribute("OrderLineReject"));
		}
	}

	@Test
	void confirmAssignmentsOfARepackOrderFillsOnlyItsActiveSequence() throws Throwable {
		// The fixture is a repack order with sequences, and every line must have no
		// OrderLineReject attribute at all, so even an explicit N would fail this test.
		Document out = (Document) Host.run(ConfirmAssignmentsUEImpl.class.getName(), "confirmAssignments", DIR + "confirm-sequences.xml", DIR + "release-codes");
		for (YFCElement line : YFCDocument.getDocumentFor(out).getDocumentElement().getElementsByTagName("OrderLine")) {
			// an accepted line is left as it came
			assertEquals(null, line.getAttribute("OrderLineReject"));
		}
	}

	@Test
	void consoleReleaseOfASalesAssemblyOrderBelowOneKitAssignsNothing() throws Throwable {
		// ProgId=console runs the exit as a console release, and each line's first schedule must
		// then show a TotalAssignedQty of 0.
		Document out = (Document) Host.run(ConfirmAssignmentsUEImpl.class.getName(), "confirmAssignments", DIR + "confirm-assembly.xml", DIR + "release-codes",
				"ProgId=console");
		for (YFCElement line : YFCDocument.getDocumentFor(out).getDocumentElement().getElementsByTagName("OrderLine")) {
			assertEquals("0", line.getChildElement("Schedules").getChildElement("Schedule").getAttribute("TotalAssignedQty"));
		}
	}
}
