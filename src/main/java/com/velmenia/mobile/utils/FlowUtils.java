package com.velmenia.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velmenia.mobile.R;
import com.velmenia.mobile.models.Tile;
import com.velmenia.mobile.models.TileNew;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.views.activities.intro.LoginActivity;
import com.velmenia.mobile.views.activities.intro.ResetPasswordActivity;
import com.velmenia.mobile.views.activities.intro.ServerActivity;
import com.velmenia.mobile.views.activities.main.ItemDetail;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.views.activities.main.WorkordersByWareActivity;
import com.velmenia.mobile.views.activities.wizard.NewWizardTicket;
import com.velmenia.mobile.views.activities.wizard.WizardActivity;
import com.velmenia.mobile.views.activities.wizard.WizardNewActivity;
import com.velmenia.mobile.views.activities.wizard.WizardNewTicket;
import com.velmenia.mobile.views.activities.wizard.WizardSelectWaresActivity;
import com.velmenia.mobile.views.activities.wizard.WizardSelectWorkordersActivity;

/**
 * Static navigation helpers. Methods taking a Context cast it to Activity for the transition, so
 * callers must pass an Activity.
 */
public class FlowUtils {

    // ---------------------------------------------------------------------------------------------
    // Start section - Splash screen from/to other activity
    // ---------------------------------------------------------------------------------------------

    /**
     * Starts the server activity from the splash screen
     *
     * @param activity The activity that contains the method called
     */
    public static void fromSplashScreenToServer(Activity activity) {
        // The caller is finished so Back cannot return to the splash screen.
        Intent intent = new Intent(activity, ServerActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * Starts the Login activity from the splash screen
     *
     * @param activity The activity that contains the method called
     */
    public static void fromSplashScreenToLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Starts the Main activity from the splash screen
     *
     * @param activity The activity that contains the method called
     */
    public static void fromSplashScreenToMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }


    // End section - Splash screen from/to other activity

    // ---------------------------------------------------------------------------------------------
    // Section - Login activity from/to other activity
    // ---------------------------------------------------------------------------------------------


    /**
     * Starts the Reset Password activity from the Login activity
     *
     * @param activity The activity that contains the method called
     */
    public static void fromLoginToResetPassword(Activity activity) {
        // The login screen is kept, so Back from reset password returns to it.
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Starts the Main activity from Login activity
     *
     * @param activity The activity that contains the method called
     */
    public static void fromLoginToMain(Activity activity) {
        // Unlike the splash route, the login screen is not finished here and stays below Main.
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }


    // End section - Login activity from/to other activity

    // ---------------------------------------------------------------------------------------------
    // Section - Main activity from/to other activity
    // ---------------------------------------------------------------------------------------------


    /**
     * Starts the Login activity from the Main activity
     *
     * @param activity The activity that contains the method called
     */
    public static void fromMainToLogin(Activity activity) {
        // Main is finished so Back from login does not reopen it.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }


    // End section - Main activity from/to other activity

    // ---------------------------------------------------------------------------------------------
    // Section - Change Server from login/main activity
    // ---------------------------------------------------------------------------------------------

    /**
     * Starts the Server activity from the Main activity
     *
     * @param activity The activity that contains the method called
     */
    public static void fromMainToServer(Activity activity) {
        activity.startActivity(new Intent(activity, ServerActivity.class));
        activity.finish();
    }


    /**
     * Starts the Server activity from the login activity
     *
     * @param activity The activity that contains the method called
     */
    public static void fromLoginToServer(Activity activity) {
        activity.startActivity(new Intent(activity, ServerActivity.class));
        activity.finish();
    }


    /**
     * Starts the login activity from the Server activity
     *
     * @param activity The activity that contains the method called
     */
    public static void fromServerToLogin(Activity activity) {

        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    // End section - Change Server from/to other activity


    // ---------------------------------------------------------------------------------------------
    // Section - From the work order and ware list
    // ---------------------------------------------------------------------------------------------

    /**
     * Opens the workorder and ware details.
     *
     * @param activity  the activity starting the new activity
     * @param workorder the workorder whom details to see
     */
    public static void fromListToItemDetail(Context activity, Workorder workorder) {
        Intent intent = new Intent(activity, ItemDetail.class);
        // "bundleKey" names which extra holds the item, so its value must match the key used in
        // putSerializable below.
        intent.putExtra("bundleKey", "workorder");
        Bundle itemDetailBundle = new Bundle();
        itemDetailBundle.putSerializable("workorder", workorder);
        intent.putExtras(itemDetailBundle);

        // The transition must follow startActivity to apply to this launch. The cast requires an
        // Activity: a plain Context throws ClassCastException after the new screen has already
        // been started.
        activity.startActivity(intent);
        ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
    }

    /**
     * Opens the workorder and ware details.
     *
     * @param activity  the activity starting the new activity
     * @param ware the ware whom details to see
     */
    public static void fromListToItemDetail(Context activity, Ware ware) {
        Intent intent = new Intent(activity, ItemDetail.class);
        intent.putExtra("bundleKey", "ware");
        Bundle itemDetailBundle = new Bundle();
        itemDetailBundle.putSerializable("ware", ware);
        intent.putExtras(itemDetailBundle);

        activity.startActivity(intent);
        ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
    }

    // End section - from the work order and ware list

    // ---------------------------------------------------------------------------------------------
    // Section - From wizard step to next action
    // ---------------------------------------------------------------------------------------------

    public static void fromWizardToNextStep(Context activity, Tile fullTile, boolean animate, String assetAdded) {
        Intent intent = new Intent(activity, WizardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedTile", fullTile);
        intent.putExtras(bundle);
        // "assetAdded" is only put when non-null, so receivers must treat it as optional.
        if (assetAdded != null) {
            intent.putExtra("assetAdded", assetAdded);
        }
        activity.startActivity(intent);

        if (animate) {
            ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
        }
    }

    /**
     * Opens the wizard again but with the proper level
     */
    public static void fromWizardToNextStep(Context activity, TileNew fullTile, boolean animate, String currentWizTile, String currentWizLevel, boolean isWizHistoryElement, String wizardFormUrl,
                                            TileNew normalTileWithoutFilter) {
        // The TileNew wizard uses WizardNewActivity and also carries the form URL.
        Intent intent = new Intent(activity, WizardNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedTile", fullTile);
        bundle.putString("wizardNewFormUrl", wizardFormUrl);

        // "tileFromScan" is only present when a tile was passed, so the receiver must allow it to
        // be absent.
        if(normalTileWithoutFilter != null)
            bundle.putSerializable("tileFromScan", normalTileWithoutFilter);

        intent.putExtras(bundle);

        // A hooked tile overrides the wiz tile and level that the caller passed in.
        if(fullTile.isHooked() ) {
            currentWizTile = fullTile.getWizTile();
            currentWizLevel = fullTile.getWizLevel();
        }

        // The "isFather" extra always comes from the tile itself, whatever isWizHistoryElement
        // holds.
        boolean currentWizIsWizHistoryElement = fullTile.isFather();;
        // Without a wiz tile, none of the wizTile, wizLevel or isFather extras are added.
        if (currentWizTile != null) {
            // a level of "-1" is passed on unchanged; otherwise go back one level, not below 0
            int newLevel = -1;

            // A non-numeric level leaves newLevel at -1, so "3" becomes "2", "0" stays "0" and
            // "abc" becomes "-1". currentWizLevel must be non-null whenever a wiz tile is set, or
            // equals() throws.
            if(!currentWizLevel.equals("-1")){
                try {
                    int currentLevelNumber = Integer.parseInt(currentWizLevel);
                    newLevel = currentLevelNumber-1;
                    if(newLevel < 0)
                        newLevel =0;
                } catch (Exception ex) {
                }
            }
            intent.putExtra("wizTile", currentWizTile);
            // The level travels as a String, for example "2", not as an int extra.
            intent.putExtra("wizLevel", ""+newLevel);
            intent.putExtra("isFather",currentWizIsWizHistoryElement);
        }
        activity.startActivity(intent);

        if (animate) {
            ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
        }
    }

    public static void fromWizardToSelectWare(Context activity, Tile fullTile) {

        Intent intent = new Intent(activity, WizardSelectWaresActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedTile", fullTile);
        intent.putExtras(bundle);
        activity.startActivity(intent);

        ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
    }

    public static void fromWizardToSelectWare(Context activity, TileNew fullTile) {

        Intent intent = new Intent(activity, WizardSelectWaresActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedTile", fullTile);
        intent.putExtras(bundle);
        activity.startActivity(intent);

        ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
    }

    /**
     * The workorder picker slides in from the bottom; the ware picker slides in from the right.
     */
    public static void fromWizardToSelectWorkorder(Context activity, Tile fullTile, String assetAdded) {

        Intent intent = new Intent(activity, WizardSelectWorkordersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedTile", fullTile);
        intent.putExtras(bundle);
        if (assetAdded != null) {
            intent.putExtra("assetAdded", assetAdded);
        }
        activity.startActivity(intent);

        ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_still);
    }

    public static void fromWizardToSelectWorkorder(Context activity, TileNew fullTile) {

        Intent intent = new Intent(activity, WizardSelectWorkordersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedTile", fullTile);
        intent.putExtras(bundle);
        activity.startActivity(intent);

        ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_still);
    }

    /**
     * Starts the same screen with the same extra as fromWizardToSelectWare with a Tile.
     */
    public static void fromSelectWareToNextStep(Context activity, Tile fullTile) {

        Intent intent = new Intent(activity, WizardSelectWaresActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedTile", fullTile);
        intent.putExtras(bundle);
        activity.startActivity(intent);

        ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
    }

    /**
     * Starts the same screen with the same extra as fromWizardToSelectWorkorder, but slides in
     * from the right and never adds "assetAdded".
     */
    public static void fromSelectWorkorderToNextStep(Context activity, Tile fullTile) {

        Intent intent = new Intent(activity, WizardSelectWorkordersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedTile", fullTile);
        intent.putExtras(bundle);
        activity.startActivity(intent);

        ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
    }

    public static void fromWizardToForm(Context activity, Tile fullTile, boolean animate, String assetAdded) {
        Intent intent = new Intent(activity, NewWizardTicket.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedTile", fullTile);
        intent.putExtras(bundle);
        if (assetAdded != null) {
            intent.putExtra("assetAdded", assetAdded);
        }
        activity.startActivity(intent);
        if (animate) {
            ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
        }
    }

    /**
     *  Means that the wizard is completed
     */
    public static void fromWizardNewToForm(Context activity, TileNew fullTile, boolean animate, int animationType, String wizardFormUrl) {

        Intent intent = new Intent(activity, WizardNewTicket.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedTile", fullTile);
        bundle.putInt("animationType",animationType);
        bundle.putString("wizardNewFormUrl", wizardFormUrl);
        intent.putExtras(bundle);
        activity.startActivity(intent);

        // animationType 0 slides in from the right and 1 from the bottom. Any other value, or
        // animate false, keeps the system transition. The type also goes into the bundle so the
        // form can read it.
        if (animate && animationType == 0) {
            ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
        }

        if (animate && animationType == 1) {

            ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay_still);
        }
    }

    public static void backFromNewTicket(Context activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clears the activities above the main activity
        // NEW_TASK lets startActivity accept a non-Activity Context, but the cast below still
        // needs an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        ((Activity) activity).overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_top);
    }

    // End section - From wizard step to next action

    // ---------------------------------------------------------------------------------------------
    // Section - To the workorders by ware
    // ---------------------------------------------------------------------------------------------

    public static void fromWorkordersToWorkorderByWare(Context activity, Integer fCode) {

        Intent intent = new Intent(activity, WorkordersByWareActivity.class);
        Bundle bundle = new Bundle();

        // putInt unboxes fCode, so a null code throws NullPointerException here.
        bundle.putInt("currentWareFCode", fCode);
        intent.putExtras(bundle);
        activity.startActivity(intent);

        ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
    }


    public static void fromWorkordersToWorkorderByWareWithTypeId(Context activity, Integer fCode, String typeId) {

        Intent intent = new Intent(activity, WorkordersByWareActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("currentWareFCode", fCode);
        // A null typeId is still stored under "f_type_id".
        bundle.putString("f_type_id", typeId);
        intent.putExtras(bundle);
        activity.startActivity(intent);

        ((Activity) activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
    }

    // End section - To the workorders by ware

}
