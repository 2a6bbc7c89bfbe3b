/*
 * Activates the gift card serials shipped on one shipment by calling a gift card processing
 * service once per card, and records the outcome as an Activated/NotActivated summary stored in
 * the shipment's Extn/@ExtnGiftCardSummary attribute. executeTask drives each task run: it reads
 * the shipment, a retry limit from common codes and a run counter from the shipment. It then
 * either retries the cards still listed under NotActivated (processNonActivatedCard) or builds a
 * fresh request from shipment lines and container serials (processShipment) and activates each
 * serial (activateGiftCardLines). Instance fields carry per-run state between these methods: the
 * activated card list, order keys, retry flag and counter. After a run that produced an update it
 * saves the summary, changes the shipment status and closes the task when every card activated,
 * posts order notes for new activations, pushes the task's available time forward when some card
 * failed, and increments the counter.
 */
package com.jalleno.oms.item.giftcard.agent;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCCommonUtil;
import com.jalleno.oms.util.TWCCXMLLiterals;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.ycp.japi.util.YCPBaseTaskAgent;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.ListIterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is for Gift Card Activation process.
 * <p>
 * In the Gift Card Activation process , it takes the Shipment details and then
 * invokes the gift card processing service. From this response it gets the
 * activated and non-activated products/shipment lines. Add the  activated and
 * non-activated products/shipment lines to the child elements of
 * ExtnGiftCardSummary and update the @ExtnGiftCardSummary attribute of Extn
 * element of Shipment
 *
 * </p>
 *
 */
public class TWCCGiftCardActivatorAgent extends YCPBaseTaskAgent implements TWCCXMLLiterals {
	
	/**
	 * Instance of {@link YFCLogCategory} class for logging
	 */
	private YFCLogCategory log = YFCLogCategory.instance(TWCCGiftCardActivatorAgent.class);
	/**
	 * Boolean value of {@link YFCLogCategory#isDebugEnabled()}
	 */
	private boolean isDebugEnabled = log.isDebugEnabled();
	/**
	 * Array list with activated card
	 */
	private ArrayList<String> arrayWithActivatedCards = new ArrayList<String>();
	/**
	 * Order header key
	 */
	private String sOrderHeaderKey = "";
	/**
	 * String order number
	 */
	private String sOrderNumber = "";
	/**
	 * Boolean value to check whether retry is required
	 */
	private boolean retryRequired = false;
	/**
	 * String task queue key
	 */
	private String taskQKey = "";
	/**
	 * Boolean value to check whether it is old shipment
	 */
	private boolean isOldShipment = false;
	/**
	 * Max retry cout
	 */
	private int maxRetryCount = 0; // will be updated from common code
	/**
	 * Current count
	 */
	private int count = 0;
	/**
	 * String value of the shipment key
	 */
	private String strShipmentKey = "";

	/**
	 * Override from YCPBaseTaskAgent
	 * 
	 * @param
	 * env
	 * - Environment context in which the transaction is operating,     
	 * inXML
	 * - XML that contains information required to execute task
	 * @return 
	 * outDoc - Abstract XML Document
	 * @exception
	 * Exception
	 */

	public Document executeTask(YFSEnvironment env, Document inXML) throws Exception {

		Document outXML = null;
		boolean oldShipment = false;
		try {
			log.debug("TWCCGiftCardActivatorAgent :: In execute Task Method::");
			// Per-run state is kept in fields, so the activated list, counter and retry flag are
			// reset at the start of every task; without the clear, card numbers activated in an
			// earlier run would be sent again in the order notes message.
			arrayWithActivatedCards.clear();
			count = 0;
			retryRequired = false;
			// DataKey of the task input holds the shipment key used for every shipment API call.
			// TaskQKey identifies the task queue record that is later rescheduled or completed.
			strShipmentKey = inXML.getDocumentElement().getAttribute("DataKey");
			log.debug("TWCCGiftCardActivatorAgent :: inXML data key :: " + strShipmentKey);
			taskQKey = inXML.getDocumentElement().getAttribute("TaskQKey");
			Document odocGetShipmentDetails = fetchShipmentDetails(env, inXML);
			// Requires at least one ShipmentLine in the details output, since item(0) is used
			// without a check. Order header key and number come from that first line and are
			// reused in every exception raised for a failed card.
			Element shipEle = (Element) odocGetShipmentDetails .getDocumentElement().getElementsByTagName("ShipmentLine").item(0);
			sOrderHeaderKey = shipEle.getAttribute("OrderHeaderKey");
			sOrderNumber = shipEle.getAttribute("OrderNo");
			log.debug(
					"TWCCGiftCardActivatorAgent :: Got the Shipment Details :: Reading OHK as :: " + sOrderHeaderKey);
			log.debug(
					"TWCCGiftCardActivatorAgent :: Got the Shipment Details :: Reading Order No as :: " + sOrderNumber);
			Element eleExtn = XMLUtil.getChildElement(odocGetShipmentDetails .getDocumentElement(), "Extn");

			// The TWCC_RETRY_INTERVAL code type supplies two values: RETRY_COUNT, read here as the
			// retry limit, and AVAILABLE_DATE, the delay in hours read by updateTaskQueueRecord.
			Document outCommonDoc = getCommomCode(env, "TWCC_RETRY_INTERVAL");
			log.debug(XMLUtil.getXMLString(outCommonDoc));
			if (!YFCCommon.isVoid(outCommonDoc)) {
				YFCNodeList<YFCElement> commonCodeListNode = YFCDocument.getDocumentFor(outCommonDoc)
						.getElementsByTagName("CommonCode");
				// When several entries carry RETRY_COUNT the last one wins; when none does,
				// maxRetryCount keeps its current value, which starts at 0 and disables the limit
				// check below.
				for (YFCElement commonEle : commonCodeListNode) {
					if (commonEle.getAttribute("CodeValue").equals("RETRY_COUNT")) {
						maxRetryCount = Integer.parseInt(commonEle.getAttribute("CodeShortDescription"));
					}
				}

				 
				// ExtnGiftCardCounter is written by updateRetryCount as the previous count plus
				// one, so it counts the runs already made for this shipment. An empty value leaves
				// count at 0.
				String extnGiftCardCounter = eleExtn.getAttribute("ExtnGiftCardCounter");
				 
				if (!YFCCommon.isStringVoid(extnGiftCardCounter)) {
					count = Integer.parseInt(extnGiftCardCounter);
				}
				// Worked case with RETRY_COUNT 3: runs with counter 0 to 3 go on to activation,
				// and the run with counter 3 also raises alerts for cards that still fail; the
				// next run sees 4 > 3 and just closes the task. A counter or limit of 0 never
				// stops a run here.
				if (count != 0 && maxRetryCount != 0 && count > maxRetryCount) {

					// retries exhausted: call complete task
					registerProcessCompletion(env, inXML);
					return outXML;
				}
			}

			log.debug("TWCCGiftCardActivatorAgent :: Got the Shipment Details :: Reading /Shipment/Extn element ");

			// A non-empty summary means an earlier run already tried activation, so cards left
			// under NotActivated are retried instead of rebuilding the request from shipment
			// lines.
			if (!YFCCommon.isVoid(eleExtn.getAttribute("ExtnGiftCardSummary"))) {
				log.debug("TWCCGiftCardActivatorAgent :: /Shipment/Extn element :: Contains @ExtnGiftCardSummary :: TRUE");
				// The summary was saved as a serialized XML string by updateShipment and is parsed
				// back into a document here.
				Document docExtnActivationSummary = XMLUtil.getDocument(eleExtn.getAttribute("ExtnGiftCardSummary"));

				Element eleNotActivated = XMLUtil.getChildElement(docExtnActivationSummary .getDocumentElement(), "NotActivated");
				log.debug("TWCCGiftCardActivatorAgent :: /Shipment/Extn/@ExtnGiftCardSummary/NotActivated element :: "
						+ eleNotActivated);
				if (!YFCCommon.isVoid(eleNotActivated) && XMLUtil.getElementsByTagName(eleNotActivated, "GiftCard").size() > 0) {

					// In this case, Non Activated cards will be tried for activation
					log.debug("TWCCGiftCardActivatorAgent :: /Shipment/Extn/@ExtnGiftCardSummary/NotActivated/GiftCard elements count > 0 :: TRUE");
					// processNonActivatedCard edits the parsed summary in place, moving each newly
					// activated card from NotActivated to Activated, and sets DoUpdate to Y only
					// when at least one card activated.
					Document opGiftCardActivationSummary = processNonActivatedCard( env, docExtnActivationSummary);
					// DoUpdate is stripped before the summary is serialized by updateShipment, so
					// it is never part of the stored string.
					if (opGiftCardActivationSummary .getDocumentElement(). getAttribute("DoUpdate") .equalsIgnoreCase("Y")) {
						opGiftCardActivationSummary.getDocumentElement().removeAttribute("DoUpdate");
						outXML = updateShipment(env, opGiftCardActivationSummary);
						// On this retry path the OrderHeaderKey is the one stored on the summary
						// root by an earlier activateGiftCardLines run.
						String strOrderHeaderKey = opGiftCardActivationSummary.getDocumentElement().getAttribute("OrderHeaderKey");
						oldShipment = true;
						// The task is closed only when every retried card activated; the shipment
						// status is changed before the completion call.
						if (opGiftCardActivationSummary .getDocumentElement(). getAttribute("AllQtyActivated") .equalsIgnoreCase( "Y")) {
							changeShipmentStatus(env, opGiftCardActivationSummary);
							opGiftCardActivationSummary .getDocumentElement() . removeAttribute("AllQtyActivated");
							// call complete task
							registerProcessCompletion(env, inXML);
						}
						// The list holds only cards activated during this run, because it was
						// cleared at the start of executeTask.
						if (arrayWithActivatedCards.size() > 0)
							sendMessageForOrderUpdateNotes( env, arrayWithActivatedCards, strOrderHeaderKey);
						// retryRequired is set when any card failed; the task's AvailableDate is
						// then moved forward by the configured number of hours.
						if (retryRequired)
							updateTaskQueueRecord(env, taskQKey);
						// The counter is incremented on every pass through this branch, whether
						// all, some or none of the cards activated.
						updateRetryCount(env, strShipmentKey, count);
						return outXML;

					} else {
						// No card activated in this retry: the stored summary is left as is, yet
						// the task is still rescheduled and the counter raised; oldShipment
						// becomes true so the fresh path below is skipped and the method returns
						// null.
						if (isOldShipment)
							oldShipment = true;
						if (retryRequired)
							updateTaskQueueRecord(env, taskQKey);
						updateRetryCount(env, strShipmentKey, count);
					}

				}
			}
			log.debug("TWCCGiftCardActivatorAgent :: Finished/Skipped ExtnGiftCardSummary Tasks");
			// Fresh path: taken on the first run, or when a stored summary has no pending cards.
			if (!oldShipment) {
				// Builds the ShipmentLine/@ShipmentKey input that getShipmentLineList expects.
				Document docWithShipmentKey = getShipmentKey(inXML);
				log.debug("TWCCGiftCardActivatorAgent :: Not an OldShipment");
				log.debug("TWCCGiftCardActivatorAgent :: Input XML (again) :: " + XMLUtil.getXMLString(inXML));
				log.debug("TWCCGiftCardActivatorAgent :: DocWithShipmentKey :: "+ XMLUtil.getXMLString(docWithShipmentKey));

				// Build the activation request from the shipment lines and their container serials
				Document oDoc = processShipment(env, docWithShipmentKey);

				if (!YFCCommon.isVoid(oDoc)) {
					// Each serial in the request is sent to the service separately; the returned
					// summary has DoUpdate and possibly AllQtyActivated set on its root.
					Document opGiftCardActivationSummary = activateGiftCardLines( env, oDoc);
					if (!YFCCommon.isVoid(opGiftCardActivationSummary)) {
						Element eleGiftCardActivationSummary = opGiftCardActivationSummary .getDocumentElement();
						// Here DoUpdate is Y whenever at least one card was attempted, so the
						// summary is saved even when every card failed, unlike the retry path,
						// which needs an activation.
						if ("Y".equalsIgnoreCase(eleGiftCardActivationSummary .getAttribute("DoUpdate"))) {
							log.debug("TWCCGiftCardActivatorAgent :: Do Update required");
							eleGiftCardActivationSummary .removeAttribute("DoUpdate");
							// Saving the summary first means the next run finds NotActivated cards
							// and takes the retry path instead of rebuilding from shipment lines.
							outXML = updateShipment(env, opGiftCardActivationSummary);
							String strOrderHeaderKey = opGiftCardActivationSummary .getDocumentElement() . getAttribute("OrderHeaderKey");
							// AllQtyActivated is set only when every attempted serial activated;
							// then the shipment status changes and the task is completed.
							if (eleGiftCardActivationSummary .getAttribute( "AllQtyActivated") .equalsIgnoreCase("Y")) {
								changeShipmentStatus(env, opGiftCardActivationSummary);
								// call complete task
								registerProcessCompletion(env, inXML);
							}
							opGiftCardActivationSummary .getDocumentElement() . removeAttribute("AllQtyActivated");
							if (arrayWithActivatedCards.size() > 0)
								sendMessageForOrderUpdateNotes(env, arrayWithActivatedCards, strOrderHeaderKey);
							if (retryRequired)
								updateTaskQueueRecord(env, taskQKey);
							log.debug("TWCCGiftCardActivatorAgent :: Not an OldShipment :: Returning");
							updateRetryCount(env, strShipmentKey, count);
							return outXML;
						}
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
		// Reached when the retry path saved nothing or when the fresh path found no serial to
		// attempt; outXML is still null, and in the latter case neither the counter nor the task
		// queue is touched.
		log.debug("TWCCGiftCardActivatorAgent :: Neither condition met :: Agent Returning");
		return outXML;
	}

	/**
	 * Process the Shipment created from PGC 
	 *  environment context in which the transaction is operating,
	 *  inShpXML XML that contains information required to process shipment
	 * @return - Abstract XML Document
	 * @exception Exception
	 */
	private Document processShipment(YFSEnvironment env, Document inShpXML) throws Exception {
		log.debug("TWCCGiftCardActivatorAgent :: processShipment :: Started");
		log.debug("TWCCGiftCardActivatorAgent :: processShipment :: Input XML :: " + XMLUtil.getXMLString(inShpXML));
		try {
			// The request gets one ShipmentLine child per pair of qualifying shipment line and
			// container detail, each with a GiftCardList holding the serials found in that
			// container.
			Document docGiftCardActivationRequest = XMLUtil.createDocument("GiftCardActivationRequest");
			Element eleGiftCardActivationRequest = docGiftCardActivationRequest.getDocumentElement();
			// The root ShipmentKey is copied into the summary by activateGiftCardLines and later
			// used by updateShipment and changeShipmentStatus.
			eleGiftCardActivationRequest.setAttribute("ShipmentKey", inShpXML .getDocumentElement() . getAttribute("ShipmentKey"));
			
			// The line list template must return PrimaryInformation, ComputedPrice and
			// ContainerDetails for each line, since they are read below without checks.
			Document getShipmentLineListOutputDoc = getShipmentLineList( env, inShpXML);
			Element eleGetShipmentLineListOutput = getShipmentLineListOutputDoc .getDocumentElement();
			NodeList nlShipmentLine = eleGetShipmentLineListOutput .getElementsByTagName("ShipmentLine");
			int iCountShipmentLine = nlShipmentLine.getLength();
			for (int i = 0; i < iCountShipmentLine; i++) {
				Element shipmentLineEle = (Element) nlShipmentLine.item(i);
				Element primaryInformationEle = (Element) shipmentLineEle .getElementsByTagName("PrimaryInformation") . item(0);
				String strItemType = primaryInformationEle .getAttribute( "ItemType");
				Element computedPriceEle = (Element) shipmentLineEle .getElementsByTagName("ComputedPrice") .item(0);
				String strUnitPrice = computedPriceEle.getAttribute("UnitPrice");
				// A blank or non-numeric UnitPrice or Quantity throws NumberFormatException and
				// ends the run.
				Double dblUnitPrice = Double.parseDouble(strUnitPrice);
				Double ShpLineQty = Double .parseDouble(shipmentLineEle .getAttribute("Quantity"));
				// Only lines whose ItemType is PGC, ignoring case, with positive quantity and unit
				// price are activated; for example a line with Quantity 2 and UnitPrice 0.00 is
				// skipped.
				if ("PGC".equalsIgnoreCase(strItemType) && ShpLineQty > 0 && dblUnitPrice > 0) {
					log.debug("TWCCGiftCardActivatorAgent :: processShipment :: Detected a PGC line");
					shipmentLineEle . getAttribute( "OrderLineKey");
					// Each ContainerDetail of a line produces its own request ShipmentLine, so a
					// line packed into two containers appears twice with the same keys but
					// separate serial lists.
					Element eleContainerDetails = XMLUtil. getChildElement(shipmentLineEle, "ContainerDetails");
					
					NodeList nlContainerDetail = eleContainerDetails .getElementsByTagName("ContainerDetail");
					int iCountContainerDetail = nlContainerDetail.getLength();
					for (int j = 0; j < iCountContainerDetail; j++) {
						String shipmentLineKey = shipmentLineEle .getAttribute( "ShipmentLineKey");
						log.debug(shipmentLineKey);

						Element eleShmtLine = XMLUtil
								.createChild(eleGiftCardActivationRequest, "ShipmentLine");
						Element eleGiftCardList = XMLUtil.createChild(
								eleShmtLine, "GiftCardList");
						eleShmtLine.setAttribute("OrderNo", shipmentLineEle .getAttribute( "OrderNo"));
						eleShmtLine.setAttribute("ShipmentKey", shipmentLineEle .getAttribute( "ShipmentKey"));
						eleShmtLine.setAttribute("ShipmentLineKey", shipmentLineEle.getAttribute( "ShipmentLineKey"));
						eleShmtLine.setAttribute("OrderHeaderKey", shipmentLineEle .getAttribute( "OrderHeaderKey"));
						eleShmtLine.setAttribute("OrderLineKey", shipmentLineEle .getAttribute( "OrderLineKey"));
						eleShmtLine.setAttribute("Quantity", shipmentLineEle .getAttribute( "Quantity"));
						// The price string is copied unchanged; it becomes the Amount sent to the
						// service and is compared numerically with the returned balance.
						eleShmtLine.setAttribute("UnitPrice", strUnitPrice);
						Element eleContainerDetail = (Element) nlContainerDetail .item(j);
						String strShipmentContainerKey = eleContainerDetail .getAttribute( "ShipmentContainerKey");
						// Only the container key is needed to fetch the container details
						Document docGetShipmentList = XMLUtil.createDocument("Container");
						docGetShipmentList.getDocumentElement() .setAttribute("ShipmentContainerKey", strShipmentContainerKey);
						
						Document docAfterGetShipmentContainerDetailsAPI = getShipmentContainerDetails( env, docGetShipmentList);

						log.debug("TWCCGiftCardActivatorAgent :: processShipment :: about to make appendGiftCardForActivation call");
						log.debug("TWCCGiftCardActivatorAgent :: processShipment :: docAfterGetShipmentContainerDetailsAPI is :: "
										+ XMLUtil .getXMLString( docAfterGetShipmentContainerDetailsAPI));
						log.debug("TWCCGiftCardActivatorAgent :: processShipment :: eleGiftCardList before is :: "+ XMLUtil.getXMLString( eleGiftCardList .getOwnerDocument()));
						// Copies into eleGiftCardList just the serials whose ShipmentLineKey
						// matches this line, so serials of other lines packed in the same
						// container are left out.
						appendGiftCardForActivation(docAfterGetShipmentContainerDetailsAPI, eleGiftCardList, shipmentLineKey);
						log.debug("TWCCGiftCardActivatorAgent :: processShipment :: eleGiftCardList after is :: "+ 
								XMLUtil.getXMLString( eleGiftCardList .getOwnerDocument()));
					}
				}
			}
			log.debug("TWCCGiftCardActivatorAgent :: processShipment :: Returning");
			log.debug("TWCCGiftCardActivatorAgent :: processShipment :: Output XML :: "+ XMLUtil .getXMLString( docGiftCardActivationRequest));
			return docGiftCardActivationRequest;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * To register process completion for agent  environment context in which
	 *  the transaction is operating, inDoc XML that contains
	 *   information required to process order's completed status
	 */

	private void registerProcessCompletion(YFSEnvironment env, Document inDoc)
			throws Exception {

		log.debug("TWCCGiftCardActivatorAgent :: registerProcessCompletion :: Started");
		log.debug("TWCCGiftCardActivatorAgent :: registerProcessCompletion :: Input XML :: " + XMLUtil.getXMLString(inDoc));
		try {

			Element eleInDoc = inDoc.getDocumentElement();
			// The task key is read from the given input document rather than from the taskQKey
			// field.
			String strTaskQKey = eleInDoc.getAttribute("TaskQKey");
			log.debug("Inside register Task Completion XML as "
					+ XMLUtil.getXMLString(inDoc));
			Document iDoc = XMLUtil .createDocument("RegisterProcessCompletionInput");
			Element eleOutDoc = iDoc.getDocumentElement();
			// KeepTaskOpen N asks the platform to close the task instead of leaving it open for
			// another run.
			eleOutDoc.setAttribute("KeepTaskOpen", "N");
			Element eCurrentTask = XMLUtil.createChild(eleOutDoc, "CurrentTask");
			eCurrentTask.setAttribute("TaskQKey", strTaskQKey);
			CommonUtil.invoke( env, "registerProcessCompletion", iDoc);
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * To retrieve the list of shipment lines for agent  environment
	 * context in which the transaction is operating, inDoc
	 * XML that contains information about shipment lines
	 */
	private Document getShipmentLineList(YFSEnvironment env, Document inDoc)
			throws Exception {
		log.debug("TWCCGiftCardActivatorAgent :: getShipmentLineList :: Started");
		log.debug("TWCCGiftCardActivatorAgent :: getShipmentLineList :: Input XML :: " + XMLUtil.getXMLString(inDoc));
		// The template decides which attributes the API returns; processShipment depends on the
		// elements listed in it.
		String strTemplate = "/global/template/getShipmentLineListTemplate.xml";
		Document docWithShipmentLineList = null;
		try {
			docWithShipmentLineList = CommonUtil.invokeAPI(env, strTemplate,
					"getShipmentLineList", inDoc);

		} catch (Exception e) {
			throw e;
		}
		log.debug("TWCCGiftCardActivatorAgent :: getShipmentLineList :: Returning XML :: "+ XMLUtil .getXMLString( docWithShipmentLineList));
		return docWithShipmentLineList;

	}
	
	/**
	 * To retrieve shipment container details for agent  environment
	 * context in which the transaction is operating, inDoc XML
	 *  that contains information about shipment
	 */
	private Document getShipmentContainerDetails(YFSEnvironment env, Document inDoc)
			throws Exception {
		log.debug("TWCCGiftCardActivatorAgent :: getShipmentContainerDetails :: Started");
		log.debug("TWCCGiftCardActivatorAgent :: getShipmentContainerDetails :: Input XML :: "+ XMLUtil.getXMLString(inDoc));
		// The template must include ContainerDetails with ShipmentTagSerials carrying SerialNo,
		// Quantity and ShipmentLineKey, which appendGiftCardForActivation reads.
		String strTemplate = "/global/template/getShipmentContainerDetailsTemplate.xml";
		Document docWithShipmentContainerDetails = null;
		try {
			docWithShipmentContainerDetails = CommonUtil.invokeAPI(env, strTemplate,
					"getShipmentContainerDetails", inDoc);

		} catch (Exception e) {
			throw e;
		}
		log.debug("TWCCGiftCardActivatorAgent :: getShipmentContainerDetails :: Returning XML :: "+ XMLUtil .getXMLString( docWithShipmentContainerDetails));
		return docWithShipmentContainerDetails;

	}

	/**
	 * To retrieve list of shipment  environment context in
	 * which the transaction is operating, inDoc XML that
	 * contains information about shipment
	 */
	@SuppressWarnings("unused")
	private Document getShipmentListAPICall(YFSEnvironment env, Document docGetShipmentListAPI) {

		Document docAfterGetShipmentListAPI = null;
		String strTemplate = "/global/template/getShipmentListTemplate.xml";
		try {

			docAfterGetShipmentListAPI = CommonUtil.invokeAPI(env,
					strTemplate, "getShipmentList", docGetShipmentListAPI);
		} catch (Exception e) {
			// Any API failure is rethrown as a YFSException whose description carries the original
			// message.
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Class:TWCCGiftCardActivator --- Unable to call getShipmentListAPiCall");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
		return docAfterGetShipmentListAPI;

	}

	/**
	 * To append gift card for activation
	 * 
	 * @param ContainerDetailsXML
	 *            XML that contains container details
     * @param eleGiftCardList
     *            XML that contains GiftCardList
     * @param shipmentLineKey
     *            String that contains ShipmentLineKey
     * @exception exception
	 */
	private void appendGiftCardForActivation(Document ContainerDetailsXML, Element eleGiftCardList, String shipmentLineKey) throws Exception {
		log.debug("TWCCGiftCardActivatorAgent :: appendGiftCardForActivation :: Started");
		log.debug("TWCCGiftCardActivatorAgent :: appendGiftCardForActivation :: ContainerDetailsXML input :: " + 
				XMLUtil. getXMLString( ContainerDetailsXML));
		log.debug("TWCCGiftCardActivatorAgent :: appendGiftCardForActivation :: eleGiftCardList input :: "+
				XMLUtil. getXMLString( eleGiftCardList .getOwnerDocument()));
		try {
			Element eleContainerDetailsXML = ContainerDetailsXML .getDocumentElement();
			// ContainerDetails elements are searched anywhere in the container output; each one
			// found must hold at least one ShipmentTagSerials or the whole run stops with a
			// YFSException.
			NodeList nlShipment = eleContainerDetailsXML .getElementsByTagName("ContainerDetails");
			int iCountShipment = nlShipment .getLength();
			for (int i = 0; i < iCountShipment; i++) {
				Element eleShipment = (Element) nlShipment.item(i);
				NodeList nShipmentTagSerials = eleShipment. getElementsByTagName("ShipmentTagSerials");
				if (YFCCommon.isVoid(nShipmentTagSerials)|| nShipmentTagSerials .getLength() <= 0) { 
					YFSException yfse = new YFSException();
					yfse.setErrorCode("Class:TWCCGiftCardActivator --- No ShipmentTagSerials for this container");
					yfse.setErrorDescription("Class:TWCCGiftCardActivator --- No ShipmentTagSerials for this container --appendGiftCardForActivation method");
					throw yfse;
				}
				Element eleAddShipmentTagSerials ;
				// One ShipmentTagSerials child is reused under GiftCardList, so serials from
				// several ContainerDetails accumulate in a single list.
				if (YFCCommon. isVoid(XMLUtil. getChildElement(eleGiftCardList, "ShipmentTagSerials"))){
					eleAddShipmentTagSerials = XMLUtil .createChild(eleGiftCardList, "ShipmentTagSerials");

				} else {
					eleAddShipmentTagSerials = XMLUtil .getChildElement(eleGiftCardList, "ShipmentTagSerials");		
				}
				for (int k=0; k<nShipmentTagSerials.getLength();k++){
				Element eleShipmentTagSerials = (Element) nShipmentTagSerials
						.item(k);
				NodeList nlShipmentTagSerial = eleShipmentTagSerials
						.getElementsByTagName("ShipmentTagSerial");

					for (int j = 0; j < nlShipmentTagSerial.getLength(); j++) {
						Element eleShipmentTagSerial = (Element) nlShipmentTagSerial
								.item(j);

					String shipmentLineKeyTagSerial = eleShipmentTagSerial
							.getAttribute("ShipmentLineKey");
					// Worked case: a container holds serials for lines A and B; called for A, only
					// A's serials are copied, and a call for B later picks up B's.
					if (shipmentLineKeyTagSerial != null
							&& shipmentLineKeyTagSerial
									.equals(shipmentLineKey)) {

						// Quantity, SerialNo and ShipmentLineKey are copied; activateGiftCardLines
						// uses only SerialNo, as the card number.
						Element eleAddShipmentTagSerial = XMLUtil
								.createChild(eleAddShipmentTagSerials,
										"ShipmentTagSerial");
						eleAddShipmentTagSerial.setAttribute("Quantity",
								eleShipmentTagSerial.getAttribute("Quantity"));
						eleAddShipmentTagSerial.setAttribute("SerialNo",
								eleShipmentTagSerial.getAttribute("SerialNo"));
						eleAddShipmentTagSerial.setAttribute("ShipmentLineKey",
								eleShipmentTagSerial
										.getAttribute("ShipmentLineKey"));
					}
				}
			}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * This method will call the webservice for each GC provided in the request
	 * @param inActivationRequest
	 *            xml that contains Activation details
	 * @return XML that contains Activation Summary
	 * @throws Exception
	 *            
	 */
	public Document activateGiftCardLines(YFSEnvironment env, Document inActivationRequest) throws Exception {
		log.debug("TWCCGiftCardActivatorAgent :: activateGiftCardLines :: Started");
		log.debug("TWCCGiftCardActivatorAgent :: activateGiftCardLines :: Input Doc :: "+ XMLUtil. getXMLString( inActivationRequest));
		try {
			int iActivatedStatusQty = 0;
			int iNotActivatedStatusQty = 0;
			int TotalRequests = 0;
			log.debug("TWCCGiftCardActivatorAgent :: activateGiftCardLines :: Inside activateGiftCardLines Try block");
			log.debug("TWCCGiftCardActivatorAgent :: activateGiftCardLines :: inActivationRequest XML :: "+ XMLUtil.getXMLString( inActivationRequest));
			// The summary starts with empty Activated and NotActivated sections and DoUpdate N;
			// the counters below decide the final flags.
			Document oGiftCardActivationSummary = XMLUtil .createDocument("GiftCardActivationSummary");
			Element eleGiftCardActivationSummary = oGiftCardActivationSummary .getDocumentElement();
			Element eleActivated = XMLUtil.createChild(eleGiftCardActivationSummary, "Activated");
			Element eleNotActivated = XMLUtil .createChild(eleGiftCardActivationSummary, "NotActivated");
			eleGiftCardActivationSummary.setAttribute("ShipmentKey", inActivationRequest . getDocumentElement(). getAttribute("ShipmentKey"));
			eleGiftCardActivationSummary.setAttribute("DoUpdate", "N");
			Element eleInDoc = inActivationRequest.getDocumentElement();
			NodeList nlShipmentLineActivation = eleInDoc .getElementsByTagName("ShipmentLine");
			for (int i = 0; i < nlShipmentLineActivation.getLength(); i++) {
				Element eleShipmentLineActivation = (Element) nlShipmentLineActivation .item(i);
				// OrderHeaderKey is overwritten for each request line, so the summary keeps the
				// key of the last line.
				eleGiftCardActivationSummary.setAttribute("OrderHeaderKey", eleShipmentLineActivation .getAttribute("OrderHeaderKey"));
				String strUnitPrice = eleShipmentLineActivation .getAttribute("UnitPrice");
				String strOrderNo = eleShipmentLineActivation .getAttribute("OrderNo");
				Element eleGiftCardList = XMLUtil.getChildElement(
						eleShipmentLineActivation, "GiftCardList");
				Element eleShipmentTagSerials = XMLUtil.getChildElement(
						eleGiftCardList, "ShipmentTagSerials");
				// Relies on appendGiftCardForActivation having created ShipmentTagSerials under
				// this line's GiftCardList.
				NodeList nlShipmentTagSerial = eleShipmentTagSerials
						.getElementsByTagName("ShipmentTagSerial");

				// TotalRequests counts every serial across all lines; for example 3 serials with 2
				// activations leave AllQtyActivated unset.
				TotalRequests = TotalRequests + nlShipmentTagSerial.getLength();
				for (int k = 0; k < nlShipmentTagSerial.getLength(); k++) {
					Element eleShipmentTagSerial = (Element) nlShipmentTagSerial
							.item(k);
					String strGiftCardNumber = eleShipmentTagSerial
							.getAttribute("SerialNo");
					// Each serial becomes a LOAD request for the line's unit price and order
					// number.
					Document docCardActivationRequest = prepareXMLforWebservice(env, strGiftCardNumber, strUnitPrice, strOrderNo);
					log.debug("TWCCGiftCardActivatorAgent :: activateGiftCardLines :: About to call webservice to activate cards");
					log.debug("TWCCGiftCardActivatorAgent :: activateGiftCardLines :: Webservice input :: "+ 
								XMLUtil. getXMLString( docCardActivationRequest));
					// A SOAP fault comes back as a document with a SOAPFault root;
					// activationGiftCardWSCall has already raised an exception record for it.
					Document docAfterWSCall = activationGiftCardWSCall( env, docCardActivationRequest);

					if (!YFCCommon.isVoid(docAfterWSCall)) {// NOT NULL
						log.debug("TWCCGiftCardActivatorAgent :: activateGiftCardLines :: Doc after webservice call is not null");
						Element eleDocAfterWSCall = docAfterWSCall .getDocumentElement();
						
						if (!eleDocAfterWSCall.getNodeName().equalsIgnoreCase("SOAPFault")) { 
							// Both GiftCardNo and Balance must be present; ReturnCode is not
							// required here, unlike in processNonActivatedCard.
							if (!YFCCommon.isVoid(eleDocAfterWSCall .getAttribute("GiftCardNo")) && !YFCCommon.isVoid(eleDocAfterWSCall .getAttribute("Balance"))) {
								String strGiftCardFromWS = eleDocAfterWSCall .getAttribute("GiftCardNo");
								// A non-numeric GiftCardNo throws NumberFormatException and ends
								// the run with nothing saved.
								long lGiftCardNumber = Long .parseLong(eleDocAfterWSCall .getAttribute("GiftCardNo"));
								//  issue with Double conversion if amount with ","  
								Double dBalance = Double.parseDouble(eleDocAfterWSCall .getAttribute("Balance"));
								// Worked case: UnitPrice 25.00 and Balance 25.0 both parse to 25.0
								// and match; a Balance of 24.99, or a ReturnCode other than 1,
								// sends the card to NotActivated.
								String returnCode = eleDocAfterWSCall .getAttribute("ReturnCode");
								/*
								 * Activation is successful only when GiftCardNumber > 0, Balance > 0,
								 * Balance equals the UnitPrice and ReturnCode == 1.
								 * Otherwise the card is recorded as not activated and retried later.
								 */
								if (lGiftCardNumber > 0 && (dBalance > 0) &&  ((Double.parseDouble(strUnitPrice) == dBalance) && ("1".equalsIgnoreCase(returnCode)))) {

									/*
									 * Record the card in the Activated section of the summary and
									 * remember its number for the order notes message
									 */
									log.debug("TWCCGiftCardActivationAgent :: activateGiftCardLines :: Activation Successful!");
									log.debug("TWCCGiftCardActivationAgent :: activateGiftCardLines :: Gift Card No :: "
											+ lGiftCardNumber);
									log.debug("TWCCGiftCardActivationAgent :: activateGiftCardLines :: For Amount :: $"+ strUnitPrice);
									// The activated entry stores the card number, balance and
									// order number as returned by the service, not as sent.
									Element eleGiftCard = XMLUtil.createChild( eleActivated, "GiftCard");
									eleGiftCard.setAttribute("CardNumber",eleDocAfterWSCall .getAttribute("GiftCardNo"));
									eleGiftCard.setAttribute("Value", eleDocAfterWSCall .getAttribute("Balance"));
									eleGiftCard.setAttribute("OrderNo",eleDocAfterWSCall .getAttribute("OrderNo"));
									// The returned card number is collected for the order notes
									// message sent by executeTask.
									arrayWithActivatedCards.add(strGiftCardFromWS);
									iActivatedStatusQty++;
								} else {
									log.debug("TWCCGiftCardActivationAgent :: activateGiftCardLines :: Activation Failed!");
									// A failed card keeps the requested unit price as Value, so
									// the retry run loads the same amount; when the response has
									// no OrderNo, processNonActivatedCard falls back to the
									// shipment's order number.
									Element eleGiftCard = XMLUtil.createChild( eleNotActivated, "GiftCard");
									eleGiftCard.setAttribute("CardNumber", eleDocAfterWSCall .getAttribute("GiftCardNo"));
									eleGiftCard.setAttribute("Value",strUnitPrice);
									eleGiftCard.setAttribute("OrderNo",eleDocAfterWSCall. getAttribute("OrderNo"));
									iNotActivatedStatusQty++;
									// Alerts are raised only on the run whose counter equals the
									// retry limit; with a limit of 3 that is the run where
									// ExtnGiftCardCounter is 3.
									if (count == maxRetryCount ){
										raiseAlertForPGC(env, docAfterWSCall, strGiftCardNumber);
										YFSException yfse = new YFSException ( eleDocAfterWSCall .getAttribute("ReturnMessage"),
									  	    	"PY006",
									  	    	"PGC-Gift Card Activation");
										 log.debug("TWCCGiftCardActivationAgent :: activateGiftCardLines :: Activation Failed with Reason :: Exception Created");
									}
								}
							} else {
								log.debug("TWCCGiftCardActivationAgent :: activateGiftCardLines :: Activation Failed!");
								// Missing GiftCardNo or Balance also counts as not activated, with
								// the same alert rule on the last retry.
								Element eleGiftCard = XMLUtil.createChild( eleNotActivated, "GiftCard");

								eleGiftCard
										.setAttribute("CardNumber",
												eleDocAfterWSCall
														.getAttribute("GiftCardNo"));
								eleGiftCard.setAttribute("Value", strUnitPrice);
								eleGiftCard
										.setAttribute("OrderNo",
												eleDocAfterWSCall
														.getAttribute("OrderNo"));
								iNotActivatedStatusQty++;
								if (count == maxRetryCount ){
									raiseAlertForPGC(env, docAfterWSCall, strGiftCardNumber);
									YFSException yfse = new YFSException ("Gift Card Number or Balance is Null" ,
											  	    	"PY006",
											  	    	"PGC-Gift Card Activation");
									 log.debug("TWCCGiftCardActivationAgent :: activateGiftCardLines :: Activation Failed with invalid GCNo/Balance :: Exception Created");
								}
							}

						} else { // SOAP fault received
							log.debug("TWCCGiftCardActivatorAgent :: activateGiftCardLines :: Received a SOAP Fault");
							// A fault response carries no card data, so the entry is built from
							// the request's serial, price and order number; no alert is raised
							// here.
							Element eleGiftCard = XMLUtil.createChild( eleNotActivated, "GiftCard");
							eleGiftCard.setAttribute("CardNumber", strGiftCardNumber);
							eleGiftCard.setAttribute("Value", strUnitPrice);
							eleGiftCard.setAttribute("OrderNo", strOrderNo);
							iNotActivatedStatusQty++;
						}

					} else {
						// For DocAfterWSCall is NULL
						log.debug("TWCCGiftCardActivatorAgent --- The Response document form the webservice in null");
						// A null response stops the whole run; cards already handled in this call
						// are lost with it because the summary is returned only at the end.
						YFSException yfse = new YFSException();
						yfse.setErrorCode("TWCCGiftCardActivatorAgent --- The Response document form the webservice in null");
						yfse.setErrorDescription("TWCCGiftCardActivatorAgent --- The Response document form the webservice in null");
						throw yfse;
					}
				}

			}
			// Any failure marks the task for rescheduling in executeTask.
			if (iNotActivatedStatusQty > 0) {
				retryRequired = true;
			}
			// Every loop pass either increments one counter or throws, so DoUpdate becomes Y
			// exactly when at least one serial was attempted.
			if (iActivatedStatusQty > 0 || iNotActivatedStatusQty > 0) {
			eleGiftCardActivationSummary.setAttribute("DoUpdate", "Y");	
			}

			// With no serials both counts are 0, so AllQtyActivated is set, but DoUpdate stays N
			// and executeTask ignores this summary.
			if (TotalRequests == iActivatedStatusQty) {
				oGiftCardActivationSummary.getDocumentElement() .setAttribute( "AllQtyActivated", "Y");
			}
			log.debug("TWCCGiftCardActivationAgent :: activateGiftCardLines :: Returning");
			log.debug("TWCCGiftCardActivationAgent :: activateGiftCardLines :: Output Doc :: "+ XMLUtil .getXMLString( oGiftCardActivationSummary));
			return oGiftCardActivationSummary;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
     * To retrieve shipment key 
     * @param inDoc  XML that contains information for data key
	 * @return XML that contains Shipment Key
	 * @exception exception
     */
	private Document getShipmentKey(Document inDoc) throws Exception {
		log.debug("TWCCGiftCardActivatorAgent :: getShipmentKey :: Started");
		log.debug("TWCCGiftCardActivatorAgent :: getShipmentKey :: Input XML :: " + XMLUtil.getXMLString(inDoc));
		// The ShipmentLine root is the shape expected by getShipmentLineList; a null input stops
		// the run with a YFSException.
		if (!YFCCommon.isVoid(inDoc)) {
			Element inDocEle = inDoc.getDocumentElement();
			Document outDoc = XMLUtil.createDocument("ShipmentLine");
			Element eleOutDoc = outDoc.getDocumentElement();
			eleOutDoc.setAttribute("ShipmentKey", inDocEle.getAttribute("DataKey"));
			log.debug("TWCCGiftCardActivatorAgent :: getShipmentKey :: Returning XML :: "+ XMLUtil .getXMLString( outDoc));
			return outDoc;
		} else {
			log.debug("Agent inXML is null");
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Agent inXML is null");
			yfse.setErrorDescription("Agent inXML is null-getShipmentKey method");
			throw yfse;
		}
	}

	/**
     * To retrieve the details for shipment 
     * @param  inDoc  XML that contains information about shipment
	 * @return XML that contains all shipment details
	 * @exception exception
     */
	private Document fetchShipmentDetails(YFSEnvironment env, Document inDoc)
			throws Exception {
		log.debug("TWCCGiftCardActivatorAgent :: fetchShipmentDetails :: Started ");
		// Uses DataKey as ShipmentKey; any API failure is rethrown as a YFSException carrying the
		// original message.
		if (!YFCCommon.isVoid(inDoc)) {
			Element inDocEle = inDoc.getDocumentElement();
			Document inXMLDoc = XMLUtil.createDocument("Shipment");
			Element eleShipment = inXMLDoc.getDocumentElement();
			eleShipment.setAttribute("ShipmentKey", inDocEle.getAttribute("DataKey"));
			String strtemplate = "/global/template/getShipmentDetailsTemplate.xml";
			try {
				log.debug("TWCCGiftCardActivatorAgent :: fetchShipmentDetails :: Returning ");
				return CommonUtil.invokeAPI(env, strtemplate, "getShipmentDetails", inXMLDoc);
			} catch (Exception e) {
				log.debug("Issue in getShipmentDetails API call");
				YFSException yfse = new YFSException();
				yfse.setErrorCode("Issue in getShipmentDetails API call");
				yfse.setErrorDescription(e.getMessage());
				throw yfse;
			}
		} else {
			log.debug("Agent inXML is null");
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Agent inXML is null");
			yfse.setErrorDescription("Agent inXML is null-getShipmentKey method");
			throw yfse;
		}
	}

	/**
	 * This method will prepare the payload (docCardActivationRequest) for
	 * Webservice call
	 * @param strGiftCardNumber
	 *            String Gift Card Number
    * @param strUnitPrice
	*            String UnitPrice
	*@param strOrderNo
	*            String Order No
	* @return XML 
	* @exception exception
	*/
	private Document prepareXMLforWebservice(YFSEnvironment env,
			String strGiftCardNumber, String strUnitPrice, String strOrderNo) throws Exception {
		log.debug("TWCCGiftCardActivatorAgent :: prepareXMLforWebservice :: Started");
		log.debug("TWCCGiftCardActivatorAgent :: prepareXMLforWebservice :: strGiftCardNumber :: "+ strGiftCardNumber);
		log.debug("TWCCGiftCardActivatorAgent :: prepareXMLforWebservice :: strUnitPrice :: "+ strUnitPrice);
		log.debug("TWCCGiftCardActivatorAgent :: prepareXMLforWebservice :: strOrderNo :: "+ strOrderNo);
		try {

			// Transaction LOAD and GiftCardType PLASTIC are fixed; Amount is the card value string
			// passed in, and PaymentReference3 is always empty.
			Document docCardActivationRequest = XMLUtil .createDocument("GiftCardChargeRequest");
			Element eleGiftCardChargeRequest = docCardActivationRequest.getDocumentElement();
			eleGiftCardChargeRequest.setAttribute("OrderNo", strOrderNo);
			eleGiftCardChargeRequest.setAttribute("Transaction", "LOAD");
			eleGiftCardChargeRequest.setAttribute("GiftCardNo",strGiftCardNumber);
			eleGiftCardChargeRequest.setAttribute("Amount", strUnitPrice);
			eleGiftCardChargeRequest.setAttribute("GiftCardType", "PLASTIC");
			eleGiftCardChargeRequest.setAttribute("PaymentReference3", "");
			log.debug("TWCCGiftCardActivatorAgent :: prepareXMLforWebservice :: Returning Output XML :: "+ XMLUtil .getXMLString( docCardActivationRequest));
			return docCardActivationRequest;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * This method will call the webservice from prepared XML as an input
	 * @param docCardActivationRequest
	 *            XML that contains Card activation Request
	 * @return XML that contains Card Activation Response
	 */
	private Document activationGiftCardWSCall(YFSEnvironment env, Document docCardActivationRequest) {
		Document docAfterWSCall = null;
		log.debug("TWCCGiftCardActivatorAgent :: activationGiftCardWSCall :: Started");
		log.debug("TWCCGiftCardActivatorAgent :: activationGiftCardWSCall :: Input XML :: "+ XMLUtil .getXMLString( docCardActivationRequest));
		String description = null;
		String exceptionType = null;
		try {
			// The response is returned unchanged, including SOAPFault documents, so callers decide
			// how each card is recorded.
			docAfterWSCall = CommonUtil.invokeService(env,
					"TWCC_GiftCardProcessing_1.0",
					docCardActivationRequest);
			if (docAfterWSCall != null) {
				Element docAfterWSCallEle = docAfterWSCall
						.getDocumentElement();
				String docAfterWSCallEleName = docAfterWSCallEle.getNodeName();
				// A SOAPFault root triggers an exception record built from the fault code and
				// string, with fixed defaults when either is empty.
				if (docAfterWSCallEleName != null
						&& "SOAPFault".equalsIgnoreCase(docAfterWSCallEleName)) {
					exceptionType = docAfterWSCallEle
							.getAttribute("SOAPFaultCode");
					description = docAfterWSCallEle
							.getAttribute("SOAPFaultString");

					if (description == null || description.isEmpty())
						description = "VANTIV DOWN";

					if (exceptionType == null || exceptionType.isEmpty())
						exceptionType = "PGCActivationException";

					// The exception is routed to TWCC_GIFT_CARD_ACTIVATION_ALERT_QUEUE and tagged
					// with the order number sent in the request.
					Document createExceptionInput = TWCCCommonUtil
							.createException(exceptionType, description,
									"TWCC_GiftCardProcessing_1.0",
									"PGC Card Activation",
									"TWCC_GIFT_CARD_ACTIVATION_ALERT_QUEUE", "");
					Element createExpInp = createExceptionInput
							.getDocumentElement();
					createExpInp.setAttribute("OrderNo",
							docCardActivationRequest.getDocumentElement().getAttribute("OrderNo"));
					// Uses sOrderHeaderKey set by executeTask, so this method expects executeTask
					// to have read the shipment first.
					createExpInp.setAttribute("OrderHeaderKey",
							sOrderHeaderKey);
					CommonUtil.invokeAPI(env, "createException",
							createExceptionInput);
					log.debug("Created VANTIV Down Alert - PGC");

				}
			}
			log.debug("TWCCGiftCardActivatorAgent :: activationGiftCardWSCall :: Returning");
			log.debug("TWCCGiftCardActivatorAgent :: activationGiftCardWSCall :: Output XML :: "+ XMLUtil .getXMLString( docAfterWSCall));
			return docAfterWSCall;
		} catch (Exception e) {
			// Any failure, including one in createException, is rethrown as a YFSException and
			// ends the run.
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Class:TWCCGiftCardActivator --- Unable to call the Activation webservice");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
	}

	/**
	 * This method will update shipment after webservice call
	 * @param  doc
	 *            after webservice call
	 * @return XML after update the shipment
	 */
	private Document updateShipment(YFSEnvironment env, Document doc) {
		try {
			log.debug("TWCCGiftCardActivationAgent :: updateShipment :: Input XML :: "+ XMLUtil .getXMLString( doc));
			// The whole summary, with the attributes on its root at this moment, is serialized
			// into ExtnGiftCardSummary; executeTask parses this string back on later runs.
			String strActivationSummary = XMLUtil.getXMLString(doc);
			Document indocChangeShipment = XMLUtil.createDocument("Shipment");
			indocChangeShipment.getDocumentElement().setAttribute("ShipmentKey", doc.getDocumentElement().getAttribute("ShipmentKey"));
			Element eExtn = XMLUtil.createChild(indocChangeShipment
					.getDocumentElement(), "Extn");
			eExtn.setAttribute("ExtnGiftCardSummary", strActivationSummary);
			log.debug("TWCCGiftCardActivationAgent :: updateShipment :: returning");
			// The update goes through the TWCCChangeShipment service, which updateRetryCount also
			// uses for the counter.
			return CommonUtil.invokeService(env, "TWCCChangeShipment",
					indocChangeShipment);
		} catch (Exception e) {
			log.debug("Failed to do updates in updateShipment API");
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Failed to do updates in updateShipment API");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
	}

	/**
	 * To change the status of shipment  environment context in
	 * which the transaction is operating, inXML XML with
	 * shipment information
	 */
	private Document changeShipmentStatus(YFSEnvironment env, Document inXML)
			throws Exception {
		log.debug("TWCCGiftCardActivatorAgent :: changeShipmentStatus :: Input XML :: "+ XMLUtil .getXMLString( inXML));
		try {
			Document docChangeShipmentStatus = XMLUtil .createDocument("Shipment");
			Element eleChangeShipmentStatus = docChangeShipmentStatus .getDocumentElement();
			// Moves the shipment to a fixed BaseDropStatus with a fixed TransactionId; it is
			// called only when AllQtyActivated is Y.
			eleChangeShipmentStatus.setAttribute("BaseDropStatus", "1600.002.02");
			eleChangeShipmentStatus.setAttribute("ShipmentKey", inXML .getDocumentElement(). getAttribute("ShipmentKey"));
			eleChangeShipmentStatus.setAttribute("TransactionId", "ShmtStatusChange.0001.ex");
			Document ochangeShipmentStatus = CommonUtil.invokeAPI(env, "changeShipmentStatus", docChangeShipmentStatus);
			log.debug("TWCCGiftCardActivatorAgent :: changeShipmentStatus :: Returning XML :: "+ XMLUtil. getXMLString( ochangeShipmentStatus));
			return ochangeShipmentStatus;
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * To process non-activated card
	 */
	public Document processNonActivatedCard(YFSEnvironment env, Document inXML)
			throws Exception {
		// Setting isOldShipment lets executeTask skip the fresh path after a retry that activated
		// nothing.
		isOldShipment = true;
		log.debug("TWCCGiftCardActivatorAgent :: processNonActivatedCard :: Started");
		log.debug("TWCCGiftCardActivatorAgent :: processNonActivatedCard :: Input XML :: "+ XMLUtil. getXMLString( inXML));
		try {
			int iActivatedStatusQty = 0;
			int iNotActivatedStatusQty = 0;
			int TotalRequests = 0;
			String orderNo = "";
			Element eleGiftCardActivationSummary = inXML.getDocumentElement();
			Element eleActivated;
			// An existing Activated section is reused so cards activated in earlier runs stay in
			// the stored summary.
			if(YFCCommon. isVoid(XMLUtil. getChildElement(eleGiftCardActivationSummary, "Activated"))){
			 eleActivated = XMLUtil.createChild(
					eleGiftCardActivationSummary, "Activated");
			} else {
			 eleActivated = XMLUtil.getChildElement(
						eleGiftCardActivationSummary, "Activated");
			}
			
			Element eleNotActivated = XMLUtil.getChildElement(
					eleGiftCardActivationSummary, "NotActivated");
			// DoUpdate restarts at N; only an activation in this call turns it to Y.
			eleGiftCardActivationSummary.setAttribute("DoUpdate", "N");
			NodeList nlGiftCards = eleNotActivated .getElementsByTagName("GiftCard");
			// TotalRequests counts GiftCard descendants of NotActivated while the loop walks its
			// direct children; the two agree for summaries written by activateGiftCardLines, whose
			// NotActivated holds only GiftCard children.
			TotalRequests = nlGiftCards.getLength();
			Iterator<?> itr = XMLUtil.getChildren(eleNotActivated);
			while(itr.hasNext()){
				Element eleGiftCard = (Element)itr.next();
				String cardNumber = eleGiftCard.getAttribute("CardNumber");
				String cardValue = eleGiftCard.getAttribute("Value");
				orderNo = eleGiftCard.getAttribute("OrderNo");
				// If a failed gift card has no order number, use the shipment's order number
				if (YFCCommon.isStringVoid(orderNo))
					orderNo = sOrderNumber;
				Document docCardActivationRequest = prepareXMLforWebservice( env, cardNumber, cardValue, orderNo);
				Document docAfterWSCall = activationGiftCardWSCall(
						env, docCardActivationRequest);
				

				// A null response stops the run; the in-place changes made so far are never saved.
				if (YFCCommon.isVoid(docAfterWSCall)) { // For DocAfterWSCall is NULL
					log.debug("TWCCGiftCardActivatorAgent --- The Response document form the webservice in null");
					YFSException yfse = new YFSException();
					yfse.setErrorCode("TWCCGiftCardActivatorAgent --- The Response document form the webservice in null");
					yfse.setErrorDescription("TWCCGiftCardActivatorAgent --- The Response document form the webservice in null");
					throw yfse;

				}

				Element eleDocAfterWSCall = docAfterWSCall.getDocumentElement();

				// Here ReturnCode is required as well as GiftCardNo and Balance before the result
				// is checked.
				if (!eleDocAfterWSCall.getNodeName().equalsIgnoreCase("SOAPFault")) { 
					if (!YFCCommon.isVoid(eleDocAfterWSCall.getAttribute("GiftCardNo"))
							&& !YFCCommon.isVoid(eleDocAfterWSCall.getAttribute("Balance")) &&
							!YFCCommon.isVoid(eleDocAfterWSCall.getAttribute("ReturnCode"))) {
						String strGiftCardFromWS = eleDocAfterWSCall .getAttribute("GiftCardNo");
						// A non-numeric GiftCardNo throws NumberFormatException and ends the run.
						long lGiftCardNumber = Long.parseLong(eleDocAfterWSCall.getAttribute("GiftCardNo"));
						Double dBalance = Double.parseDouble(eleDocAfterWSCall.getAttribute("Balance"));
						String returnCode = eleDocAfterWSCall.getAttribute("ReturnCode");
						/*
						 * Activation is successful only when GiftCardNumber > 0, Balance > 0,
						 * Balance equals the card value and ReturnCode == 1.
						 */
						if (lGiftCardNumber > 0
								&& (dBalance > 0)
								&& ((Double.parseDouble(cardValue) == dBalance) && ("1"
										.equalsIgnoreCase(returnCode)))) { // move the card to the Activated section

							// The same GiftCard element moves to Activated with its stored
							// CardNumber, Value and OrderNo; the response values are not copied
							// onto it.
							arrayWithActivatedCards.add(strGiftCardFromWS);
							XMLUtil.removeChild(eleNotActivated, eleGiftCard);
							XMLUtil.appendChild(eleActivated, eleGiftCard);
							iActivatedStatusQty++;
						} else { // Failed
							// A failed card stays in NotActivated unchanged and is tried again on
							// the next run.
							iNotActivatedStatusQty++;
							if (count == maxRetryCount ){
							raiseAlertForPGC(env, docAfterWSCall, cardNumber);
							}
						}

					} else {
						// Missing response fields count as a failure, with an alert only on the
						// run whose counter equals the limit.
						iNotActivatedStatusQty++;
						if (count == maxRetryCount ){
						 raiseAlertForPGC(env, docAfterWSCall, cardNumber);
						}
					}
				} else {
					// SOAP fault received
					log.debug("TWCCGiftCardActivatorAgent :: processNonActivatedCard :: Received a SOAP Fault");
				}
				
			}
			// Failures make executeTask push the task's AvailableDate forward.
			if (iNotActivatedStatusQty > 0) {
				retryRequired = true; // this will be helpful to decide
				// whether to update Task Q with time
			}

			// Unlike activateGiftCardLines, DoUpdate needs an activation here, so a run where
			// every card failed leaves the stored summary as it was.
			if (iActivatedStatusQty > 0) {
				eleGiftCardActivationSummary.setAttribute("DoUpdate", "Y");
			}

			// Worked case: three pending cards all activate, 3 == 3, so AllQtyActivated is Y; a
			// SOAP fault on one leaves it pending and counted in neither tally, so 2 != 3.
			if (iActivatedStatusQty == TotalRequests) {
				inXML.getDocumentElement().setAttribute( "AllQtyActivated", "Y");
			}
			log.debug("TWCCGiftCardActivatorAgent :: processNonActivatedCard :: Output XML :: "+ XMLUtil .getXMLString( inXML));
			return inXML;
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * To send message for order update notes for agent  environment
	 * context in which the transaction is operating, orders
	 * consist of ArrayList of string for activated gift card numbers, String
	 * value for order header key
	 */
	public void sendMessageForOrderUpdateNotes(YFSEnvironment env,
			ArrayList<String> arrayList, String oHeaderKey) throws Exception {
		log.debug("TWCCGiftCardActivatorAgent :: sendMessageForOrderUpdateNotes :: Started");
		log.debug("TWCCGiftCardActivatorAgent :: sendMessageForOrderUpdateNotes :: Input OHK :: "+ oHeaderKey);
		log.debug("TWCCGiftCardActivatorAgent :: sendMessageForOrderUpdateNotes :: Input ArrayList Size :: "+ arrayList.size());
		try {
			// Logs each collected card number before the message is built.
			for(int i=0; i<arrayList.size();i++){
				log.debug("TWCCGiftCardActivatorAgent :: sendMessageForOrderUpdateNotes :: Array String at [" + i +"]"+ arrayList.get(i)+"\n");
			}
			// The message is sent to the TWCCUpdateOrderNoteswithGiftCardSummary service only when
			// it was built.
			Document NotesMessageXML = formActivationMessageXML(env, arrayList,
					oHeaderKey);
			log.debug("TWCCGiftCardActivatorAgent :: sendMessageForOrderUpdateNotes :: Activation Message XML :: "+ XMLUtil .getXMLString( NotesMessageXML));
			if (!YFCCommon.isVoid(NotesMessageXML))
				CommonUtil.invokeService(env,
						"TWCCUpdateOrderNoteswithGiftCardSummary",
						NotesMessageXML);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * To form activation message for agent  environment context in
	 * which the transaction is operating, alist  arrayList of
	 * string for activated card number, String order header Key to be used.
	 */
	private Document formActivationMessageXML(YFSEnvironment env,
			ArrayList<String> alist, String OrderHeaderKey) throws Exception {
		try {
			String strActivatedCardNumber = null;
			Document ActivationSummaryDoc = XMLUtil
					.createDocument("ActivationMessage");
			Element eGiftCardActivated = ActivationSummaryDoc
					.createElement("GiftCardActivated");
			ActivationSummaryDoc.getDocumentElement().setAttribute(
					"OrderHeaderKey", OrderHeaderKey);
			// Card numbers are joined with commas, for example 111 and 222 give "111,222";
			// executeTask calls this only with a non-empty list.
			ListIterator<String> listitr = alist.listIterator();
			while (listitr.hasNext()) {
				if(YFCCommon.isVoid(strActivatedCardNumber))
				strActivatedCardNumber = listitr.next();
				else
				strActivatedCardNumber = strActivatedCardNumber + "," +listitr.next();
			}
			// Comma-separated list of the activated card numbers
			eGiftCardActivated.setAttribute("ActivatedString",
					strActivatedCardNumber);
			// The GiftCardActivated child is appended only after its ActivatedString is set.
			ActivationSummaryDoc.getDocumentElement().appendChild(
					eGiftCardActivated);

			return ActivationSummaryDoc;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * To update the task queue record for agent  environment
	 * context in which the transaction is operating, taskQueueKey
	 * String value for task queue record.
	 */
	private void updateTaskQueueRecord(YFSEnvironment env, String taskQueueKey) {
		log.debug("TWCCGiftCardActivatorAgent :: updateTaskQueueRecord :: Started");
		log.debug("TWCCGiftCardActivatorAgent :: updateTaskQueueRecord :: taskQueueKey is :: "+ taskQueueKey);
		log.debug("CommonCodeDetails :: Start :");
		String timeOutHours = "";
		String retryInterval = "TWCC_RETRY_INTERVAL";
		// AVAILABLE_DATE under TWCC_RETRY_INTERVAL holds the delay in hours before the task is
		// offered again.
		Document oDoc = getCommomCode(env, retryInterval);
		if (!YFCCommon.isVoid(oDoc)) {
			YFCNodeList<YFCElement> commonCodeListNode = YFCDocument.getDocumentFor(
					oDoc).getElementsByTagName("CommonCode");
			for (YFCElement commonEle : commonCodeListNode) {
				// When several entries carry AVAILABLE_DATE the last one wins.
				if ((commonEle.getAttribute("CodeValue")).equals("AVAILABLE_DATE")) {
					timeOutHours = commonEle.getAttribute("CodeShortDescription");
					log.debug("TWCCGiftCardActivatorAgent :: updateTaskQueueRecord :: timeOutHours is :: "+ timeOutHours);
				}
			}

		}
		Document manageTaskQueueInputDoc = XMLUtil.createDocument("TaskQueue");
		Element manageTaskQueueInputEle = manageTaskQueueInputDoc.getDocumentElement();
		// Modify on this TaskQKey rewrites the task's AvailableDate, deferring the next run of
		// this task.
		manageTaskQueueInputEle.setAttribute("Operation", "Modify");
		manageTaskQueueInputEle.setAttribute("TaskQKey", taskQueueKey);
		String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
		Calendar currentCal = Calendar.getInstance();
		// AVAILABLE_DATE must be a whole number of hours; an empty or missing value makes parseInt
		// throw and ends the run.
		int timeOutHoursInt = Integer.parseInt(timeOutHours);
		// Worked case: at 10:15:00 with 4 hours the new AvailableDate is 14:15:00 on the same day,
		// formatted as yyyy-MM-dd'T'HH:mm:ss.
		currentCal.add(Calendar.HOUR, timeOutHoursInt);
		String newAvailableDate = CommonUtil.formatDate(currentCal.getTime(),
				dateFormat);
		manageTaskQueueInputEle.setAttribute("AvailableDate", newAvailableDate);
		log.debug("TWCCGiftCardActivatorAgent :: updateTaskQueueRecord :: Invoking manageTaskQueue with input :: "+ XMLUtil .getXMLString( manageTaskQueueInputDoc));
		CommonUtil.invoke(env, "manageTaskQueue", manageTaskQueueInputDoc);

		log.debug("TWCCGiftCardActivatorAgent :: updateTaskQueueRecord :: Returning");
	}

	/**
	 * To update the retry count for agent  environment context
	 * in which the transaction is operating, shipmentKey String
	 * value for shipment key, sRetryCount value for retry count.
	 */
	private Document updateRetryCount(YFSEnvironment env, String shipmentKey,int sRetryCount) {
		try {
			log.debug("Updating Retry count for PGC (EXTN_GIFT_CARD_COUNTER) :: ShipmentKey :"+ shipmentKey);
			int retryIntCount = 0;
			if (sRetryCount != 0) {
				retryIntCount = sRetryCount;
			}

			// The stored counter is the given count plus one; for example count 2 becomes 3 and
			// count 0 becomes 1.
			int rCount = retryIntCount + 1;
			Document indocChangeShipment = XMLUtil.createDocument("Shipment");
			indocChangeShipment.getDocumentElement().setAttribute( "ShipmentKey", shipmentKey);
			Element eExtn = XMLUtil.createChild(indocChangeShipment.getDocumentElement(), "Extn");
			// Only Extn/@ExtnGiftCardCounter is sent, so the stored summary is not touched by this
			// update.
			eExtn.setAttribute("ExtnGiftCardCounter",Integer.toString(rCount));
			log.debug("TWCCGiftCardActivationAgent :: updateShipment :: returning");
			Document outDoc = CommonUtil.invokeService(env,"TWCCChangeShipment",indocChangeShipment);
			log.debug("Updating Retry count for PGC (EXTN_GIFT_CARD_COUNTER) :: End :");
			return outDoc;
		} catch (Exception e) {
			log.debug("Failed to update the counter in updateShipment API");
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Failed to update the counter in updateShipment API");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
	}

	/**
	 * To retrieve common code for agent  environment context
	 * in which the transaction is operating, codeType String
	 * value for codeType
	 * @return Common Code
	 */
	private Document getCommomCode(YFSEnvironment env, String codeType) {
		log.debug("commonCodeDetails :: start :");

		// Looks up every common code of the given type under the DEFAULT enterprise code.
		YFCDocument commonCode = YFCDocument.createDocument("CommonCode");
		commonCode.getDocumentElement().setAttribute("CodeType", codeType);
		commonCode.getDocumentElement().setAttribute("EnterpriseCode",
				"DEFAULT");
		YFCDocument outputCommonCodeList = null;
		try {
			outputCommonCodeList = YFCDocument.getDocumentFor(CommonUtil
					.invokeAPI(env, "getCommonCodeList",
							commonCode.getDocument()));
			log.debug("outputCommonCodeList::::"
					+ outputCommonCodeList.toString());
		} catch (Exception e) {
			// API failures are only printed, not rethrown.
			e.printStackTrace();
		}
		log.debug("commonCodeDetails :: end :");
		return outputCommonCodeList.getDocument();
	}

	/**
	 * To raise alert for PGC after last retry.

	 * @param  env
	 *           context in which the transaction is operating
	 * @param inDoc
	 * 			  XML that contains information about alert
	 * @param cardNumber  
	 * 				String value for cardnumber
	 */
	private void raiseAlertForPGC(YFSEnvironment env, Document inDoc, String cardNumber) {
		log.debug("Raising Alert for PGC after last retry:: inDoc:::" + inDoc );
		Element inDocElem = inDoc.getDocumentElement();
		// The alert text is the ReturnMessage from the service response that caused the failure.
		Document createExceptionInput = TWCCCommonUtil
				.createException("PGCActivationException",
						inDocElem.getAttribute("ReturnMessage"),
						"PY006",
						"PGC-Gift Card Activation",
						"TWCC_GIFT_CARD_ACTIVATION_ALERT_QUEUE", "");			
		Element createExpInp = createExceptionInput.getDocumentElement();
		 // To avoid consolidation of exception
		  createExpInp.setAttribute("Consolidate","N");
		// Order number and header key come from the fields set by executeTask.
		createExpInp.setAttribute("OrderNo",sOrderNumber);
		createExpInp.setAttribute("OrderHeaderKey",sOrderHeaderKey);
		// Expects createException's document to already contain an InboxReferencesList element to
		// which a reference is added.
		Element createExpInpRef = (Element) createExpInp
				.getElementsByTagName("InboxReferencesList").item(0);
		Element inboxRefPGCElem = createExceptionInput
				.createElement("InboxReferences");
		createExpInpRef.appendChild(inboxRefPGCElem);
		// The card number is attached as a TEXT inbox reference so the alert identifies the failed
		// card.
		inboxRefPGCElem.setAttribute("Name", "PGC Gift Card No");
		inboxRefPGCElem.setAttribute("ReferenceType", "TEXT");
		inboxRefPGCElem.setAttribute("Value", cardNumber);
		CommonUtil.createEnvironment(env.getUserId(),"");
		CommonUtil.invokeAPI( env,"createException",createExceptionInput);
		log.debug("Raising Alert for PGC after last retry::End::Exiting");
	}
}
