/*
 * Two NumberPickers of equal width side by side. The left one lists the province names from
 * Province.getProvinces, and the right one lists the cities of the chosen province. Every change
 * of the left value rebuilds the right picker and resets it to the first city. At start, province
 * 0 is shown.
 */
package com.renrario.market.cityselect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.renrario.market.entity.City;
import com.renrario.market.entity.Province;

import java.util.List;

/**
 * 省市选择器：左边选省，右边显示该省的城市。
 */
public class CityPicker extends LinearLayout {

    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private List<Province> provinces;

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        provincePicker = new NumberPicker(context);
        cityPicker = new NumberPicker(context);
        addView(provincePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(cityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        provinces = Province.getProvinces();
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getName();
        }
        provincePicker.setMinValue(0);
        // The range is set before setDisplayedValues, which needs an array covering min to max.
        provincePicker.setMaxValue(names.length - 1);
        provincePicker.setDisplayedValues(names);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCitys(newVal);
            }
        });
        showCitys(0);
    }

    private void showCitys(int provinceIndex) {
        // The picker value doubles as the list index, because the minimum is 0.
        List<City> citys = provinces.get(provinceIndex).getCitys();
        String[] names = new String[citys.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = citys.get(i).getName();
        }
        // 先清空显示值，否则缩小范围时 NumberPicker 会越界
        cityPicker.setDisplayedValues(null);
        // The range is then fitted to the new city count; for example, going from 20 cities to 5,
        // max becomes 4 before the 5 names are applied.
        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(names.length - 1);
        cityPicker.setDisplayedValues(names);
        // Selection always returns to the first city of the newly chosen province.
        cityPicker.setValue(0);
    }
}
