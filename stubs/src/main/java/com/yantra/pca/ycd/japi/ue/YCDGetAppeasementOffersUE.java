/* Stand-in for the host's com.yantra.pca.ycd.japi.ue.YCDGetAppeasementOffersUE: a user exit the host calls. */
package com.yantra.pca.ycd.japi.ue;

import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;
import org.w3c.dom.Document;

public interface YCDGetAppeasementOffersUE {

	Document getAppeasementOffers(YFSEnvironment env, Document input) throws YFSUserExitException;
}
