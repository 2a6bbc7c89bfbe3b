package com.fenlatia.sterling.enterprise.oms.util;

import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.core.YFSSystem;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

/**
 * This class provides utility for API to read properties from
 * the YFS system properties.
 */
public class FenlatiaPropertiesUtil extends FenlatiaBaseApi {

	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaPropertiesUtil.class);

	/**
	 * This utility returns the property value for given property key
	 */
		public static String getPropertyValue(YFSEnvironment env, String strPropertyKey){
			
			Properties yfsProps = YFSSystem.getProperties();

			log.verbose("####Loading All Properties File in FenlatiaPropertiesUtil #####");
			// Only YFS system properties are searched.
			if(yfsProps.getProperty(strPropertyKey) != null) {
				log.verbose("#####PROPERTY KEY VALUE : "+strPropertyKey+":"+yfsProps.getProperty(strPropertyKey));	
				return yfsProps.getProperty(strPropertyKey);
			}
			
			// A missing key yields an empty string, never null. Callers cannot tell an absent key
			// from one set to empty.
			return "";
	}
}
