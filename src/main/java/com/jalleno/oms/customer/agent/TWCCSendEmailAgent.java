/*
 * Runs as a task agent that decides, for one order task, whether to post an order email message
 * through a service flow, and registers completion of the task before each return. It first calls
 * getOrderDetails with a narrow template and stops, without email, as soon as any order line has a
 * ReshipParentLineKey. It then builds the email payload through a second lookup flow and also
 * stops without email for orders changed from ".YRCApp" that are not exchanges, and for REFUND
 * orders. Otherwise it sets CustomerEMailID on the order and posts the document through the post
 * flow.
 */
package com.jalleno.oms.customer.agent;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCConstants;
import com.yantra.ycp.japi.util.YCPBaseTaskAgent;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public class TWCCSendEmailAgent extends YCPBaseTaskAgent
{

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCSendEmailAgent.class);
	
	
	
	public Document executeTask(YFSEnvironment env, Document inXML)
			throws RemoteException {

		YFCDocument inputXML = YFCDocument.getDocumentFor(inXML);

		String dType =inputXML.getDocumentElement().getAttribute("DataType");
		// ohk stays empty unless DataType is OrderHeaderKey (compared ignoring case), and the
		// empty value is still passed to both order lookups below.
		String ohk="";
		if("OrderHeaderKey".equalsIgnoreCase(dType)){

			ohk =inputXML.getDocumentElement().getAttribute("DataKey");
		}

		//GetOrderDetails to check whether the order has lines with a ReshipParentLineKey


		YFCDocument inputGetOrderDetails = YFCDocument.createDocument("Order");


		inputGetOrderDetails.getDocumentElement().setAttribute("OrderHeaderKey", ohk);

		// The output template limits getOrderDetails to Extn, PersonInfoShipTo and each line's
		// ReshipParentLineKey, which is all the reship check needs.
		YFCDocument orderDetailsOutputTemplate = YFCDocument.createDocument("Order");
		orderDetailsOutputTemplate.getDocumentElement().createChild("Extn");
		orderDetailsOutputTemplate.getDocumentElement().createChild("PersonInfoShipTo");
		YFCElement orderDetailsOutputTempEle = orderDetailsOutputTemplate.getDocumentElement();
		YFCElement orderDetOutTempOrderLinesEle =orderDetailsOutputTempEle.createChild("OrderLines");
		YFCElement orderDetOutTempOrderLineEle = orderDetOutTempOrderLinesEle.createChild("OrderLine");
		orderDetOutTempOrderLineEle.setAttribute("ReshipParentLineKey", "");

		//Invoke the getOrderDetails API
		YFCDocument getOrderDetOutDoc = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, orderDetailsOutputTemplate.getDocument(), "getOrderDetails", inputGetOrderDetails.getDocument()));


		if(getOrderDetOutDoc!=null)
		{
			YFCElement getOrderDetOutEle = getOrderDetOutDoc.getDocumentElement();
			if(getOrderDetOutEle !=null)
			{
				YFCElement getOrderDetOutOrderLinesEle = getOrderDetOutEle.getChildElement("OrderLines");
				if(getOrderDetOutOrderLinesEle !=null)
				{

					YFCNodeList<YFCElement>getOrderDetOutOrderLinesNL =getOrderDetOutOrderLinesEle.getElementsByTagName("OrderLine");
					// The first line with a non-empty ReshipParentLineKey ends the scan; with line
					// keys "" and "ABC", the second line ends the task.
					for(YFCElement eachOrderLine: getOrderDetOutOrderLinesNL ){

						String reshipParentLineKey = eachOrderLine.getAttribute("ReshipParentLineKey");
						if(!(reshipParentLineKey == null || "".equalsIgnoreCase(reshipParentLineKey )))
						{

							//If any order line has a ReshipParentLineKey 
							//do not send the email; return before posting the email message to ET 

							executeProcessCompletionTask(env,inputXML.getDocumentElement());
							// On this path the caller gets the getOrderDetails output, not the
							// email payload.
							return getOrderDetOutDoc.getDocument();
						}

					}
				}
			}
		}

		LOGGER.debug("inputGetOrderDetails = " + inputGetOrderDetails.getDocument() +  " env = " + env);
		// This flow's output is the document that is later filled with CustomerEMailID and posted;
		// the checks below read OrderPurpose from it.
		YFCDocument outputGetOrderDetails = YFCDocument.getDocumentFor(CommonUtil.executeFlow(env, "TWCCgetOrderDetailsExactTargetEmail", inputGetOrderDetails.getDocument()));
		LOGGER.debug("OutputGetOrderDetails = " + outputGetOrderDetails + " env = " + env);

		YFCElement extnEle = outputGetOrderDetails.getDocumentElement().getChildElement("Extn");
		YFCElement orderEle = outputGetOrderDetails.getDocumentElement();

		String modifyprogId=inputXML.getDocumentElement().getAttribute("Modifyprogid");
		if(orderEle !=null)
		{

			String orderPurpose = orderEle.getAttribute("OrderPurpose");
			// The match ignores case, so a Modifyprogid of ".yrcapp" with an empty OrderPurpose
			// ends the task without email, while the same change on an exchange order goes on to
			// the REFUND check.
			if(modifyprogId !=null && ".YRCApp".equalsIgnoreCase(modifyprogId) &&
					(orderPurpose==null || !TWCCConstants.EXCHANGE_ORDER_PURPOSE.equalsIgnoreCase(orderPurpose))){

				executeProcessCompletionTask(env,inputXML.getDocumentElement());
				return outputGetOrderDetails.getDocument();

			}
		}

		if(orderEle !=null)
		{

			String orderPurpose = orderEle.getAttribute("OrderPurpose");
			// REFUND orders are never emailed, whatever Modifyprogid holds.
			if("REFUND".equalsIgnoreCase(orderPurpose) ){

				executeProcessCompletionTask(env,inputXML.getDocumentElement());
				LOGGER.debug("outputGetOrderDetails.getDocument() = " + outputGetOrderDetails.getDocument());
				return outputGetOrderDetails.getDocument();

			}
		}

		// This relies on the flow output having an Extn element and, for non-international orders,
		// a PersonInfoShipTo element. An ExtnIsIntlOrder of "Y" in any case takes
		// ExtnIntlOrderEmail; any other value takes the ship-to EMailID.
		if("Y".equalsIgnoreCase(extnEle.getAttribute("ExtnIsIntlOrder")))
		{
			orderEle.setAttribute("CustomerEMailID", extnEle.getAttribute("ExtnIntlOrderEmail"));

		}
		else
		{
			YFCElement personInfoShipTo = outputGetOrderDetails.getDocumentElement().getChildElement("PersonInfoShipTo");
			orderEle.setAttribute("CustomerEMailID", personInfoShipTo.getAttribute("EMailID"));

		}

		outputGetOrderDetails.getDocumentElement().appendChild(extnEle);

		LOGGER.debug("OutputGetOrderDetails = " + outputGetOrderDetails.getDocument() + " env =" + env);

		// The post flow's output is discarded, and completion is registered only after this call
		// returns.
		CommonUtil.executeFlow(env,  "TWCCPostEmailMessageExactTarget", outputGetOrderDetails.getDocument());
		executeProcessCompletionTask(env,inputXML.getDocumentElement());
		LOGGER.debug("outputGetOrderDetails.getDocument() = " + outputGetOrderDetails.getDocument());
		return outputGetOrderDetails.getDocument();

	}

	/**
	 * Closes the current task by sending registerProcessCompletion with KeepTaskOpen "N" and the
	 * task's queue key, available date, data key, data type and transaction key, copied from the
	 * agent input. Any exception from the call is logged and not rethrown, so executeTask returns
	 * its document even when completion fails.
	 */
	private void executeProcessCompletionTask(YFSEnvironment env,	YFCElement inputEle) {

		YFCDocument processCompDoc = YFCDocument.createDocument("RegisterProcessCompletionInput");
		YFCElement processCompEle = processCompDoc.getDocumentElement();
		YFCElement processCompTaskEle = processCompEle.createChild("CurrentTask");
		processCompEle.setAttribute("KeepTaskOpen", "N");
		processCompTaskEle.setAttribute("TaskQKey", inputEle.getAttribute("TaskQKey"));
		processCompTaskEle.setAttribute("AvailableDate", inputEle.getAttribute("AvailableDate"));
		processCompTaskEle.setAttribute("DataKey", inputEle.getAttribute("DataKey"));
		processCompTaskEle.setAttribute("DataType", inputEle.getAttribute("DataType"));
		processCompTaskEle.setAttribute("TransactionKey", inputEle.getAttribute("TransactionKey"));

		LOGGER.debug("::executeProcessCompletionTask:Registering the process completion for \n"+
				"Task Q Key = " + inputEle.getAttribute("TaskQKey") + "\n" +
				"AvaliableDate = " + inputEle.getAttribute("AvailableDate")+ "\n" +
				"DataKey = " + inputEle.getAttribute("DataKey") + "\n" +
				"DataType = " + inputEle.getAttribute("DataType") + "\n" +
				"TransactionKey = " + inputEle.getAttribute("TransactionKey"));

		try{				
			LOGGER.debug(" env "+ env+"RegisterProcessCompletionInput"+ processCompDoc.getDocument());
			CommonUtil.invokeAPI(env, "registerProcessCompletion", processCompDoc.getDocument());
			LOGGER.debug(" env "+ env+"RegisterProcessCompletionInput"+ processCompDoc.getDocument());
		}
		catch(Exception e)
		{
			LOGGER.error("Exception while invoking api RegisterProcessCompletionInput",e);

		}

	}




}
