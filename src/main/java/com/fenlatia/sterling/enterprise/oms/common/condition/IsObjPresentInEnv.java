package com.fenlatia.sterling.enterprise.oms.common.condition;

import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * Returns true when a transaction object for the value has already been stored in this
 * transaction. With SET_IN_ENV=Y, the first evaluation for a value returns false and stores it,
 * and later evaluations in the same transaction return true.
 */
public class IsObjPresentInEnv implements YCPDynamicConditionEx
{
	
	
	private static YFCLogCategory log = YFCLogCategory.instance(IsObjPresentInEnv.class);

	static final String OBJ_NAME = "OBJ_NAME";
	static final String SET_IN_ENV = "SET_IN_ENV";
	static final String ENV_KEY_PREFIX = "ENV_KEY_PREFIX";

	private Map props;

	/**
	 * The key is the literal text ENV_KEY_PREFIX plus "_" plus the value. For example, the value
	 * A1 gives the key ENV_KEY_PREFIX_A1.
	 */
	public boolean evaluateCondition(YFSEnvironment env, String name, Map conditionVariableMap, Document arg3)
	{
		// Retrieve object name
		String inputData = (String) conditionVariableMap.get((String) this.props.get(OBJ_NAME));

		// Check if object is already present in ENV
		String envData = (String) env.getTxnObject(ENV_KEY_PREFIX + "_" + inputData);

		if (envData != null && envData.length() != 0)
		{
			// Found ENV object
			log.debug("Returning True. Object found in ENV: " + envData);
			return (true);
		}
		else
		{
			log.debug("Env Object Not Found. Returning False");

			// Should we add this object to ENV for future reference?
			String setInEnv = (String) this.props.get(SET_IN_ENV);
			// SET_IN_ENV is compared case-insensitively, so "y" also enables storing.
			if (setInEnv != null && setInEnv.equalsIgnoreCase("Y"))
			{
				// Set object name for future reference
				env.setTxnObject(ENV_KEY_PREFIX + "_" + inputData, inputData);
				log.debug("Also setting in ENV: " + inputData);
			}
		}

		return (false);
	}

	public void setProperties(Map properties)
	{
		this.props = properties;
	}
}
