/*
 * Turns an email failure response into a changeOrder input that adds one note to the order.
 * buildOrderNotesRequest checks the response's OrderNo and joins its NotificationType, TranID,
 * EMailID, ErrorType and ErrorMsg into one note text. It then looks up the OrderHeaderKey with
 * getOrderList and passes the key and text to buildNoteRequestForChangeOrder with reason code
 * EMAIL_FAIL. The result is a new Order document; the input is only read.
 */
package com.jalleno.oms.ordermod.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*******************************************************************************
 *                                                                             *
 * TWCC Build Order Notes Request for changeOrder for Email failure            *
 *                                                                             *
 * Output : changeOrder input xml with change order note based on Notification *
 * Type from Email Response                                                    *
 *                                                                             *
 *******************************************************************************/
public class TWCCBuildOrderNotesRequest implements YIFCustomApi 
{

    private static YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCBuildOrderNotesRequest.class);

    private Properties properties;
    

    public void setProperties(Properties prop) 
    {
        this.properties = prop;
    }
    
   
    
    /**
     * This method is used to build change Order NotesRequest associated
     * to the Email failure response
     *  
     * @param env
     * @param inXML
     * @return changeOrder input with the note
     */
    public Document buildOrderNotesRequest(YFSEnvironment env,Document inXML) 
    {
    	// The note text starts as one space, which buildNoteRequestForChangeOrder later trims
    	// away.
    	StringBuffer strNotes = new StringBuffer(" ");
    	String strOrderHeaderKey ="";
    	// This empty document is replaced by the request built below.
    	Document changeOrdReq=XMLUtil.createDocument("Order");
    	Document orderListInDoc=XMLUtil.createDocument("Order");
    	
    	Element emailResEle = inXML.getDocumentElement();
    	if(LOGGER.isDebugEnabled()) 
    	{
    		LOGGER.debug(" ***** Email Response Input ****:  "+""+": "+XMLUtil.getXMLString(inXML));
    	}
    	// An OrderNo of two characters or fewer after trimming, such as "12", stops processing
    	// with OrderNoBlank.
    	if( (emailResEle.getAttribute("OrderNo")==null) ||  (emailResEle.getAttribute("OrderNo").trim().length()<=2)  )
    	{
    		YFSException yfse = new YFSException();
			yfse.setErrorCode("OrderNoBlank");
			yfse.setErrorDescription("In Email Response OrderNo is Blank");
			throw yfse;
    	}
    	orderListInDoc.getDocumentElement().setAttribute("OrderNo",emailResEle.getAttribute("OrderNo"));
    	if(LOGGER.isDebugEnabled())
    	{
    			LOGGER.debug(" ***** getOrderList Input ****:\n"+XMLUtil.getXMLString(orderListInDoc));
    	}
    	
    	// Each response field is added only if its trimmed value is longer than two characters,
    	// followed by two spaces (one after ErrorType). For example, NotificationType "BOUNCE"
    	// with TranID "77" gives the text " BOUNCE  ".
    	if( (emailResEle.getAttribute("NotificationType")!=null)  &&  (emailResEle.getAttribute("NotificationType").trim().length()> 2)  )
    	{
    		strNotes.append(emailResEle.getAttribute("NotificationType").trim());
    		strNotes.append("  ");
    	}
    	
    	if( (emailResEle.getAttribute("TranID")!=null)  &&  (emailResEle.getAttribute("TranID").trim().length()> 2)  )
    	{
    		strNotes.append(emailResEle.getAttribute("TranID").trim());
    		strNotes.append("  ");
    	}
    	
    	if( (emailResEle.getAttribute("EMailID")!=null)  &&  (emailResEle.getAttribute("EMailID").trim().length()> 2)  )
    	{
    		strNotes.append(emailResEle.getAttribute("EMailID").trim());
    		strNotes.append("  ");
    	}
    	if( (emailResEle.getAttribute("ErrorType")!=null)  &&  (emailResEle.getAttribute("ErrorType").trim().length()> 2)  )
    	{
    		strNotes.append(emailResEle.getAttribute("ErrorType").trim());
    		strNotes.append(" ");
    	}
    	if( (emailResEle.getAttribute("ErrorMsg")!=null)  &&  (emailResEle.getAttribute("ErrorMsg").trim().length()> 2)  )
    	{
    		strNotes.append(emailResEle.getAttribute("ErrorMsg").trim());	
    		strNotes.append("  ");
    	}
    	
    	// The output template asks only for the list totals and each order's document type,
    	// enterprise, key and number.
    	Document orderListOutTemp = XMLUtil.createDocument("OrderList");
    	orderListOutTemp.getDocumentElement().setAttribute("LastOrderHeaderKey", "");
    	orderListOutTemp.getDocumentElement().setAttribute("TotalOrderList", "");
    	Element orderEle=XMLUtil.createChild(orderListOutTemp.getDocumentElement(),"Order");
    	orderEle.setAttribute("DocumentType","");
    	orderEle.setAttribute("EnterpriseCode","");
    	orderEle.setAttribute("OrderHeaderKey","");
    	orderEle.setAttribute("OrderNo","");
    	
    	Document OrderLitOut = CommonUtil.invokeAPI(env,orderListOutTemp,"getOrderList", orderListInDoc);
    	
    	if(LOGGER.isDebugEnabled())
    	{
    		LOGGER.debug(" ***** Order List OutPut ****:  "+""+": "+XMLUtil.getXMLString(OrderLitOut));
    	}
    	
    	if(OrderLitOut!=null)
    	{
    			// Only the first returned Order is used, even if several orders match the OrderNo.
    			Element OrderListOrderEle = (Element)OrderLitOut.getElementsByTagName("Order").item(0);
    			if(LOGGER.isDebugEnabled())
    	        {
    	        	LOGGER.debug(" ***** OrderList OrderElement from OutPut ****:  "+""+": "+XMLUtil.getElementXMLString(OrderListOrderEle));
    	        }
    			
    			if(OrderListOrderEle!=null)
    			{
    				// A key of two characters or fewer leaves strOrderHeaderKey empty.
    				if( (OrderListOrderEle.getAttribute("OrderHeaderKey")!=null)  &&  (OrderListOrderEle.getAttribute("OrderHeaderKey").trim().length()> 2)  )
    				{
    					strOrderHeaderKey=OrderListOrderEle.getAttribute("OrderHeaderKey");	
    					
    				}
    			}
    	} 		
    	
    	
    	
    	// Both values are set non-null above, so a note request is always built; with an empty
    	// key, the request simply has no OrderHeaderKey.
    	if (strOrderHeaderKey!=null && strNotes!=null)
    	{
    		changeOrdReq = buildNoteRequestForChangeOrder(strOrderHeaderKey,strNotes.toString(),"EMAIL_FAIL");	
    	}
    	
    	return changeOrdReq;
    }


	
    /**
     * Builds an Order root holding one Note that is visible to all, has priority 0.00 and carries
     * the given reason code; the key and the text are added only when long enough.
     */
    public Document buildNoteRequestForChangeOrder(String strOHK, String strNoteText, String strReasonCode) 
	{
		Document changeOrdNoteReq=XMLUtil.createDocument("Order");
		
		Element notesEle= XMLUtil.createChild(changeOrdNoteReq.getDocumentElement(),"Notes");
		Element noteEle= XMLUtil.createChild(notesEle,"Note");
		noteEle.setAttribute("VisibleToAll", "Y");
		noteEle.setAttribute("Priority", "0.00");
		noteEle.setAttribute("ReasonCode", strReasonCode);
		 
		// Keys of two characters or fewer are left off the root.
		if (strOHK!=null && strOHK.trim().length()> 2)
		{
			changeOrdNoteReq.getDocumentElement().setAttribute("OrderHeaderKey", strOHK);
		}
		
		if (strNoteText!=null)
		{
			// Trimmed text of 3 to 2000 characters is used as is. Text of 2 or fewer leaves
			// NoteText off, as happens when no field qualified and only the starting space
			// remains.
			if (strNoteText.trim().length() > 2 && strNoteText.trim().length() <= 2000 )
			{
				noteEle.setAttribute("NoteText", strNoteText.trim());	
			}
			else if (strNoteText.trim().length() > 2000)
			{
				// note text is limited to 2000 characters
				noteEle.setAttribute("NoteText", strNoteText.trim().substring(0, 2000));	
			}	
		}
			
		return changeOrdNoteReq;
	
   }
}
