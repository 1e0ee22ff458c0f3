// Stand-in for the package list that React Native's autolinking generates from the JS dependencies.
package com.facebook.react;

import com.reactlibrary.MessagingPackage;
import java.util.ArrayList;

public class PackageList {
    private final ReactNativeHost host;

    public PackageList(ReactNativeHost host) {
        this.host = host;
    }

    public ArrayList<ReactPackage> getPackages() {
        ArrayList<ReactPackage> packages = new ArrayList<>();
        packages.add(new MessagingPackage());
        return packages;
    }
}
