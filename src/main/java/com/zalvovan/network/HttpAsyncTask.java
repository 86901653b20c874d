/*
 * Wraps one HttpURLConnection call in an AsyncTask. Each execute overload settles the final URL,
 * body and content type. start stores them and runs the task on the shared thread pool.
 * doInBackground sends the request and turns the outcome into a Result, and onPostExecute hands
 * that Result and the response text to the listener. The response text sits in a field between the
 * background step and the main-thread step. Headers are read only in the background step, so they
 * must be added before execute, and each instance runs once.
 */
package com.zalvovan.network;

import android.os.AsyncTask;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request, sent in the background. A map goes into the query string with GET and
 * DELETE, and is sent form-encoded with POST and PUT; a JSONObject is sent as JSON. The listener
 * hears once, on the main thread.
 */
public class HttpAsyncTask extends AsyncTask<Void, Void, Result> {
    private static final String TAG = HttpAsyncTask.class.getName();

    private final String url;
    private final String method;
    /**
     * Headers are sent in the order they were added, and adding the same key again replaces its
     * value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String requestUrl;
    private String requestBody;
    private String contentType;
    /**
     * Starts empty, so the listener gets "" when the request fails before any response is read.
     */
    private String responseBody = "";
    private HttpAsyncTaskListener listener;

    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String body);
    }

    public HttpAsyncTask(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void execute(HttpAsyncTaskListener listener) {
        start(url, null, null, listener);
    }

    public void execute(Map<String, String> params, HttpAsyncTaskListener listener) {
        String query = encode(params);
        // An empty or null map sends no parameters, whatever the method.
        if (query.isEmpty()) {
            start(url, null, null, listener);
        } else if ("GET".equals(method) || "DELETE".equals(method)) {
            // & is used when the URL already has a query: for "a?x=1" and {y: "2"} the request
            // goes to "a?x=1&y=2".
            start(url + (url.contains("?") ? "&" : "?") + query, null, null, listener);
        } else {
            // Every other method, POST and PUT among them, sends the encoded pairs as a form body
            // and leaves the URL as built.
            start(url, query, "application/x-www-form-urlencoded; charset=utf-8", listener);
        }
    }

    public void execute(JSONObject json, HttpAsyncTaskListener listener) {
        // A null JSONObject sends no body, but the JSON content type is still set.
        start(url, json == null ? null : json.toString(), "application/json; charset=utf-8", listener);
    }

    private void start(String requestUrl, String body, String type, HttpAsyncTaskListener listener) {
        // AsyncTask allows one run per instance. This check throws before any field is
        // overwritten, so a second execute leaves the first run's values in place.
        if (getStatus() != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        this.requestUrl = requestUrl;
        this.requestBody = body;
        this.contentType = type;
        this.listener = listener;
        // THREAD_POOL_EXECUTOR lets requests run in parallel instead of queuing on AsyncTask's
        // default serial executor.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Result doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            // The configured value is multiplied by 1000 and used as milliseconds. For example, 10
            // gives 10000 for both the connect limit and each read.
            int timeout = Configuration.getHttpTimeOutSec() * 1000;
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (contentType != null) {
                // This is set before the caller's headers, so a Content-Type added with addHeader
                // replaces it.
                connection.setRequestProperty("Content-Type", contentType);
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (requestBody != null) {
                // setDoOutput has to come before getOutputStream. Closing the stream ends the body
                // before the response code is read.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(requestBody.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and up carry their body on the error stream, where getInputStream
            // would throw. The error stream can be null, and read turns that into "".
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            responseBody = read(in);
            // Only 2xx counts as success. A 3xx that was not followed returns code 65538 with its
            // status, just like 4xx and 5xx.
            if (status >= 200 && status < 300) {
                return new Result(0, "Success");
            }
            // The HTTP status is kept on the Result only in this branch. None of the exception
            // branches below set it.
            Result result = new Result(65538, "HTTP " + status + " " + connection.getResponseMessage());
            result.setHttpStatusCode(status);
            return result;
        } catch (SocketTimeoutException e) {
            return new Result(65540, "timeout: " + e.getMessage());
        } catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
            return new Result(65539, "network unavailable: " + e.getMessage());
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, method + " " + requestUrl + " failed: " + e);
            // String.valueOf turns a null exception message into the text "null".
            return new Result(65537, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                // Disconnect runs on every path, including the returns inside try.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        Log.d(TAG, method + " " + requestUrl + " -> " + result.getCode());
        // The listener may be null, and then the result is only logged.
        if (listener != null) {
            listener.onReceive(result, responseBody);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop reads until read returns -1 at the end of the stream. The bytes are decoded
            // as UTF-8 once at the end, so a multi-byte character split across two buffers still
            // decodes correctly.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** The map as "key=value&..." with both sides URL-encoded; "" for none. */
    public static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // URLEncoder turns a space into + and & into %26, and a null value becomes "key=".
                // For example, a map iterating as a:"x y", b:null gives "a=x+y&b=".
                builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch only rethrows unchecked to keep
            // the signature free of checked exceptions.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
