package com.dordenix.arc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An element annotated <b>@ViewResource</b> names a resource of the app by its name and type.
 * <p>
 * <b>类名：</b>ViewResource
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.TYPE })
public @interface ViewResource {

	// Retained at runtime, so name and type can be read by reflection on annotated fields and
	// classes.
	String name();

	String type();
}
