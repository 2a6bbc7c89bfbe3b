/*
 * Hooks for an inventory sync run that suspend and resume integration agent servers, record the
 * latest sync timestamp per ship node, and hand loaded inventory to syncLoadedInventory.
 * checkSyncLoadedInventory stores the input's EnterpriseCode as the transaction object
 * ENTInventoryOrganizationCode. resumeServer later reads that object to pick its server list from
 * the properties, so it needs that call first in the same environment. suspendServer instead uses
 * the AdjustmentServerNames property. Both server methods fetch every IntegrationAgentServer and
 * call modifyServer for each one whose Name appears in the semicolon-separated list taken from
 * entprop, which setProperties must fill beforehand.
 */
package com.fenlatia.sterling.enterprise.oms.inventory.api;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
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

public class InventorySyncAPI extends FenlatiaBaseCustomAPI{

	private YFCLogCategory log = YFCLogCategory.instance(InventorySyncAPI.class);
	/**
	 * Holds AdjustmentServerNames plus one entry per inventory organization code, each value a
	 * semicolon-separated list of server names.
	 */
	private Properties entprop;
	
	@Override
	public  void setProperties(Properties properties)	{
		// A null argument keeps any properties set earlier instead of clearing them.
		if (properties != null) {
			this.entprop= properties;
		}
	}

	public void suspendServer(YFSEnvironment env, Document inXML) throws Exception {
		log.debug("suspend server");
		String serverId, serverName;
		List<String> alServerNameList = getAdjIntServerList();
		Document docForServerList = XMLUtil.createDocument("Server");
		Element eleServerForGetServerList = docForServerList.getDocumentElement();
		// Only servers of this type are listed, so adjustment names that belong to other server
		// types are never matched.
		eleServerForGetServerList.setAttribute("Type", "IntegrationAgentServer");
		log.debug("Suspend : Doc Going into getServerList API :"+XMLUtil.getXMLString(docForServerList));
		Document docWithServerList = CommonUtil.invokeAPI(env,"getServerList" ,docForServerList);
		log.debug("API_GET_SERVER_LIST output-->" + XMLUtil.getXMLString(docWithServerList));
		log.debug("serverList-->" + alServerNameList);
		if(!YFCCommon.isVoid(docWithServerList)){
			Element eleServers = docWithServerList.getDocumentElement();
			NodeList nlServer = eleServers.getElementsByTagName("Server");
			if(nlServer.getLength() != 0){
				for ( int i = 0; i < nlServer.getLength(); i++) {
					Element eleServer = (Element) nlServer.item(i);
					serverName = eleServer.getAttribute("Name");
					// The match is exact and case-sensitive against the configured names; servers
					// not listed are left as they are.
					if ((alServerNameList.contains(serverName))) {
						serverId = eleServer.getAttribute("Id");
						Document docSuspendServer = XMLUtil.createDocument("Server");
						Element eleSuspendServer = docSuspendServer.getDocumentElement();
						eleSuspendServer.setAttribute("Id", serverId);
						// Each matching server gets its own modifyServer call keyed by its Id.
						eleSuspendServer.setAttribute("Action", "Suspend");
						log.debug("Suspend : Doc Going into ModifyServer API :"+ XMLUtil.getXMLString(docSuspendServer));
						CommonUtil.invokeAPI(env, "modifyServer", docSuspendServer); 
					}
				}
			}
		}  
	}


	public void resumeServer(YFSEnvironment env, Document inXML) throws Exception {
		String serverId, serverName;
		// This value is set by checkSyncLoadedInventory and names the property that holds this
		// organization's servers.
		String strInventoryOrganizationCode = (String) env.getTxnObject("ENTInventoryOrganizationCode");
		// If the property is unset or empty, the list is empty and the loop resumes no server.
		List<String> alServerNameList = getEntAdjIntServerList(strInventoryOrganizationCode);
		Document docForServerList = XMLUtil.createDocument("Server");
		Element eleServerForGetServerList = docForServerList.getDocumentElement();
		eleServerForGetServerList.setAttribute("Type", "IntegrationAgentServer");
		log.debug("resume server: Doc Going into getServerList API :"+ XMLUtil.getXMLString(docForServerList));
		Document docWithServerList = CommonUtil.invokeAPI(env,"getServerList" ,docForServerList);
		if(!YFCCommon.isVoid(docWithServerList)){  
			Element eleServers = docWithServerList.getDocumentElement();
			NodeList nlServer = eleServers.getElementsByTagName("Server");
			if(nlServer.getLength() != 0){
				for ( int i = 0; i < nlServer.getLength(); i++) {
					Element eleServer = (Element) nlServer.item(i);
					serverName = eleServer.getAttribute("Name");
					if ((alServerNameList.contains(serverName))) {
						serverId = eleServer.getAttribute("Id");
						Document docSuspendServer = XMLUtil.createDocument("Server");
						Element eleSuspendServer = docSuspendServer.getDocumentElement();
						eleSuspendServer.setAttribute("Id", serverId);
						eleSuspendServer.setAttribute("Action", "Resume");
						log.debug("Resume : Doc Going into ModifyServer API :"+ XMLUtil.getXMLString(docSuspendServer));
						CommonUtil.invokeAPI(env, "modifyServer", docSuspendServer);
					}
				}
			} 
		}
	}
	
	private List<String> getAdjIntServerList(){
		List<String> alServerNameList = new ArrayList<>();
		
		String strAdjServerNames = entprop.getProperty("AdjustmentServerNames");
		log.debug("The Adjustment Server List:" + strAdjServerNames);
		// For example, 'AdjA;AdjB' gives [AdjA, AdjB]; names are not trimmed, so surrounding
		// spaces stay part of each name.
		String[] strAdjServerNameList = strAdjServerNames.split(";");
		for (int x=0;x<strAdjServerNameList.length;x++) {
			alServerNameList.add(strAdjServerNameList[x]);			
		}
		return alServerNameList;
	}

	private List<String> getEntAdjIntServerList(String strInventoryOrganizationCode){
		List<String> alServerNameList = new ArrayList<>();
		String strAdjServerNames = entprop.getProperty(strInventoryOrganizationCode);
		// A void value skips the split, and the method returns an empty list.
		if (!XmlUtils.isVoid(strAdjServerNames)) {
			String[] strAdjServerNameList = strAdjServerNames.split(";");
			for (int x=0;x<strAdjServerNameList.length;x++) {
				alServerNameList.add(strAdjServerNameList[x]);			
			}
		}else{
			return alServerNameList;
		}
		return alServerNameList;
	}
	
	public void createInvSyncTimeStamp(YFSEnvironment env, Document inXML) throws Exception {
		// A void input document does nothing.
		if(!(YFCCommon.isVoid(inXML))){
			log.debug("The In XML for CreateTimeStamp :"+ XMLUtil.getXMLString(inXML));
			Element eleInXML = inXML.getDocumentElement();
			String strShipNode = eleInXML.getAttribute("ShipNode");
			String strTimeStamp = eleInXML.getAttribute("MessageGeneratedOn");
			Document docForEntInvSyncTimeStamp = XMLUtil.createDocument("ENTInvSyncTimeStamp");
			Element eleEntInvSyncTimeStamp = docForEntInvSyncTimeStamp.getDocumentElement();
			eleEntInvSyncTimeStamp.setAttribute("ShipNode", strShipNode);
			log.debug("The Input for getEntTimeStampAPI :"+ XMLUtil.getXMLString(docForEntInvSyncTimeStamp));
			// Looks up the stored timestamp record for this ship node.
			Document docWithPreviousTimeStamp = CommonUtil.invokeService(env,"FenlatiaGetTimeStampSync", docForEntInvSyncTimeStamp);
			if(!YFCCommon.isVoid(docWithPreviousTimeStamp)){
				NodeList nlEntInvSyncTimeStamp = docWithPreviousTimeStamp.getElementsByTagName("EXTNEntInvSyncTimeStamp");
				// With no stored record, one is created holding the message's MessageGeneratedOn
				// value.
				if(nlEntInvSyncTimeStamp.getLength() == 0){
					Document docForCreateTimeStamp = XMLUtil.createDocument("ENTInvSyncTimeStamp");
					Element eledocForCreateTimeStamp = docForCreateTimeStamp.getDocumentElement();
					eledocForCreateTimeStamp.setAttribute("ShipNode", strShipNode);
					eledocForCreateTimeStamp.setAttribute("SyncTimeStamp",strTimeStamp);
					log.debug("Doc going in to the CreateTimeStamp API"+XMLUtil.getXMLString(docForCreateTimeStamp));
					CommonUtil.invokeService(env, "FenlatiaSetTimeStampSync", docForCreateTimeStamp);
				}else{
					String strIncSyncTimeStampKey;
					Element InvSyncTimeStampEle = (Element) nlEntInvSyncTimeStamp.item(0);
					// Only a strictly newer message time replaces the stored one; equal or older
					// messages are ignored. Both strings go through getDate, so an unparsable
					// value is treated as the current time.
					if(getDate(strTimeStamp).compareTo(getDate(InvSyncTimeStampEle.getAttribute("SyncTimeStamp"))) > 0) {
						strIncSyncTimeStampKey =  InvSyncTimeStampEle.getAttribute("InvSyncTimeKey");
						// Reuses the lookup document and adds the existing record's key so the
						// update targets that record.
						eleEntInvSyncTimeStamp.setAttribute("InvSyncTimeKey", strIncSyncTimeStampKey);
						eleEntInvSyncTimeStamp.setAttribute("SyncTimeStamp",strTimeStamp);
						log.debug("Doc going in to the UpdateTimeStamp API"+XMLUtil.getXMLString(docForEntInvSyncTimeStamp));
						CommonUtil.invokeService(env, "FenlatiaUpdateTimeStampSync", docForEntInvSyncTimeStamp);
					}
				}
			}
		}
	}
	
	public void checkSyncLoadedInventory (YFSEnvironment env, Document inXML) throws Exception{
		
		if(inXML != null){
			Element eleInXML = inXML.getDocumentElement();
			String strEnterpriseCode = eleInXML.getAttribute("EnterpriseCode");
			// Stored for resumeServer, which reads it later in the same transaction to choose the
			// servers to resume.
			env.setTxnObject("ENTInventoryOrganizationCode", strEnterpriseCode);			
		}
		
		// syncLoadedInventory is invoked even when inXML is null; in that case no organization
		// code is stored.
		CommonUtil.invokeAPI(env, "syncLoadedInventory", inXML);
		
	}

	private Date getDate(String strDate) {
		Date date = new Date();
		try {
			// Any parse or cast failure is logged at debug level, and the current time set above
			// is returned instead.
			Object obj = YTimestamp.newTimestamp(strDate);
			date = (Date) obj;
		} catch (Exception e) {
			log.debug(e.getMessage());
		}
		return date;
	}
}
