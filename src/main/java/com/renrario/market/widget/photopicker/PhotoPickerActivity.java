/*
 * Reads the paths of the device's images from MediaStore into a grid and returns the picked paths
 * to the caller. onCreate reads the two intent flags, wires the grid and commit button, then
 * queries the images once. PhotoAdapter reads photos, selected, showCamera and selectMode straight
 * from the activity, so each change to selected is followed by notifyDataSetChanged and
 * refreshCommit. A tap on a photo returns it at once or toggles it; the camera cell's picture
 * comes back through onActivityResult. Every result is set in returnResult, which also finishes
 * the activity.
 */
package com.renrario.market.widget.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 图片选择: the device's images, newest first, with a camera cell first when "is_show_camera".
 * "select_mode" 0 returns the tapped image at once; 1 toggles images (at most MAX_NUM) and the
 * commit button returns them. The result is RESULT_OK with the file paths in "picker_result".
 */
public class PhotoPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Values read from "select_mode"; only MODE_MULTI shows the commit button.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    /** The upload grid holds nine images. */
    private static final int MAX_NUM = 9;
    /**
     * Matched in onActivityResult to tell the camera's answer apart.
     */
    private static final int REQUEST_CAMERA = 1;

    private boolean showCamera;
    private int selectMode;
    /**
     * File paths in query order, newest first; filled once in loadPhotos.
     */
    private ArrayList<String> photos = new ArrayList<String>();
    /**
     * Picked paths in tap order, never more than MAX_NUM; this order is returned.
     */
    private ArrayList<String> selected = new ArrayList<String>();

    private TextView tvNum;
    private Button btnCommit;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        showCamera = getIntent().getBooleanExtra("is_show_camera", false);
        selectMode = getIntent().getIntExtra("select_mode", MODE_SINGLE);

        tvNum = (TextView) findViewById(R.id.photo_num);
        btnCommit = (Button) findViewById(R.id.commit);
        btnCommit.setVisibility(selectMode == MODE_MULTI ? View.VISIBLE : View.GONE);
        btnCommit.setOnClickListener(this);
        GridView gridView = (GridView) findViewById(R.id.photo_gridview);
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Runs before any pick, so the button starts with a count of 0 out of 9 and disabled.
        refreshCommit();
        loadPhotos();
    }

    private void loadPhotos() {
        // The projection holds only DATA, so getString(0) is the file path; DATE_ADDED DESC puts
        // the newest first. A null cursor leaves photos empty and the count reads 0.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        tvNum.setText(getString(R.string.photos_num, photos.size()));
        adapter.notifyDataSetChanged();
    }

    private void refreshCommit() {
        // For example, 3 picks pass 3 and 9 to commit_num; at 0 picks the button is disabled.
        btnCommit.setText(getString(R.string.commit_num, selected.size(), MAX_NUM));
        btnCommit.setEnabled(selected.size() > 0);
    }

    /**
     * Hands the paths back under "picker_result" with RESULT_OK and closes the picker.
     */
    private void returnResult(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra("picker_result", paths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Goes through PhotoAdapter.getItem, so null only ever means the camera cell.
        String path = (String) parent.getItemAtPosition(position);
        if (path == null) {
            // the camera cell
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity gives null when no installed app handles image capture; only a toast
            // follows.
            if (intent.resolveActivity(getPackageManager()) == null) {
                ToastUtils.show(mContext, R.string.msg_no_camera);
            } else {
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        } else if (selectMode == MODE_SINGLE) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(path);
            returnResult(paths);
        } else {
            // Toggle rule: a picked path is removed by equals. A new pick beyond 9 is refused with
            // a toast naming 9. Anything else is appended.
            if (selected.contains(path)) {
                selected.remove(path);
            } else if (selected.size() >= MAX_NUM) {
                ToastUtils.show(mContext, getString(R.string.msg_maxi_capacity, MAX_NUM));
            } else {
                selected.add(path);
            }
            // Redraws checkmarks and masks, then updates the count on the button.
            adapter.notifyDataSetChanged();
            refreshCommit();
        }
    }

    @Override
    public void onClick(View v) {
        // Returns the selected list itself. The button is disabled at zero picks, so this list has
        // at least one path.
        returnResult(selected);
    }

    /**
     * The camera hands back its picture as a bitmap in "data"; it is written to a JPEG file,
     * whose path is returned as the pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a null intent leaves the picker open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            // getExternalFilesDir gives null when external storage is unavailable; the app cache
            // dir is used then.
            File dir = getExternalFilesDir(null);
            if (dir == null) {
                dir = getCacheDir();
            }
            // Named by the current millisecond, so each capture gets its own file.
            File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                // If the write fails, no result is set and the picker stays open.
                return;
            }
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(file.getAbsolutePath());
            returnResult(paths);
        }
    }

    /** The camera cell (item null) comes first when shown, then the photos. */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera: 20 photos with the camera shown give 21 cells.
            return photos.size() + (showCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            if (showCamera) {
                // With the camera shown, position 0 is the camera cell and position 5 is
                // photos.get(4).
                return position == 0 ? null : photos.get(position - 1);
            }
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, camera 0 and photo 1, so a recycled view handed to getView always
            // matches the kind of cell asked for.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) == null ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String path = getItem(position);
            if (path == null) {
                // The camera cell has no data, so a recycled one is returned as it is.
                return convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_camera_layout, parent, false);
            }
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_photo_layout, parent, false);
            }
            // centerCrop fills the cell; the loading placeholder shows until the file is decoded.
            Glide.with(mContext).load(new File(path)).placeholder(R.drawable.ic_photo_loading)
                    .centerCrop().into((ImageView) convertView.findViewById(R.id.imageview_photo));
            boolean checked = selected.contains(path);
            ImageView checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
            // Checkmarks show only in multi mode; the mask covers picked photos.
            checkmark.setVisibility(selectMode == MODE_MULTI ? View.VISIBLE : View.GONE);
            checkmark.setImageResource(checked ? R.drawable.btn_selected : R.drawable.btn_unselected);
            convertView.findViewById(R.id.mask).setVisibility(checked ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
