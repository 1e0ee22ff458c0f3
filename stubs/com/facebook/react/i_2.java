// Stand-in for the package list that React Native's autolinking generates from the JS dependencies.
package com.facebook.react;

import com.reactlibrary.MessagingPackage;
import java.util.ArrayList;

public class i_2 {
    private final L_2 host;

    public i_2(L_2 host) {
        this.host = host;
    }

    public ArrayList<ReactPackage> a() {
        ArrayList<ReactPackage> packages = new ArrayList<>();
        packages.add(new MessagingPackage());
        return packages;
    }
}
