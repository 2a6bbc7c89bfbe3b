/*
 * Creates an unprocessed item reschedule trigger record for each item on the incoming order lines,
 * unless one is already pending. For every OrderLine with an Item child it builds an
 * EXTNITEMRESCHEDULETRIGGER document. It then counts rows with PROCESSED_FLAG 'N' for that item
 * and the order's enterprise, and calls the FenlatiaEntIBCreateInventoryChangeRecordSync service
 * only when the count is zero. The JDBC connection comes from the environment's context, and each
 * statement is closed after its line.
 */
package com.fenlatia.sterling.enterprise.oms.can.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Document;

/**
 * <pre>
 * For each order line item, creates an item reschedule trigger record through a service
 * when no unprocessed record exists yet for the item and enterprise.
 * </pre>
 */
public class PrepareDemandOrderOnCancelSync extends FenlatiaBaseCustomAPI {

	private static final YFCLogCategory log = YFCLogCategory.instance(PrepareDemandOrderOnCancelSync.class);

	public Document prepareDemandOrderOnCancelSync(YFSEnvironment env, Document docInXML) throws Exception {

		if (!YFCCommon.isVoid(docInXML)) {
			log.debug("PrepareDemandOrderOnCancelSync input XML::" + XMLUtil.getXMLString(docInXML));

			YFCDocument indoc = YFCDocument.getDocumentFor(docInXML);
			YFCElement eleInXML = indoc.getDocumentElement();
			String enterpriseCode = eleInXML.getAttribute("EnterpriseCode");
			YFCNodeList<YFCElement> inOrderLineList = eleInXML.getElementsByTagName("OrderLine");
			PreparedStatement stmt = null;
			
			// The connection belongs to the environment's context and is not closed here; only the
			// statements are.
			Connection con = ((YFSContext) env).getConnection();
			for (int i = 0; i < inOrderLineList.getLength(); i++) {
				YFCElement eleInOrderLine = inOrderLineList.item(i);
				String shipNode = eleInOrderLine.getAttribute("ShipNode");
				
				YFCElement eleInOrderLineItem = eleInOrderLine.getChildElement("Item");
				// Lines without an Item child create no record and run no query.
				if(!XMLUtil.isVoid(eleInOrderLineItem)) {
					System.out.println("eleInOrderLine.toString() "+eleInOrderLine.toString());
					System.out.println("eleInOrderLineItem.toString() "+eleInOrderLineItem.toString());
					String itemId = eleInOrderLineItem.getAttribute("ItemID");
					
					// The record carries ShipNode, but the count matches item and enterprise only,
					// so a pending record for the item at any node blocks a new one.
					String invCreateTemp= "<EXTNITEMRESCHEDULETRIGGER"+" "+
							"ItemID='"+itemId+"'"+" "+
							"EnterpriseCode='"+enterpriseCode+"'"+" "+
							"ProcessedFlag='N'"+" "+
							"ShipNode='"+shipNode+"'"+
							" />";
					YFCDocument createInvChngTemp = YFCDocument.parse(invCreateTemp);
					Document createInvChngTempDoc = createInvChngTemp.getDocument();
		            
					String query = getSelectQuery(enterpriseCode,itemId, shipNode);
					try {

						stmt = con.prepareStatement(query);
						// bind item and enterprise in the order of the placeholders
						stmt.setString(1, itemId);
						stmt.setString(2, enterpriseCode);
			            ResultSet rs = stmt.executeQuery();
			            // A COUNT(*) query returns one row, so this body runs once per line.
			            while (rs.next()) {
							
							    String strCount = rs.getString("COUNT").trim();
			                    int count = Integer.parseInt(strCount);
			          
			                    // Zero means no pending row exists for the item; any higher count
			                    // skips creation.
			                    if(count==0)
			                    {
			                    	
			                    	CommonUtil.invokeService(env, "FenlatiaEntIBCreateInventoryChangeRecordSync", createInvChngTempDoc);
			                    	
			                    }
			                    

						
			            }
			            
			         }
					
					catch (Exception e) {
				            // The exception is printed and rethrown so the caller sees the
				            // failure, and the finally block still closes the statement.
				            e.printStackTrace();
				            throw e;
				        } finally {
				            if (stmt != null) {
				            	stmt.close();
				        }
				   }
				}
			}

		} else {
			throw new YFSException("Input XML is invalid", "EXTNCARE001000", "Input XML is invalid");
		}
		return docInXML;
	}
	
	/**
	 * Builds the count query with two placeholders, ITEM_ID first and ENTERPRISE_CODE second,
	 * which the caller binds in that order; the table is read from the carter schema.
	 */
	private  String getSelectQuery(String entCode, String itemId,String shipNode) {	
		
		String  queryStmt = "SELECT count(*) COUNT FROM " +
	            "carter.EXTN_ITEM_RESCHEDULE_TRIGGER" + " L" +
	            " WHERE L." + "PROCESSED_FLAG" + "='N" + "'" +
	            " AND L." +"ITEM_ID"+"=" + "?" +"  AND L.ENTERPRISE_CODE = ?";

		
		return queryStmt ;
}
	
}
