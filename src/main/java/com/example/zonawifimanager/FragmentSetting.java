/*
 * Builds the settings screen by reading the stored language row from the Config table, asking the
 * server for the user's details, and filling a list of five menu rows whose clicks open other
 * screens. The language must be read before the list is built, since the row titles and the
 * request's lang parameter both come from it. The network reply arrives later and only fills the
 * email label. Position 0 shows an alert before opening the MiFi control page, positions 2 and 4
 * open their own screens, and positions 1 and 3 open Otp with the position as its type.
 */
package com.example.zonawifimanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.example.zonawifimanager.Adapter.MenuSettingsAdapter;
import com.example.zonawifimanager.Library.General;
import com.example.zonawifimanager.Model.Base;
import com.example.zonawifimanager.Model.Config;
import com.example.zonawifimanager.Model.Global;
import com.example.zonawifimanager.Model.MenuSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSetting extends Fragment {
    View view;
    ListView MenuSettingsList;
    TextView labelEmail;
    TextView headerTitle;

    String menuSettings1Title;
    String menuSettings2Title;
    String menuSettings3Title;
    String menuSettings4Title;
    String menuSettings5Title;
    String Lang;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_fragment, container, false);
        labelEmail = (TextView) view.findViewById(R.id.labelEmail);
        MenuSettingsList = (ListView) view.findViewById(R.id.MenuSettings);

        headerTitle = (TextView) view.findViewById(R.id.headerTitle);

        Context context = container.getContext();
        // Preferences that hold token and user_id for the request body below; a missing key yields
        // an empty string.
        final SharedPreferences session = context.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
        // Each matching row overwrites Lang and the titles, so the last row wins; any value other
        // than "ina" gives English. With no row, the loop never runs and the titles and Lang stay
        // null.
        List <Config> configDB = Config.find(Config.class, "key = ?", new String[] {"language"});
        for (Config conf : configDB) {
            Lang = conf.value;
            if(conf.value.equals("ina")){
                headerTitle.setText("Pengaturan");
                menuSettings1Title = "Pengaturan MiFi";
                menuSettings2Title = "Metode Pembayaran";
                menuSettings3Title = "Ubah Nomor Telepon";
                menuSettings4Title = "Ubah Kata Sandi";
                menuSettings5Title = "Ubah Bahasa";
            }else{
                headerTitle.setText("Settings");
                menuSettings1Title = "MiFi Setting";
                menuSettings2Title = "Payment Method";
                menuSettings3Title = "Change Phone Number";
                menuSettings4Title = "Change Password";
                menuSettings5Title = "Change Language";
            }
        }
        final String token = session.getString("token", "");
        final String user_id = session.getString("user_id", "");
        String url = Base.Url + "api/detail_user.php";
        // The POST runs asynchronously, so the list below is built before any reply arrives.
        AndroidNetworking.post(url)
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("token", token)
                .addBodyParameter("lang",  Lang)
                .setTag("I Wan't This")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener(){
                    @Override
                    public void onResponse(JSONObject response) {
                        // The email is shown only when status is true. The getString calls whose
                        // results are discarded still throw JSONException when their key is
                        // absent, so a reply lacking username, message or total_dana leaves the
                        // email label unset.
                        try {
                            response.getString("username");
                            String user_email = response.getString("email");
                            response.getString("message");
                            boolean status = response.getBoolean("status");
                            response.getString("total_dana");
                            if(status == true){
                                labelEmail.setText(user_email);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // A failed request is only logged, and the label keeps its layout text.
                        Log.v("Register Activty","AnError : "+anError.getMessage());
                    }
                });
        // Row order is fixed because the click handler branches on position: 0 MiFi, 1 payment, 2
        // phone number, 3 password, 4 language.
        ArrayList<MenuSettings> newList = new ArrayList<MenuSettings>();
        newList.add(new MenuSettings(menuSettings1Title,"SettingMifi",R.drawable.logo_settings));
        newList.add(new MenuSettings(menuSettings2Title,"PaymentMethod",R.drawable.wd_abu_settings));
        newList.add(new MenuSettings(menuSettings3Title,"ChangePhoneNumber",R.drawable.hp_setting));
        newList.add(new MenuSettings(menuSettings4Title,"ChangePassword",R.drawable.gembok_setting));
        newList.add(new MenuSettings(menuSettings5Title,"ChangeLanguage",R.drawable.setting_bahasa));
        final MenuSettingsAdapter menuItemArrayAdapter = new MenuSettingsAdapter(newList, container.getContext().getApplicationContext());
        MenuSettingsList.setAdapter(menuItemArrayAdapter);
        MenuSettingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, final int position, long id) {
                if(position == 0){
                    String titleSettingsMiFi,descSettingsMiFi,textButtonSettingsMiFi,titleSettingsMiFiNotConnected,descSettingsMiFiNotConnected;
                    // The dialogs test for "eng" while the titles above test for "ina", so any
                    // other stored value shows English titles but Indonesian dialog text.
                    if(Lang.equals("eng")){
                        titleSettingsMiFi = "Information";
                        descSettingsMiFi = "For Mifi settings, you will be directed to your MiFi control panel.";
                        textButtonSettingsMiFi = "Ok";
                        titleSettingsMiFiNotConnected = "Information";
                        descSettingsMiFiNotConnected = "Please connect your device to MiFi first.";
                    }else{
                        titleSettingsMiFi = "Informasi";
                        descSettingsMiFi = "Untuk pengaturan Mifi, Anda akan diarahkan ke control panel MiFi anda.";
                        textButtonSettingsMiFi = "Ok";
                        titleSettingsMiFiNotConnected = "Informasi";
                        descSettingsMiFiNotConnected = "Silahkan hubungkan device anda ke MiFi terlebih dahulu.";
                    }
                    // The Runnable runs when the user confirms the warning, and only then is the
                    // Wi-Fi name checked.
                    General.Alert(container.getContext(), titleSettingsMiFi, descSettingsMiFi,
                            textButtonSettingsMiFi, SweetAlertDialog.WARNING_TYPE,  new Runnable() {
                        @Override
                        public void run() {
                            // The SSID test ignores case and matches a substring, so a name such
                            // as "Freenternet_5G" opens the device's login page in a browser;
                            // otherwise a second, error-type alert with an empty action is shown.
                            if (Global.getGlobalVariable("SSID").toLowerCase().contains("freenternet")) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://192.168.0.1/login.html"));
                                startActivity(browserIntent);
                            } else {
                                General.Alert(container.getContext(), titleSettingsMiFiNotConnected, descSettingsMiFiNotConnected,
                                        textButtonSettingsMiFi, SweetAlertDialog.ERROR_TYPE, new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                    });
                }else
                if (position == 4) {
                    Intent i = new Intent(container.getContext(), SelectLanguage.class);
                    // The "from" extra tells SelectLanguage it was opened from settings.
                    i.putExtra("from", "onlysettigs");
                    startActivity(i);
                }else
                if (position == 2) {
                    Intent i = new Intent(container.getContext(), ChangePhoneNumber.class);
                    startActivity(i);
                }else{
                    // Only positions 1 (payment method) and 3 (password) reach here, so Otp
                    // receives type "1" or "3".
                    Intent i = new Intent(container.getContext(), Otp.class);
                    i.putExtra("type",String.valueOf(position));
                    startActivity(i);
                }
            }
        });
        return view;
    }
}
