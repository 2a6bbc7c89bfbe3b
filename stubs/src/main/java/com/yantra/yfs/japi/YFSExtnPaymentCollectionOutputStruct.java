/* Stand-in for the host's com.yantra.yfs.japi.YFSExtnPaymentCollectionOutputStruct: a user exit's struct of public fields. */
package com.yantra.yfs.japi;

import java.util.Date;

public class YFSExtnPaymentCollectionOutputStruct {

	public String DisplayPaymentReference1;
	public String PaymentReference1;
	public String PaymentReference2;
	public String PaymentReference3;
	public String SvcNo;
	public boolean asynchRequestProcess;
	public String authAVS;
	public String authCode;
	public String authReturnCode;
	public String authReturnFlag;
	public String authReturnMessage;
	public String authTime;
	public double authorizationAmount;
	public String authorizationExpirationDate;
	public String authorizationId;
	public Date collectionDate;
	public Date executionDate;
	public boolean holdOrderAndRaiseEvent;
	public String holdReason;
	public String internalReturnCode;
	public String internalReturnFlag;
	public String internalReturnMessage;
	public String requestID;
	public String retryFlag;
	public String suspendPayment;
	public double tranAmount;
	public String tranRequestTime;
	public String tranReturnCode;
	public String tranReturnFlag;
	public String tranReturnMessage;
	public String tranType;
}
