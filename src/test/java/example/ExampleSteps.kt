package example

import android.app.Activity

/**
 * One part's facade calls for the example host (ExampleHost): a step named in the input file gets the host
 * activity, the rest of its line split on spaces, and prints what comes back through `out`.
 * The host loads each part's steps from the class example.<Part>Steps when it is there.
 */
interface ExampleSteps {
    /**
     * Step names share one map across all parts; on a duplicate, the later part's step wins.
     */
    val steps: Map<String, (activity: Activity, args: List<String>, out: (String) -> Unit) -> Unit>
}
