/*
 * Loads bitmaps into ImageViews through an in-memory LruCache, an on-disk DiskLruCache and HTTP
 * download, or decodes a local file path directly. display checks the memory cache on the calling
 * thread and otherwise starts a BitmapLoadTask. In the background the task tries memory, then
 * disk, then network, and on the UI thread it shows the result only if the view's tag still equals
 * the URL. Both caches are keyed by the MD5 hex of the URL or path. The disk cache needs
 * setCachePath before the first getInstance, which opens it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.tencent.device.QLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class ImageLoader
{
    /**
     * Keys are hashKeyForDisk output, not raw URLs; sizes are counted in bytes through sizeOf.
     */
    private LruCache<String, Bitmap> memoryCache;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ImageLoader instance;
    private static boolean bypassDiskCache = false;
    //disk缓存目录
    private static File cacheDir;
    //disk缓存实例
    private static DiskLruCache diskCache;
    //disk缓存初始化标记
    private static boolean diskCacheReady = false;
    //缓存目录，需要在对ImageLoader初始化之前，使用主动设置接口明确缓存目录
    public static String cachePath;

    /**
     * Used only when reading disk-cache entries; local files are sampled by calculateInSampleSize
     * instead.
     */
    private BitmapDecoder decoder = new BitmapDecoder();

    /**
     * 主动设置缓存目录，在第一次ImageLoader.getInstance()之前
     */
    public static void setCachePath(String cachePath)
    {
        // A null or empty path is ignored and the earlier value is kept.
        if (!TextUtils.isEmpty(cachePath))
        {
            ImageLoader.cachePath = cachePath;
        }
    }

    /**
     * 初始化Disk缓存.
     */
    private static void initDiskCache()
    {
        // Runs on every getInstance call without locking. Once ready it returns at once; if the
        // space check or open fails, the next call tries again.
        if (!diskCacheReady)
        {

            if (cacheDir == null)
            {
                // cachePath must be set by now, because new File(null) throws
                // NullPointerException. cacheDir is kept across retries.
                cacheDir = new File(cachePath);
            }
            if (!cacheDir.exists())
            {
                cacheDir.mkdirs();
            }

            //如果可用空间不超过10m，不启用DiskCache
            if (getUsableSpace(cacheDir) > 10 * 1024 * 1024)
            {
                try
                {
                    // App version 1 with one value per entry, so reads and writes always use index
                    // 0; the size cap equals the 10 MB free-space threshold.
                    diskCache = DiskLruCache.open(cacheDir, 1, 1, 10 * 1024 * 1024);
                    diskCacheReady = true;
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取Loader实例
     */
    public static ImageLoader getInstance()
    {
        // Double-checked locking creates only one instance even when several threads call this
        // together.
        if (instance == null)
        {
            synchronized (ImageLoader.class)
            {
                if (instance == null)
                {
                    QLog.d("ImageLoader", 2, "getInstance success");
                    instance = new ImageLoader();
                }

            }
        }

        //disk
        initDiskCache();

        return instance;
    }

    /**
     * Holds strong references to started tasks from display until showBitmap removes them.
     */
    private Set<BitmapLoadTask> pendingTasks;

    private ImageLoader()
    {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Example: a 256 MB heap limit gives a 64 MB cache, since sizeOf reports bytes.
        int cacheSize = (int) (maxMemory / 4);
        memoryCache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                return getBitmapSize(key, bitmap);
            }

            protected int getBitmapSize(String key, Bitmap bitmap)
            {
                // For example, a 1000x750 ARGB_8888 bitmap counts as 3,000,000 bytes.
                return bitmap.getByteCount();
            }
        };

        pendingTasks = new HashSet<BitmapLoadTask>();
    }

    /**
     * Nulls are skipped because LruCache rejects null values. The first entry wins and is never
     * replaced here. The presence check looks key up directly, since callers pass it already
     * hashed.
     */
    private void putMemoryCache(String key, Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return;
        }

        Bitmap b = memoryCache.get(key);
        if (b == null)
        {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * 获取内存缓存
     */
    private Bitmap getMemoryCache(String url)
    {
        // Hashes the URL the same way the writers do, so a raw URL finds entries stored under
        // hashed keys.
        String key = hashKeyForDisk(url);
        return memoryCache.get(key);
    }

    /**
     * 计算SampleSize
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int w, int h)
    {
        int width = options.outWidth;
        int height = options.outHeight;
        int reSampleInSize = 1;
        // Samples only when both dimensions exceed the target, and the ratio comes from width
        // alone. Example: a 3000x2000 file with a 1000x800 target gives ratio 3.0 and sample size
        // 3.
        if (width > w && height > h)
        {
            float ratio = (float) width / w;
            reSampleInSize = Math.max(Math.round(ratio), Math.round(ratio));
        }
        return reSampleInSize;
    }

    /**
     * Plain holder for the target width and height that getImageSize works out.
     */
    class ImageSize
    {
        int width;
        int height;

        private ImageSize()
        {
        }
    }

    /**
     * 获取图片View大小
     */
    private ImageSize getImageSize(ImageView view)
    {
        ImageSize imageSize = new ImageSize();

        DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int width = 0;
        int height = 0;
        if (layoutParams != null)
        {
            // Uses the measured size unless the layout is WRAP_CONTENT. Before layout the measured
            // size is 0, so the layout value is tried next; MATCH_PARENT and WRAP_CONTENT are
            // negative and fail the checks below.
            width = layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : view.getWidth();
            if (width <= 0)
            {
                width = layoutParams.width;
            }
            height = layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : view.getHeight();
            if (height <= 0)
            {
                height = layoutParams.height;
            }
        }
        // Fallback chain: the view's max-width field, then screen width. Example: a WRAP_CONTENT
        // width with no usable max width ends at displayMetrics.widthPixels.
        if (width <= 0)
        {
            width = getDimensionField(view, "mMaxWidth");
        }
        if (width <= 0)
        {
            width = displayMetrics.widthPixels;
        }
        if (height <= 0)
        {
            height = getDimensionField(view, "mMaxHeight");
        }
        if (height <= 0)
        {
            height = displayMetrics.heightPixels;
        }
        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }

    /**
     * 从磁盘缓存中读取bitmap
     */
    private Bitmap loadFromDiskCache(String url, int w, int h)
    {
        // diskCache stays null when free space was 10 MB or less, or when opening failed.
        if (diskCache == null)
        {
            QLog.e("load", 2, "mDiskLruCache为空");
            return null;
        }
        Bitmap bitmap = null;
        String key = hashKeyForDisk(url);

        try
        {
            // Returns null when no committed entry exists for the key, and the method then returns
            // null.
            DiskLruCache.Snapshot snapshot = diskCache.get(key);

            if (snapshot != null)
            {
                try
                {
                    // The cast relies on DiskLruCache snapshot streams being file streams, so the
                    // decoder can work from the file descriptor.
                    FileInputStream fileInputStream = (FileInputStream) snapshot.getInputStream(0);
                    FileDescriptor fd = fileInputStream.getFD();
                    bitmap = decoder.decodeSampled(fd, w, h);
                } finally
                {
                    // The snapshot closes only after decoding, so the descriptor stays valid
                    // during the decode; finally releases it even if the decode throws.
                    snapshot.close();
                }

                //添加到内存缓存
                if (bitmap != null)
                    putMemoryCache(key, bitmap);
            }


        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    private Bitmap loadFromDiskOrNetwork(String url, int w, int h)
    {
        Bitmap bitmap = null;

        // The disk path is taken only after initDiskCache succeeded; otherwise the code goes
        // straight to a full download.
        if (diskCacheReady)
        {
            if (diskCache != null)
            {
                String key = hashKeyForDisk(url);
                try
                {
                    // DiskLruCache returns a null editor while another edit of the same key is in
                    // progress. Writing is then skipped, but the disk read below still runs.
                    DiskLruCache.Editor editor = diskCache.edit(key);

                    if (editor != null)
                    {
                        OutputStream outputStream = editor.newOutputStream(0);

                        // commit publishes the entry, while abort throws away partial data, so a
                        // failed download leaves no entry under the key.
                        if (downloadToStream(url, outputStream))
                        {
                            editor.commit();
                        } else
                        {
                            editor.abort();
                        }
                        // Writes the journal so the committed or aborted edit is recorded.
                        diskCache.flush();
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                // Re-reading the new entry decodes it sampled to the view size and also fills the
                // memory cache.
                bitmap = loadFromDiskCache(url, w, h);
            } else
            {
                QLog.e("load", 2, "mDiskLruCache为空 getBitmapFromHttp");
            }
        }

        //磁盘缓存不可用或读取失败时，直接从网络加载
        if (bitmap == null)
        {
            // This fallback decodes the whole image with no sampling to the view size.
            bitmap = downloadBitmap(url);
        }
        return bitmap;
    }

    /**
     * 从URL获取Bitmp
     */

    public Bitmap downloadBitmap(String urlString)
    {
        QLog.i("ImageLoader", 2, "getBitmapFromURL");
        if (urlString == null)
        {
            return null;
        }

        if (!urlString.startsWith("http:") && !urlString.startsWith("https:"))
        {
            urlString = "http:" + urlString;
        }

        InputStream in = null;
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;
        try
        {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            QLog.i("ImageLoader", 2, "getBitmapFromURL getResponseCode: " + urlConnection.getResponseCode());
            // The response code is read once for the log and again for each check; only 200 leads
            // to decoding.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                in = new BufferedInputStream(urlConnection.getInputStream());
                bitmap = BitmapFactory.decodeStream(in);

                //Put bitmap in cache
                if (bitmap != null && bitmap.getConfig() != null)
                {
                    // The key comes from the possibly prefixed or redirected URL, so a redirected
                    // image is cached under the target URL's hash.
                    String key = hashKeyForDisk(urlString);
                    // The memory cache gets a mutable copy and the caller gets the original. No
                    // copy is made when the config is null.
                    Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                    putMemoryCache(key, copy);
                }
            } else if (urlConnection.getResponseCode() == 302)
            {
                // A 302 recurses with the Location header; the finally block still disconnects
                // this connection.
                return downloadBitmap(urlConnection.getHeaderField("Location"));
            }
            urlConnection.disconnect();
        } catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, including a bad URL, gives null.
            return null;
        } finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (NullPointerException e)
                {
                    e.printStackTrace();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * 本地获取Bitmp
     */
    private Bitmap decodeLocalFile(String file, int w, int h)
    {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        // Bounds-only pass; it fills outWidth and outHeight for calculateInSampleSize.
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = calculateInSampleSize(options, w, h);

        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(file, options);

        //add to cache
        if (bitmap != null)
        {
            // Keyed by the hash of the path, so display's lookup with the same path finds it.
            String key = hashKeyForDisk(file);
            putMemoryCache(key, bitmap);
        }
        return bitmap;
    }

    /**
     * 下载图片内容到输出流
     *
     * @param urlString    远程地址
     * @param outputStream 输出流
     */
    private boolean downloadToStream(String urlString, OutputStream outputStream)
    {
        HttpURLConnection httpURLConnection = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream outputStream2 = null;

        try
        {
            //302处理
            URL url = new URL(urlString);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Follows 302 responses in a loop and disconnects each one; other redirect codes fall
            // through to the 200 check.
            while (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
            {
                String u = httpURLConnection.getHeaderField("Location");
                httpURLConnection.disconnect();
                httpURLConnection = (HttpURLConnection) new URL(u).openConnection();
            }

            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream(), 8192);
                outputStream2 = new BufferedOutputStream(outputStream, 8192);

                int s;
                // Copies one byte at a time, with 8192-byte buffers on both sides keeping the read
                // and write calls cheap.
                while (-1 != (s = bufferedInputStream.read()))
                {
                    outputStream2.write(s);
                }
                // finally runs before this return and closes outputStream2, which flushes buffered
                // bytes into the editor stream before the caller commits.
                return true;
            }
        } catch (IOException e)
        {
            Log.e("ImageLoader", "downloadBitmap failed." + e);
        } finally
        {
            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }

            // Closing the BufferedOutputStream also closes the editor's stream that it wraps.
            IoUtils.closeQuietly(outputStream2);
            IoUtils.closeQuietly(bufferedInputStream);
        }

        // Reached for any non-200 final response or an IOException; the caller then aborts the
        // edit.
        return false;
    }

    /**
     * 绑定URL到ImageView
     *
     * @param url       URL
     * @param imageView 图片控件
     */
    public void display(String url, ImageView imageView)
    {
        // Resource id 0 means that no error image is set after a failed load.
        display(url, imageView, 0);
    }

    /**
     * 绑定URL到ImageView
     *
     * @param url               URL
     * @param imageView         图片控件
     * @param defaultResourceId 默认图片ID
     */
    public void display(String url, ImageView imageView, int defaultResourceId)
    {
        if (imageView == null)
        {
            return;
        }

        // An empty URL shows the default resource at once and starts no task.
        if (TextUtils.isEmpty(url))
        {
            imageView.setImageResource(defaultResourceId);
            return;
        }

        // Protocol-relative URLs get "http:" so that isNetworkUrl treats them as remote.
        if (url.startsWith("//"))
        {
            url = "http:" + url;
        }

        //设置标签，用于异步回调时校验
        imageView.setTag(url);
        // The tag was set before this lookup, so an older task still running for this view sees a
        // different tag and drops its result.
        Bitmap bitmap = getMemoryCache(url);
        if (bitmap == null)
        {
            // Needs "//" after the scheme. Any other string, such as a local storage path, is
            // decoded as a local file path.
            boolean enableDiskCache = isNetworkUrl(url);
            BitmapLoadTask loadTask = new BitmapLoadTask(url, imageView, enableDiskCache, defaultResourceId);

            // loadBitmap runs off the UI thread; the URL is also held in the task for the tag
            // check.
            loadTask.execute(new String[]{url});

            // Added after execute and removed in showBitmap.
            pendingTasks.add(loadTask);
        } else
        {
            imageView.setImageBitmap(bitmap);
        }
    }

    // 将图片转换成灰色
    private Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int height = bmpOriginal.getHeight(); // 源图高度
        int width =  bmpOriginal.getWidth(); // 源图宽度
        // Draws into a new ARGB_8888 bitmap of the same size, leaving the source bitmap, which may
        // be cached, unchanged.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 创建处理后的图片
        Canvas c = new Canvas(bmpGrayscale); // 创建画布
        Paint paint = new Paint(); // 创建画笔
        ColorMatrix cm = new ColorMatrix(); // 创建颜色矩阵
        // Saturation 0 turns each pixel into a gray of matching brightness.
        cm.setSaturation(0); // 饱和度：0灰色
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint); // 用设置了颜色矩阵的画笔绘制
        return bmpGrayscale;
    }

    /**
     * 绑定URL到ImageView
     *
     * @param url               URL
     * @param imageView         图片控件
     * @param defaultResourceId 默认图片ID
     * @param needGray          是否显示为灰色
     */
    public void display(String url, ImageView imageView, int defaultResourceId, boolean needGray)
    {
        if (imageView == null)
        {
            return;
        }

        if (TextUtils.isEmpty(url))
        {
            imageView.setImageResource(defaultResourceId);
            return;
        }

        if (url.startsWith("//"))
        {
            url = "http:" + url;
        }

        //设置标签，用于异步回调时校验
        imageView.setTag(url);
        Bitmap bitmap = getMemoryCache(url);
        if (bitmap == null)
        {
            boolean enableDiskCache = isNetworkUrl(url);
            // needGray is passed as 1 or 0 into the task's grayscale field.
            BitmapLoadTask loadTask = new BitmapLoadTask(url, imageView, enableDiskCache, defaultResourceId, needGray ? 1 : 0);

            loadTask.execute(new String[]{url});

            pendingTasks.add(loadTask);
        } else
        {
            imageView.setImageBitmap(bitmap);
            // The cached bitmap stays in color, and a new gray copy is made on each display call.
            if(needGray){
                Bitmap newBitmap = toGrayscale(bitmap);
                imageView.setImageBitmap(newBitmap);
            }else{
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private boolean isNetworkUrl(String url)
    {
        // Requires a scheme followed by "//"; anything else, such as a storage path, is decoded as
        // a local file.
        return url!= null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private static int getDimensionField(Object object, String fieldName)
    {
        int dimension = 0;

        try
        {
            // Reads a private field of ImageView by reflection; a missing field or an access
            // failure lands in the catch and yields 0.
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int maxFieldDimension = (int) field.get(object);
            // Excludes 0 and Integer.MAX_VALUE, so an unlimited max size falls through to the
            // screen size.
            if (maxFieldDimension > 0 && maxFieldDimension < Integer.MAX_VALUE)
            {
                dimension = maxFieldDimension;
                Log.e("TAG", "" + dimension);
            }
        } catch (Exception e)
        {
        }
        return dimension;
    }

    /**
     * 异步任务下载并显示图片
     */
    class BitmapLoadTask extends AsyncTask
    {
        /**
         * A weak reference keeps a pending task from holding the view in memory.
         */
        private WeakReference<ImageView> imageViewRef;
        private String url;
        private boolean useDiskCache;
        /**
         * When true, the memory and disk reads are bypassed and the image is downloaded again.
         */
        private boolean skipCache;
        private int errorResId;
        /**
         * 1 means the bitmap is shown in grayscale; any other value shows it as is.
         */
        private int grayscale;

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a background thread.
            return loadBitmap((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            // Runs on the UI thread with the result of doInBackground.
            showBitmap((Bitmap) bitmap);
        }

        public BitmapLoadTask(String url, ImageView imageView, boolean useDiskCache, int errorResId)
        {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.url = url;
            this.useDiskCache = useDiskCache;
            this.errorResId = errorResId;
        }

        public BitmapLoadTask(String url, ImageView imageView, boolean useDiskCache, int errorResId, int grayscale){
            this(url, imageView, useDiskCache, errorResId);
            this.grayscale = grayscale;
        }

        protected Bitmap loadBitmap(String... strings)
        {
            String url = strings[0];
            Bitmap bitmap;
            // The view may already have been collected, and then nothing is loaded.
            ImageView imageView = imageViewRef.get();

            if (imageView == null)
            {
                return null;
            }

            // The size comes from layout params, measured size, max size or the screen, as worked
            // out in getImageSize.
            ImageSize imageSize = getImageSize(imageView);
            int w = imageSize.width;
            int h = imageSize.height;

            // Network URLs try memory, then disk, then download; anything else is treated as a
            // local file path.
            if (useDiskCache)
            {
                //本地加载url
                if (!skipCache)
                {
                    //从内存中读取(如果有)
                    if ((bitmap = getMemoryCache(url)) != null)
                    {
                        return bitmap;
                    }

                    //从本地磁盘加载
                    if ((bitmap = loadFromDiskCache(url, w, h)) != null)
                    {
                        return bitmap;
                    }
                }

                //从远端加载
                if ((bitmap = loadFromDiskOrNetwork(url, w, h)) != null)
                {
                    return bitmap;
                }
            } else
            {
                // A local decode also caches its result under the hash of the path.
                bitmap = decodeLocalFile(url, w, h);

                return bitmap;
            }
            // Reached when every tier fails, so showBitmap gets null.
            return null;
        }

        protected void showBitmap(Bitmap bitmap)
        {
            //为防止异步执行带来的回单结果错乱，对比View.setTag，否则丢弃回调
            super.onPostExecute(bitmap);

            ImageView imageView = imageViewRef.get();

            // The result is dropped when the view has since been bound to another URL.
            if (imageView != null && imageView.getTag().equals(url))
            {
                if (bitmap != null)
                {
                    if(grayscale==1){
                        Bitmap newBitmap = toGrayscale(bitmap);
                        imageView.setImageBitmap(newBitmap);
                    }else{
                        imageView.setImageBitmap(bitmap);
                    }
                } else
                {
                    // A null result with errorResId 0 leaves the view as it was.
                    if (errorResId != 0)
                    {
                        imageView.setImageResource(errorResId);
                    }
                }
            }

            // The task is removed whether or not its result was shown.
            pendingTasks.remove(this);
        }
    }

    @TargetApi(9)
    private static long getUsableSpace(File path)
    {
        // API 9 and later can ask the File directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            return path.getUsableSpace();
        }

        final StatFs stats = new StatFs(path.getPath());
        // The long casts avoid int overflow: 4096-byte blocks times 1,000,000 free blocks is
        // 4,096,000,000, beyond the int range.
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    private String hashKeyForDisk(String key)
    {
        String cacheKey;
        try
        {
            // MD5 gives 16 bytes, which bytesToHex turns into a fixed 32-character lowercase hex
            // name.
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so keys depend on it for non-ASCII URLs.
            mDigest.update(key.getBytes());
            cacheKey = bytesToHex(mDigest.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
            // The fallback is the decimal String.hashCode, which can be negative and start with
            // "-".
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private String bytesToHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF maps a signed byte to 0–255: -1 becomes "ff", and 10 becomes "a",
            // which is padded to "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1)
            {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
