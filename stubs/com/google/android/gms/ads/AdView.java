// Stand-in for the ads SDK's banner view: it serves no ad and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Load. There is no ad to get, so nothing is reported and nothing is shown.
     */
    public void b(f_2 request) {
    }

    /**
     * Pause. There is nothing playing.
     */
    public void c() {
    }

    /**
     * Resume. There is nothing to resume.
     */
    public void d() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no ad inside, the banner takes no room unless the layout gives it a fixed size.
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
