package com.altador.https;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends the form POSTs of the Apache HttpClient screens. Callers run it off the main thread.
 */
public class DataLoader {

    /**
     * POSTs the pairs form-encoded as UTF-8 and returns the response as it came; the status code
     * is left to the caller.
     */
    public HttpResponse secureLoadData(String url, List<NameValuePair> pairs) throws Exception {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Accept", "application/json");
        httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        return httpClient.execute(httpPost);
    }
}
