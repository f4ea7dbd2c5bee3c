package com.belvavik.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a type or method that native code calls.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface NativeCallable {
}
