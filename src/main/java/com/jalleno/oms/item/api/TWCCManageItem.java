/*
 * Checks item input before passing it unchanged to the standard manageItem API. Each Item whose
 * PrimaryInformation has IsModelItem N and whose Extn has ExtnSellableViaECom Y must carry a
 * ProductLine of at least two characters after trimming; otherwise the whole call fails with
 * MissingProdLine before anything is sent. Once the checks pass, the SourceSystem transaction
 * object is set to PIP_ITEM_MASTER before manageItem runs, so conditions evaluated during that
 * call can recognise item-master loads.
 */
package com.jalleno.oms.item.api;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCManageItem implements YIFCustomApi {
	
	private static final YFCLogCategory LOG = YFCLogCategory.instance(TWCCManageItem.class);
	
	public void setProperties(Properties properties){
		
	}
	
	public final Document manageItem(YFSEnvironment env,Document inXML){
		
		if(LOG.isInfoEnabled()){
			LOG.debug("Start manageItem:");
		}
		
		if(LOG.isDebugEnabled()){
			LOG.debug("inXML: "+YFCDocument.getDocumentFor(inXML).toString());
		}
		NodeList itemNL = inXML.getElementsByTagName("Item");
		Element itemEl = null;
		Element exEl = null;
		Element PrimaryInformationEl = null;
		String strIsModelItem = null;
		String strProductLine = null;
		String strExtnSellableViaECom = null;
		String strItemID  = null;
		// Per-item values are reset on each pass, so an item without PrimaryInformation or Extn
		// cannot inherit the previous item's attributes.
		for(int i=0;i < itemNL.getLength() ; i++){
		PrimaryInformationEl = null;
		strIsModelItem = null;
		strProductLine = null; 
		strExtnSellableViaECom = null;
		strItemID = null;
		itemEl = (Element)itemNL.item(i);
		strItemID = itemEl.getAttribute("ItemID");
		PrimaryInformationEl = (Element)itemEl.getElementsByTagName("PrimaryInformation").item(0);
		strIsModelItem = PrimaryInformationEl == null ? null : PrimaryInformationEl.getAttribute("IsModelItem");
		strProductLine = PrimaryInformationEl == null ? null : PrimaryInformationEl.getAttribute("ProductLine");
		if(strIsModelItem != null && strIsModelItem.equalsIgnoreCase("N"))
		{
			exEl = (Element)itemEl.getElementsByTagName("Extn").item(0);
			strExtnSellableViaECom = exEl == null ? null : exEl.getAttribute("ExtnSellableViaECom");
		if(strExtnSellableViaECom != null && strExtnSellableViaECom.equalsIgnoreCase("Y"))
		{
			
			if(strProductLine == null || strProductLine.trim().length()<2)
			{
				YFSException yfse = new YFSException();
				yfse.setErrorCode("MissingProdLine");
				// The ItemID appears in the message only when it has more than two characters
				// after trimming; shorter or missing IDs get the blank-ItemID text.
				if(strItemID != null && strItemID.trim().length()>2)
					yfse.setErrorDescription("ProductLine Attribute Value is missing in the ManageItem input XML. For ItemID "+strItemID);
				else
					yfse.setErrorDescription("ProductLine Attribute Value is missing in the ManageItem input XML for Blank ItemID.");
				
				throw yfse;
			}
		}
		}
		
		}
		env.setTxnObject("SourceSystem", "PIP_ITEM_MASTER");
		Document outputManageItem = CommonUtil.invokeAPI(env, "manageItem", inXML);
		if(LOG.isInfoEnabled()){
			LOG.debug("End manageItem:");
		}
		if(!YFCCommon.isVoid(outputManageItem)){
			return outputManageItem;
		}
		return null;
	}

}
