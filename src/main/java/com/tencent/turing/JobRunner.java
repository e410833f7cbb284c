package com.tencent.turing;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The module's executor: one thread, tasks in order.
 */
public class JobRunner {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "TuringJob"));

    public JobRunner(TuringEnvironment env) {
    }

    public void execute(TuringTask task) {
        executor.execute(task);
    }
}
