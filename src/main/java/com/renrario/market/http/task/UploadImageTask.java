/*
 * Uploads one optional local image with a request parameter in a single POST, then passes the
 * response string to a Handler from the UI thread. ratio downsamples by width, and encodeImage
 * recompresses the image and then Base64- and URL-encodes it. The multi-image upload uses the same
 * pipeline.
 */
package com.renrario.market.http.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.http.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

public class UploadImageTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "UploadImageTask";
    BaseActivity context;
    private Handler handler;
    private int what;
    private String param;
    private boolean showDialog;
    private String path;

    public UploadImageTask(BaseActivity context, Handler handler, int what,
                           String param, String path) {
        this(context, handler, what, param, path, true);
    }

    public UploadImageTask(BaseActivity context, Handler handler, int what,
                           String param, String path, boolean showDialog) {
        super();
        this.context = context;
        this.handler = handler;
        this.what = what;
        this.param = param;
        this.path = path;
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
        StringBuffer sb = new StringBuffer();
        sb.append("req=").append(param);
        // An empty or null path sends the request without a pic field.
        if (!TextUtils.isEmpty(path)) {
            String img = encodeImage(ratio(path));
            sb.append("&pic=").append(img);
        }
        // params[0] is the URL; the string returned here arrives as onPostExecute's result.
        return HttpUtils.doPost(params[0], sb.toString());
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Dismissed even when showDialog was false.
        context.closeProgressDialog();
        if (handler != null) {
            // Message.what is the caller's code and obj the raw response.
            handler.sendMessage(handler.obtainMessage(what, result));
        }
    }

    private String encodeImage(Bitmap bitmap) {
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Loops while the JPEG is 205,000 bytes or more, lowering quality by 10 on each pass; at
        // quality 10 it stops regardless of size.
        while (baos.size() / 200 > 1024) {
            baos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            if (options == 10) break;
        }
        Log.i(TAG, "图片大小" + (baos.size() / 1024));
        byte[] base64 = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
        // URL-encoded so that Base64's '+', '/' and '=' survive the form-encoded body.
        return URLEncoder.encode(new String(base64));
    }

    @SuppressWarnings("deprecation")
    public Bitmap ratio(String imgPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // Bounds-only decode: fills outWidth without allocating pixels, so the real decode can be
        // subsampled.
        BitmapFactory.decodeFile(imgPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        float ww = 1280f;
        int be = 1;
        if (w > ww) {
            // For example, width 3000 gives 3000/1280 = 2.34, truncated to 2, which halves both
            // dimensions.
            be = (int) (newOpts.outWidth / ww);
        }
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;
        // Null if the file cannot be decoded, and encodeImage then throws.
        return BitmapFactory.decodeFile(imgPath, newOpts);
    }

}
