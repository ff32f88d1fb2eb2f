/*
 * Tap handler that adds a chat product to the bag through owner.addToBag. The two constructors
 * differ only in argument order. (String, JSONObject) gives mode 1, which first echoes the name as
 * a chat bubble. (JSONObject, String) gives mode 0, which plays a press animation on the tapped
 * view instead, so swapped arguments silently pick the other behaviour.
 */
package app.shop;

import android.view.View;

import org.json.JSONObject;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final ChatSheet owner;
    public final String name;
    public final JSONObject item;

    public ItemClickListener(ChatSheet owner, String name, JSONObject item) {
        this.mode = 1;
        this.owner = owner;
        this.name = name;
        this.item = item;
    }

    public ItemClickListener(ChatSheet owner, JSONObject payload, String title) {
        this.mode = 0;
        this.owner = owner;
        this.item = payload;
        this.name = title;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 1: {
                owner.addBubble(name, true, true);
                owner.addToBag(name, item);
                return;
            }
            default: {
                UiHelper.animatePress(v);
                owner.addToBag(name, item);
                return;
            }
        }
    }
}
