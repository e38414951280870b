/*
 * Checks three ways the app sends data to a local test server, which writes what it receives as
 * files under the rule's folder: a report started from the page's JavaScript bridge, an ACRA crash
 * report run through its scheduled job, and an order file upload. Each test starts the send, waits
 * until the expected file appears under received/, then reads it back and checks its fields. setUp
 * points report delivery at the server's /log path before each test, so both log tests expect the
 * same first log file, log-1.json.
 */
package com.melvimex.ggwin;

import static com.melvimex.ggwin.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.os.PersistableBundle;
import android.webkit.WebView;

import com.melvimex.ggwin.futures.TimeoutBooleanTask;
import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.JsBridge;
import com.melvimex.ggwin.utils.TaskState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.acra.ACRA;
import org.acra.config.CoreConfiguration;
import org.acra.sender.SendingConductor;
import org.acra.util.BundleWrapper;
import org.acra.util.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * The rule supplies the server's url and the folder, getRoot, that both received() and
     * newFile() work in.
     */
    @Rule
    public AppTestSupport.ServerFolder server = new AppTestSupport.ServerFolder();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the report address that the activity or Application.onCreate
        // reads later already names this server's /log path.
        AppTestSupport.pointReportsAt(server.url + "/log");
    }

    /**
     * The server keeps what it received under received/ in the rule's folder; upload-1 is a folder
     * that holds one file per request part, not a single file.
     */
    private File received(String name) {
        return new File(server.getRoot(), "received/" + name);
    }

    /**
     * Reads the whole file as UTF-8, because the JSON bodies and the token file are compared as
     * text.
     */
    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void reportFromTheWebPagePushesTheRecentLog() throws Exception {
        // setup() takes the activity through create, start and resume, so its web view and the
        // bridge registered on it exist before the interface is looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = AppTestSupport.webView(activity);
        // The shadow returns the object registered under that JavaScript name, which is the same
        // object the page's scripts would call.
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");

        // The page's debug line is logged before the report, so the pushed log already contains it
        // with the [JS] prefix that the last assertion checks.
        bridge.nativeDebugLog("hello from the page");
        bridge.nativeReport();
        // The report is delivered asynchronously, so the test waits until the server has written
        // the file before reading it.
        waitFor(() -> received("log-1.json").exists());

        JSONObject log = new JSONObject(read(received("log-1.json")));
        assertEquals("ggwin", log.getString("projectName"));
        assertEquals("info", log.getString("level"));
        assertEquals("ggwin-app-android", log.getString("tag"));
        assertTrue(log.getString("msg").contains("[JS] hello from the page"));
    }

    @Test
    public void crashReportReachesTheServerThroughAcra() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate(); // ACRA takes the report URL that config.json now names
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));
        // ACRA queues the send as a JobScheduler job; Robolectric's scheduler holds the job as
        // pending, so the test waits for it and then does the job's work itself below.
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        waitFor(() -> !scheduler.getAllPendingJobs().isEmpty());

        // what ACRA's JobSenderService runs
        PersistableBundle extras = scheduler.getAllPendingJobs().get(0).getExtras();
        // Rebuilds the ACRA configuration stored as a string in the job's extras and sends the
        // stored reports on this thread, so log-1.json can be read without another wait.
        new SendingConductor(app, IOUtils.deserialize(CoreConfiguration.class, extras.getString("acraConfig")))
                .sendReports(false, BundleWrapper.wrap(extras));

        JSONObject log = new JSONObject(read(received("log-1.json")));
        assertEquals("ggwin", log.getString("projectName"));
        assertEquals("error", log.getString("level"));
        assertEquals("ggwin-app-android-crash", log.getString("tag"));
        // The crash log's msg is itself a JSON string of report fields, so it is parsed a second
        // time to reach STACK_TRACE.
        assertTrue(new JSONObject(log.getString("msg")).getString("STACK_TRACE").contains("IllegalStateException: boom"));
    }

    @Test
    public void orderFileUploadSendsItsPartsWithTheBearerToken() throws Exception {
        AppEnvironment environment = AppEnvironment.getInstance();
        // Makes this server the only domain in the preference, so the upload has no other host it
        // can reach.
        environment.putPreference("GGWeb", "domains", new JSONArray().put(server.url).toString());
        // As the assertions below show, the upload takes its bearer token from deviceModel and its
        // order id from deviceName: token-7 ends up in the authorization part and order-42 as
        // orderUuid.
        environment.deviceModel = "token-7";
        environment.deviceName = "order-42";
        File video = server.newFile("order.mp4");
        Files.write(video.toPath(), "video bytes".getBytes(StandardCharsets.UTF_8));

        // The finishing work happens on another thread, and phase changes to FINISHED only when it
        // is done, so the test waits on phase rather than on a file.
        new TimeoutBooleanTask(video.getPath(), 10).call();
        waitFor(() -> environment.phase == TaskState.FINISHED);

        // The upload is a GraphQL multipart request stored as one file per part: authorization,
        // operations holding the mutation and variables, map tying part 1 to variables.input.file,
        // and part 1 holding the file bytes.
        File upload = received("upload-1");
        assertEquals("Bearer token-7", read(new File(upload, "authorization")));
        JSONObject operations = new JSONObject(read(new File(upload, "operations")));
        assertTrue(operations.getString("query").startsWith("mutation UploadPurchaseOrderFile("));
        assertEquals("order-42", operations.getJSONObject("variables").getJSONObject("input").getString("orderUuid"));
        assertEquals("{\"1\":[\"variables.input.file\"]}", read(new File(upload, "map")));
        assertEquals("video bytes", read(new File(upload, "1")));
    }
}
