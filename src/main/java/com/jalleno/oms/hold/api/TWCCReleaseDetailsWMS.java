/*
 * Builds the release document sent for a shipment advice. It reads ReleaseNo, SalesOrderNo and
 * EnterpriseCode from the input's ShipmentAdvice, then fetches the release through
 * getOrderReleaseDetails and the order's price and charge data through getOrderDetails. It edits
 * the release output using line and order flags: it drops zero-quantity lines and adjusts the
 * order Extn IDs, ReqDeliveryDate and the first payment method. addPackListPriceInfoElems then
 * stamps header and per-line pack-list prices copied from the input ShipmentAdvice. Every edit is
 * made on that one release document, and that document is what getOrderReleaseDetails returns.
 */
package com.jalleno.oms.hold.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNode;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.DecimalFormat;

import org.w3c.dom.Document;

public class TWCCReleaseDetailsWMS extends TWCCBaseCustomAPI {
	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCReleaseDetailsWMS.class);

	/**
	 * Expects the input root to carry a ShipmentAdvice child; the returned Document is the
	 * getOrderReleaseDetails output after all edits below, not the input.
	 */
	public Document getOrderReleaseDetails(final YFSEnvironment env, final Document inXml) {
		LOGGER.debug("Started getOrderReleaseDetails");

		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXml);
		LOGGER.debug(("Started getOrderReleaseDetails::" + inputDoc.getDocumentElement()));
		YFCElement shipAdvice = inputDoc.getDocumentElement().getChildElement("ShipmentAdvice");

		String releaseNo = shipAdvice.getAttribute("ReleaseNo");
		String orderNo = shipAdvice.getAttribute("SalesOrderNo");

		// Input for getOrderDetails, keyed by order number rather than header key; it is sent only
		// after the release call below.
		YFCDocument getOrderDetails = YFCDocument.createDocument("Order");
		getOrderDetails.getDocumentElement().setAttribute("DocumentType", "0001");
		getOrderDetails.getDocumentElement().setAttribute("EnterpriseCode", shipAdvice.getAttribute("EnterpriseCode"));
		getOrderDetails.getDocumentElement().setAttribute("OrderNo", orderNo);

		// The release is looked up by order number plus ReleaseNo, within the same enterprise and
		// document type used for the order lookup.
		YFCDocument getReleaseOrderDetail = YFCDocument.createDocument("OrderReleaseDetail");
		getReleaseOrderDetail.getDocumentElement().setAttribute("DocumentType", "0001");
		getReleaseOrderDetail.getDocumentElement().setAttribute("EnterpriseCode", shipAdvice.getAttribute("EnterpriseCode"));
		getReleaseOrderDetail.getDocumentElement().setAttribute("OrderNo", orderNo);
		getReleaseOrderDetail.getDocumentElement().setAttribute("ReleaseNo", releaseNo);

		LOGGER.debug("getReleaseOrderDetail() = "+getReleaseOrderDetail.toString());
		YFCDocument orderReleaseDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,
				"getOrderReleaseDetails", getReleaseOrderDetail.getDocument()));

		// The output template trims getOrderDetails to OrderHeaderKey, PriceInfo and the charge
		// transaction authorization fields; PriceInfo later supplies the currency and
		// ChargeTransactionDetail the payment authorization values.
		YFCDocument getOrderDetailsTemplate = YFCDocument.createDocument("Order");
		getOrderDetailsTemplate.getDocumentElement().setAttribute("OrderHeaderKey", "");
		getOrderDetailsTemplate.getDocumentElement().createChild("PriceInfo");
		YFCElement chargeTransactionDetails = getOrderDetailsTemplate.getDocumentElement().createChild("ChargeTransactionDetails");
		YFCElement chargeTransactionDetail = chargeTransactionDetails.createChild("ChargeTransactionDetail");
		chargeTransactionDetail.setAttribute("AuthorizationExpirationDate", "");
		chargeTransactionDetail.setAttribute("OpenAuthorizedAmount", "");
		env.setApiTemplate("getOrderDetails", getOrderDetailsTemplate.getDocument());
		YFCDocument orderDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getOrderDetails", getOrderDetails.getDocument()));
		// Clearing the template keeps it from shaping later getOrderDetails calls made on the same
		// environment.
		env.clearApiTemplate("getOrderDetails");

		YFCElement relOrdE = orderReleaseDetails.getDocumentElement().getChildElement("Order");
		// OrderType stays empty when absent, so the BOPIS branch below is skipped.
		String strOrderType = "";
		if (relOrdE.hasAttribute("OrderType")) {
			strOrderType = relOrdE.getAttribute("OrderType");
		}
		YFCNodeList<YFCElement> orderReleaseLinesNL = (YFCNodeList<YFCElement>) orderReleaseDetails
				.getElementsByTagName("OrderLine");
		// Flags gathered across all release lines: isBossShipToHome becomes true if any line's
		// ShipTogetherNo is ES2Home in any case, and isReshiprelease if any line carries a
		// ReshipParentLineKey longer than five characters after trimming. strReshipParentLineKey
		// starts as a single space, which trims to length zero and so cannot set the flag on its
		// own.
		boolean isBossShipToHome = false;
		String BOSSshipToHome ="";
		boolean isReshiprelease = false;
		String strReshipParentLineKey = " ";
		boolean areBOPISAttributesSet = false;
		for (int i = 0; i < orderReleaseLinesNL.getLength(); i++) {
			YFCNode node = orderReleaseLinesNL.item(i);
			YFCElement orderLineElement = (YFCElement) orderReleaseLinesNL.item(i);
			// StatusQuantity is compared as text below: only the exact string "0.00" removes a
			// line, so a value written as "0" or "0.0" keeps it.
			String orderedQty = orderLineElement.getAttribute("StatusQuantity");
			BOSSshipToHome = orderLineElement.getAttribute("ShipTogetherNo"); 
			if (orderLineElement.hasAttribute("ReshipParentLineKey")) {
				strReshipParentLineKey = orderLineElement.getAttribute("ReshipParentLineKey");
			}
			// lines with no quantity in this release are dropped from the output
			if (orderedQty.equalsIgnoreCase("0.00")) {
				YFCNode removeNote = orderReleaseLinesNL.item(i);
				node.getParentNode().removeChild(removeNote);
				// Decrementing i makes the next pass read index i again, so the line that moves
				// into the removed line's place in a shrinking list is still visited.
				i--;
			}
			if (BOSSshipToHome!=null && !BOSSshipToHome.isEmpty() && BOSSshipToHome.equalsIgnoreCase("ES2Home")) {
				isBossShipToHome = true;
			}
			if (strReshipParentLineKey!=null && !strReshipParentLineKey.isEmpty() && strReshipParentLineKey.trim().length() > 5) {
				isReshiprelease = true;
			}
			// With OrderType BOPIS, only the first line processed copies its Extn ExtnESOrderID
			// and ExtnESStoreId onto the order Extn; the flag stops later lines from overwriting
			// them. The ship-to-home clearing further down runs afterwards and can blank both
			// values again.
			if(!areBOPISAttributesSet) {
				if(null!=strOrderType && strOrderType.equalsIgnoreCase("BOPIS")) {
					String sExtnESOrderID="", ExtnESStoreId="";
					YFCElement orderLineExtnElement = orderLineElement.getChildElement("Extn");
					sExtnESOrderID = orderLineExtnElement.getAttribute("ExtnESOrderID"); 
					ExtnESStoreId = orderLineExtnElement.getAttribute("ExtnESStoreId");
					YFCElement orderElement = orderReleaseDetails.getDocumentElement().getChildElement("Order");
					YFCElement orderExtnElement = orderElement.getChildElement("Extn");
					orderExtnElement.setAttribute("ExtnESOrderID", sExtnESOrderID);
					orderExtnElement.setAttribute("ExtnESStoreId", ExtnESStoreId);
					areBOPISAttributesSet = true;
				}
			}

		}
		
		YFCElement order = orderDetails.getDocumentElement();
		YFCElement priceInfo = order.getChildElement("PriceInfo");
		// currency comes from the trimmed getOrderDetails output and is only passed on to the
		// pack-list header.
		String currency = priceInfo.getAttribute("Currency");
		YFCElement chargeTransDetails = order.getChildElement("ChargeTransactionDetails");
		String authorizationExpirationDate = ""; 
		String openAuthorizedAmount = "";
		// Both authorization values stay empty strings when the order has no charge transaction
		// detail, and only the first ChargeTransactionDetail is read.
		if(!YFCCommon.isVoid(chargeTransDetails)&&(null!=chargeTransDetails)) {
			YFCElement chargeTransDetail = chargeTransDetails.getChildElement("ChargeTransactionDetail");
			if(null!=chargeTransDetail && null != chargeTransDetail.getAttribute("AuthorizationExpirationDate")) {
				authorizationExpirationDate = chargeTransDetail.getAttribute("AuthorizationExpirationDate");	
			}
			if(null!=chargeTransDetail && null != chargeTransDetail.getAttribute("OpenAuthorizedAmount")) {
				openAuthorizedAmount = chargeTransDetail.getAttribute("OpenAuthorizedAmount");
			}
		}
		
		

		YFCElement orderRelease =null;
		if(!YFCCommon.isVoid(orderReleaseDetails)&&(null!=orderReleaseDetails)) {
			orderRelease = orderReleaseDetails.getDocumentElement();
		}

		YFCElement _order =null;
		if(!YFCCommon.isVoid(orderRelease)&&(null!=orderRelease)) {
			_order = orderRelease.getChildElement("Order");
		}
		String strOrderPurpose =" ";
		YFCElement _paymentMethods =null;
		if(!YFCCommon.isVoid(_order)&&(null!=_order)) {
			_paymentMethods = _order.getChildElement("PaymentMethods");
			// Because this runs after the BOPIS copy, a release with any ES2Home line leaves
			// ExtnESOrderID and ExtnESStoreId empty on the order Extn.
			if(isBossShipToHome) {
				LOGGER.debug("BOSS ship to Home");
				YFCElement _extn = null;
				_extn = _order.getChildElement("Extn");
				_extn.setAttribute("ExtnESOrderID", "");
				_extn.setAttribute("ExtnESStoreId", "");
			}
			if (_order.hasAttribute("OrderPurpose")) {
				strOrderPurpose = _order.getAttribute("OrderPurpose");
			}
			// ReqDeliveryDate is dropped for a reship release or when OrderPurpose, trimmed, is
			// EXCHANGE; strOrderPurpose defaults to a single space, so the EXCHANGE test fails
			// when the attribute is absent.
			if ((isReshiprelease || (!strOrderPurpose.isEmpty() &&  strOrderPurpose.trim().equalsIgnoreCase("EXCHANGE"))) && _order.hasAttribute("ReqDeliveryDate")) {
				_order.removeAttribute("ReqDeliveryDate");
			}
		}
		YFCElement _paymentMethod =null;
		if(!YFCCommon.isVoid(_paymentMethods)&&(null!=_paymentMethods)) {
			_paymentMethod = _paymentMethods.getChildElement("PaymentMethod");
		}
		YFCElement paymentDetail=null;
		// Only the first PaymentMethod of the release order receives a PaymentDetails child,
		// carrying the authorization expiration date and open authorized amount read from
		// getOrderDetails, either possibly empty.
		if(!YFCCommon.isVoid(_paymentMethod)&&(null!=_paymentMethod)) {
			paymentDetail = _paymentMethod.createChild("PaymentDetails");

			paymentDetail.setAttribute("AuthorizationExpirationDate", authorizationExpirationDate);
			paymentDetail.setAttribute("OpenAuthorizedAmount", openAuthorizedAmount);
			_paymentMethod.appendChild(paymentDetail);
		} 
		// Runs last, so its line matching sees only the release lines that survived the
		// zero-quantity removal.
		addPackListPriceInfoElems(orderReleaseDetails, inputDoc, currency);	
		return orderReleaseDetails.getDocument();
	}

	/**
	 * Writes a PackListPriceInfo header on the release root with the order currency and the
	 * input's TotalAmount and TotalTax, empty when the input lacks them. Then, for each input
	 * SALine, it finds release OrderLines whose PrimeLineNo and SubLineNo equal the SALine's as
	 * exact strings and adds a LinePackListPriceInfo to each match. A release line with no
	 * matching SALine gets no line element; two SALines with the same numbers give a line two
	 * elements.
	 */
	private void addPackListPriceInfoElems(YFCDocument orderReleaseDetails, YFCDocument inputDoc, String currency) {
		LOGGER.debug("TWCCReleaseDetailsWMS :: addPackListPriceInfoElems :: begin :: inputDoc"+inputDoc.getDocumentElement());
		LOGGER.debug("TWCCReleaseDetailsWMS :: addPackListPriceInfoElems :: begin :: orderReleaseDetails"+orderReleaseDetails.getDocumentElement());
		String totalAmount ="";
		String totalTax ="";
		if(inputDoc!=null) {
			YFCElement inputDocElem = inputDoc.getDocumentElement();
			YFCElement shipmentAdviceElem = inputDocElem.getChildElement("ShipmentAdvice");
			if(shipmentAdviceElem !=null) {
				YFCElement packListPriceInfoElem = shipmentAdviceElem.getChildElement("PackListPriceInfo");
				if(packListPriceInfoElem!=null) {
					totalAmount = packListPriceInfoElem.getAttribute("TotalAmount");
					totalTax = packListPriceInfoElem.getAttribute("TotalTax");
				}
			}
			if(orderReleaseDetails!=null) {
				YFCElement orderReleaseDetailsElem = orderReleaseDetails.getDocumentElement();
				YFCElement orPackListPriceInfo = orderReleaseDetailsElem.createChild("PackListPriceInfo");
				LOGGER.debug("TWCCReleaseDetailsWMS :: addPackListPriceInfoElems :: Stamping packListPriceInfo");
				orPackListPriceInfo.setAttribute("Currency",currency);
				orPackListPriceInfo.setAttribute("TotalAmount",totalAmount);
				orPackListPriceInfo.setAttribute("TotalTax",totalTax);
			}
			if(shipmentAdviceElem !=null) {
				YFCElement SALinesElem = shipmentAdviceElem.getChildElement("SALines");
				if(SALinesElem!=null) {
					YFCNodeList<YFCElement> SALinesNL = (YFCNodeList<YFCElement>) SALinesElem.getElementsByTagName("SALine");
					String primeLineNo ="";
					String subLineNo ="";
					String lineTotal ="";
					String retailPrice ="";
					String tax ="";
					String unitPrice ="";
					// The price variables live outside this loop, so an SALine without its own
					// PackListPriceInfo reuses the values of the SALine before it, or empty
					// strings for the first.
					for (YFCElement eachSALine : SALinesNL) {
						primeLineNo = eachSALine.getAttribute("PrimeLineNo");
						subLineNo = eachSALine.getAttribute("SubLineNo");
						YFCElement inSALinePackList = eachSALine.getChildElement("PackListPriceInfo");
						if(inSALinePackList !=null) {
							lineTotal = inSALinePackList.getAttribute("LineTotal");
							retailPrice = inSALinePackList.getAttribute("RetailPrice");
							tax = inSALinePackList.getAttribute("Tax");
							unitPrice = inSALinePackList.getAttribute("UnitPrice");
						}
						if(orderReleaseDetails!=null) {
							YFCElement orderReleaseDetailsElem = orderReleaseDetails.getDocumentElement();
							if(orderReleaseDetailsElem!=null) {
								YFCElement orOrderLinesElem = orderReleaseDetailsElem.getChildElement("OrderLines");
								if(orOrderLinesElem!=null) {
									YFCNodeList<YFCElement> orOrderLinesNL = (YFCNodeList<YFCElement>) orOrderLinesElem.getElementsByTagName("OrderLine");
									for (YFCElement eachOrderLine : orOrderLinesNL) {
										String OLprimeLineNo = eachOrderLine.getAttribute("PrimeLineNo");
										String OLsubLineNo = eachOrderLine.getAttribute("SubLineNo");
										if(OLprimeLineNo.equals(primeLineNo) && OLsubLineNo.equals(subLineNo)) {
											LOGGER.debug("TWCCReleaseDetailsWMS :: addPackListPriceInfoElems :: Stamping LinePackListInfo");
											YFCElement olLinePackListInfo = eachOrderLine.createChild("LinePackListPriceInfo");
											olLinePackListInfo.setAttribute("LineTotal",lineTotal);
											olLinePackListInfo.setAttribute("RetailPrice",retailPrice);
											olLinePackListInfo.setAttribute("Tax",tax);
											olLinePackListInfo.setAttribute("UnitPrice",unitPrice);
											
											// net price and tax per unit, rounded to two decimals
											DecimalFormat decim = new DecimalFormat("##.##");
											// Quantity, line total and tax each default to 0.0
											// when void or empty; a non-numeric value makes
											// parseDouble throw NumberFormatException.
											String statusQuantity = eachOrderLine.getAttribute("StatusQuantity");
											double statusQtydbl = 0.0;
											double lineTotaldbl = 0.0;
											double taxdbl = 0.0;
											if(!YFCCommon.isVoid(statusQuantity) && !"".equalsIgnoreCase(statusQuantity)) {
												statusQtydbl = Double.parseDouble(statusQuantity);
											}
											if(!YFCCommon.isVoid(lineTotal) && !"".equalsIgnoreCase(lineTotal)) {
												lineTotaldbl = Double.parseDouble(lineTotal);
											}
											if(!YFCCommon.isVoid(tax) && !"".equalsIgnoreCase(tax)) {
												taxdbl = Double.parseDouble(tax);
											}
											LOGGER.debug("TWCCReleaseDetailsWMS :: CR70 :: ");
											// Example: LineTotal 21.50, Tax 1.50 and
											// StatusQuantity 3 give (21.50 - 1.50) / 3 = 6.666...,
											// formatted by ##.## and written as "6.67"; tax per
											// unit 1.50 / 3 = 0.5 is written as "0.5". A whole
											// result such as 10 is written as "10.0" because the
											// formatted string is parsed back to Double before
											// toString. A zero or negative quantity writes "0" for
											// both, avoiding division by zero.
											if(statusQtydbl>0) {
												double netPricePerUnitdbl = (lineTotaldbl-taxdbl)/statusQtydbl;
												Double netPricePerUnit = Double.parseDouble(decim.format(netPricePerUnitdbl));
												olLinePackListInfo.setAttribute("NetPricePerUnit",netPricePerUnit.toString());
												double netTaxPerUnitdbl = taxdbl/statusQtydbl;
												Double netTaxPerUnit = Double.parseDouble(decim.format(netTaxPerUnitdbl));
												olLinePackListInfo.setAttribute("NetTaxPerUnit",netTaxPerUnit.toString());
											}else {
												olLinePackListInfo.setAttribute("NetPricePerUnit","0");
												olLinePackListInfo.setAttribute("NetTaxPerUnit","0");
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
		LOGGER.debug("TWCCReleaseDetailsWMS :: addPackListPriceInfoElems :: end :: orderReleaseDetails"+orderReleaseDetails.getDocumentElement());
	}

}
