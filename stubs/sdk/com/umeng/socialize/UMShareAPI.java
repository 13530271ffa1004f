// Stand-in for com.umeng.socialize.UMShareAPI (Umeng share SDK, not served). The stand-in's
// shares complete without opening another app, so no activity result ever belongs to it and
// it holds nothing to release.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
