package com.jalleno.oms.common.api;

import com.jalleno.oms.util.TWCCConstants;
import com.jalleno.oms.util.TWCCXMLLiterals;
import com.yantra.interop.japi.YIFCustomApi;

import java.util.Properties;

/**
 * Base class for the TWCC custom APIs: keeps the properties the host sets
 */
public class TWCCBaseCustomAPI extends TWCCConstants implements YIFCustomApi, TWCCXMLLiterals
{

	Properties oProperties;

	public TWCCBaseCustomAPI()
	{
		oProperties = new Properties();
	}

	@Override
	public void setProperties(Properties props)
	{
		// A null argument keeps the current set, so getProperties never returns null. The set
		// passed in is kept as given.
		if (props != null)
		{
			this.oProperties = props;
		}
	}

	public Properties getProperties()
	{
		return this.oProperties;
	}

}
