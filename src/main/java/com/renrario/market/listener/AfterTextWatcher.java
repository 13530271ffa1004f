/*
 * Supplies empty beforeTextChanged and onTextChanged so subclasses write only afterTextChanged,
 * which stays abstract because TextWatcher declares it and this class leaves it unimplemented.
 */
package com.renrario.market.listener;

import android.text.TextWatcher;

/**
 * 只需实现 afterTextChanged 的 TextWatcher
 */
public abstract class AfterTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
