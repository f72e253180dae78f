/*
 * Contract for transforming a Bitmap, paired with a string key.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapTransform {

    Bitmap transform(Bitmap source);

    String getKey();
}
