package com.jalleno.oms.inventory.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*****************************************************************************
  TWCCInventorySyncAPI class Helps in Adjustment of Inventory
 
  Java Methods :
   	public void resumeServer(YFSEnvironment env, Document inXML) throws Exception 
   		-- used to resume the server 
 	public void suspendServer(YFSEnvironment env, Document inXML) throws Exception
 		-- used to suspend the server
	private List<String> getAdjIntServerList()
		-- Get the list of servers that needs to be suspended and resumed.
	private String getAdjIntServerName(String sNode)
		-- Get the Server Name by reading from properties file
 *****************************************************************************/

public class TWCCInventorySyncAPI extends TWCCBaseCustomAPI {
    private YFCLogCategory log = YFCLogCategory.instance(TWCCInventorySyncAPI.class);
    private Properties twccprop;

  
    @Override
    public void setProperties(Properties properties) {
        // A null argument keeps the previous properties; getAdjIntServerName reads twccprop, so it
        // must be set before suspend or resume runs with an input document.
        if (properties!=null) twccprop = properties; 
    }

    /*
     * method : public void suspendServer(YFSEnvironment env, Document inXML) throws Exception
     * 	inTemplate
		<...   ShipNode= ""  />
	 * Description : Used to suspend the Agent Server
     */
    public void suspendServer(YFSEnvironment env, Document inXML) throws Exception{
        // With a null input or root element the name stays empty, so only a listed server whose
        // Name is empty or absent would match.
        String sShipNode = "";
        String sAdjIntServerName = "";

        //get the name of the server to suspend
        if(inXML != null){
        	Element inputElem = inXML.getDocumentElement();
	        if(inputElem != null){
	            sShipNode = inputElem.getAttribute("ShipNode");
	            log.debug("ShipNode in suspendServer is "+sShipNode);
	            // With no property for this node the name is null, equals never matches it, and no
	            // server is suspended.
	            sAdjIntServerName = getAdjIntServerName(sShipNode);
	        }
        }

        //do the service call 
    	Document docForServerList = XMLUtil.createDocument("Server");
    	Element eleServerForGetServerList = docForServerList.getDocumentElement();
    	eleServerForGetServerList.setAttribute("Type", "IntegrationAgentServer");
		log.debug("Suspend : Doc Going into getServerList API :" + XMLUtil.getXMLString(docForServerList));
		Document docWithServerList = CommonUtil.invokeAPI(env, "getServerList", docForServerList);
    	
		//find if the server to suspend is in the servers returned by the above service
		//call
		
		if(!YFCCommon.isVoid(docWithServerList)){
    		Element eleServers = docWithServerList.getDocumentElement();
    		NodeList nlServer = eleServers.getElementsByTagName("Server");
    		if(nlServer.getLength() != 0){
    			// Every listed server with a matching Name gets its own modifyServer call, not
    			// just the first one.
    			for(int i=0;i<nlServer.getLength();i++){
    				Element eleServer = (Element)nlServer.item(i);
    				String serverName = eleServer.getAttribute("Name");
    				if(serverName.equals(sAdjIntServerName)){
    					String serverId = eleServer.getAttribute("Id");
    					//suspend the server
        		    	Document docSuspendServer = XMLUtil.createDocument("Server");
        		    	Element eleSuspendServer = docSuspendServer.getDocumentElement();
        		    	eleSuspendServer.setAttribute("Id", serverId);
        		    	// Only the Id and Action are sent; resumeServer builds the same request
        		    	// with Resume.
        		    	eleSuspendServer.setAttribute("Action", "Suspend");
        				log.debug("Suspend : Doc Going into ModifyServer API :" + XMLUtil.getXMLString(docSuspendServer));
        				CommonUtil.invokeAPI(env, "modifyServer",docSuspendServer);
    				}
					
    			}
    		}
    	}
    }

    /*
     * method : public void resumeServer(YFSEnvironment env, Document inXML) throws Exception
     * 	inTemplate
		<...   ShipNode= ""  />
	 * Description : Used to resume the Agent Server
     */
    public void resumeServer(YFSEnvironment env, Document inXML) throws Exception{
        String sShipNode = "";
        String sAdjIntServerName = "";

        //get the name of the server to resume
        if(inXML != null){
        	Element inputElem = inXML.getDocumentElement();
	        if(inputElem != null){
	            sShipNode = inputElem.getAttribute("ShipNode");
	            log.debug("ShipNode in resumeServer is "+sShipNode);
	            // Same lookup as in suspendServer; a node without a property resumes nothing.
	            sAdjIntServerName = getAdjIntServerName(sShipNode);
	        }
        }

        //do the service call 
    	Document docForServerList = XMLUtil.createDocument("Server");
    	Element eleServerForGetServerList = docForServerList.getDocumentElement();
    	eleServerForGetServerList.setAttribute("Type", "IntegrationAgentServer");
		log.debug("Suspend : Doc Going into getServerList API :" + XMLUtil.getXMLString(docForServerList));
		Document docWithServerList = CommonUtil.invokeAPI(env, "getServerList", docForServerList);
    	
		//find if the server to resume is in the servers returned by the above service
		//call
		
		if(!YFCCommon.isVoid(docWithServerList)){
    		Element eleServers = docWithServerList.getDocumentElement();
    		NodeList nlServer = eleServers.getElementsByTagName("Server");
    		if(nlServer.getLength() != 0){
    			for(int i=0;i<nlServer.getLength();i++){
    				Element eleServer = (Element)nlServer.item(i);
    				String serverName = eleServer.getAttribute("Name");
    				// Every matching server is resumed, so duplicate names are all affected.
    				if(serverName.equals(sAdjIntServerName)){
    					String serverId = eleServer.getAttribute("Id");
    					//resume the server
        		    	Document docSuspendServer = XMLUtil.createDocument("Server");
        		    	Element eleSuspendServer = docSuspendServer.getDocumentElement();
        		    	eleSuspendServer.setAttribute("Id", serverId);
        		    	eleSuspendServer.setAttribute("Action", "Resume");
        				log.debug("Resume : Doc Going into ModifyServer API :" + XMLUtil.getXMLString(docSuspendServer));
        				CommonUtil.invokeAPI(env, "modifyServer",docSuspendServer);
    				}
					
    			}
    		}
    	}
    }

    
    /*
     * get the list of adjustment servers to suspend and resume
     */
    private List<String> getAdjIntServerList(){
        List <String> alServerNameList=new ArrayList<String>();
        //Get the Adjustment Server Name by Parsing the String 
        String strAdjServerNames = (String)twccprop.getProperty("AdjustmentServerNames");
        log.debug("The Adjustment Server List:"+strAdjServerNames);
        String[] strAdjServerNameList = strAdjServerNames.split(";");
        for(int x=0; x<strAdjServerNameList.length; x++){
            alServerNameList.add(strAdjServerNameList[x]);
        }
        return alServerNameList;
    }
    
    /*
     * get the adjustment server name from the properties file
     */
    private String getAdjIntServerName(String sNode){
    	// For ShipNode N1 the key is "AdjustmentServerNames_N1"; an empty ShipNode gives
    	// "AdjustmentServerNames_".
    	String sPropertyName = "AdjustmentServerNames_" + sNode;
    	log.debug("property name in getAdjIntServerName is "+sPropertyName);
    	String sAdjIntServerName = (String)twccprop.getProperty(sPropertyName);
    	log.debug("server name returned by getAdjIntServerName is "+sAdjIntServerName);
    	return sAdjIntServerName;
    }
    
    
	/*
	 * Save the TimeStamp in the TWCCInvSyncTimeStamp table
	 * 1. read the input xml for the ShipNode
	 * 2. check if an entry for the ShipNode exists in the table
	   3. if YES, compare time stamp, if in xml later, save in table
	   4. if NO, save in table
	 */
	public void createInvSyncTimeStamp(YFSEnvironment env, Document inXML) throws Exception{
		// A void input neither creates nor updates a timestamp row.
		if(!YFCCommon.isVoid(inXML)){
		log.debug("The In XML for CreateTimeStamp :" + XMLUtil.getXMLString(inXML));
		Element eleInXML = inXML.getDocumentElement();
		String strShipNode = eleInXML.getAttribute("ShipNode");
		String strTimeStamp = eleInXML.getAttribute("MessageGeneratedOn");
	
		//Check if the Entry is in the Table
		Document docForTwccInvSyncTimeStamp = XMLUtil.createDocument("TWCCInvSyncTimeStamp");
		Element eleTwccInvSyncTimeStamp = docForTwccInvSyncTimeStamp.getDocumentElement();
		eleTwccInvSyncTimeStamp.setAttribute("ShipNode", strShipNode);
			
		log.debug("The Input for getTWCCTimeStampAPI :" + XMLUtil.getXMLString(docForTwccInvSyncTimeStamp));
		
		// The lookup uses ShipNode only, and this same document is reused below as the update
		// input.
		Document docWithPreviousTimeStamp = CommonUtil.invokeService(env,"TWCCgetTimeStamp",docForTwccInvSyncTimeStamp);
		// If the service returns nothing, no row is created or updated.
		if(!YFCCommon.isVoid(docWithPreviousTimeStamp)){
		NodeList nlTwccInvSyncTimeStamp = docWithPreviousTimeStamp.getElementsByTagName("TWCCInvSyncTimeStamp");
		if(nlTwccInvSyncTimeStamp.getLength() == 0){
		
			//CREATE TIME STAMP ENTRY IN THE TABLE
			Document docForCreateTimeStamp = XMLUtil.createDocument("TWCCInvSyncTimeStamp");
			Element eledocForCreateTimeStamp = docForCreateTimeStamp.getDocumentElement();
			eledocForCreateTimeStamp.setAttribute("ShipNode", strShipNode);
			// A new row stores the message timestamp exactly as received, without parsing it.
			eledocForCreateTimeStamp.setAttribute("SyncTimeStamp", strTimeStamp);
			log.debug("Doc going in to the CreateTimeStamp API" +  XMLUtil.getXMLString(docForCreateTimeStamp));
			CommonUtil.invokeService(env,"TWCCsetTimeStamp",docForCreateTimeStamp);
			
		
		}else{
			//COMPARE TIME STAMP FROM XML WITH TIME STAMP FROM TABLE
			Element InvSyncTimeStampEle = (Element)nlTwccInvSyncTimeStamp.item(0);
			String strIncSyncTimeStampKey =" ";
			// Update only when the message is strictly later. An unparseable value on either side
			// becomes the current time, so an unparseable message time always wins over a past
			// stored one.
			if(getDate(strTimeStamp).compareTo(getDate(InvSyncTimeStampEle.getAttribute("SyncTimeStamp"))) > 0){
				//Time Stamp Entry in the DB is less, update it, update the time Stamp Entry
				strIncSyncTimeStampKey = InvSyncTimeStampEle.getAttribute("InvSyncTimeKey");
				// Adding the existing row's key makes the update target that row rather than the
				// ShipNode match alone.
				eleTwccInvSyncTimeStamp.setAttribute("InvSyncTimeKey", strIncSyncTimeStampKey);
				eleTwccInvSyncTimeStamp.setAttribute("SyncTimeStamp", strTimeStamp);
				log.debug("Doc going in to the UpdateTimeStamp API" + XMLUtil.getXMLString(docForTwccInvSyncTimeStamp));
				CommonUtil.invokeService(env, "TWCCUpdateTimeStamp", docForTwccInvSyncTimeStamp);
			}
			
		}
		}
		}
	}
	
	/*
	 * Converts the string into a Date via YTimestamp; falls back to the current time
	 */
	private Date getDate(String strDate)
	{
		// This default is kept when parsing or the cast fails; the failure is only logged at debug
		// level.
		Date date = new Date();
		try
		{
			Object obj = YTimestamp.newTimestamp(strDate);
			date = (Date)obj;
		}
		catch (Exception e)
		{
			log.debug(e.getMessage());
		}
		return date;
	}
}
