/*
 * Fills a target object's fields annotated with ViewResource by looking up the named view inside a
 * source view hierarchy. injectFields handles the fields declared on one class; inject applies it
 * to the target's runtime class only, while injectWithSuperclasses also walks up the superclasses.
 */
package com.dordenix.arc.util;

import android.content.Context;
import android.view.View;

import com.dordenix.arc.annotation.Keep;
import com.dordenix.arc.annotation.ViewResource;

import java.lang.reflect.Field;

public final class ViewInjector {

    public static void inject(Object target, View source) {
        injectFields(target, source, target.getClass());
    }

    private static void injectFields(Object target, View source, Class<?> clazz) {
        Context context = source.getContext();
        // getDeclaredFields excludes inherited fields, which is why each superclass needs its own
        // pass.
        Field[] itemFields = clazz.getDeclaredFields();
        for (Field field : itemFields) {
            ViewResource resource = field.getAnnotation(ViewResource.class);
            if (resource != null) {
                try {
                    String name = resource.name();
                    String defType = resource.type();
                    // Lets private fields be written.
                    field.setAccessible(true);
                    // The annotation gives the view's resource name and type. A view that is not
                    // found leaves the field as it was.
                    View view = source.findViewById(context.getResources().getIdentifier(name, defType,
                            context.getPackageName()));
                    if (view != null) {
                        field.set(target, view);
                    }
                } catch (Exception e) {
                    // Any reflection or lookup failure becomes an unchecked error that carries the
                    // resource name.
                    throw new RuntimeException(resource.name() + " map error!");
                }
            }
        }
    }

    // 沿父類別往上注入, 直到遇到標註 Keep 的類別為止
    public static void injectWithSuperclasses(Object target, View source) {
        injectFields(target, source, target.getClass());
        Class<?> superClazz = target.getClass().getSuperclass();
        // The Keep class itself is still injected before the walk stops: for Child extends Base,
        // with Base marked Keep, fields of Child and Base are filled and Base's superclasses are
        // skipped. Without any Keep the walk goes on up to Object.
        while (superClazz != null) {
            Keep ignoredClassAnnotation = superClazz.getAnnotation(Keep.class);
            injectFields(target, source, superClazz);
            if (ignoredClassAnnotation != null) {
                break;
            }
            superClazz = superClazz.getSuperclass();
        }
    }

}
