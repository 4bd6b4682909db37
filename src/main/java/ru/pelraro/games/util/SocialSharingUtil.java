/*
 * Shares a message and link to one of several social networks through the MCSocial library. Each
 * share method logs in through its network's singleton and, once login succeeds, calls the
 * listener's onAuth and passes the same activity, data and listener to post. post copies the
 * ShareData into an MCSPost and sends it either through a dialog or straight to the wall,
 * depending on the network id. On success it calls onShare and shows a confirmation naming the
 * network from getSocialName.
 */
package ru.pelraro.games.util;

import android.app.Activity;
import android.content.Context;

import com.my.mcsocial.MCSFacebook;
import com.my.mcsocial.MCSOdnoklassniki;
import com.my.mcsocial.MCSPost;
import com.my.mcsocial.MCSTwitter;
import com.my.mcsocial.MCSVKontakte;
import com.my.mcsocial.MCSocial;
import com.my.mcsocial.MCSocialException;

import ru.pelraro.games.R;

public class SocialSharingUtil {
  /**
   * Mutable holder for what to share: message becomes the post text and url becomes the post link.
   */
  public static class ShareData {
    public String url;
    public String message;
  }

  /**
   * Callbacks in the order of the flow: onAuth after a successful login, before posting starts;
   * onShare after the post succeeds, before the confirmation is shown.
   */
  public interface ShareListener {
    void onAuth();

    void onShare();
  }

  public static void shareToVk(final Activity activity, final ShareData post, final ShareListener listener) {
    MCSVKontakte.instance().login(new MCSocial.LoginCallback() {
      @Override
      public void onSuccess(MCSocial social) {
        listener.onAuth();
        SocialSharingUtil.post(activity, post, social, listener);
      }

      @Override
      public void onError(MCSocial social, MCSocialException error) {

      }
    });
  }

  public static void shareToFb(final Activity activity, final ShareData post, final ShareListener listener) {
    MCSFacebook.instance().login(new MCSocial.LoginCallback() {
      @Override
      public void onSuccess(MCSocial social) {
        listener.onAuth();
        SocialSharingUtil.post(activity, post, social, listener);
      }

      @Override
      public void onError(MCSocial social, MCSocialException error) {

      }
    });
  }

  public static void shareToTwitter(final Activity activity, final ShareData post, final ShareListener listener) {
    // This network gets the link inside the text and no separate link, so the caller's object is
    // changed in place. For example, message "Hi" with url "U" becomes "Hi U" and url becomes
    // null. A null url appends the text "null".
    post.message += " " + post.url;
    post.url = null;
    MCSTwitter.instance().login(new MCSocial.LoginCallback() {
      @Override
      public void onSuccess(MCSocial social) {
        listener.onAuth();
        SocialSharingUtil.post(activity, post, social, listener);
      }

      @Override
      public void onError(MCSocial social, MCSocialException error) {

      }
    });
  }

  public static void shareToOk(final Activity activity, final ShareData post, final ShareListener listener) {
    MCSOdnoklassniki.instance().login(new MCSocial.LoginCallback() {
      @Override
      public void onSuccess(MCSocial social) {
        listener.onAuth();
        SocialSharingUtil.post(activity, post, social, listener);
      }

      @Override
      public void onError(MCSocial social, MCSocialException error) {

      }
    });
  }

  public static void shareToMailRu(final Activity activity, final ShareData post, final ShareListener listener) {
  }

  private static void post(final Activity activity, final ShareData post, final MCSocial social, final ShareListener listener) {
    MCSPost mcsPost = new MCSPost();
    mcsPost.message = post.message;
    mcsPost.link = post.url;

    MCSocial.PostOnWallCallback callback = new MCSocial.PostOnWallCallback() {
      @Override
      public void onSuccess(MCSocial mcSocial, MCSPost post) {
        listener.onShare();
        UiUtil.showSharingConfirmation(activity, getSocialName(activity, social));
      }

      @Override
      public void onError(MCSocial mcSocial, MCSocialException error) {

      }
    };
    // Facebook (id 1) posts through a dialog
    if (social.socialId() == 1) {
      social.postOnWallDialog(mcsPost, callback);
    } else {
      social.postOnWall(mcsPost, callback);
    }
  }

  /**
   * Maps the library's network id to a localized label: 1 to the share_dialog_fb string, 2 to _tw,
   * 3 to _ondk, 4 to _myworld and 5 to _vk. Any other id yields an empty string.
   */
  private static String getSocialName(Context context, MCSocial social) {
    String name;
    switch (social.socialId()) {
      case 1:
        name = context.getString(R.string.share_dialog_fb);
        break;
      case 2:
        name = context.getString(R.string.share_dialog_tw);
        break;
      case 3:
        name = context.getString(R.string.share_dialog_ondk);
        break;
      case 4:
        name = context.getString(R.string.share_dialog_myworld);
        break;
      case 5:
        name = context.getString(R.string.share_dialog_vk);
        break;
      default:
        name = "";
    }
    return name;
  }
}
