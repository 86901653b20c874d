package com.zalvovan.emailauth;

import java.util.Map;

/**
 * The answer to a {@link Request}: a result code (0 for success), a message, and the answer's
 * other values.
 */
public class Response {
    /**
     * 0 means success; any other value is a server, network or view code, such as -1 for a user
     * cancel.
     */
    public int resultCode;
    public String resultMessage;
    public Map<String, Object> resultData;
}
