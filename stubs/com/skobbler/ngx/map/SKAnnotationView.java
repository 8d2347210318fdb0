// Stand-in for the map SDK's custom annotation view holder: keeps the given view.
package com.skobbler.ngx.map;

import android.view.View;

public class SKAnnotationView {
    private View view;

    public void setView(View view) { this.view = view; }
    public View getView() { return view; }
}
