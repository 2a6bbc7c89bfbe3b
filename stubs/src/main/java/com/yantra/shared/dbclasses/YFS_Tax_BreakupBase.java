/* Stand-in for the host's com.yantra.shared.dbclasses.YFS_Tax_BreakupBase: a row of YFS_TAX_BREAKUP. */
package com.yantra.shared.dbclasses;

import standin.Database;

public class YFS_Tax_BreakupBase extends Database.Row {

	public String getTax_Breakup_Key() {
		return getString("TAX_BREAKUP_KEY");
	}

	public String getHeader_Key() {
		return getString("HEADER_KEY");
	}

	public String getLine_Key() {
		return getString("LINE_KEY");
	}

	public void setHeader_Key(String value) {
		set("HEADER_KEY", value);
	}

	public void setLine_Key(String value) {
		set("LINE_KEY", value);
	}

	public void setTax(double value) {
		set("TAX", Double.valueOf(value));
	}
}
