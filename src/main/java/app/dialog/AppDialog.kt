package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView

/** A dialog whose title, icon and list are kept in its controller. */
open class AppDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    @JvmField
    val controller = Controller()

    /** The views and values the dialog shows. */
    class Controller {
        @JvmField
        var customTitleView: View? = null
        @JvmField
        var title: CharSequence? = null
        @JvmField
        var titleView: TextView? = null
        @JvmField
        var icon: Drawable? = null
        @JvmField
        var iconView: ImageView? = null
        @JvmField
        var listLayout: Int = 0
        @JvmField
        var singleChoiceItemLayout: Int = 0
        @JvmField
        var listItemLayout: Int = 0
        @JvmField
        var adapter: ListAdapter? = null
        @JvmField
        var checkedItem: Int = -1
        @JvmField
        var listView: ListView? = null
    }

    companion object {
        /**
         * Returns resId when it is already a theme id, otherwise the theme's alertDialogTheme.
         */
        @JvmStatic
        fun resolveTheme(context: Context, resId: Int): Int {
            if (resId ushr 24 >= 1) return resId
            val outValue = TypedValue()
            context.theme.resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, outValue, true)
            return outValue.resourceId
        }
    }
}
