/*
 * Runs the update check on one background thread and, back on the main thread, shows either a
 * dismissible prompt or a blocking dialog that only allows updating or quitting. start launches a
 * check; stop invalidates it by bumping generation, interrupting the task, disconnecting its
 * request and dropping queued callbacks; close also ends the thread. Optional prompts are
 * throttled through SharedPreferences, written by show and read by start.
 */
package com.soltenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Checks for a newer release in the background and shows an update dialog. */
public final class UpdatePrompt {
    private final Activity activity;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UpdateCheck.Connection connection = new UpdateCheck.Connection();
    private final String page;
    private final String applicationId;
    private final long installed;
    private AlertDialog dialog;
    private Future<?> request;
    private boolean active;
    private boolean optionalSuppressed;
    /**
     * Incremented by every stop, which start calls first; start captures it as a ticket, so a
     * result from an older check no longer matches and is discarded.
     */
    private int generation;

    public UpdatePrompt(Activity activity, String page, String applicationId, long installed) {
        this.activity = activity;
        this.page = page;
        this.applicationId = applicationId;
        this.installed = installed;
    }

    public void suppressOptional(boolean suppressed) {
        optionalSuppressed = suppressed;
    }

    public void start(String language) {
        stop();
        active = true;
        int ticket = generation;
        request = worker.submit(() -> {
            // The page field is passed as the download folder, which UpdateCheck also uses as the
            // fallback page.
            UpdateCheck.Release release = UpdateCheck.newer(page, applicationId, installed,
                    Build.VERSION.SDK_INT, connection);
            if (release == null) return;
            if (!release.mandatory) {
                if (optionalSuppressed) return;
                SharedPreferences prefs = activity
                        .getSharedPreferences("soltenix_update", Activity.MODE_PRIVATE);
                // Skips a code already shown less than twelve hours ago; on first run the defaults
                // -1 and 0 always allow a prompt.
                if (!UpdateRelease.shouldPrompt(release.code, prefs.getLong("code", -1),
                        prefs.getLong("at", 0), System.currentTimeMillis())) return;
            }
            // Views are touched only on the main thread, and by then stop may have run or the
            // activity may be closing, hence the second check.
            main.post(() -> {
                if (active && ticket == generation
                        && !activity.isFinishing() && !activity.isDestroyed()) {
                    show(release, language);
                }
            });
        });
    }

    private void show(UpdateCheck.Release release, String language) {
        // Any language other than ar or en gets the French texts.
        boolean ar = "ar".equals(language), en = "en".equals(language);
        String version = release.version.replace("-test", "");
        // The throttle is recorded only when an optional dialog is actually shown, so a suppressed
        // or stale result does not restart the wait.
        if (!release.mandatory) {
            activity.getSharedPreferences("soltenix_update", Activity.MODE_PRIVATE).edit()
                    .putLong("code", release.code).putLong("at", System.currentTimeMillis()).apply();
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(ar ? "تحديث متاح" : en ? "Update available" : "Mise à jour disponible")
                    .setMessage((ar ? "نسخة جديدة متاحة: "
                            : en ? "A new version is available: "
                            : "Une nouvelle version est disponible : ") + version)
                    .setPositiveButton(ar ? "تحديث" : en ? "Update" : "Mettre à jour",
                            (d, w) -> open(activity, release.direct))
                    .setNegativeButton(ar ? "لاحقاً" : en ? "Later" : "Plus tard", null)
                    .create();
            dialog.show();
            return;
        }
        // Not cancellable; its negative button and the back key close every activity of the task.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(ar ? "تحديث إجباري" : en ? "Update required" : "Mise à jour obligatoire")
                .setMessage(ar
                        ? "يجب تثبيت النسخة " + version + " لمواصلة استخدام التطبيق. حمّلها من موقعنا ثم ثبّتها فوق النسخة الحالية."
                        : en ? "Version " + version + " is required to keep using the app. Download it from our website and install it over the current version."
                        : "La version " + version + " est nécessaire pour continuer. Télécharge-la sur notre site puis installe-la par-dessus la version actuelle.")
                .setCancelable(false)
                .setPositiveButton(ar ? "تحديث الآن" : en ? "Update now" : "Mettre à jour",
                        null)
                .setNegativeButton(ar ? "خروج" : en ? "Quit" : "Quitter",
                        (d, w) -> activity.finishAffinity())
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // Back is consumed on both down and up and only the up event quits, so one press quits
        // once; other keys pass through.
        dialog.setOnKeyListener((d, key, event) -> {
            if (key == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                activity.finishAffinity();
                return true;
            }
            return key == KeyEvent.KEYCODE_BACK;
        });
        // Replace the default click handling so the dialog stays open after the button is pressed.
        dialog.setOnShowListener(ignored -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(button -> open(activity, release.direct)));
        dialog.show();
    }

    /**
     * A Play web link with an id is first tried as a market intent for the store app; if nothing
     * handles it the original address is viewed, and false means no app could open it.
     */
    public static boolean open(Activity activity, String address) {
        Uri uri = Uri.parse(address);
        if ("play.google.com".equals(uri.getHost()) && uri.getQueryParameter("id") != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + Uri.encode(uri.getQueryParameter("id")))));
                return true;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException ignored) {
            return false;
        }
    }

    public void stop() {
        active = false;
        generation++;
        // The interrupt lets read stop at its next chunk, and cancel unblocks a connection waiting
        // on the network.
        if (request != null) request.cancel(true);
        connection.cancel();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Drops a result already posted but not yet run; later posts fail the generation check.
        main.removeCallbacksAndMessages(null);
    }

    public void close() {
        stop();
        // The executor then rejects new work, so start must not be called after close.
        worker.shutdownNow();
    }
}
