/*
 * Rewrites the ExtnESOrderID of BOPIS order lines and records pick barcodes on the root Extn. The
 * first BOPIS line and the first BOSS line whose MaxLineStatus is at least 3700.1 supply
 * BOPISPickBarCode and BOSSPickBarCode. The input document is returned after the edits.
 */
package com.jalleno.oms.bopis.api;

import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;

/**
 * setProperties ignores what it is given, so the class reads no configuration.
 */
public class TWCCChangeBOPISESOrderIDLastDigitsTo00 implements YIFCustomApi {

	@Override
	public void setProperties(Properties properties) throws Exception {
	}
	
	private YFCLogCategory log = YFCLogCategory.instance(TWCCChangeBOPISESOrderIDLastDigitsTo00.class);
	
	public Document changeBOPISESorderIDTo00(YFSEnvironment env, Document inDoc){
		log.verbose("Invoking changeBOPISESorderIDTo00 ");
		String strESOrderID = null;
		YFCDocument yfcDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement extnEle = yfcDoc.getDocumentElement().getChildElement("Extn");
		YFCNodeList<YFCElement> ordLineNodList = yfcDoc.getElementsByTagName("OrderLine");
		boolean bopisFlag = false;
		boolean bossFlag = false;
		String BOPISPickBarCode = null;
		String BOSSPickBarCode = null;

		if(!YFCCommon.isVoid(ordLineNodList)){
			for(int i = 0; i < ordLineNodList.getLength(); i++){
				// MaxLineStatus is compared as a number, so 3700.1 or higher qualifies and 3700
				// does not.
				double maxLineStatus = Double.parseDouble(((YFCElement)ordLineNodList.item(i)).getAttribute("MaxLineStatus"));
				YFCElement orderLineExtnEle = ((YFCElement)ordLineNodList.item(i)).getChildElement("Extn");
				//ES Order ID for BOPIS
				if(orderLineExtnEle.hasAttribute("ExtnLineType") 
						&& orderLineExtnEle.hasAttribute("ExtnESOrderID")
						&& orderLineExtnEle.getAttribute("ExtnLineType").trim().equalsIgnoreCase("BOPIS")){

					strESOrderID = orderLineExtnEle.getAttribute("ExtnESOrderID");
					log.verbose(new StringBuilder("BOPIS ES Order ID ").append(strESOrderID).toString());

					// An ID longer than 18 characters after trimming has its last character
					// replaced with 0, so a 19-character ID ending in 7 ends in 0. Shorter IDs are
					// written back unchanged.
					if(null != strESOrderID && strESOrderID.trim().length() > 18){
						strESOrderID = new StringBuilder(strESOrderID.trim().substring(0,strESOrderID.length()-1)).append("0").toString();
					}

					log.verbose(new StringBuilder("Updated BOPIS ES Order ID ").append(strESOrderID).toString());

					orderLineExtnEle.setAttribute("ExtnESOrderID", strESOrderID);

					// bopisFlag keeps the first qualifying BOPIS line's updated ID. Later BOPIS
					// lines are still rewritten but do not change the barcode.
					if(!bopisFlag && maxLineStatus >= 3700.1 && orderLineExtnEle.hasAttribute("ExtnESOrderID")){
						BOPISPickBarCode = orderLineExtnEle.getAttribute("ExtnESOrderID");
						bopisFlag = true;
					}
				} else if(orderLineExtnEle.hasAttribute("ExtnLineType") 
						&& orderLineExtnEle.hasAttribute("ExtnESOrderID")
						&& orderLineExtnEle.getAttribute("ExtnLineType").trim().equalsIgnoreCase("BOSS")
						&& !bossFlag && maxLineStatus >= 3700.1 
						&& orderLineExtnEle.hasAttribute("ExtnESOrderID")){
					
					// BOSS IDs are copied as they are, without the rewrite applied to BOPIS IDs.
					BOSSPickBarCode = orderLineExtnEle.getAttribute("ExtnESOrderID");
					bossFlag = true;
				} 
			}
		}

		// A barcode attribute is written only when a qualifying line was found; otherwise any
		// existing value on Extn is left as it was.
		if(!YFCCommon.isVoid(BOPISPickBarCode)){
			extnEle.setAttribute("BOPISPickBarCode", BOPISPickBarCode);
		}
		
		if(!YFCCommon.isVoid(BOSSPickBarCode)){
			extnEle.setAttribute("BOSSPickBarCode", BOSSPickBarCode);
		}

		return inDoc;
	}

}
