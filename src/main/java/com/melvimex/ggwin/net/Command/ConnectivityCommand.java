/*
 * Checks whether a URL answers a GET with a 2xx status and reports the outcome as a CommandOption.
 */
package com.melvimex.ggwin.net.Command;

import com.melvimex.ggwin.net.CommandResult.CommandOption;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ConnectivityCommand extends Command {
    private final Command owner;
    private final String url;

    public ConnectivityCommand(String url) {
        super();
        this.url = url;
        owner = this;
    }

    /**
     * Blocks on getRequest; both a null response from an I/O failure and any non-2xx status give
     * false.
     */
    public CommandOption checkConnection() {
        Response<ResponseBody> response = getRequest(url, null);
        if (response != null && response.isSuccessful())
            return new CommandOption(url, true);
        else
            // request failed
            return new CommandOption(url, false);
    }
}
