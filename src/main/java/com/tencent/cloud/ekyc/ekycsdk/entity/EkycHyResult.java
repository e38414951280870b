/*
 * Success payload passed to onSuccess, holding the token of the finished check; toString includes
 * it.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

public class EkycHyResult {
    public String ekycToken;

    public String getEkycToken() {
        return ekycToken;
    }

    public void setEkycToken(String ekycToken) {
        this.ekycToken = ekycToken;
    }

    @Override
    public String toString() {
        return "EkycHyResult{" +
                "ekycToken='" + ekycToken + '\'' +
                '}';
    }
}
