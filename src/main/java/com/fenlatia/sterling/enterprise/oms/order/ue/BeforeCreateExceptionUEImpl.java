/*
 * Before an inbox exception is created, compares its ExceptionType with a value read from a common
 * code list. On a match it appends a ConsolidationTemplate holding a blank Inbox element to the
 * input. Any other exception type passes through unchanged, and the same document object is
 * returned in both cases.
 */
package com.fenlatia.sterling.enterprise.oms.order.ue;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.ycp.japi.ue.YCPBeforeCreateExceptionUE;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BeforeCreateExceptionUEImpl extends FenlatiaBaseCustomAPI implements YCPBeforeCreateExceptionUE{
	private static YFCLogCategory log = YFCLogCategory.instance(BeforeCreateExceptionUEImpl.class);

	public BeforeCreateExceptionUEImpl() {

	}

	public Document beforeCreateException(YFSEnvironment env, Document docInXML)
			throws YFSUserExitException {
		Element eInbox=docInXML.getDocumentElement();
		// Both the configured value and the input attribute are trimmed, so surrounding whitespace
		// on either side does not prevent a match.
		String qexception_Type = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, "BACK_ORDER_QUEUE", "DEFAULT","CAN_ENT_QUEUE_EXC").trim();
		String exception_type_Input=eInbox.getAttribute("ExceptionType").trim();
		if(qexception_Type.equals(exception_type_Input)){
			Element eConsTemplate=docInXML.createElement("ConsolidationTemplate");
			eInbox.appendChild(eConsTemplate);
			Element eConsInbox=docInXML.createElement("Inbox");
			eConsTemplate.appendChild(eConsInbox);
			// The blank values only name which Inbox fields the template carries: ActiveFlag,
			// ExceptionType and OrderNo.
			eConsInbox.setAttribute("ActiveFlag", "");
			eConsInbox.setAttribute("ExceptionType", "");
			eConsInbox.setAttribute("OrderNo", "");
			log.debug ("Output from UE is: "+ XMLUtil.getXMLString(docInXML));
			
		}
		return docInXML;
	}
}
