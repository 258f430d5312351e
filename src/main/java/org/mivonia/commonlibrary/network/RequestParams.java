/*
 * Collects key-value pairs and turns them into a request in one of two ways: appendTo puts them on
 * a URL's query string, and toBody makes a JSON body when setUseJsonStreamer(true) was called, or
 * a form body otherwise. setUseJsonStreamer must be set before toBody is called to take effect.
 */
package org.mivonia.commonlibrary.network;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Parameters of one call: a query string for GET, and for POST a JSON object (setUseJsonStreamer)
 * or a form.
 */
public class RequestParams {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * LinkedHashMap keeps put order, so query and form fields come out in that order; putting an
     * existing key again replaces its value but keeps its first position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private boolean useJsonStreamer;

    public void put(String key, Object value) {
        // A null key or value is dropped silently, so put("a", null) leaves an earlier "a" in
        // place.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public void setUseJsonStreamer(boolean useJsonStreamer) {
        this.useJsonStreamer = useJsonStreamer;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // A value JSONObject rejects, such as a NaN double, throws here; the loop stops,
                // the error is only printed, and the pairs added so far are returned.
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public HttpUrl appendTo(String url) {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf gives the text of each value, so an Integer 5 becomes "5"; the
            // builder does the percent-encoding.
            builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

    public RequestBody toBody() {
        if (useJsonStreamer) {
            return RequestBody.create(toJson(), JSON);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return form.build();
    }
}
