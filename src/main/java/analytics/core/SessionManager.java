/*
 * Keeps the current session id; only end() followed by start() replaces it, so repeated start()
 * calls keep the same id.
 */
package analytics.core;

import java.util.UUID;

/**
 * 会话管理：应用回到前台时开始新会话，事件带上当前会话 id
 */
public final class SessionManager {

    /**
     * A random id exists from construction, before any start().
     */
    private String sessionId = UUID.randomUUID().toString();
    private boolean ended;

    public synchronized String getSessionId() {
        return sessionId;
    }

    /** 上一会话已结束时开始新会话 */
    public synchronized void start() {
        if (ended) {
            sessionId = UUID.randomUUID().toString();
            ended = false;
        }
    }

    /** 应用进入后台，当前会话结束 */
    public synchronized void end() {
        ended = true;
    }
}
