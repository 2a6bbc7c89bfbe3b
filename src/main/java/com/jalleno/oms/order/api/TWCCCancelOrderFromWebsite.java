package com.jalleno.oms.order.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * Act as an API for Website to cancel an order.
 */
public class TWCCCancelOrderFromWebsite extends TWCCBaseCustomAPI {

  /** LOGGER. */
  private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCCancelOrderFromWebsite.class);

  /**
   *
   * <p>
   * It is invoked from the Website to cancel an order.
   * </p>
   *
   * @param env  Environment Variable
   * @param inXML Input Xml as recieved from the website
   * @return Document output doc
   */
  public Document cancelOrderFromWebsite(YFSEnvironment env, Document inXML) {

    // Stamps a fixed cancellation reason on the caller's document and passes it straight to
    // changeOrder.
    LOGGER.debug("Started cancelOrderFromWebsite");

    // Intializing the YFCDocument object.
    YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);

    if (inputDoc != null) {

      // Intializing the Document in to Element object.
      YFCElement inputElem = inputDoc.getDocumentElement();

      if (inputElem != null) {
        // Setting the modification reason code and
        // modification reason text for a storefront customer cancellation.
        inputElem.setAttribute("ModificationReasonCode", "AUTO_406");
        inputElem.setAttribute("ModificationReasonText", "Storefront Customer Cancellation");
      }
    }

    // Called even when the input has no root element. The changeOrder output, not the input, is
    // returned.
    Document docOut = CommonUtil.invokeAPI(env, "changeOrder", inXML);

    return docOut;
  }

}
