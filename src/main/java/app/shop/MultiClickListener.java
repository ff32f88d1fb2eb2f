/*
 * Handles two unrelated taps through one listener class, and the constructor fixes both the mode
 * and how the shared fields are read. Mode 0 checks the account form, blocks a second submission,
 * builds a JSON body and posts it to the register or login endpoint, leaving the result to an auth
 * callback. Mode 1 makes the tapped VideoView the journal page's current player, hides its overlay
 * and attaches a media controller and listeners before setting the video URI.
 */
package app.shop;

import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;

import app.auth.AuthResultCallback;

// Mode 0 submits the sign-in / registration form; mode 1 starts playing a video in place.
public final class MultiClickListener implements View.OnClickListener {
    public final int mode;
    public final Page target;
    public final View nameField;
    public final TextView secondaryView;
    public final TextView button;
    public final View imageView;
    /**
     * Holds the entry JSON in video mode and the email EditText in form mode; the view fields are
     * reused the same way, so each mode casts them back to its own types.
     */
    public final Object data;
  /**
   * Video mode: nameField is the player, button the play button, secondaryView the badge,
   * data the entry JSON and imageView the thumbnail.
   */
  public MultiClickListener(JournalPage p, VideoView v, TextView playButton, TextView badge, JSONObject entry, ImageView thumb) {
        mode = 1;
        this.target = p; this.nameField = v; this.button = playButton; this.secondaryView = badge; this.data = entry; this.imageView = thumb;
    }

    /**
     * Form mode: nameField is the name input, secondaryView the phone-or-email input, data the
     * email input and imageView the password input.
     */
    public MultiClickListener(AccountPage target, TextView submitButton, EditText nameField, EditText idField, EditText emailField, EditText passField) {
        mode = 0;
        this.target = target;
        this.button = submitButton;
        this.nameField = nameField;
        this.secondaryView = idField;
        this.data = emailField;
        this.imageView = passField;
    }

   @Override public void onClick(View v) {
        switch (mode) {
            case 0: {
            AccountPage page = (AccountPage) target;
        EditText emailField = (EditText)data;
            UiHelper.animatePress(v);
            // Ignores taps while an earlier request is still marked in flight; the flag is set
            // further down, and only after every check has passed.
            if (page.authInFlight) return;
            String id = ((EditText) secondaryView).getText().toString().trim();
            String pw = ((EditText) imageView).getText().toString();
            // The checks run in a fixed order and stop at the first failure, e.g. registering with
            // name "A" and an empty phone shows only the name message.
            if (page.registerMode && ((EditText) nameField).getText().toString().trim().length() < 2) {
                page.showMessage("Please write your full name."); return;
            }
            if (id.isEmpty()) {
                page.showMessage(page.registerMode ? "Please enter your phone number." : "Please enter your phone or email."); return;
            }
            // Registration needs at least 8 characters, while sign-in only needs a non-empty
            // password, so a 5-character password fails here when registering but passes the next
            // check when signing in.
            if (page.registerMode && pw.length() < 8) {
                page.showMessage("Please use a password of at least 8 characters."); return;
            }
            if (pw.isEmpty()) {
                page.showMessage("Please enter your password."); return;
            }
            page.messageView.setVisibility(View.GONE);
            page.host.hideKeyboard();
            page.authInFlight = true;
            button.setAlpha(0.7f); button.setText(page.registerMode ? "CREATING…" : "SIGNING IN…");
            JSONObject body = new JSONObject();
            try {
              // The device label is trimmed so an empty manufacturer or model leaves no stray
              // space.
              body.put("password", pw).put("device", (Build.MANUFACTURER + " " + Build.MODEL).trim());
              if (page.registerMode) {
                  body.put("name", ((EditText) nameField).getText().toString().trim())
                    .put("phone", id).put("avatar", UiHelper.currentAvatar());
                  String em = emailField.getText().toString().trim();
                  // Email is optional on registration and is sent only when it is non-blank.
                  if (!em.isEmpty()) body.put("email", em);
              } else {
                  body.put("login", id);
              }
            } catch (Exception ignored) {}
            ApiClient.post(page.registerMode ? "auth/register" : "auth/login", body, new AuthResultCallback(page, button));
            break;
            }

            case 1: {
            JournalPage p = (JournalPage) target;
            JSONObject entry = (JSONObject)data;
            VideoView player = (VideoView) nameField;
            // Tapping the video that is already current does nothing, so its player is not set up
            // twice.
            if (p.player == player) return;
            p.player = player;
            // The play button and the badge are hidden before playback starts.
            button.setVisibility(View.GONE); secondaryView.setVisibility(View.GONE);
            MediaController mc = new MediaController(p.activity);
            mc.setAnchorView(player);
            player.setMediaController(mc);
            player.setVideoURI(Uri.parse(entry.optString("src")));
            // The prepared listener receives the thumbnail together with the player, and the error
            // listener receives the page and the play button.
            player.setOnPreparedListener(new VideoPreparedListener((ImageView) imageView, player));
            player.setOnCompletionListener(new PlaybackCompletionListener(mc));
            player.setOnErrorListener(new VideoErrorListener(p, button));
            break;
            }
        }
    }
}
