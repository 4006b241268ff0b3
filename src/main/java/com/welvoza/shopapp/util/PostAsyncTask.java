/*
 * Sends one HTTP POST on a background thread and hands the outcome to a Handler as a Message. The
 * caller builds the task with a URL, Handler and redirect flag, may then set a body with
 * addPostParam and headers with setHeader, and must do so before execute, since doInBackground
 * reads those fields. doInBackground fills either http_ret_msg or http_err_msg, and onPostExecute,
 * which AsyncTask runs on the main thread afterwards, turns whichever was set into a Bundle with a
 * success flag and the response text.
 */
package com.welvoza.shopapp.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

/*!
 * PostAsyncTask
 *
 * Web Servertへ情報をポストする。
 */

public class PostAsyncTask extends AsyncTask<Void,Void,Void> {
    private Context parent_context = null;
    private String post_url = null;
    private Handler ui_handler = null;
    private String post_params = null;
    private String http_err_msg = null;
    private String http_ret_msg = null;
    private Map<String, String> http_headers = null;
    /**
     * When true, redirects are not followed, so a 3xx response reaches the non-200 branch of
     * doInBackground instead of being chased to its target.
     */
    private boolean m_cutRedirect = false;

    public PostAsyncTask(Context context, String url, Handler Handler_obj, boolean cutRedirect){
        parent_context = context;
        post_url = url;
        ui_handler = Handler_obj;
        m_cutRedirect = cutRedirect;
        // Starts as an empty body rather than null, so the request sends a zero-length body unless
        // addPostParam replaces it.
        post_params = "";
    }

    /**
     * Replaces the whole body with the given already-encoded string; a second call does not
     * append. Passing null takes the branch that posts without writing a body.
     */
    public void addPostParam(String param){
        post_params = param;
    }

    /**
     * Keeps the caller's map, and each entry becomes a request header when the task runs, so
     * changes made to the map before execution still apply.
     */
    public void setHeader(Map<String, String> headers){
        http_headers = headers;
    }

    @Override
    protected void onPreExecute(){
        // 特に処理なし
    }

    @Override
    protected Void doInBackground(Void... inputs){
        try{
            URL url = new URL(post_url);
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setReadTimeout(10 * 1000); //10秒
            con.setConnectTimeout(20 * 1000); //20秒
            con.setInstanceFollowRedirects(!m_cutRedirect);
            // Needed to write a request body through getOutputStream.
            con.setDoOutput(true);

            // ヘッダー情報を追加
            if(http_headers!=null) {
                for (String it : http_headers.keySet()) {
                    con.setRequestProperty(it, http_headers.get(it));
                }
            }

            // POSTパラメータをセット
            if(post_params!=null){
                con.setRequestMethod("POST");
                // The length is counted in bytes, not characters: under UTF-8 the body "a=あ" is 3
                // characters but 5 bytes, and the declared length must match what the PrintWriter
                // writes.
                con.setFixedLengthStreamingMode (post_params.getBytes().length);
                PrintWriter pw = new PrintWriter(con.getOutputStream());
                pw.print(post_params); //ここにパラメータを指定
                // Closing flushes the buffered body to the connection before the response is
                // requested.
                pw.close();
            }else{
                con.setRequestMethod("POST");
            }
            con.connect();

            // Blocks until the status line arrives, within the read timeout; failures here go to
            // the outer catch blocks.
            final int status = con.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // http status が200以外の場合の処理
                InputStream in = null;
                InputStream err = null;
                // For statuses below 400, such as 201 or an unfollowed 302, getInputStream
                // succeeds and the body is stored as a normal response, so onPostExecute reports
                // success. From 400 up it throws: 404 and 410 arrive as FileNotFoundException,
                // other codes as a plain IOException.
                try{
                    // 通常の処理
                    in = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    StringBuilder sb = new StringBuilder();
                    String line;

                    // 1行ずつテキストを読み込む
                    while((line = reader.readLine()) != null) {
                        // Lines are joined with their line breaks dropped, so a multi-line body
                        // comes back as one line.
                        sb.append(line);
                    }
                    http_ret_msg = sb.toString();
                }catch( java.io.FileNotFoundException e ){
                    System.err.println(e);
                    // エラー時の処理
                    try{
                        // The server's error body becomes the failure text passed on to the
                        // Handler.
                        err = con.getErrorStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(err));

                        StringBuilder sb = new StringBuilder();
                        String line;

                        // 1行ずつテキストを読み込む
                        while((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        http_err_msg = sb.toString();
                    }finally {
                        if (err != null) {
                            try {
                                err.close();
                            } catch (java.io.IOException e2) {
                                System.err.println(e2);
                            }
                        }
                    }
                }catch( java.io.IOException e){
                    System.err.println(e);
                    // Without an error body to read, the exception text itself becomes the failure
                    // message.
                    http_err_msg = e.toString();
                }
                finally{
                    if (in != null) {
                        try {
                            in.close();
                        } catch (java.io.IOException e) {
                            System.err.println(e);
                        }
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }else{
                // 通常の処理
                InputStream in = null;
                InputStream err = null;
                try{
                    // 通常の処理
                    in = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    StringBuilder sb = new StringBuilder();
                    String line;

                    // 1行ずつテキストを読み込む
                    while((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    http_ret_msg = sb.toString();
                }catch( java.io.FileNotFoundException e ){
                    System.err.println(e);
                    // エラー時の処理
                    try{
                        // Unlike the non-200 branch, error-stream text here is stored as the
                        // ordinary response, so this path is reported as success.
                        err = con.getErrorStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(err));

                        StringBuilder sb = new StringBuilder();
                        String line;

                        // 1行ずつテキストを読み込む
                        while((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        http_ret_msg = sb.toString();
                    }finally {
                        if (err != null) {
                            try {
                                err.close();
                            } catch (java.io.IOException e2) {
                                System.err.println(e2);
                            }
                        }
                    }
                }catch( java.io.IOException e){
                    System.err.println(e);
                    http_err_msg = e.toString();
                }
                finally{
                    if (in != null) {
                        try {
                            in.close();
                        } catch (java.io.IOException e) {
                            System.err.println(e);
                        }
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }catch(UnknownHostException e) {
            // 入力した URLが存在しない
            http_err_msg = "netWorkError";
        }catch(Exception e){
            e.printStackTrace();
            // Any other failure, such as a malformed URL or a connect timeout, reports its
            // exception text.
            http_err_msg = e.toString();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void vo) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        // Receivers read the boolean "http_post_success" and the string "http_response", which
        // holds the body on success and the error text on failure; a recorded error always decides
        // the outcome.
        if(http_err_msg!=null){
            bundle.putBoolean("http_post_success",false);
            bundle.putString("http_response", http_err_msg);
        }else{
            bundle.putBoolean("http_post_success",true);
            bundle.putString("http_response", http_ret_msg);
        }

        message.setData(bundle);
        // ui_handler must be non-null; the message is handled on the Handler's own thread.
        ui_handler.sendMessage(message);
    }

}
