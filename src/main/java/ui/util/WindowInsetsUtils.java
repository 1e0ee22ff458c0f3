package ui.util;

import androidx.core.view.H0_2;
import androidx.core.view.m0;

public abstract class WindowInsetsUtils {

    public static final boolean hasImeInsets(m0 insets) {
        // Any shared bit gives true; not all mask bits are required.
        return (insets.c() & H0_2.m_2.b()) != 0;
    }
}
