// Stands in for React Native's JavaScriptExecutorFactory (the factory of the JS engine an app host
// supplies); no JS engine runs here, and nothing calls its members.
package com.facebook.react.bridge;

public interface JavaScriptExecutorFactory {
}
