package com.jalleno.oms.avs.api;

import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Custom API to check whether a EnterpriseCode attribute is present in
 * the input. Based on EnterpriseCode it calls the service whose name is
 * present in property file. If EnterpriseCode could not be found and/or
 * property for the corresponding EnterpriseCode could not be found it
 * calls the default service.
 * 
 * <br>
 * <b>Logical Steps :</b><br>
 * 1) It checks for the presence of EnterpriseCode attribute in the
 * input.<br>
 * 2) If it is present it queries for a service name for property file
 * using the EnterpriseCode as the key.<br>
 * 3) If a valid service name could be found corresponding to the
 * EnterpriseCode then it invokes the service. If not then it invokes
 * the default service.<br>
 */
public class CAREC_AddressFailedAlertAPI extends TWCCBaseCustomAPI {

	/**
	 * Custom logging
	 */
	private static YFCLogCategory log = YFCLogCategory
			.instance(CAREC_AddressFailedAlertAPI.class);

	/**
	 * 
	 * @param env
	 *            An instance of YFSEnvironment
	 * @param inputXML
	 *            Input XML
	 * @return Input XML
	 */
	public Document raiseAddressFailedAlert(YFSEnvironment env, Document inputXML) {

		log.debug("CAREC_AddressFailedAlertAPI :: raiseAddressFailedAlert :: Started");
		String callingEnterpriseCode = null;
		String correspondingServiceToInvoke = null;
		log.debug("CAREC_AddressFailedAlertAPI :: raiseAddressFailedAlert :: Input XML is :: "
				+ XMLUtil.getXMLString(inputXML));

		// A null input skips the lookup, so the default service is called with that null document.
		if (inputXML != null) 
		{
			Element inputEle = inputXML.getDocumentElement();
			// DOM getAttribute returns an empty string for a missing attribute, so an absent
			// EnterpriseCode falls through to the default service.
			String inputEnterpriseCode = inputEle.getAttribute("EnterpriseCode");

			if (!YFCCommon.isStringVoid(inputEnterpriseCode)) 
			{
				callingEnterpriseCode = inputEnterpriseCode;
				log.debug("CAREC_AddressFailedAlertAPI :: raiseAddressFailedAlert :: callingEnterpriseCode is :: "
						+ callingEnterpriseCode);

				// get the property for the current call
				Properties currentProperty = getProperties();

				// if property for the current call has been found then get the
				// service name corresponding to the calling enterprise code
				if (currentProperty != null) 
				{
					// The lookup key is the enterprise code exactly as given and is
					// case-sensitive; a missing key yields null and the default service.
					correspondingServiceToInvoke = currentProperty
							.getProperty(callingEnterpriseCode);
				}

				log.debug("CAREC_AddressFailedAlertAPI :: raiseAddressFailedAlert :: correspondingServiceToInvoke is :: "
						+ correspondingServiceToInvoke);
			}
		}

		// if correspondingServiceToInvoke is not blank then call that service
		// else call the default service
		if (!YFCCommon.isStringVoid(correspondingServiceToInvoke)) {
			log.debug("CAREC_AddressFailedAlertAPI :: raiseAddressFailedAlert :: Calling configured service :: "
					+ correspondingServiceToInvoke
					+ " for EnterpriseCode :: "
					+ callingEnterpriseCode);
			CommonUtil.executeFlow(env, correspondingServiceToInvoke, inputXML);
		} else {

			log.debug("CAREC_AddressFailedAlertAPI :: raiseAddressFailedAlert :: Configured service name is NULL. Fallback to basic alert service.");

			// Reached when the input is null, EnterpriseCode is blank, there are no properties, or
			// the mapped service name is blank.
			CommonUtil.executeFlow(env, "TWCCRaiseAVSAlert", inputXML);
		}

		// The input is returned unchanged, not the output of the invoked service.
		return inputXML;
	}

}
