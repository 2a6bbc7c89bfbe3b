/*
 * Builds the XML document an order email is rendered from. It reads the root element of the event
 * input (Shipment, OrderRelease, Order, ActivationMessage, OrderStatusChange or OrderInvoice) to
 * work out the sales order's header key, order number, enterprise code and document type, then
 * calls getOrderDetails and enriches its output. Shipment data from getShipmentList or
 * getShipmentListForOrder is appended, and for PO shipments the PO line keys and order number are
 * replaced by the sales order's, partly through useSalesOLKForPOShipments. Return invoices get a
 * ReturnInvoicePaymentMethods element that splits the refund between transfers and credit cards.
 * The static notificationType decides which enrichments run and is written onto the result, and
 * chainedFromOrderLineKey carries a line key from the early shipment lookup to the later PO
 * rewrite.
 */
package com.jalleno.oms.email;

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

/**
 * Implements YIFCustomApi. emailGetOrderDetails does the work, and the private helpers are called
 * only from inside this class, starting from it.
 */
public class TWCCSendCancellationEmail implements YIFCustomApi{
	private static YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCSendCancellationEmail.class);
	/**
	 * Static and read on every call. It selects which branches of emailGetOrderDetails run: the
	 * shipment and gift card handling, the cancellation reason, the refund payment methods and the
	 * gift-recipient suppression. It is also copied onto the output root. With its declared value,
	 * the cancellation-reason branch is taken and shipments are fetched by order in the else
	 * branch.
	 */
	private static String notificationType="TSD_OMS_Order_Cancellation";
	/**
	 * An instance field rather than a local, so the parent line's ChainedFromOrderLineKey found by
	 * the reship lookup in the Shipment branch can be reused later in the same call. There it is
	 * the fallback sales line key for PO shipments. Only that reship lookup assigns it.
	 */
	private String chainedFromOrderLineKey = "";

	/**
	 * Each root-name test below compares against a different name, and a document has one root, so
	 * at most one branch runs. For an unrecognised root every key stays blank, and getOrderDetails
	 * is called with only an empty EnterpriseCode. The method returns the getOrderDetails output
	 * after it has been edited in place.
	 */
	public Document emailGetOrderDetails(YFSEnvironment env, org.w3c.dom.Document inXML) throws Exception{
		LOGGER.debug("TWCCSendCancellationEmail :: Started");
	// inputElem stays null when the wrapped document is null. It is kept so the cancellation
	// branch near the end can read the OrderAudit child of the original input.
	YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
    YFCElement inputElem = null;
    
    if(inputDoc != null){
    	inputElem = inputDoc.getDocumentElement();
    	LOGGER.debug("TWCCSendCancellationEmail :: Input XML: " + inputElem);
    }
  	
  	// All lookup values start as empty strings. The request builder below only writes
  	// DocumentType, OrderHeaderKey and OrderNo when they are non-blank, so a branch that resolves
  	// nothing leaves them out of the request.
  	String shipmentNo = "";
		String salesOrderNo="";
		String salesOHK="";
		String enterpriseCode="";
		String docType="";
		YFCElement returnInvoicePaymentMethodsElement = null; //Variable to hold new PaymentMethods element for use with ReturnRefundEmail
		
		//Condition for Shipment Confirmation email
		if("Shipment".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName())){
			
			LOGGER.debug("TWCCSendCancellationEmail :: Input Root Element Is :: <Shipment>");
			
			// The Shipment input only needs its ShipmentNo. The keys come from getShipmentList,
			// whose template asks for the line's OrderNo, OrderHeaderKey, OrderLineKey,
			// ChainedFromOrderHeaderKey and DocumentType, plus the OrderLine's
			// ReshipParentLineKey.
			shipmentNo=inputDoc.getDocumentElement().getAttribute("ShipmentNo");
			YFCDocument shipmentList = getShipmentList(env, shipmentNo);
			//get ShipmentLine nodes
			YFCNodeList<YFCElement> shipmentLine= shipmentList.getDocumentElement().getElementsByTagName("ShipmentLine");
			// Only the first ShipmentLine identifies the order. A shipment with no lines leaves
			// every key blank.
			YFCElement shipmentEle=(YFCElement)shipmentLine.item(0);
			if(shipmentEle != null){
				String documentType = shipmentEle.getAttribute("DocumentType");
				// For PO lines the order number is cleared on purpose, so getOrderDetails is keyed
				// by the chained sales header key. The blank number is filled later from the
				// getOrderDetails output.
				if(documentType != null && documentType.equalsIgnoreCase("0005")){//PO Data						
						salesOrderNo="";
						// A non-empty ChainedFromOrderHeaderKey on the line is used directly. A
						// blank one falls through to the reship lookup of the parent line below.
						if((shipmentEle.getAttribute("ChainedFromOrderHeaderKey") != null) && (!"".equalsIgnoreCase(shipmentEle.getAttribute("ChainedFromOrderHeaderKey").toString())))
						{ 
							salesOHK = shipmentEle.getAttribute("ChainedFromOrderHeaderKey");
						}
						/* DSV reship: resolve the sales order header key from the reship parent line */
						else{
							LOGGER.debug("--->ChainedFromOHK is missing: DSV reship scenario, get SalesOHK from parent");
							// The OrderLine child is present here because the getShipmentList
							// template requests it along with its ReshipParentLineKey.
							String reshipParentLineKey = shipmentEle.getChildElement("OrderLine").getAttribute("ReshipParentLineKey");
							LOGGER.debug("--->Reship Parent Line Key: " + reshipParentLineKey);
							// getOrderLineDetails is called for the parent line, with a template
							// built in code that limits the output to ChainedFromOrderHeaderKey,
							// ChainedFromOrderLineKey and OrderLineKey.
							YFCDocument inputGetOrderLineDetails = YFCDocument.createDocument("OrderLineDetail");
							inputGetOrderLineDetails.getDocumentElement().setAttribute("OrderLineKey", reshipParentLineKey);
							LOGGER.debug("--->inputGetOrderLineDetails: " + inputGetOrderLineDetails.toString());
							YFCDocument inputGetOrderLineDetailsTemplate = YFCDocument.createDocument("OrderLineDetail");
							inputGetOrderLineDetailsTemplate.getDocumentElement().setAttribute("ChainedFromOrderHeaderKey", "");
							inputGetOrderLineDetailsTemplate.getDocumentElement().setAttribute("ChainedFromOrderLineKey", "");
							inputGetOrderLineDetailsTemplate.getDocumentElement().setAttribute("OrderLineKey", "");
							LOGGER.debug("--->inputGetOrderLineDetailsTemplate: " + inputGetOrderLineDetailsTemplate.toString());
					      	YFCDocument outputGetOrderLineDetails = YFCDocument.getDocumentFor(
					      		CommonUtil.invokeAPI(env, inputGetOrderLineDetailsTemplate.getDocument(), "getOrderLineDetails",
					      		inputGetOrderLineDetails.getDocument()));
					      	LOGGER.debug("--->output getOrderLineDetails API call: " + outputGetOrderLineDetails.toString());
					      	// The parent's chained header key becomes the sales order key, and its
					      	// chained line key is kept in the instance field for the PO line-key
					      	// fallback in the shipment list section.
					      	salesOHK = outputGetOrderLineDetails.getDocumentElement().getAttribute("ChainedFromOrderHeaderKey");
					      	chainedFromOrderLineKey = outputGetOrderLineDetails.getDocumentElement().getAttribute("ChainedFromOrderLineKey");
					      	LOGGER.debug("--->output salesOHK: " + salesOHK);
						}
						
						// In both PO paths the enterprise code comes from the first Shipment
						// element of the list. docType is forced to 0001 so getOrderDetails looks
						// up that document type with the resolved header key.
						YFCElement eleShipment = (YFCElement) shipmentList.getDocumentElement().getElementsByTagName("Shipment").item(0);
						enterpriseCode = eleShipment.getAttribute("EnterpriseCode");
						docType="0001";
						
					}
				else {
					// Non-PO shipment: the first line's own OrderNo and OrderHeaderKey identify
					// the order, and the enterprise code comes from the first Shipment element.
					salesOrderNo=shipmentEle.getAttribute("OrderNo");
					salesOHK = shipmentEle.getAttribute("OrderHeaderKey");
					YFCElement eleShipment = (YFCElement) shipmentList.getDocumentElement().getElementsByTagName("Shipment").item(0);
					enterpriseCode = eleShipment.getAttribute("EnterpriseCode");
					docType="0001";	
				}
					
				}

			}
		
		
		//Condition for Cancellation Email
		if("OrderRelease".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName())){
			LOGGER.debug("TWCCSendCancellationEmail :: Input Root Element Is :: <OrderRelease>");
			// OrderRelease supplies only the header key and enterprise code, so getOrderDetails is
			// keyed without an order number or document type. A missing or blank EnterpriseCode is
			// replaced by the fixed default below.
			salesOHK = inputDoc.getDocumentElement().getAttribute("OrderHeaderKey");
			enterpriseCode=inputDoc.getDocumentElement().getAttribute("EnterpriseCode");
			if(enterpriseCode== null || "".equalsIgnoreCase(enterpriseCode.trim()))
			{
				//Default enterprise code
				enterpriseCode="FENLATIA.COM";
			}
			
		}
		//Condition for Payment Confirmation email
		if("Order".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName())){
			LOGGER.debug("TWCCSendCancellationEmail :: Input Root Element Is :: <Order>");
			// Order input supplies all four values itself. Blank values get defaults:
			// EnterpriseCode becomes the fixed default, and a DocumentType of "" or "  " becomes
			// 0001.
			salesOrderNo=inputDoc.getDocumentElement().getAttribute("OrderNo");
			salesOHK = inputDoc.getDocumentElement().getAttribute("OrderHeaderKey");
			enterpriseCode=inputDoc.getDocumentElement().getAttribute("EnterpriseCode"); 
			if(enterpriseCode== null || "".equalsIgnoreCase(enterpriseCode.trim()))
			{
				//Default enterprise code
				enterpriseCode="FENLATIA.COM";
			}
			docType=inputDoc.getDocumentElement().getAttribute("DocumentType");
			if(docType== null || "".equalsIgnoreCase(docType.trim()))
			{
				//Default document type
				docType="0001";
			}
		}
		
		//Payment Authorisation Email
		if("ActivationMessage".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName())){
			LOGGER.debug("TWCCSendCancellationEmail :: Input Root Element Is :: <ActivationMessage>");
			// Only the header key is taken here. enterpriseCode stays "" and is still written as
			// an empty EnterpriseCode attribute on the getOrderDetails request.
			salesOHK = inputDoc.getDocumentElement().getAttribute("OrderHeaderKey");
		}
		
		//Order Delayed notification
		if("OrderStatusChange".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName())){
			LOGGER.debug("TWCCSendCancellationEmail :: Input Root Element Is :: <OrderStatusChange>");
			// Same handling as ActivationMessage: only OrderHeaderKey is read, and the enterprise
			// code and document type stay blank.
			salesOHK = inputDoc.getDocumentElement().getAttribute("OrderHeaderKey");
		}
		
		//Condition for ReturnRefundEmail
		if ("OrderInvoice".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName())) {
				
				LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: InputDocElem :: " + inputDoc.getDocumentElement());
				// OrderInvoice: getOrderInvoiceDetails is called by the input's OrderInvoiceKey
				// and InvoiceNo. The template is built in code and asks for the header totals, the
				// invoice's Order, and the collection details that returnInvoicePaymentMethods
				// walks.
				YFCDocument getInvoiceDetailsInput = YFCDocument.createDocument("GetOrderInvoiceDetails");
				getInvoiceDetailsInput.getDocumentElement().setAttribute("InvoiceKey", inputDoc.getDocumentElement().getAttribute("OrderInvoiceKey"));
				LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: InvoiceKey :: " + inputDoc.getDocumentElement().getAttribute("OrderInvoiceKey"));
				getInvoiceDetailsInput.getDocumentElement().setAttribute("InvoiceNo", inputDoc.getDocumentElement().getAttribute("InvoiceNo"));
				LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: InvoiceNo :: " + inputDoc.getDocumentElement().getAttribute("InvoiceNo"));
				YFCDocument getInvoiceDetailsTemplate = YFCDocument.createDocument("InvoiceDetail");
				YFCElement invoiceHeader = getInvoiceDetailsTemplate.getDocumentElement().createChild("InvoiceHeader");
				invoiceHeader.setAttribute("EnterpriseCode", "");
				invoiceHeader.setAttribute("OrderNo", "");
				invoiceHeader.setAttribute("DocumentType", "");
				invoiceHeader.setAttribute("InvoiceKey", "");
				invoiceHeader.setAttribute("AmountCollected", "");
				invoiceHeader.setAttribute("TotalAmount", "");
				
				// An empty Order child in the template pulls the invoice's order, which supplies
				// the lookup values below. DerivedFromOrderHeaderKey on the header is read later
				// for the credit card lookup.
				invoiceHeader.createChild("Order");
				invoiceHeader.setAttribute("DerivedFromOrderHeaderKey", "");
				
				//For PMs - Begin
				invoiceHeader.createChild("CollectionDetails");
				// Each createChild is followed by getChildElement with the same name. The element
				// just created is the only child of that name, so the lookup returns it.
				YFCElement collectionDetailsEleTemp = invoiceHeader.getChildElement("CollectionDetails");
				collectionDetailsEleTemp.createChild("CollectionDetail");
				YFCElement collectionDetailEleTemp = collectionDetailsEleTemp.getChildElement("CollectionDetail");
				//CreditCard
				collectionDetailEleTemp.createChild("CreditCardTransactions");
				YFCElement creditCardTransactionsEleTemp = collectionDetailEleTemp.getChildElement("CreditCardTransactions");
				creditCardTransactionsEleTemp.createChild("CreditCardTransaction");
				//PM
				collectionDetailEleTemp.createChild("PaymentMethod");
				YFCElement paymentMethodEleTemp = collectionDetailEleTemp.getChildElement("PaymentMethod");
				paymentMethodEleTemp.createChild("PersonInfoBillTo");
				
				//TransferToOrder
				collectionDetailEleTemp.createChild("TransferToOrder");
				YFCElement transferToOrderEleTemp = collectionDetailEleTemp.getChildElement("TransferToOrder");
				transferToOrderEleTemp.setAttribute("OrderNo", "");
				transferToOrderEleTemp.setAttribute("OrderHeaderKey", "");
				transferToOrderEleTemp.setAttribute("OrderDate", "");
				transferToOrderEleTemp.setAttribute("OrderPurpose", "");
				transferToOrderEleTemp.setAttribute("DocumentType", "");
				transferToOrderEleTemp.setAttribute("ReturnOrderHeaderKeyForExchange","");
				
				//PMs - End
				
				LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: GetOrderInvoiceDetails Input :: " + getInvoiceDetailsInput.getDocumentElement());
				LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: GetOrderInvoiceDetails w/ Template :: " + getInvoiceDetailsTemplate.getDocumentElement());

				
				YFCDocument orderInvoiceDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, getInvoiceDetailsTemplate.getDocument(), 
					"getOrderInvoiceDetails", getInvoiceDetailsInput.getDocument()));
				
				LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: GetOrderInvoiceDetails Output :: " + orderInvoiceDetails.getDocumentElement());
				
				// The invoice's Order overrides all four lookup values. The refund branch near the
				// end only appends payment methods when this DocumentType is 0003.
				YFCElement orderElement = orderInvoiceDetails.getDocumentElement().getChildElement("InvoiceHeader")
					.getChildElement("Order");
				enterpriseCode = orderElement.getAttribute("EnterpriseCode");
				salesOHK = orderElement.getAttribute("OrderHeaderKey");
				docType = orderElement.getAttribute("DocumentType");
				salesOrderNo = orderElement.getAttribute("OrderNo");
				
				// The payment method rows are built in a separate document. They are imported into
				// orderDetails only after getOrderDetails has returned, in the refund branch.
				YFCDocument tempDoc = YFCDocument.createDocument("ReturnInvoicePaymentMethods");
				returnInvoicePaymentMethodsElement = returnInvoicePaymentMethods(env, tempDoc, orderElement, orderInvoiceDetails);
				LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: Using paymentMethodsElement :: " + returnInvoicePaymentMethodsElement);
				
		}
			
		
		YFCNodeList<YFCElement> orderNodeList = inputDoc.getElementsByTagName("Order");		
		YFCElement orderEle=null;
		if(!YFCCommon.isVoid(orderNodeList)){
			orderEle=(YFCElement)orderNodeList.item(0);
		}
		//create GetOrderDetails doc		
		YFCDocument getOrderDetail=YFCDocument.createDocument("Order");
		// DocumentType, OrderHeaderKey and OrderNo are added only when non-blank. EnterpriseCode
		// is written even when it is empty.
		if(docType !=null && !"".equalsIgnoreCase(docType))
			 getOrderDetail.getDocumentElement().setAttribute("DocumentType", docType);
		getOrderDetail.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
		
			if(salesOHK != null && !"".equalsIgnoreCase(salesOHK))
				getOrderDetail.getDocumentElement().setAttribute("OrderHeaderKey", salesOHK);
			
		if(salesOrderNo != null && !"".equalsIgnoreCase(salesOrderNo))
			 getOrderDetail.getDocumentElement().setAttribute("OrderNo", salesOrderNo);
		
		
		LOGGER.debug("getOrderDetails = "+ getOrderDetail.toString() );

		// The getOrderDetails output, shaped by the named template file, is the document every
		// later step edits and the method returns.
		YFCDocument orderDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, 
			"/global/template/getOrderDetailsExactTargetEmailTemplate.xml", "getOrderDetails", 
			getOrderDetail.getDocument()));
		
		//Fall back to the order number from the order details
		if(salesOrderNo == null || salesOrderNo.isEmpty())
		{
			// Fills the order number when the branch left it blank, for example after a PO
			// shipment cleared it. Later steps write this number onto shipment lines and use it in
			// the getShipmentListForOrder request.
			salesOrderNo = orderDetails.getDocumentElement().getAttribute("OrderNo");
		}
		
		//Sales document type, used for PO shipment lines
		String salesDocumentType = "";
		if(orderDetails != null){
			// Kept so that useSalesOLKForPOShipments can stamp the sales order's DocumentType onto
			// rewritten PO shipment lines.
			salesDocumentType = orderDetails.getDocumentElement().getAttribute("DocumentType");
		}
		
		YFCElement extnElement = orderDetails.getDocumentElement().getChildElement("Extn");
		if(extnElement != null)
		{
			String theExtnIsIntlOrder  = extnElement.getAttribute("ExtnIsIntlOrder");
			// For international orders, the root's CustomerEMailID is replaced by
			// ExtnIntlOrderEmail, even when that value is empty.
			if("Y".equalsIgnoreCase(theExtnIsIntlOrder)){
				String theExtnIntlOrderEmail  = extnElement.getAttribute("ExtnIntlOrderEmail");
				YFCElement orderDetailsEle = orderDetails.getDocumentElement();
				orderDetailsEle.setAttribute("CustomerEMailID",theExtnIntlOrderEmail);
			}
			
		}
		
		//Shipment confirmation and gift card emails get the getShipmentList API output added to the order details
		if( notificationType!=null && (notificationType.equalsIgnoreCase("TSD_OMS_Shipment_Confirmation") || 
				"TSD_OMS_Gift_Card".equalsIgnoreCase(notificationType) || "TSD_OMS_Gift_Card_Pin".equalsIgnoreCase(notificationType)))
		{
			// The shipment number is known only for Shipment roots. For any other root the
			// getShipmentList request carries a blank ShipmentNo.
			String shipmentNumber = "";
			if("Shipment".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName())){
				shipmentNumber=inputDoc.getDocumentElement().getAttribute("ShipmentNo");
			}
			//Created YFCDocument for the GetShipmentList API
			YFCDocument getShipmentDetails=YFCDocument.createDocument("Shipment");
			getShipmentDetails.getDocumentElement().setAttribute("EnterpriseCode",enterpriseCode);
			getShipmentDetails.getDocumentElement().setAttribute("ShipmentNo",shipmentNumber);
			LOGGER.debug("getShipmentList = "+ getShipmentDetails.toString() );

			// The first getShipmentList result, shaped by its template file, supplies the shipment
			// data appended to the order details.
			YFCDocument orderShipDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "/global/template/getShipmentsExactTargetEmailTemplate.xml",
					"getShipmentList", getShipmentDetails.getDocument()));
			YFCElement shipmentListEle=orderShipDetails.getDocumentElement();
			//International orders show the E4X order id on the shipment lines
			YFCNodeList<YFCElement> shipmentLineNodeList= orderShipDetails.getDocumentElement()
					.getElementsByTagName("ShipmentLine");
			// For international orders, every ShipmentLine in the result shows ExtnIntlE4XOrderID
			// as its OrderNo, and the first Shipment is flagged IsInternationalShipment=Y.
			if (!YFCCommon.isVoid(extnElement) && extnElement != null) {
				if ("Y".equalsIgnoreCase(extnElement.getAttribute("ExtnIsIntlOrder"))) {
					String extnIntlE4XOrderID = extnElement.getAttribute("ExtnIntlE4XOrderID");
					if (!YFCCommon.isVoid(shipmentLineNodeList)) {
						for (YFCElement shipmentLineElement : shipmentLineNodeList) {
							shipmentLineElement.setAttribute("OrderNo", extnIntlE4XOrderID);
						}
					}
					YFCElement shipElement = orderShipDetails.getDocumentElement().getChildElement("Shipment");
					shipElement.setAttribute("IsInternationalShipment", "Y");
				}
			}
			/*If the shipment detail is a Direct Ship, then the shipment no. is a PO, and the order detail's Order No. will reflect that PO #.
			this conditional section will replace the order detail # and line key with the sales order no and sales order line key
			*/
			if(shipmentListEle != null){
				// Only the first Shipment, its first Container, that container's first
				// ContainerDetail and its ShipmentLine are followed. Any missing element on that
				// path skips the PO rewrite.
				YFCElement theShipment = shipmentListEle.getChildElement("Shipment");
				if(theShipment != null){
					String shipmentDocType = theShipment.getAttribute("DocumentType");
					if(shipmentDocType != null && shipmentDocType.equalsIgnoreCase("0005")){//PO Data
						YFCElement containersEle = theShipment.getChildElement("Containers");
						if(containersEle!=null){
							YFCElement theContainer = containersEle.getChildElement("Container");
							if(theContainer != null){
								YFCElement containerDetailsEle = theContainer.getChildElement("ContainerDetails");
								if(containerDetailsEle != null){
									YFCElement theContainerDetail = containerDetailsEle.getChildElement("ContainerDetail");
									if(theContainerDetail != null){
										YFCElement theShipmentLine = theContainerDetail.getChildElement("ShipmentLine");
										if(theShipmentLine!=null){
											String origSalesOrderLineKey = "";
											//get the original sales order line key
											YFCDocument getShipmentDetails2=YFCDocument.createDocument("Shipment");
											getShipmentDetails2.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
											getShipmentDetails2.getDocumentElement().setAttribute("ShipmentNo", shipmentNumber);
											LOGGER.debug("getShipmentList again = "+ getShipmentDetails2.toString() );

											// A second getShipmentList call uses a different
											// template file to reach the first ShipmentLine's
											// OrderLine and its ChainedFromOrderLineKey.
											YFCDocument orderShipDetails2 = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "/global/template/getShipmentsPOForExactTargetTemplate.xml",
													"getShipmentList", getShipmentDetails2.getDocument()));
											YFCElement shipmentListEle2 = orderShipDetails2.getDocumentElement();
											if(shipmentListEle2 != null){
												YFCElement theShipment2 = shipmentListEle2.getChildElement("Shipment");
												if(theShipment2 != null){
													YFCElement shipmentLines2 = theShipment2.getChildElement("ShipmentLines");
													if(shipmentLines2 != null){
														YFCElement theShipmentLine2 = shipmentLines2.getChildElement("ShipmentLine");
														if(theShipmentLine2 != null){
															YFCElement theOrderLine2 = theShipmentLine2.getChildElement("OrderLine");
															if(theOrderLine2 != null){
																String tempOLK = theOrderLine2.getAttribute("ChainedFromOrderLineKey");
																// A blank or missing chained key falls back to the
																// value from the reship lookup. If neither is set,
																// origSalesOrderLineKey stays "" and that empty key
																// is written onto the lines.
																if(tempOLK != null && !tempOLK.equalsIgnoreCase("")){
																	origSalesOrderLineKey = tempOLK;
																}
																else{
																	origSalesOrderLineKey = chainedFromOrderLineKey;
																}
															}
														}
													}
												}
											}
											
											//make the changes to the dom
											String poOrderLineKey = theShipmentLine.getAttribute("OrderLineKey");
											//replace the Order Line Key
											theShipmentLine.setAttribute("OrderLineKey", origSalesOrderLineKey);
											//replace the Order No.
											theShipmentLine.setAttribute("OrderNo", salesOrderNo);
											//use this new origSalesOrderLineKey as the OLK for all the PO OLKs in the output
											useSalesOLKForPOShipments(theShipment,origSalesOrderLineKey,poOrderLineKey,salesOrderNo,salesDocumentType);
										}
									}
								}
							}
						}
					}
				}
			}
			
			if(shipmentListEle != null){
				// importNode is needed because the element belongs to the shipment list document.
				// After the append, the child named Shipments is renamed ShipmentList.
				YFCNode tempNode = orderDetails.importNode(orderShipDetails.getDocumentElement(),true);
				orderDetails.getDocumentElement().appendChild(tempNode);
				YFCElement shipmentsElement = orderDetails.getDocumentElement().getChildElement("Shipments");
				orderDetails.getDocumentElement().renameChildElement(shipmentsElement, "ShipmentList");
			}
			// Gift card types return here through updateGiftCardEmailAddress, so the cancellation
			// reason, refund and suppression steps below never run for them. The helper sets the
			// notification type itself.
			if("TSD_OMS_Gift_Card".equalsIgnoreCase(notificationType) || "TSD_OMS_Gift_Card_Pin".equalsIgnoreCase(notificationType))
			{
				return updateGiftCardEmailAddress(env, inputDoc,orderDetails).getDocument();
			}
			
		}
		else
		{
			//Get the shipments of the sales order with getShipmentListForOrder
			YFCDocument getOrdershipDetails=YFCDocument.createDocument("Order");
			// For other notification types, shipments are fetched by order with DocumentType fixed
			// at 0001 and the resolved order number and header key. The result is appended without
			// renaming.
			getOrdershipDetails.getDocumentElement().setAttribute("DocumentType", "0001");
			getOrdershipDetails.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
			getOrdershipDetails.getDocumentElement().setAttribute("OrderNo", salesOrderNo);
			getOrdershipDetails.getDocumentElement().setAttribute("OrderHeaderKey", salesOHK);

			LOGGER.debug("getShipmentListForOrder = "+ getOrdershipDetails.toString() );
			//API call for the Shipment List
			YFCDocument orderShipDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "/global/template/getShipmentListExactTargetEmailTemplate.xml",
					"getShipmentListForOrder", getOrdershipDetails.getDocument()));
			YFCElement shipmentListEle=orderShipDetails.getDocumentElement();
			//Take the existing orderDetails and append the shipment list data as a new child node
			if(shipmentListEle != null){
				YFCNode tempNode = orderDetails.importNode(orderShipDetails.getDocumentElement(),true);
				orderDetails.getDocumentElement().appendChild(tempNode);
			}
		}

		//pass the notification type on to the email
		if(notificationType!=null){
			// Written on every path that reaches here, so the email can branch on the notification
			// type.
			orderDetails.getDocumentElement().setAttribute(TWCCConstants.NOTIFICATION_TYPE, notificationType);
		}
		
	    if(notificationType!=null && notificationType.equalsIgnoreCase("TSD_OMS_Order_Cancellation")) {
			/*The cancellation email needs a way to determine the reason for the cancellation. Here we do so. */
		  	LOGGER.debug("TWCCSendCancellationEmail :: Starting check for cancellation reason.");
		    // Starts empty, so a cancellation email always carries CancellationReasonCode, set to
		    // "" when the input has no OrderAudit child.
		    String cancellationReason = "";
		    if(inputElem != null){
		    	YFCElement orderAuditElement = inputElem.getChildElement("OrderAudit");
		    	if(orderAuditElement != null){
		    		LOGGER.debug("TWCCSendCancellationEmail :: CancellationReason :: OrderAudit Element :: " + orderAuditElement);
		          	cancellationReason = orderAuditElement.getAttribute("ReasonCode");
		          	LOGGER.debug("TWCCSendCancellationEmail :: Cancelation reason code :: " + cancellationReason);
		       	}
		     }
	  		//set the cancellation reason code on the api response
	  		orderDetails.getDocumentElement().setAttribute("CancellationReasonCode", cancellationReason);
		}
		//Return refund email from a return invoice: append the refund payment methods
		if (notificationType != null && notificationType.equalsIgnoreCase("TSD_OMS_RETURN_REFUND") && 
			"OrderInvoice".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName()) && 
			returnInvoicePaymentMethodsElement != null && "0003".equalsIgnoreCase(docType))
		{
			//Append PaymentMethods sub-items
			YFCNode tempNode = orderDetails.importNode(returnInvoicePaymentMethodsElement,true);
			// Runs only for an OrderInvoice root whose invoice order has DocumentType 0003 and for
			// which payment methods were built. The element comes from another document, hence the
			// import.
			orderDetails.getDocumentElement().appendChild(tempNode);
		}
			
			if (notificationType != null && notificationType.equalsIgnoreCase("TSD_OMS_Return_Refund")) {
				/*If the ReturnByGiftRecipient attribute is set to "Y" on the order, then 
				* we want to tell the ET template that the mail shouldn't be sent. 
				*/
				String isReturnByGiftRecipient = null;
				// When the order's ReturnByGiftRecipient is Y, SuppressThisEmail=Y is added to the
				// root. Otherwise nothing is added.
				YFCElement orderDetailsElem = orderDetails.getDocumentElement();
				if(orderDetailsElem != null){
					isReturnByGiftRecipient = orderDetailsElem.getAttribute("ReturnByGiftRecipient");
				}
				
				if(isReturnByGiftRecipient != null && "Y".equalsIgnoreCase(isReturnByGiftRecipient)){
					orderDetailsElem.setAttribute("SuppressThisEmail","Y");
				}
			}
			
			LOGGER.debug("OrderDetails = "+ orderDetails);
			return orderDetails.getDocument();
		}
	
	/**
	 * Returns the root of tempDoc filled with ReturnInvoicePaymentMethod rows. First, one row is
	 * added per checked transfer. Then, if the transfers do not cover the return total, the credit
	 * cards of the sales order are added. Example: TotalAmount -50 and one CHECKED TRANSFER_OUT of
	 * -20 to a REFUND order give a REFUND_VGC row of 20, and each credit card row gets 30.
	 */
	private YFCElement returnInvoicePaymentMethods(YFSEnvironment env, YFCDocument tempDoc, YFCElement orderElement, 
			YFCDocument orderInvoiceDetails){
		// Every row, whether created directly or imported from getOrderDetails, ends up under this
		// root.
		YFCElement answer = tempDoc.getDocumentElement();//will be returned
		
		/*Determine how much is getting refunded through transfers and how much is left for credit cards.
		 */
		YFCElement invoiceDetailsElem = orderInvoiceDetails.getDocumentElement();
		YFCElement invoiceHeaderElem = null;
		if (invoiceDetailsElem != null) {
			invoiceHeaderElem = invoiceDetailsElem.getChildElement("InvoiceHeader");
		}
		
		//The return total comes from the invoice header's TotalAmount
		double originalReturnTotalDbl = 0;
		if (invoiceHeaderElem != null) {
			String originalReturnTotalStr = invoiceHeaderElem.getAttribute("TotalAmount");
			// The header total is sign-flipped: a TotalAmount of "-50.00" becomes 50.0. A missing
			// or non-numeric value makes parseDouble throw. Without an InvoiceHeader the total
			// stays 0, so no card rows are added.
			originalReturnTotalDbl = Double.parseDouble(originalReturnTotalStr);
			originalReturnTotalDbl = originalReturnTotalDbl * (-1);
		}
		
		double collectionAmountRolling = 0;
		
		LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: Original Return Total :: " + originalReturnTotalDbl );
		LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: Collection Rolling Total :: " + collectionAmountRolling );
		//Walk the CollectionDetails
		YFCElement invoiceCollectionDetailsElem = 
			(YFCElement) orderInvoiceDetails.getElementsByTagName("CollectionDetails").item(0);
		
		if (invoiceCollectionDetailsElem != null) {
			YFCNodeList<YFCElement> invoiceCollectionDetailsNL = 
					invoiceCollectionDetailsElem.getElementsByTagName("CollectionDetail");
			for (YFCElement invoiceCollectionDetailElem : invoiceCollectionDetailsNL) {
				String status = invoiceCollectionDetailElem.getAttribute("Status");
				String chargeType = invoiceCollectionDetailElem.getAttribute("ChargeType");
				String amountCollectedStr = invoiceCollectionDetailElem.getAttribute("AmountCollected");
				// Each AmountCollected is sign-flipped the same way, for example "-20" becomes
				// 20.0. It is parsed before the status check, so any detail with an unparseable
				// amount throws.
				double amountCollectedDbl = Double.parseDouble(amountCollectedStr);
				amountCollectedDbl = amountCollectedDbl * (-1);
				
				// Only CHECKED TRANSFER_OUT details with a TransferToOrder child count. Each one
				// adds a row labelled by OrderPurpose (REFUND gives REFUND_VGC, EXCHANGE gives
				// EXCHANGE, anything else gives Other) and adds its amount to the rolling total.
				if("CHECKED".equalsIgnoreCase(status) && "TRANSFER_OUT".equalsIgnoreCase(chargeType)){
					YFCElement transferToOrderElem = invoiceCollectionDetailElem.getChildElement("TransferToOrder");
					if(transferToOrderElem != null){
						String orderPurpose = transferToOrderElem.getAttribute("OrderPurpose");
						if ("REFUND".equalsIgnoreCase(orderPurpose)) {
							LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: A TRANSFER_OUT to REFUND_VGC");
							YFCElement newRetInvPaymentMethodElem = answer.createChild("ReturnInvoicePaymentMethod");
							newRetInvPaymentMethodElem.setAttribute("RefundTo", "REFUND_VGC");
							newRetInvPaymentMethodElem.setAttribute("TotalRefundedAmount", amountCollectedDbl); 
							collectionAmountRolling = collectionAmountRolling + amountCollectedDbl;
							LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: A TRANSFER_OUT to REFUND_VGC :: " + newRetInvPaymentMethodElem);
								
						} else if ("EXCHANGE".equalsIgnoreCase(orderPurpose)) {
							LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: A TRANSFER_OUT to EXCHANGE");
							YFCElement newRetInvPaymentMethodElem = answer.createChild("ReturnInvoicePaymentMethod");
							newRetInvPaymentMethodElem.setAttribute("RefundTo", "EXCHANGE");
							newRetInvPaymentMethodElem.setAttribute("TotalRefundedAmount", amountCollectedDbl); 
							collectionAmountRolling = collectionAmountRolling + amountCollectedDbl;
							LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: A TRANSFER_OUT to EXCHANGE :: " + newRetInvPaymentMethodElem);
						
						} else {
							LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: A TRANSFER_OUT to OTHER");
							
							YFCElement newRetInvPaymentMethodElem = answer.createChild("ReturnInvoicePaymentMethod");
							newRetInvPaymentMethodElem.setAttribute("RefundTo", "Other");
							newRetInvPaymentMethodElem.setAttribute("TotalRefundedAmount", amountCollectedDbl); 
							collectionAmountRolling = collectionAmountRolling + amountCollectedDbl;
							LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: A TRANSFER_OUT to OTHER :: " + newRetInvPaymentMethodElem);
						}
					}
				}
			}
			LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: current PaymentMethods Element :: " + answer);
			LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: Original Return Total :: " + originalReturnTotalDbl );
			LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: Collection Rolling Total :: " + collectionAmountRolling );
		}
		
		// Card rows are added only while the transfers fall short of the total. With a total of 20
		// and transfers of 20, nothing more is added and getOrderDetails is not called.
		if (collectionAmountRolling < originalReturnTotalDbl) {
			/*The rest of the refund goes to credit cards: read the payment methods of the
			* sales order and add each credit card with the remaining TotalRefundedAmount.
			*/
			YFCElement getOrdInvDetailsOutElem = orderInvoiceDetails.getDocumentElement();
			if (getOrdInvDetailsOutElem != null) {
				YFCElement getOrdInvDetailsOutHeaderElem = getOrdInvDetailsOutElem.getChildElement("InvoiceHeader");
				// The sales order is found through DerivedFromOrderHeaderKey on the invoice
				// header. A blank key skips the card rows altogether.
				String theSalesOHK = getOrdInvDetailsOutHeaderElem.getAttribute("DerivedFromOrderHeaderKey");
				
				
				if (theSalesOHK != null && !"".equalsIgnoreCase(theSalesOHK)) {
					//Payment Methods implied, make a getOrderDetails call!
					YFCDocument getSalesOrderDetInput = YFCDocument.createDocument("Order");
					YFCElement getSalesOrderDetInputOrderElem = getSalesOrderDetInput.getDocumentElement();
					getSalesOrderDetInputOrderElem.setAttribute("OrderHeaderKey", theSalesOHK);
					LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: getSalesOrder input :: " + 
							getSalesOrderDetInput.getDocumentElement());
					
					//Template for getOrderDetails
					YFCDocument getSalesOrderDetTemp = YFCDocument.createDocument("Order");
					YFCElement getSalesOrderDetTempOrderElem = getSalesOrderDetTemp.getDocumentElement();
					getSalesOrderDetTempOrderElem.setAttribute("OrderNo", "");
					getSalesOrderDetTempOrderElem.setAttribute("DocumentType", "");
					getSalesOrderDetTempOrderElem.setAttribute("OrderHeaderKey", "");
					getSalesOrderDetTempOrderElem.setAttribute("EnterpriseCode", "");
					getSalesOrderDetTempOrderElem.createChild("PaymentMethods");
					YFCElement getSalesOrderDetTempPaymentMethodsElem = getSalesOrderDetTempOrderElem.getChildElement("PaymentMethods");
					getSalesOrderDetTempPaymentMethodsElem.createChild("PaymentMethod");
					YFCElement getSalesOrderDetTempPaymentMethodElem = 
						getSalesOrderDetTempPaymentMethodsElem.getChildElement("PaymentMethod");
					getSalesOrderDetTempPaymentMethodElem.createChild("PersonInfoBillTo");
					
					LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: getSalesOrder template :: " + 
							getSalesOrderDetTemp.getDocumentElement());
					YFCDocument getSalesOrderDetOutput = 
						YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, getSalesOrderDetTemp.getDocument(), 
							"getOrderDetails", getSalesOrderDetInput.getDocument()));
					LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: getSalesOrder output :: " + 
							getSalesOrderDetOutput.getDocumentElement());
					
					YFCElement getSalesOrderDetOutputOrderElem = getSalesOrderDetOutput.getDocumentElement();
					if (getSalesOrderDetOutputOrderElem != null) {
						YFCElement getSalesOrderDetOutputPaymentMethodsElem 
							= getSalesOrderDetOutputOrderElem.getChildElement("PaymentMethods");
						YFCNodeList<YFCElement> getSalesOrderDetOutputPaymentMethodsNL
							= getSalesOrderDetOutputPaymentMethodsElem.getElementsByTagName("PaymentMethod");
						for (YFCElement eachPaymentMethod : getSalesOrderDetOutputPaymentMethodsNL) {
							String paymentType = eachPaymentMethod.getAttribute("PaymentType");
							if ("CREDIT_CARD".equalsIgnoreCase(paymentType)) {
								LOGGER.debug("TWCCSendCancellationEmail :: ReturnInvoiceEmail :: GetSalesOrderDetails :: CreditCard Payment Type");
								// Every CREDIT_CARD method gets the same remainder. With a total
								// of 50 and transfers of 20, two cards would each show 30.
								double totalRefundedToCard = originalReturnTotalDbl - collectionAmountRolling;
								eachPaymentMethod.setAttribute("TotalRefundedAmount", totalRefundedToCard);
								// The attribute is set before the import, so the copy carries it.
								// Renaming right after each append keeps at most one PaymentMethod
								// child under the root, so getChildElement finds the node just
								// appended.
								YFCNode tempNode = tempDoc.importNode(eachPaymentMethod, true);
								tempDoc.getDocumentElement().appendChild(tempNode);
								YFCElement returnInvoicePaymentMethodElement =
										tempDoc.getDocumentElement().getChildElement("PaymentMethod");
								tempDoc.getDocumentElement().renameChildElement(returnInvoicePaymentMethodElement,  "ReturnInvoicePaymentMethod");
							}
						}
					}	
				}
			}
		}
		return answer;
	}
	//Sets the customer email address for gift card emails
		private YFCDocument updateGiftCardEmailAddress(YFSEnvironment env,
					YFCDocument inputDoc,YFCDocument orderDetails) {
				// Acts only on Shipment roots. Other roots get just the notification type.
				// orderDetails is edited in place and the same document is returned.
				String shipLineOrderLineKey;
				YFCElement orderDetailsEle = orderDetails.getDocumentElement();
				
				YFCElement inputDocEle = inputDoc.getDocumentElement();
				String inputDocEleNodeName = "";
				if (inputDocEle != null) {inputDocEleNodeName = inputDocEle.getNodeName();}
				
				if("Shipment".equalsIgnoreCase(inputDocEleNodeName)){
						YFCElement shipLineElement = inputDoc.getDocumentElement();
						// The shipment list is fetched again to get the first ShipmentLine's
						// OrderLineKey. It stays "" when the shipment has no lines.
						YFCDocument shipmentList = getShipmentList(env, shipLineElement.getAttribute("ShipmentNo"));
						//get ShipmentLine nodes
						YFCNodeList<YFCElement> shipmentLine= shipmentList.getDocumentElement().getElementsByTagName("ShipmentLine");
						YFCElement shipmentEle=(YFCElement)shipmentLine.item(0);
						shipLineOrderLineKey = "";
						if(shipmentEle != null){
							shipLineOrderLineKey = shipmentEle.getAttribute("OrderLineKey");
						}
						// Each OrderLine is matched on its trimmed OrderLineKey, ignoring case,
						// and uses the first Extn element under it. Lines without an Extn are
						// skipped.
						YFCNodeList<YFCElement> orderLineList = orderDetailsEle.getElementsByTagName("OrderLine");
						if(shipLineOrderLineKey != null || !"".equalsIgnoreCase(shipLineOrderLineKey)){
						for(YFCElement ordLineEle : orderLineList){
							YFCElement extnElementForOrderLine = (YFCElement) ordLineEle.getElementsByTagName("Extn").item(0);
							String orderLinesOLK = ordLineEle.getAttribute("OrderLineKey");
							if(extnElementForOrderLine != null && orderLinesOLK != null && shipLineOrderLineKey != null){
								if(orderLinesOLK.trim().equalsIgnoreCase(shipLineOrderLineKey.trim())){
									// Priority for CustomerEMailID: the line's non-blank
									// ExtnVGCToEmailID; otherwise, for an order whose OrderPurpose
									// matches REFUND_PURPOSE, the first PersonInfoBillTo EMailID;
									// otherwise, for EXCHANGE_ORDER_PURPOSE, the first
									// PersonInfoShipTo EMailID. A blank address leaves the
									// existing value.
									String extnVGCFromEmailID = extnElementForOrderLine.getAttribute("ExtnVGCToEmailID");
										if(extnVGCFromEmailID != null && extnVGCFromEmailID.trim().length()>0){
											orderDetails.getDocumentElement().setAttribute("CustomerEMailID",extnVGCFromEmailID);
										}
										else if(TWCCConstants.REFUND_PURPOSE.equalsIgnoreCase(orderDetailsEle.getAttribute("OrderPurpose"))){
											// getElementsByTagName searches the whole order tree,
											// so this is the first PersonInfoBillTo in document
											// order under the root.
											YFCElement personInfoBillTo =(YFCElement) orderDetailsEle.getElementsByTagName("PersonInfoBillTo").item(0);
												if(personInfoBillTo != null){
														String eMailID = personInfoBillTo.getAttribute("EMailID");
														if(eMailID != null && eMailID.trim().length()>0){
															orderDetails.getDocumentElement().setAttribute("CustomerEMailID",eMailID);
														}
												}
										}
										else if(TWCCConstants.EXCHANGE_ORDER_PURPOSE.equalsIgnoreCase(orderDetailsEle.getAttribute("OrderPurpose"))){
											YFCElement personInfoShipTo =(YFCElement) orderDetailsEle.getElementsByTagName("PersonInfoShipTo").item(0);
												if(personInfoShipTo != null){
														String eMailID = personInfoShipTo.getAttribute("EMailID");
														if(eMailID != null && eMailID.trim().length()>0){
															orderDetails.getDocumentElement().setAttribute("CustomerEMailID",eMailID);
														}
												}
										}
								}
							}
						}
						}
				}
				
			//pass the notification type on to the email
					if(notificationType!=null){
						// Set here as well because the gift card path returns before the
						// notification type is written in emailGetOrderDetails.
						orderDetails.getDocumentElement().setAttribute(TWCCConstants.NOTIFICATION_TYPE, notificationType);
					}
				return orderDetails;
			}

	/**
	 * Looks the shipment up by ShipmentNo alone. The template is set on env only for this call and
	 * cleared right after it, so it does not stay attached to the environment for later
	 * getShipmentList calls.
	 */
	private YFCDocument getShipmentList(YFSEnvironment env, String shipmentNo) {
		YFCDocument getShipmentListTemplate = YFCDocument.createDocument("Shipment");
		getShipmentListTemplate.getDocumentElement().setAttribute("ShipmentNo","");
		getShipmentListTemplate.getDocumentElement().setAttribute("EnterpriseCode","");
		
		// Per line, the template requests the order keys, DocumentType and
		// ChainedFromOrderHeaderKey, which the Shipment branch reads, and the OrderLine data
		// needed for the reship case.
		YFCElement getShipDetailTemplate = getShipmentListTemplate.getDocumentElement().createChild("ShipmentLines");
		YFCElement shipLineTemplate = getShipDetailTemplate.createChild("ShipmentLine");
		shipLineTemplate.setAttribute("OrderNo","");
		shipLineTemplate.setAttribute("OrderHeaderKey","");
		shipLineTemplate.setAttribute("OrderLineKey","");
		shipLineTemplate.setAttribute("ChainedFromOrderHeaderKey","");
		shipLineTemplate.setAttribute("DocumentType","");
		/*
		The OrderLine gives access to the ReshipParentLineKey, used when the ChainedFromOrderHeaderKey is blank.
		*/
		YFCElement orderLineINShipmentLine = shipLineTemplate.createChild("OrderLine");
		orderLineINShipmentLine.setAttribute("ReshipParentLineKey","");
		orderLineINShipmentLine.setAttribute("ChainedFromOrderHeaderKey","");
		
		
		YFCDocument getOrderShipListDetails = YFCDocument.createDocument("Shipment");
		getOrderShipListDetails.getDocumentElement().setAttribute("ShipmentNo",shipmentNo);
		env.setApiTemplate("getShipmentList", getShipmentListTemplate.getDocument());
		LOGGER.debug("getShipmentList = "+ getShipmentListTemplate.toString() );
		YFCDocument shipmentList = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getShipmentList", 
				getOrderShipListDetails.getDocument()));
		env.clearApiTemplate("getShipmentList");
		return shipmentList;
	}
	
	/*Replaces the PO order line key on the matching shipment lines with the sales order line key,
	* and sets the sales order no and sales document type on them.
	*/
	private void useSalesOLKForPOShipments(YFCElement theShipmentElement,String origSalesOrderLineKey,String poOrderLineKey,String salesOrderNo,String salesDocumentType){
		LOGGER.debug("TWCCSendCancellationEmail :: useSalesOLKForPOShipments :: Started");
		LOGGER.debug("TWCCSendCancellationEmail :: useSalesOLKForPOShipments :: Input ShipmentElement ::" + theShipmentElement);
		LOGGER.debug("TWCCSendCancellationEmail :: useSalesOLKForPOShipments :: origSalesOrderLineKey is ::" + origSalesOrderLineKey);
		LOGGER.debug("TWCCSendCancellationEmail :: useSalesOLKForPOShipments :: poOrderLineKey is ::" + poOrderLineKey);
		
		// Does nothing when the shipment is null or the PO key is blank. Lines with a blank
		// OrderLineKey are skipped. Example: with a poOrderLineKey of K1, every ShipmentLine keyed
		// K1 (ignoring case) gets the sales line key, the sales order number and the sales
		// DocumentType.
		if(theShipmentElement != null && poOrderLineKey != null && ! ("".equalsIgnoreCase(poOrderLineKey))){
			YFCElement shipmentLinesEle = theShipmentElement.getChildElement("ShipmentLines");
			if(shipmentLinesEle != null){
				YFCNodeList<YFCElement> shipmentLinesNL = shipmentLinesEle.getElementsByTagName("ShipmentLine");
				for(YFCElement aShipmentLine : shipmentLinesNL){
					String oldOLK = aShipmentLine.getAttribute("OrderLineKey");
					if(((oldOLK != null) & (!("".equalsIgnoreCase(oldOLK))))){
						if(oldOLK.equalsIgnoreCase(poOrderLineKey)){
							aShipmentLine.setAttribute("OrderLineKey", origSalesOrderLineKey);
							aShipmentLine.setAttribute("OrderNo", salesOrderNo);
							//sales document type
							aShipmentLine.setAttribute("DocumentType", salesDocumentType);
						}
					}
				}
			}
		}
		LOGGER.debug("TWCCSendCancellationEmail :: useSalesOLKForPOShipments :: Output ShipmentElement ::" + theShipmentElement);
	}
		
	/**
	 * Required by YIFCustomApi. Nothing from the properties is stored or read.
	 */
	public void setProperties(Properties props) throws Exception {

	}

}
