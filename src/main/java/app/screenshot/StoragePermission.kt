/*
 * Storage permission sets exposed as Registrable, so PermissionRequester can request them by their
 * names and code.
 */
package app.screenshot

import app.util2.Registrable

enum class StoragePermission(
    val permissions: Array<String>,
    val grantDescriptionResId: Int,
    val denyDescriptionResId: Int,
    val requestCode: Int
) : Registrable {
    /**
     * Both entries use request code 103 and the same two description resources; they differ only
     * in the permissions they list.
     */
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

    override val code: Int
        get() = requestCode

    override val names: Array<String>
        get() = this.permissions

    /**
     * size and flags return the grant and deny description resource ids, so callers reading them
     * receive resource ids.
     */
    override val size: Int
        get() = this.grantDescriptionResId

    override val flags: Int
        get() = this.denyDescriptionResId
}
