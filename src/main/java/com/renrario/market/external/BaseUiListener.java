/*
 * Login callback for the Tencent SDK that rejects empty results before passing them on. onComplete
 * shows an alert and stops when the response is null or a JSON object with no keys. Otherwise it
 * shows a success toast and hands the object to doComplete, which subclasses override. Errors and
 * cancels are ignored.
 */
package com.renrario.market.external;

import android.content.Context;

import com.renrario.market.R;
import com.renrario.market.util.ToastUtils;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

    private Context mContext;

    public BaseUiListener(Context context) {
        mContext = context;
    }

    @Override
    public void onComplete(Object response) {
        if (null == response) {
            Util.showAlert(mContext,
                    mContext.getResources().getString(R.string.error_tip),
                    mContext.getResources().getString(
                            R.string.error_login));
            return;
        }
        // The cast throws ClassCastException if the SDK returns anything other than a JSONObject.
        JSONObject jsonResponse = (JSONObject) response;
        if (null != jsonResponse && jsonResponse.length() == 0) {
            Util.showAlert(mContext,
                    mContext.getResources().getString(R.string.error_tip),
                    mContext.getResources().getString(
                            R.string.error_login));
            return;
        }
        ToastUtils.show(mContext, "登录成功");
        doComplete((JSONObject) response);

    }

    protected void doComplete(JSONObject values) {

    }

    @Override
    public void onError(UiError e) {
    }

    @Override
    public void onCancel() {
    }

}
