/*
 * Checks under Robolectric that each static wrapper of the outline class reaches the platform API
 * it wraps, by calling it and reading the result back from the returned object or from a shadow.
 * The single test runs the wrappers one after another, and no check depends on an earlier one.
 */
package androidx.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobInfo;
import android.net.Uri;
import android.view.WindowManager;

import androidx.work.impl.foreground.SystemForegroundService;

import dalvik.system.DelegateLastClassLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceTest {

	@Test
	public void eachWrapperMakesItsPlatformCall() {
		Uri uri = Uri.parse("https://example.com/source");
		// The deletion and topics request builders are only checked to build a non-null request;
		// the web source params builder must hand back the very URI it was given.
		assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.newDeletionRequestBuilder().build());
		assertEquals(uri, Trace$$ExternalSyntheticApiModelOutline0.newWebSourceParamsBuilder(uri).build().getRegistrationUri());
		assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.newGetTopicsRequestBuilder().build());

		// Both the URI and the flag must come back as passed, so a wrapper that dropped or swapped
		// an argument fails here.
		JobInfo.TriggerContentUri trigger = Trace$$ExternalSyntheticApiModelOutline0.newTriggerContentUri(uri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS);
		assertEquals(uri, trigger.getUri());
		assertEquals(JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS, trigger.getFlags());

		ClassLoader parent = getClass().getClassLoader();
		// Only the parent is checked: the new loader must have the test's own class loader as its
		// parent.
		DelegateLastClassLoader loader = Trace$$ExternalSyntheticApiModelOutline0.newDelegateLastClassLoader("", parent);
		assertSame(parent, loader.getParent());

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// The wrapper writes into the params object it is given, so the field is read back from
		// the same instance.
		Trace$$ExternalSyntheticApiModelOutline0.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);

		// The service is built without being started; its shadow records the id and notification
		// of the last startForeground call, so 7 and the identical notification prove that both
		// were passed through.
		SystemForegroundService service = Robolectric.buildService(SystemForegroundService.class).get();
		Notification notification = new Notification();
		Trace$$ExternalSyntheticApiModelOutline0.startForeground(service, 7, notification, 1);
		assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
		assertSame(notification, shadowOf(service).getLastForegroundNotification());

		Trace$$ExternalSyntheticApiModelOutline0.doNothing();
		Trace$$ExternalSyntheticApiModelOutline0.doNothingElse();
		Trace$$ExternalSyntheticApiModelOutline0.doNothingAgain();
	}

}
