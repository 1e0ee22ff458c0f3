/*
 * Runtime-retained annotation carrying a string key, empty when none is given.
 */
package app.binding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface KeyedBinding {
    String key() default "";
}
