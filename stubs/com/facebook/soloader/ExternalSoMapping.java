// Stand-in for SoLoader's map from library names to the merged libraries that hold them.
package com.facebook.soloader;

public interface ExternalSoMapping {
    String mapLibName(String libraryName);
}
