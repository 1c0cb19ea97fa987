/*
 * Hosts the SDK's task tab in a FrameLayout built in code. The container gets CONTAINER_ID so that
 * the fragment transaction can target it and ExampleRun can find it by the same id. commitNow
 * attaches the fragment synchronously, so onVisible is called only once the fragment is in place.
 */
package com.example.luckycathost;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;
import com.tt.luckycat.game.LuckyCatSdk;

/**
 * The host's tab screen: shows the SDK's task tab.
 */
public class HostActivity extends FragmentActivity {

    public static final int CONTAINER_ID = 0x7f0f0001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        ITaskTabFragment tab = LuckyCatSdk.createTaskTabFragment();
        getSupportFragmentManager().beginTransaction()
                .add(CONTAINER_ID, tab.getFragment(), "task_tab")
                .commitNow();
        tab.onVisible();
    }
}
