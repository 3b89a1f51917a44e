package net.jalvovia.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.lang.reflect.Type;
import net.jalvovia.annotation.FieldAlias;

/**
 * JSON to and from objects; a field's {@link FieldAlias} names its key.
 */
public final class JsonConverter {
    private static final FieldNamingStrategy ALIAS = field -> {
        FieldAlias alias = field.getAnnotation(FieldAlias.class);
        return alias != null && !alias.value().isEmpty() ? alias.value() : field.getName();
    };
    private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(ALIAS).create();

    private JsonConverter() {
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T jsonToObject(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
