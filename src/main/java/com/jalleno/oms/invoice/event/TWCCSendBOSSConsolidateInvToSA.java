/*
 * Builds one consolidated revenue posting for an order's shipment invoices and posts it. The entry
 * method first copies line-level Extn values onto the order and fetches payment details. It then
 * lists the order's SHIPMENT invoices, keeping those that isReshipInvoices returns false for and
 * collecting their keys in invKeyList, and builds an InvoiceHeader from the input invoice with a
 * newly generated invoice number. Each kept invoice is then fetched: the first supplies the totals
 * and child sections by copy, and later ones are added into the totals and merged element by
 * element. Shipment and container data are attached, and a CollectionDetail is added when
 * collections fall short of the total. Two services are then invoked with the result, and the
 * built InvoiceDetail XML is stored on the input invoice.
 */
package com.jalleno.oms.invoice.event;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNode;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TWCCSendBOSSConsolidateInvToSA extends TWCCBaseCustomAPI {

	/*
	 * Consolidates the BOSS shipment invoices of an order into one revenue
	 * posting document and posts it.
	 */
	private Properties twccprop;

	private static YFCLogCategory logger = YFCLogCategory
			.instance(TWCCSendBOSSConsolidateInvToSA.class);

	/**
	 * Used only by mergeGivenElement to cut amounts to at most two decimals before and after
	 * adding, e.g. 3.14159 formats as "3.14" and 2.5 as "2.5".
	 */
	private DecimalFormat deciFormat = new DecimalFormat("##.##");

	/**
	 * Keys of the kept shipment invoices, in list order; pullOrdInvList appends to it and
	 * sendConsolidateInvMsg iterates it, so the list call must come before the merge loop.
	 */
	private List<String> invKeyList = new ArrayList<>();

	/**
	 * A null argument is ignored, so any earlier properties stay in place.
	 */
	@Override
	public void setProperties(Properties properties) {
		if (properties != null) {
			twccprop = properties;
		}
	}

	/**
	 * The order of steps matters: the header must exist before addMoreInvHeader looks it up,
	 * invKeyList must be filled before the loop, and the missing-tender check must run after all
	 * totals are summed.
	 */
	public void sendConsolidateInvMsg(YFSEnvironment env, Document invDoc)
			throws Exception {

		// Changes the input document in place and returns the same instance, so invUpdateDoc and
		// invDoc refer to one document.
		Document invUpdateDoc = lineToHeader(invDoc);
		YFCDocument yfcInvDoc = YFCDocument.getDocumentFor(invUpdateDoc);

		Document PaymentDetails = getPaymentDetails(env, invUpdateDoc.getDocumentElement());
		
		YFCDocument yfcConsInvOutDoc = YFCDocument
				.createDocument("RevenuePosting");

		YFCElement yfcInvsOut = yfcConsInvOutDoc.getDocumentElement()
				.createChild("Invoices");
		YFCElement yfcInvOut = yfcInvsOut.createChild("Invoice");
		yfcInvOut.setAttribute("InvoiceType", "SHIPMENT");
		YFCElement invHdr = YXPath.getYFCElement(
				"/InvoiceDetail/InvoiceHeader", yfcInvDoc.getDocumentElement());
		String ordHK = invHdr.getAttribute("OrderHeaderKey");
		// The key of the invoice that triggered this call; only this invoice receives the stored
		// posting XML at the end, not the other invoices merged into it.
		String currentInvKey = invHdr.getAttribute("OrderInvoiceKey");
		// Fills invKeyList as a side effect; the returned list keeps only non-reship invoices and
		// later supplies the containers.
		YFCDocument ordInvList = pullOrdInvList(env, ordHK);

		YFCElement yfcInvDetOut = yfcInvOut.createChild("InvoiceDetail");

		// Build the InvoiceHeader element
		buildInvHeader(env, yfcInvDetOut, yfcInvDoc);
		
		// Sequence 1 tells addMoreInvHeader to copy totals and sections, and any higher value
		// makes it add and merge, so the first listed invoice seeds the header.
		int invKeySeq = 1;

		if ((invKeyList != null) && (invKeyList.size() > 0)) {
			for (String strInvKey : invKeyList) {

				// add each invoice's totals and lines to the InvoiceHeader element
				addMoreInvHeader(env, yfcInvDetOut, strInvKey, invKeySeq);
				invKeySeq++;
			}
		}
		// Shipment attributes come from the input invoice, while containers are gathered from
		// every invoice left in ordInvList.
		addShipmentsToRevenuePosting(env, yfcInvDetOut, ordInvList, yfcInvDoc);
		
		// Runs on the finished document, so TotalAmount here is the sum over all merged invoices.
		checkCollectionDetails(yfcConsInvOutDoc.getDocument(),PaymentDetails);

		// Both services receive the same document object built above.
		CommonUtil.invokeService(env,
				"TWCCPostFenlatiaInvoiceMessageSyncService",
				yfcConsInvOutDoc.getDocument());
		
		CommonUtil.invokeService(env, "TWCCInlineUDAInvAdjustmentAPI", yfcConsInvOutDoc.getDocument());

		Document outDoc = yfcConsInvOutDoc.getDocument();
		// Only the first InvoiceDetail in the posting is serialized; the Invoices wrapper and the
		// RevenuePosting root are left out of the stored XML.
		Node outInvoiceDetailN = outDoc.getElementsByTagName(
				"InvoiceDetail").item(0);
		Element outInvoiceDetail = (Element) outInvoiceDetailN;
		String strFenlatiaInvoiceDet = XMLUtil
				.getElementXMLString(outInvoiceDetail);	
		updateInvoicePublishFlag(env, currentInvKey, strFenlatiaInvoiceDet);
	}
	
	/**
	 * Reads Extn from the first LineDetail's OrderLine and copies two values onto the Order's
	 * Extn, so later steps that only read the order see them.
	 */
	private Document lineToHeader(Document invDoc) {
		Element invoiceDetailEle = invDoc.getDocumentElement();
		Element invoiceHeaderEle = XMLUtil.getChildElement(invoiceDetailEle,
				"InvoiceHeader");
		Element lineDetailsEle = XMLUtil.getChildElement(invoiceHeaderEle,
				"LineDetails");
		Element lineDetailEle = XMLUtil.getChildElement(lineDetailsEle,
				"LineDetail");
		Element orderLineEle = XMLUtil.getChildElement(lineDetailEle,
				"OrderLine");
		Element extnEle = XMLUtil.getChildElement(orderLineEle, "Extn");
		String extnESOrderID = "";
		String extnESStoreId = "";
		if (extnEle.hasAttribute("ExtnESOrderID")) {
			extnESOrderID = extnEle.getAttribute("ExtnESOrderID");
		}
		if(extnEle.hasAttribute("ExtnESStoreId"))
		{
			 extnESStoreId = extnEle.getAttribute("ExtnESStoreId");
		}
		logger.verbose("TWCCSendBOSSConsolidateInvToSA : lineToHeader :  "+extnESStoreId+" :: "+extnESOrderID);
		Element orderEle = XMLUtil.getChildElement(invoiceHeaderEle, "Order");
		Element orderExtnEle = XMLUtil.getChildElement(orderEle, "Extn");
		// The order ID is copied only if it is longer than two characters after trimming, so an
		// empty or missing value never overwrites the order's own attribute.
		if (extnESOrderID.trim().length() > 2) {
			orderExtnEle.setAttribute("ExtnESOrderID", extnESOrderID);
		}
		// The store ID uses a stricter threshold: it is copied only if its trimmed length exceeds
		// ten characters.
		if(extnESStoreId.trim().length() > 10)
		{
			orderExtnEle.setAttribute("ExtnESStoreId", extnESStoreId);
		}
		return invDoc;
	}

	/**
	 * Creates the single InvoiceHeader under invDet that addMoreInvHeader later fills; it imports
	 * a deep clone of the input Order, copies the identifying header attributes, and replaces
	 * InvoiceNo with a generated number. Any failure is rethrown as a RuntimeException.
	 */
	public void buildInvHeader(YFSEnvironment env, YFCElement invDet,
			YFCDocument inDoc) {

		try {
			YFCElement inDocRoot = inDoc.getDocumentElement();
			String strShipAdvNo = "";
			String strOrdNo = "";

			YFCElement yfcInvHdr = invDet.createChild("InvoiceHeader");
			YFCElement invHdr = YXPath.getYFCElement(
					"/InvoiceDetail/InvoiceHeader", inDocRoot);

			YFCElement inDocOrdEl = YXPath.getYFCElement(
					"/InvoiceDetail/InvoiceHeader/Order", inDocRoot);
			// The clone is imported rather than the original element, so the input document keeps
			// its Order element.
			YFCNode cloneOrdEl = inDocOrdEl.cloneNode(true);

			yfcInvHdr.importNode(cloneOrdEl);

			strOrdNo = invHdr.getAttribute("OrderNo");

			// Can be null when the order number is short or no ShipmentLine carries a ReleaseNo.
			strShipAdvNo = getShipAdviceNo(env, inDoc, strOrdNo);
			yfcInvHdr.setAttribute("ShipAdviceNo", strShipAdvNo);

			yfcInvHdr.setAttribute("Currency", invHdr.getAttribute("Currency"));
			yfcInvHdr.setAttribute("DocumentType",
					invHdr.getAttribute("DocumentType"));
			yfcInvHdr.setAttribute("EnterpriseCode",
					invHdr.getAttribute("EnterpriseCode"));
			yfcInvHdr.setAttribute("OrderInvoiceKey",
					invHdr.getAttribute("OrderInvoiceKey"));
			yfcInvHdr.setAttribute("OrderHeaderKey",
					invHdr.getAttribute("OrderHeaderKey"));
			yfcInvHdr.setAttribute("OrderNo", strOrdNo);
			yfcInvHdr.setAttribute("ShipmentNo",
					invHdr.getAttribute("ShipmentNo"));
			yfcInvHdr.setAttribute("InvoiceType",
					invHdr.getAttribute("InvoiceType"));
			yfcInvHdr.setAttribute("DateInvoiced",
					invHdr.getAttribute("DateInvoiced"));
			String enterpriseCode = invHdr.getAttribute("EnterpriseCode");
			String currentInvNo = invHdr.getAttribute("InvoiceNo");

			// The transaction ID is combined with a sequence value to form the fourth
			// dash-separated part of the new invoice number.
			int iTranID = getTransactionID(env, enterpriseCode);
			String generatedInvNO = generateInvNumber(env, currentInvNo,
					iTranID);
			yfcInvHdr.setAttribute("InvoiceNo", generatedInvNO);

		} catch (Exception e) {
			logger.verbose("Exception While Building BOSS consolidation Inv Header");
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	/**
	 * Fetches one invoice by key and folds it into the posting header. For sequence 1, the totals
	 * are set and the TotalSummary, HeaderCharges, HeaderTaxes, CollectionDetails and LineDetails
	 * sections are cloned in whole. For any later sequence, the six totals are summed and the
	 * sections are merged by their key attributes, and line details are appended.
	 */
	public void addMoreInvHeader(YFSEnvironment env, YFCElement invDet,
			String invKey, int invSeq) {

		YFCDocument ordInvDetOut = null;

		Document ordInvDetInput = XMLUtil
				.getDocument("<GetOrderInvoiceDetails  InvoiceKey='" + invKey
						+ "' />");

		ordInvDetOut = YFCDocument
				.getDocumentFor(CommonUtil
						.invokeAPI(
								env,
								"/global/template/TWCCGetOrderInvoiceHeaderDetails.xml",
								"getOrderInvoiceDetails", ordInvDetInput));

		try {
			if (ordInvDetOut != null) {
				YFCElement invDetRoot = ordInvDetOut.getDocumentElement();
				YFCElement invDetHdrEl = YXPath.getYFCElement(
						"/InvoiceDetail/InvoiceHeader", invDetRoot);
				YFCElement revPostInvHdrE = invDet.getChildElement(
						"InvoiceHeader");
				// For sequence 1, each of the five sections must exist in the fetched invoice,
				// because each cloneNode call runs on the element that the XPath lookup returns.
				if (invSeq == 1) {
					revPostInvHdrE.setAttribute("AmountCollected", invDetHdrEl.getAttribute("AmountCollected"));
					revPostInvHdrE.setAttribute("TotalAmount", invDetHdrEl.getAttribute("TotalAmount"));
					revPostInvHdrE.setAttribute("TotalCharges", invDetHdrEl.getAttribute("TotalCharges"));
					revPostInvHdrE.setAttribute("TotalDiscount", invDetHdrEl.getAttribute("TotalDiscount"));
					revPostInvHdrE.setAttribute("TotalHeaderCharges", invDetHdrEl.getAttribute("TotalHeaderCharges"));
					revPostInvHdrE.setAttribute("TotalTax", invDetHdrEl.getAttribute("TotalTax"));
					YFCElement totSummaryEl = YXPath.getYFCElement(
							"/InvoiceDetail/InvoiceHeader/TotalSummary", invDetRoot);
					YFCNode cloneTotSummaryEl = totSummaryEl.cloneNode(true);
					revPostInvHdrE.importNode(cloneTotSummaryEl);
					YFCElement hrdChrgEl = YXPath.getYFCElement(
							"/InvoiceDetail/InvoiceHeader/HeaderCharges", invDetRoot);
					YFCNode clonehrdChrgEl = hrdChrgEl.cloneNode(true);
					revPostInvHdrE.importNode(clonehrdChrgEl);
					YFCElement hrdTaxEl = YXPath.getYFCElement(
							"/InvoiceDetail/InvoiceHeader/HeaderTaxes", invDetRoot);
					YFCNode clonehrdTaxEl = hrdTaxEl.cloneNode(true);
					revPostInvHdrE.importNode(clonehrdTaxEl);
					YFCElement collDetEl = YXPath.getYFCElement(
							"/InvoiceDetail/InvoiceHeader/CollectionDetails", invDetRoot);
					YFCNode clonecollDetEl = collDetEl.cloneNode(true);
					revPostInvHdrE.importNode(clonecollDetEl);
					YFCElement linDetEl = YXPath.getYFCElement(
							"/InvoiceDetail/InvoiceHeader/LineDetails", invDetRoot);
					YFCNode cloneLinDetEl = linDetEl.cloneNode(true);
					revPostInvHdrE.importNode(cloneLinDetEl);

				}else
					{
					// Missing attributes count as 0.0, so an invoice with TotalTax 4.5 added to a
					// header holding 10 gives 14.5.
					double dbAmtCollected = revPostInvHdrE.getDoubleAttribute("AmountCollected", 0.0)+invDetHdrEl.getDoubleAttribute("AmountCollected", 0.0);
					double dbTotAmt = revPostInvHdrE.getDoubleAttribute("TotalAmount", 0.0)+invDetHdrEl.getDoubleAttribute("TotalAmount", 0.0);
					double dbTotChr = revPostInvHdrE.getDoubleAttribute("TotalCharges", 0.0)+invDetHdrEl.getDoubleAttribute("TotalCharges", 0.0);
					double dbTotDis = revPostInvHdrE.getDoubleAttribute("TotalDiscount", 0.0)+invDetHdrEl.getDoubleAttribute("TotalDiscount", 0.0);
					double dbTotHdrChr = revPostInvHdrE.getDoubleAttribute("TotalHeaderCharges", 0.0)+invDetHdrEl.getDoubleAttribute("TotalHeaderCharges", 0.0);
					double dbTotTax = revPostInvHdrE.getDoubleAttribute("TotalTax", 0.0)+invDetHdrEl.getDoubleAttribute("TotalTax", 0.0);

					revPostInvHdrE.setAttribute("AmountCollected",dbAmtCollected);
					revPostInvHdrE.setAttribute("TotalAmount",dbTotAmt);
					revPostInvHdrE.setAttribute("TotalCharges",dbTotChr);
					revPostInvHdrE.setAttribute("TotalDiscount",dbTotDis);
					revPostInvHdrE.setAttribute("TotalHeaderCharges",dbTotHdrChr);
					revPostInvHdrE.setAttribute("TotalTax",dbTotTax);  
					// Each call pairs a path with the attribute that identifies a row and the
					// amount to add. For example, tax summary rows match on TaxName and add Tax,
					// and collection rows match on PaymentKey and add AmountCollected.
					mergeGivenElement("/InvoiceDetail/InvoiceHeader/TotalSummary/TaxSummary/TaxSummaryDetail","TaxName","Tax", invDetRoot, revPostInvHdrE);
					mergeGivenElement("/InvoiceDetail/InvoiceHeader/TotalSummary/ChargeSummary/ChargeSummaryDetail","ChargeNameKey","ChargeAmount", invDetRoot, revPostInvHdrE);
					mergeGivenElement("/InvoiceDetail/InvoiceHeader/HeaderCharges/HeaderCharge","ChargeNameKey","ChargeAmount", invDetRoot, revPostInvHdrE);
					mergeGivenElement("/InvoiceDetail/InvoiceHeader/HeaderTaxes/HeaderTax","ChargeNameKey","Tax", invDetRoot, revPostInvHdrE);
					mergeGivenElement("/InvoiceDetail/InvoiceHeader/HeaderTaxes/TaxSummary/TaxSummaryDetail","TaxName","Tax", invDetRoot, revPostInvHdrE);
					mergeGivenElement("/InvoiceDetail/InvoiceHeader/CollectionDetails/CollectionDetail","PaymentKey","AmountCollected", invDetRoot, revPostInvHdrE);

					// Appends this invoice's LineDetail elements; for sequence 1 they already came
					// in with the cloned LineDetails section.
					addOrdLinesToRevenuePosting(env, invDet, ordInvDetOut);

				}

			}

		} catch (Exception e) {
			logger.verbose("Exception in addMoreInvHeader method : ");
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * For each element at strEleXPath in the fetched invoice with a non-empty identifying value,
	 * either adds its merge amount into the same-keyed element of the posting or attaches a clone
	 * of it. Missing parent and grandparent containers are created as needed. A missing
	 * great-grandparent raises a YFSException, which the catch block rethrows wrapped in a
	 * RuntimeException.
	 */
	public void mergeGivenElement(String strEleXPath, String IdentifyAttribute, String mergeAttribute, YFCElement invDetRootEl, YFCElement revPostInvHdrE)
	{
		try {
			YFCNodeList<YFCElement> currentInvDetEleList = YXPath.getYFCNodeList(strEleXPath, invDetRootEl);
			if(currentInvDetEleList != null && currentInvDetEleList.getLength() > 0)
			{
				String strIdentifyAttValue = null;
				double revPostAmt = 0.0;
				double invDetTaxSummary = 0.0;

				for(YFCElement currentInvDetEle : currentInvDetEleList)
				{
					strIdentifyAttValue = currentInvDetEle.getAttribute(IdentifyAttribute);
					// Rows without an identifying value are skipped entirely, neither merged nor
					// copied.
					if(strIdentifyAttValue != null && ! strIdentifyAttValue.isEmpty())
					{
						// Prefixing the invoice path with the posting's root path finds the
						// matching row by key, e.g. a HeaderCharge whose ChargeNameKey equals the
						// current one.
						YFCElement RevPostEl = YXPath.getYFCElement("/RevenuePosting/Invoices/Invoice"+strEleXPath+"[@"+IdentifyAttribute+"='"+strIdentifyAttValue+"']", revPostInvHdrE.getParentElement());
						if(RevPostEl != null)
						{
							logger.verbose("RevPostE "+RevPostEl.toString());

							invDetTaxSummary = currentInvDetEle.getDoubleAttribute(mergeAttribute, 0.0);
							// Both sides are cut to two decimals before adding and the sum is cut
							// again, e.g. 5.25 plus 3.1 gives 8.35.
							invDetTaxSummary = Double.parseDouble(deciFormat.format(invDetTaxSummary));
							revPostAmt = RevPostEl.getDoubleAttribute(mergeAttribute, 0.0);
							revPostAmt = Double.parseDouble(deciFormat.format(revPostAmt));
							revPostAmt = invDetTaxSummary + revPostAmt;
							revPostAmt = Double.parseDouble(deciFormat.format(revPostAmt));
							RevPostEl.setAttribute(mergeAttribute,revPostAmt);
							
							revPostAmt = 0.0;
							invDetTaxSummary = 0.0;
							logger.verbose("RevPostE After Merge "+RevPostEl.toString());
						}
						else
						{
							// There is no matching row yet, so the row is cloned and attached
							// under its parent path, e.g. a new ChargeSummaryDetail goes under
							// ChargeSummary.
							YFCNode CloneCurrentInvDetEle = currentInvDetEle.cloneNode(true);
							int lastSlashPosition = strEleXPath.lastIndexOf("/");
							String mergeParentPath = strEleXPath.substring(0, lastSlashPosition); // e.g. "/InvoiceDetail/InvoiceHeader/TotalSummary/ChargeSummary"
							YFCElement mergeElParentEl = YXPath.getYFCElement("/RevenuePosting/Invoices/Invoice"+mergeParentPath, revPostInvHdrE.getParentElement());
							if(mergeElParentEl != null)
							{
								mergeElParentEl.importNode(CloneCurrentInvDetEle);
							}
							else
							{
								// The parent is absent as well, so it is created by name under the
								// grandparent, e.g. TaxSummary under HeaderTaxes for the
								// HeaderTaxes tax summary path.
								lastSlashPosition = mergeParentPath.lastIndexOf("/");
								String parentElName = mergeParentPath.substring(lastSlashPosition+1);
								logger.verbose("parentElName :"+parentElName);
								String mergeGrandParentPath = mergeParentPath.substring(0, lastSlashPosition); // e.g. "/InvoiceDetail/InvoiceHeader/TotalSummary"
								YFCElement mergeElGrandParentEl = YXPath.getYFCElement("/RevenuePosting/Invoices/Invoice"+mergeGrandParentPath, revPostInvHdrE.getParentElement());
								if(mergeElGrandParentEl != null)
								{
									YFCElement ParentEl = mergeElGrandParentEl.createChild(parentElName);
									ParentEl.importNode(CloneCurrentInvDetEle);
								}
								else
								{
									// The grandparent is absent as well, so both levels are
									// created under the great-grandparent, which is InvoiceHeader
									// for the paths used here.
									lastSlashPosition = mergeGrandParentPath.lastIndexOf("/");
									String grandParentElName = mergeGrandParentPath.substring(lastSlashPosition+1);
									logger.verbose("grandParentElName :"+grandParentElName);
									String mergeGrandGrandParentPath = mergeGrandParentPath.substring(0,lastSlashPosition); // e.g. "/InvoiceDetail/InvoiceHeader"
									YFCElement mergeElGrandGrandParentEl = YXPath.getYFCElement("/RevenuePosting/Invoices/Invoice"+mergeGrandGrandParentPath, revPostInvHdrE.getParentElement());
									if(mergeElGrandGrandParentEl != null)
									{
										YFCElement grandParentEl = mergeElGrandGrandParentEl.createChild(grandParentElName);
										YFCElement ParentEl = grandParentEl.createChild(parentElName);
										ParentEl.importNode(CloneCurrentInvDetEle);
									}
									else
									{
										YFSException yfse = new YFSException();
										yfse.setErrorCode("Ex_Merging_XML_Elements");
										yfse.setErrorDescription("Failed While Merging Inv Header Elements");
										throw yfse;
									}
								}
							}
						}
					}	
					strIdentifyAttValue = null;
				}
			}
		} catch (Exception e) {
			logger.verbose("mergeGivenElement :: While Merging xpath "+strEleXPath+" Element thrown Exception ");
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	/**
	 * Appends clones of every LineDetail in the fetched invoice to the posting's LineDetails,
	 * creating that container if needed.
	 */
	public void addOrdLinesToRevenuePosting(YFSEnvironment env,
			YFCElement yfcInvDoc, YFCDocument InvDet) {
		YFCElement yfcInvDettRoot = InvDet.getDocumentElement();

		YFCElement yfcInvHdr = yfcInvDoc.getChildElement("InvoiceHeader");
		YFCElement yfcLinDetEl = yfcInvHdr.getChildElement("LineDetails");

		if (yfcLinDetEl == null) {
			yfcLinDetEl = yfcInvHdr.createChild("LineDetails");
		}

		try {
			YFCNodeList<YFCElement> lineNl = YXPath.getYFCNodeList(
					"/InvoiceDetail/InvoiceHeader/LineDetails/LineDetail",
					yfcInvDettRoot);
			YFCNode lineDetClone = null;
			
			for (YFCElement lineE : lineNl) {
				lineDetClone = lineE.cloneNode(true);
				yfcLinDetEl.importNode(lineDetClone);
				lineDetClone = null;
			}

		} catch (Exception e) {
			// A failure here is logged and not rethrown, so the posting continues without the
			// remaining lines.
			logger.verbose("Exception While adding LineDetail to Revenue Posting ");
			e.printStackTrace();
		}

	}

	/**
	 * Adds a Shipment under the posting header. Its attributes, ToAddress and ShipNode come from
	 * the input invoice, and a Containers list is gathered from every invoice in the filtered
	 * list.
	 */
	public void addShipmentsToRevenuePosting(YFSEnvironment env,
			YFCElement yfcInvDoc, YFCDocument InvList,
			YFCDocument yfcInputInvDoc) {

		YFCElement yfcInvListRoot = InvList.getDocumentElement();

		YFCElement yfcInvHdr = yfcInvDoc.getChildElement("InvoiceHeader");

		YFCElement yfcShipment = yfcInvHdr.createChild("Shipment");

		try {

			YFCElement inputShipEl = YXPath
					.getYFCElement(
							"/InvoiceDetail/InvoiceHeader/Shipment",
							yfcInputInvDoc
									.getDocumentElement());
			// Absent attributes are written as a single space rather than left out, except Dummay,
			// which defaults to empty.
			if (inputShipEl != null) {
				yfcShipment.setAttribute("ActualShipmentDate",
						inputShipEl.getAttribute("ActualShipmentDate", " "));
				yfcShipment.setAttribute("CarrierPickupTime",
						inputShipEl.getAttribute("CarrierPickupTime", " "));
				yfcShipment.setAttribute("CarrierServiceCode",
						inputShipEl.getAttribute("CarrierServiceCode", " "));
				yfcShipment.setAttribute("CarrierType",
						inputShipEl.getAttribute("CarrierType", " "));
				yfcShipment.setAttribute("EnterpriseCode",
						inputShipEl.getAttribute("EnterpriseCode", " "));
				yfcShipment.setAttribute("FromAddressKey",
						inputShipEl.getAttribute("FromAddressKey", " "));
				yfcShipment.setAttribute("GiftFlag",
						inputShipEl.getAttribute("GiftFlag", " "));
				yfcShipment.setAttribute("ShipDate",
						inputShipEl.getAttribute("ShipDate", " "));
				yfcShipment.setAttribute("ShipMode",
						inputShipEl.getAttribute("ShipMode", " "));
				yfcShipment.setAttribute("ShipNode",
						inputShipEl.getAttribute("ShipNode", " "));
				yfcShipment.setAttribute("ShipToCustomerId",
						inputShipEl.getAttribute("ShipToCustomerId", " "));
				yfcShipment.setAttribute("ShipmentKey",
						inputShipEl.getAttribute("ShipmentKey", " "));
				yfcShipment.setAttribute("ShipmentNo",
						inputShipEl.getAttribute("ShipmentNo", " "));
				yfcShipment.setAttribute("ToAddressKey",
						inputShipEl.getAttribute("ToAddressKey", " "));
				yfcShipment.setAttribute("Dummay",
						inputShipEl.getAttribute("Dummay", ""));
			}

			YFCElement inputShipToAddressEl = YXPath
					.getYFCElement(
							"/InvoiceDetail/InvoiceHeader/Shipment/ToAddress",
							yfcInputInvDoc
									.getDocumentElement());

			YFCElement inputShipNodeEl = YXPath
					.getYFCElement(
							"/InvoiceDetail/InvoiceHeader/Shipment/ShipNode",
							yfcInputInvDoc
									.getDocumentElement());
			if (inputShipToAddressEl != null) {
				yfcShipment.importNode(inputShipToAddressEl);
			}
			if (inputShipNodeEl != null) {
				yfcShipment.importNode(inputShipNodeEl);
			}

			YFCElement yfcContainersEl = yfcShipment
					.createChild("Containers");

			// Containers come from all invoices left after reship filtering, e.g. two invoices
			// with two containers each give four.
			YFCNodeList<YFCElement> contNl = YXPath.getYFCNodeList(
					"/OrderInvoiceList/OrderInvoice/Shipment/Containers/Container",
					yfcInvListRoot);
			YFCNode contClone = null;
			int containerCount = 0;
			// The count starts at 0 so the attribute is present even when no container is found,
			// and it is only overwritten when at least one is copied.
			yfcContainersEl.setAttribute("TotalNumberOfRecords", containerCount);
			for (YFCElement contE : contNl) {
				contClone = contE.cloneNode(true);
				yfcContainersEl.importNode(contClone);
				contClone = null;
				containerCount++;
			}
			if (containerCount > 0) {
				yfcContainersEl.setAttribute("TotalNumberOfRecords",
						containerCount);
			}

		} catch (Exception e) {
			// As with the line details, a failure is logged and swallowed, so the shipment may be
			// only partly filled.
			logger.verbose("Exception While adding LineDetail to Revenue Posting ");
			e.printStackTrace();
		}

	}

	/*
	 * Prepare Ship Advice No. Ship Advice No format = OrderNo_ReleaseNo
	 */

	private String getShipAdviceNo(YFSEnvironment env, YFCDocument inDoc,
			String strOrdNo) {

		String strShipAdvNo = null;

		// Order numbers of five or fewer trimmed characters yield null without any lookup.
		if ((strOrdNo != null) && !strOrdNo.trim().isEmpty()
				&& (strOrdNo.trim().length() > 5)) {
			YFCElement rEl = inDoc.getDocumentElement();

			try {

				YFCNodeList<YFCElement> shipLiNL = YXPath
						.getYFCNodeList(
								"/InvoiceDetail/InvoiceHeader/Shipment/Containers/Container/ContainerDetails/ContainerDetail/ShipmentLine",
								rEl);


				// Only the first ShipmentLine is used, e.g. OrderNo "100234" with ReleaseNo "2"
				// gives "100234_2".
				if (!YFCCommon.isVoid(shipLiNL) && (shipLiNL.getLength() > 0)) {
					YFCElement shipLEl = (YFCElement) shipLiNL.item(0);
					if (!YFCCommon.isVoid(shipLEl)
							&& !shipLEl.getAttribute("ReleaseNo").isEmpty()) {
						strShipAdvNo = strOrdNo + "_"
								+ shipLEl.getAttribute("ReleaseNo");
					}
				}
			} catch (Exception e) {
				logger.verbose("Faild during getting Shipadvice Number");
				// The assignment is the last step in the try block, so the value returned here is
				// null.
				return strShipAdvNo;
			}

		}

		return strShipAdvNo;
	}

	/**
	 * Calls getOrderInvoiceList for SHIPMENT invoices of the order and removes from the returned
	 * document each invoice that isReshipInvoices flags. The keys of the others go into
	 * invKeyList. On any exception the method logs and returns null.
	 */
	private YFCDocument pullOrdInvList(YFSEnvironment env, String OHK) {
		try {

			YFCDocument ordInvListOut = null;

			Document ordInvListInput = XMLUtil
					.getDocument("<OrderInvoice  OrderHeaderKey='" + OHK
							+ "' InvoiceType='SHIPMENT' />");

			ordInvListOut = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(
					env, "/global/template/TWCCGetOrderInvoiceList.xml",
					"getOrderInvoiceList", ordInvListInput));
			YFCElement OrdInvLRootEl = ordInvListOut.getDocumentElement();


			YFCNodeList<YFCElement> ordInvList = YXPath.getYFCNodeList(
					"/OrderInvoiceList/OrderInvoice", OrdInvLRootEl);

			for (YFCElement ordInvEl : ordInvList) {

				YFCDocument invDoc = YFCDocument.getDocumentFor(ordInvEl
						.toString());
				// Each invoice is serialized into its own document so that the absolute paths in
				// isReshipInvoices resolve against it.
				if (isReshipInvoices(invDoc)) {
					OrdInvLRootEl.removeChild(ordInvEl);
				} else {
					invKeyList.add(ordInvEl
							.getAttribute("OrderInvoiceKey"));
				}
			}

			return ordInvListOut;

		} catch (Exception e) {

			logger.verbose("Exception While pulling Order Invoice List (Method: pullOrdInvList)");
			e.printStackTrace();
			return null;

		}

	}
	
	/**
	 * For each InvoiceHeader, compares TotalAmount with the sum of collections of type CHARGE,
	 * TRANSFER_OUT or TRANSFER_IN. When they fall short, it adds a CollectionDetail for the
	 * remainder against the eligible payment method with the greatest PaymentKey.
	 */
	private void checkCollectionDetails(Document publishInvoiceDoc, Document getPaymentDetailsDoc){
		NodeList nlInvoiceHeader_INV = publishInvoiceDoc
				.getElementsByTagName("InvoiceHeader");
		Element eleInvoiceHeader_INV =null;
		Double dbTotalAmt = 0.0;
		Element eleOriginalCollectionDetails_INV = null;
		NodeList nlCollection_INV = null;
		String MissingTender="N";
		Double dbCollectedAmount_INV = 0.0;
		Double dbRemainingAmount = 0.0;
		String maxPaymentKey="";
		String currentPaymentKey="";
		Element maxhargePaymntEl =null; 
		String paymentType ="";
		boolean itHasPayPalAndCC = false;
		boolean itHasCC = false;
		boolean LoyaltyTender = false;
		boolean itHasPayPal = false;
		// Check each invoice header for a missing tender
		if (nlInvoiceHeader_INV.getLength() != 0) {
			// The per-header values are reset on each pass, while the payment-type flags declared
			// above keep their values from one header to the next.
			for (int invH = 0; invH < nlInvoiceHeader_INV.getLength(); invH++) {
			//setting the values as null at the start of every loop.
				eleInvoiceHeader_INV =null;
				dbTotalAmt = 0.0;
				eleOriginalCollectionDetails_INV = null;
				nlCollection_INV = null;
				MissingTender="N";
				dbCollectedAmount_INV = 0.0;
				dbRemainingAmount = 0.0;
				maxPaymentKey="";
				currentPaymentKey="";
				maxhargePaymntEl =null; 
				paymentType ="";
				// End of setting the values.
				
				eleInvoiceHeader_INV = (Element) nlInvoiceHeader_INV
						.item(invH);
				if(eleInvoiceHeader_INV.hasAttribute("TotalAmount"))
					dbTotalAmt = Double.parseDouble(eleInvoiceHeader_INV.getAttribute("TotalAmount"));
				
				//iterate the collection details to check if missing tender.
				eleOriginalCollectionDetails_INV = XMLUtil.getChildElement(eleInvoiceHeader_INV, "CollectionDetails");
				// A missing CollectionDetails element is created, so a new CollectionDetail always
				// has a parent.
				if (eleOriginalCollectionDetails_INV == null) {
					eleOriginalCollectionDetails_INV = XMLUtil.createChild(eleInvoiceHeader_INV, "CollectionDetails");
				}
				nlCollection_INV = eleOriginalCollectionDetails_INV.getElementsByTagName("CollectionDetail");
				if (nlCollection_INV.getLength() != 0) {
					for(int m = 0; m<nlCollection_INV.getLength(); m++){
						Element eleCollectionDetails_INV = (Element) nlCollection_INV.item(m);
						if ("CHARGE".equalsIgnoreCase(eleCollectionDetails_INV.getAttribute("ChargeType")) || "TRANSFER_OUT".equalsIgnoreCase(eleCollectionDetails_INV.getAttribute("ChargeType")) || "TRANSFER_IN".equalsIgnoreCase(eleCollectionDetails_INV.getAttribute("ChargeType")))
							dbCollectedAmount_INV = dbCollectedAmount_INV +Double.parseDouble(eleCollectionDetails_INV.getAttribute("AmountCollected"));
					}
					// Shortfall works in both signs: total 100 with 60 collected leaves 40, and
					// total -50 with -20 collected leaves -30.
					if((dbTotalAmt > 0 && dbTotalAmt > dbCollectedAmount_INV) || (dbTotalAmt < 0 && dbTotalAmt < dbCollectedAmount_INV)){
						MissingTender = "Y"; 
						dbRemainingAmount=dbTotalAmt-dbCollectedAmount_INV;
					}
					else 
						dbRemainingAmount=0.0;
				}
				else
				{
					// When there are no CollectionDetail rows, the whole total is treated as
					// missing, including a total of 0.
					MissingTender="Y";
					dbRemainingAmount=dbTotalAmt;
				}
				logger.debug("TWCCSendBOSSConsolidateInvToSA:checkCollectionDetails :: "+dbRemainingAmount+" "+dbTotalAmt+" "+dbCollectedAmount_INV);
				
				// Missing tender: add the remaining amount against the highest-keyed eligible payment method.
				if(MissingTender.equalsIgnoreCase("Y")){
					int ipaymntCounter=0;
					NodeList ndlChargePamnt = getPaymentDetailsDoc.getElementsByTagName("PaymentMethod");
					ipaymntCounter =  ndlChargePamnt.getLength();
					logger.debug("TWCCSendBOSSConsolidateInvToSA:checkCollectionDetails ::Inside Missing Tender payment Method count "+ipaymntCounter);
					if(ipaymntCounter != 0 ){
						for(int iCTpamnet = 0; iCTpamnet<ipaymntCounter;iCTpamnet++){
							Element elechargePaymnt =(Element) ndlChargePamnt.item(iCTpamnet);
							currentPaymentKey = elechargePaymnt.getAttribute("PaymentKey");
							paymentType = elechargePaymnt.getAttribute("PaymentType");
							// Only credit card, PayPal and loyalty tender types with a PaymentKey
							// longer than two characters can receive the remainder.
							if(paymentType != null && currentPaymentKey != null && currentPaymentKey.trim().length()  > 2 && ("CREDIT_CARD".equalsIgnoreCase(paymentType)||
									"CREDIT_CARD_CA".equalsIgnoreCase(paymentType)|| "PAYPAL".equalsIgnoreCase(paymentType) || "PAYPAL_CA".equalsIgnoreCase(paymentType) || "LOYALTY_TENDER".equalsIgnoreCase(paymentType)))
							{
								if("CREDIT_CARD".equalsIgnoreCase(paymentType)|| "CREDIT_CARD_CA".equalsIgnoreCase(paymentType)){
									itHasCC = true;
								}
								if("PAYPAL".equalsIgnoreCase(paymentType)|| "PAYPAL_CA".equalsIgnoreCase(paymentType)){
									itHasPayPal = true;
								}
								if("LOYALTY_TENDER".equalsIgnoreCase(paymentType))
								{
									LoyaltyTender=true;
								}
								if(itHasCC && itHasPayPal){
									itHasPayPalAndCC = true;
								}
								// Keys are compared as strings, so "B10" beats "A99", and the
								// first eligible key always beats the initial empty string.
								if(maxPaymentKey.compareTo(currentPaymentKey) < 0) {
	
									maxPaymentKey = currentPaymentKey;
	
									maxhargePaymntEl =elechargePaymnt;
	
								}
	
							}
	
						}
						logger.debug("TWCCSendBOSSConsolidateInvToSA:checkCollectionDetails ::maxPaymentKey "+maxPaymentKey);
						// No detail is added when both credit card and PayPal are present, unless
						// a loyalty tender is also present.
						if((!itHasPayPalAndCC|| LoyaltyTender) && maxPaymentKey !=null && maxPaymentKey.trim().length() > 2 ){
							logger.debug("TWCCSendBOSSConsolidateInvToSA:checkCollectionDetails ::Inside Adding PaymentDetails ");
							// Rounds to cents, e.g. 40.004 becomes 40.0, and it is written with
							// Double.toString.
							dbRemainingAmount = Math.round(dbRemainingAmount.doubleValue()*100.0)/100.0;	
							// Add collectionDetail in the pulishInvoice of AmountCollected & PaymentKey
							Element missingCollDetEl = XMLUtil.createChild(eleOriginalCollectionDetails_INV, "CollectionDetail");
							Element missingPaymentEl = XMLUtil.createChild(missingCollDetEl,"PaymentMethod");
							missingCollDetEl.setAttribute("AmountCollected", dbRemainingAmount.toString());
							missingCollDetEl.setAttribute("PaymentKey", maxPaymentKey);
							// The new PaymentMethod child receives every attribute of the chosen
							// payment method.
							XMLUtil.copyAttributes(missingPaymentEl, maxhargePaymntEl);

						}

					}
					
				}
				

			}
		}

	}
	/**
	 * Returns false, which keeps the invoice, only when the first line's ReshipParentLineKey is
	 * empty or at most five trimmed characters and its ExtnLineType is BOSS. Any other line type
	 * or a longer reship key returns true. An exception also returns false.
	 */
	public  boolean isReshipInvoices(YFCDocument doc) {
		try {
			String strReShipLine = YXPath
					.getAttribute(
							"/OrderInvoice/LineDetails/LineDetail/OrderLine/@ReshipParentLineKey",
							doc.getDocumentElement());
			
			String strExtnLineType = YXPath
					.getAttribute(
							"/OrderInvoice/LineDetails/LineDetail/OrderLine/Extn/@ExtnLineType",
							doc.getDocumentElement());
			logger.debug("strReShipLine "
					+ strReShipLine);

			// For example, an empty reship key with ExtnLineType "boss" returns false, and the
			// same line with a different type returns true.
			if (strReShipLine.isEmpty()
					|| (strReShipLine.trim().length() <= 5)) {
				if(strExtnLineType.equalsIgnoreCase("BOSS"))
					return false;

				return true;
			} else {
				return true;
			}
		} catch (Exception e) {
			logger.debug("XPath Exception : false");

			return false;
		}

	}
	/**
	 * For return invoices, payment details are read from the order in DerivedFromOrderHeaderKey;
	 * otherwise they come from the invoice's Order. Both API choices use the same output template.
	 */
	private Document getPaymentDetails(YFSEnvironment env,Element eleIn ){
		Document getPaymentDetailsDoc = null;
		Document docGetOrderPaymentDetIn = XMLUtil.createDocument("Order");
		Element eleInPayment = docGetOrderPaymentDetIn.getDocumentElement();		
		String strPublishCreditMemo = eleIn.getAttribute("PublishCreditMemo");
		Element eleInvoiceHeader = XMLUtil.getChildElement(eleIn,
				"InvoiceHeader");
		String strIInvType = eleInvoiceHeader.getAttribute("InvoiceType");
		String strOHKey = null;
		if (RETURN_INVOICE_TYPE.equalsIgnoreCase(strIInvType)) {
			strOHKey = eleInvoiceHeader
					.getAttribute("DerivedFromOrderHeaderKey");
		} else {
			Element eleOrder = XMLUtil.getChildElement(eleInvoiceHeader,
					"Order");
			strOHKey = eleOrder.getAttribute("OrderHeaderKey");
		}
		eleInPayment.setAttribute("OrderHeaderKey", strOHKey);
		String strApiName = null;
		// PublishCreditMemo is read from the root InvoiceDetail element, not from InvoiceHeader.
		if ("Y".equalsIgnoreCase(strPublishCreditMemo)) {
			strApiName = API_REQUEST_COLLECTION;
		} else {
			strApiName = "getOrderDetails";
		}
		getPaymentDetailsDoc = CommonUtil.invokeAPI(env,
				"/global/template/api/getOrderDetails_publishInvoice.xml",
				strApiName, docGetOrderPaymentDetIn);
		return getPaymentDetailsDoc;
	}
	/**
	 * Reads the GET_INVOICE_NO common codes and returns the short description of TRANSACTIONNO as
	 * an int. The TRANSACTIONNO_CA value is used instead for the enterprise code tested below, and
	 * a missing value becomes 0.
	 */
	private int getTransactionID(YFSEnvironment env,String enterpriseCode) throws Exception {

		Document getCommonCodeInDoc = prepareCommonCodeInDoc();

		Document getCommonCodeOutDoc = CommonUtil.invokeAPI(env,
				"getCommonCodeList", getCommonCodeInDoc);

		Element eleCommonCodeOut = getCommonCodeOutDoc.getDocumentElement();

		Iterator<Element> itrCommonCode = XMLUtil
				.getChildren(eleCommonCodeOut);
		
		String strTranID = null;
		String strTransactionNoCA = null;
		
		while (itrCommonCode.hasNext()) {

			Element eleCommonCode = itrCommonCode.next();
			String strCodeValue = eleCommonCode.getAttribute("CodeValue");
			String strCodeShortDescription = eleCommonCode
					.getAttribute("CodeShortDescription");

			// If a code value appears more than once, the last row read wins.
			if ("TRANSACTIONNO".equalsIgnoreCase(strCodeValue)) {

				strTranID = strCodeShortDescription;
			}else if ("TRANSACTIONNO_CA".equalsIgnoreCase(strCodeValue)) {

				strTransactionNoCA = strCodeShortDescription;
			}
		}
		
		if ("FENLATIA_CAN_ECOM".equalsIgnoreCase(enterpriseCode)){
			strTranID = strTransactionNoCA;
		}
		

		return string2Integer(strTranID);

	}
	
	private Document prepareCommonCodeInDoc() throws ParserConfigurationException {
		Document commoncodeInDoc = XMLUtil.createDocument("CommonCode");
		Element eleCommonCodeIn = commoncodeInDoc.getDocumentElement();

		eleCommonCodeIn.setAttribute("CodeType", "GET_INVOICE_NO");
		return commoncodeInDoc;
	}
	
	/**
	 * A void string becomes 0, while a non-numeric one throws NumberFormatException.
	 */
	private Integer string2Integer(String str) {		
		if (YFCCommon.isStringVoid(str)) {
			str = "0";
		}
		Integer intValue = Integer.parseInt(str);
		return intValue;
	}
	

	/**
	 * Needs an InvoiceNo with at least six dash-separated parts. Part 0 is replaced by 998, parts
	 * 1 to 3 and 5 are kept, part 4 becomes the transaction ID plus the next sequence value, and
	 * any later parts are dropped. For example, "A-B-C-D-E-F" with ID 5000 and counter 17 gives
	 * "998-B-C-D-5017-F".
	 */
	private String generateInvNumber(YFSEnvironment env, String currentInvNo,
			int iTranID) throws Exception {

		String strFenlatiaInvcNo = "0";
		if (!YFCCommon.isStringVoid(currentInvNo)) {

			String[] strInvNo = currentInvNo.split("-");
			// The sequence is advanced on every call with a non-void invoice number, so each
			// generated number uses a new counter.
			String strFenlatiaInvoiceCounter = CommonUtil
					.getSequenceNextVal(env, "SEQ_FENLATIA_INVC_COUNTER");

			strFenlatiaInvcNo = "998" + "-" + strInvNo[1] + "-" + strInvNo[2]
					+ "-" + strInvNo[3] + "-"
					+ (Integer.toString(iTranID + string2Integer(strFenlatiaInvoiceCounter)))
					+ "-" + strInvNo[5];
		}
		return strFenlatiaInvcNo;
	}
	
	/**
	 * Stores the serialized posting on the given invoice's Extn through the update service.
	 * Nothing is sent when either the key or the XML string is void.
	 */
	private void updateInvoicePublishFlag(YFSEnvironment env,
			String strInvoiceKey,String strFenlatiaInvoiceDet) {
		
		if (!YFCCommon.isStringVoid(strInvoiceKey)) {
			
			Document docChangeInvoiceFlagIn = XMLUtil.createDocument("OrderInvoice");
			Element eleChangeInvoiceGlagIn = docChangeInvoiceFlagIn.getDocumentElement();
			eleChangeInvoiceGlagIn.setAttribute("OrderInvoiceKey", strInvoiceKey);	
			
			Element eleExtnChangeInvoice = XMLUtil.createChild(eleChangeInvoiceGlagIn, "Extn");			
			boolean boolInvUpdate = false;
			
			if (!YFCCommon.isStringVoid(strFenlatiaInvoiceDet)) {				
				eleExtnChangeInvoice.setAttribute("ExtnFenlatiaInvoiceDetail", strFenlatiaInvoiceDet);	
				boolInvUpdate = true;
			}			

		if(boolInvUpdate){		
			CommonUtil.invokeService(env, SERVICE_INVOICE_UPDATE, docChangeInvoiceFlagIn);
		}
	}
	}
}
