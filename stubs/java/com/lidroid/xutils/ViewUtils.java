/* Stands in for xUtils' ViewUtils: inject(handler, view) sets each @ViewInject field of the handler
 * (and of its superclasses) to view.findViewById(id). A view of the wrong type is logged and skipped. */
package com.lidroid.xutils;

import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    public static void inject(Object handler, View view) {
        for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view.findViewById(inject.value()));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    Log.e("ViewUtils", "cannot inject " + field, e);
                }
            }
        }
    }
}
