/*
 * Each cookie is stored as a JSON string under the key name@domain. A cookie with the same name
 * and domain overwrites the old entry, and the path plays no part in the key. getCookies rebuilds
 * every stored entry into a new cookie object on each call, and clearExpired deletes entries under
 * that same key. Every edit is committed synchronously.
 */
package com.nordano.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The session cookies kept in SharedPreferences, so that they outlive the process. One entry per
 * cookie, keyed by name and domain.
 */
public class PersistentCookieStore implements CookieStore {

    private SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        // Every instance opens the same preferences file, so cookies saved through one are seen by
        // all.
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
    }

    @Override
    public void addCookie(Cookie cookie) {
        // A cookie named SID with domain d is stored under SID@d.
        String key = cookie.getName() + "@" + cookie.getDomain();
        try {
            JSONObject json = new JSONObject();
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            // A cookie without an expiry is stored without one, so clearExpired never removes it.
            if (cookie.getExpiryDate() != null) {
                json.put("expiry", cookie.getExpiryDate().getTime());
            }
            prefs.edit().putString(key, json.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        // Every entry in the file is read as a cookie. One that is not a String, is not JSON or
        // lacks a name throws, is caught, and is skipped.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject((String) entry.getValue());
                BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value"));
                // The null fallback leaves domain or path unset when the stored JSON lacks it.
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                if (json.has("expiry")) {
                    cookie.setExpiryDate(new Date(json.getLong("expiry")));
                }
                cookies.add(cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cookies;
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean cleared = false;
        for (Cookie cookie : getCookies()) {
            if (cookie.isExpired(date)) {
                // The key is rebuilt as in addCookie. A cookie with no domain maps to name@null on
                // both sides, so it is still found.
                prefs.edit().remove(cookie.getName() + "@" + cookie.getDomain()).commit();
                cleared = true;
            }
        }
        return cleared;
    }

    @Override
    public void clear() {
        prefs.edit().clear().commit();
    }
}
