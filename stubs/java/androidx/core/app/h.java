// Stand-in for androidx.core's obfuscated NotificationCompat name: hands on to NotificationCompat.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class h
{
    public static abstract class f extends NotificationCompat.Style
    {
    }

    public static class e extends NotificationCompat.Builder
    {
        /** The notification's colour. */
        public int E = NotificationCompat.COLOR_DEFAULT;
        /** The intent the notification's tap sends. */
        public PendingIntent g;
        /** The notification being built; its contentView is the custom content view. */
        public final Notification S;

        public e(Context context, String channelId)
        {
            super(context, channelId);
            S = mNotification;
        }

        public e a(int smallIcon)
        {
            setSmallIcon(smallIcon);
            return this;
        }

        public e a(CharSequence title)
        {
            setContentTitle(title);
            return this;
        }

        public e b(CharSequence text)
        {
            setContentText(text);
            return this;
        }

        public e c(CharSequence ticker)
        {
            setTicker(ticker);
            return this;
        }

        public e a(boolean autoCancel)
        {
            setAutoCancel(autoCancel);
            return this;
        }

        public e a(Uri sound)
        {
            setSound(sound);
            return this;
        }

        public e b(int defaults)
        {
            setDefaults(defaults);
            return this;
        }

        public e a(Bitmap largeIcon)
        {
            setLargeIcon(largeIcon);
            return this;
        }

        public e a(f style)
        {
            setStyle(style);
            return this;
        }

        public Notification e()
        {
            setColor(E);
            setContentIntent(g);
            return build();
        }
    }
}
