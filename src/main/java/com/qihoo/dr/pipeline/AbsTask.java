package com.qihoo.dr.pipeline;

import com.qihoo.dr.utils.AppLog;

public abstract class AbsTask implements Task {
	private boolean cancelled;
	private int stageIndex;
	private Thread workerThread;

	@Override
	public void setStageIndex(int stageIndex) {
		this.stageIndex = stageIndex;
	}

	@Override
	public int getStageIndex() {
		return stageIndex;
	}

	/**
	 * While the next stage is full, retries every 500 ms, checking for cancel around each sleep.
	 * An interrupt ends the retries and is only logged.
	 */
	protected void passToPipeline(boolean success, Object input, PipelineManager pipelineMgr) {
		if (cancelled) {
			return;
	    }

	    if (pipelineMgr != null) {
	      try {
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
	 * Blocks until resumeWorker notifies or the thread is interrupted. A notify sent before the
	 * wait starts has no effect.
	 */
	protected void pauseWorker()
	  {
	    this.workerThread = Thread.currentThread();
	    try {
	      synchronized(workerThread) {
	        this.workerThread.wait();
	      }
	    } catch (Throwable ex) {
	      AppLog.warnWithTrace("AbsTask", "waitThread", ex);
	    }
	  }

	protected synchronized void resumeWorker(){
	    try {
	        if(this.workerThread != null) {
	            synchronized (this.workerThread) {
	                this.workerThread.notify();
	            }
	        }
	    } catch (Throwable ex) {
	    	AppLog.warnWithTrace("AbsTask", "notifyThread", ex);
	    }
	  }
}
