/*
 * Base for pipeline stage tasks: keeps the stage index, forwards output to the manager with
 * retries, and offers a one-shot pause/resume handshake between the worker thread and another
 * thread.
 */
package com.qihoo.dr.pipeline;

import com.qihoo.dr.utils.AppLog;

public abstract class AbsTask implements Task {
	private boolean cancelled;
	private int stageIndex;
	private boolean resumed;

	@Override
	public void setStageIndex(int stageIndex) {
		this.stageIndex = stageIndex;
	}

	@Override
	public int getStageIndex() {
		return stageIndex;
	}

	protected void passToPipeline(boolean success, Object input, PipelineManager pipelineMgr) {
		if (cancelled) {
			return;
	    }

	    if (pipelineMgr != null) {
	      try {
	        // onNext returns false while the next stage's queue is full; this retries every 500
	        // ms, and an interrupt ends the loop with the input lost.
	        while (!pipelineMgr.onNext(success, this, input)) {
	          if (cancelled) {
	            return;
	          }
	          AppLog.warn("AbsTask", "onNext !pipelineMgr.onNext Thread.sleep(500)");
	          Thread.sleep(500);
	          if (cancelled) {
	            return;
	          }
	        }
	      } catch (InterruptedException ex) {
	    	  AppLog.warnWithTrace("AbsTask", "onNext", ex);
	      }
	    }
	 }

	/**
	 * Blocks until resumeWorker is called or the thread is interrupted. A resumeWorker called
	 * before the wait starts releases it at once.
	 */
	protected void pauseWorker()
	  {
	    try {
	      synchronized(this) {
	        while (!resumed) {
	          wait();
	        }
	        // Cleared so that each resume releases only one pause.
	        resumed = false;
	      }
	    } catch (Throwable ex) {
	      AppLog.warnWithTrace("AbsTask", "waitThread", ex);
	    }
	  }

	protected synchronized void resumeWorker(){
	    try {
	        resumed = true;
	        // Sets the flag under the same lock pauseWorker waits on, then wakes it.
	        notifyAll();
	    } catch (Throwable ex) {
	    	AppLog.warnWithTrace("AbsTask", "notifyThread", ex);
	    }
	  }
}
