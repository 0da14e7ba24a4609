// Stand-in for Fast Android Networking: com.androidnetworking.common.ANRequest and its GET and
// multipart-upload builders. The request is real HTTP with HttpURLConnection on a background
// thread (no response cache); the response, the upload progress and any ANError reach the
// listeners on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ANRequest");
        thread.setDaemon(true);
        return thread;
    });

    private final String url;
    /**
     * The priority is only stored for getPriority, and every request starts at once on the shared
     * pool; the library's own executor runs queued requests in priority order.
     */
    private final Priority priority;
    /**
     * The tag is only stored for getTag, and nothing here can cancel a request by it, whereas the
     * library cancels tagged requests through AndroidNetworking.cancel.
     */
    private final Object tag;
    private final Map<String, String> multipartParameters;
    private final List<MultipartFile> multipartFiles;
    private UploadProgressListener uploadProgressListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ANRequest(String url, Priority priority, Object tag, Map<String, String> multipartParameters,
                      List<MultipartFile> multipartFiles) {
        this.url = url;
        this.priority = priority;
        this.tag = tag;
        this.multipartParameters = multipartParameters;
        this.multipartFiles = multipartFiles;
    }

    public String getUrl() {
        return url;
    }

    public Priority getPriority() {
        return priority;
    }

    public Object getTag() {
        return tag;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        executor.execute(() -> {
            try {
                final String response = execute();
                mainHandler.post(() -> listener.onResponse(response));
            } catch (final ANError error) {
                mainHandler.post(() -> listener.onError(error));
            }
        });
    }

    private String execute() throws ANError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            if (multipartFiles != null) {
                writeMultipart(connection);
            } else {
                connection.setRequestMethod("GET");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                ANError error = new ANError("HTTP " + code);
                error.setErrorCode(code);
                error.setErrorBody(read(connection.getErrorStream()));
                error.setErrorDetail("responseFromServerError");
                throw error;
            }
            return read(connection.getInputStream());
        } catch (IOException e) {
            ANError error = new ANError(e);
            error.setErrorDetail("connectionError");
            throw error;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void writeMultipart(HttpURLConnection connection) throws IOException {
        String boundary = "----ANRequest" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (Map.Entry<String, String> parameter : multipartParameters.entrySet()) {
            head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parameter.getKey()
                    + "\"\r\n\r\n" + parameter.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        long total = head.size();
        List<byte[]> fileHeads = new ArrayList<>();
        for (MultipartFile part : multipartFiles) {
            byte[] fileHead = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.key
                    + "\"; filename=\"" + part.file.getName() + "\"\r\nContent-Type: " + part.contentType
                    + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            fileHeads.add(fileHead);
            total += fileHead.length + part.file.length() + 2;
        }
        byte[] tail = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        total += tail.length;

        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setFixedLengthStreamingMode(total);
        long written = 0;
        try (OutputStream out = connection.getOutputStream()) {
            head.writeTo(out);
            written += head.size();
            for (int i = 0; i < multipartFiles.size(); i++) {
                out.write(fileHeads.get(i));
                written += fileHeads.get(i).length;
                try (InputStream in = new FileInputStream(multipartFiles.get(i).file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                        progress(written, total);
                    }
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                written += 2;
            }
            out.write(tail);
            written += tail.length;
            progress(written, total);
        }
    }

    private void progress(final long written, final long total) {
        final UploadProgressListener listener = uploadProgressListener;
        if (listener != null) {
            mainHandler.post(() -> listener.onProgress(written, total));
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static final class MultipartFile {
        final String key;
        final File file;
        final String contentType;

        MultipartFile(String key, File file, String contentType) {
            this.key = key;
            this.file = file;
            this.contentType = contentType;
        }
    }

    public static class GetRequestBuilder {
        private final String url;
        private Priority priority = Priority.MEDIUM;
        private Object tag;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public GetRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        /** Responses are not cached (the stand-in has no cache at all). */
        public GetRequestBuilder doNotCacheResponse() {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, priority, tag, null, null);
        }
    }

    public static class MultiPartBuilder {
        private final String url;
        private Priority priority = Priority.MEDIUM;
        private Object tag;
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private final List<MultipartFile> files = new ArrayList<>();

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            parameters.put(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file, String contentType) {
            files.add(new MultipartFile(key, file, contentType));
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, priority, tag, parameters, files);
        }
    }
}
