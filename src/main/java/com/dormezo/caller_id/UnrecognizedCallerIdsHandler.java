/*
 * Looks up caller IDs for recent call log entries that still need one, at most once a day. The UI
 * thread calls handle(), which picks up to 20 flagged entries from the last seven days, publishes
 * them through getCurrentlyProcessedList() and starts a worker thread. The worker queries the
 * caller ID web service, stores the new caller ID rows, and clears the retry flag on entries that
 * got no match. Each run posts onStarted and then exactly one of onUpdated or onError to the main
 * looper. Each posted callback first clears the published list. The daily gate relies on a fetch
 * timestamp that is saved only after an acceptable service response.
 */
package com.dormezo.caller_id;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.util.DateUtils;

import com.dormezo.app_widgets.calls_history.CallsHistoryAppWidgetProvider;
import com.dormezo.caller_id.db.CallerIdDBManager;
import com.dormezo.caller_id.db.entities.ContactIdEntity;
import com.dormezo.syncmeapp.App;
import com.dormezo.utils.PhoneUtil;
import com.dormezo.web_services.caller_id.data_contract.response.DCGetCallerIdsResponse;
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.DCGetCallerIdResponse;
import com.dormezo.web_services.smartcloud.SMServicesFacade;

import app.callerid.convert.ContactEntityConverter;
import app.callerid.convert.ResponseToContactConverter;
import app.collections.CollectionUtils;
import app.prefs.AppPreferences;

import lifecycle.LifecycleEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnrecognizedCallerIdsHandler {
    /**
     * The only instance, since the constructor is private; listeners and the processed list are
     * shared by every caller.
     */
    public static final UnrecognizedCallerIdsHandler INSTANCE = new UnrecognizedCallerIdsHandler();
    /**
     * The cap counts entries that have a non-null number, not distinct numbers, so a number
     * repeated in the call log uses up a slot each time it appears.
     */
    private final static int MAX_NUMBERS_TO_GET_IN_ONE_CALL = 20;
    /**
     * Listeners are held in a HashSet, so adding the same listener twice registers it once; they
     * are iterated only inside runnables posted to the main looper.
     */
    private final Set<IUnrecognizedCallerIdsHandlerListener> mListeners = new HashSet<>();
    /**
     * Replaced on the UI thread by handle() and cleared on the main thread when a fetch ends, so
     * it holds the pending entries only while a fetch is running.
     */
    private List<ContactIdEntity> mCurrentlyProcessedList = new ArrayList<>();
    /**
     * Bound to the main looper, so callbacks raised from the worker thread are delivered on the
     * main thread in post order.
     */
    private final Handler mHandler;

    /**
     * Each fetch that starts gives onStarted first and then exactly one of onUpdated or onError.
     */
    public interface IUnrecognizedCallerIdsHandlerListener {
        void onStarted();
        void onUpdated(boolean recognizedSome/*did it fetch more caller IDs?*/);
        void onError();
    }

    private UnrecognizedCallerIdsHandler() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void addListener(IUnrecognizedCallerIdsHandlerListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(IUnrecognizedCallerIdsHandlerListener listener) {
        mListeners.remove(listener);
    }

    private void notifyStarted() {
        mHandler.post(() -> {
            for (IUnrecognizedCallerIdsHandlerListener l : mListeners) {
                l.onStarted();
            }
        });
    }

    /**
     * The list is cleared before listeners run, so a listener reading getCurrentlyProcessedList()
     * sees it empty; widgets are refreshed only when the server returned caller IDs.
     */
    private void notifyUpdate(boolean recognizedSome/*did it fetch more caller IDs?*/) {
        mHandler.post(() -> {
            mCurrentlyProcessedList.clear();

            if (recognizedSome) {
                CallsHistoryAppWidgetProvider.updateAllWidgets();
            }

            for (IUnrecognizedCallerIdsHandlerListener l : mListeners) {
                l.onUpdated(recognizedSome);
            }
        });
    }

    private void notifyError() {
        mHandler.post(() -> {
            mCurrentlyProcessedList.clear();
            for (IUnrecognizedCallerIdsHandlerListener l : mListeners) {
                l.onError();
            }
        });
    }

    /**
     * Returns the live field, not a copy, so a later handle() call or a finished fetch changes
     * what the caller is holding.
     */
    public List<ContactIdEntity> getCurrentlyProcessedList() {
        return mCurrentlyProcessedList;
    }

    /**
     * fetches caller IDs of call history entries where appropriate
     * @param callLogList call log entries to check
     *
     * @return list of entries which will be processed at current call
     */
    @UiThread
    @Nullable
    public List<ContactIdEntity> handle(List<ContactIdEntity> callLogList) {
        // A null return means no check was made (empty input, no internet, or less than a day
        // since the last fetch), while an empty list means the check ran but nothing was flagged.
        if (CollectionUtils.isEmptyCollection(callLogList)) {
            return null;
        }

        if (!PhoneUtil.isInternetOn(App.INSTANCE)) {
            return null;
        }

        if (!isCheckRequired()) {
            return null;
        }

        // Read once so the seven-day cutoff and the fetch timestamp saved later use the same
        // instant.
        final long currentTimestamp = System.currentTimeMillis();

        List<ContactIdEntity> newCurrentlyProcessedList = new ArrayList<>();
        final Set<String> checkedPhoneNumbers = new HashSet<>();
        int allowedPhoneNumberForNextProcessing = MAX_NUMBERS_TO_GET_IN_ONE_CALL;

        for (ContactIdEntity currCallLogEntry : callLogList) {
            // The scan stops at the first entry older than seven days instead of skipping it, so
            // entries after it are never examined.
            if (DateUtils.diffInUnit(currCallLogEntry.timestamp, currentTimestamp, DateUtils.TimeUnitCompat.DAYS) > 7) {
                break;
            }

            if (allowedPhoneNumberForNextProcessing == 0) {
                break;
            }

            // A flagged entry without a number is still listed as processed, but it neither uses
            // up the cap nor is sent to the service.
            if (currCallLogEntry.isFetchRetryRequired) {
                newCurrentlyProcessedList.add(currCallLogEntry);

                if (currCallLogEntry.phoneNumber != null) {
                    checkedPhoneNumbers.add(currCallLogEntry.phoneNumber);
                    allowedPhoneNumberForNextProcessing--;
                }
            }
        }

        // Published before the worker starts, so callers can show these entries as pending while
        // the request runs.
        mCurrentlyProcessedList = newCurrentlyProcessedList;
        // With nothing flagged, no request is made and the fetch timestamp is not saved, so the
        // next handle() call scans again.
        if (CollectionUtils.isEmptyCollection(newCurrentlyProcessedList)) {
            return mCurrentlyProcessedList;
        }

        notifyStarted();
        new Thread(){
            @Override
            public void run() {
                try {
                    LifecycleEvent lifecycleEvent = LifecycleEvent.ON_ACTIVITY_CREATED;
                    // The set is copied into a list, so duplicate numbers are sent only once.
                    DCGetCallerIdsResponse response = SMServicesFacade.INSTANCE.getCallerIdService().getCallerIds(new ArrayList<>(checkedPhoneNumbers));
                    if (response == null) {
                        notifyError();
                        return;
                    }
                    if (!response.isSuccess() && response.getErrorCode() != DCGetCallerIdResponse.CALLER_ID_NO_DATA_FOUND/*error code 8203 is not treated as a failure*/) {
                        notifyError();
                        return;
                    }

                    // Saved only after an acceptable response, so a failed request leaves
                    // isCheckRequired() true and the next handle() call retries.
                    AppPreferences.instance.setUnrecognizedCallerIdsFetchTimestamp(currentTimestamp);

                    if (CollectionUtils.isEmptyCollection(response.getResponses())) {
                        // None came back with a caller ID, so every processed entry is marked as
                        // not needing a retry, as below.
                        for (ContactIdEntity currProcessedEntry : newCurrentlyProcessedList) {
                            currProcessedEntry.isFetchRetryRequired = false;
                        }
                        CallerIdDBManager.INSTANCE.updateExistingContactIdEntities(newCurrentlyProcessedList);
                        notifyUpdate(false);
                        return;
                    }

                    final ContactEntityConverter contactEntityConverter = new ContactEntityConverter();
                    final List<ContactIdEntity> allConvertedToContactEntities = new ArrayList<>();
                    final Set<String> recognizedPhoneNumbers = new HashSet<>();

                    for (DCGetCallerIdResponse singleCallerIdResponse : response.getResponses()) {

                        ICEContact convertedCallerIdEntity = new ResponseToContactConverter().convert(singleCallerIdResponse);
                        recognizedPhoneNumbers.add(convertedCallerIdEntity.getContactPhoneNumber());

                        // Each returned caller ID becomes one entity per class in DERIVED_CLASSES,
                        // so the same info is written to every caller ID table.
                        for (Class<? extends ContactIdEntity> clazz : ContactIdEntity.DERIVED_CLASSES) {
                            allConvertedToContactEntities.add(contactEntityConverter.toEntity(convertedCallerIdEntity, clazz));
                        }
                    }

                    //mark phone numbers that were not recognized as not requiring a retry fetch

                    List<ContactIdEntity> toUpdate = new ArrayList<>();
                    // Entries whose number exactly matches a returned number keep their retry
                    // flag; any other entry, including one with no number, is cleared and saved,
                    // so it is not sent again.
                    for (ContactIdEntity currProcessedEntry : newCurrentlyProcessedList) {
                        boolean isRecognized = false;
                        for (String recognizedPhone : recognizedPhoneNumbers) {
                            if (currProcessedEntry.phoneNumber != null && currProcessedEntry.phoneNumber.equals(recognizedPhone)) {
                                isRecognized = true;
                                break;
                            }
                        }

                        if (isRecognized) {
                            continue;
                        }

                        currProcessedEntry.isFetchRetryRequired = false;
                        toUpdate.add(currProcessedEntry);
                    }
                    CallerIdDBManager.INSTANCE.updateExistingContactIdEntities(toUpdate);

                    //update the tables
                    CallerIdDBManager.INSTANCE.updateCallerIdTablesWithCallerIdInfo(allConvertedToContactEntities.toArray(new ContactIdEntity[0]));

                    // Reports true whenever the server returned any caller IDs, even if none
                    // matched a processed entry.
                    notifyUpdate(true);
                    LifecycleEvent lifecycleEventAfterUpdate = LifecycleEvent.ON_ACTIVITY_CREATED;
                } catch (Exception e) {
                    notifyError();
                }
            }
        }.start();

        return mCurrentlyProcessedList;
    }

    /**
     * True once DateUtils reports at least one whole day between the saved fetch timestamp and
     * now.
     */
    public boolean isCheckRequired() {
        long currentTimestamp = System.currentTimeMillis();

        long unrecognizedCallerIdsFetchTimestamp = AppPreferences.instance.getUnrecognizedCallerIdsFetchTimestamp();

        return DateUtils.diffInUnit(unrecognizedCallerIdsFetchTimestamp, currentTimestamp, DateUtils.TimeUnitCompat.DAYS) >= 1;
    }
}
