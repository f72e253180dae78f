/*
 * Decodes a bitmap from a file descriptor at reduced resolution. decodeSampled first reads only
 * the image bounds, then passes them to computeSampleSize, then decodes the pixels with that
 * power-of-two sample size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public class BitmapDecoder
{

    /**
     * 解码Bitmap
     */
    public Bitmap decodeSampled(FileDescriptor fd, int reqWidth, int reqHeight)
    {
        //计算采样尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass fills outWidth and outHeight without allocating pixels, and
        // computeSampleSize needs them.
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * 计算Bitmap采样尺寸
     *
     * @param options   BitmapFactory.Options
     * @param maxWidth  希望的宽度
     * @param maxHeight 希望的高度
     */
    public int computeSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight)
    {
        // A zero target in either dimension means no limit, so the image decodes at full size.
        if (maxWidth == 0 || maxHeight == 0) {
            return 1;
        } else {
            int sampleSize = 1;
            final int height = options.outHeight;
            final int width = options.outWidth;
            if (height > maxHeight || width > maxWidth) {
                // Example: a 4000x3000 image with a 1000x750 target has halves 2000x1500. The loop
                // doubles 1 to 2 to 4 and stops at 8 because 1500/8 < 750, so it returns 4.
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                //取宽高仍不小于目标尺寸的最大2的整次幂
                while (halfHeight / sampleSize >= maxHeight && halfWidth / sampleSize >= maxWidth) {
                    sampleSize *= 2;
                }
            }
            return sampleSize;
        }
    }
}
