/*
 * Turns incoming push messages into system notifications. onHandleIntent runs on the IntentService
 * worker thread. It accepts only plain GCM messages addressed to the signed-in user, reads a
 * numeric type extra and passes the extras to one of three handlers. Each handler requires certain
 * string extras to be non-empty, parses them with Gson as JSON values and posts a notification
 * whose tap opens MainActivity with extras. The wake lock taken by the broadcast receiver is
 * released when handling ends, including early returns and caught exceptions.
 */
package com.ixlalor.mobile.android.sharebox.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.ui.utils.NotificationExtensionKt;

public class GcmIntentService extends IntentService {

    /**
     * The codes matched against the parsed type extra; any other value is ignored.
     */
    private static final int NOTIFICATION_TYPE_SHARE_IMPORT_FINISHED = 1;
    private static final int NOTIFICATION_TYPE_SHARE_FILES_ADDITION = 2;
    private static final int NOTIFICATION_TYPE_SHARED_FOLDER_INVITATION = 3;

    /**
     * Fixed ids, so a new notification of one of these kinds replaces the one already shown.
     * Invitations use the share id hash instead, which gives one notification per share.
     */
    private static final int SHARE_IMPORT_FINISHED_NOTIFICATION_ID = 25031420;
    private static final int SHARE_FILES_ADDITIONS_NOTIFICATION_ID = 25031421;

    /**
     * The notification channel created in onCreate on Android O and later; every builder in this
     * class posts to it.
     */
    private static final String CHANNEL_ID = "GcmIntentService";

    private NotificationManager mNotificationManager;
    private Gson gson;
    private PreferencesService preferencesService;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every extra is parsed as a JSON value with this Gson, so "42" becomes 42 and "true"
        // becomes true. Text that does not parse throws and is caught in onHandleIntent.
        gson = ((ShareBoxApplication) getApplication()).getJsonTransformer().getGsonBuilder().create();
        preferencesService = ((ShareBoxApplication) getApplication()).getPreferencesService();

        // Android O and later show a notification only if its channel exists, so the channel is
        // made before any message is handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationExtensionKt.createChannel(mNotificationManager,
                                                  CHANNEL_ID,
                                                  getString(R.string.channel_name_miscellaneous));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        ShareBoxLogger.i(this, "received intent with extras: " + extras);
        // Messages without extras are dropped before the message type is checked; the wake lock
        // is released all the same.
        if (extras == null || extras.isEmpty()) {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        final String messageType = gcm.getMessageType(intent);
        try {
            if (!GoogleCloudMessaging.MESSAGE_TYPE_GCM.equals(messageType)) {
                ShareBoxLogger.i(this, "Invalid GCM message type : " + messageType);
            } else {
                final Config config = preferencesService.getConfig();
                final String toUserId = extras.getString("userId");
                // The user check runs only when both the userId extra and the stored config are
                // present. Otherwise the message is accepted. For example, userId "7" against a
                // stored userId of 9 drops the message.
                if (!TextUtils.isEmpty(toUserId) && config != null) {
                    final int toUId = gson.fromJson(toUserId, Integer.class);
                    if (toUId != config.userId) {
                        ShareBoxLogger.i(this, "Wrong userId in push notification. Ignore it.");
                        // This return sits inside the try, so the finally block still releases the
                        // wake lock.
                        return;
                    }
                }
                final String stype = extras.getString("type");
                // The type must be present, and only the three known codes lead anywhere. A type
                // of "5", say, is parsed and then ignored.
                if (!TextUtils.isEmpty(stype)) {
                    final int type = gson.fromJson(stype, Integer.class);
                    if (NOTIFICATION_TYPE_SHARE_IMPORT_FINISHED == type) {
                        handleShareImportFinishedNotification(extras);
                    } else if (NOTIFICATION_TYPE_SHARE_FILES_ADDITION == type) {
                        handleShareFilesAdditionNotification(extras);
                    } else if (NOTIFICATION_TYPE_SHARED_FOLDER_INVITATION == type) {
                        handleSharedFolderInvitationNotification(extras);
                    }
                } else {
                    ShareBoxLogger.d(this, "Bad notification argument type=" + stype);
                }
            }
        } catch (Exception e) {
            // Catches any failure, such as a JSON parse error or a missing resource. The service
            // therefore logs a bad message instead of crashing, and the finally block still runs.
            ShareBoxLogger.e(this, "Error while handling incoming notification", e);
        } finally {
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * All four extras must be non-empty or the message is dropped. imported and toImport are only
     * logged; only itemId and success shape the notification.
     */
    private void handleShareImportFinishedNotification(Bundle extras) {
        final String sitemId = extras.getString("itemId");
        if (TextUtils.isEmpty(sitemId)) {
            ShareBoxLogger.d(this, "Bad notification argument itemId=" + sitemId);
            return;
        }

        final String ssuccess = extras.getString("success");
        if (TextUtils.isEmpty(ssuccess)) {
            ShareBoxLogger.d(this, "Bad notification argument success=" + ssuccess);
            return;
        }

        final String stoImport = extras.getString("toImport");
        if (TextUtils.isEmpty(stoImport)) {
            ShareBoxLogger.d(this, "Bad notification argument toImport=" + stoImport);
            return;
        }

        final String simported = extras.getString("imported");
        if (TextUtils.isEmpty(simported)) {
            ShareBoxLogger.d(this, "Bad notification argument imported=" + simported);
            return;
        }

        final int itemId = gson.fromJson(sitemId, Integer.class);
        final int imported = gson.fromJson(simported, Integer.class);
        final int toImport = gson.fromJson(stoImport, Integer.class);
        final boolean success = gson.fromJson(ssuccess, Boolean.class);
        ShareBoxLogger.i(this, "intent extras details: " + itemId + ";" + imported + ";" + toImport + ";" + success);
        sendShareImportFinishedNotification(itemId, success);
    }

    /**
     * All four extras are required. nbElements chooses between the singular and plural wording.
     */
    private void handleShareFilesAdditionNotification(Bundle extras) {
        final String sitemId = extras.getString("itemId");
        if (TextUtils.isEmpty(sitemId)) {
            ShareBoxLogger.d(this, "Bad notification argument itemId=" + sitemId);
            return;
        }

        final String smodifierName = extras.getString("modifierName");
        if (TextUtils.isEmpty(smodifierName)) {
            ShareBoxLogger.d(this, "Bad notification argument modifierName=" + smodifierName);
            return;
        }

        final String sfolderName = extras.getString("folderName");
        if (TextUtils.isEmpty(sfolderName)) {
            ShareBoxLogger.d(this, "Bad notification argument folderName=" + sfolderName);
            return;
        }

        final String snbElements = extras.getString("nbElements");
        if (TextUtils.isEmpty(snbElements)) {
            ShareBoxLogger.d(this, "Bad notification argument nbElements=" + snbElements);
            return;
        }

        final int itemId = gson.fromJson(sitemId, Integer.class);
        final String modifierName = gson.fromJson(smodifierName, String.class);
        final String folderName = gson.fromJson(sfolderName, String.class);
        final int nbElements = gson.fromJson(snbElements, Integer.class);

        sendShareFilesAdditionNotification(itemId, modifierName, folderName, nbElements);
    }

    /**
     * shareId, sharedFolder and shareCreator are required. shareKey is optional and is parsed only
     * when present, so it stays null otherwise.
     */
    private void handleSharedFolderInvitationNotification(Bundle extras) {
        final String sshareId = extras.getString("shareId");
        if (TextUtils.isEmpty(sshareId)) {
            ShareBoxLogger.d(this, "Bad notification argument shareId=" + sshareId);
            return;
        }

        final String ssharedFolder = extras.getString("sharedFolder");
        if (TextUtils.isEmpty(ssharedFolder)) {
            ShareBoxLogger.d(this, "Bad notification argument sharedFolderName=" + ssharedFolder);
            return;
        }

        final String sshareCreator = extras.getString("shareCreator");
        if (TextUtils.isEmpty(sshareCreator)) {
            ShareBoxLogger.d(this, "Bad notification argument shareCreator=" + sshareCreator);
            return;
        }

        final String sshareKey = extras.getString("shareKey");

        ShareBoxLogger.d(this,
                "Shared folder message:shareCreator=" + sshareCreator + ", sharedFolder=" + ssharedFolder +
                        ", shareId=" + sshareId);

        final String shareCreator = gson.fromJson(sshareCreator, String.class);
        final String sharedFolder = gson.fromJson(ssharedFolder, String.class);
        final String shareId = gson.fromJson(sshareId, String.class);
        final String shareKey = sshareKey != null ? gson.fromJson(sshareKey, String.class) : null;

        sendSharedFolderInvitationNotification(shareCreator, sharedFolder, shareId, shareKey);
    }

    private void sendShareFilesAdditionNotification(final int parentId, final String modifierName,
                                                    final String folderName,
                                                    final int nbElements) {
        final Spanned message;
        // For example, nbElements 3 uses the plural format with the count, while 1 or 0 uses the
        // singular format without it.
        if (nbElements > 1) {
            // The arguments are put into the resource string before Html.fromHtml renders the
            // markup.
            message = Html.fromHtml(getString(R.string.SHARE_FILES_ADDITION_NOTIFICATION_MULTIPLE, modifierName,
                    nbElements, folderName));
        } else {
            message = Html.fromHtml(getString(R.string.SHARE_FILES_ADDITION_NOTIFICATION_SINGLE, modifierName,
                    folderName));
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_main)
                .setContentTitle(getString(R.string.APP_NAME))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setTicker(message);

        // Tapping opens MainActivity at the given parent id. CLEAR_TOP with SINGLE_TOP delivers
        // the intent to a running instance at the top of the stack instead of stacking a new one.
        final Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("EXTRA_PARENT_ID", parentId);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A PendingIntent is matched by component and request code, not by its extras. With code 0
        // and FLAG_UPDATE_CURRENT, this call replaces the extras of any existing PendingIntent
        // that shares the slot.
        final PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        // Cancelling before notify posts the notification again rather than updating it in place.
        mNotificationManager.cancel(SHARE_FILES_ADDITIONS_NOTIFICATION_ID);
        mNotificationManager.notify(SHARE_FILES_ADDITIONS_NOTIFICATION_ID, mBuilder.build());
    }

    private void sendShareImportFinishedNotification(final int parentId, final boolean success) {
        final String message = getString(success ? R.string.SHARE_IMPORT_FINISHED_SUCCESS :
                                                 R.string.SHARE_IMPORT_FINISHED_FAILED);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_main).setContentTitle(getString(R.string.APP_NAME))
                .setContentText(message);

        final PendingIntent resultPendingIntent;
        // Only a successful import gets navigation to the parent item. On failure the content
        // intent wraps an empty Intent, and autoCancel dismisses the notification when it is
        // tapped.
        if (success) {
            final Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.putExtra("EXTRA_PARENT_ID", parentId);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultPendingIntent =
                    PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            resultPendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        }
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mNotificationManager.cancel(SHARE_IMPORT_FINISHED_NOTIFICATION_ID);
        mNotificationManager.notify(SHARE_IMPORT_FINISHED_NOTIFICATION_ID, mBuilder.build());
    }

    private void sendSharedFolderInvitationNotification(final String shareCreator, final String sharedFolder,
            final String shareId, final String shareKey) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_main).setContentTitle(getString(R.string.SHARED_FOLDER));

        final String message =
                getString(R.string.SHARED_FOLDER_INVITATION_FORMAT, shareCreator, sharedFolder);
        mBuilder.setContentText(Html.fromHtml(message));
        mBuilder.setTicker(Html.fromHtml(message));

        // The hash of the share id serves as the notification id and as the request code of the
        // open-folder intent. The import action uses hash + 1, so its PendingIntent does not
        // overwrite the open one; a hash of 100 gives codes 100 and 101.
        final int shareIdHash = shareId.hashCode();
        // Add intent to import
        final PendingIntent importPendingIntent;
        {
            final Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.putExtra("EXTRA_LINK_SHARE_ID", shareId);
            resultIntent.putExtra("EXTRA_LINK_SHARE_FOLDER_NAME", sharedFolder);
            // The auto-link flag and the notification id are set only on the import action. They
            // are what set it apart from the plain open-folder intent built below.
            resultIntent.putExtra("EXTRA_LINK_SHARE_AUTO_LINK", true);
            if (shareKey != null) {
                resultIntent.putExtra("EXTRA_LINK_SHARE_KEY", shareKey);
            }
            resultIntent.putExtra("EXTRA_LINK_SHARE_NOTIF_ID", shareIdHash);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            importPendingIntent = PendingIntent.getActivity(this, shareIdHash + 1, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mBuilder.addAction(R.drawable.ic_stat_ic_action_done, getString(R.string.LINK_TO_MY_ACCOUNT),
                importPendingIntent);

        // Add intent to open the folder
        final PendingIntent resultPendingIntent;
        {
            final Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.putExtra("EXTRA_LINK_SHARE_ID", shareId);
            resultIntent.putExtra("EXTRA_LINK_SHARE_FOLDER_NAME", sharedFolder);
            if (shareKey != null) {
                resultIntent.putExtra("EXTRA_LINK_SHARE_KEY", shareKey);
            }
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultPendingIntent = PendingIntent.getActivity(this, shareIdHash, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        // Posting under the share's hash replaces an earlier invitation for the same share but
        // leaves other shares' notifications in place.
        mNotificationManager.notify(shareIdHash, mBuilder.build());
    }
}
