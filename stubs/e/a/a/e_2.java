// Stand-in for the styled toast library: each style shows a plain toast with the message.
package e.a.a;

import android.content.Context;
import android.widget.Toast;

public class e_2 {

    /**
     * Error style.
     */
    public static Toast i(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    /**
     * Success style.
     */
    public static Toast j(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    /**
     * Info style.
     */
    public static Toast k(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    /**
     * The library's settings. Plain toasts have none, so applying them does nothing.
     */
    public static class a {
        private static final a instance = new a();

        public static a b() {
            return instance;
        }

        public void a() {
        }
    }
}
