/*
 * Builds the input for a change-order call that adds lines to an existing repackage order, and
 * returns that input without applying it. addLinesToRepackageOrder reads the first OrderLine of
 * the input and loads the order into a RepackageOrderData. fetchAndValidateItem then looks up the
 * item and an optional target SKU from the line's ExtnTransferSku, totals kit component quantities
 * and rejects invalid combinations. prepareInputForChangeOrder picks a line builder by order type
 * and work order type; each builder appends two to four OrderLine elements to changeOrderInputDoc,
 * changing rpd.seqNo between helper calls and chaining dates from rpd.reqShipDate through the lead
 * times. The fields carry state between these steps, so fetchAndValidateItem must run before any
 * line builder.
 */
package com.fenlatia.sterling.enterprise.oms.repackage.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;

public class AddLinestoRepackageOrder extends FenlatiaBaseCustomAPI {
	private static YFCLogCategory log = YFCLogCategory
			.instance(AddLinestoRepackageOrder.class);
	/**
	 * The fields below hold per-call state. addLinesToRepackageOrder and fetchAndValidateItem
	 * write them, and the line builders read them.
	 */
	YFSEnvironment env;
	YFCElement inEle;
	YFCElement inEleExtn;
	YFCElement inEleLine;
	YFCElement orderDetailEle;
	YFCElement itemDetailsEle;
	// Target SKU details for pre-pack transfers
	YFCElement itemDetailsEle_Rpk;
	/**
	 * Empty unless the line's Extn carries ExtnTransferSku. A non-empty value switches both
	 * fetchAndValidateItem and prepareChangeOrderInputForRepackage to their target-SKU branches.
	 */
	String targetRpkSku="";
	/**
	 * Set only in the pre-pack to pre-pack branch of fetchAndValidateItem, to the target's summed
	 * KitQuantity. Otherwise it keeps its initial 0, so the sourceKit > 1 && targeKit > 1 tests
	 * fail and the ordinary builders run with the target item details.
	 */
	int targeKit=0;
	/**
	 * Sum of the source item's component KitQuantity values, each rounded first; it is 0 for an
	 * item with no components.
	 */
	int sourceKit=0;

	/**
	 * Order and input values shared with every RepackageOrderHelper call. Its seqNo is rewritten
	 * by each line builder before every helper call.
	 */
	RepackageOrderData rpd;

	/**
	 * Created with the instance as an empty Order/OrderLines shell. The line builders append under
	 * OrderLines, and addLinesToRepackageOrder returns it.
	 */
	YFCDocument changeOrderInputDoc = YFCDocument
			.getDocumentFor("<Order><OrderLines/></Order>");

	/**
	 * Entry point; the steps run in a fixed order because each one reads values the previous one
	 * left in rpd or in the fields. Returns the change-order input document; no changeOrder API is
	 * called here.
	 */
	public Document addLinesToRepackageOrder(YFSEnvironment env, Document inxml)
			throws Exception {
		log.beginTimer("addLinesToRepackageOrder");
		YFCDocument inDoc = YFCDocument.getDocumentFor(inxml);
		log.debug("Inside addLinesToRepackageOrder: " + inDoc);

		this.env = env;
		inEle = inDoc.getDocumentElement();
		inEleExtn = (YFCElement) inEle.getElementsByTagName("Extn").item(0);
		// Only the first OrderLine of the input is read; any further lines are ignored.
		inEleLine = (YFCElement) inEle.getElementsByTagName("OrderLine").item(0);

		rpd = new RepackageOrderData();
		rpd.populateUIValuesFromInputLineLevel(inEle);

		// rpd.ohk is read only after the input values have been loaded into rpd.
		orderDetailEle = RepackageOrderHelper.getOrderDetails(env, rpd.ohk);

		rpd.populateExistingValuesFromOrder(env, orderDetailEle);
		rpd.checkforSetOverridesForNewLine();

		fetchAndValidateItem();

		// Must follow fetchAndValidateItem, because the builders read itemDetailsEle,
		// itemDetailsEle_Rpk, sourceKit and targeKit, which are set there.
		prepareInputForChangeOrder();

		log.debug("Ending addLinesToRepackageOrder. Returning document: "
				+ changeOrderInputDoc);

		log.endTimer("addLinesToRepackageOrder");
		String orderNo = orderDetailEle.getAttribute("OrderNo");
		String entCode = orderDetailEle.getAttribute("EnterpriseCode");
		String createUserID = orderDetailEle.getAttribute("Createuserid");
		// A work-order visibility record with Action UPDATE_ADD_LINE is requested through the
		// FenlatiaCreateWOVisiblityRecord service for every order, except one whose trimmed
		// Createuserid equals this integration ID. This happens before the change-order input is
		// returned.
		if (!createUserID.trim().equals(
				"FenlatiaEntIBCANCreateRpkOrdIntegServer")) {
			String woVisibilitIPTemp = "<EXTNWorkOrderVisiblity Action='UPDATE_ADD_LINE' OrderNo='" + orderNo
					+ "' EnterpriseCode='" + entCode
					+ "' ProcessedFlag='N' ReasonCode='WO UPDATE'" + "/>";
			YFCDocument createWoVisiTemp = YFCDocument
					.parse(woVisibilitIPTemp);

			Document createWoVisiTempDoc = createWoVisiTemp.getDocument();
			CommonUtil.invokeService(env, "FenlatiaCreateWOVisiblityRecord",
					createWoVisiTempDoc);
		}
		return changeOrderInputDoc.getDocument();
	}

	/**
	 * Sets OrderHeaderKey so the change targets the loaded order. It then adds a single
	 * basic-transfer line carrying the line-level overrides, or hands off to the repackage
	 * dispatcher.
	 */
	private void prepareInputForChangeOrder() throws Exception {
		log.timer("prepareInputForChangeOrder - Begin");
		log.debug("prepareInputForChangeOrder: changeOrder Input before massaging is "
				+ SCXmlUtil.getString(changeOrderInputDoc.getDocument()));

		YFCElement changeOrderInElem = changeOrderInputDoc.getDocumentElement();
		changeOrderInElem.setAttribute("OrderHeaderKey", rpd.ohk);

		YFCElement olines = changeOrderInElem.getChildElement("OrderLines");

		// For BASIC_TRSFR only the source item details build the line; the target SKU and the kit
		// totals are not used.
		if (rpd.orderType.equals("BASIC_TRSFR")) {
			YFCElement firstLine = RepackageOrderHelper.addLineForBasicTransfer(
					olines, itemDetailsEle, rpd);
			RepackageOrderHelper.storeLineLevelOverrides(firstLine, rpd);
		} else {
			prepareChangeOrderInputForRepackage(changeOrderInElem);
		}
		log.debug("prepareInputForChangeOrder: changeOrder Input after  massaging is "
				+ SCXmlUtil.getString(changeOrderInputDoc.getDocument()));
		log.timer("prepareInputForChangeOrder - End"
				+ changeOrderInputDoc);
	}

	/**
	 * Loads the source item and, if one is given, the target SKU, and enforces which items may be
	 * added. Every target-SKU path returns or throws inside that branch, so the Ecomm and
	 * non-pre-pack checks at the end apply only when no target SKU is given.
	 */
	void fetchAndValidateItem() throws Exception {
		YFCElement tranQtyEle = inEleLine
				.getChildElement("OrderLineTranQuantity");
		rpd.orderedQty = tranQtyEle.getAttribute("OrderedQty");
		log.debug("Got OrderedQty: " + rpd.orderedQty);

		YFCElement itemEle = inEleLine.getChildElement("Item");

		// The Item element is re-parsed into its own document, so adding OrganizationCode and
		// UnitOfMeasure leaves the input line unchanged.
		YFCDocument getItemDoc = YFCDocument.getDocumentFor(itemEle.toString());
		YFCElement getItemEle = getItemDoc.getDocumentElement();

		String itemId = getItemEle.getAttribute("ItemID");
		String pc = getItemEle.getAttribute("ProductClass");
		String uom = tranQtyEle.getAttribute("TransactionalUOM");

		getItemEle.setAttribute("OrganizationCode", rpd.entCode);
		getItemEle.setAttribute("UnitOfMeasure", uom);

		log.debug("Invoking getItemDetails: " + getItemEle);

		Document tmpDoc = FenlatiaCommonUtil.invokeAPI(env,
				"getItemDetails.Repackage", "getItemDetails",
				getItemDoc.getDocument());

		itemDetailsEle = YFCDocument.getDocumentFor(tmpDoc).getDocumentElement();
		log.debug("Output of getItemDetails: " + itemDetailsEle);

		// See if it is PrePack and get its components
		itemDetailsEle.setAttribute("ProductClass", pc);
		
		
		// The input's ProductClass has just been stamped onto the returned details. KitCode PK
		// marks a pre-pack in the checks below.
		YFCElement primInfo = itemDetailsEle
				.getChildElement("PrimaryInformation");
		String kitCode = primInfo.getAttribute("KitCode");
		log.debug("KitCode: " + kitCode);
		
		// Allow Non-Prepack SKUs for certain order types:
		// BasicTransfer, or Transfer, Convert Transfer with Reworking
		boolean validSKUForOrder = (rpd.orderType.equals("BASIC_TRSFR") || (rpd.orderType
				.equals("TRSFR_CONV_TRSFR") && rpd.workOrderType
				.equals("REWORK")));

		// Each component's KitQuantity is parsed as a float and rounded before summing. Components
		// of 2.0 and 4.0 give 6, and 2.5 rounds up to 3. A non-numeric KitQuantity makes
		// parseFloat throw NumberFormatException.
		YFCNodeList<YFCElement> compList = YXPath.getYFCNodeList(
				"/Item/Components/Component", itemDetailsEle);
		int totalOfComponents = 0;
		for (YFCElement comp : compList) {
			totalOfComponents += Math.round(Float.parseFloat(comp
					.getAttribute("KitQuantity")));
		}
		
		
		// Kept in a field for the divisibility check below and for the pre-pack dispatch in
		// prepareChangeOrderInputForRepackage.
		sourceKit=totalOfComponents;
		
		//get the target sku from the line extension
		YFCElement extnEle = inEleLine.getChildElement("Extn");
				// ExtnTransferSku is read only when the line has an Extn element.
				if(!XmlUtils.isVoid(extnEle)){
				targetRpkSku=extnEle.getAttribute("ExtnTransferSku");
				}
			
				// Target-SKU branch. The same Item element is copied with ItemID replaced, so the
				// target lookup keeps the source line's other item attributes and the source UOM.
				if(!XmlUtils.isVoid(targetRpkSku)){
						//building target sku item element
						YFCDocument getItemDoc_Rpk = YFCDocument.getDocumentFor(itemEle.toString());
						YFCElement getItemEle_Rpk = getItemDoc_Rpk.getDocumentElement();
						getItemEle_Rpk.setAttribute("ItemID",targetRpkSku);
						getItemEle_Rpk.setAttribute("OrganizationCode", rpd.entCode);
						getItemEle_Rpk.setAttribute("UnitOfMeasure", uom);
			
						log.debug("Invoking getItemDetails: " + getItemEle_Rpk);
			
						Document tmpDoc_Rpk = FenlatiaCommonUtil.invokeAPI(env,
								"getItemDetails.Repackage", "getItemDetails",
								getItemDoc_Rpk.getDocument());
			
						itemDetailsEle_Rpk = YFCDocument.getDocumentFor(tmpDoc_Rpk).getDocumentElement();
						log.debug("Output of getItemDetails: " + itemDetailsEle_Rpk);
			
						// See if it is PrePack and get its components
						itemDetailsEle_Rpk.setAttribute("ProductClass", pc);
						
						
						// The target details also receive the source ProductClass before their
						// KitCode and components are read.
						YFCElement primInfo_Rpk = itemDetailsEle_Rpk
								.getChildElement("PrimaryInformation");
						String kitCode_Rpk = primInfo_Rpk.getAttribute("KitCode");
						
						YFCNodeList<YFCElement> compList_Rpk = YXPath.getYFCNodeList(
								"/Item/Components/Component", itemDetailsEle_Rpk);
						int totalOfComponents_Rpk = 0;
						
						for (YFCElement comp : compList_Rpk) {
							totalOfComponents_Rpk += Math.round(Float.parseFloat(comp.getAttribute("KitQuantity")));
						}
						
					
						// Pre-pack to pre-pack: the target's component total must be a whole
						// multiple of the source's. With sourceKit 6, a target total of 12 passes,
						// adds the target as a component with kitqty 12 and sets targeKit to 12. A
						// target total of 9 leaves remainder 3 and throws CRIERR005005.
						if(kitCode.equals("PK") && kitCode_Rpk.equals("PK") && totalOfComponents_Rpk%sourceKit==0){
							System.out.println("STRING_KIT_CODE_PK-- PK");
							int kitqty=totalOfComponents_Rpk;
							RepackageOrderHelper.addTargetRepackAsComponent(itemId, itemDetailsEle_Rpk, kitqty);
							targeKit=totalOfComponents_Rpk;
							return;
						}
						else if(kitCode.equals("PK") && kitCode_Rpk.equals("PK") && totalOfComponents_Rpk%sourceKit!=0){
							throw new YFSException("Invalid pre-pack to Pre-Pack transfer","CRIERR005005","Invalid pre-pack to Pre-Pack :Line Ratio not divisable by Kit Ratio for item# :" +targetRpkSku);
						}
						else if(kitCode.equals("PK") && !kitCode_Rpk.equals("PK") && totalOfComponents>0 && totalOfComponents_Rpk==0 ){
							int kitqty=1;
							RepackageOrderHelper.addTargetRepackAsComponent(itemId, itemDetailsEle_Rpk, kitqty);
							return;
						}
						else if(!kitCode.equals("PK") && !kitCode_Rpk.equals("PK") && totalOfComponents==0 && totalOfComponents_Rpk==0){
							int kitqty=1;
							RepackageOrderHelper.addTargetRepackAsComponent(itemId, itemDetailsEle_Rpk, kitqty);
							return;
						}
						
						// Any other pairing, such as a non-pre-pack source into a pre-pack target,
						// adds no component and raises no error.
						return;
				   }
		
		// Without a target SKU, an Ecomm SKU is accepted for every order type and added as a
		// component, and a pre-pack needs nothing further. Any other item is allowed only when
		// validSKUForOrder holds, that is, for BASIC_TRSFR or for TRSFR_CONV_TRSFR with REWORK.
		if (RepackageOrderHelper.isEcommSku(itemId)) {
			// Any order type allowed for Ecomm SKU
			log.debug("Ecomm SKU allowed for this type of Repackage Order: "
					+ itemId + ", OrderType: " + rpd.orderType);
			RepackageOrderHelper.addECommSkuAsComponent(itemId, itemDetailsEle);
			log.debug("Sku is Ecomm SKU, proceeding with it: " + itemId);
		} else if (!kitCode.equals("PK")) {

			// Allow Non-Prepack SKUs for certain order types:
			// BasicTransfer, or Transfer, Convert Transfer with Reworking

			if (!validSKUForOrder) {
				// Non-Prepack SKU not allowed for this type of Repackage Order
				log.error("Invalid Combination. No Pre-Pack Item added to Repackage Order: "
						+ itemId + ", OrderNo: " + rpd.ono);
				// This exception ends the whole call, so no change-order input is built and no
				// visibility record is requested.
				throw new YFSException("Invalid SKU", "EXTNCARRPK0002",
						"Only Pre-Packs can be added to this type of Repackage Order");
			}
			log.debug("Item Not Prepack. Allowing for Basic Transfer: "
					+ itemId + ", OrderNo: " + rpd.ono);
		}

	}

	/**
	 * Dispatches on rpd.orderType and rpd.workOrderType to a line builder. It passes the source
	 * item details when no target SKU was given and the target's details otherwise. Unmatched
	 * combinations add no lines, for example CONVERT with a work order type other than KITTING or
	 * DEKITTING. In TRSFR_CONV and CONV_TRSFR any type other than KITTING takes the dekitting
	 * builder, and in TRSFR_CONV_TRSFR anything other than REWORK or DEKITTING takes kitting.
	 */
	void prepareChangeOrderInputForRepackage(YFCElement coEle) throws Exception {
		log.debug("Preparing ChangeOrder Input: " + changeOrderInputDoc);
			YFCElement olines = coEle.getChildElement("OrderLines");
               
	// The scheduling date is stamped on the order element only when rpd.setNo is 1.
	if(rpd.setNo.equals("1")){
			RepackageOrderHelper.stampExtnSchedulingDate(env, coEle, rpd);
		}
	log.debug("Order Type is :: >>"+ rpd.orderType+" and work order type is ::>> "+rpd.workOrderType);

			// If no target SKU is given, lines are built from the item itself
			if(XmlUtils.isVoid(targetRpkSku)){
				

			if (rpd.orderType.equals("CONVERT")) {
				if (rpd.workOrderType.equals("KITTING")) {
					addLinesForKittingConversion(olines, itemDetailsEle);
				} else if (rpd.workOrderType.equals("DEKITTING")) {
					addLinesForDekittingConversion(olines, itemDetailsEle);
				}
			} else if (rpd.orderType.equals("TRSFR_CONV")) {
				if (rpd.workOrderType.equals("KITTING")) {
					addKittingLinesForTCOrder(olines, itemDetailsEle);
				} else
					addDekittingLinesForTCOrder(olines, itemDetailsEle);
			} else if (rpd.orderType.equals("CONV_TRSFR")) {
				if (rpd.workOrderType.equals("KITTING")) {
					addKittingLinesForCTOrder(olines, itemDetailsEle);
				} else
					addDekittingLinesForCTOrder(olines, itemDetailsEle);
			} else if (rpd.orderType.equals("TRSFR_CONV_TRSFR")) {
				if (rpd.workOrderType.equals("REWORK")) {
					addReworkLinesForTCTOrder(olines, itemDetailsEle);
				} else if (rpd.workOrderType.equals("DEKITTING")) {
					addDekittingLinesForTCTOrder(olines, itemDetailsEle);
				} else
					addKittingLinesForTCTOrder(olines, itemDetailsEle);
			}
			
		} else {
			// pre-pack to pre-pack when both source and target kit sizes exceed 1
				if (rpd.orderType.equals("CONVERT")) {
					// Both kit totals above 1 means the pre-pack to pre-pack branch set targeKit.
					// These pre-pack builders get the source details plus the target SKU, and they
					// ignore the work order type.
					if((sourceKit > 1) && (targeKit > 1)){
						addLinesForKittingPrePackConversion(olines, itemDetailsEle,targetRpkSku,targeKit);
					}
					else{
						// Otherwise the ordinary builders run against the target SKU's details.
						if (rpd.workOrderType.equals("KITTING")) {
							addLinesForKittingConversion(olines, itemDetailsEle_Rpk);
						} else if (rpd.workOrderType.equals("DEKITTING")) {
							addLinesForDekittingConversion(olines, itemDetailsEle_Rpk);
						} 
					}
				} else if (rpd.orderType.equals("TRSFR_CONV")) {
					if((sourceKit > 1) && (targeKit > 1)){
						addKittingLinesForTCOrderPrepack(olines, itemDetailsEle,targetRpkSku,targeKit);
					}else{
						if (rpd.workOrderType.equals("KITTING")) {
							addKittingLinesForTCOrder(olines, itemDetailsEle_Rpk);
						} else
							addDekittingLinesForTCOrder(olines, itemDetailsEle_Rpk);
					}
				} else if (rpd.orderType.equals("CONV_TRSFR")) {
					if((sourceKit > 1) && (targeKit > 1)){
						addKittingLinesForCTOrderPrePack(olines, itemDetailsEle,targetRpkSku,targeKit);
					}
					else{
						if (rpd.workOrderType.equals("KITTING")) {
							addKittingLinesForCTOrder(olines, itemDetailsEle_Rpk);
						} else
							addDekittingLinesForCTOrder(olines, itemDetailsEle_Rpk);
					}
				} else if (rpd.orderType.equals("TRSFR_CONV_TRSFR")) {
					if((sourceKit > 1) && (targeKit > 1)){
						addKittingLinesForTCTOrderPrePack(olines, itemDetailsEle,targetRpkSku,targeKit);
					}
					else{
						if (rpd.workOrderType.equals("REWORK")) {
							addReworkLinesForTCTOrder(olines, itemDetailsEle_Rpk);
						} else if (rpd.workOrderType.equals("DEKITTING")) {
							addDekittingLinesForTCTOrder(olines, itemDetailsEle_Rpk);
						} else
							addKittingLinesForTCTOrder(olines, itemDetailsEle_Rpk);
					}
				}
			}
		
		log.debug("Final ChangeOrder Input: " + changeOrderInputDoc);
	}

	private void addKittingLinesForTCTOrder(YFCElement olines,
			YFCElement itemDetailsEle) throws Exception {

		YFCElement bundleParentLine = RepackageOrderHelper
				.addTransferForKitting(olines, itemDetailsEle, rpd);
		bundleParentLine.setAttribute("ReceivingNode", rpd.conversionNode);
		String firstDelDate = RepackageOrderHelper.getIncrementalDate(
				rpd.reqShipDate, rpd.leadTime);
		bundleParentLine.setAttribute("ReqDeliveryDate", firstDelDate);

		// Line-level overrides are stored on the first line only.
		RepackageOrderHelper.storeLineLevelOverrides(bundleParentLine, rpd);

		// seqNo is changed on the shared rpd before each helper call, so each line is built with
		// its own value. rpd keeps the last value afterwards.
		rpd.seqNo = "2";
		bundleParentLine = RepackageOrderHelper.addTransferForKitting(olines,
				itemDetailsEle, rpd);
		bundleParentLine.setAttribute("ShipNode", rpd.conversionNode);
		// Empty strings clear the receiving node and the delivery date the helper filled in,
		// leaving only the ship side on this line.
		bundleParentLine.setAttribute("ReceivingNode", "");
		bundleParentLine.setAttribute("ReqShipDate", firstDelDate);
		bundleParentLine.setAttribute("ReqDeliveryDate", "");

		rpd.seqNo = "3";
		YFCElement supplyLine = RepackageOrderHelper.addLineForBasicTransfer(
				olines, itemDetailsEle, rpd);
		supplyLine.setAttribute("ShipNode", "");
		supplyLine.setAttribute("ReceivingNode", rpd.conversionNode);
		supplyLine.setAttribute("ReqDeliveryDate", "");
		String ppkSupplyDate = RepackageOrderHelper.getIncrementalDate(
				firstDelDate, rpd.conversionLeadTime);
		supplyLine.setAttribute("ReqShipDate", ppkSupplyDate);

		rpd.seqNo = "4";
		YFCElement ppkSupplyLine = RepackageOrderHelper
				.addLineForBasicTransfer(olines, itemDetailsEle, rpd);
		ppkSupplyLine.setAttribute("ShipNode", rpd.conversionNode);
		ppkSupplyLine.setAttribute("ReceivingNode", rpd.receivingNode);
		ppkSupplyLine.setAttribute("ReqShipDate", ppkSupplyDate);
		String finalDelDate = RepackageOrderHelper.getIncrementalDate(
				ppkSupplyDate, rpd.finalLeadTime);
		ppkSupplyLine.setAttribute("ReqDeliveryDate", finalDelDate);

	}

	private void addDekittingLinesForTCTOrder(YFCElement olines,
			YFCElement itemDetailsEle) throws Exception {

		YFCElement prepackSKULine = RepackageOrderHelper
				.addTransferForDeKitting(olines, itemDetailsEle, rpd);
		prepackSKULine.setAttribute("ReceivingNode", rpd.conversionNode);
		String firstDelDate = RepackageOrderHelper.getIncrementalDate(
				rpd.reqShipDate, rpd.leadTime);
		prepackSKULine.setAttribute("ReqDeliveryDate", firstDelDate);

		RepackageOrderHelper.storeLineLevelOverrides(prepackSKULine, rpd);

		rpd.seqNo = "2";
		prepackSKULine = RepackageOrderHelper.addTransferForDeKitting(olines,
				itemDetailsEle, rpd);
		prepackSKULine.setAttribute("ShipNode", rpd.conversionNode);
		prepackSKULine.setAttribute("ReceivingNode", "");
		prepackSKULine.setAttribute("ReqShipDate", firstDelDate);
		prepackSKULine.setAttribute("ReqDeliveryDate", "");

		rpd.seqNo = "3";
		YFCElement supplyLine = RepackageOrderHelper.addLinesForDekitting(
				olines, itemDetailsEle, rpd);
		supplyLine.setAttribute("ShipNode", "");
		supplyLine.setAttribute("ReceivingNode", rpd.conversionNode);
		supplyLine.setAttribute("ReqDeliveryDate", "");
		String ppkSupplyDate = RepackageOrderHelper.getIncrementalDate(
				firstDelDate, rpd.conversionLeadTime);
		supplyLine.setAttribute("ReqShipDate", ppkSupplyDate);

		rpd.seqNo = "4";
		YFCElement bundleParentSupplyLine = RepackageOrderHelper
				.addLinesForDekitting(olines, itemDetailsEle, rpd);
		bundleParentSupplyLine.setAttribute("ShipNode", rpd.conversionNode);
		bundleParentSupplyLine.setAttribute("ReceivingNode", rpd.receivingNode);
		bundleParentSupplyLine.setAttribute("ReqShipDate", ppkSupplyDate);
		String finalDelDate = RepackageOrderHelper.getIncrementalDate(
				ppkSupplyDate, rpd.finalLeadTime);
		bundleParentSupplyLine.setAttribute("ReqDeliveryDate", finalDelDate);

	}

	/**
	 * Rework keeps the same item on two basic-transfer lines: in to the conversion node, then out
	 * to rpd.receivingNode. The outbound delivery date applies conversionLeadTime and then
	 * finalLeadTime to firstDelDate, so both lead times fall between the two lines.
	 */
	private void addReworkLinesForTCTOrder(YFCElement olines,
			YFCElement itemDetailsEle) throws Exception {
		YFCElement ppkLine = RepackageOrderHelper.addLineForBasicTransfer(
				olines, itemDetailsEle, rpd);
		ppkLine.setAttribute("ReceivingNode", rpd.conversionNode);
		String firstDelDate = RepackageOrderHelper.getIncrementalDate(
				rpd.reqShipDate, rpd.leadTime);
		ppkLine.setAttribute("ReqDeliveryDate", firstDelDate);

		RepackageOrderHelper.storeLineLevelOverrides(ppkLine, rpd);

		rpd.seqNo = "2";
		YFCElement supplyLine = RepackageOrderHelper.addLineForBasicTransfer(
				olines, itemDetailsEle, rpd);
		supplyLine.setAttribute("ShipNode", rpd.conversionNode);
		supplyLine.setAttribute("ReceivingNode", rpd.receivingNode);
		supplyLine.setAttribute("ReqShipDate", firstDelDate);

		String finalDelDate = RepackageOrderHelper.getIncrementalDate(
				firstDelDate, rpd.conversionLeadTime);
		finalDelDate = RepackageOrderHelper.getIncrementalDate(finalDelDate,
				rpd.finalLeadTime);

		supplyLine.setAttribute("ReqDeliveryDate", finalDelDate);

	}

	private void addDekittingLinesForCTOrder(YFCElement olines,
			YFCElement itemDetailsEle) throws Exception {
		YFCElement prepackSKULine = RepackageOrderHelper
				.addTransferForDeKitting(olines, itemDetailsEle, rpd);

		prepackSKULine.setAttribute("ReceivingNode", "");
		prepackSKULine.setAttribute("ReqShipDate", rpd.reqShipDate);
		prepackSKULine.setAttribute("ReqDeliveryDate", "");

		RepackageOrderHelper.storeLineLevelOverrides(prepackSKULine, rpd);

		rpd.seqNo = "2";
		YFCElement supplyLine = RepackageOrderHelper.addLinesForDekitting(
				olines, itemDetailsEle, rpd);
		supplyLine.setAttribute("ShipNode", "");
		supplyLine.setAttribute("ReceivingNode", rpd.shipNode);
		supplyLine.setAttribute("ReqDeliveryDate", "");

		supplyLine.setAttribute("ReqShipDate", RepackageOrderHelper
				.getIncrementalDate(rpd.reqShipDate, rpd.conversionLeadTime));

		rpd.seqNo = "3";
		YFCElement transferLine = RepackageOrderHelper.addLinesForDekitting(
				olines, itemDetailsEle, rpd);
		transferLine.setAttribute("ReqShipDate", RepackageOrderHelper
				.getIncrementalDate(rpd.reqShipDate, rpd.conversionLeadTime));
		String delDate1 = RepackageOrderHelper.getIncrementalDate(
				rpd.reqShipDate, rpd.leadTime);
		String finalDelDate = RepackageOrderHelper.getIncrementalDate(delDate1,
				rpd.conversionLeadTime);

		transferLine.setAttribute("ReqDeliveryDate", finalDelDate);
	}

	private void addKittingLinesForCTOrder(YFCElement olines,
			YFCElement itemDetailsEle) throws Exception {
		YFCElement bundleParentLine = RepackageOrderHelper.addTransferForKitting(
				olines, itemDetailsEle, rpd);
		bundleParentLine.setAttribute("ReceivingNode", "");
		bundleParentLine.setAttribute("ReqShipDate", rpd.reqShipDate);
		bundleParentLine.setAttribute("ReqDeliveryDate", "");

		RepackageOrderHelper.storeLineLevelOverrides(bundleParentLine, rpd);

		rpd.seqNo = "2";
		YFCElement supplyLine = RepackageOrderHelper.addLineForBasicTransfer(
				olines, itemDetailsEle, rpd);
		supplyLine.setAttribute("ShipNode", "");
		supplyLine.setAttribute("ReceivingNode", rpd.shipNode);
		supplyLine.setAttribute("ReqDeliveryDate", "");
		supplyLine.setAttribute("ReqShipDate", RepackageOrderHelper
				.getIncrementalDate(rpd.reqShipDate, rpd.conversionLeadTime));

		rpd.seqNo = "3";
		YFCElement finalLine = RepackageOrderHelper.addLineForBasicTransfer(
				olines, itemDetailsEle, rpd);
		finalLine.setAttribute("ReqShipDate", RepackageOrderHelper
				.getIncrementalDate(rpd.reqShipDate, rpd.conversionLeadTime));
		String delDate1 = RepackageOrderHelper.getIncrementalDate(
				rpd.reqShipDate, rpd.leadTime);
		String finalDelDate = RepackageOrderHelper.getIncrementalDate(delDate1,
				rpd.conversionLeadTime);

		finalLine.setAttribute("ReqDeliveryDate", finalDelDate);

	}

	private void addDekittingLinesForTCOrder(YFCElement olines,
			YFCElement itemDetailsEle) throws Exception {
		YFCElement transferLine = RepackageOrderHelper.addTransferForDeKitting(
				olines, itemDetailsEle, rpd);
		RepackageOrderHelper.storeLineLevelOverrides(transferLine, rpd);

		rpd.seqNo = "2";
		YFCElement prepackSKULine = RepackageOrderHelper
				.addTransferForDeKitting(olines, itemDetailsEle, rpd);
		prepackSKULine.setAttribute("ShipNode", rpd.receivingNode);
		prepackSKULine.setAttribute("ReceivingNode", "");
		// The helper's ReqDeliveryDate is copied into ReqShipDate before it is cleared, so these
		// two setAttribute calls must stay in this order. ShipNode becomes rpd.receivingNode.
		prepackSKULine.setAttribute("ReqShipDate",
				prepackSKULine.getAttribute("ReqDeliveryDate"));
		prepackSKULine.setAttribute("ReqDeliveryDate", "");

		rpd.seqNo = "3";
		YFCElement finalLine = RepackageOrderHelper.addLinesForDekitting(olines,
				itemDetailsEle, rpd);
		finalLine.setAttribute("ShipNode", "");
		finalLine.setAttribute("ReqDeliveryDate", "");
		String delDate1 = RepackageOrderHelper.getIncrementalDate(
				rpd.reqShipDate, rpd.leadTime);
		String finalDelDate = RepackageOrderHelper.getIncrementalDate(delDate1,
				rpd.conversionLeadTime);

		// The final line's ship date applies leadTime and then conversionLeadTime to reqShipDate.
		// Its ReceivingNode is left as the helper set it.
		finalLine.setAttribute("ReqShipDate", finalDelDate);
	}

	private void addKittingLinesForTCOrder(YFCElement olines,
			YFCElement itemDetailsEle) throws Exception {
		YFCElement firstLine = RepackageOrderHelper.addTransferForKitting(olines,
				itemDetailsEle, rpd);
		RepackageOrderHelper.storeLineLevelOverrides(firstLine, rpd);

		rpd.seqNo = "2";
		YFCElement bundleParentLine = RepackageOrderHelper.addTransferForKitting(
				olines, itemDetailsEle, rpd);
		bundleParentLine.setAttribute("ShipNode", rpd.receivingNode);
		bundleParentLine.setAttribute("ReceivingNode", "");
		bundleParentLine.setAttribute("ReqShipDate",
				bundleParentLine.getAttribute("ReqDeliveryDate"));
		bundleParentLine.setAttribute("ReqDeliveryDate", "");

		rpd.seqNo = "3";
		YFCElement finalLine = RepackageOrderHelper.addLineForBasicTransfer(olines,
				itemDetailsEle, rpd);
		finalLine.setAttribute("ShipNode", "");
		finalLine.setAttribute("ReqDeliveryDate", "");
		String delDate1 = RepackageOrderHelper.getIncrementalDate(
				rpd.reqShipDate, rpd.leadTime);
		String finalDelDate = RepackageOrderHelper.getIncrementalDate(delDate1,
				rpd.conversionLeadTime);

		finalLine.setAttribute("ReqShipDate", finalDelDate);
	}

	/**
	 * Conversion only, de-kitting, on two lines. The pre-pack ships from the helper's node on
	 * reqShipDate. The de-kitted line is received at rpd.shipNode with a date derived from
	 * reqShipDate and conversionLeadTime.
	 */
	private void addLinesForDekittingConversion(YFCElement olines,
			YFCElement itemDetailsEle) throws Exception {
		log.beginTimer("addLinesForDekittingConversion");
		YFCElement prepackSKULine = RepackageOrderHelper
				.addTransferForDeKitting(olines, itemDetailsEle, rpd);
		prepackSKULine.setAttribute("ReceivingNode", "");
		prepackSKULine.setAttribute("ReqShipDate", rpd.reqShipDate);
		prepackSKULine.setAttribute("ReqDeliveryDate", "");

		RepackageOrderHelper.storeLineLevelOverrides(prepackSKULine, rpd);

		rpd.seqNo = "2";
		YFCElement bundleParentLine = RepackageOrderHelper.addLinesForDekitting(
				olines, itemDetailsEle, rpd);
		bundleParentLine.setAttribute("ShipNode", "");
		bundleParentLine.setAttribute("ReceivingNode", rpd.shipNode);
		bundleParentLine.setAttribute("ReqDeliveryDate", "");
		bundleParentLine.setAttribute("ReqShipDate", RepackageOrderHelper
				.getIncrementalDate(rpd.reqShipDate, rpd.conversionLeadTime));
		
		
		
		
		log.endTimer("addLinesForDekittingConversion");
	}

	/**
	 * Kitting counterpart of addLinesForDekittingConversion, with the same two lines and dates.
	 * The received line is a basic transfer of the same item details.
	 */
	private void addLinesForKittingConversion(YFCElement olines,
			YFCElement itemDetailsEle) throws Exception {
		YFCElement bundleParentLine = RepackageOrderHelper.addTransferForKitting(
				olines, itemDetailsEle, rpd);
		bundleParentLine.setAttribute("ReceivingNode", "");
		bundleParentLine.setAttribute("ReqShipDate", rpd.reqShipDate);
		bundleParentLine.setAttribute("ReqDeliveryDate", "");

		RepackageOrderHelper.storeLineLevelOverrides(bundleParentLine, rpd);

		rpd.seqNo = "2";
		YFCElement supplyLine = RepackageOrderHelper.addLineForBasicTransfer(
				olines, itemDetailsEle, rpd);
		supplyLine.setAttribute("ShipNode", "");
		supplyLine.setAttribute("ReceivingNode", rpd.shipNode);
		supplyLine.setAttribute("ReqDeliveryDate", "");
		supplyLine.setAttribute("ReqShipDate", RepackageOrderHelper
				.getIncrementalDate(rpd.reqShipDate, rpd.conversionLeadTime));
	}

	
	// pre-pack to pre-pack kitting conversion
	
	private void addLinesForKittingPrePackConversion(YFCElement olines,
			YFCElement itemDetailsEle,String targetSKU,int tagetQty)
			throws Exception {
		// Only this first line differs from addLinesForKittingConversion. The pre-pack helper gets
		// the target SKU and takes both kit sizes from the sourceKit and targeKit fields.
		YFCElement bundleParentLine = RepackageOrderHelper
				.addTransferForKittingPrepack(olines, itemDetailsEle,
						rpd,targetSKU,sourceKit,targeKit);
		bundleParentLine.setAttribute("ReceivingNode", "");
		bundleParentLine.setAttribute("ReqShipDate", rpd.reqShipDate);
		bundleParentLine.setAttribute("ReqDeliveryDate", "");

		RepackageOrderHelper.storeLineLevelOverrides(bundleParentLine, rpd);

		rpd.seqNo = "2";
		YFCElement supplyLine = RepackageOrderHelper.addLineForBasicTransfer(
				olines, itemDetailsEle, rpd);
		supplyLine.setAttribute("ShipNode", "");
		supplyLine.setAttribute("ReceivingNode", rpd.shipNode);
		supplyLine.setAttribute("ReqDeliveryDate", "");
		supplyLine.setAttribute("ReqShipDate", RepackageOrderHelper
				.getIncrementalDate(rpd.reqShipDate, rpd.conversionLeadTime));
	}	
	
	// pre-pack to pre-pack ct order kitting conversion
	
	private void addKittingLinesForCTOrderPrePack(YFCElement olines,
			YFCElement itemDetailsEle,String targetSKU,int tagetQty)
			throws Exception {
		// Same as addKittingLinesForCTOrder, except that the first line is built by the pre-pack
		// helper with the target SKU and both kit sizes.
		YFCElement bundleParentLine = RepackageOrderHelper
				.addTransferForKittingPrepack(olines, itemDetailsEle,
						rpd,targetSKU,sourceKit,targeKit);
		bundleParentLine.setAttribute("ReceivingNode", "");
		bundleParentLine.setAttribute("ReqShipDate", rpd.reqShipDate);
		bundleParentLine.setAttribute("ReqDeliveryDate", "");

		RepackageOrderHelper.storeLineLevelOverrides(bundleParentLine, rpd);

		rpd.seqNo = "2";
		YFCElement supplyLine = RepackageOrderHelper.addLineForBasicTransfer(
				olines, itemDetailsEle, rpd);
		supplyLine.setAttribute("ShipNode", "");
		supplyLine.setAttribute("ReceivingNode", rpd.shipNode);
		supplyLine.setAttribute("ReqDeliveryDate", "");
		supplyLine.setAttribute("ReqShipDate", RepackageOrderHelper
				.getIncrementalDate(rpd.reqShipDate, rpd.conversionLeadTime));

		rpd.seqNo = "3";
		YFCElement finalLine = RepackageOrderHelper.addLineForBasicTransfer(
				olines, itemDetailsEle, rpd);
		finalLine.setAttribute("ReqShipDate", RepackageOrderHelper
				.getIncrementalDate(rpd.reqShipDate, rpd.conversionLeadTime));
		String delDate1 = RepackageOrderHelper.getIncrementalDate(
				rpd.reqShipDate, rpd.leadTime);
		String finalDelDate = RepackageOrderHelper.getIncrementalDate(delDate1,
				rpd.conversionLeadTime);

		finalLine.setAttribute("ReqDeliveryDate", finalDelDate);
	}	
	
	// pre-pack to pre-pack tct order kitting conversion
	
	private void addKittingLinesForTCTOrderPrePack(YFCElement olines,
			YFCElement itemDetailsEle,String targetSKU,int tagetQty)
			throws Exception {
		YFCElement bundleParentLine = RepackageOrderHelper
				.addTransferForKittingPrepack(olines, itemDetailsEle,
						rpd,targetSKU,sourceKit,targeKit);
		bundleParentLine.setAttribute("ReceivingNode", rpd.conversionNode);
		String firstDelDate = RepackageOrderHelper.getIncrementalDate(
				rpd.reqShipDate, rpd.leadTime);
		bundleParentLine.setAttribute("ReqDeliveryDate", firstDelDate);

		RepackageOrderHelper.storeLineLevelOverrides(bundleParentLine, rpd);

		rpd.seqNo = "2";
		bundleParentLine = RepackageOrderHelper.addTransferForKitting(olines,
				itemDetailsEle, rpd);
		bundleParentLine.setAttribute("ShipNode", rpd.conversionNode);
		bundleParentLine.setAttribute("ReceivingNode", "");
		bundleParentLine.setAttribute("ReqShipDate", firstDelDate);
		bundleParentLine.setAttribute("ReqDeliveryDate", "");

		rpd.seqNo = "3";
		YFCElement supplyLine = RepackageOrderHelper.addLineForBasicTransfer(
				olines, itemDetailsEle, rpd);
		supplyLine.setAttribute("ShipNode", "");
		supplyLine.setAttribute("ReceivingNode", rpd.conversionNode);
		supplyLine.setAttribute("ReqDeliveryDate", "");
		String ppkSupplyDate = RepackageOrderHelper.getIncrementalDate(
				firstDelDate, rpd.conversionLeadTime);
		supplyLine.setAttribute("ReqShipDate", ppkSupplyDate);

		rpd.seqNo = "4";
		YFCElement ppkSupplyLine = RepackageOrderHelper
				.addLineForBasicTransfer(olines, itemDetailsEle, rpd);
		ppkSupplyLine.setAttribute("ShipNode", rpd.conversionNode);
		ppkSupplyLine.setAttribute("ReceivingNode", rpd.receivingNode);
		ppkSupplyLine.setAttribute("ReqShipDate", ppkSupplyDate);
		String finalDelDate = RepackageOrderHelper.getIncrementalDate(
				ppkSupplyDate, rpd.finalLeadTime);
		ppkSupplyLine.setAttribute("ReqDeliveryDate", finalDelDate);

	}

	
	// pre-pack to pre-pack tc order kitting conversion
	private void addKittingLinesForTCOrderPrepack(YFCElement olines,
			YFCElement itemDetailsEle,String targetSKU,int tagetQty) throws Exception {
			YFCElement firstLine = RepackageOrderHelper.addTransferForKittingPrepack(olines,
					itemDetailsEle, rpd,targetSKU,sourceKit,targeKit);
			RepackageOrderHelper.storeLineLevelOverrides(firstLine, rpd);

			rpd.seqNo = "2";
			YFCElement bundleParentLine = RepackageOrderHelper.addTransferForKitting(
					olines, itemDetailsEle, rpd);
			bundleParentLine.setAttribute("ShipNode", rpd.receivingNode);
			bundleParentLine.setAttribute("ReceivingNode", "");
			// ReqShipDate takes the helper's delivery date before that date is cleared on the next
			// line.
			bundleParentLine.setAttribute("ReqShipDate",
					bundleParentLine.getAttribute("ReqDeliveryDate"));
			bundleParentLine.setAttribute("ReqDeliveryDate", "");

			rpd.seqNo = "3";
			YFCElement finalLine = RepackageOrderHelper.addLineForBasicTransfer(olines,
					itemDetailsEle, rpd);
			finalLine.setAttribute("ShipNode", "");
			finalLine.setAttribute("ReqDeliveryDate", "");
			String delDate1 = RepackageOrderHelper.getIncrementalDate(
					rpd.reqShipDate, rpd.leadTime);
			String finalDelDate = RepackageOrderHelper.getIncrementalDate(delDate1,
					rpd.conversionLeadTime);

			finalLine.setAttribute("ReqShipDate", finalDelDate);
		}
	
}
