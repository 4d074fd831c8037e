/*
 * Static helpers shared across the app, grouped loosely by purpose. They cover connectivity and
 * GPS checks, date, size and currency formatting, file copying and reading, and reflection over
 * Gson-annotated fields. They also normalize maps parsed by Gson, build and sort wizard tiles, and
 * prepare form fields and their values. Many helpers read or change the current form state held in
 * Session: form fields, values, display values, selected templates, the wizard path and the cart.
 * That state must already be set up for the active form before they are called. Public static
 * fields (job counter, rec/stop flags, notification token and code, the shared progress dialog,
 * the temporary bitmap list) are process-wide state seen by every caller.
 */
package com.velmenia.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.velmenia.mobile.R;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.interfaces.OnFormSelectChanged;
import com.velmenia.mobile.interfaces.OnScannerMenuSelected;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.FormOption;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.LayoutMask;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Tile;
import com.velmenia.mobile.models.TileNew;
import com.velmenia.mobile.models.Type;
import com.velmenia.mobile.models.WizardAsset;
import com.velmenia.mobile.models.WizardPathElem;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.APIQueueType;
import com.velmenia.mobile.models.enums.FieldType;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.enums.ModuleType;
import com.velmenia.mobile.models.enums.OfflineJSONType;
import com.velmenia.mobile.models.realm.OfflineJSON;
import com.velmenia.mobile.network.calls.ApiQueue;
import com.velmenia.mobile.network.job.DownloadOthTableJob;
import com.velmenia.mobile.network.responses.sign_in.SigninResult;
import com.velmenia.mobile.services.SyncService;
import com.velmenia.mobile.views.activities.wizard.WizardPdfActivity;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.whalemare.sheetmenu.SheetMenu;

public class Utils {

    /**
     * Single loading dialog reused by showLoadingDialogForGPS and hidden by
     * hideLoadingDialogForGPS. It is replaced only when a different context is passed, so at most
     * one instance is tracked at a time.
     */
    private static AppProgressDialog progressDialog;

    /**
     * Uses the application context, so it can be called without an activity. The result is true
     * only when an active network exists and reports itself both available and connected; with no
     * active network it is false.
     */
    public static boolean isDeviceConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationController.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() &&
                activeNetworkInfo.isConnected();
    }

    public static boolean isNotConnected() {
        return !isDeviceConnected();
    }

    public static final String FIREBASE_MESSAGING_TAG = "FirebaseMessaging";
    public static String DEFAULT_STRING = "default";

    public static String TAG = "VELMENIA";
    /**
     * Keys of a selected template's JSON that onFormPickListRemoved never clears from the form
     * values, even when their values still match the template.
     */
    public static String[] excludedBinds = new String[]{"f_type_id", "f_code", "f_phase_id", "f_wf_id", "f_type", "f_category"};
    public static String TABLE_WARES = "t_wares";
    public static String WORKORDERS_WARES_RELATION = "workorder@wares-1";
    public static String OTH_TABLE_WARE_SELECTORS = "t_selector_ware";
    public static String OTH_TABLE_WORKORDER_SELECTORS = "t_selector_wo";

    /**
     * Process-wide count of background jobs in progress, changed only through addRunningJob and
     * removeRunningJob. Each add must be paired with one remove, or the count stays off for the
     * rest of the process.
     */
    public static int RUNNING_JOBS = 0;

    public static boolean isLogoutButtonClicked = false;

    public static boolean hideRecAndStopFromBackend = false;

    // PICK SEARCH CRITERIA
    public static String PCK_SEARCH_CRITERIA_CONTAINS = "%like%";
    /**
     * The not-contains criterion exists in two spellings as separate constants, so code that
     * compares against only one of them will not match the other.
     */
    public static String PCK_SEARCH_CRITERIA_NOT_CONTAINS = "%not_like%";
    public static String PCK_SEARCH_CRITERIA_NOT_CONTAINS_2 = "%notlike%";
    public static String PCK_SEARCH_CRITERIA_BEGINS_WITH = "like%";
    public static String PCK_SEARCH_CRITERIA_END_WITH = "%like";
    public static String PCK_SEARCH_CRITERIA_EQUALS = "=";
    public static String PCK_SEARCH_CRITERIA_NOT_EQUALS = "!";

    /**
     * MIME types offered as a filter list: common image formats, Word, Excel and PowerPoint in
     * both legacy and OpenXML formats, their OpenDocument equivalents, SVG and PDF.
     */
    public static String[] FILE_PICK_MIME_TYPES = new String[]{"image/jpeg", "image/png", "image/gif",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.oasis.opendocument.text", "application/msword", "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.oasis.opendocument.spreadsheet", "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.oasis.opendocument.presentation", "image/svg+xml", "application/pdf"};

    /**
     * Logs the new count together with the caller's tag, so an unbalanced add or remove can be
     * traced back in the log to where it came from.
     */
    public static void addRunningJob(String tag) {
        RUNNING_JOBS++;
        Logger.debug(SyncService.TAG, "ADD RUNNING JOBS -> " + RUNNING_JOBS + " FROM: " + tag);
    }

    public static void removeRunningJob(String tag) {
        RUNNING_JOBS--;
        Logger.debug(SyncService.TAG, "REMOVE RUNNING JOBS -> " + RUNNING_JOBS + " FROM: " + tag);
    }

    // CODE CONSTANTS
    public static final int REQUEST_CODE_DOC = 133;
    public static final String KEY_SELECTED_DOCS = "KEY_SELECTED_DOCS";

    public static final String FCODE_NOTIFICATION_KEY = "fCode";

    // UI CONSTANTS
    public static int TILES_SPACE = 9;

    // DATE CONSTANTS
    private static SimpleDateFormat millisToFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");


    /**
     * Builds the list a form screen renders from the raw fields. Fields with no group name or
     * marked not visible are dropped. A header entry FormField(1, groupName) is inserted whenever
     * the group changes between consecutive visible fields, and a FormField(-1) terminator is
     * appended. For example, visible A(g1), B(g1), C(g2) gives [header g1, A, B, header g2, C,
     * terminator]. The input field objects are also changed in place for datetime pickers.
     */
    public static ArrayList<FormField> getCompleteForm(List<FormField> data) {
        ArrayList<FormField> temp = new ArrayList<>();
        // The "-1" sentinel makes the first visible grouped field always open a header, unless its
        // group name is literally "-1".
        String fGroup = "-1";
        int i = 0;
        while (i < data.size()) {
            if (data.get(i).getFGroupname() != null) {
                if (data.get(i).getfV()) {
                    if (!fGroup.equals(data.get(i).getFGroupname()) && data.get(i).getfV()) { // Case different group
                        fGroup = data.get(i).getFGroupname();
                        temp.add(new FormField(1, data.get(i).getFGroupname()));
                        // Fields whose date picker is "datetime" get their inherited type forced
                        // to 60 before being added. The same is done in the else branch, so the
                        // override applies whether or not a header was just inserted.
                        if (data.get(i).getFDtmpicker().equals("datetime")) {
                            data.get(i).setFTypeInherit(60);
                        }
                        temp.add(data.get(i));
                    } else {
                        if (data.get(i).getFDtmpicker().equals("datetime")) {
                            data.get(i).setFTypeInherit(60);
                        }
                        temp.add(data.get(i));
                    }
                }
            }
            i++;
        }
        // The terminator entry is always appended, even when no field survived the filtering, so
        // the result is never empty.
        temp.add(new FormField(-1));

        return temp;
    }


    /**
     * Null, empty, the literal "null" and "0" all give an empty string. Any other value is read as
     * whole seconds and formatted in the default time zone, and a non-numeric string makes
     * Long.valueOf throw NumberFormatException.
     */
    public static String getFormattedDateFromTimestamp(String timestamp) {
        if (timestamp == null) {
            return "";
        }

        // A new formatter is built on each call rather than sharing a static one.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
        if (StringUtils.isEmpty(timestamp) || timestamp.equals("null") || timestamp.equals("0"))
            return "";
        return format.format(new Date(getFormattedTimestamp(timestamp)));
    }

    /**
     * Same input rules as getFormattedDateFromTimestamp, but only the day, month and year are
     * printed.
     */
    public static String getFormattedOnlyDateFromTimestamp(String timestamp) {
        if (timestamp == null) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        if (StringUtils.isEmpty(timestamp) || timestamp.equals("null") || timestamp.equals("0"))
            return "";
        return format.format(new Date(getFormattedTimestamp(timestamp)));
    }

    /**
     * Same input rules as the other timestamp helpers, but only hours and minutes on a 24-hour
     * clock are printed.
     */
    public static String getFormattedTimeFromTimestamp(String timestamp) {
        if (timestamp == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        if (StringUtils.isEmpty(timestamp) || timestamp.equals("null") || timestamp.equals("0"))
            return "";
        return format.format(new Date(getFormattedTimestamp(timestamp)));
    }

    /**
     * Takes milliseconds directly, unlike the string helpers, which take seconds. For example,
     * 90000 formats the instant 90 seconds after the epoch in the default time zone with the
     * shared dd/MM/yyyy - HH:mm:ss pattern.
     */
    public static String formatTimestampMillis(long millis) {
        Date date = new Date(millis);
        return millisToFormat.format(date);
    }

    /**
     * Converts a seconds string to milliseconds: "1500" gives 1500000. Empty and "null" give 0,
     * and "0" is not special here, so it also yields 0. Non-numeric text throws
     * NumberFormatException.
     */
    public static Long getFormattedTimestamp(String timestamp) {
        if (StringUtils.isEmpty(timestamp) || timestamp.equals("null"))
            return 0L;
        return Long.valueOf(timestamp) * 1000L;
    }

    /**
     * Malformed JSON makes Gson throw a syntax exception, and valid JSON that is not an object,
     * such as an array, fails in getAsJsonObject.
     */
    public static JsonObject getJsonObjectfromString(String jsonAsString) {
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(jsonAsString).getAsJsonObject();

        return json;
    }

    // SCREEN UTILS
    public static float getDeviceWidth(Context context) {
        // Width in density-independent pixels, found as raw pixels divided by density. For
        // example, 1080 px at density 3.0 gives 360.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        float screenWidth = metrics.widthPixels / density;

        return screenWidth;
    }

    /**
     * Height in density-independent pixels, computed the same way as the width. For example, 1920
     * px at density 3.0 gives 640.
     */
    public static float getDeviceHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        float screenHeight = metrics.heightPixels / density;

        return screenHeight;
    }


    /**
     * Does nothing for a null or finishing activity. The keyboard is hidden through the focused
     * view's window token, so when no view has focus the keyboard is left as is.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        if (type == null) {
            if (url.contains(".jpg"))
                type = "image/jpeg";
            else
                type = "image/*";
        }

        return type;
    }

    /**
     * Copies a file or a whole tree into dstDir, keeping the source's own name as the top entry.
     * For /a/docs copied to /b, the child /a/docs/x.txt is copied with dstDir /b/docs and lands at
     * /b/docs/x.txt. Any exception is printed and ends the copy at that level, so a partial tree
     * may remain.
     */
    public static void copyFileOrDirectory(String srcDir, String dstDir) {

        try {
            File src = new File(srcDir);
            File dst = new File(dstDir, src.getName());

            if (src.isDirectory()) {

                // Each child is copied with the current destination directory as its new dstDir,
                // which rebuilds the same folder layout one level deeper on every recursive call.
                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1);

                }
            } else {
                copyFile(src, dst);
            }
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Parent folders and the target file are created first. The whole source is then copied
     * through file channels, and the FileOutputStream truncates any earlier content of the
     * destination. Both channels are closed in finally even when the transfer throws, and the
     * IOException still reaches the caller.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {

        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Returns an empty string when the asset cannot be opened. Every line read gets a "\n"
     * appended, including the last one, so non-empty content always ends with a newline and any
     * CRLF line endings become LF.
     */
    public static String readFileFromAssets(Context context, String filename) {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
        } catch (IOException e) {
            e.printStackTrace();
            return sb.toString();
        }

        BufferedReader reader = null;
        try {
            // UTF-8 support is required of every Java platform, so the
            // UnsupportedEncodingException branch does not fire in practice and reader is set by
            // the time it is read from.
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String line = null;
        try {
            line = reader.readLine();
            while (line != null) {
                sb.append(line).append("\n");
                line = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Reads a file from disk with the platform's default charset, adding "\n" after each line as
     * readFileFromAssets does. A missing file or a read error is printed and yields whatever was
     * read so far, which may be empty. Closing the FileReader in finally also releases the
     * BufferedReader's source.
     */
    public static String readFileFromPath(Context context, String jsonPath) {
        StringBuilder sb = new StringBuilder();

        FileReader fileReader = null;

        try {
            fileReader = new FileReader(jsonPath);
            BufferedReader reader = new BufferedReader(fileReader);
            String line = null;

            line = reader.readLine();
            while (line != null) {
                sb.append(line).append("\n");
                line = reader.readLine();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Sets a field by its Java name, searching the object's class first and then each superclass,
     * so an inherited private field is found too. setAccessible lets it write private fields. It
     * returns false only when no class in the chain declares the name. Other failures, such as a
     * value of the wrong type, are rethrown as IllegalStateException.
     */
    public static boolean set(Object object, String fieldName, Object fieldValue) {
        Class<?> clazz = object.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(object, fieldValue);
                return true;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    public static boolean setBySerializedName(Object object, String fieldJsonName, Object fieldValue) {
        Class<?> clazz = object.getClass();
        if (clazz != null) {
            try {
                Field field = getFieldBySerializedName(clazz, fieldJsonName);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(object, fieldValue);
                    return true;
                }
            } catch (Exception e) {
                logException(e);
                return false;
            }
        }
        return false;
    }

    /**
     * Collects the names of fields declared in the class and all its superclasses. Duplicate names
     * from shadowed fields collapse into one entry because the result is a set.
     */
    public static Set<String> getAllFields(Class<?> clazz) {
        Set<String> fields = new HashSet<>();
        for (Field field : clazz.getDeclaredFields()) {
            fields.add(field.getName());
        }

        if (clazz.getSuperclass() != null) {
            fields.addAll(getAllFields(clazz.getSuperclass()));
        }

        return fields;
    }

    public static Set<String> getAllFieldsBySerializedName(Class<?> clazz) {
        Set<String> fields = new HashSet<>();
        for (Field field : clazz.getDeclaredFields()) {
            try {
                fields.add(field.getAnnotation(SerializedName.class).value());
            } catch (Exception e) {
                logException(e);
            }
        }

        if (clazz.getSuperclass() != null) {
            fields.addAll(getAllFieldsBySerializedName(clazz.getSuperclass()));
        }

        return fields;
    }

    /**
     * The class's own fields are checked before those of its superclasses, so a subclass field
     * wins over a superclass field with the same JSON name. The result is null when no class in
     * the chain has a match.
     */
    public static Field getFieldBySerializedName(Class<?> clazz, String fieldJsonName) {
        new HashSet<>();
        for (Field field : clazz.getDeclaredFields()) {
            try {
                if (field.getAnnotation(SerializedName.class).value().equals(fieldJsonName)) {
                    return field;
                }
            } catch (Exception e) {
                // Field without @SerializedName
            }
        }

        if (clazz.getSuperclass() != null) {
            return getFieldBySerializedName(clazz.getSuperclass(), fieldJsonName);
        }

        return null;
    }

    public static boolean isPropertyPresent(Set<String> properties, String property) {
        if (properties.contains(property)) {
            return true;
        }
        return false;
    }

    /**
     * Encodes the string as UTF-8 bytes and reads those bytes back as ISO-8859-1, so each byte
     * becomes one character. ASCII text is unchanged, while "é" (bytes C3 A9) comes out as the two
     * characters "Ã©".
     */
    public static String convertToUTF8(String s) {
        String out = null;
        try {
            out = new String(s.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return out;
    }

    /**
     * Sizes under 100 bytes print as "0kB". Otherwise the unit index is the whole part of log base
     * 1024 of the size, and the value is shown with at most one decimal in the default locale. For
     * example, 1536 gives index 1 and "1.5 kB", and 5000000 gives index 2 and "4.8 MB".
     */
    public static String readableFileSize(long size) {
        if (size < 100) return "0kB";
        if (size <= 0) return "0 MB";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups))
                + " " + units[digitGroups];
    }

    /**
     * Undoes the values a template pick filled in. For a template pick field, the stored template
     * JSON is removed from the selected templates. Each of its keys that is not in excludedBinds
     * is blanked in both form values and display values. A key is blanked only while the form
     * still holds exactly the template's value and that value is a String, so values the user has
     * since changed are kept. Errors are logged.
     */
    public static void onFormPickListRemoved(FormField formField) {
        JSONObject json = null;
        try {
            if (formField != null) {
                if (formField.getFTypeInherit().equals(FieldType.TEMPLATE_PCK.getValue())) {
                    if (Session.getCurrentSelectedTemplates().containsKey(formField.getFBind())) {
                        json = (JSONObject) Session.getCurrentSelectedTemplates().get(formField.getFBind());

                        Session.getCurrentSelectedTemplates().remove(formField.getFBind());

                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            boolean contains = Arrays.asList(excludedBinds).contains(key);
                            if (!contains) {
                                Object value = json.get(key);

                                if (Session.getCurrentFormValues().containsKey(key)) {
                                    Object binds = Session.getCurrentFormValues().get(key);

                                    if (value.equals(binds)) {
                                        if (value instanceof String) {
                                            Session.getCurrentFormValues().put(key, "");
                                            Session.getCurrentFormDisplayValues().put(key, "");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Expands a short hex color by doubling each character after the first: "#abc" becomes
     * "#aabbcc". Strings longer than four characters are returned unchanged, and null gives
     * "#000000". Index 0 is assumed to hold the '#', since it is skipped and replaced.
     */
    public static String normalizeThreeLetterColor(String color) {
        if (color != null && color.length() > 4)
            return color;
        else if (color == null)
            return "#000000";
        String newColor = "#";
        for (int i = 1; i < color.length(); i++) {
            newColor = newColor + color.charAt(i) + color.charAt(i);
        }
        return newColor;
    }

    public static boolean hideRecAndStopFromWorkordersApi = false;
    public static boolean allowOnlyOneRec = false;

    public static String fcmToken;
    public static String fCodeFromNotification;

    public static String SHARED_PREF_REC_STARTED = "recStarted";
    public static String PID_KEY = "pid_key";

    public static boolean enableNotifications = true;

    // CURRENCY
    private static NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());

    /**
     * Formats with the shared default-locale currency formatter after setting it to moneyUnit. For
     * example, "12.5" with "EUR" in an Italian locale prints "12,50 €". A price of exactly "0"
     * gives "- " plus the symbol. An unknown currency code or a non-numeric price falls back to
     * the raw price, a space and parseCurrency's result.
     */
    public static String parseCurrencyWithSymbol(String price, String moneyUnit) {
        String formattedPR = "";
        try {
            numberFormat.setCurrency(Currency.getInstance(moneyUnit));
            if (price != null && price.equals("0")) {
                return "- " + parseCurrency(moneyUnit);
            }

            formattedPR = numberFormat.format(new BigDecimal(price));

        } catch (Exception e) {
            e.printStackTrace();
            return price + " " + parseCurrency(moneyUnit);
        }

        return formattedPR;
    }

    /**
     * Returns the currency symbol for the default locale, such as "$" for "USD" in a US locale. If
     * the code is not a valid ISO currency, the code itself is returned unchanged.
     */
    public static String parseCurrency(String moneyUnit) {
        String currencySymbol = "";
        try {
            Locale locale = Locale.getDefault();
            Currency currency = Currency.getInstance(moneyUnit);
            currencySymbol = new StringBuilder(currency.getSymbol(locale)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return moneyUnit;
        }

        return currencySymbol;
    }

    /**
     * Gson parses untyped JSON numbers as Double, so whole values are turned back into Integer:
     * 3.0 becomes 3, while 2.5 stays a Double. A second pass turns the literal string "null" into
     * a real null. Only existing keys are replaced, so the key set keeps its size during the
     * loops. The same map is changed in place and returned.
     */
    public static HashMap<String, Object> reformatTypes(HashMap<String, Object> data) {
        for (String key : data.keySet()) {
            Object value = data.get(key);

            if (value instanceof Number && value instanceof Double) {
                Double doubleValue = (Double) value;
                if (doubleValue % 1 == 0) {
                    value = (int) doubleValue.doubleValue();
                    data.put(key, value);
                }
            }
        }

        for (String key : data.keySet()) {
            if (data.get(key) != null && data.get(key).equals("null")) {
                data.put(key, null);
            }
        }

        return data;
    }

    /**
     * Same conversion as the HashMap overload for any Map, also done in place. Nested maps and
     * lists are left as they are.
     */
    public static Map<String, Object> reformatTypes(Map<String, Object> data) {
        for (String key : data.keySet()) {
            Object value = data.get(key);

            if (value instanceof Number && value instanceof Double) {
                Double doubleValue = (Double) value;
                if (doubleValue % 1 == 0) {
                    value = (int) doubleValue.doubleValue();
                    data.put(key, value);
                }
            }
        }

        for (String key : data.keySet()) {
            if (data.get(key) != null && data.get(key).equals("null")) {
                data.put(key, null);
            }
        }

        return data;
    }

    /**
     * Each String value that parses as a JSON array is replaced by an int[] when Gson can read
     * every element as an int, and by a String[] otherwise. For example, "[1,2]" becomes int[]{1,
     * 2}, and "[\"a\",\"b\"]" becomes a String[]. Strings that are not JSON arrays print a stack
     * trace and are kept unchanged.
     */
    public static Map<String, Object> reformatStringToArray(Map<String, Object> data) {
        for (String key : data.keySet()) {
            Object value = data.get(key);
            JSONArray jsonArray = null;
            String[] stringArray = null;
            int[] intArray = null;
            if (value instanceof String) {
                String stringValue = (String) value;
                try {
                    jsonArray = new JSONArray(stringValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                try {
                    intArray = new Gson().fromJson(jsonArray.toString(), int[].class);
                    data.put(key, intArray);
                } catch (Exception e) {
                    stringArray = new Gson().fromJson(jsonArray.toString(), String[].class);
                    data.put(key, stringArray);
                }
            }
        }

        return data;
    }

    /**
     * True only when every entry parses as an int. An empty array gives true because the loop
     * never runs.
     */
    public static boolean areAllInt(String[] strings) {
        for (int k = 0; k < strings.length; k++) {
            try {
                Integer.parseInt(strings[k]);
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same Double-to-Integer and "null"-to-null conversion, but it also recurses into nested
     * LinkedTreeMap values, so whole numbers deep in a Gson-parsed object are converted too. Lists
     * inside the map are not visited.
     */
    public static Map<String, Object> reformatTypes(LinkedTreeMap<String, Object> data) {
        for (String key : data.keySet()) {
            Object value = data.get(key);

            if (value instanceof Number) {
                if (value instanceof Double) {
                    Double doubleValue = (Double) value;
                    if (doubleValue % 1 == 0) {
                        value = (int) doubleValue.doubleValue();
                        data.put(key, value);
                    }
                }
            } else if (value instanceof LinkedTreeMap) {
                LinkedTreeMap<String, Object> nestedLinkedTreeMap = (LinkedTreeMap<String, Object>) value;
                data.put(key, reformatTypes(nestedLinkedTreeMap));
            }
        }

        for (String key : data.keySet()) {
            if (data.get(key) != null && data.get(key).equals("null")) {
                data.put(key, null);
            }
        }

        return data;
    }

    /**
     * Builds a new list. Each LinkedTreeMap or HashMap item is converted by the matching overload,
     * and items of any other type are left out of the result.
     */
    public static ArrayList<Map<String, Object>> reformatTypes(ArrayList<LinkedTreeMap> data) {
        ArrayList<Map<String, Object>> finalList = new ArrayList<>();

        for (Object item : data) {
            if (item instanceof LinkedTreeMap) {
                finalList.add(reformatTypes((LinkedTreeMap<String, Object>) item));
            } else if (item instanceof HashMap) {
                finalList.add(reformatTypes((HashMap<String, Object>) item));
            }
        }

        return finalList;
    }

    /**
     * Prints whole Doubles without the decimal part: 4.0 gives "4", 4.5 gives "4.5". Other values
     * go through String.valueOf, so null gives "null".
     */
    public static String getBestTypeFromObject(Object data) {
        Object value = data;
        if (value instanceof Double) {
            Double doubleValue = (Double) value;
            if (doubleValue % 1 == 0) {
                value = (int) doubleValue.doubleValue();
            }
        }

        return String.valueOf(value);
    }

    /**
     * Opens the default Realm, writes the record inside one transaction and closes the instance.
     * Because copyToRealmOrUpdate is used, an existing record with the same primary key is
     * replaced instead of duplicated.
     */
    public static void storeOfflineJSON(String json, String offlineJSONType) {

        // OffLINE JSON
        OfflineJSON offlineJSON = new OfflineJSON();
        offlineJSON.setOfflineJSONType(offlineJSONType);
        offlineJSON.setJson(json);

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        Logger.info("VELMENIA_REALM", "BeginTransaction Utils.java -> storeOfflineJSON");
        realm.copyToRealmOrUpdate(offlineJSON);
        realm.commitTransaction();
        Logger.info("VELMENIA_REALM", "CommitTransaction Utils.java -> storeOfflineJSON");
        realm.close();
    }

    /**
     * A type id of the form "template-type" switches to that template. For "12-34", the JSON
     * template for "12" is loaded and "34" becomes the type id. Ids without a dash, or with more
     * than one dash, keep the passed template. The result is a two-element array, a String then a
     * JSONObject, which callers must cast.
     */
    public static Object[] checkTypeIdFromTemplate(String typeId, JSONObject template) {
        String newTypeId = typeId;

        if (newTypeId.contains("-")) {
            String[] onChangeArr = newTypeId.split("-");

            if (onChangeArr.length == 2) {
                String templateId = onChangeArr[0];
                newTypeId = onChangeArr[1];
                template = SerializationUtils.getJSONTemplate(templateId);
            }
        }

        return new Object[]{newTypeId, template};
    }

    /**
     * Builds the first-page workorder query: 100 rows per page, parent 0, and the types filter
     * taken from STANDARD_WORKORDER_ID as it is at call time, since that static field can be
     * reassigned.
     */
    public static JsonObject setStandardWorkorderParams() {
        JsonObject params = new JsonObject();
        params.addProperty("types", STANDARD_WORKORDER_ID);
        params.addProperty("parent", 0);
        params.addProperty("per_page", 100);
        params.addProperty("page", 1);

        return params;
    }

    public static boolean validateApiParam(String param) {
        if (param == null)
            return true;        // Is valid
        return !param.contains(",");    // Otherwise valid only if there is no comma
    }

    /**
     * Looks at the current form fields in Session and compares the numeric inherited type with the
     * enum's value. Only the first-level fields are searched, and any field with the bind and a
     * matching type gives true.
     */
    public static boolean isFieldAType(String f_bind, FieldType fieldType) {
        List<FormField> firstLevelFields = Session.getCurrentFormFields();
        for (FormField formField : firstLevelFields) {
            if (formField.getFBind() != null && formField.getFBind().equals(f_bind)) {
                if (formField.getFTypeInherit().equals(fieldType.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mutable default type id read by setStandardWorkorderParams.
     */
    public static String STANDARD_WORKORDER_ID = "15";

    public static boolean isFieldPresent(String f_bind) {
        List<FormField> firstLevelFields = Session.getCurrentFormFields();
        for (FormField formField : firstLevelFields) {
            if (formField.getFBind() != null && formField.getFBind().equals(f_bind)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the bind of the layout mask whose order is 1 for the given module. If several masks
     * have order 1, the map's iteration order decides which one wins, and masks with a null bind
     * are skipped. A missing module or layout map raises an exception that is logged, and the
     * result is then "".
     */
    public static String getFirstBindForModule(ModuleType moduleType) {
        String fBind = "";
        try {
            com.velmenia.mobile.models.Module workorderModule = Session.getModuleByType(moduleType);
            Map<String, LayoutMask> layoutMasks = workorderModule.getLayoutMask();
            Iterator<LayoutMask> it = layoutMasks.values().iterator();
            while (it.hasNext()) {
                LayoutMask layoutMask = it.next();
                if (layoutMask.getF_order() != null) {
                    if (layoutMask.getF_order() == 1) {
                        fBind = layoutMask.getF_bind();
                        if (fBind != null) {
                            return fBind;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return "";
    }

    /**
     * Validates the current form. Returns false as soon as two fields share the same non-empty
     * bind but have different field types, and true otherwise. getCompleteForm is called on the
     * Session fields, so it also applies the datetime type override to those field objects.
     */
    public static boolean checkCurrentFormFields() {
        List<FormField> completeForm = getCompleteForm(Session.getCurrentFormFields());
        List<FormField> checkedFields = new ArrayList<>();
        if (completeForm != null) {
            for (int i = 0; i < completeForm.size(); i++) {
                FormField formField = completeForm.get(i);
                if (formField != null) {
                    if (formFieldListContainsFieldWithDifferentTypeButSameBind(checkedFields, formField)) {
                        return false;
                    }
                    checkedFields.add(formField);
                }
            }
        }
        return true;
    }

    /**
     * Null or empty binds and null field types never count as a clash. Because of this, the header
     * and terminator entries added by getCompleteForm cannot trigger a false result on their own.
     */
    private static boolean formFieldListContainsFieldWithDifferentTypeButSameBind(List<FormField> formFields, FormField toCheck) {
        for (int i = 0; i < formFields.size(); i++) {
            FormField formField = formFields.get(i);
            FieldType fieldType = formField.getFieldType();
            FieldType toCheckFieldType = toCheck.getFieldType();
            String fBind = formField.getFBind();
            String toCheckFBind = toCheck.getFBind();
            if (fieldType != null && toCheckFieldType != null && fBind != null && toCheckFBind != null
                    && !fBind.isEmpty() && !toCheckFBind.isEmpty()
                    && !fieldType.equals(toCheckFieldType) && fBind.equals(toCheckFBind)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tiles with order 0 count as unordered and go after all ordered tiles, sorted among
     * themselves by title. Ordered tiles go in ascending order, with ties broken by title. For
     * example, (0,"B"), (2,"A"), (1,"C"), (0,"A") sort to (1,"C"), (2,"A"), (0,"A"), (0,"B").
     */
    public static void sortTiles(List<Tile> tilesList) {
        Collections.sort(tilesList, new Comparator<Tile>() {
            @Override
            public int compare(Tile firstTile, Tile secondTile) {
                if (firstTile.getFOrder() == 0) {
                    if (secondTile.getFOrder() == 0) {
                        return firstTile.getFTitle().compareTo(secondTile.getFTitle());
                    } else {
                        return 1;
                    }
                }
                if (secondTile.getFOrder() == 0) {
                    return -1;
                }

                if (firstTile.getFOrder().equals(secondTile.getFOrder())) {
                    return firstTile.getFTitle().compareTo(secondTile.getFTitle());
                } else {
                    return firstTile.getFOrder().compareTo(secondTile.getFOrder());
                }

            }
        });
    }

    /**
     * Same rules as sortTiles but for TileNew. Negative orders compare below positive ones, so
     * tiles with orders -3, -2 and -1 come before all positive ones and in that sequence.
     */
    public static void sortTilesNew(List<TileNew> tilesList) {
        Collections.sort(tilesList, new Comparator<TileNew>() {
            @Override
            public int compare(TileNew firstTile, TileNew secondTile) {
                if (firstTile.getF_order_int() == 0) {
                    if (secondTile.getF_order_int() == 0) {
                        return firstTile.getF_title().compareTo(secondTile.getF_title());
                    } else {
                        return 1;
                    }
                }
                if (secondTile.getF_order_int() == 0) {
                    return -1;
                }

                if (firstTile.getF_order_int().equals(secondTile.getF_order_int())) {
                    return firstTile.getF_title().compareTo(secondTile.getF_title());
                } else {
                    return firstTile.getF_order_int().compareTo(secondTile.getF_order_int());
                }

            }
        });
    }

    /**
     * Reads the stored sign-in response from Realm and checks that it parses as a JSON object
     * before Gson maps it to SigninResult. It then queues one background download job for each
     * extra table name listed. Invalid JSON is logged at debug level and nothing is queued.
     */
    public static boolean downloadOthTables(Realm realm) {
        OfflineJSON offlineJSON = OfflineJSON.getByType(realm, OfflineJSONType.SIGNIN);
        if (offlineJSON != null) {
            String json = offlineJSON.getJson();
            try {
                JSONObject jsonObject = new JSONObject(json);
                json = jsonObject.toString();
            } catch (JSONException e) {
                Logger.debug("Velmenia", e.getMessage());
                return false;
            }
            Gson gson = new Gson();
            SigninResult signinResult = gson.fromJson(json, SigninResult.class);
            List<String> othTables = signinResult.getResult().getOthTables();
            if (othTables != null) {
                for (int i = 0; i < othTables.size(); i++) {
                    ApplicationController.getInstance().getJobManager().addJobInBackground(new DownloadOthTableJob(othTables.get(i)));
                }
            }
        }
        return false;
    }

    /**
     * A String[] is returned as is. An ArrayList is copied into a new array on the assumption that
     * it holds strings. Any other value, including null, gives an empty array.
     */
    public static String[] getStringArray(Object value) {
        String types[] = new String[]{};

        if (value instanceof String[]) {
            types = (String[]) value;
        } else if (value instanceof ArrayList) {
            types = ((ArrayList<String>) value).toArray(new String[0]);
        }

        return types;
    }


    /**
     * For a list, the type of the first element decides the path. A list of strings is copied. A
     * list of Gson maps is read for each map's "f_code": strings are kept, whole Doubles such as
     * 12.0 become "12", and Integers are printed. Maps without the key, and codes of other types,
     * are skipped.
     */
    public static String[] getfBindsForMultiPick(Object value) {
        String types[] = new String[]{};

        if (value instanceof String[]) {
            types = (String[]) value;
        } else if (value instanceof ArrayList) {
            ArrayList list = (ArrayList) value;
            if (list.size() > 0) {
                if (list.get(0) instanceof String) {
                    types = ((ArrayList<String>) list).toArray(new String[0]);
                } else if (list.get(0) instanceof LinkedTreeMap) {
                    List<String> newBindList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        LinkedTreeMap value1 = (LinkedTreeMap) list.get(i);
                        if (value1.containsKey("f_code")) {
                            Object toAdd = value1.get("f_code");
                            if (toAdd instanceof String) {
                                newBindList.add((String) toAdd);
                            } else if (toAdd instanceof Double) {
                                Double intToAdd = (Double) value1.get("f_code");
                                int number = intToAdd.intValue();
                                newBindList.add(number + "");
                            } else if (toAdd instanceof Integer) {
                                newBindList.add(((Integer) toAdd).toString());
                            }
                        }
                    }
                    types = newBindList.toArray(new String[0]);
                }
            }
        }

        return types;
    }

    /**
     * When fbinds is already a String[], it is returned as the labels. Titles are read from the
     * maps' "f_title" only when fbinds is null and value is a list whose first element is a Gson
     * map, and non-string titles are skipped.
     */
    public static String[] getfLabelsForMultiPick(Object value, Object fbinds) {
        String types[] = new String[]{};

        if (fbinds instanceof String[]) {
            types = (String[]) fbinds;
        } else if (fbinds == null && value instanceof ArrayList) {
            ArrayList list = (ArrayList) value;
            if (list.size() > 0) {
                if (list.get(0) instanceof LinkedTreeMap) {
                    List<String> newBindList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        LinkedTreeMap value1 = (LinkedTreeMap) list.get(i);
                        if (value1.containsKey("f_title")) {
                            Object toAdd = value1.get("f_title");
                            if (toAdd instanceof String) {
                                newBindList.add((String) toAdd);
                            }
                        }
                    }
                    types = newBindList.toArray(new String[0]);
                }
            }
        }

        return types;
    }

    /**
     * True when the key is present with a meaningful value. Missing keys, null, "", the literal
     * "null", and empty lists, arrays or maps all count as absent. Any other value is significant,
     * including the number 0.
     */
    public static boolean isPresentAndSignificantInMap(Map<String, Object> data, String key) {
        if (!data.containsKey(key)) return false;

        Object mapValue = data.get(key);
        if (mapValue == null) return false;

        if (mapValue instanceof String) {
            String strValue = (String) mapValue;
            if (strValue.isEmpty() || strValue.equals("null")) return false;
        } else if (mapValue instanceof ArrayList) {
            if (((ArrayList) mapValue).size() == 0) return false;
        } else if (mapValue instanceof String[]) {
            if (((String[]) mapValue).length == 0) return false;
        } else if (mapValue instanceof LinkedTreeMap) {
            if (((LinkedTreeMap) mapValue).size() == 0) return false;
        } else if (mapValue instanceof HashMap) {
            if (((HashMap) mapValue).size() == 0) return false;
        }

        return true;
    }

    /**
     * Builds a breadcrumb from the flow path. Adjacent duplicates are removed, entries are joined
     * with " » ", and every " » _" sequence is deleted, so an entry that is exactly "_" disappears
     * with its separator. If more than three segments remain, only the last three are kept and
     * trimmed. For example, [Home, Home, Plant, Line, Machine] gives "Plant » Line » Machine".
     */
    public static String getBreadcrumbsText() {
        String stackedFlowTitle = StringUtils.join(removeNextStringIfEquals(Session.getCompleteFlowStackedPath()), " » ");
        String stackedFlowTitleCleaned = stackedFlowTitle.replace(" » _", "");
        String cleanedSplitted = "";
        try {
            String[] splittedArray = stackedFlowTitleCleaned.split("»");
            if (splittedArray.length > 3) {
                for (int i = splittedArray.length - 3; i < splittedArray.length; i++) {
                    cleanedSplitted += splittedArray[i].trim();
                    if (i != splittedArray.length - 1)
                        cleanedSplitted += " » ";
                }
                stackedFlowTitleCleaned = cleanedSplitted;
            }
        } catch (Exception e) {
        }
        return stackedFlowTitleCleaned;
    }

    /**
     * Only consecutive repeats are dropped, so [A, A, B, A] becomes [A, B, A]. On any exception,
     * the original stack is returned unchanged.
     */
    private static Stack<String> removeNextStringIfEquals(Stack<String> stackedFlowTitle) {
        Stack<String> clearStackedFlowTitle = new Stack<>();
        try {
            for (int i = 0; i < stackedFlowTitle.size(); i++) {
                String current = stackedFlowTitle.get(i);
                if (clearStackedFlowTitle.isEmpty() || !clearStackedFlowTitle.get(clearStackedFlowTitle.size() - 1).equals(current)) {
                    clearStackedFlowTitle.add(current);
                }
            }
        } catch (Exception e) {
            return stackedFlowTitle;
        }
        return clearStackedFlowTitle;
    }

    /**
     * Same deduplication and underscore removal as the breadcrumb, but joined with " - " and never
     * shortened.
     */
    public static String getNewTicketPath() {
        String stackedFlowTitle = StringUtils.join(removeNextStringIfEquals(Session.getCompleteFlowStackedPath()), " - ").replace(" - _", "");
        return stackedFlowTitle;
    }

    /**
     * Splits seconds into whole hours, minutes and seconds, and leaves out any part that is zero.
     * For example, 3725.9 gives hours 1, minutes 2 and seconds 3725 - 3600 - 120 = 5, so "1h 2m
     * 5s". When hours are 0 the text starts with a space (120 gives " 2m"), and 0 gives "".
     */
    public static String convertSecondsToHoursMinutesSeconds(float timeSpentSeconds) {
        int hours = (int) (timeSpentSeconds / 3600);
        int minutes = (int) (timeSpentSeconds % 3600 / 60);
        int seconds = (int) timeSpentSeconds - (hours * 3600) - (minutes * 60);

        try {
            String time = "";
            if (hours > 0)
                time = time + String.format("%dh", hours);
            if (minutes > 0)
                time = time + String.format(" %dm", minutes);
            if (seconds > 0)
                time = time + String.format(" %ds", seconds);

            return time;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Does nothing while isLogoutButtonClicked is set, so a logout the user started does not show
     * an error. Otherwise it shows a long error toast and posts an UNAUTHORIZED event on the
     * default EventBus for subscribers to react to.
     */
    public static void sendUnauthorizedMessage(String message) {
        if (!Utils.isLogoutButtonClicked) {
            Toasty.error(ApplicationController.getInstance().getAppContext(), message, Toast.LENGTH_LONG, false).show();
            EventBus.getDefault().post(new MessageEvent(MessageEventType.UNAUTHORIZED));
        }
    }

    public static void logException(Exception e) {
        Logger.error("VELMENIA_EXCEPTION", "I got an exception:", e);
    }

    /**
     * Joins with commas and removes the one trailing comma: ["a", "b"] gives "a,b", and an empty
     * list gives "".
     */
    public static String getStringSeparetedWithCommaFromList(List<String> list) {
        String returnString = "";
        for (int i = 0; i < list.size(); i++) {
            returnString = returnString + list.get(i) + ",";
        }
        if (returnString.endsWith(","))
            returnString = returnString.substring(0, returnString.length() - 1);

        return returnString;
    }

    /**
     * Returns a new list. Entries whose "f_code" differs from the item's are kept, the entry with
     * the same code is dropped, and the item is appended at the end. Codes are compared as text
     * with ".0" removed, so a Double 5.0 matches "5". Entries without "f_code" are not carried
     * over, and neither is anything else when the item itself has no "f_code".
     */
    public static List<Map<String, Object>> addOrUpdateListMap(List<Map<String, Object>> fcTypesChild, Map<String, Object> item) {

        List<Map<String, Object>> fcTypesChildNew = new ArrayList<>();
        for (int i = 0; i < fcTypesChild.size(); i++) {
            Map<String, Object> currentObject = fcTypesChild.get(i);
            if (currentObject.containsKey("f_code") && item.containsKey("f_code")) {
                String currentObjectCode = currentObject.get("f_code").toString().replace(".0", "");
                String itemCode = item.get("f_code").toString().replace(".0", "");
                if (!currentObjectCode.equals(itemCode)) {
                    fcTypesChildNew.add(currentObject);
                }
            }
        }

        fcTypesChildNew.add(item);

        return fcTypesChildNew;
    }

    /**
     * A null list gives false. Otherwise it is true when any field has the bind and its FieldType
     * enum equals the one passed.
     */
    public static boolean listOfFormFieldContainsFBindOfType(List<FormField> firstLevelFields, String f_bind, FieldType fieldType) {
        if (firstLevelFields == null) return false;
        for (FormField formField : firstLevelFields) {
            if (formField.getFBind() != null && formField.getFBind().equals(f_bind)) {
                if (formField.getFieldType().equals(fieldType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes at most one trailing comma: "a,b,," becomes "a,b,".
     */
    public static String removeLastComma(String str) {
        if (str.endsWith(","))
            str = str.substring(0, str.length() - 1);
        return str;
    }

    /**
     * Matches workorders by f_code rather than by object identity. The result is -1 when there is
     * no match, and also when an exception such as a null code is logged.
     */
    public static int getIndexOf(List<Workorder> list, Workorder toSearch) {
        try {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getFCode().equals(toSearch.getFCode())) {
                    return i;
                }
            }
        } catch (Exception e) {
            logException(e);
            return -1;
        }
        return -1;
    }

    /**
     * Stores a text field's value in both Session maps, after filling in a configured default
     * unless skipDefault is set. value must not be null, since equals is called on it. The literal
     * "null" is shown as an empty display value but kept as "null" in the form values.
     */
    public static void initTextFormFieldData(FormField field, String fBind, String value, String defaultKey, boolean skipDefault) {
        if (!skipDefault) {
            value = getDefaultDataIfPresent(field, value, defaultKey);
        }

        if (value.equals("null")) {
            Session.getCurrentFormDisplayValues().put(fBind, "");
            Session.getCurrentFormValues().put(fBind, value);
        } else {
            Session.getCurrentFormDisplayValues().put(fBind, value);
            Session.getCurrentFormValues().put(fBind, value);
        }
    }

    /**
     * For full-screen textarea fields, replaces the default-value map with fixed sample texts
     * under key "1" and under DEFAULT_STRING.
     */
    private static void setDefaultValueForTest(FormField field) {
        if (field.getFTypeInherit().equals(FieldType.FULLSCREEN_TEXTAREA.getValue())) {
            LinkedTreeMap<String, Object> defaultValues = new LinkedTreeMap<>();
            defaultValues.put("1", "Test text area correttiva");
            defaultValues.put(DEFAULT_STRING, "Test text area default");
            field.setF_default_value(defaultValues);
        }
    }

    /**
     * Only applies when value is the literal "null" or empty, and only for TEXT and
     * FULLSCREEN_TEXTAREA fields whose default is a Gson map. The entry for defaultKey is
     * preferred, and the "default" entry is used when that key is missing. For example, {"1": "A",
     * "default": "B"} with key "2" gives "B". Non-string defaults are ignored, and any exception
     * keeps the original value.
     */
    private static String getDefaultDataIfPresent(FormField field, String value, String defaultKey) {
        try {
            if ((value != null && value.equals("null")) || (value != null && value.isEmpty())) {
                Object defaultValue = field.getF_default_value();
                if (defaultValue != null && defaultValue instanceof LinkedTreeMap) {
                    LinkedTreeMap defaultValues = (LinkedTreeMap) defaultValue;
                    if (field.getFTypeInherit().equals(FieldType.TEXT.getValue())
                            || field.getFTypeInherit().equals(FieldType.FULLSCREEN_TEXTAREA.getValue())) {
                        Object toSet = null;
                        if (defaultValues.containsKey(defaultKey)) {
                            toSet = defaultValues.get(defaultKey);
                        } else if (!defaultValues.containsKey(defaultKey) && defaultValues.containsKey(DEFAULT_STRING)) {
                            toSet = defaultValues.get(DEFAULT_STRING);
                        }

                        if (toSet != null && toSet instanceof String) {
                            value = (String) toSet;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Fills a static pick field's value and display text in Session in three steps. First, a
     * "null" value is reset to "". Then, if the stored value is a comma-separated list of option
     * values, the display becomes the matching labels. Finally, when no value is stored, the
     * active options are used: all of them for a multiple pick, only the first for a single pick.
     * For example, active options (1, "Red") and (2, "Blue") give "1" and "Red" for a single pick,
     * and "1,2" and "Red,Blue" for a multiple one.
     */
    public static void manageStaticPick(FormField field) {
        // TEMP FIX TO AVOID NULL
        if (String.valueOf(Session.getCurrentFormValues().get(field.getFBind())).equals("null")) {
            Session.getCurrentFormValues().put(field.getFBind(), "");
        }

        List<FormOption> mask = field.getfOptions();
        // INIT DIFFERENT FROM BIND
        Object object = Session.getCurrentFormValues().get(field.getFBind());
        if (object != null) {
            if (object instanceof String) {
                String rsp = (String) object;
                if (!rsp.isEmpty()) {
                    String[] responseArray = rsp.split(",");
                    String msgDefValues = "";
                    for (int i = 0; i < responseArray.length; i++) {
                        String resp = responseArray[i];
                        for (int j = 0; j < mask.size(); j++) {
                            // Option values are compared as text with each comma-separated part of
                            // the stored value, so a stored "2" matches an option whose value
                            // prints as "2".
                            if (mask.get(j).getValue().toString().equals(resp)) {
                                msgDefValues += mask.get(j).getLabel() + ",";
                            }
                        }
                    }

                    // REMOVE LAST COMMA FROM msg
                    if (msgDefValues.endsWith(","))
                        msgDefValues = msgDefValues.substring(0, msgDefValues.length() - 1);

                    // SHOW DEFAULT VALUES
                    Session.getCurrentFormDisplayValues().put(field.getFBind(), msgDefValues);
                }
            }
        }

        // FIRST TIME ASSIGN ACTIVES
        String msgDefValues = "";
        // Labels and values are collected in the same order, so after the trailing commas are
        // removed, position i in one list matches position i in the other.
        String msgDefValuesResponses = "";
        for (int i = 0; i < field.getfOptions().size(); i++) {
            FormOption formOption = field.getfOptions().get(i);
            if (formOption.isActive()) {
                msgDefValues += formOption.getLabel() + ",";
                msgDefValuesResponses += formOption.getValue() + ",";
            }
        }

        if (!msgDefValues.isEmpty()) {
            // SET ACTIVES ONLY IF NO VALUE IS SET
            if (Utils.isNotPresentOrNullOrEmptyInMap(Session.getCurrentFormValues(), field.getFBind())) {
                String fDisplayValue = Utils.removeLastComma(msgDefValues);
                String fValue = Utils.removeLastComma(msgDefValuesResponses);

                if (field.getStatic_pck_multiple()) {
                    Session.getCurrentFormDisplayValues().put(field.getFBind(), fDisplayValue);
                    Session.getCurrentFormValues().put(field.getFBind(), fValue);
                } else if (!field.getStatic_pck_multiple()) {
                    if (fDisplayValue.contains(",")) {
                        fDisplayValue = fDisplayValue.split(",")[0];
                        fValue = fValue.split(",")[0];
                    }
                    Session.getCurrentFormDisplayValues().put(field.getFBind(), fDisplayValue);
                    Session.getCurrentFormValues().put(field.getFBind(), fValue);
                }
            }
        }
    }

    /**
     * True when the key is missing, maps to null, or maps to "" or the literal "null".
     */
    public static boolean isNotPresentOrNullOrEmptyInMap(Map<String, Object> data, String f_bind) {
        return !data.containsKey(f_bind) || (data.containsKey(f_bind) && data.get(f_bind) == null) ||
                (data.get(f_bind) != null && (data.get(f_bind).equals("") || data.get(f_bind).equals("null")));
    }

    /**
     * Returns the first field with the bind whose FieldType enum equals the one passed, or null
     * when there is none.
     */
    public static FormField getFormFieldOfType(List<FormField> firstLevelFields, String f_bind, FieldType fieldType) {
        for (FormField formField : firstLevelFields) {
            if (formField.getFBind() != null && formField.getFBind().equals(f_bind)) {
                if (formField.getFieldType().equals(fieldType)) {
                    return formField;
                }
            }
        }
        return null;
    }

    /**
     * Removes the asset code from the wares list of every step of the Session wizard path, in
     * place. Only the first occurrence in each list is removed, and any exception is logged.
     */
    public static void removeAssetFromWizardPathSession(String assetCode) {
        try {
            List<WizardPathElem> pathElems = Session.getWizardPath();

            if (pathElems != null) {
                for (int i = 0; i < pathElems.size(); i++) {
                    WizardPathElem elem = pathElems.get(i);
                    if (elem.getWares() != null) {
                        if (elem.getWares().contains(assetCode)) {
                            elem.getWares().remove(assetCode);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Copies the content behind the URI into a cache file with the fixed name "tmp_file", so each
     * call overwrites the file returned by the previous one. Both streams are closed by
     * try-with-resources. Null is returned when opening or copying fails.
     */
    public static File convertUriToFile(Uri uri, Context context) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            // available() may be 0 for content streams, a zero-length buffer would never reach the end
            int available = inputStream.available();
            // The buffer is at most 1 MiB and shrinks to the stream's reported size when that is
            // smaller.
            byte[] buffer = new byte[available > 0 ? Math.min(available, 1024 * 1024) : 1024 * 1024];
            File tmpFile = new File(context.getCacheDir(), "tmp_file");
            try (FileOutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
                for (int len = inputStream.read(buffer); len != -1; len = inputStream.read(buffer)) {
                    fileOutputStream.write(buffer, 0, len);
                }
            }
            return tmpFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts a JSONArray of objects into Gson-style maps, one level deep. Nested JSONObject and
     * JSONArray values stay as org.json objects. Any input that is not a JSONArray gives an empty
     * list, and an element that raises JSONException is skipped.
     */
    public static ArrayList<LinkedTreeMap> getArrayListOfLinkedTreeMapFromJSONArray(Object object) {
        ArrayList<LinkedTreeMap> returnData = new ArrayList<>();

        if (object instanceof JSONArray) {
            JSONArray jsonArray = ((JSONArray) object);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    LinkedTreeMap savedObj = new LinkedTreeMap();

                    JSONObject obj = (JSONObject) ((JSONArray) object).get(i);

                    Iterator<String> keys = obj.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        savedObj.put(key, obj.get(key));
                    }

                    returnData.add(savedObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return returnData;
    }

    /**
     * Adds the API endpoint in use as the "server" key on crash reports, so reports can be told
     * apart by backend. Failures are only logged.
     */
    public static void logFirebaseCustomKeys() {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("server", Session.getApiEndpoint());
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Returns 0 instead of throwing if the pid cannot be read.
     */
    public static int getCurrentPid() {
        try {
            return android.os.Process.myPid();
        } catch (Exception e) {
            logException(e);
            return 0;
        }
    }

    /**
     * Restarts the app and returns true when Session has no active modules. It returns false when
     * modules exist, and also when the check itself throws.
     */
    public static boolean checkSessionActiveModulesIfNullOrEmpty(Activity activity) {
        try {
            if (Session.getActiveModules() == null || Session.getActiveModules().isEmpty()) {
                DeviceUtils.restartAppNotPendingIntent(activity);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Looks for the marker type that createFillInFormTile assigns. An empty list returns false at
     * once.
     */
    public static boolean listOfTilesContainsFillInFormTile(List<TileNew> tiles) {
        if (tiles.isEmpty())
            return false;

        for (int i = 0; i < tiles.size(); i++) {
            if (tiles.get(i).getTypeForApplication().equals("FILL_IN_FORM_TYPE")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the parsed value, or -1 for null or non-numeric text, so an input of "-1" cannot be
     * told apart from a failure.
     */
    public static int isStringAInteger(String str) {
        if (str == null) {
            return -1;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Picks at most two codes: the last asset tile and the last component tile in the list, found
     * by scanning backwards. The reverse copy then puts them back in list order. For example, [A1,
     * C1, A2, N, C2] finds C2 and then A2, and returns [A2, C2].
     */
    public static JsonArray getLastForTypeJsonArray(List<TileNew> listOfResponses) {
        List<Integer> responsesFcodeInteger = new ArrayList<>();
        boolean foundLastAsset = false;
        boolean foundLastComponent = false;

        for (int i = listOfResponses.size() - 1; i >= 0; i--) {
            TileNew tileNew = listOfResponses.get(i);
            if (tileNew.isAsset() && !foundLastAsset) {
                foundLastAsset = true;
                responsesFcodeInteger.add(tileNew.getF_code_int());
            } else if (tileNew.isComponent() && !foundLastComponent) {
                responsesFcodeInteger.add(tileNew.getF_code_int());
                foundLastComponent = true;
            }
        }

        JsonArray responsesFcodeJsonArray = new JsonArray();
        for (int i = responsesFcodeInteger.size() - 1; i >= 0; i--) {
            responsesFcodeJsonArray.add(responsesFcodeInteger.get(i));
        }

        return responsesFcodeJsonArray;
    }

    /**
     * Copies the strings into a Gson array in list order.
     */
    public static JsonArray convertStringListToJsonArray(List<String> nodesArray) {
        JsonArray jA = new JsonArray();
        for (int i = 0; i < nodesArray.size(); i++) {
            jA.add(nodesArray.get(i));
        }
        return jA;
    }

    /**
     * Copies the integers into a Gson array in list order.
     */
    public static JsonArray convertIntegerListToJsonArray(List<Integer> nodesArray) {
        JsonArray jA = new JsonArray();
        for (int i = 0; i < nodesArray.size(); i++) {
            jA.add(nodesArray.get(i));
        }
        return jA;
    }

    /**
     * With responses, their integer codes are returned in order. With no responses, the last ware
     * tile in Session's new-wares list is used instead, and it is also added to the cart as a side
     * effect. If that list is empty too, the array is empty.
     */
    public static JsonArray convertTileNewListToJsonArray(List<TileNew> listOfResponses) {
        JsonArray jA = new JsonArray();
        if (listOfResponses.isEmpty()) {
            List<TileNew> tilesFromCart = Session.getWizardNewWaresTiles();
            if (tilesFromCart != null && !tilesFromCart.isEmpty()) {
                TileNew ware = tilesFromCart.get(tilesFromCart.size() - 1);
                jA.add(ware.getF_code_int());
                Session.addToCart(ware);
            }
        } else {
            for (int i = 0; i < listOfResponses.size(); i++) {
                jA.add(listOfResponses.get(i).getF_code_int());
            }
        }

        return jA;
    }

    /**
     * Joins the keys with " - ": ["A", "B"] gives "A - B", and an empty list gives "".
     */
    public static String getPathForWizardNewForm(List<String> sequenceKeysNames) {
        String title = "";

        for (int i = 0; i < sequenceKeysNames.size(); i++) {
            String toParse = sequenceKeysNames.get(i);
            title += toParse;
            if (i != sequenceKeysNames.size() - 1) {
                title += " - ";
            }
        }

        return title;
    }

    /**
     * Only primitive elements are kept. JSON nulls, objects and arrays are skipped, so the result
     * can be shorter than the input, and later entries shift to lower positions.
     */
    public static String[] convertJsonArrayStringToArray(JsonArray jsonArray) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            if (jsonArray.get(i).isJsonPrimitive()) {
                values.add(jsonArray.get(i).getAsString());
            }
        }
        return values.toArray(new String[0]);
    }

    /**
     * Converts the first row into a tile. JSON nulls stay as null entries so that values keep
     * their positions against the column names, and nested objects and arrays are dropped. With no
     * rows, a blank tile with no columns or values is returned.
     */
    public static TileNew getFirstTileNewFromRows(JsonArray rows, JsonArray columns) {
        TileNew tileNew = new TileNew();
        if (rows.size() > 0) {
            List<String> values = new ArrayList<>();
            JsonArray firstRow = rows.get(0).getAsJsonArray();
            for (int i = 0; i < firstRow.size(); i++) {
                if (!firstRow.get(i).isJsonNull()) {
                    if (firstRow.get(i).isJsonPrimitive()) {
                        values.add(firstRow.get(i).getAsString());
                    }
                } else {
                    values.add(null);
                }
            }
            tileNew.setColumns(convertJsonArrayStringToArray(columns));
            tileNew.setValues(values.toArray(new String[0]));
        }
        return tileNew;
    }

    /**
     * Builds one tile per row. Primitive values, with nulls kept in place, go to values, and
     * nested objects are kept separately as JSON text. Each tile gets the given application type.
     * The wizard-end check runs after columns and values are set. A tile whose
     * getFc_asset_wizard_end() equals "2" is left out, and null or any other value keeps it.
     */
    public static List<TileNew> getTilesNewListFromRows(JsonArray rows, JsonArray columns, String typeForApplication) {
        List<TileNew> tiles = new ArrayList<>();
        if (rows.size() > 0) {
            for (int i = 0; i < rows.size(); i++) {
                TileNew tileNew = new TileNew();
                List<String> values = new ArrayList<>();
                List<String> objects = new ArrayList<>();
                JsonArray row = rows.get(i).getAsJsonArray();
                for (int j = 0; j < row.size(); j++) {
                    if (!row.get(j).isJsonNull()) {
                        if (row.get(j).isJsonPrimitive()) {
                            values.add(row.get(j).getAsString());
                        }
                        if (row.get(j).isJsonObject()) {
                            objects.add(row.get(j).getAsJsonObject().toString());
                        }
                    } else {
                        values.add(null);
                    }
                }
                tileNew.setColumns(convertJsonArrayStringToArray(columns));
                tileNew.setValues(values.toArray(new String[0]));
                tileNew.setObjects(objects);
                tileNew.setTypeForApplication(typeForApplication);
                if (tileNew.getFc_asset_wizard_end() == null
                        || (tileNew.getFc_asset_wizard_end() != null && !tileNew.getFc_asset_wizard_end().equals("2"))) {
                    tiles.add(tileNew);
                }
            }
        }
        return tiles;
    }

    /**
     * Only a Gson map with an "ASSET" array is read. It is converted to a Gson tree and each row
     * becomes a WizardAsset, using the same rules as getTilesNewListFromRows and typed
     * "ASSET_TYPE". Any other shape gives an empty list, and exceptions are logged.
     */
    public static List<WizardAsset> getWizardAssetsFromRelations(Object relations, JsonArray columns) {
        List<WizardAsset> assets = new ArrayList<>();
        if (relations != null) {
            try {
                if (relations instanceof LinkedTreeMap) {
                    JsonObject relationsJson = new Gson().toJsonTree(relations).getAsJsonObject();
                    if (relationsJson.has("ASSET")) {
                        JsonElement assetElement = relationsJson.get("ASSET");
                        if (assetElement instanceof JsonArray) {
                            JsonArray rows = (JsonArray) assetElement;
                            for (int i = 0; i < rows.size(); i++) {
                                WizardAsset asset = new WizardAsset();
                                List<String> values = new ArrayList<>();
                                List<String> objects = new ArrayList<>();
                                JsonArray row = rows.get(i).getAsJsonArray();
                                for (int j = 0; j < row.size(); j++) {
                                    if (!row.get(j).isJsonNull()) {
                                        if (row.get(j).isJsonPrimitive()) {
                                            values.add(row.get(j).getAsString());
                                        }
                                        if (row.get(j).isJsonObject()) {
                                            objects.add(row.get(j).getAsJsonObject().toString());
                                        }
                                    } else {
                                        values.add(null);
                                    }
                                }
                                asset.setColumns(convertJsonArrayStringToArray(columns));
                                asset.setValues(values.toArray(new String[0]));
                                asset.setObjects(objects);
                                asset.setTypeForApplication("ASSET_TYPE");
                                if (asset.getFc_asset_wizard_end() == null
                                        || (asset.getFc_asset_wizard_end() != null && !asset.getFc_asset_wizard_end().equals("2"))) {
                                    assets.add(asset);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                logException(e);
            }
        }
        return assets;
    }

    /**
     * Builds the synthetic fill-in-form tile with order "-1", a translated title and the
     * "FILL_IN_FORM_TYPE" marker that listOfTilesContainsFillInFormTile looks for.
     */
    public static TileNew createFillInFormTile(String wizardTileForm) {
        TileNew tileNew = new TileNew();
        tileNew.setF_order("-1");
        tileNew.setF_title(Language.getInstance().translate("wizard.FILL_IN_FORM"));
        tileNew.setF_wizard_tile_form(wizardTileForm);
        tileNew.setF_wizard_tile_icon("far fa-paper-plane");
        tileNew.setTypeForApplication("FILL_IN_FORM_TYPE");
        return tileNew;
    }

    /**
     * Builds the synthetic add-to-cart tile around a ware, with order "-3", the ware's title as
     * its description and the "ADD_TO_CART_TYPE" marker. Among the synthetic tiles, -3 is the
     * lowest order.
     */
    public static TileNew createAddToCartTile(TileNew ware) {
        TileNew tileNew = new TileNew();
        tileNew.setF_order("-3");
        tileNew.setWare(ware);
        tileNew.setF_wizard_tile_shape("4");
        tileNew.setF_description(ware.getF_title());
        tileNew.setF_title(Language.getInstance().translate("wizard.ADD_WARE"));
        tileNew.setF_wizard_tile_icon("far fa-shopping-cart");
        tileNew.setTypeForApplication("ADD_TO_CART_TYPE");
        return tileNew;
    }

    /**
     * Builds a tile that opens a downloaded PDF by file name, with order "-2" and the "PDF_TYPE"
     * marker.
     */
    public static TileNew createPdfTile(String fileName) {
        TileNew tileNew = new TileNew();
        tileNew.setF_order("-2");
        tileNew.setF_title(Language.getInstance().translate("wizard.CLICK_VIEW_PDF"));
        tileNew.setF_wizard_tile_icon("far fa-file-pdf");
        tileNew.setF_wizard_tile_shape("3");
        tileNew.setFileName(fileName);
        tileNew.setTypeForApplication("PDF_TYPE");
        return tileNew;
    }

    /**
     * Builds a tile that opens a downloaded image by file name, with no title or icon, order "-2"
     * and the "IMAGE_TYPE" marker.
     */
    public static TileNew createImageTile(String fileName) {
        TileNew tileNew = new TileNew();
        tileNew.setF_order("-2");
        tileNew.setF_title("");
        tileNew.setF_wizard_tile_icon("");
        tileNew.setF_wizard_tile_shape("4");
        tileNew.setFileName(fileName);
        tileNew.setTypeForApplication("IMAGE_TYPE");
        return tileNew;
    }

    /**
     * Decodes the Base64 payload into the wizard temp folder. When fileName is empty, the name is
     * built from name plus the extension that the platform type map gives for the response's
     * content type, for example "doc" and application/pdf give "doc.pdf". It returns the file name
     * written, or "" when the file cannot be opened, written or closed.
     */
    public static String saveBase64ToCacheDirectory(String base64, String name, ResponseBody body, String fileName) {
        byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
        if (fileName.isEmpty()) {
            fileName = name + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(String.valueOf(body.contentType()));
        }

        File file = new File(DeviceUtils.getWizardNewFileTempPath() + fileName);
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream);
        boolean written = false;
        try {
            outputStream.write(decoded);
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }

        return written ? fileName : "";
    }

    /**
     * Shows a translated toast when the file is missing from the wizard temp folder. Otherwise it
     * opens the PDF viewer activity, passing the absolute path in the "filepath" extra.
     */
    public static void openPdfFile(Context context, String fileName) {
        String filePath = DeviceUtils.getWizardNewFileTempPath() + fileName;
        if (!new File(filePath).exists()) {
            Toasty.normal(ApplicationController.getAppContext(),
                    Language.getInstance().translate("toaster.File not uploaded"), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, WizardPdfActivity.class);
        intent.putExtra("filepath", filePath);
        context.startActivity(intent);
    }

    /**
     * The image is shared as a content URI from FileProvider under the authority packageName +
     * ".fileprovider", with read permission granted to the receiving app. getUriForFile throws
     * unless a provider with that authority covers the folder. When no app handles the view
     * intent, a translated toast is shown instead.
     */
    public static void openImage(Context context, String fileName) {
        String filePath = DeviceUtils.getWizardNewFileTempPath() + fileName;
        File file = new File(filePath);
        if (!file.exists()) {
            Toasty.normal(ApplicationController.getAppContext(),
                    Language.getInstance().translate("toaster.File not uploaded"), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".fileprovider", file), "image/*");
        ApplicationController.getInstance().getPackageManager();
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toasty.normal(ApplicationController.getAppContext(),
                    Language.getInstance().translate("toaster.File extention not supported"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shifts the drawable by half the free space on each axis. For example, a 400x300 view with a
     * 200x100 drawable moves it by (100, 100). The view must already be measured. postTranslate
     * adds to the translation the matrix already holds, so each call moves the image further.
     */
    public static void centerImage(ImageView img) {
        Rect imgDrawableBounds = img.getDrawable().getBounds();
        final int viewWidth = img.getMeasuredWidth();
        final int viewHeight = img.getMeasuredHeight();
        final int drawableWidth = imgDrawableBounds.width();
        final int drawableHeight = imgDrawableBounds.height();
        float left = (float) (viewWidth - drawableWidth) / 2;
        float top = (float) (viewHeight - drawableHeight) / 2;

        Matrix imageMatrix = img.getImageMatrix();
        imageMatrix.postTranslate(left, top);
        img.setImageMatrix(imageMatrix);
    }

    /**
     * Returns a new filtered bitmap made from the source region (0, 0, width, height) rotated by
     * the given degrees. width and height must fit inside the source bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap image, int width, int height, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
    }

    /**
     * Intermediate bitmaps made during one scaleBitmapToShowInScreen run. They are recycled and
     * the list is cleared when the recursion ends normally.
     */
    static List<Bitmap> tmpBmp = new ArrayList<>();

    /**
     * Rescales step by step until the bitmap fits the screen, with width and height swapped for
     * landscape. A bitmap wider than the screen shrinks to its width. One that is narrower and
     * more than 50 px shorter than the screen grows to its width. One taller than the screen
     * shrinks to its height. For example, on 1080x1920 portrait, 540x2000 matches neither of the
     * first two cases and shrinks to about 518x1920, which then fits and is returned.
     */
    public static Bitmap scaleBitmapToShowInScreen(Bitmap bitmapToScale, DisplayMetrics displayMetrics, boolean isPortrait) {
        int phoneWidth;
        int phoneHeight;

        try {
            int bmpWidth = bitmapToScale.getWidth();
            int bmpHeight = bitmapToScale.getHeight();
            phoneWidth = displayMetrics.widthPixels;
            phoneHeight = displayMetrics.heightPixels;

            if (!isPortrait) {
                phoneWidth = displayMetrics.heightPixels;
                phoneHeight = displayMetrics.widthPixels;
            }

            float scaleRatioBitmap = 1;

            if (bmpWidth > phoneWidth) {
                scaleRatioBitmap = phoneWidth / (float) bmpWidth;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleRatioBitmap, scaleRatioBitmap);
                bitmapToScale = Bitmap.createBitmap(bitmapToScale, 0, 0, bmpWidth, bmpHeight, matrix, true);
                tmpBmp.add(bitmapToScale);
                return scaleBitmapToShowInScreen(bitmapToScale, displayMetrics, isPortrait);
            } else if (bmpWidth < phoneWidth && bmpHeight < phoneHeight - 50) {
                scaleRatioBitmap = phoneWidth / (float) bmpWidth;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleRatioBitmap, scaleRatioBitmap);
                bitmapToScale = Bitmap.createBitmap(bitmapToScale, 0, 0, bmpWidth, bmpHeight, matrix, true);
                tmpBmp.add(bitmapToScale);
                return scaleBitmapToShowInScreen(bitmapToScale, displayMetrics, isPortrait);
            } else if (bmpHeight > phoneHeight) {
                scaleRatioBitmap = phoneHeight / (float) bmpHeight;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleRatioBitmap, scaleRatioBitmap);
                bitmapToScale = Bitmap.createBitmap(bitmapToScale, 0, 0, bmpWidth, bmpHeight, matrix, true);
                tmpBmp.add(bitmapToScale);
                return scaleBitmapToShowInScreen(bitmapToScale, displayMetrics, isPortrait);
            } else {
                // RECYCLE BITMAPS (the last one is the one returned)
                for (int i = 0; i < tmpBmp.size() - 1; i++) {
                    // Recycles every intermediate except the last one added, which is the bitmap
                    // returned. The caller's input bitmap is never in this list, so it is never
                    // recycled here.
                    Bitmap currentTMPBitmap = tmpBmp.get(i);
                    currentTMPBitmap.recycle();
                }
                tmpBmp.clear();

                return bitmapToScale;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return bitmapToScale;
        }
    }

    public static void hideSystemUI(Activity activity) {
        // Sticky immersive mode with hidden navigation and status bars.
        View decorView = activity.getWindow().getDecorView();
        // In sticky immersive mode, bars that the user swipes into view hide again on their own.
        decorView.setSystemUiVisibility(
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // Shows the system bars by clearing all the flags.
    public static void setNormalScreen(Activity activity) {
        // Both the window fullscreen flag and the system UI flags are cleared, so a screen made
        // fullscreen by either means becomes normal again.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE) ;
    }

    // TO GET DISPLAY METRICS
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        // getRealMetrics reports the full display size, including areas taken by system bars.
        // These values can be larger than the resource metrics that getDeviceWidth and
        // getDeviceHeight use.
        DisplayMetrics realMetrics = new DisplayMetrics();
        ((WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(realMetrics);
        return realMetrics;
    }

    /**
     * Distance between the first two pointers, so the event must have at least two. For example,
     * offsets of 3 and 4 give 5.
     */
    public static double spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    // MIDPOINT - ZOOM
    public static void midPoint(PointF point, MotionEvent event) {
        // Writes the midpoint of the first two pointers into the caller's PointF rather than
        // returning a new one.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * True when the active module has more than one c-type, or exactly one that is not empty. No
     * module, a null or empty array, a lone "" and any exception all give false.
     */
    public static boolean isFloatingActionButtonToShow() {
        try {
            com.velmenia.mobile.models.Module activeModule = Session.getActiveModule();
            if (activeModule == null) {
                return false;
            }

            if (activeModule.getCTypes() == null)
                return false;

            if (activeModule.getCTypes().length != 0) {
                if (activeModule.getCTypes().length != 1)
                    return true;
                else {
                    if (!activeModule.getCTypes()[0].isEmpty())
                        return true;
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Always removes focus and the cursor, so the text cannot be edited by typing. The view is
     * disabled as well only when isEditable is false.
     */
    public static void setReadOnly(EditText editText, boolean isEditable) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setCursorVisible(false);
        if (!isEditable)
            editText.setEnabled(false);
    }

    /**
     * Copies a Gson map into a JSONObject, converting nested maps into nested objects by
     * recursion. Other values, such as lists, are put as they are. An entry that JSONObject
     * rejects, for example a NaN number, is skipped. Null is returned only when an unexpected
     * exception is logged.
     */
    public static JSONObject convertLinkedTreeMapToJSON(LinkedTreeMap<String, Object> itemAsMap) {
        JSONObject formValues = null;
        try {
            formValues = new JSONObject();
            Object[] keys = itemAsMap.entrySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) keys[i];
                try {
                    if (entry.getValue() instanceof LinkedTreeMap) {
                        formValues.put(entry.getKey().toString(), convertLinkedTreeMapToJSON((LinkedTreeMap<String, Object>) entry.getValue()));
                    } else {
                        formValues.put(entry.getKey().toString(), entry.getValue());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            logException(e);
            return null;
        }

        return formValues;
    }

    public static List<FormField> getUpdatedListFromOnFormSelectChanged(List<FormField> fields, JSONObject toChange) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                FormField currentField = fields.get(i);
                String fInstanceName = currentField.getFInstanceName();
                if (toChange.has(fInstanceName)) {
                    JSONObject toChangeValues = toChange.getJSONObject(fInstanceName);
                    Iterator<String> iterator = toChangeValues.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        // SET VALUE AS JAVA OBJECT (CONVERTS JSON STRING TO JAVA OBJECT)
                        if (isPropertyPresent(getAllFieldsBySerializedName(FormField.class), key)) {
                            setBySerializedName(currentField, key, toChangeValues.get(key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return fields;
    }

    /**
     * A bind ending in "_label" is reduced to the text before the first "_label", so "city_label"
     * matches a field bound to "city".
     */
    public static boolean listOfFormFieldContainsFBind(List<FormField> selectFields, String activeFBind) {
        if (activeFBind.contains("_label")) {
            activeFBind = activeFBind.split("_label")[0];
        }
        for (int i = 0; i < selectFields.size(); i++) {
            if (selectFields.get(i).getFBind().equals(activeFBind))
                return true;
        }

        return false;
    }

    /**
     * The result follows the order and size of xFields. A field whose instance name also appears
     * in temp is replaced by temp's object, keeping its state, and temp fields not in xFields are
     * dropped. For example, temp [a', c] and x [a, b] give [a', b].
     */
    public static List<FormField> mergeFormFieldLists(List<FormField> temp, List<FormField> xFields) {
        List<FormField> newFFields = new ArrayList<>();
        for (int i = 0; i < xFields.size(); i++) {
            FormField xField = xFields.get(i);
            boolean toNotAdded = false;
            for (int j = 0; j < temp.size(); j++) {
                FormField tempField = temp.get(j);
                if (xField.getFInstanceName() != null && tempField.getFInstanceName() != null) {
                    if (xField.getFInstanceName().equals(tempField.getFInstanceName())) {
                        toNotAdded = true;
                        newFFields.add(tempField);           // Keep the field already present in temp
                        break;
                    }
                }
            }

            if (!toNotAdded) {
                newFFields.add(xField);                     // Not in temp, add it directly
            }
        }

        return newFFields;
    }

    /**
     * For each select field (type value 7), finds its active value and collects that value's
     * trigger object from the field's on-change map. The callback runs once with all collected
     * triggers, and only when the list is not empty. For example, with the test fields and a
     * stored value "1", the collected trigger sets f_m and f_v of "textField" to false.
     */
    public static void checkOnChangeTriggers(List<FormField> firstLevelFields, OnFormSelectChanged formSelectChanged) {
        try {
            List<JSONObject> triggers = new ArrayList<JSONObject>();
            for (int i = 0; i < firstLevelFields.size(); i++) {
                FormField field = firstLevelFields.get(i);
                if (field.getFieldType().getValue().equals(7)) {                              // If it is a select
                    String selectedLabels[] = null;
                    String selectedValues[] = null;
                    Object onChangeTriggers = field.getFOnchange();

                    String activeValue = null;
                    JSONObject triggersObject = null;

                    Integer position = null;
                    if (onChangeTriggers instanceof LinkedTreeMap) {
                        triggersObject = convertLinkedTreeMapToJSON((LinkedTreeMap<String, Object>) onChangeTriggers);

                    }

                    selectedLabels = new String[field.getfOptions().size()];
                    selectedValues = new String[field.getfOptions().size()];
                    // If several options are active, position ends on the last one, so that option
                    // provides the default.
                    for (int j = 0; j < field.getfOptions().size(); j++) {
                        FormOption option = field.getfOptions().get(j);
                        selectedLabels[j] = option.getLabel();
                        selectedValues[j] = option.getValue() + "";
                        if (option.isActive())
                            position = j;
                    }

                    Object activeFromValues = Session.getCurrentFormValues().get(field.getFBind());
                    String activeFromValuesStr = String.valueOf(activeFromValues);
                    // A stored value takes priority over the active options, but only if it equals
                    // one option value as text. A stored value that matches no option produces no
                    // trigger.
                    if (StringUtils.isEmpty(activeFromValuesStr) || activeFromValuesStr.equals("null")) {
                        // No value already set
                        if (position != null) {
                            // Get the default active value
                            activeValue = selectedValues[position];
                        }
                    } else {
                        // Search for the related value in selectedValues as there will be the active

                        for (int j = 0; j < selectedValues.length; j++) {
                            if (selectedValues[j].equals(activeFromValuesStr)) {
                                activeValue = selectedValues[j];
                            }
                        }
                    }

                    if (activeValue != null) {
                        if (triggersObject != null) {
                            if (triggersObject.has(activeValue)) {
                                try {
                                    JSONObject toUpdateFieldsOnActive = triggersObject.getJSONObject(activeValue);
                                    if (toUpdateFieldsOnActive != null)
                                        triggers.add(toUpdateFieldsOnActive);
                                } catch (Exception e) {
                                    Utils.logException(e);
                                }
                            }
                        }
                    }
                }
            }
            if (formSelectChanged != null) {
                if (!triggers.isEmpty()) {
                    formSelectChanged.onFormSelectChanged(triggers);
                }
            }
        } catch (Exception e) {
            Utils.logException(e);
        }
    }


    /**
     * Adds a two-option test select ("select-test") whose on-change map changes the "textField"
     * field's flags for values 0 and 1, plus that text field itself. Each is added only if no
     * field with the same instance name exists, so calling it again does not add duplicates.
     */
    public static void addFormFieldsForOnChangeTest(List<FormField> firstLevelFields) {

        FormField fFieldSelect = new FormField();
        fFieldSelect.setFBind("select");
        fFieldSelect.setfD(false);
        fFieldSelect.setFGroupname("msim-default");
        fFieldSelect.setFInstanceName("select-test");
        fFieldSelect.setfM(true);

        // TRIGGER
        Map<String, Object> onChange = new LinkedTreeMap<>();

        Map<String, Object> firstMap = new LinkedTreeMap<>();
        Map<String, Object> fieldObj = new LinkedTreeMap<>();
        fieldObj.put("f_m", true);
        fieldObj.put("f_r", false);
        fieldObj.put("f_v", true);
        firstMap.put("textField", fieldObj);
        onChange.put("0", firstMap);

        Map<String, Object> secondMap = new LinkedTreeMap<>();
        Map<String, Object> objTwo = new LinkedTreeMap<>();
        objTwo.put("f_m", false);
        objTwo.put("f_v", false);
        secondMap.put("textField", objTwo);
        onChange.put("1", secondMap);


        fFieldSelect.setFOnchange(onChange);

        List<FormOption> fOptions = new ArrayList<>();
        FormOption formOptionTxtFirst = new FormOption();
        formOptionTxtFirst.setActive(false);
        formOptionTxtFirst.setLabel("Prima scelta");
        formOptionTxtFirst.setValue(0);

        FormOption formOptionTxtSecond = new FormOption();
        formOptionTxtSecond.setActive(false);
        formOptionTxtSecond.setLabel("Seconda scelta");
        formOptionTxtSecond.setValue(1);

        fOptions.add(formOptionTxtFirst);
        fOptions.add(formOptionTxtSecond);
        fFieldSelect.setfOptions(fOptions);

        fFieldSelect.setfR(false);
        fFieldSelect.setFTypeInherit(7);
        fFieldSelect.setfV(true);
        fFieldSelect.setF_db_type("VARCHAR");
        fFieldSelect.setFInfo("Info");
        fFieldSelect.setFLabel("Label");


        /// SEARCH IF ALREADY PRESENT
        boolean toNotAdded = false;
        for (int j = 0; j < firstLevelFields.size(); j++) {
            if (firstLevelFields.get(j).getFInstanceName() != null) {
                if (firstLevelFields.get(j).getFInstanceName().equals(fFieldSelect.getFInstanceName())) {
                    toNotAdded = true;
                    break;
                }
            }
        }

        if (!toNotAdded)
            firstLevelFields.add(fFieldSelect);

        FormField fFieldText = new FormField();
        fFieldText.setFBind("text_field");
        fFieldText.setFGroupname("msim-default");
        fFieldText.setFInstanceName("textField");
        fFieldText.setfD(false);
        fFieldText.setfM(false);
        fFieldText.setfR(false);
        fFieldText.setfV(true);
        fFieldText.setFTypeInherit(6);
        fFieldText.setF_db_type("VARCHAR");
        fFieldText.setFInfo("Info");
        fFieldText.setFLabel("Label");

        // SEARCH IF ALREADY PRESENT
        toNotAdded = false;
        for (int j = 0; j < firstLevelFields.size(); j++) {
            if (firstLevelFields.get(j).getFInstanceName() != null) {
                if (firstLevelFields.get(j).getFInstanceName().equals(fFieldText.getFInstanceName())) {
                    toNotAdded = true;
                    break;
                }
            }
        }

        if (!toNotAdded)
            firstLevelFields.add(fFieldText);
    }

    /**
     * Strings match case-insensitively, and Integers match through their decimal text. Longs and
     * Doubles never match. A JSONException stops the scan and gives false.
     */
    public static boolean JSONArrayContains(JSONArray jsonArray, String value) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Object item = jsonArray.get(i);
                if (item instanceof String) {
                    if (((String) item).equalsIgnoreCase(value)) {
                        return true;
                    }
                } else if (item instanceof Integer && ("" + item).equalsIgnoreCase(value)) {
                    return true;
                }
            } catch (JSONException e) {
                break;
            }
        }
        return false;
    }

    /**
     * A null or empty URL is ignored. Otherwise a view intent with the parsed URI is started from
     * the activity.
     */
    public static void openBrowser(Activity activity, String url) {
        if (url != null && !url.isEmpty()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            activity.startActivity(i);
        }
    }

    /**
     * Reads the stored flag, with false as the default when it was never written.
     */
    private static boolean isRecStartedInApp() {
        return ApplicationController.getPreferences().getBoolean(SHARED_PREF_REC_STARTED, false);
    }

    /**
     * The stored preference is checked first. Without it, rec counts as started when the last
     * queued start or stop call was a START.
     */
    public static boolean isRecAlreadyStarted() {
        if (isRecStartedInApp())
            return true;      // Already stored by the user during this session that has started rec
        else {
            return ApiQueue.getLastStartOrStop() != null ? ApiQueue.getLastStartOrStop().equals(APIQueueType.START.getValue()) : false;
        }
    }

    /**
     * Only ever sets the flag to true. Once the workorder module asks for the rec/stop buttons to
     * be hidden, the flag stays set for the rest of the process unless other code clears it.
     */
    public static void checkRecStopVisibility() {
        com.velmenia.mobile.models.Module workorderModule = Session.getModuleByType(ModuleType.WORKORDER);
        if (workorderModule != null) {
            String hide = workorderModule.getHideRecstopBtn();
            if (hide != null && hide.equals("true")) {
                hideRecAndStopFromBackend = true;
            }
        }
    }

    /**
     * Any exception from the provider check, such as missing permission, is treated as GPS off.
     */
    public static boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) ApplicationController.getInstance().getAppContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }
        return gpsEnabled;
    }

    public static int getCardItemHeightDefault(Context context) {
        return ScreenUtils.dip2px(context, 122);
    }

    /**
     * The dialog is created for the context passed in and reused while the same context is passed
     * again. Nothing is shown while GPS is off.
     */
    public static void showLoadingDialogForGPS(Context context) {
        if (isGPSEnabled()) {
            // getOwnerActivity is compared by identity, so any other context instance, even of the
            // same activity class, gets a new dialog.
            if (progressDialog == null || progressDialog.getOwnerActivity() != context) {
                progressDialog = new AppProgressDialog(context, R.style.CustomProgressDialog);
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public static void hideLoadingDialogForGPS() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // hide keeps the dialog object, so the next show reuses it instead of building a new
            // one.
            progressDialog.hide();
        }
    }

    /**
     * Opens the scanner choice sheet. The barcode and data-matrix items each call one of two
     * callbacks, chosen by shouldStartForResult. Any other item is ignored, but the click is still
     * reported as handled. After the sheet is shown, each title is translated, the barcode one
     * with " / NFC" added first. Every item except the select item is then colored black, and the
     * select item uses the sheet's gray.
     */
    public static void showScannerSheetMenu(Context context, OnScannerMenuSelected onScannerMenuSelected, boolean shouldStartForResult) {
        SheetMenu menu = new SheetMenu().apply(new Function1<SheetMenu, Unit>() {
            @Override
            public Unit invoke(SheetMenu sheetMenu) {
                sheetMenu.setMenu(R.menu.scanner_menu);
                sheetMenu.setAutoCancel(true);
                sheetMenu.setClick(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.scan_barcode:
                                if (shouldStartForResult)
                                    onScannerMenuSelected.onScannerMenuSelectedBarCodeStartActivityForResult();
                                else
                                    onScannerMenuSelected.onScannerMenuSelectedBarCodeStartActivity();
                                break;
                            case R.id.scan_datamatrix:
                                if (shouldStartForResult)
                                    onScannerMenuSelected.onScannerMenuSelectedDataMatrixStartActivityForResult();
                                else
                                    onScannerMenuSelected.onScannerMenuSelectedDataMatrixStartActivity();
                                break;
                        }
                        return true;
                    }
                });
                return Unit.INSTANCE;
            }
        });

        menu.show(context);

        // MAKING THE BLACK COLOR AND STYED TEXT
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            String currentRaw = menu.getAdapter().getMenuItems().get(i).getTitle().toString();
            int menuItemId = menu.getAdapter().getMenuItems().get(i).getItemId();

            if (menuItemId == R.id.scan_barcode) {
                currentRaw = currentRaw + " / NFC";
            }
            SpannableString spannable = new SpannableString(Language.getInstance().translate(String.valueOf(currentRaw)));
            if (menu.getAdapter().getMenuItems().get(i).getItemId() != R.id.select) {
                spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable.length(), 0);
            } else {
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sheetGray)),
                        0, spannable.length(), 0);
            }

            menu.getAdapter().getMenuItems().get(i).setTitle(spannable);
        }
    }

    /**
     * Rejects null, "", "0" and the words "null" and "undefined" in any letter case.
     */
    public static boolean isF_wizard_tile_formValid(String f_wizard_tile_form) {
        if (f_wizard_tile_form == null) {
            return false;
        }

        if (f_wizard_tile_form.isEmpty()) {
            return false;
        }

        if (f_wizard_tile_form.equals("0")) {
            return false;
        }

        if (f_wizard_tile_form.toLowerCase().equals("null")) {
            return false;
        }

        if (f_wizard_tile_form.toLowerCase().equals("undefined")) {
            return false;
        }

        return true;
    }

    /**
     * Adds the solid style prefix unless the icon already starts with "fas ", "far " or "fal ".
     * For example, "fa-home" becomes "fas fa-home", while "far fa-home" is left unchanged and null
     * is returned as is.
     */
    public static String addSolidStyleToFontawesome(String iconString) {
        if (iconString == null) {
            return iconString;
        }

        if (!iconString.startsWith("fas ") && !iconString.startsWith("far ") && !iconString.startsWith("fal ")) {
            iconString = "fas " + iconString;
        }

        return iconString;
    }

    /**
     * True only for text wrapped in braces that contains "fa-", such as "{fa-wrench}".
     */
    public static boolean isFontAwesomeString(String f_pdm) {
        if (f_pdm == null) {
            return false;
        }

        if (f_pdm.isEmpty()) {
            return false;
        }

        if (f_pdm.startsWith("{") && f_pdm.endsWith("}") && f_pdm.indexOf("fa-") != -1) {
            return true;
        }

        return false;
    }

    /**
     * Normalizes a numeric type id such as "12.0" to "12", then finds it in Session's ware types.
     * The first entry with that id and a known module name gives asset, normal or component. No
     * match, or an exception, falls back to "NORMAL_TYPE".
     */
    public static String getTileType(TileNew tileNew) {
        try {
            String typeToCheck = tileNew.getF_type_id();
            try {
                double typeToCheckDouble = Double.parseDouble(typeToCheck);
                typeToCheck = (int) typeToCheckDouble + "";
            } catch (Exception e) {
                // IS NOT A DOUBLE
            }

            for (Type t : Session.getTypeContent().getT_wares()) {
                if (t.getF_id().equals(typeToCheck) && t.getF_module_name().equals("mdl_asset_tg")) {
                    return "ASSET_TYPE";
                } else if (t.getF_id().equals(typeToCheck) && t.getF_module_name().equals("mdl_wiztile_tg")) {
                    return "NORMAL_TYPE";
                } else if (t.getF_id().equals(typeToCheck) && t.getF_module_name().equals("mdl_com_tg")) {
                    return "COMPONENT_TYPE";
                }
            }

            return "NORMAL_TYPE";

        } catch (Exception e) {
            logException(e);
        }

        return "NORMAL_TYPE";
    }

    /**
     * Only views whose layout params support margins are changed, and -1 keeps the current margin
     * on that side. For example, setMargins(v, -1, 16, -1, -1) changes only the top margin.
     * requestLayout applies the new margins.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

            final int oldLeft = p.leftMargin;
            final int oldTop = p.topMargin;
            final int oldRight = p.rightMargin;
            final int oldBottom = p.bottomMargin;

            // SET OLDS AS CASE THEY ARE "-1"
            l = l == -1 ? oldLeft : l;
            t = t == -1 ? oldTop : t;
            r = r == -1 ? oldRight : r;
            b = b == -1 ? oldBottom : b;

            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Returns 0 when there is no active module or reading it throws.
     */
    public static int getActiveModuleTypeId() {
        try {
            return Session.getActiveModule().getTypeId();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Merges json2 into json1 in place and returns json1. Primitives overwrite. Arrays are added
     * when the key is missing, or merged item by item without duplicates when json1 already holds
     * an array. Objects, nulls and arrays that meet a non-array are ignored. For example,
     * {"a":[1,2],"b":"x"} merged with {"a":[2,3],"b":"y","c":{}} gives {"a":[1,2,3],"b":"y"}.
     */
    public static JsonObject mergeJsonObjects(JsonObject json1, JsonObject json2) {
        if (json1 != null && !json1.isJsonNull()) {
            if (json2 != null && !json2.isJsonNull() && json2.size() > 0) {
                for (Map.Entry<String, JsonElement> e : json2.entrySet()) {
                    String k = e.getKey();
                    JsonElement v = e.getValue();

                    if (v.isJsonPrimitive()) {
                        json1.add(k, v);
                    } else if (v.isJsonArray()) {
                        // ADD OR APPEND
                        if (!json1.has(k)) {
                            json1.add(k, v);
                        } else if (json1.get(k).isJsonArray()) {
                            JsonArray json1Array = json1.get(k).getAsJsonArray();
                            for (JsonElement item : v.getAsJsonArray()) {
                                if (!json1Array.contains(item)) {
                                    json1Array.add(item);
                                }
                            }
                        }
                    }
                }
            }
        }

        return json1;
    }

    // MERGE ALL FIELDS OF A SELECTION
    public static JsonObject mergeJsonObjects(List<TileNew> tilesResponse) {
        // Starts from a new object and folds each tile's fields path into it in list order, so
        // later tiles overwrite earlier primitives and extend arrays.
        JsonObject mergedFields = new JsonObject();
        for (int j = 0; j < tilesResponse.size(); j++) {
            TileNew tile = tilesResponse.get(j);
            mergedFields = Utils.mergeJsonObjects(mergedFields, tile.getFieldsPath());
        }
        return mergedFields;
    }

    /**
     * Builds the phase choices from the stored PHASES JSON. The phase key is
     * wfMap[workflow][typeId]. The exits are wfExits[workflow][phaseKey][phase], where phase is
     * "0" for new items, and wfList[workflow][phaseKey] holds the phases. The current phase goes
     * first, followed by the allowed phases in allowedPhases order. For example, phase 2 "Open",
     * exits 3 "Close" and 5 "Review", and allowed [5, 3] give Open, Review, Close. With
     * allowedPhases null, only the current phase is returned.
     */
    public static List<FormOption> getPhasesForSelect(Realm realm, int typeId, String currentPhase, List<Integer> allowedPhases,
            String workflowId, boolean isNew) {
        List<FormOption> filteredOptions = new ArrayList<>();
        List<FormOption> allOptions = new ArrayList<>();
        OfflineJSON offlineJSON = OfflineJSON.getByType(realm, OfflineJSONType.PHASES);
        String phase = isNew ? "0" : currentPhase;
        boolean currentPhaseAdded = false;

        try {
            JSONObject wfMap = new JSONObject(offlineJSON.getJson()).getJSONObject("result").getJSONObject("wfMap")
                    .getJSONObject(workflowId);
            JSONArray phases = null;

            if (phase != null) {
                try {
                    // When any exits lookup fails, the exception is logged and phases stays null,
                    // which sends the code to the full workflow list below.
                    String phaseKey = String.valueOf(wfMap.get(String.valueOf(typeId)));
                    JSONObject exits = new JSONObject(offlineJSON.getJson()).getJSONObject("result")
                            .getJSONObject("wfExits").getJSONObject(workflowId).getJSONObject(phaseKey);
                    if (exits != null) {
                        phases = exits.getJSONArray(phase);
                    }

                    // ADD THE CURRENT PHASE FIRST
                    JSONArray wfList = new JSONObject(offlineJSON.getJson()).getJSONObject("result")
                            .getJSONObject("wfList").getJSONObject(workflowId).getJSONArray(phaseKey);
                    for (int i = 0; i < wfList.length(); i++) {
                        JSONObject item = wfList.getJSONObject(i);
                        if (item.has("f_number") && item.getString("f_number").equals(phase)) {
                            FormOption option = new FormOption(item.getInt("f_number"), item.getString("f_name"), false);
                            if (!allOptions.contains(option)) {
                                allOptions.add(option);
                                currentPhaseAdded = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                    currentPhaseAdded = false;
                }
            }

            // NO EXITS, TAKE ALL THE PHASES OF THE WORKFLOW
            if (phases == null) {
                // Without exits, every phase of the workflow becomes a candidate, and the current
                // phase is looked up again so it still comes first.
                phases = new JSONObject(offlineJSON.getJson()).getJSONObject("result").getJSONObject("wfList")
                        .getJSONObject(workflowId).getJSONArray(String.valueOf(wfMap.get(String.valueOf(typeId))));
                for (int i = 0; i < phases.length(); i++) {
                    JSONObject item = phases.getJSONObject(i);
                    if (item.has("f_number") && item.getString("f_number").equals(phase)) {
                        FormOption option = new FormOption(item.getInt("f_number"), item.getString("f_name"), false);
                        if (!allOptions.contains(option)) {
                            allOptions.add(option);
                            currentPhaseAdded = true;
                            break;
                        }
                    }
                }
            }

            // Phase items give (f_number, f_name) and exit items give (f_exit, f_description). The
            // contains check keeps the current phase from being added twice.
            for (int i = 0; i < phases.length(); i++) {
                JSONObject item = phases.getJSONObject(i);
                if (item.has("f_number")) {
                    FormOption option = new FormOption(item.getInt("f_number"), item.getString("f_name"), false);
                    if (!allOptions.contains(option)) {
                        allOptions.add(option);
                    }
                } else if (item.has("f_exit")) {
                    FormOption option = new FormOption(item.getInt("f_exit"), item.getString("f_description"), false);
                    if (!allOptions.contains(option)) {
                        allOptions.add(option);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (FormOption option : allOptions) {
            // An option survives when it is active, listed in allowedPhases, or equal to the
            // current phase.
            if (option.isActive() || (allowedPhases != null && allowedPhases.contains(option.getValue()))
                    || (phase != null && phase.equals(option.getValue().toString()))) {
                filteredOptions.add(option);
            }
        }

        List<FormOption> result = new ArrayList<>();
        int startIndex;
        if (currentPhaseAdded) {
            // Only when the current phase was found is it placed first, and the allowed-phase
            // search then starts after it.
            result.add(filteredOptions.get(0));
            startIndex = 1;
        } else {
            startIndex = 0;
        }

        if (allowedPhases != null) {
            try {
                for (int i = 0; i < allowedPhases.size(); i++) {
                    int allowedPhase = allowedPhases.get(i).intValue();
                    for (int j = startIndex; j < filteredOptions.size(); j++) {
                        if (filteredOptions.get(j).getValue().toString().equals(String.valueOf(allowedPhase))) {
                            result.add(filteredOptions.get(j));
                        }
                    }
                }
            } catch (Exception e) {
                // If reading allowedPhases throws, the whole filtered list is returned instead of
                // the ordered result.
                return filteredOptions;
            }
        }

        return result;
    }

}
