/* Stand-in for the host's com.yantra.shared.dbclasses.YFS_Header_ChargesDBHome: the entity layer's YFS_HEADER_CHARGES. */
package com.yantra.shared.dbclasses;

import standin.Database;

public class YFS_Header_ChargesDBHome extends Database.Home<YFS_Header_ChargesBase> {

	private static final YFS_Header_ChargesDBHome INSTANCE = new YFS_Header_ChargesDBHome();

	private YFS_Header_ChargesDBHome() {
		super("YFS_HEADER_CHARGES", "HEADER_CHARGES_KEY", YFS_Header_ChargesBase::new);
	}

	public static YFS_Header_ChargesDBHome getInstance() {
		return INSTANCE;
	}
}
