/*
 * Looks up the current statuses of each order line on an IBM_RELEASE_HOLD hold through
 * getOrderLineDetails, then moves quantity between statuses with changeOrderStatus. When the hold
 * status is 1100, quantity in 1300 goes to 1100.01; when the hold status is 1300, quantity in
 * 1100.01 goes back to 1100. The loop over the hold records fills two buffers of OrderLine XML,
 * one for each direction. After the loop, each non-empty buffer is wrapped in its own
 * OrderStatusChange with its own transaction id and sent in a separate call. The input document is
 * returned unchanged.
 */
package com.fenlatia.sterling.enterprise.oms.can.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <pre>
 * 
 *  Prepares the changeOrderStatus input for order lines on IBM_RELEASE_HOLD,
 *    looks up each line's statuses through getOrderLineDetails and calls changeOrderStatus
 *     
 *     FENLATIA - Demand Orders - OrderStatusChange API
 * 
 *         <OrderStatusChange>                      
 *     		  	<OrderLines>                         
 *     	  		    	<OrderLine BaseDropStatus='Base Drop Status' ChangeForAllAvailableQty='Y/N' OrderLineKey='Order Line Key' Quantity='Quantity' />
 *     		  	</OrderLines>                        
 *         </OrderStatusChange>
 *         ChangeForAllAvailableQty='Y'         
 *         For Requirement CAN_ENT_CNG_STA.0001.ex :  BaseDropStatus='1100.01'
 *         For Requirement CAN_ENT_CNG_STA_2.0001.ex :  BaseDropStatus='1100'
 * 
 * </pre>
 */
public class PrepareDemandOrderLineHoldStatusChange extends FenlatiaBaseCustomAPI {

	private static final YFCLogCategory LOGGER = YFCLogCategory
			.instance(PrepareDemandOrderLineHoldStatusChange.class);

	public Document prepareDemandOrderLineHoldChange(YFSEnvironment env, Document docInXML) throws Exception {
		LOGGER.debug("Started prepareDemandOrderLineHoldChange");
		

		/*
		 * <OrderHoldType Status="1200" HoldType="IBM_RELEASE_HOLD"
		 * OrderHeaderKey="" OrderLineKey="" />
		 */
		
        boolean holdCondition = false;
		if (!YFCCommon.isVoid(docInXML)) {
			LOGGER.debug("prepareDemandOrderLineHoldChange input XML::"
					+ XMLUtil.getXMLString(docInXML));
	
			
			// Collects OrderLine elements for holds in status 1100 whose line has quantity in
			// 1300; these are sent with transaction CAN_ENT_CNG_STA.0001.ex.
			StringBuffer strChangeOrderStatusLinetXml = new StringBuffer();
			// Collects OrderLine elements for holds in status 1300 whose line has quantity in
			// 1100.01; these are sent with transaction CAN_ENT_CNG_STA_2.0001.ex.
			StringBuffer strChangeOrderStatusLineResolvetXml = new StringBuffer();
			// Holds the text of both request documents in turn, and is cleared before the second
			// one is built.
			StringBuffer strCreateOutPutHeaderXml = new StringBuffer();
			// Every OrderStatus read in either branch overwrites this, so it ends up with the
			// header key of the last one read; all hold records in one input are expected to
			// belong to one order.
			String OrderHeaderKey = "";
			
			Element outOrderLineElement = null;
			outOrderLineElement = (Element) docInXML.getDocumentElement()
					.getFirstChild();
			
			// getElementsByTagName searches the whole tree, so OrderHoldType and OrderLine
			// elements are found at any depth, in document order.
			NodeList orderlineHoldType  = docInXML.getElementsByTagName("OrderHoldType");
			NodeList orderlineList  = docInXML.getElementsByTagName("OrderLine");
		
			String holdType = "";
			String holdStatus = "";
			for (int i = 0; i < orderlineHoldType.getLength(); i++) {
				
				
				Element eleInOrderLineHold = (Element) orderlineHoldType.item(i);
				// Pairs the i-th hold with the i-th OrderLine by position, so the input must list
				// one OrderLine per OrderHoldType in the same order for PrimeLineNo and SubLineNo
				// to match the hold's OrderLineKey.
				Element orderlineListElm = (Element) orderlineList.item(i);
				
				 holdType = eleInOrderLineHold.getAttribute("HoldType").trim();
				 String orlnKey = eleInOrderLineHold.getAttribute("OrderLineKey").trim();
				 holdStatus = eleInOrderLineHold.getAttribute("Status").trim();
				 
				 String primeLine = orderlineListElm.getAttribute("PrimeLineNo").trim();
				 String subLine = orderlineListElm.getAttribute("SubLineNo").trim();
				
				 // Holds of any other type or status are skipped and get no lookup.
				 if(holdType.equals("IBM_RELEASE_HOLD") && holdStatus.equals("1100"))
					 {
					 
					 	Document docInGetOrderList = XMLUtil.createDocument("OrderLineDetail");
				        docInGetOrderList.getDocumentElement().setAttribute("OrderLineKey",orlnKey);
				        // Line details are requested for document type 0001, the same type used in
				        // the status change request.
				        docInGetOrderList.getDocumentElement().setAttribute("DocumentType","0001");
			
				        Document docOutGetOrderLineDetails= CommonUtil.invokeAPI(env, "getOrderLineDetails",docInGetOrderList);
				        
				        // Each OrderStatus element holds one status of the line with its
				        // StatusQty, so a line split across statuses yields several elements.
				        NodeList orderStatus  = docOutGetOrderLineDetails.getElementsByTagName("OrderStatus");
				        
				        String orderLineStatus = "";
				        String lineStatusQuantity = "";
				        for(int stat=0; stat <orderStatus.getLength() ; stat++)
				        {
				        	Element orderLineStatusElm = (Element) orderStatus.item(stat);
				        	 orderLineStatus = orderLineStatusElm.getAttribute("Status").trim();
				        	 lineStatusQuantity = orderLineStatusElm.getAttribute("StatusQty").trim();
				        	 OrderHeaderKey = orderLineStatusElm.getAttribute("OrderHeaderKey").trim();
				        	 				        	 
				        	// Only quantity in 1300 is moved; for example, StatusQty 5 in 1300 and
				        	// 3 in 1100 yield one OrderLine with Quantity 5 and BaseDropStatus
				        	// 1100.01.
				        	if(orderLineStatus.equals("1300"))
				        	{
				        		
				        		strChangeOrderStatusLinetXml.append("<OrderLine BaseDropStatus='1100.01' ChangeForAllAvailableQty='Y' PrimeLineNo='"+  primeLine +"' Quantity='"+lineStatusQuantity+"' SubLineNo='"+ subLine +"' OrderLineKey='"+orlnKey+"' />");
				        		
				        		holdCondition = true;
					        	
				        	}
				        	
				        }			        
			        
			     }else  if(holdType.equals("IBM_RELEASE_HOLD") && holdStatus.equals("1300"))
			     {
					 Document docInGetOrderList = XMLUtil.createDocument("OrderLineDetail");
				        docInGetOrderList.getDocumentElement().setAttribute("OrderLineKey",orlnKey);
				        docInGetOrderList.getDocumentElement().setAttribute("DocumentType","0001");			        

				        Document docOutGetOrderLineDetails= CommonUtil.invokeAPI(env, "getOrderLineDetails",docInGetOrderList);
				        
				        NodeList orderStatus  = docOutGetOrderLineDetails.getElementsByTagName("OrderStatus");
				        
				        String orderLineStatus = "";
				        String lineStatusQuantity = "";
				        for(int stat=0; stat <orderStatus.getLength() ; stat++)
				        {
				        	Element orderLineStatusElm = (Element) orderStatus.item(stat);
				        	 orderLineStatus = orderLineStatusElm.getAttribute("Status").trim();
				        	 lineStatusQuantity = orderLineStatusElm.getAttribute("StatusQty").trim();
				        	 OrderHeaderKey = orderLineStatusElm.getAttribute("OrderHeaderKey").trim();
				        			
				        	// This is the reverse direction; for example, StatusQty 2 in 1100.01
				        	// yields an OrderLine with Quantity 2 and BaseDropStatus 1100, while
				        	// quantity in other statuses is left alone.
				        	if(orderLineStatus.equals("1100.01"))
				        	{
				        		
				        		strChangeOrderStatusLineResolvetXml.append("<OrderLine BaseDropStatus='1100' ChangeForAllAvailableQty='Y' PrimeLineNo='"+  primeLine +"' Quantity='"+lineStatusQuantity+"' SubLineNo='"+ subLine +"' OrderLineKey='"+orlnKey+"' />");
				        		holdCondition = true;
				        		
				        	}
				        	
				        }		
				        
			     }
		      }
			 // Both appends also set holdCondition, so the buffer length decides whether this call
			 // is made.
			 if(holdCondition && strChangeOrderStatusLinetXml.length() > 0)
				        {	        	 
				        	 // Both requests share the header key, document type and reason code;
				        	 // only the transaction id and the lines differ.
				        	 strCreateOutPutHeaderXml.append("<OrderStatusChange DocumentType='0001'"
										+ " IgnoreTransactionDependencies='Y'"
										+ " ModificationReasonCode='IBA Prevention'"
										+ " ModificationReasonText=''"
										+ " OrderHeaderKey='" + OrderHeaderKey + "'" 
										+ " TransactionId='CAN_ENT_CNG_STA.0001.ex'>");
				        	 strCreateOutPutHeaderXml.append("<OrderLines>");
				        	 strCreateOutPutHeaderXml.append(strChangeOrderStatusLinetXml.toString());
				        	 strCreateOutPutHeaderXml.append("</OrderLines></OrderStatusChange>");
				        	 Document docChangeOrdeStatusrXml = XmlUtils.createFromString(strCreateOutPutHeaderXml.toString());       	
								CommonUtil.invokeAPI(env, "changeOrderStatus", docChangeOrdeStatusrXml);
				     }
			         if(holdCondition && strChangeOrderStatusLineResolvetXml.length() > 0)
							 {
								// Clearing the shared buffer keeps the first request's XML out of
								// the second; when both buffers have lines, the 1100.01 drop runs
								// before the return to 1100.
								strCreateOutPutHeaderXml.setLength(0);
								strCreateOutPutHeaderXml.append("<OrderStatusChange DocumentType='0001'"
										+ " IgnoreTransactionDependencies='Y'"
										+ " ModificationReasonCode='IBA Prevention'"
										+ " ModificationReasonText=''"
										+ " OrderHeaderKey='" + OrderHeaderKey + "'" 
										+ " TransactionId='CAN_ENT_CNG_STA_2.0001.ex'>");
								 strCreateOutPutHeaderXml.append("<OrderLines>");
								 strCreateOutPutHeaderXml.append(strChangeOrderStatusLineResolvetXml.toString());
								 strCreateOutPutHeaderXml.append("</OrderLines></OrderStatusChange>");
								 Document docChangeOrdeStatusrXml = XmlUtils.createFromString(strCreateOutPutHeaderXml.toString());       	
									CommonUtil.invokeAPI(env, "changeOrderStatus", docChangeOrdeStatusrXml);
								 					    
			         }
			
				
		} else {
			// A void input stops processing with error code EXTNCARE001000 before any lookup.
			throw new YFSException("Input XML is invalid", "EXTNCARE001000", "Input XML is invalid");
		}
		
	
		
		// The caller gets back the original input, because the status changes are the only effect.
		return docInXML;

	}
	
}
