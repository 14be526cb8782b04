package app.util2

import app.log2.Logger2

/**
 * 안드로이드 OS 버전 체크 유틸
 */
object VersionCheck {
    
    /**
     * This logger uses the tag "DeviceUtility", not the object's own name.
     */
    private val logger = Logger2.LoggerFactory.getLogger("DeviceUtility")

    /** The form under which callers reach this object. */
    val instance: VersionCheck
        get() = this
    
    /**
     * Check if the application is running on Lollipop or later
     */
    val isLollipopOrLater: Boolean
        get() = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
    
    /**
     * Check if the application is running on Marshmallow or later
     */
    val isMarshmallowOrLater: Boolean
        get() = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
}
