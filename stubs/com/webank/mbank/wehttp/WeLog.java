/*
 * Stand-in for the webank HTTP client (not served): the log level of WeOkHttp.
 */
package com.webank.mbank.wehttp;

public class WeLog {
    public enum Level { NONE, BODY }
}
