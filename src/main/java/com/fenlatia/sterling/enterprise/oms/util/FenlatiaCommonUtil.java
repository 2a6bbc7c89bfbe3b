/*
 * Passes API and service calls on to the Fenlatia CommonUtil with the same arguments, so its
 * template rules hold here: a null Document template or a blank String template runs the API with
 * no template set.
 */
package com.fenlatia.sterling.enterprise.oms.util;

import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * API and service calls: hands on to CommonUtil
 */
public class FenlatiaCommonUtil {

	public static Document invokeAPI(YFSEnvironment env, String apiName, Document inDoc) {
		return CommonUtil.invokeAPI(env, apiName, inDoc);
	}

	/**
	 * A template that starts with < is parsed as XML.
	 */
	public static Document invokeAPI(YFSEnvironment env, String template, String apiName, Document inDoc) {
		return CommonUtil.invokeAPI(env, template, apiName, inDoc);
	}

	public static Document invokeAPI(YFSEnvironment env, Document template, String apiName, Document inDoc) {
		return CommonUtil.invokeAPI(env, template, apiName, inDoc);
	}

	public static Document invokeService(YFSEnvironment env, String serviceName, Document inDoc) {
		return CommonUtil.invokeService(env, serviceName, inDoc);
	}
}
