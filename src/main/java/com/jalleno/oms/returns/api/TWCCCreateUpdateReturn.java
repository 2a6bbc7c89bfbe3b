/*
 * Turns a warehouse return receipt into return activity against one sales order. The receipt root
 * carries EnterpriseCode, ShipNode, ReturnReason, AdditionalDate and ShipmentLines.
 * createUpdateReturn drives the flow: getSalesOrderDetails and extractOrderFromOrderListAsDocument
 * fetch the sales order named on the first ShipmentLine. Each returned line is then received
 * against existing return lines still in status 1100, through
 * addChangeOrderStatusOrderLineElement, stampReturnReceivedDate and the TWCCReturnReceived
 * service, and any remaining quantity becomes new lines built by createReturnOrderInputXML and
 * addOrderReturnOrderLineUpdated. Validation failures open an inbox alert through
 * createExceptionForReturn and then throw YFSException, and the static XPath fields are reset on
 * every createUpdateReturn call, so methods reading them rely on that call having run first.
 */
package com.jalleno.oms.returns.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.jalleno.oms.util.XPathUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * 1. Extracts the attribute information from the shipment lines of the input XML.
 * 2. Performs lookup to get the associated sales order.
 * 3. If a valid sales order is found then the return is created or received
 * 	  against the sales order.
 * 4. If no valid sales order is found then an exception is raised.
 * 5. For gift recipient returns, invokes TWCCReviewReturnsAlert to create an inbox alert.
 */
public class TWCCCreateUpdateReturn implements YIFCustomApi {
	private static YFCLogCategory logger=YFCLogCategory.instance(TWCCCreateUpdateReturn.class);
	/**
	 * Shared by all instances; assigned a fresh XPath at the start of createUpdateReturn and read
	 * by the created-status lookup there and by addOrderHeaderChargeElement.
	 */
	private static XPath xPath;
	private static XPathFactory factory;
	/**
	 * Default inbox queue for alerts about an invalid receipt: missing sales order, blank order
	 * number, bad quantity, blank or unknown item.
	 */
	private String salesOrderAlertQueue="TWCC_WMS_RETURN_INVALID";
	/**
	 * Default queue for the duplicate-item alert; a property named after the enterprise code with
	 * the suffix _DuplicateItemAlertQueue replaces it when present and non-empty.
	 */
	private String duplicateItemAlertQueue="TWCC_MULTIPLE_ITEM";
	/**
	 * Property key built from the input's EnterpriseCode, e.g. STORE1 gives
	 * STORE1_DuplicateItemAlertQueue; the property value found under it is cached in the next
	 * field but one.
	 */
	private String callingEnterpriseCodeForMultipleItemAlert=null;
	private String correspondingQueueToUseForMultipleItemAlert=null;
	/**
	 * Property key for the gift-recipient alert service, e.g. STORE1_ReviewReturnsAlertService;
	 * its value, when non-empty, replaces the default service TWCCReviewReturnsAlert.
	 */
	private String callingEnterpriseCodeForReviewReturnsAlert=null;
	private String correspondingServiceToInvokeForReviewReturnsAlert=null;
	/**
	 * Configuration supplied through setProperties; consulted only for the two enterprise-keyed
	 * overrides.
	 */
	private Properties oProperties= new Properties();

	private String alertDescriptionNoOrderFound="Sales Order does not exist against the item returned";
	private String alertDescriptionBlankOrderNo="OrderNo on return receipt is blank";
	private String alertDescriptionInvalidQty="Quantity returned is incorrect";
	private String alertDescriptionInvalidItemID="ItemId on return receipt is blank";
	private String returnInterface="IN005 - Return Receipts";
	/**
	 * Hold type placed on the return order header when a returned item matches more than one sales
	 * order line.
	 */
	private static String returnDuplicateHold="DUPLICATE_ITEM_HOLD";
	private String alertDescriptionDuplicateItem= "Duplicate item hold on return order";

	/**
	 * Indent width passed both to the TransformerFactory and to the Xalan indent-amount output
	 * property in extractOrderFromOrderListAsDocument.
	 */
	public static final int XML_TRANSFORMER_INDENT_NUM = 4;
	public static final String _CHARGE_CATEGORY="DISCOUNT";
	/**
	 * Set in createUpdateReturn for gift-recipient returns; it marks the new return as a draft and
	 * routes it to the review alert instead of the receive step.
	 */
	private boolean isReturnByGiftRecipient=false;

	/**
	 * Returns the caller's input document when the receipt is processed, or the order details
	 * early when their text contains Inbox; validation failures open an alert before throwing,
	 * while the reship check and wrapped API errors throw without one.
	 */
	public Document createUpdateReturn(YFSEnvironment env, Document inputXML) throws Exception {

		logger.debug(":: Entering createUpdateReturn with input ::"+YFCDocument.getDocumentFor(inputXML).toString());

		if(inputXML!=null){
			Element inputEle=inputXML.getDocumentElement();
			String inputEnterpriseCode=inputEle.getAttribute("EnterpriseCode");
			// Keys are suffixed onto the enterprise code so one Properties set can name a
			// different queue or service per enterprise.
			callingEnterpriseCodeForMultipleItemAlert=inputEnterpriseCode+"_DuplicateItemAlertQueue";
			callingEnterpriseCodeForReviewReturnsAlert=inputEnterpriseCode+"_ReviewReturnsAlertService";
		}

		// Holds Discount divided by OrderedQty of the last discounted sales line examined;
		// declared outside the loops, so a value from one sales line carries into later lines and
		// items.
		double chargePerUnitDiscount=0.00;
		String enterpriseCode=inputXML.getDocumentElement().getAttribute("EnterpriseCode");
		// Set when any returned item matches two or more sales order lines; it adds the hold to
		// the header, forces a draft order and raises the duplicate alert after creation.
		boolean duplicateHoldReq=false;
		Document inputCreateException = null;
		Document outputCreateException = null;
		YFCDocument outputReturnGetOrderLineList = null;

		// A fresh factory and XPath per call are stored in the static fields read later in this
		// call and by addOrderHeaderChargeElement.
		factory = XPathFactory.newInstance();
		xPath = factory.newXPath();

		YFCDocument inXML = YFCDocument.getDocumentFor(inputXML);
		ArrayList<TWCCSalesOrderHigherLinePriceBean> identicalSalesItemList =
				new ArrayList<TWCCSalesOrderHigherLinePriceBean>(); // Create an array List to store item for a particular sales order line
		String salesOrderNo=null;

		// The order number comes from the first ShipmentLine only; every line of the receipt is
		// matched against that one sales order, so at least one ShipmentLine must be present.
		salesOrderNo=((YFCElement)inXML.getDocumentElement().getChildElement("ShipmentLines").getElementsByTagName("ShipmentLine").item(0)).getAttribute("OrderNo");

		// check Gift Recipient blind returns
		YFCElement inXMLDocEle = inXML.getDocumentElement();

		if( inXMLDocEle != null ){
			String returnByGiftRecipient = inXMLDocEle.getAttribute("ReturnByGiftRecipient");
			String enterpiseCode = inXMLDocEle.getAttribute("EnterpriseCode");
			// The flag counts when it equals Y ignoring case and surrounding blanks, and the
			// enterprise code differs, ignoring case, from the single excluded value below.
			if( returnByGiftRecipient != null && "Y".equalsIgnoreCase(returnByGiftRecipient.trim())){
				if(enterpiseCode != null && !enterpiseCode.equalsIgnoreCase("FENLATIA_CAN_ECOM")){
					this.isReturnByGiftRecipient = true;
				}
			}
		}

		// Raises an alert and throws when the order number is blank; otherwise returns the first
		// Order from getOrderList as a document of its own.
		Document salesOrderDet = getSalesOrderDetails( env, inXML );

		// ShipNode and ReturnReason from the receipt header are written onto every new return
		// line.
		String shipNode=inXML.getDocumentElement().getAttribute("ShipNode");
		String returnReason=inXML.getDocumentElement().getAttribute("ReturnReason");

		YFCDocument outputGetOrderDetails = YFCDocument.getDocumentFor(salesOrderDet);
		if(outputGetOrderDetails != null && outputGetOrderDetails.getDocumentElement() != null){

			// Checks the serialized root element's text for Inbox and hands that document back
			// unchanged instead of processing the receipt.
			if(outputGetOrderDetails.getDocumentElement().toString().contains("Inbox")){
				return outputGetOrderDetails.getDocument();
			}
			
			logger.debug(this.getClass()
					.getName()
					+ " :: Output of get sales order list api::"
					+ outputGetOrderDetails.toString());

			// This header key becomes DerivedFromOrderHeaderKey on new lines and drives the
			// restore and existing-return lookups.
			String salesOhk=outputGetOrderDetails.getDocumentElement().getAttribute("OrderHeaderKey");
			logger.debug(this.getClass()
					.getName()
					+ " :: Sales Order Key::"
					+ salesOhk);
			String isHistory=outputGetOrderDetails.getDocumentElement().getAttribute("isHistory");
			logger.debug(this.getClass()
					.getName()
					+ " :: isHistory::"
					+ isHistory);
			// An order reported with isHistory Y is restored through restoreOrder before return
			// lines are derived from it; a failure is rethrown as YFSException with the header key
			// in its error code.
			if(isHistory.equalsIgnoreCase("Y")){
				YFCDocument inputRestoreOrder = YFCDocument.createDocument("Order");
				YFCElement orderEleRestoreOrder = inputRestoreOrder.getDocumentElement();			
				orderEleRestoreOrder.setAttribute("OrderHeaderKey", salesOhk);			
				try {
					CommonUtil.invokeAPI(env,"restoreOrder", inputRestoreOrder.getDocument());
				} catch (Exception e) {
					logger.error(e);
					YFSException yfse = new YFSException();
					yfse.setErrorCode("Restore Order failed for Sales order orderHeaderKey="+salesOhk);
					yfse.setErrorDescription(e.getMessage());
					throw yfse;
				}

			}

			//Is Void
			if (YFCDocument.isVoid(outputGetOrderDetails)) {
				logger.debug(" : No Sales Order Found :" +  outputGetOrderDetails.toString());
				outputCreateException= createExceptionForReturn(env,"ReturnReview",alertDescriptionNoOrderFound,returnInterface,"",salesOrderAlertQueue,"",salesOrderNo);
				YFSException custException = new YFSException();
				custException.setErrorCode("No Order Found");
				custException.setErrorDescription(alertDescriptionNoOrderFound);
				throw custException;
			}

			YFCElement additionalDateEle = null;
			YFCNodeList<YFCElement> additionalDateList = inXML.getDocumentElement().getElementsByTagName("AdditionalDate");
			String returnReceivedDate="";
			// If several AdditionalDate elements carry WMS_RETURN_RECEIVED the last one wins; with
			// none the date stays empty and is written empty onto return lines.
			for (Iterator iterator = additionalDateList.iterator(); iterator.hasNext();) {
				additionalDateEle = (YFCElement) iterator.next();
				if("WMS_RETURN_RECEIVED".equalsIgnoreCase(additionalDateEle.getAttribute("DateTypeId"))){
					returnReceivedDate = additionalDateEle.getAttribute("ActualDate");
				}
			}

			logger.debug(this.getClass()
					.getName()
					+ " :The Sales order does exist ::");


			YFCElement shipmentLines=inXML.getDocumentElement().getChildElement("ShipmentLines");

			YFCNodeList<YFCElement> eleShipmentLine=(YFCNodeList<YFCElement>) shipmentLines.getElementsByTagName("ShipmentLine");
			logger.debug(":ShipmentLine length:::::"+eleShipmentLine.getLength());
			//the return goes on the duplicate item hold when a returned item stands on more than one sales order line
			for (YFCElement returnedLine : eleShipmentLine) {
				// For example, returned item ABC against a sales order with two ABC lines counts 2
				// and sets the hold, while a single match counts 1; items are compared on ItemID
				// alone with YFCCommon.equals.
				int salesLinesOfItem = 0;
				for (YFCElement salesLine : outputGetOrderDetails.getElementsByTagName("OrderLine")) {
					if (YFCCommon.equals(returnedLine.getAttribute("ItemID"), salesLine.getChildElement("Item").getAttribute("ItemID"))) {
						salesLinesOfItem++;
					}
				}
				if (salesLinesOfItem > 1) {
					duplicateHoldReq = true;
				}
			}
			YFCDocument inputCreateReturnOrder = null;

			try{

				// Builds the header, person info and optional hold with an empty OrderLines
				// element; the loop below imports the new return lines into it.
				inputCreateReturnOrder = createReturnOrderInputXML(env, outputGetOrderDetails,inXML.getDocument(), duplicateHoldReq);

			}catch(XPathExpressionException e){
				logger.error(e);
				YFSException yfse = new YFSException();
				yfse.setErrorCode("Error while creating the input xml for the return order - w/o orderlines");
				yfse.setErrorDescription(e.getMessage());
			}

			logger.debug(" :Input xml created for return order other than <OrderLine> element::"+inputCreateReturnOrder.toString());

			// Each shipment line is fully handled, receiving against existing returns and then
			// allocating new lines, before the next starts, so a failure on a later line comes
			// after API calls for earlier lines have run.
			for (Iterator iterator = eleShipmentLine.iterator(); iterator.hasNext();) {
				YFCElement shipmentLine = (YFCElement) iterator.next();
				// The list is reused across shipment lines, so it is emptied to hold only the
				// shipped sales lines of the current item.
				identicalSalesItemList.clear();
				int wmsReturnedQty=shipmentLine.getIntAttribute("Quantity");
				
				// A zero or negative quantity stops the whole receipt: the alert carries the sales
				// order key and number, then YFSException is thrown.
				if(wmsReturnedQty==0 || wmsReturnedQty < 0){
					outputCreateException = createExceptionForReturn(env,"ReturnReview",alertDescriptionInvalidQty+": Order No. :"+ salesOrderNo+": quantity :"+ wmsReturnedQty,returnInterface,"",salesOrderAlertQueue,outputGetOrderDetails.getDocumentElement().getAttribute("OrderHeaderKey"),salesOrderNo);
					YFSException custException = new YFSException();
					custException.setErrorCode("Invalid Qty");
					custException.setErrorDescription(alertDescriptionInvalidQty+": Order No. :"+ salesOrderNo+": quantity :"+ wmsReturnedQty);
					throw custException;
				}

				String returnedItemID=shipmentLine.getAttribute("ItemID");
				// An ItemID that is absent or only blanks is rejected the same way.
				if (returnedItemID == null || "".equalsIgnoreCase(returnedItemID.trim())) {
					outputCreateException = createExceptionForReturn(env,"ReturnReview",alertDescriptionInvalidItemID+": Order No. :"+ salesOrderNo+": ItemID :"+ returnedItemID,returnInterface,"",salesOrderAlertQueue,outputGetOrderDetails.getDocumentElement().getAttribute("OrderHeaderKey"),salesOrderNo);
					YFSException custException = new YFSException();
					custException.setErrorCode("Invalid Item");
					custException.setErrorDescription(alertDescriptionInvalidItemID+": Order No. :"+ salesOrderNo+": ItemID :"+ returnedItemID);
					throw custException;
				}

				// UnitOfMeasure is used only to look up existing return lines; new return lines
				// are written with EACH.
				String returnedItemUOM=shipmentLine.getAttribute("UnitOfMeasure");

				logger.debug(" :returnedQty::"+wmsReturnedQty);

				//XPath expression to find the sales order lines for the returned item
				NodeList nl = null;
				try {
					// the item id is bound as a variable so that quotes in it cannot alter the expression
					final String itemIdToMatch = shipmentLine.getAttribute("ItemID");
					// A new XPath is built per shipment line because its resolver captures this
					// line's item id; the resolver returns that id for whatever variable name the
					// expression asks for.
					XPath itemXPath = XPathFactory.newInstance().newXPath();
					itemXPath.setXPathVariableResolver(new XPathVariableResolver() {
						public Object resolveVariable(QName variableName) {
							return itemIdToMatch;
						}
					});
					// Selects every sales order line whose Item ItemID equals the returned ItemID,
					// so a duplicated item yields several nodes.
					nl = (NodeList) itemXPath.evaluate("/Order/OrderLines/OrderLine[Item/@ItemID=$itemID]",outputGetOrderDetails.getDocument(), XPathConstants.NODESET);
				} catch (XPathExpressionException e) {
					logger.error(e);
					YFSException yfse = new YFSException();
					yfse.setErrorCode("The nodelist for same Item id on the sales order threw exception");
					yfse.setErrorDescription(e.getMessage());
					throw yfse;
				}

				// No matching sales line means the item was not on the order: alert and throw.
				if(nl.getLength()==0){
					outputCreateException= createExceptionForReturn(env,"ReturnReview","Returned item does not exists on sales order",returnInterface,"",salesOrderAlertQueue,outputGetOrderDetails.getDocumentElement().getAttribute("OrderHeaderKey"),salesOrderNo);
					YFSException custException = new YFSException();
					custException.setErrorCode("Invalid Item");
					custException.setErrorDescription("Returned item does not exists on sales order");
					throw custException;
				}
				
				if(nl.getLength()>0){
					// Create an array List to store item for a particular sales order line
					for(int i=0;i<nl.getLength();i++) {

						Element orderLine=(Element)nl.item(i);
						// Each DOM element is copied into its own document so the YFC typed
						// getters can read it.
						YFCElement yfcOrderLine = YFCDocument.getDocumentFor(XMLUtil.getDocumentForElement(orderLine)).getDocumentElement();
						String currentOLK = yfcOrderLine.getAttribute("OrderLineKey");
						// UnitPrice from LineOverallTotals serves both as the line price and as
						// the return price, so both bean prices start equal.
						double strUnitPrice= yfcOrderLine.getChildElement("LineOverallTotals").getDoubleAttribute("UnitPrice");
						double salesOrderQuantity = yfcOrderLine.getDoubleAttribute("OrderedQty");
						double unitPriceForReturnLine = strUnitPrice;
						String salesOrderLineDiscount=yfcOrderLine.getChildElement("LineOverallTotals").getAttribute("Discount");
						// Only the exact text 0.00 counts as no discount; for example Discount
						// 10.00 on OrderedQty 4 gives 2.5 per unit.
						if(salesOrderLineDiscount!=null && !salesOrderLineDiscount.equalsIgnoreCase("0.00")){
							chargePerUnitDiscount=Double.valueOf(salesOrderLineDiscount)/salesOrderQuantity;
						}

						YFCNodeList<YFCElement> orderStatuses=yfcOrderLine.getElementsByTagName("OrderStatus");
						if(orderStatuses!=null && orderStatuses.getLength() > 0){
							for (YFCElement orderStatus : orderStatuses) {
								String strStatus = orderStatus.getAttribute("Status");
								// Statuses longer than three characters after trimming are parsed,
								// e.g. 3200 to 3200.0 and 3700.1 to 3700.1; shorter or missing
								// ones keep 1.0, which the reship check below skips.
								Double dblStatus=1.0;
								if ((strStatus != null) && (strStatus.trim().length() > 3)) {
									dblStatus = Double.parseDouble(strStatus);
								}

								// Only the texts 3700, 3700.1 and 3700.2 make quantity returnable;
								// each such status record adds one bean with its StatusQty, so one
								// sales line can yield several beans.
								if (strStatus.equals("3700") || strStatus.equals("3700.1") || strStatus.equals("3700.2") ) {
									float strReturnableQty=(float)orderStatus.getDoubleAttribute("StatusQty");
									// Price and quantity are narrowed to float for the bean, and
									// the constructor receives the same UnitPrice twice.
									TWCCSalesOrderHigherLinePriceBean obj = new TWCCSalesOrderHigherLinePriceBean(currentOLK, (float)strUnitPrice, strReturnableQty, (float)unitPriceForReturnLine);
									identicalSalesItemList.add(obj);
								}else if(dblStatus != 1 && dblStatus < 3700 && strUnitPrice == 0 && salesOrderQuantity > 0){
									YFSException custException = new YFSException();
									custException.setErrorCode("Reship Line Not Yet Shipped");
									custException.setErrorDescription("Item ID" + shipmentLine.getAttribute("ItemID") + " Reship line not yet Shipped");
									throw custException;
								}

							}

						}

					}
					// The allocation loop below walks the list from index 0, so whatever the
					// reversed natural ordering puts first receives quantity first.
					Collections.sort(identicalSalesItemList,Collections.reverseOrder());//SO High Price First

				}

				//get the list of RO lines for the item for this SO
				try {
					// Finds return lines derived from this sales order for the same item and unit
					// of measure, ordered by OrderLineKey ascending.
					outputReturnGetOrderLineList=existingReturnOrderLines(env,salesOhk,returnedItemID,returnedItemUOM,enterpriseCode);
				} catch (Exception e) {
					logger.error(e);
					YFSException yfse = new YFSException();
					yfse.setErrorCode("The existing return order flow threw error. API - used getOrderLineList");
					yfse.setErrorDescription(e.getMessage());
					throw yfse;

				}
				logger.debug(":Logging all the existing return order lines here::"+outputReturnGetOrderLineList.toString());
				// With no existing return lines the created-status receiving step is skipped and
				// all quantity goes to new lines.
				YFCNodeList<YFCElement> orderNLret = outputReturnGetOrderLineList.getDocumentElement().getElementsByTagName("OrderLine");
				logger.debug("No. of existing return order lines for the item are::"+orderNLret.getLength());

				if (orderNLret.getLength()>0){//there are existing return orders against the item on sales order
					logger.debug("There are existing return order lines against the sales order with same item id::");
					//check for the quantity returned w.r.t order status 1100
					//get list of orderStatus elements from the orderLine - from output of getOrderLineList
					NodeList returnedQtyInCreatedStatus = null;
					try{							
						// Uses the shared static XPath set at the start of the call; the
						// expression gathers 1100 status records from every existing return line
						// found for the item.
						returnedQtyInCreatedStatus  = (NodeList) xPath.evaluate("/OrderLineList/OrderLine/OrderStatuses/OrderStatus[@Status='1100']", outputReturnGetOrderLineList.getDocument(), XPathConstants.NODESET);	

					}catch(XPathExpressionException e){
						logger.error(e);
						YFSException yfse = new YFSException();
						yfse.setErrorCode("Error while getting the exisiting return orders in created status");
						yfse.setErrorDescription(e.getMessage());
					}	

					// Worked example: received 5 with created quantities 3 then 4. The first
					// record receives 3 leaving 2, the second receives 2 and breaks, and 2 minus 4
					// leaves -2; any value at or below zero skips new line creation below.
					for(int i=0; i<returnedQtyInCreatedStatus.getLength(); i++){

						Element orderStatuses=(Element)returnedQtyInCreatedStatus.item(i);

						YFCElement orderStatus = YFCDocument.getDocumentFor(XMLUtil.getDocumentForElement(orderStatuses)).getDocumentElement();
						// StatusQty is parsed as a float and truncated, e.g. 3.00 becomes 3.
						int qtyInReturnCreatedStatus= (int)Float.parseFloat(orderStatus.getAttribute("StatusQty"));
						if (wmsReturnedQty <= qtyInReturnCreatedStatus){ //receive the line and stamp the return received date
							// The warehouse quantity fits within this line's created quantity, so
							// only that quantity is received on it and the loop stops.
							YFCDocument changeOrderStatusIn = addChangeOrderStatusOrderLineElement(enterpriseCode, orderStatus.getAttribute("OrderLineKey"), Integer.toString(wmsReturnedQty));

							changeOrderStatusIn.getDocumentElement().setAttribute("OrderHeaderKey", orderStatus.getAttribute("OrderHeaderKey") );

							// The received date is stamped on the return line through changeOrder
							// before the status change service runs.
							stampReturnReceivedDate(env, orderStatus.getAttribute("OrderHeaderKey"), orderStatus.getAttribute("OrderLineKey"), enterpriseCode, returnReceivedDate);

							YFCDocument changeOrderStatusOutput = YFCDocument.getDocumentFor(CommonUtil.invokeService(env, "TWCCReturnReceived", changeOrderStatusIn.getDocument()));
							logger.debug(" :output of changeOrderStatus api ::::"+changeOrderStatusOutput.toString());
							wmsReturnedQty=wmsReturnedQty-qtyInReturnCreatedStatus;
							break;
						}
						if(wmsReturnedQty > qtyInReturnCreatedStatus ){
							logger.debug("abc");
							// Receives the whole created quantity of this line and carries the
							// rest to the next status record.
							YFCDocument changeOrderStatusIn = addChangeOrderStatusOrderLineElement(enterpriseCode, orderStatus.getAttribute("OrderLineKey"), Integer.toString(qtyInReturnCreatedStatus));
							changeOrderStatusIn.getDocumentElement().setAttribute("OrderHeaderKey", orderStatus.getAttribute("OrderHeaderKey") );

							stampReturnReceivedDate(env, orderStatus.getAttribute("OrderHeaderKey"), orderStatus.getAttribute("OrderLineKey"), enterpriseCode, returnReceivedDate);
							logger.debug(" :Input to the changeOrderStatus api:::"+changeOrderStatusIn.toString());
							logger.debug("TWCCReturnReceived"+changeOrderStatusIn.getDocument());
							YFCDocument changeOrderStatusOutput = YFCDocument.getDocumentFor(CommonUtil.invokeService(env, "TWCCReturnReceived", changeOrderStatusIn.getDocument()));
							logger.debug(":output of changeOrderStatus api ::::"+changeOrderStatusOutput.toString());
							wmsReturnedQty=wmsReturnedQty-qtyInReturnCreatedStatus;
						}



					}

				}

				//now if there are no existing return order line, or the some quantity remains to be received, then
				//create new return lines
				if(orderNLret.getLength()==0 || wmsReturnedQty > 0){
					logger.debug("Checking ReturnOrder Length::"+orderNLret.getLength());
					// Allocation example: received 5 with beans of quantity 3 then 4. The first
					// bean gets a line for 3 leaving 2, the second gets a line for 2, and the loop
					// breaks.
					for(int k=0;k<identicalSalesItemList.size();k++) { //check item by item from the SO
						TWCCSalesOrderHigherLinePriceBean salesOrderLineWithHighestPrice = identicalSalesItemList.get(k);

						// Full fit: the return line takes the whole remaining quantity as integer
						// text and the bean's final return price.
						if(salesOrderLineWithHighestPrice.getQty().intValue() >= wmsReturnedQty){//If sales order line quantity is >= than quantity received from warehouse
							// importNode copies the standalone line element built by
							// addOrderReturnOrderLineUpdated into the OrderLines of the
							// createOrder input.
							inputCreateReturnOrder.getDocumentElement().getChildElement("OrderLines").importNode
							(addOrderReturnOrderLineUpdated(salesOhk,salesOrderLineWithHighestPrice.getOLK(), Float.toString(salesOrderLineWithHighestPrice.getFinalPriceForReturn()), Integer.toString(wmsReturnedQty),enterpriseCode, returnedItemID, returnReason, shipNode, chargePerUnitDiscount, returnReceivedDate, outputGetOrderDetails.getDocument()));
							wmsReturnedQty=wmsReturnedQty-salesOrderLineWithHighestPrice.getQty().intValue();
							break;
						}else if (wmsReturnedQty > salesOrderLineWithHighestPrice.getQty().intValue()) {
							//If sales order line quantity < return line quantity
							inputCreateReturnOrder.getDocumentElement().getChildElement("OrderLines").importNode
							(addOrderReturnOrderLineUpdated(salesOhk,salesOrderLineWithHighestPrice.getOLK(), Float.toString(salesOrderLineWithHighestPrice.getPrice()), Float.toString(salesOrderLineWithHighestPrice.getQty()),enterpriseCode, returnedItemID, returnReason, shipNode, chargePerUnitDiscount, returnReceivedDate, outputGetOrderDetails.getDocument()));
							// The partial branch writes the quantity through Float.toString, e.g.
							// 3.0, and prices the line with getPrice; both bean prices were given
							// the same UnitPrice in the constructor call above.
							wmsReturnedQty=wmsReturnedQty-salesOrderLineWithHighestPrice.getQty().intValue();

						}

					}
					//no shipped sales line is left for the rest of the returned quantity
					if(wmsReturnedQty > 0){
						outputCreateException = createExceptionForReturn(env,"ReturnReview",alertDescriptionInvalidQty+": Order No. :"+ salesOrderNo+": quantity :"+ wmsReturnedQty,returnInterface,"",salesOrderAlertQueue,outputGetOrderDetails.getDocumentElement().getAttribute("OrderHeaderKey"),salesOrderNo);
						YFSException custException = new YFSException();
						custException.setErrorCode("Invalid Qty");
						custException.setErrorDescription(alertDescriptionInvalidQty+": Order No. :"+ salesOrderNo+": quantity :"+ wmsReturnedQty);
						throw custException;
					}
					logger.debug(": inputCreateReturnOrder:::::"+inputCreateReturnOrder.toString());
				}
			}


			// Holds the new lines added for all shipment lines; quantity received only against
			// existing returns adds nothing here.
			YFCNodeList orderLineNLReturn = inputCreateReturnOrder.getDocumentElement().getChildElement("OrderLines").getElementsByTagName("OrderLine");

			//there are orderLines under OrderLines element in the input for createOrder flow
			if (!YFCDocument.isVoid(inputCreateReturnOrder.getDocumentElement().getChildElement("OrderLines")) && orderLineNLReturn.getLength() > 0){
				// gift recipient flags
				if(this.isReturnByGiftRecipient){
					logger.debug(": Gift Recipient blind return, add ReturnByGiftRecipient=Y and DraftOrderFlag=Y");
					YFCElement inputCreateReturnOrderEle = inputCreateReturnOrder.getDocumentElement();
					// Gift-recipient returns are marked on the header and created as drafts.
					inputCreateReturnOrderEle.setAttribute("ReturnByGiftRecipient", "Y");
					inputCreateReturnOrderEle.setAttribute("DraftOrderFlag", "Y");
				}
				
				if(duplicateHoldReq){
					logger.debug(": Duplicate items blind return,  and DraftOrderFlag=Y");
					YFCElement inputCreateReturnOrderEle = inputCreateReturnOrder.getDocumentElement();
					// A duplicate hold also makes the return a draft, whether or not it is a
					// gift-recipient return.
					inputCreateReturnOrderEle.setAttribute("DraftOrderFlag", "Y");
				}
				//call create order if the input xml is not void - there is atleast one orderLine for the return order
				logger.debug(": Checking if the Input xml to create Return order is not void::");
				logger.debug(": Input xml to create Return order is ::"+inputCreateReturnOrder.toString());
				// A single createOrder call carries every new line from this receipt.
				YFCDocument outputCreateReturnOrder = YFCDocument.getDocumentFor (CommonUtil.invokeAPI(env, "createOrder", inputCreateReturnOrder.getDocument()));
				logger.debug(": Output of create Return order ::"+outputCreateReturnOrder.toString());

				if(duplicateHoldReq){
					logger.debug(": Inside Duplicate Hold loop::::::");
					// Falls back to the default queue when no enterprise key was built or the
					// property is absent or empty.
					String queueToUse = duplicateItemAlertQueue;
					if(!YFCCommon.isStringVoid(callingEnterpriseCodeForMultipleItemAlert)){
						Properties currentProperty = this.getProperties();
						correspondingQueueToUseForMultipleItemAlert = currentProperty.getProperty(callingEnterpriseCodeForMultipleItemAlert);
						if(!YFCCommon.isStringVoid(correspondingQueueToUseForMultipleItemAlert)){
							queueToUse = correspondingQueueToUseForMultipleItemAlert;
						}
					}
					// The duplicate alert references the new return order's key and number rather
					// than the sales order's.
					outputCreateException = createExceptionForReturn(env,  "ReturnReview", alertDescriptionDuplicateItem, returnInterface, "",queueToUse, outputCreateReturnOrder.getDocumentElement().getAttribute("OrderHeaderKey"), outputCreateReturnOrder.getDocumentElement().getAttribute("OrderNo"));
				}
				// Gift Recipient blind return alert
				if(this.isReturnByGiftRecipient){
					logger.debug(": Blind return by gift recipient, raise an alert");
					String newReturnOrderHeaderKey="", newReturnOrderNo="";
					YFCElement createReturnOrderOutput = outputCreateReturnOrder.getDocumentElement();
					if( createReturnOrderOutput != null ){
						newReturnOrderHeaderKey = createReturnOrderOutput.getAttribute("OrderHeaderKey");
						newReturnOrderNo = createReturnOrderOutput.getAttribute("OrderNo");
					}
					Document docAlert = null;
					// The alert input carries only the enterprise code and the new return order's
					// key and number.
					Document _inbox = XMLUtil.createDocument( "Inbox" );
					Element _inboxEle = _inbox.getDocumentElement();
					_inboxEle.setAttribute("EnterpriseCode", enterpriseCode);
					_inboxEle.setAttribute("OrderHeaderKey", newReturnOrderHeaderKey);
					_inboxEle.setAttribute("OrderNo", newReturnOrderNo );

					// Default service, replaced by the enterprise-keyed property when it is
					// present and non-empty.
					String serviceToUse = "TWCCReviewReturnsAlert";

					if(!YFCCommon.isStringVoid(callingEnterpriseCodeForReviewReturnsAlert)){
						Properties currentProperty = this.getProperties();
						correspondingServiceToInvokeForReviewReturnsAlert = currentProperty.getProperty(callingEnterpriseCodeForReviewReturnsAlert);
						if(!YFCCommon.isStringVoid(correspondingServiceToInvokeForReviewReturnsAlert)){
							serviceToUse = correspondingServiceToInvokeForReviewReturnsAlert;
						}
					}
					
					// A gift-recipient return is not moved to received here and stays a draft.
					docAlert = CommonUtil.invokeService( env, serviceToUse, _inbox );
				}else{
					YFCDocument changeOrderStatusNewReturn=null;
					try{
						// Other returns are received at header level: this status change has no
						// OrderLines, only the new return's OrderHeaderKey set next.
						changeOrderStatusNewReturn = createChangeOrderStatusHeader(enterpriseCode);
					}catch(Exception e){
						logger.error(e);
						YFSException yfse = new YFSException();
						yfse.setErrorCode("Error while moving the new created return order to received status");
						yfse.setErrorDescription(e.getMessage());

					}
					changeOrderStatusNewReturn.getDocumentElement().setAttribute("OrderHeaderKey", outputCreateReturnOrder.getDocumentElement().getAttribute("OrderHeaderKey"));

					YFCDocument.getDocumentFor(CommonUtil.invokeService(env, "TWCCReturnReceived",changeOrderStatusNewReturn.getDocument()));
				}
			}

			// On success the caller gets back its own input document.
			return inputXML;
		}else{//if the control is here, it means there wasnt a sales order found with given (NULL or Blank) order number
			// Reached when getSalesOrderDetails produced no document or no root element.
			createExceptionForReturn(env,  "ReturnReview", alertDescriptionNoOrderFound+": Order No. :"+ salesOrderNo, returnInterface, "", salesOrderAlertQueue, "",salesOrderNo);
			YFSException custException = new YFSException();
			custException.setErrorCode("No Order Found");
			custException.setErrorDescription(alertDescriptionNoOrderFound);
			throw custException;
		}
	}

	/**
	 * Builds a header-only OrderStatusChange for document type 0003 that drops to 3900 under
	 * RECEIVE_ORDER.0003, ignoring transaction dependencies; the caller must add OrderHeaderKey
	 * before invoking the TWCCReturnReceived service.
	 */
	public YFCDocument createChangeOrderStatusHeader(String enterpriseCode) throws Exception{
		logger.debug("TWCCCreateUpdateReturn:: createChangeOrderStatusHeader :: Start");
		YFCDocument changeOrderStatusInput=YFCDocument.createDocument("OrderStatusChange");
		changeOrderStatusInput.getDocumentElement().setAttribute("BaseDropStatus", "3900");
		changeOrderStatusInput.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
		changeOrderStatusInput.getDocumentElement().setAttribute("IgnoreTransactionDependencies", "Y");
		changeOrderStatusInput.getDocumentElement().setAttribute("DocumentType", "0003");
		changeOrderStatusInput.getDocumentElement().setAttribute("TransactionId", "RECEIVE_ORDER.0003");
		logger.debug("TWCCCreateUpdateReturn:: createChangeOrderStatusHeader :: end :"+changeOrderStatusInput.toString());
		return changeOrderStatusInput;

	}

	/**
	 * Same header as createChangeOrderStatusHeader plus one OrderLine with the given key and
	 * quantity text; OrderHeaderKey is left for the caller to set.
	 */
	public YFCDocument addChangeOrderStatusOrderLineElement(String enterpriseCode, String returnOLK, String returnedQty){
		logger.debug("TWCCCreateUpdateReturn:: createChangeOrderStatusHeader :: Start");
		YFCDocument changeOrderStatusInput=YFCDocument.createDocument("OrderStatusChange");
		changeOrderStatusInput.getDocumentElement().setAttribute("BaseDropStatus", "3900");
		changeOrderStatusInput.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
		changeOrderStatusInput.getDocumentElement().setAttribute("IgnoreTransactionDependencies", "Y");
		changeOrderStatusInput.getDocumentElement().setAttribute("DocumentType", "0003");
		changeOrderStatusInput.getDocumentElement().setAttribute("TransactionId", "RECEIVE_ORDER.0003");

		YFCElement changeOrderStatusOLs=changeOrderStatusInput.getDocumentElement().createChild("OrderLines");
		logger.debug("TWCCCreateUpdateReturn:: addChangeOrderStatusOrderLineElement :: Start :"+changeOrderStatusOLs.toString());
		YFCElement changeOrderStatusInputOrderLine=changeOrderStatusOLs.createChild("OrderLine");
		changeOrderStatusInputOrderLine.setAttribute("BaseDropStatus", "3900");
		changeOrderStatusInputOrderLine.setAttribute("OrderLineKey", returnOLK);
		changeOrderStatusInputOrderLine.setAttribute("Quantity", returnedQty);
		logger.debug("TWCCCreateUpdateReturn:: addChangeOrderStatusOrderLineElement :: end :"+changeOrderStatusInputOrderLine.toString());
		return changeOrderStatusInput;
	}

	/**
	 * Calls getCommonCodeList for the given code type under the DEFAULT enterprise and returns its
	 * CommonCode elements.
	 */
	public YFCNodeList<YFCElement> commonCodeDetails(YFSEnvironment env, String commonCodeTye) throws YFSException{
		logger.debug("TWCCCreateUpdateReturn:: commonCodeDetails :: Start :"+commonCodeTye);
		YFCDocument commonCode=YFCDocument.createDocument("CommonCode");
		commonCode.getDocumentElement().setAttribute("CodeType", commonCodeTye);
		commonCode.getDocumentElement().setAttribute("EnterpriseCode", "DEFAULT");
		YFCDocument outputCommonCodeList=null;
		try {
			outputCommonCodeList = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getCommonCodeList", commonCode.getDocument()));
			logger.debug("outputCommonCodeList::::"+outputCommonCodeList.toString());
		} catch (Exception e) {
			e.printStackTrace();

		}
		logger.debug("TWCCCreateUpdateReturn:: commonCodeDetails :: end :"+outputCommonCodeList.toString());

		return outputCommonCodeList.getElementsByTagName("CommonCode");
	}

	/**
	 * Builds the createOrder header for a return, document type 0003, copying customer email,
	 * enterprise, entry type and seller from the sales order.
	 */
	public YFCDocument createReturnOrderInputXML(YFSEnvironment env, YFCDocument outputGetOrderDetails, Document inXML, boolean duplicateHoldReq) throws XPathExpressionException{

		logger.debug("TWCCCreateUpdateReturn:: createReturnOrderInputXML :: start :");
		YFCDocument createReturnOrder = YFCDocument.createDocument("Order");
		try{

			createReturnOrder.getDocumentElement().setAttribute("CustomerEMailID", outputGetOrderDetails.getDocumentElement().getAttribute("CustomerEMailID"));
			createReturnOrder.getDocumentElement().setAttribute("DocumentType", "0003");
			createReturnOrder.getDocumentElement().setAttribute("EnterpriseCode", outputGetOrderDetails.getDocumentElement().getAttribute("EnterpriseCode"));			
			
			createReturnOrder.getDocumentElement().setAttribute("EntryType", outputGetOrderDetails.getDocumentElement().getAttribute("EntryType"));
			createReturnOrder.getDocumentElement().setAttribute("SellerOrganizationCode", outputGetOrderDetails.getDocumentElement().getAttribute("SellerOrganizationCode"));

			logger.debug("TWCCCreateUpdateReturn:: createReturnOrderInputXML :: Before Adding orderlines  :"+createReturnOrder.toString());
			
			// Left empty here; createUpdateReturn imports each new line into it and checks it for
			// lines before calling createOrder.
			createReturnOrder.getDocumentElement().createChild("OrderLines"); 
			
			YFCElement personInfoBillToRet = outputGetOrderDetails.getDocumentElement().getChildElement("PersonInfoBillTo"); 
			YFCElement personInfoShipToRet = outputGetOrderDetails.getDocumentElement().getChildElement("PersonInfoShipTo");
			// Ship-to is copied only when present, while bill-to is copied without a check.
			if(personInfoShipToRet != null){
				createReturnOrder.getDocumentElement().importNode(personInfoShipToRet);	
			}			
			createReturnOrder.getDocumentElement().importNode(personInfoBillToRet);
			
			logger.debug("TWCCCreateUpdateReturn:: createReturnOrderInputXML :: After Adding Person Info  :"+createReturnOrder.toString());
			//Adds the DUPLICATE_ITEM_HOLD when a duplicate hold is required
			if(duplicateHoldReq){
				YFCElement orderHoldTypes = createReturnOrder.getDocumentElement().createChild("OrderHoldTypes");
				YFCElement orderHoldType = orderHoldTypes.createChild("OrderHoldType");
				orderHoldType.setAttribute("HoldType", returnDuplicateHold);
				orderHoldType.setAttribute("ReasonText", "The sales order contain multiple orderlines for the item returned to WMS");
				orderHoldType.setAttribute("Status", "1100");
				logger.debug("TWCCCreateUpdateReturn:: createReturnOrderInputXML :: After adding duplicate hold  :"+createReturnOrder.toString());
			}

		}catch (Exception e) {
			logger.error(e);
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Error while creating the return order input xml - method");
			yfse.setErrorDescription(e.getMessage());
		}
		return createReturnOrder;
	}


	/**
	 * Queries getOrderLineList for return lines, document type 0003, derived from the given sales
	 * order with the given item and unit of measure, sorted by OrderLineKey ascending.
	 */
	public YFCDocument existingReturnOrderLines(YFSEnvironment env, String salesOHK, String returnedItemID, String returnedItemUOM, String enterpriseCode) throws Exception{
		logger.debug("TWCCCreateUpdateReturn:: existingReturnOrderLines ::  :"+salesOHK);
		YFCDocument inputReturnOrderLineList = YFCDocument.createDocument("OrderLine");
		inputReturnOrderLineList.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
		inputReturnOrderLineList.getDocumentElement().setAttribute("DocumentType", "0003");
		inputReturnOrderLineList.getDocumentElement().setAttribute("DerivedFromOrderHeaderKey", salesOHK);

		YFCElement item = inputReturnOrderLineList.getDocumentElement().createChild("Item");
		item.setAttribute("ItemID", returnedItemID);
		item.setAttribute("UnitOfMeasure", returnedItemUOM);
		YFCElement orderByEle = inputReturnOrderLineList.getDocumentElement().createChild("OrderBy");
		YFCElement attributeEle = orderByEle.createChild("Attribute");
		attributeEle.setAttribute("Desc", "N");
		attributeEle.setAttribute("Name", "OrderLineKey");

		logger.debug("TWCCCreateUpdateReturn:: existingReturnOrderLines ::input getOrderLineList ::"+inputReturnOrderLineList.toString());
		

		// The output template limits what comes back; OrderHeaderKey and OrderLineKey are
		// requested on each OrderStatus because the caller copies status elements out on their own
		// and reads the keys from them.
		YFCDocument getOrderLineListTemplate = YFCDocument.createDocument("OrderLineList");		
		
		YFCElement getLineListOrderLineElement = getOrderLineListTemplate.getDocumentElement().createChild("OrderLine");
		
		getLineListOrderLineElement.setAttribute("OrderLineKey", "");
		getLineListOrderLineElement.setAttribute("DerivedFromOrderHeaderKey", "");
		getLineListOrderLineElement.setAttribute("DerivedFromOrderLineKey", "");
		getLineListOrderLineElement.setAttribute("EnterpriseCode", "");
		getLineListOrderLineElement.setAttribute("DocumentType", "");
		getLineListOrderLineElement.setAttribute("OrderHeaderKey", "");
		getLineListOrderLineElement.createChild("Order");
		YFCElement getLineListOrderStatusesElement = getLineListOrderLineElement.createChild("OrderStatuses");
		YFCElement getLineListOrderStatusElement = getLineListOrderStatusesElement.createChild("OrderStatus");
		getLineListOrderStatusElement.setAttribute("OrderHeaderKey", "");
		getLineListOrderStatusElement.setAttribute("OrderLineKey", "");
		getLineListOrderStatusElement.setAttribute("Status", "");
		getLineListOrderStatusElement.setAttribute("StatusQty", "");
		getLineListOrderStatusElement.setAttribute("OrderHeaderKey", "");
		logger.debug("TWCCCreateUpdateReturn:: existingReturnOrderLines ::template  getOrderLineList ::"+getOrderLineListTemplate.toString());

		YFCDocument outputReturnGetOrderLineList = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, getOrderLineListTemplate.getDocument(), "getOrderLineList", inputReturnOrderLineList.getDocument()));

		logger.debug("TWCCCreateUpdateReturn:: existingReturnOrderLines ::output  getOrderLineList ::"+outputReturnGetOrderLineList.toString());
		return outputReturnGetOrderLineList;

	}

	/**
	 * Sets ExtnIsShipChrgRefunded to Y on the given sales order via changeOrder with Override Y,
	 * passing the input document as the output template too.
	 */
	public YFCDocument updateSOExtnShipRefundFlag(YFSEnvironment env, String orderHeaderKeySO){

		logger.debug("TWCCCreateUpdateReturn:: updateSOExtnShipRefundFlag ::"+orderHeaderKeySO);
		YFCDocument inputChangeOrder = YFCDocument.createDocument("Order");
		inputChangeOrder.getDocumentElement().setAttribute("OrderHeaderKey", orderHeaderKeySO);
		inputChangeOrder.getDocumentElement().setAttribute("Override", "Y");
		inputChangeOrder.getDocumentElement().setAttribute("Action", "MODIFY");

		YFCElement extn = inputChangeOrder.getDocumentElement().createChild("Extn");
		extn.setAttribute("ExtnIsShipChrgRefunded", "Y");

		YFCDocument changeOrderDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, inputChangeOrder.getDocument(), "changeOrder",inputChangeOrder.getDocument()));

		logger.debug("TWCCCreateUpdateReturn:: updateSOExtnShipRefundFlag :: change Order output"+changeOrderDetails.toString());
		
		return changeOrderDetails;

	}


	/**
	 * Builds one return OrderLine in a document of its own and returns its root element, which the
	 * caller imports into the createOrder input.
	 */
	public YFCElement addOrderReturnOrderLineUpdated(String salesOHK, String salesOLK, String salesLinePrice, String returnedQty,String enterpriseCode, String wmsItemID, String returnReason,String shipNode, double chargePerUnitDiscount, String returnReceivedDate, Document salesOrderDetails){
		logger.debug("TWCCCreateUpdateReturn:: addOrderReturnOrderLineUpdated ::sales OLK: "+salesOLK);

		YFCDocument orderLineReturn= YFCDocument.createDocument("OrderLine");
		// The line points back to the sales line both through DerivedFrom attributes and through a
		// DerivedFrom child with document type 0001.
		orderLineReturn.getDocumentElement().setAttribute("DerivedFromOrderLineKey", salesOLK);
		orderLineReturn.getDocumentElement().setAttribute("DerivedFromOrderHeaderKey", salesOHK);
		orderLineReturn.getDocumentElement().setAttribute("ReturnReason", returnReason);
		orderLineReturn.getDocumentElement().setAttribute("ShipNode", shipNode);
		orderLineReturn.getDocumentElement().setAttribute("OrderedQty", returnedQty);
		logger.debug("TWCCCreateUpdateReturn:: addOrderReturnOrderLineUpdated ::after adding <OrderLine> "+orderLineReturn.toString());

		YFCElement derivedFromOrderLine = orderLineReturn.getDocumentElement().createChild("DerivedFrom");
		derivedFromOrderLine.setAttribute("DocumentType", "0001");
		derivedFromOrderLine.setAttribute("EnterpriseCode", enterpriseCode);
		derivedFromOrderLine.setAttribute("OrderHeaderKey", salesOHK);
		derivedFromOrderLine.setAttribute("OrderLineKey", salesOLK);
		logger.debug("TWCCCreateUpdateReturn:: addOrderReturnOrderLineUpdated ::after adding <DerivedFrom> "+orderLineReturn.toString());

		YFCElement itemIDEle = orderLineReturn.getDocumentElement().createChild("Item");
		itemIDEle.setAttribute("ItemID", wmsItemID);
		// The item is written with product class Return and unit EACH, regardless of the returned
		// unit of measure.
		itemIDEle.setAttribute("ProductClass", "Return");
		itemIDEle.setAttribute("UnitOfMeasure", "EACH");
		logger.debug("TWCCCreateUpdateReturn:: addOrderReturnOrderLineUpdated ::after adding <Item> "+orderLineReturn.toString());

		YFCElement linePriceInfoReturnLine = orderLineReturn.getDocumentElement().createChild("LinePriceInfo");
		linePriceInfoReturnLine.setAttribute("UnitPrice", salesLinePrice);
		// The unit price passed in is marked as locked and taxable.
		linePriceInfoReturnLine.setAttribute("IsPriceLocked", "Y");
		linePriceInfoReturnLine.setAttribute("TaxableFlag", "Y");
		logger.debug("TWCCCreateUpdateReturn:: addOrderReturnOrderLineUpdated ::after adding <LinePriceInfo> "+orderLineReturn.toString());

		YFCElement addnlOrderDatesEle=orderLineReturn.getDocumentElement().createChild("OrderDates");
		YFCElement addnlOrderDate = (YFCElement)addnlOrderDatesEle.createChild("OrderDate");
		// The WMS received date, possibly empty, is recorded as an order date on the line.
		addnlOrderDate.setAttribute("ActualDate",returnReceivedDate);
		addnlOrderDate.setAttribute("DateTypeId","WMS_RETURN_RECEIVED");

		return orderLineReturn.getDocumentElement();
	}

	/**
	 * Copies the first SHIPPING header charge of the sales order into a new HeaderCharge child of
	 * headerCharges and returns that child, or headerCharges itself when none matches; it reads
	 * the static XPath assigned in createUpdateReturn.
	 */
	public YFCElement addOrderHeaderChargeElement(YFCDocument outputSalesOrderDetails, YFCElement headerCharges){

		logger.debug("TWCCCreateUpdateReturn:: addOrderHeaderChargeElement :: ");
		// the given element is returned when no shipping charge is copied
		YFCElement headerChargeShipping=headerCharges;
		try {
			NodeList headerChargeNL = (NodeList) xPath.evaluate("/Order/HeaderCharges/HeaderCharge[@ChargeCategory='SHIPPING']", outputSalesOrderDetails.getDocument(), XPathConstants.NODESET);
			if(!YFCCommon.isVoid(headerChargeNL) && headerChargeNL!=null && headerChargeNL.getLength()>0){

				headerChargeShipping = headerCharges.createChild("HeaderCharge");

				Element headerShippingChargeShipping=(Element) headerChargeNL.item(0);
				headerChargeShipping.setAttribute("ChargeAmount", headerShippingChargeShipping.getAttribute("ChargeAmount"));
				headerChargeShipping.setAttribute("ChargeName", headerShippingChargeShipping.getAttribute("ChargeName"));
				headerChargeShipping.setAttribute("ChargeCategory", headerShippingChargeShipping.getAttribute("ChargeCategory"));
				headerChargeShipping.setAttribute("ChargeNameKey", headerShippingChargeShipping.getAttribute("ChargeNameKey"));
				headerChargeShipping.setAttribute("InvoicedChargeAmount", headerShippingChargeShipping.getAttribute("InvoicedChargeAmount"));
				headerChargeShipping.setAttribute("IsBillable", headerShippingChargeShipping.getAttribute("IsBillable"));
				headerChargeShipping.setAttribute("IsDiscount", headerShippingChargeShipping.getAttribute("IsDiscount"));
				headerChargeShipping.setAttribute("Reference", headerShippingChargeShipping.getAttribute("Reference"));
				headerChargeShipping.setAttribute("RemainingChargeAmount", headerShippingChargeShipping.getAttribute("RemainingChargeAmount"));
				
			}

		} catch (XPathExpressionException e) {
			logger.error(e);
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Error while creating the header charge element for the input return xml");
			yfse.setErrorDescription(e.getMessage());
		}
		return headerChargeShipping;
	}

	public Document getSalesOrderDetails(YFSEnvironment env, YFCDocument inXML )
	{
		// Looks up the sales order, document type 0001, by the first ShipmentLine's OrderNo and
		// the input's EnterpriseCode with ReadFromHistory B, requesting isHistory so the caller
		// can decide whether to restore it.
		logger.debug("TWCCCreateUpdateReturn:: getSalesOrderDetails :: "+inXML.toString());
		YFCDocument inputGetOrderDetails = YFCDocument.createDocument("Order");
		
		String salesOrderNo=((YFCElement)inXML.getDocumentElement().getChildElement("ShipmentLines").getElementsByTagName("ShipmentLine").item(0)).getAttribute("OrderNo");

		inputGetOrderDetails.getDocumentElement().setAttribute("OrderNo", salesOrderNo );
		inputGetOrderDetails.getDocumentElement().setAttribute("ReadFromHistory", "B");
		inputGetOrderDetails.getDocumentElement().setAttribute("EnterpriseCode", inXML.getDocumentElement().getAttribute("EnterpriseCode") );
		inputGetOrderDetails.getDocumentElement().setAttribute("DocumentType", "0001");
		logger.debug("TWCCCreateUpdateReturn:: getSalesOrderDetails :: inputGetOrderList:"+inputGetOrderDetails.toString());

		// The template requests the header fields copied onto the return, line statuses and price
		// totals read by the allocation, person info and header charges.
		YFCDocument getOrderListTemplateRoot = YFCDocument.createDocument("OrderList");
		YFCElement eleOrderTemplate = getOrderListTemplateRoot.getDocumentElement().createChild("Order");
		eleOrderTemplate.setAttribute("isHistory", "");
		eleOrderTemplate.setAttribute("OrderHeaderKey","");
		eleOrderTemplate.setAttribute("OrderNo", "");
		eleOrderTemplate.setAttribute("DocumentType", "");
		eleOrderTemplate.setAttribute("EnterpriseCode", "");
		eleOrderTemplate.setAttribute("CustomerEMailID", "");
		eleOrderTemplate.setAttribute("EntryType", "");
		eleOrderTemplate.setAttribute("SellerOrganizationCode", "");
		eleOrderTemplate.setAttribute("PersonInfoBillTo", "");
		eleOrderTemplate.setAttribute("PersonInfoShipTo", "");

		YFCElement eleExtnTemplate = eleOrderTemplate.createChild("Extn");
		eleExtnTemplate.setAttribute("ExtnIsShipChrgRefunded", ""); 	

		YFCElement eleOrderLinesTemplate = eleOrderTemplate.createChild("OrderLines");
		YFCElement eleLineTemplate = eleOrderLinesTemplate.createChild("OrderLine");
		eleLineTemplate.setAttribute("OrderHeaderKey","");
		eleLineTemplate.setAttribute("OrderLineKey", "");
		eleLineTemplate.setAttribute("ReshipParentLineKey", "");
		eleLineTemplate.setAttribute("OrderedQty","");
		
		YFCElement getOrderStatusesElement = eleLineTemplate.createChild("OrderStatuses");
		YFCElement getOrderStatusElement = getOrderStatusesElement.createChild("OrderStatus");
		getOrderStatusElement.setAttribute("OrderHeaderKey", "");
		getOrderStatusElement.setAttribute("OrderLineKey","");
		getOrderStatusElement.setAttribute("Status", "");
		getOrderStatusElement.setAttribute("StatusQty","");
		getOrderStatusElement.setAttribute("OrderHeaderKey","");
		
		eleLineTemplate.createChild("ItemDetails");
		eleLineTemplate.createChild("Item");
			
		eleLineTemplate.createChild("LinePriceInfo");
		eleLineTemplate.createChild("LineOverallTotals");

		eleOrderTemplate.createChild("PersonInfoBillTo");

		eleOrderTemplate.createChild("PersonInfoShipTo");
		YFCElement headerCharges = eleOrderTemplate.createChild("HeaderCharges");
		headerCharges.createChild("HeaderCharge");
		
		// A blank or all-space order number raises an alert and throws before getOrderList is
		// called.
		if("".equalsIgnoreCase(inputGetOrderDetails.getDocumentElement().getAttribute("OrderNo").trim())){
			createExceptionForReturn(env,  "ReturnReview", alertDescriptionBlankOrderNo, returnInterface, "", salesOrderAlertQueue, "",salesOrderNo);
			YFSException custException = new YFSException();
			custException.setErrorCode("Blank Order No");
			custException.setErrorDescription(alertDescriptionBlankOrderNo);
			throw custException;
		}

		YFCDocument outputGetOrderDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI( env,getOrderListTemplateRoot.getDocument(), "getOrderList", inputGetOrderDetails.getDocument()));

		logger.debug("TWCCCreateUpdateReturn:: getSalesOrderDetails :: output GetOrderList:"+outputGetOrderDetails.toString());
		if(outputGetOrderDetails != null && outputGetOrderDetails.getDocumentElement() != null)
		{
			// Only the first Order in the list is used.
			return extractOrderFromOrderListAsDocument(outputGetOrderDetails.getDocument());
		}else{
			createExceptionForReturn(env,  "ReturnReview", alertDescriptionNoOrderFound+": Order No. Received from WMS :"+ salesOrderNo, returnInterface, "", salesOrderAlertQueue, "", salesOrderNo);
			YFSException custException = new YFSException();
			custException.setErrorCode("Order Not Found");
			custException.setErrorDescription(alertDescriptionNoOrderFound+": Order No. Received from WMS :"+ salesOrderNo);
			throw custException;
		}


	}
	/**
	 * Copies the first /OrderList/Order node into a new Document through an identity Transformer
	 * writing into a DOMResult, so the Order becomes the root of a document of its own.
	 */
	public Document extractOrderFromOrderListAsDocument(final Document orderList) {
		try {
			Node orderNode = XPathUtil.getNode(orderList, "/OrderList/Order");
			TransformerFactory tf = TransformerFactory.newInstance();
			try{
				// Not every TransformerFactory accepts indent-number, so a rejection is only
				// logged.
				tf.setAttribute("indent-number", XML_TRANSFORMER_INDENT_NUM);
			}catch(IllegalArgumentException ie){
				logger.warn(ie.getMessage());
			}
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			try{
				// The Xalan-specific indent property may be rejected by other transformers, so
				// that is only logged too.
				transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", String.valueOf(XML_TRANSFORMER_INDENT_NUM));
			}catch(IllegalArgumentException ie){
				logger.warn(ie.getMessage(),ie);
			}
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMResult dr = new DOMResult();
			transformer.transform(new DOMSource(orderNode), dr);
			Document orderDoc = (Document) dr.getNode();
			return orderDoc;
		} catch (TransformerException e) {
			logger.error(e.getMessage(), e);
			// Transform failures are rethrown as YFSException with the original message and stack
			// trace.
			YFSException ex = new YFSException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}
	/**
	 * Builds an Inbox document and passes it to createException, returning its output; the order
	 * key and number are set only when non-blank.
	 */
	public Document createExceptionForReturn(YFSEnvironment env, String exceptionType, String errorMsg, String interfaceName, String entityValue, String queueID, String ohk, String orderNo){

		YFCDocument createExceptionInDoc = YFCDocument.createDocument("Inbox");
		YFCElement createExceptionInRootElem = createExceptionInDoc.getDocumentElement();
		if( ohk != null && !"".equalsIgnoreCase(ohk.trim())){
			createExceptionInRootElem.setAttribute( "OrderHeaderKey", ohk );
		}
		if( orderNo != null && !"".equalsIgnoreCase(orderNo.trim())){
			createExceptionInRootElem.setAttribute( "OrderNo", orderNo );
		}
		YFCElement inboxRefListElem = createExceptionInDoc.createElement("InboxReferencesList");
		YFCElement inboxRefErrorElem = createExceptionInDoc.createElement("InboxReferences");
		YFCElement inboxRefInterfaceElem = createExceptionInDoc.createElement("InboxReferences");
		YFCElement inboxRefEntityElem = createExceptionInDoc.createElement("InboxReferences");
		// Three InboxReferences are appended in the order Entity, Interface, ErrorReason.
		createExceptionInRootElem.appendChild(inboxRefListElem);
		inboxRefListElem.appendChild(inboxRefEntityElem);
		inboxRefListElem.appendChild(inboxRefInterfaceElem);
		inboxRefListElem.appendChild(inboxRefErrorElem);

		createExceptionInRootElem.setAttribute("ActiveFlag", "Y");
		// For example the interface name IN005 - Return Receipts gives ApiName and FlowName IN005
		// - Return ReceiptsService.
		createExceptionInRootElem.setAttribute("ApiName", interfaceName + "Service");
		createExceptionInRootElem.setAttribute("AutoResolvedFlag", "N");
		createExceptionInRootElem.setAttribute("ErrorType", "REPROCESS");
		createExceptionInRootElem.setAttribute("ExceptionType", exceptionType);
		createExceptionInRootElem.setAttribute("ExpirationDays", "0");
		createExceptionInRootElem.setAttribute("FlowName", interfaceName + "Service");
		createExceptionInRootElem.setAttribute("LockedFlag", "N");
		createExceptionInRootElem.setAttribute("QueueId", queueID);
		createExceptionInRootElem.setAttribute("Status","OPEN");
		createExceptionInRootElem.setAttribute("Priority","1");
		// Both descriptions prefix the message with ErrorReason : while the ErrorReason reference
		// holds the bare message.
		createExceptionInRootElem.setAttribute("DetailDescription", "ErrorReason : " + errorMsg );
		createExceptionInRootElem.setAttribute("Description" , "ErrorReason : " + errorMsg);
		inboxRefErrorElem.setAttribute("Name", "ErrorReason");
		inboxRefErrorElem.setAttribute("ReferenceType", "TEXT");
		inboxRefErrorElem.setAttribute("Value", errorMsg);
		inboxRefInterfaceElem.setAttribute("Name", "Interface");
		inboxRefInterfaceElem.setAttribute("ReferenceType", "TEXT");
		inboxRefInterfaceElem.setAttribute("Value", interfaceName);
		inboxRefEntityElem.setAttribute("Name", "Entity");
		inboxRefEntityElem.setAttribute("ReferenceType", "TEXT");
		inboxRefEntityElem.setAttribute("Value", entityValue);
		Document outputCreateException = CommonUtil.invokeAPI( env, "createException", createExceptionInDoc.getDocument());
		return outputCreateException;
	}

	
	// Stamps the WMS return received date on the return order line through changeOrder
	public void stampReturnReceivedDate(YFSEnvironment env, String ohk, String olk, String enterpriseCode, String returnReceivedDate) {
		// Modifies the header and the single line with Override Y, adding a WMS_RETURN_RECEIVED
		// order date that may be an empty string.
		YFCDocument changeOrderInput = YFCDocument.createDocument("Order");

		changeOrderInput.getDocumentElement().setAttribute("DocumentType", "0003");
		changeOrderInput.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
		changeOrderInput.getDocumentElement().setAttribute("OrderHeaderKey", ohk);
		changeOrderInput.getDocumentElement().setAttribute("Action", "MODIFY");
		changeOrderInput.getDocumentElement().setAttribute("Override", "Y");
		YFCElement orderLinesEle = changeOrderInput.getDocumentElement().createChild("OrderLines");
		YFCElement orderLine = orderLinesEle.createChild("OrderLine");
		orderLine.setAttribute("OrderLineKey", olk);
		orderLine.setAttribute("Action", "MODIFY");
		orderLine.setAttribute("Override", "Y");
		YFCElement addnlOrderDatesEle=orderLine.createChild("OrderDates");
		YFCElement addnlOrderDate = (YFCElement)addnlOrderDatesEle.createChild("OrderDate");
		addnlOrderDate.setAttribute("ActualDate",returnReceivedDate);
		addnlOrderDate.setAttribute("DateTypeId","WMS_RETURN_RECEIVED");
		CommonUtil.invokeAPI(env, "changeOrder", changeOrderInput.getDocument());
	}

	/**
	 * Stores the given Properties reference itself, replacing the empty default used when it is
	 * never called.
	 */
	public void setProperties(Properties properties)	throws Exception
	{
		oProperties = properties;
	  
	}
	
	/**
	 * Returns the stored Properties that the enterprise-keyed queue and service lookups read.
	 */
	public Properties getProperties() {
		return oProperties;
	}

}
