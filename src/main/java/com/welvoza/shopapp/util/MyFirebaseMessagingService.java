package com.welvoza.shopapp.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.welvoza.shopapp.R;
import com.welvoza.shopapp.activity.WebActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Builds one system notification for each message this service receives. The text is the
 * notification part's body if the message has one, otherwise the data's "body". Tapping the
 * notification opens WebActivity, with the data's "target_url" passed as the "PUSH_URL" extra when
 * present. Because the notification id and the PendingIntent request code are fixed, a new message
 * replaces the previous notification instead of adding another one.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // The body text is the notification part's body when the message has one, else the
        // data's body (a data-only message has no notification part).
        RemoteMessage.Notification notif = remoteMessage.getNotification();
        //data
        String title_data  = data.get("title");         //タイトル
        String body_data   = data.get("body");          //本文
        // Any of these map lookups may be null when the sender left out that key.
        String targetUrl   = data.get("target_url");    //遷移先URL

        // 通知ドロワーに表示する
        NotificationCompat.Builder  builder = new NotificationCompat.Builder(getApplicationContext());

        // このメソッドの引数に、通知ドロワーのアイコンを指定する (アイコンを画像から作成)
        builder.setSmallIcon( R.mipmap.ic_launcher );

        // アイコン画像を設定する。
        builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher));
        //setContentTitle・・アプリ名
        builder.setContentTitle(getString(R.string.app_name));
        //setContentText・・アプリ名の下に配置
        builder.setContentText(notif != null ? notif.getBody() : body_data);
        // Uses the device's default sound, vibration and light pattern instead of custom ones.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS );
        // Tapping the notification removes it from the drawer.
        builder.setAutoCancel(true);
        //通知をタップしたときに起動するアクティビティを生成
        Intent intent = new Intent(this, WebActivity.class);
        if (targetUrl != null) {
            // Without target_url, no PUSH_URL extra is set at all.
            intent.putExtra("PUSH_URL", targetUrl);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with this intent's, so the latest message decides which URL opens.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT );
        builder.setContentIntent(pendingIntent);

        //通知開始
        NotificationManagerCompat nm = NotificationManagerCompat.from(getApplicationContext());
        // The fixed id 123456 makes each new notification replace the one before it.
        nm.notify(123456,builder.build());
    }
}
