/*
 * Applies a vendor's order acknowledgement. ACCEPTED moves all available quantity to status
 * 3300.001 through changeOrderStatus under transaction VendorDropShipUpdates.0005.ex. REJECTED
 * cancels the order through changeOrder with Override set and reason code AUTO_405. The order is
 * identified by the OrderNo, EnterpriseCode and DocumentType attributes of the message root. Any
 * other acknowledgement type returns null without calling an API. setProperties stores properties
 * that this code never reads.
 */
package com.jalleno.oms.order.po.api;

import com.jalleno.oms.item.giftcard.api.TWCCGiftCardAllocation;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCXMLLiterals;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCVendorAcknowledgement implements TWCCXMLLiterals, YIFCustomApi {

	
	private Properties _properties=null;
	private YFCLogCategory log = YFCLogCategory
			.instance(TWCCGiftCardAllocation.class);
    private boolean isDebugEnabled = log.isDebugEnabled();
	
    /**
	 * This setProperties method is called by property files set in the
	 * Resources folder.
	 * 
	 * @see com.yantra.interop.japi.YIFCustomApi#setProperties(Properties)
	 */
	public void setProperties(Properties prop) throws Exception {
		this._properties = prop;

	}
	
	public Document updateOrderWithAcknowledgements(YFSEnvironment env,Document inVendorMesg) throws Exception
	{
		log.debug("Evaluating Vendor Acknowledgements....");
		try
		{
			
			Document outDoc=null;
			 //Precondition failure if incoming msg is empty or null
			if(YFCCommon.isVoid(inVendorMesg))
			{
				YFSException yfse = new YFSException();
				yfse.setErrorCode("Null Message Document");
				yfse.setErrorDescription("Incoming Vendor Mesg is empty or null");
				throw yfse;
			}
			Element VendorMesgEle = inVendorMesg.getDocumentElement();
			String _orderNo = VendorMesgEle.getAttribute("OrderNo");
			String _enterpriseCode = VendorMesgEle.getAttribute("EnterpriseCode");
			String _DocumentType = VendorMesgEle.getAttribute("DocumentType");
			// An absent AcknowledgementType attribute reads as an empty string, so it matches
			// neither case and the method returns null.
			String _MessageCode = VendorMesgEle.getAttribute("AcknowledgementType");
			
			if(_MessageCode.equalsIgnoreCase("ACCEPTED"))
			{	log.debug("Vendor Acknowledgements,got Acceptance code");
				Document changeOrderStatusDoc=XMLUtil.createDocument("OrderStatusChange");
				Element inputEle=changeOrderStatusDoc.getDocumentElement();
				inputEle.setAttribute("OrderNo",_orderNo);
				inputEle.setAttribute("EnterpriseCode",_enterpriseCode);
				inputEle.setAttribute("DocumentType",_DocumentType);
				inputEle.setAttribute("BaseDropStatus", "3300.001");
				// With ChangeForAllAvailableQty set to Y, no order lines are listed; the status
				// change applies to whatever quantity is available.
				inputEle.setAttribute("ChangeForAllAvailableQty", "Y");
				inputEle.setAttribute("TransactionId", "VendorDropShipUpdates.0005.ex");
				
				outDoc=CommonUtil.invokeAPI(env,"changeOrderStatus",changeOrderStatusDoc);
				
				
			}
			else
			if(_MessageCode.equalsIgnoreCase("REJECTED"))
			{	log.debug("Vendor Acknowledgements,got Reject code");
				Document changeOrderDoc=XMLUtil.createDocument("Order");
				Element inputEle=changeOrderDoc.getDocumentElement();
				
				// Action CANCEL sits on the Order root and no lines are listed, so the request
				// targets the order as a whole.
				inputEle.setAttribute("Action","CANCEL");
				inputEle.setAttribute("OrderNo",_orderNo);
				inputEle.setAttribute("EnterpriseCode",_enterpriseCode);
				inputEle.setAttribute("DocumentType",_DocumentType);
				inputEle.setAttribute("Override","Y");
				inputEle.setAttribute("ModificationReasonCode","AUTO_405");
				inputEle.setAttribute("ModificationReasonText","DSV Out of Stock");
				
				outDoc=CommonUtil.invokeAPI(env,"changeOrder",changeOrderDoc);
			}
			
			// Holds the API output for either type, or null when the type matched neither branch.
			return outDoc;
			
		}
		catch (Exception e)
		{
			// Rethrows unchanged, including the YFSException raised for a void message.
			throw e;
		}

	}

}
