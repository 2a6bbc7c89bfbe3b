/*
 * Serves as a base for custom APIs: it keeps the Properties the platform passes through
 * setProperties and offers logging helpers that frame a message between two dashed rulers. It also
 * inherits the constant names of FenlatiaConstants and FenlatiaXMLLiterals, so subclasses can use
 * them unqualified.
 */
package com.fenlatia.sterling.enterprise.oms.common.api;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaConstants;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.Properties;

public class FenlatiaBaseCustomAPI extends FenlatiaConstants implements YIFCustomApi, FenlatiaXMLLiterals
{

	Properties oProperties;

	public FenlatiaBaseCustomAPI()
	{
		oProperties = new Properties();
	}

	/**
	 * A null argument is ignored, so oProperties is never null: it starts as an empty Properties
	 * and is only replaced by a non-null one.
	 */
	@Override
	public void setProperties(Properties props)
	{
		if (props != null)
		{
			this.oProperties = props;
		}
	}

	public Properties getProperties()
	{
		return this.oProperties;
	}

	/**
	 * Each helper logs the same framed text at its own level; for example "x" becomes crlf, a
	 * ruler, crlf, "x", crlf, a ruler, crlf.
	 */
	protected void debug(YFCLogCategory log, String sException)
	{
		log.debug(crlf + "--------------------------------------------------------------------------------" + crlf + sException + crlf
				+ "--------------------------------------------------------------------------------" + crlf);
	}

	protected void verbose(YFCLogCategory log, String sException)
	{
		log.verbose(crlf + "--------------------------------------------------------------------------------" + crlf + sException + crlf
				+ "--------------------------------------------------------------------------------" + crlf);
	}

	protected void error(YFCLogCategory log, String sException)
	{
		log.error(crlf + "--------------------------------------------------------------------------------" + crlf + sException + crlf
				+ "--------------------------------------------------------------------------------" + crlf);
	}

	protected void warn(YFCLogCategory log, String sException)
	{
		log.warn(crlf + "--------------------------------------------------------------------------------" + crlf + sException + crlf
				+ "--------------------------------------------------------------------------------" + crlf);
	}

}
