package app.parking.client.data.remote.api;

import java.util.ArrayList;

import app.account.model.ParkingZone;
import app.account.model.Vehicle;
import app.account.request.AccountUpdateRequest;
import app.account.request.AppInfoRequest;
import app.account.request.ArchiveRequest;
import app.account.request.AuthorizationRequest;
import app.account.request.BookingRequest;
import app.account.request.BookingSummaryRequest;
import app.account.request.CardDetails;
import app.account.request.CardExpiryRequest;
import app.account.request.CardRequest;
import app.account.request.CommunicationPreferencesRequest;
import app.parking.client.data.remote.api.models.requests.CorporateUpsellRequest;
import app.account.request.CvvRequest;
import app.account.request.DateAcceptedRequest;
import app.account.request.DeviceInfo;
import app.account.request.DoorZoneRequest;
import app.account.request.FeedbackRequest;
import app.account.request.IdentifierRequest;
import app.account.request.MobileRequest;
import app.account.request.PasswordRequest;
import app.account.request.PasswordResetRequest;
import app.account.request.PaymentRequest;
import app.account.request.PcnUpdateRequest;
import app.account.request.PostAutoPayRegistrationRequest;
import app.account.request.PostDeleteAccountRequest;
import app.account.request.PostUserAddressRequest;
import app.account.request.ProviderVehiclesRequest;
import app.account.request.PutAutoPayRegistrationRequest;
import app.account.request.PutUserRequest;
import app.account.request.QrCodeRequest;
import app.account.request.RefundRequest;
import app.account.request.ResourceIdentifierRequest;
import app.account.request.SessionCheckRequest;
import app.account.request.SmsCodeRequest;
import app.account.request.UserCliRequest;
import app.parking.client.data.remote.api.models.requests.UserMobileRequest;
import app.account.request.VehicleChangeRequest;
import app.account.request.VehicleDetails;
import app.account.request.VehicleUpdateRequest;
import app.account.request.VerificationRequest;
import app.account.request.VerifyTokenRequest;
import app.account.request.ZeroAuthRequest;
import api.model.response.AccountCapabilities;
import api.model.response.AdditionalRcResponse;
import api.model.response.AllowedResponse;
import api.model.response.AppVersionResponse;
import api.model.response.ArticlesResponse;
import api.model.response.AskUserCheckResponse;
import api.model.response.AuthenticatedUserResponse;
import api.model.response.AvailabilityResponse;
import api.model.response.BaseResponse;
import api.model.response.BookingOptionsResponse;
import api.model.response.CategoriesResponse;
import api.model.response.ChallengeResponse;
import api.model.response.CommunicationPreferencesResponse;
import api.model.response.CountResponse;
import api.model.response.CreatePaymentResponse;
import api.model.response.CreateResultResponse;
import api.model.response.EmptyResponse;
import api.model.response.EmptyResultResponse;
import api.model.response.EnrolCheckOutcome;
import api.model.response.EnrolCheckResponse;
import api.model.response.EnrolCheckResult;
import api.model.response.FavouriteVehicle;
import api.model.response.FavouritesResponse;
import api.model.response.GenericResponse;
import api.model.response.GetAddressCountiesResponse;
import api.model.response.GetAutoPayRegistrationsResponse;
import api.model.response.GetOperatorDetailsResponse;
import api.model.response.GetThreeDsResponse;
import api.model.response.GetUserAddressesResponse;
import api.model.response.GraceResponse;
import api.model.response.LegalLinks;
import api.model.response.MessageResponse2;
import api.model.response.PaymentCardRefResponse;
import api.model.response.PaymentMethodsResponse;
import api.model.response.PermitsResponse;
import api.model.response.PlainResponse;
import api.model.response.PostUserAddressResponse;
import api.model.response.ProviderListResponse;
import api.model.response.RefundReasonsResponse;
import api.model.response.RemainingAttemptsResponse;
import api.model.response.ResetTokenResponse;
import api.model.response.ResourceAccessTokenResponse;
import api.model.response.SecurityPreferencesResponse;
import api.model.response.SessionResponse;
import api.model.response.SessionsResponse;
import api.model.response.SignUpResponse;
import api.model.response.SimpleResponse;
import api.model.response.SuggestionsResponse;
import api.model.response.TariffSummaryResponse;
import api.model.response.TitlesResponse;
import api.model.response.TokenResponse;
import api.model.response.UserDetails;
import api.model.response.UserPropertiesResponse;
import api.model.response.VehicleDetailsResponse;
import api.model.response.VehicleListResponse;
import api.model.response.VehicleOptionsResponse;
import api.model.response.VehiclePreferences;
import api.model.response.VehicleSummaryListResponse;
import api.model.response.VehicleWrapper;
import api.model.response.VehiclesResponse;
import api.model.response.VerifyChallengeResponse;
import api.model.response.VerifyTokenResponse;
import api.model.response.VersionedData;
import api.model.response.ZoneResponse;
import api.model.response.ZonesResponse;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ParkingApi {

    /**
     * The header parameter is named credentials here, but it fills the same Authorization header
     * as every other call.
     */
    @GET("user")
    r.f<UserDetails> getUser(@Header("Authorization") String credentials);

    @PUT("user")
    r.f<BaseResponse> updateUser(@Header("Authorization") String oAuth, @Body PutUserRequest putUserRequest);

    @POST("user")
    r.f<AuthenticatedUserResponse> postUser(@Header("Authorization") String oAuth, @Body PutUserRequest putUserRequest);

    @POST("/connectedaccount/signup")
    r.f<VehicleSummaryListResponse> postConnectedAccountSignup(@Header("Authorization") String oAuth, @Body AuthorizationRequest authorizationRequest);

    @POST("/app/update")
    r.f<AppVersionResponse> postAppUpdate(@Header("Authorization") String oAuth, @Body DeviceInfo deviceInfo);

    @GET("/user/essentialdata")
    r.f<SecurityPreferencesResponse> getEssentialData(@Header("Authorization") String oAuth);

    @PUT("/user/essentialdata")
    r.f<SecurityPreferencesResponse> updateEssentialData(@Header("Authorization") String oAuth, @Body AccountUpdateRequest accountUpdateRequest);

    @GET("user/properties")
    r.f<UserPropertiesResponse> getUserProperties(@Header("Authorization") String oAuth, @Query("CountryCode") String countryCode);

    @GET("/connectedaccount/providers")
    r.f<ProviderListResponse> getProviders(@Header("Authorization") String oAuth);

    @GET("/connectedaccount/unconnectedvehicles")
    r.f<VehicleListResponse> getUnconnectedVehicles(@Header("Authorization") String oAuth);

    @GET("/connectedaccount/{providerId}/vehicles")
    r.f<VehiclePreferences> getProviderVehicles(@Header("Authorization") String oAuth, @Path("providerId") String providerId);

    @GET("/connectedaccount/{providerId}/signupurl")
    r.f<SignUpResponse> getConnectedAccountSignupUrl(@Header("Authorization") String oAuth, @Path("providerId") String providerId);

    @PUT("connectedaccount/vehicles")
    r.f<PlainResponse> updateConnectedVehicles(@Header("Authorization") String oAuth, @Body ProviderVehiclesRequest providerVehiclesRequest);

    @POST("/connectedaccount/vehicle")
    r.f<VehicleWrapper> postConnectedVehicle(@Header("Authorization") String oAuth, @Body QrCodeRequest qrCodeRequest);

    @DELETE("/connectedaccount/vehicle/{vehicleId}")
    r.f<SimpleResponse> deleteConnectedVehicle(@Header("Authorization") String oAuth, @Path("vehicleId") String vehicleId);

    @GET("vehicleinfo")
    r.f<VehicleOptionsResponse> getVehicleInfo(@Header("Authorization") String oAuth, @Query("CountryCode") String countryCode);

    /**
     * includeCorp is a primitive boolean, so IncludeCorp is always sent as "true" or "false" and
     * can never be omitted.
     */
    @GET("user/vehicles")
    r.f<VehiclesResponse> getVehicles(@Header("Authorization") String oAuth, @Query("IncludeCorp") boolean includeCorp);

    @POST("user/vehicles")
    r.f<VehicleDetailsResponse> postVehicle(@Header("Authorization") String oAuth, @Body Vehicle vehicle);

    @PUT("user/vehicles/{id}")
    r.f<VehicleDetailsResponse> updateVehicle(@Header("Authorization") String oAuth, @Path("id") String id, @Body Vehicle vehicle);

    @DELETE("user/vehicles/{id}")
    r.f<VehiclesResponse> deleteVehicle(@Header("Authorization") String oAuth, @Path("id") String id);

    @GET("/autopay/registrations")
    r.f<GetAutoPayRegistrationsResponse> getAutopayRegistrations(@Header("Authorization") String oAuth, @Query("operatorId") Integer operatorId);

    @POST("/autopay/registrations")
    r.f<BaseResponse> postAutopayRegistration(@Header("Authorization") String oAuth, @Body PostAutoPayRegistrationRequest postAutoPayRegistrationRequest);

    @PUT("/autopay/registrations/{id}")
    r.f<BaseResponse> updateAutopayRegistration(@Header("Authorization") String oAuth, @Path("id") int id, @Body PutAutoPayRegistrationRequest putAutoPayRegistrationRequest);

    @DELETE("/autopay/registrations/{id}")
    r.f<BaseResponse> deleteAutopayRegistration(@Header("Authorization") String oAuth, @Path("id") int id);

    /**
     * Every query argument is boxed, so any one passed as null is dropped from the URL rather than
     * sent empty. Only the filters actually given reach the server.
     */
    @GET("/user/paymentmethods")
    r.f<PaymentMethodsResponse> getPaymentMethods(@Header("Authorization") String oAuth, @Query("ZoneId") String zoneId, @Query("VehicleId") String vehicleId, @Query("PermitId") Integer permitId, @Query("CountryCode") String countryCode, @Query("JustActiveCards") Integer justActiveCards, @Query("IncludeUnacceptedCards") Integer includeUnacceptedCards, @Query("includeMITAvailability") Integer includeMITAvailability, @Query("includeAutopay") Integer includeAutopay);

    @GET("/user/permits")
    r.f<PermitsResponse> getPermits(@Header("Authorization") String oAuth, @Query("Country") String country, @Query("OperatorId") Integer operatorId, @Query("MaxResults") Integer maxResults);

    @GET("/user/favourites")
    r.f<FavouritesResponse> getFavourites(@Header("Authorization") String oAuth);

    @POST("/user/favourites")
    r.f<BaseResponse> postFavourite(@Header("Authorization") String oAuth, @Body VehicleDetails vehicleDetails);

    @PUT("/user/favourites/{id}")
    r.f<FavouriteVehicle> updateFavourite(@Header("Authorization") String oAuth, @Path("id") int id, @Body VehicleUpdateRequest vehicleUpdateRequest);

    @DELETE("/user/favourites/{id}")
    r.f<BaseResponse> deleteFavourite(@Header("Authorization") String oAuth, @Path("id") String id);

    @GET("user/sessions/unpaid")
    r.f<SessionsResponse> getUnpaidSessions(@Header("Authorization") String oAuth);

    @GET("user/sessions/appeal")
    r.f<SessionsResponse> getAppealSessions(@Header("Authorization") String oAuth);

    /**
     * SessionType is an enum used as a path segment. Retrofit turns it into text through its
     * string conversion, by default toString(), so renaming the constants or overriding toString
     * changes the URL. Unpaid and appeal sessions have their own fixed-path methods above.
     */
    @GET("user/sessions/{SessionType}")
    r.f<SessionsResponse> getSessions(@Header("Authorization") String oAuth, @Path("SessionType") ValidityStatus sessionType, @Query("OperatorId") Integer operatorId, @Query("MaxResults") Integer maxResults, @Query("StartDate") String startDate, @Query("EndDate") String endDate);

    @GET("user/sessions/{SessionType}/count")
    r.f<CountResponse> getSessionsCount(@Header("Authorization") String oAuth, @Path("SessionType") ValidityStatus sessionType, @Query("OperatorId") Integer operatorId, @Query("StartDate") String startDate, @Query("EndDate") String endDate);

    @DELETE("/user/address/{id}")
    r.f<BaseResponse> deleteAddress(@Header("Authorization") String oAuth, @Path("id") String id);

    @DELETE("/user/paymentcards/{id}")
    r.f<BaseResponse> deletePaymentCard(@Header("Authorization") String oAuth, @Path("id") String id);

    @PUT("/user/paymentcards/{id}")
    r.f<PaymentCardRefResponse> updatePaymentCard(@Header("Authorization") String oAuth, @Path("id") String id, @Body CardExpiryRequest cardExpiryRequest);

    @GET("/zone")
    r.f<ZoneResponse> getZoneByNumber(@Header("Authorization") String oAuth, @Query("ZoneNumber") String zoneNumber, @Query("CountryCode") String countryCode);

    @GET("zone/{zoneId}")
    r.f<ZoneResponse> getZoneById(@Header("Authorization") String oAuth, @Path("zoneId") int zoneId);

    /**
     * query, lat, long, operatorid, maxresults and radius are optional, since null drops them.
     * includegeodata is a primitive and is always sent.
     */
    @GET("zones")
    r.f<ZonesResponse> getZones(@Header("Authorization") String oAuth, @Query("query") String query, @Query("countrycode") String contryCode, @Query("operatorid") Integer operatorId, @Query("lat") Double lat, @Query("long") Double lng, @Query("maxresults") Integer maxResults, @Query("radius") Integer radius, @Query("includegeodata") boolean includeGeoData);


    /**
     * includeZones is a primitive int, so it is always present on the query string even when the
     * caller has no preference.
     */
    @GET("/operator/{id}")
    r.f<GetOperatorDetailsResponse> getOperator(@Header("Authorization") String oAuth, @Path("id") int id, @Query("includeZones") int includeZones);

    @GET("zones/recent")
    r.f<ZonesResponse> getRecentZones(@Header("Authorization") String oAuth, @Query("countrycode") String contryCode, @Query("maxresults") Integer maxResults);

    /**
     * A null ZoneId or VehicleId makes the call fail when the request is built, since path values
     * may not be null. The query values after them are simply dropped when null. ExcludeThirdParty
     * is sent as "true" or "false" when given.
     */
    @GET("tariffs/{ZoneId}/{VehicleId}")
    r.f<BookingOptionsResponse> getTariffs(@Header("Authorization") String oAuth, @Path("ZoneId") String zoneId, @Path("VehicleId") String vehicleId, @Query("StartDate") String startDate, @Query("BayNo") Integer bayNo, @Query("PermitType") Integer permitType, @Query("PermitId") Integer permitId, @Query("ExcludeThirdParty") Boolean excludeThirdParty);

    @GET("tariff-summary")
    r.f<TariffSummaryResponse> getTariffSummary(@Header("Authorization") String oAuth, @Query("ZoneNumber") String zoneNumber, @Query("CountryCode") String countryCode);


    @POST("session")
    r.f<EnrolCheckResult> postSession(@Header("Authorization") String oAuth, @Body BookingRequest bookingRequest);

    /**
     * A POST with no body parameter goes out with an empty request body, so the audit link in the
     * path is the only data the server receives.
     */
    @POST("/session/fail/{auditLink}")
    r.f<BaseResponse> postSessionFail(@Header("Authorization") String oAuth, @Path("auditLink") String auditLink);

    @GET("user/session/{auditlink}")
    r.f<SessionResponse> getSession(@Header("Authorization") String oAuth, @Path("auditlink") String auditlink);

    @PATCH("session/vehicle")
    r.f<EmptyResponse> postSessionVehicle(@Header("Authorization") String oAuth, @Body VehicleChangeRequest vehicleChangeRequest);

    @GET("session/{Auditlink}/allowvrmswap")
    r.f<GraceResponse> getAllowVrmSwap(@Header("Authorization") String oAuth, @Path("Auditlink") String auditLink);

    @POST("session/pricecheck")
    r.f<AdditionalRcResponse> postPriceCheck(@Header("Authorization") String oAuth, @Body BookingSummaryRequest bookingSummaryRequest);

    @POST("user/sessions/{Auditlink}/opendoor")
    r.f<BaseResponse> postOpenDoor(@Header("Authorization") String oAuth, @Path("Auditlink") String auditLink, @Body DoorZoneRequest doorZoneRequest);

    @GET("/suggestions")
    r.f<SuggestionsResponse> getSuggestions(@Header("Authorization") String oAuth, @Query("q") String query, @Query("lat") Double lat, @Query("long") Double lng);

    @GET("/title")
    r.f<TitlesResponse> getTitle(@Header("Authorization") String oAuth);

    @POST("session/stop/{Auditlink}")
    r.f<EnrolCheckOutcome> stopSession(@Header("Authorization") String oAuth, @Path("Auditlink") String auditLink, @Body PaymentRequest paymentRequest);

    @POST("user/verifypassword")
    r.f<RemainingAttemptsResponse> verifyPassword(@Header("Authorization") String oAuth, @Body PasswordRequest passwordRequest);

    @POST("user/resetcode")
    r.f<VerifyChallengeResponse> postResetCode(@Header("Authorization") String oAuth, @Body SmsCodeRequest smsCodeRequest);

    @POST("user/resetpassword/sms")
    r.f<EmptyResultResponse> postResetPasswordSms(@Header("Authorization") String oAuth, @Body PasswordResetRequest passwordResetRequest);

    @POST("/user/verificationcode/send")
    r.f<ResetTokenResponse> postVerificationCodeSend(@Header("Authorization") String oAuth, @Body VerificationRequest verificationRequest);

    @GET("user/securityquestions/options/{identifier}")
    r.f<AccountCapabilities> getSecurityQuestionOptions(@Header("Authorization") String oAuth, @Path("identifier") String identifier);

    @POST("/identifier/availability")
    r.f<AvailabilityResponse> postIdentifierAvailability(@Header("Authorization") String oAuth, @Body IdentifierRequest identifierRequest);

    @POST("/user/address")
    r.f<PostUserAddressResponse> postAddress(@Header("Authorization") String oAuth, @Body PostUserAddressRequest postUserAddressRequest);

    @PUT("/user/address/{id}")
    r.f<PostUserAddressResponse> updateAddress(@Header("Authorization") String oAuth, @Path("id") String id, @Body PostUserAddressRequest postUserAddressRequest);

    @GET("/user/address")
    r.f<GetUserAddressesResponse> getAddress(@Header("Authorization") String oAuth);

    @GET("/address/county")
    r.f<GetAddressCountiesResponse> getCounties(@Header("Authorization") String oAuth);

    @POST("/enquiry/refund")
    r.f<BaseResponse> postRefund(@Header("Authorization") String oAuth, @Body RefundRequest refundRequest);

    @GET("/refundreasons")
    r.f<RefundReasonsResponse> getRefundReasons(@Header("Authorization") String oAuth, @Query("OperatorId") int operatorId);

    @GET("/emissionszones")
    r.f<VersionedData> getEmissionsZones(@Header("Authorization") String oAuth);

    @GET("/delete-account/check")
    r.f<AllowedResponse> checkDeleteAccount(@Header("Authorization") String oAuth);

    @GET("/delete-account/reasons")
    r.f<CategoriesResponse> getDeleteAccountReasons(@Header("Authorization") String oAuth, @Query("CountryCode") String countryCode);

    @POST("/delete-account")
    r.f<BaseResponse> postDeleteAccount(@Header("Authorization") String oAuth, @Body PostDeleteAccountRequest postDeleteAccountRequest);

    @POST("/user/mobile/verificationcode")
    r.f<MessageResponse2> postArchiveVerificationCode(@Header("Authorization") String oAuth, @Body MobileRequest mobileRequest);

    @POST("/user/archive/verification/send")
    r.f<ChallengeResponse> postArchiveVerificationSend(@Header("Authorization") String oAuth, @Body SessionCheckRequest sessionCheckRequest);

    @POST("/user/archive/verifytoken")
    r.f<VerifyTokenResponse> postArchiveVerifyToken(@Header("Authorization") String oAuth, @Body ArchiveRequest archiveRequest);

    @POST("/user/archive")
    r.f<GenericResponse> postArchive(@Header("Authorization") String oAuth, @Body VerifyTokenRequest verifyTokenRequest);

    /**
     * This PUT also has no body parameter, so it is sent with an empty body and only the header
     * identifies the user.
     */
    @PUT("/user/datarectification")
    r.f<BaseResponse> updateDataRectification(@Header("Authorization") String oAuth);

    @GET ("/user/datarectification")
    r.f<AskUserCheckResponse> getDataRectification(@Header("Authorization") String oAuth);

    @GET("/payment/3ds/setup-tokens")
    r.f<GetThreeDsResponse> get3DSSetupTokens(@Header("Authorization") String oAuth, @Query("OperatorId") int operatorId, @Query("ZoneId") int zoneId);

    @GET("/payment/3ds/setup-tokens/global")
    r.f<GetThreeDsResponse> get3DSSetupTokensGlobal(@Header("Authorization") String oAuth, @Query("Host") String host);

    @POST("/enquiry")
    r.f<BaseResponse> postEnquiry(@Header("Authorization") String oAuth, @Body FeedbackRequest feedbackRequest);

    @POST("/enquiry/pcn")
    r.f<BaseResponse> postPcnEnquiry(@Header("Authorization") String oAuth, @Body PcnUpdateRequest pcnUpdateRequest);

    @POST("/corporate/upsell")
    r.f<BaseResponse> postCorporateUpsell(@Header("Authorization") String oAuth, @Body CorporateUpsellRequest corporateUpsellRequest);

    @POST("/user/detailschecked")
    r.f<BaseResponse> postDetailsChecked(@Header("Authorization") String oAuth, @Body UserCliRequest userCliRequest);

    @POST("/mobile/verificationcode")
    r.f<MessageResponse2> postVerificationCode(@Header("Authorization") String oAuth, @Body MobileRequest mobileRequest);

    @POST("/user/mobile")
    r.f<BaseResponse> postUserMobile(@Header("Authorization") String oAuth, @Body UserMobileRequest userMobileRequest);

    /**
     * PageNumber is boxed but used as a path value, so null throws when the request is built
     * instead of being left out.
     */
    @GET("user/sessions/receipts/{PageNumber}")
    r.f<SessionsResponse> getSessionReceipts(@Header("Authorization") String oAuth, @Path("PageNumber") Integer pageNumber, @Query("CountryCode") String countryCode);

    @POST("/user/paymentcards")
    r.f<PaymentCardRefResponse> postPaymentCard(@Header("Authorization") String oAuth, @Body CardDetails cardDetails);

    @POST("/rateapp")
    r.f<BaseResponse> postRateApp(@Header("Authorization") String oAuth, @Body AppInfoRequest appInfoRequest);

    @GET("/onlineterms/{CountryCode}")
    r.f<LegalLinks> getOnlineTerms(@Header("Authorization") String oAuth, @Path("CountryCode") String countryCode);

    @POST("/user/onlineterms")
    r.f<BaseResponse> postOnlineTerms(@Header("Authorization") String oAuth, @Body DateAcceptedRequest dateAcceptedRequest);

    @GET("/user/communication/preferences")
    r.f<CommunicationPreferencesResponse> getCommunicationPreferences(@Header("Authorization") String oAuth);

    @PATCH("/user/communication/preferences")
    r.f<BaseResponse> updateCommunicationPreferences(@Header("Authorization") String oAuth, @Body CommunicationPreferencesRequest communicationPreferencesRequest);

    @GET("/discoverycentre/articles")
    r.f<ArticlesResponse> getArticles(@Header("Authorization") String oAuth, @Query("appType") String appType, @Query("versionNumber") String versionNumber, @Query("countryCode") String countryCode);

    // The service base URL is passed in as an encoded path prefix.
    @POST("{cdeDomainUrl}payment/zeroauth")
    r.f<EnrolCheckResponse> postZeroAuth(@Path(encoded = true, value = "cdeDomainUrl") String url, @Header("Authorization") String oAuth, @Body ZeroAuthRequest zeroAuthRequest);

    /**
     * As with postZeroAuth, the prefix is inserted without escaping and joined directly to
     * "cvv/tokenise", so it must end with "/". For example, "x/" gives "x/cvv/tokenise", but "x"
     * gives "xcvv/tokenise". A prefix holding a full scheme and host takes the place of the base
     * URL entirely.
     */
    @POST("{tokeniseUrl}cvv/tokenise")
    r.f<CreatePaymentResponse> tokeniseCvv(@Path(encoded = true, value = "tokeniseUrl") String url, @Header("Authorization") String http_oAuth, @Body CvvRequest cvvRequest);

    /**
     * Same prefix rule as tokeniseCvv: the value needs its trailing "/" because "card/tokenise" is
     * appended with no separator.
     */
    @POST("{tokeniseUrl}card/tokenise")
    r.f<CreateResultResponse> postCardTokenise(@Path(encoded = true, value = "tokeniseUrl") String url, @Header("Authorization") String http_oAuth, @Body CardRequest getCardTokeniseRequest);

    @POST("/resource/accesstoken")
    r.f<ResourceAccessTokenResponse> postAccessToken(@Header("Authorization") String oAuth, @Body ResourceIdentifierRequest resourceIdentifierRequest);

    /**
     * This call authenticates with an "x-api-key" header instead of Authorization. A null key
     * means the request goes out with no key header at all. includeGeometry is a primitive and
     * always sent; the other query values are dropped when null.
     */
    @GET("{zonesMicroserviceUrl}zones/nearby")
    r.f<ArrayList<ParkingZone>> getNearbyZones(@Header("x-api-key") String xApiKey, @Path(encoded = true, value = "zonesMicroserviceUrl") String url, @Query("latitude") Double lat, @Query("longitude") Double lng, @Query("maxResults") Integer maxResults, @Query("radiusValue") Integer radius, @Query("radiusUnits") String radiusUnits, @Query("includeGeometry") boolean includeGeometry);

    /**
     * zoneId is escaped as a normal path segment after the unescaped prefix, so the prefix still
     * needs its trailing "/" to keep "zone" a separate segment.
     */
    @GET("{zonesMicroserviceUrl}zone/{zoneId}")
    r.f<ParkingZone> getZoneByIdMicroservice(@Header("x-api-key") String xApiKey, @Path(encoded = true, value = "zonesMicroserviceUrl") String url, @Path("zoneId") int zoneId);

    @FormUrlEncoded
    @POST("{oAuthUrl}auth/v1/credentials")
    r.f<TokenResponse> getCredentials(@Path(encoded = true, value = "oAuthUrl") String url, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("grant_type") String grantType);

    /**
     * Username and password go in the same form body as the client credentials. The grant type is
     * whatever the caller passes; nothing here ties it to this path.
     */
    @FormUrlEncoded
    @POST("{oAuthUrl}auth/v1/pword")
    r.f<TokenResponse> postPasswordCredentials(@Path(encoded = true, value = "oAuthUrl") String url, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password);

    /**
     * Refresh goes through the same oAuthUrl prefix as the other token calls, with the refresh
     * token carried in the form body.
     */
    @FormUrlEncoded
    @POST("{oAuthUrl}auth/v1/refresh")
    r.f<TokenResponse> postRefreshCredentials(@Path(encoded = true, value = "oAuthUrl") String url, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("grant_type") String grantType, @Field("refresh_token") String refreshToken);

    /**
     * Same form as getCredentials, but with its own prefix, so the prefix the caller passes
     * decides which server issues the payment token.
     */
    @FormUrlEncoded
    @POST("{paymentOAuthUrl}auth/v1/credentials")
    r.f<TokenResponse> postPaymentOAuthCredentials(@Path(encoded = true, value = "paymentOAuthUrl") String url, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("grant_type") String grantType);


}
