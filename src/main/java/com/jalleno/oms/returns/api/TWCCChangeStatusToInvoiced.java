/*
 * Moves an order to a fixed drop status: the incoming order document gets that status on its root
 * and on every OrderLine element, a fixed transaction ID and one attribute removed, and is then
 * passed to the changeOrderStatus API.
 */
package com.jalleno.oms.returns.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Properties;

import org.w3c.dom.Document;

/** This is to change status to Invoiced after invoice is created **/
public class TWCCChangeStatusToInvoiced extends TWCCBaseCustomAPI {
	

	/** Declaring logger object **/
	private static YFCLogCategory logger = YFCLogCategory
			.instance(TWCCChangeStatusToInvoiced.class);
	
	/**
	 * Transaction under which the status change is recorded; it is written onto the root before
	 * the API call.
	 */
	String strTransaction = "CREATE_ORDER_INVOICE.0003";
	private static final String status_return_invoiced = "3950.01";

	@Override
	public void setProperties(Properties arg0) {
	}
	
	public Document changeStatusInvoice(YFSEnvironment env, Document inXML)
	{
		
		YFCDocument changeStatusOutp = null;
		YFCDocument changeOrderStatusOutDoc = null;
		try
		{
			changeStatusOutp = YFCDocument.getDocumentFor(inXML);
			logger.debug("::changeStatusInvoice::"+ changeStatusOutp.toString());
			changeStatusOutp.getDocumentElement().setAttribute("BaseDropStatus", status_return_invoiced);
			YFCNodeList<YFCElement> orderLinesEle = changeStatusOutp.getDocumentElement().
					getElementsByTagName("OrderLine");
			// getElementsByTagName matches OrderLine elements at any depth, so each line gets the
			// same drop status as the header.
			for(YFCElement orderLine : orderLinesEle)
			{
				orderLine.setAttribute("BaseDropStatus", status_return_invoiced);
			}
			changeStatusOutp.getDocumentElement().setAttribute("TransactionId", strTransaction);
			// Removed from the request, so a value the caller sent in this attribute does not
			// reach changeOrderStatus.
			changeStatusOutp.getDocumentElement().removeAttribute("ChangeForAllAvailableQty");
			changeOrderStatusOutDoc = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,"changeOrderStatus",changeStatusOutp.getDocument()));
			logger.debug(":Create invoice doc output::::"+changeOrderStatusOutDoc.toString());
		}
		catch (YFSException e)
        {
            e.printStackTrace();
            throw e;
        }
        catch (Exception e)
	    {
            e.printStackTrace();
            // Any other failure is rethrown as a YFSException carrying only the original message,
            // so callers see one exception type.
            throw new YFSException(e.getMessage());
        }
		// Returns the modified request, not the changeOrderStatus output, which is only logged.
		return changeStatusOutp.getDocument();
		
	}

}
