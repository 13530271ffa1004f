// Stand-in for com.yolanda.nohttp.rest.RequestQueue (old NoHttp HTTP client, not served):
// requests run on background threads, the listener hears onStart, onSucceed or onFailed, then
// onFinish, all on the main looper. A cancelled request delivers nothing more.
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> pending = ConcurrentHashMap.newKeySet();

    public RequestQueue(int threads) {
        executor = Executors.newFixedThreadPool(threads);
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        pending.add(request);
        // onStart is posted as soon as the request is added, even while it still waits for a busy
        // worker; NoHttp reports the start when a dispatcher takes the request up.
        deliver(request, new Runnable() {
            @Override
            public void run() {
                listener.onStart(what);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                try {
                    final T response = request.execute();
                    result = new Runnable() {
                        @Override
                        public void run() {
                            listener.onSucceed(what, response);
                        }
                    };
                } catch (final Exception e) {
                    result = new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(what, e);
                        }
                    };
                }
                deliver(request, result);
                deliver(request, new Runnable() {
                    @Override
                    public void run() {
                        pending.remove(request);
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    private void deliver(final Request<?> request, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.canceled) {
                    callback.run();
                }
            }
        });
    }

    /** The app gives its requests no cancel sign, so no sign matches one of them. */
    public void cancelBySign(Object sign) {
    }

    public void cancelAll() {
        for (Request<?> request : pending) {
            request.canceled = true;
        }
        pending.clear();
    }

    public void stop() {
        // Unlike NoHttp's queue, this one has no start() to run it again after stop.
        executor.shutdownNow();
    }
}
