/*
 * Lets TWCC API subclasses call the host through the jalleno CommonUtil. Each method passes its
 * arguments on unchanged, except that a service input may be given as an XML string.
 */
package com.jalleno.oms.util;

import org.w3c.dom.Document;

import com.yantra.yfs.japi.YFSEnvironment;

/**
 * Base class of the TWCC APIs that call the host: hands on to CommonUtil
 */
public class TWCCBaseApi {

	public static Document invokeAPI(YFSEnvironment env, String apiName, Document inDoc) {
		return CommonUtil.invokeAPI(env, apiName, inDoc);
	}

	public static Document invokeAPI(YFSEnvironment env, Document template, String apiName, Document inDoc) {
		return CommonUtil.invokeAPI(env, template, apiName, inDoc);
	}

	public static Document invokeService(YFSEnvironment env, String serviceName, Document inDoc) {
		return CommonUtil.invokeService(env, serviceName, inDoc);
	}

	/**
	 * The string is parsed before the call, so malformed XML fails without reaching the service.
	 */
	public static Document invokeService(YFSEnvironment env, String serviceName, String inXml) {
		return CommonUtil.invokeService(env, serviceName, XMLUtil.getDocument(inXml));
	}
}
