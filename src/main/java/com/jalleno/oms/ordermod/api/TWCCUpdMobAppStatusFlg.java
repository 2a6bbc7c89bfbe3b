/*
 * Records mobile-app ready-for-pickup and picked-up flags on an order found by its ExtnESOrderID.
 * changeMobAppStatusFlg reads the ID and both flags from the first Extn element of the input. Only
 * when the trimmed ID is at least 20 characters does it call updateMobAppFlg; otherwise it returns
 * an error document with code 01. updateMobAppFlg looks the order up with getOrderList using a
 * narrow output template, passes the result to buildChangeOrderInput and returns the changeOrder
 * response.
 */
package com.jalleno.oms.ordermod.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCXMLLiterals;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TWCCUpdMobAppStatusFlg implements TWCCXMLLiterals, YIFCustomApi{

		private YFCLogCategory log = YFCLogCategory
				.instance(TWCCUpdMobAppStatusFlg.class);

		

		@Override
		public void setProperties(Properties arg0) throws Exception {
			
		}
		
		
		
			public Document changeMobAppStatusFlg(YFSEnvironment env, Document inDoc)throws Exception {
			
			String esOrderNo = "";
			
			// The first Extn element in document order is used, at whatever depth it sits under
			// the root.
			Node inExtnN = inDoc.getDocumentElement().getElementsByTagName("Extn").item(0);
			
			Element inExtn = (Element) inExtnN;

			esOrderNo = inExtn.getAttribute("ExtnESOrderID");
			String strRPFlg = inExtn.getAttribute("ExtnRPFromApp");
			if(strRPFlg == null)
			{
				strRPFlg = "";
			}
			String strPicFlg = inExtn.getAttribute("ExtnPicFromApp");
			
			if(strPicFlg == null)
			{
				strPicFlg = "";
			}
			log.debug("TWCCUpdMobAppStatusFlg ::changeOrdStatus: ES Order "+esOrderNo+"  ExtnRPFromApp "+
					strRPFlg + " ExtnPicFromApp "+strPicFlg) ;
		
		Document outPut = null;
		
		// For example, a 19-character ID fails the check, and so does an ID of 20 spaces, because
		// length is measured after trimming; either one yields the error document instead of any
		// API call.
		if(esOrderNo!= null && esOrderNo.trim().length()>= 20) 
		{
		  outPut = updateMobAppFlg(env,esOrderNo, strRPFlg,strPicFlg);

		}
		else
		{
			outPut = XMLUtil.getDocument("<OrderStatusChange  Error='Missing ExtnESOrderID' ErrorCode='01' />");
		}
		return outPut;
		
	}
		public Document updateMobAppFlg(YFSEnvironment env,String esOrdID,String readyForPickFlg,String pickedupFlg ) throws Exception {
			
			
			log.debug("TWCCUpdMobAppStatusFlg ::updateMobAppFlg:  Inside");
			Document ordIn = XMLUtil.createDocument("Order");
			Element ordEle = ordIn.getDocumentElement();
			// The lookup is narrowed to document type 0001 and a fixed enterprise code, together
			// with the ES order ID in Extn.
			ordEle.setAttribute("DocumentType", "0001");
			ordEle.setAttribute("EnterpriseCode", "FENLATIA.COM");
			Element elExtn = XMLUtil.createChild(ordEle,"Extn");
			elExtn.setAttribute("ExtnESOrderID",esOrdID);
			
			StringBuffer sb_Output= new StringBuffer();
			// The output template limits getOrderList to the enterprise code, document type,
			// header key, order number and ExtnESOrderID of each order.
			sb_Output.append("<OrderList><Order EnterpriseCode='' DocumentType='' OrderHeaderKey='' OrderNo='' > ");
			sb_Output.append("<Extn ExtnESOrderID=''  /> ");
			sb_Output.append("</Order></OrderList>");
			Document getOrdDetTemplateDoc = XMLUtil.getDocument(sb_Output.toString());
			Document ordListOut = CommonUtil.invokeAPI(env, getOrdDetTemplateDoc, "getOrderList", ordIn);
			
			Document chgInp = buildChangeOrderInput(ordListOut, esOrdID,readyForPickFlg,pickedupFlg);
			log.debug(" Chg Order XML"+ XMLUtil.getXMLString(chgInp));
			Document chgOrdSt = CommonUtil.invokeAPI(env, "changeOrder",
					chgInp);

			return chgOrdSt;
		}
		
		public Document buildChangeOrderInput(Document ordList, String esOrdId,String strReadyForPickFlg, String strPickedupFlg )throws Exception
		   {
			log.debug("TWCCUpdMobAppStatusFlg ::buildChangeOrderInput:  ReadyForPickFlg "+ strReadyForPickFlg + " strPickedupFlg "+strPickedupFlg);
			Document chgOrder = null;
			YFCElement listRootEle = null;
			   YFCDocument yfcordList =  YFCDocument.getDocumentFor(ordList);
				
				listRootEle = yfcordList.getDocumentElement();
				
				chgOrder = XMLUtil.getDocument("<Order />");
				Element chgOrdE = chgOrder.getDocumentElement();
				// The order to change is taken from the LastOrderHeaderKey attribute on the
				// getOrderList root, not from an Order element inside the list.
				chgOrdE.setAttribute("OrderHeaderKey", listRootEle.getAttribute("LastOrderHeaderKey"));
				Element chgOrdExtnE = XMLUtil.createChild(chgOrdE, "Extn");
				chgOrdExtnE.setAttribute("ExtnESOrderID", esOrdId);
				
				// A flag that is null, empty or only whitespace is left off the change input, so
				// changeOrder is not sent a value for it; a non-blank flag is written untrimmed.
				if(strReadyForPickFlg!= null && strReadyForPickFlg.trim().length() > 0)
				{
					chgOrdExtnE.setAttribute("ExtnRPFromApp", strReadyForPickFlg);
				}
				if(strPickedupFlg!= null && strPickedupFlg.trim().length() > 0)
				{
					chgOrdExtnE.setAttribute("ExtnPicFromApp", strPickedupFlg);
				}
				
				return chgOrder;
		   }
		
}
