/* Stand-in for the host's com.yantra.yfs.japi.YFSExtnPaymentCollectionInputStruct: a user exit's struct of public fields. */
package com.yantra.yfs.japi;

import java.util.Date;

public class YFSExtnPaymentCollectionInputStruct {

	public String authorizationId;
	public String billToAddressLine1;
	public String billToCity;
	public String billToCountry;
	public String billToDayPhone;
	public String billToEmailId;
	public String billToFirstName;
	public String billToId;
	public String billToLastName;
	public String billToState;
	public String billToZipCode;
	public String chargeType;
	public String creditCardExpirationDate;
	public String creditCardName;
	public String creditCardNo;
	public String creditCardType;
	public String currency;
	public double currentAuthorizationAmount;
	public Date currentAuthorizationExpirationDate;
	public String documentType;
	public String enterpriseCode;
	public String firstName;
	public String lastName;
	public String merchantId;
	public String orderHeaderKey;
	public String orderNo;
	public String paymentReference1;
	public String paymentReference2;
	public String paymentReference3;
	public String paymentType;
	public double requestAmount;
	public String shipToAddressLine1;
	public String shipToCity;
	public String shipToCountry;
	public String shipToDayPhone;
	public String shipToEmailId;
	public String shipToFirstName;
	public String shipToId;
	public String shipToLastName;
	public String shipToState;
	public String shipToZipCode;
	public String svcNo;
}
