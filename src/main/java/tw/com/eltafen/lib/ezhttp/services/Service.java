/*
 * Static helpers for subclasses that build request URLs by plain string concatenation, joining
 * path segments to a base URL and appending query strings from maps of names to value lists. Names
 * and values are inserted without URL encoding.
 */
package tw.com.eltafen.lib.ezhttp.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Service 
{
	protected static String queryURL(String serverUrl,String... types){
		StringBuilder url = new StringBuilder(serverUrl);
		
		if(types != null && types.length > 0){
			
			if("/".equals(String.valueOf(serverUrl.charAt(serverUrl.length()-1)))){
				url.append(types[0]);
			}else{
				url.append("/"+types[0]);
			}
			
			if(types.length<1){
				return url.toString();
			}else{
				for (int i = 1; i < types.length; i++) {
					url.append("/"+types[i]);
				}
			}
		}
		return url.toString()+"/";
	}
	
	/**
	 * Each value becomes its own pair ending in '&': {a:[1,2]} on "u" gives "u?a=1&a=2&"; a null
	 * map gives "u?".
	 */
	protected static String queryParams(String requestURL, Map<String, List<String>> params)
	{
		StringBuilder url = new StringBuilder(requestURL);
		url.append("?");
		
		if(params != null)
		{
			for (Map.Entry<String, List<String>> param : params.entrySet()) 
			{
				List<String> v = param.getValue();
				
				for(String p : v)
				{
					url.append(param.getKey()+"="+p+"&");
				}
			}
		}
		
		return url.toString();
	}
	protected static String queryParamsCommaJoined(String requestURL, Map<String, List<String>> params)
	{
		StringBuilder url = new StringBuilder(requestURL);
		url.append("?");
		url.append(querybind(params, "&"));
		return url.toString();
	}
	/**
	 * Values of one name are comma-joined: {a:[1,2], b:[3]} with "&" gives "a=1,2&b=3" in that map
	 * order; a name with an empty list adds nothing.
	 */
	protected static String querybind(Map<String, List<String>> params,String operator) 
	{
		StringBuilder q= new StringBuilder("");
		if(params!=null)
		{
			int count = 0;
			int params_length = params.size()	;
			for (Map.Entry<String, List<String>> param: params.entrySet()) 
			{
				count++;
				
				List<String> v = param.getValue();
				int length = v.size();
				
				if(length != 0)
				{
					q.append(param.getKey() + "=" + v.get(0));
					
					for(int i=1;i<length;i++)
					{
						String p = v.get(i);
						q.append("," + p);
					}
					
					if(count != params_length)
					{
						q.append(operator);
					}
				}
			}
		}
		return q.toString();
	}
	
	/**
	 * The token is stored under access_token, replacing any earlier value in the caller's map.
	 */
	protected static String queryParamsWithAccessToken(String requestURL, Map<String, List<String>> params,String access_token)
	{
		if(params == null)
		{
			params = new HashMap<String, List<String>>();
		}
		
		List<String> list = new ArrayList<String>();
		list.add(access_token);
		
		params.put("access_token", list);
		
		return queryParams(requestURL,params);
	}
	
	protected static List<String> strings2List(String... strings){
    	
    	List<String> params = new ArrayList<String>();
    	
    	for(int i=0; i<strings.length; i++){
    		params.add(strings[i]);
    	}
    	
    	return params;
    }
}
