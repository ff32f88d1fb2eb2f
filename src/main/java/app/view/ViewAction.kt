package app.view

import android.view.View

/** An action run on a view; returns true when it was handled. */
interface ViewAction {
    fun onSheetClick(v: View?): Boolean
}
