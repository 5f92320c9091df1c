/*
 * Receives the pipeline's outcome on the main thread: the final results, or an abort.
 */
package com.qihoo.dr.pipeline;

import java.util.Set;

public interface PipelineCallback {
	
	void onAllFinished(Set<Object> results);
	
	void onAborted();
	
}
