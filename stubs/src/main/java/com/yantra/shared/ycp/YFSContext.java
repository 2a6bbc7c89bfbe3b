/* Stand-in for the host's com.yantra.shared.ycp.YFSContext: the environment object the host hands in, with a user id,
 * a program id, the transaction objects and API templates of the call, and a connection to the stand-in database. */
package com.yantra.shared.ycp;

import com.yantra.interop.client.ClientVersionSupport;
import com.yantra.yfc.dblayer.YFCDBContext;
import com.yantra.yfs.japi.YFSConnectionHolder;
import com.yantra.yfs.japi.YFSEnvironment;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import org.w3c.dom.Document;

import standin.Database;

public class YFSContext implements YFSEnvironment, YFCDBContext, YFSConnectionHolder, ClientVersionSupport {

	private final String userId;
	private String progId;
	private final Map<String, Object> txnObjects = new HashMap<String, Object>();
	private final Map<String, Object> templates = new HashMap<String, Object>();
	private final HashMap<String, String> clientProperties = new HashMap<String, String>();
	private Connection connection;
	private static final ThreadLocal<YFSContext> CURRENT = new ThreadLocal<YFSContext>();

	public YFSContext(String userId, String progId) {
		this.userId = userId;
		this.progId = progId;
	}

	/** the context the host runs the current thread's call in (the runner sets it for an entry point), or null */
	public static YFSContext getCurrentContext() {
		return CURRENT.get();
	}

	public static void setCurrentContext(YFSContext ctx) {
		CURRENT.set(ctx);
	}

	public String getUserId() {
		return userId;
	}

	public String getProgId() {
		return progId;
	}

	public void setProgID(String progId) {
		this.progId = progId;
	}

	public Object getTxnObject(String name) {
		return txnObjects.get(name);
	}

	public void setTxnObject(String name, Object value) {
		txnObjects.put(name, value);
	}

	public void setApiTemplate(String apiName, Document template) {
		templates.put(apiName, template);
	}

	public void setApiTemplate(String apiName, String template) {
		templates.put(apiName, template);
	}

	public void clearApiTemplate(String apiName) {
		templates.remove(apiName);
	}

	/** the template set for an API, a Document or a template name, or null */
	public Object getApiTemplate(String apiName) {
		return templates.get(apiName);
	}

	public HashMap getClientProperties() {
		return clientProperties;
	}

	public synchronized Connection getConnection() {
		if (connection == null) {
			connection = Database.open();
		}
		return connection;
	}

	public Connection getDBConnection() {
		return getConnection();
	}

	public String toString() {
		return "YFSContext[userId=" + userId + ", progId=" + progId + "]";
	}
}
