/* Stand-in for the host's com.sterlingcommerce.baseutil.SCXmlUtil. */
package com.sterlingcommerce.baseutil;

import com.yantra.yfc.dom.YFCDocument;
import org.w3c.dom.Document;

public class SCXmlUtil {

	public static String getString(Document doc) {
		return YFCDocument.getDocumentFor(doc).getString();
	}
}
