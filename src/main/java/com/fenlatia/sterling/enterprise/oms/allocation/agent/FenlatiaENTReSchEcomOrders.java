/*
 * Re-plans Canada enterprise orders that compete for the same items as Ecommerce Canada order
 * lines sitting at status 1300, then schedules those Ecommerce orders. All of the work happens
 * inside getJobs. It reads the Ecommerce lines, collects their order keys, and looks up open
 * enterprise lines for each item. Each enterprise line found goes through refreshBULK, which
 * unschedules its order and then hands it to a scheduling service. Only after every item has been
 * processed does scheduleOrderEcom run for each collected Ecommerce order.
 */
package com.fenlatia.sterling.enterprise.oms.allocation.agent;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * This agent re-schedules the open Canada enterprise orders that share items
 * with Ecommerce Canada order lines in status 1300, then schedules the
 * Ecommerce order
 *
 */

public class FenlatiaENTReSchEcomOrders extends YCPBaseAgent implements
		FenlatiaXMLLiterals {

	/**
	 * Static so that the static scheduleOrderEcom can log through it as well as the instance
	 * methods.
	 */
	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaENTReSchEcomOrders.class);
	
	/**
	 * Agent Method
	 */
	public void executeJob(YFSEnvironment env, Document inDoc) throws Exception {
		if(!XMLUtil.isVoid(inDoc))	{
			Element eleArg = inDoc.getDocumentElement();
			log.debug("Calling Execute JOb with null Arraylist");
		}
	}

	/**
	 * 
	 * Agent Method
	 */
	public List getJobs(YFSEnvironment env, Document lastMessageCreated)
			throws Exception {
		List<Document> OrderList = new ArrayList<Document>();
		log.debug("FenlatiaENTReSchEcomOrders:getJobs");
		log.debug("FenlatiaENTReSchEcomOrders Input criteria XML: "
				);

		// FromStatus and ToStatus are both 1300 with BETWEEN, so only lines exactly at 1300 in the
		// FENLATIA_CAN_ECOM enterprise are returned.
		String InputXML_getOrderLineList = "<OrderLine FromStatus='1300' StatusQryType='BETWEEN' ToStatus='1300'><Order  EnterpriseCode='FENLATIA_CAN_ECOM'/></OrderLine>";
		Document DocgetOrderLineList = XMLUtil
				.getDocument(InputXML_getOrderLineList);
		// The template trims the output to the two keys and the ItemID, which are the only values
		// the loops below read.
		String Template_getOrderLineList = "<OrderLineList><OrderLine OrderLineKey='' OrderHeaderKey='' ><ItemDetails ItemID='' /></OrderLine></OrderLineList>";
		Document DocgetTemplateOrderLineList = XMLUtil
				.getDocument(Template_getOrderLineList);

		Document Out_getOrderLine = CommonUtil.invokeAPI(env,
				DocgetTemplateOrderLineList, "getOrderLineList",
				DocgetOrderLineList);
		// A LinkedHashSet keeps first-seen order and drops repeats, so lines on orders A, B, A
		// yield A then B, and each Ecommerce order is scheduled once.
		LinkedHashSet<String> orderHeaderKeys = new LinkedHashSet<String>();
		OrderList=null;

		if (Out_getOrderLine != null) {
			Element ElegetOrderLines = Out_getOrderLine.getDocumentElement();
			if (ElegetOrderLines != null) {
				String strTotalNumberOfRecords = ElegetOrderLines
						.getAttribute("TotalLineList");
				// If the output has no TotalLineList attribute, both loops are skipped and the key
				// set stays empty, so the final scheduling loop does nothing.
				if (!YFCCommon.isStringVoid(strTotalNumberOfRecords)) {
					NodeList orderLinesNS = Out_getOrderLine
							.getElementsByTagName("OrderLine");
					for (int i = 0; i < orderLinesNS.getLength(); i++) {
						Element EleOrderLine = (Element) orderLinesNS.item(i);
						Document DocumentEleOrderLine = XMLUtil
								.getDocumentForElement(EleOrderLine);
						orderHeaderKeys.add(EleOrderLine
								.getAttribute("OrderHeaderKey"));
					}
					
					// ItemDetails elements are read without removing repeats, so an item that
					// appears on two Ecommerce lines triggers the enterprise lookup and
					// rescheduling twice.
					NodeList ItemDtls = Out_getOrderLine
							.getElementsByTagName("ItemDetails");

					for(int j=0;j<ItemDtls.getLength();j++)	{
						
						Element EleItem = (Element)ItemDtls.item(j);
						String ItemID = EleItem.getAttribute("ItemID");
						// Selects enterprise lines with status from 1500 to 1500.001 whose order
						// belongs to buyer ECOMMCA and whose item is the current ItemID.
						String InXMLgetOrdList="<OrderLine FromStatus='1500' StatusQryType='BETWEEN' ToStatus='1500.001'>"+
"<Order  EnterpriseCode='FENLATIA_CAN_ENT' BuyerOrganizationCode='ECOMMCA' />  <Item    ItemID='"+ItemID+"' /> </OrderLine>";
						
						Document Doc_InXMLgetOrdList = XMLUtil.getDocument(InXMLgetOrdList);
						
						
						String Temp_getOrdlist = "<OrderLineList><OrderLine OrderLineKey='' " +
						"OrderHeaderKey='' ></OrderLine></OrderLineList>";
						Document Doc_Temp_getOrdlist = XMLUtil.getDocument(Temp_getOrdlist);
						
						Document Out_getOrderList = CommonUtil.invokeAPI(env,
								Temp_getOrdlist, "getOrderLineList",
								Doc_InXMLgetOrdList);
						if (Out_getOrderList != null) {
							Element EletOrderLines1 = Out_getOrderList.getDocumentElement();
							if (EletOrderLines1 != null) {
								String strTotalNumber = EletOrderLines1
										.getAttribute("TotalLineList");
								if (!YFCCommon.isStringVoid(strTotalNumber)) {	
									NodeList orderList = Out_getOrderList
											.getElementsByTagName("OrderLine");
									for (int k = 0; k < orderList.getLength(); k++) {
										Element eleOHK = (Element) orderList.item(k);
										
										String OHK = eleOHK
												.getAttribute("OrderHeaderKey");
										
									// Called once per matching line rather than once per order, so
									// an enterprise order with two matching lines is unscheduled
									// and rescheduled twice.
									refreshBULK(env,OHK);	
									}
								}
							}
						}

					}
					
				}
			}
		}
		
		// Runs only after every enterprise order has been through refreshBULK, which gives the
		// order the class comment describes.
		for (String orderHeaderKey : orderHeaderKeys) {
			scheduleOrderEcom(env, orderHeaderKey);
		}
		return OrderList;
	}
	
	/**
	 * Bulk ReSchedule
	 * @param env
	 * @param oHK
	 */
	private void refreshBULK(YFSEnvironment env, String oHK) {

		/*
		 * Un-Schedule Docs
		 */
		String UnSchdueldOrder = "<UnScheduleOrder    OrderHeaderKey='"
				+ oHK + "'/>";
		Document DocUnSchdueldOrder = null;
		DocUnSchdueldOrder = XMLUtil.getDocument(UnSchdueldOrder);

		// A failed unschedule is logged at debug level and not rethrown, so the scheduling service
		// below still runs for this order.
		try {
			CommonUtil.invokeAPI(env, "unScheduleOrder", DocUnSchdueldOrder);
			log.debug(" Un Schedule  " + oHK);
		} catch (Exception e) {
			log.debug("Exception Occured : "
					+ XMLUtil.getXMLString(DocUnSchdueldOrder));
		}
		
		/*
		 * Bulk Scheduling
		 */
		
		try {
			// The service receives the same UnScheduleOrder document, which carries only the
			// OrderHeaderKey, and failures here are logged at error level with the exception.
			CommonUtil.invokeService(env,"ManualCustomScheduleService", DocUnSchdueldOrder);
			log.debug(" Schedule " + oHK);
		} catch (Exception e) {
			log.error("Exception Occured : "
					+ XMLUtil.getXMLString(DocUnSchdueldOrder), e);
		}
	
	}

	/**
	 * scheduleOrder
	 * 
	 * @param environment
	 * @param ecomOHK
	 */
	private static void scheduleOrderEcom(YFSEnvironment environment,
			String ecomOHK) {
		Document DocSchdueldOrder = null;
		String SchdueldOrder = "<ScheduleOrder    OrderHeaderKey='" + ecomOHK
				+ "'/>";
		// Exceptions are caught and logged at debug level, so one failing Ecommerce order does not
		// stop the loop in getJobs from scheduling the rest.
		try {
			DocSchdueldOrder = XMLUtil.getDocument(SchdueldOrder);
			CommonUtil.invokeAPI(environment, "scheduleOrder",
					DocSchdueldOrder);

		} catch (Exception e) {
			log.debug("Exception Occured : "
					+ XMLUtil.getXMLString(DocSchdueldOrder));
		}
	}
}
