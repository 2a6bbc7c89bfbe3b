package com.fenlatia.sterling.enterprise.oms.release.ue;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FenlatiaEntReleaseUtil {
	
	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaEntReleaseUtil.class);
	public static float calculatePecentage(float fNum, float fDen)
	{
		float fRes = (fNum/ fDen);
		fRes = (100*fRes);
		return fRes;
	}
	
	 public static String decCCGeo(String strEntCode){

			String strCCGeo = null;
			if(strEntCode.equalsIgnoreCase("FENLATIA_CAN_ENT")){
				strCCGeo = "CEC_RELEASE";
			}
			else if(strEntCode.equalsIgnoreCase("FENLATIA_JPN_ENT")){
				strCCGeo = "CEJ_RELEASE";
			}
			else if(strEntCode.equalsIgnoreCase("FENLATIA_HKG_ENT")){
				strCCGeo = "CEH_RELEASE";
			}
			
			else if(strEntCode.equalsIgnoreCase("FENLATIA_CHN_ENT")){
				strCCGeo = "CEN_RELEASE";
			}

			return strCCGeo;
		}
	 /**
		 * This Method gets the short description of the input code value and code type given,
		 * Returns null if no matching common code is found
		 * @param env
		 * @param strCodeValue
		 * @param strOrgCode
		 * @param strCodeType
		 * @return String Short Description Value
		 * 
		 */
		public static String prepIpNCallCommonCodeList(YFSEnvironment env,
				String strCodeValue, String strOrgCode,String strCodeType) {

			log.debug(":Inside prepIpNCallCommonCodeList:");
			log.debug("::Value of strCodeValue is::" + strCodeValue);
			log.debug("::Value of strOrgCode is::" + strOrgCode);
			log.debug("::Value of strCodeType is::" + strCodeType);

			// Create the input document to call getCommonCodeList api
			Document docIpXml = FenlatiaXMLUtil.createDocument("CommonCode");
			Element eleIpXml = docIpXml.getDocumentElement();
			eleIpXml.setAttribute("OrganizationCode", strOrgCode);
			eleIpXml.setAttribute("CodeType", strCodeType);

			// Call the common code api
			Document docCommonCodeOp = callSrvcOrApi(docIpXml,
					"getCommonCodeList", null, env);

			log.debug("::Output of common code is::"
					+ FenlatiaXMLUtil.getElementXMLString(docCommonCodeOp
							.getDocumentElement()));

			// Fetch the output element from common code document
			Element eleCommonCodeOp = docCommonCodeOp.getDocumentElement();
			
			// get the common code matching the code value
			NodeList nlCommonCode = FenlatiaXpathUtil.getNodeList(eleCommonCodeOp,
					"//CommonCodeList/CommonCode[@CodeValue='" + strCodeValue + "']");
			log.debug("Length of result is:" + nlCommonCode.getLength());

			String strCodeVal = null;

			// If the common code exists fetch its short description
			if (!YFCCommon.isVoid(nlCommonCode)
					&& nlCommonCode.getLength() > 0) {
				
				Element eleCommonCode = (Element) nlCommonCode.item(0);
				strCodeVal = eleCommonCode
						.getAttribute("CodeShortDescription");
				
			}
			
			return strCodeVal;
		}
		
		/**
		 * This Method gets the short description of the input code value and code type given,
		 * Returns a single blank if no matching common code is found
		 * @param env
		 * @param strCodeValue
		 * @param strOrgCode
		 * @param strCodeType
		 * @return String Short Description Value
		 * 
		 */
		public static String prepIpNCallCommonCodeListGTN(YFSEnvironment env,
				String strCodeValue, String strOrgCode,String strCodeType) {

			log.debug(":Inside prepIpNCallCommonCodeList:");
			log.debug("::Value of strCodeValue is::" + strCodeValue);
			log.debug("::Value of strOrgCode is::" + strOrgCode);
			log.debug("::Value of strCodeType is::" + strCodeType);

			// Create the input document to call getCommonCodeList api
			Document docIpXml = FenlatiaXMLUtil.createDocument("CommonCode");
			Element eleIpXml = docIpXml.getDocumentElement();
			eleIpXml.setAttribute("OrganizationCode", strOrgCode);
			eleIpXml.setAttribute("CodeType", strCodeType);

			// Call the common code api
			Document docCommonCodeOp = callSrvcOrApi(docIpXml,
					"getCommonCodeList", null, env);

			log.debug("::Output of common code is::"
					+ FenlatiaXMLUtil.getElementXMLString(docCommonCodeOp
							.getDocumentElement()));

			// Fetch the output element from common code document
			Element eleCommonCodeOp = docCommonCodeOp.getDocumentElement();
			
			// get the common code matching the code value
			NodeList nlCommonCode = FenlatiaXpathUtil.getNodeList(eleCommonCodeOp,
					"//CommonCodeList/CommonCode[@CodeValue='" + strCodeValue + "']");
			log.debug("Length of result is:" + nlCommonCode.getLength());

			String strCodeVal = " ";

			// If the common code exists fetch its short description
			if (!YFCCommon.isVoid(nlCommonCode)
					&& nlCommonCode.getLength() > 0) {
				
				Element eleCommonCode = (Element) nlCommonCode.item(0);
				strCodeVal = eleCommonCode
						.getAttribute("CodeShortDescription");
				
			}
			
			return strCodeVal;
		}

		public static String prepIpPriorityNCallCommonCodeList(YFSEnvironment env,
				String strCustomer,  String bIsBulkOrder,String strOrderType, String strOrgCode,String strCodeType, String documentType) {
			Document docIpXml = FenlatiaXMLUtil.createDocument("CommonCode");
			Element eleIpXml = docIpXml.getDocumentElement();
			eleIpXml.setAttribute("CallingOrganizationCode", strOrgCode);
			eleIpXml.setAttribute("CodeType", strCodeType);
			Document docCommonCodeOp = callSrvcOrApi(docIpXml,
					"getCommonCodeList", null, env);
			Element eleCommonCodeOp = docCommonCodeOp.getDocumentElement();
			String strCodeVal = "";
			String strCodeValue=""; 
			if(documentType.equals("0001")){
			String bulkOrderType="";
			if (bIsBulkOrder != null && bIsBulkOrder  != "" & bIsBulkOrder.equals("Y")){
				bulkOrderType="BULK";
			} else {
				bulkOrderType="LIVE";
			}
			//here we are taking LIVE value as default value
			strCodeValue=strCustomer.concat("-").concat(bulkOrderType).concat("-").concat(strOrderType);
			NodeList nodeListsCommonCode = FenlatiaXpathUtil.getNodeList(
					eleCommonCodeOp, "//CommonCodeList/CommonCode[@CodeValue='" + strCodeValue + "']" );
			if (!YFCCommon.isVoid(nodeListsCommonCode)
					&& nodeListsCommonCode.getLength() > 0) {
				Element eleCommonCode = (Element) nodeListsCommonCode.item(0);
				strCodeVal = eleCommonCode
						.getAttribute("CodeShortDescription");
			} else {
					 
				strCodeValue = strCustomer + "-" + bulkOrderType;
				nodeListsCommonCode = FenlatiaXpathUtil.getNodeList(
				eleCommonCodeOp, "//CommonCodeList/CommonCode[@CodeValue='" + strCodeValue + "']" );
				if (!YFCCommon.isVoid(nodeListsCommonCode)
				&& nodeListsCommonCode.getLength() > 0) {
				//Here we are second check for BULK and LIVE order.
				Element eleCommonCode = (Element) nodeListsCommonCode.item(0);
				strCodeVal = eleCommonCode
				.getAttribute("CodeShortDescription");
				} else {
				strCodeValue = strCustomer;
				//here we are last check only for Customer
				nodeListsCommonCode = FenlatiaXpathUtil.getNodeList(
				eleCommonCodeOp, "//CommonCodeList/CommonCode[@CodeValue='" + strCodeValue + "']" );
				if (!YFCCommon.isVoid(nodeListsCommonCode)
				&& nodeListsCommonCode.getLength() > 0) {
				Element eleCommonCode = (Element) nodeListsCommonCode
				.item(0);
				strCodeVal = eleCommonCode
				.getAttribute("CodeShortDescription");
				}
				}
				}
				}else if(documentType.equals("0006")){
					strCodeValue=strCustomer.concat("-").concat("REPACKAGE");
					NodeList nodeListsCommonCode = FenlatiaXpathUtil.getNodeList(
							eleCommonCodeOp, "//CommonCodeList/CommonCode[@CodeValue='" + strCodeValue + "']" );
					if(!YFCCommon.isVoid(nodeListsCommonCode)
							&& nodeListsCommonCode.getLength() > 0) {
							Element eleCommonCode = (Element) nodeListsCommonCode.item(0);
							strCodeVal = eleCommonCode
									.getAttribute("CodeShortDescription");
						}
				
				}
			return strCodeVal;
		}
		/**
		 * This Method calls getCommonCodeList for the organization and code type given
		 * and returns the api output document.
		 * @param env
		 * @param strOrgCode
		 * @param strCodeType
		 * @return Document common code list output
		 * 
		 */
		public static Document prepIpNCallCommonCodeListRetDoc(YFSEnvironment env,
				 String strOrgCode,String strCodeType) {

			log.debug(":Inside prepIpNCallCommonCodeList:");
			log.debug("::Value of strOrgCode is::" + strOrgCode);
			log.debug("::Value of strCodeType is::" + strCodeType);

			// Create the input document to call getCommonCodeList api
			Document docIpXml = FenlatiaXMLUtil.createDocument("CommonCode");
			Element eleIpXml = docIpXml.getDocumentElement();
			eleIpXml.setAttribute("OrganizationCode", strOrgCode);
			eleIpXml.setAttribute("CodeType", strCodeType);

			// Call the common code api
			Document docCommonCodeOp = callSrvcOrApi(docIpXml,
					"getCommonCodeList", null, env);
			log.debug("::Output of common code is::"
					+ FenlatiaXMLUtil.getElementXMLString(docCommonCodeOp
							.getDocumentElement()));
			
			return docCommonCodeOp;
		}
		/**
		 * This method calls the api if an api name is given, otherwise the service,
		 * and returns the output.
		 * 
		 * 
		 * @param docIpXml
		 * @param strApiName
		 * @param strSrvName
		 * @param env
		 * @return
		 */

		public static Document callSrvcOrApi(Document docIpXml,
				String strApiName, String strSrvName, YFSEnvironment env) {

			Document docOpXml = null;

			if (!YFCCommon.isVoid(strApiName)) {

				docOpXml = FenlatiaCommonUtil.invokeAPI(env, strApiName,
						docIpXml);

			} else if (!YFCCommon.isVoid(strSrvName)) {

				docOpXml = FenlatiaCommonUtil
						.invokeService(env, strSrvName, docIpXml);

			}
			return docOpXml;
		}
		/**
		 * Prepares the input xml for Get order list api and calls the same 
		 * to get details.
		 * 
		 * @param docIpXml
		 * @param env
		 * @param docOpTmpGOL
		 * @return
		 */
		
		public static Document prepIpAndCallGetOrderList(Document docIpXml, YFSEnvironment env, Document docOpTmpGOL) {
			// Fetch the input element from input document
			Element eleIpXml = docIpXml.getDocumentElement();
			String strOHKey = eleIpXml.getAttribute("OrderHeaderKey");
			
			// Create input document for get order list api 
			Document docIpGOL = FenlatiaXMLUtil.createDocument("Order");
			Element eleIpGOL = docIpGOL.getDocumentElement();
			
			// Set order header key in input element
			eleIpGOL.setAttribute("OrderHeaderKey", strOHKey);
			
			// Call get order list api
			env.setApiTemplate("getOrderList", docOpTmpGOL);
			
			Document docOpGOL = callSrvcOrApi(docIpGOL, "getOrderList", null, env);
			return docOpGOL; 
		}

		/**
		 * This method will serve the purpose of calculating the total allocated quantity
		 * against the line as the sum of the assigned quantity of its schedules
		 * and the quantity in status 3200 or above, other than 9000.
		 * @param eleIpXml
		 * @param orderLineKey
		 * @return
		 */
		
		public static int getOrderLineTotalAllocatedQty(Element eleIpXml, String orderLineKey) {
			
			log.verbose("::Document input xml is::" + XmlUtils.getString(eleIpXml));
			// Fetch the order line key
			String strOLKey = orderLineKey;
			int iTotalAllocatedQty = 0;
			// Fetch the Schedules of the order line
			NodeList nlOLSch = FenlatiaXpathUtil.getNodeList(eleIpXml,
					"//Order/OrderLines/OrderLine[@OrderLineKey='" + strOLKey + "']/Schedules/Schedule");
			log.debug("nlOLSch"+nlOLSch.toString());
			
			//Method to fetch the scheduled quantity of the order line key
			int iTotalAssignedQtyForSchedules = calculateTotalQty(nlOLSch, "TotalAssignedQty");

			
			// Fetch the OrderStatus where the status is equal to or greater than 3200 and not 9000
			
			NodeList nlOrderStatus = FenlatiaXpathUtil.getNodeList(eleIpXml,
							"//Order/OrderStatuses/OrderStatus[@OrderLineKey='" + strOLKey + "' and @Status >='3200' and @Status!='9000']");
			//Method to fetch the total released and shipped qty which is the qty having status 3200 or above, other than 9000
			log.debug("Length"+nlOrderStatus.getLength());
			int iTotalReleasedAndShippedQty = calculateTotalQty(nlOrderStatus, "StatusQty");	
			
			// Calculate the total of both shipped qty and scheduled qty to get the total allocated qty
			iTotalAllocatedQty = iTotalAssignedQtyForSchedules + iTotalReleasedAndShippedQty;
			log.debug("iTtlSchQtyLine::" + iTotalAllocatedQty);
			log.verbose("::OrderLineKey is:::" + strOLKey + "::and Total scheduled quantity is:::" + iTotalAllocatedQty);
		
			return iTotalAllocatedQty;
		}

		/**
		 * This method sums the allocated quantity of all the lines in the input xml
		 * which belong to the given sequence and are not bundle parents.
		 * @param eleIpXml
		 * @param iCurrentSeqNo
		 * @return
		 */
		
		public static int getTotalAllocatedQuantityForActiveSequence(Element eleIpXml, int iCurrentSeqNo) {
			int iTotalAllocatedQty = 0;
			ArrayList<Element> ordLines = (ArrayList<Element>) FenlatiaXMLUtil.getElementsByTagName(eleIpXml, "OrderLine");
			for (Element ordLine: ordLines)
			{
				Element extnElem = (Element)ordLine.getElementsByTagName("Extn").item(0);
				String extnSeqNo = extnElem.getAttribute("ExtnRpkSeqNo");
				int iLineSeqNo = Integer.parseInt(extnSeqNo);
				String isBundleParent = ordLine.getAttribute("IsBundleParent");
				log.debug("iLineSeqNo::" + iLineSeqNo);
				log.debug("iCurrentSeqNo ::" + iCurrentSeqNo);
				if(iLineSeqNo == iCurrentSeqNo && !"Y".equalsIgnoreCase(isBundleParent))
				{
					log.debug("Calculating the allocated qty for each of the order line in the current sequence");
					int iTotalLineAllocatedQty = getOrderLineTotalAllocatedQty(eleIpXml, ordLine.getAttribute("OrderLineKey"));
					iTotalAllocatedQty += iTotalLineAllocatedQty;
				}
			}
			log.debug("Total allocated qty for the order is " + iTotalAllocatedQty);
			return iTotalAllocatedQty;
			
		}

		/**
		 * This method sums the given quantity attribute over the input elements,
		 * skipping those with a rejected assignment.
		 * @param nlElem
		 * @param strAttr
		 * @return
		 */
		
		public static int calculateTotalQty(NodeList nlElem, String strAttr) {
			
			//Fetch the length of the input node list
			int iLengSch = nlElem.getLength();
			log.debug("length is:" + iLengSch);
			log.debug("Status qty" + strAttr);
			int iTtlQty = 0;
			
			// Iterate the node list to fetch the quantity and add the same to total
			for (int j = 0; j < iLengSch; j++) {
				
				// Fetch the element from the node list
				Element eleSch = (Element) nlElem.item(j);
				log.debug("::Schedule element is::" + FenlatiaXMLUtil.getElementXMLString((Element)eleSch.getParentNode()));
				String assignmentRejected = eleSch.getAttribute("RejectAssignment");
				if (assignmentRejected != null && assignmentRejected.equalsIgnoreCase("True") )
					continue;

				// Fetch the quantity from the element and add it to total
				log.debug("element schedule"+FenlatiaXMLUtil.getElementXMLString(eleSch));
				String strSchQty = eleSch
						.getAttribute(strAttr);
				log.debug("strSchQty::" + strSchQty);
				if (!YFCCommon.isVoid(strSchQty)) {
					
					iTtlQty += (int)Float.parseFloat(strSchQty);
					log.debug("iTtlQty::" + iTtlQty);
				}
			}
				return iTtlQty;

		}

		/**
		 * This method sums the scheduled quantity of all the lines in the input xml
		 * which belong to the given sequence and are not bundle parents.
		 * @param eleIpXml
		 * @param iCurrentSeqNo
		 * @return
		 */
		
		public static int getScheduledQuantityForActiveSequence(Element eleIpXml, int iCurrentSeqNo) {
			
			int iTotalAllocatedQty = 0;
			ArrayList<Element> ordLines = (ArrayList<Element>) FenlatiaXMLUtil.getElementsByTagName(eleIpXml, "OrderLine");
			for (Element ordLine: ordLines)
			{
				Element extnElem = (Element)ordLine.getElementsByTagName("Extn").item(0);
				String extnSeqNo = extnElem.getAttribute("ExtnRpkSeqNo");
				int iLineSeqNo = Integer.parseInt(extnSeqNo);
				String isBundleParent = ordLine.getAttribute("IsBundleParent");
				log.debug("iLineSeqNo::" + iLineSeqNo);
				log.debug("iCurrentSeqNo ::" + iCurrentSeqNo);
				if(iLineSeqNo == iCurrentSeqNo && !"Y".equalsIgnoreCase(isBundleParent))
				{
					log.debug("Calculating the allocated qty for each of the order line in the current sequence");
					int iTotalLineAllocatedQty = getOrderLineTotalScheduledQty(eleIpXml, ordLine.getAttribute("OrderLineKey"));
					iTotalAllocatedQty += iTotalLineAllocatedQty;
				}
			}
			log.debug("Total allocated qty for the order is " + iTotalAllocatedQty);
			return iTotalAllocatedQty;
		}

		/**
		 * This method calculates the total scheduled quantity of the order line
		 * as the quantity in status 1500 or above, other than 9000.
		 * @param eleIpXml
		 * @param orderLineKey
		 * @return
		 */
		
		public static int getOrderLineTotalScheduledQty(Element eleIpXml, String orderLineKey) {

			
			log.verbose("::Document input xml is::" + XmlUtils.getString(eleIpXml));
			// Fetch the order line key
			String strOLKey = orderLineKey;
			int iTotalScheduledQty = 0;
			
			// Fetch the OrderStatus where the status is equal to or greater than 1500 and not 9000
			
			NodeList nlOrderStatus = FenlatiaXpathUtil.getNodeList(eleIpXml,
							"//Order/OrderStatuses/OrderStatus[@OrderLineKey='" + strOLKey + "' and @Status >='1500' and @Status!='9000']");
			//Method to fetch the total qty having status 1500 or above, other than 9000
			log.debug("Length"+nlOrderStatus.getLength());
			iTotalScheduledQty = calculateTotalQty(nlOrderStatus, "StatusQty");
			
			log.debug("iTtlSchQtyLine::" + iTotalScheduledQty);
			log.verbose("::OrderLineKey is:::" + strOLKey + "::and Total scheduled quantity is:::" + iTotalScheduledQty);
		
			return iTotalScheduledQty;
		}
		
		public static boolean isEligibleRepackageOrder(String orderType){
			boolean validOrder =false;
			if(orderType.equals("CONVERT") || orderType.equals("CONV_TRSFR") || orderType.equals("TRSFR_CONV") || orderType.equals("TRSFR_CONV_TRSFR") || orderType.equals("BASIC_TRSFR")){
				validOrder = true;
			}
			return validOrder;
		}
		
		/**
		 * This method will get the requestedshipdate and common code value buyer organization
		 * to calculate the scheduling date, falling back to the DEFAULT_SCH_DAYS common code
		 * @param env
		 * @param buyerOrganizationCode
		 * @param requestedShipDate
		 * @return
		 */
		public static String getExtnSchedulingDate(YFSEnvironment env, String buyerOrganizationCode, String requestedShipDate){
			String extn_Scheduling_Date = "";
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try{
			 String codeValue = buyerOrganizationCode + "_SCH_DAYS";
			 Document doc= prepIpNCallCommonCodeListRetDoc(env,"DEFAULT","CAN_ENT_SCH_DAYS");
			 YFCElement xdockEle = YFCDocument.getDocumentFor(doc).getDocumentElement();
			 YFCElement tmpEle = YXPath.getYFCElement("//CommonCode[@CodeValue='" + codeValue+"']", xdockEle);
			if(!YFCCommon.isVoid(tmpEle)){
				String days = tmpEle.getAttribute("CodeShortDescription"); 
				int scheduledays = Integer.parseInt(days);
				Calendar cal = Calendar.getInstance();
				cal.setTime(format
        				.parse(requestedShipDate));
				cal.add(Calendar.DATE, -scheduledays);
				Date todate1 = cal.getTime(); 
				extn_Scheduling_Date = format.format(todate1);
			}else{
				YFCElement xdockEleDef = YFCDocument.getDocumentFor(doc).getDocumentElement();
				YFCElement tmpEleDef = YXPath.getYFCElement("//CommonCode[@CodeValue='DEFAULT_SCH_DAYS']", xdockEleDef);
				String daysDef = tmpEleDef.getAttribute("CodeShortDescription"); 
				int scheduledaysDef = Integer.parseInt(daysDef);
				Calendar cal = Calendar.getInstance();
				cal.setTime(format
        				.parse(requestedShipDate));
				cal.add(Calendar.DATE, -scheduledaysDef);
				Date todate1 = cal.getTime(); 
				extn_Scheduling_Date = format.format(todate1);
			}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		 return extn_Scheduling_Date;	
		}
		
		public static String getOrderPriority(YFSEnvironment env, Element eleInXML, String extnBulkIndicator, String orderType, String priorityNumber,String enterpriseCode)   {
			Element orderElemInXML = (Element) FenlatiaXpathUtil.getNode(eleInXML, "/Order");
			String buyerOrganizationCode = orderElemInXML.getAttribute("BuyerOrganizationCode");
			String documentType = orderElemInXML.getAttribute(("DocumentType"));
			String orderPriorityCode = prepIpPriorityNCallCommonCodeList(env, buyerOrganizationCode, extnBulkIndicator, orderType, enterpriseCode,"CAN_ENT_SRC_PRIORITY",documentType).trim();
			if(! SCUtil.isVoid(priorityNumber) && ! SCUtil.isVoid(orderPriorityCode)) {
				orderPriorityCode = orderPriorityCode + "." + priorityNumber;
			}
			if (SCUtil.equals(documentType, "0006") && SCUtil.isVoid(orderPriorityCode)) {
				orderPriorityCode = "01.01.01.01";
			}
				
			return orderPriorityCode;
		}
		public static String getFulfillmentType(YFSEnvironment env, String buyerOrganizationCode,
				String extnBulkIndicator, String orderType, String documentType, String enterpriseCode) {
			String fulfilmentType = prepIpPriorityNCallCommonCodeList(env, buyerOrganizationCode, extnBulkIndicator, orderType, enterpriseCode,
					"CAN_ENT_FULFILMNT_TY", documentType).trim();
			return fulfilmentType;
			

		}
			
}
