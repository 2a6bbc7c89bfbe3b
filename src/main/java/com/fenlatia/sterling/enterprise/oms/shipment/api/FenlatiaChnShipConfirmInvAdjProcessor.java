/*
 * Accumulates inventory decrements for an item at a ship node into one unprocessed bulk decrement
 * record. processInvAdjMsg looks up an existing record with ProcessedFlag N for the same item,
 * unit of measure, product class, node and enterprise. If one exists, updateBulkDecrementRecord
 * adds the new quantity to it and the change service is called with its key; otherwise a new
 * record is created through the create service.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.api;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FenlatiaChnShipConfirmInvAdjProcessor {
	private YFCLogCategory log = YFCLogCategory.instance(FenlatiaChnShipConfirmInvAdjProcessor.class); 
	
	public FenlatiaChnShipConfirmInvAdjProcessor()
	{
		
	}
	
	/**
	 * Quantity must be a parseable number; an empty or non-numeric value throws
	 * NumberFormatException before any service is called.
	 */
	public void processInvAdjMsg(YFSEnvironment env, Document inXML)
	{
		Element rootInDoc =   inXML.getDocumentElement();
		String strItemID = rootInDoc.getAttribute("ItemID");
		String strUom = rootInDoc.getAttribute("UnitOfMeasure");
		String strPrdClass = rootInDoc.getAttribute("ProductClass");
		String strDC = rootInDoc.getAttribute("ShipNode");
		String strQty = rootInDoc.getAttribute("Quantity");
		String entCode = rootInDoc.getAttribute("InventoryOrganizationCode");
		double decreQty = Double.parseDouble(strQty);
		log.debug("intStrQty is " + decreQty);
		// The lookup runs before the new record is built, because its result decides whether the
		// create or the change service is invoked.
		Document docOPGetBulkDecrementRec = getExistingUnprocessedDecrement(env,strItemID,strUom,strPrdClass,strDC,entCode);
		
		
		String strReasonCode = rootInDoc.getAttribute("ReasonCode");
		YFCElement bulkDecrementRecordElem = YFCDocument.createDocument("EXTNEcomBulkDecrement").getDocumentElement();
		bulkDecrementRecordElem.setAttribute("ItemID", strItemID);
		bulkDecrementRecordElem.setAttribute("ShipNode", strDC);
		bulkDecrementRecordElem.setAttribute("ProcessedFlag", "N");
		bulkDecrementRecordElem.setAttribute("AdjustedQty", strQty);
		bulkDecrementRecordElem.setAttribute("ProductClass", strPrdClass);
		bulkDecrementRecordElem.setAttribute("ReasonCode", strReasonCode);
		bulkDecrementRecordElem.setAttribute("EnterpriseCode", entCode);
		bulkDecrementRecordElem.setAttribute("UnitOfMeasure", strUom);
		// Every adjustment stamps AdjustmentTs with the current time, including when it is merged
		// into an existing record.
		bulkDecrementRecordElem.setDateAttribute("AdjustmentTs",YTimestamp.newTimestamp());
		String updateServiceName = "FenlatiaEntCreateBulkDecrementRecord";
		
		// Any child under the root of the lookup output is taken to mean that a matching record
		// exists.
		if(docOPGetBulkDecrementRec.getDocumentElement().hasChildNodes())
		{
			log.debug("Found existing record hence need to modify the input with the updated decrement qty");
			updateBulkDecrementRecord(docOPGetBulkDecrementRec,bulkDecrementRecordElem,decreQty);
			updateServiceName = "FenlatiaEntChangeBulkDecrementRecords";
		}
		
		Document createBulkDecrecmentRecordIP = bulkDecrementRecordElem.getOwnerDocument().getDocument();
		CommonUtil.invokeService(env, updateServiceName, createBulkDecrecmentRecordIP);
		

	}
	
	/**
	 * Only the first EXTNEcomBulkDecrement in the lookup output is merged; for example, a stored
	 * AdjustedQty of 3 plus an incoming decrement of 2 writes 5. Copying InvAdjDecrementKey makes
	 * the change service update that record rather than add another.
	 */
	private void updateBulkDecrementRecord(Document docOPGetBulkDecrementRec,YFCElement bulkDecrementRecordElem,double decreQty)
	{
		log.debug("it is present in the db");
		Element eleEXTNEcomBulkDecrement = (Element)docOPGetBulkDecrementRec.getDocumentElement().getElementsByTagName("EXTNEcomBulkDecrement").item(0);
	
		String strAdjustedQty = eleEXTNEcomBulkDecrement.getAttribute("AdjustedQty");
		log.debug("strAdjustedQty is "+strAdjustedQty);
		Float flAdjustedValue = Float.parseFloat(strAdjustedQty);
		log.debug("flAdjustedValue is "+flAdjustedValue);
		double currentDecreQty = flAdjustedValue.intValue();
		log.debug("intRecordQty is "+currentDecreQty);
		double totalDecreQty = currentDecreQty+decreQty;
		log.debug("Total qty is "+totalDecreQty);
		bulkDecrementRecordElem.setDoubleAttribute("AdjustedQty", totalDecreQty);
		String strInvAdjDecrementKey =   eleEXTNEcomBulkDecrement.getAttribute("InvAdjDecrementKey");
		bulkDecrementRecordElem.setAttribute("InvAdjDecrementKey", strInvAdjDecrementKey);
		log.debug("Updated decrement record is " +bulkDecrementRecordElem);												
	}
	
	private Document getExistingUnprocessedDecrement(YFSEnvironment env,String strItemID,String strUom,String strPrdClass,String strDC,String entCode)
	{
		//Create a Input XML for looking for an existing bulk decrement rec
		YFCDocument ydocIPGetBulkDecrementRec = YFCDocument.createDocument("EXTNEcomBulkDecrement");
		YFCElement eleIPGetBulkDecrementRec = ydocIPGetBulkDecrementRec.getDocumentElement();
		eleIPGetBulkDecrementRec.setAttribute("ItemID", strItemID);
		eleIPGetBulkDecrementRec.setAttribute("UnitOfMeasure", strUom);
		eleIPGetBulkDecrementRec.setAttribute("ProductClass", strPrdClass);
		eleIPGetBulkDecrementRec.setAttribute("ShipNode", strDC);
		eleIPGetBulkDecrementRec.setAttribute("ProcessedFlag", "N");
		eleIPGetBulkDecrementRec.setAttribute("EnterpriseCode", entCode);
		Document docIPGetBulkDecrementRec = ydocIPGetBulkDecrementRec.getDocument();
		log.debug( "Input to fetch the service FenlatiaEntGetBulkDecrementRecords to look for existing records is "+XMLUtil.getXMLString(docIPGetBulkDecrementRec)+YFCDocument.getDocumentFor(docIPGetBulkDecrementRec));
		Document docOPGetBulkDecrementRec = CommonUtil.invokeService(env,  "FenlatiaEntGetBulkDecrementRecords",docIPGetBulkDecrementRec);
		log.debug("Output from FenlatiaEntGetBulkDecrementRecords is "+XMLUtil.getXMLString(docOPGetBulkDecrementRec)+YFCDocument.getDocumentFor(docOPGetBulkDecrementRec));
		return docOPGetBulkDecrementRec;
	}
	

}
