/* Stand-in for the host's com.yantra.yfs.japi.ue.YFSCollectionStoredValueCardUE: a user exit the host calls. */
package com.yantra.yfs.japi.ue;

import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSExtnPaymentCollectionInputStruct;
import com.yantra.yfs.japi.YFSExtnPaymentCollectionOutputStruct;
import com.yantra.yfs.japi.YFSUserExitException;

public interface YFSCollectionStoredValueCardUE {

	YFSExtnPaymentCollectionOutputStruct collectionStoredValueCard(YFSEnvironment env, YFSExtnPaymentCollectionInputStruct input) throws YFSUserExitException;
}
