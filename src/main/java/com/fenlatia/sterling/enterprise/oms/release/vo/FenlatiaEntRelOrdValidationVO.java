/*
 * Carries the working collections of a release-order validation as one bundle: a map from string
 * keys to FenlatiaEntOrderPicVO entries, an order-quantity total held as a String, and further
 * string-keyed sets and maps. Each setter stores the given reference and each getter returns it as
 * is. A caller that fills a collection returned here therefore changes the state that every other
 * holder of this object sees. Every field stays null until its setter is called, so readers must
 * set it or null-check it first.
 */
package com.fenlatia.sterling.enterprise.oms.release.vo;

import java.util.HashMap;
import java.util.HashSet;

public class FenlatiaEntRelOrdValidationVO 
{
	/**
	 * Each entry's order quantity and on-hold flag are also Strings, so any arithmetic needs
	 * parsing by the caller.
	 */
	private HashMap<String, FenlatiaEntOrderPicVO> hmOrdPicture;
	private String strTotOrdQty;
	private HashSet<String> hsOLOnHoldNSameStyClr;
	/**
	 * Values are StringBuilders, so text can be appended to an entry in place without putting it
	 * back into the map.
	 */
	private HashMap<String, StringBuilder> hmSameStyClrNotOnHold;
	private HashMap<String, Integer> hmOlkTtlOrdQtySameStyClr;
	private HashSet<String> hsLineOnHoldJesta;
	private HashMap<String, Integer> hmHundredPercChkOLKTtlSchQty;
	
	
	/**
	 * @return the hmOrdPicture
	 */
	public HashMap<String, FenlatiaEntOrderPicVO> getHmOrdPicture() {
		return hmOrdPicture;
	}
	/**
	 * @param hmOrdPicture the hmOrdPicture to set
	 */
	public void setHmOrdPicture(HashMap<String, FenlatiaEntOrderPicVO> hmOrdPicture) {
		this.hmOrdPicture = hmOrdPicture;
	}
	/**
	 * @return the strTotOrdQty
	 */
	public String getStrTotOrdQty() {
		return strTotOrdQty;
	}
	/**
	 * @param strTotOrdQty the strTotOrdQty to set
	 */
	public void setStrTotOrdQty(String strTotOrdQty) {
		this.strTotOrdQty = strTotOrdQty;
	}
	
	/**
	 * @return the hsOLOnHoldNSameStyClr
	 */
	public HashSet<String> getHsOLOnHoldNSameStyClr() {
		return hsOLOnHoldNSameStyClr;
	}
	/**
	 * @param hsOLOnHoldNSameStyClr the hsOLOnHoldNSameStyClr to set
	 */
	public void setHsOLOnHoldNSameStyClr(HashSet<String> hsOLOnHoldNSameStyClr) {
		this.hsOLOnHoldNSameStyClr = hsOLOnHoldNSameStyClr;
	}
	/**
	 * @return the hmSameStyClrNotOnHold
	 */
	public HashMap<String, StringBuilder> getHmSameStyClrNotOnHold() {
		return hmSameStyClrNotOnHold;
	}
	/**
	 * @param hmSameStyClrNotOnHold the hmSameStyClrNotOnHold to set
	 */
	public void setHmSameStyClrNotOnHold(HashMap<String, StringBuilder> hmSameStyClrNotOnHold) {
		this.hmSameStyClrNotOnHold = hmSameStyClrNotOnHold;
	}
	/**
	 * @return the hmOlkTtlOrdQtySameStyClr
	 */
	public HashMap<String, Integer> getHmOlkTtlOrdQtySameStyClr() {
		return hmOlkTtlOrdQtySameStyClr;
	}
	/**
	 * @param hmOlkTtlOrdQtySameStyClr the hmOlkTtlOrdQtySameStyClr to set
	 */
	public void setHmOlkTtlOrdQtySameStyClr(
			HashMap<String, Integer> hmOlkTtlOrdQtySameStyClr) {
		this.hmOlkTtlOrdQtySameStyClr = hmOlkTtlOrdQtySameStyClr;
	}
	public HashMap<String, Integer> getHmHundredPercChkOLKTtlSchQty() {
		return hmHundredPercChkOLKTtlSchQty;
	}
	public void setHmHundredPercChkOLKTtlSchQty(
			HashMap<String, Integer> hmHundredPercChkOLKTtlSchQty) {
		this.hmHundredPercChkOLKTtlSchQty = hmHundredPercChkOLKTtlSchQty;
	}
	public HashSet<String> getHsLineOnHoldJesta() {
		return hsLineOnHoldJesta;
	}
	public void setHsLineOnHoldJesta(HashSet<String> hsLineOnHoldJesta) {
		this.hsLineOnHoldJesta = hsLineOnHoldJesta;
	}


}
