/*
 * Builds an invoice number for the getInvoiceNo user exit from a store number, a date and a
 * transaction-register pair, joined by hyphens. getInvoiceNo reads the date from the input's first
 * Shipment and the enterprise from its first Order. getTransactionRegisterNo then loads the
 * GET_INVOICE_NO common codes through getCommonCodeList. It picks the _CA code set for enterprise
 * FENLATIA_CAN_ECOM and the plain set for any other enterprise, and adds the next
 * SEQ_STERLING_INVC_COUNTER value to the base transaction number. prepareOutDoc writes the result
 * into the InvoiceNo attribute of an InvoiceHeader document, and any exception along the way is
 * logged and rethrown as a YFSException.
 */
package com.jalleno.oms.invoice.userexit;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.OMPGetInvoiceNoUE;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Returns a custom invoice number built from store, date, transaction and register numbers.
 */
public class TWCCGetInvoiceNumberUEImpl extends TWCCBaseCustomAPI implements
		OMPGetInvoiceNoUE {
	private static YFCLogCategory logger = YFCLogCategory
			.instance(TWCCGetInvoiceNumberUEImpl.class);

	/**
	 * Returns null rather than a document when inDoc is void. Index 2 of the list is read as the
	 * store number and index 1 as the transaction-register pair, so this order must match the
	 * order in which getTransactionRegisterNo adds them.
	 */
	@Override
	public Document getInvoiceNo(YFSEnvironment env, Document inDoc)
			throws YFSUserExitException {

		Document outDoc = null;
		try {
			if (!YFCCommon.isVoid(inDoc)) {
				logger.debug("TWCCGetInvoiceNumberUEImpl - getInvoiceNo input:"
						+ XMLUtil.getXMLString(inDoc));
				String strDate = getDate(env, inDoc);
				String entCode= getEnterprise(env,inDoc);
				ArrayList<String> alCommonCode = getTransactionRegisterNo(env,entCode);
				outDoc = prepareOutDoc(alCommonCode.get(2), strDate,
						(String) alCommonCode.get(1));
			}
			}catch (Exception e) {
			logger.error(e);
			// Every exception ends up here, including a NumberFormatException from non-numeric
			// code values or a StringIndexOutOfBoundsException from a short ShipDate. Callers
			// therefore see only the OMPGetInvoiceNoUE_FAILED code with the original message.
			throw new YFSException(e.getMessage(),
					"OMPGetInvoiceNoUE_FAILED", "User Exit Failed");
		}

		return outDoc;
	}

	/**
	 * Reads EnterpriseCode from the first Order element anywhere in the input and returns null
	 * when there is none, which sends getTransactionRegisterNo down the plain, non-_CA branch.
	 */
	private String getEnterprise(YFSEnvironment env, Document inDoc) {
		
		String entCode=null;
		Element eleOrg = (Element) inDoc.getElementsByTagName("Order").item(0);;
		if (!YFCCommon.isVoid(eleOrg)) {
			entCode = eleOrg.getAttribute("EnterpriseCode");
		}
		return entCode;
	}

	/**
	 * Uses the first ten characters of the first Shipment's ShipDate, matching the yyyy-MM-dd
	 * fallback format. Today's date is used only when no Shipment element exists, so a Shipment
	 * with an empty ShipDate leaves the result null.
	 */
	private String getDate(YFSEnvironment env, Document inDoc) {
		String strDate = null;
		Element eleShipment = (Element) inDoc.getElementsByTagName("Shipment")
				.item(0);
		if (!YFCCommon.isVoid(eleShipment)) {
			String strShipDate = eleShipment.getAttribute("ShipDate");
			if (!YFCCommon.isStringVoid(strShipDate)) {
				// A ShipDate shorter than ten characters throws StringIndexOutOfBoundsException
				// here.
				strDate = strShipDate.substring(0, 10);
			}
		} else {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			strDate = dateFormat.format(date);
		}
		return strDate;
	}

	private Document prepareCommonCodeInDoc() throws ParserConfigurationException {
		Document commoncodeInDoc = XMLUtil.createDocument("CommonCode");
		Element eleCommonCodeIn = commoncodeInDoc.getDocumentElement();
		eleCommonCodeIn.setAttribute("CodeType", "GET_INVOICE_NO");
		return commoncodeInDoc;
	}

	/**
	 * Returns three entries: [0] the raw counter, [1] the transaction number plus the counter and
	 * the register number joined by '-', and [2] the store number. For example, TRANSACTIONNO
	 * 1000, counter 25, REGISTERNO 3 and STORE_NO 42 give "1025-3" and "42", so the invoice number
	 * becomes 42-<date>-1025-3.
	 */
	private ArrayList<String> getTransactionRegisterNo(YFSEnvironment env, String entCode)
			throws Exception {
		String strTransactionNo = null, strRegisterNo = null, strStoreNo = null, strTransactionNoCA = null, 
				strRegisterNoCA = null, strStoreNoCA = null;
		Document commoncodeInDoc = null;
		String strInvoiceCounter=null; 
		commoncodeInDoc = prepareCommonCodeInDoc();
		if (!YFCCommon.isVoid(commoncodeInDoc)) {
			Document commonCodeOutDoc = CommonUtil.invokeAPI(env,
					"getCommonCodeList", commoncodeInDoc);
			if (!YFCCommon.isVoid(commonCodeOutDoc)) {
				Element eleCommonCodeOut = commonCodeOutDoc
						.getDocumentElement();
				Iterator<Element> itrCommonCode = XMLUtil
						.getChildren(eleCommonCodeOut);
				// Each child is matched on its CodeValue. If a value repeats, the last one
				// returned wins, and unmatched values are ignored.
				while (itrCommonCode.hasNext()) {
					Element eleCommonCode = itrCommonCode.next();
					String strCodeValue = eleCommonCode
							.getAttribute("CodeValue");
					String strCodeShortDescription = eleCommonCode
							.getAttribute("CodeShortDescription");
					if ("TRANSACTIONNO".equalsIgnoreCase(strCodeValue)) {
						strTransactionNo = strCodeShortDescription;
					} else if ("REGISTERNO".equals(strCodeValue)) {
						strRegisterNo = strCodeShortDescription;
					} else if ("STORE_NO".equalsIgnoreCase(strCodeValue)) {
						strStoreNo = strCodeShortDescription;
					} else if ("STORE_NO_CA".equalsIgnoreCase(strCodeValue)) {
						strStoreNoCA = strCodeShortDescription;
					} else if ("REGISTERNO_CA".equalsIgnoreCase(strCodeValue)) {
						strRegisterNoCA = strCodeShortDescription;
					} else if ("TRANSACTIONNO_CA"
							.equalsIgnoreCase(strCodeValue)) {
						strTransactionNoCA = strCodeShortDescription;
					}
				}
			}
		}
		ArrayList<String> alCommonCode = new ArrayList<String>();
		if("FENLATIA_CAN_ECOM".equalsIgnoreCase(entCode)){
			strInvoiceCounter = CommonUtil.getSequenceNextVal(env,"SEQ_STERLING_INVC_COUNTER");
			if (!YFCCommon.isVoid(strInvoiceCounter) && !YFCCommon.isVoid(strTransactionNoCA) && !YFCCommon.isVoid(strRegisterNoCA)) {
				// The sum is taken only when the counter, transaction and register values are all
				// present; otherwise the unadjusted transaction number is used. Both operands must
				// parse as int, and the addition is plain int arithmetic that wraps past
				// Integer.MAX_VALUE.
				int intTranNo = Integer.parseInt(strTransactionNoCA) + Integer.parseInt(strInvoiceCounter);
				strTransactionNoCA = Integer.toString(intTranNo);
			}
			alCommonCode.add(strInvoiceCounter);
			alCommonCode.add(strTransactionNoCA + "-" +strRegisterNoCA);
			alCommonCode.add(strStoreNoCA);
		}else{
			// Takes the same steps as the _CA branch but uses the TRANSACTIONNO, REGISTERNO and
			// STORE_NO codes.
			strInvoiceCounter = CommonUtil.getSequenceNextVal(env,"SEQ_STERLING_INVC_COUNTER");
			if (!YFCCommon.isVoid(strInvoiceCounter) && !YFCCommon.isVoid(strTransactionNo) && !YFCCommon.isVoid(strRegisterNo)) {
				int intTranNo = Integer.parseInt(strTransactionNo) + Integer.parseInt(strInvoiceCounter);
				strTransactionNo = Integer.toString(intTranNo);
			}
			alCommonCode.add(strInvoiceCounter);
			alCommonCode.add(strTransactionNo + "-" +strRegisterNo);
			alCommonCode.add(strStoreNo);
		}

		return alCommonCode;
	}

	private Document prepareOutDoc(String strStoreNo, String strDate,
			String strTranRegNo) {
		Document outDoc = null;
		outDoc = XMLUtil.createDocument("InvoiceHeader");
		Element eleOut = outDoc.getDocumentElement();
		String strInvoiceNo = strStoreNo + "-" + strDate + "-" + strTranRegNo;
		eleOut.setAttribute("InvoiceNo", strInvoiceNo);
		return outDoc;
	}
}
