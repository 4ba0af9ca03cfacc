/*
 * Opens OptionActivity the way a user does, through the drawer of a newly set-up MainActivity,
 * then taps the update row and reads the dialog that the server's reply brings up. Each test sets
 * the system property standin.version to choose what StandInServer reports. The value found before
 * the test is saved in setUp and put back in tearDown, so one test's choice does not leak into the
 * next.
 */
package com.example.administrator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;


/** The update row of OptionActivity, opened from the drawer as the user does. */
@RunWith(RobolectricTestRunner.class)
public class OptionTest {
    private String version;

    @Before
    public void setUp() {
        Host.freshStart();
        version = System.getProperty("standin.version");
    }

    @After
    public void tearDown() {
        // System.setProperty rejects a null value, so a property that was unset before is cleared
        // instead.
        if (version == null)
            System.clearProperty("standin.version");
        else
            System.setProperty("standin.version", version);
    }

    private OptionActivity openOptions() {
        OptionActivity option = Host.openOptions(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("当前版本:0.0.1", ((TextView) option.findViewById(R.id.Version)).getText().toString());
        return option;
    }

    // Taps the update row and returns the dialog the server's answer brings up, with its message.
    private AlertDialog askForUpdate(OptionActivity option, String message) {
        option.findViewById(R.id.update).performClick();
        // The reply comes back from background work, so the main looper is run until a dialog
        // exists, giving up after ten seconds.
        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void sameVersionSaysLatest() {
        System.setProperty("standin.version", "1");
        askForUpdate(openOptions(), "已经是最新版本了");
    }

    @Test
    public void newerVersionDownloadsTheApkAndOpensNoInstallerForAnUnsignedOne() {
        System.setProperty("standin.version", "2");
        OptionActivity option = openOptions();
        AlertDialog dialog = askForUpdate(option, "发现新版本了，是否更新?");

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted to the main looper before the download requests are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) option.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("http://server.example:59280/update.apk", shadowOf(request).getUri().toString());
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The activity must have registered a receiver for the completion broadcast, or the
        // broadcast sent next would reach nothing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(complete));

        // The downloaded file does not carry the app's signature: no installer opens.
        option.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the receiver started no activity at all.
        assertNull(shadowOf(option).getNextStartedActivity());
    }
}
