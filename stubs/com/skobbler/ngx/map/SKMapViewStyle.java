// Stand-in for the map SDK's style reference: a resources folder and a style file name.
package com.skobbler.ngx.map;

public class SKMapViewStyle {
    private final String resourceFolderPath;
    private final String styleFileName;

    public SKMapViewStyle(String resourceFolderPath, String styleFileName) {
        this.resourceFolderPath = resourceFolderPath;
        this.styleFileName = styleFileName;
    }

    public String getResourceFolderPath() { return resourceFolderPath; }
    public String getStyleFileName() { return styleFileName; }
}
