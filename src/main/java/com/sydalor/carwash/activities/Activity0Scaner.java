/*
 * Shows a screen that scans a car's QR code and, on a successful scan, sends a task with the
 * scanned value to a server by GET, then reports the outcome in a dialog. Every network call runs
 * on a new background thread, and its answer is handed back to the UI thread, where views are
 * changed. A second chain, started with sendRequest(0), fetches an XML list of names and phone
 * numbers and then sends one SMS request per entry in turn. The shared fields phoneNames,
 * phoneNumbers, currentSendNumber and sendVin carry state between those steps. llProgress and
 * llData are swapped so that only one is visible while a request is pending.
 */
package com.sydalor.carwash.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sydalor.carwash.R;
import com.sydalor.carwash.api.Function;
import com.sydalor.carwash.api.Param;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Activity0Scaner extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled in by the generated view binding during ButterKnife.bind, so they are null until
     * onCreate has run that call.
     */
    LinearLayout llProgress, llData, llBtnScaner;

    private Function function = new Function();
    /**
     * Index into phoneNames and phoneNumbers of the entry whose SMS is being sent; both lists are
     * filled together, so an index is valid for both.
     */
    private int currentSendNumber;
    private ArrayList<String> phoneNames;
    private ArrayList<String> phoneNumbers;
    /**
     * Holds the last scanned QR contents; the background threads in createPeregonWork and
     * sendRequest read it, and it is empty until a scan succeeds.
     */
    private String sendVin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_0_scaner);

        // Must run before llBtnScaner is used below, because the binding is what assigns the view
        // fields.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("2.1 Сканирование");

        TextView tvMessage = toolbar.findViewById(R.id.tvMessage);
        tvMessage.setText("Отсканируйте QR-код автомобиля, что бы уведомить сотрудников о том что он помыт");

        llBtnScaner.setOnClickListener(this);

        currentSendNumber = 0;
        phoneNames = new ArrayList<>();
        phoneNumbers = new ArrayList<>();
        sendVin = "";
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.llBtnScaner:{
                // When offline, CheckInternet has already shown a dialog, so the scanner is simply
                // not started.
                if(CheckInternet()) {
                    IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                    scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                    scanIntegrator.setPrompt("Что бы сканировать QR-код, поместите его в прмоугольник под красную линию");
                    scanIntegrator.setBeepEnabled(true);
                    scanIntegrator.initiateScan();
                }
                break;
            }
        }
    }

    /**
     * Type 0 asks for the phone list and type 1 sends one SMS to the entry at currentSendNumber.
     * Any other value posts to an empty url with no params. The answer is always passed to
     * parseRequestData on the UI thread.
     */
    public void sendRequest(final int requestType){
        if (CheckInternet()) {

            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            //запуск задачи для отправки данных
            new Thread(new Runnable() {
                public void run() {
                    final String answerRequest;
                    final String requestLog;
                    String url;
                    ArrayList<Param> params = new ArrayList<>();
                    String sms;

                    switch (requestType){
                        case 0:
                            requestLog = "Запрос номеров людей";
                            url = "https://app.company.example/Phones.xml";
                            break;
                        case 1:
                            requestLog = "Отправление СМС перегонщику забрать авто";
                            url = "https://app.company.example/api.php";
                            // Reads the shared lists from the background thread, so they must not
                            // be replaced while a type 1 request is in flight.
                            sms = phoneNames.get(currentSendNumber) + ", " +sendVin + " готов, требуется забрать";

                            params.add(new Param("send", ""));
                            params.add(new Param("smsnum", phoneNumbers.get(currentSendNumber)));
                            params.add(new Param("Memo", sms));
                            break;
                        default:
                            url = "";
                            requestLog = "";
                            break;
                    }


                    answerRequest = function.postRequest(url, params);

                    // Views may only be touched on the UI thread, so parsing, which toggles
                    // visibility and shows dialogs, is posted there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            parseRequestData(requestType, requestLog, answerRequest);
                        }
                    });
                }
            }).start();
        }else{
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 0 turns the XML into the two lists and starts the SMS chain. Type 1 advances the chain
     * one entry per successful answer: with three numbers, the answers move the index 0→1→2→3, and
     * at 3 the progress view is hidden. Any failure stops the chain and shows an error.
     */
    public void parseRequestData(int requestType, String requestLog, String stringData){
        Log.w("Activity3Registration - parseRequestData(), " + requestLog, stringData);

        switch (requestType){
            case 0:
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document dom = db.parse(new ByteArrayInputStream(stringData.getBytes()));
                    NodeList phoneNodeList = dom.getElementsByTagName("phone");

                    phoneNames = new ArrayList<>();
                    phoneNumbers = new ArrayList<>();

                    String name, num;
                    for(int i = 0; i < phoneNodeList.getLength(); i++){
                        // A phone element without a Name or Num attribute makes getNamedItem
                        // return null, and the resulting exception is caught below as a server
                        // error.
                        name = phoneNodeList.item(i).getAttributes().getNamedItem("Name").getNodeValue();
                        num = phoneNodeList.item(i).getAttributes().getNamedItem("Num").getNodeValue();

                        phoneNames.add(name);
                        phoneNumbers.add(num);
                    }

                    // Restarts the chain from the first entry of the freshly built lists.
                    currentSendNumber = 0;
                    sendRequest(1);

                } catch (Exception e) {
                    e.printStackTrace();

                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);

                    showMaessage("Ошибка работы с сервером", "Проблемы при получении списка номеров телефонов");
                }
                break;
            case 1:
                try {
                    //обработка полученных данных
                    if (Function.ERROR_POST_REQUEST.equals(stringData)) {
                        // Throwing here routes the known error answer into the same catch path as
                        // any other failure.
                        throw new Exception(stringData);
                    }
                    currentSendNumber++;
                    if (currentSendNumber < phoneNumbers.size()) { //продолжем перебор данных
                        sendRequest(1);
                    } else { //все СМС отправлены
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) { //отлавливаем исключение
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);

                    e.printStackTrace();
                    showMaessage("Ошибка работы с сервером", "Проблемы при отправлении СМС");
                }
                break;
        }
    }

    /**
     * Builds a GET url from six encoded params and hands the answer to parseCreatePeregonWork on
     * the UI thread.
     */
    public void createPeregonWork(){
        if (CheckInternet()) {

            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            //запуск задачи для отправки данных
            new Thread(new Runnable() {
                public void run() {
                    ArrayList<Param> params = new ArrayList<>();
                    params.add(new Param("uid", genereteNewUid()));
                    params.add(new Param("avto", "Автомобиль с мойки"));
                    params.add(new Param("vin", sendVin));
                    params.add(new Param("sklad", "Мойка"));
                    params.add(new Param("ceh", "-"));
                    params.add(new Param("dattime", getCurrentTime()));

                    String url = "https://app.company.example/transporter/send.php?";

                    for(int i = 0; i < params.size(); i++){
                        url+= encodeQueryComponent(params.get(i).name) +"="+ encodeQueryComponent(params.get(i).value);

                        // The separator is only added between pairs, so the url never ends in "&",
                        // e.g. "...send.php?uid=...&avto=...&dattime=...".
                        if(i!=params.size()-1){
                            url +="&";
                        }
                    }

                    final String requestLog = "Создание задачи для перегонщиков";
                    final String answerRequest = function.getRequest(url);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            parseCreatePeregonWork(requestLog, answerRequest);
                        }
                    });
                }
            }).start();
        }else{
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * URLEncoder turns spaces into "+" and non-ASCII text into UTF-8 percent escapes. UTF-8
     * support is required of every Java platform, so the checked exception is rethrown unchecked.
     */
    private static String encodeQueryComponent(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String genereteNewUid(){
        int rnd[] = new int[4];

        for(int i=0; i < 4; i++){
            // Math.random() is in [0,1), so each part is 1000 to 9999 and always four digits.
            rnd[i] = 1000 + (int)(Math.random()*9000);
        }

        return "CarWashAppRequest-"+rnd[0]+"-"+rnd[1]+"-"+rnd[2]+"-"+rnd[3];
    }

    /**
     * Returns the device clock shifted forward three hours, as "yyyy-MM-ddTHH:mm:ss" with
     * zero-padded fields. For example, 22:15:04 on the 9th day of month index 11 becomes
     * "…-12-10T01:15:04", because Calendar.add carries into the day and month.
     */
    private String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.add(Calendar.HOUR_OF_DAY, 3);

        String day = calendar.get(Calendar.DAY_OF_MONTH) <10 ? "0": "";
        day+= calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is zero-based, so 1 is added before padding.
        String month = calendar.get(Calendar.MONTH) +1 <10 ? "0": "";
        month+=calendar.get(Calendar.MONTH) +1;

        int year = calendar.get(Calendar.YEAR);

        // The Date getters read the time in the default time zone, the same zone
        // Calendar.getInstance used.
        String hours = calendar.getTime().getHours() <10 ? "0": "";
        hours += calendar.getTime().getHours();

        String minutes =  calendar.getTime().getMinutes() <10 ? "0": "";
        minutes+= calendar.getTime().getMinutes();

        String seconds = calendar.getTime().getSeconds() <10 ? "0": "";
        seconds+= calendar.getTime().getSeconds();

        String time = hours+":"+minutes+":"+seconds;
        String date = year+"-"+month+"-"+day;

        return date+"T"+time;
    }

    /**
     * Hides the progress view first, so both the error and the success dialog appear over the data
     * view.
     */
    public void parseCreatePeregonWork(String requestLog, String stringData){
        Log.w("Activity3Registration - parseRequestData(), " + requestLog, stringData);

        llProgress.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);

        // Only the exact error constant counts as failure; any other answer, including an empty
        // one, is reported as success.
        if (Function.ERROR_GET_REQUEST.equals(stringData)) {
            showMaessage("Ошибка работы с сервером", "Проблемы при создании задачи для перегонщиков");
            return;
        }
        showMaessage("Успех", "Задание для перегонщиков создано, если до этого его небыло");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Returns null when the result does not belong to the scanner's request, and null contents
        // mean the scan was cancelled; neither case changes sendVin.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null && scanningResult.getContents() != null) {
            sendVin = scanningResult.getContents();
            createPeregonWork();
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap; only its OK button closes it.
     */
    public void showMaessage(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        LinearLayout btnOk = dialogView.findViewById(R.id.btnOk);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Returns false and shows an explanatory dialog when there is no connection, so callers only
     * need to stop.
     */
    private boolean CheckInternet(){
        boolean ok = false;

        //проверяем отсутствие подключения к интернету
        if(!function.isOnline(this)) {
            showMaessage("Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
        }else{
            ok = true;
        }

        return ok;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request is pending. Otherwise the whole task is sent to the
        // background instead of finishing this activity.
        if(llProgress.getVisibility() != View.VISIBLE) {
            moveTaskToBack(true);
        }
    }
}
