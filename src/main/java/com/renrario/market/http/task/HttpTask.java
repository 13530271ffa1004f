/*
 * Runs one HTTP POST off the UI thread, optionally behind a progress dialog, and hands the
 * response string to a Handler. The URL comes from execute()'s first argument, while the request
 * body is fixed at construction. The result travels from doInBackground to onPostExecute and then
 * into a Handler message.
 */
package com.renrario.market.http.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.http.HttpUtils;

/**
 * HTTP请求类
 */
public class HttpTask extends AsyncTask<String, Void, String> {

    BaseActivity context;
    private Handler handler;
    private int what;
    private String param;
    private boolean showDialog;

    public HttpTask(BaseActivity context, Handler handler, int what,
                    String param) {
        this(context, handler, what, param, true);
    }

    public HttpTask(BaseActivity context, Handler handler, int what,
                    String param, boolean showDialog) {
        super();
        this.context = context;
        this.handler = handler;
        this.what = what;
        this.param = param;
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            context.showProgressDialog(R.string.loading);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the URL; calling execute() with no arguments throws here.
        return HttpUtils.doPost(params[0], param);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Dismissed even when showDialog was false.
        context.closeProgressDialog();
        if (handler != null) {
            // Message.what is the caller's code and Message.obj the raw response.
            handler.sendMessage(handler.obtainMessage(what, result));
        }
    }

}
