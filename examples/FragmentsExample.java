/*
 * Runs a set of library fragments one after another in a single test and prints one numbered line
 * for each result. Each step builds its own inputs, so the steps share no state. The pre-fill and
 * thread-pool steps idle Robolectric's main looper before reading results, since their work may be
 * posted there.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import app.engine.job.JobBuilder;
import app.engine.job.PreFillSize;
import app.json.JsonBase;
import app.math.ProgressionUtilsKt;
import app.referrer.aidl.InstallReferrerStub;
import app.request.GetRequestBuilder;
import app.threading.MonitoredThreadPool;
import app.threading.PrioritizedRunnable;
import channels.Channel;
import channels.ChannelCoroutine;
import channels.ChannelFactory;
import channels.ChannelUtils;
import channels.SelectRegisterFunction;
import channels.SelectUndeliveredFunction;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.i18n.phonenumbers.Phonemetadata;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import flow.EmptyContinuation;
import flow.ScopeRunner;
import http.HostnameVerifierUtils;
import httpclient.HttpClient;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.BufferedChannel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import phenotype.PhenotypeClient;
import phone.match.PhoneRegexMatcher;
import qr.penalty.MaskPenalty;
import reflect.ReflectUtil;

/**
 * Plays the host for the library fragments: one line per fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentsExample {
    /**
     * A plain bean with public fields and fixed values, serialised by the JSON step.
     */
    public static class Bean {
        public String name = "n";
        public int age = 3;
    }

    @Test
    public void run() throws Exception {
        // Capacity -1 matches the kotlinx.coroutines Channel.CONFLATED constant; two values are
        // sent before a single poll.
        Channel conflated = ChannelFactory.create(-1, BufferOverflow.SUSPEND, null);
        conflated.trySend(1);
        conflated.trySend(2);
        System.out.println("1 channels: conflated trySend 1, 2 -> poll " + conflated.poll());

        // A producer over a buffered channel of capacity 4; one element is sent and polled back
        // before the coroutine is cancelled with no cause.
        ChannelCoroutine producer = new ChannelCoroutine(EmptyCoroutineContext.INSTANCE, ChannelFactory.create(4, BufferOverflow.SUSPEND, null));
        producer.trySend("z");
        Object polled = producer.poll();
        producer.cancel(null);
        System.out.println("2 producer: poll " + polled + ", cancelled " + producer.isCancelled());

        List<Object> seen = new ArrayList<>();
        Channel consumer = ChannelFactory.create(1, BufferOverflow.SUSPEND, null);
        Object sent = ChannelUtils.trySendValue(consumer, "y");
        Object received = consumer.poll();
        // The close handler is registered after the value has been polled and records the message
        // of the cause it receives; seen.get(0) is read right after cancelConsumer, so the handler
        // must have run by then.
        consumer.invokeOnClose(t -> {
            seen.add(((Throwable) t).getMessage());
            return Unit.INSTANCE;
        });
        ChannelUtils.cancelConsumer(consumer, new IllegalStateException("boom"));
        System.out.println("3 channel utils: trySendValue " + sent + ", poll " + received + ", consumer cancelled: " + seen.get(0));

        List<Object> undelivered = new ArrayList<>();
        BufferedChannel buffered = new BufferedChannel(1, e -> {
            undelivered.add(e);
            return Unit.INSTANCE;
        });
        // Invokes the select registration with no select instance and the element e, casts the
        // result to the undelivered-element handler and calls it as a cancelled select would; the
        // channel's onUndeliveredElement lambda records what it receives.
        SelectUndeliveredFunction onCancel = (SelectUndeliveredFunction) new SelectRegisterFunction(buffered).invoke(null, null, "e");
        onCancel.invoke(new RuntimeException(), null, EmptyCoroutineContext.INSTANCE);
        System.out.println("4 select glue: undelivered " + undelivered);

        // The block ignores its scope and continuation and returns r; the continuation passed does
        // nothing.
        System.out.println("5 flow: collectScoped -> " + ScopeRunner.collectScoped((s, c) -> "r", EmptyContinuation.INSTANCE));

        // The arguments can be checked by hand: stepping 1, 4, 7 stays within 9, so the last term
        // is 7, and the non-negative remainder of -7 by 3 is 2.
        System.out.println("6 stdlib: progression last 1..9 step 3 = " + ProgressionUtilsKt.getProgressionLast(1, 9, 3)
                + ", positiveMod(-7, 3) = " + ProgressionUtilsKt.positiveMod(-7, 3));

        List<String> ran = new ArrayList<>();
        // The print shows whether calling run on the proxy reached the wrapped lambda.
        Runnable proxy = (Runnable) ReflectUtil.newProxy(Runnable.class, ReflectUtil.toHandler((Runnable) () -> ran.add("target")));
        proxy.run();
        System.out.println("7 reflection: proxy ran " + ran);

        // A 5 by 5 matrix cleared to zero, so every row and every column is a single run of equal
        // cells.
        ByteMatrix matrix = new ByteMatrix(5, 5);
        matrix.clear((byte) 0);
        System.out.println("8 qr penalty 5x5 zeros: total " + MaskPenalty.totalPenalty(matrix) + ", block " + MaskPenalty.blockPenalty(matrix)
                + ", balance " + MaskPenalty.balancePenalty(matrix));

        // 6502530000 has ten digits and starts with 6, so it fits the pattern of one digit from 2
        // to 9 followed by nine more.
        Phonemetadata.PhoneNumberDesc desc = new Phonemetadata.PhoneNumberDesc().setNationalNumberPattern("[2-9]\\d{9}");
        System.out.println("9 phone: 6502530000 matches " + PhoneRegexMatcher.create().matchesDesc("6502530000", desc, false));

        System.out.println("10 json: " + JsonBase.toJsonString(new Bean()) + ", parsed " + JsonBase.parseObject("{\"a\":1}"));

        // Two parameters are added in order to a base URL; the printed URL shows how the builder
        // joins them.
        System.out.println("11 requests: GET " + new GetRequestBuilder().setUrl("base").addParam("a", "1").addParam("b", "2").build().getUrl());

        // One 100 by 100 bitmap at 4 bytes per pixel takes 40000 bytes, so the cache holds 120000
        // bytes and the pool 80000; dividing the current sizes by 40000 prints how many such
        // bitmaps each took.
        int bitmap = 100 * 100 * 4;
        LruResourceCache cache = new LruResourceCache(3 * bitmap);
        LruBitmapPool bitmapPool = new LruBitmapPool(2 * bitmap);
        // Idling the main looper next runs any work that this load posted there before the sizes
        // are read.
        new JobBuilder(cache, bitmapPool, DecodeFormat.PREFER_ARGB_8888).load(new PreFillSize.Option(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("12 pre-fill: cache " + cache.getCurrentSize() / bitmap + " bitmaps, pool " + bitmapPool.getCurrentSize() / bitmap);

        List<String> events = new ArrayList<>();
        // One core thread and one maximum thread, zero keep-alive, an unbounded queue and
        // AbortPolicy for rejected tasks.
        MonitoredThreadPool pool = new MonitoredThreadPool(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(),
                Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
        // Both callback lists are set as fields before any task is submitted.
        pool.pendingCallbacks = List.of((MonitoredThreadPool.PendingCallback) () -> events.add("done"));
        pool.idleCallbacks = List.of((MonitoredThreadPool.IdleCallback) () -> events.add("idle"));
        pool.execute(new PrioritizedRunnable(1, () -> { }));
        // Idling after close runs whatever the pool posted to the main looper; the printed list
        // shows which callbacks fired and in what order.
        pool.close();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("13 pool: main-thread callbacks " + events);

        // Built with default client settings and empty connection and failure callbacks; only its
        // service action, its minimum APK version and the class of the interface built from a bare
        // Binder are printed.
        PhenotypeClient client = new PhenotypeClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                ClientSettings.createDefault(RuntimeEnvironment.getApplication()), new GoogleApiClient.ConnectionCallbacks() {
                    @Override public void onConnected(Bundle connectionHint) { }
                    @Override public void onConnectionSuspended(int cause) { }
                }, result -> { });
        System.out.println("14 phenotype: " + client.getStartServiceAction() + " " + client.getMinApkVersion() + ", binder -> " + client.createServiceInterface(new Binder()).getClass().getSimpleName());

        HostnameVerifierUtils.initHostnameVerifier(RuntimeEnvironment.getApplication(), "api.example.test");
        // The connection is opened but never connected; only its hostname verifier is used.
        HttpsURLConnection connection = (HttpsURLConnection) HttpClient.getInstance().open(new URL("https://api.example.test/"));
        // Every method of this SSLSession proxy throws SSLPeerUnverifiedException, so the verifier
        // sees a session with no peer certificate, and the host is given in upper case against the
        // lower-case name registered above.
        SSLSession noCertificate = (SSLSession) Proxy.newProxyInstance(null, new Class[]{SSLSession.class}, (session, method, args) -> {
            throw new SSLPeerUnverifiedException("no certificate");
        });
        System.out.println("15 verifier: API.EXAMPLE.TEST without a certificate accepted "
                + connection.getHostnameVerifier().verify("API.EXAMPLE.TEST", noCertificate));

        // A local Binder that answers any transaction code by writing no exception and then a
        // bundle whose install_referrer value names the code.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                Bundle bundle = new Bundle();
                bundle.putString("install_referrer", "code " + code);
                reply.writeNoException();
                reply.writeBundle(bundle);
                return true;
            }
        };
        // An anonymous subclass instantiates the stub over the local service.
        InstallReferrerStub stub = new InstallReferrerStub(service) { };
        Parcel reply = stub.transact(stub.createRequestParcel());
        // Reads the bundle with the test's class loader; the reply parcel is recycled once it has
        // been read.
        System.out.println("16 referrer: reply " + reply.readBundle(getClass().getClassLoader()).getString("install_referrer"));
        reply.recycle();
    }
}
