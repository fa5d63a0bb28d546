/*
 * Drives each UI piece once inside a Robolectric activity and prints what it sees. The bus goes
 * first, with a native subscriber and then a WebView subscriber whose scripts and reply callback
 * are read from the WebView shadow. The config dialog follows, clicked through its shadow, then
 * notch detection, the refresh header walked through every state, the keyboard resizer, the camera
 * intent and a download from a local HTTP server. Most steps share one FragmentActivity. The bus
 * is reset with BusManager.clearAll after its steps, and the main Looper is idled after the dialog
 * click so queued work runs before the dialog state is read again.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.sobot.widget.refresh.layout.constant.RefreshState;
import com.sun.net.httpserver.HttpServer;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.download.WebFileDownloader;
import app.io.media.ImageCaptureHelper;
import app.layout.KeyboardResizer;
import app.layout.KeyboardResizerTest.Content;
import app.refresh.ClassicsHeader;
import bus.BusActivitySubscriber;
import bus.BusManager;
import bus.BusMessage;
import bus.BusSubscriber;
import bus.WebViewBusSubscriber;
import dialog.DialogManager;
import downloader.DownloadResult;
import network.HttpClient;
import notch.NotchManager;
import notch.NotchSupport;
import ui.ConfigDialog;

/**
 * Plays the host of the UI pieces: a page bus with a native and a WebView subscriber, the config
 * dialog, notch detection, the pull-to-refresh header, the keyboard resizer, the camera helper and
 * the web file downloader.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsExample {
    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it can host the WebView,
        // the dialog and the views built below.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // bus: a native subscriber answers "greet"
        BusManager.register(new BusSubscriber() {
            @Override
            public String[] actionNames() {
                return new String[]{"greet"};
            }

            @Override
            public BusMessage handle(BusActivitySubscriber sender, BusMessage message) {
                // Puts the incoming data under "hello"; for data {"k":1} the reply data is
                // {"hello":{"k":1}}.
                return new BusMessage("greeted", "{\"hello\":" + message.data + "}");
            }
        }, false);
        // The sending page; onMessage only prints, so the output shows whether an answer reaches
        // it.
        BusActivitySubscriber page = new BusActivitySubscriber(activity) {
            @Override
            public void onMessage(BusMessage message) {
                System.out.println("page answer reached the activity: " + message);
            }
        };
        // Prints whatever dispatch returns for the greet message sent from this page.
        System.out.println("dispatch reply: " + BusManager.dispatch(page, new BusMessage("greet", "{\"k\":1}")));

        // bus: a WebView subscribes to "show"
        WebView webView = new WebView(activity);
        // The WebView is listed in BusManager.webViews, held through a WeakReference, before its
        // subscriber is registered with true.
        BusManager.webViews = new ArrayList<>(List.of(new WeakReference<>(webView)));
        BusManager.register(new WebViewBusSubscriber(webView) {
            @Override
            public String[] actionNames() {
                return new String[]{"show"};
            }
        }, true);
        // The shadow keeps only the last script evaluated on the WebView, so reading it here and
        // again after the show dispatch shows the script each step ran.
        System.out.println("subscribe script: " + shadowOf(webView).getLastEvaluatedJavascript());
        BusManager.dispatch(page, new BusMessage("show", "{\"id\":7}"));
        System.out.println("publish script: " + shadowOf(webView).getLastEvaluatedJavascript());
        // Invokes the callback that came with the last evaluated script, as if the page had
        // answered with a "shown" action whose data is {"id":7}.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"actionName\":\"shown\",\"data\":{\"id\":7}}");
        BusManager.clearAll();

        // config dialog
        DialogManager dialogs = DialogManager.getInstance();
        // isAllowDialogShow is printed below to show what this flag parsed to.
        dialogs.parseAllowDialog("{\"allow\":true}");
        dialogs.setDialogConfig(new JSONObject("{\"title\":\"Update\",\"content\":\"A new version is ready\",\"confirmText\":\"OK\",\"cancelText\":\"Later\"}"));
        dialogs.showDialog(activity, new ConfigDialog.OnUserClickListener() {
            @Override
            public void onConfirm() {
                System.out.println("dialog click: confirm");
            }

            @Override
            public void onCancel() {
                System.out.println("dialog click: cancel");
            }
        });
        // The latest shown dialog is cast to AlertDialog so its positive button can be reached.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog title: " + shadowOf(dialog).getTitle() + ", allowed " + dialogs.isAllowDialogShow()
                + ", showing " + dialogs.isDialogShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main Looper runs whatever the click posted before isDialogShowing is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("dialog showing after click: " + dialogs.isDialogShowing());

        // notch
        NotchManager.getInstance().checkNotch(activity, new NotchSupport.NotchCallback() {
            @Override
            public void onComplete(NotchSupport.NotchResult result) {
                // impl is printed by class name to show which NotchSupport implementation the
                // manager chose.
                System.out.println("notch: " + NotchManager.getInstance().impl.getClass().getSimpleName()
                        + " notched " + result.notched + " " + result.notches);
            }
        });

        // pull-to-refresh header
        ClassicsHeader header = new ClassicsHeader(activity);
        System.out.println("header time: " + header.lastUpdateView.getText());
        for (RefreshState state : RefreshState.values()) {
            // Each state is entered from None with a null layout, and the title text it sets is
            // printed.
            header.onStateChanged(null, RefreshState.None, state);
            System.out.println("header " + state + ": " + header.mTitleText.getText());
        }
        // onFinish with success true returns a delay, printed as milliseconds beside the title it
        // leaves.
        System.out.println("header finish after " + header.onFinish(null, true) + " ms: " + header.mTitleText.getText());

        // keyboard resizer: the keyboard covers half the window, then closes
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        Content content = new Content(plain);
        plain.setContentView(content);
        // The root height is read after setContentView; layoutWith then gets half of it, then all
        // of it, as the visible height.
        int root = content.getRootView().getHeight();
        KeyboardResizer.attach(plain);
        System.out.println("root " + root + ", resized height with keyboard: " + content.layoutWith(root / 2));
        System.out.println("height after keyboard closed: " + content.layoutWith(root));

        // camera
        System.out.println("capture file: " + ImageCaptureHelper.captureImage(activity));
        // The shadow hands back the intent captureImage started, so its EXTRA_OUTPUT Uri can be
        // printed.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        System.out.println("capture Uri: " + capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // downloader against a local server
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "file contents".getBytes();
            // The declared length equals the body's byte count, 13 for "file contents".
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            DownloadResult result = new WebFileDownloader(new HttpClient()).download(
                    "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/file.txt");
            System.out.println("download status " + result.getStatusCode() + ", " + result.getBody().length
                    + " bytes, content length " + result.getContentLength());
        } finally {
            // Runs in finally, so the server stops at once even when download throws.
            server.stop(0);
        }
    }
}
