/*
 * Acts as one configurable condition whose behaviour is chosen by the conditionFor property.
 * setProperties stores the configured map as Properties. evaluateCondition then reads conditionFor
 * from it and routes the InvoiceDetail document either to the ES reship check or to the
 * return-invoice eligibility check. If setProperties has supplied no properties, or conditionFor
 * names neither check, the result is false.
 */
package com.jalleno.oms.common.condition;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

public class TWCCProjectConnectConditions implements YCPDynamicConditionEx 
{
  private static final YFCLogCategory logger = YFCLogCategory.instance(TWCCProjectConnectConditions.class);
  /**
   * Shared by setProperties and evaluateCondition; it stays null until setProperties runs.
   */
  private Properties _Properties;
  public TWCCProjectConnectConditions() 
  {
    super();
  }

  public void setProperties(Map pr) 
  {
    // The cast needs the configuration map to be a Properties instance; any other Map type raises
    // ClassCastException here.
    _Properties = (Properties) pr;        
      if(_Properties != null)
      {
        logger.debug("TWCCProjectConnectConditions :setProperties Map Size  "+ _Properties.size() + " pr "+pr.size());

        // propertyNames also returns keys from default properties, so the debug listing can show
        // more entries than size reports.
        Enumeration<?> e = _Properties.propertyNames();
        while (e.hasMoreElements()) 
        {                
          final String name = (String) e.nextElement();
          logger.debug("Propery Name is: " + name + " Value is: " + _Properties.getProperty(name));
        }

      } 
  }
    
  public boolean evaluateCondition(YFSEnvironment paramYFSEnvironment,String paramString,Map paramMap,Document indoc) 
  {        
    String conditionFor   = null;
    
    if(_Properties != null)
    {
      conditionFor = (String) _Properties.get("conditionFor").toString();  
      logger.debug("TWCCProjectConnectConditions::evaluateCondition:: conditionFor -->  "+conditionFor);
    }
      if(conditionFor!=null && !conditionFor.isEmpty())
      {
        // Matching trims and ignores case, so " rcarreshipinvoice " selects the reship check.
        if(conditionFor.trim().equalsIgnoreCase("RCARReshipInvoice"))
        {
           return isReshipInvoices(indoc);        
        }else if(conditionFor.trim().equalsIgnoreCase("RetInvEligibleToSA"))
        {
           return isRetInvEligibleToSA(indoc);        
        }
      }
    return false;
  }
    
  public boolean isReshipInvoices(Document doc) 
  { 
 
    YFCDocument yfcInDoc = YFCDocument.getDocumentFor(doc);

    try {
      String strEntryType = YXPath
          .getAttribute("/InvoiceDetail/InvoiceHeader/Order/@EntryType",
              yfcInDoc.getDocumentElement());
      String strReShipLine = YXPath
.getAttribute("/InvoiceDetail/InvoiceHeader/LineDetails/LineDetail/OrderLine/@ReshipParentLineKey",
yfcInDoc.getDocumentElement());

      System.out.println("strEntryType " + strEntryType
 + " strReShipLine " + strReShipLine);

      // Both attributes must qualify: EntryType must be "ES", ignoring case and surrounding
      // spaces, and the trimmed ReshipParentLineKey must be longer than five characters; for
      // example, EntryType "WEB" gives false whatever the key.
      if (strEntryType.isEmpty()|| !strEntryType.trim().equalsIgnoreCase("ES") || strReShipLine.isEmpty() || (strReShipLine.trim().length() <= 5)) {
        return false;
      }

      return true;
      } catch (Exception e) {
        // Any exception is logged at debug level and gives false.
        logger.debug("XPath Exception : false");
      }
    
      return false;
   } // end isReshipInvoices
  
  /**
   * Returns true when the order's ExtnESOrderID is empty or equals "ToSA".
   */
  public boolean isRetInvEligibleToSA(Document doc) 
  {
    YFCDocument yfcInDoc = YFCDocument.getDocumentFor(doc);
    try 
    {      
      String strESOrdID = YXPath.getAttribute("/InvoiceDetail/InvoiceHeader/Order/Extn/@ExtnESOrderID",yfcInDoc.getDocumentElement());

      logger.debug("ExtnESOrderID  : " + strESOrdID );
      
      // The comparison trims and ignores case, so " tosa " also counts as eligible.
      if (strESOrdID == null || strESOrdID.isEmpty()||(strESOrdID!=null && strESOrdID.trim().equalsIgnoreCase("ToSA"))) 
      {
        return true;
      }
    } 
    catch (Exception e) 
    {
      // An XPath or other exception makes the invoice ineligible.
      logger.debug("XPath Exception : false");

    }
    return false;
  } 
}
