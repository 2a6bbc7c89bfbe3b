/* Stand-in for the host's com.yantra.ycp.japi.util.YCPBaseAgent: a job-based agent; the runner calls getJobs, then
 * executeJob for each job. */
package com.yantra.ycp.japi.util;

import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Document;

public abstract class YCPBaseAgent {

	public List<Document> getJobs(YFSEnvironment env, Document criteria, Document lastMessage) throws Exception {
		return getJobs(env, criteria);
	}

	public List<Document> getJobs(YFSEnvironment env, Document criteria) throws Exception {
		return new ArrayList<Document>();
	}

	public abstract void executeJob(YFSEnvironment env, Document job) throws Exception;

	public long getPendingJobCount(YFSEnvironment env, YFCElement criteria) {
		return 0;
	}
}
