/*
 * Source-only annotation holding an int flag, FLAG_NONE (0) by default or FLAG_ALL (1), usable on
 * fields, methods and local variables.
 */
package com.jalrovik.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.LOCAL_VARIABLE})
public @interface Mode {

    int FLAG_NONE = 0b00000000;
    int FLAG_ALL = 0b00000001;

    int value() default FLAG_NONE;
}
