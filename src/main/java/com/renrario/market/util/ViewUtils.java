/*
 * Opens a dialog and writes the user's choice straight into the given TextView; nothing is
 * returned, so callers read the result from the view afterwards.
 */
package com.renrario.market.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 选择对话框
 */
public class ViewUtils {

    /**
     * 列表选择，选中项写入 target。调用方传入的 builder 从未赋值，所以这里总是新建。
     */
    public static void AlertDialogShow(Context context, AlertDialog.Builder builder, final TextView target,
                                       final String[] items) {
        builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // There is no confirm button: one tap writes items[which] and the list dialog
                // closes by itself.
                target.setText(items[which]);
            }
        });
        builder.show();
    }

    /**
     * 日期选择，以 yyyy-MM-dd 写入 target
     */
    public static void showDataView(Context context, final TextView target) {
        // The picker opens on the current date in the device's default time zone.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based, hence the +1; Locale.US keeps ASCII digits. E.g. month
                // index 0 and day 5 produce -01-05 after the year.
                target.setText(String.format(Locale.US, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
