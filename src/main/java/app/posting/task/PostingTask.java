package app.posting.task;

import android.os.AsyncTask;

import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService;

import sdk.posting.model.PostingData;
import sdk.posting.model.PostingPhase;

/**
 * One step of a posting, run by NNGStepwiseTaskService: the service asks each step in turn
 * whether it has work for the posting (accept, which also keeps the data), runs it in the
 * background, and the step reports back through the service's onStep* calls.
 */
public abstract class PostingTask extends AsyncTask<PostingData, Void, PostingData> {
    public final NNGStepwiseTaskService taskService;
    public final PostingPhase phase;
    public PostingData data;

    public PostingTask(NNGStepwiseTaskService taskService, PostingPhase phase) {
        this.taskService = taskService;
        this.phase = phase;
    }

    public abstract boolean accept(PostingData data);

    protected abstract void onCancel();

    /**
     * AsyncTask calls this on the main thread instead of onPostExecute once a cancelled task's
     * background work has returned; each step does its own cleanup in onCancel.
     */
    @Override
    protected void onCancelled() {
        onCancel();
    }
}
