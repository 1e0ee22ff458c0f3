// Stand-in for React Native's ReactContextBaseJavaModule: the base of a native module made with the React context.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    protected ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
