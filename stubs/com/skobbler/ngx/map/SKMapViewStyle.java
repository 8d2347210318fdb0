// Stand-in for the map SDK's style reference: keeps the style file name; the resources folder is
// accepted and ignored.
package com.skobbler.ngx.map;

public class SKMapViewStyle {
    private final String styleFileName;

    public SKMapViewStyle(String resourceFolderPath, String styleFileName) {
        this.styleFileName = styleFileName;
    }

    public String getStyleFileName() { return styleFileName; }
}
