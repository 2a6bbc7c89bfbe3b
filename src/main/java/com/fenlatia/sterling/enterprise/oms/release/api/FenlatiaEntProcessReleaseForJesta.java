/*
 * Turns an order release into an outbound OrderRelease message marked for Jesta, after first
 * stamping derived values on the stored release. processReleaseToJesta guards each OrderReleaseKey
 * with a transaction object, then calls addDCAttributesToRelease and prepMsgToJesta in that order.
 * addDCAttributesToRelease reads the order, the order's releases and the DC transit-days flow,
 * then derives a ship-from-DC date, a fill rate and a multiple-ship-node flag and saves them
 * through changeRelease. prepMsgToJesta copies order, item and Extn line data into the message,
 * and StampOrdStatus sums each line's quantity in status 3200.
 */
package com.fenlatia.sterling.enterprise.oms.release.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Custom API whose entry point is processReleaseToJesta; the other methods are private helpers
 * called from it.
 */
public class FenlatiaEntProcessReleaseForJesta extends FenlatiaBaseCustomAPI {
	
	
	private YFCLogCategory log = YFCLogCategory.instance(FenlatiaEntProcessReleaseForJesta.class);
	public Document processReleaseToJesta(YFSEnvironment env, Document docIpXml) throws Exception{
		
		log.beginTimer("FenlatiaEntProcessReleaseForJesta.processReleaseToJesta");
		Document docOpXml = null;
		Element eleIpXml = docIpXml.getDocumentElement();
		String ork = eleIpXml.getAttribute("OrderReleaseKey");
		// The flag is keyed by release key, so different releases in the same transaction are
		// processed independently.
		String obj = (String)env.getTxnObject("ENT_CAN_RELEASE_EVENT_"+ork);
		//If this release was already processed in this transaction, mark it as a nested invocation and exit
		if(obj!=null && obj.equals("Y"))
		{
			// A nested call returns the input document itself, flagged, rather than a Jesta
			// message.
			eleIpXml.setAttribute("ReleaseEventNestedInvocation", "Y");
			return docIpXml;
		}
		// Set before the DC stamping so that any re-entry for this release during changeRelease or
		// the flows exits at the check above.
		env.setTxnObject("ENT_CAN_RELEASE_EVENT_"+ork, "Y");
		eleIpXml.setAttribute("ReleaseEventNestedInvocation", "N");
		
		//Before processing message, stamp DC attributes on the release.
		this.addDCAttributesToRelease(env, docIpXml);
		
		Document docOpMsgToJesta = FenlatiaXMLUtil.createDocument("OrderRelease");
		
		Element eleOpMsgToJesta = docOpMsgToJesta.getDocumentElement();
		eleOpMsgToJesta.setAttribute("MessageDestination", "Jesta");
		
		// Must run after the guard; the message is built only from the incoming document, not from
		// the values just saved by changeRelease.
		prepMsgToJesta(eleIpXml,docOpMsgToJesta);
		log.debug("::Message to Jesta is::" +XmlUtils.getString(docOpMsgToJesta.getDocumentElement()));
		log.endTimer("FenlatiaEntProcessReleaseForJesta.processReleaseToJesta");
		return docOpMsgToJesta;
	}
	
	private void prepMsgToJesta(Element eleIpXml, Document docOpMsgToJesta){
		//Create Structure
		Element eleOpMsgToJesta = docOpMsgToJesta.getDocumentElement();
		
		Element eleOrder = FenlatiaXMLUtil.createChild(eleOpMsgToJesta,"Order");
		String strEntCode = eleIpXml.getAttribute("EnterpriseCode");
		String strOrdNo = eleIpXml.getAttribute("SalesOrderNo");
		eleOrder.setAttribute("EnterpriseCode", strEntCode);
		eleOrder.setAttribute("OrderNo", strOrdNo);
		
		
		Element eleOLinesOpJes = FenlatiaXMLUtil.createChild(eleOpMsgToJesta,"OrderLines");
		
		// The path starts with //, so it searches from the document root rather than from
		// eleIpXml.
		NodeList nlOLine = FenlatiaXpathUtil.getNodeList(eleIpXml, "//OrderRelease/OrderLine");
		int iLength = nlOLine.getLength();
		
		log.verbose("::Input xml coming in method prepMsgToJesta is::"+XmlUtils.getString(eleIpXml)+ " and length is:"+iLength);
		for (int i=0;i<iLength;i++){
			Element eleOLine = (Element) nlOLine.item(i);
			Element eleOLineJesta = FenlatiaXMLUtil.createChild(eleOLinesOpJes,"OrderLine");
			String strPLNo = eleOLine.getAttribute("PrimeLineNo");
			String strSLNo = eleOLine.getAttribute("SubLineNo");
			//Get Item Details
			Element eleItemJest =  FenlatiaXMLUtil.createChild(eleOLineJesta,"Item");
			// Takes the first Item descendant of the line; a line without one makes eleItmOL null.
			Element eleItmOL = (Element) eleOLine.getElementsByTagName("Item").item(0);
			String strItm = eleItmOL.getAttribute("ItemID");
			eleItemJest.setAttribute("ItemID", strItm);
			
			//Get Extn details
			Element eleOLJestExtn = FenlatiaXMLUtil.createChild(eleOLineJesta,"Extn");
			// Takes the first Extn descendant of the line in document order.
			Element eleOLExtn = (Element)eleOLine.getElementsByTagName("Extn").item(0);
			String strExtnJestLinNo = eleOLExtn.getAttribute("ExtnJestaLineNo");
			eleOLJestExtn.setAttribute("ExtnJestaLineNo",strExtnJestLinNo );
			String strExtnJestSkuCoun = eleOLExtn.getAttribute("ExtnJestaSKUCounter");
			eleOLJestExtn.setAttribute("ExtnJestaSKUCounter", strExtnJestSkuCoun);
			
			//Stamp order statuses
			Element eleOrdStatsJest = FenlatiaXMLUtil.createChild(eleOLineJesta, "OrderStatuses");
			// Re-selects this line's status entries by PrimeLineNo and SubLineNo, keeping only
			// status 3200.
			NodeList nlOrdStatRel = FenlatiaXpathUtil.getNodeList(eleIpXml, "//OrderRelease/OrderLine[@PrimeLineNo='"+strPLNo+"' and @SubLineNo='"+strSLNo+"']" +
							"/OrderStatuses/OrderStatus[@Status='"+3200+"']");
			
			int iLenOrdStatrel = nlOrdStatRel.getLength();
			log.verbose("::Length of status elements matching criteria is::"+iLenOrdStatrel);
			// With no matching status the line keeps an empty OrderStatuses element.
			if(iLenOrdStatrel > 0 )
			{
				StampOrdStatus(nlOrdStatRel, eleOrdStatsJest);
			}
		}
		
		
	}
	
	/**
	 * Writes a single OrderStatus whose StatusQty is the sum of TotalQuantity over all matched
	 * entries.
	 */
	private void StampOrdStatus(NodeList nlOrdStatRel, Element eleOrdStatsJest){
		int iLenOrdStatrel = nlOrdStatRel.getLength();
		int iTtlRelQtyOL = 0; 
		Element eleOLStatJest = FenlatiaXMLUtil.createChild(eleOrdStatsJest, "OrderStatus");
		
		for(int j=0;j<iLenOrdStatrel;j++)
		{
			Element eleOLStatusRel = (Element) nlOrdStatRel.item(j);
			String strStatQty = eleOLStatusRel.getAttribute("TotalQuantity");
			if(!YFCCommon.isVoid(strStatQty))
			{
				// Each quantity is truncated to int before adding, so 2.7 and 1.5 give 2 + 1 = 3;
				// blank quantities are skipped.
				iTtlRelQtyOL = iTtlRelQtyOL+(int)Float.parseFloat(strStatQty);
			}
		}
		
		
		eleOLStatJest.setAttribute("StatusQty", Integer.toString(iTtlRelQtyOL));
	}
	/**
	 * Reads the release and saves three Extn values on it through changeRelease with Override set:
	 * ExtnShipFromDCDate, ExtnReleaseFillRate and ExtnMultipleShipNodes.
	 */
	private void addDCAttributesToRelease(YFSEnvironment env, Document docIpXml) throws Exception
	{
		 
		log.debug("In addDCAttributesToRelease");
		log.debug("Input is: "+XmlUtils.getString(docIpXml));
		
		YFCDocument releaseDoc = YFCDocument.getDocumentFor(docIpXml);
		YFCElement releaseEle = releaseDoc.getDocumentElement();
		
		String ohk = releaseEle.getAttribute("OrderHeaderKey");
		String ork = releaseEle.getAttribute("OrderReleaseKey");
		
		YFCDocument changeRelDoc = YFCDocument.createDocument("OrderRelease");
		YFCElement chgRelEle = changeRelDoc.getDocumentElement();
		chgRelEle.setAttribute("OrderReleaseKey", ork);
		chgRelEle.setAttribute("Override", "Y");
		YFCElement chgRelExtnEle = chgRelEle.createChild("Extn");
		
		// Get The Order
		YFCElement orderEle = getOrderDetails(env, ohk);
		//Get All Releases for this Order
		YFCElement orderReleaseListEle = getOrderReleaseList(env, ohk);
		
		//Prepare the API to get DC Store Transit Days value and execute it
		String sn = releaseEle.getAttribute("ShipNode");
		String rn = YXPath.getAttribute("/OrderRelease/Order/Extn/@ExtnCustomerDCNo",releaseEle);
		String zc = YXPath.getAttribute("/OrderRelease/PersonInfoShipTo/@ZipCode", releaseEle);
		// Builds an Or of up to three clauses: ship node with receiving DC, ship node with zip
		// code (each only when that value is non-empty), and the ShipNode 'ALL' row, which is
		// always included.
		StringBuffer apiStr = new StringBuffer("<EXTNDcStoreTransitDaysList>").
											 append("<ComplexQuery><Or>");
										if(rn!=null && rn.length()>0)
										{
											apiStr.append("<And><Exp Name='ShipNode' Value='"+sn+"'/>").
												   append("<Exp Name='ReceivingNode' Value='"+rn+"'/></And>");
										}
										if(zc!=null && zc.length()>0){
											apiStr.append("<And><Exp Name='ShipNode' Value='"+sn+"'/>").
												   append("<Exp Name='ZipCode' Value='"+zc+"'/></And>");	
										}
								 apiStr.append("<And><Exp Name='ShipNode' Value='ALL'/></And>").
											 append("</Or></ComplexQuery></EXTNDcStoreTransitDaysList>");
		log.debug("Invoking FenlatiaEntGetDCStoreTransitDaysList with Input: "+apiStr);
		Document outDoc = CommonUtil.executeFlow(env, "FenlatiaEntGetDCStoreTransitDaysList", YFCDocument.getDocumentFor(apiStr.toString()).getDocument());
		log.debug("Finished Invoking FenlatiaEntGetDCStoreTransitDaysList");
		
		YFCDocument transitDaysDoc = YFCDocument.getDocumentFor(outDoc);
		YFCElement transitDaysEle = transitDaysDoc.getDocumentElement();
		log.debug("Got Output: "+transitDaysEle);
		
		//Start with the base 'ALL' value, then add the receiving node or zip code value
		String baseTransitDays = YXPath.getAttribute("/EXTNDcStoreTransitDaysList/EXTNDcStoreTransitDays[@ShipNode='ALL']/@TransitDays",transitDaysEle);
		// When zc or rn is empty these lookups match rows with an empty attribute value, and
		// usually return nothing.
		String zcTransitDays = YXPath.getAttribute("/EXTNDcStoreTransitDaysList/EXTNDcStoreTransitDays[@ShipNode='"+sn+"' and @ZipCode='"+zc+"']/@TransitDays",transitDaysEle);
		String rnTransitDays = YXPath.getAttribute("/EXTNDcStoreTransitDaysList/EXTNDcStoreTransitDays[@ShipNode='"+sn+"' and @ReceivingNode='"+rn+"']/@TransitDays",transitDaysEle);
		
		log.debug("Got baseTransitDays: "+baseTransitDays);
		log.debug("Got zcTransitDays: "+zcTransitDays);
		log.debug("Got rnTransitDays: "+rnTransitDays);
		
		// Stays 0 if any parse below throws, because the sum is assigned only after all three
		// parses succeed.
		Float finalTransitDays = 0f;
		
		// setting null and 0-length or nullValues to 0
		try
		{
			if(baseTransitDays==null || baseTransitDays.length()==0)
			{
				baseTransitDays = "0";
			}
			if(zcTransitDays==null || zcTransitDays.length()==0)
			{
				zcTransitDays = "0";
			}
			if(rnTransitDays==null || rnTransitDays.length()==0)
			{
				rnTransitDays = "0";
			}
			Float baseDays =Float.parseFloat(baseTransitDays);
			Float zcDays = Float.parseFloat(zcTransitDays);
			Float rnDays = Float.parseFloat(rnTransitDays);
			
			finalTransitDays = baseDays;
			// The receiving-DC value wins over the zip value: base 2, rn 3, zc 5 gives 5; with rn
			// 0 the result is 2 + 5 = 7.
			if(rnDays>0){
				finalTransitDays = finalTransitDays + rnDays;
			}
			else
			{
				finalTransitDays = finalTransitDays + zcDays;
			}
		
		}
		catch(Exception e)
		{
			log.error(e);
		}
		
		log.debug("Got finalTransitDays: "+finalTransitDays);
		
		String releaseCancelDate = releaseEle.getAttribute("ReqCancelDate");
		
		log.debug("Got releaseCancelDate: "+releaseCancelDate);
		if(releaseCancelDate != null && releaseCancelDate.length()>0)
		{
			//Set Ship from DC Date to ReqCancelDate minus the final transit days
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// parse reads only the leading yyyy-MM-dd part, so a value with a time part still
			// parses.
			Date reqCancelDate = sdf.parse(releaseCancelDate);
			Calendar currentTime = new GregorianCalendar();
			currentTime.setTimeInMillis(reqCancelDate.getTime());
			// Math.round on a Float returns an int, so 4.5 transit days becomes 5 days subtracted.
			currentTime.add(Calendar.DAY_OF_MONTH, -Math.round(finalTransitDays));
			reqCancelDate = currentTime.getTime();
			chgRelExtnEle.setAttribute("ExtnShipFromDCDate", sdf.format(reqCancelDate));
		}
		log.debug(chgRelExtnEle);
		//Calculate the fill rate of this release
		YFCNodeList<YFCElement> orderLines = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", orderEle);
		Float totalOrderQty = 0f;
		for(YFCElement orderLine: orderLines)
		{
			String qty = orderLine.getAttribute("OrderedQty");
			if(qty!=null && qty.length()>0 )
			{
				totalOrderQty = totalOrderQty + Float.parseFloat(qty);
			}
		}
		// Released quantity is the sum of StatusQuantity over this release's lines.
		YFCNodeList<YFCElement> orderRelLines = YXPath.getYFCNodeList("/OrderRelease/OrderLine", releaseEle);
		Float totalReleasedQty = 0f;
		for(YFCElement orderRelLine: orderRelLines)
		{
			String qty = orderRelLine.getAttribute("StatusQuantity");
			if(qty!=null && qty.length()>0 )
			{
				totalReleasedQty = totalReleasedQty + Float.parseFloat(qty);
			}
		}
		log.debug("totalOrderQty: "+totalOrderQty+", totalReleasedQty : "+totalReleasedQty);
		// Percentage rounded to two decimals: 3 of 4 gives 75.0, and 1 of 3 gives 33.333 then
		// 33.33.
		Float fillRate = (totalReleasedQty/totalOrderQty)*100;
		fillRate = Math.round(fillRate * 100.00f) / 100.00f;
		log.debug("fillRate: "+fillRate);
		chgRelExtnEle.setAttribute("ExtnReleaseFillRate", fillRate.floatValue());
		
		//Check if for this order, more than one ship node has been used
		YFCNodeList<YFCElement> orderReleases = YXPath.getYFCNodeList("/OrderReleaseList/OrderRelease[@MaxOrderReleaseStatus > 1400 and @MaxOrderReleaseStatus < 9000]", orderReleaseListEle);
		chgRelExtnEle.setAttribute("ExtnMultipleShipNodes", "N");
		ArrayList<String> shipnodes = new ArrayList<String>();
		for(YFCElement orderRelease: orderReleases)
		{
			log.debug("Processing Release - "+orderRelease);
			String str = orderRelease.getAttribute("ShipNode");
			// The first release seeds the list; a later release with a different node sets Y and
			// stops the loop, while repeats of a seen node are only appended.
			if(!shipnodes.isEmpty()  && !shipnodes.contains(str))
			{
				chgRelExtnEle.setAttribute("ExtnMultipleShipNodes", "Y");
				break;
			}
			else
			{
				shipnodes.add(str);
			}
		}
		log.debug("Multiple ShipNodes for this Order: "+chgRelExtnEle.getAttribute("ExtnMultipleShipNodes"));
		
		log.debug("Invoking changeRelease with Input: "+changeRelDoc);
		// The template holds only OrderReleaseKey, so the response carries little beyond the key;
		// the result is not used.
		CommonUtil.invokeAPI(env, YFCDocument.getDocumentFor("<OrderRelease OrderReleaseKey=''/>").getDocument(), "changeRelease", changeRelDoc.getDocument());
		log.debug("Finished Invoking changeRelease");
		
	}
	/**
	 * Calls getOrderDetails with a template limited to header keys and per-line PrimeLineNo,
	 * SubLineNo, OrderLineKey and OrderedQty, which is all the fill-rate sum reads.
	 */
	private YFCElement getOrderDetails(YFSEnvironment env, String ohk)
	{
		log.debug("Invoking getOrderDetails: "+ohk);

		YFCDocument indoc = YFCDocument.createDocument("Order");
		indoc.getDocumentElement().setAttribute("OrderHeaderKey", ohk);
		
		// The template restricts the output, so any further order attribute needed later must also
		// be added here.
		StringBuffer tmpStr = new StringBuffer("<Order OrderNo='' DocumentType='' OrderHeaderKey='' EnterpriseCode='' ")
		.append("><OrderLines><OrderLine PrimeLineNo='' SubLineNo='' OrderLineKey='' OrderedQty=''></OrderLine></OrderLines>")
		.append("</Order>");

		YFCDocument orderDoc = YFCDocument.getDocumentFor(
				FenlatiaCommonUtil.invokeAPI(env,
						YFCDocument.getDocumentFor(tmpStr.toString()).getDocument(),
						"getOrderDetails", indoc.getDocument()));

		log.debug("Returning Order Doc: "+orderDoc);
		return orderDoc.getDocumentElement();
	}
	
	/**
	 * Lists every release of the order with ShipNode and MaxOrderReleaseStatus, which the
	 * multiple-ship-node check filters and compares.
	 */
	private YFCElement getOrderReleaseList(YFSEnvironment env, String ohk)
	{
		log.debug("Invoking getOrderReleaseList: "+ohk);

		YFCDocument indoc = YFCDocument.createDocument("OrderRelease");
		indoc.getDocumentElement().setAttribute("OrderHeaderKey", ohk);
		
		StringBuffer tmpStr = new StringBuffer("<OrderReleaseList><OrderRelease OrderHeaderKey='' ShipNode='' Status='' MaxOrderReleaseStatus='' ")
		.append("MaxOrderReleaseStatusDesc=''/></OrderReleaseList>");

		YFCDocument orderRelListDoc = YFCDocument.getDocumentFor(
				FenlatiaCommonUtil.invokeAPI(env,
						YFCDocument.getDocumentFor(tmpStr.toString()).getDocument(),
						"getOrderReleaseList", indoc.getDocument()));

		log.debug("Returning getOrderReleaseList: "+orderRelListDoc);
		return orderRelListDoc.getDocumentElement();
	}
}
