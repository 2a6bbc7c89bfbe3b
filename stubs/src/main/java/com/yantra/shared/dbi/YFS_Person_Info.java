/* Stand-in for the host's com.yantra.shared.dbi.YFS_Person_Info: a row of YFS_PERSON_INFO as the entity layer lists it. */
package com.yantra.shared.dbi;

import com.yantra.shared.dbclasses.YFS_Person_InfoBase;

public class YFS_Person_Info extends YFS_Person_InfoBase {

	public String getAddress_Line2() {
		return getString("ADDRESS_LINE2");
	}

	public String getAddress_Line3() {
		return getString("ADDRESS_LINE3");
	}

	public String getAddress_Line4() {
		return getString("ADDRESS_LINE4");
	}

	public String getAddress_Line5() {
		return getString("ADDRESS_LINE5");
	}

	public String getAddress_Line6() {
		return getString("ADDRESS_LINE6");
	}

	public String getCity() {
		return getString("CITY");
	}

	public String getCountry() {
		return getString("COUNTRY");
	}

	public String getDay_Phone() {
		return getString("DAY_PHONE");
	}

	public String getEmailid() {
		return getString("EMAILID");
	}

	public String getFirst_Name() {
		return getString("FIRST_NAME");
	}

	public String getIs_Address_Verified() {
		return getString("IS_ADDRESS_VERIFIED");
	}

	public String getLast_Name() {
		return getString("LAST_NAME");
	}

	public String getState() {
		return getString("STATE");
	}

	public String getZip_Code() {
		return getString("ZIP_CODE");
	}
}
