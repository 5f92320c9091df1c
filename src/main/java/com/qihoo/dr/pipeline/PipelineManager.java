/*
 * Calls a Task makes back to its pipeline to forward output, report completion, or stop stages.
 */
package com.qihoo.dr.pipeline;

public interface PipelineManager {
	
	void onTaskFinished(Task task);

	boolean onNext(boolean success, Task task, Object result);

	void onTaskRollback(Task task);
	
	void onPipelineAborted();
	
	void onTaskComplete(Task task);
}
