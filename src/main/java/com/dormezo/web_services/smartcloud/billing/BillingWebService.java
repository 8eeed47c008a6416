/*
 * Declares the billing calls as annotated interface methods. Each is a POST under the purchases
 * path that sends its arguments as named form fields and returns a parsed response object. Both
 * are marked for worker threads, so they must not run on the main thread, and both may throw.
 */
package com.dormezo.web_services.smartcloud.billing;

import app.http.HttpMethod;

import androidx.annotation.WorkerThread;

import com.dormezo.in_app_billing.Purchase;
import com.dormezo.web_services.smartcloud.billing.response.DCGetPurchasesResponse;
import com.dormezo.web_services.smartcloud.billing.response.DCReportPurchaseResponse;
import com.vrest.annotations.EndPoint;
import com.vrest.annotations.FormParam;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Path;

import java.util.ArrayList;

@EndPoint("https://api.example/api")
@Path("purchases")
public interface BillingWebService {

    /**
     * Sends the platform type and locale, plus a flag saying whether this is a manual restore.
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("get_purchases")
    DCGetPurchasesResponse getPurchases(@FormParam(value = "platform_type") int platform_type, @FormParam(value = "platform_locale") String platform_locale, @FormParam(value = "is_manual_restore") boolean is_manual_restore) throws Exception;

    /**
     * This api is used to report purchases
     *
     * @param purchases        this is all the purchases to report
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("report_purchases")
    DCReportPurchaseResponse reportPurchase(
            @FormParam(value = "purchases") ArrayList<Purchase> purchases) throws Exception;
}
