/* Stand-in for the host's com.yantra.yfs.japi.YFSEnvironment: the environment an API, user exit or agent is called with. */
package com.yantra.yfs.japi;

import org.w3c.dom.Document;

public interface YFSEnvironment {

	String getUserId();

	String getProgId();

	Object getTxnObject(String name);

	void setTxnObject(String name, Object value);

	void setApiTemplate(String apiName, Document template);

	void setApiTemplate(String apiName, String template);

	void clearApiTemplate(String apiName);
}
