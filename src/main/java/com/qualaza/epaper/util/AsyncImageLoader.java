/*
 * Loads bitmaps off the calling thread through three levels: a memory cache keyed by URL, then a
 * file in savePath named after the URL's last segment, then a network download that also writes
 * that file. loadBitmap returns a memory hit at once; otherwise it returns null and queues the
 * work on a thread pool. Results, and a loading signal before any download, are posted back
 * through a Handler to the caller's ImageCallback. The cache map is touched by both the caller and
 * the pool threads, which is why it is synchronized.
 */
package com.qualaza.epaper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.twentyfirstsq.sdk.io.IOUtil;
import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * 异步图片加载
 */
public class AsyncImageLoader
{
    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure. An entry
     * whose bitmap was reclaimed stays in the map and counts as a miss.
     */
    public Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    /**
     * At most 20 loads run at once; further requests wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(20);
    /**
     * A Handler created with no arguments binds to the Looper of the thread that builds the
     * loader. Construct it on the UI thread so the callbacks run there.
     */
    private final Handler handler = new Handler();
    
    private Context context;
    
    /**
     * 图像加载的回调
     */
    public interface ImageCallback
    {
        /**
         * Receives null when neither the local file nor the download produced a bitmap.
         */
        void imageLoaded(Bitmap imageDrawable);
        
        /**
         * Invoked only just before a network download, never for memory or file hits.
         */
        void setLoadingResource();
    }
    
    public AsyncImageLoader(Context context)
    {
        this.context = context;
    }
    
    /**
     * 异步加载图像
     * 
     * @param savePath 缓存路径
     * @param imageUrl 图像网络路径
     * @param callback
     * @return 内存缓存中的图像，没有则返回null
     */
    public Bitmap loadBitmap(final String savePath, final String imageUrl,
            final ImageCallback callback)
    {
        
        // On a memory hit no callback is invoked, so the caller must use the returned bitmap
        // itself.
        if (imageCache.containsKey(imageUrl))
        {
            
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
            if (softReference.get() != null)
            {
                return softReference.get();
            }
        }
        
        // There is no deduplication: two calls for the same URL before the first finishes each
        // queue a task and each may download.
        executorService.submit(new Runnable()
        {
            
            public void run()
            {
                
                try
                {
                    final Bitmap bitmap;
                    
                    // 优先本地加载
                    Bitmap localBitmap = loadImageFromLocal(savePath, imageUrl);
                    if (localBitmap != null)
                    {
                        bitmap = localBitmap;
                    }
                    else
                    {
                        handler.post(new Runnable()
                        {
                            
                            public void run()
                            {
                                callback.setLoadingResource();
                            }
                        });
                        // The Handler runs posts in order, so setLoadingResource always reaches
                        // the callback before imageLoaded.
                        bitmap = loadImageFromUrl(savePath, imageUrl);
                    }
                    
                    // A failed load stores a reference to null. The next loadBitmap sees get()
                    // return null and tries again.
                    imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                    // 调用回调函数更改图像显示
                    final Bitmap loadedBitmap = bitmap;
                    handler.post(new Runnable()
                    {
                        
                        public void run()
                        {
                            callback.imageLoaded(loadedBitmap);
                        }
                    });
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
            
        });
        
        return null;
    }
    
    /**
     * 从在线地址加载图像
     * 
     * @param savePath 本地保存路径
     * @param imageUrl 在线图像地址
     * @return
     */
    protected Bitmap loadImageFromUrl(String savePath, String imageUrl)
    {
        Bitmap bitmap = null;
        // A null or empty URL makes no request and yields null.
        if (imageUrl != null && imageUrl.length() > 0)
        {
            // Example: ".../paper/01_340.png" splits on '/' to give "01_340.png", which is saved
            // as savePath + "01_340.png". savePath must therefore end with a separator. URLs on
            // different paths that share a last segment share one file.
            String[] urlParts = imageUrl.split("\\/");
            String imageName = urlParts[urlParts.length - 1];
            
            bitmap = WebUtil.getImageBitmapFromUrl(context, imageUrl);
            
            if (bitmap != null)
            {
                try
                {
                    // 保存到本地
                    IOUtil.saveImage2Local(bitmap, savePath + imageName);
                }
                catch (IOException e)
                {
                    // A failed write still returns the downloaded bitmap; only later file lookups
                    // for it will miss.
                    e.printStackTrace();
                }
            }
        }
        
        return bitmap;
    }
    
    /**
     * 从本地读取图片
     * 
     * @param savePath
     * @param imageUrl
     * @return
     */
    private Bitmap loadImageFromLocal(String savePath, String imageUrl)
    {
        Bitmap bitmap = null;
        if (imageUrl != null && imageUrl.length() > 0)
        {
            // The file is named exactly as in loadImageFromUrl, so an image saved there is found
            // here on later loads.
            String[] urlParts = imageUrl.split("\\/");
            String imageName = urlParts[urlParts.length - 1];
            bitmap = IOUtil.loadLocalImage(savePath + imageName);
            if (bitmap == null)
            {
                bitmap = null;
            }
        }
        
        return bitmap;
    }
}
