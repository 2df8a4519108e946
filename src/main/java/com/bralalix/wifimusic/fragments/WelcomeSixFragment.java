/*
 * Welcome page with its own animation instead of the shared one. The picture pulses without end,
 * scaling from 1x to 4x about its centre while it fades from 0.6 to transparent. The title and
 * subtitle drop 100 pixels into place. The pulse is a view AnimationSet held in as and cancelled
 * in onDestroyView. The drop uses a new AnimatorSet stored in the inherited animSet.
 */
package com.bralalix.wifimusic.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralalix.wifimusic.views.R;

public class WelcomeSixFragment extends BaseFragment {

    TextView six_title;
    TextView six_subtitle;
    ImageView six_pic;
    private AnimationSet as;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_six,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        six_title = view.findViewById(R.id.six_title);
        six_subtitle = view.findViewById(R.id.six_subtitle);
        six_pic = view.findViewById(R.id.six_pic);
    }

    @Override
    public void startAnimation() {
        setAnimation();
    }

    private void setAnimation(){
        as = new AnimationSet(true);
        ScaleAnimation sa =
                new ScaleAnimation(1f,4f,1f,4f,
                        Animation.RELATIVE_TO_SELF,0.5f,
                        Animation.RELATIVE_TO_SELF,0.5f);
        // -1 is Animation.INFINITE, so the pulse repeats until it is cancelled.
        sa.setRepeatCount(-1);
        AlphaAnimation aa = new AlphaAnimation(0.6f,0f);
        aa.setInterpolator(new DecelerateInterpolator());
        aa.setRepeatCount(-1);
        // The set pushes 2000 ms to both children, giving one pulse every two seconds.
        as.setDuration(2000);
        as.addAnimation(sa);
        as.addAnimation(aa);
        six_pic.startAnimation(as);

        // Pixels: each text view starts 100 above its place and ends at rest. The holder is shared
        // by both animators.
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY",-100f,0f);
        ObjectAnimator oa1 = ObjectAnimator.ofPropertyValuesHolder(six_title,translationY);
        ObjectAnimator oa2 = ObjectAnimator.ofPropertyValuesHolder(six_subtitle,translationY);

        // Cancels and replaces the previous set so repeated calls don't stack. Duration and
        // interpolator must be set again because the new set has none of onCreate's settings.
        if (animSet != null) animSet.cancel();
        animSet = new AnimatorSet();
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.playTogether(oa1,oa2);
        animSet.setDuration(1500);
        animSet.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view animation is stopped here. animSet is cancelled later by
        // BaseFragment.onDestroy.
        if(as != null) {
            as.cancel();
            as = null;
        }
    }
}
