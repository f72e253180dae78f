/*
 * Fills a RelativeLayout with a square collage of rounded images, one tile per URL, each placed by
 * left and top margins inside a totalWidth-by-totalWidth area. One URL fills the square. Two to
 * four URLs use tiles 0.6 of the width, set on a diagonal, in a triangle or at the four corners.
 * Five or more URLs show the first five at about 0.47 of the width in three rows. Tiles are larger
 * than an even split, so they overlap, with later views drawn over earlier ones. Images load
 * through Picasso with a default device placeholder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.view.ExpandRoundImageView;
import com.tencent.xiaowei.R;

public class ImageLayoutHelper {

    public static void fillImageLayout(Context context, RelativeLayout layout, int totalWidth,
                                       String[] urls) {
        // Null layout or urls leave the layout untouched; an empty array only clears it, since no
        // branch matches length 0. context must be non-null.
        if (layout == null || urls == null) {
            return;
        }

        int length = urls.length;
        Context applicationContext = context.getApplicationContext();

        // Clearing first means a repeat call on the same layout replaces the tiles instead of
        // stacking them.
        layout.removeAllViews();

        if (length == 1) {
            String url = urls[0];
            ExpandRoundImageView imageView = new ExpandRoundImageView(applicationContext);
            // An empty or null URL shows the placeholder drawable directly instead of starting a
            // load.
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(CommonApplication.getAppContext())
                        .load(url).placeholder(R.drawable.default_device).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.default_device);
            }

            // The single tile has no border and no margins, so it exactly covers the square.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = totalWidth;
            layoutParams.height = totalWidth;
            layout.addView(imageView, layoutParams);
        } else if (length == 2) {
            // With totalWidth 100, each tile is (int)(100 * 1.2 / 2) = 60, so the two tiles sit at
            // (0, 0) and (40, 40) and share a 20-by-20 overlap.
            int itemSizeDouble = (int) (totalWidth * 1.2 / 2);
            for (int i = 0; i < length; i++) {
                ExpandRoundImageView imageView = new ExpandRoundImageView(applicationContext);
                if (!TextUtils.isEmpty(urls[i])) {
                    Picasso.with(CommonApplication.getAppContext())
                            .load(urls[i]).placeholder(R.drawable.default_device).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.default_device);
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.width = itemSizeDouble;
                layoutParams.height = itemSizeDouble;

                if (i == 0) {
                    layoutParams.topMargin = 0;
                    layoutParams.leftMargin = 0;
                }
                if (i == 1) {
                    layoutParams.topMargin = layoutParams.leftMargin = totalWidth - itemSizeDouble;
                }
                // Only multi-tile layouts get a border: white, with a 2.0F dp value passed through
                // ScreenUtils.dpToPx.
                imageView.setBorderColor(Color.WHITE);
                imageView.setBorderWidth(ScreenUtils.dpToPx(applicationContext, 2.0F));
                layout.addView(imageView, layoutParams);
            }
        } else if (length == 3) {
            // For width 100 and tiles of 60, the first sits top-centre at (20, 0), the second
            // bottom-left at (0, 40) and the third bottom-right at (40, 40).
            int itemSize = (int) (totalWidth * 1.2 / 2);
            for (int i = 0; i < length; i++) {
                ExpandRoundImageView imageView = new ExpandRoundImageView(applicationContext);
                if (!TextUtils.isEmpty(urls[i])) {
                    Picasso.with(CommonApplication.getAppContext())
                            .load(urls[i]).placeholder(R.drawable.default_device).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.default_device);
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;

                if (i == 0) {
                    layoutParams.leftMargin = (totalWidth - itemSize) / 2;
                    layoutParams.topMargin = 0;
                }
                if (i == 1) {
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = totalWidth - itemSize;
                }
                if (i == 2) {
                    layoutParams.topMargin = layoutParams.leftMargin = totalWidth - itemSize;
                }
                imageView.setBorderColor(Color.WHITE);
                imageView.setBorderWidth(ScreenUtils.dpToPx(applicationContext, 2.0F));
                layout.addView(imageView, layoutParams);
            }
        } else if (length == 4) {
            // For width 100, the 60-pixel tiles start at offsets 0 and 40 on each axis.
            int itemSize = (int) (totalWidth * 1.2 / 2);
            // The tiles go to the four corners and overlap in the centre.
            for (int i = 0; i < 4; i++) {
                ExpandRoundImageView imageView = new ExpandRoundImageView(applicationContext);
                if (!TextUtils.isEmpty(urls[i])) {
                    Picasso.with(CommonApplication.getAppContext())
                            .load(urls[i]).placeholder(R.drawable.default_device).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.default_device);
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;

                if (i == 0) {
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = 0;
                }
                if (i == 1) {
                    layoutParams.leftMargin = totalWidth - itemSize;
                    layoutParams.topMargin = 0;
                }
                if (i == 2) {
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = totalWidth - itemSize;
                }
                if (i == 3) {
                    layoutParams.topMargin = layoutParams.leftMargin = totalWidth - itemSize;
                }
                imageView.setBorderColor(Color.WHITE);
                imageView.setBorderWidth(ScreenUtils.dpToPx(applicationContext, 2.0F));
                layout.addView(imageView, layoutParams);
            }
        } else if (length >= 5) {
            // With width 100 each tile is (int)(100 * 1.4 / 3) = 46; URLs beyond the fifth are
            // ignored.
            int itemSizeMore = (int) (totalWidth * 1.4 / 3);
            for (int i = 0; i < 5; i++) {
                ExpandRoundImageView imageView = new ExpandRoundImageView(applicationContext);
                if (!TextUtils.isEmpty(urls[i])) {
                    Picasso.with(CommonApplication.getAppContext())
                            .load(urls[i]).placeholder(R.drawable.default_device).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.default_device);
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.width = itemSizeMore;
                layoutParams.height = itemSizeMore;

                // Tile positions for width 100: top (27, 0), middle-left (0, 27), middle-right
                // (54, 27), bottom (4, 54) and (50, 54).
                if (i == 0) {
                    layoutParams.leftMargin = (totalWidth - itemSizeMore) / 2;
                    layoutParams.topMargin = 0;
                }
                if (i == 1) {
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = (totalWidth - itemSizeMore) / 2;
                }
                if (i == 2) {
                    // The chained assignment sets leftMargin to totalWidth - itemSizeMore and
                    // topMargin to half of that, which puts this tile at the right edge, level
                    // with tile 1.
                    layoutParams.topMargin = (layoutParams.leftMargin = totalWidth - itemSizeMore) / 2;
                }
                if (i == 3) {
                    // Tiles 3 and 4 meet at the centre line: (100 - 92) / 2 = 4, plus 46, reaches
                    // 50, where tile 4 begins.
                    layoutParams.leftMargin = (totalWidth - itemSizeMore * 2) / 2;
                    layoutParams.topMargin = totalWidth - itemSizeMore;
                }
                if (i == 4) {
                    layoutParams.leftMargin = totalWidth / 2;
                    layoutParams.topMargin = totalWidth - itemSizeMore;
                }
                imageView.setBorderColor(Color.WHITE);
                imageView.setBorderWidth(ScreenUtils.dpToPx(applicationContext, 2.0F));
                layout.addView(imageView, layoutParams);
            }
        }
    }
}
