/*
 * Watches the device's connection in a loop that runs every five seconds on a thread started from
 * doInBackground. Each pass reads total network traffic from /proc/net/dev, adds the current
 * bandwidth estimate to a running total in Global, and, when the Global SSID contains a fixed
 * substring, checks two portal URLs. A good status code plus a "Connected" reply from the status
 * request resets the failure count in Global and cancels the notification. Repeated failures
 * instead post an ongoing notification that opens InAppBrowser, with the text chosen by the stored
 * language setting. The fields firstTime and previous limit that notification to one post between
 * cancels.
 */
package com.example.zonawifimanager.Background;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.example.zonawifimanager.InAppBrowser;
import com.example.zonawifimanager.Library.General;
import com.example.zonawifimanager.Library.NotificationDismissedReceiver;
import com.example.zonawifimanager.Model.Config;
import com.example.zonawifimanager.Model.Global;
import com.example.zonawifimanager.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class BackgroundTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    /**
     * Written by the asynchronous status-request callbacks and read by the polling loop, so the
     * loop sees the result of an earlier request, or true before any reply.
     */
    public boolean statusDevices = true;
    /**
     * True while a notification may be posted; showNotification clears it after posting and
     * closeThisNotification sets it again.
     */
    public boolean firstTime = true;
    /**
     * Traffic total in MB at the first reading above zero; later readings are measured against it.
     */
    public long networkUsageFirst = 0;
    public long networkUsageLast = 0;
    private PackageManager pm;

    public int UID;
    /**
     * Time of the last post or cancel; showNotification needs at least five seconds to have passed
     * since then.
     */
    public Date previous;



    public BackgroundTask(Context ctx) {
        context = ctx;
        this.previous = new Date();
        }


    @Override
    protected Void doInBackground(Void... voids) {

            // doInBackground returns as soon as this thread starts, so the task completes at once
            // while the loop goes on running on its own thread.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        // Only InterruptedException and IOException are caught, which lets the
                        // loop carry on to its next pass after either of them.
                        try {

                            checkUsageNetwork();

                            String globSSID = Global.getGlobalVariable("SSID");

                            if (globSSID != null) {
                                if (globSSID.toLowerCase().contains("freenternet")) {
                                    String URL = "http://connect.portal.example/";
                                    String urlCheckStatus = "http://connect.portal.example/status.php";

                                    String StatusUriExist = General.getStatusUrl(URL);
                                    // The request is asynchronous, so statusDevices in the test
                                    // below may still hold the answer to the previous pass's
                                    // request.
                                    CheckIsConnectedToInternet(urlCheckStatus);

                                    Log.v("Looping Until Die", "StatusUriExist : " + StatusUriExist + ", statusDevices : " + statusDevices);
                                    if (statusDevices == true && StatusUriExist.equals("200")) {
                                        Global.setGlobalVariableInt("attemptDisconnect", 0);
                                        closeThisNotification(context);
                                    } else {

                                        // A stored count of 0 starts at 1 and is then raised, so
                                        // the first failure stores 2 and the second reaches 3,
                                        // which posts the notification.
                                        int attempt = 0;
                                        if (Global.getGlobalVariableInt("attemptDisconnect") > 0) {
                                            attempt = Global.getGlobalVariableInt("attemptDisconnect");
                                        } else {
                                            attempt = 1;
                                        }
                                        attempt++;
                                        Global.setGlobalVariableInt("attemptDisconnect", attempt);
                                        if (attempt >= 3) {

                                            //Bahasa
                                            String[] args = new String[]{"language"};
                                            // One notification call is made for each stored
                                            // language row, and none when there is no row; after
                                            // the first post, firstTime blocks the others.
                                            List<Config> config = Config.find(Config.class, "key = ?", args);
                                            for (Config dt : config) {
                                                if (dt.value.equals("ina")) {
                                                    Intent intent = new Intent(context, InAppBrowser.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    showNotification(context, "Saatnya Jeda Iklan", "Klik di sini untuk melanjutkan", intent);
                                                } else {
                                                    Intent intent = new Intent(context, InAppBrowser.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    showNotification(context, "It's Commercial Break Time", "Click here to continue", intent);
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                            // The bandwidth total is updated on every pass, whatever the SSID is,
                            // and then the thread waits five seconds before the next check.
                            getBandwith();
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            thread.start();

        return null;
    }

    /**
     * Adds received and sent KB, turns the sum into MB by integer division, and compares it with
     * the baseline; for example, a baseline of 2048 MB and a reading of 2,150,400 KB (2100 MB)
     * give 52 MB used, so the result is false.
     */
    public boolean checkUsageNetwork(){

        long ntw = 0;
        long[] netw = getNetworkUsageKb();
        ntw = netw[0] + netw[1];
        boolean done = false;

        // The baseline is set only while it is still zero or less, so a reading of under 1 MB
        // leaves it at 0 and the next pass tries again.
        if(networkUsageFirst <= 0){
            networkUsageFirst = ntw / 1024;
        }
        networkUsageLast = ntw / 1024;

        long kuotaTerpakai = networkUsageLast - networkUsageFirst;


        Log.d("Kuota : " , "kuota first : " + networkUsageFirst + " kuota last : " + networkUsageLast + " kuota Terpakai : " + kuotaTerpakai);

        if(kuotaTerpakai <= 50){
            done = true;
        }

        return done;

    }
    /**
     * Makes showNotification able to post again, restarts its five-second wait, and removes the
     * notification that uses the same id.
     */
    public void closeThisNotification(Context context){
        firstTime = true;
        this.previous = new Date();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 1404522;
        notificationManager.cancel(notificationId);
    }

    /**
     * Returns received and sent traffic in KB, summed over all interfaces, as {rx, tx}; if the
     * file can't be opened or read, it returns the totals read so far, for example {0, 0}.
     */
    public static long[] getNetworkUsageKb() {

        BufferedReader br = null;
        long[] usage = new long[2];
        try {
            br = new BufferedReader(new FileReader("/proc/net/dev"));

            String line;
            while ((line = br.readLine()) != null) {
                
                // Any line that contains one of these substrings anywhere is counted, so every
                // matching interface adds to the totals.
                if (line.contains("eth") || line.contains("wlan")) {
                    line = line.trim();
                    String[] grab = line.split("\\s+");

                    // After trimming and splitting on whitespace, index 1 is the first counter
                    // after the interface name (received bytes) and index 9 is transmitted bytes.
                    usage[0] += Long.parseLong(grab[1]);
                    usage[1] += Long.parseLong(grab[9]);
                }
            }
                        
            br.close();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        }
        // The division happens after the summing, so the rounding loss is below 1 KB per direction
        // and does not grow with the number of interfaces.
        usage[0] /= 1024;
        usage[1] /= 1024;

        return usage;
    }

    /**
     * Reads the received TCP byte count for the uid from its proc file; if that file is missing it
     * falls back to TrafficStats, and a read error leaves 0.
     */
    public Long getUidRxBytes(int uid){
        Long RX = 0L;
        try{
            BufferedReader br = new BufferedReader(new FileReader("/proc/uid_stat/" + uid + "/tcp_rcv"));
            RX = Long.parseLong(br.readLine());
            br.close();
        } catch (FileNotFoundException e){
            RX = TrafficStats.getUidRxBytes(uid);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return RX;
    }

    /**
     * Works like getUidRxBytes, but for the sent byte count in tcp_snd.
     */
    public Long getUidTxBytes(int uid){
        Long TX = 0L;
        try{
            BufferedReader br = new BufferedReader(new FileReader("/proc/uid_stat/" + uid + "/tcp_snd"));
            TX = Long.parseLong(br.readLine());
            br.close();
        } catch (FileNotFoundException e){
            TX = TrafficStats.getUidTxBytes(uid);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return TX;
    }

    /**
     * Keeps a running sum in Global: each call adds the library's current bandwidth estimate to
     * the stored value, and a stored value of zero or less counts as 0.
     */
    public void getBandwith(){

        int currentBandwidth = 0;
        if(Global.getGlobalVariableInt("BandwidthFre") > 0){
            currentBandwidth = Global.getGlobalVariableInt("BandwidthFre");
        }

        currentBandwidth = AndroidNetworking.getCurrentBandwidth() + currentBandwidth ;

        Global.setGlobalVariableInt("BandwidthFre",currentBandwidth);

        Log.v("currentBandwidth", "currentBandwidth : " + currentBandwidth);

    }

    /**
     * Posts the ongoing notification only when all of these hold: at least five seconds have
     * passed since previous, firstTime is set, the InAppBrowserActive global is not the marker
     * value, and the SSID contains the watched substring.
     */
    public void showNotification(Context mContext, String title, String text, Intent intent) {

        Date now = new Date();

        String GlobValue = "";

        if(Global.getGlobalVariable("InAppBrowserActive") != null){
            GlobValue = Global.getGlobalVariable("InAppBrowserActive");
        }

        Log.v("GlobValue", "GlobValue : " + GlobValue);

        if (now.getTime() - this.previous.getTime() >= 5 * 1000 && firstTime && !GlobValue.equals("AdaCokDancok")) {

            String globSSID = Global.getGlobalVariable("SSID");

            if (globSSID != null) {
                if (globSSID.toLowerCase().contains("freenternet")) {
                    // These are set before building the notification, so later calls are blocked
                    // until closeThisNotification resets them.
                    this.previous = new Date();
                    firstTime = false;

                    String CHANNEL_ID = "freeenNotif-01";
                    CharSequence name = "FreenternetNotif";
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                    // From Android O on, a notification has to belong to a channel, so the channel
                    // is created before any posting; creating it again on later posts uses the
                    // same id.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                        notificationManager.createNotificationChannel(mChannel);
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

                    // nanti kalau klik di notifikasi yang akan dibuka.
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

                    Notification noti = builder.setSmallIcon(R.drawable.notifikasi_ikon)
                            .setColor(Color.parseColor("#000000"))
                            .setContentTitle(title)
                            .setContentText(text)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                            .setLights(Color.RED, 3000, 3000)
                            .setOngoing(true)
                            .setDeleteIntent(createOnDismissedIntent(mContext, 1404522))
                            .build();

                    // The content intent from the builder is replaced next by a TaskStackBuilder
                    // PendingIntent with FLAG_UPDATE_CURRENT, so a tap opens the given intent with
                    // its current extras.
                    noti.flags |= Notification.FLAG_ONGOING_EVENT;

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
                    stackBuilder.addNextIntent(intent);

                    noti.contentIntent = stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

                    // This id must match the one in closeThisNotification and
                    // createOnDismissedIntent so that cancel and dismissal refer to this
                    // notification.
                    int notificationId = 1404522;

                    notificationManager.notify(notificationId, noti);

                }
            }
        }
    }

    /**
     * Builds the delete intent sent to NotificationDismissedReceiver with the id as an extra; the
     * id also serves as the request code, and FLAG_ONE_SHOT lets the PendingIntent be used only
     * once.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("com.stack.notificationId", notificationId);

        return PendingIntent.getBroadcast(context.getApplicationContext(),
                notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Sends a high-priority GET request without blocking; the result only reaches statusDevices
     * through the callbacks below.
     */
    public void CheckIsConnectedToInternet(String url) {

        // Send GET request to check internet connection
        AndroidNetworking.get(url)
                .setTag("I Wan't This")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // Only a body equal to "Connected", with exact case, counts as connected;
                        // any other body or a request error sets the flag to false.
                        if (response.equals("Connected")) {
                            statusDevices = true;

                        } else {

                            statusDevices = false;
                        }
                    }


                    @Override
                    public void onError(ANError error) {

                        statusDevices = false;

                    }

                });


    }
}
