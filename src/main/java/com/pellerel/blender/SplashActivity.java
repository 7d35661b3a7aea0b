/*
 * Shows a splash screen with the title text in Roboto Thin with a flash effect, then after 2000 ms
 * opens EditActivity and finishes itself. onDestroy cancels that delayed start if the splash goes
 * away first.
 */
package com.pellerel.blender;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class SplashActivity extends AppCompatActivity
{
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows on a later line.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);
        AnimationUtils.loadAnimation(this, R.anim.blink);
        TextView textView = findViewById(R.id.splashText);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        textView.setTypeface(myTypeface);
        textView.setText("PhotoMix");
        // The 1400 ms flash ends before the 2000 ms handoff below.
        YoYo.with(Techniques.Flash).duration(1400).playOn(textView);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, EditActivity.class);
                startActivity(intent);
                // Finishing the splash means the back button from the editor does not return here.
                finish();
            }
        }, 2000);

    }

    @Override
    protected void onDestroy()
    {
        // Leaving the splash early drops the pending handoff to the editor.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
