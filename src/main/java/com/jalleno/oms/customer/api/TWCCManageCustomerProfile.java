/*
 * Adds a customer link to an incoming order XML. The order is changed in place and then returned.
 * Unless the order is marked international, the ship-to address is first checked for its required
 * fields. For a non-guest order with an external customer ID, the customer is looked up under the
 * customer master organization, which getOrganizationCode resolves from the enterprise. If no
 * customer is found, one is built from the bill-to and ship-to addresses and created through
 * manageCustomer. Either way, the customer's CustomerID is written onto the order root as
 * BillToID.
 */
package com.jalleno.oms.customer.api;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCException;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.rmi.RemoteException;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * @desc This class is invoked as the part of Order creation, it will persist the order level billto address
 * in customer.
 *
 */
public class TWCCManageCustomerProfile implements YIFCustomApi {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCManageCustomerProfile.class);

	/**
	 * The order root is expected to carry an Extn child, because its attributes are read without a
	 * null check. Failures from getCustomerList and manageCustomer that arrive as YFSException are
	 * only logged, so the order comes back without BillToID. Validation and organization-lookup
	 * errors still propagate to the caller.
	 */
	public Document manageCustomerProfile(YFSEnvironment env,Document inXML)throws Exception{
		LOGGER.debug("Started manageCustomerProfile");
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement orderEle = inputDoc.getDocumentElement();
		YFCElement extnEle = inputDoc.getDocumentElement().getChildElement("Extn");
		YFCElement personInfoShipToEle = inputDoc.getDocumentElement().getChildElement("PersonInfoShipTo");
		String isIntlOrder = extnEle.getAttribute("ExtnIsIntlOrder");
		// Validation runs for every value except "Y" in any case, so a missing, empty or "N"
		// ExtnIsIntlOrder all lead to the ship-to check.
		if(isIntlOrder == null || (isIntlOrder != null && !isIntlOrder.equalsIgnoreCase("Y")))
		validateShipTo(personInfoShipToEle);

		YFCElement personInfoBillToEle = inputDoc.getDocumentElement().getChildElement("PersonInfoBillTo");
		String extnDWRECustomerID = extnEle.getAttribute("ExtnDWRECustomerID");
		String extnIsGuestOrder = extnEle.getAttribute("ExtnIsGuestOrder");
		String organizationCode = orderEle.getAttribute("EnterpriseCode");
		// The hierarchy lookup runs before the guest check, so guest orders also make this call,
		// and a failure here aborts the whole method.
		String orgCode = getOrganizationCode(env, organizationCode);

		LOGGER.debug("ExtnDWRECustomerID = "+extnDWRECustomerID+" "+
				        "ExtnIsGuestOrder = "+extnIsGuestOrder+" "+
				        "EnterpriseCode = " +organizationCode);

		// The customer step runs only when the order is not a guest order and the ID is not blank.
		// For example, ExtnIsGuestOrder="y" or ExtnDWRECustomerID="   " both skip it. The trim is
		// used only for the test; the untrimmed ID is what gets sent.
		if(!"Y".equalsIgnoreCase(extnIsGuestOrder) && extnDWRECustomerID != null && !"".equalsIgnoreCase(extnDWRECustomerID.trim())){
			YFCDocument inputGetCustDetails = YFCDocument.createDocument("Customer");
			inputGetCustDetails.getDocumentElement().setAttribute("ExternalCustomerID", extnDWRECustomerID);
			inputGetCustDetails.getDocumentElement().setAttribute("OrganizationCode",orgCode );
			try {
				// The customer is looked up by the external ID within the resolved organization.
				// If getOrganizationCode returned null, that null is set as OrganizationCode here.
				YFCDocument outputGetCustDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getCustomerList", inputGetCustDetails.getDocument()));
				YFCElement custEle = outputGetCustDetails.getDocumentElement();
				// An empty result (zero Customer elements) takes the create path; one or more
				// matches take the else branch.
				if(custEle.getElementsByTagName("Customer").getLength() == 0){
					YFCDocument inputManageCustomer = YFCDocument.createDocument("Customer");
					inputManageCustomer.getDocumentElement().setAttribute("CustomerType","02");
					inputManageCustomer.getDocumentElement().setAttribute("OrganizationCode",orgCode);
					inputManageCustomer.getDocumentElement().setAttribute("ExternalCustomerID",extnDWRECustomerID);
					YFCElement customerContactList = inputManageCustomer.getDocumentElement().createChild("CustomerContactList");
					YFCElement customerContact = customerContactList.createChild("CustomerContact");

					// Without a bill-to, the contact stays bare and only holds the address list
					// created below.
					if(personInfoBillToEle != null){
						customerContact =createCustomer(customerContact,personInfoBillToEle);
					}

					// The address list hangs under the contact, so both addresses belong to the
					// single contact built above.
					YFCElement customerAdditionalAddressList = customerContact.createChild("CustomerAdditionalAddressList");
					customerAdditionalAddressList.setAttribute("Reset","Y");
					// The ship-to entry is flagged as the default ship-to and as sold-to, but not
					// as bill-to. Its PersonInfo copies the order's ship-to attributes one for
					// one.
					if(personInfoShipToEle != null){
						YFCElement customerAdditionalAddressShipTo = customerAdditionalAddressList.createChild("CustomerAdditionalAddress");
						customerAdditionalAddressShipTo.setAttribute("IsBillTo","N");
						customerAdditionalAddressShipTo.setAttribute("IsDefaultBillTo","N");
						customerAdditionalAddressShipTo.setAttribute("IsDefaultShipTo","Y");
						customerAdditionalAddressShipTo.setAttribute("IsShipTo","Y");
						customerAdditionalAddressShipTo.setAttribute("IsSoldTo","Y");
						YFCElement personInfoShipTo = customerAdditionalAddressShipTo.createChild("PersonInfo");
						personInfoShipTo.setAttribute("AddressLine1", personInfoShipToEle.getAttribute("AddressLine1"));
						personInfoShipTo.setAttribute("AddressLine2", personInfoShipToEle.getAttribute("AddressLine2"));
						personInfoShipTo.setAttribute("AddressLine3", personInfoShipToEle.getAttribute("AddressLine3"));
						personInfoShipTo.setAttribute("AddressLine4", personInfoShipToEle.getAttribute("AddressLine4"));
						personInfoShipTo.setAttribute("AddressLine5", personInfoShipToEle.getAttribute("AddressLine5"));
						personInfoShipTo.setAttribute("AddressLine6", personInfoShipToEle.getAttribute("AddressLine6"));
						personInfoShipTo.setAttribute("AlternateEmailID", personInfoShipToEle.getAttribute("AlternateEmailID"));
						personInfoShipTo.setAttribute("City", personInfoShipToEle.getAttribute("City"));
						personInfoShipTo.setAttribute("Company", personInfoShipToEle.getAttribute("Company"));
						personInfoShipTo.setAttribute("Country", personInfoShipToEle.getAttribute("Country"));
						personInfoShipTo.setAttribute("DayPhone", personInfoShipToEle.getAttribute("DayPhone"));
						personInfoShipTo.setAttribute("Department", personInfoShipToEle.getAttribute("Department"));
						personInfoShipTo.setAttribute("EMailID", personInfoShipToEle.getAttribute("EMailID"));
						personInfoShipTo.setAttribute("EveningFaxNo", personInfoShipToEle.getAttribute("EveningFaxNo"));
						personInfoShipTo.setAttribute("EveningPhone", personInfoShipToEle.getAttribute("EveningPhone"));
						personInfoShipTo.setAttribute("FirstName", personInfoShipToEle.getAttribute("FirstName"));
						personInfoShipTo.setAttribute("IsCommercialAddress", personInfoShipToEle.getAttribute("IsCommercialAddress"));
						personInfoShipTo.setAttribute("JobTitle", personInfoShipToEle.getAttribute("JobTitle"));
						personInfoShipTo.setAttribute("LastName", personInfoShipToEle.getAttribute("LastName"));
						personInfoShipTo.setAttribute("MiddleName", personInfoShipToEle.getAttribute("MiddleName"));
						personInfoShipTo.setAttribute("MobilePhone", personInfoShipToEle.getAttribute("MobilePhone"));
						personInfoShipTo.setAttribute("OtherPhone", personInfoShipToEle.getAttribute("OtherPhone"));
						personInfoShipTo.setAttribute("PersonID", personInfoShipToEle.getAttribute("PersonID"));
						personInfoShipTo.setAttribute("Title", personInfoShipToEle.getAttribute("Title"));
						personInfoShipTo.setAttribute("State", personInfoShipToEle.getAttribute("State"));
						personInfoShipTo.setAttribute("ZipCode", personInfoShipToEle.getAttribute("ZipCode"));
					}

					// The bill-to entry mirrors the ship-to entry with the bill-to flags set
					// instead. It is added after the ship-to entry, so with both addresses present
					// the list holds ship-to first and bill-to second.
					if(personInfoBillToEle != null){
						YFCElement customerAdditionalAddressBillTo = customerAdditionalAddressList.createChild("CustomerAdditionalAddress");
						customerAdditionalAddressBillTo.setAttribute("IsBillTo","Y");
						customerAdditionalAddressBillTo.setAttribute("IsDefaultBillTo","Y");
						customerAdditionalAddressBillTo.setAttribute("IsDefaultShipTo","N");
						customerAdditionalAddressBillTo.setAttribute("IsShipTo","N");
						customerAdditionalAddressBillTo.setAttribute("IsSoldTo","Y");
						YFCElement personInfoBillTo = customerAdditionalAddressBillTo.createChild("PersonInfo");
						personInfoBillTo.setAttribute("AddressLine1", personInfoBillToEle.getAttribute("AddressLine1"));
						personInfoBillTo.setAttribute("AddressLine2", personInfoBillToEle.getAttribute("AddressLine2"));
						personInfoBillTo.setAttribute("AddressLine3", personInfoBillToEle.getAttribute("AddressLine3"));
						personInfoBillTo.setAttribute("AddressLine4", personInfoBillToEle.getAttribute("AddressLine4"));
						personInfoBillTo.setAttribute("AddressLine5", personInfoBillToEle.getAttribute("AddressLine5"));
						personInfoBillTo.setAttribute("AddressLine6", personInfoBillToEle.getAttribute("AddressLine6"));
						personInfoBillTo.setAttribute("AlternateEmailID", personInfoBillToEle.getAttribute("AlternateEmailID"));
						personInfoBillTo.setAttribute("City", personInfoBillToEle.getAttribute("City"));
						personInfoBillTo.setAttribute("Company", personInfoBillToEle.getAttribute("Company"));
						personInfoBillTo.setAttribute("Country", personInfoBillToEle.getAttribute("Country"));
						personInfoBillTo.setAttribute("DayPhone", personInfoBillToEle.getAttribute("DayPhone"));
						personInfoBillTo.setAttribute("Department", personInfoBillToEle.getAttribute("Department"));
						personInfoBillTo.setAttribute("EMailID", personInfoBillToEle.getAttribute("EMailID"));
						personInfoBillTo.setAttribute("EveningFaxNo", personInfoBillToEle.getAttribute("EveningFaxNo"));
						personInfoBillTo.setAttribute("EveningPhone", personInfoBillToEle.getAttribute("EveningPhone"));
						personInfoBillTo.setAttribute("FirstName", personInfoBillToEle.getAttribute("FirstName"));
						personInfoBillTo.setAttribute("IsCommercialAddress", personInfoBillToEle.getAttribute("IsCommercialAddress"));
						personInfoBillTo.setAttribute("JobTitle", personInfoBillToEle.getAttribute("JobTitle"));
						personInfoBillTo.setAttribute("LastName", personInfoBillToEle.getAttribute("LastName"));
						personInfoBillTo.setAttribute("MiddleName", personInfoBillToEle.getAttribute("MiddleName"));
						personInfoBillTo.setAttribute("MobilePhone", personInfoBillToEle.getAttribute("MobilePhone"));
						personInfoBillTo.setAttribute("OtherPhone", personInfoBillToEle.getAttribute("OtherPhone"));
						personInfoBillTo.setAttribute("PersonID", personInfoBillToEle.getAttribute("PersonID"));
						personInfoBillTo.setAttribute("Title", personInfoBillToEle.getAttribute("Title"));
						personInfoBillTo.setAttribute("State", personInfoBillToEle.getAttribute("State"));
						personInfoBillTo.setAttribute("ZipCode", personInfoBillToEle.getAttribute("ZipCode"));
					}

					LOGGER.debug("Calling manageCustomer api::::"
									+ inputManageCustomer.getString());
					// The CustomerID returned by manageCustomer is written straight onto the
					// caller's DOM, so the returned inXML carries it as BillToID.
					YFCDocument outputManageCustomer =YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "manageCustomer", inputManageCustomer.getDocument()));
					inXML.getDocumentElement().setAttribute("BillToID",outputManageCustomer.getDocumentElement().getAttribute("CustomerID"));
				}else{
					// With several matches for the same external ID and organization, the first
					// Customer in the response is used and the rest are ignored.
					YFCNodeList<YFCElement> nl = outputGetCustDetails.getDocumentElement().getElementsByTagName("Customer");
					YFCElement customerEle = nl.item(0);
					inXML.getDocumentElement().setAttribute("BillToID",customerEle.getAttribute("CustomerID"));
				}
			} catch (YFSException e) {
				LOGGER.error("Exception in YFSException", e);
			}
		}

		return inXML;
	}
	/**
	 * No configured properties are read; the method body is empty.
	 */
	@Override
	public void setProperties(Properties props) throws RemoteException {
	}

	/**
	 * Copies ten contact attributes from the bill-to onto the given contact element and returns
	 * that same element, so the reassignment in the caller leaves the reference unchanged. The
	 * source attribute EMailID is written under the name EmailID. DayFaxNo is copied here, though
	 * the address PersonInfo blocks do not copy it.
	 */
	private YFCElement createCustomer(YFCElement customerContact,YFCElement personInfoBillToEle){

		customerContact.setAttribute("Department", personInfoBillToEle.getAttribute("Department"));
		customerContact.setAttribute("EmailID", personInfoBillToEle.getAttribute("EMailID"));
		customerContact.setAttribute("DayFaxNo", personInfoBillToEle.getAttribute("DayFaxNo"));
		customerContact.setAttribute("EveningFaxNo", personInfoBillToEle.getAttribute("EveningFaxNo"));
		customerContact.setAttribute("EveningPhone", personInfoBillToEle.getAttribute("EveningPhone"));
		customerContact.setAttribute("DayPhone", personInfoBillToEle.getAttribute("DayPhone"));
		customerContact.setAttribute("FirstName", personInfoBillToEle.getAttribute("FirstName"));
		customerContact.setAttribute("LastName", personInfoBillToEle.getAttribute("LastName"));
		customerContact.setAttribute("MiddleName", personInfoBillToEle.getAttribute("MiddleName"));
		customerContact.setAttribute("MobilePhone", personInfoBillToEle.getAttribute("MobilePhone"));

	return customerContact;
	}

	/**
	 * Asks getOrganizationHierarchy for the enterprise and returns the
	 * CustomerMasterOrganizationCode of the first child element of the response root. It returns
	 * null when there is no output, no root or no child.
	 */
	public static String getOrganizationCode(YFSEnvironment env ,String enterpriseCode){
		YFCDocument ydocGetOrgHierarchyInput =YFCDocument.createDocument("Organization");
		ydocGetOrgHierarchyInput.getDocumentElement().setAttribute("OrganizationCode", enterpriseCode);

		// The output template limits the response to the organization code and its LegalEntity
		// child, so the first child element read below is expected to be LegalEntity.
		YFCDocument ydocGetOrgHierarchyTemplate =	YFCDocument.getDocumentFor("<Organization OrganizationCode=''> <LegalEntity CustomerMasterOrganizationCode=''/> </Organization>");
		YFCDocument ydocGetOrgHierarchyOutput = null;
		String strOrgCode = null;
		try {
			ydocGetOrgHierarchyOutput=YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, ydocGetOrgHierarchyTemplate.getDocument(), "getOrganizationHierarchy", ydocGetOrgHierarchyInput.getDocument()));
			if(ydocGetOrgHierarchyOutput!=null && ydocGetOrgHierarchyOutput.getDocumentElement()!=null){
				YFCElement yeleOrg= ydocGetOrgHierarchyOutput.getDocumentElement().getFirstChildElement();
				if(yeleOrg!=null){
					strOrgCode=yeleOrg.getAttribute("CustomerMasterOrganizationCode");
				}
			}
		} catch (YFSException e) {
			// The method declares no throws clause, so YFCException must be unchecked. Wrapping
			// the error in it lets the failure reach manageCustomerProfile and abort order
			// processing.
			LOGGER.error(e);
			throw new YFCException(e);
		}
		return strOrgCode;
	}
	/**
	 * All six fields (FirstName, LastName, AddressLine1, City, State, ZipCode) must be non-null
	 * and non-empty. The check is not trimmed, so a single space passes, while City="" raises
	 * ShipToMandatoryError.
	 */
	public void validateShipTo(YFCElement shipToE) throws Exception{
			String strFName			=	shipToE.getAttribute("FirstName");
			String strLName			=	shipToE.getAttribute("LastName");
			String strAddress1	=	shipToE.getAttribute("AddressLine1");
			String strCity			=	shipToE.getAttribute("City");
			String strState			=	shipToE.getAttribute("State");
			String strZip				=	shipToE.getAttribute("ZipCode");
			if((strFName!=null && !strFName.isEmpty()) && (strLName!=null && !strLName.isEmpty()) && (strAddress1!=null && !strAddress1.isEmpty()) &&
					  (strCity!=null && !strCity.isEmpty()) && (strState!=null && !strState.isEmpty()) && (strZip!=null && !strZip.isEmpty())){
				return;
			}else{
				// The YFSException carries a fixed error code and description naming the required
				// fields, so a caller can tell this failure apart by its code.
				YFSException yfse = new YFSException();
				yfse.setErrorCode("ShipToMandatoryError");
				yfse.setErrorDescription("In ShipTo Address (some or all) mandatory field(s) (First and Last Name, Address1, City, State and Zip)is(are) missing.");
				throw yfse;
			}
	}
}
