/*
 * Cleans order notes or order line notes in a changeOrder input and then calls changeOrder with
 * the edited document. Each method sorts notes in two passes. The first drops notes that have
 * neither note text nor a note key and tags every other note with NoteType IBMNotes; the second
 * removes the dropped ones. Both methods return the edited input rather than the changeOrder
 * output.
 */
package com.fenlatia.sterling.enterprise.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PrepareInputForChangeOrderAPI extends FenlatiaBaseCustomAPI implements FenlatiaXMLLiterals {

	private static YFCLogCategory log = YFCLogCategory.instance(PrepareInputForChangeOrderAPI.class);

	/* Drops empty order notes, marks the rest as IBMNotes and calls changeOrder with the input */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Document changeOrderInputForOrderNotes(YFSEnvironment env, Document inDoc) throws Exception {
		log.beginTimer("PrepareInputForChangeOrderAPI getInputForChangeOrderAPI");

		log.debug("PrepareInputForChangeOrderAPI changeOrderInputForOrderNotes started");
		log.debug("PrepareInputForChangeOrderAPI.changeOrderInputForOrderNotes Input :---> " + XmlUtils.getString(inDoc));

		NodeList nlOrderNote = inDoc.getElementsByTagName("OrderNote");
		// Removal is deferred to a second loop because getElementsByTagName returns a live list;
		// removing during the scan would shift indexes and skip the note after each removed one.
		ArrayList toBeRemoved = new ArrayList();
		for (int i = 0; i < nlOrderNote.getLength(); i++) {
			Element eleOrderNote = (Element) nlOrderNote.item(i);
			String strNoteText = eleOrderNote.getAttribute("NoteText");
			String strOrderNoteKey = eleOrderNote.getAttribute("OrderNoteKey");
			// A note with a key but no text, or text but no key, is kept and tagged; only notes
			// void on both are removed.
			if (YFCObject.isVoid(strNoteText) && YFCObject.isVoid(strOrderNoteKey)) {
				log.debug("Order Note Matched ");
				toBeRemoved.add(eleOrderNote);
			} else {
				eleOrderNote.setAttribute("NoteType", "IBMNotes");
			}
		}
		for (int i = 0; i < toBeRemoved.size(); i++) {
			// Every collected note is removed from the first OrderNoteList found under the root
			// element, so this method relies on the notes sitting in that list.
			XMLUtil.removeChild((Element) inDoc.getDocumentElement().getElementsByTagName("OrderNoteList").item(0),
					(Element) toBeRemoved.get(i));
		}

		// The API output is only logged; callers receive the edited input.
		Document changeOrderOP = CommonUtil.invokeAPI(env, "changeOrder", inDoc);

		log.debug("PrepareInputForChangeOrderAPI:Final Output ---->" + XmlUtils.getString(changeOrderOP));

		log.endTimer("PrepareInputForChangeOrderAPI changeOrderInputForOrderNotes");
		return inDoc;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Document changeOrderInputForOrderLineNotes(YFSEnvironment env, Document inDoc) throws Exception {
		log.beginTimer("PrepareInputForChangeOrderAPI changeOrderInputForOrderLineNotes");

		log.debug("PrepareInputForChangeOrderAPI changeOrderInputForOrderLineNotes started");
		log.debug(
				"PrepareInputForChangeOrderAPI.changeOrderInputForOrderLineNotes Input :---> " + XmlUtils.getString(inDoc));

		NodeList nlOrderLineNote = inDoc.getElementsByTagName("OrderLineNote");
		ArrayList toBeRemoved = new ArrayList();
		// Fixing the count before the loop is sound here because nothing is removed until the loop
		// ends.
		int noOfNotes = nlOrderLineNote.getLength();
		for (int i = 0; i < noOfNotes; i++) {
			Element eleOrderLineNote = (Element) nlOrderLineNote.item(i);
			String strNoteText = eleOrderLineNote.getAttribute("NoteText");
			String strOrderLineNoteKey = eleOrderLineNote.getAttribute("OrderLineNoteKey");
			if (YFCObject.isVoid(strNoteText) && YFCObject.isVoid(strOrderLineNoteKey)) {
				log.debug("Order Line Note Matched ");
				toBeRemoved.add(eleOrderLineNote);
			} else {
				eleOrderLineNote.setAttribute("NoteType", "IBMNotes");
			}
		}
		for (int i = 0; i < toBeRemoved.size(); i++) {
			// Each note is removed from its own parent, so empty notes under any order line's note
			// list are handled.
			XMLUtil.removeChild((Element) ((Element) toBeRemoved.get(i)).getParentNode(),
					(Element) toBeRemoved.get(i));
		}

		log.debug("PrepareInputForChangeOrderAPIinput.changeOrderInputForOrderLineNotes ChangeOrder Input :--->" + XmlUtils.getString(inDoc));

		Document changeOrderOP = CommonUtil.invokeAPI(env, "changeOrder", inDoc);

		log.debug("PrepareInputForChangeOrderAPI For Order Line:Final Output ---->" + XmlUtils.getString(changeOrderOP));

		log.endTimer("PrepareInputForChangeOrderAPI getInputForChangeOrderAPI");
		return inDoc;
	}
}
