/*
 * Runtime-retained marker for fields, so code can find annotated fields such as
 * SeatSnInfoParams.sn through reflection.
 */
package com.qihoo.dr.pojo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@SuppressWarnings("unused")
public @interface RequestParam {
}
