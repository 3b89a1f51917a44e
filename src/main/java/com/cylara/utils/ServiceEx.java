package com.cylara.utils;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IPC Service
 * @see Log
 * @see Handler
 * @see Runnable
 * @see Message
 * @see ComponentName
 * @see ServiceConnection
 * @see IInterface
 */
public abstract class ServiceEx extends Service implements
   ServiceConnection, Handler.Callback
{
    public HandlerThread handlerThread = null;
    public String tag = "ServiceEx";
    public Handler handler = null; /* ServiceEx handler for threading. */
    public IBinder binder = null;
    public final Map<String, IInterface> connections =
       new ConcurrentHashMap<>(); /* Concurrent IPC service connections. */

    /**
     * Override this, create specified Binder.
     */
    public abstract IBinder createBinder();

    /**
     * Override this, cast @obj to specified interface.
     */
    public abstract IInterface createInterface(ComponentName name, IBinder obj);

    /**
     * Run on handlerThread.
     */
    public void handleSetupService()
    {
        Log.info(tag, "--> handleSetupService");
    }

    /**
     * Run on handlerThread, after @handleSetupService.
     */
    public void handleReleaseService()
    {
        Log.info(tag, "--> handleReleaseService");
    }

    /**
     * Run on handlerThread.
     */
    public void onInterfaceConnected(ComponentName name, IInterface obj)
    {
    }

    /**
     * Run on handlerThread.
     */
    public void onInterfaceDisconnected(ComponentName name, IInterface obj)
    {
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // IBinder
    @Override
    public IBinder onBind(Intent intent)
    {
        if (binder == null)
        {
            synchronized (this /* onBind: once locker */)
            {
                if (binder == null)
                {
                    binder = createBinder();
                }
            }
        }
        return binder;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Handler
    @Override
    public void onCreate()
    {
        Log.info("ServiceEx", tag + " enter.");
        super.onCreate();
        if (this.handlerThread == null)
        {
            this.handlerThread = new HandlerThread(tag /* thread name */)
            {
                @Override
                public void onLooperPrepared()
                {
                    ServiceEx.this.handleSetupService();
                }

                @Override
                public void run()
                {
                    super.run();
                    ServiceEx.this.handleReleaseService();
                }
            };
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper(), this);
        }
        Log.info("ServiceEx", tag + " leave.");
    }

    @Override
    public void onDestroy()
    {
        Log.info("ServiceEx", tag + " enter.");
        if (this.handlerThread != null)
        {
            try
            {
                this.handlerThread.quit();
                this.handlerThread.join(6000L /* milliseconds */);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.error(tag, e.toString());
            }
            finally
            {
                this.handler.removeCallbacksAndMessages(null);
                this.connections.clear();
                this.handlerThread = null;
                this.handler = null;
                this.binder = null;
            }
        }
        super.onDestroy();
        Log.info("ServiceEx", tag + " leave.");
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Connect other IPC services
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder obj)
    {
        final String summary = name.toShortString();
        Log.info(tag, "onServiceConnected" + summary);
        final IInterface iface = this.createInterface(name, obj);
        if (iface != null && this.handler != null)
        {
            this.connections.put(summary, iface);
            this.handler.sendMessage(Message.obtain(null, new Runnable()
            {
                @Override
                public void run()
                {
                    ServiceEx.this.onInterfaceConnected(name, iface);
                }
            }));
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name)
    {
        final String summary = name.toShortString();
        Log.info(tag, "onServiceDisconnected" + summary);
        final IInterface iface = this.connections.remove(summary);
        if (iface != null && this.handler != null)
        {
            this.handler.sendMessage(Message.obtain(null, new Runnable()
            {
                @Override
                public void run()
                {
                    ServiceEx.this.onInterfaceDisconnected(name, iface);
                }
            }));
        }
    }
}
