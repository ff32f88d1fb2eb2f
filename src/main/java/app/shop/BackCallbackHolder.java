/*
 * A back-press callback for the androidx dispatcher, with a kind chosen by constructor. The
 * MainActivity form starts enabled and routes presses to the activity. The FragmentManager form
 * starts disabled, and handleOnBackPressed does nothing for it.
 */
package app.shop;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import app.callback.ChangeListener;

import com.thehouseofyasuka.app.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BackCallbackHolder extends OnBackPressedCallback {
    public int type;
    public Object owner;

    public final CopyOnWriteArrayList callbacks;
    /**
     * Holds the value passed to the constructor; nothing in this class updates it afterwards.
     */
    public boolean enabled;
    public ChangeListener delegate;

    public BackCallbackHolder(boolean enabled) {
        super(enabled);
        this.enabled = enabled;
        this.callbacks = new CopyOnWriteArrayList();
    }

    public BackCallbackHolder(MainActivity owner) {
        this(true);

        this.type = 0;
        this.owner = owner;
    }

    public BackCallbackHolder(FragmentManager owner) {
        this(false);

        this.type = 1;
        this.owner = owner;
    }

    // Only type 0 acts on a press: it hands it to the activity's handleBack().
    @Override
    public final void handleOnBackPressed() {
        if (type == 0) {
            ((MainActivity) owner).handleBack();
        }
    }
}
