/*
 * Decides a dynamic condition that is true when data export is switched on. It can be switched on
 * through the LOG_EXPORT_DATA platform property, which is read with the getProperty API, or
 * through this condition's own EXPORT_DATA setting.
 */
package com.fenlatia.sterling.enterprise.oms.common.condition;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportData implements YCPDynamicConditionEx {

	private static YFCLogCategory log = YFCLogCategory.instance(ExportData.class);

	private Map _properties;

	/**
	 * The platform property is checked first. Only an exact, case-sensitive "Y" counts, so "y" or
	 * "Yes" give false. setProperties must have run before this method, since _properties is read
	 * here.
	 */
	public boolean evaluateCondition(YFSEnvironment env, String name, Map data, Document xmlDocument) {
		
		String sEnvExportData = getProperty(env,"LOG_EXPORT_DATA");
		String sExportData = (String) _properties.get("EXPORT_DATA");
		
		if(!YFCCommon.isVoid(sEnvExportData) && sEnvExportData.equals("Y"))
			return true;
		else if(!XmlUtils.isVoid(sExportData) && sExportData.equals("Y"))
			return true;
		else
			return false;
	}

	public String getProperty(YFSEnvironment env, String sProp){
		String sPropValue = null;

		try{
			Document docIpXml = FenlatiaXMLUtil.createDocument("GetProperty");
			Element eleIpXml = docIpXml.getDocumentElement();
			eleIpXml.setAttribute("PropertyName",sProp);

			Document docGetPropOutput = FenlatiaCommonUtil.invokeAPI(env,"getProperty",docIpXml);
			Element eleProp = docGetPropOutput.getDocumentElement();

			sPropValue = eleProp.getAttribute("PropertyValue");

			if(!YFCCommon.isVoid(sPropValue) && sPropValue.length() > 0)
				return sPropValue;
			else
				return null;
		}catch (Exception e) {
			return null;
		}
	}
	public void setProperties(Map properties) {
		_properties = properties;
	}
}
