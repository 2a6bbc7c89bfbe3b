/* Stand-in for the host's generated com.yantra.shared.dbclasses.EXTN_Gift_Card_DataDBHome: the entity layer's
 * EXTN_GIFT_CARD_DATA (a table of the project's own schema). */
package com.yantra.shared.dbclasses;

import com.yantra.custom.dbi.EXTN_Gift_Card_Data;

import standin.Database;

public class EXTN_Gift_Card_DataDBHome extends Database.Home<EXTN_Gift_Card_Data> {

	private static final EXTN_Gift_Card_DataDBHome INSTANCE = new EXTN_Gift_Card_DataDBHome();

	private EXTN_Gift_Card_DataDBHome() {
		super("EXTN_GIFT_CARD_DATA", "GIFT_CARD_DATA_KEY", EXTN_Gift_Card_Data::new);
	}

	public static EXTN_Gift_Card_DataDBHome getInstance() {
		return INSTANCE;
	}
}
