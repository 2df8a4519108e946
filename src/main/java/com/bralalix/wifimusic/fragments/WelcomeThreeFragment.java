/*
 * Welcome page. onCreateView inflates welcome_three and caches three views: title, subtitle and
 * picture. startAnimation then plays BaseFragment's shared entrance on them. The views are
 * assigned only in onCreateView, so the animation must start after it.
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

public class WelcomeThreeFragment extends BaseFragment {

    TextView three_title;
    TextView three_subtitle;
    ImageView three_pic;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_three,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        three_title = view.findViewById(R.id.three_title);
        three_subtitle = view.findViewById(R.id.three_subtitle);
        three_pic = view.findViewById(R.id.three_pic);
    }

    @Override
    public void startAnimation() {
        // Argument order decides the motion: slide from the left, slide from the right, scale pop.
        setAnimation(three_title,three_subtitle,three_pic);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
