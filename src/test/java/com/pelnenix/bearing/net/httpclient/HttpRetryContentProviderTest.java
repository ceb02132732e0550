/*
 * Checks that rows written through HttpRetryContentProvider are kept apart by event oid. Rows for
 * events A and B are written and read through URIs built by getUri. The item URI that insert
 * returns is then used to read, update and delete a single row without affecting the others.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri insert(String eventOid, String oid, String url) {
        ContentValues values = new ContentValues();
        values.put("oid", oid);
        values.put("url", url);
        values.put("method", "POST");
        values.put("body", "{}");
        // Inserts into the event's list URI; the provider answers with the new row's item URI.
        return resolver.insert(HttpRetryContentProvider.getUri(eventOid).build(), values);
    }

    private List<String> urls(Uri uri) {
        List<String> urls = new ArrayList<>();
        // Sorting by oid makes the order of the returned urls fixed for the assertions.
        try (Cursor cursor = resolver.query(uri, null, null, null, "oid")) {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(cursor.getColumnIndexOrThrow("url")));
            }
        }
        return urls;
    }

    @Test
    public void keepsRetryRowsOfEachEvent() {
        Uri first = insert("A", "1", "http://a/1");
        insert("A", "2", "http://a/2");
        insert("B", "3", "http://b/3");
        Uri eventA = HttpRetryContentProvider.getUri("A").build();

        // The URI that insert returns is the event's list URI with the row's oid appended.
        assertEquals(HttpRetryContentProvider.getUri("A").appendPath("1").build(), first);
        assertEquals(Arrays.asList("http://a/1", "http://a/2"), urls(eventA));
        // A query on the item URI returns only that row, not the rest of event A.
        assertEquals(Arrays.asList("http://a/1"), urls(first));

        ContentValues values = new ContentValues();
        values.put("url", "http://a/new");
        // Update and delete through the item URI with no selection touch only row 1; row 2 keeps
        // its url.
        assertEquals(1, resolver.update(first, values, null, null));
        assertEquals(Arrays.asList("http://a/new", "http://a/2"), urls(eventA));

        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(Arrays.asList("http://a/2"), urls(eventA));
        // Event B's row is untouched by the changes to event A, since each event has its own
        // database.
        assertEquals(Arrays.asList("http://b/3"), urls(HttpRetryContentProvider.getUri("B").build()));
    }
}
