/*
 * Base page for tutorial screens: it inflates fragment_tutorial and, once the view exists, shows
 * the subclass's icon in the image view. Subclasses supply both a title and an icon resource,
 * though only the icon is used here.
 */
package tutorial

import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.ui.binding.SingleImageBinding
import com.dormezo.syncmeapp.R

abstract class TutorialFragment : Fragment(R.layout.fragment_tutorial) {

    @StringRes abstract fun getTitleRes(): Int

    @DrawableRes
    abstract fun getIconRes(): Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SingleImageBinding.bind(view).apply {
            imageView.setImageResource(getIconRes())
        }
    }
}
