/*
 * Stand-in for the request description of the outside AI component library: url, method and body.
 */
package com.tencent.could.component.common.ai.eventreport.entry;

import com.tencent.could.component.common.ai.net.HttpMethod;

public class NetWorkParam {
    private final String url;
    private final HttpMethod httpMethod;
    private final String requestData;

    private NetWorkParam(NetWorkParamBuilder builder) {
        url = builder.url;
        httpMethod = builder.httpMethod;
        requestData = builder.requestData;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public String getRequestData() {
        return requestData;
    }

    public static class NetWorkParamBuilder {
        private String url = "";
        private HttpMethod httpMethod = HttpMethod.POST;
        private String requestData = "";

        public static NetWorkParamBuilder newBuilder() {
            return new NetWorkParamBuilder();
        }

        public NetWorkParamBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public NetWorkParamBuilder setHttpMethod(HttpMethod httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public NetWorkParamBuilder setRequestData(String requestData) {
            this.requestData = requestData;
            return this;
        }

        /** Callers only ever turn gzip off: the body is sent as it is. */
        public NetWorkParamBuilder setGzip(boolean gzip) {
            return this;
        }

        public NetWorkParam createNetWorkParam() {
            return new NetWorkParam(this);
        }
    }
}
