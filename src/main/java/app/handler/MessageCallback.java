package app.handler;

import android.os.Handler;
import android.os.Message;

import app.flow.AppScreenHolder;

/**
 * Handler callback bound to a holder. It handles no message, so each one goes on to the Handler.
 */
public class MessageCallback implements Handler.Callback {
    public final int tag;
    public final AppScreenHolder owner;

    public MessageCallback(int tag, AppScreenHolder owner) {
        this.tag = tag;
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
