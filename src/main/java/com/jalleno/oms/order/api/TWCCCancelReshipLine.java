/*
 * Runs an alert service call for each order line that carries a ReshipParentLineKey.
 * raiseReshipCancelAlert reads EnterpriseCode from the order and looks it up in the API's
 * configured properties to pick a service name. Then, for each reship line, it copies the order's
 * OrderNo and EnterpriseCode onto the line and runs that service, or TWCCDynamicReshipAlert when
 * none is configured, with the line as its own document.
 */
package com.jalleno.oms.order.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;

/**
 * This class raises the reship cancel alert for reshipped order lines by
 * invoking the service configured for the enterprise, or TWCCDynamicReshipAlert
 * when none is configured.
 *
 */
public class TWCCCancelReshipLine extends TWCCBaseCustomAPI {

	/** logger. */
	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCCancelReshipLine.class);
	/**
	 * Per-call values kept on the instance: the enterprise code from the input and the service
	 * name configured for it.
	 */
	private String callingEnterpriseCode;
	private String correspondingServiceToInvoke;

	/**
	 *
	 * <p>
	 * It raises an alert for each reshipped order line of the order.
	 *
	 * </p>
	 *
	 * @param env   Environment Variable
	 * @param inXml Input Xml of the order
	 * @return Document output doc
	 */
	public Document raiseReshipCancelAlert(YFSEnvironment env, Document inXml) {
		YFCDocument inputDocument = YFCDocument.getDocumentFor(inXml);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("the input XML is ::" + inputDocument.toString());
		}

		if (inputDocument != null) {

			this.callingEnterpriseCode = inputDocument.getDocumentElement().getAttribute("EnterpriseCode");
			LOGGER.debug("TWCCCancelReshipLine :: input EnterpriseCode is :: " + callingEnterpriseCode);

			Properties currentProperties = this.getProperties();

			if (currentProperties != null) {

				// Properties are keyed by enterprise code; with an entry ENT=SomeService and
				// EnterpriseCode ENT, SomeService is run for each reship line.
				this.correspondingServiceToInvoke = currentProperties.getProperty(callingEnterpriseCode);
			}
			LOGGER.debug("TWCCCancelReshipLine :: input EnterpriseCode is :: " + callingEnterpriseCode);
		}

		//reading the reship OrderLine Key
		YFCNodeList<YFCElement> orderlineList = inputDocument.getDocumentElement()
				.getElementsByTagName("OrderLine");
		String reshippedLineKey = "";
		for (YFCElement orderLine : orderlineList) {
			reshippedLineKey = orderLine.getAttribute("ReshipParentLineKey");
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Reshipped Line key is ::::" + reshippedLineKey);
			}
			// Lines without a ReshipParentLineKey, or with only blanks in it, are not reship lines
			// and get no alert.
			if (reshippedLineKey != null && !"".equalsIgnoreCase(reshippedLineKey.trim())) {
				// The line is sent alone, so the order's OrderNo and EnterpriseCode are copied
				// onto it.
				orderLine.setAttribute("OrderNo",
						inputDocument.getDocumentElement().getAttribute("OrderNo"));
				orderLine.setAttribute("EnterpriseCode",
						inputDocument.getDocumentElement().getAttribute("EnterpriseCode"));
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("The input to the service is ::" + orderLine.toString());
				}
				if (!YFCCommon.isStringVoid(correspondingServiceToInvoke)) {
					// The line element is serialized and reparsed, giving the service a new
					// document whose root is the OrderLine.
					CommonUtil.executeFlow(env, correspondingServiceToInvoke,
							XMLUtil.getDocument(orderLine.toString()));
					LOGGER.debug("TWCCCancelReshipLine :: Properties Read for :: " + callingEnterpriseCode + " is :: "
							+ correspondingServiceToInvoke);
				} else {
					CommonUtil.executeFlow(env, "TWCCDynamicReshipAlert", XMLUtil.getDocument(orderLine.toString()));
					LOGGER.debug(
							"TWCCCancelReshipLine :: Properties Read is null, fallback to invoking TWCCDynamicReshipAlert");
				}
			}
		}
		return inXml;
	}
}
