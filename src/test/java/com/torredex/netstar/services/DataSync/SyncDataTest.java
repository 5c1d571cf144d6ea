/*
 * Checks that readings which fail to post are kept as files under files/ds, one per capture time,
 * and that SyncData and SyncDataManagers later send them and delete each file only after the
 * server has accepted it. It also covers the error-log upload from files/els/netstarlog.txt, the
 * service's wake lock, storing a list of readings, and storing a record that holds backslashes.
 * Before each test a fresh server is started and EMAIL is signed in, so IdentityHelper returns
 * that user's keys. reading builds an encrypted post action and keep stores one the way a failed
 * post would. kept lists the files under ds, and await runs the app for up to ten seconds before
 * asserting its condition.
 */
package com.torredex.netstar.services.DataSync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.PowerManager;

import com.torredex.netstar.AppHost;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingPostAction;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingPostAction_DataItem;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.APIHitUserHealthReadingPostAction_DataItem_Details;
import com.torredex.netstar.api.APIServicesObjects.main.Device.Monitor.Execute_APIHitUserHealthReadingPostAction;
import com.torredex.netstar.api.APIServices_Methods;
import com.torredex.netstar.api.HitsAPIServices;
import com.torredex.netstar.extentions.identity.IdentityHelper;
import com.torredex.netstar.extentions.security.EncryptionUtils;
import com.torredex.netstar.extentions.utils.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.NetstarServer;

/** Later sync of kept readings and the error-log upload, by the SyncData service against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {

    /**
     * EMAIL is the account signed in before every test and whose server state the assertions read.
     * BAND is the MAC used for the readings the server takes.
     */
    private static final String EMAIL = "ayanda@example.com", BAND = "C3:E1:44:12:0A:7B";
    /**
     * Its files dir holds the ds folder of kept readings and the els folder of the error log,
     * which kept and log read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced before each test. keptFileStaysUntilTheServerAcceptsIt also stops it partway
     * through to make the server unreachable.
     */
    private NetstarServer server;

    /**
     * Starts the server first and then signs in, so each test begins with a running server and
     * stored user keys.
     */
    @Before
    public void signIn() throws Exception {
        server = AppHost.startServer();
        AppHost.signIn(EMAIL, "Band#2025");
    }

    /**
     * Runs after each test so the next one starts with a fresh server.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /** A failed post keeps its readings once; SyncData sends the kept file at its start, later ones every 5 minutes. */
    @Test
    public void failedPostIsKeptOnceAndSyncedAtStartAndEveryFiveMinutes() throws Exception {
        // Saves the hits URL so it can be put back once the failed post has been kept.
        String hits = System.getProperty("netstar.hits.url");
        // Pointing the hits URL where nothing answers makes the post fail, and a failed post is
        // what writes a kept file.
        System.setProperty("netstar.hits.url", "http://127.0.0.1:1/");
        IdentityHelper identity = new IdentityHelper(app);
        // Builds the API methods with the signed-in user's two keys, which the poster needs.
        APIServices_Methods methods = HitsAPIServices.createService(APIServices_Methods.class, "TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=", identity.GetUserKey(), identity.GetUserKeyR(), app);
        new Execute_APIHitUserHealthReadingPostAction(app).Execute(reading(BAND, "72", "2026/12/17 08:00:00"), methods, identity.GetUserKey(), identity.GetUserKeyR(), app);
        // Waits until the failure has written exactly one file; a second copy would make the
        // length 2.
        await(() -> kept().length == 1);
        // Restored before SyncData starts, so the sync reaches the running server rather than the
        // failing address.
        System.setProperty("netstar.hits.url", hits);
        // The file name comes from the capture time: the slashes become dashes, the space is
        // dropped and .txt is added.
        assertArrayEquals(new String[] {"2026-12-1708:00:00.txt"}, kept());

        // Starting the service with flags 0 and start id 1 makes it send the kept file at once,
        // without waiting for a tick.
        Robolectric.buildService(SyncData.class).create().startCommand(0, 1);
        // The folder empties only when the file is deleted, which happens after the server accepts
        // it.
        await(() -> kept().length == 0);
        // Splitting on the reading and subtracting one counts how often it occurs. The -1 limit
        // keeps a trailing empty piece, so a match at the very end still counts. One occurrence
        // gives 2 pieces, so 1, which proves the reading was sent once and not twice.
        assertEquals(1, server.state(EMAIL).split("reading heartrate=72 2026/12/17 08:00:00", -1).length - 1);

        // Kept after the start-up sync has finished, so only the periodic tick can send it.
        keep(BAND, "75", "2026/12/17 08:02:00");
        // Four minutes of main-looper time is short of the five-minute period, so no tick has
        // fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // The real sleep gives any background post time to finish, and idle then runs what it
        // posted back. The file still being there shows nothing was sent before five minutes.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, kept().length);
        // The extra minute brings the looper to the five-minute mark, where the tick sends the
        // file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        await(() -> kept().length == 0);
        assertTrue(server.state(EMAIL).contains("reading heartrate=75 2026/12/17 08:02:00"));
    }

    /** Two batches posted through one poster (BeaconService keeps one) that both fail are both kept. */
    @Test
    public void twoFailedPostsOfOnePosterAreBothKept() {
        String hits = System.getProperty("netstar.hits.url");
        System.setProperty("netstar.hits.url", "http://127.0.0.1:1/");
        IdentityHelper identity = new IdentityHelper(app);
        APIServices_Methods methods = HitsAPIServices.createService(APIServices_Methods.class, "TdKZyqSXiL1x4stKWJLcV0buMbTTh4wX+TOscKaEc28=", identity.GetUserKey(), identity.GetUserKeyR(), app);
        // One poster instance is used for both batches, so its kept state must not make the second
        // failure be dropped.
        Execute_APIHitUserHealthReadingPostAction poster = new Execute_APIHitUserHealthReadingPostAction(app);
        poster.Execute(reading(BAND, "72", "2026/12/17 08:00:00"), methods, identity.GetUserKey(), identity.GetUserKeyR(), app);
        poster.Execute(reading(BAND, "75", "2026/12/17 08:02:00"), methods, identity.GetUserKey(), identity.GetUserKeyR(), app);
        // Two files are expected because the capture times differ, and so do the names derived
        // from them.
        await(() -> kept().length == 2);
        // Restored only after both files exist, so the other tests post to the running server.
        System.setProperty("netstar.hits.url", hits);
    }

    /** A kept file is deleted only once the server accepts it: a refused one and one that found the server down stay. */
    @Test
    public void keptFileStaysUntilTheServerAcceptsIt() throws Exception {
        // The server refuses this MAC, as the assertion below on heartrate=70 shows, so its file
        // must stay.
        keep("AA:BB:CC:DD:EE:FF", "70", "2026/12/17 07:00:00");
        keep(BAND, "72", "2026/12/17 08:00:00");
        // One manager is reused for both rounds, which also checks that a second SyncData call on
        // it still works.
        SyncDataManagers managers = new SyncDataManagers(app);
        managers.SyncData();
        // Only the accepted file goes, leaving one.
        await(() -> kept().length == 1);
        // A condition that is always false just runs the app for one second, so any late delete of
        // the refused file would show up.
        AppHost.follow(null, () -> false, 1000);
        assertArrayEquals(new String[] {"2026-12-1707:00:00.txt"}, kept());
        assertFalse(server.state(EMAIL).contains("heartrate=70"));

        // With the server stopped, the next sync cannot connect and nothing may be deleted.
        server.stop();
        keep(BAND, "73", "2026/12/17 09:00:00");
        // This round covers the refused file from before and the new one.
        managers.SyncData();
        AppHost.follow(null, () -> false, 2000);
        // Both files remain: one was refused and one found the server down.
        assertEquals(2, kept().length);
    }

    /** What Logger wrote to files/els/netstarlog.txt reaches the server at SyncData's 5-minute tick and leaves the phone. */
    @Test
    public void errorLogIsUploadedAndDeletedOnceProcessed() throws Exception {
        // Logger writes the entry to els/netstarlog.txt. The server later shows it as type/tag:
        // message.
        Logger.Log(app, Logger.LoggerTypes.e, "BandTest", "Band lost at 08:00", null);
        Robolectric.buildService(SyncData.class).create().startCommand(0, 1);
        // The log goes up only at the five-minute tick, not when the service starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Polls because the upload finishes off the main looper.
        await(() -> server.state(EMAIL).contains("e/BandTest: Band lost at 08:00"));
        // log returns "" when the file is missing, so this passes whether the line was removed or
        // the whole file was deleted.
        await(() -> !log().contains("Band lost at 08:00"));
    }

    /** SyncData holds its wake lock while it runs and lets it go when it is destroyed. */
    @Test
    public void wakeLockIsReleasedWhenTheServiceIsDestroyed() {
        ServiceController<SyncData> service = Robolectric.buildService(SyncData.class).create().startCommand(0, 1);
        // Taken right after start, so the latest wake lock is the one SyncData acquired.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // destroy runs the service's onDestroy, where the lock has to be released.
        service.destroy();
        assertFalse(lock.isHeld());
    }

    /** A list of readings keeps each one that has a heartrate or blood oxygen time; one with no items does not stop the rest. */
    @Test
    public void readingListKeepsEachReadingAfterOneWithNoItems() {
        IdentityHelper identity = new IdentityHelper(app);
        // Both readings are built whole and then changed, so everything except the details slot
        // matches a normal reading.
        APIHitUserHealthReadingPostAction empty = reading(BAND, "70", "2026/12/17 07:00:00"), oxygen = reading(BAND, "97", "2026/12/17 08:00:00");
        // With no items, this reading produces no file.
        empty.getData().clear();
        // Moving the details into the blood oxygen slot and clearing heartrate gives a reading
        // whose time comes only from blood oxygen.
        oxygen.getData().get(0).setBloodOxygenDetails(oxygen.getData().get(0).getHeartrateDetails());
        oxygen.getData().get(0).setHeartrateDetails(null);
        ArrayList<APIHitUserHealthReadingPostAction> list = new ArrayList<>();
        list.add(empty);
        list.add(oxygen);
        list.add(reading(BAND, "72", "2026/12/17 09:00:00"));
        // Only the readings for 08:00 and 09:00 should be kept. The empty first one must not stop
        // the loop.
        new SyncDataManagers(app).StoreDataListForSync(list, true, identity.GetUserKey(), identity.GetUserKeyR());
        String[] names = kept();
        // File.list gives no order, so the names are sorted before they are compared.
        java.util.Arrays.sort(names);
        assertArrayEquals(new String[] {"2026-12-1708:00:00.txt", "2026-12-1709:00:00.txt"}, names);
    }

    /** A record with backslashes (a JSON string with an escaped quote) is kept as given. */
    @Test
    public void recordWithBackslashesIsKeptAsGiven() {
        SyncDataFileManager files = new SyncDataFileManager(app);
        // As a Java literal this is JSON whose value contains escaped quotes and a backslash-n, so
        // it checks that writing neither unescapes nor doubles them.
        String record = "{\"Note\":\"band \\\"J2025\\\" on\\nleft wrist\"}";
        // The name is taken from the capture time in the same way as the kept readings' names.
        assertTrue(files.CreateDataSyncFile("2026/12/17 10:00:00", record));
        // Reading it back gives the record plus one trailing newline that the write adds.
        assertEquals(record + "\n", files.ReadDataSyncFile("2026-12-1710:00:00.txt"));
    }

    /**
     * Uses follow with no activity to run the app for up to 10000 ms. The assertion afterwards
     * turns a timeout into a failure rather than silently carrying on.
     */
    private void await(BooleanSupplier condition) {
        AppHost.follow(null, condition, 10000);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * File.list returns null while the ds folder does not exist yet, so this maps it to an empty
     * array and length checks work before anything is kept.
     */
    private String[] kept() {
        String[] names = new File(app.getFilesDir(), "ds").list();
        return names == null ? new String[0] : names;
    }

    /**
     * Reads the whole log with the platform default charset.
     */
    private String log() {
        try {
            return new String(Files.readAllBytes(new File(app.getFilesDir(), "els/netstarlog.txt").toPath()));
        } catch (Exception missing) {
            return "";
        }
    }

    /** Keeps readings the way BeaconService does when the hits server can't be reached. */
    private void keep(String mac, String heartRate, String capturedOn) {
        IdentityHelper identity = new IdentityHelper(app);
        // Stores through the same path a failed post uses, with the signed-in user's keys.
        new SyncDataManagers(app).StoreDataForSync(reading(mac, heartRate, capturedOn), true, identity.GetUserKey(), identity.GetUserKeyR());
    }

    /** One cycle's readings, encrypted as BeaconService's UpdateDataItemHolderObject and PostDataItemsToServer do. */
    private APIHitUserHealthReadingPostAction reading(String mac, String heartRate, String capturedOn) {
        // Every field, the MAC included, is encrypted with Layer1EncryptWithChar before it goes
        // into the action.
        EncryptionUtils enc = new EncryptionUtils(app);
        APIHitUserHealthReadingPostAction_DataItem_Details details = new APIHitUserHealthReadingPostAction_DataItem_Details();
        details.setCapturedOn(enc.Layer1EncryptWithChar(capturedOn));
        details.setValue(enc.Layer1EncryptWithChar(heartRate));
        details.setType(enc.Layer1EncryptWithChar("heartrate"));
        details.setHasReading(enc.Layer1EncryptWithChar("true"));
        APIHitUserHealthReadingPostAction_DataItem item = new APIHitUserHealthReadingPostAction_DataItem();
        item.setHeartrateDetails(details);
        item.setTypeOfActivity(enc.Layer1EncryptWithChar("active"));
        item.setBatteryLevel(enc.Layer1EncryptWithChar("80"));
        ArrayList<APIHitUserHealthReadingPostAction_DataItem> items = new ArrayList<>();
        items.add(item);
        // GenerateAction wraps the encrypted MAC and the single item into the action that posts
        // and the kept files use.
        return new Execute_APIHitUserHealthReadingPostAction(app).GenerateAction(enc.Layer1EncryptWithChar(mac), items, app);
    }
}
