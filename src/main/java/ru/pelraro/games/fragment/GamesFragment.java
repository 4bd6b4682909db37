/*
 * Game-category picker in which two tappable areas each swap the fragment's inner container for a
 * GameListFragment, mobile or PC/console. Each swap goes onto the child fragment manager's back
 * stack. onBackPressed pops that stack before deferring to BaseFragment, so back returns to the
 * picker instead of leaving it.
 */
package ru.pelraro.games.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.games.R;
import ru.pelraro.games.util.TypefaceUtil;

public class GamesFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.games_fragment, container, false);
        initViews(view);

        return view;
    }

    @Override
    public boolean onBackPressed()
    {
        // Back first pops the child stack, returning from a list to the picker with the picker's
        // title, and reports the press as handled.
        FragmentManager fm = getChildFragmentManager();
        if(fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            getSupportActionBar().setTitle(R.string.games_title);
            return true;
        }
        // With nothing stacked, the press goes to BaseFragment's handling.
        return super.onBackPressed();
    }

    private void initViews(View view)
    {
        TextView gamesForMobileDevices = (TextView) view.findViewById(R.id.games_for_mobile_devices);
        // Both labels get the Roboto Light typeface through TypefaceUtil.
        gamesForMobileDevices.setTypeface(TypefaceUtil.get(getActivity(), TypefaceUtil.ROBOTO_LIGHT));

        TextView gamesForPcAndConsoles = (TextView) view.findViewById(R.id.games_for_pc_and_consoles);
        gamesForPcAndConsoles.setTypeface(TypefaceUtil.get(getActivity(), TypefaceUtil.ROBOTO_LIGHT));

        RelativeLayout mobileView = (RelativeLayout) view.findViewById(R.id.viewMobile);
        mobileView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Replacing inside the child manager and adding to its back stack is what lets
                // onBackPressed return here.
                getChildFragmentManager().beginTransaction()
                                         .replace(R.id.games_fragment_layout, GameListFragment.createInstance(true))
                                         .addToBackStack(null)
                                         .commit();
            }
        });

        RelativeLayout pcView = (RelativeLayout) view.findViewById(R.id.viewPc);
        pcView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // true selects the mobile list above; false here selects the PC and console list.
                getChildFragmentManager().beginTransaction()
                                         .replace(R.id.games_fragment_layout, GameListFragment.createInstance(false))
                                         .addToBackStack(null)
                                         .commit();
            }
        });
    }
}
