// Small replacement for com.synnapps:carouselview, a library not served by any registry here.
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}
