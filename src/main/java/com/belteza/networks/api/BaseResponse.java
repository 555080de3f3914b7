/*
 * Abstract holder for a parsed server reply: subclasses implement parse to fill their data and set
 * the success flag and error message, which default to false and null.
 */
package com.belteza.networks.api;

public abstract class BaseResponse<T>
{
    private boolean success=false;
    private String errorMessage;
    public abstract void parse(String rawData);

    public void setSuccess(boolean success) {
        this.success = success;
    }
    public abstract T getData();

    public void setErrorMessage(String message)
    {
        errorMessage=message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
