/*
 * Binds the http_retry table and its oid column to the event-based provider base, and builds URIs
 * for one event's retry rows under this provider's authority and the httpRetry path.
 */
package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

/**
 * Provider for accessing the http_retry table of the event database.
 */
public final class HttpRetryContentProvider extends EventBasedContentProvider {

    public static Uri.Builder getUri(String eventOid) {
        return getUri("com.pelnenix.appb6wrc29dLR.httpretry.provider", eventOid, "httpRetry");
    }

    @Override
    public String getTableName() {
        return "http_retry";
    }

    @Override
    public String getOidColumn() {
        return "oid";
    }

}
