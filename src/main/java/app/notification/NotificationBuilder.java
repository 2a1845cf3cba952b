/*
 * Builds notifications whose content is a custom RemoteViews layout with a button. Both
 * constructors create the same layout. The title, body and icon setters write into the remote
 * views and also pass the value to the platform builder's standard fields. build and
 * getNotification attach the remote views with setContent just before delegating, so anything set
 * earlier appears in the layout.
 */
package app.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.kwad.sdk.R;

/**
 * 带按钮的自定义通知栏样式
 */
public class NotificationBuilder extends Notification.Builder {

    /**
     * One instance per builder: every setter changes it, and each build or getNotification call
     * attaches it again.
     */
    public RemoteViews remoteViews;
    public Context context;

    public NotificationBuilder(Context context) {
        super(context);
        this.context = context;
        remoteViews = new RemoteViews(context.getPackageName(), com.qujie.video.small.R.layout.updateself_notification_endbutton);
    }

    /**
     * The channel constructor of the platform builder exists from Android O onward; TargetApi only
     * silences the lint check and does not guard older devices.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
        this.context = context;
        remoteViews = new RemoteViews(context.getPackageName(), com.qujie.video.small.R.layout.updateself_notification_endbutton);
    }

    public NotificationBuilder setButtonText(CharSequence text) {
        // The layout and button ids come from the fully qualified R, while the title, text and
        // icon ids come from the imported R.
        remoteViews.setTextViewText(com.qujie.video.small.R.id.button, text);
        return this;
    }

    public NotificationBuilder setButtonIntent(PendingIntent intent) {
        remoteViews.setOnClickPendingIntent(com.qujie.video.small.R.id.button, intent);
        return this;
    }

    @Override
    public Notification build() {
        setContent(remoteViews);
        return super.build();
    }

    public NotificationBuilder setBodyText(CharSequence bodyText) {
        // Returns NotificationBuilder rather than Notification.Builder, so calls can chain into
        // setButtonText and setButtonIntent.
        remoteViews.setTextViewText(R.id.text, bodyText);
        super.setContentText(bodyText);
        return this;
    }

    public NotificationBuilder setTitleText(CharSequence title) {
        remoteViews.setTextViewText(R.id.title, title);
        super.setContentTitle(title);
        return this;
    }

    public NotificationBuilder applySmallIcon(int resId) {
        // The icon view in the layout gets the application's icon, while resId goes only to the
        // platform small icon.
        remoteViews.setImageViewResource(android.R.id.icon, context.getApplicationInfo().icon);
        super.setSmallIcon(resId);
        return this;
    }

    @Override
    public Notification getNotification() {
        setContent(remoteViews);
        return super.getNotification();
    }

    @Override
    public Notification.Builder setContentText(CharSequence bodyText) {
        remoteViews.setTextViewText(R.id.text, bodyText);
        super.setContentText(bodyText);
        return this;
    }

    @Override
    public Notification.Builder setContentTitle(CharSequence title) {
        remoteViews.setTextViewText(R.id.title, title);
        super.setContentTitle(title);
        return this;
    }

    @Override
    public Notification.Builder setSmallIcon(int resId) {
        // applySmallIcon calls super.setSmallIcon, so routing through it does not recurse back
        // into this override.
        applySmallIcon(resId);
        return this;
    }

    @Override
    public Notification.Builder setContentIntent(PendingIntent contentIntent) {
        super.setContentIntent(contentIntent);
        return this;
    }

    @Override
    public Notification.Builder setTicker(CharSequence tickerText) {
        super.setTicker(tickerText);
        return this;
    }

    @Override
    public Notification.Builder setPriority(int pri) {
        super.setPriority(pri);
        return this;
    }

    @Override
    public Notification.Builder setColor(int argb) {
        super.setColor(argb);
        return this;
    }
}
