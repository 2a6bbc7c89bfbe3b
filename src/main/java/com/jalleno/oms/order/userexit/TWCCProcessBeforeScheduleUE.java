/*
 * Decides whether the platform may go on processing an order: only DocumentType 0001 is checked,
 * and any other document type is allowed.
 */
package com.jalleno.oms.order.userexit;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSCheckOrderBeforeProcessingUE;

import org.w3c.dom.Document;

public class TWCCProcessBeforeScheduleUE implements
		YFSCheckOrderBeforeProcessingUE {

	@Override
	public boolean checkOrderBeforeProcessing(YFSEnvironment env,
			Document inXML) throws YFSUserExitException {

		boolean bReturn = true;
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement eleRoot = inputDoc.getDocumentElement();

		String sDocType = eleRoot.getAttribute("DocumentType");

		// Only a trimmed DocumentType of exactly 0001 enters the checks below.
		if (sDocType != null	&& "0001".equals(sDocType.trim())) {

			String sTransactionId = eleRoot.getAttribute("TransactionId");
			// SCHEDULE.0001 is always allowed. RELEASE.0001 and CHAINED_ORDER_CREATE need a
			// PaymentStatus of PAID, AUTHORIZED, INVOICED or NOT_APPLICABLE, ignoring case. Any
			// other transaction id is refused.
			if (sTransactionId != null	&& "SCHEDULE.0001".equalsIgnoreCase(sTransactionId.trim())) { 
				bReturn = true;
			} else if ("RELEASE.0001".equalsIgnoreCase(sTransactionId)
					|| "CHAINED_ORDER_CREATE".equalsIgnoreCase(sTransactionId)) {
				String sPaymentStatus = eleRoot.getAttribute("PaymentStatus");

				if (sPaymentStatus != null && (sPaymentStatus.equalsIgnoreCase("PAID") ||
						sPaymentStatus.equalsIgnoreCase("AUTHORIZED") 
						|| sPaymentStatus.equalsIgnoreCase("INVOICED") 
						|| sPaymentStatus.equalsIgnoreCase("NOT_APPLICABLE"))) {
					bReturn = true;				
				} else {
					bReturn = false;
				}
			} else {
				bReturn = false;
			}
		}

	return bReturn;
	}

}
