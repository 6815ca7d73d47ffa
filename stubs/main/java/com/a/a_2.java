// Stand-in for an unidentified third-party SDK's initialiser (not rebuilt): it does nothing.
package com.a;

import android.content.Context;

public class a_2 {

    public static void a(Context context) {
    }
}
