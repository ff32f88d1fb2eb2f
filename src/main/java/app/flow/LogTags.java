/*
 * Holds one log tag for the classes of this package.
 */
package app.flow;

final class LogTags {
    static final String TAG = "WorkConstraintsTracker";

    private LogTags() {
    }
}
