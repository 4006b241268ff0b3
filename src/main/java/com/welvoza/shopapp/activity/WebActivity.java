/*
 * Hosts the shop site inside one WebView and decides, for each page the view tries to open,
 * whether to load it directly, rewrite it, or send it to a relay URL. At startup it restores two
 * saved login cookies. It then fetches a remote XML URLSetting whose lists supply the spinner
 * categories and the URL rules, and only when that callback arrives does it load the
 * push-notification URL or the home page. Navigation callbacks send loads through request_Call,
 * which adds a custom header; its external mode loads the first no_ac URL and leaves the real
 * target in outUrl, which shouldInterceptRequest reads when it refetches that URL with OkHttp. A
 * JSON file builds the left menu, the search box fetches suggestions on each edit, and the sign-in
 * and sign-out pages save or clear the cookies in SharedPreferences.
 */
package com.welvoza.shopapp.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.welvoza.shopapp.R;
import com.welvoza.shopapp.util.DefineAPI;
import com.welvoza.shopapp.util.ItemMenu;
import com.welvoza.shopapp.util.MenuListAdapter;
import com.welvoza.shopapp.util.SuggestArrayAdapter;
import com.welvoza.shopapp.util.URLSetting;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State is split between fields at the top and fields declared further down (categorytype,
 * isSearch, isSuggest, outUrl, s_list, noti_url); all of them are read and written on the UI
 * thread, except outUrl, which getNewResponse also reads from WebView's request thread.
 */
public class WebActivity extends Activity {
    /**
     * Starts as a default instance and is replaced by the downloaded settings in the XML callback,
     * or set to null if that download fails; the navigation callbacks only stop loading while it
     * is null.
     */
    private URLSetting url_setting = new URLSetting();  //URL設定
    /**
     * Overwritten with the latest URL by each navigation callback and by the external branch of
     * request_Call.
     */
    private String requestUrl = null;   //リクエスト中のURL
    /**
     * Rebuilt from s_list each time a suggestion fetch succeeds.
     */
    private SuggestArrayAdapter s_adapter;  //サジェスト用アダプター

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * When the activity is already running, a new intent carrying PUSH_URL is opened at once,
     * because the settings were loaded earlier. onCreate instead waits for the settings callback.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without the PUSH_URL extra leave noti_url unchanged and load nothing.
        if(intent.getStringExtra(PUSH_URL) != null){
            noti_url = intent.getStringExtra(PUSH_URL);
            if(noti_url != null) {
                request_NotiUrl(noti_url);
            }
        }
    }

    /**
     * Wiring order matters: the WebViewClient and WebView settings are installed before the two
     * asynchronous setting downloads start, so the first page, which is only requested from the
     * XML callback, already passes through the routing callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        //通知URLを確認（アプリ停止時などに呼び出し）
        if(getIntent().getStringExtra(PUSH_URL) != null){
            // Only stored here; the settings callback opens it later, so request_NotiUrl can check
            // it against the loaded allow-list.
            noti_url = getIntent().getStringExtra(PUSH_URL);
        }

        //キーボードを閉じる動き
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        //ローディング画像設定
        ImageView loadingIcon = (ImageView) findViewById(R.id.loading_icon);
        // Glide loads the loader GIF from the site into the overlay image, through a drawable
        // target so the image can animate.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(loadingIcon);
        Glide.with(this).load("https://www.picturebook-shop.example/shopapp/_img/icon_loader.gif").into(imageViewTarget);

        //カテゴリーのSelect変更
        Spinner spinner = findViewById(R.id.type_select);
        // Maps the chosen spinner position to a category id by index in get_head_id(); for
        // example, position 2 selects get_head_id().get(2). The head_items list shown in the
        // spinner must therefore line up entry for entry with head_id.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner items = (Spinner) parent;
                String valstr = (String)items.getSelectedItem();
                // With no ids available, the category falls back to 3 and the label to the fixed
                // text shown below.
                if(url_setting.get_head_id().size() > 0) {
                    categorytype = url_setting.get_head_id().get(position);
                    TextView txt_label = (TextView)findViewById(R.id.type_label);
                    txt_label.setText(valstr);
                }
                else{
                    categorytype = 3;
                    TextView txt_label = (TextView)findViewById(R.id.type_label);
                    txt_label.setText("すべて");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Default category before any selection. request_search adds the sel parameter only when
        // categorytype is above 0, so the default search carries sel=3.
        categorytype = 3;

        //フッターの処理
        //HOMEボタン
        Button footHomeButton = findViewById(R.id.footer_home_btn);
        footHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Footer buttons load fixed pages with mode false, so they get the custom header
                // directly and never go through the relay URL.
                request_Call("https://www.picturebook-shop.example/shopapp/", false);
            }
        });
        //戻るボタン
        Button footBackButton = findViewById(R.id.footer_back_btn);
        footBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike backMethod, this button does nothing when there is no history; it never
                // closes the activity.
                if(((WebView) findViewById(R.id.web_view)).canGoBack()) {
                    ((WebView) findViewById(R.id.web_view)).goBack();
                }
            }
        });
        //注文履歴ボタン
        Button footHistoryButton = findViewById(R.id.footer_history_btn);
        footHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_Call("https://www.picturebook-shop.example/shopapp/shopping/shopapp_order_ref.asp", false);
            }
        });
        //カートボタン
        Button footGageButton = findViewById(R.id.footer_gage_btn);
        footGageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_Call("https://www.picturebook-shop.example/shopapp/shopping/shopapp_cart_modify.asp", false);
            }
        });
        //マイページボタン
        Button footMypageButton = findViewById(R.id.footer_mypage_btn);
        footMypageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_Call("https://www.picturebook-shop.example/shopapp/my/shopapp_my_top.asp", false);
            }
        });

        //左メニューの処理
        //メニューボタンを押した時の処理
        Button menuButton = (Button)findViewById(R.id.menu_button);
        // Only shows the panel; the close area, a menu choice and the last step of onCreate hide
        // it again.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout leftMenu = (LinearLayout)findViewById(R.id.left_menuview);
                leftMenu.setVisibility(View.VISIBLE);
            }
        });

        WebView webView = (WebView) findViewById(R.id.web_view);
        // CookieManager.flush needs API 21, which is why the restore step is limited to LOLLIPOP
        // and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            SharedPreferences pref = getSharedPreferences("LoginCookie", Context.MODE_PRIVATE);
            // Missing keys read as an empty string, which is also the state after sign-out removes
            // them.
            String cooks = pref.getString("CookieToken", "");
            String cooks2 = pref.getString("CookieToken2", "");

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            // Both saved cookie strings must be present; if either is empty, neither is restored,
            // so a half-saved login is ignored.
            if(!cooks.equals("") && !cooks2.equals("")) {
                cookieManager.setCookie("www.picturebook-shop.example", cooks);
                cookieManager.setCookie("www.picturebook-shop.example", cooks2);
                // Flushing writes the restored cookies to storage before the first page request is
                // made.
                cookieManager.flush();
            }
        }

        // Each override below returns true after stopping the current load, so the WebView never
        // follows a link itself; the chosen URL is loaded again through request_Call, which
        // attaches the custom header.
        webView.setWebViewClient(new WebViewClient() {
            //画面処理中
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d("ShopApp_D", "shouldOverrideUrlLoading2:");

                requestUrl = request.getUrl().toString();
                //ログアウト時の処理
                if(request.getUrl().toString().contains("https://www.picturebook-shop.example/shopapp/shopapp_signout.asp")){
                    //クッキーの削除
                    CookieManager cookieManager = CookieManager.getInstance();
                    // Clears every WebView cookie, not only the two saved ones.
                    cookieManager.removeAllCookies(null);
                    cookieManager.flush();

                    SharedPreferences pref01 = getSharedPreferences("LoginCookie", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor01 = pref01.edit();
                    editor01.putString("CookieToken", "");
                    editor01.putString("CookieToken2", "");
                    // The first edit blanks both values and the second removes the keys. apply
                    // calls on the same preferences are applied in order, so the keys end up
                    // absent.
                    editor01.apply();

                    //保存したクッキーの値を削除
                    SharedPreferences pref2 = getSharedPreferences("LoginCookie", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = pref2.edit();
                    editor2.remove("CookieToken");
                    editor2.remove("CookieToken2");
                    editor2.apply();

                }

                //プロトコルがbrowser://で始まる時は、ブラウザで開くかを確認する
                String url = null;
                if (request.getUrl().toString().startsWith("browser://")) {
                    //ブラウザを開く処理 新URLを取り出す
                    String[] arr = request.getUrl().toString().replace("browser://urlprm=", "").split("&&&");
                    // split drops trailing empty parts, so a remainder made only of separators
                    // gives an empty array. Returning false then lets the WebView handle the URL
                    // itself.
                    if(arr.length <= 0)return false;
                    //アラートメッセージ
                    String atitle = "確認";
                    String amess = "ブラウザを起動して以下のURLを表示します";

                    url = arr[0];
                    // An empty target skips the dialog but still stops the load and consumes the
                    // navigation.
                    if(url.length() > 0) {
                        //メッセージ文字列が取れれば設定
                        if(arr.length > 1 && arr[1].contains("nativemess=")){
                            try {
                                // The whole part is decoded first, so %XX escapes and '+' become
                                // text, and the prefix is stripped afterwards; the default message
                                // stays in use if the part lacks the prefix or decoding fails.
                                amess = URLDecoder.decode(arr[1], "UTF-8");
                                amess = amess.replace("nativemess=", "");
                            } catch (UnsupportedEncodingException e) {
                            }

                        }
                        // Type 2 gives an OK/Cancel dialog whose OK starts an ACTION_VIEW intent
                        // for the target; the message ends with the target URL on its own line.
                        showAlert(atitle, amess + "\n" + url, 2, url);
                    }
                    // webView is the local from onCreate, the same view the callback receives as
                    // its parameter.
                    webView.stopLoading();
                    return true;
                } else {
                    //通常のウェブアクセスURL
                    boolean isAllowed;
                    url = request.getUrl().toString();
                    if(url_setting != null) {
                        try {
                            //ホストアドレスの確認 サーバ名を比較
                            URI uri = new URI(url);
                            // Host comparison is exact and case-sensitive; a URL without an
                            // authority has a null host and never matches.
                            String host = uri.getHost();
                            isAllowed = false;
                            for(int i=0; i < url_setting.get_ac_domain().size(); i++){
                                if(url_setting.get_ac_domain().get(i).equals(host)){
                                    Log.d("ShopApp_D", "url:" + i + url_setting.get_ac_domain().get(i));
                                    isAllowed = true;
                                    break;
                                }
                            }
                            //ホストの途中に一致URLが存在するか確認
                            if(!isAllowed){
                                // Substring match anywhere in the URL, including path and query,
                                // not just the host.
                                for(int i=0; i < url_setting.get_ac_url().size(); i++){
                                    if(url.contains(url_setting.get_ac_url().get(i))){
                                        isAllowed = true;
                                        //URL非対応 固定値httpリダイレクト
                                        if(new URI(url).getScheme().equals("http")) {
                                            String url_rep = url.replaceFirst("http", "https");
                                            Log.d("ShopApp_D", "url2_rep:" + url_rep);
                                            webView.stopLoading();
                                            request_Call(url_rep, false);
                                            return true;
                                        }
                                        // An https URL that matches ac_url leaves the loop and is
                                        // loaded unchanged at the common step after these checks.
                                        break;
                                    }
                                }
                                //許可リストにヒットしない場合
                                if(!isAllowed){
                                    boolean RepCheck = false;
                                    for(int i=0; i < url_setting.get_rep_before().size(); i++){
                                        if(url.contains(url_setting.get_rep_before().get(i))){
                                            RepCheck = true;
                                            String url2 = url;
                                            if(new URI(url).getScheme().equals("http")) {
                                                url2 = url2.replaceFirst("http", "https");
                                                url2 = url2.replace(url_setting.get_rep_before().get(i), url_setting.get_rep_after().get(i));
                                            }else{
                                                url2 = url2.replace(url_setting.get_rep_before().get(i), url_setting.get_rep_after().get(i));
                                            }
                                            Log.d("ShopApp_D", "RepCheck = true:" + url);
                                            Log.d("ShopApp_D", "RepCheck = true:2:" + url2);
                                            webView.stopLoading();
                                            request_Call(url2, false);
                                            break;
                                        }
                                    }
                                    // A URL that matches no rule goes to the relay: request_Call
                                    // with mode true keeps it in outUrl and in the header, and
                                    // loads the first no_ac URL instead.
                                    if(!RepCheck) {
                                        Log.d("ShopApp_D", "RepCheck = false:" + url);
                                        webView.stopLoading();
                                        request_Call(url, true);
                                    }
                                    // Both rewrite and relay outcomes end here, so the common load
                                    // at the next step is only reached by allowed URLs.
                                    return true;
                                }
                            }
                            // Allowed URLs are stopped and requested again through request_Call so
                            // the main request carries the custom header.
                            webView.stopLoading();
                            request_Call(url, false);
                            Log.d("ShopApp_D", "request OK");
                            return true;
                        } catch (URISyntaxException e) {
                            Log.d("ShopApp_D", "URISyntaxException1:" + url);
                            Log.d("ShopApp_D", "URISyntaxException2:" + e.toString());
                            e.printStackTrace();
                            //外部に開く
                            webView.stopLoading();
                            request_Call(url, true);
                        }
                    }
                    else{
                        Log.d("ShopApp_D", "url_setting null" );
                        webView.stopLoading();
                    }
                }
                return true;
            }
            //画面処理中
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("ShopApp_D", "shouldOverrideUrlLoading1:" + url);

                // Recorded before any rewriting, as in the request overload.
                requestUrl = url;
                //プロトコルがbrowser://で始まる時は、ブラウザで開くかを確認する
                if (url.startsWith("browser://")) {
                    //ブラウザを開く処理 新URLを取り出す
                    String[] arr = url.replace("browser://urlprm=", "").split("&&&");
                    if(arr.length <= 0)return false;
                    //アラートメッセージ
                    String atitle = "確認";
                    String amess = "ブラウザを起動して以下のURLを表示します";
                    url = arr[0];
                    if(url.length() > 0) {
                        //メッセージ文字列が取れれば設定
                        if(arr.length > 1 && arr[1].contains("nativemess=")){
                            try {
                                // Decoding the whole part and then stripping the prefix matches
                                // the request overload.
                                amess = URLDecoder.decode(arr[1], "UTF-8");
                                amess = amess.replace("nativemess=", "");
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                        showAlert(atitle, amess + "\n" + url, 2, url);
                    }
                    webView.stopLoading();
                    return true;
                } else {
                    //通常のウェブアクセスURL
                    boolean isAllowed;
                    if(url_setting != null) {
                        try {
                            //ホストアドレスの確認 サーバ名を比較
                            URI uri = new URI(url);
                            String host = uri.getHost();
                            isAllowed = false;
                            // Exact, case-sensitive host match against ac_domain, as in the
                            // request overload.
                            for(int i=0; i < url_setting.get_ac_domain().size(); i++){
                                if(url_setting.get_ac_domain().get(i).equals(host)){
                                    Log.d("ShopApp_D", "url:" + i + url_setting.get_ac_domain().get(i));
                                    isAllowed = true;
                                    break;
                                }
                            }
                            //ホストの途中に一致URLが存在するか確認
                            if(!isAllowed){
                                for(int i=0; i < url_setting.get_ac_url().size(); i++){
                                    // Substring match over the whole URL; only the http case
                                    // reloads here, and https matches fall through to the common
                                    // load.
                                    if(url.contains(url_setting.get_ac_url().get(i))){
                                        isAllowed = true;
                                        //URL非対応 固定値httpリダイレクト
                                        if(new URI(url).getScheme().equals("http")) {
                                            String url_rep = url.replaceFirst("http", "https");
                                            Log.d("ShopApp_D", "url2_rep:" + url_rep);
                                            webView.stopLoading();
                                            request_Call(url_rep, false);
                                            return true;
                                        }
                                        break;
                                    }
                                }
                                //許可リストにヒットしない場合
                                if(!isAllowed){
                                    boolean RepCheck = false;
                                    // The first matching rewrite pair is applied, and the result
                                    // is always requested over https as well as being rewritten.
                                    for(int i=0; i < url_setting.get_rep_before().size(); i++){
                                        if(url.contains(url_setting.get_rep_before().get(i))){
                                            RepCheck = true;
                                            String url2 = url;
                                            if(new URI(url).getScheme().equals("http")) {
                                                url2 = url2.replaceFirst("http", "https");
                                                url2 = url2.replace(url_setting.get_rep_before().get(i), url_setting.get_rep_after().get(i));
                                            }else{
                                                url2 = url2.replace(url_setting.get_rep_before().get(i), url_setting.get_rep_after().get(i));
                                            }
                                            Log.d("ShopApp_D", "RepCheck = true:" + url);
                                            Log.d("ShopApp_D", "RepCheck = true:2:" + url2);
                                            webView.stopLoading();
                                            request_Call(url2, false);
                                            break;
                                        }
                                    }
                                    // Unmatched URLs go to the relay URL via request_Call's
                                    // external mode.
                                    if(!RepCheck) {
                                        Log.d("ShopApp_D", "RepCheck = false:" + url);
                                        webView.stopLoading();
                                        request_Call(url, true);
                                    }
                                    return true;
                                }
                            }
                            // Reload of allowed URLs so the custom header goes with the main
                            // request.
                            webView.stopLoading();
                            request_Call(url, false);
                            Log.d("ShopApp_D", "request OK");
                            return true;
                        } catch (URISyntaxException e) {
                            Log.d("ShopApp_D", "URISyntaxException1:" + url);
                            Log.d("ShopApp_D", "URISyntaxException2:" + e.toString());
                            e.printStackTrace();
                            //外部に開く
                            webView.stopLoading();
                            request_Call(url, true);
                        }
                    }
                    else{
                        Log.d("ShopApp_D", "url_setting null" );
                        webView.stopLoading();
                    }
                }
                return true;
            }
            // Only a request equal to the first no_ac entry is intercepted and refetched; every
            // other request, including page subresources, takes the default path.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // equals needs an exact match, query string included; with an empty no_ac list
                // nothing is intercepted.
                if (url_setting != null && url_setting.get_no_ac().size() > 0 && url.equals(url_setting.get_no_ac().get(0))) {
                    return getNewResponse(url);
                }
                else {
                    return super.shouldInterceptRequest(view, url);
                }
            }
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String paramUrl = request.getUrl().toString();
                if (url_setting != null && url_setting.get_no_ac().size() > 0 && paramUrl.equals(url_setting.get_no_ac().get(0))) {
                    return getNewResponse(paramUrl);
                }
                else{
                    return super.shouldInterceptRequest(view, request);
                }

            }
            // Builds a plain GET for the URL with the custom header. For the relay URL it also
            // sends outUrl as the external-URL header, so the relay learns which target
            // request_Call chose. outUrl must therefore be set before loadUrl, as request_Call
            // does.
            private WebResourceResponse getNewResponse(String url) {
                Log.d("ShopApp_D", "urlgetNewResponse:" + url);
                try {
                    Request request;
                    // A new client is made for each intercepted request; nothing is shared between
                    // calls.
                    final OkHttpClient httpClient = new OkHttpClient();
                    //OKHttpでリクエスト送信
                    if(url.equals(url_setting.get_no_ac().get(0))) {
                        //外部リクエストの場合
                        request = new Request.Builder()
                                .url(url.trim())
                                .addHeader("X-WELVOZA-ACCESSED-SYSTEM", "shop-app")    //独自ヘッダ
                                .addHeader("X-WELVOZA-APP-EXURL", outUrl)    //外部URL
                                .build();
                    }
                    else {
                        //内部リクエストの場合
                        request = new Request.Builder()
                                .url(url.trim())
                                .addHeader("X-WELVOZA-ACCESSED-SYSTEM", "shop-app")    //独自ヘッダ
                                .build();
                    }

                    // Blocking call on the WebView request thread; an I/O failure lands in the
                    // catch below.
                    Response response = httpClient.newCall(request).execute();
                    // Content-Type "text/html; charset=Shift_JIS" yields MIME "text/html" and
                    // encoding "Shift_JIS"; with no Content-Type the page is treated as
                    // "text/html" in "utf-8", and with a type but no charset the encoding is
                    // "utf-8".
                    MediaType type = response.body().contentType();
                    // The body stream is handed to the WebView, which reads it; it is not closed
                    // here.
                    return new WebResourceResponse(type != null ? type.type() + "/" + type.subtype() : "text/html",
                            type != null && type.charset() != null ? type.charset().name() : "utf-8", response.body().byteStream());
                } catch (Exception e) {
                    Log.d("ShopApp_D", "urlgetNewResponse:" + e.toString());
                    return null;
                }
            }
            // Repeats the routing checks for each page start, which also covers loads that never
            // reached shouldOverrideUrlLoading, such as loadUrl calls and redirects. Allowed URLs
            // are not reloaded here, because request_Call would start another page and call this
            // method again.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //ローディング状態を表示
                Log.d("ShopApp_D", "PageStarted:" + url);
                // Shows the overlay; onPageFinished hides it.
                loading_show(true);

                requestUrl = url;

                //通常のウェブアクセスURL
                boolean isAllowed;
                if(url_setting != null) {
                    try {
                        //ホストアドレスの確認 サーバ名を比較
                        URI uri = new URI(url);
                        String host = uri.getHost();
                        isAllowed = false;
                        for(int i=0; i < url_setting.get_ac_domain().size(); i++){
                            if(url_setting.get_ac_domain().get(i).equals(host)){
                                Log.d("ShopApp_D", "url:" + i + url_setting.get_ac_domain().get(i));
                                isAllowed = true;
                                break;
                            }
                        }
                        //ホストの途中に一致URLが存在するか確認
                        if(!isAllowed){
                            for(int i=0; i < url_setting.get_ac_url().size(); i++){
                                if(url.contains(url_setting.get_ac_url().get(i))){
                                    isAllowed = true;
                                    //URL非対応 固定値httpリダイレクト
                                    if(new URI(url).getScheme().equals("http")) {
                                        String url_rep = url.replaceFirst("http", "https");
                                        Log.d("ShopApp_D", "url2_rep:" + url_rep);
                                        webView.stopLoading();
                                        request_Call(url_rep, false);
                                    }
                                    // Whether or not a reload started, the search ends at the
                                    // first ac_url match.
                                    break;
                                }
                            }
                            //許可リストにヒットしない場合
                            if(!isAllowed){
                                boolean RepCheck = false;
                                // First matching rewrite pair wins; the rewritten https URL
                                // replaces the current load.
                                for(int i=0; i < url_setting.get_rep_before().size(); i++){
                                    if(url.contains(url_setting.get_rep_before().get(i))){
                                        RepCheck = true;
                                        String url2 = url;
                                        if(new URI(url).getScheme().equals("http")) {
                                            url2 = url2.replaceFirst("http", "https");
                                            url2 = url2.replace(url_setting.get_rep_before().get(i), url_setting.get_rep_after().get(i));
                                        }else{
                                            url2 = url2.replace(url_setting.get_rep_before().get(i), url_setting.get_rep_after().get(i));
                                        }
                                        Log.d("ShopApp_D", "RepCheck = true:" + url);
                                        Log.d("ShopApp_D", "RepCheck = true:2:" + url2);
                                        webView.stopLoading();
                                        request_Call(url2, false);
                                        break;
                                    }
                                }
                                // Unmatched pages are stopped and sent to the relay URL, with the
                                // original URL as the target.
                                if(!RepCheck) {
                                    Log.d("ShopApp_D", "RepCheck = false:" + url);
                                    webView.stopLoading();
                                    request_Call(url, true);
                                }
                            }
                        }
                        // Also logged after a rewrite or relay, not only for allowed pages.
                        Log.d("ShopApp_D", "request OK P");
                    } catch (URISyntaxException e) {
                        Log.d("ShopApp_D", "URISyntaxException1:" + url);
                        Log.d("ShopApp_D", "URISyntaxException2:" + e.toString());
                        e.printStackTrace();
                        //外部に開く
                        webView.stopLoading();
                        request_Call(url, true);
                    }
                }
                else{
                    Log.d("ShopApp_D", "url_setting null" );
                    webView.stopLoading();
                }
            }

            //画面処理終了
            @Override
            public void onPageFinished(WebView view, String url) {
                //ローディング状態を非表示
                Log.d("ShopApp_D", "PageFinished:" + url);
                loading_show(false);
                // Clears the search lock set in request_search, so the next search is allowed once
                // any page finishes.
                isSearch = false;

                //Cookieを取得して保存する
                if(url.contains("https://www.picturebook-shop.example/shopapp/shopapp_signin_prc.asp")) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookies = cookieManager.getCookie(url);
                    // getCookie returns "a=1; b=2" style text, and a null result gives no items.
                    // Splitting on ";" leaves a leading space on items after the first, so the
                    // stored string is the raw "name=value" item that onCreate passes back to
                    // setCookie.
                    String[] cok_values = cookies != null ? cookies.split(";") : new String[0];
                    for (String item : cok_values) {
                        boolean SaveCheck = false;
                        String key = "";
                        // Each item is checked against two cookie names and saved under
                        // CookieToken or CookieToken2. If a name appears more than once, the later
                        // item overwrites the earlier one.
                        if (item.contains("Welvoza%5Fnet=")) {
                            key = "CookieToken";
                            SaveCheck = true;
                        }
                        if (item.contains("Welvoza%2EShopTMP=")) {
                            key = "CookieToken2";
                            SaveCheck = true;
                        }
                        //一致したものだけを保存する
                        if (SaveCheck) {
                            //クッキーの値を保存（共通）
                            SharedPreferences pref = getSharedPreferences("LoginCookie", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(key, item);
                            editor.apply();
                        }
                    }
                }
                super.onPageFinished(view, url);
                // Runs after each finished page, so every loaded page gets the image rewrite
                // script.
                imageCheck(view);
            }
            //画像URLのhttp://をプロトコル相対に置換
            private void imageCheck(WebView wView) {
                String javascript = "javascript:";
                javascript += "(window.onload = function() {";
                javascript += "var b = Object.values( ";
                javascript += "Array.from( ";
                javascript += "document.body.querySelectorAll( 'img' )";
                javascript += " ).reduce( function ( pre, curr ) {";
                javascript += "    if ( !pre[ curr.src ] ) pre[ curr.src ] = curr;";
                javascript += "    return pre;";
                javascript += "}, {} ) );";
                javascript += "for (var i = 0; i < b.length; i++) {";
                javascript += "if (!b[i]) {continue;}";
                javascript += "var imageSrc = b[i].src;";
                javascript += "b[i].src = imageSrc.replace('http://', '//');";
                javascript += "}})()";
                wView.loadUrl(javascript);
            }
        });
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Remote WebView debugging is turned on only when the app is built as debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets https pages load http subresources, which the image rewrite and the
            // http-to-https reloads otherwise deal with.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // JavaScript must be on for the site and for the javascript: URL that imageCheck loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // Wide viewport plus overview mode make pages without a viewport tag fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.requestFocus();

        //URL設定ファイル読み込み
        DefineAPI defineAPI = new DefineAPI();
        // The first page load is requested only from this callback, so the allow-lists are in
        // place before any navigation is routed.
        defineAPI.get_setting("https://www.picturebook-shop.example/shopapp/url_setting.xml", this, new DefineAPI.URLSettingResponseListener() {
            @Override
            public void receivedata(Boolean isOpen, URLSetting res) {
                // Success needs both the open flag and a non-null result; anything else sets
                // url_setting to null.
                if(isOpen && res != null) {
                    url_setting = res;
                    //カテゴリー一覧設定
                    String[] array = url_setting.get_head_items().toArray(new String[url_setting.get_head_items().size()]);
                    ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(WebActivity.this, android.R.layout.simple_spinner_item, array);
                    categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    Spinner spinner = findViewById(R.id.type_select);
                    spinner.setAdapter(categoryAdapter);
                }
                else{
                    // With null settings, request_NotiUrl loads nothing, because isAcDomain
                    // returns false and the relay branch needs settings.
                    url_setting = null;
                }
                //通知URL受信中の場合は通知URLを開く
                if(noti_url != null){
                    // A notification URL saved from the launch intent takes the place of the home
                    // page.
                    request_NotiUrl(noti_url);
                }
                else {
                    request_Call("https://www.picturebook-shop.example/shopapp/", false);
                }
            }
        });

        //左メニュー設定ファイル読み込み
        defineAPI.get_setting_json("https://www.picturebook-shop.example/shopapp/menu.json", this, new DefineAPI.URLSettingJsonResponseListener() {
            @Override
            public void receivedata(Boolean isOpen, JSONArray jsonArray) {
                if(!isOpen) return;
                // Holds the indexes 0..n-1, one per top-level JSON entry, passed to the adapter
                // with the parsed items.
                int[] consts = new int[jsonArray.length()];
                for(int i=0; i < consts.length; i++){
                    consts[i] = i;
                }
                // One ItemMenu per top-level JSON entry, in array order. Parsing stops at the
                // first malformed entry, so the list can be shorter than jsonArray.
                List<ItemMenu> child_list = createChildrenItemList(jsonArray);
                MenuListAdapter exListAdapter = new MenuListAdapter(
                        WebActivity.this,
                        consts,
                        createGroupItemList(),
                        child_list);
                ExpandableListView listView = (ExpandableListView) findViewById(R.id.menu_list);
                listView.setAdapter(exListAdapter);
                listView.setGroupIndicator(null);
                listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        // The adapter returns the ItemMenu at the clicked position; its URL is
                        // loaded with the header and the menu is hidden.
                        ItemMenu item_menu = (ItemMenu) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                        //リクエストを投げる
                        request_Call(item_menu.getUrl(), false);

                        LinearLayout leftMenu = (LinearLayout)findViewById(R.id.left_menuview);
                        leftMenu.setVisibility(View.INVISIBLE);

                        // Returning false leaves the list's default click handling in place.
                        return false;
                    }
                });
                listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView groupView, View view, int groupPos, long id) {
                        // groupPos indexes child_list directly, so groups line up with the JSON
                        // order. A group with no children acts as a link, while a group with
                        // children only expands, because false lets the default expand and
                        // collapse run.
                        ItemMenu item_menu = child_list.get(groupPos);
                        if(item_menu.getChildren().size() <= 0) {
                            //リクエストを投げる
                            request_Call(item_menu.getUrl(), false);
                            //メニューを隠す
                            LinearLayout leftMenu = (LinearLayout)findViewById(R.id.left_menuview);
                            leftMenu.setVisibility(View.INVISIBLE);
                        }
                        return false;
                    }
                });
            }
        });
        //左メニューを隠す
        LinearLayout closeView = (LinearLayout)findViewById(R.id.closeview);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout leftMenu = (LinearLayout)findViewById(R.id.left_menuview);
                leftMenu.setVisibility(View.INVISIBLE);
            }
        });

        //検索用サジェスト一覧の非表示にする
        ((ListView) findViewById(R.id.suggest_list)).setVisibility(View.INVISIBLE);
        //リストを選択した時の処理
        ((ListView) findViewById(R.id.suggest_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((EditText) findViewById(R.id.search_text_input)).setText(parent.getAdapter().getItem(position).toString());
                request_search();
            }
        });
        //検索テキストの変化を検知する
        ((EditText) findViewById(R.id.search_text_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit, including programmatic setText, runs the suggestion logic.
                get_suggestWord();
            }
        });
        //検索テキストのEnterを検知する
        ((EditText) findViewById(R.id.search_text_input)).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is handled on key-down and consumed; other keys, and Enter's key-up, go to
                // default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        request_search();
                        return true;
                    }
                }

                return false;
            }
        });
        //開くボタンを押した時の処理
        ((Button) findViewById(R.id.search_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_search();
            }
        });

        //左フレームを非表示にする
        LinearLayout leftMenu = (LinearLayout)findViewById(R.id.left_menuview);
        leftMenu.setVisibility(View.INVISIBLE);
    }
    //サジェスト表示処理
    private void get_suggestWord(){
        // isSuggest marks a fetch in flight. Typing "a" starts one; typing "b" before it returns
        // takes the else branch, which hides the list and clears the flag, and the next edit
        // starts a new fetch. Empty text always hides the list.
        if(((EditText) findViewById(R.id.search_text_input)).getText().toString().length() > 0 && !isSuggest){
            isSuggest = true;
            ((ListView) findViewById(R.id.suggest_list)).setVisibility(View.VISIBLE);
            //ことハコサジェストを取得する
            DefineAPI defineAPI = new DefineAPI();
            defineAPI.get_kotohako_suggest(0
                    , ((EditText) findViewById(R.id.search_text_input)).getText().toString()
                    , this, new DefineAPI.KotohakoResponseListener() {
                @Override
                public void receivedata(Boolean isOpen, ArrayList<String> res) {
                    if (isOpen) {
                        //外部にリスト設定
                        s_list.clear();
                        for(int i=0; i < res.size(); i++){
                            s_list.add(res.get(i));
                        }
                        //リスト表示
                        s_adapter = new SuggestArrayAdapter(
                                WebActivity.this,
                                R.layout.suggest_item,
                                s_list,
                                1);
                        (((ListView) findViewById(R.id.suggest_list))).setAdapter(s_adapter);
                        // The flag is cleared on success and on failure, so a failed fetch never
                        // blocks later ones.
                        isSuggest = false;
                    }
                    else{
                        isSuggest = false;
                    }
                }
            });
        }else{
            isSuggest = false;
            ((ListView) findViewById(R.id.suggest_list)).setVisibility(View.INVISIBLE);
        }
    }
    /*********************************************************************
     *   メソッド
     *********************************************************************/
    @Override
    public void onBackPressed() {
        //Backキーの処理
        backMethod();
    }
    //戻る処理
    private void backMethod(){
        if(((WebView) findViewById(R.id.web_view)).canGoBack()) {
            ((WebView) findViewById(R.id.web_view)).goBack();
        }
        else {
            finish();
        }
    }

    //ローディング状態の切替
    private void loading_show(boolean isShow){
        // INVISIBLE hides the overlay but keeps its layout space.
        if(isShow)((LinearLayout)findViewById(R.id.loadingview)).setVisibility(View.VISIBLE);
        else ((LinearLayout)findViewById(R.id.loadingview)).setVisibility(View.INVISIBLE);
    }

    /**
     * Expects an array of objects, each with "name", "url" and a "children" array of
     * {"name","url"}; each child becomes a leaf ItemMenu and each parent carries its children. A
     * missing key throws, the catch ends parsing, and the entries completed so far are returned,
     * without the one being built.
     */
    private List<ItemMenu> createChildrenItemList(JSONArray jsonArray) {
        List<ItemMenu> childItems = new ArrayList<>();
        try {
            for(int i=0; i < jsonArray.length(); i++){
                //親グループ作成
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                List<ItemMenu> c_List = new ArrayList<>();
                //子グループの並びを作成
                for(int a=0; a < jsonObject.getJSONArray("children").length(); a++){
                    String subtitle = jsonObject.getJSONArray("children").getJSONObject(a).getString("name");
                    String url = jsonObject.getJSONArray("children").getJSONObject(a).getString("url");
                    ItemMenu c_item = new ItemMenu(subtitle, url);
                    c_List.add(c_item);
                }

                ItemMenu item = new ItemMenu(jsonObject.getString("name"), jsonObject.getString("url"), c_List);
                childItems.add(item);
            }
        }
        catch (Exception e){

        }
        return childItems;
    }

    //親項目の作成
    private List<String> createGroupItemList() {
        // Always the same five fixed labels, whatever the JSON holds.
        List<String> groupItem = new ArrayList<>();
        groupItem.add("1");
        groupItem.add("2");
        groupItem.add("3");
        groupItem.add("4");
        groupItem.add("5");
        return groupItem;
    }

    //カテゴリーの場所
    private int categorytype = 0;
    /**
     * Set in onCreate; request_search uses it to close the keyboard.
     */
    private InputMethodManager inputMethodManager;
    //検索の実施
    private void request_search(){
        //検索窓を隠す
        (((ListView) findViewById(R.id.suggest_list))).setVisibility(View.INVISIBLE);
        // The suggestion list and keyboard are hidden even when no search follows.
        inputMethodManager.hideSoftInputFromWindow(((WebView) findViewById(R.id.web_view)).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        ((WebView) findViewById(R.id.web_view)).requestFocus();

        // Requires non-empty text and no search still waiting for onPageFinished; repeated Enter
        // presses before the page finishes do nothing.
        if(((EditText) findViewById(R.id.search_text_input)).getText().toString().length() > 0 && !isSearch){
            isSearch = true;
            try {
                String keyword = URLEncoder.encode(((EditText) findViewById(R.id.search_text_input)).getText().toString(),"UTF-8");
                String url = "";
                // Category 5 and the text "cat book" give shopapp_ehon01.asp?sel=5&K=cat+book,
                // since URLEncoder turns a space into '+'.
                if(categorytype > 0) url = "https://www.picturebook-shop.example/shopapp/shopapp_ehon01.asp?sel=" + categorytype + "&K=" + keyword;
                else url = "https://www.picturebook-shop.example/shopapp/shopapp_ehon01.asp?K=" + keyword;
                request_Call(url, false);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Encoding failure releases the lock, because no page load will clear it.
                isSearch = false;
            }
        }
    }

    //リクエストを投げる
    public void request_Call(String url, boolean mode){
        Map<String, String> headers = new HashMap<>();
        headers.put("X-WELVOZA-ACCESSED-SYSTEM", "shop-app");    //独自ヘッダ
        // The header map goes only with this loadUrl call; links the page follows later come back
        // through shouldOverrideUrlLoading, which is why that callback sends them here again.
        if(mode){
            headers.put("X-WELVOZA-APP-EXURL", url);    //独自ヘッダ 外部URL
            // Set before loadUrl so getNewResponse, running later on the request thread, reads the
            // new target.
            outUrl = url;   //置き換え用URL保存
            url = url_setting.get_no_ac().get(0);
            requestUrl = url;
            //外部用リクエストでWebViewを通じて投げる
            ((WebView) findViewById(R.id.web_view)).loadUrl(url_setting.get_no_ac().get(0), headers);
        }
        else{
            ((WebView) findViewById(R.id.web_view)).loadUrl(url, headers);
        }
    }
    //通知URLを開く（許可ドメイン以外は外部用リクエストで開く）
    private void request_NotiUrl(String url){
        if(isAcDomain(url)){
            request_Call(url, false);
        }
        else if(url_setting != null && url_setting.get_no_ac().size() > 0){
            request_Call(url, true);
        }
    }
    //URLのホストが許可ドメインか確認
    private boolean isAcDomain(String url){
        // Gives false before settings are usable or for a null URL, which sends the caller to the
        // relay check.
        if(url_setting == null || url == null) return false;
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if(host == null || scheme == null) return false;
            // The scheme check ignores case, so "HTTPS" passes, but the host must still equal an
            // ac_domain entry exactly.
            if(!scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("http")) return false;
            for(int i=0; i < url_setting.get_ac_domain().size(); i++){
                if(url_setting.get_ac_domain().get(i).equals(host)){
                    return true;
                }
            }
        } catch (URISyntaxException e) {
            return false;
        }
        return false;
    }
    /**
     * Set by request_search and cleared in onPageFinished or on an encoding failure.
     */
    private boolean isSearch = false;
    /**
     * In-flight marker for get_suggestWord.
     */
    private boolean isSuggest = false;

    /**
     * Target of the latest external request_Call; read by getNewResponse.
     */
    private String outUrl = null;

    /**
     * Shared backing list for each SuggestArrayAdapter built in get_suggestWord.
     */
    private List<String> s_list = new ArrayList<>();

    //アラートウィンドウを表示
    private void showAlert(String title, String message, final int type, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //OKを選択した場合
                if(type == 2){
                    //確認用の表示の場合
                    if(url.startsWith("welvoza://")){
                        try {
                            Uri uri = Uri.parse(url);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);

                        }catch (Exception e){
                            //アプリがインストールされていない場合
                            Toast toast = Toast.makeText(
                                    WebActivity.this,
                                    "アプリがインストールされていません。",
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                    else {
                        Uri uri = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(i);
                        }catch (ActivityNotFoundException e){
                            //開けるアプリがない場合
                            Toast.makeText(WebActivity.this, "アプリがインストールされていません。", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });
        if(type == 2) {
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        builder.create().show();
    }
    /**
     * Extra key read from both the launch intent and later intents; senders put the notification
     * URL under it as a string.
     */
    public static final String PUSH_URL = "PUSH_URL"; //プッシュ通知呼び出しIntent用URL
    /**
     * Set from an intent and opened after settings load or straight away in onNewIntent; it is
     * never cleared.
     */
    private String noti_url = null; //プッシュ通知のURL
}
