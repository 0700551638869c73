// Stand-in for the Xandr (AppNexus) SDK's ResultCode, written from how this project calls it.
package com.appnexus.opensdk;

public class ResultCode {
    private final String message;

    ResultCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
