// Stand-in for the maker's social SDK base class MCSocial: no social network is reached. Sign-in
// answers at once with success, and a post is accepted and reported done without being sent.
package com.my.mcsocial;

import android.content.Context;

public abstract class MCSocial {

    public interface LoginCallback {
        void onSuccess(MCSocial social);

        void onError(MCSocial social, MCSocialException error);
    }

    public interface PostOnWallCallback {
        void onSuccess(MCSocial social, MCSPost post);

        void onError(MCSocial social, MCSocialException error);
    }

    public static void init(Context context) {
    }

    /**
     * The network's number: 1 Facebook, 2 Twitter, 3 Odnoklassniki, 5 VKontakte.
     */
    public abstract int socialId();

    public void login(LoginCallback callback) {
        callback.onSuccess(this);
    }

    public void postOnWall(MCSPost post, PostOnWallCallback callback) {
        callback.onSuccess(this, post);
    }

    public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
        postOnWall(post, callback);
    }
}
