/*
 * Returns true when the input document has PersonInfoShipTo or PersonInfoBillTo elements at any
 * depth under the root. setProperties copies its configuration into a static Properties object
 * that evaluateCondition does not read.
 */
package com.jalleno.oms.common.condition;

import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

public class TWCCValidateAttribute implements YCPDynamicConditionEx 
{
	
	/**Log4j Logger Declaration**/
	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCValidateAttribute.class);
	
	/**Private __Properties object */
	private static final Properties properties = new Properties();
	
	@Override
	public boolean evaluateCondition(YFSEnvironment env, String ruleName, Map map, Document inXML)
	{
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
	    LOGGER.debug("Input to the evaluateCondition:::::" + inputDoc.toString());
	    
	    YFCNodeList nlPersonInfoShipTo = inputDoc.getDocumentElement().getElementsByTagName("PersonInfoShipTo");
	    YFCNodeList nlPersonInfoBillTo = inputDoc.getDocumentElement().getElementsByTagName("PersonInfoBillTo");
	    
	    // The grouping makes the BillTo length test stand on its own, while the ShipTo length test
	    // applies only when both lists pass isVoid; for example, one BillTo and no ShipTo gives
	    // true.
	    if((!YFCCommon.isVoid(nlPersonInfoShipTo) && !YFCCommon.isVoid(nlPersonInfoBillTo)
	    		&& nlPersonInfoShipTo.getLength()>0) || nlPersonInfoBillTo.getLength()>0){
	    	LOGGER.debug("billto or shipto length is >1 ::::");
	    	return true;
	    }
	    return false;
	}

	@Override
	public void setProperties(Map string) {
		// Clearing first stops keys from an earlier configuration from surviving when the new map
		// lacks them.
		properties.clear();
		properties.putAll(string);
	}

}
