/*
 * Runs HTTP requests off the main thread and hands the body to a callback. post starts an HttpTask
 * on the AsyncTask thread pool, and the task calls doGet or doPost. Both open a connection through
 * openConnection and selectProxy, then read a 200 body with readResponse. Failures and non-200
 * statuses come back as null and reach the callback as onEmpty.
 */
package com.drarino.ad.sdk.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class HttpHelper {

    private static final boolean kitKatBug = detectKitKatBug();

    /**
     * Only an HTTP-type proxy is passed explicitly; null, NO_PROXY and any other proxy type use
     * the no-argument openConnection.
     */
    static HttpURLConnection openConnection(Context context, URL url) throws IOException, URISyntaxException {
        Proxy proxy = selectProxy(context, url.toURI());
        HttpURLConnection urlConnection = null;
        if (proxy != null && proxy != Proxy.NO_PROXY && proxy.type() == Proxy.Type.HTTP) {
            urlConnection = (HttpURLConnection) url.openConnection(proxy);
        } else {
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        return urlConnection;
    }

    public interface HttpCallback {
        public void onSuccess(byte[] response);
        public void onEmpty();
    }

    /**
     * An empty or null url does nothing and never calls back. A null context throws here, from
     * HttpTask's constructor, on the calling thread. Arguments go in the order url, method, body,
     * which request reads by position.
     */
    public static void post(Context context, String url, byte[] body, HttpCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            HttpTask task = new HttpTask(context, callback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, "POST", body);
        }
    }

    /**
     * Whether proxy selection has to be serialized on this device.
     */
    private static boolean getKitKatBug() {
        return kitKatBug;
    }

    /**
     * True on Android 4.4 releases up to 4.4.3.
     */
    private static boolean detectKitKatBug() {
        // For example, release "4.4.2" finds "4.4." at 0 and reads '2' at index 4, so it returns
        // true. "4.4.4" reads '4' and returns false. "4.4" has no "4.4.", and "4.4." has nothing
        // after it, so both return false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        final String release = Build.VERSION.RELEASE;
        final int kitKatIndex = release.indexOf("4.4.");
        if (kitKatIndex < 0) {
            return false;
        }
        final int kitKatIndexPlus = kitKatIndex + 4;
        if (kitKatIndexPlus >= release.length()) {
            return false;
        }
        final char c = release.charAt(kitKatIndexPlus);
        if (c > '3') {
            return false;
        }
        return true;
    }

    /**
     * Returns null only for a null context, and otherwise NO_PROXY unless a proxy is found. Before
     * API 11 on mobile data it uses the system proxy host and port; in every other case it takes
     * the default ProxySelector's first choice.
     */
    private static Proxy selectProxy(Context context, URI uri) {
        if (context == null) {
            return null;
        }
        Proxy proxy = Proxy.NO_PROXY;
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            String host = android.net.Proxy.getHost(context);
            int port = android.net.Proxy.getPort(context);
            if (!TextUtils.isEmpty(host)) {
                // getPort gives -1 when no port is set, so 80 is used; an empty host keeps
                // NO_PROXY.
                if (port == -1) {
                    port = 80;
                }
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
            }
        } else {
            try {
                // Both branches make the same call; on the flagged releases it runs under the
                // class lock, so concurrent tasks select one at a time.
                if (getKitKatBug()) {
                    synchronized (HttpHelper.class) {
                        proxy = ProxySelector.getDefault().select(uri).get(0);
                    }
                } else {
                    proxy = ProxySelector.getDefault().select(uri).get(0);
                }
            } catch (IllegalArgumentException e) {
                // keep NO_PROXY
            }
        }
        return proxy;
    }

    /**
     * Returns the body of a 200 response, else null. Other statuses, redirects (which are not
     * followed), 30-second connect or read timeouts and thrown errors all give null; thrown errors
     * are printed first.
     */
    private static byte[] doGet(Context context, String strUrl) {
        byte[] bytes = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = HttpHelper.openConnection(context, url);
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setInstanceFollowRedirects(false);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                bytes = readResponse(urlConnection);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bytes;
    }

    /**
     * Same contract as doGet, but sends body as JSON and swallows errors without printing. A null
     * body fails at body.length and gives null before anything is sent.
     */
    private static byte[] doPost(Context context, String strUrl, byte[] body) {
        byte[] bytes = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = HttpHelper.openConnection(context, url);
            // Request Method
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setInstanceFollowRedirects(false);
            // Output & Input
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Headers
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("accept", "application/json");
            // Body
            urlConnection.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(body);
            outputStream.flush();
            outputStream.close();
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                bytes = readResponse(urlConnection);
            }
        } catch (Throwable e) {
            // failures yield a null response
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bytes;
    }

    /**
     * Reads the whole body into memory in 1 KB chunks, undoing gzip or deflate when
     * Content-Encoding names it; without that header it reads the raw stream. Any exception gives
     * null and drops bytes already read. Closing bis also closes the stream it wraps.
     */
    private static byte[] readResponse(HttpURLConnection urlConnection) {
        byte[] response = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            String encoding = urlConnection.getHeaderField("Content-Encoding");
            if ("gzip".equalsIgnoreCase(encoding)) {
                is = new GZIPInputStream(urlConnection.getInputStream());
            } else if ("deflate".equalsIgnoreCase(encoding)) {
                is = new InflaterInputStream(urlConnection.getInputStream());
            } else {
                is = urlConnection.getInputStream();
            }
            bis = new BufferedInputStream(is);
            byte[] buf = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true) {
                int read = bis.read(buf);
                // read returns -1 at end of stream; an empty body yields a zero-length array, not
                // null.
                if (read > 0) {
                    baos.write(buf, 0, read);
                } else {
                    break;
                }
            }
            response = baos.toByteArray();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(bis);
        }
        return response;
    }

    /**
     * Keeps the application context rather than the caller's own. request runs on a pool thread,
     * and deliver gets its result on the main thread through onPostExecute.
     */
    private static class HttpTask extends AsyncTask<Object, Void, byte[]> {
        private final Context context;
        private final HttpCallback callback;

        HttpTask(Context ctx, HttpCallback httpCallback) {
            context = ctx.getApplicationContext();
            callback = httpCallback;
        }

        @Override
        protected byte[] doInBackground(Object[] params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            deliver(bytes);
        }

        @SafeVarargs
        protected final byte[] request(Object... params) {
            String url = (String)params[0];
            // Any method other than GET, null included, is sent as POST with params[2] as its
            // body.
            if ("GET".equalsIgnoreCase((String) params[1])) {
                return HttpHelper.doGet(context, url);
            } else {
                byte[] postBody = (byte[])params[2];
                return HttpHelper.doPost(context, url, postBody);
            }
        }

        protected void deliver(byte bytes[]) {
            if (callback != null) {
                // A null callback drops the result. Null and zero-length results both go to
                // onEmpty, so a failure looks the same as an empty 200 body.
                if (bytes == null || bytes.length <= 0) {
                    callback.onEmpty();
                } else {
                    callback.onSuccess(bytes);
                }
            }
        }
    }

    private HttpHelper() {}
}
