package com.example.zonawifimanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.example.zonawifimanager.Model.Config;

import java.util.List;

/**
 * Hosts the four tabs in the order Home, Profile, History, Settings. FragmentHome selects index 1
 * to send the user to the Profile tab.
 */
public class MainActivity extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        final String[] titles = {"Home", "Profile", "History", "Settings"};
        List<Config> getLang = Config.find(Config.class, "key = ?", "language");
        for (Config config : getLang) {
            if (config.value.equals("ina")) {
                titles[0] = "Beranda";
                titles[1] = "Profil";
                titles[2] = "Riwayat";
                titles[3] = "Pengaturan";
            }
        }

        final Fragment[] fragments = {new FragmentHome(), new FragmentProfil(), new FragmentHistory(), new FragmentSetting()};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Ends the session and opens the login screen on a fresh task.
     */
    public static void LogOut(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE).edit();
        editor.remove("token");
        editor.remove("user_id");
        editor.remove("kode_hotspot");
        editor.remove("gender");
        editor.commit();
        Intent intent = new Intent(context, login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
