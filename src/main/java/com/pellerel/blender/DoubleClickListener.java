/*
 * Tells single clicks apart from double clicks by the time since the previous click, using a
 * window of 300 ms.
 */
package com.pellerel.blender;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener
{
    long lastClickTime=0;

    public abstract void onDoubleClick(View v);
    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long clickTime=System.currentTimeMillis();
        if(clickTime-lastClickTime< 300){
            onDoubleClick(v);
            // Resetting the time means a third quick click counts as a single click: clicks at
            // 1000, 1200 and 1350 ms give a single, a double, then a single.
            clickTime=0;
        }
        else{
            onSingleClick(v);
        }
        lastClickTime=clickTime;
    }
}
