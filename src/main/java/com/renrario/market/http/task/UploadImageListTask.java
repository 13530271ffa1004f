/*
 * Uploads several local images, one POST per image, each sent with the same request parameter.
 * doInBackground drives the loop: ratio downsamples each image and encodeImage compresses and
 * encodes it. Each response then goes to the Handler straight from the worker thread. Unlike the
 * single-image task, onPostExecute sends nothing, so callers learn results only through the
 * per-image messages.
 */
package com.renrario.market.http.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.ServerImage;
import com.renrario.market.http.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.List;

public class UploadImageListTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "UploadImageTask";
    BaseActivity context;
    private Handler handler;
    private int what;
    private String param;
    private boolean showDialog;
    private List<String> pathList;

    public UploadImageListTask(BaseActivity context, Handler handler, int what,
                               String param, List<String> pathList) {
        this(context, handler, what, param, pathList, true);
    }

    public UploadImageListTask(BaseActivity context, Handler handler, int what,
                               String param, List<String> pathList, boolean showDialog) {
        super();
        this.context = context;
        this.handler = handler;
        this.what = what;
        this.param = param;
        this.pathList = pathList;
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
        for (String path : pathList) {
            if (TextUtils.isEmpty(path)) continue;
            StringBuffer sb = new StringBuffer();
            sb.append("req=").append(param);
            String img = encodeImage(ratio(path));
            sb.append("&pic=").append(img);
            // params[0] is the upload URL; the body is req=<param>&pic=<encoded image>.
            String result = HttpUtils.doPost(params[0], sb.toString());
            // With no Handler, no response is parsed, so every non-empty path is uploaded and
            // failures never stop the loop.
            if (handler == null) continue;
            // Sent before success is checked, so a failing response is delivered too; it arrives
            // on the Handler's own thread, not this worker.
            handler.sendMessage(handler.obtainMessage(what, result));
            JsonResult<ServerImage> jsonResult = JsonResult.parse(result, new TypeToken<JsonResult<ServerImage>>() {
            }.getType());
            // Stops at the first response whose JsonResult reports failure; later paths are not
            // sent.
            if (!jsonResult.isSuccess()) break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        context.closeProgressDialog();
    }

    private String encodeImage(Bitmap bitmap) {
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer size/200 above 1024 means 205,000 bytes or more. For example, a 300,000-byte
        // JPEG gives 1500, so it is recompressed at quality 90, then 80, and so on; quality 10 is
        // the lowest tried, whatever the size.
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
        // Bounds-only pass: fills outWidth without allocating pixels.
        BitmapFactory.decodeFile(imgPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        float ww = 1280f;
        int be = 1;
        if (w > ww) {
            // Truncated ratio to a 1280 px width: 4000 px gives 3 and 2000 px gives 1; the decoder
            // may round inSampleSize down to a power of two.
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
