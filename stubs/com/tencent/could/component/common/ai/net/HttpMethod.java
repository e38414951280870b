/*
 * Stand-in for the HTTP method enum of the outside AI component library (the real one can't be
 * had here). Only the method the SDK uses.
 */
package com.tencent.could.component.common.ai.net;

public enum HttpMethod {
    POST
}
