/*
 * Abstract base for animated pages. onCreate builds one shared AnimatorSet of 1500 ms, and
 * subclasses implement startAnimation, usually by passing two text views and an image to
 * setAnimation. That call fades the texts in while sliding them from opposite sides and pops the
 * image through an overshoot. The set is cancelled before each restart and on destroy.
 */
package com.bralalix.wifimusic.fragments;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment{

    /**
     * Null until onCreate runs, which is why cancelAnimSet checks it.
     */
    protected AnimatorSet animSet;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animSet = new AnimatorSet();
        animSet.setDuration(1500);
    }

    public abstract void startAnimation();

    /**
     * Must run after onCreate, because animSet is dereferenced without a null check past the
     * cancel.
     */
    protected void setAnimation(View tv1,View tv2,View iv){
        cancelAnimSet();
        // One 0-to-1 alpha holder is reused by both text animators.
        PropertyValuesHolder alphaHolder =  PropertyValuesHolder.ofFloat("alpha",0f,1f);
        ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(tv1,alphaHolder,
                PropertyValuesHolder.ofFloat("translationX",-150,0));

        ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(tv2,alphaHolder,
                PropertyValuesHolder.ofFloat("translationX",150,0));

        Keyframe keyframe1 = Keyframe.ofFloat(0f,0f);
        // Scale runs 0 to 1.2 by 80% of the time, then settles at 1, giving a short overshoot pop.
        Keyframe keyframe2 = Keyframe.ofFloat(.8f,1.2f);
        Keyframe keyframe3 = Keyframe.ofFloat(1f,1f);

        ObjectAnimator anim3 = ObjectAnimator.ofPropertyValuesHolder(iv,
                PropertyValuesHolder.ofKeyframe("scaleX",keyframe1,keyframe2,keyframe3),
                PropertyValuesHolder.ofKeyframe("scaleY",keyframe1,keyframe2,keyframe3));

        // The set's 1500 ms duration from onCreate overrides the durations of all three children.
        animSet.playTogether(anim1,anim2,anim3);
        animSet.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void cancelAnimSet(){
        if(animSet != null)
            animSet.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any run still in progress when the fragment goes away.
        cancelAnimSet();
    }

}
