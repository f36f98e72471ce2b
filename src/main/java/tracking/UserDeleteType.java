/*
 * Two ways to delete a user profile: by account id or by visitor id.
 */
package tracking;

/**
 * 用户画像删除方式
 */
public enum UserDeleteType {
    DELETE_BY_ACCOUNTID, DELETE_BY_VISITORID
}
