/*
 * Takes an order status change document that names its order only by an ExtnESOrderID on an Extn
 * element, looks that ID up with the getOrderList API, and writes the found OrderHeaderKey onto
 * the document's root. addOHKtoInputMsg checks the ID and calls getOHKFromESOrderID, which runs
 * the lookup. When exactly one order matches, getOHKFromESOrderID calls addReleaseKey, which
 * copies a release key from that order's line statuses onto each OrderLine of the same input
 * document. The input document is changed in place and returned. A bad ID, a failed lookup or a
 * line mismatch ends in a YFSException.
 */
package com.jalleno.oms.ordermod.api;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCConstants;
import com.jalleno.oms.util.TWCCXMLLiterals;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*******************************************************************************
 * Adds the OMS OrderHeaderKey, and the OrderReleaseKey of each order line,
 * to an order status change message that carries only the ES Order ID.
 *******************************************************************************/
public class TWCCAddOHKinESToOMSOrderUpdate extends TWCCConstants implements
		TWCCXMLLiterals,YIFCustomApi 
{
	private YFCLogCategory log = YFCLogCategory
			.instance(TWCCAddOHKinESToOMSOrderUpdate.class);

	
	
	/**
	 * Nothing is configured here; any properties passed in are ignored.
	 */
	@Override
	public void setProperties(Properties arg0) throws Exception {
	}

	/**
	 * This method is used to get ES Order ID from changeOrderstatus input and
	 * using getOrderList API get OHK for that ES order ID and add OHK to Input
	 * of changeOrderstatus xml
	 * 
	 * @param env
	 * @param doc
	 * @return the input document with the OrderHeaderKey added
	 * @throws Exception
	 */
	public Document addOHKtoInputMsg(YFSEnvironment env, Document doc)
			throws Exception {
		
		String strESOrderID ="";
		String strOHK="";
		   
		// Reads the first Extn element anywhere in the document, at any depth; its ExtnESOrderID
		// is the only key used to find the order.
		Element extEle = (Element) doc.getElementsByTagName("Extn").item(0);

		strESOrderID = extEle.getAttribute("ExtnESOrderID");
		log.debug(new StringBuilder(
				"TWCCAddOHKinESToOMSOrderUpdate::addOHKtoInputMsg:strESOrderID ")
				.append(strESOrderID).toString());

		// The trimmed ID must be longer than five characters: for example "AB123" has five and is
		// rejected with the exception below, while "AB1234" goes on to the lookup.
		if (strESOrderID != null && strESOrderID.trim().length() > 5) {
		    
		    // This call may also add OrderReleaseKey attributes to the lines of doc, because the
		    // same document is passed down as inpDoc.
		    strOHK=getOHKFromESOrderID(env,strESOrderID,doc);	
		    
			// A key of five characters or fewer leaves the root without an OrderHeaderKey. This
			// includes the empty string returned when getOrderList gives no TotalOrderList.
			if (strOHK !=null && strOHK.length() > 5)
			{
				doc.getDocumentElement().setAttribute("OrderHeaderKey",strOHK);
			}
		}
		else
		{
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Invalid ES Order ID");
			yfse.setErrorDescription("ExtnESOrderID is missing Or invalied ");
			throw yfse;

		}

		// The same document object that came in is returned, now carrying the added keys.
		return doc;
	}
	
	/*****************************************************************************************
	 * 
	 * This method will take Given ES Order ID and use getOrderList API to find details and 
	 * get OHK value from output.
	 *  
	 * @param env
	 * @param esOrderID
	 * @param inpDoc input Doc from Simulator or InboundAPI
	 * @return the OHK of the single order found for the given ESOrderID
	 * @throws Exception
	 */
	public String getOHKFromESOrderID(YFSEnvironment env,String esOrderID,Document inpDoc) throws Exception
	{
		String strOHK="";
		String subStr_ESOrderID="";
		String strListCount="";
		int listCount =0;
		
		// Only the trimmed value goes into the query; the error messages below still show the
		// untrimmed ID.
		subStr_ESOrderID=esOrderID.trim();
		log.debug(new  StringBuilder (esOrderID).append("Length ").append(esOrderID.length()).append("  ").append(subStr_ESOrderID.trim()).toString() );
		
		// escape the ID so it cannot break out of the XML attribute
		String escESOrderID = subStr_ESOrderID.trim().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		StringBuffer sb_Input = new StringBuffer();
		// The getOrderList query matches on Extn ExtnESOrderID, with DocumentType 0001 and
		// DraftOrderFlag N, and asks for at most ten records.
		sb_Input.append("<Order DocumentType=\"0001\" DraftOrderFlag=\"N\" " 
                + "EnterpriseCode=\"\"  IgnoreOrdering=\"Y\" MaximumRecords=\"10\" > ");
		sb_Input.append(new StringBuilder ("<Extn ExtnESOrderID=\"").append(escESOrderID).append("\" /> </Order>").toString());
        
		StringBuffer sb_Output = new StringBuffer();				
		// The output template limits what getOrderList returns to the header, Extn, line and
		// status attributes that this method and addReleaseKey read.
		sb_Output.append("<OrderList> <Order EnterpriseCode='' OrderHeaderKey='' OrderNo='' Status='' isHistory=''> ");
		sb_Output.append("<Extn ExtnESOrderID='' ExtnESStoreId='' /> ");
		sb_Output.append("<OrderLines> <OrderLine PrimeLineNo='' SubLineNo='' MaxLineStatus='' OrderedQty='' OrderLineKey='' > ");
		sb_Output.append("<OrderStatuses> <OrderStatus OrderHeaderKey='' OrderLineKey=''  OrderReleaseKey='' Status='' " 
                + " StatusDescription='' StatusQty='' /> </OrderStatuses> </OrderLine> </OrderLines> </Order> </OrderList>");
                
		
		Document inDoc = XMLUtil.getDocument(sb_Input.toString());
		Document outTemp = XMLUtil.getDocument(sb_Output.toString());
		
		log.debug(new StringBuilder ("getOHKFromESOrderID: getOrderList Input:\n").append(XMLUtil.getXMLString(inDoc)).toString());
		
		// CommonUtil.invokeAPI is given the output template before the API name and the input
		// last.
		Document outDoc = CommonUtil.invokeAPI(env,outTemp, "getOrderList", inDoc);
		log.debug(new StringBuilder ("getOHKFromESOrderID: getOrderList OutPut:\n").append(XMLUtil.getXMLString(outDoc)).toString());
		
		//get the total number of Order size.
		Element OrderListEl = outDoc.getDocumentElement();
		log.debug(new StringBuilder ("TWCCAddOHKinESToOMSOrderUpdate::getOHKFromESOrderID:getOrderList ").append(XMLUtil.getXMLString(outDoc)).toString());
			
		// TotalOrderList holds the number of matching orders. When it is empty, no branch below
		// runs and the method returns an empty key.
		strListCount= OrderListEl.getAttribute("TotalOrderList");
		log.debug(new StringBuilder ("TWCCAddOHKinESToOMSOrderUpdate::getOHKFromESOrderID: strListCount ").append(strListCount).toString());
	    
	    if(strListCount != null && strListCount.trim().length() > 0)
	    {
	    	listCount=Integer.parseInt(strListCount);
	    	// With exactly one match, LastOrderHeaderKey is the key of that single order.
	    	if (listCount==1)
	    	{
	    		//Get last Order header key from OrderList output.
	    		strOHK= OrderListEl.getAttribute("LastOrderHeaderKey").trim();	
	    		
	    		// Release keys are written into inpDoc, the caller's status change document,
	    		// before the key is returned.
	    		addReleaseKey(inpDoc, outDoc); 
	    	}    		
	    	else if (listCount==0) 		
	    	{	
	    		//Order not exist for given ESOrderID.
	    		YFSException yfse = new YFSException();
	    		yfse.setErrorCode("ESOrderIDNotExists");
	    		yfse.setErrorDescription("Given ExtnESOrderID : " +esOrderID+ " Not Exits in OMS");
	    		throw yfse;	
	    		
	    	}
	    	else	    			
	    	{
	    		// Two or more orders share the ID, so the key would be ambiguous; for example, a
	    		// count of 2 fails here with MoreRecords.
	    		YFSException yfse = new YFSException();
	    		yfse.setErrorCode("MoreRecords");
	    		yfse.setErrorDescription("Given ExtnESOrderID : " +esOrderID+ " have more than one Record("+listCount+")");
	    		throw yfse;	  
	    	}
	    	
	    }
		
		// This is empty only when the count was blank, since every count other than one throws
		// above.
		return strOHK;
	}

	/**
	 * This method will Add ReleaseKey to OrderLine 
	 * 
	 * @param inpDoc
	 * @param OrdListOut
	 * @throws Exception
	 */
	public void addReleaseKey(Document inpDoc, Document OrdListOut) throws Exception
	{

		YFCNodeList<YFCElement> stChgLineList = null;
		YFCNodeList<YFCElement> statusList = null;

		YFCElement stChgEle = null;
		YFCElement ordListEle = null;
		YFCElement statusE = null;
		YFCElement  stChgLineEle= null;
		String strPrimLNo = null;
		String strSubLNo = null;
		String strRelKey = null;
		
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inpDoc);
		YFCDocument yfcOrdListDoc = YFCDocument.getDocumentFor(OrdListOut);
		
		stChgEle = yfcInDoc.getDocumentElement();
		ordListEle = yfcOrdListDoc.getDocumentElement();

		if (stChgEle != null) {
			// Only OrderLine elements under an OrderStatusChange root are picked up; a document
			// with another root or with no lines is left untouched.
			stChgLineList = YXPath.getYFCNodeList(
					"/OrderStatusChange/OrderLines/OrderLine",stChgEle);
		}

		if (stChgLineList != null && stChgLineList.getLength() > 0) {

			int stChgLinCount = stChgLineList.getLength();
			for (int i = 0; i < stChgLinCount; i++) {
				stChgLineEle = (YFCElement) stChgLineList.item(i);
				strPrimLNo = stChgLineEle.getAttribute("PrimeLineNo");
				strSubLNo = stChgLineEle.getAttribute("SubLineNo");


				// Selects the status rows of the order line with the same PrimeLineNo and
				// SubLineNo whose Status is 3700 or 3700.1.
				statusList = YXPath.getYFCNodeList(
						"/OrderList/Order/OrderLines/OrderLine[@PrimeLineNo='"
								+ strPrimLNo + "' ][@SubLineNo='" + strSubLNo
								+ "' ]/OrderStatuses/OrderStatus[@Status ='3700' or @Status ='3700.1']",					
										ordListEle);

				if (statusList != null && statusList.getLength() > 0) 
				{
					int statusCount = statusList.getLength();

					for (int j = 0; j < statusCount; j++) 
					{
						statusE = (YFCElement) statusList.item(j);

						// The first status with a non-empty key sets this line's release key;
						// earlier statuses with an empty key are passed over.
						if (strRelKey == null || strRelKey.isEmpty()) 
						{
							strRelKey = statusE.getAttribute("OrderReleaseKey");
						} 
						else 
						{
							if (strRelKey != null
									&& !statusE.getAttribute("OrderReleaseKey").trim().equalsIgnoreCase(strRelKey)) 
							{									
								
								YFSException yfse = new YFSException();
								yfse.setErrorCode("Line have more than one Release");
								yfse.setErrorDescription("Order Line (PrimeLine "+strPrimLNo+" SubLine "+strSubLNo+" ) have more than one Release Please build manually changeOrderStatus message for this update.");
								throw yfse;
							}

						}
						log.debug("Line (PrimLine : "+strPrimLNo+" SubLine: "+strSubLNo+") Release key : "+strRelKey);
					}

					// The key is written onto the status change line only if a non-empty key was
					// found; if every matching status lacks one, the line is left as it is.
					if (strRelKey != null && !strRelKey.isEmpty()) 
					{
						stChgLineEle.setAttribute("OrderReleaseKey",
								strRelKey);

					}
				}
				else
				{	
					// A line with no matching status row, whether missing from the order or in
					// neither status, stops the update.
					YFSException yfse = new YFSException();
					yfse.setErrorCode("Ord Line not in Sales Order");
					yfse.setErrorDescription("Order Line (PrimeLine: "+strPrimLNo +" SubLine: "+ strSubLNo +") Not Exists Or not in valied Update Staus");
					throw yfse;
				}

				// These are reset for each line, so a key found on one line never carries into the
				// next line's comparison.
				strPrimLNo = null;
				strSubLNo = null;
				strRelKey = null;
				statusList = null;
				statusE = null;
				
			}
		}
		
		
			
	}
}
