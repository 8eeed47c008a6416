/*
 * Helpers for view binding: a row holder, a fragment base, and a property delegate that binds a
 * fragment's view lazily and drops the binding when that view is destroyed. The remaining
 * functions each put a binding's root view in place, either as an activity or dialog content view
 * or as an alert dialog's view, and differ only in name and in how Java reaches them.
 */
package app.listing.util

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A RecyclerView holder for one row binding. */
open class BindingViewHolder<T : ViewBinding>(val binding: T) : RecyclerView.ViewHolder(binding.root)

/** A fragment whose layout is given to the constructor and read through a viewBinding delegate. */
open class BaseBindingFragment : Fragment {
    constructor() : super()
    /**
     * Passing a layout id lets the Fragment inflate that layout itself, so a subclass can bind the
     * inflated view through viewBinding without overriding onCreateView.
     */
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    /** True when the fragment handled Back itself. */
    open fun onBackPressed(): Boolean = false
}

/**
 * Binds the fragment's view on first read and keeps the binding until the view is destroyed, so a
 * new view after a back-stack return gets a new binding.
 */
class FragmentViewBindingDelegate<T : ViewBinding>(
    private val fragment: Fragment,
    private val bind: (View) -> T
) : ReadOnlyProperty<Fragment, T> {
    /**
     * Cached binding for the current view; null before the first read and again after that view's
     * lifecycle reaches onDestroy.
     */
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        binding?.let { return it }
        // viewLifecycleOwner and requireView both throw when the fragment has no view, so the
        // property may be read only while the view exists.
        val viewLifecycle = fragment.viewLifecycleOwner.lifecycle
        val newBinding = bind(fragment.requireView())
        // Only DESTROYED is below INITIALIZED, so a view that is already destroyed gets a binding
        // that is neither cached nor observed.
        if (!viewLifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) return newBinding
        viewLifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // Dropping the binding here makes the next read bind the new view created when the
                // fragment comes back from the back stack.
                binding = null
            }
        })
        binding = newBinding
        return newBinding
    }
}

fun <T : ViewBinding> Fragment.viewBinding(bind: (View) -> T): ReadOnlyProperty<Fragment, T> =
    FragmentViewBindingDelegate(this, bind)

object ViewBindingDelegates {
    // JvmStatic lets Java call these as static methods on ViewBindingDelegates.
    @JvmStatic
    fun <T : ViewBinding> viewBinding(fragment: Fragment, bind: (View) -> T): ReadOnlyProperty<Fragment, T> =
        FragmentViewBindingDelegate(fragment, bind)

    @JvmStatic
    fun setContentView(activity: Activity, binding: ViewBinding) = activity.setContentView(binding.root)

    @JvmStatic
    fun setAsContentViewAndMonitor(activity: Activity, binding: ViewBinding) = activity.setContentView(binding.root)

    @JvmStatic
    fun bindTo(activity: Activity, binding: ViewBinding) = activity.setContentView(binding.root)

    @JvmStatic
    fun bindDialog(dialog: Dialog, binding: ViewBinding) = dialog.setContentView(binding.root)

    @JvmStatic
    fun <B : AlertDialog.Builder> setView(builder: B, binding: ViewBinding): B = builder.setViewBinding(binding)
}

// Content view helpers: each puts the binding's root in place.

fun Activity.setContentView(binding: ViewBinding) = setContentView(binding.root)

fun Dialog.setContentView(binding: ViewBinding) = setContentView(binding.root)

@JvmName("setContentViewBindingOf")
fun setContentViewBinding(activity: Activity, binding: ViewBinding) = activity.setContentView(binding.root)

fun Activity.applyBinding(binding: ViewBinding) = setContentView(binding.root)

/**
 * This has the same JVM signature as the applyBinding extension above, so the JvmName keeps both
 * in the file class.
 */
@JvmName("applyBindingOf")
fun applyBinding(activity: Activity, binding: ViewBinding) = activity.setContentView(binding.root)

fun Activity.applyActivityStyle(binding: ViewBinding) = setContentView(binding.root)

@JvmName("applyActivityStyleOf")
fun applyActivityStyle(activity: Activity, binding: ViewBinding) = activity.setContentView(binding.root)

fun Activity.applyStyle(binding: ViewBinding) = setContentView(binding.root)

fun Activity.setActivityBinding(binding: ViewBinding) = setContentView(binding.root)

fun bindActivity(activity: Activity, binding: ViewBinding) = activity.setContentView(binding.root)

fun setupBinding(activity: Activity, binding: ViewBinding) = activity.setContentView(binding.root)

// Dialog builder helpers: set the binding's root as the dialog view and return the builder.

@Suppress("UNCHECKED_CAST")
fun <B : AlertDialog.Builder> B.setViewBinding(binding: ViewBinding): B = setView(binding.root) as B

/**
 * A ViewBinding argument picks this extension over the builder's own setView(View), and it returns
 * the same builder typed as B so chained calls keep the subtype.
 */
infix fun <B : AlertDialog.Builder> B.setView(binding: ViewBinding): B = setViewBinding(binding)

fun <B : AlertDialog.Builder> B.setBindingView(binding: ViewBinding): B = setViewBinding(binding)

fun <B : AlertDialog.Builder> B.attachBinding(binding: ViewBinding): B = setViewBinding(binding)

fun <B : AlertDialog.Builder> B.setBinding(binding: ViewBinding): B = setViewBinding(binding)

object ViewSetup {
    @JvmStatic
    fun setup(activity: Activity, binding: ViewBinding) = activity.setContentView(binding.root)
}

object ContentViewUtils {
    @JvmStatic
    fun setContentViewFromBinding(activity: Activity, binding: ViewBinding) = activity.setContentView(binding.root)
}
