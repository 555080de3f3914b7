/*
 * Sends authenticated HTTP POST requests, either a JSON body or a multipart form with optional
 * files, and turns each reply into a caller-chosen BaseResponse subclass. All calls go through one
 * lazily built OkHttpClient whose cache and timeouts come from integer resources, and both request
 * builders add the shared static auth token as a Bearer header. The retry wrappers call the
 * single-shot senders up to the configured number of attempts, sleeping with a jittered, doubling
 * backoff after I/O failures. When they give up, they return a response marked unsuccessful with a
 * fixed network error message. Requests run synchronously on the calling thread.
 */
package com.belteza.networks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belteza.common.util.HLApplication;
import com.belteza.networks.api.BaseResponse;
import com.belteza.networks.api.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds only static state, so the client, token and random generator are shared by every caller in
 * the process.
 */
public class ApiClient {

    /**
     * Media type given to the JSON request body built in postJson.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Built on first use by getHttpClient and reused for every request afterward; that method's
     * class lock guards its creation.
     */
    private static OkHttpClient client;
    /**
     * Supplies the 0 to 999 ms jitter added to the starting backoff, so separate retry loops do
     * not begin with the same delay.
     */
    private static final Random random = new Random();
    private static DecimalFormat decimalFormat = new DecimalFormat("00.00");
    /**
     * Read each time a request is built, so a value passed to setAuthToken applies to all later
     * requests from any thread.
     */
    private static String authToken = "";
    private static String cachedValue = "";


    /**
     * Synchronized so two threads racing on first use cannot build two clients. Resource values
     * are read only during this first build, so later changes to them do not reach the existing
     * client.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (client == null) {
            Cache cache = null;
            int cacheSize = HLApplication.getAppContext().getResources().getInteger(ResourceIds.IntegerIds.okhttp_cache_size);
            // A size of zero or less leaves cache null, which the builder takes as no disk cache.
            if (cacheSize > 0) {
                File cacheDir = new File(HLApplication.getAppContext().getFilesDir(), "cache");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                cache = new Cache(cacheDir, cacheSize);
            }

            // Connect, read and write timeouts are read as whole seconds from integer resources.
            client = new OkHttpClient().newBuilder()
                    .cache(cache)
                    .connectTimeout(HLApplication.getAppContext().getResources().getInteger(ResourceIds.IntegerIds.okhttp_connection_timeout_sec), TimeUnit.SECONDS)
                    .readTimeout(HLApplication.getAppContext().getResources().getInteger(ResourceIds.IntegerIds.okhttp_read_timeout_sec), TimeUnit.SECONDS)
                    .writeTimeout(HLApplication.getAppContext().getResources().getInteger(ResourceIds.IntegerIds.okhttp_write_timeout_sec), TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Read from resources on every call and used as the base delay before the random jitter is
     * added.
     */
    public static Integer getBackoffMilliSeconds() {
        return HLApplication.getAppContext().getResources().getInteger(ResourceIds.IntegerIds.backoff_milli_seconds);
    }

    /**
     * Upper bound on calls per retry loop, including the first one. A value below 1 means the loop
     * body never runs and the wrappers return null.
     */
    public static Integer getMaximumAttempts() {
        return HLApplication.getAppContext().getResources().getInteger(ResourceIds.IntegerIds.maximum_attempts);
    }

    public static String getServerUrl() {
        return HLApplication.getAppContext().getString(ResourceIds.StringIds.server_url);
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static void setAuthToken(String authToken) {
        ApiClient.authToken = authToken;
    }

    /**
     * Returns false when there is no active network or it is not connected; the
     * ConnectivityManager is fetched fresh on each call.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) HLApplication.getAppContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Example with a 1000 ms base, a jitter of 250 and three attempts: attempt 1 fails with
     * IOException and the loop sleeps 1250 ms; attempt 2 fails and it sleeps 2500 ms; attempt 3
     * fails and a failure response is returned without another sleep.
     */
    protected static <T extends BaseResponse> BaseResponse postJsonWithRetry(String url, Map<String, Object> content, Class<T> responseClass) {
        BaseResponse response = null;
        long backoffMillis = getBackoffMilliSeconds() + random.nextInt(1000);
        int maxAttempts = getMaximumAttempts();
        for (int tried = 1; tried <= maxAttempts; tried++) {
            try {
                // Returns as soon as postJson completes without throwing. That includes non-2xx
                // replies, because postJson records those as an error message instead of throwing,
                // so HTTP error statuses are not retried.
                return postJson(url, content, responseClass);
            } catch (IOException e) {
                // On the final I/O failure there is no sleep; a fresh response instance is marked
                // unsuccessful and returned.
                if(tried == maxAttempts) {
                    try {
                        response = responseClass.newInstance();
                    } catch (InstantiationException e1) {
                        e1.printStackTrace();
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    }
                    response.setSuccess(false);
                    response.setErrorMessage("Network Error, please check your internet connection and try again");
                    return response;
                }
                try {
                    Thread.sleep(backoffMillis);
                    // Doubling happens only after a completed sleep, so the delays between
                    // attempts grow as d, 2d, 4d.
                    backoffMillis *= 2;
                } catch (InterruptedException ex) {
                    // Restores the interrupt status that sleep cleared, so code further up can
                    // still see it, then stops retrying and returns a failure response.
                    Thread.currentThread().interrupt();  // set interrupt flag
                    try {
                        response = responseClass.newInstance();
                    } catch (InstantiationException | IllegalAccessException e2) {
                        ex.printStackTrace();
                    }
                    response.setSuccess(false);
                    response.setErrorMessage("Network Error, please check your internet connection and try again");
                    return response;
                }
            } catch (Exception ex) {
                try {
                    response = responseClass.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                response.setSuccess(false);
                response.setErrorMessage("Network Error, please check your internet connection and try again");

            }
        }
        return response;
    }

    /**
     * Performs one blocking POST of content as JSON and fills a new instance of responseClass. The
     * body of a 2xx reply goes to parse; otherwise the raw body becomes the error message. I/O
     * failures propagate to the retry wrapper.
     */
    private static <T extends BaseResponse> BaseResponse postJson(String url, Map<String, Object> content, Class<T> responseClass) throws IOException,
            IllegalAccessException, InstantiationException {

        // Created before any network work, so a class without an accessible no-argument
        // constructor fails before a request is sent.
        T response = responseClass.newInstance();

        // serializeNulls keeps map entries whose value is null, writing them as JSON null instead
        // of dropping them.
        Gson gson = new GsonBuilder().serializeNulls().create();
        RequestBody body = RequestBody.create(jsonMediaType, gson.toJson(content));

        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + getAuthToken())
                .post(body)
                .build();

        // execute() blocks the calling thread until the response headers arrive, or throws
        // IOException on a timeout or connection error.
        Response res = getHttpClient().newCall(request).execute();
        if (res.isSuccessful()) {
            response.parse(res.body().string());
        } else {
            response.setErrorMessage(res.body().string());
        }

        res.body().close();
        return response;
    }


    /**
     * Sends form fields only, with no file parts, and still goes through the retry loop of
     * sendMultipartWithRetry.
     */
    protected static <T extends BaseResponse> BaseResponse sendMultipart(String url, Map<String, String> content,
                                                                         Class<T> responseClass) {
        return sendMultipartWithRetry(url, content, null, responseClass);
    }

    /**
     * Same attempt, backoff and failure-response rules as postJsonWithRetry, applied to
     * doMultipartRequest; files may be null.
     */
    protected static <T extends BaseResponse> BaseResponse sendMultipartWithRetry(String url, Map<String, String> content,
                                                                                  List<DownloadInfo> files, Class<T> responseClass) {
        BaseResponse response = null;
        long backoffMillis = getBackoffMilliSeconds() + random.nextInt(1000);
        int maxAttempts = getMaximumAttempts();
        for (int tried = 1; tried <= maxAttempts; tried++) {
            try {
                return doMultipartRequest(url, content, files, responseClass);
            } catch (IOException e) {
                if(tried == maxAttempts) {
                    try {
                        response = responseClass.newInstance();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    response.setSuccess(false);
                    response.setErrorMessage("Network Error, please check your internet connection and try again");
                    return response;
                }
                try {
                    Thread.sleep(backoffMillis);
                    backoffMillis *= 2;
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();  // set interrupt flag
                    try {
                        response = responseClass.newInstance();
                    } catch (InstantiationException | IllegalAccessException e2) {
                        ex.printStackTrace();
                    }
                    response.setSuccess(false);
                    response.setErrorMessage("Network Error, please check your internet connection and try again");
                    return response;
                }
            } catch (Exception ex) {
                try {
                    response = responseClass.newInstance();

                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                response.setSuccess(false);
                response.setErrorMessage("Network Error, please check your internet connection and try again");

            }
        }
        return response;
    }

    /**
     * Builds a multipart/form-data POST with one text part per map entry, in the map's iteration
     * order, then one part per existing file, and handles the reply as postJson does. No
     * Content-Type header is set here, since the multipart body carries its own type with its
     * boundary.
     */
    private static <T extends BaseResponse> BaseResponse doMultipartRequest(String url, Map<String, String> content, List<DownloadInfo> files,
                                                                            Class<T> responseClass) throws IOException,
            IllegalAccessException, InstantiationException {

        T response = responseClass.newInstance();

        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for (String key : content.keySet()) {
            requestBodyBuilder.addFormDataPart(key, content.get(key));
        }
        // A null files list sends the form fields alone.
        if(files != null) {
            for (DownloadInfo file : files) {
                // Files whose exists() is false are left out without any error, and the request
                // still goes through with the remaining parts.
                if (file.exists()) {
                    // Each file part is named by getName(), carries getFileName() as its file name and
                    // takes its media type from getMediaType().
                    requestBodyBuilder.addFormDataPart(file.getName(), file.getFileName(), RequestBody.create(file.getMediaType(), file.getFile()));
                }
            }
        }
        MultipartBody requestBody = requestBodyBuilder.build();
        // Carries the same Bearer header as the JSON path.
        Request requestInfo = new Request.Builder().header("Authorization", "Bearer " + getAuthToken()).url(url).post(requestBody).build();
        Response res = getHttpClient().newCall(requestInfo).execute();
        if (res.isSuccessful()) {
            response.parse(res.body().string());
        } else {
            response.setErrorMessage(res.body().string());
        }

        res.body().close();
        return response;
    }

}
