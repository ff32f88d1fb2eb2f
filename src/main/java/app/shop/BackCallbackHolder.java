package app.shop;

import androidx.fragment.app.E_2;

import app.callback.ChangeListener;

import com.thehouseofyasuka.app.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BackCallbackHolder {
    public int type;
    public Object owner;

    public final CopyOnWriteArrayList callbacks;
    public boolean enabled;
    public ChangeListener delegate;

    public BackCallbackHolder(boolean enabled) {
        this.enabled = enabled;
        this.callbacks = new CopyOnWriteArrayList();
    }

    public BackCallbackHolder(MainActivity owner) {
        this(true);

        this.type = 0;
        this.owner = owner;
    }

    public BackCallbackHolder(E_2 owner) {
        this(false);

        this.type = 1;
        this.owner = owner;
    }
}
