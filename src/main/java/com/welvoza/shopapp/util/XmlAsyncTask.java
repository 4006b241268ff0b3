/*
 * Downloads an XML settings document on a background thread, pull-parses it into a URLSetting and
 * reports the result to an optional callback on the main thread. As the parser streams events,
 * each recognized start tag sets a group of flags naming the list that later non-blank text should
 * join, and each such text is appended to that list. Only type 1 collects anything; any other type
 * yields a URLSetting whose lists are all empty. Any exception during download or parsing makes
 * the result null, which the callback receives as postFailure.
 */
package com.welvoza.shopapp.util;

import android.os.AsyncTask;
import android.util.Xml;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/*!
 * XmlAsyncTask
 *
 * 設定Xmlを取得してURLSettingを返す。
 */

public class XmlAsyncTask extends AsyncTask<Void,Void,URLSetting>{
    /**
     * Implemented by callers that want the outcome; either method runs on the main thread from
     * onPostExecute.
     */
    public interface XmlCallback{
        void postCompletion(final URLSetting result);
        void postFailure();
    }

    private String mURL = null;
    private XmlCallback mAsyncCallback = null;
    private int mType = 0;

    /**
     * Built this way the task has no callback, so onPostExecute notifies no one; the argument
     * order differs from the other constructor.
     */
    public XmlAsyncTask(String url, int type){
        mURL = url;
        mType = type;
    }

    public XmlAsyncTask(int type, String url, XmlCallback callback){
        mURL = url;
        mType = type;
        mAsyncCallback = callback;
    }

    @Override
    protected URLSetting doInBackground(Void... inputs){
        // The lists are created up front and attached to the result only after the whole document
        // parses, so a partial parse never reaches a returned URLSetting.
        URLSetting result = new URLSetting();
        ArrayList<String> access_domain_list = new ArrayList<>();
        ArrayList<String> access_url_list = new ArrayList<>();
        ArrayList<String> replace_before_list = new ArrayList<>();
        ArrayList<String> replace_after_list = new ArrayList<>();
        ArrayList<String> no_access_url_list = new ArrayList<>();
        ArrayList<String> head_item_list = new ArrayList<>();
        ArrayList<String> parent_text_list = new ArrayList<>();
        ArrayList<String> parent_url_list = new ArrayList<>();
        ArrayList<Integer> head_id_list = new ArrayList<>();

        InputStream is = null;
        try{
            XmlPullParser xmlParser = Xml.newPullParser();
            URL url = new URL(mURL);
            URLConnection conn = url.openConnection();
            is = conn.getInputStream();

            // The encoding is fixed to UTF-8 rather than taken from the response.
            xmlParser.setInput(is, "UTF-8");

            String strName;
            int event;
            // The flags persist across events: a start tag not listed below, or any end tag,
            // leaves them as they were, so text inside an unknown element goes to the list of the
            // last recognized tag.
            boolean is_domain = false;
            boolean is_url = false;
            boolean is_rep = false;
            boolean is_nac = false;
            boolean is_rep_before = false;
            boolean is_head_item = false;
            boolean is_head_id = false;

            // Http経由でAccessDomainsを取得。
            while(true){
                event = xmlParser.next();
                if (event == XmlPullParser.END_DOCUMENT)
                {
                    // Documentの最後に到達した場合は終了
                    break;
                } else if (event == XmlPullParser.START_TAG)
                {
                    // Tags are matched by exact, case-sensitive name, and only when mType is 1.
                    if(mType == 1) {
                        // For <Replace><Before>a</Before><After>b</After></Replace>, Replace sets
                        // is_rep, Before also sets is_rep_before so "a" goes to the before list,
                        // and After clears is_rep_before so "b" goes to the after list.
                        strName = xmlParser.getName();
                        if (strName.equals("AccessDomain")) {
                            is_domain = true;
                            is_url = false;
                            is_rep = false;
                            is_nac = false;
                            is_rep_before = false;
                            is_head_item = false;
                            is_head_id = false;
                        } else if (strName.equals("AccessURL")) {
                            is_domain = false;
                            is_url = true;
                            is_rep = false;
                            is_nac = false;
                            is_rep_before = false;
                            is_head_item = false;
                            is_head_id = false;
                        } else if (strName.equals("Replace")) {
                            is_domain = false;
                            is_url = false;
                            is_rep = true;
                            is_nac = false;
                            is_rep_before = false;
                            is_head_item = false;
                            is_head_id = false;
                        } else if (strName.equals("NoAccess")) {
                                is_domain = false;
                                is_url = false;
                                is_rep = false;
                                is_nac = true;
                                is_rep_before = false;
                                is_head_item = false;
                                is_head_id = false;
                        } else if (strName.equals("Before")) {
                            is_domain = false;
                            is_url = false;
                            is_rep = true;
                            is_nac = false;
                            is_rep_before = true;
                            is_head_item = false;
                            is_head_id = false;
                        } else if (strName.equals("After")) {
                            is_domain = false;
                            is_url = false;
                            is_rep = true;
                            is_nac = false;
                            is_rep_before = false;
                            is_head_item = false;
                            is_head_id = false;
                        }
                        else if(strName.equals("HeadItem")){
                            is_domain = false;
                            is_url = false;
                            is_rep = false;
                            is_nac = false;
                            is_rep_before = false;
                            is_head_item = true;
                            is_head_id = false;
                        }
                        else if(strName.equals("HeadId")){
                            is_domain = false;
                            is_url = false;
                            is_rep = false;
                            is_nac = false;
                            is_rep_before = false;
                            is_head_item = false;
                            is_head_id = true;
                        }
                    }
                }
                // Text is fetched for every event but used only for TEXT events; for a start tag
                // it can be null, hence the null check.
                String strTag = xmlParser.getText();
                // Only ASCII spaces, full-width spaces, tabs and newlines count as blank;
                // non-blank text is stored exactly as read, surrounding whitespace included.
                if (event == XmlPullParser.TEXT && strTag != null && (strTag.replace(" ","").replace("　","").replace("\t","").replace("\n","").length()>0))
                {
                    // 改行(タグ)の値をそのまま追加すると、変なindent付きの文字列配列になるので、
                    // 空文字の場合は処理しない
                    if(mType == 1) {
                        if (is_domain) {
                            access_domain_list.add(xmlParser.getText());
                        } else if (is_url) {
                            access_url_list.add(xmlParser.getText());
                        } else if (is_rep) {
                            if (is_rep_before) {
                                replace_before_list.add(xmlParser.getText());
                            } else {
                                replace_after_list.add(xmlParser.getText());
                            }
                        } else if (is_nac) {
                            no_access_url_list.add(xmlParser.getText());
                        }
                        else if(is_head_item){
                            head_item_list.add(xmlParser.getText());
                        }
                        else if(is_head_id){
                            // Text that is not a plain integer, such as "12a", throws
                            // NumberFormatException, which turns the whole result into null and
                            // triggers postFailure.
                            head_id_list.add(Integer.parseInt(xmlParser.getText()));
                        }
                    }
                }
            }

            result.set_ac_domain(access_domain_list);
            result.set_ac_url(access_url_list);
            result.set_rep_before(replace_before_list);
            result.set_rep_after(replace_after_list);
            result.set_no_ac(no_access_url_list);
            result.set_head_items(head_item_list);
            result.set_parent_texts(parent_text_list);
            result.set_parent_urls(parent_url_list);
            result.set_head_id(head_id_list);

        }catch (Exception e){
            result = null;
        }finally {
            if (is != null) {
                try {
                    is.close();
                } catch (java.io.IOException e) {
                    System.err.println(e);
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(URLSetting result){
        // コールバック未指定のコンストラクタで生成された場合は通知しない
        if(mAsyncCallback == null){
            return;
        }
        // A null result means doInBackground caught an exception; a document with none of the
        // expected tags still counts as success, with empty lists.
        if(result!=null){
            mAsyncCallback.postCompletion(result);
        }else{
            mAsyncCallback.postFailure();
        }
    }
}
