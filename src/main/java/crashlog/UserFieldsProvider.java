package crashlog;

import java.util.Map;

/**
 * <ko>사용자 정의 로그 필드 제공자</ko>
 * <en>Provider of user-defined log fields.</en>
 */
public interface UserFieldsProvider {

    /**
     * <ko>사용자가 정의한 로그 필드를 반환한다.</ko>
     * <en>Returns fields defined by user.</en>
     * @return <ko>사용자가 정의한 로그 필드. </ko>
     *         <en>User defined log fields.</en>
     */
    Map<String, Object> getUserFields();
}
