/*
 * Holds the result of a version check for both the app and its asset package: the newest, required
 * and optional candidate versions, with download locations and, for assets, hashtables. fromJson
 * is the main way in: it reads a server JSON object and turns any parse failure into the empty
 * result. The empty result is the only one whose valid flag is false, so callers test valid before
 * using the strings. toJson then reports either the candidate or the newest version pair.
 */
package com.melvimex.ggwin.net.CommandResult;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckResult {
    public final String appNewestVersion;
    public final String appRequireVersion;
    public final String appNewestDownload;

    public final String appCandidateVersion;
    public final String appCandidateDownload;

    public final String assetNewestVersion;
    public final String assetRequireVersion;
    public final String assetNewestDownload;
    public final String assetNewestHashtable;

    public final String assetCandidateVersion;
    public final String assetCandidateDownload;
    public final String assetCandidateHashtable;

    public final boolean assetEnabled;
    public final boolean valid;

    /**
     * Used only by createUniform: it sets just the four version strings, leaves every download,
     * hashtable and candidate field empty, and marks assets enabled.
     */
    private VersionCheckResult(String appNewest, String appRequire, String assetNewest, String assetRequire) {
        appNewestVersion = appNewest;
        appRequireVersion = appRequire;
        appNewestDownload = "";
        appCandidateVersion = "";
        appCandidateDownload = "";

        assetNewestVersion = assetNewest;
        assetRequireVersion = assetRequire;
        assetNewestDownload = "";
        assetNewestHashtable = "";

        assetCandidateVersion = "";
        assetCandidateDownload = "";
        assetCandidateHashtable = "";

        assetEnabled = true;
        valid = true;
    }

    /**
     * Full constructor used by fromJson, which supplies the defaults for optional keys before
     * calling it.
     */
    private VersionCheckResult(String appNewestVersion_,
                               String appRequireVersion_,
                               String appNewestDownload_,
                               String appCandidateVersion_,
                               String appCandidateDownload_,
                               String assetNewestVersion_,
                               String assetRequireVersion_,
                               String assetNewestDownload_,
                               String assetNewestHashtable_,
                               String assetCandidateVersion_,
                               String assetCandidateDownload_,
                               String assetCandidateHashtable_,
                               boolean assetEnabled_) {

        appNewestVersion = appNewestVersion_;
        appRequireVersion = appRequireVersion_;
        appNewestDownload = appNewestDownload_;

        appCandidateVersion = appCandidateVersion_;
        appCandidateDownload = appCandidateDownload_;

        assetNewestVersion = assetNewestVersion_;
        assetRequireVersion = assetRequireVersion_;
        assetNewestDownload = assetNewestDownload_;
        assetNewestHashtable = assetNewestHashtable_;

        assetCandidateVersion = assetCandidateVersion_;
        assetCandidateDownload = assetCandidateDownload_;
        assetCandidateHashtable = assetCandidateHashtable_;

        assetEnabled = assetEnabled_;
        valid = true;
    }

    /**
     * Public form without candidates: both candidate versions and all candidate download and
     * hashtable fields become empty strings, so toJson(true) yields "" here, not the "0" that
     * fromJson puts in for a missing candidate.
     */
    public VersionCheckResult(String appNewestVersion_,
                              String appRequireVersion_,
                              String appNewestDownload_,

                              String assetNewestVersion_,
                              String assetRequireVersion_,
                              String assetNewestDownload_,
                              String assetNewestHashtable_,
                              boolean assetEnabled_) {

        appNewestVersion = appNewestVersion_;
        appRequireVersion = appRequireVersion_;
        appNewestDownload = appNewestDownload_;

        appCandidateVersion = "";
        appCandidateDownload = "";

        assetNewestVersion = assetNewestVersion_;
        assetRequireVersion = assetRequireVersion_;
        assetNewestDownload = assetNewestDownload_;
        assetNewestHashtable = assetNewestHashtable_;

        assetCandidateVersion = "";
        assetCandidateDownload = "";
        assetCandidateHashtable = "";

        assetEnabled = assetEnabled_;
        valid = true;
    }

    /**
     * Backing for empty(): every string is "" and both assetEnabled and valid are false.
     */
    private VersionCheckResult() {
        appNewestVersion = "";
        appRequireVersion = "";
        appNewestDownload = "";

        appCandidateVersion = "";
        appCandidateDownload = "";

        assetNewestVersion = "";
        assetRequireVersion = "";
        assetNewestDownload = "";
        assetNewestHashtable = "";

        assetCandidateVersion = "";
        assetCandidateDownload = "";
        assetCandidateHashtable = "";

        assetEnabled = false;
        valid = false;
    }

    /**
     * getString throws when a required key such as app_newest_version is absent, and the catch
     * below turns that into empty(). Optional keys fall back to defaults: a missing
     * app_candidate_version becomes "0", a missing candidate download or hashtable becomes "", and
     * a missing asset_enabled counts as true. For example, a reply with all seven required keys
     * but no candidate keys gives appCandidateVersion "0" and valid true.
     */
    public static VersionCheckResult fromJson(JSONObject ver) {
        try {
            return new VersionCheckResult(
                    ver.getString("app_newest_version"),
                    ver.getString("app_require_version"),
                    ver.getString("app_newest_download"),

                    ver.has("app_candidate_version") ? ver.getString("app_candidate_version") : "0",
                    ver.has("app_candidate_download") ? ver.getString("app_candidate_download") : "",

                    ver.getString("asset_newest_version"),
                    ver.getString("asset_require_version"),
                    ver.getString("asset_newest_download"),
                    ver.getString("asset_newest_hashtable"),

                    ver.has("asset_candidate_version") ? ver.getString("asset_candidate_version") : "0",
                    ver.has("asset_candidate_download") ? ver.getString("asset_candidate_download") : "",
                    ver.has("asset_candidate_hashtable") ? ver.getString("asset_candidate_hashtable") : "",
                    ver.has("asset_enabled") ? ver.getBoolean("asset_enabled") : true
            );
        } catch (Exception e) {
        }
        // Reached only when building from the JSON threw, so the caller gets a result with valid
        // false instead of an exception.
        return empty();
    }

    /**
     * Builds a result where newest and required are the same, e.g. createUniform("1.0", "3") gives
     * appNewestVersion and appRequireVersion "1.0" and both asset versions "3".
     */
    public static VersionCheckResult createUniform(String app, String asset) {
        return new VersionCheckResult(
                app, app,
                asset, asset
        );
    }

    public static VersionCheckResult empty() {
        return new VersionCheckResult();
    }


    /**
     * Returns an object with keys "app" and "asset", filled from the candidate fields when
     * candidate is true and from the newest fields otherwise.
     */
    public JSONObject toJson(boolean candidate) {
        JSONObject info = new JSONObject();
        try {
            info.put("app", candidate? appCandidateVersion : appNewestVersion);
            info.put("asset", candidate? assetCandidateVersion : assetNewestVersion);
        } catch (JSONException e) { }
        return info;
    }

    /**
     * Debug text that shows only the valid flag and the four newest and required versions;
     * download and candidate fields are left out.
     */
    @Override
    public String toString() {
        return ">> (" + valid + ")"
                + "\napp-new-ver:" + appNewestVersion
                + "\napp-req-ver:" + appRequireVersion
                + "\nasset-new-ver:" + assetNewestVersion
                + "\nasset-req-ver:" + assetRequireVersion;
    }
}
