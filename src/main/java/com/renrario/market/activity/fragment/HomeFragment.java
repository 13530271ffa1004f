/*
 * Hosts the home tab as child fragments in R.id.content. A MachHomeFragment is added when the view
 * is created. A MachTypeFragment is layered on top when the home fragment reports a digger or
 * loader choice through onFragmentChanged. The home fragment is hidden rather than removed.
 * onBackPressed, also reached via onFragmentBack from the type page's back button, removes the
 * type page and shows home again. currentFragment holds the type page that back should remove.
 */
package com.renrario.market.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrario.market.BaseFragment;
import com.renrario.market.R;
import com.renrario.market.listener.OnFragmentChangedListener;

public class HomeFragment extends BaseFragment implements OnFragmentChangedListener {

    private static final String TAG = "HomeFragment";

    private MachHomeFragment homeFragment;

    private Fragment currentFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content, homeFragment = new MachHomeFragment(HomeFragment.this));
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onFragmentChanged(int machType) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Each case passes this fragment as the listener, so the new page's back button returns
        // here through onFragmentBack.
        switch (machType) {
            case MachTypeFragment.MACHTYPE_DIGGER:
                ft.add(R.id.content, currentFragment = MachTypeFragment.newInstance(MachTypeFragment.MACHTYPE_DIGGER, HomeFragment.this));
                break;
            case MachTypeFragment.MACHTYPE_LOADER:
                ft.add(R.id.content, currentFragment = MachTypeFragment.newInstance(MachTypeFragment.MACHTYPE_LOADER, HomeFragment.this));
                break;
        }
        ft.hide(homeFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns true when a type page was open and has been removed, so the caller can treat the
     * back press as handled; false means nothing was stacked. If homeFragment is null, a new
     * MachHomeFragment is added in its place.
     */
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed");
        if (currentFragment != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(currentFragment);
            if (homeFragment != null) {
                ft.show(homeFragment);
            } else {
                ft.add(R.id.content, homeFragment = new MachHomeFragment(HomeFragment.this));
            }
            currentFragment = null;
            ft.commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    @Override
    public void onFragmentBack() {
        onBackPressed();
    }

}
