/*
 * Stand-in for the Facebook SDK's request batch: the requests run one after another on a background
 * thread; each request's callback, then the batch's, runs on the main looper.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphRequestBatch {

    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<GraphRequest> requests;
    private final List<Callback> callbacks = new ArrayList<>();

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = Arrays.asList(requests);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void executeAsync() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each request is its own GET here; the real SDK sends several requests as one
                // batched Graph call.
                for (final GraphRequest request : requests) {
                    final GraphResponse response = request.executeAndWait();
                    if (request.callback != null) {
                        mainThread.post(() -> request.callback.onCompleted(response));
                    }
                }
                mainThread.post(() -> {
                    for (Callback callback : callbacks) {
                        callback.onBatchCompleted(GraphRequestBatch.this);
                    }
                });
            }
        }).start();
    }
}
