package in.co.cc.nsdk.modules.crosspromotion;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for the promotion images, sized in bytes to an eighth of the heap.
 */
public class CrossPromoLruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public CrossPromoLruBitmapCache() {
        super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
