package unity.loader;

import android.util.Log;

/**
 * Unity 연동을 위한 클래스.<br>
 * 클래스가 로드될 때 Unity 연동 모듈 클래스를 동적으로 로딩합니다.
 */
public class UnityLoader {

    public static final int LOAD_STATUS;

    static {
        // LOAD_STATUS is always 0, whether or not the class below loads.
        LOAD_STATUS = 0;
        loadClass(com.cynovio.android.unity.core.UnityBridge.class.getName());
    }

    /**
     * Lookup and linkage failures are only logged, so the static initializer never throws.
     */
    private static void loadClass(String className) {
        try {
            // One-argument Class.forName also initializes the class, running its static
            // initializers.
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e("Unity", "Failed to load class", e);
        } catch (LinkageError e) {
            Log.e("Unity", "Failed to load class", e);
        }
    }
}
