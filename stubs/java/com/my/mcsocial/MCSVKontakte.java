// Stand-in for the maker's social SDK VKontakte network: signs in at once and accepts posts without
// sending anything (see MCSocial).
package com.my.mcsocial;

public class MCSVKontakte extends MCSocial {
    private static MCSVKontakte sInstance;

    public static synchronized MCSVKontakte instance() {
        if (sInstance == null) {
            sInstance = new MCSVKontakte();
        }
        return sInstance;
    }

    public static void setParams(String appId) {
    }

    @Override
    public int socialId() {
        return 5;
    }
}
