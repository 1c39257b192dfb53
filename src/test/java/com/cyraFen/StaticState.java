/*
 * Writes a static field by reflection, private or not, passing null as the receiver; a field that
 * is not static makes Field.set throw.
 */
package com.cyraFen;

import java.lang.reflect.Field;

/** Resets a class's static cache between Robolectric tests, as a fresh process would have it. */
public class StaticState {

    public static void set(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
