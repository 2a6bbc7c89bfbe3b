/*
 * Builds and publishes an available-to-allocate supply feed for one order. generateNPostATAFeedXML
 * reads the order key from the incoming document, fetches the order twice through getOrderDetails
 * (first a small header, then a detailed template), and reads a day limit from the ATA_CANCEL_DAYS
 * common code. Orders whose minimum status is 9000 are published only while their latest 9000
 * status date is within that limit, and all other orders are published at once. postATAXMLToCR
 * rewrites each order line in place, dividing quantities by the item's summed component kit
 * quantities and collapsing its supply dates into an on-hand entry and a future entry, then hands
 * the edited document to a publishing service.
 */
package com.fenlatia.sterling.enterprise.oms.allocation.agent;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNode;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The date format, the reference time and the last fetched order details are instance fields, so
 * results depend on when the instance was created and on the last call made on it.
 */
public class FenlatiaOrderATAFeedToCR {
	
	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaOrderATAFeedToCR.class);
	
	/**
	 * Set by generateNPostATAFeedXML to the detailed getOrderDetails output; the status checks and
	 * the closing log read this document.
	 */
	Document docOutGetOrderDetails = null;
	
	/**
	 * Parses status and availability dates and formats the rebuilt supply dates. DateFormat.parse
	 * reads only the leading yyyy-MM-dd, so any time part is ignored and the parsed date falls at
	 * midnight.
	 */
	SimpleDateFormat sdatef = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Captured once when the instance is created, so every call on the same instance compares
	 * dates against that moment rather than the time of the call.
	 */
	Date sysdate = new Date();
	/**
	 * Milliseconds in a day: 24*60*60*1000 = 86,400,000, which fits in an int before it is widened
	 * to long.
	 */
	static final long CONV_IN_DAYS = 24 * 60 * 60 * 1000;
	
	public void generateNPostATAFeedXML(YFSEnvironment paramYFSEnvironment, Document paramDocument) 
									throws ParserConfigurationException, FactoryConfigurationError, 
								 		SAXException, IOException, XPathExpressionException, ParseException
	{
		log.debug("***********Inside generateNPostATAFeedXML Method:executeJobs***********");
		
		Element eleOrderInput = paramDocument.getDocumentElement();
		log.debug("Create new OrderList to send executejobs: " + eleOrderInput);
		// Trimmed so that surrounding whitespace in the incoming key does not reach the API input.
		String strCurrentOrderHeaderKey = eleOrderInput.getAttribute("OrderHeaderKey").trim();
		// The key is escaped because it is placed inside a single-quoted attribute of hand-built
		// XML.
		String inpStr = new StringBuilder().append("<").append("Order").append(" ").append("OrderHeaderKey").append("='").append(escapeXmlAttr(strCurrentOrderHeaderKey)).append("' ").append("/>").toString();
		String tmpStr = "<Order Status='' OrderHeaderKey=''  OrderNo='' MaxOrderStatus='' MinOrderStatus=''/>";
		// This first call returns only header keys and statuses; its output document becomes the
		// input of the detailed call in callGetOrderDetails.
		Document docOutGetOrderList = CommonUtil.invokeAPI(paramYFSEnvironment, YFCDocument.getDocumentFor(tmpStr).getDocument(), "getOrderDetails", YFCDocument.getDocumentFor(inpStr).getDocument());
		Element eleOrder=docOutGetOrderList.getDocumentElement();
		log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: OrderElement: " + eleOrder);
		
		
/***** Get CANCEL_COUNT_DAYS CommonCode_Config CodeShortDescription Start*****/
		Document dgetcommoncodelistOutput = callGetCommonCodeList(paramYFSEnvironment);		
		YFCDocument yfcgetCommonCodeOutput = YFCDocument.getDocumentFor(dgetcommoncodelistOutput);
		YFCElement commoncodeOutputList = yfcgetCommonCodeOutput.getDocumentElement();
		// Stays 0 when no CommonCode is returned, which means only orders cancelled on the same
		// day as sysdate can pass the day check.
		String cancelDays = "0";
		if(commoncodeOutputList!=null){		
			YFCElement commonCodeOutEle = commoncodeOutputList.getChildElement("CommonCode");
			if(commonCodeOutEle!=null){
				cancelDays = commonCodeOutEle.getAttribute("CodeShortDescription");
			}
		}
		log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: CommonCode Value for CANCEL_COUNT_DAYS: "+ cancelDays);	
		// A non-numeric CodeShortDescription makes Integer.parseInt throw NumberFormatException,
		// which stops the whole method before anything is published.
		int cancelNumDays = Math.round(Integer.parseInt(cancelDays));
/***** Get CANCEL_COUNT_DAYS CommonCode_Config CodeShortDescription End*****/
		
		//Pass Spec: CR - ATA Feed for Order cancellation
		//Based on Need, if we need cancelled order to send back to the CR then go with below if condition below.
	
		//Call getOrderDetails for the order, then check the order's MinOrderStatus
		docOutGetOrderDetails = callGetOrderDetails(paramYFSEnvironment, eleOrder);
		log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Input getOrderDetails XML: " + YFCDocument.getDocumentFor(docOutGetOrderDetails).getDocumentElement());
		YFCDocument yfcdocGetOrdDetails = YFCDocument.getDocumentFor(docOutGetOrderDetails);
		YFCElement eleOutGetOrderDetails = yfcdocGetOrdDetails.getDocumentElement();
		String strMinOrdStatus = eleOutGetOrderDetails.getAttribute("MinOrderStatus");		
		log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Order/MinOrderStatus: "+ strMinOrdStatus);
		
		// Only an order whose lowest status is 9000 is entirely at that status; such an order goes
		// through the day check, while any other order is posted without it.
		if(strMinOrdStatus.equals("9000")){// if order min status 9000 (Cancelled)
			log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Order/MinOrderStatus equals to 9000 (Cancelled)");
			
			//Pass Spec: CR - ATA Feed for Order cancellation - ready to send again when cancelled date meet configured days value 
			//**** orderStatusList - orderStatus - get statusDate and status - then check latest status date(max date)and post again within configure days from today.
			 
			/*Check cancelled days is satisfied*/
			
			YFCNodeList<YFCElement> orderStatusEleList=null;
			// The path starts with //, so it searches the whole details document, not only the
			// children of the root element.
			orderStatusEleList = YXPath.getYFCNodeList("//OrderStatuses/OrderStatus", eleOutGetOrderDetails);
			log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Processing Order Status List: "+ orderStatusEleList);
			
			Date CURR_MAX_DATE = null;
			
			for(YFCElement orderStatusEle : orderStatusEleList){
				log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Processing Order Status: "+ orderStatusEle);								
				String oStatusDate = orderStatusEle.getAttribute("StatusDate");
				log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Status Date: "+ oStatusDate);
				String oStatus = orderStatusEle.getAttribute("Status");
				log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Status: "+ oStatus);
				// Only entries that have status 9000 and a date count, so the result is the most
				// recent date on which the order reached that status.
				if(oStatusDate!=null && oStatus.equals("9000")){
					log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: StatusDate not null & Status equal to 9000 (Cancelled): "+ oStatus);
					Date statusDate = sdatef.parse(oStatusDate);
					Date maxDate = max(statusDate, CURR_MAX_DATE);
					CURR_MAX_DATE = maxDate;
					log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Latest Cancel Date: "+ CURR_MAX_DATE);										
				}
			}
			
			//Calculate Days Difference
			long diffInMins = sysdate.getTime() - CURR_MAX_DATE.getTime(); //result in millis
			// Integer division truncates partial days. For example, a cancel date 3 days and 5
			// hours before sysdate gives 291,600,000 / 86,400,000 = 3, which passes when the
			// configured limit is 3.
			long datediff = diffInMins / CONV_IN_DAYS;			
			
			log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Days Difference::datediff: "+ datediff + " - cancelNumDays: "+ cancelNumDays);
			
			if(datediff <= cancelNumDays){ //if CancelledDaysCount is satisfied
				log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Prepare Message to CR for OrderStatus equal to 9000 (Cancelled) and CancelDaysCount satisfied");
				//prepare message add nodes generate new xml to CR
	
				postATAXMLToCR(paramYFSEnvironment, eleOutGetOrderDetails, yfcdocGetOrdDetails);
			}else{
				log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Don't prepare Message to CR for OrderStatus equal to 9000 (Cancelled) and CancelDaysCount not satisfied");
			}
		}else{
			log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Prepare Message to CR for OrderStatus other than 9000 (Cancelled)");
			//prepare message add nodes generate new xml to CR
			
			postATAXMLToCR(paramYFSEnvironment, eleOutGetOrderDetails, yfcdocGetOrdDetails);
		}		
		log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Final Message To CR:" + YFCDocument.getDocumentFor(docOutGetOrderDetails).getDocumentElement());
		
	}

	/**
	 * Reads the ATA_CANCEL_DAYS codes of organization FENLATIA_CAN_ENT; the caller reads only the
	 * first CommonCode in the result.
	 */
	private Document callGetCommonCodeList(YFSEnvironment paramYFSEnvironment) throws SAXException, IOException {

		YFCDocument createCommonCodeDoc = YFCDocument.createDocument("CommonCode");
		YFCElement createCommonCodeEle = createCommonCodeDoc.getDocumentElement();
		createCommonCodeEle.setAttribute("CodeType", "ATA_CANCEL_DAYS");
		createCommonCodeEle.setAttribute("OrganizationCode", "FENLATIA_CAN_ENT");
		
		String sdgetCommonCodeListTemp;
		sdgetCommonCodeListTemp = "<CommonCodeList><CommonCode CommonCodeKey=''  CodeShortDescription='' CodeValue='' OrganizationCode='' ></CommonCode></CommonCodeList>";
		YFCDocument dgetCommonCodeListTemp = YFCDocument.parse(sdgetCommonCodeListTemp);		
		
		// The output template is registered on the environment before the call, because this
		// invokeAPI overload takes no template argument.
		paramYFSEnvironment.setApiTemplate("getCommonCodeList", dgetCommonCodeListTemp.getDocument());
		Document dgetcommoncodelistOut = CommonUtil.invokeAPI(paramYFSEnvironment, "getCommonCodeList", createCommonCodeDoc.getDocument());
		
		log.debug("Output XML for getCommonCodeList:"
				+ YFCDocument.getDocumentFor(dgetcommoncodelistOut).getDocumentElement());
		
		
		return dgetcommoncodelistOut;
	}
	
	/**
	 * Uses the whole owner document of eleOrder, which is the header output of the first
	 * getOrderDetails call, as input, so the order key it carries selects the order.
	 */
	private Document callGetOrderDetails(YFSEnvironment paramYFSEnvironment, Element eleOrder) 
			throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError			
	{			
		log.debug("***********Inside callGetOrderDetails Method***********");
		
		Document docOrderDetInputXml = eleOrder.getOwnerDocument();
		YFCDocument yfcdocOrderDetInputXml = YFCDocument.getDocumentFor(docOrderDetInputXml);
	    log.debug("CustomATAFeedToCR:executeJobs:callGetOrderDetails:: getOrderDetails Input: " + yfcdocOrderDetInputXml.getDocumentElement());
	 	
	    /**********Prepare Template for GetOrderDetails**********/

		StringBuffer strCreateTemplateInputXml = new StringBuffer();		
		// This template decides which data the rest of the class can see: header and Extn fields,
		// lines with Item and supply-date extensions, and the status history used for the
		// cancel-day check.
		strCreateTemplateInputXml.append("<Order BillToID='' BuyerOrganizationCode='' CustomerPONo='' EnterpriseCode='' FreightTerms='' IsShipComplete='' OrderDate='' MinOrderStatus='' OrderNo='' OrderType='' PriorityNumber='' ReqCancelDate='' ReqShipDate='' SellerOrganizationCode='' SourcingClassification='' >");	  	
		strCreateTemplateInputXml.append("<Extn ExtnJestaSalesType='' ExtnLabelID='' ExtnDivisionID='' ExtnCustomerStoreNo='' ExtnCustomerDCNo='' ExtnDepartmentID='' ExtnSalesRep='' ExtnStoreGLN='' ExtnDCGLN='' ExtnCancelBackorderOnShipment='' ExtnCustomerUOM='' ExtnCustomerCartonBarcode='' ExtnIsBulkInd=''>");	  	
		strCreateTemplateInputXml.append("<OrderReferenceList Reset=''><OrderReference OrderType='' OrderNo=''/></OrderReferenceList></Extn>");
		strCreateTemplateInputXml.append("<OrderLines><OrderLine PrimeLineNo='' SubLineNo='' OrderLineKey='' MinLineStatus='' Action='' OpenQty = '' OrderedQty='' ReqCancelDate='' ReqShipDate='' ShipNode='' CompleteIndicator=''><Item ItemID='' ProductClass='' UnitOfMeasure=''/><Extn><EXTNFenlatiaSupplyDatesList><EXTNFenlatiaSupplyDates ProductAvailDate='' PADQuantity=''/></EXTNFenlatiaSupplyDatesList></Extn></OrderLine></OrderLines>");
		// OrderStatuses supplies the Status and StatusDate pairs that the cancel-day check in
		// generateNPostATAFeedXML reads.
		strCreateTemplateInputXml.append("<OrderStatuses><OrderStatus Status='' StatusDate=''/></OrderStatuses></Order>");
		
	    log.debug("CustomATAFeedToCR:executeJobs:callGetOrderDetails:: getOrderDetails Template:" + strCreateTemplateInputXml);

	    Document docOrderDetailTemplateXml = XmlUtils.createFromString(strCreateTemplateInputXml.toString());	
	    Document docOutGetOrderDetail = CommonUtil.invokeAPI(paramYFSEnvironment, docOrderDetailTemplateXml, "getOrderDetails",
	    		docOrderDetInputXml);
	    log.debug("CustomATAFeedToCR:executeJobs:callGetOrderDetails:: getOrderDetails Output:" + YFCDocument.getDocumentFor(docOutGetOrderDetail).getDocumentElement());
	    return docOutGetOrderDetail;
	}

	/**
	 * Edits eleOutGetOrderDetails in place. It is the root of newdocOutGetOrderDetails, so the
	 * document passed to the service carries the rewritten lines.
	 */
	private void postATAXMLToCR(YFSEnvironment env, YFCElement eleOutGetOrderDetails, YFCDocument newdocOutGetOrderDetails) 
			  throws XPathExpressionException, SAXException, IOException, ParserConfigurationException, FactoryConfigurationError, ParseException
	{
		log.debug("***********Inside postATAXMLToCR Method***********");
		
		YFCNodeList<YFCElement> orderLineEleList=null;	
		orderLineEleList = YXPath.getYFCNodeList("//Order/OrderLines/OrderLine", eleOutGetOrderDetails);
		for (YFCElement orderLineEle : orderLineEleList) {
			log.debug("Processing OrderLine/Item: "+ orderLineEle);
			// getElementsByTagName searches all descendants, so every Item under the line adds its
			// component quantities to the same total.
			YFCNodeList<YFCElement> itemEleList = orderLineEle.getElementsByTagName("Item");
			
			long totKitQty = 0;
			
			for (YFCElement itemEle : itemEleList) {
				
				String itemID = itemEle.getAttribute("ItemID");
				String productClass = itemEle.getAttribute("ProductClass");
				String unitOfMeasure = itemEle.getAttribute("UnitOfMeasure");
				// Item details are always looked up under FENLATIA_CAN, whatever the order's
				// enterprise is.
				String invOrgCode = "FENLATIA_CAN";
				
				Document docOutGetItemDetails = callGetItemDetails(env, itemID, productClass, 
						unitOfMeasure, invOrgCode);
				log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR getItemDetails Output: " + YFCDocument.getDocumentFor(docOutGetItemDetails).getDocumentElement());
			
				YFCNodeList<YFCElement> componentEleList=null;
				componentEleList = YXPath.getYFCNodeList("//Components/Component", YFCDocument.getDocumentFor(docOutGetItemDetails).getDocumentElement());
				
				for (YFCElement componentEle : componentEleList) {
					String kitQty = componentEle.getAttribute("KitQuantity");					
					// Each KitQuantity is rounded before it is added. For example, components of 2
					// and 4 give a total of 6.
					totKitQty += Math.round(Float.parseFloat(kitQty));
				}					
			}
			
			// An item with no components, or with components that sum to zero, is treated as a kit
			// of 1, which also keeps the divisions below from dividing by zero.
			if(totKitQty == 0)
			{
				totKitQty = 1;
			}			
			log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR Total Kit Quantity - out of loop visibility: "+ totKitQty);
			
			
			String lineStatus = orderLineEle.getAttribute("MinLineStatus");
			// A cancelled line keeps its quantities unscaled and loses all supply-date entries;
			// the continue skips the rebuild of its supply list.
			if(lineStatus !=null && lineStatus.equals("9000")){
				log.debug("Line is Canceled. Not sending any PAD data");
				
				YFCNodeList<YFCElement> datesEleList = orderLineEle.getElementsByTagName("EXTNFenlatiaSupplyDates");
				for (YFCElement datesEle : datesEleList) {
					YFCElement parentEle = datesEle.getParentElement();
					parentEle.removeChild(datesEle);
				}
				continue;
			}
			
			YFCNodeList<YFCElement> extnFenlatiaSupplyDatesEleList=null;	
			extnFenlatiaSupplyDatesEleList = orderLineEle.getElementsByTagName("EXTNFenlatiaSupplyDates");
			long totOnhandQty = 0;
			long totFutureQty = 0;
			
			Date ONHAND_AVL_DATE = null;
			Date FUTURE_AVL_DATE = null;
			
		
			String olq = orderLineEle.getAttribute("OrderedQty");
			if(olq!= null && olq.length()>0)
			{
				// Quantities are converted from components to kits and rounded. For example,
				// OrderedQty 12 with a kit total of 6 becomes 2, and 13 becomes round(2.17) = 2.
				orderLineEle.setAttribute("OrderedQty" , Math.round (Float.parseFloat(olq)/totKitQty));
			}
			
			olq = orderLineEle.getAttribute("OpenQty");
			if(olq!= null && olq.length()>0)
			{
				orderLineEle.setAttribute("OpenQty" , Math.round (Float.parseFloat(olq)/totKitQty));
			}
			// Each entry with a date is sorted into the on-hand bucket or the future bucket, and
			// each bucket keeps its quantity sum and its latest date. Entries without a date are
			// ignored.
			for (YFCElement extnFenlatiaSupplyDatesEle : extnFenlatiaSupplyDatesEleList) {				
				log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Processing EXTNFenlatiaSupplyDates Element: "+ extnFenlatiaSupplyDatesEle);
				
				String prodAvailDate = extnFenlatiaSupplyDatesEle.getAttribute("ProductAvailDate");
				String padQty = extnFenlatiaSupplyDatesEle.getAttribute("PADQuantity");
				
				
				//Split supply into on-hand (up to today) and future quantities, keeping the latest date of each.
				if(prodAvailDate!=null){
					log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: ProductAvailableDate is not null:"+ prodAvailDate);
					
					Date prodavldate = sdatef.parse(prodAvailDate);
					log.debug("ProductAvailableDate: "+ prodavldate + ", SystemDate: "+ sysdate + ", ProductAvailableDate is after SystemDate: " + prodavldate.after(sysdate));
					
					// Because a parsed date falls at midnight, a date equal to today is not after
					// sysdate and counts as on-hand supply; only later days count as future
					// supply.
					if(prodavldate.after(sysdate)) { //PAD_DATE > CURR_DATE
						log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: ProductAvailableDate is after SystemDate");
						totFutureQty += Math.round(Float.parseFloat(padQty));
						Date maxFutureDate = max(prodavldate,FUTURE_AVL_DATE);
						FUTURE_AVL_DATE = maxFutureDate;
						
					}else{						
						totOnhandQty += Math.round(Float.parseFloat(padQty));
						Date maxOnhandDate = max(prodavldate,ONHAND_AVL_DATE);
						ONHAND_AVL_DATE = maxOnhandDate;
					}
				
				}
			}
			
			log.debug("CustomATAFeedToCR Highest OnHand Date: "+ ONHAND_AVL_DATE + "Future Date: " + FUTURE_AVL_DATE);
			
			//Update Order Line --> Extn --> EXTNFenlatiaSupplyDatesList
			YFCElement ExtnEle = orderLineEle.getChildElement("Extn");
			// The old list is dropped and rebuilt from the two totals, so the output has at most
			// two supply entries per line, and none when no entry had a date.
			YFCNode extnSupplyDatesList = ExtnEle.getChildElement("EXTNFenlatiaSupplyDatesList");
			ExtnEle.removeChild(extnSupplyDatesList);
			log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Removed ExtnDatesList in OrderLine:" + orderLineEle);
			
			YFCElement newextnSupplyDatesList = ExtnEle.createChild("EXTNFenlatiaSupplyDatesList");
			log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Create EXTNFenlatiaSupplyDatesList in OrderLine:" + orderLineEle);
			
			YFCElement newExtnSupplyDatesEle;
			// Long division truncates here, unlike the rounding used for OrderedQty. For example,
			// an on-hand total of 13 with a kit total of 6 gives 2.
			totOnhandQty = totOnhandQty/totKitQty;
			if(ONHAND_AVL_DATE != null){
				log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: OnHand Available Date is not null");
				String fONHAND_AVL_DATE = sdatef.format(ONHAND_AVL_DATE);
				newExtnSupplyDatesEle = newextnSupplyDatesList.createChild("EXTNFenlatiaSupplyDates");
				// Only the on-hand entry is marked with OnhandSupply="Y"; the future entry below
				// has no such marker.
				newExtnSupplyDatesEle.setAttribute("OnhandSupply", "Y");
				newExtnSupplyDatesEle.setAttribute("PADQuantity", totOnhandQty);
				newExtnSupplyDatesEle.setAttribute("ProductAvailDate", fONHAND_AVL_DATE);
				log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Append OnHand-EXTNFenlatiaSupplyDates in EXTNFenlatiaSupplyDatesList:" + orderLineEle);
			}
			
			if(FUTURE_AVL_DATE != null){
				log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Future Available Date is not null");
				// The future total is divided by the kit total only when a future date exists,
				// because it is written out only in that case.
				totFutureQty = totFutureQty/totKitQty;
				String fFUTURE_AVL_DATE = sdatef.format(FUTURE_AVL_DATE);
				newExtnSupplyDatesEle = newextnSupplyDatesList.createChild("EXTNFenlatiaSupplyDates");
				newExtnSupplyDatesEle.setAttribute("PADQuantity", totFutureQty);
				newExtnSupplyDatesEle.setAttribute("ProductAvailDate", fFUTURE_AVL_DATE);
				log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Append Future Supply in EXTNFenlatiaSupplyDatesList/EXTNFenlatiaSupplyDates:" + orderLineEle);
			}
			log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Added newly generated EXTNFenlatiaSupplyDatesList Element as a Child of Extn Tag: "+ orderLineEle);
			
		}
		
		log.debug("Final ATA Message: " + newdocOutGetOrderDetails);
		
		// The whole edited order document is sent synchronously to the configured publishing
		// service.
		CommonUtil.invokeService(env, "FenlatiaEntCANPublishATAFeedToCRSync", newdocOutGetOrderDetails.getDocument());
	}	

	/**
	 * Returns the item with its Components, from which the caller sums KitQuantity to get the kit
	 * size.
	 */
	private Document callGetItemDetails(YFSEnvironment env, String itemID, String productClass, 
			String unitOfMeasure, String invOrgCode) 
			throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError			
	{	
		log.debug("***********Inside callGetItemDetails Method***********");
		
		StringBuffer strGetItemDetailsInputXml = new StringBuffer();
		// Every value is escaped because each one sits inside a single-quoted attribute of
		// hand-built XML.
		strGetItemDetailsInputXml.append("<Item ItemID='")
			.append(escapeXmlAttr(itemID))
			.append("' ProductClass='")
			.append(escapeXmlAttr(productClass))
			.append("'  UnitOfMeasure='")
			.append(escapeXmlAttr(unitOfMeasure))
			.append("' ");
		strGetItemDetailsInputXml.append("OrganizationCode='")
			.append(escapeXmlAttr(invOrgCode))
			.append("' >");
		strGetItemDetailsInputXml.append("</Item>");

		Document docItemDetailsInputXml = XmlUtils.createFromString(strGetItemDetailsInputXml.toString());
		log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: getItemDetails Input: " + YFCDocument.getDocumentFor(docItemDetailsInputXml).getDocumentElement());

		StringBuffer strCreateItemDetailsTemplateXml = new StringBuffer();
		// The template limits the output to item identity and component kit quantities, the only
		// data postATAXMLToCR reads from it.
		strCreateItemDetailsTemplateXml.append("<Item ItemGroupCode=''");
			strCreateItemDetailsTemplateXml.append(" UnitOfMeasure='' ItemID='' OrganizationCode='' >");
			strCreateItemDetailsTemplateXml.append("<Components><Component KitQuantity='' ComponentItemID='' />");
			strCreateItemDetailsTemplateXml.append("</Components>");
			strCreateItemDetailsTemplateXml.append("</Item>");		


		log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: getItemDetails Template:" + strCreateItemDetailsTemplateXml);

		Document docItemDetailsTemplateXml = XmlUtils.createFromString(strCreateItemDetailsTemplateXml.toString());
		Document docOutGetItemDetail = CommonUtil.invokeAPI(env, docItemDetailsTemplateXml, "getItemDetails", docItemDetailsInputXml);
		log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: getItemDetails Output: " + YFCDocument.getDocumentFor(docOutGetItemDetail).getDocumentElement());

		return docOutGetItemDetail;
	}
	
	//Escapes a value for use inside a single-quoted XML attribute
	private static String escapeXmlAttr(String value) {
		// A null value is returned unchanged.
		if (value == null) return null;
		// The & is replaced first, so the & of the entities added afterwards is not escaped a
		// second time. For example, A&B' becomes A&amp;B&apos;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
	
	//Utility method
	public static Date max(Date d1, Date d2) {
	    
        // A null argument counts as absent, so a caller can pass its running maximum, which starts
        // as null, together with each new date.
        if (d1 == null && d2 == null) return null;
        if (d1 == null) return d2;
        if (d2 == null) return d1;
        // When the two dates are equal, d2 is returned, since after is false for equal dates.
        return (d1.after(d2)) ? d1 : d2;
	   }

}
