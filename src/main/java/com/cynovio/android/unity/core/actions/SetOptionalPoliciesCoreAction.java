/*
 * Handles the setOptionalPolicies request. It checks that the payload exists, that it has a
 * properties key and that the value is a JSON array, then converts each element to a string and
 * hands the list to the SDK. Each failed check returns an invalid-parameter message, and the SDK
 * is updated only after every element has converted.
 */
package com.cynovio.android.unity.core.actions;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import app.core.SdkInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전달받은 파라미터를 OptionalPolicy로 등록하는 액션 클래스입니다.
 */
public class SetOptionalPoliciesCoreAction extends UnityAction {
    private static final String TAG = "CynoVioUnityCore.SetOptionalPoliciesAction";
    private static final String PROPERTIES_KEY = "properties";

    public static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/setOptionalPolicies");

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // This checks presence only; a key whose value is not an array passes here and is caught
        // by the next check.
        if (!ValidatePayload.hasParameters(payload, PROPERTIES_KEY)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("setOptionalPolicies must have %s parameters", PROPERTIES_KEY))
                    .build();
        }

        JSONArray propertiesJson = payload.optJSONArray("properties");
        // optJSONArray returns null for non-array values, so {"properties":"a"} ends here with the
        // array error.
        if (propertiesJson == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("properties must be array")
                    .build();
        }

        int length = propertiesJson.length();
        List<String> properties = new ArrayList<>();

        // Elements keep their array order; an empty array skips the loop and sets an empty list.
        for (int i = 0; i < length; i++) {
            try {
                properties.add(propertiesJson.getString(i));
            } catch (JSONException e) {
                // Returning on the first element that getString rejects leaves the SDK unchanged,
                // since setOptionalPolicies is reached only after the whole loop completes.
                return NativeMessage.newBuilder(this)
                        .setSuccess(false)
                        .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                        .setResultMessage("Value at properties cannot get string : " + e.getMessage())
                        .build();
            }
        }

        SdkInfo.setOptionalPolicies(properties);

        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }
}
