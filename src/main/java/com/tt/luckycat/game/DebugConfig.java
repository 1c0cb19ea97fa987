/*
 * Looks for an invite code on the clipboard and uploads it once for a user who is not logged in.
 * start() first checks the login state, the remembered upload flag and the in-flight flag. It then
 * reads the clipboard on the main thread and runs the upload request through ThreadUtils.execute.
 * A success records the code through update(), which writes both SharePrefHelper keys. There is
 * one instance, reached through Holder, and debugMode only controls logging.
 */
package com.tt.luckycat.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The invite-code task. For a user not logged in, start() looks for an invite code on the
 * clipboard (a match of one of the settings' inv_code_patterns; the pattern's first group when it
 * has one) and uploads it once; the uploaded code is remembered under the keys SettingsManager
 * reads. debugMode logs each step.
 */
public final class DebugConfig {

    private static final String TAG = "DebugConfig";
    /**
     * The uploaded flag and the remembered code are written together by update(), so the two keys
     * stay in step.
     */
    static final String KEY_UPLOADED = "key_had_upload_invite_code";
    static final String KEY_CODE = "key_invite_code_cache";
    static final String UPLOAD_PATH = "luckycat/open/v1/invite/upload_code";

    /**
     * This is volatile because log() reads it from the main thread and from wherever the request
     * callbacks run.
     */
    public volatile boolean debugMode = false;

    /** An upload is in flight; a second start() meanwhile does nothing. */
    private volatile boolean uploading = false;

    private DebugConfig() {
    }

    public static final class Holder {
        /**
         * The JVM creates this once, when Holder is first initialized, that is, on the first
         * getInstance() call.
         */
        private static final DebugConfig INSTANCE = new DebugConfig();

        private Holder() {
        }

        public static DebugConfig getInstance() {
            return INSTANCE;
        }
    }

    /**
     * With clear, forgets the uploaded code so the next start() may upload again (e.g. after an
     * account change); otherwise remembers inviteCode as uploaded.
     */
    public final void update(String inviteCode, boolean clear) {
        SharePrefHelper prefs = SharePrefHelper.getInstance();
        // Clearing ignores inviteCode. It resets the flag to false and the code to an empty
        // string.
        if (clear) {
            prefs.putBoolean(KEY_UPLOADED, false);
            prefs.putString(KEY_CODE, "");
            return;
        }
        // An empty or null code is not recorded, and the flag keeps its previous value.
        if (!TextUtils.isEmpty(inviteCode)) {
            prefs.putString(KEY_CODE, inviteCode);
            prefs.putBoolean(KEY_UPLOADED, true);
        }
    }

    public final void start() {
        // The cheap checks run before anything is posted, so a logged-in user or a done upload
        // never touches the clipboard.
        if (LuckyCatToBConfigManager.getInstance().isLogin() || SettingsManager.hasUploadedInviteCode() || uploading) {
            log("skip: logged in, uploaded before or uploading");
            return;
        }
        final List<String> patterns = SettingsManager.Holder.getInstance().getInviteCodePatterns();
        // With no patterns no code could match, so the clipboard is not read at all.
        if (patterns.isEmpty()) {
            log("skip: no invite code patterns");
            return;
        }
        // The clipboard is read on the main thread, the upload runs on a worker thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String code = findInviteCode(readClipboard(), patterns);
                // uploading is checked again because a second start() may have posted its own
                // runnable before this one ran. Both run on the main thread, so the later one sees
                // the flag that the earlier one set.
                if (TextUtils.isEmpty(code) || uploading) {
                    log("no invite code on the clipboard");
                    return;
                }
                // The flag is set before the request is handed off and cleared in both onSuccess
                // and onFailed, so a later start() can try again after a failure.
                uploading = true;
                ThreadUtils.execute(new ServerRequest() {
                    @Override
                    protected NetResponse send(LuckyCatToBConfigManager manager) throws Exception {
                        // The code is sent as the invite_code field of the JSON body.
                        return post(manager, UPLOAD_PATH, new JSONObject().put("invite_code", code));
                    }

                    @Override
                    protected void onSuccess(JSONObject data) {
                        uploading = false;
                        // This sets the uploaded flag to true and stores the code that was sent.
                        update(code, false);
                        log("invite code uploaded: " + code);
                    }

                    @Override
                    protected void onFailed(int errorCode, String errorMsg) {
                        uploading = false;
                        log("invite code upload failed: " + errorMsg);
                    }
                });
            }
        });
    }

    private static String readClipboard() {
        try {
            ClipboardManager clipboard = (ClipboardManager) LuckyCatToBConfigManager.getInstance().getAppContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            // Only the first clip item's text is used. A missing clip, an empty clip or an item
            // without text all give an empty string.
            if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
                return "";
            }
            return clip.getItemAt(0).getText().toString();
        } catch (Throwable t) {
            return "";
        }
    }

    static String findInviteCode(String text, List<String> patterns) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Patterns are tried in list order and the first match wins. For example, "code:(\\w+)" on
        // "my code:AB12" gives "AB12", and "\\d{6}" with no group gives the whole match.
        for (String pattern : patterns) {
            try {
                // Each pattern is compiled on every call. A PatternSyntaxException from a bad
                // pattern is caught below, and the loop moves to the next pattern.
                Matcher matcher = Pattern.compile(pattern).matcher(text);
                if (matcher.find()) {
                    // group(1) is null when the first group took no part in the match, for
                    // instance when it is optional. In that case the whole match is returned
                    // instead.
                    String group = matcher.groupCount() >= 1 ? matcher.group(1) : null;
                    return group != null ? group : matcher.group();
                }
            } catch (Throwable t) {
                // an invalid pattern is skipped
            }
        }
        return null;
    }

    private void log(String msg) {
        // With debugMode off, nothing is logged.
        if (debugMode) {
            Logger.i(TAG, msg);
        }
    }
}
