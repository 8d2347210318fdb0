// Stand-in for the map SDK's initialization callback, with the one method the app implements.
package com.skobbler.ngx;

public interface SKMapsInitializationListener {
    void onLibraryInitialized(boolean isSuccessful);
}
