/*
 * Wraps a WebView that fills a FrameLayout. Each of the three constructors builds the WebView, and
 * it is destroyed when the container is detached from its window. If building it with the given
 * context throws, it is built again with the application context, and a second failure propagates.
 * Creation, finalization and detach are each logged to CrashReporter with the instance, so the
 * lifecycle of one container can be traced.
 */
package com.dormezo.syncmecore.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import app.report.CrashReporter
import com.dormezo.utils.interestingStackTrace
import java.io.IOException

/**
 * An extension of FrameLayout which contains a WebView instance inside it.
 * This will make sure that the WebView instance is destroyed.
 */
class WebViewContainer : FrameLayout {

  /**
   * Assigned only in the constructors. onDetachedFromWindow destroys it and nothing creates a new
   * one.
   */
  @JvmField
  val webView: WebView

  @Throws(IOException::class)
  constructor(context: Context) : super(context) {
    webView = try {
      WebView(context)
    } catch (e: Exception) {
      e.printStackTrace()
      WebView(context.applicationContext)
    }

    CrashReporter.log("created WebView $this. Caller:${Thread.currentThread().interestingStackTrace}")

    // MATCH_PARENT in both directions makes the WebView fill the container.
    addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
  }

  @Throws(IOException::class)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    webView = try {
      WebView(context)
    } catch (e: Exception) {
      e.printStackTrace()
      WebView(context.applicationContext)
    }

    CrashReporter.log("created WebView $this. Caller:${Thread.currentThread().interestingStackTrace}")

    addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
  }

  @Throws(IOException::class)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    webView = try {
      WebView(context)
    } catch (e: Exception) {
      e.printStackTrace()
      WebView(context.applicationContext)
    }

    CrashReporter.log("created WebView $this. Caller:${Thread.currentThread().interestingStackTrace}")

    addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
  }

  /**
   * Called when the garbage collector finalizes the instance. It only logs.
   */
  protected fun finalize() {
    CrashReporter.log("WebViewContainer finalize $this")
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()

    CrashReporter.log("WebViewContainer onDetachedFromWindow $this")

    // This runs after the superclass detach, so the WebView is torn down once the container has
    // left the window.
    webView.destroy()
  }
}
