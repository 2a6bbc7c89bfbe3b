/*
 * A dynamic condition that returns true only when the environment's SourceSystem transaction
 * object, compared case-insensitively as a string, equals PIP_ITEM_MASTER, the value
 * TWCCManageItem sets before invoking manageItem. An absent value gives false, and the condition
 * name, parameters and value are never read.
 */
package com.jalleno.oms.item.condition;

import com.yantra.ycp.japi.YCPDynamicCondition;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

public class TWCCCheckSourceSystemCondition implements YCPDynamicCondition {
	
	private static final YFCLogCategory LOG = YFCLogCategory.instance(TWCCCheckSourceSystemCondition.class);

	@Override
	public final boolean evaluateCondition(YFSEnvironment env,String conditionName,Map conditionParams,String conditionValue){
		
		if(LOG.isInfoEnabled()){
			LOG.debug("Start evaluateCondition:");
		}
		if(LOG.isDebugEnabled()){
			LOG.debug("env: "+env);
			LOG.debug("SourceSystem: "+env.getTxnObject("SourceSystem"));
		}
		if(env.getTxnObject("SourceSystem") != null && env.getTxnObject("SourceSystem").toString().equalsIgnoreCase("PIP_ITEM_MASTER")) 
		{
			return true;
		}
		if(LOG.isInfoEnabled()){
			LOG.debug("End evaluateCondition:");
		}
		return false;
	}
	
}
