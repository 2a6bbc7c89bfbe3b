package com.fenlatia.sterling.enterprise.oms.inventory.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class gets the inventory adjustment xml and passes it on to adjustInventory
 * only when the item is not a WMS item and a reason code is present.
 *  
 */

public class InventoryAdjAPI extends FenlatiaBaseCustomAPI {
	
	
	private YFCLogCategory log = YFCLogCategory.instance(InventoryAdjAPI.class);

	/**
	 * Validates the adjustment xml and calls adjustInventory with it.
	 * 
	 * @param env
	 *            The environment information object.
	 * @throws Exception 
	 */
	public void checkUpdateInvAdj(YFSEnvironment env,  Document inXML) throws Exception { 
		// The timer is ended only when the adjustment is passed on; the rejection path throws
		// before reaching endTimer.
		log.beginTimer("InventoryAdjAPI:checkUpdateInvAdj");
			Element eleInDoc = inXML.getDocumentElement();
			NodeList nlItem =  eleInDoc.getElementsByTagName("Item");
			// Only the first Item element is checked. With no Item element, item(0) returns null
			// and the getAttribute call below throws a NullPointerException.
			Element eleItem = (Element) nlItem.item(0);
			String str_ITEM_ID = eleItem.getAttribute("ItemID");
			// Trimmed so that a ReasonCode of only spaces counts as blank.
			String reasonCode = eleItem.getAttribute("ReasonCode").trim();
			
			
			// An ItemID containing "WMS" anywhere is rejected, not only as a prefix. The whole
			// input document goes to adjustInventory unchanged.
			if(!(str_ITEM_ID.contains("WMS")) &&  reasonCode.length() >0 ){
				CommonUtil.invokeAPI(env, "adjustInventory", inXML);
				log.endTimer("InventoryAdjAPI:checkUpdateInvAdj");
			}
			else
				throw new YFSException("Invalid Change Adjustment XML !", "EXTNCARE005005", "Adjustment XML having either blank ReasonCode or Item with WMS_");
			}
	}
