/*
 * Runs one Task on a pool thread, then calls onTaskComplete so the pipeline can lower that stage's
 * count.
 */
package com.qihoo.dr.pipeline;

public class TaskRunnable implements Runnable {

	private PipelineManager pipeline;
	private Task task;
	private Object input;
	private boolean cancelled;
	
	public TaskRunnable(PipelineManager pipeline, Task task, Object input) {
		this.pipeline = pipeline;
		this.input = input;
		this.task = task;
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}

		try {
			if(task != null) {
				task.execute(input, pipeline);
			}
		} catch (RuntimeException e) {
			// A RuntimeException still reports completion before it is rethrown, so a failing task
			// does not leave its stage counted as busy.
			if (!cancelled && pipeline != null) {
				pipeline.onTaskComplete(task);
			}
			throw e;
		}

		if (cancelled) {
			return;
		}

		if(pipeline != null) {
			pipeline.onTaskComplete(task);
		}
	}
}
