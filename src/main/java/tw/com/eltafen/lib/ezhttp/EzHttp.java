/*
 * Sends HTTP requests with the Apache client. executeRequest reads a request description from
 * HttpUtilParams, turns its param map into HttpParams, copies the URL, entity and headers onto the
 * request, builds a fresh client through createHttpClient and executes it. The timeout, retry and
 * cookie settings live in static fields shared by every caller, so each setter affects every later
 * executeRequest call. With cookie storing on, one shared cookie store is attached through a
 * shared context, so cookies persist across calls and clients. A 3xx reply with a non-empty
 * Location header is followed by a recursive call.
 */
package tw.com.eltafen.lib.ezhttp;

import android.util.Log;

import java.io.IOException;
import java.net.URI;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class EzHttp {
	public static final String TAG = "EzHttp";
	/**
	 * Passed to the retry handler as its requestSentRetryEnabled flag, which decides whether
	 * requests already fully sent may be retried.
	 */
	private static boolean doRetry;
	private static int TIMEOUT_RETRY = 3;
	private static int HTTP_TIMEOUT = 10 * 1000;
	private static boolean isStoreCookie = false;
	private static HttpContext localContext = new BasicHttpContext();
	private static CookieStore cookieStore = new BasicCookieStore();
	
	static {
		doRetry = true;
	}

	public static HttpResponse executeRequest(HttpUtilParams httpUtilParams) throws IOException {
		//配置參數
		Map<String, Object> params = httpUtilParams.getParams();
        
		HttpParams httpParams;
        if(params == null){
            httpParams = createParams(new HashMap<String, Object>());
        }else{
            httpParams = createParams(params);
        }
		
		// Set after the caller's params are copied, so it replaces any connection-timeout entry
		// passed in the map; the default is 10000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
		
		String url = httpUtilParams.getUrl();
		HttpEntity entity = httpUtilParams.getEntity();
		// getRequest builds a new request object on each call, so this one instance must carry
		// every later step.
		HttpRequestBase request = httpUtilParams.getRequest();
		request.setURI(URI.create(url));
		request.setParams(httpParams);
		// Only entity-enclosing requests (POST, PUT, PATCH) take a body; an entity given with GET
		// or DELETE is ignored.
		if (request instanceof HttpEntityEnclosingRequest && entity != null) {
			((HttpEntityEnclosingRequest)request).setEntity(entity);
		}
		Map<String, String> header = httpUtilParams.getHeaders();
		Class<? extends DefaultHttpClient> cls = httpUtilParams.getHttpClientCls();
		if (header != null) {
			Log.d(TAG,"header==========================================");
			for(Map.Entry<String, String> mapEntry: header.entrySet()) {
				Log.d(TAG,mapEntry.getKey());
				request.addHeader(mapEntry.getKey(), mapEntry.getValue());
			}
		}
		
		// A new client with its own connection manager is made per call, so without the shared
		// context below the request only sees that client's own empty cookie store.
		DefaultHttpClient httpClient = createHttpClient(cls);
		
		//配置資料錯誤時的重試機制
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(TIMEOUT_RETRY, doRetry));
		
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		
		Log.d(TAG, "cookie==========================================");
		Log.d(TAG, request.getURI().toString());
		Log.d(TAG, (cookieStore.getCookies().size()==0)?"cookieStore is empty":"");
		for (Cookie cookie:cookieStore.getCookies()){
			Log.d(TAG, cookie.getName());
		}
		
		HttpResponse response;
		// Only this branch passes localContext, so the shared cookieStore is sent and updated only
		// while isStoreCookie is true; cookieClear empties it for later requests.
		if(isStoreCookie){
			// 儲存cookie
			response = httpClient.execute(request, localContext);
		}else{
			response = httpClient.execute(request);
		}
		
		int status_code = response.getStatusLine().getStatusCode();
		
		// Integer division groups codes by hundreds, so 301, 302 and 307 all give 3.
		if (status_code / 100 == 3) {
			// 取得轉向網址
			Header[] headers = response.getAllHeaders();
			for (Header header1 : headers) {
				if ("Location".equals(header1.getName())) {
					String redirect_url = header1.getValue();
					// 轉向網址不為空
					if (!"".equals(redirect_url)) {
						HttpUtilParams param = new HttpUtilParams.Builder(request.getURI().resolve(redirect_url).toString()).build();
						response = executeRequest(param);
						return response;
					}
				}
			}
			
		}
		return response;
	}

	static DefaultHttpClient createHttpClient(Class<? extends DefaultHttpClient> cls){
        if(cls == null){
            cls = DefaultHttpClient.class;
        }
        DefaultHttpClient client= null;
        
        // HTTPS through the platform's default SSLSocketFactory, certificates and host names are verified
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            // The chosen class must have a (ClientConnectionManager, HttpParams) constructor; any
            // failure here falls back to a plain DefaultHttpClient without this scheme registry.
            client = cls.getConstructor(ClientConnectionManager.class,HttpParams.class).newInstance(ccm,params);
        } catch (Exception e) {
        	Log.e(TAG,"createHttpClient failed",e);
        	client = new DefaultHttpClient();
        }
        
        return client;
        
    }
	
	/**
	 * 
	 * 設定請求連線timeout的毫秒數
	 * */
	public static void setTimeout(int timeoutNumber) {
		HTTP_TIMEOUT = timeoutNumber;
	}
	/**
	 *
	 * 設定重試並且設定重試次數
	 * */
	public static void setDoRetry(boolean dore, int retry_times) {
		doRetry = dore;
		// Negative counts are clamped, so setDoRetry(true, -2) stores 0 retries.
		if(retry_times<0){
			retry_times=0;
		}
		TIMEOUT_RETRY = retry_times;

	}
	public static void cookieClear(){
		cookieStore.clear();
	}
	public static CookieStore getCookieStore() {
		
		return cookieStore;
	}

	private static HttpParams createParams(HttpParams httpParams, Map<String, Object> params){
		// Each map entry becomes an HttpParams parameter under the same key, with its value
		// unchanged.
		for (String key : params.keySet()) {
			Object value = params.get(key);
			httpParams.setParameter(key, value);
		}
		return httpParams;
	}
	private static HttpParams createParams(Map<String, Object> params){
		return createParams(new BasicHttpParams(), params);
	}
	
	public static void setIsStoreCookie(boolean isStoreCookie) {
		EzHttp.isStoreCookie = isStoreCookie;
	}

	
}
