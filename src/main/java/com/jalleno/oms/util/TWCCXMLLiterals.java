/*
 * Holds the shared string literals that other classes use to build, read and compare order,
 * payment, shipment, invoice, gift card and task queue data, so those names are typed in one
 * place. There are no methods and no mutable state; every member is a String constant, and callers
 * reach them either by qualified name or by implementing the interface, which brings all names
 * into scope at once. The E_ and A_ prefixes group names, but a few A_ constants (such as A_USD or
 * A_ORDER_TYPE_BOPIS) hold plain values. Many values appear under two or three names, and some
 * pairs differ only in letter case, so callers must choose by the exact string value rather than
 * by the constant name. Declaration order carries no meaning and can be rearranged freely.
 */
package com.jalleno.oms.util;

/**
 * An interface to list all the reusable literals in the application.
 */

public interface TWCCXMLLiterals {

	/**
	 * Each field is a compile-time constant, so the Java compiler copies its string into every
	 * class that reads it; after changing a value here, recompile every user, or those classes
	 * keep the old text. This value is also held by A_AMOUNT_CHARGE, and the refund value below by
	 * A_AMOUNT_REFUND, so editing one name does not change the other.
	 */
	public static final String A_AMOUNT_TO_CHARGE = "AmountCharge";
	public static final String A_AMOUNT_TO_REFUND = "AmountRefund";
	public static final String E_ORDER="Order";
	public static final String A_ORDER_HEADER_KEY="OrderHeaderKey";
	/**
	 * Paired with E_YFS_EXTN_PAYMENT_COLLECTION_INPUT_STRUCT further down; the two values differ
	 * only in the Input and Output part, so a mix-up between them still compiles and only shows
	 * when names fail to match.
	 */
	public static final String E_YFS_EXTN_PAYMNET_COLLECTION_OUTPUT_STRUCT="YFSExtnPaymentCollectionOutputStruct";
	public static final String A_AUTH_RETURN_MESSAGE="AuthReturnMessage";
	public static final String A_OVERRIDE="Override";
	public static final String A_ACTION="Action";
	public static final String E_ORDER_HOLD_TYPES="OrderHoldTypes";
	public static final String E_ORDER_HOLD_TYPE="OrderHoldType";
	public static final String A_HOLD_TYPE="HoldType";
	/**
	 * The same "Status" string is also held by A_ORDER_STATUS and STATUS, so a search for uses of
	 * the literal must cover all three constant names, and a change to one leaves the others
	 * pointing at the old text.
	 */
	public static final String A_STATUS="Status";
	
	public static final String A_AUTH_RETURN_FLAG = "AuthReturnFlag";
	public static final String A_AUTH_TIME = "AuthTime";
	public static final String A_AUTH_AVS = "AuthAVS";
	public static final String A_AUTH_CODE = "AuthCode";
	public static final String A_AUTHORIZATION_EXPIRATION_DATE = "AuthorizationExpirationDate";
	/**
	 * This value and A_AUTHORIZATIONID below differ only in case, "ID" against "Id";
	 * String.equals("AuthorizationID", "AuthorizationId") is false, so code reading one spelling
	 * will not see data written under the other.
	 */
	public static final String A_AUTHORIZATION_ID = "AuthorizationID";
	public static final String A_AUTHORIZATIONID = "AuthorizationId";	
	public static final String A_AUTH_RETURN_CODE = "AuthReturnCode";
	public static final String A_AUTHORIZATION_AMOUNT = "AuthorizationAmount";
	public static final String A_REQUEST_ID = "RequestId";
	/**
	 * The Tran and Auth constants in this group form parallel code, flag and message sets; each
	 * set is three separate names, so code that handles one result kind must use the matching trio
	 * and not mix prefixes.
	 */
	public static final String A_TRAN_RETURN_CODE = "TranReturnCode";
	public static final String A_TRAN_RETURN_FLAG = "TranReturnFlag";
	public static final String A_TRAN_RETURN_MESSAGE ="TranReturnMessage";
	public static final String A_CHARGE_TYPE = "ChargeType";
	public static final String A_TRAN_AMOUNT = "TranAmount";
	public static final String A_MODIFICATION_REASON_CODE = "ModificationReasonCode";
	public static final String A_MODIFICATION_REASON_TEXT = "ModificationReasonText";
	public static final String A_REQUEST_AMOUNT = "RequestAmount";
	public static final String A_RETRY_FLAG = "RetryFlag";
	public static final String A_HOLD_ORDER_AND_RAISE_EVENT = "HoldOrderAndRaiseEvent";
	public static final String A_TRAN_REQUEST_TIME = "TranRequestTime";
	public static final String A_MERCHANT_ID = "MerchantID";
	/**
	 * "OrderNo" is also held by ORDER_NO and A_ORDER_NO; all three are interchangeable at run time
	 * because they are the same string.
	 */
	public static final String A_ORDER_NUMBER = "OrderNo";
	public static final String A_CREDIT_CARD_EXP_DATE = "CreditCardExpDate";
	public static final String A_CREDIT_CARD_NUMBER = "CreditCardNo";
	public static final String A_CREDIT_CARD_TYPE = "CreditCardType";
	public static final String A_CURRENCY = "Currency";
	public static final String A_FIRST_NAME = "FirstName";
	/**
	 * The Java name starts with a lowercase l after the underscore; identifiers are
	 * case-sensitive, so callers must write it exactly as declared, while the value itself is the
	 * ordinary "LastName".
	 */
	public static final String A_lAST_NAME = "LastName";
	public static final String A_PAYMENT_REF_1 = "PaymentReference1";
	public static final String A_PAYMENT_REF_2 = "PaymentReference2";
	public static final String A_PAYMENT_REF_3 = "PaymentReference3";
	/**
	 * The value ends in "ID", whereas A_TRANSACTION_ID further down holds "TransactionId"; they
	 * are two different strings and cannot stand in for each other in a comparison.
	 */
	public static final String A_PAYPAL_TRANSACTION_ID = "TransactionID";
	public static final String A_PAYMENT_TYPE = "PaymentType";
	/**
	 * "BillToId" here and A_BILLTOID ("BillToID") further down differ only in the final letter's
	 * case, so each matches only data spelled the same way.
	 */
	public static final String A_BILL_TO_ID = "BillToId";
	public static final String A_SHIP_TO_ID = "ShipToId";
	public static final String A_CURRENT_AUTHORIZATION_AMOUNT = "CurrentAuthorizationAmount";
	public static final String A_CURRENT_AUTHORIZATION_EXPIRATION_DATE = "CurrentAuthorizationExpirationDate";
	
	public static final String E_YFS_EXTN_PAYMENT_COLLECTION_INPUT_STRUCT="YFSExtnPaymentCollectionInputStruct";
	public static final String A_ADDRESS_LINE_1 = "AddressLine1";
	public static final String A_CITY = "City";
	public static final String A_COUNTRY = "Country";
	/**
	 * The value capitalises the M in "EMailID"; the email constants in this interface are not
	 * spelled alike (compare A_BILL_TO_EMAIL_ID, A_ALTERNATE_EMAIL_ID and A_CUSTOMER_EMAIL_ID), so
	 * copy the exact value rather than assuming one pattern.
	 */
	public static final String A_EMAIL_ID = "EMailID";
	public static final String A_DAY_PHONE = "DayPhone";
	public static final String A_STATE = "State";
	public static final String A_ZIP_CODE = "ZipCode";
	
	public static final String A_FRAUD_CHECK_RESPONSE_CODE = "FraudCheckResponseCode";
	
	public static final String E_ORDER_LINES = "OrderLines";
	public static final String A_TOTAL_NUMBER_OF_RECORDS = "TotalNumberOfRecords";
	public static final String E_PERSON_INFO_BILL_TO ="PersonInfoBillTo";
	public static final String E_PERSON_INFO_SHIP_TO ="PersonInfoShipTo";
	public static final String E_PAYMENT_METHOD ="PaymentMethod";
	public static final String E_CHARGE_TRANSACTION_DETAILS = "ChargeTransactionDetails";
	public static final String E_OVERALL_TOTALS ="OverallTotals";
	/**
	 * The first five bill-to values here use "BillTO" with a capital O, while the rest from
	 * A_BILL_TO_LAST_NAME on use "BillTo"; string matching is case-sensitive, so each must be used
	 * exactly as spelled.
	 */
	public static final String A_BILL_TO_ADDRESS_LINE_1 = "BillTOAddressLine1";
	public static final String A_BILL_TO_CITY = "BillTOCity";
	public static final String A_BILL_TO_COUNTRY = "BillTOCountry";
	public static final String A_BILL_TO_EMAIL_ID = "BillTOEmailId";
	public static final String A_BILL_TO_FIRST_NAME = "BillTOFirstName";
	public static final String A_BILL_TO_LAST_NAME = "BillToLastName";
	public static final String A_BILL_TO_KEY = "BillToKey";
	public static final String A_BILL_TO_STATE = "BillToState";
	public static final String A_BILL_TO_ZIP_CODE = "BillToZipCode";
	public static final String A_BILL_TO_DAY_PHONE = "BillToDayPhone";
	/**
	 * Unlike most values this one starts with a lowercase letter, and any comparison against it
	 * must keep that lowercase b.
	 */
	public static final String A_B_PREVIOUSLY_INVOKED = "bPreviouslyInvoked";
	public static final String A_CHARGE_TRANSACTION_KEY = "ChargeTransactionKey";
	public static final String A_CREDIT_CARD_NAME = "CreditCardName";
	public static final String A_CURRENT_AUTHORIZATION_CREDIT_CARD_TRANSACTIONS = "CurrentAuthorizationCreditCardTransactions";
	public static final String A_DOCUMENT_TYPE = "DocumentType";
	public static final String A_ENTERPRISE_CODE = "EnterpriseCode";
	public static final String A_TEXT = "Text";
	public static final String E_FRAUD_CHECK_RESPONSE_MESSAGES = "FraudCheckResponseMessages";
	public static final String E_FRAUD_CHECK_RESPONSE_MESSAGE = "FraudCheckResponseMessage";
	public static final String A_HOLD_REASON = "HoldReason";
	public static final String A_INTERNAL_RETURN_CODE = "InternalReturnCode";
	public static final String A_INTERNAL_RETURN_MESSAGE = "InternalReturnMessage";
	public static final String A_INTERNAL_RETURN_FLAG = "InternalReturnFlag";
	/**
	 * The value "tranType" starts lowercase, unlike A_TRAN_AMOUNT and the other Tran values, so it
	 * will not match "TranType".
	 */
	public static final String A_TRAN_TYPE = "tranType";
	public static final String A_FAILURE_REASON_CODE = "FailureReasonCode";
	public static final String E_COLLECTION_FAILURE_DETAILS = "CollectionFailureDetails";
	
	/**
	 * The same "ExtnESOrderID" string is held by A_ES_ORDER_ID as well; either name produces
	 * identical behaviour.
	 */
	public static final String A_EXTN_ES_ORDER_ID = "ExtnESOrderID";
	public static final String A_EXTN_IS_SO_SENT = "ExtnIsSOSent";
	public static final String A_SEARCH_CRITERIA_2 = "SearchCriteria2";
	public static final String A_TOTAL_SUMMARY = "TotalSummary";
	public static final String E_CHARGE_SUMMARY_DETAIL = "ChargeSummaryDetail";
	public static final String E_OTHER_CHARGES = "OtherCharges";
	public static final String A_DISTRIBUTED_AMOUNT = "DistributedAmount";
	public static final String E_INVOICES = "Invoices";
	public static final String E_SHIP_TO_ADDRESS = "ShipToAddress";
	public static final String E_ITEM_LIST = "ItemList";
	public static final String A_PRICING_DATE = "PricingDate";
	public static final String E_ITEM = "Item";
	public static final String A_ITEM_ID = "ItemID";
	public static final String A_ORGANIZATION_CODE = "OrganizationCode";
	public static final String A_UNIT_OF_MEASURE = "UnitOfMeasure";
	public static final String A_COMPLETE_REPRICE = "CompleteReprice";
	public static final String A_PRORATE_CHARGES = "ProrateCharges";
	public static final String A_CHANGE_LOS = "ChangeLOS";
	public static final String E_MODIFICATION_TYPES = "ModificationTypes";
	public static final String E_MODIFICATION_TYPE = "ModificationType";
	public static final String A_NAME = "Name";
	public static final String E_ORDER_LINE = "OrderLine";
	public static final String E_HEADER_CHARGES = "HeaderCharges";
	public static final String E_HEADER_CHARGE = "HeaderCharge";
	public static final String A_CHARGE_CATEGORY = "ChargeCategory";
	public static final String A_IS_DISCOUNT = "IsDiscount";
	public static final String E_LINE_PRICE_INFO = "LinePriceInfo";
	public static final String A_UNIT_PRICE = "UnitPrice";
	public static final String A_ORDERED_QTY = "OrderedQty";
	public static final String A_CHARGE_AMOUNT = "ChargeAmount";
	public static final String E_LINE_CHARGES = "LineCharges";
	public static final String E_LINE_CHARGE = "LineCharge";
	public static final String A_CHARGE_NAME = "ChargeName";
	public static final String A_CHARGE_PER_LINE = "ChargePerLine";
	public static final String E_COMMON_CODE = "CommonCode";
	public static final String A_CODE_TYPE = "CodeType";
	public static final String A_CODE_VALUE = "CodeValue";
	public static final String A_LEVEL_OF_SERVICE = "LevelOfService";
	public static final String A_CODE_SHORT_DESCRIPTION = "CodeShortDescription";
	public static final String E_PRICE_INFO = "PriceInfo";
	public static final String A_ACTUAL_PRICING_DATE = "ActualPricingDate";
	public static final String A_IS_PRICE_LOCKED = "IsPriceLocked";
	public static final String E_COMPUTED_PRICE = "ComputedPrice";
	public static final String A_ORDER_LINE_KEY = "OrderLineKey";
	public static final String A_CODE_LONG_DESCRIPTION = "CodeLongDescription";
	public static final String A_IS_BILLABLE = "IsBillable";
	public static final String A_CONSIDER_FOR_PROFIT_MARGIN = "ConsiderForProfitMargin";
	public static final String A_CHARGE_NAME_KEY = "ChargeNameKey";
	public static final String A_RESET = "Reset";
	/**
	 * This and E_ORDER_STATUSES further down both hold "OrderStatuses", so they are
	 * interchangeable at run time.
	 */
	public static final String E_ORDER_STATUSEC = "OrderStatuses";
	public static final String E_ORDER_STATUS = "OrderStatus";
	public static final String E_AVAIB_QTY_FOR_CANCEL_AND_STOP_DEL = "AvailableQtyForCancelAndStopDelivery";
	public static final String E_MOD_ALLOWED = "ModificationAllowed";
	public static final String E_ORDER_QTY_TO_CANCEL = "QtyToCancel";
	public static final String E_ORDER_MOD_QTY = "ModificationQty";
	public static final String E_ORDER_MIN_LINE_STATUS = "MinLineStatus";
	/**
	 * Holds "Status", not "OrderStatus"; the element-style name "OrderStatus" is E_ORDER_STATUS
	 * just above, so pick by value when reading order status data.
	 */
	public static final String A_ORDER_STATUS = "Status";
	//Shipping Literal
	public static final String A_CARRIER_SERVICE_CODE = "CarrierServiceCode";
	public static final String A_QUANTITY = "Quantity";
	public static final String A_SHORTAGES = "ShortageQty";	
	public static final String A_CANCEL_NON_SHIPPED_QUANTITY = "CancelNonShippedQuantity";
	public static final String E_SHIPMENT_LINES = "ShipmentLines";
	public static final String E_SHIPMENT_LINE = "ShipmentLine";
	public static final String TWCC_CONFIRM_SHIPMENT_SYNC_SERVICE="TWCCConfirmShipment";
	/**
	 * Shares "MaximumRecords" with A_MAX_RECORDS; the mixed-case Java name must be written as
	 * declared.
	 */
	public static final String A_MaximumRecords="MaximumRecords";
	public static final String A_LatestFirst="LatestFirst";
	public static final String E_APPSMT_REASON = "AppeasementReason";
	public static final String A_REASON_CODE = "ReasonCode";
	public static final String E_APPSMT_OFFERS = "AppeasementOffers";
	public static final String E_APPSMT_OFFER = "AppeasementOffer";
	public static final String A_OFFER_AMOUNT = "OfferAmount";
	public static final String A_OFFER_TYPE = "OfferType";
	public static final String A_HDR_OFFER_AMOUNT = "HeaderOfferAmount";
	public static final String A_PREFERRED = "Preferred";
	public static final String A_IS_VARIABLE_PERCENT_OFFER = "IsVariablePercentOffer";
	public static final String A_TOTAL_TO_CONSIDER = "TotalToConsider";		
	public static final String A_CHECKED = "Checked";			
	public static final String A_LINE_OFFER_AMOUNT = "LineOfferAmount";
	public static final String E_PAYMENT_STATUS = "PaymentStatus";
	public static final String E_FRAUD_STATE = "FraudState";
	public static final String ORDER_NO = "OrderNo";
	/**
	 * "ExtnIsIntlOrder" is held by three constants here, A_EXTN_IS_INTL_ORDER and
	 * E_EXTN_IS_INTL_ORDER; all three compare equal.
	 */
	public static final String EXTN_IS_INTL_ORDER= "ExtnIsIntlOrder";
	
	public static final String E_SHIPMENT = "Shipment";
	public static final String E_MERCHANT_ORDERID = "MerchantOrderId";
	public static final String E_ORDERID = "OrderId";
	public static final String A_EXTN_INTL_E4X_ORDERID = "ExtnIntlE4XOrderID";
	/**
	 * Holds the same "BaseDropStatus" string as A_BASE_DROP_STATUS further down, so either name
	 * reaches the same data.
	 */
	public static final String A_BASE_DEOP_STATUS = "BaseDropStatus";
	/**
	 * E_SHIPMENT_ADVICES and E_SHIPMENT_ADVICE hold the identical "ShipmentAdvice" string, so code
	 * using the plural name gets exactly the same text as the singular.
	 */
	public static final String E_SHIPMENT_ADVICES = "ShipmentAdvice";
	public static final String E_SHIPMENT_ADVICE = "ShipmentAdvice";
	public static final String A_SALES_ORDER_NO = "SalesOrderNo";
	public static final String A_ENTRY_TYPE ="EntryType";
	public static final String A_ADDRESS_LINE_6 ="AddressLine6";
	/**
	 * Despite the A_ prefix this is a value to compare against, not an attribute name; NON_BOPIS
	 * just below is the opposing value and contains a hyphen, so a check for one does not imply
	 * the other unless only these two values occur.
	 */
	public static final String A_ORDER_TYPE_BOPIS = "BOPIS";
	/**
	 * Same value as A_EXTN_LINE_TYPE further down.
	 */
	public static final String EXTN_LINE_TYPE = "ExtnLineType";
	public static final String NON_BOPIS = "NON-BOPIS";
	public static final String EXTN_STORE_ID = "ExtnStoreId";
	public static final String EXTN_ORDER_ID = "ExtnOrderID";
	/**
	 * "ExtnESStoreId" here and EXTN_ESSTORE_ID ("ExtnESStoreID") at the end of the interface
	 * differ only in case, so they match different data.
	 */
	public static final String EXTN_ES_STORE_ID = "ExtnESStoreId";
	public static final String E_ORDER_LINE_LIST = "OrderLineList";

	public static final String E_EXCHANGE_ORDERS = "ExchangeOrders";
	public static final String E_EXCHANGE_ORDER = "ExchangeOrder";
	public static final String A_DATA_KEY = "DataKey";
	public static final String A_KEEP_TASK_OPEN = "KeepTaskOpen";
	/**
	 * Shares "TaskQKey" with A_TASK_QUEUE_KEY; the value is the short "TaskQKey" form under both
	 * names.
	 */
	public static final String A_TASK_Q_KEY= "TaskQKey";
	public static final String E_REGISTER_PROCESS_COMPLETION_INPUT= "RegisterProcessCompletionInput";
	public static final String A_IS_PROCESS_COMPLETE = "IsProcessComplete";
	public static final String E_CURRENT_TASK = "CurrentTask";
	public static final String A_SHIPMENT_LINE_KEY = "ShipmentLineKey";
	public static final String A_SHIPMENT_KEY = "ShipmentKey";
	
	public static final String A_TRANSACTION = "Transaction";
	/**
	 * Holds "GiftCardNo", while A_GIFT_CARD_NO further down holds "GiftCardNumber"; the constant
	 * names are close but the values differ, so choose by value.
	 */
	public static final String A_GIFT_CARD_NUMBER = "GiftCardNo";
	public static final String A_AMOUNT = "Amount";
	public static final String A_GIFT_CARD_TYPE = "GiftCardType";
	public static final String E_GIFT_CARD_CHARGE_REQUEST = "GiftCardChargeRequest";
	/**
	 * The value "CardActivationRequestList" does not follow the "GiftCardChargeRequest" pattern of
	 * the constant above, so anything matching the list by name must use this exact text.
	 */
	public static final String E_GIFT_CARD_CHARGE_REQUEST_LIST = "CardActivationRequestList";	
	public static final String A_LINE_TYPE = "LineType";
	public static final String E_ORDER_STATUSES = "OrderStatuses";
	public static final String A_STATUS_QTY = "StatusQty";
	/**
	 * Same "OrderStatusChange" string as E_CHANGE_ORDER_STATUS, and the next-but-three constant
	 * shares its value with A_CHANGE_FOR_ALL_QTY.
	 */
	public static final String E_ORDER_STATUS_CHANGE = "OrderStatusChange";
	public static final String E_ORDER_LINE_TRAN_QUANTITY="OrderLineTranQuantity";
	public static final String A_TRANSACTION_ID= "TransactionId";
	public static final String A_BASE_DROP_STATUS = "BaseDropStatus";
	public static final String A_CHANGE_FOR_ALL_AVAILABLE_QTY= "ChangeForAllAvailableQty";
	public static final String A_PRIME_LINE_NUMBER = "PrimeLineNo";
	public static final String A_SUB_LINE_NUMBER = "SubLineNo";
	/**
	 * Holds the same text as E_OVERALL_TOTALS; the A_ and E_ prefixes alone never make two values
	 * distinct.
	 */
	public static final String A_OVERALL_TOTALS= "OverallTotals";
	public static final String A_BALANCE= "Balance";

	public static final String E_PRIMARY_INFORMATION = "PrimaryInformation";
	public static final String E_ITEM_DETAILS = "ItemDetails";
	public static final String A_ITEM_TYPE = "ItemType";
	/**
	 * Three pin-related values exist and none are equal: "GiftCardPinNo" here, "GiftCardPin" in
	 * A_PIN_NO and "ExtnGiftCardPinNo" in A_EXTN_GIFT_CARD_PIN_NUMBER.
	 */
	public static final String A_GIFT_CARD_PIN_NUMBER= "GiftCardPinNo";
	public static final String A_ORDER_RELEASE_KEY = "OrderReleaseKey";
	public static final String A_IGNORE_TRANSACTION_DEPENDENCIES = "IgnoreTransactionDependencies";
	public static final String A_ACTIVATION_STATUS = "ActivationStatus";
	public static final String A_AMOUNT_CHARGE = "AmountCharge";
	public static final String A_AMOUNT_REFUND = "AmountRefund";
	public static final String A_AMOUNT_REFUNDED = "AmountRefunded";
	public static final String A_SVC_NUMBER = "SvcNo";
	/**
	 * A plain currency code value in ISO 4217 form, not an attribute name, despite the A_ prefix.
	 */
	public static final String A_USD = "USD";
	public static final String A_FUNDS_AVAILABLE = "FundsAvailable";
	public static final String A_RETURN_CODE = "ReturnCode";
	public static final String A_RESPONSE_CODE = "ResponseCode";
	public static final String A_AMOUNT_CHARGED = "AmountCharged";
	public static final String E_TWCC_GIFT_CARD_REF_LIST = "TWCCGiftCardRefList";
	public static final String E_TWCC_GIFT_CARD_REF = "TWCCGiftCardRef";
	public static final String A_EXTN_ORDER_LINE_KEY = "ExtnOrderLineKey";
	public static final String A_EXTN_GIFT_CARD_NUMBER = "ExtnGiftCardNo";
	public static final String A_EXTN_GIFT_CARD_TYPE = "ExtnGiftCardType";	
	public static final String A_EXTN_GIFT_CARD_BALANCE = "ExtnGiftCardBalance";
	public static final String A_EXTN_GIFT_CARD_PIN_NUMBER = "ExtnGiftCardPinNo";
	public static final String A_EXTN_ACTIVATION_STATUS = "ExtnActivationStatus";
	/**
	 * E_EXTN and A_EXTN hold the same "Extn" string, so they behave identically wherever used.
	 */
	public static final String E_EXTN = "Extn";
	public static final String A_EXTN = "Extn";
	public static final String A_NOT_ACTIVATED_QUANTITY = "NotActivatedQty";
	public static final String A_ACTIVATED_QUANTITY = "ActivatedQty";
	public static final String A_EXTN_GIFT_CARD_SUMMARY = "ExtnGiftCardSummary";
	/**
	 * The value "AllQtyActivated" does not echo the constant name, so text searches for the data
	 * should use the value.
	 */
	public static final String A_ACTIVATION_COMPLETE = "AllQtyActivated";
	public static final String E_CONTAINER_DETAILS = "ContainerDetails";
	public static final String E_CONTAINER_DETAIL = "ContainerDetail";
	public static final String E_SHIPMENT_TAG_SERIALS = "ShipmentTagSerials";
	public static final String E_SHIPMENT_TAG_SERIAL = "ShipmentTagSerial";
	public static final String A_SERIAL_NUMBER = "SerialNo";
	public static final String E_COMPLEX_QUERY = "ComplexQuery";
	public static final String E_OR = "Or";
	public static final String E_EXP = "Exp";
	/**
	 * A_CARD_VALUE further down also holds "Value", so both names read or write the same field.
	 */
	public static final String A_VALUE = "Value";
	public static final String A_IS_AGENT_CALL = "IsAgentCall";
	public static final String E_CONTAINERS = "Containers";
	public static final String E_CONTAINER = "Container";
	public static final String A_SHIPMENT_CONTAINER_KEY = "ShipmentContainerKey";
	public static final String E_GIFT_CARD_ACTIVATION_REQUEST = "GiftCardActivationRequest";
	public static final String E_GIFT_CARD_LIST = "GiftCardList";
	public static final String E_GIFT_CARD_ACTIVATION_SUMMARY ="GiftCardActivationSummary";
	public static final String E_ACTIVATED ="Activated";
	public static final String E_NOT_ACTIVATED ="NotActivated";
	public static final String E_GIFT_CARD ="GiftCard";
	public static final String A_CARD_NUMBER ="CardNumber";
	public static final String A_DO_UPDATE ="DoUpdate";
	public static final String A_CARD_VALUE ="Value";
	public static final String E_NOTES = "Notes";
	public static final String E_NOTE = "Note";
	/**
	 * NOTE_TEXT below holds the same "NoteText" text.
	 */
	public static final String A_NOTE_TEXT = "NoteText";
	public static final String E_ACTIVATION_MESSAGE ="ActivationMessage";
	public static final String E_GIFT_CARD_ACTIVATED ="GiftCardActivated";
	public static final String A_ACTIVATED_STRING ="ActivatedString";
	public static final String E_INVOICE_HEADER = "InvoiceHeader";
	public static final String NOTE_TEXT = "NoteText";
	public static final String A_INVOICE_NO = "InvoiceNo";
	public static final String E_GET_ORD_INV_DET = "GetOrderInvoiceDetails";
	/**
	 * "ReleaseNo" is held by E_RELEASE_NO, A_RELEASENO and A_RELEASE_NO; all three are the same
	 * string.
	 */
	public static final String E_RELEASE_NO = "ReleaseNo";
	/**
	 * The constant name is plural but the value is the singular "OrderReleaseDetail", and that
	 * exact value is what any comparison uses.
	 */
	public static final String E_ORDER_RELEASE_DETAILS = "OrderReleaseDetail";
	public static final String A_SHIP_DATE = "ShipDate";
	/**
	 * Same value as E_ORDER_DATE further down.
	 */
	public static final String A_ORDER_DATE = "OrderDate";
	public static final String E_HEADER_TAXES = "HeaderTaxes";
	public static final String E_LINE_DETAIL = "LineDetail";
	public static final String E_LINE_DETAILS = "LineDetails";
	public static final String A_SHIPPED_QTY = "ShippedQty";
	public static final String A_PRODUCT_LINE = "ProductLine";
	public static final String E_HEADER_TAX = "HeaderTax";
	public static final String A_TAX = "Tax";
	public static final String E_TAX_SUMMARY ="TaxSummary";
	public static final String E_TAX_SUMMARY_DETAIL ="TaxSummaryDetail";
	public static final String A_TAX_NAME = "TaxName";
	public static final String A_CONTAINER_SCM = "ContainerScm";
	public static final String A_DATE_INVOICED = "DateInvoiced";
	public static final String E_LINE_TAX = "LineTax";
	public static final String A_TOTAL_AMOUNT = "TotalAmount";
	public static final String A_SETTLED_AMOUNT = "SettledAmount";
	public static final String A_TOTAL_CHARGES = "TotalCharges";
	public static final String A_TOTAL_TAX = "TotalTax";
	public static final String A_TOTAL_DISCOUNT = "TotalDiscount";
	public static final String E_COLLECTION_DETAIL = "CollectionDetail";
	public static final String A_EXTN_COLLECTED_TENDER_SUMMARY = "ExtnCollectedTenderSummary";
	public static final String A_PAYMENT_KEY = "PaymentKey";
	public static final String A_AMOUNT_COLLECTED = "AmountCollected";
	public static final String A_CHARGE_SEQ = "ChargeSequence";
	

	public static final String E_COLLECTION_DETAILS = "CollectionDetails";
	public static final String E_CHARGE_TRANSACTION_DETAIL = "ChargeTransactionDetail";
	public static final String E_CREDIT_CARD_TRANSACTIONS = "CreditCardTransactions";
	public static final String E_CREDIT_CARD_TRANSACTION = "CreditCardTransaction";
	public static final String A_RELEASENO="ReleaseNo";
	public static final String A_SHIPADVICENO = "ShipAdviceNo";
	/**
	 * Holds "LineTotal", shared with A_LINE_TOTAL.
	 */
	public static final String A_INVOICE_LINE_TOTAL="LineTotal";
	public static final String A_CHAINED_FROM_OHK="ChainedFromOrderHeaderKey";
	public static final String A_CHAINED_FROM_OLK="ChainedFromOrderLineKey";	
	public static final String A_ORDER_NO = "OrderNo";
	public static final String A_ACKNOWLEDGEMENT_TYPE = "AcknowledgementType";
	public static final String E_CHANGE_ORDER_STATUS = "OrderStatusChange";
	public static final String A_CHANGE_FOR_ALL_QTY = "ChangeForAllAvailableQty";
	/**
	 * This value starts with an all-uppercase "EXTN", unlike the "Extn" prefix on other values
	 * here, and will not match "ExtnGiftCardData".
	 */
	public static final String E_EXTN_GIFT_CARD_DATA = "EXTNGiftCardData";
	public static final String A_IS_SELLABLE = "IsSellable";
	
	public static final String E_ORDER_BY = "OrderBy";
	public static final String E_ATTRIBUTE = "Attribute";
	
	public static final String A_GIFT_CARD_NO = "GiftCardNumber";
	public static final String A_PIN_NO = "GiftCardPin"; 
	
	public static final String E_ORDER_RELEASE = "OrderRelease";
	public static final String A_RELEASE_NO = "ReleaseNo";
	public static final String A_CHANGE_IN_QTY = "ChangeInQuantity";
	
	public static final String E_ORDER_RELEASES = "OrderReleases";
	public static final String A_ASSOCIATION_ACTION = "AssociationAction";
	/**
	 * Same "SalesOrderNo" as A_SALES_ORDER_NO.
	 */
	public static final String A_SALES_ORDER_NUMBER = "SalesOrderNo";
	
	public static final String E_INBOX = "Inbox";
	public static final String A_ALERT_TYPE = "AlertType";
	public static final String A_LOT_ATTRIBUTE_1 = "LotAttribute1";
	public static final String A_SHIP_NODE = "ShipNode";
	public static final String A_MESSAGE_GENERATED_ON = "MessageGeneratedOn";
	
	public static final String E_SERVER = "Server";
	public static final String A_TYPE = "Type";
	/**
	 * The value is the bare "Id", not "ServerId", so code reading the server id must look up "Id".
	 */
	public static final String A_SERVER_ID = "Id";
	// Inventory sync service
	public static final String E_TWCC_INV_SYNC_TIME_STAMP = "TWCCInvSyncTimeStamp";
	public static final String A_SYNC_TIME_STAMP = "SyncTimeStamp";
	public static final String A_INV_SYNC_TIME_KEY = "InvSyncTimeKey";
	
	public static final String A_PERSONINFO="PersonInfo";
	public static final String A_ADDRESS_LINE_2="AddressLine2";
	public static final String A_ADDRESS_LINE_3="AddressLine3";
	public static final String A_COMPANY="Company";
	public static final String A_MIDDLE_NAME="MiddleName";
	public static final String A_ALTERNATE_EMAIL_ID="AlternateEmailID";
	public static final String A_BEEPER="Beeper";
	public static final String A_DAY_FAX_NO="DayFaxNo";
	public static final String A_DEPARTMENT="Department";
	public static final String A_EVENING_FAX_NO="EveningFaxNo";
	public static final String A_EVENING_PHONE="EveningPhone";
	public static final String A_HTTP_URL="HttpUrl";
	public static final String A_JOB_TITLE="JobTitle";
	public static final String A_MOBILE_PHONE="MobilePhone";
	public static final String A_OTHER_PHONE="OtherPhone";
	public static final String A_PERSON_ID="PersonID";
	public static final String A_SUFFIX="Suffix";
	public static final String A_TITLE="Title";	
	
	public static final String E_RECORD_EXTERNAL_CHARGES="RecordExternalCharges";
	public static final String E_PAYMENT_DETAILS_LIST="PaymentDetailsList";
	public static final String E_PAYMENT_DETAILS="PaymentDetails";
	
	/**
	 * SHIPMENT_NO and A_SHIPMENT_NO both hold "ShipmentNo".
	 */
	public static final String SHIPMENT_NO="ShipmentNo";
	public static final String E_PAYMENT_METHODS="PaymentMethods";
	
	public static final String A_OPEN_AUTHORIZED_AMOUNT="OpenAuthorizedAmount";
	/**
	 * Same text as A_AUTHORIZATION_EXPIRATION_DATE, and the E_OPEN_AUTHORIZED_AMOUNT just below
	 * matches A_OPEN_AUTHORIZED_AMOUNT; the E_ names add no separate values.
	 */
	public static final String E_AUTHORIZATION_EXPIRATION_DATE="AuthorizationExpirationDate";
	
	public static final String E_OPEN_AUTHORIZED_AMOUNT="OpenAuthorizedAmount";
	public static final String A_INVOICE_TYPE="InvoiceType";
	public static final String A_ORDER_PURPOSE = "OrderPurpose"; 

	public static final String E_ORDER_INVOICE ="OrderInvoice";
	public static final String A_EXTN_PUBLISH_FLAG = "ExtnPublishFlag";
	public static final String A_ORDER_INVOICE_KEY = "OrderInvoiceKey";
	public static final String A_INVOICE_KEY = "InvoiceKey";	
	
	public static final String A_RETURN_OHK_FOR_EXCHANGE ="ReturnOrderHeaderKeyForExchange";
	public static final String E_RETURN_INVOICE_HDR ="ReturnInvoiceHeader";
	public static final String A_DERIVED_FROM_ORDER_NO="DerivedFromOrderNo";
	public static final String A_ORIGINAL_INVOICE_DATE="OriginalInvoiceDate";
	public static final String A_DERIVED_FROM_ORDER_HEADER_KEY="DerivedFromOrderHeaderKey";
	
	public static final String A_TRANSFER_TO_OH_KEY = "TransferToOhKey";
	public static final String A_EXTN_REFUND_OH_KEY = "ExtnRefundOhKey";
	public static final String A_PUBLISH_CREDIT_MEMO = "PublishCreditMemo";
		
	public static final String A_RESHIP_PARENT_LINE_KEY = "ReshipParentLineKey";
	public static final String E_OPERATOR = "Operator";
	public static final String E_AND = "And";
	
	public static final String A_EXTN_FENLATIA_INVOICE_DETAIL="ExtnFenlatiaInvoiceDetail";
	public static final String A_EXTN_OSHKOSH_INVOICE_DETAIL="ExtnOshKoshInvoiceDetail";
	public static final String E_INVOICE ="Invoice";
	public static final String E_REVENUE_POSTING ="RevenuePosting";
	public static final String A_ALREADY_PUBLISHED = "AlreadyPublished";
	public static final String A_PENDING_REFUND_GC = "PendingRefundGC";
	public static final String A_PENDING_REFUND_EXCHANGE = "PendingRefundExchange";
	public static final String A_SHIPMENT_TYPE = "ShipmentType";
	public static final String A_PENDING_RETURN_INVOICE = "PendingReturnInvoice";
	public static final String E_TRANSFER_FROM_ORDER = "TransferFromOrder";
	public static final String A_HAS_CHAINED_LINES = "HasChainedLines";
	public static final String A_VENDOR_ID = "VendorID";
	public static final String A_PRIMARY_SUPPLIER = "PrimarySupplier";
	public static final String A_VENDOR_NO = "VendorNo";
	public static final String A_PURCHASE_ORDER_NO = "PurchaseOrderNo";
	public static final String A_VENDOR_NAME = "VendorName";
	
	/**
	 * An uppercase value for comparison; "DONATION" will not equal "Donation" under String.equals.
	 */
	public static final String DONATION = "DONATION";
	public static final String E_NODE ="Node";	
	public static final String AVAILABILITY_CHANGE="AvailabilityChange";
	
	public static final String E_LINE_OVERALL_TOTALS = "LineOverallTotals";
	public static final String A_DISCOUNT ="Discount";
	/**
	 * The value carries an "Extn" prefix that the constant name omits.
	 */
	public static final String A_CHANGE_RELEASE="ExtnChangeRelease";
	public static final String A_SELECT_METHOD = "SelectMethod";

	public static final String A_DERIVED_FROM_ORDER_LINE_KEY = "DerivedFromOrderLineKey";	
	public static final String A_SHIPMENT_NO = "ShipmentNo";
	public static final String E_SHIPMENTS="Shipments";
	
	public static final String A_CUSTOMER_EMAIL_ID ="CustomerEMailID";
	public static final String A_DRAFT_ORDER_FLAG ="DraftOrderFlag";
	public static final String A_EXCHANGE_TYPE ="ExchangeType";
	public static final String A_SELLER_ORGANIZATION_CODE ="SellerOrganizationCode";
	public static final String A_TAX_EXEMPT_FLAG ="TaxExemptFlag";
	public static final String A_VALIDATE_PROMO_AWARD ="ValidatePromotionAward";
	
	
	public static final String A_EXTN_DWRE_CUSTOMER_ID ="ExtnDWRECustomerID";
	public static final String A_EXTN_IS_GUEST_ORDER ="ExtnIsGuestOrder";
	public static final String A_EXTN_IS_INTL_ORDER ="ExtnIsIntlOrder";	
	public static final String A_EXTN_IS_VIP_ORDER ="ExtnIsVIPOrder";
	public static final String A_EXTN_REQ_INIT_AVS ="ExtnReqInitAVS";
	public static final String A_EXTN_REQ_INIT_FRAUD ="ExtnReqInitFraud";
	public static final String A_EXTN_REQ_INIT_PAYMENT ="ExtnReqInitPayment";
	public static final String A_FULFILLMENT_TYPE ="FulfillmentType";
	public static final String A_GIFT_FLAG ="GiftFlag";
	public static final String A_GIFT_WRAP ="GiftWrap";
	public static final String A_EXTN_WEB_DESC ="ExtnWebDescription";
	public static final String A_EXTN_WEB_SIZE ="ExtnWebSize";
	public static final String A_PROD_CLASS ="ProductClass";
	public static final String A_TAX_PRODUCT_CODE ="TaxProductCode";
	public static final String A_ITEM_DESC ="ItemDesc";
	public static final String A_ITEM_SHORT_DESC ="ItemShortDesc";
	public static final String A_TAXABLE_FLAG ="TaxableFlag";
	public static final String A_BILLTOID ="BillToID";
	public static final String A_ORIGINAL_TOTAL_AMOUNT ="OriginalTotalAmount";
	public static final String A_RETURN_BY_GIFT_RECIPIENT ="ReturnByGiftRecipient";

	public static final String A_RETAIL_PRICE = "RetailPrice";
	public static final String A_LIST_PRICE = "ListPrice";
	
	

	public static final String E_ORDER_DATES = "OrderDates";
	public static final String E_ORDER_DATE = "OrderDate";
	public static final String E_ADDITIONAL_DATE ="AdditionalDate";
	public static final String A_ACTUAL_DATE ="ActualDate";
	public static final String A_DATE_TYPE_ID ="DateTypeId";	
	/**
	 * The value is written entirely lowercase after the first letter, "Createuserid", unlike
	 * A_CREATETS ("Createts"); match it character for character.
	 */
	public static final String A_CREATE_USER_ID ="Createuserid";
	
	public static final String E_ORIGINAL_COLLECTION_DETAILS ="OriginalCollectionDetails";
	public static final String E_ORIGINAL_COLLECTION_DETAIL ="OriginalCollectionDetail";
	public static final String A_CREDIT_AMOUNT = "CreditAmount";
	public static final String A_ALREADY_PUBLISHED_WITH_OTHER_BRAND = "AlreadyPublishedWithOtherBrand";

	public static final String E_ITEM_ALIAS_LIST = "ItemAliasList";
	public static final String E_ITEM_ALIAS = "ItemAlias";
	public static final String A_ALIAS_NAME = "AliasName";
	public static final String A_ALIAS_VALUE = "AliasValue";
	public static final String A_UPC_CODE = "UPCCode";
	public static final String A_EXTN_INTL_ORDER_EMAIL = "ExtnIntlOrderEmail"; 
	
	
	public static final String E_TRANSFER_TO_ORDER ="TransferToOrder";
	public static final String A_TOTAL_REFUNDED_AMOUNT ="TotalRefundedAmount";
	public static final String A_REFUND_TO ="RefundTo";

	public static final String E_RETURN_INVOICE_PAYMENT_METHODS = "ReturnInvoicePaymentMethods";	
	public static final String E_RETURN_INVOICE_PAYMENT_METHOD ="ReturnInvoicePaymentMethod";
	public static final String A_EXTN_VGC_FROM_EMAILID = "ExtnVGCFromEmailID";
	public static final String A_EXTN_VGC_TO_EMAILID = "ExtnVGCToEmailID";
	public static final String E_PROMOTION = "Promotion";
	public static final String A_PROMOTION_ID = "PromotionId";
	public static final String E_AWARD = "Award";
	public static final String A_AWARDS_ID = "AwardId";
	public static final String E_AWARDS = "Awards";
	public static final String A_PRIORITY = "Priority";
	public static final String E_PACK_LIST_PRICE_INFO = "PackListPriceInfo";
	public static final String E_SA_LINES = "SALines";
	public static final String E_SA_LINE = "SALine";
	public static final String A_LINE_TOTAL = "LineTotal";
	public static final String E_LINE_PACK_LIST_INFO = "LinePackListPriceInfo";
	public static final String A_CAPTURE_REQUEST_TIMESTAMP = "CaptureRequestTimeStamp";
	public static final String TSD_OMS_GIFT_CARD_PIN = "TSD_OMS_Gift_Card_Pin";
	public static final String TSD_OMS_GIFT_CARD = "TSD_OMS_Gift_Card";
	/**
	 * Holds an uppercase node value used for comparison, not an attribute name.
	 */
	public static final String VANTIV_SHIP_NODE = "VANTIV";
	public static final String E_SHIPMENT_LIST = "ShipmentList";
	public static final String A_NET_PRICE_PER_UNIT="NetPricePerUnit";
	public static final String A_NET_TAX_PER_UNIT="NetTaxPerUnit";
	public static final String A_STATUS_QUANTITY="StatusQuantity";
	public static final String E_ORDER_RELEASE_LIST = "OrderReleaseList";
	public static final String E_ORDER_LIST = "OrderList";
	
	public static final String A_EXTN_GIFT_CARD_COUNTER = "ExtnGiftCardCounter";
	
	public static final String INBOX_KEY="InboxKey";
	public static final String RESOLUTION_DETAILS="ResolutionDetails";
	public static final String STATUS="Status";
	public static final String MAX_ORDER_STATUS="MaxOrderStatus";
	/**
	 * Uppercase "OPEN" value; STATUS, MAX_ORDER_STATUS and A_MIN_ORDER_STATUS nearby are names,
	 * while this one is the value to compare with.
	 */
	public static final String OPEN_STATUS = "OPEN";
	public static final String A_MIN_ORDER_STATUS = "MinOrderStatus";
	public static final String A_SUSPEND_ANY_MORE_CHARGES= "SuspendAnyMoreCharges";
	public static final String A_ALLOW_PAYMENT_METHOD_INFO_OVERRIDE= "AllowPaymentMethodInfoOverride";
	public static final String A_CUSTOMER_MASTER_ORGANIZATION_CODE= "CustomerMasterOrganizationCode";
	
	public static final String E_INTEGRATION_ERROR = "IntegrationError";
	public static final String E_QUEUE = "Queue";
	public static final String E_INTEGRATION_ERRORS = "IntegrationErrors";
	public static final String E_AUTO_REPROCESS = "AutoReprocess";
	/**
	 * E_INPUT_XML and E_ERROR_XML hold the same strings as A_INPUT_XML and A_ERROR_XML just below.
	 */
	public static final String E_INPUT_XML = "InputXml";
	public static final String E_ERROR_XML = "ErrorXml";
	
	public static final String A_INPUT_XML = "InputXml";
	public static final String A_ERROR_XML = "ErrorXml";
	public static final String A_ERROR_REFERENCE = "ErrorReference";
	public static final String A_ERROR_CODE = "ErrorCode";
	public static final String A_ERROR_STRING = "ErrorString";
	public static final String A_ERROR_TXN_ID = "ErrorTxnId";
	public static final String A_FLOW_NAME = "FlowName";
	public static final String A_QUEUE_KEY = "QueueKey";
	
	public static final String ORGANIZATION = "Organization";
	public static final String A_TOTAL_CHARGED = "TotalCharged";
	public static final String A_MAX_CHARGE_LIMIT = "MaxChargeLimit";
	public static final String A_UNLIMITED_CHARGES = "UnlimitedCharges";
	public static final String A_TRANSFER_FROM_OHK = "TransferFromOhKey";
	public static final String E_RETURN_ORDERS = "ReturnOrders";
	public static final String E_RETURN_ORDER = "ReturnOrder";
	/**
	 * The value starts lowercase, "isHistory", so "IsHistory" will not match it.
	 */
	public static final String A_IS_HISTORY = "isHistory";
	public static final String A_SHIP_TO_KEY = "ShipToKey";
	public static final String A_HOLD_FLAG = "HoldFlag";
	public static final String A_LOCK_ID = "LockId";
	public static final String A_MESSAGE = "Message";
	public static final String A_AVAILABLE_DATE = "AvailableDate";
	public static final String A_TRANSACTION_KEY= "TransactionKey";
	
	// Service Constants
	public static final String P_RET_INV_TRAN_KEY="RetInvTranKey";
	/**
	 * "TaxLoopLimit" is only the parameter name; any limit value is supplied elsewhere and is not
	 * fixed here.
	 */
	public static final String P_TAX_LOOP_LIMIT="TaxLoopLimit";
	/**
	 * Lowercase first letter, "delayMilliSeconds"; lookups by this name are case-sensitive.
	 */
	public static final String P_DELAY_MILLI_SECONDS="delayMilliSeconds";
	
	public static final String E_TASK_Q_DATA_RESULT="TaskQDataResult";
	public static final String E_GET_TASK_DATA =  "GetTaskData";
	public static final String A_PERSON_INFO_KEY="PersonInfoKey";
	public static final String A_REFUND_TRAN_ID="RefundTranID";
	public static final String E_ORDER_INVOICE_LIST= "OrderInvoiceList";
	public static final String E_DERIVED_FROM = "DerivedFrom";
	public static final String A_READ_FROM_HISTORY = "ReadFromHistory";
	public static final String A_LAST_ORDER_HEADER_KEY="LastOrderHeaderKey";
	public static final String A_TOTAL_ORDER_LIST="TotalOrderList";
	
	
	/**
	 * E_MANAGE_TASK_QUEUE and E_TASK_QUEUE both hold "TaskQueue".
	 */
	public static final String E_MANAGE_TASK_QUEUE = "TaskQueue";
	public static final String E_GET_TASK_QUEUE_DATA = "GetTaskQueueDataInput";
	public static final String A_CREATETS="Createts";
	public static final String A_DATA_TYPE="DataType";
	public static final String E_ORDER_AUDIT="OrderAudit";
	public static final String A_EXTN_READY_FOR_PKUP_DATE = "ExtnReadyForPickUpDate";	
	public static final String A_NEW_TASK_DATE = "NewTaskDate";
	public static final String A_NOTIFICATION_TYPE = "NotificationType";
	public static final String A_VISIBLE_TO_ALL = "VisibleToAll";
	/**
	 * Repeats the value of A_MaximumRecords.
	 */
	public static final String A_MAX_RECORDS = "MaximumRecords";
	
	public static final String E_TASK_QUEUE = "TaskQueue";
	public static final String A_TASK_QUEUE_KEY="TaskQKey";
	/**
	 * Duplicates A_EXTN_ES_ORDER_ID's "ExtnESOrderID".
	 */
	public static final String A_ES_ORDER_ID="ExtnESOrderID";
	public static final String A_DELIVERY_METHOD="DeliveryMethod";
	
	public static final String E_ITEM_EXCLUSION="ItemExclusion";
	public static final String A_EXCLUSION_CODE="ExclusionCode";
	
	/**
	 * Duplicates EXTN_LINE_TYPE.
	 */
	public static final String A_EXTN_LINE_TYPE="ExtnLineType";
	public static final String A_ORDER_TYPE="OrderType";
	public static final String A_IS_FIRM_PREDEFINED_NODE="IsFirmPredefinedNode";
	public static final String A_INVENTORY_CHECK_CODE="InventoryCheckCode";
	
	public static final String E_ORDER_LINE_SOURCING_CNTRL="OrderLineSourcingCntrl";
	public static final String E_ORDER_LINE_SOURCING_CNTRLS="OrderLineSourcingControls";
	public static final String E_QUERY_TYPE="QryType";
	/**
	 * Third holder of "ExtnIsIntlOrder", with EXTN_IS_INTL_ORDER and A_EXTN_IS_INTL_ORDER.
	 */
	public static final String E_EXTN_IS_INTL_ORDER ="ExtnIsIntlOrder";
	/**
	 * Ends in "ID", unlike EXTN_ES_STORE_ID's "ExtnESStoreId", so the two constants match
	 * different spellings.
	 */
	public static final String EXTN_ESSTORE_ID ="ExtnESStoreID";
}
