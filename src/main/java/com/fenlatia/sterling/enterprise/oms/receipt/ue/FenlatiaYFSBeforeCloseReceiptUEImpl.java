package com.fenlatia.sterling.enterprise.oms.receipt.ue;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaPropertiesUtil;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCLocale;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSBeforeCloseReceiptUE;

import java.util.Calendar;

import org.w3c.dom.Document;

/**
 *	This class is invoked before a Receipt is closed.	
 *	The following operations are performed for each invocation of this interface: <br/>
 *  1. Check to see if the Receipt was last modified at least the retention time (in days) ago <br/>  
 *  2. If so, return an XML document with the Attribute "CanReceiptBeClosed" set to "Y," otherwise default to "N" <br/>
 *	
 */
public class FenlatiaYFSBeforeCloseReceiptUEImpl extends FenlatiaBaseCustomAPI implements YFSBeforeCloseReceiptUE {
	
	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaYFSBeforeCloseReceiptUEImpl.class);	
	
	/**
	 * Number of days old a receipt's last modified date must be for this UE to return a true value to close the Receipt  
	 */
	private static final int DEFAULT_RETENTION_TIME = 60;
	
	/**
	 * Enterprise Code
	 */
	private String enterpriseCode = "";

	/**
     * Decides whether the Receipt can be closed, based on how many days ago it was last modified.
     *      
     * @param inXML
     * @return
     * @throws YFSUserExitException 
     */
	public Document beforeCloseReceipt(YFSEnvironment env, Document inXML) throws YFSUserExitException {
		log.beginTimer("YFSBeforeCloseReceiptUEImpl");
	
		YFCDocument ydInputDoc = null;
		
		// Test for void inXML
		if (YFCObject.isNull(inXML) || YFCObject.isVoid(inXML)) {
			throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005005", "A null message was received.");
		} 
		
		ydInputDoc = YFCDocument.getDocumentFor(inXML);		
		verbose(log, "Input to com.fenlatia.sterling.enterprise.oms.receipt.ue.FenlatiaYFSBeforeCloseReceiptUEImpl.beforeCloseReceipt():" + crlf + ydInputDoc);

		// If not void continue
		YFCElement inputElem = null;
		if (!YFCDocument.isVoid(ydInputDoc)) {
			inputElem = ydInputDoc.getDocumentElement();
			// Kept in a field because getCommonCodeRetentionTime reads it as the OrganizationCode,
			// so it must be set before that call. It is empty when the input has no
			// EnterpriseCode.
			enterpriseCode = inputElem.getAttribute("EnterpriseCode", "");
		} else {
			throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005005", "A non XML message was received.");
		}

		// Precedence is common code, then the RECEIPT_MIN_OPEN_TIME property, then the default of
		// 60 days. A property that is missing or not an integer keeps the earlier value.
		int retentionTime = DEFAULT_RETENTION_TIME;
		
		// Try to get the Retention Time setting from the properties. If any errors occur, simply use the DEFAULT
		try {
			retentionTime = Integer.parseInt(FenlatiaPropertiesUtil.getPropertyValue(env, "RECEIPT_MINIMUM_OPEN_TIME"));

			debug(log, "Retrieved retention time of " + retentionTime + " days "
					   + "from /properties/customer_overrides.properties.");
		} catch (Exception e) {
			debug(log, e.getMessage());
		}
		
		// Try to get the Retention Time setting from the commonCode. If any errors occur, keep the current value
		int j = getCommonCodeRetentionTime(env);
		// -1 means there is no usable common code, so a configured value of -1 cannot be told
		// apart and is ignored. A value of 0 is accepted.
		if(j != -1) {
			retentionTime = j;
		}
		
		// Check to see if the Receipt was modified at least the retention time ago
		YFCDate ydModifyts = inputElem.getDateAttribute("Modifyts");
		
		Calendar now = Calendar.getInstance();

		int x = ydModifyts.diffDays(new YFCDate(now.getTime()));
		
		debug(log, "Difference in days between today's date and this Receipt's Modifyts: " + x);
		
		String retVal = "N";
		String receiptNo = inputElem.getAttribute("ReceiptNo", "");

		// Inclusive comparison: with a retention time of 60, a difference of 60 days returns Y and
		// 59 returns N.
		if (x >= retentionTime) {
			retVal = "Y";
			debug(log, "Closing ReceiptNo: " + receiptNo + "." );
		} else {
			verbose(log, "Not enough time has elapsed since ReceiptNo" + receiptNo + " last modified on " + ydModifyts.getDateTimeString(YFCLocale.getDefaultLocale()) + ".");
			verbose(log, "Receipts are eligible to be closed " + retentionTime + " days after they were last modified.");
		}

		// The response always has a Receipt root whose only attribute is CanReceiptBeClosed, set
		// to Y or N.
		YFCDocument ydRetDoc = YFCDocument.createDocument("Receipt");
		YFCElement ydRetDocElm = ydRetDoc.getDocumentElement();
		ydRetDocElm.setAttribute("CanReceiptBeClosed", retVal);
		
		verbose(log, "Returning: " + crlf + ydRetDocElm);

		log.endTimer("YFSBeforeCloseReceiptUEImpl");
	
		return ydRetDoc.getDocument();
	}
	
	/**
	 * This method returns the retention time if the common code RCPT_MIN_OPEN_TIME exists in the installation
	 * @param env
	 * @return
	 * @throws YFSException
	 */
	public int getCommonCodeRetentionTime(YFSEnvironment env) throws YFSException {
		final String commonCodeType = "RCPT_MIN_OPEN_TIME";
		int retentionTime = -1;
		debug(log,"YFSBeforeCloseReceiptUEImpl:: getCommonCodeRetentionTime ::Start :"+commonCodeType);
		
		YFCDocument commonCode = YFCDocument.createDocument("CommonCode");
		commonCode.getDocumentElement().setAttribute("CodeType", "RCPT_MIN_OPEN_TIME");
		commonCode.getDocumentElement().setAttribute("OrganizationCode", enterpriseCode);
		YFCDocument ydOutputCommonCodeList = null;
		
		try {
			ydOutputCommonCodeList = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getCommonCodeList", commonCode.getDocument()));
			verbose(log, "FenlatiaYFSBeforeCloseReceiptUEImpl:: getCommonCodeList :: " + ydOutputCommonCodeList.getString());
			YFCElement yeCommonCode = ydOutputCommonCodeList.getDocumentElement()
					.getChildElement("CommonCode");
			if (yeCommonCode != null) {
				String tmpRtTm = yeCommonCode.getAttribute("CodeValue", "");
				// An empty CodeValue is treated the same as a missing code.
				if(!tmpRtTm.equalsIgnoreCase("")) {
					retentionTime = Integer.parseInt(tmpRtTm);
					debug(log, "Retention time set from Common Code Type: " + commonCodeType + " to " + retentionTime +" days.");
				}
			}
		} catch (NumberFormatException nfe) {
			error(log, "Unable to parse the CodeValue attribute to an int.");
		} catch(Exception e) {
			error(log, "Exception occured trying to call getCommonCodeList or while trying to process the output.");
		}
		return retentionTime;
	}
}
