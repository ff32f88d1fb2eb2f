/*
 * Serves several unrelated roles from one class, chosen by the constructor: a flow collector that
 * forwards values into a channel, a dialog builder, a bottom-sheet click handler, a
 * bitmap-to-bytes transcoder, and a JSON callback that renders a shop's product grid. Every method
 * reads the shared target and requestId, casting target to the type its role expects, so a method
 * must only be called on an instance built for that role or the cast fails. requestId changes
 * meaning per role: a tag on emitted values, a dialog theme, a sheet state, a compression quality,
 * or the token of a shop request.
 */
package app.products

import app.bytes.BytesResource
import app.dialog.AppDialog
import app.dialog.DialogListAdapter
import app.dialog.DialogParams
import app.dialog.ItemClickListener
import app.refresh.DelayedRefresh
import app.options.Options
import app.resource.Resource
import app.shop.FilterResetRunnable
import app.shop.JsonCallback
import app.shop.ShopScreen
import app.shop.UiHelper
import app.transcode.Transcoder
import app.view.ViewAction
import android.content.Context
import android.graphics.Bitmap
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield
import java.io.ByteArrayOutputStream
import org.json.JSONObject

class ViewHandler : JsonCallback, ViewAction, FlowCollector<Any?>, Transcoder {
    /**
     * Object the current role works on; its runtime type depends on the constructor used.
     */
    @JvmField
    val target: Any
    @JvmField
    val requestId: Int

    constructor(requestId: Int, target: Any) {
        this.target = target
        this.requestId = requestId
    }

    // Transcodes bitmaps to JPEG bytes at full quality.
    constructor() {
        this.target = Bitmap.CompressFormat.JPEG
        this.requestId = 100
    }

    /**
     * The theme id from the first lookup is stored in requestId and later passed to the AppDialog
     * constructor in buildDialog.
     */
    constructor(context: Context) {
        val themeResId = AppDialog.resolveTheme(context, 0)
        this.target = DialogParams(
            ContextThemeWrapper(context, AppDialog.resolveTheme(context, themeResId))
        )
        this.requestId = themeResId
    }

    constructor(requestId: Int, entries: Array<Item>) {
        this.requestId = requestId
        this.target = entries
    }

    /**
     * Tags each value with requestId as its IndexedValue index so a receiver merging several
     * sources can tell them apart; send suspends while the channel cannot accept more.
     */
    override suspend fun emit(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        (target as SendChannel<IndexedValue<Any?>>).send(IndexedValue(requestId, value))
        // Let other coroutines run before the next value.
        yield()
    }

    /**
     * Builds a dialog from the DialogParams in target. A custom title view takes precedence, so
     * title and icon are applied only when it is absent.
     */
    fun buildDialog(): AppDialog {
        val params = target as DialogParams
        val dialog = AppDialog(params.context, requestId)
        val customTitleView = params.customTitleView
        val controller = dialog.controller
        if (customTitleView != null) {
            controller.customTitleView = customTitleView
        } else {
            val title: CharSequence? = params.title
            if (title != null) {
                controller.title = title
                controller.titleView?.setText(title)
            }
            val icon = params.icon
            if (icon != null) {
                controller.icon = icon
                controller.iconView?.apply {
                    visibility = View.VISIBLE
                    setImageDrawable(icon)
                }
            }
        }
        // The list view, adapter and checked item are set up only when params carry an adapter.
        if (params.adapter != null) {
            val listView = params.inflater.inflate(controller.listLayout, null) as ListView
            val itemLayout = if (params.isSingleChoice) controller.singleChoiceItemLayout else controller.listItemLayout

            val adapter = params.adapter
            controller.adapter = if (adapter == null) {
                DialogListAdapter(params.context, itemLayout, android.R.id.text1, null)
            } else {
                adapter as ListAdapter
            }
            controller.checkedItem = params.checkedItem

            if (params.onClickListener != null) {
                // Item clicks are wired only when a click callback was supplied.
                listView.setOnItemClickListener(ItemClickListener(params, controller))
            }

            if (params.isSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE)
            }
            controller.listView = listView
        }
        // Every dialog built here is cancelable, including by touching outside, and starts with no
        // cancel or dismiss listener.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener(null)
        dialog.setOnDismissListener(null)

        val keyListener = params.onKeyListener
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener)
        }
        return dialog
    }

    /**
     * Moves the sheet to the state held in requestId and reports the click as handled.
     */
    override fun onSheetClick(v: View?): Boolean {
        (target as BottomSheetBehavior<*>).setState(requestId)
        return true
    }

    /**
     * Compresses with target as the format and requestId as the quality, which is 100 for the
     * no-argument constructor.
     */
    override fun transform(resource: Resource, options: Options): Resource {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val bitmap = resource.get() as Bitmap
        bitmap.compress(
            target as Bitmap.CompressFormat,
            requestId,
            byteArrayOutputStream
        )
        // Recycled only after compress has finished reading the bitmap, since the output is a
        // separate byte copy.
        resource.recycle()
        return BytesResource(byteArrayOutputStream.toByteArray())
    }

    override fun onError(message: String?, statusCode: Int) {
        val screen = target as ShopScreen
        // Ignores a response whose id no longer matches the screen's current request, so a slow
        // older call cannot overwrite newer results.
        if (requestId != screen.requestId) return
        screen.refreshLayout.setRefreshing(false)
        screen.productList.removeAllViews()
        screen.productList.addView(
            screen.buildErrorState(
                message,
                FilterResetRunnable(screen, 3)
            )
        )
    }

    override fun onSuccess(response: JSONObject) {
        val screen = target as ShopScreen
        if (requestId != screen.requestId) return
        screen.refreshLayout.setRefreshing(false)
        screen.productList.removeAllViews()

        val products = response.optJSONArray("products")
        // A missing "products" array counts as zero and leads to the empty state.
        val length = products?.length() ?: 0

        // Singular text only for exactly one item; for example, 0 gives "0 pieces".
        screen.countView.setText(if (length == 1) "1 piece" else "$length pieces")
        if (length == 0) {
            screen.productList.addView(
                screen.buildEmptyState(
                    2131165381, "Nothing here yet",
                    if (screen.query.isEmpty()) "New pieces arrive often. Ask Lumen or message us and we will tell you first."
                    else "No pieces match \"" + screen.query + "\". Try another word or clear the filters.",
                    "Ask Lumen", DelayedRefresh(14, this)
                )
            )
        } else {
            val mainActivity = screen.activity

            val columnCount = 2
            val verticalContainer = UiHelper.verticalColumn(mainActivity)

            // Lays products out two per row; with 5 products i takes 0, 2 and 4, giving three
            // rows.
            for (i in 0 until length step columnCount) {
                val horizontalRow = LinearLayout(mainActivity)
                horizontalRow.orientation = LinearLayout.HORIZONTAL

                for (col in 0 until columnCount) {
                    // Zero width with weight 1 splits each row evenly, and the 7 dp inner margins
                    // on each card leave a 14 dp gap between columns.
                    val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    params.setMargins(
                        if (col == 0) 0 else UiHelper.dp(mainActivity, 7f),
                        0,
                        if (col == 0) UiHelper.dp(mainActivity, 7f) else 0,
                        0
                    )

                    val index = i + col
                    if (index < length) {
                        // length is above zero only when products is non-null, so the non-null
                        // assertion holds here.
                        val card = UiHelper.productCard(mainActivity, products!!.optJSONObject(index))
                        horizontalRow.addView(card, params)
                        UiHelper.fadeIn(
                            card,
                            kotlin.math.min(6, index).toLong() * 50L
                        )
                    } else {
                        // A blank view fills the missing second column, so a lone last card keeps
                        // half the width instead of stretching; with 5 products, index 5 gets this
                        // placeholder.
                        horizontalRow.addView(View(mainActivity), params)
                    }
                }
                verticalContainer.addView(
                    horizontalRow,
                    UiHelper.makeLayoutParams(
                        mainActivity,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0f,
                        if (i == 0) 0f else 22f,
                        0f,
                        0f
                    )
                )
            }
            screen.productList.addView(verticalContainer)
        }
    }
}
