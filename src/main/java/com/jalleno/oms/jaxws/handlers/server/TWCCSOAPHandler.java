/*
 * Logs the full XML document that owns each SOAP body passing through the handler chain, for
 * normal messages and faults alike, without altering the message.
 */
package com.jalleno.oms.jaxws.handlers.server;

import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

public class TWCCSOAPHandler implements SOAPHandler<SOAPMessageContext> {
	
	private static YFCLogCategory log = YFCLogCategory.instance(TWCCSOAPHandler.class); 
	
	public TWCCSOAPHandler() {

    }
    
    public Set<QName> getHeaders() {
        return null;
    }
    
    public void close(MessageContext messagecontext) {

    }

    /**
     * A SOAPException while reading the body is printed and swallowed; returning false stops later
     * handlers from processing this fault.
     */
    public boolean handleFault(SOAPMessageContext context) {
    		try {
				log.forceLog("\nReceived SOAPFault contents of\n" + XMLUtil.getXMLString(context.getMessage().getSOAPBody().getOwnerDocument()));
			} catch (SOAPException e) {
				e.printStackTrace();
			}  
        return false;
    }

    // handleMessage() will be called only if the message is processed successfully-- no fault
    public boolean handleMessage(SOAPMessageContext context) {
    	try {
			log.forceLog("\nReceived SOAPMessage/SOAPBody contents of\n" + XMLUtil.getXMLString(context.getMessage().getSOAPBody().getOwnerDocument()));
		} catch (SOAPException e) {
			e.printStackTrace();
		} 
        // Returning true lets the chain continue normally, and a logging failure above never
        // changes this result.
        return true;
    }
}
