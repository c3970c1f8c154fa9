/* Stand-in for Capacitor's plugin annotation: names the plugin that the web shell calls. */
package com.getcapacitor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CapacitorPlugin {
    /**
     * It is required here, but Capacitor's has a default.
     */
    String name();
}
