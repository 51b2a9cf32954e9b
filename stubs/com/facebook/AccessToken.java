// Stand-in for Facebook's sign-in SDK: the signed-in account's access token.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken sCurrent;
    private final String mToken;
    private final Set<String> mPermissions;

    /**
     * Unlike Facebook's AccessToken, which also carries the app and user ids, this stub keeps only
     * the token and the permissions.
     */
    public AccessToken(String token, Collection<String> permissions) {
        mToken = token;
        mPermissions = new HashSet<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public String getToken() {
        return mToken;
    }
}
