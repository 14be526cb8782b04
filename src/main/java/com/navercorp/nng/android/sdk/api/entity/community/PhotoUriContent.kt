package com.navercorp.nng.android.sdk.api.entity.community

import android.net.Uri

/** A photo of a post still to be uploaded, by its content Uri. */
class PhotoUriContent(val photoUri: Uri?)
