/*
 * Records operation traces as JSON objects, grouped by trace name. Each name gets a queue created
 * with a limit of 30. Callers fill an OpInfo through the setters and append it with add. dumpTrace
 * later turns a name's queue into an object with tname and traces, then drops that queue, so each
 * trace is reported once.
 */
package cn.uc.paysdk.common.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OpInfo extends JSONObject {

	private static final String KEY_CLZ = "clz";
	private static final String KEY_FUNC = "func";
	private static final String KEY_TIME = "time";
	private static final String KEY_REMARK = "remark";

	// 追踪信息
	private static final HashMap<String, LimitQueue<OpInfo>> traceQueues = new HashMap<String, LimitQueue<OpInfo>>();

	/**
	 * 追加操作信息
	 * 
	 * @param tName
	 *            追踪名称
	 * @param info
	 *            操作详情
	 */
	public static void add(String tName, OpInfo info) {
		// The queue for a name is created on first use and given 30 as its limit.
		if (traceQueues.containsKey(tName)) {
			traceQueues.get(tName).add(info);
		} else {
			LimitQueue<OpInfo> traceQueue = new LimitQueue<OpInfo>(30);
			traceQueues.put(tName, traceQueue);

			traceQueue.add(info);
		}
	}
	

	private static final String KEY_TNAME = "tname";
	private static final String KEY_TRACES = "traces";

	/**
	 * Clears the queue and then unmaps it; an unknown name does nothing.
	 */
	public synchronized static void removeTrace(String tName) {
		if (traceQueues.containsKey(tName)) {
			traceQueues.get(tName).clear();
			traceQueues.remove(tName);
			Log.d("trace", "remove->[" + tName + "]");
		}
	}

	/**
	 * An unknown name still yields an object holding tname and an empty traces array. The queue is
	 * removed only after its entries are copied. Synchronized methods are reentrant, so the call
	 * to removeTrace here reuses the lock already held.
	 */
	public synchronized static JSONObject dumpTrace(String tName) {
		LimitQueue<OpInfo> arrOpInfo = traceQueues.get(tName);

		JSONObject traceItem = new JSONObject();
		try {
			traceItem.put(KEY_TNAME, tName);

			JSONArray traces = new JSONArray();
			if (arrOpInfo != null) {
				for (OpInfo opInfo : arrOpInfo) {
					traces.put(opInfo);
				}
			}
			traceItem.put(KEY_TRACES, traces);

			removeTrace(tName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return traceItem;
	}

	public synchronized static JSONArray dumpTrace() {
		Iterator<Map.Entry<String, LimitQueue<OpInfo>>> t = traceQueues.entrySet().iterator();

		JSONArray arrTrace = new JSONArray();

		while (t.hasNext()) {
			String key = t.next().getKey();
			arrTrace.put(dumpTrace(key));

			break;
		}

		return arrTrace;
	}

	public OpInfo() {
		super();
	}

	public OpInfo(String jsonString) throws JSONException {
		super(jsonString);
	}

	/**
	 * 操作所在类名称
	 * 
	 * @param clz
	 * @throws JSONException
	 */
	public void setClz(String clz) throws JSONException {
		// The constant keys mean put cannot fail for a null name; under org.json a null value
		// removes the key instead of storing it.
		put(KEY_CLZ, clz);
	}

	public void setFunc(String func) throws JSONException {
		put(KEY_FUNC, func);
	}

	public void setTime(String time) throws JSONException {
		put(KEY_TIME, time);
	}

	/**
	 * 事务描述信息
	 * 
	 * @param remark
	 * @throws JSONException
	 */
	public void setRemark(String remark) throws JSONException {
		put(KEY_REMARK, remark);
	}
}
