/*
 * Receives a receipt and moves its lines marked UNALLOCABLE into a held status on the order. The
 * order number and enterprise code come from the receipt's Shipment child and are used to fetch
 * the order (document type 0005) with a narrow output template. XPath over the raw input then
 * picks the receipt lines whose DispositionCode is UNALLOCABLE. For each of them an OrderLine is
 * added to an OrderStatusChange built as a string. The method calls receiveOrder with the
 * unchanged input first and changeOrderStatus second.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.inventory.api.InventorySyncAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Properties;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Receives an order and moves its unallocable receipt lines to the held receipt status.
 */
public class ReceiveOrderSyncAPI extends FenlatiaBaseCustomAPI {

	/** Reference to Log4j logcategory object. */
	private YFCLogCategory log = YFCLogCategory.instance(InventorySyncAPI.class);

	/**
	 * Refrence to the property file
	 */
	private Properties entprop;

	/**
	 * {@inheritDoc}
	 */

	@Override
	public void setProperties(Properties properties) {
		// A null argument leaves any earlier value in entprop as it was.
		if (properties != null) {
			this.entprop = properties; // getting property file instance
		}
	}

	/**
	 * Expects a Receipt root with ReceiptLines and Shipment children, and dereferences both
	 * without a null check. Every value taken from the input goes through escapeAttr before it is
	 * concatenated into XML text.
	 */
	public void receiveOrder(YFSEnvironment env, Document inXML) throws Exception {
		final YFCDocument ydInputDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement inputElem = ydInputDoc.getDocumentElement();
		StringBuffer strChangeOrderStatusLinetXml = new StringBuffer();
		StringBuffer strgetOrderListXml = new StringBuffer();
		final StringBuffer strCreateOutPutHeaderXml = new StringBuffer();
		XPathFactory factory = XPathFactory.newInstance();
		XPath xPath = factory.newXPath();
		StringBuffer strgetOrderDetailsInputXml = new StringBuffer();
		StringBuffer strgetOrderDetailsOutPutXml = new StringBuffer();

		// Getting Receipt Lines and Shipment
		final YFCElement yeReceiptLinesElm = inputElem.getChildElement("ReceiptLines");
		yeReceiptLinesElm.getElementsByTagName("ReceiptLine");
		final YFCElement yeShipmentLineElm = inputElem.getChildElement("Shipment");
		String orderNo = yeShipmentLineElm.getAttribute("OrderNo");
		String entCode = yeShipmentLineElm.getAttribute("EnterpriseCode");
		// The order is looked up by document type 0005 plus the enterprise code and order number
		// read from the Shipment element.
		strgetOrderDetailsInputXml.append("<Order DocumentType='0005' EnterpriseCode='"+escapeAttr(entCode)+"' OrderNo='"+escapeAttr(orderNo)+"'/>");
		// The output template limits getOrderDetails to the header key and, per line, the line
		// key, prime line number, item ID and the Extn line number.
		strgetOrderDetailsOutPutXml.append("<Order OrderHeaderKey=''><OrderLines><OrderLine OrderLineKey='' PrimeLineNo=''><Item ItemID=''/><Extn ExtnJestaLineNo=''/></OrderLine></OrderLines></Order>");
		Document docgetOrderDetailsInputrXml = XmlUtils
				.createFromString(strgetOrderDetailsInputXml.toString());
		Document docgetOrderDetailsOutputmpXml = XmlUtils
				.createFromString(strgetOrderDetailsOutPutXml.toString());
		Document docGetOrderDetailsOp = CommonUtil.invokeAPI(env, docgetOrderDetailsOutputmpXml,
				"getOrderDetails", docgetOrderDetailsInputrXml);
		YFCDocument ydOutPutGetOrderDoc = YFCDocument.getDocumentFor(docGetOrderDetailsOp);
		YFCElement inputElemOL = ydOutPutGetOrderDoc.getDocumentElement();
		YFCElement yeOrdertLinesElm = inputElemOL.getChildElement("OrderLines");
		yeOrdertLinesElm.getElementsByTagName("OrderLine");
		String dispositionCode = "";
		// The XPath is evaluated on the original DOM, so the root must be named Receipt. Lines
		// with any other DispositionCode are skipped: a receipt with three lines, one UNALLOCABLE,
		// yields one OrderLine element.
		String strUnREceiptLines = "/Receipt/ReceiptLines/ReceiptLine[@DispositionCode='UNALLOCABLE']";
		NodeList UnREceiptLinesNS = (NodeList) xPath.evaluate(strUnREceiptLines, inXML,
				XPathConstants.NODESET);
		// The status change runs under transaction RECEIVE_ORDER_EXTN.0005.ex with
		// IgnoreTransactionDependencies='Y' and a fixed modification reason code.
		strCreateOutPutHeaderXml
				.append("<OrderStatusChange DocumentType='0005' IgnoreTransactionDependencies='Y' EnterpriseCode='"
						+ escapeAttr(entCode)
						+ "' ModificationReasonCode='HELD Receipt Status' ModificationReasonText=''"
						+ " OrderNo='"
						+ escapeAttr(orderNo)
						+ "' TransactionId='RECEIVE_ORDER_EXTN.0005.ex'>");
		strCreateOutPutHeaderXml.append("<OrderLines>");
		// If no line matches, the loop adds nothing and changeOrderStatus is still called, with an
		// empty OrderLines element.
		for (int j = 0; j < UnREceiptLinesNS.getLength(); j++) {

			if (UnREceiptLinesNS == null || YFCElement.isVoid(UnREceiptLinesNS)) {
				throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005230",
						"/Receipt/ReceiptLines/ReceiptLine Element missing in XML message received.");
			} else {
				Element yeReceiptLineElm = (Element)UnREceiptLinesNS.item(j);
				System.out.println(" Morgan Receipt line"+j);
				System.out.println(" Print Element "+XMLUtil.getElementXMLString(yeReceiptLineElm));
				dispositionCode = yeReceiptLineElm.getAttribute("DispositionCode");
				String primeLineNo = yeReceiptLineElm.getAttribute("PrimeLineNo");
				String quantity = yeReceiptLineElm.getAttribute("Quantity");
				final String itemID = yeReceiptLineElm.getAttribute("ItemID");
				String orderLine = yeReceiptLineElm.getAttribute("OrderLineKey");
				// Drops the receipt line's Quantity to status 3900.001 on the order line named by
				// its OrderLineKey. DOM getAttribute returns an empty string for an absent
				// attribute, so a missing key or quantity is written as ''.
				strChangeOrderStatusLinetXml.append("<OrderLine BaseDropStatus='3900.001' OrderLineKey='"+escapeAttr(orderLine)+"' Quantity='"+escapeAttr(quantity)+"'  />");	
			}
		}
		// The line elements go after the opening OrderLines tag and before the closing tags, which
		// keeps the string well-formed for parsing.
		strCreateOutPutHeaderXml.append(strChangeOrderStatusLinetXml.toString());
		strCreateOutPutHeaderXml.append("</OrderLines></OrderStatusChange>");	
		Document docChangeOrdeStatusrXml = XmlUtils.createFromString(strCreateOutPutHeaderXml.toString());
		// receiveOrder must run before the status change. If it throws, the method ends and
		// changeOrderStatus is never sent.
		CommonUtil.invokeAPI(env, "receiveOrder", inXML);
		CommonUtil.invokeAPI(env, "changeOrderStatus", docChangeOrdeStatusrXml);
	}

	/**
	 * Escapes a value for use inside a quoted XML attribute.
	 */
	private static String escapeAttr(String value) {
		// A null passes through unchanged, and string concatenation then writes the text null into
		// the attribute.
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again; for example, A&B's becomes A&amp;B&apos;s.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
}
