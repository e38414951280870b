/*
 * Builds one OkHttp client per command instance and provides the GraphQL and HTTP helpers that
 * subclasses call to reach the server. The constructor sets up TLS from the platform's default
 * trust store and host name check, and picks timeouts based on AppEnvironment's platform. Every
 * helper then sends through that shared httpClient, wrapping it in a fresh Retrofit instance for
 * the given base URL. Most helpers block and return null on failure; when a Retrofit callback is
 * passed, they queue the call and return null at once. Upload bodies are wrapped in
 * ProgressRequestBody, whose byte counts reach the main thread through a Handler and end up in
 * AppEnvironment's progressRatio.
 */
package com.melvimex.ggwin.net.Command;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvimex.ggwin.net.ApiService;
import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.ServerType;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class Command {
    // create an OkHttpClient for all requests
    protected OkHttpClient httpClient;


    /**
     * Package-private, so only classes in this package can extend and construct a command.
     */
    Command() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        // verify server certificates and host names with the platform defaults
        X509TrustManager trustManager = createTrustManager();
        // The trust manager is passed alongside the socket factory built from it because OkHttp
        // needs both, and they must match, to check certificate chains.
        builder.sslSocketFactory(createSslSocketFactory(trustManager), trustManager);
        builder.hostnameVerifier(createHostnameVerifier());
        // This 30-second limit covers the whole call, from connecting to reading the body; the
        // separate connect, read and write timeouts stay at OkHttp's defaults.
        builder.callTimeout(30000, TimeUnit.MILLISECONDS);

        // The 30-second call timeout set above is overwritten as well; zero is OkHttp's value for
        // no limit, so a request here can wait indefinitely.
        if (AppEnvironment.getInstance().platform == ServerType.PC2C) {
            // no timeouts for PC2C
            builder.callTimeout(0, TimeUnit.SECONDS)
                    .connectTimeout(0, TimeUnit.SECONDS)
                    .readTimeout(0, TimeUnit.SECONDS)
                    .writeTimeout(0, TimeUnit.SECONDS);
        }

        // build client
        httpClient = builder.build();
    }

    /**
     * Convenience overload that pairs the factory with a newly looked-up default trust manager.
     */
    private SSLSocketFactory createSslSocketFactory() {
        return createSslSocketFactory(createTrustManager());
    }

    private SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager) {
        try {
            // No key managers are given, so the client presents no certificate of its own; server
            // certificates are checked only by the given trust manager.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private X509TrustManager createTrustManager() {
        try {
            // Initialising with a null KeyStore makes the factory use the platform's installed CA
            // certificates; the first X509TrustManager it yields is returned.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
        // Reached only when the factory offers no X509 trust manager; a lookup failure is instead
        // rethrown unchecked from the catch above.
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * Package-private and non-final, so a subclass may override it to change host name checking
     * for its client.
     */
    HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * Sends a GET through ApiService.get against baseurl. With a callback, the call is queued on
     * Retrofit's dispatcher and null is returned at once. Without one, it blocks the calling
     * thread and returns the response, or null on an I/O failure. Non-2xx replies still come back
     * as a Response, so callers must check isSuccessful.
     */
    Response<ResponseBody> getRequest(String baseurl, Callback callback) {
        // Retrofit is rebuilt on every call so that each request can target its own baseurl;
        // Retrofit rejects a base URL whose path does not end in a slash.
        Retrofit httpClientRequest = new Retrofit.Builder()
                .baseUrl(baseurl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        ApiService apiService = httpClientRequest.create(ApiService.class);
        Call<ResponseBody> call = apiService.get();

        if (callback != null) {
            call.enqueue(callback);
            return null;
        }
        else {
            try {
                return call.execute();
            } catch (IOException e) {
                return null;
            }
        }
    }


    /**
     * Always blocks until the POST through ApiService.postGraphql completes, then returns the
     * response, or null on an I/O or JSON error.
     */
    Response<ResponseBody> postQuery(String baseurl, String query) {
        Retrofit httpClientRequest = new Retrofit.Builder()
                .baseUrl(baseurl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        ApiService apiService = httpClientRequest.create(ApiService.class);
        JSONObject json = new JSONObject();

        try {
            // org.json removes a key whose value is null, so the body carries only variables, sent
            // as the string "{}", and query; for the query { Ping } that gives
            // {"variables":"{}","query":"{ Ping }"}.
            json.put("operationName", null);
            json.put("variables", "{}");
            json.put("query", query);

        } catch (JSONException e1) {
            // this error won't happen, not being required to handle
            e1.printStackTrace();
            return null;
        }

        String rawBody = json.toString();
        Call<ResponseBody> call = apiService.postGraphql(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), rawBody));

        try {
            return call.execute();
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Builds the same body as postQuery but sends it through ApiService.postGraphqlV2, and like
     * getRequest it queues the call and returns null when a callback is given, otherwise blocks
     * and returns the response or null.
     */
    Response<ResponseBody> postQueryWithCallback(String baseurl, String query, Callback callback) {
        Retrofit httpClientRequest = new Retrofit.Builder()
                .baseUrl(baseurl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        ApiService apiService = httpClientRequest.create(ApiService.class);
        JSONObject json = new JSONObject();

        try {
            json.put("operationName", null);
            json.put("variables", "{}");
            json.put("query", query);

        } catch (JSONException e1) {
            // this error won't happen, not being required to handle
            e1.printStackTrace();
            return null;
        }

        String rawBody = json.toString();
        Call<ResponseBody> call = apiService.postGraphqlV2(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), rawBody));

        if (callback != null) {
            call.enqueue(callback);
            return null;
        }
        else {
            try {
                return call.execute();
            } catch (IOException e) {
                return null;
            }
        }
    }


    /**
     * Sends a multipart GraphQL upload: an operations part with the query and variables, one text
     * part per form_kv entry and one file part per File value in form_fk. The body is wrapped so
     * that write progress reaches AppEnvironment's progressRatio, and the call carries "Bearer "
     * followed by AppEnvironment's deviceModel. It returns the same way getRequest does.
     */
    Response<ResponseBody> uploadFiles(String baseurl,
                         String query,
                         JSONObject variables,
                         JSONObject form_kv,
                         JSONObject form_fk,
                         Callback callback)
    {
        Retrofit httpClientRequest = new Retrofit.Builder()
                .baseUrl(baseurl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        ApiService apiService = httpClientRequest.create(ApiService.class);

        MultipartBody.Builder requestBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        JSONObject json = new JSONObject();

        try {
            json.put("operationName", null);
            // Unlike in postQuery, variables here is a JSONObject, so it is embedded as a nested
            // object rather than as a string.
            json.put("variables", variables);
            json.put("query", query);

            requestBuilder.addFormDataPart("operations", json.toString());

        } catch (JSONException e1) {
            // this error won't happen, not being required to handle
            e1.printStackTrace();
            return null;
        }

        // If any value cannot be read as a string, the whole upload is abandoned with null before
        // anything is sent.
        Iterator<String> keys = form_kv.keys();
        while(keys.hasNext()) {
            String k = keys.next();
            String v = null;
            try {
                v = form_kv.getString(k);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            requestBuilder.addFormDataPart(k, v);
        }

        keys = form_fk.keys();
        while(keys.hasNext()) {
            String k = keys.next();
            Object v = null;

            try {
                // A failed lookup is only printed; v stays null and the instanceof test below
                // skips the key.
                v = form_fk.get(k);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only File values produce parts, and every file is sent under the fixed name
            // render-video1.mp4 with type video/mp4, whatever its real name.
            if(v instanceof File) {
                requestBuilder.addFormDataPart(k,
                        "render-video1.mp4",
                        RequestBody.create(MediaType.parse("video/mp4"), (File) v));
            }
        }

        MultipartBody multipartBody = requestBuilder.build();

        // POST request wrapped with ProgressRequestBody
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(multipartBody, (bytesWritten, totalBytes, done) -> {
            // Runs on the main thread through ProgressRequestBody's handler and copies each
            // running byte count into the shared progress ratio.
            updateProgress(bytesWritten, totalBytes, done); // update progress
        });

        // invoke the call with progress request body
        Call<ResponseBody> call = apiService.postGraphqlWithAuth(progressRequestBody,
                "Bearer ".concat(AppEnvironment.getInstance().deviceModel));

        if (callback != null) {
            call.enqueue(callback);
            return null;
        }
        else {
            try {
                return call.execute();
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * Plain GET sent straight through httpClient without Retrofit. On a 2xx reply the still-open
     * body is returned, and the caller must read or close it; a non-2xx reply is closed and, like
     * an I/O failure, yields null.
     */
    ResponseBody fetchBody(String url) {
        Request request = new Request.Builder().url(url).build();

        try {
            okhttp3.Response response = httpClient.newCall(request).execute();

            if (response.isSuccessful())
                return response.body();
            response.close();

        } catch (IOException e) {
            // failed request, null is returned
        }
        return null;
    }

    /**
     * Multiplying before dividing keeps the integer percent: 250 of 1000 bytes gives 100*250/1000
     * = 25, stored as 0.25, whereas 250/1000 alone would be 0; fractions of a percent are dropped.
     */
    static private void updateProgress(long bytesWritten, long totalBytes, boolean done) {
        long percent = (100 * bytesWritten / totalBytes);
        AppEnvironment.getInstance().progressRatio = (float)percent / 100.f;
    }


    // callback interface
    public interface ProgressListener {
        /**
         * Receives running totals: the bytes written so far, the body's total length, and whether
         * the two are equal.
         */
        void onProgress(long bytesWritten, long totalBytes, boolean done);
    }


    // wrapped RequestBody
    public static class ProgressRequestBody extends RequestBody {
        /**
         * Reports the wrapped body's own type and length, and writes its content through a
         * counting sink so that each chunk written produces a progress event.
         */
        private final RequestBody requestBody;
        private final ProgressListener listener;
        private final ProgressHandler handler;
        /**
         * Holds the buffered counting sink from the latest writeTo; it is replaced on every write.
         */
        private BufferedSink sink;

        public ProgressRequestBody(RequestBody requestBody, ProgressListener listener) {
            this.requestBody = requestBody;
            this.listener = listener;
            this.handler = new ProgressHandler();
        }

        @Override
        public MediaType contentType() {
            return requestBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return requestBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Each write, such as a retry, wraps the sink it is given and counts its bytes anew.
            this.sink = Okio.buffer(wrapSink(sink));
            requestBody.writeTo(this.sink);
            // Flushing pushes bytes still held in the new buffer to the real sink; without it, the
            // tail of the body, and with it the final progress message where done is true, could
            // be left unwritten.
            this.sink.flush();
        }

        private Sink wrapSink(BufferedSink sink) {
            return new ForwardingSink(sink) {
                // These counters belong to each wrapper, so a new writeTo counts again from zero.
                long bytesWritten = 0L;
                long contentLength = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);

                    // The length is looked up on the first write and then cached, with zero
                    // marking that it has not been read yet.
                    if (contentLength == 0L) {
                        contentLength = ProgressRequestBody.this.contentLength();
                    }

                    // For example, a 1000-byte body written as 400, 400 and 200 bytes posts (400,
                    // 1000, false), (800, 1000, false) and (1000, 1000, true).
                    bytesWritten += byteCount;

                    // Counting happens on OkHttp's writing thread; each message hands a snapshot
                    // to the main-thread handler, so the listener never runs on the network
                    // thread.
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = new ProgressModel(bytesWritten, contentLength, bytesWritten == contentLength);
                    handler.sendMessage(message);
                }
            };
        }

        /**
         * Bound to the main looper, so handleMessage runs on the UI thread whichever thread
         * created the handler; only messages with what == 1 are treated as progress.
         */
        class ProgressHandler extends Handler {
            public ProgressHandler() {
                super(Looper.getMainLooper());
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    ProgressModel model = (ProgressModel) msg.obj;
                    if (listener != null) {
                        listener.onProgress(model.getBytesWritten(), model.getTotalBytes(), model.isDone());
                    }
                }
            }
        }
    }

    /**
     * Immutable snapshot of one progress step, carried in Message.obj from the counting sink to
     * the handler.
     */
    public static class ProgressModel implements Parcelable{
        // data model class
        private final long bytesWritten;
        public ProgressModel(long bytesWritten, long contentLength, boolean done) {
            this.bytesWritten = bytesWritten;
            this.contentLength = contentLength;
            this.done = done;
        }

        public long getTotalBytes() {
            return contentLength;
        }

        public long getBytesWritten() {
            return bytesWritten;
        }

        public boolean isDone() {
            return done;
        }

        private final long contentLength;
        private final boolean done;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The fields are written in this order, and the Parcel constructor below must read
            // them in the same order; done is stored as a single byte, 1 for true.
            parcel.writeLong(bytesWritten);
            parcel.writeLong(contentLength);
            parcel.writeByte((byte) (done ? 1 : 0));
        }

        protected ProgressModel(Parcel in) {
            bytesWritten = in.readLong();
            contentLength = in.readLong();
            done = in.readByte() != 0;
        }

        public static final Creator<ProgressModel> CREATOR = new Creator<ProgressModel>() {
            @Override
            public ProgressModel createFromParcel(Parcel in) {
                return new ProgressModel(in);
            }

            @Override
            public ProgressModel[] newArray(int size) {
                return new ProgressModel[size];
            }
        };
    }

}
