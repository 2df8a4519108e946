/*
 * One page in a series of welcome pages. onCreateView inflates welcome_five and caches its title,
 * subtitle and picture. startAnimation passes those three views to the shared slide, fade and pop
 * effect in BaseFragment. The fields are set only in onCreateView, so startAnimation belongs after
 * the view exists.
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

public class WelcomeFiveFragment extends BaseFragment {

    TextView five_title;
    TextView five_subtitle;
    ImageView five_pic;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_five,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        five_title = view.findViewById(R.id.five_title);
        five_subtitle = view.findViewById(R.id.five_subtitle);
        five_pic = view.findViewById(R.id.five_pic);
    }

    @Override
    public void startAnimation() {
        // Title slides from the left, subtitle from the right, and the picture pops.
        setAnimation(five_title,five_subtitle,five_pic);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
