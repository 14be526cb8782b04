package app.screenshot

import app.util2.Registrable

/**
 * Both entries share request code 103, so their results cannot be told apart by code alone.
 */
enum class StoragePermission(
    val permissions: Array<String>,
    val grantDescriptionResId: Int,
    val denyDescriptionResId: Int,
    val requestCode: Int
) : Registrable {
    STORAGE_READ(
        arrayOf(
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        ),
        res.ResourceIds.storagePermissionGrantDescription,
        res.ResourceIds.storagePermissionDenyDescription,
        103
    ),
    STORAGE_READ_WRITE(
        arrayOf(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        ),
        res.ResourceIds.storagePermissionGrantDescription,
        res.ResourceIds.storagePermissionDenyDescription,
        103);

    override fun getCode(): Int {
        return requestCode
    }

    override fun getNames(): Array<String> {
        return this.permissions
    }

    /**
     * The size slot carries the grant description resource id, and the flags slot carries the deny
     * one.
     */
    override fun getSize(): Int {
        return this.grantDescriptionResId
    }

    override fun getFlags(): Int {
        return this.denyDescriptionResId
    }
}
