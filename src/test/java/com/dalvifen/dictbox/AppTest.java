package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalvifen.dictbox.stubserver.DictServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: DictBoxApp starts from the manifest for each test; singletons the app
 * keeps in static fields are dropped after each test so the next start builds them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String SERVER_URL = Config.serverUrl;
    private static final Class<?>[] SINGLETONS = {
            WordListStore.class, DictionaryManager.class, TaskQueue.class, DownloadManager.class,
            FirebaseSyncManager.class, com.dalvifen.dictbox.manager.NotificationScheduler.class,
            com.dalvifen.dictbox.manager.DropboxConfig.class, org.greenrobot.eventbus.EventBus.class,
            com.google.firebase.database.FirebaseDatabase.class, com.google.firebase.auth.FirebaseAuth.class};
    protected DictServer server;

    /** Runs the main looper until the condition holds (background tasks run on their own threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The activity the last one started, as Android would start it (other intents, e.g. TTS checks, skipped). */
    public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Starts the stand-in server on a folder and points Config.serverUrl at it. */
    protected DictServer startServer(File folder) throws Exception {
        server = new DictServer(folder);
        server.start(0);
        Config.serverUrl = server.getUrl();
        return server;
    }

    @After
    public void resetStatics() throws Exception {
        if (server != null) server.stop();
        Config.serverUrl = SERVER_URL;
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
