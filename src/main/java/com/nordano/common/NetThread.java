package com.nordano.common;

import android.os.Handler;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.List;

/**
 * The requests to the server, each on its own thread. Each sends exactly one message to its
 * handler: what as given, obj the reply body as a String, or null when the request failed.
 * Every request carries the session cookies of Configs.cookie; the login reply sets them.
 */
public class NetThread {

    private static final RequestConfig CONFIG = RequestConfig.custom()
            .setConnectTimeout(10000).setSocketTimeout(20000).build();

    /** Percent-encodes spaces and non-ASCII characters (UTF-8) and leaves existing %XX alone. */
    static String encodeUrl(String url) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append(String.format("%%%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** Runs the request; returns the body, or null on failure (a non-2xx status unless anyStatus). */
    static String execute(HttpRequestBase request, boolean anyStatus, boolean keepCookies) {
        BasicCookieStore store = new BasicCookieStore();
        if (Configs.cookie != null) {
            for (Cookie cookie : Configs.cookie) {
                store.addCookie(cookie);
            }
        }
        try {
            // The connection manager is given so that the builder leaves the SSL classes alone:
            // the platform's older org.apache.http classes clash with them.
            CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(store)
                    .setDefaultRequestConfig(CONFIG)
                    .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                    .build();
            try {
                CloseableHttpResponse response = client.execute(request);
                int status = response.getStatusLine().getStatusCode();
                String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                return status / 100 == 2 || anyStatus ? body : null;
            } finally {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (keepCookies) {
                Configs.cookie = store.getCookies();
            }
        }
    }

    /** A GET of the url, or a POST of the entity when there is one. */
    static String request(String url, HttpEntity entity, boolean anyStatus, boolean keepCookies) {
        try {
            HttpRequestBase request = new HttpGet(encodeUrl(url));
            if (entity != null) {
                HttpPost post = new HttpPost(encodeUrl(url));
                post.setEntity(entity);
                request = post;
            }
            return execute(request, anyStatus, keepCookies);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void send(Handler handler, int what, String body) {
        handler.obtainMessage(what, body).sendToTarget();
    }

    /** GET of the whole url. */
    public static class carDataThread extends Thread {
        private Handler handler;
        private String url;
        private int what;
        boolean anyStatus;

        public carDataThread(Handler handler, String url, int what) {
            this.handler = handler;
            this.url = url;
            this.what = what;
        }

        @Override
        public void run() {
            send(handler, what, request(url, null, anyStatus, false));
        }
    }

    /** GET whose body is handed on whatever the status: the reply carries its own code and info. */
    public static class CarsStatusDataThread extends carDataThread {

        public CarsStatusDataThread(Handler handler, String url, int what) {
            super(handler, url, what);
            anyStatus = true;
        }
    }

    /** POST of a form (UTF-8). */
    public static class OrderpostThread extends Thread {
        private Handler handler;
        private String url;
        private List<NameValuePair> params;
        private int what;

        public OrderpostThread(Handler handler, String url, List<NameValuePair> params, int what) {
            this.handler = handler;
            this.url = url;
            this.params = params;
            this.what = what;
        }

        @Override
        public void run() {
            send(handler, what, request(url, new UrlEncodedFormEntity(params, Consts.UTF_8), false, false));
        }
    }

    /** POST of a JSON body; used by the login, whose reply sets the session cookies. */
    public static class postDataThread extends Thread {
        private Handler handler;
        private String url;
        private JSONObject json;
        private int what;

        public postDataThread(Handler handler, String url, JSONObject json, int what) {
            this.handler = handler;
            this.url = url;
            this.json = json;
            this.what = what;
        }

        @Override
        public void run() {
            send(handler, what, request(url, new StringEntity(json.toString(), ContentType.APPLICATION_JSON), false, true));
        }
    }
}
