// Small replacement for com.synnapps:carouselview, a library not served by any registry here.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
