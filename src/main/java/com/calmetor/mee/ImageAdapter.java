/*
 * Supplies a grid or list view with square thumbnails drawn from a fixed array of 200 drawable
 * resource ids, one per position. The view asks getCount for the number of cells, then calls
 * getView for each visible position, passing back an earlier view when one can be reused. Each
 * cell is an ImageView that is created once with fixed size, crop and padding and then only has
 * its picture swapped. Positions are the only key: no item objects or distinct ids are offered.
 */
package com.calmetor.mee;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
	
    /**
     * Used only to construct new ImageViews in getView, so it must stay valid while the adapter is
     * attached.
     */
    private Context mContext;

    
    public ImageAdapter(Context c) {
        mContext = c;
    }

    /**
     * Returns 200, so the hosting view asks for positions 0 to 199 only.
     */
    public int getCount() {
        return mThumbIds.length;
    }

    /**
     * Returns no item object, so code reacting to a cell has only its position to look up the
     * image in mThumbIds.
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every position reports the same id, 0, so ids cannot tell cells apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds or reuses the cell for one position; indexing mThumbIds directly means a position
     * outside 0 to 199 throws ArrayIndexOutOfBoundsException.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A null convertView means nothing is free for reuse, so a new ImageView is created and
        // configured once here.
        if (convertView == null) { 
            imageView = new ImageView(mContext);
            // The 85 by 85 size is in pixels, not density-independent units, so cells look smaller
            // on denser screens.
            imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With 8 pixels of padding on each side, the picture is cropped into the inner 69 by
            // 69 area (85 minus 16).
            imageView.setPadding(8, 8, 8, 8);
        } else {
            // A reused view already carries its size, crop mode and padding, so only its picture
            // has to change.
            imageView = (ImageView) convertView;
        }

        // Runs on both paths because a recycled view still shows the picture of the position it
        // last held; for example, position 5 shows smallmeme006, since the array starts at index 0
        // with smallmeme001.
        imageView.setImageResource(mThumbIds[position]);
        return imageView;
    }

    
    /**
     * The initializer runs when the adapter is constructed, before any method can be called, so
     * its place below the methods does not matter; the Integer values are unboxed when passed to
     * setImageResource.
     */
    private Integer[] mThumbIds = {
            R.drawable.smallmeme001, R.drawable.smallmeme002,
            R.drawable.smallmeme003, R.drawable.smallmeme004,
            R.drawable.smallmeme005, R.drawable.smallmeme006,
            R.drawable.smallmeme007, R.drawable.smallmeme008,
            R.drawable.smallmeme009, R.drawable.smallmeme010,
            R.drawable.smallmeme011, R.drawable.smallmeme012,
            R.drawable.smallmeme013, R.drawable.smallmeme014,
            R.drawable.smallmeme015, R.drawable.smallmeme016,
            R.drawable.smallmeme017, R.drawable.smallmeme018,
            R.drawable.smallmeme019, R.drawable.smallmeme020,
            R.drawable.smallmeme021, R.drawable.smallmeme022,
            R.drawable.smallmeme023, R.drawable.smallmeme024,
            R.drawable.smallmeme025, R.drawable.smallmeme026,
            R.drawable.smallmeme027, R.drawable.smallmeme028,
            R.drawable.smallmeme029, R.drawable.smallmeme030,
            R.drawable.smallmeme031, R.drawable.smallmeme032,
            R.drawable.smallmeme033, R.drawable.smallmeme034,
            R.drawable.smallmeme035, R.drawable.smallmeme036,
            R.drawable.smallmeme037, R.drawable.smallmeme038,
            R.drawable.smallmeme039, R.drawable.smallmeme040,
            R.drawable.smallmeme041, R.drawable.smallmeme042,
            R.drawable.smallmeme043, R.drawable.smallmeme044,
            R.drawable.smallmeme045, R.drawable.smallmeme046,
            R.drawable.smallmeme047, R.drawable.smallmeme048,
            R.drawable.smallmeme049, R.drawable.smallmeme050,
            R.drawable.smallmeme051, R.drawable.smallmeme052,
            R.drawable.smallmeme053, R.drawable.smallmeme054,
            R.drawable.smallmeme055, R.drawable.smallmeme056,
            R.drawable.smallmeme057, R.drawable.smallmeme058,
            R.drawable.smallmeme059, R.drawable.smallmeme060,
            R.drawable.smallmeme061, R.drawable.smallmeme062,
            R.drawable.smallmeme063, R.drawable.smallmeme064,
            R.drawable.smallmeme065, R.drawable.smallmeme066,
            R.drawable.smallmeme067, R.drawable.smallmeme068,
            R.drawable.smallmeme069, R.drawable.smallmeme070,
            R.drawable.smallmeme071, R.drawable.smallmeme072,
            R.drawable.smallmeme073, R.drawable.smallmeme074,
            R.drawable.smallmeme075, R.drawable.smallmeme076,
            R.drawable.smallmeme077, R.drawable.smallmeme078,
            R.drawable.smallmeme079, R.drawable.smallmeme080,
            R.drawable.smallmeme081, R.drawable.smallmeme082,
            R.drawable.smallmeme083, R.drawable.smallmeme084,
            R.drawable.smallmeme085, R.drawable.smallmeme086,
            R.drawable.smallmeme087, R.drawable.smallmeme088,
            R.drawable.smallmeme089, R.drawable.smallmeme090,
            R.drawable.smallmeme091, R.drawable.smallmeme092,
            R.drawable.smallmeme093, R.drawable.smallmeme094,
            R.drawable.smallmeme095, R.drawable.smallmeme096,
            R.drawable.smallmeme097, R.drawable.smallmeme098,
            R.drawable.smallmeme099, R.drawable.smallmeme100,
            R.drawable.smallmeme101, R.drawable.smallmeme102,
            R.drawable.smallmeme103, R.drawable.smallmeme104,
            R.drawable.smallmeme105, R.drawable.smallmeme106,
            R.drawable.smallmeme107, R.drawable.smallmeme108,
            R.drawable.smallmeme109, R.drawable.smallmeme110,
            R.drawable.smallmeme111, R.drawable.smallmeme112,
            R.drawable.smallmeme113, R.drawable.smallmeme114,
            R.drawable.smallmeme115, R.drawable.smallmeme116,
            R.drawable.smallmeme117, R.drawable.smallmeme118,
            R.drawable.smallmeme119, R.drawable.smallmeme120,
            R.drawable.smallmeme121, R.drawable.smallmeme122,
            R.drawable.smallmeme123, R.drawable.smallmeme124,
            R.drawable.smallmeme125, R.drawable.smallmeme126,
            R.drawable.smallmeme127, R.drawable.smallmeme128,
            R.drawable.smallmeme129, R.drawable.smallmeme130,
            R.drawable.smallmeme131, R.drawable.smallmeme132,
            R.drawable.smallmeme133, R.drawable.smallmeme134,
            R.drawable.smallmeme135, R.drawable.smallmeme136,
            R.drawable.smallmeme137, R.drawable.smallmeme138,
            R.drawable.smallmeme139, R.drawable.smallmeme140,
            R.drawable.smallmeme141, R.drawable.smallmeme142,
            R.drawable.smallmeme143, R.drawable.smallmeme144,
            R.drawable.smallmeme145, R.drawable.smallmeme146,
            R.drawable.smallmeme147, R.drawable.smallmeme148,
            R.drawable.smallmeme149, R.drawable.smallmeme150,
            R.drawable.smallmeme151, R.drawable.smallmeme152,
            R.drawable.smallmeme153, R.drawable.smallmeme154,
            R.drawable.smallmeme155, R.drawable.smallmeme156,
            R.drawable.smallmeme157, R.drawable.smallmeme158,
            R.drawable.smallmeme159, R.drawable.smallmeme160,
            R.drawable.smallmeme161, R.drawable.smallmeme162,
            R.drawable.smallmeme163, R.drawable.smallmeme164,
            R.drawable.smallmeme165, R.drawable.smallmeme166,
            R.drawable.smallmeme167, R.drawable.smallmeme168,
            R.drawable.smallmeme169, R.drawable.smallmeme170,
            R.drawable.smallmeme171, R.drawable.smallmeme172,
            R.drawable.smallmeme173, R.drawable.smallmeme174,
            R.drawable.smallmeme175, R.drawable.smallmeme176,
            R.drawable.smallmeme177, R.drawable.smallmeme178,
            R.drawable.smallmeme179, R.drawable.smallmeme180,
            R.drawable.smallmeme181, R.drawable.smallmeme182,
            R.drawable.smallmeme183, R.drawable.smallmeme184,
            R.drawable.smallmeme185, R.drawable.smallmeme186,
            R.drawable.smallmeme187, R.drawable.smallmeme188,
            R.drawable.smallmeme189, R.drawable.smallmeme190,
            R.drawable.smallmeme191, R.drawable.smallmeme192,
            R.drawable.smallmeme193, R.drawable.smallmeme194,
            R.drawable.smallmeme195, R.drawable.smallmeme196,
            R.drawable.smallmeme197, R.drawable.smallmeme198,
            R.drawable.smallmeme199, R.drawable.smallmeme200
    };
}
