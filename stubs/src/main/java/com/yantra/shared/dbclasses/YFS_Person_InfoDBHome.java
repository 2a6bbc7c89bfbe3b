/* Stand-in for the host's com.yantra.shared.dbclasses.YFS_Person_InfoDBHome: the entity layer's YFS_PERSON_INFO. */
package com.yantra.shared.dbclasses;

import com.yantra.shared.dbi.YFS_Person_Info;

import standin.Database;

public class YFS_Person_InfoDBHome extends Database.Home<YFS_Person_Info> {

	private static final YFS_Person_InfoDBHome INSTANCE = new YFS_Person_InfoDBHome();

	private YFS_Person_InfoDBHome() {
		super("YFS_PERSON_INFO", "PERSON_INFO_KEY", YFS_Person_Info::new);
	}

	public static YFS_Person_InfoDBHome getInstance() {
		return INSTANCE;
	}
}
