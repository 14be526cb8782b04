/*
 * Sends in-app purchase calls to a billing service over HTTP and turns its JSON replies into
 * purchase, reservation, subscription and product objects, or into MobillException failures. Every
 * public operation follows one path: build a typed request against the URL from buildUrl, log the
 * request as indented JSON, hand it to executeRequest, log the parsed reply, then either return
 * the result or throw. executeRequest owns the transport step and picks the reply class by
 * reflection. The app key, country code and config are fixed at construction, while the user id
 * and the overseas flag can change between calls and are read afresh on each request.
 */
package com.cynovio.android.iap.mobill;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.annotation.NonNull;

import org.json.JSONException;

import core.ServiceZone;
import com.cynovio.android.http.LoggingHttpClient;
import http.HttpRequest;
import http.HttpResponse;

/**
 * Every public operation is synchronous and runs on the caller's thread, because each one calls
 * executeRequest directly and waits for its reply.
 */
class MobillClientImpl implements MobillClient {
    private final String appKey;
    private final String countryCode;
    /**
     * Not final because setUserId can replace it. Only the requests that take a user id read it:
     * consumable, reserve, activated, verify, price-verify and product-details.
     */
    private String userId;
    private final ServiceZone config;

    private final ExecutorService executor;

    private boolean verbose;
    /**
     * Read by buildUrl on every call, so a change through setOverseas affects the next request
     * that is built.
     */
    private boolean overseas;

    MobillClientImpl(@NonNull String appKey,
                     @NonNull String userId,
                     @NonNull String countryCode,
                     @NonNull ServiceZone config) {
        this.appKey = appKey;
        this.countryCode = countryCode;
        this.userId = userId;
        this.config = config;
        this.executor = Executors.newSingleThreadExecutor();
    }

    @NonNull
    @Override
    public List<Purchase2> queryConsumablePurchases(@NonNull ConsumableQuery query) throws MobillException {
        try {
            // JSON indent of 2 only formats the log text and plays no part in what is sent.
            MobillRequest request = new ConsumableQueryRequest(buildUrl(), appKey, userId, query);

            MobillLogger.log("MobillClient", "Request to query consumable purchases: " + request.toJson(2));
            ConsumableQueryResponse response = executeRequest(request, ConsumableQueryResponse.class);
            MobillLogger.log("MobillClient", "Response to query consumable purchases: " + response.toJson(2));

            // A reply can reach the client over HTTP and still report failure in its body. The
            // trace error is attached as the cause only when the reply carries one, so the
            // exception's cause may be null.
            if (response.isFailure()) {
                MobillTraceException traceError = null;
                if (response.hasTraceError()) {
                    traceError = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }

                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceError);
            }

            return response.getResult();
        } catch (MalformedURLException e) {
            // A MalformedURLException can only come from buildUrl here. Both it and the
            // JSONException are wrapped with their own toString as the message, so callers see a
            // single checked MobillException type.
            throw MobillErrors.create(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.create(e.toString(), e);
        }
    }

    @NonNull
    @Override
    public Reservation reservePurchase(@NonNull ReservePurchaseRequest reserveRequest) throws MobillException {
        try {
            MobillRequest request = new ReservePurchaseHttpRequest(buildUrl(), appKey, userId, reserveRequest);

            MobillLogger.log("MobillClient", "Request to reserve purchase: " + request.toJson(2));
            ReservationResponse response = executeRequest(request, ReservationResponse.class);
            MobillLogger.log("MobillClient", "Response to reserve purchase: " + response.toJson(2));

            if (response.isFailure()) {
                MobillTraceException traceError = null;
                if (response.hasTraceError()) {
                    traceError = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }

                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceError);
            }

            return response.getResult();
        } catch (MalformedURLException e) {
            throw MobillErrors.create(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.create(e.toString(), e);
        }
    }

    @Override
    public void changePurchaseStatus(@NonNull ChangePurchaseStatusParams params) throws MobillException {
        try {
            // No user id is passed, so a status change is keyed by the app key and the params
            // alone.
            MobillRequest request = new ChangePurchaseStatusRequest(buildUrl(), appKey, params);

            MobillLogger.log("MobillClient", "Request to change purchase status: " + request.toJson(2));
            MobillResponse response = executeRequest(request, MobillResponse.class);
            MobillLogger.log("MobillClient", "Response to change purchase status: " + response.toJson(2));

            if (response.isFailure()) {
                MobillTraceException traceError = null;
                if (response.hasTraceError()) {
                    traceError = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }

                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceError);
            }
        } catch (MalformedURLException e) {
            throw MobillErrors.create(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.create(e.toString(), e);
        }
    }

    @NonNull
    @Override
    public String getAppKey() {
        return appKey;
    }

    /**
     * Builds the URL again on every call instead of caching it. That is why toggling the overseas
     * flag between calls switches the endpoint with no other reset.
     */
    public URL buildUrl() throws MalformedURLException {
        return MobillUrls.build(config, overseas);
    }

    @Override
    public void logPurchaseEvent(@NonNull PaymentLog paymentLog) throws MobillException {
        try {
            // Declared as PaymentLogRequest rather than MobillRequest, but it goes through the
            // same execute and failure path.
            PaymentLogRequest request = new PaymentLogRequest(buildUrl(), appKey, paymentLog);

            MobillLogger.log("MobillClient", "Request to log purchase event: " + request.toJson(2));
            // Reads the reply only as a bare MobillResponse, since a logged event has no result to
            // return.
            MobillResponse response = executeRequest(request, MobillResponse.class);
            MobillLogger.log("MobillClient", "Response to log purchase event: " + response.toJson(2));

            if (response.isFailure()) {
                MobillTraceException traceError = null;
                if (response.hasTraceError()) {
                    traceError = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }

                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceError);
            }
        } catch (MalformedURLException e) {
            throw MobillErrors.create(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.create(e.toString(), e);
        }
    }

    @NonNull
    @Override
    public List<Purchase2> queryActivatedPurchases(@NonNull ActivatedQuery query) throws MobillException {
        try {
            MobillRequest request = new ActivatedQueryRequest(buildUrl(), appKey, userId, query);

            MobillLogger.log("MobillClient", "Request to query activated purchases: " + request.toJson(2));
            ActivatedResponse response = executeRequest(request, ActivatedResponse.class);
            MobillLogger.log("MobillClient", "Response to query activated purchases: " + response.toJson(2));

            if (response.isFailure()) {
                MobillTraceException traceError = null;
                if (response.hasTraceError()) {
                    traceError = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }

                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceError);
            }
            // The activated reply wraps its list one level deeper than the consumable reply, so
            // the list is taken from getPurchases on the result.
            return response.getResult().getPurchases();
        } catch (MalformedURLException e) {
            throw MobillErrors.create(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.create(e.toString(), e);
        }
    }

    @NonNull
    @Override
    public String getUserId() {
        return userId;
    }

    @NonNull
    @Override
    public List<SubscriptionStatus> querySubscriptionStatus(@NonNull SubscriptionStatusRequest statusRequest) throws MobillException {
        try {
            // Like a status change, this request carries no user id, so the status set depends
            // only on the app key and statusRequest.
            MobillRequest request = new SubscriptionStatusHttpRequest(buildUrl(), appKey, statusRequest);

            MobillLogger.log("MobillClient", "Request to query subscriptions status: " + request.toJson(2));
            SubscriptionResponse response = executeRequest(request, SubscriptionResponse.class);
            MobillLogger.log("MobillClient", "Response to query subscriptions status: " + response.toJson(2));

            if (response.isFailure()) {
                MobillTraceException traceError = null;
                if (response.hasTraceError()) {
                    traceError = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }

                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceError);
            }
            return response.getResult();
        } catch (MalformedURLException e) {
            throw MobillErrors.create(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.create(e.toString(), e);
        }
    }


    @NonNull
    public <T extends MobillResponse> T executeRequest(@NonNull HttpRequest request, Class<T> responseClass) throws MobillException {
        HttpResponse httpResponse;
        try {
            // HttpResponse.class is passed as the target type, so the body reaches the typed reply
            // class only through the reflective step below, never through the HTTP client.
            httpResponse = LoggingHttpClient.execute2(request, HttpResponse.class);
            if (!httpResponse.isSuccessful()) {
                throw new MobillException(httpResponse.getErrorMessage(), httpResponse.getErrorCode());
            }
        } catch (IOException e) {
            throw MobillErrors.createIoError(e.toString(), e);
        }

        String responseText = httpResponse.getBody();

        try {
            // responseClass must declare a constructor that takes one String. For example,
            // PurchaseResponse.class becomes new PurchaseResponse(body). If there is no such
            // constructor, or the constructor throws while reading the JSON, the catch below
            // reports it.
            return responseClass.getDeclaredConstructor(String.class).newInstance(responseText);
        } catch (Exception e) {
            throw MobillErrors.create(e.toString(), e);
        }
    }

    @NonNull
    @Override
    public ServiceZone getConfig() {
        return config;
    }

    @NonNull
    @Override
    public Purchase2 verifyPurchase(@NonNull VerifyPurchaseRequest verifyRequest) throws MobillException {
        try {
            MobillRequest request = new VerifyRequest(buildUrl(), appKey, userId, verifyRequest);

            MobillLogger.log("MobillClient", "Request to Verify purchase: " + request.toJson(2));
            PurchaseResponse response = executeRequest(request, PurchaseResponse.class);
            MobillLogger.log("MobillClient", "Response to verify purchase: " + response.toJson(2));

            if (response.isFailure()) {
                MobillTraceException traceError = null;
                if (response.hasTraceError()) {
                    traceError = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }

                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceError);
            }
            return response.getResult();
        } catch (MalformedURLException e) {
            throw MobillErrors.create(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.create(e.toString(), e);
        }
    }

    @NonNull
    @Override
    public List<ProductDetails> queryProductDetails(@NonNull ActivatedStatus activatedStatus) throws MobillException {
        try {
            // This request is typed as MobillBaseRequest and logged through toJsonString rather
            // than toJson, unlike the other operations.
            MobillBaseRequest request = new ProductDetailsRequest(buildUrl(), appKey, userId, activatedStatus);
            MobillLogger.log("MobillClient", "Request to query product details: " + request.toJsonString(2));
            ProductDetailsResponse response = executeRequest(request, ProductDetailsResponse.class);
            MobillLogger.log("MobillClient", "Response to query product details: " + response.toJson(2));

            if (response.isFailure()) {
                MobillTraceException traceError = null;
                if (response.hasTraceError()) {
                    traceError = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }

                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceError);
            }

            // The result must pass two checks beyond the usual failure test before its products
            // are returned. The order matters: validity is tested first, so a result with no
            // country code fails with MISSING_RESULT if isValid rejects it, rather than with a
            // mismatch.
            ProductDetailsResult root = response.getResult();

            if (!root.isValid()) {
                throw MobillErrors.MISSING_RESULT;
            }

            // The check ignores case and uses the constructor's country code as the receiver. For
            // example, "us" against "US" passes, while "US" against "CA" throws. A null country
            // code in the reply compares as unequal, so it also throws COUNTRY_CODE_MISMATCH.
            if (!this.countryCode.equalsIgnoreCase(root.getCountryCode())) {
                // The products are dropped entirely on a mismatch, so callers never see a partial
                // or wrong-region list.
                throw MobillErrors.COUNTRY_CODE_MISMATCH;
            }

            return root.getProducts();
        } catch (MalformedURLException e) {
            throw MobillErrors.create(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.create(e.toString(), e);
        }
    }

    @NonNull
    @Override
    public Purchase2 verifyPurchaseWithPrice(@NonNull VerifyPurchaseWithPriceRequest priceRequest) throws MobillException {
        try {
            // This sends a PaymentRequest built from the price request but reads the same
            // PurchaseResponse as verifyPurchase. The log lines match verifyPurchase too, so the
            // two calls look alike in the log.
            MobillRequest request = new PaymentRequest(buildUrl(), appKey, userId, priceRequest);

            MobillLogger.log("MobillClient", "Request to Verify purchase: " + request.toJson(2));
            PurchaseResponse response = executeRequest(request, PurchaseResponse.class);
            MobillLogger.log("MobillClient", "Response to verify purchase: " + response.toJson(2));

            if (response.isFailure()) {
                MobillTraceException traceError = null;
                if (response.hasTraceError()) {
                    traceError = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }

                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceError);
            }

            return response.getResult();
        } catch (MalformedURLException e) {
            throw MobillErrors.create(e.toString(), e);
        } catch (JSONException e) {
            throw MobillErrors.create(e.toString(), e);
        }
    }

    @NonNull
    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public void setUserId(String userId) {
        // Requests already built keep the id they captured. Only requests built after this call
        // carry the new value.
        this.userId = userId;
    }

    @Override
    public void setOverseas(boolean overseas) {
        // Takes effect on the next buildUrl call, because the URL is never cached.
        this.overseas = overseas;
    }

    @Override
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }
}
