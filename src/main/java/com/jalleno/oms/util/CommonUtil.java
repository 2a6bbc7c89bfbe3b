/*
 * Passes API, service, sequence and clock calls on to the Fenlatia CommonUtil unchanged, and adds
 * date formatting, environment creation and node serialization of its own. invoke is a second name
 * for the untemplated invokeAPI, and executeFlow reaches the same service call as invokeService.
 */
package com.jalleno.oms.util;

import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Calls on the host: hands the API and service calls on to the Fenlatia
 * CommonUtil, and creates environments
 */
public class CommonUtil {

	private static YFCLogCategory log = YFCLogCategory.instance(CommonUtil.class);

	public static Document invokeAPI(YFSEnvironment env, String apiName, Document inDoc) {
		return com.fenlatia.sterling.enterprise.oms.util.CommonUtil.invokeAPI(env, apiName, inDoc);
	}

	public static Document invokeAPI(YFSEnvironment env, Document template, String apiName, Document inDoc) {
		return com.fenlatia.sterling.enterprise.oms.util.CommonUtil.invokeAPI(env, template, apiName, inDoc);
	}

	public static Document invokeAPI(YFSEnvironment env, String template, String apiName, Document inDoc) {
		return com.fenlatia.sterling.enterprise.oms.util.CommonUtil.invokeAPI(env, template, apiName, inDoc);
	}

	public static Document invoke(YFSEnvironment env, String apiName, Document inDoc) {
		return invokeAPI(env, apiName, inDoc);
	}

	public static Document invokeService(YFSEnvironment env, String serviceName, Document inDoc) {
		return com.fenlatia.sterling.enterprise.oms.util.CommonUtil.invokeService(env, serviceName, inDoc);
	}

	public static Document executeFlow(YFSEnvironment env, String serviceName, Document inDoc) {
		return com.fenlatia.sterling.enterprise.oms.util.CommonUtil.executeFlow(env, serviceName, inDoc);
	}

	/**
	 * The name is joined into the query text select <name>.nextval from dual. A SQLException comes
	 * back as a YFSException with code SQLException, and a query that returns no row gives null.
	 */
	public static String getSequenceNextVal(YFSEnvironment env, String sequenceName) {
		return com.fenlatia.sterling.enterprise.oms.util.CommonUtil.getSequenceNextVal(env, sequenceName);
	}

	public static String getCurrentTime(String pattern) {
		return com.fenlatia.sterling.enterprise.oms.util.CommonUtil.getCurrentTime(pattern);
	}

	/**
	 * Each call makes a new formatter, so no formatter is shared between threads; a null date
	 * throws.
	 */
	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Creates a new environment for the user and program
	 */
	public static YFSEnvironment createEnvironment(String userId, String progId) {
		// For user U1 and program P1 the host gets <YFSEnvironment userId="U1" progId="P1"/>.
		Document envDoc = XMLUtil.createDocument("YFSEnvironment");
		envDoc.getDocumentElement().setAttribute("userId", userId);
		envDoc.getDocumentElement().setAttribute("progId", progId);
		return com.fenlatia.sterling.enterprise.oms.util.CommonUtil.getApi().createEnvironment(envDoc);
	}

	/**
	 * A Document is written whole. Any other node is cast to Element, so a text or attribute node
	 * throws ClassCastException, while null passes the cast and gives null.
	 */
	public static String toXml(Node node) {
		if (node instanceof Document) {
			return XMLUtil.getXMLString((Document) node);
		}
		return XMLUtil.getElementXMLString((Element) node);
	}
}
