/*
 * Defers one callback chosen by tag: tag 0 reports a font retrieval failure with value as the
 * reason, and any other tag reports a fixed network-error message to a JsonCallback.
 */
package app.tasks;

import app.shop.JsonCallback;

import androidx.core.content.res.ResourcesCompat;

public final class IndexedRunnable implements Runnable {
    public final int tag;
    public final Object target;
    public final int value;

    public IndexedRunnable(Object target, int value, int tag) {
        this.tag = tag;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.tag) {
            case 0:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrievalFailed(this.value);
                return;
            default:
                int code = this.value;
                // A zero code becomes -1, so the callback never receives 0 as the error code.
                if (code == 0) {
                    code = -1;
                }
                ((JsonCallback) this.target).onError("No internet right now. Please check your connection and try again.", code);
                return;
        }
    }
}
