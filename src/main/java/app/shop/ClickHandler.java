/*
 * Handles taps on the chat sheet's controls. Each instance serves one control, and its mode picks
 * the action: 0 dismisses the sheet's dialog, 1 clears the chat, 2 starts speech recognition, and
 * any other value submits the input field's current text.
 */
package app.shop;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import app.common.TargetHolder;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final ChatSheet owner;

    public ClickHandler(ChatSheet owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 1:
                owner.clearChat();
                return;
            case 2: {
                // The sheet is registered on the activity as the speech result target before the
                // launch. It stays registered even if the launch then fails.
                owner.activity.speechResultTarget = new TargetHolder(owner);
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-IN");
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Ask BOA");
                try {
                    owner.activity.speechLauncher.launch(intent);
                    return;
                } catch (Exception e) {
                    owner.activity.showToast("Voice input is not available on this phone.");
                    return;
                }
            }
            default:
                owner.handleUserInput(owner.inputField.getText().toString());
                return;
            case 0:
                owner.dialog.dismiss();
                return;
        }
    }
}
