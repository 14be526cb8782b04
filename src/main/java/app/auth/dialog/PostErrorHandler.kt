/*
 * Shows a fixed toast saying the post was deleted or cannot be found, then passes the error on.
 */
package app.auth.dialog

import app.error.ErrorCallback
import app.util2.ToastUtil

class PostErrorHandler : ErrorCallback() {
   override fun onError(errorCode: Int, detailCode: Int, errorMessage: String) {
      ToastUtil.showToast(
         "글이 삭제되었거나 찾을 수 없습니다."
      )
      super.onError(errorCode, detailCode, errorMessage)
   }
}
