/*
 * Turns raw text into a JSONObject, marking the response as successful or failed; the parsed
 * object is then returned as the response data.
 */
package com.belteza.networks.api;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse extends BaseResponse
{
    private JSONObject json;

    public JSONObject getJson()
    {
        return json;
    }

    @Override
    public void parse(String rawData)
    {
        try {
            json=new JSONObject(rawData);
            setSuccess(true);
        } catch (JSONException e) {
            setSuccess(false);
            setErrorMessage("Oops!! error processing your request");
        }
    }

    @Override
    public Object getData() {
        return getJson();
    }
}
