/*
 * Module-internal FileProvider subclass that adds no behaviour of its own.
 */
package com.evdedex.messaging.utils

import androidx.core.content.FileProvider

internal class LPFileProvider : FileProvider()
