package app.dialog

import android.view.View
import android.widget.AdapterView

/** Listens for clicks on the items of a dialog's list. */
class ItemClickListener(@JvmField val params: DialogParams, @JvmField val controller: AppDialog.Controller) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}
}
