/*
 * Holds one order line's key, unit price, quantity and a final return price. Instances compare by
 * price alone, so sorting a list of them arranges lines in ascending price order.
 */
package com.jalleno.oms.returns.api;

  public class TWCCSalesOrderHigherLinePriceBean implements Comparable<TWCCSalesOrderHigherLinePriceBean> 
{
	
	  Float price = null;
	  Float qty = null;
	  public Float getQty() {
		return qty;
	}

	public void setQty(Float qty) {
		this.qty = qty;
	}

	public String getOLK() {
		return OLK;
	}

	public void setOLK(String oLK) {
		OLK = oLK;
	}

	public Float getPrice() 
	{
		return price;
	}

	public void setPrice(Float price) 
	{
		this.price = price;
	}
	  
	/**
	 * Carried alongside the line but not used in the comparison.
	 */
	Float finalPriceForReturn = null;
	String OLK = null;
	
	public TWCCSalesOrderHigherLinePriceBean(String OLK,Float price,Float qty,Float finalPriceForReturn)
	{
		this.OLK = OLK;
		this.price = price;
		this.qty = qty;
		this.finalPriceForReturn = finalPriceForReturn;
		
	}

	/**
	 * Compares prices only with Float.compareTo; for example, 10.0 against 25.5 gives a negative
	 * result, so the cheaper line sorts first and quantity is ignored.
	 */
	@Override
	public int compareTo(TWCCSalesOrderHigherLinePriceBean comparePrice) 
	{
		Float compareQuantity = comparePrice.getPrice(); 

		return this.price.compareTo(compareQuantity);
	}

	public Float getFinalPriceForReturn() {
		return finalPriceForReturn;
	}

	public void setFinalPriceForReturn(Float finalPriceForReturn) {
		this.finalPriceForReturn = finalPriceForReturn;
	}	  
	
}
