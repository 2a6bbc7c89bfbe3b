/*
 * Runs the address-verification user exit by sending the incoming person-info document to the
 * "invokeSoapWebservice" service. If that call throws, or returns a document whose root is a
 * SOAPFault, it raises a createException alert under a new environment. It then returns a
 * one-record PersonInfoList marked AVS_DOWN and unverified. On a normal reply, each PersonInfo
 * element in the service output has its blank name and contact attributes filled from the same
 * attributes on the input root, and that amended output is returned. Any other failure is rethrown
 * as a RuntimeException.
 */
package com.jalleno.oms.avs.userexit;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCCommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.pca.ycd.japi.ue.YCDVerifyAddressWithAVSUE;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCAddressValidationServiceUE implements
		YCDVerifyAddressWithAVSUE {

	private final static YFCLogCategory LOGGER = YFCLogCategory
			.instance(TWCCAddressValidationServiceUE.class);

	/**
	 * The inner catch returns early, so the loop below runs only when the service call returned
	 * without throwing and without a SOAPFault root.
	 */
	@Override
	public Document verifyAddressWithAVS(YFSEnvironment env, Document inXML) {
		LOGGER.debug("INSIDE VERIFYADDRESS OF TWCC:::::"
				+ XMLUtil.getXMLString(inXML));
		Document outDoc = null;
		try {
			// These hold one PersonInfo's values from the service reply and are overwritten on
			// each pass of the loop; the address, city, state, country and zip values are read but
			// never backfilled.
			String addressLine1 = null, addressLine2 = null, addressLine3 = null, city = null, company = null, country = null, middleName = null, state = null, zipCode = null, firstName = null, lastName = null, alternateEmailID = null, beeper = null, dayFaxNo = null, dayPhone = null, department = null, emailID = null, eveningFaxNo = null, eveningPhone = null, httpURL = null, jobTitle = null, mobilePhone = null, otherPhone = null, personID = null, personInfoKey = null, suffix = null, title = null;
			
			// values used for createException when AVS fails
			final String alertDescriptionAVSServiceDown  = "Address Verification System is down";
			// Passed to createException as the alert queue for every AVS failure raised here.
			final String avsFailureAlertQueue  = "TWCC_AVS_FAILURE_ALERT_QUEUE";
			// Both stay null unless a SOAPFault root is seen, which lets the catch block tell a
			// reported fault from a plain call failure.
			String description  = null;
			String exceptionType = null;
			YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
			try
			{
				outDoc = CommonUtil.invokeService(env,"invokeSoapWebservice", inXML);
				if(outDoc != null)
				{
					Element avsOutDocEle = outDoc.getDocumentElement();
					String avsOutDocEleName = avsOutDocEle.getNodeName();
					// The root name is compared case-insensitively; the fault code and message are
					// captured before throwing so the catch block can put them in the alert.
					if(avsOutDocEleName != null && "SOAPFault".equalsIgnoreCase(avsOutDocEleName))
					{
							exceptionType = avsOutDocEle.getAttribute("SOAPFaultCode");
							description = avsOutDocEle.getAttribute("SOAPFaultString");
							// Throwing here sends a reported fault through the same fallback path
							// as a transport or service error.
							throw new YFSUserExitException();
					}
				}
			}
			catch (Exception e) {
				
				// Worked case: if the service call itself throws, both values are still null, so
				// type and description both become "Address Verification System is down". A
				// SOAPFault with a non-empty code and string keeps those values instead.
				if(description == null || description.isEmpty())
				{
					description = alertDescriptionAVSServiceDown;
				}
				if(exceptionType == null || exceptionType.isEmpty())
				{
					exceptionType = alertDescriptionAVSServiceDown;
				}
				LOGGER.error(e);
				LOGGER.debug("Creating Address Verification System is down Alert ");
				//create exception
				Document inputCreateException = TWCCCommonUtil.createException(exceptionType,description,"invokeSoapWebservice","",avsFailureAlertQueue,"");
				// The alert is created under a fresh environment built from the caller's user ID
				// rather than under the caller's environment; if this or createException fails,
				// the outer catch turns it into a RuntimeException.
				YFSEnvironment envNew = CommonUtil.createEnvironment(env.getUserId(),"");
				CommonUtil.invokeAPI(envNew,"createException", inputCreateException);
				LOGGER.debug("Created Address Verification System is down Alert ");
				
				// The fallback reply claims exactly one record, and ProceedWithSingleAVSResult "N"
				// is sent with it.
				Document docAVSFail = XMLUtil.createDocument("PersonInfoList");
				Element docAVSFailEle = docAVSFail.getDocumentElement();
				docAVSFail.getDocumentElement().setAttribute("TotalNumberOfRecords", "1");
				docAVSFail.getDocumentElement().setAttribute("ProceedWithSingleAVSResult", "N");

				// The input root becomes the single record, tagged AVS_DOWN and IsAddressVerified
				// "N".
				Element personInfoEle = XMLUtil.importElement(docAVSFailEle, inXML.getDocumentElement());
				personInfoEle.setAttribute("AVSReturnCode", "AVS_DOWN");
				personInfoEle.setAttribute("IsAddressVerified", "N");

				// Returning here means the caller receives a normal document, not an exception,
				// even though an alert was raised.
				return docAVSFail;

			}

			// Each PersonInfo in the reply is edited in place, so the changes show up in outDoc,
			// which is what the method returns.
			YFCDocument outputDoc = YFCDocument.getDocumentFor(outDoc);
			YFCNodeList<YFCElement> personInfoNL = outputDoc
					.getDocumentElement().getElementsByTagName("PersonInfo");
			for (YFCElement personInfo : personInfoNL) {
				// Value obtained from AVS service
				addressLine1 = personInfo.getAttribute("AddressLine1");
				addressLine2 = personInfo.getAttribute("AddressLine2");
				addressLine3 = personInfo.getAttribute("AddressLine3");
				city = personInfo.getAttribute("City");
				company = personInfo.getAttribute("Company");
				country = personInfo.getAttribute("Country");
				state = personInfo.getAttribute("State");
				zipCode = personInfo.getAttribute("ZipCode");
				firstName = personInfo.getAttribute("FirstName");
				lastName = personInfo.getAttribute("LastName");
				middleName = personInfo.getAttribute("MiddleName");

				alternateEmailID=  personInfo.getAttribute("AlternateEmailID");	

				beeper=  personInfo.getAttribute("Beeper");	

				dayFaxNo=  personInfo.getAttribute("DayFaxNo");	

				dayPhone= personInfo.getAttribute("DayPhone");	

				department=  personInfo.getAttribute("Department");	

				emailID=  personInfo.getAttribute("EMailID");	

				eveningFaxNo=  personInfo.getAttribute("EveningFaxNo");	

				eveningPhone=  personInfo.getAttribute("EveningPhone");	

				httpURL= personInfo.getAttribute("HttpUrl");	

				jobTitle= personInfo.getAttribute("JobTitle");	

				mobilePhone= personInfo.getAttribute("MobilePhone");	

				otherPhone=   personInfo.getAttribute("OtherPhone");	

				personID=   personInfo.getAttribute("PersonID");	

				personInfoKey=   personInfo.getAttribute("PersonInfoKey");	

				suffix=   personInfo.getAttribute("Suffix");	

				title=   personInfo.getAttribute("Title");	

				// add check - if value is null use input doc value else
				// use avs output value
				if (company == null || company.trim().length() == 0) {
					personInfo.setAttribute("Company", inputDoc
							.getDocumentElement().getAttribute("Company"));
				}
				if (firstName == null || firstName.trim().length() == 0) {
					personInfo.setAttribute("FirstName", inputDoc
							.getDocumentElement().getAttribute("FirstName"));
				}
				if (lastName == null || lastName.trim().length() == 0) {
					personInfo.setAttribute("LastName", inputDoc
							.getDocumentElement().getAttribute("LastName"));
				}
				if (middleName == null || middleName.trim().length() == 0) {
					personInfo.setAttribute("MiddleName", inputDoc
							.getDocumentElement().getAttribute("MiddleName"));
				}
				
				if (alternateEmailID == null || alternateEmailID.trim().length() == 0) {
					personInfo.setAttribute("AlternateEmailID", inputDoc
							.getDocumentElement().getAttribute("AlternateEmailID"));
				}
				if (beeper == null || beeper.trim().length() == 0) {
					personInfo.setAttribute("Beeper", inputDoc
							.getDocumentElement().getAttribute("Beeper"));
				}
				if (dayFaxNo == null || dayFaxNo.trim().length() == 0) {
					personInfo.setAttribute("DayFaxNo", inputDoc
							.getDocumentElement().getAttribute("DayFaxNo"));
				}
				if (dayPhone == null || dayPhone.trim().length() == 0) {
					personInfo.setAttribute("DayPhone", inputDoc
							.getDocumentElement().getAttribute("DayPhone"));
				}
				if (department == null || department.trim().length() == 0) {
					personInfo.setAttribute("Department", inputDoc
							.getDocumentElement().getAttribute("Department"));
				}
				if (emailID == null || emailID.trim().length() == 0) {
					personInfo.setAttribute("EMailID", inputDoc
							.getDocumentElement().getAttribute("EMailID"));
				}
				if (eveningFaxNo == null || eveningFaxNo.trim().length() == 0) {
					personInfo.setAttribute("EveningFaxNo", inputDoc
							.getDocumentElement().getAttribute("EveningFaxNo"));
				}
				if (eveningPhone == null || eveningPhone.trim().length() == 0) {
					personInfo.setAttribute("EveningPhone", inputDoc
							.getDocumentElement().getAttribute("EveningPhone"));
				}
				if (httpURL == null || httpURL.trim().length() == 0) {
					personInfo.setAttribute("HttpUrl", inputDoc
							.getDocumentElement().getAttribute("HttpUrl"));
				}
				if (jobTitle == null || jobTitle.trim().length() == 0) {
					personInfo.setAttribute("JobTitle", inputDoc
							.getDocumentElement().getAttribute("JobTitle"));
				}
				if (mobilePhone == null || mobilePhone.trim().length() == 0) {
					personInfo.setAttribute("MobilePhone", inputDoc
							.getDocumentElement().getAttribute("MobilePhone"));
				}
				if (otherPhone == null || otherPhone.trim().length() == 0) {
					personInfo.setAttribute("OtherPhone", inputDoc
							.getDocumentElement().getAttribute("OtherPhone"));
				}
				if (personID == null || personID.trim().length() == 0) {
					// PersonID and PersonInfoKey are backfilled by the same rule, so a reply that
					// drops them still carries the caller's identifiers.
					personInfo.setAttribute("PersonID", inputDoc
							.getDocumentElement().getAttribute("PersonID"));
				}
				if (personInfoKey == null || personInfoKey.trim().length() == 0) {
					personInfo.setAttribute("PersonInfoKey", inputDoc
							.getDocumentElement().getAttribute("PersonInfoKey"));
				}
				if (suffix == null || suffix.trim().length() == 0) {
					personInfo.setAttribute("Suffix", inputDoc
							.getDocumentElement().getAttribute("Suffix"));
				}
				if (title == null || title.trim().length() == 0) {
					personInfo.setAttribute("Title", inputDoc
							.getDocumentElement().getAttribute("Title"));
				}

			}
		} catch (Exception e) {
			// Wraps any checked or unchecked failure, including one from XML handling or the loop,
			// in an unchecked exception for the caller.
			LOGGER.error(e);
			throw new RuntimeException(e);
		}
		LOGGER.debug("before checking the output doc for null::");
		// This null check only guards the debug log; outDoc is returned as it stands.
		if (outDoc != null) {
			LOGGER.debug("outDoc::::::::"
					+ XMLUtil.getXMLString(outDoc));
		}
		return outDoc;
	}
}
