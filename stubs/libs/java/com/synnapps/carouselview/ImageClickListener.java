// Small replacement for com.synnapps:carouselview, a library not served by any registry here.
package com.synnapps.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
