/*
 * Holds one lazily created scheduler whose single thread runs the periodic task, so two runs never
 * overlap.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.storage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide scheduler for the periodic background sync; callers cancel the returned future.
 */
public class Scheduler {

    /**
     * ServerTest clears this field by reflection between tests, so renaming it breaks those tests.
     */
    private static Scheduler instance;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public static synchronized Scheduler getInstance() {
        if (instance == null) {
            instance = new Scheduler();
        }
        return instance;
    }

    /**
     * Runs task now and then once a minute until the future is cancelled.
     */
    public ScheduledFuture<?> schedule(Runnable task) {
        // The delay counts from the end of each run, so a run that takes 5 s starts the next one
        // 65 s after its own start.
        return executor.scheduleWithFixedDelay(task, 0, 60, TimeUnit.SECONDS);
    }
}
