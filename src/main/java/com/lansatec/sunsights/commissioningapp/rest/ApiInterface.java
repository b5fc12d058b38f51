package com.lansatec.sunsights.commissioningapp.rest;

import com.lansatec.sunsights.commissioningapp.pojo.gateway.ResponseGatewayProperty;
import com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement.ResponseGatewayBackup;
import com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement.ResponseGatewayReplacement;
import com.lansatec.sunsights.commissioningapp.pojo.inspectionimage.ResponseInspectionImage;
import com.lansatec.sunsights.commissioningapp.pojo.sitedata.ResponseSiteData;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.ResponseSiteInspection;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.ResponseSiteList;
import com.lansatec.sunsights.commissioningapp.pojo.token.TokenResponse;
import com.lansatec.sunsights.commissioningapp.pojo.user.ResponseUserDetails;
import com.lansatec.sunsights.commissioningapp.pojo.widgetsdata.ResponseWidgetsData;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit endpoint definitions resolved against BASE_URL. Paths with a leading slash resolve from
 * the host root, and the rest resolve relative to the base URL, so the two forms differ once the
 * base URL has a path. requestSiteList and requestSiteData share one path, and only the siteId
 * query parameter selects the single-site reply. requestAccessToken expects a form-encoded body
 * built from AUTH_REQUEST, and the adapter from getAuthAdapter sets the matching Content-Type.
 */
public interface ApiInterface {

    /**
     * {@link Call} token request call
     *
     * @param body body
     * @return {@link TokenResponse}
     */
    @POST("oauth/token")
    Call<TokenResponse> requestAccessToken(@Body RequestBody body);

    /**
     * User details request
     *
     * @return {@link ResponseUserDetails}
     */
    @GET("iot/api/v1/user")
    Call<ResponseUserDetails> requestUserDetails();

    /**
     * binds to the api logout
     *
     * @return {@link ResponseBody}
     */
    @GET("oauth/logout")
    Call<ResponseBody> requestLogout();

    /**
     * @return site list
     */
    @GET("iot/api/v1/sites")
    Call<ResponseSiteList> requestSiteList();

    /**
     * @param siteId siteid
     * @return site data
     */
    @GET("iot/api/v1/sites")
    Call<ResponseSiteData> requestSiteData(@Query("siteId") int siteId);

    /**
     * @param espMac networkMac of esp
     * @return widgets data
     */
    @GET("iot/api/v1/widgets")
    Call<ResponseWidgetsData> requestWidgetsData(@Query("espMac") String espMac);

    /**
     * @param networkMac networkMac of network
     * @return gateway property
     */
    @GET("iot/api/v1/gateway/property/{networkMac}")
    Call<ResponseGatewayProperty> requestGatewayProperty(@Path(value = "networkMac") String networkMac);


    /**
     * @param body body
     * @param siteInstallationType site installation type
     * @return gateway replacement result
     */
    @POST("/iot/api/v1/gateway/replacement")
    Call<ResponseGatewayReplacement> requestGatewayReplacement(@Body RequestBody body,@Query("siteInstallationType") int siteInstallationType);

    /**
     * @param networkMac network mac
     * @param cloudId cloud id
     * @return gateway backup
     */
    @GET("iot/api/v1/networkeeprom/backup")
    Call<ResponseGatewayBackup> requestGatewayBackup(@Query("cloudId") String cloudId,@Query("networkMac") String networkMac);

    /**
     * @param inspectionModuleType inspection module type
     * @param siteId siteid
     * @return SiteInspectionData
     */
    @GET("/iot/api/v1/inspection/getsiteinspection")
    Call<ResponseSiteInspection> requestGetSiteInspectionData(@Query("inspectionModuleType") int inspectionModuleType,@Query("siteId") int siteId);

    /**
     * @param body body
     * @param inspectionModuleType inspection module type
     * @return retrieve object
     */
    @POST("/iot/api/v1/inspection")
    Call<ResponseSiteInspection> requestSiteInspection(@Body RequestBody body,@Query("inspectionModuleType") int inspectionModuleType);

    /**
     * @param siteId siteid
     * @return retrieve object
     */
    @POST("/iot/api/v1/inspection/siteinspectioncomplete")
    Call<ResponseSiteInspection> requestSaveSiteInspection(@Query("siteId") int siteId);

    /**
     * Multipart upload of one inspection image. inspectionModuleType and siteId are sent as named
     * text parts wrapped in RequestBody, not as query parameters like the other inspection calls.
     * The file part has no name here, so it must be a MultipartBody.Part that carries its own name
     * and filename.
     */
    @Multipart
    @POST("/iot/api/v1/inspection/siteinspectionimage")
    Call<ResponseInspectionImage> requestImageUpload(@Part MultipartBody.Part file,
                                                     @Part("inspectionModuleType") RequestBody inspectionModuleType,
                                                     @Part("siteId") RequestBody siteId);

    /**
     * @param inspectionModuleType inspection module type
     * @param siteId siteid
     * @return image data
     */
    @GET("/iot/api/v1/inspection/getinspectionimage")
    Call<ResponseInspectionImage> requestImageDownload(@Query("inspectionModuleType") int inspectionModuleType,@Query("siteId") int siteId);
}
