/*
 * Welcome page that inflates welcome_one in onCreateView and stores its title, subtitle and
 * picture views. startAnimation feeds them to BaseFragment's shared entrance animation. That only
 * works once onCreateView has assigned the fields.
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

public class WelcomeOneFragment extends BaseFragment{

    TextView one_title;
    TextView one_subtitle;
    ImageView one_pic;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_one,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Each id is looked up in the inflated layout. A missing id leaves the field null.
        one_title = view.findViewById(R.id.one_title);
        one_subtitle = view.findViewById(R.id.one_subtitle);
        one_pic = view.findViewById(R.id.one_pic);
    }

    @Override
    public void startAnimation() {
        // Text views go first and second, and the image goes third, as setAnimation expects.
        setAnimation(one_title,one_subtitle,one_pic);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
