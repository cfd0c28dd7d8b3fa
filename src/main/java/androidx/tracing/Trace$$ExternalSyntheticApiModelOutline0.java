/*
 * Static helpers that build platform objects (ad-services measurement and topics request builders,
 * a job content-trigger URI and a delegate-last class loader), set a window's display-cutout mode
 * and start a foreground service with a service type; three further methods have empty bodies. The
 * class keeps no state and needs no call order, and each non-empty method hands its arguments
 * straight to one platform constructor, field or call.
 */
package androidx.tracing;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.WebSourceParams;
import android.adservices.topics.GetTopicsRequest;
import android.app.Notification;
import android.app.job.JobInfo;
import android.net.Uri;
import android.view.WindowManager;

import androidx.work.impl.foreground.SystemForegroundService;

import dalvik.system.DelegateLastClassLoader;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static DeletionRequest.Builder newDeletionRequestBuilder() {
        return new DeletionRequest.Builder();
    }

    public static WebSourceParams.Builder newWebSourceParamsBuilder(Uri uri) {
        return new WebSourceParams.Builder(uri);
    }

    public static GetTopicsRequest.Builder newGetTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * The flags value reaches the platform constructor as given; nothing here checks it.
     */
    public static JobInfo.TriggerContentUri newTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    /**
     * The returned loader looks in classPath before asking parent, the reverse of the usual
     * parent-first lookup.
     */
    public static DelegateLastClassLoader newDelegateLastClassLoader(String classPath, ClassLoader parent) {
        return new DelegateLastClassLoader(classPath, parent);
    }

    /**
     * The body is empty, so a call has no effect.
     */
    public static void doNothing() {
    }

    /**
     * Assigns the field directly with no range check; mode must be one of the platform's cutout
     * mode constants.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }

    /**
     * The three-argument startForeground passes foregroundServiceType, which older platform
     * levels lack.
     */
    public static void startForeground(SystemForegroundService systemForegroundService, int id, Notification notification, int foregroundServiceType) {
        systemForegroundService.startForeground(id, notification, foregroundServiceType);
    }

    public static void doNothingElse() {
    }

    public static void doNothingAgain() {
    }
}
