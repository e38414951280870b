/*
 * Fetches a URL through Command's fetchBody and returns the parsed JSON only when it has a "files"
 * key.
 */
package com.melvimex.ggwin.net.Command;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FileListCommand extends Command {
    private final String url;

    public FileListCommand(String urlpath) {
        super();
        this.url = urlpath;
    }

    /**
     * Returns null after a failed request, a non-2xx reply, unparsable text or a reply without
     * "files"; string() reads the whole body and closes it.
     */
    public JSONObject fetchFileList() {
        ResponseBody body = fetchBody(url);
        if (body != null) {
            try {
                // parse the JSON file list
                String jsonText = body.string();
                JSONObject json = new JSONObject(jsonText);

                if (json.has("files"))
                    return json;

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
