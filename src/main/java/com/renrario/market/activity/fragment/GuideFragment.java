package com.renrario.market.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrario.market.ExcavatorApp;
import com.renrario.market.R;
import com.renrario.market.activity.MainActivity;
import com.renrario.market.util.SharedHelper;

/**
 * One guide page: a full-screen image. The last page shows the start button, which records the
 * current version code under "VERSION_CODE" (SplashActivity then skips the guide) and opens
 * MainActivity.
 */
public class GuideFragment extends Fragment implements View.OnClickListener {

    public GuideFragment() {
    }

    /** The values go into the arguments, so a fragment re-created by the system keeps them. */
    public GuideFragment(int drawableRes, boolean isLast) {
        Bundle args = new Bundle();
        args.putInt("drawableRes", drawableRes);
        args.putBoolean("isLast", isLast);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(getArguments().getInt("drawableRes"));
        View start = view.findViewById(R.id.start);
        start.setVisibility(getArguments().getBoolean("isLast") ? View.VISIBLE : View.GONE);
        start.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        SharedHelper.getInstance().putInt("VERSION_CODE", ExcavatorApp.getInstance().getVersionCode());
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }
}
