/* Stand-in for the host's com.yantra.omp.agent.YFSReleaseOrderAgent, the release agent: a task it is given is printed
 * and recorded like an API call (name YFSReleaseOrderAgent), and, as the host does once a task is done, its yfs_task_q
 * row (TaskQKey) leaves the stand-in database. */
package com.yantra.omp.agent;

import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfs.japi.YFSEnvironment;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import org.w3c.dom.Document;

import standin.Host;

public class YFSReleaseOrderAgent {

	public void executeTask(YFSEnvironment env, Document task) throws SQLException {
		Host.call(env, "executeTask", "YFSReleaseOrderAgent", task);
		String taskQKey = task.getDocumentElement().getAttribute("TaskQKey");
		if (env instanceof YFSContext && taskQKey.length() > 0) {
			PreparedStatement done = ((YFSContext) env).getConnection().prepareStatement("DELETE FROM CARTER.YFS_TASK_Q WHERE TASK_Q_KEY = ?");
			done.setString(1, taskQKey);
			done.executeUpdate();
			done.close();
		}
	}
}
