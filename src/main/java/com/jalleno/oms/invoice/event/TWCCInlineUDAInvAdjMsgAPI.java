/*
 * Turns invoice lines into an InlineUDAHeader document of InlineUDALine elements and sends it to
 * TWCCPostInlineUDAMessageSyncService. A first pass walks each Invoice's InvoiceHeader and its
 * LineDetail elements. For every line it packs UPC, shipped quantity, invoice type, order numbers,
 * manufacturer name, ESOrderID and invoice date into one ';'-joined string in a map. A second pass
 * splits each string back and drops lines whose manufacturer name matches a '-'-separated value of
 * the ManufacturerNameCode property. setProperties must therefore have supplied that property
 * first.
 */
package com.jalleno.oms.invoice.event;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCInlineUDAInvAdjMsgAPI extends TWCCBaseCustomAPI {

	/**
	 * Set by setProperties; publishInventoryMsg reads ManufacturerNameCode from it and fails with
	 * a NullPointerException if it is still null.
	 */
	private Properties twccprop;
	
	private static YFCLogCategory logger = YFCLogCategory.instance(TWCCInlineUDAInvAdjMsgAPI.class);

	@Override
	public void setProperties(Properties properties) {
		if (properties != null) {
			this.twccprop = properties;
		}
	}

	public void publishInventoryMsg(YFSEnvironment env, Document inDoc) throws Exception {
			
	    logger.debug("---------------->BEGIN:::publishInventoryMsg"+XMLUtil.getXMLString(inDoc));
		String str_OrderNo = null;
		String str_DerivedFromOrderNo = null;
		String str_InvoiceType = null;
		String str_ExtnESOrderID = null;
		String str_DateInvoiced = null;
		// Starts at 1 and is not reset per invoice, so map keys stay unique across all invoices in
		// the input.
		int itemcount = 1;
		HashMap<Integer, String> hmShippedQty = new HashMap<Integer, String>();

		String strShippedQty = null;

		org.w3c.dom.Element RooElement = XMLUtil.getRootElement(inDoc);
		org.w3c.dom.Element InvoiceDetailsElement = XMLUtil.getChildElement(RooElement, "Invoices");
		if (!YFCCommon.isVoid( InvoiceDetailsElement)) {
			// getElementsByTagName matches Invoice elements at any depth below Invoices, not only
			// direct children.
			NodeList ndlInvoiceDetail = InvoiceDetailsElement.getElementsByTagName("Invoice");
			int iInvoiceDetailCount1 = ndlInvoiceDetail.getLength();
			for (int i = 0; i < iInvoiceDetailCount1; i++) {
				org.w3c.dom.Element eleinvoice = (org.w3c.dom.Element) ndlInvoiceDetail.item(i);
				org.w3c.dom.Element eleinvoiceInvoiceDetail = XMLUtil.getChildElement(eleinvoice, "InvoiceDetail");

				org.w3c.dom.Element eleinvoiceHeader = XMLUtil.getChildElement(eleinvoiceInvoiceDetail,
						"InvoiceHeader");
				str_OrderNo = eleinvoiceHeader.getAttribute("OrderNo");
				str_DerivedFromOrderNo = eleinvoiceHeader.getAttribute("DerivedFromOrderNo");
				str_InvoiceType = eleinvoiceHeader.getAttribute("InvoiceType");
				org.w3c.dom.Element eleinvoiceOrder = XMLUtil.getChildElement(eleinvoiceHeader, "Order");
				org.w3c.dom.Element eleinvoiceExtn = XMLUtil.getChildElement(eleinvoiceOrder, "Extn");
				str_ExtnESOrderID = XMLUtil.getAttribute(eleinvoiceExtn, "ExtnESOrderID");
				if (str_ExtnESOrderID != null) {
					// An empty ESOrderID is replaced with "00" so that field is never empty inside
					// the ';'-joined record; a missing Extn leaves the value as XMLUtil returns
					// it.
					if (str_ExtnESOrderID.isEmpty()) {
						str_ExtnESOrderID = "00";
					}
				}

				str_DateInvoiced = eleinvoiceHeader.getAttribute("DateInvoiced");
				if (str_DateInvoiced != null) {
					// Every 'T' becomes a space, and values of 19 or more characters are cut to
					// their first 19. Anything after the 19th character is dropped, while shorter
					// values are kept whole.
					str_DateInvoiced = str_DateInvoiced.replace("T", " ");
					if (!str_DateInvoiced.isEmpty()) {
						if (str_DateInvoiced.length() >= 19) {
							str_DateInvoiced = str_DateInvoiced.replace("T", " ").substring(0, 19);
						}
					}
				}

				org.w3c.dom.Element LineDetailsElement = XMLUtil.getChildElement(eleinvoiceHeader, "LineDetails");
				NodeList ndlLineDetail = LineDetailsElement.getElementsByTagName("LineDetail");
				int iLineDetailCount = ndlLineDetail.getLength();
				for (int j = 0; j < iLineDetailCount; j++) {
					org.w3c.dom.Element eleLineDetail = (org.w3c.dom.Element) ndlLineDetail.item(j);
					
					org.w3c.dom.Element eleOrderLine = XMLUtil.getChildElement(eleLineDetail, "OrderLine");
					org.w3c.dom.Element eleInItem = XMLUtil.getChildElement(eleOrderLine, "Item");

					String strUPCCOde = eleInItem.getAttribute("UPCCode");
					String strManufacturerName = eleInItem.getAttribute("ManufacturerName");
					if (strManufacturerName != null) {
						if (strManufacturerName.isEmpty()) 
							strManufacturerName = "00";
					}
					strShippedQty = eleLineDetail.getAttribute("ShippedQty");
					
					logger.debug("---------------->HashMap Input"+strUPCCOde+";"+strShippedQty+";"+str_InvoiceType+";"+str_OrderNo+";"+str_DerivedFromOrderNo+";"+strManufacturerName+";"+str_ExtnESOrderID+";"+str_DateInvoiced);
					// The record's field order (UPC, quantity, type, order, derived order,
					// manufacturer, ESOrderID, date) is the index order read back by the second
					// pass.
					hmShippedQty.put(Integer.valueOf(itemcount),
							String.valueOf(strUPCCOde) + ";" + strShippedQty + ";" + str_InvoiceType + ";" + str_OrderNo
									+ ";" + str_DerivedFromOrderNo + ";" + strManufacturerName + ";" + str_ExtnESOrderID
									+ ";" + str_DateInvoiced);
					itemcount++;
					
				}

			}

			Document getInvoiceListTemplateDoc = XMLUtil.createDocument("InlineUDAHeader");
			org.w3c.dom.Element getInvoiceTempEle = getInvoiceListTemplateDoc.getDocumentElement();
			Element eleOrderInvoice = null;
			// A value such as "AB-CD" gives the list ["AB", "CD"]; a line whose manufacturer name
			// is "ab" then matches, since case is ignored, and is left out.
			String strReasonCode = this.twccprop.getProperty("ManufacturerNameCode");
			String attrs[] = strReasonCode.split("-");
			boolean isInline = true ;
				
			// HashMap does not guarantee iteration order, so the InlineUDALine elements may not
			// follow the input line order.
			for (int itcount : hmShippedQty.keySet()) {

				String[] str = ((String) hmShippedQty.get(Integer.valueOf(itcount))).split(";");
				String[] ss = attrs;
				int length = attrs.length;
				for (int i = 0; i < length; i++) {
				
					String attr = ss[i];					
					if( str[5].equalsIgnoreCase(attr)){
						isInline=false;
						break;	
						}
				}
				
				if(isInline)
				{
				
					eleOrderInvoice = XMLUtil.createChild(getInvoiceTempEle, "InlineUDALine");
					eleOrderInvoice.setAttribute("UPC", str[0]);
					
					// Fields beyond the UPC are copied only when the split produced more than one
					// element.
					if ( str.length > 1){
						eleOrderInvoice.setAttribute("Quantity", str[1]);
						eleOrderInvoice.setAttribute("InvoiceType", str[2]);
						eleOrderInvoice.setAttribute("OrderNo", str[3]);
						eleOrderInvoice.setAttribute("DerivedFromOrderNo", str[4]);
						eleOrderInvoice.setAttribute("ExtnESOrderID", str[6]);
						eleOrderInvoice.setAttribute("DateInvoiced", str[7]);
						
					}
				}
				
				// The flag is reset so each record is judged on its own manufacturer name.
				isInline = true;
			}
			
			// The service is called once per request after all lines are gathered, even when no
			// line qualified and the header is empty.
			CommonUtil.invokeService(env,"TWCCPostInlineUDAMessageSyncService", getInvoiceListTemplateDoc);				
			logger.debug("---------------->" + XMLUtil.getXMLString(getInvoiceListTemplateDoc));
		}
		
		logger.debug("---------------->END:::publishInventoryMsg");
		
	}
}
