package app.launching;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed from a JSON object that must contain settings.ToastCore. Without it the constructor
 * throws.
 */
public class LaunchInfo {
    private final JSONObject json;
    private final boolean optionalPolicyEnabled;
    private Map<String, ExclusionRule> policies = new HashMap<>();

    public LaunchInfo(String rawData) throws JSONException {
        this(new JSONObject(rawData));
    }

    public LaunchInfo(JSONObject json) throws JSONException {
        this.json = json;
        // These two getJSONObject calls throw if either level is missing, which makes the whole
        // launch info unusable.
        JSONObject ToastCore = json.getJSONObject("settings")
                .getJSONObject("ToastCore");

        ExclusionRule legacyRule = parseRule(ToastCore, "legacy");
        ExclusionRule featureRule = parseRule(ToastCore, "feature");

        // Both policies are always present after construction, even if absent from the JSON, in
        // which case they are disabled and empty. This is why the getters' null checks never fire.
        policies.put("legacy", legacyRule);
        policies.put("feature", featureRule);

        // 선택적 정책을 활성화 하는 필드 입니다.
        optionalPolicyEnabled = ToastCore.optBoolean("enableOptionalPolicy", false);
    }

    /**
     * LaunchInfo 로 부터 범용적인 데이터의 제외 규칙을 받아 변환해줍니다.
     * @param ToastCore LaunchInfo
     * @param ruleName 규칙의 이름
     */
    private ExclusionRule parseRule(JSONObject ToastCore, String ruleName) {
        // A missing or non-object policy entry yields a disabled rule with empty lists rather than
        // an error.
        JSONObject rules = ToastCore.optJSONObject(ruleName);
        ExclusionRule rule = new ExclusionRule(ruleName);

        if (null != rules) {
            // 1. 데이터 타입 제외 규칙 처리
            JSONArray types = rules.optJSONArray("excludeTypes");

            if (null != types) {
                for (int i = 0; i < types.length(); i++) {
                    try {
                        // Empty entries are skipped. A bad entry is logged and skipped without
                        // aborting the rest of the array.
                        String type = types.getString(i);
                        if (!TextUtils.isEmpty(type)) {
                            rule.addExcludedType(type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 2. 데이터 그룹 제외 규칙 처리
            JSONArray groups = rules.optJSONArray("excludeGroups");

            if (null != groups) {
                for (int i = 0; i < groups.length(); i++) {
                    try {
                        String group = groups.getString(i);
                        if (!TextUtils.isEmpty(group)) {
                            rule.addExcludedGroup(group);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 3. 세부 키 단위 규칙 처리
            JSONArray fields = rules.optJSONArray("excludeFields");

            if (null != fields) {
                for (int i = 0; i < fields.length(); i++) {
                    try {
                        String field = fields.getString(i);
                        if (!TextUtils.isEmpty(field)) {
                            rule.addExcludedField(field);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Enabled 상태 (기능 활성화 여부 처리)
            rule.setEnabled(rules.optBoolean("enable", false));
        }

        return rule;
    }

    /**
     * 피쳐 제외 필드 값들을 반환 합니다.
     * @return 데이터 필드 이름
     */
    public List<String> getFeatureExcludedFields() {
        ExclusionRule rule = policies.get("feature");
        return null != rule ? rule.getExcludedFields() : null;
    }

    /**
     * 피쳐 제외 타입 값들을 반환 합니다.
     * @return feature 모드에서의 제외 타입 값들
     */
    public List<String> getFeatureExcludedTypes() {
        ExclusionRule rule = policies.get("feature");
        return null != rule ? rule.getExcludedTypes() : null;
    }

    /**
     *  Feature 모드 사용 여부를 반환합니다.
     *
     *  @return feature 모드 활성화 여부
     */
    public boolean isFeatureEnabled() {
        ExclusionRule rule = policies.get("feature");
        return null != rule && rule.isEnabled();
    }

    /**
     * 선택적 정책 사용 여부를 반환합니다.
     *
     * @return 선택적 정책 사용 여부
     */
    public boolean isOptionalPolicyEnabled() {
        return optionalPolicyEnabled;
    }

    /**
     * 런칭 서버에 요청한 응답 정보를 받아옵니다.
     *
     * @return 런칭 응답 데이터
     */
    public JSONObject getJson() {
        return json;
    }
}
