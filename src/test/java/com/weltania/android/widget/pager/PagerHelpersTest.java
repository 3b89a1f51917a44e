package com.weltania.android.widget.pager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import com.weltania.android.widget.pager.drawable.DrawableLoader;
import com.weltania.android.widget.pager.parcel.ParcelCreators;
import com.weltania.android.widget.pager.parcel.ParcelDecoder;
import com.weltania.android.widget.pager.view.accessibility.NodeInfoCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagerHelpersTest {

    @Test
    public void nodeInfoCompatReadsAndWritesTheNodeOfAView() {
        View view = new View(RuntimeEnvironment.getApplication());
        NodeInfoCompat info = NodeInfoCompat.obtain(view);
        info.setText("page 2");
        info.setPassword(true);
        info.setScrollable(true);
        info.setClassName("Pager");
        info.addAction(NodeInfoCompat.ACTION_SCROLL_FORWARD);
        AccessibilityNodeInfo node = (AccessibilityNodeInfo) info.getInfo();
        assertEquals("page 2", info.getText().toString());
        assertTrue(info.isPassword() && node.isScrollable());
        assertEquals("Pager", node.getClassName());
        assertTrue((node.getActions() & AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) != 0);
        NodeInfoCompat copy = NodeInfoCompat.copy(info);
        assertEquals("page 2", copy.getText().toString());
        assertNotNull(NodeInfoCompat.obtainWithId(view, 3));
        assertFalse(NodeInfoCompat.obtainEmpty().isPassword());
    }

    @Test
    public void parcelCreatorPassesTheClassLoaderToTheDecoder() {
        ClassLoader[] seen = new ClassLoader[1];
        Parcelable.ClassLoaderCreator<String> creator = (Parcelable.ClassLoaderCreator<String>) ParcelCreators.newCreator(
                new ParcelDecoder<String>() {
                    @Override
                    public String decode(Parcel in, ClassLoader classLoader) {
                        seen[0] = classLoader;
                        return in.readString();
                    }

                    @Override
                    public String[] newArray(int size) {
                        return new String[size];
                    }
                });
        Parcel parcel = Parcel.obtain();
        parcel.writeString("item");
        parcel.writeString("again");
        parcel.setDataPosition(0);
        ClassLoader loader = getClass().getClassLoader();
        assertEquals("item", creator.createFromParcel(parcel, loader));
        assertSame(loader, seen[0]);
        assertEquals("again", creator.createFromParcel(parcel));
        assertNull(seen[0]);
        assertArrayEquals(new String[2], creator.newArray(2));
        parcel.recycle();
    }

    @Test
    public void drawableLoaderLoadsAResourceDrawable() {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(DrawableLoader.getDrawable(context, android.R.drawable.ic_delete));
    }
}
