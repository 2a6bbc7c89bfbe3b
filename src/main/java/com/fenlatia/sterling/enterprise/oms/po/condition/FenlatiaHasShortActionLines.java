/*
 * Evaluates whether a change-order input carries a SHORT action, matched case-insensitively, on
 * the root element or on any OrderLine element. A root-level SHORT makes the result true and also
 * stamps Action="SHORT" onto every OrderLine in the wrapped document. Otherwise the lines are
 * scanned until the first SHORT one is found. Input that YFCDocument treats as void raises a
 * YFSException instead of returning a result.
 */
package com.fenlatia.sterling.enterprise.oms.po.condition;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaConstants;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

public class FenlatiaHasShortActionLines extends FenlatiaConstants implements
		FenlatiaXMLLiterals, YCPDynamicConditionEx {

	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaHasShortActionLines.class);

	private Map myProperties = new Properties();

	/**
	 * evaluateCondition Method
	 * 
	 */
	public boolean evaluateCondition(YFSEnvironment env, String arg1,
			Map arg2, Document inDoc) {
		log.beginTimer("HasShortActionLines.evaluateCondition");

		log.debug("Started beforeEnterpriseOrderChange");
		boolean hasShortLineAction = false;
		boolean hasShortHeaderAction = false;

		YFCDocument ydInputDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement inputElem = null;

		if (!YFCDocument.isVoid(ydInputDoc)) {
			inputElem = ydInputDoc.getDocumentElement();
			log.verbose("hasShortLineActions::evaluateCondition Input XML: "
					+ inputElem.getString(true));

			if (inputElem.getAttribute(
					"Action", "").equalsIgnoreCase(
					"SHORT")) {

				hasShortLineAction = true;
				hasShortHeaderAction = true;
			}

			// getElementsByTagName matches OrderLine elements at any depth below the root, not
			// only direct children.
			YFCNodeList<YFCElement> nl = inputElem
					.getElementsByTagName("OrderLine");

			if (nl != null && nl.getLength() != 0) {
				String actionAttr = new String();

				if (hasShortHeaderAction) {

					// Each line is overwritten whatever action it already had, so later readers of
					// this document see every line as SHORT.
					for (YFCElement yeOrderLine : nl) {
						yeOrderLine.setAttribute("Action",
								"SHORT");
					}

				} else {

					for (YFCElement yeOrderLine : nl) {

						actionAttr = yeOrderLine.getAttribute(
								"Action", "");

						if (!actionAttr.isEmpty()
								&& actionAttr.equalsIgnoreCase("SHORT")) {

							log.verbose("OrderLine has action SHORT: "
									+ yeOrderLine.getString(true));
							hasShortLineAction = true;
							// One SHORT line is enough, so the scan stops here.
							break;
						}
					}
				}

			} else if (hasShortHeaderAction) {

				hasShortLineAction = true;
			}
		} else {
			throw new YFSException("Invalid Change Order Input XML Structure!",
					"EXTNCARE005005", "A non XML message was received.");
		}

		log.endTimer("HasShortActionLines.evaluateCondition");
		log.debug("Returning " + hasShortLineAction);
		return hasShortLineAction;
	}

	/**
	 * setProperties Method
	 * 
	 */
	public void setProperties(Map arg0) {
		myProperties = arg0;
		log.verbose("myProperties" + myProperties.toString());
	}

}
