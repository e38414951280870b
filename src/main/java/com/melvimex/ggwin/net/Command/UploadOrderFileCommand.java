/*
 * Uploads a local file as a GraphQL multipart mutation to the first domain known to
 * AppEnvironment. uploadOrderFile assembles the variables, the map part and the file part, then
 * hands them to Command's uploadFiles together with a callback. The outcome is reported through
 * AppEnvironment: phase becomes FINISHED or FAILED, and on failure deviceTag holds the error text.
 */
package com.melvimex.ggwin.net.Command;

import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.TaskState;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadOrderFileCommand extends Command {
    private final String filePath;
    private final String uploadMutation = "mutation UploadPurchaseOrderFile($input: UploadPurchaseOrderFileInput!) {"
            .concat("investor {")
            .concat("uploadPurchaseOrderFile(input: $input) {")
            .concat("success")
            .concat("}")
            .concat("}")
            .concat("}");

    public UploadOrderFileCommand(String filePath) {
        super();
        this.filePath = filePath;
    }

    public boolean uploadOrderFile() {
        ArrayList<String> urlList = AppEnvironment.getInstance().getDomains();
        // Only the first domain is used, and an empty list throws here.
        String baseurl = urlList.get(0);

        // build up form data
        JSONObject form_kv = new JSONObject();
        JSONObject form_fk = new JSONObject();
        JSONObject file_map = new JSONObject();
        JSONObject file_obj = new JSONObject();
        File ioFileObj = new File(filePath);

        try {
            // variables.input gets orderUuid from AppEnvironment's deviceName and a placeholder
            // for file, which the map below points at the uploaded part.
            form_fk.put("orderUuid", AppEnvironment.getInstance().deviceName);
            form_fk.put("file", "null");
            form_kv.put("input", form_fk);

            // Following the GraphQL multipart request convention, this map ties file part "1" to
            // variables.input.file; it is sent as a text part named map.
            file_map.put("map", "{\"1\":[\"variables.input.file\"]}");

            file_obj.put("1", ioFileObj);

        } catch (JSONException e1) {
            // this error won't happen, not being required to handle
            e1.printStackTrace();
            return false;
        }

        // Arguments are matched by position: form_kv becomes the variables, file_map supplies the
        // text parts and file_obj supplies the file parts.
        Response<ResponseBody> response = uploadFiles(baseurl, uploadMutation, form_kv, file_map, file_obj, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.body() == null) {
                        // Retrofit gives a null body for non-2xx replies, so this records the
                        // status and reason, for example "500 Internal Server Error".
                        AppEnvironment.getInstance().deviceTag = String.valueOf(response.code())
                                .concat(" ")
                                .concat(response.message());
                        AppEnvironment.getInstance().phase = TaskState.FAILED;
                        return;
                    }

                    JSONObject json = new JSONObject(((ResponseBody) response.body()).string());
                    // GraphQL errors arrive with a 2xx status, so the errors array is checked and
                    // only the first message is kept.
                    if (json.has("errors")) {
                        JSONArray err = json.getJSONArray("errors");
                        String errMsg = ((JSONObject) err.get(0)).getString("message");
                        AppEnvironment.getInstance().deviceTag = errMsg;
                        AppEnvironment.getInstance().phase = TaskState.FAILED;
                        return;
                    }

                } catch (Exception e) {
                    AppEnvironment.getInstance().deviceTag = e.getMessage();
                    AppEnvironment.getInstance().phase = TaskState.FAILED;
                    e.printStackTrace();
                    return;
                }

                // Reached when the body parses and contains no errors; the success field itself is
                // not read.
                AppEnvironment.getInstance().phase = TaskState.FINISHED;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
                AppEnvironment.getInstance().deviceTag = t.getMessage();
                AppEnvironment.getInstance().phase = TaskState.FAILED;
            }
        });

        // Because a callback is passed, uploadFiles queues the call and returns null, so this
        // returns false; the actual outcome arrives later through phase.
        if (response != null && response.isSuccessful()) {
            return true;

        } else {
            return false;
        }
    }

}
