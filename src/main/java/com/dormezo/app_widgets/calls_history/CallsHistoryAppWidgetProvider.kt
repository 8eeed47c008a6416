/*
 * Provides the recent-calls home screen widget. onUpdate points each widget's list view at
 * RecentCallsService, with the widget id as an intent extra. The service builds a
 * RecentCallsRemoteViewsFactory from that intent. updateAllWidgets asks the system to reload the
 * list of every placed widget of this provider, which leads to each factory's data-changed
 * callback.
 */
package com.dormezo.app_widgets.calls_history

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.widget.RecentCallsRemoteViewsFactory
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R

/**
 * Home screen widget listing the recent calls; its rows come from RecentCallsRemoteViewsFactory.
 */
class CallsHistoryAppWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // Built anew for each id, since its data URI below is derived from its extras.
            val serviceIntent = Intent(context, RecentCallsService::class.java)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // A distinct data URI keeps one factory per widget.
            serviceIntent.data = Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))
            val views = RemoteViews(context.packageName, R.layout.app_widget__calls_history)
            views.setRemoteAdapter(R.id.app_widget__calls_history__content__recentCallsListView, serviceIntent)
            // Replaces the widget's whole view with this layout and its adapter.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    /** Serves the widget's list rows. */
    class RecentCallsService : RemoteViewsService() {
        /**
         * The factory gets the application context and the intent that carries the widget id.
         */
        override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
                RecentCallsRemoteViewsFactory(applicationContext, intent)
    }

    companion object {
        /** Makes every placed calls history widget reload its list. */
        @JvmStatic
        fun updateAllWidgets() {
            val context = App.getAppContext()
            val appWidgetManager = AppWidgetManager.getInstance(context) ?: return
            val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, CallsHistoryAppWidgetProvider::class.java))
            // With no widgets placed there is nothing to notify.
            if (ids.isNotEmpty()) {
                appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.app_widget__calls_history__content__recentCallsListView)
            }
        }
    }
}
