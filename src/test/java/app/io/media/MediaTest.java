/*
 * Tests the camera and resource helpers in a Robolectric activity. captureImage creates a
 * digits-named .jpg file in the app's external pictures folder. It starts the image-capture intent
 * with request code 1003 and a FileProvider content URI as the output. startImageCapture with a
 * fragment sends the result back to that fragment. ResourceUtils looks layouts and strings up by
 * name and throws NotFoundException for unknown names.
 */
package app.io.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.res.R;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    public static class CameraFragment extends Fragment {
        /**
         * Set only by onActivityResult, so a value of 1003 shows that the result reached this
         * fragment.
         */
        int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    /** One test: FileProvider keeps its roots for the process, and each test has its own folders. */
    @Test
    public void captureImageStartsTheCameraAndTheFragmentGetsTheResult() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File image = ImageCaptureHelper.captureImage(activity);

        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertEquals(pictures, image.getParentFile());
        // The folder exists after the call, and the file name is a run of digits followed by
        // ".jpg".
        assertTrue(image.getParentFile().isDirectory() && image.getName().matches("\\d+\\.jpg"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(1003, started.requestCode);
        Uri uri = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", uri.getScheme());
        // The URI authority is the app package plus a fixed suffix, which must match the provider
        // the app declares.
        assertEquals(activity.getPackageName() + ".sobot_fileprovider", uri.getAuthority());

        CameraFragment fragment = new CameraFragment();
        // commitNow attaches the fragment at once, so it can start the activity for a result right
        // afterwards.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "camera").commitNow();

        ImageCaptureHelper.startImageCapture(activity, fragment);
        // The result is delivered to the activity, which forwards it to the fragment that started
        // the capture with the request code unchanged.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(1003, fragment.requestCode);
    }

    @Test
    public void resourcesByName() {
        // Only resources are used here, so the activity is created without running its lifecycle.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals(R.layout.header_classics, ResourceUtils.getLayoutId(activity, "header_classics"));
        assertEquals(activity.getString(R.string.header_pulling), ResourceUtils.getString(activity, "header_pulling"));
        assertThrows(Resources.NotFoundException.class, () -> ResourceUtils.getString(activity, "no_such_string"));
    }
}
