/*
 * Lets a user compose a multiple-choice competition question, with its choices, winner count,
 * prize, start and end dates and 12-hour start and end times, then posts it to the server. Text
 * watchers, radio listeners and date pickers copy input into the shared currentQuestion and
 * choices as the user edits. The add-question button re-reads every field, validates it, numbers
 * the choices and asks for confirmation. Confirming runs LoadJSONSend, which shows a progress
 * dialog and POSTs the question and choices as Gson strings. It then reads the server's IWAC array
 * to decide whether to finish, show the server's notes in a dialog, or send the user to login.
 */
package com.dranolin.wifiyemenapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardAgentComititionNewAddQ extends AppCompatActivity {


    Button btnAddQuestion,btnStartDate,btnEndDate,btnAddChoice;
    EditText editQuestion,editChoice,editWinnerCount,editPrizeAmount,editDateStart,editDateEnd,editStartHour,
            editStartMinute,editEndHour,editEndMinute;
    CheckBox checkCorrect;
    ListView choicesList;
    RadioGroup groupStartType,groupEndType;
    RadioButton radioStartAm,radioEndAm;
    /**
     * The question being built; watchers, pickers, radio listeners and the add button all write
     * into it, and LoadJSONSend serializes it with Gson.
     */
    ComititionQustion currentQuestion;
    ComititionChoice currentChoice;
    /**
     * Choices in the order they were added; that order later becomes each choice's secondId,
     * starting at 1.
     */
    ArrayList<ComititionChoice> choices;
    ComititionChoiceList choiceAdapter;
    Context context;
    JSONClass jsonHelper;
    JSONObject currentItem;
    JSONArray resultArray;
    /**
     * Both start at -1 and are sent as "code" and "pID"; recordId is then overwritten by the "ID"
     * of the last item in the server reply.
     */
    long code = -1,recordId = -1;
    /**
     * Number of items in the last IWAC reply array; zero means no result message is shown.
     */
    private int success = 0;
    /**
     * The "notes" text of the last reply item; searching it for بنجاح or دخول غير مصرح decides the
     * outcome.
     */
    String notes = "";
    /**
     * Holds the most recently built dialog; its button listeners cancel through this field, so
     * opening a new dialog replaces the one they close.
     */
    AlertDialog alertDialog = null;

    public static boolean isMustShow = false;

    public static Intent startActivity;

    private Dialog mDialog;

    /**
     * Creates a fresh untitled dialog from a custom layout and keeps it in mDialog so hideProgress
     * can dismiss it later; when cancelable is false, neither back nor an outside touch closes it.
     */
    public void showProgress(Context context, String text, boolean cancelable)
    {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progressText = (TextView) mDialog.findViewById(R.id.progress_text);
        progressText.setText(text);
        progressText.setVisibility(View.VISIBLE);


        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * Dismisses and forgets the progress dialog; because of the null check, calling it again, as
     * several reply paths and onDestroy do, does nothing.
     */
    public void hideProgress()
    {
        if( mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Formats both dates as year-MM-DD, padding a one-digit month or day with a zero (month 3
     * becomes "03", day 12 stays "12"), and copies the text into currentQuestion. month and month2
     * must already be 1-based here.
     */
    void updateDateFields()
    {
        editDateStart.setText(""+year+"-"+(((month <=9)?"0":"")+month) +"-"+(((day <=9)?"0":"")+day));
        currentQuestion.dateStart = editDateStart.getText().toString();

        editDateEnd.setText(""+year2+"-"+(((month2 <=9)?"0":"")+month2) +"-"+(((day2 <=9)?"0":"")+day2));
        currentQuestion.dateEnd = editDateEnd.getText().toString();
    }

    /**
     * Keeps currentQuestion.question in step with the question box on every keystroke; if reading
     * the text throws, the question is cleared and a toast shows the error.
     */
    TextWatcher questionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try
            {
                currentQuestion.question = editQuestion.getText().toString();
            }
            catch (Exception ex)
            {
                currentQuestion.question = "";
                showToast("Choice Text Error :\n"+ex.getMessage());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try
            {
                currentChoice.text = editChoice.getText().toString();
            }
            catch (Exception ex)
            {
                currentChoice.text = "";
                showToast("Choice Text Error :\n"+ex.getMessage());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Shared by all six number boxes. A change in any one of them re-parses all six in a fixed
     * order, so the model always reflects the whole form.
     */
    TextWatcher numbersWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // An empty box counts as 0; for example, winners "3" and an empty prize give countWiner 3
        // and prizeAmount 0.0. If one box fails to parse, the boxes before it keep their new
        // values, the ones after it keep their old ones, and a toast reports the error.
        @Override
        public void afterTextChanged(Editable s) {
            try
            {
                currentQuestion.countWiner = Integer.parseInt(((editWinnerCount.getText().toString().isEmpty()) ? "0":editWinnerCount.getText().toString()));
                currentQuestion.prizeAmount = Double.parseDouble(((editPrizeAmount.getText().toString().isEmpty()) ? "0":editPrizeAmount.getText().toString()));

                currentQuestion.timeStartHour = Integer.parseInt((( editStartHour.getText().toString().isEmpty() )? "0": editStartHour.getText().toString()));
                currentQuestion.timeStartMinute = Integer.parseInt((( editStartMinute.getText().toString().isEmpty() )? "0": editStartMinute.getText().toString()));

                currentQuestion.timeEndHour = Integer.parseInt((( editEndHour.getText().toString().isEmpty() )? "0": editEndHour.getText().toString()));
                currentQuestion.timeEndMinute = Integer.parseInt((( editEndMinute.getText().toString().isEmpty() )? "0": editEndMinute.getText().toString()));
            }
            catch (Exception ex)
            {
                showToast("Choice Text Error :\n"+ex.getMessage());
            }
        }
    };

    /**
     * Appends a new choice holding the given text and correct flag, and leaves currentChoice
     * pointing at it. Then it clears the input and checkbox so the next choice starts blank.
     */
    void addChoice(String choice,boolean isCorrect)
    {
        currentChoice = new ComititionChoice();
        currentChoice.text = choice;
        currentChoice.isCorrect = isCorrect;
        choices.add(currentChoice);

        editChoice.setText("");
        checkCorrect.setChecked(false);

        // The adapter is rebuilt around the whole list on every add rather than notified. It is
        // also published through the static ComititionChoiceList.comititionChoiceList, which
        // onDestroy clears.
        if( choiceAdapter != null)
            choiceAdapter = null;
        choiceAdapter = new ComititionChoiceList(context,choices,true);
        ComititionChoiceList.comititionChoiceList = choiceAdapter;
        choicesList.setAdapter(ComititionChoiceList.comititionChoiceList);
    }

    /**
     * Shows a non-cancelable dialog, so only its buttons close it. isAternativeButton decides
     * whether Cancel is shown, and modelId picks what OK runs.
     */
    void showConfirmDialog(String message,boolean isAternativeButton,int modelId)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMsg = (TextView) view.findViewById(R.id.txtMessage);
            Button btnOK    = (Button) view.findViewById(R.id.btnOK);
            final Button btnCancel = (Button) view.findViewById(R.id.btnCancel);


            if(!isAternativeButton)
                btnCancel.setVisibility(View.GONE);
            else
                btnCancel.setVisibility(View.VISIBLE);

            ImageView imgSend = (ImageView) view.findViewById(R.id.imgSend);
            // The share icon sends the app name plus the message as plain text through the system
            // chooser.
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)+"\n"+message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة"));
                    }
                    catch (Exception ex)
                    {
                        showToast(ex.getMessage());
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
                    try
                    {
                        // Only modelId 1 maps to an action, which submits the question; any other
                        // id just toasts. The dialog closes after either path.
                        switch (modelId)
                        {
                            case 1:
                                submitQuestion();
                                break;

                            default:
                                showToast("خيار خاطئ");
                                break;
                        }

                        alertDialog.cancel();
                    }
                    catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });

            txtMsg.setText(message);
            builder.setView(view);
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
        catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }

    /**
     * Starts the upload; each call creates a new task, because an AsyncTask instance can run only
     * once.
     */
    void submitQuestion()
    {
        new LoadJSONSend().execute("");
    }

    /**
     * Same custom alert layout as the confirm dialog, but with no Cancel button wired; it shows
     * the server's notes after a failed add.
     */
    void showMessageDialog(String message)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMsg = (TextView) view.findViewById(R.id.txtMessage);
            final Button btnOK    = (Button) view.findViewById(R.id.btnOK);

            ImageView imgSend = (ImageView) view.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)+"\n"+message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة"));
                    }
                    catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the screen only when the add looks successful, meaning a positive
                    // recordId or notes containing بنجاح. When LoadJSONSend opens this dialog,
                    // neither holds, so OK just closes the dialog.
                    if( recordId > 0 || notes.toString().replace("\n"," ").toString().contains("بنجاح"))
                    {
                        finish();
                    }
                    alertDialog.cancel();
                }
            });

            txtMsg.setText(message);
            builder.setView(view);
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent_comitition_new_add_q);
        try
        {context = this;
            try {getActionBar().hide();} catch (Exception ex){}
            try {getSupportActionBar().hide();} catch (Exception ex){}

            // The model objects are created before the watchers are attached below, because
            // attaching and then calling setText fires the watchers, which write into these
            // objects.
            if( currentQuestion == null )
                currentQuestion = new ComititionQustion();

            if( currentChoice == null )
                currentChoice = new ComititionChoice();

            if( choices == null )
                choices = new ArrayList<>();


            btnAddQuestion = (Button) findViewById(R.id.btnAddQustion);
            btnAddQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // The checks run in form order and stop at the first failure, focusing the
                        // offending field. The time boxes are not checked here because they are
                        // checked after parsing below.
                        if( editQuestion.getText().toString().trim().isEmpty() )
                        {
                            showToast("عفواً ، قم بإدخـال السؤال");
                            editQuestion.requestFocus();
                            return;
                        }
                        else if(choices == null || choices.size() <= 0)
                        {
                            showToast("عفواً ، قم بإدخـال خيـارات السؤال");
                            editChoice.requestFocus();
                            return;
                        }
                        else if(editWinnerCount.getText().toString().isEmpty())
                        {
                            showToast("عفواً ، قم بإدخـال عدد الفائزين بالمسابقة");
                            editWinnerCount.requestFocus();
                            return;
                        }
                        else if(editPrizeAmount.getText().toString().isEmpty())
                        {
                            showToast("عفواً ، قم بإدخـال رصيد جائزة المسابقة");
                            editPrizeAmount.requestFocus();
                            return;
                        }
                        else if(editDateStart.getText().toString().isEmpty())
                        {
                            showToast("عفواً ، قم بإدخـال تاريخ بدء المسابقة");
                            editDateStart.requestFocus();
                            return;
                        }
                        else if( editDateEnd.getText().toString().isEmpty() )
                        {
                            showToast("عفواً ، قم بإدخـال تاريخ إنتهـاء المسابقة");
                            editDateEnd.requestFocus();
                            return;
                        }
                        else
                        {
                            // Every field is re-read here instead of relying only on the watchers,
                            // so the model matches the form at the moment of confirming.
                            currentQuestion.question = editQuestion.getText().toString().trim().toString();
                            currentQuestion.countWiner = Integer.parseInt(((editWinnerCount.getText().toString().isEmpty()) ? "0":editWinnerCount.getText().toString()));

                            currentQuestion.prizeAmount = Double.parseDouble((((editPrizeAmount.getText().toString()).isEmpty()) ? "0":editPrizeAmount.getText().toString()));
                            currentQuestion.dateStart = ((editDateStart.getText().toString()).isEmpty()?"":editDateStart.getText().toString());
                            currentQuestion.dateEnd = (((editDateEnd.getText().toString()).isEmpty()) ? "":editDateEnd.getText().toString());

                            currentQuestion.timeStartHour = Integer.parseInt((( editStartHour.getText().toString().isEmpty() )? "0": editStartHour.getText().toString()));
                            currentQuestion.timeStartMinute = Integer.parseInt((( editStartMinute.getText().toString().isEmpty() )? "0": editStartMinute.getText().toString()));

                            currentQuestion.timeEndHour = Integer.parseInt((( editEndHour.getText().toString().isEmpty() )? "0": editEndHour.getText().toString()));
                            currentQuestion.timeEndMinute = Integer.parseInt((( editEndMinute.getText().toString().isEmpty() )? "0": editEndMinute.getText().toString()));

                            // Hours must be 1 to 12 because AM or PM comes from the radio groups;
                            // for example, 0 or 13 is rejected. Minutes are not range-checked.
                            if( currentQuestion.timeStartHour <= 0 || currentQuestion.timeStartHour > 12 )
                            {
                                showToast("عفواً قم بإدخـال ساعة بدء المسابقة" + "\n"+"ويجب أن تكون بصيغة 12 ساعة");
                                editStartHour.requestFocus();
                                return;
                            }
                            else if( currentQuestion.timeEndHour <= 0 || currentQuestion.timeEndHour > 12 )
                            {
                                showToast("عفواً قم بإدخـال ساعة إنتهاء المسابقة"+ "\n"+"ويجب أن تكون بصيغة 12 ساعة");
                                editEndHour.requestFocus();
                                return;
                            }

                            // Numbers the choices from 1 in list order, writing the number into
                            // each choice's secondId so it travels with the upload. Correct
                            // choices are marked with √ in the summary text.
                            String choicesText = "";
                            for(int i = 0; i < choices.size(); i++) {
                                choices.get(i).secondId = (i + 1);
                                choicesText += (choices.get(i).secondId)+"- "+choices.get(i).text + ((choices.get(i).isCorrect)?" √":"")+"\n";
                            }

                            String message = "السؤال\n"+currentQuestion.question+"\n"
                                    +"الخيارات\n"+""+choicesText+""
                                    +"\n"+"إعدادات السؤال"
                                    +"\n"+"عدد الفائزين : "+currentQuestion.countWiner+" _ "+"جائزة الفائزين : "+currentQuestion.prizeAmount
                                    +"\n"+"يبدأ من تاريخ : "+currentQuestion.dateStart
                                    +"\n"+"وقت بدء السؤال للمشتركين"+"\n"+currentQuestion.timeStartHour+":"+currentQuestion.timeStartMinute+" "+currentQuestion.startTimeType
                                    +"\n"+"ينتهي في تاريخ : "+currentQuestion.dateEnd
                                    +"\n"+"وقت إنتهاء السؤال للمشتركين"+"\n"+currentQuestion.timeEndHour+":"+currentQuestion.timeEndMinute+" "+currentQuestion.endTimeType;
                            // Shows the full summary as a long toast before asking for
                            // confirmation; only the question text appears in the confirm dialog
                            // itself.
                            showToast(message);

                            message = "هل تريد بالفعل إضافة السؤال الجديد : \n"+ currentQuestion.question+"\n"+"بالفعل؟";
                            showConfirmDialog(message,true,1);
                        }
                    }
                    catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });

            editQuestion = (EditText) findViewById(R.id.eTxtQustion);
            // The watcher is attached before setText, so restoring the text copies it straight
            // back into currentQuestion.question.
            editQuestion.addTextChangedListener(questionWatcher);
            editQuestion.requestFocus();
            editQuestion.setText(currentQuestion.question);

            editChoice = (EditText) findViewById(R.id.eTxtChoice);
            checkCorrect = (CheckBox) findViewById(R.id.chkCorrect);
            btnAddChoice = (Button) findViewById(R.id.btnAddChoice);
            btnAddChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addChoice((editChoice.getText().toString()),(checkCorrect.isChecked()));
                }
            });

            choicesList = (ListView) findViewById(R.id.lstVData);

            editWinnerCount = (EditText) findViewById(R.id.eTxtCountWinner);
            editPrizeAmount = (EditText) findViewById(R.id.eTxtPrizeAmount);
            editStartHour = (EditText) findViewById(R.id.eTxtStartHour);
            editStartMinute = (EditText) findViewById(R.id.eTxtStartMinute);
            editEndHour = (EditText) findViewById(R.id.eTxtEndHour);
            editEndMinute = (EditText) findViewById(R.id.eTxtEndMinute);
            editDateStart = (EditText) findViewById(R.id.eTxtDate1);
            editDateEnd = (EditText) findViewById(R.id.eTxtDate2);

            // Number boxes share one watcher, while date boxes have none: dates reach the model
            // only through updateDateFields and the picker listeners.
            editWinnerCount.addTextChangedListener(numbersWatcher);
            editPrizeAmount.addTextChangedListener(numbersWatcher);
            editStartHour .addTextChangedListener(numbersWatcher);
            editStartMinute.addTextChangedListener(numbersWatcher);
            editEndHour.addTextChangedListener(numbersWatcher);
            editEndMinute.addTextChangedListener(numbersWatcher);

            btnStartDate = (Button) findViewById(R.id.btnFrom);
            btnEndDate = (Button) findViewById(R.id.btnTo);

            // 999 and 888 are the dialog ids that onCreateDialog maps to the start and end date
            // pickers.
            btnStartDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        showDialog(999);
                    }
                    catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });

            btnEndDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        showDialog(888);
                    }
                    catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });

            groupStartType = (RadioGroup) findViewById(R.id.rgStart);
            groupEndType = (RadioGroup) findViewById(R.id.rgEnd);
            radioStartAm = (RadioButton) findViewById(R.id.rbtnSAm);
            radioEndAm = (RadioButton) findViewById(R.id.rbtnEAm);

            // The AM or PM marker is written only when the selection changes, and it comes from
            // whether the AM button is checked; any other checked button counts as PM.
            groupStartType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    currentQuestion.startTimeType = ((radioStartAm.isChecked())?"ص":"م");
                }
            });

            groupEndType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    currentQuestion.endTimeType = ((radioEndAm.isChecked())?"ص":"م");
                }
            });

            if( calendar == null )
                calendar = Calendar.getInstance();

            // Both dates default to today on a first fill. Calendar months start at 0, so 1 is
            // added to keep month 1-based, as updateDateFields expects.
            if( editDateStart.getText().toString().isEmpty() )
            {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                month = month+1;
                day = calendar.get(Calendar.DAY_OF_MONTH);

                year2 = year;
                month2 = month;
                day2 = day;
                updateDateFields();
            }
        }
        catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows the message in a custom, vertically centred long toast; if building that view fails,
     * it falls back to a plain toast carrying the error.
     */
    void showToast(String message)
    {
        try
        {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_anwar_toast, (ViewGroup) findViewById(R.id.anwar_toast_layout));
            TextView txtToastMessage = (TextView) layout.findViewById(R.id.txtToastMsg);
            txtToastMessage.setText(message);
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        }catch (Exception ex) {Toast.makeText(getBaseContext(),"Show Toast Error :\n"+ex.getMessage(), Toast.LENGTH_LONG).show();}
    }

    /**
     * Opens the login screen through an action-string intent after a notice, but does not finish
     * this activity.
     */
    void redirectToLogin()
    {
        try
        {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN"));
        }
        catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // The static adapter is cleared only if it is still the one on this screen's list, so an
        // adapter set by another screen is left alone.
        if (choicesList != null && ComititionChoiceList.comititionChoiceList == choicesList.getAdapter())
            ComititionChoiceList.comititionChoiceList = null;
        hideProgress();
        super.onDestroy();
    }

    /**
     * month and month2 are kept 1-based (1 to 12); they are converted back to 0-based only when a
     * picker is opened.
     */
    private int year,month, day,year2,month2,day2;
    private Calendar calendar;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:
                // DatePickerDialog expects a 0-based month, hence month-1; for example, a stored 3
                // opens on index 2.
                return new DatePickerDialog(this, myDateListener, year, month-1, day);
            case 888:
                // The end-date picker opens at the end date, year2/month2/day2.
                return new DatePickerDialog(this, myDateListener2, year2, month2-1, day2);
        }
        return null;
    }

    /**
     * Stores the picked start date, shifting the 0-based month up by one, and writes the padded
     * text to the box and the model, using the same format as updateDateFields.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view,
                                      int selectedYear, int selectedMonth, int selectedDay) {
                    year = selectedYear;
                    month = selectedMonth+1;
                    day = selectedDay;
                    editDateStart.setText(""+year+"-"+(((month <=9)?"0":"")+month) +"-"+(((day <=9)?"0":"")+day));
                    currentQuestion.dateStart = editDateStart.getText().toString();
                }
            };

    /**
     * The end-date counterpart; it fills year2, month2 and day2 and the end box the same way.
     */
    private DatePickerDialog.OnDateSetListener myDateListener2 = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view,
                                      int selectedYear, int selectedMonth, int selectedDay) {
                    year2 = selectedYear;
                    month2 = selectedMonth+1;
                    day2 = selectedDay;
                    editDateEnd.setText(""+year2+"-"+(((month2 <=9)?"0":"")+month2) +"-"+(((day2 <=9)?"0":"")+day2));
                    currentQuestion.dateEnd = editDateEnd.getText().toString();
                }
            };

    /**
     * Drives the upload: the background step only makes sure jsonHelper exists, and the request
     * itself is issued from onPostExecute on the UI thread.
     */
    private class LoadJSONSend extends AsyncTask<String, String, String> {
        String responseText = null;
        JSONObject responseJson = null;

        @Override
        protected void onPreExecute() {
            showProgress(context,"جاري إضافة السؤال الجديد الخاص بك...", false);
        }

        @Override
        protected String doInBackground(String... params) {
            // responseText stays null unless creating the helper throws, in which case it carries
            // the error text; either way onPostExecute builds the request next.
            try {
                if( jsonHelper == null )
                    jsonHelper = new JSONClass(context);
            } catch (Exception ex) {
                responseText = "There's an error, that's all I know right now.. :\n"+ ex.getMessage();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                responseText = result;

                // The question and the choice list are each sent as a Gson JSON string inside the
                // parameters, not as nested objects, so the receiver must parse those strings
                // again.
                JSONObject parms = new JSONObject();
                parms.put("userID", "" + MainActivity.user.getAccountID());
                parms.put("pID", recordId);
                parms.put("code", code);

                Gson gson = new Gson();
                String questionJson = gson.toJson(currentQuestion);
                String choicesJson = gson.toJson(choices);
                parms.put("qustion", questionJson);
                parms.put("lstCh", choicesJson);

                parms.put("userInfo", "" + MainActivity.user.getUserInfo());

                jsonHelper.AnServerData(Request.Method.POST, AnApp.anwar + "IWAC", parms, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        responseText = result;
                        try {
                            try {
                                // The reply must be a JSON object whose "IWAC" value is itself a
                                // JSON array held as a string. Anything else falls into the catch
                                // blocks below.
                                responseJson = new JSONObject(responseText);

                                resultArray = new JSONArray();
                                resultArray = new JSONArray(responseJson.getString("IWAC"));
                            }
                            catch (JSONException e)
                            {
                                // A reply that is not JSON is checked for the unauthorized-access
                                // phrase and sent to login. Otherwise a generic error is shown,
                                // with the raw reply appended unless it contains MainActivity.url.
                                if (responseText.contains("دخول غير مصرح"))
                                {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"+(!responseText.contains(MainActivity.url) ? "\n"+responseText : ""));
                                hideProgress();
                                return;
                            }
                            catch (Exception ex)
                            {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                hideProgress();
                                return;
                            }

                            // Only the last array item survives the loop. With two items, recordId
                            // and notes come from the second one, and success becomes 2.
                            success = resultArray.length();
                            for (int index = 0; index < resultArray.length(); index++) {


                                currentItem = resultArray.getJSONObject(index);
                                recordId = currentItem.getLong("ID");
                                notes = currentItem.getString("notes");
                            }
                            // The unauthorized check on notes runs before the success check, so
                            // such a reply always goes to login, even when items came back.
                            if( ((notes.toString()).toString()).replace("\n"," ").contains("دخول غير مصرح") )
                            {
                                hideProgress();
                                redirectToLogin();
                                return;
                            }

                            hideProgress();
                            if( success > 0)
                            {
                                // Success means a positive ID or notes containing بنجاح. Otherwise
                                // the notes are shown in a dialog and the form stays as it is.
                                if( recordId <= 0 && !(notes.toString()).contains("بنجاح") )
                                {
                                    showMessageDialog(notes);
                                }
                                else
                                {
                                    showToast(notes);

                                    // On success the form state is reset to fresh, empty objects
                                    // before the activity finishes.
                                    currentQuestion = null;
                                    currentChoice = null;
                                    if( choices != null)
                                        choices.clear();
                                    choiceAdapter = null;

                                    if( currentQuestion == null )
                                        currentQuestion = new ComititionQustion();

                                    if( currentChoice == null )
                                        currentChoice = new ComititionChoice();

                                    if( choices == null )
                                        choices = new ArrayList<>();

                                    finish();
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage());
                        }
                    }
                });

            }
            catch (Exception ex)
            {
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage());
            }
        }
    }
}
