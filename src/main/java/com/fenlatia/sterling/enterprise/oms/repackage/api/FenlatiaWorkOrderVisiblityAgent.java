/*
 * Runs as a batch agent that turns pending work-order visibility rows into order messages for an
 * outside visibility service. getJobs reads up to MaximumRecords unprocessed rows for one
 * enterprise from the extension table, in key order. It flags them P through one multiApi call and
 * returns them as a single Records document whose root carries the last key read, for paging.
 * executeJob then fetches each record's order several times through getOrderDetails to get
 * independent copies, and reshapes those copies by the order's OrderType and the row's Action.
 * Only after every record is handled does it post each collected document to the configured
 * service, in the order they were added.
 */
package com.fenlatia.sterling.enterprise.oms.repackage.api;

import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * getJobs and executeJob are the two hooks the agent framework calls, and the Records document is
 * the only thing passed between them. Any value executeJob needs per record must therefore be set
 * as an attribute on each Record element in getJobs. EnterpriseCode is an example: it comes from
 * the criteria, not from the row.
 */
public class FenlatiaWorkOrderVisiblityAgent extends YCPBaseAgent implements FenlatiaXMLLiterals
{

	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaWorkOrderVisiblityAgent.class);
	YFSEnvironment env;
	YFCElement inEle, inEleExtn, inEleLine;
	 /**
	  * Name of the service that executeJob posts to once for each collected order document, after
	  * all records of the batch are processed.
	  */
	 private static String serviceName="FenlatiaPostWorkOrderVisiblityToJestaSync";

	/**
	 * Receives the agent criteria and, after the first batch, the last document this method
	 * returned. The root WorkOrderViKey of that document becomes the strict lower bound of the
	 * next query, so successive batches move forward through the key order. Returns a list holding
	 * at most one Records document. The list is empty when no row matched or when any step inside
	 * the try failed.
	 */
	public List getJobs(YFSEnvironment env, Document criteria, Document lastMessage) throws Exception {



		log.beginTimer("FenlatiaWorkOrderVisiblityAgent");
		log.debug("Started FenlatiaWorkOrderVisiblityAgent::::::");
		String strCriteria=XMLUtil.getXMLString(criteria);
		log.debug("FenlatiaWorkOrderVisiblityAgent Input criteria XML: "+strCriteria);

		// Holds at most one element, because the whole batch goes into a single Records document.
		List alReturnDocument = new ArrayList();
		Document docDBTopRecords = null;

		// Both values are read from the criteria root and passed through to the query as bound
		// parameters. With MaximumRecords="500", the row-number filter returns at most 500 rows
		// per batch.
		String maxRecords =criteria.getDocumentElement().getAttribute("MaximumRecords");
		String entCode =criteria.getDocumentElement().getAttribute("EnterpriseCode");

        // The connection comes from the environment's context and is not closed here; the finally
        // block closes only the statement.
        Connection con =((YFSContext)env).getConnection();

        String lastMessageKey="";

        PreparedStatement stmt = null;

        // On the first call lastMessage is null and the key stays empty, so the query has no lower
        // bound. Later calls read the key that the previous batch stored on its Records root.
        if (lastMessage != null) {
			log.debug("lastMessage is "+YFCDocument.getDocumentFor(lastMessage));
			lastMessageKey = lastMessage.getDocumentElement().getAttribute("WorkOrderViKey");
			log.debug("lastMessage is "+lastMessageKey);
        }
        // The query text and the bind order must agree. The enterprise code is always parameter 1.
        // The last key is parameter 2 only when it is non-void, and the row limit takes the last
        // position. With key "K100" the binds are (entCode, "K100", maxRecords); without a key
        // they are (entCode, maxRecords).
        String query = getSelectQuery(maxRecords, entCode, lastMessageKey);
        		try
                {
        			stmt = con.prepareStatement(query);
        			int paramIndex = 1;
        			stmt.setString(paramIndex++, entCode);
        			// Uses the same isVoid test as getSelectQuery, so the extra placeholder in the
        			// SQL and this bind are always added together.
        			if (!YFCCommon.isVoid(lastMessageKey))
        				stmt.setString(paramIndex++, lastMessageKey);
        			stmt.setString(paramIndex, maxRecords);
                    ResultSet rs = stmt.executeQuery();
                    String strLastRecKey="";
                    // The Records document is created lazily on the first row. When the result set
                    // is empty it stays null, nothing is flagged, and the list is returned empty.
                    while(rs.next())
                    {
                        log.debug("its in");
                        if(docDBTopRecords == null)
                            docDBTopRecords = XMLUtil.createDocument("Records");
                        Element eleRoot = docDBTopRecords.getDocumentElement();
                        // Each column value is trimmed before use. A null column value would throw
                        // here and send control to the catch block, which drops the whole batch.
                        String strWoVisiblityKey = rs.getString("WO_VISIBLITY_KEY").trim();
                        String strOrderNo = rs.getString("ORDER_NO").trim();
                        log.debug("strOrderNo -----------> "+strOrderNo);
                        String strAction= rs.getString("ACTION").trim();
                        String strReasonCode= rs.getString("REASON_CODE").trim();
                        Element eleRecord = docDBTopRecords.createElement("Record");
                        eleRecord.setAttribute("WorkOrderViKey", strWoVisiblityKey);
                        eleRecord.setAttribute("OrderNo", strOrderNo);
                        eleRecord.setAttribute("Action", strAction);
                        eleRecord.setAttribute("ReasonCode", strReasonCode);
                        // EnterpriseCode is copied from the criteria onto every Record because
                        // executeJob reads it per record. It uses it for the order lookup and for
                        // the DC number lookup.
                        eleRecord.setAttribute("EnterpriseCode", entCode);
                        log.debug("WorkOrderViKey "+strWoVisiblityKey);
                        log.debug("strItemID "+strOrderNo);
                        log.debug("strPrdClass "+strAction);
                        log.debug("strReasonCode "+strReasonCode);


                        // The element was created by the same document; importNode makes a deep
                        // copy of it, and that copy is what gets appended under Records.
                        Node tempNode = docDBTopRecords.importNode(eleRecord, true);
                        eleRoot.appendChild(tempNode);
                        // Tracks the key of the last row read, which becomes the root
                        // WorkOrderViKey once the loop ends.
                        strLastRecKey = strWoVisiblityKey;

                    }
                    if(docDBTopRecords != null)
                    {
                        // The last key goes on the root so the next getJobs call can resume after
                        // it. The rows are flagged P before the list is returned. If the flagging
                        // call throws, the document is never added and the method ends up
                        // returning an empty list.
                        docDBTopRecords.getDocumentElement().setAttribute("WorkOrderViKey", strLastRecKey);
                    	updateWOVisibilityRecord(env, docDBTopRecords, "P");

                        log.debug("document here is "+XMLUtil.getXMLString(docDBTopRecords));
                        alReturnDocument.add(docDBTopRecords);
                    }
                    return alReturnDocument;



        }
        catch(Exception e)
        {
            // Any failure, from SQL or from the flagging call, is only printed here. Control then
            // falls to the final return, and the list is empty at that point because the document
            // is added only as the last step of the try.
            e.printStackTrace();
        }
        finally
        {
            // Closing the statement also closes its result set under JDBC rules. The connection
            // stays with the environment.
            if(stmt != null)
                stmt.close();

        }
        return alReturnDocument;
}
	/**
	 * Sets ProcessedFlag to flagConstant for every Record in inDoc through a single multiApi call,
	 * so a batch of any size costs one API invocation. Each Record yields one API entry running
	 * the named extended-DB flow. Its Input holds an EXTNWorkOrderVisiblity element with the
	 * record's WorkOrderViKey and the flag. getJobs passes "P", and the select only picks rows
	 * whose flag is 'N', so flagged rows are not fetched again.
	 */
	private void updateWOVisibilityRecord(YFSEnvironment env, Document inDoc, String flagConstant) {
		Document docIPMultiAPIUpdateRecords = XMLUtil.createDocument("MultiApi");

        NodeList nlRecord = inDoc.getElementsByTagName("Record");
        int nlLength = nlRecord.getLength();
        log.debug("updateWORecord LENGTH IS "+nlLength);
		log.debug("condition is "+(nlLength == 0));
        // With no Record elements the multiApi call is skipped entirely.
        if(nlLength == 0)
            return;
        for(int i=0;i<nlLength;i++){
            Element eleRecord = null,  eleAPI = null;
            Node tempNode  = null;
            Element eleInput = null;
            Element eleEXTNWorkOrderVisiblity = null;

            log.debug("index is "+i);
            eleRecord = (Element)nlRecord.item(i);

            // Create MultiApi/API to set the ProcessedFlag of the record
            eleAPI = docIPMultiAPIUpdateRecords.createElement("API");
            // The flow name and the IsExtendedDbApi flag are the same for every entry. Only the
            // WorkOrderViKey differs between entries.
            eleAPI.setAttribute("FlowName","FenlatiaEntChangeWOVisiblityRecords");
            eleAPI.setAttribute("IsExtendedDbApi","Y");
            log.debug("point 1");
            tempNode = docIPMultiAPIUpdateRecords.importNode(eleAPI, true);
            docIPMultiAPIUpdateRecords.getDocumentElement().appendChild(tempNode);
            log.debug("point 2");
            eleInput = docIPMultiAPIUpdateRecords.createElement("Input");
            tempNode = docIPMultiAPIUpdateRecords.importNode(eleInput, true);
            // Finds the API element just appended by its position. Each iteration appends exactly
            // one API under the root, so the i-th API in document order is the current one. With
            // three records, iteration 2 attaches its Input to the third API.
            docIPMultiAPIUpdateRecords.getDocumentElement().getElementsByTagName("API").item(i).appendChild(tempNode);

            log.debug("point 3");
            eleEXTNWorkOrderVisiblity = docIPMultiAPIUpdateRecords.createElement("EXTNWorkOrderVisiblity");
            eleEXTNWorkOrderVisiblity.setAttribute("WorkOrderViKey", eleRecord.getAttribute("WorkOrderViKey"));
            eleEXTNWorkOrderVisiblity.setAttribute("ProcessedFlag", flagConstant);
            log.debug("point 4");
            tempNode = docIPMultiAPIUpdateRecords.importNode(eleEXTNWorkOrderVisiblity, true);
            // The same positional rule applies to Input. One Input is added per iteration and no
            // other element here is named Input, so item(i) is the Input created in this pass.
            docIPMultiAPIUpdateRecords.getDocumentElement().getElementsByTagName("Input").item(i).appendChild(tempNode);
        }

        log.debug("docIPMultiAPIUpdateRecords is "+XMLUtil.getXMLString(docIPMultiAPIUpdateRecords));

        // Every update goes out in this one call. An exception from it propagates to getJobs,
        // where it is caught and the batch is not returned.
        CommonUtil.invokeAPI(env,"multiApi", docIPMultiAPIUpdateRecords);
	}


	 /**
	  * Builds a query that numbers the enterprise's rows with PROCESSED_FLAG 'N' by
	  * WO_VISIBLITY_KEY and keeps the rows whose number is within the bound limit. The batch is
	  * therefore the lowest keys above the optional lower bound. Enterprise, key and limit appear
	  * only as placeholders, so the caller binds them. maxRecords and entCode are accepted but not
	  * placed in the text.
	  */
	 private String getSelectQuery(String maxRecords, String entCode, String lastMessageKey) {

        // The enterprise code is bound as the first statement parameter
        String queryStmt = "SELECT T1.* FROM("+
         "  SELECT row_number() over(order by L.WO_VISIBLITY_KEY) as rn ,L.* "+
         " FROM carter.EXTN_WORK_ORDER_VISIBLITY L "+
         " WHERE L.PROCESSED_FLAG='N'"+
         " AND L.ENTERPRISE_CODE = ? ";
         
        // The strict '>' skips the key the previous batch ended on. If that batch ended at K100,
        // this one starts with the first key the database orders after K100.
        if (!YFCCommon.isVoid(lastMessageKey))
			queryStmt = queryStmt + " AND L.WO_VISIBLITY_KEY > ? ";

		// Row numbers restart at 1 in every query because numbering happens after the key filter.
		// So rn <= 500 yields at most 500 rows no matter how many batches came before.
		queryStmt = queryStmt + "  ) As T1" +
			"   WHERE T1.rn <= ?";
			
			
        log.debug("query is "+queryStmt);
    	return queryStmt;
	}


	/**
	 * Called with one Records document from getJobs. For each Record it builds up to four order
	 * documents and adds the ones that the order type and action select to a shared list. Posting
	 * waits until every record has been processed. An exception in any record therefore stops the
	 * job before any message from this batch is sent, although its rows are already flagged P.
	 */
	@Override
	public void executeJob(YFSEnvironment env, Document inDoc) throws Exception  {

		  log.debug("executeJob indoc is "+XMLUtil.getXMLString(inDoc));
		  Element rootInDoc = inDoc.getDocumentElement();
		  NodeList nlRecord = rootInDoc.getElementsByTagName("Record");
	      int nlLength = nlRecord.getLength();

	      Map<String,String> categoryreallocMap = new HashMap<>();
	      Element eleRecord= null;
	      String strOrderNo="";
	      String strAction="";
	      String strReasonCode = "";
		  String strWoVisiblityKey="";
		  String strEntCode = "";

		  //Final List containing messages to be sent to Jesta
		  List<YFCDocument> visibilityMessagetoJesta = new ArrayList<YFCDocument>();

	      // Each pass rebuilds every order copy from fresh getOrderDetails calls. Nothing carries
	      // over between records except the shared output list.
	      for(int i=0;i<nlLength;i++)
	      {
	    	  log.debug("FIRST LOOP "+i);
	    	  eleRecord = (Element)nlRecord.item(i);
	    	  strOrderNo = eleRecord.getAttribute("OrderNo");
	    	  strAction= eleRecord.getAttribute("Action");
	    	  strWoVisiblityKey = eleRecord.getAttribute("WorkOrderViKey");
	    	  strReasonCode= eleRecord.getAttribute("ReasonCode");
	    	  strEntCode = eleRecord.getAttribute("EnterpriseCode");
	    	  log.debug("strOrderNo is "+strOrderNo);
	    	  log.debug("strAction is "+strAction);
	    	  log.debug("strReasonCode is "+strReasonCode);
	    	  log.debug("strWoVisiblityKey is "+strWoVisiblityKey);
	    	  log.debug("strEntCode is "+strEntCode);

	     	  // The DC number comes from the release utility for this record's enterprise, with
	     	  // the arguments DEFAULT and WO_CUST_DC_NO, and is trimmed. It is written as
	     	  // ExtnCustomerDCNo on all four copies. The trim throws if the utility returns null.
	     	  String custDCNo= FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env,strEntCode,"DEFAULT", "WO_CUST_DC_NO").trim();


	    	  // First copy of the order. Its OrderType and the three Extn node values are read
	    	  // before those attributes are removed, because the branches below copy these nodes
	    	  // onto the header ShipNode and ReceivingNode attributes.
	    	  YFCDocument outGetOrderLineListDocSA = callGetOrderDetailsAPI(env,strOrderNo,strEntCode);
	    	  YFCElement outGetOrdEle = outGetOrderLineListDocSA.getDocumentElement();
	          YFCElement outGetOrdExtnEle = outGetOrdEle.getChildElement("Extn");
	          String sOrderType = outGetOrdEle.getAttribute("OrderType");
	          String sShipNode = outGetOrdExtnEle.getAttribute("ExtnShipNode");
	          String sReceivingNode = outGetOrdExtnEle.getAttribute("ExtnReceivingNode");
	          String sConversionNode  = outGetOrdExtnEle.getAttribute("ExtnConversionNode");
	          // The three Extn node attributes are removed from the copies. The outgoing messages
	          // then carry nodes only through the header attributes the branches set.
	          outGetOrdExtnEle.setAttribute("ExtnCustomerDCNo", custDCNo);
	          outGetOrdExtnEle.removeAttribute("ExtnReceivingNode");
	          outGetOrdExtnEle.removeAttribute("ExtnConversionNode");
	          outGetOrdExtnEle.removeAttribute("ExtnShipNode");

	          // Line lists are taken per copy, and edits or removals on one copy's lines never
	          // touch another copy, because each copy is a separate getOrderDetails result.
	          YFCNodeList<YFCElement> olinesFromOrder = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", outGetOrdEle);

	          // Second, separate fetch of the same order, so its elements can change without
	          // affecting the first copy. It is relabelled DocumentType 0005 a few lines below in
	          // every case.
	          YFCDocument outGetOrderLineListDocPO = callGetOrderDetailsAPI(env,strOrderNo,strEntCode);
	    	  YFCElement outGetOrdPOEle = outGetOrderLineListDocPO.getDocumentElement();
	          YFCElement outGetOrdExtnPOEle = outGetOrdPOEle.getChildElement("Extn");
	          outGetOrdExtnPOEle.removeAttribute("ExtnReceivingNode");
	          outGetOrdExtnPOEle.removeAttribute("ExtnConversionNode");
	          outGetOrdExtnPOEle.removeAttribute("ExtnShipNode");
	          YFCNodeList<YFCElement> olinesPOFromOrder = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", outGetOrdPOEle);
	          outGetOrdPOEle.setAttribute("DocumentType","0005");
	          outGetOrdExtnPOEle.setAttribute("ExtnCustomerDCNo", custDCNo);

	          //TCT
	          String secondOrder_TCT =  "Z"+strOrderNo.substring(Math.min(1, strOrderNo.length()), Math.min(10, strOrderNo.length()));

	          // secondOrder_TCT, computed just above, drops the first character of the order
	          // number, keeps at most the next nine, and prefixes Z. For example, "W123456789012"
	          // gives "Z123456789", "A5" gives "Z5", and a one-character number gives just "Z".
	          // The third and fourth copies carry this number instead of the original, and they
	          // are posted only for the TRSFR_CONV_TRSFR order type.
	          YFCDocument outGetOrderLineListDocPO_TCT_2ndPO = callGetOrderDetailsAPI(env,strOrderNo,strEntCode);
	    	  YFCElement outGetOrdPOEle_TCT_2ndPO = outGetOrderLineListDocPO_TCT_2ndPO.getDocumentElement();
	          YFCElement outGetOrdExtnPOEle_TCT_2ndPO = outGetOrdPOEle_TCT_2ndPO.getChildElement("Extn");
	          outGetOrdExtnPOEle_TCT_2ndPO.removeAttribute("ExtnReceivingNode");
	          outGetOrdExtnPOEle_TCT_2ndPO.removeAttribute("ExtnConversionNode");
	          outGetOrdExtnPOEle_TCT_2ndPO.removeAttribute("ExtnShipNode");
	          YFCNodeList<YFCElement> olinesPOFromOrder_TCT_2ndPO = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", outGetOrdPOEle_TCT_2ndPO);
	          // Third copy: DocumentType 0005 under the derived order number.
	          outGetOrdPOEle_TCT_2ndPO.setAttribute("DocumentType","0005");
	          outGetOrdPOEle_TCT_2ndPO.setAttribute("OrderNo", secondOrder_TCT);
	          outGetOrdExtnPOEle_TCT_2ndPO.setAttribute("ExtnCustomerDCNo", custDCNo);

	          // Fourth copy: DocumentType 0001 under the derived order number.
	          YFCDocument outGetOrderLineListDocSA_TCT_2ndSO = callGetOrderDetailsAPI(env,strOrderNo,strEntCode);
	    	  YFCElement outGetOrdEle_TCT_2ndSO = outGetOrderLineListDocSA_TCT_2ndSO.getDocumentElement();
	          YFCElement outGetOrdExtnEle_TCT_2ndSO = outGetOrdEle_TCT_2ndSO.getChildElement("Extn");
	          outGetOrdExtnEle_TCT_2ndSO.setAttribute("ExtnCustomerDCNo", custDCNo);
	          outGetOrdExtnPOEle_TCT_2ndPO.removeAttribute("ExtnConversionNode");
	          outGetOrdExtnEle_TCT_2ndSO.removeAttribute("ExtnReceivingNode");
	          outGetOrdExtnEle_TCT_2ndSO.removeAttribute("ExtnShipNode");
	          YFCNodeList<YFCElement> olinesFromOrder_TCT_2ndSO = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", outGetOrdEle_TCT_2ndSO);
	          outGetOrdEle_TCT_2ndSO.setAttribute("DocumentType","0001");
	          outGetOrdEle_TCT_2ndSO.setAttribute("OrderNo",secondOrder_TCT);
	          outGetOrdExtnEle_TCT_2ndSO.setAttribute("ExtnCustomerDCNo", custDCNo);



	          // The order type read from the first copy selects the branch, using exact,
	          // case-sensitive comparisons. An order type outside the four handled ones adds
	          // nothing for this record, and an unmatched action inside a branch adds nothing
	          // either.
	          if(sOrderType.equals("BASIC_TRSFR"))
	    	  {
	    		  // The first copy ships from the order's ship node as DocumentType 0001. The
	    		  // second copy gets the same ship node plus the order's receiving node. Both
	    		  // copies get ExtnReallocation Y and ExtnRepackage N. No lines are filtered for
	    		  // this order type, unlike the three order types below.
	    		  outGetOrdEle.setAttribute("ShipNode", sShipNode);
	    		  outGetOrdEle.setAttribute("DocumentType", "0001");
	              outGetOrdExtnEle.setAttribute("ExtnReallocation", "Y");
	    		  outGetOrdExtnEle.setAttribute("ExtnRepackage", "N");
	    		  outGetOrdPOEle.setAttribute("ShipNode", sShipNode);
	    		  outGetOrdExtnPOEle.setAttribute("ExtnReallocation", "Y");
	    		  outGetOrdExtnPOEle.setAttribute("ExtnRepackage", "N");
	    		  outGetOrdPOEle.setAttribute("ReceivingNode", sReceivingNode);

	    		  // CREATE marks both headers C and sends the lines as fetched, first copy before
	    		  // second.
	    		  if (strAction.equals("CREATE"))
	    		  {
	    			  outGetOrdEle.setAttribute("Action", "C");
	    			  outGetOrdPOEle.setAttribute("Action", "C");
	    			  visibilityMessagetoJesta.add(outGetOrderLineListDocSA);
	    			  visibilityMessagetoJesta.add(outGetOrderLineListDocPO);
	    		  }
	    		  else if(strAction.equals("UPDATE_ADD_LINE"))
	    		  {
	    			  outGetOrdEle.setAttribute("Action", "U");
	    			  outGetOrdPOEle.setAttribute("Action", "U");
	    			  // A line gets AI only when MinLineStatus and MaxLineStatus are both 1000 or
	    			  // both 1100 and Createuserid is not the listed id; every other line gets PQ.
	    			  // For example, Min 1100/Max 1100 created by another user gives AI, and Min
	    			  // 1000/Max 1100 gives PQ.
	    			  for (YFCElement lineFromOrderDetails: olinesFromOrder) {
	    				  if(( lineFromOrderDetails.getAttribute("MinLineStatus").equals("1000") &&  lineFromOrderDetails.getAttribute("MaxLineStatus").equals("1000"))||
	    			  			( lineFromOrderDetails.getAttribute("MinLineStatus").equals("1100") &&  lineFromOrderDetails.getAttribute("MaxLineStatus").equals("1100")))
	    				  {
	    					   // Lines whose Createuserid equals this id get PQ even when both
	    					   // statuses match.
	    					   if(!lineFromOrderDetails.getAttribute("Createuserid").equals("FenlatiaEntIBCANCreateRpkOrdIntegServer"))
	    					   {
	    				  		lineFromOrderDetails.setAttribute("Action", "AI");
	    					   }
	    				    else
	    					 {
	    				        lineFromOrderDetails.setAttribute("Action", "PQ");
	    					}
	    			  }
	    				  else
	    				  {
				  				lineFromOrderDetails.setAttribute("Action", "PQ");
	    				  }

	    			  }
	    			  // The same rule runs on the second copy's lines, which hold the same data as
	    			  // separate elements.
	    			  for (YFCElement lineFromPODetails: olinesPOFromOrder) {
	    				  if(( lineFromPODetails.getAttribute("MinLineStatus").equals("1000") &&  lineFromPODetails.getAttribute("MaxLineStatus").equals("1000"))||
			  			             ( lineFromPODetails.getAttribute("MinLineStatus").equals("1100") &&  lineFromPODetails.getAttribute("MaxLineStatus").equals("1100")))
	    				  {
							   if(!lineFromPODetails.getAttribute("Createuserid").equals("FenlatiaEntIBCANCreateRpkOrdIntegServer"))
							   {
								  lineFromPODetails.setAttribute("Action", "AI");
							   }
						        else
					     	  {
					    		  lineFromPODetails.setAttribute("Action", "PQ");
							   }
	    					  }
	    				  else
	    				  {
				  				lineFromPODetails.setAttribute("Action", "PQ");
	    				  }
	    			 }
	    			  visibilityMessagetoJesta.add(outGetOrderLineListDocSA);
	    			  visibilityMessagetoJesta.add(outGetOrderLineListDocPO);
	    		  }
	    		  else if (strAction.equals("UPDATE"))
	    		  {
	    			  outGetOrdEle.setAttribute("Action", "U");
	    			  outGetOrdPOEle.setAttribute("Action", "U");
	    			  // A MinOrderStatus of 9000 on the first copy turns both headers from U to D.
	    			  // The second copy follows the first copy's status, not its own.
	    			  if(outGetOrdEle.getAttribute("MinOrderStatus").equals("9000"))
	    			  {
	    				  outGetOrdEle.setAttribute("Action", "D");
	    				  outGetOrdPOEle.setAttribute("Action", "D");
	    			  }
	    			  // Every line starts as PQ and becomes DI only when OrderedQty is exactly the
	    			  // text "0.00". The test compares strings, so a value written as "0" or
	    			  // "0.000" stays PQ.
	    			  for (YFCElement lineFromOrderDetails: olinesFromOrder) {
	    				  lineFromOrderDetails.setAttribute("Action", "PQ");
	    				  String oqty = lineFromOrderDetails.getAttribute("OrderedQty");
	    				  if(oqty.equals("0.00"))
	    				  {
	    					  lineFromOrderDetails.setAttribute("Action", "DI");
	    				  }

	    			  }
	    			  for (YFCElement lineFromPODetails: olinesPOFromOrder) {
	    				  lineFromPODetails.setAttribute("Action", "PQ");
	    				  String oqty = lineFromPODetails.getAttribute("OrderedQty");
	    				  if(oqty.equals("0.00"))
	    				  {
	    					  lineFromPODetails.setAttribute("Action", "DI");
	    				  }

	    			  }

	    			  visibilityMessagetoJesta.add(outGetOrderLineListDocSA);
	    			  visibilityMessagetoJesta.add(outGetOrderLineListDocPO);

	    		  }
	    		  else if (strAction.equals("SHIPPED"))
	    		  {
	    			  // SHIPPED sends only the first copy, with header D. Lines with both statuses
	    			  // at 3700 go out as DI with OrderedQty forced to "0"; the rest go out as PQ
	    			  // with their quantity unchanged.
	    			  outGetOrdEle.setAttribute("Action", "D");
	    			  for (YFCElement lineFromOrderDetails: olinesFromOrder) {
	    				  if(lineFromOrderDetails.getAttribute("MinLineStatus").equals("3700") &&  lineFromOrderDetails.getAttribute("MaxLineStatus").equals("3700"))
	    				  {
	    					  lineFromOrderDetails.setAttribute("Action", "DI");
	    					  lineFromOrderDetails.setAttribute("OrderedQty", "0");
	    				  }
	    				  else
	    				  {
	    					  lineFromOrderDetails.setAttribute("Action", "PQ");
	    				  }

	    			  }
	    			  visibilityMessagetoJesta.add(outGetOrderLineListDocSA);
	    		  }
	    		  else if (strAction.equals("RECEIVED"))
	    		  {
	    			  // Same as SHIPPED but on the second copy and with status 3900. Only the
	    			  // second copy is posted.
	    			  outGetOrdPOEle.setAttribute("Action", "D");
	    			  for (YFCElement lineFromPODetails: olinesPOFromOrder) {
	    				  if(lineFromPODetails.getAttribute("MinLineStatus").equals("3900") &&  lineFromPODetails.getAttribute("MaxLineStatus").equals("3900"))
	    				  {
	    					  lineFromPODetails.setAttribute("Action", "DI");
	    					  lineFromPODetails.setAttribute("OrderedQty", "0");
	    				  }
	    				  else
	    				  {
	    					  lineFromPODetails.setAttribute("Action", "PQ");
	    				  }

	    			  }
	    			  visibilityMessagetoJesta.add(outGetOrderLineListDocPO);
	    		  }

	    	  }
	    	  else if (sOrderType.equals("CONVERT"))
	    	 {
	    		 // Both copies use the order's ship node, the first as ShipNode and the second as
	    		 // ReceivingNode, with ExtnReallocation N and ExtnRepackage Y. From this order
	    		 // type on, lines whose item ID starts with BP_ are dropped. The remaining lines
	    		 // stay only when ExtnRpkSeqNo matches the copy's sequence: 1 for the first copy
	    		 // and 2 for the second here.
	    		 outGetOrdEle.setAttribute("ShipNode", sShipNode);
	    		 outGetOrdEle.setAttribute("DocumentType", "0001");
	    		 outGetOrdExtnEle.setAttribute("ExtnReallocation", "N");
	    		 outGetOrdExtnEle.setAttribute("ExtnRepackage", "Y");
	    		 outGetOrdPOEle.setAttribute("ReceivingNode", sShipNode);
	    		 outGetOrdPOEle.setAttribute("DocumentType","0005");
	    		 outGetOrdExtnPOEle.setAttribute("ExtnReallocation", "N");
	    		 outGetOrdExtnPOEle.setAttribute("ExtnRepackage", "Y");


	    	  if(strAction.equals("CREATE"))
		     	  {
	    		  // Removing a line detaches it from OrderLines in the outgoing document. A line
	    		  // with sequence "1" and an item not starting with BP_ stays; an item "BP_X", or
	    		  // sequence "2", is removed.
	    		  for (YFCElement lineFromOrderDetails: olinesFromOrder) {
	    			  YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
	    			  YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
	    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
	    			  {
	    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
	    			  }
	    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("1"))
	    			  {
	    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);

	    			  }
		    		  }
	    		  // The header action is set after filtering. Here the second copy is added to the
	    		  // list before the first, the reverse of BASIC_TRSFR.
	    		  outGetOrdEle.setAttribute("Action", "C");
	    		  for (YFCElement lineFromPODetails: olinesPOFromOrder) {
	    			  YFCElement outGetOrdLineExtnEle = lineFromPODetails.getChildElement("Extn");
	    			  YFCElement outGetOrdLineItemEle = lineFromPODetails.getChildElement("Item");
	    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
	    			  {
	    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);
	    			  }
	    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("2"))
	    			  {
	    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);

	    			  }
		    		  }
	    		  outGetOrdPOEle.setAttribute("Action", "C");
	    		  visibilityMessagetoJesta.add(outGetOrderLineListDocPO);
	    		  visibilityMessagetoJesta.add(outGetOrderLineListDocSA);
	    		  }
		    	  else if(strAction.equals("UPDATE"))
		     	  {
		    		  outGetOrdEle.setAttribute("Action", "U");
		    		  outGetOrdPOEle.setAttribute("Action", "U");
		    		  // Same cancel rule as before: a MinOrderStatus of 9000 on the first copy
		    		  // turns both headers to D.
		    		  if(outGetOrdEle.getAttribute("MinOrderStatus").equals("9000"))
	    			  {
	    				  outGetOrdEle.setAttribute("Action", "D");
	    				  outGetOrdPOEle.setAttribute("Action", "D");
	    			  }
		    		  // Each line gets AI when Min and Max status are both 1000 and PQ otherwise.
		    		  // An OrderedQty of "0.00" then overrides either result with DI. The BP_ and
		    		  // sequence filter runs last, so removed lines never reach the message
		    		  // whatever action they got.
		    		  for (YFCElement lineFromOrderDetails: olinesFromOrder) {
		    			  if (lineFromOrderDetails.getAttribute("MinLineStatus").equals("1000") && lineFromOrderDetails.getAttribute("MaxLineStatus").equals("1000"))
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "AI");

		    			  }
		    			  else
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "PQ");
		    			  }
		    			  String oqty = lineFromOrderDetails.getAttribute("OrderedQty");
		    			  if(oqty.equals("0.00"))
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "DI");
		    			  }
		    			  YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("1"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);

		    			  }
		    		  }

		    		  // Same line rules on the second copy, which keeps lines with sequence 2.
		    		  for (YFCElement lineFromPODetails: olinesPOFromOrder) {
		    			  if (lineFromPODetails.getAttribute("MinLineStatus").equals("1000") && lineFromPODetails.getAttribute("MaxLineStatus").equals("1000"))
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "AI");
		    			  }
		    			  else
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "PQ");
		    			  }
		    			  String oqty = lineFromPODetails.getAttribute("OrderedQty");
		    			  if(oqty.equals("0.00"))
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "DI");
		    			  }
		    			  YFCElement outGetOrdLineExtnEle = lineFromPODetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromPODetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("2"))
		    			  {
		    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);

		    			  }
		    			 }

		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocPO);
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocSA);
		    		  }
		    	  else if (strAction.equals("SHIPPED"))
		    	  {
		    		  // Same 3700 rule as BASIC_TRSFR, followed by the sequence-1 filter. Only the
		    		  // first copy is posted.
		    		  outGetOrdEle.setAttribute("Action", "D");
		    		  for (YFCElement lineFromOrderDetails: olinesFromOrder) {
		    			  if(lineFromOrderDetails.getAttribute("MinLineStatus").equals("3700") &&  lineFromOrderDetails.getAttribute("MaxLineStatus").equals("3700"))
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "DI");
		    				  lineFromOrderDetails.setAttribute("OrderedQty", "0");
		    			  }
		    			  else
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "PQ");
		    			  }

		    			  YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("1"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);

		    			  }
		    		  }
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocSA);
		    	  }
		    	  else if (strAction.equals("RECEIVED"))
		    	  {
		    		  // Same 3900 rule as BASIC_TRSFR, followed by the sequence-2 filter. Only the
		    		  // second copy is posted.
		    		  outGetOrdPOEle.setAttribute("Action", "D");
		    		  for (YFCElement lineFromPODetails: olinesPOFromOrder) {
		    			  if(lineFromPODetails.getAttribute("MinLineStatus").equals("3900") &&  lineFromPODetails.getAttribute("MaxLineStatus").equals("3900"))
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "DI");
		    				  lineFromPODetails.setAttribute("OrderedQty", "0");
		    			  }
		    			  else
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "PQ");
		    			  }
		    			  YFCElement outGetOrdLineExtnEle = lineFromPODetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromPODetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("2"))
		    			  {
		    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);

		    			  }
		    		  }
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocPO);
		    	  }
	    	  }
	    	  else if (sOrderType.equals("CONV_TRSFR"))
	     	 {
	    		 // Differs from CONVERT in node routing and in the second copy's sequence. The
	    		 // second copy receives at the order's receiving node, ships from the ship node,
	    		 // and keeps lines with ExtnRpkSeqNo 3 instead of 2. The per-line action rules
	    		 // match CONVERT's.
	    		 outGetOrdEle.setAttribute("ShipNode", sShipNode);
	    		 outGetOrdEle.setAttribute("DocumentType","0001");
	    		 outGetOrdExtnEle.setAttribute("ExtnReallocation", "N");
	    		 outGetOrdExtnEle.setAttribute("ExtnRepackage", "Y");
	    		 outGetOrdPOEle.setAttribute("ReceivingNode", sReceivingNode);
	    		 outGetOrdPOEle.setAttribute("ShipNode", sShipNode);
	    		 outGetOrdPOEle.setAttribute("DocumentType", "0005");
	    		 outGetOrdExtnPOEle.setAttribute("ExtnReallocation", "N");
	    		 outGetOrdExtnPOEle.setAttribute("ExtnRepackage", "Y");

	    	  if(strAction.equals("CREATE"))
		     	  {
	    		  for (YFCElement lineFromOrderDetails: olinesFromOrder) {
	    			  YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
	    			  YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
	    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
	    			  {
	    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
	    			  }
	    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("1"))
	    			  {
	    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);

	    			  }
		    		  }
	    		  outGetOrdEle.setAttribute("Action", "C");
	    		  // For this order type the second copy keeps only sequence-3 lines that do not
	    		  // start with BP_.
	    		  for (YFCElement lineFromPODetails: olinesPOFromOrder) {
	    			  YFCElement outGetOrdLineExtnEle = lineFromPODetails.getChildElement("Extn");
	    			  YFCElement outGetOrdLineItemEle = lineFromPODetails.getChildElement("Item");
	    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
	    			  {
	    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);
	    			  }
	    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("3"))
	    			  {
	    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);

	    			  }
		    		  }
	    		  outGetOrdPOEle.setAttribute("Action", "C");
	    		  visibilityMessagetoJesta.add(outGetOrderLineListDocPO);
	    		  visibilityMessagetoJesta.add(outGetOrderLineListDocSA);
	    		  }
		    	  else if(strAction.equals("UPDATE"))
		     	  {
		    		  outGetOrdEle.setAttribute("Action", "U");
		    		  outGetOrdPOEle.setAttribute("Action", "U");
		    		  // The cancel check uses the first copy's MinOrderStatus for both headers.
		    		  if(outGetOrdEle.getAttribute("MinOrderStatus").equals("9000"))
	    			  {
	    				  outGetOrdEle.setAttribute("Action", "D");
	    				  outGetOrdPOEle.setAttribute("Action", "D");
	    			  }

		    		  for (YFCElement lineFromOrderDetails: olinesFromOrder) {
		    			  if (lineFromOrderDetails.getAttribute("MinLineStatus").equals("1000") && lineFromOrderDetails.getAttribute("MaxLineStatus").equals("1000"))
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "AI");
		    			  }
		    			  else
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "PQ");
		    			  }
		    			  String oqty = lineFromOrderDetails.getAttribute("OrderedQty");
		    			  if(oqty.equals("0.00"))
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "DI");
		    			  }
		    			  YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("1"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);

		    			  }
		    		  }

		    		  for (YFCElement lineFromPODetails: olinesPOFromOrder) {
		    			  if (lineFromPODetails.getAttribute("MinLineStatus").equals("1000") && lineFromPODetails.getAttribute("MaxLineStatus").equals("1000"))
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "AI");
		    			  }
		    			  else
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "PQ");
		    			  }
		    			  String oqty = lineFromPODetails.getAttribute("OrderedQty");
		    			  if(oqty.equals("0.00"))
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "DI");
		    			  }
		    			  YFCElement outGetOrdLineExtnEle = lineFromPODetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromPODetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("3"))
		    			  {
		    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);

		    			  }
		    			 }
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocPO);
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocSA);
		    		  }
		    	  else if (strAction.equals("SHIPPED"))
		    	  {
		    		  // First copy only, header D, the 3700 rule, then the sequence-1 filter.
		    		  outGetOrdEle.setAttribute("Action", "D");

		    		  for (YFCElement lineFromOrderDetails: olinesFromOrder) {
		    			  if(lineFromOrderDetails.getAttribute("MinLineStatus").equals("3700") &&  lineFromOrderDetails.getAttribute("MaxLineStatus").equals("3700"))
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "DI");
		    				  lineFromOrderDetails.setAttribute("OrderedQty", "0");
		    			  }
		    			  else
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "PQ");
		    			  }

		    			  YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("1"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);

		    			  }
		    		  }
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocSA);
		    	  }
		    	  else if (strAction.equals("RECEIVED"))
		    	  {
		    		  // Second copy only, header D, the 3900 rule, then the sequence-3 filter.
		    		  outGetOrdPOEle.setAttribute("Action", "D");
		    		  for (YFCElement lineFromPODetails: olinesPOFromOrder) {
		    			  if(lineFromPODetails.getAttribute("MinLineStatus").equals("3900") &&  lineFromPODetails.getAttribute("MaxLineStatus").equals("3900"))
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "DI");
		    				  lineFromPODetails.setAttribute("OrderedQty", "0");
		    			  }
		    			  else
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "PQ");
		    			  }

		    			  YFCElement outGetOrdLineExtnEle = lineFromPODetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromPODetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("3"))
		    			  {
		    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);

		    			  }
		    		  }
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocPO);
		    	  }
	    	  }
	    	  else if (sOrderType.equals("TRSFR_CONV_TRSFR"))
	     	 {
	    		 // Four-leg case, each leg with its own line sequence. The first copy ships from
	    		 // the ship node with sequence 1. The second receives at the conversion node with
	    		 // sequence 1. The third ships from the conversion node with sequence 3. The
	    		 // fourth receives at the receiving node from the conversion node with sequence 4.
	    		 // CREATE, UPDATE and RECEIVED with sequence 1 replace the ReceivingNode set here
	    		 // with the conversion node.
	    		 outGetOrdEle.setAttribute("ShipNode", sShipNode);
	    		 outGetOrdEle.setAttribute("DocumentType","0001");
	    		 outGetOrdPOEle.setAttribute("ReceivingNode", sReceivingNode);
	    		 outGetOrdPOEle.setAttribute("DocumentType","0005");

	    	  if(strAction.equals("CREATE"))
		     	  {
	    		  // The first two legs carry ExtnReallocation Y and ExtnRepackage N. The last two
	    		  // legs carry the opposite values.
	    		  outGetOrdExtnEle.setAttribute("ExtnReallocation", "Y");
	    		  outGetOrdExtnEle.setAttribute("ExtnRepackage", "N");
					for (YFCElement lineFromOrderDetails : olinesFromOrder) {
						YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
						YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
						if (outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_")) {
							lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
						} else if (!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("1")) {
							lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);

						}
					}
					outGetOrdEle.setAttribute("Action", "C");
					outGetOrdPOEle.setAttribute("ReceivingNode", sConversionNode);
					outGetOrdPOEle.setAttribute("ShipNode", sShipNode);
					outGetOrdExtnPOEle.setAttribute("ExtnReallocation", "Y");
					outGetOrdExtnPOEle.setAttribute("ExtnRepackage", "N");
					for (YFCElement lineFromPODetails : olinesPOFromOrder) {
						YFCElement outGetOrdLineExtnEle = lineFromPODetails.getChildElement("Extn");
						YFCElement outGetOrdLineItemEle = lineFromPODetails.getChildElement("Item");
						if (outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_")) {
							lineFromPODetails.getParentElement().removeChild(lineFromPODetails);
						} else if (!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("1")) {
							lineFromPODetails.getParentElement().removeChild(lineFromPODetails);

						}
		    		  }
					outGetOrdPOEle.setAttribute("Action", "C");
	    		  //TCT
					outGetOrdExtnEle_TCT_2ndSO.setAttribute("ExtnReallocation", "N");
					// The third and fourth copies already hold the derived Z order number. Only
					// their nodes, flags and sequence filter are set here.
					outGetOrdExtnEle_TCT_2ndSO.setAttribute("ExtnRepackage", "Y");
					outGetOrdEle_TCT_2ndSO.setAttribute("ShipNode", sConversionNode);
					for (YFCElement lineFromOrderDetails : olinesFromOrder_TCT_2ndSO) {
						YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
						YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
						if (outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_")) {
							lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
						} else if (!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("3")) {
							lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);

						}
		    		  }

					outGetOrdEle_TCT_2ndSO.setAttribute("Action", "C");

					outGetOrdPOEle_TCT_2ndPO.setAttribute("ReceivingNode", sReceivingNode);
					outGetOrdPOEle_TCT_2ndPO.setAttribute("ShipNode", sConversionNode);
					outGetOrdExtnPOEle_TCT_2ndPO.setAttribute("ExtnReallocation", "N");
					outGetOrdExtnPOEle_TCT_2ndPO.setAttribute("ExtnRepackage", "Y");
					for (YFCElement lineFromPODetails : olinesPOFromOrder_TCT_2ndPO) {
						YFCElement outGetOrdLineExtnEle = lineFromPODetails.getChildElement("Extn");
						YFCElement outGetOrdLineItemEle = lineFromPODetails.getChildElement("Item");
						if (outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_")) {
							lineFromPODetails.getParentElement().removeChild(lineFromPODetails);
						} else if (!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("4")) {
							lineFromPODetails.getParentElement().removeChild(lineFromPODetails);

						}
		    		  }

					outGetOrdPOEle_TCT_2ndPO.setAttribute("Action", "C");
					// CREATE posts all four copies in leg order: first, second, third, fourth.
					visibilityMessagetoJesta.add(outGetOrderLineListDocSA);
					visibilityMessagetoJesta.add(outGetOrderLineListDocPO);
					visibilityMessagetoJesta.add(outGetOrderLineListDocSA_TCT_2ndSO);
				    visibilityMessagetoJesta.add(outGetOrderLineListDocPO_TCT_2ndPO);
		    	  }

		    	  else if(strAction.equals("UPDATE"))
		    	  {
		    		  // Repeats the header values that the branch start already set on the first
		    		  // copy, with action U.
		    		  outGetOrdEle.setAttribute("Action", "U");
		    		  outGetOrdEle.setAttribute("ShipNode", sShipNode);
		    		  outGetOrdEle.setAttribute("DocumentType","0001");
		    		  outGetOrdExtnEle.setAttribute("ExtnReallocation", "Y");
		    		  outGetOrdExtnEle.setAttribute("ExtnRepackage", "N");
		    		  // In this loop the zero-quantity check sits inside the else. A line at Min
		    		  // and Max 1000 therefore keeps AI even with OrderedQty "0.00", while the
		    		  // other three loops in this branch apply the quantity check after either
		    		  // outcome.
		    		  for (YFCElement lineFromOrderDetails: olinesFromOrder) {
		    			  if(lineFromOrderDetails.getAttribute("MinLineStatus").equals("1000") &&  lineFromOrderDetails.getAttribute("MaxLineStatus").equals("1000"))
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "AI");
		    			  }
		    			  else
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "PQ");
		    				  String oqty = lineFromOrderDetails.getAttribute("OrderedQty");
							  if(oqty.equals("0.00"))
			    			  {
			    				  lineFromOrderDetails.setAttribute("Action", "DI");
			    			  }
		    			  }
		    			  YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("1"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);

		    			  }
		    			 }

		    		  outGetOrdPOEle.setAttribute("Action", "U");
		    		  outGetOrdPOEle.setAttribute("ReceivingNode", sConversionNode);
		    		  outGetOrdPOEle.setAttribute("ShipNode", sShipNode);
		    		  outGetOrdExtnPOEle.setAttribute("ExtnReallocation", "Y");
		    		  outGetOrdExtnPOEle.setAttribute("ExtnRepackage", "N");
		    		  // The second leg keeps sequence-1 lines, the same sequence as the first leg.
		    		  for (YFCElement lineFromPODetails: olinesPOFromOrder) {
		    			  if(lineFromPODetails.getAttribute("MinLineStatus").equals("1000") &&  lineFromPODetails.getAttribute("MaxLineStatus").equals("1000"))
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "AI");
		    			  }
		    			  else
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "PQ");
		    			  }

		    			  String oqty = lineFromPODetails.getAttribute("OrderedQty");
		    			  if(oqty.equals("0.00"))
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "DI");
		    			  }
		    			  YFCElement outGetOrdLineExtnEle = lineFromPODetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromPODetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("1"))
		    			  {
		    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);

		    			  }
		    			 }

		    		  //TCT
		    		  outGetOrdEle_TCT_2ndSO.setAttribute("Action", "U");
		    		  outGetOrdExtnEle_TCT_2ndSO.setAttribute("ExtnReallocation", "N");
		    		  outGetOrdExtnEle_TCT_2ndSO.setAttribute("ExtnRepackage", "Y");
		    		  outGetOrdEle_TCT_2ndSO.setAttribute("ShipNode", sConversionNode);
		    		  // The third leg uses the same per-line rules and keeps sequence 3.
		    		  for (YFCElement lineFromOrderDetails: olinesFromOrder_TCT_2ndSO) {
		    			  if(lineFromOrderDetails.getAttribute("MinLineStatus").equals("1000") &&  lineFromOrderDetails.getAttribute("MaxLineStatus").equals("1000"))
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "AI");
		    			  }
		    			  else
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "PQ");
		    			  }
		    			  String oqty = lineFromOrderDetails.getAttribute("OrderedQty");
		    			  if(oqty.equals("0.00"))
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "DI");
		    			  }
		    			  YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("3"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);

		    			  }
		    		  }

		    		  outGetOrdPOEle_TCT_2ndPO.setAttribute("Action", "U");
		    		  outGetOrdExtnPOEle_TCT_2ndPO.setAttribute("ExtnReallocation", "N");
		    		  outGetOrdExtnPOEle_TCT_2ndPO.setAttribute("ExtnRepackage", "Y");
		    		  outGetOrdPOEle_TCT_2ndPO.setAttribute("ReceivingNode", sReceivingNode);
		    		  outGetOrdPOEle_TCT_2ndPO.setAttribute("ShipNode", sConversionNode);
		    		  // The fourth leg uses the same per-line rules and keeps sequence 4.
		    		  for (YFCElement lineFromPODetails: olinesPOFromOrder_TCT_2ndPO) {
		    			  if (lineFromPODetails.getAttribute("MinLineStatus").equals("1000") && lineFromPODetails.getAttribute("MaxLineStatus").equals("1000"))
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "AI");
		    			  }
		    			  else
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "PQ");
		    			  }
		    			  String oqty = lineFromPODetails.getAttribute("OrderedQty");
		    			  if(oqty.equals("0.00"))
		    			  {
		    				  lineFromPODetails.setAttribute("Action", "DI");
		    			  }
		    			  YFCElement outGetOrdLineExtnEle = lineFromPODetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromPODetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("4"))
		    			  {
		    				  lineFromPODetails.getParentElement().removeChild(lineFromPODetails);

		    			  }
		    			 }
		    		  // The cancel check runs after all four copies are built. When the first
		    		  // copy's MinOrderStatus is 9000, it turns all four headers to D.
		    		  if(outGetOrdEle.getAttribute("MinOrderStatus").equals("9000"))
	    			  {
	    				  outGetOrdEle.setAttribute("Action", "D");
	    				  outGetOrdPOEle.setAttribute("Action", "D");
	    				  outGetOrdEle_TCT_2ndSO.setAttribute("Action", "D");
	    				  outGetOrdPOEle_TCT_2ndPO.setAttribute("Action", "D");
	    			  }
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocSA);
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocPO);
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocSA_TCT_2ndSO);
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocPO_TCT_2ndPO);
		    	  }
		    	  else if(strAction.equals("SHIPPED:1"))
		    	  {

		    	  	// SHIPPED:1 is matched as a whole string. Splitting on ':' yields seq "1",
		    	  	// which drives the line filter, so only the first leg is sent, using the 3700
		    	  	// rule.
		    	  	String[] parts = strAction.split(":");
				    String action = parts[0];
	    			String seq = parts[1].trim();
	    			outGetOrdEle.setAttribute("Action", "D");
	    			outGetOrdExtnEle.setAttribute("ExtnReallocation", "Y");
	    		    outGetOrdExtnEle.setAttribute("ExtnRepackage", "N");
		    		  for (YFCElement lineFromOrderDetails: olinesFromOrder) {
		    			  if(lineFromOrderDetails.getAttribute("MinLineStatus").equals("3700") &&  lineFromOrderDetails.getAttribute("MaxLineStatus").equals("3700"))
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "DI");
		    				  lineFromOrderDetails.setAttribute("OrderedQty", "0");
		    			  }
		    			  else
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "PQ");
		    			  }
		    			  YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals(seq))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);

		    			  }
		    		  }
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocSA);
		    	  }
		    	  else if (strAction.equals("SHIPPED:3"))
		    	  {
		    		  // Handles the third leg: header D, ship node set to the conversion node, and
		    		  // 3700 lines sent as DI with quantity 0. The sequence filter uses "3", taken
		    		  // from the action text.
		    		  String[] parts = strAction.split(":");
				    String action = parts[0];
	    			String seq = parts[1].trim();
	    			outGetOrdEle_TCT_2ndSO.setAttribute("Action", "D");
	    			outGetOrdExtnEle_TCT_2ndSO.setAttribute("ExtnReallocation", "N");
		    		outGetOrdExtnEle_TCT_2ndSO.setAttribute("ExtnRepackage", "Y");
		    		outGetOrdEle_TCT_2ndSO.setAttribute("ShipNode", sConversionNode);
		    		for (YFCElement lineFromOrderDetails: olinesFromOrder_TCT_2ndSO) {
		    			if(lineFromOrderDetails.getAttribute("MinLineStatus").equals("3700") &&  lineFromOrderDetails.getAttribute("MaxLineStatus").equals("3700"))
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "DI");
		    				  lineFromOrderDetails.setAttribute("OrderedQty", "0");
		    			  }
		    			  else
		    			  {
		    				  lineFromOrderDetails.setAttribute("Action", "PQ");
		    			  }
		    			  YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals(seq))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);

		    			  }
		    		  }
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocSA_TCT_2ndSO);
		    	  }
		    	  else if (strAction.startsWith("RECEIVED"))
		    	  {
		    		  // Any action starting with RECEIVED is split on ':'. "RECEIVED:1" yields "1"
		    		  // and acts on the second leg; "RECEIVED:4" yields "4" and acts on the
		    		  // fourth. Any other sequence posts nothing. The action needs a ':' followed
		    		  // by a sequence, since parts[1] is read unconditionally.
		    		  String[] parts = strAction.split(":");
				      String action = parts[0];
	    			  String seq = parts[1].trim();
	    			  if(seq.equals("1"))
	    			  {
	    				  outGetOrdPOEle.setAttribute("ReceivingNode", sConversionNode);
	    				  outGetOrdPOEle.setAttribute("ShipNode", sShipNode);
	    				  outGetOrdExtnPOEle.setAttribute("ExtnReallocation", "Y");
	    				  outGetOrdExtnPOEle.setAttribute("ExtnRepackage", "N");
	    				  outGetOrdPOEle.setAttribute("Action", "D");
		    		  // Unlike the other received branches, every line becomes DI with OrderedQty
		    		  // 0 whatever its status, and the lines are then filtered to sequence 1.
		    		  for (YFCElement lineFromOrderDetails: olinesPOFromOrder) {
		    				  lineFromOrderDetails.setAttribute("Action", "DI");
		    				  lineFromOrderDetails.setAttribute("OrderedQty", "0");
		    			  YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
		    			  YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
		    			  if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
		    			  }
		    			  else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("1"))
		    			  {
		    				  lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);

		    			  }
		    		  }
		    		  visibilityMessagetoJesta.add(outGetOrderLineListDocPO);
	    			  }
	    			  else if(seq.equals("4"))
	    			  {

	    				  outGetOrdExtnPOEle_TCT_2ndPO.setAttribute("ExtnReallocation", "N");
	    				  outGetOrdExtnPOEle_TCT_2ndPO.setAttribute("ExtnRepackage", "Y");
	    				  outGetOrdPOEle_TCT_2ndPO.setAttribute("ReceivingNode", sReceivingNode);
	    				  outGetOrdPOEle_TCT_2ndPO.setAttribute("ShipNode", sConversionNode);
	    				  outGetOrdPOEle_TCT_2ndPO.setAttribute("Action", "D");
	    				 // Same unconditional DI and zero quantity for the fourth leg, filtered to
	    				 // sequence 4.
	    				 for (YFCElement lineFromOrderDetails: olinesPOFromOrder_TCT_2ndPO) {
	    					 lineFromOrderDetails.setAttribute("Action", "DI");
	    					 lineFromOrderDetails.setAttribute("OrderedQty", "0");
	    					 YFCElement outGetOrdLineExtnEle = lineFromOrderDetails.getChildElement("Extn");
	    					 YFCElement outGetOrdLineItemEle = lineFromOrderDetails.getChildElement("Item");
	    					 if(outGetOrdLineItemEle.getAttribute("ItemID").startsWith("BP_"))
	    					 {
	    						 lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
	    					 }
	    					 else if(!outGetOrdLineExtnEle.getAttribute("ExtnRpkSeqNo").equals("4"))
	    					 {
	    						 lineFromOrderDetails.getParentElement().removeChild(lineFromOrderDetails);
	    					 }
	    				 }
	    				 visibilityMessagetoJesta.add(outGetOrderLineListDocPO_TCT_2ndPO);
		    		  }

		    	  }

	    	  }
	      }


	      //Post every collected message to the visibility service
	      log.debug("Final List size is "+visibilityMessagetoJesta.size());
	      // Documents are posted in the order they were added, after every record is processed.
	      // Each branch adds a given copy at most once. If a service call throws, the documents
	      // after it in the list are not posted.
	      for (YFCDocument postVoMessage : visibilityMessagetoJesta) {
	    	  log.debug("WO visibility indoc is "+XMLUtil.getXMLString(postVoMessage.getDocument()));
	    	  CommonUtil.invokeService(env,serviceName,postVoMessage.getDocument());
	      }


	}

/**
 * Fetches one order through getOrderDetails, keyed by order number, enterprise and DocumentType
 * 0006, and returns the output as a YFCDocument. executeJob calls this once for each copy it
 * needs, so each copy can be edited on its own.
 */
private YFCDocument callGetOrderDetailsAPI(YFSEnvironment env, String sOrderNo,
				String sEntCode) throws SAXException, IOException {
			log.debug("***************Prepare getOrderLineList Input XML***************");
			YFCDocument getOrderDetailsDoc = YFCDocument.createDocument("Order");
			YFCElement getOrderDetailsEle = getOrderDetailsDoc.getDocumentElement();
			getOrderDetailsEle.setAttribute("OrderNo", sOrderNo);
			getOrderDetailsEle.setAttribute("EnterpriseCode", sEntCode);
			getOrderDetailsEle.setAttribute("DocumentType", "0006");
			log.debug("Input for getOrderLineList: " + getOrderDetailsDoc);

			log.debug("***************Prepare getOrderDetails Template XML***************");
			// The output template limits the returned attributes to those executeJob reads or
			// forwards: OrderType, MinOrderStatus, the Extn node attributes, line statuses,
			// OrderedQty, Createuserid, Item ItemID and line ExtnRpkSeqNo. An attribute executeJob
			// starts to read must be added here first.
			String sdgetOrderDetailsTemp = "<Order BillToID='' BuyerOrganizationCode='' CustomerPONo='' DocumentType='' EnterpriseCode='' OrderDate='' MinOrderStatus='' ReqShipDate='' ReqCancelDate='' OrderNo='' OrderType=''><Extn ExtnReceivingNode='' ExtnShipNode='' ExtnConversionNode='' ExtnTransferLeadDays='' ExtnConversionLeadDays='' ExtnFinalTransferLeadDays=''/><OrderLines><OrderLine OrderedQty='' PrimeLineNo='' SubLineNo='' ReqShipDate='' ReqDeliveryDate='' MaxLineStatus='' MinLineStatus='' StatusQuantity='' Createuserid=''><Item ItemID=''/><Extn ExtnRpkSeqNo=''/></OrderLine></OrderLines></Order>";
			log.debug("Template XML for getOrderDetailsList:" + sdgetOrderDetailsTemp);

			// The template string is parsed on every call, so each record costs four parses and
			// four API calls.
			YFCDocument dgetOrdDetailsTemp = YFCDocument.parse(sdgetOrderDetailsTemp);
			Document getOrdDetailsTemp = dgetOrdDetailsTemp.getDocument();
			// The template, API name and input go through the common API helper, and its result is
			// wrapped for the YFC element methods executeJob uses.
			Document outGetOrderDetailsDoc = CommonUtil.invokeAPI(env, getOrdDetailsTemp, "getOrderDetails",
					getOrderDetailsDoc.getDocument());
			YFCDocument outDoc = YFCDocument.getDocumentFor(outGetOrderDetailsDoc);

			log.debug("Output for getOrderLineList: " + outDoc);
			return outDoc;

		}

}
