// Stand-in for the glasses SDK's reflection helper (not rebuilt): it calls a method, hidden ones
// too, by its class and name.
package com.selvovel.glass3.sdk.util;

import java.lang.reflect.Method;

public class ReflectionInvoker {

    /** Calls the first method of that name taking args.length arguments; null when it fails. */
    public static Object invokeMethod(String className, Object target, String methodName, Object[] args) {
        try {
            for (Method method : Class.forName(className).getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
