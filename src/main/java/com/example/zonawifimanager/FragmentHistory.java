/*
 * Shows the signed-in user's withdrawal history and offers two actions, a withdrawal request and a
 * share-profit request, each sent as a POST to Base.Url. onCreateView binds the views, reads token
 * and user_id from shared preferences, sets Indonesian or English text from the "language" Config
 * row, and schedules the first loadData half a second later. loadData fetches up to twenty history
 * entries, turns them into History models, and either installs a new HistoryAdapter or refreshes
 * the existing one. A successful withdrawal leads to loadData(true) through its alert's runnable,
 * and error alerts can open the Otp screen with type "1". The language code stored in Lang goes
 * with every request and picks the alert titles.
 */
package com.example.zonawifimanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.example.zonawifimanager.Adapter.HistoryAdapter;
import com.example.zonawifimanager.Library.General;
import com.example.zonawifimanager.Model.Base;
import com.example.zonawifimanager.Model.Config;
import com.example.zonawifimanager.Model.History;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are filled in onCreateView; loadData depends on containerAlias and Lang being set
 * there before it runs.
 */
public class FragmentHistory extends Fragment {
    View view;
    private String titleErrorPaymentMethod;
    private String contentErrorPaymentMethod;
    private String buttonTextOkErrorPaymentMethod;

    /**
     * Rebuilt as a new list on each loadData call; on reload its items are copied into the adapter
     * already attached to the ListView.
     */
    ArrayList<History> dataModels;
    TextView txtSubHeader;
    TextView headerTitle;
    Button btnShareProfitValue;
    ListView HistoryItem;
    ImageView imgNoHistory;
    TextView txtUserInfo;
    Button btnWithdraw;
    String token,user_id;
    HistoryAdapter adapter;
    /**
     * Kept so that loadData can still reach a Context after onCreateView has returned, since it
     * runs later from a Handler or a network callback.
     */
    ViewGroup containerAlias;
    /**
     * "ina" selects the Indonesian labels, and any other value selects English. Alert titles
     * switch to English only for exactly "eng", so a value such as "en" gives English labels with
     * the title "Informasi".
     */
    String Lang;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment attaches the returned view to the container
        // itself.
        view = inflater.inflate(R.layout.history_fragment, container,false);
        HistoryItem = view.findViewById(R.id.HistoryItem);
        imgNoHistory = view.findViewById(R.id.imgNoHistory);
        txtUserInfo = view.findViewById(R.id.txtUserInfo);
        btnWithdraw = view.findViewById(R.id.btnWithdraw);
        btnShareProfitValue = view.findViewById(R.id.btnShareProfitValue);
        txtSubHeader = view.findViewById(R.id.txtSubHeader);
        headerTitle = view.findViewById(R.id.headerTitle);
        containerAlias = container;
        final Context context = container.getContext();
        SharedPreferences pref = context.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
        token = pref.getString("token", "");
        user_id = pref.getString("user_id", "");
        // Each matching Config row is applied in turn, so the last row wins when there are
        // several. With no row, the labels stay as the layout defines them.
        List<Config> language = Config.find(Config.class, "key = ?", "language");
        for (Config lang : language) {
            Lang = lang.value;
            if (lang.value.equals("ina")) {
                Glide.with(this)
                        .load(R.drawable.sad_face_ina)
                        .into(imgNoHistory);
                txtSubHeader.setText("Sejarah Penarikan");
                headerTitle.setText("Penarikan");
                titleErrorPaymentMethod = "Informasi";
                contentErrorPaymentMethod = "Anda belum mengisi data Rekening Anda silahkan isi terlebih dahulu";
                buttonTextOkErrorPaymentMethod = "Oke";
                btnWithdraw.setText("Penarikan");
            }
            else
            {
                Glide.with(this)
                        .load(R.drawable.sad_face_eng)
                        .into(imgNoHistory);
                txtSubHeader.setText("Withdrawal History");
                headerTitle.setText("Withdraw");
                titleErrorPaymentMethod = "Information";
                contentErrorPaymentMethod = "Please complete your bank account first";
                buttonTextOkErrorPaymentMethod = "Ok";
                btnWithdraw.setText("Withdraw");
            }
        }
        // The Handler is created on the main thread, so the delayed runnable runs there. Passing
        // false makes loadData build and attach a fresh adapter.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(false);
            }
        }, 500);
        HistoryItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are read again at click time, and these locals shadow the fields, so
                // a token saved after the view was created is used.
                Context context = getContext();
                SharedPreferences pref = context.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
                String token = pref.getString("token", "");
                String user_id = pref.getString("user_id", "");
                String paymethod = "";
                // The amount is fixed at 100000, and type "min" matches the tipe that loadData
                // uses to list this history.
                String jumlah = "100000";
                String tipe = "min";
                // Every row is checked and the last one decides: "ovo" gives ovo and any other
                // value gives gopay. With no rows, an empty metode is sent.
                List<Config> paymethodList = Config.find(Config.class, "key = ?", "paymethod");
                if (paymethodList.size()>0)
                {
                    for (Config paymethodItem : paymethodList) {
                        if (paymethodItem.value.equals("ovo")) {
                            paymethod = "ovo";
                        } else {
                            paymethod = "gopay";
                        }
                    }
                }
                Log.v("DATATESTING",user_id+" || "+paymethod+" || "+Lang+" || "+Base.Url);
                // Disabled until a response or an error arrives, as the share-profit button is.
                btnWithdraw.setEnabled(false);
                AndroidNetworking.post(Base.Url + "api/proses_dana.php")
                        .addBodyParameter("user_id",user_id)
                        .addBodyParameter("token",token)
                        .addBodyParameter("jumlah", jumlah)
                        .addBodyParameter("tipe",tipe)
                        .addBodyParameter("metode",paymethod)
                        .addBodyParameter("lang", Lang)
                        .setTag("I Wan't This")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Re-enabled before parsing, so the button stays usable even if a
                                // JSONException aborts the rest.
                                btnWithdraw.setEnabled(true);
                                try {
                                    String messageResponse = response.getString("message");
                                    // The value is not kept, but getString throws when the key is
                                    // absent, which sends control to the catch and shows no alert.
                                    response.getString("saldo_terbaru_format");
                                    Boolean status = response.getBoolean("status");

                                        Log.d("TESTING",messageResponse+" ||");
                                        String title = "Informasi";
                                        // The default title is Indonesian, and only the exact code
                                        // "eng" switches it to English.
                                        if(Lang.equals("eng"))
                                        {
                                            title = "Information";
                                        }
                                        // On success the alert's runnable reloads the list in
                                        // place. On failure its runnable opens Otp with type "1"
                                        // whatever the message says.
                                        if (status) {
                                            General.Alert(context, title, messageResponse, "Ok", SweetAlertDialog.SUCCESS_TYPE,new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    loadData(true);
                                                }
                                            });
                                        } else {
                                            General.Alert(context,title,messageResponse,"Ok",SweetAlertDialog.ERROR_TYPE,new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // The extra is passed as the String "1", not an int,
                                                    // so the receiving screen must read it as a string.
                                                    Intent intent = new Intent(context,Otp.class);
                                                    intent.putExtra("type", String.valueOf(1));
                                                    startActivity(intent);
                                                }
                                            });
                                        }

                                } catch (JSONException e) {
                                    Log.v("ERRORTEStING", e.getMessage());
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // Re-enabling here and in onResponse lets the user retry after
                                // either outcome.
                                btnWithdraw.setEnabled(true);
                                Log.v("Register Activty", "AnError : " + anError.getErrorCode());
                            }
                        });
            }
        });
        btnShareProfitValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label is saved before it is replaced by the waiting text, so both
                // callbacks can put it back.
                final String btnTextNow = btnShareProfitValue.getText().toString();
                if(Lang.equals("ina"))
                {
                    btnShareProfitValue.setText("Tunggu Sebentar");
                }else
                {
                    btnShareProfitValue.setText("Please Wait");
                }
                // Disabled so repeated taps cannot start more requests until a callback runs.
                btnShareProfitValue.setEnabled(false);

                Log.d("TESTING",user_id+" || "+Lang+" || ");
                AndroidNetworking.post(Base.Url + "api/get_share_profit.php")
                        .addBodyParameter("user_id",user_id)
                        .addBodyParameter("token",token)
                        .addBodyParameter("lang", Lang)
                        .setTag("I Wan't This")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Log.d("TESTING","MASUK");
                                    // The button is restored before the JSON is read, so a parse
                                    // failure does not leave it stuck on the waiting text.
                                    btnShareProfitValue.setEnabled(true);
                                    btnShareProfitValue.setText(btnTextNow);
                                    final String message = response.getString("message");
                                    final Boolean status = response.getBoolean("status");
                                    // Both languages use "Ok" as the button text, and only the
                                    // title differs.
                                    String buttonText="";
                                    String title = "Informasi";
                                    if(Lang.equals("eng"))
                                    {
                                        buttonText="Ok";
                                        title = "Information";
                                    }else
                                    {
                                        buttonText="Ok";
                                    }
                                    // The success alert's runnable does nothing. The error alert
                                    // opens Otp only when the message contains "bank" in any case,
                                    // for example "Bank account not set".
                                    if(status)
                                    {

                                        General.Alert(context,title,message,buttonText,SweetAlertDialog.SUCCESS_TYPE,new Runnable(){
                                            @Override
                                            public void run()
                                            {

                                            }
                                        });
                                    }else
                                    {
                                        General.Alert(context,title,message,buttonText,SweetAlertDialog.ERROR_TYPE,new Runnable(){
                                            @Override
                                            public void run()
                                            {
                                                if(message.toLowerCase().contains("bank"))
                                                {
                                                    Intent intent = new Intent(context,Otp.class);
                                                    intent.putExtra("type", String.valueOf(1));
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // A JSON failure is only logged, and no alert is shown.
                                    Log.d("TESTING",e.getMessage());
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // The label and the enabled state are restored the same way as on
                                // a response, so the button can be tapped again after a network
                                // failure.
                                btnShareProfitValue.setEnabled(true);
                                btnShareProfitValue.setText(btnTextNow);
                                Log.v("Register Activty", "AnError : " + anError.getMessage());
                            }
                        });

            }
        });
        return view;
    }
    /**
     * With reload false a new adapter is created and attached. With reload true the existing
     * adapter is refilled, and if none is attached yet the fetched items are not shown. Each call
     * starts one network request, and the views change only in its callback.
     */
    public void loadData(Boolean reload)
    {
        // This needs containerAlias, so it may only run after onCreateView has set it.
        SharedPreferences pref = containerAlias.getContext().getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
        dataModels = new ArrayList<>();
        final String token = pref.getString("token", "");
        final String user_id = pref.getString("user_id", "");
        final String tipe = "min";
        // Asks for the first page of entries: start 0, end 20.
        final String limit_start = "0";
        final String limit_end = "20";
        Log.v("TokenUser","UserId : "+user_id);
        AndroidNetworking.post(Base.Url + "api/histori_dana.php")
                .addBodyParameter("user_id",user_id)
                .addBodyParameter("token",token)
                .addBodyParameter("tipe", tipe)
                .addBodyParameter("limit_start",limit_start)
                .addBodyParameter("limit_end",limit_end)
                .addBodyParameter("lang", Lang)
                .setTag("I Wan't This")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.v("Response", response.toString());
                            // "sejarah" holds the entries. The getString calls whose results are
                            // dropped still require username, nama and tlp, so a missing key
                            // throws before the email label is set.
                            JSONArray data = response.getJSONArray("sejarah");
                            response.getString("username");
                            response.getString("nama");
                            String email = response.getString("email");
                            response.getString("tlp");
                            txtUserInfo.setText(email);
                            // An empty array shows the no-history image and hides the list. Any
                            // entries reverse this.
                            if(data.length()>0)
                            {
                                imgNoHistory.setVisibility(View.GONE);
                                HistoryItem.setVisibility(View.VISIBLE);
                            }else
                            {
                                imgNoHistory.setVisibility(View.VISIBLE);
                                HistoryItem.setVisibility(View.GONE);
                            }
                            // Each entry must carry all six keys. A missing one throws midway, so
                            // neither adapter branch runs and the list keeps its previous
                            // contents.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject entry = data.getJSONObject(i);
                                String danaId = entry.getString("dana_id");
                                String jumlah = entry.getString("jumlah_format");
                                String total = entry.getString("total_format");
                                String month = entry.getString("month");
                                String date = entry.getString("date");
                                String metode = entry.getString("metode");
                                History history = new History();
                                history.setMonth(month);
                                history.setDate(date);
                                history.setDanaid(danaId);
                                history.setJumlah(jumlah);
                                history.setTotal(total);
                                history.setMetode(metode);
                                dataModels.add(history);
                            }
                            // Only the first load creates the adapter, using the application
                            // context so the adapter holds no reference to the activity.
                            if(!reload) {
                                adapter = new HistoryAdapter(dataModels, containerAlias.getContext().getApplicationContext());
                                HistoryItem.setAdapter(adapter);
                                // Sets the ListView's height from its children's heights through
                                // General. It is called again after each data change so the height
                                // follows the new item count.
                                General.setListViewHeightBasedOnChildren(HistoryItem);
                            }
                            // The adapter is cleared and refilled rather than replaced, so the
                            // same instance stays attached. notifyDataSetChanged then redraws the
                            // rows.
                            if (reload && HistoryItem.getAdapter()!=null) {
                                ((HistoryAdapter) HistoryItem.getAdapter()).clear();
                                ((HistoryAdapter) HistoryItem.getAdapter()).addAll(dataModels);
                                ((HistoryAdapter) HistoryItem.getAdapter()).notifyDataSetChanged();
                                General.setListViewHeightBasedOnChildren(HistoryItem);
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed, and the views keep whatever state
                            // they reached before the exception.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network failures are only logged. The list and the no-history image keep
                        // their previous state.
                        Log.v("Register Activty", "AnError : " + anError.getMessage());
                    }
                });
    }
}
