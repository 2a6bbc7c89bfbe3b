/*
 * Dynamic condition that is true when any Award element under any OrderLine of the input order has
 * an AwardId starting with Loyalty, matched case-sensitively. Lines are scanned in document order,
 * and the method returns at the first match. If lines exist but none match, it returns false. An
 * input with no OrderLine elements at all is treated as an error and raises a YFSException whose
 * description carries the whole input XML.
 */
package com.jalleno.oms.ordermod.condition;

import com.jalleno.oms.util.XMLUtil;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCIsOrderLoyaltyBased implements YCPDynamicConditionEx {

  private static YFCLogCategory logger =
    YFCLogCategory.instance(TWCCIsOrderLoyaltyBased.class);
  /**
   * Both logging flags are read once, when an instance is created, so a later change to the log
   * level does not alter that instance's output.
   */
  private boolean isDebugEnabled = logger.isDebugEnabled();
  private boolean isVerboseEnabled = logger.isVerboseEnabled();

  public boolean evaluateCondition(YFSEnvironment env, String conditionName,
    Map parameterMap, Document inDoc)
  {
    boolean isOrderLoyaltyBased = false;
    if (isVerboseEnabled){
    	logger.verbose("::: Inside 'Is AwardId starts with 'Loyalty' ?' Condition :::");
    }

    if (isDebugEnabled){
    	logger.debug("Input Document to TWCCIsAwardIdLoyalty API: " +
				XMLUtil.getXMLString(inDoc));
    }

    Element orderElement = inDoc.getDocumentElement();

    // getElementsByTagName searches all descendants, so OrderLine and Award elements nested at any
    // depth are included.
    NodeList orderLineList = orderElement.getElementsByTagName("OrderLine");
    if ((orderLineList!=null) && (orderLineList.getLength() > 0))
    {
      for (int counter = 0; counter < orderLineList.getLength(); counter++)
      {
        Element orderLineElement = (Element)orderLineList.item(counter);

        //DEBUG
        if (isVerboseEnabled){
          logger.verbose("Iterating Order Line key: " +
            orderLineElement.getAttribute("OrderLineKey"));
          logger.verbose("Iterating Prime Line No: " +
            orderLineElement.getAttribute("PrimeLineNo"));
        }

        NodeList awardList = orderLineElement.getElementsByTagName("Award");
        if ((awardList!=null) && (awardList.getLength() > 0))
        {
          for (int awardCounter = 0; awardCounter < awardList.getLength();
            awardCounter++)
          {
            Element awardElement = (Element)awardList.item(awardCounter);
            if (awardElement!=null)
            {
              String awardId = awardElement.getAttribute("AwardId");
              // For example, AwardId Loyalty10 matches, while loyalty10 does not, and neither does
              // the empty string that getAttribute returns for an absent attribute.
              if (awardId.startsWith("Loyalty"))
              {
                //DEBUG
                if (isVerboseEnabled){
                  logger.verbose(":::TWCCIsOrderLoyaltyBased::: Loyalty AwardId found: " +
                    awardId);
                }
                isOrderLoyaltyBased = true;
                return isOrderLoyaltyBased;
              }
            }
          }
        }
      }

      //DEBUG
      if (isVerboseEnabled){
        logger.verbose(":::TWCCIsOrderLoyaltyBased::: AwardId that starts with 'Loyalty' was not found. Returning False");
      }
      isOrderLoyaltyBased = false;
      return isOrderLoyaltyBased;
    }
    else
    {
      // Only this case throws; an order that has lines but no Award elements falls through to
      // false instead.
      YFSException yfsException = new YFSException();
      yfsException.setErrorCode("LOYALTY_CONDITION_EXCEPTION");
      yfsException.setErrorDescription("Order lines not found in the input XML. Cannot proceed. Input XML is: " +
        XMLUtil.getXMLString(inDoc));
      throw yfsException;
    }
  }

    public void setProperties(Map arg0) {
    }
}
