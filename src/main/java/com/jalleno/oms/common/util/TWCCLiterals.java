/*
 * Holds the shared string constants for order-management code. They cover XML element and
 * attribute names for orders, customers, charges, shipments, invoices and inbox records, call and
 * service names, status and document-type codes, and charge category values. Fields of an
 * interface are implicitly public static final, and each one here is a compile-time constant, so
 * classes that read them get the value copied in when compiled and need recompiling after a value
 * changes. The commented XML samples show the shapes the nearby names belong to. Some names share
 * one value and some values differ only by letter case, and XML names are case-sensitive.
 */
package com.jalleno.oms.common.util;

/**
 * This interface contains all common literal which are used frequently in
 * customer implementations
 *
 *
 */
public interface TWCCLiterals {
    // =============================Generic Literal START=======================//
    public static final String ORDER = "Order";
    /**
     * Attribute holding an order's key; the samples carry it on Order, Inbox and Shipment, while
     * the header-tax input root uses a lowercase orderHeaderKey, which does not match this value.
     */
    public static final String ORDER_HEADER_KEY = "OrderHeaderKey";
    
    /**
     * Element name of the Extn child that the samples nest under Order, Shipment and LineCharge;
     * in the shipment sample the prefixed attribute ExtnIsOnlyVGCShipment sits on this element,
     * not on Shipment itself.
     */
    public static final String EXTN = "Extn";	
    public static final String EXTN_DWRE_CUSTOMER_ID = "ExtnDWRECustomerID";	
    public static final String EXTN_IS_GUEST_ORDER = "ExtnIsGuestOrder";
	
    /**
     * Separate element names from PERSON_INFO, which the order-line sample nests directly inside
     * OrderLine; the one written must match the element actually being read.
     */
    public static final String PERSON_INFO_SHIP_TO = "PersonInfoShipTo";
    public static final String PERSON_INFO_BILL_TO = "PersonInfoBillTo";
    /**
     * EnterpriseCode appears on Order in the header-tax sample, while the Inbox sample carries
     * EnterpriseKey (ENTERPRISE_KEY below); the two are different attributes, not spellings of
     * one.
     */
    public static final String ENTERPRISE_CODE = "EnterpriseCode";
    // =============================Generic Literal END=======================//

    // =============================Customer START==============================//
    public static final String CUSTOMER = "Customer";
    public static final String EXTERNAL_CUSTOMER_ID = "ExternalCustomerID";
    public static final String CUSTOMER_TYPE_XMLNAME = "CustomerType";
    public static final String ORGANIZATION_CODE = "OrganizationCode";
    public static final String CUSTOMER_CONTACT_LIST = "CustomerContactList";
    public static final String CUSTOMER_CONTACT = "CustomerContact";
    public static final String CUSTOMER_ADDITIONAL_ADDRESS_LIST = "CustomerAdditionalAddressList";
    public static final String CUSTOMER_CONTACT_ID = "CustomerContactID";
    public static final String CUSTOMER_ADDITIONAL_ADDRESS_ID = "CustomerAdditionalAddressID";
    public static final String ADDRESS_TYPE = "AddressType";
    /**
     * EmailID, with a lowercase m, differs from EMAIL_ID ("EMailID") and CUSTOMER_EMAIL_ID
     * ("CustomerEMailID"); because XML matching is case-sensitive, using the wrong one reads
     * nothing.
     */
    public static final String EMAIL_ID_WITH_SMALL_M = "EmailID";
    public static final String RESET = "Reset";
    public static final String CUSTOMER_ADDITIONAL_ADDRESS = "CustomerAdditionalAddress";
    public static final String IS_BILL_TO = "IsBillTo";
    public static final String IS_DEFAULT_BILL_TO = "IsDefaultBillTo";
    public static final String IS_DEFAULT_SHIP_TO = "IsDefaultShipTo";
    public static final String IS_SHIP_TO = "IsShipTo";
    public static final String IS_SOLD_TO = "IsSoldTo";
    public static final String PERSON_INFO = "PersonInfo";
    /**
     * Six separately named address lines, 1 to 6; there is no indexed form here, so code that
     * needs line n has to name the matching constant itself.
     */
    public static final String ADDRESS_LINE_1 = "AddressLine1";
    public static final String ADDRESS_LINE_2 = "AddressLine2";
    public static final String ADDRESS_LINE_3 = "AddressLine3";
    public static final String ADDRESS_LINE_4 = "AddressLine4";
    public static final String ADDRESS_LINE_5 = "AddressLine5";
    public static final String ADDRESS_LINE_6 = "AddressLine6";
    public static final String ALTERNATE_EMAIL_ID = "AlternateEmailID";
    public static final String CITY = "City";
    public static final String COMPANY = "Company";
    public static final String COUNTRY = "Country";
    public static final String DAY_PHONE = "DayPhone";
    public static final String DEPARTMENT = "Department";
    /**
     * Matches the EMailID attribute on PersonInfo in the order-line sample, with a capital M.
     */
    public static final String EMAIL_ID = "EMailID";
    /**
     * Holds the same text as EVENING_FAX_No; they are two fields, so editing one leaves the other
     * unchanged.
     */
    public static final String EVENING_FAX_NO = "EveningFaxNo";
    public static final String DAY_FAX_NO = "DayFaxNo";
    public static final String EVENING_PHONE = "EveningPhone";
    public static final String EVENING_FAX_No = "EveningFaxNo";
    public static final String FIRST_NAME = "FirstName";
    public static final String Is_COMMERCIAL_ADDRESS = "IsCommercialAddress";
    public static final String JOB_TITLE = "JobTitle";
    public static final String LAST_NAME = "LastName";
    public static final String MIDDLE_NAME = "MiddleName";
    public static final String MOBILE_PHONE = "MobilePhone";
    public static final String OTHER_PHONE = "OtherPhone";
    public static final String PERSON_ID = "PersonID";
    /**
     * Holds Title; no other field here carries that exact value, since JOB_TITLE is JobTitle.
     */
    public static final String TITTLE = "Title";
    public static final String STATE = "State";
    public static final String ZIP_CODE = "ZipCode";
    /**
     * BillToID and CustomerID (next line) both appear as attributes on Order in the exchange-order
     * sample.
     */
    public static final String BILL_TO_ID = "BillToID";
    public static final String CUSTOMER_ID = "CustomerID";
    
    // ============================Customer END==========================
    
    // ============================Other Charges/Items/Other General Literal
    // START=============== =============
    public static final String DOCUMENT_TYPE = "DocumentType";
    /**
     * TransactionId ends in a lowercase d, the same casing as QueueId, and unlike the ID ending of
     * names such as CustomerID.
     */
    public static final String TRANSACTION_ID = "TransactionId";
    public static final String DERIVED_FROM = "DerivedFrom";
    /**
     * Pairs with PRIME_LINE_NO; the cancel sample gives SubLineNo as decimal text such as 1.00, so
     * the attribute value stays a string.
     */
    public static final String SUB_LINE_NO = "SubLineNo";
    // <Item CustomerPONo="" ItemDesc="" ItemShortDesc="" ManufacturerItem=""
    // ManufacturerName="" ProductLine="610102"
    // UnitOfMeasure="EACH" ItemID="PDDRE16GSYSRE5" Extn="" />
    public static final String STATUS = "Status";
    /**
     * TaxableFlag starts uppercase; TAXABLE_FLAG_VAR further down is taxableFlag, so the two do
     * not match each other.
     */
    public static final String TAXABLE_FLAG = "TaxableFlag";
    /**
     * IsPriceLocked is a different name from IsLinePriceLocked and IsFreightPriceLocked, which the
     * LineTotal sample shows.
     */
    public static final String IS_PRICE_LOCKED = "IsPriceLocked";
    
    // REMAINING_CHARGE_PERLINE CodeType="CHRG_SHP_LABEL"
    // CodeValue="DISCOUNT"/>
    public static final String COMMON_CODE = "CommonCode";
    /**
     * CodeType and CodeValue are attributes on CommonCode in the sample below;
     * COMMON_CODE_TYPE_SHP_REFUND and COMMON_CODE_TYPE_SHP_LABEL are CodeType values.
     */
    public static final String CODE_TYPE = "CodeType";
    public static final String CODE_VALUE = "CodeValue";
    
    /**
     * HeaderCharges wraps HeaderCharge entries in the header-tax sample; HEADER_CHARGE_LIST
     * further down is the different name HeaderChargeList.
     */
    public static final String HEADER_CHARGES = "HeaderCharges";
    public static final String HEADER_CHARGE = "HeaderCharge";
    /**
     * In the header-tax sample ChargeAmount sits on HeaderCharge, while a LineCharge carries
     * ChargePerUnit (CHARGE_PER_UNIT) instead.
     */
    public static final String CHARGE_AMOUNT = "ChargeAmount";
    public static final String REMAINING_CHARGE_PERLINE = "RemainingChargePerLine";
    public static final String CHARGE_CATEGORY = "ChargeCategory";
    public static final String CHARGE_NAME = "ChargeName";
    public static final String CHARGE_NAME_KEY = "ChargeNameKey";
    public static final String INVOICED_CHARGE_AMOUNT = "InvoicedChargeAmount";
    /**
     * IsBillable and IsDiscount both appear on LineCharge in the header-tax sample.
     */
    public static final String IS_BILLABLE = "IsBillable";
    public static final String IS_DISCOUNT = "IsDiscount";
    /**
     * Reference is the HeaderCharge attribute; REFERENCE1 to REFERENCE3 further down are
     * lowercase, so they differ from the Reference1 to Reference3 attributes on LineCharge in the
     * sample.
     */
    public static final String REFERENCE = "Reference";
    public static final String REMAINING_CHARGE_AMOUNT = "RemainingChargeAmount";
    /**
     * Written as a CodeType value, as the CommonCode sample below shows with REFUND_SHP_CHARGE.
     */
    public static final String COMMON_CODE_TYPE_SHP_REFUND = "REFUND_SHP_CHARGE";
    public static final String COMMON_CODE_TYPE_SHP_LABEL = "CHRG_SHP_LABEL";
    /**
     * Holds CodeShortDescription, the attribute shown on CommonCode in the sample.
     */
    public static final String COMMON_CODE_DESCRIPTION = "CodeShortDescription";
    // <CommonCode CodeShortDescription="" CodeType="REFUND_SHP_CHARGE"
    // CodeValue="" CommonCodeKey="" />
    public static final String EXTN_SHP_CHRG_REFUND = "ExtnIsShipChrgRefunded";
    // ============================Other Charges/Items/Other General literals
    // END============
    
    // ============================ChangeOrder START=============== =============
    public static final String ORDER_STATUS_CHANGE = "OrderStatusChange";
    public static final String BASE_DROP_STATUS = "BaseDropStatus";
    public static final String CHANGE_FOR_ALL_AVAILABLE_QUANTITY = "ChangeForAllAvailableQty";
    /**
     * The change-order sample sets IgnoreStatusCheck and IgnoreTransactionDependencies to Y, the
     * YES value below.
     */
    public static final String IGNORE_TRANSACTION_DEPENDENCY = "IgnoreTransactionDependencies";
    public static final String IGNORE_STATUS_CHECK = "IgnoreStatusCheck";
    /**
     * Status codes here are kept as strings; compare them with String.equals, since parsing them
     * as numbers drops the exact text.
     */
    public static final String STATUS_RCVD = "3950.01";
    /**
     * The text after the dot is the same four characters as RETURN_DOC_TYPE; the two are separate
     * literals, so changing one does not change the other.
     */
    public static final String CREATE_INVOICE = "CREATE_ORDER_INVOICE.0003";
    
    /**
     * OrderLines wraps OrderLine elements in the change and create samples; ORDER_LINE_KEY names
     * the key attribute on each line.
     */
    public static final String ORDER_LINES = "OrderLines";
    public static final String ENTRY_TYPE = "EntryType";
    public static final String ORDER_LINE = "OrderLine";
    public static final String ORDER_LINE_KEY = "OrderLineKey";
    /**
     * Same value as DERIVED_FROM_ORDER_HEADER_KEY further down; either field yields
     * DerivedFromOrderHeaderKey.
     */
    public static final String DERIVED_FRM_OHK = "DerivedFromOrderHeaderKey";
    /**
     * Single-letter flag values Y and N, the form the samples use for flags like
     * IgnoreStatusCheck.
     */
    public static final String YES = "Y";
    public static final String NO = "N";
    public static final String INVOICE_CMPLT = "InvoiceComplete";
    
    
    /**
     * Call names such as this one, getShipmentDetails and getOrderDetails begin lowercase, while
     * the TWCC-prefixed service names begin uppercase; the string must match the registered name
     * exactly.
     */
    public static final String CHANGE_ORDER_STATUS = "changeOrderStatus";
    public static final String OVERRIDE = "Override";
    // ============================ChangeOrder END ==============================
    
    // ======= Input for Change Order ---Other General Constants START======
    //
    // <Order Action="MODIFY" ChangeType="" Modifyts="" OrderHeaderKey=""
    // OrderName=""
    // OrderNo="" OrderPurpose="EXCHANGE" BillToID=""
    // ReturnOrderHeaderKeyForExchange="">
    public static final String ACTION = "Action";
    /**
     * The exchange samples set OrderPurpose to EXCHANGE and carry ReturnOrderHeaderKeyForExchange
     * on the same Order element.
     */
    public static final String ORDER_PURPOSE = "OrderPurpose";
    public static final String RETURN_ORDER_HEADER_KEY_FOR_EXCHANGE = "ReturnOrderHeaderKeyForExchange";
    
    // <OrderLines>
    // <OrderLine Action="CANCEL"
    // ChainedFromOrderLineKey=""
    // ChainedFromOrderLine=""
    // OrderLineKey=""
    // PrimeLineNo="" SubLineNo="1.00">
    public static final String CHAINED_FROM_ORDER_LINE = "ChainedFromOrderLine";
    
    // <ClassificationCodes OrderReasonCode="RCOMPATI">
    public static final String CLASSIFICATION_CODES = "ClassificationCodes";
    
    // <Item ItemGroupCode="" ItemID="PED0836DIS"
    // ProductClass=""
    // Quantity=""
    // StatusQuantity=""
    // UnitOfMeasure="" KitCode=""/>
    public static final String MODEL = "Model";
    
    // <LineTotal IsFreightPriceLocked="N" IsLinePriceLocked="">
    // </OrderLine>
    // </OrderLines>
    // </Order>
    // ======Input for Change Order---Other General Constants END==========
    public static final String QUANTITY = "Quantity";
    /**
     * LineTotal is an element in the cancel sample, and its price-lock attributes are not the
     * IsPriceLocked name above.
     */
    public static final String LINE_TOTAL = "LineTotal";
    
    /**
     * Uppercase MODIFY is the Action value in the change-order samples; ACTION_MODIFY further down
     * is Modify, and the two are not equal.
     */
    public static final String MODIFY = "MODIFY";
    /**
     * Notes wraps Note, and the sample gives each Note a Priority and a NoteText attribute.
     */
    public static final String NOTES = "Notes";
    public static final String NOTE = "Note";
    public static final String PRIORITY = "Priority";
    // <Order Action="MODIFY" IgnoreStatusCheck="Y"
    // IgnoreTransactionDependencies="Y"
    // PriorityNotes="" OrderHeaderKey="">
    // <Notes>
    // <Note Priority="" NoteText="" />
    // </Notes>
    // </Order>
    public static final String CHANGE_ORDER = "changeOrder";
    /**
     * Plain text with spaces, not an XML name, so it is never used as an element or attribute
     * name.
     */
    public static final String REASON_REASON_INVOICED = "Return Order Invoiced";
    
    
    // <Order Action="" IgnoreStatusCheck=""
    // IgnoreTransactionDependencies=""
    // OrderHeaderKey="">
    // <Extn/>
    // </Order>
    public static final String EXTN_IS_SHIP_CHRG_REFUNDED = "ExtnIsShipChrgRefunded";
    
    
    /**
     * Root element name of the Inbox sample, which holds ShipmentLines and OrderHoldTypes as
     * children.
     */
    public static final String A_INBOX = "Inbox";
    public static final String DESCRIPTION = "Description";
    public static final String DETAIL_DESCRIPTION = "DetailDescription";
    public static final String ENTERPRISE_KEY = "EnterpriseKey";
    public static final String ERROR_REASON = "ErrorReason";
    public static final String ERROR_TYPE = "ErrorType";
    public static final String EXCEPTION_ESCALATED_FLAG = "ExceptionEscalatedFlag";
    /**
     * Same value as L_EXCEPTION_TYPE further down.
     */
    public static final String EXCEPTION_TYPE = "ExceptionType";
    /**
     * The Inbox sample sets InboxType to ORDER.
     */
    public static final String INBOX_TYPE = "InboxType";
    /**
     * QueueId and QueueKey are separate attributes on Inbox; the sample gives a value for
     * QueueKey.
     */
    public static final String QUEUE_ID = "QueueId";
    public static final String QUEUE_KEY = "QueueKey";
    
    /* <ShipmentLine ShipmentLineNo=""
      * 
      */
    public static final String SHIPMENT_LINES = "ShipmentLines";
    /**
     * ShipmentLines wraps ShipmentLine, and the Inbox sample gives each one a ShipmentLineNo.
     */
    public static final String SHIPMENT_LINE = "ShipmentLine";
    
    /**
     * <Inbox CaseId="" Description="" DetailDescription="" EnterpriseKey=""
     * ErrorReason="" ErrorType="" ExceptionEscalatedFlag=""
     * ExceptionType="EXPEDITE_EXCEPTION"
     * InboxKey="" InboxType="ORDER" OrderHeaderKey=""
     * PoolId="" QueueId="" QueueKey="E-WMP_QUEUE1" ShipnodeKey=""
     * SrcOrganization="" UserId="" >
     * <ShipmentLines>
     * <ShipmentLine ShipmentLineNo="" />
     * </ShipmentLines>
     * <OrderHoldTypes>
     * <OrderHoldType ReasonText="" Status="1100.01" />
     * </OrderHoldTypes>
     * </Inbox>
     */
    public static final String ORDER_HOLD_TYPES = "OrderHoldTypes";
    /**
     * Child of OrderHoldTypes in the Inbox sample, carrying ReasonText and Status; HoldType and
     * ResolverUserId are not in that sample.
     */
    public static final String ORDER_HOLD_TYPE = "OrderHoldType";
    public static final String REASON_TEXT = "ReasonText";
    public static final String HOLD_TYPE = "HoldType";
    public static final String RESOLVER_USER_ID = "ResolverUserId";
    
    
    /**
     * <Order Action="" BillToID="" CustomerID="" OrderHeaderKey=""
     * OrderName="" OrderNo="" OrderPurpose="EXCHANGE"> <OrderLines> <OrderLine
     * Action="CREATE" DeliveryMethod="" DerivedFromOrderHeaderKey=""
     * DerivedFromOrderLineKey="" GiftFlag="" ItemGroupCode=""
     * OrderedQty=""OrderLineKey="" PrimeLineNo="" SellerOrganizationCode=""
     * SubLineNo="" SubstitutedFromOrderLineKey=""> <Coupons DiscountAmount=""
     * DiscountPercentage="" TotalClaimedAmount="" TotalGiftCardUsed="">
     * <Coupon AssignToAllLines="" TotalClaimedAmount="" CouponCode="" /></Coupons>
     * <Instructions> <Instruction InstructionText="" InstructionType=""
     * IsSetIntoProcess="" /> </Instructions> <Item ItemGroupCode="" ItemID="" />
     * <Notes> <Note Priority="" NoteText="" /> </Notes> <PersonInfo
     * DayFaxNo="" DayPhone="" EMailID="" EveningFaxNo="" EveningPhone=""
     * FirstName="" LastName="" MiddleName="" MobilePhone="" /> </OrderLine>
     * </OrderLines></Order>
     */
    public static final String SELLER_ORGANIZATION_CODE = "SellerOrganizationCode";
    /**
     * DeliveryMethod, GiftFlag, ItemGroupCode and the two DerivedFrom keys all appear on OrderLine
     * in the create sample above.
     */
    public static final String DELIVERY_METHOD = "DeliveryMethod";
    public static final String GIFT_FLAG = "GiftFlag";
    public static final String ITEM_GROUP_CODE = "ItemGroupCode";
    /**
     * Same value as DERIVED_FRM_OHK.
     */
    public static final String DERIVED_FROM_ORDER_HEADER_KEY = "DerivedFromOrderHeaderKey";
    public static final String DERIVED_FROM_ORDER_LINE_KEY = "DerivedFromOrderLineKey";
    /**
     * Capital M in EMail, matching EMAIL_ID rather than EMAIL_ID_WITH_SMALL_M.
     */
    public static final String CUSTOMER_EMAIL_ID = "CustomerEMailID";
    public static final String RETURN_BY_GIFT_RECIPIENT = "ReturnByGiftRecipient";
    
    /**
     * <RessonsForReturn> <ReasonForReturn ReturnInitiationDetail=""
     * ReturnInitiationReason =""/>
     */
    public static final String RETURN_REASON = "ReturnReason";
    
    
    
    /**
     * OrderedQty, Quantity, StatusQuantity and ShippedQty are four distinct attribute names.
     */
    public static final String ORDERED_QTY = "OrderedQty";
    public static final String UNIT_PRICE = "UnitPrice";
    public static final String ORDER_DATE = "OrderDate";
    
    /**
     * The cancel and create samples carry PrimeLineNo and SubLineNo together on OrderLine.
     */
    public static final String PRIME_LINE_NO = "PrimeLineNo";
    
    /*
     * <LineCharge ChargePerUnit="" ChargeCategory="" ChargeName="
     * ReferenceLineKey="" charges />
     */
    
    public static final String RETURN_SHP_LABEL_CHARGE_NAME = "SHP_LABEL";
    /**
     * Discount equals DISCOUNT further down but not CHARGE_CAT_DISCOUNT, which is the uppercase
     * DISCOUNT.
     */
    public static final String RETURN_SHP_LABEL_CHARGE_CATEGORY = "Discount";
    public static final String ITEM = "Item";
    public static final String SHIP_NODE = "ShipNode";
    public static final String OTHER_CHARGES = "OtherCharges";
    public static final String LINE_DETAILS = "LineDetails";
    public static final String LINE_DETAIL = "LineDetail";
    /**
     * OrderInvoice differs from INVOICE_LIST, which is OrderInvoiceList rather than an
     * OrderInvoice-prefixed plural.
     */
    public static final String ORDER_INVOICE = "OrderInvoice";
    public static final String TAX_EXEMPT_CERT = "TaxExemptionCertificate";
    public static final String TAX_EXEMPT_FLAG = "TaxExemptFlag";
    
    /**
     * PriceInfo and LINE_PRICE_INFO (LinePriceInfo) are separate element names.
     */
    public static final String PRICE_INFO = "PriceInfo";
    public static final String CURRENCY = "Currency";
    /**
     * Starts with a lowercase e.
     */
    public static final String EMEMO = "eMemo"; 
    
    /*
     * <ShipmentList TotalNumberOfRecords="">
     * <ShipmentList/> 
     */
    public static final String TOT_RECORDS = "TotalNumberOfRecords";
    
    /**
     * Call names, in the same lowercase form as CHANGE_ORDER_STATUS.
     */
    public static final String GET_SHPMNT_DETAILS = "getShipmentDetails";
    public static final String GET_SHPMNT_LIST_ORD = "getShipmentListForOrder";
    /**
     * InvoiceNo, DateInvoiced, InvoiceType and TotalAmount are attribute names kept next to
     * INVOICE_LIST.
     */
    public static final String INVOICE_NO = "InvoiceNo";
    public static final String DATE_INVOICED = "DateInvoiced";
    public static final String INVOICE_TYPE = "InvoiceType";
    public static final String TOTAL_AMOUNT = "TotalAmount";
    public static final String INVOICE_LIST = "OrderInvoiceList";
    
    
     /**
      * The Shipment sample further down shows Shipment holding Extn and ToAddress, with Company on
      * ToAddress.
      */
     public static final String SHIPMENT = "Shipment";
     public static final String TO_ADDRESS = "ToAddress";
     /**
      * ShipmentKey and ShipmentNo are both attribute names and hold different values.
      */
     public static final String SHMNT_KEY = "ShipmentKey";
     public static final String SHMNT_NO = "ShipmentNo";
     
     /*
      * 
      * <YFSRecalculateHeaderTaxUEInput orderHeaderKey="">

   <YFSEnvironment getCurrentDate="" languageId="" progId="" rootXMLKey="" userId="" userToken="" />

   <Order AllocationRuleId="" AutoApproveRequired="" AutoCancelOrderDate="" Createts="" DateTypeId="" DerivedFromOrderHeaderKey="" DocumentType="" EntryType="" EnterpriseCode="" HoldFlag="" MaxOrderStatus="" MinOrderStatus="" Modifyts="" OrderDate="" OrderHeaderKey="">

      <Extn/>

      <PaymentMethods>

         <PaymentMethod ConfirmedAmount="" MaxChargeLimit="" TotalAuthorized="" TotalCharged="">

         </PaymentMethod>

      </PaymentMethods>

      <OrderLines>

         <OrderLine OrderLineKey="">

            <Item ProductClass="" UnitOfMeasure="">
</Item>


          <LineCharges>

               <LineCharge ChargePerUnit="" ChargeCategory="" ChargeName="" ChargeNameKey="" IsBillable="" IsDiscount="" IsManual="" ReferenceLineKey="" Reference1="" Reference2="" Reference3="" TaxPercentage="">

                  <Extn/>

               </LineCharge>

            </LineCharges>

         </OrderLine>

      </OrderLines>
   <HeaderCharges>

         <HeaderCharge ChargeCategory="" ChargeAmount="" ChargeName="" Reference="">

         </HeaderCharge>

      </HeaderCharges>
</Order>

</YFSRecalculateHeaderTaxUEInput>
      */
     
     public static final String HEADER_TAX_INPUT = "YFSRecalculateHeaderTaxUEInput";
     /**
      * ProductClass and UnitOfMeasure appear on Item in the header-tax sample.
      */
     public static final String PRODUCT_CLASS = "ProductClass";
     public static final String UNIT_OF_MEASURE = "UnitOfMeasure";
     /**
      * The header-tax sample wraps LineCharge in LineCharges, a name that is not the
      * LineChargeList held by LINE_CHARGE_LIST.
      */
     public static final String LINE_CHARGE = "LineCharge";
     public static final String LINE_CHARGE_LIST = "LineChargeList";
     
     /**
      * The per-unit amount attribute on LineCharge in the header-tax sample.
      */
     public static final String CHARGE_PER_UNIT = "ChargePerUnit";
     public static final String LINE_KEY= "LineKey";
     
     /**
      * HeaderChargeList is not the HeaderCharges element the header-tax sample uses.
      */
     public static final String HEADER_CHARGE_LIST = "HeaderChargeList";
     /**
      * Lowercase n in Shipnode, as on the Inbox sample, while SHIP_NODE is ShipNode; the two are
      * not interchangeable.
      */
     public static final String SHIP_NODE_KEY = "ShipnodeKey";
     public static final String SHIP_NODE_PERSON_INFO = "ShipNodePersonInfo";
     
    /**
     * Service name, written with the uppercase form the TWCC-prefixed names share.
     */
    public static final String TWCC_GET_TAXES_WEBSERVICE = "TWCCGetTaxesWebService";
    /**
     * The _VAR names below use lower camelCase, unlike the attribute names with the same words
     * above, such as ChargeCategory against chargeCategory.
     */
    public static final String TAX_VAR = "tax";
    public static final String TAX_PERCENTAGE_VAR = "taxPercentage";
    public static final String YFS_EXTN_TAX_BREAKUP = "YFSExtnTaxBreakup";
    public static final String CHARGE_CATEGORY_VAR = "chargeCategory";
    public static final String CHARGE_NAME_VAR = "chargeName";
    /**
     * Lowercase reference1 to reference3 are in the same form as the _VAR names, and none of them
     * equals Reference1 to Reference3 from the LineCharge sample.
     */
    public static final String REFERENCE1 = "reference1";
    public static final String REFERENCE2 = "reference2";
    public static final String REFERENCE3 = "reference3";
    public static final String TAXABLE_FLAG_VAR = "taxableFlag";
    public static final String TAX_NAME_VAR = "taxName";
    public static final String INVOICED_TAX_VAR = "invoicedTax";
     
     /*
      * <Shipment DocumentType="" OrderHeaderKey="" ReturnOrderHeaderKey="">
<Extn ExtnIsOnlyVGCShipment=""/>
<ToAddress Company=""/>
</Shipment>
      */
       public static final String EXTN1 = "Extn1";
       /**
        * Starts lowercase, so it does not follow the element-name casing used elsewhere here.
        */
       public static final String ELE_EXTENDED_FIELDS = "eleExtendedFields";
       public static final String TAX_RESULT = "TaxResult";
       /**
        * Shipment status code as a string; compare it with String.equals.
        */
       public static final String STATUS_SHIPMENT_SHIPPED = "1400";
       
       /**
        * Lowercase call names, as with GET_SHPMNT_DETAILS.
        */
       public static final String GET_SHP_LINE_LIST = "getShipmentLineList";
       public static final String GET_ORDER_DETAILS = "getOrderDetails";
       public static final String ORDER_NO = "OrderNo";
       
       /**
        * ItemID is the Item attribute shown in the samples.
        */
       public static final String ITEM_ID = "ItemID";
       
       public static final String LINE_PRICE_INFO = "LinePriceInfo";
       /**
        * Text with a space, Excess Tax, not an XML name; IS_EXCESS_TAX is the separate lowercase
        * isExcessTax.
        */
       public static final String DISCOUNT_TAX = "Excess Tax";
       
       /**
        * Lower camelCase, in the same form as the _VAR names.
        */
       public static final String SHP_QTY_VAR = "shipmentQty";
       public static final String ORD_LINE_ORDERED_QTY_VAR = "orderLineOrderedQty";
       
       /**
        * Modify differs in case from MODIFY, so the two never compare equal.
        */
       public static final String ACTION_MODIFY = "Modify";
       
       /**
        * Uppercase category values; TAX here is uppercase, while TAX_VAR is lowercase tax.
        */
       public static final String CHARGE_CAT_DISCOUNT = "DISCOUNT";
       public static final String HEADER_TAX = "HeaderTax";
       public static final String TAX = "TAX";
       public static final String CHARGE_CAT_CHARGE = "CHARGE";
       
       /**
        * StatusQuantity and ShippedQty appear in no sample here; StatusQuantity also appears on
        * Item in the change-order sample.
        */
       public static final String STATUS_QUANTITY = "StatusQuantity";
       public static final String SHIPPED_QTY = "ShippedQty";
       
       public static final String TAX_PRODUCT_CODE = "TaxProductCode";
       /**
        * Four-character code kept as a string, so leading zeros stay.
        */
       public static final String RETURN_DOC_TYPE = "0003";
       /**
        * LineOverallTotals and OVER_ALL_TOTALS (OverallTotals) are two different element names.
        */
       public static final String LINE_OVER_ALL_TOTALS = "LineOverallTotals";
       /**
        * Same text as RETURN_SHP_LABEL_CHARGE_CATEGORY.
        */
       public static final String DISCOUNT = "Discount";
       public static final String SHIPPING_DISCOUNT = "SHIPPING_DISCOUNT";
       public static final String IS_EXCESS_TAX = "isExcessTax";
       public static final String ORDER_LINE_DETAIL = "OrderLineDetail";
       public static final String GET_ORDER_LINE_DETAILS = "getOrderLineDetails";
       /**
        * Lower camelCase, like the _VAR names.
        */
       public static final String THIS_INVOICE_LINE_TOTAL = "thisInvoiceLineTotal";
       public static final String RESHIP_PARENT_LINE_KEY = "ReshipParentLineKey";
       public static final String B_FOR_INVOICE = "bForInvoice";
       
       /**
        * The uppercase names below share the form of SHIPPING_DISCOUNT and CHARGE_CAT_CHARGE,
        * while RefundTax is mixed case.
        */
       public static final String REFUND_TAX = "RefundTax";
       public static final String SALES_TAX = "SALES_TAX";
       public static final String FREIGHT_SURCHARGE = "FREIGHT_SURCHARGE";
       public static final String FREIGHT_TAX = "FREIGHT_TAX";	
       public static final String SHIPPING_TAX = "SHIPPING_TAX";
       public static final String SHIPPING = "SHIPPING"; 
          
       /**
        * Mixed-case names, and IsOnlyVGCShipment lacks the Extn prefix that the Shipment sample
        * shows on ExtnIsOnlyVGCShipment.
        */
       public static final String RETURN_INVOICE_QTY_MAP = "ReturnInvoiceQtyMap";
       public static final String IS_ONLY_VGC_SHIPMENT = "IsOnlyVGCShipment";
       public static final String IS_SHIPPING_CHARGE_INVOICED = "IsShippingChargeInvoiced";
       
       public static final String YCD_ADD_MODIFY_CHARGES = "YCD_ADD_MODIFY_CHARGES";
       /**
        * Lowercase call name, unlike the uppercase TWCC-prefixed service names beside it.
        */
       public static final String GET_COMPLETE_ORDER_DETAILS_API = "getCompleteOrderDetails";
       public static final String GET_TASK_Q_DATA = "TWCCGetTaskQData";
       public static final String PUT_TASK_Q_HOLD_FLAG_UPDATE_MSG = "TWCCPutTaskQHoldFlagUpdateMsg";
       public static final String TAX_FAILURE_ALERT_SERVICE = "TWCCTaxFailureAlertService";
       /**
        * Same value as EXCEPTION_TYPE.
        */
       public static final String L_EXCEPTION_TYPE = "ExceptionType";
       /**
        * ExpDescription is not the Description held by DESCRIPTION.
        */
       public static final String L_EXP_DESCRIPTION = "ExpDescription";
       
       public static final String IS_AVALARA_RES_CORRECT = "IsAvalaraResCorrect";
       
       public static final String OVER_ALL_TOTALS = "OverallTotals";
       /**
        * Two attribute names with the Extn prefix, followed by GrandTax, which has none.
        */
       public static final String A_EXTN_CA_PROVIDENCE_TAX = "ExtnCAProvidenceTax";
       public static final String A_EXTN_CA_NATIONAL_TAX = "ExtnCANationalTax";
       public static final String A_GRAND_TAX = "GrandTax";
       
}
