/*
 * Sends GET, JSON POST and form POST calls through the shared Volley queue in MApplication, each
 * to a path appended to one base URL, and loads network images into ImageViews. Every request
 * reports back through FunCallBack, passing either the response body as a string or the
 * VolleyError text. Image loading builds a single ImageLoader on first use, backed by an in-memory
 * LruCache in front of a disk cache. MApplication.mRequestQueue must exist before any method here
 * runs, and the cancel helpers act on that same queue.
 */
package cn.selnevex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.cache.disklrucachehelper.DiskLruCacheHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Fun {

	/**
	 * Paths are concatenated with no separator added, so callers pass them with a leading slash
	 * such as "/user/loginThird15".
	 */
	private static final String url = System.getProperty("selnevex.server", "http://203.0.113.10:8083/web"); // 接口基址, the selnevex.server property points it elsewhere


	private static ImageLoader mImageLoader;

	/**
	 * Disk tier that getBitmap reads when the memory cache misses.
	 */
	private static DiskLruCacheHelper cacheHelper;


	/**
	 * Guards initImageLoader so the loader and both caches are built once, by whichever image call
	 * comes first.
	 */
	private static boolean isInitLoader = false;

	public static void getStringRequest(final String urls,final FunCallBack callBack) {
	
		// The retry policy set below passes a 0 ms initial timeout, 0 retries and a 1.0 backoff
		// multiplier, so a failed attempt goes straight to onError.
		StringRequest getStrRequest = new StringRequest(Request.Method.GET, url+urls,
				new Response.Listener<String>() {					
					@Override
					public void onResponse(String response) {
						callBack.onResponse(response);					
					}
				},new Response.ErrorListener(){					
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the VolleyError's toString reaches the caller, so the status code
						// and body of an error response are not passed on.
						callBack.onError(error.toString());						
					}					
				});
		// 设置超时时间
		getStrRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
		// 添加到请求队列
		MApplication.mRequestQueue.add(getStrRequest);
		
	}

	public static void postJsonRequest(final String urls,final JSONObject jso,
			final FunCallBack callBack) {
		// Sends jso as the JSON body; the parsed reply is turned back into a string so callers get
		// the same callback type as the string requests.
		JsonObjectRequest postJsonRequest = new JsonObjectRequest(Request.Method.POST,
				url+urls, jso, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				callBack.onResponse(response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callBack.onError(error.toString());
			}
		});
		// 设置超时时间
		postJsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
		
		// 添加到请求队列
		MApplication.mRequestQueue.add(postJsonRequest);	
	}
	
	
	public static void postStrRequest(final String urls,final HashMap<String, String> param,
			final FunCallBack callBack) {
		StringRequest postStrRequest = new StringRequest(Request.Method.POST,
				url + urls, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						callBack.onResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.onError(error.toString());
					}
				}) {
			// Volley encodes the map returned here as the form body of the POST, so each entry of
			// param becomes one form field.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				return param;
			}
		};
		// 设置超时时间
		postStrRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));

		// 添加到请求队列
		MApplication.mRequestQueue.add(postStrRequest);
	}
	
	
	
	/**
	 * Shows icon_stub while the image loads and icon_error if it fails; the declared IOException
	 * comes from initImageLoader on the first call.
	 */
	public static void loadImage(Context context,String urls,ImageView iv) throws IOException{
		//初始化载入
		if(!isInitLoader){
			initImageLoader(context);
			isInitLoader = true;
		}
		mImageLoader.get(urls,  
				ImageLoader.getImageListener(iv,  
						R.drawable.icon_stub, R.drawable.icon_error));
	}
	/**
	 * Same as loadImage, but maxW and maxH let Volley decode the bitmap scaled down to fit those
	 * bounds.
	 */
	public static void loadImageWithSize(Context context,String urls,ImageView iv,int maxW,int maxH) throws IOException{
		//初始化载入
		if(!isInitLoader){
			initImageLoader(context);
			isInitLoader = true;
		}
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv,  
                R.drawable.icon_stub, R.drawable.icon_error);  
  
        // 调用ImageLoader的get()方法加载网络图片  
        mImageLoader.get(urls, listener,maxW,maxH);
	}
	 //初始化图片加载
	private static void initImageLoader(Context context) throws IOException{
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The memory budget is one eighth of the heap limit in bytes, e.g. a 256 MB limit gives a
		// 32 MB bitmap cache.
		int cacheMemory = maxMemory/8;
		cacheHelper = new DiskLruCacheHelper(context);
		final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(cacheMemory){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measures each entry in bytes (row bytes times height), so the cache evicts
				// against the byte budget rather than counting one unit per bitmap.
				return value.getRowBytes()*value.getHeight();
			}
		};
		ImageLoader.ImageCache mImageCache = new ImageLoader.ImageCache() {
        	

			@Override

			public void putBitmap(String url, Bitmap bitmap) {
				// Each fetched bitmap goes to both tiers, so it can still be served from disk
				// after memory evicts it.
				lruCache.put(url,bitmap);
				cacheHelper.put(url, bitmap);
			}
			@Override
			public Bitmap getBitmap(String url) {
				// Memory is checked first, then disk; a disk hit is returned without being copied
				// back into the memory cache.
				return lruCache.get(url)==null? cacheHelper.getAsBitmap(url):lruCache.get(url);
				
			}
		};
		mImageLoader = new ImageLoader(MApplication.mRequestQueue, mImageCache);
	}
	
	
	/**
	 * 取消队列中某个发起的请求
	 * */
	public static void cancelAllReq(Context context){
		// Cancels the queue's requests whose tag equals the given object.
		MApplication.mRequestQueue.cancelAll(context);
	}
	
	/**
	 * 按RequestFilter过滤条件取消请求
	 * */
	public static void cancelSomeReq(RequestQueue.RequestFilter filter){
		MApplication.mRequestQueue.cancelAll(filter);
	}
	
	/**
	 * 按Tag取消一些请求
	 * */
	public static void cancelSomeReq(Object tag){
		MApplication.mRequestQueue.cancelAll(tag);
	}
	
	/**
	 * Implemented by callers of the three request methods; Volley delivers both callbacks on the
	 * main thread.
	 */
	public interface FunCallBack {
		void onResponse(String response);

		void onError(String error);
	}
}
