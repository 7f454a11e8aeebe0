/*
 * Builds a protobuf init request from an API key and request id, POSTs it over HTTP, and parses
 * the protobuf reply. buildRequest produces the bytes, and sendRequestAsync runs sendRequest on a
 * new thread to write them. handleHttpResponse then checks the status, and readResponseStream
 * reads and parses the body. Each result of a send is posted to the main looper and handed to the
 * callback, cast to IgniteCredentialsHandler, as either a response with a null error or null with
 * an exception.
 */
package com.fyber.fairbid;

import android.os.Handler;
import android.os.Looper;

import com.digitalturbine.onedt.igniteauth.network.protobuf.IgniteRequestOuterClass;
import com.digitalturbine.onedt.igniteauth.network.protobuf.IgniteResponseOuterClass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Processor to send requests to initialize the SDK and parse it's response
 *
 */
public abstract class IgniteRequestClient {
    private static final String IGNITE_REQUEST_TYPE = "IgniteRequest";

    private static final String IGNITE_URL = "https://ignite.example/init";
    /**
     * Header value built from the message type name, so it ends in messageType=IgniteRequest.
     */
    private static final String IGNITE_CONTENT_TYPE = "application/x-protobuf; messageType=" + IGNITE_REQUEST_TYPE;
    private static final String IGNITE_POST = "POST";
    private static final int BUFFER_SIZE = 16384;

    /**
     * Builds an ignite initialization request data
     *
     * @return serialized request, or null if it could not be built
     */
    public static byte[] buildRequest(String apiKey, String requestUid, IgniteCallback callback) {
        // Any Throwable from the builder is reported to the callback on the main thread and null
        // is returned, so callers must check for null before sending.
        try {
            IgniteRequestOuterClass.IgniteRequest.Builder builder = IgniteRequestOuterClass.IgniteRequest.newBuilder();
            builder.setApiKey(apiKey).setRequestUid(requestUid);

            return builder.build().toByteArray();
        } catch (Throwable t) {
            Exception exception = new Exception("Failed to build ignite request: " + t.getMessage());
            Runnable exceptionCallback = () -> ((IgniteCredentialsHandler) callback).onIgniteCredentialsResult(null, exception);
            new Handler(Looper.getMainLooper()).post(exceptionCallback);
            return null;
        }
    }

    /**
     *  Sends an ignite request and notify classes through the callback received
     */
    public static void sendRequest(byte[] requestData, IgniteCallback callback) {
        // Declared outside the try so finally can disconnect it even when a step fails.
        HttpURLConnection httpConn = null;
        try {
            // Create connection
            URL url = new URL(IGNITE_URL);
            httpConn = (HttpURLConnection) url.openConnection();

            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setRequestMethod(IGNITE_POST);
            httpConn.setRequestProperty("Content-Type", IGNITE_CONTENT_TYPE);

            // Send request
            OutputStream os = httpConn.getOutputStream();
            // A null payload sends an empty POST body rather than failing.
            if (requestData != null) {
                os.write(requestData);
            }
            // Closing the output stream completes the body before the response code is read.
            os.close();

            // Read response
            handleHttpResponse(httpConn, callback);
        } catch (Throwable t) {
            // Wraps failures from any step above, including HTTP I/O and protobuf parsing, and
            // delivers them on the main thread.
            Runnable exceptionCallback = () -> {
                Exception exception = new Exception(t);
                ((IgniteCredentialsHandler) callback).onIgniteCredentialsResult(null, exception);
            };
            new Handler(Looper.getMainLooper()).post(exceptionCallback);
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    /**
     *  Sends the ignite request on a new thread
     */
    public static void sendRequestAsync(byte[] requestData, IgniteCallback callback) {
        // Runs the blocking network call off the caller's thread; results still reach the callback
        // through the main looper.
        Thread t = new Thread(() -> sendRequest(requestData, callback));
        t.start();
    }

    public static void handleHttpResponse(HttpURLConnection connection, IgniteCallback callback) throws IOException {
        // Only 200 counts as success; for example, 204 or 500 yields an "HTTP error code"
        // exception with a null response.
        int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream is = connection.getInputStream();
            readResponseStream(is, callback);
        } else {
            Exception exception = new Exception("HTTP error code: " + responseCode);
            Runnable httpErrorCallback = () -> ((IgniteCredentialsHandler) callback).onIgniteCredentialsResult(null, exception);
            new Handler(Looper.getMainLooper()).post(httpErrorCallback);
        }
    }

    public static void readResponseStream(InputStream is, IgniteCallback callback) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[BUFFER_SIZE];
        // read returns up to 16384 bytes per call and -1 at end of stream; each chunk is appended
        // until then.
        while ((nRead = is.read(data, 0, data.length)) != -1) {
            bos.write(data, 0, nRead);
        }
        bos.flush();

        byte[] responseData = bos.toByteArray();
        bos.close();

        // parseFrom throws an IOException on malformed bytes; it propagates to sendRequest, which
        // reports it.
        IgniteResponseOuterClass.IgniteResponse response = IgniteResponseOuterClass.IgniteResponse.parseFrom(responseData);
        Runnable responseCallback = () -> ((IgniteCredentialsHandler) callback).onIgniteCredentialsResult(response, null);
        new Handler(Looper.getMainLooper()).post(responseCallback);
    }
}
