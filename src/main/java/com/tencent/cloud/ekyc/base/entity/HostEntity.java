package com.tencent.cloud.ekyc.base.entity;

/**
 * A server the SDK talks to, as a bare host name with an optional port ("https://" is added by
 * the caller).
 */
public class HostEntity {
    /**
     * ConstUtil fills this from ekyc_hosts.properties, already trimmed.
     */
    public final String mainHost;

    public HostEntity(String mainHost) {
        this.mainHost = mainHost;
    }

    public String getMainHost() {
        return mainHost;
    }
}
