/*
 * Launch screen that checks, when its button is tapped, that the installed version matches the
 * server's version. It posts a "version8" request on a worker thread and hands the answer to
 * parseRequestData on the UI thread, where the JSON "version" field is compared with
 * CONST_CURRENT_VERSION. On a mismatch it shows the version message. On a match it either opens
 * the scanner, when KEY_FIRST_START is already "true", or starts ActivityAuthorization1 for a
 * result. An OK result saves the flag and opens the scanner, and a cancel restores the data panel.
 * A visible llProgress marks a request in flight, and onBackPressed checks it.
 */
package com.sydalor.carwash.authorization;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.carwash.R;
import com.sydalor.carwash.activities.Activity0Scaner;
import com.sydalor.carwash.api.Function;
import com.sydalor.carwash.api.Param;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityAuthorization0 extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.llVersionMessage)
    LinearLayout llVersionMessage;
    @BindView(R.id.llBtnGo)
    LinearLayout llBtnGo;
    @BindView(R.id.llBtnGooglePlay)
    LinearLayout llBtnGooglePlay;

    /**
     * Request code for ActivityAuthorization1. onActivityResult acts only on this code.
     */
    private final int START_NEXT_ACTIVITY = 4896;


    private Function function;
    
    public ActivityAuthorization0() {
        function = new Function();
    }

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_0);
        // Must come after setContentView so the views exist. It fills the @BindView fields through
        // ActivityAuthorization0_ViewBinding, which throws if any of them is missing.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ((TextView)toolbar.findViewById(R.id.tvTitle)).setText("Добро пожаловать в приложение Мойка");

        llBtnGo.setOnClickListener(this);
        llBtnGooglePlay.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBtnGo:
                // 0 is the only request type that sendRequest and parseRequestData handle.
                sendRequest(0);
                break;
            case R.id.llBtnGooglePlay:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sydalor.carwash")));
                break;
        }
    }

    public void  sendRequest(final int requestType) {
        // When offline, a dialog is shown and no view visibility changes.
        if (!CheckInternet()) {
            return;
        }

        // From here llProgress stays visible until parseRequestData or onActivityResult hides it,
        // and back presses are ignored meanwhile.
        llProgress.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);
        llVersionMessage.setVisibility(View.GONE);

        Thread requestThread = new Thread(new Runnable() {
            public void run() {
                String url = "";
                String requestLog = "";
                ArrayList<Param> arrayList = new ArrayList<>();

                // Only type 0 sets the address and parameters.
                switch (requestType) {
                    case 0:

                        url = "https://app.carwash-api.example/api.php";
                        // The single parameter has an empty value, so the token is the MD5 of the
                        // fixed suffix alone.
                        arrayList.add(new Param("version8", ""));
                        requestLog = "Запрос текущей версии приложения";
                        break;
                }
                final String answerRequest = function.postRequest(url, arrayList);
                final String finalRequestLog = requestLog;
                // Views may only be changed on the UI thread, so parsing is posted back there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        parseRequestData(requestType, finalRequestLog, answerRequest);
                    }
                });
            }
        });
        requestThread.start();

    }

    public void parseRequestData(int requestType, String requestLog, String answerRequest) {

        Log.w("ActivityAuthorization0 - parseRequestData(), "+requestLog, answerRequest);

        switch (requestType) {
            case 0:
                try {
                    // A failed request returns ERROR_POST_REQUEST, which is not JSON, so this
                    // throws into the catch below. A missing "version" field ends up there too.
                    JSONObject answer = new JSONObject(answerRequest);
                    String version = answer.getString("version");

                    // On a mismatch llData stays hidden, so only llVersionMessage remains next to
                    // the hidden progress.
                    if (!Function.CONST_CURRENT_VERSION.equalsIgnoreCase(version)){
                        llProgress.setVisibility(View.GONE);
                        llVersionMessage.setVisibility(View.VISIBLE);
                        return;
                    }

                    // The flag becomes "true" only after ActivityAuthorization1 has returned
                    // RESULT_OK once. The default "false" sends the user to authorization.
                    if (function.getStringResource(this, Function.KEY_FIRST_START).equals("true")) {
                        startActivity(new Intent(this, Activity0Scaner.class));
                    } else {
                        startActivityForResult(new Intent(this, ActivityAuthorization1.class), START_NEXT_ACTIVITY);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMaessage("Ошибка работы с сервером", "Проблемы при проверке текущей версии приложения");
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case START_NEXT_ACTIVITY:
                // RESULT_OK comes from ActivityAuthorization1.onOk. Saving the flag lets later
                // version checks go straight to the scanner.
                if (resultCode == RESULT_OK) {
                    function.setStringResource(this, Function.KEY_FIRST_START, "true");
                    startActivity(new Intent(this, Activity0Scaner.class));
                }else if (resultCode == RESULT_CANCELED) {
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

//  Диалоговое окно отвечающие за вывод сообщений

    public void showMaessage(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View alertView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // The dialog cannot be dismissed with back or an outside touch, only with btnOk.
        builder.setCancelable(false);

        ((TextView) alertView.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) alertView.findViewById(R.id.tvMessage)).setText(message);

        LinearLayout btnOk = alertView.findViewById(R.id.btnOk);

        builder.setView(alertView);

        final AlertDialog alertDialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();

            }
        });

        alertDialog.show();

    }

    private boolean CheckInternet() {
        if (!function.isOnline(this)) {
            showMaessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        } else {
            return true;
        }
    }
//    При нажатии на кнопку назад сворачиваем приложение
    @Override
    public void onBackPressed() {
        // Back does nothing while a request is in flight. Otherwise the task goes to the
        // background, so the activity stays alive instead of finishing.
        if (llProgress.getVisibility() != View.VISIBLE) {
            moveTaskToBack(true);
        }
    }
}
