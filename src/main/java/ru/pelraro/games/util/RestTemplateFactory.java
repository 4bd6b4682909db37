/*
 * Keeps one shared RestTemplate whose HTTP client stores cookies in a PersistentCookieStore. init
 * must run before the getters, which return the static fields as they stand and so give null
 * before it.
 */
package ru.pelraro.games.util;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.impl.client.DefaultHttpClient;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class RestTemplateFactory {

	private static RestTemplate restTemplate;
	private static HttpComponentsClientHttpRequestFactory clientHttpRequestFactory;
    private static DefaultHttpClient client; 
	
	public static void init(Context context){
		if (restTemplate == null){
			if(clientHttpRequestFactory == null){
				clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();
				client = HttpClientFactory.getNewHttpClient();
				client.setCookieStore(new PersistentCookieStore(context));
				clientHttpRequestFactory.setHttpClient(client);
			}
			// The true argument keeps the default message converters.
			restTemplate = new RestTemplate(true, clientHttpRequestFactory);
		}
	}
	
	public static RestTemplate getRestTemplateInstance(Context context){
		return restTemplate;
	}
	
	/**
	 * The fields keep their values afterwards, so a later init call returns without building a new
	 * client.
	 */
	public static void shutDownHttpClient(){
		if(clientHttpRequestFactory != null){
			clientHttpRequestFactory.destroy();
		}
	}
	
	public static DefaultHttpClient getClient(){
		return client;
	}
	
	/**
	 * Needs init first, since client is null until then.
	 */
	public static void clearCookies(){
		client.getCookieStore().clear();
	}
}
