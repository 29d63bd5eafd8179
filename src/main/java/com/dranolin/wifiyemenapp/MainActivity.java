/*
 * Runs the home screen: a grid of feature tiles plus side and bottom menus, each tile shown or
 * hidden from the signed-in account's Permissions flags, and many of them sending signed-out users
 * to the login screen before opening their target screen. onCreate copies two bundled SQLite files
 * to disk when missing, wires every listener, registers a repeating alarm receiver and builds
 * fallback carousel slides. onStart refreshes the user name and device string and starts the
 * server loaders. Each loader's doInBackground only creates the shared JSONClass; onPostExecute
 * posts the request, and the callback parses the array named after the endpoint. Session state
 * sits in public static fields shared with other screens.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ImageListener;
import com.synnapps.carouselview.ViewListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The activity is itself the side drawer's item listener, so onNavigationItemSelected below serves
 * the drawer, while the bottom bar gets a separate listener field. Most of its state is static, so
 * a second instance of this screen shares the user, permissions, database handle and notification
 * views with the first.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Process-wide handles read by other screens through the class name. db is replaced by a new
     * DBAdapter every time onCreate runs. jsonClass is created lazily by whichever loader's
     * doInBackground runs first, and every later loader reuses it.
     */
    public static DBAdapter db;
    public static  JSONClass jsonClass;
    public static ArrayList<UserApp> lstUserInfo;
    ImageView loginImage,
            changePassImage,
            userManagerImage,
            connectWifiImage,
            wifiNameImage,
            accountBalanceImage,
            reportImage,


    sellCardImage,
    cardSellReportImage,
    cardBalanceImage,
    receiveMoneyImage,


    quickImage,
    sendMoneyImage,
    sellsReportImage,
    shippingWifiImage,competitionImage,
    shippingReportImage,sellPointImage,sellPointSlatingImage
            ,quickAgentImage,sellPointIconImage,mikrotikSettingImage,agentCardImage,groupPricingImage,agentNotifyImage,mikrotikSettingIconImage
            ,quickAccountImage,suggestionImage;
    /**
     * Static so code outside this instance can reach the bell views; they point at the views of
     * the most recently created MainActivity, since each onCreate reassigns them.
     */
    public  static  ImageView imgNotify ;
    public static  RelativeLayout LinearNotify;
    RelativeLayout loginLayout,changePassLayout,userManagerLayout,connectWifiLayout,wifiNameLayout
            ,reportLayout,sellCardLayout,cardSellReportLayout
            ,receiveMoneyLayout,quickLayout,shippingWifiLayout,competitionLayout,shippingReportLayout
            ,quickAgentLayout,sellPointIconLayout
            ,mikrotikSettingIconLayout
            ,agentNotifyLayout
            , suggestionLayout;
    /**
     * Badge over the bell. LoadJSONCountNotify writes the last returned ID into it and hides it
     * when that ID is not above zero.
     */
    public  static TextView txtNotifyCount ;

    TextView marqueeText,appTitleText,accountNameText,webSiteText,questionCountText;
    /**
     * Gate for loadNews: a news request starts only while this is true. The success path of
     * LoadJSONNews sets it false just around setupCarousel and back to true right after. Being
     * static, it is shared by every MainActivity instance in the process.
     */
    public static boolean DoneGetNews=true;
    CarouselView carousel  ;
    ImageView refreshImage  ;
    // news items shown in the carousel, keyed by text with the background resource id as value
    HashMap<String, String> imageMap  ;
    /**
     * Pages of the carousel, rebuilt by setupCarousel from imageMap. viewListener, imageListener
     * and the click listener all index it by page position, so its size has to match the page
     * count given to the carousel.
     */
    ArrayList<ImgSliderItem> sliderItems;
    /**
     * Text of the raw aboutcompany resource, loaded in onCreate by readCompanyInfo. It stays empty
     * if that step throws, because the surrounding catch swallows the exception.
     */
    public static String companyInfo="";

    /**
     * Latest news rows from the GNS call. It is null until the first successful fetch, and
     * setupCarousel uses that null to choose the built-in fallback captions over server news.
     */
    ArrayList<UserNews> userNews;

    /**
     * Signed-in account shared across screens; onCreate creates an empty one if none exists yet.
     * isLoggedIn treats an account ID of -1 as signed out. Logout and the exit dialog call reset
     * on it.
     */
    public static  UserAccount user;

    /**
     * Progress dialog field used by LoadJSONNews and LoadJSONLogOut. Each creates a new one in
     * onPreExecute, and their callbacks dismiss it only when isShowing reports it on screen.
     */
    private ProgressDialog pDialog;

    /**
     * Scratch fields shared by every loader. Each callback reassigns resultArray before reading it
     * and finishes reading within the same callback, so one loader's rows are never read by
     * another loader's code.
     */
    JSONArray resultArray;
    JSONObject currentItem;

    /**
     * Feature flags of the signed-in account. HideItem reads Per1 to Per10 to decide which tiles
     * and menu items appear, and logout clears them. A fresh Permissions is created wherever it is
     * still null.
     */
    public static Permissions permissions ;
    /**
     * Result of the last connectivity check made by the refresh button; it stays false until that
     * button is first pressed.
     */
    boolean connected = false;
    CheckBox fingerPrintCheckBox;
    private NotificationManagerCompat notificationManager;
    public static AnList anList;
    /**
     * Base server address copied in onCreate. The loaders use it only to decide whether a raw
     * error reply is echoed in a toast.
     */
    public static String url="";

    NavigationView navView ;
    /**
     * Static reference to the latest MainActivity, assigned at the start of onCreate. The
     * CardService and AnList constructors, the loaders, the dialogs and the notification builders
     * all use it, so the assignment has to stay ahead of all of them.
     */
    private static Context context;
    /**
     * Created once per process. Later MainActivity instances keep the first CardService, which was
     * built with the first instance's context.
     */
    public static CardService cardService;

    /**
     * Same object as this. It is handed to the password screen and the login screen through their
     * static fields.
     */
    MainActivity mainActivity;

    public static String ringPath;
    /**
     * Sound for the notifications built here, pointing at the bundled notification_ring raw
     * resource. It is set in onCreate, so it is still null if a notification is built before that.
     */
    Uri ringUri;

   /**
    * Absolute paths of the two SQLite files prepared in onCreate: DBPath sits under app-private
    * storage, and DBPathAn sits in a fixed folder on shared external storage.
    */
   public static   String DBPath,DBPathAn="" ;

    /**
     * Shared lookup lists stored as Unicode-escaped literals: 21 entries here, 5 in jobs and 4 in
     * cardType. Public and static, so any screen can read them without an instance.
     */
    public static String[] city = {"\u0635\u0646\u0639\u0627\u0621", "\u0639\u062f\u0646",
            "\u0627\u0644\u062d\u062f\u064a\u062f\u0629", "\u0627\u0644\u0628\u064a\u0636\u0627\u0621",
            "\u0627\u0644\u062c\u0648\u0641", "\u0627\u0644\u0645\u062d\u0648\u064a\u062a",
            "\u0627\u0644\u0645\u0647\u0631\u0629", "\u0625\u0628", "\u0623\u0628\u064a\u0646",
            "\u0633\u0642\u0637\u0631\u0649", "\u062a\u0639\u0632", "\u062d\u062c\u0629",
            "\u062d\u0636\u0631\u0645\u0648\u062a", "\u0630\u0645\u0627\u0631", "\u0631\u064a\u0645\u0629",
            "\u0634\u0628\u0648\u0629", "\u0635\u0639\u062f\u0629", "\u0639\u0645\u0631\u0627\u0646",
            "\u0644\u062d\u062c", "\u0645\u0623\u0631\u0628", "\u0627\u0644\u0636\u0627\u0644\u0639"};
    public static String[] jobs = {"\u0628\u0642\u0627\u0644\u0629",
            "\u062e\u062f\u0645\u0627\u062a \u0627\u062a\u0635\u0627\u0644\u0627\u062a", "\u0634\u062e\u0635\u064a",
            "\u0645\u0643\u062a\u0628\u0629", "\u0623\u062e\u0631\u0649"};
    public static String[] cardType = {"\u0634\u062e\u0635\u064a\u0629", "\u062c\u0648\u0627\u0632 \u0633\u0641\u0631",
            "\u0628\u0637\u0627\u0642\u0629 \u0639\u0627\u0626\u0644\u064a\u0629", "\u0623\u062e\u0631\u0649"};
    public static boolean isMultiSimEnabled = false;

    /**
     * Results of the last logout call. lastId is the ID of the final returned row, or -1 when no
     * row came back, and lastMessage is that row's notes, shown to the user as a toast.
     */
    String lastMessage = "";
    /**
     * Notes of the last row returned by GUB, shown in a dialog. Because it is a field that is
     * never reset, an empty reply shows whatever text an earlier run left behind.
     */
    String notice = "";
    long lastId = -1;
    /**
     * Row count of the most recently parsed reply, overwritten by every loader. LoadJSONNews and
     * the logout task branch on it.
     */
    private int success = 0;

    /**
     * Runtime-registered receiver. scheduleAlarm registers it and onDestroy unregisters it; the
     * manifest-declared MyAlarmReceiver component is a separate registration.
     */
    MyAlarmReceiver alarmReceiver;

    /**
     * Image-only page binder. It parses the stored android.resource URI string of the item at this
     * position; a bad index or unparsable URI is caught and shown as a toast rather than crashing
     * the carousel.
     */
    @SuppressLint("ResourceType")
    ImageListener imageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {
            try {
                imageView.setImageURI(Uri.parse(sliderItems.get(position).getImgString()));
            } catch (Exception e) {
                showToast("setImageForPosition Error :\n" + e.getMessage());
            }
        }
    };

    /**
     * Page factory the carousel calls after setupCarousel registers it. It inflates a fresh slide
     * view per position, colours the caption with the item's hex text colour, loads the image from
     * its resource URI and sets the caption to the item's title.
     */
    @SuppressLint("ResourceType")
    ViewListener viewListener = new ViewListener() {

        @Override
        public View setViewForPosition(int position) {
            View customView = getLayoutInflater().inflate(R.layout.img_slider_view, null);
            TextView lblImgTitle = (TextView)customView.findViewById(R.id.lblImgTitle);
            ImageView imageView = (ImageView) customView.findViewById(R.id.img);
            // Color.parseColor throws on a malformed string. setupCarousel stores one of only two
            // well-formed colour strings, so the items it builds parse without error.
            lblImgTitle.setTextColor(Color.parseColor(sliderItems.get(position).getTxtColor()));
            imageView.setImageURI(Uri.parse(sliderItems.get(position).getImgString()));
            lblImgTitle.setText(sliderItems.get(position).getTitle());
            // Runs on every page build, so the indicators end up centred horizontally at the top
            // whichever page is built first.
            carousel.setIndicatorGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            return customView;
        }
    };

    /**
     * Drawer handler. The user item opens login directly; the other items run inside one try, so
     * an unresolved intent action or a null field shows its message as a toast instead of
     * crashing. The drawer is then closed and true is returned, which marks the tapped item as
     * handled.
     */
    @SuppressLint("InlinedApi")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_user) {
            openLogin();
        } else {
            try {
                // Screens are started by custom action strings, resolved through the manifest's
                // intent filters. If no activity matches, startActivity throws
                // ActivityNotFoundException, which the catch below turns into a toast.
                if (id == R.id.nav_branches) {
                    startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYBRANCHES"));
                }  else if (id == R.id.nav_updatePass) {
                    // Signed-out users get a login prompt toast and the login screen instead.
                    // isLoggedIn only checks that the account ID is not -1.
                    if(isLoggedIn()){
                        Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYUPDATEPASSWORDRENEW");
                        // The target screen receives this activity through a static field assigned
                        // before startActivity; the intent itself carries no extras.
                        ActivityUpdatePasswordRenew.mainActivity = mainActivity;
                        startActivity(intent);
                    }else{
                        showToast("قم بتسجيل الدخول");
                        openLogin();
                    }
                }else if (id == R.id.nav_account_details) {
                    startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYACCOUNTDETAILSOPTION"));
                }else if (id == R.id.nav_send_money) {
                    if(isLoggedIn()){
                        Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYSIMPLETIEACCOUNT");
                        // customerType is "c" when Per2 is granted and "s" otherwise. The same
                        // rule is repeated in the bottom bar and the send-money tile, so all three
                        // entry points open the screen in the same mode.
                        ActivitySimpleTieAccount.customerType = permissions.isPer2()?"c":"s";
                        startActivity(intent);
                    }else{
                        showToast("قم بتسجيل الدخول");
                        openLogin();
                    }

                } else if (id == R.id.nav_contactus) {
                    startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYCONTACTUS"));
                }else if (id == R.id.nav_about) {
                    startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYABOUT"));
                }else if (id == R.id.nav_instructions) {
                    // Sets the first-launch preference back to true before opening the welcome
                    // screen, so the introduction can be viewed again from the menu.
                    PrefManager pref = new PrefManager(getApplicationContext());
                    pref.setFirstTimeLaunch(true);
                    startActivity(new Intent(this,ActivityAnwarWelcome.class));
                }else if (id == R.id.nav_outaccount) {
                    if(isLoggedIn()){
                        // Logout goes through LoadJSONLogOut, which clears the local session only
                        // if the server answers with at least one row whose ID is not -1.
                        new LoadJSONLogOut().execute("");
                    }else{
                        showToast("لم تقم بتسجيل الدخول بعد");
                        openLogin();
                    }
                }else if (id == R.id.nav_share) {
                    // Share and rating both open the store page for this package name, built from
                    // getPackageName so it follows the installed package.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
                    startActivity(i);
                }else if (id == R.id.nav_rating) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
                    startActivity(i);
                }else if (id == R.id.nav_send) {
                    // Builds a plain-text invitation holding the app name and the store address
                    // for this package, and lets the user choose the sending app through a chooser
                    // titled with the app name.
                    String packageName = context.getPackageName();
                    String sendContent;
                    sendContent = "مرحباً قم بتحميل تطبيق _ "
                            + context.getString(R.string.app_name)
                            + "\n"
                            + "عبر الرابط التالي من متجر جوجل بلاي"
                            + "\n"
                            + "https://play.google.com/store/apps/details?id="
                            + packageName;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sendContent);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent,
                            "إرسال تطبيق " + context.getString(R.string.app_name) + " بواسطة"));
                }
            } catch (Exception e) {
                showToast(e.getMessage());
            }
        }

        // Reached after every item, including nav_user and ids with no branch, so the drawer
        // closes after each tap.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Bottom bar handler. Returning true marks the tapped item as selected; an id not listed falls
     * through to false, and the selection does not change. Home opens the branches screen without
     * a login check, while the other four entries send signed-out users to the login screen.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Intent intent;
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    try {
                        startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYBRANCHES"));
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                    return true;
                case R.id.navigation_money:
                    try {
                        if(isLoggedIn()) {
                            intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYSIMPLETIEACCOUNT");
                            ActivitySimpleTieAccount.customerType = permissions.isPer2()?"c":"s";
                            startActivity(intent);
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }

                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                    return true;
                case R.id.navigation_report:
                    try {
                        if(isLoggedIn()) {
                            startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYACCOUNTDETAILSOPTION"));
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                    return true;
                case R.id.navigation_customer:
                    try {
                        if(isLoggedIn()) {
                            intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTCUSTOMERINFO");
                            // customerType "s" with isAllCustomer true opens the full customer
                            // list. The sell-point slating tile opens the same screen with
                            // isAllCustomer false.
                            ActivityManagementCustomerInfo.customerType ="s";
                            ActivityManagementCustomerInfo.isAllCustomer = true;
                            startActivity(intent);
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                    return true;
                case R.id.navigation_mobile:
                    if(isLoggedIn()) {
                        startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDAGENT"));
                    }else{
                        showToast("قم بتسجيل الدخول");
                        openLogin();
                    }
                    return true;
            }
            return false;
        }
    };

    private AlarmManager manager;
    private PendingIntent pendingIntent;
    /**
     * All setup runs in one outer try. Any exception, such as a missing view id, skips every later
     * step and only shows a toast, so steps that later code depends on (context, db, the tile
     * fields read by HideItem) must stay ahead of their users. The database block and the
     * drawer-header block have their own catches and do not stop the rest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Locks the screen to portrait, so a rotation does not recreate the activity and rerun
            // all of this setup.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_main);
            mainActivity = this;
            // Must come before the CardService and AnList constructors below, which receive this
            // context.
            context = this;

            if (cardService == null) {
                cardService = new CardService(context);
            }
            if (anList == null) {
                anList = new AnList(context);
            }
            String versionName = "4.8.43";
            setTitle(context.getString(R.string.app_name) + " "+versionName);

            // Copied here because the error toasts in the loaders test replies against url; until
            // this line runs, url is empty.
            url = AnApp.anwar;
            marqueeText = (TextView) findViewById(R.id.txtMarqueeText);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // requestPermissions shows the system prompt and returns at once. The answer arrives
            // in onRequestPermissionsResult, which does nothing with it; the same check is
            // repeated at the end of onCreate.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(((Activity) context),new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },1);
            }

            try {
                // Resource URI of the bundled ringtone, built from the package name and raw
                // resource id, used as the sound of the notifications built in this class.
                ringUri = Uri.parse("android.resource://" + this.getPackageName() +"/"+ R.raw.notification_ring);
                // A new DBAdapter replaces the static one on every onCreate, so other screens see
                // the adapter of the most recently created MainActivity.
                db = new DBAdapter(context);
                ContextWrapper cw = new ContextWrapper(context);
                // Private folder named after the package inside the app's files directory; mkdirs
                // also creates any missing parent folders.
                String path = cw.getFilesDir().getPath() + "/"+ this.getPackageName();
                File folder = new File(path);
                if(!folder.exists()){
                    folder.mkdirs();
                }
                DBPath = folder.getPath() + "/dbwifi.db" ;
                File f = new File(DBPath);
                // The bundled database is copied only when no file exists yet, so data written to
                // the on-disk copy survives restarts. Deleting the file restores the bundled copy
                // on the next launch.
                if(!f.exists()) {
                    InputStream in = cw.getAssets().open("dbwifi.db");
                    OutputStream out = new FileOutputStream(DBPath);
                    copyDB(in,out);
                }

                // The second database sits in a fixed folder on shared storage, which needs the
                // storage permission requested above. If creating the folder or writing the file
                // throws, the empty catch below swallows it and startup continues without that
                // copy.
                DBPathAn = "/storage/emulated/0/كويك حساباتي/AnAccQuickDB.db";
                File fol = new File("/storage/emulated/0/كويك حساباتي");
                if(!fol.exists()){
                    fol.mkdirs();
                }
                File fAn = new File(DBPathAn);
                if(!fAn.exists()) {
                    OutputStream out2 = new FileOutputStream(DBPathAn);
                    InputStream in2 = cw.getAssets().open("AnAccQuickDB.db");
                    copyDB(in2,out2);
                }
            }catch (Exception ex){
            }
            try{
                BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
                navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
                NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(this);

                // The drawer header is child 0 of the NavigationView; its website text, app title
                // and fingerprint checkbox are wired here.
                View headerView = navigationView.getHeaderView(0);
                webSiteText = (TextView) headerView.findViewById(R.id.txtWebSite);
                fingerPrintCheckBox =(CheckBox) headerView.findViewById(R.id.chkFingerPrint);

                // Each click stores 1 for checked or 0 for unchecked through db. onStart sets the
                // checkbox back from db.isFingerPrint, so the choice survives restarts.
                fingerPrintCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            db.UpdateFingerPrintLogin(fingerPrintCheckBox.isChecked()
                                    ?1:0);
                        }catch (Exception e){
                            showToast(e.getMessage());
                        }
                    }
                });

                webSiteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens the address held in the webSite string resource; a missing
                            // browser surfaces as a toast.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getBaseContext().getString(R.string.webSite))));
                        } catch (Exception ex) {
                            showToast(ex.getMessage());

                        }
                    }
                });

                appTitleText = (TextView) headerView.findViewById(R.id.txtTitleApp);
                // The app title in the header opens a second address taken from the string
                // resources.
                appTitleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getBaseContext().getString(R.string.compFaceBook))));
                        } catch (Exception ex) {
                            showToast(ex.getMessage());

                        }
                    }
                });
            }catch (Exception e){showToast(e.getMessage());}

            TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

            accountNameText = (TextView) findViewById(R.id.txtAccountName);
            questionCountText = (TextView) findViewById(R.id.txtCountQustion);

            // The floating button opens the contact screen with no login check, so it works while
            // signed out.
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYCONTACTUS"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle ties the toolbar's menu icon to the drawer; syncState draws the icon in
            // the state that matches the drawer.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            refreshImage  =(ImageView) findViewById(R.id.imgReferesh) ;
            Resources resources = context.getResources();
            final int colorPrimary = resources.getColor(R.color.colorPrimary);
            final int colorWhite = resources.getColor(R.color.white);

            // The refresh icon is tinted white, while the tile icons below are tinted with the
            // primary colour.
            refreshImage.setColorFilter(colorWhite, PorterDuff.Mode.SRC_ATOP);

            // Refresh needs a connected mobile or Wi-Fi network.
            refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        ConnectivityManager conMgr =  (ConnectivityManager)(getSystemService(Context.CONNECTIVITY_SERVICE));
                        // Mobile network info can be null on devices with no cellular radio, hence
                        // the null check. A CONNECTED state on either mobile or Wi-Fi counts as
                        // online.
                        if ( (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
                                || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ) {
                            connected = true;
                        } else {
                            connected = false;
                        }
                        if(!connected){
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }
                        // Starts the news chain: news, then the bell count. A tap while a news
                        // fetch is gated off by DoneGetNews does nothing.
                        loadNews();
                        boolean isLogin = isLoggedIn();
                    } catch (Exception ex) {
                        showToast("Get Data Error :\n" + ex.getMessage() );

                    }
                }
            });

            imgNotify  = findViewById(R.id.imgNotify);
            txtNotifyCount  = findViewById(R.id.txtNotifyCount);
            LinearNotify  = findViewById(R.id.LinearNotify) ;
            // Compat notification manager used by the SendNotification overloads below.
            notificationManager = NotificationManagerCompat.from(context);
            imgNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The bell opens the notification list. Its badge is refreshed again the
                        // next time the news chain succeeds.
                        startActivity(new Intent(context, ActivityAnwarNotify.class));
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            // Registers the alarm receiver and schedules the repeating alarm on every create;
            // scheduleAlarm first removes any earlier runtime registration.
            scheduleAlarm();
            try{
                // The user is created before its name is read, so a first start shows an empty
                // account name instead of failing. The company text is loaded in the same guarded
                // block.
                if(user ==null){
                    user = new  UserAccount();
                }
                accountNameText.setText(user.getuName());
                companyInfo  = readCompanyInfo();
            }catch (Exception e){

            }
            // Created before the tiles are wired, because the click listeners below read its
            // flags.
            if (permissions == null) {
                permissions = new Permissions();
            }

            // Each tile follows one pattern: find the image and its layout, tint the icon with the
            // primary colour, and start the tile's screen on click. HideItem shows or hides the
            // layout field, while the click listener sits on the image.
            loginImage  =(ImageView) findViewById(R.id.imgLogin) ;
            loginImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            loginLayout = findViewById(R.id.linearLogin);
            loginImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        openLogin();
                    } catch (Exception ex) {
                        showToast(ex.getMessage() );

                    }
                }
            });

            changePassImage  =(ImageView) findViewById(R.id.imgChangePass) ;
            changePassImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            changePassLayout = findViewById(R.id.linearChangePass);
            changePassImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if(isLoggedIn()){
                            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYUPDATEPASSWORDRENEW");
                            ActivityUpdatePasswordRenew.mainActivity = mainActivity;
                            startActivity(intent);
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage() );

                    }
                }
            });

            userManagerImage  =(ImageView) findViewById(R.id.imgUserManager) ;
            userManagerImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            userManagerLayout = findViewById(R.id.linearUserManager);
            userManagerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if(isLoggedIn()){
                            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTUSERINFO");
                            // userType is "a" for Per7 accounts and "s" otherwise, and agentName
                            // is reset to empty before the screen starts.
                            ActivityManagementUserInfo.userType = permissions.isPer7()?"a":"s";
                            ActivityManagementUserInfo.agentName = "";
                            startActivity(intent);
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage() );

                    }
                }
            });

            wifiNameLayout = findViewById(R.id.linearWifiName);
            wifiNameImage  =(ImageView) findViewById(R.id.imgWifiName) ;
            wifiNameImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            wifiNameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isLoggedIn()){
                            startActivity(new Intent(MainActivity.this,ActivityAgentWifiName.class));
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            connectWifiLayout = findViewById(R.id.linearConnectWifi);
            connectWifiImage  =(ImageView) findViewById(R.id.imgConnectWifi) ;
            connectWifiImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            connectWifiImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isLoggedIn()){
                            startActivity(new Intent(MainActivity.this,ActivityCardAgentConnectNew.class));
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            reportLayout = findViewById(R.id.linearRptIcon);
            reportImage= (ImageView) findViewById(R.id.imgRptIcon);
            reportImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            reportImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isLoggedIn()){
                            Intent intent = new Intent(context,ActivityAnNewIcon.class);
                            // Three tiles share ActivityAnNewIcon and differ only in iconType (2
                            // here, 1 for sell points, 3 for mikrotik) and title, both set
                            // statically before the start.
                            ActivityAnNewIcon.iconType =2;
                            ActivityAnNewIcon.title  = "التقارير";
                            startActivity(intent);
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            // Kept as a local, so HideItem never changes this tile's visibility. The same holds
            // for the card balance, sales report, sell point, slating, send money, mikrotik, agent
            // card, group pricing and quick account tiles.
            RelativeLayout accountBalanceLayout = findViewById(R.id.linearAccountBalance);
            accountBalanceImage  =(ImageView) findViewById(R.id.imgAccountBalance) ;
            accountBalanceImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            accountBalanceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isLoggedIn()){
                            startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYACCOUNTDETAILSOPTION"));
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            // Selling and shipping open the same card screen; isSell is true here and false on the
            // shipping tile. Neither tile checks the login state.
            sellCardLayout = findViewById(R.id.linearSellCard);
            sellCardImage  =(ImageView) findViewById(R.id.imgSellCard) ;
            sellCardImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            sellCardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDAGENT");
                        ActivityCardAgent.isSell = true;
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // HideItem hides this layout for every account, so the listener only fires if the
            // layout is made visible elsewhere.
            cardSellReportLayout = findViewById(R.id.linearCardSellRpt);
            cardSellReportImage  =(ImageView) findViewById(R.id.imgCardSellRpt);
            cardSellReportImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            cardSellReportImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDSELLRPT"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            RelativeLayout cardBalanceLayout = findViewById(R.id.linearCardBalance);
            cardBalanceImage  =(ImageView) findViewById(R.id.imgCardBalance) ;
            cardBalanceImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            cardBalanceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDBALANCEOPTION"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // HideItem hides this layout for every account as well.
            receiveMoneyLayout = findViewById(R.id.linearReceiveMoney);
            receiveMoneyImage  =(ImageView) findViewById(R.id.imgReceiveMoney) ;
            receiveMoneyImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            receiveMoneyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDSAGENTSENDMONEY"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            RelativeLayout sellsReportLayout = findViewById(R.id.linearRptSells);
            sellsReportImage  =(ImageView) findViewById(R.id.imgRptSells) ;
            sellsReportImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            sellsReportImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDBALANCERPT"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            quickLayout = findViewById(R.id.linearQuick);
            // This icon keeps its own colours; it gets no primary tint, unlike most tiles.
            quickImage  =(ImageView) findViewById(R.id.imgQuick) ;
            quickImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYQUICK"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            shippingWifiImage  =(ImageView) findViewById(R.id.imgShipingWifi) ;
            shippingWifiImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            shippingWifiLayout = findViewById(R.id.linearShipingWifi);
            shippingWifiImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDAGENT");
                        ActivityCardAgent.isSell = false;
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // Per7 accounts open the question-info screen, everyone else the competition screen.
            // There is no login check here.
            competitionImage =(ImageView) findViewById(R.id.imgComitition);
            competitionImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            competitionLayout = findViewById(R.id.linearComitition);
            competitionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent;
                        if (permissions.isPer7()) {
                            intent = new Intent(context, ActivityCardAgentComititionQustionInfo.class);
                        }else{
                            intent = new Intent(context, ActivityCardAgentComitition.class);
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // Opens the card sale screen with isSell false. HideItem hides this layout for every
            // account.
            shippingReportImage  =(ImageView) findViewById(R.id.imgShipingRpt) ;
            shippingReportImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            shippingReportLayout = findViewById(R.id.linearShipingRpt);
            shippingReportImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDSELL");
                        ActivityCardSell.isSell = false;
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            quickAgentLayout = findViewById(R.id.linearQuickAgent);
            quickAgentImage = (ImageView) findViewById(R.id.imgQuickAgent);
            quickAgentImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            quickAgentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isLoggedIn()) {
                            startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYQUICKAGENT"));
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            sellPointIconLayout =(RelativeLayout) findViewById(R.id.linearSellPointIcon);
            sellPointIconImage =(ImageView) findViewById(R.id.imgSellPointIcon);
            sellPointIconImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            sellPointIconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isLoggedIn()) {
                            Intent intent = new Intent(context,ActivityAnNewIcon.class);
                            ActivityAnNewIcon.iconType =1;
                            ActivityAnNewIcon.title  = "إدارة نقاط البيع";
                            startActivity(intent);
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            RelativeLayout sellPointLayout =(RelativeLayout) findViewById(R.id.linearSellPoint);
            sellPointImage =(ImageView) findViewById(R.id.imgSellPoint);
            sellPointImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);

            sellPointImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isLoggedIn()) {
                            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTCUSTOMERINFO");
                            ActivityManagementCustomerInfo.customerType ="s";
                            ActivityManagementCustomerInfo.isAllCustomer = true;
                            startActivity(intent);
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            RelativeLayout sellPointSlatingLayout =(RelativeLayout) findViewById(R.id.linearSellPointSlating);
            sellPointSlatingImage =(ImageView) findViewById(R.id.imgSellPointSlating);
            sellPointSlatingImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);

            sellPointSlatingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isLoggedIn()) {
                            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTCUSTOMERINFO");
                            ActivityManagementCustomerInfo.customerType ="s";
                            ActivityManagementCustomerInfo.isAllCustomer = false;
                            startActivity(intent);
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            sendMoneyImage  =(ImageView) findViewById(R.id.imgSendMoney) ;
            sendMoneyImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            RelativeLayout sendMoneyLayout =(RelativeLayout) findViewById(R.id.linearSendMoney);
            sendMoneyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if(isLoggedIn()) {
                            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYSIMPLETIEACCOUNT");
                            ActivitySimpleTieAccount.customerType = permissions.isPer2()?"c":"s";
                            startActivity(intent);
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // The mikrotik icon, like the quick and suggestion icons, keeps its own colours with
            // no tint.
            mikrotikSettingIconImage =(ImageView) findViewById(R.id.imgMikrotikSettingIcon);
            mikrotikSettingIconLayout = findViewById(R.id.linearMikrotikSettingIcon);
            mikrotikSettingIconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isLoggedIn()){
                            Intent intent = new Intent(context,ActivityAnNewIcon.class);
                            ActivityAnNewIcon.iconType =3;
                            ActivityAnNewIcon.title  = "إدارة الميكروتيك";
                            startActivity(intent);
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }

                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            mikrotikSettingImage =(ImageView) findViewById(R.id.imgMikrotikSetting);
            RelativeLayout mikrotikSettingLayout = findViewById(R.id.linearMikrotikSetting);
            mikrotikSettingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isLoggedIn()) {
                            startActivity(new Intent(context,ActivityAnAppMikrotik.class));
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            agentCardImage  =(ImageView) findViewById(R.id.imgAgentCard) ;
            agentCardImage.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
            RelativeLayout agentCardLayout =(RelativeLayout) findViewById(R.id.linearAgentCard);
            agentCardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isLoggedIn()) {
                            startActivity(new Intent(context,ActivityCardAgentInfo.class));
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            groupPricingImage  =(ImageView) findViewById(R.id.imgGroupPricing) ;
            RelativeLayout groupPricingLayout =(RelativeLayout) findViewById(R.id.linearGroupPricing);
            groupPricingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isLoggedIn()) {
                            startActivity(new Intent(context,ActivityCardAgentGroupInfo.class));
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            agentNotifyImage  =(ImageView) findViewById(R.id.imgAgentNotify) ;
            agentNotifyLayout =(RelativeLayout) findViewById(R.id.linearAgentNotify);
            agentNotifyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isLoggedIn()) {
                            startActivity(new Intent(context,ActivityAnwarNotifyForUsers.class));
                        }else{
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            RelativeLayout quickAccountLayout =(RelativeLayout) findViewById(R.id.linearQuickAccount);
            quickAccountImage  =(ImageView) findViewById(R.id.imgQuickAccount) ;
            quickAccountImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(context,ActivityAnAccMain.class));
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            suggestionLayout =(RelativeLayout) findViewById(R.id.linearSuggestion);
            suggestionImage  =(ImageView) findViewById(R.id.imgSuggestion) ;
            suggestionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(context,ActivityAnSuggession.class));
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            if(permissions ==null){
                permissions = new Permissions();
            }

            // HideItem must follow the assignments above because it reads every tile layout field.
            // setupCarousel then builds fallback slides, since userNews is still null on this
            // instance's first run.
            HideItem();
            setupCarousel();
            // Loads the locally stored user record into db. LoadJSONCountNotify repeats this call
            // right before reading db.phoneNo.
            db.GetLocalUserInfo();
            db.userName.isEmpty();
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(((Activity) context),new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },1);
            }
        }catch (Exception e){showToast(e.getMessage());}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; all other items fall through to the
        // default handling.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Permission answers are not acted on. The storage checks in onCreate run again on the next
     * create.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) {
    }

    /**
     * Runs each time the screen becomes visible, including on return from the login screen. It
     * refreshes the name, restarts the news chain, rebuilds the device string and, for an account
     * ID above zero, shows the fingerprint option and asks for the question count. super.onStart
     * is inside the try, so an exception from it is reported as a toast.
     */
    @Override
    protected void onStart() {

        try {
            super.onStart();
            accountNameText.setText(user.getuName());
            loadNews();
            String userInfo = "";
            fingerPrintCheckBox .setChecked(db.isFingerPrint==1);

            // device fingerprint sent to the server with every request
            userInfo += "700000000" +
                    (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                    (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                    (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +
                    (Build.PRODUCT.length() % 10);
            // Example: BOARD, BRAND, CPU_ABI, DEVICE, MANUFACTURER, MODEL and PRODUCT lengths of
            // 7, 6, 9, 6, 7, 8 and 16 give the digits 7696786 (16 mod 10 is 6), so the stored
            // value is 7000000007696786. The loaders send it in their userInfo field; the news
            // call carries no body.
            user.setUserInfo(userInfo);
            // An ID above zero counts as a real account here. Only then is the fingerprint
            // checkbox shown and the question count requested.
            if (user.getAccountID()> 0) {
                fingerPrintCheckBox.setVisibility(VISIBLE);
                new LoadJSONCountQustion() .execute("");
            } else {
                fingerPrintCheckBox.setVisibility(GONE);
            }

            try{
                // A failure in the Wi-Fi settings load gets its own toast and does not abort the
                // rest of onStart.
                db.GetLocalWifiSetting();
            }catch (Exception e){
                showToast("Setting Error :\n" + e.getMessage());
            }

        }catch (Exception e){
            showToast("An_P Data Error :\n" + e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        }catch (Exception e){
            // Failures in onStop are reported in a dialog rather than a toast.
            showMessageDialog(e.getMessage());
        }

    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        }catch (Exception e){
            showToast(e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first. Only with the drawer closed does back ask to exit, and a
        // yes ends the whole process.
        if (drawer.isDrawerOpen(GravityCompat.START)) {

            drawer.closeDrawer(GravityCompat.START);
        } else {
            showMessageDialogYesNo("هل تريد الخروج من التطبيق؟", true);
        }
    }

    /**
     * Returns a UUID string whose high 64 bits come from the hashCode of "35" plus the seven
     * length digits and whose low 64 bits come from the serial's hashCode; both int hashes are
     * widened to long. The serial is read by reflection. A missing field or a null value throws,
     * the catch substitutes the literal "serial", and a UUID is still returned.
     */
    public static String getUniquePsuedoID() {
        // Pseudo-unique id built from build properties and the device serial
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10);

        String serial = null;
        try {
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial";
        }

        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * Posts a notification with id 0 using the collapsed custom layout, and tapping it starts
     * NotificationIntentService. Posting again with id 0, as addNotification also does, replaces
     * whatever is shown under that id.
     */
    public void CustomNotification() {

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.view_collapsed_notification);
        PendingIntent pIntent = PendingIntent.getService(this, 0,
                new Intent(this, NotificationIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.bg_notify)
                        .setTicker("notification")
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                        .setContent(contentView);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(0, mBuilder.build());

    }

    /**
     * Posts id 1 with collapsed and expanded custom layouts, both stamped with the current time.
     * The expanded one shows CONTENT_TEXT and two buttons that send the actions "left" and "right"
     * to NotificationIntentService. The two PendingIntents differ in action and request code, so
     * FLAG_UPDATE_CURRENT on one leaves the other unchanged.
     */
    private void SendNotification() {
        // hh is the 12-hour clock with no AM or PM marker, so 13:05:09 and 01:05:09 both render
        // their time part as 01-05-09.
        String CONTENT_TIME_FORMAT="dd-MM-yyyy hh-mm-ss";
        RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.view_collapsed_notification);
        RemoteViews mContentBigView = new RemoteViews(getPackageName(), R.layout.view_expanded_notification);

        Intent intent = new Intent(context, NotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        String timestamp = new SimpleDateFormat(CONTENT_TIME_FORMAT).format(new Date());
        mContentView.setTextViewText(R.id.timestamp, timestamp);
        mContentBigView.setTextViewText(R.id.timestamp, timestamp);
        mContentBigView.setTextViewText(R.id.notification_message, CONTENT_TEXT);

        Intent leftIntent = new Intent(context, NotificationIntentService.class);
        leftIntent.setAction("left");
        PendingIntent leftPendingIntent = PendingIntent.getService(context, 0, leftIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentBigView.setOnClickPendingIntent(R.id.left_button , leftPendingIntent);

        Intent rightIntent = new Intent(context, NotificationIntentService.class);
        rightIntent.setAction("right");
        PendingIntent rightPendingIntent = PendingIntent.getService(context, 1, rightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentBigView.setOnClickPendingIntent(R.id.right_button , rightPendingIntent);

        // the app name is used as the notification channel id
        String id = context.getString(R.string.app_name);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,id)
                .setCustomContentView(mContentView)
                .setCustomBigContentView(mContentBigView)
                .setSmallIcon(R.drawable.bg)
                .setSound(ringUri)
                .setPriority(Notification.PRIORITY_HIGH);
        // Id 1 is shared with the three-argument overload and showNotification, so each of these
        // replaces the others' notification.
        notificationManager.notify(1, mBuilder.build());

        mBuilder = new NotificationCompat.Builder(context);
    }

    /**
     * Also uses slot 1. Title and text come from the NOTIFICATION_TITLE and CONTENT_TEXT fields,
     * and the expanded view's message is the fixed word notification. Tapping opens a
     * MainActivity, and NotificationReceiver.ID is set to the same id passed to notify.
     */
    private void SendNotification(String title, String mainTxt, String txt) {
        String CONTENT_TIME_FORMAT="dd-MM-yyyy hh-mm-ss";

        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.view_expanded_notification);
        String timestamp = new SimpleDateFormat(CONTENT_TIME_FORMAT).format(new Date());
        expandedView.setTextViewText(R.id.timestamp, timestamp);
        expandedView.setTextViewText(R.id.notification_message, "notification");
        RemoteViews collapsedView = new RemoteViews(getPackageName(),
                R.layout.view_collapsed_notification);
        collapsedView.setTextViewText(R.id.timestamp, timestamp);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.bg_notify)
                .setContentTitle(NOTIFICATION_TITLE)
                .setContentText(CONTENT_TEXT)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
                .setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setStyle(new android.support.v4.media.app.NotificationCompat.DecoratedMediaCustomViewStyle())
                .setSound(ringUri);

        NotificationReceiver.ID =1;
        notificationManager.notify(1,builder.build());
    }
    /**
     * Builds the expanded view with a locale-formatted time from DateUtils and the collapsed one
     * with the dd-MM-yyyy pattern. It wires the same left and right actions as SendNotification
     * and a red light blinking one second on and one second off. The second setStyle call replaces
     * the first, so the decorated custom view style is the one kept.
     */
    private void SendNotificationAn() {
        RemoteViews mContentBigView = new RemoteViews(getPackageName(), R.layout.view_expanded_notification);
        String timestamp = DateUtils.formatDateTime(context,System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
        mContentBigView.setTextViewText(R.id.timestamp, timestamp);
        mContentBigView.setTextViewText(R.id.notification_message, CONTENT_TEXT);

        Intent leftIntent = new Intent(context, NotificationIntentService.class);
        leftIntent.setAction("left");
        PendingIntent leftPendingIntent = PendingIntent.getService(context, 0, leftIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentBigView.setOnClickPendingIntent(R.id.left_button , leftPendingIntent);

        Intent rightIntent = new Intent(context, NotificationIntentService.class);
        rightIntent.setAction("right");
        PendingIntent rightPendingIntent = PendingIntent.getService(context, 1, rightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentBigView.setOnClickPendingIntent(R.id.right_button , rightPendingIntent);

        RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.view_collapsed_notification);

        String CONTENT_TIME_FORMAT="dd-MM-yyyy hh-mm-ss";
        String timestam = new SimpleDateFormat(CONTENT_TIME_FORMAT).format(new Date());

        mContentView.setTextViewText(R.id.timestamp, timestam);
        NotificationCompat.Builder notification =
        new NotificationCompat.Builder(context)
                .setCustomContentView(mContentView)
                .setCustomBigContentView(mContentBigView)
                .setSmallIcon(R.drawable.bg_notify)
                .setContentTitle(NOTIFICATION_TITLE)
                .setContentText(CONTENT_TEXT)
                .setAutoCancel(true)
                .setSound(ringUri)
                .setStyle(new android.support.v4.media.app.NotificationCompat.DecoratedMediaCustomViewStyle())
                .setLights(Color.RED, 1000, 1000)
        .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        notification.notify();
    }
    /**
     * Posts a fixed test notification under id 0 that reopens MainActivity when tapped; it shares
     * id 0 with CustomNotification.
     */
    private void addNotification() {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.bg_notify)
                        .setContentTitle("Notifications Example")
                        .setContentText("This is a test notification");

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        // Add as notification
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, builder.build());
    }

    /**
     * Applies the current user and Permissions to the screen: the drawer's password item and each
     * tile layout field follow one rule each. It must run after onCreate has found every layout it
     * touches, and again after the session changes, as logout and the exit dialog do.
     */
    public void HideItem(){
        if(user ==null){
            accountNameText.setText("");
        }else{
            accountNameText.setText(user.getuName());
        }
        navView  = findViewById(R.id.nav_view);
        final Menu menu = navView.getMenu();
        if(permissions ==null){
            permissions = new Permissions();
        }
        // The password item follows Per9, the same flag as the change-password tile.
        menu.findItem(R.id.nav_updatePass).setVisible(permissions.isPer9());

        // An account ID above zero hides the login tile; zero or any negative ID shows it.
        loginLayout.setVisibility((user.getAccountID()> 0) ?View.GONE:View.VISIBLE);
        // This layout and the shipping report, user manager and receive money layouts are hidden
        // for every account.
        cardSellReportLayout.setVisibility(View.GONE);
        shippingReportLayout.setVisibility(View.GONE);

        userManagerLayout.setVisibility(View.GONE);
        // Shown for Per1 accounts without Per7; Per7 accounts see the Wi-Fi name tile instead.
        // Example: Per1 true and Per7 false shows connect-Wi-Fi and hides Wi-Fi name.
        connectWifiLayout.setVisibility((permissions.isPer1() && ! permissions.isPer7())?View.VISIBLE:View.GONE);
        wifiNameLayout.setVisibility((permissions.isPer7())?View.VISIBLE:View.GONE);
        // The condition reduces to hiding the tile only when neither Per1 nor Per7 is set. Per1
        // false with Per7 true shows it, and so does Per1 true on its own.
        reportLayout.setVisibility((! permissions.isPer1() &&  ! permissions.isPer7()
                && (! permissions.isPer1() || permissions.isPer7())) ?View.GONE:View.VISIBLE);
        receiveMoneyLayout.setVisibility(View.GONE);
        // Per7 also shows the quick, mikrotik, agent notification and suggestion tiles. Per4 shows
        // both card selling and shipping, Per9 shows competition and change password, Per5 or Per7
        // shows sell points, and Per10 shows quick agent.
        quickLayout.setVisibility((permissions.isPer7())?View.VISIBLE:View.GONE);
        sellCardLayout.setVisibility((permissions.isPer4())?View.VISIBLE:View.GONE);
        shippingWifiLayout.setVisibility((permissions.isPer4())?View.VISIBLE:View.GONE);
        competitionLayout.setVisibility((permissions.isPer9())?View.VISIBLE:View.GONE);
        sellPointIconLayout.setVisibility((permissions.isPer5() || permissions.isPer7())?View.VISIBLE:View.GONE);
         changePassLayout.setVisibility((permissions.isPer9())?View.VISIBLE:View.GONE);
        quickAgentLayout.setVisibility((permissions.isPer10())?View.VISIBLE:View.GONE);

        mikrotikSettingIconLayout.setVisibility((permissions.isPer7())?View.VISIBLE:View.GONE);
        agentNotifyLayout.setVisibility((permissions.isPer7())?View.VISIBLE:View.GONE);

        suggestionLayout.setVisibility((permissions.isPer7())?View.VISIBLE:View.GONE);

        BottomNavigationView navigationBottomView = (BottomNavigationView) findViewById(R.id.navigation);
    }

    /**
     * Fetches GUB and shows the notes of its last row in a one-button dialog. doInBackground makes
     * no network call: it only ensures jsonClass exists and returns null, or an error text if
     * creation threw. The request is posted from onPostExecute on the UI thread, and each path
     * through its callback closes the progress dialog opened in onPreExecute.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String response =null;
        JSONObject json = null;
        @Override
        protected void onPreExecute() {

            // Cancellable progress dialog, so back or an outside touch can remove it while the
            // reply is pending.
            showProgress(context,"جاري جلب الرصيد...",true);
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                response = s;
                JSONObject jsonBodyObj = new JSONObject();
                // The body carries the account ID and device string as strings. pID and code are
                // the fixed string "-1" here, whereas the question loaders send them as numbers.
                jsonBodyObj.put("userID", user.getAccountID() + "");
                jsonBodyObj.put("pID", "-1");
                jsonBodyObj.put("code", "-1");
                jsonBodyObj.put("userInfo", user.getUserInfo() +"");

                jsonClass.AnServerData(Request.Method.POST, AnApp.anwar + "GUB", jsonBodyObj, new JSONClass.VolleyCallback() {

                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            json = new JSONObject(response);
                            resultArray = new JSONArray();
                            // getString returns the GUB field as text, which is parsed again into
                            // the row array. A reply that is not such an object raises
                            // JSONException and ends in the branch below.
                            resultArray = new JSONArray(json.getString("GUB"));
                        }catch (JSONException e) {
                            try {
                                // A reply carrying the unauthorized-access text means the server
                                // rejected this session, so the login screen opens instead of an
                                // error toast.
                                if(response.contains("دخول غير مصرح")){
                                    hideProgress();
                                    openLogin();
                                }else{
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }
                                hideProgress();
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        }
                        catch (Exception e){
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n"
                                        + "---_" + e.getMessage() + "_msg---");
                                hideProgress();
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        }
                        try{
                            success = resultArray.length();
                            // Every row overwrites notice, so only the last row's notes reach the
                            // dialog: rows with notes a and b show b.
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);
                                notice = currentItem.getString("notes");
                            }

                            hideProgress();
                            showOptionalDialog(notice,false);
                        }catch (Exception e){
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });
            }catch (Exception e){
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }

            } catch (Exception ex) {
                response = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return response;
        }
    }

    /**
     * Fetches GNS with no request body, rebuilds userNews from the t and d fields of each row,
     * refreshes the carousel and ticker, then starts LoadJSONCountNotify, so the bell badge
     * follows each successful news refresh. A reply that is not the expected JSON is ignored apart
     * from dismissing pDialog, with no message shown.
     */
    private class LoadJSONNews extends AsyncTask<String, String, String> {

        String response =null;
        JSONObject json = null;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب الشريط الإخباري...");
        }

        @Override
        protected void onPostExecute(String s)
        {
            try{
                jsonClass.AnServerData(Request.Method.POST,AnApp.anwar + "GNS",null,new JSONClass.VolleyCallback(){

                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            json = new JSONObject(response);
                            resultArray = new JSONArray();
                            resultArray = new JSONArray(json.getString("GNS"));
                        }catch (JSONException e) {
                            try {
                                response.contains("دخول غير مصرح");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                            } catch (Exception ex) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            }
                            return;
                        }
                        catch (Exception e){
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n"
                                        + "---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                            } catch (Exception ex) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            }
                            return;
                        }
                        try{
                            success = resultArray.length();

                            // The list is reused and cleared before filling, so rows from earlier
                            // refreshes do not pile up and the carousel only shows the latest set.
                            if(userNews == null){
                                userNews = new ArrayList<UserNews>();
                            }else {
                                userNews.clear();
                            }

                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);
                                UserNews item = new UserNews();
                                item.setTitle(currentItem.getString("t"));
                                item.setDetails(currentItem.getString("d"));
                                userNews.add(item);
                            }
                            // setupCarousel runs inside the false window of DoneGetNews, so a
                            // loadNews call made from within it does not start another fetch.
                            if(DoneGetNews) {
                                DoneGetNews = false;
                                setupCarousel();
                            }
                            DoneGetNews = true ;
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            if (success >= 0) {
                                DoneGetNews = true;
                                showNewsTicker();
                            }
                            // Chained here, so the badge count is requested only after the news
                            // reply has been parsed.
                            new LoadJSONCountNotify() .execute("");

                        }catch (Exception e){
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                        }
                    }
                });
            }catch (Exception e){
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }

            } catch (Exception ex) {
                response = "There's an error, that's all I know right now.. :";
            }
            return response;
        }
    }

    /**
     * Requests GUANC for this account and phone number and shows the last returned ID on the bell
     * badge. db.GetLocalUserInfo runs first so the tellNo value is read from the stored record
     * each time.
     */
    private class LoadJSONCountNotify extends AsyncTask<String, String, String> {

        String response =null;
        JSONObject json = null;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String s) {
            try {
                db.GetLocalUserInfo();
                response = s;
                JSONObject jsonBodyObj = new JSONObject();
                jsonBodyObj.put("userID", user.getAccountID() + "");
                jsonBodyObj.put("tellNo", db.phoneNo);
                jsonBodyObj.put("userInfo", user.getUserInfo() + "");
                jsonClass.AnServerData(Request.Method.POST, AnApp.anwar + "GUANC", jsonBodyObj, new JSONClass.VolleyCallback() {

                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            json = new JSONObject(response);
                            resultArray = new JSONArray();
                            resultArray = new JSONArray(json.getString("GUANC"));
                        } catch (JSONException e) {

                            try {
                                if (response.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    openLogin();
                                } else {
                                    // The raw reply is appended unless it contains the url field.
                                    // If url is still empty, contains("") is true and the reply is
                                    // not appended.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (response.contains(url) ? "" : "\n" + response));
                                }
                                hideProgress();
                                return;
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage());
                            }
                            return;
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n"
                                        + "---_" + e.getMessage() + "_msg---");
                                hideProgress();
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage());
                            }
                            return;
                        }
                        try {
                            success = resultArray.length();
                            String notes = "";
                            long lastCountNotify  = -1;
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);
                                 // The badge shows the ID of the last row, not the number of rows:
                                 // rows with IDs 3 and 7 put 7 on the badge, and an empty array
                                 // leaves -1, which hides it.
                                 lastCountNotify = currentItem.getLong("ID");
                                notes = currentItem.getString("notes");
                            }
                            // Newlines become spaces before the check, so an unauthorized text
                            // split across two lines still matches and the method returns without
                            // touching the badge.
                            if (notes.toString().toString().replace("\n", " ").contains("دخول غير مصرح")) {
                                return;
                            }
                            hideProgress();
                            txtNotifyCount.setVisibility(lastCountNotify > 0 ? VISIBLE : GONE);
                            txtNotifyCount.setText(lastCountNotify + "");
                        } catch (Exception e) {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }

            } catch (Exception ex) {
                response = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return response;
        }
    }

    /**
     * Requests GANCFUCR and, when the last row's ID is above zero, shows that row's notes in a
     * one-button dialog. It is started from LoadJSONCountQustion, and there only for accounts
     * without Per7.
     */
    private class LoadJSONQustionResult extends AsyncTask<String, String, String> {

        String response =null;
        JSONObject json = null;
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String s)
        {
            try{
                response = s;
                JSONObject jsonBodyObj = new JSONObject();
                jsonBodyObj.put("userID", user.getAccountID() + "");
                jsonBodyObj.put("pID", -1);
                jsonBodyObj.put("code", -1);
                jsonBodyObj.put("userInfo", user.getUserInfo() +"");

                jsonClass.AnServerData(Request.Method.POST, AnApp.anwar + "GANCFUCR", jsonBodyObj, new JSONClass.VolleyCallback() {

                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            json = new JSONObject(response);
                            resultArray = new JSONArray();
                            resultArray = new JSONArray(json.getString("GANCFUCR"));
                        }catch (JSONException e) {
                            try {
                                if(response.contains("دخول غير مصرح")){
                                    hideProgress();
                                    openLogin();
                                }else{
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (response.contains(url)?"":"\n"+response));
                                }
                                hideProgress();
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage());
                            }
                            return;
                        }
                        catch (Exception e){
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n"
                                        + "---_" + e.getMessage() + "_msg---");
                                hideProgress();
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage());
                            }
                            return;
                        }
                        try{
                            success = resultArray.length();
                            long lastCountNotify  = -1;
                            String notes  = "";
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);
                                 lastCountNotify = currentItem.getLong("ID");
                                notes = currentItem.getString("notes");

                            }
                            if (notes.toString().toString().replace("\n", " ").contains("دخول غير مصرح")) {
                                return;
                            }
                            hideProgress();

                            if(lastCountNotify >0)
                                showMessageDialog(notes);
                        }catch (Exception e){
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage());
                        }
                    }
                });
            }catch (Exception e){
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }

            } catch (Exception ex) {
                response = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return response;
        }
    }

    /**
     * Requests GANCFUC for the signed-in account, writes the last row's ID on the question
     * counter, then chains LoadJSONQustionResult for accounts without Per7. onStart starts it only
     * when the account ID is above zero.
     */
    private class LoadJSONCountQustion extends AsyncTask<String, String, String> {

        String response =null;
        JSONObject json = null;
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected void onPostExecute(String s)

        {
            try{
                response = s;
                JSONObject jsonBodyObj = new JSONObject();
                jsonBodyObj.put("userID", user.getAccountID() + "");
                jsonBodyObj.put("pID", -1);
                jsonBodyObj.put("code", -1);
                jsonBodyObj.put("userInfo", user.getUserInfo() +"");

                jsonClass.AnServerData(Request.Method.POST, AnApp.anwar + "GANCFUC", jsonBodyObj, new JSONClass.VolleyCallback() {

                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            json = new JSONObject(response);
                            resultArray = new JSONArray();
                            resultArray = new JSONArray(json.getString("GANCFUC"));
                        }catch (JSONException e) {
                            try {
                                if(response.contains("دخول غير مصرح")){
                                    hideProgress();
                                    openLogin();
                                }else{
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (response.contains(url)?"":"\n"+response));
                                }
                                hideProgress();
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage());
                            }
                            return;
                        }
                        catch (Exception e){
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n"
                                        + "---_" + e.getMessage() + "_msg---");
                                hideProgress();
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage());
                            }
                            return;
                        }
                        try{
                            success = resultArray.length();
                            long lastCountNotify  = -1;
                            String notes = "";
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);
                                lastCountNotify = currentItem.getLong("ID");
                                notes = currentItem.getString("notes");
                            }
                            if (notes.toString().toString().replace("\n", " ").contains("دخول غير مصرح")) {
                                return;
                            }
                            hideProgress();

                            // Same rule as the bell badge: shown only when the last ID is above
                            // zero, while the text is set either way.
                            questionCountText.setVisibility(lastCountNotify>0 ? VISIBLE:GONE);
                            questionCountText.setText(lastCountNotify+"");

                            if(! permissions.isPer7())
                                new LoadJSONQustionResult()  .execute("");

                        }catch (Exception e){
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage());
                        }
                    }
                });
            }catch (Exception e){
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }

            } catch (Exception ex) {
                response = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return response;
        }
    }

    /**
     * Does two things. It registers alarmReceiver at runtime for connectivity changes, screen-off
     * and the per-minute time tick, and it schedules a repeating wake-up broadcast to the
     * manifest-declared MyAlarmReceiver component. onDestroy removes the runtime registration but
     * leaves the alarm set.
     */
    public void scheduleAlarm() {
        if (alarmReceiver == null) {
            alarmReceiver = new MyAlarmReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);


        try {
            // unregisterReceiver throws if the receiver is not registered; that exception is
            // swallowed. The first call and every later call therefore end with exactly one
            // runtime registration of this instance's alarmReceiver, which onDestroy removes.
            unregisterReceiver(alarmReceiver);
        }catch ( Exception ex){}
        registerReceiver(alarmReceiver, intentFilter);

        ComponentName receiver = new ComponentName(context, MyAlarmReceiver.class);
        PackageManager pm = context.getPackageManager();
        // Enables the manifest receiver component. The setting persists across restarts, and
        // DONT_KILL_APP keeps the running process alive while it changes.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);


        Intent alarmIntent = new Intent(getApplicationContext(), MyAlarmReceiver.class);
        // Request code 12345 and the MyAlarmReceiver target must match cancelAlarm's
        // PendingIntent, or cancel will not find this alarm. Because the same code and intent are
        // reused, calling this method again replaces the scheduled alarm rather than adding a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 12345,alarmIntent, 0);

        long triggerAtMillis = System.currentTimeMillis();
        // RTC_WAKEUP uses wall-clock time and wakes the device, and the first broadcast is due at
        // once. Repeating alarms are inexact on recent Android releases, and the system may
        // stretch a short interval.
        AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // fire the receiver every 5 seconds
        manager.setRepeating(AlarmManager.RTC_WAKEUP,triggerAtMillis, 5 * 1000,pendingIntent);
    }

    /**
     * Its FLAG_UPDATE_CURRENT differs from the 0 used when scheduling, but PendingIntent matching
     * ignores flags, so this still matches and cancels the scheduled alarm.
     */
    public void cancelAlarm() {
        PendingIntent pi = PendingIntent.getBroadcast(this, 12345, new Intent(getApplicationContext(), MyAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.cancel(pi);
    }

    /**
     * Sends AEQO with the account ID and device string. Only a parsed reply with at least one row
     * whose last ID is not -1 clears the session through user.reset, permissions.ClearData and
     * HideItem; the last row's notes are shown as a toast either way.
     */
    public class LoadJSONLogOut extends AsyncTask<String, String, String> {
        String response = null;
        JSONObject json = null;

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("جاري تسجيل خروج حسابك...");
            pDialog.setCancelable(false);
            // Not cancellable by back or an outside touch, so the progress dialog stays until a
            // callback path calls hideProgress.
            showProgress(MainActivity.this, "جاري تسجيل خروج حسابك...",false);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                response = s;
                JSONObject jsonBodyObj = new JSONObject();
                jsonBodyObj.put("userID", user.getAccountID() + "");
                jsonBodyObj.put("userInfo", user.getUserInfo() +"");

                jsonClass.AnServerData(Request.Method.POST, AnApp.anwar + "AEQO", jsonBodyObj, new JSONClass.VolleyCallback() {

                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            json = new JSONObject(response);
                            resultArray = new JSONArray();
                            resultArray = new JSONArray(json.getString("AEQO"));
                        } catch (JSONException e) {
                            try {
                                showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            } catch (Exception ex) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n"
                                        + "---_" + e.getMessage() + "_msg---");
                                showToast("r\n" + response);
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            } catch (Exception ex) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        }
                        try {
                            success = resultArray.length();
                            lastId = -1;
                            lastMessage = "";

                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);

                                lastId = currentItem.getLong("ID");
                                lastMessage = currentItem.getString("notes");

                            }
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            // Example: one row with ID 12 gives success 1 and lastId 12, so the
                            // session is cleared. An empty array gives success 0, so the user
                            // stays signed in and an empty toast follows.
                            if (success > 0 && lastId != -1) {

                                user.reset();

                                permissions.ClearData();
                                HideItem();
                            }
                            showToast(lastMessage);
                            // Shows the name after a possible reset, so the label empties when the
                            // session was cleared.
                            accountNameText.setText(user.getuName());

                        } catch (Exception e) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });
            } catch (Exception e) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }

            } catch (Exception ex) {
                response = "There's an error, that's all I know right now.. :";
            }
            return response;
        }
    }

    /**
     * Holds the dialog most recently built by the three show methods, and each call replaces it.
     * Each dialog's buttons reach their own dialog through the view tag, not through this field.
     */
    AlertDialog alertDialog = null;

    /**
     * Copies until read returns -1 (the > 0 test also stops on a zero-length read), then closes
     * both streams, so the caller hands over ownership of both. An IOException propagates to the
     * caller.
     */
    public void copyDB(InputStream inputStream, OutputStream outputStream) throws IOException {
        //---copy 1K bytes at a time---
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
        inputStream.close();
        outputStream.close();
    }
    /**
     * One-button dialog: the cancel button is hidden and OK closes it, while the share icon sends
     * the app name and message as plain text through a chooser. It is not cancellable by back or
     * an outside touch, so OK is the way out. Any exception while building is swallowed, and then
     * nothing is shown.
     */
    void showMessageDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater factory = LayoutInflater.from(context);
            View view = factory.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView messageBody = (TextView) view.findViewById(R.id.txtMessage);
            final Button btnYes = (Button) view.findViewById(R.id.btnOK);
            final Button btnNo = (Button) view.findViewById(R.id.btnCancel);
            btnNo.setVisibility(GONE);
            ImageView imgSend = (ImageView) view.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String shareBody = context.getString(R.string.app_name)+"\n"+message;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent,"إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة"));
                    }catch (Exception e){showToast(e.getMessage());}
                }
            });
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the dialog stored in this view's tag, the one built with this view.
                    ((AlertDialog) view.getTag()).cancel();
                }
            });
            messageBody.setText(message);
            builder.setView(view);
            alertDialog = builder.create();
            // The tag is set after create and before show, so every button click finds the dialog
            // in it.
            view.setTag(alertDialog);
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {
        }

    }
    /**
     * Same layout as showMessageDialog, with the cancel button shown only when showCancel is true.
     * Both buttons just close the dialog, so the caller cannot tell which one was pressed.
     */
    void showOptionalDialog(String message,boolean showCancel) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater factory = LayoutInflater.from(context);
            View view = factory.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView messageBody = (TextView) view.findViewById(R.id.txtMessage);
            final Button btnYes = (Button) view.findViewById(R.id.btnOK);
            final Button btnNo = (Button) view.findViewById(R.id.btnCancel);
            if(!showCancel){
                btnNo.setVisibility(GONE);
            }else {
                btnNo.setVisibility(VISIBLE);
            }

            ImageView imgSend = (ImageView) view.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String shareBody = context.getString(R.string.app_name)+"\n"+message;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent,"إرسال محتوى رسالة "
                                +context.getString(R.string.app_name)+" بواسطة"));
                    }catch (Exception e){showToast(e.getMessage());}
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((AlertDialog) view.getTag()).cancel();

                }
            });

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AlertDialog) view.getTag()).cancel();
                }
            });

            messageBody.setText(message);
            builder.setView(view);
            alertDialog = builder.create();
            view.setTag(alertDialog);

            alertDialog.setCancelable(false);
            alertDialog.show();

        } catch (Exception ex) {
        }
    }
    /**
     * Shows a long, vertically centred toast with the custom layout. If inflating or showing
     * fails, a plain toast with the error text is shown instead. Toasts need a thread with a
     * Looper, which holds for the UI-thread callers here.
     */
    void showToast(String message) {
        try {

            LayoutInflater inf = getLayoutInflater();
            View view=inf.inflate(R.layout.activity_anwar_toast,null);
            TextView txtToast = (TextView) view.findViewById(R.id.txtToastMsg);
            txtToast.setText(message);
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0,0);
            toast.setView(view);
            toast.show();

        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirmation dialog with yes and no labels and the share icon hidden; no only closes it. Yes
     * closes it, resets the user, reapplies HideItem and ends the process with System.exit(0), so
     * no code after that call and no further lifecycle callback runs.
     */
    void showMessageDialogYesNo(String message,boolean CancelVisible) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater factory = LayoutInflater.from(context);
            View view = factory.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView messageBody = (TextView) view.findViewById(R.id.txtMessage);
            final Button btnYes = (Button) view.findViewById(R.id.btnOK);
            final Button btnNo = (Button) view.findViewById(R.id.btnCancel);
            btnYes.setText("نعم");
            btnNo.setText("لا");
            if(CancelVisible){
                btnNo.setVisibility(VISIBLE);
            }else {
                btnNo.setVisibility(GONE);
            }
            ImageView imgSend = (ImageView) view.findViewById(R.id.imgSend);
            imgSend.setVisibility(GONE);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String shareBody = context.getString(R.string.app_name)+"\n"+message;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent,"إرسال محتوى رسالة "
                                +context.getString(R.string.app_name)+" بواسطة"));
                    }catch (Exception e){showToast(e.getMessage());}
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((AlertDialog) view.getTag()).cancel();

                }
            });

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AlertDialog) view.getTag()).cancel();
                    user.reset();
                    HideItem();
                    System.exit(0);
                }
            });
            messageBody.setText(message);
            builder.setView(view);
            alertDialog = builder.create();
            view.setTag(alertDialog);
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {
        }
    }
    /**
     * Only the exact value -1 means signed out; any other ID, including 0, counts as signed in. If
     * reading the ID throws, for example with a null user, a toast shows the error and the result
     * stays false.
     */
    boolean isLoggedIn(){
        boolean value = false;
        try {
            value = (user.getAccountID() != -1)   ;

        }catch (Exception e){
            showToast(e.getMessage());
        }
        return value;
    }

    /**
     * Called from onStart and from the refresh button. A call while DoneGetNews is false does
     * nothing.
     */
    void loadNews(){
        try {
            // download the news and show them in the carousel and ticker
            if (DoneGetNews) {
                new LoadJSONNews()   .execute("");
            }

        }catch (Exception e){
            showToast("News Error :\n"+e.getMessage());
        }
    }

    /**
     * Hands this activity to the login screen through a static field, but only on API 23 and
     * above; on older releases that field keeps whatever it held before.
     */
    void openLogin(){
        try {
            Intent i = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityLogin.mainActivity = MainActivity.this;
            }
            startActivity(i);
        }catch (Exception e){
            showToast(e.getMessage());
        }
    }
    /**
     * Fixed title and body for the notifications built by the SendNotification methods. As
     * instance field initialisers, they are set before any method runs.
     */
    private String NOTIFICATION_TITLE = "هناك إشعار" ;
    private String CONTENT_TEXT ="عزيزي  المستخدم ، لقد تم تحويل مبلغ الى حسابكم يرجى الإطلاع";

    /**
     * Reads the raw resource one byte at a time into memory and decodes it with the platform
     * default charset. On an IOException it shows a toast and returns whatever was read so far.
     */
    String readCompanyInfo() {
        InputStream inputStream = getResources().openRawResource(R.raw.aboutcompany);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            showToast("Read Data Error :\n" + e.getMessage());
        }
        return byteArrayOutputStream.toString();
    }

    /**
     * Posts a big-text notification on the channel created here for Android O and later, with the
     * given intent as the tap action through a TaskStackBuilder. Id 1 means it replaces any other
     * id-1 notification from this class.
     */
    public  void showNotification(Context context, String title, String body, Intent intent) {
        String CONTENT_TIME_FORMAT="dd-MM-yyyy hh-mm-ss";

        RemoteViews expandedView = new RemoteViews(getPackageName(),
                R.layout.view_expanded_notification);
        String timestamp = new SimpleDateFormat(CONTENT_TIME_FORMAT).format(new Date());
        expandedView.setTextViewText(R.id.timestamp, timestamp);
        expandedView.setTextViewText(R.id.notification_message, "notification");
        RemoteViews collapsedView = new RemoteViews(getPackageName(),
                R.layout.view_collapsed_notification);
        collapsedView.setTextViewText(R.id.timestamp, timestamp);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves its settings as they are,
            // including any importance the user has changed.
            NotificationChannel notificationChannel = new NotificationChannel("Anchannel-01","Main Channel", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,"Anchannel-01" )
                .setSmallIcon(R.drawable.notify_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.bg_notify))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)

                .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(body));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager.notify(1, notificationBuilder.build());
    }


    /**
     * A marquee TextView scrolls only while selected, hence setSelected before the text is set.
     */
    void showTicker(){
        marqueeText.setSelected(true);
        marqueeText.setText(newsText);
    }
    String newsText = "";
    /**
     * Example: an app name X and news rows (T1, D1) and (T2, D2) give "●  X  ●  T1 : D1  ●  T2 :
     * D2". Returns with no change while userNews is null.
     */
    void showNewsTicker(){
        try {
            if(userNews ==null){
                return;
            }
            newsText = "●  "+  context.getString(R.string.app_name) ;
            for (int i = 0; i < userNews.size(); i++) {
                UserNews currentNews = userNews.get(i);
                newsText +=  "  ●  "+  currentNews.getTitle() ;
                newsText += " : "+ currentNews.getDetails() ;
            }
            showTicker();
        }catch (Exception e){
            showToast(e.getMessage());
        }
    }

    /**
     * Rebuilds imageMap and sliderItems and registers the page and click listeners again. With no
     * news yet it uses two fallback captions; otherwise it makes one slide per distinct title and
     * details pair. The slide order follows HashMap iteration, not the order of the news rows.
     */
    @SuppressLint("ResourceType")
    void setupCarousel(){
        try {

            carousel  =(CarouselView) findViewById(R.id.slider);

            if (userNews == null) {
                if (imageMap == null) {
                    imageMap = new HashMap<>();
                }
                imageMap = new HashMap<>();
                // The loop runs i from 1 to 4 but writes only two keys: one with a leading space
                // for odd i, using slide b, and one without for even i, using slide a. The passes
                // for 3 and 4 overwrite them, so two slides result.
                for (int i = 1; i < 5; i++) {
                    if (i % 2 == 0) {
                        imageMap.put(context.getString(R.string.appTitle) + "\nتمتع بسهولة الحصول على كرت شبكة في أي وقت", String.valueOf(R.drawable.slide_news_a));
                    } else {
                        imageMap.put(" " + context.getString(R.string.appTitle) + "\nتمتع بسهولة الحصول على كرت شبكة في أي وقت", String.valueOf(R.drawable.slide_news_b));
                    }
                }
            }else {
                if (imageMap == null) {
                    imageMap = new HashMap<>();
                }
                 imageMap = null ;
                imageMap = new HashMap<>();
                // Even positions get slide_news_a and odd ones slide_news_b. Rows with the same
                // title and details share a key, so the later one wins: three rows where rows 0
                // and 2 are equal give two slides, and that slide keeps row 2's background (even,
                // slide a).
                for (int i = 0; i < userNews.size(); i++) {
                    if (i % 2 == 0 || i == 0) {
                        imageMap.put(userNews.get(i).getTitle()  + "\n" + userNews.get(i).getDetails() , String.valueOf(R.drawable.slide_news_a));
                    } else {
                        imageMap.put(userNews.get(i).getTitle() + "\n" + userNews.get(i).getDetails() , String.valueOf(R.drawable.slide_news_b));
                    }

                }
            }

            if(sliderItems == null){
                sliderItems = new ArrayList<ImgSliderItem>();
            }
            sliderItems.clear();
            int index = 0;
            // Slide IDs start at 1 while index starts at 0. Slide a captions are white and the
            // others get the second colour.
            for (String name : imageMap.keySet()) {
                ImgSliderItem currentSliderItem = new ImgSliderItem();
                currentSliderItem.setID(index + 1);
                currentSliderItem.setImgString(Uri.parse("android.resource://" + getPackageName() + "/" + imageMap.get(name)).toString());
                currentSliderItem.setIndex(index);
                currentSliderItem.setTitle(name);
                currentSliderItem.setTxtColor(imageMap.get(name).equals(String.valueOf(R.drawable.slide_news_a)) ? "#FFFFFF" : "#EEFF41");

                sliderItems.add(currentSliderItem);
                index += 1;
            }
            // The page count comes from sliderItems so every position the listeners receive is a
            // valid index. Pages advance every 4000 ms, that is every four seconds.
            carousel.setPageCount(sliderItems.size());
            carousel.setSlideInterval(4000);
            carousel.setViewListener(viewListener);
            carousel.setImageClickListener(new ImageClickListener() {
                @Override
                public void onClick(int position) {
                    try {
                        showToast(sliderItems.get(position).getTitle());
                    } catch (Exception e) {
                        showToast("setImageForPosition Error :\n" + e.getMessage());
                    }
                }
            });
        }catch (Exception e){showToast(e.getMessage());}
    }

    /**
     * Replaces mDialog with a new untitled dialog showing msg; cancellable controls both back and
     * outside touch. hideProgress dismisses only the dialog mDialog currently points at.
     */
    public void showProgress(Context context, String msg, boolean cancellable) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txt = (TextView) mDialog.findViewById(R.id.progress_text);
        txt.setText(msg);
        txt.setVisibility(View.VISIBLE);
        // Cancelable on outside touch
        mDialog.setCancelable(cancellable);
        mDialog.setCanceledOnTouchOutside(cancellable);
        mDialog.show();
    }

    /**
     * Clears the field after dismissing, so further calls do nothing while it is null.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    private  Dialog mDialog;

    /**
     * Dismisses any progress dialog before the window goes away and drops the runtime receiver
     * registration; the exception raised when it was never registered is ignored. The repeating
     * alarm stays scheduled.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        try {
            unregisterReceiver(alarmReceiver);
        }catch (Exception ex){}
        super.onDestroy();
    }

}
