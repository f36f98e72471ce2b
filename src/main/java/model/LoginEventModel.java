/*
 * Holds a login event: the account id, the login method and the custom properties kept by
 * EventModel, all set once and never changed.
 */
package model;

import org.json.JSONObject;

/**
 * 登录事件
 */
public final class LoginEventModel extends EventModel {

    private final String accountId;
    private final String loginMethod;

    public LoginEventModel(String accountId, String loginMethod, JSONObject customProperties) {
        super(customProperties);
        this.accountId = accountId;
        this.loginMethod = loginMethod;
    }

    public String getAccountId() { return accountId; }
    public String getLoginMethod() { return loginMethod; }
}
