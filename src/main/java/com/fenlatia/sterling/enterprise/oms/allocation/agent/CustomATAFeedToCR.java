/*
 * Batch agent that pages through sales orders (DocumentType 0001) for one buyer organization and,
 * for each order, reshapes the getOrderDetails output into an availability feed and posts it to a
 * synchronous service. getJobs asks getOrderList for orders whose OrderHeaderKey is greater than
 * the key of the last message and returns one small Order document per order; the framework passes
 * each to executeJob, which runs generateNPostATAFeedXML. That method reads a day threshold from
 * common codes, fetches the order details, and posts an order whose MinOrderStatus is 9000 only if
 * its latest cancellation is recent enough. postATAXMLToCR rewrites every order line in place,
 * dividing quantities by the summed component kit quantity and collapsing supply dates into at
 * most one on-hand and one future entry, and then invokes the publish service once. The fields
 * sdatef and sysdate are shared by all these calls, and sysdate is fixed when the agent object is
 * created.
 */
package com.fenlatia.sterling.enterprise.oms.allocation.agent;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNode;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Agent that builds the ATA feed for CR from the order details and publishes it.
 * 1. Condenses the supply dates of each line into one on-hand and one future entry
 * 2. Divides line and supply quantities by the total kit quantity of the item
 * 3. Skips fully cancelled orders whose cancellation is older than the configured number of days
 */
public class CustomATAFeedToCR extends YCPBaseAgent implements FenlatiaXMLLiterals{
	
	private static YFCLogCategory log = YFCLogCategory.instance(CustomATAFeedToCR.class);
	
	/**
	 * Holds the getOrderDetails output of the order being processed; each generateNPostATAFeedXML
	 * call overwrites it and logs it again at the end.
	 */
	Document docOutGetOrderDetails=null;
	/**
	 * Parses StatusDate and ProductAvailDate and formats the output dates. parse reads only the
	 * leading date part of a value, so any time part is dropped and the result is local midnight
	 * of that day.
	 */
	SimpleDateFormat sdatef= new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Captured once when the agent instance is built; the cancellation age and the on-hand versus
	 * future split are both measured against this instant, not the time each job runs.
	 */
	Date sysdate= new Date();
	/**
	 * Milliseconds per day (86,400,000), which still fits in int arithmetic before it is widened
	 * to long.
	 */
	static final long CONV_IN_DAYS = 1000 * 60 * 60 * 24;	

	/**
	 * Receives one Order document built by getJobs (OrderHeaderKey, OrderNo and status attributes)
	 * and lets any exception propagate to the agent framework.
	 */
	public void executeJob(YFSEnvironment paramYFSEnvironment, Document paramDocument)
			throws Exception {
		log.debug(new StringBuilder(
				"Input XML to executeJob(): ").append(
				XMLUtil.getXMLString(paramDocument)).toString());
		generateNPostATAFeedXML(paramYFSEnvironment,paramDocument);
		
		log.endTimer("executeJob");
	}

	 /**
     * Returns one Order document per order found by getOrderList after the last processed order.
     * 
     */
	public List getJobs(YFSEnvironment env, Document criteria,
			Document lastMessageCreated) throws Exception {

		// Builds the next page of jobs; the framework calls this again with the last returned
		// document so that paging resumes after it.
		log.beginTimer("getJobs");
		Element eleCriteria = null;
    	eleCriteria = criteria.getDocumentElement();
    	log.debug(new StringBuilder("Input criteria XML: ").append(eleCriteria).toString());
	
		// Stays empty when there is no previous message, which is the case on the first call of a
		// run.
		String strLastOrderHeaderKey = "";
		/*
		 * Parsing the last message created
		 */
		if (lastMessageCreated != null) {
			log.debug(new StringBuilder("Input lastMessageCreated XML: ").append(
					YFCDocument.getDocumentFor(lastMessageCreated).getDocumentElement()).toString());
				Element elelastMessageCreated = lastMessageCreated
					.getDocumentElement();
				// The last message is one of the Order documents built below, so it carries the
				// OrderHeaderKey that the next getOrderList query uses with the GT qualifier.
				strLastOrderHeaderKey = elelastMessageCreated
					.getAttribute("OrderHeaderKey"); 	
		}

		String strEnterpriseCode = eleCriteria.getAttribute("EnterpriseCode");
		String strExtnBulkInd = eleCriteria.getAttribute("ExtnBulkInd");
		// When the criteria omit ExtnBulkInd, only orders whose extension flag is Y are selected.
		if (strExtnBulkInd == null || strExtnBulkInd.length() == 0) {
			strExtnBulkInd = "Y";
		}
		String strBuyerOrgCode = eleCriteria.getAttribute("BuyerOrganizationCode");
		log.debug(new StringBuilder("BuyerOrganizationCode: ").append(strBuyerOrgCode).toString());
		// A missing buyer organization stops the whole run with a RuntimeException, whereas a
		// missing enterprise code falls back to DEFAULT.
		if(XmlUtils.isVoid(strBuyerOrgCode))
		{
			log.debug("Empty BuyerOrganizationCode");
			throw new RuntimeException("Buyer Organization Not Configured");					
		}
		if (XmlUtils.isVoid(strEnterpriseCode)) {
			log.debug("Empty EnterpriseCode. Set EnterpriseCode as 'DEFAULT'");
			strEnterpriseCode = "DEFAULT";
		}
		// declaring the output list to be returned which has one
		// Order document per order
		ArrayList<Document> orderListJobs = new ArrayList<Document>();
		
		StringBuffer strOrderListInputXml = new StringBuffer();
		// Input for getOrderList, built by string concatenation: sales orders of the enterprise
		// and buyer after the last key, capped at NumRecordsToBuffer records, filtered on
		// ExtnBulkInd.
		strOrderListInputXml
				.append("<Order OrderHeaderKeyQryType='GT' DocumentType='0001' EnterpriseCode='")
				.append(strEnterpriseCode)
				.append("' BuyerOrganizationCode='")
				.append(strBuyerOrgCode) 
				.append("' ")
				.append("OrderHeaderKey='")
				.append(strLastOrderHeaderKey)
				.append("' MaximumRecords='")
				.append(new StringBuilder(String.valueOf(
						eleCriteria.getAttribute("NumRecordsToBuffer")))
						.append("'>").toString())
				.append("<Extn ExtnBulkInd='").append(strExtnBulkInd)
				.append("' /> </Order>");
		// Output template that limits each returned Order to the five attributes copied into the
		// job documents below.
		String tmpStr = "<OrderList> <Order Status='' OrderHeaderKey=''  OrderNo='' MaxOrderStatus='' MinOrderStatus=''/>\t</OrderList>";

		log.debug(new StringBuilder("Input getOrderList XML: ").append(strOrderListInputXml).toString());
		Document docOutGetOrderList = CommonUtil.invokeAPI(env, YFCDocument.getDocumentFor(tmpStr).getDocument(),
				 "getOrderList",YFCDocument.getDocumentFor(strOrderListInputXml.toString())
				.getDocument());
		
		log.debug(new StringBuilder("output getOrderList XML: ").append(YFCDocument.getDocumentFor(docOutGetOrderList).getDocumentElement()).toString());
		// Gathers every Order element in the output; with the template above these are the
		// children of OrderList.
		NodeList orderListOutput = docOutGetOrderList
				.getElementsByTagName("Order");
		// One new document per order; its OrderHeaderKey is what callGetOrderDetails later sends
		// unchanged as getOrderDetails input.
		for (int count = 0; count < orderListOutput.getLength(); count++) {
			Element eleOrder = (Element) orderListOutput.item(count);
			log.debug(new StringBuilder("get OrderElement from getOrderList output: ").append(eleOrder).toString());
			Document adoc;
			adoc = XmlUtils.createDocument("Order");
			Element eleOrderInput = adoc.getDocumentElement();
			log.debug(new StringBuilder("Create new OrderList to send executejobs: ").append(eleOrderInput).toString());
			String strCurrentOrderHeaderKey = eleOrder
					.getAttribute("OrderHeaderKey");
			String strCurrentOrderNo = eleOrder.getAttribute("OrderNo");
			String strCurrentOrdStatus = eleOrder.getAttribute("Status");
			String strCurrentMaxOrdStatus = eleOrder.getAttribute("MaxOrderStatus");
			String strCurrentMinOrdStatus = eleOrder.getAttribute("MinOrderStatus");

			eleOrderInput.setAttribute("OrderHeaderKey",
					strCurrentOrderHeaderKey);
			eleOrderInput.setAttribute("OrderNo", strCurrentOrderNo);
			eleOrderInput.setAttribute("Status", strCurrentOrdStatus);
			eleOrderInput.setAttribute("MaxOrderStatus", strCurrentMaxOrdStatus);
			eleOrderInput.setAttribute("MinOrderStatus", strCurrentMinOrdStatus);
			
			log.debug(new StringBuilder("Order Document XML before send to executejobs: ").append(YFCDocument.getDocumentFor(adoc).getDocumentElement()).toString());
			orderListJobs.add(adoc);
		}

		// Empty when getOrderList returns no orders after the last key.
		return orderListJobs;
	}
	
  /**
   * Reads the order details and publishes the ATA feed to CR.
   *
   * @param paramYFSEnvironment
   * @param paramDocument
   * @throws ParserConfigurationException
   * @throws FactoryConfigurationError
   * @throws SAXException
   * @throws IOException
   * @throws XPathExpressionException
   * @throws ParseException 
   */
	public void generateNPostATAFeedXML(YFSEnvironment paramYFSEnvironment,
			Document paramDocument) throws ParserConfigurationException, FactoryConfigurationError, SAXException, IOException, XPathExpressionException, ParseException {
		log.debug("***********Inside generateNPostATAFeedXML Method:executeJobs***********");
		// Root of the job document built by getJobs; it is reused as the getOrderDetails input.
		Element eleOrder = paramDocument.getDocumentElement();
		log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: OrderElement: ").append(eleOrder).toString());
		
		//GetCommonCode List
		Document dgetcommoncodelistOutput = callGetCommonCodeList(paramYFSEnvironment);
		YFCDocument yfcgetCommonCodeOutput = YFCDocument.getDocumentFor(dgetcommoncodelistOutput);
		YFCElement commoncodeOutputList=yfcgetCommonCodeOutput.getDocumentElement();
		// Defaults to 0 when no common code comes back, so with no configuration a cancelled order
		// is posted only if its cancellation day is less than one full day before sysdate.
		String cancelDays="0";
		if(commoncodeOutputList!=null)
		{
			// Only the first CommonCode returned is used if several match.
			YFCElement commonCodeOutEle=commoncodeOutputList.getChildElement("CommonCode");
			if(commonCodeOutEle!=null)
			{
				cancelDays= commonCodeOutEle.getAttribute("CodeShortDescription");	
			}
		}
		log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: CommonCode Value for CANCEL_COUNT_DAYS: ").append(cancelDays).toString());
		// Integer.parseInt throws NumberFormatException when CodeShortDescription is empty or not
		// a whole number, which ends this job.
		int cancelNumDays=Math.round(Integer.parseInt(cancelDays));
		
		//Invoke getOrderDetails API
		docOutGetOrderDetails = callGetOrderDetails(paramYFSEnvironment,eleOrder);
		log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Input getOrderDetails XML: ").append(YFCDocument.getDocumentFor(docOutGetOrderDetails).getDocumentElement()).toString());
		YFCDocument yfcdocGetOrdDetails=YFCDocument.getDocumentFor(docOutGetOrderDetails);
		YFCElement eleOutGetOrderDetails=yfcdocGetOrdDetails.getDocumentElement();
		
		
		String strMinOrdStatus=eleOutGetOrderDetails.getAttribute("MinOrderStatus");
		log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Order/MinOrderStatus: ").append(strMinOrdStatus).toString());
		// Only an order whose lowest status is exactly 9000 goes through the age check; every
		// other order is posted unconditionally in the else branch.
		if(strMinOrdStatus.equals("9000"))
		{
			log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Order/MinOrderStatus equals to 9000 (Cancelled)");
			YFCNodeList<YFCElement> orderStatusEleList = null; 
			// The leading // searches the whole details document, so every OrderStatus entry is
			// collected.
			orderStatusEleList=YXPath.getYFCNodeList("//OrderStatuses/OrderStatus",eleOutGetOrderDetails);
			log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Processing Order Status List: ").append(orderStatusEleList).toString());
			
			// Tracks the newest StatusDate among entries with status 9000; max treats a null side
			// as absent, so the first match simply becomes the value.
			Date CURR_MAX_DATE = null;
			for(YFCElement orderStatusEle:orderStatusEleList)
			{
				log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Processing Order Status: ").append(orderStatusEle).toString());
				String oStatusDate = orderStatusEle.getAttribute("StatusDate");
				log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Status Date: ").append(oStatusDate).toString());
				String oStatus = orderStatusEle.getAttribute("Status");
				log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Status: ").append(oStatus).toString());
				
				// Entries with any other status are ignored, so only cancellation dates count
				// toward the age.
				if(oStatusDate!=null && oStatus.equals("9000"))
				{
					log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: StatusDate not null & Status equal to 9000 (Cancelled): ").append(oStatus).toString());
					Date  statusDate= sdatef.parse(oStatusDate);
					final Date maxDate = max(statusDate, CURR_MAX_DATE);
					CURR_MAX_DATE=maxDate;
					log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Latest Cancel Date: ").append(CURR_MAX_DATE).toString());
								
				}
			}
			
			// The difference is in milliseconds; integer division then truncates to whole days.
			// For example, a cancellation 2.9 days before sysdate gives 250,560,000 / 86,400,000 =
			// 2.
			long diffInMins = sysdate.getTime() - CURR_MAX_DATE.getTime();
			long datediff = diffInMins / CONV_IN_DAYS; //converting milliseconds to days
			
			log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Days Difference::datediff: ").append(datediff).append(" - cancelNumDays: ").append(cancelNumDays).toString());
			// The bound is inclusive: with a threshold of 2, an age of 2 days is posted and an age
			// of 3 days is skipped.
			if(datediff<=cancelNumDays)
			{
				log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Prepare Message to CR for OrderStatus equal to 9000 (Cancelled) and CancelDaysCount satisfied");
				postATAXMLToCR(paramYFSEnvironment,eleOutGetOrderDetails,yfcdocGetOrdDetails);
			}
			else
			{
				log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Don't prepare Message to CR for OrderStatus equal to 9000 (Cancelled) and CancelDaysCount not satisfied");
			}
	}
		else
		{
			log.debug("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Prepare Message to CR for OrderStatus other than 9000 (Cancelled)");
			postATAXMLToCR(paramYFSEnvironment,eleOutGetOrderDetails,yfcdocGetOrdDetails);
		}
		log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:generateNPostATAFeedXML:: Final Message To CR:").append(YFCDocument.getDocumentFor(docOutGetOrderDetails).getDocumentElement()).toString());
	}

	/**
	 * Reads the ATA_CANCEL_DAYS common code for a fixed organization; the value is expected in
	 * CodeShortDescription.
	 */
	private Document callGetCommonCodeList(YFSEnvironment paramYFSEnvironment) throws SAXException, IOException {
		YFCDocument createCommonCodeDoc = YFCDocument.createDocument("CommonCode");
		YFCElement createCommonCodeEle=createCommonCodeDoc.getDocumentElement();
		createCommonCodeEle.setAttribute("CodeType", "ATA_CANCEL_DAYS");
		createCommonCodeEle.setAttribute("OrganizationCode", "FENLATIA_CAN_ENT");
		String sdgetCommonCodeListTemp="<CommonCodeList><CommonCode CommonCodeKey=''  CodeShortDescription='' CodeValue='' OrganizationCode='' ></CommonCode></CommonCodeList>"; 
		YFCDocument dgetCommonCodeListTemp=YFCDocument.parse(sdgetCommonCodeListTemp);
		// The output template is registered on the environment for getCommonCodeList before the
		// call, because the invokeAPI overload used next takes no template.
		paramYFSEnvironment.setApiTemplate("getCommonCodeList", dgetCommonCodeListTemp.getDocument());
		Document dgetcommoncodelistOut = CommonUtil.invokeAPI(paramYFSEnvironment, "getCommonCodeList",createCommonCodeDoc.getDocument());
		
		log.debug(new StringBuilder("Output XML for getCommonCodeList:").append(YFCDocument.getDocumentFor(dgetcommoncodelistOut).getDocumentElement()).toString());
		return dgetcommoncodelistOut;
	}


	/**
	 * Calls getOrderDetails with the job document itself as input, so the attributes copied in
	 * getJobs are what identify the order.
	 */
	private Document callGetOrderDetails(YFSEnvironment paramYFSEnvironment,
			Element eleOrder) throws SAXException, IOException,
			ParserConfigurationException, FactoryConfigurationError {
		log.debug("***********Inside callGetOrderDetails Method***********");
		Document docOrderDetInputXml = eleOrder.getOwnerDocument();
		YFCDocument yfcdocOrderDetInputXml=YFCDocument.getDocumentFor(docOrderDetInputXml);
		log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:callGetOrderDetails:: getOrderDetails Input: ").append(yfcdocOrderDetInputXml.getDocumentElement()).toString());
		
        StringBuffer strCreateTemplateInputXml = new StringBuffer();
        // Header attributes and the header Extn returned in the feed; MinOrderStatus is read by
        // the cancellation check.
        strCreateTemplateInputXml.append("<Order BillToID='' BuyerOrganizationCode='' CustomerPONo='' EnterpriseCode='' FreightTerms='' IsShipComplete='' OrderDate='' MinOrderStatus='' OrderNo='' OrderType='' PriorityNumber='' ReqCancelDate='' ReqShipDate='' SellerOrganizationCode='' SourcingClassification='' >");
        strCreateTemplateInputXml.append("<Extn ExtnJestaSalesType='' ExtnLabelID='' ExtnDivisionID='' ExtnCustomerStoreNo='' ExtnCustomerDCNo='' ExtnDepartmentID='' ExtnSalesRep='' ExtnStoreGLN='' ExtnDCGLN='' ExtnCancelBackorderOnShipment='' ExtnCustomerUOM='' ExtnCustomerCartonBarcode='' ExtnIsBulkInd=''>");
       
        strCreateTemplateInputXml.append("<OrderReferenceList Reset=''><OrderReference OrderType='' OrderNo=''/></OrderReferenceList></Extn>");
        
        // Line fields read by postATAXMLToCR: MinLineStatus, OrderedQty, OpenQty, the Item key
        // used for getItemDetails, and the supply date list under the line Extn.
        strCreateTemplateInputXml.append("<OrderLines><OrderLine PrimeLineNo='' SubLineNo='' OrderLineKey='' MinLineStatus='' Action='' OpenQty = '' OrderedQty='' ReqCancelDate='' ReqShipDate='' ShipNode='' CompleteIndicator=''><Item ItemID='' ProductClass='' UnitOfMeasure=''/><Extn><EXTNFenlatiaSupplyDatesList><EXTNFenlatiaSupplyDates ProductAvailDate='' PADQuantity=''/></EXTNFenlatiaSupplyDatesList></Extn></OrderLine></OrderLines>");
        
        // StatusDate of each OrderStatus gives the cancellation date used for the age check.
        strCreateTemplateInputXml.append("<OrderStatuses><OrderStatus Status='' StatusDate=''/></OrderStatuses></Order>");
        log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:callGetOrderDetails:: getOrderDetails Template:").append(strCreateTemplateInputXml).toString());

        Document docOrderDetailTemplateXml = XmlUtils.createFromString(strCreateTemplateInputXml.toString());
		Document docOutGetOrderDetail = CommonUtil.invokeAPI(paramYFSEnvironment, docOrderDetailTemplateXml, "getOrderDetails",docOrderDetInputXml);
		log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:callGetOrderDetails:: getOrderDetails Output:").append(YFCDocument.getDocumentFor(docOutGetOrderDetail).getDocumentElement()).toString());
		return docOutGetOrderDetail;
	}

	/**
	 * Mutates eleOutGetOrderDetails line by line and then publishes newdocOutGetOrderDetails, so
	 * both arguments must belong to the same details document for the changes to reach the
	 * published message.
	 */
	private void postATAXMLToCR(YFSEnvironment env,
			YFCElement eleOutGetOrderDetails,YFCDocument newdocOutGetOrderDetails) throws XPathExpressionException, SAXException, IOException, ParserConfigurationException, FactoryConfigurationError, ParseException {
		log.debug("***********Inside postATAXMLToCR Method***********");
		YFCNodeList<YFCElement> orderLineEleList = null; 
		// Matches the line elements under the root Order of the details output.
		orderLineEleList=YXPath.getYFCNodeList("//Order/OrderLines/OrderLine",eleOutGetOrderDetails);
		for(YFCElement orderLineEle:orderLineEleList)
		{
			log.debug(new StringBuilder("Processing OrderLine/Item: ").append(orderLineEle).toString());
			// totKitQty sums the component kit quantities over every Item found under the line.
			YFCNodeList<YFCElement> itemEleList= orderLineEle.getElementsByTagName("Item");
			
			long totKitQty=0;
			
			for(YFCElement itemEle:itemEleList)
			{
				String itemID=itemEle.getAttribute("ItemID");
				String productClass=itemEle.getAttribute("ProductClass");
				String unitOfMeasure=itemEle.getAttribute("UnitOfMeasure");
				// Item details are always looked up in this fixed organization, not in the order's
				// seller or enterprise.
				String invOrgCode="FENLATIA_CAN";
				
				//Invoke getItemDetails API: Kit/Component Visibility
				Document docOutGetItemDetails = callGetItemDetails(env,itemID,productClass,unitOfMeasure,invOrgCode);
				log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:postATAXMLToCR getItemDetails Output: ").append(YFCDocument.getDocumentFor(docOutGetItemDetails).getDocumentElement()).toString());
				YFCNodeList<YFCElement> componentEleList=null;
				// An item without components returns no Component elements, leaving totKitQty at
				// 0.
				componentEleList=YXPath.getYFCNodeList("//Components/Component",YFCDocument.getDocumentFor(docOutGetItemDetails).getDocumentElement());
				for(YFCElement componentEle:componentEleList)
				{
					String kitQty=componentEle.getAttribute("KitQuantity");
					// Each KitQuantity is rounded before it is added: components with 2.0 and 4.0
					// give 6, while 0.4 rounds to 0 and adds nothing.
					totKitQty=totKitQty+Math.round(Float.parseFloat(kitQty));					
				}
			}
			
			// Using 1 avoids a division by zero and leaves the quantities of items without
			// components unchanged.
			if(totKitQty==0)
			{
				totKitQty=1;
			}
			
			log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:postATAXMLToCR Total Kit Quantity - out of loop visibility: ").append(totKitQty).toString());
			
			String lineStatus=orderLineEle.getAttribute("MinLineStatus");
			
			// A line whose lowest status is 9000 loses all its supply date entries and skips
			// normalization, so its quantities stay undivided and its list element stays empty.
			if(lineStatus!=null && lineStatus.equals("9000"))
			{
				log.debug("Line is Canceled. Not sending any PAD data");
				YFCNodeList<YFCElement> datesEleList = orderLineEle.getElementsByTagName("EXTNFenlatiaSupplyDates");
				for(YFCElement datesEle :datesEleList){
					datesEle.getParentElement().removeChild(datesEle);
				}
				continue;
			}
			
			YFCNodeList<YFCElement> extnFenlatiaSupplyDatesEleList = null;
			extnFenlatiaSupplyDatesEleList = orderLineEle.getElementsByTagName("EXTNFenlatiaSupplyDates");
			long totOnhandQty=0;			
			long totFutureQty=0;
			Date ONHAND_AVL_DATE=null;
			Date FUTURE_AVL_DATE=null;
			
			//Normalizing OrderedQty based on the Total Kit Quantity
			String olq = orderLineEle.getAttribute("OrderedQty");
			if(olq!=null && olq.length()>0){
				orderLineEle.setAttribute("OrderedQty",Math.round(Float.parseFloat(olq)/totKitQty));
			}
			
			olq = orderLineEle.getAttribute("OpenQty");
			if(olq!=null && olq.length()>0){
				orderLineEle.setAttribute("OpenQty",Math.round(Float.parseFloat(olq)/totKitQty));
			}		
			
			// Each supply entry is classed by its date against sysdate; an entry dated today
			// parses to midnight, which is not after sysdate, so it counts as on-hand.
			for(YFCElement extnFenlatiaSupplyDatesEle:extnFenlatiaSupplyDatesEleList){
				log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Processing EXTNFenlatiaSupplyDates Element: ").append(extnFenlatiaSupplyDatesEle).toString());
				String prodAvailDate=extnFenlatiaSupplyDatesEle.getAttribute("ProductAvailDate");
				String padQty=extnFenlatiaSupplyDatesEle.getAttribute("PADQuantity");
				// Entries without ProductAvailDate add neither quantity nor date.
				if(prodAvailDate!=null){
					log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: ProductAvailableDate is not null:").append(prodAvailDate).toString());
					Date  prodavldate= sdatef.parse(prodAvailDate);

					log.debug(new StringBuilder("ProductAvailableDate: ").append(prodavldate).append(", SystemDate: ").append(sysdate).append(", ProductAvailableDate is after SystemDate: ").append(prodavldate.after(sysdate)).toString());
					if(prodavldate.after(sysdate))//Pad qty available date is after current date, so future supply
					{
		        		log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: ProductAvailableDate is after SystemDate");
		        		// Each PADQuantity is rounded before summing, so 2.5 becomes 3 and 2.4
		        		// becomes 2.
		        		totFutureQty= totFutureQty+ Math.round(Float.parseFloat(padQty));  
		        				
						//future supply
		        		final Date maxFutureDate=max(prodavldate, FUTURE_AVL_DATE);
		        		FUTURE_AVL_DATE=maxFutureDate;
					}
					else //OnHand supply
					{	
						totOnhandQty=totOnhandQty+Math.round(Float.parseFloat(padQty));
						// The on-hand entry takes the latest date that is not after sysdate.
						final Date maxOnhandDate=max(prodavldate, ONHAND_AVL_DATE);
						ONHAND_AVL_DATE=maxOnhandDate;
							
					}
					
				}
			}
	
			log.debug(new StringBuilder("CustomATAFeedToCR Highest OnHand Date: ").append(ONHAND_AVL_DATE).append("Future Date: ").append(FUTURE_AVL_DATE).toString());
		
			// The line is expected to carry an Extn with a supply date list; the old list is
			// replaced by a new one holding at most one on-hand entry followed by one future
			// entry.
			YFCElement ExtnEle=orderLineEle.getChildElement("Extn");	
			YFCNode extnSupplyDatesList=ExtnEle.getChildElement("EXTNFenlatiaSupplyDatesList");
			ExtnEle.removeChild(extnSupplyDatesList);
			log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Removed ExtnDatesList in OrderLine:").append(orderLineEle).toString());
					
			YFCElement newextnSupplyDatesList=ExtnEle.createChild("EXTNFenlatiaSupplyDatesList");
			log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Create EXTNFenlatiaSupplyDatesList in OrderLine:").append(orderLineEle).toString());
				
			// Long division truncates, unlike the rounding used for OrderedQty: an on-hand total
			// of 11 with a kit total of 6 gives 1.
			totOnhandQty=totOnhandQty/totKitQty;
			// The on-hand entry is written only when at least one dated entry was not after
			// sysdate, and it alone carries OnhandSupply Y.
			if(ONHAND_AVL_DATE!= null){
				log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: OnHand Available Date is not null");
				String fONHAND_AVL_DATE = sdatef.format(ONHAND_AVL_DATE);
				YFCElement newExtnSupplyDatesEle1=newextnSupplyDatesList.createChild("EXTNFenlatiaSupplyDates");
				newExtnSupplyDatesEle1.setAttribute("OnhandSupply", "Y");
				newExtnSupplyDatesEle1.setAttribute("PADQuantity", totOnhandQty);
				newExtnSupplyDatesEle1.setAttribute("ProductAvailDate", fONHAND_AVL_DATE);
			
				log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Append OnHand-EXTNFenlatiaSupplyDates in EXTNFenlatiaSupplyDatesList:").append(orderLineEle).toString());
			}
			
			if(FUTURE_AVL_DATE != null)
			{
				log.debug("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Future Available Date is not null");
				// The future total is divided only when a future entry is written; it truncates
				// the same way as the on-hand total.
				totFutureQty=totFutureQty/totKitQty;
				String fFUTURE_AVL_DATE = sdatef.format(FUTURE_AVL_DATE);						
				YFCElement newExtnSupplyDatesEle2=newextnSupplyDatesList.createChild("EXTNFenlatiaSupplyDates");
				newExtnSupplyDatesEle2.setAttribute("PADQuantity", totFutureQty);
				newExtnSupplyDatesEle2.setAttribute("ProductAvailDate", fFUTURE_AVL_DATE);
				log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Append Future Supply in EXTNFenlatiaSupplyDatesList/EXTNFenlatiaSupplyDates:").append(orderLineEle).toString());
				
			}
			log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: Added newly generated EXTNFenlatiaSupplyDatesList Element as a Child of Extn Tag: ").append(orderLineEle).toString());

			
		}
		log.debug(new StringBuilder("Final ATA Message: ").append(newdocOutGetOrderDetails).toString());
		//Invoke PublishATAFeedToCR Service
		CommonUtil.invokeService(env, "FenlatiaEntCANPublishATAFeedToCRSync", newdocOutGetOrderDetails.getDocument());
		
	}

	/**
	 * Looks up one item and returns its components with KitQuantity; the input is built by string
	 * concatenation from the line's Item attributes.
	 */
	private Document callGetItemDetails(YFSEnvironment env, String itemID,
			String productClass, String unitOfMeasure, String invOrgCode) throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError {
		log.debug("***********Inside callGetItemDetails Method***********");
		StringBuffer strGetItemDetailsInputXml = new StringBuffer();
		strGetItemDetailsInputXml.append(new StringBuilder("<Item ItemID='").append(itemID).append("' ProductClass='").append(productClass).append("'  UnitOfMeasure='").append(unitOfMeasure).append("' ").toString());
		strGetItemDetailsInputXml.append(new StringBuilder("OrganizationCode='").append(invOrgCode).append("' >").toString());
		strGetItemDetailsInputXml.append("</Item>");
		Document docItemDetailsInputXml = XmlUtils.createFromString(strGetItemDetailsInputXml.toString());
		log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: getItemDetails Input: ").append(YFCDocument.getDocumentFor(docItemDetailsInputXml).getDocumentElement()).toString());
		
		StringBuffer strCreateItemDetailsTemplateXml = new StringBuffer();
		strCreateItemDetailsTemplateXml.append("<Item ItemGroupCode='' UnitOfMeasure='' ItemID='' OrganizationCode='' >");
		// Only the components' KitQuantity and ComponentItemID are requested, which is all
		// postATAXMLToCR reads.
		strCreateItemDetailsTemplateXml.append("<Components><Component KitQuantity='' ComponentItemID='' /></Components>");
		strCreateItemDetailsTemplateXml.append("</Item>");
		log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: getItemDetails Template:").append(strCreateItemDetailsTemplateXml).toString());
		Document docItemDetailsTemplateXml = XmlUtils.createFromString(strCreateItemDetailsTemplateXml.toString());
		Document docOutGetItemDetail= CommonUtil.invokeAPI(env, docItemDetailsTemplateXml, "getItemDetails", docItemDetailsInputXml);
		log.debug(new StringBuilder("CustomATAFeedToCR:executeJobs:postATAXMLToCR:: getItemDetails Output: ").append(YFCDocument.getDocumentFor(docOutGetItemDetail).getDocumentElement()).toString());
		
		return docOutGetItemDetail;
	}
	
	/**
	 * Returns the later of two dates while treating null as absent, so max(d, null) is d and two
	 * nulls give null; on equal dates d2 is returned, since after is false.
	 */
	public static Date max(Date d1, Date d2) {
	    if (d1 == null && d2 == null) return null;
	    if (d1 == null) return d2;
	    if (d2 == null) return d1;
	    return (d1.after(d2)) ? d1 : d2;
	}
	
}
