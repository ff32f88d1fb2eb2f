package app.forms;

import android.content.Context;
import android.view.View;

import app.shop.UiHelper;

/**
 * Gives a text field (UiHelper.inputField) a gold border while it has focus and its hairline
 * border again when it loses focus.
 */
public final class FieldFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Context context;

    public FieldFocusListener(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        v.setBackground(UiHelper.borderedRect(0xFFFFFFFF, hasFocus ? 0xFFB08A55 : 0xFFEADFD2,
                UiHelper.dp(context, 1.2f), UiHelper.dp(context, 14)));
    }
}
