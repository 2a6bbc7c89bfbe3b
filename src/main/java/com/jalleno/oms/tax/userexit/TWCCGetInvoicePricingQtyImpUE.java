/*
 * Acts as an invoice-quantity exit that can block return invoicing and records each line's
 * invoiced quantity. For document type 0003, chkRefundAmount fetches the order and throws a
 * YFSException when its GrandTotal is negative. Otherwise it walks InvoiceHeader/LineDetails and
 * builds an OrderLineKey-to-Quantity map, which is stored as the ReturnInvoiceQtyMap transaction
 * object for later code. The input document is returned unchanged. printDocument is a standalone
 * helper that pretty-prints a DOM document.
 */
package com.jalleno.oms.tax.userexit;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSGetInvoicePricingQtyUE;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCGetInvoicePricingQtyImpUE implements YFSGetInvoicePricingQtyUE{
	private static final YFCLogCategory logger 
    = YFCLogCategory.instance(TWCCGetInvoicePricingQtyImpUE.class);

	
	
	@Override
	public org.w3c.dom.Document  getInvoicePricingQty(YFSEnvironment env,
			org.w3c.dom.Document inputDoc) throws YFSUserExitException { 
		// This takes the first Order element anywhere in the input. A missing DocumentType yields
		// an empty string and does not match "0003".
		Element order = (Element) inputDoc.getElementsByTagName( "Order" ).item( 0 );  
		String   DocType        = order .getAttribute( "DocumentType"    );  
		if (DocType.equalsIgnoreCase("0003")) {
			// The refund check runs first, so a negative total aborts before the quantity map is
			// stored.
			chkRefundAmount(env,order);
		}

		logger.debug("******Inside TWCCGetInvoicePricingQtyImpUE********");
 		YFCDocument inDoc = YFCDocument.getDocumentFor(inputDoc);
		if (inDoc != null) {
				YFCElement inElem = inDoc.getDocumentElement();
				if(inElem != null)				
				{
					logger.debug("The input document inside TWCCGetInvoicePricingQtyImpUE " +inElem.toString());
					YFCElement invoiceHeaderElem = inElem.getChildElement("InvoiceHeader");
					if(invoiceHeaderElem != null) {
					YFCElement lineDetailsElem= invoiceHeaderElem.getChildElement("LineDetails");
					if(lineDetailsElem != null){
						HashMap<String, String> lineQtyMap = new HashMap<String, String>();
						// Keys and quantities stay as strings. A repeated OrderLineKey keeps the
						// first quantity seen, and later duplicates are ignored.
						for (YFCElement lineDetailElem : lineDetailsElem.getChildren()) {
						     String orderLineKey = lineDetailElem.getAttribute("OrderLineKey");
						      String quantity = lineDetailElem.getAttribute("Quantity");
						      if(!lineQtyMap.containsKey(orderLineKey)){
						    	  logger.debug("Putting orderLineKey: "+ orderLineKey + " and quantity: "+quantity);
						    	  lineQtyMap.put(orderLineKey, quantity);
						                     }
						           }
						//Setting enviornment Txn object
						logger.debug("Setting enviornment Txn object: ReturnInvoiceQtyMap to the lineQtyMap");
						// The map is set only when both InvoiceHeader and LineDetails exist.
						// Otherwise any earlier ReturnInvoiceQtyMap in the transaction is left as
						// it was.
						env.setTxnObject("ReturnInvoiceQtyMap", lineQtyMap);
					
					}
					}
				}	
 	       }	
		
		return inputDoc;
	
	}
	
	
	/**
	 * Looks up the order by OrderHeaderKey with the default getOrderDetails output. It reads
	 * GrandTotal from the first OverallTotals and throws when the value is below zero, so a zero
	 * total passes.
	 */
	private void chkRefundAmount(YFSEnvironment env, Element order) {
		String OHK= order.getAttribute("OrderHeaderKey");
		System.out.println("--Calling"+OHK); 
		Document inputDo = XMLUtil.createDocument("Order");
		inputDo.getDocumentElement().setAttribute("OrderHeaderKey", OHK);
		System.out.println("--Input for getOrderDetails"+XMLUtil.getXMLString(inputDo)); 
		Document OrdDetDoc = CommonUtil.invokeAPI(env, "getOrderDetails", inputDo);
		System.out.println("--Output for getOrderDetails"+XMLUtil.getXMLString(OrdDetDoc)); 
		Element Order =(Element) OrdDetDoc.getElementsByTagName( "Order" ).item( 0 ); 
		Element OverallTotals  =(Element) Order.getElementsByTagName( "OverallTotals" ).item( 0 ); 
		String GrandTotal= OverallTotals.getAttribute("GrandTotal");
		// A missing GrandTotal gives an empty string, and parseDouble then throws
		// NumberFormatException instead of the custom exception.
		Double amt = Double.parseDouble(GrandTotal);
		System.out.println("--"+amt); 
		// Example: a GrandTotal of -12.50 throws with that amount in the description, and 0.00 or
		// 15.00 returns normally.
		if (amt<0)
		{
			 YFSException custException =  new YFSException(); 			
			  custException.setErrorCode("Return Order Creating Charge to Customer");  
			  custException.setErrorDescription("Stopped Invoice Creation, Because customer getting Charge. Amounnt is "+GrandTotal);  
    	      throw custException;
		}
		}

	/**
	 * Writes the document as indented UTF-8 XML with the declaration and a four-space indent. The
	 * writer is not flushed or closed here.
	 */
	private static void printDocument(Document doc, OutputStream out) throws IOException, TransformerException {
	    TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer transformer = tf.newTransformer();
	    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
	    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

	    transformer.transform(new DOMSource(doc), 
	         new StreamResult(new OutputStreamWriter(out, "UTF-8")));
	}
}
