package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The login result, parsed from the whole gateway response: its "result" holds the gamebase token,
 * the member (user id and the IdPs mapped to it) and a pending temporary withdrawal, if any. A
 * token made with the no-arg constructor is the logged-out state: every value is null.
 */
public class AuthToken extends ValueObject {
    private Result result;

    public String getUserId() {
        return result != null && result.member != null ? result.member.userId : null;
    }

    public String getAccessToken() {
        // This never throws on a missing token: it gets the empty token, so the result is null.
        return getGamebaseToken().getAccessToken();
    }

    /** Never null: an empty token when none was issued. */
    public AuthGamebaseToken getGamebaseToken() {
        // A new empty token is made on each call and is not stored, so changes to it are lost.
        return result != null && result.token != null ? result.token : new AuthGamebaseToken();
    }

    public List<AuthMappingInfo> getAuthMappingList() {
        // This returns the held list itself rather than a copy; it is null when there is no
        // member.
        return result != null && result.member != null ? result.member.authList : null;
    }

    public void setAuthMappingList(List<AuthMappingInfo> authMappingList) {
        // Result and member are created on demand, so a logged-out token can gain a mapping list
        // while its user id stays null.
        if (result == null) {
            result = new Result();
        }
        if (result.member == null) {
            result.member = new Member();
        }
        result.member.authList = authMappingList;
    }

    /** The IdP codes mapped to the user, in the server's order. */
    public List<String> getAuthMappingInfoKeyList() {
        List<String> keys = new ArrayList<>();
        List<AuthMappingInfo> list = getAuthMappingList();
        if (list != null) {
            for (AuthMappingInfo info : list) {
                // An entry whose idPCode is null adds null to the list. With no mappings, the
                // result is an empty list, not null.
                keys.add(info.idPCode);
            }
        }
        return keys;
    }

    public TemporaryWithdrawalInfo getTemporaryWithdrawalInfo() {
        return result != null ? result.temporaryWithdrawal : null;
    }

    private static class Result {
        private AuthGamebaseToken token;
        private Member member;
        private TemporaryWithdrawalInfo temporaryWithdrawal;
    }

    private static class Member {
        private String userId;
        private List<AuthMappingInfo> authList;
    }

    /** One IdP account mapped to the user. */
    public static class AuthMappingInfo extends ValueObject {
        public String idPCode;
        public String authKey;
        public String userId;
    }
}
