// Stand-in for Capacitor's Android API (com.getcapacitor.PluginMethod): marks a method that the web side calls.
package com.getcapacitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Capacitor's PluginMethod also has returnType, which defaults to a promise.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PluginMethod {
}
