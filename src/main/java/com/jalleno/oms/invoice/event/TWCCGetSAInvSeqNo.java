/*
 * Returns an OutSeq document whose SeqNo attribute holds the next value of the sequence named by
 * the input root's SeqType, obtained from CommonUtil.getSequenceNextVal. Void input yields SeqNo "
 * ".
 */
package com.jalleno.oms.invoice.event;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCGetSAInvSeqNo extends TWCCBaseCustomAPI {
	
	private Properties twccprop;
	
	private static YFCLogCategory logger = YFCLogCategory.instance(TWCCGetSAInvSeqNo.class);
	
	@Override
	public void setProperties(Properties properties){
		// A null argument leaves any properties stored earlier in place.
		if(properties!=null){
			this.twccprop = properties;			
			}
	 }
	
	public Document publishInvoiceMsg(YFSEnvironment env, Document inDoc) throws Exception {
		
		Document outDoc = XMLUtil.createDocument("OutSeq");
		String strFenlatiaInvoiceCounter = " ";
		Element _rootEl = null;		
		// Only non-void input reaches the sequence call; otherwise the " " placeholder is
		// returned.
		if (!YFCCommon.isVoid(inDoc)) {
			_rootEl = inDoc.getDocumentElement();
			String strForSequencer = _rootEl.getAttribute("SeqType");			
			strFenlatiaInvoiceCounter = CommonUtil.getSequenceNextVal(env,strForSequencer);		
		}
		outDoc.getDocumentElement().setAttribute("SeqNo", strFenlatiaInvoiceCounter);

		return outDoc;
	}

}
