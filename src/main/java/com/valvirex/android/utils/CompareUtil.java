/*
 * Compares two objects of the same class by calling their public methods whose names start with
 * "get". Only String, integer, long, boolean and enum results are matched; other return types are
 * skipped, so nested objects and collections are not compared.
 */
package com.valvirex.android.utils;

import java.lang.reflect.Method;

/**
 * 浅比较
 */
public class CompareUtil {

    public static boolean equals(Object oA, Object oB) {
        if (oA == oB) {
            return true;
        }
        Class cA = oA == null ? null : oA.getClass();
        Class cB = oB == null ? null : oB.getClass();
        // Classes are compared by name, so a subclass instance never equals its parent. Two null
        // arguments have already returned true above.
        if (cA == null || cB == null || !cA.getName().equals(cB.getName())) {
            return false;
        }

        Method[] methods = cA.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (!m.getName().startsWith("get")) {
                continue;
            }
            try {
                // Invocation passes no arguments, so a public get-prefixed method that takes
                // parameters throws, and the catch makes the whole comparison false.
                Object objA = m.invoke(oA);
                Object objB = m.invoke(oB);
                // The match works on the return type's text, such as "int" or "class
                // java.lang.String". getClass returns a Class and falls through every branch.
                String type = m.getReturnType().toString();
                if (type.endsWith("String")) {
                    if (!sameValue((String) objA, (String) objB)) {
                        return false;
                    }
                }
                else if (type.endsWith("int") || type.endsWith("Integer")) {
                    if (!sameValue((Integer) objA, (Integer) objB)) {
                        return false;
                    }
                }
                else if (type.endsWith("long") || type.endsWith("Long")) {
                    if (!sameValue((Long) objA, (Long) objB)) {
                        return false;
                    }
                }
                else if (type.endsWith("boolean") || type.endsWith("Boolean")) {
                    if ((Boolean) objA != (Boolean) objB) {
                        return false;
                    }
                }
                else if (m.getReturnType().isEnum() || type.endsWith("java.lang.Enum")) {
                    // Each enum constant is a single instance, so comparing references is enough
                    // here.
                    if ((Enum) objA != (Enum) objB) {
                        return false;
                    }
                }
            }
            catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    // 按值比较，两者都为null时视为相等
    private static boolean sameValue(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
