/*
 * Builds the XML payload for notification emails by gathering an order's details and its shipments
 * into one document. emailGetOrderDetails accepts a triggering document: Shipment, OrderRelease,
 * Order, ActivationMessage, OrderStatusChange or OrderInvoice. From its root it works out the
 * order header key, order number, enterprise and document type, calls getOrderDetails, then
 * appends shipment data from getShipmentList or getShipmentListForOrder. The notificationType
 * property, read by setProperties, decides which shipment query runs, whether gift-card recipient
 * addresses are applied, and which cancellation or refund extras are added.
 * emailGetOrderDetailsOnShipmentInvoice is a narrower path that merges one order with one
 * shipment.
 */
package com.jalleno.oms.common.api;

import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCConstants;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNode;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The platform hands the service definition's properties to setProperties, which stores
 * NotificationType in an instance field. All three document builders read that field when they
 * stamp the output and choose their branches.
 */
public class TWCCEmailGetOrderDetails implements YIFCustomApi
{
	
	private static YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCEmailGetOrderDetails.class);

	/**
	 * This stays null when the service definition has no NotificationType property. In that case
	 * emailGetOrderDetails takes the getShipmentListForOrder branch, and no NotificationType
	 * attribute is written.
	 */
	private String notificationType = null;
	/**
	 * Because the field is static, all instances share it. emailGetOrderDetails clears it at the
	 * start of each call. It is filled only from a non-blank AgingNotificationCount on an Order
	 * input, and it is written out only when notificationType is set.
	 */
	private static String agingNotificationCount = null;

	/**
	 * This is set only in the reship lookup that uses getOrderLineDetails. It is read later as the
	 * fallback original line key when the second shipment query returns an order line without
	 * ChainedFromOrderLineKey. It starts as an empty string and is not reset at the start of each
	 * call.
	 */
	private String chainedFromOrderLineKey = "";

	/**
	 * Works in four stages. It resolves order identity from the input root name, calls
	 * getOrderDetails with a fixed template, and attaches shipments. For the document type 0005
	 * container case, it also rewrites shipment lines to carry the chained line key, order number
	 * and document type. It then adds notification-specific attributes. Exceptions from the
	 * invoked APIs propagate to the caller.
	 */
	public Document emailGetOrderDetails(YFSEnvironment env, Document inXML)	throws Exception
	{	
		LOGGER.debug("Started emailGetOrderDetails");
		// The static value is cleared here so that an aging count from a previous Order input is
		// not written onto this call's output.
		agingNotificationCount = null;
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement inputElem = null;
		if(inputDoc != null)
		{
			inputElem = inputDoc.getDocumentElement();
			LOGGER.debug("TWCCEmailGetOrderDetails input xml: "+ inputElem);
		}
		String shipmentNo = "";
		String salesOrderNo = "";
		String salesOHK = "";
		String enterpriseCode = "";
		String docType = "";
		YFCElement returnInvoicePaymentMethodsElement = null;

		// For a Shipment input, the shipment is looked up again by ShipmentNo. Only the first
		// ShipmentLine decides the order identity. If there is no line, every key stays an empty
		// string and getOrderDetails receives only EnterpriseCode="".
		if("Shipment".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName()))
		{
			shipmentNo = inputDoc.getDocumentElement().getAttribute("ShipmentNo");

			YFCDocument shipmentList = getShipmentList(env,shipmentNo);
			YFCNodeList<YFCElement> shipmentLine = shipmentList.getDocumentElement().getElementsByTagName("ShipmentLine");
			YFCElement shipmentEle = shipmentLine.item(0);
			if(shipmentEle!=null)
			{
				String documentType = shipmentEle.getAttribute("DocumentType");
				// When the line's DocumentType is 0005, salesOrderNo is cleared so getOrderDetails
				// is keyed by header key alone, and docType is forced to 0001. The header key
				// comes either from the line's ChainedFromOrderHeaderKey or, when that is blank,
				// from the reship parent line.
				if(documentType!=null && documentType.equalsIgnoreCase("0005"))
				{	
					//Get sales order details
					salesOrderNo = "";
					// A non-empty ChainedFromOrderHeaderKey on the shipment line is used directly.
					// Otherwise the else branch follows ReshipParentLineKey to find the chained
					// keys.
					if((shipmentEle.getAttribute("ChainedFromOrderHeaderKey")!=null)&&(!"".equalsIgnoreCase(shipmentEle.getAttribute("ChainedFromOrderHeaderKey").toString()))){
						salesOHK = shipmentEle.getAttribute("ChainedFromOrderHeaderKey");
					} else {
						LOGGER.debug("--->ChainedFromOHK is missing: DSV reship scenario, get SalesOHK from parent");
						// The OrderLine child with ReshipParentLineKey is present because
						// getShipmentList's own template requests it under each ShipmentLine.
						String reshipParentLineKey = shipmentEle.getChildElement("OrderLine").getAttribute("ReshipParentLineKey");
						LOGGER.debug("--->Reship Parent Line Key: "+reshipParentLineKey);
						YFCDocument inputGetOrderLineDetails = YFCDocument.createDocument("OrderLineDetail");
						inputGetOrderLineDetails.getDocumentElement().setAttribute("OrderLineKey", reshipParentLineKey);
						LOGGER.debug("--->inputGetOrderLineDetails: "+inputGetOrderLineDetails.toString());
						
						// Listing only these three attributes in the template limits the
						// getOrderLineDetails output to the keys read below.
						YFCDocument inputGetOrderLineDetailsTemplate = YFCDocument.createDocument("OrderLineDetail");
						inputGetOrderLineDetailsTemplate.getDocumentElement().setAttribute("ChainedFromOrderHeaderKey", "");
						inputGetOrderLineDetailsTemplate.getDocumentElement().setAttribute("ChainedFromOrderLineKey", "");
						inputGetOrderLineDetailsTemplate.getDocumentElement().setAttribute("OrderLineKey", "");
						LOGGER.debug("--->inputGetOrderLineDetailsTemplate: "+inputGetOrderLineDetailsTemplate.toString());
						
						YFCDocument outputGetOrderLineDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, inputGetOrderLineDetailsTemplate.getDocument(), "getOrderLineDetails", inputGetOrderLineDetails.getDocument()));
						LOGGER.debug("--->output getOrderLineDetails API call: "+outputGetOrderLineDetails.toString());
						
						// The parent line's chained header key becomes the order to load. Its
						// chained line key is kept in the field for the container rewrite further
						// down.
						salesOHK = outputGetOrderLineDetails.getDocumentElement().getAttribute("ChainedFromOrderHeaderKey");
						chainedFromOrderLineKey= outputGetOrderLineDetails.getDocumentElement().getAttribute("ChainedFromOrderLineKey");
						LOGGER.debug("--->output salesOHK: "+salesOHK);
					}

					// The enterprise is taken from the first Shipment element of the lookup, not
					// from the input.
					YFCElement eleShipment = shipmentList.getDocumentElement().getElementsByTagName("Shipment").item(0);
					enterpriseCode = eleShipment.getAttribute("EnterpriseCode");

					docType = "0001";
				}			
				else{
					//get order details
					salesOrderNo = shipmentEle.getAttribute("OrderNo");
					// For document types other than 0005, the shipment line already names the
					// order directly, so both its number and its header key are used.
					salesOHK = shipmentEle.getAttribute("OrderHeaderKey");
					YFCElement eleShipment = shipmentList.getDocumentElement().getElementsByTagName("Shipment").item(0);
					enterpriseCode = eleShipment.getAttribute("EnterpriseCode");
					docType = "0001";
				}
			}
		}
		
		// For an OrderRelease, only the header key and enterprise are taken. A blank enterprise
		// falls back to the fixed default code. docType stays an empty string, so no DocumentType
		// is sent to getOrderDetails.
		if("OrderRelease".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName()))
		{
			salesOHK = inputDoc.getDocumentElement().getAttribute("OrderHeaderKey");
			enterpriseCode = inputDoc.getDocumentElement().getAttribute("EnterpriseCode");
			if(enterpriseCode == null || "".equalsIgnoreCase(enterpriseCode.trim()))
				enterpriseCode ="FENLATIA.COM";
		}

		// For an Order input, number, key, enterprise and document type are all read. A blank
		// enterprise and a blank document type fall back to defaults. AgingNotificationCount is
		// kept only when it is non-blank after trimming.
		if("Order".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName()))
		{	
			salesOrderNo = inputDoc.getDocumentElement().getAttribute("OrderNo");
			salesOHK = inputDoc.getDocumentElement().getAttribute("OrderHeaderKey");		
			enterpriseCode = inputDoc.getDocumentElement().getAttribute("EnterpriseCode");
			if(enterpriseCode == null || "".equalsIgnoreCase(enterpriseCode.trim()))
				enterpriseCode ="FENLATIA.COM";
			docType = inputDoc.getDocumentElement().getAttribute("DocumentType");
			if(docType == null || "".equalsIgnoreCase(docType.trim()))
				docType ="0001";

			if (inputDoc.getDocumentElement().getAttribute("AgingNotificationCount") != null) {
				if (inputDoc.getDocumentElement().getAttribute("AgingNotificationCount").trim().length() > 0) {
					agingNotificationCount = inputDoc.getDocumentElement().getAttribute("AgingNotificationCount");
				}
			}
		}

		// For ActivationMessage, only the header key is taken. EnterpriseCode is then sent as an
		// empty string.
		if("ActivationMessage".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName()))
		{			
			salesOHK = inputDoc.getDocumentElement().getAttribute("OrderHeaderKey");		
		}

		// OrderStatusChange is handled the same way as ActivationMessage: header key only.
		if("OrderStatusChange".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName()))
		{			
			salesOHK = inputDoc.getDocumentElement().getAttribute("OrderHeaderKey");		
		}
		

		// For OrderInvoice, the invoice is fetched by key and number. The order's identity is read
		// from InvoiceHeader/Order in that output. Its collection details also feed
		// returnInvoicePaymentMethods, which builds the refund breakdown.
		if("OrderInvoice".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName()))
		{

			LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: InputDocElem :: "+inputDoc.getDocumentElement());

			YFCDocument getInvoiceDetailsInput = YFCDocument.createDocument("GetOrderInvoiceDetails");
			getInvoiceDetailsInput.getDocumentElement().setAttribute("InvoiceKey", inputDoc.getDocumentElement().getAttribute("OrderInvoiceKey"));
			LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: InvoiceKey :: "+inputDoc.getDocumentElement().getAttribute("OrderInvoiceKey"));
			getInvoiceDetailsInput.getDocumentElement().setAttribute("InvoiceNo", inputDoc.getDocumentElement().getAttribute("InvoiceNo"));
			LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: InvoiceNo :: "+inputDoc.getDocumentElement().getAttribute("InvoiceNo"));

			// This template requests the attributes and child elements read later. They include
			// the header totals, DerivedFromOrderHeaderKey, the Order child, and CollectionDetail
			// entries with their TransferToOrder.
			YFCDocument getInvoiceDetailsTemplate = YFCDocument.createDocument("InvoiceDetail");	
			YFCElement invoiceHeader = getInvoiceDetailsTemplate.getDocumentElement().createChild("InvoiceHeader");
			invoiceHeader.setAttribute("EnterpriseCode", "");
			invoiceHeader.setAttribute("OrderNo", "");
			invoiceHeader.setAttribute("DocumentType", "");
			invoiceHeader.setAttribute("InvoiceKey", "");
			invoiceHeader.setAttribute("AmountCollected", "");
			invoiceHeader.setAttribute("TotalAmount", "");
			invoiceHeader.createChild("Order");
			invoiceHeader.setAttribute("DerivedFromOrderHeaderKey", "");
			invoiceHeader.createChild("CollectionDetails");
			YFCElement collectionDetailsEleTemp = invoiceHeader.getChildElement("CollectionDetails");
			collectionDetailsEleTemp.createChild("CollectionDetail");
			YFCElement collectionDetailEleTemp = collectionDetailsEleTemp.getChildElement("CollectionDetail");

			collectionDetailEleTemp.createChild("CreditCardTransactions");
			YFCElement creditCardTransactionsEleTemp = collectionDetailEleTemp.getChildElement("CreditCardTransactions");
			creditCardTransactionsEleTemp.createChild("CreditCardTransaction");

			collectionDetailEleTemp.createChild("PaymentMethod");
			YFCElement paymentMethodEleTemp = collectionDetailEleTemp.getChildElement("PaymentMethod");
			paymentMethodEleTemp.createChild("PersonInfoBillTo");

			collectionDetailEleTemp.createChild("TransferToOrder");
			YFCElement transferToOrderEleTemp = collectionDetailEleTemp.getChildElement("TransferToOrder");
			transferToOrderEleTemp.setAttribute("OrderNo", "");
			transferToOrderEleTemp.setAttribute("OrderHeaderKey", "");
			transferToOrderEleTemp.setAttribute("OrderDate", "");
			transferToOrderEleTemp.setAttribute("OrderPurpose", "");
			transferToOrderEleTemp.setAttribute("DocumentType", "");
			transferToOrderEleTemp.setAttribute("ReturnOrderHeaderKeyForExchange", "");
			
			LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: GetOrderInvoiceDetails Input :: "+getInvoiceDetailsInput.getDocumentElement());
			LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: GetOrderInvoiceDetails w/ Template :: "+getInvoiceDetailsTemplate.getDocumentElement());

			YFCDocument orderInvoiceDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, getInvoiceDetailsTemplate.getDocument(), "getOrderInvoiceDetails",
					getInvoiceDetailsInput.getDocument()));

			LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: GetOrderInvoiceDetails Output :: "+orderInvoiceDetails.getDocumentElement());

			// Enterprise, key, document type and number all come from the Order element nested in
			// InvoiceHeader, overriding anything taken earlier.
			YFCElement orderElement = orderInvoiceDetails.getDocumentElement().getChildElement("InvoiceHeader").getChildElement("Order");
			enterpriseCode = orderElement.getAttribute("EnterpriseCode");
			salesOHK = orderElement.getAttribute("OrderHeaderKey");
			docType = orderElement.getAttribute("DocumentType");
			salesOrderNo = orderElement.getAttribute("OrderNo");

			// The ReturnInvoicePaymentMethods root element of this scratch document is what
			// returnInvoicePaymentMethods fills and returns. It is attached to the output only in
			// the return-refund step.
			YFCDocument tempDoc = YFCDocument.createDocument("ReturnInvoicePaymentMethods");			
			returnInvoicePaymentMethodsElement = returnInvoicePaymentMethods(env, tempDoc, orderElement, orderInvoiceDetails);

			LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: Using paymentMethodsElement :: "+returnInvoicePaymentMethodsElement);

		}

		YFCNodeList<YFCElement> orderNodeList = inputDoc.getElementsByTagName("Order");
		YFCElement orderEle = null;
		if(!YFCCommon.isVoid(orderNodeList))
		{
			orderEle = (YFCElement) orderNodeList.item(0);
		}


		//Prepare getOrderDetails input
		YFCDocument getOrderDetail = YFCDocument.createDocument("Order");
		// Only non-empty DocumentType, OrderHeaderKey and OrderNo are sent. EnterpriseCode is
		// always sent, even when it is an empty string.
		if(docType!=null && !"".equalsIgnoreCase(docType))
			getOrderDetail.getDocumentElement().setAttribute("DocumentType", docType);
		getOrderDetail.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
		if(salesOHK!=null && !"".equalsIgnoreCase(salesOHK))
			getOrderDetail.getDocumentElement().setAttribute("OrderHeaderKey", salesOHK);
		if(salesOrderNo!=null && !"".equalsIgnoreCase(salesOrderNo))
			getOrderDetail.getDocumentElement().setAttribute("OrderNo", salesOrderNo);

		LOGGER.debug("getOrderDetails = "+getOrderDetail.toString());

		YFCDocument orderDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "/global/template/getOrderDetailsExactTargetEmailTemplate.xml", "getOrderDetails",getOrderDetail.getDocument()));
		// The order number is backfilled from the output when the input gave only a header key.
		// Later steps rely on it: the shipment query by OrderNo, the getShipmentListForOrder
		// input, and the shipment-line rewrite.
		if(salesOrderNo==null || salesOrderNo.isEmpty()){
			salesOrderNo = orderDetails.getDocumentElement().getAttribute("OrderNo");
		}

		//Extracts DocumentType of the sales order.
		String salesDocumentType = "";
		if(orderDetails != null){
			salesDocumentType = orderDetails.getDocumentElement().getAttribute("DocumentType");
		}	
		YFCElement extnElement = orderDetails.getDocumentElement().getChildElement("Extn");
		
		// For an international order, the CustomerEMailID on the order root is replaced with
		// ExtnIntlOrderEmail, including when that attribute is empty.
		if (extnElement != null)
		{
			//International orders: send the email to the international order email address
			String theExtnIsIntlOrder = extnElement.getAttribute("ExtnIsIntlOrder");
			if("Y".equalsIgnoreCase(theExtnIsIntlOrder))
			{
				String theExtnIntlOrderEmail = extnElement.getAttribute("ExtnIntlOrderEmail");
				YFCElement orderDetailsEle = orderDetails.getDocumentElement();
				orderDetailsEle.setAttribute("CustomerEMailID", theExtnIntlOrderEmail);
			}		
		}

		// Status gates the shipment branch below. orderNo, taken from the output, filters
		// shipments when the input supplied no shipment number.
		String orderStatus = orderDetails.getDocumentElement().getAttribute("Status");
		String orderNo = orderDetails.getDocumentElement().getAttribute("OrderNo");
		//Shipment details are skipped if the order status is already "Picked Up" or "Partially Picked Up".
		if(notificationType !=null && (notificationType.equalsIgnoreCase("TSD_OMS_Shipment_Confirmation") || "TSD_OMS_Gift_Card".equalsIgnoreCase(notificationType) || "TSD_OMS_Gift_Card_Pin".equalsIgnoreCase(notificationType)|| notificationType.equalsIgnoreCase("ReadyForPickUpEmail")|| notificationType.equalsIgnoreCase("OMS_TS_ES_AgedInStore")|| notificationType.equalsIgnoreCase("OMS_TS_ES_AbandonedInStore")) && !orderStatus.equals("Picked Up") && !orderStatus.equals("Partially Picked Up") )
		{ 
			// This branch is reached for the six listed notification types when the status is
			// neither "Picked Up" nor "Partially Picked Up". Every other case falls to the
			// getShipmentListForOrder branch.
			LOGGER.debug("Order Status is: "+orderStatus);
		
			String shipmentNumber="";
			// Only a Shipment input supplies a shipment number. Other inputs leave it empty, so
			// the query below filters by order number.
			if("Shipment".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName()))
			{
				shipmentNumber = inputDoc.getDocumentElement().getAttribute("ShipmentNo");
			}

			YFCDocument getShipmentDetails = YFCDocument.createDocument("Shipment");
			getShipmentDetails.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
			getShipmentDetails.getDocumentElement().setAttribute("ShipmentNo", shipmentNumber);
			
			// With no shipment number, ShipmentNo is still sent as an empty string. A ShipmentLine
			// with the order's OrderNo is added so the list is narrowed to that order.
			if (shipmentNumber.isEmpty())
			{
				YFCElement shipLinesE = getShipmentDetails.getDocumentElement().createChild("ShipmentLines");
				YFCElement shipLineE = shipLinesE.createChild("ShipmentLine");
				shipLineE.setAttribute("OrderNo", orderNo);
			}
					
			LOGGER.debug("getShipmentList = "+getShipmentDetails.toString());

			//Get Shipment Details
			YFCDocument orderShipDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "/global/template/getShipmentsExactTargetEmailTemplate.xml", "getShipmentList",getShipmentDetails.getDocument()));

			YFCElement shipmentListEle =orderShipDetails.getDocumentElement();

			YFCNodeList<YFCElement> shipmentLineNodeList = orderShipDetails.getDocumentElement().getElementsByTagName("ShipmentLine");

			//International orders: replace the OrderNo of the shipment lines with the E4X order ID
			//and flag the shipment as international.
			if(!YFCCommon.isVoid(extnElement)&& (extnElement != null))
			{
				// For international orders, the rewrite happens before the merge, so the merged
				// ShipmentList carries the E4X ID. Only the first Shipment gets the flag. In the
				// 0005 container case below, the container line and any matching lines have their
				// OrderNo set back to salesOrderNo.
				if ("Y".equalsIgnoreCase(extnElement.getAttribute("ExtnIsIntlOrder")))		
				{
						String extnIntlE4XOrderID = extnElement.getAttribute("ExtnIntlE4XOrderID");
						if(!YFCCommon.isVoid(shipmentLineNodeList)){
							for (YFCElement shipmentLineElement:shipmentLineNodeList)
							{	
							shipmentLineElement.setAttribute("OrderNo", extnIntlE4XOrderID);  
							}
						}

						YFCElement shipElement = orderShipDetails.getDocumentElement().getChildElement("Shipment");						 
						if(shipElement != null)
							shipElement.setAttribute("IsInternationalShipment", "Y");
					}
			}
				if(shipmentListEle!=null)
				{
					// Only the first Shipment is examined. If its DocumentType is 0005, the code
					// walks to the first Container, then ContainerDetail, then ShipmentLine. Every
					// level must exist, or no rewrite happens.
					YFCElement theShipment = shipmentListEle.getChildElement("Shipment");
					if(theShipment!=null)
					{
						
							String shipmentDocType = theShipment.getAttribute("DocumentType");
							if(shipmentDocType!=null && shipmentDocType.equalsIgnoreCase("0005")){
								
								YFCElement containersEle = theShipment.getChildElement("Containers");
								if(containersEle!=null)
								{
									YFCElement theContainer = containersEle.getChildElement("Container");
									if(theContainer!=null)
									{
										YFCElement containerDetailsEle = theContainer.getChildElement("ContainerDetails");
										if(containerDetailsEle!=null)
										{
											YFCElement theContainerDetail = containerDetailsEle.getChildElement("ContainerDetail");
											if(theContainerDetail!=null)
											{
												YFCElement theShipmentLine = theContainerDetail.getChildElement("ShipmentLine");
												if(theShipmentLine!=null)
												{
														// This stays an empty string if the second query
														// lacks any element on the
														// Shipment/ShipmentLines/ShipmentLine/OrderLine
														// path. In that case the line keys below are
														// overwritten with an empty string.
														String origSalesOrderLineKey = "";
														// The second query uses the same filter with a
														// different template, so that the first shipment
														// line's OrderLine and its ChainedFromOrderLineKey
														// come back.
														YFCDocument getShipmentDetails2 = YFCDocument.createDocument("Shipment");
														getShipmentDetails2.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
														getShipmentDetails2.getDocumentElement().setAttribute("ShipmentNo", shipmentNumber);						
														if (shipmentNumber.isEmpty())
															getShipmentDetails2.getDocumentElement().createChild("ShipmentLines").createChild("ShipmentLine").setAttribute("OrderNo", orderNo);
														LOGGER.debug("getShipmentList again = "+getShipmentDetails2.toString());
														YFCDocument orderShipDetails2 = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "/global/template/getShipmentsPOForExactTargetTemplate.xml", "getShipmentList",getShipmentDetails2.getDocument()));
														YFCElement shipmentListEle2 =orderShipDetails2.getDocumentElement();
														if(shipmentListEle2 != null){
															YFCElement theShipment2 = shipmentListEle2.getChildElement("Shipment");
															if(theShipment2!=null){
																YFCElement shipmentLines2 = theShipment2.getChildElement("ShipmentLines");
																if(shipmentLines2 != null){
																	YFCElement theShipmentLine2 = shipmentLines2.getChildElement("ShipmentLine");
																	if(theShipmentLine2!=null){
																		YFCElement theOrderLine2 = theShipmentLine2.getChildElement("OrderLine");																			
																		if(theOrderLine2!=null){
																						
																			// A blank ChainedFromOrderLineKey falls back to the
																			// key found through the reship parent earlier in
																			// this call.
																			String tempOLK = theOrderLine2.getAttribute("ChainedFromOrderLineKey");																					
																			if((tempOLK==null)||(tempOLK.equalsIgnoreCase("")))
																				origSalesOrderLineKey = chainedFromOrderLineKey;
																			else 
																				origSalesOrderLineKey = tempOLK;
																						
																		}
																	}
																}
															}
														}	  
														
														// The container line's old key must be read before
														// it is overwritten on the next line.
														// useSalesOLKForPOShipments matches the other
														// shipment lines that still carry it.
														String poOrderLineKey = theShipmentLine.getAttribute("OrderLineKey");
														theShipmentLine.setAttribute("OrderLineKey", origSalesOrderLineKey);
														/*Updating Ordernumber with salesorder number in shipmentlines*/
														theShipmentLine.setAttribute("OrderNo",salesOrderNo);
														
														// Example: the container line has OrderLineKey P1
														// and the chained key is S1. The container line
														// becomes S1 with OrderNo salesOrderNo. Each
														// ShipmentLines/ShipmentLine with key P1 also
														// becomes S1, with OrderNo salesOrderNo and
														// DocumentType set to the order's DocumentType.
														useSalesOLKForPOShipments(theShipment,origSalesOrderLineKey,poOrderLineKey,salesOrderNo, salesDocumentType);
													}
												}
											}
										}
									}
								}
							}
						}
				if(shipmentListEle!=null){
					// The whole getShipmentList output, whose root is Shipments, is imported as a
					// child of the order root. That child is then renamed ShipmentList.
					YFCNode tempNode = orderDetails.importNode(orderShipDetails.getDocumentElement(),true);
					orderDetails.getDocumentElement().appendChild(tempNode);
					//Rename Shipments to ShipmentList
					YFCElement shipmentsElement = orderDetails.getDocumentElement().getChildElement("Shipments");
					orderDetails.getDocumentElement().renameChildElement(shipmentsElement, "ShipmentList");
				}
			// Gift-card types return at this point. NotificationType is stamped inside
			// updateGiftCardEmailAddress. The aging count, cancellation and refund steps below do
			// not run for them.
			if("TSD_OMS_Gift_Card".equalsIgnoreCase(notificationType) ||"TSD_OMS_Gift_Card_Pin".equalsIgnoreCase(notificationType))
			{
				return updateGiftCardEmailAddress(env,inputDoc,orderDetails).getDocument();
			}
		}
		else{
			// In this branch, getShipmentListForOrder is queried by order with DocumentType fixed
			// at 0001. Its output is appended under its own root name without renaming.
			YFCDocument getOrdershipDetails = YFCDocument.createDocument("Order");
			getOrdershipDetails.getDocumentElement().setAttribute("DocumentType", "0001");
			getOrdershipDetails.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
			getOrdershipDetails.getDocumentElement().setAttribute("OrderNo", salesOrderNo);
			getOrdershipDetails.getDocumentElement().setAttribute("OrderHeaderKey", salesOHK);
			LOGGER.debug("getShipmentListForOrder = "+getOrdershipDetails.toString());

			//Get Shipment			
			YFCDocument orderShipDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "/global/template/getShipmentListExactTargetEmailTemplate.xml", "getShipmentListForOrder",getOrdershipDetails.getDocument()));

			YFCElement shipmentListEle =orderShipDetails.getDocumentElement();
			if(shipmentListEle!=null){
				YFCNode tempNode = orderDetails.importNode(orderShipDetails.getDocumentElement(),true);
				orderDetails.getDocumentElement().appendChild(tempNode);
			}
		}

		// NotificationType is written for every non-null type. AgingNotificationCount is added
		// only when this call's Order input carried a non-blank value.
		if(notificationType != null){ 
			orderDetails.getDocumentElement().setAttribute(TWCCConstants.NOTIFICATION_TYPE, notificationType);

			if(agingNotificationCount!=null) {
				orderDetails.getDocumentElement().setAttribute("AgingNotificationCount",agingNotificationCount);	  		
			}

			LOGGER.debug("Current Notificationtype is "+orderDetails.getDocumentElement().getAttribute(TWCCConstants.NOTIFICATION_TYPE)) ;
		}

		// CancellationReasonCode is always written for the cancellation type. It comes from the
		// input's OrderAudit ReasonCode, or is an empty string when there is no OrderAudit child.
		if(notificationType != null && notificationType.equalsIgnoreCase("TSD_OMS_Order_Cancellation")){

			LOGGER.debug("Starting check for cancellation reason.");
			String cancellationReason = "";
			if(inputElem != null){
				YFCElement orderAuditElement = inputElem.getChildElement("OrderAudit");
				if(orderAuditElement != null){
					LOGGER.debug("CancellationReason::OrderAudit Element:: " + orderAuditElement);
					cancellationReason = orderAuditElement.getAttribute("ReasonCode");
					LOGGER.debug("Cancelation reason code from order audit element is " + cancellationReason); 

				}
			}
			orderDetails.getDocumentElement().setAttribute("CancellationReasonCode", cancellationReason);
		}

		// Both this check and the next are case-insensitive, so one notification type value runs
		// both blocks. Payment methods are appended only for an OrderInvoice input whose order
		// DocumentType is 0003.
		if(notificationType != null && notificationType.equalsIgnoreCase("TSD_OMS_RETURN_REFUND"))
		{
			if( "OrderInvoice".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName()) &&
		 			returnInvoicePaymentMethodsElement != null && "0003".equalsIgnoreCase(docType))
	 		{
				YFCNode tempNode = orderDetails.importNode(returnInvoicePaymentMethodsElement,true);
				orderDetails.getDocumentElement().appendChild(tempNode);

			}
		}
		// An order output with ReturnByGiftRecipient="Y" gets SuppressThisEmail="Y" on its root.
		if(notificationType != null && notificationType.equalsIgnoreCase("TSD_OMS_Return_Refund")){

			String isReturnByGiftRecipient = null;
			YFCElement orderDetailsElem = orderDetails.getDocumentElement();
			if(orderDetailsElem != null){
				isReturnByGiftRecipient = orderDetailsElem.getAttribute("ReturnByGiftRecipient");
			}
			if(isReturnByGiftRecipient != null && "Y".equalsIgnoreCase(isReturnByGiftRecipient)){
				orderDetailsElem.setAttribute("SuppressThisEmail", "Y");
			}
		}
		LOGGER.debug("OrderDetails = "+orderDetails);

		return orderDetails.getDocument();

	}


	//======================================================================================================
	public Document emailGetOrderDetailsOnShipmentInvoice(YFSEnvironment env, Document inXML)	{

		// Returns null when inXML or its root is missing, when DocumentType is not 0001, or when
		// ShipmentKey or OrderHeaderKey is blank. Otherwise it returns getOrderDetails output,
		// with the single matching shipment merged under ShipmentList.
		LOGGER.debug("TWCCEmailGetOrderDetails :: emailGetOrderDetailsOnShipmentInvoice :: Start");

		String orderHeaderKeyStr = null;
		String documentTypeStr = null;
		String shipmentKeyStr = null;

		Document answer = null;

		if(inXML != null){

			LOGGER.debug("TWCCEmailGetOrderDetails :: emailGetOrderDetailsOnShipmentInvoice :: inXML is :: "+XMLUtil.getXMLString(inXML));

			Element inEle = inXML.getDocumentElement();
			if(inEle != null){

				orderHeaderKeyStr = inEle.getAttribute("OrderHeaderKey");				
				documentTypeStr = inEle.getAttribute("DocumentType");			
				shipmentKeyStr = inEle.getAttribute("ShipmentKey");
			}
		}
		LOGGER.debug("TWCCEmailGetOrderDetails :: emailGetOrderDetailsOnShipmentInvoice :: input OrderHeaderKey is :: "+orderHeaderKeyStr);
		LOGGER.debug("TWCCEmailGetOrderDetails :: emailGetOrderDetailsOnShipmentInvoice :: input DocumentType is :: "+documentTypeStr);
		LOGGER.debug("TWCCEmailGetOrderDetails :: emailGetOrderDetailsOnShipmentInvoice :: input ShipmentKey is :: "+shipmentKeyStr);

		// Only DocumentType 0001 is handled, and both keys must be non-void before either API is
		// called.
		if(!YFCCommon.isStringVoid(documentTypeStr) && "0001".equalsIgnoreCase(documentTypeStr)){
			if(!YFCCommon.isStringVoid(shipmentKeyStr) && !YFCCommon.isStringVoid(orderHeaderKeyStr)){

				/*
				1st API call
				*/

				Document getOrderDetailsInputDoc = XMLUtil.createDocument("Order");
				Element getOrderDetailsInputEle = getOrderDetailsInputDoc.getDocumentElement();
				getOrderDetailsInputEle.setAttribute("OrderHeaderKey", orderHeaderKeyStr);

				LOGGER.debug("TWCCEmailGetOrderDetails :: emailGetOrderDetailsOnShipmentInvoice :: calling getOrderDetails with Input :: "+XMLUtil.getXMLString(getOrderDetailsInputDoc));

				String getOrderDetailsTempaltePath = "/global/template/getOrderDetailsExactTargetEmailTemplate.xml";

				Document getOrderDetailsOutputDoc = CommonUtil.invokeAPI(env, getOrderDetailsTempaltePath, "getOrderDetails", getOrderDetailsInputDoc);

				LOGGER.debug("TWCCEmailGetOrderDetails :: emailGetOrderDetailsOnShipmentInvoice :: output from getOrderDetails is :: "+XMLUtil.getXMLString(getOrderDetailsOutputDoc));

				// The order output is the answer first, so it is returned without shipments if the
				// shipment output has no root.
				answer = getOrderDetailsOutputDoc;

				/*
				2nd API call
				 */

				Document getShipmentListInputDoc = XMLUtil.createDocument("Shipment");
				Element getShipmentListInputEle = getShipmentListInputDoc.getDocumentElement();
				getShipmentListInputEle.setAttribute("ShipmentKey", shipmentKeyStr);
				// The shipment is looked up by its key, and MaximumRecords is capped at 1.
				getShipmentListInputEle.setAttribute("MaximumRecords", "1");

				LOGGER.debug("TWCCEmailGetOrderDetails :: emailGetOrderDetailsOnShipmentInvoice :: calling getShipmentList with Input :: "+XMLUtil.getXMLString(getShipmentListInputDoc));

				String getShipmentListTemplatePath = "/global/template/getShipmentsExactTargetEmailTemplate.xml";

				Document getShipmentListOutputDoc = CommonUtil.invokeAPI(env, getShipmentListTemplatePath, "getShipmentList", getShipmentListInputDoc);

				LOGGER.debug("TWCCEmailGetOrderDetails :: emailGetOrderDetailsOnShipmentInvoice :: output from getShipmentList is :: "+XMLUtil.getXMLString(getShipmentListOutputDoc));

				Element getShipmentListOutputEle = getShipmentListOutputDoc.getDocumentElement();
				if(getShipmentListOutputEle != null){

					YFCDocument answerYFCDoc = YFCDocument.getDocumentFor(answer);

					YFCDocument getShipmentListOutputYFCDoc = YFCDocument.getDocumentFor(getShipmentListOutputDoc);

					// This is the same merge as the main method: the Shipments root is imported
					// under the order root and renamed ShipmentList.
					YFCNode tempNode = answerYFCDoc.importNode(getShipmentListOutputYFCDoc.getDocumentElement(),true);

					answerYFCDoc.getDocumentElement().appendChild(tempNode);

					YFCElement shipmentsElement = answerYFCDoc.getDocumentElement().getChildElement("Shipments");
					answerYFCDoc.getDocumentElement().renameChildElement(shipmentsElement, "ShipmentList");

					answer = answerYFCDoc.getDocument();

				}

				LOGGER.debug("TWCCEmailGetOrderDetails :: emailGetOrderDetailsOnShipmentInvoice :: API Outputs merged answer is :: "+XMLUtil.getXMLString(answer));

				// Only NotificationType is stamped here. No aging, cancellation or refund
				// attributes are added on this path.
				if(notificationType != null){

					Element answerEle = answer.getDocumentElement();

					answerEle.setAttribute(TWCCConstants.NOTIFICATION_TYPE, notificationType);
				}
			}
		}

		return answer;
	}


	//======================================================================================================

	// Reads the properties set in the service definition.
	public void setProperties(Properties arg0) throws Exception {
		// The value is null when the property is absent. That disables the shipment-style branch
		// and the stamping in the other methods.
		notificationType = arg0.getProperty("NotificationType");	
	}



	/**
	 * Builds the refund breakdown of a return invoice under tempDoc's root. Example: TotalAmount
	 * is -100, so the original total is 100. A CHECKED TRANSFER_OUT of -30 for a REFUND order
	 * gives REFUND_VGC 30, and the running total becomes 30. Because 30 < 100, the order named by
	 * DerivedFromOrderHeaderKey is fetched. Its first card-like payment method gets 70, and any
	 * later ones get 0.
	 */
	private YFCElement returnInvoicePaymentMethods(YFSEnvironment env, YFCDocument tempDoc, 
			YFCElement orderElement,YFCDocument orderInvoiceDetails) {

		// The answer is tempDoc's root. Transfer entries are created on it, and imported payment
		// methods are appended to that same root.
		YFCElement answer = tempDoc.getDocumentElement();

		YFCElement invoiceDetailsElem = orderInvoiceDetails.getDocumentElement();
		YFCElement invoiceHeaderElem = null;
		if(invoiceDetailsElem != null){
			invoiceHeaderElem = invoiceDetailsElem.getChildElement("InvoiceHeader");
		}

		double originalReturnTotalDbl = 0;

		if(invoiceHeaderElem != null){
			String originalReturnTotalStr = invoiceHeaderElem.getAttribute("TotalAmount");
			// A missing or non-numeric TotalAmount makes parseDouble throw, which ends the whole
			// email call. The sign is flipped so the total compares with the negated collection
			// amounts.
			originalReturnTotalDbl = Double.parseDouble(originalReturnTotalStr);
			originalReturnTotalDbl *= -1;
		}

		double collectionAmountRolling = 0;

		LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: Original Return Total :: "+originalReturnTotalDbl);
		LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: Collection Rolling Total :: "+collectionAmountRolling);

		// Only the first CollectionDetails element found anywhere in the invoice output is used.
		YFCElement invoiceCollectionDetailsElem = (YFCElement) orderInvoiceDetails.getElementsByTagName("CollectionDetails").item(0);

		if(invoiceCollectionDetailsElem != null){

			YFCNodeList<YFCElement> invoiceCollectionDetailsNL = invoiceCollectionDetailsElem.getElementsByTagName("CollectionDetail");

			for(YFCElement invoiceCollectionDetailElem: invoiceCollectionDetailsNL){

				String status = invoiceCollectionDetailElem.getAttribute("Status");
				String chargeType = invoiceCollectionDetailElem.getAttribute("ChargeType");
				String amountCollectedStr = invoiceCollectionDetailElem.getAttribute("AmountCollected");
				// Parsing happens before the status and charge checks. A detail with an unparsable
				// AmountCollected therefore throws even when it is not a transfer.
				double amountCollectedDbl = Double.parseDouble(amountCollectedStr);
				amountCollectedDbl *=-1;

				// Entries are created only for CHECKED TRANSFER_OUT details that have a
				// TransferToOrder. REFUND maps to REFUND_VGC, EXCHANGE maps to EXCHANGE, and any
				// other purpose, including blank, maps to Other.
				if("CHECKED".equalsIgnoreCase(status) && "TRANSFER_OUT".equalsIgnoreCase(chargeType) ){

					YFCElement transferToOrderElem = invoiceCollectionDetailElem.getChildElement("TransferToOrder");

					if(transferToOrderElem != null){
						String orderPurpose = transferToOrderElem.getAttribute("OrderPurpose");
						if("REFUND".equalsIgnoreCase(orderPurpose)) {

							LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: A TRANSFER_OUT to REFUND_VGC");
							YFCElement newRetInvPaymentMethodElem = answer.createChild("ReturnInvoicePaymentMethod");
							newRetInvPaymentMethodElem.setAttribute("RefundTo", "REFUND_VGC");
							newRetInvPaymentMethodElem.setAttribute("TotalRefundedAmount", amountCollectedDbl);
							collectionAmountRolling += amountCollectedDbl;

							LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: A TRANSFER_OUT to REFUND_VGC :: "+newRetInvPaymentMethodElem);
						}
						else if("EXCHANGE".equalsIgnoreCase(orderPurpose)){

							LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: A TRANSFER_OUT to EXCHANGE");
							YFCElement newRetInvPaymentMethodElem = answer.createChild("ReturnInvoicePaymentMethod");
							newRetInvPaymentMethodElem.setAttribute("RefundTo", "EXCHANGE");
							newRetInvPaymentMethodElem.setAttribute("TotalRefundedAmount", amountCollectedDbl);
							collectionAmountRolling += amountCollectedDbl;

							LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: A TRANSFER_OUT to EXCHANGE :: "+newRetInvPaymentMethodElem);
						}
						else {

							LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: A TRANSFER_OUT to OTHER");
							YFCElement newRetInvPaymentMethodElem = answer.createChild("ReturnInvoicePaymentMethod");
							newRetInvPaymentMethodElem.setAttribute("RefundTo", "Other");
							newRetInvPaymentMethodElem.setAttribute("TotalRefundedAmount", amountCollectedDbl);
							collectionAmountRolling += amountCollectedDbl;

							LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: A TRANSFER_OUT to OTHER :: "+newRetInvPaymentMethodElem);
						}
					}	
				}
			}

			LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: current PaymentMethods Element :: "+answer);
			LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: Original Return Total :: "+originalReturnTotalDbl);
			LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: Collection Rolling Total :: "+collectionAmountRolling);
		}

		// Any amount not covered by transfers is attributed to the original order's card-like
		// payment methods.
		if(collectionAmountRolling < originalReturnTotalDbl) {

			YFCElement getOrdInvDetailsOutElem = orderInvoiceDetails.getDocumentElement();
			if(getOrdInvDetailsOutElem != null) {

				YFCElement getOrdInvDetailsOutHeaderElem = getOrdInvDetailsOutElem.getChildElement("InvoiceHeader");
				String theSalesOHK = getOrdInvDetailsOutHeaderElem.getAttribute("DerivedFromOrderHeaderKey");
				if((theSalesOHK != null) && (!"".equalsIgnoreCase(theSalesOHK))) {

					YFCDocument getSalesOrderDetInput = YFCDocument.createDocument("Order");
					YFCElement getSalesOrderDetInputOrderElem = getSalesOrderDetInput.getDocumentElement();
					getSalesOrderDetInputOrderElem.setAttribute("OrderHeaderKey", theSalesOHK);

					LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: getSalesOrder input :: "+getSalesOrderDetInput.getDocumentElement());

					// This template requests the order's identity plus
					// PaymentMethods/PaymentMethod with PersonInfoBillTo. Those are copied into
					// the breakdown.
					YFCDocument getSalesOrderDetTemp = YFCDocument.createDocument("Order");
					YFCElement getSalesOrderDetTempOrderElem = getSalesOrderDetTemp.getDocumentElement();
					getSalesOrderDetTempOrderElem.setAttribute("OrderNo", "");
					getSalesOrderDetTempOrderElem.setAttribute("DocumentType", "");
					getSalesOrderDetTempOrderElem.setAttribute("OrderHeaderKey", "");
					getSalesOrderDetTempOrderElem.setAttribute("EnterpriseCode", "");
					getSalesOrderDetTempOrderElem.createChild("PaymentMethods");
					YFCElement getSalesOrderDetTempPaymentMethodsElem = getSalesOrderDetTempOrderElem.getChildElement("PaymentMethods");
					getSalesOrderDetTempPaymentMethodsElem.createChild("PaymentMethod");
					YFCElement getSalesOrderDetTempPaymentMethodElem = getSalesOrderDetTempPaymentMethodsElem.getChildElement("PaymentMethod");
					getSalesOrderDetTempPaymentMethodElem.createChild("PersonInfoBillTo");

					LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: getSalesOrder template :: "+getSalesOrderDetTemp.getDocumentElement());

					//invokeAPI
					YFCDocument getSalesOrderDetOutput = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, getSalesOrderDetTemp.getDocument(), "getOrderDetails",
							getSalesOrderDetInput.getDocument()));

					LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: getSalesOrder output :: "+getSalesOrderDetOutput.getDocumentElement());

					YFCElement getSalesOrderDetOutputOrderElem = getSalesOrderDetOutput.getDocumentElement();

					if(getSalesOrderDetOutputOrderElem != null) {

						YFCElement getSalesOrderDetOutputPaymentMethodsElem = getSalesOrderDetOutputOrderElem.getChildElement("PaymentMethods");
						YFCNodeList<YFCElement> getSalesOrderDetOutputPaymentMethodsNL = getSalesOrderDetOutputPaymentMethodsElem.getElementsByTagName("PaymentMethod");

						for(YFCElement eachPaymentMethod: getSalesOrderDetOutputPaymentMethodsNL) {

							String paymentType = eachPaymentMethod.getAttribute("PaymentType");

							// Only these six payment types receive the remainder. Any other
							// payment type is skipped.
							if("CREDIT_CARD".equalsIgnoreCase(paymentType) || "CREDIT_CARD_CA".equalsIgnoreCase(paymentType)
									|| "PAYPAL".equalsIgnoreCase(paymentType) || "PAYPAL_CA".equalsIgnoreCase(paymentType)
									|| "ALIPAY".equalsIgnoreCase(paymentType) || "ALIPAY_CA".equalsIgnoreCase(paymentType)) {

								LOGGER.debug("TWCCEmailGetOrderDetails :: ReturnInvoiceEmail :: GetSalesOrderDetails :: CreditCard Payment Type : "+paymentType);

								// The first matching method receives the whole remainder and
								// raises the running total to the original total. Each later match
								// therefore gets 0.
								double totalRefundedToCard = originalReturnTotalDbl-collectionAmountRolling;
								eachPaymentMethod.setAttribute("TotalRefundedAmount", totalRefundedToCard);
								collectionAmountRolling += totalRefundedToCard;

								// After each import, the single PaymentMethod child is renamed.
								// That keeps getChildElement("PaymentMethod") pointing at the
								// element just appended rather than an earlier one.
								YFCNode tempNode = tempDoc.importNode(eachPaymentMethod,true);
								tempDoc.getDocumentElement().appendChild(tempNode);

								YFCElement returnInvoicePaymentMethodElement = tempDoc.getDocumentElement().getChildElement("PaymentMethod");
								tempDoc.getDocumentElement().renameChildElement(returnInvoicePaymentMethodElement, "ReturnInvoicePaymentMethod");

							}

						}

					}

				}

			}

		}

		return answer;

	}

	/**
	 * Runs only for a Shipment input. It re-reads the shipment, takes the first line's
	 * OrderLineKey, and finds the order line in orderDetails with the same trimmed,
	 * case-insensitive key. It sets CustomerEMailID from that line's ExtnVGCToEmailID. When that
	 * is blank, it falls back to the bill-to or ship-to email depending on OrderPurpose.
	 * NotificationType is stamped for every input.
	 */
	private YFCDocument updateGiftCardEmailAddress(YFSEnvironment env,YFCDocument inputDoc, YFCDocument orderDetails)
	{

		YFCElement orderDetailsEle = orderDetails.getDocumentElement();
		YFCElement inputDocEle = inputDoc.getDocumentElement();
		String inputDocEleNodeName = "";
		if(inputDocEle != null)
			inputDocEleNodeName = inputDocEle.getNodeName();


		if("Shipment".equalsIgnoreCase(inputDocEleNodeName))
		{
			YFCElement shipLineElement = inputDoc.getDocumentElement();

			YFCDocument shipmentList = getShipmentList(env,shipLineElement.getAttribute("ShipmentNo"));
			YFCNodeList<YFCElement> shipmentLine = shipmentList.getDocumentElement().getElementsByTagName("ShipmentLine");
			YFCElement shipmentEle = shipmentLine.item(0);

			String shipLineOrderLineKey = "";

			if(shipmentEle!=null){
				shipLineOrderLineKey = shipmentEle.getAttribute("OrderLineKey");
			}

			YFCNodeList<YFCElement> orderLineList=orderDetailsEle.getElementsByTagName("OrderLine");

			if(shipLineOrderLineKey !=null || !"".equalsIgnoreCase(shipLineOrderLineKey))
			{
				for (YFCElement ordLineEle : orderLineList) {
					// getElementsByTagName searches all descendants, so the first Extn under the
					// order line is used.
					YFCElement extnElementForOrderLine = (YFCElement) ordLineEle.getElementsByTagName("Extn").item(0);

					String orderLinesOLK = ordLineEle.getAttribute("OrderLineKey");

					if(extnElementForOrderLine!=null && orderLinesOLK!=null && shipLineOrderLineKey!=null &&orderLinesOLK.trim().equalsIgnoreCase(shipLineOrderLineKey.trim()))
					{	  
						String extnVGCFromEmailID= extnElementForOrderLine.getAttribute("ExtnVGCToEmailID");

						if(extnVGCFromEmailID!=null && extnVGCFromEmailID.trim().length()>0)
						{
							orderDetails.getDocumentElement().setAttribute("CustomerEMailID", extnVGCFromEmailID);
						}
						else // When Order Purpose is REFUND then pick BillToAddress else when order purpose is EXCHANGE then picking ShipToAddress
						{
							// For a REFUND purpose, the first PersonInfoBillTo under the order
							// root is used. For an exchange purpose, the first PersonInfoShipTo is
							// used. For any other purpose, or a blank email, CustomerEMailID is
							// left unchanged.
							if (TWCCConstants.REFUND_PURPOSE.equalsIgnoreCase(orderDetailsEle.getAttribute("OrderPurpose")))
							{							
								YFCElement personInfoBillTo = (YFCElement) orderDetailsEle.getElementsByTagName("PersonInfoBillTo").item(0);
								if(personInfoBillTo != null)
								{									
									String eMailID = personInfoBillTo.getAttribute("EMailID");
									if(eMailID!=null && eMailID.trim().length() > 0)
									{																				
										orderDetails.getDocumentElement().setAttribute("CustomerEMailID", eMailID);																				
									}
								}								
							} 
							else if(TWCCConstants.EXCHANGE_ORDER_PURPOSE.equalsIgnoreCase(orderDetailsEle.getAttribute("OrderPurpose") ))
							{
								YFCElement personInfoShipTo = (YFCElement) orderDetailsEle.getElementsByTagName("PersonInfoShipTo").item(0);
								if(personInfoShipTo != null)
								{									
									String eMailID = personInfoShipTo.getAttribute("EMailID");
									if(eMailID!=null && eMailID.trim().length() > 0)
									{																				
										orderDetails.getDocumentElement().setAttribute("CustomerEMailID", eMailID);
									}									
								}								
							}
						}
					}			 

				}

			}

		}
		if(notificationType != null){
			orderDetails.getDocumentElement().setAttribute(TWCCConstants.NOTIFICATION_TYPE, notificationType);
		}

		return orderDetails;


	}


	/**
	 * Looks up a shipment by number using a template built here. That template covers the line
	 * keys, DocumentType, ChainedFromOrderHeaderKey and the OrderLine's ReshipParentLineKey, which
	 * are read by emailGetOrderDetails and updateGiftCardEmailAddress.
	 */
	private YFCDocument getShipmentList(YFSEnvironment env, String ShipNo)
	{

		YFCDocument getShipmentListTemplate = YFCDocument
				.createDocument("Shipment");
		getShipmentListTemplate.getDocumentElement().setAttribute("ShipmentNo",	"");
		getShipmentListTemplate.getDocumentElement().setAttribute("EnterpriseCode", "");
		YFCElement getShipDetailTemplate=getShipmentListTemplate.getDocumentElement().createChild("ShipmentLines");

		YFCElement shipLineTemplate=getShipDetailTemplate.createChild("ShipmentLine");
		shipLineTemplate.setAttribute("OrderNo", "");
		shipLineTemplate.setAttribute("OrderHeaderKey", "");
		shipLineTemplate.setAttribute("OrderLineKey", "");
		shipLineTemplate.setAttribute("ChainedFromOrderHeaderKey", "");
		shipLineTemplate.setAttribute("DocumentType", "");
		YFCElement orderLineINShipmentLine=shipLineTemplate.createChild("OrderLine");
		orderLineINShipmentLine.setAttribute("ReshipParentLineKey", "");
		orderLineINShipmentLine.setAttribute("ChainedFromOrderHeaderKey", "");

		YFCDocument getOrderShipListDetails = YFCDocument.createDocument("Shipment");
		getOrderShipListDetails.getDocumentElement().setAttribute("ShipmentNo", ShipNo);

		// The template is set on the environment only for this call. It is cleared right after, so
		// it does not stay on the environment for later getShipmentList calls.
		env.setApiTemplate("getShipmentList",getShipmentListTemplate.getDocument());
		LOGGER.debug("getShipmentList = " + getShipmentListTemplate	.toString());
		YFCDocument shipmentList = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getShipmentList", getOrderShipListDetails.getDocument()));
		env.clearApiTemplate("getShipmentList");
		return shipmentList;
	}

	/*
	 * The Method useSalesOLKForPOShipments iterates all the shipment lines within the given shipment element and,
	 * for each line whose OrderLineKey matches the given poOrderLineKey, replaces the OrderLineKey with the given
	 * origSalesOrderLineKey and sets the sales order number and sales order document type.
	 */

	private void useSalesOLKForPOShipments(YFCElement theShipmentElement,String origSalesOrderLineKey,String poOrderLineKey, String salesOrderNo, String salesDocumentType)
	{
		LOGGER.debug("TWCCEmailGetOrderDetails :: useSalesOLKForPOShipments :: Started");

		LOGGER.debug("TWCCEmailGetOrderDetails :: useSalesOLKForPOShipments :: Input ShipmentElement ::"+theShipmentElement);		
		LOGGER.debug("TWCCEmailGetOrderDetails :: useSalesOLKForPOShipments :: origSalesOrderLineKey is ::"+origSalesOrderLineKey);		
		LOGGER.debug("TWCCEmailGetOrderDetails :: useSalesOLKForPOShipments :: poOrderLineKey is ::"+poOrderLineKey);		

		// Nothing changes when the shipment is null or poOrderLineKey is null or empty. Lines with
		// a blank OrderLineKey are skipped. Keys are compared case-insensitively, and every
		// ShipmentLine below ShipmentLines is visited.
		if((theShipmentElement!=null)&&(poOrderLineKey!=null)&&(!"".equalsIgnoreCase(poOrderLineKey)))
		{

			YFCElement shipmentLinesEle = theShipmentElement.getChildElement("ShipmentLines");

			if (shipmentLinesEle != null)
			{
				YFCNodeList<YFCElement> shipmentLinesNL = shipmentLinesEle.getElementsByTagName("ShipmentLine");

				//Iterates all the shipmentlines within the given shipment and replaces OrderLineKey value with given  origSalesOrderLineKey,
				//if the old OrderLineKey value is same as the given poOrderLineKey.
				for(YFCElement aShipmentLine: shipmentLinesNL)
				{
					String oldOLK= aShipmentLine.getAttribute("OrderLineKey");

					if((oldOLK!=null)&(!"".equalsIgnoreCase(oldOLK)))			
					{
						if(oldOLK.equalsIgnoreCase(poOrderLineKey))
						{						
							aShipmentLine.setAttribute("OrderLineKey", origSalesOrderLineKey);
							//Updating OrderNumber with salesorder number in shipmentlines.
							aShipmentLine.setAttribute("OrderNo", salesOrderNo);
							//Updating shipment line's DocumentType with the DocumentType of the sales order.
							aShipmentLine.setAttribute("DocumentType", salesDocumentType);
						}						
					}
				}				
			}			

		}

		LOGGER.debug("TWCCEmailGetOrderDetails :: useSalesOLKForPOShipments :: Output ShipmentElement ::"+theShipmentElement);
	}
}
