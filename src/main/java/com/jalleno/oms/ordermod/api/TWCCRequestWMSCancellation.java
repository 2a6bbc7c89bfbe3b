/*
 * Handles a list of order releases. Each release whose minimum and maximum status both start with
 * 3300 is sent for WMS cancellation, and every other release is passed back in an OrderReleases
 * document. For a qualifying release, a TWCC_WMS_CANCEL_REQ hold is put on the order once per
 * call, the release lines are moved to 3300.500 through changeOrderStatus, and the release XML is
 * then posted through the TWCCSendWMSCancelRequestXML service. Before any of this, each release
 * gets OrderNo copied from SalesOrderNo.
 */
package com.jalleno.oms.ordermod.api;

import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.jalleno.oms.util.TWCCBaseApi;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCRequestWMSCancellation {
	
	private static YFCLogCategory logger  				= YFCLogCategory.instance(TWCCRequestWMSCancellation.class);
	private static YFSEnvironment yfsEnvironment		= null;
	/**
	 * Both flags are read once per instance, when it is constructed.
	 */
	private boolean isDebugEnabled  					= logger.isDebugEnabled();
	private boolean isVerboseEnabled  					= logger.isVerboseEnabled();
	
	public Document requestWMSCancellation(YFSEnvironment env, Document inDoc)
			throws YFSException {

		// Only releases that are not sent to WMS end up in this returned document.
		Document returnDoc = XMLUtil.createDocument("OrderReleases");
		Element returnDocRoot = returnDoc.getDocumentElement();

		if (isVerboseEnabled) {
			logger.verbose("Inside requestWMSCancellation method ... input is : "
					+ XMLUtil.getXMLString(inDoc));
		}
		Element inDocRoot = inDoc.getDocumentElement();

		if (isVerboseEnabled) {
			logger.verbose("Fetching the list of OrderRelease Nodes from the input");
		}
		NodeList nlOrderRelease = inDocRoot
				.getElementsByTagName("OrderRelease");

		// Makes sure the hold change order runs at most once per call, even when several releases
		// qualify.
		boolean holdFlag = false;

		String releaseNo = null;
		String orderNo = null;
		Document orderReleaseDoc = null;

		if (isVerboseEnabled) {
			logger.verbose("Iterating the list of OrderRelease Nodes from the input");
		}

		// Iterate through the releases. We need to see if any of them qualify to be sent to WMS.
		for (int counter = 0; counter < nlOrderRelease.getLength(); counter++) {
			Element eleOrderRelease = (Element) nlOrderRelease.item(counter);
			String minOrderReleaseStatus = eleOrderRelease
					.getAttribute("MinOrderReleaseStatus");

			String maxOrderReleaseStatus = eleOrderRelease
					.getAttribute("MaxOrderReleaseStatus");

			releaseNo = eleOrderRelease
					.getAttribute("ReleaseNo");

			orderNo = eleOrderRelease
					.getAttribute("SalesOrderNo");
			// This is set before the release is copied or imported, so both the WMS message and
			// the returned release carry OrderNo.
			eleOrderRelease.setAttribute(
					"OrderNo", orderNo);

			// Only the first four characters are compared, so a status of 3300.500 reads as 3300.
			// A status shorter than four characters throws StringIndexOutOfBoundsException, and a
			// non-numeric prefix throws NumberFormatException; either one aborts the whole call.
			int maxOrderReleaseStatusValue = Integer.parseInt(maxOrderReleaseStatus.substring(0, 4));
			int minOrderReleaseStatusValue = Integer.parseInt(minOrderReleaseStatus.substring(0, 4));
			
			if(isVerboseEnabled) {
				logger.verbose("Reached Release Number = " + releaseNo);
				logger.verbose("MinOrderReleaseStatus = " + minOrderReleaseStatus);
				logger.verbose("MaxOrderReleaseStatus = " + maxOrderReleaseStatus);

				logger.verbose("The first 4 digits of the MaxOrderReleaseStatus = " + maxOrderReleaseStatus );
			}
			
			orderReleaseDoc = XMLUtil.getDocumentForElement(eleOrderRelease);

			// If the Release meets the criteria, i.e. MinOrderReleaseStatus and MaxOrderReleaseStatus
			// are both 3300, then it qualifies to be sent to WMS.
			if( (minOrderReleaseStatusValue == 3300) && (maxOrderReleaseStatusValue == 3300)) {

				if(isVerboseEnabled) {
					logger.verbose("The Release Number " + releaseNo + " needs to be sent to WMS.");
				}
				
				if (!holdFlag) {
					if(isVerboseEnabled) {
						logger.verbose("TWCC_WMS_CANCEL_REQ Hold has not been applied on this order before. Hence setting it.");
					}
					// For the first qualifying release, the hold is applied before its status
					// change and WMS message.
					setWMSCancelReqHold(env, inDoc);
					holdFlag = true;
				}
				else {
					if(isVerboseEnabled) {
						logger.verbose("TWCC_WMS_CANCEL_REQ Hold has already been applied on this order before. Hence not setting it.");
					}
				}

				if(isVerboseEnabled) {
					logger.verbose("Invoking moveReleaseLinestoWMSCancelRequestedStatus method...");

				}
				moveReleaseLinestoWMSCancelRequestedStatus(env, eleOrderRelease);

				if(isDebugEnabled) {
					logger.debug("Invoking service TWCCSendWMSCancelRequestXML with input : " + XMLUtil.getXMLString(orderReleaseDoc));
				}
				if (isVerboseEnabled) {

					logger.verbose("Invoking TWCCSendWMSCancelRequestXML service to post XML to queue.");
				}
				// The posted XML is the input release with the added OrderNo; the status change
				// works through the API and does not alter this in-memory element.
				TWCCBaseApi.invokeService(env, "TWCCSendWMSCancelRequestXML", XMLUtil.getXMLString(orderReleaseDoc));
			}
			else {
				if(isVerboseEnabled) {

					logger.verbose("minOrderReleaseStatus = " + minOrderReleaseStatus);
					logger.verbose("maxOrderReleaseStatus = " + maxOrderReleaseStatus);
					logger.verbose("Release No " + releaseNo + " will not be sent to WMS.");

				}
				// importNode deep-copies the release into the return document and leaves the input
				// element in place.
				Element importedReleaseElement = (Element)returnDoc.importNode(eleOrderRelease, true);
				returnDocRoot.appendChild(importedReleaseElement);
			}
		}

		if(isDebugEnabled) {
			logger.debug("Returning from requestWMSCancellation. Return XML is: "+ XMLUtil.getXMLString(returnDoc));
		}

		return returnDoc;
	}

	public void setWMSCancelReqHold(YFSEnvironment env, Document inDoc) {

		if(isVerboseEnabled) {
			logger.verbose("Inside setWMSCancelReqHold. ");
		}

		Document changeOrderInput = XMLUtil.createDocument("Order");
		Element changeOrderInputRoot = changeOrderInput.getDocumentElement();

		Element inDocRoot = inDoc.getDocumentElement();
		// The order key comes from the first OrderRelease in the whole input, not from the release
		// that qualified, so the hold always lands on that first release's order.
		Element eleOrderRelease = (Element) inDocRoot.getElementsByTagName("OrderRelease").item(0);

		String OHK = eleOrderRelease.getAttribute("OrderHeaderKey") ;

		changeOrderInputRoot.setAttribute("OrderHeaderKey", OHK);

		Element orderHoldTypes = changeOrderInput.createElement("OrderHoldTypes");

		Element orderHoldType = changeOrderInput.createElement("OrderHoldType");

		orderHoldType.setAttribute ("HoldType", "TWCC_WMS_CANCEL_REQ");
		orderHoldType.setAttribute ("Status", "1100");
		orderHoldTypes.appendChild(orderHoldType);
		changeOrderInputRoot.appendChild(orderHoldTypes);

		if(isDebugEnabled) {
			logger.debug("Hold creation XML : " + XMLUtil.getXMLString(changeOrderInput));
		}

		if(isVerboseEnabled) {
			logger.verbose("Exiting setWMSCancelReqHold. ");
		}

		// Any exception from changeOrder propagates and stops requestWMSCancellation before the
		// release's status change and WMS message.
		TWCCBaseApi.invokeAPI(env, "changeOrder", changeOrderInput);

	}

	public Document moveReleaseLinestoWMSCancelRequestedStatus(YFSEnvironment env, Element releaseElement) {

		if(isVerboseEnabled) {
			logger.verbose("Inside moveReleaseLinestoWMSCancelRequestedStatus method.... ");
		}

		String orderReleaseKey = releaseElement.getAttribute("OrderReleaseKey");

		if(isVerboseEnabled){
			logger.verbose("OrderReleaseKey = " + orderReleaseKey);
		}

		Document changeOrderStatusInputDoc = XMLUtil.createDocument("OrderStatusChange");
		Element cosInputRoot = changeOrderStatusInputDoc.getDocumentElement();
		cosInputRoot.setAttribute("OrderHeaderKey", releaseElement.getAttribute("OrderHeaderKey"));
		cosInputRoot.setAttribute("TransactionId", "TWCC_UPDATE_WMS_STATUS.0001.ex");
		cosInputRoot.setAttribute("OrderReleaseKey", orderReleaseKey);

		Element cosInputOrderLines = changeOrderStatusInputDoc.createElement("OrderLines");
		cosInputRoot.appendChild(cosInputOrderLines);
		Element cosInputOrderLine = null;

		// Matches OrderLine elements at any depth under the release; when there are none, an empty
		// OrderLines element is still sent.
		NodeList releaseLineList = releaseElement.getElementsByTagName("OrderLine");
		if(isVerboseEnabled) {
			logger.verbose("Iterating the list of lines inside Release Number " + releaseElement.getAttribute("ReleaseNo")); 
		}
		if (releaseLineList != null && releaseLineList.getLength() > 0) {

			for (int count = 0; count < releaseLineList.getLength(); count++) {

				Element orderLine = (Element) releaseLineList.item(count);
				String orderLineKey = orderLine
						.getAttribute("OrderLineKey");

				cosInputOrderLine = changeOrderStatusInputDoc.createElement("OrderLine");
				cosInputOrderLines.appendChild(cosInputOrderLine);
				cosInputOrderLine.setAttribute("OrderLineKey", orderLineKey);
				// Each line is dropped to 3300.500 for its full available quantity and is tied to
				// this release through OrderReleaseKey.
				cosInputOrderLine.setAttribute("BaseDropStatus", "3300.500");
				cosInputOrderLine.setAttribute("ChangeForAllAvailableQty", "Y");
				cosInputOrderLine.setAttribute("OrderReleaseKey", orderReleaseKey);
			}
		}

		if(isDebugEnabled) {
			logger.debug("changeOrderStatus input: " + XMLUtil.getXMLString(changeOrderStatusInputDoc));
		}
		if (isVerboseEnabled) {
			logger.verbose("Invoking changeOrderStatus API with the above input and returning...");
		}
		// The API output is returned, but requestWMSCancellation does not use it.
		return TWCCBaseApi.invokeAPI(env,"changeOrderStatus", changeOrderStatusInputDoc);	
	}
}
