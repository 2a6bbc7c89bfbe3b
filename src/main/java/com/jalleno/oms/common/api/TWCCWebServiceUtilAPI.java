/*
 * Calls a SOAP web service with the input document and returns its reply, taking the connection
 * settings from the properties configured on the API. Each setting is resolved the same way: a
 * non-blank configured value is trimmed and used as the name of a YFSSystem property. That
 * property's trimmed value wins when present; otherwise the configured text is used literally. The
 * soap action is then built from two resolved values, the endpoint may be extended in development
 * mode, and InvokeSOAPWebservice makes the call.
 */
package com.jalleno.oms.common.api;

import com.jalleno.oms.util.InvokeSOAPWebservice;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.core.YFSSystem;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;

public class TWCCWebServiceUtilAPI extends TWCCBaseCustomAPI {
	
	private Document inDoc;

	private static final YFCLogCategory log = YFCLogCategory.instance(TWCCWebServiceUtilAPI.class);
	
	public Document callWebService(YFSEnvironment env, Document inDoc) {
		
		this.inDoc = inDoc;
		
		
		
		String endPointURL = super.getProperties().getProperty("endPointURL");
		String yfsEndPointURL = endPointURL;
		// With endPointURL configured as "tax.endpoint" and a system property of that name set,
		// the property's value is used; without it the text "tax.endpoint" itself becomes the URL,
		// and a blank setting stays as read.
		if(!YFCObject.isVoid(endPointURL)) {
			endPointURL = endPointURL.trim();
			yfsEndPointURL = YFSSystem.getProperty(endPointURL);
			if(!YFCObject.isVoid(yfsEndPointURL)) {
				yfsEndPointURL = yfsEndPointURL.trim();
			} else {
				yfsEndPointURL = endPointURL;
			}
		}
				
		String user = super.getProperties().getProperty("user");
		String yfsUser = user;
		if(!YFCObject.isVoid(user)) {
			user = user.trim();
			yfsUser = YFSSystem.getProperty(user);
			if(!YFCObject.isVoid(yfsUser)) {
				yfsUser = yfsUser.trim();
			} else {
				yfsUser = user;
			}
		}
		
		String password = super.getProperties().getProperty("password");
		String yfsPassword = password;
		if(!YFCObject.isVoid(password)) {
			password = password.trim();
			yfsPassword = YFSSystem.getProperty(password);
			if(!YFCObject.isVoid(yfsPassword)) {
				yfsPassword = yfsPassword.trim();
			} else {
				yfsPassword = password;
			}
		}
		
			
		String soapActionURL = super.getProperties().getProperty("soapActionURL");
		String yfsSoapActionURL = soapActionURL;
		if(!YFCObject.isVoid(soapActionURL)) {
			soapActionURL = soapActionURL.trim();
			yfsSoapActionURL = YFSSystem.getProperty(soapActionURL);
			if(!YFCObject.isVoid(yfsSoapActionURL)) {
				yfsSoapActionURL = yfsSoapActionURL.trim();
			} else {
				yfsSoapActionURL = soapActionURL;
			}
		}
		String soapActionURI = super.getProperties().getProperty("soapActionURI");
		String yfsSoapActionURI = soapActionURI;
		if(!YFCObject.isVoid(soapActionURI)) {
			soapActionURI = soapActionURI.trim();
			yfsSoapActionURI = YFSSystem.getProperty(soapActionURI);
			if(!YFCObject.isVoid(yfsSoapActionURI)) {
				yfsSoapActionURI = yfsSoapActionURI.trim();
			} else {
				yfsSoapActionURI = soapActionURI;
			}
		}
		
		
		String soapActionOperation = super.getProperties().getProperty("soapActionOperation");
		String yfsSoapActionOperation = soapActionOperation;
		if(!YFCObject.isVoid(soapActionOperation)) {
			soapActionOperation = soapActionOperation.trim();
			yfsSoapActionOperation = YFSSystem.getProperty(soapActionOperation);
			if(!YFCObject.isVoid(yfsSoapActionOperation)) {
				yfsSoapActionOperation = yfsSoapActionOperation.trim();
			} else {
				yfsSoapActionOperation = soapActionOperation;
			}
		}
		
		// Plain concatenation: URL "urn:svc/" and operation "GetTax" give "urn:svc/GetTax", and a
		// missing part appears as the text "null".
		String yfsSoapAction = yfsSoapActionURL + yfsSoapActionOperation;
		
		String soapEnv = super.getProperties().getProperty("soapEnv");
		String yfsSoapEnv = soapEnv;
		if(!YFCObject.isVoid(soapEnv)) {
			soapEnv = soapEnv.trim();
			yfsSoapEnv = YFSSystem.getProperty(soapEnv);
			if(!YFCObject.isVoid(yfsSoapEnv)) {
				yfsSoapEnv = yfsSoapEnv.trim();
			} else {
				yfsSoapEnv = soapEnv;
			}
		}
		
		String serviceMode = super.getProperties().getProperty("serviceMode");
		String yfsServiceMode = serviceMode;
		if(!YFCObject.isVoid(serviceMode)) {
			serviceMode = serviceMode.trim();
			yfsServiceMode = YFSSystem.getProperty(serviceMode);
			if(!YFCObject.isVoid(yfsServiceMode)) {
				yfsServiceMode = yfsServiceMode.trim();
				// Only a serviceMode that resolves through a system property can enable this; a
				// configured literal "development" with no such property takes the else branch and
				// leaves the URL unchanged.
				if("development".equals(yfsServiceMode)) {
					// Appends the trimmed configured operation text, not its resolved value, so
					// when the configured operation is a property name, that name is what gets
					// appended.
					yfsEndPointURL = yfsEndPointURL + "/" + soapActionOperation;
				}
			} else {
				yfsServiceMode = serviceMode;
			}
		}
		
		
		
		log.debug("endPointURL:: "+yfsEndPointURL);
		log.debug("user:: "+yfsUser);
		log.debug("soapAction:: "+yfsSoapAction);
		log.debug("soapEnvStr:: "+yfsSoapEnv);
		log.debug("soapActionURI:: "+yfsSoapActionURI);
		
		Document returnDoc = null;
		try {
			returnDoc = InvokeSOAPWebservice.invokeSoapWebservice(env, inDoc, yfsEndPointURL, yfsSoapAction, yfsSoapActionURI, yfsUser, yfsPassword, yfsSoapEnv);
			log.debug(XMLUtil.getElementXMLString(returnDoc.getDocumentElement()));
			
		} catch (Exception e) {
			// A failure in the call or while logging its reply is rethrown as a YFSException whose
			// message ends with the cause's message.
			throw new YFSException("Expcetion in webservice or peer system not avaliable" + e.getMessage());
		}
		
		return returnDoc;

	}

}
