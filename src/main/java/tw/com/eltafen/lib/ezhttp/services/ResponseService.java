/*
 * Turns an Apache HttpResponse into its body text or a file on external storage after checking the
 * status. Codes 400 to 599 become a client or server ResponseException that is first passed to any
 * handler registered for that exact code and then thrown. Handlers live in one static map keyed by
 * code string, so a registration made through any instance applies to all.
 */
package tw.com.eltafen.lib.ezhttp.services;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import tw.com.eltafen.lib.ezhttp.SDCardUtils;
import cc.lansatro.echbuy.excetions.ClientException;
import cc.lansatro.echbuy.excetions.EmptyResponseException;
import cc.lansatro.echbuy.excetions.ResponseException;
import cc.lansatro.echbuy.excetions.ServerException;

public class ResponseService 
{
	private final String TAG = getClass().getSimpleName(); 
	public interface ExceptionResponseHandler 
	{
		//exception for business server
		public String getStatusCode();
		/**
		 * Called with the built exception before it is thrown; anything thrown here reaches the
		 * validate caller in place of the original.
		 */
		public void handler(ResponseException responseException) throws Exception;
	}

	public interface ResponseInterface 
	{
		public Object response(HttpEntity httpEntity); 
	}
	
	private final static HashMap<String,ExceptionResponseHandler> handlers = new HashMap<String, ExceptionResponseHandler>();
	
	/**
	 * The first handler for a code wins; a later one with the same code is only logged. Handlers
	 * with a null or empty code are dropped silently.
	 */
	public void registerResponseHandler(ExceptionResponseHandler handler)
	{
		if(handler != null)
		{
			String status_code = handler.getStatusCode();
			if(!TextUtils.isEmpty(status_code))
			{
				if(handlers.containsKey(status_code))
				{
					Log.e(TAG, status_code +" is already register.");
				}
				else
				{
					handlers.put(status_code, handler);
				}
			}
		}
	}
	
	/**
	 * Removes whatever is stored under this handler's code, even a different object that
	 * registered that code.
	 */
	public void unregisterResponseHandler(ExceptionResponseHandler handler)
	{
		if(handler != null)
		{
			String status_code = handler.getStatusCode();
			if(!TextUtils.isEmpty(status_code))
			{
				if(!handlers.containsKey(status_code))
				{
					Log.e(TAG, status_code +" is not register.");
				}
				else
				{
					handlers.remove(status_code);
				}
			}
		}
	}
	
	public void handle(ResponseException responseException) throws Exception
	{
		if(responseException != null)
		{
			// The int status becomes its decimal string, e.g. 404 gives "404", to match the
			// registered keys.
			String status_code = responseException.getStatusCode()+"";
			
			ExceptionResponseHandler exceptionResponseHandlers = handlers.get(status_code);
			
			if(exceptionResponseHandlers != null )
			{
				exceptionResponseHandlers.handler(responseException);
			}
		}
	}
	
	public String validateRequestToString(HttpResponse response,String data) throws ResponseException,EmptyResponseException,IOException,NetworkErrorException,Exception
	{
		if(response==null)throw new NetworkErrorException();
		
		String dataTemp = "";
		// A non-empty data string stands in for the body, so the entity is not read; otherwise the
		// body is decoded as UTF-8, or left empty when there is no entity.
		if(!"".equals(data)&&data!=null)
		{
			dataTemp = data;
		}
		else
		{
			HttpEntity entity = response.getEntity();
			if(entity != null)
			{
				dataTemp = EntityUtils.toString(entity,HTTP.UTF_8);
			}
		}

		checkResponseException(response, dataTemp);

		return dataTemp;
	}
	
	public void validateDownLoadRequestToSDCard(String path,HttpResponse response,ResponseInterface responseInterface) throws ResponseException,EmptyResponseException,IOException,NetworkErrorException,Exception
	{
		if(response==null)throw new NetworkErrorException();

		int statusCode = response.getStatusLine().getStatusCode();

        HttpEntity entity = response.getEntity();
        // The callback gets the entity before the status check, so it runs for error responses
        // too.
        if(responseInterface != null){
        	responseInterface.response(entity);
        }
		// The status is checked before the file is written, so an error body never replaces the
		// file at path.
		checkResponseException(response, "");

		SDCardUtils.writeFile2SDCardWithEntity(path, entity);
	}
	
	private void checkResponseException(HttpResponse response,String dataTemp) throws Exception
	{
		int statusCode = response.getStatusLine().getStatusCode();
		
		Header[] headers = response.getAllHeaders();
		
		// With several Location headers the last one is kept; it is only logged.
		String url = "";
		for(Header header : headers){
			
			if("Location".equals(header.getName())){
				url = header.getValue();
			}
		}
		
		ResponseException exception = null;
		// Integer division picks the status class: 404 / 100 = 4 builds a ClientException, 503 /
		// 100 = 5 a ServerException, and 200 or 302 build none.
		int checkCode = statusCode/100;
		
		switch (checkCode) 
		{
			case 4:
			{
				exception = new ClientException(statusCode,dataTemp);
			}
			break;
	
			case 5: 
			{
				exception = new ServerException(statusCode,dataTemp); 
			}
			break;
		
			default:
			break;
		}
		
		if(exception != null)
		{
			Log.e(TAG, "statusCode : "+url);
			Log.e(TAG, "statusCode : "+statusCode+","+dataTemp);
			
			try
			{
				handle(exception);
				Log.e(TAG, "handle ok");
				// The exception is thrown even after a handler returns normally, so handlers can
				// react to a status but cannot swallow it.
				throw exception;
			}
			catch(Exception e)
			{
				Log.e(TAG, "Exception "+e.getClass().getSimpleName());
				throw e;
			}
			
		}
		else
		{
			Log.d(TAG, "statusCode : "+url);
			Log.d(TAG, "statusCode : "+statusCode+","+dataTemp);
		}
	}
	
}
