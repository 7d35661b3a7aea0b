/*
 * Static helpers that play short YoYo animations on a view. hideView and showView set the
 * visibility right after starting the animation, so the change does not wait for the animation to
 * finish.
 */
package com.pellerel.blender.cropeui;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class AnimationHelper {

    public static  void  pulseView(View v){
        YoYo.with(Techniques.RubberBand).duration(300).playOn(v);
    }
    public static  void  hideView(View v){
        YoYo.with(Techniques.RubberBand).duration(300).playOn(v);
        v.setVisibility(View.INVISIBLE);
    }

    public static  void  showView(View v){
        YoYo.with(Techniques.BounceInUp).duration(400).playOn(v);
        v.setVisibility(View.VISIBLE);
    }
}
