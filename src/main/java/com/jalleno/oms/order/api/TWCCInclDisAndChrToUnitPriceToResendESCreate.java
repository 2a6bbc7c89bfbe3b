/*
 * Folds each order line's charges and discounts into its unit price and then rebalances the
 * order's grand total, editing the input document in place. applyDisAndChrToUnitPrice is the entry
 * point. For an EntryType other than "ES", it first lets removeBeforeReleaseCancelLines drop or
 * adjust lines. For the two cancel actions it hands off to changeLineOrderQtyToZero. Otherwise it
 * sums prorated active and cancelled line amounts and passes them to balanceOrdTotal. All line
 * pricing goes through calcUnitPriceAfterDisAndCharge, which also overwrites UnitPrice in the
 * document.
 */
package com.jalleno.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public class TWCCInclDisAndChrToUnitPriceToResendESCreate {
	private static YFCLogCategory logger = YFCLogCategory.instance(TWCCInclDisAndChrToUnitPriceToResendESCreate.class);

/**
 * Returns the same Document it received. A missing EntryType skips line cleanup just as "ES" does,
 * and ResendCreate only matters inside removeBeforeReleaseCancelLines.
 */
public Document applyDisAndChrToUnitPrice(YFSEnvironment env, Document inDoc) throws Exception
{
	 boolean isResendCreate=false;
	 YFCNodeList<YFCElement> orderLineList=null;
	 YFCElement OrderEle=null;
	 YFCElement OrdLineEle=null;
	 YFCDocument yfcInDoc = YFCDocument.getDocumentFor(inDoc);
	 double lineQty=0;//Ordered Qty
	 double CancelQty=0;//Difference between orig and actual
	 double CancelLinTotal=0;
	 double orgOrdQty=0;
	 String strLineQty=null;
	 double proUnitPrice=0;
	 double linesTotalAmt=0;
	 String strAction="";
	 if (yfcInDoc != null) {
		 OrderEle=yfcInDoc.getDocumentElement();
		 String strEntryType = OrderEle.getAttribute("EntryType");
		 if((OrderEle.getAttribute("ResendCreate") !=null) && OrderEle.getAttribute("ResendCreate").trim().equalsIgnoreCase("Y")){
			 isResendCreate=true;
		 }

		 if((strEntryType !=null) && !strEntryType.equalsIgnoreCase("ES")){
			 removeBeforeReleaseCancelLines(yfcInDoc,isResendCreate);
		 }
		 strAction = OrderEle.getAttribute("Action");
		 // These actions return early, so balanceOrdTotal is skipped and changeLineOrderQtyToZero
		 // writes the totals itself.
		 if(strAction!=null && !strAction.isEmpty() && (strAction.equalsIgnoreCase("CANCEL_CSA")||strAction.equalsIgnoreCase("CANCEL_WEB"))){
			 changeLineOrderQtyToZero(yfcInDoc);
			 return inDoc;
		 }else{
			 orderLineList= YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",OrderEle);

			 if(orderLineList!=null && orderLineList.getLength()>0){
				 int lineCount=orderLineList.getLength();
				 for(int i=0;i<lineCount;i++){
					 OrdLineEle=(YFCElement)orderLineList.item(i);
					 strLineQty= OrdLineEle.getAttribute("OrderedQty");
					 orgOrdQty = OrdLineEle.getDoubleAttribute("OriginalOrderedQty");
					 if(strLineQty !=null && !strLineQty.isEmpty()){
						 lineQty =Double.parseDouble(strLineQty);
						 logger.debug("TWCCIncludeDisAndChrToUnitPriceForES :applyDisAndChrToUnitPrice: lineQty "+lineQty);
					 }
					 // Cancelled quantity is original minus ordered, e.g. original 5 and ordered 3
					 // gives 2; if OrderedQty exceeds the original the result is negative and
					 // lowers the cancelled total.
					 if(lineQty!=orgOrdQty){
						 CancelQty=orgOrdQty-lineQty;
					 }

					 if(lineQty>0){
						 proUnitPrice = calcUnitPriceAfterDisAndCharge(OrdLineEle, lineQty);
						 logger.debug("TWCCIncludeDisAndChrToUnitPriceForES :applyDisAndChrToUnitPrice: Prorated unit Price : "+proUnitPrice);
					 }
					 // A fully cancelled line is still priced so its cancelled quantity has a
					 // value; with lineQty 0 no proration runs, so the plain UnitPrice comes back.
					 if(CancelQty>0 && lineQty<=0 && proUnitPrice==0){
						 proUnitPrice = calcUnitPriceAfterDisAndCharge(OrdLineEle, lineQty);
					 }


					 linesTotalAmt = linesTotalAmt + (proUnitPrice * lineQty);
					 CancelLinTotal =  CancelLinTotal + (proUnitPrice*CancelQty);
					 logger.debug("In  Line Total "+linesTotalAmt+" Cancell Total "+CancelLinTotal);
					 // These values live outside the loop, so they must be reset; otherwise a line
					 // without OrderedQty would reuse the previous line's quantity and price.
					 lineQty=0;
					 CancelQty=0;
					 proUnitPrice=0;
					 orgOrdQty =0;
				 }
				 logger.debug("TWCCIncludeDisAndChrToUnitPriceForES :applyDisAndChrToUnitPrice: Line Total : "+linesTotalAmt );
			 }
		 }
	 }
	 logger.debug(" Out Line Total "+linesTotalAmt+" Cancell Total "+CancelLinTotal);
	 // Only the first OverallTotals element under the order is balanced.
	 YFCElement OrdTotalsEle =(YFCElement)OrderEle.getElementsByTagName("OverallTotals").item(0);
	 balanceOrdTotal(OrdTotalsEle,linesTotalAmt,CancelLinTotal);
	 return inDoc;

}

/**

 * @param OrdLineEle
 * @param lineQty
 * @return
 * @throws Exception
 */
public double calcUnitPriceAfterDisAndCharge(YFCElement OrdLineEle,Double lineQty) throws Exception{

// Spreads line Charges and Discount over the quantity, each rounded to cents. Example: UnitPrice
// 10, Charges 5, Discount 2, quantity 3 gives a charge of 1.67 (price 11.67), a discount of 0.67,
// and a result of 11.00.
double dUnitPrice = 0;
double dChage = 0;
double dProChage = 0;
double dDiscount = 0;
double dProDiscount = 0;
// Only the first LinePriceInfo and LineOverallTotals under the line are read; without
// LinePriceInfo the price starts at 0 and nothing is written back.
YFCElement LinePriceInfoEle=(YFCElement)OrdLineEle.getElementsByTagName("LinePriceInfo").item(0);

if(LinePriceInfoEle!=null){
  dUnitPrice = LinePriceInfoEle.getDoubleAttribute("UnitPrice");
}
YFCElement lineTotalEle = (YFCElement)OrdLineEle.getElementsByTagName("LineOverallTotals").item(0);
if(lineTotalEle!=null){
   dChage =  lineTotalEle.getDoubleAttribute("Charges");

  logger.debug("TWCCIncludeDisAndChrToUnitPriceForES :calcUnitPriceAfterDisAndCharge: Charges "+dChage);

   dDiscount =  lineTotalEle.getDoubleAttribute("Discount");

  logger.debug("TWCCIncludeDisAndChrToUnitPriceForES :calcUnitPriceAfterDisAndCharge:Discount "+dDiscount);
  // Proration needs a quantity of at least 1, so zero or fractional quantities leave the unit
  // price unadjusted.
  if(dChage>0 && lineQty>=1){
		  dProChage = dChage/lineQty;
		  dProChage = Math.round(dProChage * 100D)/100D;
		  dUnitPrice = dUnitPrice + dProChage;
          logger.debug("TWCCIncludeDisAndChrToUnitPriceForES :calcUnitPriceAfterDisAndCharge: Charges proration "+dProChage);
	}
	if(dDiscount>0 && lineQty>=1){
		  dProDiscount = dDiscount/lineQty;
		  dProDiscount  = Math.round(dProDiscount * 100D)/100D;

		  dUnitPrice = dUnitPrice -dProDiscount;
		  // Only the discount branch rounds the final price; with charges alone the price plus
		  // rounded charge is kept as is.
		  dUnitPrice = Math.round(dUnitPrice * 100D)/100D;
          logger.debug("TWCCIncludeDisAndChrToUnitPriceForES :calcUnitPriceAfterDisAndCharge: Discount proration"+dProDiscount);
          logger.debug("TWCCIncludeDisAndChrToUnitPriceForES :calcUnitPriceAfterDisAndCharge: dUnitPrice"+dUnitPrice);
	}
}
// The document's UnitPrice is replaced by the adjusted value, so any later read of this line
// starts from it.
if(LinePriceInfoEle!=null){
LinePriceInfoEle.setAttribute("UnitPrice",Double.toString(dUnitPrice));
}
return dUnitPrice;
}

/**
 * @param OrdTotalsEle
 * @param linesTotalAmt
 * @param CancelLinTotal
 * @throws Exception
 */
public void balanceOrdTotal(YFCElement OrdTotalsEle,double linesTotalAmt,double CancelLinTotal) throws Exception{
double dCalcOrdTotal = 0;
double dESCharges = 0;
double dGrandTax = 0;
double dGrandTotal = 0; 
double dDeferenceAmt =0;
dGrandTotal= OrdTotalsEle.getDoubleAttribute("GrandTotal");
dGrandTotal =dGrandTotal + CancelLinTotal;
OrdTotalsEle.setAttribute("GrandTotal",dGrandTotal);
dESCharges = OrdTotalsEle.getDoubleAttribute("ESHdrCharges");
dGrandTax = OrdTotalsEle.getDoubleAttribute("GrandTax");

// Negative header charges count as zero, both in the sum and in the document.
if(dESCharges <0){
	dESCharges=0;
	OrdTotalsEle.setAttribute("ESHdrCharges", "0.00");
}
dCalcOrdTotal = linesTotalAmt + dGrandTax +dESCharges + CancelLinTotal;

YFCElement ordEle =OrdTotalsEle.getParentElement();
if(ordEle!=null){
ordEle.setAttribute("OriginalTotalAmount",dGrandTotal);
}
logger.debug("TWCCIncludeDisAndChrToUnitPriceForES : balanceOrdTotal:  GrandTotal : "+dGrandTotal+"CalcOrdTotal : "+dCalcOrdTotal);

// The comparison is exact, so any rounding difference between the two totals triggers the
// overwrite.
if(dGrandTotal!=dCalcOrdTotal){
	OrdTotalsEle.setAttribute("GrandTotal",dCalcOrdTotal);
	ordEle.setAttribute("OriginalTotalAmount",dCalcOrdTotal);
}
}

/**
 * @param yfcInDoc
 * @throws Exception 
 */
public void changeLineOrderQtyToZero(YFCDocument yfcInDoc) throws Exception{
	// Values each line at its prorated price times OrderedQty when positive, otherwise
	// OriginalOrderedQty. A positive OrderedQty is moved into OriginalOrderedQty and OrderedQty
	// becomes zero. The order totals are then set to the line sum plus ESHdrCharges (default 0)
	// and GrandTax.
	YFCNodeList<YFCElement> ordLinList = null;
	YFCElement OrdEle = null;
	YFCElement ordLineE = null;
	double ordQty = 0;
	double orgOrdQty = 0;
	double proUnitPrice = 0;
	double linTotAmt = 0;
	double dESHdrChr = 0;
	double dGTax =0 ;
	double ordTotal = 0;
	OrdEle = yfcInDoc.getDocumentElement();
	ordLinList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", OrdEle);
	if(ordLinList!=null && ordLinList.getLength()>0){
		int lineCount = ordLinList.getLength();
		for ( int i=0 ; i< lineCount ; i++){
			ordLineE = (YFCElement) ordLinList.item(i);
			ordQty = ordLineE.getDoubleAttribute("OrderedQty");
			orgOrdQty = ordLineE.getDoubleAttribute("OriginalOrderedQty");
			if(ordQty>0){
				 proUnitPrice = calcUnitPriceAfterDisAndCharge(ordLineE, ordQty);
				 logger.debug("TWCCIncludeDisAndChrToUnitPriceForES :changeLineOrderQtyToZero: Prorated unit Price : "+proUnitPrice);
				 linTotAmt = linTotAmt + (proUnitPrice*ordQty);
				 	ordLineE.setAttribute("OrderedQty", "0.0");
				 	ordLineE.setAttribute("OriginalOrderedQty", ordQty);
			}else if(orgOrdQty>0){
				 proUnitPrice = calcUnitPriceAfterDisAndCharge(ordLineE, orgOrdQty);
				 logger.debug("TWCCIncludeDisAndChrToUnitPriceForES :changeLineOrderQtyToZero: Prorated unit Price : "+proUnitPrice);
				 linTotAmt = linTotAmt + (proUnitPrice*orgOrdQty);
			}
				logger.debug("changeLineOrderQtyToZero : In  Line Total "+orgOrdQty);
				ordQty = 0;
				orgOrdQty = 0;
				proUnitPrice=0;
				
		}
		logger.debug("TWCCIncludeDisAndChrToUnitPriceForES :changeLineOrderQtyToZero: Line Total : "+linTotAmt );
	}

	YFCElement OrdTotalsE = (YFCElement)OrdEle.getElementsByTagName("OverallTotals").item(0);
	// Without an OverallTotals element the line quantities still change but no totals are written.
	if(OrdTotalsE!=null){
		dESHdrChr = OrdTotalsE.getDoubleAttribute("ESHdrCharges",0);
		dGTax =  OrdTotalsE.getDoubleAttribute("GrandTax");
		ordTotal = linTotAmt + dESHdrChr + dGTax;
		OrdTotalsE.setAttribute("GrandTotal", ordTotal);
		OrdEle.setAttribute("OriginalTotalAmount", ordTotal);
	}
}

	/**
	 * @param yfcInDoc
	 * @param isResendOrdCreate
	 * @throws Exception 
	 */
public void removeBeforeReleaseCancelLines(YFCDocument yfcInDoc,boolean isResendOrdCreate) throws Exception{
		 // For each line, sums its status 9000 quantities into two groups: those whose
		 // OrderReleaseKey is longer than two characters after trimming, and all others. A line
		 // with OrderedQty 0 and only the second group is removed. Any other line gets
		 // OriginalOrderedQty set to OrderedQty plus the first group, and OrderedQty is raised to
		 // match when resending.
		 YFCNodeList<YFCElement> modOrdLineList = null;
		 YFCNodeList<YFCElement> cancelStList = null;
		 YFCElement ordLE = null;
		 YFCElement ordE = null;
		 double ordQty = 0;
		 double orgOrdQty = 0;
		 double beforeRelCancl = 0;
		 double afterRelCancel =0 ; 
		 String OLK = null;
		 String RK = null;
		 if(yfcInDoc!= null){
			ordE =  yfcInDoc.getDocumentElement();
			modOrdLineList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",ordE);
		 }
		 if(modOrdLineList!=null && modOrdLineList.getLength()>0){
			 int lCount = modOrdLineList.getLength();
			 int CLCount = 0;
			 for(int i=0;i<lCount;i++){
				 ordLE = (YFCElement) modOrdLineList.item(i);
				 ordQty = ordLE.getDoubleAttribute("OrderedQty");
				 OLK = ordLE.getAttribute("OrderLineKey");
				 // The path covers every line's statuses, but the OrderLineKey predicate keeps
				 // only the current line's entries.
				 cancelStList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine/OrderStatuses/OrderStatus[@Status='9000'][@OrderLineKey='"+OLK+"' ]",ordE);
				 
					 if(cancelStList!= null){
						 CLCount = cancelStList.getLength();
						 for(int j=0;j<CLCount;j++){	 
							 RK = ((YFCElement)cancelStList.item(j)).getAttribute("OrderReleaseKey");
							 if(RK !=null && (RK.trim().length()>2)){
							 afterRelCancel= afterRelCancel+ ((YFCElement)cancelStList.item(j)).getDoubleAttribute("StatusQty");
							 }else{
								 beforeRelCancl = beforeRelCancl + ((YFCElement)cancelStList.item(j)).getDoubleAttribute("StatusQty");
							 }
							 
						 }
						 
					 }
					 // Example: OrderedQty 2 with 1 released and 3 unreleased status quantity
					 // keeps the line with OriginalOrderedQty 3; OrderedQty 0 with only unreleased
					 // quantity removes it.
					 if(ordQty==0 && beforeRelCancl> 0 && afterRelCancel==0 ){
						 ordLE.getParentElement().removeChild(ordLE);
					 }else{
							 orgOrdQty = ordQty+afterRelCancel;
							 ordLE.setAttribute("OriginalOrderedQty", orgOrdQty);
							 if(isResendOrdCreate==true){
							 ordLE.setAttribute("OrderedQty", orgOrdQty);
							 }
					 }
					 logger.debug("removeBeforeReleaseCancelLines : In  Line Total "+orgOrdQty);
					  	ordQty = 0;
					 	orgOrdQty = 0;
					 	// Both accumulators must start at zero for each line, or quantities would
					 	// carry into the next line's decision.
					 	beforeRelCancl =0;
						afterRelCancel =0 ; 
						RK = null;
						OLK = null;
						ordLE = null;
						cancelStList =null;
			 }
		 }
	}
}
