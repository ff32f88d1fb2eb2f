package results;

import java.io.Serializable;

/**
 * Hands a posted result to its receiver.
 */
public class ResultDispatcher {
    public Receiver receiver;

    /**
     * Takes a result by its request code.
     */
    public interface Receiver {
        void deliver(int code, Serializable result);
    }
}
