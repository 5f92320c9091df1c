/*
 * Work for one stage: execute processes an input and reports through the given manager.
 */
package com.qihoo.dr.pipeline;

public abstract interface Task {
	  public abstract void setStageIndex(int stageIndex);
	  
	  public abstract int getStageIndex();

	  public abstract void execute(Object input, PipelineManager pipelineMgr);
}
