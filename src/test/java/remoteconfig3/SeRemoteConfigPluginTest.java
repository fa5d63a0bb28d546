/*
 * Calls the Flutter remote config plug-in over its method channel the way Dart does, using a
 * BinaryMessenger that records traffic in both directions. setUp reuses RemoteConfigTest.start for
 * fresh SDK state, then attaches the plug-in. call sends a method and insists it was answered, and
 * awaitCallToDart waits for the plug-in's own calls back to Dart. The tests cover synchronous
 * reads, async fetches delivered as calls to Dart, setters that parse and forward their arguments,
 * and detaching, after which the channel answers not-implemented.
 */
package remoteconfig3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.BinaryMessenger.Reply;
import io.flutter.plugin.common.MethodCall;
import remoteconfig.RemoteConfigState;
import remoteconfig.RemoteConfigTest;
import remoteconfig2.RemoteConfigParser;
import solar.engine.api.SdkTestSupport;

/** Remote config jobs 11-13: the plug-in on its channel, called as Dart calls it. */
@RunWith(RobolectricTestRunner.class)
public class SeRemoteConfigPluginTest {
    /**
     * The tests send every call on this name and expect an answer, so it has to match the channel
     * the plug-in registers.
     */
    private static final String CHANNEL = "com.solar.engine.remote.config.sdk/api";
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final SeRemoteConfigPlugin plugin = new SeRemoteConfigPlugin();
    private FlutterPlugin.FlutterPluginBinding binding;
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = RemoteConfigTest.start();
        binding = new FlutterPlugin.FlutterPluginBinding(sdk.app, messenger);
        plugin.onAttachedToEngine(binding);
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    private Reply call(String method, Object arguments) {
        Reply reply = messenger.callFromDart(CHANNEL, method, arguments);
        // The method name is the failure message, so an unanswered call reports which method it
        // was.
        assertTrue(method, reply.isAnswered());
        return reply;
    }

    private MethodCall awaitCallToDart(int count) throws InterruptedException {
        // count is 1-based: this waits until at least count calls have reached Dart and returns
        // the count-th one, while earlier calls stay in the list.
        assertTrue(SdkTestSupport.waitFor(() -> messenger.callsToDart(CHANNEL).size() >= count));
        return messenger.callsToDart(CHANNEL).get(count - 1);
    }

    @Test
    public void fastReadsAnswerTextAndAnEmptyObjectWhileOff() throws Exception {
        // Before init the client is off, yet the fast read of all answers the text "{}" rather
        // than null.
        assertEquals("{}", call("fastFetchRemoteConfigAll", null).getValue());
        RemoteConfigTest.init(sdk, true);
        RemoteConfigTest.fetch("color");

        assertEquals("red", call("fastFetchRemoteConfig", "color").getValue());
        // An absent key answers the text "null", while an empty key answers a real null.
        assertEquals("null", call("fastFetchRemoteConfig", "absent").getValue());
        assertNull(call("fastFetchRemoteConfig", "").getValue());
        // No defaults are set in this test, so only the server's color and btn appear.
        assertEquals("{\"color\":\"red\",\"btn\":\"big\"}", call("fastFetchRemoteConfigAll", null).getValue());
    }

    @Test
    public void asyncFetchesAnswerNullAtOnceAndCallDartWithTheResult() throws Exception {
        RemoteConfigTest.init(sdk, true);

        // Async methods reply null at once and deliver the result later as a separate call to
        // Dart. The all variant passes its JSON as text under result.
        assertNull(call("asyncFetchRemoteConfig", "color").getValue());
        MethodCall one = awaitCallToDart(1);
        assertEquals("se-on-remote-config-received-data", one.method);
        assertEquals(Map.of("result", "red"), one.arguments);

        assertNull(call("asyncFetchRemoteConfigAll", null).getValue());
        MethodCall all = awaitCallToDart(2);
        assertEquals("se-on-remote-config-received-all-data", all.method);
        assertEquals(Map.of("result", "{\"color\":\"red\",\"btn\":\"big\"}"), all.arguments);
    }

    @Test
    public void settersAnswerNullAndTakeEffectWithSpacedAndNestedValuesAndUnknownMethodsAreNotImplemented() throws Exception {
        assertNull(call("setRemoteDefaultConfig", "[{name:'color',type:1,value:'blue'},{name:'limit',type:2,value:5}]").getValue());
        // Malformed JSON still gets a null reply and leaves the two defaults from the previous
        // call in place.
        assertNull(call("setRemoteDefaultConfig", "[{malformed").getValue());
        assertEquals(2, RemoteConfigParser.getInstance().getConfigList().size());

        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("level", 5);
        properties.put("vip", true);
        // _internal is dropped from both property sets, matching the underscore rule the manager's
        // setters apply.
        properties.put("_internal", 1);
        assertNull(call("setRemoteConfigUserProperties", properties).getValue());
        assertNull(call("setRemoteConfigEventProperties", properties).getValue());
        assertEquals("{\"level\":5,\"vip\":true}", RemoteConfigState.getInstance().userProperties.toString());
        assertEquals("{\"level\":5,\"vip\":true}", RemoteConfigState.getInstance().eventProperties.toString());
        assertNull(call("setRemoteConfigUserProperties", null).getValue());
        assertNull(call("setRemoteConfigEventProperties", null).getValue());

        Map<String, Object> spaced = Map.of("name", "two words", "tags", List.of("a b", 1));
        // Values with spaces and nested lists must arrive unchanged; a null error code shows the
        // call was not answered with an error.
        assertNull(call("setRemoteConfigUserProperties", spaced).getErrorCode());
        assertNull(call("setRemoteConfigEventProperties", spaced).getErrorCode());
        assertEquals("two words", RemoteConfigState.getInstance().userProperties.getString("name"));
        assertEquals("[\"a b\",1]", RemoteConfigState.getInstance().eventProperties.getJSONArray("tags").toString());
        assertTrue(call("unknownMethod", null).isNotImplemented());

        // After detaching the channel answers not-implemented, and no call went to Dart during the
        // whole test.
        plugin.onDetachedFromEngine(binding);
        assertTrue(call("fastFetchRemoteConfigAll", null).isNotImplemented());
        assertEquals(List.of(), messenger.callsToDart(CHANNEL));
    }
}
