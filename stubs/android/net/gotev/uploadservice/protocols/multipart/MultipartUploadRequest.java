// Stand-in for uploadservice 4's MultipartUploadRequest (net.gotev, not served here): builds a multipart
// request and sends it on a thread of its own, so the caller may finish at once.
package net.gotev.uploadservice.protocols.multipart;

import android.content.Context;
import android.util.Log;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class MultipartUploadRequest {
    private final String url;
    private String method = "POST";
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final MultipartEntityBuilder body = MultipartEntityBuilder.create();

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
        HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return method;
            }
        };
        request.setURI(java.net.URI.create(url));
        headers.forEach(request::setHeader);
        request.setEntity(body.build());
        new Thread(() -> {
            try (CloseableHttpClient client = HttpClients.createSystem()) {
                String answer = EntityUtils.toString(client.execute(request).getEntity());
                Log.i("UploadService", uploadId + " " + answer);
            } catch (Exception e) {
                Log.e("UploadService", uploadId + " failed", e);
            }
        }, "upload-" + uploadId).start();
        return uploadId;
    }
}
