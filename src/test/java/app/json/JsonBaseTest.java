/*
 * Tests JsonBase, a set of static fastjson helpers, together with its subclasses. The helpers
 * parse text into JSON objects, arrays, classes and generic types, and can rebuild classes from
 * "@type" only when auto-type is switched on. They write objects with an optional filter and date
 * format. toJsonValue turns maps, arrays, beans and scalars into JSON values. A JsonBase subclass
 * gives the same text from toJSONString, toString and writeTo. Because defaultParserFeatures is
 * static, the auto-type test restores it afterwards.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeFilter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import org.junit.Test;

public class JsonBaseTest {
    /**
     * toString differs from the constant name, so the tests can show that writing uses "small"
     * while toJsonValue keeps the name "SMALL".
     */
    public enum Kind {
        SMALL;

        @Override
        public String toString() {
            return "small";
        }
    }

    public static class Bean {
        public String name;
        public int age;
        public Kind kind;
        public Date when;
    }

    public static class Doc extends JsonBase {
        public String title = "t";
        public int pages = 2;
    }

    private static Bean bean() {
        Bean b = new Bean();
        b.name = "n";
        b.age = 3;
        b.kind = Kind.SMALL;
        return b;
    }

    @Test
    public void parses() {
        JSONObject object = JsonBase.parseObject("{\"a\":1}");
        assertEquals(1, object.get("a"));
        // The text "null" parses to null, and parseArray returns null both for "null" and for an
        // empty string.
        assertNull(JsonBase.parseValue("null"));
        assertEquals(Arrays.asList(1, 2), JsonBase.parseArray("[1,2]", Integer.class));
        assertNull(JsonBase.parseArray("null", Integer.class));
        assertNull(JsonBase.parseArray("", Integer.class));
        Bean parsed = (Bean) JsonBase.parseClass("{\"name\":\"x\",\"age\":4}", Bean.class);
        assertEquals("x", parsed.name);
        assertEquals(4, parsed.age);
        // The anonymous subclass captures List<Bean> as a whole, so each element is built as a
        // Bean instead of a map.
        List<Bean> list = (List<Bean>) JsonBase.parseObjectAs("[{\"name\":\"y\"}]", new TypeReference<List<Bean>>() {
        });
        assertEquals("y", list.get(0).name);
    }

    @Test
    public void typeTagOnlyWithAutoType() {
        String json = "{\"@type\":\"" + Bean.class.getName() + "\",\"name\":\"z\"}";
        // The features field is static and shared, so it is saved here and restored in finally so
        // that auto-type does not leak into other tests.
        int defaults = JsonBase.defaultParserFeatures;
        JsonBase.defaultParserFeatures = defaults | Feature.SupportAutoType.mask;
        try {
            // With auto-type on, parseValue builds a Bean from the tag, while parseObject still
            // returns a JSONObject that keeps "@type" as an ordinary key.
            assertTrue(JsonBase.parseValue(json) instanceof Bean);
            JSONObject tagged = JsonBase.parseObject(json);
            assertEquals("z", tagged.get("name"));
            assertEquals(Bean.class.getName(), tagged.get("@type"));
        } finally {
            JsonBase.defaultParserFeatures = defaults;
        }
    }

    @Test
    public void writes() {
        // Keys come out in alphabetical order, the enum is written through its toString, and the
        // unset "when" field is omitted.
        assertEquals("{\"age\":3,\"kind\":\"small\",\"name\":\"n\"}", JsonBase.toJsonString(bean()));
        Bean dated = bean();
        dated.when = new Date(0);
        PropertyFilter noAge = (source, name, value) -> !"age".equals(name);
        // The filter drops "age", and the "yyyy" format writes the Date as a bare year string.
        String out = JsonBase.toJsonStringWith(dated, SerializeConfig.globalInstance, new SerializeFilter[]{noAge}, "yyyy",
                JsonBase.defaultSerializerFeatures);
        assertTrue(out, out.contains("\"when\":\"1970\""));
        assertTrue(out, !out.contains("age"));
    }

    @Test
    public void toJsonValueRules() {
        Map<String, Object> linked = new LinkedHashMap<>();
        linked.put("b", 1);
        linked.put("a", Kind.SMALL);
        JSONObject converted = (JSONObject) JsonBase.toJsonValue(linked);
        // The LinkedHashMap's insertion order survives the conversion, so "b" stays ahead of "a".
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(converted.keySet().toArray()));
        assertEquals("SMALL", converted.get("a"));
        Map<Integer, String> sorted = new TreeMap<>();
        sorted.put(2, "two");
        sorted.put(1, "one");
        // The TreeMap's integer keys stay in sorted order as 1 and 2.
        assertEquals("[1, 2]", ((JSONObject) JsonBase.toJsonValue(sorted)).keySet().toString());
        assertEquals(Arrays.asList(1, 2), JsonBase.toJsonValue(new int[]{1, 2}));
        assertEquals(JSONArray.class, JsonBase.toJsonValue(Arrays.asList("x")).getClass());
        Date date = new Date(5);
        // A Date is passed through as the same instance, and so is a JsonBase subclass below; a
        // UUID becomes its string form.
        assertSame(date, JsonBase.toJsonValue(date));
        JSONObject fromBean = (JSONObject) JsonBase.toJsonValue(bean());
        assertEquals("n", fromBean.get("name"));
        assertEquals("SMALL", fromBean.get("kind"));
        Doc doc = new Doc();
        assertSame(doc, JsonBase.toJsonValue(doc));
        UUID id = UUID.randomUUID();
        assertEquals(id.toString(), ((JSONObject) JsonBase.toJsonValue(Map.of("id", id))).get("id"));
    }

    @Test
    public void subclassOutputsAgree() {
        Doc doc = new Doc();
        String json = doc.toJSONString();
        // Doc's fields are written alphabetically, "pages" before "title", and toString and
        // writeTo produce the same text.
        assertEquals("{\"pages\":2,\"title\":\"t\"}", json);
        assertEquals(json, doc.toString());
        StringBuilder out = new StringBuilder();
        doc.writeTo(out);
        assertEquals(json, out.toString());
        // Asking a JsonBase for a Map returns the same instance rather than a converted copy.
        assertSame(doc, doc.toJavaObject(Map.class));
    }
}
