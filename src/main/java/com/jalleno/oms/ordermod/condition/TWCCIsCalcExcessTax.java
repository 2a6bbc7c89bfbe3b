/*
 * Dynamic condition that is true only when the transaction object isExcessTax is set and its
 * string form equals Y, case-insensitively. An absent object or any other value gives false, and
 * the condition name, parameters and value arguments are not consulted.
 */
package com.jalleno.oms.ordermod.condition;

import com.yantra.ycp.japi.YCPDynamicCondition;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

public class TWCCIsCalcExcessTax implements YCPDynamicCondition{

    private static final YFCLogCategory LOG = YFCLogCategory.instance(TWCCIsCalcExcessTax.class);
    public final boolean evaluateCondition(final YFSEnvironment env, final String conditionName, final Map params, final String value) {

        if(LOG.isDebugEnabled()){
        	LOG.debug("Start evaluateCondition:");
        }
        if(LOG.isDebugEnabled()){
        	LOG.debug("env: "+env);
        	LOG.debug("isExcessTax: "+env.getTxnObject("isExcessTax"));
        }
        // The object is read twice, and the null test on the first read keeps toString from
        // running on an absent entry.
        if (env.getTxnObject("isExcessTax")!=null && env.getTxnObject("isExcessTax").toString().equalsIgnoreCase("Y")){
        	return true;
        }
    	if(LOG.isDebugEnabled()){
    			LOG.debug("End evaluateCondition:");
    	}
        return false;
    }
	
}
