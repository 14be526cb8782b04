/*
 * Requests a Registrable's permission names and code through whichever fragment it is invoked
 * with.
 */
package app.permission

import android.app.Fragment
import app.util2.Registrable

class PermissionRequester(val request: Registrable) : Function1<Fragment, Unit> {
    override fun invoke(fra: Fragment) {
        fra.requestPermissions(request.names, request.code)
    }

}
