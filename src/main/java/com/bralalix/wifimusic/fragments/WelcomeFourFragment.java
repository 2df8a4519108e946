/*
 * Welcome page built on BaseFragment. onCreateView inflates welcome_four and keeps references to
 * its title, subtitle and picture. startAnimation then runs the inherited entrance effect on them.
 * Calling it before onCreateView would pass null views, because the fields are filled only there.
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

public class WelcomeFourFragment extends BaseFragment {

    TextView four_title;
    TextView four_subtitle;
    ImageView four_pic;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_four,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        four_title = view.findViewById(R.id.four_title);
        four_subtitle = view.findViewById(R.id.four_subtitle);
        four_pic = view.findViewById(R.id.four_pic);
    }

    @Override
    public void startAnimation() {
        // Order matters: the first two views slide in from opposite sides, and the third scales
        // up.
        setAnimation(four_title,four_subtitle,four_pic);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
