/*
 * Backs a ViewPager of album photos, one page per AlbumItem, each page inflated from
 * zoom_imageview with a spinner over the image. A page whose image file is absent from
 * AppConfig.imageDir starts an ImageDownloader; the file is named by the last path segment of the
 * item's title. The downloader's handler messages either report an error and hide the spinner or,
 * on completion, hand the file to showCachedImage. showCachedImage decodes the file, attaches a
 * PhotoViewAttacher and hides the spinner, and a tap then toggles the four chrome views given to
 * setChromeViews, which must be called before any tap. The context must be an Activity, because
 * the constructor casts it to one.
 */
package com.qualaza.epaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.AlbumItem;
import com.qualaza.epaper.widget.RoundProgressBar;
import com.qualaza.epaper.widget.ZoomImageView;
import com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCache;
import unnamed.AppConfig;
import unnamed.DisplayOptions;
import unnamed.ImageDisplayConfig;
import unnamed.ImageDownloader;
import unnamed.ImageLoader;
import uk.co.senab.photoview.PhotoViewAttacher;
import unnamed.ToastUtil;

public class AlbumAdapter extends PagerAdapter
{

    /**
     * Used for the Activity cast in the constructor and for inflation, toasts and bitmap loading.
     */
    private Context context;

    /** The page views */
    private List<View> pageViews;

    /** The album items. */
    private List<AlbumItem> albumItems;

    /** The album title. */
    private String albumTitle;

    /** The album date. */
    private String albumDate;

    /** The album source. */
    private String albumSource;

    /**
     * Screen width and height in pixels from the default display, read once at construction.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * One flag for the whole adapter, so the chrome state set by a tap on one page carries over to
     * taps on every other page.
     */
    private boolean chromeHidden;

    /**
     * Set up in the constructor with RGB_565 and the displayer built from the context.
     */
    private DisplayOptions displayOptions = new DisplayOptions();

    /** The image loader. */
    private ImageLoader imageLoader;

    /** The image decoding options. */
    private BitmapFactory.Options decodeOptions;

    /**
     * Set to true by showCachedImage, the only place in this class that writes it.
     */
    private boolean loadingStarted = false;

    /** Whether a failed decode of a cached image starts a new download. */
    private boolean decodeRetryAllowed = true;

    private ViewTreeObserver viewTreeObserver;

    private int pageIndex;

    private View divider;

    private RelativeLayout titleLayout;

    private LinearLayout toolbarLayout;

    private RelativeLayout bottomLayout;

    private PhotoViewAttacher photoAttacher;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter. Only what 1 is acted on, and it stops and hides the spinner in obj.
     */
    private Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            // The cast runs before the switch, so every message sent here must carry a
            // ProgressWheel or null in obj.
            ProgressWheel procressBar = (ProgressWheel) message.obj;
            switch (message.what)
            {
                case 1:
                    if (procressBar != null)
                    {
                        procressBar.stopSpinning();
                        procressBar.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Instantiates a new album adapter.
     *
     * @param context    the context
     * @param albumItems the album items.
     */
    public AlbumAdapter(Context context, List<AlbumItem> albumItems, String albumTitle, String albumDate, String albumSource)
    {
        super();
        this.context = context;
        this.albumItems = albumItems;
        pageViews = new ArrayList<View>();
        this.albumTitle = albumTitle;
        this.albumDate = albumDate;
        this.albumSource = albumSource;
        this.imageLoader = new ImageLoader(context);
        this.imageLoader.setLoadingImage(R.drawable.default_thumb_large);

        this.displayOptions.setBitmapConfig(Bitmap.Config.RGB_565);
        this.displayOptions.setDisplayer(ImageDisplayConfig.create(context));

        // Throws ClassCastException if the context is not an Activity.
        WindowManager wm = ((Activity) context).getWindowManager();
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.screenHeight = wm.getDefaultDisplay().getHeight();

        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and the purgeable and
        // input-shareable flags let older Android versions reclaim the pixel memory.
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        this.decodeOptions.inPurgeable = true;
        this.decodeOptions.inInputShareable = true;
    }

    /**
     * Must run before the first photo tap, because the tap listener sets the visibility of these
     * views without null checks. The layoutLayout argument becomes the toolbar.
     */
    public void setChromeViews(LinearLayout layoutLayout, RelativeLayout titleLayout,
                               RelativeLayout bottomLayout, View divider)
    {
        this.toolbarLayout = layoutLayout;
        this.titleLayout = titleLayout;
        this.bottomLayout = bottomLayout;
        this.divider = divider;
    }

    /**
     * Builds a page for every item with a non-empty title, using the same cache-or-download choice
     * as instantiateItem, and appends each page to pageViews. A null or empty albumItems adds
     * nothing.
     */
    private void initPages()
    {
        if (this.albumItems == null || this.albumItems.size() <= 0)
        {
            return;
        }
        for (AlbumItem item : this.albumItems)
        {

            View view = LayoutInflater.from(context).inflate(R.layout.zoom_imageview, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.album_photo);
            ProgressWheel progressBar = (ProgressWheel) view.findViewById(R.id.progressBar);
            if (item.getTitle() != null && item.getTitle().length() > 0)
            {
                String picUrl = item.getTitle();
                // The cache key is the text after the last slash. A title with no slash uses the
                // whole string, since lastIndexOf returns -1 and substring then starts at 0.
                String imgName = picUrl.substring(picUrl.lastIndexOf("/") + 1);
                if (!AppCache.getInstance().exists(AppConfig.imageDir + imgName))
                {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.spin();
                    this.downloadImage(item, imageView, progressBar);
                }
                else
                {
                    showCachedImage(item, imageView, progressBar);
                }
                pageViews.add(view);
            }
        }
    }

    @Override
    public int getCount()
    {
        // Counts every item, including those with empty titles that get a blank page in
        // instantiateItem.
        return this.albumItems != null ? this.albumItems.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.zoom_imageview, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.album_photo);
        ProgressWheel progressBar = (ProgressWheel) view.findViewById(R.id.progressBar);
        // With a null or empty title, the inflated page is still added to the pager, blank, but it
        // is not tracked in pageViews.
        if (albumItems.get(position).getTitle() != null && albumItems.get(position).getTitle().length() > 0)
        {
            String picUrl = albumItems.get(position).getTitle();
            String imgName = picUrl.substring(picUrl.lastIndexOf("/") + 1);
            // For a title ending in /a/p1.jpg, the file checked is AppConfig.imageDir plus p1.jpg.
            // If it exists, it is decoded at once; otherwise the spinner runs until the download
            // handler reports back.
            if (!AppCache.getInstance().exists(AppConfig.imageDir + imgName))
            {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.spin();
                this.downloadImage(albumItems.get(position), imageView, progressBar);
            }
            else
            {
                showCachedImage(albumItems.get(position), imageView, progressBar);
            }
            pageViews.add(view);
        }
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) object);
        // Removing a view that was never added to pageViews leaves the list unchanged.
        pageViews.remove(object);
    }

    /**
     * Downloads the image of the album item and shows it when done.
     *
     * @param item           the album item.
     * @param zoomImageView  the image view.
     * @param progressBar    the progress bar
     */
    private void downloadImage(AlbumItem item, ImageView zoomImageView, final ProgressWheel progressBar)
    {
        // The directory is checked first. If that check fails, a toast saying the image storage
        // directory could not be created is shown and no download starts.
        if (!AppCache.getInstance().checkDir(AppConfig.imageDir, false))
        {
            ToastUtil.showToast(this.context, "创建图片存储目录失败");
        }
        else
        {
            // One handler is made per download, and it captures this page's progress bar, so each
            // reply affects only its own page.
            Handler pageHandler = new Handler()
            {
                @Override
                public void handleMessage(Message message)
                {
                    int resultCode = message.what;
                    // A new Message is built on each call because a Message that has been sent
                    // cannot be sent again. Its what of 1 tells progressHandler to stop and hide
                    // this page's spinner.
                    Message msg = new Message();
                    msg.obj = progressBar;
                    msg.what = 1;
                    switch (resultCode)
                    {
                        // Negative codes are failures: -1 is an invalid image URL, -2 a storage
                        // directory that could not be created, -3 no network connection, and -4 an
                        // exception while downloading. Each shows its toast and hides the spinner.
                        case -1:
                            ToastUtil.showToast(context, "图片URL不合法");
                            progressHandler.sendMessage(msg);
                            break;

                        case -2:
                            ToastUtil.showToast(context, "创建图片存储目录失败");
                            progressHandler.sendMessage(msg);
                            break;

                        case -3:
                            ToastUtil.showToast(context, "没有可用的网络连接");
                            progressHandler.sendMessage(msg);
                            break;

                        case -4:
                            ToastUtil.showToast(context, "下载图片时发生异常");
                            progressHandler.sendMessage(msg);
                            break;

                        // Code 1 carries a count in arg2, and nothing on screen changes.
                        case 1:
                            int read = message.arg2;
                            break;

                        case 2:
                            // Code 2 marks a finished download. Its obj is an Object array holding
                            // the item at index 1 and the image view at index 2, while the
                            // progress bar is the one captured by this handler.
                            Object[] result = (Object[]) message.obj;
                            AlbumItem data = (AlbumItem) result[1];

                            ImageView zoomImageView2 = (ImageView) result[2];
                            // The image is read back from the cache. If that decode still fails,
                            // the spinner is hidden and no further download is started.
                            decodeRetryAllowed = false;
                            showCachedImage(data, zoomImageView2, progressBar);
                            decodeRetryAllowed = true;
                            break;
                        // Any other code also hides the spinner.
                        default:
                            progressHandler.sendMessage(msg);
                            break;
                    }
                    super.handleMessage(message);
                }
            };
            // The downloader receives this handler, the item's title as the URL, the target
            // directory, the item and the view, and it reports back through the handler.
            ImageDownloader iDownloader = new ImageDownloader(context, pageHandler, item.getTitle(), AppConfig.imageDir, item, zoomImageView);
            iDownloader.start();
        }
    }

    /**
     * Show the cached image on the device
     *
     * @param item       the album item
     * @param imageView  the image view.
     * @param progressBar the progressBar view.
     */
    private void showCachedImage(AlbumItem item, ImageView imageView, ProgressWheel progressBar)
    {
        this.loadingStarted = true;
        String savePath = MyApplication.photoHtml;
        String picUrl = item.getTitle();
        String imgName = picUrl.substring(picUrl.lastIndexOf("/") + 1);
        DisplayMetrics dm = ToastUtil.getDisplayMetrics(context);
        // A null result sends control to one of the two fallback branches below.
        Bitmap loadedImageCopy = ToastUtil.loadBitmap(context, AppConfig.imageDir + imgName, 2);
        if (loadedImageCopy != null)
        {
            float bitmapWidth = loadedImageCopy.getWidth() * 1.0f;
            float bitmapHeight = loadedImageCopy.getHeight() * 1.0f;
            int windowWidth = dm.widthPixels;
            int windowHeight = dm.heightPixels;
            // When either side is at least three times the window's size, the file is loaded again
            // with 4 in place of 2. For a 1080x1920 window, a 3300x2000 image gives 3.06 on width
            // and is loaded again, while a 2000x3000 image gives 1.85 and 1.56 and is kept.
            if (bitmapWidth / windowWidth >= 3.0f || bitmapHeight / windowHeight >= 3.0f)
            {
                loadedImageCopy = ToastUtil.loadBitmap(context, AppConfig.imageDir + imgName, 4);
            }
            imageView.setImageBitmap(loadedImageCopy);
            // A new PhotoViewAttacher is made per shown image. The field keeps only the most recent
            // one.
            photoAttacher = new PhotoViewAttacher(imageView);
            photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
            {
                @Override
                public void onPhotoTap(View view, float x, float y)
                {
                    // 隐藏或显示标题
                    if (!chromeHidden)
                    {
                        chromeHidden = true;
                        titleLayout.setVisibility(View.GONE);
                        toolbarLayout.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        chromeHidden = false;
                        titleLayout.setVisibility(View.VISIBLE);
                        toolbarLayout.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Taps outside the image change nothing.
                public void onOutsidePhotoTap()
                {
                }
            });
            // The spinner is hidden only after the bitmap and tap handling are in place.
            progressBar.stopSpinning();
            progressBar.setVisibility(View.GONE);
        }
        else if (decodeRetryAllowed)
        {
            // The isSpinning check keeps a spinner that was already started by instantiateItem
            // from being restarted.
            if (!progressBar.isSpinning())
            {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.spin();
            }
            downloadImage(item, imageView, progressBar);
        }
        else
        {
            progressBar.stopSpinning();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the zoom image and hides the loading progress.
     */
    private void showZoomView(ZoomImageView zoomImageView, RelativeLayout progressLayout)
    {
        zoomImageView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the loaing status
     *
     * @param progressBar  the progress bar.
     * @param progressText the text progress.
     */
    private void showLoadingState(RoundProgressBar progressBar, RelativeLayout progressLayout, TextView progressText, ZoomImageView zoomIamgeView)
    {
        // Does the reverse of showZoomView on the same pair of views. It also keeps the progress
        // text hidden and makes the overlay non-clickable.
        zoomIamgeView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.GONE);
    }

    /**
     * Update the current progress of the progress bar.
     *
     * @param progressBar the progressbar
     * @param progress    the progress value
     */
    private void updateProgress(RoundProgressBar progressBar, int progress)
    {
        progressBar.setProgress(progress);
    }

    /**
     * ViewPager calls this ViewGroup overload, which does the same removal as the View overload
     * directly instead of forwarding to it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
        pageViews.remove(object);
    }
}
