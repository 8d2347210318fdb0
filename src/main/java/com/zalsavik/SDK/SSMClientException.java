/*
 * Checked exception thrown by the SDK clients, for example when SSMClientBase gets a null
 * constructor argument; its constructors take a message, a cause, or both.
 */
package com.zalsavik.SDK;

public class SSMClientException extends java.lang.Exception {
    //region Constructors
    public SSMClientException(String message){
        super(message);
    }

    public SSMClientException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SSMClientException(Throwable throwable) {
        super(throwable);
    }
    //endregion
}
