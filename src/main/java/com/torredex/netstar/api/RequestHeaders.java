package com.torredex.netstar.api;

/**
 * Created by the activities and services and only null-checked before a request; the headers
 * themselves are set by HeadersInterceptor.
 */
public class RequestHeaders {
}
