/*
 * Polls the task queue table for release tasks of one transaction whose order headers belong to a
 * configured set of enterprises, and turns each row into a job document for the agent framework.
 * getJobs reads Enterprises, RecordsToFetch and TranKey from the criteria root, builds a
 * parameterized query with one placeholder per enterprise, and returns at most RecordsToFetch
 * jobs. executeJob passes each job document unchanged to the standard release order agent.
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

public class TWCCCustReleaseAgent extends YCPBaseAgent{
	public static YFCLogCategory log = YFCLogCategory.instance(TWCCCustReleaseAgent.class);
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
		String strEnterpriseList="";
		StringBuffer querySB=new StringBuffer();
		String strRecordsToFetch="1";
		String strTranKey="RELEASE.0001";
		if (criteriaDoc!=null){
			yfcCriteriaDoc=YFCDocument.getDocumentFor(criteriaDoc);
			log.verbose("getJobs criteriaDoc : \n " +yfcCriteriaDoc);
			YFCElement rootEle=yfcCriteriaDoc.getDocumentElement();
			if(rootEle !=null){
				// An attribute is taken only when it has non-blank text; otherwise the defaults
				// above stand: an empty enterprise list, one record and RELEASE.0001.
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
		// Get Dataset for Order Header Key
		Connection conn=null;
		PreparedStatement psQuery=null;
		ResultSet rsDelta=null;
		// The connection comes from the environment's context and is not closed here; only the
		// result set and statement are.
		conn=((YFSContext)env).getConnection();
		
		List<String> enterprises=parseEnterpriseList(strEnterpriseList);
		querySB.append("SELECT ytq.task_q_key,ytq.data_key,ytq.lockid  FROM  carter.yfs_task_q ytq ");
		querySB.append("WHERE transaction_key = ? and available_date <= CURRENT TIMESTAMP and hold_flag <> 'Y'  and ");
		// The IN list gets one placeholder per parsed enterprise, so "('A','B')" yields (?,?),
		// bound at indexes 2 and 3 after the transaction key at index 1.
		querySB.append("ytq.data_key in (select yoh.order_header_key from carter.yfs_order_header yoh where yoh.order_header_key=ytq.data_key and yoh.enterprise_key in "+inClause(enterprises.size()) +" and yoh.document_type='0001')");
		// RecordsToFetch is parsed as an int and spliced into the SQL, so a non-numeric value
		// throws NumberFormatException before any statement is prepared.
		querySB.append("ORDER BY Transaction_Key, Task_Q_Key, Available_Date FETCH FIRST "+Integer.parseInt(strRecordsToFetch.trim()) +" ROWS ONLY");
		String strQuery=querySB.toString();
		
		log.verbose("Invoking query:\n "+strQuery);
	    try{
	    	psQuery = conn.prepareStatement (strQuery);
	    	int idx=1;
	    	// Bind order must follow the placeholders in the text: the transaction key first, then
	    	// each enterprise in list order.
	    	psQuery.setString(idx++, strTranKey);
	    	for (String enterprise : enterprises){
	    		psQuery.setString(idx++, enterprise);
	    	}
	    	rsDelta=psQuery.executeQuery();
	    	log.verbose("rsDelta  "+rsDelta.getFetchSize());
	    	while(rsDelta.next()){
				Document relTask=XMLUtil.getDocument("<ReleaseTask  TransactionKey='RELEASE.0001' DataType='OrderHeaderKey' > <TransactionFilters Action='Get' CollectPendingJobs='Y' /> </ReleaseTask > ");
			    // The template's TransactionKey is overwritten with the configured key; DataKey
			    // takes the queue row's data key, which is matched against order_header_key, and
			    // TaskQKey takes the row's own key, both trimmed.
			    relTask.getDocumentElement().setAttribute("TransactionKey", strTranKey);
			    relTask.getDocumentElement().setAttribute("DataKey", rsDelta.getString(2).trim());
			    relTask.getDocumentElement().setAttribute("TaskQKey",rsDelta.getString(1).trim());
			    log.verbose("get Jobs List Doc : "+XMLUtil.getXMLString(relTask));
			    listJobs.add(relTask);
    		}
	    }catch(Exception e){
	    	e.printStackTrace();
	    	throw e;
	    }finally{
	    	// The nested finally closes the statement even when closing the result set throws.
	    	try{
	    		if (rsDelta!=null){
	    			rsDelta.close();
	    		}
	    	}finally{
	    		if (psQuery!=null){
	    			psQuery.close();
	    		}
	    	}
	    }
		
		log.verbose("getJob List Size "+listJobs.size());
		return listJobs;
		
	}

	
	@Override
	public void executeJob(YFSEnvironment env, Document inXML) throws Exception {
		log.verbose(" executeJob "+XMLUtil.getXMLString(inXML));
		YFSReleaseOrderAgent relOrd=new YFSReleaseOrderAgent();
		// Each job is handled by a new release order agent instance using the caller's
		// environment.
		relOrd.executeTask(env, inXML);
	}

	@Override
	public long getPendingJobCount(YFSEnvironment ctx, YFCElement criteriaElem) {
		log.verbose(" getPendingJobs     "+criteriaElem);
		// Always reports zero pending jobs, whatever the criteria.
		return 0;
	}

	/**
	 * Accepts either "A,B" or a parenthesized, single-quoted list such as "('A','O''B')". It
	 * strips the outer parentheses and quotes and turns doubled quotes into one, giving [A, O'B].
	 * Blank items are dropped, so null or "" gives an empty list.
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
	 * Builds a parenthesized placeholder list; for example, count 3 gives "(?,?,?)".
	 */
	private static String inClause(int count) {
		StringBuilder sb=new StringBuilder("(");
		for (int i=0;i<count;i++) {
			sb.append(i==0 ? "?" : ",?");
		}
		return sb.append(")").toString();
	}
}
