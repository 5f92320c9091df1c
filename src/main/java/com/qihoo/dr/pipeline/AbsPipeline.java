/*
 * Runs inputs through a chain of stages, each with its own fixed-size thread pool, and reports the
 * inputs that pass the last stage. Callers queue inputs with addTask, and submitPendingTasks sends
 * them to stage 0. Each subclass-made Task calls onNext to forward its input to the next stage, or
 * into results after the last one, and TaskRunnable calls onTaskComplete after each run. Per-stage
 * counters track queued and running tasks; when all are zero, onAllFinished is posted to the main
 * thread and the pipeline releases itself. onTaskFinished and onTaskRollback stop a stage and all
 * earlier ones.
 */
package com.qihoo.dr.pipeline;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.dr.utils.AppLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbsPipeline implements PipelineManager{
	// 缓冲队列最大值
	private static final int QUEUE_CAPACITY = 256;
	// 各级线程池的线程数
	private int[] threadCounts;
	// 等待执行的任务列表
	private List<Object> pendingTasks = new ArrayList<Object>();
	// 各级线程池
	private List<ThreadPoolExecutor> executors = new ArrayList<ThreadPoolExecutor>();
	/**
	 * One counter per stage, indexed like executors; it goes up before execute and down in
	 * onTaskComplete.
	 */
	private List<TaskCounter> taskCounters = new ArrayList<TaskCounter>();
	private PipelineCallback callback;
	/**
	 * Bound to the main looper, so callback methods run on the UI thread.
	 */
	private Handler mainHandler;
	// 已通过最后一级的输入
	private Set<Object> results = new HashSet<Object>();

	/**
	 * The length of counts sets the number of stages; counts[i] is both the core and the maximum
	 * size of stage i's pool.
	 */
	public AbsPipeline(int[] counts) {
		mainHandler = new Handler(Looper.getMainLooper());
		threadCounts = counts;
		createExecutors();
		createTaskCounters();
	}

	public void setCallback(PipelineCallback c) {
		callback = c;
	}

	private void notifyAllFinished() {
		if(callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because an earlier posted notification may already have run
					// release and cleared it.
					if (callback != null) {
						callback.onAllFinished(results);
					}
					// 自动释放
					release();
				}
			});
		}
	}

	private void notifyAborted() {
		if(callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onAborted();
					}
					// 自动释放
					release();
				}
			});
		}
	}

	private void createExecutors() {
		for (int i = 0; i < threadCounts.length; i++) {
			// AbortPolicy makes a full queue throw RejectedExecutionException, which executeTask
			// turns into a retry signal.
			executors
					.add(new ThreadPoolExecutor(threadCounts[i], threadCounts[i],
							0, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
									QUEUE_CAPACITY),
							new ThreadPoolExecutor.AbortPolicy()));
		}
	}

	private void createTaskCounters() {
		for (int i = 0; i < threadCounts.length; i++) {
			taskCounters.add(new TaskCounter());
		}
	}

	public void addTask(Object input) {
		pendingTasks.add(input);
	}

	/**
	 * Spins with Thread.yield until stage 0 accepts each input, so this call blocks while that
	 * queue is full.
	 */
	public void submitPendingTasks() {
		for (Object input : pendingTasks) {
			while (!executeOnPool(0, input)) {
				Thread.yield();
			}
		}
	}

	private void addTaskCount(int stageIndex){
		try{
			taskCounters.get(stageIndex).increment();
		}catch(Throwable ex){
			AppLog.warnWithTrace("AbsPipeline", "addTaskCount", ex);
		}
	}

	private void subTaskCount(int stageIndex){
		try{
			taskCounters.get(stageIndex).decrement();
		}catch(Throwable ex){
			AppLog.warnWithTrace("AbsPipeline", "subTaskCount", ex);
		}
	}

	private void cleanTaskCount(int stageIndex){
		try{
			taskCounters.get(stageIndex).reset();
		}catch(Throwable ex){
			AppLog.warnWithTrace("AbsPipeline", "cleanTaskCount", ex);
		}
	}

	/**
	 * If the lookup fails, for instance after release has cleared the list, the stage counts as
	 * idle.
	 */
	private boolean isTaskCountZero(int stageIndex){
		try{
			return taskCounters.get(stageIndex).isZero();
		}catch(Throwable ex){
			AppLog.warnWithTrace("AbsPipeline", "subTaskCount", ex);
		}
		return true;
	}
	
	private boolean allTaskCountsZero(){
		for(int i = 0; i < threadCounts.length; i++){
			if(!isTaskCountZero(i)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Runs under the pipeline lock, the same one the completion callbacks take.
	 */
	private synchronized boolean executeOnPool(int stageIndex, Object input){
		boolean executed = executeTask(executors.get(stageIndex), stageIndex, input);
		return executed;
	}

	private boolean executeTask(ThreadPoolExecutor executor, int stageIndex,
			Object input) {
		try {
			// A shut-down pool counts as accepted, so callers' retry loops stop and the input is
			// dropped.
			if (executor.isShutdown()) {
				return true;
			} else {
				Task task = createTask(stageIndex);
				task.setStageIndex(stageIndex);
				// Counted before execute and undone if execute throws, so a rejected input leaves
				// no count that would hold off finishing.
				addTaskCount(stageIndex);
				try {
					executor.execute(new TaskRunnable(this, task, input));
				} catch (Throwable ex) {
					subTaskCount(stageIndex);
					throw ex;
				}
				return true;
			}
		} catch (RejectedExecutionException ex) {
			return false;
		} catch (Throwable ex) {
			AppLog.warnWithTrace("AbsPipeline", "executeTask", ex);
			return true;
		}
	}

	private boolean shutdownExecutor(int stageIndex) {
		try {
			// Checked because release nulls executors; a bad index throws, is logged, and yields
			// false.
			if (executors != null && !executors.isEmpty()) {
				executors.get(stageIndex).shutdownNow();
			}
			return true;
		} catch (Throwable ex) {
			AppLog.warnWithTrace("AbsPipeline", "sutdownTasks", ex);
		}
		return false;
	}

	public abstract Task createTask(int stageIndex);

	/**
	 * Single use: shutdownNow interrupts running workers and drops queued ones, then every
	 * collection and the callback are set to null.
	 */
	public synchronized void release() {
		for (int i = 0; i < threadCounts.length; i++) {
			shutdownExecutor(i);
		}
		if (pendingTasks != null) {
			pendingTasks.clear();
			pendingTasks = null;
		}
		if (executors != null) {
			executors.clear();
			executors = null;
		}
		if(taskCounters != null){
			taskCounters.clear();
			taskCounters = null;
		}
		if(results != null){
			results.clear();
			results = null;
		}

		if (callback != null) {
			callback = null;
		}
	}

	/**
	 * With three stages, a task at stage 1 gives 2 and a task at stage 2 gives -1, meaning it was
	 * the last stage.
	 */
	private int nextStageIndex(Task task) {
		if (task == null) {
			return -1;
		}
		int stageIndex = task.getStageIndex() + 1;
		if (stageIndex >= threadCounts.length) {
			return -1;
		}
		return stageIndex;
	}

	/**
	 * Output from the last stage goes into results, the set reported at the end.
	 */
	private boolean dispatchToNextStage(Task task, Object input) {
		// A null results means the pipeline was released; the input is dropped and true is
		// returned so senders stop retrying.
		if (task != null && results != null) {
			int stageIndex = nextStageIndex(task);
			if (stageIndex >= 0) {
				// False here means the next stage's queue is full; AbsTask.passToPipeline sleeps
				// and retries.
				return executeOnPool(stageIndex, input);
			} else {
				results.add(input);
			}
		}
		return true;
	}

	private void finishIfIdle() {
		if (allTaskCountsZero()) {
	        notifyAllFinished();
		}
	}

	@Override
	public synchronized boolean onNext(boolean success, Task task, Object input) {
		// Failed inputs go no further; true keeps the caller from retrying.
		if (success) {
			return dispatchToNextStage(task, input);
		}
		return true;
	}

	@Override
	public synchronized void onTaskFinished(Task task) {
		if (task == null) {
			return;
		}
		// A task at stage 2 stops pools 2, 1 and 0; later stages keep draining what they already
		// hold.
		shutdownFromStage(task.getStageIndex());
	}

	/**
	 * Counts are zeroed because shutdownNow discards queued runnables, which then never call
	 * onTaskComplete.
	 */
	private synchronized void shutdownFromStage(int stageIndex) {
		for (int i = stageIndex; i >= 0; --i) {
			shutdownExecutor(i);
			cleanTaskCount(i);
		}
		finishIfIdle();
	}

	@Override
	public synchronized void onTaskRollback(Task task) {
		if (task == null) {
			return;
		}
		// Keeps the task's own stage running and stops only earlier ones; at stage 0 the index is
		// -1, so only the idle check runs.
		shutdownFromStage(task.getStageIndex() - 1);
	}

	@Override
	public synchronized void onPipelineAborted() {
        notifyAborted();
	}

	@Override
	public synchronized void onTaskComplete(Task task) {
		if (task == null) {
			return;
		}
		// Each completed run, successful or not, lowers its stage count and may end the pipeline.
		subTaskCount(task.getStageIndex());
		finishIfIdle();
	}
}
