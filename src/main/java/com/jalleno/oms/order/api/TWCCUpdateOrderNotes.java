/*
 * Turns an ActivationMessage that lists activated gift cards as a comma-separated ActivatedString
 * into order notes with reason code GIFT_CARD_ACTIVATION, and applies them to the order through
 * the changeOrder API. setProperties must run before updateOrderNotes, because the MaxNotesLength
 * property it stores decides between one note and several. A short string becomes a single
 * prefixed note. A longer one is cut at comma boundaries into chunks of about 1950 characters, and
 * each chunk becomes its own note. The caller gets back the changeOrder output, or the input
 * document unchanged when its root is not ActivationMessage.
 */
package com.jalleno.oms.order.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCConstants;
import com.jalleno.oms.util.TWCCXMLLiterals;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.ArrayList;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCUpdateOrderNotes extends TWCCConstants implements
		TWCCXMLLiterals, YIFCustomApi {
	private YFCLogCategory log = YFCLogCategory
			.instance(TWCCUpdateOrderNotes.class);
    private boolean isDebugEnabled = log.isDebugEnabled();

	private Properties _properties;

	/**
	 * This setProperties method is called by property files set in the
	 * Resources folder.
	 * 
	 * @see com.yantra.interop.japi.YIFCustomApi#setProperties(Properties)
	 */
	public void setProperties(Properties prop) throws Exception {
		this._properties = prop;

	}

	public Document updateOrderNotes(YFSEnvironment env, Document doc)
	throws Exception
  {
		try {
			
			// A void document or any other root element passes straight through, with no
			// validation and no API call.
			if (YFCCommon.isVoid(doc)
					|| !doc.getDocumentElement().getNodeName().equalsIgnoreCase("ActivationMessage"))
				return doc;

			Element eDoc = doc.getDocumentElement();
			// Precondition
			// failure if OrderHeaderKey is null or GiftCardActivated element is missing
			if (YFCCommon.isVoid(eDoc.getAttribute("OrderHeaderKey"))
					|| YFCCommon.isVoid(XMLUtil.getChildElement(eDoc,
							"GiftCardActivated"))) {
				YFSException yfse = new YFSException();
				// Error code and description carry the same text, so either one identifies the
				// failed check.
				yfse.setErrorCode("OrderHeaderKey is null or Root Node Name is not expected");
				yfse
						.setErrorDescription("OrderHeaderKey is null or Root Node Name is not expected");
				throw yfse;
			}

			Element eGiftCardActivated = XMLUtil.getChildElement(eDoc,
					"GiftCardActivated");
			String strActivated = eGiftCardActivated.getAttribute("ActivatedString");

			String oHeaderkey = eDoc.getAttribute("OrderHeaderKey");
			
			// Precondition failure if Activated String is null from incoming message
			if (YFCCommon.isVoid(strActivated)) {
				YFSException yfse = new YFSException();
				yfse.setErrorCode("Activated String is null from incoming message");
				yfse
						.setErrorDescription("Activated String is null from incoming message");
				throw yfse;
			}
			
			// creating changeOrder input
			Document idoc = XMLUtil.createDocument("Order");
			idoc.getDocumentElement().setAttribute("OrderHeaderKey", oHeaderkey);
			
			Element eNotes = XMLUtil.createChild(idoc.getDocumentElement(), "Notes");
			// long activation strings are split into several notes
			
			int iNoteLength = strActivated.length();
			
			boolean boolMultiNotesReq = false;
			int iTemp = 0;
			String strTempNoteText;
			boolean bchangeOrder = false;
			String strNoteText = null;
			
			ArrayList<String> arrNotes = new ArrayList<String>();

			// Compares the raw string length, without the note prefix, against MaxNotesLength.
			// parseInt throws NumberFormatException if the property is absent or not numeric.
			// Example: with MaxNotesLength 2000, a 1500-character string takes the single-note
			// branch.
			if (iNoteLength > Integer.parseInt(_properties.getProperty("MaxNotesLength"))) {
				boolMultiNotesReq = true;
				String str = null;
				String[] strActivatedList = strActivated.split(",");
				int iCurrSize = 0;
				int iCounter = 0;
				for (int i = 0; i < strActivatedList.length; i++) {
					str = strActivatedList[i];
					iCurrSize = str.length();
					// iTemp counts each token plus one comma. When the total passes 1950, a new
					// chunk starts and iTemp restarts at the token's length. Example: with
					// 19-character tokens, 97 tokens reach 1940, and the 98th gives 1960, so the
					// first chunk holds 97 cards (1939 characters).
					iTemp = iTemp + iCurrSize + 1;
					if (iTemp > 1950) {
						iTemp = iCurrSize;
						iCounter++;
					}
					// iCounter rises by at most one per token, so it is either an existing index
					// or exactly the list size. In the latter case the token starts a new chunk;
					// otherwise it is appended to the current chunk after a comma.
					if (iCounter >= arrNotes.size() || YFCCommon.isStringVoid(arrNotes.get(iCounter))) {
						strTempNoteText = str;
						arrNotes.add(strTempNoteText);
					} else {
						strTempNoteText = arrNotes.get(iCounter)+","+str;
						arrNotes.set(iCounter, strTempNoteText);
					}
				}
			} else {
				strNoteText = "Activated Gift Cards:" + strActivated;
			}
			
			if (boolMultiNotesReq)
				{
					for (int i = 0; i < arrNotes.size(); i++) 
					{
						String strCurrNoteText = arrNotes.get(i);
						// The 21-character prefix is added after chunking, so each note text is
						// longer than the chunk it was built from.
						strCurrNoteText = "Activated Gift Cards:"+strCurrNoteText;
						Element eNote = XMLUtil.createChild(eNotes, "Note");
						eNote.setAttribute("NoteText", strCurrNoteText);
						eNote.setAttribute("ReasonCode", "GIFT_CARD_ACTIVATION");
						bchangeOrder = true;
					}
				}
				else
				{
					Element eNote = XMLUtil.createChild(eNotes, "Note");
					eNote.setAttribute("NoteText", strNoteText);
					eNote.setAttribute("ReasonCode", "GIFT_CARD_ACTIVATION");
					bchangeOrder = true;
				}
			if(!bchangeOrder)
				return doc;
			// invoke changeOrder with the notes output template
			String template = "/global/template/changeOrderNotesTemplate.xml";
			{
				log.debug("Before applying notes,changeOrder input XML::"+XMLUtil.getXMLString(idoc));
				// The template path shapes the changeOrder output, and that output, not the input
				// message, is what the caller receives.
				Document oChangeOrderAPI = CommonUtil.invokeAPI(env, template, "changeOrder",
						idoc);
				log.debug("After applying notes::"+XMLUtil.getXMLString(oChangeOrderAPI));
				return oChangeOrderAPI;
			}
			
		} catch (Exception e) {
			// Rethrows unchanged, so the YFSExceptions raised above reach the caller as they are.
			throw e;
		}

	}
	
}
