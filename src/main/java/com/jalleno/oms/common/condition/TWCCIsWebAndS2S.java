/*
 * Decides from the root Order element whether an order is a BCAR order or has the BOPIS order
 * type. EntryType is read only for logging and plays no part in the result.
 */
package com.jalleno.oms.common.condition;

import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;

public class TWCCIsWebAndS2S implements YCPDynamicConditionEx 

{
  private static final YFCLogCategory logger = YFCLogCategory
    .instance(TWCCIsWebAndS2S.class);

  public boolean evaluateCondition(YFSEnvironment env, String ruleName, Map map, Document inXML)
  {
   
    YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
    logger.debug("Input to the evaluateCondition ISEntryTypeWebsiteAndESOrder:::::" + inputDoc.toString());

    String entryType = "";
    String strOrderNo ="";
    String strOrderType ="";
    YFCElement eleOrder = inputDoc.getDocumentElement();
    entryType = eleOrder.getAttribute("EntryType");
    strOrderNo = eleOrder.getAttribute("OrderNo");
    strOrderType = eleOrder.getAttribute("OrderType");

    logger.debug("entryType=" + entryType);
    // OrderNo is trimmed and checked case-sensitively for the "BCAR" prefix; OrderType is matched
    // to "BOPIS" ignoring case, so "bopis" passes, and a void type skips that test.
    if(((strOrderNo!=null && strOrderNo.trim().startsWith("BCAR")))||(!YFCCommon.isVoid(strOrderType)&&strOrderType.equalsIgnoreCase("BOPIS")))
    {
      return true;
    }else
    {
       return false;
    }  
  }

    public void setProperties(Map props) {
        
    }
}
