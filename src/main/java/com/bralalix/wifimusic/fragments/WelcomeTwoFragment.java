/*
 * Welcome page that inflates welcome_two and holds its title, subtitle and picture views.
 * startAnimation runs BaseFragment's shared fade, slide and pop animation on those views. The
 * fields stay null until onCreateView runs, so startAnimation should follow it.
 */
package com.bralalix.wifimusic.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralalix.wifimusic.views.R;

public class WelcomeTwoFragment extends BaseFragment {

    TextView two_title;
    TextView two_subtitle;
    ImageView two_pic;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_two,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        two_title = view.findViewById(R.id.two_title);
        two_subtitle = view.findViewById(R.id.two_subtitle);
        two_pic = view.findViewById(R.id.two_pic);
    }

    @Override
    public void startAnimation() {
        // Restarts cleanly on each call, since setAnimation first cancels any run in progress.
        setAnimation(two_title,two_subtitle,two_pic);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
