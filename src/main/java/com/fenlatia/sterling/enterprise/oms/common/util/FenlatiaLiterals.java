/*
 * Gathers string constants shared by the order code: XML element and attribute names, platform API
 * names, code types, charge names and status values. Interface fields are implicitly public static
 * final, so any class that implements this interface can use them unqualified. Several names share
 * one value, and some values differ only in letter case. XML names and String.equals are
 * case-sensitive, so the exact constant matters.
 */
package com.fenlatia.sterling.enterprise.oms.common.util;

public interface FenlatiaLiterals
{
	/**
	 * The order root element and header key, the Extn element, and the customer attributes tied to
	 * an order.
	 */
	String ORDER = "Order";
	String ORDER_HEADER_KEY = "OrderHeaderKey";
	String EXTN = "Extn";
	String EXTN_DWRE_CUSTOMER_ID = "ExtnDWRECustomerID";
	String EXTN_IS_GUEST_ORDER = "ExtnIsGuestOrder";
	String PERSON_INFO_SHIP_TO = "PersonInfoShipTo";
	String PERSON_INFO_BILL_TO = "PersonInfoBillTo";
	String ENTERPRISE_CODE = "EnterpriseCode";
	String CUSTOMER = "Customer";
	String EXTERNAL_CUSTOMER_ID = "ExternalCustomerID";
	String CUSTOMER_TYPE_XMLNAME = "CustomerType";
	
	/**
	 * Names for customer records and their contact and additional-address lists.
	 */
	String ORGANIZATION_CODE = "OrganizationCode";
	String CUSTOMER_CONTACT_LIST = "CustomerContactList";
	String CUSTOMER_CONTACT = "CustomerContact";
	String CUSTOMER_ADDITIONAL_ADDRESS_LIST = "CustomerAdditionalAddressList";
	
	String CUSTOMER_CONTACT_ID = "CustomerContactID";
	String CUSTOMER_ADDITIONAL_ADDRESS_ID = "CustomerAdditionalAddressID";
	String ADDRESS_TYPE = "AddressType";
	/**
	 * Holds EmailID, while EMAIL_ID below holds EMailID with a capital M, so the two are not
	 * interchangeable.
	 */
	String EMAIL_ID_WITH_SMALL_M = "EmailID";
	String RESET = "Reset";
	String CUSTOMER_ADDITIONAL_ADDRESS = "CustomerAdditionalAddress";
	String IS_BILL_TO = "IsBillTo";
	String IS_DEFAULT_BILL_TO = "IsDefaultBillTo";
	String IS_DEFAULT_SHIP_TO = "IsDefaultShipTo";
	String IS_SHIP_TO = "IsShipTo";
	String IS_SOLD_TO = "IsSoldTo";
	/**
	 * PersonInfo, followed by the address and contact attribute names.
	 */
	String PERSON_INFO = "PersonInfo";
	String ADDRESS_LINE_1 = "AddressLine1";
	String ADDRESS_LINE_2 = "AddressLine2";
	String ADDRESS_LINE_3 = "AddressLine3";
	String ADDRESS_LINE_4 = "AddressLine4";
	String ADDRESS_LINE_5 = "AddressLine5";
	String ADDRESS_LINE_6 = "AddressLine6";
	String ALTERNATE_EMAIL_ID = "AlternateEmailID";
	String CITY = "City";
	String COMPANY = "Company";
	String COUNTRY = "Country";
	String DAY_PHONE = "DayPhone";
	String DEPARTMENT = "Department";
	String EMAIL_ID = "EMailID";
	String EVENING_FAX_NO = "EveningFaxNo";
	String DAY_FAX_NO="DayFaxNo";
	String EVENING_PHONE = "EveningPhone";
	/**
	 * Repeats the value of EVENING_FAX_NO, so either name yields EveningFaxNo.
	 */
	String EVENING_FAX_No = "EveningFaxNo";
	String FIRST_NAME = "FirstName";
	String Is_COMMERCIAL_ADDRESS = "IsCommercialAddress";
	String JOB_TITLE = "JobTitle";
	String LAST_NAME = "LastName";
	String MIDDLE_NAME = "MiddleName";
	String MOBILE_PHONE = "MobilePhone";
	String OTHER_PHONE = "OtherPhone";
	String PERSON_ID = "PersonID";
	String TITTLE = "Title";
	String STATE = "State";
	String ZIP_CODE = "ZipCode";
	
	
	String BILL_TO_ID = "BillToID";
	String CUSTOMER_ID = "CustomerID";
	String DOCUMENT_TYPE = "DocumentType";
	String TRANSACTION_ID = "TransactionId";
	String DERIVED_FROM = "DerivedFrom";
	String SUB_LINE_NO = "SubLineNo";
	String STATUS = "Status";
	String TAXABLE_FLAG = "TaxableFlag";
	String IS_PRICE_LOCKED = "IsPriceLocked";
	
	/**
	 * Element and attribute names of a common code, which is identified by its CodeType and
	 * CodeValue.
	 */
	String COMMON_CODE = "CommonCode";
	String CODE_TYPE = "CodeType";
	String CODE_VALUE = "CodeValue";
	
	/**
	 * Header charge names; a charge is described by its category, its name and its amounts.
	 */
	String HEADER_CHARGES = "HeaderCharges";
	String HEADER_CHARGE = "HeaderCharge";
	String CHARGE_AMOUNT = "ChargeAmount";
	String CHARGE_CATEGORY = "ChargeCategory";
	String CHARGE_NAME = "ChargeName";
	String CHARGE_NAME_KEY = "ChargeNameKey";
	String INVOICED_CHARGE_AMOUNT = "InvoicedChargeAmount";
	String IS_BILLABLE = "IsBillable";
	String IS_DISCOUNT = "IsDiscount";
	String REFERENCE = "Reference";
	String REMAINING_CHARGE_AMOUNT = "RemainingChargeAmount";
	
	/**
	 * The first two hold code types, not XML names. EXTN_SHP_CHRG_REFUND has the same value as
	 * EXTN_IS_SHIP_CHRG_REFUNDED further down.
	 */
	String COMMON_CODE_TYPE_SHP_REFUND = "REFUND_SHP_CHARGE";
	String COMMON_CODE_TYPE_SHP_LABEL = "CHRG_SHP_LABEL";
	String COMMON_CODE_DESCRIPTION = "CodeShortDescription";
	String EXTN_SHP_CHRG_REFUND = "ExtnIsShipChrgRefunded";
	
	/**
	 * Element and attribute names for an OrderStatusChange document.
	 */
	String ORDER_STATUS_CHANGE = "OrderStatusChange";
	String BASE_DROP_STATUS = "BaseDropStatus";
	String CHANGE_FOR_ALL_AVAILABLE_QUANTITY = "ChangeForAllAvailableQty";
	
	String IGNORE_TRANSACTION_DEPENDENCY = "IgnoreTransactionDependencies";
	String IGNORE_STATUS_CHECK = "IgnoreStatusCheck";
	/**
	 * Status and transaction values are kept as text, so they must be compared with equals on the
	 * exact string.
	 */
	String STATUS_RCVD = "3950.01";
	String CREATE_INVOICE = "CREATE_ORDER_INVOICE.0003";
	
	String ORDER_LINES = "OrderLines";
	String ENTRY_TYPE = "EntryType";
	String ORDER_LINE = "OrderLine";
	String ORDER_LINE_KEY = "OrderLineKey";
	/**
	 * Same value as DERIVED_FROM_ORDER_HEADER_KEY, so either constant names the same attribute.
	 */
	String DERIVED_FRM_OHK = "DerivedFromOrderHeaderKey";
	String YES = "Y";
	String INVOICE_CMPLT = "InvoiceComplete";
	String CHANGE_ORDER_STATUS = "changeOrderStatus";
	String OVERRIDE = "Override";
	String ACTION = "Action";
	
	String ORDER_PURPOSE = "OrderPurpose";
	String RETURN_ORDER_HEADER_KEY_FOR_EXCHANGE = "ReturnOrderHeaderKeyForExchange";
	String CHAINED_FROM_ORDER_LINE = "ChainedFromOrderLine";
	String CLASSIFICATION_CODES = "ClassificationCodes";
	String MODEL = "Model";
	String LINE_TOTAL="LineTotal";
	
	/**
	 * MODIFY holds the upper-case text, while ACTION_MODIFY below holds Modify; use the one whose
	 * case the receiving document expects.
	 */
	String MODIFY = "MODIFY";
	String NOTES = "Notes";
	String NOTE = "Note";
	String PRIORITY = "Priority";
	String CHANGE_ORDER = "changeOrder";
	
	/**
	 * Holds plain text with spaces, so it can only be an attribute value such as a reason, never
	 * an element or attribute name.
	 */
	String REASON_REASON_INVOICED = "Return Order Invoiced";
	String EXTN_IS_SHIP_CHRG_REFUNDED = "ExtnIsShipChrgRefunded";
	
	/**
	 * Names for raising an Inbox exception and for order holds.
	 */
	String A_INBOX = "Inbox";
	String DESCRIPTION = "Description";
	String DETAIL_DESCRIPTION = "DetailDescription";
	String ENTERPRISE_KEY = "EnterpriseKey";
	String ERROR_REASON= "ErrorReason";
	String ERROR_TYPE= "ErrorType";
	String EXCEPTION_ESCALATED_FLAG= "ExceptionEscalatedFlag";
	String EXCEPTION_TYPE= "ExceptionType";
	String INBOX_TYPE= "InboxType";
	String QUEUE_ID = "QueueId";
	String QUEUE_KEY = "QueueKey";
	String SHIPMENT_LINES = "ShipmentLines";
	String SHIPMENT_LINE = "ShipmentLine";
	String ORDER_HOLD_TYPES = "OrderHoldTypes";
	String ORDER_HOLD_TYPE = "OrderHoldType";
	String REASON_TEXT = "ReasonText";
	String HOLD_TYPE = "HoldType";
	String RESOLVER_USER_ID = "ResolverUserId";
	String SELLER_ORGANIZATION_CODE = "SellerOrganizationCode";
	String DELIVERY_METHOD = "DeliveryMethod";
	String GIFT_FLAG = "GiftFlag";
	String ITEM_GROUP_CODE = "ItemGroupCode";
	String DERIVED_FROM_ORDER_HEADER_KEY = "DerivedFromOrderHeaderKey";
	String DERIVED_FROM_ORDER_LINE_KEY = "DerivedFromOrderLineKey";
	String CUSTOMER_EMAIL_ID = "CustomerEMailID";
	String RETURN_BY_GIFT_RECIPIENT ="ReturnByGiftRecipient";
	String RETURN_REASON = "ReturnReason";
	
	String ORDERED_QTY = "OrderedQty";
	String UNIT_PRICE = "UnitPrice";
	String ORDER_DATE = "OrderDate";
	String PRIME_LINE_NO = "PrimeLineNo";
	
	/**
	 * Charge name and category for a return shipping label. The category text matches DISCOUNT but
	 * not CHARGE_CAT_DISCOUNT, which is upper-case.
	 */
	String RETURN_SHP_LABEL_CHARGE_NAME = "SHP_LABEL";
	String RETURN_SHP_LABEL_CHARGE_CATEGORY = "Discount";
	
	String ITEM = "Item";
	String SHIP_NODE = "ShipNode";
		
	String OTHER_CHARGES = "OtherCharges";
	String LINE_DETAILS = "LineDetails";
	String LINE_DETAIL = "LineDetail";
	String ORDER_INVOICE = "OrderInvoice";
	String TAX_EXEMPT_CERT = "TaxExemptionCertificate";
	String TAX_EXEMPT_FLAG = "TaxExemptFlag";
		
	String PRICE_INFO = "PriceInfo";
	String CURRENCY = "Currency";
		
	String EMEMO = "eMemo";
		
	/**
	 * The GET_ constants hold platform API names, which begin with a lower-case letter, unlike the
	 * element names around them.
	 */
	String TOT_RECORDS = "TotalNumberOfRecords";
	String GET_SHPMNT_DETAILS = "getShipmentDetails";
	String GET_SHPMNT_LIST_ORD = "getShipmentListForOrder";
		
	String INVOICE_NO = "InvoiceNo";
	String DATE_INVOICED = "DateInvoiced";
	String INVOICE_TYPE = "InvoiceType";
	String TOTAL_AMOUNT = "TotalAmount";
	String INVOICE_LIST = "OrderInvoiceList";
		
	String SHIPMENT = "Shipment";
	String TO_ADDRESS = "ToAddress";
	String SHMNT_KEY = "ShipmentKey";
	String SHMNT_NO = "ShipmentNo";
	
	String HEADER_TAX_INPUT = "YFSRecalculateHeaderTaxUEInput";
	String PRODUCT_CLASS = "ProductClass";
	String UNIT_OF_MEASURE = "UnitOfMeasure";
	
	String LINE_CHARGE="LineCharge";
	String LINE_CHARGE_LIST="LineChargeList";
	String CHARGE_PER_UNIT="ChargePerUnit";
	String LINE_KEY="LineKey";
	String HEADER_CHARGE_LIST="HeaderChargeList";

	/**
	 * ShipnodeKey is written with a lower-case n, unlike ShipNode above, so it only matches a name
	 * written the same way.
	 */
	String SHIP_NODE_KEY						="ShipnodeKey";
	String SHIP_NODE_PERSON_INFO				="ShipNodePersonInfo";
	
	/**
	 * Apart from the service name, Extn1 and YFSExtnTaxBreakup, this group holds lower-camel keys
	 * rather than element names.
	 */
	String TWCC_GET_TAXES_WEBSERVICE			="TWCCGetTaxesWebService";
	String TAX_VAR								="tax";
	String TAX_PERCENTAGE_VAR					="taxPercentage";
	String YFS_EXTN_TAX_BREAKUP					="YFSExtnTaxBreakup";
	String CHARGE_CATEGORY_VAR					="chargeCategory";
	String CHARGE_NAME_VAR						="chargeName";
	String REFERENCE1							="reference1";
	String REFERENCE2							="reference2";
	String REFERENCE3							="reference3";
	String TAXABLE_FLAG_VAR						="taxableFlag";
	String TAX_NAME_VAR							="taxName";
	String INVOICED_TAX_VAR						="invoicedTax";
	String EXTN1								="Extn1";
	String ELE_EXTENDED_FIELDS					="eleExtendedFields";
	
	String TAX_RESULT 							="TaxResult";
	
	/**
	 * A shipment status kept as text, like the order statuses above.
	 */
	String STATUS_SHIPMENT_SHIPPED				= "1400";
	String GET_SHP_LINE_LIST 					= "getShipmentLineList";

	String GET_ORDER_DETAILS 					= "getOrderDetails";
	
	String ORDER_NO 							= "OrderNo";
	
	String ITEM_ID 								= "ItemID";
	
	String LINE_PRICE_INFO 						= "LinePriceInfo";
	
	/**
	 * Another value with a space, so it is text rather than a name.
	 */
	String DISCOUNT_TAX 							= "Excess Tax";
	String SHP_QTY_VAR							="shipmentQty";
	String ORD_LINE_ORDERED_QTY_VAR				="orderLineOrderedQty";

	String ACTION_MODIFY = "Modify";	
	
	/**
	 * Upper-case charge category value; SHIPPING_DISCOUNT and the tax and shipping names further
	 * down use the same style.
	 */
	String CHARGE_CAT_DISCOUNT					="DISCOUNT";
	String QUANTITY								= "Quantity";	
	String STATUS_QUANTITY						= "StatusQuantity";	
	String SHIPPED_QTY							= "ShippedQty";	
	String TAX_PRODUCT_CODE						= "TaxProductCode";	
	/**
	 * Same text as the part after the dot in CREATE_INVOICE.
	 */
	String RETURN_DOC_TYPE						= "0003";	
	String LINE_OVER_ALL_TOTALS			 		= "LineOverallTotals";
	String DISCOUNT 							= "Discount";
	String SHIPPING_DISCOUNT					= "SHIPPING_DISCOUNT";
	/**
	 * isExcessTax, thisInvoiceLineTotal and bForInvoice are lower-camel keys, like the _VAR group.
	 */
	String IS_EXCESS_TAX			 			= "isExcessTax";
	String ORDER_LINE_DETAIL 					= "OrderLineDetail";
	String GET_ORDER_LINE_DETAILS				= "getOrderLineDetails";
	String THIS_INVOICE_LINE_TOTAL			 	= "thisInvoiceLineTotal";	
	String RESHIP_PARENT_LINE_KEY 				= "ReshipParentLineKey";
	String B_FOR_INVOICE 						= "bForInvoice";
	
	String REFUND_TAX							= "RefundTax";	
	String SALES_TAX 							= "SALES_TAX";	
	String FREIGHT_SURCHARGE 					= "FREIGHT_SURCHARGE";	
	String FREIGHT_TAX 							= "FREIGHT_TAX";	
	String SHIPPING_TAX 						= "SHIPPING_TAX";		
	String SHIPPING 							= "SHIPPING";		

	String RETURN_INVOICE_QTY_MAP 				= "ReturnInvoiceQtyMap";	
}
