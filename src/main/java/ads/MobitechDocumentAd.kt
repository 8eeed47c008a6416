/*
 * Fetches one content document over HTTP on an I/O thread, builds a themed view from it on the
 * main thread, and reports progress through a state stream that replays its latest value. loadAd
 * drives the flow: it emits Loading, runs fetchDocument off the main thread, passes the parsed
 * document to renderAd, then emits Loaded or Error. renderAd is the only writer of contentView, so
 * getAdView returns null until a load succeeds. A click on the rendered view opens the document's
 * link in a browser and emits Clicked on the same stream.
 */
package ads

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.appcompat.view.ContextThemeWrapper
import app.prefs.AppPreferences
import app.ui.binding.MobitechApiLayoutBinding
import app.util.setDebouncedClickListener
import app.util.startsWithRtl
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.dormezo.ads_new.AdType
import com.dormezo.syncmeapp.R
import com.dormezo.utils.ThirdPartyIntentsUtil
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.Serializable
import java.lang.reflect.Type
import java.util.UUID
import okhttp3.OkHttpClient
import okhttp3.Request

@SuppressLint("CheckResult")
class MobitechDocumentAd(private val adType: AdType, context: Context) : AdWidget(context) {
    /**
     * Null until renderAd finishes; each successful load replaces it with a newly inflated view.
     */
    private var contentView: ViewGroup? = null

    //region disposables
    private val disposables = CompositeDisposable()
    //endregion

    private val enabled = true
    override fun isEnabled() = enabled

    //region state stream
    private var stateSubject = BehaviorSubject.create<LoadState>().apply {
        // Seeding Idle means a new subscriber gets a state at once, because a BehaviorSubject
        // replays its latest value.
        onNext(LoadState.Idle)
    }
    /**
     * Typed as a plain Observable so callers can read states but cannot push them.
     */
    private var stateObservable: Observable<LoadState> = stateSubject
    override fun getStates() = stateObservable
    //endregion

    override fun pause() {

    }

    override fun resume() {

    }

    override fun destroy() {
        // Cancels a pending fetch, so its result is not rendered after destroy.
        disposables.clear()
    }

    override fun getAdView() = contentView

    override fun loadAd() {
        stateSubject.onNext(LoadState.Loading)
        // fetchDocument runs on the I/O scheduler because it blocks on the network, and the result
        // moves to the main thread before renderAd touches views.
        Single
            .fromCallable(this::fetchDocument)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(this::renderAd)
            .doOnError {
                // Exceptions from fetching, parsing or rendering in doOnSuccess all arrive here
                // before reaching the subscriber's error handler.
                stateSubject.onNext(LoadState.Error)
            }
            .subscribe({
                // Reached only after renderAd has set contentView, so Loaded means getAdView
                // returns a view.
                stateSubject.onNext(LoadState.Loaded)
            }, {
                stateSubject.onNext(LoadState.Error)
            })
            .addTo(disposables)
    }

    @WorkerThread
    private fun fetchDocument(): DCMobiTechAPIDocument {
        val client = OkHttpClient.Builder()
            .build()
        // When no email is stored, the user id falls back to a random UUID, so such a user sends a
        // different id on every request.
        val requestUrl =
            Uri.Builder()
                .scheme("https")
                .authority("api.mobitech-content.xyz")
                .appendPath("v1.1")
                .appendPath("YOUR_PUBLISHER_ID")
                .appendPath("document")
                .appendPath("get")
                .appendQueryParameter("type", "mix")
                .appendQueryParameter("layout_type", "1")
                .appendQueryParameter(
                    "user_id",
                    AppPreferences.instance.userEmail ?: UUID.randomUUID().toString()
                )
                .appendQueryParameter("user_ip", "0.0.0.0")
                .appendQueryParameter("c", AppPreferences.instance.countryName)
                .appendQueryParameter("domain", "com.dormezo.syncmeapp")
                .build().toString()
        val request = Request.Builder()
            .get()
            .url(requestUrl)
            .build()
        // execute blocks the calling thread until the response arrives, which is why this method
        // must not run on the main thread.
        val response = client.newCall(request).execute()
        val documentListType: Type = object : TypeToken<List<DCMobiTechAPIDocument>>() {}.type
        // The body is parsed as a JSON array and only its first element is used; an empty array
        // makes the index throw, and the Single turns that into Error.
        return Gson().fromJson<List<DCMobiTechAPIDocument>>(response.body!!.string(), documentListType)[0]
    }

    @UiThread
    private fun renderAd(document: DCMobiTechAPIDocument) {
        // The theme wrapper makes the layout resolve its attributes from the app theme whatever
        // the theme of the given context.
        val binding = MobitechApiLayoutBinding.inflate(LayoutInflater.from(
            ContextThemeWrapper(context, R.style.AppTheme_Material)))

        // Text that starts right-to-left is aligned to the view's end; other text keeps the
        // layout's default alignment.
        if (document.title.startsWithRtl())
            binding.titleTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_END

        if (document.description.startsWithRtl())
            binding.descriptionTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_END

        binding.titleTextView.text = document.title
        binding.descriptionTextView.text = document.description
        // skipMemoryCache keeps these images out of Glide's memory cache.
        Glide.with(context).load(document.imageUrl).skipMemoryCache(true).into(binding.imgMainView)
        Glide.with(context).load(document.iconUrl).skipMemoryCache(true).into(binding.iconImageView)
        binding.root.setDebouncedClickListener {
            ThirdPartyIntentsUtil.openWebsiteOnWebBrowserApp(context, document.clickUrl)
            stateSubject.onNext(LoadState.Clicked)
        }
        contentView = binding.root
    }

    //region internal entities classes
    @Suppress("StringChecker")
    @Keep
    private data class DCMobiTechAPIDocument(
        @SerializedName("impressionImageUrl")
        val imageUrl: String,

        @SerializedName("iconUrl")
        val iconUrl: String,

        @SerializedName("title")
        val title: String,

        @SerializedName("description")
        val description: String,

        @SerializedName("clickUrl")
        val clickUrl: String
    ) : Serializable
    //endregion
}
