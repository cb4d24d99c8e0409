/*
 * Wraps the shop's REST API for the Android app in one process-wide singleton. Most calls build a
 * URL from SERVER_URL, "api" and API_VERSION, then send it through one of the private execute
 * helpers. Each helper first refreshes the shared header map with the access token, CSRF token and
 * device id. The JSON reply is then parsed into model objects. Session state lives in the inner
 * SelfInfo, which is restored from SharedPreferences during init and refreshed after sign-in.
 * Product categories and favorite ids are kept in a local SQLite database. setContext must run
 * before init, and init must run before any call that touches preferences, the database or the
 * image loader.
 */
package cc.lansatro.echbuy.service;

import android.accounts.NetworkErrorException;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUI;
import cc.lansatro.echbuy.data.ProductDataBase;
import cc.lansatro.echbuy.excetions.ClientException;
import cc.lansatro.echbuy.excetions.EmptyResponseException;
import cc.lansatro.echbuy.excetions.ServerException;
import cc.lansatro.echbuy.modals.EchAddress;
import cc.lansatro.echbuy.modals.EchCategory;
import cc.lansatro.echbuy.modals.EchFavoriteProduct;
import cc.lansatro.echbuy.modals.EchOrder;
import cc.lansatro.echbuy.modals.EchPagable;
import cc.lansatro.echbuy.modals.EchShoppingCar;
import cc.lansatro.echbuy.modals.EchShoppingType;
import cc.lansatro.echbuy.modals.EchTelephone;
import cc.lansatro.echbuy.modals.EchUser;
import cc.lansatro.echbuy.modals.IntegratedEchProduct;
import cc.lansatro.echbuy.service.factories.signs.SignService;
import cc.lansatro.echbuy.utils.AndroidUtils;
import cc.lansatro.echbuy.utils.StringUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.eltafen.lib.ezhttp.EzHttp;
import tw.com.eltafen.lib.ezhttp.HttpUtilParams;
import cc.lansatro.echbuy.excetions.ResponseException;
import tw.com.eltafen.lib.ezhttp.services.ResponseService;
import tw.com.eltafen.lib.ezhttp.services.Service;

public class EchBuyService extends Service {
    /**
     * Also used as the SharedPreferences file name in init. Renaming it would leave the saved
     * user, token, shipping type and ordering behind in the old file.
     */
    public static String TAG = "EchBuyService";

    public static String SERVER_URL = "https://shop.example/";

    /**
     * Key under which registered listeners are fired at the end of signout.
     */
    public static String SIGNOUT = "signout";

    /**
     * Listener key offered to registerListener callers alongside SIGNOUT.
     */
    public static String SIGNIN = "signin";

    /**
     * The unquoted Z writes a numeric zone offset such as +0800. updateUserInfoByUsername and
     * createRemittanceSlipPayment use this pattern for the dates they send.
     */
    public static final String DATE_FORMATS_1 = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Here 'Z' is quoted, so it is a literal letter and no offset is written or parsed.
     */
    public static final String DATE_FORMATS_3 = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static final String DATE_FORMATS_2 = "yyyy-MM-dd";

    /**
     * Holds the three patterns in the order 1, 3, 2, so the numeric suffixes do not match array
     * positions.
     */
    public static final String[] DATE_FORMATS = {
            DATE_FORMATS_1,
            DATE_FORMATS_3,
            DATE_FORMATS_2
    };

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Passed as the schema version when initDatabase constructs ProductDataBase.
     */
    public static int CURRENT_DB_VERSION = 1;
    /**
     * Shared options builder for product images. The grey logo is shown both for empty URIs and
     * while an image loads. RGB_565 drops alpha and uses two bytes per pixel instead of four.
     * Because this is one shared Builder, any option a caller sets on it carries into every later
     * build().
     */
    public static DisplayImageOptions.Builder displayImageOptionsBuilder
            = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.logo_gray_400x400)
                .showStubImage(R.drawable.logo_gray_400x400)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);

    /**
     * Same settings as the product builder, except the category default drawable stands in for
     * empty or loading images.
     */
    public static DisplayImageOptions.Builder displayImageCategroyOptionsBuilder
            = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.product_category_default)
                .showStubImage(R.drawable.product_category_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);

    /**
     * Null until setContext runs. init, initDevice and sendTracker all read it.
     */
    private static Context context;

    /**
     * Values are sent as the "op" field of the cart PATCH in shoppingCarUpdate.
     */
    public enum ShoppingCarUpdateOperation {
        SET("set"), ADD("add"), REDUCE("reduce");

        private final String op;

        ShoppingCarUpdateOperation(final String value) {
            op = value;
        }

        @Override
        public String toString() {
            return op;
        }
    }

    /**
     * Created eagerly. The private constructor makes getInstance the only way to obtain the
     * service.
     */
    private static final EchBuyService instance = new EchBuyService();

    /**
     * Assigned only by initDatabase. The category and favorite methods dereference it, so they
     * need init to have run first.
     */
    private ProductDataBase dataBase;
    /**
     * The selected shipping type. initDevice restores it from the id saved in preferences; it
     * stays null when that id matches nothing in shoppingTypes.
     */
    private EchShoppingType lastShoppingTypes;

    /**
     * Opened in init and used for the saved user, token, shipping type and ordering.
     */
    private SharedPreferences preferences;

    private Tracker tracker;
    private final String API_VERSION = "1.0";
    private final String CSRF_HEADER = "X-CSRFToken";
    /**
     * Carries "Token " followed by the access token, as set by addAccessToken.
     */
    private final String Authorization_HEADER = "Authorization";
    private final String Device_HEADER = "X-Echbuy-Device";

    /**
     * One mutable map reused by every request. putHeaders rewrites its entries before each send,
     * and the sign-in methods temporarily remove Authorization from it.
     */
    private Map<String, String> header = new HashMap<String, String>();

    private ResponseService responseService = new ResponseService();

    /**
     * Listener lists keyed by event name, such as SIGNOUT.
     */
    private Map<String, List<ServiceListener>> map = new HashMap<String, List<ServiceListener>>();

    /**
     * Creates the list on first use for a name. contains uses equals, so a listener registered
     * twice under one name is stored and fired once.
     */
    public void registerListener(String name, ServiceListener l) {
        List<ServiceListener> ll;
        ll = map.get(name);
        if (ll == null) {
            ll = new ArrayList<ServiceListener>();
        }
        if (!ll.contains(l)){
            ll.add(l);
        }
        map.put(name, ll);
    }

    /**
     * Removing a listener that is absent changes nothing. An unknown name ends up mapped to an
     * empty list.
     */
    public void unregisterListener(String name, ServiceListener l) {
        List<ServiceListener> ll;
        ll = map.get(name);
        if (ll == null) {
            ll = new ArrayList<ServiceListener>();
        }
        if (ll.contains(l)){
            ll.remove(l);
        }
        map.put(name, ll);
    }

    /**
     * onTrigger runs synchronously on whatever thread called signout, after the local session has
     * been cleared.
     */
    public interface ServiceListener{
        public void onTrigger();
    }

    private EchBuyService() {

    }

    /**
     * Preference key for the id of the last chosen shipping type.
     */
    private final String LAST_SHOPPING_TYPE = "last_shopping_type";
    /**
     * Preference key for the last chosen ordering index.
     */
    private final String LAST_ORDERING = "last_ordering";
    /**
     * A single instance for the life of the service. Sign-in and sign-out change its fields rather
     * than replacing it, so references to it stay current.
     */
    private final SelfInfo selfInfo = new SelfInfo();
    /**
     * Stays empty until initDevice runs. addDeviceHeader sends it on every request, so calls made
     * before then send an empty device header.
     */
    private String deviceId = "";

    /**
     * Filled by loadAllShoppingType. Entries are only ever added, never removed.
     */
    private final List<EchShoppingType> shoppingTypes = new ArrayList<EchShoppingType>();

    public static EchBuyService getInstance() {
        return instance;
    }

    /**
     *
     * must be called before init()
     *
     * @param ct
     */
    public static void setContext(Context ct) {
        // Enables EzHttp's cookie store, which getCSRFToken searches for the csrftoken cookie
        // before it falls back to a network request.
        EzHttp.setIsStoreCookie(true);
        context = ct;
    }

    public void init() {
        // The order below matters. preferences must exist before getLastUser reads it and before
        // any sign-in writes to it.
        EchbuyCommonUI.init(context);
        SignService.getInstance().init(context);
        preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // This form content type goes on every request, GET and DELETE included, because all of
        // them share the header map.
        header.put("Content-Type", "application/x-www-form-urlencoded; charset=\"UTF-8\"");
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The image cache lives on external storage. mkdir creates only the last directory, so a
        // missing storage root leaves the directory absent.
        File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "echbuy_imgcachedir");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // Five loader threads just below normal priority, a 10 MiB memory cache and an unbounded
        // disk cache. Only one decoded size per URI is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(10 * 1024 * 1024)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .build();
        // ImageLoader is a process singleton, so a second init() leaves the first configuration in
        // place.
        if (!imageLoader.isInited()) {
            imageLoader.init(config);
        }

        try {
            // Restores the saved session. A rejected token makes refreshAll throw, which is only
            // logged here. In that case selfInfo keeps the saved username and token but has no
            // profile, so isLogin reports false.
            getLastUser();
        } catch (Exception e) {
            Log.e(TAG, "getLastUser is failed", e);
        }
        try {
            // Loads the cart even when there is no saved user, so anonymous sessions also get a
            // cart. With a saved user, refreshAll has already loaded it once.
            loadShoppingCar();
        } catch (Exception e) {
            Log.e(TAG, "loadShoppingCar is failed", e);
        }
        try {
            // If device registration fails, the shipping types are not loaded here.
            // getAllShoppingType then loads them lazily when the list is empty.
            initDevice( context);
        } catch (Exception e) {
            Log.e(TAG, "initDevice is failed", e);
        }

        // The database is created after the network steps. None of the steps above use dataBase.
        initDatabase( context);
        this.tracker = EasyTracker.getInstance(context);
    }

    /**
     * Builds the category and favorites store with CURRENT_DB_VERSION as its version.
     */
    public void initDatabase( Context context) {
        dataBase = new ProductDataBase(context, CURRENT_DB_VERSION);
    }

    public void initDevice( Context context) throws Exception {
        // deviceId must be set before registerDevice, which puts it in the URL and in the device
        // header. loadAllShoppingType must finish before loadLastShoppingType, because that lookup
        // searches shoppingTypes. pushNotificationId is whatever setPushNotificationId stored
        // before this point, else "".
        deviceId = AndroidUtils.getDeviceId(context);
        registerDevice( context, deviceId, pushNotificationId);
        this.loadAllShoppingType();
        loadLastShoppingType();
    }

    /**
     * Sent as notification_token when the device registers.
     */
    private String pushNotificationId = "";

    public void register( String username,
                         String password,
                         String confirm_password,
                         String email) throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        // Creates the account only and does not sign in. registerDirectSginIn chains the sign-in.
        final String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "register");
        // The CSRF token is sent twice: as the csrfmiddlewaretoken form field here, and as a
        // header by putHeaders inside executePost.
        String csrftoken = getCSRFToken();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("username", "" + username));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("confirm_password", confirm_password));
        params.add(new BasicNameValuePair("csrfmiddlewaretoken", csrftoken));
        // Email is left out when empty or null. "".equals(null) is false, so the null check that
        // follows still guards the null case.
        if (!"".equals(email) && email != null) {
            params.add(new BasicNameValuePair("email", email));
        }
        HttpResponse response = this.executePost(url, new UrlEncodedFormEntity(params, "UTF-8"));
        this.responseService.validateRequestToString(response, null);
    }

    public void registerDirectSginIn( String username,
                                      String password,
                                      String confirm_password, String email) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // Signs in only after registration returns; a failed registration throws before any
        // sign-in is tried.
        register( username, password, confirm_password, email);
        this.sginIn( username, password);
    }

    public void registerDevice(Context
                                    context,
                               String id,
                               String notification_token) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // POSTs the device record to device/1/<id>, so the same device id always targets the same
        // path.
        final String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "device", "1", id);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("name", Build.MODEL));
        params.add(new BasicNameValuePair("os_name", "Android"));
        params.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("vendor", Build.MANUFACTURER));
        // model is always sent empty; Build.DEVICE goes out as model_no instead.
        params.add(new BasicNameValuePair("model", ""));
        params.add(new BasicNameValuePair("model_no", Build.DEVICE));
        params.add(new BasicNameValuePair("notification_token", notification_token));
        PackageInfo packageInfo = AndroidUtils.getInfo(context);
        // app_agent becomes "<packageName> <versionName> <build date as yyyyMMdd>", for example
        // "pkg 2.1 " followed by eight digits.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String buildDate = simpleDateFormat.format(AndroidUtils.getBuildTime(context));
        String app_agent = String.format("%s %s %s", packageInfo.packageName, packageInfo.versionName, buildDate);
        params.add(new BasicNameValuePair("app_agent", app_agent));
        HttpResponse response = this.executePost(url, new UrlEncodedFormEntity(params, "UTF-8"));
        this.responseService.validateRequestToString(response, null);
    }

    public List<EchCategory> getGoodsCategoryFromServer(Integer page_size,
                                                        Integer page,
                                                        List<String> ids,
                                                        String system_type,
                                                        Boolean is_promo,
                                                        String parent,
                                                        String q) throws
            IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        // Each filter is added only when meaningful. page_size and page are added only when above
        // zero, and ids only when non-empty, so absent filters never reach the URL.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION, "product-category");
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        if (page_size != null && page_size > 0) {
            params.put("page_size", strings2List(String.valueOf(page_size)));
        }
        if (page != null && page > 0) {
            params.put("page", strings2List(String.valueOf(page)));
        }
        if (ids != null && ids.size() > 0) {
            params.put("id", ids);
        }

        if (is_promo != null) {
            params.put("is_promo", strings2List(String.valueOf(is_promo)));
        }

        if (!"".equals(system_type) && system_type != null) {
            params.put("system_type", strings2List(system_type));
        }

        if (!"".equals(parent) && parent != null) {
            params.put("parent", strings2List(parent));
        }

        if (!"".equals(q) && q != null) {
            // Only q is URL-encoded here. The other values are passed on as given.
            params.put("q", strings2List(URLEncoder.encode(q, "UTF-8")));
        }

        url = queryParamsCommaJoined(url, params);
        Log.d("url", url);
        HttpResponse response = this.executeGet(url);
        String str = this.responseService.validateRequestToString(response, null);
        JSONArray jsonArray = getResults(str);
        List<EchCategory> categories = new ArrayList<EchCategory>();
        // The whole ProductsCategory table is replaced by this reply's results. A paged or
        // filtered call leaves only that subset cached, and getSubGoodsCategory and
        // getGoodsCategoryName then read from it.
        dataBase.cleanTable("ProductsCategory");
        SQLiteDatabase db = dataBase.getWritableDatabase();
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsonObject = jsonArray.getJSONObject(i);
            final EchCategory category = new EchCategory(jsonObject);
            categories.add(category);
            Log.d(TAG, "getGoodsCategoryFromServer category: " + category.getName());
            ContentValues content = new ContentValues();
            content.put("id", category.getId());
            content.put("name", category.getName());
            content.put("system_type", category.getSystem_type());
            content.put("parent", category.getParent());
            // A boolean joined with "" stores the text "true" or "false". getSubGoodsCategory
            // matches is_promo by quoting the same text.
            content.put("is_promo", category.isIs_promo() + "");
            // The full JSON is kept so readers can rebuild an EchCategory from the json column
            // alone.
            content.put("json", jsonObject.toString());
            db.insert("ProductsCategory", null, content);
        }
        Log.d(TAG, "getGoodsCategoryFromServer success!");
        return categories;
    }

    public List<EchCategory> getSubGoodsCategory(String parent_id,
                                                 String system_type,
                                                 Boolean is_promo) throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        // Answers from the local cache. When the table is empty it fetches every category once,
        // unfiltered, and queries again. If the table is still empty it returns an empty list.
        List<EchCategory> categories = new ArrayList<EchCategory>();
        String[] columns = {"parent", "system_type", "json", "is_promo"};
        Cursor cursor_;
        cursor_ = dataBase.getDb().query("ProductsCategory", columns, null, null, null, null, null);
        if (cursor_.getCount() <= 0) {
            cursor_.close();
            getGoodsCategoryFromServer(null, null, null, null, null, null, null);
            cursor_ = dataBase.getDb().query("ProductsCategory", columns, null, null, null, null, null);
            if(cursor_.getCount()<= 0){
                cursor_.close();
                return  categories;
            }
        }
        cursor_.close();
        StringBuilder q = new StringBuilder("SELECT * FROM ProductsCategory");
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        if (is_promo != null) {
            // Quoted as 'true' or 'false' to match the text form stored by
            // getGoodsCategoryFromServer.
            params.put("is_promo", strings2List("'" + is_promo + "'"));
        }
        // quotes inside values are doubled so they stay SQL string literals
        if (!"".equals(system_type) && system_type != null) {
            params.put("system_type", strings2List("'" + system_type.replace("'", "''") + "'"));
        }
        if (!"".equals(parent_id) && parent_id != null) {
            params.put("parent", strings2List("'" + parent_id.replace("'", "''") + "'"));
        }
        q.append(" WHERE " + querybind(params, " AND "));
        Log.d("getSubGoodsCategory",q.toString());
        Cursor cursor = dataBase.getDb().rawQuery(q.toString(), null);
        int rows_num = cursor.getCount();
        // The loop is bounded by rows_num from getCount and does not check the result of
        // moveToNext.
        cursor.moveToFirst();
        for (int i = 0; i < rows_num; i++) {
            String json = cursor.getString(cursor.getColumnIndex("json"));
            JSONObject jsonObject = new JSONObject(json);
            EchCategory category = new EchCategory(jsonObject);
            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        Log.d(TAG, "getGoodsList success!");
        return categories;
    }

    public String getGoodsCategoryName(String id) throws ClientException,
            ServerException,
            NetworkErrorException,
            IOException,
            EmptyResponseException,
            JSONException {
        // Stays null when the cache is empty or no row has the id. Unlike getSubGoodsCategory, an
        // empty cache is not refilled from the server here.
        String name = null;
        String[] columns = {"id", "name", "json"};
        Cursor cursor_ = dataBase.getDb().query("ProductsCategory", columns, null, null, null, null, null);
        int count = cursor_.getCount();
        cursor_.close();
        if (count <= 0) {
            return name;
        }
        StringBuilder q = new StringBuilder("SELECT * FROM ProductsCategory");
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        // With a null id no id filter is added.
        if (id != null) {
            params.put("id", strings2List("'" + id.replace("'", "''") + "'"));
        }
        q.append(" WHERE " + querybind(params, " AND "));
        Log.d("getGoodsCategoryName",q.toString());
        Cursor cursor = dataBase.getDb().rawQuery(q.toString(), null);
        int rows_num = cursor.getCount();
        cursor.moveToFirst();
        // When several rows share the id, the name comes from the first row returned.
        if (rows_num > 0) {
            String json = cursor.getString(cursor.getColumnIndex("json"));
            JSONObject jsonObject = new JSONObject(json);
            EchCategory category = new EchCategory(jsonObject);
            name = category.getName();
        } else {
            Log.d(TAG, "getGoodsList success!");
        }
        cursor.close();
        return name;
    }

    public EchPagable<IntegratedEchProduct> searchProducts(Integer page_size,
                                                           String q,
                                                           String number,
                                                           List<String> category_ids,
                                                           List<String> ids,
                                                           Boolean is_promo,
                                                           String ordering,
                                                           Integer min_price,
                                                           Integer max_price) throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        // Any subset of filters may be given; each is sent only when set. ordering goes out as
        // "o". The category and id lists are sent whenever they are non-null, including empty.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION, "product");
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        if (page_size != null) {
            params.put("page_size", strings2List(String.valueOf(page_size)));
        }
        if (number != null && !"".equals(number)) {
            params.put("number", strings2List(number));
        }
        if (q != null && !"".equals(q)) {
            params.put("q", strings2List(URLEncoder.encode(q, "UTF-8")));
        }
        if (category_ids != null) {
            params.put("categories", category_ids);
        }
        if (ids != null) {
            params.put("id", ids);
        }
        if (is_promo != null) {
            // Sent as "True" or "False" with a capital letter. The category call sends
            // String.valueOf, which gives "true" or "false".
            params.put("is_promo", strings2List(is_promo ? "True" : "False"));
        }
        if (ordering != null && !"".equals(ordering)) {
            params.put("o", strings2List(ordering));
        }
        if (max_price != null) {
            params.put("max_price", strings2List("" + max_price));
        }
        if (min_price != null) {
            params.put("min_price", strings2List("" + min_price));
        }
        url = queryParamsCommaJoined(url, params);
        Log.d("url", url);
        HttpResponse response = this.executeGet(url);
        String str = this.responseService.validateRequestToString(response, null);
        // The results array is parsed once, up front. Each getResults call then builds fresh
        // product objects from it. A conversion error ends the loop, and the products built so far
        // are returned.
        final JSONArray jsonArray = getResults(str);
        EchPagable<IntegratedEchProduct> echPagable =
                new EchPagable<IntegratedEchProduct>(new JSONObject(str)) {
                    @Override
                    public Collection<IntegratedEchProduct> getResults() {
                        List<IntegratedEchProduct> goodses = new ArrayList<IntegratedEchProduct>();
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                goodses.add(new IntegratedEchProduct(jsonArray.getJSONObject(i)));
                            }
                        } catch (Exception e) {
                        }
                        return goodses;
                    }
                };
        Log.d(TAG, "getGoodsList success!");
        return echPagable;
    }

    public EchPagable<IntegratedEchProduct> getGoodsList(Integer page_size,
                                                         String q,
                                                         List<String> category_ids,
                                                         String order) throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        // Plain listing: only page size, text, categories and ordering are passed, and every other
        // searchProducts filter is null.
        return this.searchProducts(page_size,
                q,
                null,
                category_ids,
                null,
                null,
                order,
                null,
                null);
    }

    public EchPagable<IntegratedEchProduct> getGoodsListByUrl(String url) throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        // The URL is used exactly as given, so it must already carry its query string. The reply
        // is parsed the same way as in searchProducts.
        HttpResponse response = this.executeGet(url);
        String str = this.responseService.validateRequestToString(response, null);
        final JSONArray jsonArray = getResults(str);
        EchPagable<IntegratedEchProduct> echPagable =
                new EchPagable<IntegratedEchProduct>(new JSONObject(str)) {
                    @Override
                    public Collection<IntegratedEchProduct> getResults() {
                        List<IntegratedEchProduct> goodses = new ArrayList<IntegratedEchProduct>();
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                goodses.add(new IntegratedEchProduct(jsonArray.getJSONObject(i)));
                            }
                        } catch (Exception e) {
                        }
                        return goodses;
                    }
                };
        return echPagable;
    }

    public IntegratedEchProduct getGoodsDetail(String pk) throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        // pk becomes a path segment, as in product/<pk>.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION, "product", pk);
        Log.d("url", url);
        HttpResponse response = this.executeGet(url);
        String str = this.responseService.validateRequestToString(response, null);
        IntegratedEchProduct goods = new IntegratedEchProduct(new JSONObject(str));
        Log.d(TAG, "getGoodsDetail success!");
        return goods;
    }

    public EchShoppingCar loadShoppingCar() throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        // Works without a login. The reply is handed to the shared EchShoppingCar through
        // setShoppingCar, so getShoppingCar sees it.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION, "cart");
        HttpResponse response = this.executeGet(url);
        String str = this.responseService.validateRequestToString(response, null);
        EchShoppingCar shoppingCar = EchShoppingCar.create(new JSONObject(str));
        this.setShoppingCar(shoppingCar);
        return shoppingCar;
    }

    public EchShoppingCar getShoppingCar() {
        // Returns the shared cart object itself, so its contents change whenever the cart is
        // reloaded.
        return EchShoppingCar.getInstance();
    }

    public void shoppingCarUpdate(String pk,
                                  ShoppingCarUpdateOperation op,
                                  int amount) throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        // Not logged in means loginCheck throws ClientException 401 before any request is made.
        this.loginCheck();
        String url = this.queryURL(SERVER_URL, "api", API_VERSION, "cart");
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("product", "" + pk));
        params.add(new BasicNameValuePair("op", op.toString()));
        params.add(new BasicNameValuePair("amount", "" + amount));
        HttpResponse response = this.executePatch(url, new UrlEncodedFormEntity(params, "UTF-8"));
        String str = this.responseService.validateRequestToString(response, null);
        // The PATCH reply is the whole updated cart, and it replaces the local one without a
        // separate reload.
        EchShoppingCar shoppingCar = EchShoppingCar.create(new JSONObject(str));
        this.setShoppingCar(shoppingCar);
    }

    public EchOrder shoppingCarCheckout(String shipping_type,
                                        String real_name,
                                        String telephone,
                                        String remark,
                                        Integer payment_type) throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        this.loginCheck();
        String url = this.queryURL(SERVER_URL, "api", API_VERSION, "cart", "checkout");
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("shipping_type", shipping_type));
        params.add(new BasicNameValuePair("real_name", real_name));
        params.add(new BasicNameValuePair("telephone", telephone));
        params.add(new BasicNameValuePair("remark", remark));
        // A null or -1 payment_type is sent as "1", and any other value as its own digits. For
        // example, 3 is sent as "3".
        params.add(new BasicNameValuePair("payment_type", payment_type == null || payment_type == -1 ? "1" : "" + payment_type));
        HttpResponse response = this.executePost(url, new UrlEncodedFormEntity(params, "UTF-8"));
        String str = this.responseService.validateRequestToString(response, null);
        // Reloads the cart before the checkout reply is turned into an order. A failed reload
        // therefore throws before the order is returned.
        loadShoppingCar();
        return new EchOrder(new JSONObject(str));
    }

    public void shoppingCarDestroy() throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        // Unlike the other cart changes, this one has no loginCheck. Afterwards the cart is
        // reloaded from the server.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION, "cart");
        HttpResponse response = this.executeDelete(url);
        this.responseService.validateRequestToString(response, null);
        loadShoppingCar();
    }

    public int getShoppingCarProductsCount() {
        // Returns 0 when no shared cart exists, and otherwise the cart's badge count.
        int count = 0;
        EchShoppingCar shoppingCar = EchShoppingCar.getInstance();
        if (shoppingCar != null) {
            count = shoppingCar.getBadge_count();
        }
        return count;
    }

    public List<IntegratedEchProduct> getProductFavoritesList() throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        List<IntegratedEchProduct> goods = new ArrayList<IntegratedEchProduct>();
        String q = "SELECT * FROM ProductFavorites";
        // Makes one getGoodsDetail request per stored favorite id. Any failure aborts the whole
        // list, and the finally block still closes the cursor.
        Cursor cursor = dataBase.getDb().rawQuery(q, null);
        try {
            cursor.moveToFirst();
            int rows_num = cursor.getCount();
            for (int i = 0; i < rows_num; i++) {
                IntegratedEchProduct product = getGoodsDetail(cursor.getString(cursor.getColumnIndex("id")));
                goods.add(product);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return goods;
    }

    public void addFavoriteProductsToDB(String id) {
        // The count check keeps ids unique, so calling this twice with the same id inserts only
        // one row.
        if (DatabaseUtils.queryNumEntries(dataBase.getDb(), "ProductFavorites", "id = ?", new String[]{id}) == 0) {
            SQLiteDatabase db = dataBase.getWritableDatabase();
            ContentValues content = new ContentValues();
            content.put("id", id);
            db.insert("ProductFavorites", null, content);
        }
    }

    public EchFavoriteProduct addProductsToFavorite(String id) throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        // The URL is built from the current username. Signed out, getUsername returns "", which
        // leaves an empty path segment.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION, "user", this.getUsername(), "favorite");
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("product", id));
        HttpResponse response = this.executePost(url, new UrlEncodedFormEntity(params, "UTF-8"));
        String s = this.responseService.validateRequestToString(response, null);
        EchFavoriteProduct favoriteProduct = new EchFavoriteProduct(new JSONObject(s));
        // Stores the id taken from the server's favorite reply, not the id argument.
        addFavoriteProductsToDB(favoriteProduct.getId());
        getInstance().sendTracker("/user/" + getUsername() + "/favorite/?op=add&product=" + id);
        return favoriteProduct;
    }

    private void removeFavoriteProductsFromDB(String id) {
        SQLiteDatabase db = dataBase.getWritableDatabase();
        // Deletes the local row whose id equals the given value.
        db.delete("ProductFavorites", "id= ?", new String[]{String.valueOf(id)});
    }

    public void removeProductsFromFavorite(String id) throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        // The same id is used both as the path segment of the DELETE and as the key of the local
        // row removed afterwards.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION, "user", this.getUsername(), "favorite", id);
        HttpResponse response = this.executeDelete(url);
        this.responseService.validateRequestToString(response, null);
        removeFavoriteProductsFromDB(id);
        getInstance().sendTracker("/user/" + getUsername() + "/favorite/?op=del&product=" + id);
    }

    public boolean isInFavorite(String id) {
        // Decides from the id string alone; the database is not queried. It returns false only for
        // "" or the text "null". A Java null returns true, because equals(null) is false.
        return !"null".equals(id) && !"".equals(id);
    }

    private JSONArray getResults(String str) throws JSONException {
        // Throws JSONException when the reply has no "results" array.
        return (new JSONObject(str)).getJSONArray("results");
    }

    public String getCSRFToken() throws IOException {
        // Uses the stored csrftoken cookie first. Without it, this sends a bare request to
        // SERVER_URL with none of the shared headers and reads the token from any Set-Cookie
        // header. It returns "" if neither source has one.
        List<Cookie> cookies = EzHttp.getCookieStore().getCookies();
        for (Cookie cookie : cookies) {
            if ("csrftoken".equals(cookie.getName())) {
                Log.d("getCSRFToken_", "is return csrftoken in cookie");
                return cookie.getValue();
            }
        }
        HttpUtilParams params = new HttpUtilParams.Builder(SERVER_URL).build();
        HttpResponse response = EzHttp.executeRequest(params);
        List<Header> headers = Arrays.asList(response.getAllHeaders());

        for (Header header : headers) {
            if ("Set-Cookie".equals(header.getName())) {
                List<HeaderElement> list = Arrays.asList(header.getElements());
                for (HeaderElement headerElement : list) {
                    if ("csrftoken".equals(headerElement.getName())) {
                        Log.d("getCSRFToken_", "is return csrftoken in http request");
                        return headerElement.getValue();
                    }
                }
            }
        }
        return "";
    }

    public String sginIn( String username, String password) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        String url = queryURL(SERVER_URL, "api", API_VERSION,  "sign-in");
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        // Unlike fbSginIn, this does not refresh the CSRF header, so whatever value the last
        // request left in header is sent.
        this.addDeviceHeader();
        // The old Authorization is taken out so the sign-in request carries no earlier token. Each
        // listed failure puts it back before rethrowing. On success it stays removed until the
        // next putHeaders adds the new token from selfInfo.
        String tokenTemp = header.get(Authorization_HEADER);
        header.remove(Authorization_HEADER);
        try {


            HttpUtilParams httpUtilParams = new HttpUtilParams.Builder(url)
                    .method(HttpUtilParams.HttpMethod.POST)
                    .entity(new UrlEncodedFormEntity(params, "UTF-8"))
                    .addHeaders(header)
                    .build();
            HttpResponse response = EzHttp.executeRequest(httpUtilParams);
            String s = responseService.validateRequestToString(response, null);
            JSONObject jsonObject = new JSONObject(s);
            String token = jsonObject.getString("token");
            // Saves the new credentials, loads the profile, phones, addresses and cart, and then
            // persists the user and token.
            initSelfInfo( username, token);
            return token;
        } catch(IOException e ){
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        } catch (ClientException e) {
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        } catch (ServerException e) {
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        } catch (EmptyResponseException e) {
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        } catch (NetworkErrorException e) {
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        } catch (JSONException e) {
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        } catch (DateParseException e) {
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        }
    }

    /**
     * Exchanges a Facebook access token for a service token. The username is read from the reply
     * because the caller does not supply one. The Authorization handling matches sginIn.
     */
    public String fbSginIn(String fb_access_token) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        String url = queryURL(SERVER_URL, "api", API_VERSION,  "sign-in");
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("fb_access_token", fb_access_token));
        this.addCSRFToken();
        this.addDeviceHeader();
        String tokenTemp = header.get(Authorization_HEADER);
        header.remove(Authorization_HEADER);

        try {


            HttpUtilParams httpUtilParams = new HttpUtilParams.Builder(url)
                    .method(HttpUtilParams.HttpMethod.POST)
                    .entity(new UrlEncodedFormEntity(params, "UTF-8"))
                    .addHeaders(header)
                    .build();
            HttpResponse response = EzHttp.executeRequest(httpUtilParams);
            String s = responseService.validateRequestToString(response, null);
            JSONObject jsonObject = new JSONObject(s);
            String token = jsonObject.getString("token");
            String username = jsonObject.getString("username");
            initSelfInfo( username, token);
            return token;
        } catch(IOException e ){
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        } catch (ClientException e) {
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        } catch (ServerException e) {
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        } catch (EmptyResponseException e) {
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        } catch (NetworkErrorException e) {
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        } catch (JSONException e) {
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        } catch (DateParseException e) {
            header.put(Authorization_HEADER, tokenTemp);
            throw e;
        }
    }

    private void initSelfInfo(String username, String token) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // Credentials are set before refreshAll because every refresh builds its URL from the
        // username and its header from the token. They are saved to preferences only after
        // refreshAll succeeds, so a failed refresh leaves the stored user unchanged.
        selfInfo.setUsername(username);
        selfInfo.setAccess_token( token);
        selfInfo.refreshAll();
        saveCurrentUserAndToken();
    }

    public void signout(Context
                                context) throws IOException,
            ResponseException,
            EmptyResponseException,
            Exception {
        // The server sign-out comes first and uses the token as a path segment. If it fails, the
        // local session stays intact.
        final String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "sign-out", getUserAccessToken());
        HttpResponse response = this.executeDelete(url);
        this.responseService.validateRequestToString(response, null);
        selfInfo.sginOut(context);
        // After sginOut, user and token are null, so getUsername and getUserAccessToken return "".
        // Preferences then hold empty strings, which getLastUser treats as no saved user.
        saveCurrentUserAndToken();
        SignService.getInstance().signout();
        // Listeners run only after the local state and preferences have been cleared.
        List<EchBuyService.ServiceListener> listeners = map.get(SIGNOUT);
        if (listeners != null) {
            for (EchBuyService.ServiceListener l : listeners) {
                l.onTrigger();
            }
        }
    }

    private void saveCurrentUserAndToken() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("current_user", getUsername());
        editor.putString("access_token", getUserAccessToken());
        // commit writes synchronously and blocks until the preferences are on disk.
        editor.commit();
    }

    private SelfInfo getLastUser() throws Exception {
        // Restores only when both the username and token are non-empty; otherwise it returns null.
        // A failed refresh is logged and rethrown to init.
        SelfInfo selfInfo = null;
        String username = preferences.getString("current_user", "");
        String access_token = preferences.getString("access_token", "");
        if (!"".equals(username) && !"".equals(access_token)) {
            try {
                this.selfInfo.setUsername(username);
                this.selfInfo.setAccess_token(access_token);
                this.selfInfo.refreshAll();
                Log.d(TAG, "getLastUser success");
                selfInfo = this.selfInfo;
            } catch (Exception e) {
                Log.e(TAG, "getLastUser failed", e);
                throw e;
            }
        }
        return selfInfo;
    }

    public SelfInfo getCurrentUser() {
        return selfInfo;
    }

    public boolean isLogin() {
        // Requires both a loaded profile and a login reported by SignService. A stored token alone
        // is not enough.
        return selfInfo.getInfo() != null &&
                SignService.getInstance().isSomeLogin();

    }

    public EchUser getUserInfoByUsername(String username) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        final String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username);
        HttpResponse response = this.executeGet(url);
        String s = this.responseService.validateRequestToString(response, null);
        return new EchUser(new JSONObject(s));
    }

    public EchUser updateUserInfoByUsername(String username, String
                                                    display_name, String
                                                    real_name, String
                                                    about_me, String
                                                    website, String
                                                    blog_url, Date
                                                    date_of_birth, String
                                                    gender, String
                                                    email) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        final String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username);
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        // The text fields are sent only when non-empty, so this PATCH changes only the fields
        // given. gender is sent whenever it is non-null, even "".
        if (!TextUtils.isEmpty(display_name)) {
            param.add(new BasicNameValuePair("display_name", display_name));
        }
        if (!TextUtils.isEmpty(real_name)) {
            param.add(new BasicNameValuePair("real_name", real_name));
        }
        if (!TextUtils.isEmpty(about_me)) {

            param.add(new BasicNameValuePair("about_me", about_me));
        }
        if (!TextUtils.isEmpty(website)) {

            param.add(new BasicNameValuePair("website", website));
        }
        if (!TextUtils.isEmpty(blog_url)) {

            param.add(new BasicNameValuePair("blog_url", blog_url));
        }
        if (date_of_birth != null) {
            // The date is written with DATE_FORMATS_1, so it includes the device's zone offset.
            param.add(new BasicNameValuePair("date_of_birth", new SimpleDateFormat(EchBuyService.DATE_FORMATS_1).format(date_of_birth)));
        }
        if (gender != null) {
            param.add(new BasicNameValuePair("gender", gender));
        }
        if (!TextUtils.isEmpty(email)) {

            param.add(new BasicNameValuePair("email", email));
        }
        HttpResponse response = this.executePatch(url, new UrlEncodedFormEntity(param, "UTF-8"));
        String s = this.responseService.validateRequestToString(response, null);
        EchUser user = new EchUser(new JSONObject(s));
        // When the username is the current user, the cached profile is replaced with the reply.
        if (getUsername().equals(username)) {
            selfInfo.setInfo(user);
        }
        return user;
    }

    public EchUser updateSelfInfo(String display_name, String
            real_name, String
                                          about_me, String
                                          website, String
                                          blog_url, Date
                                          date_of_birth, String
                                          gender, String
                                          email) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // Targets the signed-in user through getUsername.
        EchUser user = updateUserInfoByUsername(getUsername(), display_name, real_name, about_me, website, blog_url, date_of_birth, gender, email);
        selfInfo.setInfo(user);
        return user;
    }

    public List<EchTelephone> getUserTelephonesByUserName(Integer page_size,
                                                          Integer page,
                                                          String username,
                                                          String q,
                                                          String ordering) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        List<EchTelephone> telephones = new ArrayList<EchTelephone>();
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username, "telephone");
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        // With page and page_size null, the server's defaults decide which page is returned and
        // how large it is. Only that page's results are returned.
        if (page_size != null && page_size > 0) {
            params.put("page_size", strings2List(String.valueOf(page_size)));
        }
        if (page != null && page > 0) {
            params.put("page", strings2List(String.valueOf(page)));
        }
        if (q != null && !"".equals(q)) {
            params.put("q", strings2List(URLEncoder.encode(q, "UTF-8")));
        }
        if (ordering != null && !"".equals(ordering)) {
            params.put("o", strings2List(ordering));
        }
        HttpResponse response = this.executeGet(queryParamsCommaJoined(url, params));
        String s = this.responseService.validateRequestToString(response, null);
        JSONObject jsonObject = new JSONObject(s);
        final JSONArray results = jsonObject.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            telephones.add(new EchTelephone(results.getJSONObject(i)));
        }
        return telephones;
    }

    public EchTelephone getUserTelephone(String username, String id) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username, "telephone", id);
        HttpResponse response = this.executeGet(url);
        String s = responseService.validateRequestToString(response, null);
        // For the current user, the cached phone list is also refetched, which costs one more
        // request.
        if (getUsername().equals(username)) {
            selfInfo.refreshSelfTelephones();
        }
        return new EchTelephone(new JSONObject(s));
    }

    public void createUserTelephone(String username,
                                    String telephone,
                                    String remark) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // After the create succeeds, the current user's cached phones are refetched. If that
        // refetch throws, the new phone still exists on the server.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username, "telephone");
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("telephone", telephone));
        param.add(new BasicNameValuePair("remark", remark));
        HttpResponse response = this.executePost(url, new UrlEncodedFormEntity(param, "UTF-8"));
        responseService.validateRequestToString(response, null);
        if (getUsername().equals(username)) {
            selfInfo.refreshSelfTelephones();
        }
    }

    public void deleteUserTelephone(String username, String id) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // Deletes on the server first, then refreshes the current user's cached phones.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username, "telephone", id);
        HttpResponse response = this.executeDelete(url);
        responseService.validateRequestToString(response, null);
        if (getUsername().equals(username)) {
            selfInfo.refreshSelfTelephones();
        }
    }

    public EchTelephone updateUserTelephone(String username,
                                            String id,
                                            String telephone,
                                            String remark) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // PATCHes both fields, even when they are null or empty, then refreshes the current user's
        // cached phones.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username, "telephone", id);
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("telephone", telephone));
        param.add(new BasicNameValuePair("remark", remark));
        HttpResponse response = this.executePatch(url, new UrlEncodedFormEntity(param, "UTF-8"));
        String s = responseService.validateRequestToString(response, null);
        if (getUsername().equals(username)) {
            selfInfo.refreshSelfTelephones();
        }
        return new EchTelephone(new JSONObject(s));
    }

    public List<EchAddress> getUserAddressesByUserName(Integer page_size,
                                                       Integer page,
                                                       String username,
                                                       String q,
                                                       String ordering) throws IOException, ResponseException, EmptyResponseException, Exception {
        List<EchAddress> addresses = new ArrayList<EchAddress>();
        // Same paging and filter rules as the phone list, applied to the address endpoint.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username, "address");
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        if (page_size != null && page_size > 0) {
            params.put("page_size", strings2List(String.valueOf(page_size)));
        }
        if (page != null && page > 0) {
            params.put("page", strings2List(String.valueOf(page)));
        }
        if (q != null && !"".equals(q)) {
            params.put("q", strings2List(URLEncoder.encode(q, "UTF-8")));
        }
        if (ordering != null && !"".equals(ordering)) {
            params.put("o", strings2List(ordering));
        }
        HttpResponse response = this.executeGet(queryParamsCommaJoined(url, params));
        String s = this.responseService.validateRequestToString(response, null);
        JSONObject jsonObject = new JSONObject(s);
        final JSONArray results = jsonObject.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            addresses.add(new EchAddress(results.getJSONObject(i)));
        }
        return addresses;
    }

    public EchAddress getUserAddress(String username, String id) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username, "address", id);
        HttpResponse response = this.executeGet(url);
        String s = this.responseService.validateRequestToString(response, null);
        // For the current user, the cached address list is also refetched.
        if (getUsername().equals(username)) {
            selfInfo.refreshSelfAddresses();
        }
        return new EchAddress(new JSONObject(s));
    }

    /**
     * The address is sent as the address field; remark is sent as given.
     */
    public void createUserAddress(String username,
                                  String address,
                                  String remark) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // After the create succeeds, the current user's cached addresses are refetched.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username, "address");
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("address", address));
        param.add(new BasicNameValuePair("remark", remark));
        HttpResponse response = this.executePost(url, new UrlEncodedFormEntity(param, "UTF-8"));
        this.responseService.validateRequestToString(response, null);
        if (getUsername().equals(username)) {
            selfInfo.refreshSelfAddresses();
        }
    }

    public void deleteUserAddress(String username, String id) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // Deletes on the server first, then refreshes the current user's cached addresses.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username, "address", id);
        HttpResponse response = this.executeDelete(url);
        responseService.validateRequestToString(response, null);
        if (getUsername().equals(username)) {
            selfInfo.refreshSelfAddresses();
        }
    }

    public EchAddress updateUserAddress(String username,
                                        String id,
                                        String address,
                                        String remark) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // PATCHes the address and remark, then refreshes the current user's cached addresses.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username, "address", id);
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("address", address));
        param.add(new BasicNameValuePair("remark", remark));
        HttpResponse response = this.executePatch(url, new UrlEncodedFormEntity(param, "UTF-8"));
        String s = this.responseService.validateRequestToString(response, null);
        if (getUsername().equals(username)) {
            selfInfo.refreshSelfAddresses();
        }
        return new EchAddress(new JSONObject(s));
    }

    /**
     * Maps index 0 to "m" and index 1 to "f". Any other index gives "".
     */
    public static String getGender(int i) {
        String g;
        switch (i) {
            case 0:
                g = "m";
                break;
            case 1:
                g = "f";
                break;
            default:
                g = "";
        }
        return g;
    }

    /**
     * The inverse of getGender: "m" gives 0, "f" gives 1, and anything else, including null, gives
     * -1.
     */
    public static int getGenderIndex(String g) {
        return "m".equals(g) ? 0 : (
                "f".equals(g) ? 1 : -1
        );
    }

    public List<EchFavoriteProduct> getUserFavorites(String username) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // Requires a login even when another user's favorites are requested. Only the first page's
        // results are returned.
        this.loginCheck();
        List<EchFavoriteProduct> favoriteProducts = new ArrayList<EchFavoriteProduct>();
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username, "favorite");
        HttpResponse response = this.executeGet(url);
        String s = this.responseService.validateRequestToString(response, null);
        JSONObject jsonObject = new JSONObject(s);
        JSONArray array = jsonObject.getJSONArray("results");
        EchFavoriteProduct favoriteProduct;
        for (int i = 0; i < array.length(); i++) {
            favoriteProduct = new EchFavoriteProduct(array.getJSONObject(i));
            favoriteProducts.add(favoriteProduct);
        }
        return favoriteProducts;
    }

    public List<EchFavoriteProduct> getSelfFavorites() throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        return getUserFavorites(getUsername());
    }

    public List<EchOrder> getUserOrders(String username) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // Requires a login. Only the first page's results are returned.
        this.loginCheck();
        List<EchOrder> orders = new ArrayList<EchOrder>();
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username, "order");
        HttpResponse response = this.executeGet(url);
        String s = this.responseService.validateRequestToString(response, null);
        JSONObject jsonObject = new JSONObject(s);
        JSONArray array = jsonObject.getJSONArray("results");
        for (int i = 0; i < array.length(); i++) {
            orders.add(new EchOrder(array.getJSONObject(i)));
        }
        return orders;
    }

    public List<EchOrder> getSelfOrders() throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        return getUserOrders(getUsername());
    }

    private void loadAllShoppingType() throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        List<EchShoppingType> types = new ArrayList<EchShoppingType>();
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "shipping-type");
        HttpResponse response = this.executeGet(url);
        String s = this.responseService.validateRequestToString(response, null);
        JSONObject jsonObject = new JSONObject(s);
        JSONArray array = jsonObject.getJSONArray("results");
        // contains relies on EchShoppingType.equals, so repeated loads skip entries already
        // cached. Only the first page of results is read.
        for (int i = 0; i < array.length(); i++) {
            EchShoppingType type = new EchShoppingType(array.getJSONObject(i));
            if (!shoppingTypes.contains(type))
                types.add(type);
        }
        shoppingTypes.addAll(types);

    }

    public List<EchShoppingType> getAllShoppingType() throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // Loads only when the cache is empty and returns the live list itself, not a copy.
        if (this.shoppingTypes.size() == 0) {
            this.loadAllShoppingType();
        }
        return shoppingTypes;
    }

    public EchShoppingType getShoppingType(String id) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        // Always asks the server and neither reads nor updates shoppingTypes.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "shipping-type", id);
        HttpResponse response = this.executeGet(url);
        String s = this.responseService.validateRequestToString(response, null);
        JSONObject jsonObject = new JSONObject(s);
        return new EchShoppingType(jsonObject);
    }

    private void saveShoppingTypeId(String id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_SHOPPING_TYPE, id);
        editor.commit();
    }

    public void saveShoppingType(EchShoppingType type) {
        // A null type is ignored, which keeps both the saved id and the current selection.
        if(type != null) {
            this.saveShoppingTypeId(type.getId());
            this.lastShoppingTypes = type;
        }
    }

    private String getLastShoppingTypeId() {
        return preferences.getString(LAST_SHOPPING_TYPE, "");
    }

    private void loadLastShoppingType() throws Exception  {
        // With nothing saved, the id is "", so no type matches and the selection becomes null.
        String id = getLastShoppingTypeId();
        this.lastShoppingTypes = getShoppingTypeById(id);
    }

    public EchShoppingType getShoppingTypeById(String id){
        // A linear search over the cached types. A null id, or no match, returns null.
        if (id == null) {
            return null;
        }
        for (EchShoppingType type : shoppingTypes) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        return null;

    }

    public EchShoppingType getLastShoppingType() {
        return this.lastShoppingTypes;
    }

    public void saveOrdering(int id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(LAST_ORDERING, id);
        editor.commit();
    }

    public int getLastOrdering() {
        // Returns 0 when no ordering has been saved.
        return preferences.getInt(LAST_ORDERING, 0);
    }

    public EchOrder getOrder(String id) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        this.loginCheck();
        // The order id is looked up under the signed-in user's path.
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", getUsername(), "order", id);
        HttpResponse response = this.executeGet(url);
        String s = this.responseService.validateRequestToString(response, null);
        return new EchOrder(new JSONObject(s));
    }

    public void deleteSelfOrder(String id) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        this.loginCheck();
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", getUsername(), "order", id);
        HttpResponse response = this.executeDelete(url);
        this.responseService.validateRequestToString(response, null);
    }

    public void changePassword(String username,
                               String old_password,
                               String new_password,
                               String confirm_password) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        this.loginCheck();
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", username, "change-password");
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("old_password", old_password));
        // The server expects the new password twice, as new_password1 and new_password2.
        params.add(new BasicNameValuePair("new_password1", new_password));
        params.add(new BasicNameValuePair("new_password2", confirm_password));
        // This is the only call in the class that uses PUT.
        HttpResponse response = this.executePut(url, new UrlEncodedFormEntity(params, "UTF-8"));
        this.responseService.validateRequestToString(response, null);
    }

    public void changePassword(String old_password,
                               String new_password,
                               String confirm_password) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        changePassword(getUsername(), old_password, new_password, confirm_password);
    }

    public void createRemittanceSlipPayment(String order,
                                            Date pay_time,
                                            int pay_total,
                                            String recipient_no,
                                            String recipient_name,
                                            String recipient_telephone,
                                            String recipient_address,
                                            String remark) throws IOException,
            ResponseException,
            EmptyResponseException, Exception {
        this.loginCheck();
        String url = this.queryURL(SERVER_URL, "api", API_VERSION,  "user", getUsername(), "remittance-slip");
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("order", order));
        // pay_time carries the device's zone offset, and pay_total is sent as a whole number.
        SimpleDateFormat dateFormat = new SimpleDateFormat(EchBuyService.DATE_FORMATS_1);
        params.add(new BasicNameValuePair("pay_time", dateFormat.format(pay_time)));
        params.add(new BasicNameValuePair("pay_total", "" + pay_total));
        params.add(new BasicNameValuePair("recipient_no", recipient_no));
        params.add(new BasicNameValuePair("recipient_name", recipient_name));
        params.add(new BasicNameValuePair("recipient_telephone", recipient_telephone));
        params.add(new BasicNameValuePair("recipient_address", recipient_address));
        params.add(new BasicNameValuePair("remark", remark));
        HttpResponse response = this.executePost(url, new UrlEncodedFormEntity(params, "UTF-8"));
        this.responseService.validateRequestToString(response, null);
    }

    private void addAccessToken() {
        // Signed out, the header is dropped so anonymous requests carry no Authorization.
        if (!"".equals(this.getUserAccessToken())) {
            header.put(Authorization_HEADER,
                    "Token " + this.getUserAccessToken());
        } else {
            header.remove(Authorization_HEADER);
        }
    }

    private void addCSRFToken() {
        try {
            // getCSRFToken may make a network request when no cookie is stored. If that request
            // throws IOException, the header is removed rather than left with a stale value.
            header.put(CSRF_HEADER, this.getCSRFToken());
        } catch (IOException e) {
            header.remove(CSRF_HEADER);
        }
    }

    private void addDeviceHeader() {
        header.put(Device_HEADER, this.getDeviceId());
    }

    /**
     * Called by each execute helper before building its request, so every call sends the current
     * token, CSRF token and device id.
     */
    private void putHeaders() {
        this.addAccessToken();
        this.addCSRFToken();
        this.addDeviceHeader();
    }

    private HttpUtilParams.Builder createHttpBuilder( String url, Map<String, String> header) {
        // A null header map leaves the builder without extra headers.
        HttpUtilParams.Builder builder = new HttpUtilParams.Builder(url);
        if (header != null) {
            builder.addHeaders(header);
        }
        return builder;
    }

    /**
     * Each execute helper below follows the same steps: refresh the headers, build the request
     * with its method, and run it through EzHttp.
     */
    private HttpResponse executeGet( String url) throws IOException {
        this.putHeaders();
        HttpUtilParams params = this.createHttpBuilder( url, header)
                .method(HttpUtilParams.HttpMethod.GET)
                .build();
        return EzHttp.executeRequest(params);
    }

    /**
     * Like executeGet, but it attaches the form entity as the body.
     */
    private HttpResponse executePost(String url, HttpEntity entity) throws IOException {
        this.putHeaders();
        HttpUtilParams params = this.createHttpBuilder( url, header)
                .method(HttpUtilParams.HttpMethod.POST)
                .entity(entity)
                .build();
        return EzHttp.executeRequest(params);
    }

    /**
     * Sends no body.
     */
    private HttpResponse executeDelete( String url) throws IOException {
        this.putHeaders();
        HttpUtilParams params = this.createHttpBuilder( url, header)
                .method(HttpUtilParams.HttpMethod.DELETE)
                .build();
        return EzHttp.executeRequest(params);
    }

    /**
     * Used only by changePassword.
     */
    private HttpResponse executePut(String url, HttpEntity entity) throws IOException {
        this.putHeaders();
        HttpUtilParams params = this.createHttpBuilder( url, header)
                .method(HttpUtilParams.HttpMethod.PUT)
                .entity(entity)
                .build();
        return EzHttp.executeRequest(params);
    }

    /**
     * Used for partial updates such as cart, profile, phone and address changes.
     */
    private HttpResponse executePatch(String url, HttpEntity entity) throws IOException {
        this.putHeaders();
        HttpUtilParams params = this.createHttpBuilder( url, header)
                .method(HttpUtilParams.HttpMethod.PATCH)
                .entity(entity)
                .build();
        return EzHttp.executeRequest(params);
    }

    public static String getQuryProductUrl(String id) {
        // Builds the public product path product/<id>, not an API URL.
        return EchBuyService.queryURL(SERVER_URL, "product", id);
    }

    /**
     * A non-static inner class, so its refresh methods call back into the enclosing service. It
     * holds the cached profile, phones and addresses next to the credentials.
     */
    public class SelfInfo {

        private EchUser user = null;
        private List<EchTelephone> echTelephones = null;
        private List<EchAddress> echAddresses = null;
        private String username;
        private String access_token;

        private SelfInfo(String username, String access_token) {
            this.username = username;
            this.access_token = access_token;
        }

        private SelfInfo() {
        }

        public EchUser getInfo() {
            return user;
        }

        public List<EchTelephone> getEchTelephones() {
            return echTelephones;
        }

        public List<EchAddress> getEchAddresses() {
            return echAddresses;
        }

        public void refreshInfo() throws IOException,
                ResponseException,
                EmptyResponseException, Exception {
            user = EchBuyService.this.getUserInfoByUsername(username);
        }

        /**
         * A null user is ignored, so a previously loaded profile is kept.
         */
        public void setInfo(EchUser user) {
            if(user!= null) {
                this.user = user;
            }
        }

        public void refreshSelfTelephones() throws IOException,
                ResponseException,
                EmptyResponseException, Exception {
            echTelephones = EchBuyService.this.getUserTelephonesByUserName(null, null, username, null, null);
        }

        public void refreshSelfAddresses() throws IOException,
                ResponseException,
                EmptyResponseException, Exception {
            echAddresses = EchBuyService.this.getUserAddressesByUserName(null, null, username, null, null);
        }

        /**
         * Runs in a fixed order: profile, phones, addresses, then cart. The first failure stops
         * the remaining steps.
         */
        public void refreshAll() throws IOException,
                ResponseException,
                EmptyResponseException, Exception {
            this.refreshInfo();
            this.refreshSelfTelephones();
            this.refreshSelfAddresses();
            EchBuyService.this.loadShoppingCar();
        }

        /**
         * Returns "" only when there is no profile and the token is empty. After a failed restore,
         * the token is set but the user is null, so the username is still returned.
         */
        public String getUsername() {
            return (user == null && TextUtils.isEmpty(access_token)) ? "" : username;
        }

        public String getAccess_token() {
            return (user == null && TextUtils.isEmpty(access_token)) ? "" : access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void sginOut(Context
                                    context) throws ClientException,
                ServerException,
                NetworkErrorException,
                IOException,
                EmptyResponseException,
                JSONException,
                DateParseException,
                Exception
 {
            // Clearing cookies also drops the csrftoken cookie, so the next getCSRFToken fetches a
            // fresh one. The cart is then reloaded anonymously.
            EzHttp.cookieClear();
            SignService.getInstance().signout();
            this.user = null;
            this.echTelephones = null;
            this.echAddresses = null;
            this.username = null;
            this.access_token = null;
            EchBuyService.this.loadShoppingCar();
        }

        /**
         * Unlike initSelfInfo, this does not write the credentials to preferences.
         */
        public void sginIn(String username, String access_token) throws IOException,
                ResponseException,
                EmptyResponseException, Exception {
            this.username = username;
            this.access_token = access_token;
            this.refreshAll();
        }
    }

    public String getUsername() {
        return selfInfo.getUsername();
    }

    private String getUserAccessToken() {
        return selfInfo.getAccess_token();
    }

    public void setShoppingCar(EchShoppingCar shoppingCar) {
        // Hands the new cart to reloadCart on the shared instance rather than replacing it, so
        // holders of getShoppingCar's result keep the same object.
        EchShoppingCar.getInstance().reloadCart(shoppingCar);
    }

    public void sendTracker(String screenName) {
        Log.d("sendTracker", screenName);
        // Fetches the tracker lazily when init has not set it, and returns silently when none is
        // available.
        if (this.tracker == null) {
            this.tracker = EasyTracker.getInstance(context);
            if (this.tracker == null) {
                return;
            }
        }
        // Sets the screen name for this hit, then sends it as an app-view event.
        this.tracker.set("&cd", screenName);
        this.tracker.send(MapBuilder.createAppView().build());
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void loginCheck() throws ClientException {
        // Throws ClientException with status 401 when isLogin is false.
        if (!isLogin()) {
            throw new ClientException(401, "You have to login");
        }
    }

    public void setPushNotificationId(String pushNotificationId) {
        // An empty id is ignored. The stored value reaches the server only on the next
        // registerDevice, which is called from initDevice.
        if (!StringUtils.isEmpty(pushNotificationId)) {
            this.pushNotificationId = pushNotificationId;
        }
    }

}
