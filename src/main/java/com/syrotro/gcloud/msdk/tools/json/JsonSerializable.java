package com.syrotro.gcloud.msdk.tools.json;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the JsonProp fields of a class and its superclasses: int, long, boolean,
 * String, a nested JsonSerializable, and an ArrayList of the JsonList element class. Parsing runs
 * in this constructor, before a subclass's field initialisers, so subclasses declare none.
 */
public abstract class JsonSerializable {

    public JsonSerializable() {
    }

    public JsonSerializable(String json) throws JSONException {
        this(new JSONObject(json));
    }

    /**
     * Keys that are absent or null leave their field as it is; a value of the wrong type throws.
     */
    public JsonSerializable(JSONObject json) throws JSONException {
        for (Field field : jsonFields(getClass())) {
            String key = field.getAnnotation(JsonProp.class).value();
            if (json.isNull(key)) {
                continue;
            }
            Class<?> type = field.getType();
            Object value;
            if (type == int.class) {
                value = json.getInt(key);
            } else if (type == long.class) {
                value = json.getLong(key);
            } else if (type == boolean.class) {
                value = json.getBoolean(key);
            } else if (JsonSerializable.class.isAssignableFrom(type)) {
                value = create(type, json.getJSONObject(key));
            } else if (field.isAnnotationPresent(JsonList.class)) {
                Class<?> elementType = elementClass(field);
                JSONArray array = json.getJSONArray(key);
                ArrayList<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(create(elementType, array.getJSONObject(i)));
                }
                value = list;
            } else {
                value = json.getString(key);
            }
            set(field, value);
        }
    }

    public String toJSONString() throws JSONException {
        return toJSON().toString();
    }

    private JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : jsonFields(getClass())) {
            Object value = get(field);
            if (value instanceof JsonSerializable) {
                value = ((JsonSerializable) value).toJSON();
            } else if (value instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value) {
                    array.put(item instanceof JsonSerializable ? ((JsonSerializable) item).toJSON() : item);
                }
                value = array;
            }
            json.put(field.getAnnotation(JsonProp.class).value(), value);
        }
        return json;
    }

    private static List<Field> jsonFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != JsonSerializable.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(JsonProp.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Class<?> elementClass(Field field) throws JSONException {
        String name = field.getDeclaringClass().getPackage().getName() + "." + field.getAnnotation(JsonList.class).value();
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new JSONException("no list element class " + name);
        }
    }

    private static Object create(Class<?> type, JSONObject json) throws JSONException {
        try {
            return type.getConstructor(JSONObject.class).newInstance(json);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof JSONException) {
                throw (JSONException) e.getCause();
            }
            throw new JSONException(String.valueOf(e.getCause()));
        } catch (ReflectiveOperationException e) {
            throw new JSONException(e.toString());
        }
    }

    private void set(Field field, Object value) throws JSONException {
        try {
            field.set(this, value);
        } catch (IllegalAccessException e) {
            throw new JSONException(e.toString());
        }
    }

    private Object get(Field field) throws JSONException {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new JSONException(e.toString());
        }
    }
}
