// Stand-in for androidx.core's NotificationManagerCompat, which no registry here serves: only the
// member that the app calls, handed on to android.app.NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
  private final NotificationManager manager;

  private NotificationManagerCompat(Context context) {
    manager = context.getSystemService(NotificationManager.class);
  }

  public static NotificationManagerCompat from(Context context) {
    return new NotificationManagerCompat(context);
  }

  public boolean areNotificationsEnabled() {
    return manager.areNotificationsEnabled();
  }
}
