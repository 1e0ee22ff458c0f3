/*
 * Runtime-retained annotation naming a binder class through its required binder member.
 */
package app.binding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceBinder {
    Class binder();
}
