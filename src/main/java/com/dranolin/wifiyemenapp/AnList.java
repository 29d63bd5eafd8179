/*
 * Holds app-wide static lists of card types, agents, customers and app users, plus one shared
 * JSONClass. Each constructor creates that JSONClass only if none exists yet, so later instances
 * reuse the first one. The context constructor also replaces the static context.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnList {

    public static JSONClass jsonClass;
    public static Context context;
    private JSONObject  jobj;
    private JSONArray jarray;
    public AnList() {
        if (jsonClass == null)
            jsonClass = new JSONClass();
    }

    public AnList(Context context) {
        AnList.context = context;
        if (jsonClass == null)
            jsonClass = new JSONClass(AnList.context);
    }


     public static ArrayList<CardType> cardTypeList ;

    public static ArrayList<CardType> cardSellList ;
    public static ArrayList<CardType> cardBalanceList ;

    public static ArrayList<CardAgent> cardAgentList ;
    public static ArrayList<CardAgent> cardAgentLogoList ;

    public static ArrayList<Customer> customerList ;


    public static ArrayList<UserApp> userAppList ;
    public static ArrayList<Customer> customerPaymentList;

    public void RefrshCardAgent()
    {

    }


}
