/*
 * Shows the user's profile details, lets the user pick gopay or ovo as payment method, and shows a
 * MiFi connection icon. onCreateView reads the language, restores the stored payment method into
 * the radio group before attaching its listener, requests the user details and wires the handlers,
 * then starts a poll thread. Choosing a method replaces the stored paymethod setting and, after an
 * alert, opens that wallet's screen. The poll calls checkConnectToMiFi every 500 ms until
 * onDestroyView clears mifiPoll.
 */
package com.example.zonawifimanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.example.zonawifimanager.Library.General;
import com.example.zonawifimanager.Model.Base;
import com.example.zonawifimanager.Model.Config;
import com.example.zonawifimanager.Model.Global;

import java.util.List;

import net.soulwolf.widget.materialradio.MaterialRadioGroup;
import net.soulwolf.widget.materialradio.listener.OnCheckedChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfil extends Fragment
{
    View view;
    TextView headerTitle, txtKodeUnikMifi, txtIdCardNumber, txtIdEmail, txtIdPhoneNumber, txtNamaUser;
    TextView  linkLogOut, txtBankAccount;
    MaterialRadioGroup selectPaymentMethod;
    Context tContext ;
    ImageView copyUniqCode, connectionStatus;
    Activity tActivity;
    /**
     * Language code from the stored setting, null when there is none. It is sent with the
     * user-detail request.
     */
    String Lang ;
    /** The running MiFi poll; set to null when the view goes, which ends it. */
    private volatile Thread mifiPoll;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle paramBundle)
    {
        view = inflater.inflate(R.layout.profil_fragment, container, false);

        headerTitle = (TextView) view.findViewById(R.id.headerTitle);
        txtKodeUnikMifi = (TextView) view.findViewById(R.id.txtKodeUnikMifi);
        txtIdCardNumber = (TextView) view.findViewById(R.id.txtIdCardNumber);
        txtIdEmail = (TextView) view.findViewById(R.id.txtIdEmail);
        txtIdPhoneNumber = (TextView) view.findViewById(R.id.txtIdPhoneNumber);
        selectPaymentMethod = (MaterialRadioGroup) view.findViewById(R.id.selectPaymentMethod);
        // The two radio buttons get the fixed ids 3 and 4 at runtime, so check() and the
        // listener's switch can use those numbers. After this, their layout ids no longer find
        // them.
        view.findViewById(R.id.gopay).setId(3);
        view.findViewById(R.id.ovo).setId(4);
        linkLogOut = (TextView) view.findViewById(R.id.linkLogOut);
        copyUniqCode = (ImageView) view.findViewById(R.id.copyUniqCode);
        connectionStatus = (ImageView) view.findViewById(R.id.connectionStatus);
        txtBankAccount = (TextView) view.findViewById(R.id.txtBankAccount);
        txtNamaUser = (TextView) view.findViewById(R.id.txtNamaUser);

        tContext = container.getContext();
        tActivity = getActivity();

        // The group starts with nothing checked, so with no stored method no button is selected.
        selectPaymentMethod.clearCheck();

        String selectLang[] = {"language"};
        List<Config> getLang = Config.find(Config.class, "key = ?", selectLang);
        // The last language row wins; only "ina" gives Indonesian labels.
        for(Config config : getLang)
        {
            Lang = config.value;

            if(config.value.equals("ina"))
            {
                headerTitle.setText("Profil");
                txtKodeUnikMifi.setText("Kode Unik MiFi");
                linkLogOut.setText("Keluar");
            }
            else
            {
                headerTitle.setText("Profile");
                txtKodeUnikMifi.setText("MiFi Unique Code");
                linkLogOut.setText("Log Out");
            }
        }

        // Radio ids: 3 = gopay, 4 = ovo
        String selectPaymentSession[] = {"paymethod"};
        List<Config> getPayMethod = Config.find(Config.class, "key = ?", selectPaymentSession);
        if(getPayMethod.size() > 0)
        {
            // This restore runs before setOnCheckedChangeListener, so it neither rewrites the
            // setting nor shows the alert. Any value other than "ovo" checks gopay.
            for(Config config : getPayMethod)
            {
                if(config.value.equals("ovo"))
                {
                    selectPaymentMethod.check(4);
                }
                else
                {
                    selectPaymentMethod.check(3);
                }
            }
        }

        // The same context as tContext, held in a final local so the handlers below can use it.
        final Context myContext = container.getContext();
        SharedPreferences session = myContext.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);

        final String token = session.getString("token", "");
        final String userId = session.getString("user_id", "");

        // Unlike the home screen's request, this one also sends lang.
        AndroidNetworking.post(Base.Url + "api/detail_user.php")
                .addBodyParameter("user_id", userId)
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
                            // All ten keys are read before status is checked, so one missing key
                            // skips every field update.
                            String username = response.getString("username");
                            String fullname = response.getString("nama");
                            String email = response.getString("email");
                            String tlp = response.getString("tlp");
                            String nik = response.getString("nik");
                            String code = response.getString("kode_hotspot");

                            String message = response.getString("message");
                            boolean status = response.getBoolean("status");
                            String total_dana = response.getString("total_dana");
                            String akun_pembayaran = response.getString("akun_pembayaran");

                            if(status == true)
                            {
                                txtNamaUser.setText(fullname);
                                txtIdEmail.setText(email);
                                txtIdCardNumber.setText(nik);
                                txtIdPhoneNumber.setText(tlp);
                                // This replaces the localized label text set earlier with the
                                // hotspot code.
                                txtKodeUnikMifi.setText(code);
                                txtBankAccount.setText(akun_pembayaran);
                            }

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        Log.v("Register Activty", "AnError : " + anError.getMessage());
                    }
                });

        linkLogOut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainActivity.LogOut(myContext);
            }
        });

        copyUniqCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Copies whatever the text view holds: the code once it has loaded, or the label
                // text before that.
                General.Copy(myContext, txtKodeUnikMifi.getText().toString());
            }
        });

        selectPaymentMethod.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(MaterialRadioGroup materialRadioGroup, int checkedId)
            {
                Log.v("onCheckedChanged", "onCheckedChanged : " + checkedId);

                // Ids 3 and 4 are the ones assigned above; any other id does nothing.
                switch (checkedId)
                {
                    case 3:

                        // Every stored paymethod row is deleted before the new one is saved, so
                        // old choices do not remain beside it.
                        String selectPaymentSession[] = {"paymethod"};
                        List<Config> getPayMethod = Config.find(Config.class, "key = ?", selectPaymentSession );
                        for(Config config : getPayMethod)
                        {
                            config.delete();
                        }

                        new Config("paymethod", "gopay").save();

                        // After the confirmation, the wallet's own screen takes its number.
                        General.Alert(myContext, "Information", "Payment Method Succesfully Changed", "Ok", SweetAlertDialog.SUCCESS_TYPE, new Runnable() {
                            @Override
                            public void run()
                            {
                                startActivity(new Intent(myContext, ChangeGopay.class));
                            }
                        });

                        break;

                    case 4:

                        // Same steps as case 3, with ovo and the ovo screen.
                        String selectPaymentSession2[] = {"paymethod"};
                        List<Config> getPayMethod2 = Config.find(Config.class, "key = ?", selectPaymentSession2 );
                        for(Config config : getPayMethod2)
                        {
                            config.delete();
                        }

                        new Config("paymethod", "ovo").save();

                        // After the confirmation, the wallet's own screen takes its number.
                        General.Alert(myContext, "Information", "Payment Method Succesfully Changed", "Ok", SweetAlertDialog.SUCCESS_TYPE, new Runnable() {
                            @Override
                            public void run()
                            {
                                startActivity(new Intent(myContext, ChangeOvo.class));
                            }
                        });

                        break;
                }

            }
        });

        connectionStatus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String chcekCurrentconnected = Global.getGlobalVariable("SSID");
                // A null SSID counts as not being on a MiFi, so the tap opens the Wi-Fi picker.
                Boolean connectedMiFi = chcekCurrentconnected != null && chcekCurrentconnected.toLowerCase().contains("freenternet");
                if(connectedMiFi)
                {
                    // already on the MiFi network
                }
                else
                {
                    startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                }
            }
        });

        runCheckConnectToMiFi();

        return view;
    }


    // Polls the MiFi connection state every 500 ms
    public void runCheckConnectToMiFi()
    {
        // The thread is stored before it starts, so its loop test holds from the first pass, and a
        // later call replaces it.
        mifiPoll = new Thread(new Runnable()
        {
            public void run()
            {
                // Each pass sleeps 500 ms, so there are at most two icon updates a second. An
                // interrupt is logged and the loop continues until onDestroyView; a new view
                // starts a new poll.
                while (mifiPoll == Thread.currentThread())
                {
                    try
                    {
                        checkConnectToMiFi();
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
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
        // Makes the poll's loop test fail at its next check. The current pass may still post one
        // icon update.
        mifiPoll = null;
        super.onDestroyView();
    }

    /**
     * Only swaps the icon, with no network request: connect on a MiFi SSID, disonnect on any
     * other, and no change when the SSID is null. It is called from the poll thread, so the image
     * change is posted to the UI thread.
     */
    public void checkConnectToMiFi()
    {
        if (Global.getGlobalVariable("SSID") != null)
        {
            Boolean ifMiFiConnected = Global.getGlobalVariable("SSID").toLowerCase().contains("freenternet");

            if (ifMiFiConnected)
            {
                tActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        connectionStatus.setImageResource(R.drawable.connect);
                    }
                });
            }
            else
            {
                tActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        connectionStatus.setImageResource(R.drawable.disonnect);
                    }
                });
            }
        }
    }
}
