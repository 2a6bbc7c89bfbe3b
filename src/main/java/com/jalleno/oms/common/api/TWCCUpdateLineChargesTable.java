/*
 * Updates one line charge record addressed by LineChargeKey and returns the input document with a
 * Msg attribute saying whether a row changed. updateLineChargesTable validates the input, stores
 * the environment as the DB context field, then calls updateLineCharges, which reads that field.
 * The update reads the record by key, optionally sets new LineKey and HeaderKey values on it, and
 * writes it with a WHERE clause narrowed by OrderLineKey and, when given, OrderHeaderKey and
 * RecordType.
 */
package com.jalleno.oms.common.api;

import com.yantra.shared.dbclasses.YFS_Line_ChargesBase;
import com.yantra.shared.dbclasses.YFS_Line_ChargesDBHome;
import com.yantra.yfc.dblayer.PLTQueryBuilder;
import com.yantra.yfc.dblayer.YFCDBContext;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCUpdateLineChargesTable extends TWCCBaseCustomAPI {
	private YFCLogCategory logger = YFCLogCategory.instance(TWCCUpdateLineChargesTable.class);
	/**
	 * Set from the environment on each call to updateLineChargesTable; updateLineCharges relies on
	 * it having been set first.
	 */
	private YFCDBContext _yfcDbContext;
	private YFS_Line_ChargesDBHome dbhome = YFS_Line_ChargesDBHome.getInstance();
	
	  private void setYFCDBContext(YFSEnvironment env) throws Exception{
			// The environment object must also be a YFCDBContext, or the cast throws
			// ClassCastException.
			_yfcDbContext=(YFCDBContext)env;
		}
	
	
	public Document updateLineChargesTable(YFSEnvironment env, Document inXML) throws Exception {
		String strLCK = null;
		Element ipDocEle = inXML.getDocumentElement();
		// LineChargeKey and OrderLineKey must each be longer than two characters after trimming.
		// Otherwise MandatoryValuesMissing is thrown before any database access. OrderHeaderKey is
		// optional here.
		if (ipDocEle.getAttribute("LineChargeKey") != null
				&& ipDocEle.getAttribute("LineChargeKey").trim().length() > 2 && ipDocEle.getAttribute("OrderLineKey") != null
				&& ipDocEle.getAttribute("OrderLineKey").trim().length() > 2) {
			strLCK = ipDocEle.getAttribute("LineChargeKey").trim();

			setYFCDBContext(env);
			
			// When no row matches, the result is reported in Msg rather than thrown. Database
			// errors arrive as the exception raised by updateLineCharges.
			if (updateLineCharges(strLCK, inXML)) {
				ipDocEle.setAttribute("Msg", "Line Charge table got updated for Given Key");
				
			}
			else {
				ipDocEle.setAttribute("Msg", "Line Charge table not Updated");
			}
		} else {
			YFSException yfse = new YFSException();
			yfse.setErrorCode("MandatoryValuesMissing");
			yfse.setErrorDescription("Please Pass Mandatory Values LineChargeKey and OrderLineKey");
			throw yfse;
		}
		return inXML;		
		
		

	}
	private boolean updateLineCharges(String strLineChargeKey, Document inXML) throws Exception {
		YFS_Line_ChargesBase chargeData = null;
		String strLineKey = "";
		String strOLK = "";
		String strOHK = "";
		String strHdrKey = "";
		String strRecType = "";
		Element ChargeE = inXML.getDocumentElement();
		// LineKey and HeaderKey are values written to the record, while OrderLineKey and
		// OrderHeaderKey only narrow the WHERE clause.
		strLineKey = ChargeE.getAttribute("LineKey");
		strHdrKey = ChargeE.getAttribute("HeaderKey");
		strOLK = ChargeE.getAttribute("OrderLineKey");
		strOHK = ChargeE.getAttribute("OrderHeaderKey");
		strRecType = ChargeE.getAttribute("RecordType");
		
		try {
		   PLTQueryBuilder qry = new PLTQueryBuilder(dbhome,false);
	       chargeData = dbhome.selectWithPKForUpd(_yfcDbContext,strLineChargeKey);
		   
		   logger.debug("TWCCUpdateHeaderChargesTable:updateLineCharges :: strHeaderChargeKey " + strLineChargeKey);
			if (strLineKey != null && strLineKey.trim().length() >= 1)
				   chargeData.setLine_Key(strLineKey);
			
			if (strHdrKey != null && strHdrKey.trim().length() >= 1)
				   chargeData.setHeader_Key(strHdrKey);			
			
			qry.appendWhereByDefault();
			qry.append("LINE_CHARGES_KEY =" );
			qry.append("\'"+chargeData.getLine_Charges_Key()+"\'");
			
			// input values are quoted literals, so embedded quotes are doubled
			if (strOLK != null && strOLK.trim().length() >= 1){
				// updateLineChargesTable requires OrderLineKey, so on that path this LINE_KEY
				// filter is always added, and a row with a different LINE_KEY is left unchanged.
				qry.append(" and  LINE_KEY =");
				qry.append("\'"+strOLK.trim().replace("'", "''")+"\'");
			}
			
			if (strOHK != null && strOHK.trim().length() >= 1){
				// Unlike OrderLineKey, OrderHeaderKey is not validated by the caller, so this
				// filter is added only when it is present and non-blank.
				qry.append(" and  HEADER_KEY =");
				qry.append("\'"+strOHK.trim().replace("'", "''")+"\'");
			}			
					
			if (strRecType != null && strRecType.trim().length() >= 1){
				qry.append(" and  RECORD_TYPE =");
				qry.append("\'"+strRecType.trim().replace("'", "''")+"\'");
			}
			

			
			
	        // A count of zero means the extra filters excluded the row, which produces the "not
	        // Updated" message.
	        int count = dbhome.updateWithWhere(_yfcDbContext,chargeData, qry);
	        logger.debug("TWCCUpdateLineChargesTable:updateLineCharges :: Updated Records  " + count);
	                  
	        
	        if(count <=0){
	              return false;
	        }else{
	              return true;
	        }
	
	}
	catch(Exception e){
           // Any failure, including one from the key lookup, is wrapped as LineChargesUpdateFailed
           // with the original exception as its cause. The key is included in the log.
           logger.error("TWCCUpdateLineChargesTable:updateLineCharges :: update failed for " + strLineChargeKey, e);
           YFSException yfse = new YFSException();
			yfse.setErrorCode("LineChargesUpdateFailed");
			yfse.setErrorDescription("Line Charges update failed: " + e.getMessage());
			yfse.initCause(e);
			throw yfse;
	}
  }
}
