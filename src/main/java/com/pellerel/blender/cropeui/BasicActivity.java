package com.pellerel.blender.cropeui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pellerel.blender.R;

/**
 * Crop screen host. It only shows CropFragment, which sets the result and finishes this activity.
 */
public class BasicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);
        // A recreated activity gets its retained fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, CropFragment.newInstance()).commit();
        }
    }
}
