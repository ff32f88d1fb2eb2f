package app.shop;

import org.json.JSONObject;

/**
 * Callback for API results. Errors are ignored unless an implementation
 * overrides {@link #onError}.
 */
public interface JsonCallback {
    /**
     * The single abstract method lets implementations be lambdas.
     */
    void onSuccess(JSONObject json);

    default void onError(String message, int statusCode) {}
}
