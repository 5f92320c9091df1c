package com.qihoo.dr.pipeline;

import java.util.Set;

public interface PipelineCallback {
	
	/**
	 * Called on the main thread. The set is cleared once this returns.
	 */
	void onTasksRejected(Set<Object> rejectedTasks);
	
	void onAllTasksDone();
	
}
