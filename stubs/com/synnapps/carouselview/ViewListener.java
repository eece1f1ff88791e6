/*
 * Part of a small replacement for the CarouselView library, which no registry reachable here
 * serves: builds the view of one page.
 */
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}
