/*
 * Wraps one deferred callback as a Runnable. The first constructor sets kind 0, and run then
 * reports the error message and status code to a JsonCallback. The second sets kind 1, and run
 * hands the code and payload to the dispatcher's receiver.
 */
package app.shop;

import java.io.Serializable;

import results.ResultDispatcher;

public final class CallbackRunnable implements Runnable {
    public final int kind;

    public final Object listener;

    public final Serializable message;

    public final int code;

    public CallbackRunnable(JsonCallback callback, String message, int code) {
        kind = 0;
        listener = callback;
        this.message = message;
        this.code = code;
    }

    public CallbackRunnable(ResultDispatcher dispatcher, int code, Serializable payload) {
        kind = 1;
        listener = dispatcher;
        this.code = code;
        message = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((JsonCallback) listener).onError((String) message, code);
                return;
            default:
                ((ResultDispatcher) listener).receiver.deliver(code, message);
                return;
        }
    }
}
