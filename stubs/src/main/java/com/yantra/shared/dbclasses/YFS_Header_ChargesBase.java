/* Stand-in for the host's com.yantra.shared.dbclasses.YFS_Header_ChargesBase: a row of YFS_HEADER_CHARGES. */
package com.yantra.shared.dbclasses;

import standin.Database;

public class YFS_Header_ChargesBase extends Database.Row {

	public String getHeader_Charges_Key() {
		return getString("HEADER_CHARGES_KEY");
	}

	public void setHeader_Key(String value) {
		set("HEADER_KEY", value);
	}
}
