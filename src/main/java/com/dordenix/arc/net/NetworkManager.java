package com.dordenix.arc.net;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dordenix.arc.bean.Result;

/**
 * Process-wide holder of the SDK's one Volley request queue and of the image loader. It keeps
 * only the application context, so a passed Activity is not held.
 */
public final class NetworkManager {

    private static NetworkManager instance;

    private final Context context;
    private final RequestQueue requestQueue;

    private NetworkManager(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Replies come back as the Result envelope. Code 0 goes to onSuccess and any other code to
     * onFailure; transport errors, unreadable replies and a cancelled wait dialog go to onError.
     */
    public interface ResponseCallback<T> {
        void onSuccess(Result<T> result);

        void onFailure(Result<T> result);

        void onError(VolleyError error);
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    /**
     * The loader is set up with its default configuration on first use.
     */
    public synchronized ImageLoader getImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        return imageLoader;
    }

    /**
     * Images are cached in memory and on disk. The listener may be null.
     */
    public void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        getImageLoader().displayImage(url, imageView, options, listener);
    }
}
