// Stand-in for the crop library's picker helper (com.isseiaoki.simplecropview.g).
package com.isseiaoki.simplecropview.g;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class b_2 {

    /**
     * The document a picker result names. Where the result's flags grant a persistable read
     * permission, it is taken, so the uri stays readable later.
     */
    public static Uri e(Context context, Intent result) {
        Uri uri = result.getData();
        int persistableRead = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
        if (uri != null && (result.getFlags() & persistableRead) == persistableRead) {
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return uri;
    }
}
