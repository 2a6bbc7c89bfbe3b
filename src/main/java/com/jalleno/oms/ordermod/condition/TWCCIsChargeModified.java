/*
 * Dynamic condition that reports whether the YCD_ADD_MODIFY_CHARGES transaction object reads Y,
 * case-insensitively. On every call it then resets that object to an empty string, whatever the
 * result.
 */
package com.jalleno.oms.ordermod.condition;

import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;

public class TWCCIsChargeModified implements YCPDynamicConditionEx {

    public boolean evaluateCondition(final YFSEnvironment env, final String arg1, final Map arg2, final Document arg3) {

        if (env.getTxnObject("YCD_ADD_MODIFY_CHARGES")!=null && env.getTxnObject("YCD_ADD_MODIFY_CHARGES").toString().equalsIgnoreCase("Y")){
            // Because the reset happens before returning, a second evaluation in the same
            // transaction returns false unless something sets the object to Y again.
            env.setTxnObject("YCD_ADD_MODIFY_CHARGES", "");
            return true;
        }
        env.setTxnObject("YCD_ADD_MODIFY_CHARGES", "");
        return false;
    }


    @SuppressWarnings("unchecked")
    public void setProperties(final Map arg0) {
    }

}
