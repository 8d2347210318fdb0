// Stand-in for the map SDK's custom annotation view holder; nothing is drawn, so the view is
// accepted and ignored.
package com.skobbler.ngx.map;

import android.view.View;

public class SKAnnotationView {
    public void setView(View view) { }
}
