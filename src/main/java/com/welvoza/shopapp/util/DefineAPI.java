/*
 * Starts three kinds of background fetch and reports each result to a listener as a success flag
 * plus data. The XML settings go through XmlAsyncTask and the JSON menu through JsonAsyncTask.
 * Keyword suggestions go through PostAsyncTask, which answers with a Message to a Handler. Every
 * failure path, including a zero-hit suggestion result, passes false with null data, so listeners
 * must check the flag before using the data. The suggestion callback runs on the thread that
 * called get_kotohako_suggest, because that is where its Handler is bound.
 */
package com.welvoza.shopapp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefineAPI {

    /**
     * setting.xmlを扱う時のコールバック
     */
    public interface URLSettingResponseListener {
        /**
         * When bRet is false, db is always null.
         */
        void receivedata(Boolean bRet, URLSetting db);    //通信成功ならtrue
    }

    /**
     * settingを指定されたURLから取得 (thread)
     */
    public void get_setting(String url, Context context, final URLSettingResponseListener responseListener) {
        // Turns the task's two callback methods into the single listener call, true with the
        // parsed setting or false with null. The context argument is not passed on to the task.
        new XmlAsyncTask(1, url, new XmlAsyncTask.XmlCallback() {
                @Override
                public void postCompletion(URLSetting setting) {
                    responseListener.receivedata(true, setting);
                }

                @Override
                public void postFailure() {
                    responseListener.receivedata(false, null);
                }
            }).execute();
    }


    /**
    *　jsonデータ用のコールバック
    */
    public interface URLSettingJsonResponseListener {
        void receivedata(Boolean bRet, JSONArray data);
    }

    /**
     * settingを指定されたURLから取得 (thread)
     */
    public void get_setting_json(String url, Context context, final URLSettingJsonResponseListener responseListener) {
        // JsonAsyncTask calls back from onPostExecute, so the listener runs on the main thread.
        new JsonAsyncTask(url, new JsonAsyncTask.JsonCallback() {
            @Override
            public void postCompletion(JSONArray data) {
                responseListener.receivedata(true, data);
            }

            @Override
            public void postFailure() {
                responseListener.receivedata(false, null);
            }
        }).execute();
    }

    /**
     * 　キーワードのサジェストProgress
     */
    public interface KotohakoResponseListener {
        void receivedata(Boolean bRet, ArrayList<String> data);    //通信成功ならtrue
    }

    /**
     * 　キーワードのサジェストFunction
     */
    public void get_kotohako_suggest(final int nResId, String SearchStr, Context context, final KotohakoResponseListener responseListener) {
        try {
            // SUGGEST_URL already ends in a query string, so the keyword is appended with "&".
            // URLEncoder turns spaces into "+": for example, "dino book" becomes
            // "&keyword=dino+book".
            String url_param = Define.SUGGEST_URL + "&keyword=" + URLEncoder.encode(SearchStr,"UTF-8");
            Handler.Callback callback = new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // POST通信成功
                    if (msg.getData().getBoolean("http_post_success")) {
                        String responseText = msg.getData().getString("http_response");
                        Log.d("レスポンス", responseText);

                        try {
                            JSONObject jsonObj = new JSONObject(responseText);

                            JSONObject element = jsonObj.getJSONObject("result");
                            Object info = element.getJSONObject("info").get("hitnum");

                            // Compares hitnum as text, so a number 0 and a string "0" are both
                            // treated as no hits. Zero hits is reported as false with null, not as
                            // an empty list.
                            if(!info.toString().equals("0")) {
                                JSONObject obj = element.getJSONObject("keywords");
                                JSONArray keywords = obj.getJSONArray("keyword");
                                ArrayList<String> allList = new ArrayList<>();
                                for (int i = 0; i < keywords.length(); i++) {
                                    // If any element lacks "surface", a JSONException is thrown,
                                    // and the catch below reports failure with no partial list.
                                    String keyword = keywords.getJSONObject(i).getString("surface");
                                    allList.add(keyword);
                                }
                                responseListener.receivedata(true, allList);
                            }else{
                                responseListener.receivedata(false, null);
                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                            responseListener.receivedata(false, null);
                        }
                    }
                    else {
                        responseListener.receivedata(false, null);
                    }
                    // true if no further handling is desired
                    return false;
                }
            };
            // A Handler built without a Looper binds to the calling thread's Looper. The calling
            // thread must therefore have one, and handleMessage later runs on that same thread.
            new PostAsyncTask(context, url_param, new Handler(callback), true).execute();
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run, but
            // it still reports failure to the listener.
            e.printStackTrace();
            responseListener.receivedata(false, null);
        }
    }
}
