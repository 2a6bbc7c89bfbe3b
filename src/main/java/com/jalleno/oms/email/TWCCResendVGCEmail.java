/*
 * Looks up the shipments of the order given as input, using getShipmentListForOrder with a
 * temporary template that returns only ShipmentNo, ShipmentKey and ShipNode. For each shipment
 * whose ShipNode equals one fixed value, it fetches full details with getShipmentDetails and
 * passes them to the TWCCResendVGCEmailComposite service. The input document is returned
 * unchanged, whether or not any shipment matched.
 */
package com.jalleno.oms.email;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public class TWCCResendVGCEmail {

	private static final YFCLogCategory LOGGER = YFCLogCategory
	.instance(TWCCResendVGCEmail.class);

	/**
	 * The input must be a document that getShipmentListForOrder accepts; its root is passed
	 * through as the API input.
	 */
	public Document emailGetShipmentListForOrder(YFSEnvironment env, Document inXML)throws Exception
	{ 
		try{ 
			YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
			YFCElement inElement=inputDoc.getDocumentElement();

			if(inElement!=null){

				//creating api template for getShipmentListForOrder
				YFCDocument getShipmentListForOrderTemplate = YFCDocument.createDocument("ShipmentList");
				YFCElement getShipmentListForOrderElement = getShipmentListForOrderTemplate.getDocumentElement().createChild("Shipment");
				getShipmentListForOrderElement.setAttribute("ShipmentNo", "");
				getShipmentListForOrderElement.setAttribute("ShipmentKey", "");
				getShipmentListForOrderElement.setAttribute("ShipNode", "");


				//Set template for getShipmentListForOrder
				env.setApiTemplate("getShipmentListForOrder", getShipmentListForOrderTemplate.getDocument());
				LOGGER.debug("getShipmentListForOrder = "+ getShipmentListForOrderTemplate.toString());
				// The template set just above trims each returned Shipment to the three attributes
				// read in the loop.
				YFCDocument shipmentList = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getShipmentListForOrder",inputDoc.getDocument())); 
				//clearing the template for other calls
				env.clearApiTemplate("getShipmentListForOrder");

				//If shipment is from vantiv Get the getShipmentDetails call for shipment
				YFCNodeList<YFCElement> shipmentListNode = shipmentList.getDocumentElement().getElementsByTagName("Shipment");

				for (YFCElement shipmentSO : shipmentListNode)
				{
					String shipNode = shipmentSO.getAttribute("ShipNode");
					// The match is exact and case-sensitive; a missing ShipNode never matches.
					if(shipNode!=null && shipNode.equals("VANTIV")){

						String shipmentKey = shipmentSO.getAttribute("ShipmentKey");

						YFCDocument getShipmentDetailsInput = YFCDocument.createDocument("Shipment");
						getShipmentDetailsInput.getDocumentElement().setAttribute("ShipmentKey", shipmentKey);

						LOGGER.debug("getShipmentDetails = "+ getShipmentDetailsInput.toString());
						// No template is set for this call, so the composite receives the API's
						// default detail output.
						YFCDocument shipmentDetailsOut = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getShipmentDetails",getShipmentDetailsInput.getDocument())); 
						//call the composite
						CommonUtil.invokeService(env,"TWCCResendVGCEmailComposite",shipmentDetailsOut.getDocument());
						
						
					}


				}

				return inXML;
			}

		}catch(Exception e){
			// Rethrown as is, so the caller sees the original failure.
			throw e;
		}
		// Reached only when the input has no root element.
		return inXML;
	}

}
