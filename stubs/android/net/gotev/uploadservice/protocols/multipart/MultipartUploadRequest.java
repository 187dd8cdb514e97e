// Stand-in for uploadservice 4's MultipartUploadRequest (net.gotev, not served here): builds a multipart
// request (httpmime) and sends it with HttpURLConnection on a thread of its own, so the caller may finish at once.
package net.gotev.uploadservice.protocols.multipart;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Gathers headers, text fields and files into one multipart body and, in startUpload, sends it
 * from a new thread, returning the id at once.
 */
public class MultipartUploadRequest {
    private final String url;
    private String method = "POST";
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final MultipartEntityBuilder body = MultipartEntityBuilder.create();

    /**
     * The context is ignored here, unlike the library, which uses it to run uploads in its Android
     * service; this stub only logs the reply or failure.
     */
    public MultipartUploadRequest(Context context, String serverUrl) {
        this.url = serverUrl;
    }

    public MultipartUploadRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        body.addTextBody(name, value, ContentType.TEXT_PLAIN.withCharset("UTF-8"));
        return this;
    }

    public MultipartUploadRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public MultipartUploadRequest addFileToUpload(String filePath, String parameterName) {
        body.addBinaryBody(parameterName, new File(filePath));
        return this;
    }

    public String startUpload() {
        String uploadId = UUID.randomUUID().toString();
        HttpEntity entity = body.build();
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setDoOutput(true);
                headers.forEach(connection::setRequestProperty);
                connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                try (OutputStream out = connection.getOutputStream()) {
                    entity.writeTo(out);
                }
                try (InputStream in = connection.getInputStream()) {
                    Log.i("UploadService", uploadId + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                Log.e("UploadService", uploadId + " failed", e);
            }
        }, "upload-" + uploadId).start();
        return uploadId;
    }
}
