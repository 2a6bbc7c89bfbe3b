/*
 * Prepares an inbound shipment XML before the shipment is created, editing the incoming document
 * in place and returning it. The entry method does several things in order: it rewrites the
 * header, fails when there is no ShipmentLine, fetches every referenced order through
 * getOrderDetails into validOrderMap, and then strips line numbers and defaults line attributes.
 * The work order type of the first shipment line's order then picks one of two paths. KITTING
 * splits eligible bundle parent lines into component lines, sharing the quantity by kit ratio. Any
 * other type swaps each line for the order line with the same PrimeLineNo at its ordered quantity.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.HashMap;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Custom API class. The debug, verbose, warn and error logging helpers and crlf come from the base
 * class. Its only state is validOrderMap, so the order cache is shared by every call on one
 * instance.
 */
public class FenlatiaBeforeCreateTOInboundShipmentFromeSPS_WithPL extends FenlatiaBaseCustomAPI
{
	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaBeforeCreateTOInboundShipmentFromeSPS_WithPL.class);

	/**
	 * Entry point that returns the same Document it was given, edited in place. Orders are cached
	 * and line defaults set before the work order type is read and lines are rewritten, because
	 * those steps read validOrderMap and the defaulted ProductClass and UnitOfMeasure. A null
	 * document raises EXTNCARE005330, and a document with no ShipmentLine raises EXTNCARE005310.
	 */
	public Document beforeEnterpriseCreateInboundShipment(YFSEnvironment env, Document docInXML) throws Exception
	{
		log.beginTimer("beforeEnterpriseCreateInboundShipment");
		debug(log, "Started beforeEnterpriseCreateInboundShipment");
		Element eleInXML = null;
		String sWorkOrderType = "";

		if (!YFCCommon.isVoid(docInXML))
		{
			eleInXML = docInXML.getDocumentElement();

			verbose(log, "beforeEnterpriseCreateInboundShipment Input XML: " + crlf + eleInXML);

			// The header becomes a create-or-modify request, and ConfirmShip and ReceivingNode are
			// dropped before the document is passed on.
			eleInXML.setAttribute("Action", "Create-Modify");
			eleInXML.removeAttribute("ConfirmShip");
			eleInXML.removeAttribute("ReceivingNode");

			// getElementsByTagName matches ShipmentLine at any depth, so lines nested under
			// ContainerDetail count too; a shipment whose only lines sit in containers passes this
			// check.
			NodeList shipmentLineList = docInXML.getElementsByTagName("ShipmentLine");
			if (shipmentLineList.getLength() == 0)
			{
				error(log, "Create Inbound Shipment XML has no Shipment Lines.");
				throw new YFSException("Invalid Create Shipment Input XML Structure!", "EXTNCARE005310", "Input XML does not have any /Shipment/ShipmentLines/ShipmentLine elements.");
			}
			
			// Fetch the details of every order referenced in the input
			// and cache them in the order map
			collectRepackageOrderDetails(env, docInXML);

			// Strip shipment line numbers and default missing line attributes
			updateEnterpiseInboundShipmentLines(env, shipmentLineList);

			// Missing containers are only logged; the container loops later simply find nothing to
			// process.
			NodeList containerList = docInXML.getElementsByTagName("Container");
			if (containerList == null || containerList.getLength() == 0)
			{
				warn(log, "Create Inbound Shipment XML has no Containers!");
			}

			// Kitting orders get their bundle parent lines exploded into component lines,
			// all other orders get their lines replaced with the prepack SKU lines
			sWorkOrderType = getWorkOrderType(docInXML);
			// The constant comes first, so an empty type (no cached order or no ExtnWorkOrderType)
			// falls to the prepack branch instead of failing.
			if ("KITTING".equals(sWorkOrderType)) {
				replaceBundleParentLines(env, docInXML);
			} else {
				massageInputForConfirmShipment(env, docInXML);
			}

			verbose(log, "beforeE\tnterpriseCreateInboundShipment output: " + crlf + docInXML);

			debug(log, "End beforeEnterpriseCreateInboundShipment");
			log.endTimer("beforeEnterpriseCreateInboundShipment");
			log.debug("Final Input to confirmShipment API is "+XMLUtil.getXMLString(docInXML));
			return docInXML;
		}
		else
		{
			throw new YFSException("Invalid Create Shipment Input XML Structure!", "EXTNCARE005330", "A non XML message was received.");
		}
	}
	
	/**
	 * Prepack branch: every ContainerDetail, then every top-level ShipmentLine, is rewritten with
	 * the order line at its PrimeLineNo, whose order must already be in validOrderMap. The two
	 * passes search separate paths, so a prepack line added under containers does not stop one
	 * being added under ShipmentLines.
	 */
	private void massageInputForConfirmShipment(YFSEnvironment env, Document docInXML) throws Exception{
		YFCDocument indoc = YFCDocument.getDocumentFor(docInXML);
		YFCElement inele = indoc.getDocumentElement();
		YFCNodeList<YFCElement> containerDetailsList = YXPath.getYFCNodeList
				("/Shipment/Containers/Container/ContainerDetails/ContainerDetail", inele);
		for(YFCElement ctrDtlEle : containerDetailsList){
			
			YFCElement shipLineEle = ctrDtlEle.getChildElement("ShipmentLine");

			String ono 			= shipLineEle.getAttribute("OrderNo");
			String entCode 		= inele.getAttribute("EnterpriseCode");
			String docType		= inele.getAttribute("DocumentType");
			String pl 			= shipLineEle.getAttribute("PrimeLineNo");
 	
			// Every line is replaced with its prepack SKU line
			boolean shdReplaceLine = true;
			if(!shdReplaceLine){
				log.debug("No need to replace the line");
				continue;
			}
			log.debug("Replacing the container details elements with the corresponding prepack SKU line : "+ctrDtlEle);
			replaceContainerLineForDekitting(ctrDtlEle, inele);
		}
		
		YFCNodeList<YFCElement> shipmentLinesList = YXPath.getYFCNodeList
				("/Shipment/ShipmentLines/ShipmentLine", inele);
		for(YFCElement shipLineEle : shipmentLinesList){
			String ono 			= shipLineEle.getAttribute("OrderNo");
			String entCode 		= inele.getAttribute("EnterpriseCode");
			String docType		= inele.getAttribute("DocumentType");
			String pl 			= shipLineEle.getAttribute("PrimeLineNo");
 	
			// Every line is replaced with its prepack SKU line
			boolean shdReplaceLine = true;
			if(!shdReplaceLine){
				log.debug("No need to replace the line");
				continue;
			}
			log.debug("Proceeding to replace Shipment Line: "+shipLineEle);
			replaceShipmentLineForDekitting(shipLineEle, inele);
		}
	}

	private void replaceShipmentLineForDekitting(YFCElement shipLineEle, YFCElement inele) throws XPathExpressionException{

		String ono 			= shipLineEle.getAttribute("OrderNo");
		String pl1 			= shipLineEle.getAttribute("PrimeLineNo");
		String shipAdvNo = shipLineEle.getAttribute("ShipAdviceNo");
		String pc			= shipLineEle.getAttribute("ProductClass");
		String uom			= shipLineEle.getAttribute("UnitOfMeasure");
		
		// Point to the prepack SKU line of the cached order
		YFCElement prepackSKULine = null;

		// The order was cached by collectRepackageOrderDetails, which visited every OrderNo of the
		// input before this step runs.
		YFCElement orderEle = validOrderMap.get(ono);

		log.debug("Evaluating: "+"/Order/OrderLines/OrderLine"
				+"[@PrimeLineNo='"+pl1+"']");
		// The prepack line is the order line at the shipment line's own PrimeLineNo, so the
		// replacement keeps that same PrimeLineNo.
		prepackSKULine = YXPath.getYFCElement
							("/Order/OrderLines/OrderLine"
							+"[@PrimeLineNo='"+pl1+"']", orderEle); 

		log.debug("Got Line: "+prepackSKULine);

		// Remove the shipment line from its parent; the prepack SKU line takes its place
		YFCElement parentEle = shipLineEle.getParentElement();
		
		// The line is removed before the duplicate check so the check only sees other lines with
		// this PrimeLineNo: input lines not yet processed or replacements already added.
		parentEle.removeChild(shipLineEle);

		// The prepack SKU line is added only once per shipment
		if(!isPrepackLineAlreadyAdded("/Shipment/ShipmentLines/ShipmentLine"
							+"[@PrimeLineNo='", inele, prepackSKULine)){
			String prepackQty = prepackSKULine.getAttribute("OrderedQty");
			YFCElement newShpLineEle = parentEle.createChild("ShipmentLine");
			newShpLineEle.setAttribute("Quantity", prepackQty);
		 	newShpLineEle.setAttribute("DocumentType", orderEle.getAttribute("DocumentType"));
			newShpLineEle.setAttribute("OrderNo", ono);
			newShpLineEle.setAttribute("PrimeLineNo", prepackSKULine.getAttribute("PrimeLineNo"));	
			newShpLineEle.setAttribute("SubLineNo", prepackSKULine.getAttribute("SubLineNo"));
			newShpLineEle.setAttribute("ShipAdviceNo", shipAdvNo);
			newShpLineEle.setAttribute("ItemID", prepackSKULine.getChildElement("Item").getAttribute("ItemID"));
		 	newShpLineEle.setAttribute("ProductClass", pc);
			newShpLineEle.setAttribute("UnitOfMeasure", uom);
			log.debug("New ShipmentLines: "+parentEle);
		}
		else{
			log.debug("Prepack SKU Line ha already been added hence no longer adding it to the shipment line");
		}
	}	
	
	/**
	 * Container counterpart: the ContainerDetail is removed and a new ContainerDetail with the
	 * order line's OrderedQty and a nested ShipmentLine is added under the same Container. The
	 * duplicate check searches every container of the shipment. As a result, one prepack detail
	 * per PrimeLineNo survives, in the container whose detail with that number was processed last.
	 */
	private void replaceContainerLineForDekitting(YFCElement ctrDtlEle, YFCElement inele) throws XPathExpressionException{
		YFCElement shipLineEle = ctrDtlEle.getChildElement("ShipmentLine");

		String ono 			= shipLineEle.getAttribute("OrderNo");
		String pl1 			= shipLineEle.getAttribute("PrimeLineNo");
		String shipAdvNo 	= shipLineEle.getAttribute("ShipAdviceNo");
		String pc			= shipLineEle.getAttribute("ProductClass");
		String uom			= shipLineEle.getAttribute("UnitOfMeasure");
		
		// Point to the prepack SKU line of the cached order
		YFCElement prepackSKULine = null;

		YFCElement orderEle = null;
		
		orderEle = validOrderMap.get(ono);

		log.debug("Evaluating: "+"/Order/OrderLines/OrderLine"
				+"[@PrimeLineNo='"+pl1+"']");
		prepackSKULine = YXPath.getYFCElement
							("/Order/OrderLines/OrderLine"
							+"[@PrimeLineNo='"+pl1+"']", orderEle); 

		log.debug("Got Line: "+prepackSKULine);

		// Remove the container detail from its parent; the prepack SKU line takes its place
		YFCElement parentEle = ctrDtlEle.getParentElement();
		
		// Removing first keeps this detail from matching the duplicate search below.
		parentEle.removeChild(ctrDtlEle);

		// The prepack SKU line is added only once per shipment
		if(!isPrepackLineAlreadyAdded("/Shipment/Containers/Container/ContainerDetails/ContainerDetail/ShipmentLine"
							+"[@PrimeLineNo='", inele, prepackSKULine)){
			String prepackQty = prepackSKULine.getAttribute("OrderedQty");
			YFCElement newContainerEle = parentEle.createChild("ContainerDetail");
			newContainerEle.setAttribute("Quantity", prepackQty);

			YFCElement newContainerShpLineEle = newContainerEle.createChild("ShipmentLine");
			newContainerShpLineEle.setAttribute("DocumentType", orderEle.getAttribute("DocumentType"));
			newContainerShpLineEle.setAttribute("OrderNo", ono);
			newContainerShpLineEle.setAttribute("PrimeLineNo", prepackSKULine.getAttribute("PrimeLineNo"));	
			newContainerShpLineEle.setAttribute("SubLineNo", prepackSKULine.getAttribute("SubLineNo"));
			newContainerShpLineEle.setAttribute("ShipAdviceNo", shipAdvNo);
			newContainerShpLineEle.setAttribute("ItemID", prepackSKULine.getChildElement("Item").getAttribute("ItemID"));
		 	newContainerShpLineEle.setAttribute("ProductClass", pc);
		 	newContainerShpLineEle.setAttribute("UnitOfMeasure", uom);
			log.debug("New Container Detail: "+parentEle);
		}
		else{
			log.debug("Prepack SKU Line ha already been added hence no longer adding it to the shipment line");
		}
	}	

	
	private boolean isPrepackLineAlreadyAdded(String sXPath, YFCElement inele, YFCElement prepackSKULine) throws XPathExpressionException{
		boolean bFoundLine = false;
		YFCElement prepackLineInInput = YXPath.getYFCElement(sXPath
									+prepackSKULine.getAttribute("PrimeLineNo")+"']"
									, inele);
		if(prepackLineInInput!=null){
			log.debug("Found prepack SKU inside the input to the confirmShipment API. "+prepackLineInInput);
			bFoundLine = true;
		}
		return bFoundLine;
	}
	
	private String getWorkOrderType(Document docInXML) throws XPathExpressionException
	{
		String sWorkOrderTyp = "";
		YFCDocument indoc = YFCDocument.getDocumentFor(docInXML);
		YFCElement shipConfirmInElem = indoc.getDocumentElement();
		String sOrderNo = shipConfirmInElem.getChildElement("ShipmentLines").getChildElement("ShipmentLine").getAttribute("OrderNo");
		if(!YFCCommon.isVoid(sOrderNo)){
			YFCElement orderElem = validOrderMap.get(sOrderNo);
			if(orderElem!=null){
				sWorkOrderTyp = YXPath.getAttribute("/Order/Extn/@ExtnWorkOrderType", orderElem);
			}
		}
		return sWorkOrderTyp;
	}
	
	/*
	 * Get the order details for every order referenced by the container details
	 * and shipment lines of the input, and add each order to the order map
	 */
	private void collectRepackageOrderDetails(YFSEnvironment env, Document docInXML) throws XPathExpressionException
	{
		YFCDocument indoc = YFCDocument.getDocumentFor(docInXML);
		YFCElement shipConfirmInElem = indoc.getDocumentElement();
		String entCode		= shipConfirmInElem.getAttribute("EnterpriseCode");
		String docType		= shipConfirmInElem.getAttribute("DocumentType");

		// Template passed with each getOrderDetails call. It names the fields later steps read:
		// OrderedQty and Item/ItemID for prepack lines, KitQty and BundleParentLine for kits, and
		// Extn for the work order checks.
		String tmpXml = "<Order OrderNo='' DocumentType='' EnterpriseCode='' OrderType=''><Extn/><OrderLines><OrderLine IsBundleParent='' PrimeLineNo='' SubLineNo='' OrderLineKey='' OrderedQty='' KitQty=''><Item ItemID='' ProductClass='' ProductLine='' UnitOfMeasure=''/><Extn/><BundleParentLine OrderLineKey='' PrimeLineNo='' SubLineNo=''/></OrderLine></OrderLines></Order>";
		String inxml = "<Order/>";
		YFCNodeList<YFCElement> containerDetailsList = YXPath.getYFCNodeList
				("/Shipment/Containers/Container/ContainerDetails/ContainerDetail", shipConfirmInElem);
		Document tempDoc = XMLUtil.getDocument(tmpXml);
		// One input document is reused for every call: only OrderNo is overwritten per line, while
		// DocumentType and EnterpriseCode come from the shipment header.
		Document orderDetailsInDoc = XMLUtil.getDocument(inxml);
		orderDetailsInDoc.getDocumentElement().setAttribute("DocumentType", String.valueOf(docType));
		orderDetailsInDoc.getDocumentElement().setAttribute("EnterpriseCode", String.valueOf(entCode));
		for(YFCElement ctrDtlEle : containerDetailsList){
			
			YFCElement shipLineEle = ctrDtlEle.getChildElement("ShipmentLine");
			String ono = shipLineEle.getAttribute("OrderNo");

			orderDetailsInDoc.getDocumentElement().setAttribute("OrderNo", ono);
			// Each OrderNo is fetched at most once per instance. An order referenced by many
			// lines, or already cached by an earlier call on this instance, costs no further API
			// call.
			if (!validOrderMap.containsKey(ono)) {
				Document docOutGetOrdDetails = CommonUtil.invokeAPI(env, 
						tempDoc, "getOrderDetails", 
						orderDetailsInDoc);
				YFCDocument ordDoc = YFCDocument.getDocumentFor(docOutGetOrdDetails);
				log.debug("Got Output getOrderDetails: "+ordDoc);
				YFCElement orderEle = ordDoc.getDocumentElement();
				log.debug("Order Element: "+orderEle);
				validOrderMap.put(ono, orderEle);
			}
			
		}// for ends: traversing containerdetails
		
		// Second pass over top-level shipment lines, so orders referenced only outside containers
		// are fetched too.
		YFCNodeList<YFCElement> shipmentLinesList = YXPath.getYFCNodeList
				("/Shipment/ShipmentLines/ShipmentLine", shipConfirmInElem);
		for(YFCElement shipLineEle : shipmentLinesList){
			String ono = shipLineEle.getAttribute("OrderNo");

			orderDetailsInDoc.getDocumentElement().setAttribute("OrderNo", ono);
			if (!validOrderMap.containsKey(ono)) {
				Document docOutGetOrdDetails = CommonUtil.invokeAPI(env, 
						tempDoc, "getOrderDetails", 
						orderDetailsInDoc);
				YFCDocument ordDoc = YFCDocument.getDocumentFor(docOutGetOrdDetails);
				log.debug("Got Output getOrderDetails: "+ordDoc);
				YFCElement orderEle = ordDoc.getDocumentElement();
				log.debug("Order Element: "+orderEle);
				validOrderMap.put(ono, orderEle);
			}
		}// for ends: traversing shipment lines
	}
	
	
	/**
	 * Applies updateShipmentLine to every node of the list. The caller built the list with
	 * getElementsByTagName, so container ShipmentLines are defaulted as well as top-level ones.
	 */
	private void updateEnterpiseInboundShipmentLines(YFSEnvironment env, NodeList nl) throws Exception 
	{    
		Element eleShipmentLine = null;
		
		int iShipLineLength = nl.getLength();
		log.debug("Number of shipment lines is:" + iShipLineLength);	

		for (int i=0; i < iShipLineLength; i++)
		{
			eleShipmentLine = (Element)nl.item(i);
			updateShipmentLine(env,eleShipmentLine);
		}
	}
	
	/**
	 * Drops ShipmentLineNo, ShipmentSubLineNo and ShipToCustomerId, then fills a void
	 * ProductClass, UnitOfMeasure or SubLineNo with 1stQuality, EACH or 1. The rewrite steps copy
	 * ProductClass and UnitOfMeasure from these lines, so new lines inherit these defaults.
	 */
	private void updateShipmentLine(YFSEnvironment env, Element eleShipmentLine) throws Exception
	{
		log.debug("Inside #&^*&^*^(*&(*&(*&(^*&^%&^(*&(*)(*)(*)*)*)(*^*&%&%^$^%$^%$^%$^%&^*&(*&)(*)(*)&(*^%^$^%#$%#@$%#%$^");
		eleShipmentLine.removeAttribute("ShipmentLineNo");
		eleShipmentLine.removeAttribute("ShipmentSubLineNo");
		eleShipmentLine.removeAttribute("ShipToCustomerId");
		if(YFCCommon.isVoid(eleShipmentLine.getAttribute("ProductClass")))
		{
			eleShipmentLine.setAttribute("ProductClass", "1stQuality");
		}
		if(YFCCommon.isVoid(eleShipmentLine.getAttribute("UnitOfMeasure")))
		{
			eleShipmentLine.setAttribute("UnitOfMeasure", "EACH");
		}
		if(YFCCommon.isVoid(eleShipmentLine.getAttribute("SubLineNo")))
		{
			eleShipmentLine.setAttribute("SubLineNo", "1");
		}
	}
	
	/*
	 * For each eligible container detail and shipment line in the Shipment confirmation XML:
	 * - Replace it with N lines
	 *   (as many as there are bundle component lines specified in BundleParentLine element with KitQty)
	 * 
	 * - Also calculate how much is the quantity attribute of each of those new lines
	 */
	private void replaceBundleParentLines(YFSEnvironment env, Document docInXML) throws Exception{
		// Kitting branch: container details are handled before top-level shipment lines, and a
		// line is rewritten only when checkIfEligibleWO accepts its order and PrimeLineNo.
		log.beginTimer("Entering replaceBundleParentLines");
		
		YFCDocument indoc = YFCDocument.getDocumentFor(docInXML);
		YFCElement inele = indoc.getDocumentElement();
		YFCNodeList<YFCElement> containerDetailsList = YXPath.getYFCNodeList
				("/Shipment/Containers/Container/ContainerDetails/ContainerDetail", inele);
		for(YFCElement ctrDtlEle : containerDetailsList){
			
			YFCElement shipLineEle = ctrDtlEle.getChildElement("ShipmentLine");
			String ono 			= shipLineEle.getAttribute("OrderNo");
			String entCode 		= inele.getAttribute("EnterpriseCode");
			String docType		= inele.getAttribute("DocumentType");
			String pl 			= shipLineEle.getAttribute("PrimeLineNo");
 	
			// Lines of orders that are not eligible work orders are skipped
			boolean shdReplaceLine = checkIfEligibleWO(env, ono, entCode, docType, pl);
			if(!shdReplaceLine){
				log.debug("No need to replace the line");
				continue;
			}
			log.debug("Proceeding to replace ContainerDetail: "+ctrDtlEle);
			replaceContainerLine(ctrDtlEle);
		}
		
		YFCNodeList<YFCElement> shipmentLinesList = YXPath.getYFCNodeList
				("/Shipment/ShipmentLines/ShipmentLine", inele);
		for(YFCElement shipLineEle : shipmentLinesList){
			String ono 			= shipLineEle.getAttribute("OrderNo");
			String entCode 		= inele.getAttribute("EnterpriseCode");
			String docType		= inele.getAttribute("DocumentType");
			String pl 			= shipLineEle.getAttribute("PrimeLineNo");
 	
			// Lines of orders that are not eligible work orders are skipped
			boolean shdReplaceLine = checkIfEligibleWO(env, ono, entCode, docType, pl);
			if(!shdReplaceLine){
				log.debug("No need to replace the line");
				continue;
			}
			log.debug("Proceeding to replace Shipment Line: "+shipLineEle);
			replaceShipmentLine(shipLineEle);
		}
	}
	
	private boolean checkIfEligibleWO(YFSEnvironment env, String ono, String entCode, String docType, String pl) throws Exception{
		
		YFCElement orderEle = validOrderMap.get(ono);

		// Fallback fetch for an order not cached yet. Its template names just the fields the
		// kitting path reads, and the result is cached so later lines of the same order reuse it.
		if (orderEle == null) {
			String tmpXml = "<Order OrderNo='' DocumentType='' EnterpriseCode='' OrderType=''><Extn/><OrderLines><OrderLine PrimeLineNo='' SubLineNo='' OrderLineKey='' KitQty=''><Item ItemID=''/><Extn/><BundleParentLine OrderLineKey=''/></OrderLine></OrderLines></Order>";
			Document orderDetailsInDoc = XMLUtil.getDocument("<Order/>");
			Element orderDetailsInEle = orderDetailsInDoc.getDocumentElement();
			orderDetailsInEle.setAttribute("OrderNo", String.valueOf(ono));
			orderDetailsInEle.setAttribute("DocumentType", String.valueOf(docType));
			orderDetailsInEle.setAttribute("EnterpriseCode", String.valueOf(entCode));
			log.debug("Invoking getOrderDetails: "+XMLUtil.getXMLString(orderDetailsInDoc));
			Document docOutGetOrdDetails = CommonUtil.invokeAPI(env, XMLUtil.getDocument(tmpXml), "getOrderDetails", orderDetailsInDoc);
			YFCDocument ordDoc = YFCDocument.getDocumentFor(docOutGetOrdDetails);
			log.debug("Got Output getOrderDetails: "+ordDoc);
			orderEle = ordDoc.getDocumentElement();
			log.debug("Order Element: "+orderEle);
			validOrderMap.put(ono, orderEle);
		}

		String repkSeqno = "";

		YFCNodeList<YFCElement> orderLinesEle = YXPath
				.getYFCNodeList("/Order/OrderLines/OrderLine", orderEle);
		// Every order line is scanned, and the ExtnRpkSeqNo of the line whose PrimeLineNo equals
		// pl is kept. With no match, repkSeqno stays empty and only CONVERT or CONV_TRSFR can
		// pass.
		for (YFCElement orderLine : orderLinesEle) {
			YFCElement releaseLineExtnEle = orderLine.getChildElement("Extn");
			String rpkSeqNo = releaseLineExtnEle.getAttribute("ExtnRpkSeqNo");
			String primeLineNo = orderLine.getAttribute("PrimeLineNo");
			if (primeLineNo.equals(pl))
				repkSeqno = rpkSeqNo;

		}

		String orderType = orderEle.getAttribute("OrderType");
		log.debug("Got orderType: "+orderType);

		// Appending an empty string turns a null attribute into the text null, which matches no
		// type, so the KITTING conditions then fail.
		String woType = orderEle
				.getChildElement("Extn")
				.getAttribute("ExtnWorkOrderType")+"";
		log.debug("Got ExtnWorkOrderType: "+woType);
		
		boolean validOrder = false;
		if(orderType.equals("CONVERT")
				|| orderType.equals("CONV_TRSFR")
				||(orderType.equals("TRSFR_CONV_TRSFR")
						&&woType.equals("KITTING")
						&& repkSeqno.equals("2"))
				||(orderType.equals("TRSFR_CONV")
						&&woType.equals("KITTING")
						&& repkSeqno.equals("2"))){
			log.debug("Eligible OrderType: "+orderType
					+", WorkOrderType: "+woType);
			validOrder = true;
		} else {
			validOrder = false;
		}
		
		return validOrder;
	}
	
	/*
	 * This method applies the actual transformation 
	 * Traverse containerDetail, and get child ShipmentLine element, and get the OrderNo and PrimeLineNo
	 * Now traverse all the orderLines whose
	 * BundleParentLine/@OrderLineKey equals the OrderLineKey of the line with that PrimeLineNo
	 */
	
	private void replaceContainerLine(YFCElement ctrDtlEle) throws Exception 
	{	
		// Splits one bundle parent container detail into one detail per component line, all in the
		// same Container.
		String containerQty	= ctrDtlEle.getAttribute("Quantity");
		YFCElement shipLineEle = ctrDtlEle.getChildElement("ShipmentLine");
		String ono 			= shipLineEle.getAttribute("OrderNo");
		String pl1 			= shipLineEle.getAttribute("PrimeLineNo");
		String shipAdvNo 	= shipLineEle.getAttribute("ShipAdviceNo");
		String pc			= shipLineEle.getAttribute("ProductClass");
		String uom			= shipLineEle.getAttribute("UnitOfMeasure");
		
		YFCElement orderEle = validOrderMap.get(ono);
		// Look up the bundle parent line in the cached order
		log.debug("Evaluating: "+"/Order/OrderLines/OrderLine"
				+"[@PrimeLineNo='"+pl1+"']");
		YFCElement orderLineEle = YXPath.getYFCElement
							("/Order/OrderLines/OrderLine"
									+"[@PrimeLineNo='"+pl1+"']", orderEle); 
		log.debug("Got Line: "+orderLineEle);
		String olk = orderLineEle.getAttribute("OrderLineKey");

		// Collect the component lines of the bundle
		log.debug("Evaluating: "+"/Order/OrderLines/OrderLine"
				+"[/BundleParentLine"
				+"[@OrderLineKey='"+olk+"']]");
		// The predicate selects order lines whose BundleParentLine child carries the parent line's
		// OrderLineKey, that is, the components of the bundle named by this detail's PrimeLineNo.
		YFCNodeList<YFCElement> orderLines = YXPath.getYFCNodeList
									("/Order/OrderLines/OrderLine"
											+"[BundleParentLine"
											+"[@OrderLineKey='"+olk+"']]", orderEle); 
		
		// get the Container Detail and its parent - Container to replace the line
		YFCElement parentEle = ctrDtlEle.getParentElement();
		
		// A line with no components is left in place untouched; the detail is removed only after
		// this check.
		if (orderLines.getLength() == 0) {
			return;
		}
		parentEle.removeChild(ctrDtlEle);	
		// Sum of the kit quantities of all components
		Float sumOfComponents = 0.0f;
		// KitQty is parsed as a float, so a non-numeric value throws NumberFormatException. A
		// total of zero makes every split quantity NaN or infinite.
		for (YFCElement orderLine : orderLines){
					
			String kq 			= orderLine.getAttribute("KitQty");
			sumOfComponents += Float.parseFloat(kq);
		}
		log.debug("Sum of Kit Quantities: "+sumOfComponents);
		
		// Now add a new container detail for each of the component lines
		for (YFCElement orderLine : orderLines){

			String kq 			= orderLine.getAttribute("KitQty");
			String newpl 		= orderLine.getAttribute("PrimeLineNo");
			String newsl 		= orderLine.getAttribute("SubLineNo");
			String newolk		= orderLine.getAttribute("OrderLineKey");
			String newitemid 	= orderLine.getChildElement("Item").getAttribute("ItemID");
			
			// Container quantity split in proportion to the component's kit quantity
			Float newLineQty = (Float.parseFloat(containerQty)
							/sumOfComponents*Float.parseFloat(kq));
			
		 	YFCElement newContainerEle = parentEle.createChild("ContainerDetail");
		 	newContainerEle.setAttribute("Quantity", newLineQty.floatValue());
		 	
			YFCElement newContainerShpLineEle = newContainerEle.createChild("ShipmentLine");
			newContainerShpLineEle.setAttribute("DocumentType", orderEle.getAttribute("DocumentType"));
			newContainerShpLineEle.setAttribute("OrderNo", ono);
			newContainerShpLineEle.setAttribute("PrimeLineNo", newpl);	
			newContainerShpLineEle.setAttribute("SubLineNo", newsl);
			newContainerShpLineEle.setAttribute("ShipAdviceNo", shipAdvNo);
			newContainerShpLineEle.setAttribute("ItemID", newitemid);
			newContainerShpLineEle.setAttribute("ProductClass", pc);
			newContainerShpLineEle.setAttribute("UnitOfMeasure", uom);
			log.debug("New Container Detail: "+parentEle);
		}
	}
	
	
	/**
	 * Same split as replaceContainerLine, applied to a top-level ShipmentLine. The line is
	 * replaced by one ShipmentLine per component, with the line Quantity shared by KitQty,
	 * appended under the same ShipmentLines parent.
	 */
	private void replaceShipmentLine(YFCElement shipLineEle) throws Exception 
	{
		log.debug("Replacing shipment line: "+shipLineEle);
		String ono 		= shipLineEle.getAttribute("OrderNo");
		String lineQty 	= shipLineEle.getAttribute("Quantity");
		String pl1 		= shipLineEle.getAttribute("PrimeLineNo");
		String shipAdvNo = shipLineEle.getAttribute("ShipAdviceNo");
		String pc			= shipLineEle.getAttribute("ProductClass");
		String uom			= shipLineEle.getAttribute("UnitOfMeasure");
	
		YFCElement orderEle = validOrderMap.get(ono);
		
		// Look up the bundle parent line in the cached order
		log.debug("Evaluating: "+"/Order/OrderLines/OrderLine"
				+"[@PrimeLineNo='"+pl1+"']");
		YFCElement orderLineEle = YXPath.getYFCElement
							("/Order/OrderLines/OrderLine"
									+"[@PrimeLineNo='"+pl1+"']", orderEle); 
		log.debug("Got Line: "+orderLineEle);
		String olk = orderLineEle.getAttribute("OrderLineKey");

		// Collect the component lines of the bundle
		log.debug("Evaluating: "+"/Order/OrderLines/OrderLine"
				+"[/BundleParentLine"
				+"[@OrderLineKey='"+olk+"']]");
		YFCNodeList<YFCElement> orderLines = YXPath.getYFCNodeList
									("/Order/OrderLines/OrderLine"
											+"[BundleParentLine"
											+"[@OrderLineKey='"+olk+"']]", orderEle); 
		
		YFCElement parentEle = shipLineEle.getParentElement();
		
		if (orderLines.getLength() == 0) {
			return;
		}
		parentEle.removeChild(shipLineEle);	
		// Sum of the kit quantities of all components
		Float sumOfComponents = 0.0f;
		for (YFCElement orderLine : orderLines){
					
			String kq 			= orderLine.getAttribute("KitQty");
			sumOfComponents += Float.parseFloat(kq);
		}
		log.debug("Sum of Kit Quantities: "+sumOfComponents);
		
		// Now add a new shipment line for each of the component lines
		for (YFCElement orderLine : orderLines){

			String kq 			= orderLine.getAttribute("KitQty");
			String newpl 		= orderLine.getAttribute("PrimeLineNo");
			String newsl 		= orderLine.getAttribute("SubLineNo");
			String newolk		= orderLine.getAttribute("OrderLineKey");
			String newitemid 	= orderLine.getChildElement("Item").getAttribute("ItemID");
			
			// Line quantity split in proportion to the component's kit quantity
			Float newLineQty = (Float.parseFloat(lineQty)
							/sumOfComponents*Float.parseFloat(kq));
			
		 	YFCElement newShpLineEle = parentEle.createChild("ShipmentLine");
		 	newShpLineEle.setAttribute("Quantity", newLineQty.floatValue());
		 	newShpLineEle.setAttribute("DocumentType", orderEle.getAttribute("DocumentType"));
		 	newShpLineEle.setAttribute("OrderNo", ono);
		 	newShpLineEle.setAttribute("PrimeLineNo", newpl);
		 	newShpLineEle.setAttribute("SubLineNo", newsl);
		 	newShpLineEle.setAttribute("ShipAdviceNo", shipAdvNo);
		 	newShpLineEle.setAttribute("ItemID", newitemid);
		 	newShpLineEle.setAttribute("ProductClass", pc);
			newShpLineEle.setAttribute("UnitOfMeasure", uom);
		 	
			log.debug("New ShipmentLines: "+parentEle);

		}
	}

	/**
	 * Order cache keyed by OrderNo, holding the root Order element of each getOrderDetails output.
	 * It is filled by collectRepackageOrderDetails and checkIfEligibleWO and read by every rewrite
	 * step. Nothing in the class removes entries, so they last as long as the instance.
	 */
	private HashMap<String, YFCElement> validOrderMap = new HashMap<String, YFCElement>();

}
