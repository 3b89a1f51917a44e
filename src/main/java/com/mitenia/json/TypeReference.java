package com.mitenia.json;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

/**
 * Captures the type T of a subclass, e.g. {@code new TypeReference<List<Bean>>(){}}, also through
 * generic subclasses such as {@code class CallBack<T> extends TypeReference<T>}.
 */
public abstract class TypeReference<T> {

    private final Type type;

    protected TypeReference() {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Type found = Object.class;
        Class<?> c = getClass();
        while (c != null && c != TypeReference.class) {
            Type sup = c.getGenericSuperclass();
            Class<?> raw = sup instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) sup).getRawType() : (Class<?>) sup;
            if (sup instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) sup).getActualTypeArguments();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    bound.put(vars[i], resolve(args[i], bound));
                }
                if (raw == TypeReference.class) {
                    found = bound.get(vars[0]);
                }
            }
            c = raw;
        }
        type = found;
    }

    private static Type resolve(Type t, Map<TypeVariable<?>, Type> bound) {
        if (t instanceof TypeVariable) {
            Type b = bound.get(t);
            return b == null ? Object.class : b;
        }
        if (t instanceof WildcardType) {
            return resolve(((WildcardType) t).getUpperBounds()[0], bound);
        }
        if (t instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) t;
            Type[] args = p.getActualTypeArguments().clone();
            for (int i = 0; i < args.length; i++) {
                args[i] = resolve(args[i], bound);
            }
            return TypeToken.getParameterized(p.getRawType(), args).getType();
        }
        return t;
    }

    public Type getType() {
        return type;
    }
}
