// Replacement for the Firebase Realtime Database (a server, not served by the registry): value
// normalization, ordering and POJO mapping for the in-memory database of this package.
package com.google.firebase.database;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stored nodes are null (absent), String, Boolean, Long, Double or a non-empty TreeMap in key
 * order. A stored map is never changed after it is put in the tree: writes copy the maps along
 * their path, so snapshots can keep references to nodes.
 */
final class Values {
    /** Bean mapping like Firebase's: public fields, public getters (isX for boolean) and setters, @Exclude. */
    static final ObjectMapper MAPPER = JsonMapper.builder()
            .annotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public boolean hasIgnoreMarker(AnnotatedMember m) {
                    return m.hasAnnotation(Exclude.class) || super.hasIgnoreMarker(m);
                }
            })
            .visibility(PropertyAccessor.ALL, Visibility.NONE)
            .visibility(PropertyAccessor.FIELD, Visibility.PUBLIC_ONLY)
            .visibility(PropertyAccessor.GETTER, Visibility.PUBLIC_ONLY)
            .visibility(PropertyAccessor.IS_GETTER, Visibility.PUBLIC_ONLY)
            .visibility(PropertyAccessor.SETTER, Visibility.PUBLIC_ONLY)
            .visibility(PropertyAccessor.CREATOR, Visibility.ANY)
            .disable(MapperFeature.USE_GETTERS_AS_SETTERS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(DeserializationFeature.USE_LONG_FOR_INTS)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .build();

    /** Firebase key order: keys that are 32-bit integers first, numerically, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private Values() {
    }

    static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long l = Long.parseLong(key);
        return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (int) l : null;
    }

    /** Splits a slash path into checked segments; empty segments (leading, doubled slashes) are dropped. */
    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            checkKey(s);
            out.add(s);
        }
        return out;
    }

    static void checkKey(String key) {
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]/].*")) {
            throw new DatabaseException("Invalid Firebase Database path or key: " + key
                    + ". Keys must be non-empty and may not contain '.', '#', '$', '[', ']' or '/'");
        }
    }

    static List<String> append(List<String> path, List<String> more) {
        List<String> out = new ArrayList<>(path);
        out.addAll(more);
        return Collections.unmodifiableList(out);
    }

    @SuppressWarnings("unchecked")
    static Object getAt(Object node, List<String> path) {
        for (String s : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(s);
        }
        return node;
    }

    /** Returns a new node with value set at path below node (null deletes; emptied maps are pruned). */
    @SuppressWarnings("unchecked")
    static Object setAt(Object node, List<String> path, int from, Object value) {
        if (from == path.size()) return value;
        TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) m.putAll((Map<String, Object>) node);
        Object child = setAt(m.get(path.get(from)), path, from + 1, value);
        if (child == null) m.remove(path.get(from));
        else m.put(path.get(from), child);
        return m.isEmpty() ? null : m;
    }

    /** Turns anything the app writes (boxed values, maps, lists, arrays, POJOs) into a stored node. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.2e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Character) return v.toString();
        if (v instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) v;
            // With the real database the server puts in its own time when it applies the write;
            // here the device clock is read at normalize time, so the stored value is a Long at
            // once.
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return System.currentTimeMillis();
            TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : in.entrySet()) {
                String key = String.valueOf(e.getKey());
                checkKey(key);
                Object child = normalize(e.getValue());
                if (child != null) m.put(key, child);
            }
            return m.isEmpty() ? null : m;
        }
        if (v instanceof Collection) v = ((Collection<?>) v).toArray();
        if (v.getClass().isArray()) {
            TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < Array.getLength(v); i++) {
                Object child = normalize(Array.get(v, i));
                if (child != null) m.put(String.valueOf(i), child);
            }
            return m.isEmpty() ? null : m;
        }
        try {
            return normalize(MAPPER.treeToValue(MAPPER.valueToTree(v), Object.class));
        } catch (Exception e) {
            throw new DatabaseException("Failed to convert " + v.getClass().getName() + " for the database", e);
        }
    }

    /** Firebase's raw form: HashMap for objects, ArrayList when the keys are mostly 0..n-1. */
    @SuppressWarnings("unchecked")
    static Object toRaw(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> m = (Map<String, Object>) node;
        int max = -1;
        boolean array = true;
        for (String k : m.keySet()) {
            Integer i = asInt(k);
            if (i == null || i < 0) {
                array = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (array && max < 2 * m.size()) {
            ArrayList<Object> list = new ArrayList<>(Arrays.asList(new Object[max + 1]));
            for (Map.Entry<String, Object> e : m.entrySet()) list.set(Integer.parseInt(e.getKey()), toRaw(e.getValue()));
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), toRaw(e.getValue()));
        return out;
    }

    static <T> T convert(Object node, Class<T> type) {
        return convert(node, MAPPER.getTypeFactory().constructType(type));
    }

    static <T> T convert(Object node, GenericTypeIndicator<T> indicator) {
        Class<?> c = indicator.getClass();
        while (c.getSuperclass() != GenericTypeIndicator.class) c = c.getSuperclass();
        Type t = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
        return convert(node, MAPPER.getTypeFactory().constructType(t));
    }

    private static <T> T convert(Object node, JavaType type) {
        if (node == null) return null;
        try {
            return MAPPER.convertValue(toRaw(node), type);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert value to " + type, e);
        }
    }

    /** Firebase value order: null, false, true, numbers, strings, objects. */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
