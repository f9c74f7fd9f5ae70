/*
 * Sends a form-encoded POST to a web method of the service and returns the reply body as UTF-8
 * text, or null on any failure. IsNetworkAvailable lets callers check the network before they make
 * a call.
 */
package com.alvivex.leads.communication;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvivex.leads.utility.ScreenUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Calls a web method of the service: the fields are POSTed form-encoded to url + "/" + method and
 * the reply body is returned. Null means the server could not be reached or answered with an
 * error status.
 */
public class WebServiceHandler {

    public static String MakeServiceCall(String method, List<BasicNameValuePair> params, String url) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined in list order with '&' and both sides are URL-encoded, so
            // ("Request", "a b") becomes "Request=a+b". A null name or value makes the encoder
            // throw, and the catch below turns that into a null result.
            for (BasicNameValuePair pair : params) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(url + "/" + method).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A connect timeout after 30 s or a read timeout after 60 s throws, and the caller
            // gets null.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // Any status outside 2xx is rejected by its hundreds digit: 200/100 is 2 and passes,
            // while 302/100 is 3 and 404/100 is 4 are logged and return null.
            if (connection.getResponseCode() / 100 != 2) {
                ScreenUtility.Log(method, "HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                reply.write(buffer, 0, n);
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    public static String MakeServiceCall(String method, List<BasicNameValuePair> params, String url, Activity activity) {
        return MakeServiceCall(method, params, url);
    }

    /**
     * Returns false when the device has no active network, and otherwise reports whether that
     * network is connected.
     */
    public static boolean IsNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
