/*
 * Shows the competition questions of one card agent, loaded from the server, and opens a chosen
 * question in an answer screen. The agent comes in through the static cardAgent field, which must
 * be set before the activity starts, since onCreate builds the title from it. Each onStart and
 * each press of refresh runs LoadJSONData. Its pre-step shows the progress dialog and shimmer, its
 * background step builds the JSONClass helper, and its post step sends the user, agent and code
 * fields and parses the reply into the static list lst and a fresh adapter. The chosen row is
 * handed to the next screen through that screen's static fields.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.wnafee.vector.MorphButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardAgentComititionQustion extends AppCompatActivity {
    /**
     * Set by the caller before launch. onCreate reads its trade name for the title, and each
     * request sends its ID and trade name. If it is null, onCreate throws into its catch and the
     * rest of the setup is skipped.
     */
    public static CardAgent cardAgent;
    /**
     * Both keep -1, since nothing here assigns them, and are sent as the pID and code fields of
     * every request.
     */
    long code = -1,
            pId = -1;
    public static boolean isSell=true ;
    /**
     * Holds the number of rows parsed from the last reply. It is shown in countText.
     */
    private int success = 0;
    String resultMessage = "";
    boolean loading;
    boolean needReload;
    /**
     * Holds the array parsed out of the reply's GANCFU key. Each load replaces it.
     */
    JSONArray dataArray;
    JSONObject currentObject;
    ListView listView;
    private Dialog mDialog;
    TextView countText;
    Context context;
    public static ComititionQustionList customerList;
    /**
     * Static and shared. It is reused and cleared on each load, so the row positions in the
     * adapter match the indexes read by the item click listener.
     */
    public static ArrayList<ComititionQustion> lst;
    JSONClass jsonHelper;
    ImageView backButton;
    ImageView refreshButton;
    ImageView searchButton;
    ImageView addButton;
    boolean reverseOrder = true;
    String title = "";
    /**
     * The placeholder animation shown in place of the list while a request is running.
     */
    private ShimmerFrameLayout mShimmerViewContainer;
    MorphButton addBorderButton;

    //Search Bar
    ActionBar actionBar;
    TextView titleText;
    AutoCompleteTextView searchEdit;
    Boolean searchMode = false;
    //|Search Bar|

    AlertDialog messageDialog = null;

   /**
    * Runs one load in three steps. onPreExecute shows progress, doInBackground only builds the
    * helper, and onPostExecute sends the request and handles the reply in a callback.
    */
   private class LoadJSONData extends AsyncTask<String, String, String> {
       String response = "karim";

       @Override
       protected String doInBackground(String... strings) {
           // If construction fails, the error text goes into response but onPostExecute ignores
           // its argument. A null jsonHelper then throws on the request call, and the outer catch
           // resets the count and hides progress.
           try {
               jsonHelper = new JSONClass(context);
           } catch (Exception e) {
               response = "There's an error, that's all I know right now.. :\n"+e.getMessage();
           }
           return response;
       }

       @Override
       @RequiresApi(api = Build.VERSION_CODES.KITKAT)
       protected void onPostExecute(String backgroundResult) {
           try {

               // Request body. The user fields come from MainActivity.user, the agent fields come
               // from cardAgent, and pID and code stay at -1.
               JSONObject postData = new JSONObject();
               postData.put("userID", "" + MainActivity.user.getAccountID());
               postData.put("pID", pId);
               postData.put("code", code);

               postData.put("agentID", cardAgent.getID());
               postData.put("agentName", cardAgent.getTradeName());

               postData.put("userInfo", "" + MainActivity.user.getUserInfo());

               // Posts to the base address in AnApp.anwar with the GANCFU path. The callback below
               // runs on success and must itself hide progress, because the finally clause further
               // down does not.
               jsonHelper.AnServerData(Request.Method.POST, AnApp.anwar +"GANCFU", postData, new JSONClass.VolleyCallback() {
                   @SuppressLint("ClickableViewAccessibility")
                   @Override
                   public void onSuccessResponse(String result) {
                       try {
                           response = result;

                           try {
                               // The GANCFU value is read as text and parsed again. For example,
                               // {"GANCFU":"[{...}]"} and {"GANCFU":[{...}]} both give the same
                               // array, because getString turns any non-null value into text.
                               JSONObject mainObjec = new JSONObject(response);

                               dataArray = new JSONArray();
                               dataArray = new JSONArray(mainObjec.getString("GANCFU"));
                           } catch (JSONException e) {
                               // A reply that is not the expected JSON is checked for the fixed
                               // not-authorized phrase. If the phrase is there, the login screen
                               // opens. Otherwise a toast shows the raw reply, unless the reply
                               // contains MainActivity.url.
                               if(response.contains("دخول غير مصرح"))
                               {
                                   hideProgress();
                                   gotoLogin();
                               }else{

                                   showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"+(!response.toString().contains(MainActivity.url)?("\n"+response):""));
                               }
                               // This runs after the login branch has already hidden progress. A
                               // second call only resets visibility, because mDialog is nulled the
                               // first time.
                               hideProgress();
                               countText.setText("0");
                               return;
                           } catch (Exception e) {
                               showToast("Exception Error :\n Convert Data Error  : " +
                                       "\n---_" + e.getMessage() + "_msg---");
                               hideProgress();
                               countText.setText("0");
                               return;
                           }
                           // The count shown is the array length before any row is parsed. A row
                           // that fails to parse sends control to the outer catch, which resets
                           // the count to 0.
                           success = dataArray.length();
                           countText.setText(""+success);
                           if (lst == null)
                               lst = new ArrayList<>();
                           else
                               lst.clear();
                           for (int i = 0; i < dataArray.length(); i++) {
                               currentObject = dataArray.getJSONObject(i);
                               ComititionQustion qustion = new ComititionQustion();
                               // Every key is required. A missing or mistyped field throws out of
                               // the loop to the outer catch, which shows the error, empties the
                               // list, rebuilds the adapter and resets the count.
                               qustion.ID = currentObject.getLong("ID");
                               qustion.theNumber = currentObject.getLong("no");
                               qustion.comititionName = currentObject.getString("cN");
                               qustion.question = currentObject.getString("q");
                               qustion.timeEndText = currentObject.getString("tE");
                               qustion.dateStart = currentObject.getString("dS");
                               qustion.dateEnd= currentObject.getString("dE");
                               qustion.countWiner= currentObject.getInt("coW");
                               qustion.prizeAmount = currentObject.getDouble("p");
                               lst.add(qustion);
                           }
                           // A new adapter is built on each load instead of notifying the old one.
                           customerList = new ComititionQustionList(context,
                                   lst);

                           listView.setAdapter(customerList);
                           hideProgress();

                           // A reply that parses can still carry the not-authorized phrase, so it
                           // is checked again after the list is shown.
                           if(response.contains("دخول غير مصرح"))
                           {
                               gotoLogin();
                           }else {
                               if (success >= 0) {
                                   resultMessage.toString().replace("\n", " ").toString().contains("بنجاح");
                               }
                           }
                       } catch (Exception e) {
                           showToast("Exception Error :\n Convert Data Error  : " +
                                   "\n---_" + e.getMessage() + "_msg---");
                           // lst is null only if the failure came before the list was created on
                           // the first load. In that case only the count and progress are reset.
                           if (lst != null) {
                               lst.clear();
                               customerList = new ComititionQustionList(context,
                                       lst);
                               listView.setAdapter(customerList);
                           }
                           countText.setText("0");
                           hideProgress();
                       }
                   }
               });
           } catch (Exception ex) {
               // Reached when building the body or issuing the request throws, for example if
               // cardAgent or jsonHelper is null.
               countText.setText("0");
               hideProgress();
           } finally {
               // This runs when onPostExecute returns, once the request has been handed to
               // AnServerData, and not when the reply arrives.
               loading = false;
           }
       }

       @Override
       protected void onPreExecute() {
          // Not cancelable, so the dialog stays until hideProgress dismisses it.
          showProgress(context, "جاري جلب بيانات "+title+"...", false);

       }
   }

    /**
     * Replaces the action bar with a custom view and assigns backButton, refreshButton,
     * searchButton, titleText and searchEdit. onCreate wires listeners to these afterwards, so
     * this must run first.
     */
    void setupSearchBar(Boolean isRefreshButton, Boolean isSearchButton) {
        try {
            actionBar = getSupportActionBar();
            try
            {
                actionBar = getSupportActionBar();
            } catch (Exception e) {

            }

            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

            View mCustomView = mInflater.inflate(R.layout.an_actionbar_search, null);
            titleText = mCustomView.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchEdit = mCustomView.findViewById(R.id.eTxtSearch);
            backButton = mCustomView.findViewById(R.id.imgB);
            refreshButton = mCustomView.findViewById(R.id.imgR);
            searchButton = mCustomView.findViewById(R.id.imgSearch);

            // The two flags show or hide the refresh and search icons. onCreate passes true and
            // false, so only refresh is visible.
            refreshButton.setVisibility((isRefreshButton)?View.VISIBLE:View.GONE);

            searchButton.setVisibility((isSearchButton)?View.VISIBLE:View.GONE);

            int tColor = context.getResources().getColor(R.color.white);

            backButton.setColorFilter(tColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(tColor, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(tColor, PorterDuff.Mode.SRC_ATOP);

            // Each press flips searchMode. It swaps the icon and switches between the title text
            // and the focused search field.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchMode = !searchMode;
                    if (searchMode) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchEdit.setVisibility(View.VISIBLE);
                        searchEdit.requestFocus();
                    } else {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchEdit.setVisibility(View.GONE);
                    }
                }
            });

            actionBar.setCustomView(mCustomView);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
   /**
    * Shows a message in a custom dialog that is not cancelable, so only the OK button closes it.
    * Any failure while building it is swallowed without a toast.
    */
   void showMessageDialog(String message) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            final View dialogView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView messageTxt = dialogView.findViewById(R.id.txtMessage);
            Button okBtn = dialogView.findViewById(R.id.btnOK);

            ImageView sendBtn = dialogView.findViewById(R.id.imgSend);
            // Shares the app name and the message as plain text through the system chooser.
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " +
                                context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }

            });

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // messageDialog is assigned before show below, so by the time this can run it
                    // refers to this dialog.
                    messageDialog.cancel();
                }
            });


            messageTxt.setText(message);
            dialogBuilder.setView(dialogView);

            messageDialog = dialogBuilder.create();


            messageDialog.setCancelable(false);
            messageDialog.show();

        }catch (Exception ex)
        {}

    }
    /**
     * Each call starts a new task. Nothing here blocks a second load while one is running.
     */
    void loadData() {
        try {
            new LoadJSONData().execute("");
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Shows a long, vertically centered toast with a custom layout. If inflating or showing it
     * throws, a plain toast with the error text is shown instead.
     */
    void showToast(String message) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast, null);
            TextView msgTxt = view.findViewById(R.id.txtToastMsg);
            msgTxt.setText(message);
            Toast toast;
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(view);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the login screen by its action string and leaves this activity on the back stack. On
     * Lollipop and later it uses a scene transition with slide animations.
     */
    void gotoLogin() {
        try {

            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent;

            intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent,
                        ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            else
            {
                startActivity(intent);
            }

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent_comitition_qustion);
        try {
            context = this;
            // Throws if cardAgent is null. The catch below then only shows a toast, and listView,
            // countText and the listeners are left unset.
            title=context.getString(R.string.Comitition)+" "+cardAgent.getTradeName();
            setTitle(title);
            setupSearchBar(true, false);
            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // Refresh flips reverseOrder, sets needReload and starts a new load.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        reverseOrder = !reverseOrder;
                        needReload = true;
                        loadData();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            addButton =  findViewById(R.id.imgAdd);
            int tColor = context.getResources().getColor(R.color.colorPrimary);

            addButton.setColorFilter(tColor, PorterDuff.Mode.SRC_ATOP);
            addBorderButton = findViewById(R.id.imgAddBorder);

            // The add buttons are shown only when isPer1 is true and isPer7 is false.
            addButton.setVisibility((MainActivity.permissions.isPer1() && !MainActivity.permissions.isPer7()) ? View.VISIBLE : View.GONE);
            addBorderButton.setVisibility((MainActivity.permissions.isPer1() && !MainActivity.permissions.isPer7()) ?  View.VISIBLE:View.GONE);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        startActivity(new Intent(context, ActivityCardAgentConnectNew.class));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            // Suggestions start after one typed character.
            searchEdit.setThreshold(1);
            listView = findViewById(R.id.lstVData);
            listView.setTextFilterEnabled(true);
            countText = findViewById(R.id.txtCountRecords);
            ///Action
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The position indexes the shared static lst, which is also the list
                        // backing the current adapter.
                        ComititionQustion selectedQuestion = lst.get(position);

                        Intent i = new Intent(context, ActivityCardAgentComititionQustionChoiceAnswer.class);
                        // The next screen takes its input from static fields, so they are set
                        // before startActivity. The two false flags open it in a non-agent mode
                        // and for an existing question.
                        ActivityCardAgentComititionQustionChoiceAnswer.qustion = selectedQuestion;
                        ActivityCardAgentComititionQustionChoiceAnswer.cardAgent = cardAgent;
                        ActivityCardAgentComititionQustionChoiceAnswer.isAgent = false;
                        ActivityCardAgentComititionQustionChoiceAnswer.isNewQustion = false;
                        startActivity(i);
                    } catch (Exception ex) {
                        showMessageDialog(ex.getMessage());
                    }
                }
            });
            ///|Action|

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Reloads on every start, including a return from the answer or add screens, so the list
     * reflects changes made there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            loadData();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
    /**
     * Hides the list, starts the shimmer and shows a new progress dialog. Any dialog already open
     * is dismissed first, so only one is ever showing.
     */
    public void showProgress(Context context, String content,boolean isCancel) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
            if (mDialog != null)
                mDialog.dismiss();
            mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
            TextView messageText = mDialog.findViewById(R.id.progress_text);
            messageText.setText(content);
            messageText.setVisibility(View.VISIBLE);
            mDialog.setCancelable(isCancel);
            mDialog.setCanceledOnTouchOutside(isCancel);

            mDialog.show();

    }

    /**
     * Reverses showProgress. Calling it again is harmless because the dialog reference is cleared.
     */
    public void hideProgress() {
        if(mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        listView.setVisibility(View.VISIBLE);
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open progress dialog before the window is torn down.
        hideProgress();
        super.onDestroy();
    }
}
