/*
 * Gives empty defaults for every stage; the dispatcher moves calls on these subclasses to the main
 * thread.
 */
package api2

abstract class DefaultApiCallback<T : Any> : ApiCallback<T> {
    override fun onPreExecute() {}
    override fun onPostExecute(success: Boolean) {}
    override fun onComplete(response: T) {}
}
