/*
 * Resumes charging on an order's credit card payment methods that are flagged to suspend further
 * charges. activatePayment reads the OrderHeaderKey from the input root.
 * callGetOrderListForPaymentInfo then queries getOrderList for that order's suspended credit card
 * payments, and formChangeOrderInput turns each returned payment method into a changeOrder entry
 * with SuspendAnyMoreCharges set to N. Finally callChangeOrder submits that entry. Each helper
 * consumes the document the previous one built, so they must run in that order. Nothing is
 * returned, and a missing key or order is only logged at debug level, with the later steps
 * skipped.
 */
package com.jalleno.oms.payment.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCActivatePaymentAPI extends TWCCBaseCustomAPI {

	private YFCLogCategory log = YFCLogCategory.instance(TWCCActivatePaymentAPI.class);

	/**
	 * Resumes charging on the suspended credit card payment methods of the order
	 */
	public void activatePayment(YFSEnvironment env, Document inDoc) {

		log.debug("TWCCActivatePaymentAPI :: Started");

		String orderHeaderKey = null;

		// A null document or root leaves orderHeaderKey null, which the check below treats the
		// same as an empty key.
		if (inDoc!=null) {
			Element inDocEle = inDoc.getDocumentElement();
			if (inDocEle != null) {
				orderHeaderKey = inDocEle.getAttribute("OrderHeaderKey");
				log.debug("TWCCActivatePaymentAPI :: Read OrderHeaderKey from input as :: "+orderHeaderKey);
			}
		}

		// Both null and the empty string that getAttribute gives for an absent attribute skip
		// every API call.
		if (orderHeaderKey != null && orderHeaderKey.length() > 0) {
			Document getOrderListOutDoc = this.callGetOrderListForPaymentInfo(env, orderHeaderKey);

			Document changeOrderInputDoc = this.formChangeOrderInput(getOrderListOutDoc);

			// formChangeOrderInput returns null when the getOrderList output has no Order element,
			// and changeOrder is not called in that case.
			if (changeOrderInputDoc != null) {
				this.callChangeOrder(env, changeOrderInputDoc);
			}

			log.debug("TWCCActivatePaymentAPI :: Finished");

		} else {
			log.debug("TWCCActivatePaymentAPI :: Failed :: OrderNo from inDoc is null");
		}

	}


	/**
	 *  This is to call getOrderList to get the paymentMethod details
	 */

	private Document callGetOrderListForPaymentInfo(YFSEnvironment env, String orderHeaderKey) {

		log.debug("TWCCActivatePaymentAPI :: callGetOrderListForPaymentInfo :: Started");

		log.debug("TWCCActivatePaymentAPI :: callGetOrderListForPaymentInfo :: Input orderHeaderKey :: "+orderHeaderKey);

		// The input selects the order by its key, and its PaymentMethod child narrows the query to
		// credit card payments whose SuspendAnyMoreCharges flag is Y.
		Document getOrderListInputDoc = XMLUtil.createDocument("Order");
		Element getOrderListInputEle = getOrderListInputDoc.getDocumentElement();
		getOrderListInputEle.setAttribute("OrderHeaderKey", orderHeaderKey);

		Element getOrderListInputPaymentMethodEle = XMLUtil.createChild(getOrderListInputEle, "PaymentMethod");
		getOrderListInputPaymentMethodEle.setAttribute("PaymentType", "CREDIT_CARD");
		getOrderListInputPaymentMethodEle.setAttribute("SuspendAnyMoreCharges", "Y");

		log.debug("TWCCActivatePaymentAPI :: callGetOrderListForPaymentInfo :: API Input doc :: "+XMLUtil.getXMLString(getOrderListInputDoc));

		// The output template asks only for the order identifiers and, per payment method, the
		// PaymentKey and suspend flag, which is all that formChangeOrderInput reads.
		Document getOrderListTempDoc = XMLUtil.createDocument("OrderList");
		Element getOrderListTempEle = getOrderListTempDoc.getDocumentElement();
		Element getOrderListTempOrderEle = XMLUtil.createChild(getOrderListTempEle, "Order");
		getOrderListTempOrderEle.setAttribute("OrderNo", "");
		getOrderListTempOrderEle.setAttribute("OrderHeaderKey", "");
		getOrderListTempOrderEle.setAttribute("DocumentType", "");
		getOrderListTempOrderEle.setAttribute("EnterpriseCode", "");

		Element getOrderListTempPaymentMethodsEle = XMLUtil.createChild(getOrderListTempOrderEle, "PaymentMethods");
		getOrderListTempPaymentMethodsEle.setAttribute("TotalNumberOfRecords", "");

		Element getOrderListTempPaymentMethodEle = XMLUtil.createChild(getOrderListTempPaymentMethodsEle, "PaymentMethod");
		getOrderListTempPaymentMethodEle.setAttribute("PaymentKey", "");
		getOrderListTempPaymentMethodEle.setAttribute("SuspendAnyMoreCharges", "");

		log.debug("TWCCActivatePaymentAPI :: callGetOrderListForPaymentInfo :: API Template doc :: "+XMLUtil.getXMLString(getOrderListTempDoc));

		log.debug("TWCCActivatePaymentAPI :: callGetOrderListForPaymentInfo :: Calling getOrderList API");
		// The template is passed with the call, so the returned document has OrderList as its root
		// element.
		Document getOrderListOutDoc = CommonUtil.invokeAPI(env, getOrderListTempDoc, "getOrderList", getOrderListInputDoc);
		log.debug("TWCCActivatePaymentAPI :: callGetOrderListForPaymentInfo :: Finished getOrderList API");

		log.debug("TWCCActivatePaymentAPI :: callGetOrderListForPaymentInfo :: Returning :: "+XMLUtil.getXMLString(getOrderListOutDoc));
		return getOrderListOutDoc;

	}

	private Document formChangeOrderInput(Document getOrderListOutDoc) {

      log.debug("TWCCActivatePaymentMethod :: formChangeOrderInput :: Started");

      // The PaymentMethods container is created before any result is read, so an order with no
      // matching payment methods still yields a document with an empty PaymentMethods element.
      Document changeOrderInputDoc = XMLUtil.createDocument("Order");
      Element changeOrderInputEle = changeOrderInputDoc.getDocumentElement();
      Element changeOrderInputPaymentMethodsEle = XMLUtil.createChild(changeOrderInputEle, "PaymentMethods");

      String orderHeaderKey = null;

      if (getOrderListOutDoc != null) {
      Element getOrderListOutEle = getOrderListOutDoc.getDocumentElement();
      if (getOrderListOutEle != null) {
    	  Element getOrderListOutOrderEle = XMLUtil.getChildElement(getOrderListOutEle, "Order");
    	  if (getOrderListOutOrderEle != null) {
    		  // This key from the getOrderList output, not the key from activatePayment's input,
    		  // becomes the changeOrder key.
    		  orderHeaderKey = getOrderListOutOrderEle.getAttribute("OrderHeaderKey");
    		  log.debug("TWCCActivatePaymentMethod :: formChangeOrderInput :: OrderHeaderKey read is :: "+orderHeaderKey);

    		  Element getOrderListOutPaymentMethodsEle = XMLUtil.getChildElement(getOrderListOutOrderEle, "PaymentMethods");
    		  if (getOrderListOutPaymentMethodsEle != null) {
    			  // Each child node of PaymentMethods is handled as a payment method and carried
    			  // over by its PaymentKey alone.
    			  NodeList getOrderListOutPaymentMethodsList = getOrderListOutPaymentMethodsEle.getChildNodes();
    			  int paymentMethodsCount = getOrderListOutPaymentMethodsList.getLength();
    			  for (int i=0; i<paymentMethodsCount;i++) {
    				  Element eachPaymentMethodEle = (Element)getOrderListOutPaymentMethodsList.item(i);
    				  if (eachPaymentMethodEle != null) {
    					  String paymentKey = eachPaymentMethodEle.getAttribute("PaymentKey");
    					  log.debug("TWCCActivatePaymentMethod :: formChangeOrderInput :: One PaymentKey read is :: "+paymentKey);

    					  Element changeOrderInputPaymentMethodEle = XMLUtil.createChild(changeOrderInputPaymentMethodsEle,
    							  "PaymentMethod");
    					  // Only the key and two flags are sent, so the entry refers to an
    					  // existing payment method by PaymentKey; the N on SuspendAnyMoreCharges
    					  // is the change that lifts the suspension.
    					  changeOrderInputPaymentMethodEle.setAttribute("AllowPaymentMethodInfoOverride", "N");
    					  changeOrderInputPaymentMethodEle.setAttribute("PaymentKey", paymentKey);
    					  changeOrderInputPaymentMethodEle.setAttribute("SuspendAnyMoreCharges", "N");
    				  }
    			  }
    		  }
    	  }
      }
    }

    // orderHeaderKey stays null only when no Order element was found in the getOrderList output.
    if (orderHeaderKey != null) {
    changeOrderInputEle.setAttribute("OrderHeaderKey", orderHeaderKey);
    changeOrderInputEle.setAttribute("Override", "Y");
    log.debug("TWCCActivatePaymentMethod :: formChangeOrderInput :: Finished forming input");
    log.debug("TWCCActivatePaymentMethod :: formChangeOrderInput :: Returning :: "+XMLUtil.getXMLString(changeOrderInputDoc));
    return changeOrderInputDoc;
    } else {
    log.debug("TWCCActivatePaymentMethod :: formChangeOrderInput :: Failed :: OrderHeaderKey is null");
    return null;
    }


	}

	private void callChangeOrder(YFSEnvironment env, Document changeOrderInputDoc) {

      log.debug("TWCCActivatePaymentMethod :: callChangeOrder :: Started");

      // activatePayment already skips this call for a null document; the check repeats that guard
      // here.
      if (changeOrderInputDoc != null) {
         String orderHeaderKey = null;
         Element changeOrderInputEle = changeOrderInputDoc.getDocumentElement();
         orderHeaderKey = changeOrderInputEle.getAttribute("OrderHeaderKey");
         if (orderHeaderKey != null) {
            // changeOrder is invoked without a template, and its output is used only for the debug
            // log line.
            Document changeOrderOutDoc = CommonUtil.invokeAPI(env, "changeOrder", changeOrderInputDoc);
            log.debug("TWCCActivatePaymentMethod :: callChangeOrder :: Finished :: ChangeOrder API Output :: "+XMLUtil.getXMLString(changeOrderOutDoc));
         } else {
            log.debug("TWCCActivatePaymentMethod :: callChangeOrder :: Failed :: OrderHeaderKey is null");
         }
      } else {
         log.debug("TWCCActivatePaymentMethod :: callChangeOrder :: Failed :: changeOrder input is null");
      }
	}


}
