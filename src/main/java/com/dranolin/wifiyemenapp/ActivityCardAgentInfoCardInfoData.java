/*
 * Generates batches of random prepaid card credentials for the package held in the static
 * cardType, lets the user review and prune them in a list, then records them on the server and
 * pushes them to the router. The generate button checks the count and length and runs
 * LoadPrepearCardList, which fills cardList through addNewCard while checking the shared
 * lstCardOld of known numbers. The add button asks for confirmation, then LoadJSONInsert posts the
 * list as JSON. When the server returns a positive ID, LoadJSONDataMikAddUM or
 * LoadJSONDataMikAddHS runs, chosen by system type. cardList, generatedMode and the captured
 * checkbox flags are shared fields those tasks read, and progress shows through mDialog via
 * showProgress and hideProgress.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.net.SocketFactory;

import me.legrange.mikrotik.ApiConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields rather than locals because the anonymous listeners and the inner AsyncTask
 * classes all read and write the same lists, counts and flags. The launching screen must assign
 * the static cardType before this activity starts, since onCreate reads it at once to build the
 * title.
 */
public class ActivityCardAgentInfoCardInfoData extends AppCompatActivity {

    /**
     * Each task's onPreExecute creates pDialog anew, and it is dismissed only when isShowing
     * reports true. The dialog the user actually sees is the separate mDialog built by
     * showProgress.
     */
    private ProgressDialog pDialog;
    EditText cardCountInput, cardLengthInput;
    TextView cardLengthText,titleText,recordCountText;
    /**
     * Holds the cards of the current batch. Each generate click clears and reuses it, and it is
     * the list serialized to the server and pushed to the router. LoadPrepearCardList adds to it
     * on its worker thread while onProgressUpdate refreshes the adapter on the UI thread.
     */
    ArrayList<CardInfo> cardList;
    /**
     * Each delete click rebuilds this list from checked cards whose isDone flag is false.
     * deleteSelectedCards and the delete upload task both read it.
     */
    ArrayList<CardInfo> selectedCards;
    ImageView backImage,toggleImage,searchImage,addButton,deleteButton;
    CheckBox checkAllBox,digitCheckBox,charCheckBox,firstUseCheckBox,permissionCheckBox;
    RadioGroup generationOptionGroup;
    Button generateButton;
    CardInfoList cardListAdapter;
    /**
     * includeDigits and includeChars are copied from the checkboxes at generate time, so toggling
     * the boxes during a running generation does not change its character pool.
     */
    boolean progressFailed,includeDigits,includeChars;
    Context context;
    ListView cardListView;
    AutoCompleteTextView searchInput;
    ActionBar actionBar;
    /**
     * Pairs a display label with an int code. toString returns the stored label rather than the
     * constant name.
     */
    public enum RandomType {
        Numeric ("Numeric", 0),
        Characters ("Characters", 1);
        private String stringValue;
        private int intValue;
        private RandomType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    public enum AnRandomType {
        Numeric,
        Characters,
        Numeric_Charachter
    }


    /**
     * Holds the text of the last suggestion picked in the search box. Only the item-click listener
     * sets it.
     */
    String selectedCardNo = "";
    int selectedCount = 0;
    /**
     * Follows the radio group: 1 means username only with an empty password, 2 means password
     * equal to the username, and 3 means a separate random password. It stays 1 until the group
     * reports a change.
     */
    int generationMode = 1;
    /**
     * The mode the current cardList was generated with.
     */
    int generatedMode = 1;

    /**
     * cardCount and cardLength are parsed from the inputs on each generate click. The length
     * field's watcher also updates cardLength live to draw the dot preview.
     */
    int cardCount = 0;
    int cardLength = 0;
    /**
     * codeId and pId go to the server as code and pID. pId starts at -1 and is overwritten with
     * the ID of the last element the server returns. A value above zero is what lets the router
     * upload start.
     */
    long codeId = -1;
    long pId=-1;
    /**
     * Keeps the length of the last result array the server returned.
     */
    private int success = 0;

    JSONArray resultJsonArray;
    JSONObject lastJsonObject;

    String notes="";
    String deleteMarker;
    /**
     * Created lazily in onCreate, and again in LoadJSONInsert if still null, so one JSONClass
     * instance serves every server call from this screen.
     */
    JSONClass jsonClient;
    /**
     * permissionChecked starts true but is overwritten from permissionCheckBox when the add button
     * is pressed. For hotspot cards it decides whether the comment and email fields are written.
     */
    boolean toggled = false,permissionChecked=true;
    String titleString="";
    Boolean searchVisible = false;

    /**
     * Static so the launching activity can hand over the package before starting this one. It
     * supplies the name, ID, system type ("UM" or "HS"), size, hours, days, cost and licence used
     * across the screen.
     */
    public static CardType cardType;


    /**
     * Each id is 130 random bits written in base 32, so it has at most 26 characters (130 / 5 bits
     * per digit). Leading zero bits make some ids shorter.
     */
    public final class SessionIdentifierGenerator {
        private SecureRandom random = new SecureRandom();

        public String nextSessionId() {
            return new BigInteger(130, random).toString(32);
        }
    }
    /**
     * A single SecureRandom that generateRandomCode uses both to draw characters and to seed the
     * final shuffle.
     */
    Random random =new SecureRandom();
    /**
     * firstUseChecked is captured from firstUseCheckBox when the add button is pressed, and both
     * router upload tasks read it. duplicateCount counts rejected draws in the current generation
     * and is reset when a generation starts.
     */
    boolean firstUseChecked=false;
    int duplicateCount=0;
    /**
     * Draws numberLength characters from a fixed pool of digits and upper- and lower-case letters,
     * retrying until the result holds at least one digit and one letter. Each draw is also written
     * into txtNewPass by fillRandomText. For length 0 the empty string matches neither pattern and
     * is returned at once. A length of 1 always matches one pattern, so the loop ends only for
     * lengths of 2 or more.
     */
    private String generateAlphaNumericString(int numberLength, String allowedChars,
                                              TextView txtCode, TextView txtNewPass, ProgressDialog progressDialog) {
        StringBuilder s;
        // Repeat until the code mixes digits and letters
        do {
            String pool = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            s = new StringBuilder(fillRandomText(numberLength,pool,txtNewPass));
        } while (s.toString().matches("\\d+") || s.toString().matches("[a-zA-Z]+"));
        return s.toString();
    }
    /**
     * Builds a router script that loops over the quoted card numbers in cardNoList and adds each
     * as a user-manager user for customer, adding caller-id binding on first use when autoFirstUse
     * is set. cardPFilter picks the password form: the empty-password label sends none, the equal
     * label reuses the username, and the different label takes the same index from
     * cardPasswordList. The script is wrapped in single quotes to form one source argument. An
     * unrecognised label leaves it empty, giving ''.
     */
    public String AddCardUserManagerScript(String cardNoList, String cardPasswordList, String profileName, String customer, String allCurrentUMVersions, int newUMCurrentVersion, String cardPFilter, boolean autoFirstUse) {
        String script = "";
        String user_User ="";
        if(autoFirstUse) {
            user_User ="caller-id-bind-on-first-use=yes";
        }

        // Version "5" issues only the add command, with both name and username. Other versions
        // also run create-and-activate-profile, so each user gets profileName right after
        // creation.
        if (allCurrentUMVersions.equals("5")) {
            if (cardPFilter.equals("كلمة سر فارغة")) {
                // Example: cardNoList "\"ab12\",\"cd34\"" becomes the array MyUser of two
                // elements. The loop then runs i from 0 to 1 and adds one user per element, each
                // iteration's commands wrapped in its own :do block.
                script = "{:local MyUser [:toarray (" + cardNoList + ")];" +
                        ":for i from=0 to=([:len $MyUser]-1) do={:do {" +
                        "[/tool user-manager user add customer=\"" + customer + "\" name=[:pick $MyUser $i]  username=[:pick $MyUser $i] " + user_User + "] ; " +
                        "} }}";
            }
            if (cardPFilter.equals("مختلفين")) {
                script = "{:local MyUser [:toarray (" + cardNoList + ")];" +
                        ":local MyPassword [:toarray (" + cardPasswordList + ")];" +
                        ":for i from=0 to=([:len $MyUser]-1) do={:do {" +
                        "[/tool user-manager user add customer=\"" + customer + "\" name=[:pick $MyUser $i]  username=[:pick $MyUser $i] password=[:pick $MyPassword $i] " + user_User + "] ; " +
                        "}}}";
            }
            if (cardPFilter.equals("متساويين")) {
                script = "{:local MyUser [:toarray (" + cardNoList + ")];" +
                        ":for i from=0 to=([:len $MyUser]-1) do={:do {" +
                        "[/tool user-manager user add customer=\"" + customer + "\" name=[:pick $MyUser $i]  username=[:pick $MyUser $i] password=[:pick $MyUser $i] " + user_User + "] ; " +
                        "}}}";
            }
        } else {
            // From version 30 on, the add command carries only username with no name field. Below
            // 30, name is sent as well, matching the version-5 form plus the profile step.
            if (newUMCurrentVersion >= 30) {
                if (cardPFilter.equals("كلمة سر فارغة")) {
                    script = "{:local MyUser [:toarray (" + cardNoList + ")];" +
                            ":for i from=0 to=([:len $MyUser]-1) do={:do {" +
                            "[/tool user-manager user add customer=\"" + customer + "\"  username=[:pick $MyUser $i] " + user_User + "] ; " +
                            ":do {[/tool user-manager user create-and-activate-profile customer=\"" + customer + "\" numbers=[:pick $MyUser $i] profile=\"" + profileName + "\" ];}" +
                            "}}}";
                }
                if (cardPFilter.equals("مختلفين")) {
                    script = "{:local MyUser [:toarray (" + cardNoList + ")];" +
                            ":local MyPassword [:toarray (" + cardPasswordList + ")];" +
                            ":for i from=0 to=([:len $MyUser]-1) do={:do {" +
                            "[/tool user-manager user add customer=\"" + customer + "\"  username=[:pick $MyUser $i] password=[:pick $MyPassword $i] " + user_User + "] ; " +
                            ":do {[/tool user-manager user create-and-activate-profile customer=\"" + customer + "\" numbers=[:pick $MyUser $i] profile=\"" + profileName + "\" ];}" +
                            "}}}";
                }
                if (cardPFilter.equals("متساويين")) {
                    script = "{:local MyUser [:toarray (" + cardNoList + ")];" +
                            ":for i from=0 to=([:len $MyUser]-1) do={:do {" +
                            "[/tool user-manager user add customer=\"" + customer + "\"  username=[:pick $MyUser $i] password=[:pick $MyUser $i] " + user_User + " ]; " +
                            ":do {[/tool user-manager user create-and-activate-profile customer=\"" + customer + "\" numbers=[:pick $MyUser $i] profile=\"" + profileName + "\" ];}" +
                            "}}}";
                }
            }
            if (newUMCurrentVersion < 30) {
                if (cardPFilter.equals("كلمة سر فارغة")) {
                    script = "{:local MyUser [:toarray (" + cardNoList + ")];" +
                            ":for i from=0 to=([:len $MyUser]-1) do={:do {" +
                            "[/tool user-manager user add customer=\"" + customer + "\" name=[:pick $MyUser $i]  username=[:pick $MyUser $i] " + user_User + "] ; " +
                            ":do {[/tool user-manager user create-and-activate-profile customer=\"" + customer + "\" numbers=[:pick $MyUser $i] profile=\"" + profileName + "\" ];} " +
                            "} }}";
                }
                if (cardPFilter.equals("مختلفين")) {
                    script = "{:local MyUser [:toarray (" + cardNoList + ")];" +
                            ":local MyPassword [:toarray (" + cardPasswordList + ")];" +
                            ":for i from=0 to=([:len $MyUser]-1) do={:do {" +
                            "[/tool user-manager user add customer=\"" + customer + "\" name=[:pick $MyUser $i]  username=[:pick $MyUser $i] password=[:pick $MyPassword $i] " + user_User + "] ; " +
                            ":do {[/tool user-manager user create-and-activate-profile customer=\"" + customer + "\" numbers=[:pick $MyUser $i] profile=\"" + profileName + "\" ];}" +
                            "}}}";
                }
                if (cardPFilter.equals("متساويين")) {
                    script = "{:local MyUser [:toarray (" + cardNoList + ")];" +
                            ":for i from=0 to=([:len $MyUser]-1) do={:do {" +
                            "[/tool user-manager user add customer=\"" + customer + "\" name=[:pick $MyUser $i]  username=[:pick $MyUser $i] password=[:pick $MyUser $i] " + user_User + "] ; " +
                            ":do {[/tool user-manager user create-and-activate-profile customer=\"" + customer + "\" numbers=[:pick $MyUser $i] profile=\"" + profileName + "\" ];}" +
                            "}}}";
                }
            }
        }

        return "'" + script + "'";
    }
    /**
     * Draws len characters uniformly from chars with a fresh SecureRandom, puts the result in
     * txtCode and returns it. A len of 0 gives an empty string. An empty chars makes nextInt(0)
     * throw IllegalArgumentException.
     */
    String fillRandomText(int len,String chars,TextView txtCode) {
        SecureRandom rnd = new SecureRandom();

        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( chars.charAt( rnd.nextInt(chars.length()) ) );
        txtCode.setText(sb.toString());
        return sb.toString();
    }

    /**
     * Builds a code of exactly length characters. With letters on, position 0 gets a lower-case
     * letter; with digits on, the next free position gets a digit; the rest come from the combined
     * pool, and the shuffle scatters the guaranteed characters. Example with length 6 and both
     * flags on: one letter, one digit and four picks from the 36-character pool, then shuffled.
     * With both flags off the pool is empty and nextInt(0) throws IllegalArgumentException.
     */
    String generateRandomCode(int length, boolean includeDigits, boolean includeLetters) {
        // LoadPrepearCardList catches this exception and returns its message as an "Error :"
        // result. So a card length of 1 typed into the form, which passes the form's own check,
        // ends generation with an error dialog.
        if (length < 2) {
            throw new IllegalArgumentException("عدد خانات الأرقام المطلوب توليدها قصير جداً " + length + "\nأقل عدد خانات توليد أرقام هي : " + "3");
        }

        String restNumbers = "";
        Character[] nonRandomNumbers = new Character[length];
        int startingIndex = 0;

        // Check if letters need to be included
        if (includeLetters) {
            String letters = "abcdefghijklmnopqrstuvwxyz";
            nonRandomNumbers[0] = letters.charAt(random.nextInt(letters.length()));
            restNumbers += letters;
            startingIndex = 1;
        }
        // Guarantee at least one digit when digits are included
        if (includeDigits) {
            String nums = "0123456789";
            restNumbers += nums;
            nonRandomNumbers[startingIndex] = nums.charAt(random.nextInt(nums.length()));
            startingIndex = startingIndex + 1;
        }

        // Fill the remaining positions from the combined pool.
        for (int i = startingIndex; i < length; i++) {
            // Letters are appended to restNumbers before digits. With both flags on, each pick is
            // therefore uniform over 26 lower-case letters plus 10 digits, 36 characters in all.
            nonRandomNumbers[i] = restNumbers.charAt(random.nextInt(restNumbers.length()));
        }

        // After assigning characters and numbers to the character array, shuffle the array randomly.
        Collections.shuffle(Arrays.asList(nonRandomNumbers), random);

        // Create a string builder, this will be used to construct the string token.
        StringBuilder sb = new StringBuilder(length);
        for (Character c : nonRandomNumbers) {
            sb.append(c);
        }
        // Return the token as string.
        return sb.toString();
    }
    /**
     * Inflates the custom action bar layout and stores its title, search field and icons in
     * fields. onCreate attaches listeners to backImage, toggleImage and searchInput right after
     * calling this, so it must run first. All three icons are tinted white, and the toggle and
     * search icons show only when requested. A failure, such as no support action bar, shows a
     * toast and leaves those fields null.
     */
    void setupActionBar(Boolean showToggleButton,Boolean showSearch) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = li.inflate(R.layout.an_actionbar_search, null);
            titleText = customView.findViewById(R.id.txtTitle);
            titleText.setText(titleString);
            searchInput = customView.findViewById(R.id.eTxtSearch);
            backImage = customView.findViewById(R.id.imgB);
            toggleImage = customView.findViewById(R.id.imgR);
            searchImage = customView.findViewById(R.id.imgSearch);
            toggleImage.setVisibility(showToggleButton?View.VISIBLE:View.GONE);
            searchImage.setVisibility(showSearch?View.VISIBLE:View.GONE);
            int colorApp = context.getResources().getColor(R.color.white);
            backImage.setColorFilter(colorApp, PorterDuff.Mode.SRC_ATOP);
            searchImage.setColorFilter(colorApp, PorterDuff.Mode.SRC_ATOP);
            toggleImage.setColorFilter(colorApp, PorterDuff.Mode.SRC_ATOP);
            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips the search state. Opening hides the title, shows and focuses
                    // the text field and swaps in the cancel icon; closing restores the title and
                    // the search icon.
                    searchVisible = !searchVisible;
                    if(searchVisible) {
                        searchImage.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    } else {
                        searchImage.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);

                    }
                }
            });
            // The custom view is attached only after its listeners are set, so it is complete when
            // it first appears.
            actionBar.setCustomView(customView);
        } catch (Exception ex) {
            showToast(ex.getMessage() );
        }
    }
    /**
     * Both dialog builders share this field, so their button handlers cancel whichever dialog was
     * shown last.
     */
    AlertDialog alertDialog=null;
    /**
     * Shows message in a custom dialog that back and outside taps cannot dismiss. Its OK button
     * closes it, and its send icon opens a share chooser with the app name and the message as
     * plain text. Errors while building the dialog are swallowed with no toast.
     */
    void showMessageDialog(final String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
            Button btnOK = dialogView.findViewById(R.id.btnOK);
            ImageView imgSend = dialogView.findViewById(R.id.imgSend);

            imgSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);

                        String messageText = context.getString(R.string.app_name) + '\n' + message;
                        sendIntent.putExtra(Intent.EXTRA_TEXT, messageText);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));

                    }
                    catch (Exception he) {
                        showToast(he.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            txtMessage.setText(message);
            builder.setView(dialogView);
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e){
        }
    }
    /**
     * Uses the same custom dialog as showMessageDialog, with an optional cancel button. OK runs
     * the action code: 1 posts the cards via LoadJSONInsert, 2 calls deleteSelectedCards, and any
     * other value shows a wrong-option toast. The dialog then closes. It cannot be dismissed by
     * back or outside taps, so one of its buttons must close it.
     */
    void showConfirmDialog(final String message, boolean showCancel, final int action) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
            Button btnOK = dialogView.findViewById(R.id.btnOK);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            ImageView imgSend = dialogView.findViewById(R.id.imgSend);

            if(showCancel) {
                btnCancel.setVisibility(View.VISIBLE);
            } else {
                btnCancel.setVisibility(View.GONE);
            }

            imgSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        String messageText = context.getString(R.string.app_name) + '\n' + message;
                        sendIntent.putExtra(Intent.EXTRA_TEXT, messageText);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));

                    }
                    catch (Exception he) {
                        showToast(he.getMessage());
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        switch (action) {
                            case 1:
                                new LoadJSONInsert().execute("");
                                break;
                            case 2:
                                deleteSelectedCards();
                                break;
                            default:
                                showToast("خيار خاطئ");
                                break;
                        }
                        // The confirm dialog is cancelled after the action starts. For action 1,
                        // the insert task's progress dialog is already up when this one closes.
                        alertDialog.cancel();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            txtMessage.setText(message);
            builder.setView(dialogView);
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e){
            showToast(e.getMessage());
        }
    }
    /**
     * Takes the picked suggestion text from the adapter and scrolls the list to the first card
     * whose cardNo equals it. If none matches, the list stays where it is.
     */
    private AdapterView.OnItemClickListener autCLickedName=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View arg1, int position, long arg3) {
            selectedCardNo = parent.getItemAtPosition(position).toString();
            for(int i = 0; i< cardList.size(); i++) {
                if(selectedCardNo.equals(cardList.get(i).cardNo)) {
                    cardListView.setItemsCanFocus(true);
                    cardListView.setSelection(i);
                    cardListView.setSelected(true);
                    break;
                }
            }
        }
    };

    /**
     * Generates cardCount cards on a worker thread according to generatedMode, redrawing whenever
     * addNewCard rejects a duplicate. It publishes progress after each accepted card so the count
     * refreshes on the UI thread. Any exception makes the result start with "Error :", which
     * onPostExecute uses to show an error dialog instead of the summary.
     */
    private class LoadPrepearCardList extends AsyncTask<String, String, String> {

        String result = null;

        @Override
        protected String doInBackground(String... arg0) {

            try {
                int rowCount=0;
                duplicateCount = 0;
                // The mode is frozen into generatedMode here so the router upload builds passwords
                // the same way this list was built, even if the radio group changes in the
                // meantime.
                generatedMode = generationMode;
                // Mode 1 stores an empty password, mode 2 uses the username as password, and any
                // other mode draws a second independent code as password. In mode 3 both are
                // redrawn together after a duplicate. Only the card number is checked for
                // duplicates.
                if(generatedMode == 1) {
                    for(int i = 0; i < cardCount; i++) {
                        rowCount++;
                        String userName = generateRandomCode(cardLength,includeDigits,includeChars);
                        while (!addNewCard(userName, "")) {
                            duplicateCount ++;
                            userName = generateRandomCode(cardLength,includeDigits,includeChars);
                        }
                        publishProgress(i+"");
                    }
                }  else if (generatedMode == 2) {
                    for(int i = 0; i < cardCount; i++) {
                        rowCount++;
                        String userName = generateRandomCode(cardLength,includeDigits,includeChars);
                        while (!addNewCard(userName, userName)) {
                            duplicateCount ++;
                            userName = generateRandomCode(cardLength,includeDigits,includeChars);
                        }
                        publishProgress(i+"");
                    }
                }  else {
                    for (int i = 0; i < cardCount; i++) {
                        rowCount++;
                        String userName = generateRandomCode(cardLength, includeDigits, includeChars);
                        String pass = generateRandomCode(cardLength, includeDigits, includeChars);
                        while (!addNewCard(userName, pass)) {
                            duplicateCount ++;
                            userName = generateRandomCode(cardLength, includeDigits, includeChars);
                            pass = generateRandomCode(cardLength, includeDigits, includeChars);
                        }
                        publishProgress(i+"");
                    }
                }

                // rowCount counts loop iterations, not added cards, so it equals cardCount
                // whenever the loop finishes without an exception.
                result = "تم تجهيز : " + cardType.doubleToStringNoDecimal(rowCount)+ " كرت";
            } catch (Exception ex) {
                result = "Error :\n" + ex.getMessage();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                // Runs on the UI thread for each published index. A failure shows its message and
                // sets progressFailed.
                cardListAdapter.notifyDataSetChanged();
                recordCountText.setText(cardList.size()+"");
            } catch (Exception e) {
                showToast(e.getMessage());
                progressFailed = true;
            }

        }

        @Override
        protected void onPostExecute(String successStr) {
            try {
                // Closes both progress dialogs, then reattaches the adapter so the list shows the
                // final cardList. It then shows either the error text or a summary with the card
                // count, the system label ("UM" versus any other), the package name and
                // duplicateCount.
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                recordCountText.setText(cardList.size()+"");
                cardListView.setAdapter(cardListAdapter);
                if (successStr.startsWith("Error :")) {
                    showMessageDialog(successStr);
                    return;
                }

                showMessageDialog("تم توليد " + cardType.doubleToStringNoDecimal(cardList.size())+" كرت "+ (cardType.getSystemType().equals("UM")?"يوزر مانجر":"هوت سبوت") +" تابعة للباقة : "+cardType.getCardType() + "\n" +
                        "عدد مرات تكرار توليد الأرقـام : " + cardType.doubleToStringNoDecimal(duplicateCount)
                );
            } catch (Exception e) {
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // The visible dialog comes from showProgress with cancelable false, so the user
                // cannot dismiss it during generation.
                pDialog = new ProgressDialog(context);
                showProgress(context,"جاري توليد "+cardType.doubleToStringNoDecimal(cardCount)+" كرت "+ (cardType.getSystemType().equals("UM")?"يوزر مانجر":"هوت سبوت") +" تابعة للباقة : "+cardType.getCardType() +( "..."), false);
            } catch (Exception ex) {
                showToast(ex.getMessage());
            }

        }
    }

    /**
     * Replaces mDialog with a new title-less dialog from the progress layout showing message.
     * cancelable controls both back-button and outside-touch dismissal. Every caller here passes
     * false, so the dialog stays until hideProgress runs.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView tvMessage = (TextView) mDialog.findViewById(R.id.progress_text);
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }
    /**
     * Returns false only when cardNo is already in ActivityCardAgentInfoCardInfo.lstCardOld, which
     * tells the caller to draw again. Otherwise the card goes into cardList and its number into
     * lstCardOld, so numbers stay unique within this batch and against every number the shared
     * list already held. Any exception is rethrown with an "AddNewCard Error" prefix.
     */
    boolean addNewCard(String cardNo, String cardPass) throws Exception{
        try {
            CardInfo info = new CardInfo();
            info.cardPass = cardPass;
            info.cardNo = cardNo;
            boolean caracDublicate = ActivityCardAgentInfoCardInfo.lstCardOld.contains(info.cardNo);
            // Stop retrying once the duplicates reach the requested card count
            if (duplicateCount >= cardCount) {
                return true;
            }
            if (caracDublicate) {
                return false;
            } else {
                cardList.add(info);
                ActivityCardAgentInfoCardInfo.lstCardOld.add(info.cardNo);
                return true;
            }
        } catch (Exception ex) {
            throw new Exception("AddNewCard Error :\n" + ex.getMessage());
        }
    }
    /**
     * Removes from cardList each card whose cardNo matches an entry in selectedCards, then
     * refreshes the count and the adapter. It changes only the local list, not the server or the
     * router. An empty selection shows a toast and returns.
     */
    void deleteSelectedCards() {
        try {
            if(selectedCards.size() <= 0) {
                showToast("عفواً ، لم تقم بإختيـار أي كرت لحذفه");
                return;
            }
            for (int i=0;i<selectedCards.size(); i++) {
                for (int j=0;j<cardList.size(); j++) {
                    if(cardList.get(j).cardNo.equals(selectedCards.get(i).cardNo)) {
                        cardList.remove(cardList.get(j));
                    }
                }
            }

            recordCountText.setText(cardList.size()+"");
            showToast("تم حذف "+ cardType.doubleToStringNoDecimal(selectedCards.size()) +" كرت بنجاح");
            cardListAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows msg in a long, vertically centred toast built from the custom toast layout. If
     * inflation fails, it falls back to a plain toast that carries the inflation error instead of
     * msg.
     */
    void showToast(String msg) {
        try {
            LayoutInflater l = LayoutInflater.from(context);
            View toastView =l.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = toastView.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(msg);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastView);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Shows the unauthorized-access toast and opens the login screen through its implicit action
     * string. On Lollipop and later the launch adds a scene transition and slide animation; older
     * versions start it plainly.
     */
    void redirectToLogin() {
        try {
            showToast( "عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent mainIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.
                        makeSceneTransitionAnimation(ActivityCardAgentInfoCardInfoData.this);
                startActivity(mainIntent, options.toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(mainIntent);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
    /**
     * mDialog is the visible progress dialog. hideProgress sets it to null after dismissing it, so
     * later calls, including the one in onDestroy, do nothing.
     */
    private Dialog mDialog;
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Sets the layout, locks the screen to portrait, builds the title from cardType and sets up
     * the action bar, then binds views and attaches listeners. Several listeners read cardListView
     * and recordCountText, which are looked up near the end; this works because the listeners run
     * only on later clicks. An exception shows a toast and leaves the remaining views unbound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent_info_card_info_data);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
        try {
            context = this;
            titleString = "إضافة كروت للباقة "+cardType.getCardType()+" : "+ (cardType.getSystemType().equals("UM")?"يوزر مانجر":"هوت سبوت");
            setupActionBar(false,false);
            CardTypeList.isSell = true;
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            toggleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        toggled = !toggled;
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            searchInput.setThreshold(1);//will start working from first character
            searchInput.setOnItemClickListener(autCLickedName);
            addButton = findViewById(R.id.imgAdd);
            deleteButton = findViewById(R.id.imgDelete);
            checkAllBox = findViewById(R.id.chkAll);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Adding needs a generated, non-empty list. This check also guarantees the
                        // cardList.get(0) reads in the router upload tasks have an element.
                        if(!(cardList != null && cardList.size() > 0)) {
                            showToast("عفواً ، لا يوجد بيـانات\nقم بنسخ أرقام الكروت إلى الحقول الخاصة بها من ملف الأكسل ، ثم انقر على الزر تجهيز الكروت لمراجعتها قبل الإضافة");
                            return;
                        }
                        // A hotspot package with no server ID sends the user to
                        // ActivityCardAgentInfoData, handing the package over through that
                        // activity's static fields. The generate button runs the same check before
                        // generating.
                        if(cardType.getSystemType().equals("HS") &&  cardType.getID() <= 0) {
                            showToast("عفواً ، قم بإضافة باقة الهوت سبوت : "+cardType.getCardType() + "\nإلى التطبيق لتتمكن من إضافة وتوليد كروت هوت سبوت");
                            Intent intent = new Intent(context, ActivityCardAgentInfoData.class);
                            ActivityCardAgentInfoData.isAdd = false;
                            ActivityCardAgentInfoData.sysT = cardType.getSystemType();
                            ActivityCardAgentInfoData.cardType = cardType;
                            startActivity(intent);
                            return;
                        }

                        // Both checkbox values are captured here, before confirmation. These
                        // copies, not the live boxes, are what the router upload tasks read.
                        firstUseChecked = firstUseCheckBox.isChecked();
                        permissionChecked = permissionCheckBox.isChecked();
                        final String message = "هل تريد بالفعل إضافة " + cardType.doubleToStringNoDecimal(cardList.size()) + " كرت تابعة للباقة :\n" + cardType.getCardType() + "\nبالفعل؟";
                        showConfirmDialog(message, true, 1);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            checkAllBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (cardList == null || cardList.size() <= 0) {
                            showToast("عفواً ، لا يوجد بيـانات");
                            return;
                        }
                        // Clears the adapter's isCheck flag, sets chkDelete on every card to the
                        // new state and redraws the list.
                        cardListAdapter.isCheck = false;
                        for (int i = 0; i < cardList.size(); i++) {
                            cardList.get(i).chkDelete = isChecked;
                        }
                        cardListAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(cardList == null || cardList.size() <= 0) {
                            showToast("عفواً ، لا يوجد بيـانات");
                            return;
                        }
                        deleteMarker = "-1";

                        selectedCount = 0;
                        if(selectedCards == null) {
                            selectedCards = new ArrayList<>();
                        } else    selectedCards.clear();

                        // Sold cards are unchecked and never deleted
                        for(int i=0;i< cardList.size();i++) {
                            if(cardList.get(i).chkDelete) {
                                if(cardList.get(i).isDone) {
                                    cardList.get(i).chkDelete = false;
                                } else {
                                    selectedCount++;
                                    selectedCards.add(cardList.get(i));
                                }
                            }
                        }
                        cardListAdapter.notifyDataSetChanged();
                        // If every checked card was already sold, selectedCount stays 0 and the
                        // user is asked to pick unsold cards. Otherwise a confirmation with action
                        // 2 removes the selected cards from the list.
                        if(selectedCount <= 0) {
                            showToast("عفواً ، لم تقم بإختيـار أي كرت خاص بالباقة :\n"+cardType.getCardType()+
                                    "\nقم بتحديد الكروت التي لم يتم بيعها ، ثم قم بعملية الحذف");
                            return;
                        }
                        final String message = "هل تريد بالفعل حذف " + cardType.doubleToStringNoDecimal(selectedCount) + " كرت تابعة للباقة :\n" + cardType.getCardType() + "\nبالفعل؟";

                        showConfirmDialog(message, true, 2);


                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            generateButton = findViewById(R.id.btnAdd);

            cardCountInput = findViewById(R.id.eTxtCardCount);
            cardLengthInput = findViewById(R.id.eTxtLength);

            cardLengthText = findViewById(R.id.txtCardLength);

            cardLengthInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Empty input counts as 0. Non-numeric or out-of-int-range text makes
                        // parseInt throw NumberFormatException, and the catch resets cardLength to
                        // 0 and blanks the preview.
                        cardLength = Integer.parseInt(cardLengthInput.getText().toString().trim().equals("") ? "0" : cardLengthInput.getText().toString().trim());
                        String t = "";

                        // Preview the card length with at most 10 dots
                        for (int i = 0; i < (cardLength > 10 ? 10 : cardLength); i++) {
                            t += "● ";
                        }
                        // Example: length 4 shows four dots, while length 12 shows ten dots
                        // followed by "...".
                        cardLengthText.setText(t + (cardLength > 10 ? "..." : ""));
                    } catch (Exception ex) {
                        cardLength = 0;
                        cardLengthText.setText("");
                    }
                }
            });

            firstUseCheckBox = findViewById(R.id.chkFirstUse);
            permissionCheckBox = findViewById(R.id.chkPermission);
            // The permission checkbox appears only for hotspot packages, because only the hotspot
            // upload reads permissionChecked.
            permissionCheckBox.setVisibility(cardType.getSystemType().equals("HS") ? View.VISIBLE : View.GONE);
            digitCheckBox = findViewById(R.id.chkDigit);
            charCheckBox = findViewById(R.id.chkChar);
            generationOptionGroup = findViewById(R.id.rgOption);

            generateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Same parsing as the length watcher, but here non-numeric text throws
                        // into the outer catch and only a toast is shown.
                        cardCount = Integer.parseInt(cardCountInput.getText().toString().trim().equals("") ? "0" : cardCountInput.getText().toString().trim());
                        if (cardCount <= 0) {
                            showToast("عفواً قم بتحديد عدد الكروت التي سيتم توليدها");
                            cardCountInput.requestFocus();
                            return;
                        }

                        cardLength = Integer.parseInt(cardLengthInput.getText().toString().trim().equals("") ? "0" : cardLengthInput.getText().toString().trim());
                        if (cardLength <= 0) {
                            showToast("عفواً قم بتحديد عدد خانات أرقام الكروت التي سيتم توليدها");
                            cardLengthInput.requestFocus();
                            return;
                        }

                        // The list object is cleared and reused rather than replaced, then wrapped
                        // in a fresh adapter. The adapter and the count view are also published in
                        // CardInfoList's static fields.
                        if (cardList ==null) {
                            cardList = new ArrayList<>();
                        } else cardList.clear();

                        if (cardListAdapter != null) {
                            cardListAdapter = null;
                        }
                        cardListAdapter = new CardInfoList(context, cardList, true);
                        CardInfoList.cardInfoList = cardListAdapter;
                        CardInfoList.txtRecordCount = recordCountText;

                        // The list view has no adapter until onPostExecute sets it again, so
                        // during generation the progress updates change only the count text.
                        cardListView.setAdapter(null);
                        includeDigits = digitCheckBox.isChecked();
                        includeChars = charCheckBox.isChecked();

                        if(cardType.getSystemType().equals("HS") &&  cardType.getID() <= 0) {
                            showToast("عفواً ، قم بإضافة باقة الهوتس بوت : "+cardType.getCardType() + "\nإلى التطبيق لتتمكن من إضافة وتوليد كروت هوت سبوت");
                            Intent intent = new Intent(context, ActivityCardAgentInfoData.class);
                            ActivityCardAgentInfoData.isAdd = false;
                            ActivityCardAgentInfoData.sysT = cardType.getSystemType();
                            ActivityCardAgentInfoData.cardType = cardType;
                            startActivity(intent);
                            return;
                        }
                        new LoadPrepearCardList().execute("");

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });

            generationOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any id other than the two username options, including -1 when the group is
                    // cleared, selects mode 3.
                    if( checkedId == R.id.rbtnUserName) {
                        generationMode = 1;
                    } else if(checkedId == R.id.rbtnUserNameAll) {
                        generationMode = 2;
                    } else {
                        generationMode = 3;
                    }
                }
            });

            cardListView = findViewById(R.id.lstVData);
            recordCountText = findViewById(R.id.txtCountRecords);

            if(jsonClient == null) jsonClient = new JSONClass(context);


        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
    /**
     * Serializes cardList with Gson in the background, then on the UI thread posts it with the
     * user, package and code IDs to the server. doInBackground returns null on success or the
     * error text on failure. onPostExecute sends the request in either case with whatever
     * cardListJson holds.
     */
    private class LoadJSONInsert extends AsyncTask<String, String, String> {

        String result = null;
        JSONObject jObject = null;
        String cardListJson = "";

        @Override
        protected String doInBackground(String... arg0) {

            try {
                if(jsonClient == null) jsonClient = new JSONClass(context);
                Gson g = new Gson();
                cardListJson = g.toJson(cardList);
            } catch (Exception ex) {
                result = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return result;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            result = s;
            try {
                JSONObject jSendObject = new JSONObject();
                // lstCard carries the card array as a JSON string nested inside this object. pID
                // sends the current pId, which stays -1 until an earlier insert on this screen
                // sets it.
                jSendObject.put("userID",MainActivity.user.getAccountID()+"");
                jSendObject.put("pID",pId);
                jSendObject.put("code",codeId);
                jSendObject.put("typeID",cardType.getID());
                jSendObject.put("cardType",cardType.getCardType());
                jSendObject.put("lstCard",cardListJson);
                jSendObject.put("userInfo",MainActivity.user.getUserInfo()+"");
                String url = AnApp.anwar+"IACTCI";

                // The callback expects an object whose "IACTCI" member is a string holding a JSON
                // array. If parsing fails, the response is treated as an error, and a response
                // containing the unauthorized phrase sends the user to login.
                jsonClient.AnServerData(Request.Method.POST, url, jSendObject, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String objResult) {
                        result=objResult;
                        try {
                            jObject = new JSONObject(result);
                            resultJsonArray = new JSONArray();
                            resultJsonArray = new JSONArray(jObject.getString("IACTCI"));
                        } catch (JSONException e) {
                            try {
                                if (result.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    // The raw response is added to the error toast only when it
                                    // does not contain MainActivity.url.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n" + (result.toString().contains(MainActivity.url) ? "" : "\n" + result));

                                }
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                            } catch (Exception ex) {
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                            } catch (Exception ex) {
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        }
                        try {

                            // Each element overwrites pId and notes, so the last element of the
                            // array decides the outcome. An empty array leaves both at their
                            // earlier values.
                            success = resultJsonArray.length();
                            if (success > 0) {
                                for (int i = 0; i < resultJsonArray.length(); i++) {
                                    lastJsonObject = resultJsonArray.getJSONObject(i);
                                    pId  = lastJsonObject.getLong("ID");
                                    notes  = lastJsonObject.getString("notes");
                                }
                            }

                            hideProgress();
                            if (result.contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }

                            if (pDialog.isShowing()) pDialog.dismiss();

                            // A non-positive ID shows notes in a dialog and stops. A positive ID
                            // marks ActivityCardAgentInfoCardInfo as edited, shows notes briefly
                            // and starts the router upload for the package's system type.
                            if(pId <= 0) {
                                showMessageDialog(notes);
                            } else {
                                ActivityCardAgentInfoCardInfo.isEdited = true;
                                showToast(notes);
                                if (cardType.getSystemType().equals("UM")) {
                                    new LoadJSONDataMikAddUM().execute("");
                                } else {
                                    new LoadJSONDataMikAddHS().execute("");
                                }
                            }

                        } catch (Exception e) {
                            if (pDialog.isShowing()) pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }

                });
            } catch (Exception ex) {
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage( "جاري إضافة "+cardType.doubleToStringNoDecimal(cardList.size())+" كرت  تابعة للباقة : "+cardType.getCardType() + "..." );
            pDialog.setCancelable(false);
            showProgress(context,"جاري إضافة "+cardType.doubleToStringNoDecimal(cardList.size())+" كرت  تابعة للباقة : "+cardType.getCardType() + "..." , false);
        }
    }

    /**
     * Connects to the router with the stored address, port and credentials, and turns cardList
     * into a quoted, comma-separated list (plus passwords in modes 2 and 3). It builds the
     * user-manager script with the label that matches generatedMode, stores it under the fixed
     * name ScriptAly and runs it. The return value is the success message, a connection-failure
     * text or an exception text, and onPostExecute shows it.
     */
    private class LoadJSONDataMikAddUM extends AsyncTask<String, String, String> {

        String result = null;
        String cardNoList = "";
        String cardPassList = "";

        List<Map<String, String>> lRows = null;
        @Override
        protected String doInBackground(String... arg0) {
            String successStr = "";
            ApiConnection con = null;

            try {

                // Uses a 45000 ms timeout for connecting and 120000 ms for the following commands.
                // Port is stored as text, so a non-numeric value throws NumberFormatException into
                // the catch below.
                con = ApiConnection.connect(SocketFactory.getDefault(), AnAppMikrotik.IP,Integer.parseInt(AnAppMikrotik.Port),45000);
                con.setTimeout(120000);
                con.login(AnAppMikrotik.UserName, AnAppMikrotik.Password);

                if (con.isConnected()) {
                    String script = "";

                    if (generatedMode == 1) {
                        // Example: cards ab12 and cd34 give "\"ab12\",\"cd34\"", the form the
                        // script's :toarray expects. The first entry is written before the loop so
                        // commas fall only between entries.
                        cardNoList += "\"" + cardList.get(0).cardNo + "\"";
                        for (int ii = 1; ii < cardList.size(); ii++) {
                            cardNoList += ",\"" + cardList.get(ii).cardNo + "\"";
                        }
                        script = AddCardUserManagerScript(cardNoList, cardPassList, cardType.getCardType(), AnAppMikrotik.UserManagerAdminName, AnAppMikrotik.CurrentVersion, AnAppMikrotik.NewVersion, "كلمة سر فارغة", firstUseChecked);
                    }else if (generatedMode == 2) {
                        cardNoList += "\"" + cardList.get(0).cardNo + "\"";
                        cardPassList += "\"" + cardList.get(0).cardPass + "\"";
                        for (int ii = 1; ii < cardList.size(); ii++) {
                            cardNoList += ",\"" + cardList.get(ii).cardNo + "\"";
                            cardPassList += ",\"" + cardList.get(ii).cardPass + "\"";
                        }
                        // Mode 2 builds cardPassList but passes the equal-password label, so the
                        // script reuses each username as password. Mode 3 passes the different
                        // label, and the script reads each password from the list.
                        script = AddCardUserManagerScript(cardNoList, cardPassList, cardType.getCardType(), AnAppMikrotik.UserManagerAdminName, AnAppMikrotik.CurrentVersion, AnAppMikrotik.NewVersion, "متساويين", firstUseChecked);
                    } else {
                        cardNoList += "\"" + cardList.get(0).cardNo + "\"";
                        cardPassList += "\"" + cardList.get(0).cardPass + "\"";
                        for (int ii = 1; ii < cardList.size(); ii++) {
                            cardNoList += ",\"" + cardList.get(ii).cardNo + "\"";
                            cardPassList += ",\"" + cardList.get(ii).cardPass + "\"";
                        }
                        script = AddCardUserManagerScript(cardNoList, cardPassList, cardType.getCardType(), AnAppMikrotik.UserManagerAdminName, AnAppMikrotik.CurrentVersion, AnAppMikrotik.NewVersion, "مختلفين", firstUseChecked);
                    }
                    // Looks up any existing script named ScriptAly. If at least one row comes
                    // back, it is removed below before the new source is added under the same
                    // name.
                    lRows = con.execute("/system/script/print where name="+"ScriptAly");

                    successStr=lRows.size()+"\n";
                    if (lRows != null) {
                        if(lRows.size()>0) {
                            for (int indx = 0; indx < lRows.size(); indx++) {
                                lastJsonObject = new JSONObject(lRows.get(indx));
                                String aName = lastJsonObject.getString(".id");
                            }

                        }
                    }

                    // Replace any previous copy of the script before adding the new one
                    if (lRows != null) {
                        if(lRows.size()>0) {
                            lRows = con.execute("/system/script/remove  numbers=" + "ScriptAly");
                        }
                    }

                    // The source is the single-quoted text from AddCardUserManagerScript, so the
                    // whole loop travels as one argument.
                    lRows = con.execute("/system/script/add name="+"ScriptAly"+" source="+script);

                    if (lRows != null) {
                        if(lRows.size()>0) {
                            for (int indx = 0; indx < lRows.size(); indx++) {
                                lastJsonObject = new JSONObject(lRows.get(indx));
                            }
                        }

                    }

                    // Running the script is the step that creates the users. Success means the run
                    // command returned at least one row; a null or empty reply yields the generic
                    // error code text.
                    lRows = con.execute( "/system/script/run number="+"ScriptAly");

                    if (lRows != null) {
                        if(lRows.size()>0) {
                            for(Map<String,String> mm : lRows) {
                            }
                            successStr="تم إضافة الكروت في الميكروتيك بنجاح";
                        } else {
                            successStr="SCR_C_I Error" ;
                        }
                    } else {
                        successStr= "SCR_C_I Error" ;
                    }

                    // Closed here on the normal path. The catch closes it too, ignoring a failure
                    // to close.
                    con.close();
                }
                else {
                    successStr= "لم يتم الإتصال بالميكروتيك\n" +
                                "يرجى التأكد من العنوان أو المستخدم وكلمة السر" ;
                    return  successStr;
                }
            }catch (Exception ex) {
                if (con != null) {
                    try {
                        con.close();
                    } catch (Exception ignored) {
                    }
                }
                try {
                    // The exception text is appended to whatever successStr already held, such as
                    // the row count written after the lookup.
                    successStr += "\n Exception Mikrotik :\n" + ex.getMessage();
                } catch (Exception e) {
                    successStr += "\nThere's an error, that's all I know right now.. :\n" + e.getMessage();
                }
            }
            return successStr;
        }

        /**
         * Success is recognised by the success word that only the success message contains; the
         * activity then finishes. Any other text goes into a dialog so the user can read or share
         * it.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                result = s;
                hideProgress();
                if (result.contains("بنجاح")) {
                    showToast(result);
                    finish();
                } else {
                    showMessageDialog(result);
                }

            } catch (Exception ex) {
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            // The message counts cardCount, the requested number, which can differ from
            // cardList.size() after deletions or skipped duplicates.
            pDialog.setMessage( "جاري إضافة : " + cardType.doubleToStringNoDecimal(cardCount)+" كرت للباقة "+cardType.getCardType()+" في الميكروتيك...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري إضافة : " + cardType.doubleToStringNoDecimal(cardCount)+" كرت للباقة "+cardType.getCardType()+" في الميكروتيك...",false);

        }
    }

    /**
     * Adds each card as a hotspot user with one API command per card instead of a script. Byte and
     * uptime limits come from the package's size and hours, and an optional comment and email
     * carry package and time details. The first command that throws ends the loop, and the
     * remaining cards are not sent.
     */
    private class LoadJSONDataMikAddHS extends AsyncTask<String, String, String> {

        String result = null;

        @Override
        protected String doInBackground(String... arg0) {
            String successStr = "";

            ApiConnection con = null;
            try {

                con = ApiConnection.connect(SocketFactory.getDefault(), AnAppMikrotik.IP,Integer.parseInt(AnAppMikrotik.Port),45000);
                con.setTimeout 	( 120000);
                con.login(AnAppMikrotik.UserName, AnAppMikrotik.Password);

                if (con.isConnected()) {

                    // Locale.US keeps the month abbreviation and digits in English regardless of
                    // the device language. The 12-hour "hh" pattern carries no AM/PM marker.
                    String date = new SimpleDateFormat("MMM/dd/yyyy",Locale.US).format(new Date());
                    String time = new SimpleDateFormat("hh:mm:ss",Locale.US).format(new Date());

                    // This header is replaced on success. It stays in the text only when an
                    // exception ends the work, because the catch appends to it.
                    successStr += "AnDateTime : " + date + "\n" + "AnTime : " + time + "\n";

                    // When permissionChecked, email is the licence, "!", the package name, "%",
                    // the cost with thousand separators removed, then a fixed suffix. comment is
                    // the date, "#", the time, "%", then true or false for first use. When
                    // unchecked both are empty and left out of the command.
                    String cardEmail=permissionChecked?cardType.getCardLisence()+"!"+cardType.getCardType()+"%"+cardType.doubleToStringNoDecimal(cardType.getCostAmount()).replace(",","") + "@h.npdf":"";
                    String cardComment=permissionChecked?date+"#"+time+"%"+firstUseChecked:"";


                    // Size text containing ميجا is multiplied by 1024×1024, and anything else by
                    // 1024³, after the unit words are stripped and the rest is parsed as a long.
                    // Example: "500 ميجا" gives 524288000 bytes, and "2 جيجا" gives 2147483648,
                    // beyond the int range.
                    String cardlimit = cardType.getCardSize().contains("ميجا")||cardType.getCardSize().toLowerCase().equals("m")?
                            ((Long.parseLong(cardType.getCardSize().trim().replace(" ميجا","").replace(" جيجا","")) * 1024 * 1024) + ""):
                            ((Long.parseLong(cardType.getCardSize().trim().replace(" ميجا","").replace(" جيجا","")) * 1024 * 1024 * 1024) + "");
                    // The open value مفتوح gives 0. Otherwise the hour words are stripped and the
                    // command multiplies by 3600, so "3 ساعات" becomes 10800.0 seconds, printed
                    // with a decimal point because it is a double.
                    String cardTime = cardType.getHourTime().equals("مفتوح") ? "0" : cardType.getHourTime().trim().replace("ساعة","").replace(" ساعات","") + "";
                    String cardDays = cardType.getDays().equals("مفتوح") ? "" : cardType.getDays().trim().replace("يوم","").replace("يومين","").replace(" أيام","").replace("يوم","").replace(" يوم","") + "";

                    int sucScriptRun=0;
                    for (int ii = 0; ii < cardList.size(); ii++) {
                        // The password is omitted for cards whose cardPass is empty, as in mode 1.
                        // Comment and email are wrapped in single quotes so their separators stay
                        // inside one value.
                        con.execute("/ip/hotspot/user/add name="+cardList.get(ii).cardNo+" profile=\""+cardType.getCardType()+"\""+(cardList.get(ii).cardPass.equals("")?"":" password="+cardList.get(ii).cardPass)+" limit-uptime="+(Double.parseDouble(cardTime) * 60 * 60)+" limit-bytes-total="+cardlimit+" "+(cardComment.equals("")?"":" comment='"+cardComment+"'")+(cardEmail.equals("")?"":" email='"+cardEmail+"'"));
                        sucScriptRun++;
                    }


                    // sucScriptRun counts commands that returned without throwing. With a
                    // non-empty list, reaching this point means every card was sent.
                    if(sucScriptRun>0) {
                        successStr="تم إضافة الكروت في الميكروتيك بنجاح";
                    } else {
                        successStr="SCR_C_I Error" ;
                    }

                    con.close();
                }
                else {
                    successStr= "لم يتم الإتصال بالميكروتيك\n" +
                            "يرجى التأكد من العنوان أو المستخدم وكلمة السر" ;
                    return  successStr;
                }
            }catch (Exception ex) {
                if (con != null) {
                    try {
                        con.close();
                    } catch (Exception ignored) {
                    }
                }
                try {
                    successStr += "\n Exception Mikrotik :\n" + ex.getMessage();
                } catch (Exception e) {
                    successStr += "\nThere's an error, that's all I know right now.. :\n" + e.getMessage();
                }
            }
            return successStr;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                result = s;
                hideProgress();
                if (result.contains("بنجاح")) {
                    showToast(result);
                    finish();
                } else {
                    showMessageDialog(result);
                }

            } catch (Exception ex) {
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage( "جاري إضافة : " + cardType.doubleToStringNoDecimal(cardCount)+" كرت للباقة "+cardType.getCardType()+" في الميكروتيك...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري إضافة : " + cardType.doubleToStringNoDecimal(cardCount)+" كرت للباقة "+cardType.getCardType()+" في الميكروتيك...",false);

        }
    }

    /**
     * Connects with the stored router credentials and builds the quoted list of selectedCards
     * numbers. It replaces the ScriptAly script with the contents of script and runs it; a run
     * that returns rows counts as success. selectedCards must hold at least one card, since its
     * first element is read before the loop. Unlike the add tasks it sets no command timeout and
     * does not finish the activity on success.
     */
    private class LoadJSONDataMikDeleteUM extends AsyncTask<String, String, String> {

        String result = null;
        String cardNoList = "";
        List<Map<String, String>> lRows = null;
        @Override
        protected String doInBackground(String... arg0) {
            String successStr = "";
            ApiConnection con = null;

            try {

                con = ApiConnection.connect(SocketFactory.getDefault(), AnAppMikrotik.IP,Integer.parseInt(AnAppMikrotik.Port),45000);
                con.login(AnAppMikrotik.UserName, AnAppMikrotik.Password);

                if (con.isConnected()) {
                    String script = "";
                    cardNoList="";
                    cardNoList += "\"" + selectedCards.get(0).cardNo + "\"";
                    for (int ii = 1; ii < selectedCards.size(); ii++) {
                        cardNoList += ",\"" + selectedCards.get(ii).cardNo + "\"";
                    }
                    lRows = con.execute("/system/script/print where name="+"ScriptAly");

                    successStr=lRows.size()+"\n";
                    if (lRows != null) {
                        if(lRows.size()>0) {
                            for (int indx = 0; indx < lRows.size(); indx++) {
                                lastJsonObject = new JSONObject(lRows.get(indx));
                                String aName = lastJsonObject.getString(".id");
                            }
                        }
                    }

                    if (lRows != null) {
                        if(lRows.size()>0) {
                            lRows = con.execute("/system/script/remove  numbers=" + "ScriptAly");
                        }
                    }

                    lRows = con.execute("/system/script/add name="+"ScriptAly"+" source="+script);

                    if (lRows != null) {
                        if(lRows.size()>0) {
                            for (int indx = 0; indx < lRows.size(); indx++) {
                                lastJsonObject = new JSONObject(lRows.get(indx));
                            }
                        }

                    }

                    lRows = con.execute( "/system/script/run number="+"ScriptAly");

                    if (lRows != null) {
                        if(lRows.size()>0) {
                            successStr="تم حـذف الكروت من الميكروتيك بنجاح";
                            for(Map<String,String> mm : lRows) {
                            }
                        } else {
                            successStr="SCR_C_I Error" ;
                        }
                    } else {
                        successStr= "SCR_C_I Error" ;
                    }
                    // Closed on the normal path. The catch also closes the connection and appends
                    // the exception text to any row count already written.
                    con.close();
                }
                else {
                    successStr= "لم يتم الإتصال بالميكروتيك\n" +
                            "يرجى التأكد من العنوان أو المستخدم وكلمة السر" ;
                    return  successStr;
                }
            }catch (Exception ex) {
                if (con != null) {
                    try {
                        con.close();
                    } catch (Exception ignored) {
                    }
                }
                try {
                    successStr += "\n Exception Mikrotik :\n" + ex.getMessage();
                } catch (Exception e) {
                    successStr += "\nThere's an error, that's all I know right now.. :\n" + e.getMessage();
                }
            }
            return successStr;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                result = s;
                hideProgress();
                if (result.contains("بنجاح")) {
                    showToast(result);
                } else {
                    showMessageDialog(result);
                }

            } catch (Exception ex) {
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            // Counts selectedCount, the unsold cards chosen in the last delete click.
            pDialog.setMessage( "جاري حـذف : " + cardType.doubleToStringNoDecimal(selectedCount)+" كرت تابع للباقة "+cardType.getCardType()+" من الميكروتيك...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري حـذف : " + cardType.doubleToStringNoDecimal(selectedCount)+" كرت تابع للباقة "+cardType.getCardType()+" من الميكروتيك...",false);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

}
