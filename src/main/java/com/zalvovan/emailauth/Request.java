package com.zalvovan.emailauth;

import java.util.Map;

/**
 * One e-mail sign-in request: its action (one of EmailAuth's request types), its parameters and
 * the callback that hears the answer.
 */
public class Request {
    /**
     * Must be one of EmailAuth's request types; any other value makes execute return -3.
     */
    public int action;
    public Map<String, Object> params;
    public Callback callback;
}
