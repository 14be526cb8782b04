/*
 * Serves a purchase API from memory over a loopback MockWebServer, with this object as its
 * dispatcher. dispatch requires a non-empty app-key header, builds a route from the HTTP method
 * and the first three path segments, and passes the fourth segment (a user id) to the handler.
 * Every request is handled under the object's lock. The handlers share the product list, the
 * reservations keyed by payment sequence, the purchases, and one counter that numbers payment
 * sequences, access tokens and fallback order ids. The usual flow is reserve and then verify,
 * which turns a reservation into a purchase once and returns that same purchase when repeated;
 * payment builds a purchase directly. Keys that begin with an underscore hold internal state and
 * are removed by publicCopy before anything is returned, and errors other than an unknown route
 * (404) are reported in the reply header with HTTP 200.
 */
package standin.mobill;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the "Mobill" purchase server of the in-app purchase library, on loopback
 * (okhttp's MockWebServer). It keeps the app's products (given as JSON) and the reservations,
 * purchases and payment logs made through it in memory, and answers each request from them:
 * reserve, verify, payment, status change, consumable/activated/subscription queries, product
 * list and payment logs, in the reply envelope {"header": {...}, "result": {...}}. A payment
 * without a reservation (a purchase the app did not start) is answered as a "Promo" purchase.
 */
public class MobillStandInServer extends okhttp3.mockwebserver.Dispatcher {
    private final MockWebServer server = new MockWebServer();
    private final String countryCode;
    private final List<JSONObject> products = new ArrayList<>();
    private final Map<String, JSONObject> reservations = new HashMap<>();
    private final List<JSONObject> purchases = new ArrayList<>();
    private final List<JSONObject> paymentLogs = new ArrayList<>();
    private final AtomicLong sequence = new AtomicLong(1000);

    /**
     * @param productsJson the app's products: [{"productId", "productSeq", "productType",
     *                     "productName", "price", "currency", "activated"}, ...]
     */
    public MobillStandInServer(String countryCode, String productsJson) throws JSONException {
        this.countryCode = countryCode;
        JSONArray array = new JSONArray(productsJson);
        for (int i = 0; i < array.length(); i++) {
            products.add(array.getJSONObject(i));
        }
        server.setDispatcher(this);
    }

    public String start() throws IOException {
        server.start();
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public synchronized List<JSONObject> getPaymentLogs() {
        return new ArrayList<>(paymentLogs);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        try {
            String appKey = request.getHeader("X-NHN-TCIAP-AppKey");
            if (appKey == null || appKey.isEmpty()) {
                return failure(9, "The app key header is missing.");
            }
            List<String> path = request.getRequestUrl().pathSegments();
            String body = request.getBody().readUtf8();
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String route = request.getMethod() + " " + String.join("/", path.subList(0, Math.min(3, path.size())));

            switch (route) {
                case "GET sdk/v2.1/products":
                    return products("true".equals(request.getRequestUrl().queryParameter("activated")));
                case "POST sdk/v2.1/reserve":
                    return reserve(appKey, path.get(3), json);
                case "POST sdk/v2.1/verify":
                    return verify(path.get(3), json);
                case "POST sdk/v2.1/payment":
                    return payment(appKey, path.get(3), json);
                case "POST sdk/v2.1/payments":
                    return changeStatus(json);
                case "POST sdk/v2.1/consumable":
                    return purchasesOf(path.get(3), false);
                case "POST sdk/v2.1/activated":
                    return purchasesOf(path.get(3), true);
                case "POST sdk/v2.1/subscriptions":
                    return subscriptions(json);
                case "POST sdk/v2.0/paymentLogs":
                    paymentLogs.add(json);
                    return success(new JSONObject());
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (JSONException | RuntimeException e) {
            return failure(9, "Bad request: " + e);
        }
    }

    private JSONObject findProduct(String productId) {
        for (JSONObject product : products) {
            if (product.optString("productId").equals(productId)) {
                return product;
            }
        }
        return null;
    }

    private MockResponse products(boolean activatedOnly) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject product : products) {
            if (!activatedOnly || product.optBoolean("activated")) {
                list.put(product);
            }
        }
        return success(new JSONObject().put("countryCode", countryCode).put("products", list));
    }

    private MockResponse reserve(String appKey, String userId, JSONObject request) throws JSONException {
        JSONObject product = findProduct(request.optString("productId"));
        if (product == null || !product.optBoolean("activated")) {
            return failure(101, "The product is not registered or not activated.");
        }
        JSONObject reservation = new JSONObject()
                .put("productId", product.getString("productId"))
                .put("marketId", "GG")
                .put("appId", appKey)
                .put("paymentSeq", "2024" + sequence.incrementAndGet())
                .put("accessToken", "token-" + sequence.incrementAndGet());
        // Extra fields of the request (such as gamebasePayload) are kept with the reservation.
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!reservation.has(key) && !isRequestField(key)) {
                reservation.put(key, request.get(key));
            }
        }
        reservation.put("_userId", userId).put("_request", request);
        reservations.put(reservation.getString("paymentSeq"), reservation);
        return success(publicCopy(reservation));
    }

    private static boolean isRequestField(String key) {
        switch (key) {
            case "userChannel": case "productType": case "price": case "currency":
            case "userKey": case "location": case "payload":
                return true;
            default:
                return false;
        }
    }

    private MockResponse verify(String userId, JSONObject request) throws JSONException {
        JSONObject reservation = reservations.get(request.optString("paymentSeq"));
        if (reservation == null || !userId.equals(reservation.getString("_userId"))) {
            return failure(105, "No reservation of this user has this payment sequence.");
        }
        JSONObject receipt = new JSONObject(request.getString("receipt"));
        if (!receipt.optString("productId").equals(reservation.getString("productId"))) {
            return failure(106, "The receipt is for another product.");
        }
        for (JSONObject purchase : purchases) {
            if (purchase.getString("paymentSeq").equals(reservation.getString("paymentSeq"))) {
                return success(publicCopy(purchase));
            }
        }
        JSONObject reserved = reservation.getJSONObject("_request");
        JSONObject purchase = newPurchase(reservation.getString("appId"), userId,
                findProduct(reservation.getString("productId")), receipt,
                (float) reserved.optDouble("price"), reserved.optString("currency"))
                .put("paymentSeq", reservation.getString("paymentSeq"))
                .put("accessToken", reservation.getString("accessToken"));
        for (Iterator<String> keys = reservation.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!purchase.has(key) && !key.startsWith("_")) {
                purchase.put(key, reservation.get(key));
            }
        }
        purchases.add(purchase);
        return success(publicCopy(purchase));
    }

    private MockResponse payment(String appKey, String userId, JSONObject request) throws JSONException {
        JSONObject product = findProduct(request.optString("productId"));
        if (product == null) {
            return failure(101, "The product is not registered.");
        }
        JSONObject purchase = newPurchase(appKey, userId, product, new JSONObject(request.getString("receipt")),
                (float) request.optDouble("price"), request.optString("currency"))
                .put("paymentSeq", "2024" + sequence.incrementAndGet())
                .put("accessToken", "token-" + sequence.incrementAndGet())
                // The signature field carries a reservation's payment sequence; a purchase without
                // one (a promotion code redeemed in the store) is a promotion.
                .putOpt("specialPurchaseType", reservations.containsKey(request.optString("signature")) ? null : "Promo");
        purchases.add(purchase);
        return success(publicCopy(purchase));
    }

    private JSONObject newPurchase(String appId, String userId, JSONObject product, JSONObject receipt,
                                   float price, String currency) throws JSONException {
        long now = System.currentTimeMillis();
        boolean subscription = product.getString("productType").contains("AUTO_RENEWABLE");
        return new JSONObject()
                .put("channel", "GF")
                .put("appId", appId)
                .put("marketId", "GG")
                .put("userId", userId)
                .put("productId", product.getString("productId"))
                .put("productSeq", product.getString("productSeq"))
                .put("productType", product.getString("productType"))
                .put("paymentId", receipt.optString("orderId", "order-" + sequence.incrementAndGet()))
                .put("price", price)
                .put("currency", currency)
                .put("purchaseTimeMillis", now)
                .put("expiryTimeMillis", subscription ? now + 30L * 24 * 3600 * 1000 : 0)
                .put("_status", "VERIFIED");
    }

    private MockResponse changeStatus(JSONObject request) throws JSONException {
        for (JSONObject purchase : purchases) {
            if (purchase.getString("accessToken").equals(request.optString("accessToken"))) {
                if (request.optString("status").equals(purchase.getString("_status"))) {
                    return failure(104, "The purchase status has already been changed.");
                }
                purchase.put("_status", request.optString("status"));
                return success(new JSONObject());
            }
        }
        return failure(103, "No purchase has this access token.");
    }

    private MockResponse purchasesOf(String userId, boolean activated) throws JSONException {
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject purchase : purchases) {
            boolean subscription = purchase.getString("productType").contains("AUTO_RENEWABLE");
            boolean match = activated
                    ? subscription && purchase.getLong("expiryTimeMillis") > now
                    : "CONSUMABLE".equals(purchase.getString("productType"));
            if (match && userId.equals(purchase.getString("userId"))) {
                list.put(publicCopy(purchase));
            }
        }
        return success(new JSONObject().put("purchases", list));
    }

    private MockResponse subscriptions(JSONObject request) throws JSONException {
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject purchase : purchases) {
            if (!purchase.getString("productType").contains("AUTO_RENEWABLE")
                    || !request.optString("userKey").equals(purchase.getString("userId"))) {
                continue;
            }
            boolean expired = purchase.getLong("expiryTimeMillis") <= now;
            if (expired && !request.optBoolean("includeExpiredSubscriptions")) {
                continue;
            }
            list.put(publicCopy(purchase).put("referenceStatus", expired ? "EXPIRED" : "PURCHASED"));
        }
        return success(new JSONObject().put("subscriptions", list));
    }

    private static JSONObject publicCopy(JSONObject source) throws JSONException {
        JSONObject copy = new JSONObject();
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.startsWith("_")) {
                copy.put(key, source.get(key));
            }
        }
        return copy;
    }

    private static MockResponse success(JSONObject result) throws JSONException {
        return reply(new JSONObject()
                .put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS"))
                .put("result", result));
    }

    private static MockResponse failure(int code, String message) {
        try {
            return reply(new JSONObject()
                    .put("header", new JSONObject().put("isSuccessful", false).put("resultCode", code).put("resultMessage", message))
                    .put("result", new JSONObject().put("traceError", new JSONObject().put("code", code).put("message", message))));
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private static MockResponse reply(JSONObject body) {
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
