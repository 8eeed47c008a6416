package com.dormezo.syncmecore.concurrency;

/**
 * A task run on a pool thread, with its result delivered on the main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTaskEx<Params, Progress, Result> {
}
