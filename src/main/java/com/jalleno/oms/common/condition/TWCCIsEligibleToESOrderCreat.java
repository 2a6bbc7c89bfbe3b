/*
 * Checks whether an order is ready for ES order creation by writing two fixed XPath conditions
 * into mapData under the AND operator and testing each against the input. validateCondition counts
 * a condition as met when its XPath matches at least one node. mapData is cleared before the
 * conditions are written and again before every return, so the caller's entries are lost.
 */
package com.jalleno.oms.common.condition;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;

public class TWCCIsEligibleToESOrderCreat implements YCPDynamicConditionEx {
	
	private static final YFCLogCategory logger = YFCLogCategory
			.instance(TWCCIsEligibleToESOrderCreat.class); 

	@Override
	public void setProperties(Map props) {
		
	}

	@Override
	public boolean evaluateCondition(YFSEnvironment env, String name, Map mapData, Document inDoc) {

		// Clearing first replaces any configured conditions with the fixed pair below.
		mapData.clear();
		mapData.put("bOperator", "AND");
		// By XPath comparison rules, an Extn with no ExtnIsSOSent attribute does not satisfy !=
		// 'Y', so such an order fails this condition.
		mapData.put("Condition1", "/Order/Extn[@ExtnIsSOSent!='Y']");
		mapData.put("Condition2", "/Order[@Status='Released']");
		


		logger.debug("TWCCIsEligibleToESOrderCreat::evaluateCondition:: Param name -->  "
				+ name);

		logger.debug("TWCCIsEligibleToESOrderCreat::evaluateCondition:: Param mapData size -->  "
				+ mapData.size());
		
		String strKey = null;
		String bOper = mapData.get("bOperator").toString();
		logger.debug("TWCCIsEligibleToESOrderCreat::evaluateCondition:: bOperator -->  "
				+ bOper);
		
		if (mapData != null) {
			// Only keys beginning with Condition are evaluated; bOperator is skipped. Map
			// iteration order is not fixed, but with AND the outcome does not depend on it.
			for (Object objMapKey : mapData.keySet()) {

				strKey = objMapKey.toString();
				logger.debug("Name : " + strKey + " Value : "
						+ mapData.get(objMapKey));
				if (strKey != null && strKey.startsWith("Condition")) {
					// Under AND the first unmatched condition returns false; under OR the first
					// matched one returns true.
					if (bOper.equalsIgnoreCase("AND")) {
						if (!validateCondition(mapData.get(objMapKey).toString(), inDoc)) {
							logger.debug("evaluateCondition AND : false");
							mapData.clear();
							return false;
						}
					} else {
						if (bOper.equalsIgnoreCase("OR")) {
							if (validateCondition(mapData.get(objMapKey).toString(), inDoc)) {
								logger.debug("evaluateCondition OR : true");
								mapData.clear();
								return true;
							}
						}
					}
				}
			}
		}
		// Reaching here means that under AND every condition matched, and under OR none did; any
		// other operator also ends here with false.
		if (bOper.equalsIgnoreCase("AND")) {
			logger.debug("evaluateCondition Fianl : true");
			mapData.clear();
		return true;
		} else {
			logger.debug("evaluateCondition Fianl : false");
			mapData.clear();
			return false;
		}
	}

	/**
	 * Example: an order with Status Released and Extn ExtnIsSOSent N matches both conditions; an
	 * XPath error is logged and treated as no match.
	 */
	public boolean validateCondition(String xPath, Document inDoc) 
	{
		
		YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
		
		YFCNodeList<YFCElement> nList = null;

		logger.debug("xPath : " + xPath);

		try {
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
