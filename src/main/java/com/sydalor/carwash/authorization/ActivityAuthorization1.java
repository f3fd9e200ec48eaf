/*
 * Activation screen that takes a code, sends it to the server and reports the outcome to
 * ActivityAuthorization0. Only an 8-character code is sent, as "version1", from a worker thread.
 * parseRequestData then reads the JSON "result" field on the UI thread. "true" finishes with
 * RESULT_OK, while "false", non-JSON answers and errors show a dialog and restore the form. Back
 * finishes with RESULT_CANCELED unless a request is in flight.
 */
package com.sydalor.carwash.authorization;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.carwash.R;
import com.sydalor.carwash.api.Function;
import com.sydalor.carwash.api.Param;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityAuthorization1 extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.etActivationCode)
    EditText etActivationCode;
    @BindView(R.id.llBtnBack)
    LinearLayout llBtnBack;
    @BindView(R.id.llBtnSendActivationCode)
    LinearLayout llBtnSendActivationCode;

    private Function function;

    public ActivityAuthorization1() {
        function = new Function();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authorization_1);
        // Fills the @BindView fields through ActivityAuthorization1_ViewBinding, so it must follow
        // setContentView.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ((TextView) toolbar.findViewById(R.id.tvTitle)).setText("1. Авторизация");
        ((TextView) toolbar.findViewById(R.id.tvMessage)).setText("Введите код авторизации, после подтверждения которого вы сможете приступить к работе с приложением");

        llBtnBack.setOnClickListener(this);
        llBtnSendActivationCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBtnBack:
                // The on-screen back button goes through onBackPressed, so the same in-flight
                // check and cancel result apply.
                onBackPressed();
                break;
            case R.id.llBtnSendActivationCode:

                // Counts characters of the text: 8 sends the request, while 7 or 9 clears the
                // field and shows an error without any network call.
                if (etActivationCode.getText().toString().length() == 8) {
                    sendRequest(0);
                } else {
                    etActivationCode.setText("");
                    showMaessage("Ошибка кода авторизации", "Указано неверное количество символов");
                }

                break;
        }
    }

    public void sendRequest(final int requestType) {
        if (!CheckInternet()) {
            return;
        }

        // A visible llProgress marks the request as in flight, and onBackPressed tests it.
        llProgress.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);

        Thread requestThread = new Thread(new Runnable() {
            public void run() {
                String url = "";
                String requestLog = "";
                ArrayList<Param> arrayList = new ArrayList<>();
                switch (requestType) {
                    case 0:
                        // The code travels as the "version1" value, so the token is the MD5 of the
                        // lowercased code plus the fixed suffix.
                        arrayList.add(new Param("version1", etActivationCode.getText().toString()));
                        url = "https://app.carwash-api.example/api.php";
                        requestLog = "Отправление кода авторизации";
                        break;
                }
                final String answerRequest = function.postRequest(url, arrayList);
                final String finalRequestLog = requestLog;
                // Views may only be changed on the UI thread, so the answer is handled there.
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

        Log.w("ActivityAuthorization1 - parseRequestData(), "+requestLog, answerRequest);

        switch (requestType) {
            case 0:
                try {
                    JSONObject answer = new JSONObject(answerRequest);
                    // A failed request returns ERROR_POST_REQUEST, which is not JSON, so it lands
                    // in the catch below, as does a missing "result" field.
                    String result = answer.getString("result");


                    // Case is ignored, so "TRUE" is accepted too. A value that is neither "true"
                    // nor "false" changes nothing, leaving the progress visible.
                    if (result.equalsIgnoreCase("true")) {
                        onOk();
                    } else if (result.equalsIgnoreCase("false")) {
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        etActivationCode.setText("");
                        showMaessage("Ошибка кода авторизации", "Введен неверный код, повторите ввод еще раз");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    etActivationCode.setText("");
                    showMaessage("Ошибка работы с сервером", "Проблемы при проверке кода авторизации");
                }
                break;
        }
    }

//    Successful authorization: return OK to the caller
    public void onOk() {
        // ActivityAuthorization0.onActivityResult receives this, saves KEY_FIRST_START as "true"
        // and opens the scanner.
        setResult(RESULT_OK);
        finish();
    }

    //  Диалоговое окно отвечающие за вывод сообщений

    public void showMaessage(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View alertView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        // The dialog can only be closed with btnOk.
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
            // When offline, the dialog is shown and the form stays as it was.
            showMaessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request runs. Otherwise RESULT_CANCELED makes
        // ActivityAuthorization0 show its data panel again.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
