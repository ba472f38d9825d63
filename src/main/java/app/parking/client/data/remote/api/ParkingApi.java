/*
 * Declares the HTTP endpoints of the account, vehicle, zone, session, payment and sign-in services
 * as a Retrofit interface, where each method returns an RxJava Observable of the parsed response.
 * Most calls send the caller's token in an Authorization header, and many send a request object as
 * the @Body. The zone microservice calls send an x-api-key header instead, and the token calls
 * send form fields with no header. The only shared state is the base URL of the Retrofit instance
 * that builds the implementation, except for methods whose template starts with an encoded URL
 * placeholder. This interface enforces no order between calls.
 */
package app.parking.client.data.remote.api;

import java.util.ArrayList;

import rx.Observable;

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
import app.account.request.PostUserCallBackDetailsRequest;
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
import app.account.request.VerifyCodeRequest;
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
     * The credentials string is sent exactly as given, so any scheme prefix the server expects
     * must already be part of it.
     */
    @GET("user")
    Observable<UserDetails> getUser(@Header("Authorization") String credentials);

    /**
     * PUT and POST share the user path and the PutUserRequest body, so only the HTTP method tells
     * them apart.
     */
    @PUT("user")
    Observable<BaseResponse> updateUser(@Header("Authorization") String oAuth, @Body PutUserRequest putUserRequest);

    /**
     * The POST form is typed to AuthenticatedUserResponse rather than the bare BaseResponse that
     * the PUT returns.
     */
    @POST("user")
    Observable<AuthenticatedUserResponse> postUser(@Header("Authorization") String oAuth, @Body PutUserRequest putUserRequest);

    /**
     * The leading slash makes this resolve from the host root, like the other /connectedaccount
     * templates except the relative PUT further down.
     */
    @POST("/connectedaccount/signup")
    Observable<VehicleSummaryListResponse> postConnectedAccountSignup(@Header("Authorization") String oAuth, @Body AuthorizationRequest authorizationRequest);

    @POST("/app/update")
    Observable<AppVersionResponse> postAppUpdate(@Header("Authorization") String oAuth, @Body DeviceInfo deviceInfo);

    @GET("/user/essentialdata")
    Observable<SecurityPreferencesResponse> getEssentialData(@Header("Authorization") String oAuth);

    @PUT("/user/essentialdata")
    Observable<SecurityPreferencesResponse> updateEssentialData(@Header("Authorization") String oAuth, @Body AccountUpdateRequest accountUpdateRequest);

    @GET("user/properties")
    Observable<UserPropertiesResponse> getUserProperties(@Header("Authorization") String oAuth, @Query("CountryCode") String countryCode);

    @GET("/connectedaccount/providers")
    Observable<ProviderListResponse> getProviders(@Header("Authorization") String oAuth);

    @GET("/connectedaccount/unconnectedvehicles")
    Observable<VehicleListResponse> getUnconnectedVehicles(@Header("Authorization") String oAuth);

    /**
     * providerId is percent-encoded into a single segment, so a slash inside it becomes %2F
     * instead of adding a path level.
     */
    @GET("/connectedaccount/{providerId}/vehicles")
    Observable<VehiclePreferences> getProviderVehicles(@Header("Authorization") String oAuth, @Path("providerId") String providerId);

    @GET("/connectedaccount/{providerId}/signupurl")
    Observable<SignUpResponse> getConnectedAccountSignupUrl(@Header("Authorization") String oAuth, @Path("providerId") String providerId);

    /**
     * This template has no leading slash, unlike its /connectedaccount neighbours, so it is added
     * to the base URL's path.
     */
    @PUT("connectedaccount/vehicles")
    Observable<PlainResponse> updateConnectedVehicles(@Header("Authorization") String oAuth, @Body ProviderVehiclesRequest providerVehiclesRequest);

    @POST("/connectedaccount/vehicle")
    Observable<VehicleWrapper> postConnectedVehicle(@Header("Authorization") String oAuth, @Body QrCodeRequest qrCodeRequest);

    /**
     * Deletes by the string id in the path and is typed to SimpleResponse rather than
     * BaseResponse.
     */
    @DELETE("/connectedaccount/vehicle/{vehicleId}")
    Observable<SimpleResponse> deleteConnectedVehicle(@Header("Authorization") String oAuth, @Path("vehicleId") String vehicleId);

    @GET("vehicleinfo")
    Observable<VehicleOptionsResponse> getVehicleInfo(@Header("Authorization") String oAuth, @Query("CountryCode") String countryCode);

    /**
     * includeCorp is a primitive boolean, so IncludeCorp is always sent, as true or false.
     */
    @GET("user/vehicles")
    Observable<VehiclesResponse> getVehicles(@Header("Authorization") String oAuth, @Query("IncludeCorp") boolean includeCorp);

    @POST("user/vehicles")
    Observable<VehicleDetailsResponse> postVehicle(@Header("Authorization") String oAuth, @Body Vehicle vehicle);

    /**
     * The {id} segment and the Vehicle body are separate arguments, and nothing here checks that
     * they name the same vehicle.
     */
    @PUT("user/vehicles/{id}")
    Observable<VehicleDetailsResponse> updateVehicle(@Header("Authorization") String oAuth, @Path("id") String id, @Body Vehicle vehicle);

    /**
     * Typed to return the vehicle list rather than a bare status.
     */
    @DELETE("user/vehicles/{id}")
    Observable<VehiclesResponse> deleteVehicle(@Header("Authorization") String oAuth, @Path("id") String id);

    /**
     * operatorId is boxed, so passing null omits the operatorId filter.
     */
    @GET("/autopay/registrations")
    Observable<GetAutoPayRegistrationsResponse> getAutopayRegistrations(@Header("Authorization") String oAuth, @Query("operatorId") Integer operatorId);

    @POST("/autopay/registrations")
    Observable<BaseResponse> postAutopayRegistration(@Header("Authorization") String oAuth, @Body PostAutoPayRegistrationRequest postAutoPayRegistrationRequest);

    /**
     * The registration id is a primitive int here, so it can never be null.
     */
    @PUT("/autopay/registrations/{id}")
    Observable<BaseResponse> updateAutopayRegistration(@Header("Authorization") String oAuth, @Path("id") int id, @Body PutAutoPayRegistrationRequest putAutoPayRegistrationRequest);

    @DELETE("/autopay/registrations/{id}")
    Observable<BaseResponse> deleteAutopayRegistration(@Header("Authorization") String oAuth, @Path("id") int id);

    /**
     * Every filter after the header is a String or a boxed Integer, so any of them may be null and
     * is then dropped from the query. The Integer flags go out in decimal, for example 1, not as
     * true or false. Query keys mix capitalised and camel-cased spellings, and each must match the
     * server's spelling exactly.
     */
    @GET("/user/paymentmethods")
    Observable<PaymentMethodsResponse> getPaymentMethods(@Header("Authorization") String oAuth, @Query("ZoneId") String zoneId, @Query("VehicleId") String vehicleId, @Query("PermitId") Integer permitId, @Query("CountryCode") String countryCode, @Query("JustActiveCards") Integer justActiveCards, @Query("IncludeUnacceptedCards") Integer includeUnacceptedCards, @Query("includeMITAvailability") Integer includeMITAvailability, @Query("includeAutopay") Integer includeAutopay);

    /**
     * The country filter is keyed Country here, not CountryCode as elsewhere, and any null
     * argument drops its parameter.
     */
    @GET("/user/permits")
    Observable<PermitsResponse> getPermits(@Header("Authorization") String oAuth, @Query("Country") String country, @Query("OperatorId") Integer operatorId, @Query("MaxResults") Integer maxResults);

    @GET("/user/favourites")
    Observable<FavouritesResponse> getFavourites(@Header("Authorization") String oAuth);

    @POST("/user/favourites")
    Observable<BaseResponse> postFavourite(@Header("Authorization") String oAuth, @Body VehicleDetails vehicleDetails);

    /**
     * Takes a primitive int id, while deleteFavourite takes a String, so the same favourite is
     * addressed through two Java types.
     */
    @PUT("/user/favourites/{id}")
    Observable<FavouriteVehicle> updateFavourite(@Header("Authorization") String oAuth, @Path("id") int id, @Body VehicleUpdateRequest vehicleUpdateRequest);

    @DELETE("/user/favourites/{id}")
    Observable<BaseResponse> deleteFavourite(@Header("Authorization") String oAuth, @Path("id") String id);

    /**
     * This fixed path also matches the shape of the user/sessions/{SessionType} template, but it
     * is its own method and needs no ValidityStatus.
     */
    @GET("user/sessions/unpaid")
    Observable<SessionsResponse> getUnpaidSessions(@Header("Authorization") String oAuth);

    @GET("user/sessions/appeal")
    Observable<SessionsResponse> getAppealSessions(@Header("Authorization") String oAuth);

    /**
     * Retrofit turns the ValidityStatus value into the path segment by string conversion, which is
     * its toString() unless a converter supplies another. StartDate and EndDate are plain strings,
     * so their format is left to the caller.
     */
    @GET("user/sessions/{SessionType}")
    Observable<SessionsResponse> getSessions(@Header("Authorization") String oAuth, @Path("SessionType") ValidityStatus sessionType, @Query("OperatorId") Integer operatorId, @Query("MaxResults") Integer maxResults, @Query("StartDate") String startDate, @Query("EndDate") String endDate);

    /**
     * Takes the same filters as getSessions except MaxResults, so a count matches its listing only
     * when both get equal arguments.
     */
    @GET("user/sessions/{SessionType}/count")
    Observable<CountResponse> getSessionsCount(@Header("Authorization") String oAuth, @Path("SessionType") ValidityStatus sessionType, @Query("OperatorId") Integer operatorId, @Query("StartDate") String startDate, @Query("EndDate") String endDate);

    @DELETE("/user/address/{id}")
    Observable<BaseResponse> deleteAddress(@Header("Authorization") String oAuth, @Path("id") String id);

    @DELETE("/user/paymentcards/{id}")
    Observable<BaseResponse> deletePaymentCard(@Header("Authorization") String oAuth, @Path("id") String id);

    /**
     * The card is chosen by the path id, and the body carries only the CardExpiryRequest.
     */
    @PUT("/user/paymentcards/{id}")
    Observable<PaymentCardRefResponse> updatePaymentCard(@Header("Authorization") String oAuth, @Path("id") String id, @Body CardExpiryRequest cardExpiryRequest);

    /**
     * Looks a zone up by its number through a query on the root /zone path. getZoneById below uses
     * a relative zone/{zoneId} path and a primitive int id instead.
     */
    @GET("/zone")
    Observable<ZoneResponse> getZoneByNumber(@Header("Authorization") String oAuth, @Query("ZoneNumber") String zoneNumber, @Query("CountryCode") String countryCode);

    /**
     * zoneId is a primitive int, so the segment is always present and written in decimal.
     */
    @GET("zone/{zoneId}")
    Observable<ZoneResponse> getZoneById(@Header("Authorization") String oAuth, @Path("zoneId") int zoneId);

    /**
     * lat and lng are boxed Doubles, so a search without a location leaves both out, while
     * includeGeoData is primitive and always sent. The query keys here are lower-case, unlike the
     * capitalised CountryCode used by most other calls.
     */
    @GET("zones")
    Observable<ZonesResponse> getZones(@Header("Authorization") String oAuth, @Query("query") String query, @Query("countrycode") String contryCode, @Query("operatorid") Integer operatorId, @Query("lat") Double lat, @Query("long") Double lng, @Query("maxresults") Integer maxResults, @Query("radius") Integer radius, @Query("includegeodata") boolean includeGeoData);


    /**
     * includeZones is a primitive int, so a value such as 0 or 1 is always sent.
     */
    @GET("/operator/{id}")
    Observable<GetOperatorDetailsResponse> getOperator(@Header("Authorization") String oAuth, @Path("id") int id, @Query("includeZones") int includeZones);

    @GET("zones/recent")
    Observable<ZonesResponse> getRecentZones(@Header("Authorization") String oAuth, @Query("countrycode") String contryCode, @Query("maxresults") Integer maxResults);

    /**
     * Both ids are path segments and must not be null. Every null Integer or Boolean is dropped,
     * so a call with only startDate set sends a query with that one key.
     */
    @GET("tariffs/{ZoneId}/{VehicleId}")
    Observable<BookingOptionsResponse> getTariffs(@Header("Authorization") String oAuth, @Path("ZoneId") String zoneId, @Path("VehicleId") String vehicleId, @Query("StartDate") String startDate, @Query("BayNo") Integer bayNo, @Query("PermitType") Integer permitType, @Query("PermitId") Integer permitId, @Query("ExcludeThirdParty") Boolean excludeThirdParty);

    @GET("tariff-summary")
    Observable<TariffSummaryResponse> getTariffSummary(@Header("Authorization") String oAuth, @Query("ZoneNumber") String zoneNumber, @Query("CountryCode") String countryCode);


    @POST("session")
    Observable<EnrolCheckResult> postSession(@Header("Authorization") String oAuth, @Body BookingRequest bookingRequest);

    @POST("/session/fail/{auditLink}")
    Observable<BaseResponse> postSessionFail(@Header("Authorization") String oAuth, @Path("auditLink") String auditLink);

    @GET("user/session/{auditlink}")
    Observable<SessionResponse> getSession(@Header("Authorization") String oAuth, @Path("auditlink") String auditlink);

    /**
     * Retrofit sends this PATCH with a JSON body, just as it does a POST.
     */
    @PATCH("session/vehicle")
    Observable<EmptyResponse> postSessionVehicle(@Header("Authorization") String oAuth, @Body VehicleChangeRequest vehicleChangeRequest);

    @GET("session/{Auditlink}/allowvrmswap")
    Observable<GraceResponse> getAllowVrmSwap(@Header("Authorization") String oAuth, @Path("Auditlink") String auditLink);

    /**
     * Sends the booking summary by POST and is typed to AdditionalRcResponse.
     */
    @POST("session/pricecheck")
    Observable<AdditionalRcResponse> postPriceCheck(@Header("Authorization") String oAuth, @Body BookingSummaryRequest bookingSummaryRequest);

    /**
     * Needs both the audit link in the path and the DoorZoneRequest body to build the request.
     */
    @POST("user/sessions/{Auditlink}/opendoor")
    Observable<BaseResponse> postOpenDoor(@Header("Authorization") String oAuth, @Path("Auditlink") String auditLink, @Body DoorZoneRequest doorZoneRequest);

    /**
     * The search text goes in q, and a null lat or lng leaves that coordinate out.
     */
    @GET("/suggestions")
    Observable<SuggestionsResponse> getSuggestions(@Header("Authorization") String oAuth, @Query("q") String query, @Query("lat") Double lat, @Query("long") Double lng);

    @GET("/title")
    Observable<TitlesResponse> getTitle(@Header("Authorization") String oAuth);

    /**
     * Stopping a session is a POST with a PaymentRequest body rather than a DELETE, and it is
     * typed to EnrolCheckOutcome.
     */
    @POST("session/stop/{Auditlink}")
    Observable<EnrolCheckOutcome> stopSession(@Header("Authorization") String oAuth, @Path("Auditlink") String auditLink, @Body PaymentRequest paymentRequest);

    @POST("user/verifypassword")
    Observable<RemainingAttemptsResponse> verifyPassword(@Header("Authorization") String oAuth, @Body PasswordRequest passwordRequest);

    @POST("user/resetcode")
    Observable<VerifyChallengeResponse> postResetCode(@Header("Authorization") String oAuth, @Body SmsCodeRequest smsCodeRequest);

    /**
     * Sends the PasswordResetRequest body to the relative user/resetpassword/sms path.
     */
    @POST("user/resetpassword/sms")
    Observable<EmptyResultResponse> postResetPasswordSms(@Header("Authorization") String oAuth, @Body PasswordResetRequest passwordResetRequest);

    @POST("/user/verificationcode/send")
    Observable<ResetTokenResponse> postVerificationCodeSend(@Header("Authorization") String oAuth, @Body VerificationRequest verificationRequest);

    /**
     * identifier is placed in one path segment and percent-encoded, so a slash inside it does not
     * split the path.
     */
    @GET("user/securityquestions/options/{identifier}")
    Observable<AccountCapabilities> getSecurityQuestionOptions(@Header("Authorization") String oAuth, @Path("identifier") String identifier);

    @POST("/identifier/availability")
    Observable<AvailabilityResponse> postIdentifierAvailability(@Header("Authorization") String oAuth, @Body IdentifierRequest identifierRequest);

    @POST("/user/address")
    Observable<PostUserAddressResponse> postAddress(@Header("Authorization") String oAuth, @Body PostUserAddressRequest postUserAddressRequest);

    /**
     * Uses the same body type as postAddress, with the address chosen by the String id in the
     * path.
     */
    @PUT("/user/address/{id}")
    Observable<PostUserAddressResponse> updateAddress(@Header("Authorization") String oAuth, @Path("id") String id, @Body PostUserAddressRequest postUserAddressRequest);

    @GET("/user/address")
    Observable<GetUserAddressesResponse> getAddress(@Header("Authorization") String oAuth);

    @GET("/address/county")
    Observable<GetAddressCountiesResponse> getCounties(@Header("Authorization") String oAuth);

    @POST("/enquiry/refund")
    Observable<BaseResponse> postRefund(@Header("Authorization") String oAuth, @Body RefundRequest refundRequest);

    /**
     * operatorId is primitive here, so OperatorId is always sent, unlike the boxed filters
     * elsewhere.
     */
    @GET("/refundreasons")
    Observable<RefundReasonsResponse> getRefundReasons(@Header("Authorization") String oAuth, @Query("OperatorId") int operatorId);

    @GET("/emissionszones")
    Observable<VersionedData> getEmissionsZones(@Header("Authorization") String oAuth);

    @GET("/delete-account/check")
    Observable<AllowedResponse> checkDeleteAccount(@Header("Authorization") String oAuth);

    @GET("/delete-account/reasons")
    Observable<CategoriesResponse> getDeleteAccountReasons(@Header("Authorization") String oAuth, @Query("CountryCode") String countryCode);

    @POST("/delete-account")
    Observable<BaseResponse> postDeleteAccount(@Header("Authorization") String oAuth, @Body PostDeleteAccountRequest postDeleteAccountRequest);

    /**
     * Sends a MobileRequest to the root /user/mobile/verificationcode path, while
     * postVerificationCode further down sends the same type to /mobile/verificationcode.
     */
    @POST("/user/mobile/verificationcode")
    Observable<MessageResponse2> postArchiveVerificationCode(@Header("Authorization") String oAuth, @Body MobileRequest mobileRequest);

    @POST("/user/archive/verification/send")
    Observable<ChallengeResponse> postArchiveVerificationSend(@Header("Authorization") String oAuth, @Body SessionCheckRequest sessionCheckRequest);

    @POST("/user/archive/verifytoken")
    Observable<VerifyTokenResponse> postArchiveVerifyToken(@Header("Authorization") String oAuth, @Body ArchiveRequest archiveRequest);

    @POST("/user/archive")
    Observable<GenericResponse> postArchive(@Header("Authorization") String oAuth, @Body VerifyTokenRequest verifyTokenRequest);

    @PUT("/user/datarectification")
    Observable<BaseResponse> updateDataRectification(@Header("Authorization") String oAuth);

    @GET ("/user/datarectification")
    Observable<AskUserCheckResponse> getDataRectification(@Header("Authorization") String oAuth);

    /**
     * Both ids are primitive ints, so both queries are always sent. The global variant below keys
     * the tokens by a Host string instead.
     */
    @GET("/payment/3ds/setup-tokens")
    Observable<GetThreeDsResponse> get3DSSetupTokens(@Header("Authorization") String oAuth, @Query("OperatorId") int operatorId, @Query("ZoneId") int zoneId);

    @GET("/payment/3ds/setup-tokens/global")
    Observable<GetThreeDsResponse> get3DSSetupTokensGlobal(@Header("Authorization") String oAuth, @Query("Host") String host);

    @POST("/enquiry")
    Observable<BaseResponse> postEnquiry(@Header("Authorization") String oAuth, @Body FeedbackRequest feedbackRequest);

    @POST("/enquiry/pcn")
    Observable<BaseResponse> postPcnEnquiry(@Header("Authorization") String oAuth, @Body PcnUpdateRequest pcnUpdateRequest);

    @POST("/corporate/upsell")
    Observable<BaseResponse> postCorporateUpsell(@Header("Authorization") String oAuth, @Body PostUserCallBackDetailsRequest corporateUpsellRequest);

    @POST("/user/detailschecked")
    Observable<BaseResponse> postDetailsChecked(@Header("Authorization") String oAuth, @Body UserCliRequest userCliRequest);

    @POST("/mobile/verificationcode")
    Observable<MessageResponse2> postVerificationCode(@Header("Authorization") String oAuth, @Body MobileRequest mobileRequest);

    @POST("/user/mobile")
    Observable<BaseResponse> postUserMobile(@Header("Authorization") String oAuth, @Body VerifyCodeRequest userMobileRequest);

    /**
     * The page number is a path segment, so a null Integer makes Retrofit reject the request
     * instead of omitting the value.
     */
    @GET("user/sessions/receipts/{PageNumber}")
    Observable<SessionsResponse> getSessionReceipts(@Header("Authorization") String oAuth, @Path("PageNumber") Integer pageNumber, @Query("CountryCode") String countryCode);

    @POST("/user/paymentcards")
    Observable<PaymentCardRefResponse> postPaymentCard(@Header("Authorization") String oAuth, @Body CardDetails cardDetails);

    @POST("/rateapp")
    Observable<BaseResponse> postRateApp(@Header("Authorization") String oAuth, @Body AppInfoRequest appInfoRequest);

    /**
     * CountryCode is a path segment here, not a query parameter as in most other calls.
     */
    @GET("/onlineterms/{CountryCode}")
    Observable<LegalLinks> getOnlineTerms(@Header("Authorization") String oAuth, @Path("CountryCode") String countryCode);

    @POST("/user/onlineterms")
    Observable<BaseResponse> postOnlineTerms(@Header("Authorization") String oAuth, @Body DateAcceptedRequest dateAcceptedRequest);

    @GET("/user/communication/preferences")
    Observable<CommunicationPreferencesResponse> getCommunicationPreferences(@Header("Authorization") String oAuth);

    /**
     * Partial update sent by PATCH and typed to BaseResponse, while the matching GET above is
     * typed to CommunicationPreferencesResponse.
     */
    @PATCH("/user/communication/preferences")
    Observable<BaseResponse> updateCommunicationPreferences(@Header("Authorization") String oAuth, @Body CommunicationPreferencesRequest communicationPreferencesRequest);

    /**
     * Query keys here are camel-cased, and any null argument drops its key.
     */
    @GET("/discoverycentre/articles")
    Observable<ArticlesResponse> getArticles(@Header("Authorization") String oAuth, @Query("appType") String appType, @Query("versionNumber") String versionNumber, @Query("countryCode") String countryCode);

    // The service base URL is passed in as an encoded path prefix.
    @POST("{cdeDomainUrl}payment/zeroauth")
    Observable<EnrolCheckResponse> postZeroAuth(@Path(encoded = true, value = "cdeDomainUrl") String url, @Header("Authorization") String oAuth, @Body ZeroAuthRequest zeroAuthRequest);

    /**
     * As with postZeroAuth, the encoded url is inserted as given in front of cvv/tokenise, so it
     * must end with a slash for the two to join. An absolute url then overrides the base URL.
     */
    @POST("{tokeniseUrl}cvv/tokenise")
    Observable<CreatePaymentResponse> tokeniseCvv(@Path(encoded = true, value = "tokeniseUrl") String url, @Header("Authorization") String http_oAuth, @Body CvvRequest cvvRequest);

    /**
     * Follows the same prefix rule as tokeniseCvv, and differs only in the path tail, body type
     * and response type.
     */
    @POST("{tokeniseUrl}card/tokenise")
    Observable<CreateResultResponse> postCardTokenise(@Path(encoded = true, value = "tokeniseUrl") String url, @Header("Authorization") String http_oAuth, @Body CardRequest getCardTokeniseRequest);

    @POST("/resource/accesstoken")
    Observable<ResourceAccessTokenResponse> postAccessToken(@Header("Authorization") String oAuth, @Body ResourceIdentifierRequest resourceIdentifierRequest);

    /**
     * Sends an x-api-key header and no Authorization header, and reads a top-level JSON array into
     * an ArrayList of ParkingZone. The key comes before the url argument here, the reverse of the
     * payment calls, so callers must keep this order. Null Double or Integer filters are dropped,
     * while includeGeometry is always sent.
     */
    @GET("{zonesMicroserviceUrl}zones/nearby")
    Observable<ArrayList<ParkingZone>> getNearbyZones(@Header("x-api-key") String xApiKey, @Path(encoded = true, value = "zonesMicroserviceUrl") String url, @Query("latitude") Double lat, @Query("longitude") Double lng, @Query("maxResults") Integer maxResults, @Query("radiusValue") Integer radius, @Query("radiusUnits") String radiusUnits, @Query("includeGeometry") boolean includeGeometry);

    /**
     * Combines the unencoded prefix with a normally encoded {zoneId} segment taken from a
     * primitive int.
     */
    @GET("{zonesMicroserviceUrl}zone/{zoneId}")
    Observable<ParkingZone> getZoneByIdMicroservice(@Header("x-api-key") String xApiKey, @Path(encoded = true, value = "zonesMicroserviceUrl") String url, @Path("zoneId") int zoneId);

    @FormUrlEncoded
    @POST("{oAuthUrl}auth/v1/credentials")
    Observable<TokenResponse> getCredentials(@Path(encoded = true, value = "oAuthUrl") String url, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("grant_type") String grantType);

    /**
     * Adds username and password fields to the client fields. grant_type is supplied by the caller
     * rather than fixed here.
     */
    @FormUrlEncoded
    @POST("{oAuthUrl}auth/v1/pword")
    Observable<TokenResponse> postPasswordCredentials(@Path(encoded = true, value = "oAuthUrl") String url, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password);

    /**
     * Sends a refresh_token field together with the client fields and is typed to the same
     * TokenResponse as the other token calls.
     */
    @FormUrlEncoded
    @POST("{oAuthUrl}auth/v1/refresh")
    Observable<TokenResponse> postRefreshCredentials(@Path(encoded = true, value = "oAuthUrl") String url, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("grant_type") String grantType, @Field("refresh_token") String refreshToken);

    /**
     * Uses the same path tail and fields as getCredentials but resolves against a separate payment
     * OAuth prefix.
     */
    @FormUrlEncoded
    @POST("{paymentOAuthUrl}auth/v1/credentials")
    Observable<TokenResponse> postPaymentOAuthCredentials(@Path(encoded = true, value = "paymentOAuthUrl") String url, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("grant_type") String grantType);


}
