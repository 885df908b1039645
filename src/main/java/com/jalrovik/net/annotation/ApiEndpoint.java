/*
 * Method annotation carrying an endpoint path; source retention means it is gone after
 * compilation.
 */
package com.jalrovik.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD})
public @interface ApiEndpoint {
    String path();
}
