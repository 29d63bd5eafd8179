/*
 * Responds to the Wi-Fi scan-results broadcast by listing the scanned SSIDs in a ListView, then
 * sends them with the user's details to a server and shows what comes back. onReceive keeps the
 * context in the static appContext, refills the static deviceList, shows it, and starts
 * LoadJSONData. That task shows a progress dialog, builds a JSONClass in the background, and sends
 * a POST in onPostExecute; the callback parses the reply into CardAgent objects held in the static
 * lst. With isQ set, the list then shows the SSIDs that match no agent's wifi name. Otherwise it
 * shows a CardAgentList adapter of the agents.
 */
package com.dranolin.wifiyemenapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnwarWifiReceiver extends BroadcastReceiver {

    /**
     * Replaced on every broadcast and used by the toasts, the dialog and the adapters, including
     * those built later in the server callback.
     */
    static Context appContext;
    WifiManager wifiManager;
    ListView listView;
    StringBuilder scanText;
    /**
     * deviceList and lst are static and shared by all instances. After the first use deviceList is
     * cleared rather than recreated, and lst is replaced by a fully parsed new list.
     */
    public static ArrayList<String> deviceList;
    /**
     * Static: it is set true when the fetch starts and false once the agents are parsed. It stays
     * true if the reply cannot be parsed, and each constructor resets it.
     */
    public static boolean btnPressed = false;
    /**
     * Holds the adapter last put on the ListView in the non-isQ mode.
     */
    public static CardAgentList customerList;
    public static ArrayList<CardAgent> lst;
    /**
     * These four fields are reassigned on each fetch and shared with the anonymous callback.
     */
    JSONArray agentArray;
    JSONObject agentObject;
    JSONClass jsonClass;
    private Dialog mDialog;
    /**
     * Picks the filter mode in the callback and is also sent to the server as "isQ".
     */
    private boolean isQ = false;

    /**
     * In this file's code both stay -1 and are sent as "code" and "pID".
     */
    long requestCode = -1, productId = -1;
    /**
     * Set to the number of agents in the last reply that was parsed.
     */
    private int success = 0;
    String resultMessage = "";

    public AnwarWifiReceiver(WifiManager mWifiManager, ListView listView) {
        this.wifiManager = mWifiManager;
        this.listView = listView;
        btnPressed = false;
    }

    /**
     * Same as the constructor above, but also sets isQ.
     */
    public AnwarWifiReceiver(WifiManager mWifiManager, ListView listView, boolean isQ) {
        this.wifiManager = mWifiManager;
        this.listView = listView;
        btnPressed = false;
        this.isQ = isQ;
    }

    /**
     * Relies on appContext, so it should be called only after onReceive has run at least once.
     */
    void showToast(String msg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(appContext);
            View toastLayout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txt = toastLayout.findViewById(R.id.txtToastMsg);
            txt.setText(msg);
            Toast toast = new Toast(appContext);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastLayout);
            toast.show();
        } catch (Exception mEx) {
            Toast.makeText(appContext, "Show Toast Error :\n" + mEx.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;
        String action = intent.getAction();

        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            scanText = new StringBuilder();
            List<ScanResult> results = wifiManager.getScanResults();

            if (deviceList == null) deviceList = new ArrayList<String>();
            else deviceList.clear();

            for (ScanResult result : results) {
                // Each scan result adds one entry, so repeated SSIDs from several access points,
                // and empty SSIDs of hidden networks, are kept as they are.
                scanText.append("\n").append(result.SSID).append(" - ").append(result.capabilities);
                deviceList.add(result.SSID);
            }

            // The adapter works on an array copy, so later changes to deviceList do not alter what
            // is displayed.
            ArrayAdapter deviceAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, deviceList.toArray());
            listView.setAdapter(deviceAdapter);

            // Dismisses a dialog left from an earlier broadcast before LoadJSONData shows a new
            // one.
            hideProgress();
            new LoadJSONData().execute("");

        }
    }

    public void showProgress(Context context, String message, boolean cancelable) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progressText = (TextView) mDialog.findViewById(R.id.progress_text);
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);

        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * Only the JSONClass construction runs off the UI thread. The request is sent from
     * onPostExecute and its reply arrives later through the callback.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String responseText;

        public LoadJSONData() {
            // A non-null starting value; onPostExecute ignores the returned string and sends the
            // request either way.
            responseText = "sami";
        }

        @Override
        protected void onPreExecute() {
            showProgress(appContext, "جاري جلب بيانات شبكات الواي فاي...", false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                btnPressed = true;
                jsonClass = new JSONClass(appContext);
            } catch (Exception e) {
                responseText = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return responseText;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response) {
            try {
                // "wifiName" is the SSID list serialized by Gson into a string, for example
                // ["Home","Cafe"], nested as text rather than as a JSON array.
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("userID", MainActivity.user.getAccountID() + "");
                jsonParam.put("pID", productId);
                jsonParam.put("code", requestCode);
                jsonParam.put("isQ", isQ);
                jsonParam.put("wifiName", new Gson().toJson(deviceList));
                jsonParam.put("userInfo", MainActivity.user.getUserInfo() + "");

                // The endpoint name is appended to the base address held in AnApp.anwar.
                String url = AnApp.anwar + "GACTSW";
                jsonClass.AnServerData(Request.Method.POST, url, jsonParam, new JSONClass.VolleyCallback() {
                    @Override
                    @SuppressLint("ClickableViewAccessibility")
                    public void onSuccessResponse(String result) {
                        try {
                            responseText = result;
                            try {
                                // The reply must be an object whose "GACTSW" value is read as text
                                // by getString and parsed again as an array; any other reply goes
                                // to the catch below.
                                JSONObject mJsonObject = new JSONObject(responseText);
                                agentArray = new JSONArray();
                                agentArray = new JSONArray(mJsonObject.getString("GACTSW"));
                            } catch (JSONException jsonEx) {
                                // The unauthorized marker in the reply text gives a re-login
                                // message. Other failures append the raw reply unless it contains
                                // MainActivity.url.
                                if (responseText.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    showToast("دخول غير مصرح ، قم بتسجيل الدخول مرة أخرى");
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" +
                                            (responseText.toString().contains(MainActivity.url) ? "" : "\n" + responseText));
                                }
                                // Returns with lst and the ListView unchanged.
                                hideProgress();
                                return;
                            } catch (Exception ex) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                hideProgress();
                                return;
                            }
                            success = agentArray.length();
                            ArrayList<CardAgent> newAgents = new ArrayList<CardAgent>();
                            for (int i = 0; i < agentArray.length(); i++) {
                                // Every element must have ID, acc, an, trdN, w, tNo, b and logo. A
                                // missing key throws JSONException, caught at the outer catch
                                // before lst is replaced.
                                agentObject = agentArray.getJSONObject(i);
                                CardAgent obj = new CardAgent();
                                obj.setID(agentObject.getLong("ID"));
                                obj.setAccountID(agentObject.getLong("acc"));
                                obj.setAgentName(agentObject.getString("an"));
                                obj.setTradeName(agentObject.getString("trdN"));
                                obj.setWifiName(agentObject.getString("w"));
                                obj.setTellNo(agentObject.getString("tNo"));
                                obj.balance = agentObject.getDouble("b");
                                // The value "a" means there is no logo; any other value is
                                // Base64-decoded into the image.
                                if (!agentObject.getString("logo").equals("a"))
                                    obj.setImgLogo(ImageUtils.Base64Decode(agentObject.getString("logo")));
                                newAgents.add(obj);
                            }
                            lst = newAgents;
                            btnPressed = false;
                            BaseAdapter mAdapter;
                            if (isQ) {
                                // Keep only scanned networks that match no known agent's wifi name
                                ArrayList<String> notInstlled = new ArrayList<>();
                                // This is an alias of lst, not a copy.
                                ArrayList<CardAgent> lst_installed = lst;

                                for (int i = 0; i < deviceList.size(); i++) {
                                    boolean anchecked = false;
                                    for (int j = 0; j < lst_installed.size(); j++) {
                                        // The match works by substring in both directions: SSID
                                        // "Cafe_5G" matches agent wifi "Cafe", and agent
                                        // "Cafe_Net" matches SSID "Cafe". An agent with an empty
                                        // wifi name matches every SSID.
                                        if (deviceList.get(i).toString().contains(lst_installed.get(j).getWifiName().toString())
                                                || lst_installed.get(j).getWifiName().toString().contains(deviceList.get(i).toString())) {
                                            anchecked = true;
                                            break;
                                        }
                                    }
                                    if (!anchecked) {
                                        // Duplicate SSIDs are kept, one entry for each scan
                                        // result.
                                        notInstlled.add(deviceList.get(i).toString());
                                    }
                                }
                                ArrayAdapter deviceAdapter = new ArrayAdapter(appContext, android.R.layout.simple_list_item_1, notInstlled.toArray());
                                listView.setAdapter(deviceAdapter);
                            } else {
                                customerList = new CardAgentList(appContext, lst, true);
                                listView.setAdapter(customerList);
                            }
                            btnPressed = false;
                            hideProgress();

                            // Checked only after a reply that did parse, so this marker can appear
                            // next to data that is already shown.
                            if (responseText.contains("دخول غير مصرح")) {
                                showToast("دخول غير مصرح ، قم بتسجيل الدخول مرة أخرى");
                                return;
                            }
                            if (success >= 0) {
                                resultMessage.toString().replace("\n", " ").toString().contains("بنجاح");
                            }
                        } catch (Exception ex) {
                            hideProgress();
                            showToast(ex.getMessage());
                        }
                    }
                });
            } catch (Exception ex) {
                // An error while building or sending the request dismisses the dialog and shows
                // its message.
                hideProgress();
                showToast("Exception Error :\n" + ex.getMessage());
            }
        }
    }
}
