/*
 * Updates one header charge record addressed by HeaderChargeKey and returns the input document
 * with a Msg attribute saying whether a row changed. updateHeaderChargesTable validates the input,
 * stores the environment as the DB context field, then calls updateHeaderCharges, which reads that
 * field. The update reads the record by key, optionally sets a new HeaderKey on it, and writes it
 * with a WHERE clause narrowed by OrderHeaderKey and RecordType when given.
 */
package com.jalleno.oms.common.api;

import com.yantra.shared.dbclasses.YFS_Header_ChargesBase;
import com.yantra.shared.dbclasses.YFS_Header_ChargesDBHome;
import com.yantra.yfc.dblayer.PLTQueryBuilder;
import com.yantra.yfc.dblayer.YFCDBContext;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCUpdateHeaderChargesTable extends TWCCBaseCustomAPI {
	private YFCLogCategory logger = YFCLogCategory.instance(TWCCUpdateHeaderChargesTable.class);
	/**
	 * Set from the environment on each call to updateHeaderChargesTable; updateHeaderCharges
	 * relies on it having been set first.
	 */
	private YFCDBContext _yfcDbContext;
	private YFS_Header_ChargesDBHome dbhome = YFS_Header_ChargesDBHome.getInstance();
	
	  private void setYFCDBContext(YFSEnvironment env) throws Exception{
			// The environment object must also be a YFCDBContext, or the cast throws
			// ClassCastException.
			_yfcDbContext=(YFCDBContext)env;
		}
	
	
	public Document updateHeaderChargesTable(YFSEnvironment env, Document inXML) throws Exception {
		String strHCK = null;
		Element ipDocEle = inXML.getDocumentElement();
		// Both keys must be longer than two characters after trimming. For example, "AB" or a
		// blank value fails with MandatoryValuesMissing, and nothing is updated.
		if (ipDocEle.getAttribute("HeaderChargeKey") != null
				&& ipDocEle.getAttribute("HeaderChargeKey").trim().length() > 2 && ipDocEle.getAttribute("OrderHeaderKey") != null
				&& ipDocEle.getAttribute("OrderHeaderKey").trim().length() > 2) {
			strHCK = ipDocEle.getAttribute("HeaderChargeKey").trim();

			setYFCDBContext(env);
			
			// When no row matches, the result is reported in Msg rather than thrown. Database
			// errors arrive as the exception raised by updateHeaderCharges.
			if (updateHeaderCharges(strHCK, inXML)) {
				ipDocEle.setAttribute("Msg", "Header Charge table got updated for Given Key");
				
			}
			else {
				ipDocEle.setAttribute("Msg", "Header Charge table not Updated");
			}
		} else {
			YFSException yfse = new YFSException();
			yfse.setErrorCode("MandatoryValuesMissing");
			yfse.setErrorDescription("Please Pass Mandatory Values HeaderChargeKey and OrderHeaderKey");
			throw yfse;
		}
		return inXML;		
		
		

	}
	private boolean updateHeaderCharges(String strHeaderChargeKey, Document inXML) throws Exception {
		YFS_Header_ChargesBase chargeData = null;
		String strHeaderKey = "";
		String strOHK = "";
		String strRecType = "";
		Element ChargeE = inXML.getDocumentElement();
		// HeaderKey is the value written to the record, while OrderHeaderKey only narrows the
		// WHERE clause.
		strHeaderKey = ChargeE.getAttribute("HeaderKey");
		strOHK = ChargeE.getAttribute("OrderHeaderKey");
		strRecType = ChargeE.getAttribute("RecordType");
		
		try {
		   PLTQueryBuilder qry = new PLTQueryBuilder(dbhome,false);
	       chargeData = dbhome.selectWithPKForUpd(_yfcDbContext,strHeaderChargeKey);
		   
		   logger.debug("TWCCUpdateHeaderChargesTable:updateHeaderCharges :: strHeaderChargeKey " + strHeaderChargeKey);
			if (strHeaderKey != null && strHeaderKey.trim().length() >= 1)
				   chargeData.setHeader_Key(strHeaderKey);
			
			qry.appendWhereByDefault();
			qry.append("HEADER_CHARGES_KEY =" );
			qry.append("\'"+chargeData.getHeader_Charges_Key()+"\'");
			
			// input values are quoted literals, so embedded quotes are doubled
			if (strOHK != null && strOHK.trim().length() >= 1){
				// updateHeaderChargesTable requires OrderHeaderKey, so on that path this
				// HEADER_KEY filter is always added, and a row with a different HEADER_KEY is left
				// unchanged.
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
	        logger.debug("TWCCUpdateHeaderChargesTable:updateHeaderCharges :: Updated Records  " + count);
	                  
	        
	        if(count <=0){
	              return false;
	        }else{
	              return true;
	        }
	
	}
	catch(Exception e){
           // Any failure, including one from the key lookup, is wrapped as
           // HeaderChargesUpdateFailed with the original exception as its cause.
           logger.error("TWCCUpdateHeaderChargesTable:updateHeaderCharges :: update failed", e);
           YFSException yfse = new YFSException();
			yfse.setErrorCode("HeaderChargesUpdateFailed");
			yfse.setErrorDescription("Header charges update failed: " + e.getMessage());
			yfse.initCause(e);
			throw yfse;
	}
  }
}
