/*
 * Returns true when the order's EntryType is present and either SearchCriteria2 is ship2store or
 * EntryType is ES, both compared ignoring case.
 */
package com.jalleno.oms.common.condition;

import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;

public class TWCCIsESorWebPickOrder implements YCPDynamicConditionEx{

	private static final YFCLogCategory logger = YFCLogCategory
			.instance(TWCCIsESorWebPickOrder.class); 
	

	@Override
	public boolean evaluateCondition(YFSEnvironment env,
			String name,
			Map mapData,
			Document inXML)
	{
		

		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		logger.debug("Input to the evaluateCondition TWCCIsESorWebPickOrder:::::"+inputDoc.toString());

		String entryType =""; 
		String strSearchCriteria2=null;
		YFCElement eleOrder = inputDoc.getDocumentElement();

		entryType=eleOrder.getAttribute("EntryType");
		strSearchCriteria2=eleOrder.getAttribute("SearchCriteria2");
		

		logger.debug("entryType="+entryType);
		// Example: EntryType WEB with SearchCriteria2 SHIP2STORE gives true, EntryType es gives
		// true, and a null EntryType gives false even when SearchCriteria2 is ship2store.
		if(entryType != null && ((strSearchCriteria2 != null && strSearchCriteria2.equalsIgnoreCase("ship2store")) || entryType.equalsIgnoreCase("ES")) ){
				return true;
			
		}	

		return false;

	}

	@Override
	public void setProperties(Map props) {
		
	}		

}
