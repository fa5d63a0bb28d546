/*
 * Owns one IdentityResult and fills its ids from the given Context when init is called.
 */
package channel;

import android.content.Context;

import identity.IdentityResult;

public class ChannelManager {
    public final IdentityResult identityResult = new IdentityResult();

    public ChannelManager() {
    }

    public IdentityResult getIdentityResult() {
        return identityResult;
    }

    public void init(Context context) {
        identityResult.refreshIds(context);
    }
}
