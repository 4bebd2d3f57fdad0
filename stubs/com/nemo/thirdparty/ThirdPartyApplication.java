// Stand-in for the third-party SDKs' Application base. The push and identity services are not
// rebuilt: whoever runs the app hands the identity in by calling onIdentityReceived.
package com.nemo.thirdparty;

import android.app.Application;

public abstract class ThirdPartyApplication extends Application {

    /**
     * Called by the third-party SDKs with the device's identity.
     */
    protected abstract void onIdentityReceived(String mid, String oneSignalId);
}
