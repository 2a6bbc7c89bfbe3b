/* Stand-in for the host's com.yantra.shared.dbclasses.YFS_Tax_BreakupDBHome: the entity layer's YFS_TAX_BREAKUP. */
package com.yantra.shared.dbclasses;

import standin.Database;

public class YFS_Tax_BreakupDBHome extends Database.Home<YFS_Tax_BreakupBase> {

	private static final YFS_Tax_BreakupDBHome INSTANCE = new YFS_Tax_BreakupDBHome();

	private YFS_Tax_BreakupDBHome() {
		super("YFS_TAX_BREAKUP", "TAX_BREAKUP_KEY", YFS_Tax_BreakupBase::new);
	}

	public static YFS_Tax_BreakupDBHome getInstance() {
		return INSTANCE;
	}
}
