/*
 * Creates a repackage (work) order in three stages: it validates the order header, calls
 * createOrder as a draft with the order lines removed, and then builds and applies those lines.
 * For each line, AddLinestoRepackageOrder produces a changeOrder input, and these inputs are
 * merged into one document, with each later set's line ids and set numbers renumbered. A single
 * changeOrder then applies the merged lines. Only after that succeeds is a work order visibility
 * record created through a service. If this stage fails with a YFSException, the error XML is
 * extended with the failing line's item, product class, UOM, quantity and set number before it is
 * rethrown.
 */
package com.fenlatia.sterling.enterprise.oms.can.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.repackage.api.AddLinestoRepackageOrder;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCDateUtils;
import com.yantra.yfc.util.YFCException;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FenlatiaENTCANCreateRpkOrdersSync extends FenlatiaBaseCustomAPI {

	private YFCLogCategory log = YFCLogCategory.instance(FenlatiaENTCANCreateRpkOrdersSync.class);

	/**
	 * Returns the changeOrder output for the merged lines, so the caller sees the fully built
	 * order rather than the bare header made by createOrder.
	 */
	public Document createRpkOrder(YFSEnvironment env, Document docInXML) throws Exception {

		log.beginTimer("createRpkOrder");

		YFCDocument inDoc = YFCDocument.getDocumentFor(docInXML);
		log.debug("::Input xml for createRpkOrder is::" + inDoc);
		YFCElement eleInXml = inDoc.getDocumentElement();

		// Validation runs before anything is created, so a rejected header leaves no order behind.
		validateInXmlForCreateRpkOrder(eleInXml);
		// The order is created as a draft that is not yet complete, because its lines are added
		// afterwards by changeOrder.
		eleInXml.setAttribute("DraftOrderFlag", "Y");
		eleInXml.setAttribute("OrderComplete", "N");

		// Get EnterpriseCode from Input XML.
		String entCode = eleInXml.getAttribute("EnterpriseCode");

		// The OrderLines element is taken out of the input so that createOrder builds the header
		// only; the detached element is kept and its lines are processed one by one below.
		YFCElement orderLines = YXPath.getYFCElement("/Order/OrderLines", eleInXml);
		eleInXml.removeChild(orderLines);

		// This output template limits the createOrder result to the two attributes used later:
		// OrderHeaderKey for adding lines and OrderNo for the visibility record.
		Document docTemplate = XMLUtil.createDocument("Order");
		Element eleTemplate = docTemplate.getDocumentElement();
		eleTemplate.setAttribute("OrderHeaderKey", "");
		eleTemplate.setAttribute("OrderNo", "");

		YFCDocument	orderDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil.invokeAPI(env, docTemplate, "createOrder",
				inDoc.getDocument()));

		YFCElement orderEle = orderDoc.getDocumentElement();
		log.debug("Output of createOrder: " + orderEle);
		// Every line added below is attached to the order by this key.
		String orderHeaderKey = orderEle.getAttribute("OrderHeaderKey");

		/*
		 * Call AddLinesToRepackageOrder for every order line with single order line per
		 * input document to invoke it synchronously
		 */

		YFCNodeList<YFCElement> nlOLs = YXPath.getYFCNodeList("//OrderLine", orderLines);

		// The flag is fixed to true here, so the merged changeOrder path in the else branch is the
		// one that runs.
		boolean perfOptimizedExecution = true;

		YFCDocument changeOrderOutDoc = null;
		if (perfOptimizedExecution == false) {

			int setNo = 0;
			for (YFCElement ol : nlOLs) {
				setNo++;
				validateDates(ol);
				YFCDocument addLinesToRepackageOrderDoc = YFCDocument.getDocumentFor("<Order/>");
				YFCElement addLinesToRepackageOrderEle = addLinesToRepackageOrderDoc.getDocumentElement();
				addLinesToRepackageOrderEle.setAttribute("OrderHeaderKey", orderHeaderKey);
				YFCElement orderLinesElem = addLinesToRepackageOrderEle.createChild("OrderLines");
				orderLinesElem.importNode(ol);

				try {
					// Call the service AddLinesToRepackageOrder
					YFCDocument addLinesToRepackageOrderOutputDoc = YFCDocument.getDocumentFor(
							FenlatiaCommonUtil.invokeService(env, "AddLinesToRepackageOrder", addLinesToRepackageOrderDoc.getDocument()));

					log.debug("Output of AddLinesToRepackageOrder: " + addLinesToRepackageOrderOutputDoc);
				} catch (Exception e) {
					// Append extra attributes item id, product class, uom, quantity, set number
					// set these attribs to excetption
					Exception exception = e;
					// The failing line's details are collected; setNo is the 1-based position of
					// that line in the loop.
					Map<String, String> attrMap = new HashMap<String, String>();
					YFCElement itemEle = ol.getChildElement("Item");
					YFCElement orderLineTranQuantityEle = ol.getChildElement("OrderLineTranQuantity");
					attrMap.put("ItemID", itemEle.getAttribute("ItemID"));
					attrMap.put("ProductClass", itemEle.getAttribute("ProductClass"));
					attrMap.put("UnitOfMeasure", orderLineTranQuantityEle.getAttribute("TransactionalUOM"));
					attrMap.put("OrderedQty", orderLineTranQuantityEle.getAttribute("OrderedQty"));
					attrMap.put("SetNo", String.valueOf(setNo));

					// for YFS and YFC Exceptions, we get attributes of YFC Exception and yfs
					// exception
					if (exception instanceof YFSException) {
						YFCDocument rootDoc = appendExtraAttribsToException(exception, attrMap);
						exception = new YFSException(rootDoc.getString());
					} else if (exception instanceof YFCException)
						((YFCException) exception).setAttributes(attrMap);

					throw exception;
				}
			}
		} else {

			// This stays null until the first line is processed, and the first
			// AddLinestoRepackageOrder result then becomes the document that all later lines are
			// merged into.
			Document changeOrderInputDoc = null;
			// Counts the lines processed so far; each processed line counts as one set, so the
			// n-th OrderLine gets set number n.
			int setNo = 0;

			try {

				for (YFCElement ol : orderLines.getChildren("OrderLine")) {
					// Each line is checked on its own, so a line with ReqCancelDate not after
					// ReqShipDate fails before any changeOrder is sent.
					validateDates(ol);
					// Each call receives a one-line input carrying the order key, so
					// AddLinestoRepackageOrder works on exactly one set at a time.
					YFCDocument addLinesToRpkOrderInput = getAddLinesToRepackageOrderInput(orderHeaderKey, ol);
					AddLinestoRepackageOrder addLinesToRpkOrder = new AddLinestoRepackageOrder();
					// First line: its result is kept as it is and becomes set 1.
					if (XmlUtils.isVoid(changeOrderInputDoc)) {
						changeOrderInputDoc = addLinesToRpkOrder.addLinesToRepackageOrder(env, addLinesToRpkOrderInput.getDocument());
						setNo++;
					} else {

						// For later lines, only the OrderLines children of the result are used;
						// any other part of that document is dropped.
						Document temp = addLinesToRpkOrder.addLinesToRepackageOrder(env, addLinesToRpkOrderInput.getDocument());
						setNo++;

						Element eleInXMLOrderLines = (Element) FenlatiaXpathUtil
								.getNode(temp.getDocumentElement(), "/Order/OrderLines");

						Element targetOrderLines = (Element) FenlatiaXpathUtil
								.getNode(changeOrderInputDoc.getDocumentElement(), "/Order/OrderLines");
						NodeList nlOrdLines = eleInXMLOrderLines.getChildNodes();

						// Each returned line is renumbered to the current set before it is
						// imported, so lines from different sets do not reuse the same set prefix
						// in the merged document.
						for (int i = 0; i < nlOrdLines.getLength(); i++) {
							Element olTemp = (Element) nlOrdLines.item(i);

							correctSetNo(setNo, olTemp);

							FenlatiaXMLUtil.importElement(targetOrderLines, olTemp);
						}
					}
				}
				// call changeOrder with the merged order lines
				changeOrderOutDoc = YFCDocument.getDocumentFor(
						FenlatiaCommonUtil.invokeAPI(env, "", "changeOrder", changeOrderInputDoc));
				log.debug("Output of changeOrder: " + changeOrderOutDoc);

			} catch (Exception e) {

				// Append extra attributes item id, product class, uom, quantity, set number
				// set these attribs to excetption
				Exception exception = e;
				// only YFS exceptions get the attributes of the failing order line
				if (exception instanceof YFSException) {
					// The failing line is found by the ItemID attribute in the error XML, not by
					// the loop position, so it also works when changeOrder itself fails after
					// every set has been built.
					Map<String, String> attrMap = getExtraAttrsToAppend(nlOLs, (YFSException) exception);
					YFCDocument rootDoc = appendExtraAttribsToException(exception, attrMap);
					// The enriched error XML is wrapped in a new YFSException whose message is
					// that XML; any other exception type is rethrown unchanged.
					exception = new YFSException(rootDoc.getString());
				}

				throw exception;

			}

		}

		// create work order visibility record

		String orderNo = orderEle.getAttribute("OrderNo");
		// The visibility record is written only after changeOrder returns, and it uses the OrderNo
		// returned by createOrder together with the input EnterpriseCode.
		YFCDocument createWoVisiTemp = YFCDocument.createDocument("EXTNWorkOrderVisiblity");
		YFCElement createWoVisiTempEle = createWoVisiTemp.getDocumentElement();
		createWoVisiTempEle.setAttribute("Action", "CREATE");
		createWoVisiTempEle.setAttribute("OrderNo", String.valueOf(orderNo));
		createWoVisiTempEle.setAttribute("EnterpriseCode", String.valueOf(entCode));
		createWoVisiTempEle.setAttribute("ProcessedFlag", "N");
		createWoVisiTempEle.setAttribute("ReasonCode", "WO CREATED");
		Document createWoVisiTempDoc = createWoVisiTemp.getDocument();
		CommonUtil.invokeService(env, "FenlatiaCreateWOVisiblityRecord", createWoVisiTempDoc);

		// Return Output
		return changeOrderOutDoc.getDocument();
	}

	/**
	 * Get extra attributes that should be appened to exception
	 * 
	 * @throws XPathExpressionException
	 */
	public Map<String, String> getExtraAttrsToAppend(YFCNodeList<YFCElement> nlOLs,

			YFSException exception) throws XPathExpressionException {
		// The exception message is expected to be an Errors XML document; it is parsed to read the
		// item that caused the failure.
		YFCDocument rootDoc = YFCDocument.getDocumentFor(exception.getMessage());
		YFCElement rootEle = rootDoc.getDocumentElement();
		YFCElement errorElm = rootEle.getChildElement("Error");

		if (errorElm != null) {

			YFCElement itemAttrEle = YXPath.getYFCElement(
					"/Errors/Error/Attribute[@Name='ItemID']", rootEle);

			// An Error that has no ItemID attribute yields null, and the method then returns null.
			String itemId = XmlUtils.isVoid(itemAttrEle) ? null
					: itemAttrEle.getAttribute("Value");
			if (!XmlUtils.isVoid(itemId)) {
				// iterate over ordelines to get item quantity uom and setno
				int i = 0;
				// The first line whose Item/@ItemID equals the error's item wins, and i gives its
				// 1-based set number. For example, if the second line carries item X, the map gets
				// SetNo "2".
				for (YFCElement ol : nlOLs) {
					i++;
					YFCElement itemEle = ol.getChildElement("Item");
					YFCElement orderLineTranQuantityEle = ol
							.getChildElement("OrderLineTranQuantity");

					if (itemEle.getAttribute("ItemID").equals(itemId)) {
						Map<String, String> attrMap = new HashMap<String, String>();

						attrMap.put("ItemID",
								itemEle.getAttribute("ItemID"));
						attrMap.put("ProductClass",
								itemEle.getAttribute("ProductClass"));
						attrMap.put("UnitOfMeasure",
								orderLineTranQuantityEle.getAttribute("TransactionalUOM"));
						attrMap.put("OrderedQty",
								orderLineTranQuantityEle.getAttribute("OrderedQty"));
						attrMap.put("SetNo", String.valueOf(i));

						return attrMap;
					}

				}

			}
		}
		// Null means either no Error element, no ItemID, or no matching line;
		// appendExtraAttribsToException then returns the parsed error unchanged.
		return null;
	}

	// renumbers the set prefix of the line ids and stores the set number on the line
	public void correctSetNo(int setNo, Element olTemp) {
		// Sets after the first come back from AddLinestoRepackageOrder with the same set prefix as
		// set 1; the first match of the pattern is replaced with the real set number.
		String transactionlineid = olTemp.getAttribute("TransactionalLineId");

		if (!XmlUtils.isVoid(transactionlineid)) {
			// replaceFirst takes a regular expression, so "1." matches a '1' followed by any
			// character. With setNo 3, for example, "1.2" becomes "3.2".
			transactionlineid = transactionlineid.replaceFirst("1.", setNo + ".");
			olTemp.setAttribute("TransactionalLineId", transactionlineid);
		}

		// getElementsByTagName searches all descendants, so the first Extn found anywhere under
		// the line is used; the line must have one, because the next line calls a method on it
		// without a null check.
		Element extnEle = (Element) olTemp.getElementsByTagName("Extn").item(0);

		extnEle.setAttribute("ExtnRpkSetNo", String.valueOf(setNo));

		// A bundle component's reference to its parent line gets the same set prefix, so that it
		// still points at the renumbered parent within the same set.
		Element bundleParentLineEle = (Element) olTemp.getElementsByTagName("BundleParentLine").item(0);

		if (!XmlUtils.isVoid(bundleParentLineEle)) {
			transactionlineid = bundleParentLineEle.getAttribute("TransactionalLineId");

			transactionlineid = transactionlineid.replaceFirst("1.", setNo + ".");
			bundleParentLineEle.setAttribute("TransactionalLineId", transactionlineid);

		}
	}

	/**
	 * Wraps one order line in an Order/OrderLines document keyed by the order header key, which is
	 * the single-line input shape passed to AddLinestoRepackageOrder.
	 */
	public YFCDocument getAddLinesToRepackageOrderInput(String orderHeaderKey, YFCElement ol) {
		// Create Input Doc for AddLinesToRepackageOrder
		YFCDocument addLinesToRpkOrderInput = YFCDocument.getDocumentFor("<Order/>");
		YFCElement addLinesToRpkOrderInputElem = addLinesToRpkOrderInput.getDocumentElement();
		addLinesToRpkOrderInputElem.setAttribute("OrderHeaderKey", orderHeaderKey);
		YFCElement orderLinesElem = addLinesToRpkOrderInputElem.createChild("OrderLines");
		orderLinesElem.importNode(ol);

		return addLinesToRpkOrderInput;
	}

	/**
	 * Parses the exception message as an error document and appends each attribute
	 * of the map as a child element 'Attribute' of the 'Error' element, unless an
	 * attribute with that name is already present.
	 * 
	 * @param exception
	 * @param attrMap
	 * @throws XPathExpressionException
	 */
	private YFCDocument appendExtraAttribsToException(Exception exception, Map<String, String> attrMap)
			throws XPathExpressionException {
		YFCDocument rootDoc = YFCDocument.getDocumentFor(exception.getMessage());
		YFCElement rootEle = rootDoc.getDocumentElement();

		// With no extra attributes, the parsed error is returned as it is and still becomes the
		// message of the new YFSException.
		if (attrMap == null)
			return rootDoc;

		YFCElement errorElm = rootEle.getChildElement("Error");

		if (errorElm != null) {
			// stack is included as children element

			YFCElement stackElm = errorElm.getChildElement("Stack");

			Iterator<Map.Entry<String, String>> oIter = attrMap.entrySet().iterator();

			while (oIter.hasNext()) {

				Map.Entry<String, String> oEntry = oIter.next();

				String attrName = oEntry.getKey();
				String attrValue = oEntry.getValue();

				// An attribute already present in the error under the same name is kept, so the
				// values from the original error take precedence over the map.
				YFCElement attrEle = YXPath.getYFCElement("/Errors/Error/Attribute[@Name='" + attrName + "']",
						rootEle);
				if (XmlUtils.isVoid(attrEle)) {
					attrEle = rootDoc.createElement("Attribute");
					attrEle.setAttribute("Name", attrName);
					attrEle.setAttribute("Value", attrValue);
					// New attributes go in front of the Stack child, which keeps the stack as the
					// last entry of the Error.
					errorElm.insertBefore(attrEle, stackElm);
				}
			}

		}
		return rootDoc;
	}

	/**
	 * Applied both to the order header and to each order line: ReqShipDate must come before
	 * ReqCancelDate, and a missing ReqCancelDate skips the check.
	 */
	public void validateDates(YFCElement elem) {

		YTimestamp ReqCancelDate = elem.getYTimestampAttribute("ReqCancelDate");
		YTimestamp ReqShipDate = elem.getYTimestampAttribute("ReqShipDate");

		if (XmlUtils.isVoid(ReqCancelDate))
			return;

		// A failure throws a ValidationError that names the element's tag, so the caller can tell
		// whether the header or a line was rejected.
		if (!YFCDateUtils.LT(ReqShipDate, ReqCancelDate, true)) {
			YFCException ex = new YFCException("ValidationError");
			ex.setErrorDescription("ReqCancelDate must be greater than ReqShipDate");
			ex.setAttribute("ElementTagName", elem.getTagName());
			throw ex;
		}
	}

	/**
	 * Throws on the first rule broken, in this order: a BASIC_TRSFR order must not carry a work
	 * order type, the common header fields must be present, header dates are checked, and then
	 * each order type's extension fields are checked. The Extn and PersonInfoBillTo children are
	 * read without null checks, so the input must contain both.
	 */
	public void validateInXmlForCreateRpkOrder(YFCElement eleInXml) {

		YFCElement extnEle = (YFCElement) eleInXml.getChildElement("Extn");

		String sBillToID = eleInXml.getAttribute("BillToID");
		String sBuyerOrganizationCode = eleInXml.getAttribute("BuyerOrganizationCode");
		String sShipToID = eleInXml.getAttribute("ShipToID");
		String sReqShipDate = eleInXml.getAttribute("ReqShipDate");
		String sOrderType = eleInXml.getAttribute("OrderType");
		String sCountry = eleInXml.getChildElement("PersonInfoBillTo").getAttribute("Country");
		String sExtnBulkDecrementFlag = extnEle
				.getAttribute("ExtnBulkDecrementFlag");

		String sExtnWorkOrderType = extnEle
				.getAttribute("ExtnWorkOrderType");

		String sExtnConversionLeadDays = extnEle
				.getAttribute("ExtnConversionLeadDays");

		String sExtnFinalTransferLeadDays = extnEle
				.getAttribute("ExtnFinalTransferLeadDays");

		String sExtnTransferLeadDays = extnEle.getAttribute("ExtnTransferLeadDays");

		String sExtnConversionNode = extnEle.getAttribute("ExtnConversionNode");
		String sExtnReceivingNode = extnEle.getAttribute("ExtnReceivingNode");
		String sExtnShipNode = extnEle.getAttribute("ExtnShipNode");

		// For BASIC_TRSFR, ExtnWorkOrderType must be empty; for every other order type, the check
		// that follows requires it to be present.
		if (sOrderType.equals("BASIC_TRSFR") && !XmlUtils.isVoid(sExtnWorkOrderType)) {
			YFSException yfse = new YFSException();
			yfse.setErrorCode("ValidationError");
			yfse.setErrorDescription(
					"ExtnWorkOrderType must be void for " + "BASIC_TRSFR");
			throw yfse;
		}

		if (XmlUtils.isVoid(sBillToID) || XmlUtils.isVoid(sBuyerOrganizationCode) || XmlUtils.isVoid(sShipToID)
				|| XmlUtils.isVoid(sReqShipDate) || XmlUtils.isVoid(sOrderType) || XmlUtils.isVoid(sCountry)
				|| XmlUtils.isVoid(sExtnBulkDecrementFlag)
				|| (!sOrderType.equals("BASIC_TRSFR")
						&& XmlUtils.isVoid(sExtnWorkOrderType))) {
			// YFS10364 carries the values of all checked fields as attributes, including the empty
			// ones, so the error shows which required field was missing.
			YFCException eValidation = new YFCException("YFS10364");
			eValidation.setAttribute("BillToID", sBillToID);
			eValidation.setAttribute("BuyerOrganizationCode", sBuyerOrganizationCode);
			eValidation.setAttribute("ShipToID", sShipToID);
			eValidation.setAttribute("ReqShipDate", sReqShipDate);
			eValidation.setAttribute("OrderType", sOrderType);
			eValidation.setAttribute("PersonInfoBillTo/" + "Country", sCountry);
			eValidation.setAttribute("Extn/" + "ExtnBulkDecrementFlag", sExtnBulkDecrementFlag);
			if (!sOrderType.equals("BASIC_TRSFR"))
				eValidation.setAttribute("Extn/" + "ExtnWorkOrderType", sExtnWorkOrderType);

			throw eValidation;
		}

		// Header dates are checked only after the required fields are known to be present.
		validateDates(eleInXml);

		if (sOrderType.equals("BASIC_TRSFR")) {

			// A basic transfer needs a source node, a receiving node and transfer lead days.
			if (XmlUtils.isVoid(sExtnShipNode) || XmlUtils.isVoid(sExtnReceivingNode)
					|| XmlUtils.isVoid(sExtnTransferLeadDays)) {
				YFCException eValidation = new YFCException("YFS10364");

				eValidation.setAttribute("ExtnShipNode", sExtnShipNode);
				eValidation.setAttribute("ExtnReceivingNode", sExtnReceivingNode);
				eValidation.setAttribute("ExtnTransferLeadDays", String.valueOf(sExtnTransferLeadDays));
				throw eValidation;
			}

		} else if (sOrderType.equals("CONVERT")) {
			// CONVERT accepts only KITTING or DEKITTING, and it needs a ship node and conversion
			// lead days.
			if (!sExtnWorkOrderType.equals("KITTING") && !sExtnWorkOrderType.equals("DEKITTING")) {
				YFCException ex = new YFCException("ValidationError");
				ex.setErrorDescription("For OrderType CONVERT ExtnWorkOrderType " + "must be either " + "KITTING"
						+ " or " + "DEKITTING");
				throw ex;

			}

			if (XmlUtils.isVoid(sExtnShipNode) || XmlUtils.isVoid(sExtnConversionLeadDays)) {
				YFCException eValidation = new YFCException("YFS10364");

				eValidation.setAttribute("ExtnShipNode", sExtnShipNode);
				eValidation.setAttribute("ExtnConversionLeadDays", String.valueOf(sExtnConversionLeadDays));
				throw eValidation;
			}

		} else if (sOrderType.equals("CONV_TRSFR")
				|| sOrderType.equals("TRSFR_CONV")) {
			if (!sExtnWorkOrderType.equals("KITTING") && !sExtnWorkOrderType.equals("DEKITTING")) {
				YFCException ex = new YFCException("ValidationError");
				ex.setErrorDescription("For OrderType " + sOrderType + " ExtnWorkOrderType " + "must be either "
						+ "KITTING" + " or " + "DEKITTING");
				throw ex;

			}
			if (XmlUtils.isVoid(sExtnShipNode) || XmlUtils.isVoid(sExtnConversionLeadDays)
					|| XmlUtils.isVoid(sExtnReceivingNode) || XmlUtils.isVoid(sExtnTransferLeadDays)) {
				YFCException eValidation = new YFCException("YFS10364");

				eValidation.setAttribute("ExtnShipNode", sExtnShipNode);
				eValidation.setAttribute("ExtnConversionLeadDays", String.valueOf(sExtnConversionLeadDays));
				eValidation.setAttribute("ExtnReceivingNode", sExtnReceivingNode);
				eValidation.setAttribute("ExtnTransferLeadDays", String.valueOf(sExtnTransferLeadDays));
				throw eValidation;
			}

		} else if (sOrderType.equals("TRSFR_CONV_TRSFR")) {
			// TRSFR_CONV_TRSFR also accepts REWORK, and it additionally needs a conversion node
			// and final transfer lead days.
			if (!sExtnWorkOrderType.equals("KITTING") && !sExtnWorkOrderType.equals("DEKITTING")
					&& !sExtnWorkOrderType.equals("REWORK")) {
				YFCException ex = new YFCException("ValidationError");
				ex.setErrorDescription("For OrderType " + sOrderType + " ExtnWorkOrderType " + "must be either "
						+ "KITTING" + " or " + "DEKITTING" + " or " + "REWORK");
				throw ex;

			}
			if (XmlUtils.isVoid(sExtnShipNode) || XmlUtils.isVoid(sExtnConversionLeadDays)
					|| XmlUtils.isVoid(sExtnReceivingNode) || XmlUtils.isVoid(sExtnTransferLeadDays)
					|| XmlUtils.isVoid(sExtnConversionNode) || XmlUtils.isVoid(sExtnFinalTransferLeadDays)) {
				YFCException eValidation = new YFCException("YFS10364");

				eValidation.setAttribute("ExtnShipNode", sExtnShipNode);
				eValidation.setAttribute("ExtnConversionLeadDays", String.valueOf(sExtnConversionLeadDays));
				eValidation.setAttribute("ExtnReceivingNode", sExtnReceivingNode);
				eValidation.setAttribute("ExtnTransferLeadDays", String.valueOf(sExtnTransferLeadDays));
				eValidation.setAttribute("ExtnConversionNode", sExtnConversionNode);
				eValidation.setAttribute("ExtnFinalTransferLeadDays",
						String.valueOf(sExtnFinalTransferLeadDays));
				throw eValidation;
			}
		} else {
			// Any order type not handled above is rejected.
			YFCException ex = new YFCException("ValidationError");
			ex.setErrorDescription("Invalid OrderType");
			throw ex;
		}

	}

}
