/*
 * Shows theme thumbnails and reports taps to ThemeListener, with position 0 drawn as selected.
 * Remote themes try a synchronous bitmap lookup, then fall back to a ThumbnailLoadTask tied to the
 * image view by the AutoTaskManager. A failed load records its position in failedPositions, and a
 * network observer rebinds those positions when connectivity returns.
 */
package app.contactdetails2

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.collections.collectionSize
import app.listing.util.BindingViewHolder
import app.monitor.NetworkStateLiveData
import app.ui.binding.ThemeItemBinding
import app.util.setCenterCropBitmap
import app.util.setCenterInsideImage
import com.dormezo.caller_id.full_screen_caller_id.DefaultTheme
import com.dormezo.caller_id.full_screen_caller_id.RemoteTheme
import com.dormezo.caller_id.full_screen_caller_id.Theme
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.utils.images.AutoTaskManager
import com.dormezo.utils.images.ImageAccessHelper

class ThemeAdapter(fragment: Fragment, private val taskManager: AutoTaskManager, private val listener: ThemeListener?) : RecyclerView.Adapter<BindingViewHolder<ThemeItemBinding>>() {
  fun interface ThemeListener {
    fun onThemeSelected(theme: Theme)
  }

  /**
   * Filled by ThumbnailLoadTask.onPostExecute and emptied by the network observer; as a set,
   * repeat failures of one position are kept once.
   */
  val failedPositions = HashSet<Int>()
  private val inflater = fragment.layoutInflater
  private val strokeWidth = fragment.resources.getDimensionPixelSize(R.dimen.fragment_server_contact_details__theme_item__selected_item_stroke_width)
  /**
   * Used both as each new item view's size and as the requested bitmap size, so they must be set
   * before views are created.
   */
  var itemWidth = 0
  var itemHeight = 0
  var themes: ArrayList<Theme>? = null
  private var nextId = 0L

  init {
    val application = fragment.activity!!.application
    val networkStateLiveData = NetworkStateLiveData(application)

    // retry the thumbnails that failed once the network is back
    networkStateLiveData.observe(fragment) {
      if (it) {
        // Rebinding re-runs onBindViewHolder and so retries the load; after the clear, a position
        // is retried again only if it fails again.
        failedPositions.forEach(::notifyItemChanged)
        failedPositions.clear()
      }
    }

    setHasStableIds(true)
  }

  override fun getItemCount() = themes.collectionSize()
  /**
   * Remote ids start at 1 through ++nextId, so none clashes with the default theme's 0. Example:
   * theme ids "a", "b", "a" map to 1, 2, 1.
   */
  override fun getItemId(position: Int): Long = when (val theme = themes!![position]) {
    is RemoteTheme -> {
      idsByUrl.getOrPut(theme.id) { ++nextId }
    }
    is DefaultTheme -> 0L
  }

  private val idsByUrl = HashMap<String, Long>()
  class ThemeViewHolder(binding: ThemeItemBinding) : BindingViewHolder<ThemeItemBinding>(binding)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<ThemeItemBinding> {
    val binding = ThemeItemBinding.inflate(inflater, parent, false)
    val viewHolder = ThemeViewHolder(binding)
    with(binding.root) {
      layoutParams.width = itemWidth
      layoutParams.height = itemHeight
      setOnClickListener { onThemeClick(viewHolder) }
    }

    return viewHolder
  }

  override fun onBindViewHolder(holder: BindingViewHolder<ThemeItemBinding>, position: Int) {
    val values = themes?.getOrNull(position) ?: return

    with(holder.binding) {
      themeItemCardView.strokeWidth = if (position == 0) strokeWidth else 0
      selectedItemImageView.visibility = if (position == 0) View.VISIBLE else View.INVISIBLE

      val imageView = thumbnailImageView
      when (values) {
        is RemoteTheme -> {
          val url = values.thumbnail.url
          val bitmap = ImageAccessHelper.INSTANCE.getBitmap(url, itemWidth, itemHeight, true, false, false, false)
          if (bitmap != null) {
            // A hit cancels any load still queued for this view so it cannot later replace the
            // bitmap; a miss shows a placeholder and starts a task that replaces the view's
            // previous one.
            taskManager.cancelTaskOfView(imageView)
            imageView.setCenterCropBitmap(bitmap)
          } else {
            imageView.setCenterInsideImage(R.drawable.ic_theme_loading_icon)
            taskManager.addTaskAndCancelPreviousTask(imageView, ThumbnailLoadTask(url, this@ThemeAdapter, imageView, holder))
              .execute()
          }
        }

        is DefaultTheme -> {
          imageView.scaleType = ImageView.ScaleType.CENTER_CROP
          imageView.setImageResource(R.drawable.image_classicthumb)
          // Cancelled so a remote load started earlier on this recycled view cannot overwrite the
          // bundled image.
          taskManager.cancelTaskOfView(imageView)
        }
      }
    }
  }

  private fun onThemeClick(viewHolder: ThemeViewHolder) {
    // A holder no longer in the adapter reports NO_POSITION, which getOrNull turns into null, so
    // the tap is ignored.
    themes?.getOrNull(viewHolder.bindingAdapterPosition)?.let { listener?.onThemeSelected(it) }
  }

  class ThumbnailLoadTask(val url: String, val themeAdapter: ThemeAdapter, val view: AppCompatImageView, val holder: BindingViewHolder<ThemeItemBinding>)
    : AsyncTaskEx<Void, Void, Bitmap>() {
    override fun doInBackground(vararg params: Void?): Bitmap? = try {
      ImageAccessHelper.INSTANCE.getBitmap(url, themeAdapter.itemWidth, themeAdapter.itemHeight, true, true, true, false)
    } catch (e: Exception) {
      null
    }

    override fun onPostExecute(result: Bitmap?) {
      super.onPostExecute(result)

      if (result != null)
        view.setCenterCropBitmap(result)
      else {
        // Read at completion because the holder may have moved; a removed holder gives NO_POSITION
        // and is not recorded, though the error icon still shows.
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION)
          themeAdapter.failedPositions += position
        view.setCenterInsideImage(R.drawable.ic_theme_error_icon)
      }
    }

  }
}
