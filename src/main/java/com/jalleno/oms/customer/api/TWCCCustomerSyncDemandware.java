/*
 * Prepares an incoming customer document for a later sync by matching it to an existing customer,
 * looked up by ExternalCustomerID and OrganizationCode. With no match, it removes the Consumer
 * element from the input. With a match, it copies the existing CustomerID and the first existing
 * CustomerContactID onto the input. For each address of the input's first contact, it reuses the
 * ID of an existing address of the same AddressType and may carry over existing addresses of other
 * types with their default flags cleared. The same input document, modified in place, is returned,
 * and a missing ExternalCustomerID raises YFSException.
 */
package com.jalleno.oms.customer.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;

public class TWCCCustomerSyncDemandware extends TWCCBaseCustomAPI {

	private YFCLogCategory log = YFCLogCategory.instance(TWCCCustomerSyncDemandware.class);

	public Document checkExistingCustomer (YFSEnvironment env, Document inXML) throws Exception
	{

		YFCDocument inputXML = YFCDocument.getDocumentFor(inXML); 
		log.debug("Input to the class TWCCCustomerSyncDemandware is ::" + inputXML.getString());
		YFCDocument inputGetCustDetails = YFCDocument.createDocument("Customer");			

		inputGetCustDetails.getDocumentElement().setAttribute("ExternalCustomerID",inputXML.getDocumentElement().getAttribute("ExternalCustomerID"));
		String inputCustOrgCode = inputXML.getDocumentElement().getAttribute("OrganizationCode");
		inputGetCustDetails.getDocumentElement().setAttribute("OrganizationCode",inputCustOrgCode);
		// MaximumRecords "1" means at most the first matching customer is considered below.
		inputGetCustDetails.getDocumentElement().setAttribute("MaximumRecords","1");
		// A null or empty ExternalCustomerID skips all lookups and goes to the exception at the
		// end.
		if(!(inputXML.getDocumentElement().getAttribute("ExternalCustomerID")== null || inputXML.getDocumentElement().getAttribute("ExternalCustomerID").equalsIgnoreCase(""))){

			log.debug(" getCustomerList input ::" + inputGetCustDetails.getString());

			// The named template is expected to return each customer's CustomerContactList with
			// contacts and additional addresses, which the address matching below reads.
			YFCDocument outputGetCustDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "/global/template/api/getCustomerList_customerContact.xml", "getCustomerList", inputGetCustDetails.getDocument()));

			log.debug(" getCustomerList output ::" + outputGetCustDetails.getString());

			/*Output Logic:
			 * From the above output of getCustomerList API
			 * if no Customer is returned, remove the Consumer element from the input.
			 * if any Customer is returned from the getCustomerList then 
			 * a. Extract the Customer ID out of the Output and append it to the Input XML
			 * b. Set the Customer Contact ID of the first existing contact in the InputXML
			 */

			YFCElement custEle = outputGetCustDetails.getDocumentElement();


			// When no Customer comes back, only the Consumer element is dropped, and it is removed
			// only if present.
			if(custEle.getElementsByTagName("Customer").getLength() == 0)
			{
				//Remove the <Consumer> Tag from the input.
				log.debug("Removing the <Consumer> from input ::");
				if(! YFCCommon.isVoid(inputXML.getDocumentElement().getChildElement("Consumer"))){
					inputXML.getDocumentElement().removeChild(inputXML.getDocumentElement().getChildElement("Consumer"));
				}
			}
			else {

				log.debug("Appending the customerId to input ::");
				YFCNodeList<YFCElement> customerNodes = outputGetCustDetails.getDocumentElement().getElementsByTagName("Customer");
				YFCElement customerEle = customerNodes.item(0);
				inputXML.getDocumentElement().setAttribute("CustomerID", customerEle.getAttribute("CustomerID"));

				log.debug("Appending the CustomerContactID to input ::");

				YFCElement customerContactListEle = customerEle.getChildElement("CustomerContactList");

				if(customerContactListEle != null) {

					YFCNodeList<YFCElement> contactNodes = customerContactListEle.getElementsByTagName("CustomerContact");
					if(contactNodes != null) {
						// Only the first existing contact is used, and its ID is written onto only
						// the first CustomerContact of the input.
						YFCElement customerContactEle = contactNodes.item(0);
						if(customerContactEle != null) {
							String custContactID = customerContactEle.getAttribute("CustomerContactID");

							// Copy the existing customer contact id onto the first CustomerContact of the input.
							if(inputXML.getDocumentElement() != null){

								YFCElement inputXMLCustContactListEle = inputXML.getDocumentElement().getChildElement("CustomerContactList");

								if(inputXMLCustContactListEle != null){					
									YFCNodeList<YFCElement> inputContactNodes = inputXMLCustContactListEle.getElementsByTagName("CustomerContact");
									if(inputContactNodes != null){
										YFCElement inputXMLCustContactEle = inputContactNodes.item(0);				
										inputXMLCustContactEle.setAttribute("CustomerContactID",custContactID);
									}
								}


							}

						}}}

				/*Take CustomerAdditionalAddressID from the existing Customer Contact Address 
				 * that has the same AddressType
				 */

				log.debug("Finding previous customer contact addresses and putting the CustomerAdditionalAddressID into the input :: ");
				if(!YFCCommon.isVoid(inputXML.getDocumentElement()))
				{


					YFCElement inputXMLCustContactListEle = inputXML.getDocumentElement().getChildElement("CustomerContactList");
					if(!YFCCommon.isVoid(inputXMLCustContactListEle)){									
						YFCNodeList<YFCElement> inputContactNodesForAddress = inputXMLCustContactListEle.getElementsByTagName("CustomerContact");
						if(!YFCCommon.isVoid(inputContactNodesForAddress)){
							YFCElement inputXMLCustContactEle = inputContactNodesForAddress.item(0);
							if(!YFCCommon.isVoid(inputXMLCustContactEle)){
								YFCElement inputXMLCustContAdditionalAddressList = inputXMLCustContactEle.getChildElement("CustomerAdditionalAddressList");
								if(!YFCCommon.isVoid(inputXMLCustContAdditionalAddressList)){
									YFCNodeList<YFCElement> inputAddressNodes = inputXMLCustContAdditionalAddressList.getElementsByTagName("CustomerAdditionalAddress");
									// For each input address, every address of the first existing
									// contact is compared by AddressType. Example: an input
									// address of type "B" with IsDefaultBillTo "Y" and no ID,
									// against existing "S" (ID 10) and "B" (ID 20). "S" differs
									// and the input has no "S", so a copy of it with both default
									// flags "N" is imported. "B" matches, so the input address
									// gets ID 20.
									for( YFCElement inputXMLAddressEle : inputAddressNodes){
										String inputXMLAddressType=inputXMLAddressEle.getAttribute("AddressType");
										boolean prevAddressFound = false;
										String CustomerAdditionalAddressID = "";
										if(!YFCCommon.isVoid(customerContactListEle)){
											YFCNodeList<YFCElement> existingContactNodes = customerContactListEle
													.getElementsByTagName("CustomerContact");
											if(!YFCCommon.isVoid(existingContactNodes)){
												YFCElement customerContactEle = existingContactNodes.item(0);
												if(!YFCCommon.isVoid(customerContactEle)){
													YFCElement customerAdditionalAddressListEle = customerContactEle.getChildElement("CustomerAdditionalAddressList");
													if(!YFCCommon.isVoid(customerAdditionalAddressListEle)){
														YFCNodeList<YFCElement> existingAddressNodes = customerAdditionalAddressListEle
																.getElementsByTagName("CustomerAdditionalAddress");
														for( YFCElement addressEle : existingAddressNodes){
															String AddressType=addressEle.getAttribute("AddressType");
															// If several existing addresses share the type, the
															// last one's ID is the one kept.
															if(inputXMLAddressType.equals(AddressType)){
																CustomerAdditionalAddressID = addressEle.getAttribute("CustomerAdditionalAddressID");
																prevAddressFound = true;
															}else{
																// Before importing the old address, set its IsDefaultBillTo, IsDefaultShipTo as 'N'
																String isDefaultShipToFlag= "";
																String isDefaultBillToFlag= "";
																isDefaultShipToFlag= inputXMLAddressEle.getAttribute("IsDefaultShipTo");
																isDefaultBillToFlag= inputXMLAddressEle.getAttribute("IsDefaultBillTo");

																if(((isDefaultShipToFlag !=null && isDefaultShipToFlag.equalsIgnoreCase("Y")) ||
																		(isDefaultBillToFlag !=null && isDefaultBillToFlag.equalsIgnoreCase("Y"))) && (inputXMLAddressEle.getAttribute("CustomerAdditionalAddressID") ==null)
																		&& !hasAddressOfType(inputXMLCustContAdditionalAddressList, AddressType)){

																	addressEle.setAttribute("IsDefaultBillTo", "N");
																	addressEle.setAttribute("IsDefaultShipTo", "N");
																	log.debug("TWCCCustomerSyncDemandware :: Appending Old Addresses :: " + addressEle);
																	inputXMLCustContAdditionalAddressList.importNode(addressEle);
																}

															}
														}
													}
												}
											}
										}

										// An ID already on the input address is never overwritten;
										// a matched ID is written only when the attribute is
										// absent.
										if(prevAddressFound){
											String existingCustomerAdditionalAddressID = inputXMLAddressEle.getAttribute("CustomerAdditionalAddressID");
											if(existingCustomerAdditionalAddressID == null){
												inputXMLAddressEle.setAttribute("CustomerAdditionalAddressID", CustomerAdditionalAddressID);
											}
										}
									}		
								}
							}
						}
					}
				}
			}
		}
		else
		{
			// YCM0002 is the error code raised with the missing-parameter message.
			throw new YFSException("Mandatory Parameters for the Operation are missing", "YCM0002", 
			"Class: TWCCCustomerSyncDemandware input missing ExternalCustomerID");

		}
		log.debug("Modified input returned from TWCCCustomerSyncDemandware is ::" + inputXML.getString());
		return inputXML.getDocument();

	}

	/**
	 * Returns true when any CustomerAdditionalAddress in the list has an AddressType equal to
	 * addressType. A null addressType matches addresses that lack the attribute.
	 */
	private boolean hasAddressOfType(YFCElement addressListEle, String addressType) {
		YFCNodeList<YFCElement> addressNodes = addressListEle.getElementsByTagName("CustomerAdditionalAddress");
		for (YFCElement addrEle : addressNodes) {
			String type = addrEle.getAttribute("AddressType");
			if (addressType == null ? type == null : addressType.equals(type)) {
				return true;
			}
		}
		return false;
	}
}
