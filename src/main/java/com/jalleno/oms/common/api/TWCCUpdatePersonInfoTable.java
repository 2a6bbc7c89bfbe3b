/*
 * Updates one person-info (address and contact) row tied to an order and records what changed.
 * updatePersonInfoTable resolves the order through getCompleteOrderDetails. It then picks or
 * checks the person-info key against the order's ship-to, bill-to or line ship-to keys, and
 * confirms the row exists while collecting its old values. Next it writes the supplied non-blank
 * attributes and, for a resolved order, sends an order note with the old and new values through
 * changeOrder. Instance fields carry state between these steps: getPersonInfoKey sets
 * strOrderHeaderKey and the two buffers gather the note text, so the private methods must run in
 * that order after setYFCDBContext. updatePersonInfo1 is a separate entry that writes straight to
 * a given key without those checks or the note.
 */
package com.jalleno.oms.common.api;

import com.jalleno.oms.ordermod.api.TWCCBuildOrderNotesRequest;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.shared.dbclasses.YFS_Person_InfoBase;
import com.yantra.shared.dbclasses.YFS_Person_InfoDBHome;
import com.yantra.shared.dbi.YFS_Person_Info;
import com.yantra.yfc.dblayer.PLTQueryBuilder;
import com.yantra.yfc.dblayer.YFCDBContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Instances keep per-call state in the fields below, which the public entry point fills step by
 * step.
 */
public class TWCCUpdatePersonInfoTable extends TWCCBaseCustomAPI{
	private YFCLogCategory logger = YFCLogCategory.instance(com.jalleno.oms.common.api.TWCCUpdatePersonInfoTable.class);
	/**
	 * Database context used by every read and write below; it is null until setYFCDBContext runs,
	 * so both public methods call that before touching the table.
	 */
	private YFCDBContext _yfcDbContext;
	/**
	 * Data-access home for the person-info table, used to build queries, read rows and write
	 * updates.
	 */
	private YFS_Person_InfoDBHome dbhome = YFS_Person_InfoDBHome.getInstance();
	/**
	 * Order header key of the resolved order; set in getPersonInfoKey and read afterwards to
	 * decide whether an order note is sent.
	 */
	private String strOrderHeaderKey ="";	
	/**
	 * Note text of prior field values, filled by isPersonInfoKeyExistsinDB and later joined with
	 * the new values; both buffers start with a fixed label and are only appended to here.
	 */
	private StringBuffer strOldValues = new StringBuffer("Old Values ");
	/**
	 * Note text of new field values, filled by updatePersonInfo for each attribute it writes.
	 */
	private StringBuffer strNewValues = new StringBuffer("New Values ");

	
	/**
	 * Input root names the order by OrderHeaderKey, or by OrderNo with DocumentType and
	 * EnterpriseCode, plus an optional PersonInfoKey and the new attribute values. Returns the
	 * same input document with a Msg attribute set, or throws a YFSException with code
	 * MandatoryValuesMissing, PfoKeyNotBelongsToOrder, PKeyNotExists or PersonInfoUpdateFailed.
	 */
	public Document updatePersonInfoTable(YFSEnvironment env, Document inXML) throws Exception {
		String strPersonInfoKey="";
		boolean updateFromChangeOrder = false;
		
		// Create New getOrderDetails API INput XML
		Document getOrderIn = XMLUtil.createDocument("Order");
		// getOrderIn becomes the input to getCompleteOrderDetails; its root gets either the header
		// key or the order-number triple below.
		Element orderEle = getOrderIn.getDocumentElement();
		
		Element inputDocEle = inXML.getDocumentElement();

		// InsideChangeOrder=Y in any letter case marks a call made from inside a change-order
		// flow; its only effect is to suppress the changeOrder note call further down.
		if(!inputDocEle.getAttribute("InsideChangeOrder").trim().isEmpty() && inputDocEle.getAttribute("InsideChangeOrder").trim().equalsIgnoreCase("Y")){
			updateFromChangeOrder  =  true;
		}
		
		// Getting PersonInfoKey
		if(inputDocEle.getAttribute("PersonInfoKey") != null && inputDocEle.getAttribute("PersonInfoKey").trim().length() > 2) {
			strPersonInfoKey = inputDocEle.getAttribute("PersonInfoKey");
		}
		
		// Retrieving PersonInfoKey
		if(inputDocEle.getAttribute("OrderHeaderKey") != null && inputDocEle.getAttribute("OrderHeaderKey").trim().length() > 2) {
			orderEle.setAttribute("OrderHeaderKey", inputDocEle.getAttribute("OrderHeaderKey"));
			// The result replaces the caller's key: it is the trimmed caller key, or the ship-to
			// key when none was given.
			strPersonInfoKey = getPersonInfoKey(env,getOrderIn, strPersonInfoKey);
		} else {
			
			// All three must be longer than two characters after trimming; for example
			// EnterpriseCode "AB" fails and raises MandatoryValuesMissing before any API call.
			if(!(inputDocEle.getAttribute("OrderNo") != null && inputDocEle.getAttribute("OrderNo").trim().length() > 2
					&& inputDocEle.getAttribute("DocumentType") != null && inputDocEle.getAttribute("DocumentType").trim().length() > 2
					&& inputDocEle.getAttribute("EnterpriseCode") != null && inputDocEle.getAttribute("EnterpriseCode").trim().length() > 2)) {
				
				YFSException yfse = new YFSException();
				yfse.setErrorCode("MandatoryValuesMissing");
				yfse.setErrorDescription("Please Pass Mandatory Values OrderHeaderKey OR DocumentType,EnterpriseCode and OrderNo ");
				throw yfse;
			}
			orderEle.setAttribute("OrderNo", inputDocEle.getAttribute("OrderNo"));
			orderEle.setAttribute("DocumentType", inputDocEle.getAttribute("DocumentType"));
			orderEle.setAttribute("EnterpriseCode", inputDocEle.getAttribute("EnterpriseCode"));
			strPersonInfoKey = getPersonInfoKey(env,getOrderIn, strPersonInfoKey);
		}

		// Must run before the DB checks, which read _yfcDbContext.
		setYFCDBContext(env);
		// An empty key from getPersonInfoKey also lands in the PKeyNotExists branch, because the
		// lookup returns false for a void key.
		if(isPersonInfoKeyExistsinDB(strPersonInfoKey, inXML)) {
			if(updatePersonInfo(strPersonInfoKey, inXML)) {
				
				// Changing Order notes
				if(strOrderHeaderKey != null && strOrderHeaderKey.trim().length() > 2) {
					
					TWCCBuildOrderNotesRequest notesReq = new TWCCBuildOrderNotesRequest();
					// Joins old and new values into one note text, e.g. "Old Values PersonInfoKey
					// : K1 City :Austin " then a newline then "New Values City :Dallas ".
					strOldValues.append("\n");
					strOldValues.append(strNewValues);
					// Inside a change-order flow the joined text is still built but no changeOrder
					// call is made.
					if(!updateFromChangeOrder){
						// The note request is built from the order key, the joined text and a
						// fixed reason string, then sent through changeOrder.
						Document changOrderNoteIn	=	notesReq.buildNoteRequestForChangeOrder(strOrderHeaderKey, strOldValues.toString(), "PersonInfoTableUpdate");
						CommonUtil.invokeAPI(env,"changeOrder",changOrderNoteIn);
						}
				}
				// The outcome is reported on the input root itself, which is returned as the
				// output.
				inputDocEle.setAttribute("Msg", "Given PersonInfo got updated");
			} else {
				// Reached when the update statement reported zero affected rows.
				inputDocEle.setAttribute("Msg", "PersonInfoKey not Updated");
			}
			return inXML;
		} else {
			YFSException yfse = new YFSException();
			yfse.setErrorCode("PKeyNotExists");
			yfse.setErrorDescription("Given PersonInfoKey not exists");
			throw yfse;
		}
	}
	
	/**
	 * The environment object must also be a YFCDBContext; otherwise the cast throws
	 * ClassCastException.
	 */
	private void setYFCDBContext(YFSEnvironment env) throws Exception {
		_yfcDbContext =(YFCDBContext)env;
	}
	
	/**
	 * Calls getCompleteOrderDetails with a small template and returns the key to update. That is
	 * the caller's key if it matches the order's ShipToKey, BillToKey or any order line's
	 * ShipToKey, or the ship-to PersonInfoKey when no key was given. Sets strOrderHeaderKey from
	 * the order output and throws PfoKeyNotBelongsToOrder when a given key matches none.
	 */
	private String getPersonInfoKey(YFSEnvironment env,Document getOrderInput, String strPInfoKey) throws Exception {
		String retPersonInfoKey = "";
		
		// Creating getCompleteOrderDetails template
		YFCDocument getOrderTemp = YFCDocument.createDocument("Order");
		// Template attributes with empty values ask the API to return those attributes; only these
		// are read below.
		getOrderTemp.getDocumentElement().setAttribute("OrderHeaderKey", "");
		getOrderTemp.getDocumentElement().setAttribute("ShipToKey", "");
		getOrderTemp.getDocumentElement().setAttribute("BillToKey", "");
		YFCElement personInfoTemE = getOrderTemp.getDocumentElement().createChild("PersonInfoShipTo");
		personInfoTemE.setAttribute("PersonInfoKey", "");
		
		YFCElement orderLinesTemE = getOrderTemp.getDocumentElement().createChild("OrderLines");
		YFCElement orderLineTemE = orderLinesTemE.createChild("OrderLine");
		// Line-level ShipToKey is needed for the XPath match against the caller's key.
		orderLineTemE.setAttribute("OrderLineKey", " ");
		orderLineTemE.setAttribute("ShipToKey", " ");
		
		// The API output is wrapped as a YFCDocument for the element helpers below, while
		// getDocument() exposes the DOM for the XPath query.
		YFCDocument OrdDetailsPersonInfo = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, getOrderTemp.getDocument(),
				"getCompleteOrderDetails", getOrderInput));
		
		// Getting PersonInfoKey from Ship/Bill/OrderLine
		YFCElement  getOrdPersonInfoDoc = OrdDetailsPersonInfo.getDocumentElement();
		YFCNodeList<YFCElement> personInfoEls = getOrdPersonInfoDoc.getElementsByTagName("PersonInfoShipTo");
		// Only the first PersonInfoShipTo found anywhere in the output is used for the fallback.
		YFCElement personInfoE = personInfoEls.item(0);

		// The field is assigned here on every path, before the key is checked.
		String strOHK = strOrderHeaderKey = getOrdPersonInfoDoc.getAttribute("OrderHeaderKey");
		// Checking given personInfoKey belongs to given Order
		if(strPInfoKey != null && (strPInfoKey == null || strPInfoKey.trim().length() >= 2)) {
			if(strPInfoKey.trim().length() > 2) {
				String strShipToKey = "";
				String strBillToKey  = "";

				XPathFactory factory = XPathFactory.newInstance();
				XPath xPath = factory.newXPath();
				strShipToKey = getOrdPersonInfoDoc.getAttribute("ShipToKey");
				strBillToKey = getOrdPersonInfoDoc.getAttribute("BillToKey");

				//Getting all OrderLine Nodes having given ShipToKey
				final String shipToKeyParam = strPInfoKey.trim();
				// The resolver returns the trimmed key for any variable name, so $shipToKey in the
				// expression binds to it; binding it as a variable keeps quotes in the key from
				// changing the expression.
				xPath.setXPathVariableResolver(variableName -> shipToKeyParam);
				// Selects order lines whose ShipToKey equals the key; a non-empty result means the
				// key belongs to a line-level address.
				NodeList nl = (NodeList) xPath.evaluate("/Order/OrderLines/OrderLine[@ShipToKey=$shipToKey]", OrdDetailsPersonInfo.getDocument(), XPathConstants.NODESET);
				// Header ship-to and bill-to keys are compared case-insensitively, before
				// line-level keys are considered.
				if(strPInfoKey.trim().equalsIgnoreCase(strShipToKey.trim())) {
					retPersonInfoKey = strPInfoKey.trim();
					strOrderHeaderKey = strOHK;
				} else if(strPInfoKey.trim().equalsIgnoreCase(strBillToKey.trim())) {
					retPersonInfoKey = strPInfoKey.trim();
					strOrderHeaderKey = strOHK;
				} else if(nl.getLength() > 0){
					retPersonInfoKey = strPInfoKey.trim();
					strOrderHeaderKey = strOHK;
				} else {
					// A key matching no header or line address is rejected before any database
					// access.
					YFSException yfse = new YFSException();
					yfse.setErrorCode("PfoKeyNotBelongsToOrder");
					yfse.setErrorDescription("Given Person Info Key Not belongs to Order");
					throw yfse;
				}
				
			}
		} else {
			// With no caller key, the order's ship-to person info is used; if it is blank the
			// empty string is returned and the caller later raises PKeyNotExists.
			if(personInfoE.getAttribute("PersonInfoKey") != null && personInfoE.getAttribute("PersonInfoKey").trim().length() > 2) {
				retPersonInfoKey = personInfoE.getAttribute("PersonInfoKey");
				strOrderHeaderKey = strOHK;
				logger.debug("TWCCUpdatePersonInfoTable:getPersonInfoKey :: PersonInfoKey "+retPersonInfoKey);
			}
		}
		
		return retPersonInfoKey;
	}
	
	/**
	 * Reads the row for the key and returns true only when its stored key is longer than two
	 * characters. Along the way it appends to strOldValues the stored key and the current value of
	 * every field the input supplies, so the note shows prior values only for the fields being
	 * changed.
	 */
	private boolean isPersonInfoKeyExistsinDB(String strPersonInfoKey, Document inXML) throws Exception {
		//Searching for PersonInfoKey in DB
        try
        {
            PLTQueryBuilder qry = new PLTQueryBuilder(dbhome, false);
        
            qry.appendWhereByDefault();

            qry.append("PERSON_INFO_KEY =");
    		// A void key ends the check with false before any query runs.
    		if(YFCCommon.isVoid(strPersonInfoKey)) {
                return false;
    		}
    		// The key is appended as a quoted literal with single quotes doubled, so a key like
    		// AB'C becomes 'AB''C'.
    		qry.append("'"+strPersonInfoKey.replace("'", "''")+"'");
    		
    		logger.debug("Select * from omsdb.yfs_person_info " + qry.getReadableWhereClause());
    		
    		// Only the first returned row is used below.
    		List<YFS_Person_Info> personInfoList = dbhome.listWithWhere(_yfcDbContext, qry, 1);
    		logger.debug("TWCCUpdatePersonInfoTable:isPersonInfoKeyExistsinDB getPersonInfoData::List Size "+personInfoList.size());
    		if(personInfoList.size() == 0) {
    			return false;
    		}
    		
            String PIK = personInfoList.get(0).getPerson_Info_Key();
    		// A two-character stored key passes this check but fails the final one, so the method
    		// returns false after that key's old values have been appended.
    		if(PIK == null || PIK.trim().length() < 2) {
    			return false;
    		}
    		
    			strOldValues.append("PersonInfoKey");
    			strOldValues.append(" : ");
    			strOldValues.append(PIK);
    			strOldValues.append(" ");
    			
    		Element orderE = inXML.getDocumentElement();
    		// Each field is recorded only when the input carries a non-blank value for it,
    		// matching the fields updatePersonInfo will write; the format is name, space, colon,
    		// value, space, e.g. "City :Austin ".
    		if(orderE.getAttribute("FirstName") != null && orderE.getAttribute("FirstName").trim().length() >= 1) {
    			strOldValues.append("FirstName");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getFirst_Name());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("LastName") != null && orderE.getAttribute("LastName").trim().length() >= 1) {
    			strOldValues.append("LastName");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getLast_Name());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("AddressLine1") != null && orderE.getAttribute("AddressLine1").trim().length() >= 1) {
    			strOldValues.append("AddressLine1");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getAddress_Line1());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("AddressLine2") != null && orderE.getAttribute("AddressLine2").trim().length() >= 1) {
    			strOldValues.append("AddressLine2");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getAddress_Line2());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("AddressLine3") != null && orderE.getAttribute("AddressLine3").trim().length() >= 1) {
    			strOldValues.append("AddressLine3");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getAddress_Line3());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("AddressLine4") != null && orderE.getAttribute("AddressLine4").trim().length() >= 1) {
    			strOldValues.append("AddressLine4");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getAddress_Line4());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("AddressLine5") != null && orderE.getAttribute("AddressLine5").trim().length() >= 1) {
    			strOldValues.append("AddressLine5");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getAddress_Line5());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("AddressLine6") != null && orderE.getAttribute("AddressLine6").trim().length() >= 1) {
    			strOldValues.append("AddressLine6");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getAddress_Line6());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("City") != null && orderE.getAttribute("City").trim().length() >= 1) {
    			strOldValues.append("City");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getCity());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("Country") != null && orderE.getAttribute("Country").trim().length() >= 1) {
    			strOldValues.append("Country");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getCountry());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("DayPhone") != null && orderE.getAttribute("DayPhone").trim().length() >= 1) {
    			strOldValues.append("DayPhone");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getDay_Phone());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("EMailID") != null && orderE.getAttribute("EMailID").trim().length() >= 1) {
    			strOldValues.append("EMailID");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getEmailid());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("State") != null && orderE.getAttribute("State").trim().length() >= 1) {
    			strOldValues.append("State");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getState());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("ZipCode") != null && orderE.getAttribute("ZipCode").trim().length() >= 1) {
    			strOldValues.append("ZipCode");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getZip_Code());
    			strOldValues.append(" ");
    		}
    		if(orderE.getAttribute("IsAddressVerified") != null && orderE.getAttribute("IsAddressVerified").trim().length() >= 1) {
    			strOldValues.append("IsAddressVerified");
    			strOldValues.append(" :");
    			strOldValues.append(personInfoList.get(0).getIs_Address_Verified());
    			strOldValues.append(" ");
    		}
          
    		// Returns true only for a stored key longer than two characters.
    		if(PIK == null || PIK.trim().length() <= 2) {
    			return false;
    		} else {
    			logger.debug("TWCCUpdatePersonInfoTable:isPersonInfoKeyExistsinDB :: PersonInfoKey "+PIK);
    			return true;
    		}
        }
        catch(Exception e) {
            throw e;
        }
	}
	
	/**
	 * Reads the row by primary key, copies each non-blank input attribute onto it, records each
	 * written value in strNewValues, and writes the row back. Returns true when at least one row
	 * was updated; any exception inside the try becomes a YFSException with code
	 * PersonInfoUpdateFailed.
	 */
	private boolean updatePersonInfo(String strPersonInfoKey, Document inXML) throws Exception { 
		YFS_Person_InfoBase personInfoData = null;
		
		String strAddressL1 = "";
		String strAddressL2 = "";
		String strAddressL3 = "";
		String strAddressL4 = "";
		String strAddressL5 = "";
		String strAddressL6 = "";
		String strCity = "";
		String strCountry = "";
		String strDayPhone = "";
		String strEmailID = "";
		String strFirstName = "";
		String strLastName = "";
		String strState = "";
		String strZipCode = "";
		String strIsAddressVerified ="";
		
		
		Element orderE = inXML.getDocumentElement();

		// DOM getAttribute returns an empty string for an absent attribute, which the length
		// checks below skip, so absent fields keep their stored values.
		strAddressL1 = orderE.getAttribute("AddressLine1");
		strAddressL2 = orderE.getAttribute("AddressLine2");
		strAddressL3 = orderE.getAttribute("AddressLine3");
		strAddressL4 = orderE.getAttribute("AddressLine4");
		strAddressL5 = orderE.getAttribute("AddressLine5");
		strAddressL6 = orderE.getAttribute("AddressLine6");
		strCity = orderE.getAttribute("City");
		strCountry = orderE.getAttribute("Country");
		strDayPhone = orderE.getAttribute("DayPhone");
		strEmailID = orderE.getAttribute("EMailID");
		strFirstName = orderE.getAttribute("FirstName");
		strLastName = orderE.getAttribute("LastName");
		strState = orderE.getAttribute("State");
		strZipCode = orderE.getAttribute("ZipCode");
		strIsAddressVerified = orderE.getAttribute("IsAddressVerified");

		
		try
        {
            PLTQueryBuilder qry = new PLTQueryBuilder(dbhome, false);

            // The setters below change only this in-memory row object until updateWithWhere runs.
            personInfoData = dbhome.selectWithPKForUpd(_yfcDbContext, strPersonInfoKey);
            logger.debug("TWCCUpdatePersonInfoTable:updatePersonInfo :: strPersonInfoKey"+strPersonInfoKey);			
    		
    		// The value "Space" blanks the field
    		if(strFirstName != null && strFirstName.trim().length() >= 1) {
    			// A whitespace-only value is skipped. The literal Space, in any case, writes a
    			// single blank and appends the field name with no value to the note, e.g.
    			// "FirstName : ".
    			if(strFirstName.equalsIgnoreCase("Space")){
    				personInfoData.setFirst_Name(" ");
    				strNewValues.append("FirstName");
    				strNewValues.append(" : ");
    			}else{
    			personInfoData.setFirst_Name(strFirstName);
    			strNewValues.append("FirstName");
    			strNewValues.append(" :");
    			strNewValues.append(strFirstName);
    			strNewValues.append(" ");
    			}
    		}
    		if(strLastName != null && strLastName.trim().length() >= 1) {
    			if(strLastName.equalsIgnoreCase("Space")){
    				personInfoData.setLast_Name(" ");
    				strNewValues.append("LastName");
    				strNewValues.append(" : ");
    			}else{
    			personInfoData.setLast_Name(strLastName);
    			strNewValues.append("LastName");
    			strNewValues.append(" :");
    			strNewValues.append(strLastName);
    			strNewValues.append(" ");
    		}
    		}
    		if(strAddressL1 != null && strAddressL1.trim().length() >= 1) {
    			if(strAddressL1.equalsIgnoreCase("Space")){
    				personInfoData.setAddress_Line1(" ");
    				strNewValues.append("AddressLine1");
    				strNewValues.append(" : ");
    			}else{
    			personInfoData.setAddress_Line1(strAddressL1);
    			strNewValues.append("AddressLine1");
    			strNewValues.append(" :");
    			strNewValues.append(strAddressL1);
    			strNewValues.append(" ");
    			}
    		}
    		if(strAddressL2 != null && strAddressL2.trim().length() >= 1) {
    			if(strAddressL2.equalsIgnoreCase("Space")){
    				personInfoData.setAddress_Line2(" ");
    				strNewValues.append("AddressLine2");
    				strNewValues.append(" : ");
    			}else{
    			personInfoData.setAddress_Line2(strAddressL2);
    			strNewValues.append("AddressLine2");
    			strNewValues.append(" :");
    			strNewValues.append(strAddressL2);
    			strNewValues.append(" ");
    			}
    		}
    		if(strAddressL3 != null && strAddressL3.trim().length() >= 1) {
    			if(strAddressL3.equalsIgnoreCase("Space")){
    				personInfoData.setAddress_Line3(" ");
    				strNewValues.append("AddressLine3");
    				strNewValues.append(" : ");
    			}else{
    			personInfoData.setAddress_Line3(strAddressL3);
    			strNewValues.append("AddressLine3");
    			strNewValues.append(" :");
    			strNewValues.append(strAddressL3);
    			strNewValues.append(" ");
    			}
    		}
    		if(strAddressL4 != null && strAddressL4.trim().length() >= 1) {
    			if(strAddressL4.equalsIgnoreCase("Space")){
    				personInfoData.setAddress_Line4(" ");
    				strNewValues.append("AddressLine4");
    				strNewValues.append(" : ");
    			}else{
    			personInfoData.setAddress_Line4(strAddressL4);
    			strNewValues.append("AddressLine4");
    			strNewValues.append(" :");
    			strNewValues.append(strAddressL4);
    			strNewValues.append(" ");
    			}
    		}
    		if(strAddressL5 != null && strAddressL5.trim().length() >= 1) {
    			if(strAddressL5.equalsIgnoreCase("Space")){
    				personInfoData.setAddress_Line5(" ");
    				strNewValues.append("AddressLine5");
    				strNewValues.append(" : ");
    			}else{
    			personInfoData.setAddress_Line5(strAddressL5);
    			strNewValues.append("AddressLine5");
    			strNewValues.append(" :");
    			strNewValues.append(strAddressL5);
    			strNewValues.append(" ");
    			}
    		}
    		if(strAddressL6 != null && strAddressL6.trim().length() >= 1) {
    			if(strAddressL6.equalsIgnoreCase("Space")){
    				personInfoData.setAddress_Line6(" ");
    				strNewValues.append("AddressLine6");
    				strNewValues.append(" : ");
    			}else{
    			personInfoData.setAddress_Line6(strAddressL6);
    			strNewValues.append("AddressLine6");
    			strNewValues.append(" :");
    			strNewValues.append(strAddressL6);
    			strNewValues.append(" ");
    			}
    		}
    		if(strCity != null && strCity.trim().length() >= 1) {
    			if(strCity.equalsIgnoreCase("Space")){
    				personInfoData.setCity(" ");
    				strNewValues.append("City");
    				strNewValues.append(" : ");
    			}else{
    			personInfoData.setCity(strCity);
    			strNewValues.append("City");
    			strNewValues.append(" :");
    			strNewValues.append(strCity);
    			strNewValues.append(" ");
    			}
    		}
    		if(strCountry != null && strCountry.trim().length() >= 1) {
    			if(strCountry.equalsIgnoreCase("Space")){
    				personInfoData.setCountry(" ");
    				strNewValues.append("Country");
    				strNewValues.append(" : ");
    			}else{
    			personInfoData.setCountry(strCountry);
    			strNewValues.append("Country");
    			strNewValues.append(" :");
    			strNewValues.append(strCountry);
    			strNewValues.append(" ");
    			}
    		}
    		if(strDayPhone != null && strDayPhone.trim().length() >= 1) {
    			if(strDayPhone.equalsIgnoreCase("Space")){
    				personInfoData.setDay_Phone(" ");
    				strNewValues.append("DayPhone");
    				strNewValues.append(" : ");
    			}else{
    			personInfoData.setDay_Phone(strDayPhone);
    			strNewValues.append("DayPhone");
    			strNewValues.append(" :");
    			strNewValues.append(strDayPhone);
    			strNewValues.append(" ");
    			}
    		}
    		if(strEmailID != null && strEmailID.trim().length() >= 1) {
    			if(strEmailID.equalsIgnoreCase("Space")){
    				personInfoData.setEmailid(" ");
    				strNewValues.append("EMailID");
    				strNewValues.append(" : ");
    			}else{
    			personInfoData.setEmailid(strEmailID);
    			strNewValues.append("EMailID");
    			strNewValues.append(" :");
    			strNewValues.append(strEmailID);
    			strNewValues.append(" ");
    			}
    		}
    		// State, ZipCode and IsAddressVerified have no Space handling: the given text is
    		// written as is.
    		if(strState != null && strState.trim().length() >= 1) {
    			personInfoData.setState(strState);
    			strNewValues.append("State");
    			strNewValues.append(" :");
    			strNewValues.append(strState);
    			strNewValues.append(" ");
    		}
    		if(strZipCode != null && strZipCode.trim().length() >= 1) {
    			personInfoData.setZip_Code(strZipCode);
    			strNewValues.append("ZipCode");
    			strNewValues.append(" :");
    			strNewValues.append(strZipCode);
    			strNewValues.append(" ");
    		}
    		if(strIsAddressVerified != null && strIsAddressVerified.trim().length() >= 1) {
    			personInfoData.setIs_Address_Verified(strIsAddressVerified);
    			strNewValues.append("IsAddressVerified");
    			strNewValues.append(" :");
    			strNewValues.append(strIsAddressVerified);
    			strNewValues.append(" ");
    		}
    		
    		logger.debug("TWCCUpdatePersonInfoTable:updatePersonInfo :: PersonInfoData"+personInfoData.toString());
    		logger.debug("TWCCUpdatePersonInfoTable:updatePersonInfo :: PersonInfoKey"+personInfoData.getPerson_Info_Key());
    		logger.debug("TWCCUpdatePersonInfoTable:updatePersonInfo :: addressLine1"+personInfoData.getAddress_Line1());
    		logger.debug("TWCCUpdatePersonInfoTable:updatePersonInfo :: personInfoData.ADDRESS_LINE1"+"AddressLine1");
    		// The WHERE clause uses the key read back from the row, not the caller's string.
    		qry.appendWhereByDefault();
    		qry.append("PERSON_INFO_KEY =");
    		qry.append("'"+personInfoData.getPerson_Info_Key()+"'");
    		// count is the number of rows updated; zero yields false and the caller reports
    		// "PersonInfoKey not Updated".
    		int count = dbhome.updateWithWhere(_yfcDbContext, personInfoData, qry);
    		logger.debug("TWCCUpdatePersonInfoTable:updatePersonInfo :: Updated Records  "+count);
    		if(count > 0){
    			return true;	
    		}else{
    			return false;
    		}


        }
        catch(Exception e) {
			// The original exception is not attached to the one thrown, so its cause is lost to
			// callers.
			logger.debug("Resource is busy retry later");
			YFSException yfse = new YFSException();
			yfse.setErrorCode("PersonInfoUpdateFailed");
			yfse.setErrorDescription("Resource is busy retry later");
			throw yfse;
        }
	}
	
	/**
	 * Separate entry that updates the row named by the input's PersonInfoKey directly, with no
	 * order lookup, existence check, Space handling, note text or Msg attribute. AddressLine1 goes
	 * through its setter and the other fields through setAttrForXMLName by XML attribute name.
	 * Returns the input document unchanged and only logs the update count.
	 */
	public Document updatePersonInfo1(YFSEnvironment env, Document inXML) throws Exception { 
		YFS_Person_InfoBase personInfoData 		= 		null;
		
		String strAddressL1 	= "";
		String strAddressL2 	= "";
		String strAddressL3 	= "";
		String strAddressL4 	= "";
		String strAddressL5 	= "";
		String strAddressL6 	= "";
		String strCity 			= "";
		String strCountry 		= "";
		String strDayPhone 		= "";
		String strEmailID 		= "";
		String strFirstName 	= "";
		String strLastName 		= "";
		String strState 		= "";
		String strZipCode 		= "";
		String strIsAddressVerified ="";
		
		String strPersonInfoKey = "";
		// Must run before selectWithPKForUpd, which uses the context.
		setYFCDBContext(env);
		
		Element orderE = inXML.getDocumentElement();
		// Used as given, without trimming or a length check.
		strPersonInfoKey = orderE.getAttribute("PersonInfoKey");
		
		strAddressL1 = orderE.getAttribute("AddressLine1");
		strAddressL2 = orderE.getAttribute("AddressLine2");
		strAddressL3 = orderE.getAttribute("AddressLine3");
		strAddressL4 = orderE.getAttribute("AddressLine4");
		strAddressL5 = orderE.getAttribute("AddressLine5");
		strAddressL6 = orderE.getAttribute("AddressLine6");
		strCity = orderE.getAttribute("City");
		strCountry = orderE.getAttribute("Country");
		strDayPhone = orderE.getAttribute("DayPhone");
		strEmailID = orderE.getAttribute("EMailID");
		strFirstName = orderE.getAttribute("FirstName");
		strLastName = orderE.getAttribute("LastName");
		strState = orderE.getAttribute("State");
		strZipCode = orderE.getAttribute("ZipCode");
		strIsAddressVerified = orderE.getAttribute("IsAddressVerified");
		
		try
		{
			PLTQueryBuilder qry = new PLTQueryBuilder(dbhome, false);
			
			personInfoData = dbhome.selectWithPKForUpd(_yfcDbContext, strPersonInfoKey);
			logger.debug("TWCCUpdatePersonInfoTable:updatePersonInfo1 :: strPersonInfoKey"+strPersonInfoKey);			
			
			
			
			// Only non-blank input values are copied; absent or whitespace-only attributes leave
			// the stored value.
			if(strAddressL1 != null && strAddressL1.trim().length() >= 1) {
				personInfoData.setAddress_Line1(strAddressL1);
			}
			if(strAddressL2 != null && strAddressL2.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("AddressLine2",strAddressL2);
			}
			if(strAddressL3 != null && strAddressL3.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("AddressLine3",strAddressL3);
			}
			if(strAddressL4 != null && strAddressL4.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("AddressLine4",strAddressL4);
			}
			if(strAddressL5 != null && strAddressL5.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("AddressLine5",strAddressL5);
			}
			if(strAddressL6 != null && strAddressL6.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("AddressLine6",strAddressL6);
			}
			if(strCity != null && strCity.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("City",strCity);
			}
			if(strCountry != null && strCountry.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("Country",strCountry);
			}
			if(strDayPhone != null && strDayPhone.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("DayPhone",strDayPhone);
			}
			if(strEmailID != null && strEmailID.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("EMailID",strEmailID);
			}
			if(strFirstName != null && strFirstName.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("FirstName",strFirstName);
			}
			if(strLastName != null && strLastName.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("LastName",strLastName);
			}
			if(strState != null && strState.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("State",strState);
			}
			if(strZipCode != null && strZipCode.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("ZipCode",strZipCode);
			}
			if(strIsAddressVerified != null && strIsAddressVerified.trim().length() >= 1) {
				personInfoData.setAttrForXMLName("IsAddressVerified",strIsAddressVerified);
			}
			
			logger.debug("TWCCUpdatePersonInfoTable:updatePersonInfo1 :: PersonInfoData"+personInfoData.toString());
			logger.debug("TWCCUpdatePersonInfoTable:updatePersonInfo1 :: PersonInfoKey"+personInfoData.getPerson_Info_Key());
			logger.debug("TWCCUpdatePersonInfoTable:updatePersonInfo1 :: addressLine1"+personInfoData.getAddress_Line1());
			logger.debug("TWCCUpdatePersonInfoTable:updatePersonInfo1 :: personInfoData.ADDRESS_LINE1"+"AddressLine1");
			qry.appendWhereByDefault();
			qry.append("PERSON_INFO_KEY =");
			qry.append("'"+personInfoData.getPerson_Info_Key()+"'");
			// Zero updated rows is not treated as an error here.
			int count = dbhome.updateWithWhere(_yfcDbContext, personInfoData, qry);
			logger.debug("TWCCUpdatePersonInfoTable:updatePersonInfo1 :: Update Count  "+count);
			
		}
		catch(Exception e) {
			// As in updatePersonInfo, every exception inside the try becomes
			// PersonInfoUpdateFailed with a fixed message.
			logger.debug("Resource is busy retry later");
			YFSException yfse = new YFSException();
			yfse.setErrorCode("PersonInfoUpdateFailed");
			yfse.setErrorDescription("Resource is busy retry later");
			throw yfse;
		}
		return inXML;
	}
}
