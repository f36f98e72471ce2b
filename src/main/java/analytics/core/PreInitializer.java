/*
 * Attaches the context and appKey to SdkCore, then opens the local database and loads settings; a
 * null context aborts everything.
 */
package analytics.core;

import android.content.Context;

import database.LocalDatabase;

/**
 * 预初始化：保存上下文与 appKey 并准备本地存储，不采集事件也不开启 SDK
 */
public final class PreInitializer {

    private final Context context;
    private final String appkey;

    public PreInitializer(Context context, String appkey) {
        this.context = context;
        this.appkey = appkey;
    }

    public void run() {
        if (!common.Preconditions.checkContext(context)) {
            return;
        }
        // Must precede LocalDatabase.getInstance(), whose constructor reads the context from
        // SdkCore.
        SdkCore.getInstance().attach(context, appkey);
        LocalDatabase.getInstance();
        utils.SettingsLoader.load();
    }
}
