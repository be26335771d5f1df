/*
 * Runs AsyncTask subclasses on one static thread pool shared by every subclass. Low-priority
 * threads are named with a running counter. Subclasses start work through runTasks, which builds
 * the pool on its first call and submits the task to it.
 */
package draredor.lasque.org.camera.utils;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MultiThreadTask<Params,Progress, Result> extends AsyncTask<Params,Progress, Result> {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Worked example: on a 4-core device the pool keeps 5 core threads and may grow to 7.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT + 3;
    /**
     * ThreadPoolExecutor adds threads above the core size only once these 1024 slots are full.
     * Once the pool is at its maximum and the queue is full, further tasks are rejected.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(1024);
    public static Executor DEFAULT_EXECUTOR;
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            Thread thread  = new Thread(r,"AlxMultiTask #" + threadNumber.getAndIncrement());
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    };

    /**
     * Threads above the core size end after 10 idle seconds.
     */
    public static void initExecutor(){
        DEFAULT_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,MAX_POOL_SIZE,10, TimeUnit.SECONDS,WORK_QUEUE,THREAD_FACTORY);
    }

    // Runs the task on the shared pool, creating it lazily on first use.
    public void runTasks(Params... params) {
        if(DEFAULT_EXECUTOR==null){
            initExecutor();
        }
        super.executeOnExecutor(DEFAULT_EXECUTOR,params);
    }
}
