/*
 * Groups one repackage line's set and sequence numbers, ship, receiving and conversion nodes,
 * requested dates and lead times as package-private Strings.
 */
package com.fenlatia.sterling.enterprise.oms.repackage.api;

import com.yantra.yfc.log.YFCLogCategory;

public class RepackageLineData {
	private static YFCLogCategory log = YFCLogCategory.instance(RepackageOrderData.class);
	String setNo;
	String seqNo;
	String shipNode;
	String receivingNode;
	String conversionNode;
	String reqShipDate;
	String reqDeliveryDate;
	String reqCancelDate;
	String leadTime;
	String conversionLeadTime;
	String finalLeadTime;
	
}
