/* Stand-in for the host's generated com.yantra.custom.dbi.EXTN_Gift_Card_Data: a row of the project's EXTN_GIFT_CARD_DATA. */
package com.yantra.custom.dbi;

import standin.Database;

public class EXTN_Gift_Card_Data extends Database.Row {

	public String getGift_Card_Data_Key() {
		return getString("GIFT_CARD_DATA_KEY");
	}

	public String getGift_Card_Number() {
		return getString("GIFT_CARD_NUMBER");
	}

	public String getGift_Card_Pin() {
		return getString("GIFT_CARD_PIN");
	}
}
