/* Stand-in for the host's com.yantra.shared.dbclasses.YFS_Line_ChargesBase: a row of YFS_LINE_CHARGES. */
package com.yantra.shared.dbclasses;

import standin.Database;

public class YFS_Line_ChargesBase extends Database.Row {

	public String getLine_Charges_Key() {
		return getString("LINE_CHARGES_KEY");
	}

	public void setHeader_Key(String value) {
		set("HEADER_KEY", value);
	}

	public void setLine_Key(String value) {
		set("LINE_KEY", value);
	}
}
