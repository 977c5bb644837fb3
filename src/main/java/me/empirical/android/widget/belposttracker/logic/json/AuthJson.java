/*
 * Wraps the token read by JsonHelper.prepareAuthJson; the value is fixed at construction and never
 * changed.
 */
package me.empirical.android.widget.belposttracker.logic.json;

/**
 * The sign-in reply: {"accessToken": "..."}.
 */
public class AuthJson {
    private String accessToken;

    public AuthJson(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
