/* Stand-in for the host's com.yantra.shared.dbclasses.YFS_Person_InfoBase: a row of YFS_PERSON_INFO. */
package com.yantra.shared.dbclasses;

import standin.Database;

public class YFS_Person_InfoBase extends Database.Row {

	public String getPerson_Info_Key() {
		return getString("PERSON_INFO_KEY");
	}

	public String getAddress_Line1() {
		return getString("ADDRESS_LINE1");
	}

	public void setAddress_Line1(String value) {
		set("ADDRESS_LINE1", value);
	}

	public void setAddress_Line2(String value) {
		set("ADDRESS_LINE2", value);
	}

	public void setAddress_Line3(String value) {
		set("ADDRESS_LINE3", value);
	}

	public void setAddress_Line4(String value) {
		set("ADDRESS_LINE4", value);
	}

	public void setAddress_Line5(String value) {
		set("ADDRESS_LINE5", value);
	}

	public void setAddress_Line6(String value) {
		set("ADDRESS_LINE6", value);
	}

	public void setCity(String value) {
		set("CITY", value);
	}

	public void setCountry(String value) {
		set("COUNTRY", value);
	}

	public void setDay_Phone(String value) {
		set("DAY_PHONE", value);
	}

	public void setEmailid(String value) {
		set("EMAILID", value);
	}

	public void setFirst_Name(String value) {
		set("FIRST_NAME", value);
	}

	public void setIs_Address_Verified(String value) {
		set("IS_ADDRESS_VERIFIED", value);
	}

	public void setLast_Name(String value) {
		set("LAST_NAME", value);
	}

	public void setState(String value) {
		set("STATE", value);
	}

	public void setZip_Code(String value) {
		set("ZIP_CODE", value);
	}
}
