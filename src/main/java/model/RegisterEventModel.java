/*
 * Holds a registration event: the account id, the registration method and the custom properties
 * kept by EventModel, all final and set once in the constructor.
 */
package model;

import org.json.JSONObject;

/**
 * 注册事件
 */
public final class RegisterEventModel extends EventModel {

    private final String accountId;
    private final String registerMethod;

    public RegisterEventModel(String accountId, String registerMethod, JSONObject customProperties) {
        super(customProperties);
        this.accountId = accountId;
        this.registerMethod = registerMethod;
    }

    public String getAccountId() { return accountId; }
    public String getRegisterMethod() { return registerMethod; }
}
