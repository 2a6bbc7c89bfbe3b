/*
 * Records how much bulk-order demand each live order line has consumed, once per transaction.
 * Pending entries come from a transaction object: a map from PrimeLineNo to a list of elements
 * carrying BulkOrderLineKey, BulkOrderHeaderKey, DemandConsumed and DemandConsumedSequence. For
 * each order line in the event document, each pending entry is looked up through the
 * GetBulkOrderDemandConsumedList service. It then becomes either a change that adds to the stored
 * quantity or a create of a new record. All of one line's entries go in a single multiApi call. A
 * transaction flag is then set so later invocations in the same transaction do nothing.
 */
package com.jalleno.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class TWCCExtnBulkOrderDemandUpdate 
{
	private YFCLogCategory log = YFCLogCategory.instance(TWCCExtnBulkOrderDemandUpdate.class);
	
	/**
	 * This method updates entry in ExtnBulkOrderDemandConsumed on success of changeOrder API
	 * @throws Exception
	 */
	public void updateExtnBulkOrderDemand(YFSEnvironment env,Document doc) throws Exception
	{
		log.debug("INSIDE createOrder_OnSuccess ExtnBulkOrderDemandConsumed hang-ff table update OF TWCC:::::"+ XMLUtil.getXMLString(doc));
		log.beginTimer("Starting ExtnBulkOrderDemandConsumed hang-ff table update");
		//Skip the update if it was already done earlier in this transaction
		boolean bIsChangeOrderEventInvocation = false;
		// The flag is written at the end of this method, so the first run in a transaction does
		// the work and any later run sees "Y" and skips it.
		if(env.getTxnObject("changeOrderEventInvoked") != null)
		{
			String changeOrderEventIndicator = (String) env.getTxnObject("changeOrderEventInvoked");
			bIsChangeOrderEventInvocation = "Y".equals(changeOrderEventIndicator);
			
		}
		
		if(!bIsChangeOrderEventInvocation)
		{
			// When this transaction object is absent, every line is skipped, yet the flag below is
			// still set.
			HashMap<String,ArrayList<YFCElement>> extnBulkOrderDemandConsumedList = (HashMap<String,ArrayList<YFCElement>>) env.getTxnObject("EXTN_BULK_DECREMENT_TXN_OBJ");
			YFCDocument docChangeOrderOnSuccess = YFCDocument.getDocumentFor(doc);
			YFCElement eleOrder = docChangeOrderOnSuccess.getDocumentElement();//Order

			YFCNodeList<YFCElement> orderLineEleList = null ;

			// Navigate the XML to the required  Node
			orderLineEleList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", eleOrder);
			String primeLineNo = null;
			//Create or update the ExtnBulkOrderDemandConsumed entries for each order line
			for (YFCElement orderLineEle:orderLineEleList)
			{
				log.debug("INSIDE createOrder_OnSuccess ExtnBulkOrderDemandConsumed OrderLine Element: "+orderLineEle);
				primeLineNo = orderLineEle.getAttribute("PrimeLineNo");
	            // Key to extract the list of ExtnBulkOrderDemandConsumed XMLs per line from env
	            if(extnBulkOrderDemandConsumedList != null)
	            {
		        	//Creation of call to multi api (Invocation of the DB object) for the table ExtnBulkOrderDemandConsumed
		        	YFCDocument multiApi = YFCDocument.createDocument("MultiApi");
		        	YFCElement eleMultiApi = multiApi.getDocumentElement();

		        	// Entries are matched by PrimeLineNo; lines with no entry in the map make no
		        	// multiApi call.
		        	ArrayList<YFCElement> extnBulkOrderDemandConsumedDoc = extnBulkOrderDemandConsumedList.get(primeLineNo);
		        	if(extnBulkOrderDemandConsumedDoc != null)
		        	{
		        		String bulkOrderDemandConsumedKey = null;
		        		double demandConsumed = 0;
		        		for (int i = 0; i < extnBulkOrderDemandConsumedDoc.size(); i++)
		        		{
		        			YFCElement eleExtnBulkOrderDemandConsumed = extnBulkOrderDemandConsumedDoc.get(i);
		        			YFCDocument bulkOrderDemandconsumedList = YFCDocument.createDocument("BulkOrderDemandConsumed");
		        			YFCElement eleBulkOrderDemandconsumedList = bulkOrderDemandconsumedList.getDocumentElement(); 
		        			eleBulkOrderDemandconsumedList.setAttribute("LiveOrderLineKey", orderLineEle.getAttribute("OrderLineKey"));
		        			eleBulkOrderDemandconsumedList.setAttribute("BulkOrderLineKey", eleExtnBulkOrderDemandConsumed.getAttribute("BulkOrderLineKey"));
		        			//Invoke GetBulkOrderDemandConsumedList service
		        			Document outGetBlkOrdDmdConsumed = CommonUtil.invokeService(env,"GetBulkOrderDemandConsumedList",bulkOrderDemandconsumedList.getDocument());
		        			YFCDocument docBlkOrdDmdConsumedList = YFCDocument.getDocumentFor(outGetBlkOrdDmdConsumed);
		        			YFCElement eleBlkOrdDmdConsumedList = docBlkOrdDmdConsumedList.getDocumentElement();
		        			// Only the first returned record is used; when none is returned, a
		        			// create is queued instead.
		        			YFCElement eleBlkOrdDmdConsumed = eleBlkOrdDmdConsumedList.getChildElement("BulkOrderDemandConsumed");
		        			//Creation of "API" element for every iteration
		        			YFCElement eleAPI = eleMultiApi.createChild("API");
		        			//Creation of Input Element
		        			YFCElement input = eleAPI.createChild("Input");
		        			//Creation of child for <EXTNBulkOrderDemandConsumed>
		        			YFCElement extnBlkOrderDemand = input.createChild("EXTNBulkOrderDemandConsumed");
		        			if(eleBlkOrdDmdConsumed != null)
		        			{
		        			bulkOrderDemandConsumedKey = eleBlkOrdDmdConsumed.getAttribute("BulkOrderDemandConsumedKey");
		        			// Both quantities are parsed as doubles; a missing or non-numeric
		        			// DemandConsumed throws NumberFormatException and stops the whole
		        			// update.
		        			demandConsumed = Double.parseDouble(eleBlkOrdDmdConsumed.getAttribute("DemandConsumed"));
		        			eleAPI.setAttribute("Name", "changeBulkOrderDemandConsumed");// Creation of "Name" attribute
		        			eleAPI.setAttribute("IsExtendedDbApi", "Y");//Creation of "IsExtendedDbApi" attribute
		        			// Stored 5 plus pending 3 gives 8.0, written as the string "8.0" by
		        			// Double.toString.
		        			demandConsumed = demandConsumed + Double.parseDouble(eleExtnBulkOrderDemandConsumed.getAttribute("DemandConsumed"));
		        			extnBlkOrderDemand.setAttribute("BulkOrderDemandConsumedKey", bulkOrderDemandConsumedKey);
		        			extnBlkOrderDemand.setAttribute("DemandConsumed", Double.toString(demandConsumed));	        			
		        			extnBlkOrderDemand.setAttribute("DemandConsumedSequence", eleExtnBulkOrderDemandConsumed.getAttribute("DemandConsumedSequence"));
		        			}
		        			else
		        			{
		        			//Creation of "Name" attribute
		        			eleAPI.setAttribute("Name", "createBulkOrderDemandConsumed");
		        			//Creation of "IsExtendedDbApi" attribute
		        			eleAPI.setAttribute("IsExtendedDbApi", "Y");
		        			// The new record's LiveOrderLineKey comes from the event's OrderLine,
		        			// while the bulk keys and quantity come from the pending entry.
		        			extnBlkOrderDemand.setAttribute("LiveOrderLineKey", orderLineEle.getAttribute("OrderLineKey"));// @LiveOrderLineKey (Note: Assigning OrderLineKey from changeOrderOutputDoc to the attribute LiveOrderLineKey)
		        			extnBlkOrderDemand.setAttribute("BulkOrderHeaderKey", eleExtnBulkOrderDemandConsumed.getAttribute("BulkOrderHeaderKey"));// @BulkOrderHeaderKey
		        			extnBlkOrderDemand.setAttribute("BulkOrderLineKey", eleExtnBulkOrderDemandConsumed.getAttribute("BulkOrderLineKey"));// @BulkOrderLineKey
		        			extnBlkOrderDemand.setAttribute("DemandConsumed", eleExtnBulkOrderDemandConsumed.getAttribute("DemandConsumed"));
		        			extnBlkOrderDemand.setAttribute("DemandConsumedSequence", eleExtnBulkOrderDemandConsumed.getAttribute("DemandConsumedSequence"));// @DemandConsumedSequence

		        			}
		        		}

		        		//Call to multiApi
		        		log.debug("Input to ExtnBulkOrdDemConsumed table update API" + XMLUtil.getXMLString(multiApi.getDocument()));
		        		// One multiApi call per order line holds every change or create built for
		        		// that line's entries.
		        		CommonUtil.invoke(env, "multiApi", multiApi.getDocument());
		        	}
		        }
		}
		}
		// Set on every exit path, including when nothing was written, so this transaction never
		// retries the update.
		env.setTxnObject("changeOrderEventInvoked", "Y");		
	}
}
