/*
 * Runs the base agent with criteria that name a get-jobs service and an execute service. Each job
 * that FenlatiaGetOpenTasks returns goes to FenlatiaProcessTask. The agent throws
 * CONFIGURATION_MISSING when the criteria lack the execute service.
 */
package com.fenlatia.sterling.enterprise.oms.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class FenlatiaBaseAgentTest {

	static final String D = "src/test/resources/fsched/misc/base/";

	@Test
	void jobsOfTheGetJobsServiceGoToTheExecuteService() throws Throwable {
		// The agent method returns the two jobs given by the stored answers in the base folder.
		List<?> jobs = (List<?>) Host.run(FenlatiaBaseAgent.class.getName(), "agent", D + "criteria.xml", D);
		assertEquals(2, jobs.size());
		List<Document> done = Host.calls("FenlatiaProcessTask");
		assertEquals("T1", YFCDocument.getDocumentFor(done.get(0)).getDocumentElement().getAttribute("TaskId"));
		assertEquals("T2", YFCDocument.getDocumentFor(done.get(1)).getDocumentElement().getAttribute("TaskId"));
		// the first call is told it is the first run, the next one gets the last job
		assertEquals("Y", YFCDocument.getDocumentFor(Host.calls("FenlatiaGetOpenTasks").get(0)).getDocumentElement().getAttribute("FirstRun"));
		// The second get-jobs call carries the last job processed, T2, so the next fetch can
		// continue from it.
		assertEquals("T2", YFCDocument.getDocumentFor(Host.calls("FenlatiaGetOpenTasks").get(1)).getDocumentElement().getAttribute("TaskId"));
	}

	@Test
	void missingExecuteServiceStopsTheAgent() {
		YFSException e = assertThrows(YFSException.class, () -> Host.run(FenlatiaBaseAgent.class.getName(), "agent", D + "criteria-no-exec.xml", D));
		assertEquals("CONFIGURATION_MISSING", e.getErrorCode());
	}
}
