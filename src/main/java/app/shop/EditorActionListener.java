/*
 * Handles the keyboard's action key for two screens. Mode 0 treats target as a ChatSheet and
 * submits its input text; any other mode treats it as a ShopScreen, hides the keyboard and reloads
 * products.
 */
package app.shop;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final Object target;

    public EditorActionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (mode) {
            default: {
                // The target's type must match the mode, or the cast throws ClassCastException.
                // Returning true marks the editor action as consumed.
                ShopScreen shop = (ShopScreen) target;
                shop.host.hideKeyboard();
                shop.loadProducts();
                return true;
            }
            case 0: {
                ChatSheet chat = (ChatSheet) target;
                chat.handleUserInput(chat.inputField.getText().toString());
                return true;
            }
        }
    }
}
