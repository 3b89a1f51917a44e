package app.http.i;

import com.hy.trading.base.network.bean.ResponseBean;

/**
 * Answer of one request: the parsed body, or the failure.
 */
public abstract class HttpCallBack<T> {

    public abstract void onRequestDefeat(ResponseBean data);

    public abstract void onRequestSuccess(T data);
}
