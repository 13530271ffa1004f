/*
 * Fragment that loads one image with Glide, fitted to the view. Its source comes from the
 * arguments that one of the two factories sets: a url under "url", or a drawable resource under
 * "resId".
 */
package com.renrario.market.weiget.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrario.market.R;

/**
 * One page of ImagePagerActivity: an image from a url or from a drawable resource, fitted to the
 * screen.
 */
public class ImageDetailFragment extends Fragment {

    /**
     * Create pages through these factories so that getArguments is set when onCreateView reads it.
     */
    public static ImageDetailFragment newInstance(String url) {
        ImageDetailFragment f = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    public static ImageDetailFragment newInstance(int resId) {
        ImageDetailFragment f = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putInt("resId", resId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // The "url" key decides the source. Url loads show banner_img while they load; resource
        // loads use no placeholder.
        if (getArguments().containsKey("url")) {
            Glide.with(this).load(getArguments().getString("url")).placeholder(R.drawable.banner_img).fitCenter().into(imageView);
        } else {
            Glide.with(this).load(getArguments().getInt("resId")).fitCenter().into(imageView);
        }
        return view;
    }
}
