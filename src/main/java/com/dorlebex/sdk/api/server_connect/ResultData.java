/*
 * Plain holder for a status and typed data, both null until set; callbacks receive it as
 * ResultData<?>, so the compiler does not check the data's type.
 */
package com.dorlebex.sdk.api.server_connect;

/**
 * A parsed server answer: its status and the data decoded from it.
 */
public class ResultData<T> {

    private ResponseStatus responseStatus;

    private T data;

    public ResultData() {
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }
}
