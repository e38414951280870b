/*
 * Stand-in for the face-liveness SDK's result data: the server's reply as JSON text.
 */
package com.tencent.could.huiyansdk.entity;

public class ResultData {
    public String response;
}
