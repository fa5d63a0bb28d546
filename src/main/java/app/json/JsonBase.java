package app.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ParseProcess;
import com.alibaba.fastjson.serializer.JavaBeanSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

public abstract class JsonBase implements JsonWritable, JsonSerializable {
    
    // Default configuration
    public static TimeZone defaultTimeZone = TimeZone.getDefault();
    public static Locale defaultLocale = Locale.getDefault();
    /**
     * These defaults are mutable statics, so changing them affects every later parse that uses
     * them.
     */
    public static int defaultParserFeatures = Feature.UseBigDecimal.mask | Feature.SortFeidFastMatch.mask | Feature.IgnoreNotMatch.mask;
    public static String defaultDateFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * WriteEnumUsingToString applies to serialized output only; toJsonValue still turns enums into
     * name().
     */
    public static int defaultSerializerFeatures = SerializerFeature.QuoteFieldNames.mask
            | SerializerFeature.SkipTransientField.mask
            | SerializerFeature.WriteEnumUsingToString.mask
            | SerializerFeature.SortField.mask;

    // ==================== Parsing methods ====================

    /** Parse a JSON string as JSONObject. */
    public static final JSONObject parseObject(String json) {
        Object obj = parseValue(json);
        // A null or JSONObject result is returned as is. Any other value is converted, and the
        // cast fails unless it becomes a JSONObject.
        if (obj instanceof JSONObject || obj == null) {
            return (JSONObject) obj;
        }
        JSONObject result = (JSONObject) toJsonValue(obj);
        // The original class name goes under "@type" only when SupportAutoType is set in the
        // defaults.
        if ((defaultParserFeatures & Feature.SupportAutoType.mask) != 0) {
            result.put("@type", obj.getClass().getName());
        }
        return result;
    }

    /** Parse with TypeReference. */
    public static final Object parseObjectAs(String json, TypeReference typeRef, Feature... features) {
        return parseWithConfig(json, typeRef.type, ParserConfig.global, defaultParserFeatures, features);
    }

    /** Parse with Class type. */
    public static final Object parseClass(String json, Class clazz) {
        return parseClassWithFeatures(json, clazz);
    }

    /** Parse with Class type and Features. */
    public static final Object parseClassWithFeatures(String json, Class clazz, Feature... features) {
        return parseWithConfig(json, clazz, ParserConfig.global, defaultParserFeatures, features);
    }

    /** Parse with ParserConfig and Features. */
    public static final Object parseWithConfig(String json, Type type, ParserConfig config, int featureValues, Feature... features) {
        return parseFull(json, type, config, null, featureValues, features);
    }

    /** Parse with type, config and feature values; the processor is accepted but not used. */
    public static final Object parseFull(String json, Type type, ParserConfig config, ParseProcess processor, int featureValues, Feature... features) {
        // Null input gives null without creating a parser.
        if (json == null) {
            return null;
        }
        // Extra features are ORed into featureValues, so they can add flags but never clear them.
        for (Feature feature : features) {
            featureValues |= feature.mask;
        }
        return JSON.parseObject(json, type, config, featureValues, features);
    }

    // ==================== Conversion methods ====================

    /** Convert object to JSON value. */
    public static final Object toJsonValue(Object obj) {
        return convertToJson(obj, SerializeConfig.globalInstance);
    }

    /** Convert object to JSON value using the given serialize config. */
    public static Object convertToJson(Object source, SerializeConfig config) {
        if (source == null) {
            return null;
        }
        // JsonBase values are returned as the same instance, not copied.
        if (source instanceof JsonBase) {
            return source;
        }
        if (source instanceof Map) {
            Map map = (Map) source;
            int size = map.size();
            // The target mirrors the source map so order survives. A LinkedHashMap keeps insertion
            // order and a TreeMap stays sorted.
            AbstractMap target = map instanceof LinkedHashMap ? new LinkedHashMap(size) :
                         map instanceof TreeMap ? new TreeMap() : new HashMap(size);
            JSONObject result = new JSONObject(target);
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = TypeUtils.castToString(entry.getKey());
                result.put(key, toJsonValue(entry.getValue()));
            }
            return result;
        }
        // Collections and arrays are converted element by element, with each element passed back
        // through toJsonValue.
        if (source instanceof Collection) {
            Collection collection = (Collection) source;
            JSONArray result = new JSONArray(collection.size());
            for (Object item : collection) {
                result.add(toJsonValue(item));
            }
            return result;
        }
        Class clazz = source.getClass();
        // Enums become their name(), not their toString().
        if (clazz.isEnum()) {
            return ((Enum) source).name();
        }
        // Reflective access lets primitive arrays such as int[] convert as well.
        if (clazz.isArray()) {
            int length = Array.getLength(source);
            JSONArray result = new JSONArray(length);
            for (int i = 0; i < length; i++) {
                result.add(toJsonValue(Array.get(source, i)));
            }
            return result;
        }
        // Plain values (numbers, strings, booleans, characters, dates) are returned as is.
        if (source instanceof Number || source instanceof String || source instanceof Boolean
                || source instanceof Character || source instanceof Date) {
            return source;
        }
        // A JavaBeanSerializer that writes an object yields a JSONObject. A value written as no
        // object (a UUID, a URL), or with any other serializer, becomes the JSON value written.
        ObjectSerializer ser = config.getObjectWriter(clazz);
        if (ser instanceof JavaBeanSerializer) {
            JSONObject result = new JSONObject();
            try {
                Object fields = JSON.toJSON(source, config);
                if (!(fields instanceof Map)) {
                    return fields;
                }
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) fields).entrySet()) {
                    result.put((String) entry.getKey(), toJsonValue(entry.getValue()));
                }
                return result;
            } catch (Exception e) {
                // Any failure while reading the bean's fields is rethrown as JSONException.
                throw new JSONException("toJSON error", e);
            }
        }
        return JSON.toJSON(source, config);
    }

    // ==================== Output methods ====================

    /** Serialize object to JSON string. */
    public static final String toJsonString(Object obj) {
        return toJsonStringWith(obj, SerializeConfig.globalInstance, null, null, defaultSerializerFeatures);
    }

    /** Serialize object to JSON string with config, filters, date format and features. */
    public static String toJsonStringWith(Object source, SerializeConfig config, SerializeFilter[] filters,
                                           String dateFormat, int featureValues, SerializerFeature... features) {
        // A non-empty dateFormat formats dates with it; the filters are applied in turn (no
        // filters is an empty array, as fastjson refuses null).
        return JSON.toJSONString(source, config, filters != null ? filters : new SerializeFilter[0],
                dateFormat, featureValues, features);
    }

    // ==================== Value parsing methods ====================

    /** Parse any JSON value. */
    public static final Object parseValue(String json) {
        return parseValueWithFeatures(json, defaultParserFeatures);
    }

    /** Parse any JSON value with the given feature values. */
    public static final Object parseValueWithFeatures(String json, int featureValues) {
        if (json == null) {
            return null;
        }
        return JSON.parse(json, ParserConfig.global, featureValues);
    }

    /** Parse JSON array. */
    public static final List parseArray(String json, Class clazz) {
        if (json == null) {
            return null;
        }
        // "null" and blank input give null; otherwise elements of clazz are read into a list.
        return JSON.parseArray(json, clazz);
    }

    // ==================== Instance methods ====================

    /** Convert this value to a Java object of the specified type. */
    public Object toJavaObject(Class clazz) {
        // For Map.class this instance itself is returned, with no conversion.
        if (clazz == Map.class) {
            return this;
        }
        ParserConfig config = ParserConfig.getGlobalInstance();
        return TypeUtils.cast(this, clazz, config);
    }

    @Override
    public void writeTo(Appendable output) {
        try {
            // Output is rendered fully before appending, so a serialization error writes nothing.
            // IOException from append becomes JSONException.
            output.append(toJSONString());
        } catch (IOException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    @Override
    public String toJSONString() {
        return JSON.toJSONString(this, SerializeConfig.globalInstance, new SerializeFilter[0], null,
                defaultSerializerFeatures);
    }

    @Override
    public String toString() {
        // Uses the default serializer features, the same as toJSONString.
        return toJSONString();
    }
}
