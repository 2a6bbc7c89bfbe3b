package com.fenlatia.sterling.enterprise.oms.util;

import com.yantra.interop.japi.YIFCustomApi;

import java.util.Properties;

/**
 * Base class for all the custom API's
 */
public class FenlatiaBaseCustomAPI extends FenlatiaConstants implements YIFCustomApi, FenlatiaXMLLiterals {
	/**
	 * Starts empty so getProperties never returns null before the framework calls setProperties.
	 */
	Properties oProperties = new Properties();

	/**
   * This method sets the property to a custom API
   * @param oProperties
   */
public void setProperties(Properties oProperties) {
		// A null argument keeps the previous properties instead of clearing them.
		if (oProperties != null) {
			this.oProperties = oProperties;
		}
	}

	/**
   * This method gets the property of a custom API
   * @return
   */
	public Properties getProperties() {
		return this.oProperties;
	}

}
