/*
 * Builds and sends the chat app's HTTP calls to the messaging, group, community, profile and
 * registration endpoints, and tracks attachment transfers in a content provider row. Most calls
 * put fields into a map and pass it to the inherited sendMultipart, sendMultipartWithRetry or
 * postJsonWithRetry. Member lists go as a JSON array with the user's own number first. Attachment
 * uploads go through executeWithRetry, which repeats executeRequest with doubling waits;
 * executeRequest posts a multipart form with the file and writes progress and final status to the
 * message row at the given Uri through updateMessageStatus. downloadAttachment goes the other way
 * through FileDownloader, whose callbacks write progress, completion or cancellation into the same
 * row.
 */
package com.hl.ello.network;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belteza.networks.ApiClient;
import com.belteza.networks.api.BaseResponse;
import com.belteza.networks.api.DownloadInfo;
import com.belteza.networks.api.JsonResponse;
import com.hl.ello.R;
import com.hl.ello.model.Contact;
import com.hl.ello.util.ElloCommon;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static. The server URL, auth token, HTTP client, retry limits and send helpers
 * come from ApiClient.
 */
public final class ChatApi extends ApiClient
{
    private static final DecimalFormat decimalFormat = new DecimalFormat("00.00");
    /**
     * Shared source of the jitter, up to 999 ms, added to the first retry wait in
     * executeWithRetry.
     */
    private static final Random random = new Random();

    public static BaseResponse<JSONObject> getMessages(Context context)
    {
        String url = getServerUrl() + "/Controller_messaging/getMessages";
        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();
        // Only the current profile id is sent; the server works out which messages belong to it.
        paramsMap.put("PROFILE_ID", String.valueOf(ElloCommon.getProfileId()));
        return sendMultipart(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> markMessageDelivered(Context context, List<Integer> messageIds)
    {
        String url = getServerUrl() + "/Controller_messaging/markMessageDelivered";
        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();
        // Ids are joined with commas and no spaces, so [3, 7, 9] becomes "3,7,9". An empty list
        // sends an empty string.
        paramsMap.put("MESSAGE_IDS", TextUtils.join(",", messageIds));
        return sendMultipart(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> joinCommunity(String chat_community_id, String mobileNumber)
    {
        String url = getServerUrl() + "/Controller_community/joinCommunity";
        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();
        // ConcurrentHashMap rejects null values, so a null community id or number throws
        // NullPointerException here, before any request is made. The same holds for every plain
        // put in this class.
        paramsMap.put("COMMUNITY_ID", chat_community_id);
        paramsMap.put("MOBILE_NUMBER", mobileNumber);

        return sendMultipart(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> register(String profileName, String mobileNumber, String registrationId)
    {
        String url = getServerUrl() + "/Controller_register/registeration";
        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();

        paramsMap.put("MOBILE_NUMBER", mobileNumber);
        // The REGISTRATION field carries its own key name as its value.
        paramsMap.put("REGISTRATION", "REGISTRATION");
        paramsMap.put("PROFILE_NAME", profileName);
        paramsMap.put("REGISTRATION_ID", registrationId);

        // Uses the retrying multipart helper with a null file list, while most other plain calls
        // here send once through sendMultipart.
        return sendMultipartWithRetry(url, paramsMap, null, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> sendAttachment(String message, String receiver, boolean lockedStatus, boolean readStatus, String attachmentType, String filePath, Uri uri)
    {
        String url = getServerUrl() + "/Controller_messaging/sendAttachment";
        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();

        paramsMap.put("MESSAGE", message);
        paramsMap.put("FROM", ElloCommon.getMobileNumber());
        paramsMap.put("TO", receiver);
        // The two flags are sent as the text "true" or "false". The locked flag goes under
        // PROFILE_TYPE and the read flag under PROFILE_NAME.
        paramsMap.put("PROFILE_TYPE", String.valueOf(lockedStatus));
        paramsMap.put("ATTACHMENT_TYPE", attachmentType);
        paramsMap.put("PROFILE_NAME", String.valueOf(readStatus));

        // Goes through this class's own retry loop instead of ApiClient's helpers, so that
        // executeRequest can attach the file and report progress to the message row at uri.
        return executeWithRetry(url, paramsMap, filePath, JsonResponse.class, uri);
    }

    public static BaseResponse<JSONObject> sendMessage(String message, String receiver, boolean privateProfile, boolean participantInChat, boolean chatModifications)
    {
        String url = getServerUrl() + "/Controller_messaging/sendMessage";
        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();

        paramsMap.put("MESSAGE", message);
        paramsMap.put("FROM", ElloCommon.getMobileNumber());
        paramsMap.put("TO", receiver);
        // Each boolean is sent as the text "true" or "false" under the key shown.
        paramsMap.put("PROFILE_TYPE", String.valueOf(privateProfile));
        paramsMap.put("PROFILE_NAME", String.valueOf(participantInChat));
        paramsMap.put("INFORMATION", String.valueOf(chatModifications));

        return sendMultipart(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> createGroup(String name, ArrayList<Contact> contacts)
    {
        String url = getServerUrl() + "/Controller_group/createGroup";

        JSONArray array = new JSONArray();

        // The creator's own number always comes first, then each contact's number in list order.
        // With two contacts the array has three entries.
        array.put(ElloCommon.getMobileNumber());
        for (Contact contact : contacts)
        {
            array.put(contact.getNumber());
        }

        Map<String, Object> paramsMap = new ConcurrentHashMap<>();
        paramsMap.put("GROUP_NAME", name);
        // The value is a JSONArray, not a string. That is why the map is typed Map<String, Object>
        // and sent as JSON rather than as a multipart form.
        paramsMap.put("MOBILE_NUMBER", array);

        return postJsonWithRetry(url, paramsMap, JsonResponse.class);
    }

    protected static <T extends BaseResponse> BaseResponse executeWithRetry(final String url, final Map<String, String> paramsMap, final String filePath, final Class<T> responseClass, final Uri uri)
    {

        // the random jitter is added once and then doubled together with the backoff
        long backoff = getBackoffMilliSeconds() + random.nextInt(1000);
        // This counts total attempts, not extra retries. With 3, the request is tried up to three
        // times, and waits fall only between attempts, so there are at most two sleeps. If the
        // value is zero or negative, the loop never runs and null is returned.
        int retries = getMaximumAttempts();
        BaseResponse response = null;

        for (int i = 1; i <= retries; i++)
        {

            try
            {
                // A success returns at once. So does any result returned without an exception,
                // such as the missing-file response from executeRequest.
                return executeRequest(url, paramsMap, filePath, responseClass, uri);

            }
            catch (IOException e)
            {

                // On the last attempt, an IOException becomes a failed response of the requested
                // type instead of a thrown exception.
                if (i == retries)
                {
                    try
                    {
                        response = responseClass.newInstance();

                    }
                    catch (InstantiationException e1)
                    {
                        e1.printStackTrace();
                    }
                    catch (IllegalAccessException e1)
                    {
                        e1.printStackTrace();
                    }

                    response.setSuccess(false);
                    response.setErrorMessage("Network Error, please check your internet connection and try again");

                    return response;
                }

                try
                {
                    Thread.sleep(backoff);
                    // Doubling comes after the sleep. If the starting value is 1500 ms, the waits
                    // after the first and second failures are 1500 ms and 3000 ms.
                    backoff *= 2;

                }
                catch (InterruptedException ie)
                {
                    // Restores the interrupt flag so callers can still see the interruption, then
                    // stops at once with a failed response instead of trying again.
                    Thread.currentThread().interrupt();

                    try
                    {
                        response = responseClass.newInstance();

                    }
                    catch (InstantiationException | IllegalAccessException ex)
                    {
                        ie.printStackTrace();
                    }

                    response.setSuccess(false);
                    response.setErrorMessage("Network Error, please check your internet connection and try again");
                    return response;
                }
            }
            catch (Exception e)
            {

                // Any other failure, such as a reflection error from executeRequest, builds a
                // failed response but neither returns nor sleeps, so the next attempt starts at
                // once. If this was the last attempt, this response is what the method returns
                // after the loop.
                try
                {
                    response = responseClass.newInstance();

                }
                catch (InstantiationException e1)
                {
                    e1.printStackTrace();

                }
                catch (IllegalAccessException e1)
                {
                    e1.printStackTrace();

                }

                response.setSuccess(false);
                response.setErrorMessage("Network Error, please check your internet connection and try again");
            }
        }

        return response;
    }

    public static BaseResponse<JSONObject> generateOtp(Map<String, Object> paramsMap)
    {

        // Adds DEVICE_ID to the caller's own map, so the map passed in is changed. The endpoint
        // path comes from a string resource rather than a literal.
        paramsMap.put("DEVICE_ID", ElloCommon.getAndroidId());
        String url = getServerUrl() + ElloCommon.getAppContext().getString(R.string.generate_otp_url);

        return postJsonWithRetry(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse uploadProfileImage(final Map<String, String> params, final List<DownloadInfo> files)
    {

        String url = getServerUrl() + "/Controller_profile/upload";
        // The files are handed to ApiClient's retrying multipart helper together with the caller's
        // fields.
        return sendMultipartWithRetry(url, params, files, JsonResponse.class);
    }

    public static String downloadAttachment(final Activity context, final Uri uri, String attachmentId, final String filename, String directory)
    {
        String url = getServerUrl() + "/Controller_messaging/getAttachment?";

        StringBuilder urlBuilder = new StringBuilder(url);
        // The query string is built by hand with no URL encoding, so attachmentId is appended
        // exactly as given.
        urlBuilder.append("PROFILE_ID=" + ElloCommon.getProfileId());
        urlBuilder.append("&ATTACHMENT_ID=" + attachmentId);

        // The target is filename inside the media folder chosen by directory. FileDownloader
        // identifies the task by this path together with the URL.
        final File chatFile = new File(ElloCommon.getMediaDirectory(directory), filename);

        try
        {
            com.liulishuo.filedownloader.FileDownloadListener listener = new com.liulishuo.filedownloader.FileDownloadListener()
            {

                @Override
                protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes)
                {

                }

                @Override
                protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes)
                {
                    // Percentage of bytes received so far, truncated toward zero. For example, 512
                    // of 2048 bytes gives 25.
                    int percentage = (int) (new Double(soFarBytes) * 100.0 / new Double(totalBytes));

                    ContentValues values = new ContentValues(3);
                    values.put("IN_PROGRESS", 1);
                    values.put("MESSAGE_STATUS", "INPROGRESS");
                    values.put("PROGRESS_PERCENT", percentage);
                    // Every progress callback writes the row, setting IN_PROGRESS to 1 along with
                    // the status and percentage.
                    ElloCommon.getAppContext().getContentResolver().update(uri, values, null, null);
                }

                @Override
                protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task)
                {
                    // Status and 100 percent are written first, then a second update clears
                    // IN_PROGRESS. Because these are separate writes, a reader can briefly see
                    // RECIEVED while IN_PROGRESS is still 1.
                    updateMessageStatus(uri, "RECIEVED", 100);
                    //update db

                    ContentValues values = new ContentValues(1);
                    values.put("IN_PROGRESS", 0);
                    ElloCommon.getAppContext().getContentResolver().update(uri, values, null, null);
                }

                @Override
                protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes)
                {

                }

                @Override
                protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task)
                {

                }

                @Override
                protected void error(final com.liulishuo.filedownloader.BaseDownloadTask task, final Throwable e)
                {
                    ContentValues values = new ContentValues(3);
                    values.put("IN_PROGRESS", 0);
                    values.put("PROGRESS_PERCENT", 0);
                    values.put("MESSAGE_STATUS", "CANCELLED");
                    // Clears the flag, resets progress to 0 and marks the message CANCELLED, so
                    // the row no longer shows a running transfer.
                    ElloCommon.getAppContext().getContentResolver().update(uri, values, null, null);

                    // The notice uses the application context, so it does not depend on the
                    // Activity passed in.
                    Toast.makeText(ElloCommon.getAppContext(), "Error occured while downloading your file, please check your internet connection and try again", Toast.LENGTH_LONG).show();
                }
            };

            // Setup runs on every call, before getImpl is used.
            FileDownloader.setup(ElloCommon.getAppContext());
            byte status = FileDownloader.getImpl().getStatus(urlBuilder.toString(), chatFile.getPath());
            // for these statuses the listener is attached to the existing task, otherwise a new download is started
            if (status == FileDownloadStatus.connected || status == FileDownloadStatus.progress || status == FileDownloadStatus.blockComplete)
            {
                // Only the listener is swapped, so the running transfer goes on and its remaining
                // callbacks update this uri.
                FileDownloader.getImpl().replaceListener(urlBuilder.toString(), chatFile.getPath(), listener);
            }
            else
            {
                // Every other status, including finished or failed tasks, starts a new download to
                // the same path.
                FileDownloader.getImpl().create(urlBuilder.toString())
                        .setPath(chatFile.getPath())
                        .setListener(listener).start();
            }

        }
        catch (Exception e)
        {
            // A failure while setting up the download marks the row CANCELLED; the path is still
            // returned.
            updateMessageStatus(uri, "CANCELLED", 0);
            Log.e("Debug", "error: " + e.getMessage(), e);
        }

        // Returned right away while the download may still be running. The file at this path can
        // be missing or partial when the caller receives it.
        return chatFile.getPath();
    }

    public static void updateMessageStatus(Uri uri, String status, int percent)
    {
        try
        {
            ContentValues values = new ContentValues(2);
            values.put("MESSAGE_STATUS", status);
            values.put("PROGRESS_PERCENT", percent);
            // Writes status and percent to the row. Any exception is logged and swallowed, so the
            // upload and download paths never fail because a status write failed.
            ElloCommon.getAppContext().getContentResolver().update(uri, values, null, null);
        }
        catch (Exception e)
        {
            Log.e("myerror", "error: " + e.getMessage(), e);
        }
    }

    public static BaseResponse<JSONObject> getGroupInfo(String groupId)
    {
        String url = getServerUrl() + "/Controller_group/groupInfo";
        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();
        // String.valueOf on a null String gives the text "null". A null id is therefore sent as
        // that text instead of throwing as a plain put would.
        paramsMap.put("GROUP_ID", String.valueOf(groupId));
        return sendMultipart(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> renameProfile(String newProfileName, String mobileNumber)
    {
        String url = getServerUrl() + "/Controller_profile/Rename_profile";
        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();
        // The new name is sent under DISPLAY_NAME; the number picks the profile to rename.
        paramsMap.put("DISPLAY_NAME", newProfileName);
        paramsMap.put("MOBILE_NUMBER", mobileNumber);
        return sendMultipart(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> createCommunity(String name, ArrayList<Contact> contacts)
    {

        String url = getServerUrl() + "/Controller_community/createCommunity";

        JSONArray array = new JSONArray();
        // Built exactly as in createGroup: the own number first, then each contact's number. The
        // name also goes under GROUP_NAME.
        array.put(ElloCommon.getMobileNumber());
        for (Contact contact : contacts)
        {
            array.put(contact.getNumber());
        }

        Map<String, Object> paramsMap = new ConcurrentHashMap<>();
        paramsMap.put("GROUP_NAME", name);
        paramsMap.put("MOBILE_NUMBER", array);

        return postJsonWithRetry(url, paramsMap, JsonResponse.class);
    }

    /**
     * Sends one attempt. A non-empty filePath is sent as the file part. IOException is thrown only
     * for transport errors or a non-success status, so only those are retried by executeWithRetry.
     */
    private static <T extends BaseResponse> BaseResponse executeRequest(final String url, final Map<String, String> paramsMap, final String filePath, final Class<T> responseClass, final Uri uri) throws IOException, IllegalAccessException, InstantiationException
    {

        // Created first so the missing-file case below can return a typed failure without any
        // network call. Reflection errors thrown here reach the generic handler in
        // executeWithRetry.
        BaseResponse response = responseClass.newInstance();

        File file = null;

        // A null or empty filePath means a plain form post with no file part.
        if (!TextUtils.isEmpty(filePath))
        {
            file = new File(filePath);
            // isFile is false both for a missing path and for a directory.
            if (!file.isFile())
            {
                response.setSuccess(false);
                response.setErrorMessage("Oops!! File doesn't exists anymore");
                return response;
            }
        }

        MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (String key : paramsMap.keySet())
        {
            // Each map entry becomes one form field, added in the map's iteration order.
            formBodyBuilder.addFormDataPart(key, paramsMap.get(key));
        }

        // The file part uses the field name "file", the file's own name and a generic binary
        // content type.
        if (file != null)
            formBodyBuilder.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));

        MultipartBody requestBody = formBodyBuilder.build();

        // When a file is sent, the body is wrapped in ProgressRequestBody, whose callback writes
        // INPROGRESS with its progress value to the message row, and a bearer Authorization header
        // is added. A request without a file is posted as is, with no such header.
        Request request = (file != null ? new Request.Builder().addHeader("Authorization", "Bearer " + getAuthToken()).url(url).post(new ProgressRequestBody(requestBody, new ProgressRequestBody.ProgressListener()
        {
            @Override
            public void onProgress(int progress)
            {
                updateMessageStatus(uri, "INPROGRESS", progress);
            }
        })) : new Request.Builder().url(url).post(requestBody)).build();
        // A synchronous OkHttp call that blocks the calling thread until the server answers. On
        // Android it must not run on the main thread.
        Response httpResponse = getHttpClient().newCall(request).execute();

        if (!httpResponse.isSuccessful())
        {
            // A non-success HTTP code marks the row CANCELLED and throws IOException, which
            // executeWithRetry treats as retryable. The next attempt sends the whole body again.
            updateMessageStatus(uri, "CANCELLED", 0);
            String errorMessage = response.toString();
            // Closing the body releases the connection before the exception leaves this method.
            httpResponse.body().close();
            throw new IOException("Unexpected code " + errorMessage);
        }

        String responseStr = httpResponse.body().string();
        // The body is read once into a string and handed to the response object to parse.
        response.parse(responseStr);
        httpResponse.body().close();
        // Only uploads are marked SUBMITTED at 100, and only after the reply has been parsed.
        if (file != null)
            updateMessageStatus(uri, "SUBMITTED", 100);

        return response;
    }

    public static BaseResponse<JSONObject> verifyOtp(Map<String, Object> paramsMap)
    {
        // Like generateOtp, this adds DEVICE_ID to the caller's map and reads the path from a
        // string resource.
        paramsMap.put("DEVICE_ID", ElloCommon.getAndroidId());
        String url = getServerUrl() + ElloCommon.getAppContext().getString(R.string.verify_otp_url);
        return postJsonWithRetry(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse uploadGroupImage(final Map<String, String> params, final List<DownloadInfo> files)
    {

        String url = getServerUrl() + "/Controller_group/upload";
        // Same flow as uploadProfileImage, aimed at the group upload endpoint.
        return sendMultipartWithRetry(url, params, files, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> getPublicCommunity(String mobileNumber)
    {
        String url = getServerUrl() + "/Controller_community/publicCommunity";
        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();
        // A null number is sent as the text "null" because of String.valueOf.
        paramsMap.put("MOBILE_NUMBER", String.valueOf(mobileNumber));

        return sendMultipart(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> verifyQr(String qr_code, String mobileNumber)
    {
        // Unlike the other endpoints here, this path names a script file directly under the server
        // URL.
        String url = getServerUrl() + "/verify_qr.php";
        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();
        paramsMap.put("QR_CODE", String.valueOf(qr_code));
        paramsMap.put("MOBILE_NUMBER", String.valueOf(mobileNumber));

        return sendMultipart(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> editGroup(String groupId, ArrayList<Contact> contacts)
    {
        String url = getServerUrl() + "/Controller_group/editGroup";

        JSONArray array = new JSONArray();
        array.put(ElloCommon.getMobileNumber());
        for (Contact contact : contacts)
        {
            // Sends the whole member list: the own number first, then each contact, built the same
            // way as in createGroup.
            array.put(contact.getNumber());
        }

        Map<String, Object> paramsMap = new ConcurrentHashMap<>();

        paramsMap.put("GROUP_ID", groupId);
        paramsMap.put("MOBILE_NUMBER", array);

        return postJsonWithRetry(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse uploadCommunityImage(final Map<String, String> params, final List<DownloadInfo> files)
    {

        String url = getServerUrl() + "/Controller_community/upload";
        // Same flow as uploadProfileImage, aimed at the community upload endpoint.
        return sendMultipartWithRetry(url, params, files, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> getCommunityInfo(String communityId)
    {
        String url = getServerUrl() + "/Controller_community/communityInfo";
        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();
        // A null id is sent as the text "null" because of String.valueOf.
        paramsMap.put("COMMUNITY_ID", String.valueOf(communityId));
        return sendMultipart(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> deleteCommunityMember(String communityId, String memberId)
    {
        String url = getServerUrl() + "/Controller_community/deleteCommunityMember";

        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();
        paramsMap.put("COMMUNITY_ID", String.valueOf(communityId));
        // Both ids are sent through String.valueOf, so null values go out as the text "null"
        // instead of throwing.
        paramsMap.put("CHAT_COMMUNITY_MEMBER_ID", String.valueOf(memberId));

        return sendMultipart(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> editCommunity(String communityId, ArrayList<Contact> contacts)
    {
        String url = getServerUrl() + "/Controller_community/editCommunity";

        JSONArray array = new JSONArray();
        array.put(ElloCommon.getMobileNumber());
        for (Contact contact : contacts)
        {
            array.put(contact.getNumber());
        }

        Map<String, Object> paramsMap = new ConcurrentHashMap<>();

        paramsMap.put("COMMUNITY_ID", communityId);
        // Same member list shape as editGroup, keyed by COMMUNITY_ID instead of GROUP_ID.
        paramsMap.put("MOBILE_NUMBER", array);

        return postJsonWithRetry(url, paramsMap, JsonResponse.class);
    }

    public static BaseResponse<JSONObject> deleteGroupMember(String chatGroupId, String chatGroupMemberId)
    {
        String url = getServerUrl() + "/Controller_group/deleteGroupMember";
        ConcurrentHashMap<String, String> paramsMap = new ConcurrentHashMap<>();
        paramsMap.put("GROUP_ID", String.valueOf(chatGroupId));
        // The group id and the member's row id are both needed; null values are sent as the text
        // "null".
        paramsMap.put("CHAT_GROUP_MEMBER_ID", String.valueOf(chatGroupMemberId));
        return sendMultipart(url, paramsMap, JsonResponse.class);
    }

}
