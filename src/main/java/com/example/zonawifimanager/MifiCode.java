/*
 * Shows the user's MiFi code after registration, with steps for connecting a device to the
 * hotspot. onCreate takes the code from the stored "kode_hotspot" preference, or from the
 * launching intent if there is none, and sends the user to signup when neither has one. It then
 * fills the field, copies the code to the clipboard and labels the screen from the "language"
 * Config row. The buttons lead on to WelcomeActivity, or to MainActivity after clearing the stored
 * code, and showTooltip draws the guide highlights over views.
 */
package com.example.zonawifimanager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zonawifimanager.Model.Config;

import java.util.Iterator;

import ru.dimorinny.showcasecard.ShowCaseView;
import ru.dimorinny.showcasecard.position.ShowCasePosition;
import ru.dimorinny.showcasecard.position.ViewPosition;
import ru.dimorinny.showcasecard.radius.Radius;

public class MifiCode extends AppCompatActivity {
    private TextView txtStep;
    private TextInputLayout mificode;
    private TextInputEditText txtMifiCode;
    private Button btnConnectNow;
    private Button btnDone;
    private TextView labelHeader;
    private TextView labelFollowStep;
    private TextView txtSubHeader;
    private ImageView copyUniqCode;
    private SharedPreferences session;
    private static final String SHOWCASE_ID = "Simple Showcase";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window calls come before super.onCreate and setContentView, because a window
        // feature cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        // Private session preferences; Otp reads the same file for token and user_id.
        session = getSharedPreferences("Freenternet@ZonaWifi.co.id",Context.MODE_PRIVATE);

        String MifiCode = "";
        // A stored code takes precedence; the intent extra is read only when the preference holds
        // no code or an empty one.
        String MifiCodeFromPref = session.getString("kode_hotspot","");
        if(!MifiCodeFromPref.isEmpty()){
            MifiCode = MifiCodeFromPref;
        }else{
            if(intent.hasExtra("MifiCodeFromRegistered")){
                MifiCode = intent.getStringExtra("MifiCodeFromRegistered");
            }
        }

        // With no code from either source, the user is sent to signup and this activity is
        // finished.
        if(MifiCode.isEmpty()){
            Intent i = new Intent(MifiCode.this, signup.class);
            startActivity(i);
            finish();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mifi_code);

        txtStep = (TextView) findViewById(R.id.txtStep);
        mificode = (TextInputLayout) findViewById(R.id.mificode);
        txtMifiCode = (TextInputEditText) findViewById(R.id.txtMifiCode);
        btnConnectNow = (Button) findViewById(R.id.btnConnectNow);
        btnDone = (Button) findViewById(R.id.btnDone);
        labelHeader = (TextView) findViewById(R.id.labelHeader);
        labelFollowStep = (TextView) findViewById(R.id.labelFollowStep);
        txtSubHeader = (TextView) findViewById(R.id.txtSubHeader);
        copyUniqCode = (ImageView) findViewById(R.id.copyUniqCode);

        txtMifiCode.setText(MifiCode);
        String copyMifiCode = txtMifiCode.getText().toString();

        // The code goes on the clipboard as soon as the screen opens, so the user can paste it
        // into the captive portal without pressing the copy icon.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("MifiCodeText",copyMifiCode);
        clipboard.setPrimaryClip(clip);

        String[] value = {"language"};
        // Each Config row whose key is "language" relabels the screen: "ina" picks one set of
        // texts and any other value picks the English set. With several rows the last one wins;
        // with none, the layout's own texts stay.
        Iterator<Config> it = Config.find(Config.class, "key = ?",value).iterator();
        while (it.hasNext()){
            Config config = it.next();
            if(config.value.equals("ina")){
                labelHeader.setText("Selamat!");
                txtStep.setText("1. Hidupkan WiFi Anda\n2. Hubungkan Gadget Anda dengan WiFi menggukan SSID yang tertera pada dus pembelian\n3. Tunggu beberapa saat hingga muncul jendela captive portal\n4. Kemudian tempelkan kode di atas ini pada jendela captive portal\n5. Selesai, Selamat Menggunakan Freenternet");
                labelFollowStep.setText("Ikuti Petunjuk Berikut Ini");
                btnConnectNow.setText("Hubungkan Sekarang");
                btnDone.setText("Selesai");
                txtSubHeader.setText("Akun Anda berhasil dibuat, untuk melanjutkan, ikuti langkah ini");
                mificode.setHint("Kode MiFi Anda");
            }else{
                labelHeader.setText("Congratulation!");
                txtStep.setText("1. Please Turn On WiFi\n2. Connect your device to MiFi with SSID name printed on the box of purchase\n3. Wait for a second until appears captive portal popup\n4. And then paste your MiFi Code on captive portal popup\n5. All is done, Enjoy using Freenternet");
                labelFollowStep.setText("Follow Step Below");
                btnConnectNow.setText("Connect Now");
                btnDone.setText("Done");
                txtSubHeader.setText("Your account successfully created, to continue  please follow the step");
                mificode.setHint("Your MiFi Code");
            }
        }


        btnConnectNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent WelcomeScreen = new Intent(MifiCode.this,WelcomeActivity.class);
                startActivity(WelcomeScreen);
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing "kode_hotspot" means a later visit falls back to the intent extra or
                // goes to signup; commit writes the change synchronously before MainActivity
                // starts.
                SharedPreferences.Editor editor = session.edit();
                editor.remove("kode_hotspot");
                editor.commit();
                Intent intentMain = new Intent(MifiCode.this,MainActivity.class);
                startActivity(intentMain);
            }
        });

        copyUniqCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever the field holds now, which may differ from the code set at start
                // if the user edited it, then points the next tooltip at the connect button.
                ClipboardManager Copyclipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData Copyclip = ClipData.newPlainText("mificode",txtMifiCode.getText());
                Copyclipboard.setPrimaryClip(Copyclip);

                Toast.makeText(getApplicationContext(), "Copied!", Toast.LENGTH_SHORT).show();

                showTooltip(new ViewPosition(btnConnectNow),"Pilih Wifi / SSID freenternet",new Radius(186f));
            }
        });

        // The first highlight on opening circles the code field; the tooltip texts here are fixed
        // and do not follow the language setting.
        showTooltip(new ViewPosition(txtMifiCode),"Silahkan salin kode unik MiFi",new Radius(250f));
    }

    /**
     * Builds and shows a ShowCaseView on this activity, highlighting the given position with a
     * circle of the given radius and the description text.
     */
    private void showTooltip(ShowCasePosition position,String desc,Radius radius){
        new ShowCaseView.Builder(this)
                .withTypedPosition(position)
                .withTypedRadius(radius)
                .withContent(desc)
                .build()
                .show(this);
    }

}
