package com.sq.sdkhotfix.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.util.Pair;
import android.widget.TextView;

import com.sq.sdkhotfix.consts.SdkHotFixEventCode;
import com.sq.sdkhotfix.handler.HotFixContextHolder;
import com.sq.sdkhotfix.handler.HotFixHandler;
import com.sq.sdkhotfix.handler.SkinLoader;
import com.sq.sdkhotfix.skin.entity.DynamicAttr;
import com.sq.sdkhotfix.skin.listener.SkinLoadListener;

import android.content.res.Resources;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Skin and string look-ups fall back to the app's own resources. */
@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    private Application app;
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() {
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        HotFixHandler.instance = null;
        HotFixContextHolder.instance = null;
        SkinManager.instance = null;
        app = RuntimeEnvironment.getApplication();
        HotFixHandler.getInstance().init(app);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    @Test
    public void withoutSkinLookupsReturnAppResources() {
        SkinManager skin = SkinManager.getInstance();

        assertFalse(skin.isExternalSkin());
        assertEquals(app.getString(android.R.string.ok), skin.getString(android.R.string.ok));
        assertEquals(Color.BLACK, skin.getColor(android.R.color.black));
        assertNotNull(skin.getDrawable(android.R.drawable.ic_delete, "drawable"));
        Pair<Resources, Integer> pair = skin.findSkinResource("ok", "string");
        assertNull(pair.first);
        assertEquals(0, (int) pair.second);
    }

    @Test
    public void dynamicViewGetsAppText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);

        SkinManager.getInstance().skinViewManager.dynamicAddView(activity, view,
                Collections.singletonList(new DynamicAttr(DynamicAttr.TEXT, android.R.string.cancel)));

        assertEquals(app.getString(android.R.string.cancel), view.getText().toString());
    }

    @Test
    public void missingSkinPackIsReportedNotFound() {
        AtomicReference<String> failed = new AtomicReference<>();
        SdkHotFixEventCode code = new SkinLoader(app, "libUnionCloud", "sdk.skin").loadSkin(new SkinLoadListener() {
            @Override
            public void onSuccess(String packageName, Resources skinResources) {
            }

            @Override
            public void onFailed(String error) {
                failed.set(error);
            }
        });

        assertEquals(SdkHotFixEventCode.HOT_FIX_SKIN_NOT_FOUND, code);
        assertNotNull(failed.get());
        assertFalse(SkinManager.getInstance().isExternalSkin());
    }
}
