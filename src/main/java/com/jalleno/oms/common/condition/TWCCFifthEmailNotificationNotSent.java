/*
 * Decides whether an aging-notification email may still be sent for the order that the input was
 * derived from, and returns false to stop it. evaluateCondition takes the derived order header key
 * from the root element or, failing that, from the first order line. getOrderNotes then fetches
 * that one order with its notes through getOrderList. The result is false for order numbers
 * starting with RCAR and for ship2store orders that already hold a fifth aging notice, and true
 * otherwise, including on any error.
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

import java.util.Map;

import org.w3c.dom.Document;

public class TWCCFifthEmailNotificationNotSent implements YCPDynamicConditionEx {
	private static final YFCLogCategory logger = YFCLogCategory.instance(TWCCFifthEmailNotificationNotSent.class);

	@Override
	public boolean evaluateCondition(YFSEnvironment env, String name,
			Map mapData, Document inDoc) {
		YFCNodeList<YFCElement> ordNotesL = null;
		YFCNodeList<YFCElement> ordLineL = null;
		YFCElement lineE = null;
		YFCElement ordE = null;
		YFCElement notesE = null;
		String srNoteText = null;
		String strCriteria2 = null;
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inDoc);
		logger.debug("Input to the TWCCIsFifthEmailNotificationSent ::\n"+ inputDoc.toString());
		String strDerivedOHK = inputDoc.getDocumentElement().getAttribute("DerivedFromOrderHeaderKey");
		// Falls back to the first order line only when the root has no DerivedFromOrderHeaderKey
		// attribute; a failure while reading the lines makes the condition true.
		if(strDerivedOHK==null)
		{
			try{
				ordLineL=YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", inputDoc.getDocumentElement());
				if(ordLineL!=null && ordLineL.getLength()>0)
				{
					lineE = (YFCElement) ordLineL.item(0);
					strDerivedOHK = lineE.getAttribute("DerivedFromOrderHeaderKey");
					System.out.println("DerivedFromOrderHeaderKey from Order line  "+strDerivedOHK);
				}
			}catch (Exception e) {
					return true;
			}
		}
		YFCDocument ordList = getOrderNotes(env,strDerivedOHK);
		if(ordList!=null)
		{
			try{
				String strOrdNo = null;
				strOrdNo = YXPath.getAttribute("/OrderList/Order/@OrderNo", ordList.getDocumentElement());
				logger.debug("Order No : "+strOrdNo);
				if(strOrdNo!=null && !strOrdNo.isEmpty() && strOrdNo.trim().startsWith("RCAR" ))
					return false;
				
				ordNotesL = YXPath.getYFCNodeList("/OrderList/Order/Notes/Note[@ReasonCode='ORDER_AGING_NOTIFICATION']", ordList.getDocumentElement());
				ordE = (YFCElement)YXPath.getYFCNodeList("/OrderList/Order", ordList.getDocumentElement()).item(0);
				strCriteria2 = ordE.getAttribute("SearchCriteria2");
				logger.debug("SearchCriteria2 : "+strCriteria2);
				// Notes are checked only when SearchCriteria2 equals ship2store, ignoring case;
				// other orders, and ship2store orders with no ORDER_AGING_NOTIFICATION note, give
				// true.
				if(strCriteria2!=null && strCriteria2.trim().equalsIgnoreCase("ship2store") && ordNotesL!=null && ordNotesL.getLength()>0)
				{
					logger.debug("Aging Notification Note list size : "+ordNotesL.getLength());
					int noteCount = ordNotesL.getLength();
					for(int i=0;i<noteCount;i++)
					{
						notesE =(YFCElement) ordNotesL.item(i);
						srNoteText = notesE.getAttribute("NoteText");
						// Matching is case-sensitive for the two spellings given, so a note
						// reading "FIFTH NOTIFICATION" does not count as sent.
						if(srNoteText!=null && !srNoteText.isEmpty() && (srNoteText.contains("Fifth Notification") || srNoteText.contains("fifth notification")))
							return false;
					}
					return true;
				}
				else
					return true;
			}catch (Exception e) {
				return true;
			}
				
		}
		return true;
	}

	@Override
	public void setProperties(Map props) {
	}

	public YFCDocument getOrderNotes(YFSEnvironment env, String strDerivedOHK)
	{
		Document orderOut = null;
		StringBuffer sb_Input = new StringBuffer();
		StringBuffer sb_Output = new StringBuffer();
		// A key shorter than three characters after trimming skips the API call and leaves
		// orderOut null.
		if(strDerivedOHK!=null && !strDerivedOHK.isEmpty() && strDerivedOHK.trim().length()>2)
		{
			// MaximumRecords 1 limits the result to one order, which is why evaluateCondition
			// reads only the first Order element.
			sb_Input.append("<Order  OrderHeaderKey=\"" + strDerivedOHK + "\" MaximumRecords=\"1\" /> ");

			// The output template asks only for the fields that evaluateCondition reads: order
			// number, key, SearchCriteria2, and each note's text and reason code.
			sb_Output.append("<OrderList> <Order  OrderNo='' OrderHeaderKey='' SearchCriteria2='' > ");
			sb_Output.append("<Notes NumberOfNotes='' > <Note  NoteText=''  ReasonCode='' />  </Notes> ");
			sb_Output.append("</Order> </OrderList> ");

			Document inDoc = XMLUtil.getDocument(sb_Input.toString());
			Document outTemp = XMLUtil.getDocument(sb_Output.toString());
			logger.debug("getOrderNotes: getOrderList Input:\n" + XMLUtil.getXMLString(inDoc));
			orderOut = CommonUtil.invokeAPI(env, outTemp, "getOrderList", inDoc);
			logger.debug("getOrderNotes: getOrderList OutPut:\n" + XMLUtil.getXMLString(orderOut));
		}
		return YFCDocument.getDocumentFor(orderOut);
	}

}
