package app.model;

import android.widget.EditText;

import app.text.EditTextWatcher;

/**
 * An EditText and the watcher attached to it.
 */
public class EditTextDelegate {
    public EditText editText;
    public EditTextWatcher watcher;
}
