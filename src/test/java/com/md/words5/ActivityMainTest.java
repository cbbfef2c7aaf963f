package com.md.words5;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;


import com.md.words5.model.CollectionRepositary;
import com.md.words5.model.LevelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Before
    public void setUp() {
        // MyLoadTask's background step runs at once; its result still comes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** ActivityMain as the launcher starts it, with its level list loaded */
    static ActivityMain startMain() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, launch).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    static LevelItem row(ActivityMain activity, int position) {
        ListView listView = activity.findViewById(R.id.list_view);
        return (LevelItem) listView.getAdapter().getItem(position);
    }

    @Test
    public void freshStartShowsLevelOneAndLockedRows() {
        ActivityMain activity = startMain();
        assertEquals(7, CollectionRepositary.getCollections(activity).size());
        ListView listView = activity.findViewById(R.id.list_view);
        assertEquals(111, listView.getAdapter().getCount());
        assertEquals("КАРТИНА", row(activity, 0).getWord());
        assertEquals("? ? ?", row(activity, 1).getWord());
        assertEquals(111, row(activity, 110).getNum());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_total_score)).getText().toString());
        assertEquals("#1", ((Button) activity.findViewById(R.id.btn_popup)).getText().toString());
    }
}
