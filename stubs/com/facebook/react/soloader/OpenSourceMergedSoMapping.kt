// Stand-in for React Native's map of its merged native libraries; no library is merged here.
package com.facebook.react.soloader

import com.facebook.soloader.ExternalSoMapping

object OpenSourceMergedSoMapping : ExternalSoMapping {
    override fun mapLibName(libraryName: String): String = libraryName
}
