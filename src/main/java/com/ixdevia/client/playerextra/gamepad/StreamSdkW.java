/*
 * Turns gamepad input into synthetic multi-touch MotionEvents, using a JSON table of screen
 * points. A background thread reads and parses that table into mappingItems, and until it finishes
 * both entry points return false. onKeyEvent maps buttons and onMotionEvent maps sticks, triggers
 * and the HAT pad, both through the shared motionState, which tracks up to eight virtual fingers
 * in a map plus a bitmask. Every touch change is rebuilt into a MotionEvent by buildMotionEvent
 * and handed to the listener with the table's reference width and height. onMotionEvent compares
 * against the previous axisState, so that copy must only be refreshed after all dispatching.
 */
package com.ixdevia.client.playerextra.gamepad;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamSdkW {

    /**
     * Receives every synthetic touch event; rWidth and rHeight are the reference resolution the
     * mapping coordinates were written for, not the device screen size.
     */
    public interface TouchEventListener {
        public void onTouchMotionEvent(MotionEvent motionEvent,int rWidth,int rHeight);
    }

    /**
     * One parsed table entry: eventType 0 binds an axis group (keyCode is the group index 0..3), 1
     * binds a HAT direction (keyCode 0 up, 1 down, 2 left, 3 right), 2 binds a gamepad button
     * keyCode and may also name a moveAxis stick group that drags its finger.
     */
    public static class MappingItem{
        public int mapId;
        public  String desc;
        public int eventType;
        public int keyCode;
        public  int x = -1;
        public  int y = -1;
        public  int moveAxis = -1;
        public int radius;

        public String toString(){
            StringBuilder kv = new StringBuilder();
            kv.append("(mapId= ").append(this.mapId).append(", desc = ").append(this.desc);
            kv.append(", eventType = ").append(this.eventType).append(", keyCode = ").append(this.keyCode);
            kv.append(", x = ").append(this.x).append(", y = ").append(this.y);
            kv.append(", moveAxis = ").append(this.moveAxis).append(", radius = ").append(this.radius);
            kv.append(")");
            return kv.toString();
        }
    }

    /**
     * A virtual finger; pointerId doubles as its bit in pointerMask and its key in
     * MotionState.pointers.
     */
    public static class Pointer {
        public int mapId;//映射表中的映射Item id
        public int pointerId;
        public float x;
        public float y;

        public String toString(){
            StringBuilder kv = new StringBuilder();
            kv.append("(mapId= ").append(this.mapId).append(", pointerId = ").append(this.pointerId);
            kv.append(", x = ").append(this.x).append(", y = ").append(this.y);
            kv.append(")");
            return kv.toString();
        }
    }

    public static class MotionState {
        public long downTime;
        public long eventTime;
        public int action = -1;
        public int pointerMask = 0;//采用掩码机制 例如当前pointer id group 为{1, 2, 5}，则ponterMask=100110b
        /**
         * Keyed by pointerId, so a mask bit i corresponds to pointers.get(i).
         */
        public Map<Integer, Pointer> pointers = new HashMap<>();

        public String toString(){
            StringBuilder kv = new StringBuilder();
            kv.append("mJSMotionEvent: size = ").append(this.pointers.size());
            kv.append(", action = ").append(this.action);
            kv.append(", pointerMask = ").append(this.pointerMask);
            kv.append(", pointers = {");

            for (Pointer p:this.pointers.values()) {
                kv.append("(").append(p.x).append(", ").append(p.y).append("), ");

            }

            kv.append(")");
            return kv.toString();
        }

        /**
         * 删除指定pointID对应的Pointer,更新mask
         * @param pointId
         */
        private void removePointer(int pointId){
            // Map entry and mask bit are dropped together; e.g. with ids {1,2,5} (mask 38),
            // removing 2 leaves 38 & ~4 = 34.
            this.pointers.remove(pointId);
            this.pointerMask = this.pointerMask & ~(1 << pointId);
        }

        /**
         * 新增指定的pointer
         * @param pointer
         */
        private void addPointer(Pointer pointer){
            // Adding id 3 to mask 38 gives 38 | 8 = 46; the map and mask must stay in step or
            // buildMotionEvent rejects the state.
            this.pointers.put(pointer.pointerId, pointer);
            this.pointerMask = this.pointerMask | (1 << pointer.pointerId);
        }

        /**
         * 获取指定PointID在{MA_ACTION_POINTER_DOWN _DOWN}时的PointIndex
         * PointID 和 PointIndex 原理
         *  PointID：手指 ID ，按下时生成，全程不变
         *  PointIndex： 像数组下标，从 0 开始，当一个手指抬起时，后面的索引要前移
         * @param pointId
         * @return
         */
        private int indexOfPointer(int pointId){
            // Counts set mask bits in ascending id order, which is the order buildMotionEvent lays
            // pointers out in; for ids {1,2,5}, id 5 is passed 1 and 2 first and gets index 2, and
            // an id that is not present yields -1.
            int result = 0;
            for (int index = 0; result < pointers.size() && index < 8; index++) {
                if (((this.pointerMask >> index) & 1) == 1) {
                    Pointer p = this.pointers.get(index);
                    if (p!= null){
                        if (p.pointerId == pointId) {
                            return result;
                        }else {
                            result ++;
                        }
                    }
                }
            }
            return -1;
        }

        /**
         * 根据mapId 在pointers Map中找到Pointer
         * @param mapId
         * @return
         */
        private Pointer findByMapId(int mapId){
            // Returns the first finger already held for this mapping entry, or null when that
            // entry has no finger down.
            Pointer r = null;
            for (Pointer p:this.pointers.values()) {
                if (p.mapId == mapId){
                    r = p;
                    break;
                }
            }

            return r;
        }

        /**
         * pointerId最多8根
         * @return
         */
        private int findFreeSlot(){
            // Picks the lowest clear bit of the mask, e.g. mask 38 (100110b) gives 0; when all
            // eight bits are set it returns -1 and callers skip creating a finger.
            int pointId = -1;
            for (int i = 0;i < 8; i++){
                if (((this.pointerMask >> i)&1) == 0){
                    pointId = i;
                    break;
                }
            }
            return pointId;
        }
    }

    public static class Axis {
        public float x;
        public float y;
    }

    public static class AxisState {
        /**
         * Slot 0 holds AXIS_X/Y, 1 AXIS_Z/RZ, 2 the two triggers and 3 HAT_X/HAT_Y, matching how
         * onMotionEvent fills it.
         */
        public Axis[] axes = new Axis[4];

        public AxisState() {
            for (int i = 0; i < 4; i++) {
                axes[i] = new Axis();
            }
        }

        /**
         * Copies values into the existing Axis objects rather than swapping arrays, so the
         * instance held in axisState is reused; a null source leaves it unchanged.
         */
        private void copyFrom(AxisState other) {
            if (null == other) {
                return;
            }
            int size = 4;
            for (int i = 0; i < size; i++) {
                this.axes[i].x = other.axes[i].x;
                this.axes[i].y = other.axes[i].y;
            }
        }


        /**
         * 初始状态恢复成静止状态
         */
        private void resetDefaults() {
            // Stick groups start at the same value onMotionEvent treats as a stick at rest, so a
            // first centered report is not seen as a change.
            axes[0].x = 0.003921628f;//AXIS_X
            axes[0].y = 0.003921628f;//AXIS_Y
            axes[1].x = 0.003921628f;//AXIS_Z
            axes[1].y = 0.003921628f;//AXIS_RZ
            axes[2].x = 0;//AXIS_LTRIGGER
            axes[2].y = 0;//AXIS_RTRIGGER
            axes[3].x = 0;//AXIS_HAT_X
            axes[3].y = 0;//AXIS_HAT_Y
        }
    }

    /**
     * Reference resolution of the mapping coordinates; replaced by the table's width and height
     * once parsing succeeds.
     */
    public int width = 1280;
    public int height = 720;
    /**
     * Guarded by this object's lock; the loader thread replaces its contents inside synchronized
     * parseMapping.
     */
    public final List<MappingItem> mappingItems = new ArrayList<>();
    public final MotionState motionState = new MotionState();
    public final AxisState axisState = new AxisState();

    /**
     * Must be set before input arrives: both entry points return false while it is null.
     */
    public TouchEventListener listener = null;

    public StreamSdkW(Context ctx, String mapJsonName,TouchEventListener listener) {
        // Puts the stored axis state at rest before any event is compared against it.
        axisState.resetDefaults();
        this.listener = listener;
        // Starts the asynchronous load, so mappings are not yet available when the constructor
        // returns.
        this.load(ctx,mapJsonName);
    }

    /**
     * 从文件中读取 ，key_mapping JSon
     * @param mapJsonName
     * @return
     */
    private String readMappingFile(Context context,String mapJsonName) {
        String mappingStr = null;
        // The path is built from the external storage directory, the app's package name and
        // mapJsonName; a missing file makes the method return null.
        File mappingFile = new File(Environment.getExternalStorageDirectory().getPath()+"/qcom/"+context.getPackageName()+"/mapping."+mapJsonName+".json");
        InputStream inputStream = null;
        byte[] data = null;
        try {
            if (mappingFile.exists()){
                inputStream = new FileInputStream(mappingFile);
                int fileSize = (int) mappingFile.length();
                data = new byte[fileSize];
                int offset = 0;
                int numRead;
                // Buffer is sized to the file length and filled in a loop because one read may
                // return fewer bytes; a -1 (end of stream) also stops the loop.
                while (offset < data.length
                        && (numRead = inputStream.read(data, offset,fileSize - offset)) >= 0) {
                    offset += numRead;
                }
                // Decodes the bytes as UTF-8; any failure while opening or reading is logged and
                // leaves the result null.
                mappingStr = new String(data, "UTF-8");
            }
        } catch (Exception e) {
            Log.e("GamepadMapping",e.toString() );
            e.printStackTrace();
        }finally {
            /* close */
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return mappingStr;
    }

    /**
     * 清除映射表
     */
    public void clearMappings(){
        // Empties the table and finger map under the same lock the input handlers use, so no
        // handler sees a half-cleared state.
        synchronized (this){
            mappingItems.clear();
            motionState.pointers.clear();
        }
    }

    /**
     * 根据传入的mapJsonName字段去相应的key_mapping json文件中读取
     * @param mapJsonName
     */
    public void load(final Context context,final String mapJsonName) {
        // Clears synchronously so input stops mapping at once; the mask is zeroed too so
        // findFreeSlot sees all eight ids free.
        synchronized (this){
            mappingItems.clear();
            motionState.pointers.clear();
            motionState.pointerMask = 0;
        }
        // File I/O and parsing run on a new thread; parseMapping takes the lock only after the
        // file has been read.
        new Thread(new Runnable() {
            @Override public void run() {
                String mappingStr = readMappingFile(context,mapJsonName);
                if (!TextUtils.isEmpty(mappingStr)){
                    parseMapping(mappingStr);
                }
            }
        }).start();
    }

    /**
     * Synchronized so the input handlers never iterate mappingItems while it is being rebuilt.
     */
    private synchronized void parseMapping(String mappingStr){
        if (null == mappingStr || mappingStr.length() <= 0) {
            return;
        }
        // Cleared before parsing, so on a JSON error the entries added before the failure stay in
        // the table.
        mappingItems.clear();
        try {
            JSONObject jsonObject = new JSONObject(mappingStr);
            // Missing width or height keys fall back to 1280x720, the same values the fields start
            // with.
            this.width = jsonObject.optInt("width", 1280);
            this.height = jsonObject.optInt("height", 720);
            JSONArray mappings = jsonObject.optJSONArray("mapping");
            if (null != mappings) {
                for (int i = 0; i < mappings.length(); i++) {
                    JSONObject iobj = (JSONObject) mappings.opt(i);
                    if (null != iobj) {
                        MappingItem mappingItem = new MappingItem();
                        mappingItem.mapId = iobj.optInt("mapId", -1);
                        mappingItem.desc = iobj.optString("desc");
                        mappingItem.eventType=iobj.optInt("eventType",-1);
                        mappingItem.keyCode = iobj.optInt("keyCode", -1);
                        mappingItem.x = iobj.optInt("x", -1);
                        mappingItem.y = iobj.optInt("y", -1);
                        mappingItem.moveAxis = iobj.optInt("moveAxis", -1);
                        mappingItem.radius = iobj.optInt("radius", -1);

                        // An entry missing mapId, eventType, keyCode, x or y is dropped; radius
                        // and moveAxis stay optional at -1.
                        if (mappingItem.mapId != -1 && mappingItem.eventType != -1 && mappingItem.keyCode != -1 && mappingItem.x != -1 && mappingItem.y != -1){
                            mappingItems.add(mappingItem);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Log.i("GamepadMapping","gamepad mapping items:");
        for (MappingItem item:mappingItems){
            Log.i("GamepadMapping",item.toString());
        }
    }

    /**
     * 根据motionState 数据 构造MotionEvent
     * @param motionState
     * @return
     */
    private MotionEvent buildMotionEvent(MotionState motionState) {
        if (null == motionState) return null;

        // The arrays are sized from the map, and the loop fills them in ascending pointerId order
        // by walking mask bits 0..7.
        int size = motionState.pointers.size();
        int foundCount = 0;
        MotionEvent.PointerProperties properties[] = new MotionEvent.PointerProperties[size];
        MotionEvent.PointerCoords coords[] = new MotionEvent.PointerCoords[size];
        for (int i = 0; foundCount < size && i < 8; i++) {
            if (((motionState.pointerMask >> i) & 1) == 1) {
                Pointer pointer = motionState.pointers.get(i);
                if (null != pointer) {
                    properties[foundCount] = new MotionEvent.PointerProperties();
                    properties[foundCount].id = pointer.pointerId;
                    properties[foundCount].toolType = MotionEvent.TOOL_TYPE_FINGER;
                    coords[foundCount] = new MotionEvent.PointerCoords();
                    coords[foundCount].x = pointer.x;
                    coords[foundCount].y = pointer.y;
                    foundCount++;
                }
            }
        }

        // A map entry whose mask bit is clear leaves the arrays short; the method then returns
        // null, and the listener receives that null.
        if (foundCount != size) {
            Log.e("GamepadMapping","convertToMotionEvent failed! wrong format data");
            return null;
        }

        // Timestamps come from the current uptime rather than the stored downTime/eventTime; the
        // event is tagged as a finger on a touchscreen source.
        final long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, motionState.action, size, properties, coords,0,0,1.0f, 1.0f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * 根据触发的手柄事件，映射成相应的屏幕触摸事件，并生成MotionEvent接口回调给使用方
     * @param state
     * @param item
     */
    private void dispatchMapping(int state, MappingItem item) {
        // state 0 means press and state 1 means release; any other value does nothing.
        if (item == null) {
            return;
        }

        if (state == 0)//点击按钮时的操作
        {
            // A press whose entry already has a finger down is ignored, so repeated key-down
            // events do not add fingers.
            Pointer pointer = this.motionState.findByMapId(item.mapId);
            if (null == pointer)//还没有映射到该mapId 和 pointer
            {
                pointer = new Pointer();
                pointer.pointerId = this.motionState.findFreeSlot();
                if (-1 == pointer.pointerId) {
                    return;
                }

                pointer.mapId = item.mapId;
                pointer.x = item.x;
                pointer.y = item.y;

                // The first finger uses ACTION_DOWN; later ones use ACTION_POINTER_DOWN with the
                // id in the index bits, e.g. id 2 gives 5 + (2 << 8) = 517.
                if (this.motionState.pointers.size() == 0) {//如果pointers中目前还不存在Pointer对象
                    this.motionState.action = MotionEvent.ACTION_DOWN;
                } else {//pointers中存在其他Pointer对象
                    this.motionState.action = MotionEvent.ACTION_POINTER_DOWN + (pointer.pointerId << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                }
                this.motionState.addPointer(pointer);

                //构建motionEvent并通过回调方法来调用
                MotionEvent event = buildMotionEvent(this.motionState);
                listener.onTouchMotionEvent(event,this.width,this.height);
            }

        } else if (state == 1)//松开按钮时的操作
        {
            Pointer pointer = this.motionState.findByMapId(item.mapId);
            if (null != pointer) {
                // The last remaining finger lifts with ACTION_UP; otherwise the finger's position
                // among the active ones is encoded, e.g. index 1 gives 6 + (1 << 8) = 262.
                if (this.motionState.pointers.size() == 1) {
                    this.motionState.action = MotionEvent.ACTION_UP;
                } else {
                    int pointIndex = this.motionState.indexOfPointer(pointer.pointerId);
                    if (-1 == pointIndex) {
                        return;
                    }
                    //         32		8		0
                    //0000 0000 0000 0001 0000 0000 0000 0110
                    this.motionState.action = MotionEvent.ACTION_POINTER_UP + (pointIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                }

                //构建motionEvent并通过回调方法来调用
                MotionEvent event = buildMotionEvent(this.motionState);
                // The event is built before the finger is removed because an up event must still
                // contain the lifting pointer.
                listener.onTouchMotionEvent(event,this.width, this.height);

                this.motionState.removePointer(pointer.pointerId);
            }
        }
    }

    /**
     * 方向键(HAT轴)变化时的相应操作，更改motionState数据，构造motionEvent
     * 水平方向: keyCode 2 为左, 3 为右; 垂直方向: keyCode 0 为上, 1 为下
     * @param curAxisState
     */
    private synchronized void dispatchAxisChanges(AxisState curAxisState){
        // Only HAT changes are examined here, compared with axisState, which still holds the
        // previous event's values because onMotionEvent copies the new state only afterwards.
        if (this.axisState.axes[3].x != curAxisState.axes[3].x){
            //水平轴有变化,根据当前状态来找映射相应的手柄按钮映射事件
            MappingItem findItem = null;
            int state,keyCodeS;
            // A return to 0 is a release: a previous value of 1.0 means right was held, anything
            // else is taken as left; a new 1.0 presses right and any other nonzero value presses
            // left.
            if (curAxisState.axes[3].x == 0){
                if (this.axisState.axes[3].x != 1.0f){//松开左键
                    state = 1;
                    keyCodeS = 2;
                }else {//松开右键
                    state = 1;
                    keyCodeS = 3;
                }
            }else if (curAxisState.axes[3].x == 1.0f){
                 //点击右键
                state = 0;
                keyCodeS = 3;
            }else {
                //点击左键
                state = 0;
                keyCodeS = 2;
            }

            // Only the first eventType 1 entry for that direction is used.
            for (MappingItem item:this.mappingItems){
                if (item.eventType == 1 &&item.keyCode == keyCodeS){
                    findItem = item;
                    break;
                }
            }

            if (null != findItem) {
                dispatchMapping(state, findItem);
            }
        }

        if (this.axisState.axes[3].y != curAxisState.axes[3].y){
            //垂直轴有变化,根据当前状态来找映射相应的手柄按钮映射事件
            MappingItem findItem = null;
            int state,keyCodeS;
            if (curAxisState.axes[3].y == 0){
                // Vertical works the same way: a previous 1.0 means down was held, otherwise up; a
                // new 1.0 presses down and any other nonzero value presses up.
                if (this.axisState.axes[3].y != 1.0f){//松开上键
                    state = 1;
                    keyCodeS = 0;
                }else {//松开下键
                    state = 1;
                    keyCodeS = 1;
                }
            }else if (curAxisState.axes[3].y == 1.0f){
                //点击下键
                state = 0;
                keyCodeS = 1;
            }else {
                //点击上键
                state = 0;
                keyCodeS = 0;
            }

            for (MappingItem item:this.mappingItems){
                if (item.eventType == 1 &&item.keyCode == keyCodeS){
                    findItem = item;
                    break;
                }
            }

            if (null != findItem) {
                dispatchMapping(state, findItem);
            }
        }


    }

    /**
     * Returns true for every gamepad button once mappings are loaded, even when no entry matches,
     * and false for other keys or while no listener or table exists.
     */
    public synchronized boolean onKeyEvent(KeyEvent event) {
        if (listener == null || mappingItems.isEmpty()) {
            return false;
        }
        boolean result = false;
        int keyCode = event.getKeyCode();
        if (KeyEvent.isGamepadButton(keyCode)) {
            this.motionState.downTime = event.getDownTime();
            this.motionState.eventTime = event.getEventTime();

            for (MappingItem item:mappingItems){
                // Only the first eventType 2 entry with this keyCode is dispatched.
                if(item.keyCode == keyCode && item.eventType == 2) {
                    // Down maps to press (0), up to release (1); any other key action stops
                    // without dispatching.
                    int state = event.getAction() == KeyEvent.ACTION_DOWN ? 0 : (event.getAction() == KeyEvent.ACTION_UP ? 1 : -1);
                    if (state == -1) break;
                    dispatchMapping(state, item);
                    break;
                }
            }
            result = true;
        }

        return result;
    }


    /**
     * Accepts only events whose source is exactly the joystick source; it returns true after
     * processing even if nothing was mapped.
     */
    public synchronized boolean onMotionEvent(MotionEvent event) {
        if (this.listener == null || mappingItems.isEmpty()) {
            return false;
        }
        if (event.getSource() != InputDevice.SOURCE_JOYSTICK)
        {
            return false;
        }

        this.motionState.downTime = event.getDownTime();
        this.motionState.eventTime = event.getEventTime();


        boolean needReportMotionEvent = false;
        // A fresh snapshot of all eight axes is compared group by group with the stored previous
        // state.
        AxisState curAxisState = new AxisState();

        curAxisState.axes[0].x = event.getAxisValue(MotionEvent.AXIS_X);
        curAxisState.axes[0].y = event.getAxisValue(MotionEvent.AXIS_Y);
        curAxisState.axes[1].x = event.getAxisValue(MotionEvent.AXIS_Z);
        curAxisState.axes[1].y = event.getAxisValue(MotionEvent.AXIS_RZ);
        curAxisState.axes[2].x = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
        curAxisState.axes[2].y = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
        curAxisState.axes[3].x = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        curAxisState.axes[3].y = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        int[] eventCfg = {0,1,2,3};//AXIS_X、AXIS_Y、AXIS_Z、AXIS_RZ、AXIS_LTRIGGER、AXIS_RTRIGGER、AXIS_HAT_X、AXIS_HAT_Y
        int length = eventCfg.length;
        // Groups whose X and Y both equal the previous values are skipped, so only moved sticks,
        // triggers or HAT produce touches.
        for (int i = 0; i < length; i++) {
            if (this.axisState.axes[eventCfg[i]].x == curAxisState.axes[eventCfg[i]].x
                    && this.axisState.axes[eventCfg[i]].y == curAxisState.axes[eventCfg[i]].y) {
                continue;
            }

            MappingItem findItem = null;

            for (MappingItem item:this.mappingItems){
                // An eventType 0 entry ties its own finger to this axis group; otherwise the
                // moveAxis search below runs.
                if(item.eventType == 0 && item.keyCode == eventCfg[i]) {
                    findItem = item;
                    break;
                }
            }

            if (null != findItem) {
                Pointer pointer = this.motionState.findByMapId(findItem.mapId);
                // The first change puts the finger down at the entry's center point without
                // applying the stick offset; offsets apply from the next change on.
                if (null == pointer) {
                    pointer = new Pointer();
                    pointer.pointerId = this.motionState.findFreeSlot();
                    if (-1 == pointer.pointerId) {
                        continue;
                    }

                    pointer.mapId = findItem.mapId;
                    pointer.x = findItem.x;
                    pointer.y = findItem.y;

                    if (this.motionState.pointers.size() == 0) {
                        this.motionState.action = MotionEvent.ACTION_DOWN;
                    } else {
                        this.motionState.action = MotionEvent.ACTION_POINTER_DOWN + (pointer.pointerId << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                    }
                    this.motionState.addPointer(pointer);

                    MotionEvent temp = buildMotionEvent(this.motionState);
                    this.listener.onTouchMotionEvent(temp,this.width,this.height);
                } else {
                    // Position is center plus radius times the axis value, cast to int; e.g. x
                    // 640, radius 100 and axis 0.5 give 690.
                    pointer.x = (int) (findItem.x + findItem.radius * curAxisState.axes[eventCfg[i]].x);
                    pointer.y = (int) (findItem.y + findItem.radius * curAxisState.axes[eventCfg[i]].y);

                    // Either the resting value from resetDefaults or exact zero on both axes
                    // counts as released, and the finger lifts as in dispatchMapping.
                    if ((curAxisState.axes[eventCfg[i]].x == 0.003921628f && curAxisState.axes[eventCfg[i]].y == 0.003921628f)
                            || (curAxisState.axes[eventCfg[i]].x == 0 && curAxisState.axes[eventCfg[i]].y == 0)) {
                        if (this.motionState.pointers.size() == 1) {
                            this.motionState.action = MotionEvent.ACTION_UP;
                        } else {
                            int pointIndex = this.motionState.indexOfPointer(pointer.pointerId);
                            if (-1 == pointIndex) {
                                continue;
                            }
                            //         32		8		0
                            //0000 0000 0000 0001 0000 0000 0000 0110
                            this.motionState.action = MotionEvent.ACTION_POINTER_UP + (pointIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                        }

                        MotionEvent temp = buildMotionEvent(this.motionState);
                        this.listener.onTouchMotionEvent(temp,this.width, this.height);

                        // Removed after the event is built so the up event still includes this
                        // finger.
                        this.motionState.removePointer(pointer.pointerId);
                    } else {
                        // Moves are not sent per group; one ACTION_MOVE is sent after the loop
                        // with every updated position.
                        this.motionState.action = MotionEvent.ACTION_MOVE;
                        needReportMotionEvent = true;
                    }
                }

                // Groups bound by an eventType 0 entry never drive the moveAxis entries below.
                continue;
            }

            // Every eventType 2 entry whose moveAxis equals this group drags its finger, but only
            // while the button's finger is already down.
            for (MappingItem item:this.mappingItems){
                if(item.eventType == 2&&item.moveAxis == i) {
                    Pointer pointer1 = this.motionState.findByMapId(item.mapId);
                    if (null != pointer1) {
                        this.motionState.action = MotionEvent.ACTION_MOVE;
                        // Same center-plus-radius formula as above; here the group index i equals
                        // eventCfg[i].
                        pointer1.x = (int) (item.x + item.radius * curAxisState.axes[i].x);
                        pointer1.y = (int) (item.y + item.radius * curAxisState.axes[i].y);
                        needReportMotionEvent = true;
                    }
                }

            }

        }

        // Re-set to ACTION_MOVE because a release or press earlier in the loop may have
        // overwritten the shared action.
        if (needReportMotionEvent) {
            this.motionState.action = MotionEvent.ACTION_MOVE;
            MotionEvent temp = buildMotionEvent(this.motionState);
            this.listener.onTouchMotionEvent(temp,this.width, this.height);
        }

        // HAT presses are handled after the axis loop and must run before copyFrom, since they
        // compare against the previous state.
        this.dispatchAxisChanges(curAxisState);

        // Stores this event's axes as the baseline for the next comparison.
        this.axisState.copyFrom(curAxisState);
        return true;
    }
}
