package app.dialog

import android.content.Context
import android.widget.ArrayAdapter

/** The list adapter of a dialog; a null items array gives an empty list. */
class DialogListAdapter(context: Context, layout: Int, textId: Int, items: Array<CharSequence>?) :
    ArrayAdapter<CharSequence>(context, layout, textId, items?.toMutableList() ?: mutableListOf())
