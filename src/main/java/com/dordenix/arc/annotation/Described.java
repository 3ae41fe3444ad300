package com.dordenix.arc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An element annotated <b>@Described</b> carries a label and a description.
 * <p>
 * <b>类名：</b>Described
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.TYPE })
public @interface Described {

	// Retained at runtime, so label and description can be read by reflection on annotated fields
	// and classes.
	String label();

	String description();
}
