/*
 * Declares the backend's HTTP endpoints for Retrofit, which turns each method into a request. The
 * annotation gives the verb and a path resolved against the base URL set in ApiClient, each @Path
 * argument fills the matching {placeholder}, and each @Body object is written as JSON by the Gson
 * converter. Callers get an implementation from ApiClient.getClient().create(ApiService.class).
 * They then run the returned Call either synchronously with execute() on a background thread or
 * asynchronously with enqueue(). The endpoints cover login and registration, client ride requests,
 * driver state and location, payments, ride history, audio chat and verification.
 */
package com.selnelin.mreehbataxi;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ApiService {

    @POST("auth/login_client")
    Call<LoginClientResponse> loginClient(@Body LoginClientRequest loginClientRequest);
    @POST("auth/register_client")
    Call<ClientCreateResponse> createClient(@Body ClientCreateRequest clientCreateRequest);

    @POST("auth/login_driver")
    Call<LoginDriverResponse> loginDriver(@Body LoginDriverRequest loginDriverRequest);

    @POST("auth/register_driver")
    Call<DriverCreateResponse> createDriver(@Body DriverCreateRequest driverCreateRequest);

    /**
     * Takes no arguments, so any credentials must come from the OkHttp client that ApiClient
     * builds with the current token.
     */
    @GET("auth/verify_token")
    Call<TokenResponse> verifyToken();

    @POST("verification/add-verifee")
    Call<VerificationResponse> addVerification(@Body VerificationRequest verificationRequest);


    /**
     * The driver id goes in the path, while the client id and ride time travel in the
     * AcceptRideRequest body.
     */
    @PUT("drivers/{driver_id}/accept_ride")
    Call<AcceptRideResponse> acceptRide(@Path("driver_id") String driverId, @Body AcceptRideRequest request);

    @POST("clients/{clientId}/request_ride")
    Call<RideRequestResponse> requestRide(
            @Path("clientId") String clientId,
            @Body RideRequest rideRequest
    );

    @PUT("clients/{client_id}/confirm_ride")
    Call<ConfirmRideResponse> confirmRide(@Path("client_id") String clientId);

    @PUT("drivers/{driver_id}/availability")
    Call<AvailabilityUpdateResponse> updateAvailability(
            @Path("driver_id") String driverId,
            @Body AvailabilityUpdateRequest request
    );

    @PUT("drivers/{driver_id}/decline_ride/{client_id}")
    Call<DeclineRideResponse> declineRide(
            @Path("driver_id") String driverId,
            @Path("client_id") String clientId
    );
    @PUT("clients/{client_id}/decline_ride")
    Call<ClientDeclineRideResponse> declineRideForClient(@Path("client_id") String clientId);

    @PUT("drivers/{driverId}/update_location")
    Call<LocationUpdateResponse> updateLocation(
            @Path("driverId") String driverId,
            @Body LocationUpdateRequest request
    );

    @GET("drivers/{driver_id}/status")
    Call<StatusResponse> getDriverStatus(@Path("driver_id") String driverId);




    @GET("drivers_status/all")
    Call<DriversStatus> getDrivers();

    /**
     * Hits the same drivers/{driverId} path as getDriverInfo below; the two differ only in the
     * type Gson decodes the reply into.
     */
    @GET("drivers/{driverId}")
    Call<DriverResponse> getFullDriverInfo(@Path("driverId") String driverId);

    @GET("clients/{clientId}")
    Call<TestClientResponse> getTestClient(@Path("clientId") String clientId);

    @GET("drivers/{driverId}")
    Call<TaxiInformationResponse> getDriverInfo(@Path("driverId") String driverId);

    /**
     * The reply is a JSON array, decoded straight into a list of Ride objects.
     */
    @GET("rides/clients/{clientId}/rides")
    Call<List<Ride>> getClientRides(@Path("clientId") String clientId);

    @GET("clients/{id_client}")
    Call<Client_information_response> getClientInformation(@Path("id_client") String id_client);

    @POST("clients/{client_id}/rate_driver")
    Call<RateDriverResponse> rateDriver(@Path("client_id") String clientId, @Body RateDriverRequest request);

    @POST("payments/deduct/{driver_id}")
    Call<DeductResponse> deductBalance(@Path("driver_id") String driverId, @Body DeductRequest request);

    @GET("payments/balance/{driver_id}")
    Call<BalanceResponse> getBalance(@Path("driver_id") String driverId);

    @GET("rides/drivers/{driverId}/rides")
    Call<List<Ride>> getDriverRides(@Path("driverId") String driverId);

    @PUT("drivers/{driverId}/deactivate")
    Call<DriverDeactivationResponse> deactivateDriver(
            @Path("driverId") String driverId,
            @Body DriverDeactivationRequest request
    );

    @GET("drivers/{driverId}/activated")
    Call<DriverActivationResponse> getDriverActivation(@Path("driverId") String driverId);

    @POST("audio_chat/send")
    Call<AudioChatResponse> sendAudio(@Body AudioChatRequest request);

    @PUT("drivers/{driver_id}/remove_ride/{client_id}")
    Call<RemoveRideResponse> removeRide(
            @Path("driver_id") String driverId,
            @Path("client_id") String clientId
    );

    @GET("verification/all")
    Call<VerificationAllResponse> getAllVerifications();
}
