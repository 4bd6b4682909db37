// Stand-in for the maker's social SDK Odnoklassniki network: signs in at once and accepts posts without
// sending anything (see MCSocial).
package com.my.mcsocial;

public class MCSOdnoklassniki extends MCSocial {
    private static MCSOdnoklassniki sInstance;

    public static synchronized MCSOdnoklassniki instance() {
        if (sInstance == null) {
            sInstance = new MCSOdnoklassniki();
        }
        return sInstance;
    }

    public static void setParams(String appId, String publicKey, String secretKey) {
    }

    @Override
    public int socialId() {
        return 3;
    }
}
