package com.mitenia;

 /**
 * A request call，A request has only one Call object to be executed
 */
public abstract class Call {

    /**
     * Executes a Call object，execute synchronous request，return Response results
     * @return a Response object contain data
     */
    protected abstract Response execute();

    /**
     * Get Request object
     */
    public abstract Request getRequest();


    /**
     * Execute the asynchronous Call object，Hand over to the thread pool for execution
     */
    protected abstract void enqueue(CallBack callBack);

    /**
     * CallServerInterceptor null-checks this result before every event, so returning null means no
     * events are reported for the call.
     */
    protected abstract EventListener getEventListener();

}
