/*
 * Annotation for methods that stays visible through reflection at runtime, with two boolean flags:
 * value, true by default, and autoincrement, false by default.
 */
package com.torvonor.campusshopping.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
/**
 * 
 * @project CampusShopping
 * @class PersistField
 */
public @interface PersistField { 
	//缓存另一个字段值
	boolean value() default true;   
	//增长
	boolean autoincrement() default false;
}
