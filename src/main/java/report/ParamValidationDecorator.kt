/*
 * Turns a failed parameter check into a wrong-usage report, naming the method that raised the
 * exception.
 */
package report

import app.exception.ExceptionHandler
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.base.GamebaseError

internal class ParamValidationDecorator(val internalReport: GamebaseInternalReport) : ExceptionHandler() {

  override fun handle(e: Exception) {
    var fromClassName = "exception.stackTrace[1] is null"
    try {
      // Index 1 is the frame that called the one where the exception was created; with fewer than
      // two frames the access throws and the placeholder text is kept.
      val stackTraceElement = e.stackTrace[1]
      fromClassName = String.format("%s.%s(line : %s)",
          stackTraceElement.className,
          stackTraceElement.methodName,
          stackTraceElement.lineNumber)
    } catch (ignored: Exception) {}
    // The caller text, such as "Foo.bar(line : 12)", is the error domain, with code 3 and the
    // original exception as cause.
    internalReport.reportWrongUsage("InternalReportValidateDecorator", "Validation of parameter failed.", GamebaseError.newError(fromClassName, 3, e))
  }
}
