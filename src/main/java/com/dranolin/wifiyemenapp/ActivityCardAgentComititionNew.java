/*
 * Runs a four-page wizard that collects a competition question, its answer choices, a winner
 * count, a prize, a start date and start and end times, then posts them to a server. A ViewPager
 * inflates one layout per page, and the adapter binds each page's widgets into activity fields.
 * Watchers and listeners copy input into the shared questionData object and the choices list as
 * the user types or taps. The Next button walks through the pages and refreshes the summary; on
 * the last page it starts LoadJSONSend, which serializes questionData and choices with Gson and
 * posts them. The reply decides whether the screen closes, a message dialog appears or the user is
 * sent to login.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all wizard state in instance fields shared by the adapter, the watchers and the upload
 * task. The static pagerAdapter and the static choice-list adapter are cleared in onDestroy only
 * while they still point at this instance's objects.
 */
public class ActivityCardAgentComititionNew extends AppCompatActivity {

    //----------------------------

    private ViewPager viewPager;
    /**
     * Static, so each new instance of the screen overwrites it in onCreate. onDestroy nulls it
     * only if it is still the adapter of this screen's pager.
     */
    static MyViewPagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    /**
     * Rebuilt from scratch by addBottomDots on every page change, one TextView per layout.
     */
    private TextView[] dots;
    private int[] layouts;
    private Button btnSkip, btnNext;

    //----------------------------
    Context context;

    //----- 1- تخص الشاشة الأولى ( أدخل السؤال ) -----//
    EditText questionEditText;
    //----- 2- تخص الشاشة الثانية ( ادخل خياراتك ) -----//
    EditText choiceEditText;
    CheckBox correctCheckBox;
    ListView choicesListView;
    Button addChoiceButton;
    //----- 3- تخص الشاشة الثالثة ( إعدادات السؤال ) -----//
    EditText countWinnerEditText, prizeAmountEditText;
    EditText dateEditText,startHourEditText,startMinuteEditText, endHourEditText,endMinuteEditText;
    RadioGroup startRadioGroup, endRadioGroup;
    RadioButton startAmRadio, startPmRadio, endAmRadio, endPmRadio;
    Button fromDateButton;
    /**
     * month is kept 1-based, so January is 1. onCreateDialog subtracts 1 before handing it to
     * DatePickerDialog, and onDateSet adds 1 back. year2, month2 and day2 copy the defaults set on
     * page 3.
     */
    private int year, month, day, year2, month2, day2;
    private Calendar calendar;
    private DatePicker datePicker;
    //----- 4- تخص الشاشة الرابعة (معلومات السؤال)  -----//
    TextView infoTextView;
    //---------------------
    //----- أساسيات للارسال -----//
    JSONArray jsonArray;
    JSONObject jsonObject;
    /**
     * Created lazily in doInBackground and reused by later sends.
     */
    JSONClass jsonClass;
    /**
     * Both are sent with every upload, as code and pID. pId starts at -1 and is replaced by the ID
     * in the last row of the server reply; a value above 0 counts as success.
     */
    long code = -1,pId = -1;
    /**
     * Number of rows in the last server reply.
     */
    private int success = 0;
    /**
     * Server notes from the last reply row. The message dialog's OK button also checks this field
     * to decide whether to close the screen.
     */
    String notes = "";
    //----- نسجيل البيانات -----//
    ComititionQustion questionData;
    /**
     * Replaced by a new object on each addChoice; choiceWatcher writes into whichever object it
     * holds at that moment.
     */
    ComititionChoice choice;
    /**
     * Every choice the user adds, in order. Each choice's list position becomes its 1-based
     * secondId in the summary and in the upload.
     */
    ArrayList<ComititionChoice> choices; // List
    ComititionChoiceList choiceList;
    //---------------------
    public static Intent startActivity;
    public static boolean isMustShow;



    private Dialog mDialog;
    /**
     * Receives the picked date, stores the month 1-based and writes the date as year-MM-DD with
     * zero padding. Example: picker month 0 and day 5 become month 1, and the text ends in -01-05.
     * The text is then copied into questionData.dateStart so the summary and the upload see it.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            ActivityCardAgentComititionNew.this.year = year;
            ActivityCardAgentComititionNew.this.month = month + 1;
            ActivityCardAgentComititionNew.this.day = day;
            ActivityCardAgentComititionNew.this.dateEditText.setText(new StringBuilder().append(ActivityCardAgentComititionNew.this.year).append("-").append(ActivityCardAgentComititionNew.this.month <= 9 ? "0" + ActivityCardAgentComititionNew.this.month : Integer.valueOf(ActivityCardAgentComititionNew.this.month)).append("-").append(ActivityCardAgentComititionNew.this.day <= 9 ? "0" + ActivityCardAgentComititionNew.this.day : Integer.valueOf(ActivityCardAgentComititionNew.this.day)).toString());
            ActivityCardAgentComititionNew.this.questionData.dateStart = ActivityCardAgentComititionNew.this.dateEditText.getText().toString();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the static references only while they still belong to this instance, so a newer
        // instance's adapters stay in place. hideProgress dismisses any open progress dialog
        // before the window goes away.
        if (viewPager != null && pagerAdapter == viewPager.getAdapter()) pagerAdapter = null;
        if (ComititionChoiceList.comititionChoiceList == choiceList)
            ComititionChoiceList.comititionChoiceList = null;
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set outside the try block so the views looked up below exist even if later
        // setup fails.
        setContentView(R.layout.activity_card_agent_comitition_new);

        try {
            context = this;

            try {
                // Each action-bar call has its own try block. With AppCompat, getActionBar may
                // return null, and that failure must not stop the support action bar from being
                // hidden.
                getActionBar().hide();
            } catch (Exception e) {
            }
            try {
                getSupportActionBar().hide();
            } catch (Exception e) {
            }

            // create the question data holders if missing
            if (questionData == null) questionData = new ComititionQustion();
            if (choice == null) choice = new ComititionChoice();
            if (choices == null) choices = new ArrayList<>();
            //------------------------------------

            // Making notification bar transparent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets the content draw under the status bar; changeStatusBarColor then makes the
                // bar transparent. Both take effect only on Lollipop and later.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }



            viewPager = (ViewPager) findViewById(R.id.view_pager);
            dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
            btnSkip = (Button) findViewById(R.id.btn_skip);
            btnNext = (Button) findViewById(R.id.btn_next);
            // Back is hidden on the first page; pageChangeListener shows it from the second page
            // on.
            btnSkip.setVisibility(View.GONE);

            // layouts of the question pages
            layouts = new int[]{
                    R.layout.comitition_qustion,
                    R.layout.comitition_choice,
                    R.layout.comitition_option,
                    R.layout.comitition_info
            };

            // adding bottom dots
            addBottomDots(0);

            // making notification bar transparent
            changeStatusBarColor();
            //-----
            pagerAdapter = new MyViewPagerAdapter();
            // Each activity instance creates its own adapter and stores it in the static field.
            viewPager.setAdapter(pagerAdapter);
            //-----

            viewPager.addOnPageChangeListener(pageChangeListener);

            // The skip button acts as Back: getItem(-1) is the page before the current one.
            // Because the button is hidden on page 0, the index stays at 0 or above in normal use,
            // and it is always below layouts.length.
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current = getItem(-1);
                    if (current < layouts.length) {
                        // move to previous screen
                        viewPager.setCurrentItem(current);
                    }
                }
            });

            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Example with four layouts: on index 2, current becomes 3, so the pager moves
                    // to the summary page. On index 3, current becomes 4, which is not below 4, so
                    // the question is sent.
                    int current = getItem(+1);
                    if (current < layouts.length) {
                        // move to next screen
                        viewPager.setCurrentItem(current);
                        //-------------///
                        if (infoTextView != null) {
                            String itemstr = "";
                            for (int i = 0; i < choices.size(); i++) {
                                // Renumbers each choice from 1 by its list position. With three
                                // choices where the second is correct, the lines read 1- text, 2-
                                // text √, 3- text.
                                choices.get(i).secondId = i + 1;
                                itemstr += choices.get(i).secondId + "- " + choices.get(i).text + (choices.get(i).isCorrect ? " √" : "") + "\n";
                            }

                            itemstr = "السؤال\n" + questionData.question + "\nالخيارات\n" + itemstr + "\nإعدادات السؤال\n" +
                                    "عدد الفائزين : " + questionData.countWiner + " _ جائزة الفائزين : " + questionData.prizeAmount + "\n" +
                                    "يبدأ من تاريخ : " + questionData.dateStart + "\nوقت بدء السؤال للمشتركين\n" +
                                    "" + questionData.timeStartHour + ":" + questionData.timeStartMinute + " " + questionData.startTimeType + "\n" +
                                    "وقت إنتهاء السؤال للمشتركين\n" +
                                    "" + questionData.timeEndHour + ":" + questionData.timeEndMinute + " " + questionData.endTimeType;
                            infoTextView.setText(itemstr);
                        }

                    } else {
                        // on the last screen send the question
                        launchHomeScreen();
                    }

                }
            });
            // Cleared once setup completes; launchHomeScreen clears it again before sending.
            isMustShow = false;
        } catch (Exception error) {
            // Any setup failure is shown as a toast instead of ending the activity; views after
            // the failing step stay unbound.
            showToast(error.getMessage());
        }
    }


    /**
     * Returns the current page index shifted by i. It does not check bounds, so callers compare
     * the result with layouts.length.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Only starts the upload through sendData; a failure while starting it shows as a toast.
     */
    private void launchHomeScreen() {
        try {
            isMustShow = false;
            sendData();
        }

        catch (Exception error) {
            showToast(error.getMessage());
        }
    }

    //viewPager change listener
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Redraws the dots for the new page, then sets the Next label. On the last index (3
            // with four layouts) the add-question string is shown and Back stays visible; on index
            // 0 Back is hidden.
            addBottomDots(position);

            // changing the next button text
            if (position == layouts.length - 1) {
                // last page: show the add-question text
                btnNext.setText(getString(R.string.addQustion));
                btnSkip.setVisibility(View.VISIBLE);
            } else {
                // still pages are left
                btnNext.setText(getString(R.string.next));
                if (position == 0) {
                    btnSkip.setVisibility(View.GONE);
                } else
                    btnSkip.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Every dot gets the inactive colour at index currentPage, and the current dot gets the active
     * colour at that index, so both colour arrays need at least layouts.length entries. Example:
     * on page 2, all four dots use colorsInactive[2] and dots[2] uses colorsActive[2].
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Skips the active colour when layouts is empty.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    /**
     * Runs only on Lollipop and later. The flag lets the window paint the status bar background,
     * and the transparent colour pairs with the fullscreen layout flags set in onCreate.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * View pager adapter
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Fetched again on each instantiateItem call.
         */
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        /**
         * Inflates the layout for position and binds its widgets into activity fields. ViewPager
         * may destroy and rebuild a page, so each case refills its widgets from questionData or
         * choices rather than relying on older views. The switch uses position + 1, so case 1 is
         * the first layout.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);

            switch (position + 1) {
                case 1: {
                    questionEditText = (EditText) view.findViewById(R.id.eTxtQustion);
                    questionEditText.addTextChangedListener(questionWatcher);
                    // The watcher is attached before the text is restored, so restoring fires
                    // questionWatcher, which writes the same value back into
                    // questionData.question.
                    questionEditText.setText(questionData.question);
                    break;
                }
                case 2: {
                    choiceEditText = (EditText) view.findViewById(R.id.eTxtChoice);
                    correctCheckBox = (CheckBox) view.findViewById(R.id.chkCorrect);
                    addChoiceButton = (Button) view.findViewById(R.id.btnAddChoice);
                    addChoiceButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the current text and checkbox state directly at tap time.
                            addChoice(choiceEditText.getText().toString(), correctCheckBox.isChecked());
                        }
                    });

                    choicesListView = (ListView) view.findViewById(R.id.lstVData);
                    if (choiceList != null) {
                        choiceList = null;
                    }
                    // Builds a new adapter over the shared choices list each time the page is
                    // rebuilt, so the list shows every choice added so far.
                    choiceList = new ComititionChoiceList(context, choices, true);
                    choiceList.notifyDataSetChanged();

                    choicesListView.setAdapter(choiceList);
                    break;
                }
                case 3: {
                    //----- 3- تخص الشاشة الثالثة ( إعدادات السؤال ) -----//
                    countWinnerEditText = (EditText) view.findViewById(R.id.eTxtCountWinner);
                    prizeAmountEditText = (EditText) view.findViewById(R.id.eTxtPrizeAmount);
                    startHourEditText = (EditText) view.findViewById(R.id.eTxtStartHour);
                    startMinuteEditText = (EditText) view.findViewById(R.id.eTxtStartMinute);
                    endHourEditText = (EditText) view.findViewById(R.id.eTxtEndHour);
                    endMinuteEditText = (EditText) view.findViewById(R.id.eTxtEndMinute);
                    dateEditText = (EditText) view.findViewById(R.id.eTxtDate1);
                    // numberText turns 0 or null into an empty string, so an unset value shows as
                    // an empty field; countWatcher reads an empty field back as 0.
                    countWinnerEditText.setText(numberText(questionData.countWiner));
                    prizeAmountEditText.setText(numberText(questionData.prizeAmount));
                    startHourEditText.setText(numberText(questionData.timeStartHour));
                    startMinuteEditText.setText(numberText(questionData.timeStartMinute));
                    endHourEditText.setText(numberText(questionData.timeEndHour));
                    endMinuteEditText.setText(numberText(questionData.timeEndMinute));
                    // The watchers are attached after the fields are filled, so restoring the text
                    // does not trigger parsing. Any later edit re-reads all six fields.
                    countWinnerEditText.addTextChangedListener(countWatcher);
                    prizeAmountEditText.addTextChangedListener(countWatcher);
                    startHourEditText.addTextChangedListener(countWatcher);
                    startMinuteEditText.addTextChangedListener(countWatcher);
                    endHourEditText.addTextChangedListener(countWatcher);
                    endMinuteEditText.addTextChangedListener(countWatcher);

                    fromDateButton = (Button) view.findViewById(R.id.btnFrom);
                    fromDateButton.setOnClickListener(new View.OnClickListener() {

                        @SuppressWarnings("deprecation")
                        public void onClick(View v) {
                            try {
                                // Id 999 is the id onCreateDialog answers with a DatePickerDialog.
                                showDialog(999);

                            } catch (Exception error) {
                                showToast(error.getMessage());
                            }

                        }
                    });
                    //------
                    startRadioGroup = (RadioGroup) view.findViewById(R.id.rgStart);
                    endRadioGroup = (RadioGroup) view.findViewById(R.id.rgEnd);
                    startAmRadio = (RadioButton) view.findViewById(R.id.rbtnSAm);
                    startPmRadio = (RadioButton) view.findViewById(R.id.rbtnSPm);
                    endAmRadio = (RadioButton) view.findViewById(R.id.rbtnEAm);
                    endPmRadio = (RadioButton) view.findViewById(R.id.rbtnEPm);
                    // A rebuilt page (its date already set) checks the AM/PM picked before.
                    if (questionData.dateStart != null && !questionData.dateStart.isEmpty()) {
                        if (questionData.startTimeType.equals("ص")) startAmRadio.setChecked(true);
                        else startPmRadio.setChecked(true);
                        if (questionData.endTimeType.equals("ص")) endAmRadio.setChecked(true);
                        else endPmRadio.setChecked(true);
                    }
                    // Syncs questionData with whatever the radios show, which covers the first
                    // build, where the layout's default check decides. A checked AM button stores
                    // "ص"; otherwise "م" is stored.
                    if (startAmRadio.isChecked()) {
                        questionData.startTimeType = "ص";
                    } else {
                        questionData.startTimeType = "م";
                    }
                    if (endAmRadio.isChecked()) {
                        questionData.endTimeType = "ص";
                    } else {
                        questionData.endTimeType = "م";
                    }
                    //--------------////
                    startRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                                   public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                                       if (startAmRadio.isChecked()) {
                                                                           questionData.startTimeType = "ص";
                                                                       } else {
                                                                           questionData.startTimeType = "م";
                                                                       }
                                                                   }
                                                               }

                    );
                    //--------------////
                    endRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                                 public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                                     if (endAmRadio.isChecked()) {
                                                                         questionData.endTimeType = "ص";
                                                                     } else {
                                                                         questionData.endTimeType = "م";
                                                                     }
                                                                 }
                                                             }

                    );

                    if (startAmRadio.isChecked()) {
                        questionData.startTimeType = "ص";
                    } else {
                        questionData.startTimeType = "م";
                    }

                    if (endAmRadio.isChecked()) {
                        questionData.endTimeType = "ص";
                    } else {
                        questionData.endTimeType = "م";
                    }
                    //---
                    if (calendar == null) calendar = Calendar.getInstance();
                    if (questionData.dateStart != null && !questionData.dateStart.isEmpty())
                        dateEditText.setText(questionData.dateStart);
                    // Only an empty date field is filled with today's date. setDefaultDate also
                    // stores that date in questionData.dateStart, so the next rebuild takes the
                    // restore branch above.
                    if (dateEditText.getText().toString().isEmpty()) {
                        year = calendar.get(Calendar.YEAR);
                        month = calendar.get(Calendar.MONTH);
                        month = month + 1;
                        day = calendar.get(Calendar.DAY_OF_MONTH);
                        year2 = year;
                        month2 = month;
                        day2 = day;
                        setDefaultDate();
                    }
                    break;
                }
                case 4: {
                    // Page 4 reads the page-3 widgets directly, so it relies on those fields
                    // already being bound. Empty number fields count as 0, and an empty date stays
                    // an empty string.
                    questionData.countWiner = Integer.parseInt(countWinnerEditText.getText().toString().isEmpty() ? "0" : countWinnerEditText.getText().toString());
                    questionData.prizeAmount = Double.parseDouble(prizeAmountEditText.getText().toString().isEmpty() ? "0" : prizeAmountEditText.getText().toString());
                    questionData.dateStart = dateEditText.getText().toString().isEmpty() ? "" : dateEditText.getText().toString();
                    questionData.timeStartHour = Integer.parseInt(startHourEditText.getText().toString().isEmpty() ? "0" : startHourEditText.getText().toString());
                    questionData.timeStartMinute = Integer.parseInt(startMinuteEditText.getText().toString().isEmpty() ? "0" : startMinuteEditText.getText().toString());
                    questionData.timeEndHour = Integer.parseInt(endHourEditText.getText().toString().isEmpty() ? "0" : endHourEditText.getText().toString());
                    questionData.timeEndMinute = Integer.parseInt(endMinuteEditText.getText().toString().isEmpty() ? "0" : endMinuteEditText.getText().toString());
                    if (startAmRadio.isChecked()) {
                        questionData.startTimeType = "ص";
                    } else {
                        questionData.startTimeType = "م";
                    }
                    if (endAmRadio.isChecked()) {
                        questionData.endTimeType = "ص";
                    } else {
                        questionData.endTimeType = "م";
                    }

                    // Builds the same summary text that the Next button rebuilds later, numbering
                    // the choices from 1.
                    infoTextView = (TextView) view.findViewById(R.id.txtCmoititionInfo);
                    String itemstr = "";
                    for (int i = 0; i < choices.size(); i++) {
                        choices.get(i).secondId = i + 1;
                        itemstr += choices.get(i).secondId + "- " + choices.get(i).text + (choices.get(i).isCorrect ? " √" : "") + "\n";
                    }
                    itemstr = "السؤال\n" + questionData.question + "\nالخيارات\n" + itemstr + "\nإعدادات السؤال\n" +
                            "عدد الفائزين : " + questionData.countWiner + " _ جائزة الفائزين : " + questionData.prizeAmount + "\n" +
                            "يبدأ من تاريخ : " + questionData.dateStart + "\nوقت بدء السؤال للمشتركين\n" +
                            "" + questionData.timeStartHour + ":" + questionData.timeStartMinute + " " + questionData.startTimeType + "\n" +
                            "وقت إنتهاء السؤال للمشتركين\n" +
                            "" + questionData.timeEndHour + ":" + questionData.timeEndMinute + " " + questionData.endTimeType;
                    infoTextView.setText(itemstr);
                    infoTextView.setText(itemstr);
                    break;
                }
                default:
                    // Reached only if layouts gains an entry without a matching case; the inflated
                    // view is still added.
                    showToast("شاشة عرض غير معروفة");
                    break;
            }

            // The page view is added to the container and returned as the page key.
            // isViewFromObject compares by identity, and destroyItem removes that same view.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            // One page per layout entry, so adding a layout also needs a case in instantiateItem.
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; the activity fields bound to it keep pointing at it until
            // the page is inflated again.
            container.removeView((View) object);
        }
    }


    //----- 1- تخص الشاشة الأولى ( أدخل السؤال ) -----//

    TextWatcher questionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence stext, int start,
                                  int before, int count) {
            try {
                // Copies the whole text on every change, so questionData.question matches the
                // field. A failure stores an empty question.
                questionData.question = questionEditText.getText().toString();
            } catch (Exception error) {
                questionData.question = "";
                showToast("Choice Text Error :\n" + error.getMessage());
            }
        }

        @Override
        public void afterTextChanged(Editable stext) {

        }

    };


    //----- 2- تخص الشاشة الثانية ( ادخل خياراتك ) -----//

    TextWatcher choiceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence stext, int start,
                                  int before, int count) {
            try {
                // Copies the typed text into the choice object held at that moment.
                choice.text = choiceEditText.getText().toString();
            } catch (Exception error) {
                choice.text = "";
                showToast("Choice Text Error :\n" + error.getMessage());
            }
        }

        @Override
        public void afterTextChanged(Editable stext) {

        }

    };

    /**
     * Reads all six page-3 fields after any one of them changes, treating an empty field as 0.
     * Parsing stops at the first bad value. Example: with prize 1.5 and start hour x, countWiner
     * and prizeAmount update, the hour and minute values keep their old numbers, and a toast shows
     * the error.
     */
    TextWatcher countWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence stext, int start,
                                  int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable stext) {
            try {
                questionData.countWiner = Integer.parseInt(countWinnerEditText.getText().toString().isEmpty() ? "0" : countWinnerEditText.getText().toString());
                questionData.prizeAmount = Double.parseDouble(prizeAmountEditText.getText().toString().isEmpty() ? "0" : prizeAmountEditText.getText().toString());
                questionData.timeStartHour = Integer.parseInt(startHourEditText.getText().toString().isEmpty() ? "0" : startHourEditText.getText().toString());
                questionData.timeStartMinute = Integer.parseInt(startMinuteEditText.getText().toString().isEmpty() ? "0" : startMinuteEditText.getText().toString());
                questionData.timeEndHour = Integer.parseInt(endHourEditText.getText().toString().isEmpty() ? "0" : endHourEditText.getText().toString());
                questionData.timeEndMinute = Integer.parseInt(endMinuteEditText.getText().toString().isEmpty() ? "0" : endMinuteEditText.getText().toString());
            } catch (Exception error) {
                showToast("Choice Text Error :\n" + error.getMessage());
            }
        }

    };


    //-----------------------------///

    //-----------------------------///

    void showMessageDialog(final String notes) {
        try {
            // Shows notes in a non-cancelable custom dialog. Its share button sends the app name
            // and the notes as plain text through a chooser.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent because the dialog builder hosts the view.
            final View messageView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView messageText = (TextView) messageView.findViewById(R.id.txtMessage);
            final Button btnOK = (Button) messageView.findViewById(R.id.btnOK);
            ImageView shareButton = (ImageView) messageView.findViewById(R.id.imgSend);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + notes);
                        shareIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));

                    } catch (Exception error) {
                        showToast(error.getMessage());
                    }

                }
            });//

            btnOK.setOnClickListener(new View.OnClickListener() {

                // The OK check uses the activity's notes field, not the notes parameter, and it
                // replaces line breaks with spaces before looking for the success word. The dialog
                // is cancelled in every case.
                @Override
                public void onClick(View v) {
                    // close the screen once the question was added
                    if (pId > 0 || ActivityCardAgentComititionNew.this.notes.toString()
                            .replace("\n", " ").toString()
                            .contains("بنجاح"))
                    {
                        finish();
                    }
                    // alertDialog is the field assigned below before show(), so it refers to this
                    // dialog when OK is tapped.
                    alertDialog.cancel();
                }
            });
            messageText.setText(notes);

            builder.setView(messageView);
            alertDialog = builder.create();
            // Not cancelable, so OK is the only way to close the dialog.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception error) {
        }
    }


    void showToast(String message) {

        // Inflates a custom toast layout. If that fails, a plain toast shows the error text
        // instead.
        try {
            LayoutInflater inflater = getLayoutInflater();
            View toastLayout = inflater.inflate(R.layout.activity_anwar_toast, (ViewGroup) findViewById(R.id.anwar_toast_layout));
            TextView messageText = (TextView) toastLayout.findViewById(R.id.txtToastMsg);
            messageText.setText(message);
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastLayout);
            toast.show();
        } catch (Exception error) {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    AlertDialog alertDialog = null;

    //---------------------------------
    @SuppressWarnings("deprecation")
    private  class LoadJSONSend extends AsyncTask<String, String, String> {
        /**
         * Holds the background result; it stays null unless creating jsonClass failed.
         */
        String message = null;
        JSONObject jsonResponse = null;
        @Override
        protected String doInBackground(String... params) {
            try {
                // Only the JSONClass creation runs off the main thread; the request itself is
                // built and started in onPostExecute.
                if (jsonClass == null)
                    jsonClass = new JSONClass(context);


            } catch (Exception error) {
                message = "There's an error, that's all I know right now.. :\n" + error.getMessage();
            }
            return message;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                message = result;
                // form data
                JSONObject postparams = new JSONObject();
                // The form carries the user ID, pId, code, questionData and choices each
                // serialized by Gson into a JSON string and stored as a string value, and the user
                // info.
                postparams.put("userID", "" + MainActivity.user.getAccountID());
                postparams.put("pID", pId);
                postparams.put("code", code);
                Gson gson = new Gson();
                // choices are serialized with the secondId values set by the last summary build.
                String questionJson = gson.toJson(questionData);
                String choicesJson = gson.toJson(choices);

                postparams.put("qustion", questionJson);
                postparams.put("lstCh", choicesJson);
                postparams.put("userInfo", "" + MainActivity.user.getUserInfo());

                //post
                String IWAC = "IWAC";
                // The same IWAC string serves as the endpoint suffix and as the key read from the
                // reply.
                final String url = AnApp.anwar + IWAC;
//----------------------------
                jsonClass.AnServerData(Request.Method.POST, url, postparams, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String response) {
                        message = response;
                        try {
                            try {
                                // The reply must be a JSON object whose IWAC member holds the
                                // array of result rows. Any parse failure ends the callback here,
                                // with the progress dialog hidden.
                                jsonResponse = new JSONObject(message);
                                jsonArray = new JSONArray();
                                jsonArray = new JSONArray(
                                        jsonResponse.getString(
                                                IWAC));
                            } catch (JSONException e) {
                                // JSON error
                                if (message.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (!message.contains(MainActivity.url) ? ("\n" + message) : ""));
                                }
                                hideProgress();
                                return;
                            } catch (Exception e) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_"
                                        + e.getMessage() + "_msg---");
                                hideProgress();
                                return;
                            }
                            success = jsonArray.length();
                            // Each row overwrites pId and notes, so only the last row's values are
                            // used.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray
                                        .getJSONObject(i);
                                pId = jsonObject.getLong("ID");
                                notes = jsonObject.getString("notes");
                            }
                            // The notes text can also carry the unauthorized-access phrase. Line
                            // breaks are replaced by spaces before the check, so a phrase split
                            // across lines still matches.
                            if (notes.toString().toString()
                                    .replace("\n", " ")
                                    .contains("دخول غير مصرح")) {
                                hideProgress();
                                redirectToLogin();
                            } else {
                                hideProgress();
                                // With zero rows, nothing is shown after the progress dialog
                                // closes.
                                if (success > 0) {
                                    // A positive ID, or the Arabic word for "successfully" in
                                    // notes, counts as success: the notes show as a toast, the
                                    // data is reset and the screen closes. Any other reply opens
                                    // the message dialog with the notes.
                                    if (pId > 0 || notes.toString()
                                            .contains("بنجاح"))
                                    {
                                        showToast(notes);
                                        questionData = null;
                                        choice = null;
                                        // choices is cleared in place rather than replaced, so any
                                        // adapter still holding the list sees it empty. The null
                                        // checks that follow then recreate questionData and
                                        // choice.
                                        if (choices != null) choices.clear();
                                        choiceList = null;

                                        if (questionData == null)
                                            questionData = new ComititionQustion();
                                        if (choice == null) choice = new ComititionChoice();
                                        if (choices == null) choices = new ArrayList<>();
                                        finish();
                                    } else {
                                        showMessageDialog(notes);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage());
                        }
                    }
                });
            } catch (Exception error) {
                hideProgress();
                showToast("Error onPostExecute :\n" + error.getMessage());
            }
        }

        @Override
        protected void onPreExecute() {
            // Non-cancelable, so the user waits for the reply. Every path in onSuccessResponse,
            // and the catch in onPostExecute, calls hideProgress.
            showProgress(context, "جاري إضافة السؤال الجديد الخاص بك...", false);
        }
    }
    void sendData() {
        // The string argument is not read by doInBackground.
        new LoadJSONSend().execute("");
    }


    /**
     * Appends a new choice with the given text and flag, even when the text is empty, then clears
     * the input and the checkbox. A fresh adapter is swapped in so the new row appears; it is also
     * stored in the static ComititionChoiceList.comititionChoiceList, which onDestroy clears.
     */
    void addChoice(String text, boolean isCorrect) {

        choice = new ComititionChoice();
        choice.text = text;
        choice.isCorrect = isCorrect;
        choices.add(choice);
        choiceEditText.setText("");
        correctCheckBox.setChecked(false);
        //حتى يضهر العنص المضاف
        if (choiceList != null) {
            choiceList = null;
        }
        choiceList = new ComititionChoiceList(context, choices, true);
        ComititionChoiceList.comititionChoiceList = choiceList;
        choicesListView.setAdapter(choiceList);

    }

    /**
     * Example: 0 or null gives "", 5 gives "5" and 2.5 gives "2.5".
     */
    private static String numberText(Number value) {
        return value == null || value.doubleValue() == 0 ? "" : String.valueOf(value);
    }

    /**
     * Writes the stored year, month and day as year-MM-DD, padding single digits with a zero, and
     * copies the text into questionData.dateStart. month must already be 1-based.
     */
    void setDefaultDate() {
        this.dateEditText.setText(new StringBuilder().append(this.year).append("-").append(this.month <= 9 ? "0" + this.month : Integer.valueOf(this.month)).append("-").append(this.day <= 9 ? "0" + this.day : Integer.valueOf(this.day)).toString());
        this.questionData.dateStart = this.dateEditText.getText().toString();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            // month is stored 1-based, so 1 is subtracted for the 0-based picker: a stored 3 opens
            // the picker on month index 2. Any other id returns null.
            return new DatePickerDialog(this, this.myDateListener, this.year, this.month - 1, this.day);
        }
        return null;
    }

    /**
     * Shows the message and opens the login screen through its intent action; this screen is not
     * finished here.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN"));
        } catch (Exception error) {
            showToast(error.getMessage());
        }
    }
    public void showProgress(Context activity,
                             String messageProgress, boolean isCancelable) {

        // Each call builds a new dialog and replaces mDialog, so hideProgress dismisses only the
        // most recent one.
        mDialog = new Dialog(activity);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        TextView status = (TextView) mDialog
                .findViewById(R.id.progress_text);
        status.setText(messageProgress);
        status.setVisibility(View.VISIBLE);

        mDialog.setCancelable(isCancelable);
        mDialog.setCanceledOnTouchOutside(isCancelable);
        mDialog.show();
    }

    public void hideProgress() {
        // mDialog is nulled after dismissing, so the repeated calls made on some reply paths do
        // nothing after the first.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

}
