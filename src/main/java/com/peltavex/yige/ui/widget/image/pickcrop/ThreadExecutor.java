/*
 * Runs submitted Runnables on one shared pool of ten threads, created when the class loads; extra
 * tasks wait in the pool's queue.
 */
package com.peltavex.yige.ui.widget.image.pickcrop;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ThreadExecutor
{
    private static ExecutorService executor=null;
    private static int nThreads = 10;
    static
    {
        executor = Executors.newFixedThreadPool(nThreads);
    }
    
    public static void execute(Runnable t)
    {
        executor.execute(t);
    }
    
}
