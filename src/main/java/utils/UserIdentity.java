/*
 * Settles the user's distinctId at initialization. An id already in UserInfo is kept as
 * TYPE_GIVEN; otherwise a random UUID is used as TYPE_GENERATED. setDistinctId writes both the id
 * and its type to UserInfo and to LocalStore, and createDistinctId then reports code 0 to the
 * initialize callback when one is set.
 */
package utils;

import java.util.UUID;

import analytics.core.InitializeCallback;
import analytics.core.SdkCore;

/**
 * distinctId 的生成与保存
 */
public final class UserIdentity {

    /** 接入方传入的 distinctId */
    public static final int TYPE_GIVEN = 0;
    /** SDK 生成的 distinctId */
    public static final int TYPE_GENERATED = 1;

    private UserIdentity() {}

    /** 使用初始化时传入的 id，没有则生成新的；保存后通知初始化回调 */
    public static void createDistinctId() {
        String distinctId = SdkCore.getInstance().getUserInfo().getDistinctId();
        if (common.Checks.isEmpty(distinctId)) {
            setDistinctId(UUID.randomUUID().toString(), TYPE_GENERATED);
        } else {
            setDistinctId(distinctId, TYPE_GIVEN);
        }
        InitializeCallback callback = SdkCore.getInstance().getInitializeCallback();
        if (common.Checks.isNotNull(callback)) {
            callback.onResult(0);
        }
    }

    public static void setDistinctId(String distinctId, int type) {
        SdkCore.getInstance().getUserInfo().setDistinctId(distinctId, type);
        LocalStore.putString("distinct_id", distinctId);
        LocalStore.putInt("distinct_id_type", type);
    }
}
