/*
 * Shows the signed-in user's greeting, balance and hotspot code, an announcement list and a MiFi
 * connection icon, and lets the user withdraw funds or log out. onCreateView reads the stored
 * language and the session token, sends the user-detail request and wires the click handlers, then
 * starts the background poll and the announcement request. The poll thread calls
 * checkConnectToMiFi every 500 ms. It shares readyToConnectGlobal with the connection icon's click
 * handler, and it ends once onDestroyView clears mifiPoll. The portal status reply is read as a
 * plain string; the other requests expect JSON objects.
 */
package com.example.zonawifimanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.example.zonawifimanager.Adapter.AnnouncementAdapter;
import com.example.zonawifimanager.Library.General;
import com.example.zonawifimanager.Model.Announcement;
import com.example.zonawifimanager.Model.Base;
import com.example.zonawifimanager.Model.Config;
import com.example.zonawifimanager.Model.Global;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment
{
    TextView txtUserName, txtJumlahDana, headerTitle2, textStatusMifi, lblJumlahPenarikan;
    ImageView iconLogOut2;
    Button btnTarikDana;
    TextView txtKodeUnik, txtKodeUnikMifi;
    ImageView copyUniqCode , connectionStatus;
    SharedPreferences session;
    Context tContext ;
    View view;
    Activity tActivity;
    /**
     * Set to true only when the last status check got the reply "Connected" together with a "200"
     * status, and set back to false on any other reply or on an error. It is written on the UI
     * thread and read by the connection icon's click handler and by the loading step in
     * checkConnectToMiFi.
     */
    public boolean readyToConnectGlobal = false;
    ListView AnnouncementList;
    /**
     * Rows for the announcement list. onCreateView recreates it empty and getAnnouncement appends
     * to it, so each new view starts with no rows.
     */
    ArrayList<Announcement> dataModels;
    private AnnouncementAdapter adapter;
    pl.droidsonroids.gif.GifImageView connectionLoading;
    /**
     * Language code from the stored "language" setting. It stays null when no such row exists, and
     * getAnnouncement sends it as it is.
     */
    public String Lang;
    /** The running MiFi poll; set to null when the view goes, which ends it. */
    private volatile Thread mifiPoll;
    /**
     * Texts for the no-payment-method alert. They are filled only by the language loop in
     * onCreateView and stay null when no language row exists.
     */
    private String titleErrorPaymentMethod, contentErrorPaymentMethod, buttonTextOkErrorPaymentMethod;
    /**
     * The parent container from onCreateView, kept so the announcement callback can get a context
     * for its adapter.
     */
    ViewGroup containerAlias;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle paramBundle)
    {
        view = inflater.inflate(R.layout.home_fragment, container, false);

        containerAlias = container;


        dataModels = new ArrayList<>();

        txtUserName = (TextView) view.findViewById(R.id.txtUserName);
        txtJumlahDana = (TextView) view.findViewById(R.id.txtJumlahDana);
        iconLogOut2 = (ImageView) view.findViewById(R.id.iconLogOut2);
        btnTarikDana = (Button) view.findViewById(R.id.btnTarikDana);
        headerTitle2 = (TextView) view.findViewById(R.id.headerTitle2);
        textStatusMifi = (TextView) view.findViewById(R.id.textStatusMifi);
        lblJumlahPenarikan = (TextView) view.findViewById(R.id.lblJumlahPenarikan);
        txtKodeUnik = (TextView) view.findViewById(R.id.txtKodeUnik);
        txtKodeUnikMifi = (TextView) view.findViewById(R.id.txtKodeUnikMifi);
        copyUniqCode = (ImageView) view.findViewById(R.id.copyUniqCode);
        connectionStatus = (ImageView) view.findViewById(R.id.connectionStatus);
        AnnouncementList = (ListView)view.findViewById(R.id.AnnouncementList);
        connectionLoading = (pl.droidsonroids.gif.GifImageView) view.findViewById(R.id.connectionLoading);

        // The context is taken from the container, so onCreateView expects a non-null container
        // here.
        tContext = container.getContext();
        tActivity = getActivity();
        session = tContext.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);

        String selectLang[] = {"language"};
        // Every matching row is visited, so if more than one language row exists the last one sets
        // the labels. With none, the layout's own texts stay.
        List<Config> getLang = Config.find(Config.class, "key = ?", selectLang);
        for(Config config : getLang)
        {
            Lang = config.value;

            // Only "ina" selects Indonesian; any other value falls back to English.
            if(config.value.equals("ina"))
            {
                headerTitle2.setText("Beranda");
                textStatusMifi.setText("Status MiFi : ON");
                btnTarikDana.setText("Tarik Dana");
                lblJumlahPenarikan.setText("Jumlah Penarikan");
                titleErrorPaymentMethod = "Informasi";
                contentErrorPaymentMethod = "Silahkan pilih metode pembayaran di halaman Profil";
                buttonTextOkErrorPaymentMethod = "Oke";
            }
            else
            {
                headerTitle2.setText("Home");
                textStatusMifi.setText("MiFi Status : ON");
                btnTarikDana.setText("Withdraw");
                lblJumlahPenarikan.setText("Withdraw Amount");
                titleErrorPaymentMethod = "Information";
                contentErrorPaymentMethod = "Please Choose Payment Method in Profil page";
                buttonTextOkErrorPaymentMethod = "Ok";
            }
        }

        // Missing session values become empty strings and are sent as such.
        final String token = session.getString("token", "");
        final String userId = session.getString("user_id", "");

        AndroidNetworking.post(Base.Url + "api/detail_user.php")
                .addBodyParameter("user_id", userId)
                .addBodyParameter("token", token)
                .setTag("I Wan't This")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            // All five keys are read before status is checked. If any key is
                            // missing, the JSONException skips the whole update even when status
                            // is true.
                            String username = response.getString("username");
                            String message = response.getString("message");
                            boolean status = response.getBoolean("status");
                            String total_dana = response.getString("total_dana");
                            String kode_hotspot = response.getString("kode_hotspot");

                            if(status == true)
                            {
                                txtUserName.setText("Alo, " + username);
                                txtJumlahDana.setText(total_dana);
                                txtKodeUnikMifi.setText(kode_hotspot);
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        Log.v("Register Activty", "AnError : " + anError.getMessage());
                    }
                });

        iconLogOut2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainActivity.LogOut(tContext);
            }
        });

        copyUniqCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                General.Copy(tContext, txtKodeUnikMifi.getText().toString());
            }
        });

        connectionStatus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String chcekCurrentconnected = Global.getGlobalVariable("SSID");
                // A null SSID is handled like any network that is not a MiFi: the system Wi-Fi
                // picker opens.
                if(chcekCurrentconnected != null)
                {
                    // A case-insensitive substring test on the SSID decides whether the device is
                    // on a MiFi.
                    Boolean connectedMiFi = chcekCurrentconnected.toLowerCase().contains("freenternet");

                    // When the device is already online through the MiFi (readyToConnectGlobal
                    // true), the tap does nothing.
                    if(connectedMiFi)
                    {
                        // On the MiFi but not yet online: open the login page
                        if(!readyToConnectGlobal)
                        {
                            Intent intent = new Intent(tContext, InAppBrowser.class);
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        // android.net.wifi.PICK_WIFI_NETWORK is the platform action that opens the
                        // Wi-Fi network picker.
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }
                }
                else
                {
                    startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                }

            }
        });

        btnTarikDana.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The session values are read again at tap time instead of being reused from
                // onCreateView, so a token stored after the view was built is the one sent.
                final Context myContext = getContext();
                SharedPreferences session = myContext.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
                String token = session.getString("token", "");
                String userId = session.getString("user_id", "");
                String PaymentMethod = "";

                String selectPayMethod[] = {"paymethod"};
                List<Config> getPayMethod = Config.find(Config.class, "key = ?", selectPayMethod);

                // The last matching row wins. "ovo" maps to ovo and any other stored value maps to
                // gopay, so PaymentMethod stays empty only when no paymethod row exists.
                if(getPayMethod.size() > 0)
                {
                    for(Config config : getPayMethod)
                    {
                        if(config.value.equals("ovo"))
                        {
                            PaymentMethod = "ovo";
                        }
                        else
                        {
                            PaymentMethod = "gopay";
                        }
                    }
                }

                if(PaymentMethod.isEmpty())
                {
                    // No payment method chosen yet: send the user to the profile tab
                    General.Alert(myContext, titleErrorPaymentMethod, contentErrorPaymentMethod, buttonTextOkErrorPaymentMethod, SweetAlertDialog.ERROR_TYPE, new Runnable() {
                        @Override
                        public void run()
                        {
                            // The host activity must be a MainActivity whose layout holds the tab
                            // layout; otherwise the cast or the lookup fails.
                            TabLayout tabLayout = (TabLayout)((MainActivity)getActivity()).findViewById(R.id.tablayout);
                            // Tab indices are zero-based, so index 1 is the second tab, Profile.
                            TabLayout.Tab profileTab = tabLayout.getTabAt(1);
                            profileTab.select();
                        }
                    });

                }
                else
                {
                    // Disabled until a response or an error arrives, so a second tap sends no
                    // second withdrawal.
                    btnTarikDana.setEnabled(false);
                    // The withdrawal amount is fixed: jumlah is always "100000" and tipe is "min",
                    // sent with the chosen method and the session credentials.
                    AndroidNetworking.post(Base.Url + "api/proses_dana.php")
                            .addBodyParameter("user_id", userId)
                            .addBodyParameter("token", token)
                            .addBodyParameter("jumlah", "100000")
                            .addBodyParameter("tipe", "min")
                            .addBodyParameter("metode", PaymentMethod)
                            .setTag("I Wan't This")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener()
                            {
                                @Override
                                public void onResponse(JSONObject response)
                                {
                                    // The button is re-enabled before parsing, so a malformed
                                    // reply cannot leave it disabled.
                                    btnTarikDana.setEnabled(true);
                                    try
                                    {
                                        final String message = response.getString("message");
                                        // The balance is updated from saldo_terbaru_format
                                        // whatever the status, so a refused withdrawal still shows
                                        // the server's latest balance.
                                        final String total_dana = response.getString("saldo_terbaru_format");
                                        final boolean status = response.getBoolean("status");

                                        txtJumlahDana.setText(total_dana);

                                        // Both outcomes show the server's message. Only the dialog
                                        // type differs, and neither dismiss callback does
                                        // anything.
                                        if(status == true)
                                        {
                                            General.Alert(myContext, "Information", message, "Tutup", SweetAlertDialog.SUCCESS_TYPE, new Runnable() {
                                                @Override
                                                public void run()
                                                {

                                                }
                                            });
                                        }
                                        else
                                        {
                                            General.Alert(myContext, "Information", message, "Tutup", SweetAlertDialog.ERROR_TYPE, new Runnable() {
                                                @Override
                                                public void run()
                                                {

                                                }
                                            });
                                        }
                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onError(ANError anError)
                                {
                                    // The button is also re-enabled on a network error; the
                                    // failure itself is only logged.
                                    btnTarikDana.setEnabled(true);
                                    Log.v("Register Activty", "AnError : " + anError.getMessage());
                                }
                            });
                }
            }
        });


        // getAnnouncement reads Lang and session, so both calls must stay after the language loop
        // and the session lookup above.
        runCheckConnectToMiFi();
        getAnnouncement();

        return view;
    }


    /**
     * Posts the token and Lang, turns each element of the reply's data array into an Announcement
     * appended to dataModels, then installs a new adapter over that list. It needs session and
     * Lang to be set, so it can only run after the setup in onCreateView.
     */
    public void getAnnouncement()
    {
            String token = session.getString("token", "");
            Log.d("TESTING", String.valueOf(Lang));

            AndroidNetworking.post(Base.Url + "api/get_announcement.php")
                    .addBodyParameter("token", token)
                    .addBodyParameter("lang", Lang)
                    .setTag("I Wan't This")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            try
                            {
                                String message = response.getString("message");
                                boolean status = response.getBoolean("status");
                                // If message, status or data is missing, the JSONException goes to
                                // the catch before any row is added. The rows are added whatever
                                // status holds.
                                JSONArray jsonArrayData = response.getJSONArray("data");

                                Log.v("PesanAsu", message);

                                for(int i = 0; i < jsonArrayData.length(); i++)
                                {
                                    JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);
                                    // A missing title or description in element i throws. Rows
                                    // added before it stay in dataModels, but no adapter is set.
                                    String title = jsonObjectData.getString("an_detail_title");
                                    String desc = jsonObjectData.getString("an_detail_desc");

                                    Log.v("titleData", title);

                                    Announcement announcement = new Announcement(title, desc);
                                    dataModels.add(announcement);
                                }

                                // The adapter gets the application context through the container,
                                // not the activity.
                                adapter = new AnnouncementAdapter(dataModels,containerAlias.getContext().getApplicationContext());
                                AnnouncementList.setAdapter(adapter);

                                // This runs after setAdapter, so the helper works on the filled
                                // adapter.
                                General.setListViewHeightBasedOnChildren(AnnouncementList);
                            }
                            catch (JSONException e)
                            {
                                Log.v("ASU", "ASU : " + e.getMessage());
                            }
                        }
                        @Override
                        public void onError(ANError anError)
                        {
                            Log.v("Register Activty", "AnError : " + anError.getMessage());
                        }
                    });

    }

    // Polls the MiFi connection state every 500 ms
    public void runCheckConnectToMiFi()
    {
        // The new thread is stored in mifiPoll before it starts, so the loop's identity test holds
        // from its first pass. A later call replaces the field, and the older thread stops at its
        // next test.
        mifiPoll = new Thread(new Runnable()
        {
            public void run()
            {
                // Each pass ends with a 500 ms sleep, so there are at most two checks a second.
                // That is up to 120 status requests a minute while on the MiFi. It runs until
                // onDestroyView; a new view starts a new poll.
                while (mifiPoll == Thread.currentThread())
                {
                    try
                    {
                        checkConnectToMiFi();
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        // Neither an interrupt nor an IOException ends the loop; only the mifiPoll
                        // test does.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mifiPoll.start();
    }

    @Override
    public void onDestroyView()
    {
        // Clearing the field makes the poll's loop test fail. A pass that is already running still
        // finishes, so it may post one more UI update.
        mifiPoll = null;
        super.onDestroyView();
    }

    /**
     * Runs on the poll thread, so every view change is posted through runOnUiThread. While not
     * ready, it first shows the loading image. Then, on a MiFi, it asks the portal and picks the
     * icon from the reply; off a MiFi, it shows the connect-tab icon. With no SSID known, only the
     * loading step runs.
     */
    public void checkConnectToMiFi() throws IOException
    {
        tActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(!readyToConnectGlobal)
                {
                    connectionLoading.setVisibility(view.VISIBLE);
                    connectionStatus.setVisibility(view.GONE);
                }
            }
        });

        if (Global.getGlobalVariable("SSID") != null)
        {
            Boolean ifMiFiConnected = Global.getGlobalVariable("SSID").toLowerCase().contains("freenternet");

            if (ifMiFiConnected)
            {
                // This runs synchronously on the poll thread, before the status request. Its
                // result is compared with "200" in the reply handler.
                String StatusUriExist = General.getStatusUrl("http://connect.portal.example/");

                // For example, the reply "Connected" with StatusUriExist "200" sets ready and
                // shows the connect icon. The reply "Connected" with any other code, any other
                // reply, or a network error each clear ready and show the no-internet icon.
                AndroidNetworking.get("http://connect.portal.example/status.php")
                        .setTag("I Wan't This")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                if(response.equals("Connected") && StatusUriExist.equals("200"))
                                {
                                    tActivity.runOnUiThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            readyToConnectGlobal = true;
                                            connectionLoading.setVisibility(view.GONE);
                                            connectionStatus.setImageResource(R.drawable.connect);
                                            connectionStatus.setVisibility(view.VISIBLE);
                                        }
                                    });
                                }
                                else
                                {
                                    tActivity.runOnUiThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            readyToConnectGlobal = false;
                                            connectionLoading.setVisibility(view.GONE);
                                            connectionStatus.setImageResource(R.drawable.connect_without_inet_2);
                                            connectionStatus.setVisibility(view.VISIBLE);
                                        }
                                    });
                                }
                            }
                            @Override
                            public void onError(ANError anError) {
                                tActivity.runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        readyToConnectGlobal = false;
                                        connectionLoading.setVisibility(view.GONE);
                                        connectionStatus.setImageResource(R.drawable.connect_without_inet_2);
                                        connectionStatus.setVisibility(view.VISIBLE);
                                    }
                                });
                            }
                        });
            }
            else
            {
                // Off the MiFi, readyToConnectGlobal keeps its last value; only the icon changes.
                tActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        connectionLoading.setVisibility(view.GONE);
                        connectionStatus.setImageResource(R.drawable.ic_tab_connect);
                        connectionStatus.setVisibility(view.VISIBLE);
                    }
                });
            }
        }
    }
}
