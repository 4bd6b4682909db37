// Stand-in for the maker's social SDK Twitter network: signs in at once and accepts posts without
// sending anything (see MCSocial).
package com.my.mcsocial;

public class MCSTwitter extends MCSocial {
    private static MCSTwitter sInstance;

    public static synchronized MCSTwitter instance() {
        if (sInstance == null) {
            sInstance = new MCSTwitter();
        }
        return sInstance;
    }

    public static void setParams(String consumerKey, String consumerSecret, String callbackUrl) {
    }

    @Override
    public int socialId() {
        return 2;
    }
}
