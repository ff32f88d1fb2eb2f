/*
 * A mutable bag of a dialog's inputs: the context with an inflater taken from it once, a custom
 * title view or title and icon, an adapter with its single-choice flag, and click and key
 * listeners.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View

/** What a dialog is built from. */
class DialogParams(@JvmField val context: Context) {
    @JvmField
    val inflater: LayoutInflater = LayoutInflater.from(context)
    @JvmField
    var customTitleView: View? = null
    @JvmField
    var title: CharSequence? = null
    @JvmField
    var icon: Drawable? = null
    @JvmField
    var adapter: Any? = null
    @JvmField
    var isSingleChoice: Boolean = false
    /**
     * Starts at -1, which no list position takes.
     */
    @JvmField
    var checkedItem: Int = -1
    @JvmField
    var onClickListener: DialogInterface.OnClickListener? = null
    @JvmField
    var onKeyListener: DialogInterface.OnKeyListener? = null
}
