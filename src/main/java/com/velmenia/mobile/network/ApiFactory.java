/*
 * Declares the backend's REST endpoints for a Retrofit proxy: dictionaries and sessions, generic
 * tables, workorders and wares (form, lock, update, unlock, create, list), census, wizard grids,
 * file storage, push subscriptions, OCR and code scanning. Paths are relative and resolve against
 * the base URL of the Retrofit instance that builds the proxy. Observable<Response<T>> methods
 * emit the response for any HTTP status, so callers check the status themselves. Observable<T> and
 * Observable<ResponseBody> methods report a non-2xx status through onError instead. Version and
 * token values come from the caller on every call, and the interface holds no state.
 */
package com.velmenia.mobile.network;

import com.google.gson.JsonObject;
import com.velmenia.mobile.models.TypesResult;
import com.velmenia.mobile.network.responses.commons.CreationResult;
import com.velmenia.mobile.network.responses.pass_recovery.RecoveryResult;
import com.velmenia.mobile.network.responses.priorities.PrioritiesResult;
import com.velmenia.mobile.network.responses.scan.ScanResult;
import com.velmenia.mobile.network.responses.settings.SettingsResult;
import com.velmenia.mobile.network.responses.sign_in.GetUserResult;
import com.velmenia.mobile.network.responses.sign_in.SigninResult;
import com.velmenia.mobile.network.responses.sign_out.SignOutDelete;
import com.velmenia.mobile.network.responses.sign_out.SignoutResponse;
import com.velmenia.mobile.network.responses.vision.VisionResponse;
import com.velmenia.mobile.network.responses.wares.WaresFormResult;
import com.velmenia.mobile.network.responses.wares.WaresListResult;
import com.velmenia.mobile.network.responses.wf_groups.WfGroupsResult;
import com.velmenia.mobile.network.responses.wizard.WizardColumnsResult;
import com.velmenia.mobile.network.responses.wizard.WizardFormResult;
import com.velmenia.mobile.network.responses.wizard.WizardResult;
import com.velmenia.mobile.network.responses.wizard.WizardRowsResult;
import com.velmenia.mobile.network.responses.workorders.ExitPhasesResult;
import com.velmenia.mobile.network.responses.workorders.WorkorderFormResult;
import com.velmenia.mobile.network.responses.workorders.WorkordersListResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

import rx.Observable;

/**
 * Retrofit service for the backend. Every call sends the VELMENIA-VERSION header, and calls made
 * after sign-in also send the session token. Observable methods run through the RxJava adapter.
 * Call methods (the Offline variants) are executed by the caller itself.
 */
public interface ApiFactory {

  /**
   * Fixed dictionary id 1 in the path, so this is the same request as getLanguage with language_id
   * "1". The raw body is emitted unparsed.
   */
  @GET("mobile/sessions/dictionary/1")
  Observable<ResponseBody> getDefaultLanguage(@Header("VELMENIA-VERSION") String versionValue);

  /**
   * The language_id string is URL-encoded into the path segment by Retrofit.
   */
  @GET("mobile/sessions/dictionary/{language_id}")
  Observable<ResponseBody> getLanguage(@Header("VELMENIA-VERSION") String versionValue,
      @Path("language_id") String language_id);

  /**
   * Needs no token. The Response wrapper exposes the status code alongside the parsed settings.
   */
  @GET("sessions/publicSettings")
  Observable<Response<SettingsResult>> publicSettings(
      @Header("VELMENIA-VERSION") String versionValue);

  /**
   * The JsonObject is serialized by the Gson converter exactly as built by the caller.
   */
  @POST("mobile/sessions/signin")
  Observable<Response<SigninResult>> signIn(@Header("VELMENIA-VERSION") String versionValue,
      @Body JsonObject body);

  @HTTP(method = "DELETE", path = "mobile/sessions/signout", hasBody = true)
  Observable<Response<SignoutResponse>> signOut(@Header("VELMENIA-VERSION") String versionValue,
      @Body SignOutDelete body);

  /**
   * Same DELETE-with-body shape as signOut, aimed at the signoutADFS path.
   */
  @HTTP(method = "DELETE", path = "mobile/sessions/signoutADFS", hasBody = true)
  Observable<Response<SignoutResponse>> signOutADFS(@Header("VELMENIA-VERSION") String versionValue,
      @Body SignOutDelete body);

  /**
   * PUT with a caller-built JsonObject. Like signIn, it is sent without a session token.
   */
  @PUT("mobile/sessions/recover")
  Observable<Response<RecoveryResult>> passwordRecovery(
      @Header("VELMENIA-VERSION") String versionValue, @Body JsonObject body);

  /**
   * Returned as a Call, so the caller chooses execute or enqueue. The page number travels as a
   * string path segment.
   */
  @GET("mobile/sessions/table/othtable/{othtable_name}/{page}")
  Call<ResponseBody> getOthTable(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("othtable_name") String othtableName,
      @Path("page") String page);

  /**
   * The raw body is emitted for the caller to parse.
   */
  @GET("mobile/sessions/activities")
  Observable<ResponseBody> getActivities(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken
  );

  /**
   * A RequestBody is sent as is, bypassing the converter, so the caller fixes the content type.
   * Table key and page are both path segments.
   */
  @POST("mobile/sessions/table/{table_key}/{page}")
  Call<ResponseBody> getTable(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("table_key") String table_key, @Path("page") String page,
      @Body RequestBody body);

  /**
   * Retrofit rejects a null path value with an IllegalArgumentException, so user_code must be
   * non-null.
   */
  @GET("mobile/sessions/{user_code}")
  Observable<Response<GetUserResult>> getUser(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken, @Path("user_code") Integer user_code);

  /**
   * A body typed Object is parsed by Gson into generic maps, lists, strings and numbers rather
   * than a model class.
   */
  @PUT("mobile/sessions/{user_code}")
  Observable<Response<Object>> updateUser(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken, @Path("user_code") Integer user_code,
      @Body RequestBody body);

  /**
   * Literal 0 in place of an f_code, so this shares the path shape of getLockedWorkorder called
   * with 0.
   */
  @GET("mobile/workorders/0")
  Observable<Response<WorkorderFormResult>> getWorkorderForm(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken);

  /**
   * Same 0 segment, followed by the type_id as an extra segment.
   */
  @GET("mobile/workorders/0/{type_id}")
  Observable<Response<WorkorderFormResult>> getWorkorderFormWithTypeId(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("type_id") String type_id);

  /**
   * f_code is a primitive int, so it can never be null in the path.
   */
  @GET("mobile/workorders/{f_code}")
  Observable<Response<WorkorderFormResult>> getLockedWorkorder(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("f_code") int f_code);

  /**
   * Two segments. For example, f_code 42 and f_timestamp 100 give mobile/workorders/42/100.
   */
  @GET("mobile/workorders/{f_code}/{f_timestamp}")
  Observable<Response<WorkorderFormResult>> getLockedReadonlyWorkoder(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("f_code") int f_code,
      @Path("f_timestamp") Integer f_timestamp);

  /**
   * Same method and URL as updateOfflineWorkorder. This one runs through the Rx adapter.
   */
  @PUT("mobile/workorders/{f_code}")
  Observable<Response<Object>> updateWorkorder(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("f_code") int f_code,
      @Body RequestBody body);

  /**
   * Call twin of updateWorkorder for the caller to execute. The reply body is any JSON, parsed as
   * Object.
   */
  @PUT("mobile/workorders/{f_code}")
  Call<Object> updateOfflineWorkorder(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("f_code") int f_code,
      @Body RequestBody body);

  @PUT("mobile/workorders/unlock/{f_code}")
  Observable<Response<Object>> unlockWorkorder(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("f_code") int f_code);

  /**
   * POST to the same 0 path that getWorkorderForm reads with GET.
   */
  @POST("mobile/workorders/0")
  Observable<Response<Object>> createWorkorder(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Body RequestBody body);

  /**
   * Retrofit binds by annotation, not position, so the body coming before the headers changes
   * nothing.
   */
  @POST("mobile/workorders")
  Observable<Response<WorkordersListResult>> getWorkordersList(
      @Body JsonObject body,
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken);

  /**
   * Ware counterpart of getWorkorderForm, using the same literal 0 segment.
   */
  @GET("mobile/wares/0")
  Observable<Response<WaresFormResult>> getWaresForm(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken
  );

  /**
   * Ware counterpart of getWorkorderFormWithTypeId.
   */
  @GET("mobile/wares/0/{type_id}")
  Observable<Response<WaresFormResult>> getWaresFormWithTypeId(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("type_id") String type_id);

  /**
   * Ware counterpart of getLockedWorkorder.
   */
  @GET("mobile/wares/{f_code}")
  Observable<Response<WaresFormResult>> getLockedWares(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("f_code") int f_code);

  /**
   * Adds a census segment before the f_code and parses the same WaresFormResult as getLockedWares.
   */
  @GET("mobile/wares/census/{f_code}")
  Observable<Response<WaresFormResult>> getLockedWaresForCensus(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("f_code") int f_code);

  /**
   * Unlike updateWorkorder, the reply is parsed into a WaresFormResult.
   */
  @PUT("mobile/wares/{f_code}")
  Observable<Response<WaresFormResult>> updatedWare(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("f_code") int f_code,
      @Body RequestBody body);

  /**
   * Call twin of updatedWare, with the same URL, body and result type.
   */
  @PUT("mobile/wares/{f_code}")
  Call<WaresFormResult> updateOfflinedWare(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("f_code") int f_code,
      @Body RequestBody body);

  /**
   * Bodiless PUT, so Retrofit sends an empty request body, as with unlockWorkorder.
   */
  @PUT("mobile/wares/unlock/{f_code}")
  Observable<Response<Object>> unlockWare(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("f_code") int f_code);

  /**
   * The reply is parsed as a CreationResult, whereas createWorkorder's reply is left as Object.
   */
  @POST("mobile/wares/0")
  Observable<Response<CreationResult>> createWare(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Body RequestBody body);

  /**
   * Ware counterpart of getWorkordersList, again with the body declared before the headers.
   */
  @POST("mobile/wares")
  Observable<Response<WaresListResult>> getWaresList(
      @Body JsonObject body,
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken);

  /**
   * A POST with a caller-built RequestBody, replied to with untyped JSON.
   */
  @POST("mobile/sessions/phases")
  Observable<Response<Object>> getPhases(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Body RequestBody body);

  /**
   * Not wrapped in Response: the parsed ExitPhasesResult is emitted directly, and a non-2xx status
   * arrives as an HttpException in onError. The id segment is filled from module_id.
   */
  @GET("mobile/sessions/exit/{id}")
  Observable<ExitPhasesResult> getExitPhases(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("id") String module_id);

  /**
   * Plain authenticated GET, with the reply parsed as PrioritiesResult.
   */
  @GET("mobile/sessions/priorities")
  Observable<Response<PrioritiesResult>> getPriorities(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken);

  /**
   * Plain authenticated GET, with the reply parsed as WfGroupsResult.
   */
  @GET("mobile/sessions/wfgroups")
  Observable<Response<WfGroupsResult>> getWfGroups(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken);

  /**
   * Plain authenticated GET, with the reply parsed as TypesResult.
   */
  @GET("mobile/sessions/types")
  Observable<Response<TypesResult>> getTypes(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken);

  /**
   * HTTP header names are case-insensitive, so Velmenia-Token is the same header as VELMENIA-TOKEN.
   */
  @GET("mobile/notifications/subscribe/{token}")
  Observable<Response<Object>> subscribeFcmToken(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("Velmenia-Token") String accessToken,
      @Path("token") String token);

  /**
   * Mirror of subscribeFcmToken. The push token is a path segment, so Retrofit URL-encodes any
   * reserved characters in it.
   */
  @GET("mobile/notifications/unsubscribe/{token}")
  Observable<Response<Object>> unsubscribeFcmToken(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("Velmenia-Token") String accessToken,
      @Path("token") String token);

  @Multipart
  @POST("mobile/storage/upload")
  Observable<ResponseBody> uploadFileNoFItemNoFMirror(@Header("VELMENIA-TOKEN") String accessToken,
      @Header("VELMENIA-VERSION") String versionValue,
      @Part MultipartBody.Part file, @Part MultipartBody.Part type_id,
      @Part MultipartBody.Part f_table);

  /**
   * Same endpoint as uploadFileNoFItemNoFMirror, with f_item and f_mirror added as two more parts.
   */
  @Multipart
  @POST("mobile/storage/upload")
  Observable<ResponseBody> uploadFile(@Header("VELMENIA-TOKEN") String accessToken,
      @Header("VELMENIA-VERSION") String versionValue,
      @Part MultipartBody.Part file, @Part MultipartBody.Part type_id,
      @Part MultipartBody.Part f_table, @Part MultipartBody.Part f_item,
      @Part MultipartBody.Part f_mirror);

  /**
   * Unlike the other uploads, this one sends no VELMENIA-VERSION header.
   */
  @Multipart
  @POST("mobile/storage/upload")
  Observable<Response<Object>> uploadAvatar(@Header("Velmenia-Token") String accessToken,
      @Part MultipartBody.Part file, @Part MultipartBody.Part f_item,
      @Part MultipartBody.Part f_table, @Part MultipartBody.Part f_mirror);

  @GET("mobile/storage/get/{server_id}")
  @Streaming
  Call<ResponseBody> downloadFile(@Header("Velmenia-Token") String accessToken,
      @Header("VELMENIA-VERSION") String versionValue,
      @Path("server_id") String server_id);

  /**
   * The _high suffix is appended after substitution. For example, f_code "42" requests
   * mobile/datagrid/storage/get/42_high.
   */
  @GET("mobile/datagrid/storage/get/{f_code}_high")
  @Streaming
  Call<ResponseBody> downloadFileForWizardNew(@Header("Velmenia-Token") String accessToken,
      @Header("VELMENIA-VERSION") String versionValue,
      @Path("f_code") String f_code);

  /**
   * Same path shape as downloadFile, but the body is parsed as JSON rather than streamed.
   */
  @GET("mobile/storage/get/{id}")
  Observable<Response<Object>> getFile(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken, @Path("id") String id);

  @GET("mobile/storage/template/{module}/{type_id}")
  Observable<ResponseBody> downloadTemplate(@Header("Velmenia-Token") String accessToken,
      @Header("VELMENIA-VERSION") String versionValue,
      @Path("module") String module,
      @Path("type_id") String type_id);

  /**
   * Writes census data for a ware with a caller-built RequestBody.
   */
  @PUT("mobile/wares/census/{f_code}")
  Observable<Response<Object>> putCensus(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken, @Path("f_code") int f_code,
      @Body RequestBody body);

  /**
   * Gson serializes the JsonObject. The reply is parsed as WizardResult.
   */
  @POST("mobile/wizard")
  Observable<Response<WizardResult>> wizard(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Body JsonObject body);

  /**
   * Retrofit encodes a slash inside form_url as %2F, so the value must be a single path segment.
   */
  @POST("mobile/wizard/form/{form_url}")
  Observable<Response<WizardFormResult>> wizardForm(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("form_url") String form_url,
      @Body RequestBody body);

  /**
   * Same endpoint as wizardForm, but the body is a JsonObject serialized by Gson instead of a
   * prebuilt RequestBody.
   */
  @POST("mobile/wizard/form/{form_url}")
  Observable<Response<WizardFormResult>> wizardNewForm(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Path("form_url") String form_url,
      @Body JsonObject body);

  /**
   * The datagrid table name is fixed in the path, so only the JSON body varies between calls.
   */
  @POST("mobile/datagrid/table/mdl_wiztile_tg")
  Observable<Response<WizardColumnsResult>> wizardColumns(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Body JsonObject body);

  /**
   * Rows for the same fixed grid that wizardColumns describes.
   */
  @POST("mobile/datagrid/rows/mdl_wiztile_tg")
  Observable<Response<WizardRowsResult>> wizardRows(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Body JsonObject body);

  /**
   * Same rows endpoint and result type as wizardRows, for a different fixed grid.
   */
  @POST("mobile/datagrid/rows/mdl_asset_tg")
  Observable<Response<WizardRowsResult>> wizardAssetRows(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Body JsonObject body);

  /**
   * Sends a caller-built RequestBody. The reply is untyped JSON.
   */
  @POST("mobile/wizard/ticket")
  Observable<Response<Object>> wizardCreateTicket(
      @Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Body RequestBody body);

  /**
   * OCR through the backend, parsed into the same VisionResponse type that VisionApi returns.
   */
  @POST("mobile/service/aws/ocr")
  Observable<Response<VisionResponse>> awsOcr(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken,
      @Body RequestBody body);

  /**
   * Rx form of the start request. startOfflineWorkorder sends the identical request as a Call.
   */
  @PUT("mobile/workorders/start/{f_code}")
  Observable<Response<Object>> startWorkorder(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken, @Path("f_code") int f_code,
      @Body JsonObject body);
  /**
   * Same request as startWorkorder, returned as a Call. The reply body is any JSON (Object): a
   * Response body type makes Gson try to build a Response from it.
   */
  @PUT("mobile/workorders/start/{f_code}")
  Call<Object> startOfflineWorkorder(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken, @Path("f_code") int f_code,
      @Body JsonObject body);
  /**
   * Rx form of the stop request, paired with stopOfflineWorkorder.
   */
  @PUT("mobile/workorders/stop/{f_code}")
  Observable<Response<Object>> stopWorkorder(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken, @Path("f_code") int f_code,
      @Body JsonObject body);
  /**
   * Call twin of stopWorkorder with the same URL and body. The reply is parsed as Object, as with
   * startOfflineWorkorder.
   */
  @PUT("mobile/workorders/stop/{f_code}")
  Call<Object> stopOfflineWorkorder(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken, @Path("f_code") int f_code,
      @Body JsonObject body);

  /**
   * Looks up a record from a scanned code sent in the RequestBody. The reply is parsed as
   * ScanResult.
   */
  @POST("mobile/scan")
  Observable<Response<ScanResult>> scanByCode(@Header("VELMENIA-VERSION") String versionValue,
      @Header("VELMENIA-TOKEN") String accessToken, @Body RequestBody body);
}
