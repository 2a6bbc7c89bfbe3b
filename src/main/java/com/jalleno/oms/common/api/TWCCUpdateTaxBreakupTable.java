/*
 * Updates one tax breakup row from the input document's attributes and returns that same document
 * with a Msg attribute giving the outcome. updateTaxBreakupTable checks the keys, casts the
 * environment into the shared DB context field and then calls updateTaxBreakup. That method reads
 * the row by its key, overlays new Tax, HeaderKey and LineKey values, and writes the row back
 * under a where clause built from the row key and optional filters. The context field must be set
 * before updateTaxBreakup runs, because that method uses it for both the select and the update.
 */
package com.jalleno.oms.common.api;

import com.yantra.shared.dbclasses.YFS_Tax_BreakupBase;
import com.yantra.shared.dbclasses.YFS_Tax_BreakupDBHome;
import com.yantra.yfc.dblayer.PLTQueryBuilder;
import com.yantra.yfc.dblayer.YFCDBContext;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCUpdateTaxBreakupTable extends TWCCBaseCustomAPI {

	// Instance of the Logger
	private YFCLogCategory logger = YFCLogCategory.instance(TWCCUpdateTaxBreakupTable.class);
	/**
	 * Set from the environment on each call to updateTaxBreakupTable and read by updateTaxBreakup
	 * for the select and the update.
	 */
	private YFCDBContext _yfcDbContext;

	private YFS_Tax_BreakupDBHome dbhome = YFS_Tax_BreakupDBHome.getInstance();

	private void setYFCDBContext(YFSEnvironment env) throws Exception {
		_yfcDbContext = (YFCDBContext) env;
	}

	/**
	 * Validates the mandatory keys and calls updateTaxBreakup for the update process
	 * 
	 * @param env environment, also used as the DB context
	 * @param inXML input carrying TaxBreakupKey and OrderHeaderKey or OrderLineKey
	 * @return the input document with a Msg attribute set
	 */
	public Document updateTaxBreakupTable(YFSEnvironment env, Document inXML)
			throws Exception {
		String strTBK = null;
		Element ipDocEle = inXML.getDocumentElement();

		// Because && binds tighter than ||, this rejects a TaxBreakupKey shorter than three
		// characters after trimming, or both order keys shorter than three; one usable order key
		// is enough, so TaxBreakupKey "ABC12" with only OrderLineKey set passes.
		if (ipDocEle.getAttribute("TaxBreakupKey") == null
				|| ipDocEle.getAttribute("TaxBreakupKey").trim().length() <= 2
				|| (ipDocEle.getAttribute("OrderHeaderKey") == null || ipDocEle
						.getAttribute("OrderHeaderKey").trim().length() <= 2)
				&& (ipDocEle.getAttribute("OrderLineKey") == null || ipDocEle
						.getAttribute("OrderLineKey").trim().length() <= 2)) {
			YFSException yfse = new YFSException();
			yfse.setErrorCode("MandatoryValuesMissing");
			yfse.setErrorDescription("Please Pass Mandatory Values TaxBreakupKey and OrderHeaderKey (OR)  TaxBreakupKey and OrderLineKey");
			throw yfse;

		}

		strTBK = ipDocEle.getAttribute("TaxBreakupKey").trim();

		setYFCDBContext(env);
		if (updateTaxBreakup(strTBK, inXML)) {
			ipDocEle.setAttribute("Msg", "Tax table got updated for Given Key");
		} else
			ipDocEle.setAttribute("Msg", "Tax Breakeup not Updated");
		return inXML;
	}

	/**
	 * Returns true only when at least one row was updated; the new values come from Tax, HeaderKey
	 * and LineKey, while OrderHeaderKey, OrderLineKey and RecordType only narrow which row may
	 * match.
	 */
	private boolean updateTaxBreakup(String strTaxBreakupKey, Document inXML)
			throws Exception {
		YFS_Tax_BreakupBase taxData = null;
		String strTax = "", strHeaderKey = "", strLineKey = "";
		String strOHK = "", strOLK = "", strRecType = "";

		Element taxE = inXML.getDocumentElement();

		strTax = taxE.getAttribute("Tax");
		strHeaderKey = taxE.getAttribute("HeaderKey");
		strLineKey = taxE.getAttribute("LineKey");

		strOHK = taxE.getAttribute("OrderHeaderKey");
		strOLK = taxE.getAttribute("OrderLineKey");
		strRecType = taxE.getAttribute("RecordType");

		try {
			PLTQueryBuilder qry = new PLTQueryBuilder(dbhome,false);
			
			taxData = dbhome.selectWithPKForUpd(_yfcDbContext,
					strTaxBreakupKey);

			logger.debug("TWCCUpdateTaxBreakupTable:updateTaxBreakup :: strTaxBreakupKey "
					+ strTaxBreakupKey);

			// A blank attribute leaves the stored value unchanged; Tax "12.50" is stored as 12.5,
			// and a non-numeric Tax throws into the catch below.
			if (strTax != null && strTax.trim().length() >= 1)
				taxData.setTax(Double.parseDouble(strTax));

			if (strHeaderKey != null && strHeaderKey.trim().length() >= 1)
				taxData.setHeader_Key(strHeaderKey);

			if (strLineKey != null && strLineKey.trim().length() >= 1)
				taxData.setLine_Key(strLineKey);

			logger.debug("TWCCUpdateTaxBreakupTable:updateTaxBreakup :: TaxData"
					+ taxData.toString());

			logger.debug("TWCCUpdateTaxBreakupTable:updateTaxBreakup :: TaxBreakupKey"
					+ taxData.getTax_Breakup_Key());
			logger.debug("TWCCUpdateTaxBreakupTable:updateTaxBreakup :: HeaderKey"
					+ taxData.getHeader_Key());
			logger.debug("TWCCUpdateTaxBreakupTable:updateTaxBreakup :: LineKey"
					+ taxData.getLine_Key());

			qry.appendWhereByDefault();
			qry.append("TAX_BREAKUP_KEY =");
			// The key is read back from the selected row, so each optional filter below can only
			// narrow the match, down to no rows at all.
			qry.append("'" + taxData.getTax_Breakup_Key() + "'");

			// input values are quoted into the SQL, so single quotes are escaped
			if (strOHK != null && strOHK.trim().length() >= 1) {
				qry.append(" and  HEADER_KEY =");
				qry.append("'" + strOHK.trim().replace("'", "''") + "'");
			}

			if (strOLK != null && strOLK.trim().length() >= 1) {
				qry.append(" and LINE_KEY =");
				qry.append("'" + strOLK.trim().replace("'", "''") + "'");
			}

			if (strRecType != null && strRecType.trim().length() >= 1) {
				qry.append(" and  RECORD_TYPE =");
				qry.append("'" + strRecType.trim().replace("'", "''") + "'");
			}

			int count = dbhome.updateWithWhere(_yfcDbContext, taxData, qry);

			logger.debug("TWCCUpdateTaxBreakupTable:updateTaxBreakup :: Updated Records  "
					+ count);

			// A zero count, for example when OrderLineKey differs from the row's LINE_KEY, makes
			// the caller set the not-updated message instead of throwing.
			if (count <= 0)
				return false;
			else
				return true;

		} catch (Exception ex) {
			// Every exception from the select, the Tax parse or the update becomes the same
			// TaxBreakupUpdateFailed error, so callers cannot tell these failures apart by code.
			logger.debug("Resource is busy retry later");
			YFSException yfse = new YFSException();
			yfse.setErrorCode("TaxBreakupUpdateFailed");
			yfse.setErrorDescription("Resource is busy retry later");
			throw yfse;
		}
	}
}
