package com.zennenor.android.redx.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the types, constructors, methods and fields that the native library REDX_jni reaches:
 * native methods it implements and fields or constructors it reads, writes or calls by name.
 * Renaming or removing a marked member breaks the native side.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.FIELD})
public @interface JNIimplement {
}
