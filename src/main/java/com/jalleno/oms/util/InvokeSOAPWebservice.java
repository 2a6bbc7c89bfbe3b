/*
 * Sends an XML document to a SOAP endpoint and returns the reply as a plain DOM document.
 * invokeSoapWebservice first sets the JVM-wide SOAP factory properties, either from getProperty
 * results or from fixed defaults. getSOAPMessage then builds the request by mirroring the input
 * root, its attributes and its child elements into a q0-qualified body element, appends an
 * envString child, and adds SOAPAction and Authorization MIME headers. After connection.call, a
 * fault body becomes a SOAPFault document through getFaultXml, while for a normal body getApiXml
 * keeps the first element child and drops its prefix. The factory lookups must come before message
 * creation, since both factories read those system properties.
 */
package com.jalleno.oms.util;

import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCException;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InvokeSOAPWebservice {

	private static YFCLogCategory log = YFCLogCategory.instance(InvokeSOAPWebservice.class);

	/**
	 * Returns either the endpoint's reply document or a SOAPFault document, so a fault does not
	 * throw. UnsupportedOperationException, SOAPException and MalformedURLException are logged and
	 * rethrown wrapped in YFCException. Any other exception, including one from the getProperty
	 * calls, propagates unchanged.
	 */
	public static Document invokeSoapWebservice(YFSEnvironment env, Document inDoc, String endPointURL,
			String soapAction, String soapActionURI, String uid, String pwd, String soapEnvStr) throws Exception {

		log.debug("  endpointURL: " + endPointURL);
		log.debug("   soapAction: " + soapAction);
		log.debug("soapActionURI: " + soapActionURI);
		log.debug("          uid: " + uid);
		log.debug("          pwd: ****");
		log.debug("   soapEnvStr: " + soapEnvStr);

		Document twccResponseDoc = null;
		MimeHeader header = null;
		SOAPConnectionFactory soapConnectionFactory = null;

		// The factory class name is read through the getProperty API; when the call yields nothing
		// or an empty PropertyValue, a fixed default class is used instead.
		Document docMsgFactoryIn = XMLUtil.createDocument("GetProperty");
		docMsgFactoryIn.getDocumentElement().setAttribute("PropertyName", "javax.xml.soap.MessageFactory");
		Document docMsgFactoryOut = CommonUtil.invokeAPI(env, "getProperty", docMsgFactoryIn);
		
		if (!YFCObject.isVoid(docMsgFactoryOut) &&
												!YFCObject.isVoid(docMsgFactoryOut.getDocumentElement().getAttribute("PropertyValue"))) {
			
			// System.setProperty is JVM-wide, so this choice also affects any other code in the
			// same process that calls MessageFactory.newInstance.
			System.setProperty("javax.xml.soap.MessageFactory", docMsgFactoryOut.getDocumentElement().getAttribute("PropertyValue"));
			log.debug("System javax.xml.soap.MessageFactory set from getProperty output.");
		}
		else {
			//Setting default value
			System.setProperty("javax.xml.soap.MessageFactory", 
													"com.ibm.ws.webservices.engine.soap.MessageFactoryImpl");
			log.debug("System javax.xml.soap.MessageFactory not found by getProperty, set in else statement");
		}

		// Same lookup for the connection factory; it must run before
		// SOAPConnectionFactory.newInstance below, which reads this property.
		Document docConFactoryIn = XMLUtil.createDocument("GetProperty");
		docConFactoryIn.getDocumentElement().setAttribute("PropertyName", "javax.xml.soap.SOAPConnectionFactory");
		Document docConFactoryOut = CommonUtil.invokeAPI(env, "getProperty", docConFactoryIn);
		if (!YFCObject.isVoid(docConFactoryOut) &&
											!YFCObject.isVoid(docConFactoryOut.getDocumentElement().getAttribute("PropertyValue"))) {
			
			System.setProperty("javax.xml.soap.SOAPConnectionFactory", docConFactoryOut.getDocumentElement().getAttribute("PropertyValue"));
			log.debug("System javax.xml.soap.SOAPConnectionFactory set from getProperty output.");
		}
		else {
			log.debug("System javax.xml.soap.SOAPConnectionFactory not found by getProperty, set in else statement");
			//Setting default value
			System.setProperty("javax.xml.soap.SOAPConnectionFactory", 
													"com.ibm.ws.webservices.engine.soap.SOAPConnectionFactoryImpl");
		}

		try {
			soapConnectionFactory = SOAPConnectionFactory.newInstance();
			if ( soapConnectionFactory != null ) {
				log.debug("SOAP Connection Factory instance obtained from factory class");
			}
			// Create SOAP Connection
			SOAPConnection connection = soapConnectionFactory.createConnection();
			if ( connection != null ) {
				log.debug("Connection obtained from SOAP Connection Factory");
			}
			//Send SOAP Message to SOAP Server
			log.debug("*************** getSOAPConnection() *********");
			String strEndpointURL = endPointURL ;
			log.debug("*** strEndpointURL *** " + strEndpointURL);
			// An unparseable endpoint string fails here with MalformedURLException, before any
			// request is built.
			URL endpoint = new URL(strEndpointURL);
			if (endpoint != null){
				log.debug("URL connection obtained " + strEndpointURL);
			}
			SOAPMessage request = getSOAPMessage(inDoc, soapEnvStr, soapActionURI, soapAction, uid, pwd);
			//Print the request message
			log.debug("Sterling SOAPMessage: ");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A write failure here only loses the debug copy of the request; the send below still
			// proceeds.
			try {
				request.writeTo(out);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String strSoapMsg = new String(out.toByteArray());
			log.debug( strSoapMsg );
			MimeHeaders headers = request.getMimeHeaders();
			Iterator iter = headers.getAllHeaders();
			while( iter.hasNext() ) {
				header = (MimeHeader)iter.next();
				// The Authorization header is matched case-insensitively and masked, so this loop
				// does not print the encoded credentials.
				log.debug(header.getName() + "\t'"
						+ ("Authorization".equalsIgnoreCase(header.getName()) ? "****" : header.getValue()) + "'");
			}
			log.debug(CommonUtil.toXml(request.getSOAPPart().getEnvelope()));
			SOAPMessage response = connection.call(request, endpoint);
			// A fault is turned into a SOAPFault document and returned early; callers tell faults
			// from replies by the root element name SOAPFault.
			if( response.getSOAPBody().hasFault() ){
				log.debug("Response is a SOAPFault &&&&&&&&&&&&&&&&&&&");
				SOAPFault soapFault = response.getSOAPBody().getFault();
				log.debug("SOAPFault response " + XMLUtil.getElementXMLString(soapFault));
				twccResponseDoc = getFaultXml(soapFault, soapActionURI);
				log.debug("InvokeSOAPWebservice :: SOAP Fault :: FaultResponse to calling class is :: " + twccResponseDoc);
				return twccResponseDoc;
			} else {
				// Convert SOAPMessage to Document
				twccResponseDoc = getApiXml(response, soapActionURI);
				log.debug("RESPONSE XML FROM ESB:");
				if(!YFCObject.isVoid(twccResponseDoc))
				{
					log.debug(XMLUtil.getXMLString( twccResponseDoc ));
					log.debug(XMLUtil.getXMLString( twccResponseDoc ));
				}
			}   
		}
		catch(UnsupportedOperationException e){
			log.error(e);
			throw(new YFCException(e)) ;
		}
		catch(SOAPException e){
			log.error(e);
			e.printStackTrace();
			if(e.getCause() != null)
				((Throwable) e.getCause()).printStackTrace();
			log.debug("TWCCWSDEBUG -----> SOAPException catch block");
			log.debug("TWCCWSDEBUG -----> " + e.getMessage());
			throw(new YFCException(e)) ;
		}
		catch (MalformedURLException e) {
			log.error(e);
			throw(new YFCException(e)) ;
		}
		// Reached only after a non-fault response, carrying whatever getApiXml produced.
		return twccResponseDoc;

	}
	/**
	 * Formats a random number in [0, 1000000) as a zero-padded six-digit string; for example 42.7
	 * is rounded and formatted as 000043.
	 */
	public static String getRandomIdentifier() {
		double dblRandomNumber = Math.random() * 1000000;
		DecimalFormat df = new DecimalFormat("000000");
		return df.format(dblRandomNumber);
	}
	
	// Creates SOAPMessage out to XML
	@SuppressWarnings({ "unchecked"})
	private static final SOAPMessage getSOAPMessage(Document inXml, String soapEnvString, String soapActionURI, String soapAction,
													String uid, String pwd) throws SOAPException {
		SOAPMessage message = null;
		SOAPPart part = null;
		SOAPEnvelope envelope = null;
		SOAPBody body = null;
		SOAPBodyElement commonRequest = null;
		SOAPElement env = null;

		// The message factory reads the system property set in invokeSoapWebservice, so this must
		// run after that setup.
		MessageFactory messageFactory = MessageFactory.newInstance();
		message = messageFactory.createMessage();
		part = message.getSOAPPart();
		envelope = part.getEnvelope();
		// ns binds the caller's soapActionURI and is used only for the envString element, while q0
		// binds the fixed namespace used for the request root.
		envelope.addNamespaceDeclaration("ns", soapActionURI);
		envelope.addNamespaceDeclaration("q0", "http://oms.jalleno.com/jaxws/IBMSterling");
		body = message.getSOAPBody();
		// The body element reuses the input root's node name; for example an input root
		// CreateOrder becomes q0:CreateOrder.
		commonRequest = body.addBodyElement(envelope.createName(inXml.getDocumentElement().getNodeName(), "q0", "http://oms.jalleno.com/jaxws/IBMSterling"));
		//Copy all the attributes from the document to sop envelope
		Element eleIn = inXml.getDocumentElement();
		NamedNodeMap attrList = eleIn.getAttributes();
		for( int i = 0 ; i < attrList.getLength(); i++ ) {
			Node tempNode = attrList.item(i);
			String strAttr = tempNode.toString();
			// Relies on the attribute's string form being name="value"; for example OrderNo="A1"
			// splits into OrderNo and "A1", and the quotes are then stripped to give A1.
			String[] strAttrArr = strAttr.split("=");
			commonRequest.addAttribute(envelope.createName(strAttrArr[0]), strAttrArr[1].replace("\"", ""));
		}
		//Copy all the attributes from the document to sop envelope  - end
		if (eleIn.hasChildNodes()){
			// Child elements are copied recursively; text nodes in the input are not copied.
			importChildNode(eleIn,commonRequest, envelope);
		}
		
		// envString is added after all the copied children, so it is the last child of the request
		// element.
		env = commonRequest.addChildElement(envelope.createName("envString", "ns", soapActionURI));
		env = getEnvString(env, soapEnvString);

		// Both header helpers change the same message's MimeHeaders and return that message, so
		// the reassignment only chains the calls.
		message = addSOAPAction(message, soapAction);
		message = addAuth(message, uid, pwd);

		return message;
	}

	private static final SOAPElement getEnvString(SOAPElement soapElement, String envString) throws SOAPException {
		soapElement.addTextNode(envString);
		return soapElement;
	}

	private static final SOAPMessage addSOAPAction(SOAPMessage message, String soapAction) {
		MimeHeaders headers = null;

		headers = message.getMimeHeaders();
		headers.addHeader("SOAPAction", soapAction);

		return message;
	}

	private static final SOAPMessage addAuth(SOAPMessage message, String username, String password) {
		MimeHeaders headers = null;
		char[] authorization = null;

		// Builds the HTTP Basic credential from username:password encoded by Base64Coder; getBytes
		// uses the platform default charset.
		authorization = Base64Coder.encode( (username+":"+password).getBytes()) ;

		headers = message.getMimeHeaders();
		headers.addHeader("Authorization", "Basic " + new String(authorization));
		return message;
	}

	private static Document getApiXml(SOAPMessage response, String soapActionURI)
		throws Exception {
		NodeList list = null;
		Document returnDoc = null;
		try {
			Element eleEnv = (Element)  (response.getSOAPPart().getChildNodes().item(0));
			if(eleEnv == null){
				throw new YFSException("Element env not found in SOAP response body");
			}
			list = eleEnv.getChildNodes();
			Element eleSOAPBody = null;
			for (int i = 0; i < list.getLength(); i++) {
				Node nd = list.item(i);
				if (nd instanceof Element) {
					Element ele = (Element) nd;
					// Matches the body only by the literal prefixed name soapenv:Body, ignoring
					// case, so a reply that uses another prefix is treated as having no body.
					if ("soapenv:Body".equalsIgnoreCase(ele.getTagName())){
						eleSOAPBody = ele;
						break;
					}
				}
			}
			if(YFCCommon.isVoid(eleSOAPBody)){
				throw new YFSException("Element returnString not found in SOAP response body");
			}

			// Only the first element child of the body becomes the returned document.
			Iterator<Element> itr = XMLUtil.getChildren(eleSOAPBody);
			Element eleChild = itr.next();
			String str = eleChild.getTagName();
			// The tag is split on the colon to drop its prefix; for example ns2:OrderReply yields
			// OrderReply as the new root name.
			String[] str11 = str.split(":");
			returnDoc = XMLUtil.getDocumentForElement(eleChild);
			//Rename the root element to its name without the namespace prefix
			Element out = (Element)   returnDoc.renameNode(returnDoc.getDocumentElement(),"http://www.w3.org/XML/1998/namespace",str11[1]);
			returnDoc = XMLUtil.getDocumentForElement(out);
			return returnDoc;
		} catch (YFSException ex) {
			throw new YFSException("No text returned in element returnString." + ex.getMessage());
		}
	}
	/**
	 * Copies only the fault code and the fault string into attributes of a new SOAPFault root;
	 * fault detail elements are not carried over.
	 */
	private static final Document getFaultXml(SOAPFault faultResponse, String soapActionURI){
		Document returnDoc =null;

		String SOAPFaultCode = faultResponse.getFaultCode(); 
		log.debug("InvokeSOAPWebservice :: SOAP Fault :: SOAPFaultCode :: "+ SOAPFaultCode);
		String SOAPFaultString = faultResponse.getFaultString();
		log.debug("InvokeSOAPWebservice :: SOAP Fault :: SOAPFaultString :: "+ SOAPFaultString);	

		Document faultResponseDoc = XMLUtil.createDocument("SOAPFault");
		Element faultResponseEle = faultResponseDoc.getDocumentElement();	
		faultResponseEle.setAttribute("SOAPFaultCode", SOAPFaultCode);
		faultResponseEle.setAttribute("SOAPFaultString", SOAPFaultString);
		returnDoc = faultResponseDoc;
		
		return returnDoc;
	}

	/**
	 * Walks element children depth-first, creating an unqualified SOAP child for each one with its
	 * tag name and its attributes, split the same way as the root's, then recursing into it.
	 * Non-element nodes such as text are skipped.
	 */
	private static void importChildNode(Element eleIn, SOAPElement commonRequest, SOAPEnvelope envelope) throws SOAPException {
		NodeList ndl = eleIn.getChildNodes();	
	    for (int i = 0; i < ndl.getLength(); i++) {
			Node nd = ndl.item(i);
		    if (nd instanceof Element) {
		    	SOAPElement soapEle = commonRequest.addChildElement(((Element) nd).getTagName());
				NamedNodeMap attrList1 = nd.getAttributes();
				for( int j = 0 ; j < attrList1.getLength(); j++ ) {
					Node tempNode = attrList1.item(j);
					String strAttr = tempNode.toString();
					String[] strAttrArr = strAttr.split("=");
					soapEle.addAttribute(envelope.createName(strAttrArr[0]), strAttrArr[1].replace("\"", ""));
				}
				if (nd.hasChildNodes()){
					importChildNode((Element)nd,soapEle, envelope);
				}
		    }
	    }	 		
	}	
}
