/* Stand-in for the host's com.yantra.shared.dbclasses.YFS_Line_ChargesDBHome: the entity layer's YFS_LINE_CHARGES. */
package com.yantra.shared.dbclasses;

import standin.Database;

public class YFS_Line_ChargesDBHome extends Database.Home<YFS_Line_ChargesBase> {

	private static final YFS_Line_ChargesDBHome INSTANCE = new YFS_Line_ChargesDBHome();

	private YFS_Line_ChargesDBHome() {
		super("YFS_LINE_CHARGES", "LINE_CHARGES_KEY", YFS_Line_ChargesBase::new);
	}

	public static YFS_Line_ChargesDBHome getInstance() {
		return INSTANCE;
	}
}
