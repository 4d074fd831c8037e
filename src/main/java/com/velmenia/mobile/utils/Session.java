/*
 * Holds app-wide session state in static fields that last for the life of the process. The API
 * endpoint, the access and ADFS tokens and the ADFS flag are kept in the app's shared preferences.
 * Modules, lookup tables, form and CRUD form data, wizard paths, flow step stacks and the wizard
 * cart are held only in memory. Getters return the live objects, so screens share and edit the
 * same collections. Some state is linked: replacing form values or display values empties the
 * modified-binds map, setTypeContent derives DOCUMENT_TYPE_ID, and stepping back until the
 * complete flow stack is empty clears the flow stack and the wizard paths.
 */
package com.velmenia.mobile.utils;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.CrudPairCross;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.Module;
import com.velmenia.mobile.models.Priority;
import com.velmenia.mobile.models.Tile;
import com.velmenia.mobile.models.TileNew;
import com.velmenia.mobile.models.Type;
import com.velmenia.mobile.models.TypeContent;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.WfGroup;
import com.velmenia.mobile.models.WizardPathElem;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.ModuleType;
import com.velmenia.mobile.network.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class Session {

    /**
     * Key under which the API base address is kept in the app's shared preferences.
     */
    public static final String PREFS_API_ENDPOINT_KEY = "apiEndpoint";

    /**
     * Returns the stored endpoint, or an empty string when none has been saved, so callers must
     * treat "" as not configured and should not expect null.
     */
    public static String getApiEndpoint() {
        return ApplicationController.getPreferences().getString(PREFS_API_ENDPOINT_KEY, "");
    }

    /**
     * The Retrofit instance held by Api is cleared before the new endpoint is written. apply()
     * updates the in-memory preferences at once and writes to disk in the background, so the
     * crash-report key set after it already reads the new endpoint.
     */
    public static void setApiEndpoint(String apiEndpoint) {
        Api.clearRetrofitInstance();
        ApplicationController.getPreferences().edit().putString(PREFS_API_ENDPOINT_KEY, apiEndpoint).apply();
        Utils.logFirebaseCustomKeys();
    }

    /**
     * The current user's data as a loose key-value map. It is held only in memory, unlike the
     * token and the endpoint, so it stays null after a process restart until setCurrentUser is
     * called again.
     */
    private static HashMap<String, Object> currentUser;

    public static HashMap<String, Object> getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(HashMap<String, Object> user) {
        currentUser = user;
    }

    // api auth

    private static final String PREFS_ACCESS_TOKEN_KEY = "accessToken";
    /**
     * These keys back the login state: whether login went through ADFS and the ADFS token. The
     * public username key is read directly by other code.
     */
    private static final String PREFS_ADFS_LOGIN = "adfsLogin";
    private static final String PREFS_ADFS_TOKEN = "adfsToken";
    public static final String PREFS_API_USERNAME = "username";

    /**
     * Login state comes only from the stored access token. Any non-empty string counts, with no
     * check of expiry or validity, and setting the token to "" logs the user out by this test.
     */
    public static boolean isUserLoggedIn () {
        return !getAccessToken().isEmpty();
    }

    public static String getAccessToken () {
        return ApplicationController.getPreferences().getString(PREFS_ACCESS_TOKEN_KEY, "");
    }

    /**
     * Builds the reported version by appending a fixed integer to the "3.36." prefix; the number
     * is not read from the build.
     */
    public static String getVelmeniaVersion() {
        int appVersion = 1576081955;
        return "3.36." + String.valueOf(appVersion);
    }

    /**
     * apply() writes to disk in the background, but later reads through the same preferences
     * object see the new token at once, so isUserLoggedIn reflects it immediately.
     */
    public static void setAccessToken (String accessToken) {
        ApplicationController.getPreferences().edit().putString(PREFS_ACCESS_TOKEN_KEY, accessToken).apply();
    }

    public static void setADFSLogin(boolean adfsLogin) {
        ApplicationController.getPreferences().edit().putBoolean(PREFS_ADFS_LOGIN, adfsLogin).apply();
    }

    public static void setADFSToken(String adfsToken) {
        ApplicationController.getPreferences().edit().putString(PREFS_ADFS_TOKEN, adfsToken).apply();
    }

    public static String getADFSToken () {
        return ApplicationController.getPreferences().getString(PREFS_ADFS_TOKEN, "");
    }

    /**
     * Returns false when the flag was never saved; the primitive result is boxed, so it is never
     * null.
     */
    public static Boolean getADFSLogin () {
        return ApplicationController.getPreferences().getBoolean(PREFS_ADFS_LOGIN, false);
    }

    // Modules
    private static List<Module> activeModules = new ArrayList<>();
    /**
     * Index into activeModules chosen by setActiveModule. It starts at 0 and is not adjusted when
     * the list is replaced.
     */
    private static int activeModule;

    public static List<Module> getActiveModules() {
        return activeModules;
    }

    /**
     * Linear scan that compares each module's instance type with the enum's value. It returns the
     * first match, or null when none matches, so callers must null-check.
     */
    public static Module getModuleByType(ModuleType type) {
        for (int i = 0; i < activeModules.size(); i++) {
            if (activeModules.get(i).getInstanceType().equals(type.getValue())) {
                return activeModules.get(i);
            }
        }

        return null;
    }

    /**
     * Same scan as getModuleByType, but it yields the position, or -1 for no match. Passing that
     * -1 to setActiveModule makes getActiveModule throw.
     */
    public static int getIndexModuleByType(ModuleType type) {
        for (int i = 0; i < activeModules.size(); i++) {
            if (activeModules.get(i).getInstanceType().equals(type.getValue())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list are seen
     * here.
     */
    public static void setActiveModules(List<Module> activeModules) {
        Session.activeModules = activeModules;
    }

    public static void setActiveModule(int activeModule) {
        Session.activeModule = activeModule;
    }

    /**
     * There is no bounds check: an empty list or an index past the end throws
     * IndexOutOfBoundsException. For example, with two modules and activeModule 2 the call fails,
     * so setActiveModules must come first.
     */
    public static Module getActiveModule() {
        return activeModules.get(activeModule);
    }

    /**
     * Lookup tables keyed by string. They start empty and are replaced whole by their setters.
     */
    private static Map<String, Priority> priorities = new HashMap<>();
    private static Map<String, WfGroup> wfGroups = new HashMap<>();
    private static TypeContent typeContent = new TypeContent();

    public static Map<String, Priority> getPriorities() {
        return priorities;
    }

    public static void setPriorities(Map<String, Priority> priorities) {
        Session.priorities = priorities;
    }

    public static Map<String, WfGroup> getWfGroups() {
        return wfGroups;
    }

    public static void setWfGroups(Map<String, WfGroup> wfGroups) {
        Session.wfGroups = wfGroups;
    }

    // Form fields
    private static List<FormField> currentFormFields = new ArrayList<>();

    /**
     * This getter and those below return the live collection, not a copy, so any edit a caller
     * makes changes the state every other screen sees.
     */
    public static List<FormField> getCurrentFormFields() {
        return currentFormFields;
    }

    public static void setCurrentFormFields(List<FormField> currentFormFields) {
        Session.currentFormFields = currentFormFields;
    }

    // Custom Form fields
    private static Map<String, Object> currentCustomFormValues = new HashMap<>();

    /**
     * Custom form values are kept apart from currentFormValues, and replacing them does not clear
     * the modified-binds map.
     */
    public static Map<String, Object> getCurrentCustomFormValues() {
        return currentCustomFormValues;
    }

    public static void setCurrentCustomFormValues(Map<String, Object> currentFormValues) {
        Session.currentCustomFormValues = currentFormValues;
    }
    // Form values
    private static Map<String, Object> currentFormValues = new HashMap<>();

    public static Map<String, Object> getCurrentFormValues() {
        return currentFormValues;
    }

    /**
     * Replacing the form values also empties currentModifiedFBinds in place, so a caller holding
     * that map from getCurrentModifiedFBinds sees it emptied. Record modifications only after the
     * values are loaded, or they are lost.
     */
    public static void setCurrentFormValues(Map<String, Object> currentFormValues) {
        Session.currentFormValues = currentFormValues;
        currentModifiedFBinds.clear();
    }

    // Form display values
    private static Map<String, Object> currentFormDisplayValues = new HashMap<>();

    public static Map<String, Object> getCurrentFormDisplayValues() {
        return currentFormDisplayValues;
    }

    /**
     * Like setCurrentFormValues, this clears the modified-binds map, so whichever order the two
     * setters run in, the map ends up empty.
     */
    public static void setCurrentFormDisplayValues(Map<String, Object> currentFormDisplayValues) {
        Session.currentFormDisplayValues = currentFormDisplayValues;
        currentModifiedFBinds.clear();
    }


    private static Map<String, Object> currentSelectedTemplates = new HashMap<>();

    public static Map<String, Object> getCurrentSelectedTemplates() {
        return currentSelectedTemplates;
    }

    public static void setCurrentSelectedTemplates(Map<String, Object> currentSelectedTemplates) {
        Session.currentSelectedTemplates = currentSelectedTemplates;
    }

    // Selected workorder for workorder and ware options
    private static Workorder selectedOptionsWorkorder = new Workorder();

    /**
     * Starts as an empty Workorder rather than null, so callers get an object before anything is
     * selected. The ware below follows the same rule.
     */
    public static Workorder getSelectedOptionsWorkorder() {
        return selectedOptionsWorkorder;
    }

    public static void setSelectedOptionsWorkorder(Workorder selectedOptionsWorkorder) {
        Session.selectedOptionsWorkorder = selectedOptionsWorkorder;
    }

    // Selected ware for workorder options
    private static Ware selectedOptionsWare = new Ware();

    public static void setSelectedOptionsWare(Ware selectedOptionsWare) {
        Session.selectedOptionsWare = selectedOptionsWare;
    }

    public static Ware getSelectedOptionsWare() {
        return selectedOptionsWare;
    }

    // Wizard elements
    private static Boolean wizardFirstStep = true;

    /**
     * The wizard flags start as non-null Boolean values. A setter given null stores it, and
     * unboxing it later throws NullPointerException.
     */
    public static Boolean getWizardFirstStep() {
        return wizardFirstStep;
    }

    public static void setWizardFirstStep(Boolean wizardFirstStep) {
        Session.wizardFirstStep = wizardFirstStep;
    }

    private static List<WizardPathElem> wizardPath = new ArrayList<>();

    public static List<WizardPathElem> getWizardPath() {
        return wizardPath;
    }

    public static void setWizardPath(List<WizardPathElem> wizardPath) {
        Session.wizardPath = wizardPath;
    }

    private static List<WizardPathElem> wizardWaresPath = new ArrayList<>();

    public static List<WizardPathElem> getWizardWaresPath() {
        return wizardWaresPath;
    }

    public static void setWizardWaresPath(List<WizardPathElem> wizardWaresPath) {
        Session.wizardWaresPath = wizardWaresPath;
    }

    private static List<WizardPathElem> wizardWorkordersPath = new ArrayList<>();

    public static List<WizardPathElem> getWizardWorkordersPath() {
        return wizardWorkordersPath;
    }

    public static void setWizardWorkordersPath(List<WizardPathElem> wizardWorkordersPath) {
        Session.wizardWorkordersPath = wizardWorkordersPath;
    }

    private static Boolean wizardOpenSelectWorkorder = false;

    public static Boolean getWizardOpenSelectWorkorder() {
        return wizardOpenSelectWorkorder;
    }

    public static void setWizardOpenSelectWorkorder(Boolean wizardOpenSelectWorkorder) {
        Session.wizardOpenSelectWorkorder = wizardOpenSelectWorkorder;
    }

    private static Boolean wizardOpenForm = false;

    public static Boolean getWizardOpenForm() {
        return wizardOpenForm;
    }

    public static void setWizardOpenForm(Boolean wizardOpenForm) {
        Session.wizardOpenForm = wizardOpenForm;
    }

    private static Boolean wizardOpenTile = false;

    public static Boolean getWizardOpenTile() {
        return wizardOpenTile;
    }

    public static void setWizardOpenTile(Boolean wizardOpenTile) {
        Session.wizardOpenTile = wizardOpenTile;
    }

    /**
     * Null until set. For the TileNew variant below, only a setter is offered.
     */
    private static Tile wizardSelectedTileBeforeOpenSelections;

    public static Tile getWizardSelectedTileBeforeOpenSelections() {
        return wizardSelectedTileBeforeOpenSelections;
    }

    public static void setWizardSelectedTileBeforeOpenSelections(Tile wizardSelectedTileBeforeOpenSelections) {
        Session.wizardSelectedTileBeforeOpenSelections = wizardSelectedTileBeforeOpenSelections;
    }

    private static TileNew wizardSelectedTileNewBeforeOpenSelections;

    public static void setWizardSelectedTileNewBeforeOpenSelections(TileNew wizardSelectedTileNewBeforeOpenSelections) {
        Session.wizardSelectedTileNewBeforeOpenSelections = wizardSelectedTileNewBeforeOpenSelections;
    }

    private static Boolean backWizardSelection = false;

    public static Boolean getBackWizardSelection() {
        return backWizardSelection;
    }

    public static void setBackWizardSelection(Boolean backWizardSelection) {
        Session.backWizardSelection = backWizardSelection;
    }

    private static Activity mainActivity;

    public static Activity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(Activity mainActivity) {
        Session.mainActivity = mainActivity;
    }

    /**
     * Both start null, and their getters return null until a tile is recorded.
     */
    private static Tile lastTile;
    private static TileNew lastTileNew;

    public static void setLastTile(Tile lastTile) {
        Session.lastTile = lastTile;
    }

    public static void setLastTileNew(TileNew lastTileNew) {
        Session.lastTileNew = lastTileNew;
    }

    public static Tile getLastTile() {
        return lastTile;
    }

    public static TileNew getLastTileNew() {
        return lastTileNew;
    }

    /**
     * Starts at 0 and changes only through its setter; nothing here advances it.
     */
    private static int nextContrastColor;

    public static int getNextContrastColor() {
        return nextContrastColor;
    }

    public static void setNextContrastColor(int nextContrastColor) {
        Session.nextContrastColor = nextContrastColor;
    }

    /**
     * Public and mutable, read and written directly without accessors; it starts empty.
     */
    public static String fFilter = "";


    /**
     * Stack of flow step names, pushed by the add methods and popped by stepBackFlowedStackedPath.
     * Besides names it can hold the marker "checkpoint_select_ware" and "_" placeholders pushed by
     * addCheckpointStepToFlowStackedPath.
     */
    private static Stack<String> flowStackedPath = new Stack<>();

    public static Stack<String> getFlowStackedPath() {
        return flowStackedPath;
    }

    /**
     * Strips the translated word for "Select" plus a space from the name before storing it. If the
     * translation is "Select", then "Select Ware" becomes "Ware". String.replace removes every
     * occurrence, not just a leading one. Each stack skips the name only if that stack already
     * holds it, so the two stacks are checked independently.
     */
    public static void addStepToFlowStackedPath(String f_name) {
        if (!flowStackedPath.contains(f_name.replace(Language.getInstance().translate("Select") + " ", ""))) {
            flowStackedPath.add(f_name.replace(Language.getInstance().translate("Select") + " ", ""));
        }
        if (!completeFlowStackedPath.contains(f_name.replace(Language.getInstance().translate("Select") + " ", ""))) {
            completeFlowStackedPath.add(f_name.replace(Language.getInstance().translate("Select") + " ", ""));
        }

    }

    /**
     * Uses the same stripping but pushes onto both stacks even when the name is already present. A
     * repeated step then appears twice and needs two step-backs to undo.
     */
    public static void forceAddStepToFlowStackedPath(String f_name) {
        flowStackedPath.add(f_name.replace(Language.getInstance().translate("Select") + " ", ""));
        completeFlowStackedPath.add(f_name.replace(Language.getInstance().translate("Select") + " ", ""));
    }

    /**
     * Three lists filled by addWareToWizardNewWaresPath and trimmed by
     * removeLastFromWizardNewWaresPath: ware ids, their titles and the chosen tiles.
     */
    private static List<Integer> wizardNewWaresPath = new ArrayList<>();
    private static List<String> wizardNewWaresTitles = new ArrayList<>();
    private static List<TileNew> wizardNewWaresTiles = new ArrayList<>();

    /**
     * Each list skips only its own duplicates. If wares 5 and 7 share the title "Pump", the id
     * list holds two entries but the title list holds one, so the lengths then differ, and a later
     * remove drops the last item of each list.
     */
    public static void addWareToWizardNewWaresPath(Integer wareId, String wareTitle, TileNew selectedTile) {
        if (!wizardNewWaresPath.contains(wareId)) {
            wizardNewWaresPath.add(wareId);
        }

        if (!wizardNewWaresTitles.contains(wareTitle)) {
            wizardNewWaresTitles.add(wareTitle);
        }

        if (!wizardNewWaresTiles.contains(selectedTile)) {
            wizardNewWaresTiles.add(selectedTile);
        }

    }

    /**
     * Drops the last element of each of the three lists separately. The empty checks make this a
     * no-op on an empty list instead of an index error.
     */
    public static void removeLastFromWizardNewWaresPath() {
        if (!wizardNewWaresPath.isEmpty()) {
            wizardNewWaresPath.remove(wizardNewWaresPath.size() - 1);
        }

        if (!wizardNewWaresTitles.isEmpty()) {
            wizardNewWaresTitles.remove(wizardNewWaresTitles.size() - 1);
        }

        if (!wizardNewWaresTiles.isEmpty()) {
            wizardNewWaresTiles.remove(wizardNewWaresTiles.size() - 1);
        }
    }

    private static List<String> wizardNewTilesPath = new ArrayList<>();

    /**
     * Adds a tile name only once; forceAddTileToWizardNewTilesPath below adds it even when it is
     * already present.
     */
    public static void addTileToWizardNewTilesPath(String tile) {
        if (!wizardNewTilesPath.contains(tile)) {
            wizardNewTilesPath.add(tile);
        }
    }

    public static void forceAddTileToWizardNewTilesPath(String tile) {
        wizardNewTilesPath.add(tile);
    }

    public static void removeLastFromWizardNewTilesPath() {
        if (!wizardNewTilesPath.isEmpty()) {
            wizardNewTilesPath.remove(wizardNewTilesPath.size() - 1);
        }
    }

    /**
     * Field definitions gathered as wizard steps advance. Unlike the tile and ware lists, every
     * field is appended, duplicates included.
     */
    private static List<JsonObject> wizardNewFieldsPath = new ArrayList<>();

    public static void addFieldToWizardNewFieldsPath(JsonObject field) {
        wizardNewFieldsPath.add(field);
    }

    public static void removeLastFromWizardNewFieldsPath() {
        if (!wizardNewFieldsPath.isEmpty()) {
            wizardNewFieldsPath.remove(wizardNewFieldsPath.size() - 1);
        }
    }

    private static JsonArray columnsForWizardNew;
    private static JsonObject optForWizardNew;
    /**
     * Kept as a string flag. "0" is the default, and resetAllForWizardNew restores it.
     */
    private static String wizardMultipleWares = "0";

    /**
     * Installs fresh objects for the paths, columns, options and cart, so lists fetched earlier
     * through getters keep their old contents and are no longer session state. The two
     * fill-in-form lists are instead cleared in place. The flow stacks and the older wizard paths
     * are not touched.
     */
    public static void resetAllForWizardNew() {
        wizardNewTilesPath = new ArrayList<>();
        wizardNewWaresPath = new ArrayList<>();
        wizardNewWaresTiles = new ArrayList<>();
        wizardNewWaresTitles = new ArrayList<>();
        columnsForWizardNew = new JsonArray();
        optForWizardNew = new JsonObject();
        wizardNewFieldsPath = new ArrayList<>();
        wizardMultipleWares = "0";
        wizardTilesAfterWhichShowFillInForm.clear();
        wizardTilesAfterWhichNotShowFillInForm.clear();
        cart = new ArrayList<>();
    }

    private static List<String> wizardTilesAfterWhichShowFillInForm = new ArrayList<>();

    /**
     * At most one copy of each name is kept, so the remove method below has only one occurrence to
     * take out.
     */
    public static void addTileToWizardTilesAfterWhichShowFillInForm(String tileName) {
        if (!wizardTilesAfterWhichShowFillInForm.contains(tileName)) {
            wizardTilesAfterWhichShowFillInForm.add(tileName);
        }
    }

    /**
     * remove(Object) on a String list removes the first equal entry. Because add excludes
     * duplicates, that removes the name entirely.
     */
    public static void removeTileToWizardTilesAfterWhichShowFillInForm(String tileName) {
        if (wizardTilesAfterWhichShowFillInForm.contains(tileName)) {
            wizardTilesAfterWhichShowFillInForm.remove(tileName);
        }
    }

    private static List<String> wizardTilesAfterWhichNotShowFillInForm = new ArrayList<>();

    public static void addTileToWizardTilesAfterWhichNotShowFillInForm(String tileName) {
        if (!wizardTilesAfterWhichNotShowFillInForm.contains(tileName)) {
            wizardTilesAfterWhichNotShowFillInForm.add(tileName);
        }
    }

    public static void removeTileToWizardTilesAfterWhichNotShowFillInForm(String tileName) {
        if (wizardTilesAfterWhichNotShowFillInForm.contains(tileName)) {
            wizardTilesAfterWhichNotShowFillInForm.remove(tileName);
        }
    }

    /**
     * Companion stack of every step name entered, with no checkpoint markers or placeholders.
     * stepBackFlowedStackedPath treats this stack becoming empty as the end of the flow.
     */
    private static Stack<String> completeFlowStackedPath = new Stack<>();

    /**
     * Only the first checkpoint pushes the step name followed by the marker
     * "checkpoint_select_ware". Once the marker is on the flow stack, each later new name pushes
     * only "_". Example: with flow [A], adding B gives [A, B, marker], then adding C gives [A, B,
     * marker, _], while the complete stack grows to [A, B, C]. A name already on the flow stack
     * adds nothing there.
     */
    public static void addCheckpointStepToFlowStackedPath(String f_name) {

        if (!flowStackedPath.contains(f_name.replace(Language.getInstance().translate("Select") + " ", ""))) {
            if (!flowStackedPath.contains("checkpoint_select_ware")) {
                flowStackedPath.add(f_name.replace(Language.getInstance().translate("Select") + " ", ""));
                flowStackedPath.add("checkpoint_select_ware");
            } else {
                flowStackedPath.add("_");
            }
        }
        if (!completeFlowStackedPath.contains(f_name.replace(Language.getInstance().translate("Select") + " ", ""))) {
            completeFlowStackedPath.add(f_name.replace(Language.getInstance().translate("Select") + " ", ""));
        }

    }

    /**
     * Builds a new stack on each call, dropping marker and placeholder entries and stripping the
     * "Select" prefix again. For example, [A, B, marker, _] prints as [A, B]. Changing the result
     * leaves flowStackedPath untouched.
     */
    public static Stack<String> getPrettyPrintFlowStackedPath() {
        Stack<String> prettyPrintFlowStackedPath = new Stack<>();

        for (String step : getFlowStackedPath()
        ) {
            if (!step.equals("checkpoint_select_ware") && !step.equals("_")) {
                prettyPrintFlowStackedPath.add(step.replace(Language.getInstance().translate("Select") + " ", ""));
            }

        }


        return prettyPrintFlowStackedPath;
    }


    /**
     * Pops one entry from each stack, skipping an empty one. Because the flow stack can hold extra
     * marker and placeholder entries, the two stacks can differ in size. When the complete stack
     * empties, for example complete [A] and flow [A, marker] becoming [] and [A], the flow stack
     * is cleared and the three wizard path lists are replaced with new empty lists.
     */
    public static void stepBackFlowedStackedPath() {
        if (completeFlowStackedPath.size() > 0) {
            completeFlowStackedPath.pop();
        }
        if (flowStackedPath.size() > 0) {
            flowStackedPath.pop();
        }

        if (completeFlowStackedPath.isEmpty()) {
            flowStackedPath.clear();
            Session.setWizardPath(new ArrayList<>());
            Session.setWizardWaresPath(new ArrayList<>());
            Session.setWizardWorkordersPath(new ArrayList<>());
        }
    }

    /**
     * Null until setCurrency is called.
     */
    private static String currency;

    public static String getCurrency() {
        return currency;
    }

    public static void setCurrency(String currency) {
        Session.currency = currency;
    }

    public static Stack<String> getCompleteFlowStackedPath() {
        return completeFlowStackedPath;
    }

    /**
     * Empties both stacks in place but, unlike stepBackFlowedStackedPath, leaves the wizard path
     * lists as they are.
     */
    public static void clearStackedPaths() {
        flowStackedPath.clear();
        completeFlowStackedPath.clear();
    }

    /**
     * Both upload values start null and change only through their setters.
     */
    private static FormField currentUploadFormField;

    public static FormField getCurrentUploadFormField() {
        return currentUploadFormField;
    }

    public static void setCurrentUploadFormField(FormField currentUploadFormField) {
        Session.currentUploadFormField = currentUploadFormField;
    }

    private static String currentUploadObjectId;

    public static String getCurrentUploadObjectId() {
        return currentUploadObjectId;
    }

    public static void setCurrentUploadObjectId(String currentUploadObjectId) {
        Session.currentUploadObjectId = currentUploadObjectId;
    }


    /**
     * Modified binds for the current form. setCurrentFormValues and setCurrentFormDisplayValues
     * clear it in place, while setCurrentModifiedFBinds replaces it with the caller's map.
     */
    private static Map<String, String> currentModifiedFBinds = new HashMap<>();

    public static Map<String, String> getCurrentModifiedFBinds() {
        return currentModifiedFBinds;
    }

    public static void setCurrentModifiedFBinds(Map<String, String> currentModifiedFBinds) {
        Session.currentModifiedFBinds = currentModifiedFBinds;
    }

    /**
     * Starts empty. It is returned by getCrudPairCrossMapformFieldGroup and replaced by
     * setMapCrudPairCross.
     */
    private static HashMap<String, CrudPairCross> mapCrudPairCross = new HashMap<>();

    public static HashMap<String, CrudPairCross> getCrudPairCrossMapformFieldGroup() {
        return mapCrudPairCross;
    }

    public static void setMapCrudPairCross(HashMap<String, CrudPairCross> mapCrudPairCross) {
        Session.mapCrudPairCross = mapCrudPairCross;
    }

    /**
     * CRUD counterparts of the form fields, values, display values and modified binds. Unlike
     * setCurrentFormValues, their setters do not clear the CRUD modified-binds map.
     */
    private static List<FormField> crudCurrentFormFields = new ArrayList<>();

    public static List<FormField> getCrudCurrentFormFields() {
        return crudCurrentFormFields;
    }

    public static void setCrudCurrentFormFields(List<FormField> currentFormFields) {
        Session.crudCurrentFormFields = currentFormFields;
    }

    private static Map<String, Object> crudCurrentFormValues = new HashMap<>();

    public static Map<String, Object> getCrudCurrentFormValues() {
        return crudCurrentFormValues;
    }

    public static void setCrudCurrentFormValues(Map<String, Object> currentFormValues) {
        Session.crudCurrentFormValues = currentFormValues;
    }

    private static Map<String, Object> crudCcurrentFormDisplayValues = new HashMap<>();

    public static Map<String, Object> getCrudCurrentFormDisplayValues() {
        return crudCcurrentFormDisplayValues;
    }

    public static void setCrudCcurrentFormDisplayValues(Map<String, Object> crudCcurrentFormDisplayValues) {
        Session.crudCcurrentFormDisplayValues = crudCcurrentFormDisplayValues;
    }

    private static Map<String, String> crudCurrentModifiedFBinds = new HashMap<>();

    public static Map<String, String> getCrudCurrentModifiedFBinds() {
        return crudCurrentModifiedFBinds;
    }

    public static void setCrudCurrentModifiedFBinds(Map<String, String> crudCurrentModifiedFBinds) {
        Session.crudCurrentModifiedFBinds = crudCurrentModifiedFBinds;
    }

    private static List<Map<String, String>> crudCurrentFormCrudRelations = new ArrayList<>();


    /**
     * Clears the four CRUD collections in place, so references handed out by their getters are
     * emptied too. The relations list and the pair-cross map are left as they are.
     */
    public static void clearCrudDataStructures() {
        Session.crudCurrentFormFields.clear();
        Session.crudCurrentFormValues.clear();
        Session.crudCcurrentFormDisplayValues.clear();
        Session.crudCurrentModifiedFBinds.clear();
    }

    /**
     * In-memory flag that is false until set.
     */
    private static boolean insideCensusSession = false;

    public static void setInsideCensusSession(boolean status) {
        insideCensusSession = status;
    }

    public static boolean isInsideCensusSession() {
        return insideCensusSession;
    }

    public static List<Map<String, String>> getCrudCurrentFormCrudRelations() {
        return crudCurrentFormCrudRelations;
    }

    public static void setCrudCurrentFormCrudRelations(List<Map<String, String>> crudCurrentFormCrudRelations) {
        Session.crudCurrentFormCrudRelations = crudCurrentFormCrudRelations;
    }

    public static TypeContent getTypeContent() {
        return typeContent;
    }

    /**
     * The new content is stored first, so it stands even if the scan fails. The loop takes the
     * first ware type whose f_type is "DOCUMENT" and parses its f_id into DOCUMENT_TYPE_ID; for
     * example, f_id "12" sets it to 12. If no such type exists, the previous value is kept. A null
     * content or list, or a non-numeric id, throws; the exception is logged, and the previous
     * value is also kept.
     */
    public static void setTypeContent(TypeContent typeContent) {
        Session.typeContent = typeContent;

        try {
            for (Type type : typeContent.getT_wares()) {
                if (type.getF_type() != null && type.getF_type().equals("DOCUMENT")) {
                    DOCUMENT_TYPE_ID = Integer.parseInt(type.getF_id());
                    break;
                }
            }
        } catch (Exception e) {
            Utils.logException(e);
        }

    }

    /**
     * The columns array and the options object are stored as given. They start null until set or
     * until resetAllForWizardNew installs empty ones.
     */
    public static void setColumnsJsonArrayForWizardNew(JsonArray columns) {
        columnsForWizardNew = columns;
    }

    public static JsonArray getColumnsJsonArrayForWizardNew() {
        return columnsForWizardNew;
    }

    public static void setOptJsonObjectForWizardNew(JsonObject opt) {
        optForWizardNew = opt;
    }

    public static JsonObject getOptJsonObjectForWizardNew() {
        return optForWizardNew;
    }


    public static List<Integer> getWizardNewWaresPath() {
        return wizardNewWaresPath;
    }

    public static void setWizardNewWaresPath(List<Integer> wizardNewWaresPath) {
        Session.wizardNewWaresPath = wizardNewWaresPath;
    }

    public static List<String> getWizardNewTilesPath() {
        return wizardNewTilesPath;
    }

    public static void setWizardNewTilesPath(List<String> wizardNewTilesPath) {
        Session.wizardNewTilesPath = wizardNewTilesPath;
    }

    public static List<JsonObject> getWizardNewFieldsPath() {
        return wizardNewFieldsPath;
    }

    public static void setWizardNewFieldsPath(List<JsonObject> wizardNewFieldsPath) {
        Session.wizardNewFieldsPath = wizardNewFieldsPath;
    }

    public static List<String> getWizardNewWaresTitles() {
        return wizardNewWaresTitles;
    }

    public static void setWizardNewWaresTitles(List<String> wizardNewWaresTitles) {
        Session.wizardNewWaresTitles = wizardNewWaresTitles;
    }

    public static String getWizardMultipleWares() {
        return wizardMultipleWares;
    }

    public static void setWizardMultipleWares(String wizardMultipleWares) {
        Session.wizardMultipleWares = wizardMultipleWares;
    }


    /**
     * Tiles chosen in the new wizard. Membership uses TileNew.equals, and resetAllForWizardNew
     * swaps in a new empty list.
     */
    private static List<TileNew> cart = new ArrayList<>();

    /**
     * The tile receives the current fields-path list before the duplicate check. Re-adding a tile
     * that is already in the cart still updates its fields path, while the cart keeps one entry.
     */
    public static void addToCart(TileNew tile) {
        tile.setFieldsPath(Session.getWizardNewFieldsPath());

        if (!cart.contains(tile)) {
            cart.add(tile);
        }
    }

    public static List<TileNew> getCart() {
        return cart;
    }

    public static void setCart(List<TileNew> cart) {
        Session.cart = cart;
    }

    /**
     * Guards against a null cart left by setCart(null). remove(Object) takes out only the first
     * equal tile.
     */
    public static void removeFromCart(TileNew tile) {
        if (cart != null && !cart.isEmpty()) {
            cart.remove(tile);
        }
    }

    public static List<TileNew> getWizardNewWaresTiles() {
        return wizardNewWaresTiles;
    }

    public static void setWizardNewWaresTiles(List<TileNew> wizardNewWaresTiles) {
        Session.wizardNewWaresTiles = wizardNewWaresTiles;
    }

    public static List<String> getWizardTilesAfterWhichShowFillInForm() {
        return wizardTilesAfterWhichShowFillInForm;
    }

    public static void setWizardTilesAfterWhichShowFillInForm(List<String> wizardTilesAfterWhichShowFillInForm) {
        Session.wizardTilesAfterWhichShowFillInForm = wizardTilesAfterWhichShowFillInForm;
    }

    public static List<String> getWizardTilesAfterWhichNotShowFillInForm() {
        return wizardTilesAfterWhichNotShowFillInForm;
    }

    public static void setWizardTilesAfterWhichNotShowFillInForm(List<String> wizardTilesAfterWhichNotShowFillInForm) {
        Session.wizardTilesAfterWhichNotShowFillInForm = wizardTilesAfterWhichNotShowFillInForm;
    }

    /**
     * Holds -1 until setTypeContent finds a DOCUMENT ware type; it is public and can be assigned
     * from anywhere.
     */
    public static int DOCUMENT_TYPE_ID = -1;
    /**
     * Public boxed flag that starts false and is read and written directly.
     */
    public static Boolean isUnlocking = false;

}
