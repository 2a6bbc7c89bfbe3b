/*
 * Subtracts the quantities stored for the current order's lines from matching scheduled demands in
 * the inventory demand input. It acts only when ORIG_FIND_INV_INPUT is present in the transaction;
 * otherwise the input is returned unchanged. Each PromiseLine of that original request is matched
 * to an input Item. Each node, quantity and ship-date entry stored under the line's LineId in
 * CURR_DEMAND_MAP is then subtracted from matching demands. The input and output XML are saved as
 * strings in the transaction.
 */
package com.fenlatia.sterling.enterprise.oms.order.ue;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.ue.INVGetDemandCorrectionsUE;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class EnterpriseDemandCorrectionsUE extends FenlatiaBaseCustomAPI implements INVGetDemandCorrectionsUE{
	
	private static YFCLogCategory log = YFCLogCategory.instance(EnterpriseDemandCorrectionsUE.class);
	
	@Override
	public Document getDemandCorrections(YFSEnvironment env, Document docInXML) {
		
		log.debug("inside ***********************INVGetDemandCorrectionsUEImpl**************");
		
		YFCElement eleinputElement = YFCDocument.getDocumentFor(docInXML).getDocumentElement();
		
		YFCDocument docOriginalFindInvInput = (YFCDocument)env.getTxnObject("ORIG_FIND_INV_INPUT");
		
		if(docOriginalFindInvInput != null){
			YFCElement eleOriginalFindInvInput = docOriginalFindInvInput.getDocumentElement();
			
			// Keyed by LineId; each value is a list of lists whose positions 0 to 3 are read below
			// as node, qty, pad and expShipDate.
			HashMap currentDemandMap = (HashMap)env.getTxnObject("CURR_DEMAND_MAP");
			
			log.debug("eleOriginalFindInvInput:" + eleOriginalFindInvInput);
			log.debug("currentDemandMap for Order: " + currentDemandMap);
			log.debug("Current Demand In System: " + eleinputElement);

			// Snapshot taken before any change, paired with DEMAND_CORRECTIONS_OUTPUT stored after
			// the loop.
			env.setTxnObject("DEMAND_CORRECTIONS_INPUT", eleinputElement.toString());
				
			YFCNodeList<YFCElement> promiseLineEleList = null;
			
			try{
				promiseLineEleList = YXPath.getYFCNodeList("//PromiseLine", eleOriginalFindInvInput);
				
				for(YFCElement promiseLineEle : promiseLineEleList){
						
					log.debug("Processing Promise Line-----------: " + promiseLineEle);
					
					String lineId = promiseLineEle.getAttribute("LineId");
					String itemId = promiseLineEle.getAttribute("ItemID");
					String pc = promiseLineEle.getAttribute("ProductClass");
					String uom = promiseLineEle.getAttribute("UnitOfMeasure");

					YFCNodeList<YFCElement> inputItemList = null;
					YFCNodeList<YFCElement> demandEleList = null;
					
					// Get the demands of the item matching this promise line
					inputItemList = YXPath.getYFCNodeList("//Item", eleinputElement);
					
					// Only the first Item whose ItemID, UnitOfMeasure and ProductClass all equal
					// the promise line's is used; with no match demandEleList stays null.
					for(YFCElement loopInputItem : inputItemList){
						
						String demandItemId = loopInputItem.getAttribute("ItemID");
						String demandUOM = loopInputItem.getAttribute("UnitOfMeasure");
						String demandPC = loopInputItem.getAttribute("ProductClass");
						
						log.debug("Inspecting Item from i/p: " + demandItemId);
						
						if(demandItemId.equals(itemId) && demandUOM.equals(uom) && demandPC.equals(pc)){
							log.debug("FOUND MATCH: " + loopInputItem);
							demandEleList = YXPath.getYFCNodeList("Demands/Demand", loopInputItem);
							break;
						}else{
							log.debug("Item Not Matched: " + demandItemId);
						}
					}
					
					// Every LineId in the original request needs an entry here; a missing one
					// fails on size() and is rethrown as a RuntimeException.
					ArrayList demandMapList = (ArrayList)currentDemandMap.get(lineId);
					
					for(int i=0; i<demandMapList.size(); i++){

						ArrayList detailList = (ArrayList)demandMapList.get(i);
						
						String node = (String)detailList.get(0);
						String qty = (String)detailList.get(1);
						String pad = (String)detailList.get(2);
						String expShipDate = (String)detailList.get(3);

						log.debug("Trying to match demand for : " + detailList);

						if(demandEleList != null){
							for(YFCElement demandEle : demandEleList){
								
								log.debug("PROCESSING DEMAND TAG: " + demandEle);
								
								String sDemandNode = demandEle.getAttribute("ShipNode");
								String sQty = demandEle.getAttribute("Quantity");
								String sDemandDate = demandEle.getAttribute("DemandShipDate");
								String sDemandType = demandEle.getAttribute("DemandType");

								// Every SCHEDULED demand with the same node and DemandShipDate is
								// reduced, each by the full entry quantity.
								if(sDemandType.equals("SCHEDULED") && node.equals(sDemandNode) && expShipDate.equals(sDemandDate)){
									
									log.debug("Found Demand Match: " + demandEle);
									
									// Both quantities are rounded to whole numbers before
									// subtracting, e.g. 10.0 minus 3.4 becomes 10 - 3 = 7.
									float f = Float.parseFloat(sQty);
									int q1 = Math.round(f);
									
									float f2 = Float.parseFloat(qty);
									int q2 = Math.round(f2);
									q1 = q1 - q2;
									
									demandEle.setAttribute("Quantity", q1);
									
									log.debug("!!!!!!!!!! Revised Demand: " + demandEle);
									
								}else{
									log.debug("Demand Not Matched: " + demandEle);
								}
							}
						}else{
							log.debug("NO DEMANDS EXIST FOR THIS ITEM IN THE SYSTEM!!!!");
						}
					}
				}
			}catch(Exception e){
				// Errors are logged and rethrown unchecked, so the caller sees the failure and
				// DEMAND_CORRECTIONS_OUTPUT is not set.
				log.error(e);
				throw new RuntimeException(e);
			}
			env.setTxnObject("DEMAND_CORRECTIONS_OUTPUT", eleinputElement.toString());
		}
		log.debug("ENDING DEMAND CORRECTIONS. RETURNING: " + eleinputElement);
		// The edits were made through elements read from docInXML, which is returned as the
		// result.
		return docInXML;
	}

}
