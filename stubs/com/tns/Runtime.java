// Stand-in for the NativeScript runtime (com.tns.Runtime), a host: the engine that runs the player's JavaScript core
// (player.bundle.js), which is not here. Each bridge object is bound to the Java object that the factory registered
// for its class gives; callJSMethod calls that object's method of the same name, as the engine calls the script's.
package com.tns;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class Runtime {
    private static final Map<Class<?>, Function<Object, Object>> implementations = new ConcurrentHashMap<>();
    private static final Map<Object, Object> instances = Collections.synchronizedMap(new WeakHashMap<>());

    private Runtime() {
    }

    /** Registers what plays the script's part for the bridges of a class: the factory gets the bridge. */
    public static void register(Class<?> bridgeClass, Function<Object, Object> implementation) {
        implementations.put(bridgeClass, implementation);
    }

    public static void unregister(Class<?> bridgeClass) {
        implementations.remove(bridgeClass);
    }

    public static void initInstance(Object bridge) {
        Function<Object, Object> implementation = implementations.get(bridge.getClass());
        if (implementation == null) {
            throw new IllegalStateException("No JavaScript implementation is registered for " + bridge.getClass().getName());
        }
        instances.put(bridge, implementation.apply(bridge));
    }

    public static Object callJSMethod(Object bridge, String methodName, Class<?> returnType, Object... args) {
        Object target = instances.get(bridge);
        if (target == null) {
            throw new IllegalStateException("No JavaScript object is bound to " + bridge);
        }
        // Unlike the engine, this calls the first public method whose name fits and whose
        // parameters take the arguments, in getMethods' unspecified order.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("The JavaScript object " + target + " has no method " + methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
