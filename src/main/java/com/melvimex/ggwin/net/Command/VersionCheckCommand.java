/*
 * Asks the server for the newest and required app and asset versions and turns the reply into a
 * VersionCheckResult. Both the query and the reply's shape depend on AppEnvironment's platform.
 * WIN uses snake_case fields under Config.app_setting.android_v2, and any other platform uses
 * camelCase fields under config.appConfig.android. Every failure yields VersionCheckResult.empty()
 * rather than null.
 */
package com.melvimex.ggwin.net.Command;

import com.melvimex.ggwin.net.CommandResult.VersionCheckResult;
import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.EventLogger;
import com.melvimex.ggwin.utils.ServerType;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class VersionCheckCommand extends Command {
    private final String url;

    private final Command owner;

    public VersionCheckCommand(String url) {
        super();
        this.url = url;
        this.owner = this;
    }

    public VersionCheckResult checkVersion() {
        Response<ResponseBody> response = null;

        String candidateFields = "";

        // With allowHttp set, the WIN query also requests candidate fields, so it ends
        // "asset_enabled app_candidate_version app_candidate_download  asset_candidate_version
        // asset_candidate_download asset_candidate_hashtable }}}}"; the other branch ignores these
        // fields.
        if (AppEnvironment.getInstance().allowHttp) {
            candidateFields = "app_candidate_version"
                    .concat(" app_candidate_download")
                    .concat(" ")
                    .concat(" asset_candidate_version")
                    .concat(" asset_candidate_download")
                    .concat(" asset_candidate_hashtable");

        }

        if (AppEnvironment.getInstance().platform == ServerType.WIN) {
            String newQuery = "{Config{app_setting{android_v2{" +
                    " app_newest_version" +
                    " app_require_version" +
                    " app_newest_download" +
                    " asset_newest_version" +
                    " asset_require_version" +
                    " asset_newest_download" +
                    " asset_newest_hashtable" +
                    " asset_enabled " + candidateFields + " }}}}";

            // Called with a null callback, so it blocks and returns the response.
            response = postQueryWithCallback(url, newQuery, null);

        } else {
            // Sent through postQuery, which always blocks; this field list is fixed and contains
            // no candidate entries.
            response = postQuery(url, "{config{appConfig{android{appNewestVersion appRequiredVersion appNewestDownload assetNewestVersion assetRequiredVersion assetNewestDownload assetNewestHashtable assetEnabled}}}}");
        }

        if (response != null && response.isSuccessful()) {
            try {
                String responseBody = response.body() != null ? response.body().string() : null;
                JSONObject json = new JSONObject(responseBody);

                VersionCheckResult result = null;

                if (AppEnvironment.getInstance().platform == ServerType.WIN) {
                    JSONObject androidV2 = json.getJSONObject("data").getJSONObject("Config").getJSONObject("app_setting").getJSONObject("android_v2");

                    // Candidate values held in AppEnvironment's upgrade state replace what the
                    // server sent, but only as a version-and-download pair and only when both are
                    // non-empty.
                    if (!AppEnvironment.getInstance().upgrade.assetCandidateVersion.isEmpty() && !AppEnvironment.getInstance().upgrade.assetCandidateDownload.isEmpty()) {
                        androidV2.put("asset_candidate_version", AppEnvironment.getInstance().upgrade.assetCandidateVersion);
                        androidV2.put("asset_candidate_download", AppEnvironment.getInstance().upgrade.assetCandidateDownload);
                    }

                    if (!AppEnvironment.getInstance().upgrade.appCandidateVersion.isEmpty() && !AppEnvironment.getInstance().upgrade.appCandidateDownload.isEmpty()) {
                        androidV2.put("app_candidate_version", AppEnvironment.getInstance().upgrade.appCandidateVersion);
                        androidV2.put("app_candidate_download", AppEnvironment.getInstance().upgrade.appCandidateDownload);
                    }

                    result = VersionCheckResult.fromJson(androidV2);

                } else {
                    JSONObject config = json.getJSONObject("data").getJSONObject("config").getJSONObject("appConfig").getJSONObject("android");
                    // getString and getBoolean throw on a missing or mistyped field, and the catch
                    // below turns that into an empty result.
                    result = new VersionCheckResult(config.getString("appNewestVersion"),
                            config.getString("appRequiredVersion"),
                            config.getString("appNewestDownload"),
                            config.getString("assetNewestVersion"),
                            config.getString("assetRequiredVersion"),
                            config.getString("assetNewestDownload"),
                            config.getString("assetNewestHashtable"),
                            config.getBoolean("assetEnabled"));
                }

                return result;

            } catch (Exception e) {
                // A null body, unparsable text and missing fields all log this one message and
                // fall through to the empty result; a failed or non-2xx request reaches the same
                // result without logging.
                EventLogger.error("VersionCheck", "Format Error.");
            }
        }

        return VersionCheckResult.empty();
    }
}
