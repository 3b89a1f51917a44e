package com.cylara.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Reflect
{
    public static final Map<String, Method> methodCache =
        new ConcurrentHashMap<>();
    public static final Map<String, Field> fieldCache =
        new ConcurrentHashMap<>();
    public static final Map<String, Class<?>> classCache =
        new ConcurrentHashMap<>();

    // Find match

    public static String methodKey(Class<?> clazz, String methodName, Object... args)
    {
        StringBuilder key = new StringBuilder(clazz.getName())
            .append('#').append(methodName).append('#').append(args.length);
        for (Object arg : args)
        {
            key.append('#').append(arg == null ? "null" : arg.getClass().getName());
        }
        return key.toString();
    }

    public static boolean isPrimitiveWrapper(Class<?> clazz1, Class<?> clazz2)
    {
        return (clazz1 == byte.class && clazz2 == Byte.class)
            || (clazz1 == short.class && clazz2 == Short.class)
            || (clazz1 == char.class && clazz2 == Character.class)
            || (clazz1 == int.class && clazz2 == Integer.class)
            || (clazz1 == long.class && clazz2 == Long.class)
            || (clazz1 == float.class && clazz2 == Float.class)
            || (clazz1 == double.class && clazz2 == Double.class)
            || (clazz1 == boolean.class && clazz2 == Boolean.class);
    }

    public static boolean argsMatch(Class<?>[] types, Object... args)
    {
        if (types.length == args.length)
        {
            for (int i = 0; i < args.length; i++)
            {
                if (args[i] == null)
                {
                    if (types[i].isPrimitive())
                    {
                        return false;
                    }
                    continue;
                }
                Class<?> argClass = args[i].getClass();
                if (!isPrimitiveWrapper(types[i], argClass)
                    && !types[i].isAssignableFrom(argClass))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // Methods

    public static <T> T invoke(Object target, String methodName, Object... args)
    {
        return methodInvoke(target, methodName, false, args);
    }

    public static <T> T invokeStatic(Class<?> clazz, String methodName, Object... args)
    {
        return methodInvoke(clazz, methodName, true, args);
    }

    public static Method findMethod(Class<?> clazz, String methodName, boolean isStatic, Object... args)
    {
        while (clazz != null)
        {
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods)
            {
                if ((Modifier.isStatic(method.getModifiers()) == isStatic)
                    && method.getName().equals(methodName)
                    && argsMatch(method.getParameterTypes(), args))
                {
                    return method;
                }
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T methodInvoke(Object target, String methodName, boolean isStatic, Object[] args)
    {
        try
        {
            // A static call passes the class itself as target
            Class<?> targetClass = isStatic ? (Class<?>)target : target.getClass();
            String methodKey = methodKey(targetClass, methodName, args);
            Method method = methodCache.get(methodKey);
            if (method == null)
            {
                if ((method=findMethod(targetClass, methodName, isStatic, args)) != null)
                {
                    methodCache.put(methodKey, method);
                }
            }
            if (method != null)
            {
                boolean isAccessible = method.isAccessible();
                try
                {
                    if (!isAccessible)
                    {
                        method.setAccessible(true);
                    }
                    return (T)method.invoke(isStatic ? null : target, args);
                }
                finally
                {
                    if (!isAccessible)
                    {
                        method.setAccessible(isAccessible);
                    }
                }
            }
            throw new NoSuchMethodException(methodKey+", args: "+ Arrays.toString(args));
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Fields

    public static String fieldKey(Class<?> clazz, String fieldName)
    {
        return clazz.getName() + '#' + fieldName;
    }

    public static Field findField(Class<?> clazz, String fieldName, boolean isStatic)
    {
        while (clazz != null)
        {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields)
            {
                if ((Modifier.isStatic(field.getModifiers()) == isStatic)
                    && field.getName().equals(fieldName))
                {
                    return field;
                }
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    public static <T> T getField(Object target, String fieldName)
    {
        try
        {
            Class<?> targetClass = target.getClass();
            String fieldKey = fieldKey(targetClass, fieldName);
            Field field = fieldCache.get(fieldKey);
            if (field == null)
            {
                if ((field=findField(targetClass, fieldName, false)) != null)
                {
                    fieldCache.put(fieldKey, field);
                }
            }
            if (field != null)
            {
                boolean isAccessible = field.isAccessible();
                try
                {
                    if (!isAccessible)
                    {
                        field.setAccessible(true);
                    }
                    return (T)field.get(target);
                }
                finally
                {
                    if (!isAccessible)
                    {
                        field.setAccessible(isAccessible);
                    }
                }
            }
            throw new NoSuchFieldException(fieldKey);
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void setField(Object target, String fieldName, Object value)
    {
        try {
            Class<?> targetClass = target.getClass();
            String fieldKey = fieldKey(targetClass, fieldName);
            Field field = fieldCache.get(fieldKey);
            if (field == null)
            {
                if ((field=findField(targetClass, fieldName, false)) != null)
                {
                    fieldCache.put(fieldKey, field);
                }
            }
            if (field != null)
            {
                boolean isAccessible = field.isAccessible();
                try
                {
                    if (!isAccessible)
                    {
                        field.setAccessible(true);
                    }
                    field.set(target, value);
                    return;
                }
                finally
                {
                    if (!isAccessible)
                    {
                        field.setAccessible(isAccessible);
                    }
                }
            }
            throw new NoSuchFieldException(fieldKey);
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Class

    public static Class<?> findClass(String className)
    {
        try
        {
            Class<?> clazz = classCache.get(className);
            if (clazz == null)
            {
                clazz = Class.forName(className);
                classCache.put(className, clazz);
            }
            return clazz;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Sneaky Throw

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
}
