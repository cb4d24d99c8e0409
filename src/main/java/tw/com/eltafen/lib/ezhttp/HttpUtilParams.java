/*
 * Describes one HTTP request for EzHttp: URL, method, HttpParams entries, headers, an entity and
 * the client class. Builder fills defaults (GET, empty maps, DefaultHttpClient), drops blank
 * headers and null params, and build checks that a method is set; the static create helpers wrap
 * it for GET and POST. The HttpMethod enum maps each method name to an Apache request class and
 * makes a new request object on demand, which getRequest exposes.
 */
package tw.com.eltafen.lib.ezhttp;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtilParams {
	private static String TAG = "HttpUtilParams";
	private Map<String, Object> params;
	private Map<String, String> headers;
	private Class<? extends DefaultHttpClient> cls;
	private String url;
	private HttpEntity entity;
	private HttpMethod request;

	public HttpUtilParams(String url, HttpMethod request, Map<String, Object> params,
			Map<String, String> headers, Class<? extends DefaultHttpClient> cls, HttpEntity entity) {
		super();
		this.url = url;
		this.request = request;
		this.params = params;
		this.headers = headers;
		this.cls = cls;
		this.entity = entity;
	}

	public String getUrl(){
		return url;
	}
	public Map<String, Object> getParams() {
		return params;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public Class<? extends DefaultHttpClient> getHttpClientCls() {
		return cls;
	}

	public HttpRequestBase getRequest() {
		// Each call returns a new request instance, or null if the method's class could not be
		// instantiated.
		return this.request.getMethod();
	}

	public HttpEntity getEntity() {
		return entity;
	}
	
	public static HttpUtilParams createGetParams(String url, Map<String, String> headers){
		Builder builder = new Builder(url);
		builder.method(HttpMethod.GET);
		// A null header map is allowed here and gives a request with no headers.
		if (headers != null) {
			for (Map.Entry<String, String> h:headers.entrySet()){
				builder.addHeader(h.getKey(), h.getValue());
			};
		}
		return builder.build();
	}
	public static HttpUtilParams createGetParam(String url){
		return createGetParams(url, null);
	}
	public static HttpUtilParams createPostParam(String url, Map<String, String> headers,
			HttpEntity entity){
		Builder builder = new Builder(url);
		builder.method(HttpMethod.POST);
		for (Map.Entry<String, String> h:headers.entrySet()){
			builder.addHeader(h.getKey(), h.getValue());
		};
		// The entity may be null, in which case EzHttp sends the POST without a body.
		builder.entity(entity);
		return builder.build();
	}

	
	public static class Builder{
		private Map<String, Object> params;
		private Map<String, String> headers;
		private Class<? extends DefaultHttpClient> cls;
		private HttpMethod request;
		private HttpEntity entity;
		private String url;

		public Builder(String url) {
			request = HttpMethod.GET;
			params = new HashMap<String, Object>();
			headers = new HashMap<String, String>();
			cls = DefaultHttpClient.class;
			// Checked after the defaults are set; an empty or null URL throws AssertionError,
			// which is an Error rather than an Exception.
			if("".equals(url) || url == null){
				throw new AssertionError("url cannot be empty or null");
			}
			this.url = url;
		}
		
		public Builder(String url, HttpUtilParams param){
			this(url);
			if (param == null){
				throw new AssertionError("param cannot be null");
			}
			Builder builder = this;
			for (Map.Entry<String, String> h : param.getHeaders().entrySet()){
				builder.addHeader(h.getKey(), h.getValue());
			}
			builder.addHeaders(param.getHeaders());
			builder.addParams(param.getParams());
			for (Map.Entry<String, Object> params : param.getParams().entrySet()){
				builder.addParam(params.getKey(), params.getValue());
			}
			builder.entity(param.getEntity());
			// The method is recovered from the request's method name, so a PATCH request
			// (HttpPatch reports "PATCH") maps back to HttpMethod.PATCH.
			builder.method(HttpMethod.valueOf(param.getRequest().getMethod()));
		}
		

		public Builder addParam(String key, Object param){
			// Entries with an empty or null key or a null value are dropped silently, and a
			// repeated key replaces the earlier value.
			if (!"".equals(key) && key != null && param != null) {
				params.put(key, param);
			}
			return this;
		}
		public Builder addParams(Map<String, Object> params){
			if (params != null) {
				// putAll copies the entries without the per-entry filtering that addParam applies.
				this.params.putAll(params);
			}
			return this;
		}
		public Builder addHeader(String key, String value){
			// Empty values are dropped too, so no header with an empty value can be added through
			// this method.
			if (!"".equals(key) && key != null && !"".equals(value) && value != null) {
				headers.put(key, value);
			}
			return this;
		}
		public Builder addHeaders(Map<String, String> headers){
			if (headers != null) {
				this.headers.putAll(headers);
			}
			return this;
		}
		public Builder defaultHttpClientCls(Class<? extends DefaultHttpClient> cls){
			if (cls != null) {
				this.cls = cls;
			}
			return this;
		}
		public Builder method(HttpMethod request){
			this.request = request;
			return this;
		}
		public Builder entity(HttpEntity entity){
			this.entity = entity;
			return this;
		}
		public HttpUtilParams build(){
			check();
			// The builder's own maps are passed on, not copied, so later builder calls also change
			// the built object.
			return new HttpUtilParams(url, request, params, headers, cls, entity);
		}
		
		private void check() {
			// Only reachable after method(null), since the constructor starts with GET.
			if (request == null){
				throw new AssertionError("request cannot be null");
			}
		}
		
	}
	
	public static enum HttpMethod{
		GET("GET"),
		POST("POST") ,
		PATCH("PATCH"),
		PUT("PUT"),
		DELETE("DELETE");
		
		private final String method;
		/**
		 * Filled once when the enum loads, with one entry for every constant, keyed by its method
		 * string.
		 */
		private static Map<String, Class<? extends HttpRequestBase>> map;
		static{
			map = new HashMap<String, Class<? extends HttpRequestBase>>();
			map.put("GET",HttpGet.class);
			map.put("POST",HttpPost.class);
			map.put("PATCH",HttpPatch.class);
			map.put("PUT",HttpPut.class);
			map.put("DELETE",HttpDelete.class);
		}
		HttpMethod(String s){
			method = s;
		}
		
		public HttpRequestBase getMethod(){
			HttpRequestBase request = null;
			if(map.containsKey(method)){
				Class<? extends HttpRequestBase> cls = map.get(method);
				try {
					// newInstance needs a public no-argument constructor; on failure the error is
					// logged and null is returned.
					request= cls.newInstance();
				} catch (Exception e) {
					Log.e(TAG,"getMethod failed", e);
				}
			}
			return request;
		}
		public String toString(){
			return super.toString();
		}
		public static HttpMethod getMethodByName(String name){
			// valueOf is case-sensitive and throws IllegalArgumentException for unknown names, so
			// "get" fails while "GET" returns GET.
			return valueOf(name);
		}
		
		
	}
}
