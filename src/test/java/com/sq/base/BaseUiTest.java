package com.sq.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Base activities start and the adapter binds items. */
@RunWith(RobolectricTestRunner.class)
public class BaseUiTest {

    public static class FragCtrlActivity extends BaseFragCtrlActivity {
        ViewGroup root;

        @Override
        public void initView(ViewGroup root) {
            this.root = root;
        }
    }

    static class TextAdapter extends BaseRecyclerViewAdapter<String> {
        TextAdapter(android.content.Context context) {
            super(context, new ArrayList<>(Arrays.asList("a", "b")));
        }

        @Override
        public void onBindData(BaseViewHolder holder, String item, int position, int type) {
            holder.<TextView>getView(android.R.id.text1).setText(item + position);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public int getItemType(int position) {
            return android.R.layout.simple_list_item_1;
        }
    }

    @Test
    public void baseActivityIsCollectedWhileAlive() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        assertTrue(ActivityCollector.isActivityExist(BaseActivity.class));

        controller.pause().stop().destroy();
        assertFalse(ActivityCollector.isActivityExist(BaseActivity.class));
    }

    @Test
    public void fragmentControlActivityWrapsItsLayoutInBaseUi() {
        FragCtrlActivity activity = Robolectric.buildActivity(FragCtrlActivity.class).setup().get();

        assertTrue(activity.root instanceof FrameLayout);
        ViewGroup wrapper = (ViewGroup) activity.root.getParent();
        assertTrue(wrapper instanceof LinearLayout);
        assertEquals(BaseUIActivity.getStatusBarHeight(activity), wrapper.getPaddingTop());
        assertEquals("FragCtrlActivity", activity.TAG);
    }

    @Test
    public void adapterBindsItemsIntoItsHolders() {
        FragCtrlActivity activity = Robolectric.buildActivity(FragCtrlActivity.class).setup().get();
        TextAdapter adapter = new TextAdapter(activity);

        BaseViewHolder holder = adapter.onCreateViewHolder(activity.root, adapter.getItemViewType(1));
        adapter.onBindViewHolder(holder, 1);

        assertEquals("b1", holder.<TextView>getView(android.R.id.text1).getText().toString());
    }

    @Test
    public void adapterKeepsItsItemsWhenGivenItsOwnListAgain() {
        FragCtrlActivity activity = Robolectric.buildActivity(FragCtrlActivity.class).setup().get();
        TextAdapter adapter = new TextAdapter(activity);

        adapter.setData(adapter.getListData());

        assertEquals(Arrays.asList("a", "b"), adapter.getListData());
    }
}
