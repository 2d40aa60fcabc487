package com.nornera.android.core.serialization;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * A class with helper methods for reflection.
 */
public final class ReflectionHelper {

    private ReflectionHelper() {

    }

    /**
     * Gets all the fields of a given class, including those inherited from the superclasses.
     *
     * @param aClass the class to get the fields from.
     * @return an array with all the fields of the class and its superclasses.
     */
    public static Field[] getAllFields(Class<?> aClass) {
        // Only this class's own fields; inherited ones are added by the recursion below.
        Field[] fields = aClass.getDeclaredFields();

        for (Field field : fields) {
            // Lets the serializers read and write private fields without an access check.
            field.setAccessible(true);
        }

        Class<?> superclass = aClass.getSuperclass();
        // The recursion ends at Object, whose superclass is null; interfaces and primitives also
        // stop here.
        if (superclass != null) {
            Field[] superclassFields = getAllFields(superclass);
            // Subclass fields come before superclass fields, so with a shadowed field the subclass
            // copy is met first.
            return concatArrays(fields, superclassFields);
        }
        return fields;
    }

    private static <T> T[] concatArrays(T[] a1, T[] a2) {
        int l1 = a1.length;
        int l2 = a2.length;

        // Uses the runtime element type of a1, so the result can be cast back to T[] without an
        // ArrayStoreException.
        Class<?> elementType = a1.getClass().getComponentType();
        T[] concat = (T[]) Array.newInstance(elementType, l1 + l2);

        System.arraycopy(a1, 0, concat, 0, l1);
        System.arraycopy(a2, 0, concat, l1, l2);

        return concat;
    }

}
