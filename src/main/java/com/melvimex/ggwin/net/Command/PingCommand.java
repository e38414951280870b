/*
 * Checks that a GraphQL server is reachable and answering by sending a Ping query and expecting
 * PONG back, then reports the result as a CommandOption.
 */
package com.melvimex.ggwin.net.Command;

import com.melvimex.ggwin.net.CommandResult.CommandOption;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class PingCommand extends Command {
    private final Command owner;
    private final String url;

    public PingCommand(String url) {
        super();
        this.url = url;
        this.owner = this;
    }

    public CommandOption ping() {
        // With a null callback, postQueryWithCallback blocks and returns the reply.
        Response<ResponseBody> response = postQueryWithCallback(url, "{ Ping }", null);

        if (response != null && response.isSuccessful()) {
            try {
                String responseBody = response.body() != null ? response.body().string() : null;
                JSONObject json = new JSONObject(responseBody);

                JSONObject data = json.getJSONObject("data");
                String pong = data.getString("Ping");

                // Success requires a reply shaped as {"data":{"Ping":"PONG"}}; a null body, any
                // other shape or any other value falls through to false.
                if (pong.equals("PONG"))
                    return new CommandOption(url, true);

            } catch (Exception e) {
                // an unreadable reply counts as a failed ping
            }
        }
        return new CommandOption(url, false);
    }
}
