package com.jalleno.oms.order.shipment.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.jalleno.oms.util.XPathUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Properties;

import org.w3c.dom.Document;

/**
 * This Class is used for consuming the Statuses from FEDEX.
 */
public class TWCCFedexUpdates implements YIFCustomApi {
	private static final YFCLogCategory log = YFCLogCategory
			.instance(TWCCFedexUpdates.class);
	boolean isVerboseEnabled = log.isVerboseEnabled();
	boolean isDebugEnabled = log.isDebugEnabled();
	private Properties  properties;
	
	/**
	 * This method is responsible for calling the underlying operations based on the statuses sent by FEDEX
	 * @param env 
	 * @param inDoc The Input document received from Third Party 
	 * @return	inDoc The Input document itself
	 * @throws YFSException if the input or the service configuration is invalid
	 */
	public Document updateShipmentContainer(YFSEnvironment env, Document inDoc)
			throws YFSException {
		// The tracking update is read through this wrapper for the whole call. The caller gets
		// back the same inDoc it passed in.
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
		log.verbose("updateShipmentContainer:: The Input Document from FEDEX" + XMLUtil.getXMLString(inDoc));
		
		// Checks run before any API call, so a rejected update changes nothing.
		validateInput(yfcInDoc);
		log.verbose("updateShipmentContainer:: Basic Input validations done");
		
		// Needs VALID_STATUS in the service configuration. Without it every call fails here.
		validateInputDocumentForStatuses(yfcInDoc);
		log.verbose("updateShipmentContainer:: FEDEX Update sent for a Valid Status.");
		
		YFCDocument yfcOutGetShipContList = YFCDocument
				.getDocumentFor(CommonUtil
						.invokeAPI(
								env,
								"/global/template/api/getShipmentContainerList_FedExUpdates.xml",
								"getShipmentContainerList",
								getInputForGetShipmentContainerList(yfcInDoc)
										.getDocument()));
		log.verbose("updateShipmentContainer:: Output of getShipmentContainerList"
				+ XMLUtil.getXMLString(yfcOutGetShipContList.getDocument()));

		// No container carries this TrackingNo for the enterprise, so the update is rejected.
		if (!yfcOutGetShipContList.getDocumentElement().hasChildNodes()) {
			throw getYFSException(
					"TWCC_FEDEX_UPDATES_INVALID_TRACKING_NO",
					"Tracking No is invalid.");
		}
		
		YFCIterable<YFCElement> shipContListIter = yfcOutGetShipContList
				.getDocumentElement().getChildren();
		YFCElement shipContElem = null;
		// One tracking number can match several containers. Each one gets its own changeShipment
		// call and its own email decision.
		while (shipContListIter.hasNext()) {
			shipContElem = shipContListIter.next();
			changeContainer(env,
					XMLUtil.getDocumentFromElement(shipContElem), yfcInDoc);
			// This check runs after the container has already been changed. If EMAIL_FOR_STATUS is
			// missing, the first container is updated before the call fails.
			if (emailToBeSent(yfcInDoc)) {
				log.verbose("updateShipmentContainer:: Email to be sent for Container Status");
				YFCDocument inEmailSer = YFCDocument.createDocument("Container");
				inEmailSer
						.getDocumentElement()
						.setAttribute(
								"ShipmentContainerKey",
								shipContElem
										.getAttribute("ShipmentContainerKey"));
				CommonUtil.invokeService(env,
						"TWCCFedexUpdatesEmailService",
						inEmailSer.getDocument());
			}
		}
		log.verbose("updateShipmentContainer:: End");
		return inDoc;
	}
	
	/**
	 * This method is responsible for calling the changeShipment API to modify the Container level 
	 * information for the shipments.
	 * @param env
	 * @param shipConDtl
	 * @param yfcInDoc
	 */
	private void changeContainer(YFSEnvironment env,
			YFCDocument shipConDtl, YFCDocument yfcInDoc) {
		YFCElement inFromFedexEle = yfcInDoc.getDocumentElement();
		YFCElement inEleForChangeShipment = YFCDocument.createDocument(
				"Shipment").getDocumentElement();
		YFCElement shipConDtlEle = shipConDtl.getDocumentElement();
		
		// Lets changeShipment apply the container update even where the shipment's status would
		// block modification.
		inEleForChangeShipment.setAttribute("OverrideModificationRules", "Y");
		inEleForChangeShipment.setAttribute("ShipmentKey",
				shipConDtlEle.getAttribute("ShipmentKey"));
		YFCElement conEle = inEleForChangeShipment.createChild("Containers")
				.createChild("Container");
		conEle.setAttribute("ShipmentKey",
				shipConDtlEle.getAttribute("ShipmentKey"));
		conEle.setAttribute("ShipmentContainerKey",
				shipConDtlEle.getAttribute("ShipmentContainerKey"));
		conEle.setAttribute("StatusDate",
				inFromFedexEle.getAttribute("StatusDate"));

		YFCElement conExtnEle = conEle.createChild("Extn");
		conExtnEle.setAttribute(
				"ExtnTrackStatusCode",
				inFromFedexEle.getChildElement("Extn").getAttribute(
						"ExtnTrackStatusCode"));
		conExtnEle.setAttribute(
				"ExtnTrackStatusDesc",
				inFromFedexEle.getChildElement("Extn").getAttribute(
						"ExtnTrackStatusDesc"));
		
		String instTypeFromFedex = XPathUtil.getString(yfcInDoc.getDOMNode(),
				"/Container/Instructions/Instruction/@InstructionType");
		String instUsageFromFedex = XPathUtil.getString(yfcInDoc.getDOMNode(),
				"/Container/Instructions/Instruction/@InstructionUsage");
		String instTextFromFedex = XPathUtil.getString(yfcInDoc.getDOMNode(),
				"/Container/Instructions/Instruction/@InstructionText");
				
		// Instruction data is copied only when type, usage and text are all present.
		if (!YFCObject.isVoid(instTypeFromFedex)
				&& !YFCObject.isVoid(instUsageFromFedex)
				&& !YFCObject.isVoid(instTextFromFedex)) {
			YFCElement instEle = conEle.getChildElement("Instructions", true)
					.getChildElement("Instruction", true);
			instEle.setAttribute("InstructionText", instTextFromFedex);
			instEle.setAttribute("InstructionUsage", instUsageFromFedex);
			instEle.setAttribute("InstructionType", instTypeFromFedex);
		
			conExtnEle.setAttribute(
					"ExtnExpDesc",instTextFromFedex);

			// Reuse the key of an existing instruction with the same type and usage
			YFCIterable<YFCElement> instructionIter = shipConDtlEle
					.getChildElement("Instructions").getChildren();
			YFCElement instElem = null;
			// If several existing instructions match both type and usage, the last one's
			// InstructionDetailKey wins.
			while (instructionIter.hasNext()) {
				instElem = instructionIter.next();
				if (!YFCObject.isVoid(instTypeFromFedex)
						&& instTypeFromFedex.equals(instElem
								.getAttribute("InstructionType"))) {
					if (!YFCObject.isVoid(instUsageFromFedex)
							&& instUsageFromFedex.equals(instElem
									.getAttribute("InstructionUsage"))) {
						instEle.setAttribute(
								"InstructionDetailKey",
								instElem.getAttribute("InstructionDetailKey"));
					}
				}
			}
		}
		// An update without instruction text clears any earlier ExtnExpDesc. If text is present
		// but type or usage is missing, ExtnExpDesc is left untouched.
		if (YFCObject.isVoid(instTextFromFedex)) {
			conExtnEle.setAttribute("ExtnExpDesc", "");
		}
		boolean sendEmail = inFromFedexEle.getBooleanAttribute("SendEmail");
		conExtnEle.setAttribute("ExtnSendEmail", sendEmail);
		// A FEDEX-STS audit instruction is added on every update. It goes beside any instruction
		// set above, under the same Instructions element.
		YFCElement instEle = conEle.getChildElement("Instructions", true)
				.createChild("Instruction");
		StringBuffer auditText = new StringBuffer();
		// The audit text takes the form "ST - DL | SD - Delivered | SDate - <StatusDate> | EDesc -
		// <ExtnExpDesc>". Here "DL" and "Delivered" are sample status values.
		auditText.append("ST").append(" - ")
				.append(inFromFedexEle.getChildElement("Extn").getAttribute("ExtnTrackStatusCode"))
				.append(" | ").append("SD").append(" - ")
				.append(inFromFedexEle.getChildElement("Extn").getAttribute("ExtnTrackStatusDesc"))
				.append(" | ").append("SDate").append(" - ")
				.append(inFromFedexEle.getAttribute("StatusDate")).append(" | ")
				.append("EDesc").append(" - ")
				.append(conExtnEle.getAttribute("ExtnExpDesc"));
		instEle.setAttribute("InstructionText",
				auditText.toString());
		instEle.setAttribute("InstructionType",
				"FEDEX-STS");

		log.verbose("changeContainer:: Input for changeShipment API "
				+ XMLUtil.getXMLString(XMLUtil.getDocumentFromElement(
						inEleForChangeShipment).getDocument()));
		CommonUtil.invokeAPI(env, "changeShipment",
				XMLUtil.getDocumentFromElement(inEleForChangeShipment)
						.getDocument());
	}
	/**
	 * This Input is required to fetch the Shipment Container details for the changeShipment API 
	 * @param inDoc
	 * @return the input document for getShipmentContainerList
	 */
	private YFCDocument getInputForGetShipmentContainerList(YFCDocument inDoc) {
		// Containers are looked up by TrackingNo, limited to shipments of the given
		// EnterpriseCode.
		YFCDocument doc = YFCDocument
				.getDocumentFor("<Container><Shipment/></Container>");
		doc.getDocumentElement().setAttribute(
				"TrackingNo",
				inDoc.getDocumentElement().getAttribute(
						"TrackingNo"));
		doc.getDocumentElement()
				.getChildElement("Shipment")
				.setAttribute(
						"EnterpriseCode",
						inDoc.getDocumentElement().getAttribute(
								"EnterpriseCode"));
		log.verbose("getInputForGetShipmentContainerList::Input for API"
				+ XMLUtil.getXMLString(doc.getDocument()));
		return doc;
	}

	/**
	 * This method is to validate the mandatory input for the Service call
	 * @param inDoc
	 * @throws YFSException
	 */
	private void validateInput(YFCDocument inDoc) throws YFSException {
		YFCElement inDocEle = inDoc.getDocumentElement();
		// EnterpriseCode, TrackingNo and StatusDate are mandatory. They are checked in that order
		// and the first one missing is reported.
		if (YFCObject.isVoid(inDocEle.getAttribute("EnterpriseCode"))) {
			throw getYFSException(
					"TWCC_FEDEX_UPDATES_MISSING_ENTERPRISE_CODE",
					"Enterprise Code missing in Input");
		}
		if (YFCObject.isVoid(inDocEle.getAttribute("TrackingNo"))) {
			throw getYFSException(
					"TWCC_FEDEX_UPDATES_MISSING_TRACKING_NO",
					"Tracking No missing in Input");
		}
		if (YFCObject.isVoid(inDocEle.getAttribute("StatusDate"))) {
			throw getYFSException(
					"TWCC_FEDEX_UPDATES_MISSING_STATUS_DATE",
					"Status Date missing in Input");
		}
		// Extn may be absent. When it is present, ExtnTrackStatusCode is required.
		YFCElement extnElem = inDocEle.getChildElement("Extn");
		if (!YFCObject.isNull(extnElem)) {
			if (YFCObject
					.isVoid(extnElem
							.getAttribute("ExtnTrackStatusCode"))) {
				throw getYFSException(
						"TWCC_FEDEX_UPDATES_MISSING_STATUS_CODE",
						"Status Code missing in Input");
			}
		}
		YFCElement instructions = inDocEle.getChildElement("Instructions");
		if (!YFCObject.isNull(instructions)) {
			YFCElement instruction = instructions.getChildElement("Instruction");
			if (!YFCObject.isNull(instruction)) {
				// An instruction with a type must also carry text and usage. An instruction
				// without a type is not checked further.
				if (!YFCObject.isVoid(instruction.getAttribute("InstructionType"))) {
					if (YFCObject.isVoid(instruction.getAttribute("InstructionText"))
							|| YFCObject.isVoid(instruction.getAttribute("InstructionUsage"))) {
						throw getYFSException(
								"TWCC_FEDEX_UPDATES_MISSING_INSTRUCTIONS",
								"Status Code missing in Input");
					}
				}
			}
		}
	}
	/**
	 * This method validates if the Statuses sent by Third Party is a acceptable Status or not.
	 * @param inDoc
	 * @throws YFSException
	 */
	private void validateInputDocumentForStatuses(YFCDocument inDoc)
			throws YFSException {
		String validStatus = getValidStatusProperty();
		String fedexStatusCode = inDoc.getDocumentElement()
				.getChildElement("Extn")
				.getAttribute("ExtnTrackStatusCode");
		// The status code is checked as a substring of the configured VALID_STATUS text, not
		// against separate list entries.
		if (!validStatus.contains(fedexStatusCode)) {
			throw getYFSException(
					"TWCC_FEDEX_UPDATES_INVALID_STATUS_CODE",
					"Invalid Status Code. Status not in [" + validStatus + "]");
		}
	}
	
	/**
	 * This Method  determines if the Email is to be sent to the Customer based on the Status received from 3rd party
	 * @param inDoc
	 * @return true if an email is to be sent
	 * @throws YFSException
	 */
	private boolean emailToBeSent(YFCDocument inDoc) throws YFSException {
		String validEmailStatus = getValidEmailStatusProperty();
		String fedexStatusCode = inDoc.getDocumentElement()
				.getChildElement("Extn")
				.getAttribute("ExtnTrackStatusCode");
		boolean sendEmail = inDoc.getDocumentElement().getBooleanAttribute("SendEmail");
		// Both conditions are required: the status must appear in EMAIL_FOR_STATUS and the input
		// must have SendEmail set to true.
		if (validEmailStatus.contains(fedexStatusCode) && sendEmail) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * This method will fetch the properties which have the potential statuses from the 3rd party for 
	 * a order
	 */
	private String getValidStatusProperty() throws YFSException {
		String validStatus = properties.getProperty("VALID_STATUS");
		// A missing or empty property is a configuration error, raised on every call that needs
		// it.
		if (!YFCObject.isNull(validStatus) && !YFCObject.isVoid(validStatus)) {
			return validStatus;
		} else {
			throw getYFSException(
					"TWCC_FEDEX_UPDATES_PROCESSING_MISSING_CONFIG_EXCEPTION",
					"Could not find property VALID_STATUS in the service configuration.");
		}
	}
	/**
	 * This method will fetch the properties which have the potential statuses from the 3rd party for which
	 * the customer will be sent an email
	 */
	private String getValidEmailStatusProperty() throws YFSException {
		String validStatus = properties
				.getProperty("EMAIL_FOR_STATUS");
		if (!YFCObject.isNull(validStatus) && !YFCObject.isVoid(validStatus)) {
			return validStatus;
		} else {
			throw getYFSException(
					"TWCC_FEDEX_UPDATES_PROCESSING_MISSING_CONFIG_EXCEPTION",
					"Could not find property EMAIL_FOR_STATUS in the service configuration.");
		}
	}

	/**
	 * This method will build and throw a YFSException
	 */
	private YFSException getYFSException(String errorCode, String errorDesc) {
		// This method throws the exception it builds, so it never returns to its caller.
		YFSException yfsException = new YFSException();
		yfsException.setErrorCode(errorCode);
		yfsException.setErrorDescription(errorDesc);
		throw yfsException;
	}

	public final void setProperties(Properties properties) throws Exception {
		// A null configuration becomes an empty one. Property lookups then fail with the
		// configuration error instead of a null dereference.
		if (properties == null) {
			this.properties = new Properties();
		} else {
			this.properties = properties;
		}
	}
}
