/*
 * Entry screen for games offering two tiles, mobile and PC/consoles; each opens WhatsplayActivity
 * with the matching MOBILE extra. On creation it also calls the inherited selectItem(-1), resets
 * the "games" counter through clearCouner, and gives both labels a light Roboto typeface.
 */
package ru.pelraro.games.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.games.R;
import ru.pelraro.games.util.TypefaceUtil;

public class WhatsplayGroupChooserActivity extends LeftMenuActivity{


    public static void start(Context context) {
        Intent intent = new Intent(context, WhatsplayGroupChooserActivity.class);
        // With CLEAR_TOP, if this screen is already in the task, the activities above it are
        // finished and that instance is brought forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_whatsplay);
        setCurrentHighlightedMenuItem(getString(R.string.menu_item_games));

        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        initViews();

        // Uses the application context, so the call does not hold on to this activity.
        clearCouner("games",getApplicationContext());


        TextView mobileTextView = (TextView) findViewById(R.id.games_for_mobile_devices);
        mobileTextView.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT));

        TextView pcTextView = (TextView) findViewById(R.id.games_for_pc_and_consoles);
        pcTextView.setTypeface(TypefaceUtil.get(this, TypefaceUtil.ROBOTO_LIGHT));
    }

    private void initViews() {
        selectItem(-1);

        RelativeLayout mobileLayout  = (RelativeLayout)findViewById(R.id.viewMobile);
        mobileLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WhatsplayActivity.startMobile(WhatsplayGroupChooserActivity.this);
            }
        });

        RelativeLayout pcLayout  = (RelativeLayout)findViewById(R.id.viewPc);
        pcLayout.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WhatsplayActivity.start(WhatsplayGroupChooserActivity.this);

            }
        });
    }
}
