/*
 * Polls the task queue for release tasks of enterprise-filtered orders in ascending task key
 * order, resuming after the key of the last job reported back, and releases each job only if its
 * queue row still exists. getJobs builds a parameterized query from the Enterprises,
 * RecordsToFetch and TranKey criteria plus a lower-bound task key, and emits one job document per
 * row with IgnoreReleaseDate set. executeJob checks the task key with a fresh lookup before
 * handing the job to the standard release order agent; otherwise it logs and skips the job.
 */
package com.jalleno.oms.order.agent;

import com.jalleno.oms.util.XMLUtil;
import com.yantra.omp.agent.YFSReleaseOrderAgent;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCCustReleaseAgenteCom extends YCPBaseAgent{
	public static YFCLogCategory log = YFCLogCategory.instance(TWCCCustReleaseAgenteCom.class);

	/**
	 * Logger TwccRelease Task Overide method of getJobs 
	 * @param env YFSEnvironment object
	 * @param criteriaDoc input document to the business agent
	 * @param lastMesgCreated  document containing the object reference for last message generated in the agents queue
	 *  
	 * @return  List of Jobs
	 */

	@Override
	public List<Document> getJobs(YFSEnvironment env, Document criteriaDoc, Document lastMesgCreated)throws Exception { 
		log.verbose("Logger getJobs input "+" \n criteriaDoc : \n " + XMLUtil.getXMLString(criteriaDoc));
		List<Document>listJobs=new ArrayList<Document>();
		YFCDocument yfcCriteriaDoc=null;
		YFCDocument yfclastMesgCreated=null;
		String strEnterpriseList="";
		StringBuffer querySB=new StringBuffer();
		String strRecordsToFetch="1";
		String strTranKey="RELEASE.0001";
		// This is the default exclusive lower bound for task_q_key when no last-message key is
		// supplied.
		String strLastTask_Q="201801010000362714532382";
		String envLastTaskQkey=null;
		String strCurrentTaskQKey="";
		if (criteriaDoc!=null){
			yfcCriteriaDoc=YFCDocument.getDocumentFor(criteriaDoc);
			log.verbose("getJobs criteriaDoc : \n " +yfcCriteriaDoc);
			YFCElement rootEle=yfcCriteriaDoc.getDocumentElement();
			if(rootEle !=null){
				if (rootEle.getAttribute("Enterprises")!=null && !rootEle.getAttribute("Enterprises").trim().isEmpty() && rootEle.getAttribute("Enterprises").trim().length()>0){
					strEnterpriseList=rootEle.getAttribute("Enterprises");
				}
				if(rootEle.getAttribute("RecordsToFetch")!=null && !rootEle.getAttribute("RecordsToFetch").trim().isEmpty() && rootEle.getAttribute("RecordsToFetch").trim().length()>0){
					strRecordsToFetch=rootEle.getAttribute("RecordsToFetch");
				}
				if (rootEle.getAttribute("TranKey")!=null && !rootEle.getAttribute("TranKey").trim().isEmpty() && rootEle.getAttribute("TranKey").trim().length()>0){
					strTranKey=rootEle.getAttribute("TranKey");
				}
			}
		}
		// The TaskQKey read here is the attribute each job below is stamped with, so it serves as
		// the exclusive lower bound for the next batch.
		if (lastMesgCreated!=null){
			yfclastMesgCreated=YFCDocument.getDocumentFor(lastMesgCreated);
			log.verbose("getJobs lastMesgCreated :  Is Not null");
			YFCElement lMsgEle=yfclastMesgCreated.getDocumentElement();
			if (lMsgEle!=null && lMsgEle.getAttribute("TaskQKey")!=null && !lMsgEle.getAttribute("TaskQKey").trim().isEmpty() && lMsgEle.getAttribute("TaskQKey").trim().length()>0){
				strLastTask_Q=lMsgEle.getAttribute("TaskQKey");
				log.verbose("Last Task Q Key "+strLastTask_Q);
			}
		}
		log.verbose("Last Task Q Key Before Quey : "+strLastTask_Q);
		log.info("Last Task Q Key Before Quey : "+strLastTask_Q);
		// Get Dataset for Order Header Key
		Connection conn=null;
		PreparedStatement psQuery=null;
		// The connection belongs to the environment's context; only the statement is closed in the
		// finally block.
		conn=((YFSContext)env).getConnection();
		List<String> enterprises=parseEnterpriseList(strEnterpriseList);
		querySB.append("SELECT ytq.task_q_key,ytq.data_key,ytq.lockid  FROM  carter.yfs_task_q ytq ");
		querySB.append("WHERE transaction_key = ? and available_date <= CURRENT TIMESTAMP and hold_flag <> 'Y'  and ");
		// Combined with ORDER BY task_q_key asc, this pages through the queue: given a bound K,
		// only keys greater than K are returned, smallest first, up to RecordsToFetch rows.
		querySB.append("ytq.task_q_key > ?  and "); 
		querySB.append("ytq.data_key in (select yoh.order_header_key from carter.yfs_order_header yoh where yoh.order_header_key=ytq.data_key and yoh.enterprise_key in "+inClause(enterprises.size()) +" and yoh.document_type='0001')");
		// RecordsToFetch must parse as an int; otherwise NumberFormatException is thrown while the
		// query is being built.
		querySB.append("ORDER BY  task_q_key  asc FETCH FIRST "+Integer.parseInt(strRecordsToFetch.trim()) +" ROWS ONLY");
		String strQuery=querySB.toString();

		log.verbose("Invoking query:\n "+strQuery);
		try{
			psQuery = conn.prepareStatement (strQuery);
			int idx=1;
			// Placeholder order is the transaction key, the last task key, then each enterprise;
			// for example, two enterprises bind indexes 3 and 4.
			psQuery.setString(idx++, strTranKey);
			psQuery.setString(idx++, strLastTask_Q);
			for (String enterprise : enterprises){
				psQuery.setString(idx++, enterprise);
			}
			ResultSet rsDelta=psQuery.executeQuery();
			while(rsDelta.next()){
				strCurrentTaskQKey=rsDelta.getString(1).trim();
				// IgnoreReleaseDate='Y' is what separates this filter from the plain release
				// agent's job template. TransactionKey, DataKey and TaskQKey are overwritten for
				// each row.
				Document relTask=XMLUtil.getDocument("<ReleaseTask  TransactionKey='RELEASE.0001' DataType='OrderHeaderKey' > <TransactionFilters Action='Get' CollectPendingJobs='Y' IgnoreReleaseDate='Y'/> </ReleaseTask > ");
				relTask.getDocumentElement().setAttribute("TransactionKey", strTranKey);
				relTask.getDocumentElement().setAttribute("DataKey", rsDelta.getString(2).trim());
				relTask.getDocumentElement().setAttribute("TaskQKey",strCurrentTaskQKey);
				log.verbose("get Jobs List Doc : "+strCurrentTaskQKey +"  "+XMLUtil.getXMLString(relTask));
				listJobs.add(relTask);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		finally{
			// Closing errors are logged and suppressed, so they cannot mask a query exception or
			// the returned list.
			if (psQuery!=null){
				try{ psQuery.close(); }catch(Exception ce){ log.verbose("Exception while closing statement"); }
			}
		}
		log.verbose("getJob List Size "+listJobs.size());
		return listJobs;
	}
	@Override
	/**
	 * To Skip the Execution Part if the Record dont exists in yfs_Task_Q Table in DB
	 */
	public void executeJob(YFSEnvironment env, Document inXML) throws Exception {
		log.verbose(" executeJob "+XMLUtil.getXMLString(inXML));
		Element taskE=inXML.getDocumentElement();
		String strTaskQKey=taskE.getAttribute("TaskQKey");
		// A missing, empty or no-longer-present TaskQKey skips the release. A DOM element returns
		// an empty string for an absent attribute, so the isEmpty test covers that case.
		if ( ( strTaskQKey!=null && !strTaskQKey.isEmpty() )&&  checkTaskQKeyAvail(env, strTaskQKey.trim() )){
			YFSReleaseOrderAgent relOrd=new YFSReleaseOrderAgent();
			relOrd.executeTask(env, inXML);
		}
		else{
			log.verbose(" executeJob Skiped : Record Not Exists "+strTaskQKey);
		}
		return;
	}
	@Override
	public long getPendingJobCount(YFSEnvironment ctx, YFCElement criteriaElem) {
		log.verbose(" getPendingJobs     "+criteriaElem);
		// Always reports zero pending jobs.
		return 0;
	}
	/**
	 * Looks the key up by exact match and returns true only if a row is found whose trimmed key is
	 * longer than 15 characters. Any exception during the lookup is logged and yields false, so
	 * executeJob skips the job rather than failing.
	 */
	public boolean checkTaskQKeyAvail(YFSEnvironment env,String strTaskQKey){
		boolean recordExitsInTaskQ=false;
		Connection connSe=null;
		PreparedStatement pSeQuery=null;
		StringBuffer querySelSB=new StringBuffer();
		querySelSB.append("SELECT ytq.task_q_key,ytq.data_key,ytq.lockid  FROM  carter.yfs_task_q ytq ");
		querySelSB.append("WHERE ytq.task_q_key =? ");
		String strSelQuery=querySelSB.toString();
		log.verbose(" Query to check exists Task Q key  : "+strSelQuery);
		try{
			connSe=((YFSContext)env).getConnection();
			pSeQuery = connSe.prepareStatement (strSelQuery);
			pSeQuery.setString(1, strTaskQKey);
			ResultSet rsSelDelta=pSeQuery.executeQuery();
			String stringTaskQKey=null;
			// If more than one row matched, the key from the last row read is kept.
			while(rsSelDelta.next()){
				stringTaskQKey=rsSelDelta.getString(1).trim();
			}
			if ((stringTaskQKey!=null && !stringTaskQKey.isEmpty())&& stringTaskQKey.trim().length()>15 ){
				recordExitsInTaskQ=true;
				log.verbose("checkTaskQKeyAvail Rec Exists in yfs_Task_Q  "+stringTaskQKey);
			}
		}
		catch(Exception e){
			log.verbose("Excption While Validating Task Q Key");
		}
		finally{
			if (pSeQuery!=null){
				try{ pSeQuery.close(); }catch(Exception ce){ log.verbose("Exception while closing statement"); }
			}
		}
		return recordExitsInTaskQ;
	}

	/**
	 * Parses like the other agents: "('A','O''B')" becomes [A, O'B], and blank items are dropped,
	 * so an empty setting yields an empty list.
	 */
	private static List<String> parseEnterpriseList(String strEnterpriseList) {
		List<String> enterprises=new ArrayList<String>();
		String list=strEnterpriseList==null ? "" : strEnterpriseList.trim();
		if (list.startsWith("(") && list.endsWith(")")) {
			list=list.substring(1, list.length()-1);
		}
		for (String item : list.split(",")) {
			String value=item.trim();
			if (value.length()>=2 && value.startsWith("'") && value.endsWith("'")) {
				value=value.substring(1, value.length()-1).replace("''", "'");
			}
			if (value.length()>0) {
				enterprises.add(value);
			}
		}
		return enterprises;
	}

	/**
	 * For example, count 2 gives "(?,?)".
	 */
	private static String inClause(int count) {
		StringBuilder sb=new StringBuilder("(");
		for (int i=0;i<count;i++) {
			sb.append(i==0 ? "?" : ",?");
		}
		return sb.append(")").toString();
	}
}
