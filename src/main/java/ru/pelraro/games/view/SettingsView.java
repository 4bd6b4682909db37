/*
 * Inflates its layout without a parent and wraps it in a popup that is full width and as tall as
 * its content. Its single action is forwarded to a LogoutListener, and show places it on top of a
 * given view. setAccount may be called before or after showing to update the account text.
 */
package ru.pelraro.games.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import ru.pelraro.games.R;
import ru.pelraro.games.util.TypefaceUtil;

/**
 * Settings of the signed-in user, shown over the top of the screen content: the account and a
 * logout button. Touching outside closes it.
 */
public class SettingsView extends PopupWindow {

    /**
     * Told when the user taps logout. Logging out and closing the view is left to it.
     */
    public interface LogoutListener {
        void onSettingsLogout();
    }

    private TextView accountTextView;

    private LogoutListener logoutListener;

    public SettingsView(Context context) {
        // No parent is passed to inflate, so the root's own layout params are dropped and the
        // popup sizes given here apply.
        super(LayoutInflater.from(context).inflate(R.layout.view_settings, null, false),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = getContentView();
        accountTextView = (TextView) view.findViewById(R.id.view_settings_account);
        Button logoutButton = (Button) view.findViewById(R.id.view_settings_logout_button);
        accountTextView.setTypeface(TypefaceUtil.get(context, TypefaceUtil.ROBOTO));
        logoutButton.setTypeface(TypefaceUtil.get(context, TypefaceUtil.ROBOTO));
        // With no listener set, a logout tap does nothing.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logoutListener != null) {
                    logoutListener.onSettingsLogout();
                }
            }
        });
        // A background is needed for touches outside to close the window.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.view_settings_bg)));
        setOutsideTouchable(true);
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public void setAccount(String account) {
        accountTextView.setText(account);
    }

    /**
     * Shows the view at the top of the given view, as wide as it.
     */
    public void show(View parent) {
        int[] location = new int[2];
        // Window coordinates suit showAtLocation, which takes offsets within the parent's window.
        // For example, a parent at (0, 120) puts the popup's top-left corner there.
        parent.getLocationInWindow(location);
        // The width is read at show time, so the popup follows the parent's current width. The
        // parent must already be laid out, or the width is 0.
        setWidth(parent.getWidth());
        showAtLocation(parent, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
    }
}
