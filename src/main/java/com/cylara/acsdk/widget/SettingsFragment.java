/*
 * Provides a settings panel over the player whose controls drive test calls into the streaming
 * SDK. onViewCreated binds every listener first and then sets the audio and video switches from
 * the "playTracks" bitmask, which both switches also write back through MediaAdapter.setVoiceMode.
 * The spinner sends each numbered position to a different ExtendHandler or StreamSdkW test call.
 * transferAdmin and frameAspectIndex keep their values across clicks, and the soft-input button
 * only does anything after setPlayerFragment has supplied a player.
 */
package com.cylara.acsdk.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.MediaAdapter;
import com.cylara.acsdk.adapter.StreamSdkW;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.helper.ExtendHandler;
import com.cylara.utils.RandomUtils;
import com.cylara.utils.StreamSdkO;
import com.galravex.telribex.R;

import org.json.JSONObject;

/**
 * sdk测试设置界面
 *
 */
public final class SettingsFragment extends Fragment {

    /**
     * Stays null until setPlayerFragment is called, and showSoftInput checks it before use.
     */
    public PlayerFragment playerFragment;
    /**
     * Flipped only by toggleTransferAdmin, and only when the SDK reports admin rights; it is the
     * value last sent to StreamSdkW.
     */
    public boolean transferAdmin     = false;
    // 画面比例索引
    public int       frameAspectIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindListeners(view);
        // 初始化音视频开关状态
        setRetainInstance(true);
        // Listeners are already bound, so a state change made by setChecked here runs them,
        // passing playTracks back with the same bit set or cleared.
        int type = (Integer) AcsConfigEx.getConfig("playTracks");
        ((Switch) view.findViewById(R.id.swAudio)).setChecked(AcsCore.hasBitOne(type));
        ((Switch) view.findViewById(R.id.swVideo)).setChecked(AcsCore.hasBitTwo(type));
    }

    private void bindListeners(View view) {
        // 打开软键盘
        view.findViewById(R.id.btnTest).setOnClickListener(v -> showSoftInput(v));
        // 画面比例
        view.findViewById(R.id.btnFrameAspect).setOnClickListener(v -> cycleFrameAspect(v));
        // 多任务键
        view.findViewById(R.id.btnMultiTask).setOnClickListener(v -> AcsInputEx.sendKeyPress(187));
        // 设置测试选择逻辑
        final Spinner spinner = view.findViewById(R.id.spinnerTest);
        // Positions 0 and above 8 match no branch, so the default first entry does nothing.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This view parameter is the selected item's view, not the fragment root; its
                // context is used for the toast.
                if (position == 1) {
                    // 切换管理权转移
                    toggleTransferAdmin(view.getContext());
                } else if (position == 2) {
                    ExtendHandler.sendIntArray(new int[]{0, 1});
                } else if (position == 3) {
                    ExtendHandler.sendIntArray(new int[]{0});
                } else if (position == 4) {
                    StreamSdkW.StreamSdkU().StreamSdkQ(new int[]{0, 1});
                } else if (position == 5) {
                    // 剪切板测试消息
                    sendClipboardTestMessage();
                } else if (position == 6) {
                    // 自定义消息测试
                    ExtendHandler.sendCloudAppMessage("!efgh自定义消息测试" + RandomUtils.randomString(5));
                } else if (position == 7) {
                    ExtendHandler.class.getName();
                    // The upload is passed as a lambda to StreamSdkO.StreamSdkQ(), so it runs when
                    // that object calls it rather than inline here.
                    StreamSdkO.StreamSdkQ().StreamSdkQ(() -> {
                        // 上传文件测试
                        StreamSdkW.StreamSdkU().StreamSdkQ(2, "/sdcard/Download/libapptest.so",
                                "{\"action\":\"privateUserData\",\"userId\":\"user-001\",\"filename\":\"libapptest.so\"}",
                                100);
                    });
                } else if (position == 8) {
                    // 上传json数据
                    try {
                        // A parse error or any failure of the call is swallowed, so a failed
                        // selection shows nothing.
                        StreamSdkW.StreamSdkU().StreamSdkQ(new JSONObject(
                                "{\"action\":\"privateUserData\",\"userId\":\"user-001\",\"filename\":\"libapptest.so\"}"));
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // ignored
            }
        });
        // 隐藏设置界面
        view.findViewById(R.id.layout_settings_panel).setOnClickListener(v -> hideSettings(v));
        ((Switch) view.findViewById(R.id.swCodec)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // 音频开关
        ((Switch) view.findViewById(R.id.swAudio)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // playTracks is read again on every toggle so the other switch's bit is kept, e.g.
                // 3 with audio unchecked gives 3 & ~1 = 2.
                int type = (Integer) AcsConfigEx.getConfig("playTracks");
                if (isChecked) {
                    MediaAdapter.getInstance().setVoiceMode(type | 0x0001);
                } else {
                    MediaAdapter.getInstance().setVoiceMode(type & ~0x0001);
                }
            }
        });
        // 视频开关
        ((Switch) view.findViewById(R.id.swVideo)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int type = (Integer) AcsConfigEx.getConfig("playTracks");
                if (isChecked) {
                    // Example: playTracks 1 with video checked gives 1 | 2 = 3.
                    MediaAdapter.getInstance().setVoiceMode(type | 0x0002);
                } else {
                    MediaAdapter.getInstance().setVoiceMode(type & ~0x0002);
                }
            }
        });
    }

    private void showSoftInput(View view) {
        if (playerFragment != null) {
            playerFragment.triggerSoftInput();
        }
    }

    /**
     * Hides rather than removes the fragment, so its fields and views survive until it is shown
     * again.
     */
    private void hideSettings(View view) {
        getFragmentManager().beginTransaction().hide(SettingsFragment.this).commit();
    }

    /**
     * frameAspectIndex starts at 1, so clicks send 2, 3, 4, then the two-argument form with the
     * index reset to 0, then 1, 2 and so on; index 0 itself is never sent through the one-argument
     * form.
     */
    private void cycleFrameAspect(View view) {
        frameAspectIndex++;
        if (frameAspectIndex > 4) {
            ExtendHandler.setFrameAspect(804, 414);
            frameAspectIndex = 0;
        } else {
            ExtendHandler.setFrameAspect(frameAspectIndex);
        }
    }

    private void toggleTransferAdmin(Context context) {
        // The toggle is refused for non-admins, leaving transferAdmin unchanged and only showing a
        // toast.
        if (StreamSdkW.StreamSdkU().StreamSdkD().admin) {
            transferAdmin = !transferAdmin;
            StreamSdkW.StreamSdkU().StreamSdkW(transferAdmin);
            // The application context is used so the toast does not depend on the item view's
            // context.
            Toast.makeText(context.getApplicationContext(), "mTransferAdmin=" + transferAdmin, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context.getApplicationContext(), "你不是管理员，无权限修改!", Toast.LENGTH_SHORT).show();
        }
    }

    public void setPlayerFragment(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    /**
     * Builds a single-part clipboard message whose random five-character suffix makes each send
     * distinct; any JSON or send failure is swallowed.
     */
    private void sendClipboardTestMessage() {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "onRemoteClipChanged");
            object.put("part", "1/1");
            object.put("message", "!efgh剪切板测试文本" + RandomUtils.randomString(5));
            ExtendHandler.sendExtraMessage(object);
        } catch (Exception e) {
            // ignored
        }
    }
}
