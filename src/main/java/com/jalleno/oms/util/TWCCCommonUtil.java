/*
 * Builds, without calling the host, the Inbox document a caller passes to createException: an
 * open, unlocked REPROCESS alert in the given queue, with three TEXT references naming the entity,
 * the interface and the error.
 */
package com.jalleno.oms.util;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Document;

/**
 * Builds the input of the createException API
 */
public class TWCCCommonUtil {

	/**
	 * Returns the Inbox document of an alert in the given queue, with its
	 * Entity, Interface and ErrorReason references
	 */
	public static Document createException(String exceptionType, String errorMsg, String interfaceName, String entityValue, String queueID, String ohk) {

		YFCDocument createExceptionInDoc = YFCDocument.createDocument("Inbox");
		YFCElement createExceptionInRootElem = createExceptionInDoc.getDocumentElement();
		// The order key is set only when it is non-null and not blank after trimming, so a blank
		// key leaves the attribute out rather than writing it empty.
		if( ohk != null && !"".equalsIgnoreCase(ohk.trim())){
			createExceptionInRootElem.setAttribute( "OrderHeaderKey", ohk );
		}
		YFCElement inboxRefListElem = createExceptionInDoc.createElement("InboxReferencesList");
		YFCElement inboxRefErrorElem = createExceptionInDoc.createElement("InboxReferences");
		YFCElement inboxRefInterfaceElem = createExceptionInDoc.createElement("InboxReferences");
		YFCElement inboxRefEntityElem = createExceptionInDoc.createElement("InboxReferences");
		// The references are created error first but appended Entity, Interface, ErrorReason, and
		// that append order is their order in the output.
		createExceptionInRootElem.appendChild(inboxRefListElem);
		inboxRefListElem.appendChild(inboxRefEntityElem);
		inboxRefListElem.appendChild(inboxRefInterfaceElem);
		inboxRefListElem.appendChild(inboxRefErrorElem);

		createExceptionInRootElem.setAttribute("ActiveFlag", "Y");
		// ApiName and FlowName are both the interface name plus Service, so OrderSync gives
		// OrderSyncService and a null name gives nullService.
		createExceptionInRootElem.setAttribute("ApiName", interfaceName + "Service");
		createExceptionInRootElem.setAttribute("AutoResolvedFlag", "N");
		createExceptionInRootElem.setAttribute("ErrorType", "REPROCESS");
		createExceptionInRootElem.setAttribute("ExceptionType", exceptionType);
		createExceptionInRootElem.setAttribute("ExpirationDays", "0");
		createExceptionInRootElem.setAttribute("FlowName", interfaceName + "Service");
		createExceptionInRootElem.setAttribute("LockedFlag", "N");
		createExceptionInRootElem.setAttribute("QueueId", queueID);
		createExceptionInRootElem.setAttribute("Status","OPEN");
		createExceptionInRootElem.setAttribute("Priority","1");
		// Both descriptions put a prefix on the message: a message of Bad SKU reads ErrorReason :
		// Bad SKU, and a null message reads ErrorReason : null.
		createExceptionInRootElem.setAttribute("DetailDescription", "ErrorReason : " + errorMsg );
		createExceptionInRootElem.setAttribute("Description" , "ErrorReason : " + errorMsg);
		inboxRefErrorElem.setAttribute("Name", "ErrorReason");
		inboxRefErrorElem.setAttribute("ReferenceType", "TEXT");
		inboxRefErrorElem.setAttribute("Value", errorMsg);
		inboxRefInterfaceElem.setAttribute("Name", "Interface");
		inboxRefInterfaceElem.setAttribute("ReferenceType", "TEXT");
		inboxRefInterfaceElem.setAttribute("Value", interfaceName);
		inboxRefEntityElem.setAttribute("Name", "Entity");
		inboxRefEntityElem.setAttribute("ReferenceType", "TEXT");
		inboxRefEntityElem.setAttribute("Value", entityValue);
		return createExceptionInDoc.getDocument();
	}
}
