package com.fenlatia.sterling.enterprise.oms.release.vo;

/**
 * Order line snapshot whose quantity and hold flag are kept as strings, so callers parse or
 * compare them as text themselves.
 */
public class FenlatiaEntOrderPicVO 
{
	private String strOrdQty;
	private String strOnHold;
	private String strJestaLineNo;
	
	/**
	 * @return the strJestaLineNo
	 */
	public String getStrJestaLineNo() {
		return strJestaLineNo;
	}
	/**
	 * @param strJestaLineNo the strJestaLineNo to set
	 */
	public void setStrJestaLineNo(String strJestaLineNo) {
		this.strJestaLineNo = strJestaLineNo;
	}	
	/**
	 * @return the strOrdQty
	 */
	public String getStrOrdQty() {
		return strOrdQty;
	}
	/**
	 * @param strOrdQty the strOrdQty to set
	 */
	public void setStrOrdQty(String strOrdQty) {
		this.strOrdQty = strOrdQty;
	}
	/**
	 * @return the strOnHold
	 */
	public String getStrOnHold() {
		return strOnHold;
	}
	/**
	 * @param strOnHold the strOnHold to set
	 */
	public void setStrOnHold(String strOnHold) {
		this.strOnHold = strOnHold;
	}
	
	
	
}
