// Stand-in for the analytics SDK's wrapper types.
package com.adobe.marketing.mobile;

public enum WrapperType {
    NONE, REACT_NATIVE
}
