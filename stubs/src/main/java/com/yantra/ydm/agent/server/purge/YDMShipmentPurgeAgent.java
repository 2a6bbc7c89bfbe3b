/* Stand-in for the host's com.yantra.ydm.agent.server.purge.YDMShipmentPurgeAgent: the host's shipment purge agent.
 * purge prints the shipment it is handed and deletes it and its lines from the stand-in database. */
package com.yantra.ydm.agent.server.purge;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.yantra.shared.ycp.YFSContext;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfs.japi.YFSEnvironment;
import org.w3c.dom.Document;

import standin.Host;

public class YDMShipmentPurgeAgent extends YCPBaseAgent {

	public void executeJob(YFSEnvironment env, Document job) {
		purge(env, job);
	}

	public void initialize(YFSEnvironment env, Document job) {
	}

	public void purge(YFSEnvironment env, Document job) {
		Host.call(env, "purge", "YDMShipmentPurgeAgent", job);
		String key = job.getDocumentElement().getAttribute("ShipmentKey");
		try {
			for (String table : new String[] { "carter.yfs_shipment_line", "carter.yfs_shipment" }) {
				try (PreparedStatement ps = ((YFSContext) env).getConnection().prepareStatement("DELETE FROM " + table + " WHERE shipment_key=?")) {
					ps.setString(1, key);
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
