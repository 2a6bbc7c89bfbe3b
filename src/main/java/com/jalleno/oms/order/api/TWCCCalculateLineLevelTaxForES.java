/*
 * Sums the Tax attribute of every LineOverallTotals element under OrderLines and writes that sum
 * as GrandTax on the order's OverallTotals, with HdrCharges and HdrDiscount set to 0.0. When
 * OrderType equals BOPIS in any letter case, it then copies the ES order and store IDs from the
 * order lines' Extn elements onto the order's Extn. It also replaces the order-level
 * PersonInfoShipTo with a copy of one found on a line. Both steps edit the order through a
 * YFCDocument wrapper of the input, and the input Document is returned.
 */
package com.jalleno.oms.order.api;

import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;

public class TWCCCalculateLineLevelTaxForES implements YIFCustomApi {
	
	private static YFCLogCategory logger = YFCLogCategory.instance(TWCCCalculateLineLevelTaxForES.class);

	@Override
	public void setProperties(Properties arg0) throws Exception {

	}
	
	/**
	 * Method: calculateLineLevelTaxs
	 * Description: This method is used to calculate Order level Taxes
	 * and set in IP XML
	 * @param env
	 * @param inDoc
	 */
	
	public Document calculateLineLevelTaxs(YFSEnvironment env, Document inDoc)throws Exception
	{
		logger.debug("TWCCCalculateLineLevelTaxForES IPDoc"+inDoc.toString());
		double sLineTaxValue = 0.0;
		String sOrderType = null;
		String sLineTax = null;
		YFCElement orderLevelTaxEle = null;
		double sOverAllLineTax = 0.0;
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement orderEle = yfcInDoc.getDocumentElement();
		sOrderType = orderEle.getAttribute("OrderType");
		YFCElement orderLinesEle = orderEle.getChildElement("OrderLines");
		YFCNodeList<YFCElement> orderLineTotalList = orderLinesEle.getElementsByTagName("LineOverallTotals");
		
		
		if (!YFCCommon.isVoid(orderLineTotalList)) {

			for (int i = 0; i < orderLineTotalList.getLength(); i++) {

				YFCElement orderLineTotalEle = (YFCElement) orderLineTotalList.item(i);
				// Reset for each line so that a line without a Tax attribute adds 0 rather than
				// the previous line's tax; for example, taxes 1.5, missing and 2.25 total 3.75.
				sLineTaxValue = 0.0;
				if (orderLineTotalEle.hasAttribute("Tax")) {
					sLineTax = orderLineTotalEle.getAttribute("Tax");
					// A non-numeric Tax makes parseDouble throw NumberFormatException, which ends
					// the whole call.
					sLineTaxValue = Double.parseDouble(sLineTax);
				}
				
				sOverAllLineTax = sOverAllLineTax + sLineTaxValue;
				round(sOverAllLineTax, 1, true);
			}

			// GrandTax is written only when the line totals list is non-void and OverallTotals
			// exists; otherwise the totals are left untouched.
			orderLevelTaxEle = orderEle.getChildElement("OverallTotals");
			if (!YFCCommon.isVoid(orderLevelTaxEle)) {

				orderLevelTaxEle.setAttribute("HdrCharges", "0.0");
				orderLevelTaxEle.setAttribute("HdrDiscount", "0.0");
				orderLevelTaxEle.setAttribute("GrandTax", sOverAllLineTax);

			}
		}
		
		
		// An absent or empty OrderType skips the BOPIS step.
		if(orderEle.hasAttribute("OrderType") && !YFCCommon.isVoid(sOrderType)){
			
			if(sOrderType.equalsIgnoreCase("BOPIS")){
			// The returned Document is ignored; only the edits made through the wrapper matter.
			esOrderNoToHeaderLevelForBopis(inDoc);
			}
		}
		
		return inDoc;
		
		
	}
	
	/*Method: esOrderNoToHeaderLevelForBopis
	 * Description: This method is used to get the ES Order ID, ES Store ID
	 * and PersonInfoShipTo from Line level and set them at Order level
	 * @param inDoc
	 * @return Document
	 * 
	 */
	private Document esOrderNoToHeaderLevelForBopis(Document inDoc){
		
		String sEsOrderId = null;
		String sEsStoreId = null;
		
		YFCElement orderLinePersonInfoEle = null;
		
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement inputDoc = yfcInDoc.getDocumentElement();
		
		YFCElement orderExtnEle = inputDoc.getChildElement("Extn");
		YFCElement orderLinesEle = inputDoc.getChildElement("OrderLines");
		YFCElement elePersonInfoShipTo = inputDoc.getChildElement("PersonInfoShipTo");

		YFCNodeList<YFCElement> orderLineList = orderLinesEle.getElementsByTagName("OrderLine");
		
		if (!YFCCommon.isVoid(orderLineList)) {

			// Each pass overwrites the IDs, so the header gets the last OrderLine's values; for
			// store IDs A then B, the header gets B. The address likewise comes from the last line
			// that has a PersonInfoShipTo.
			for (int i = 0; i < orderLineList.getLength(); i++) {

				YFCElement orderLineEle = (YFCElement) orderLineList.item(i);
				YFCElement orderLineExtnEle = orderLineEle.getChildElement("Extn");
				sEsOrderId = orderLineExtnEle.getAttribute("ExtnESOrderID");
				if (orderLineEle.getChildElement("PersonInfoShipTo") != null) {
					orderLinePersonInfoEle = orderLineEle.getChildElement("PersonInfoShipTo");
				}
				sEsOrderId = orderLineExtnEle.getAttribute("ExtnESOrderID");
				sEsStoreId = orderLineExtnEle.getAttribute("ExtnESStoreId");
				
			}
			
			
			if (orderLinePersonInfoEle != null) {
				// Removing before appending keeps a single PersonInfoShipTo on the order, and the
				// deep clone leaves the line's own element in place.
				inputDoc.removeChild(elePersonInfoShipTo);
				inputDoc.appendChild(orderLinePersonInfoEle.cloneNode(true));
			}
			
		}
		
		// These run even when the line list is void, in which case both IDs are still null.
		orderExtnEle.setAttribute("ExtnESStoreId", sEsStoreId);
		orderExtnEle.setAttribute("ExtnESOrderID", sEsOrderId);
		logger.debug("extnESOrderID==" + sEsOrderId);
		
		return inDoc;
		
		
	}
	
	/**
	 * Scales by 10 to the power of precision, takes the ceiling or floor, and scales back; for
	 * 3.71 with precision 1 this gives 3.8 rounding up and 3.7 rounding down.
	 */
	private static double round(double value, int precision, boolean up) {
		double result = 0.0;
		
		int scale = (int) Math.pow(10, precision);
		if (up) {
			result = (double) Math.ceil(value * scale) / scale;
		} else {
			result = (double) Math.floor(value * scale) / scale;
		}
		return result;
	}

}
