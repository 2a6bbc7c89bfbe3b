/*
 * Checks the stampInstructions method of FenlatiaEntStampInstructions by running it through Host
 * on order files under D. It then reads back the getCommonCodeList and changeOrder inputs that
 * Host.calls gives, and checks the code type and organization asked for and the text and code
 * stamped on each Instruction.
 */
package com.fenlatia.sterling.enterprise.oms.Instructions.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import org.junit.jupiter.api.Test;

import standin.Host;

class FenlatiaEntStampInstructionsTest {

	static final String D = "src/test/resources/fsched/misc/";

	/**
	 * Parses the first entry Host.calls gives for the name and returns its root, so only the first
	 * such call of a run is checked.
	 */
	static YFCElement call(String name) {
		return YFCDocument.getDocumentFor(Host.calls(name).get(0)).getDocumentElement();
	}

	@Test
	void orderInstructionsGetTheirCommonCodeText() throws Throwable {
		Host.run(FenlatiaEntStampInstructions.class.getName(), "stampInstructions", D + "instr/order.xml", D + "instr");
		assertEquals("ORD_SPE_INSTRUCTION", call("getCommonCodeList").getAttribute("CodeType"));
		YFCNodeList<YFCElement> instructions = call("changeOrder").getElementsByTagName("Instruction");
		assertEquals("Wrap as a gift", instructions.item(0).getAttribute("InstructionText"));
		assertEquals("GIFT", instructions.item(0).getChildElement("Extn").getAttribute("ExtnInstructionCode"));
		// Unlike the first instruction, the second is expected to get the text UNKNOWN.
		assertEquals("UNKNOWN", instructions.item(1).getAttribute("InstructionText"));
	}

	@Test
	void lineInstructionsUseTheCodesOfTheOrdersEnterprise() throws Throwable {
		Host.run(FenlatiaEntStampInstructions.class.getName(), "stampInstructions", D + "instr-line/order.xml", D + "instr-line");
		YFCElement codes = call("getCommonCodeList");
		// Line instructions look up ORD_PROD_INSTRUCTION rather than the order-level
		// ORD_SPE_INSTRUCTION, under the organization FENLATIA_MEX_ENT.
		assertEquals("ORD_PROD_INSTRUCTION", codes.getAttribute("CodeType"));
		assertEquals("FENLATIA_MEX_ENT", codes.getAttribute("CallingOrganizationCode"));
		assertEquals("Ticket each unit", call("changeOrder").getElementsByTagName("Instruction").item(0).getAttribute("InstructionText"));
	}

	@Test
	void instructionsOfEveryLineAreStamped() throws Throwable {
		// This uses the same folder as the test above but an order with two lines, so both
		// Instruction elements of the changeOrder input are checked.
		Host.run(FenlatiaEntStampInstructions.class.getName(), "stampInstructions", D + "instr-line/two-lines.xml", D + "instr-line");
		YFCNodeList<YFCElement> instructions = call("changeOrder").getElementsByTagName("Instruction");
		assertEquals("Ticket each unit", instructions.item(0).getAttribute("InstructionText"));
		assertEquals("Ticket each unit", instructions.item(1).getAttribute("InstructionText"));
		assertEquals("TICKET", instructions.item(1).getChildElement("Extn").getAttribute("ExtnInstructionCode"));
	}
}
