/*
 * Trims inventory supply during release. It acts only when the transaction name stored in the
 * environment starts with RELEASE and the input carries an OrderReference. In that case it loads
 * the order to get its enterprise and reads a LEAD_DAYS limit from that enterprise's
 * CROSS_DOCK_CONFIG common codes. It then removes each Supply whose ETA lies more days away than
 * the limit. Days are counted as working days from the ship node's shipping calendar when the node
 * has one, and as plain calendar days otherwise. orderEle must be set by getSupplyCorrections
 * before removeFutureSupplies reads it. Organization lookups are cached per ship node for the life
 * of the instance.
 */
package com.fenlatia.sterling.enterprise.oms.order.ue;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.INVGetSupplyCorrectionsUE;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Document;

public class FenlatiaINVgetSupplyCorrectionsUE extends FenlatiaBaseCustomAPI implements INVGetSupplyCorrectionsUE {

	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaINVgetSupplyCorrectionsUE.class);
	
	/**
	 * Root element of the getOrderDetails output, reassigned on each release call;
	 * removeFutureSupplies reads EnterpriseCode from it.
	 */
	private YFCElement orderEle;
	
	/**
	 * Keyed by ship node, so getOrganizationHierarchy runs once per node for as long as this
	 * instance lives, even across calls.
	 */
	private HashMap<String, YFCElement> nodeDetailsMap = new HashMap<String, YFCElement>();
	private HashMap<String, Float> nodeNotfnDaysMap =new HashMap<String, Float>();
	
	public Document getSupplyCorrections(YFSEnvironment env, Document docInXML) throws YFSUserExitException {
		log.beginTimer("Entered Supply Corrections");
		YFCDocument inDoc = YFCDocument.getDocumentFor(docInXML);
		YFCElement inEle = inDoc.getDocumentElement();
		
		// The cast assumes whatever was stored under this key is a String.
		String currTxn = (String) env.getTxnObject("CUSTOM_CURRENT_TRANSACTION");
		String ohk = inEle.getAttribute("OrderReference");
		
		log.debug ("Got currTxn: "+currTxn);
		// A missing or empty transaction name or OrderReference is treated as a plain inventory
		// inquiry, and the input is returned untouched.
		if ((currTxn == null) || (ohk == null) || (currTxn.length() == 0) || (ohk.length() == 0)) {
			log.debug("Inventory Inquiry. No need to remove any supplies");
			return docInXML;
		} else if (currTxn.startsWith("RELEASE")) {
			log.debug("Transaction is Release. So, filtering out future supplies based on CC configuration.");
			orderEle = getOrderDetails(env, ohk);
			removeFutureSupplies(env, inEle);
		} else {
			log.debug("Transaction is NOT Release. So, we can let all supplies be used: "+currTxn);
		}
		log.debug("OutPut of FenlatiaINVgetSupplyCorrectionsUE is: " + inEle);
		
		
		return docInXML;
	}

	private void removeFutureSupplies(YFSEnvironment env, YFCElement inEle) {
		log.debug("Supply Corrections Input: "+inEle);
		String entCode = orderEle.getAttribute("EnterpriseCode");
		orderEle.getAttribute("DocumentType");
		try {
			
			Document doc = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeListRetDoc(env, entCode, "CROSS_DOCK_CONFIG");
			YFCElement xdockEle = YFCDocument.getDocumentFor(doc).getDocumentElement();
			
			// The limit is the CodeShortDescription of the CommonCode whose CodeValue is
			// LEAD_DAYS; if that code is absent or not an integer, the exception lands in the
			// catch below.
			YFCElement tmpEle = YXPath.getYFCElement("//CommonCode[@CodeValue='LEAD_DAYS']", xdockEle);
			String days = tmpEle.getAttribute("CodeShortDescription");
			log.debug("Common Code: "+days);
			// Stays 0 when the description is blank, so any supply with an ETA at least one day
			// past today is removed.
			long numDays = 0;
			if (days != null && days.length() > 0) {
				numDays = Integer.parseInt(days);

			}
			YFCNodeList<YFCElement> supplies =  YXPath.getYFCNodeList("//Supply", inEle);
			
			// Supplies without an ETA are always kept.
			for (YFCElement supply : supplies) {
				String eta = supply.getAttribute("ETA");
				String shipNode = supply.getAttribute("ShipNode");
				if (!YFCCommon.isVoid(eta)) {
					long diff = numDaysToDateWithCalendar(env, shipNode, eta);
					log.debug(diff);
					// Strictly greater: with LEAD_DAYS 3, a supply 3 days out is kept and one 4
					// days out is removed.
					if (diff > numDays) {
						log.debug("Removing Supply: "+supply);
						supply.getParentElement().removeChild(supply);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only logged; supplies removed before the failure stay removed and the
			// rest are kept.
			log.error(e);
		}

	}
	
	/**
	 * Returns 0 on any exception, and 0 never exceeds a limit of 0 or more, so such a supply is
	 * kept.
	 */
	private long numDaysToDateWithCalendar(YFSEnvironment env, String shipNode, String shipDate) {
	
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		log.debug("Calculating Number of Days to: "+shipDate);
		try {
			Date dtToday = new Date();
			String todayDate = sdf1.format(dtToday);
			Date todate = sdf1.parse(todayDate);
			// Only the leading yyyy-MM-dd part is parsed, so an ETA that carries a time still
			// yields its date.
			Date dShipDate = sdf1.parse(shipDate);
			
			YFCElement shipNodeOrgEle = nodeDetailsMap.get(shipNode);
			if (shipNodeOrgEle == null) {
				// Output template that limits the hierarchy result to the node's ShippingCalendar
				// key fields.
				StringBuffer tmpStr = new StringBuffer("<Organization OrganizationCode='' >").append("<Node CanShipToAllNodes='' >").append("<ShippingCalendar CalendarDescription='' CalendarId='' CalendarKey=''/>").append("</Node></Organization>");
				YFCDocument indoc = YFCDocument.getDocumentFor("<Organization OrganizationCode='" + shipNode + "'/>");
				YFCDocument orgDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil.invokeAPI(env, YFCDocument.getDocumentFor(tmpStr.toString()).getDocument(), "getOrganizationHierarchy", indoc.getDocument()));
				shipNodeOrgEle = orgDoc.getDocumentElement();
				nodeDetailsMap.put(shipNode, shipNodeOrgEle);
				
			}
			log.debug("Got Org Doc: "+shipNodeOrgEle);
			YFCElement calEle = YXPath.getYFCElement("/Organization/Node/ShippingCalendar", shipNodeOrgEle);
			long diffDays = 0;
			if (calEle != null) {
				String calKey = calEle.getAttribute("CalendarKey");
				StringBuffer tmpStr = new StringBuffer("<Calendar CalendarDescription='' CalendarId=''>").append("<Dates><Date Date='' Type='' LastShiftEndTime=''/></Dates></Calendar>");
				// The calendar is queried from today's date up to the ETA string exactly as
				// received.
				YFCDocument indoc = YFCDocument.getDocumentFor("<Calendar CalendarKey='"+calKey+"' FromDate='"+ todayDate +"' ToDate='"+shipDate+"'/>");
				YFCDocument calDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil.invokeAPI(env, YFCDocument.getDocumentFor(tmpStr.toString()).getDocument(), "getCalendarDayDetails", indoc.getDocument()));
				log.debug("Got Cal Doc: "+calDoc);
				
				YFCNodeList<YFCElement> dates = YXPath.getYFCNodeList("/Calendar/Dates/Date", calDoc.getDocumentElement());
				for (YFCElement date : dates) {
					String d = date.getAttribute("Date");
					String endTime = date.getAttribute("LastShiftEndTime");
					String type = date.getAttribute("Type");
					Date calDate = sdf1.parse(d);
					String calDateTimeStr = d + "T" + endTime;
					// The parsed value is not kept; a Date whose date and LastShiftEndTime do not
					// form a valid timestamp throws, and the method then returns 0.
					sdf2.parse(calDateTimeStr);
					// Today is never counted, and only Type 1 or 2 days are counted; for example,
					// today Monday and ETA Friday with Monday to Friday all Type 1 gives 4.
					if (calDate.compareTo(todate) != 0) {
						if ((type.equals("1") || type.equals("2"))) {

							diffDays++;
						}
					}
				}
				
			} else {
				log.debug(dShipDate);
				log.debug(todate);
				diffDays = dShipDate.getTime() -todate.getTime();
				// Milliseconds divided by 86,400,000 per day, truncated; an ETA two days after
				// today gives 172,800,000 / 86,400,000 = 2, and a past ETA gives a negative count.
				diffDays = diffDays/(86400000);
			}
			log.debug("Got # of Working Days between today and ship date as: "+diffDays);
			return diffDays;
		} catch (Exception e) {
			log.error(e);
			return 0;
		}
	
	}
	
	/**
	 * Looks up the order by OrderHeaderKey, with output limited to OrderNo, DocumentType,
	 * EnterpriseCode and OrderType, and returns the root Order element.
	 */
	public static YFCElement getOrderDetails(YFSEnvironment env, String ohk) {
		log.debug("Invoking getOrderDetails: "+ohk);
		YFCDocument indoc = YFCDocument.createDocument("Order");
		indoc.getDocumentElement().setAttribute("OrderHeaderKey", ohk);
		String tempXtr = "<Order OrderNo='' DocumentType='' EnterpriseCode='' OrderType=''/>";
		YFCDocument orderDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil.invokeAPI(env,
				YFCDocument.getDocumentFor(tempXtr).getDocument(), "getOrderDetails", indoc.getDocument()));
		log.debug("Got OrderDetails: "+ orderDoc);
		return orderDoc.getDocumentElement();
	}
	

private long numDaysToDateWithoutCalendar(YFSEnvironment env, String shipNode, String shipDate) {
		log.debug("Calculating Number of Days to: "+shipDate);
		try {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			Date dtToday = new Date();
			String todayDate = sdf1.format(dtToday);
			Date todate = sdf1.parse(todayDate);
			Date dShipDate = sdf1.parse(shipDate);
			long diffDays = dShipDate.getTime() -todate.getTime();
			diffDays = diffDays/(86400000);
			log.debug("Got # of Working Days between today and ship date as: "+diffDays);
			return diffDays;
		} catch (Exception e) {
			log.error(e);
			return 0;
		}
	
	}
	
	
}
