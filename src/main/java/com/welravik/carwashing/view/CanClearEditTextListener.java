package com.welravik.carwashing.view;

import android.text.TextWatcher;

/**
 * Text changes of a CanClearEditText, handed on by its internal watcher.
 */
public interface CanClearEditTextListener extends TextWatcher {
}
