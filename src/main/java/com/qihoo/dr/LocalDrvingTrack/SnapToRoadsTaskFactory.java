/*
 * Sets up a two-stage pipeline: index 0 builds a PrepareSnapToRoadsTask and index 1 builds a
 * SnapToRoadsTask, with the array {1, 5} passed to AbsPipeline in the same stage order. The two
 * nested classes hold an index with a query string and an index with a list of LDTDLine.
 */
package com.qihoo.dr.LocalDrvingTrack;

import com.qihoo.dr.LocalDrvingTrack.cache.PrepareSnapToRoadsTask;
import com.qihoo.dr.LocalDrvingTrack.cache.SnapToRoadsTask;
import com.qihoo.dr.pipeline.AbsPipeline;
import com.qihoo.dr.pipeline.Task;
import com.qihoo.dr.pojo.LDTDLine;

import java.util.List;

public class SnapToRoadsTaskFactory
  extends AbsPipeline
{
    public SnapToRoadsTaskFactory()
    {
      super(new int[] { 1, 5 });
    }

    @Override
    public Task createTask(int index)
    {
      switch (index) {
          case 0:
              return new PrepareSnapToRoadsTask();
          case 1:
              return new SnapToRoadsTask();
          // Any other index gives null.
          default:
              break;
    	}
    	return null;
    }
    /**
    * 贴边任务参数
    */
    public static class SnapToRoadsTaskParams
    {
        public int index;
        public String query;

        @Override
        public String toString()
        {
	      // Only index is printed; query is left out.
	      return "SnapToRoadsTaskParams{index=" + this.index + '}';
        }
    }

    /**
     * 贴边任务结果
     */
    public static class SnapToRoadsTaskResult
    {
        public int index;
        public List<LDTDLine> results;

        @Override
        public String toString()
        {
    	    // Only index is printed; the results list is left out.
    	    return "SnapToRoadsTaskResult{index=" + this.index + '}';
        }
    }


}
