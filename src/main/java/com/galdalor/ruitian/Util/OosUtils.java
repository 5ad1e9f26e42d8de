package com.galdalor.ruitian.Util;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;

import java.io.File;

/**
 * File storage through the Aliyun OSS SDK. The endpoint is the app's server
 * (WebHelp.serverUrl without its trailing "/"), the bucket comes from a string resource, the
 * access keys are short-lived ones that the server's OssToken hands out (the app ships none), and
 * objects are addressed path-style: endpoint + "/" + bucket + "/" + key.
 * Object keys are "companyID/module/fileName".
 * <p>
 * SDK 2.9.5 has no path-style switch: for a server that is not an aliyuncs host it leaves the
 * bucket out of the URL (and for an IP address it sends "endpoint/" + "/" + key with the Host
 * header taken from the ip-with-header setting). So the bucket is put in front of the key that
 * goes to the SDK, and the Host header is the server's own host:port. Requests therefore reach
 * the server as PUT/GET "//ruitian/key" (the SDK's doubled slash; "/ruitian/key" for a plain
 * host name on a real device).
 */
public class OosUtils {

    private static OSSClient client;
    private static String clientEndpoint;

    private static Context context() {
        return MyApplication.getInstance();
    }

    private static String endpoint() {
        String url = WebHelp.serverUrl(context());
        if (url == null) {
            return null;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private static String bucket() {
        return context().getString(R.string.oss_bucket);
    }

    /** host[:port] of a URL, for the Host header. */
    private static String authority(String url) {
        String rest = url.substring(url.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        return slash >= 0 ? rest.substring(0, slash) : rest;
    }

    /** The key handed to the SDK: bucket + "/" + object key (see the class comment). */
    private static String sdkKey(String objectKey) {
        return bucket() + "/" + objectKey;
    }

    private static synchronized OSSClient getClient() {
        String endpoint = endpoint();
        if (client == null || !endpoint.equals(clientEndpoint)) {
            Context context = context();
            OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(endpoint + "/OssToken");
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(30 * 1000);
            conf.setMaxErrorRetry(1);
            conf.setHttpDnsEnable(false);
            conf.setCheckCRC64(false);
            conf.setIpWithHeader(authority(endpoint));
            client = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
            clientEndpoint = endpoint;
        }
        return client;
    }

    /**
     * Uploads a local file to the object key; the callback runs on an SDK worker thread.
     */
    public static void upFile(String objectKey, String localPath,
                              OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        PutObjectRequest put = new PutObjectRequest(bucket(), sdkKey(objectKey), localPath);
        getClient().asyncPutObject(put, callback);
    }

    /**
     * Downloads the object key into localPath in the background. The file appears only once it
     * is complete; a failure leaves no file.
     */
    public static void downFile(String objectKey, final String localPath) {
        GetObjectRequest get = new GetObjectRequest(bucket(), sdkKey(objectKey));
        getClient().asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                try {
                    FileUtils.save(result.getObjectContent(), new File(localPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                L.e("OSS download failed: " + request.getObjectKey());
            }
        });
    }

    /**
     * The URL of the picture on the server. The visit time and place are already stamped on the
     * picture at upload, so they do not change the address.
     */
    public static String getImageURL(String url, String time, String loc) {
        return objectUrl(url);
    }

    /**
     * The URL of the picture for a thumbnail; the server keeps one size, so it is the same
     * address as getImageURL.
     */
    public static String getImageURL100(String url) {
        return objectUrl(url);
    }

    /**
     * Maps an image address built by the screens (any host, ending in company/module/file) to its
     * object on the server: endpoint + "/ruitian/" + key, where key is the last three path parts.
     * The server keeps one size of each picture, so a size folder such as "100x100" is passed over.
     */
    private static String objectUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash >= 0 ? path.substring(slash + 1) : "";
        }
        String[] parts = path.replaceAll("/[0-9]+x[0-9]+/", "/").split("/");
        StringBuilder key = new StringBuilder();
        for (int i = Math.max(0, parts.length - 3); i < parts.length; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            if (key.length() > 0) {
                key.append('/');
            }
            key.append(parts[i]);
        }
        return endpoint() + "/" + bucket() + "/" + key;
    }
}
