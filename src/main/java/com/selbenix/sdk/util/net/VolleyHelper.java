package com.selbenix.sdk.util.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Network request tool class: volley<br>
 * <b>String:</b> requestStringGet, requestStringWithParams,
 * requestStringWithHeadersAndParams<br>
 * <b>JSONObject:</b> requestJSONObjectWithEncodingParams,
 * requestJSONObject, requestJSONObjectWithHeader,
 * requestJSONObjectWithParams, requestJSONObjectWithHeaderAndParams,
 * requestPostWithJSONParams<br>
 * <b>Image:</b> requestImageWithoutCache, requestImageViewWithoutCache,
 * requestImageWithCache, requestImageWithCacheSimple,
 * requestImageWithCacheAndHeader, requestAndCacheImage<br>
 * <b>Upload:</b> requestUploadStufs<br>
 * <b>Cancel:</b> cancelRequests<br>
 */
public class VolleyHelper {

	private static VolleyHelper sInstance;
	/**
	 * Shared by every VolleyHelper and set only once, by the first constructor call;
	 * cancelRequests copes with it still being null.
	 */
	private static RequestQueue queue;
	private static String TAG = "VolleyHelper";

	/**
	 * default request policy: timeout 10000ms, retry once
	 */
	private static RetryPolicy defaultPolicy = new DefaultRetryPolicy(
			10000,
			1,
			1.0F);

	/**
	 * The queue is built from the application context, so it never keeps the caller's Activity
	 * alive.
	 */
	private VolleyHelper(Context context) {
		// Double-checked so that two threads constructing at once still create only one
		// RequestQueue.
		if (queue == null) {
			synchronized (VolleyHelper.class) {
				if (queue == null) {
					queue = Volley.newRequestQueue(context
							.getApplicationContext());
				}
			}
		}
	}

	/**
	 * Only the context passed on the first call is used; later contexts are ignored once sInstance
	 * exists.
	 */
	public static VolleyHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VolleyHelper(context);
		}
		return sInstance;
	}

	/**
	 * GET request returning a string, the response may be cached<br>
	 * 
	 * @param url
	 *            request url, also used as the request tag
	 * @param listener
	 *            response listener
	 */
	public void requestStringGet(final String url,
			ResponseListener<String> listener) {
		// The listener serves as both success and error callback, which is why ResponseListener
		// extends both Volley interfaces.
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				listener, listener);
		// No retry policy is set here, so this request keeps Volley's own default rather than
		// defaultPolicy.
		stringRequest.setShouldCache(true);
		// The URL is the tag, so cancelRequests(url) cancels every pending request to that URL
		// made by this class.
		stringRequest.setTag(url);
		queue.add(stringRequest);
	}

	/**
	 * request a string with params, has default timeout and retry policy,
	 * retry once, timeout 10000ms<br>
	 * 
	 * @param method
	 *            request method, see Request.Method
	 * @param url
	 *            request url
	 * @param listener
	 *            request result callback
	 * @param params
	 *            pass parameters to the server
	 */
	public void requestStringWithParams(final int method, final String url,
			ResponseListener<String> listener, final Map<String, String> params) {
		requestStringWithHeadersAndParams(method, url, listener, null, params);
	}

	/**
	 * request a string with headers and params<br>
	 * if headers or params are null, the default implementation (parent's
	 * method) is used
	 * 
	 * @param method
	 *            request method, see Request.Method
	 * @param url
	 *            request url
	 * @param listener
	 *            request result callback
	 * @param headers
	 *            request headers
	 * @param params
	 *            pass parameters to the server
	 */
	public void requestStringWithHeadersAndParams(final int method,
			final String url, ResponseListener<String> listener,
			final Map<String, String> headers, final Map<String, String> params) {
		StringRequest stringRequest = new StringRequest(method, url, listener,
				listener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// A null map falls back to Request's own getParams instead of sending an empty
				// one.
				if (params == null) {
					return super.getParams();
				}
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Same fallback for headers: null means Request's default headers.
				if (headers == null) {
					return super.getHeaders();
				}
				return headers;
			}
		};

		stringRequest.setShouldCache(true);
		stringRequest.setTag(url);
		// defaultPolicy allows one retry with backoff 1.0, so the first attempt waits 10000 ms and
		// the retry waits 20000 ms.
		stringRequest.setRetryPolicy(defaultPolicy);
		queue.add(stringRequest);
	}

	/**
	 * pass parameters to the server and receive json object data, the params
	 * use the default params encoding<br>
	 * 
	 * @param method
	 * @param url
	 * @param listener
	 * @param params
	 */
	public void requestJSONObjectWithEncodingParams(final int method, final String url,
			ResponseListener<JSONObject> listener, final Map<String, String> params) {
		// The JSON body is null here; the params map is form-encoded as the body instead.
		JsonObjectRequest objectRequest = new JsonObjectRequest(method, url, (JSONObject) null,
				listener, listener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				if (params == null) {
					return super.getParams();
				}
				return params;
			}

			@Override
			protected String getParamsEncoding() {
				return super.getParamsEncoding();
			}

			@Override
			public String getBodyContentType() {
				if (params == null) {
					return super.getBodyContentType();
				}
				return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
			}

			@Override
			public byte[] getBody() {
				if (params == null || params.isEmpty()) {
					return super.getBody();
				}
				try {
					StringBuilder encoded = new StringBuilder();
					for (Map.Entry<String, String> entry : params.entrySet()) {
						if (encoded.length() > 0) {
							encoded.append('&');
						}
						encoded.append(URLEncoder.encode(entry.getKey(), getParamsEncoding()))
								.append('=')
								.append(URLEncoder.encode(entry.getValue(), getParamsEncoding()));
					}
					return encoded.toString().getBytes(getParamsEncoding());
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), e);
				}
			}
		};
		objectRequest.setShouldCache(true);
		objectRequest.setTag(url);
		objectRequest.setRetryPolicy(defaultPolicy);
		queue.add(objectRequest);

	}

	/**
	 * JsonObjectRequest returns JSONObject, a JSONObject can be passed to the
	 * server as the request body
	 * 
	 * @param method
	 * @param url
	 * @param params
	 * @param listener
	 */
	public void requestJSONObject(final int method, final String url,
			final JSONObject params, ResponseListener<JSONObject> listener) {
		requestJSONObjectWithHeader(method, url, params, listener, null);
	}

	public void requestJSONObjectWithHeader(final int method, final String url,
			final JSONObject params, ResponseListener<JSONObject> listener,
			final Map<String, String> headers) {
		requestJSONObjectWithHeaderAndParams(method, url, params, listener,
				headers, null);
	}

	public void requestJSONObjectWithParams(final int method, final String url,
			final JSONObject params, ResponseListener<JSONObject> listener,
			final Map<String, String> paramsa) {
		requestJSONObjectWithHeaderAndParams(method, url, params, listener,
				null, paramsa);
	}

	/**
	 * send JSONObject to the server with optional headers and params
	 * 
	 * @param method
	 * @param url
	 * @param params
	 * @param listener
	 * @param headers
	 * @param value
	 */
	public void requestJSONObjectWithHeaderAndParams(final int method,
			final String url, final JSONObject params,
			ResponseListener<JSONObject> listener,
			final Map<String, String> headers, final Map<String, String> value) {
		// Unlike requestJSONObjectWithEncodingParams, this method does not call setShouldCache.
		JsonObjectRequest objectRequest = new JsonObjectRequest(method, url,
				params, listener, listener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				if (headers == null) {
					return super.getHeaders();
				}
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				if (value == null) {
					return super.getParams();
				}
				return value;
			}
		};
		objectRequest.setRetryPolicy(defaultPolicy);
		objectRequest.setTag(url);
		queue.add(objectRequest);
	}

	/**
	 * POST the params as a JSON object to the server and receive a piece of
	 * JSON data returned from the server
	 * 
	 * @param url
	 * @param listener
	 * @param params
	 */
	public void requestPostWithJSONParams(final String url,
			ResponseListener<JSONObject> listener, Map<String, String> params) {
		// Each map entry becomes a top-level string field, e.g. {id=7} is sent as {"id":"7"}.
		JsonObjectRequest objectRequest = new JsonObjectRequest(Method.POST, url,
				new JSONObject(params), listener, listener);
		objectRequest.setRetryPolicy(defaultPolicy);
		objectRequest.setTag(url);
		queue.add(objectRequest);

	}

	/**
	 * request the loading of pictures, if maxWidth and maxHeight are both 0
	 * the image is not scaled down<br>
	 * <b>note:</b> the image is not stored in an ImageLoader image cache
	 * 
	 * @param url
	 * @param maxWidth
	 * @param maxHeight
	 * @param decodeConfig
	 * @param listener
	 */
	public void requestImageWithoutCache(final String url,
			final int maxWidth, final int maxHeight,
			final Config decodeConfig, ResponseListener<Bitmap> listener) {
		// A 0 for both maxWidth and maxHeight decodes at full size. With RGB_565 a pixel takes 2
		// bytes, so a 1000x1000 image needs about 2 MB instead of 4 MB with ARGB_8888.
		ImageRequest imageRequest = new ImageRequest(url, listener, maxWidth,
				maxHeight, decodeConfig, listener);
		imageRequest.setShouldCache(true);
		imageRequest.setTag(url);
		queue.add(imageRequest);
	}

	/**
	 * request an image without scaling (use RGB_565 Config)<br>
	 * 
	 * @param url
	 * @param listener
	 */
	public void requestImageViewWithoutCache(final String url,
			ResponseListener<Bitmap> listener) {
		requestImageViewWithoutCache(url, Config.RGB_565, listener);
	}

	/**
	 * request an image without scaling, decoded with the given Config<br>
	 * <b>note:</b> the image is not stored in an ImageLoader image cache
	 * 
	 * @param url
	 * @param decodeConfig
	 * @param listener
	 */
	public void requestImageViewWithoutCache(final String url,
			final Config decodeConfig, ResponseListener<Bitmap> listener) {
		requestImageWithoutCache(url, 0, 0, decodeConfig, listener);
	}

	/**
	 * request an image through an ImageLoader with the given cache and display
	 * it in the ImageView, showing the default image while loading and the
	 * error image on failure
	 * 
	 * @param url
	 * @param imageView
	 * @param cache
	 * @param defaultImageResId
	 * @param errorImageResId
	 */
	public void requestImageWithCache(final String url, ImageView imageView,
			ImageCache cache, int defaultImageResId, int errorImageResId) {
		requestImageWithCache(url, imageView, cache, defaultImageResId,
				errorImageResId, 0, 0);
	}

	public void requestImageWithCache(final String url, ImageView imageView,
			ImageCache cache, int defaultImageResId, int errorImageResId,
			int maxWidth, int maxHeight) {

		// A new ImageLoader is built on every call, so only the ImageCache passed in carries
		// images from one call to the next.
		ImageLoader imageLoader = new ImageLoader(queue, cache);
		ImageListener imageListener = ImageLoader.getImageListener(imageView,
				defaultImageResId, errorImageResId);
		// maxWidth and maxHeight are part of the cache key, so the same URL at other sizes is
		// cached separately.
		imageLoader.get(url, imageListener, maxWidth, maxHeight);

	}

	/**
	 * request an image through an ImageLoader with the given cache and
	 * listener
	 * 
	 * @param url
	 * @param cache
	 * @param listener
	 */
	public void requestImageWithCacheSimple(final String url, ImageCache cache,
			ImageListener listener) {
		ImageLoader imageLoader = new ImageLoader(queue, cache);
		imageLoader.get(url, listener);
	}

	/**
	 * for some pictures need header verification
	 * 
	 * @param url
	 * @param params
	 *            request headers
	 * @param listener
	 */
	public void requestImageWithCacheAndHeader(final String url,
			final Map<String, String> params, ResponseListener<Bitmap> listener) {
		// In this method the params map holds request headers, not body parameters.
		ImageRequest imageRequest = new ImageRequest(url, listener, 0, 0,
				Config.RGB_565, listener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// A null map falls back to Request's default headers.
				if (params != null) {
					return params;
				}
				return super.getHeaders();
			}
		};
		imageRequest.setRetryPolicy(defaultPolicy);
		imageRequest.setTag(url);
		imageRequest.setShouldCache(true);
		queue.add(imageRequest);
	}

	/**
	 * Both callbacks are no-ops; it exists for requests whose only purpose is to fill the
	 * ImageCache.
	 */
	public class SimpleImageListener implements ImageListener {

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageContainer container, boolean immediate) {
		}

	}

	/**
	 * request the image only to store it in the given cache
	 * 
	 * @param url
	 * @param cache
	 */
	public void requestAndCacheImage(String url, ImageCache cache) {
		// The result is discarded, and errors are silently dropped.
		requestImageWithCacheSimple(url, cache, new SimpleImageListener());
	}

	/**
	 * upload files to the server<br>
	 * 
	 * @param url
	 * @param key
	 * @param files
	 * @param params
	 * @param listener
	 */
	public void requestUploadStufs(String url, String key, List<File> files,
			Map<String, String> params, ResponseListener listener) {
		VolleyUploadRequest uploadRequest = new VolleyUploadRequest(url, key,
				files, params, listener);
		uploadRequest.setRetryPolicy(defaultPolicy);
		uploadRequest.setTag(url);
		queue.add(uploadRequest);
	}

	/**
	 * cancel all requests with this tag, avoid invalid requests
	 * 
	 * @param tag
	 */
	public void cancelRequests(String tag) {
		// The queue is null only until the first getInstance call; cancelling before then does
		// nothing.
		if (queue != null) {
			queue.cancelAll(tag);
		}
	}

	/**
	 * build the cache key of an image request
	 * 
	 * @param url
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static String getCacheKey(String url, int maxWidth, int maxHeight) {
		return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
				.append("#H").append(maxHeight).append(url).toString();
	}

	/**
	 * get cache key by default, maxWidth=0 maxHeight=0
	 * 
	 * @param url
	 * @return
	 */
	public static String getCacheKey(String url) {
		return getCacheKey(url, 0, 0);
	}

	/**
	 * One object is both callbacks, so every request method here passes the same listener twice.
	 */
	public interface ResponseListener<T> extends Response.ErrorListener, Response.Listener<T> {
	}

}
