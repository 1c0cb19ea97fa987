/*
 * Tests that ShortcutReceiver answers each broadcast with a local broadcast on the callback
 * action, saying whether the pinned shortcut "luckyCatShortcut" exists. It answers false before
 * the shortcut is pinned and true after.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bytedance.ug.sdk.luckycat.impl.receiver.ShortcutReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: the shortcut receiver answers by local broadcast whether the shortcut exists. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Test
    public void answersWhetherShortcutExists() {
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> answers = new ArrayList<>();
        // Collects every answer in order and reads createShortcutResultKey, with false as the
        // default when the extra is missing.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent.getBooleanExtra("createShortcutResultKey", false));
            }
        }, new IntentFilter("com.bytedance.action.CREATE_SHORTCUT_CALLBACK"));
        // An explicit intent by class name reaches only ShortcutReceiver, with no action needed.
        Intent ask = new Intent().setClassName(app, ShortcutReceiver.class.getName());
        app.sendBroadcast(ask);
        // Idling the main looper delivers the broadcast and the local answer before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        // Pins a shortcut with the id "luckyCatShortcut", after which the same question answers
        // true.
        app.getSystemService(ShortcutManager.class).requestPinShortcut(new ShortcutInfo.Builder(app, "luckyCatShortcut")
                .setShortLabel("红包").setIntent(new Intent(Intent.ACTION_VIEW)).build(), null);
        app.sendBroadcast(ask);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, true), answers);
    }
}
