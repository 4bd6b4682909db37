// Stand-in for the maker's social SDK Facebook network: signs in at once and accepts posts without
// sending anything (see MCSocial).
package com.my.mcsocial;

public class MCSFacebook extends MCSocial {
    private static MCSFacebook sInstance;

    public static synchronized MCSFacebook instance() {
        if (sInstance == null) {
            sInstance = new MCSFacebook();
        }
        return sInstance;
    }

    public static void setParams(String appId) {
    }

    @Override
    public int socialId() {
        return 1;
    }
}
