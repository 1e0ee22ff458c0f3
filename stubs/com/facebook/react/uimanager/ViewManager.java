// Stand-in for React Native's ViewManager: the type of the native views that a ReactPackage hands to
// the host; this project's packages make none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
