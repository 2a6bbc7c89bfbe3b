package com.fenlatia.sterling.enterprise.oms.massupdate;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaConstants;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Applies one mass update to many orders. The root element of the request picks the kind of
 * update, and each order is sent to the FenlatiaMUChangeSync service as its own document.
 */
public class CarterApplyMassCharges {

	private YFCLogCategory log = YFCLogCategory.instance(CarterApplyMassCharges.class);

	/**
	 * Purpose: Checks the xml type and call appropriate method accordingly
	 * Description: This method checks the xml type and call appropriate method accordingly
	 */
	public Document perfomMassChanges(YFSEnvironment env, Document inXml) throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError {
		log.debug("::CarterApplyMassCharges.perfomMassChanges in xml is::" + XmlUtils.getString(inXml));
		YFCDocument ydocIn = YFCDocument.getDocumentFor(inXml);
		YFCElement yeleInXml = ydocIn.getDocumentElement();
		String strNodeName = yeleInXml.getDOMNode().getNodeName();

		// The root element name picks the update. Any other root throws MASS0001.
		if (strNodeName.equals("DateHeader"))
		{
			updateHeaderDateDetails(env, inXml);
		} else if (strNodeName.equals("HoldsHeader")) {
			updateHoldDetails(env, inXml);
		} else if (strNodeName.equals("HoldsLineHeader")) {
			updateHoldLineDetails(env, inXml);
		} else if (strNodeName.equals("PriorityHeader")) {
			updatePriorityDetails(env, inXml);
		} else if (strNodeName.equals("ReleaseOrder")) {
			prepareReleaseOrderXMLs(env, inXml);
		} else {
			log.error("Invalid XML, Expected Format is <DateHeader/> or <HoldsHeader/> or <PriorityHeader/>");
			throw new YFSException("Invalid XML", "MASS0001", "Expected Format is <DateHeader/> or <HoldsHeader/> or <PriorityHeader/>");
		}

		// The request is returned as is, and the outputs of the update methods are not passed
		// back.
		return inXml;
	}

	/**
	 * ReleaseOrder requests carry their criteria inside the InputElement attribute, not as child
	 * elements. MASS0004 is thrown when that inner document lacks <Order/> or <OrderList/>.
	 */
	private Document prepareReleaseOrderXMLs(YFSEnvironment env, Document inXml) {
		log.debug("::CarterApplyMassCharges.ReleaseOrders in xml is::" + XmlUtils.getString(inXml));
		YFCDocument releaseOrderDoc = YFCDocument.getDocumentFor(inXml);
		YFCElement releaseOrderEle = releaseOrderDoc.getDocumentElement();
		String sInputElement = releaseOrderEle.getAttribute("InputElement");
		YFCDocument inputEleDoc = YFCDocument.getDocumentFor(sInputElement);
		YFCElement inputEle = inputEleDoc.getDocumentElement();
		// InputElement holds a serialized XML document with the search criteria and the order
		// list. It is removed so that the ReleaseOrder document pushed for each order carries only
		// the remaining release attributes plus OrderHeaderKey.
		releaseOrderEle.removeAttribute("InputElement");

		YFCElement yeleSearchCriteria = inputEle.getChildElement("Order");
		boolean boolFollowSearch = false;
		YFCElement yeleOrderList = inputEle.getChildElement("OrderList");
		if (yeleSearchCriteria != null && yeleOrderList != null) {
			YFCNodeList<YFCElement> ynlOrder = yeleOrderList.getElementsByTagName("Order");////Get List of Orders
			YFCElement yeleFirstOrder = (YFCElement) ynlOrder.item(0);////Get First Order
			String strOrdHK = yeleFirstOrder.getAttribute("OrderHeaderKey");////Get OHK
			// If OHK is void String,then call getOrderList API
			if (XMLUtil.isVoid(strOrdHK) || strOrdHK.equals("null")) {
				boolFollowSearch = true;
			}
			Document docOutReleaseOrder = null;
			if (boolFollowSearch) {
				YFCDocument docIn = YFCDocument.getDocumentFor(yeleSearchCriteria.getString());//// Create Document object
				YFCElement eleIn = docIn.getDocumentElement();
				// MaximumRecords is removed so the record limit carried in the criteria is not
				// passed to getOrderList. Children without attributes are dropped so that empty
				// criteria elements are not sent.
				eleIn.removeAttribute("MaximumRecords");
				for (YFCElement child : eleIn.getChildren()) {
					if (child.getAttributes().size() == 0) {
						eleIn.removeChild(child);
					}
				}

				// Create a dummy template
				YFCDocument template = YFCDocument.createDocument("OrderList");
				// The template keeps only OrderHeaderKey in the getOrderList output, the only
				// value read below.
				YFCElement orderElement = template.getDocumentElement().createChild("Order");
				orderElement.setAttribute("OrderHeaderKey", "");

				// call the API
				Document docOutOrderList = CommonUtil.invokeAPI(env, template.getDocument(), "getOrderList", docIn.getDocument());//// Invoke getOrderList API
				YFCDocument searchOrderList = YFCDocument.getDocumentFor(docOutOrderList);
				YFCNodeList<YFCElement> ynlSearchOrder = searchOrderList.getElementsByTagName("Order");
				for (int i = 0; i < ynlSearchOrder.getLength(); i++) {
					YFCElement yeleOrder = (YFCElement) ynlSearchOrder.item(i);
					String ohk = yeleOrder.getAttribute("OrderHeaderKey");
					// The same ReleaseOrder document is reused for every order, and only
					// OrderHeaderKey is overwritten before each push.
					releaseOrderEle.setAttribute("OrderHeaderKey", ohk);
					log.debug("Pushing release order XML to a queue for furtehr processing by FenlatiaMUChangeSync " + releaseOrderEle);
					docOutReleaseOrder = CommonUtil.invokeService(env, "FenlatiaMUChangeSync", releaseOrderDoc.getDocument());
				}

				// Only the output of the last service call is returned. It is null when
				// getOrderList finds no orders.
				return docOutReleaseOrder;
			} else {
				// Explicit list: each given OrderHeaderKey is pushed as-is, with no lookup.
				for (int i = 0; i < ynlOrder.getLength(); i++) {
					YFCElement yeleOrder = (YFCElement) ynlOrder.item(i);
					String ohk = yeleOrder.getAttribute("OrderHeaderKey");
					releaseOrderEle.setAttribute("OrderHeaderKey", ohk);
					log.debug("Pushing release order XML to a queue for furtehr processing by FenlatiaMUChangeSync " + releaseOrderEle);
					docOutReleaseOrder = CommonUtil.invokeService(env, "FenlatiaMUChangeSync", releaseOrderDoc.getDocument());
				}

				return docOutReleaseOrder;
			}
		} else {
			log.error("Invalid XML, Input is missing all or some of the tags <Order/> or <OrderList/>");
			throw new YFSException("Invalid XML", "MASS0004", "Input is missing all or some of the tags <Order/> or <OrderList/>");
		}

	}

	/**
	 * Applies or resolves holds on order lines rather than on the header. Needs <Order/>,
	 * <OrderList/> and <HoldsLineData/> under the root, else MASS0002 is thrown.
	 */
	public Document updateHoldLineDetails(YFSEnvironment env, Document inXml) throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError {
		Document docOutChangeOrder = null;
		log.debug("::CarterApplyMassCharges.updateHoldDetails in xml is::" + XmlUtils.getString(inXml)); ////Logging the XML input
		YFCDocument ydocIn = YFCDocument.getDocumentFor(inXml);////Convert XML input to YFCDocument object
		YFCElement yeleInXml = ydocIn.getDocumentElement();////Get Document Element
		YFCElement yeleSearchCriteria = yeleInXml.getChildElement("Order");// <Order/> element
		boolean boolFollowSearch = false;
		YFCElement yeleOrderList = yeleInXml.getChildElement("OrderList");//// <OrderList/>  cond element
		YFCElement yeleHoldAttributes = yeleInXml.getChildElement("HoldsLineData");//// <HoldsLineData/> element
		if (yeleSearchCriteria != null && yeleOrderList != null && yeleHoldAttributes != null) {
			YFCNodeList<YFCElement> ynlOrder = yeleOrderList.getElementsByTagName("Order");////Get List of Orders
			YFCElement yeleFirstOrder = (YFCElement) ynlOrder.item(0);////Get First Order
			String strOrdHK = yeleFirstOrder.getAttribute("OrderHeaderKey");////Get OHK

			// Same rule as the other updates: the first listed order alone picks search mode or
			// explicit-list mode for the whole request.
			if (XMLUtil.isVoid(strOrdHK) || strOrdHK.equals("null")) {
				boolFollowSearch = true;
			}
			YFCNodeList<YFCElement> ynlHoldType = yeleHoldAttributes.getElementsByTagName("HoldType");//// <HoldType/> element

			log.debug("::CarterApplyMassCharges:Before removing extra holds::" + yeleHoldAttributes.getString()); ////Log input for crosscheck
			// logic to validate holds start

			YFCDocument ydocTargetHoldAttributes = YFCDocument.createDocument("HoldsLineData");////Create Destination HoldsData
			// HoldType entries with a blank Status are dropped here. Only entries that carry a
			// status reach the per-order loops below.
			YFCElement yeleTargetHoldAttributes = ydocTargetHoldAttributes.getDocumentElement();
			int iholdTypeLength = ynlHoldType.getLength();
			for (int i = 0; i < iholdTypeLength; i++)// Get the different HoldTypes
			{
				YFCElement yeleHold = (YFCElement) ynlHoldType.item(i);//// <HoldType/> element
				String strOrderHoldStatus = yeleHold.getAttribute("Status");////Get Hold status

				if (strOrderHoldStatus != null && !strOrderHoldStatus.equals("")) {
					log.debug("HoldType data (1)- " + strOrderHoldStatus + " -- " + yeleHold.getString()); ////Check for null string in status
					yeleTargetHoldAttributes.importNode(yeleHold);
				}
			}

			log.debug("::CarterApplyMassCharges : After importing into target element::" + yeleTargetHoldAttributes.getString()); ////Log new result
			// logic to validate holds end

			if (boolFollowSearch) {
				//// Forming input for getOrderList API
				YFCDocument docIn = YFCDocument.getDocumentFor(yeleSearchCriteria.getString());////Create Document object
				// No output template is passed here. The Order elements below carry whatever
				// getOrderList returns by default, and only OrderHeaderKey is read from them.
				Document docOutOrderList = CommonUtil.invokeAPI(env, "getOrderList", docIn.getDocument());////Invoke getOrderList
				YFCDocument yDocSearchOrderList = YFCDocument.getDocumentFor(docOutOrderList);////Create Document with output of getOrderList api
				log.debug("Output of getOrderList API -" + yDocSearchOrderList.getString()); ////Log output of getOrderList API
				YFCNodeList<YFCElement> ynlSearchOrder = yDocSearchOrderList.getElementsByTagName("Order");//// Get the Orders

				for (int i = 0; i < ynlSearchOrder.getLength(); i++)////Loop up to the number of orders returned
				{
					StringBuffer resolveOrderLineHoldBuff = new StringBuffer();

					YFCElement yeleOrder = (YFCElement) ynlSearchOrder.item(i);// Get element of Order
					yeleOrder.createChild("OrderHoldTypes");//// <OrderHoldTypes/> element
					String strOHK = escapeXmlAttribute(yeleOrder.getAttribute("OrderHeaderKey"));// Fetch OHK

					Document docOHT = XMLUtil.createDocument("OrderHoldType");////Create New Documnet
					Element eleOHT = docOHT.getDocumentElement();//// Get the root element
					eleOHT.setAttribute("OrderHeaderKey", strOHK);//// set OHK attribute
					// The changeOrder input is built as text with single-quoted attributes, so
					// each value taken from the request goes through escapeXmlAttribute first. The
					// buffer is created per order, so entries never carry over from one order to
					// the next.
					resolveOrderLineHoldBuff.append("<Order Action='MODIFY' OrderHeaderKey='" + strOHK + "'><OrderLines>");
					YFCNodeList<YFCElement> ynlTargetHoldType = yeleTargetHoldAttributes.getElementsByTagName("HoldType");//// Get list of HoldTypes
					int itargetholdTypeLength = ynlTargetHoldType.getLength();
					for (int j = 0; j < itargetholdTypeLength; j++) {
						YFCElement yeleLineHold = (YFCElement) ynlTargetHoldType.item(j);//// <HoldType/> element
						String strOrderLineHoldStatus = escapeXmlAttribute(yeleLineHold.getAttribute("Status"));////Get Hold Status
						
						String olHoldType = escapeXmlAttribute(yeleLineHold.getAttribute("HoldType"));////Get HoldType
						String olReasonText = escapeXmlAttribute(yeleLineHold.getAttribute("ReasonText"));////Get ReasonText

						// Resolving (1300) only reaches lines that currently carry this hold type
						// open (1100), as listed by getOrderHoldTypeList. Any other status is
						// applied to every eligible line returned by getOrderDetails.
						if (strOrderLineHoldStatus.equals("1300")) {
							//// Input for getOrderHoldTypeList

							String inputGetOrderHoldTypeList = "<OrderHoldType HoldType='" + olHoldType + "' OrderHeaderKey='" + strOHK + "' Status='1100'/>";
							// Asks for open (1100) holds of this type on this order only. The
							// template keeps the OrderLineKey of each line under each hold.
							Document inpdocOrderLineHoldStatus = XmlUtils.createFromString(inputGetOrderHoldTypeList.toString());////Create input document
							
							String tempGetOrderHoldTypeList = "<OrderHoldTypes><OrderHoldType OrderHeaderKey=''><OrderLine OrderLineKey=''/></OrderHoldType></OrderHoldTypes>";////Template
							Document docGetOrderHoldTypeList = XmlUtils.createFromString(tempGetOrderHoldTypeList.toString());////Apply XML with template

							Document opdocGetOrderHoldTypeList = CommonUtil.invokeAPI(env, docGetOrderHoldTypeList, FenlatiaConstants.API_GET_ORDER_HOLD_TYPE_LIST,inpdocOrderLineHoldStatus);////Call getOrderHoldTypeList API

							Element elemOHTL = opdocGetOrderHoldTypeList.getDocumentElement();////Get root element
							NodeList nodlsOHTL = elemOHTL.getElementsByTagName("OrderLine");////Get OrderLine element
							 
							for (int n = 0; n < nodlsOHTL.getLength(); n++) ////Run upto length of nodelist
							{								
								Element orderlineOHTL = (Element) nodlsOHTL.item(n); //// Get particular element
								String strOLK = orderlineOHTL.getAttribute("OrderLineKey"); //// Get OLK
								
								// The status is always 1300 in this branch. One resolve entry is
								// written for each line that getOrderHoldTypeList listed under the
								// open hold.
								resolveOrderLineHoldBuff.append("<OrderLine Action='MODIFY' OrderLineKey='" +strOLK+"' ><OrderHoldTypes><OrderHoldType HoldType='" + olHoldType + "' Status='"+ 1300 + "' ReasonText='" + olReasonText+ "'/></OrderHoldTypes></OrderLine>");
							}
						} else {
							
							////Prep input for getOrderDetails
							String inputGetOrderDetails = "<Order OrderHeaderKey='" + strOHK + "'/>";////Set Input
							Document docGetOrderDetails = XmlUtils.createFromString(inputGetOrderDetails.toString());
							
							String strtmpGetOrderDetails = "<Order OrderHeaderKey=''><OrderLines><OrderLine OrderLineKey='' MaxLineStatus=''/></OrderLines></Order>";////Set Template String
							Document tmpGetOrderDetails = XmlUtils.createFromString(strtmpGetOrderDetails.toString());////Set Template Doc Object
							Document opdocGetOrderHoldTypeList = CommonUtil.invokeAPI(env, tmpGetOrderDetails, "getOrderDetails", docGetOrderDetails);////Call getOrderDetails API
							Element elemOHTL = opdocGetOrderHoldTypeList.getDocumentElement();////Get root element
							NodeList nodlsOHTL = elemOHTL.getElementsByTagName("OrderLine");////Get OrderLine element
							for (int n = 0; n < nodlsOHTL.getLength(); n++) ////Run up to length of nodelist
							{
								
								Element orderlineOHTL = (Element) nodlsOHTL.item(n); ////Get particular element
								String strOLK = orderlineOHTL.getAttribute("OrderLineKey");//// Get OLK
								String strStatus = orderlineOHTL.getAttribute("MaxLineStatus");//// Get Hold Status
								
								// A line gets the hold only when its MaxLineStatus is none of
								// 3700.001, 3700 or 9000. Lines at those statuses are left out of
								// the changeOrder input. The single & evaluates all three tests,
								// which changes nothing here because equals has no side effects.
								boolean booChk = !(strStatus.equals("3700.001")) & !(strStatus.equals("3700")) & !(strStatus.equals("9000"));
								
								//// If status is neither 3700.001 nor 3700 nor 9000, forming input 
								if (booChk) {									
									resolveOrderLineHoldBuff.append("<OrderLine Action='MODIFY' OrderLineKey='" +strOLK+"' ><OrderHoldTypes><OrderHoldType HoldType='" + olHoldType + "' Status='"+strOrderLineHoldStatus+"' ReasonText='" + olReasonText+ "'/></OrderHoldTypes></OrderLine>");
								}
								
							}
						}
					}
					// An order with no matching lines is still pushed, with an empty OrderLines
					// element.
					resolveOrderLineHoldBuff.append("</OrderLines></Order>");
					String changeOrderOp = resolveOrderLineHoldBuff.toString();

					log.debug("I/P to changeOrder - 1" + changeOrderOp);//// Logging the input
					Document ydocChangeOrder = XmlUtils.createFromString(changeOrderOp);
					docOutChangeOrder = CommonUtil.invokeService(env, "FenlatiaMUChangeSync", ydocChangeOrder);
				}

				return docOutChangeOrder;
			} else {
				// Explicit list: the same per-order steps as the search branch, run on the orders
				// given in <OrderList/>.
				for (int i = 0; i < ynlOrder.getLength(); i++)////Loop up to the number of orders returned
				{
					YFCElement yeleOrder = (YFCElement) ynlOrder.item(i);// Get Order
					String strOHK = escapeXmlAttribute(yeleOrder.getAttribute("OrderHeaderKey"));// Fetch OHK
					StringBuffer resolveOrderLineHoldBuff = new StringBuffer();

					Document docOHT = XMLUtil.createDocument("OrderHoldType");////Create New Documnet
					Element eleOHT = docOHT.getDocumentElement();////Get the root element
					eleOHT.setAttribute("OrderHeaderKey", strOHK);//// set OHK attribute
					resolveOrderLineHoldBuff.append("<Order Action='MODIFY' OrderHeaderKey='" + strOHK + "'><OrderLines>");

					YFCNodeList<YFCElement> ynlTargetHoldType = yeleTargetHoldAttributes.getElementsByTagName("HoldType");//// Get list of HoldTypes
					int itargetholdTypeLength = ynlTargetHoldType.getLength();
					for (int j = 0; j < itargetholdTypeLength; j++) {
						YFCElement yeleLineHold = (YFCElement) ynlTargetHoldType.item(j);//// <HoldType/> element
						String strOrderLineHoldStatus = escapeXmlAttribute(yeleLineHold.getAttribute("Status"));////Get Hold Status
						
						String olHoldType = escapeXmlAttribute(yeleLineHold.getAttribute("HoldType"));////Get HoldType
						String olReasonText = escapeXmlAttribute(yeleLineHold.getAttribute("ReasonText"));////Get ReasonText

						// Same split as the search branch: 1300 resolves the open hold on the
						// lines that have it, and any other status is applied to every eligible
						// line.
						if (strOrderLineHoldStatus.equals("1300")) {
							//// Input for getOrderHoldTypeList

							String inputGetOrderHoldTypeList = "<OrderHoldType HoldType='" + olHoldType + "' OrderHeaderKey='" + strOHK + "' Status='1100'/>";
							Document inpdocOrderLineHoldStatus = XmlUtils.createFromString(inputGetOrderHoldTypeList.toString());
							String tempGetOrderHoldTypeList = "<OrderHoldTypes><OrderHoldType OrderHeaderKey=''><OrderLine OrderLineKey=''/></OrderHoldType></OrderHoldTypes>";////Template
							Document docGetOrderHoldTypeList = XmlUtils.createFromString(tempGetOrderHoldTypeList.toString());

							Document opdocGetOrderHoldTypeList = CommonUtil.invokeAPI(env, docGetOrderHoldTypeList, FenlatiaConstants.API_GET_ORDER_HOLD_TYPE_LIST,inpdocOrderLineHoldStatus);////Call getOrderHoldTypeList API

							Element elemOHTL = opdocGetOrderHoldTypeList.getDocumentElement();////Get root element
							NodeList nodlsOHTL = elemOHTL.getElementsByTagName("OrderLine");////Get OrderLine element
							for (int n = 0; n < nodlsOHTL.getLength(); n++)////Run up to length of nodelist
							{
								Element orderlineOHTL = (Element) nodlsOHTL.item(n);////Get element at index
								String strOLK = orderlineOHTL.getAttribute("OrderLineKey");//// Get OLK
								
								resolveOrderLineHoldBuff.append("<OrderLine Action='MODIFY' OrderLineKey='" +strOLK+"' ><OrderHoldTypes><OrderHoldType HoldType='" + olHoldType + "' Status='"+ 1300 + "' ReasonText='" + olReasonText+ "'/></OrderHoldTypes></OrderLine>");
							}
						} else {
							
							//// Prep input for getOrderDetails
							String inputGetOrderDetails = "<Order OrderHeaderKey='" + strOHK + "'/>";////Set Input String
							Document docGetOrderDetails = XmlUtils.createFromString(inputGetOrderDetails.toString());
							  
							String strtmpGetOrderDetails = "<Order OrderHeaderKey=''><OrderLines><OrderLine OrderLineKey='' MaxLineStatus=''/></OrderLines></Order>";////Set Tmep String
							Document tmpGetOrderDetails = XmlUtils.createFromString(strtmpGetOrderDetails.toString());
							
							Document opdocGetOrderHoldTypeList = CommonUtil.invokeAPI(env, tmpGetOrderDetails, "getOrderDetails", docGetOrderDetails);// Call getOrderDetails API
							Element elemOHTL = opdocGetOrderHoldTypeList.getDocumentElement(); ////Get root element
							NodeList nodlsOHTL = elemOHTL.getElementsByTagName("OrderLine");////Get OrderLine element
							
							for (int n = 0; n < nodlsOHTL.getLength(); n++)////Run up to length of nodelist
							{
								Element orderlineOHTL = (Element) nodlsOHTL.item(n);// Get element at index
								String strOLK = orderlineOHTL.getAttribute("OrderLineKey");// Get OLK
								String strStatus = orderlineOHTL.getAttribute("MaxLineStatus");// Get Hold Status
								
								// Same line filter as the search branch: lines whose MaxLineStatus
								// is 3700.001, 3700 or 9000 never get the hold.
								boolean booChk = !(strStatus.equals("3700.001")) & !(strStatus.equals("3700")) & !(strStatus.equals("9000"));
								
								////If status is neither 3700.001 nor 3700 nor 9000, forming input
								if (booChk) {									
									resolveOrderLineHoldBuff.append("<OrderLine Action='MODIFY' OrderLineKey='" +strOLK+"' ><OrderHoldTypes><OrderHoldType HoldType='" + olHoldType + "' Status='"+strOrderLineHoldStatus+"' ReasonText='" + olReasonText+ "'/></OrderHoldTypes></OrderLine>");
								}								
							}
						}
					}
					resolveOrderLineHoldBuff.append("</OrderLines></Order>");
					
					String changeOrderOp = resolveOrderLineHoldBuff.toString();
					log.debug("I/P to changeOrder - 1" + changeOrderOp);//// Logging the input
					Document ydocChangeOrder = XmlUtils.createFromString(changeOrderOp);// Create document Object
					docOutChangeOrder = CommonUtil.invokeService(env, "FenlatiaMUChangeSync", ydocChangeOrder);
				}
				return docOutChangeOrder;
			}
		} else {
			log.error("Invalid XML, Input is missing all or some of the tags <Order/> or <OrderList/> or <HoldsData/>");
			throw new YFSException("Invalid XML", "MASS0002", "Input is missing all or some of the tags <Order/> or <OrderList/> or <HoldsData/>");
		}

	}

	// Escapes a value for use inside a single-quoted XML attribute
	private static String escapeXmlAttribute(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * Header-level holds: adds or resolves order hold types after comparing them with the holds
	 * the order already has. Needs <Order/>, <OrderList/> and <HoldsData/>, else MASS0002.
	 */
	public Document updateHoldDetails(YFSEnvironment env, Document inXml) {
		Document docOutChangeOrder = null;
		log.debug("::CarterApplyMassCharges.updateHoldDetails in xml is::" + XmlUtils.getString(inXml)); ////Logging the XML input
		YFCDocument ydocIn = YFCDocument.getDocumentFor(inXml);////Convert XML input to YFCDocument object
		YFCElement yeleInXml = ydocIn.getDocumentElement();////Get Document Element
		YFCElement yeleSearchCriteria = yeleInXml.getChildElement("Order");// <Order/> element
		boolean boolFollowSearch = false;
		YFCElement yeleOrderList = yeleInXml.getChildElement("OrderList");//// <OrderList/>  cond element
		YFCElement yeleHoldAttributes = yeleInXml.getChildElement("HoldsData");//// <HoldsData/> element
		if (yeleSearchCriteria != null && yeleOrderList != null && yeleHoldAttributes != null) {
			YFCNodeList<YFCElement> ynlOrder = yeleOrderList.getElementsByTagName("Order");////Get List of Orders
			YFCElement yeleFirstOrder = (YFCElement) ynlOrder.item(0);////Get First Order
			String strOrdHK = yeleFirstOrder.getAttribute("OrderHeaderKey");////Get OHK

			if (XMLUtil.isVoid(strOrdHK) || strOrdHK.equals("null")) {
				boolFollowSearch = true;
			}

			YFCNodeList<YFCElement> ynlHoldType = yeleHoldAttributes.getElementsByTagName("HoldType");//// <HoldType/> element

			log.debug("::CarterApplyMassCharges:Before removing extra holds::" + yeleHoldAttributes.getString()); ////Log input for crosscheck
			// logic to validate holds start

			YFCDocument ydocTargetHoldAttributes = YFCDocument.createDocument("HoldsData");////Create Destination HoldsData
			// HoldType entries with a blank Status are dropped here. The open and resolve checks
			// below assume every remaining entry has a status.
			YFCElement yeleTargetHoldAttributes = ydocTargetHoldAttributes.getDocumentElement();
			int iholdTypeLength = ynlHoldType.getLength();
			for (int i = 0; i < iholdTypeLength; i++)// Get the different HoldTypes
			{
				YFCElement yeleHold = (YFCElement) ynlHoldType.item(i);//// <HoldType/> element
				String strOrderHoldStatus = yeleHold.getAttribute("Status");////Get Hold status

				if (strOrderHoldStatus != null && !strOrderHoldStatus.equals("")) {
					log.debug("HoldType data (1)- " + strOrderHoldStatus + " -- " + yeleHold.getString()); ////Check for null string in status
					yeleTargetHoldAttributes.importNode(yeleHold);
				}
			}

			log.debug("::CarterApplyMassCharges : After importing into target element::" + yeleTargetHoldAttributes.getString()); ////Log new result
			// logic to validate holds end

			if (boolFollowSearch) {
				//// Forming input for getOrderList API
				YFCDocument docIn = YFCDocument.getDocumentFor(yeleSearchCriteria.getString());////Create Document object
				// No output template is passed here. Each returned Order element is itself sent to
				// changeOrder once its hold types are added, so every attribute getOrderList
				// returns goes along with it.
				Document docOutOrderList = CommonUtil.invokeAPI(env, "getOrderList", docIn.getDocument());////Invoke getOrderList
				YFCDocument yDocSearchOrderList = YFCDocument.getDocumentFor(docOutOrderList);////Create Document with output of getOrderList api
				log.debug("Output of getOrderList API -" + yDocSearchOrderList.getString()); ////Log output of getOrderList API
				YFCNodeList<YFCElement> ynlSearchOrder = yDocSearchOrderList.getElementsByTagName("Order");//// Get the Orders

				for (int i = 0; i < ynlSearchOrder.getLength(); i++)////Loop up to the number of orders returned
				{
					YFCElement yeleOrder = (YFCElement) ynlSearchOrder.item(i);// Get element of Order
					YFCElement yeleOrderHoldTypes = yeleOrder.createChild("OrderHoldTypes");//// <OrderHoldTypes/> element
					String strOHK = yeleOrder.getAttribute("OrderHeaderKey");// Fetch OHK

					////API call to validate getOrderHoldTypeList
					Document docOHT = XMLUtil.createDocument("OrderHoldType");////Create New Documnet
					Element eleOHT = docOHT.getDocumentElement();//// Get the root element
					eleOHT.setAttribute("OrderHeaderKey", strOHK);//// set OHK attribute
					
					// The order's current hold types, limited to HoldType, ReasonText and Status,
					// are read before deciding what to add.
					YFCDocument getOrdHoldTypesTemplate = getOrderHoldTypeListOutputTemplate();
					log.debug("Input of getOrderHoldTypeList API -" + XmlUtils.getString(docOHT)); ////Log input for getOrderHoldTypeList
					Document docOutOHT = CommonUtil.invokeAPI(env, getOrdHoldTypesTemplate.getDocument(), FenlatiaConstants.API_GET_ORDER_HOLD_TYPE_LIST, docOHT);// Invoke getOrderHoldType API
					YFCDocument ydocOHT = YFCDocument.getDocumentFor(docOutOHT);//// Create document
					YFCElement yeleOHT = ydocOHT.getDocumentElement();////Get the root element
					
					log.debug("getOrderHoldTypeList O/P -1" + yeleOHT.getString()); ////Log Output
					
					YFCNodeList<YFCElement> ynlOHT = yeleOHT.getElementsByTagName("OrderHoldType");//// Get OrderHoldType element
					log.debug("Holds from the  I/P -1" + yeleTargetHoldAttributes.getString()); ////Log Input

					YFCNodeList<YFCElement> ynlHoldTypes = yeleTargetHoldAttributes.getElementsByTagName("HoldType");//Get HoldType elements

					for (int k = 0; k < ynlHoldTypes.getLength(); k++)//// Loop up to length
					{
						YFCElement yeleHold = (YFCElement) ynlHoldTypes.item(k);// Get element
						String strType = yeleHold.getAttribute("HoldType");// HoldType
						String strStatus = yeleHold.getAttribute("Status");// HoldStatus
						String strReason = yeleHold.getAttribute("ReasonText");// ReasonText
						if (strStatus.equals("1100"))// Hold Status is Open
						{
							log.debug("Created" + yeleHold.getString()); ////Log String
							if (ynlOHT.getLength() >= 1) ////If output of getOrderHoldTypeList is not null
							{
								boolean boolOpenHoldExists = false;
								for (int j = 0; j < ynlOHT.getLength(); j++)////Loop upto length of OrderHoldType
								{
									YFCElement yeleOrderHold = (YFCElement) ynlOHT.item(j);// Get element
									String strOrderHoldTpye = yeleOrderHold.getAttribute("HoldType");// HoldType
									String strOrderHoldStatus = yeleOrderHold.getAttribute("Status");// HoldStatus

									// An open request is skipped when the order already has that
									// hold type open, so the same hold is not added twice.
									if (strType.equals(strOrderHoldTpye) && strOrderHoldStatus.equals("1100")) //// If open hold of same HoldType exists
									{
										boolOpenHoldExists = true;
										break;
									}
								}
								if (!boolOpenHoldExists)
								{
									YFCElement yeleOrderHoldType = yeleOrderHoldTypes.createChild("OrderHoldType");////Get OrderHoldType element
									yeleOrderHoldType.setAttribute("HoldType", strType);// Set HoldType
									yeleOrderHoldType.setAttribute("ReasonText", strReason); // Set ReasonText
									yeleOrderHoldType.setAttribute("Status", strStatus);////Set Status
								}
							} else {
								// With no holds on the order at all, an open request is always
								// added.
								YFCElement yeleOrderHoldType = yeleOrderHoldTypes.createChild("OrderHoldType");////<OrderHoldType/> element
								yeleOrderHoldType.setAttribute("HoldType", strType);// setting Hold type
								yeleOrderHoldType.setAttribute("ReasonText", strReason);////Set ReasonText
								yeleOrderHoldType.setAttribute("Status", strStatus);////Set Hold Status
							}
						} else if (strStatus.equals("1300")) // Hold Status is Resolved
						{
							if (ynlOHT.getLength() >= 1) {
								for (int j = 0; j < ynlOHT.getLength(); j++) {
									YFCElement yeleOrderHold = (YFCElement) ynlOHT.item(j);// Get element
									String strOrderHoldTpye = yeleOrderHold.getAttribute("HoldType");// HoldType
									String strOrderHoldStatus = yeleOrderHold.getAttribute("Status");// HoldStatus
									
									// One resolve entry is added for each open record of this
									// type. Two open records of the same type therefore give two
									// entries. Input statuses other than 1100 and 1300 add
									// nothing.
									if (strType.equals(strOrderHoldTpye) && strOrderHoldStatus.equals("1100")) ////If Hold Status is Resolved in input and Open in output  
									{// Hence, Add it to I/P to reverse it

										YFCElement yeleOrderHoldType = yeleOrderHoldTypes.createChild("OrderHoldType");// Get OrderHolds Type
										yeleOrderHoldType.setAttribute("HoldType", strType);// set HoldType
										yeleOrderHoldType.setAttribute("ReasonText", strReason);// set ReasonText
										yeleOrderHoldType.setAttribute("Status", strStatus);////set Hold Status
									}
								}
							}
						}

					}
					// The order element, with its OrderHoldTypes child, is the changeOrder input.
					// It is sent even when no hold entry was added.
					YFCDocument ydocChangeOrder = YFCDocument.getDocumentFor(yeleOrder.getString());// Create document Object
					log.debug("I/P to changeOrder - 1" + ydocChangeOrder.getString());//// Logging the input
					docOutChangeOrder = CommonUtil.invokeService(env, "FenlatiaMUChangeSync", ydocChangeOrder.getDocument());
				}

				return docOutChangeOrder;
			} else {
				// Explicit list: the same compare-and-add rules as the search branch, applied to
				// each order given in <OrderList/>.
				for (int i = 0; i < ynlOrder.getLength(); i++)////Loop up to the number of orders returned
				{
					YFCElement yeleOrder = (YFCElement) ynlOrder.item(i);// Get Order
					YFCElement yeleOrderHoldTypes = yeleOrder.createChild("OrderHoldTypes");//// <OrderHoldTypes/> element
					String strOHK = yeleOrder.getAttribute("OrderHeaderKey");// Fetch OHK

					//// Forming input to getOrderHoldTypeList
					Document docOHT = XMLUtil.createDocument("OrderHoldType");////Create New Documnet
					Element eleOHT = docOHT.getDocumentElement();////Get the root element
					eleOHT.setAttribute("OrderHeaderKey", strOHK);//// set OHK attribute
					
					YFCDocument getOrdHoldTypesTemplate = getOrderHoldTypeListOutputTemplate();
					log.debug("Input of getOrderHoldTypeList API -" + XmlUtils.getString(docOHT)); ////Log input for getOrderHoldTypeList
					Document docOutOHT = CommonUtil.invokeAPI(env, getOrdHoldTypesTemplate.getDocument(), FenlatiaConstants.API_GET_ORDER_HOLD_TYPE_LIST, docOHT);// Invoke getOrderHoldType API
					YFCDocument ydocOHT = YFCDocument.getDocumentFor(docOutOHT);//// Create document
					YFCElement yeleOHT = ydocOHT.getDocumentElement();////Get the root element
										
					log.debug("getOrderHoldTypeList O/P -2" + yeleOHT.getString()); ////Log Output
					
					YFCNodeList<YFCElement> ynlOHTAPIOut = yeleOHT.getElementsByTagName("OrderHoldType");//// Get OrderHoldType element
					log.debug("Holds from the  I/P -2" + yeleTargetHoldAttributes.getString()); ////Log Input
					YFCNodeList<YFCElement> ynlHoldTypes = yeleTargetHoldAttributes.getElementsByTagName("HoldType");//Get HoldType elements
					for (int k = 0; k < ynlHoldTypes.getLength(); k++)//// Loop up to length
					{
						YFCElement yeleHold = (YFCElement) ynlHoldTypes.item(k);// Get element
						String strType = yeleHold.getAttribute("HoldType");// HoldType
						String strStatus = yeleHold.getAttribute("Status");// HoldStatus
						String strReason = yeleHold.getAttribute("ReasonText");// ReasonText
						
						log.debug(strType + "|->" + strStatus + "|->" + strReason); ////Log output
						if (strStatus.equals("1100"))// Hold Status is Open
						{
							log.debug("Created->2" + yeleHold.getString()); ////Log status				
							if (ynlOHTAPIOut.getLength() >= 1) ////Total length of nodelist
							{
								boolean boolOpenHoldExists = false;
								for (int j = 0; j < ynlOHTAPIOut.getLength(); j++)////Loop up to length
								{
									YFCElement yeleOrderHold = (YFCElement) ynlOHTAPIOut.item(j);// Get element
									String strOrderHoldTpye = yeleOrderHold.getAttribute("HoldType");// HoldType
									String strOrderHoldStatus = yeleOrderHold.getAttribute("Status");// HoldStatus
									
									// An open request is skipped when that hold type is already
									// open on the order.
									if (strType.equals(strOrderHoldTpye) && strOrderHoldStatus.equals("1100")) //// If open hold of same HoldType exists
									{
										boolOpenHoldExists = true;
										break;
									}
								}
								if (!boolOpenHoldExists)
								{
									YFCElement yeleOrderHoldType = yeleOrderHoldTypes.createChild("OrderHoldType");//// <OrderHoldType/> element
									yeleOrderHoldType.setAttribute("HoldType", strType);// set HoldType
									yeleOrderHoldType.setAttribute("ReasonText", strReason); ////Set ReasonText
									yeleOrderHoldType.setAttribute("Status", strStatus); ////Set status
								}
							} else {
								log.debug("Value of k3" + k); ////Log index
								YFCElement yeleOrderHoldType = yeleOrderHoldTypes.createChild("OrderHoldType");//// <OrderHoldType/> element
								yeleOrderHoldType.setAttribute("HoldType", strType);// setting Hold type
								yeleOrderHoldType.setAttribute("ReasonText", strReason);////Set ReasonText
								yeleOrderHoldType.setAttribute("Status", strStatus);////Set Hold Status
							}
						} else if (strStatus.equals("1300")) // Hold Status is Resolved
						{
							log.debug("Resolved-->" + yeleHold.getString() + " length" + ynlOHTAPIOut.getLength()); ////Log status

							if (ynlOHTAPIOut.getLength() >= 1) ////If there is atleast one hold type
							{
								for (int j = 0; j < ynlOHTAPIOut.getLength(); j++)//// Loop up to length
								{
									YFCElement yeleOrderHold = (YFCElement) ynlOHTAPIOut.item(j);// Get element
									String strOrderHoldTpye = yeleOrderHold.getAttribute("HoldType");// HoldType
									String strOrderHoldStatus = yeleOrderHold.getAttribute("Status");// HoldStatus
									
									log.debug("Resolved-1->" + yeleOrderHold.getString() + " strType" + strType); ////Log status

									// One resolve entry is added for each open record of this type
									// found on the order.
									if (strType.equals(strOrderHoldTpye) && strOrderHoldStatus.equals("1100")) ////If Hold Status is Resolved in input and Open in output
									{// Hence, Add it to I/P to reverse it
										YFCElement yeleOrderHoldType = yeleOrderHoldTypes.createChild("OrderHoldType");// Get OrderHolds Type
										yeleOrderHoldType.setAttribute("HoldType", strType);// set HoldType
										yeleOrderHoldType.setAttribute("ReasonText", strReason);// set ReasonText
										yeleOrderHoldType.setAttribute("Status", strStatus);////set Hold Status
									}
								}
							}
						}
					}
					// The order element from the request, with OrderHoldTypes added, is sent
					// as-is.
					YFCDocument ydocChangeOrder = YFCDocument.getDocumentFor(yeleOrder.getString()); // Create document Object
					log.debug("I/P to changeOrder - 2" + ydocChangeOrder.getString()); ////Logging the input
					docOutChangeOrder = CommonUtil.invokeService(env, "FenlatiaMUChangeSync", ydocChangeOrder.getDocument());//// Invoke FenlatiaMUChangeSync service
				}
				return docOutChangeOrder;
			}
		} else {
			log.error("Invalid XML, Input is missing all or some of the tags <Order/> or <OrderList/> or <HoldsData/>");
			throw new YFSException("Invalid XML", "MASS0002", "Input is missing all or some of the tags <Order/> or <OrderList/> or <HoldsData/>");
		}

	}

	/**
	 * Sets ReqCancelDate, ReqShipDate and ExtnArriveByDate on each order and on all its lines.
	 * Needs <Order/>, <OrderList/> and <Attributes/>, else MASS0003.
	 */
	public Document updateHeaderDateDetails(YFSEnvironment env, Document inXml) {
		Document docOutChangeOrder = null;
		log.debug("::CarterApplyMassCharges.updateHeaderDateDetails in xml is::" + XmlUtils.getString(inXml));////Logging the XML input
		YFCDocument ydocIn = YFCDocument.getDocumentFor(inXml);////Convert XML input to YFCDocument object
		YFCElement yeleInXml = ydocIn.getDocumentElement(); // Get Document Element
		YFCElement yeleSearchCriteria = yeleInXml.getChildElement("Order");// <Order/> element
		boolean boolFollowSearch = false;
		YFCElement yeleOrderList = yeleInXml.getChildElement("OrderList");//// <OrderList/> element
		YFCElement yeleDateAttributes = yeleInXml.getChildElement("Attributes");//<Attributes/> element
		if (yeleSearchCriteria != null && yeleOrderList != null && yeleDateAttributes != null) {
			String strReqCancelDate = null;
			String strReqDelDate = null;
			String strShpDate = null;
			if (yeleDateAttributes != null) {
				strReqCancelDate = yeleDateAttributes.getAttribute("ReqCancelDate");////Get cancel date
				strReqDelDate = yeleDateAttributes.getAttribute("ReqDeliveryDate");////Get deliver date
				strShpDate = yeleDateAttributes.getAttribute("ReqShipDate");////Get Ship date
			}
			YFCNodeList<YFCElement> ynlOrder = yeleOrderList.getElementsByTagName("Order");// Get List of Orders
			YFCElement yeleFirstOrder = (YFCElement) ynlOrder.item(0);// Get Fist Order
			String strOrdHK = yeleFirstOrder.getAttribute("OrderHeaderKey");// Get OHK

			if (XMLUtil.isVoid(strOrdHK) || strOrdHK.equals("null")) {
				boolFollowSearch = true;
			}
			if (boolFollowSearch) {
				//// Forming input for getOrderList API
				YFCDocument docIn = YFCDocument.getDocumentFor(yeleSearchCriteria.getString());////Create Document object
				Document docOutOrderList = CommonUtil.invokeAPI(env, "getOrderList", docIn.getDocument());
				YFCDocument searchOrderList = YFCDocument.getDocumentFor(docOutOrderList);
				YFCNodeList<YFCElement> ylOrder = searchOrderList.getElementsByTagName("Order");
				for (int i = 0; i < ylOrder.getLength(); i++) {
					YFCElement yeleOrder = (YFCElement) ylOrder.item(i);

					YFCElement yeleOrderLines = yeleOrder.createChild("OrderLines");
					String strOrderHeaderKey = yeleOrder.getAttribute("OrderHeaderKey");
					// One getOrderLineList call is made per order. The line keys let each date be
					// written on every line as well as on the header.
					List<String> OLKList = getOrderLineKeyList(env, strOrderHeaderKey);

					// Blank dates are skipped so the order keeps its existing values for them.
					// ReqDeliveryDate is written as ExtnArriveByDate under Extn, not as a header
					// attribute.
					if (strReqCancelDate != null && !strReqCancelDate.equals("")) { ////Logic to push different dates
						yeleOrder.setAttribute("ReqCancelDate", strReqCancelDate); ////Set ReqCancelDate
					}
					if (strReqDelDate != null && !strReqDelDate.equals("")) {
						YFCElement yeleOrderExtn = yeleOrder.createChild("Extn");//// <Extn/> element
						yeleOrderExtn.setAttribute("ExtnArriveByDate", strReqDelDate);//// Set ExtnArriveByDate
					}
					if (strShpDate != null && !strShpDate.equals("")) {
						yeleOrder.setAttribute("ReqShipDate", strShpDate);////Set ReqShipDate attribute
					}
					// When getOrderLineList returns no lines, the list is empty and only the
					// header dates change.
					for(String OLK:OLKList)
					{
						YFCElement yeleOrderLine = yeleOrderLines.createChild("OrderLine");////Get <OrderLine/>
						yeleOrderLine.setAttribute("OrderLineKey", OLK);////Set OLK
						
						if (strReqCancelDate != null && !strReqCancelDate.equals("")) { ////Logic to push different dates
							yeleOrderLine.setAttribute("ReqCancelDate", strReqCancelDate); ////Set ReqCancelDate
						}
						if (strReqDelDate != null && !strReqDelDate.equals("")) {
							YFCElement yeleOrderLineExtn = yeleOrderLine.createChild("Extn");//// <Extn/> element
							yeleOrderLineExtn.setAttribute("ExtnArriveByDate", strReqDelDate);//// Set ExtnArriveByDate
						}
						if (strShpDate != null && !strShpDate.equals("")) {
							yeleOrderLine.setAttribute("ReqShipDate", strShpDate);////Set ReqShipDate attribute
						}
					}
	
					YFCDocument ydocChangeOrder = YFCDocument.getDocumentFor(yeleOrder.getString());// Create document Object
					log.debug("I/P to changeOrder - 3" + ydocChangeOrder.getString());//// Logging the input
					docOutChangeOrder = CommonUtil.invokeService(env, "FenlatiaMUChangeSync", ydocChangeOrder.getDocument());//// Invoke FenlatiaMUChangeSync service
				}
				return docOutChangeOrder;
			} else {
				// Explicit list: same header-and-lines date changes as the search branch.
				for (int i = 0; i < ynlOrder.getLength(); i++)////Run up to Length of Node
				{
					YFCElement yeleOrder = (YFCElement) ynlOrder.item(i);// Get element Order
					YFCElement yeleOrderLines = yeleOrder.createChild("OrderLines");
					String strOrderHeaderKey = yeleOrder.getAttribute("OrderHeaderKey");
					List<String> OLKList = getOrderLineKeyList(env, strOrderHeaderKey);
						
					if (strReqCancelDate != null && !strReqCancelDate.equals("")) { ////Logic to push different dates
						yeleOrder.setAttribute("ReqCancelDate", strReqCancelDate); ////Set ReqCancelDate
					}
					if (strReqDelDate != null && !strReqDelDate.equals("")) {
						YFCElement yeleOrderExtn = yeleOrder.createChild("Extn");//// <Extn/> element
						yeleOrderExtn.setAttribute("ExtnArriveByDate", strReqDelDate);//// Set ExtnArriveByDate
					}
					if (strShpDate != null && !strShpDate.equals("")) {
						yeleOrder.setAttribute("ReqShipDate", strShpDate);////Set ReqShipDate attribute
					}
					
					for(String OLK:OLKList)
					{
						YFCElement yeleOrderLine = yeleOrderLines.createChild("OrderLine");////Get <OrderLine/>
						yeleOrderLine.setAttribute("OrderLineKey", OLK);////Set OLK
						
						if (strReqCancelDate != null && !strReqCancelDate.equals("")) { ////Logic to push different dates
							yeleOrderLine.setAttribute("ReqCancelDate", strReqCancelDate); ////Set ReqCancelDate
						}
						if (strReqDelDate != null && !strReqDelDate.equals("")) {
							YFCElement yeleOrderLineExtn = yeleOrderLine.createChild("Extn");//// <Extn/> element
							yeleOrderLineExtn.setAttribute("ExtnArriveByDate", strReqDelDate);//// Set ExtnArriveByDate
						}
						if (strShpDate != null && !strShpDate.equals("")) {
							yeleOrderLine.setAttribute("ReqShipDate", strShpDate);////Set ReqShipDate attribute
						}
					}

					YFCDocument ydocChangeOrder = YFCDocument.getDocumentFor(yeleOrder.getString());// Create document Object
					log.debug("I/P to changeOrder - 4" + ydocChangeOrder.getString());//// Logging the input
					docOutChangeOrder = CommonUtil.invokeService(env, "FenlatiaMUChangeSync", ydocChangeOrder.getDocument());//// Invoke FenlatiaMUChangeSync service
				}
				return docOutChangeOrder;
			}
		} else {
			log.error("Invalid XML, Input is missing all or some of the tags <Order/> or <OrderList/> or <Attributes/>");
			throw new YFSException("Invalid XML", "MASS0003", "Input is missing all or some of the tags <Order/> or <OrderList/> or <Attributes/>");
		}

	}
	
	/**
	 * Returns every OrderLineKey of the order, in the order getOrderLineList lists them. The list
	 * is empty when the API output is null.
	 */
	private List<String> getOrderLineKeyList(YFSEnvironment env,String OrderHeaderKey)
	{
		List<String> listOLK = new ArrayList<String>();
		//create input document for getOrderLineList API
		YFCDocument yDocgetOrdLineLst = YFCDocument.createDocument("OrderLine");
		//set order header key to input
		yDocgetOrdLineLst.getDocumentElement().setAttribute("OrderHeaderKey", OrderHeaderKey);
		YFCDocument getOrdLineTemplate = getOrderListOutputTemplate();
		Document docOutgetOrderDetails = CommonUtil.invokeAPI(env, getOrdLineTemplate.getDocument(),
				"getOrderLineList", yDocgetOrdLineLst.getDocument());
		if (docOutgetOrderDetails != null) {
			//if output of getOrderLineList is not null then create Document from the output
			Document getOrdLineListDoc = docOutgetOrderDetails;
			YFCDocument yDocGetOrdLineList = YFCDocument.getDocumentFor(getOrdLineListDoc);
			YFCElement yeleGetOrdLineList = yDocGetOrdLineList.getDocumentElement();
			YFCNodeList<YFCElement> ynlOrderLine = yeleGetOrdLineList.getElementsByTagName("OrderLine");
			int iOrdLineLenght = ynlOrderLine.getLength();
			for(int i=0;i<iOrdLineLenght;i++)
			{
				YFCElement yeleOrderLine = (YFCElement) ynlOrderLine.item(i);
				String strOLK = yeleOrderLine.getAttribute("OrderLineKey");
				listOLK.add(strOLK);
			}
		}
		return listOLK;
	}
	
	/**
	 * Template for getOrderLineList that keeps only OrderLineKey.
	 */
	private YFCDocument getOrderListOutputTemplate() {
		YFCDocument getOrderLineListTemplate = YFCDocument.createDocument("OrderLineList");
		YFCElement getOrderLineListElement = getOrderLineListTemplate.getDocumentElement().createChild("OrderLine");
		getOrderLineListElement.setAttribute("OrderLineKey", "");
		log.debug("::template :: getOrderLineList " + getOrderLineListTemplate.toString());
		return getOrderLineListTemplate;
	}

	/**
	 * Sets PriorityNumber on each order. Needs <Order/>, <OrderList/> and <Priority/>, else
	 * MASS0004.
	 */
	public Document updatePriorityDetails(YFSEnvironment env, Document inXml) {
		Document docOutChangeOrder = null;
		log.debug("::CarterApplyMassCharges.updatePriorityDetails in xml is::" + XmlUtils.getString(inXml)); ////Logging the XML input
		YFCDocument ydocIn = YFCDocument.getDocumentFor(inXml);////Convert XML input to YFCDocument object
		YFCElement yeleInXml = ydocIn.getDocumentElement();
		YFCElement yeleSearchCriteria = yeleInXml.getChildElement("Order");// <Order/> element
		boolean boolFollowSearch = false;
		YFCElement yeleOrderList = yeleInXml.getChildElement("OrderList");//// <OrderList/> element
		YFCElement yelePriorityAttributes = yeleInXml.getChildElement("Priority");//// <Priority/> element
		if (yeleSearchCriteria != null && yeleOrderList != null && yelePriorityAttributes != null) {
			YFCNodeList<YFCElement> ynlOrder = yeleOrderList.getElementsByTagName("Order");// Get the Order list
			YFCElement yeleFirstOrder = (YFCElement) ynlOrder.item(0);// Get the first order
			String strOrdHK = yeleFirstOrder.getAttribute("OrderHeaderKey");// Get the OHK

			if (XMLUtil.isVoid(strOrdHK) || strOrdHK.equals("null")) {
				boolFollowSearch = true;
			}
			// A blank PriorityNo ends the request after validation, with no search and no change,
			// and the input is returned.
			String strPriorityNo = yelePriorityAttributes.getAttribute("PriorityNo");// Get priority
			if (strPriorityNo != null && !strPriorityNo.equals("")) {
				if (boolFollowSearch) {
					YFCDocument docIn = YFCDocument.getDocumentFor(yeleSearchCriteria.getString());// Create Document object
					Document docOutOrderList = CommonUtil.invokeAPI(env, "getOrderList", docIn.getDocument());// Invoke getOrderList API
					YFCDocument searchOrderList = YFCDocument.getDocumentFor(docOutOrderList);
					YFCNodeList<YFCElement> ynlSearchOrder = searchOrderList.getElementsByTagName("Order");
					for (int i = 0; i < ynlSearchOrder.getLength(); i++)// Run up to the number of orders
					{
						YFCElement yeleOrder = (YFCElement) ynlSearchOrder.item(i);// Get the element Order
						// The request's PriorityNo is sent as the PriorityNumber attribute of the
						// changeOrder input.
						yeleOrder.setAttribute("PriorityNumber", strPriorityNo);// Set priority number
						YFCDocument ydocChangeOrder = YFCDocument.getDocumentFor(yeleOrder.getString());// Create document Object
						log.debug("I/P to changeOrder - 5" + ydocChangeOrder.getString());//// Logging the input
						docOutChangeOrder = CommonUtil.invokeService(env, "FenlatiaMUChangeSync", ydocChangeOrder.getDocument());//// Invoke FenlatiaMUChangeSync service
					}
					return docOutChangeOrder;
				} else {
					// Explicit list: each given order gets the same PriorityNumber.
					for (int i = 0; i < ynlOrder.getLength(); i++)// Run up to the number of orders
					{
						YFCElement yeleOrder = (YFCElement) ynlOrder.item(i);// Get the element Order
						yeleOrder.setAttribute("PriorityNumber", strPriorityNo);// Set priority number
						YFCDocument ydocChangeOrder = YFCDocument.getDocumentFor(yeleOrder.getString());// Create document Object
						log.debug("I/P to changeOrder - 6" + ydocChangeOrder.getString());//// Logging the input
						docOutChangeOrder = CommonUtil.invokeService(env, "FenlatiaMUChangeSync", ydocChangeOrder.getDocument());//// Invoke FenlatiaMUChangeSync service
					}
					return docOutChangeOrder;
				}
			} else {
				log.debug("I/P has null or blank PriorityNo");////Log status
				return inXml;
			}
		} else {
			log.error("Invalid XML, Input is missing all or some of the tags <Order/> or <OrderList/> or <Priority/>");
			throw new YFSException("Invalid XML", "MASS0004", "Input is missing all or some of the tags <Order/> or <OrderList/> or <Priority/>");
		}
	}

	/**
	 * Template for getOrderHoldTypeList. These three attributes are the only ones
	 * updateHoldDetails compares or copies.
	 */
	private YFCDocument getOrderHoldTypeListOutputTemplate() {
		YFCDocument getOrderHoldTypesTemplate = YFCDocument.createDocument("OrderHoldTypes");
		YFCElement getOrderHoldTypeElement = getOrderHoldTypesTemplate.getDocumentElement().createChild("OrderHoldType");
		getOrderHoldTypeElement.setAttribute("HoldType", "");
		getOrderHoldTypeElement.setAttribute("ReasonText", "");
		getOrderHoldTypeElement.setAttribute("Status", "");
		log.debug("::template :: getOrderHoldTypeList " + getOrderHoldTypesTemplate.toString());
		return getOrderHoldTypesTemplate;
	}

	/**
	 * Takes a ready-made API input. A ReleaseOrder root goes to releaseOrder and anything else
	 * goes to changeOrder, both unchanged. The input is returned, not the API output.
	 */
	public Document processChangesFromUI(YFSEnvironment env, Document inXml) {
		log.beginTimer("processChangesFromUI");
		YFCDocument ydocIn = YFCDocument.getDocumentFor(inXml);
		YFCElement yeleInXml = ydocIn.getDocumentElement();
		String strNodeName = yeleInXml.getDOMNode().getNodeName();
		if (strNodeName.equals("ReleaseOrder")) {
			log.debug("Order selected for offline release is "+yeleInXml);
			// Manual Touch
			((YFSContext) env).setProgID("console");
			FenlatiaCommonUtil.invokeAPI(env, "releaseOrder", inXml);
		} else {
			log.debug("Invoking changeOrder API with input "+yeleInXml);
			FenlatiaCommonUtil.invokeAPI(env, "changeOrder", inXml);
		}
		log.endTimer("processChangesFromUI");
		return inXml;
	}
}
