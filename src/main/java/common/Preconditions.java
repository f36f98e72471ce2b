/*
 * Boolean guards used by the public API before tracking: enable and quota flags, model validity,
 * and non-empty strings or context.
 */
package common;

import android.content.Context;

import analytics.core.SdkCore;
import model.CustomEventModel;
import model.EventModel;

/**
 * 公开接口的前置条件
 */
public final class Preconditions {

    private Preconditions() {}

    public static boolean isEnabled(boolean enabled) {
        return enabled;
    }

    /** 已开启，且当前模式的本地存储未超出配额 */
    public static boolean isTrackable(boolean enabled) {
        if (!enabled) {
            return false;
        }
        SdkCore core = SdkCore.getInstance();
        // Debug mode reads the debug flag and otherwise the normal one; for example, debug on with
        // only trackEnabled true returns false.
        return core.getConfig().isDebug() ? core.isDebugTrackEnabled() : core.isTrackEnabled();
    }

    /** 模型非空；自定义事件还需合法的事件名 */
    public static boolean isValidModel(EventModel model) {
        if (model instanceof CustomEventModel) {
            return Checks.isValidEventName(((CustomEventModel) model).getEventName());
        }
        // Non-custom models only need to be non-null; a null model fails both branches because
        // instanceof is false for null.
        return Checks.isNotNull(model);
    }

    public static boolean isValidChannel(String channel) {
        return Checks.isNotEmpty(channel);
    }

    public static boolean isValidKey(String key) {
        return Checks.isNotEmpty(key);
    }

    public static boolean checkContext(Context context) {
        return Checks.isNotNull(context);
    }
}
