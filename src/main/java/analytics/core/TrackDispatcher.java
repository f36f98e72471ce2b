/*
 * Runs each tracked event through a two-stage pipeline on a dedicated HandlerThread. dispatch
 * posts message 0; the handler encodes the event with its payload key and posts the result as
 * message 1. Message 1 passes the event to an EventFilter built from the settings' filter rules.
 * One looper handles all messages in order, so encoding and filtering run sequentially off the
 * caller's thread.
 */
package analytics.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import filters.EventFilter;

import tracking.EventEncoder;
import tracking.EventPayload;
import tracking.TrackEvent;

/**
 * 事件分发器
 * 基于 Android Handler 实现事件处理流水线
 */
public final class TrackDispatcher {

    private final Handler handler;

    /**
     * Each TrackDispatcher starts its own thread named director_thread_track.
     */
    public TrackDispatcher() {
        // 创建 HandlerThread
        HandlerThread thread = new HandlerThread("director_thread_track");
        thread.start();
        this.handler = new DispatchHandler(thread.getLooper());
    }

    /**
     * 分发事件
     *
     * @param event 事件对象
     */
    public void dispatch(TrackEvent event) {
        if (common.Checks.isNotNull(event)) {
            // Null events are dropped before reaching the queue.
            handler.obtainMessage(0, event).sendToTarget();
        }
    }

    /**
     * 事件分发 Handler
     */
    private static final class DispatchHandler extends Handler {
        private final EventFilter filter;

        public DispatchHandler(Looper looper) {
            super(looper);
            // getFilterRules() is called once, when the handler is created, so settings must be
            // available then.
            filter = new EventFilter(SdkCore.getInstance().getSettings().getFilterRules());
        }

        @Override
        public void handleMessage(Message message) {
            // A null event or a null payload drops the message at either stage.
            TrackEvent event = TrackEvent.from(message.obj);
            if (common.Checks.isNull(event)) {
                return;
            }
            EventPayload payload = event.getPayload();
            if (common.Checks.isNull(payload)) {
                return;
            }
            switch (message.what) {
                case 0:
                    EventEncoder encoder = new EventEncoder(payload.getKey());
                    TrackEvent encodedEvent = encoder.encode(event);
                    // The encoded event re-enters the same queue as message 1, behind any messages
                    // already waiting.
                    obtainMessage(1, encodedEvent).sendToTarget();
                    break;
                case 1:
                    if (common.Checks.isNotNull(filter)) {
                        filter.filter(event);
                    }
                    break;
            }
        }
    }
}
