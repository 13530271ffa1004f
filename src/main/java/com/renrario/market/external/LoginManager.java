/*
 * Process-wide singleton that routes QQ login and logout to QQManager. Each getInstance call
 * rebinds the stored Activity. Login and logout fetch QQManager again with that Activity, so the
 * SDK acts on the most recently supplied one.
 */
package com.renrario.market.external;

import android.app.Activity;

public class LoginManager {

    private static LoginManager instance;
    private static QQManager qqMamager;
    private Activity activity;

    private LoginManager(Activity activity) {
        this.activity = activity;
        qqMamager = QQManager.getIntance(activity);
    }

    public static LoginManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager(activity);
                }
            }
        }
        instance.activity = activity;
        return instance;
    }

    public void QQLogin(BaseUiListener qqListener) {
        qqMamager = QQManager.getIntance(activity);
        qqMamager.QQLogin(qqListener);
    }

    public void QQLogout() {
        qqMamager = QQManager.getIntance(activity);
        qqMamager.QQLogout();
    }
}
