// Stand-in for androidx.core's NotificationCompat, which no registry here serves: only the members
// that the app calls, handed on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class NotificationCompat {
  public static final String CATEGORY_EVENT = Notification.CATEGORY_EVENT;
  public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;
  public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;
  public static final int DEFAULT_ALL = Notification.DEFAULT_ALL;

  private NotificationCompat() {}

  public static class BigTextStyle {
    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    public BigTextStyle bigText(CharSequence text) {
      style.bigText(text);
      return this;
    }
  }

  @SuppressWarnings("deprecation")
  public static class Builder {
    private final Notification.Builder builder;

    public Builder(Context context, String channelId) {
      builder = new Notification.Builder(context, channelId);
    }

    public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
    public Builder setColor(int argb) { builder.setColor(argb); return this; }
    public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
    public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
    public Builder setStyle(BigTextStyle style) { builder.setStyle(style.style); return this; }
    public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
    public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
    public Builder setCategory(String category) { builder.setCategory(category); return this; }
    public Builder setVisibility(int visibility) { builder.setVisibility(visibility); return this; }
    public Builder setPriority(int priority) { builder.setPriority(priority); return this; }
    public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
    public Notification build() { return builder.build(); }
  }
}
