/*
 * Gathers the fixed web addresses and HTTP header names the app works with. Almost all are pages
 * under the shop site's app path, grouped by section: book pages, age-based ranking pages, goods
 * and apparel category pages, and the search-tab pages (sign-in, sign-out, my page, cart, order
 * history). It also holds two sources of remote settings, one XML and one JSON, and a loader
 * image. The keyword-suggest address lives on a separate host and already carries a query string,
 * so DefineAPI adds its keyword with "&" rather than "?".
 */
package com.welvoza.shopapp.util;

/**
 * Every member is a static final String set from a literal, which makes each one a compile-time
 * constant that Java copies into the classes that read it. After changing a value, those classes
 * must be recompiled as well or they keep the old text. The site addresses are written out in full
 * rather than built from ServerDomain, so moving to another host means editing each address
 * separately.
 */
public final class Define {
    /** 商品一覧　金額検索用のURL*/
    public static final String PRICE_SEARCH_URL1 = "https://www.bookshop.example/shopapp/shopapp_advancedsearch.asp?sel=1#kakakuSearch";
    /**
     * Differs from PRICE_SEARCH_URL1 only in the sel query value, 2 instead of 1. Both end in the
     * same "#kakakuSearch" fragment. HTTP clients do not send a fragment to the server, so the
     * server gets the same page request apart from sel, and only the loaded page acts on the
     * fragment.
     */
    public static final String PRICE_SEARCH_URL2 = "https://www.bookshop.example/shopapp/shopapp_advancedsearch.asp?sel=2#kakakuSearch";

    /** ServerDomain */
    public static final String ServerDomain         = "https://www.bookshop.example";
    public static final String domainString         = "www.bookshop.example";
    /**App free scheme*/
    public static final String EhonScheme           = "welvoza://";
    /**
     * Like EhonScheme, this custom scheme prefix already includes the "://" separator. Text placed
     * directly after it therefore forms a complete address with no extra slash needed.
     */
    public static final String BrowserScheme        = "browser://";

    /** ヘッダー名 */
    public static final String HEADER_NAME  = "X-WELVOZA-ACCESSED-SYSTEM";
    /** ヘッダーの値 */
    public static final String HEADER_VALUE = "shop-app";
    /** 外部リンク表示フラグ */
    public static final String HEADER_OUT = "X-WELVOZA-APP-EXURL";

    /** TOPのURL */
    public static final String TOP_PAGE = "https://www.bookshop.example/shopapp/";
    /** 商品検索 */
    public static final String SEARCH_URL = "https://www.bookshop.example/shopapp/shopapp_ehon01.asp";

    //購入／レンタルサイト
    /** 絵本 */
    public static final String HON01_URL = "https://www.bookshop.example/shopapp/shopapp_ehon01_top.asp";
    /** 児童書 */
    public static final String HON02_URL = "https://www.bookshop.example/shopapp/shopapp_jidousho_top.asp";
    /** 図鑑・科学・自然 */
    public static final String HON03_URL = "https://www.bookshop.example/shopapp/shopapp_zukan01_top.asp";
    /** 読み物 */
    public static final String HON04_URL = "https://www.bookshop.example/shopapp/shopapp_ehon11_top.asp";
    /** ラジオ体操号 */
    public static final String HON05_URL = "https://www.bookshop.example/shopapp/shopapp_ehon09_top.asp";
    /** ひっぱり絵本 */
    public static final String HON06_URL = "https://www.bookshop.example/shopapp/shopapp_ehon10_top.asp";
    /**テーマ人気  shopapp_theme_top.asp*/
    public static final String HON07_URL = "https://www.bookshop.example/shopapp/shopapp_theme_top.asp";
    /** おすすめランキング くに３歳まで */
    public static final String HON08_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=20";
    /** おすすめランキング ０才 */
    public static final String HON09_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=00";
    /** おすすめランキング １才 */
    public static final String HON10_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=01";
    /** おすすめランキング ２才 */
    public static final String HON11_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=02";
    /** おすすめランキング ３才 */
    public static final String HON12_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=03";
    /** おすすめランキング ４才 */
    public static final String HON13_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=04";
    /** おすすめランキング ５才 */
    public static final String HON14_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=05";
    /** おすすめランキング ６才 */
    public static final String HON15_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=06";
    /** おすすめランキング ７才 */
    public static final String HON16_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=07";
    /** おすすめランキング ８才 */
    public static final String HON17_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=08";
    /** おすすめランキング ９才 */
    public static final String HON18_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=09";
    /** おすすめランキング １０才 */
    public static final String HON19_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=10";
    /** おすすめランキング １１才 */
    public static final String HON20_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=11";
    /** おすすめランキング １２才 */
    public static final String HON21_URL = "https://www.bookshop.example/shopapp/shopapp_EhonSegment_age.asp?akb=12";
    /**新着・重版・復活  shopapp_advancedsearch.asp*/
    public static final String HON22_URL = "https://www.bookshop.example/shopapp/shopapp_advancedsearch.asp";

    //おもちゃサイト
    /** ミニカー・青しんかんせん*/
    public static final String GOD01_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_goods.asp";
    /** 電車 */
    public static final String GOD02_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=6001";
    /** 車・バイク */
    public static final String GOD03_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=6002";
    /** ランキング */
    public static final String GOD04_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_goods_ranking.asp";

    /** いぬ*/
    public static final String GOD05_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=6009";
    /**きょうりゅう*/
    public static final String GOD06_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=6520";
    /**ステーショナリ*/
    public static final String GOD07_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5079";
    /**かわいい文具*/
    public static final String GOD08_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5000";
    /**恐竜グッズ*/
    public static final String GOD09_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5007";
    /**恐竜文具*/
    public static final String GOD10_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5008";
    /**生活雑貨・キッチン*/
    public static final String GOD11_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5009";
    /**ラッピングセット*/
    public static final String GOD12_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5033";

    //アパレルサイト
    /**きせかえのフク*/
    public static final String GOD13_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5010";
    /**ステッカー*/
    public static final String GOD14_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5011";
    /**パジャマ・おやすみグッズ*/
    public static final String GOD15_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5012";
    /**ジャケット・フード付き*/
    public static final String GOD16_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5013";
    /**長袖T*/
    public static final String GOD17_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5014";
    /**半袖・キャラT*/
    public static final String GOD18_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5015";
    /**肌着・下着セット*/
    public static final String GOD19_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5016";
    /**エプロン・給食用*/
    public static final String GOD20_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_category.asp?n=5017";

    //検索タブ
    /**条件指定検索　ジャンル未選択*/
    public static final String ANNAI_URL = "https://www.bookshop.example/shopapp/shopapp_store_before.asp";
    /**ログイン*/
    public static final String SIGN_IN_URL = "https://www.bookshop.example/shopapp/shopapp_signin_prc.asp";
    /**ログアウト*/
    public static final String SIGN_OUT_URL = "https://www.bookshop.example/shopapp/shopapp_signout.asp";
    /**マイページ*/
    public static final String MYPAGE_URL = "https://www.bookshop.example/shopapp/my/shopapp_my_top.asp";
    /**カート*/
    public static final String CART_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_cart_modify.asp";
    /**ご購入履歴*/
    public static final String HISTORY_URL = "https://www.bookshop.example/shopapp/shopping/shopapp_order_ref.asp";
    /**キーワードのサジェスト*/
    public static final String SUGGEST_URL = "https://suggest.example/~bookshop/?action=suggestKeyword";
    /**Settingデータ取得用*/
    public static final String SETTING_URL = "https://www.bookshop.example/shopapp/url_setting.xml";
    /**Settingデータ取得用*/
    public static final String SETTING_JSON_URL = "https://www.bookshop.example/shopapp/menu.json";
    /**ロード中に表示する画像*/
    public static final String LOAD_ICON_URL = "https://www.bookshop.example/shopapp/_img/icon_loader.gif";
}
