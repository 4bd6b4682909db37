// Stand-in for the maker's SDK MRGSReflection: small java.lang.reflect helpers. A failure is
// logged and gives null, or is thrown when THROW_EXCEPTIONS is set.
package ru.pelraro.mrgservice;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class MRGSReflection {
    static boolean THROW_EXCEPTIONS = false;

    static class ReflectionCache {
        private static final Map<String, Class<?>> sClasses = new HashMap<String, Class<?>>();

        static synchronized Class<?> getClass(String className) throws ClassNotFoundException {
            Class<?> clazz = sClasses.get(className);
            if (clazz == null) {
                clazz = Class.forName(className);
                sClasses.put(className, clazz);
            }
            return clazz;
        }
    }

    /**
     * Wraps an object whose methods are called by name.
     */
    static class Instance {
        private final Object mInstance;

        Instance(Object instance) {
            mInstance = instance;
        }

        Object getOriginalInstance() {
            return mInstance;
        }

        Object invokeMethod(String name) {
            return invokeMethod(name, new Class<?>[0]);
        }

        Object invokeMethod(String name, Class<?>[] types, Object... args) {
            try {
                Method method = mInstance.getClass().getMethod(name, types);
                return method.invoke(mInstance, args);
            } catch (Exception e) {
                return fail("Fail to invoke " + name, e);
            }
        }
    }

    static boolean isClassExists(String className) {
        try {
            ReflectionCache.getClass(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    static Instance createInstance(String className) {
        return createInstance(className, new Class<?>[0]);
    }

    static Instance createInstance(String className, Class<?>[] types, Object... args) {
        try {
            Object object = ReflectionCache.getClass(className).getConstructor(types).newInstance(args);
            return new Instance(object);
        } catch (Exception e) {
            fail("Fail to create " + className, e);
            return new Instance(null);
        }
    }

    static Object getStaticField(String className, String fieldName) {
        try {
            return ReflectionCache.getClass(className).getField(fieldName).get(null);
        } catch (Exception e) {
            return fail("Fail to read " + className + "." + fieldName, e);
        }
    }

    private static Object fail(String message, Exception e) {
        MRGSLog.error(message, e);
        if (THROW_EXCEPTIONS) {
            throw new RuntimeException(e);
        }
        return null;
    }
}
