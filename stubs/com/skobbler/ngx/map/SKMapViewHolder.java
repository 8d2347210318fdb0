// Stand-in for the map SDK's map container: a FrameLayout that creates one empty SKMapSurfaceView
// on the first resume and reports it to the surface listener on every resume.
package com.skobbler.ngx.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SKMapViewHolder extends FrameLayout {
    private SKMapSurfaceListener mapSurfaceListener;
    private SKMapSurfaceView mapSurfaceView;

    public SKMapViewHolder(Context context) {
        super(context);
    }

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapSurfaceListener(SKMapSurfaceListener listener) {
        this.mapSurfaceListener = listener;
    }

    public SKMapSurfaceView getMapSurfaceView() { return mapSurfaceView; }

    public void onResume() {
        if (mapSurfaceView == null) {
            mapSurfaceView = new SKMapSurfaceView(getContext());
            addView(mapSurfaceView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mapSurfaceListener != null) {
            mapSurfaceListener.onSurfaceCreated(this);
        }
    }

    public void onPause() {
    }
}
