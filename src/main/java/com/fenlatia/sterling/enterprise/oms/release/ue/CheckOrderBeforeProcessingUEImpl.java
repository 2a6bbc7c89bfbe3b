package com.fenlatia.sterling.enterprise.oms.release.ue;

import com.fenlatia.sterling.enterprise.oms.release.vo.FenlatiaEntOrderPicVO;
import com.fenlatia.sterling.enterprise.oms.release.vo.FenlatiaEntRelOrdValidationVO;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSCheckOrderBeforeProcessingUE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * User exit run before an order is scheduled or released; a false return tells the calling
 * transaction not to process the order.
 */
public class CheckOrderBeforeProcessingUEImpl implements YFSCheckOrderBeforeProcessingUE{

	private YFCLogCategory log = YFCLogCategory.instance(CheckOrderBeforeProcessingUEImpl.class);
	@SuppressWarnings("unchecked")
	@Override
	public boolean checkOrderBeforeProcessing(YFSEnvironment env,
			Document docIpXml) throws YFSUserExitException {

		// Console calls and transactions other than schedule and release always return true;
		// release is checked against the fill rates configured as common codes.
		log.beginTimer("CheckOrderBeforeProcessingUEImpl.checkOrderBeforeProcessing");
		String strProgID = env.getProgId();
		Element eleOrder = docIpXml.getDocumentElement();
		
		String strDocTyp = eleOrder.getAttribute("DocumentType");
		String strTranID = eleOrder.getAttribute("TransactionId");
		boolean isConsole = "console".equalsIgnoreCase(strProgID);
		String sBuyerOrgCode = eleOrder.getAttribute("BuyerOrganizationCode");
		log.debug("sBuyerOrgCode"+sBuyerOrgCode);
		String orderType = eleOrder.getAttribute("OrderType").trim(); 
		// Stored before the console check so the order document is available in the transaction
		// even for console calls.
		env.setTxnObject("ORDER_DOCUMENT", docIpXml);
		
		//Check if the call is invoked via console interface.
		if("console".equalsIgnoreCase(strProgID)){
			log.debug("Invoking via console. Returning True");
			log.endTimer("CheckOrderBeforeProcessingUEImpl.checkOrderBeforeProcessing");
			return true;
		}
		
		// Set only for non console calls, because console calls have already returned.
		env.setTxnObject("CUSTOM_CURRENT_TRANSACTION", strTranID);
		
		//Schedule is allowed only when invoked by the custom scheduler,
		//release goes through the fill rate checks, anything else returns true
		if("SCHEDULE.0001".equalsIgnoreCase(strTranID)
				||"SCHEDULE.0006".equalsIgnoreCase(strTranID)){
			
			//Check for only scheduler purpose
			String obj= (String) env.getTxnObject("CUSTOM_SCHEDULER");
			// Scheduling goes ahead only when the custom scheduler has put "Y" in the transaction
			// object; any other caller gets false.
			if (obj!=null && obj.equals("Y")){
				log.debug("Schedule of SO or TO. Found ENV Object CUSTOM_SCHEDULER. Returning True.");
				log.endTimer("CheckOrderBeforeProcessingUEImpl.checkOrderBeforeProcessing");
				return true;
			}else{
				log.debug("Schedule of SO or TO. Did not find ENV Object CUSTOM_SCHEDULER. Returning False.");
				log.endTimer("CheckOrderBeforeProcessingUEImpl.checkOrderBeforeProcessing");
				return false;
			}
		}else if("RELEASE.0001".equalsIgnoreCase(strTranID)
				||"RELEASE.0006".equalsIgnoreCase(strTranID)){
			//proceed with custom logic for Release
			String sSeqNoForTO = "";
			String strEntCode = eleOrder.getAttribute("EnterpriseCode");
			log.verbose("::Enterprise code is::"+strEntCode);
			String strMaxOrderStatus =  eleOrder.getAttribute("MaxOrderStatus");
			float iMaxOrderStatus = 0;
			if (!YFCCommon.isVoid(strMaxOrderStatus)){
				iMaxOrderStatus = Float.parseFloat(strMaxOrderStatus);
			}
			log.verbose("::Max order status is ::"+iMaxOrderStatus);
			int ireleaseOrdStatus = 3200;
			
			//Initialize the order level Derived Attributes VO.
			FenlatiaEntRelOrdValidationVO relOrdValVO = null;
			Document docOpGOL = null;
			HashSet<String> hsHold =null;
			log.verbose("Input xml to CheckORderBeforeProcessingUE is"+FenlatiaXMLUtil.getElementXMLString(docIpXml.getDocumentElement()));
			log.verbose("::Document Type is::"+strDocTyp);
			log.verbose("::Transaction id is::"+strTranID);
			log.verbose("::EnterpriseCode is::"+strEntCode);
			log.verbose(":::Prog ID is:"+strProgID);
			boolean bIsEntForRelLogic = false;
			
			Document docEntCCList =
					FenlatiaEntReleaseUtil.prepIpNCallCommonCodeListRetDoc(env,"DEFAULT","CART_ENT_LIST");
			log.verbose("::Output of getCommonCodeList for FenlatiaEntList is::"+FenlatiaXMLUtil.getElementXMLString(docEntCCList.getDocumentElement()));
			NodeList nlComCod = FenlatiaXpathUtil.getNodeList(docEntCCList,"//CommonCodeList/CommonCode[@CodeShortDescription='"+strEntCode+"']");
			int iMatchCc = nlComCod.getLength();
			log.verbose("::Number of enterprises matching is::"+iMatchCc);
			if (iMatchCc>0){
				bIsEntForRelLogic = true;
			}
			//Custom release logic applies to sales orders of listed enterprises and to transfer orders
			if(!isConsole && bIsEntForRelLogic && "0001".equalsIgnoreCase(strDocTyp) && "RELEASE.0001".equalsIgnoreCase(strTranID) || 
					"0006".equalsIgnoreCase(strDocTyp) && "RELEASE.0006".equalsIgnoreCase(strTranID)){
				
				log.verbose("::Transaction id is release and its not a manual release and enterprise code is FENLATIA_CAN_ENT::");
				//Calling getOrderList for all the fields needs to be available on order and orderlines
				Document docOpTmpGOL = prepareOutputTemplateForGetOrderList();
				docOpGOL = FenlatiaEntReleaseUtil.prepIpAndCallGetOrderList(docIpXml,env,docOpTmpGOL);
				Element eleOpGOl = docOpGOL.getDocumentElement(); 
				Element eleOrderGOL = (Element) FenlatiaXpathUtil.getNode(eleOpGOl, "//OrderList/Order/Extn");
				log.verbose("::O/p xml of getOrderList is::"+XmlUtils.getString(docOpGOL.getDocumentElement()));
				
				relOrdValVO = new FenlatiaEntRelOrdValidationVO();
				int iCancelStatus = Integer.parseInt("9000");
				//Check if its first release.
				if(!(iMaxOrderStatus >= ireleaseOrdStatus)){
					log.verbose("::Its a first release!!!!!::");
					eleOrder.getAttribute("OrderHeaderKey");
					//stamp line level JestaLineNo here at line level
					stampJestaLineNoOrderLineLevel(docOpGOL.getDocumentElement());
					//Prepare the HashMap for the order picture.
					prepareOrderPictureNLinesOnHold(docOpGOL, docIpXml, relOrdValVO);
					//For prepairing lines on hold and having same style colour as lines put on hold
					hsHold = relOrdValVO.getHsOLOnHoldNSameStyClr();
					log.verbose("::In checkOrderBeforeProcess UE HsOLOnHoldNSameStyClr::"+hsHold.size());
					if (!YFCCommon.isVoid(hsHold)){
						log.verbose("::Number of lines on hold and lines having same style colour as lines on hold::"+hsHold.size());
					}
						
					String strTotOrdQty ;
					if("0006".equals(strDocTyp)){
						
						sSeqNoForTO=getCurrentActiveSequenceForTO(eleOrder);
						
						log.debug("1st Release...");
						log.debug("The current active sequence for repackage order is :: "+sSeqNoForTO);
						
						int iTotalOrderedQuantity = 0;
						ArrayList<Element> orderLines = (ArrayList<Element>) FenlatiaXMLUtil.getElementsByTagName(eleOrder, "OrderLine");
						// OrderedQty = sum of the non bundle parent lines in the active sequence
						
						for(Element ordLine: orderLines){
							
							String isBundleParent = ordLine.getAttribute("IsBundleParent");
							Element extnElem = (Element)ordLine.getElementsByTagName("Extn").item(0);
							String extnSeqNo = extnElem.getAttribute("ExtnRpkSeqNo");
							
							if(YFCCommon.equals(sSeqNoForTO, extnSeqNo) && !"Y".equalsIgnoreCase(isBundleParent)){
								
								String strOrdLinQty = ordLine.getAttribute("OrderedQty");
								// The cast truncates, so an OrderedQty of "2.75" adds 2.
								int iLineOrderedQty =  (int)Float.parseFloat(strOrdLinQty);
								iTotalOrderedQuantity += iLineOrderedQty; 
								
							}
							
						}
						strTotOrdQty = Integer.toString(iTotalOrderedQuantity);
					}else{
						strTotOrdQty = relOrdValVO.getStrTotOrdQty();
					}
					// Both branches above produce the string of an int, so this parse always
					// succeeds.
					int iTotOrdQty = Integer.parseInt(strTotOrdQty);
					log.verbose("::Total ordered quantity on order is::"+iTotOrdQty);
					int iTotSchQty = calculateTotalScheduledReleasedQtyForOrder(docIpXml, hsHold, relOrdValVO,sSeqNoForTO);
					log.verbose("::Total scheduled quantity on order is::"+iTotSchQty);
					float fOrdPerc = FenlatiaEntReleaseUtil.calculatePecentage(iTotSchQty, iTotOrdQty);
					log.verbose("Order percent is:"+fOrdPerc);
					
					//check order percentage criterias from common codes
					String sCommonCode = "";
					if (YFCCommon.equals(strDocTyp, "0001")){
						if(!YFCCommon.isVoid(orderType)){
							// For buyer B1 and order type X the key is "B1-X-ORDER", with no order
							// type "B1-ORDER", and for transfer orders "B1-REPKG".
							sCommonCode = sBuyerOrgCode+"-"+orderType+"-"+"ORDER";
						}else{
							sCommonCode = sBuyerOrgCode+"-"+"ORDER";
						}
						
					}
					else if (YFCCommon.equals(strDocTyp, "0006")){
						sCommonCode = sBuyerOrgCode+"-"+"REPKG";
					}
					
					String strOrdPercent = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, 
							sCommonCode, 
							strEntCode, 
							"ORDER_FILL_RATE");
					
					log.verbose("::Order percent is::"+strOrdPercent);
					float fOrdPercentCC = 0;
					if(!YFCCommon.isVoid(strOrdPercent)){
						fOrdPercentCC = Float.parseFloat(strOrdPercent);
					}
					
					// Only a configured fill rate of exactly 100 goes on to the checks below; any
					// other value, including 0 when no common code is found, stores the VO and
					// lets the release go ahead.
					if (fOrdPercentCC != 100){
						env.setTxnObject("OrderReleaseValVO", relOrdValVO);
						return true;
					}else if(!(fOrdPerc >= fOrdPercentCC)){
						log.verbose("::criteria check not satisfied and returning false::");
						log.endTimer("CheckOrderBeforeProcessingUEImpl.checkOrderBeforeProcessing");

						return false;
					}else if(YFCCommon.equals(strDocTyp,"0001")){
						HashMap<String, StringBuilder> hmStyClrNotOnHold = relOrdValVO.getHmSameStyClrNotOnHold();
	
						HashMap<String, Integer> hmOlkTtlOrdQtySameStyClr = relOrdValVO.getHmOlkTtlOrdQtySameStyClr();
						log.verbose("::Length of hmStyClrNotOnHold is::"+hmStyClrNotOnHold.size());
						log.verbose("::Length of hmOlkTtlOrdQtySameStyClr is::"+hmOlkTtlOrdQtySameStyClr.size());
						boolean bStyClrCriteria = checkStyleColorPercentageCriteriaCheck(hmStyClrNotOnHold, 
								docOpGOL, 
								docIpXml, 
								hmOlkTtlOrdQtySameStyClr,
								sBuyerOrgCode,
								orderType,
								env);
						log.verbose("::Style colour criteria check satisfy value is::"+bStyClrCriteria);
						
						if(bStyClrCriteria){
							if(!YFCCommon.isVoid(relOrdValVO)){
								log.verbose("::Release Order VO is not null::");
							}else if(YFCCommon.isVoid(relOrdValVO)){
								log.verbose("::Release Order VO is null::");
							}
							env.setTxnObject("OrderReleaseValVO", relOrdValVO);
							log.verbose("bStyClrCriteria is:"+bStyClrCriteria);
							log.endTimer("CheckOrderBeforeProcessingUEImpl.checkOrderBeforeProcessing");

							return bStyClrCriteria;
						}else{
							env.setTxnObject("OrderReleaseValVO", relOrdValVO);
						}
					}else if(YFCCommon.equals(strDocTyp,"0006")){
						if(fOrdPerc >= fOrdPercentCC){
							env.setTxnObject("OrderReleaseValVO", relOrdValVO);
							return true;
						}
						return false;
					}
				   
				}else if(iMaxOrderStatus != iCancelStatus && iMaxOrderStatus >= ireleaseOrdStatus){
					log.verbose("::Inside else part where hundred percent check is executed::");
					log.debug("This is not a first release!!!");
					String sCommonCode = "";
					if (YFCCommon.equals(strDocTyp, "0001")){
						if(!YFCCommon.isVoid(orderType)){
							sCommonCode = sBuyerOrgCode+"-"+orderType+"-"+"ORDER";
						}else{
							sCommonCode = sBuyerOrgCode+"-"+"ORDER";
						}
						
					}
					else if (YFCCommon.equals(strDocTyp, "0006")){
						sCommonCode = sBuyerOrgCode+"-"+"REPKG";
					}
					
					String strOrdPercent = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, 
							sCommonCode, 
							strEntCode, 
							"ORDER_FILL_RATE");
					
					//Fill rate checks are done only when a common code is configured
					if(!YFCCommon.isVoid(strOrdPercent)){
						log.verbose("::Found that common code has been configured for fill rate checks::"+strOrdPercent);
						log.debug("Proceeding with 100% fill rate checks!!");
						String strCheck = "NotFirstRelease";
						prepareHashSetOnHoldNHashSetJestaOnHold(docOpGOL,relOrdValVO,strCheck);
						//For preparing lines on hold and having same style colour as lines put on hold
						hsHold = relOrdValVO.getHsOLOnHoldNSameStyClr();
						boolean bNotHundPercRel = false;
						// Sales orders need every line fully scheduled, while eligible repackage
						// orders need only the active sequence.
						if(!"0006".equals(strDocTyp)){
							// The returned total is not needed here; the call is made for the per
							// line map it stores on the VO.
							calculateTotalScheduledReleasedQtyForOrder(docIpXml, hsHold, relOrdValVO,sSeqNoForTO);
							HashMap<String, Integer> hmHundredPercChkOLKTtlSchQty = relOrdValVO.getHmHundredPercChkOLKTtlSchQty();
							log.verbose("::Size of hmHundredPercChkOLKTtlSchQty is ::"+hmHundredPercChkOLKTtlSchQty.size());
							Element eleOpGOL = docOpGOL.getDocumentElement();
							NodeList nlOLine = FenlatiaXpathUtil.getNodeList(eleOpGOL, "//OrderList/Order/OrderLines/OrderLine");
							int iLengthOLine = nlOLine.getLength();
							log.verbose("Number of orderlines are:"+nlOLine.getLength());
							//Every line has to be fully scheduled
							for(int i=0;i<iLengthOLine;i++){
								Element eleOLine = (Element) nlOLine.item(i);
								String strTtlOrdQtyOL = eleOLine.getAttribute("OrderedQty");
								String strOlKey = eleOLine.getAttribute("OrderLineKey");
								log.debug("strOlKey::"+strOlKey);
								log.debug("hmHundredPercChkOLKTtlSchQty.get(strOlKey)::"+hmHundredPercChkOLKTtlSchQty.get(strOlKey));
								// A line of the getOrderList output with no entry in the map
								// counts as not fully scheduled.
								if(!YFCCommon.isVoid(hmHundredPercChkOLKTtlSchQty.get(strOlKey))){
									int iTtlSchQtyOL = hmHundredPercChkOLKTtlSchQty.get(strOlKey).intValue();
									int iTtlOrdQtyOL = (int)Float.parseFloat(strTtlOrdQtyOL);
									log.verbose("Total scheduled quanity is:"+iTtlSchQtyOL+":Total ordered qty is:"+iTtlOrdQtyOL+":OrderLineKey is:"+strOlKey);
									if(iTtlSchQtyOL < iTtlOrdQtyOL){
										log.verbose("Total scheduled quantity of one of orderline is less than total ordered quantity so hundred percent criteria not met");
										bNotHundPercRel = true;
										break;
									}
								}else if(YFCCommon.isVoid(hmHundredPercChkOLKTtlSchQty.get(strOlKey))){
									log.verbose("one of the orderlines didint come in hashmap so hundred percent criteria not met");
									bNotHundPercRel = true;
									break;
								}
							}
						}else if(FenlatiaEntReleaseUtil.isEligibleRepackageOrder(orderType)){
							//Every non bundle parent line of the active sequence has to be fully scheduled
							Element eleIpXml = docIpXml.getDocumentElement();
							String seqNo = getCurrentActiveSequenceForTO(eleIpXml);
							log.debug("seqNo for 2nd release ::"+seqNo);
							sSeqNoForTO = seqNo;
							// Needs a numeric sequence; when no line qualifies
							// getCurrentActiveSequenceForTO returns an empty string and parseInt
							// throws.
							int sSeqNoForTOint = Integer.parseInt(sSeqNoForTO);
							ArrayList<Element> ordLines = (ArrayList<Element>) FenlatiaXMLUtil.getElementsByTagName(eleIpXml, "OrderLine");
							for(Element ordLine: ordLines){
								Element extnElem = (Element)ordLine.getElementsByTagName("Extn").item(0);
								String extnSeqNo = extnElem.getAttribute("ExtnRpkSeqNo");
								// Every order line must carry an Extn with a numeric ExtnRpkSeqNo,
								// otherwise this throws.
								int iLineSeqNo = Integer.parseInt(extnSeqNo);
								String isBundleParent = ordLine.getAttribute("IsBundleParent");
								log.debug("iLineSeqNo::"+iLineSeqNo);
								log.debug("sSeqNoForTOint::"+sSeqNoForTOint);
								if(iLineSeqNo == sSeqNoForTOint && !"Y".equalsIgnoreCase(isBundleParent)){
									String strOrdLinQty = ordLine.getAttribute("OrderedQty");
									int iLineOrderedQty =  (int)Float.parseFloat(strOrdLinQty);
									int iTotalAllocatedQty = FenlatiaEntReleaseUtil.getOrderLineTotalScheduledQty(eleIpXml, ordLine.getAttribute("OrderLineKey"));
									log.debug("iTotalAllocatedQty::"+iTotalAllocatedQty);
									log.debug("iLineOrderedQty::"+iLineOrderedQty);
									// Needs an exact match, so scheduling more than the ordered
									// quantity also blocks the release.
									if(iTotalAllocatedQty != iLineOrderedQty){
										log.debug("Linecheduled qty and Line ordered quantity are not matching");
										bNotHundPercRel = true;
										log.debug("bNotHundPercRel::"+bNotHundPercRel);
										break;
									}
								}
							}
						}
						// Any line short of its ordered quantity blocks this release.
						if(bNotHundPercRel){
							log.verbose("bNotHundPercRel is :"+bNotHundPercRel);
							log.endTimer("CheckOrderBeforeProcessingUEImpl.checkOrderBeforeProcessing");
							return false;
						}
						log.debug("checkorderbeforeprocessingue output"+XMLUtil.getXMLString(docIpXml));
						log.verbose("###################It is hundred percent release, flow can continue to confirmAssignmentsUE#######################");
						return true;
					}
					log.debug("No common code has been configured for fill rate compliance checks for the given order");
					log.debug("Hence no longer checking the order for 100% fill rate compliance in case of second or third attempt at order release!");
				}
			}
			
			log.endTimer("CheckOrderBeforeProcessingUEImpl.checkOrderBeforeProcessing");

			return true;
		}
		else {
			log.debug("Transaction is Neither Schedule or Release. Returning True.");
			log.endTimer("CheckOrderBeforeProcessingUEImpl.checkOrderBeforeProcessing");

			return true;
		}
		
	}

	/**@ This method stamps JestaLineNumber at orderline level in Element passed to method
	 * @param eleOpGOL
	 */
	private void stampJestaLineNoOrderLineLevel(Element eleOpGOL) {
		// Covers every OrderLine below the element, at any depth.
		NodeList nlOLine = eleOpGOL.getElementsByTagName("OrderLine");
		int iLength = nlOLine.getLength();
		for(int i=0;i<iLength;i++){
			Element eleOLine = (Element) nlOLine.item(i);
			Element eleExtn = FenlatiaXMLUtil.getChildElement(eleOLine, "Extn");
			String strJestNo = eleExtn.getAttribute("ExtnJestaLineNo");
			// Copies the Extn value onto the line itself so XPath predicates on @JestaLineNo can
			// find lines of the same style colour.
			eleOLine.setAttribute("JestaLineNo", strJestNo);
		}
	}
	/**@ This method performs the style colour percentage criteria compliance check
	 * @param hmStyClrNotOnHold-Map of Jesta line number to the keys of its lines not on hold
	 * @param docOpGOL-output of get order list
	 * @param docIpXml-UE input xml
	 * @param hmOlkTtlOrdQtySameStyClr-Map storing total ordered quantity for line having same style colour
	 * @param env
	 * @return-returns boolean.true if style colour criteria compliance is met
	 */
	@SuppressWarnings("unchecked")
	private boolean checkStyleColorPercentageCriteriaCheck(HashMap<String, StringBuilder> hmStyClrNotOnHold,Document docOpGOL,
			Document docIpXml,HashMap<String, Integer> hmOlkTtlOrdQtySameStyClr,String sBuyerOrgCode,String orderType,YFSEnvironment env) {
		//check them from hashmap for not on hold lines and where other lines of the same style colour are not on hold
		Set<String> setKeys = hmStyClrNotOnHold.keySet();
		Iterator<String> itr = setKeys.iterator();
		//prepare hasmap containing order line as value and there scheduled quantity as total value
		HashMap<String,String> hmOlkTtlSchQty = prepareHashMapOrderLineKeyTotalScheduledQuantity(docIpXml);
		//will have hashmap with jestno as key and total scheduled qty as value
		HashMap<String, Integer> hmJestaTtlSchQty = new HashMap();
		String strEntCode = docIpXml.getDocumentElement().getAttribute("EnterpriseCode");
		while(itr.hasNext()){
			int iTtlSchQtyStyClr = 0;
			String strHsetKey = itr.next();
			log.verbose("hmStyClrNotOnHold key is:"+strHsetKey+":value is:"+hmStyClrNotOnHold.get(strHsetKey));
			StringBuilder strbOLKeyVal = hmStyClrNotOnHold.get(strHsetKey);
			String strOLKeyVal = strbOLKeyVal.toString();
			 
			// Keys are stored with a trailing comma, and split drops trailing empty strings, so
			// "K1,K2," gives ["K1","K2"].
			String[] strOLKey = strOLKeyVal.split(",");
			iTtlSchQtyStyClr = 0;
			for(int i=0;i<strOLKey.length;i++){
				if (!YFCCommon.isVoid(hmOlkTtlSchQty.get(strOLKey[i]))){
					String strTtlSchQtyLine = hmOlkTtlSchQty.get(strOLKey[i]);
					int iTtlSchQtyLine = (int)Float.parseFloat(strTtlSchQtyLine);
					iTtlSchQtyStyClr = iTtlSchQtyStyClr + iTtlSchQtyLine;
				}	
			}
			
			//store int version in hashmap
			hmJestaTtlSchQty.put(strHsetKey, iTtlSchQtyStyClr);
		}
		
		log.verbose("Hashmap name :"+hmJestaTtlSchQty);
		log.verbose("Hashmap name :"+hmOlkTtlOrdQtySameStyClr);
		Set<String> setKeysSchQty= hmJestaTtlSchQty.keySet();
		String sStyleColorCommonCode = "";
			if(!YFCCommon.isVoid(orderType)){
				// Style colour rates use keys such as "B1-X-STYLE", or "B1-STYLE" when there is no
				// order type.
				sStyleColorCommonCode = sBuyerOrgCode+"-"+orderType+"-"+"STYLE";
			}else{
				sStyleColorCommonCode = sBuyerOrgCode+"-"+"STYLE";
			}
		
		//Check order percentage criterias from common codes
		String strStyClrPercCC = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, 
										sStyleColorCommonCode, 
										strEntCode, 
										"ORDER_FILL_RATE");
		
		Set<String> setKeysJestaLineNo= hmJestaTtlSchQty.keySet();
		Iterator<String> itrSetJestLineNo = setKeysJestaLineNo.iterator();
		//Criteria is met as soon as one style colour reaches the configured percentage
		while(itrSetJestLineNo.hasNext()){
		
			String strHsetKeySchQty = itrSetJestLineNo.next();
			
			
			log.verbose("Keyeyy value is:"+strHsetKeySchQty);
			int iTtlSchQtyJesta =  hmJestaTtlSchQty.get(strHsetKeySchQty);
			log.verbose("Keyeyy value is:"+strHsetKeySchQty);
			// Unboxing needs every key of hmStyClrNotOnHold to also be a key of
			// hmOlkTtlOrdQtySameStyClr; a missing key throws a NullPointerException here.
			int iTtlOrdQtyJesta = hmOlkTtlOrdQtySameStyClr.get(strHsetKeySchQty);
			log.verbose("iTtlSchQtyJesta is:"+iTtlSchQtyJesta+":iTtlOrdQtyJesta is:"+iTtlOrdQtyJesta);
			float fStyClrPer = 0;
			// When either total is 0 the percentage stays 0, which still passes if the configured
			// percentage is 0 or not configured at all.
			if (iTtlSchQtyJesta > 0 && iTtlOrdQtyJesta > 0){
				fStyClrPer = FenlatiaEntReleaseUtil.calculatePecentage(iTtlSchQtyJesta, iTtlOrdQtyJesta);
				log.verbose("StyleColour percent is:"+fStyClrPer);
			}
			float fStyClrPercCC = 0;
			if (!YFCCommon.isVoid(strStyClrPercCC))
					fStyClrPercCC = Float.parseFloat(strStyClrPercCC);
			log.verbose("strStyClrPercCC percent is:"+strStyClrPercCC);
			// Returns on the first style colour that meets the percentage, so map order does not
			// change the result; with no keys, because every line is on hold or shares a held
			// style colour, the result is false.
			if (fStyClrPer >= fStyClrPercCC){
				return true;
			}
		}
			
		return false;
	}
	/**@ This method prepares a hashmap storing orderline as key and its total scheduled quantity as value
	 * @param docIpXml
	 * @return
	 */
	private HashMap<String, String> prepareHashMapOrderLineKeyTotalScheduledQuantity(
			Document docIpXml) {
		Element eleDocIpXml = docIpXml.getDocumentElement();
		NodeList nlOrderLine = eleDocIpXml.getElementsByTagName("OrderLine");
		int iLengthLines = nlOrderLine.getLength();
		HashMap<String,String> hmOlkTtlSchQty = new HashMap();
		for(int i=0;i<iLengthLines;i++){
			Element eleOrdLine = (Element) nlOrderLine.item(i);
			String strOLKey = eleOrdLine.getAttribute("OrderLineKey");
			// In XPath 1.0, = compares the Status strings while > compares them as numbers, so
			// this takes every status from 1500 upward, 9000 included.
			NodeList nlOrderStatusForOL = FenlatiaXpathUtil.getNodeList(eleDocIpXml, "//Order/OrderStatuses/OrderStatus[@OrderLineKey='"+strOLKey+"' "+"and (@Status='"+"1500"+"' or @Status >'"+"1500"+"')]");
			int iLengthStatus = nlOrderStatusForOL.getLength();
			for(int j=0;j<iLengthStatus;j++){
				Element eleOrdStatus = (Element)nlOrderStatusForOL.item(j);
				String strQty = eleOrdStatus.getAttribute("StatusQty");
				String strQtyHm = hmOlkTtlSchQty.get(strOLKey);
				String strTotQty = null;
				if (!YFCCommon.isVoid(strQtyHm)){
					// Decimals are cut off before adding; for StatusQty values "2.0" then "3.5",
					// the first is stored as "2.0" and the total becomes 2 + 3 = "5".
					if(strQtyHm.contains(".")){
						strQtyHm = strQtyHm.substring(0, strQtyHm.indexOf("."));
					}
					int iQtyHm = Integer.parseInt(strQtyHm);
					if(strQty.contains(".")){
						strQty = strQty.substring(0, strQty.indexOf("."));
					}
					int iQty = Integer.parseInt(strQty);
					int iTotQty = iQty + iQtyHm;
					strTotQty = Integer.toString(iTotQty);
					hmOlkTtlSchQty.put(strOLKey, strTotQty);
				}else{
					hmOlkTtlSchQty.put(strOLKey, strQty);
				}
			}
		}
		
		return hmOlkTtlSchQty;
	}
	/**@ This method returns the repackage sequence number of the first line not on hold
	 * that has a status of at least 1500 and below 3200, or an empty string if there is none
	 * @param eleIpXml-UE input xml
	 * @return current active sequence number
	 */
	private String getCurrentActiveSequenceForTO(Element eleIpXml){

		log.debug("eleIpXml"+FenlatiaXMLUtil.getElementXMLString(eleIpXml));
		boolean bHoldsExist = false;
		
		String seq = "";
		String strHoldFlag = "";
		String strOlKey = "";
		boolean isSeqReadyForRelease = false;

		NodeList orderLinesNodeList = eleIpXml.getElementsByTagName("OrderLine");

		int nlOLNodeList = orderLinesNodeList.getLength();
		Element orderLineElem = null;
		
		// Takes the first line in document order that is not held and has such a status, and stops
		// there.
		for(int i = 0 ; i < nlOLNodeList; i++){
			 orderLineElem = (Element)orderLinesNodeList.item(i);
			 strOlKey = orderLineElem.getAttribute("OrderLineKey");
			 strHoldFlag = orderLineElem.getAttribute("HoldFlag");
			 if(!"Y".equalsIgnoreCase(strHoldFlag)){
				 
				 // XPath compares these Status values as numbers, so the range is 1500 up to but
				 // not including 3200.
				 NodeList nlOLStatus = FenlatiaXpathUtil.getNodeList(eleIpXml, "//Order/OrderStatuses/OrderStatus[@OrderLineKey='"+strOlKey+"' "+"and @Status >='"+"1500"+"' "+"and @Status <'"+3200+"']");
				 
				 //If orderstatus lines with OLKey matching and status >= 1500 && < 3200
				 if(!YFCCommon.isVoid(nlOLStatus) && nlOLStatus.getLength() > 0 ){
					 
					 Element extnElem = (Element)orderLineElem.getElementsByTagName("Extn").item(0);
					 seq = extnElem.getAttribute("ExtnRpkSeqNo");
					 
					 isSeqReadyForRelease = true;
					 
					 break; //get the Sequence Number for the Lines && Order Status Lines. No need to check any more 
					 
					 
				 }
				 
			 }
					
		}
	
		if(isSeqReadyForRelease){
			
			log.debug("seq &&&&& :"+seq);
			return seq;
			
		}
		return seq;
		
	}
	/**@ This method will total scheduled quantity on order and will return total scheduler quantity on order
	 * @param docUEIpXml-UE input xml
	 * @param hsHold-HashSet storing lines on hold and having same style colour as lines put on hold
	 * @param relOrdValVO-order level Derived attributes VO
	 * @param sCurrentRpkSeqNo 
	 * @return total scheduled quantity on order
	 */
	@SuppressWarnings("unchecked")
	private int calculateTotalScheduledReleasedQtyForOrder(Document docUEIpXml,
			HashSet<String> hsHold, FenlatiaEntRelOrdValidationVO relOrdValVO, String sCurrentRpkSeqNo) {
		Element eleUEIpXml = docUEIpXml.getDocumentElement();
		log.verbose("::Document input xml is::"+XmlUtils.getString(eleUEIpXml));
		
		log.debug("Seq No ..."+sCurrentRpkSeqNo);
		
		String sQualifTypePick = "Order/OrderStatuses/OrderStatus";
		NodeList nlOLine = eleUEIpXml.getElementsByTagName("OrderLine");
		log.verbose("::UE input xml is::"+FenlatiaXMLUtil.getElementXMLString(docUEIpXml.getDocumentElement()));
		int iLength = nlOLine.getLength();
		log.verbose("::Number of orderlines in UE input xml are::"+iLength);
		HashMap<String, Integer> hmHundredPercChkOLKTtlSchQty = new HashMap();
		int iTtlSchQty = 0;
		if(!"0006".equals(eleUEIpXml.getAttribute("DocumentType"))){
			for(int i=0;i<iLength;i++){
				Element eleOLine = (Element) nlOLine.item(i);
				String strOLKey = eleOLine.getAttribute("OrderLineKey");
				int iTtlSchQtyLine = 0;
				// A null or empty hold set means every line's scheduled quantity is counted.
				if (YFCCommon.isVoid(hsHold) || !hsHold.contains(strOLKey)){
					NodeList nlOrderStatus = FenlatiaXpathUtil.getNodeList(docUEIpXml, 
							sQualifTypePick+"[@OrderLineKey='"+strOLKey+"' and ("+
					"@Status='"+"1500"+"' or @Status >'"+"1500"+"') and @Status!='"+"9000"+"']");
					iTtlSchQtyLine = calculateTotalScheduledReleasedQtyForOrderLine(nlOrderStatus);
					iTtlSchQty = iTtlSchQty + iTtlSchQtyLine;
				}
				log.verbose("::OrderLineKey is::"+strOLKey+"::and Total scheduled quantity is::"+iTtlSchQtyLine);
				// Lines in hsHold are still recorded, with 0, so on a later release a held line
				// with ordered quantity fails the 100 percent check.
				hmHundredPercChkOLKTtlSchQty.put(strOLKey, iTtlSchQtyLine);
			}	
		}else{
			//Logic for repackage order at Sequence Level
			if(!YFCCommon.isVoid(sCurrentRpkSeqNo)){
				iTtlSchQty =
						FenlatiaEntReleaseUtil.getScheduledQuantityForActiveSequence(eleUEIpXml, Integer.parseInt(sCurrentRpkSeqNo));
			}
			
		}
		
		relOrdValVO.setHmHundredPercChkOLKTtlSchQty(hmHundredPercChkOLKTtlSchQty);
		return iTtlSchQty;
	}
	
	/**@ This method will total scheduled quantity on ordeline and will return total scheduler quantity on orderline
	 * @param nlOrderStatus-nodelist of orderstatuses
	 * @return-total scheduled quantity on ordeline
	 */
	private int calculateTotalScheduledReleasedQtyForOrderLine(
			NodeList nlOrderStatus) {
		int iTtlSchQtyLine = 0;
		// A null node list gives 0, and statuses with an empty StatusQty are skipped.
		if (!YFCCommon.isVoid(nlOrderStatus)){
			int iLength = nlOrderStatus.getLength();
			for(int i=0;i<iLength;i++){
				Element eleOrderStatus = (Element) nlOrderStatus.item(i);
				String strSchQty = eleOrderStatus.getAttribute("StatusQty");
				log.debug("strSchQty::"+strSchQty);
				if (!YFCCommon.isVoid(strSchQty)){
					iTtlSchQtyLine = iTtlSchQtyLine + (int)Float.parseFloat(strSchQty);
					log.debug("iTtlSchQtyLinev::"+strSchQty);
				}
				
			}
		}
		return iTtlSchQtyLine;
		
	}
	/**@ This method will store orderlines along with their Ordered qty and on hold status in
	 * OrderPicture VO. This will also prepare and set HashSet having orderline keys of all order
	 * lines where the jestaline no of lines that are on hold. This hashmap will also have line keys
	 * of lines on hold.  
	 * @param docOpGOL-output template of order
	 * @param docIpXml
	 * @param relOrdValVO-order release derived attributes VO
	 * @return
	 */
	private FenlatiaEntRelOrdValidationVO prepareOrderPictureNLinesOnHold(Document docOpGOL,Document docIpXml,FenlatiaEntRelOrdValidationVO relOrdValVO) {
		
		if(!YFCCommon.isVoid(docOpGOL)){
			
			HashSet<String> hsLineOnHoldJesta = prepareHashSetOnHoldNHashSetJestaOnHold(docOpGOL,relOrdValVO, "FirstRelease");
			
			//For prepairing lines on hold and having same style colour as lines put on hold
			HashSet<String> hsHold = relOrdValVO.getHsOLOnHoldNSameStyClr();
			
			prepHashMapForLinesSameStyClrNotOnHold(hsLineOnHoldJesta, hsHold, relOrdValVO,docIpXml);
			
		}
		
		return relOrdValVO;
	}
	/**@ This method prepares and set HashSet having orderline keys of all order
	 * lines where the jestaline no of lines that are on hold. This hashmap will also have line keys
	 * of lines on hold.  
	 * @param docOpGOL-output of getOrderList
	 * @param relOrdValVO-order level derived attributes VO
	 * @param strCheck-FirstRelease to also build the order picture and total ordered quantity
	 * @return-returns HashSet of JESTA Line number
	 */
	@SuppressWarnings("unchecked")
	private HashSet<String> prepareHashSetOnHoldNHashSetJestaOnHold(
			Document docOpGOL,FenlatiaEntRelOrdValidationVO relOrdValVO, String strCheck) {
		Element eleOpGOL = docOpGOL.getDocumentElement();
		ArrayList<Element> alOrdLine = (ArrayList<Element>) FenlatiaXMLUtil.getElementsByTagName(eleOpGOL, "OrderLine");
		int iTotalOrdQty = 0;
		HashMap<String, FenlatiaEntOrderPicVO> hmOrdPic = null;
		// The order picture and total ordered quantity are built only on a first release;
		// otherwise the VO gets a null picture and a total of "0".
		if("FirstRelease".equalsIgnoreCase(strCheck)){
				 hmOrdPic = new HashMap<String, FenlatiaEntOrderPicVO>();
		}
		//Jesta line number of lines that are on hold
		HashSet<String> hsLineOnHoldJesta = new HashSet<String>();
		//HashMap having jesta line number as key and its value is total ordered quantity on order
		//Used for 100 percent compliance check in styless groups of same style part having different colours that are not on hold.
		HashMap<String, Integer> hmOlkTtlOrdQtySameStyClr = new HashMap<String, Integer>();
		for(Element eleOrdLine :alOrdLine){
			Element eleOrdLin = (Element) eleOrdLine;
			String strOrdLinKey = eleOrdLin.getAttribute("OrderLineKey");
			//For getting JESTA line number
			Element eleOrdLinExtn = FenlatiaXMLUtil.getChildElement(eleOrdLin, "Extn");
			String strJestaLineNo = eleOrdLinExtn.getAttribute("ExtnJestaLineNo");
			String strOnHold = eleOrdLin.getAttribute("HoldFlag");
			
			//This will store full order picture in hashmap
			if("FirstRelease".equalsIgnoreCase(strCheck)){
				String strOrdLinQty = eleOrdLin.getAttribute("OrderedQty");
				int iLinOrdQty = (int)Float.parseFloat(strOrdLinQty);
				log.verbose("::Ordered Qty at line level in prepOrdPicNLinesOnHold is::"+strOrdLinQty);
				iTotalOrdQty	= iTotalOrdQty + iLinOrdQty;
				FenlatiaEntOrderPicVO ordPicVO = new FenlatiaEntOrderPicVO();
				ordPicVO.setStrOrdQty(strOrdLinQty);
				ordPicVO.setStrOnHold(strOnHold);
				ordPicVO.setStrJestaLineNo(strJestaLineNo);
				hmOrdPic.put(strOrdLinKey, ordPicVO);
			}
			NodeList nlOrderLinesSameJesta = null;
			//computed once per Jesta line number
			if (YFCCommon.isVoid(hmOlkTtlOrdQtySameStyClr.get(strJestaLineNo))){
				// Matches on the JestaLineNo attribute that stampJestaLineNoOrderLineLevel copies
				// onto each line; without that stamp no line matches and the total is 0.
				nlOrderLinesSameJesta = FenlatiaXpathUtil.getNodeList(docOpGOL, "OrderList/Order/OrderLines/OrderLine[@JestaLineNo='"+strJestaLineNo+"']");
				int iTtlOrdQtyStyClr = prepTotalOrderedQuantitySameStyClr(nlOrderLinesSameJesta);
				hmOlkTtlOrdQtySameStyClr.put(strJestaLineNo, iTtlOrdQtyStyClr);
			}
			log.verbose("::Length of hmOlkTtlOrdQtySameStyClr is::"+hmOlkTtlOrdQtySameStyClr.size());
			
			if("Y".equalsIgnoreCase(strOnHold)){
				
				hsLineOnHoldJesta.add(strJestaLineNo);
			
			}
		}
		String strTotOrdQty = Integer.toString(iTotalOrdQty);
		relOrdValVO.setStrTotOrdQty(strTotOrdQty);
		log.verbose("Size of hmOlkTtlOrdQtySameStyClr is:"+hmOlkTtlOrdQtySameStyClr.size());
		relOrdValVO.setHmOlkTtlOrdQtySameStyClr(hmOlkTtlOrdQtySameStyClr);
		//Hash Map having full order picture with Jesta line number, orderline key and it's on hold value.
		relOrdValVO.setHmOrdPicture(hmOrdPic);
		// HashSet having OrderLineKey of all the orderlines which are on hold or share a style colour with them
		prepHashSetLineOnHoldNLineSameStyClr(hsLineOnHoldJesta,docOpGOL,relOrdValVO);
		return hsLineOnHoldJesta;
	}
	/**@ This method calculated totoal order quantity for lines with same style colour
	 * @param nlOrderLine-nodelist of lines for same style colour
	 * @return
	 */
	private int prepTotalOrderedQuantitySameStyClr(NodeList nlOrderLine) {
		int iLengthOLine = nlOrderLine.getLength();
		int iTtlOrdQtyStyClr = 0;
		for(int i=0;i<iLengthOLine;i++){
			Element eleOrderLine = (Element) nlOrderLine.item(i);
			log.verbose("Elementt is:"+FenlatiaXMLUtil.getElementXMLString(eleOrderLine));
			String strQty = eleOrderLine.getAttribute("OrderedQty");
			int iQty = (int)Float.parseFloat(strQty);
			iTtlOrdQtyStyClr = iTtlOrdQtyStyClr + iQty;
		}		
		return iTtlOrdQtyStyClr;
	}
	/**@ This method prepares and setHashSet with Orderlines having same style colour as lines on hold
	 * @param hsLineOnHoldJesta
	 * @param docOpGOL
	 * @param relOrdValVO
	 */
	private void prepHashSetLineOnHoldNLineSameStyClr(
			HashSet<String> hsLineOnHoldJesta, Document docOpGOL,
			FenlatiaEntRelOrdValidationVO relOrdValVO) {
		HashSet<String> hsHold = new HashSet<String>();
		// Every line whose Jesta line number matches a held line is added, not just the held line
		// itself.
		if (hsLineOnHoldJesta.size()>0){
			NodeList nlOLSamStyClr = null;
			for(String strJestLineNo : hsLineOnHoldJesta){
				nlOLSamStyClr = FenlatiaXpathUtil.getNodeList(docOpGOL, "/OrderList/Order/OrderLines/OrderLine[@JestaLineNo='"+strJestLineNo+"']");
				int iLength = nlOLSamStyClr.getLength();
				for(int i=0;i<iLength;i++){
					Element eleOLine = (Element) nlOLSamStyClr.item(i);
					String strOLKey = eleOLine.getAttribute("OrderLineKey");
					hsHold.add(strOLKey);
				}
			}
		}
		relOrdValVO.setHsOLOnHoldNSameStyClr(hsHold);
	}
	/**@ This method prepares HashMap having Jesta Line number as key and its orderline keys as value
	 * @param hsLineOnHoldJesta
	 * @param hsHold
	 * @param relOrdValVO
	 * @param docIpXml
	 */
	private void prepHashMapForLinesSameStyClrNotOnHold(
			HashSet<String> hsLineOnHoldJesta, HashSet<String> hsHold,
			FenlatiaEntRelOrdValidationVO relOrdValVO, Document docIpXml) {
		Element eleDocIpXml = docIpXml.getDocumentElement();
		NodeList nlOLine = eleDocIpXml.getElementsByTagName("OrderLine");

		int iOLLength = nlOLine.getLength();
		String strJestaLineNo = null;
		HashMap<String, StringBuilder> hmSameStyClrNotOnHold = new HashMap<String, StringBuilder>();
		log.verbose("::docIpXml in prepHashMapForLinesSameStyClrNotOnHold is::"+FenlatiaXMLUtil.getElementXMLString(docIpXml.getDocumentElement()));
		for(int i=0;i<iOLLength;i++){
			Element eleOLine = (Element) nlOLine.item(i);
			Element eleOLineExtn = FenlatiaXMLUtil.getChildElement(eleOLine, "Extn");
			strJestaLineNo = eleOLineExtn.getAttribute("ExtnJestaLineNo");
			String strOLineKey = eleOLine.getAttribute("OrderLineKey");
			log.verbose("::Size of HashSet hsLineOnHoldJesta is::"+hsLineOnHoldJesta.size());
			// A line goes into the map only when neither its Jesta line number nor its key is
			// held; for example lines K1 and K2 on J1 give "J1" -> "K1,K2,".
			if(!hsLineOnHoldJesta.contains(strJestaLineNo) && !hsHold.contains(strOLineKey)){
				StringBuilder strbOrdLinKeys = hmSameStyClrNotOnHold.get(strJestaLineNo);
				
				if (!YFCCommon.isVoid(strbOrdLinKeys)){
					strbOrdLinKeys.append(strOLineKey).append(","); 
				}else{
					strbOrdLinKeys = new StringBuilder();
					strbOrdLinKeys.append(strOLineKey).append(",");
				}
				hmSameStyClrNotOnHold.put(strJestaLineNo, strbOrdLinKeys);
				log.verbose("::In prepHashMapForLinesSameStyClrNotOnHold if condition, key is::"+strJestaLineNo+"::Value is::"+hmSameStyClrNotOnHold.get(strJestaLineNo)
						+":HashMap is::"+hmSameStyClrNotOnHold);
				
			}
			
		}
		log.verbose("Length of hmSameStyClrNotOnHold is:"+hmSameStyClrNotOnHold.size());
		relOrdValVO.setHmSameStyClrNotOnHold(hmSameStyClrNotOnHold);
	}
	/**@ This method prepares output template for getOrderList API
	 * @return
	 */
	private Document prepareOutputTemplateForGetOrderList() {
		// The template limits what getOrderList returns; order and line Extn and OrderStatuses are
		// included because the checks above read ExtnJestaLineNo and the statuses.
		Document docOpTmpGOL = FenlatiaXMLUtil.createDocument("OrderList");
		Element eleOpTmpGOL = docOpTmpGOL.getDocumentElement();
		Element eleOrder = FenlatiaXMLUtil.createChild(eleOpTmpGOL, "Order");
		FenlatiaXMLUtil.createChild(eleOrder, "Extn");
		Element eleOLines = FenlatiaXMLUtil.createChild(eleOrder, "OrderLines");
		Element eleOLine = FenlatiaXMLUtil.createChild(eleOLines, "OrderLine");
		FenlatiaXMLUtil.createChild(eleOLine, "Extn");
		Element eleOrdStatuses = FenlatiaXMLUtil.createChild(eleOrder, "OrderStatuses");
		FenlatiaXMLUtil.createChild(eleOrdStatuses, "OrderStatus");
		return docOpTmpGOL;
	}	

}
