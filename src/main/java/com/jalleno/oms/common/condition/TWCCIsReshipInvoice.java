/*
 * Decides whether a RevenuePosting document carries a reship invoice line by delegating to
 * isReshipInvoices, and maps any exception to false. Its XPath is rooted at RevenuePosting, unlike
 * the InvoiceDetail-rooted reship check in TWCCIsThisBOSSOrderInvoice.
 */
package com.jalleno.oms.common.condition;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

public class TWCCIsReshipInvoice implements YCPDynamicConditionEx 
{
  public void setProperties(Map arg) 
  {

  }

  private static final YFCLogCategory logger = YFCLogCategory.instance(TWCCIsReshipInvoice.class);

  public boolean evaluateCondition(YFSEnvironment env, String ruleName, Map map, Document inXML) 
  {
    YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
    logger.debug("Input to the TWCCIsReshipInvoice.evaluateCondition() " + inputDoc.toString());   
    try
    {
      if(isReshipInvoices(inputDoc)) 
      {
        return true;
      }
      else
      {
        return false; 
      }
    }
    catch (Exception e1) 
    {
      e1.printStackTrace();
    }
    return false;
  }

  /**
   * Reads ReshipParentLineKey from the order line under the posting's invoice path.
   */
  public boolean isReshipInvoices(YFCDocument doc) 
  {  
    try 
    {
      
      String strReShipLine = YXPath.getAttribute("/RevenuePosting/Invoices/Invoice/InvoiceDetail/InvoiceHeader/LineDetails/LineDetail/OrderLine/@ReshipParentLineKey", doc.getDocumentElement());
      logger.debug("strReShipLine " + strReShipLine);

      // A value counts as a reship key only when its trimmed length is more than five characters:
      // "ABC12" gives false, "ABC123" gives true.
      if (  strReShipLine.isEmpty() || strReShipLine.trim().length() <= 5) 
      {
        return false;
      }
      return true;
      
    } 
    catch (XPathExpressionException e) 
    {
      // XPath errors are logged at debug level and yield false.
      logger.debug("XPath Exception : false");
    }
    return false;
  }
}
