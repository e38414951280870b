/*
 * Stand-in for the face-liveness SDK's success result (the eKYC SDK reads none of its members).
 */
package com.tencent.could.huiyansdk.entity;

public class HuiYanOsAuthResult {
}
