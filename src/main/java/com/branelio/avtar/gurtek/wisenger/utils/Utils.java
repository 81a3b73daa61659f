package com.branelio.avtar.gurtek.wisenger.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.adapters.HomeFeedAdapter;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchSettingsModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.ServerValue;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: time stamps and their labels, dialogs, keyboard, tabs,
 * files, links and the two search filters.
 */
public class Utils {
    /**
     * Birthdays are stored in this form, e.g. "25/12/1990".
     */
    public static final String BIRTHDAY_FORMAT = "dd/MM/yyyy";

    /**
     * ISO country code and calling code pairs for getCounrycode.
     */
    private static final String CALLING_CODES = "af93,al355,dz213,ad376,ao244,ar54,am374,au61,at43,"
            + "az994,bs1,bh973,bd880,bb1,by375,be32,bz501,bj229,bt975,bo591,ba387,bw267,br55,bn673,"
            + "bg359,bf226,bi257,kh855,cm237,ca1,cv238,cf236,td235,cl56,cn86,co57,km269,cg242,cd243,"
            + "cr506,ci225,hr385,cu53,cy357,cz420,dk45,dj253,dm1,do1,ec593,eg20,sv503,gq240,er291,"
            + "ee372,sz268,et251,fj679,fi358,fr33,ga241,gm220,ge995,de49,gh233,gr30,gd1,gt502,gn224,"
            + "gw245,gy592,ht509,hn504,hk852,hu36,is354,in91,id62,ir98,iq964,ie353,il972,it39,jm1,"
            + "jp81,jo962,kz7,ke254,ki686,kw965,kg996,la856,lv371,lb961,ls266,lr231,ly218,li423,"
            + "lt370,lu352,mo853,mg261,mw265,my60,mv960,ml223,mt356,mh692,mr222,mu230,mx52,fm691,"
            + "md373,mc377,mn976,me382,ma212,mz258,mm95,na264,nr674,np977,nl31,nz64,ni505,ne227,"
            + "ng234,kp850,mk389,no47,om968,pk92,pw680,ps970,pa507,pg675,py595,pe51,ph63,pl48,pt351,"
            + "pr1,qa974,ro40,ru7,rw250,kn1,lc1,vc1,ws685,sm378,st239,sa966,sn221,rs381,sc248,sl232,"
            + "sg65,sk421,si386,sb677,so252,za27,kr82,ss211,es34,lk94,sd249,sr597,se46,ch41,sy963,"
            + "tw886,tj992,tz255,th66,tl670,tg228,to676,tt1,tn216,tr90,tm993,ug256,ua380,ae971,gb44,"
            + "us1,uy598,uz998,vu678,va39,ve58,vn84,ye967,zm260,zw263";

    public static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * {"date": server time placeholder}; the database puts its own clock in on write, so the
     * value reads back as a Long.
     */
    public static HashMap<String, Object> getServerTime() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("date", ServerValue.TIMESTAMP);
        return map;
    }

    /**
     * The same map as getServerTime, holding a known time.
     */
    public static HashMap<String, Object> convertime(long date) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("date", date);
        return map;
    }

    /**
     * Epoch milliseconds given as text, or -1 when the text is no number (a time stamp not yet
     * filled in by the database).
     */
    private static long millis(String timestamp) {
        try {
            return Long.parseLong(timestamp);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * Time since the given epoch milliseconds, e.g. "5 minutes ago"; "" for no time.
     */
    public static String format(String timestamp) {
        long ms = millis(timestamp);
        return ms < 0 ? "" : DateUtils.getRelativeTimeSpanString(ms, System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS).toString();
    }

    /**
     * Time of day, e.g. "04:05 PM".
     */
    public static String format(Date date) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
    }

    /**
     * Label for the given epoch milliseconds. With shortForm false a day label: "Today",
     * "Yesterday" or e.g. "March 05, 2018" (the feed's day pattern). With shortForm true a list
     * row time: the time of day for today, "Yesterday", else e.g. "05/03/18". "" for no time.
     */
    public static String createDateFormat(String timestamp, boolean shortForm) {
        long ms = millis(timestamp);
        if (ms < 0) {
            return "";
        }
        Date date = new Date(ms);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        long now = System.currentTimeMillis();
        if (day.format(date).equals(day.format(new Date(now)))) {
            return shortForm ? format(date) : "Today";
        }
        if (day.format(date).equals(day.format(new Date(now - DateUtils.DAY_IN_MILLIS)))) {
            return "Yesterday";
        }
        return new SimpleDateFormat(shortForm ? "dd/MM/yy" : "MMMM dd, yyyy", Locale.getDefault()).format(date);
    }

    /**
     * Seconds elapsed since the given epoch milliseconds.
     */
    public static long getTimeDiff(long timestamp) {
        return (System.currentTimeMillis() - timestamp) / 1000;
    }

    /**
     * The short user record for a profile: uid, "Firstname Lastname", picture, email, user type,
     * location and push token. Callers set the time stamp themselves.
     */
    public static UserModel detailToUserModel(UserDetail detail) {
        UserModel model = new UserModel();
        model.setSenderId(detail.getUid());
        model.setSenderName((makenameCaps(detail.getFirstname()) + " " + makenameCaps(detail.getLastname())).trim());
        model.setSenderProfile(detail.getProfilePic());
        model.setSenderEmail(detail.getEmail());
        model.setUserType(detail.getInfoType());
        model.setLocation(detail.getLocation());
        model.setFcmToken(detail.getFcmToken());
        return model;
    }

    /**
     * First letter in upper case, e.g. "email" gives "Email"; null gives "".
     */
    public static String makenameCaps(String s) {
        if (s == null || s.isEmpty()) {
            return s == null ? "" : s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Message with an OK button.
     */
    public static void showDialog(String message, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * Asks to confirm message; "Yes" runs onConfirm (may be null), "No" only closes.
     */
    public static void createDialog(String message, DialogInterface.OnClickListener onConfirm, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton("Yes", onConfirm);
        builder.setNegativeButton("No", null);
        builder.show();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyborad(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Styles a tab made by setTabView (custom_tab, title first) as selected: white title on the
     * accent colour.
     */
    public static void setSelectedTab(Context context, TabLayout.Tab tab, TabLayout tabLayout) {
        ViewGroup v = (ViewGroup) tab.getCustomView();
        ((TextView) v.getChildAt(0)).setTextColor(Color.WHITE);
        v.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
    }

    /**
     * Styles such a tab as not selected: accent title on no background.
     */
    public static void setUnSelectedTab(Context context, TabLayout.Tab tab, TabLayout tabLayout) {
        ViewGroup v = (ViewGroup) tab.getCustomView();
        ((TextView) v.getChildAt(0)).setTextColor(context.getResources().getColor(R.color.colorAccent));
        v.setBackgroundColor(Color.TRANSPARENT);
    }

    public static float dpToPx(Context context, float dp) {
        return HomeFeedAdapter.dpToPx(context, dp);
    }

    /**
     * value rounded half up to the given decimal places, e.g. 2.5347 to 2 places gives 2.53.
     */
    public static double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Whole years since a birthday in BIRTHDAY_FORMAT; 0 when there is none or it can't be read.
     */
    public static long calculateAge(String birthday) {
        if (birthday == null || birthday.isEmpty()) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.US).parse(birthday));
        } catch (ParseException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * Address of a map picture centred on the given place, with a marker on it.
     */
    public static String local(String latitude, String longitude) {
        String at = latitude + "," + longitude;
        return "https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=400x300&center=" + at + "&markers=" + at;
    }

    /**
     * content: Uri for a file, through the app's FileProvider (needed from Android N on).
     */
    public static Uri createUriN(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * Opens a downloaded file in an app that views its type.
     */
    public static void openFile(File file, Context context) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(createUriN(context, file), type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.sT(context, "No app found to open this file");
        }
    }

    /**
     * Folder for downloaded chat documents, made if missing.
     */
    public static String getDirToSaveData() {
        File dir = new File(Environment.getExternalStorageDirectory().getPath(), "senger/documents");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * Decodes an image file turned and mirrored as its EXIF orientation says; null if it can't be
     * decoded.
     */
    public static Bitmap getFlipedImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.setScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_180: matrix.setRotate(180); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.setScale(1, -1); break;
            case ExifInterface.ORIENTATION_TRANSPOSE: matrix.setRotate(90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_90: matrix.setRotate(90); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: matrix.setRotate(-90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_270: matrix.setRotate(-90); break;
            default: return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Opens a web link.
     */
    public static void statActivity(String url, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Plays a YouTube video in the YouTube app, or in the browser without it.
     */
    public static void startYoutube(String videoId, Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
        } catch (ActivityNotFoundException e) {
            statActivity("https://www.youtube.com/watch?v=" + videoId, context);
        }
    }

    /**
     * True when Google Play services can be used; otherwise tells the user so.
     */
    public static boolean checkGooglePlayServicesAvailable(Activity activity) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        showDialog("Google Play services are not available on this device.", activity);
        return false;
    }

    /**
     * Calling code of the SIM's (else the network's) country with a leading "+", e.g. "+91";
     * just "+" when the country is unknown.
     */
    public static String getCounrycode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? "" : tm.getSimCountryIso();
        if ((iso == null || iso.isEmpty()) && tm != null) {
            iso = tm.getNetworkCountryIso();
        }
        if (iso != null && iso.length() == 2) {
            for (String pair : CALLING_CODES.split(",")) {
                if (pair.startsWith(iso.toLowerCase(Locale.US))) {
                    return "+" + pair.substring(2);
                }
            }
        }
        return "+";
    }

    /**
     * The device's own number, or null when unknown or not permitted.
     */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * True when, for every key of wanted that lists values, has lists at least one of those values
     * under the same key (case ignored). Keys without values ask for nothing.
     */
    private static boolean matches(HashMap<String, List<String>> wanted, HashMap<String, List<String>> has) {
        if (wanted == null) {
            return true;
        }
        for (String key : wanted.keySet()) {
            List<String> want = wanted.get(key);
            if (want == null || want.isEmpty()) {
                continue;
            }
            List<String> got = has == null ? null : has.get(key);
            boolean found = false;
            if (got != null) {
                for (String w : want) {
                    for (String g : got) {
                        found |= g != null && g.trim().equalsIgnoreCase(w == null ? "" : w.trim());
                    }
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps, in the background, the people whose age lies within [minAge, maxAge] and whose
     * gender is the wanted one ("Everyone" in any case, or none, keeps all), and hands the result
     * to the listener on the UI thread. The range and gender come from the caller's saved
     * preferences; mySettings is not consulted.
     */
    public static class SortWithAgeAndGender extends AsyncTask<ArrayList<SearchSettingsModel>, Void, ArrayList<SearchSettingsModel>> {
        private final ArrayList<SearchSettingsModel> mList;
        private final int mMinAge, mMaxAge;
        private final String mGender;
        private final ResultListener mListener;

        public SortWithAgeAndGender(ArrayList<SearchSettingsModel> list, int minAge, int maxAge, String gender,
                                    SearchSettingsModel mySettings, ResultListener listener) {
            // Copied here, on the UI thread, since the caller refills its list in place.
            mList = new ArrayList<>(list);
            mMinAge = minAge;
            mMaxAge = maxAge;
            mGender = gender;
            mListener = listener;
        }

        @Override
        protected ArrayList<SearchSettingsModel> doInBackground(ArrayList<SearchSettingsModel>... lists) {
            boolean anyGender = mGender == null || mGender.isEmpty() || mGender.equalsIgnoreCase("everyone");
            ArrayList<SearchSettingsModel> result = new ArrayList<>();
            for (SearchSettingsModel m : mList) {
                String gender = m.getProfile() != null ? m.getProfile().getGender() : m.getGender();
                if (m.getAge() >= mMinAge && m.getAge() <= mMaxAge && (anyGender || mGender.equalsIgnoreCase(gender))) {
                    result.add(m);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<SearchSettingsModel> result) {
            mListener.onResult(result);
        }

        public interface ResultListener {
            void onResult(ArrayList<SearchSettingsModel> list);
        }
    }

    /**
     * Keeps, in the background, the professionals whose profile (its "Language", "Profession"
     * and "Skills" lists) offers at least one of the values the user's own search settings ask for
     * under each of those keys, and hands the result to the listener on the UI thread. With no
     * settings, everyone is kept.
     */
    public static class SortWithSettingsData extends AsyncTask<ArrayList<SearchSettingsModel>, Void, ArrayList<SearchSettingsModel>> {
        private final ArrayList<SearchSettingsModel> mList;
        private final SearchSettingsModel mMySettings;
        private final ResultListener mListener;

        public SortWithSettingsData(ArrayList<SearchSettingsModel> list, SearchSettingsModel mySettings, ResultListener listener) {
            mList = new ArrayList<>(list);
            mMySettings = mySettings;
            mListener = listener;
        }

        @Override
        protected ArrayList<SearchSettingsModel> doInBackground(ArrayList<SearchSettingsModel>... lists) {
            ArrayList<SearchSettingsModel> result = new ArrayList<>();
            for (SearchSettingsModel m : mList) {
                if (mMySettings == null || matches(mMySettings.getProfPeople(),
                        m.getProfile() != null ? m.getProfile().getProfProfile() : null)) {
                    result.add(m);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<SearchSettingsModel> result) {
            mListener.onResult(result);
        }

        public interface ResultListener {
            void onResult(ArrayList<SearchSettingsModel> list);
        }
    }
}
