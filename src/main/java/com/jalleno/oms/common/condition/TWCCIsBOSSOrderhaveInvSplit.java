/*
 * Decides whether an incoming invoice is the one that completes invoicing of a BOSS order.
 * evaluateCondition reads the first InvoiceHeader's order and invoice keys, then calls
 * isFullOrderQtyInvoiced, which uses getOrderDetails, and isItLastInvoice, which uses
 * getOrderInvoiceList; both must return true. For BOPIS orders the order output is first stripped
 * of non-BOSS lines. The invoice list is stripped of reship and non-BOSS invoices before the last
 * invoice is picked. No state is shared between calls, and setProperties ignores its map.
 */
package com.jalleno.oms.common.condition;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCIsBOSSOrderhaveInvSplit implements YCPDynamicConditionEx{

	private static final YFCLogCategory logger = YFCLogCategory
			.instance(TWCCIsBOSSOrderhaveInvSplit.class); 
	

	/**
	 * Only the first InvoiceHeader matched under InvoiceDetail is used; any later headers are
	 * ignored.
	 */
	public boolean evaluateCondition(YFSEnvironment env,
			String name, 
			Map mapData, 
			Document inXML) 
	{
		

		YFCNodeList<YFCElement> invHeadList = null;
		YFCElement elInvHead = null;
		String strOrdHeaderKey = null;
		String strOrderInvKey = null;
		

		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		logger.debug("Input to the evaluateCondition:::::"+inputDoc.toString());

		YFCElement eleInvDetail = inputDoc.getDocumentElement();

		try {

			invHeadList = YXPath.getYFCNodeList("/InvoiceDetail/InvoiceHeader",
					eleInvDetail);
			logger.debug("esOrderLineList.getLength()=="
					+ invHeadList.getLength());
			
			if(invHeadList.getLength() > 0){
				
				elInvHead = invHeadList.item(0);
				
			}
			
			// elInvHead stays null when the XPath matches nothing, so an input with no
			// InvoiceHeader is rejected before any API call.
			if(elInvHead == null) return false;
			
			strOrdHeaderKey = elInvHead.getAttribute("OrderHeaderKey");
			strOrderInvKey = elInvHead.getAttribute("OrderInvoiceKey");
			logger.debug("strOrdHeaderKey "+strOrdHeaderKey);
			// An empty OrderHeaderKey short-circuits to false, so neither API is called without a
			// key.
			if(!strOrdHeaderKey.isEmpty()) {
				
				// The quantity check runs first, so the invoice list is only fetched once every
				// counted line is fully invoiced.
				if(isFullOrderQtyInvoiced(env,strOrdHeaderKey)) {
					
					if(isItLastInvoice(env,strOrdHeaderKey,strOrderInvKey)) {
						
						return true;
						
					}
					else return false;
					
				}
				else return false;
				
			}
			else {
				
				return false;
				
			}
			

			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * No configuration is read; the condition behaves the same whatever properties are supplied.
	 */
	@Override
	public void setProperties(Map props) {
		
	}

	//getOrderDetails
	
	public boolean isFullOrderQtyInvoiced(YFSEnvironment env,String orderHeaderKey) {
		
		// Calls getOrderDetails for the order and returns true when every line without a reship
		// parent has InvoicedQty equal to OrderedQty; any exception is printed and yields false.
		try {
			
			Document getOrderDetIn = XMLUtil.createDocument("Order");
			
			Element ordInputEle = getOrderDetIn.getDocumentElement();
			
			ordInputEle.setAttribute("OrderHeaderKey", orderHeaderKey);
			
			String strOrdType = "";
			
			StringBuffer outTempStr = new StringBuffer();
			// The output template limits the getOrderDetails result to these attributes: the loop
			// reads InvoicedQty, OrderedQty and ReshipParentLineKey, and removeNonBossLines needs
			// Extn/@ExtnLineType.
			outTempStr.append("<Order OrderHeaderKey='' OrderNo='' OrderType='' Status='' MaxOrderStatus='' MinOrderStatus='' > <OrderLines>  ");
			outTempStr.append("<OrderLine InvoicedQty='' MaxLineStatus='' MaxLineStatusDesc='' MinLineStatus='' MinLineStatusDesc='' OrderHeaderKey='' OrderLineKey='' OrderedQty='' OriginalOrderedQty='' ReshipParentLineKey='' > ");
			outTempStr.append("<Extn ExtnLineType=''/>");
			outTempStr.append("<Item ItemID='' ItemShortDesc='' /> </OrderLine > ");
			outTempStr.append("</OrderLines> </Order>");
			
			Document getOrderDetOutTemp = XMLUtil.getDocument(outTempStr.toString());
			Document getOrdDetOut = CommonUtil.invokeAPI(env, getOrderDetOutTemp, "getOrderDetails", getOrderDetIn);
			YFCDocument yfsOutDoc = YFCDocument.getDocumentFor(getOrdDetOut);
			YFCElement ordEl = yfsOutDoc.getDocumentElement() ;			
			
			if (ordEl.hasAttribute("OrderType")) {

				strOrdType = ordEl.getAttribute("OrderType");

			}

			// Only orders whose OrderType is BOPIS, ignoring case and surrounding spaces, are
			// pruned to their BOSS lines; every other type keeps all lines in the comparison.
			if (strOrdType != null && strOrdType.trim().equalsIgnoreCase("BOPIS")) {

				removeNonBossLines(yfsOutDoc);


			}
				
			if(yfsOutDoc != null ) {
				
				YFCNodeList<YFCElement> ordLinList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", yfsOutDoc.getDocumentElement());
				
				// An order with no OrderLine left, for example a BOPIS order whose lines were all
				// non-BOSS, counts as fully invoiced.
				if(ordLinList != null && ordLinList.getLength() > 0) {
					
					String strInvQty = "";
					String strOrdQty = "0";
					String strReshipLine = "";
					
					for(YFCElement ordLineEl : ordLinList) {
						
						strInvQty = ordLineEl.getAttribute("InvoicedQty");
						strOrdQty = ordLineEl.getAttribute("OrderedQty");
						strReshipLine = ordLineEl.getAttribute("ReshipParentLineKey");
						
						// Only lines whose ReshipParentLineKey comes back null are compared, so
						// reship lines never block the result.
						if(strReshipLine == null ) {
						
							// The two attribute strings are compared as text; the first mismatch,
							// such as InvoicedQty "1" against OrderedQty "2", returns false at
							// once.
							if(!(strInvQty.equals(strOrdQty))) {
								
								return false;
								
							}
							
						}
						
					}
					
					return true;
					
				}else return true;
				
			}
			
			else return false;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
		
	//getOrderInvoiceList
	
	public boolean isItLastInvoice(YFSEnvironment env,String orderHeaderKey,String orderInvoiceKey) {
		
		// Builds the getOrderInvoiceList input for the order, restricted to invoices of type
		// SHIPMENT.
		Document getOrderInvListIn = XMLUtil.createDocument("OrderInvoice");
		Element invListInputEle = getOrderInvListIn.getDocumentElement();
		invListInputEle.setAttribute("OrderHeaderKey", orderHeaderKey);
		invListInputEle.setAttribute("InvoiceType", "SHIPMENT");
		
		
		 
		StringBuffer outTempStr = new StringBuffer();
		// LastOrderInvoiceKey and TotalOrderInvoiceList are asked for on the root because the
		// decision below reads them; ReshipParentLineKey and ExtnLineType on each line are needed
		// to classify invoices.
		outTempStr.append("<OrderInvoiceList LastOrderInvoiceKey='' LastRecordSet=''  TotalOrderInvoiceList='' >");
		outTempStr.append("<OrderInvoice InvoiceNo='' InvoiceType='' OrderHeaderKey='' OrderInvoiceKey='' TotalAmount='' > ");
		outTempStr.append("<LineDetails TotalLines=''> <LineDetail   OrderLineKey='' OrderInvoiceDetailKey='' > ");
		outTempStr.append("<OrderLine OrderLineKey=''  ReshipParentLineKey='' > <Extn ExtnLineType=''/> </OrderLine> </LineDetail>  </LineDetails> </OrderInvoice> </OrderInvoiceList> ");
		
		Document getOrderInvListOutTemp = XMLUtil.getDocument(outTempStr.toString());
		Document getInvListOut = CommonUtil.invokeAPI(env, getOrderInvListOutTemp, "getOrderInvoiceList", getOrderInvListIn);
		YFCDocument yfsOutDoc = YFCDocument.getDocumentFor(getInvListOut);
		
		// The list is pruned in place, and its return value is not used; this call sits outside
		// any try, so an exception from the API call above propagates to evaluateCondition.
		removeNonBOSSInvoices(env, yfsOutDoc);
		
		
	
		
		YFCElement ordInvListEl = yfsOutDoc.getDocumentElement() ;			
		
		// Both values are root attributes, which the child removal above leaves as the API
		// returned them; a missing count reads as 0 and leads to false.
		int invCount = ordInvListEl.getIntAttribute("TotalOrderInvoiceList", 0);
		
		String strLastOrdInvKey = ordInvListEl.getAttribute("LastOrderInvoiceKey");
				
		
		// With exactly one invoice reported, the current invoice is accepted without comparing
		// keys.
		if(invCount == 1) {
			
				return true;
				
		}	
		
		else if (invCount > 1 ) {
			
			// When the reported last invoice key equals the current one, no scan is needed.
			if(strLastOrdInvKey != null && strLastOrdInvKey.trim().equals(orderInvoiceKey)) {
				
				return true;
				
			}
			else {
			
				try {
					// Otherwise the remaining invoices are scanned for the one with the highest
					// sequence number.
					YFCNodeList<YFCElement> ordInvList = YXPath.getYFCNodeList("/OrderInvoiceList/OrderInvoice", ordInvListEl);
					
					int nonReshipInvCount = 0 ;
					String currentInvKey = "";
					String lastInvKey = "";
					
					BigInteger currInvNoBI = new BigInteger("0");
					BigInteger lastInvNoBI = new BigInteger("0");
					
					String currentInvNo = "";
					String lastInvNo = "";
					
					// the invoice sequence number sits after the first 15 characters of InvoiceNo, up to the next '-'
					for(YFCElement ordInvEl : ordInvList) {
						
						// Each invoice is reparsed as its own document so that the
						// /OrderInvoice-rooted XPath in isReshipInvoices resolves against it.
						YFCDocument invDoc = YFCDocument.getDocumentFor(ordInvEl.toString());
						
						if (!isReshipInvoices(invDoc)) {
							

							// The first non-reship invoice seeds both the current and the best key
							// and number.
							if(nonReshipInvCount == 0){
								
								currentInvKey = invDoc.getDocumentElement().getAttribute("OrderInvoiceKey");
								currentInvNo = invDoc.getDocumentElement().getAttribute("InvoiceNo");
								// Example: if the text after the first 15 characters is "42-1",
								// indexOf("-") is 2 and "42" parses to 42; with no '-', or a
								// non-numeric part, an exception is thrown and caught below as
								// false.
								currentInvNo = currentInvNo.substring(15);
								currentInvNo = currentInvNo.substring(0,currentInvNo.indexOf("-"));
								
								currInvNoBI = new BigInteger(currentInvNo);
								
								lastInvKey = currentInvKey;
								lastInvNoBI = currInvNoBI;
								
								nonReshipInvCount++;
								
							}
							
							else {
								
								currentInvKey = invDoc.getDocumentElement().getAttribute("OrderInvoiceKey");
								currentInvNo = invDoc.getDocumentElement().getAttribute("InvoiceNo");
								currentInvNo = currentInvNo.substring(15);
								currentInvNo = currentInvNo.substring(0,currentInvNo.indexOf("-"));
								
								currInvNoBI = new BigInteger(currentInvNo);
								
								// Only a strictly larger number replaces the best, so on a tie the
								// invoice met first is kept.
								if(currInvNoBI.compareTo(lastInvNoBI) > 0 ){
									
									lastInvKey = currentInvKey;
									lastInvNoBI = currInvNoBI;
									
									
								}
								
								nonReshipInvCount++;
							}
									
						}
						
					}
					
					// True only when the highest-numbered non-reship invoice is the one being
					// evaluated.
					if(lastInvKey != null && lastInvKey.trim().equals(orderInvoiceKey)) {
						
						return true;
						
					}
					else return false;
					
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}	
				
				
			}
			
			
		}
		else return false;
		
	}
		
	
	
	/**
	 * An invoice counts as reship when the ReshipParentLineKey found by the XPath is longer than 5
	 * characters after trimming; any exception is logged and yields false.
	 */
	public boolean isReshipInvoices(YFCDocument doc) {

		try {
			String strReShipLine = YXPath.getAttribute(
					"/OrderInvoice/LineDetails/LineDetail/OrderLine/@ReshipParentLineKey",
					doc.getDocumentElement());
			logger.debug("strReShipLine " + strReShipLine);
			if (!strReShipLine.isEmpty() && strReShipLine.trim().length() > 5) {
				return true;
			} else
				return false;
		} catch (Exception e) {
			logger.debug("XPath Exception : false");
			return false;
		}

	}	
	
	/**
	 * Removes from the list document every OrderInvoice that isNonBOSSInvoices flags, returning
	 * the same document, or null when an exception is caught.
	 */
	private YFCDocument removeNonBOSSInvoices(YFSEnvironment env,
			YFCDocument yfcOrdInvLDoc) {


		try {
			YFCElement OrdInvLRootEl = yfcOrdInvLDoc.getDocumentElement();

			YFCNodeList<YFCElement> ordInvList = YXPath.getYFCNodeList(
					"/OrderInvoiceList/OrderInvoice", OrdInvLRootEl);
			
			for(YFCElement ordInvEl : ordInvList) {
				
				YFCDocument invDoc = YFCDocument.getDocumentFor(ordInvEl.toString());
				
				if (isNonBOSSInvoices(invDoc)) {
					
					OrdInvLRootEl.removeChild(ordInvEl);
					
					
				}
				
			}
	
			return yfcOrdInvLDoc;
		} catch (Exception e) {
			logger.verbose("Exception While pulling Order Invoice List (Method: removeNonBOSSInvoices)");
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Returns true for a reship invoice or for one whose ExtnLineType is not BOSS, ignoring case;
	 * only a non-reship BOSS invoice gives false. An exception gives false, so that invoice stays
	 * in the list.
	 */
	public boolean isNonBOSSInvoices(YFCDocument doc) {

		try {
			String strReShipLine = YXPath
					.getAttribute(
							"/OrderInvoice/LineDetails/LineDetail/OrderLine/@ReshipParentLineKey",
							doc.getDocumentElement());
			
			String strExtnLineType = YXPath
					.getAttribute(
							"/OrderInvoice/LineDetails/LineDetail/OrderLine/Extn/@ExtnLineType",
							doc.getDocumentElement());
			logger.debug("strReShipLine " + strReShipLine);
			
			if (!strReShipLine.isEmpty() && strReShipLine.trim().length() > 5) {
				
				return true;
				
			} else {
				
				if(strExtnLineType.equalsIgnoreCase("BOSS")){
				
					return false;
				
				}
				else return true;
				

			}
		} catch (Exception e) {
			logger.debug("XPath Exception : false");
			return false;
		}

	}
	
	public void removeNonBossLines(YFCDocument getOrderDetailsOPDoc) throws Exception{

		String strLineType = "";
		YFCNodeList<YFCElement> lineExtnList = null;
		YFCElement ordEl = getOrderDetailsOPDoc.getDocumentElement();
		lineExtnList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine/Extn", ordEl);
		YFCElement linesEl = YXPath.getYFCElement("/Order/OrderLines", ordEl);
		
		for (YFCElement extnlinEl : lineExtnList) {

			strLineType = "";
			strLineType = extnlinEl.getAttribute("ExtnLineType");
			YFCElement lineEl = extnlinEl.getParentElement();
			
			if (strLineType != null
					&& strLineType.trim().equalsIgnoreCase("BOSS")) {

				logger.verbose("Inside getJCARBOSSLineStatusAndRemoveNonBossLines :BOSS lines : True");
				
			}  
			else {

				logger.verbose("Inside getJCARBOSSLineStatusAndRemoveNonBossLines :Non BOSS lines : True remove from Order Details ");

				linesEl.removeChild(lineEl);

			}

		}

	}

}
