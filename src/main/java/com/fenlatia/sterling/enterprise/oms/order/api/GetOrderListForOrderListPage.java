/*
 * Passes an order line list request to the CarterGetOrderLineListForListPage service and returns
 * the service output unchanged. Before the call, a MaximumRecords attribute on the root sets the
 * page size of the request's Paginate element.
 */
package com.fenlatia.sterling.enterprise.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetOrderListForOrderListPage extends FenlatiaBaseCustomAPI implements
		FenlatiaXMLLiterals {

	private static YFCLogCategory log = YFCLogCategory.instance(
			GetOrderListForOrderListPage.class);

	/**
	 * Copies the MaximumRecords value into the PageSize of the Paginate
	 * element and calls the CarterGetOrderLineListForListPage service.
	 */
	public Document getInputForOrderLineList(YFSEnvironment env, Document inDoc)
			throws Exception {
		log.beginTimer("GetOrderListForOrderListPage:getInputForOrderLineList");
		log.debug("GetOrderListForOrderListPage getInputForOrderLineList started");	
		log.debug("GetOrderListForOrderListPage:getInputForOrderLineList:inputxml:---> "
				+ XmlUtils.getString(inDoc));
		
		// The caller's document is modified in place and then sent to the service, so the caller
		// sees the changed PageSize too.
		Element eleInput=inDoc.getDocumentElement();
		String strMaximumRecords = eleInput.getAttribute("MaximumRecords");
		// When MaximumRecords is empty or there is no Paginate element, the request goes out
		// unchanged. Otherwise the first Paginate at any depth gets a PageSize equal to
		// MaximumRecords; for example, MaximumRecords='50' gives PageSize='50'.
		if(!XmlUtils.isVoid(strMaximumRecords)){
			Element elePaginate = (Element) eleInput.getElementsByTagName("Paginate").item(0);
			if (!XmlUtils.isVoid(elePaginate)) {
				elePaginate.setAttribute("PageSize",strMaximumRecords);
			}
		}
		log.debug("GetOrderListForOrderListPage:getInputForOrderLineList:modified inputxml:---> "
				+ XmlUtils.getString(inDoc));

		Document getOutListDoc = CommonUtil.invokeService(env,
				"CarterGetOrderLineListForListPage", inDoc);
		log.debug("GetOrderListForOrderListPage:getInputForOrderLineList:outputxml-->"
				+ XmlUtils.getString(getOutListDoc));
		
		log.endTimer("GetOrderListForOrderListPage getInputForOrderLineList");
		
		return getOutListDoc;

	}
}
