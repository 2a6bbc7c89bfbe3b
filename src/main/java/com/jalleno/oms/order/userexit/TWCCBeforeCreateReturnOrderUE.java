/*
 * Fills in a return order's input document, before the order is created, from the sales order it
 * derives from. beforeCreateOrder reads the sales order key from the first return line and fetches
 * that order through getOrderDetails. It then passes each return line to updateReturnLineEelement,
 * which copies prorated line charges, line taxes and the unit price. Back in beforeCreateOrder,
 * addresses and Extn attributes are copied, and HeaderCharges and HeaderTaxes are built from
 * common code lists. A SHP_LABEL discount can also be appended. The instance flags set during line
 * processing are read afterwards to pick ExtnESOrderID, so the line loop must run before the Extn
 * step.
 */
package com.jalleno.oms.order.userexit;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;

import java.util.Iterator;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds per-call state in instance fields: three flags, the last line's discount and pricing
 * quantity, and the XPath objects. Inside this class the flags are only ever set from false to
 * true.
 */
public class TWCCBeforeCreateReturnOrderUE {

	/* Class variables. */
	private static YFCLogCategory logger = YFCLogCategory
			.instance(TWCCBeforeCreateReturnOrderUE.class);
	
	/**
	 * Rebuilt from a new factory at the start of updateReturnLineEelement and of
	 * doesRetShipLableChangeNotExistsOnSO, so neither method relies on the other's resolver.
	 */
	private XPath xPath;
	private XPathFactory factory;
	
	/**
	 * Both hold values from the most recent sales order line matched in updateReturnLineEelement
	 * and are overwritten for each line; each is "0.00" when that line has no value or has "0.00".
	 */
	private String discount, pricingQty;
	/**
	 * Set when a matched ship-to-store sales line has a ReshipParentLineKey longer than 5
	 * characters; while true, the ExtnESOrderID override in beforeCreateOrder is skipped.
	 */
	private boolean isRetCreatedOnReshipLines =false;
	/**
	 * Set when a matched ship-to-store sales line has MinLineStatus 3700 or 3700.1; decides
	 * between ToES and ToSA in beforeCreateOrder.
	 */
	private boolean isEligibleToSendCancelToES =false;
	/**
	 * Set from the sales order's SearchCriteria2 before the line loop, because
	 * updateReturnLineEelement only evaluates the other two flags when this is true.
	 */
	private boolean isShipToStoreOrd =false;
	/**
	 * Copies addresses, extension attributes, charges and taxes from the
	 * originating sales order onto the return order input before it is created.
	 * 
	 * @param env
	 * @param inXml
	 * @return
	 * @throws YFSUserExitException
	 */
	public Document beforeCreateOrder(YFSEnvironment env, Document inXml)
			throws YFSUserExitException {
		
		YFCDocument inputXML = YFCDocument.getDocumentFor(inXml);
		
		String returnReasonCode = "";
		logger.debug("Input xml to UE ::" + inputXML.toString());
		/* get the sales order, ship to store order */
		YFCElement orderElement = inputXML.getDocumentElement();
		 // Stays empty unless the input has an EnterpriseCode longer than one character after
		 // trimming. This value becomes the OrganizationCode of every common code lookup, and one
		 // enterprise code is replaced by DEFAULT for those lookups.
		 String EnterPrice ="";
		
		if(!YFCCommon.isVoid(orderElement) && orderElement.getAttribute("EnterpriseCode") != null
				&& orderElement.getAttribute("EnterpriseCode").trim().length() > 1){
			EnterPrice = orderElement.getAttribute("EnterpriseCode");
			if(EnterPrice.equalsIgnoreCase("FENLATIA.COM")){
				EnterPrice ="DEFAULT";
			}
			logger.debug("TWCCBeforeCreateReturnOrderUE: beforeCreateOrder :EnterPrice Code :: " + EnterPrice);
		}
		YFCNodeList<YFCElement> orderLineNodeList = inputXML
				.getElementsByTagName("OrderLine");

		String salesOHK = "";		
		YFCNodeList<YFCElement> returnOLs = inputXML.getDocumentElement().getElementsByTagName("OrderLine");
		// Only the first return line's DerivedFromOrderHeaderKey is read, so every line is treated
		// as coming from that one sales order; the input must hold at least one OrderLine.
		salesOHK = returnOLs.item(0).getAttribute("DerivedFromOrderHeaderKey");
		
		YFCDocument salesOrderDetails = getSalesOrderDetails(env, salesOHK);
		

		double totalSalesOrderQty = 0.00;
		double totalReturnOrderQty = 0.00;
		// These totals prorate non-shipping header charges: with 4 units sold and 1 returned, a
		// 20.00 charge becomes 20.00 / 4 * 1 = 5.0 in addAllOtherOrderHeaderChargeElement.
		totalSalesOrderQty = getTotalOrderedQty(salesOrderDetails);
		totalReturnOrderQty = getTotalOrderedQty(inputXML);
		
		YFCElement soEl = salesOrderDetails.getDocumentElement();
		// SearchCriteria2 is returned only because the getSalesOrderDetails template asks for it.
		String strOrdType = soEl.getAttribute("SearchCriteria2");
		if(strOrdType != null
				&& !strOrdType.isEmpty()
				&& strOrdType.trim().equalsIgnoreCase("ship2store")){
			isShipToStoreOrd = true;
		}
		String strOrdNo = soEl.getAttribute("OrderNo");
		
		if (!YFCCommon.isVoid(orderLineNodeList)
				&& orderLineNodeList.getLength() > 0) {
			// Besides adding charges, taxes and the unit price, this loop sets
			// isEligibleToSendCancelToES and isRetCreatedOnReshipLines, which the ExtnESOrderID
			// block below depends on.
			for (YFCElement orderLineRO : orderLineNodeList) {				
	
				// populate the charges and taxes for the return order line based on respective sales order line
				updateReturnLineEelement(orderLineRO, salesOrderDetails);
			}
		}
		YFCElement personInfoShipToRet = salesOrderDetails.getDocumentElement().getChildElement("PersonInfoShipTo");
		YFCElement personInfoBillToRet = salesOrderDetails.getDocumentElement().getChildElement("PersonInfoBillTo");
		// Addresses are imported from the sales order only when the return input has none of its
		// own, so caller-supplied addresses win.
		if(inputXML.getDocumentElement().getChildElement("PersonInfoShipTo")== null && personInfoShipToRet != null){
			inputXML.getDocumentElement().importNode(personInfoShipToRet);
		}
		if(inputXML.getDocumentElement().getChildElement("PersonInfoBillTo")== null && personInfoBillToRet != null){
			inputXML.getDocumentElement().importNode(personInfoBillToRet);
		}
		
		YFCNodeList<YFCElement> salesOrderHeaderCharges = salesOrderDetails
				.getDocumentElement().getElementsByTagName("HeaderCharge");

		YFCElement extnEle = salesOrderDetails.getDocumentElement()
				.getChildElement("Extn");
		
		
		// A new Extn child receives every attribute of the sales order Extn, including
		// ExtnESOrderID and ExtnIsShipChrgRefunded, before the specific overrides below are
		// applied.
		YFCElement returnOrderExtn = inputXML.getDocumentElement().createChild("Extn");
		returnOrderExtn.setAttributes(extnEle.getAttributes());		
		String strESOrderID = returnOrderExtn.getAttribute("ExtnESOrderID");		
		// A copied ExtnESOrderID longer than 5 characters is replaced by "Store"; the
		// ship-to-store block may then overwrite it again.
		if(strESOrderID != null
				&& !strESOrderID.isEmpty()
				&& strESOrderID.trim().length() > 5){
			returnOrderExtn.setAttribute("ExtnESOrderID","Store");
		}
		// For ship-to-store orders with no reship line: an order number starting with BCAR gets
		// ToES when eligible and ToSA otherwise; any other order number gets ToES only when
		// eligible, else keeps the earlier value.
		if(isShipToStoreOrd && !isRetCreatedOnReshipLines){			
			if(strOrdNo != null
					&& !strOrdNo.isEmpty()
					&& strOrdNo.trim().startsWith("BCAR")){
				if(isEligibleToSendCancelToES){
					returnOrderExtn.setAttribute("ExtnESOrderID",
					"ToES");
				}else{
					returnOrderExtn.setAttribute("ExtnESOrderID","ToSA");
				}
			}else{
				if(isEligibleToSendCancelToES){
					returnOrderExtn.setAttribute("ExtnESOrderID",
					"ToES");
				}
			}
		}
		
		logger.debug(" ::EXTN_IS_SHIP_CHRG_REFUNDED :" + extnEle.getAttribute("ExtnIsShipChrgRefunded"));
		
        // Both containers are created even when nothing is added to them.
        YFCElement returnHeaderCharges= inputXML.getDocumentElement().createChild("HeaderCharges");
		
		boolean validReturnShippingCharge = false;
		YFCNodeList<YFCElement> salesHeaderTaxes = salesOrderDetails
				.getDocumentElement().getElementsByTagName("HeaderTax");

		YFCElement headerTaxes= inputXML.getDocumentElement().createChild("HeaderTaxes");
		/* copy the sales order header charges onto the return */
		for (YFCElement headerChargeSO : salesOrderHeaderCharges) {
			
			String chargeCategory = headerChargeSO.getAttribute("ChargeCategory");
			// Shipping charges are copied at full amount, and only when the sales order's shipping
			// has not been refunded and at least one return line's ReturnReason matches a
			// REFUND_SHP_CHARGE code value.
			if ("SHIPPING".equalsIgnoreCase(chargeCategory)) {
				/* skip when the shipping charge was already refunded */
				if(extnEle.getAttribute("ExtnIsShipChrgRefunded") != null && !"N".equalsIgnoreCase(extnEle
						.getAttribute("ExtnIsShipChrgRefunded"))){
					continue;
				}
				logger.debug("This is the first return order ::::");
				// The common code list is fetched again for each shipping charge. Once any line
				// matches, validReturnShippingCharge stays true for the remaining charges and for
				// the header-discount step after this loop.
				YFCNodeList<YFCElement> commonCodeEleShpChrg = commonCodeDetails(env,"REFUND_SHP_CHARGE",EnterPrice);
				for (YFCElement returnOrderLine : returnOLs) {
										
					returnReasonCode = returnOrderLine.getAttribute("ReturnReason");
					
					for(YFCElement commonCodeType : commonCodeEleShpChrg){
						
						String commonCodeReturnCode = commonCodeType.getAttribute("CodeValue");
						if(commonCodeReturnCode.equalsIgnoreCase(returnReasonCode))
						{
							validReturnShippingCharge = true;
							break;
						}
					}			
					if (validReturnShippingCharge) {
						break;
					}
				}
							
				if (validReturnShippingCharge) {
					addOrderHeaderChargeElement(env, headerChargeSO,returnHeaderCharges);
					logger.debug(":: After adding header charges :"
							+ inputXML.toString());
					// Persists the refunded marker on the sales order through changeOrder as soon
					// as a shipping charge is copied onto the return.
					updateSOExtnShipRefundFlag(env, salesOrderDetails.getDocumentElement().
							getAttribute("OrderHeaderKey"));
				}
			}
			else{
				// Non-shipping charges are added only when their ChargeName appears in
				// REFUND_PRORATED_DIS; all others are left off the return.
				addAllOtherOrderHeaderChargeElement(env, headerChargeSO,returnHeaderCharges,
									totalSalesOrderQty,totalReturnOrderQty,EnterPrice);
			}
		}

		// Header charges and header taxes whose ChargeName matches a REFUND_HDR_DISC code value
		// are copied at their full sales amounts, and only when shipping is refunded on this
		// return.
		if (validReturnShippingCharge) {

			YFCNodeList<YFCElement> commonCodeShippingRefunds = commonCodeDetails(
					env, "REFUND_HDR_DISC",EnterPrice);

			for (YFCElement headerChargeSO : salesOrderHeaderCharges) {
				for (YFCElement commonCodeType : commonCodeShippingRefunds) {
					if (commonCodeType.getAttribute("CodeValue")
							.equalsIgnoreCase(
									headerChargeSO.getAttribute("ChargeName"))) {
						addOrderHeaderChargeElement(env, headerChargeSO,returnHeaderCharges);
					}
				}
			}

			for (YFCElement salesHeaderTax : salesHeaderTaxes) {
				for (YFCElement commonCodeType : commonCodeShippingRefunds) {
					if (commonCodeType.getAttribute("CodeValue")
							.equalsIgnoreCase(
									salesHeaderTax.getAttribute("ChargeName"))) {

						YFCElement headerTax = headerTaxes
								.createChild("HeaderTax");
						headerTax.setAttribute("ChargeCategory",
								salesHeaderTax.getAttribute("ChargeCategory"));
						headerTax.setAttribute("ChargeName",
								salesHeaderTax.getAttribute("ChargeName"));
						headerTax.setAttribute("TaxName",
								salesHeaderTax.getAttribute("TaxName"));
						// The tax amount is copied unchanged, with no proration to the returned
						// quantity.
						headerTax.setAttribute("Tax",
								salesHeaderTax.getDoubleAttribute("Tax"));
					}
				}
			}

		}

		logger.debug("Before adding SHIPPING LABEL charge : \n"
				+ inputXML.toString());

		String strSalesOrdNo = salesOrderDetails.getDocumentElement()
				.getAttribute("OrderNo");

		boolean returnOnBOSSOrd = false;
		
		// Sales orders whose number starts with BCAR never receive the return label charge.
		if (strSalesOrdNo != null && strSalesOrdNo.startsWith("BCAR")) {
			returnOnBOSSOrd = true;
		}

		// Must run after all header charges have been added, because the total includes every
		// HeaderCharge already on the return input.
		double dbReturnTotal = compareROTotalWithSOHeaderCharges(inputXML,
				salesOrderDetails);

		// The label charge is added only outside the excluded enterprise code, when the sales key
		// is longer than 3 characters, when no earlier return already carries a positive SHP_LABEL
		// discount, and when the order number does not start with BCAR.
		if (EnterPrice!=null && !EnterPrice.equalsIgnoreCase("FENLATIA_CAN_ECOM") && salesOHK.trim().length() > 3
				&& doesRetShipLableChangeNotExistsOnSO(env, salesOHK, EnterPrice)
				&& !returnOnBOSSOrd) {
			addReturnLabelChargeElement(env, returnHeaderCharges,
									returnOLs, EnterPrice, dbReturnTotal);
			logger
					.debug("addReturnLabelChargeElement :: completed");
		}
		return inputXML.getDocument();
	}

	/**
	 * Estimates the return value as the return's header charges plus each line's sales LineTotal
	 * prorated to the returned quantity. For example, header charges 5.00 plus a return line of 2
	 * from a sales line with LineTotal 30.00 and quantity 3 gives 5.00 + 30.00 / 3 * 2 = 25.0.
	 * Lines with no matching sales line, or with a zero quantity on either side, add nothing.
	 */
	private double compareROTotalWithSOHeaderCharges(
			YFCDocument ReturninputXML, YFCDocument salesOrderDetails) {

		boolean isRetLabelRequired = false;
		double dbHeaddercharge = 0.0, dbReturnLineTotal = 0.0, dbReturnOrderTotal = 0.0,
				 dbRetLineQty = 0.0, dbSalesLineQty = 0.0;
		
		YFCNodeList<YFCElement> returnOrderHeaderCharges = ReturninputXML
				.getElementsByTagName("HeaderCharge");
		/* sum the header charges of the return order */
		for (YFCElement returnOrderHeaderCharge : returnOrderHeaderCharges) {
			dbHeaddercharge += returnOrderHeaderCharge
					.getDoubleAttribute("ChargeAmount");
		}
		/*
		 * Prorate each sales order line total to the quantity being returned
		 */
		YFCNodeList<YFCElement> returnOrderLines = ReturninputXML
				.getElementsByTagName("OrderLine");
		for (YFCElement returnOrderLine : returnOrderLines) {
			YFCNodeList<YFCElement> salesOrderLines = salesOrderDetails
					.getElementsByTagName("OrderLine");
			dbRetLineQty = returnOrderLine.getDoubleAttribute("OrderedQty");
			for (YFCElement SalesOrderLine : salesOrderLines) {
				if (SalesOrderLine.getAttribute("OrderLineKey")
						.equalsIgnoreCase(returnOrderLine.getAttribute("DerivedFromOrderLineKey"))) {
					dbSalesLineQty = SalesOrderLine
							.getDoubleAttribute("OrderedQty");
					/* get the unit price from the sales order for the return line order qty */
					if(dbSalesLineQty > 0 && dbRetLineQty >0){
						dbReturnLineTotal +=(SalesOrderLine
						.getChildElement("LineOverallTotals")
						.getDoubleAttribute("LineTotal")
						/dbSalesLineQty
						* dbRetLineQty);
					}
				}
			}
			
			// Resets the quantities so the next return line's check does not use the values from
			// this line.
			dbRetLineQty= dbSalesLineQty = 0.0;
			
		}
		
		dbReturnOrderTotal = dbReturnLineTotal + dbHeaddercharge;
		return dbReturnOrderTotal;

	}

	/**
	 * Sends getCommonCodeList a CommonCode element carrying the code type and organization, and
	 * returns every CommonCode element of the reply. Callers compare each element's CodeValue with
	 * a return reason or charge name.
	 */
	public YFCNodeList<YFCElement> commonCodeDetails(YFSEnvironment env,
			String commonCodeTye,String EnterPrice) throws YFSException {

		YFCDocument outputCommonCodeList = null;
		logger.debug("CommonCodeDetails :: Start :" + commonCodeTye);
		YFCDocument commonCode = YFCDocument.createDocument("CommonCode");
		commonCode.getDocumentElement().setAttribute("CodeType", commonCodeTye);
		commonCode.getDocumentElement().setAttribute("OrganizationCode", EnterPrice);
		
		try {
			outputCommonCodeList = YFCDocument.getDocumentFor(CommonUtil
					.invokeAPI(env, "getCommonCodeList", commonCode
							.getDocument()));
			logger.debug("outputCommonCodeList::::" + outputCommonCodeList.toString());
			logger.debug("outputCommonCodeList::::"
					+ outputCommonCodeList.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		logger.debug("commonCodeDetails :: end :" + outputCommonCodeList.toString());
		return outputCommonCodeList.getElementsByTagName("CommonCode");
	}

	/**
	 * Appends a HeaderCharge and copies ChargeAmount, ChargeName, ChargeCategory and Reference
	 * verbatim, so the amount is the full sales order amount. The element is created before the
	 * check, so it is appended in every case.
	 */
	public void addOrderHeaderChargeElement(YFSEnvironment env,
			YFCElement headerChargeSales, YFCElement headerCharges) {
					
		logger.debug(":: addOrderHeaderChargeElement :: "
				+ headerChargeSales.toString());
		
		YFCElement headerChargeShipping = headerCharges.createChild("HeaderCharge");

		if (!YFCDocument.isVoid(headerChargeSales)
				|| headerChargeSales != null) {
			try {
				headerChargeShipping.setAttribute("ChargeAmount", headerChargeSales.getAttribute("ChargeAmount"));
				headerChargeShipping.setAttribute("ChargeName", headerChargeSales.getAttribute("ChargeName"));
				headerChargeShipping.setAttribute("ChargeCategory", headerChargeSales.getAttribute("ChargeCategory"));
				headerChargeShipping.setAttribute("Reference", headerChargeSales.getAttribute("Reference"));
				logger.debug("After adding header charges::" + headerChargeShipping.toString());
			} catch (Exception e) {
				logger.error(e);
				YFSException yfse = new YFSException();
				yfse.setErrorCode("Error while creating the header charge element for the input return xml");
				yfse.setErrorDescription(e.getMessage());
			}
		}
		logger.debug("Input XML  :: " + headerChargeShipping.toString());		
	}

	/**
	 * Calls changeOrder on the sales order with Override Y and Action MODIFY to set
	 * ExtnIsShipChrgRefunded to Y. The input document is also passed as the output template, and
	 * the result is only logged.
	 */
	public void updateSOExtnShipRefundFlag(YFSEnvironment env, String orderHeaderKeySO) {
		
		logger.debug(":: updateSOExtnShipRefundFlag ::" + orderHeaderKeySO);
		YFCDocument inputChangeOrder = YFCDocument.createDocument("Order");
		inputChangeOrder.getDocumentElement().setAttribute("OrderHeaderKey",orderHeaderKeySO);
		inputChangeOrder.getDocumentElement().setAttribute("Override", "Y");
		inputChangeOrder.getDocumentElement().setAttribute("Action","MODIFY");
		YFCElement extn = inputChangeOrder.getDocumentElement().createChild("Extn");
		extn.setAttribute("ExtnIsShipChrgRefunded", "Y");
		logger.debug("Input to change order :::"+inputChangeOrder.toString());
		YFCDocument changeOrderDetails = YFCDocument .getDocumentFor (CommonUtil.invokeAPI(env, inputChangeOrder.getDocument(),
				"changeOrder", inputChangeOrder.getDocument()));
		logger.debug(" updateSOExtnShipRefundFlag :: change Order output"
				+changeOrderDetails.toString());
	}

	/**
	 * Finds the sales line whose OrderLineKey equals the return line's DerivedFromOrderLineKey and
	 * copies prorated charges and taxes, the discount and pricing quantity fields, and the unit
	 * price onto the return line. A return line without that key, or without a match, is left
	 * unchanged.
	 */
	private void updateReturnLineEelement(YFCElement orderLineRO,YFCDocument salesOrderDetails) {
			
		factory = XPathFactory.newInstance();
		xPath = factory.newXPath();
		
		String unitPriceForReturnLine = "", salesOrderQty = "", chargeAmount = "", taxAmount = "";
		double chargePerUnit = 0.0, taxPerUnit = 0.0,returnLineTax = 0.0;
		
		
		String deriverdOrderLineKey = orderLineRO.getAttribute("DerivedFromOrderLineKey");
		/* find the sales order line this return line derives from */
		if(deriverdOrderLineKey != null && deriverdOrderLineKey.trim().length() > 0){
			NodeList nl = null;
			try {
				// The resolver ignores the variable name and always returns the derived key, so
				// $orderLineKey in the expression resolves to it; only the first matching node is
				// used.
				xPath.setXPathVariableResolver(variableName -> deriverdOrderLineKey);
				nl = (NodeList) xPath.evaluate("/Order/OrderLines/OrderLine[@OrderLineKey=$orderLineKey]",
								salesOrderDetails.getDocument(),
								XPathConstants.NODESET);
			} catch (XPathExpressionException e) {
				logger.error(e);
				YFSException yfse = new YFSException();
				yfse.setErrorCode("The nodelist for same Item id on the sales order threw exception");
				yfse.setErrorDescription(e.getMessage());
			}
	
			if (!YFCCommon.isVoid(nl) && nl.getLength() > 0) {
				
				Element ordLine = (Element) nl.item(0);
				
				YFCElement lineChargesRO = orderLineRO.createChild("LineCharges");
				YFCElement lineTaxesRO = orderLineRO.createChild("LineTaxes");
				// The matched DOM element is copied into its own YFC document, so the tag searches
				// below stay within this single sales line.
				YFCElement yfcOrderLine = YFCDocument.getDocumentFor(XMLUtil.getDocumentForElement(ordLine)).getDocumentElement();
				salesOrderQty = yfcOrderLine.getAttribute("OrderedQty");
				// These checks stop once a flag is true, so a single qualifying line sets it for
				// the whole return.
				if(isShipToStoreOrd){					
					if(!isEligibleToSendCancelToES){
						String strMinStatus = yfcOrderLine.getAttribute("MinLineStatus");
						if(strMinStatus != null
								&& !strMinStatus.isEmpty()
								&& (strMinStatus.trim().equalsIgnoreCase("3700") 
								||strMinStatus.trim().equalsIgnoreCase("3700.1"))){
							isEligibleToSendCancelToES = true;
						}
					}					
					if(!isRetCreatedOnReshipLines){
						String strReshipLineKey = yfcOrderLine.getAttribute("ReshipParentLineKey");
						if(strReshipLineKey != null
								&& !strReshipLineKey.isEmpty()
								&& strReshipLineKey.trim().length() > 5){
							isRetCreatedOnReshipLines = true;
						}
					}
				}
				/* linecharges */			
					YFCNodeList<YFCElement> lineCharges = yfcOrderLine.getElementsByTagName("LineCharge");					
					// ChargePerUnit is the sales ChargeAmount divided by the sales OrderedQty, for
					// example 12.00 / 4 = 3.0. A per-unit value of zero is not copied.
					for(YFCElement lineCharge : lineCharges){
						chargeAmount = lineCharge.getAttribute("ChargeAmount");
						/* to get the prorated charge per unit for return */
						chargePerUnit = prorateChargeAndTax(salesOrderQty,
										chargeAmount);
						if(chargePerUnit != 0.00){
							YFCElement lineChargeEleReturn = lineChargesRO.createChild("LineCharge");
							addLineChargeElement(lineChargeEleReturn, lineCharge,String.valueOf(chargePerUnit));
						}												
					}
				/* line taxes */
				YFCNodeList<YFCElement> lineTaxes = yfcOrderLine.getElementsByTagName("LineTax");
				// Unlike charges, taxes are stored as an amount for the returned quantity: a sales
				// tax of 8.00 on 4 units with 1 returned gives 8.00 / 4 * 1 = 2.0.
				for (YFCElement lineTax : lineTaxes) {
					taxAmount = lineTax.getAttribute("Tax");
					/* To get the tax per unit for the return */
					taxPerUnit = prorateChargeAndTax(salesOrderQty,
					taxAmount);
					if(taxPerUnit != 0.00){
						returnLineTax = taxPerUnit
								* orderLineRO.getDoubleAttribute("OrderedQty");
						
						YFCElement lineTaxRO = lineTaxesRO
											.createChild("LineTax");
						lineTaxRO.setAttribute("ChargeCategory", lineTax
											.getAttribute("ChargeCategory"));
						lineTaxRO.setAttribute("ChargeName", lineTax
											.getAttribute("ChargeName"));
						lineTaxRO.setAttribute("TaxName", lineTax
										.getAttribute("TaxName"));
						lineTaxRO.setAttribute("Tax", returnLineTax);
					}
				}
				String salesOrderLineDiscount = yfcOrderLine.getChildElement("LineOverallTotals").getAttribute("Discount");
				// This local variable shadows the field of the same name; setPricingQty below
				// writes the field.
				String pricingQty = yfcOrderLine.getChildElement("LineOverallTotals").getAttribute("PricingQty");
				if (salesOrderLineDiscount != null
						&& salesOrderLineDiscount.length() > 0
						&& !salesOrderLineDiscount.equalsIgnoreCase("0.00")) {
					setDiscount(salesOrderLineDiscount);
				} else {
					setDiscount("0.00");
				}
				if (pricingQty != null 
						&& pricingQty.length() > 0
						&& !pricingQty.equalsIgnoreCase("0.00")) {
					setPricingQty(pricingQty);
				} else {
					setPricingQty("0.00");
				}
				/* lineprice info */
				unitPriceForReturnLine = yfcOrderLine.getChildElement(
				"LineOverallTotals").getAttribute("UnitPrice");
				// The return line must already have a LinePriceInfo child to receive the sales
				// line's UnitPrice.
				orderLineRO.getChildElement("LinePriceInfo").setAttribute("UnitPrice", unitPriceForReturnLine);						
			}
		}
	}
	
	
	/**
	 * this  method  is used to get the details of the sales order for the return order
	 * @param env
	 * @param salesOrderHeaderKey
	 * @return
	 */
	private YFCDocument getSalesOrderDetails(YFSEnvironment env, String salesOrderHeaderKey){
		
		YFCDocument getsalesDetailsInput = YFCDocument.createDocument("Order");
		getsalesDetailsInput.getDocumentElement().setAttribute("OrderHeaderKey", salesOrderHeaderKey);		
		
		YFCDocument getsalesDetailsInputTemplate = YFCDocument.createDocument("Order");
		getsalesDetailsInputTemplate.getDocumentElement().setAttribute("OrderHeaderKey", "");
		getsalesDetailsInputTemplate.getDocumentElement().setAttribute("OrderNo", "");
		getsalesDetailsInputTemplate.getDocumentElement().createChild("PersonInfoShipTo");
		getsalesDetailsInputTemplate.getDocumentElement().createChild("PersonInfoBillTo");
		getsalesDetailsInputTemplate.getDocumentElement().createChild("Extn");
		
		YFCElement getOrderLinesDetailsInputTemplate = getsalesDetailsInputTemplate.getDocumentElement().createChild("OrderLines");
		YFCElement getOrderLineDetailsInputTemplate = getOrderLinesDetailsInputTemplate.createChild("OrderLine");
		getOrderLineDetailsInputTemplate.setAttribute("OrderLineKey", "");
		getOrderLineDetailsInputTemplate.setAttribute("OrderedQty", "");

		getOrderLineDetailsInputTemplate.setAttribute("ReshipParentLineKey", "");
		getOrderLineDetailsInputTemplate.setAttribute("MinLineStatus", "");
		getsalesDetailsInputTemplate.getDocumentElement().setAttribute("SearchCriteria2", "");

		YFCElement getItemDetailsInputTemplate = getOrderLineDetailsInputTemplate.createChild("Item");
		getItemDetailsInputTemplate.setAttribute("ItemID", "");
		getOrderLineDetailsInputTemplate.createChild("LineOverallTotals");
		YFCElement orderlineCharges = getOrderLineDetailsInputTemplate
				.createChild("LineCharges");

		orderlineCharges.createChild("LineCharge");
		YFCElement orderlineTaxes = getOrderLineDetailsInputTemplate
				.createChild("LineTaxes");

		orderlineTaxes.createChild("LineTax");		
		
		/*
		 * get the header charge and header tax details
		 */
		YFCElement headerCharges= getsalesDetailsInputTemplate.getDocumentElement().createChild("HeaderCharges");
		headerCharges.createChild("HeaderCharge");
		YFCElement headerTaxes= getsalesDetailsInputTemplate.getDocumentElement().createChild("HeaderTaxes");
		headerTaxes.createChild("HeaderTax");
		
		logger.debug("template -->  Order details ::"
				+ getsalesDetailsInputTemplate.toString());

		YFCDocument salesOrderDetails = YFCDocument .getDocumentFor (CommonUtil.invokeAPI(env, getsalesDetailsInputTemplate.getDocument(),
				"getOrderDetails", getsalesDetailsInput.getDocument()));
		logger.debug("Output  -->  Order details ::"
				+ salesOrderDetails.toString());

		return salesOrderDetails;
	}

	/**
	 * Looks up CHRG_SHP_LABEL codes, takes the first code whose CodeValue matches a return line's
	 * ReturnReason, and reads its CodeShortDescription as the label amount. The charge is added
	 * only when that amount is strictly below the return total: a 7.95 label against 25.00 is
	 * added; against 6.00 it is not, and the next line is checked. It is written as a SHP_LABEL
	 * DISCOUNT, the form doesRetShipLableChangeNotExistsOnSO searches for.
	 */
	private void addReturnLabelChargeElement(YFSEnvironment env,
			YFCElement headerCharges,
			YFCNodeList<YFCElement> returnOLs, String EnterPrice,
			double dbReturnTotal) {
		
		YFCElement headerCharge;
		String returnReasonCode = "";
		YFCNodeList<YFCElement> commonCodeEleShpLabel = commonCodeDetails(env,
																	"CHRG_SHP_LABEL",EnterPrice);
		boolean validReturnShpLabel = false;
		String shpLabelAmount = "";
		for (YFCElement returnOrderLine : returnOLs) {
			if (validReturnShpLabel) {
				break;
			}
			returnReasonCode = returnOrderLine.getAttribute("ReturnReason");
			for(YFCElement commonCodeType : commonCodeEleShpLabel)
			{
				String commonCodeReturnCode = commonCodeType.getAttribute("CodeValue");
				if(commonCodeReturnCode.equalsIgnoreCase(returnReasonCode))
				{
					/* only the first matching code of each line is considered */
					shpLabelAmount = commonCodeType.getAttribute("CodeShortDescription");
					if(Double.parseDouble(shpLabelAmount) < dbReturnTotal){
						validReturnShpLabel = true;
					}
					break;
				}				
			}
		}

		if(validReturnShpLabel){
			
			headerCharge = headerCharges.createChild("HeaderCharge");
			headerCharge.setAttribute("ChargeAmount", shpLabelAmount);
			headerCharge.setAttribute("ChargeName", "SHP_LABEL");
			headerCharge.setAttribute("ChargeCategory", "DISCOUNT");
			
			logger.debug("TWCCCreateUpdateReturn:: createReturnOrderInputXML :: After adding shipping label charges :"
										+ headerCharges.toString());
		}
	}
	/**
	 * @return the discount
	 */
	public String getDiscount() {
		return discount;
	}


	/**
	 * @param discount
	 *            the discount to set
	 */
	public void setDiscount(String discount) {
		this.discount = discount;

	}


	/**
	 * @return the pricingQty
	 */
	public String getPricingQty() {
		return pricingQty;
	}
	/**
	 * @param pricingQty
	 *            the pricingQty to set
	 */
	public void setPricingQty(String pricingQty) {
		this.pricingQty = pricingQty;
	}
	

	/**
	 * Returns the charge divided by the quantity, for example "10.00" / "4.00" = 2.5. It returns
	 * 0.0 when either string is null or is exactly "0.00", and callers treat 0.0 as "nothing to
	 * add".
	 */
	private double prorateChargeAndTax(String salesOrderQty,
			String totalChargeAmount) {
				
		double chargePerUnitDiscount = 0.0;
		
		if(totalChargeAmount != null
				&& salesOrderQty !=null
				&& !salesOrderQty.equalsIgnoreCase("0.00")
				&& !totalChargeAmount.equalsIgnoreCase("0.00")){
			chargePerUnitDiscount = (Double.valueOf(totalChargeAmount) / Double.valueOf(salesOrderQty));
		}	
		return chargePerUnitDiscount;
	}

	/**
	 * Copies the charge's identifying attributes verbatim and sets ChargePerUnit from the prorated
	 * value the caller passes in.
	 */
	private void addLineChargeElement(YFCElement lineChargeRO,
			YFCElement lineChargeSO, String chargePerUnit) {
		
		lineChargeRO.setAttribute("ChargePerUnit",chargePerUnit);
		lineChargeRO.setAttribute("ChargeName", lineChargeSO.getAttribute("ChargeName"));
		lineChargeRO.setAttribute("ChargeCategory", lineChargeSO.getAttribute("ChargeCategory"));
		lineChargeRO.setAttribute("IsBillable", lineChargeSO.getAttribute("IsBillable"));
		lineChargeRO.setAttribute("IsDiscount", lineChargeSO.getAttribute("IsDiscount"));
		lineChargeRO.setAttribute("Reference", lineChargeSO.getAttribute("Reference"));

	}
	/*
	 * THIS METHOD IS USED TO GET THE OVERALL ORDERED QTY OF ALL ORDER LINES
	 * IN THE GIVEN DOCUMENT
	 * 
	 * RETUN : totalQty double
	 */
	private double getTotalOrderedQty(YFCDocument salesOrderDetails) {		
		// Sums OrderedQty over every OrderLine element found anywhere in the given document,
		// whether that is the sales order or the return input.
		double totalQty = 0.0;
		YFCElement orderLineSO;
		YFCNodeList<YFCElement> listOrderLine = null;
		listOrderLine =  salesOrderDetails.getElementsByTagName("OrderLine");
		for(Iterator <YFCElement> itOL = listOrderLine.iterator(); itOL.hasNext();){
			orderLineSO = (YFCElement) itOL.next();
			totalQty +=orderLineSO.getDoubleAttribute("OrderedQty");
		}
		return totalQty;
	}


	/*
	 * THIS METHOD IS USED TO ADD THE HEADER CHARGE OTHER THAN SHPG FOR THE
	 * RETURN ORDER, PRORATED TO THE RETURNED QTY
	 * 
	 * RETURN : null void method
	 */
	public void addAllOtherOrderHeaderChargeElement(YFSEnvironment env,
			YFCElement  headerChargeSales, 
			YFCElement headerCharges,double totalSalesQty,
									double totalReturnQty, String EnterPrice) {
		
		// Fetches REFUND_PRORATED_DIS on every call, which means once per non-shipping sales
		// header charge. For each code matching the charge name, it appends a charge worth
		// ChargeAmount / totalSalesQty * totalReturnQty.
		logger.debug(":: addOrderHeaderChargeElement :: "+ headerChargeSales.toString());

		double returnedChargeAmount = 0.00;		
		YFCElement headerChargeShipping;
		
		YFCNodeList<YFCElement> commonCodeShippingRefunds = commonCodeDetails(
																			env, "REFUND_PRORATED_DIS",EnterPrice);

		for (YFCElement commonCodeType : commonCodeShippingRefunds) {

			if (commonCodeType.getAttribute("CodeValue").equalsIgnoreCase(
					headerChargeSales.getAttribute("ChargeName"))){
				
				headerChargeShipping = headerCharges.createChild("HeaderCharge");

				String totalChargeAmount = headerChargeSales.getAttribute("ChargeAmount");
				double chargePerUnit = prorateChargeAndTax(String.valueOf(totalSalesQty),totalChargeAmount);
				if(chargePerUnit != 0.00){
					// When the per-unit value is zero, returnedChargeAmount stays 0.00 and the
					// element is still appended with that amount.
					returnedChargeAmount = chargePerUnit * totalReturnQty;
				}
				
				if (!YFCDocument.isVoid(headerChargeSales)
						|| headerChargeSales != null) {
					try {
						
						headerChargeShipping.setAttribute("ChargeAmount", returnedChargeAmount);
						headerChargeShipping.setAttribute("ChargeName", headerChargeSales.getAttribute("ChargeName"));
						headerChargeShipping.setAttribute("ChargeCategory", headerChargeSales.getAttribute("ChargeCategory"));
						headerChargeShipping.setAttribute("Reference", headerChargeSales.getAttribute("Reference"));
						
						logger.debug("After adding header charges::"+ headerChargeShipping.toString());
					} catch (Exception e) {
						logger.error(e);
						YFSException yfse = new YFSException();
						yfse
								.setErrorCode("Error while creating the header charge element for the input return xml");
						yfse.setErrorDescription(e.getMessage());
					}
				}
				logger.debug("Input XML  :: "
						+ headerChargeShipping.toString());
				
			}
		}
	}
	
	
	/*
	 * THIS CHECKS WHETHER THERE IS NO RETURN LABEL CHARGE ON THE RETURNS OF
	 * THE GIVEN SALES ORDER HEADER KEY
	 * 
	 * INPUT : yfsEnvironment, String
	 * 
	 * RETURN : boolean
	 */
	public boolean doesRetShipLableChangeNotExistsOnSO(
			YFSEnvironment env, String StrDerivedOrderHeaderKey,	String strEnterprisekey) {
		
		// Returns false as soon as any order of document type 0003 with a line derived from the
		// given sales order has a SHP_LABEL DISCOUNT charge with a positive amount, otherwise
		// true. For example, amounts 0.00 and 7.95 give false, and no matching charges give true.
		factory = XPathFactory.newInstance();
		xPath = factory.newXPath();
		
		//Check For Exists of Return Label Charge 
		boolean doesRetShipLableChangeNotExists = true;
		// Reverses the DEFAULT mapping done in beforeCreateOrder, so getOrderList is queried with
		// the real enterprise code.
		if(strEnterprisekey.equalsIgnoreCase("DEFAULT")){
			strEnterprisekey="FENLATIA.COM";
		}
		Document getOrderListDoc = XMLUtil
				.createDocument("Order");
		Element orderEle = getOrderListDoc.getDocumentElement();
		
		orderEle.setAttribute("DocumentType",
				"0003");
		orderEle.setAttribute("EnterpriseCode",
				strEnterprisekey);
		Element orderLineEle = XMLUtil.createChild(orderEle,"OrderLine");
		
		Element derivedFromEle = XMLUtil.createChild(orderLineEle,"DerivedFrom");
		derivedFromEle.setAttribute("OrderHeaderKey",StrDerivedOrderHeaderKey);
		// The template keeps the getOrderList reply small: only header identifiers and each header
		// charge's amount, category and name, which are all the XPath below reads.
		Document getOrderListTermp = XMLUtil
				.createDocument("OrderList");
		Element orderListTemEle = getOrderListTermp.getDocumentElement();
		orderListTemEle.setAttribute("LastOrderHeaderKey",
				"");
		orderListTemEle.setAttribute("ReadFromHistory",
				"");
		orderListTemEle.setAttribute("TotalOrderList",
				"");
		Element orderTemEle = XMLUtil.createChild(orderListTemEle,
				"Order");
		orderTemEle.setAttribute("DocumentType",
				"");
		orderTemEle.setAttribute("DraftOrderFlag",
				"");
		orderTemEle.setAttribute("EnterpriseCode",
				"");
		orderTemEle.setAttribute("OrderHeaderKey",
				"");
		orderTemEle.setAttribute("OrderNo",
				"");
		Element headerChargesTemEle = XMLUtil.createChild(orderTemEle,
				"HeaderCharges");
		Element headerChargeTemEle = XMLUtil.createChild(headerChargesTemEle,
				"HeaderCharge");
		headerChargeTemEle.setAttribute("ChargeAmount",
				"");
		headerChargeTemEle.setAttribute("ChargeCategory",
				"");
		headerChargeTemEle.setAttribute("ChargeName",
				"");
		/* Get order List : Begin */
		Document getOrderListOut = CommonUtil.invokeAPI(env, getOrderListTermp,
				"getOrderList", getOrderListDoc);
		/* Get order List : End */
		/*
		 * Any positive ship label discount on an existing return order means
		 * the label charge already exists
		 */
		NodeList headerChrNL =null ;
		try {
			headerChrNL = (NodeList) xPath
					.evaluate(
							"/OrderList/Order/HeaderCharges/HeaderCharge[@ChargeName='SHP_LABEL']"
									+ "[@ChargeCategory='DISCOUNT']",
							getOrderListOut, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			logger.error(e);
			YFSException yfse = new YFSException();
			yfse.setErrorCode("The nodelist for Header Charge threw Exception");
			yfse.setErrorDescription(e.getMessage());
		}

		if(!YFCCommon.isVoid(headerChrNL) && headerChrNL.getLength()>0){
			for(int i=0;i<headerChrNL.getLength();i++){				
				Element headerChr = (Element)headerChrNL.item(i);
				logger.verbose("SHIP LABEL Charges  : " + headerChr.getAttribute("ChargeName")+"  "+
						headerChr.getAttribute("ChargeAmount")+"  "+headerChr.getAttribute("ChargeCategory"));
				// Blank amounts are skipped before parsing; zero or negative amounts leave the
				// result true.
				if(headerChr.getAttribute("ChargeAmount") !=null && headerChr.getAttribute("ChargeAmount").trim().length()>=1){
					double chrAmtdb = Double.parseDouble(headerChr.getAttribute("ChargeAmount"));
					if(chrAmtdb>0){
						doesRetShipLableChangeNotExists=false;
					}
				}

			}
			return doesRetShipLableChangeNotExists;

		}

		return doesRetShipLableChangeNotExists;
		
		
	}
}
