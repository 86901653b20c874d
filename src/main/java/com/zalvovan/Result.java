package com.zalvovan;

/**
 * The outcome of an SDK call: a code (0 is success), the code of the server or channel that
 * failed, and a message. {@link #getHttpStatusCode()} is non-zero when a server answered with
 * an HTTP error status.
 */
public class Result {
    private final String domain;
    private final int code;
    private final int detailCode;
    private final String message;
    /**
     * This is not set by any constructor. It stays 0 unless setHttpStatusCode is called.
     */
    private int httpStatusCode;

    public Result(int code, String message) {
        this(code, 0, message);
    }

    public Result(int code, int detailCode, String message) {
        // The shorter constructors always use the domain "ZALVOVAN_DOMAIN", and detail code 0 when
        // none is given.
        this("ZALVOVAN_DOMAIN", code, detailCode, message);
    }

    public Result(String domain, int code, int detailCode, String message) {
        this.domain = domain;
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
    }

    /**
     * Only the code decides success. The detail code and HTTP status have no effect on it.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    @Override
    public String toString() {
        return "Result(" + domain + ", " + code + ", " + detailCode + ", " + message + ")";
    }
}
