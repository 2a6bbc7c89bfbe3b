package com.jalleno.oms.common.condition;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 *
 * TWCCDynamicCondition Class evaluates the OMS Rule by combining the
 * configured XPath conditions with the configured bOperator (AND/OR)
 * and returns the boolean result.
 *
 */
public class TWCCDynamicCondition implements YCPDynamicConditionEx {
    //Instance for Logger
    private static final YFCLogCategory logger = YFCLogCategory.instance(TWCCDynamicCondition.class);

    /**
     * _Properties contains value for API and otherinput to 
     * the Custom action through OMS Rule.
     */      
    private Properties _Properties;
      
    /**
     * 
     * setProperties() method implementation
     * @param pr Map that contains value for API and other 
     *        input to the Custom action through OMS Rule.
     */
    public void setProperties(Map pr) {
        // pr must be a Properties instance. The same object is kept, so clearing _Properties also
        // empties the caller's map.
        _Properties = (Properties) pr;
        if (_Properties != null) {
         logger.debug("TWCCDynamicCondition :setProperties Map Size  "+_Properties.size() + " pr " + pr.size());
            Enumeration e = _Properties.propertyNames();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                logger.debug("Propery Name is: " + name + " Value is: "
                             + _Properties.getProperty(name));
            }
        }
    }
      
    /**
     *
     * evaluateCondition(YFSEnvironment env, String name, Map mapD,
     *  Document inDoc)  property name and parsing the Properties name and value.
     * @param env The <code>YFSEnvironment</code> on which this method exposed
     * @param name Name of the Dynamic Rule 
     * @param mapD Map passed in by the rule; not used here
     * @param inDoc An XML Document containing the Order to be evaluated for this Rule.
     * @return <code>boolean</code> result of the Condition based on input and the configuration settings (Properties)  
     */
    public boolean evaluateCondition(YFSEnvironment env, String name,
                                     Map mapD, Document inDoc) {
        logger.debug("TWCCDynamicCondition::evaluateCondition:: Param name -->  " +
                     name); 
        
        logger.debug("TWCCDynamicCondition::evaluateCondition:: Param _Properties size -->  " +
                     _Properties.size()); 
        

      
        String strKey = null;
        String bOper = null;
        if (_Properties != null) {
         
            // bOperator is required; if it is absent, toString throws NullPointerException.
            bOper =  _Properties.get("bOperator").toString();
            
            logger.debug("TWCCDynamicCondition::evaluateCondition:: bOperator -->  " + bOper);

          
            // Only keys starting with "Condition" are evaluated, in the Properties' hash order,
            // which is not defined. The result does not depend on that order because each check
            // only reads inDoc.
            for (Object objMapKey : _Properties.keySet()) {
                strKey = objMapKey.toString();
                logger.debug("Name : " + strKey + " Value : " + _Properties.get(objMapKey));
          
                if (strKey != null && strKey.startsWith("Condition")) {
                  
                    // The operator is case-insensitive. For any value other than AND or OR, no
                    // condition is checked and the method returns false.
                    if (bOper.equalsIgnoreCase("AND")) {
                        if (!validateCondition(_Properties.get(objMapKey).toString(),
                                               inDoc)) {
                            logger.debug("evaluateCondition AND : false");
                            // Every return clears the properties, so setProperties must supply
                            // them again before the next evaluation on this instance.
                            _Properties.clear();
                            return false;
                        }

                    } else if (bOper.equalsIgnoreCase("OR")) {
                        if (validateCondition(_Properties.get(objMapKey).toString(),
                                              inDoc)) {
                            logger.debug("evaluateCondition OR : true");
                            _Properties.clear();
                            return true;
                        }

                    }

                }
    
            
            }
        
        }
      //***************** Detrmining the Rule Success/False based On bOperator
        if (bOper.equalsIgnoreCase("AND")) {
            // Reached when no condition decided the result. AND with none failing, including no
            // conditions at all, is true; OR with none matching is false.
            logger.debug("evaluateCondition Fianl : true");
            _Properties.clear();
            return true;
        } else {
            logger.debug("evaluateCondition Fianl : false");
            _Properties.clear();
            return false;
        }

    }

    /**
     * validateCondition(String xPath, Document ip) method parsing
     * Xpath information
     * @param xPath - Xpath value
     * @param inDoc - Document    
     * @return true/false
     */
    public boolean validateCondition(String xPath, Document inDoc) {

        YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
        YFCNodeList<YFCElement> nList = null;

        logger.debug("xPath : " + xPath);

        try {
            // Returns true when the XPath selects at least one node. An invalid XPath counts as
            // false, so it fails an AND rule and is skipped under OR.
            nList = YXPath.getYFCNodeList(xPath, yfcInDoc.getDocumentElement());
            if (nList != null && nList.getLength() > 0) {
                logger.debug("xPath : true");
                return true;
            } else {
                logger.debug("xPath : false");
                return false;
            }

        } catch (Exception e) {
            logger.debug("XPath Exception : false");
            return false;

        }

    }

}
