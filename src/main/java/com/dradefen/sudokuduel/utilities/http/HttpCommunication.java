/*
 * Sends a string as the body of an HTTP POST and reads the whole reply back as text, URL-decoding
 * it unless the instance was built with doDecode false, and can also fetch an image over a plain
 * connection. Outcomes are not thrown: each call stores them in fields that the getters read
 * afterwards, so read them right after the call on the same instance. mLastError keeps its old
 * text after a later success, so check getLastStatusOk before trusting it.
 */
package com.dradefen.sudokuduel.utilities.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class HttpCommunication {

    /**
     * Charset for both getUrlEncoded and getUrlDecoded; it is a shared static, so changing it
     * affects every instance and caller.
     */
    public static String _URLEncoding = "UTF-8";

    private String mLastResult;
    private String mLastError;
    private boolean mLastStatusOk;
    private boolean mDoDecode = true;

    public HttpCommunication() {
        this(true);

    }

    public HttpCommunication(boolean doDecode) {
        mDoDecode = doDecode;
    }

    public boolean getLastStatusOk() {
        return mLastStatusOk;
    }

    public String getLastError() {
        return mLastError;
    }

    public String getLastResult() {
        return mLastResult;
    }

    public boolean downloadUrl(String cmd,String data) {
        mLastResult = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(cmd);

            conn = (HttpURLConnection)url.openConnection();
            // 30000 ms, so a read that waits more than 30 seconds ends in the
            // SocketTimeoutException branch.
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            // For an HTTP error status such as 404 this throws, and the failure lands in the
            // generic catch with the exception message as the error.
            InputStream inputStream = conn.getInputStream();
            wr.close();

            mLastResult = getString(inputStream,true);
            mLastStatusOk = true;
        }
        catch (SocketTimeoutException e) {
            mLastError = "Server Timeout " + e.getMessage();
            mLastStatusOk = false;
        }
        catch (UnknownHostException e) {
            mLastError = "Ukendt host " + e.getMessage();
            mLastStatusOk = false;
        }
        catch (Exception ex) {
            mLastError = ex.getMessage();
            mLastStatusOk = false;
        }
        finally {
            if (conn != null)
                conn.disconnect();
        }

        return mLastStatusOk;
    }

    private String getString(InputStream inputStream,boolean closeStream) throws IOException {
        final int bufferSize = 4096;

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream),bufferSize);
        StringBuilder stringBuilder = new StringBuilder();
        String buffer;
        String result="";

        try {
            // readLine drops line breaks, so a reply of the two lines "ok" and "42" comes back as
            // "ok42"; an encoded newline such as %0A survives and only reappears after decoding.
            while ((buffer=reader.readLine())!=null) {
                stringBuilder.append(buffer);
            }
            reader.close();

            result = stringBuilder.toString();

            if (closeStream) {
                inputStream.close();
            }
        }
        catch(IOException ex) {
            throw ex;
        }

        // Decoding turns '+' into a space and %XX sequences into characters, so "a+b%21" becomes
        // "a b!"; a malformed escape throws IllegalArgumentException, which makes downloadUrl
        // report failure.
        if (mDoDecode)
            return getUrlDecoded(result);

        return result;
    }

    public Bitmap getBitmap(String cmd) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(cmd);

            conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            bitmap = BitmapFactory.decodeStream(conn.getInputStream());
        }
        catch (UnknownHostException e) {
            mLastError = "Ukendt host " + e.getMessage();
        }
        catch (Exception e) {
            mLastError = e.getMessage();
        }
        finally {
            if (conn != null)
                conn.disconnect();
        }

        return bitmap;
    }

    public static String getUrlEncoded(String str) {
        try {
            return URLEncoder.encode(str,_URLEncoding);


        } catch (UnsupportedEncodingException e) {

        }

        // If the charset name is not supported the input is returned unchanged.
        return str;
    }

    public static String getUrlDecoded(String str) {
        try {
            return URLDecoder.decode(str,_URLEncoding);
        } catch (UnsupportedEncodingException e) {

        }

        return str;
    }
}
