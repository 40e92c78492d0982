/*
 * Wraps one shared OkHttpClient for the store's list requests and APK downloads. addParam collects
 * query parameters, get() turns them into a GET on Constant.URL and clears them, and async sends
 * that request. The parameter map and the built request are shared by every caller of the
 * singleton, so one caller's addParam, get and async must run as one sequence. downLoadFile
 * streams any URL into a file and reports progress through OnDownloadListener. All callbacks run
 * on OkHttp's worker threads, not the main thread.
 */
package com.zalterix.appstore.net;

import com.zalterix.appstore.Constant;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpManager {

    /**
     * Created lazily by getInstance, which is synchronized so only one instance is ever made.
     */
    private static OkHttpManager instance;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * A LinkedHashMap keeps parameters in the order they were added; adding the same key again
     * replaces its value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private Request request;

    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public OkHttpManager addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public OkHttpManager get() {
        // HttpUrl.get throws IllegalArgumentException if Constant.URL is not a valid http or https
        // URL.
        HttpUrl.Builder url = HttpUrl.get(Constant.URL).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        // Cleared so the next request starts with no parameters.
        params.clear();
        request = new Request.Builder().url(url.build()).get().build();
        return this;
    }

    /**
     * Sends the request built by the most recent get(); the result reaches the callback on an
     * OkHttp thread.
     */
    public void async(Callback callback) {
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Cancels queued and running calls on that client; their callbacks then get onFailure.
     */
    public void cancelAll(OkHttpClient client) {
        client.dispatcher().cancelAll();
    }

    public void downLoadFile(String url, String filePath, OnDownloadListener listener) {
        okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status or a missing body counts as a failure, and no file is
                    // created.
                    if (!response.isSuccessful() || body == null) {
                        listener.onDownloadFailed();
                        return;
                    }
                    // contentLength is -1 when the server gives no length; progress is then
                    // reported as 0.
                    long total = body.contentLength();
                    long curr = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(filePath)) {
                        for (int len; (len = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, len);
                            curr += len;
                            // Example: total 2000 and curr 1000 give 1000*100/2000 = 50. The
                            // arithmetic is done in long, so large files do not overflow.
                            listener.onDownloading(total, curr, total > 0 ? (int) (curr * 100 / total) : 0);
                        }
                    }
                    // Called only after both streams are closed, so the file is complete on disk
                    // when the listener sees it.
                    listener.onDownloadSuccess(filePath);
                } catch (IOException e) {
                    listener.onDownloadFailed();
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(long total, long curr, int progress);

        void onDownloadFailed();
    }
}
